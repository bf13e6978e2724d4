/*
 * Device stand-in: starts the game on the stand-in phone and prints what it shows. It is the
 * README's start command (mvn test -Dtest=Start); the test run leaves it out.
 */
package ir.elronex.jadval2.device;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.elronex.jadval2.puzzle.ACell;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Phone phone = new Phone();
		System.out.println("Started " + phone.game().getScreen().getClass().getSimpleName() + " on a "
				+ Phone.WIDTH + " x " + Phone.HEIGHT + " phone.");
		for (Label label : phone.actors(Label.class)) {
			System.out.println("HUD: " + label.getText());
		}
		StringBuilder letters = new StringBuilder();
		for (ACell cell : phone.actors(ACell.class)) {
			letters.append(cell.getUserAnswer()).append(cell.isInPlace() ? " (in place) " : " ");
		}
		System.out.println("Answer cells: " + letters);
	}
}
