/*
 * Shows the classes the user belongs to, as a list with an empty state, pull-to-refresh and a nav
 * bar whose back, add and badge views change with the app flavour and with whether any classes
 * exist. getClassList fetches the list, stores it in classDataList, hands it to the adapter, swaps
 * between the list and the empty layout, and then redraws the nav bar through refreshNavBar.
 * getNoticeNumber runs only in the teacher app and keeps the join-notice count in noticeCount and
 * the badge. Loads start when the fragment is reported visible, on pull-to-refresh, and on resume
 * when flags in the static TECaches are set.
 */
package com.aldaza.teacheredition.ui.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.ClassData;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.AppError;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ClassListResponseData;
import com.aldaza.teacheredition.network.data.JoinNoticeNumberResponseData;
import com.aldaza.teacheredition.ui.BaseNavFragment;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.TECaches;

import java.io.Serializable;
import java.util.List;

public class ClassFragment extends BaseNavFragment implements View.OnClickListener {
    private ClassListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    /**
     * Latest list from the server, null until the first successful load; item clicks index into it
     * by row position, and refreshNavBar reads it to choose between the back mode and the notice
     * mode.
     */
    private List<ClassData> classDataList = null;
    /**
     * Last count returned by getNoticeNumber, kept so refreshNavBar can restore the badge's
     * visibility after a list reload without another request.
     */
    private int noticeCount = 0;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavTitle(R.string.the_class);

