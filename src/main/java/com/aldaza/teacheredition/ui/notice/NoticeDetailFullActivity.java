/*
 * Shows one notice in full as a vertical list: a head row with the title, tag-free content,
 * creator, class and time, then one row per image source found in the HTML content, and in the
 * student app a foot row of reader avatars. The detail either comes from saved state or the
 * launching intent, or is fetched by id in getData; both paths rebuild imagePathList, whose
 * entries decide the adapter's row count and view types through the HEAD/FOOT marker strings. In
 * the teacher app a bottom bar offers share, which opens a share dialog, and modify, which asks
 * for confirmation, deletes the notice on the server and then opens the editor prefilled with the
 * old text.
 */
package com.aldaza.teacheredition.ui.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.NoticeDetail;
import com.aldaza.teacheredition.models.User;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.AppError;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.NoticeDetailResponseData;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.ui.widget.BaseAlertDialog;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.DateUtil;
import com.aldaza.teacheredition.utils.TECaches;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NoticeDetailFullActivity extends BaseNavActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TextView modifyTextView;
    private TextView shareTextView;
    private LinearLayout bottomLayout;

    private NoticeDetail noticeDetail;
    private NoticeFullAdapter adapter;
    /**
     * Row model for the adapter: KEY_HEAD first, then image URLs in content order, then KEY_FOOT
     * last only in the student app. For example, content with two img tags in the teacher app
     * gives [HEAD, url1, url2], which is three rows.
     */
    private List<String> imagePathList = new ArrayList<>();

    private final int REQUEST_CODE_MODIFY = 100;
    /**
     * Id used both to fetch the detail and to delete the notice; it is taken from the detail's
     * open_message_id when a detail is passed in, otherwise from the "id" extra.
     */
    private String messageId = null;

    /**
     * Marker entries stored in imagePathList next to real URLs; getItemViewType compares entries
     * against them with equals to pick the head and foot row types.
     */
    private final String KEY_HEAD = "HEAD";
    private final String KEY_FOOT = "FOOT";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_notice_detail_full);
        setNavTitle(R.string.notice_detail);

        modifyTextView = findViewById(R.id.modifyTextView);
        shareTextView = findViewById(R.id.shareTextView);
        modifyTextView.setOnClickListener(this);
        shareTextView.setOnClickListener(this);
        bottomLayout = findViewById(R.id.bottomLayout);
        // The student app hides modify and share; the foot row with readers is added only for
        // students.
        if (CommonUtils.isStudentApp()) {
            bottomLayout.setVisibility(View.GONE);
        }

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NoticeFullAdapter(this);
        recyclerView.setAdapter(adapter);

        // Saved state is checked before the intent, so a recreated activity reuses the detail
        // stored by onSaveInstanceState instead of the one it was first launched with.
        if (savedInstanceState != null) {
            noticeDetail = (NoticeDetail) savedInstanceState.getSerializable("notice_detail");
        } else {
            noticeDetail = (NoticeDetail) getIntent().getSerializableExtra("notice_detail");
        }

        // Without a detail object, an "id" extra is required; a missing or empty id shows a toast
        // and closes the screen, and the return skips the rest of setup. Otherwise rows appear
        // only once getData's response arrives.
        if (noticeDetail == null) {
            messageId = getIntent().getStringExtra("id");
            if (TextUtils.isEmpty(messageId)) {
                CommonUtils.toast(R.string.message_not_found);
                finish();
                return;
            }
            getData();
        } else {
            messageId = noticeDetail.getOpen_message_id();
            // The list is filled after the adapter is attached but still inside onCreate, before
            // the first layout pass reads it, so no notify call is made on this path.
            imagePathList.clear();
            imagePathList.add(KEY_HEAD);
            if (!TextUtils.isEmpty(noticeDetail.getContent())) {
                // getImgSrc pulls image sources out of the HTML content; a null or empty result
                // adds nothing, leaving only the head row, plus the foot row for students.
                List<String> list = CommonUtils.getImgSrc(noticeDetail.getContent());
                if (list != null && list.size() > 0) {
                    imagePathList.addAll(list);
                }
            }
            if (CommonUtils.isStudentApp()) {
                imagePathList.add(KEY_FOOT);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This instance is reused for another notice id and refetched; the previous detail stays
        // on screen until the new response replaces it.
        if (intent != null) {
            messageId = intent.getStringExtra("id");
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the arrow listener is set in NoticeFootViewHolder, while modify
        // and share are wired in onCreate.
        if (v.getId() == R.id.modifyTextView) {
            // 返回修改
            Intent intent = new Intent(this, BaseAlertDialog.class);
            intent.putExtra("title", getString(R.string.return_to_modify));
            intent.putExtra("content", getString(R.string.return_to_modify_tip));
            // The dialog's answer comes back to onActivityResult under REQUEST_CODE_MODIFY.
            startActivityForResult(intent, REQUEST_CODE_MODIFY);
        } else if (v.getId() == R.id.shareTextView && noticeDetail != null) {
            // 分享通知
            Intent intent = new Intent(this, PublishOKDialog.class);
            // The share dialog gets the creator's name, the title, the message id and the class's
            // grade name; the guard on this branch ignores taps until a detail is loaded.
            intent.putExtra("type", PublishOKDialog.TYPE_SHARE);
            intent.putExtra("title", getString(R.string.share));
            intent.putExtra("teacher_name", noticeDetail.getCreator().getName());
            intent.putExtra("notice_title", noticeDetail.getTitle());
            intent.putExtra("message_id", noticeDetail.getOpen_message_id());
            intent.putExtra("grade_name", noticeDetail.getClassData().getGrade_name());
            startActivity(intent);
        } else if (v.getId() == R.id.arrowImageView) {
            // 已阅成员
            Intent intent = new Intent(this, ReadUserDialog.class);
            // The cast lets the list go into the extra as a Serializable; the dialog gets the full
            // reader list, not the shortened list shown in the foot row.
            intent.putExtra("user_list", (Serializable) noticeDetail.getHasReadUserList());
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the confirm dialog means the user chose to modify. Once the detail has
        // loaded, the notice is deleted on the server first, and the editor is opened with the old
        // title and content only after the delete succeeds.
        if (requestCode == REQUEST_CODE_MODIFY
                && resultCode == Activity.RESULT_OK && noticeDetail != null) {
            // Only the success callback is overridden here, so the editor is opened and this
            // screen is closed only after the server confirms the delete.
            Api.deleteNotice(messageId).execute(new Response(ResponseData.class) {
                @Override
                public void onSucceed(ResponseData response) {
                    // Sets the shared TECaches flag noticeDeleted before leaving this screen.
                    TECaches.noticeDeleted = true;
                    Intent intent = new Intent(NoticeDetailFullActivity.this, EditNoticeActivity.class);
                    intent.putExtra("notice_title", noticeDetail.getTitle());
                    intent.putExtra("notice_content", noticeDetail.getContent());
                    startActivity(intent);
                    // Closing after the editor starts keeps Back from returning to the detail of a
                    // notice that was just deleted.
                    finish();
                }
            }, this);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads first when savedInstanceState is present.
        outState.putSerializable("notice_detail", noticeDetail);
        outState.putSerializable("message_id", messageId);
    }

    /**
     * Fetches the detail for messageId. On success it replaces noticeDetail, rebuilds
     * imagePathList the same way onCreate does, redraws every row and sets RESULT_OK for the
     * caller; a null response changes nothing.
     */
    private void getData() {
        Api.getNoticeDetail(messageId).execute(new Response<NoticeDetailResponseData>(NoticeDetailResponseData.class) {
            @Override
            public void onSucceed(NoticeDetailResponseData response) {
                if (response != null) {
                    noticeDetail = response.getData();
                    imagePathList.clear();
                    imagePathList.add(KEY_HEAD);
                    // The response's data may be null; the list then still gets a head row, and
                    // head binding skips filling the text while noticeDetail is null.
                    if (noticeDetail != null && !TextUtils.isEmpty(noticeDetail.getContent())) {
                        List<String> list = CommonUtils.getImgSrc(noticeDetail.getContent());
                        if (list != null && list.size() > 0) {
                            imagePathList.addAll(list);
                        }
                    }
                    if (CommonUtils.isStudentApp()) {
                        imagePathList.add(KEY_FOOT);
                    }
                    adapter.notifyDataSetChanged();
                    // Tells a caller that started this screen for a result that the detail loaded.
                    setResult(RESULT_OK);
                }
            }

            @Override
            public void onError(Activity activity, AppError error) {
                super.onError(activity, error);
                // After the base error handling, only ERROR_NOT_IN_CLASS closes the screen; other
                // errors leave it open showing whatever was there.
                if (error == AppError.ERROR_NOT_IN_CLASS) {
                    // 当前班级不是该通知所属班级
                    finish();
                }
            }
        }, this);
    }

    /**
     * Row types: TYPE_HEAD (1) for the notice text, TYPE_FOOT (2) for readers, and 0 for every
     * image URL.
     */
    class NoticeFullAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private final int TYPE_HEAD = 1;
        private final int TYPE_FOOT = 2;
        private RequestOptions roundOptions;

        public NoticeFullAdapter(Context context) {
            this.context = context;
            // Built once per adapter: 4dp corners converted to pixels, applied to every content
            // image.
            roundOptions = new RequestOptions().transform(new RoundedCorners((int) CommonUtils.dip2px(context, 4)));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEAD) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_notice_full_head, parent, false);
                return new NoticeFullViewHolder(view);
            } else if (viewType == TYPE_FOOT) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_notice_full_foot, parent, false);
                return new NoticeFootViewHolder(view);
            }
            View view = LayoutInflater.from(context).inflate(R.layout.item_imageview, parent, false);
            return new ImageViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            if (imagePathList.get(position).equals(KEY_HEAD)) {
                return TYPE_HEAD;
            } else if (imagePathList.get(position).equals(KEY_FOOT)) {
                return TYPE_FOOT;
            }
            // Any entry other than the two markers is an image URL; type 0 falls through to the
            // image layout in onCreateViewHolder.
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ImageViewHolder) {
                ImageViewHolder imageHolder = (ImageViewHolder) holder;
                String path = imagePathList.get(position);
                Glide.with(context).load(path).apply(roundOptions).into(imageHolder.imageView);
            } else if (holder instanceof NoticeFullViewHolder) {
                NoticeFullViewHolder noticeHolder = (NoticeFullViewHolder) holder;
                if (noticeDetail != null) {
                    noticeHolder.noticeTitleTextView.setText(noticeDetail.getTitle());
                    // Tags are removed so the body shows as plain text; its images appear as
                    // separate rows below.
                    noticeHolder.noticeContentTextView.setText(CommonUtils.delHTMLTag(noticeDetail.getContent()));
                    noticeHolder.teacherTextView.setText(noticeDetail.getCreator().getName());
                    // Detail line is the class's grade name, a space, then the relative update
                    // time followed by the publish suffix.
                    noticeHolder.detailTextView.setText(String.format(Locale.getDefault(), "%s %s发布", noticeDetail.getClassData().getGrade_name(), DateUtil.getRelativeTime(noticeDetail.getUpdated())));
                }
            } else if (holder instanceof NoticeFootViewHolder) {
                NoticeFootViewHolder footHolder = (NoticeFootViewHolder) holder;
                footHolder.readTextView.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.has_read), noticeDetail.getHasReadUserList().size()));
                // 每个人占宽度 dip2px(32)
                int max = (int) Math.floor((CommonUtils.getDisplayWidth() - CommonUtils.dip2px(context, 14 + 14) * 2) / CommonUtils.dip2px(context, 32));
                // If every reader fits, the whole list is shown and the arrow hidden. Otherwise
                // the first max−1 avatars are shown and the arrow takes the last slot; with max 9
                // and 12 readers, 8 avatars plus the arrow appear.
                if (max >= noticeDetail.getHasReadUserList().size()) {
                    // 只显示这几个
                    footHolder.arrowImageView.setVisibility(View.GONE);
                    footHolder.readUserAdapter.setReadUserList(noticeDetail.getHasReadUserList());
                } else {
                    // 多余的显示箭头
                    List<User> list = new ArrayList<>();
                    for (int i = 0; i < max-1; i++) {
                        list.add(noticeDetail.getHasReadUserList().get(i));
                    }
                    footHolder.readUserAdapter.setReadUserList(list);
                    footHolder.arrowImageView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Row count equals imagePathList's size, so the head, images and foot are all counted.
            return imagePathList == null ? 0 : imagePathList.size();
        }

        class NoticeFullViewHolder extends RecyclerView.ViewHolder {
            private TextView noticeTitleTextView;
            private TextView teacherTextView;
            private TextView detailTextView;
            private TextView noticeContentTextView;

            public NoticeFullViewHolder(@NonNull View itemView) {
                super(itemView);
                noticeTitleTextView = itemView.findViewById(R.id.noticeTitleTextView);
                teacherTextView = itemView.findViewById(R.id.teacherTextView);
                detailTextView = itemView.findViewById(R.id.detailTextView);
                noticeContentTextView = itemView.findViewById(R.id.noticeContentTextView);
            }
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            public ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                // The shared image row layout carries a delete button; it is hidden here because
                // this screen only displays images.
                View deleteImageView = itemView.findViewById(R.id.deleteImageView);
                deleteImageView.setVisibility(View.GONE);
            }
        }

        class NoticeFootViewHolder extends RecyclerView.ViewHolder {
            private TextView readTextView;
            private RecyclerView userRecyclerView;
            private ReadUserAdapter readUserAdapter;
            private ImageView arrowImageView;

            public NoticeFootViewHolder(@NonNull View itemView) {
                super(itemView);
                readTextView = itemView.findViewById(R.id.readTextView);
                userRecyclerView = itemView.findViewById(R.id.userRecyclerView);
                arrowImageView = itemView.findViewById(R.id.arrowImageView);
                // Reader avatars scroll in one horizontal row.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                userRecyclerView.setLayoutManager(layoutManager);
                readUserAdapter = new ReadUserAdapter();
                userRecyclerView.setAdapter(readUserAdapter);
                // The arrow reports taps to the activity's onClick, which opens ReadUserDialog
                // with the full reader list.
                arrowImageView.setOnClickListener(NoticeDetailFullActivity.this);
            }
        }

        class ReadUserAdapter extends RecyclerView.Adapter<ReadUserAdapter.ReadUserViewHolder> {
            private List<User> readUserList;
            /**
             * Avatars use 8dp corners, rounder than the 4dp used for content images.
             */
            private RequestOptions roundOptions = new RequestOptions().transform(new RoundedCorners((int) CommonUtils.dip2px(context, 8)));

            public void setReadUserList(List<User> userList) {
                // Keeps the given list reference rather than a copy and redraws every avatar.
                readUserList = userList;
                notifyDataSetChanged();
            }

            @NonNull
            @Override
            public ReadUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_notice_full_read_user, parent, false);
                return new ReadUserViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull ReadUserViewHolder holder, int position) {
                // Loads each reader's portrait URL into its avatar slot.
                User user = readUserList.get(position);
                Glide.with(context).load(user.getPortrait()).apply(roundOptions).into(holder.imageView);
            }

            @Override
            public int getItemCount() {
                return readUserList == null ? 0 : readUserList.size();
            }

            class ReadUserViewHolder extends RecyclerView.ViewHolder {
                private ImageView imageView;

                public ReadUserViewHolder(@NonNull View itemView) {
                    super(itemView);
                    imageView = itemView.findViewById(R.id.imageView);
                }
            }
        }
    }
}
