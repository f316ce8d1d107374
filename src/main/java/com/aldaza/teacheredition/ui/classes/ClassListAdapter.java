/*
 * Binds ClassData items into rows that show a name, teacher and student counts, and a rounded
 * portrait, in one of three modes fixed at construction. The mode sets each row's background,
 * whether the share label is shown, the order of name and grade, and, in choose mode, a checkbox
 * that tracks checkedClassId. Each row stores its position in its tag. Row clicks go through the
 * view holder to one external listener; in choose mode the holder first records the tapped class
 * id and rebinds every row.
 */
package com.aldaza.teacheredition.ui.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.ClassData;
import com.aldaza.teacheredition.utils.CommonUtils;

import java.util.List;
import java.util.Locale;

public class ClassListAdapter extends RecyclerView.Adapter<ClassListAdapter.ClassListViewHolder> {
    public static final int MODE_DISPLAY = 0; // 展示
    public static final int MODE_CHOOSE = 1; // 选择班级
    public static final int MODE_SHARE = 2; // 分享班级列表
    private Context context;
    private RequestOptions roundOptions;
    private List<ClassData> classDataList;
    private View.OnClickListener onItemClickListener;
    private int mode; // 模式
    /**
     * Compared with each item's open_class_id; while it is null, no checkbox is shown even in
     * choose mode.
     */
    private String checkedClassId = null; // 选择的班级id

    public void setClassDataList(List<ClassData> classDataList) {
        // The list is held by reference, and every row is rebound from it.
        this.classDataList = classDataList;
        notifyDataSetChanged();
    }

    public void setClassDataList(List<ClassData> classDataList, String checkedClassId) {
        this.classDataList = classDataList;
        this.checkedClassId = checkedClassId;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.onItemClickListener = listener;
    }

    public ClassListAdapter(Context context) {
        this(context, MODE_DISPLAY);
    }

    public ClassListAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        // An 8 dp corner radius is converted to pixels once and reused for every portrait.
        roundOptions = RequestOptions.bitmapTransform(new RoundedCorners((int) CommonUtils.dip2px(context,8)));
    }

    @NonNull
    @Override
    public ClassListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_class_list, parent, false);
        return new ClassListViewHolder(view);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull ClassListViewHolder holder,  int position) {
        ClassData classData = classDataList.get(position);
        // The position tag is read by the fragment's item listener and by the holder's onClick to
        // find the item; the full rebinds keep it current.
        holder.itemView.setTag(position);
        // Display mode shows "name（grade）", and the other modes show "grade（name）": with name A
        // and grade G, that is "A（G）" against "G（A）". An empty raw name shows only the grade.
        if (mode == MODE_DISPLAY) {
            if (TextUtils.isEmpty(classData.getRawClassName())) {
                holder.textView.setText(classData.getGrade_name());
            } else {
                holder.textView.setText(String.format(Locale.getDefault(),"%s（%s）",
                        classData.getRawClassName(), classData.getGrade_name()));
            }
        } else {
            if (TextUtils.isEmpty(classData.getRawClassName())) {
                holder.textView.setText(classData.getGrade_name());
            } else {
                holder.textView.setText(String.format(Locale.getDefault(),"%s（%s）",
                        classData.getGrade_name(), classData.getRawClassName()));
            }
        }
        holder.detailTextView.setText(String.format(Locale.getDefault(),"老师 %d 丨 学生 %d",
                classData.getTeacher_count(), classData.getStudent_count()));
        // The default class image is the placeholder shown until the portrait loads.
        Glide.with(context).load(classData.getPortrait()).apply(roundOptions).placeholder(R.drawable.default_class).into(holder.imageView);
        if (mode == MODE_CHOOSE && checkedClassId != null) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checkbox is checked only on the row whose open_class_id equals checkedClassId.
            holder.checkBox.setChecked(checkedClassId.equals(classData.getOpen_class_id()));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return classDataList == null ? 0 : classDataList.size();
    }

    /**
     * The mode never changes after construction, so background and share-label visibility are set
     * once when the holder is created.
     */
    class ClassListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView textView, detailTextView, shareTextView;
        private CheckBox checkBox;
        public ClassListViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            textView = itemView.findViewById(R.id.textView);
            detailTextView = itemView.findViewById(R.id.detailTextView);
            checkBox = itemView.findViewById(R.id.checkBox);
            shareTextView = itemView.findViewById(R.id.shareTextView);
            itemView.setOnClickListener(this);

            if (mode == MODE_CHOOSE) {
                shareTextView.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.xml_rounded_view_bg_8);
            } else if (mode == MODE_SHARE) {
                shareTextView.setVisibility(View.VISIBLE);
                itemView.setBackgroundResource(R.drawable.xml_rounded_view_bg_8);
            } else {
                shareTextView.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.xml_rounded_view_white_8);
            }
        }

        @Override
        public void onClick(View v) {
            // Only a click whose view id is itemLayout is handled.
            if (v.getId() == R.id.itemLayout) {
                // Without a listener, even choose mode does nothing: no toggle and no change to
                // checkedClassId.
                if (onItemClickListener == null) {
                    return;
                }

                if (mode == MODE_CHOOSE) {
                    // The local toggle is overridden by the rebind that follows, which leaves the
                    // tapped row checked and every other row unchecked.
                    checkBox.setChecked(!checkBox.isChecked());
                    int index = (int) v.getTag();
                    ClassData classData = classDataList.get(index);
                    checkedClassId = classData.getOpen_class_id();
                    notifyDataSetChanged();
                }
                // The same view is forwarded, so the listener can read the position tag.
                onItemClickListener.onClick(v);
            }
        }
    }
}
