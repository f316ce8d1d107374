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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.aldaza.teacheredition.network.data.ReportLinkResponseData;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.ui.CommonWebActivity;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.DateUtil;
import com.aldaza.teacheredition.utils.TECaches;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Teacher's notice detail: who has read the notice and who has not, reminders for the latter, and
 * the way to the whole notice or, for a survey, its report.
 */
public class NoticeDetailActivity extends BaseNavActivity implements View.OnClickListener {
    private RadioButton readRadioButton;
    private RadioButton notRadioButton;
    private TextView emptyTextView;
    private UserAdapter adapter;

    private NoticeDetail noticeDetail;
    private boolean isSurvey;
    private List<User> readUserList = new ArrayList<>();
    private List<User> notReadUserList = new ArrayList<>();
    /**
     * Open member ids reminded while this screen is open; their rows show has_remind.
     */
    private Set<String> remindedIdSet = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_notice_detail);
        setNavTitle(R.string.notice_detail);

        noticeDetail = (NoticeDetail) getIntent().getSerializableExtra("notice_detail");
        if (noticeDetail == null) {
            CommonUtils.toast(R.string.message_not_found);
            finish();
            return;
        }
        // Cleared here so only a delete made from this screen's whole-notice page closes it.
        TECaches.noticeDeleted = false;
        isSurvey = noticeDetail.getType() == 3;
        if (noticeDetail.getHasReadUserList() != null) {
            readUserList = noticeDetail.getHasReadUserList();
        }
        if (noticeDetail.getNotReadUserList() != null) {
            notReadUserList = noticeDetail.getNotReadUserList();
        }

        TextView noticeTitleTextView = findViewById(R.id.noticeTitleTextView);
        noticeTitleTextView.setText(CommonUtils.delHTMLTag(noticeDetail.getTitle()));
        TextView detailTextView = findViewById(R.id.detailTextView);
        detailTextView.setText(String.format("%s · %s", noticeDetail.getClassData().getGrade_name(), DateUtil.getRelativeTime(noticeDetail.getUpdated())));
        TextView lookDetailTextView = findViewById(R.id.lookDetailTextView);
        lookDetailTextView.setText(isSurvey ? R.string.look_whole_survey : R.string.look_whole);
        lookDetailTextView.setOnClickListener(this);

        actionTextView.setText(R.string.remind_all);
        actionTextView.setOnClickListener(this);

        readRadioButton = findViewById(R.id.readRadioButton);
        notRadioButton = findViewById(R.id.notRadioButton);
        readRadioButton.setText(String.format(Locale.getDefault(), "%s(%d)", getString(isSurvey ? R.string.has_read_survey : R.string.has_read), readUserList.size()));
        notRadioButton.setText(String.format(Locale.getDefault(), "%s(%d)", getString(isSurvey ? R.string.not_read_survey : R.string.not_read), notReadUserList.size()));
        emptyTextView = findViewById(R.id.emptyTextView);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserAdapter(this);
        recyclerView.setAdapter(adapter);

        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refreshList();
            }
        });
        refreshList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // "Return to modify" on the whole-notice page deletes this notice.
        if (TECaches.noticeDeleted) {
            TECaches.noticeDeleted = false;
            finish();
        }
    }

    private boolean isReadShown() {
        return readRadioButton.isChecked();
    }

    private void refreshList() {
        List<User> list = isReadShown() ? readUserList : notReadUserList;
        if (list.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            if (isReadShown()) {
                emptyTextView.setText(isSurvey ? R.string.no_one_read_notice_survey : R.string.no_one_read_notice);
            } else {
                emptyTextView.setText(R.string.all_read);
            }
        } else {
            emptyTextView.setVisibility(View.GONE);
        }
        // Remind all is offered only while someone on the not-read tab is still unreminded.
        boolean canRemind = false;
        if (!isReadShown()) {
            for (User user : notReadUserList) {
                if (!remindedIdSet.contains(user.getOpen_member_id())) {
                    canRemind = true;
                    break;
                }
            }
        }
        actionTextView.setVisibility(canRemind ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lookDetailTextView) {
            if (isSurvey) {
                getReportLink();
            } else {
                Intent intent = new Intent(this, NoticeDetailFullActivity.class);
                intent.putExtra("notice_detail", noticeDetail);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.actionTextView) {
            // 一键提醒
            List<String> ids = new ArrayList<>();
            for (User user : notReadUserList) {
                if (!remindedIdSet.contains(user.getOpen_member_id())) {
                    ids.add(user.getOpen_member_id());
                }
            }
            remind(ids);
        } else if (v.getId() == R.id.statusButton) {
            // 提醒单个成员
            User user = notReadUserList.get((int) v.getTag());
            List<String> ids = new ArrayList<>();
            ids.add(user.getOpen_member_id());
            remind(ids);
        }
    }

    private void remind(final List<String> ids) {
        if (ids.size() == 0) {
            return;
        }
        Api.remindNotice(noticeDetail.getOpen_message_id(), TextUtils.join(",", ids)).execute(new Response<ResponseData>(ResponseData.class) {
            @Override
            public void onSucceed(ResponseData response) {
                remindedIdSet.addAll(ids);
                showGreenToast(R.string.has_remind);
                refreshList();
            }
        }, this);
    }

    private void getReportLink() {
        Api.getReportLink(noticeDetail.getOpen_message_id()).execute(new Response<ReportLinkResponseData>(ReportLinkResponseData.class) {
            @Override
            public void onSucceed(ReportLinkResponseData response) {
                if (response != null && response.getData() != null && !TextUtils.isEmpty(response.getData().getReport_url())) {
                    Intent intent = new Intent(NoticeDetailActivity.this, CommonWebActivity.class);
                    intent.putExtra("url", response.getData().getReport_url());
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Activity activity, AppError error) {
                // The server refuses the report to teachers who may not see it.
                if (error == AppError.ERROR_NO_PERMISSION) {
                    showRedToast(error.getMsg());
                } else {
                    super.onError(activity, error);
                }
            }
        }, this);
    }

    /**
     * Rows of the tab shown: readers get a static status, non-readers a remind button.
     */
    class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {
        private Context context;
        private RequestOptions roundOptions;

        public UserAdapter(Context context) {
            this.context = context;
            roundOptions = new RequestOptions().transform(new RoundedCorners((int) CommonUtils.dip2px(context, 8)));
        }

        @NonNull
        @Override
        public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_notice_read, parent, false);
            return new UserViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
            boolean read = isReadShown();
            User user = read ? readUserList.get(position) : notReadUserList.get(position);
            holder.nameTextView.setText(user.getName());
            Glide.with(context).load(user.getPortrait()).apply(roundOptions).into(holder.imageView);
            if (read) {
                holder.statusTextView.setVisibility(View.VISIBLE);
                holder.statusTextView.setText(isSurvey ? R.string.has_read_survey : R.string.has_read);
                holder.statusButton.setVisibility(View.GONE);
            } else {
                holder.statusTextView.setVisibility(View.GONE);
                holder.statusButton.setVisibility(View.VISIBLE);
                boolean reminded = remindedIdSet.contains(user.getOpen_member_id());
                holder.statusButton.setText(reminded ? R.string.has_remind : R.string.remind);
                holder.statusButton.setEnabled(!reminded);
                holder.statusButton.setTag(position);
            }
        }

        @Override
        public int getItemCount() {
            return isReadShown() ? readUserList.size() : notReadUserList.size();
        }

        class UserViewHolder extends RecyclerView.ViewHolder {
            private TextView nameTextView;
            private ImageView imageView;
            private TextView statusTextView;
            private TextView statusButton;

            public UserViewHolder(@NonNull View itemView) {
                super(itemView);
                nameTextView = itemView.findViewById(R.id.nameTextView);
                imageView = itemView.findViewById(R.id.imageView);
                statusTextView = itemView.findViewById(R.id.statusTextView);
                statusButton = itemView.findViewById(R.id.statusButton);
                statusButton.setOnClickListener(NoticeDetailActivity.this);
            }
        }
    }
}
