/*
 * Robolectric tests for the home tab of the main activity and the survey web page it opens. They
 * cover the greeting and avatar taken from user info, the scene tiles that create blank projects
 * and open the editor, the share and result links that lead to the class picker, and the greeting
 * changing with the local hour. Each test signs in, sets up server records through
 * StandInApp.server, opens screens through Ui, and polls with Ui.waitFor because replies arrive
 * asynchronously. The tests shift the default time zone to fix the local hour, and restore it
 * after every test.
 */
package com.aldaza.teacheredition.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.StandInApp;
import com.aldaza.teacheredition.Ui;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.ServerRequest;
import com.aldaza.teacheredition.network.data.CreateBlankResponseData;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.ui.MainActivity;
import com.aldaza.teacheredition.ui.notice.NoticeSettingActivity;
import com.aldaza.teacheredition.utils.TECaches;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * JUnit builds a new instance for every test method, so this holds the zone that was in effect
     * before that test changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the default time zone so that the local time now is half past this hour. */
    private static void atHour(int hour) {
        // Epoch milliseconds count from UTC midnight, so this is the minute of the UTC day, from 0
        // to 1439.
        long minuteOfDay = System.currentTimeMillis() / 60000 % (24 * 60);
        // The outer add and modulo make the result non-negative, because Java's % keeps the sign.
        // For example, with hour 9 at 23:10 UTC (minute 1390), 570 - 1390 = -820, then -820 + 1440
        // = 620. A +10:20 offset puts local time at 09:30, which leaves half an hour before the
        // hour changes.
        long offset = ((hour * 60 + 30 - minuteOfDay) % (24 * 60) + 24 * 60) % (24 * 60);
        // The raw offset is in milliseconds and has no daylight-saving rules. It is below one day,
        // so it fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "test"));
    }

    /**
     * Searches the attached fragments because the home tab is not looked up by id. If no
     * HomeFragment is attached, the test fails with a clear message.
     */
    private static View home(MainActivity main) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof HomeFragment) {
                return page.getView();
            }
        }
        throw new AssertionError("no home tab");
    }

    private static Intent next(Activity activity) {
        // Starts are recorded asynchronously, so the helper waits for one first.
        // getNextStartedActivity then removes it, so the next call sees the following start.
        Ui.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String lastLoaded(Activity page) {
        // Reads the last URL the shadowed WebView was asked to load, which shows what the page
        // navigated to.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** Runs a request of the app against the stand-in and returns its reply. */
    private static <T extends ResponseData> T call(ServerRequest request, Class<T> type) {
        AtomicReference<T> reply = new AtomicReference<>();
        // Only onSucceed stores the data. A failed request leaves the reply null, so the wait
        // below does not end through it.
        request.execute(new Response<T>(type) {
            @Override
            public void onSucceed(T data) {
                reply.set(data);
            }
        }, null);
        Ui.waitFor(() -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void theGreetingShowsTheNameAndAvatarFromTheUserInfo() {
        Ui.signIn("13800000201", "王芳");
        // Gender 2 is what makes the avatar assertion below expect the female drawable.
        StandInApp.server.memberByMobile("13800000201").put("gender", 2);
        // Nine o'clock falls in the morning range that the time-of-day test pins down.
        atHour(9);
        View home = home(Ui.open(MainActivity.class));
        TextView hello = home.findViewById(R.id.helloTextView);
        Ui.waitFor(() -> hello.getText().toString().endsWith("早上好！"));
        assertEquals("王芳老师，早上好！", hello.getText().toString());
        ImageView avatar = home.findViewById(R.id.userImageView);
        assertEquals(R.drawable.teacher_female, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // Removing the name and reopening the screen checks that the greeting falls back to the
        // title alone.
        StandInApp.server.memberByMobile("13800000201").remove("name");
        TextView nameless = home(Ui.open(MainActivity.class)).findViewById(R.id.helloTextView);
        Ui.waitFor(() -> nameless.getText().toString().endsWith("早上好！"));
        assertEquals("老师，早上好！", nameless.getText().toString());
    }

    @Test
    public void aSceneTileCreatesABlankSurveyAndOpensItsEditor() {
        Ui.signIn("13800000202", "王芳");
        MainActivity main = Ui.open(MainActivity.class);
        // The tile and scene arrays are parallel: clicking tiles[i] must create a server project
        // whose scene_type is scenes[i].
        int[] tiles = {R.id.sTestTextView, R.id.sFormTextView, R.id.sVoteTextView, R.id.sSurveyTextView, R.id.sSatisTextView};
        String[] scenes = {"access", "signup", "vote", "survey", "satisfaction"};
        Intent editor = null;
        for (int i = 0; i < tiles.length; i++) {
            home(main).findViewById(tiles[i]).performClick();
            editor = next(main);
            assertEquals(WenjuanWebActivity.class.getName(), editor.getComponent().getClassName());
            String url = editor.getStringExtra("url");
            assertTrue(url, url.startsWith("https://www.school-portal.example/m/edit/"));
            // The project id is the last path segment of the editor URL.
            Map<String, Object> project = StandInApp.server.project(url.substring(url.lastIndexOf('/') + 1));
            assertEquals(scenes[i], project.get("scene_type"));
        }
        // Only the last editor intent is opened. It checks that the page loads the URL passed in
        // its "url" extra.
        Activity page = Ui.open(WenjuanWebActivity.class, editor);
        String url = editor.getStringExtra("url");
        Ui.waitFor(() -> url.equals(lastLoaded(page)));

        // The manage tile opens the same web activity, pointed at the list page.
        home(main).findViewById(R.id.manageTextView).performClick();
        Activity list = Ui.open(WenjuanWebActivity.class, next(main));
        Ui.waitFor(() -> "https://www.school-portal.example/m/list".equals(lastLoaded(list)));
    }

    @Test
    public void aShareLinkInTheSurveyPublishesItToOneClass() {
        Ui.signIn("13800000203", "王芳");
        // Two classes are created so that the picker grid has exactly two rows.
        call(Api.createClass(Arrays.asList("一年级1班", "一年级2班")), ResponseData.class);
        String projectId = call(Api.createBlank("vote"), CreateBlankResponseData.class).getData().getProject_id();
        String url = Api.getSurveyUrl(projectId);
        Activity survey = Ui.open(WenjuanWebActivity.class, new Intent().putExtra("url", url));
        Ui.waitFor(() -> url.equals(lastLoaded(survey)));

        WebView webView = survey.findViewById(R.id.webView);
        // Simulates the page following a share link. A true result means the activity handled the
        // link itself instead of loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://www.school-portal.example/m/share/" + projectId + "/wechat"));
        Intent pickerIntent = next(survey);
        assertEquals(NoticeSettingActivity.class.getName(), pickerIntent.getComponent().getClassName());
        assertEquals(projectId, pickerIntent.getStringExtra("project_id"));
        Activity picker = Ui.open(NoticeSettingActivity.class, pickerIntent);
        RecyclerView grid = picker.findViewById(R.id.recyclerView);
        // laidOut forces a layout pass, so the rows exist as children before they are counted.
        Ui.waitFor(() -> Ui.laidOut(grid).getChildCount() == 2);
        CheckBox first = grid.getChildAt(0).findViewById(R.id.classCheckBox);
        CheckBox second = grid.getChildAt(1).findViewById(R.id.classCheckBox);
        // Checking the first row and then the second, and then finding the first unchecked, shows
        // the picker allows a single choice.
        first.performClick();
        second.performClick();
        Ui.idle();
        // Laying out again rebinds the rows, so the check state is read from the adapter rather
        // than from stale views.
        grid.layout(0, 0, 1000, 2000);
        assertFalse(((CheckBox) grid.getChildAt(0).findViewById(R.id.classCheckBox)).isChecked());
        picker.findViewById(R.id.publishTextView).performClick();

        Intent main = next(picker);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Publishing returns to the main activity with tab index 1 selected.
        assertEquals(1, main.getIntExtra("select_index", 0));
        // The notice draft is cached in TECaches. It carries the title for the vote scene and only
        // the class that stayed checked.
        assertEquals("投票", TECaches.createNoticeData.getTitle());
        assertEquals(1, TECaches.createNoticeData.getData().size());
        assertEquals("一年级2班", TECaches.createNoticeData.getData().get(0).getClassData().getGrade_name());
    }

    @Test
    public void theGreetingFollowsTheTimeOfDay() {
        Ui.signIn("13800000204", "王芳");
        // A controller is kept so the same activity can be paused and resumed while the hour
        // changes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView hello = home(controller.get()).findViewById(R.id.helloTextView);
        // Each pair of hours marks the edges of one range: 0–5 and 18–23 give the evening
        // greeting, 6–11 morning, and 12–17 afternoon.
        int[] hours = {0, 5, 6, 11, 12, 17, 18, 23};
        String[] greetings = {"晚上好！", "晚上好！", "早上好！", "早上好！", "下午好！", "下午好！", "晚上好！", "晚上好！"};
        for (int i = 0; i < hours.length; i++) {
            atHour(hours[i]);
            // Clearing the text lets the wait detect the new greeting, which is written again when
            // the activity resumes.
            hello.setText("");
            controller.pause().resume();
            Ui.waitFor(() -> hello.getText().length() > 0);
            assertEquals("hour " + hours[i], "王芳老师，" + greetings[i], hello.getText().toString());
        }
    }

    @Test
    public void onlyShareAndResultLinksGoToTheClassPicker() {
        Ui.signIn("13800000205", "王芳");
        String host = "https://www.school-portal.example";
        WenjuanWebActivity survey = Ui.open(WenjuanWebActivity.class, new Intent().putExtra("url", host + "/m/edit/p1"));
        // A deeper edit path is loaded normally and starts nothing. A result link is intercepted
        // and opens the picker in single-choice mode for that project.
        assertFalse(survey.shouldOverrideUrlLoading(host + "/m/edit/p1/question"));
        assertNull(shadowOf(survey).getNextStartedActivity());
        assertTrue(survey.shouldOverrideUrlLoading(host + "/m/result/p2"));
        Intent picker = shadowOf(survey).getNextStartedActivity();
        assertEquals("p2", picker.getStringExtra("project_id"));
        assertTrue(picker.getBooleanExtra("single_choice", false));
    }
}
