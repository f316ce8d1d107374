/*
 * Lets the user pick classes across six grades and submit the chosen names in one create request.
 * onCreate gives each grade 20 numbered classes plus a trailing custom entry, shown as expandable
 * rows whose class grids report check changes back to this activity. Checking a class adds its
 * total name to resultList, which feeds the horizontal result strip and the done button. The
 * custom entry instead opens CustomClassActivity, and the number it returns is inserted into that
 * grade and selected. On success the created classes are stored in TECaches and the activity
 * finishes with RESULT_OK.
 */
package com.aldaza.teacheredition.ui.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.ClassItem;
import com.aldaza.teacheredition.models.GradeItem;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.CreateClassResponseData;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.utils.TECaches;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreateClassActivity extends BaseNavActivity implements CompoundButton.OnCheckedChangeListener {

    private RecyclerView recyclerView;

    /**
     * One entry per grade, built in order so a grade's index equals its position; GradeAdapter
     * positions, ClassItem grade indexes and customGradeIndex all index into this list.
     */
    private List<GradeItem> gradeList = new ArrayList<>();
    private GradeAdapter gradeAdapter;

    private TextView doneTextView;

    private RecyclerView resultRecyclerView;

    /**
     * Total names of the checked classes in the order they were checked, without duplicates; the
     * result strip and the create request both read this same list.
     */
    private List<String> resultList = new ArrayList<>();

    private TextView resultLabelTextView;

    private ResultAdapter resultAdapter;

    /**
     * Matched in onActivityResult to recognise the reply from CustomClassActivity.
     */
    private final int REQUEST_CODE_ADD_CUSTOM = 100;

    /**
     * Grade whose custom entry was last tapped, recorded before CustomClassActivity starts so
     * onActivityResult knows which grade's list receives the returned number; -1 until then.
     */
    private int customGradeIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_create_class);
        setNavTitle(R.string.create_class);

        recyclerView = findViewById(R.id.recyclerView);
        doneTextView = findViewById(R.id.doneTextView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        List<String> stringList = Arrays.asList("一年级", "二年级", "三年级", "四年级", "五年级", "六年级");
        for (int i = 0; i < stringList.size(); i++) {
            GradeItem gradeItem = new GradeItem(i, stringList.get(i));
            List<ClassItem> classItemList = new ArrayList<>();
            int classNumber = 0;
            // The pre-increment numbers the classes 1 to 20: the first item gets 1 and the loop
            // ends after the item numbered 20.
            while (classNumber < 20) {
                ClassItem classItem = new ClassItem(gradeItem.getIndex(), gradeItem.getName(), ++classNumber);
                classItemList.add(classItem);
            }
            // class number -1 marks the trailing "custom" entry
            ClassItem customItem = new ClassItem(gradeItem.getIndex(), gradeItem.getName(), -1);
            classItemList.add(customItem);

            gradeItem.setClassList(classItemList);
            gradeList.add(gradeItem);
        }

        // GradeAdapter reads gradeList directly rather than taking a copy.
        gradeAdapter = new GradeAdapter(this);
        recyclerView.setAdapter(gradeAdapter);

        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createClasses();
            }
        });

        resultLabelTextView = findViewById(R.id.resultLabelTextView);
        resultRecyclerView = findViewById(R.id.resultRecyclerView);

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this);
        horizontalLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        resultRecyclerView.setLayoutManager(horizontalLayoutManager);

        resultAdapter = new ResultAdapter();
        resultRecyclerView.setAdapter(resultAdapter);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ClassItem classItem = (ClassItem) buttonView.getTag();
        if (buttonView.getText().toString().equals("自定义")) {
            Intent intent = new Intent(this, CustomClassActivity.class);
            // Saved here because the result comes back later in onActivityResult, which has no
            // other way to know the grade.
            customGradeIndex = classItem.getGradeIndex();
            intent.putExtra("exist_classes", (Serializable) gradeList.get(customGradeIndex).getClassList());
            startActivityForResult(intent, REQUEST_CODE_ADD_CUSTOM);
            // Unchecks the custom entry so it does not stay selected after the picker opens.
            buttonView.setChecked(false);
        } else {
            // Mirrors the check state onto the ClassItem itself, the same flag onActivityResult
            // sets for new custom items.
            classItem.setChecked(isChecked);
            if (isChecked) {
                // The contains guard stops a repeated check event from adding the same name twice,
                // so the remove on uncheck deletes the only occurrence.
                if (!resultList.contains(classItem.getTotalName())) {
                    resultList.add(classItem.getTotalName());
                }
            } else {
                resultList.remove(classItem.getTotalName());
            }

            refreshResultLayout();
        }
    }

    /**
     * Called after every change to resultList: it redraws the strip, scrolls to the newest name,
     * and shows the chosen label with done enabled only while the list is non-empty.
     */
    private void refreshResultLayout() {
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
            resultRecyclerView.scrollToPosition(resultAdapter.getItemCount() - 1);
        }

        if (resultList.size() > 0) {
            resultLabelTextView.setText(R.string.chosen);
            doneTextView.setEnabled(true);
        } else {
            resultLabelTextView.setText(R.string.please_choose);
            doneTextView.setEnabled(false);
        }
    }

    private void createClasses() {
        // Sends the whole resultList in one request. onSucceed raises TECaches.refreshClass and
        // replaces tempCreatedClassList only when the response carries a non-empty class list;
        // otherwise the earlier value is left in place.
        Api.createClass(resultList).execute(new Response<CreateClassResponseData>(CreateClassResponseData.class) {
            @Override
            public void onSucceed(CreateClassResponseData responseData) {
                showGreenToast(R.string.create_ok);

                TECaches.refreshClass = true;
                if (responseData != null && responseData.getData() != null) {
                    if (responseData.getData().getClassDataList() != null && responseData.getData().getClassDataList().size() > 0) {
                        TECaches.tempCreatedClassList = responseData.getData().getClassDataList();
                    }
                }

                setResult(Activity.RESULT_OK);
                finish();
            }
        }, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADD_CUSTOM
                && resultCode == Activity.RESULT_OK
                && data != null) {
            // A value of -1, the default, means the reply had no class number, so nothing is
            // added.
            int customClassNumber = data.getIntExtra("custom_class_number", -1);
            if (customClassNumber == -1) {
                return;
            }

            // customGradeIndex is still -1 when no custom entry was tapped, and this check also
            // rejects any index outside gradeList.
            if (customGradeIndex < 0 || customGradeIndex >= gradeList.size()) {
                return;
            }

            GradeItem gradeItem = gradeList.get(customGradeIndex);
            List<ClassItem> classItemList = gradeItem.getClassList();
            ClassItem customItem = new ClassItem(gradeItem.getIndex(), gradeItem.getName(), customClassNumber);
            customItem.setChecked(true);
            // keep custom classes sorted between the 20 default classes and the trailing "custom" entry
            if (classItemList.size() > 20) {
                boolean hasInserted = false;
                // Scans only the custom items, from index 20 up to but not including the trailing
                // custom entry, and inserts before the first larger number. Example: the list
                // holds 1..20, 25, 40 and custom; 30 goes in at index 21, between 25 and 40, while
                // 50 finds no larger number and goes just before custom.
                for (int i = 20 ; i < classItemList.size() - 1; i++) {
                    if (classItemList.get(i).getClassNumber() > customClassNumber) {
                        classItemList.add(i, customItem);
                        hasInserted = true;
                        break;
                    }
                }
                if (!hasInserted) {
                    classItemList.add(classItemList.size() - 1, customItem);
                }
            } else {
                classItemList.add(classItemList.size() - 1, customItem);
            }
            // Rebinds the whole grade row so its class grid picks up the inserted item.
            gradeAdapter.notifyItemChanged(customGradeIndex);

            // The new class is selected at once: its ClassItem was marked checked above, and its
            // total name joins resultList, guarded against duplicates.
            if (!resultList.contains(customItem.getTotalName())) {
                resultList.add(customItem.getTotalName());
            }
            refreshResultLayout();
        }
    }

    /**
     * Adapter over gradeList with one expandable row per grade; each row hosts its own grid of
     * classes, and clicking a row toggles its expansion.
     */
    class GradeAdapter extends RecyclerView.Adapter<GradeAdapter.GradeViewHolder> implements View.OnClickListener {

        private Context context;

        public GradeAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public GradeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_grade, parent, false);
            GradeViewHolder holder = new GradeViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull GradeViewHolder holder, int position) {

            GradeItem gradeItem = gradeList.get(position);

            holder.gradeTextView.setText(gradeItem.getName());
            refreshExpand(holder, gradeItem.isExpand());

            holder.classAdapter.setClassData(gradeItem.getClassList());

            // The position stored as the tag lets the shared onClick find the grade; the listener
            // is attached to the row's root view.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only a view with id gradeLayout toggles, so this works only if the row's root view,
            // the one view given this listener, carries that id.
            if (v.getId() == R.id.gradeLayout) {
                int index = (int) v.getTag();
                GradeItem gradeItem = gradeList.get(index);
                // Expansion state lives on the GradeItem, not the holder, so a recycled holder
                // gets it back in onBindViewHolder through refreshExpand.
                gradeItem.setExpand(!gradeItem.isExpand());
                gradeAdapter.notifyItemChanged(index);
            }
        }

        private void refreshExpand(GradeViewHolder holder, boolean expand) {
            if (expand) {
                holder.collapseImageView.setImageResource(R.drawable.arrow_up);
                holder.classRecyclerView.setVisibility(View.VISIBLE);
            } else {
                holder.collapseImageView.setImageResource(R.drawable.dropdown_arrow);
                holder.classRecyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return gradeList == null ? 0 : gradeList.size();
        }

        /**
         * Each holder builds its three-column grid and ClassAdapter once, hidden at first; binding
         * only hands in the grade's class list.
         */
        class GradeViewHolder extends RecyclerView.ViewHolder {

            private TextView gradeTextView;

            private ImageView collapseImageView;

            private RecyclerView classRecyclerView;

            private ClassAdapter classAdapter;

            public GradeViewHolder(@NonNull View itemView) {
                super(itemView);

                gradeTextView = itemView.findViewById(R.id.gradeTextView);
                collapseImageView = itemView.findViewById(R.id.collpaseImageView);
                classRecyclerView = itemView.findViewById(R.id.classRecyclerView);

                classRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                classAdapter = new ClassAdapter(context);
                classRecyclerView.setAdapter(classAdapter);
                classRecyclerView.setVisibility(View.GONE);

                // Routes every class button change in this grid to the activity's
                // onCheckedChanged.
                classAdapter.setOnCheckedChangeListener(CreateClassActivity.this);
            }
        }
    }

    /**
     * Shows resultList as a horizontal strip of names, reading the activity's list directly, so it
     * must be notified after each change, which refreshResultLayout does.
     */
    class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {

        @NonNull
        @Override
        public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CreateClassActivity.this)
                    .inflate(R.layout.item_create_class_result, parent, false);
            ResultViewHolder holder = new ResultViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
            holder.textView.setText(resultList.get(position));
        }

        @Override
        public int getItemCount() {
            return resultList == null ? 0 : resultList.size();
        }

        class ResultViewHolder extends RecyclerView.ViewHolder {

            private TextView textView;

            public ResultViewHolder(@NonNull View itemView) {
                super(itemView);

                textView = itemView.findViewById(R.id.textView);
            }
        }
    }
}
