/*
 * Shows a one-entry action sheet that offers to move a class member out, then hands off to the
 * confirmation dialog. onCreate restores the member, class id and grade name from saved state or
 * from the launching intent. It tints the sheet text with the red status color and builds the
 * entry through refreshData. Tapping the entry passes the same three values, plus the entry label
 * as a title, to MoveOutDialog and closes this sheet.
 */
package com.aldaza.teacheredition.ui.classes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.User;
import com.aldaza.teacheredition.ui.widget.ActionSheetDialog;
import com.aldaza.teacheredition.ui.widget.ActionSheetItem;

import java.util.Locale;

public class MoveOutASDialog extends ActionSheetDialog {
    private User user;
    private String classId;
    private String gradeName;

    /**
     * Label of the single sheet entry, which also becomes the confirmation dialog's title. It is
     * not saved in the instance state because refreshData rebuilds it from the role on every
     * create.
     */
    private String itemText = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved bundle takes priority over the intent so the member survives recreation. The
        // keys must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            user = (User) savedInstanceState.getSerializable("user");
            classId = savedInstanceState.getString("class_id");
            gradeName = savedInstanceState.getString("grade_name");
        } else {
            user = (User) getIntent().getSerializableExtra("user");
            classId = getIntent().getStringExtra("class_id");
            gradeName = getIntent().getStringExtra("grade_name");
        }

        setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorStatusRed, null));

        refreshData();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("user", user);
        outState.putString("class_id", classId);
        outState.putString("grade_name", gradeName);
    }

    @Override
    protected void refreshData() {
        // Clearing first keeps repeated refreshes from stacking duplicate entries.
        itemList.clear();

        String moveOutTitle = getString(R.string.move_out_user);

        // role 1: teacher, role 2: student
        if (user.getRole() == 1) {
            itemText = String.format(Locale.getDefault(), moveOutTitle, getString(R.string.teacher));

        } else if (user.getRole() == 2) {
            itemText = String.format(Locale.getDefault(), moveOutTitle, getString(R.string.student_for_search));
        }

        // For a role other than 1 or 2, itemText stays null, no entry is added and the sheet is
        // empty.
        if (!TextUtils.isEmpty(itemText)) {
            itemList.add(new ActionSheetItem(itemText));
        }

        // The base call runs last so it sees the filled itemList.
        super.refreshData();
    }

    @Override
    public void onItemClick(int position) {
        switch (position) {
            // Position 0 is the only entry refreshData can add.
            case 0: {
                Intent intent = new Intent(this, MoveOutDialog.class);
                intent.putExtra("user", user);
                intent.putExtra("title", itemText);
                intent.putExtra("class_id", classId);
                intent.putExtra("grade_name", gradeName);
                startActivity(intent);
                // Finishing removes the sheet, so leaving the confirmation dialog returns to the
                // screen that opened the sheet, not to the sheet.
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }
}
