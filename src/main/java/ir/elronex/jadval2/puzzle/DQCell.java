package ir.elronex.jadval2.puzzle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ir.elronex.jadval2.MyGame;

/**
 * Double Question Cell could contain two questions. They are drawn as a cell
 * side by side one upon the other with a divider between them. It is necessary
 * to mention that top <code>Clue</code> is different from the bottom one!
 */
public class DQCell extends QCell {
    private static final float DIVIDER_X = 0;
    /**
     * Centres the 5-high divider on the cell's midline: 117.5 + 2.5 = 120 = HEIGHT / 2.
     */
    private static final float DIVIDER_Y = 117.5f;
    private static final float DIVIDER_HEIGHT = 5f;
    
    /**
     * The top clue of this DQCell.
     */
    private Clue topClue = null;
    
    /**
     * The bottom clue of this DQCell.
     */
    private Clue bottomClue = null;

    /**
     * The texture between top and bottom clue.
     */
    private TextureRegion dividerRegion;

    /**
     * DQCell's public constructor.
     * @param topQ top question.
     * @param bottomQ bottom question.
     * @param x coordinate.
     * @param y coordinate.
     */
    public DQCell(Clue topQ, Clue bottomQ, float x, float y) {
        this.setPosition(x, y);
        this.topClue = topQ;
        this.bottomClue = bottomQ;
        this.dividerRegion = MyGame.gameAtlas.findRegion("divider");
        // Each clue lays itself out in a 240 x 120 half. The top clue's base is raised by HEIGHT /
        // 2 = 120. Both add their text to the clue cache here, in top-then-bottom order.
        this.topClue.make(WIDTH, HEIGHT / 2, this.getX(), this.getY() + HEIGHT / 2);
        this.bottomClue.make(WIDTH, HEIGHT / 2, this.getX(), this.getY());
    }
    
    @Override
    public void draw(Batch batch, float alpha) {
        // The base cell is drawn first so the arrows and divider appear over it.
        super.draw(batch, alpha);
        this.topClue.draw(batch);
        batch.draw(this.dividerRegion, this.getX() + DIVIDER_X, this.getY() + DIVIDER_Y);
        this.bottomClue.draw(batch);
    }
}
