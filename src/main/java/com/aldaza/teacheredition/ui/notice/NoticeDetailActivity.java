/*
 * Shows one notice passed in by intent, split into a read tab and a not-read tab that share a
 * single RecyclerView. The radio group decides which member list the adapter reads, and each tab
 * change or successful reminder runs refreshList to reset the empty text, the remind-all action
 * and every row. Reminders go to the server for one member or for all not yet reminded, and
 * has_remind flags change only on success. A static flag in TECaches lets the whole-notice page
 * close this screen.
 */
package com.aldaza.teacheredition.ui.notice;

import android.app.Activity;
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
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.NoticeDetail;
import com.aldaza.teacheredition.models.User;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.AppError;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ReportLinkResponseData;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.ui.home.WenjuanWebActivity;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.DateUtil;
import com.aldaza.teacheredition.utils.TECaches;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Teacher's notice detail: who has read the notice and who has not, reminders for the latter, and
 * the way to the whole notice or, for a survey, its report.
 */
public class NoticeDetailActivity extends BaseNavActivity implements View.OnClickListener {
    private RadioButton readRadioButton;
    private TextView emptyTextView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    private NoticeDetail noticeDetail;
    private boolean isSurvey;
    /**
     * Both start empty so a response without a list still gives a zero count and an empty tab;
     * onCreate swaps in the server lists when present.
     */
    private List<User> readUserList = new ArrayList<>();
    private List<User> notReadUserList = new ArrayList<>();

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
        // Only a delete made from this screen's whole-notice page closes it.
        TECaches.noticeDeleted = false;
        // Type 3 marks a survey, which switches the labels, the empty text and the look-detail
        // action to their survey forms.
        isSurvey = noticeDetail.getType() == 3;
        if (noticeDetail.getHasReadUserList() != null) {
            readUserList = noticeDetail.getHasReadUserList();
        }
        if (noticeDetail.getNotReadUserList() != null) {
            notReadUserList = noticeDetail.getNotReadUserList();
        }

        ((TextView) findViewById(R.id.noticeTitleTextView)).setText(CommonUtils.delHTMLTag(noticeDetail.getTitle()));
        ((TextView) findViewById(R.id.detailTextView)).setText(String.format("%s · %s", noticeDetail.getClassData().getGrade_name(), DateUtil.getRelativeTime(noticeDetail.getUpdated())));
        TextView lookDetailTextView = findViewById(R.id.lookDetailTextView);
        lookDetailTextView.setText(isSurvey ? R.string.look_whole_survey : R.string.look_whole);
        lookDetailTextView.setOnClickListener(this);
        // actionTextView comes from the navigation base class and becomes the remind-all button,
        // whose visibility refreshList alone decides.
        actionTextView.setText(R.string.remind_all);
        actionTextView.setOnClickListener(this);

