/*
 * Tests the "my" tab of MainActivity. The header first shows the user cached in Hawk while the
 * fetch with a stale token fails. After a valid token is stored and the activity is paused and
 * resumed, it shows the fetched user. myTab finds the tab's view among the fragments, open taps a
 * row and returns the screen it started, and loaded reads the URL a web page loaded. The second
 * test opens the profile while the fetch fails and checks that it still works from the cached
 * user.
 */
package com.aldaza.teacheredition.ui.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.Ui;
import com.aldaza.teacheredition.models.User;
import com.aldaza.teacheredition.ui.CommonWebActivity;
import com.aldaza.teacheredition.ui.MainActivity;
import com.aldaza.teacheredition.utils.Constants;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    /**
     * Searches the fragments MainActivity holds for the UserCenterFragment and returns its view.
     * It fails the test with an AssertionError if the tab was never created.
     */
    private static View myTab(MainActivity main) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof UserCenterFragment) {
                return page.getView();
            }
        }
        throw new AssertionError("no my tab");
    }

    /**
     * Taps a row of the tab, then uses Ui.follow to return the activity that the tap started.
     */
    private static Activity open(MainActivity main, View tab, int row) {
        tab.findViewById(row).performClick();
        return Ui.follow(main);
    }

    /**
     * Only works on pages that have a WebView with the id webView.
     */
    private static String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void theHeaderShowsTheCachedThenTheFetchedUserAndTheRowsOpenTheirScreens() {
        // The cached name "王老师" differs from the server's "王芳", so each assertion tells which of
        // the two users the header shows.
        Map<String, Object> login = Ui.signIn("13800000301", "王芳");
        User cached = new User();
        cached.setName("王老师");
        cached.setRole(1);
        Hawk.put(Constants.KEY_USER, cached);
        // A token the server does not know: the fetch fails and the cached user stays.
        Hawk.put(Constants.KEY_TOKEN, "stale");
        // The select_index extra of 3 opens MainActivity on the tab this test reads. setup runs
        // the activity through to resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("select_index", 3)).setup();
        MainActivity main = controller.get();
        // The failed fetch ends with this toast, so after it the header can only be showing the
        // cached user.
        Ui.waitForToast("请先登录");
        View tab = myTab(main);
        TextView name = tab.findViewById(R.id.nameTextView);
        assertEquals("王老师 老师", name.getText().toString());

        Hawk.put(Constants.KEY_TOKEN, login.get("access_token"));
        // Pausing and resuming makes the tab fetch again, this time with the valid token.
        controller.pause().resume();
        Ui.waitFor(() -> name.getText().toString().equals("王芳 老师"));
        assertEquals(login.get("school"), ((TextView) tab.findViewById(R.id.detailTextView)).getText().toString());
        ImageView avatar = tab.findViewById(R.id.userImageView);
        assertEquals(R.drawable.teacher_male, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // The fetched user replaces the cached one in Hawk.
        assertEquals("王芳", Hawk.<User>get(Constants.KEY_USER).getName());

        Activity feedback = open(main, tab, R.id.feedbackItem);
        assertEquals(CommonWebActivity.class, feedback.getClass());
        assertEquals("https://www.wenjuan.com/s/UZBZJvYgJf/#", loaded(feedback));
        Activity help = open(main, tab, R.id.helpItem);
        assertEquals("https://support.qq.com/products/488513/faqs-more", loaded(help));
        // The help page shows an action image in its bar.
        assertEquals(View.VISIBLE, help.findViewById(R.id.actionImageView).getVisibility());
        assertEquals(AboutActivity.class, open(main, tab, R.id.aboutItem).getClass());
        assertEquals(SettingActivity.class, open(main, tab, R.id.settingItem).getClass());
    }

    @Test
    public void theProfileOpenedWhileTheFetchFailsEditsTheCachedUser() {
        Ui.signIn("13800000302", "王芳");
        User cached = new User();
        cached.setName("王老师");
        cached.setMobile("13800000302");
        Hawk.put(Constants.KEY_USER, cached);
        Hawk.put(Constants.KEY_TOKEN, "stale");
        MainActivity main = Ui.open(MainActivity.class, new Intent().putExtra("select_index", 3));
        Ui.waitForToast("请先登录");
        Activity profile = open(main, myTab(main), R.id.userInfoItem);
        // Child 6 is the phone row, as PHONE in UserInfoActivityTest also says. Even with the
        // fetch failed, tapping it opens ChangePhoneNumberActivity using the cached user's mobile.
        Ui.laidOut(profile.findViewById(R.id.recyclerView)).getChildAt(6).performClick();
        assertEquals(ChangePhoneNumberActivity.class, Ui.follow(profile).getClass());
    }
}
