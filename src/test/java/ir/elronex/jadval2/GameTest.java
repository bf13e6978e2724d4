/*
 * Plays level 1 under Robolectric and checks the launch state, the shuffle and its saved copy,
 * letter swaps and their scoring, moving on once a level is solved, and the camera's pan and pinch
 * limits. Preferences and saved answers are seeded through PhoneData before each Phone is built,
 * since the game reads them at launch. assertSaved polls, because the answers are written in the
 * background.
 */
package ir.elronex.jadval2;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import ir.elronex.jadval2.device.Phone;
import ir.elronex.jadval2.hud.HUDStage;
import ir.elronex.jadval2.puzzle.ACell;
import ir.elronex.jadval2.puzzle.DQCell;
import ir.elronex.jadval2.puzzle.SQCell;

import static ir.elronex.jadval2.PhoneData.assertSaved;
import static ir.elronex.jadval2.PhoneData.prefs;
import static ir.elronex.jadval2.PhoneData.saveAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Playing a level on the phone: launch, load, swaps and score, completion and the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Level 1's letters in the order of its answer cells, all in place.
	 */
	private static final String LEVEL_1 = "امزور";

	/**
	 * Regions are compared by identity with what a cell last drew, to tell selected, unsolved and
	 * solved cells apart.
	 */
	private static Object region(String name) {
		return MyGame.gameAtlas.findRegion(name);
	}

	/**
	 * Joins each answer cell's current letter in the order the stage lists the cells, the order
	 * LEVEL_1 uses.
	 */
	private static String letters(Phone phone) {
		StringBuilder letters = new StringBuilder();
		for (ACell cell : phone.actors(ACell.class)) {
			letters.append(cell.getUserAnswer());
		}
		return letters.toString();
	}

	private static String sorted(String letters) {
		char[] chars = letters.toCharArray();
		Arrays.sort(chars);
		return new String(chars);
	}

	@Test
	public void launchOpensLevelOneWithTheInitialScore() {
		Phone phone = new Phone();
		assertTrue(phone.game().getScreen() instanceof GameScreen);
		assertTrue(phone.shows("Score 400"));
		assertTrue(phone.shows("Level 1"));
	}

	@Test
	public void firstLoadShufflesAndSavesTheLettersAndALaterLoadRestoresThem() throws Exception {
		// A fixed seed makes the shuffle repeatable, so the not-in-place assertion does not depend
		// on chance.
		MathUtils.random.setSeed(1);
		Phone phone = new Phone();
		assertEquals(2, phone.actors(SQCell.class).size());
		assertEquals(1, phone.actors(DQCell.class).size());
		String shuffled = letters(phone);
		assertNotEquals(LEVEL_1, shuffled);
		assertEquals(sorted(LEVEL_1), sorted(shuffled));
		assertSaved(1, shuffled);

		// A second launch reads the saved letters instead of shuffling again.
		assertEquals(shuffled, letters(new Phone()));
	}

	@Test
	public void tapsSelectDeselectAndSwapLettersScoringAndSavingEachSwap() throws Exception {
		saveAnswers(1, "ماورز");
		Phone phone = new Phone();
		List<ACell> cells = phone.actors(ACell.class);
		phone.tap(cells.get(0));
		assertSame(region("a_cell_selected"), phone.drawn(cells.get(0)));
		phone.tap(cells.get(0));
		assertSame(region("a_cell_unsolved"), phone.drawn(cells.get(0)));

		// Neither letter lands in its place.
		phone.tap(cells.get(0));
		phone.tap(cells.get(2));
		// Swapping cells 0 and 2 of the saved order gives the asserted order, and neither letter
		// matches LEVEL_1 at its new place, so 400 - 5 = 395.
		assertTrue(phone.shows("Score 395"));
		assertSaved(1, "وامرز");

		// The first cell gets its own letter.
		phone.tap(cells.get(1));
		phone.tap(cells.get(0));
		// Swapping cells 1 and 0 puts LEVEL_1's first letter into cell 0, so 395 + 1 = 396.
		assertTrue(phone.shows("Score 396"));
		assertSame(region("a_cell_solved"), phone.drawn(cells.get(0)));
		assertSaved(1, "اومرز");

		// A cell holding its own letter ignores taps.
		phone.tap(cells.get(0));
		assertSame(region("a_cell_solved"), phone.drawn(cells.get(0)));
	}

	@Test
	public void withoutScoreATapOpensTheBuyDialogInsteadOfSelecting() throws Exception {
		// The score is written before the Phone is built, because the game reads it at launch.
		prefs().edit().putInt("scorePrefs", 0).commit();
		saveAnswers(1, "ماورز");
		Phone phone = new Phone();
		ACell cell = phone.actors(ACell.class).get(0);
		phone.tap(cell);
		assertTrue(((HUDStage) phone.stages().get(0)).isBuyDialogVisible());
		assertSame(region("a_cell_unsolved"), phone.drawn(cell));
	}

	@Test
	public void solvingALevelMarksItCompleteAndLoadsTheNextOneAfterThreeSeconds() throws Exception {
		// Swapping the first two saved letters gives LEVEL_1, so one swap solves the level.
		saveAnswers(1, "مازور");
		Phone phone = new Phone();
		List<ACell> cells = phone.actors(ACell.class);
		phone.tap(cells.get(0));
		phone.tap(cells.get(1));
		assertTrue(phone.game().getLevelsManager().isLevelComplete(1));
		// At 2 seconds the next level has not loaded yet; by 3.5 seconds it has, and the last
		// solved level has risen to 2.
		phone.sleep(2000);
		assertTrue(phone.shows("Level 1"));

		phone.sleep(1500);
		assertTrue(phone.shows("Level 2"));
		assertEquals(2, phone.game().getCurrentLevel());
		assertEquals(2, phone.game().getLastSolvedLevel());
		assertEquals(4, phone.actors(ACell.class).size());
	}

	@Test
	public void aReplayedLevelIsOnlyMarkedComplete() throws Exception {
		// The current level 2 lies below the last solved level 5, so solving it replays a level
		// already passed.
		prefs().edit().putInt("currentLevelPrefs", 2).putInt("lastSolvedLevelPrefs", 5).commit();
		saveAnswers(2, "دلبر");
		Phone phone = new Phone();
		List<ACell> cells = phone.actors(ACell.class);
		phone.tap(cells.get(0));
		phone.tap(cells.get(1));
		phone.sleep(3500);
		assertTrue(phone.game().getLevelsManager().isLevelComplete(2));
		assertTrue(phone.shows("Level 2"));
		// Solving level 2 neither lowers the last solved level to 2 nor loads another level.
		assertEquals(5, phone.game().getLastSolvedLevel());
	}

	@Test
	public void panAndPinchKeepThePuzzleInViewAndTheZoomOutlivesAPause() throws Exception {
		Phone phone = new Phone();
		// Stage 1 is the puzzle's stage; its camera starts zoomed out to 2.5.
		OrthographicCamera camera = (OrthographicCamera) phone.stages().get(1).getCamera();
		assertEquals(2.5f, camera.zoom, 0);
		phone.pinch(200, 600);
		float zoom = camera.zoom;
		assertTrue(zoom < 2.5f && zoom >= 0.5f);

		// Level 1 is 3 x 3 cells of 240 with margins of 10: 740 square. The view keeps 20 of
		// padding on the sides and the bottom, 90 at the top, all scaled by the zoom.
		float halfWidth = camera.viewportWidth * zoom / 2, halfHeight = camera.viewportHeight * zoom / 2;
		// This drag pushes the view past the puzzle's left and top edges, so the view stops at the
		// padding there.
		phone.drag(100, 300, 700, 1200);
		assertEquals(-20 * zoom, camera.position.x - halfWidth, 0.01f);
		assertEquals(740 + 90 * zoom, camera.position.y + halfHeight, 0.01f);
		// The reverse drag goes past the right and bottom edges; for example, the right edge stops
		// at 740 + 20 * zoom.
		phone.drag(700, 1200, 10, 10);
		assertEquals(740 + 20 * zoom, camera.position.x + halfWidth, 0.01f);
		assertEquals(-20 * zoom, camera.position.y - halfHeight, 0.01f);

		phone.controller.pause();
		phone.controller.resume();
		// A new Phone after the pause and resume starts at the pinched zoom, so the zoom is kept
		// through the pause.
		Phone next = new Phone();
		assertEquals(zoom, ((OrthographicCamera) next.stages().get(1).getCamera()).zoom, 0);
	}
}
