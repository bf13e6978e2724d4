/*
 * Runs one puzzle level. It stacks three stages, drawn back to front as background, puzzle and
 * HUD. Input goes through a multiplexer in this order: HUD, pan and pinch gestures on the puzzle
 * camera, the puzzle stage, then a back-key listener. The Puzzle reports events through the
 * PuzzleHandler callbacks. Score changes are written to the game and refreshed in the HUD. A
 * loaded level resets the camera bounds. Completing the newest level advances to the next one
 * after a delay. Camera zoom is saved to preferences on pause and hide, and restored when the
 * screen is built.
 */
package ir.elronex.jadval2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.FitViewport;

import ir.elronex.jadval2.hud.AdDialog;
import ir.elronex.jadval2.hud.HUDStage;
import ir.elronex.jadval2.puzzle.Puzzle;

import java.util.Timer;
import java.util.TimerTask;

public class GameScreen implements Screen, Puzzle.PuzzleHandler {
	
	/**
	 * World width is fixed. CAMERA_HEIGHT is static and is recomputed by every constructor from
	 * the screen aspect ratio, so all instances share the latest value.
	 */
	private static float CAMERA_WIDTH = 480;
	private static float CAMERA_HEIGHT;
	/**
	 * Margins are in world units at zoom 1. setBounds multiplies them by the current zoom, and the
	 * top margin is larger than the others.
	 */
	private static final float PADDING_TOP = 90;
	private static final float PADDING_RIGHT = 20;
	private static final float PADDING_BOTTOM = 20;
	private static final float PADDING_LEFT = 20;
	
    private MyGame game;
	private OrthographicCamera camera;
 	private Stage stage;
 	private HUDStage hudStage;
	private Stage backgroundStage;
 	private final Puzzle puzzle;
 	private MInputAdapter inputAdapter;
 	private AdDialog adDialog;
	
 	public GameScreen(MyGame game) {

 		this.game = game;
		camera = new OrthographicCamera();
		// Example: a 1080x1920 screen gives ar 0.5625, so CAMERA_HEIGHT is 480 / 0.5625 ≈ 853.3.
		float ar = (float)Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
		CAMERA_HEIGHT = CAMERA_WIDTH / ar;

 		// The puzzle stage uses the same camera that MInputAdapter pans and zooms, so gestures
 		// move only the puzzle and not the HUD or background.
 		stage = new Stage(new FillViewport(CAMERA_WIDTH, CAMERA_HEIGHT, camera));
 		hudStage = new HUDStage(this.game, game.buyInterface, new FillViewport(CAMERA_WIDTH, CAMERA_HEIGHT));
 		backgroundStage = new Stage(new FitViewport(CAMERA_WIDTH, CAMERA_HEIGHT));
 		
 		Image backgroundImage = new Image(MyGame.gameAtlas.findRegion("background"));
 		backgroundStage.addActor(backgroundImage);
 		
 		puzzle = new Puzzle(this);
 		stage.addActor(puzzle);

 		// The multiplexer offers each event to processors in order and stops at the first that
 		// returns true. The gesture adapter and key listener always return false, so touches still
 		// reach the puzzle stage.
 		InputMultiplexer im = new InputMultiplexer();
 		im.addProcessor(hudStage);
 		inputAdapter = new MInputAdapter(camera, puzzle);
 		GestureDetector gd = new GestureDetector(inputAdapter);
 		

 		im.addProcessor(gd);
 		im.addProcessor(stage);
 		// Without catching the back key, the platform would handle BACK itself instead of handing
 		// it to the key listener below.
 		Gdx.input.setCatchBackKey(true);
 		im.addProcessor(new InputAdapter() {
			@Override
			public boolean keyUp(int keycode) {
				if (keycode == Keys.BACK || keycode == Keys.B) {
					handleBackPress();
				}
				return false;
			}
		});
		Gdx.input.setInputProcessor(im);
		
 		// Runs last so that inputAdapter exists, because the levelLoaded callback calls setBounds
 		// and goToTopRight on it.
 		puzzle.load(game.getCurrentLevel());
 	}

 	@Override
 	public void show() {
 		updateScore();
 	}
  
