/*
 * Looks up classes by a search number and lists them, each with a join action. The number comes
 * from the "search_number" extra or the launching URI's "id" query parameter. A class list may
 * also be passed in or restored from saved state, which skips the network search. originDataList
 * holds the full result and dataList the rows shown: by default only classes created in the
 * current school year, plus a footer row that toggles showing all of them when any are hidden.
 * Join opens JoinClassDialog, and onResume searches again when TECaches.refreshJoinClass is set.
 */
package com.aldaza.teacheredition.ui.classes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.ClassData;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ClassListResponseData;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.utils.DateUtil;
import com.aldaza.teacheredition.utils.TECaches;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FindClassActivity extends BaseNavActivity implements View.OnClickListener {

    private RecyclerView recyclerView;

    /**
     * Full search result, saved across recreation by onSaveInstanceState; refreshData expects it
     * to be non-null.
     */
    private List<ClassData> originDataList;

    /**
     * Rows the adapter shows: a filtered or full copy of originDataList, plus a footer item of
     * type 1 when the two sizes differ.
     */
    private List<ClassData> dataList;

    private FindClassAdapter adapter;

    /**
     * Whether classes from earlier school years are shown; the footer flips it, and because it is
     * not saved it resets to false on recreation.
     */
    private boolean showAll = false;

    private String searchNumber = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_find_class);
        setNavTitle(R.string.search_class_action);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FindClassAdapter();
        recyclerView.setAdapter(adapter);

        originDataList = new ArrayList<>();
        dataList = new ArrayList<>();

        // Saved state takes priority over the intent, so a restored activity reuses its last
        // result instead of searching again.
        if (savedInstanceState != null) {
            searchNumber = savedInstanceState.getString("search_number");
            originDataList = (List<ClassData>) savedInstanceState.getSerializable("class_list");
        } else {
            searchNumber = getIntent().getStringExtra("search_number");
            originDataList = (List<ClassData>) getIntent().getSerializableExtra("class_list");
        }
        // Falls back to the URI only when neither saved state nor the extras supplied a number.
        if (searchNumber == null) {
            if (getIntent() != null && getIntent().getData() != null) {
                searchNumber = getIntent().getData().getQueryParameter("id");
            }
        }

        // A null list means there is no result yet, so a search runs; otherwise only the shown
        // rows are rebuilt.
        if (originDataList == null) {
            initData();
        } else {
            refreshData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("search_number", searchNumber);
        outState.putSerializable("class_list", (Serializable) originDataList);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Read as onCreate reads it: "search_number", else the URI's "id" query parameter.
            searchNumber = intent.getStringExtra("search_number");
            if (searchNumber == null && intent.getData() != null) {
                searchNumber = intent.getData().getQueryParameter("id");
            }
            // Searches with the new number; an empty number makes no request and leaves the
            // current list in place.
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TECaches.refreshJoinClass) {
            initData();
            // Cleared after the search starts, so one raised flag triggers one search.
            TECaches.refreshJoinClass = false;
        }
    }

    private void initData() {
        // A null or empty number makes no request.
        if (!TextUtils.isEmpty(searchNumber)) {
            Api.searchClass(searchNumber).execute(new Response<ClassListResponseData>(ClassListResponseData.class) {
                @Override
                public void onSucceed(ClassListResponseData responseData) {
                    // A response without a list changes nothing, while an empty list clears the
                    // rows, adds no footer because both sizes are 0, and shows the not-found
                    // toast.
                    if (responseData != null && responseData.getClassDataList() != null) {
                        originDataList = responseData.getClassDataList();

                        refreshData();

                        if (originDataList == null || originDataList.size() == 0) {
                            showYellowToast(R.string.wrong_class_number);
                        }
                    }
                }
            }, this);
        }
    }

    /**
     * Rebuilds dataList from originDataList. Example: of 5 classes, 3 are from the current school
     * year; collapsed, dataList gets those 3 plus the footer, 4 rows in all, and the footer lets
     * the user switch to all classes.
     */
    private void refreshData() {
        if (showAll) {
            dataList.clear();
            dataList.addAll(originDataList);
        } else {
            dataList.clear();
            for (int i = 0; i < originDataList.size(); i++) {
                ClassData classData = originDataList.get(i);
                if (DateUtil.isCurrentSchoolYear(classData.getCreatedTime())) {
                    dataList.add(classData);
                }
            }
        }
        // some classes are hidden: append the footer item that toggles showing all of them
        if (dataList.size() != originDataList.size()) {
            ClassData classData = new ClassData();
            // Type 1 picks the footer layout in FindClassAdapter; other rows keep whatever item
            // type their ClassData carries.
            classData.setItemType(1);
            dataList.add(classData);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.joinTextView) {
            int index = (int) v.getTag();
            ClassData classData = dataList.get(index);

            Intent intent = new Intent(FindClassActivity.this, JoinClassDialog.class);
            intent.putExtra("grade_name", classData.getGrade_name());
            intent.putExtra("class_id", classData.getOpen_class_id());
            startActivity(intent);
        } else if (v.getId() == R.id.expandTextView) {
            showAll = !showAll;

            refreshData();
        }
    }

    class FindClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The type comes from the item itself: 1 means the footer and any other value a class row.
         */
        @Override
        public int getItemViewType(int position) {
            ClassData classData = dataList.get(position);
            return classData.getItemType();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(FindClassActivity.this)
                        .inflate(R.layout.part_foot_text, parent, false);
                RecyclerView.ViewHolder holder = new FootViewHolder(view);
                return holder;
            } else {
                View view = LayoutInflater.from(FindClassActivity.this)
                        .inflate(R.layout.item_find_class, parent, false);
                RecyclerView.ViewHolder holder = new FindClassViewHolder(view);
                return holder;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FindClassViewHolder) {
                FindClassViewHolder findClassViewHolder = (FindClassViewHolder) holder;
                ClassData classData = dataList.get(position);
                findClassViewHolder.textView.setText(classData.getGrade_name());
                findClassViewHolder.schoolTextView.setText(classData.getSchool_name());

                // Shows only the part of createdTime before the first space; for a value written
                // as a date, a space and a time, that is the date.
                String[] temp = classData.getCreatedTime().split(" ");
                String date = temp[0];
                findClassViewHolder.detailTextView.setText(String.format(Locale.getDefault(), "%s老师 %s 创建", classData.getCreator(), date));

                // Join is enabled only for status 3; status 2 shows joined and any other value
                // shows requested, both disabled.
                if (classData.getJoin_status() == 3) {
                    findClassViewHolder.joinTextView.setEnabled(true);
                    findClassViewHolder.joinTextView.setText(R.string.join);
                } else {
                    findClassViewHolder.joinTextView.setEnabled(false);
                    if (classData.getJoin_status() == 2) {
                        findClassViewHolder.joinTextView.setText(R.string.joined);
                    } else {
                        findClassViewHolder.joinTextView.setText(R.string.requested);
                    }
                }

                // Set on every bind because holders are reused for other positions.
                findClassViewHolder.joinTextView.setTag(position);
            }
        }

        @Override
        public int getItemCount() {
            return dataList == null ? 0 : dataList.size();
        }

        class FindClassViewHolder extends RecyclerView.ViewHolder {

            private TextView textView;

            private TextView detailTextView;

            private TextView schoolTextView;

            private TextView joinTextView;

            public FindClassViewHolder(@NonNull View itemView) {
                super(itemView);

                textView = itemView.findViewById(R.id.textView);
                detailTextView = itemView.findViewById(R.id.detailTextView);
                schoolTextView = itemView.findViewById(R.id.schoolTextView);
                joinTextView = itemView.findViewById(R.id.joinTextView);

                // Attached once per holder; the tag set in onBindViewHolder tells onClick which
                // row was tapped.
                joinTextView.setOnClickListener(FindClassActivity.this);
            }
        }

        class FootViewHolder extends RecyclerView.ViewHolder {

            private TextView expandTextView;

            public FootViewHolder(@NonNull View itemView) {
                super(itemView);

                expandTextView = itemView.findViewById(R.id.expandTextView);
                expandTextView.setOnClickListener(FindClassActivity.this);
            }
        }

    }
}
