/*
 * Dialog listing the users who received a notice, one row per user with name and rounded avatar.
 * The users come from the Serializable "user_list" launch extra. The inner adapter reads the
 * dialog's userList field directly rather than holding its own list, and the close icon just
 * finishes the dialog.
 */
package com.aldaza.teacheredition.ui.notice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.User;
import com.aldaza.teacheredition.ui.BaseDialog;
import com.aldaza.teacheredition.utils.CommonUtils;

import java.util.List;

/**
 * 通知接收用户列表弹框
 */
public class ReadUserDialog extends BaseDialog {
    private RecyclerView recyclerView;
    private ReadUserDetailAdapter adapter;
    private List<User> userList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_read_user);
        ImageView collapseImageView = findViewById(R.id.collpaseImageView);
        collapseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // A missing extra leaves userList null, which the adapter treats as zero rows.
        userList = (List<User>) getIntent().getSerializableExtra("user_list");
        adapter = new ReadUserDetailAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    class ReadUserDetailAdapter extends RecyclerView.Adapter<ReadUserDetailAdapter.ReadUserDetailViewHolder> {
        private Context context;
        /**
         * One transform is shared by every avatar; it is created once per adapter rather than on
         * each bind.
         */
        private RequestOptions roundOptions8;

        public ReadUserDetailAdapter(Context context) {
            this.context = context;
            // 8 dp is converted to pixels for the current display density before being used as the
            // corner radius.
            roundOptions8 = new RequestOptions().transform(new RoundedCorners((int) CommonUtils.dip2px(context, 8)));
        }

        @Override
        public ReadUserDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_notice_read, parent, false);
            return new ReadUserDetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ReadUserDetailViewHolder holder, int position) {
            // Bind is only called for positions below getItemCount, so userList is non-null here.
            User user = userList.get(position);
            holder.nameTextView.setText(user.getName());
            Glide.with(context)
                    .load(user.getPortrait())
                    .apply(roundOptions8)
                    .into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return userList == null ? 0 : userList.size();
        }

        class ReadUserDetailViewHolder extends RecyclerView.ViewHolder {
            private TextView nameTextView;
            private ImageView imageView;
            private TextView statusTextView;
            private TextView statusButton;

            public ReadUserDetailViewHolder(View itemView) {
                super(itemView);
                nameTextView = itemView.findViewById(R.id.nameTextView);
                imageView = itemView.findViewById(R.id.imageView);
                statusTextView = itemView.findViewById(R.id.statusTextView);
                statusButton = itemView.findViewById(R.id.statusButton);
                // Every row shows the status text and hides the status button, and
                // onBindViewHolder sets neither of them per user.
                statusTextView.setVisibility(View.VISIBLE);
                statusButton.setVisibility(View.GONE);
            }
        }
    }
}