 	@Override
 	public void render(float delta) {			
    // Clears to white, then draws background, puzzle and HUD in that order, so the HUD is on top.
    // Only the puzzle and HUD stages are acted.
    Gdx.gl.glClearColor( 1,1,1,1);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    backgroundStage.draw();
    stage.act(delta);
    stage.draw();
		hudStage.act(delta);
		hudStage.draw();	
 	}

 	@Override
 	public void resize(int width, int height) {}

 	@Override
 	public void pause() {
 		// The next MInputAdapter reads this saved zoom in its constructor.
 		inputAdapter.saveCameraZoom();
 	}

 	@Override 
 	public void resume() {
 	}

 	@Override
 	public void hide() {
 		inputAdapter.saveCameraZoom();
 	}

 	@Override
 	public void dispose() {
  	stage.dispose();
  	hudStage.dispose();
  	backgroundStage.dispose();
 	}
	
 	public void updateScore() {
		hudStage.setScore(game.getScore());
	}
 	
 	@Override
 	public void addScore(int score) {
		game.setScore(game.getScore() + score);
		updateScore();
	}
 	
 	@Override
 	public void subtractScore(int score) {
		game.setScore(game.getScore() - score);
		updateScore();
	}
 	
	@Override
	public void setLevel(int level) {
		hudStage.setLevel(level);
	}
	
	@Override
	public boolean hasScore() {
		// A score of exactly zero counts as having no score.
		return game.getScore() > 0;
	}
	
	@Override
	public  void buyScore() {
		hudStage.showBuyDialog();
	}
	
 	/**
 	 * Turns pan and pinch gestures into camera movement and zoom. The camera position is kept
 	 * inside bounds that depend on puzzle size, padding and zoom.
 	 */
 	private class MInputAdapter extends GestureDetector.GestureAdapter {
 		
 		private static final String CAMERA_ZOOM_PREFS = "cameraZoomPrefs";

 		private final Preferences prefs = MyGame.prefs;
 		
 		/**
 		 * A larger zoom shows more world, so 10 is the farthest-out view and 0.5 the closest.
 		 */
 		private final float CAMERA_MAX_ZOOM = 10f;
 		private final float CAMERA_MIN_ZOOM = 0.5f;
 		private final float CAMERA_INITIAL_ZOOM = 2.5f;
 		
 		private float paddingTop = PADDING_TOP;
 		private float paddingRight = PADDING_RIGHT;
 		private float paddingBottom = PADDING_BOTTOM;
 		private float paddingLeft = PADDING_LEFT;
	 
	 	/**
	 	 * These copies are taken when the adapter is constructed, after the constructor has
	 	 * already set CAMERA_HEIGHT.
	 	 */
	 	private float cameraWidth = CAMERA_WIDTH;
	 	private float cameraHeight = CAMERA_HEIGHT;
	 	
	 	/**
	 	 * Bounds stay zero until setBounds first runs, so any earlier move would pin the camera at
	 	 * the origin.
	 	 */
	 	float camMaxX = 0;
	 	float camMaxY = 0;
	 	float camMinX = 0;
	 	float camMinY = 0;
	 	
 		private OrthographicCamera camera;
 		private float oldDistance = 0;
 		private Puzzle puzzle;


 		public MInputAdapter(OrthographicCamera camera, Puzzle p) {
 			this.camera = camera;
 			this.puzzle = p;
 			camera.zoom = prefs.getFloat(CAMERA_ZOOM_PREFS, CAMERA_INITIAL_ZOOM);
 		}

 		@Override
 		public boolean touchDown(float x, float y, int pointer, int button) {	 
 			// Clearing oldDistance means the next pinch starts measuring from its initial pointer
 			// distance, not from the previous gesture.
 			oldDistance = 0;
 			return false;
 		}
	
 		@Override
 		public boolean pan(float x, float y, float deltaX, float deltaY) {
 			// X is negated so the content follows the finger. Y is not negated because screen y
 			// grows downward while world y grows upward. Both are scaled by zoom, so a drag moves
 			// farther when zoomed out.
 			moveCameraBy(-deltaX * camera.zoom / MyGame.scaleFactor, camera.zoom * deltaY / MyGame.scaleFactor);			
 			return false;
 		}

