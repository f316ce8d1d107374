/*
 * Tests the refusals around notices. These are the editor's blocked-word, image-type, file-size
 * and nine-image checks; the setting screen needing a ticked class; a co-teacher's survey report
 * being off limits; and a fully read notice having no one to remind. The editor and notice-tab
 * helpers from NoticeJobsTest are reused, and a teacher is signed in before each test.
 */
package com.aldaza.teacheredition.ui.notice;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.StandInApp;
import com.aldaza.teacheredition.Ui;
import com.aldaza.teacheredition.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;

import static com.aldaza.teacheredition.ui.notice.NoticeJobsTest.list;
import static com.aldaza.teacheredition.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeRulesTest {

    /**
     * Holds the signed-in teacher's open_member_id, the owner of the classes and notices each test
     * adds.
     */
    private String teacherId;

    @Before
    public void signIn() {
        teacherId = (String) Ui.signIn("13700000052", "李华").get("open_member_id");
    }

    @Test
    public void theEditorStopsAtWhatTheChecksRefuse() throws Exception {
        // A blocked word in the title is refused with tip_format_error when publish is tapped, and
        // the same word style is refused again when it is only in the content.
        EditNoticeActivity edit = NoticeJobsTest.compose("赌博通知", "周五见");
        String refused = edit.getString(R.string.tip_format_error);
        edit.actionButton.performClick();
        Ui.waitForToast(refused);
        ((EditText) edit.findViewById(R.id.titleEditText)).setText("春游");
        ((EditText) edit.findViewById(R.id.contentEditText)).setText("毒品");
        edit.actionButton.performClick();
        Ui.waitForToast(refused);

        ((EditText) edit.findViewById(R.id.contentEditText)).setText("带水");
        // A text file given a .png name is accepted by the picker but refused at publish, and no
        // screen opens.
        File text = new File(edit.getCacheDir(), "note.png");
        try (FileWriter out = new FileWriter(text)) {
            out.write("not an image");
        }
        NoticeJobsTest.pick(edit, text.getAbsolutePath());
        edit.actionButton.performClick();
        Ui.waitForToast(refused);
        assertNull(shadowOf(edit).peekNextStartedActivity());

        File large = new File(edit.getCacheDir(), "large.png");
        try (RandomAccessFile out = new RandomAccessFile(large, "rw")) {
            // One byte over 20 MB, 20 × 1024 × 1024 + 1 = 20971521 bytes, is refused on pick with
            // file_too_large and is not added.
            out.setLength(20 * 1024 * 1024 + 1);
        }
        NoticeJobsTest.pick(edit, large.getAbsolutePath());
        assertEquals(edit.getString(R.string.file_too_large), Ui.toast());
        String png = NoticeJobsTest.png("ok.png");
        // The refused text file still counts as one image, so eight more make nine; with the add
        // row, the adapter holds 10.
        for (int i = 0; i < 8; i++) {
            NoticeJobsTest.pick(edit, png);
        }
        assertEquals(10, list(edit.getWindow().getDecorView()).getAdapter().getItemCount());
        // Another tap on add picture is refused with image_max_9, and no picker starts.
        edit.findViewById(R.id.pictureTextView).performClick();
        assertEquals(edit.getString(R.string.image_max_9), Ui.toast());
        assertNull(shadowOf(edit).peekNextStartedActivity());
    }

    @Test
    public void publishingNeedsAChosenClass() {
        Intent notice = new Intent().putExtra("notice_title", "春游").putExtra("notice_content", "带水");
        // With no class yet for this teacher, the empty text shows and publish stays disabled.
        NoticeSettingActivity none = Ui.open(NoticeSettingActivity.class, notice);
        Ui.waitFor(() -> none.findViewById(R.id.emptyTextView).getVisibility() == View.VISIBLE);
        assertFalse(none.findViewById(R.id.publishTextView).isEnabled());

        StandInApp.server.addClass(teacherId, "一年级1班", "小明");
        NoticeSettingActivity setting = Ui.open(NoticeSettingActivity.class, notice);
        Ui.waitFor(() -> list(setting.getWindow().getDecorView()).getChildCount() == 1);
        View classBox = list(setting.getWindow().getDecorView()).getChildAt(0);
        // Ticking the one class enables publish, and ticking it again disables it.
        classBox.performClick();
        assertTrue(setting.findViewById(R.id.publishTextView).isEnabled());
        classBox.performClick();
        assertFalse(setting.findViewById(R.id.publishTextView).isEnabled());
    }

    @Test
    public void aCoTeachersSurveyReportIsRefusedAndAFullyReadNoticeNeedsNoReminder() {
        String classId = StandInApp.server.addClass(teacherId, "六年级1班", "小明");
        // The survey is owned by a second teacher in the same class.
        String other = (String) StandInApp.server.addTeacher("13700000053", "赵老师").get("open_member_id");
        StandInApp.server.addNotice(other, classId, "家访问卷", "", "survey", 0);
        StandInApp.server.addNotice(teacherId, classId, "放假", "周一放假", null, 1);
        MainActivity main = NoticeJobsTest.noticeTab();

        NoticeDetailActivity survey = NoticeJobsTest.openDetail(main, "家访问卷");
        // Another teacher's survey report is refused with no_permission_report, and nothing is
        // started.
        survey.findViewById(R.id.lookDetailTextView).performClick();
        Ui.waitForToast(survey.getString(R.string.no_permission_report));
        assertNull(shadowOf(survey).peekNextStartedActivity());

        NoticeDetailActivity read = NoticeJobsTest.openDetail(main, "放假");
        View root = read.getWindow().getDecorView();
        // The only pupil has read the notice, so the unread tab is empty with all_read text and
        // remind-all stays hidden.
        assertEquals(read.getString(R.string.has_read), text(list(root).getChildAt(0), R.id.statusTextView));
        read.findViewById(R.id.notRadioButton).performClick();
        assertEquals(0, list(root).getChildCount());
        assertEquals(read.getString(R.string.all_read), text(root, R.id.emptyTextView));
        assertEquals(View.VISIBLE, read.findViewById(R.id.emptyTextView).getVisibility());
        assertEquals(View.GONE, read.actionTextView.getVisibility());
    }
}
