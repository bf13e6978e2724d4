/*
 * Sets up the game's shared assets, sound and saved progress, then opens a GameScreen. create
 * fills the public static fonts, glyph caches, atlas, skin and Preferences that other classes
 * read, so it must finish before they are used. prefs is assigned first because Audio.init and the
 * LevelsManager constructor both read it. Score, current level, last solved level, premium flag
 * and the solved-level list all live in the one "prefs" Preferences and are flushed on every
 * write. Rendering is on demand, so score changes and resume each request a frame explicitly.
 */
package ir.elronex.jadval2;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.ArrayList;

public class MyGame extends Game implements ScoreInterface {
    public static final int INIT_LEVEL = 1;
    private static final String CURRENT_LEVEL_PREFS = "currentLevelPrefs";
    private static final String LAST_SOLVED_LEVEL_PREFS = "lastSolvedLevelPrefs";
    public static final int MAX_LEVELS = 1055;

    private static final String PREFS = "prefs";
    private static final String SCORE_PREFS = "scorePrefs";
    /**
     * Score that getScore returns while no score has been saved yet.
     */
    private static final int INITIAL_SCORE = 400;

    public static final float WIDTH = 480;
    /**
     * Ratio of screen width to the 480-unit design width, set in create; for example, a screen
     * 1080 pixels wide gives 1080 / 480 = 2.25.
     */
    public static float scaleFactor = 1f;
    public static BitmapFont clueFont;
    public static BitmapFontCache clueFontCache;
    public static BitmapFont answerFont;
    public static BitmapFontCache answerFontCache;
    public static BitmapFont scoreFont;
    public static BitmapFontCache scoreFontCache;
    public static TextureAtlas gameAtlas;
    public static Skin hudSkin;
    public static Preferences prefs;
    private static final String IS_PREMIUM_PREFS = "isPremPrefs";

    private LevelsManager levelsManager = null;

    public BuyInterface buyInterface;
    public AdInterface adInterface;
    /**
     * Holds the current screen only while it is a GameScreen, so addScore can refresh its score
     * display; it is null for any other screen.
     */
    private GameScreen gameScreen = null;

    public MyGame(BuyInterface buyInterface, AdInterface adInterface){
        super();
        this.buyInterface = buyInterface;
        this.adInterface = adInterface;
    }

    @Override
    public void create() {
        // Must run first, because Audio.init and the LevelsManager constructor read prefs.
        prefs = Gdx.app.getPreferences(PREFS);
        //scale according to screen-width and WIDTH = 480
        scaleFactor = Gdx.graphics.getWidth() / WIDTH;
        //graphics
        clueFont = new BitmapFont(Gdx.files.internal("fonts/kamran_bold_53.fnt"));
        // Linear filtering keeps the glyphs smooth when the font texture is drawn scaled.
        clueFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        clueFontCache = clueFont.getCache();
        answerFont = new BitmapFont(Gdx.files.internal("fonts/kamran_bold_120.fnt"));
        answerFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        answerFontCache = answerFont.getCache();
        scoreFont = new BitmapFont(Gdx.files.internal("fonts/score_font_30.fnt"));
        scoreFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        scoreFontCache = scoreFont.getCache();
        gameAtlas = new TextureAtlas(Gdx.files.internal("graphics/game/game_pack.atlas"));
        hudSkin = new Skin(new TextureAtlas(Gdx.files.internal("graphics/hud/hud_pack.atlas")));
        //load audios
        Audio.init();
        // Loads the saved solved-level list into the static list that every LevelsManager shares.
        levelsManager = new LevelsManager();
        setScreen(new GameScreen(this));
        // From here on, frames are drawn only when requestRendering is called, so the request that
        // follows draws the first frame.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
    }

    @Override
    public void render() {
        super.render();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
    }

    @Override
    public void dispose() {
        // Game.dispose hides the current screen; the assets and sounds made in create are released
        // after it.
        super.dispose();
        clueFont.dispose();
        answerFont.dispose();
        scoreFont.dispose();
        gameAtlas.dispose();
        hudSkin.dispose();
        Audio.dispose();
    }

