package ir.elronex.jadval2.puzzle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import ir.elronex.jadval2.MyGame;
import ir.elronex.jadval2.puzzle.Clue.Dir;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Puzzle loads a puzzle from XML and constructs the groups of cells.
 */
public class Puzzle extends Group implements ACell.AnswerHandler {

	/**
	 * The callback handler for event.
	 */
	public interface PuzzleHandler {
		void addScore(int points);

		void subtractScore(int points);

		void buyScore();

		boolean hasScore();

		void setLevel(int levelNumber);

		void levelLoaded(int levelNumber);

		void levelCompleted(int levelNumber);
	}

	private static final String LEVELS_PATH = "levels/";
	private static final String USER_ANSWERS_PATH = "userAnswers/";
	private static final int PLUS_SCORE = 1;
	private static final int MINUS_SCORE = 5;

	/**
	 * Writes saved answers one at a time, in the order they were taken.
	 */
	private static final ExecutorService ANSWERS_WRITER = Executors.newSingleThreadExecutor();

	/**
	 * The callback handler for event.
	 */
	private PuzzleHandler handler;

	/**
	 * The row count of the puzzle.
	 */
	private int rows = 20;

	/**
	 * The column count of the puzzle.
	 */
	private int cols = 14;

	/**
	 * Selected cell by user.
	 */
	private ACell selectedCell = null;

	/**
	 * Array of all cells containing user's answer.
	 */
	private Array<ACell> answerCells = new Array<ACell>();

	/**
	 * Current level number.
	 */
	private int workingLevel = 0;

	/**
	 * Public constructor.
	 *
	 * @param handler
	 *            Event callback.
	 */
	public Puzzle(PuzzleHandler handler) {
		this.handler = handler;
	}

