package ir.elronex.jadval2.level;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;

/**
 * Represents a cell in the levels menu.
 */
public class LevelCell extends Actor {
    public static final float WIDTH = 62;
    public static final float HEIGHT = 62;
    private static final float FONT_Y_OFFSET = 40;

    public interface LevelCellHandler {
        void levelCellClicked(LevelCell whichLevelCell);
    }

    /**
     * The possible states LevelCell can be in.
     */
    public enum State {
        LOCKED, UNLOCKED, SOLVED
    }

    /**
     * Holds the textures for the current locked/unlocked/solved states.
     */
    private Texture lockedTexture, unlockedTexture, solvedTexture;

    /**
     * Holds the currentState LevelCell is in.
     */
    private State currentState = State.LOCKED;

    /**
     * The level number of this LevelCell.
     */
    private int level;

    /**
     * The callback handler for event.
     */
    LevelCellHandler handler;

    /**
     * Holds a reference to level sign's font.
     */
    BitmapFont font;

    /**
     * Holds a reference to the levels skin atlas.
     */
    private Skin skin;

    /**
     * Holds the styled text of level number for caching.
     */
    GlyphLayout gLayout;

    /**
     * Creates a new LevelCell.
     *
     * @param handler     The callback handler for event.
     * @param levelsSkin  A reference to the levels skin atlas.
     * @param font        Holds a reference to level sign's font.
     * @param level       The level number of this LevelCell.
     * @param x           The x coordinate on the screen.
     * @param y           The y coordinate on the screen.
     */
    public LevelCell(LevelCellHandler handler, Skin levelsSkin, BitmapFont font, int level, float x, float y) {
        this.handler = handler;
        this.skin = levelsSkin;
        this.level = level;
        this.setPosition(x, y);

        // Get the textures for the states.
        this.lockedTexture = this.skin.get("locked", Texture.class);
        this.unlockedTexture = this.skin.get("unlocked", Texture.class);
        this.solvedTexture = this.skin.get("solved", Texture.class);

        // Save the reference to the font and the styled text layout.
        this.font = font;
        // Built once because the level number never changes. Laying it out across WIDTH with
        // center alignment centres the digits horizontally in the cell.
        this.gLayout = new GlyphLayout(font, Integer.toString(level), Color.BLACK, WIDTH, Align.center, false);
        
        // Set the bounds, touchable, and listener.
        this.setBounds(this.getX(), this.getY(), WIDTH, HEIGHT);
        this.setTouchable(Touchable.enabled);
        // A press counts as a click only if it is released within TOUCH_TIME_LIMIT ms and the cell
        // is not LOCKED. Longer presses, such as the start of a scroll, are ignored.
        this.addListener(new InputListener() {
            private double touchDownTime = 0;
            private static final float TOUCH_TIME_LIMIT = 200;

            // Returning true is what makes scene2d deliver the matching touchUp to this listener.
            // Returning false would mean no click is ever reported.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                this.touchDownTime = System.currentTimeMillis();
                return true;
            }
            
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The state is read at release time, so a setState call made between press and
                // release decides whether the click fires.
                if ((System.currentTimeMillis() - this.touchDownTime < TOUCH_TIME_LIMIT) && currentState != State.LOCKED)
                    handler.levelCellClicked(LevelCell.this);
            }
        });
    }

    public int getLevel() {
        return this.level;
    }

    public void setState(State state) {
        this.currentState = state;
    }
    
    /**
     * The texture is drawn at its own pixel size, not scaled to WIDTH x HEIGHT. The number is
     * drawn only for UNLOCKED and SOLVED cells.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Draw the level's status based on currently active state.
        if (this.currentState == State.LOCKED) {
            batch.draw(this.lockedTexture, this.getX(), this.getY());
        } else if (this.currentState == State.SOLVED) {
            batch.draw(this.solvedTexture, this.getX(), this.getY());
        } else {
            batch.draw(this.unlockedTexture, this.getX(), this.getY());
        }
        
        // Draw the level's number as well.
        if (this.currentState != State.LOCKED) {
            // BitmapFont takes y as the top of the text, so the number's top sits FONT_Y_OFFSET
            // above the cell's bottom edge.
            this.font.draw(batch, this.gLayout, this.getX(), this.getY() + FONT_Y_OFFSET);
        }
    }
}
