package ir.elronex.jadval2.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * The market app (Cafe Bazaar) this game is published on.
 */
public class Market {
    private final static String PACKAGE_NAME = "com.farsitel.bazaar";
    private final static String TITLE = "بازار";

    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static boolean isInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openApp(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://details?id=" + packageName));
        intent.setPackage(PACKAGE_NAME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * The app's in-app billing key, which the market gives to its developer. This repository
     * does not hold it.
     */
    public static String getPublicKey() {
        return null;
    }

    public static String getTitle() {
        return TITLE;
    }
}
