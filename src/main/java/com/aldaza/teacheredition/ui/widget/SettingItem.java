/*
 * A settings row made of an optional left icon, a title, detail text, a dot marker and a
 * right-hand icon. When the row is inflated from XML its attributes style it once in initView, and
 * the public setters change the title, detail, dot and right icon afterwards.
 */
package com.aldaza.teacheredition.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldaza.teacheredition.R;

public class SettingItem extends LinearLayout {

    private ImageView rightImageView;
    private TextView detailTextView;
    private TextView textView;
    private ImageView dotImageView;

    public SettingItem(Context context) {
        super(context);
        // Without attrs nothing is styled.
        initView(null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public SettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * Styleable values are read by raw index. Index 0 feeds the detail text, 1 its color, 2 the
     * left icon, 3 the right-icon flag and 4 the title, so these numbers depend on the attribute
     * order in the SettingItem styleable.
     */
    private void initView(AttributeSet attrs) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.setting_item, this);
        ImageView leftImageView = view.findViewById(R.id.leftImageView);
        dotImageView = view.findViewById(R.id.dotImageView);
        textView = view.findViewById(R.id.textView);
        detailTextView = view.findViewById(R.id.detailTextView);
        rightImageView = view.findViewById(R.id.rightImageView);
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItem);
            int leftId = array.getResourceId(2, 0);
            leftImageView.setImageResource(leftId);
            // With no left icon resource the result is 0, and the view is hidden so the row keeps
            // no empty space for it.
            if (leftId == 0) {
                leftImageView.setVisibility(GONE);
            }

            int textStrId = array.getResourceId(4, 0);
            if (textStrId != 0) {
                textView.setText(textStrId);
            }

            String detailText = array.getString(0);
            detailTextView.setText(detailText);

            // Uses grey when the layout gives no detail color.
            int detailTextColorId = array.getColor(1, getResources().getColor(R.color.colorGrey));
            detailTextView.setTextColor(detailTextColorId);

            // The right icon is shown unless the layout sets the flag to false.
            boolean showRightImageView = array.getBoolean(3, true);
            if (showRightImageView) {
                rightImageView.setVisibility(VISIBLE);
            } else {
                rightImageView.setVisibility(GONE);
            }

            // The TypedArray is recycled only after every read above, so it must stay the last
            // step here.
            array.recycle();
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setDetailText(String text) {
        detailTextView.setText(text);
    }

    public void showDot(boolean show) {
        if (show) {
            dotImageView.setVisibility(VISIBLE);
        } else {
            dotImageView.setVisibility(GONE);
        }
    }

    public void showRightImageView(boolean show) {
        if (show) {
            rightImageView.setVisibility(VISIBLE);
        } else {
            rightImageView.setVisibility(GONE);
        }
    }

    /**
     * Returns the title with surrounding whitespace trimmed, not the raw text.
     */
    public String getText() {
        return textView.getText().toString().trim();
    }
}
