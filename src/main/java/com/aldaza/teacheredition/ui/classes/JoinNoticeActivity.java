/*
 * Lists requests to join the teacher's classes and lets them be approved one by one, ignored, or
 * approved all at once. getNoticeList fetches the requests with Api.getJoinNotice into noticeList,
 * which the inner adapter reads directly, and switches between the empty view and the list. Each
 * row's pass and ignore buttons, and the nav bar's action button, all route to the activity's
 * onClick, which sends message ids to modifyJoinNotice. After every successful change the list is
 * fetched again, so the screen shows the server's state rather than local edits.
 */
package com.aldaza.teacheredition.ui.classes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.JoinNotice;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.JoinNoticeListResponseData;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.ui.widget.SwipeItemLayout;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.DateUtil;
import com.aldaza.teacheredition.utils.TECaches;

import java.util.ArrayList;
import java.util.List;

public class JoinNoticeActivity extends BaseNavActivity implements View.OnClickListener{

    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    /**
     * Shared with RequestNoticeAdapter; it is refilled in place, never replaced, so the adapter
     * always reads this same instance.
     */
    private List<JoinNotice> noticeList;
    private RequestNoticeAdapter adapter;

    public JoinNoticeActivity(){
        // Created in the constructor so the list exists before onCreate builds the adapter and
        // before the first response arrives.
        noticeList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView(R.layout.activity_request_notice);

        setNavTitle(R.string.request_notice);

        emptyLayout = findViewById(R.id.emptyLayout);

        ImageView imageView = findViewById(R.id.imageView);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
        // Pushes the empty-state image down by 150/579 of the display height; a 1158-pixel display
        // gives a 300-pixel margin.
        int paddingTop = (int)(CommonUtils.getDisplayHeight() * 150f / 579f);
        params.topMargin = paddingTop;
        imageView.setLayoutParams(params);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RequestNoticeAdapter(this);
        recyclerView.setAdapter(adapter);
        // Lets rows react to swipe gestures; onBindViewHolder decides for each row whether
        // flinging is enabled.
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));

        // The all-pass button's visibility is set only once a load succeeds, in getNoticeList.
        actionTextView.setText(R.string.all_pass);
        actionTextView.setOnClickListener(this);

        getNoticeList();
    }

    private void getNoticeList(){
        Api.getJoinNotice().execute(new Response<JoinNoticeListResponseData>(JoinNoticeListResponseData.class) {
            @Override
            public void onSucceed(JoinNoticeListResponseData obj) {
                if(obj != null){
                    // A response without data leaves the current list and view visibility
                    // untouched.
                    if(obj.getData() == null){
                        return;
                    }
                    if(obj.getData().getDataList() != null){
                        // Clearing and then adding keeps the shared list instance; an empty result
                        // shows the empty view and hides both the list and the all-pass button.
                        noticeList.clear();
                        noticeList.addAll(obj.getData().getDataList());
                        if(noticeList.size() == 0){
                            emptyLayout.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(emptyLayout, View.VISIBLE);
                            actionTextView.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(actionTextView, View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(recyclerView, View.GONE);
                        }else{
                            emptyLayout.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(emptyLayout, View.GONE);
                            actionTextView.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(actionTextView, View.VISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(recyclerView, View.VISIBLE);
                        }

                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }, this);
    }

    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if(view.getId() == R.id.actionTextView){
            StringBuilder openMessageIds = new StringBuilder();
            // Only notices with status 1 are collected, the same status for which rows show the
            // pass button.
            for(int i = 0; i < noticeList.size(); i++) {
                JoinNotice notice = noticeList.get(i);
                if(notice.getStatus() == 1){
                    // Each id is followed by a comma, so ids a and b build "a,b,".
                    openMessageIds.append(notice.getOpen_message_id()).append(",");
                }
            }

            if(openMessageIds.length() > 0){ //存在待处理的就通过
                // Dropping the trailing comma turns "a,b," into "a,b", which is sent as one
                // request with type 1.
                openMessageIds.deleteCharAt(openMessageIds.length() - 1);
                modifyJoinNotice(openMessageIds.toString(), 1);
            }else{ //已全部通过
                showGreenToast(R.string.all_passed);
            }
        }else if(view.getId() == R.id.passTextView){
            // The tag holds this row's open message id, written on every bind.
            String openMessageId = view.getTag().toString();
            // Type 1 approves the request; type 2 ignores it.
            modifyJoinNotice(openMessageId, 1);
        }else if(view.getId() == R.id.ignoreTextView){
            String openMessageId = view.getTag().toString();
            modifyJoinNotice(openMessageId, 2);
        }
    }


    /**
     * Sends one id or a comma-joined list of ids with the chosen type. On success it always raises
     * TECaches.refreshNoticeNumber and raises TECaches.refreshClass only for approvals. It shows
     * the ignore, pass or (for several ids) all_passed toast and then reloads the list, so statuses and the empty
     * view update.
     */
    private void modifyJoinNotice(String openMessageId, final int type){
        Api.modifyJoinNotice(openMessageId, type).execute(new Response<ResponseData>(ResponseData.class) {
            @Override
            public void onSucceed(ResponseData obj) {
                TECaches.refreshNoticeNumber = true;
                if(type == 1){
                    TECaches.refreshClass = true;
                }

                showGreenToast(type == 2 ? R.string.ignore : openMessageId.contains(",") ? R.string.all_passed : R.string.pass);
                getNoticeList();
            }
        }, this);
    }

    class RequestNoticeAdapter extends RecyclerView.Adapter<RequestNoticeAdapter.RequestNoticeViewHolder> {

        private Context context;
        private RequestOptions roundOptions;

        public RequestNoticeAdapter(Context context){
            this.context = context;
            // The 8 dp corner radius is converted to pixels once, and the options are reused for
            // every avatar.
            roundOptions = RequestOptions.bitmapTransform(new RoundedCorners((int)CommonUtils.dip2px(context, 8)));
        }


        @Override
        public RequestNoticeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_request_notice, viewGroup, false);
            RequestNoticeViewHolder viewHolder = new RequestNoticeViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RequestNoticeViewHolder requestNoticeViewHolder, int i) {
            // Reads the activity's noticeList by position; notifyDataSetChanged after each reload
            // keeps the positions in step with getItemCount.
            JoinNotice notice = noticeList.get(i);

            // Name, avatar and teacher badge come from the notice's creator, and are cleared when
            // it has none; a creator with role 1 shows the badge.
            if(notice.getCreator() != null) {
                requestNoticeViewHolder.textView.setText(notice.getCreator().getName());
                Glide.with(context).load(notice.getCreator().getPortrait()).apply(roundOptions).into(requestNoticeViewHolder.imageView);
                if(notice.getCreator().getRole() == 1){
                    requestNoticeViewHolder.teacherTextView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(requestNoticeViewHolder.teacherTextView, View.VISIBLE);
                }else{
                    requestNoticeViewHolder.teacherTextView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(requestNoticeViewHolder.teacherTextView, View.GONE);
                }
            } else {
                requestNoticeViewHolder.textView.setText(null);
                Glide.with(context).clear(requestNoticeViewHolder.imageView);
                requestNoticeViewHolder.teacherTextView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(requestNoticeViewHolder.teacherTextView, View.GONE);
            }

            // Joins the relative time, a fixed join phrase and the class's grade name;
            // getClassData must be non-null for every notice.
            String content = DateUtil.getRelativeTime(notice.getCreated()) + " 申请加入 " + notice.getClassData().getGrade_name();
            requestNoticeViewHolder.detailTextView.setText(content);
            // Status 1 rows show the pass button and allow swipe flinging; any other status hides
            // the button, turns fling off and shows a status label instead.
            if(notice.getStatus() == 1){
                requestNoticeViewHolder.statusTextView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(requestNoticeViewHolder.statusTextView, View.GONE);
                requestNoticeViewHolder.passTextView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(requestNoticeViewHolder.passTextView, View.VISIBLE);
                if(requestNoticeViewHolder.itemView instanceof SwipeItemLayout){
                    ((SwipeItemLayout)requestNoticeViewHolder.itemView).setEnableFling(true);
                }
            }else{
                requestNoticeViewHolder.statusTextView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(requestNoticeViewHolder.statusTextView, View.VISIBLE);
                requestNoticeViewHolder.passTextView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(requestNoticeViewHolder.passTextView, View.GONE);
                if(requestNoticeViewHolder.itemView instanceof SwipeItemLayout){
                    ((SwipeItemLayout)requestNoticeViewHolder.itemView).setEnableFling(false);
                }
                // Status 2 shows the pass label in dark grey; every other status besides 1 and 2
                // shows the ignore label in grey.
                if(notice.getStatus() == 2){
                    requestNoticeViewHolder.statusTextView.setText(R.string.pass);
                    requestNoticeViewHolder.statusTextView.setTextColor(getResources().getColor(R.color.colorDarkGrey));
                }else{
                    requestNoticeViewHolder.statusTextView.setText(R.string.ignore);
                    requestNoticeViewHolder.statusTextView.setTextColor(getResources().getColor(R.color.colorGrey));
                }
            }

            // Tags are rewritten on every bind because holders are recycled; onClick reads them
            // back as the message id.
            requestNoticeViewHolder.passTextView.setTag(notice.getOpen_message_id());
            requestNoticeViewHolder.ignoreTextView.setTag(notice.getOpen_message_id());
        }

        @Override
        public int getItemCount() {
            return noticeList == null ? 0 : noticeList.size();
        }

        class RequestNoticeViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private TextView textView;
            private TextView detailTextView;
            private TextView passTextView;
            private TextView ignoreTextView;
            private TextView statusTextView;
            private TextView teacherTextView;

            public RequestNoticeViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.imageView);
                textView = itemView.findViewById(R.id.textView);
                detailTextView = itemView.findViewById(R.id.detailTextView);
                passTextView = itemView.findViewById(R.id.passTextView);
                ignoreTextView = itemView.findViewById(R.id.ignoreTextView);
                statusTextView = itemView.findViewById(R.id.statusTextView);
                teacherTextView = itemView.findViewById(R.id.teacherTextView);

                // Both buttons share the activity as listener, which tells them apart by view id
                // and finds the notice through the tag.
                passTextView.setOnClickListener(JoinNoticeActivity.this);
                ignoreTextView.setOnClickListener(JoinNoticeActivity.this);
            }
        }
    }
}