	/**
	 * This method loads an xml as a puzzle.
	 *
	 * @param level
	 *            The level number needed to be loaded.
	 */
	public void load(int level) {
		// Both font caches only accumulate text, so they are cleared along with the actors before
		// a new level adds its clue and answer text.
		this.clear();
		this.answerCells.clear();
		MyGame.clueFontCache.clear();
		MyGame.answerFontCache.clear();

		// A parse failure is only printed. Loading continues with whatever cells were created
		// before the error.
		try {
			// Loading the xml file.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XmlHandler handler = new XmlHandler();
			FileHandle file = Gdx.files.internal(LEVELS_PATH + level + ".xml");
			parser.parse(file.read(), handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Adjust group actor orders for Clues cache.
		for (int i = 0, size = this.getChildren().size; i < size; i++) {
			Actor cell = this.getChildren().get(i);
			if (cell instanceof QCell) {
				cell.toFront();
				i--;
				size--;
			}
		}

		// Keep current level number.
		this.workingLevel = level;

		// Read user answers string.
		this.handler.setLevel(level);
		this.handler.levelLoaded(level);
		FileHandle userAnswersHandle = Gdx.files.local(USER_ANSWERS_PATH + level + ".txt");

		// The saved string holds one character per answer cell, in the order the cells appear in
		// the level file. It must be at least as long as answerCells.
		if (userAnswersHandle.exists()) {
			// Set user's previous answers.
			setUserAnswers(userAnswersHandle.readString());
		} else {
			// Shuffle the correct answers into the cells.
			setUserAnswers();

			// Save user's answers.
			saveUserAnswers(level, this.answerCells);
		}
		
		// A restored or shuffled arrangement may already be fully correct, so completion is
		// checked on load too.
		if (isComplete()) {
			this.handler.levelCompleted(level);
		}
	}

	/**
	 * @return The width of the puzzle.
	 */
	@Override
	public float getWidth() {
		// For 14 columns: 14*240 + 13*10 = 3490.
		return this.cols * Cell.WIDTH + (this.cols - 1) * Cell.MARGIN;
	}

	/**
	 * @return The height of the puzzle.
	 */
	@Override
	public float getHeight() {
		return this.rows * Cell.HEIGHT + (this.rows - 1) * Cell.MARGIN;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// Draw BitmapFontCaches for clue and answer text for performance.
		MyGame.clueFontCache.draw(batch);
		MyGame.answerFontCache.draw(batch);
	}

	/**
	 * Handles click events from answer cells.
	 */
	@Override
	public void cellClicked(ACell clickedCell) {
		// Without score, the tap only triggers buyScore and the selection is unchanged. Otherwise
		// the first tap selects, a second tap on the same cell deselects, and a tap on another
		// cell swaps their letters.
		if (!this.handler.hasScore()) {
			this.handler.buyScore();
		} else if (this.selectedCell == null) {
			this.selectedCell = clickedCell;
			clickedCell.setState(ACell.State.SELECTED);
		} else if (clickedCell == this.selectedCell) {
			this.selectedCell.refreshState();
			this.selectedCell = null;
		} else {
			// Swap answers.
			char tmpChar = this.selectedCell.getUserAnswer();
			this.selectedCell.setUserAnswer(clickedCell.getUserAnswer());
			clickedCell.setUserAnswer(tmpChar);

			// Refresh states.
			this.selectedCell.refreshState();
			clickedCell.refreshState();

			// Edit score.
			if (this.selectedCell.isInPlace() || clickedCell.isInPlace()) {
				this.handler.addScore(PLUS_SCORE);
			} else {
				this.handler.subtractScore(MINUS_SCORE);
			}

			this.selectedCell = null;

			// Refresh and save users' answers.
			refreshAnswers();
			saveUserAnswers(this.workingLevel, this.answerCells);

			// Check if level is completed.
			if (isComplete()) {
				this.handler.levelCompleted(this.workingLevel);
			}
		}
	}

	/**
	 * Makes cells for Puzzle class.
	 */
	private class XmlHandler extends DefaultHandler {

		private static final String P = "p";
		private static final String Q1 = "q1";
		private static final String Q2 = "q2";
        private static final String A = "a";
        private static final String B = "b";
		
		private boolean isA = false;
		/**
		 * 1-based grid position in reading order. It advances for q1, q2, a and b elements; b
		 * takes a position without creating a cell.
		 */
		int index = 1;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			if (qName.equals(P)) {
				// Cell coordinates use cols and rows when each cell is created, so p must come
				// before any cell element.
				cols = Integer.parseInt(attributes.getValue("cols"));
				rows = Integer.parseInt(attributes.getValue("rows"));
			} else if (qName.equals(Q2)) {
				// Get topClue properties.
				String topQ = attributes.getValue("upQ");
				Dir upDir = getDir(attributes.getValue("upDir"));
				Clue topClue = new Clue(topQ, upDir);

				// Get bottomClue properties.
				String bottomQ = attributes.getValue("downQ");
				Dir bottomDir = getDir(attributes.getValue("downDir"));
				Clue bottomClue = new Clue(bottomQ, bottomDir);

				// Create a new DQCell instance and add it to the Puzzle group.
				addCell(new DQCell(topClue, bottomClue, getCellX(index), getCellY(index)));
				index++;

			} else if (qName.equals(Q1)) {
				// Get clue properties.
				String q = attributes.getValue("q");
				Dir dir = getDir(attributes.getValue("dir"));
				Clue clue = new Clue(q, dir);

				// Create a new SQCell instance and add it to the Puzzle group.
				addCell(new SQCell(clue, getCellX(index), getCellY(index)));
				index++;

			} else if (qName.equals(A)) {
				isA = true;
			} else if (qName.equals(B)) {
				index++;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			// Only the first character of the element's text is used. Clearing isA makes later
			// character chunks of the same element get ignored.
			if (isA) {
				ACell cell = new ACell(ch[start], getCellX(index), getCellY(index), Puzzle.this);
				addCell(cell);
				answerCells.add(cell);
				isA = false;
				index++;
			}
		}

		/**
		 * Determines the direction of a clue.
		 *
		 * @param dirStr
		 *            The string representing the direction.
		 */
		private Dir getDir(String dirStr) {
			// Matching is exact and case-sensitive, including "leftUP". Any unmatched string
			// yields null.
			return (dirStr.equals("up")) ? Dir.UP
					: (dirStr.equals("upLeft")) ? Dir.UP_LEFT
							: (dirStr.equals("upRight")) ? Dir.UP_RIGHT
									: (dirStr.equals("right")) ? Dir.RIGHT
											: (dirStr.equals("rightUp")) ? Dir.RIGHT_UP
													: (dirStr.equals("rightDown")) ? Dir.RIGHT_DOWN
															: (dirStr.equals("down")) ? Dir.DOWN
																	: (dirStr.equals("downRight")) ? Dir.DOWN_RIGHT
																			: (dirStr.equals("downLeft")) ? Dir.DOWN_LEFT
																					: (dirStr.equals("left")) ? Dir.LEFT
																							: (dirStr.equals("leftUP"))
																									? Dir.LEFT_UP
																									: (dirStr.equals(
																											"leftDown"))
																													? Dir.LEFT_DOWN
																													: null;
		}

		/**
		 * Determines x coordinate of a cell.
		 *
		 * @param i
		 *            The cell number.
		 * @return X coordinate of the cell.
		 */
		private int getCellX(int i) {
			// Column from the 1-based index; a multiple of cols maps to the last column. With cols
			// 14: i=14 gives x = 13*250 = 3250, and i=15 gives x = 0.
			int temp = (i % cols == 0) ? cols : i % cols;
			return (temp - 1) * Cell.WIDTH + (temp - 1) * Cell.MARGIN;
		}

		/**
		 * Determines y coordinate of a cell.
		 *
		 * @param i
		 *            The cell number.
		 * @return Y coordinate of the cell.
		 */
		private int getCellY(int i) {
			// Row 0 is at the top, since y grows upward. With rows 20 the total height is 4990:
			// i=1 gives 4990 - 240 = 4750, and i=15 gives 4990 - 250 - 240 = 4500.
			int temp = (i - 1) / cols;
			return (rows * Cell.HEIGHT + (rows - 1) * Cell.MARGIN) - (temp * Cell.HEIGHT + temp * Cell.MARGIN)
					- Cell.HEIGHT;
		}
	}

	/**
	 * Adds a puzzle cell into puzzle group.
	 *
	 * @param cell
	 *            The cell which is being added.
	 */
	private void addCell(Cell cell) {
		this.addActor(cell);
	}

	/**
	 * Reset answers and set them in right place.
	 */
	private void refreshAnswers() {
		// The cache must be cleared first, or every letter would be drawn twice.
		MyGame.answerFontCache.clear();
		for (ACell cell : this.answerCells) {
			cell.setUserAnswer();
		}
	}

	/**
	 * Saves user answers.
	 * 
	 * @param level
	 *            Current level number.
	 * @param cells
	 *            Puzzle cell containing user's answers.
	 */
	private void saveUserAnswers(final int level, Array<ACell> cells) {
		StringBuilder answers = new StringBuilder();
		for (ACell cell : cells) {
			answers.append(cell.getUserAnswer());
		}
		// The string is built on the caller's thread, so the background write stores this snapshot
		// even if answers change before it runs.
		final String answersString = answers.toString();

		ANSWERS_WRITER.execute(new Runnable() {
			@Override
			public void run() {
				FileHandle fileHandle = Gdx.files.local(USER_ANSWERS_PATH + level + ".txt");
				fileHandle.writeString(answersString, false);
			}
		});
	}

	/**
	 * Sets user answers based on a string of answers in file.
	 * 
	 * @param strAnswers
	 *            array of user answers in string.
	 */
	private void setUserAnswers(String strAnswers) {
		for (int i = 0, size = this.answerCells.size; i < size; i++) {
			this.answerCells.get(i).setUserAnswer(strAnswers.charAt(i));
		}
	}

	/**
	 * Sets user answers based on the correct answers.
	 */
	private void setUserAnswers() {
		Array<Character> chars = new Array<Character>();
		for (ACell cell : this.answerCells) {
			chars.add(cell.getTrueAnswer());
		}

		chars.shuffle();
		// Shuffling may leave letters in their own cells, so some cells can start SOLVED.
		chars.shuffle();

		for (int i = 0, size = this.answerCells.size; i < size; i++) {
			this.answerCells.get(i).setUserAnswer(chars.get(i));
		}
	}

	/**
	 * Check if the level is completed.
	 * 
	 * @return true if the level is completed.
	 */
	private boolean isComplete() {
		// With no answer cells the level counts as complete.
		for (ACell cell : this.answerCells) {
			if (!cell.isInPlace()) {
				return false;
			}
		}

		return true;
	}
}
