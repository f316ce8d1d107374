/*
 * Tests the settings screen. The first test checks that clearing the cache deletes files in the
 * image folder and that the debug row copies app, device and push-token text to the clipboard. The
 * second checks that confirming logout starts the login screen in a fresh task and removes the
 * stored session keys. The last builds SettingItem rows directly, both in code and from an empty
 * attribute set.
 */
package com.aldaza.teacheredition.ui.usercenter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.Ui;
import com.aldaza.teacheredition.models.User;
import com.aldaza.teacheredition.ui.login.LoginActivity;
import com.aldaza.teacheredition.ui.widget.SettingItem;
import com.aldaza.teacheredition.utils.Config;
import com.aldaza.teacheredition.utils.Constants;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void clearingTheCacheDeletesTheImagesAndDebugCopiesItsInfo() throws Exception {
        SettingActivity setting = Ui.open(SettingActivity.class);
        // Config.getImagePath gives the folder that the clear row empties. A file is created in it
        // first so its deletion can be observed.
        File images = new File(Config.getImagePath(setting));
        images.mkdirs();
        File image = new File(images, "1_avatar.jpg");
        assertTrue(image.createNewFile());
        setting.findViewById(R.id.clearItem).performClick();
        assertFalse(image.exists());
        assertEquals(setting.getString(R.string.temp_cleared), Ui.toast());

        // The debug row reads the push token from Hawk, so it is stored before the tap.
        Hawk.put(Constants.KEY_PUSH_TOKEN, "device-42");
        setting.findViewById(R.id.debugItem).performClick();
        ClipboardManager clipboard = (ClipboardManager) setting.getSystemService(Context.CLIPBOARD_SERVICE);
        // Three lines are expected: the fixed app label, the manufacturer and model, then "device
        // token = " with the stored token.
        assertEquals("教师版\n" + Build.MANUFACTURER + " " + Build.MODEL + "\ndevice token = device-42",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("device token 已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggingOutClearsTheSessionAndReturnsToLogin() {
        // Signs in and stores a user, so every key checked below holds a value before logout.
        Ui.signIn("13800000401", "王芳");
        Hawk.put(Constants.KEY_USER, new User());
        SettingActivity setting = Ui.open(SettingActivity.class);
        setting.findViewById(R.id.logoutItem).performClick();
        Activity dialog = Ui.follow(setting);
        assertEquals(LogoutDialog.class, dialog.getClass());
        // rightTextView is the confirming button. It starts the login screen instead of just
        // closing the dialog.
        dialog.findViewById(R.id.rightTextView).performClick();
        Intent login = shadowOf(dialog).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must match exactly. NEW_TASK together with CLEAR_TASK makes login the only
        // screen left.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        for (String key : new String[]{Constants.KEY_TOKEN, Constants.KEY_REFRESH_TOKEN, Constants.KEY_MEMBER_ID,
                Constants.KEY_USER_NAME, Constants.KEY_USER}) {
            assertNull(key, Hawk.get(key));
        }
    }

    @Test
    public void aRowMadeInCodeOrWithoutATitleShowsAndHidesItsArrow() {
        SettingActivity setting = Ui.open(SettingActivity.class);
        // A row made with only a context must still honour showRightImageView(false) and hide its
        // arrow.
        SettingItem inCode = new SettingItem(setting);
        inCode.showRightImageView(false);
        assertEquals(View.GONE, inCode.findViewById(R.id.rightImageView).getVisibility());
        // An empty attribute set gives no title, so getText returns "" rather than null, and the
        // arrow stays visible by default.
        SettingItem untitled = new SettingItem(setting, Robolectric.buildAttributeSet().build());
        assertEquals("", untitled.getText());
        assertEquals(View.VISIBLE, untitled.findViewById(R.id.rightImageView).getVisibility());
    }
}
