package ir.elronex.jadval2.puzzle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import ir.elronex.jadval2.MyGame;

/**
 * This is a clue for puzzle mode which is contained in <code>QCell</code>. It
 * is used by either <code>SQCell</code> or <code>DQCell</code>.
 */
public class Clue {
	private static final float Q_OFFSET_Y = 20;
	/**
	 * The arrow's extent along the cell edge (BIG) and away from it (SMALL), used to centre and
	 * offset the arrow.
	 */
	private static final float DIR_BIG_SIDE = 100;
	private static final float DIR_SMALL_SIDE = 60;

	/**
	 * Enumeration for direction of this clue.
	 */
	public enum Dir {
		UP, UP_LEFT, UP_RIGHT, RIGHT, RIGHT_UP, RIGHT_DOWN, DOWN, DOWN_LEFT, DOWN_RIGHT, LEFT, LEFT_UP, LEFT_DOWN
	}

	/**
	 * Keep X for drawing the arrow.
	 */
	private float dirX;

	/**
	 * Keep Y for drawing the arrow.
	 */
	private float dirY;

	/**
	 * The question text.
	 */
	private String question;

	/**
	 * The direction of the arrow.
	 */
	private Dir dir;

	/**
	 * The question font.
	 */
	private BitmapFont clueFont = MyGame.clueFont;

	/**
	 * The cache for the font for drawing clue.
	 */
	private BitmapFontCache clueFontCache = MyGame.clueFontCache;

	/**
	 * The arrow which is being drawn.
	 */
	private TextureRegion dirTextureRegion;

	/**
	 * The baseX of <code>QCell</code> containing this clue.
	 */
	private float baseX;

	/**
	 * The baseY of <code>QCell</code> containing this clue.
	 */
	private float baseY;

	/**
	 * Constructor.
	 * 
	 * @param q
	 *            The question.
	 * @param dir
	 *            The direction of the arrow.
	 */
	public Clue(String q, Dir dir) {
		// Only stores the data. make must run before draw, since the arrow region is set there.
		this.question = q;
		this.dir = dir;
	}

	/**
	 * It must be called for initialization. It is called by either
	 * <code>SQCell</code> or <code>DQCell</code>.
	 * 
	 * @param width
	 *            Width of the <code>QCell</code> containing this clue.
	 * @param height
	 *            Height of the <code>QCell</code> containing this clue.
	 * @param x
	 *            baseX of the <code>QCell</code> containing this clue.
	 * @param y
	 *            baseY of the <code>QCell</code> containing this clue.
	 */
	public void make(float width, float height, float x, float y) {
		// Initialization.
		this.baseX = x;
		// prepareQuestion appends to the shared clue font cache, so calling make twice on one clue
		// adds its text twice.
		this.baseY = y;

		// Prepare the question's text.
		prepareQuestion(width, height, x, y);

		// Set the arrow.
		setDirTextureRegion(this.dir, width, height);
	}

	/**
	 * It should be called by the parent <code>QCell</code> on each draw.
	 * 
	 * @param batch
	 *            SpriteBatch of <code>QCell</code>.
	 */
	public void draw(Batch batch) {
		// Draw the arrow. (text is drawn at once through the font cache)
		batch.draw(this.dirTextureRegion, this.baseX + this.dirX, this.baseY + this.dirY);
	}

	/**
	 * Prepares the question text for drawing.
	 * 
	 * @param width
	 *            Width of the <code>QCell</code> containing this clue.
	 * @param height
	 *            Height of the <code>QCell</code> containing this clue.
	 * @param x
	 *            baseX of the <code>QCell</code> containing this clue.
	 * @param y
	 *            baseY of the <code>QCell</code> containing this clue.
	 */
	private void prepareQuestion(float width, float height, float x, float y) {
		GlyphLayout gLayout = new GlyphLayout();
		// Reshaped before measuring so the widths are those of the glyph forms actually drawn.
		String word = "", allStr = PersianReshape.reshape(this.question);
		Array<String> words = new Array<String>(), lines = new Array<String>();

		// Extract words from question.
		for (int i = 0, len = allStr.length(); i < len; i++) {
			char ch = allStr.charAt(i);
			if (ch == ' ') {
				words.add(word);
				word = "";
			} else {
				word += ch;
			}
		}
		if (word.length() > 0) {
			words.add(word);
		}

		// Extract lines from words.
		String line = "", tmpLine = "";
		// Greedy wrapping. tmpLine is the candidate line measured with the clue font. When it
		// exceeds width, the current line is flushed and the word starts a new one. A single word
		// wider than width still occupies a line by itself.
		for (int i = 0, size = words.size; i < size; i++) {
			tmpLine += " " + words.get(i);
			gLayout.setText(this.clueFont, tmpLine.trim());
			// If the line seems to be long: make a new line.
			if (gLayout.width > width) {
				lines.add(line.trim());
				line = words.get(i);
				tmpLine = words.get(i);
				// Otherwise: add word to the current line.
			} else {
				line += " " + words.get(i);
			}
		}
		if (line.length() > 0) {
			lines.add(line.trim());
		}

		// Concatenates the lines to create the final text.
		String strAll = "";
		// Lines are joined in reverse order, and the character reversal below flips that back.
		// Example: lines ["ab","cd"] give "\ncd\nab", which trims to "cd\nab" and reverses to
		// "ba\ndc". Line order is kept and each line reads right to left.
		for (int i = lines.size - 1; i >= 0; i--) {
			strAll += "\n" + lines.get(i);
		}

		// Reverse the text.
		StringBuilder sb = new StringBuilder(strAll.trim()).reverse();
		// Note: brackets are reversed; so we have to reverse them again.
		for (int i = 0, len = sb.length(); i < len; i++) {
			char c = sb.charAt(i);
			if (c == ')') {
				sb.setCharAt(i, '(');
			} else if (c == '(') {
				sb.setCharAt(i, ')');
			}

			if (c == '\u00ab') {
				sb.setCharAt(i, '\u00bb');
			} else if (c == '\u00bb') {
				sb.setCharAt(i, '\u00ab');
			}
		}
		// Wrapping is off so the line breaks built above are kept exactly; each line is centred
		// within width.
		gLayout.setText(this.clueFont, sb, Color.BLACK, width, Align.center, false);

		// Prepare the text for drawing.
		this.clueFontCache.addText(gLayout, x, (height - gLayout.height) / 2 + y + gLayout.height + Q_OFFSET_Y);
	}

