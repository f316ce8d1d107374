/*
 * Tests the push handlers that TEApp installs. Builder id 1 gives a custom notification layout. A
 * tap on a type "1" push, whether through the in-app handler or through MipushActivity for vendor
 * pushes, leads from MainActivity to the notice's detail screen, even across a sign-in. Pushes
 * without extras or of another type open no notice. A pushed notice must exist on the server, so
 * seedNotice creates one first.
 */
package com.aldaza.teacheredition.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.StandInApp;
import com.aldaza.teacheredition.Ui;
import com.aldaza.teacheredition.ui.LaunchActivity;
import com.aldaza.teacheredition.ui.MainActivity;
import com.aldaza.teacheredition.ui.TEApp;
import com.aldaza.teacheredition.ui.login.LoginActivity;
import com.aldaza.teacheredition.ui.notice.NoticeDetailFullActivity;
import com.aldaza.teacheredition.utils.Constants;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The push service with the app's handlers, as TEApp sets it up once consent is recorded. */
    private PushAgent agent() {
        // initThird sets the handlers up only once this consent flag is stored.
        Hawk.put(Constants.KEY_AGREED, true);
        ((TEApp) app).initThird(false);
        PushAgent agent = PushAgent.getInstance(app);
        // The handlers are set up on another thread, so the looper is pumped until they are
        // present.
        Ui.waitFor(() -> agent.getNotificationClickHandler() != null);
        return agent;
    }

    private static UMessage message(String type, String id) {
        UMessage msg = new UMessage();
        msg.builder_id = 1;
        msg.title = "春游通知";
        msg.text = "周五去春游";
        // A null type leaves extra null, which is the case of a push without extras.
        if (type != null) {
            msg.extra = new HashMap<>();
            msg.extra.put("type", type);
            msg.extra.put("id", id);
        }
        return msg;
    }

    private static String seedNotice(Map<String, Object> teacher) {
        String token = (String) teacher.get("access_token");
        // First a class, then a notice sent to it, both made through the server's API with the
        // teacher's token; the notice's message id is what a push names.
        String classId = StandInApp.server.call("POST", "/api/class/", token, "grade_names", Collections.singletonList("一年级1班"))
                .getAsJsonObject().getAsJsonArray("data_list").get(0).getAsJsonObject().get("open_class_id").getAsString();
        return StandInApp.server.call("POST", "/api/message/", token, "title", "春游通知", "content", "<p>周五去春游</p>",
                "open_class_ids", classId).getAsJsonObject()
                .getAsJsonArray("class_list").get(0).getAsJsonObject().get("open_message_id").getAsString();
    }

    /** Opens the activity last started from the application, as the system would. */
    private Activity openStarted() {
        // Push taps start activities from the application context, not from an activity, so the
        // application's record is read.
        Intent next = shadowOf((Application) app).getNextStartedActivity();
        try {
            return Ui.open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void assertShowsTheNotice(Activity main) {
        // MainActivity starts the detail only after its own async work, so the test waits for a
        // started intent first.
        Ui.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity detail = Ui.follow(main);
        assertTrue(detail instanceof NoticeDetailFullActivity);
        Ui.waitFor(() -> detail.findViewById(R.id.noticeTitleTextView) != null);
        assertEquals("春游通知", ((TextView) detail.findViewById(R.id.noticeTitleTextView)).getText().toString());
        // Once the notice is shown, the stored push extras are cleared to "", so a later start
        // does not open the notice again.
        assertEquals("", Hawk.get("push_extra"));
    }

    @Test
    public void builderOneGetsTheCustomNotificationOthersTheDefault() {
        UMessage msg = message(null, null);
        // Each agent() call stores consent and runs initThird again, then returns the same
        // instance.
        Notification custom = agent().getMessageHandler().getNotification(app, msg);
        assertEquals(R.layout.notification_view, custom.contentView.getLayoutId());
        View view = custom.contentView.apply(app, new FrameLayout(app));
        assertEquals("春游通知", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("周五去春游", ((TextView) view.findViewById(R.id.notification_text)).getText().toString());

        msg.builder_id = 0;
        Notification plain = agent().getMessageHandler().getNotification(app, msg);
        // The default notification has no custom content view and puts the title in its extras
        // instead.
        assertNull(plain.contentView);
        assertEquals("春游通知", plain.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tappingAPushOpensTheNoticeItNames() {
        String messageId = seedNotice(Ui.signIn("13500000001", "赵老师"));
        // Type "1" with a message id is the case that opens a notice.
        agent().getNotificationClickHandler().launchApp(app, message("1", messageId));
        Activity main = openStarted();
        assertTrue(main instanceof MainActivity);
        assertShowsTheNotice(main);
    }

    @Test
    public void aVendorPushTappedSignedOutOpensTheNoticeAfterTheSignIn() {
        Map<String, Object> teacher = Ui.signIn("13500000002", "钱老师");
        String messageId = seedNotice(teacher);
        // An empty token counts as signed out.
        Hawk.put(Constants.KEY_TOKEN, "");
        Intent tap = new Intent().putExtra(UmengNotifyClickActivity.EXTRA_BODY, new Gson().toJson(message("1", messageId)));
        // MipushActivity hands the push on and finishes at once.
        assertTrue(Robolectric.buildActivity(MipushActivity.class, tap).setup().get().isFinishing());
        // Signed out, the tap leads to sign-in, and the extras stay stored for after it.
        assertTrue(openStarted() instanceof LoginActivity);

        Hawk.put(Constants.KEY_TOKEN, teacher.get("access_token"));
        // With the token restored, a plain MainActivity start still finds the extras and opens the
        // notice.
        assertShowsTheNotice(Ui.open(MainActivity.class));
    }

    @Test
    public void aPushWithoutExtrasOrOfAnotherTypeOpensNoNotice() {
        Ui.signIn("13500000003", "孙老师");
        agent().getNotificationClickHandler().launchApp(app, message(null, null));
        // Without extras the tap only launches the app and stores nothing, so push_extra stays
        // null.
        assertTrue(openStarted() instanceof LaunchActivity);
        assertNull(Hawk.get("push_extra"));
        Intent tap = new Intent().putExtra(UmengNotifyClickActivity.EXTRA_BODY, new Gson().toJson(message(null, null)));
        assertTrue(Robolectric.buildActivity(MipushActivity.class, tap).setup().get().isFinishing());

        // Type "2" still opens MainActivity, which clears push_extra but starts no detail screen.
        agent().getNotificationClickHandler().launchApp(app, message("2", "anything"));
        Activity main = openStarted();
        assertEquals("", Hawk.get("push_extra"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
