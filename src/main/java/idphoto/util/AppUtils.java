/*
 * Static lookups of the running app's own package data through PackageManager. The getters for
 * version code and install time share one helper, which turns a missing package into null, and
 * each maps that null to a fixed fallback, 0 or 0L. The label and channel getters query
 * PackageManager directly, so no caller has to handle the checked exception.
 */
package idphoto.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's own facts: package name, version, label, install time and channel.
 * The channel is the manifest meta-data value "CHANNEL".
 */
public final class AppUtils {
    private AppUtils() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Asks for the app's own package with no extra flags. A NameNotFoundException becomes null,
     * which the getters below turn into 0 or 0L.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /** First install time in milliseconds; 0 when unknown. */
    public static long getInstallTime(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0L : info.firstInstallTime;
    }

    /** The manifest meta-data "CHANNEL"; "" when it is missing. */
    public static String getChannel(Context context) {
        try {
            // GET_META_DATA is needed here. Without it metaData stays null and the method would
            // always answer an empty string.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // The value is read with get and then toString, so a number in the manifest also comes
            // back as text, e.g. 100 gives "100".
            Object channel = meta == null ? null : meta.get("CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
