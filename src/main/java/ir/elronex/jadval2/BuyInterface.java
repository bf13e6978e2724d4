/*
 * Platform callback the game uses to request purchase of an item by numeric id.
 */
package ir.elronex.jadval2;

public interface BuyInterface {
	
	void buyItem(int id);

}
