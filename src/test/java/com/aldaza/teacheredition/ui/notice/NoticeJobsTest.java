/*
 * Runs the notice features end to end against StandInApp.server. It covers the notice tab's list
 * with refresh and paging, composing a notice with a picked image and publishing it through the
 * class-setting screen, and sharing from the publish dialog. It also covers a double-tapped
 * publish, the read and remind views of a notice, and turning a notice back into a draft. A
 * teacher is signed in before each test, and classes and notices are added on the server before
 * screens are opened. The static helpers for opening the tab, picking images, composing,
 * publishing and opening a detail are also used by NoticeRulesTest.
 */
package com.aldaza.teacheredition.ui.notice;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.StandInApp;
import com.aldaza.teacheredition.Ui;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.AsyncTaskExecutor;
import com.aldaza.teacheredition.network.AsyncWorkTask;
import com.aldaza.teacheredition.ui.MainActivity;
import com.aldaza.teacheredition.ui.home.WenjuanWebActivity;
import com.aldaza.teacheredition.ui.widget.BaseAlertDialog;
import com.aldaza.teacheredition.utils.TECaches;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static com.aldaza.teacheredition.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    /**
     * Holds the signed-in teacher's open_member_id, used as the owner of every class and notice
     * added on the server.
     */
    private String teacherId;

    @Before
    public void signIn() {
        teacherId = (String) Ui.signIn("13700000051", "王芳").get("open_member_id");
    }

    /**
     * Opens MainActivity with select_index 1, the tab that noticeView then searches for the
     * NoticeFragment.
     */
    static MainActivity noticeTab() {
        return Ui.open(MainActivity.class, new Intent().putExtra("select_index", 1));
    }

    /**
     * Returns the view of the first NoticeFragment attached to the activity, and fails the test if
     * there is none.
     */
    private static View noticeView(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NoticeFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no notice tab");
    }

    /**
     * Lays the list out before returning it, so callers can read rows by position through
     * getChildAt.
     */
    static RecyclerView list(View root) {
        return Ui.laidOut(root.findViewById(R.id.recyclerView));
    }

    @Test
    public void theNoticeTabListsNoticesWithReadProgressAndPages() {
        // Built with a controller rather than Ui.open, so the test can pause and resume the
        // activity to make the tab load again.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("select_index", 1)).setup();
        MainActivity main = controller.get();
        View tab = noticeView(main);
        // With no notices, the empty layout shows and the title reads publish_notice; once notices
        // exist, it reads class_notice.
        Ui.waitFor(() -> tab.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.publish_notice), text(tab, R.id.titleTextView));

        String classId = StandInApp.server.addClass(teacherId, "一年级1班", "小明", "小红");
        for (int i = 1; i <= 10; i++) {
            // Each content holds HTML with a bold tag and an img, which the row later shows as
            // plain text.
            StandInApp.server.addNotice(teacherId, classId, "通知" + i, "带好<b>作业</b><img src=\"http://x/1.png\">", null, 0);
        }
        // Pausing and resuming makes the tab reload, which brings in the ten notices added after
        // it opened.
        controller.pause().resume();
        Ui.waitFor(() -> list(tab).getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, tab.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(main.getString(R.string.class_notice), text(tab, R.id.titleTextView));

        StandInApp.server.addNotice(teacherId, classId, "通知11", "带好<b>作业</b><img src=\"http://x/1.png\">", null, 1);
        SmartRefreshLayout refresh = tab.findViewById(R.id.refreshLayout);
        // Refresh reloads the first page, which must now start with the newest notice.
        refresh.autoRefresh();
        Ui.waitFor(() -> "通知11".equals(text(list(tab).getChildAt(0), R.id.noticeTitleTextView)));
        View first = list(tab).getChildAt(0);
        // Row text drops the bold tags and shows each img as [图片].
        assertEquals("带好作业[图片]", text(first, R.id.noticeContentTextView));
        assertTrue(text(first, R.id.detailTextView).startsWith("一年级1班 · "));
        // The class has two pupils, so the total reads /2 beside the read count of 1.
        assertEquals("1", text(first, R.id.readTextView));
        assertEquals("/2", text(first, R.id.totalTextView));

        // The refresh shows ten rows, notice 11 down to notice 2; loading more appends notice 1 at
        // position 10, so the count becomes 11.
        refresh.autoLoadMore();
        Ui.waitFor(() -> list(tab).getAdapter().getItemCount() == 11);
        assertEquals("通知1", text(list(tab).getChildAt(10), R.id.noticeTitleTextView));
    }

    /** A real PNG file, as the image picker hands back. */
    static String png(String name) throws Exception {
        // Writes a real 8 by 8 RGB image into the cache dir, so the editor's checks see a readable
        // image file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    /** Taps "add picture" and returns this path from the picker, as the system delivers its result. */
    static void pick(Activity edit, String path) {
        edit.findViewById(R.id.pictureTextView).performClick();
        // The picker is recorded in both the for-result queue and the started queue; taking it
        // from both means later peeks only see screens the editor starts next.
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).getNextStartedActivity();
        // Hands the path back under image_path with RESULT_OK, the extra the editor reads from the
        // picker.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("image_path", path));
    }

    /** Publishes the notice open in the editor to every class offered: the screen it goes back to. */
    static Intent publish(EditNoticeActivity edit) {
        // The action button opens the class-setting screen, which is then followed.
        edit.actionButton.performClick();
        Ui.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Activity setting = Ui.follow(edit);
        // Waits for the class list to load, since an empty adapter would leave no rows to tick.
        Ui.waitFor(() -> list(setting.getWindow().getDecorView()).getAdapter().getItemCount() > 0);
        RecyclerView classes = list(setting.getWindow().getDecorView());
        // Ticks every laid-out class row, so the notice goes to each class offered.
        for (int i = 0; i < classes.getChildCount(); i++) {
            classes.getChildAt(i).performClick();
        }
        setting.findViewById(R.id.publishTextView).performClick();
        // After the setting screen finishes, the screen it started is returned, for the caller to
        // open in place of a real return.
        Ui.waitFor(setting::isFinishing);
        return shadowOf(setting).getNextStartedActivity();
    }

    static EditNoticeActivity compose(String title, String content) {
        EditNoticeActivity edit = Ui.open(EditNoticeActivity.class);
        // Lays out the editor's image list before the text fields are filled.
        list(edit.getWindow().getDecorView());
        ((EditText) edit.findViewById(R.id.titleEditText)).setText(title);
        ((EditText) edit.findViewById(R.id.contentEditText)).setText(content);
        return edit;
    }

    @Test
    public void aNoticeIsComposedWithAnImageAndPublishedToAClass() throws Exception {
        StandInApp.server.addClass(teacherId, "二年级3班", "小明");
        MainActivity main = noticeTab();
        noticeView(main).findViewById(R.id.addImageView).performClick();
        Activity add = Ui.follow(main);
        list(add.getWindow().getDecorView()).getChildAt(0).performClick();
        EditNoticeActivity edit = (EditNoticeActivity) Ui.follow(add);
        list(edit.getWindow().getDecorView());
        ((EditText) edit.findViewById(R.id.titleEditText)).setText("春游通知");
        // The action button stays hidden while only a title is typed.
        assertEquals(View.GONE, edit.actionButton.getVisibility());
        ((EditText) edit.findViewById(R.id.contentEditText)).setText("周五春游");
        // A path to a file that does not exist is refused with file_not_exist and adds nothing to
        // the list.
        pick(edit, new File(edit.getCacheDir(), "gone.png").getAbsolutePath());
        assertEquals(edit.getString(R.string.file_not_exist), Ui.toast());
        pick(edit, png("trip.png"));
        // The adapter holds one more item than the images picked, so a single image gives 2.
        assertEquals(2, list(edit.getWindow().getDecorView()).getAdapter().getItemCount());

        Intent next = publish(edit);
        String messageId = TECaches.createNoticeData.getData().get(0).getOpen_message_id();
        String content = (String) StandInApp.server.message(messageId).get("content");
        // Publishing uploaded the image: the stored content is the text followed by an img
        // pointing at the server's upload path with a .jpg name.
        assertTrue(content, content.matches("周五春游<img src=\"http://127\\.0\\.0\\.1:\\d+/upload/\\w+\\.jpg\">"));

        // Opening MainActivity with the intent from publish first starts PublishOKDialog, then
        // lists the new notice.
        MainActivity back = Ui.open(MainActivity.class, next);
        Ui.waitFor(() -> shadowOf(back).peekNextStartedActivity() != null);
        assertEquals(PublishOKDialog.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        Ui.waitFor(() -> list(noticeView(back)).getAdapter().getItemCount() == 1);
        assertEquals("春游通知", text(list(noticeView(back)).getChildAt(0), R.id.noticeTitleTextView));
        assertEquals("周五春游[图片]", text(list(noticeView(back)).getChildAt(0), R.id.noticeContentTextView));
    }

    @Test
    public void aPublishedNoticeIsSharedForOneClassOrPerClass() {
        // Grants write-storage permission before any share is attempted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandInApp.server.addClass(teacherId, "三年级1班", "小明");
        publish(compose("家长会", "周六上午"));
        String messageId = TECaches.createNoticeData.getData().get(0).getOpen_message_id();
        // With one class, the QQ button shares at once: the title is the teacher's name, 老师：, then
        // the notice title, and the description is the class name plus a fixed suffix.
        PublishOKDialog dialog = Ui.open(PublishOKDialog.class);
        dialog.findViewById(R.id.qqImageView).performClick();
        Ui.waitForToast(dialog.getString(R.string.share_success));
        assertEquals(SHARE_MEDIA.QQ, ShareAction.lastShare.getPlatform());
        assertEquals(Api.getShareNoticeUrl(messageId), ShareAction.lastShare.getWeb().getUrl());
        assertEquals("王芳老师：家长会", ShareAction.lastShare.getWeb().getTitle());
        assertEquals("三年级1班 · 点击查看详情", ShareAction.lastShare.getWeb().getDescription());

        // A second class means the next notice goes to two classes, so the DingTalk button opens a
        // class chooser; its second row picks the second class.
        StandInApp.server.addClass(teacherId, "三年级2班", "小红");
        publish(compose("运动会", "下周一"));
        String secondId = TECaches.createNoticeData.getData().get(1).getOpen_message_id();
        PublishOKDialog perClass = Ui.open(PublishOKDialog.class);
        perClass.findViewById(R.id.ddImageView).performClick();
        Activity choose = Ui.follow(perClass);
        list(choose.getWindow().getDecorView()).getChildAt(1).performClick();
        Ui.waitForToast(choose.getString(R.string.share_success));
        assertEquals(SHARE_MEDIA.DINGTALK, ShareAction.lastShare.getPlatform());
        assertEquals(Api.getShareNoticeUrl(secondId), ShareAction.lastShare.getWeb().getUrl());
        assertEquals("三年级2班 · 点击查看详情", ShareAction.lastShare.getWeb().getDescription());
    }

    @Test
    public void aDoubleTappedPublishPutsEachImageOnceInTheNotice() {
        StandInApp.server.addClass(teacherId, "一年级1班", "小明");
        // Opens the setting screen directly with a title, content and an already uploaded image
        // URL, without going through the editor.
        NoticeSettingActivity setting = Ui.open(NoticeSettingActivity.class, new Intent().putExtra("notice_title", "春游")
                .putExtra("notice_content", "带水").putExtra("images", new ArrayList<>(Arrays.asList("http://x/1.png"))));
        Ui.waitFor(() -> list(setting.getWindow().getDecorView()).getChildCount() == 1);
        list(setting.getWindow().getDecorView()).getChildAt(0).performClick();
        // Tapped twice in a row to send two publish requests.
        setting.findViewById(R.id.publishTextView).performClick();
        setting.findViewById(R.id.publishTextView).performClick();
        Ui.waitFor(setting::isFinishing);
        String first = TECaches.createNoticeData.getData().get(0).getOpen_message_id();
        // Waits until the id at index 0 changes, so the second request's result is cached before
        // its content is checked for a single img.
        Ui.waitFor(() -> !first.equals(TECaches.createNoticeData.getData().get(0).getOpen_message_id()));
        String second = TECaches.createNoticeData.getData().get(0).getOpen_message_id();
        assertEquals("带水<img src=\"http://x/1.png\">", StandInApp.server.message(second).get("content"));
    }

    @Test
    public void shareWaitsForTheNoticeOpenedByItsId() throws Exception {
        String classId = StandInApp.server.addClass(teacherId, "五年级1班", "小明");
        String messageId = StandInApp.server.addNotice(teacherId, classId, "秋游", "带水", null, 0);
        CountDownLatch slowNetwork = new CountDownLatch(1);
        // Submits a task that blocks on the latch for up to ten seconds; while it blocks, the
        // opened notice has not loaded and share starts nothing.
        AsyncTaskExecutor.execute(new AsyncWorkTask<Object>() {
            @Override
            protected Object doInBackground() {
                try {
                    return slowNetwork.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return null;
                }
            }
        });
        NoticeDetailFullActivity full = Ui.open(NoticeDetailFullActivity.class, new Intent().putExtra("id", messageId));
        full.findViewById(R.id.shareTextView).performClick();
        assertNull(shadowOf(full).getNextStartedActivity());
        // Releasing the latch lets the load finish; once rows show, share starts a screen carrying
        // the notice title.
        slowNetwork.countDown();
        Ui.waitFor(() -> list(full.getWindow().getDecorView()).getChildCount() > 0);
        full.findViewById(R.id.shareTextView).performClick();
        assertEquals("秋游", shadowOf(full).getNextStartedActivity().getStringExtra("notice_title"));
    }

    /** Taps the notice row with this title on the notice tab: the detail screen it opens. */
    static NoticeDetailActivity openDetail(MainActivity main, String title) {
        // Waits for rows, then clicks each laid-out row whose title matches before following into
        // the detail screen it starts.
        Ui.waitFor(() -> list(noticeView(main)).getAdapter().getItemCount() > 0);
        RecyclerView list = list(noticeView(main));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.noticeTitleTextView).equals(title)) {
                list.getChildAt(i).performClick();
            }
        }
        Ui.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return (NoticeDetailActivity) Ui.follow(main);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theTeacherSeesWhoReadANoticeAndRemindsTheOthers() {
        String classId = StandInApp.server.addClass(teacherId, "四年级2班", "小明", "小红", "小刚");
        String messageId = StandInApp.server.addNotice(teacherId, classId, "交作业", "明天交", null, 1);
        StandInApp.server.addNotice(teacherId, classId, "春游问卷", "", "survey", 0);
        MainActivity main = noticeTab();
        NoticeDetailActivity detail = openDetail(main, "交作业");
        View root = detail.getWindow().getDecorView();
        // Three pupils with one reader give read 1 and unread 2; remind-all is hidden on the read
        // tab.
        assertEquals("已读(1)", text(root, R.id.readRadioButton));
        assertEquals("未读(2)", text(root, R.id.notRadioButton));
        assertEquals("小明", text(list(root).getChildAt(0), R.id.nameTextView));
        assertEquals(View.GONE, detail.actionTextView.getVisibility());

        // The unread tab lists the two unread pupils and shows remind-all.
        detail.findViewById(R.id.notRadioButton).performClick();
        assertEquals(2, list(root).getChildCount());
        assertEquals(View.VISIBLE, detail.actionTextView.getVisibility());
        // Reminding one pupil toasts the count and disables that row's button.
        list(root).getChildAt(0).findViewById(R.id.statusButton).performClick();
        Ui.waitForToast("已提醒1人");
        assertEquals("已提醒", text(list(root).getChildAt(0), R.id.statusButton));
        assertFalse(list(root).getChildAt(0).findViewById(R.id.statusButton).isEnabled());
        detail.actionTextView.performClick();
        Ui.waitFor(() -> detail.actionTextView.getVisibility() == View.GONE);
        // Remind-all then hides itself, and the server's reminded set holds 2, since the pupil
        // reminded first is not counted twice.
        assertEquals(2, ((Set<String>) StandInApp.server.message(messageId).get("reminded")).size());

        // A survey shows filled counts instead of read counts, and its report link opens
        // WenjuanWebActivity with a /m/report/ URL.
        NoticeDetailActivity survey = openDetail(main, "春游问卷");
        assertEquals("已填写(0)", text(survey.getWindow().getDecorView(), R.id.readRadioButton));
        assertEquals("还没有人填写该问卷", text(survey.getWindow().getDecorView(), R.id.emptyTextView));
        survey.findViewById(R.id.lookDetailTextView).performClick();
        Ui.waitFor(() -> shadowOf(survey).peekNextStartedActivity() != null);
        Intent report = shadowOf(survey).getNextStartedActivity();
        assertEquals(WenjuanWebActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("url").contains("/m/report/"));
    }

    @Test
    public void theWholeNoticeIsSharedOrReturnedToTheEditor() {
        String classId = StandInApp.server.addClass(teacherId, "五年级1班", "小明");
        String messageId = StandInApp.server.addNotice(teacherId, classId, "秋游", "带水<img src=\"http://x/1.png\"><img src=\"http://x/2.png\">", null, 0);
        NoticeDetailActivity detail = openDetail(noticeTab(), "秋游");
        detail.findViewById(R.id.lookDetailTextView).performClick();
        NoticeDetailFullActivity full = (NoticeDetailFullActivity) Ui.follow(detail);
        RecyclerView rows = list(full.getWindow().getDecorView());
        // Content with two images gives three rows; the first holds the title, teacher and text.
        assertEquals(3, rows.getChildCount());
        assertEquals("秋游", text(rows.getChildAt(0), R.id.noticeTitleTextView));
        assertEquals("王芳", text(rows.getChildAt(0), R.id.teacherTextView));
        assertEquals("带水", text(rows.getChildAt(0), R.id.noticeContentTextView));

        full.findViewById(R.id.shareTextView).performClick();
        Activity share = Ui.follow(full);
        assertEquals(full.getString(R.string.share), text(share.getWindow().getDecorView(), R.id.textView));
        // The share screen is reached directly from the full notice, and the WeChat button shares
        // the notice URL.
        share.findViewById(R.id.wxImageView).performClick();
        Ui.waitForToast(share.getString(R.string.share_success));
        assertEquals(Api.getShareNoticeUrl(messageId), ShareAction.lastShare.getWeb().getUrl());

        // Modify asks for confirmation through a dialog started for a result; the dialog is opened
        // by hand, and its result code is fed back to the full screen.
        full.findViewById(R.id.modifyTextView).performClick();
        Intent confirm = shadowOf(full).getNextStartedActivityForResult().intent;
        BaseAlertDialog dialog = Ui.open(BaseAlertDialog.class, confirm);
        dialog.findViewById(R.id.rightTextView).performClick();
        shadowOf(full).receiveResult(confirm, shadowOf(dialog).getResultCode(), null);
        Ui.waitFor(full::isFinishing);
        // Confirming deletes the message on the server and finishes the full screen.
        assertNull(StandInApp.server.message(messageId));
        EditNoticeActivity edit = (EditNoticeActivity) Ui.follow(full);
        list(edit.getWindow().getDecorView());
        assertEquals("秋游", ((EditText) edit.findViewById(R.id.titleEditText)).getText().toString());
        assertEquals("带水", ((EditText) edit.findViewById(R.id.contentEditText)).getText().toString());
        // The editor gets the title, text and two images back, which with the add row makes 3
        // items.
        assertEquals(3, list(edit.getWindow().getDecorView()).getAdapter().getItemCount());
        // Resumed after the notice is gone, the detail screen finishes itself.
        detail.onResume();
        assertTrue(detail.isFinishing());
    }
}
