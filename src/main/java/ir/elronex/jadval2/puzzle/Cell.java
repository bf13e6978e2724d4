package ir.elronex.jadval2.puzzle;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * This is a base type for <code>SQCell</code>, <code>DQCell</code>, and
 * <code>ACell</code>.
 */
public class Cell extends Actor {
	public static final int WIDTH = 240;
	public static final int HEIGHT = 240;
	/**
	 * Gap between adjacent cells; a row of n cells spans n*WIDTH + (n-1)*MARGIN.
	 */
	public static final int MARGIN = 10;
}
