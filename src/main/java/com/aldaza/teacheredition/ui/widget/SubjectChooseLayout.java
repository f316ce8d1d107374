/*
 * A multi-select grid of subjects, three per row, whose subjects are requested once when the view
 * is built. Chosen subject ids are kept in chosenList: the checkbox handler adds and removes ids,
 * and the binder reads them to restore each box's state as rows are recycled. Each change is
 * reported with the whole list. A "none" entry clears every choice and comes back when the last
 * subject is unchecked, unless hideNoneLayout was called. Row colors cycle through three palettes
 * by position.
 */
package com.aldaza.teacheredition.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.Subject;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.AppError;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.SubjectResponseData;
import com.aldaza.teacheredition.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SubjectChooseLayout extends LinearLayout implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView noneTextView;
    private List<Subject> subjectList = null;
    /**
     * Holds open subject ids, not positions. getChosenList returns this same list object, so a
     * caller holding it sees later changes.
     */
    private List<String> chosenList = new ArrayList<>();
    private SubjectAdapter adapter;
    /**
     * The three palettes run in parallel and are indexed by position modulo their size. For
     * example, position 4 gives 4 % 3 = 1, which selects the green background with the math text
     * selectors.
     */
    private List<Integer> bgList = new ArrayList<>();
    private List<Integer> textBgList = new ArrayList<>();
    private List<ColorStateList> textColorList = new ArrayList<>();
    /**
     * Once set, unchecking the last subject no longer brings back the none entry.
     */
    private boolean hideNoneLayout = false;

    private OnSubjectChosenListener chosenListener;

    public SubjectChooseLayout(Context context) {
        super(context);
        initView();
    }

    public SubjectChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SubjectChooseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setChosenListener(OnSubjectChosenListener chosenListener) {
        this.chosenListener = chosenListener;
    }

    /**
     * The palettes are filled before the adapter is attached, so the first bind finds all three.
     * The subject request is started last, and an error reaches chosenListener only if the
     * listener is set by the time the reply arrives.
     */
    private void initView() {
        bgList.clear();
        bgList.add(R.drawable.subject_red);
        bgList.add(R.drawable.subject_green);
        bgList.add(R.drawable.subject_yellow);
        textBgList.clear();
        textBgList.add(R.drawable.selector_chinese_bg);
        textBgList.add(R.drawable.selector_math_bg);
        textBgList.add(R.drawable.selector_english_bg);
        textColorList.clear();
        textColorList.add(AppCompatResources.getColorStateList(getContext(), R.color.selector_chinese_text));
        textColorList.add(AppCompatResources.getColorStateList(getContext(), R.color.selector_math_text));
        textColorList.add(AppCompatResources.getColorStateList(getContext(), R.color.selector_english_text));

        View view = LayoutInflater.from(getContext()).inflate(R.layout.choose_subject, this);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Three columns, to match the holder's width formula, which divides by 3.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new SubjectAdapter();
        recyclerView.setAdapter(adapter);

        noneTextView = view.findViewById(R.id.noneTextView);
        noneTextView.setOnClickListener(this);

        getSubject();
    }

    public void hideNoneLayout(){
        hideNoneLayout = true;
        noneTextView.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(noneTextView, GONE);
    }

    private void getSubject() {
        Api.getSubjectInfo().execute(new Response<SubjectResponseData>(SubjectResponseData.class) {
            @Override
            public void onSucceed(SubjectResponseData data) {
                // A null reply or null list leaves the grid as it is.
                if (data != null && data.getSubjectList() != null) {
                    subjectList = data.getSubjectList();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Activity activity, AppError error) {
                if (chosenListener != null) {
                    chosenListener.onError(error.getMsg());
                }
            }
        }, null);
    }

    /**
     * Clearing and rebinding sets each bound box unchecked. Boxes that were checked also run
     * onCheckedChanged, so onSubjectChosenChanged can fire with the empty list before
     * onChooseNone.
     */
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.noneTextView) {
            chosenList.clear();
            adapter.notifyDataSetChanged();
            if (chosenListener != null) {
                chosenListener.onChooseNone();
            }
        }
    }

    public List<String> getChosenList() {
        return chosenList;
    }

    /**
     * Replaces the list reference, so later checks and unchecks edit the caller's list in place.
     */
    public void setChosenList(List<String> chosenList) {
        this.chosenList = chosenList;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder> {

        @NonNull
        @Override
        public SubjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_subject, parent, false);
            return new SubjectViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectViewHolder holder, int position) {
            Subject subject = subjectList.get(position);
            holder.nameTextView.setText(subject.getSubject_name());
            // The tag is set before setChecked below. A checked-state callback fired during this
            // bind then looks up this row's subject, not the one the recycled holder showed
            // before.
            holder.checkBox.setTag(position);

            holder.imageView.setImageResource(bgList.get(position % bgList.size()));
            holder.checkBox.setBackgroundResource(textBgList.get(position % textBgList.size()));
            holder.checkBox.setTextColor(textColorList.get(position % textColorList.size()));

            // A box is checked exactly when its subject id is in chosenList.
            holder.checkBox.setChecked(chosenList.contains(subject.getOpen_subject_id()));
        }

        @Override
        public int getItemCount() {
            return subjectList == null ? 0 : subjectList.size();
        }

        class SubjectViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
            private TextView nameTextView;
            private ImageView imageView;
            private CheckBox checkBox;

            public SubjectViewHolder(View itemView) {
                super(itemView);
                nameTextView = itemView.findViewById(R.id.nameTextView);
                imageView = itemView.findViewById(R.id.imageView);
                checkBox = itemView.findViewById(R.id.checkBox);
                checkBox.setOnCheckedChangeListener(this);
                itemView.setOnClickListener(this);

                // Sizes each cell as (display width − 2 big horizontal margins − 2 × 14dp) / 3,
                // with height 2.1 × width. For example, with a 1080 display, a 48 margin and 14dp
                // = 42, width = (1080 − 96 − 84) / 3 = 300 and height = 630. The cast relies on
                // the item being inflated against the RecyclerView parent.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                int width = (int) (CommonUtils.getDisplayWidth() - getResources().getDimensionPixelOffset(R.dimen.horizontal_margin_big) *
                        2 - CommonUtils.dip2px(getContext(), 14) * 2f) / 3;
                layoutParams.width = width;
                layoutParams.height = (int) (width * 210f / 100f);
                itemView.setLayoutParams(layoutParams);
            }

            /**
             * A tap on the row layout goes to the checkbox's performClick, which toggles it and so
             * runs onCheckedChanged.
             */
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (view.getId() == R.id.checkBox) {
                    checkBox.setChecked(!checkBox.isChecked());
                } else if (view.getId() == R.id.itemLayout) {
                    checkBox.performClick();
                }
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                int pos = (int) buttonView.getTag();
                String subjectId = subjectList.get(pos).getOpen_subject_id();

                if (isChecked) {
                    buttonView.setText(R.string.chosen);
                    // The contains check keeps each id in the list only once, even if the same box
                    // is checked again by a rebind.
                    if (!chosenList.contains(subjectId)) {
                        chosenList.add(subjectId);
                    }

                    noneTextView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(noneTextView, View.GONE);
                } else {
                    buttonView.setText(R.string.choose);
                    // Removes the first entry equal to the id. Because of the duplicate guard
                    // above, that is the only entry.
                    chosenList.remove(subjectId);

                    if (chosenList.size() == 0 && !hideNoneLayout) {
                        noneTextView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(noneTextView, View.VISIBLE);
                    }
                }

                // Reports the same list object after every check or uncheck, including changes
                // fired by rebinding.
                if (chosenListener != null) {
                    chosenListener.onSubjectChosenChanged(chosenList);
                }
            }
        }
    }

    /**
     * Callbacks for a changed set of chosen ids, an explicit "none" choice, and a failed subject
     * request message.
     */
    public interface OnSubjectChosenListener {
        void onSubjectChosenChanged(List<String> idList);

        void onChooseNone();

        void onError(String msg);
    }
}
