/*
 * Activity shown as a dialog that slides up when opened and slides out when finished, with a
 * transparent status bar.
 */
package com.aldaza.teacheredition.ui;

import android.graphics.Color;
import android.os.Bundle;

import com.aldaza.teacheredition.R;

public class BaseDialog extends BaseShareableActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the enter animation applies to this launch.
        overridePendingTransition(R.anim.slide_up_in, 0);
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish for the exit animation to replace the default one.
        overridePendingTransition(0, R.anim.slide_up_out);
    }

}
