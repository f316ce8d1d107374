/*
 * Home screen that greets the signed-in user and starts the survey-related screens. Each time it
 * is resumed or shown again it fetches the user's info, loads the portrait with rounded corners
 * and writes a greeting that depends on the hour. Clicks are routed by view id to the notice
 * editor, a management web page, or a server call that creates a blank project for a scene type
 * and then opens that project's survey page in WenjuanWebActivity. Every network call is an Api
 * request run with a Response callback and the host activity.
 */
package com.aldaza.teacheredition.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.SceneType;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.PersistentCookieStore;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.CreateBlankResponseData;
import com.aldaza.teacheredition.network.data.UserInfoResponseData;
import com.aldaza.teacheredition.ui.BaseActivity;
import com.aldaza.teacheredition.ui.notice.AddNoticeActivity;
import com.aldaza.teacheredition.utils.CommonUtils;

import java.util.Calendar;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private ImageView userImageView;
    private TextView helloTextView;
    private PersistentCookieStore cookieStore = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The status bar is recoloured only when the host is a BaseActivity; any other host keeps
        // its own colour.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setStatusBarColor(getResources().getColor(R.color.colorBackground));
        }
        userImageView = view.findViewById(R.id.userImageView);
        helloTextView = view.findViewById(R.id.helloTextView);
        LinearLayout addNoticeLayout = view.findViewById(R.id.addNoticeLayout);
        addNoticeLayout.setOnClickListener(this);

        TextView manageTextView = view.findViewById(R.id.manageTextView);
        manageTextView.setOnClickListener(this);
        // The five scene entries all use this fragment as listener; onClick maps each id to the
        // key of one SceneType.
        view.findViewById(R.id.sTestTextView).setOnClickListener(this);
        view.findViewById(R.id.sFormTextView).setOnClickListener(this);
        view.findViewById(R.id.sVoteTextView).setOnClickListener(this);
        view.findViewById(R.id.sSurveyTextView).setOnClickListener(this);
        view.findViewById(R.id.sSatisTextView).setOnClickListener(this);
        return view;
    }

    /**
     * VdsAgent is told about the resume before super runs, and user info is fetched again on every
     * resume so profile changes made on other screens show up here.
     */
    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        getUserInfo();
    }

    private void getUserInfo() {
        Response<UserInfoResponseData> response = new Response<UserInfoResponseData>(UserInfoResponseData.class) {
            @Override
            public void onSucceed(UserInfoResponseData data) {
                if (data != null && data.getUser() != null) {
                    // The corner radius is 8 dp passed through CommonUtils.dip2px and cast to an
                    // int for RoundedCorners.
                    RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners((int) CommonUtils.dip2px(userImageView.getContext(), 8.0F)));
                    // The placeholder is chosen from the user's role and gender and stays in place
                    // while the portrait loads.
                    Glide.with(userImageView.getContext())
                            .load(data.getUser().getPortrait())
                            .apply(requestOptions)
                            .placeholder(CommonUtils.getDefaultAvatar(data.getUser().getRole(), data.getUser().getGender()))
                            .into(userImageView);

                    // Name is first in the greeting; a user without a name gets the greeting alone.
                    StringBuilder nameStringBuilder = new StringBuilder(data.getUser().getName() == null ? "" : data.getUser().getName());
                    nameStringBuilder.append("老师，");
                    // 日历实例（用于获取当前时间）
                    Calendar calendar = Calendar.getInstance();
                    // 获取当前小时（24小时制）
                    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    // Hours 18–23 and 0–5 both get the evening greeting, 12–17 the afternoon one
                    // and 6–11 the morning one; at 03:00, for example, no earlier test matches and
                    // the final else gives the evening greeting.
                    if (currentHour >= 18) {
                        nameStringBuilder.append("晚上好！");
                    } else if (currentHour >= 12) {
                        nameStringBuilder.append("下午好！");
                    } else if (currentHour >= 6) {
                        nameStringBuilder.append("早上好！");
                    } else {
                        nameStringBuilder.append("晚上好！");
                    }
                    helloTextView.setText(nameStringBuilder.toString());
                }
            }
        };
        // The callback only updates views when the user object is present; any other result leaves
        // the old avatar and greeting on screen.
        Api.getUserInfo().execute(response, getActivity());
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Each branch returns once it has handled its id, and an id not listed here does nothing.
        if (v.getId() == R.id.addNoticeLayout) {
            Intent intent = new Intent(getActivity(), AddNoticeActivity.class);
            startActivity(intent);
            return;
        }
        if (v.getId() == R.id.manageTextView) {
            Intent intent = new Intent(getActivity(), WenjuanWebActivity.class);
            // WenjuanWebActivity reads the "url" extra in its startLoad, after a silent login.
            intent.putExtra("url", Api.getMHomeUrl());
            startActivity(intent);
            return;
        }
        if (v.getId() == R.id.sTestTextView) {
            createBlankByScene(SceneType.ACCESS.getKey());
            return;
        }
        if (v.getId() == R.id.sFormTextView) {
            createBlankByScene(SceneType.SIGNUP.getKey());
            return;
        }
        if (v.getId() == R.id.sVoteTextView) {
            createBlankByScene(SceneType.VOTE.getKey());
            return;
        }
        if (v.getId() == R.id.sSurveyTextView) {
            createBlankByScene(SceneType.SURVEY.getKey());
            return;
        }
        if (v.getId() == R.id.sSatisTextView) {
            createBlankByScene(SceneType.SATISFACTION.getKey());
            return;
        }
    }

    /**
     * Asks the server for a blank project of the given scene key. The survey page opens only when
     * the reply holds a non-null project_id; in every other case nothing visible happens.
     */
    private void createBlankByScene(String surveyMode) {
        Response<CreateBlankResponseData> response = new Response<CreateBlankResponseData>(CreateBlankResponseData.class) {
            @Override
            public void onSucceed(CreateBlankResponseData createBlankResponseData) {
                if (createBlankResponseData != null && createBlankResponseData.getData() != null && createBlankResponseData.getData().getProject_id() != null) {
                    Intent intent = new Intent(getActivity(), WenjuanWebActivity.class);
                    intent.putExtra("url", Api.getSurveyUrl(createBlankResponseData.getData().getProject_id()));
                    startActivity(intent);
                }
            }
        };
        Api.createBlank(surveyMode).execute(response, getActivity());
    }

    /**
     * After a hide/show transaction onResume does not run again, so this path reapplies the status
     * bar colour and refreshes user info whenever the fragment becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        VdsAgent.onFragmentHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (this.getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).setStatusBarColor(getResources().getColor(R.color.colorBackground));
            }
            getUserInfo();
        }
    }


    /**
     * The pause is reported to VdsAgent after super, the reverse of the order used in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