 		@Override
 		public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
 			// This local shadows the field. It holds the distance from the previous pinch event,
 			// or the initial pointer spacing on the first event, so each step zooms incrementally.
 			float oldDistance = this.oldDistance > 0 ? this.oldDistance : initialPointer2.dst(initialPointer1) / MyGame.scaleFactor;
 			float newDistance = pointer2.dst(pointer1) / MyGame.scaleFactor;	
		
 			doZoom(oldDistance, newDistance);
		
 			this.oldDistance = newDistance;
		
 			return false;
 		}
	
 		public void setBounds() {

 			float zoom = camera.zoom;
 			paddingBottom = PADDING_BOTTOM * zoom;
 			paddingLeft = PADDING_LEFT * zoom;
 			paddingTop = PADDING_TOP * zoom;
 			paddingRight = PADDING_RIGHT * zoom;
 			cameraWidth = CAMERA_WIDTH * zoom;
 			cameraHeight = CAMERA_HEIGHT * zoom;
		
 			// If the view is wider than puzzle plus margins, x is fixed at the puzzle's centre.
 			// Example: at zoom 2.5 cameraWidth is 1200; with puzzle width 800, camMinX = -(400)/2
 			// + 600 = 400, which is half of 800.
 			if (cameraWidth > puzzle.getWidth() + paddingLeft + paddingRight) {//can't go anywhere
 				camMinX = -(cameraWidth - puzzle.getWidth()) / 2 + cameraWidth / 2;
 				camMaxX = camMinX;
 			}
 			else {
 				// Otherwise the view's left edge can reach -paddingLeft and its right edge
 				// puzzleWidth + paddingRight. Example: at zoom 1 with puzzle width 1000, x ranges
 				// from 220 to 780.
 				camMaxX = puzzle.getWidth() - cameraWidth +  paddingRight + cameraWidth / 2;
 				camMinX = cameraWidth / 2 - paddingLeft;
 			}
		
 			if (cameraHeight > puzzle.getHeight() + paddingBottom + paddingTop) {
 				// Centres the puzzle-plus-margins block vertically. The expression reduces to
 				// (puzzleHeight + paddingTop - paddingBottom) / 2. Example: height 400 at zoom 1
 				// gives (400 + 90 - 20) / 2 = 235.
 				camMinY = -(cameraHeight - (puzzle.getHeight() + paddingBottom + paddingTop)) / 2 - paddingBottom + cameraHeight / 2;
 				camMaxY = camMinY;
 			} 
 			else {
 				// CAMERA_HEIGHT * zoom equals cameraHeight. The range lets the view's bottom reach
 				// -paddingBottom and its top reach puzzleHeight + paddingTop.
 				camMaxY = puzzle.getHeight() - CAMERA_HEIGHT * zoom + paddingTop + cameraHeight / 2;
 				camMinY = cameraHeight / 2 - paddingBottom;
 			}

 			// A zero move re-clamps the current position into the new bounds.
 			moveCameraBy(0, 0);
 		}
	
 		public void saveCameraZoom() {
 			prefs.putFloat(CAMERA_ZOOM_PREFS, camera.zoom);
 			prefs.flush();
 		}

 		/**
 		 * Jumps to the largest allowed x and y, which is already within bounds, so no clamping is
 		 * needed.
 		 */
 		public void goToTopRight() {
 			camera.position.x = camMaxX;
 			camera.position.y = camMaxY;
 		}
	
 		private void doZoom(float oldDistance, float newDistance) {
 			final float smooth =  0.004f;

 			// Spreading the fingers (newDistance > oldDistance) lowers zoom, which zooms in. The
 			// step scales with the current zoom. Example: zoom 2 and a spread of 50 gives 2 - 50 *
 			// 0.004 * 2 = 1.6.
 			float zoom = camera.zoom + (oldDistance - newDistance) * smooth * camera.zoom;
	
 			if (zoom > CAMERA_MAX_ZOOM) zoom = CAMERA_MAX_ZOOM;
 			if (zoom < CAMERA_MIN_ZOOM) zoom = CAMERA_MIN_ZOOM;
	
 			camera.zoom = zoom;
	
 			// Bounds depend on zoom, so they are recomputed after every change.
 			setBounds();
 		}
	
