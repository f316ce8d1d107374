package com.aldaza.teacheredition.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.aldaza.teacheredition.ui.widget.PermissionReasonDialog;

/**
 * Explains a refused permission and leads to the app's system settings.
 */
public class PermissionUtil {

    /**
     * Opens the system settings page of this app, where permissions can be granted.
     */
    public static void goToSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    /**
     * Shows PermissionReasonDialog with the given reason text.
     */
    public static void showPermissionReason(Activity activity, int reasonResId) {
        Intent intent = new Intent(activity, PermissionReasonDialog.class);
        intent.putExtra("content", activity.getString(reasonResId));
        activity.startActivity(intent);
    }
}
