/*
 * Keeps two data-update flags in the default shared preferences: a general flag, and a second flag
 * that is read only for version codes 23 and 24. Both default to true when absent, so a fresh
 * install reports that its data needs updating. newDataUpdate raises the general flag, and
 * setAppAsUpToDate lowers both.
 */
package com.sybera.acm.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sybera.acm.Constants;

public final class AppUpdateUtils {

    private AppUpdateUtils() {
    }

    /**
     * Example: version code 24 with neither flag stored gives true, while version code 25 reads
     * only the general flag. A blank version name also skips the version-specific flag.
     */
    public static boolean appDataNeedsToUpdate(Context context) {
        boolean appDataNeedsToUpdate = false;
        if (!TextUtils.isEmpty(AppUtils.getAppVersionName(context))) {
            if (AppUtils.getAppVersionCode(context) >= 23 && AppUtils.getAppVersionCode(context) < 25) {
                appDataNeedsToUpdate = PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean(Constants.PREFERENCE_APP_DATA_NEEDED_TO_UPDATE_POLITICS_INCORPORATION, true);
            }
        }
        appDataNeedsToUpdate |= PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(Constants.PREFERENCE_APP_DATA_NEEDED_TO_UPDATE, true);

        return appDataNeedsToUpdate;
    }

    public static void newDataUpdate(Context context) {
        // commit writes synchronously, so a read made right after this call sees the flag set.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(Constants.PREFERENCE_APP_DATA_NEEDED_TO_UPDATE, true)
                .commit();
    }

    public static void setAppAsUpToDate(Context context) {
        if (!TextUtils.isEmpty(AppUtils.getAppVersionName(context))) {
            // Clears the version-specific flag for codes 23 to 26, which is a wider range than
            // appDataNeedsToUpdate reads (23 to 24).
            if (AppUtils.getAppVersionCode(context) >= 23 && AppUtils.getAppVersionCode(context) <= 26) {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean(Constants.PREFERENCE_APP_DATA_NEEDED_TO_UPDATE_POLITICS_INCORPORATION, false)
                        .commit();
            }
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(Constants.PREFERENCE_APP_DATA_NEEDED_TO_UPDATE, false)
                .commit();
    }
}
