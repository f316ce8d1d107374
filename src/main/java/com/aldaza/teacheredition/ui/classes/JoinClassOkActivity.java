/*
 * Confirms that a join request was sent, showing the grade name in front of the request tip and
 * pushing the image down in proportion to screen height.
 */
package com.aldaza.teacheredition.ui.classes;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.utils.CommonUtils;

import java.util.Locale;

public class JoinClassOkActivity extends BaseNavActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView(R.layout.activity_join_class_ok);
        setNavTitle(R.string.join_request);

        TextView textView = findViewById(R.id.textView);
        String gradeName = getIntent().getStringExtra("grade_name");
        textView.setText(String.format(Locale.getDefault(), "%s %s", gradeName, getString(R.string.join_request_tip)));

        ImageView imageView = findViewById(R.id.imageView);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
        // The top margin scales with screen height at 150/579: a 1158-pixel-high display gives
        // 1158 * 150 / 579 = 300, and the int cast drops any fraction.
        int paddingTop = (int)(CommonUtils.getDisplayHeight() * 150f / 579f);
        params.topMargin = paddingTop;
        imageView.setLayoutParams(params);
    }
}