 		private void moveCameraBy(float x, float y) {
 			camera.position.x += x;
 			camera.position.y += y;
		
 			// The max clamp runs before the min clamp. When min equals max, as in the centred
 			// cases, both checks pin the camera to that one value.
 			if (camera.position.x > camMaxX) {
 				camera.position.x = camMaxX;
 			}
			
 			if (camera.position.x < camMinX) {
 				camera.position.x = camMinX;
 			}
			
 			if (camera.position.y > camMaxY) {
 				camera.position.y = camMaxY;
 			}
			
 			if (camera.position.y < camMinY) {
 				camera.position.y = camMinY;
 			}
 		}
 	};
 	
 	@Override
 	public void levelLoaded(int level) {
 		game.setCurrentLevel(level);
 		// The new puzzle may have a different size, so bounds are recomputed before the jump to
 		// the top-right corner.
 		inputAdapter.setBounds();
 		inputAdapter.goToTopRight();
	}
 	
 	@Override
 	public void levelCompleted(int currentLevel) {
 		int nextLevel = currentLevel + 1;
 		// Auto-advance happens only when the next level is beyond the recorded last solved level
 		// and does not exceed MAX_LEVELS. Example: with lastSolved 5, finishing level 5 advances
 		// to 6, but finishing level 3 only marks it complete.
 		if (nextLevel > game.getLastSolvedLevel() && nextLevel <= MyGame.MAX_LEVELS) {
 			MyGame.Audio.playClappingMusic();
 			Timer timer = new Timer();
 			// The java.util.Timer fires on its own thread after 3000 ms. postRunnable moves the
 			// level load back to the render thread, and cancel ends the timer after this single
 			// run.
 			timer.schedule(new TimerTask() {@Override
 				public void run() {
 					timer.cancel();
 					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							puzzle.load(nextLevel);
							game.setLastSolvedLevel(nextLevel);
						}
 					});
 				}
 			}, 3000);
 		}
 		// Runs immediately and for every completion, whether or not the advance was scheduled.
 		game.getLevelsManager().setLevelAsComplete(currentLevel);
	}
	
	private void handleBackPress() {
		// Each press closes only the first visible overlay in this order: help, buy dialog, menu,
		// rate dialog.
		if (hudStage.isHelpVisible()) {
			hudStage.hideHelp();
		}
		else if (hudStage.isBuyDialogVisible()) {
			hudStage.hideBuyDialog();
		}
		else if (hudStage.isMenuVisible()) {
			hudStage.hideMenu();
		}
		else if (hudStage.isRateDialogVisible()) {
			hudStage.hideRateDialog();
		}
		else {	
			// Exits directly when the ad dialog is already showing, no market is installed, or the
			// app is already installed. Otherwise it shows a new ad dialog, so the next back press
			// goes the exit route.
			if ((adDialog != null && adDialog.isVisible()) || (!game.adInterface.isMarketInstalled()) || (game.adInterface.isAppInstalled())) {
				if (adDialog != null && adDialog.isVisible()) {
					adDialog.hide();
					exitWithDelay(0.3f);
				}
				else {
					Gdx.app.exit();
				}
			}
			else {
				adDialog = new AdDialog(hudStage, new AdDialog.AdDialogHandler() {
					@Override
					public void downloadClicked() {
						MyGame.Audio.playClickSound();
						game.adInterface.openAppInMarket();
					}
					@Override
					public void exitClicked() {
						MyGame.Audio.playClickSound();
						adDialog.hide();
						exitWithDelay(0.3f);
					}
				}, 10, 40);
				adDialog.show();
			}
		}
	}
	
	private void exitWithDelay(float delay) {
		// The delay is in seconds.
		com.badlogic.gdx.utils.Timer.schedule(new com.badlogic.gdx.utils.Timer.Task(){@Override
			public void run() {
			Gdx.app.exit();}
		}, delay);
	}
}
