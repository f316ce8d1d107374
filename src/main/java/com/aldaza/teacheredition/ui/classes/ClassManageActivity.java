/*
 * Shows and edits the settings of the class held in TECaches.currentClassData as a list of
 * key/value rows built on the user-info screen it extends. initData builds the rows, with
 * different rows and editability depending on whether the stored member id matches the class admin
 * id. Row clicks, keyed by each item's string key, open editors, confirmation dialogs, invite
 * screens or the clipboard. onActivityResult applies their results by request code: it patches a
 * single row in place, or calls the server to quit or dismiss the class. The shared TECaches flags
 * tell other screens to reload class data after a change.
 */
package com.aldaza.teacheredition.ui.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.ClassData;
import com.aldaza.teacheredition.models.UserInfoItem;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.AppError;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.ui.usercenter.ChangeSchoolActivity;
import com.aldaza.teacheredition.ui.usercenter.UserInfoActivity;
import com.aldaza.teacheredition.ui.widget.BaseAlertDialog;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.Constants;
import com.aldaza.teacheredition.utils.DateUtil;
import com.aldaza.teacheredition.utils.TECaches;

import java.util.ArrayList;

public class ClassManageActivity extends UserInfoActivity {
    /**
     * Request codes let onActivityResult tell apart the four screens started for a result; each
     * must stay distinct.
     */
    private final int REQUEST_CODE_EDIT_CLASS_NAME = 1000;
    private final int REQUEST_CODE_QUIT_CLASS = 1001;
    private final int REQUEST_CODE_DISMISS_CLASS = 1002;
    private final int REQUEST_CODE_EDIT_SCHOOL = 1003;
    /**
     * Snapshot of TECaches.currentClassData; onResume compares it by reference to detect that the
     * cached class was replaced.
     */
    private ClassData classData = null;
    /**
     * Resolved once in onCreate so customBindViewHolder does not look the colors up on every bind.
     */
    private int colorPrimary = 0;
    private int colorDarkGrey = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field is already set when the base class's setup runs;
        // finish() only schedules closing, so the rest of onCreate still executes.
        classData = TECaches.currentClassData;
        if (classData == null) {
            finish();
        }
        super.onCreate(savedInstanceState);
        setNavTitle(R.string.class_manage);
        colorPrimary = getResources().getColor(R.color.colorPrimary);
        colorDarkGrey = getResources().getColor(R.color.colorDarkGrey);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A reference comparison, not equals: any new object in the cache counts as a change, even
        // one with the same contents. The flags are set so that other screens reload the class
        // list and notice count.
        if (classData != TECaches.currentClassData) {
            TECaches.refreshClass = true;
            TECaches.refreshNoticeNumber = true;
            classData = TECaches.currentClassData;
            initData();
        }
    }

    @Override
    public void initData() {
        // The same list instance is reused across rebuilds, so an adapter built over it sees the
        // new rows once notified.
        if (dataList == null) {
            dataList = new ArrayList<UserInfoItem>();
        } else {
            dataList.clear();
        }

        // Incremented only for the first one or two rows. For an admin the avatar gets 1 and the
        // class name 2; for anyone else the class name gets 1.
        int addItemType = 1;
        // Admin status comes from comparing the member id stored in Hawk with the class's admin
        // id; it decides which rows appear and whether the name row is editable.
        boolean isAdmin = ((String)Hawk.get(Constants.KEY_MEMBER_ID)).equals(classData.getOpen_admin_id());
        if (isAdmin) {
            dataList.add(new UserInfoItem("avatar", "头像", classData == null ? "" : classData.getPortrait(), addItemType++));
        }
        UserInfoItem classNameItem = new UserInfoItem("class_name", "班级名称", classData == null ? "" : classData.getClass_name(), addItemType++);
        classNameItem.setCanModify(isAdmin);
        dataList.add(classNameItem);
        // The unit row is read-only for everyone, so clicks on it return early in customItemClick.
        UserInfoItem classCode = new UserInfoItem("grade_name", "班级单位", classData == null ? "" : classData.getGrade_name(), 2);
        classCode.setCanModify(false);
        dataList.add(classCode);
        UserInfoItem classNumber = new UserInfoItem("class_id", "班级号(进班级)", classData == null ? "" : classData.getOpen_class_id(), 2);
        // Both branches add the class number row; only the admin also gets a school row here, and
        // it is not marked read-only, so its click opens the school picker.
        if (isAdmin) {
            dataList.add(classNumber);
            UserInfoItem school = new UserInfoItem("school", "所属学校", classData == null ? "" : classData.getSchool_name(), 2);
            dataList.add(school);
        } else {
            dataList.add(classNumber);
        }
        // Invite rows exist only in the teacher build of the app.
        if (CommonUtils.isTeacherApp()) {
            dataList.add(new UserInfoItem("invite_student", "邀请学生", "", 1));
            dataList.add(new UserInfoItem("invite_teacher", "邀请老师", "", 3));
        }
        if (isAdmin) {
            dataList.add(new UserInfoItem("join_setting", "学生加入申请", "审核后可加入班级", 1));
            dataList.add(new UserInfoItem("quit_setting", "学生退出班级", "学生不可退出班级", 3));
            dataList.add(new UserInfoItem("transfer_admin", "转让管理权", "", 1));
            dataList.add(new UserInfoItem("quit_class", "退出班级", "", 2));
            dataList.add(new UserInfoItem("dismiss_class", "解散班级", "", 3));
        } else {
            UserInfoItem adminTeacher = new UserInfoItem("admin_teacher", "管理老师", classData == null ? "" : classData.getAdmin_name(), 1);
            adminTeacher.setCanModify(false);
            dataList.add(adminTeacher);
            UserInfoItem school = new UserInfoItem("school", "所属学校", classData == null ? "" : classData.getSchool_name(), 2);
            school.setCanModify(false);
            dataList.add(school);
            UserInfoItem createTime = new UserInfoItem("create_time", "创建时间", classData == null ? "" : DateUtil.getChineseDateString(classData.getCreatedTime()), 3);
            createTime.setCanModify(false);
            dataList.add(createTime);
            dataList.add(new UserInfoItem("quit_class", "退出班级", "", 4));
        }
        // The adapter may not exist yet on the first build, so notifying is skipped then.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void customBindViewHolder(UserInfoAdapter.UserInfoViewHolder holder, int position) {
        super.customBindViewHolder(holder, position);
        // The class number row gets the primary color and a copy icon. Every other row is reset
        // explicitly so that a reused holder does not keep that styling.
        if (dataList.get(position).getKey().equals("class_id")) {
            holder.valueTextView.setTextColor(colorPrimary);
            holder.rightImageView.setImageResource(R.drawable.copy);
        } else {
            holder.valueTextView.setTextColor(colorDarkGrey);
            holder.rightImageView.setImageResource(R.drawable.item_arrow);
        }
    }

    @Override
    public void customItemClick(int position) {
        UserInfoItem item = dataList.get(position);
        // Read-only rows ignore clicks entirely, so every branch below is reached only for rows
        // that were not marked non-modifiable.
        if (!item.isCanModify()) {
            return;
        }
        if (item.getKey().equals("class_name")) {
            Intent intent = new Intent(this, EditClassNameActivity.class);
            intent.putExtra("name", item.getValue());
            if (classData != null) {
                intent.putExtra("class_id", classData.getOpen_class_id());
            }
            startActivityForResult(intent, REQUEST_CODE_EDIT_CLASS_NAME);
        } else if (item.getKey().equals("join_setting") || item.getKey().equals("quit_setting")) {
            showYellowToast(R.string.not_support_change);
        } else if (item.getKey().equals("transfer_admin")) {
            if (classData != null && classData.getTeacherList() != null) {
                // A teacher list of size 1 means there is nobody to hand admin rights to. If the
                // list is null, nothing happens at all.
                if (classData.getTeacherList().size() == 1) {
                    showYellowToast(R.string.no_other_teacher);
                } else {
                    startActivity(new Intent(this, TransferAdminActivity.class));
                }
            }
        } else if (item.getKey().equals("invite_student")) {
            Intent intent = new Intent(this, InviteDialog.class);
            // Role 2 invites a student; the teacher branch below sends role 1 with otherwise
            // identical extras.
            intent.putExtra("invite_role", 2);
            intent.putExtra("class_id", classData.getOpen_class_id());
            intent.putExtra("grade_name", classData.getGrade_name());
            intent.putExtra("teacher_name", classData.getAdmin_name());
            startActivity(intent);
        } else if (item.getKey().equals("invite_teacher")) {
            Intent intent = new Intent(this, InviteDialog.class);
            intent.putExtra("invite_role", 1);
            intent.putExtra("class_id", classData.getOpen_class_id());
            intent.putExtra("grade_name", classData.getGrade_name());
            intent.putExtra("teacher_name", classData.getAdmin_name());
            startActivity(intent);
        } else if (item.getKey().equals("quit_class")) {
            Intent intent = new Intent(this, BaseAlertDialog.class);
            intent.putExtra("title", getString(R.string.confirm_quit));
            intent.putExtra("content", getString(R.string.confirm_quit_tip));
            startActivityForResult(intent, REQUEST_CODE_QUIT_CLASS);
        } else if (item.getKey().equals("dismiss_class")) {
            Intent intent = new Intent(this, BaseAlertDialog.class);
            intent.putExtra("title", getString(R.string.confirm_dismiss));
            intent.putExtra("content", getString(R.string.confirm_dismiss_tip));
            startActivityForResult(intent, REQUEST_CODE_DISMISS_CLASS);
        } else if (item.getKey().equals("class_id")) {
            // Copies the class number; both outcomes use the green toast, with the message as the
            // only difference.
            if (CommonUtils.copyText(this, classData.getOpen_class_id())) {
                showGreenToast(R.string.copy_succeed);
            } else {
                showGreenToast(R.string.copy_failed);
            }
        } else if (item.getKey().equals("school")) {
            Intent intent = new Intent(this, ChangeSchoolActivity.class);
            intent.putExtra("school", item.getValue());
            intent.putExtra("class_id", classData.getOpen_class_id());
            // The mode extra tells the shared school picker that it is editing a class rather than
            // the user's own school.
            intent.putExtra("mode", ChangeSchoolActivity.MODE_CLASS_MANAGE);
            startActivityForResult(intent, REQUEST_CODE_EDIT_SCHOOL);
        }
    }

    @Override
    public void customUploadAvatar(final String avatarUrl, final String imagePath) {
        // Skipped when the upload produced no URL or no class is loaded. The server receives the
        // remote URL under the field "portrait".
        if (!TextUtils.isEmpty(avatarUrl) && classData != null) {
            Api.modifyClassInfo(classData.getOpen_class_id(), "portrait", avatarUrl).execute(new Response<ResponseData>(ResponseData.class) {
                @Override
                public void onSucceed(ResponseData responseData) {
                    int index = -1;
                    TECaches.refreshClass = true;
                    // The row shows the local image path rather than the uploaded URL. It is found
                    // by key, not position, because its index depends on admin status.
                    for (int i = 0; i < dataList.size(); i++) {
                        UserInfoItem item = dataList.get(i);
                        if (item.getKey().equals("avatar")) {
                            index = i;
                            item.setValue(imagePath);
                            break;
                        }
                    }
                    if (index != -1) {
                        adapter.notifyItemChanged(index);
                    }
                    // Dismisses the base class's toast once the change is saved.
                    wjToast.dismiss();
                }
            }, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT_CLASS_NAME) {
            if (resultCode == RESULT_OK && data != null) {
                String newName = data.getStringExtra("new_class_name");
                // An empty or missing name leaves the row and the refresh flag untouched.
                if (!TextUtils.isEmpty(newName)) {
                    TECaches.refreshClass = true;
                    int index = -1;
                    // The row is located by key because its position shifts with admin status;
                    // only that one row is redrawn.
                    for (int i = 0; i < dataList.size(); i++) {
                        UserInfoItem item = dataList.get(i);
                        if (item.getKey().equals("class_name")) {
                            index = i;
                            item.setValue(newName);
                            break;
                        }
                    }
                    if (index != -1) {
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_EDIT_SCHOOL) {
            if (resultCode == RESULT_OK && data != null) {
                String newName = data.getStringExtra("new_school_name");
                // Same in-place patch as the class name, applied to the "school" row; no TECaches
                // flag is set here.
                if (!TextUtils.isEmpty(newName)) {
                    int index = -1;
                    for (int i = 0; i < dataList.size(); i++) {
                        UserInfoItem item = dataList.get(i);
                        if (item.getKey().equals("school")) {
                            index = i;
                            item.setValue(newName);
                            break;
                        }
                    }
                    if (index != -1) {
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_QUIT_CLASS) {
            if (resultCode == RESULT_OK) {
                Api.quitClass(classData.getOpen_class_id()).execute(new Response<ResponseData>(ResponseData.class) {
                    @Override
                    public void onSucceed(ResponseData responseData) {
                        // classGone and refreshClass signal the other screens that this class no
                        // longer applies to the user.
                        TECaches.classGone = true;
                        TECaches.refreshClass = true;
                        if (TECaches.classDataList != null) {
                            int listIndex = -1;
                            for (int m = 0; m < TECaches.classDataList.size(); m++) {
                                // The local name shadows the field, which is why the comparison
                                // reaches the field through ClassManageActivity.this. Only the
                                // first entry with a matching class id is removed.
                                ClassData classData = TECaches.classDataList.get(m);
                                if (classData.getOpen_class_id().equals(ClassManageActivity.this.classData.getOpen_class_id())) {
                                    listIndex = m;
                                    break;
                                }
                            }
                            if (listIndex != -1) {
                                TECaches.classDataList.remove(listIndex);
                            }
                        }
                        finish();
                    }

                    @Override
                    public void onError(Activity activity, AppError error) {
                        // A denied quit is reported with a red toast; every other error uses
                        // yellow.
                        if (error == AppError.ERROR_QUIT_CLASS_DENIED) {
                            showRedToast(error.getMsg());
                        } else {
                            showYellowToast(error.getMsg());
                        }
                    }
                }, this);
            }
        } else if (requestCode == REQUEST_CODE_DISMISS_CLASS) {
            if (resultCode == RESULT_OK) {
                Api.dismissClass(classData.getOpen_class_id()).execute(new Response<ResponseData>(ResponseData.class) {
                    @Override
                    public void onSucceed(ResponseData responseData) {
                        // Dismiss sets the same flags as quit but does not remove the class from
                        // TECaches.classDataList; it relies on refreshClass for the reload.
                        TECaches.classGone = true;
                        TECaches.refreshClass = true;
                        finish();
                    }
                }, this);
            }
        }
    }

    @Override
    public int getDefaultAvatar() {
        // Placeholder drawable that the base screen uses for the avatar row of a class.
        return R.drawable.default_class;
    }
}
