/*
 * Shows one class member's profile and, depending on who is logged in, offers editing and removal.
 * The member, admin id, class id and grade name come from saved state or the intent. Comparing the
 * stored login member id with the admin id sets isLoginUserAdmin, which controls the more button
 * and the student name and note editors. Edits go through EditNameActivity and are written into
 * the in-memory user on return. Removal goes through MoveOutASDialog and MoveOutDialog, whose
 * TECaches.moveOut flag makes onResume close this screen.
 */
package com.aldaza.teacheredition.ui.classes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.orhanobut.hawk.Hawk;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.User;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.ui.usercenter.EditNameActivity;
import com.aldaza.teacheredition.ui.widget.SettingItem;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.Constants;
import com.aldaza.teacheredition.utils.TECaches;

public class UserDetailActivity extends BaseNavActivity implements View.OnClickListener {

    private User user;
    /**
     * Class admin's member id, compared both with the logged-in member and with the member shown.
     */
    private String adminId = null;
    private String classId = null;
    private String gradeName = null;
    /**
     * True only when the logged-in member id equals adminId; it is computed once in onCreate.
     */
    private boolean isLoginUserAdmin = false;
    /**
     * The two request codes tell onActivityResult which EditNameActivity result has arrived.
     */
    private final int REQUEST_CODE_EDIT_NAME = 100;
    private final int REQUEST_CODE_EDIT_NOTE = 101;
    /**
     * Kept as fields so onActivityResult can update their detail text.
     */
    private SettingItem nameItem = null, subjectItem = null;
    private TextView nameTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView(R.layout.activity_user_detail);

        // Saved keys take priority over the intent and must match onSaveInstanceState.
        if (savedInstanceState != null) {
            user = (User) savedInstanceState.getSerializable("user");
            adminId = savedInstanceState.getString("admin_id");
            classId = savedInstanceState.getString("class_id");
            gradeName = savedInstanceState.getString("grade_name");
        } else {
            user = (User) getIntent().getSerializableExtra("user");
            adminId = getIntent().getStringExtra("admin_id");
            classId = getIntent().getStringExtra("class_id");
            gradeName = getIntent().getStringExtra("grade_name");
        }

        // The return skips all setup below, since every step reads user.
        if (user == null) {
            finish();
            return;
        }

        // Hawk returns the login member id stored under Constants.KEY_MEMBER_ID.
        String loginMemberId = Hawk.get(Constants.KEY_MEMBER_ID);
        isLoginUserAdmin = loginMemberId.equals(adminId);

        // role 1: teacher, role 2: student
        if (user.getRole() == 1) {
            setNavTitle(R.string.teacher_detail);

        } else if (user.getRole() == 2) {
            setNavTitle(R.string.student_detail);
        }

        // Order matters: isLoginUserAdmin is already set when these read it, and initBaseInfo
        // assigns nameTextView, which onActivityResult later uses.
        initNavBar();
        initBaseInfo();
        initExtraInfo();

        TextView callTextView = findViewById(R.id.callTextView);
        callTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // With no mobile number the tap does nothing.
                if (user != null && !TextUtils.isEmpty(user.getMobile())) {
                    Intent intent = new Intent(UserDetailActivity.this, CallASDialog.class);
                    intent.putExtra("mobile", user.getMobile());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Consumes the one-shot flag set by MoveOutDialog. It clears the flag so later screens are
        // not closed too, raises TECaches.refreshClass, and closes this view of a member who is no
        // longer in the class.
        if (TECaches.moveOut) {
            TECaches.refreshClass = true;
            TECaches.moveOut = false;
            finish();
        }
    }

    private void initNavBar() {
        // The more button appears only for an admin viewing someone else. Example: with admin id
        // B, viewing member B shows no removal option.
        if (isLoginUserAdmin && !user.getOpen_member_id().equals(adminId)) {
            actionImageView.setImageResource(R.drawable.icon_more);
            actionImageView.setVisibility(View.VISIBLE);
            actionImageView.setOnClickListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("user", user);
        outState.putString("admin_id", adminId);
        outState.putString("class_id", classId);
        outState.putString("grade_name", gradeName);
    }

    private void initBaseInfo() {
        if (user == null) return;

        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners((int) CommonUtils.dip2px(this, 8)));

        ImageView imageView = findViewById(R.id.imageView);
        Glide.with(this).load(user.getPortrait()).apply(requestOptions).into(imageView);

        nameTextView = findViewById(R.id.textView);

        // The header uses getDisplayName, while the name row shows getName_in_class.
        nameTextView.setText(user.getDisplayName());

        TextView detailTextView = findViewById(R.id.detailTextView);
        if (user.getRole() == 1) {
            // The label and member id are joined with no separator, for example label + "123".
            detailTextView.setText(String.format("%s%s", getString(R.string.teacher_id_label), user.getOpen_member_id()));
        } else if (user.getRole() == 2) {
            detailTextView.setText(String.format("%s%s", getString(R.string.student_id_label), user.getOpen_member_id()));
        }
    }

