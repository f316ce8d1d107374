/*
 * Tests the profile screen. It is opened from the "my" tab once that tab has fetched the signed-in
 * member, and each edit must reach the server record in member and show in the profile's rows.
 * Edit screens are opened with tapRow and finished by tapping their action. returnResult then
 * hands their result back to the profile, because Robolectric does not deliver results between
 * activities by itself. The avatar tests go through the gallery and crop steps by feeding results
 * to the action sheet by hand, including after the sheet has been rebuilt from saved state. The
 * phone tests use the codes the server last sent.
 */
package com.aldaza.teacheredition.ui.usercenter;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.StandInApp;
import com.aldaza.teacheredition.Ui;
import com.aldaza.teacheredition.ui.MainActivity;
import com.aldaza.teacheredition.utils.TECaches;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /**
     * Mobile number the member signs in with. The phone row masks it, so "13800000501" shows as
     * "138****0501".
     */
    private static final String MOBILE = "13800000501";
    /**
     * Positions in the profile list used by tapRow and row. Position 5 has no constant here.
     */
    private static final int AVATAR = 0, NAME = 1, GENDER = 2, SUBJECT = 3, SCHOOL = 4, PHONE = 6;

    /**
     * The server's stored record for the member. It is read after each edit to check what the
     * requests changed: name, gender, mobile and portrait.
     */
    private Map<String, Object> member;
    /**
     * Kept so a test can pause and resume the profile and make it reload.
     */
    private ActivityController<UserInfoActivity> controller;
    private UserInfoActivity profile;

    /** Opens the profile from the "my" tab once the tab has fetched the user. */
    @Before
    public void openProfile() throws Exception {
        // FileProvider keeps the files root it found first, which is another test's temporary folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is not public, so access must be opened before it is read. get(null) works
        // because the field is static.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        Ui.signIn(MOBILE, "王芳");
        member = StandInApp.server.memberByMobile(MOBILE);
        MainActivity main = Ui.open(MainActivity.class, new Intent().putExtra("select_index", 3));
        View tab = main.getSupportFragmentManager().getFragments().stream()
                .filter(UserCenterFragment.class::isInstance).findFirst().get().getView();
        // Waits for the fetched name so the profile opens with the server's data, not with an
        // empty user.
        Ui.waitFor(() -> "王芳 老师".equals(((TextView) tab.findViewById(R.id.nameTextView)).getText().toString()));
        tab.findViewById(R.id.userInfoItem).performClick();
        // Built with its own controller from the intent the tab started, rather than through
        // Ui.follow, so the controller can be kept.
        controller = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        profile = controller.get();
    }

    private static RecyclerView list(Activity activity, int id) {
        // Ui.laidOut lays out the list so getChildAt can find its rows.
        return Ui.laidOut(activity.findViewById(id));
    }

    private Activity tapRow(int row) {
        list(profile, R.id.recyclerView).getChildAt(row).performClick();
        return Ui.follow(profile);
    }

    /** Hands the result the finished screen set back to the one that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        Ui.waitFor(finished::isFinishing);
        // Delivers the finished screen's result code and intent to the caller's onActivityResult,
        // as the system would.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private String row(int row) {
        // Reads the profile's data list rather than its views, so no layout is needed after an
        // update.
        return profile.dataList.get(row).getValue();
    }

    /** Opens the avatar sheet and picks an image in the gallery: the sheet then asks to crop it. */
    private ImageActionSheetDialog pickFromGallery() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting storage first keeps the sheet from asking.
        // theGalleryOpensWhereStorageIsAlwaysRefused covers the refused case.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageActionSheetDialog sheet = (ImageActionSheetDialog) tapRow(AVATAR);
        // The first action in the sheet is the gallery. Answering its ACTION_OPEN_DOCUMENT with an
        // image Uri makes the sheet start the crop next.
        list(sheet, R.id.actionSheetRecyclerView).getChildAt(0).performClick();
        Intent pick = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(sheet).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        return sheet;
    }

    @Test
    public void theAvatarIsPickedCroppedUploadedAndShown() throws Exception {
        ImageActionSheetDialog sheet = pickFromGallery();
        Intent crop = shadowOf(sheet).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop writes into the Uri that the sheet put in EXTRA_OUTPUT.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop app writes through the content Uri, as another app can.
        try (OutputStream out = sheet.getContentResolver().openOutputStream(output)) {
            // Six bytes are enough for the cropped file to exist and not be empty.
            // aCropThatWroteNoImageUploadsNothing covers the case where nothing is written.
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16});
        }
        // A crop result with no data: the sheet must use the output Uri it chose itself.
        shadowOf(sheet).receiveResult(crop, Activity.RESULT_OK, null);
        returnResult(profile, sheet);

        // The upload runs asynchronously, so the test waits for the row. The row must then match
        // the portrait the server saved under its /upload/ path, and the app's toast must be
        // hidden.
        Ui.waitFor(() -> !row(AVATAR).isEmpty());
        assertEquals(member.get("portrait"), row(AVATAR));
        assertTrue(row(AVATAR), row(AVATAR).startsWith(StandInApp.server.url() + "/upload/"));
        assertFalse(profile.wjToast.isShowing());
    }

    @Test
    public void anIllegalNameIsRefusedAndANewOneShown() {
        Activity edit = tapRow(NAME);
        EditText name = edit.findViewById(R.id.editText);
        assertEquals("王芳", name.getText().toString());
        // A digit makes the name refused with the format-error toast, and the screen stays open
        // for another try.
        name.setText("王芳3");
        edit.findViewById(R.id.actionTextView).performClick();
        assertEquals(edit.getString(R.string.tip_format_error), Ui.toast());
        name.setText("王小芳");
        edit.findViewById(R.id.actionTextView).performClick();
        returnResult(profile, edit);
        Ui.waitFor(() -> "王小芳".equals(row(NAME)));
        // The accepted name reached the server, not just the row.
        assertEquals("王小芳", member.get("name"));
    }

    @Test
    public void genderSubjectsAndSchoolAreChangedAndShown() {
        Activity gender = tapRow(GENDER);
        // Choosing girl finishes the screen at once, and the row then shows "女".
        gender.findViewById(R.id.girlLayout).performClick();
        returnResult(profile, gender);
        Ui.waitFor(() -> "女".equals(row(GENDER)));

        assertEquals("语文", row(SUBJECT));
        Activity subjects = tapRow(SUBJECT);
        RecyclerView grid = list(subjects, R.id.recyclerView);
        // The subjects load asynchronously, so the test waits until there is more than one row to
        // tap.
        Ui.waitFor(() -> list(subjects, R.id.recyclerView).getChildCount() > 1);
        assertTrue("the current subject is checked", ((CheckBox) grid.getChildAt(0).findViewById(R.id.checkBox)).isChecked());
        grid.getChildAt(1).performClick();
        subjects.findViewById(R.id.actionTextView).performClick();
        returnResult(profile, subjects);
        // Two subjects show joined by "、" in the order they are listed.
        Ui.waitFor(() -> "语文、数学".equals(row(SUBJECT)));

        Activity school = tapRow(SCHOOL);
        // The school field starts with the school shown in the profile.
        assertEquals(row(SCHOOL), ((EditText) school.findViewById(R.id.schoolEditText)).getText().toString());
        ((EditText) school.findViewById(R.id.schoolEditText)).setText("广州市第三");
        // Typing part of a name must narrow the suggestions to exactly one matching school. The
        // test waits for that single row.
        Ui.waitFor(() -> list(school, R.id.recyclerView).getChildCount() == 1
                && "广州市第三中学".equals(((TextView) list(school, R.id.recyclerView).getChildAt(0).findViewById(R.id.textView)).getText().toString()));
        list(school, R.id.recyclerView).getChildAt(0).findViewById(R.id.textView).performClick();
        returnResult(profile, school);
        Ui.waitFor(() -> "广州市第三中学".equals(row(SCHOOL)));
    }

    @Test
    public void thePhoneNumberChangesInTwoVerifiedSteps() {
        assertEquals("138****0501", row(PHONE));
        Activity oldPhone = tapRow(PHONE);
        // Step one: a code is sent to the current number and entered. The screen then finishes and
        // starts the step for the new number.
        oldPhone.findViewById(R.id.sendVCodeTextView).performClick();
        Ui.waitFor(() -> StandInApp.server.lastCode(MOBILE) != null);
        ((EditText) oldPhone.findViewById(R.id.vCodeEditText)).setText(StandInApp.server.lastCode(MOBILE));
        oldPhone.findViewById(R.id.actionTextView).performClick();

        Ui.waitFor(oldPhone::isFinishing);
        Activity newPhone = Ui.follow(oldPhone);
        ((EditText) newPhone.findViewById(R.id.phoneEditText)).setText("13900000502");
        newPhone.findViewById(R.id.sendVCodeTextView).performClick();
        Ui.waitFor(() -> StandInApp.server.lastCode("13900000502") != null);
        ((EditText) newPhone.findViewById(R.id.vCodeEditText)).setText(StandInApp.server.lastCode("13900000502"));
        newPhone.findViewById(R.id.actionTextView).performClick();
        Ui.waitFor(newPhone::isFinishing);

        assertEquals("13900000502", member.get("mobile"));
        // Resuming reloads the user. The new number then shows masked, and the refresh flag is
        // cleared.
        controller.pause().resume();
        Ui.waitFor(() -> "139****0502".equals(row(PHONE)));
        assertFalse(TECaches.refreshUserInfo);
    }

    @Test
    public void anEmptyOrUnchangedValueSendsNothing() {
        Activity edit = tapRow(NAME);
        EditText name = edit.findViewById(R.id.editText);
        // Only spaces counts as empty and gives the real-name toast.
        name.setText("  ");
        edit.findViewById(R.id.actionTextView).performClick();
        assertEquals(edit.getString(R.string.input_real_name), Ui.toast());
        name.setText("王芳");
        // The unchanged name finishes the screen with RESULT_CANCELED, so the profile sends
        // nothing.
        edit.findViewById(R.id.actionTextView).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());

        Activity gender = tapRow(GENDER);
        // The member's gender is already 1, so choosing boy again neither finishes the screen nor
        // changes the record.
        gender.findViewById(R.id.boyLayout).performClick();
        Ui.idle();
        assertFalse(gender.isFinishing());
        assertEquals(1, member.get("gender"));
    }

    @Test
    public void aCropThatWroteNoImageUploadsNothing() {
        ImageActionSheetDialog sheet = pickFromGallery();
        // Answers the crop without writing anything to its output Uri.
        shadowOf(sheet).receiveResult(shadowOf(sheet).getNextStartedActivity(), Activity.RESULT_OK, null);
        returnResult(profile, sheet);
        assertEquals(profile.getString(R.string.file_not_exist), Ui.toast());
        // The file-not-found toast shows, and the portrait on the server stays empty.
        assertEquals("", member.get("portrait"));
    }

    @Test
    public void aWrongCodeForTheOldNumberStopsAtTheFirstStep() {
        Activity oldPhone = tapRow(PHONE);
        // The action stays disabled until a code has been requested.
        assertFalse(oldPhone.findViewById(R.id.actionTextView).isEnabled());
        oldPhone.findViewById(R.id.sendVCodeTextView).performClick();
        Ui.waitFor(() -> StandInApp.server.lastCode(MOBILE) != null);
        // Picks a code that surely differs from the one sent: "111111" if the real code is
        // "000000", otherwise "000000".
        String wrong = "000000".equals(StandInApp.server.lastCode(MOBILE)) ? "111111" : "000000";
        ((EditText) oldPhone.findViewById(R.id.vCodeEditText)).setText(wrong);
        oldPhone.findViewById(R.id.actionTextView).performClick();
        Ui.waitForToast(oldPhone.getString(R.string.verify_code_wrong));
        assertFalse(oldPhone.isFinishing());
        // After the wrong-code toast, the first step stays open and starts no second step.
        assertEquals(null, shadowOf(oldPhone).getNextStartedActivity());
    }

    @Test
    public void theGalleryOpensWhereStorageIsAlwaysRefused() {
        ImageActionSheetDialog sheet = (ImageActionSheetDialog) tapRow(AVATAR);
        list(sheet, R.id.actionSheetRecyclerView).getChildAt(0).performClick();
        // Android 13 and later refuse this permission without asking.
        ShadowActivity.PermissionsRequest asked = shadowOf(sheet).getLastRequestedPermission();
        // Answers the storage request with a denial. The gallery must open anyway.
        sheet.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(sheet).getNextStartedActivity().getAction());
    }

    @Test
    public void aCropEndingAfterTheSheetWasRecreatedIsUploaded() throws Exception {
        ImageActionSheetDialog sheet = pickFromGallery();
        Uri output = shadowOf(sheet).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = sheet.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16});
        }
        Bundle state = new Bundle();
        // Saves the sheet's state and rebuilds it from the same intent. The rebuilt sheet only
        // knows the crop output through that saved state.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(sheet, state);
        ImageActionSheetDialog recreated = Robolectric.buildActivity(ImageActionSheetDialog.class, sheet.getIntent()).setup(state).get();
        recreated.onActivityResult(102, Activity.RESULT_OK, null); // the crop's request code
        returnResult(profile, recreated);
        Ui.waitFor(() -> !row(AVATAR).isEmpty());
        // The upload still happens, so the output Uri survived the rebuild.
        assertEquals(member.get("portrait"), row(AVATAR));
    }

    @Test
    public void aPresetNameOrNoteLongerThanItsLimitOpensCut() {
        // A name of eleven characters opens cut to the first ten.
        EditText name = Ui.open(EditNameActivity.class, new Intent().putExtra("name", "王芳王芳王芳王芳王芳王")).findViewById(R.id.editText);
        assertEquals("王芳王芳王芳王芳王芳", name.getText().toString());
        EditText note = Ui.open(EditNameActivity.class, new Intent().putExtra("type", EditNameActivity.TYPE_NOTE_FOR_CLASS)
                .putExtra("name", "一二三四五六七八九十一二三四五六七八九十一")).findViewById(R.id.editText);
        // A class note of twenty-one characters opens cut to twenty, with the cursor after the
        // last one.
        assertEquals(20, note.getText().length());
        assertEquals(20, note.getSelectionEnd());
    }
}
