/*
 * Shows a chooser with two options and a collapse icon. Picking an option opens the screen for
 * creating a class or the one for joining a class. Every choice, collapse included, closes this
 * dialog, so it never stays beneath the screen it opened.
 */
package com.aldaza.teacheredition.ui.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.ui.BaseDialog;

public class AddClassDialog extends BaseDialog implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_class);
        ((TextView) findViewById(R.id.textView)).setText(R.string.add_class);
        TextView addLayout = findViewById(R.id.addClassTextView);
        TextView joinLayout = findViewById(R.id.joinClassTextView);
        addLayout.setOnClickListener(this);
        joinLayout.setOnClickListener(this);
        ((ImageView) findViewById(R.id.collpaseImageView))
                .setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click goes to VdsAgent before any branch, so it is reported even when the id matches
        // no branch.
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.addClassTextView) {
            Intent intent = new Intent(this, CreateClassActivity.class);
            startActivity(intent);
            // Calling finish() after startActivity removes the chooser from the back stack, so
            // pressing back on the new screen skips past it.
            finish();
        } else if (id == R.id.joinClassTextView) {
            Intent intent = new Intent(this, JoinClassActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.collpaseImageView) {
            finish();
        }
    }
}
