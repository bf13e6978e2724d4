package ir.elronex.jadval2.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.Viewport;

import ir.elronex.jadval2.BuyInterface;
import ir.elronex.jadval2.LevelsScreen;
import ir.elronex.jadval2.MyGame;

/**
 * The fixed layer over the puzzle: a top bar with the score, the level and the menu button, and
 * the menu, help, buy and rate panels the menu opens.
 */
public class HUDStage extends Stage {

	private static final float BAR_HEIGHT = 90;
	private static final float BUTTON_WIDTH = 220;
	private static final float BUTTON_HEIGHT = 50;
	private static final float MENU_WIDTH = 240;
	private static final float MENU_HEIGHT = 370;
	private static final float PANEL_WIDTH = 360;
	private static final float PANEL_HEIGHT = 380;
	private static final String HELP_TEXT = "Tap a letter, then another one, to swap them. A swap that puts a letter in its place "
			+ "gives 1 point, any other swap costs 5. Letters in place stay where they are.\n\nTap to close.";

	private final Skin skin = MyGame.hudSkin;
	private final TextButton.TextButtonStyle buttonStyle;
	private final Label.LabelStyle textStyle;
	private final Label scoreLabel;
	private final Label levelLabel;
	private final Table menu;
	private final TextButton soundButton;
	private final Table help;
	private final Table buyDialog;
	private final Table rateDialog;

	public HUDStage(final MyGame game, final BuyInterface buyInterface, Viewport viewport) {
		super(viewport);
		buttonStyle = new TextButton.TextButtonStyle(skin.getDrawable("button"), skin.getDrawable("button_down"),
				skin.getDrawable("button_checked"), MyGame.scoreFont);
		buttonStyle.fontColor = Color.WHITE;
		textStyle = new Label.LabelStyle(MyGame.scoreFont, Color.BLACK);

		// The top bar fills GameScreen's top padding, so it never covers the puzzle.
		Table bar = new Table();
		bar.setBackground(skin.getDrawable("bar"));
		bar.setBounds(0, getHeight() - BAR_HEIGHT, getWidth(), BAR_HEIGHT);
		Label.LabelStyle barStyle = new Label.LabelStyle(MyGame.scoreFont, Color.WHITE);
		scoreLabel = new Label("", barStyle);
		levelLabel = new Label("", barStyle);
		bar.add(button("Menu", new Runnable() {
			@Override
			public void run() {
				MyGame.Audio.playClickSound();
				menu.setVisible(!menu.isVisible());
			}
		})).size(BUTTON_WIDTH / 2, BUTTON_HEIGHT).expandX();
		bar.add(levelLabel).expandX();
		bar.add(scoreLabel).expandX();
		addActor(bar);

		// The menu drops from the top bar; the panels it opens lie centred over the puzzle.
		menu = overlay(0, getHeight() - BAR_HEIGHT - MENU_HEIGHT, MENU_WIDTH, MENU_HEIGHT);
		addButton(menu, "Levels", new Runnable() {
			@Override
			public void run() {
				game.setScreen(new LevelsScreen(game));
			}
		});
		addButton(menu, "Help", new Runnable() {
			@Override
			public void run() {
				help.setVisible(true);
			}
		});
		soundButton = addButton(menu, "", new Runnable() {
			@Override
			public void run() {
				if (MyGame.Audio.isMute()) {
					MyGame.Audio.unmute();
				} else {
					MyGame.Audio.mute();
				}
				showSound();
			}
		});
		showSound();
		addButton(menu, "Buy", new Runnable() {
			@Override
			public void run() {
				showBuyDialog();
			}
		});
		addButton(menu, "Rate", new Runnable() {
			@Override
			public void run() {
				rateDialog.setVisible(true);
			}
		});

		buyDialog = dialog();
		String[] plans = { "+50 score", "+120 score", "+300 score", "All levels" };
		for (int i = 0; i < plans.length; i++) {
			final int item = i + 1;
			addButton(buyDialog, plans[i], new Runnable() {
				@Override
				public void run() {
					buyInterface.buyItem(item);
				}
			});
		}
		addButton(buyDialog, "Close", new Runnable() {
			@Override
			public void run() {
				hideBuyDialog();
			}
		});

		rateDialog = dialog();
		rateDialog.add(label("Do you like the game? Rate it in the market.")).width(PANEL_WIDTH - 40).pad(20).row();
		addButton(rateDialog, "Close", new Runnable() {
			@Override
			public void run() {
				hideRateDialog();
			}
		});

		// Help comes last, so it lies over everything the menu opens and takes the tap that
		// closes it.
		help = dialog();
		help.add(label(HELP_TEXT)).width(PANEL_WIDTH - 40);
		help.setTouchable(Touchable.enabled);
		help.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				MyGame.Audio.playClickSound();
				hideHelp();
			}
		});
	}

	/**
	 * A panel with the HUD's background at x, y; it is not yet on the stage.
	 */
	Table panel(float x, float y, float width, float height) {
		Table panel = new Table();
		panel.setBackground(skin.getDrawable("panel"));
		panel.setBounds(x, y, width, height);
		return panel;
	}

	/**
	 * A hidden panel on the stage.
	 */
	private Table overlay(float x, float y, float width, float height) {
		Table overlay = panel(x, y, width, height);
		overlay.setVisible(false);
		addActor(overlay);
		return overlay;
	}

	/**
	 * A hidden panel centred below the top bar.
	 */
	private Table dialog() {
		return overlay((getWidth() - PANEL_WIDTH) / 2, (getHeight() - BAR_HEIGHT - PANEL_HEIGHT) / 2, PANEL_WIDTH,
				PANEL_HEIGHT);
	}

	/**
	 * Text in the HUD's style, wrapped to the width its cell gives it.
	 */
	Label label(String text) {
		Label label = new Label(text, textStyle);
		label.setWrap(true);
		return label;
	}

	/**
	 * A button in the HUD's style that runs action when clicked.
	 */
	TextButton button(String text, final Runnable action) {
		TextButton button = new TextButton(text, buttonStyle);
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				action.run();
			}
		});
		return button;
	}

	/**
	 * Adds a button on its own row of table; like every tap in the game, it clicks.
	 */
	private TextButton addButton(Table table, String text, final Runnable action) {
		TextButton button = button(text, new Runnable() {
			@Override
			public void run() {
				MyGame.Audio.playClickSound();
				action.run();
			}
		});
		table.add(button).size(BUTTON_WIDTH, BUTTON_HEIGHT).pad(10).row();
		return button;
	}

	/**
	 * The sound button looks checked and says so while the game is mute.
	 */
	private void showSound() {
		soundButton.setChecked(MyGame.Audio.isMute());
		soundButton.setText(MyGame.Audio.isMute() ? "Sound off" : "Sound on");
	}

	public void setScore(int score) {
		scoreLabel.setText("Score " + score);
	}

	public void setLevel(int level) {
		levelLabel.setText("Level " + level);
	}

	public void showBuyDialog() {
		buyDialog.setVisible(true);
	}

	public boolean isHelpVisible() {
		return help.isVisible();
	}

	public void hideHelp() {
		help.setVisible(false);
	}

	public boolean isBuyDialogVisible() {
		return buyDialog.isVisible();
	}

	public void hideBuyDialog() {
		buyDialog.setVisible(false);
	}

	public boolean isMenuVisible() {
		return menu.isVisible();
	}

	public void hideMenu() {
		menu.setVisible(false);
	}

	public boolean isRateDialogVisible() {
		return rateDialog.isVisible();
	}

	public void hideRateDialog() {
		rateDialog.setVisible(false);
	}
}
