/*
 * Shows one class's members as a searchable list of teacher and student groups, and lets the user
 * switch class, invite members and open the member, manage and call screens. getClassList fetches
 * the user's classes into TECaches.classDataList, settles classId on one of them and calls
 * getData. getData fetches that class's details, rebuilds originTeacherList with the admin first
 * and originStudentList, then reapplies the current keyword through searchUser. searchUser, or
 * resetData for an empty keyword, rebuilds dataList, whose item types 1, 2 and 3 make
 * ClassDetailAdapter show a search box, a member group with its own nested user list, or a
 * no-match row. Clicks from the nav bar and from rows in every nested adapter land in onClick,
 * which dispatches on the view id and reads data from the view's tag, and behaviour forks on
 * CommonUtils.isStudentApp or isTeacherApp.
 */
package com.aldaza.teacheredition.ui.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.ClassData;
import com.aldaza.teacheredition.models.ClassDetailItem;
import com.aldaza.teacheredition.models.User;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.AppError;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ClassInfoResponseData;
import com.aldaza.teacheredition.network.data.ClassListResponseData;
import com.aldaza.teacheredition.ui.BaseNavFragment;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.TECaches;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is the one click listener for the nav bar and for views inside every nested row
 * holder, so onClick must recognise each of those view ids.
 */
public class ClassDetailFragment extends BaseNavFragment implements View.OnClickListener {

    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private ClassDetailAdapter adapter;
    /**
     * Rows of the outer list; the adapter reads item types and groups straight from this list, so
     * each rebuild must be followed by notifyDataSetChanged.
     */
    private List<ClassDetailItem> dataList = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Full, unfiltered teacher list of the loaded class with the admin moved to index 0;
     * searchUser filters from here, and getData clears and refills it on each load.
     */
    private List<User> originTeacherList = new ArrayList<>();
    /**
     * Full student list of the loaded class in server order, filtered by searchUser.
     */
    private List<User> originStudentList = new ArrayList<>();
    /**
     * True while the keyword is non-empty; group rows hide their invite button while it holds.
     */
    private boolean isSearching = false;
    /**
     * Last keyword passed to searchUser, already trimmed and lowercased, so getData can reapply it
     * after a reload.
     */
    private String searchKeyword = "";
    private String adminId = null;
    /**
     * Stays null until the first getData success; until then the manage button does nothing, and
     * the invite and member screens open without class extras.
     */
    private ClassData classData = null;
    /**
     * Id of the class being shown; it comes from the arguments, is chosen by getClassList, or is
     * changed by the class chooser result.
     */
    private String classId = null;

