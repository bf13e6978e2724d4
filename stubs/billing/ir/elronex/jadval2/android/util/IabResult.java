/*
 * Stand-in for the market's in-app billing client: the outcome of a billing operation.
 */
package ir.elronex.jadval2.android.util;

public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
