/*
 * Lets the teacher pick the target classes for a notice or a questionnaire and then publishes it.
 * onCreate reads the launch extras and sets up a three-column class grid. The grid's checkbox
 * callback keeps resultList in step with the checked items, and initData fills the grid from the
 * class list request. Tapping publish runs publish, which sends local images one at a time through
 * uploadImage and collects their URLs in uploadedUrlList before createNotice sends the request. On
 * success the result is stored in TECaches and MainActivity is brought back on its second tab.
 */
package com.aldaza.teacheredition.ui.notice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.ClassData;
import com.aldaza.teacheredition.models.ClassItem;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.ServerRequest;
import com.aldaza.teacheredition.network.data.ClassListResponseData;
import com.aldaza.teacheredition.network.data.CreateNoticeResponseData;
import com.aldaza.teacheredition.network.data.UploadResponseData;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.ui.MainActivity;
import com.aldaza.teacheredition.ui.classes.ClassAdapter;
import com.aldaza.teacheredition.ui.widget.SettingItem;
import com.aldaza.teacheredition.utils.TECaches;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NoticeSettingActivity extends BaseNavActivity {

    private RecyclerView recyclerView;
    private ClassAdapter adapter;
    private TextView publishTextView;
    /**
     * All classes returned by the server, in the order the grid shows them; rebuilt on each
     * successful class list response.
     */
    private List<ClassItem> gradeList = new ArrayList<>();
    /**
     * Checked classes in tap order; createNotice turns their open class ids into the
     * comma-separated target list, and the checked-change listener enables publish when this is
     * non-empty and disables it when empty.
     */
    private List<ClassItem> resultList = new ArrayList<>();
    private List<String> imagePathList; //图片路径集合
    private List<String> uploadedUrlList = new ArrayList<>(); //上传成功的图片的url集合
    private int imageIndex = 0; //当前上传的图片对应imageList的下标
    private TextView emptyTextView;
    private String projectId = null; //问卷项目id
    private boolean singleChoice = false; //是否只允许单选班级

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_notice_setting);
        setNavTitle(R.string.publish_notice);
        publishTextView = findViewById(R.id.publishTextView);
        emptyTextView = findViewById(R.id.emptyTextView);
        // When true the grid behaves like a radio group; see the checked-change listener below.
        singleChoice = getIntent().getBooleanExtra("single_choice", false);
        // A non-empty project id makes createNotice send a questionnaire request instead of a
        // titled notice with images.
        projectId = getIntent().getStringExtra("project_id");
        SettingItem timeItem = findViewById(R.id.timeItem);
        // The send-time row only shows a toast; no time is read from it anywhere in this activity.
        timeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYellowToast(R.string.developing);
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClassAdapter(this);
        resultList = new ArrayList<>();
        adapter.setItemBackgroundResId(R.drawable.selector_class_bg_grey);
        // Each class checkbox carries its ClassItem as its tag; the listener copies the new state
        // onto the item and keeps resultList free of duplicates.
        adapter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ClassItem item = (ClassItem) buttonView.getTag();
                if (item != null) {
                    item.setChecked(isChecked);
                    if (isChecked) {
                        //只允许单选情况下有换的话之前已经选择的要取消
                        if (singleChoice && resultList.size() > 0) {
                            // Example: A is checked and the teacher checks B; A is unchecked in
                            // the model and the list is cleared, then B is added, so only B
                            // remains.
                            for (ClassItem i : resultList) {
                                i.setChecked(false);
                            }
                            resultList.clear();
                        }
                        if (!resultList.contains(item)) {
                            resultList.add(item);
                        }
                    } else {
                        // Removing an item that is not in the list does nothing, so a repeated
                        // uncheck leaves the list unchanged.
                        resultList.remove(item);
                    }
                    publishTextView.setEnabled(resultList.size() > 0);
                    //只允许单选，需刷新
                    if (singleChoice) {
                        // Only the model of the previously checked items changed in the loop
                        // above, so the whole grid is rebound to show them unchecked.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        publishTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        initData();
    }

    private void initData() {
        Api.getClassList()
                .execute(new Response<ClassListResponseData>(ClassListResponseData.class) {
                    @Override
                    public void onSucceed(ClassListResponseData data) {
                        if (data != null && data.getClassDataList() != null) {
                            // Cleared first so a repeated response does not append the same
                            // classes a second time.
                            gradeList.clear();
                            List<ClassData> classList = data.getClassDataList();
                            for (ClassData d : classList) {
                                // Each item keeps the grade name for display and the open class id
                                // that createNotice sends.
                                ClassItem item = new ClassItem(d.getGrade_name(), d.getOpen_class_id());
                                gradeList.add(item);
                            }
                            // The empty hint shows only when the server returned zero classes; a
                            // null list skips this block and leaves the hint as it was.
                            if (gradeList.size() == 0) {
                                emptyTextView.setVisibility(View.VISIBLE);
                            } else {
                                emptyTextView.setVisibility(View.GONE);
                            }
                            if (adapter != null) {
                                adapter.setClassData(gradeList);
                            }

                        }
                    }
                }, NoticeSettingActivity.this);
    }

    /**
     * Image paths come from the "images" launch extra and are read again on every tap. An absent
     * or empty list goes straight to createNotice; otherwise a progress toast is shown and
     * uploading starts at index 0.
     */
    private void publish() {
        //若有图片则先上传图片
        imagePathList = (List<String>) getIntent().getSerializableExtra("images");
        if (imagePathList == null || imagePathList.size() <= 0) {
            //无需上传图片
            createNotice();
        } else {
            wjToast.showWithProgress(getString(R.string.publishing));
            imageIndex = 0;
            uploadedUrlList.clear();
            uploadImage(0);
        }
    }

    //上传图片，递归上传
    private void uploadImage(int index) {
        // Walks imagePathList recursively: each call handles one index, and the next call runs
        // either at once or from the upload callback. Images are therefore sent strictly one after
        // another and uploadedUrlList keeps their order. Once index reaches the list size,
        // createNotice runs.
        try {
            if (index < imagePathList.size()) {
                String path = imagePathList.get(index);
                // A path that already starts with http is kept as it is and not uploaded.
                if (path.startsWith("http")) {
                    //直接是url，无需上传
                    uploadedUrlList.add(path);
                    uploadImage(index + 1);
                } else {
                    Api.uploadFile(new File(imagePathList.get(index)))
                            .execute(new Response<UploadResponseData>(UploadResponseData.class) {
                                @Override
                                public void onSucceed(UploadResponseData data) {
                                    // The next upload, and so the notice creation, happens only
                                    // after a response that carries a complete URL.
                                    if (data != null && data.getCompleteUrl() != null) {
                                        uploadedUrlList.add(data.getCompleteUrl());
                                        uploadImage(index + 1);
                                    } else {
                                        showYellowToast(R.string.unknown_error);
                                    }
                                }
                            }, NoticeSettingActivity.this);
                }
            } else {
                //全部上传完毕，创建通知
                createNotice();
            }
        } catch (Exception e) {
            // Any exception thrown in this step is printed and the chain stops at this index.
            e.printStackTrace();
        }
    }


    /**
     * Builds the comma-joined class id list from resultList, then sends either a notice or a
     * questionnaire request depending on projectId.
     */
    private void createNotice() {
        StringBuilder builder = new StringBuilder();
        for (ClassItem item : resultList) {
            builder.append(item.getOpenClassId());
            builder.append(",");
        }
        //去除最后一个","
        if (builder.length() > 0) {
            // Example: ids c1 and c2 give "c1,c2," and the trailing comma is removed to leave
            // "c1,c2"; with no classes the builder stays empty and nothing is removed.
            builder.deleteCharAt(builder.length() - 1);
        }
        ServerRequest request;
        // On the notice path the uploaded image URLs are appended to the text as HTML img tags;
        // for example, content "Hi" and one URL u give Hi<img src="u">.
        if (TextUtils.isEmpty(projectId)) {
            //通知
            String title = getIntent().getStringExtra("notice_title");
            String content = getIntent().getStringExtra("notice_content");
            StringBuilder contentBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(content)) {
                contentBuilder.append(content);
            }

            for (String url : uploadedUrlList) {
                contentBuilder.append("<img src=\"");
                contentBuilder.append(url);
                contentBuilder.append("\">");
            }
            request = Api.createNotice(title, contentBuilder.toString(), builder.toString());
        } else {
            //问卷
            request = Api.createWenjuanNotice(projectId, builder.toString());
        }
        // On success the created notice data is cached, and MainActivity is started with
        // select_index 1. CLEAR_TOP closes the activities above an existing MainActivity instance
        // in the task, and this activity then finishes.
        request.execute(new Response<CreateNoticeResponseData>(CreateNoticeResponseData.class) {
            @Override
            public void onSucceed(CreateNoticeResponseData data) {
                if (data != null && data.getCreateNoticeData() != null) {
                    // PublishOKDialog later takes createNoticeData from the cache and clears it;
                    // noticeCreated marks that a fresh result is waiting.
                    TECaches.createNoticeData = data.getCreateNoticeData();
                    TECaches.noticeCreated = true;
                }
                Intent intent = new Intent(NoticeSettingActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("select_index", 1);
                startActivity(intent);
                finish();
            }
        }, this);
    }
}