    @Override
    public int getFragmentView() {
        return R.layout.fragment_class;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shown only in the student app when the user belongs to no class.
        emptyLayout = view.findViewById(R.id.emptyLayout);
        TextView searchClassTextView = view.findViewById(R.id.searchClassTextView);
        // The search-class entry acts only in the student app, where it opens the join screen.
        searchClassTextView.setOnClickListener(this);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads the class list, which then reloads the details; both
        // getClassList callbacks call finishRefresh to stop the spinner.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getClassList(false);
            }
        });
        // Only pull-down refresh is used; the member list loads in one piece.
        refreshLayout.setEnableLoadMore(false);

        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ClassDetailAdapter(view.getContext());
        recyclerView.setAdapter(adapter);

        // With arguments the fragment opens the given class directly, titled from the arguments
        // until getData supplies the name; without them it loads the class list and falls back to
        // its first class.
        Bundle bundle = getArguments();
        if (bundle != null) {
            setNavTitle(bundle.getString("class_name"));
            classId = bundle.getString("class_id");
            initNavBar();
            getData();
        } else {
            getClassList(false);
        }
    }

    /**
     * 获取班级列表
     *
     * @param changeClass 是否由点击标题切换班级触发，是则弹出班级切换窗口
     */
    private void getClassList(boolean changeClass) {
        // On success the response list replaces the shared TECaches.classDataList, which
        // initNavBar also reads.
        Api.getClassList().execute(new Response<ClassListResponseData>(ClassListResponseData.class) {
            @Override
            public void onSucceed(ClassListResponseData result) {
                TECaches.classDataList = result.getClassDataList();
                if (TECaches.classDataList != null && TECaches.classDataList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Keeps the current class if it is still listed, otherwise falls back to the
                    // first; e.g. with classes [A, B] and classId C the target becomes A, and with
                    // classId null it is also A.
                    String targetClassId = classId;
                    if (classId == null) {
                        targetClassId = result.getClassDataList().get(0).getOpen_class_id();
                    } else {
                        boolean has = false;
                        for (ClassData classData : TECaches.classDataList) {
                            if (classData.getOpen_class_id().equals(classId)) {
                                has = true;
                                break;
                            }
                        }
                        if (!has) {
                            targetClassId = result.getClassDataList().get(0).getOpen_class_id();
                        }
                    }
                    // The chooser opens only on a title tap while the current class is still
                    // listed; when classId was null or has vanished, targetClassId differs from it
                    // and the tap simply switches to the fallback class.
                    if (changeClass && targetClassId.equals(classId) && TECaches.classDataList.size() > 0) {
                        Intent intent = new Intent(getActivity(), ChooseClassDialog.class);
                        // The current selection is classId, which a tap on the title before
                        // getData succeeds already holds while classData is still null.
                        intent.putExtra("current_class_id", classId);
                        startActivityForResult(intent, REQUEST_CODE_CHOOSE_CLASS);
                    }
                    // Assigned after the chooser is launched, so the dialog receives the old id;
                    // getData then reloads the details, which also refreshes the rows after a
                    // pull-to-refresh.
                    classId = targetClassId;
                    getData();
                } else {
                    // With no classes the student app shows its join prompt in place, while the
                    // teacher app sets TECaches.refreshClass and closes the activity.
                    if (CommonUtils.isStudentApp()) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        TECaches.refreshClass = true;
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
                // Runs after the list is stored because the student nav bar depends on whether any
                // class exists.
                initNavBar();

                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(Activity activity, AppError error) {
                // super handles the error itself; the refresh spinner still has to be stopped
                // here.
                super.onError(activity, error);
                refreshLayout.finishRefresh();
            }
        }, getActivity());
    }

    /**
     * 初始化导航条
     */
    private void initNavBar() {
        // In the student app the back slot becomes an add button (see onBackButtonClicked); when
        // classes exist, the title gets an arrow and becomes the class switcher, and the more
        // button opens class management.
        if (CommonUtils.isStudentApp()) {
            backImageView.setImageResource(R.drawable.icon_nav_add);
            if (TECaches.classDataList != null && TECaches.classDataList.size() > 0) {
                backImageView.setVisibility(View.VISIBLE);
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_arrow, 0);
                titleTextView.setCompoundDrawablePadding((int) CommonUtils.dip2px(titleTextView.getContext(), 8f));
                titleTextView.setOnClickListener(this);

                actionImageView.setVisibility(View.VISIBLE);
                actionImageView.setImageResource(R.drawable.icon_more);
                actionImageView.setOnClickListener(this);
            } else {
                // With no classes the student nav bar hides back and more, drops the title arrow
                // and titles the page as joining a class.
                backImageView.setVisibility(View.INVISIBLE);
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                setNavTitle(R.string.join_class);
                actionImageView.setVisibility(View.INVISIBLE);
                actionImageView.setOnClickListener(null);
            }

        } else {
            // The teacher app keeps a normal back button and always shows the more button.
            backImageView.setImageResource(R.drawable.back);
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            actionImageView.setVisibility(View.VISIBLE);
            actionImageView.setImageResource(R.drawable.icon_more);
            actionImageView.setOnClickListener(this);
        }
    }

    @Override
    public void onBackButtonClicked() {
        // The student nav bar's left button shows the add icon, so a tap opens the join screen in
        // place of navigating back.
        if (CommonUtils.isStudentApp()) {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), JoinClassActivity.class);
                startActivity(intent);
            }
        } else {
            super.onBackButtonClicked();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads the list each time the fragment is reported visible to the user.
        if (isVisibleToUser) {
            getClassList(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list and details are refetched on every return to this screen.
        getClassList(false);

        // The flag is cleared here so it acts once: a teacher leaves the screen, while a student
        // reloads so getClassList can pick another class or show the empty state.
        if (TECaches.classGone) {
            TECaches.classGone = false;
            if (CommonUtils.isTeacherApp()) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                getClassList(false);
            }
        }
    }

    /**
     * 获取详情
     */
    private void getData() {
        // Nothing to load until a class id is known.
        if (TextUtils.isEmpty(classId)) {
            return;
        }
        Api.getClassInfo(classId, null).execute(new Response<ClassInfoResponseData>(ClassInfoResponseData.class) {

            @Override
            public void onSucceed(ClassInfoResponseData result) {
                if (result != null && result.getData() != null) {
                    // Kept for the manage, invite and member screens that onClick opens.
                    classData = result.getData();
                    setNavTitle(classData.getClass_name());
                    adminId = result.getData().getOpen_admin_id();
                    originTeacherList.clear();
                    if (result.getData().getTeacherList() != null) {
                        User admin = null;
                        // Pulls the admin out while copying the others in order, so teachers [T1,
                        // Admin, T2] become [Admin, T1, T2]; with no admin match the order is
                        // unchanged.
                        for (int i = 0, j = result.getData().getTeacherList().size(); i < j; i++) {
                            User user = result.getData().getTeacherList().get(i);
                            if (user.getOpen_member_id().equals(result.getData().getOpen_admin_id())) {
                                admin = user;
                            } else {
                                originTeacherList.add(user);
                            }
                        }
                        //把管理员排在最前面
                        if (admin != null) {
                            originTeacherList.add(0, admin);
                        }
                    }
                    // Students keep server order.
                    originStudentList.clear();
                    if (result.getData().getStudentList() != null) {
                        originStudentList.addAll(result.getData().getStudentList());
                    }
                    // A reload keeps the keyword still in the search box applied.
                    searchUser(searchKeyword);
                }
            }
        }, getActivity());
    }

    /**
     * 重置数据
     */
    private void resetData() {
        // Unfiltered layout: search row (type 1), teacher group (type 2, role 1) and student group
        // (type 2, role 2); both groups are added even when empty, so each can show its own empty
        // placeholder.
        dataList.clear();
        ClassDetailItem searchItem = new ClassDetailItem(1);
        dataList.add(searchItem);

        ClassDetailItem teacherItem = new ClassDetailItem(2);
        teacherItem.setUserList(originTeacherList);
        teacherItem.setRole(1);
        dataList.add(teacherItem);

        ClassDetailItem studentItem = new ClassDetailItem(2);
        studentItem.setUserList(originStudentList);
        studentItem.setRole(2);
        dataList.add(studentItem);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 搜索用户
     *
     * @param keyword 已转为小写的关键字
     */
    private void searchUser(String keyword) {
        // Saved first so getData can reapply it after a reload.
        searchKeyword = keyword;
        isSearching = !TextUtils.isEmpty(keyword);
        // An empty keyword restores the full layout; only a non-empty keyword filters.
        if (!isSearching) {
            resetData();
            return;
        }
        // Teachers match on name only; a teacher with a null name never matches.
        List<User> targetTeacherList = new ArrayList<>();
        for (int i = 0, j = originTeacherList.size(); i < j; i++) {
            User user = originTeacherList.get(i);
            if (user.getName() != null) {
                // Only the name is lowercased here, since the keyword arrives lowercased from
                // afterTextChanged; matching is a substring test, so keyword "an" matches "Anna".
                boolean contains = user.getName().toLowerCase().contains(keyword);
                if (contains) {
                    targetTeacherList.add(user);
                }
            }
        }

        // Students match on name, raw name in class or note; any single hit includes them, and
        // null fields are skipped.
        List<User> targetStudentList = new ArrayList<>();
        for (int i = 0, j = originStudentList.size(); i < j; i++) {
            User user = originStudentList.get(i);
            boolean contains1 = false;
            boolean contains2 = false;
            boolean contains3 = false;
            if (user.getName() != null) {
                contains1 = user.getName().toLowerCase().contains(keyword);
            }
            if (user.getRawNameInClass() != null) {
                contains2 = user.getRawNameInClass().toLowerCase().contains(keyword);
            }
            if (user.getNote() != null) {
                contains3 = user.getNote().toLowerCase().contains(keyword);
            }
            if (contains1 || contains2 || contains3) {
                targetStudentList.add(user);
            }
        }

        // Unlike resetData, a group with no match is left out entirely, so during a search a group
        // row never shows its empty placeholder.
        dataList.clear();
        dataList.add(new ClassDetailItem(1));

        if (targetTeacherList.size() > 0) {
            ClassDetailItem teacherItem = new ClassDetailItem(2);
            teacherItem.setUserList(targetTeacherList);
            teacherItem.setRole(1);
            dataList.add(teacherItem);
        }
        if (targetStudentList.size() > 0) {
            ClassDetailItem studentItem = new ClassDetailItem(2);
            studentItem.setUserList(targetStudentList);
            studentItem.setRole(2);
            dataList.add(studentItem);
        }

        // When nothing matched, only the search row remains, so a type 3 row is appended; a
        // keyword matching no teacher and no student gives [search, empty].
        if (dataList.size() == 1) {
            dataList.add(new ClassDetailItem(3));
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View view) {
        // The screens opened below need an activity; a detached fragment ignores clicks.
        if (getActivity() == null) {
            return;
        }
        if (view.getId() == R.id.actionImageView) {
            // Class details reach the manage screen through TECaches.currentClassData, not the
            // intent, so it is set just before starting it.
            if (classData != null) {
                Intent intent = new Intent(getActivity(), ClassManageActivity.class);
                TECaches.currentClassData = classData;
                startActivity(intent);
            }
        } else if (view.getId() == R.id.searchClassTextView) {
            if (getActivity() != null && CommonUtils.isStudentApp()) {
                Intent intent = new Intent(getActivity(), JoinClassActivity.class);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.inviteStudentTextView || view.getId() == R.id.inviteTextView) {
            // The tag is the group role set in onBindViewHolder: 1 for the teacher group and 2 for
            // the student group.
            int invite_role = (int) view.getTag();
            Intent intent = new Intent(getActivity(), InviteDialog.class);
            intent.putExtra("invite_role", invite_role);
            if (classData != null) {
                intent.putExtra("class_id", classData.getOpen_class_id());
                intent.putExtra("grade_name", classData.getGrade_name());
                intent.putExtra("teacher_name", classData.getAdmin_name());
            }
            startActivity(intent);
        } else if (view.getId() == R.id.userItemLayout) {
            // The row tag is the bound User; rows are clickable only in the teacher app.
            User user = (User) view.getTag();
            Intent intent = new Intent(getActivity(), UserDetailActivity.class);
            intent.putExtra("user", user);
            if (classData != null) {
                intent.putExtra("class_id", classData.getOpen_class_id());
                intent.putExtra("grade_name", classData.getGrade_name());
                intent.putExtra("admin_id", classData.getOpen_admin_id());
            }
            startActivity(intent);
        } else if (view.getId() == R.id.titleTextView) {
            // Refetches the list first, so the chooser and the fallback use current data.
            getClassList(true);
        } else if (view.getId() == R.id.rightImageView) {
            // The tag is the mobile set on the call button, which is shown only in the student app
            // beside role 1 users.
            String mobile = view.getTag().toString();
            Intent intent = new Intent(getActivity(), CallASDialog.class);
            intent.putExtra("mobile", mobile);
            startActivity(intent);
        }
    }

    /**
     * Request code shared by startActivityForResult in getClassList and the check in
     * onActivityResult.
     */
    private final int REQUEST_CODE_CHOOSE_CLASS = 100;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed choice of a different class reloads; cancelling or picking the current
        // class leaves the screen unchanged.
        if (requestCode == REQUEST_CODE_CHOOSE_CLASS && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String selectId = data.getStringExtra("class_id");
                if (selectId != null && !selectId.equals(classId)) {
                    classId = selectId;
                    getData();
                }
            }
        }
    }

    /**
     * 搜索的viewHolder
     */
    class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, TextWatcher {

        /**
         * Inner holder, so its text watcher can call the fragment's searchUser.
         */
        private EditText searchEditText;
        private ImageView searchImageView;

        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);
            searchEditText = itemView.findViewById(R.id.searchEditText);
            searchEditText.setOnFocusChangeListener(this);
            searchImageView = itemView.findViewById(R.id.searchImageView);
            searchEditText.addTextChangedListener(this);
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            // Focus switches the box to its input style; losing focus restores the centered
            // placeholder only when the box is empty, so typed text keeps the input style.
            if (b) {
                searchEditText.setHint(R.string.hint_input);
                searchEditText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search, 0, 0, 0);
                searchImageView.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                    searchEditText.setHint(R.string.search);
                    searchEditText.setGravity(Gravity.CENTER);
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    searchImageView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Trimmed and lowercased before searching, as searchUser expects; "  An " searches
            // "an". Every edit refilters and rebuilds dataList.
            String keyword = searchEditText.getText().toString().trim();
            searchUser(keyword.toLowerCase());
        }
    }

    /**
     * adapter
     */
    class ClassDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Used to inflate rows and to load portraits with Glide.
         */
        private Context context;

        public ClassDetailAdapter(Context context) {
            this.context = context;
        }

        /**
         * Row for item type 3, shown when a search matches nobody; it binds nothing.
         */
        class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        /**
         * Row for a member group (item type 2) holding its own nested list of users.
         */
        class ClassDetailViewHolder extends RecyclerView.ViewHolder {

            private TextView inviteStudentTextView;
            private TextView groupTextView, inviteTextView;
            private RecyclerView itemRecyclerView;
            private LinearLayout emptyLayout;

            private ClassUserAdapter classUserAdapter;

            public ClassDetailViewHolder(@NonNull View itemView) {
                super(itemView);
                groupTextView = itemView.findViewById(R.id.groupTextView);
                inviteTextView = itemView.findViewById(R.id.inviteTextView);
                itemRecyclerView = itemView.findViewById(R.id.itemRecyclerView);
                emptyLayout = itemView.findViewById(R.id.emptyLayout);
                // Each group row owns one nested user adapter, reused across binds.
                itemRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                classUserAdapter = new ClassUserAdapter();
                itemRecyclerView.setAdapter(classUserAdapter);
                inviteStudentTextView = itemView.findViewById(R.id.inviteStudentTextView);
                // Both invite buttons route to onClick, which reads the group role from their
                // tags.
                inviteStudentTextView.setOnClickListener(ClassDetailFragment.this);
                inviteTextView.setOnClickListener(ClassDetailFragment.this);
            }

            class ClassUserAdapter extends RecyclerView.Adapter<ClassUserAdapter.ClassUserViewHolder> {
                private List<User> userList;
                /**
                 * A corner radius of 8dp, converted to pixels once per adapter, rounds the
                 * portraits.
                 */
                private RequestOptions roundOptions = RequestOptions.bitmapTransform(new RoundedCorners((int) CommonUtils.dip2px(context, 8f)));

                public ClassUserAdapter() {
                }

                /**
                 * Replaces the shown users and redraws the whole nested list.
                 */
                public void setUserList(List<User> userList) {
                    this.userList = userList;
                    notifyDataSetChanged();
                }


                @NonNull
                @Override
                public ClassUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(context).inflate(R.layout.item_class_detail_user, parent, false);
                    return new ClassUserViewHolder(view);
                }

                @Override
                public void onBindViewHolder(@NonNull ClassUserViewHolder holder, int position) {
                    User user = userList.get(position);
                    // With a note the name reads "name（note）" in full-width parentheses; otherwise
                    // only the name in class is shown.
                    if (TextUtils.isEmpty(user.getNote())) {
                        holder.nameTextView.setText(user.getName_in_class());
                    } else {
                        holder.nameTextView.setText(String.format(Locale.getDefault(), "%s（%s）", user.getName_in_class(), user.getNote()));
                    }
                    // Holders are recycled, so subject labels left from a previous user are
                    // removed first.
                    holder.extraLayout.removeAllViews();
                    String subjects = user.getSubjects();
                    // The subject line appears only for role 1 users whose subject value is
                    // non-empty and not "其他".
                    if (user.getRole() != 1 || TextUtils.isEmpty(subjects) || subjects.equals("其他")) {
                        holder.detailTextView.setVisibility(View.GONE);
                    } else {
                        holder.detailTextView.setVisibility(View.VISIBLE);
                        // Several subjects are separated by "、": the first goes into the detail
                        // text and each of the rest becomes a label, so "X、Y、Z" shows X and adds
                        // labels Y and Z.
                        if (user.getSubjects().contains("、")) {
                            String[] subjectArray = user.getSubjects().split("、");
                            holder.detailTextView.setText(subjectArray[0]);
                            for (int i = 1; i < subjectArray.length; i++) {
                                TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.part_text_label, holder.extraLayout, false);
                                textView.setText(subjectArray[i]);
                                holder.extraLayout.addView(textView);
                            }
                        } else {
                            holder.detailTextView.setText(user.getSubjects());
                        }
                    }
                    Glide.with(context).load(user.getPortrait()).apply(roundOptions).into(holder.imageView);
                    // onClick reads this tag to open the member screen.
                    holder.itemView.setTag(user);

                    // The call button exists only in the student app for role 1 users; otherwise
                    // its listener is cleared, because the holder may be recycled from such a
                    // user.
                    if (CommonUtils.isStudentApp() && user.getRole() == 1) {
                        holder.rightImageView.setVisibility(View.VISIBLE);
                        holder.rightImageView.setTag(user.getMobile());
                        holder.rightImageView.setOnClickListener(ClassDetailFragment.this);
                    } else {
                        holder.rightImageView.setVisibility(View.GONE);
                        holder.rightImageView.setOnClickListener(null);
                    }
                }

                @Override
                public int getItemCount() {
                    // Zero rows until setUserList has been called.
                    return userList == null ? 0 : userList.size();
                }

                class ClassUserViewHolder extends RecyclerView.ViewHolder {

                    private ImageView imageView, rightImageView;
                    private TextView nameTextView, detailTextView;
                    private LinearLayout extraLayout;

                    public ClassUserViewHolder(@NonNull View itemView) {
                        super(itemView);
                        imageView = itemView.findViewById(R.id.imageView);
                        nameTextView = itemView.findViewById(R.id.nameTextView);
                        detailTextView = itemView.findViewById(R.id.detailTextView);
                        // Member rows open the detail screen only in the teacher app; in the
                        // student app they do not respond to taps.
                        if (CommonUtils.isTeacherApp()) {
                            itemView.setOnClickListener(ClassDetailFragment.this);
                        }
                        extraLayout = itemView.findViewById(R.id.extraLayout);
                        rightImageView = itemView.findViewById(R.id.rightImageView);
                    }
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // View types come from ClassDetailItem.getItemType: 1 is the search box, 3 the
            // no-match row, and any other value a group row.
            if (viewType == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.part_search, viewGroup, false);
                return new SearchViewHolder(view);
            } else if (viewType == 3) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_class_detail_empty, viewGroup, false);
                return new EmptyViewHolder(view);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.item_class_detail, viewGroup, false);
                return new ClassDetailViewHolder(view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return dataList.get(position).getItemType();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // Only group rows are bound; the search row shows just what the user typed, and the
            // no-match row is static.
            if (viewHolder instanceof ClassDetailViewHolder) {
                ClassDetailViewHolder holder = (ClassDetailViewHolder) viewHolder;
                ClassDetailItem item = dataList.get(i);
                // The role tags tell onClick which group's invite was tapped.
                holder.inviteTextView.setTag(item.getRole());
                holder.inviteStudentTextView.setTag(item.getRole());
                // The header shows the group name and member count, e.g. 12 students gives
                // "name（12人）".
                holder.groupTextView.setText(String.format(Locale.getDefault(), "%s（%d人）", item.getGroupName(context), item.getUserList().size()));
                // An empty group occurs only in the unfiltered layout, because searchUser drops
                // groups without matches; the nested adapter is then left as is, since it is
                // hidden.
                if (item.getUserList().size() == 0) {
                    holder.emptyLayout.setVisibility(View.VISIBLE);
                    holder.itemRecyclerView.setVisibility(View.GONE);
                } else {
                    holder.emptyLayout.setVisibility(View.GONE);
                    holder.itemRecyclerView.setVisibility(View.VISIBLE);
                    holder.classUserAdapter.setUserList(item.getUserList());
                }
                // INVISIBLE rather than GONE keeps the button's space in the header, so the header
                // does not reflow while searching.
                if (isSearching) {
                    holder.inviteTextView.setVisibility(View.INVISIBLE);
                } else {
                    holder.inviteTextView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return dataList == null ? 0 : dataList.size();
        }
    }
}