    private void initExtraInfo() {
        if (user == null) return;

        nameItem = findViewById(R.id.nameItem);
        nameItem.setDetailText(user.getName_in_class());

        subjectItem = findViewById(R.id.subjectItem);
        // Teacher rows are never editable, and for teachers the second row shows subjects.
        if (user.getRole() == 1) {
            nameItem.showRightImageView(false);
            subjectItem.showRightImageView(false);
            subjectItem.setText(getString(R.string.subject));
            subjectItem.setDetailText(user.getSubjects());
        } else if (user.getRole() == 2) {
            // For students the same row is reused to show the note.
            subjectItem.setText(getString(R.string.note));
            subjectItem.setDetailText(user.getNote());

            // only the class admin may edit a student's name and note
            if (isLoginUserAdmin) {
                nameItem.showRightImageView(true);
                subjectItem.showRightImageView(true);
                nameItem.setOnClickListener(this);
                subjectItem.setOnClickListener(this);
            } else {
                nameItem.showRightImageView(false);
                subjectItem.showRightImageView(false);
                nameItem.setOnClickListener(null);
                subjectItem.setOnClickListener(null);
            }
        }

        SettingItem gradeItem = findViewById(R.id.gradeItem);
        // A non-empty grade name from the caller takes priority; otherwise the member's own grade
        // name is shown.
        gradeItem.setDetailText(TextUtils.isEmpty(gradeName) ? user.getGrade_name() : gradeName);

        SettingItem mobileItem = findViewById(R.id.mobileItem);
        mobileItem.setDetailText(CommonUtils.getDisplayPhone(user.getMobile()));
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // nameItem and subjectItem get this listener only when an admin views a student, and
        // actionImageView only through initNavBar.
        if (v.getId() == R.id.nameItem) {
            Intent intent = new Intent(this, EditNameActivity.class);
            intent.putExtra("name", user.getName_in_class());
            intent.putExtra("class_id", classId);
            intent.putExtra("member_id", user.getOpen_member_id());
            // type 1 edits the in-class name and type 2 below edits the note; both return the new
            // text under "new_value".
            intent.putExtra("type", EditNameActivity.TYPE_NAME_FOR_CLASS);
            startActivityForResult(intent, REQUEST_CODE_EDIT_NAME);

        } else if (v.getId() == R.id.subjectItem) {
            Intent intent = new Intent(this, EditNameActivity.class);
            intent.putExtra("name", user.getNote());
            intent.putExtra("class_id", classId);
            intent.putExtra("member_id", user.getOpen_member_id());
            intent.putExtra("type", EditNameActivity.TYPE_NOTE_FOR_CLASS);
            intent.putExtra("title", getString(R.string.note));
            startActivityForResult(intent, REQUEST_CODE_EDIT_NOTE);
        } else if (v.getId() == R.id.actionImageView) {
            Intent intent = new Intent(this, MoveOutASDialog.class);
            intent.putExtra("user", user);
            intent.putExtra("class_id", classId);
            intent.putExtra("grade_name", gradeName);
            // Not started for a result: removal is detected through TECaches.moveOut in onResume.
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both branches update the in-memory user first and then redraw from it. The header is
        // recomputed after either edit so it matches the changed fields; nothing is sent back to
        // this screen's caller.
        if (requestCode == REQUEST_CODE_EDIT_NAME) {
            if (resultCode == RESULT_OK && data != null) {
                user.setName_in_class(data.getStringExtra("new_value"));
                // After an edit the row shows getRawNameInClass, whereas initExtraInfo showed
                // getName_in_class.
                nameItem.setDetailText(user.getRawNameInClass());
                nameTextView.setText(user.getDisplayName());
            }
        } else if (requestCode == REQUEST_CODE_EDIT_NOTE) {
            if (resultCode == RESULT_OK && data != null) {
                user.setNote(data.getStringExtra("new_value"));
                subjectItem.setDetailText(user.getNote());
                nameTextView.setText(user.getDisplayName());
            }
        }
    }
}
