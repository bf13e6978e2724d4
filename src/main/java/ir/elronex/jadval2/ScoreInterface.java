/*
 * Lets platform code add to the game's score through one call.
 */
package ir.elronex.jadval2;

public interface ScoreInterface {
    public void addScore(int score);
}
