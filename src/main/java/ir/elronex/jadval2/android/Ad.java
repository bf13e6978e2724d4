/*
 * Implements AdInterface on Android. Market actions are passed to Market, which the constructor
 * initializes with the given Context, and isAppInstalled asks PackageManager whether one fixed
 * package is installed.
 */
package ir.elronex.jadval2.android;

import android.content.Context;
import android.content.pm.PackageManager;

import ir.elronex.jadval2.AdInterface;
import ir.elronex.jadval2.android.util.Market;

public class Ad implements AdInterface {
    private final static String APP_PACKAGE_NAME = "akmerjen.com.jadvalfaenbasic";

    private Context mContext;

    public Ad(Context context) {
        this.mContext = context;

        Market.init(context);
    }

    @Override
    public void openAppInMarket() {
        Market.openApp(APP_PACKAGE_NAME);
    }

    @Override
    public boolean isMarketInstalled() {
        return Market.isInstalled();
    }

    @Override
    public boolean isAppInstalled() {
        return isPackageInstalled(APP_PACKAGE_NAME, mContext);
    }

    /**
     * Any exception from getPackageInfo, including the one thrown for a package that is not
     * present, is reported as not installed.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
