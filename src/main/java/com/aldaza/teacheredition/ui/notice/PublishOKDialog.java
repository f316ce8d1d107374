/*
 * Dialog shown after a notice is published, or opened only for sharing, with a close icon and
 * three share platform buttons. In the default publish mode it takes the created notice data left
 * in TECaches. It then shares directly when the notice went to one class, or hands a per-class
 * list to ChooseClassForShareDialog. In share mode every value comes from the launch extras
 * through directShare. Both paths build the title and description from the same string formats and
 * end in shareUrlCommon.
 */
package com.aldaza.teacheredition.ui.notice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.ClassData;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.data.CreateNoticeResponseData;
import com.aldaza.teacheredition.ui.BaseDialog;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.Constants;
import com.aldaza.teacheredition.utils.TECaches;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 发通知成功后弹出框
 */
public class PublishOKDialog extends BaseDialog implements View.OnClickListener {

    public final static int TYPE_PUBLISH = 0; //默认类型，发布通知成功后弹出
    public final static int TYPE_SHARE = 1; //直接分享用

    private ImageView closeImageView;
    private ImageView wxImageView;
    private ImageView qqImageView;
    private ImageView ddImageView;
    /**
     * Taken from TECaches in onCreate; when it is null, publish-mode sharing does nothing.
     */
    private CreateNoticeResponseData.CreateNoticeData createNoticeData;
    private int type = TYPE_PUBLISH; //类型，默认发布成功后弹出

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_publish_ok);
        TextView textView = findViewById(R.id.textView);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        }
        // Any value other than TYPE_SHARE behaves like the publish type in prepareShare.
        type = getIntent().getIntExtra("type", TYPE_PUBLISH);
        closeImageView = findViewById(R.id.collpaseImageView);
        wxImageView = findViewById(R.id.wxImageView);
        qqImageView = findViewById(R.id.qqImageView);
        ddImageView = findViewById(R.id.ddImageView);
        closeImageView.setOnClickListener(this);
        wxImageView.setOnClickListener(this);
        qqImageView.setOnClickListener(this);
        ddImageView.setOnClickListener(this);
        createNoticeData = TECaches.createNoticeData;
        // Clearing the cache means a later dialog will not show this notice's data; from here on
        // the value lives only in this field.
        TECaches.createNoticeData = null; //用过就清掉
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.collpaseImageView) {
            finish();
        } else if (v.getId() == R.id.wxImageView) {
            // The second argument is the platform index passed on to the class chooser: 0, 1 and 2
            // for the three buttons in order.
            prepareShare(SHARE_MEDIA.WEIXIN, 0);
        } else if (v.getId() == R.id.qqImageView) {
            prepareShare(SHARE_MEDIA.QQ, 1);
        } else if (v.getId() == R.id.ddImageView) {
            prepareShare(SHARE_MEDIA.DINGTALK, 2);
        }
    }

    /**
     * Share mode skips the cached notice data entirely. Otherwise the method needs non-null data
     * with at least one class entry and returns silently without it.
     */
    private void prepareShare(SHARE_MEDIA media, int index) {
        //直接分享
        if (type == TYPE_SHARE) {
            directShare(media);
            return;
        }
        if (createNoticeData == null) return;
        if (createNoticeData.getData() == null) return;
        List<CreateNoticeResponseData.NoticeClassData> listData = createNoticeData.getData();
        if (listData == null || listData.size() <= 0) return;
        // The title is filled with the teacher name and the notice title with its HTML tags
        // stripped.
        String shareTitle = String.format(Locale.getDefault(), getString(R.string.share_title), createNoticeData.getTeacher_name(), CommonUtils.delHTMLTag(createNoticeData.getTitle()));
        // With one class, the share URL is built from that class's open message id and the
        // description from its grade name.
        if (listData.size() == 1) {
            //只有1个班级直接分享
            ClassData data = listData.get(0).getClassData();
            String noticeId = listData.get(0).getOpen_message_id();
            String shareContent = String.format(Locale.getDefault(), getString(R.string.share_content), data.getGrade_name());
            shareUrlCommon(media, shareTitle, shareContent, Api.getShareNoticeUrl(noticeId), null);
        } else {
            //多班级进行列表展示
            Intent intent = new Intent(this, ChooseClassForShareDialog.class);
            intent.putExtra("share_title", shareTitle);
            intent.putExtra("platform_index", index);
            intent.putExtra("mode", ChooseClassForShareDialog.MODE_SHARE_NOTICE);
            //把各班级的统计数据和消息id带到班级数据中，供分享列表使用
            List<ClassData> classDataList = new ArrayList<>();
            String adminName = Hawk.get(Constants.KEY_USER_NAME);
            for (CreateNoticeResponseData.NoticeClassData d : listData) {
                ClassData classData = d.getClassData();
                classData.setTeacher_count(d.getTeacher_count());
                classData.setStudent_count(d.getStudent_count());
                classData.setOpenMessageId(d.getOpen_message_id());
                classData.setAdmin_name(adminName);
                classDataList.add(classData);
            }

            // The list is sent as a Serializable extra together with mode 0, and this dialog
            // finishes after starting the chooser.
            intent.putExtra("class_list", (Serializable) classDataList);
            startActivity(intent);
            finish();
        }
    }


    /**
     * 使用intent中传入的通知信息直接分享
     *
     * @param platform 分享平台
     */
    private void directShare(SHARE_MEDIA platform) {
        // Reads the teacher_name, notice_title, message_id and grade_name extras; the notice title
        // goes through delHTMLTag, as in prepareShare.
        String teacherName = getIntent().getStringExtra("teacher_name");
        String noticeTitle = CommonUtils.delHTMLTag(getIntent().getStringExtra("notice_title"));
        String messageId = getIntent().getStringExtra("message_id");
        String gradeName = getIntent().getStringExtra("grade_name");
        String shareTitle = String.format(Locale.getDefault(), getString(R.string.share_title), teacherName, noticeTitle);
        String shareContent = String.format(Locale.getDefault(), getString(R.string.share_content), gradeName);
        shareUrlCommon(platform, shareTitle, shareContent, Api.getShareNoticeUrl(messageId), null);
    }
}
