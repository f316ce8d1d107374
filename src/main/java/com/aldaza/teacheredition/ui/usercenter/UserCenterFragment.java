/*
 * Shows the signed-in user's profile header above a menu of settings rows, and sends taps to other
 * screens. onCreateView binds the views and draws the header from the Hawk-cached user. In the
 * student build it also hides the auth badge and reshapes the top cover. onResume then fetches the
 * user from the server and sets the about row's dot from TECaches.appCanUpdate. The cached user
 * and each server result share the user field, which onClick passes to UserInfoActivity.
 */
package com.aldaza.teacheredition.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.hawk.Hawk;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.User;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.UserInfoResponseData;
import com.aldaza.teacheredition.ui.CommonWebActivity;
import com.aldaza.teacheredition.ui.widget.SettingItem;
import com.aldaza.teacheredition.ui.widget.WJToast;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.Constants;
import com.aldaza.teacheredition.utils.TECaches;

/**
 * The fragment is the single click listener for all nine views and tells them apart by view id in
 * onClick.
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener {
    private ImageView userImageView;
    private TextView nameTextView;
    private TextView detailTextView;
    private View authImageView;
    private SettingItem userInfoItem;
    private SettingItem feedbackItem;
    private SettingItem helpItem;
    private SettingItem aboutItem;
    private SettingItem settingItem;

    /**
     * Holds the last known user, from the Hawk cache or the latest server reply; it stays null if
     * neither exists, and then the "user" extra sent to UserInfoActivity is null.
     */
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);

        userImageView = view.findViewById(R.id.userImageView);
        nameTextView = view.findViewById(R.id.nameTextView);
        detailTextView = view.findViewById(R.id.detailTextView);

        // The Hawk-cached user fills the header before any network call, so the name and avatar
        // are not blank on first draw. It is also kept in the user field, so the Intent in onClick
        // carries it until getUserInfo succeeds.
        User cacheUser = Hawk.get(Constants.KEY_USER);
        if (cacheUser != null) {
            user = cacheUser;
            displayUserData(cacheUser);
        }

        authImageView = view.findViewById(R.id.authView);
        userInfoItem = view.findViewById(R.id.userInfoItem);
        feedbackItem = view.findViewById(R.id.feedbackItem);
        helpItem = view.findViewById(R.id.helpItem);
        aboutItem = view.findViewById(R.id.aboutItem);
        settingItem = view.findViewById(R.id.settingItem);

        // Every view registered here needs a matching id branch in onClick, or a tap on it does
        // nothing.
        userImageView.setOnClickListener(this);
        nameTextView.setOnClickListener(this);
        detailTextView.setOnClickListener(this);
        authImageView.setOnClickListener(this);
        userInfoItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        helpItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);

        // In the student build there is no auth badge, and the top cover becomes a short strip
        // with a 38dp bottom margin.
        if (CommonUtils.isStudentApp()) {
            authImageView.setVisibility(View.GONE);

            View topCoverView = view.findViewById(R.id.topCoverView);
            topCoverView.setBackgroundResource(R.drawable.xml_top_bg_20);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topCoverView.getLayoutParams();
            // dip2px scales dp by screen density before the int cast truncates it; at density 3,
            // 38dp gives 114px and 14dp gives 42px.
            layoutParams.bottomMargin = (int) CommonUtils.dip2px(topCoverView.getContext(), 38f);
            layoutParams.height = (int) CommonUtils.dip2px(topCoverView.getContext(), 14f);
            topCoverView.setLayoutParams(layoutParams);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch runs on every resume, not only the first, so changes made in UserInfoActivity
        // appear when the user comes back here.
        getUserInfo();
        // The dot is set in both branches, so it clears on a later resume once the update flag is
        // false.
        if (TECaches.appCanUpdate) {
            aboutItem.showDot(true);
        } else {
            aboutItem.showDot(false);
        }
    }

    private void getUserInfo() {
        // Only onSucceed is handled, so a failed request leaves the header, the cache and the user
        // field as they were.
        Api.getUserInfo().execute(new Response<UserInfoResponseData>(UserInfoResponseData.class) {
            @Override
            public void onSucceed(UserInfoResponseData userInfoResponseData) {
                if (userInfoResponseData != null && userInfoResponseData.getUser() != null) {
                    user = userInfoResponseData.getUser();
                    // Writing back to Hawk means the next onCreateView draws its first frame with
                    // the newest data.
                    Hawk.put(Constants.KEY_USER, user);
                    displayUserData(user);
                }
            }
        }, getActivity());
    }

    /**
     * Builds the name as name + space + role suffix: role 1 adds the teacher string, role 2 the
     * student suffix, and any other role leaves only the name and a trailing space.
     */
    private void displayUserData(User user) {
        if (user != null) {
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append(user.getName()).append(" ");
            if (user.getRole() == 1) {
                nameBuilder.append(getString(R.string.teacher));
            } else if (user.getRole() == 2) {
                nameBuilder.append(getString(R.string.name_suffix_student));
            }
            nameTextView.setText(nameBuilder.toString());
            detailTextView.setText(user.getSchool());

            // In the student build the school line is hidden, and the name's bottom is constrained
            // to the avatar's bottom so the name lines up with the picture.
            if (CommonUtils.isStudentApp()) {
                detailTextView.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) nameTextView.getLayoutParams();
                layoutParams.bottomToBottom = R.id.userImageView;
                nameTextView.setLayoutParams(layoutParams);
            } else {
                detailTextView.setVisibility(View.VISIBLE);
            }

            // The 8dp corner radius is converted to pixels on every call; the placeholder, chosen
            // from role and gender, shows while the portrait loads.
            RequestOptions roundOptions = RequestOptions.bitmapTransform(new RoundedCorners((int) CommonUtils.dip2px(userImageView.getContext(), 8)));
            Glide.with(userImageView.getContext())
                    .load(user.getPortrait())
                    .apply(roundOptions)
                    .placeholder(CommonUtils.getDefaultAvatar(user.getRole(), user.getGender()))
                    .into(userImageView);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The avatar, the name, the school line and the user info row all open the same screen
        // with the current user.
        if (id == R.id.userImageView || id == R.id.nameTextView || id == R.id.detailTextView || id == R.id.userInfoItem) {
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            intent.putExtra("user", user);
            startActivity(intent);
        } else if (id == R.id.authView) {
            // The auth badge shows the upcoming_soon message with an alert icon and opens nothing.
            WJToast toast = new WJToast(getActivity());
            toast.showWithIcon(getString(R.string.upcoming_soon), R.drawable.status_alert);
        } else if (id == R.id.feedbackItem) {
            Intent intent = new Intent(getActivity(), CommonWebActivity.class);
            intent.putExtra("url", "https://www.wenjuan.com/s/UZBZJvYgJf/#");
            // The web page title is the tapped row's own label, so the two always match.
            intent.putExtra("title", feedbackItem.getText());
            startActivity(intent);
        } else if (id == R.id.helpItem) {
            Intent intent = new Intent(getActivity(), CommonWebActivity.class);
            intent.putExtra("url", "https://support.qq.com/products/488513/faqs-more");
            intent.putExtra("title", helpItem.getText());
            // Only the help page sends the right_close flag; CommonWebActivity decides what it
            // does.
            intent.putExtra("right_close", true);
            startActivity(intent);
        } else if (id == R.id.aboutItem) {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.settingItem) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
        }
    }
}
