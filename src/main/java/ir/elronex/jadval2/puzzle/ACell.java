package ir.elronex.jadval2.puzzle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;

import ir.elronex.jadval2.MyGame;

/**
 * A puzzle cell for displaying user's answer.
 */
public class ACell extends Cell {

	/**
	 * The callback handler for event.
	 */
	public interface AnswerHandler {
		void cellClicked(ACell whichCell);
	}

	/**
	 * The possible states of an ACell.
	 */
	public enum State {
		UNSOLVED, SOLVED, SELECTED
	}

	private static final float A_OFFSET_Y = 40;

	/**
	 * Holds the layout of the user's answer text for caching purposes.
	 */
	private GlyphLayout gLayout;

	/**
	 * The current state of ACell.
	 */
	private State curState = State.UNSOLVED;

	/**
	 * Contains user's answer for this ACell.
	 */
	private char userAnswer;

	/**
	 * Text font of the user answer.
	 */
	private BitmapFont font = MyGame.answerFont;

	/**
	 * Text font cache of the user answer for MyGame.answerFont.
	 */
	private BitmapFontCache fontCache = MyGame.answerFontCache;

	/**
	 * Contains the correct answer to this ACell.
	 */
	private char trueAnswer;

	/**
	 * A callback object.
	 */
	private AnswerHandler controller;

	/**
	 * Contains an unsolved puzzle cell picture.
	 */
	private TextureRegion unsolvedTextureRegion;

	/**
	 * Contains a solved puzzle cell picture.
	 */
	private TextureRegion solvedTextureRegion;

	/**
	 * Contains a puzzle cell picture being selected.
	 */
	private TextureRegion selectedTextureRegion;

	/**
	 * The user's answer is not set here. It must be given through setUserAnswer before the cell's
	 * text appears or isInPlace reflects a real answer.
	 */
	public ACell(char answer, float x, float y, AnswerHandler cellController) {
		// Initializing variables.
		this.setPosition(x, y);
		this.trueAnswer = answer;
		this.controller = cellController;
		this.unsolvedTextureRegion = MyGame.gameAtlas.findRegion("a_cell_unsolved");
		this.solvedTextureRegion = MyGame.gameAtlas.findRegion("a_cell_solved");
		this.selectedTextureRegion = MyGame.gameAtlas.findRegion("a_cell_selected");
		this.setBounds(this.getX(), this.getY(), WIDTH, HEIGHT);
		this.setTouchable(Touchable.enabled);

		// Set the touch listener.
		this.addListener(new ActorGestureListener() {
			private long touchDownTime;
			private static final int MAX_TOUCH_TIME = 350;

			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				this.touchDownTime = System.currentTimeMillis();
			}

			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				// Cells already holding the correct letter ignore taps, so a solved letter can
				// never be selected or moved. Taps longer than MAX_TOUCH_TIME ms are ignored too.
				if (!isInPlace() && ((System.currentTimeMillis() - this.touchDownTime) <= MAX_TOUCH_TIME)) {
					MyGame.Audio.playPopSound();
					controller.cellClicked(ACell.this);
				}
			}
		});
	}

	/**
	 * Only the background is drawn here. The letter is rendered from the shared answer font cache
	 * by Puzzle.draw.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Determines which texture to draw.
		switch (this.curState) {
		case UNSOLVED:
			batch.draw(this.unsolvedTextureRegion, this.getX(), this.getY());
			break;
		case SOLVED:
			batch.draw(this.solvedTextureRegion, this.getX(), this.getY());
			break;
		case SELECTED:
			batch.draw(this.selectedTextureRegion, this.getX(), this.getY());
			break;
		default:
			// Do nothing
		}

		// The user's answer is drawn at once for all cells through the shared
		// font cache.
	}

	/**
	 * Sets user's answer.
	 */
	public void setUserAnswer() {
		// Re-adds the current answer's text to the shared cache. This is used after the cache has
		// been cleared so every cell's letter is rebuilt.
		this.setUserAnswer(this.userAnswer);
	}

	/**
	 * Sets user's answer.
	 * 
	 * @param answer
	 *            What to be the answer.
	 */
	public void setUserAnswer(char answer) {
		this.userAnswer = answer;

		// If the given answer is correct, set the cell being solved.
		if (answer == trueAnswer) {
			setState(State.SOLVED);
		}
		this.gLayout = new GlyphLayout(this.font, Character.toString(answer), Color.BLACK, WIDTH, Align.center, false);
		// Text is only ever appended to the shared cache. Calling this twice without clearing the
		// cache draws the letter twice. Vertical centring, with the cache's y taken as the top of
		// the text: for a 60-high glyph, y + 90 + 60 + 40 = y + 190.
		this.fontCache.addText(this.gLayout, this.getX(),
				this.getY() + (HEIGHT - this.gLayout.height) / 2 + this.gLayout.height + A_OFFSET_Y);
	}

	/**
	 * Sets ACell's state.
	 * 
	 * @param state
	 *            The state to be set for ACell.
	 */
	public void setState(State state) {
		this.curState = state;
	}

	/**
	 * @return The user's answer for this ACell.
	 */
	public char getUserAnswer() {
		return this.userAnswer;
	}

	/**
	 * @return The correct answer for this ACell.
	 */
	public char getTrueAnswer() {
		return this.trueAnswer;
	}

	/**
	 * @return true if ACell has the correct answer in place.
	 */
	public boolean isInPlace() {
		return (this.userAnswer == this.trueAnswer);
	}

	/**
	 * Refresh the state of the ACell.
	 */
	public void refreshState() {
		// Any SELECTED highlight is dropped; the state becomes SOLVED or UNSOLVED purely from the
		// answer.
		if (isInPlace()) {
			setState(State.SOLVED);
		} else {
			setState(State.UNSOLVED);
		}
	}
}
