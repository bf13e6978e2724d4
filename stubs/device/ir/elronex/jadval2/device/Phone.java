/*
 * Device stand-in: a 720 x 1280 phone that starts AndroidLauncher under Robolectric and does what
 * the device and its GL thread would do: it brings the GL surface up, draws frames, and hands
 * taps, drags, pinches and the back key to the game as MotionEvents and KeyEvents. Its GL draws
 * nothing: object ids are counted, shaders always compile and link, queries answer nothing.
 */
package ir.elronex.jadval2.device;

import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import ir.elronex.jadval2.MyGame;
import ir.elronex.jadval2.android.AndroidLauncher;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
	public static final int WIDTH = 720;
	public static final int HEIGHT = 1280;

	private static final InvocationHandler GL = new InvocationHandler() {
		private int ids;

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
				int pname = (Integer) args[1];
				((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
			}
			Class<?> type = method.getReturnType();
			if (type == String.class) {
				return name.equals("glGetString") ? "OpenGL ES 2.0" : "";
			}
			return type == int.class ? Integer.valueOf(++ids) : type == boolean.class ? Boolean.FALSE : null;
		}
	};

	private final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, GL);
	private final GL20 gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, GL);

	public final ActivityController<AndroidLauncher> controller;
	public final AndroidLauncher activity;
	private final AndroidGraphics graphics;
	private long downTime;

	/**
	 * Starts the game as the launcher would and draws its first frame.
	 */
	public Phone() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		activity = controller.get();
		graphics = (AndroidGraphics) activity.getGraphics();
		graphics.onSurfaceCreated(gl10, null);
		graphics.setGL20(gl20);
		graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
		frame();
	}

	public MyGame game() {
		return (MyGame) activity.getApplicationListener();
	}

	/**
	 * Draws a frame, as the GL thread does: runnables posted to the game, queued input, render.
	 */
	public void frame() {
		graphics.onDrawFrame(gl10);
	}

	/**
	 * Waits the given time, as the game's timers count it, then draws a frame.
	 */
	public void sleep(int millis) throws InterruptedException {
		Thread.sleep(millis);
		frame();
	}

	/**
	 * The stages of the screen shown, in the order they take input.
	 */
	public List<Stage> stages() {
		List<Stage> stages = new ArrayList<Stage>();
		for (InputProcessor processor : ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors()) {
			if (processor instanceof Stage) {
				stages.add((Stage) processor);
			}
		}
		return stages;
	}

	/**
	 * Every actor of the type that is shown on the screen, in drawing order.
	 */
	public <T extends Actor> List<T> actors(Class<T> type) {
		List<T> actors = new ArrayList<T>();
		for (Stage stage : stages()) {
			collect(stage.getRoot(), type, actors);
		}
		return actors;
	}

	private static <T extends Actor> void collect(Group group, Class<T> type, List<T> actors) {
		for (Actor actor : group.getChildren()) {
			if (!actor.isVisible()) {
				continue;
			}
			if (type.isInstance(actor)) {
				actors.add(type.cast(actor));
			}
			if (actor instanceof Group) {
				collect((Group) actor, type, actors);
			}
		}
	}

	/**
	 * Whether a label with this text is shown.
	 */
	public boolean shows(String text) {
		for (Label label : actors(Label.class)) {
			if (label.getText().toString().equals(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Taps the shown button that reads text.
	 */
	public void tap(String text) {
		for (TextButton button : actors(TextButton.class)) {
			if (button.getText().toString().equals(text)) {
				tap(button);
				return;
			}
		}
		throw new AssertionError("No button reads " + text);
	}

	/**
	 * Taps the middle of the actor where the screen shows it.
	 */
	public void tap(Actor actor) {
		Vector2 point = onScreen(actor);
		tap(point.x, point.y);
	}

	public Vector2 onScreen(Actor actor) {
		Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		return actor.getStage().stageToScreenCoordinates(point);
	}

	/**
	 * What the screen shows of the actor: the first texture or region it hands the batch.
	 */
	public Object drawn(Actor actor) {
		final Object[] first = new Object[1];
		actor.draw((Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] { Batch.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("draw") && first[0] == null) {
							first[0] = args[0];
						}
						return method.getReturnType() == float.class ? Float.valueOf(0) : null;
					}
				}), 1);
		return first[0];
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	/**
	 * One finger from one point to another in ten steps over a quarter of a second, then lifted.
	 */
	public void drag(float fromX, float fromY, float toX, float toY) throws InterruptedException {
		int steps = 10;
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		for (int i = 1; i <= steps; i++) {
			sleep(25);
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps);
		}
		touch(MotionEvent.ACTION_UP, toX, toY);
		frame();
	}

	/**
	 * Two fingers on a level line through the screen's middle, from one distance apart to another.
	 */
	public void pinch(float fromDistance, float toDistance) {
		int steps = 10;
		float x = WIDTH / 2f, y = HEIGHT / 2f;
		float half = fromDistance / 2;
		touch(MotionEvent.ACTION_DOWN, x - half, y);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - half, y, x + half, y);
		for (int i = 1; i <= steps; i++) {
			half = (fromDistance + (toDistance - fromDistance) * i / steps) / 2;
			touch(MotionEvent.ACTION_MOVE, x - half, y, x + half, y);
		}
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - half, y, x + half, y);
		touch(MotionEvent.ACTION_UP, x - half, y);
		frame();
	}

	/**
	 * Hands one touch event with a pointer at each x, y pair to the game's view.
	 */
	private void touch(int action, float... points) {
		long now = android.os.SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		int count = points.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[2 * i];
			coords[i].y = points[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent event = MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
		graphics.getView().dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Presses and releases the back key, then draws a frame and lets the activity act on it.
	 */
	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frame();
		idle();
	}

	/**
	 * Runs what is posted to the activity's main thread.
	 */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
