/*
 * Stand-in for the market's in-app billing client: a purchase of one product.
 */
package ir.elronex.jadval2.android.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
