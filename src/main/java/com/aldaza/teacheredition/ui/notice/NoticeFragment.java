/*
 * Shows a paged list of notices in both the teacher and student builds, choosing layout and
 * behaviour through CommonUtils.isTeacherApp and isStudentApp. getNotice fetches one page into the
 * shared noticeList, and the inner NoticeAdapter reads that list directly. refreshUI then shows
 * the empty layout or the list and sets the title from the list's size. The page field is shared
 * state: refresh, becoming visible, resume and a student switch all set it to 1 before calling
 * getNotice, and a page-1 reply replaces the list. In the student build the nav bar is replaced by
 * a name header; tapping it loads the students, opens ChangeStudentDialog, and its result switches
 * the user and reloads the notices and the header.
 */
package com.aldaza.teacheredition.ui.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.Notice;
import com.aldaza.teacheredition.models.SceneType;
import com.aldaza.teacheredition.models.User;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.AppError;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ClassInfoResponseData;
import com.aldaza.teacheredition.network.data.LoginResponseData;
import com.aldaza.teacheredition.network.data.NoticeDetailResponseData;
import com.aldaza.teacheredition.network.data.NoticeListResponseData;
import com.aldaza.teacheredition.network.data.UserInfoResponseData;
import com.aldaza.teacheredition.network.data.UserListResponseData;
import com.aldaza.teacheredition.ui.BaseActivity;
import com.aldaza.teacheredition.ui.BaseNavFragment;
import com.aldaza.teacheredition.ui.home.WenjuanWebActivity;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.DateUtil;
import com.aldaza.teacheredition.utils.TECaches;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Listens for clicks on the add button and on the student name header; row clicks go to the
 * adapter's own onClick.
 */
public class NoticeFragment extends BaseNavFragment implements View.OnClickListener {

    private LinearLayout emptyLayout;
    private ImageView addImageView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Shared with NoticeAdapter, which binds and handles clicks by indexing this list with adapter
     * positions, so it holds notices in page order.
     */
    private List<Notice> noticeList = new ArrayList<>();
    private NoticeAdapter adapter;
    /**
     * One-based number of the next page getNotice requests; 1 means the reply replaces the list
     * rather than appending to it.
     */
    private int page = 1;
    private final int pageSize = 10;
    private final int REQUEST_CODE_STUDENT_SEE_NOTICE = 100;
    /**
     * Matched in onActivityResult to recognise the reply from ChangeStudentDialog.
     */
    private final int REQUEST_CODE_CHANGE_STUDENT = 101;
    private View nameLayout;
    private ImageView userImageView;
    private TextView usernameTextView;
    /**
     * Set only by getUserInfo's reply and null until then; the survey click compares class members
     * against it.
     */
    private User userInfo;