        emptyLayout = view.findViewById(R.id.emptyLayout);
        TextView searchClassTextView = view.findViewById(R.id.searchClassTextView);
        searchClassTextView.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ClassListAdapter(view.getContext());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the position stored by the adapter's onBindViewHolder, and the
                // adapter holds this same list, so the index points at the tapped class.
                int index = (int) v.getTag();
                ClassData classData = classDataList.get(index);
                Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                intent.putExtra("class_name", classData.getClass_name());
                intent.putExtra("class_id", classData.getOpen_class_id());
                // In the student app the whole list is shared through the static cache before the
                // detail screen opens.
                if (CommonUtils.isStudentApp()) {
                    TECaches.classDataList = classDataList;
                }
                startActivity(intent);
            }
        });
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Both loads run again; the spinner is stopped in getClassList's success and error
                // callbacks, not by the notice request.
                getClassList();
                getNoticeNumber();
            }
        });
        // The list arrives in one call, so there is no paging to load more.
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public int getFragmentView() {
        return R.layout.fragment_class;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment is reported visible, both the list and the notice count are
        // fetched again.
        if (isVisibleToUser) {
            getClassList();
            getNoticeNumber();
        }
    }

    private void getNoticeNumber() {
        // The student app has no join notices, so no request is made and noticeCount stays 0.
        if (CommonUtils.isStudentApp()) {
            return;
        }
        Api.getJoinNoticeNumber().execute(new Response<JoinNoticeNumberResponseData>(JoinNoticeNumberResponseData.class) {
            @Override
            public void onSucceed(JoinNoticeNumberResponseData data) {
                if (data != null) {
                    noticeCount = data.getCount();
                    // The count is kept before the badge is drawn, so refreshNavBar can use it
                    // later. For example, 150 shows "99+", 0 or a negative count hides the badge,
                    // and 7 shows "7".
                    if (data.getCount() > 99) {
                        numberTextView.setText("99+");
                        numberTextView.setVisibility(View.VISIBLE);
                    } else if (data.getCount() <= 0) {
                        numberTextView.setVisibility(View.GONE);
                    } else {
                        numberTextView.setVisibility(View.VISIBLE);
                        numberTextView.setText(String.valueOf(data.getCount()));
                    }
                }
            }
        }, getActivity());
    }

    @Override
    public void onClick(View v) {
        // The search text and the nav action button both add a class: the teacher app opens the
        // add dialog and the student app opens the join screen.
        if (v.getId() == R.id.searchClassTextView || v.getId() == R.id.actionImageView) {
            if (getActivity() != null) {
                // 添加班级
                if (CommonUtils.isTeacherApp()) {
                    startActivity(new Intent(getActivity(), AddClassDialog.class));
                } else if (CommonUtils.isStudentApp()) {
                    startActivity(new Intent(getActivity(), JoinClassActivity.class));
                }
            }
        } else if (v.getId() == R.id.backImageView) {
            // The back view doubles as the notice entry, because refreshNavBar swaps its icon to
            // the notice icon when the teacher app has classes; otherwise it closes the hosting
            // activity.
            if (CommonUtils.isStudentApp() || classDataList == null || classDataList.size() == 0) {
                // 无班级或学生端时返回上一页，否则打开通知页
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return;
            }
            goNotice();
        } else if (v.getId() == R.id.numberTextView) {
            // 加入通知
            goNotice();
        }
    }

    private void goNotice() {
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), JoinNoticeActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment that is not the visible one skips all reloads here.
        if (!getUserVisibleHint()) {
            return;
        }
        // 需要时刷新通知数量
        if (TECaches.refreshNoticeNumber) {
            getNoticeNumber();
        }
        // 需要时刷新班级列表
        if (TECaches.refreshClass) {
            getClassList();
            // The flag is cleared right after the request starts, so later resumes do not reload
            // again.
            TECaches.refreshClass = false;
            // 创建后显示邀请
            if (TECaches.tempCreatedClassList != null) {
                // After a 500 ms delay the invite dialog opens with invite role 2 and the newly
                // created classes. The cache is cleared inside the runnable even when no activity
                // is attached, so the dialog is offered at most once.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), InviteDialog.class);
                            intent.putExtra("title", getString(R.string.create_ok_invite));
                            intent.putExtra("invite_role", 2);
                            intent.putExtra("class_list", (Serializable) TECaches.tempCreatedClassList);
                            startActivity(intent);
                        }
                        TECaches.tempCreatedClassList = null;
                    }
                }, 500);
            }
        }
    }

    private void getClassList() {
        Api.getClassList().execute(new Response<ClassListResponseData>(ClassListResponseData.class) {
            @Override
            public void onSucceed(ClassListResponseData data) {
                // The list is replaced as a whole; a null or empty result shows the empty layout
                // and hides the list.
                classDataList = data.getClassDataList();
                adapter.setClassDataList(classDataList);
                if (classDataList != null && classDataList.size() != 0) {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // The nav bar is redrawn after the list changes, so its mode matches the new data.
                refreshNavBar();
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onError(Activity activity, AppError e) {
                // On failure classDataList keeps its previous value, so the nav bar is redrawn
                // from the old list once the spinner stops.
                super.onError(activity, e);
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
                refreshNavBar();
            }
        }, getActivity());
    }

    /**
     *  没有班级时，显示返回并隐藏添加按钮；有班级时，教师端显示通知入口，并显示添加按钮
     */
    private void refreshNavBar() {
        // These views are fields inherited from BaseNavFragment; if any of them is still null,
        // nothing is changed and no listeners are attached.
        if (backImageView == null || actionImageView == null || numberTextView == null) {
            return;
        }

        if (classDataList == null || classDataList.size() == 0) {
            backImageView.setImageResource(R.drawable.back);
            actionImageView.setVisibility(View.GONE);
            numberTextView.setVisibility(View.GONE);
        } else {
            if (CommonUtils.isTeacherApp()) {
                // Only the teacher app gets the notice icon and badge. The badge's text is left as
                // getNoticeNumber set it, and only its visibility follows noticeCount.
                backImageView.setImageResource(R.drawable.icon_notice);

                if (noticeCount > 0) {
                    numberTextView.setVisibility(View.VISIBLE);
                } else {
                    numberTextView.setVisibility(View.GONE);
                }
            }

            actionImageView.setImageResource(R.drawable.icon_add);
            actionImageView.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every redraw, and all three views are routed to this
        // fragment's onClick.
        backImageView.setOnClickListener(this);
        numberTextView.setOnClickListener(this);
        actionImageView.setOnClickListener(this);
    }
}
