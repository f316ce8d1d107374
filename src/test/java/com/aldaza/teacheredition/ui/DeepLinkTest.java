/*
 * Checks how links opened from outside reach their screens. launch starts LaunchActivity with an
 * ACTION_VIEW intent for the link and idles the main looper past its delay, and the tests then
 * walk from it to whatever it started. Classes and notices are seeded on StandInApp.server through
 * its REST calls, using the access token of the teacher map they are given. The tests cover a
 * class invite link, a notice link, a link opened while signed out that must wait for sign-in, and
 * notice links handed to an already running MainActivity as new intents.
 */
package com.aldaza.teacheredition.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.StandInApp;
import com.aldaza.teacheredition.Ui;
import com.aldaza.teacheredition.ui.classes.FindClassActivity;
import com.aldaza.teacheredition.ui.login.LoginActivity;
import com.aldaza.teacheredition.ui.notice.NoticeDetailFullActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /** The splash started with the link as the browser would, once its second has passed. */
    private static LaunchActivity launch(String link) {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // 1100 ms takes the looper just past the one second the javadoc names, so the splash has
        // started its next screen by the time it is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return launch;
    }

    private static Activity openLink(String link) {
        return Ui.follow(launch(link));
    }

    /**
     * Posts a single grade name and reads open_class_id from the first entry of data_list; a reply
     * of another shape fails the test with an exception.
     */
    private static String seedClass(Map<String, Object> teacher, String gradeName) {
        return StandInApp.server.call("POST", "/api/class/", (String) teacher.get("access_token"),
                "grade_names", Collections.singletonList(gradeName)).getAsJsonObject()
                .getAsJsonArray("data_list").get(0).getAsJsonObject().get("open_class_id").getAsString();
    }

    /**
     * Posts a notice to one class and returns open_message_id from the first class_list entry, the
     * id the notification links carry.
     */
    private static String seedNotice(Map<String, Object> teacher, String classId, String title, String content) {
        return StandInApp.server.call("POST", "/api/message/", (String) teacher.get("access_token"),
                "title", title, "content", content, "open_class_ids", classId).getAsJsonObject()
                .getAsJsonArray("class_list").get(0).getAsJsonObject().get("open_message_id").getAsString();
    }

    /**
     * Waits until from has queued a started activity, for screens that start their next one only
     * after asynchronous work.
     */
    private static Activity followWhenStarted(Activity from) {
        Ui.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Ui.follow(from);
    }

    /**
     * Waits until a view with this id exists, then reads its text; a view that is not a TextView
     * fails with a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        Ui.waitFor(() -> activity.findViewById(id) != null);
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aClassInviteLinkShowsThatClass() {
        // The class belongs to another teacher, so the signed-in teacher must see it as joinable:
        // the join button shows the join string and is enabled.
        String classId = seedClass(StandInApp.server.addTeacher("13600000001", "赵老师"), "三年级2班");
        Ui.signIn("13600000002", "钱老师");

        // An invite link goes through MainActivity, which then starts FindClassActivity for the
        // linked class.
        Activity main = openLink("campus://class/invite?id=" + classId);
        assertTrue(main instanceof MainActivity);
        Activity find = Ui.follow(main);
        assertTrue(find instanceof FindClassActivity);
        RecyclerView list = find.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> list.getAdapter().getItemCount() > 0);
        View row = Ui.laidOut(list).getChildAt(0);
        assertEquals("三年级2班", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        TextView join = row.findViewById(R.id.joinTextView);
        assertEquals(find.getString(R.string.join), join.getText().toString());
        assertTrue(join.isEnabled());
    }

    @Test
    public void aNotificationLinkOpensThatNotice() {
        Map<String, Object> teacher = Ui.signIn("13600000003", "孙老师");
        // The notice content is HTML, and the detail must show it without its tags.
        String messageId = seedNotice(teacher, seedClass(teacher, "一年级1班"), "春游通知", "<p>周五去春游</p>");

        Activity detail = followWhenStarted(openLink("campus://notification?id=" + messageId));
        assertTrue(detail instanceof NoticeDetailFullActivity);
        assertEquals("春游通知", text(detail, R.id.noticeTitleTextView));
        assertEquals("周五去春游", text(detail, R.id.noticeContentTextView));
    }

    @Test
    public void aLinkOpenedSignedOutWaitsForTheSignIn() {
        String classId = seedClass(StandInApp.server.addTeacher("13600000004", "周老师"), "二年级3班");
        // Signed out, the same link lands on the login screen; after sign-in a newly built
        // MainActivity must still carry it forward as the search_number extra.
        assertTrue(openLink("campus://class/invite?id=" + classId) instanceof LoginActivity);

        Ui.signIn("13600000005", "吴老师");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Activity find = Ui.follow(main.get());
        assertTrue(find instanceof FindClassActivity);
        assertEquals(classId, find.getIntent().getStringExtra("search_number"));
        // A pause and resume must not start FindClassActivity again, so the pending link is used
        // only once.
        main.pause().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void aNotificationLinkReachesTheOpenAppOrSaysTheNoticeIsNotHis() {
        Map<String, Object> teacher = Ui.signIn("13600000006", "郑老师");
        String mine = seedNotice(teacher, seedClass(teacher, "四年级1班"), "家长会", "周六开家长会");
        Map<String, Object> other = StandInApp.server.addTeacher("13600000007", "王老师");
        String theirs = seedNotice(other, seedClass(other, "五年级1班"), "运动会", "周三运动会");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // The launch's started intent is handed to a running MainActivity as a new intent: a
        // notice of another teacher's class gives the not_in_class toast and starts nothing, while
        // the teacher's own notice opens its detail.
        main.newIntent(shadowOf(launch("campus://notification?id=" + theirs)).getNextStartedActivity());
        Ui.waitForToast(main.get().getString(R.string.not_in_class));
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        main.newIntent(shadowOf(launch("campus://notification?id=" + mine)).getNextStartedActivity());
        Activity detail = followWhenStarted(main.get());
        assertTrue(detail instanceof NoticeDetailFullActivity);
        assertEquals("家长会", text(detail, R.id.noticeTitleTextView));
    }
}
