/*
 * Drafts a notice from a title, plain text and up to nine images, then runs server checks before
 * moving on to NoticeSettingActivity. A RecyclerView shows the two text fields as row 0 and one
 * image per row after it, all read from the activity's imagePathList. Incoming content has its
 * image sources pulled out and its HTML tags removed. The action button starts a chain of
 * asynchronous callbacks: check the title, check the content if present, then for each image in
 * order upload it if local and check its URL. checkImageIndex carries the position through that
 * chain. A soft-keyboard listener moves the bottom bar and resizes the list to fit.
 */
package com.aldaza.teacheredition.ui.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.SimpleResultResponseData;
import com.aldaza.teacheredition.network.data.UploadResponseData;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.ui.usercenter.ImageActionSheetDialog;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.SoftKeyBoardUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditNoticeActivity extends BaseNavActivity implements View.OnClickListener, TextWatcher {

    /**
     * These views are created by the head view holder, not in onCreate, so they stay null until
     * the RecyclerView builds row 0. afterTextChanged guards against that.
     */
    private EditText titleEditText, contentEditText;
    private RecyclerView recyclerView;
    private EditNoticeAdapter adapter;
    private RelativeLayout bottomLayout;
    private TextView pictureTextView;
    private ImageView keyboardImageView;

    private final int REQUEST_CODE_PICTURE = 100;
    /**
     * This list mixes local file paths and http URLs. Entry i is shown at adapter position i + 1
     * because the text fields take position 0.
     */
    private List<String> imagePathList = new ArrayList<>();
    private boolean isKeyboardShow = false;

    private String noticeTitle = "";
    private String noticeContent = "";

    /**
     * Position of the image currently being uploaded or checked. It is reset to 0 by
     * checkImageValid() and advanced only when a check succeeds.
     */
    private int checkImageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView(R.layout.activity_edit_notice);

        setNavTitle(R.string.publish_notice);

        Intent intent = getIntent();
        // These can be null when the extras are absent. TextUtils.isEmpty treats null as empty.
        noticeTitle = intent.getStringExtra("notice_title");
        noticeContent = intent.getStringExtra("notice_content");
        if (!TextUtils.isEmpty(noticeContent)) {
            // Image sources are extracted before the tags are stripped, because delHTMLTag removes
            // the img tags that hold them.
            imagePathList = CommonUtils.getImgSrc(noticeContent);
            if (imagePathList == null) {
                imagePathList = new ArrayList<>();
            }
            noticeContent = CommonUtils.delHTMLTag(noticeContent);
        }

        // actionButton is inherited from the base activity, so it can be shown or hidden before
        // this layout's own views are looked up.
        refreshActionButton();

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EditNoticeAdapter(this);
        recyclerView.setAdapter(adapter);

        bottomLayout = findViewById(R.id.bottomLayout);
        pictureTextView = findViewById(R.id.pictureTextView);
        keyboardImageView = findViewById(R.id.keyboardImageView);

        pictureTextView.setOnClickListener(this);
        keyboardImageView.setOnClickListener(this);

        actionButton.setOnClickListener(this);

        // The keyboard height becomes the bottom bar's margin, so the bar sits just above the
        // keyboard, and 0 restores it when the keyboard hides.
        SoftKeyBoardUtil.addOnSoftKeyBoardListener(this, new SoftKeyBoardUtil.OnSoftKeyBoardListener() {
            @Override
            public void keyBoardShow(int height) {
                isKeyboardShow = true;
                setBottomLayoutOffset(height);
            }

            @Override
            public void keyBoardHide() {
                isKeyboardShow = false;
                setBottomLayoutOffset(0);
            }
        });
    }

    /**
     * The casts require the bar to sit in a LinearLayout and the list in a FrameLayout. The list
     * height is content height minus bar height minus the offset. For example, 1600 - 120 - 700 =
     * 780 px when the keyboard is open.
     */
    private void setBottomLayoutOffset(float bottomInterval) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        layoutParams.bottomMargin = (int) bottomInterval;
        bottomLayout.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams recyclerLayoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        recyclerLayoutParams.height = (int) (getContentHeight() - layoutParams.height - bottomInterval);
        recyclerView.setLayoutParams(recyclerLayoutParams);
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        if (v.getId() == R.id.pictureTextView) { // add image

            // With nine images already present, the picker is not opened at all.
            if (imagePathList != null && imagePathList.size() >= 9) {
                showYellowToast(R.string.image_max_9);
                return;
            }

            Intent intent = new Intent(this, ImageActionSheetDialog.class);
            // 通告配图不需要裁剪
            intent.putExtra("need_crop", false);
            startActivityForResult(intent, REQUEST_CODE_PICTURE);
        } else if (v.getId() == R.id.keyboardImageView) { // show keyboard

            if (isKeyboardShow) {
                CommonUtils.hideInputWindow(EditNoticeActivity.this);
            } else {
                // The keyboard is shown for whichever field has focus. If neither does, focus
                // moves to the title first so the keyboard has a target.
                if (titleEditText.hasFocus()) {
                    CommonUtils.showInputWindow(EditNoticeActivity.this, titleEditText);
                } else if (contentEditText.hasFocus()){
                    CommonUtils.showInputWindow(EditNoticeActivity.this, contentEditText);
                } else {
                    titleEditText.requestFocus();
                    CommonUtils.showInputWindow(EditNoticeActivity.this, titleEditText);
                }
            }
        } else if (v.getId() == R.id.deleteImageView) { // delete image

            // The tag holds the adapter position, so the image index is one less. A tag of 3
            // removes imagePathList[2]. The range change rebinds the rows that follow so their
            // delete tags match their new positions.
            int pos = (int) v.getTag();
            imagePathList.remove(pos - 1);
            adapter.notifyItemRemoved(pos);
            adapter.notifyItemRangeChanged(pos, adapter.getItemCount() - pos);
            refreshActionButton();

        } else if (v.getId() == R.id.actionButton) {

            wjToast.showWithProgress(getString(R.string.loading));
            // 文本真实性检测
            Api.checkTextValid(noticeTitle).execute(new Response<SimpleResultResponseData>(SimpleResultResponseData.class) {
                @Override
                public void onSucceed(SimpleResultResponseData response) {
                    if (response != null && response.isSuccessful()) {

                        if (!TextUtils.isEmpty(noticeContent)) {
                            // 文本真实性检测
                            Api.checkTextValid(noticeContent).execute(new Response<SimpleResultResponseData>(SimpleResultResponseData.class) {
                                @Override
                                public void onSucceed(SimpleResultResponseData response) {
                                    if (response != null && response.isSuccessful()) {
                                        // 图片真实性检测
                                        checkImageValid();
                                    } else {
                                        showYellowToast(R.string.tip_format_error);
                                    }
                                }
                            }, EditNoticeActivity.this);
                        } else {
                            checkImageValid();
                        }
                    } else {
                        showYellowToast(R.string.tip_format_error);
                    }
                }
            }, this);
        }
    }

    /**
     * The image chain always restarts at the first image. With no images, checks go straight to
     * the settings screen.
     */
    private void checkImageValid() {
        if (imagePathList != null && imagePathList.size() > 0) {
            checkImageIndex = 0;
            // 添加图片检测
            uploadImage(imagePathList.get(0));
        } else {
            // 去通告设置界面
            goNoticeSetting();
        }
    }

    private void uploadImage(final String imagePath) {
        try {
            // Paths that start with "http" count as already uploaded and are only checked.
            // Anything else is read as a local file and uploaded first.
            if (!imagePath.startsWith("http")) {
                File file = new File(imagePath);
                // 上传图片
                Api.uploadFile(file).execute(new Response<UploadResponseData>(UploadResponseData.class) {
                    @Override
                    public void onSucceed(UploadResponseData response) {
                        // An empty upload response stops the chain here with a toast.
                        if (response != null && response.getCompleteUrl() != null) {
                            // The uploaded URL is checked, and the list entry is replaced by that
                            // URL, so the settings screen receives URLs.
                            checkImageValid(response.getCompleteUrl());
                            // 将上传好的图片变为外链
                            imagePathList.set(imagePathList.indexOf(imagePath), response.getCompleteUrl());
                        } else {
                            showYellowToast(R.string.unknown_error);
                        }
                    }
                }, this);
            } else {
                checkImageValid(imagePath);
            }

        } catch (Exception e) {
            // An exception here is only logged, so the chain stops without a toast.
            e.printStackTrace();
        }
    }

    private void goNoticeSetting() {
        if (wjToast != null) {
            wjToast.dismiss();
        }
        Intent intent = new Intent(EditNoticeActivity.this, NoticeSettingActivity.class);
        intent.putExtra("notice_title", noticeTitle);
        intent.putExtra("notice_content", noticeContent);
        // The cast selects putExtra's Serializable overload so the whole list travels in one
        // extra.
        intent.putExtra("images", (Serializable) imagePathList);
        startActivity(intent);
    }

    /**
     * After a passing check the index moves on. With three images it goes 0→1→2→3, and 3 equals
     * the size, so goNoticeSetting runs.
     */
    private void checkImageValid(String imageUrl) {
        try {
            Api.checkImageValid(imageUrl).execute(new Response<SimpleResultResponseData>(SimpleResultResponseData.class) {
                @Override
                public void onSucceed(SimpleResultResponseData response) {
                    if (response != null && response.isSuccessful()) {
                        checkImageIndex ++;
                        if (checkImageIndex < imagePathList.size()) {
                            uploadImage(imagePathList.get(checkImageIndex));
                        } else {
                            goNoticeSetting();
                        }
                    } else {
                        showYellowToast(R.string.tip_format_error);
                    }
                }
            }, this);
        } catch (Exception e) {
            e.printStackTrace();
            showYellowToast(R.string.tip_format_error);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // Until the head row exists, the fields cannot be read, so the button stays hidden.
        if (titleEditText != null && contentEditText != null) {
            noticeTitle = titleEditText.getText().toString().trim();
            noticeContent = contentEditText.getText().toString().trim();
            refreshActionButton();
        } else {
            actionButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(actionButton, View.GONE);
        }
    }

    /**
     * The button shows only with a non-empty title plus either text or at least one image. A title
     * with no text and one image still shows it.
     */
    private void refreshActionButton() {
        boolean hasImage = imagePathList != null && imagePathList.size() > 0;
        boolean hasContent = !TextUtils.isEmpty(noticeContent) || hasImage;
        if (!TextUtils.isEmpty(noticeTitle) && hasContent) {
            actionButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(actionButton, View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(actionButton, View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns its file path under "image_path". An empty path or missing file stops
        // with the same toast.
        if (requestCode == REQUEST_CODE_PICTURE && resultCode == RESULT_OK && data != null) {
            String imagePath = data.getStringExtra("image_path");
            if (TextUtils.isEmpty(imagePath)) {
                showYellowToast(R.string.file_not_exist);
                return;
            }
            File file = new File(imagePath);
            if (!file.exists()) {
                showYellowToast(R.string.file_not_exist);
                return;
            }

            // The limit is 20 × 1024 × 1024 = 20,971,520 bytes.
            if (file.length() > 20 * 1024 * 1024) {
                showYellowToast(R.string.file_too_large);
                return;
            }

            // The new image goes at the end of the list. The scroll below then brings its row, the
            // last one, into view.
            imagePathList.add(imagePath);

            refreshActionButton();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }

        }
    }

    /**
     * The adapter reads the activity's imagePathList directly, so every change to that list must
     * be followed by a notify call.
     */
    class EditNoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        /**
         * Any position other than 0 gets view type 0, which is treated as an image row.
         */
        private final int TYPE_HEAD = 1;
        private RequestOptions roundOptions;

        public EditNoticeAdapter(Context context) {
            this.context = context;
            // A 4 dp corner radius is converted to pixels once and reused for every image load.
            roundOptions = new RequestOptions().transform(new RoundedCorners((int) CommonUtils.dip2px(context, 4)));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEAD) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_edit_notice_head, parent, false);
                return new EditNoticeViewHolder(view);
            }
            View view = LayoutInflater.from(context).inflate(R.layout.item_imageview, parent, false);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ImageViewHolder) {
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                // position - 1 skips the head row. For example, row 1 shows imagePathList[0].
                String imagePath = imagePathList.get(position - 1);
                Glide.with(context).load(imagePath).apply(roundOptions).into(imageViewHolder.imageView);
                // The delete branch of the activity's onClick reads this tag back as the adapter
                // position.
                imageViewHolder.deleteImageView.setTag(position);
            }
        }

        @Override
        public int getItemCount() {
            if (imagePathList != null) {
                return 1 + imagePathList.size();
            }
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEAD;
            }
            return 0;
        }

        class EditNoticeViewHolder extends RecyclerView.ViewHolder {

            /**
             * The text fields are fetched and filled from the activity's fields only when this
             * holder is created. The activity itself is added as their text watcher.
             */
            public EditNoticeViewHolder(View itemView) {
                super(itemView);
                titleEditText = itemView.findViewById(R.id.titleEditText);
                titleEditText.setText(noticeTitle);
                contentEditText = itemView.findViewById(R.id.contentEditText);
                contentEditText.setText(noticeContent);

                titleEditText.addTextChangedListener(EditNoticeActivity.this);
                contentEditText.addTextChangedListener(EditNoticeActivity.this);
            }
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private ImageView deleteImageView;

            public ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                deleteImageView = itemView.findViewById(R.id.deleteImageView);
                // The activity's onClick handles this view and tells it apart by its id.
                deleteImageView.setOnClickListener(EditNoticeActivity.this);
            }
        }

    }
}
