/*
 * Buys plans through the HUD's buy dialog under Robolectric and checks the score and level
 * progress that result, then the package checks behind the exit ad. PhoneData.markPaid decides
 * which products the market treats as paid, and it runs before the Phone is built.
 */
package ir.elronex.jadval2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.elronex.jadval2.device.Phone;
import ir.elronex.jadval2.level.LevelCell;

import static ir.elronex.jadval2.PhoneData.MARKET;
import static ir.elronex.jadval2.PhoneData.install;
import static ir.elronex.jadval2.PhoneData.markPaid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Buying through the market from the HUD's buy dialog, and the checks behind the ad on exit.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {

	/**
	 * The market is installed before the Phone is built, so the game launches with it present; the
	 * dialog is then opened through the menu.
	 */
	private static Phone openBuyDialog() {
		install(MARKET);
		Phone phone = new Phone();
		phone.tap("Menu");
		phone.tap("Buy");
		return phone;
	}

	@Test
	public void unpaidPlansLeaveScoreAndLevelsAsTheyWere() {
		Phone phone = openBuyDialog();
		for (String plan : new String[] { "+50 score", "+120 score", "+300 score", "All levels" }) {
			phone.tap(plan);
		}
		// With nothing paid, the score stays at its launch value of 400 and only level 1 counts as
		// solved.
		assertTrue(phone.shows("Score 400"));
		assertEquals(1, phone.game().getLastSolvedLevel());
	}

	@Test
	public void aPaidScorePlanIsConsumedIntoTheScore() throws Exception {
		markPaid("jadval2_plan2");
		Phone phone = openBuyDialog();
		phone.tap("+120 score");
		// 400 at launch plus the plan's 120 gives 520, both in the bar and in the game.
		assertTrue(phone.shows("Score 520"));
		assertEquals(520, phone.game().getScore());
	}

	@Test
	public void thePaidPremiumPlanOpensEveryLevel() throws Exception {
		markPaid("jadval2_planPrem");
		Phone phone = openBuyDialog();
		phone.tap("All levels");
		assertEquals(100000000, phone.game().getLastSolvedLevel());
		phone.tap("Close");
		phone.tap("Levels");
		// Index 2 is level 3, which the level list shows as locked while the last solved level is
		// 1.
		phone.tap(phone.actors(LevelCell.class).get(2));
		assertTrue(phone.shows("Level 3"));
	}

	@Test
	public void anItemOutsideThePlansIsAnError() {
		Phone phone = new Phone();
		try {
			// The dialog passes items 1 to 4 for its four plans, so 5 lies past the last one.
			phone.activity.buyItem(5);
			fail();
		} catch (Error e) {
			assertEquals("Buying item should be between 1 and 4", e.getMessage());
		}
	}

	@Test
	public void adChecksFollowTheInstalledPackages() {
		AdInterface ad = new Phone().game().adInterface;
		assertFalse(ad.isMarketInstalled());
		assertFalse(ad.isAppInstalled());
		install(MARKET);
		install("akmerjen.com.jadvalfaenbasic");
		assertTrue(ad.isMarketInstalled());
		assertTrue(ad.isAppInstalled());
	}
}
