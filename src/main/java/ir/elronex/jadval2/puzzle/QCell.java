/*
 * Renders a cell as the "q_cell" atlas region at its position, with its size fixed to WIDTH and
 * HEIGHT.
 */
package ir.elronex.jadval2.puzzle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ir.elronex.jadval2.MyGame;

public class QCell extends Cell {

    private TextureRegion qCellTextureRegion = MyGame.gameAtlas.findRegion("q_cell");

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Uses the region's own pixel size, independent of WIDTH and HEIGHT.
        batch.draw(qCellTextureRegion, getX(), getY());
    }

    @Override
    public float getHeight() {
        return HEIGHT;
    }

    @Override
    public float getWidth() {
        return WIDTH;
    }
}
