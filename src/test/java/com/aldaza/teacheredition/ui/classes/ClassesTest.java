/*
 * Runs the class features end to end against StandInApp.server: before each test one teacher signs
 * in as me, and tests seed classes and members on the server, drive the screens under Robolectric
 * and check both the views and the server's records. Helpers find and tap views by their shown
 * text, pass results from a finished screen back to its caller, and open the class detail and
 * management screens the way the app reaches them. Tests above the rules divider walk whole flows
 * such as creating, inviting, joining, approving, managing and quitting; those below pin single
 * rules such as naming, school-year filtering, search matching and badge limits.
 */
package com.aldaza.teacheredition.ui.classes;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.StandInApp;
import com.aldaza.teacheredition.Ui;
import com.aldaza.teacheredition.models.ClassData;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.ui.MainActivity;
import com.aldaza.teacheredition.ui.widget.SettingItem;
import com.aldaza.teacheredition.utils.DateUtil;
import com.aldaza.teacheredition.utils.TECaches;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.ApiServer;

import static com.aldaza.teacheredition.Ui.laidOut;
import static com.aldaza.teacheredition.Ui.text;
import static org.junit.Assert.assertEquals;
import static com.aldaza.teacheredition.Ui.laidOut;
import static com.aldaza.teacheredition.Ui.text;
import static org.junit.Assert.assertFalse;
import static com.aldaza.teacheredition.Ui.laidOut;
import static com.aldaza.teacheredition.Ui.text;
import static org.junit.Assert.assertNotEquals;
import static com.aldaza.teacheredition.Ui.laidOut;
import static com.aldaza.teacheredition.Ui.text;
import static org.junit.Assert.assertNotNull;
import static com.aldaza.teacheredition.Ui.laidOut;
import static com.aldaza.teacheredition.Ui.text;
import static org.junit.Assert.assertNull;
import static com.aldaza.teacheredition.Ui.laidOut;
import static com.aldaza.teacheredition.Ui.text;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ClassesTest {

    /**
     * Taken from StandInApp before each test and used both to seed data and to read back what the
     * screens changed.
     */
    private ApiServer server;
    /**
     * The signed-in teacher's open_member_id, used as the owner when a test seeds its own classes.
     */
    private String me;

    /**
     * Runs before every test, so each one starts signed in as the same teacher, whose name several
     * tests look for on screen.
     */
    @Before
    public void signIn() {
        server = StandInApp.server;
        me = (String) Ui.signIn("13800000001", "王芳").get("open_member_id");
    }

    /**
     * Waits on the wall clock: the condition turns true only once millis have passed since the
     * call.
     */
    private static void pause(int millis) {
        long end = System.currentTimeMillis() + millis;
        Ui.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The first shown text view under root, laid out, with this text. */
    private static TextView find(View root, String text) {
        // RecyclerViews go through laidOut first so their rows are children to search.
        if (root instanceof RecyclerView) {
            laidOut((RecyclerView) root);
        }
        // A matching TextView that is not shown is skipped, which lets assertNull checks treat
        // hidden rows as absent.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            // Children are searched depth first in order, so the first match in that order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text shown on the screen: the nearest clickable view at or above it takes the tap. */
    private static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        // Climbs from the text view to its nearest clickable ancestor; a text with no clickable
        // view above it fails with an exception.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Ui.idle();
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    private static void giveResult(Activity caller, Activity callee) {
        // The callee must already be finishing so its result code and intent are set; its own
        // starting intent is passed so the caller can match the result to its request.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        Ui.idle();
    }

    /** Opens the activity that this one started last, keeping its lifecycle at hand. */
    private static ActivityController<? extends Activity> start(Activity from) {
        // Returning the controller lets a test pause and resume the opened screen later, as the
        // transfer and removal tests do.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            Ui.idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A class as the app receives it. */
    private static ClassData classData(String classId, String gradeName, String created, int joinStatus) {
        // Goes through Gson so the fields match a server reply; the creator is fixed, and tests
        // that pass an empty created rely on DateUtil.isCurrentSchoolYear counting an empty date
        // as outside.
        return new Gson().fromJson("{\"open_class_id\":\"" + classId + "\",\"grade_name\":\"" + gradeName
                + "\",\"created\":\"" + created + "\",\"creator\":\"赵明\",\"join_status\":" + joinStatus + "}", ClassData.class);
    }

    /** The class screen as the class tab opens it, once its members show and its second load is in. */
    private static ClassDetailActivity openDetail(String classId, String member) {
        ClassDetailActivity detail = Ui.open(ClassDetailActivity.class,
                new Intent().putExtra("class_name", "").putExtra("class_id", classId));
        // Waits for the member's name, then 500 ms more so the second load has landed before the
        // test acts on the screen.
        Ui.waitFor(() -> find(detail.getWindow().getDecorView(), member) != null);
        pause(500);
        return detail;
    }

    /** Class management as the class screen opens it from its more button. */
    private static ActivityController<? extends Activity> openManage(String classId, String member) {
        ClassDetailActivity detail = openDetail(classId, member);
        // The action image is the more button that starts class management.
        detail.findViewById(R.id.actionImageView).performClick();
        return start(detail);
    }

    private static ClassFragment classTab(MainActivity main) {
        // Looks the tab up among the attached fragments, so the class tab must already have been
        // created, as select_index 2 does.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ClassFragment) {
                return (ClassFragment) fragment;
            }
        }
        throw new AssertionError("no class tab");
    }

    @Test
    public void theClassTabListsClassesWithCountsAndTheRequestBadge() {
        MainActivity main = Ui.open(MainActivity.class, new Intent().putExtra("select_index", 2));
        ClassFragment tab = classTab(main);
        View empty = tab.getView().findViewById(R.id.emptyLayout);
        // With no classes yet, the empty layout must show first.
        Ui.waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // Of the three members, only the student added with true is counted; the two added with
        // false are pending requests, so the row reads one teacher, the owner, and one student
        // while the badge reads 2.
        String classId = server.addClass(me, "一年级1班");
        server.addMember(classId, "13900000001", "张小明", 2, true);
        server.addMember(classId, "13900000002", "李小红", 2, false);
        server.addMember(classId, "13900000003", "赵明", 1, false);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Switching away to tab 3 and back makes the class tab load the classes seeded after it
        // opened.
        tabs.getTabAt(3).select();
        tabs.getTabAt(2).select();
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        Ui.waitFor(() -> laidOut(list).getChildCount() == 1 && tab.numberTextView.isShown());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("一年级1班", text(list.getChildAt(0), R.id.textView));
        assertEquals("老师 1 丨 学生 1", text(list.getChildAt(0), R.id.detailTextView));
        assertEquals("2", tab.numberTextView.getText().toString());
    }

    @Test
    public void classesTickedUnderGradesAndACustomNumberAreCreatedAndInvitedTo() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("select_index", 2)).setup();
        ClassFragment tab = classTab(main.get());
        Ui.waitFor(() -> tab.getView().findViewById(R.id.searchClassTextView).isShown());
        tab.getView().findViewById(R.id.searchClassTextView).performClick();
        Activity add = Ui.follow(main.get());
        add.findViewById(R.id.addClassTextView).performClick();
        // main is paused while the create flow runs, so its later resume reloads the class list.
        main.pause();
        Activity create = Ui.follow(add);
        tap(create, "一年级");
        tap(create, "3班");

        tap(create, "自定义");
        Activity custom = Ui.follow(create);
        EditText number = custom.findViewById(R.id.editText);
        // A custom 5 is refused with hint_create_class; 25 is accepted and comes back ticked, and
        // asking for 25 again is refused with wrong_number_exist.
        number.setText("5");
        custom.findViewById(R.id.actionTextView).performClick();
        assertEquals(custom.getString(R.string.hint_create_class), Ui.toast());
        number.setText("25");
        custom.findViewById(R.id.actionTextView).performClick();
        giveResult(create, custom);
        assertTrue(((CheckBox) find(create.getWindow().getDecorView(), "25班")).isChecked());
        tap(create, "自定义");
        custom = Ui.follow(create);
        ((EditText) custom.findViewById(R.id.editText)).setText("25");
        custom.findViewById(R.id.actionTextView).performClick();
        assertEquals(custom.getString(R.string.wrong_number_exist), Ui.toast());

        // Done creates both ticked classes; after main resumes, the list shows 3 before 25 and
        // main starts the invite screen with both classes in class_list.
        create.findViewById(R.id.doneTextView).performClick();
        Ui.waitFor(create::isFinishing);
        assertEquals(create.getString(R.string.create_ok), Ui.toast());
        main.resume();
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        Ui.waitFor(() -> laidOut(list).getChildCount() == 2 && shadowOf(main.get()).peekNextStartedActivity() != null);
        assertEquals("一年级3班", text(list.getChildAt(0), R.id.textView));
        assertEquals("一年级25班", text(list.getChildAt(1), R.id.textView));
        Activity invite = Ui.follow(main.get());
        assertEquals(invite.getString(R.string.create_ok_invite), text(invite.getWindow().getDecorView(), R.id.textView));
        assertEquals(2, ((List<?>) invite.getIntent().getSerializableExtra("class_list")).size());
    }

    @Test
    public void anInviteIsSharedToWeChatAndQQWithItsLinkOrCopied() {
        String classId = server.addClass(me, "一年级1班");
        InviteDialog invite = Ui.open(InviteDialog.class, new Intent().putExtra("invite_role", 2)
                .putExtra("class_id", classId).putExtra("grade_name", "一年级1班").putExtra("teacher_name", "王芳"));
        // A student invite, invite_role 2, shares the link from Api.getInviteUrl with 1 as its
        // first argument, titled with the teacher name.
        invite.findViewById(R.id.wxTextView).performClick();
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShare.getPlatform());
        assertEquals(Api.getInviteUrl(1, classId), ShareAction.lastShare.getWeb().getUrl());
        assertEquals("王芳老师：邀请你加入班级", ShareAction.lastShare.getWeb().getTitle());

        // Tapping the class number copies a sentence with the grade name, the class number and the
        // same link.
        invite.findViewById(R.id.classNumberTextView).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请你在问问班级加入一年级1班，班级号：" + classId + "，" + Api.getInviteUrl(1, classId),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(invite.getString(R.string.copy_succeed_class), Ui.toast());

        // With two classes in class_list, QQ sharing first opens a chooser, and picking the second
        // class shares that class's link.
        shadowOf(invite.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String otherId = server.addClass(me, "一年级2班");
        ArrayList<ClassData> created = new ArrayList<>(Arrays.asList(
                classData(classId, "一年级1班", "", 3), classData(otherId, "一年级2班", "", 3)));
        invite = Ui.open(InviteDialog.class, new Intent().putExtra("invite_role", 2).putExtra("class_list", created));
        invite.findViewById(R.id.qqTextView).performClick();
        Activity chooser = Ui.follow(invite);
        tap(chooser, "一年级2班");
        assertEquals(SHARE_MEDIA.QQ, ShareAction.lastShare.getPlatform());
        assertEquals(Api.getInviteUrl(1, otherId), ShareAction.lastShare.getWeb().getUrl());
    }

    @Test
    public void aClassIsFoundByItsNumberAndAJoinRequestSent() {
        String adminId = (String) server.addTeacher("13800000009", "赵明").get("open_member_id");
        String classId = server.addClass(adminId, "二年级2班");
        JoinClassActivity join = Ui.open(JoinClassActivity.class);
        EditText number = join.findViewById(R.id.editText);
        // An unknown number gives wrong_class_number; the real one starts the find screen showing
        // the class with an enabled join button.
        number.setText("999999");
        join.findViewById(R.id.actionTextView).performClick();
        Ui.waitForToast(join.getString(R.string.wrong_class_number));

        number.setText(classId);
        join.findViewById(R.id.actionTextView).performClick();
        Ui.waitFor(() -> shadowOf(join).peekNextStartedActivity() != null);
        ActivityController<? extends Activity> find = start(join);
        assertNotNull(find(find.get().getWindow().getDecorView(), "二年级2班"));
        TextView joinButton = find(find.get().getWindow().getDecorView(), "加入");
        assertTrue(joinButton.isEnabled());
        joinButton.performClick();
        Activity confirm = Ui.follow(find.get());
        // The confirm text names the class; confirming leads to the sent screen, and resuming the
        // find screen afterwards must show the applied label.
        assertEquals("确定申请加入 二年级2班 吗？", text(confirm.getWindow().getDecorView(), R.id.contentTextView));
        confirm.findViewById(R.id.rightTextView).performClick();
        Ui.waitFor(confirm::isFinishing);
        Activity sent = Ui.follow(confirm);
        assertEquals("二年级2班 " + sent.getString(R.string.join_request_tip), text(sent.getWindow().getDecorView(), R.id.textView));

        find.pause().resume();
        Ui.waitFor(() -> find(find.get().getWindow().getDecorView(), "已申请") != null);
    }

    @Test
    public void joinRequestsArePassedIgnoredAndAllPassed() {
        String classId = server.addClass(me, "一年级1班");
        server.addMember(classId, "13900000001", "张一", 2, false);
        server.addMember(classId, "13900000002", "张二", 2, false);
        server.addMember(classId, "13900000003", "张三", 2, false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("select_index", 2)).setup();
        ClassFragment tab = classTab(main.get());
        Ui.waitFor(() -> tab.numberTextView.isShown());
        // The badge counts the three pending requests and opens the request list.
        assertEquals("3", tab.numberTextView.getText().toString());
        tab.numberTextView.performClick();
        main.pause();
        Activity requests = Ui.follow(main.get());
        RecyclerView list = requests.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> laidOut(list).getChildCount() == 3);
        // The applicant added last is listed first.
        assertEquals("张三", text(list.getChildAt(0), R.id.textView));

        // Row 0 is passed and row 1 ignored; the pass-all action then passes only row 2, which
        // leaves two approved students on the server.
        list.getChildAt(0).findViewById(R.id.passTextView).performClick();
        Ui.waitFor(() -> text(laidOut(list).getChildAt(0), R.id.statusTextView).equals(requests.getString(R.string.pass)));
        list.getChildAt(1).findViewById(R.id.ignoreTextView).performClick();
        Ui.waitFor(() -> text(laidOut(list).getChildAt(1), R.id.statusTextView).equals(requests.getString(R.string.ignore)));
        requests.findViewById(R.id.actionTextView).performClick();
        Ui.waitFor(() -> laidOut(list).getChildAt(2).findViewById(R.id.statusTextView).isShown());
        assertEquals(requests.getString(R.string.pass), text(list.getChildAt(2), R.id.statusTextView));
        assertEquals(2, ((List<?>) server.classOf(classId).get("students")).size());

        // Back on the class tab, the badge is gone and the row counts the two passed students.
        main.resume();
        RecyclerView classes = tab.getView().findViewById(R.id.recyclerView);
        Ui.waitFor(() -> !tab.numberTextView.isShown()
                && text(laidOut(classes).getChildAt(0), R.id.detailTextView).equals("老师 1 丨 学生 2"));
    }

    @Test
    public void theClassScreenListsTeachersAndStudentsAndFiltersThem() {
        // Another teacher administers this class and the signed-in teacher is a plain member, so
        // the detail is seen as a non-admin.
        String adminId = (String) server.addTeacher("13800000009", "赵明").get("open_member_id");
        String classId = server.addClass(adminId, "一年级1班");
        server.addMember(classId, "13800000001", "王芳", 1, true);
        server.addMember(classId, "13900000001", "张小明", 2, true);
        server.addMember(classId, "13900000002", "李小红", 2, true);
        ClassDetailActivity detail = openDetail(classId, "张小明");
        View screen = detail.getWindow().getDecorView();
        assertNotNull(find(screen, "老师（2人）"));
        assertNotNull(find(screen, "学生（2人）"));
        TextView admin = find(screen, "赵明");
        TextView other = find(screen, "王芳");
        int[] adminAt = new int[2];
        int[] otherAt = new int[2];
        admin.getLocationInWindow(adminAt);
        other.getLocationInWindow(otherAt);
        // The admin's row must sit above the other teacher's row.
        assertTrue(adminAt[1] < otherAt[1]);

        // Search narrows both sections and their head counts, hides a section with no match, shows
        // the no-member message when nothing matches, and brings every row back when cleared.
        EditText search = detail.findViewById(R.id.searchEditText);
        search.setText("小明");
        Ui.idle();
        assertNotNull(find(screen, "学生（1人）"));
        assertNull(find(screen, "老师（2人）"));
        assertNull(find(screen, "李小红"));
        search.setText("赵");
        Ui.idle();
        assertNotNull(find(screen, "老师（1人）"));
        assertNull(find(screen, "张小明"));
        search.setText("无此人");
        Ui.idle();
        assertNotNull(find(screen, "没有找到相关成员"));
        search.setText("");
        Ui.idle();
        assertNotNull(find(screen, "李小红"));
    }

    @Test
    public void theAdminCopiesTheNumberAndChangesAvatarNameAndSchool() throws Exception {
        String classId = server.addClass(me, "一年级1班");
        ActivityController<? extends Activity> controller = openManage(classId, "王芳");
        Activity manage = controller.get();
        assertNotNull(find(manage.getWindow().getDecorView(), "一年级1班"));
        // The class number shows as text; tapping it copies it and gives the copy_succeed toast.
        tap(manage, classId);
        ClipboardManager clipboard = (ClipboardManager) manage.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(classId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(manage.getString(R.string.copy_succeed), Ui.toast());

        tap(manage, "头像");
        Intent picker = shadowOf(manage).getNextStartedActivity();
        // A small temporary file comes back from the picker as image_path; the upload is done once
        // the class portrait holds an /upload/ path.
        File picture = File.createTempFile("avatar", ".jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 0});
        shadowOf(manage).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("image_path", picture.getPath()));
        Ui.waitFor(() -> ((String) server.classOf(classId).get("portrait")).contains("/upload/"));

        // Tapping the current name opens the rename screen; the new name must show on management
        // and reach the server's class_name.
        tap(manage, "一年级1班");
        Activity rename = Ui.follow(manage);
        ((EditText) rename.findViewById(R.id.editText)).setText("向日葵班");
        rename.findViewById(R.id.actionTextView).performClick();
        Ui.waitFor(rename::isFinishing);
        giveResult(manage, rename);
        assertNotNull(find(manage.getWindow().getDecorView(), "向日葵班"));
        assertEquals("向日葵班", server.classOf(classId).get("class_name"));

        String school = (String) server.classOf(classId).get("open_school_id");
        // Tapping the current school opens the school change screen; typing a prefix lists
        // matches, and picking one must show on management and change the class's open_school_id.
        tap(manage, "北京市第一实验小学");
        Activity change = Ui.follow(manage);
        ((EditText) change.findViewById(R.id.schoolEditText)).setText("上海市第二");
        Ui.waitFor(() -> find(change.getWindow().getDecorView(), "上海市第二中学") != null);
        tap(change, "上海市第二中学");
        Ui.waitFor(change::isFinishing);
        giveResult(manage, change);
        assertNotNull(find(manage.getWindow().getDecorView(), "上海市第二中学"));
        assertNotEquals(school, server.classOf(classId).get("open_school_id"));
    }

    @Test
    public void theAdminRoleIsTransferredAndManagementRebuildsAsNonAdmin() {
        String classId = server.addClass(me, "一年级1班");
        // The approved second teacher is the only transfer candidate, so the list has one row.
        String zhao = server.addMember(classId, "13800000009", "赵明", 1, true);
        ActivityController<? extends Activity> manage = openManage(classId, "赵明");
        tap(manage.get(), "转让管理权");
        ActivityController<? extends Activity> transfer = start(manage.get());
        RecyclerView list = transfer.get().findViewById(R.id.recyclerView);
        assertEquals(1, laidOut(list).getChildCount());
        assertEquals("赵明", text(list.getChildAt(0), R.id.nameTextView));
        list.getChildAt(0).findViewById(R.id.transferTextView).performClick();
        Activity confirm = Ui.follow(transfer.get());
        confirm.findViewById(R.id.rightTextView).performClick();
        Ui.waitFor(confirm::isFinishing);
        // After the confirm, the transfer screen finishes and the server's admin is the new
        // teacher; resuming management rebuilds it without the admin-only avatar and transfer
        // rows.
        giveResult(transfer.get(), confirm);
        assertTrue(transfer.get().isFinishing());
        assertEquals(zhao, server.classOf(classId).get("open_admin_id"));

        manage.pause().resume();
        View screen = manage.get().getWindow().getDecorView();
        assertNotNull(find(screen, "管理老师"));
        assertNotNull(find(screen, "赵明"));
        assertNull(find(screen, "头像"));
        assertNull(find(screen, "转让管理权"));
    }

    @Test
    public void theAdminEditsAStudentsNameAndNoteCallsAndRemovesThem() {
        String classId = server.addClass(me, "一年级1班");
        String student = server.addMember(classId, "13900000001", "张小明", 2, true);
        ClassDetailActivity detail = openDetail(classId, "张小明");
        // The controller is kept so the student screen can be resumed after the removal below.
        tap(detail, "张小明");
        ActivityController<? extends Activity> controller = start(detail);
        Activity user = controller.get();
        SettingItem nameItem = user.findViewById(R.id.nameItem);
        nameItem.performClick();
        Activity edit = Ui.follow(user);
        ((EditText) edit.findViewById(R.id.editText)).setText("小明");
        edit.findViewById(R.id.actionTextView).performClick();
        Ui.waitFor(edit::isFinishing);
        giveResult(user, edit);
        // The note is edited through subjectItem; the title then reads the name with the note in
        // full-width parentheses, and both are stored in the class's names and notes maps under
        // the member id.
        user.findViewById(R.id.subjectItem).performClick();
        edit = Ui.follow(user);
        ((EditText) edit.findViewById(R.id.editText)).setText("班长");
        edit.findViewById(R.id.actionTextView).performClick();
        Ui.waitFor(edit::isFinishing);
        giveResult(user, edit);
        assertEquals("小明", text(nameItem, R.id.detailTextView));
        assertEquals("小明（班长）", text(user.getWindow().getDecorView(), R.id.textView));
        assertEquals("小明", ((Map<?, ?>) server.classOf(classId).get("names")).get(student));
        assertEquals("班长", ((Map<?, ?>) server.classOf(classId).get("notes")).get(student));

        // Calling opens a sheet whose dial entry starts ACTION_DIAL with a tel: URI of the
        // member's phone.
        user.findViewById(R.id.callTextView).performClick();
        Activity call = Ui.follow(user);
        tap(call, "拨号 13900000001");
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());

        // Removal goes through the more sheet and a confirm; resuming the student screen then
        // finishes it, and the class has no students left.
        user.findViewById(R.id.actionImageView).performClick();
        Activity sheet = Ui.follow(user);
        tap(sheet, "移出该学生");
        Activity confirm = Ui.follow(sheet);
        assertEquals("确定将 张小明 移出 一年级1班 吗？", text(confirm.getWindow().getDecorView(), R.id.contentTextView));
        confirm.findViewById(R.id.rightTextView).performClick();
        Ui.waitFor(confirm::isFinishing);
        controller.pause().resume();
        assertTrue(user.isFinishing());
        assertEquals(0, ((List<?>) server.classOf(classId).get("students")).size());
    }

    @Test
    public void aRefusedQuitShowsItsMessageWhileDismissAndQuitEmptyTheList() {
        String mine = server.addClass(me, "一年级1班");
        String zhao = (String) server.addTeacher("13800000009", "赵明").get("open_member_id");
        String theirs = server.addClass(zhao, "二年级2班");
        // The signed-in teacher owns one class and is a plain teacher in another.
        server.addMember(theirs, "13800000001", "王芳", 1, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("select_index", 2)).setup();
        ClassFragment tab = classTab(main.get());
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        Ui.waitFor(() -> laidOut(list).getChildCount() == 2);
        main.pause();

        Activity manage = openManage(mine, "王芳").get();
        // The owner's quit is refused with quit_denied_teacher, while dissolving deletes the class
        // from the server.
        tap(manage, "退出班级");
        Activity confirm = Ui.follow(manage);
        confirm.findViewById(R.id.rightTextView).performClick();
        giveResult(manage, confirm);
        Ui.waitForToast(manage.getString(R.string.quit_denied_teacher));
        tap(manage, "解散班级");
        confirm = Ui.follow(manage);
        confirm.findViewById(R.id.rightTextView).performClick();
        giveResult(manage, confirm);
        Ui.waitFor(manage::isFinishing);
        assertNull(server.classOf(mine));

        // In the other class quitting works: the teacher list drops to the owner alone, and the
        // detail screen behind it finishes when resumed.
        ActivityController<ClassDetailActivity> detail = Robolectric.buildActivity(ClassDetailActivity.class,
                new Intent().putExtra("class_name", "").putExtra("class_id", theirs)).setup();
        Ui.waitFor(() -> find(detail.get().getWindow().getDecorView(), "赵明") != null);
        detail.get().findViewById(R.id.actionImageView).performClick();
        detail.pause();
        manage = Ui.follow(detail.get());
        tap(manage, "退出班级");
        confirm = Ui.follow(manage);
        confirm.findViewById(R.id.rightTextView).performClick();
        giveResult(manage, confirm);
        Ui.waitFor(manage::isFinishing);
        assertEquals(1, ((List<?>) server.classOf(theirs).get("teachers")).size());
        detail.resume();
        assertTrue(detail.get().isFinishing());

        // With both classes gone for this teacher, the class tab shows its empty layout on resume.
        main.resume();
        Ui.waitFor(() -> tab.getView().findViewById(R.id.emptyLayout).isShown());
    }

    // ---- rules ----

    @Test
    public void classNamesAreGradePlusNumberInOrderAndAnExistingOneIsRefused() {
        // An existing class with number 10 sets up the duplicate case at the end.
        server.addClass(me, "二年级10班");
        Activity create = Ui.open(CreateClassActivity.class);
        TextView done = create.findViewById(R.id.doneTextView);
        tap(create, "二年级");
        tap(create, "3班");
        assertTrue(done.isEnabled());
        // Tapping a ticked number again unticks it, which disables done and puts please_choose
        // back in the result label.
        tap(create, "3班");
        assertFalse(done.isEnabled());
        assertEquals(create.getString(R.string.please_choose), text(create.getWindow().getDecorView(), R.id.resultLabelTextView));
        // Custom numbers 30 and then 25 are added; the grid keeps numbers sorted, so after 20 come
        // 25, 30 and then the custom button.
        for (String number : new String[]{"30", "25"}) {
            tap(create, "自定义");
            Activity custom = Ui.follow(create);
            ((EditText) custom.findViewById(R.id.editText)).setText(number);
            custom.findViewById(R.id.actionTextView).performClick();
            giveResult(create, custom);
        }
        View twenty = find(create.getWindow().getDecorView(), "20班");
        ViewGroup grid = (ViewGroup) twenty.getParent();
        int at = grid.indexOfChild(twenty);
        assertEquals("25班", ((TextView) grid.getChildAt(at + 1)).getText().toString());
        assertEquals("30班", ((TextView) grid.getChildAt(at + 2)).getText().toString());
        assertEquals("自定义", ((TextView) grid.getChildAt(at + 3)).getText().toString());

        // Ticking the existing 10 makes done fail with create_failed_exist; with it unticked, the
        // two custom classes are created and recorded in TECaches.tempCreatedClassList in the
        // order they were added, 30 before 25.
        tap(create, "10班");
        done.performClick();
        Ui.waitForToast(create.getString(R.string.create_failed_exist));
        tap(create, "10班");
        done.performClick();
        Ui.waitFor(create::isFinishing);
        assertEquals(Arrays.asList("二年级30班", "二年级25班"), Arrays.asList(
                TECaches.tempCreatedClassList.get(0).getGrade_name(), TECaches.tempCreatedClassList.get(1).getGrade_name()));
    }

    @Test
    public void aNamedClassShowsItsNameWithItsGrade() {
        String classId = server.addClass(me, "一年级1班");
        // With a class_name set, the list row reads the name with the grade in parentheses, the
        // detail title shows the name alone and management shows both.
        server.classOf(classId).put("class_name", "向日葵班");
        MainActivity main = Ui.open(MainActivity.class, new Intent().putExtra("select_index", 2));
        RecyclerView list = classTab(main).getView().findViewById(R.id.recyclerView);
        Ui.waitFor(() -> laidOut(list).getChildCount() == 1);
        assertEquals("向日葵班（一年级1班）", text(list.getChildAt(0), R.id.textView));
        list.getChildAt(0).performClick();
        ClassDetailActivity detail = (ClassDetailActivity) Ui.follow(main);
        Ui.waitFor(() -> find(detail.getWindow().getDecorView(), "王芳") != null);
        assertEquals("向日葵班", text(detail.getWindow().getDecorView(), R.id.titleTextView));
        detail.findViewById(R.id.actionImageView).performClick();
        Activity manage = Ui.follow(detail);
        assertNotNull(find(manage.getWindow().getDecorView(), "向日葵班"));
        assertNotNull(find(manage.getWindow().getDecorView(), "一年级1班"));
    }

    @Test
    public void onlyClassesOfThisSchoolYearShowUntilAllAreAskedFor() {
        Calendar now = Calendar.getInstance();
        // The school year starts in August: from August on it began this calendar year, otherwise
        // the year before. In March of year Y, start is Y-1, so the last second of July in Y-1 is
        // outside and the last day of July in Y is inside.
        int start = now.get(Calendar.MONTH) >= Calendar.AUGUST ? now.get(Calendar.YEAR) : now.get(Calendar.YEAR) - 1;
        assertTrue(DateUtil.isCurrentSchoolYear(start + "-08-01 00:00:00"));
        assertFalse(DateUtil.isCurrentSchoolYear(start + "-07-31 23:59:59"));
        assertTrue(DateUtil.isCurrentSchoolYear((start + 1) + "-07-31"));
        assertFalse(DateUtil.isCurrentSchoolYear((start + 1) + "-08-01"));
        // An empty date counts as outside the school year.
        assertFalse(DateUtil.isCurrentSchoolYear(""));

        // One class created this school year with join_status 2 and one from the year before with
        // 1: only the first shows until show-all is tapped, which then hides itself.
        ArrayList<ClassData> found = new ArrayList<>(Arrays.asList(
                classData("100001", "一年级1班", start + "-09-01 08:00:00", 2),
                classData("100002", "二年级1班", (start - 1) + "-09-01 08:00:00", 1)));
        Activity find = Ui.open(FindClassActivity.class, new Intent().putExtra("search_number", "100001").putExtra("class_list", found));
        View screen = find.getWindow().getDecorView();
        assertNotNull(find(screen, "一年级1班"));
        assertNotNull(find(screen, "赵明老师 " + start + "-09-01 创建"));
        assertNull(find(screen, "二年级1班"));
        tap(find, "显示全部班级");
        assertNotNull(find(screen, "二年级1班"));
        assertNull(find(screen, "显示全部班级"));
        // Both status labels are disabled, so a class already joined or applied for cannot be
        // joined again.
        assertFalse(find(screen, "已加入").isEnabled());
        assertFalse(find(screen, "已申请").isEnabled());
    }

    @Test
    public void studentsAreFoundByNameClassNameOrNoteInAnyCaseAndTeachersByNameOnly() {
        String classId = server.addClass(me, "一年级1班");
        String lily = server.addMember(classId, "13900000001", "Lily", 2, true);
        server.addMember(classId, "13900000002", "张小明", 2, true);
        ((Map<String, String>) server.classOf(classId).get("names")).put(lily, "莉莉");
        ((Map<String, String>) server.classOf(classId).get("notes")).put(lily, "课代表");
        ClassDetailActivity detail = openDetail(classId, "莉莉（课代表）");
        View screen = detail.getWindow().getDecorView();
        EditText search = detail.findViewById(R.id.searchEditText);
        // For students, matching ignores case and covers the real name, the class name and the
        // note; teachers match by name only, so a keyword outside all of these finds nobody.
        for (String keyword : new String[]{"LILY", "莉莉", "课代表"}) {
            search.setText(keyword);
            Ui.idle();
            assertNotNull(keyword, find(screen, "莉莉（课代表）"));
            assertNull(keyword, find(screen, "张小明"));
            assertNull(keyword, find(screen, "王芳"));
        }
        search.setText("语文");
        Ui.idle();
        assertNotNull(find(screen, "没有找到相关成员"));
        search.setText("王");
        Ui.idle();
        assertNotNull(find(screen, "王芳"));
        assertNull(find(screen, "莉莉（课代表）"));
    }

    @Test
    public void aRecreatedClassScreenShowsOneMemberList() {
        String classId = server.addClass(me, "一年级1班");
        ActivityController<ClassDetailActivity> detail = Robolectric.buildActivity(ClassDetailActivity.class,
                new Intent().putExtra("class_name", "").putExtra("class_id", classId)).setup();
        Ui.waitFor(() -> find(detail.get().getWindow().getDecorView(), "王芳") != null);
        // After recreation the fragment manager must hold exactly one ClassDetailFragment.
        detail.recreate();
        Ui.waitFor(() -> find(detail.get().getWindow().getDecorView(), "王芳") != null);
        int lists = 0;
        for (Fragment fragment : detail.get().getSupportFragmentManager().getFragments()) {
            lists += fragment instanceof ClassDetailFragment ? 1 : 0;
        }
        assertEquals(1, lists);
    }

    @Test
    public void aSearchStaysAppliedWhenTheClassScreenReloadsOnReturn() {
        String classId = server.addClass(me, "一年级1班");
        server.addMember(classId, "13900000001", "张小明", 2, true);
        server.addMember(classId, "13900000002", "李小红", 2, true);
        ActivityController<ClassDetailActivity> detail = Robolectric.buildActivity(ClassDetailActivity.class,
                new Intent().putExtra("class_name", "").putExtra("class_id", classId)).setup();
        View screen = detail.get().getWindow().getDecorView();
        Ui.waitFor(() -> find(screen, "李小红") != null);
        pause(500);
        ((EditText) detail.get().findViewById(R.id.searchEditText)).setText("小明");
        Ui.idle();
        // The search typed before the pause must still filter the list that reloads on resume;
        // 1500 ms lets that reload land.
        detail.pause().resume();
        pause(1500);
        assertNotNull(find(screen, "张小明"));
        assertNull(find(screen, "李小红"));
    }

    @Test
    public void aNewSearchNumberOrLinkSearchesAgain() {
        String zhao = (String) server.addTeacher("13800000009", "赵明").get("open_member_id");
        String second = server.addClass(zhao, "二年级2班");
        String third = server.addClass(zhao, "三年级3班");
        ActivityController<FindClassActivity> find = Robolectric.buildActivity(FindClassActivity.class,
                new Intent().putExtra("search_number", "999999")).setup();
        View screen = find.get().getWindow().getDecorView();
        find.newIntent(new Intent().putExtra("search_number", second));
        Ui.waitFor(() -> find(screen, "二年级2班") != null);
        find.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("teacheredition://class?id=" + third)));
        Ui.waitFor(() -> find(screen, "三年级3班") != null);
    }

    @Test
    public void managementOffersChangesToTheAdminOnly() {
        String mine = server.addClass(me, "一年级1班");
        Activity manage = openManage(mine, "王芳").get();
        // For an admin with no other teacher, transfer gives no_other_teacher and the student
        // join-request row gives not_support_change.
        tap(manage, "转让管理权");
        assertEquals(manage.getString(R.string.no_other_teacher), Ui.toast());
        tap(manage, "学生加入申请");
        assertEquals(manage.getString(R.string.not_support_change), Ui.toast());

        String zhao = (String) server.addTeacher("13800000009", "赵明").get("open_member_id");
        String theirs = server.addClass(zhao, "二年级2班");
        server.addMember(theirs, "13800000001", "王芳", 1, true);
        server.addMember(theirs, "13900000001", "张小明", 2, true);
        // As a non-admin: the admin and today's creation date show, dissolve is hidden, tapping
        // the name starts nothing and copying the number still works.
        manage = openManage(theirs, "张小明").get();
        View screen = manage.getWindow().getDecorView();
        assertNotNull(find(screen, "赵明"));
        assertNotNull(find(screen, new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date())));
        assertNull(find(screen, "解散班级"));
        tap(manage, "二年级2班");
        assertNull(shadowOf(manage).peekNextStartedActivity());
        tap(manage, theirs);
        assertEquals(manage.getString(R.string.copy_succeed), Ui.toast());

        // A non-admin viewing a student gets no more button, and the name item starts nothing.
        ClassDetailActivity detail = openDetail(theirs, "张小明");
        tap(detail, "张小明");
        Activity user = Ui.follow(detail);
        assertFalse(user.findViewById(R.id.actionImageView).isShown());
        user.findViewById(R.id.nameItem).performClick();
        assertNull(shadowOf(user).peekNextStartedActivity());
    }

    @Test
    public void theAdminMayRemoveAnotherTeacherButNotThemself() {
        String classId = server.addClass(me, "一年级1班");
        server.addMember(classId, "13800000009", "赵明", 1, true);
        ClassDetailActivity detail = openDetail(classId, "赵明");
        // On the admin's own row there is no more button; on another teacher's row the name cannot
        // be edited, but the more sheet offers removing that teacher.
        tap(detail, "王芳");
        Activity self = Ui.follow(detail);
        assertFalse(self.findViewById(R.id.actionImageView).isShown());
        tap(detail, "赵明");
        Activity teacher = Ui.follow(detail);
        assertEquals(teacher.getString(R.string.teacher_detail), text(teacher.getWindow().getDecorView(), R.id.titleTextView));
        teacher.findViewById(R.id.nameItem).performClick();
        assertNull(shadowOf(teacher).peekNextStartedActivity());
        teacher.findViewById(R.id.actionImageView).performClick();
        Activity sheet = Ui.follow(teacher);
        assertNotNull(find(sheet.getWindow().getDecorView(), "移出该老师"));
    }

    @Test
    public void aTeacherApplicantIsBadgedAndJoinsAsTeacherAndTheBadgeStopsAt99() {
        String classId = server.addClass(me, "一年级1班");
        // 99 pending students plus one pending teacher make 100 requests, and the badge caps its
        // text at 99+.
        for (int i = 0; i < 99; i++) {
            server.addMember(classId, String.valueOf(13900000100L + i), "学生" + i, 2, false);
        }
        String zhao = server.addMember(classId, "13800000009", "赵明", 1, false);
        MainActivity main = Ui.open(MainActivity.class, new Intent().putExtra("select_index", 2));
        ClassFragment tab = classTab(main);
        Ui.waitFor(() -> tab.numberTextView.isShown());
        assertEquals("99+", tab.numberTextView.getText().toString());

        tab.numberTextView.performClick();
        Activity requests = Ui.follow(main);
        RecyclerView list = requests.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> laidOut(list).getChildCount() > 0);
        // The teacher applicant is listed first with the teacher mark and students without it;
        // passing them adds them to teachers, and students stays empty because none was passed.
        assertEquals("赵明", text(list.getChildAt(0), R.id.textView));
        assertTrue(list.getChildAt(0).findViewById(R.id.teacherTextView).isShown());
        assertFalse(list.getChildAt(1).findViewById(R.id.teacherTextView).isShown());
        list.getChildAt(0).findViewById(R.id.passTextView).performClick();
        Ui.waitFor(() -> ((List<?>) server.classOf(classId).get("teachers")).contains(zhao));
        assertTrue(((List<?>) server.classOf(classId).get("students")).isEmpty());
    }

    @Test
    public void aTeacherInviteUsesTheTeacherTextsAndLink() {
        String classId = server.addClass(me, "一年级1班");
        // A teacher invite, invite_role 1, uses the teacher title and description and
        // Api.getInviteUrl with 2, both in the share and in the copied text.
        InviteDialog invite = Ui.open(InviteDialog.class, new Intent().putExtra("invite_role", 1)
                .putExtra("class_id", classId).putExtra("grade_name", "一年级1班").putExtra("teacher_name", "赵明"));
        assertEquals("邀请老师", text(invite.getWindow().getDecorView(), R.id.textView));
        invite.findViewById(R.id.wxTextView).performClick();
        assertEquals("赵明老师：邀请你一起管理班级学生", ShareAction.lastShare.getWeb().getTitle());
        assertEquals("一年级1班 · 点击加入，一起管理班级", ShareAction.lastShare.getWeb().getDescription());
        assertEquals(Api.getInviteUrl(2, classId), ShareAction.lastShare.getWeb().getUrl());
        invite.findViewById(R.id.classNumberTextView).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请你在问问班级管理加入一年级1班，班级号：" + classId + "，" + Api.getInviteUrl(2, classId),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // With only class_list and no invite_role, the dialog shows the student invite, titled
        // with the signed-in teacher's name.
        ArrayList<ClassData> one = new ArrayList<>(Arrays.asList(classData(classId, "一年级1班", "", 2)));
        invite = Ui.open(InviteDialog.class, new Intent().putExtra("class_list", one));
        assertEquals(invite.getString(R.string.invite_student), text(invite.getWindow().getDecorView(), R.id.textView));
        invite.findViewById(R.id.wxTextView).performClick();
        assertEquals("王芳老师：邀请你加入班级", ShareAction.lastShare.getWeb().getTitle());
    }
}
