/*
 * Shows a bottom dialog that lists the students passed in the "user_list" extra and returns the
 * caller's choice as an activity result. The member id read from Hawk storage is handed to the
 * adapter together with the list. Tapping a row finishes with RESULT_OK and the student's open
 * member id under "member_id". The add link instead opens EditNameActivity in its add-student
 * mode, and a successful result from it is passed back to this dialog's caller unchanged.
 */
package com.aldaza.teacheredition.ui.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.orhanobut.hawk.Hawk;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.User;
import com.aldaza.teacheredition.ui.BaseBottomDialog;
import com.aldaza.teacheredition.ui.usercenter.EditNameActivity;
import com.aldaza.teacheredition.utils.Constants;

import java.util.List;

public class ChangeStudentDialog extends BaseBottomDialog {

    private TextView addUserTextView;
    private RecyclerView recyclerView;
    private ChangeStudentAdapter adapter;

    /**
     * Only onActivityResult below compares against this code, to recognise the add-student
     * screen's reply.
     */
    private final int REQUEST_CODE_ADD_STUDENT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initDialogContent(R.layout.part_change_student);
        setDialogTitle(getString(R.string.change_student));

        addUserTextView = findViewById(R.id.addUserTextView);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChangeStudentAdapter(this);
        recyclerView.setAdapter(adapter);

        // Hawk.get returns null when nothing is stored under the key, so the adapter may receive a
        // null id.
        String memberId = Hawk.get(Constants.KEY_MEMBER_ID);
        Intent intent = getIntent();

        // This is an unchecked cast of the serialized extra. If the extra is missing,
        // setStudentList is skipped and the list stays as the adapter created it.
        List<User> studentList = (List<User>) intent.getSerializableExtra("user_list");
        if (studentList != null) {
            adapter.setStudentList(studentList, memberId);
        }

        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The row's tag is used directly as an index into the adapter's own list, so it
                // must hold that row's position.
                int pos = (int) v.getTag();
                User user = adapter.getStudentList().get(pos);
                Intent intent = new Intent();
                // Only the open member id goes back. finish() right after setResult delivers it to
                // the caller's onActivityResult.
                intent.putExtra("member_id", user.getOpen_member_id());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        addUserTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(ChangeStudentDialog.this, EditNameActivity.class);
                intent.putExtra("type", EditNameActivity.TYPE_NAME_FOR_ADD_STUDENT);
                startActivityForResult(intent, REQUEST_CODE_ADD_STUDENT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add leaves this dialog open. A confirmed add returns EditNameActivity's data
        // intent as it is, so the caller gets whatever extras that screen set.
        if (requestCode == REQUEST_CODE_ADD_STUDENT && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
