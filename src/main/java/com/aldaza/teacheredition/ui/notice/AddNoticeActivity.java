/*
 * Shows a three-column grid of notice templates backed by dataList, whose last entry is a footer.
 * initData fills the list with one blank-notice item followed by a footer item of view type 1. The
 * span lookup gives the last position the whole row, and the footer's height is computed so that
 * it fills the rest of the screen below the item rows. Tapping a template opens
 * EditNoticeActivity, passing the template's title for every entry after the first.
 */
package com.aldaza.teacheredition.ui.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.AddNoticeItem;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AddNoticeActivity extends BaseNavActivity {
    private RecyclerView recyclerView;
    private List<AddNoticeItem> dataList = new ArrayList<>();
    private AddNoticeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.fragment_add_notice);
        setNavTitle(R.string.publish_notice);

        recyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The last position always takes all three columns, which assumes the footer stays the
        // final element of dataList.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == dataList.size() - 1) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        adapter = new AddNoticeAdapter(this);
        recyclerView.setAdapter(adapter);
        // initData runs after setAdapter, so the adapter is non-null and notifyDataSetChanged
        // refreshes the grid.
        initData();
    }

    private void initData() {
        // Clearing first makes repeated calls rebuild the list instead of appending duplicates.
        dataList.clear();
        AddNoticeItem addEmptyNoticeItem = new AddNoticeItem(getString(R.string.add_empty_notice), R.drawable.icon_add_empty_notice);
        dataList.add(addEmptyNoticeItem);

        // view type 1 is the footer
        AddNoticeItem footItem = new AddNoticeItem(1);
        dataList.add(footItem);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class AddNoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;

        public AddNoticeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            RecyclerView.ViewHolder vh;
            // View type 1 gets the plain text footer layout; every other type gets the notice item
            // layout.
            if (viewType == 1) {
                View footView = LayoutInflater.from(AddNoticeActivity.this).inflate(R.layout.part_textview, parent, false);
                vh = new FootViewHolder(footView);
            } else {
                View noticeView = LayoutInflater.from(AddNoticeActivity.this).inflate(R.layout.item_add_notice, parent, false);
                vh = new AddNoticeViewHolder(noticeView);
            }
            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            return dataList.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     int position) {
            // Footer holders have nothing to bind. The position is stored as the row's tag so the
            // click handler can look up the item, and the item's icon resource is the Glide
            // placeholder while its image URL loads.
            if (holder instanceof AddNoticeViewHolder) {
                AddNoticeViewHolder addNoticeViewHolder = (AddNoticeViewHolder) holder;
                AddNoticeItem addNoticeItem = dataList.get(position);
                addNoticeViewHolder.textView.setText(addNoticeItem.getText());
                addNoticeViewHolder.itemView.setTag(position);
                Glide.with(context).load(addNoticeItem.getImageUrl()).placeholder(addNoticeItem.getIconResId())
                        .into(addNoticeViewHolder.imageView);
            }
        }

        @Override
        public int getItemCount() {
            return dataList == null ? 0 : dataList.size();
        }


        class AddNoticeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView imageView;
            private TextView textView;

            public AddNoticeViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.imageView);
                textView = view.findViewById(R.id.textView);
                view.setOnClickListener(this);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Each cell is sized in code rather than by the grid; the sizes come from
                // getItemWidth and getItemHeight.
                int itemWidth = getItemWidth(context);
                int itemHeight = getItemHeight(itemWidth);
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
                view.setLayoutParams(layoutParams);
            }

            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                switch (v.getId()) {
                    case R.id.noticeItemLayout:
                        int position = (int) v.getTag();
                        Intent intent = new Intent(AddNoticeActivity.this, EditNoticeActivity.class);
                        // Position 0 is the blank notice, so the editor opens without a title;
                        // later entries pass their text as notice_title.
                        if (position > 0) {
                            intent.putExtra("notice_title", dataList.get(position).getText());
                        }
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        }

        class FootViewHolder extends RecyclerView.ViewHolder {
            public FootViewHolder(View view) {
                super(view);
                int itemWidth = getItemWidth(context);
                int itemHeight = getItemHeight(itemWidth);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The footer fills what is left of the screen: display height minus the status
                // bar, the nav bar, a 12dp gap and one item height per started row of three.
                // dataList.size() includes the footer itself, so with the two current entries
                // ceil(2/3) = 1 row is subtracted. The result is never below 50dp.
                int height = (int) (CommonUtils.getDisplayHeight() - CommonUtils.getStatusBarHeight() -
                                getResources().getDimensionPixelOffset(R.dimen.nav_height) -
                                CommonUtils.dip2px(context, 12) -
                                Math.ceil(dataList.size() / 3f) * itemHeight);
                layoutParams.height = (int) Math.max(height, CommonUtils.dip2px(context, 50));
                view.setLayoutParams(layoutParams);
            }
        }

        private int getItemWidth(Context context) {
            // Screen width minus 40dp of padding, split over three columns. For example, 1080px
            // wide at density 3 gives (1080 - 120) / 3 = 320px.
            int itemWidth = (int) ((CommonUtils.getDisplayWidth() - CommonUtils.dip2px(context, 40)) / 3.0f);
            return itemWidth;
        }

        private int getItemHeight(int itemWidth) {
            // Keeps a 112:148 width-to-height ratio, so 320px wide gives 320 * 148 / 112 = 422.86,
            // which truncates to 422px.
            return (int) (itemWidth * 148.0f/112);
        }
    }
}
