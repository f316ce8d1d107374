/*
 * Shows a bottom action sheet as a dialog activity that slides in and out, with a vertical
 * RecyclerView listing itemList. Each row shows a title, an optional description and a divider. A
 * subclass fills itemList after onCreate and calls refreshData. A tapped row reaches onItemClick
 * with its position, which by default only closes the sheet. Every bound row shares one text
 * color.
 */
package com.aldaza.teacheredition.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.ui.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog extends BaseDialog {
    /**
     * Created empty in onCreate, so items added before onCreate runs are discarded; the adapter
     * reads this list directly, so changes appear only after refreshData.
     */
    public List<ActionSheetItem> itemList;
    private ActionSheetAdapter adapter;
    /**
     * Reset to colorBlueText in onCreate, so a color set before then is overwritten; set it after
     * onCreate and before rows are bound, or call refreshData afterwards.
     */
    private int textColor;

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * Works only after onCreate has set the content view, and relies on the cancel view's parent
     * being a LinearLayout; otherwise findViewById gives null or the cast throws.
     */
    public void setCancelMarginTop(int top) {
        TextView textView = findViewById(R.id.cancelTextView);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
        params.topMargin = top;
        textView.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One Slide instance serves all four window transitions, so the sheet slides in on open
        // and slides out again on finishAfterTransition.
        Slide slide = new Slide();

        getWindow().setEnterTransition(slide);
        getWindow().setExitTransition(slide);
        getWindow().setReenterTransition(slide);
        getWindow().setReturnTransition(slide);

        setContentView(R.layout.dialog_action_sheet);

        RecyclerView recyclerView = findViewById(R.id.actionSheetRecyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(manager);

        textColor = getResources().getColor(R.color.colorBlueText);

        itemList = new ArrayList<>();
        adapter = new ActionSheetAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 刷新数据
     */
    protected void refreshData() {
        // Skipped before onCreate, when the adapter does not exist yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void close(View view) {
        finishAfterTransition();
    }

    /**
     * The default reaction to a tap is only to close; index is the row's position in itemList,
     * e.g. 0 for the first item.
     */
    public void onItemClick(int index) {
        finishAfterTransition();
    }

    class ActionSheetAdapter extends RecyclerView.Adapter<ActionSheetAdapter.ActionSheetViewHolder> implements View.OnClickListener {
        private Context context;

        ActionSheetAdapter(Context context) {
            this.context = context;
        }

        @Override
        public ActionSheetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_action_sheet, parent, false);

            return new ActionSheetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ActionSheetViewHolder holder, int position) {
            ActionSheetItem item = itemList.get(position);

            holder.contentTextView.setTextColor(textColor);
            holder.contentTextView.setText(item.getTitle());

            // A row without a description drops that line entirely (GONE rather than INVISIBLE),
            // so it takes only the title's height; its text is still assigned below.
            if (TextUtils.isEmpty(item.getDescription())) {
                holder.descTextView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.descTextView, View.GONE);
            } else {
                holder.descTextView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.descTextView, View.VISIBLE);
            }

            holder.descTextView.setText(item.getDescription());

            // The position is stored as the tag so one shared click listener can tell which row
            // was tapped; it is set again on every bind because views are recycled between
            // positions.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);

            // The divider is hidden under the last row only; with three items, positions 0 and 1
            // show it and position 2 does not.
            if (position == itemList.size() - 1) {
                holder.lineView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.lineView, View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.lineView, View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            // Unboxes the Integer tag stored in onBindViewHolder.
            int index = (int) view.getTag();

            onItemClick(index);
        }

        @Override
        public int getItemCount() {
            // Reports zero while itemList is still null, that is, before onCreate.
            return itemList == null ? 0 : itemList.size();
        }

        class ActionSheetViewHolder extends RecyclerView.ViewHolder {
            private TextView contentTextView;
            private TextView descTextView;
            private View lineView;

            ActionSheetViewHolder(View itemView) {
                super(itemView);

                contentTextView = itemView.findViewById(R.id.asContentTextView);
                descTextView = itemView.findViewById(R.id.asDescTextView);

                lineView = itemView.findViewById(R.id.lineView);
            }
        }
    }
}
