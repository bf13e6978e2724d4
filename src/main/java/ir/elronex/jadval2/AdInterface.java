/*
 * Platform hooks the exit dialog uses to check installs and open a store listing.
 */
package ir.elronex.jadval2;

public interface AdInterface {
	
	boolean isMarketInstalled();
	boolean isAppInstalled();
	void openAppInMarket();
	
	enum x { xyz };
	
}
