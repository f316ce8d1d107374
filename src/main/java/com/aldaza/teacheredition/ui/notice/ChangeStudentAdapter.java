/*
 * Shows a list of User records as rows with a rounded avatar, a name and a checkbox, allowing a
 * single selection identified by open member id. checkedUserId is shared by binding and the click
 * handler. Binding checks only the row whose id matches it. The row click handler sets it to the
 * clicked user, asks for a full rebind and then passes the click on to the listener supplied by
 * the caller.
 */
package com.aldaza.teacheredition.ui.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.User;
import com.aldaza.teacheredition.utils.CommonUtils;

import java.util.List;

public class ChangeStudentAdapter extends RecyclerView.Adapter<ChangeStudentAdapter.StudentViewHolder> {

    private Context context;
    private List<User> studentList;
    private View.OnClickListener onItemClickListener;

    private String checkedUserId = null;

    private RequestOptions roundOptions;

    public ChangeStudentAdapter(Context context) {
        this.context = context;
        // Built once, so every avatar load shares the same 8dp rounded-corner transform.
        roundOptions = RequestOptions.bitmapTransform(new RoundedCorners((int) CommonUtils.dip2px(context, 8)));
    }

    /**
     * Keeps whatever selection was set before; the two-argument form also replaces the selection.
     */
    public void setStudentList(List<User> studentList) {
        this.studentList = studentList;
        notifyDataSetChanged();
    }

    public void setStudentList(List<User> studentList, String checkedUserId) {
        this.studentList = studentList;
        this.checkedUserId = checkedUserId;
        notifyDataSetChanged();
    }

    public List<User> getStudentList() {
        return studentList;
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View noticeView = LayoutInflater.from(context).inflate(R.layout.item_student_list, parent, false);
        return new StudentViewHolder(noticeView);
    }

    @Override
    public void onBindViewHolder(final StudentViewHolder holder, final int position) {
        User user = studentList.get(position);
        // The tag holds the position, which the click handler uses to find the user.
        holder.itemView.setTag(position);
        holder.textView.setText(user.getName());
        Glide.with(context).load(user.getPortrait()).apply(roundOptions)
                .placeholder(R.drawable.default_class)
                .into(holder.imageView);
        // equals is called on the user's id, so every user must have a non-null open member id. A
        // null checkedUserId leaves every box unchecked.
        if (user.getOpen_member_id().equals(checkedUserId)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return studentList == null ? 0 : studentList.size();
    }

    class StudentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView textView;
        private CheckBox checkBox;

        public StudentViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            textView = itemView.findViewById(R.id.textView);
            checkBox = itemView.findViewById(R.id.checkBox);
            itemView.setOnClickListener(this);
            itemView.setBackgroundResource(R.drawable.xml_rounded_view_bg_8);
        }

        @Override
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.itemLayout:
                    if (onItemClickListener != null) {
                        // Nothing happens without a listener. The local toggle is overridden by
                        // the rebind that notifyDataSetChanged requests, which checks only the
                        // clicked user's row, so clicking a checked row leaves it checked. The
                        // listener receives the row view, whose tag holds the position.
                        checkBox.setChecked(!checkBox.isChecked());
                        int position = (int) v.getTag();
                        User user = studentList.get(position);
                        checkedUserId = user.getOpen_member_id();
                        notifyDataSetChanged();
                        onItemClickListener.onClick(v);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
