package ir.elronex.jadval2.hud;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * Offers the advertised app on exit: Download opens it in the market, Exit leaves the game.
 */
public class AdDialog {

	private static final float HEIGHT = 260;
	private static final float BUTTON_WIDTH = 180;
	private static final float BUTTON_HEIGHT = 50;

	/**
	 * The callback handler for the dialog's buttons.
	 */
	public interface AdDialogHandler {
		void downloadClicked();

		void exitClicked();
	}

	private final HUDStage stage;
	private final Table dialog;

	/**
	 * The dialog spans the HUD's width less x on either side, with its bottom at y.
	 */
	public AdDialog(HUDStage stage, final AdDialogHandler handler, int x, int y) {
		this.stage = stage;
		float width = stage.getWidth() - 2 * x;
		dialog = stage.panel(x, y, width, HEIGHT);
		dialog.add(stage.label("Before you go, try our other crossword game.")).width(width - 40).colspan(2).pad(20).row();
		dialog.add(stage.button("Download", new Runnable() {
			@Override
			public void run() {
				handler.downloadClicked();
			}
		})).size(BUTTON_WIDTH, BUTTON_HEIGHT).pad(10);
		dialog.add(stage.button("Exit", new Runnable() {
			@Override
			public void run() {
				handler.exitClicked();
			}
		})).size(BUTTON_WIDTH, BUTTON_HEIGHT).pad(10);
	}

	public void show() {
		stage.addActor(dialog);
	}

	public void hide() {
		dialog.remove();
	}

	public boolean isVisible() {
		return dialog.getStage() != null;
	}
}
