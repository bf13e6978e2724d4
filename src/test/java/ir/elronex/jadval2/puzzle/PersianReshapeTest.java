package ir.elronex.jadval2.puzzle;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ir.elronex.jadval2.MyGame;
import ir.elronex.jadval2.device.Phone;
import ir.elronex.jadval2.level.LevelCell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersianReshapeTest {

	@Test
	public void lettersTakeTheFormsTheirNeighboursCallFor() {
		// A right-joining alef inside a word ends the joined run.
		assertEquals("\uFB90\uFE98\uFE8E\uFE8F", PersianReshape.reshape("کتاب"));
		// Lam with alef becomes one ligature, which joins to nothing after it.
		assertEquals("\uFEB3\uFEFC\uFEE1", PersianReshape.reshape("سلام"));
		assertEquals("\uFEFB", PersianReshape.reshape("لا"));
		// Letters alone, and hamza, which joins to neither side.
		assertEquals("\uFEED \uFE8F", PersianReshape.reshape("و ب"));
		assertEquals("\uFE9F\uFEB0\uFE80", PersianReshape.reshape("جزء"));
		assertEquals("\uFB58\uFBFD \uFB94\uFBFF\uFEB4\uFEEE", PersianReshape.reshape("پی گیسو"));
		// Digits, brackets and spaces pass unchanged and break joining.
		assertEquals("(\uFEB7\uFE90) \u06F2\uFE8F", PersianReshape.reshape("(شب) ۲ب"));
	}

	@Test
	public void aLevelsClueCellsCarryTheReshapedTextReadRightToLeft() {
		Phone phone = new Phone();
		// The stand-in font has no Persian letters: give it the forms, then load level 1 again.
		BitmapFont.BitmapFontData font = MyGame.clueFont.getData();
		for (char c = '\uFB50'; c < '\uFEFF'; c++) {
			BitmapFont.Glyph glyph = new BitmapFont.Glyph();
			glyph.id = c;
			glyph.width = glyph.xadvance = 10;
			font.setGlyph(c, glyph);
		}
		phone.tap("Menu");
		phone.tap("Levels");
		phone.tap(phone.actors(LevelCell.class).get(0));

		List<String> clues = new ArrayList<String>();
		for (GlyphLayout layout : MyGame.clueFontCache.getLayouts()) {
			StringBuilder text = new StringBuilder();
			for (GlyphLayout.GlyphRun run : layout.runs) {
				for (BitmapFont.Glyph glyph : run.glyphs) {
					text.append((char) glyph.id);
				}
			}
			clues.add(text.toString());
		}
		// Level 1's clues "گیسو" and "مقابل شب", as the puzzle draws them.
		assertTrue(clues.contains("\uFEEE\uFEB4\uFBFF\uFB94"));
		assertTrue(clues.contains("\uFE90\uFEB7 \uFEDE\uFE91\uFE8E\uFED8\uFEE3"));
	}
}
