/*
 * Question cell carrying a clue, laid out once at construction and drawn over the cell background.
 */
package ir.elronex.jadval2.puzzle;

import com.badlogic.gdx.graphics.g2d.Batch;

public class SQCell extends QCell {

    private Clue clue = null ;

    public SQCell(Clue newClue, float x, float y) {
        super() ;
        setPosition(x, y);
        clue = newClue ;
        // Runs after setPosition, so make receives the final coordinates.
        clue.make(WIDTH, HEIGHT, getX(), getY());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        clue.draw(batch);
    }
}
