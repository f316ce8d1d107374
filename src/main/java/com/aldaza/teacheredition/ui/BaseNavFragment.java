/*
 * Fragment version of BaseNavActivity. onCreateView inflates the same activity_base_nav layout,
 * keeps references to its nav views, and inflates the layout id from getFragmentView into the
 * white navContainerLayout. Back clicks finish the host activity by default. The lifecycle
 * overrides call the superclass and then report hidden changes, pause, resume and visibility hints
 * to the GrowingIO tracker.
 */
package com.aldaza.teacheredition.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;

public class BaseNavFragment extends Fragment {
    /**
     * The public view fields are null until onCreateView runs.
     */
    public RelativeLayout baseNavLayout;
    public ImageView backImageView;
    public TextView titleTextView;
    public ImageView actionImageView;
    public TextView actionTextView;
    public TextView actionButton;
    public TextView numberTextView;
    private FrameLayout containerLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager attaches the returned view to the container.
        View view = inflater.inflate(R.layout.activity_base_nav, container, false);
        baseNavLayout = view.findViewById(R.id.baseNavLayout);
        backImageView = view.findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBackButtonClicked();
            }
        });
        titleTextView = view.findViewById(R.id.titleTextView);
        actionTextView = view.findViewById(R.id.actionTextView);
        actionImageView = view.findViewById(R.id.actionImageView);
        numberTextView = view.findViewById(R.id.numberTextView);
        actionButton = view.findViewById(R.id.actionButton);
        containerLayout = view.findViewById(R.id.navContainerLayout);
        containerLayout.setBackgroundColor(Color.WHITE);
        
        // Subclasses return their layout id from this hook. The default of 0 leaves the container
        // empty.
        int layoutID = getFragmentView();
        
        if (layoutID != 0) {
            View contentView = inflater.inflate(layoutID, containerLayout, false);
            containerLayout.addView(contentView);
        }
        return view;
    }

    public void onBackButtonClicked() {
        // getActivity returns null while the fragment is detached, in which case the click does
        // nothing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Override this to supply the content layout. It is read once per onCreateView call.
     */
    public int getFragmentView() {
        return 0;
    }


    public void setNavTitle(String title) {
        // Guards calls made before onCreateView has assigned titleTextView.
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void setNavTitle(int stringID) {
        if (titleTextView != null) {
            titleTextView.setText(stringID);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each of these lifecycle callbacks forwards to the tracker after the superclass call, so
        // the fragment's normal behaviour is unchanged.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

}
