/*
 * Shows the user's profile as a grouped list and lets each modifiable row be edited. onCreate
 * takes the user from saved state or the launching Intent and sets up the RecyclerView with the
 * inner adapter. initData turns that user into UserInfoItem rows, and the teacher build adds
 * subject, school and teacher-auth rows. Row taps in the view holder open editor screens;
 * onActivityResult answers by fetching the user again, or for the avatar it uploads the picked
 * file and sets the result as the portrait. Each successful fetch writes to Hawk and rebuilds the
 * list through initData.
 */
package com.aldaza.teacheredition.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.hawk.Hawk;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.User;
import com.aldaza.teacheredition.models.UserInfoItem;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.network.data.UploadResponseData;
import com.aldaza.teacheredition.network.data.UserInfoResponseData;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.ui.CommonWebActivity;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.Constants;
import com.aldaza.teacheredition.utils.TECaches;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseNavActivity {
    /**
     * Name, gender, subject and school editors all share REQUEST_CODE_EDIT_NAME, since each of
     * them needs only a fresh fetch when it returns OK.
     */
    private final int REQUEST_CODE_MODIFY_AVATAR = 100;
    private final int REQUEST_CODE_EDIT_NAME = 101;

    private User user;

    /**
     * The adapter reads dataList directly from the outer class, and initData refills that list in
     * place.
     */
    public UserInfoAdapter adapter;
    public List<UserInfoItem> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView(R.layout.activity_user_info);
        setNavTitle(R.string.user_info);

        // Saved state takes priority over the Intent extra, so a user fetched during this activity
        // survives recreation instead of reverting to the caller's copy.
        if (savedInstanceState != null) {
            user = (User) savedInstanceState.getSerializable("user");
        } else {
            user = (User) getIntent().getSerializableExtra("user");
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UserInfoAdapter(this);
        recyclerView.setAdapter(adapter);

        // A zero change duration makes item-change animations instant when rows are rebound after
        // a refresh.
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0L);
        }

        // initData runs after the adapter exists, so its notifyDataSetChanged reaches the list.
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current, possibly refreshed user under the same "user" key that onCreate
        // reads.
        outState.putSerializable("user", user);
    }

    /**
     * Called from onCreate and after every successful fetch. With a null user every value is empty
     * except subjects. Outside the teacher build it yields five rows in two groups: avatar, name
     * and gender, then mobile and remove_account.
     */
    public void initData() {
        if (dataList == null) {
            dataList = new ArrayList<>();
        } else {
            dataList.clear();
        }
        // Item type: 1 = top, 2 = middle, 3 = bottom of a grouped section
        dataList.add(new UserInfoItem("avatar", "头像", user == null ? "" : user.getPortrait(), 1));
        dataList.add(new UserInfoItem("name", "姓名", user == null ? "" : user.getName(), 2));
        dataList.add(new UserInfoItem("gender", "性别", user == null ? "" : getDisplayGender(user.getGender()), 3));

        if (CommonUtils.isTeacherApp()) {
            // Subjects fall back to the fixed default label when there is no user or the subjects
            // string is empty.
            String displaySubjects = user != null && !TextUtils.isEmpty(user.getSubjects()) ? user.getSubjects() : "其他";
            dataList.add(new UserInfoItem("subject", "学科", displaySubjects, 1));
            dataList.add(new UserInfoItem("school", "学校", user == null ? "" : user.getSchool(), 3));
            dataList.add(new UserInfoItem("teacher_auth", "教师认证", "未认证"));
        }

        String displayPhone = user == null ? "" : user.getMobile();
        // The mobile value goes through getDisplayPhone even when it is empty.
        displayPhone = CommonUtils.getDisplayPhone(displayPhone);
        dataList.add(new UserInfoItem("mobile", "手机号", displayPhone, 1));
        dataList.add(new UserInfoItem("remove_account", "账号注销", "", 3));

        // The null check covers any call made before onCreate has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For the avatar, the result carries image_path; an empty path or a missing file shows a
        // toast and stops before any network call.
        if (requestCode == REQUEST_CODE_MODIFY_AVATAR) {
            if (resultCode == RESULT_OK && data != null) {
                final String uploadImagePath = data.getStringExtra("image_path");
                if (TextUtils.isEmpty(uploadImagePath)) {
                    showYellowToast(R.string.file_not_exist);
                    return;
                }

                File file = new File(uploadImagePath);
                if (!file.exists()) {
                    showYellowToast(R.string.file_not_exist);
                    return;
                }

                // The progress toast stays up through both the upload and the portrait update. It
                // is dismissed in customUploadAvatar's success callback or in the else branch
                // below.
                wjToast.showWithProgress(getString(R.string.uploading));

                Api.uploadFile(file).execute(new Response<UploadResponseData>(UploadResponseData.class) {
                    @Override
                    public void onSucceed(UploadResponseData uploadResponseData) {
                        // If the upload returns no remote key, the progress toast started above is
                        // dismissed and nothing else happens.
                        if (uploadResponseData != null && !TextUtils.isEmpty(uploadResponseData.getRemoteKey())) {
                            String remoteKey = uploadResponseData.getRemoteKey();
                            customUploadAvatar(remoteKey, uploadImagePath);
                        } else {
                            wjToast.dismiss();
                        }
                    }
                }, this);
            }
        } else if (requestCode == REQUEST_CODE_EDIT_NAME) {
            // Any OK result from the shared editors triggers a fetch; a cancelled editor leaves
            // the list unchanged.
            if (resultCode == RESULT_OK) {
                getUserInfo();
            }
        }
    }

    /**
     * This is the second avatar step. It sets the user's portrait field to the uploaded remote
     * key, then fetches the user so the avatar row shows the server's value.
     */
    public void customUploadAvatar(String remoteKey, String uploadImagePath) {
        if (!TextUtils.isEmpty(remoteKey)) {
            Api.modifyUserInfo("portrait", remoteKey).execute(new Response<ResponseData>(ResponseData.class) {
                @Override
                public void onSucceed(ResponseData responseData) {
                    getUserInfo();
                    UserInfoActivity.this.wjToast.dismiss();
                }
            }, this);
        }
    }

    /**
     * Supplies the placeholder id for the avatar row; it is called on every bind of that row.
     */
    public int getDefaultAvatar() {
        return 0;
    }

    /**
     * Runs after the view holder's own key dispatch for each tap on a modifiable row. Here only
     * the school row acts: it opens ChangeSchoolActivity with the current value under the shared
     * edit request code.
     */
    public void customItemClick(int position) {
        UserInfoItem item = dataList.get(position);
        if (!item.isCanModify()) {
            return;
        }

        if (item.getKey().equals("school")) {
            Intent intent = new Intent(this, ChangeSchoolActivity.class);
            intent.putExtra("school", item.getValue());
            startActivityForResult(intent, REQUEST_CODE_EDIT_NAME);
        }
    }

    /**
     * A hook called at the end of every onBindViewHolder; it is empty here, so rows look only as
     * the adapter sets them.
     */
    public void customBindViewHolder(UserInfoAdapter.UserInfoViewHolder viewHolder, int position) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens set this TECaches flag to ask for a fetch. It is cleared once the request
        // is sent, not when it succeeds, so a failed fetch is not retried on the next resume.
        if (TECaches.refreshUserInfo) {
            getUserInfo();
            TECaches.refreshUserInfo = false;
        }
    }

    private void getUserInfo() {
        Api.getUserInfo().execute(new Response<UserInfoResponseData>(UserInfoResponseData.class) {
            @Override
            public void onSucceed(UserInfoResponseData userInfoResponseData) {
                if (userInfoResponseData != null && userInfoResponseData.getUser() != null) {
                    user = userInfoResponseData.getUser();
                    Hawk.put(Constants.KEY_USER, user);
                    initData();
                }
            }
        }, this);
    }

    /**
     * Gender 1 maps to the male label and 2 to the female label; any other value gives an empty
     * string.
     */
    private String getDisplayGender(int gender) {
        if (gender == 2) {
            return "女";
        } else if (gender == 1) {
            return "男";
        }
        return "";
    }

    /**
     * The adapter reads the outer dataList, so getItemCount returns 0 until initData has created
     * that list.
     */
    public class UserInfoAdapter extends RecyclerView.Adapter<UserInfoAdapter.UserInfoViewHolder> {
        private Context context;

        private RequestOptions roundOptions;

        UserInfoAdapter(Context context) {
            this.context = context;
            // The rounded-corner option is built once per adapter and reused on every avatar bind.
            this.roundOptions = RequestOptions.bitmapTransform(new RoundedCorners((int) CommonUtils.dip2px(context, 8)));
        }

        /**
         * The view type is the row's group position. onCreateViewHolder inflates the same layout
         * for every type, so the type only keeps recycled holders among rows of the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return dataList.get(position).getType();
        }

        @NonNull
        @Override
        public UserInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.setting_item, parent, false);
            return new UserInfoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull UserInfoViewHolder viewHolder, int position) {
            UserInfoItem item = dataList.get(position);

            // The position tag is set on every bind, so a recycled view's click looks up its
            // current row and not the row it showed before.
            viewHolder.itemView.setTag(position);
            viewHolder.nameTextView.setText(item.getName());
            viewHolder.valueTextView.setText(item.getValue());

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();

            int type = item.getType();
            // Type 1 gets the top-rounded background and a 12dp gap, types 2 and 3 sit flush below
            // it, and type 4 is a standalone card with its own gap. For example, avatar(1),
            // name(2) and gender(3) form one card, and mobile(1) starts a second card 12dp lower.
            // Any other type keeps the background and margin left from the holder's previous bind.
            switch (type) {
                case 1:
                    viewHolder.itemView.setBackgroundResource(R.drawable.xml_top_item_white);
                    layoutParams.topMargin = (int) CommonUtils.dip2px(context, 12);
                    break;
                case 2:
                    viewHolder.itemView.setBackgroundResource(R.drawable.xml_middle_item_white);
                    layoutParams.topMargin = 0;
                    break;
                case 3:
                    viewHolder.itemView.setBackgroundResource(R.drawable.xml_bottom_item_white);
                    layoutParams.topMargin = 0;
                    break;
                case 4:
                    viewHolder.itemView.setBackgroundResource(R.drawable.xml_rounded_view_white_8);
                    layoutParams.topMargin = (int) CommonUtils.dip2px(context, 12);
                    break;
            }

            // The margin was changed on the existing params object, so setting it back makes the
            // new margin take effect.
            viewHolder.itemView.setLayoutParams(layoutParams);

            // The avatar row shows an image loaded from the row value instead of text. Both
            // visibilities are set in each branch because holders are recycled across row kinds.
            if (item.getKey().equals("avatar")) {
                viewHolder.detailImageView.setVisibility(View.VISIBLE);
                viewHolder.valueTextView.setVisibility(View.GONE);

                Glide.with(context)
                        .load(item.getValue())
                        .apply(roundOptions)
                        .placeholder(getDefaultAvatar())
                        .into(viewHolder.detailImageView);
            } else {
                viewHolder.detailImageView.setVisibility(View.GONE);
                viewHolder.valueTextView.setVisibility(View.VISIBLE);
            }

            // The chevron shows only on modifiable rows, matching the isCanModify guard in
            // onClick.
            if (item.isCanModify()) {
                viewHolder.rightImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rightImageView.setVisibility(View.GONE);
            }

            // 让子类复写
            customBindViewHolder(viewHolder, position);
        }

        @Override
        public int getItemCount() {
            return dataList == null ? 0 : dataList.size();
        }

        public class UserInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView nameTextView;
            private ImageView detailImageView;
            public TextView valueTextView;
            public ImageView rightImageView;

            UserInfoViewHolder(@NonNull View itemView) {
                super(itemView);
                // The settings layout's left icon is always hidden in this list.
                View leftImageView = itemView.findViewById(R.id.leftImageView);
                leftImageView.setVisibility(View.GONE);

                nameTextView = itemView.findViewById(R.id.textView);
                valueTextView = itemView.findViewById(R.id.detailTextView);
                detailImageView = itemView.findViewById(R.id.detailImageView);
                rightImageView = itemView.findViewById(R.id.rightImageView);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Only the item view is registered as a listener, so taps are handled only when
                // the layout's root has the itemLayout id.
                if (v.getId() == R.id.itemLayout) {
                    int position = (Integer) v.getTag();
                    UserInfoItem item = dataList.get(position);
                    if (!item.isCanModify()) {
                        return;
                    }

                    // The avatar row opens the picker dialog with a scene transition, and its
                    // result comes back under REQUEST_CODE_MODIFY_AVATAR.
                    if (item.getKey().equals("avatar")) {
                        Intent intent = new Intent(UserInfoActivity.this, ImageActionSheetDialog.class);
                        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(UserInfoActivity.this).toBundle();
                        startActivityForResult(intent, REQUEST_CODE_MODIFY_AVATAR, bundle);
                    } else if (item.getKey().equals("remove_account")) {
                        Intent intent = new Intent(UserInfoActivity.this, CommonWebActivity.class);
                        intent.putExtra("url", "https://www.wenjuan.com/s/UZBZJvj9mf/#");
                        intent.putExtra("title", getString(R.string.remove_account));
                        startActivity(intent);
                    } else if (item.getKey().equals("name")) {
                        Intent intent = new Intent(UserInfoActivity.this, EditNameActivity.class);
                        intent.putExtra("name", item.getValue());
                        startActivityForResult(intent, REQUEST_CODE_EDIT_NAME);
                    } else if (item.getKey().equals("gender")) {
                        Intent intent = new Intent(UserInfoActivity.this, ChangeGenderDialog.class);
                        // The gender, subject and mobile editors take their starting data from the
                        // user field, not from the row value.
                        intent.putExtra("gender", user.getGender());
                        startActivityForResult(intent, REQUEST_CODE_EDIT_NAME);
                    } else if (item.getKey().equals("subject")) {
                        Intent intent = new Intent(UserInfoActivity.this, ChangeSubjectActivity.class);
                        intent.putExtra("subjects", (Serializable) user.getSubjectList());
                        startActivityForResult(intent, REQUEST_CODE_EDIT_NAME);
                    } else if (item.getKey().equals("mobile")) {
                        Intent intent = new Intent(UserInfoActivity.this, ChangePhoneNumberActivity.class);
                        intent.putExtra("phone", user.getMobile());
                        // The phone editor opens in MODE_OLD_PHONE with startActivity, so no
                        // result comes back here. A refresh on return happens only if
                        // TECaches.refreshUserInfo is set when onResume runs.
                        intent.putExtra("mode", ChangePhoneNumberActivity.MODE_OLD_PHONE);
                        startActivity(intent);
                    } else if (item.getKey().equals("teacher_auth")) {
                        showYellowToast(R.string.upcoming_soon);
                    }

                    // 让子类复写
                    customItemClick(position);
                }
            }
        }
    }
}
