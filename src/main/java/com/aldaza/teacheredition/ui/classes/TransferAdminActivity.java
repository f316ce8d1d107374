/*
 * Lists the current class's teachers other than its admin and lets the user hand the admin role to
 * one of them. onCreate reads the class from TECaches.currentClassData, copies every teacher whose
 * member id differs from the admin id into userList, and binds that list through the inner
 * adapter. Each row's transfer button carries its list position as a tag and uses the activity as
 * its click listener. onClick opens TransferAdminDialog with the chosen teacher's name, that
 * teacher's id and the class id, and a RESULT_OK from that dialog closes this screen.
 */
package com.aldaza.teacheredition.ui.classes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.ClassData;
import com.aldaza.teacheredition.models.User;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.TECaches;

import java.util.ArrayList;
import java.util.List;

public class TransferAdminActivity extends BaseNavActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TransferAdminAdapter adapter;
    /**
     * Candidates in display order: index i is row i of the adapter and the tag on that row's
     * transfer button.
     */
    private List<User> userList = new ArrayList<>();
    /**
     * The only request code used here; it is matched again in onActivityResult.
     */
    private final int REQUEST_CODE_TRANSFER = 100;
    private String classId = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView(R.layout.activity_transfer_admin);

        setNavTitle(R.string.transfer_admin);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The class comes from a shared cache rather than the intent. Without it there is nothing
        // to list, so the screen closes at once.
        ClassData classData = TECaches.currentClassData;
        if (classData == null) {
            finish();
            return;
        }

        // Kept so the dialog knows which class to modify.
        classId = classData.getOpen_class_id();

        int size = classData.getTeacherList().size();

        // every teacher except the current admin is a transfer candidate
        for (int i = 0; i < size; i++) {
            User user = classData.getTeacherList().get(i);
            // Example: teachers with ids A, B and C and admin id B give userList [A, C]. A teacher
            // list that holds only the admin leaves the screen empty.
            if (!user.getOpen_member_id().equals(classData.getOpen_admin_id())) {
                userList.add(user);
            }
        }

        // Created after userList is complete; no change notification is sent later, so the list
        // must not be filled after this point.
        adapter = new TransferAdminAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The click is reported to VdsAgent before it is handled.
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.transferTextView) {
            // The tag is the adapter position stored in onBindViewHolder, unboxed from Integer.
            int position = (int) v.getTag();

            User user = userList.get(position);
            if (user != null) {
                Intent intent = new Intent(this, TransferAdminDialog.class);
                intent.putExtra("name", user.getName());
                intent.putExtra("class_id", classId);
                intent.putExtra("admin_id", user.getOpen_member_id());
                // Started for a result so that a completed transfer can close this list, which
                // would otherwise show the old admin setup.
                startActivityForResult(intent, REQUEST_CODE_TRANSFER);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as a cancel, leaves the list open.
        if (requestCode == REQUEST_CODE_TRANSFER && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * A non-static inner class, so it reads the activity's userList directly and can register
     * TransferAdminActivity.this as the click listener.
     */
    class TransferAdminAdapter extends RecyclerView.Adapter<TransferAdminAdapter.TransferAdminViewHolder> {
        private Context context;
        private RequestOptions roundOptions;

        public TransferAdminAdapter(Context context) {
            this.context = context;
            // Built once so every row reuses the same 8 dp rounded-corner transform.
            this.roundOptions = RequestOptions.bitmapTransform(new RoundedCorners((int) CommonUtils.dip2px(context, 8)));
        }

        class TransferAdminViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView nameTextView;
            private TextView detailTextView;
            private TextView transferTextView;

            public TransferAdminViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.imageView);
                nameTextView = itemView.findViewById(R.id.nameTextView);
                detailTextView = itemView.findViewById(R.id.detailTextView);
                transferTextView = itemView.findViewById(R.id.transferTextView);
            }
        }

        @Override
        public TransferAdminViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_transfer_admin, parent, false);
            return new TransferAdminViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TransferAdminViewHolder holder, int position) {
            User user = userList.get(position);

            holder.nameTextView.setText(user.getName());
            // Both empty subjects and the literal "其他" produce a blank detail line. The else
            // branch clears text left over from a recycled row.
            if (!TextUtils.isEmpty(user.getSubjects()) && !user.getSubjects().equals("其他")) {
                holder.detailTextView.setText(user.getSubjects());
            } else {
                holder.detailTextView.setText("");
            }

            // Glide loads the portrait asynchronously into the row's image view.
            Glide.with(context).load(user.getPortrait()).apply(roundOptions).into(holder.imageView);

            // The position tag is rewritten on every bind because rows are recycled across
            // positions.
            holder.transferTextView.setTag(position);
            holder.transferTextView.setOnClickListener(TransferAdminActivity.this);
        }

        @Override
        public int getItemCount() {
            // userList is assigned at declaration and never reassigned here, so this returns its
            // size.
            return userList == null ? 0 : userList.size();
        }
    }
}