    @Override
    public void resume() {
        super.resume();
        // With on-demand rendering, a frame has to be requested so the screen is drawn again after
        // returning.
        Gdx.graphics.requestRendering();
    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Static sound holder; soundVolume is 0 when muted and 1 otherwise, and each play call applies
     * it.
     */
    public static class Audio {
        private static final String SOUND_VOLUME_PREFS = "soundVolumePrefs";
        private static Sound clickSound;
        private static Sound popSound;
        private static Music clappingMusic;
        private static float soundVolume;

        public static void init(){
            clickSound = Gdx.audio.newSound(Gdx.files.internal("sounds/click.wav"));
            popSound = Gdx.audio.newSound(Gdx.files.internal("sounds/pop.wav"));
            clappingMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/clapping.wav"));
            // Defaults to full volume when no value has been stored.
            soundVolume = prefs.getFloat(SOUND_VOLUME_PREFS, 1f);
        }

        public static void playClickSound() {
            clickSound.play(soundVolume);
        }

        public static void playPopSound() {
            popSound.play(soundVolume);
        }

        public static void playClappingMusic() {
            // The volume is set on every play so that a mute or unmute since the last play takes
            // effect.
            clappingMusic.setVolume(soundVolume);
            clappingMusic.play();
        }

        public static void mute() {
            soundVolume = 0f;
            prefs.putFloat(SOUND_VOLUME_PREFS, soundVolume);
            prefs.flush();
        }

        public static void unmute() {
            soundVolume = 1f;
            prefs.putFloat(SOUND_VOLUME_PREFS, soundVolume);
            prefs.flush();
        }

        public static boolean isMute() {
            // An exact comparison works here because mute and unmute only ever write 0f or 1f.
            return soundVolume == 0f;
        }

        public static void dispose() {
            clickSound.dispose();
            popSound.dispose();
            clappingMusic.dispose();
        }
    }

    @Override
    public void addScore(int score){
        // Reads, adds and writes the stored score; with nothing stored, addScore(50) gives 400 +
        // 50 = 450, and a negative value lowers the score with no floor.
        setScore(getScore()+score);
        if(gameScreen != null) {
            gameScreen.updateScore();
            Gdx.graphics.requestRendering();
        }
    }

    @Override
    public void setScreen(Screen screen) {
        // Keeps gameScreen in step with the screen being shown, so addScore only refreshes a
        // GameScreen that is current.
        if(screen instanceof GameScreen)
            gameScreen = ((GameScreen)screen);
        else
            gameScreen = null;
        // A screen is never shown again once replaced, so it is released.
        Screen replaced = getScreen();
        // The old screen is disposed only after super.setScreen has hidden it and shown the new
        // one.
        super.setScreen(screen);
        if(replaced != null)
            replaced.dispose();
    }

    public int getCurrentLevel(){
        // Returns INIT_LEVEL (1) until a level has been stored.
        return prefs.getInteger(CURRENT_LEVEL_PREFS, INIT_LEVEL);
    }

    public void setCurrentLevel(int level){
        prefs.putInteger(CURRENT_LEVEL_PREFS, level);
        prefs.flush();
    }

    public int getLastSolvedLevel(){
        return prefs.getInteger(LAST_SOLVED_LEVEL_PREFS, INIT_LEVEL);
    }

    public void setLastSolvedLevel(int level){
        prefs.putInteger(LAST_SOLVED_LEVEL_PREFS, level);
        prefs.flush();
    }

    public int getScore(){
        return prefs.getInteger(SCORE_PREFS, INITIAL_SCORE);
    }

    public void setScore(int score){
        prefs.putInteger(SCORE_PREFS, score);
        prefs.flush();
    }

    public LevelsManager getLevelsManager() {
        return levelsManager;
    }

    public void setAsPremium() {
        prefs.putBoolean(IS_PREMIUM_PREFS, true);
        prefs.flush();
        // Sets the last solved level far above MAX_LEVELS (1055), after the premium flag has been
        // flushed.
        setLastSolvedLevel(100000000);
    }

    private boolean isPremium() {
        return prefs.getBoolean(IS_PREMIUM_PREFS, false);
    }

    public static class LevelsManager {
        private static final String SOLVED_LEVELS_STRING_PREFS = "solvedLevelsStringPrefs";
        /**
         * Static, so every LevelsManager instance shares this list and it outlives any one of
         * them.
         */
        private static ArrayList<Integer> solvedLevels = new ArrayList<Integer>();

        public LevelsManager() {
            String solvedLevelsStr = prefs.getString(SOLVED_LEVELS_STRING_PREFS, "");
            // Levels are stored as numbers joined by "-", so "3-7-12" gives [3, 7, 12]; an empty
            // string splits into one empty element, and in that case the list is left as it is.
            String[] arrLevels = solvedLevelsStr.split("-");
            if(!arrLevels[0].equals("")) {
                solvedLevels.clear();
                for(String str : arrLevels) {
                    // parseInt throws NumberFormatException if any stored part is not a number.
                    solvedLevels.add(Integer.parseInt(str));
                }
            }
        }

        public void setLevelAsComplete(int level) {
            // Duplicates are ignored and trigger no save; contains scans the list one entry at a
            // time.
            if(!solvedLevels.contains(level)) {
                solvedLevels.add(level);
                save();
            }
        }

        public boolean isLevelComplete(int level) {
            return solvedLevels.contains(level);
        }

        private void save() {
            StringBuilder tmpStr = new StringBuilder();
            String prefix = "";
            // The prefix starts empty, so [3, 7] becomes "3-7" with no leading dash, which is the
            // form the constructor splits.
            for(int tmpInt : solvedLevels) {
                tmpStr.append(prefix);
                prefix = "-";
                tmpStr.append(tmpInt);
            }
            prefs.putString(SOLVED_LEVELS_STRING_PREFS, tmpStr.toString());
            prefs.flush();
        }
    }
}
