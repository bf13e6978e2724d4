/*
 * Checks the HUD over the puzzle, the level list it opens and the back key under Robolectric.
 * Preferences and installed packages are set before each Phone is built, since the game reads them
 * at launch. Back closes open panels one at a time before the game exits, and with the market
 * present and the advertised app absent it first offers that app.
 */
package ir.elronex.jadval2;

import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ir.elronex.jadval2.device.Phone;
import ir.elronex.jadval2.hud.HUDStage;
import ir.elronex.jadval2.level.LevelCell;
import ir.elronex.jadval2.puzzle.ACell;

import static ir.elronex.jadval2.PhoneData.MARKET;
import static ir.elronex.jadval2.PhoneData.install;
import static ir.elronex.jadval2.PhoneData.prefs;
import static ir.elronex.jadval2.PhoneData.saveAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The HUD over the puzzle, the level list it opens and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class HudTest {

	/**
	 * Only valid while the game screen shows, where stage 0 is the HUD.
	 */
	private static HUDStage hud(Phone phone) {
		return (HUDStage) phone.stages().get(0);
	}

	/**
	 * Only valid on the levels screen; its textures are compared by identity with what a level
	 * cell drew.
	 */
	private static Texture texture(Phone phone, String name) {
		return ((LevelsScreen) phone.game().getScreen()).levelsSkin.get(name, Texture.class);
	}

	@Test
	public void levelListLocksLevelsPastTheLastSolvedOneAndKeepsItsScroll() throws Exception {
		prefs().edit().putInt("lastSolvedLevelPrefs", 2).putString("solvedLevelsStringPrefs", "1").commit();
		Phone phone = new Phone();
		phone.tap("Menu");
		phone.tap("Levels");
		List<LevelCell> cells = phone.actors(LevelCell.class);
		// With last solved level 2 and only level 1 in the solved list, cell 0 is solved, cell 1
		// is open but unsolved, and cell 2 is locked.
		assertEquals(1055, cells.size());
		assertSame(texture(phone, "solved"), phone.drawn(cells.get(0)));
		assertSame(texture(phone, "unlocked"), phone.drawn(cells.get(1)));
		assertSame(texture(phone, "locked"), phone.drawn(cells.get(2)));
		phone.tap(cells.get(2));
		// A tap on a locked level leaves the list on screen.
		assertTrue(phone.game().getScreen() instanceof LevelsScreen);

		// The list starts at its top; dragging up scrolls down until the bottom row shows.
		Camera camera = phone.stages().get(0).getCamera();
		float top = camera.position.y;
		phone.drag(360, 900, 360, 300);
		float scrolled = camera.position.y;
		// This 600-pixel upward drag lowers the camera by 400.
		assertEquals(top - 400, scrolled, 0.01f);
		phone.drag(360, 300, 360, 900);
		assertEquals(top, camera.position.y, 0.01f);
		for (int i = 0; i < 12; i++) {
			phone.drag(360, 1250, 360, 30);
		}
		// Twelve long drags are more than the list needs; the camera stops with its centre half a
		// viewport above 0.
		assertEquals(camera.viewportHeight / 2, camera.position.y, 0.01f);
		phone.drag(360, 300, 360, 900);

		// Leaving the list releases what it loaded.
		Texture solved = texture(phone, "solved");
		phone.back();
		assertTrue(phone.game().getScreen() instanceof GameScreen);
		// A handle of 0 shows that the texture was disposed when the list closed.
		assertEquals(0, solved.getTextureObjectHandle());
		phone.tap("Menu");
		phone.tap("Levels");
		// The list reopens where it was left: at the bottom, raised by the last drag's 400.
		assertEquals(camera.viewportHeight / 2 + 400, phone.stages().get(0).getCamera().position.y, 0.01f);
	}

	@Test
	public void aTapOnAnOpenLevelPlaysIt() {
		prefs().edit().putInt("lastSolvedLevelPrefs", 2).commit();
		Phone phone = new Phone();
		phone.tap("Menu");
		phone.tap("Levels");
		// Cell 1 is level 2, which is open because it equals the last solved level.
		phone.tap(phone.actors(LevelCell.class).get(1));
		assertTrue(phone.game().getScreen() instanceof GameScreen);
		assertTrue(phone.shows("Level 2"));
		assertEquals(4, phone.actors(ACell.class).size());
	}

	@Test
	public void menuHelpSoundAndRateOpenAndClose() {
		Phone phone = new Phone();
		HUDStage hud = hud(phone);
		phone.tap("Menu");
		assertTrue(hud.isMenuVisible());
		phone.tap("Help");
		assertTrue(hud.isHelpVisible());
		// Help lies over the other panels and closes on any tap, here one at the screen's centre.
		phone.tap(Phone.WIDTH / 2f, Phone.HEIGHT / 2f);
		assertFalse(hud.isHelpVisible());

		phone.tap("Sound on");
		assertTrue(MyGame.Audio.isMute());
		// Muting stores a volume of 0 and unmuting stores 1, so the setting outlives the app.
		assertEquals(0f, prefs().getFloat("soundVolumePrefs", -1), 0);
		phone.tap("Sound off");
		assertFalse(MyGame.Audio.isMute());
		assertEquals(1f, prefs().getFloat("soundVolumePrefs", -1), 0);
		phone.tap("Sound on");
		Phone next = new Phone();
		next.tap("Menu");
		// The new launch reads the stored volume and labels the button as mute.
		assertTrue(next.shows("Sound off"));

		next.tap("Rate");
		assertTrue(hud(next).isRateDialogVisible());
		next.tap("Close");
		assertFalse(hud(next).isRateDialogVisible());
		next.tap("Menu");
		assertFalse(hud(next).isMenuVisible());
	}

	@Test
	public void backClosesHelpThenTheBuyDialogThenTheMenuThenTheRateDialogThenExits() throws Exception {
		prefs().edit().putInt("scorePrefs", 0).commit();
		saveAnswers(1, "ماورز");
		Phone phone = new Phone();
		HUDStage hud = hud(phone);
		// With no score, this tap opens the buy dialog, so help, the buy dialog and the menu are
		// all open at once.
		phone.tap(phone.actors(ACell.class).get(0));
		phone.tap("Menu");
		phone.tap("Help");
		phone.back();
		assertFalse(hud.isHelpVisible());
		assertTrue(hud.isBuyDialogVisible());
		phone.back();
		assertFalse(hud.isBuyDialogVisible());
		assertTrue(hud.isMenuVisible());
		phone.back();
		assertFalse(hud.isMenuVisible());
		assertFalse(phone.activity.isFinishing());
		phone.tap("Menu");
		phone.tap("Rate");
		// These two backs close the menu and then the rate dialog without finishing the activity.
		phone.back();
		phone.back();
		assertFalse(hud.isRateDialogVisible());
		assertFalse(phone.activity.isFinishing());
		// No market is installed, so nothing is offered and back finishes the activity.
		phone.back();
		assertTrue(phone.activity.isFinishing());
	}

	@Test
	public void withTheMarketAndWithoutTheAppBackOffersTheAppBeforeExiting() throws Exception {
		install(MARKET);
		Phone phone = new Phone();
		phone.back();
		assertTrue(phone.shows("Download"));
		phone.tap("Download");
		Intent intent = shadowOf(phone.activity).getNextStartedActivity();
		// Download asks the market app for the advertised app's details page.
		assertEquals(Uri.parse("bazaar://details?id=akmerjen.com.jadvalfaenbasic"), intent.getData());
		assertEquals(MARKET, intent.getPackage());
		phone.tap("Exit");
		assertFalse(phone.shows("Download"));
		// Exit only hides the offer; the activity finishes after a delay, which the test covers
		// with 400 ms and by running pending tasks.
		phone.sleep(400);
		phone.idle();
		assertTrue(phone.activity.isFinishing());

		// A second back hides the offer and exits too.
		Phone next = new Phone();
		next.back();
		next.back();
		assertFalse(next.shows("Download"));
		// The second back hides the offer, but the exit still waits for the delay.
		assertFalse(next.activity.isFinishing());
		next.sleep(400);
		next.idle();
		assertTrue(next.activity.isFinishing());
	}

	@Test
	public void withTheAppInstalledBackExits() {
		install(MARKET);
		install("akmerjen.com.jadvalfaenbasic");
		Phone phone = new Phone();
		// With the advertised app installed there is no offer, and back finishes the activity at
		// once.
		phone.back();
		assertTrue(phone.activity.isFinishing());
	}
}
