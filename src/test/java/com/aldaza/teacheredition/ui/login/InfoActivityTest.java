/*
 * Drives the sign-up wizard in InfoActivity. One test checks that the name step refuses both a
 * name containing a digit and a blocked word, using the same format-error toast. The other takes
 * an unknown phone through the name, school search with add-school, and subject steps, ending in
 * MainActivity. Each step is awaited by polling until its views appear. The end state is then
 * checked in the server's member record and in Hawk.
 */
package com.aldaza.teacheredition.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.StandInApp;
import com.aldaza.teacheredition.Ui;
import com.aldaza.teacheredition.ui.MainActivity;
import com.aldaza.teacheredition.utils.Constants;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    /**
     * Passes the list through Ui.laidOut before returning it, because rows are later read by
     * position and getChildCount only counts rows that have been laid out.
     */
    private static RecyclerView list(Activity activity) {
        return Ui.laidOut(activity.findViewById(R.id.recyclerView));
    }

    @Test
    public void anIllegalOrBlockedNameIsRefused() {
        InfoActivity info = Ui.open(InfoActivity.class);
        // Chooses the teacher role before typing a name; both tests start the wizard this way.
        info.findViewById(R.id.teacherTextView).performClick();
        EditText name = info.findViewById(R.id.nameEditText);
        name.setText("李3");
        info.findViewById(R.id.nextTextView).performClick();
        // The digit is refused as soon as next is tapped, so the toast can be read directly.
        assertEquals(info.getString(R.string.tip_format_error), Ui.toast());
        name.setText("赌博");
        info.findViewById(R.id.nextTextView).performClick();
        // The blocked word's refusal is polled for instead, because that toast does not appear at
        // once.
        Ui.waitForToast(info.getString(R.string.tip_format_error));
        // The name field is still found, which shows the wizard stayed on the name step.
        assertNotNull(info.findViewById(R.id.nameEditText));
    }

    @Test
    public void anUnknownPhoneSignsUpThroughTheWizard() {
        // Stores the mobile first, because the new member created at the end is looked up on the
        // server by this same number.
        Hawk.put(Constants.KEY_MOBILE, "13900000001");
        InfoActivity info = Ui.open(InfoActivity.class);
        info.findViewById(R.id.teacherTextView).performClick();

        ((EditText) info.findViewById(R.id.nameEditText)).setText("李明");
        info.findViewById(R.id.nextTextView).performClick();
        Ui.waitFor(() -> info.findViewById(R.id.schoolEditText) != null);

        // No school has this name yet: add it, then find it.
        EditText school = info.findViewById(R.id.schoolEditText);
        school.setText("星河实验学校");
        // The add button is awaited because it only becomes shown after the typed school name has
        // been searched.
        Ui.waitFor(() -> info.findViewById(R.id.addTextView).isShown());
        info.findViewById(R.id.addTextView).performClick();
        Activity add = Ui.follow(info);
        ((EditText) add.findViewById(R.id.editText)).setText("星河实验学校");
        add.findViewById(R.id.actionTextView).performClick();
        // Waits for the add screen to finish so that the school exists on the server before the
        // search is run again.
        Ui.waitFor(add::isFinishing);
        // A partial name is enough to find the new school; exactly one row must come back.
        school.setText("星河实验");
        Ui.waitFor(() -> list(info).getChildCount() == 1);
        list(info).getChildAt(0).findViewById(R.id.textView).performClick();

        // The subject step counts as ready once its layout exists and the list holds more than one
        // row.
        Ui.waitFor(() -> info.findViewById(R.id.subjectChooseLayout) != null && list(info).getChildCount() > 1);
        // Taps a single subject row, which the split count at the end confirms as exactly one
        // chosen subject.
        list(info).getChildAt(1).performClick();
        info.findViewById(R.id.doneTextView).performClick();

        Ui.waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent main = shadowOf(info).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("select_index", 0));
        Map<String, Object> member = StandInApp.server.memberByMobile("13900000001");
        assertEquals("李明", member.get("name"));
        // The member id kept in Hawk must match the server's id for the member just created.
        assertEquals(member.get("open_member_id"), Hawk.get(Constants.KEY_MEMBER_ID));
        assertNotNull(member.get("open_school_id"));
        // open_subject_id is a comma-separated list, so one element after the split means one
        // subject was saved.
        assertEquals(1, ((String) member.get("open_subject_id")).split(",").length);
    }
}
