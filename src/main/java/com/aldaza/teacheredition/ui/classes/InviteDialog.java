/*
 * Shows a class-invite sheet whose buttons either share an invite link to WeChat or QQ or copy the
 * invite text to the clipboard. onCreate reads the role, class id, grade name, optional class list
 * and title from the launching intent into fields. onClick maps each button to share, passing a
 * null platform for copying. share then settles which class to invite to: the one named in the
 * intent, the only entry of a one-class list, or a class picked in ChooseClassForShareDialog for
 * any other list. directShare builds the role-dependent title, body and URL and hands them to the
 * base class's share or copy helpers.
 */
package com.aldaza.teacheredition.ui.classes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.orhanobut.hawk.Hawk;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.ClassData;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.ui.BaseDialog;
import com.aldaza.teacheredition.ui.notice.ChooseClassForShareDialog;
import com.aldaza.teacheredition.utils.Constants;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class InviteDialog extends BaseDialog implements View.OnClickListener {

    private String classId;
    private String gradeName;
    private TextView qqTextView,wxTextView;
    private TextView classNumberTextView;
    private ImageView closeImageView;
    private int inviteRole; //1 是老师  2 是学生
    /**
     * Stays null unless the intent carries class_list; when it is set, share takes the class from
     * this list and ignores the intent's class_id and teacher_name.
     */
    private List<ClassData> classDataList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_invite);

        TextView textView = findViewById(R.id.textView);
        closeImageView = findViewById(R.id.collpaseImageView);
        wxTextView = findViewById(R.id.wxTextView);
        qqTextView = findViewById(R.id.qqTextView);
        classNumberTextView = findViewById(R.id.classNumberTextView);

        closeImageView.setOnClickListener(this);
        wxTextView.setOnClickListener(this);
        qqTextView.setOnClickListener(this);
        classNumberTextView.setOnClickListener(this);

        // Role defaults to 2 when the extra is missing, so the student-invite texts are the
        // fallback throughout this class.
        inviteRole = getIntent().getIntExtra("invite_role", 2);
        classId = getIntent().getStringExtra("class_id");
        gradeName = getIntent().getStringExtra("grade_name");
        if(getIntent().hasExtra("class_list")){
            // The cast is unchecked: the extra is taken to be the List<ClassData> the caller put
            // in, and any other type fails only when elements are read.
            classDataList = (List<ClassData>) getIntent().getSerializableExtra("class_list");
        }

        String title = getIntent().getStringExtra("title");
        // An explicit title wins; without one, only role 2 gets the invite_student text and role 1
        // keeps whatever the layout already shows.
        if(!TextUtils.isEmpty(title)){
            textView.setText(title);
        }else{
            if(inviteRole == 2){
                textView.setText(R.string.invite_student);
            }
        }
    }

    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if(view.getId() == R.id.collpaseImageView){
            finish();
        }else if(view.getId() == R.id.wxTextView){
            // The second argument is the platform index forwarded to the class chooser: 0 for
            // WeChat, 1 for QQ and -1 for copying the link.
            share(SHARE_MEDIA.WEIXIN, 0);
        }else if(view.getId() == R.id.qqTextView){
            share(SHARE_MEDIA.QQ, 1);
        }else if(view.getId() == R.id.classNumberTextView){
            share(null, -1);
        }
    }

    private void share(SHARE_MEDIA shareMedia, int platformIndex){
        if(classDataList != null){
            // Exactly one class is shared straight away; any other size, including an empty list,
            // opens the chooser instead.
            if(classDataList.size() == 1){
                ClassData classData = classDataList.get(0);
                // Overwrites the classId and gradeName fields with the listed class, so later
                // clicks reuse these values.
                classId = classData.getOpen_class_id();
                String teacherName = classData.getAdmin_name();
                // Falls back to the signed-in user's name stored in Hawk when the class has no
                // admin name.
                if(TextUtils.isEmpty(teacherName)){
                    teacherName = Hawk.get(Constants.KEY_USER_NAME);
                }
                gradeName = classData.getGrade_name();
                directShare(shareMedia, teacherName, classId, gradeName);
            }else{
                Intent intent = new Intent(this, ChooseClassForShareDialog.class);
                intent.putExtra("platform_index", platformIndex);
                intent.putExtra("class_list", (Serializable) classDataList);
                intent.putExtra("invite_role", inviteRole);
                intent.putExtra("mode", ChooseClassForShareDialog.MODE_INVITE);
                startActivity(intent);
                // The chooser takes over the sharing, so this dialog closes instead of staying
                // underneath it.
                finish();
            }
        }else{
            // Without a list, the teacher name comes from the intent extra, while class id and
            // grade name are the values read in onCreate.
            directShare(shareMedia, getIntent().getStringExtra("teacher_name"), classId, gradeName);
        }
    }

    private void directShare(SHARE_MEDIA shareMedia, String teacherName, String classId, String gradeName){
        String inviteNotice = getString(R.string.invite_notice);
        String content = getString(R.string.share_content);
        // These defaults apply to every role other than 1; role 1 switches to the teacher-side
        // strings and invite type 2, which changes the URL built by Api.getInviteUrl.
        int inviteType = Api.NOTICE_TYPE_INVITE_STUDENT;
        String roleName = "问问班级";
        if(inviteRole == 1){
            inviteNotice = getString(R.string.invite_notice_student);
            content = getString(R.string.share_content_teacher);
            inviteType = Api.NOTICE_TYPE_INVITE_TEACHER;
            roleName = "问问班级管理";
        }

        // share_title is filled with the teacher name and then the notice text; share_content is
        // filled with the grade name only.
        String title = String.format(Locale.getDefault(), getString(R.string.share_title), teacherName, inviteNotice);
        content = String.format(Locale.getDefault(), content, gradeName);
        String url = Api.getInviteUrl(inviteType, classId);
        String image = null;

        if(shareMedia == null){ //表示复制班级邀请链接
            // The copied text is the formatted invite line followed by a full-width comma and the
            // URL.
            String copyContent = String.format(Locale.getDefault(), getString(R.string.invite_content), roleName, classId, gradeName) + "，" + url;
            copyLink(copyContent, R.string.copy_succeed_class);
        }else{
            shareUrlCommon(shareMedia, title, content, url, image);
        }
    }
}
