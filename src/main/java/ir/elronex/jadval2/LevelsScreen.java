/*
 * Shows a scrolling grid with one selectable cell for every level from 1 to MAX_LEVELS. Levels up
 * to the last solved one are marked solved or unlocked, using the levels manager. Vertical drags
 * move a camera clamped to the grid height, and its y position is saved to preferences on pause
 * and hide and restored in show. Tapping a cell sets the current level and opens a new GameScreen.
 * Back also opens a GameScreen.
 */
package ir.elronex.jadval2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.FillViewport;

import ir.elronex.jadval2.level.LevelCell;
import ir.elronex.jadval2.level.LevelCell.LevelCellHandler;
import ir.elronex.jadval2.level.LevelCell.State;

public class LevelsScreen implements Screen, LevelCellHandler {
	
	private static final String CAMERA_Y_PREFS = "cameraPositionPrefs";

	public static final float PADDING_LEFT = 23;
	public static final float PADDING_RIGHT = 23;
	public static final float PADDING_TOP = 23;
	public static final float PADDING_BOTTOM = 23;
	
	/**
	 * COLS is used only to count rows. The width test in the layout loop decides where each row
	 * actually wraps.
	 */
	private static final int COLS = 7;
	private static float CAMERA_WIDTH = 480;
	private static float CAMERA_HEIGHT;
	
	private MyGame game;
	private OrthographicCamera camera;
	
	Skin levelsSkin;
	private BitmapFont levelFont;
	private BitmapFontCache levelFontCache;
	Stage backgroundStage;
	Stage levelStage;
	private float height;
	private MyInputAdapter inputAdapter;

	
	public LevelsScreen(MyGame game) {
		this.game = game;
		camera = new OrthographicCamera();
		float ar = (float)Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
		CAMERA_HEIGHT = CAMERA_WIDTH / ar;
		
		// The textures added here are owned by the skin and disposed along with it in dispose.
		levelsSkin = new Skin();
		
		Texture backgroundTexture = new Texture("graphics/levels/background.png");
		backgroundTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		levelsSkin.add("background", backgroundTexture);
		
		Texture lockedTexture = new Texture("graphics/levels/locked.png");
		lockedTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		levelsSkin.add("locked", lockedTexture);

		Texture unlockedTexture = new Texture("graphics/levels/unlocked.png");
		unlockedTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		levelsSkin.add("unlocked", unlockedTexture);

		Texture solvedTexture = new Texture("graphics/levels/solved.png");
		solvedTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		levelsSkin.add("solved", solvedTexture);
		
		
		levelFont = new BitmapFont(Gdx.files.internal("fonts/level_font_32.fnt"));
		levelFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		levelFontCache = levelFont.getCache();
		
		backgroundStage = new Stage(new FillViewport(CAMERA_WIDTH, CAMERA_HEIGHT));
		levelStage = new Stage(new FillViewport(CAMERA_WIDTH, CAMERA_HEIGHT, camera));
		

		Image backgroundImage = new Image(levelsSkin.getDrawable("background"));
		// Only the width is set to the world width; the height keeps the image's own size.
		backgroundImage.setWidth(CAMERA_WIDTH);
		backgroundStage.addActor(backgroundImage);
		
    float cellSize = LevelCell.WIDTH;
    float x =  PADDING_LEFT;	   
    

		// Integer division plus one. For example, 100 levels give 100 / 7 + 1 = 15 rows.
		int rows =  MyGame.MAX_LEVELS  / COLS + 1;
    height = rows * cellSize +  PADDING_TOP + PADDING_BOTTOM;
    float y;
    
    // The first row starts at the top of the grid when the grid is taller than the view. Otherwise
    // it starts at the top of the view, so a short grid sits at the top.
    if (height > CAMERA_HEIGHT) {
    	y = height - PADDING_TOP - cellSize;
    }
    else {
    	y = CAMERA_HEIGHT - PADDING_TOP - cellSize;
    }
    
    // Cells above lastSolvedLevel keep whatever state LevelCell starts with.
    int lastSolvedLevel = game.getLastSolvedLevel();
    for (int i = 1; i <= MyGame.MAX_LEVELS; i++) {
    	LevelCell cell = new LevelCell(this, levelsSkin, levelFont, i, x, y);

    	if (i <= lastSolvedLevel) {   
    		if (game.getLevelsManager().isLevelComplete(i)) {
    			cell.setState(State.SOLVED);
    		}
    		else {
    			cell.setState(State.UNLOCKED);
    		}
    	}

    	levelStage.addActor(cell);
    	
    	x += cellSize;
    	// Wraps when another cell would pass the right margin: x returns to the left padding and y
    	// drops one row.
    	if (x > CAMERA_WIDTH - PADDING_RIGHT - cellSize) {
    		x =  PADDING_LEFT;
    		y -= cellSize;
    	}
    }
    
    InputMultiplexer im = new InputMultiplexer();

    inputAdapter = new MyInputAdapter();
    // The scroll adapter is first but returns false, so the level cells still receive the same
    // touches.
    im.addProcessor(inputAdapter);
   
    im.addProcessor(levelStage);
    Gdx.input.setInputProcessor(im);
	Gdx.input.setCatchBackKey(true);
	} 



