/*
 * Lets the user pick one class from the serialized "class_list" extra and then shares a link for
 * that class. The "mode" extra decides what a tap does. Notice mode shares the notice URL built
 * from the class's open message id. Invite mode shares an invite URL for the class id, or copies
 * invite text when the platform index is -1. Sharing goes through shareUrlCommon and copyLink from
 * BaseDialog, with the "platform_index" extra choosing QQ (1), DingTalk (2) or WeChat (any other
 * value). A missing or empty class list closes the dialog at once.
 */
package com.aldaza.teacheredition.ui.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.orhanobut.hawk.Hawk;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.ClassData;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.ui.BaseDialog;
import com.aldaza.teacheredition.ui.classes.ClassListAdapter;
import com.aldaza.teacheredition.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选择班级，用于邀请联系人和通告分享
 */

public class ChooseClassForShareDialog extends BaseDialog {

    private RecyclerView recyclerView;
    private ClassListAdapter adapter;
    private List<ClassData> classDataList = new ArrayList<>();
    /**
     * This is only a default. onCreate replaces it with the "mode" extra, which falls back to the
     * same value.
     */
    private int mode = MODE_SHARE_NOTICE;

    /**
     * Only these two values are acted on in the click listener. Any other mode makes a tap do
     * nothing.
     */
    public static final int MODE_SHARE_NOTICE = 0;
    public static final int MODE_INVITE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_choose_class);

        ImageView collpaseImageView = findViewById(R.id.collpaseImageView);
        collpaseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClassListAdapter(this, ClassListAdapter.MODE_SHARE);
        recyclerView.setAdapter(adapter);

        Intent intent = getIntent();

        classDataList = (List<ClassData>) intent.getSerializableExtra("class_list");

        // Returning after finish() keeps the adapter empty and skips registering the click
        // listener, since there is nothing to choose.
        if (classDataList == null || classDataList.size() == 0) {
            finish();
            return;
        }

        mode = getIntent().getIntExtra("mode", MODE_SHARE_NOTICE);

        adapter.setClassDataList(classDataList);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                int pos = (int) v.getTag();
                // The same list object was given to the adapter, so the tag position indexes both
                // the same way.
                ClassData classData = classDataList.get(pos);
                if (mode == MODE_SHARE_NOTICE) {
                    shareNotice(classData);
                } else if (mode == MODE_INVITE) {
                    inviteShare(classData.getOpen_class_id(), classData.getGrade_name());
                }
            }
        });
    }

    private void shareNotice(ClassData classData) {
        String title = getIntent().getStringExtra("share_title");
        String content = String.format(Locale.getDefault(), getString(R.string.share_content), classData.getGrade_name());
        // Mapping: 1 gives QQ, 2 gives DINGTALK, and 0 or any other value gives WEIXIN. Here -1
        // has no special meaning and also falls to WEIXIN.
        int platformIndex = getIntent().getIntExtra("platform_index", 0);
        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
        if (platformIndex == 1) {
            platform = SHARE_MEDIA.QQ;
        } else if (platformIndex == 2) {
            platform = SHARE_MEDIA.DINGTALK;
        }

        // The notice link is keyed by the class's open message id, not by its class id.
        String shareUrl = Api.getShareNoticeUrl(classData.getOpenMessageId());

        shareUrlCommon(platform, title, content, shareUrl, null);
    }

    private void inviteShare(String open_class_id, String className) {
        String inviteText = getString(R.string.invite_notice);
        String contentFormat = getString(R.string.share_content);
        int roleType = Api.NOTICE_TYPE_INVITE_STUDENT;
        // The default of 2 keeps the student-invite texts and NOTICE_TYPE_INVITE_STUDENT. Only a
        // value of 1 switches all three to the teacher variants.
        int inviteRole = getIntent().getIntExtra("invite_role", 2);
        if (inviteRole == 1) {
            inviteText = getString(R.string.invite_notice_student);
            contentFormat = getString(R.string.share_content_teacher);
            roleType = Api.NOTICE_TYPE_INVITE_TEACHER;
        }

        // If no user name is stored, Hawk returns null and String.format writes "null" into the
        // title.
        String userName = Hawk.get(Constants.KEY_USER_NAME);
        String shareTitle = String.format(Locale.getDefault(), getString(R.string.share_title), userName, inviteText);
        String shareContent = String.format(Locale.getDefault(), contentFormat, className);

        String shareUrl = Api.getInviteUrl(roleType, open_class_id);

        int platformIndex = getIntent().getIntExtra("platform_index", 0);

        // -1 is checked before the platform mapping, so it copies text to the clipboard instead of
        // opening a share target. The copied text is the formatted invite text, a full-width comma
        // and the invite URL.
        if (platformIndex == -1) {
            String copy_content =
                    String.format(Locale.getDefault(), getString(R.string.invite_content),
                            getResources().getString(R.string.app_name), open_class_id, className) + "，" + shareUrl;
            copyLink(copy_content, R.string.copy_succeed_class);
            return;
        }

        // This uses the same index-to-platform mapping as shareNotice.
        SHARE_MEDIA media = SHARE_MEDIA.WEIXIN;
        if (platformIndex == 1) {
            media = SHARE_MEDIA.QQ;
        } else if (platformIndex == 2) {
            media = SHARE_MEDIA.DINGTALK;
        }

        shareUrlCommon(media, shareTitle, shareContent, shareUrl, null);
    }
}