        readRadioButton = findViewById(R.id.readRadioButton);
        RadioButton notRadioButton = findViewById(R.id.notRadioButton);
        // Counts are fixed here, e.g. "Read(12)"; reminders never move members between lists, so
        // the labels need no later update.
        readRadioButton.setText(String.format(Locale.getDefault(), "%s(%d)", getString(isSurvey ? R.string.has_read_survey : R.string.has_read), readUserList.size()));
        notRadioButton.setText(String.format(Locale.getDefault(), "%s(%d)", getString(isSurvey ? R.string.not_read_survey : R.string.not_read), notReadUserList.size()));
        emptyTextView = findViewById(R.id.emptyTextView);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserAdapter();
        recyclerView.setAdapter(adapter);
        ((RadioGroup) findViewById(R.id.radioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any tab change rebinds every row, since onBindViewHolder reads the checked tab
                // at bind time.
                refreshList();
            }
        });
        // Runs last because refreshList calls notifyDataSetChanged on adapter, which is only set a
        // few lines above; it also sets the initial empty text and action visibility.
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

    private List<User> shownList() {
        return readRadioButton.isChecked() ? readUserList : notReadUserList;
    }

    /**
     * The not-read members not reminded yet; remind all is offered while there are any.
     */
    private List<String> unremindedIds() {
        // E.g. not-read members A (already reminded), B and C give the ids of B and C, in list
        // order.
        List<String> ids = new ArrayList<>();
        for (User user : notReadUserList) {
            if (!user.isHas_remind()) {
                ids.add(user.getOpen_member_id());
            }
        }
        return ids;
    }

    private void refreshList() {
        boolean readShown = readRadioButton.isChecked();
        emptyTextView.setVisibility(shownList().isEmpty() ? View.VISIBLE : View.GONE);
        if (readShown) {
            emptyTextView.setText(isSurvey ? R.string.no_one_read_notice_survey : R.string.no_one_read_notice);
        } else {
            emptyTextView.setText(R.string.all_read);
        }
        // Remind all shows only on the not-read tab and only while some member there is not yet
        // reminded, so it hides itself after everyone is reminded.
        actionTextView.setVisibility(!readShown && !unremindedIds().isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the look-detail link, the remind-all action and each row's remind
        // button, told apart by view id.
        if (v.getId() == R.id.lookDetailTextView) {
            // A survey opens its report page through a link fetched from the server; a plain
            // notice opens the full-notice screen with the same detail object.
            if (isSurvey) {
                getReportLink();
            } else {
                Intent intent = new Intent(this, NoticeDetailFullActivity.class);
                intent.putExtra("notice_detail", noticeDetail);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.actionTextView) {
            remind(unremindedIds());
        } else if (v.getId() == R.id.statusButton) {
            List<String> ids = new ArrayList<>();
            // The tag is the row position set in onBindViewHolder; it indexes notReadUserList
            // because the row button is visible only on the not-read tab.
            ids.add(notReadUserList.get((int) v.getTag()).getOpen_member_id());
            remind(ids);
        }
    }

    private void remind(final List<String> ids) {
        // Ids go as one comma-joined string, e.g. "m1,m2"; ids is final so the callback can mark
        // the same members.
        Api.remindNotice(noticeDetail.getOpen_message_id(), TextUtils.join(",", ids)).execute(new Response<ResponseData>(ResponseData.class) {
            @Override
            public void onSucceed(ResponseData response) {
                // Flags change only after the server accepts, so a failed call leaves every remind
                // button active.
                for (User user : notReadUserList) {
                    if (ids.contains(user.getOpen_member_id())) {
                        user.setHas_remind(true);
                    }
                }
                // The toast count is the number of ids sent, e.g. 3 for remind all over three
                // unreminded members.
                showGreenToast(String.format(Locale.getDefault(), getString(R.string.remind_users), ids.size()));
                // Refreshing disables the reminded rows and hides remind all once none are left.
                refreshList();
            }
        }, this);
    }

    private void getReportLink() {
        Api.getReportLink(noticeDetail.getOpen_message_id()).execute(new Response<ReportLinkResponseData>(ReportLinkResponseData.class) {
            @Override
            public void onSucceed(ReportLinkResponseData response) {
                // With no usable report URL in the response nothing opens and no message is shown.
                if (response != null && response.getData() != null && !TextUtils.isEmpty(response.getData().getReport_url())) {
                    Intent intent = new Intent(NoticeDetailActivity.this, WenjuanWebActivity.class);
                    intent.putExtra("url", response.getData().getReport_url());
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Activity activity, AppError error) {
                // Only the survey's sender may see its report.
                if (error == AppError.ERROR_NO_PERMISSION) {
                    showRedToast(R.string.no_permission_report);
                } else {
                    super.onError(activity, error);
                }
            }
        }, this);
    }

    /**
     * Rows of the list shown: readers get a static status, the rest a remind button.
     */
    class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice_read, parent, false);
            // The listener is set once per created view; which member a click means comes from the
            // tag written at each bind.
            view.findViewById(R.id.statusButton).setOnClickListener(NoticeDetailActivity.this);
            // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract and these
            // rows keep no cached views.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            boolean read = readRadioButton.isChecked();
            User user = shownList().get(position);
            ((TextView) holder.itemView.findViewById(R.id.nameTextView)).setText(user.getDisplayName());
            // Glide shows a default avatar chosen by role and gender until the portrait loads.
            Glide.with(holder.itemView).load(user.getPortrait()).placeholder(CommonUtils.getDefaultAvatar(user.getRole(), user.getGender()))
                    .into((ImageView) holder.itemView.findViewById(R.id.imageView));
            TextView statusTextView = holder.itemView.findViewById(R.id.statusTextView);
            // Readers get a static read label and no button; not-read members get the remind
            // button instead.
            statusTextView.setVisibility(read ? View.VISIBLE : View.GONE);
            statusTextView.setText(isSurvey ? R.string.has_read_survey : R.string.has_read);
            TextView statusButton = holder.itemView.findViewById(R.id.statusButton);
            statusButton.setVisibility(read ? View.GONE : View.VISIBLE);
            statusButton.setText(user.isHas_remind() ? R.string.has_remind : R.string.remind);
            // A reminded member's button reads as reminded and is disabled, so no second reminder
            // can be sent from that row.
            statusButton.setEnabled(!user.isHas_remind());
            statusButton.setTag(position);
        }

        @Override
        public int getItemCount() {
            return shownList().size();
        }
    }
}