    @Override
    public int getFragmentView() {
        return R.layout.fragment_notice;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initNavBar();

        emptyLayout = view.findViewById(R.id.emptyLayout);

        addImageView = view.findViewById(R.id.addImageView);
        addImageView.setOnClickListener(this);

        // 学生端给emptyLayout里面的图片加一个按屏幕高度计算的topMargin，并隐藏新建按钮
        if (CommonUtils.isStudentApp()) {
            ImageView imageView = view.findViewById(R.id.imageView);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // Scales the margin with the display height. If getDisplayHeight gives 2316, the
            // margin is 150 * 2316 / 579 = 600. The float divisor keeps the division from
            // truncating before the cast.
            params.topMargin = (int) (150 * CommonUtils.getDisplayHeight() / (float)579);
            imageView.setLayoutParams(params);
            addImageView.setVisibility(View.GONE);
        }

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Resetting page to 1 makes getNotice clear the old rows when the reply arrives, so a pull
        // to refresh replaces the list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                getNotice();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advances before the request. On error the page number is rolled back, so the
                // next load more asks for the same page again.
                page +=1;
                getNotice();
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(manager);
        // getNotice checks the adapter for null before notifying it, because a load can start from
        // setUserVisibleHint as well as from here.
        adapter = new NoticeAdapter(view.getContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads from the first page each time the fragment is marked visible; the student build
        // also refreshes the name header.
        if (isVisibleToUser) {
            page = 1;
            getNotice();
            if (CommonUtils.isStudentApp()) {
                getUserInfo();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the reload while the fragment is not marked visible, so a hidden fragment does not
        // fetch on resume.
        if (!getUserVisibleHint()) {
            return;
        }

        page = 1;
        getNotice();

        // When the noticeCreated flag is set, PublishOKDialog opens 500 ms later and the flag is
        // cleared inside the runnable. The flag is cleared even if the activity is gone, so each
        // set of the flag gives at most one attempt.
        if (TECaches.noticeCreated) {
            TECaches.noticeDeleted = false;
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), PublishOKDialog.class);
                        startActivity(intent);
                    }
                    TECaches.noticeCreated = false;
                }
            }, 500);
        }
    }

    /**
     * Requests the current page of pageSize notices. On success the rows are appended, or they
     * replace the list on page 1, and the refresh layout's load-more state is updated; on error
     * page is rolled back.
     */
    private void getNotice() {
        Api.getNoticeList(page, pageSize).execute(new Response<NoticeListResponseData>(NoticeListResponseData.class) {
            @Override
            public void onSucceed(NoticeListResponseData model) {
                if (model != null) {
                    // Only page 1 clears the list; any other page appends to the rows already
                    // shown.
                    if (page == 1) {
                        noticeList.clear();
                    }

                    if (model.getNoticeListData() != null && model.getNoticeListData().getDataList() != null) {
                        // This local list shadows the field, which is why the field is reached
                        // through NoticeFragment.this below.
                        List<Notice> noticeList = model.getNoticeListData().getDataList();

                        // Students see notices grouped by day. A notice shows a date header only
                        // when its date differs from the one before it, the last notice already
                        // listed included, so a page that goes on the previous page's day gets no
                        // second header.
                        if (CommonUtils.isStudentApp()) {
                            Notice last = NoticeFragment.this.noticeList.isEmpty() ? null : NoticeFragment.this.noticeList.get(NoticeFragment.this.noticeList.size() - 1);
                            // The day key is the part of updated before its first space. With no
                            // earlier notice, or one without updated, the key is null, so equals
                            // fails and the first dated notice always gets a header.
                            String lastDateString = last == null || last.getUpdated() == null ? null : last.getUpdated().split(" ")[0];
                            for (Notice notice : noticeList) {
                                if (notice.getUpdated() != null) {
                                    String date = notice.getUpdated().split(" ")[0];
                                    if (date.equals(lastDateString)) {
                                        notice.setShowGroup(false);
                                    } else {
                                        notice.setShowGroup(true);
                                    }
                                    // Notices with a null updated keep whatever showGroup they had
                                    // and leave the key unchanged, so the next dated notice is
                                    // compared with the last dated one.
                                    lastDateString = date;
                                }
                            }
                        }
                        NoticeFragment.this.noticeList.addAll(noticeList);
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    refreshUI();

                    // Load more is closed once the reply's page equals totalPage. With totalPage 3
                    // and page 3 it stops; with page 2 it stays open. Otherwise
                    // setNoMoreData(false) reopens load more after a refresh that follows reaching
                    // the end.
                    if (model.getNoticeListData() != null && model.getNoticeListData().getPage() == model.getNoticeListData().getTotalPage()) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.setNoMoreData(false);
                        refreshLayout.finishLoadMore();
                    }
                }
                // Runs even when the model is null, so the refresh indicator always stops after a
                // reply.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(Activity activity, AppError error) {
                // Page 1 is never lowered, so a failed refresh still leaves page at 1.
                if (page > 1) {
                    page -= 1;
                }
                // Called on failure too, so an empty list still shows the empty layout and
                // matching title.
                refreshUI();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }, getActivity());
    }

    private void refreshUI() {
        if (getActivity() != null) {
            // runOnUiThread runs at once on the main thread and posts otherwise, so the view
            // changes are safe from any callback thread; nothing happens once the fragment is
            // detached.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CommonUtils.isTeacherApp()) {
                        // Only the teacher build shows the add button here; the student build
                        // keeps the GONE set in onViewCreated.
                        addImageView.setVisibility(View.VISIBLE);
                    }
                    ConstraintLayout.LayoutParams addImageViewParams = (ConstraintLayout.LayoutParams) addImageView.getLayoutParams();

                    if (noticeList.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);

                        // With no notices the add button's left edge is tied to the parent; with
                        // notices the left constraint is removed. The title is publish_notice only
                        // for an empty teacher list, and class_notice in every other case.
                        addImageViewParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;

                        if (CommonUtils.isTeacherApp()) {
                            setNavTitle(R.string.publish_notice);
                        } else {
                            setNavTitle(R.string.class_notice);
                        }
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);

                        addImageViewParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET;

                        setNavTitle(R.string.class_notice);
                    }

                    // Setting the params again is what applies the changed constraint to the
                    // button.
                    addImageView.setLayoutParams(addImageViewParams);
                }
            });
        }
    }

    /**
     * The teacher build keeps the base bar with a hidden back button and a title. The student
     * build clears the bar and puts an inflated name header in it, which getUserInfo later fills
     * in.
     */
    private void initNavBar() {
        backImageView.setVisibility(View.INVISIBLE);
        actionImageView.setVisibility(View.GONE);
        numberTextView.setVisibility(View.GONE);
        if (CommonUtils.isTeacherApp()) {
            setNavTitle(R.string.publish_notice);
        } else {
            // 这里需要把baseNav布局里面的元素全部移除，然后替换成自定义的页面内布局
            baseNavLayout.removeAllViews();
            // The bar and, when hosted by a BaseActivity, the status bar get the same background
            // colour so the header blends with the page.
            baseNavLayout.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity)getActivity()).setStatusBarColor(getResources().getColor(R.color.colorBackground));
            }
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) baseNavLayout.getLayoutParams();
            // Wrap content lets the inflated header decide the bar's height.
            params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            baseNavLayout.setLayoutParams(params);

            // Inflated against baseNavLayout without attaching, so it gets layout params for that
            // parent; addView attaches it.
            nameLayout = LayoutInflater.from(baseNavLayout.getContext()).inflate(R.layout.part_notice_name_layout, baseNavLayout, false);
            userImageView = nameLayout.findViewById(R.id.avatarImageView);
            usernameTextView = nameLayout.findViewById(R.id.usernameTextView);
            baseNavLayout.addView(nameLayout);

            // onClick recognises this header by the id nameLayout.
            nameLayout.setOnClickListener(this);
        }
    }

    /**
     * Fetches the signed-in user, stores it in userInfo, and fills the header with a
     * circle-cropped portrait and the name. The placeholder avatar is picked from role and gender.
     * Without a user in the reply, the header and userInfo stay unchanged.
     */
    private void getUserInfo() {
        Api.getUserInfo().execute(new Response<UserInfoResponseData>(UserInfoResponseData.class) {
            @Override
            public void onSucceed(UserInfoResponseData model) {
                if (model != null && model.getUser() != null) {
                    userInfo = model.getUser();

                    RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
                    Glide.with(userImageView.getContext())
                            .load(model.getUser().getPortrait())
                            .apply(options)
                            .placeholder(CommonUtils.getDefaultAvatar(model.getUser().getRole(), model.getUser().getGender()))
                            .into(userImageView);
                    usernameTextView.setText(model.getUser().getName());
                }
            }
        }, getActivity());
    }

    /**
     * Has no list of its own: item count, binding and clicks all read the enclosing fragment's
     * noticeList, so the fragment must notify it after changing that list.
     */
    class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder> implements View.OnClickListener {

        private Context context;

        public NoticeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(@NonNull NoticeViewHolder holder, int position) {
            Notice notice = noticeList.get(position);
            holder.noticeTitleTextView.setText(CommonUtils.delHTMLTag(notice.getTitle()));

            // 去除HTML标签，图片用占位文字代替
            holder.noticeContentTextView.setText(CommonUtils.delHTMLTagKeepImg(notice.getContent(), getString(R.string.image_placeholder)));

            // Relative time text used by both builds' detail line.
            String updateString = DateUtil.getRelativeTime(notice.getUpdated());

            if (CommonUtils.isTeacherApp()) {
                holder.detailTextView.setText(String.format("%s · %s", notice.getGrade_name(), updateString));
            } else if (CommonUtils.isStudentApp()) {
                holder.detailTextView.setText(String.format("%s老师 发布于 %s", notice.getTeacher_name(), updateString));
                // Students can press the status button only while the notice is unread; type 3
                // notices use the survey wording for both read states.
                holder.statusButton.setEnabled(!notice.isHas_read());
                if (notice.isHas_read()) {
                    if (notice.getType() == 3) {
                        holder.statusButton.setText(R.string.has_read_survey);
                    } else {
                        holder.statusButton.setText(R.string.has_read);
                    }
                } else {
                    if (notice.getType() == 3) {
                        holder.statusButton.setText(R.string.notice_not_read_survey);
                    } else {
                        holder.statusButton.setText(R.string.notice_not_read);
                    }
                }
                // Checked after the read state so that a deleted project's label and disabled
                // state win over both read texts.
                if (notice.getType() == 3) {
                    if (notice.isProjectDeleted()) {
                        holder.statusButton.setText(R.string.deleted);
                        holder.statusButton.setEnabled(false);
                    }
                }
            }

            // Counts are bound in every build, but the view holder hides them in the student
            // build.
            holder.readTextView.setText(String.valueOf(notice.getHas_read_count()));
            holder.totalTextView.setText(String.format(Locale.getDefault(), "/%d", notice.getTotal_count()));
            // Max is set before progress because ProgressBar clamps progress to the current max,
            // which could still be an old row's smaller total.
            holder.progressBar.setMax(notice.getTotal_count());
            holder.progressBar.setProgress(notice.getHas_read_count());

            // onClick reads this tag to find the notice; it is reset on every bind because holders
            // are reused for other positions.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);

            if (notice.isShowGroup()) {
                holder.groupTextView.setVisibility(View.VISIBLE);
                // The header shows the notice's relative date; getNotice decides which rows have
                // showGroup set.
                holder.groupTextView.setText(DateUtil.getRelativeDate(notice.getUpdated()));
            } else {
                holder.groupTextView.setVisibility(View.GONE);
            }

            if (notice.getType() == 3) {
                // Type 3 rows take their label text and left icon from the SceneType found for
                // scene_type; other rows get the fixed notice label and icon.
                SceneType sceneType = SceneType.getByCode(notice.getScene_type());
                holder.labelTextView.setText(sceneType.getDescription());
                holder.labelTextView.setCompoundDrawablesWithIntrinsicBounds(sceneType.getIconResId(),0,0,0);
            } else {
                holder.labelTextView.setText(R.string.notice);
                holder.labelTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_notice_label,0,0,0);
            }
        }

        @NonNull
        @Override
        public NoticeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, as RecyclerView attaches the view
            // itself.
            View view = LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false);
            return new NoticeViewHolder(view);
        }

        @Override
        public void onClick(View v) {
            // Acts only when the clicked view has the id noticeItemLayout, so the item layout's
            // root must carry that id.
            if (v.getId() == R.id.noticeItemLayout) {
                int position = (Integer)v.getTag();
                Notice notice = noticeList.get(position);
                if (notice != null) {
                    if (CommonUtils.isStudentApp()) {
                        if (notice.getType() == 3) {
                            // For a student's survey the class roster is loaded first, to find the
                            // current user's member entry whose id and name go into the survey
                            // link.
                            Api.getClassInfo(notice.getOpen_class_id(), null).execute(new Response<ClassInfoResponseData>(ClassInfoResponseData.class) {
                                @Override
                                public void onSucceed(ClassInfoResponseData model) {
                                    if (model != null && model.getData() != null && model.getData().getStudentList() != null) {
                                        List<User> userList = model.getData().getStudentList();
                                        for (int i = 0; i < userList.size(); i++) {
                                            User user = userList.get(i);
                                            // Opens the survey only for the class member whose id
                                            // matches the current user. If no member matches, or
                                            // getUserInfo has not set userInfo yet, nothing opens.
                                            if (userInfo != null && user.getOpen_member_id().equals(userInfo.getOpen_member_id())) {
                                                Intent intent = new Intent(getActivity(), WenjuanWebActivity.class);
                                                String name;
                                                try {
                                                    // UTF-8 encoding keeps non-ASCII names valid in the
                                                    // query; if that throws, the one-argument encode
                                                    // with the platform default charset is used instead.
                                                    name = URLEncoder.encode(user.getDisplayName(), "utf-8");
                                                } catch (Exception e) {
                                                    name = URLEncoder.encode(user.getDisplayName());
                                                }
                                                // The link is survey_link with tma_msg_id,
                                                // tma_user_id and tma_user_name appended, so
                                                // survey_link must not already carry a query string.
                                                intent.putExtra("url", notice.getSurvey_link() + "?tma_msg_id=" + notice.getOpen_message_id() + "&tma_user_id=" + user.getOpen_member_id() + "&tma_user_name=" + name);
                                                startActivity(intent);
                                                // Stops at the first matching member so only one
                                                // screen opens.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }, getActivity());
                        } else {
                            // Other student notices open the full-screen detail after the detail
                            // request succeeds; the teacher branch below opens
                            // NoticeDetailActivity with the same extra.
                            Api.getNoticeDetail(notice.getOpen_message_id()).execute(new Response<NoticeDetailResponseData>(NoticeDetailResponseData.class) {
                                @Override
                                public void onSucceed(NoticeDetailResponseData model) {
                                    if (model != null && model.getData() != null) {
                                        Intent intent = new Intent(getActivity(), NoticeDetailFullActivity.class);
                                        intent.putExtra("notice_detail", model.getData());
                                        startActivity(intent);
                                    }
                                }
                            }, getActivity());
                        }
                    } else {
                        Api.getNoticeDetail(notice.getOpen_message_id()).execute(new Response<NoticeDetailResponseData>(NoticeDetailResponseData.class) {
                            @Override
                            public void onSucceed(NoticeDetailResponseData model) {
                                if (model != null && model.getData() != null) {
                                    Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
                                    intent.putExtra("notice_detail", model.getData());
                                    startActivity(intent);
                                }
                            }
                        }, getActivity());
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Reports 0 if the list is null, so the adapter never indexes a missing list.
            return noticeList == null ? 0 : noticeList.size();
        }

        /**
         * Shows or hides the build-specific views once, when the holder is created, so binding
         * only fills in content.
         */
        class NoticeViewHolder extends RecyclerView.ViewHolder {

            private TextView labelTextView;
            private TextView detailTextView;
            private TextView noticeTitleTextView;
            private TextView noticeContentTextView;
            private TextView readTextView;
            private TextView totalTextView;
            private LinearLayout progressTextLayout;
            private ProgressBar progressBar;
            private TextView lookDetailTextView;
            private TextView statusButton;
            private TextView groupTextView;

            public NoticeViewHolder(View view) {
                super(view);
                labelTextView = view.findViewById(R.id.labelTextView);
                detailTextView = view.findViewById(R.id.detailTextView);
                noticeTitleTextView = view.findViewById(R.id.noticeTitleTextView);
                noticeContentTextView = view.findViewById(R.id.noticeContentTextView);
                readTextView = view.findViewById(R.id.readTextView);
                totalTextView = view.findViewById(R.id.totalTextView);
                progressTextLayout = view.findViewById(R.id.progressTextLayout);
                progressBar = view.findViewById(R.id.progressBar);
                lookDetailTextView = view.findViewById(R.id.lookDetailTextView);
                statusButton = view.findViewById(R.id.statusButton);
                groupTextView = view.findViewById(R.id.groupTextView);

                if (CommonUtils.isTeacherApp()) {
                    progressTextLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    lookDetailTextView.setVisibility(View.VISIBLE);
                    statusButton.setVisibility(View.GONE);
                } else if (CommonUtils.isStudentApp()) {
                    progressTextLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    lookDetailTextView.setVisibility(View.GONE);
                    statusButton.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // The add button opens AddNoticeActivity; the name header first loads the student list and
        // opens ChangeStudentDialog for a result only if the list arrives.
        if (v.getId() == R.id.addImageView) {
            if (getActivity() != null) {
                // 新建通知
                Intent intent = new Intent(getActivity(), AddNoticeActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.nameLayout) {
            Api.getStudentList().execute(new Response<UserListResponseData>(UserListResponseData.class) {
                @Override
                public void onSucceed(UserListResponseData model) {
                    if (model != null && model.getData() != null && model.getData().getUserList() != null) {
                        Intent intent = new Intent(getActivity(), ChangeStudentDialog.class);
                        // The cast requires the returned list to be Serializable; otherwise it
                        // throws ClassCastException here.
                        intent.putExtra("user_list", (Serializable) model.getData().getUserList());
                        startActivityForResult(intent, REQUEST_CODE_CHANGE_STUDENT);
                    }
                }
            }, getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result with data from the change-student request; cancelling leaves
        // the current user unchanged.
        if (requestCode == REQUEST_CODE_CHANGE_STUDENT && resultCode == Activity.RESULT_OK && data != null) {
            String memberId = data.getStringExtra("member_id");
            Api.changeStudent(memberId).execute(new Response<LoginResponseData>(LoginResponseData.class) {
                @Override
                public void onSucceed(LoginResponseData model) {
                    if (model != null && model.getUser() != null) {
                        // The stored user is switched before the reload, so the page-1 notice list
                        // and the header are fetched for the newly chosen student.
                        CommonUtils.switchUserInfo(model.getUser());
                        page = 1;
                        getNotice();
                        getUserInfo();
                    }
                }
            }, getActivity());
        }
    }
}