	@Override
	public void show() {		
		float savedCamY = getCameraY();
		// Zero means nothing was saved yet, and the camera goes to the grid top via the clamp. A
		// saved value is never zero, because positions are clamped to at least CAMERA_HEIGHT / 2.
		if (savedCamY == 0) {
			camera.position.y = height;
		}
		else {
			camera.position.y = savedCamY;
		}
		
		inputAdapter.setBounds();
	}


	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		backgroundStage.draw();
		levelStage.draw();
	}


	@Override
	public void resize(int width, int height) {

	}


	@Override
	public void pause() {
		saveCameraY(camera.position.y);
	}


	@Override
	public void resume() {

	}


	@Override
	public void hide() {
		saveCameraY(camera.position.y);
	}


	@Override
	public void dispose() {
		backgroundStage.dispose();
		levelStage.dispose();
		levelsSkin.dispose();
		levelFont.dispose();
	}



	@Override
	public void levelCellClicked(LevelCell cell) {
		MyGame.Audio.playClickSound();
		game.setCurrentLevel(cell.getLevel());
		game.setScreen(new GameScreen(game));
	}
	

	private class MyInputAdapter extends InputAdapter {

		private float oldY = 0;
		/**
		 * Uses height, which the constructor computes before it creates this adapter.
		 */
		float camMaxY = height - CAMERA_HEIGHT + CAMERA_HEIGHT / 2;
		float camMinY = CAMERA_HEIGHT / 2;

		public MyInputAdapter() {
		}
		@Override
		public boolean keyDown(int keycode) {return false;}
		@Override
		public boolean keyUp(int keycode) {
			if (keycode == Keys.BACK) {
				handleBackPress();
			}
			return false;}
		@Override
		public boolean keyTyped(char character) {return false;}
		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			oldY = screenY;			 
			return false;
		}
		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {return false;}
		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			// Dragging down raises screen y, which raises camera y, so the content follows the
			// finger. Unlike GameScreen, no zoom is involved.
			moveCameraBy((screenY - oldY) / MyGame.scaleFactor);
			oldY = screenY;
			return false;
		}

		public void setBounds() {
			// Keeps the view between the grid bottom (0) and its top (height). If height is
			// smaller than CAMERA_HEIGHT, camMaxY is below camMinY, and the min clamp wins.
			// Example: height 600 and view 853 give max 173.5 and min 426.5, so the camera stays
			// at 426.5.
			camMaxY = height - CAMERA_HEIGHT + CAMERA_HEIGHT / 2;
			camMinY = CAMERA_HEIGHT / 2;
			moveCameraBy(0);
		}

		private void moveCameraBy(float y) {
			camera.position.y += y;
			if (camera.position.y > camMaxY) {
				camera.position.y = camMaxY;
			}
			if (camera.position.y < camMinY) {
				camera.position.y = camMinY;
			}
		}
	}
	

	private void handleBackPress() {
		// Opens a game screen for whatever level the game currently holds.
		game.setScreen(new GameScreen(game));
	}
	
	private void saveCameraY(float pos) {
		MyGame.prefs.putFloat(CAMERA_Y_PREFS, pos);
		MyGame.prefs.flush();
	}
	
	private float getCameraY() {
		// Zero is the default when no position has been saved.
		return MyGame.prefs.getFloat(CAMERA_Y_PREFS, 0);
	}
	
}