	/**
	 * Sets the texture of the arrow to be drawn.
	 * 
	 * @param dir
	 *            The direction of the arrow.
	 * @param width
	 *            Width of the <code>QCell</code> containing this clue.
	 * @param height
	 *            Height of the <code>QCell</code> containing this clue.
	 */
	private void setDirTextureRegion(Dir dir, float width, float height) {
		// Down arrows hang DIR_SMALL_SIDE below the cell and up arrows start at its top edge, both
		// centred horizontally. Left and right arrows sit outside the side edges, centred
		// vertically. For width 240, (240 - 100) / 2 = 70. A null dir throws NullPointerException
		// at this switch.
		switch (dir) {
		case DOWN:
			this.dirTextureRegion = MyGame.gameAtlas.findRegion("down");
			this.dirX = (width - DIR_BIG_SIDE) / 2;
			this.dirY = -DIR_SMALL_SIDE;
			break;
		case DOWN_LEFT:
			this.dirTextureRegion = MyGame.gameAtlas.findRegion("down_left");
			this.dirX = (width - DIR_BIG_SIDE) / 2;
			this.dirY = -DIR_SMALL_SIDE;
			break;
		case DOWN_RIGHT:
			this.dirTextureRegion = MyGame.gameAtlas.findRegion("down_right");
			this.dirX = (width - DIR_BIG_SIDE) / 2;
			this.dirY = -DIR_SMALL_SIDE;
			break;
		case LEFT:
			this.dirTextureRegion = MyGame.gameAtlas.findRegion("left");
			this.dirX = -DIR_SMALL_SIDE;
			this.dirY = (height - DIR_BIG_SIDE) / 2;
			break;
		case LEFT_DOWN:
			this.dirTextureRegion = MyGame.gameAtlas.findRegion("left_down");
			this.dirX = -DIR_SMALL_SIDE;
			this.dirY = (height - DIR_BIG_SIDE) / 2;
			break;
		case LEFT_UP:
			this.dirTextureRegion = MyGame.gameAtlas.findRegion("left_up");
			this.dirX = -DIR_SMALL_SIDE;
			this.dirY = (height - DIR_BIG_SIDE) / 2;
			break;
		case UP:
			this.dirTextureRegion = MyGame.gameAtlas.findRegion("up");
			this.dirX = (width - DIR_BIG_SIDE) / 2;
			this.dirY = height;
			break;
		case UP_LEFT:
			this.dirTextureRegion = MyGame.gameAtlas.findRegion("up_left");
			this.dirX = (width - DIR_BIG_SIDE) / 2;
			this.dirY = height;
			break;
		case UP_RIGHT:
			this.dirTextureRegion = MyGame.gameAtlas.findRegion("up_right");
			this.dirX = (width - DIR_BIG_SIDE) / 2;
			this.dirY = height;
			break;
		case RIGHT:
			this.dirTextureRegion = MyGame.gameAtlas.findRegion("right");
			this.dirX = width;
			this.dirY = (height - DIR_BIG_SIDE) / 2;
			break;
		case RIGHT_DOWN:
			this.dirTextureRegion = MyGame.gameAtlas.findRegion("right_down");
			this.dirX = width;
			this.dirY = (height - DIR_BIG_SIDE) / 2;
			break;
		case RIGHT_UP:
			this.dirTextureRegion = MyGame.gameAtlas.findRegion("right_up");
			this.dirX = width;
			this.dirY = (height - DIR_BIG_SIDE) / 2;
			break;
		default:
			// Do nothing.
		}
		// The filter is set on the whole texture behind the region, so every region sharing that
		// texture is affected.
		this.dirTextureRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	}
}
