/*
 * Hosts the main tabbed screen, pairing a TabLayout with a pager of pre-built fragments whose set
 * and order depend on whether the student build is running. It also routes pending deep-link and
 * push requests to detail screens. onCreate builds the tabs and pages. Each onResume, which
 * onNewIntent also calls directly, checks the static TECaches fields for an H5 search number, an
 * H5 message id or a received-notification flag, and clears each one so it is handled once. Notice
 * lookups go through Api.getNoticeDetail, and type 3 notices trigger a class lookup that finds the
 * signed-in member and opens a survey page.
 */
package com.aldaza.teacheredition.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.orhanobut.hawk.Hawk;
import com.umeng.message.PushAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.NoticeDetail;
import com.aldaza.teacheredition.models.User;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ClassInfoResponseData;
import com.aldaza.teacheredition.network.data.NoticeDetailResponseData;
import com.aldaza.teacheredition.ui.classes.ClassDetailFragment;
import com.aldaza.teacheredition.ui.classes.ClassFragment;
import com.aldaza.teacheredition.ui.classes.FindClassActivity;
import com.aldaza.teacheredition.ui.home.HomeFragment;
import com.aldaza.teacheredition.ui.home.WenjuanWebActivity;
import com.aldaza.teacheredition.ui.notice.NoticeDetailFullActivity;
import com.aldaza.teacheredition.ui.notice.NoticeFragment;
import com.aldaza.teacheredition.ui.usercenter.UserCenterFragment;
import com.aldaza.teacheredition.ui.widget.NoScrollViewPager;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.Constants;
import com.aldaza.teacheredition.utils.TECaches;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用主入口Activity
 */
public class MainActivity extends BaseActivity {

    /**
     * tabLayout and viewPager are kept in step both ways: selecting a tab moves the pager, and
     * selecting a page selects the tab.
     */
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    /**
     * Pages in tab order, filled once in initTabLayout and read by MainPagerAdapter, so index i
     * must be the page for tab i.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    /**
     * Index of the tab to show. It starts at 0, can be overridden by the "select_index" extra, and
     * is updated by the tab listener, which also uses it to choose the status bar styling.
     */
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Push start-up is reported only once the stored agreement flag is true, the same flag on
        // which TEApp defers the push SDK init.
        if (Hawk.get(Constants.KEY_AGREED, false)) {
            PushAgent.getInstance(this).onAppStart();
        }
        // Keeps the current value when the extra is absent.
        selectedIndex = getIntent().getIntExtra("select_index", selectedIndex);


        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // Must run after both views are found, since it attaches the adapter and the listeners to
        // them.
        initTabLayout();
        // Keeps every page in memory, so switching tabs does not recreate fragment views.
        viewPager.setOffscreenPageLimit(Integer.MAX_VALUE);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Lets a new launch intent switch tabs on an already running instance; onResume is then
        // called directly so that pending cached requests are processed at once.
        selectedIndex = intent.getIntExtra("select_index", selectedIndex);
        tabLayout.selectTab(tabLayout.getTabAt(selectedIndex));
        onResume();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The search number takes precedence: when both cached values are set, only the search
        // opens on this pass and the message id waits for a later resume.
        if (!TextUtils.isEmpty(TECaches.h5SearchNumber)) {
            Intent intent = new Intent(this, FindClassActivity.class);
            intent.putExtra("search_number", TECaches.h5SearchNumber);
            startActivity(intent);
            // Cleared after use so that the next resume does not open the search again.
            TECaches.h5SearchNumber = null;
        } else if (!TextUtils.isEmpty(TECaches.h5MessageId)) {
            final String messageId = TECaches.h5MessageId;
            Api.getNoticeDetail(messageId)
                    .execute(new Response<NoticeDetailResponseData>(NoticeDetailResponseData.class) {
                        @Override
                        public void onSucceed(NoticeDetailResponseData json) {
                            if (json == null || json.getData() == null) {
                                return;
                            }
                            final NoticeDetail data = json.getData();
                            // Type 3 marks a survey notice, which needs the class roster to find
                            // the current member; every other type opens the full notice screen by
                            // id.
                            if (data.getType() == 3) {
                                if (data.getClassData() != null) {
                                    Api.getClassInfo(data.getClassData().getOpen_class_id(), null)
                                            .execute(new Response<ClassInfoResponseData>(ClassInfoResponseData.class) {
                                                @Override
                                                public void onSucceed(ClassInfoResponseData json) {

                                                    if (json == null || json.getData() == null) {
                                                        return;
                                                    }
                                                    if (json.getData().getStudentList() == null) {
                                                        return;
                                                    }
                                                    int size = json.getData().getStudentList().size();
                                                    String meberId = Hawk.get(Constants.KEY_MEMBER_ID);
                                                    // Scans the roster for a student whose open member
                                                    // id equals the stored member id; if none matches,
                                                    // nothing is opened.
                                                    for(int i = 0; i<size; i++) {
                                                        User user = json.getData().getStudentList().get(i);
                                                        if (user.getOpen_member_id().equals(meberId)) {

                                                            Intent intent = new Intent(MainActivity.this, WenjuanWebActivity.class);
                                                            String plainName;
                                                            try {
                                                                // Only the display name is encoded, and URLEncoder
                                                                // turns a space into "+", so "Ann Lee" becomes
                                                                // "Ann+Lee".
                                                                plainName = URLEncoder.encode(user.getDisplayName(), "utf-8");
                                                            } catch (Exception e) {
                                                                // The one-argument overload encodes with the
                                                                // platform default charset.
                                                                plainName = URLEncoder.encode(user.getDisplayName());
                                                            }

                                                            // For survey link L, message m1, member u1 and that
                                                            // name, the result is
                                                            // L?tma_msg_id=m1&tma_user_id=u1&tma_user_name=Ann+Lee.
                                                            String url = data.getSurvey_link()+"?tma_msg_id="+
                                                                    data.getOpen_message_id()+"&tma_user_id="+user.getOpen_member_id()+
                                                                    "&tma_user_name="+plainName;
                                                            intent.putExtra("url", url);
                                                            MainActivity.this.startActivity(intent);

                                                            // Stops at the first match, so at most one survey
                                                            // screen opens.
                                                            break;
                                                        }
                                                    }
                                                }
                                            }, MainActivity.this);
                                }
                            } else {
                                Intent intent = new Intent(MainActivity.this, NoticeDetailFullActivity.class);
                                // This path passes only the id, unlike getMessageDetail, which
                                // passes the fetched NoticeDetail under "notice_detail".
                                intent.putExtra("id", messageId);
                                startActivity(intent);
                            }
                        }
                    }, this);

            // Cleared as soon as the request is issued rather than when it completes, so a failed
            // lookup is not retried on the next resume.
            TECaches.h5MessageId = null;
        }



        // Checked independently of the two cached H5 values, so a notification can be handled on
        // the same resume as a search or message.
        if (TECaches.receivedNotification) {
            dealPushMessages();

            TECaches.receivedNotification = false;
        }

    }

    /**
     * Reads the extras map stored under "push_extra" and, for type "1" with a non-empty "id",
     * fetches that notice; other types are consumed without action.
     */
    private void dealPushMessages() {

        if (Hawk.contains("push_extra")) {
            Map<String, String> extras = Hawk.get("push_extra", null);
            if (extras != null) {
                String type = extras.get("type");
                if (!TextUtils.isEmpty(type) && type.equals("1")) {
                    String messageId = extras.get("id");
                    if (!TextUtils.isEmpty(messageId)) {
                        getMessageDetail(messageId);
                    }
                }

                // Overwritten whether or not a notice was requested, so the same payload is not
                // acted on again.
                Hawk.put("push_extra", "");
            }
        }


    }

    /**
     * Builds pages and tabs in matching order: the student build gets notice, class detail and
     * user center, and any other build gets home, notice, class and user center. The tab code
     * below repeats that split, adding the home tab only outside the student build.
     */
    private void initTabLayout() {

        if (CommonUtils.isStudentApp()) {
            fragmentList.add(new NoticeFragment());
            fragmentList.add(new ClassDetailFragment());

        } else {
            fragmentList.add(new HomeFragment());
            fragmentList.add(new NoticeFragment());
            fragmentList.add(new ClassFragment());
        }

        fragmentList.add(new UserCenterFragment());


        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step when the page changes.
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (!CommonUtils.isStudentApp()) {
            tabLayout.addTab(newCustomTab(R.drawable.selector_tab_home, R.string.home), false);
        }

        tabLayout.addTab(newCustomTab(R.drawable.selector_tab_notice, R.string.notice), false);
        tabLayout.addTab(newCustomTab(R.drawable.selector_tab_class, R.string.theclass));
        tabLayout.addTab(newCustomTab(R.drawable.selector_tab_my, R.string.my));

        // Registered after the tabs are added, so the explicit selectTab at the end of this method
        // reaches it and sets the pager and the status bar.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                selectedIndex = tab.getPosition();
                if (viewPager != null) {
                    // Passing false switches pages without the scroll animation.
                    viewPager.setCurrentItem(tab.getPosition(), false);
                }

                // Index 3 of the four-tab layout and index 2 of the three-tab student layout are
                // both the user center page, which is shown with fakeFullscreen(true); any other
                // tab restores the status bar.
                boolean hideStatusTeacher = CommonUtils.isTeacherApp() && selectedIndex == 3;
                boolean hideStatusStudent = CommonUtils.isStudentApp() && selectedIndex == 2;

                if (!hideStatusTeacher && !hideStatusStudent) {
                    fakeFullscreen(false);
                    // Tab 0 (home outside the student build, notice inside it) gets the background
                    // colour, and the other tabs get white.
                    if (selectedIndex == 0) {
                        setStatusBarColor(getResources().getColor(R.color.colorBackground));
                    } else {
                        setStatusBarColor(Color.WHITE);
                    }

                } else {
                    fakeFullscreen(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Applies the initial index from onCreate, which may have come from the "select_index"
        // extra.
        tabLayout.selectTab(tabLayout.getTabAt(selectedIndex));

    }


    /**
     * Inflating with the parent but attachToRoot false gives the view the parent's layout params
     * without adding it, since the tab then owns it as its custom view.
     */
    private TabLayout.Tab newCustomTab(int imgResId, int textResId) {
        TabLayout.Tab tab = tabLayout.newTab();
        View view = LayoutInflater.from(this).inflate(R.layout.part_tab, tabLayout, false);
        ImageView iconImageView = view.findViewById(R.id.iconImageView);
        iconImageView.setImageResource(imgResId);
        TextView textView = view.findViewById(R.id.textView);
        textView.setText(textResId);
        tab.setCustomView(view);
        return tab;
    }


    /**
     * Serves the fragments built in initTabLayout, and its count follows the list, so the tabs and
     * pages stay the same in number and order.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {


        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }
    }


    /**
     * Push-path counterpart of the H5 lookup in onResume: it has the same type 3 branch but
     * delegates it to getClassInfo with the message id and survey link, and passes the whole
     * notice to the full-screen activity.
     */
    private void getMessageDetail(final String messageId) {

        Api.getNoticeDetail(messageId)
                .execute(new Response<NoticeDetailResponseData>(NoticeDetailResponseData.class) {
                    @Override
                    public void onSucceed(NoticeDetailResponseData json) {
                        if (json == null || json.getData() == null) {
                            return;
                        }
                        NoticeDetail data = json.getData();
                        if (data.getType() == 3) {
                            if (data.getClassData() != null) {
                                getClassInfo(messageId, data.getClassData().getOpen_class_id(), data.getSurvey_link());
                            }

                        } else {
                            Intent intent = new Intent(MainActivity.this, NoticeDetailFullActivity.class);
                            intent.putExtra("notice_detail", json.getData());
                            startActivity(intent);
                        }

                    }
                }, this);
    }

    private void getClassInfo(String meesageId, String classId, final String surveyLink) {

        // Copied into a final local so the anonymous callback can read it; the survey URL uses
        // this passed-in id, not one taken from the class response.
        final String messageId = meesageId;

        Api.getClassInfo(classId, null)
                .execute(new Response<ClassInfoResponseData>(ClassInfoResponseData.class) {
                    @Override
                    public void onSucceed(ClassInfoResponseData json) {

                        if (json == null || json.getData() == null) {
                            return;
                        }
                        if (json.getData().getStudentList() == null) {
                            return;
                        }
                        int size = json.getData().getStudentList().size();
                        String meberId = Hawk.get(Constants.KEY_MEMBER_ID);
                        for(int i = 0; i<size; i++) {
                            User user = json.getData().getStudentList().get(i);
                            // Same match as in onResume: the first roster entry with the stored
                            // member id opens the survey page, then the loop stops.
                            if (user.getOpen_member_id().equals(meberId)) {

                                Intent intent = new Intent(MainActivity.this, WenjuanWebActivity.class);
                                String plainName;
                                try {
                                    plainName = URLEncoder.encode(user.getDisplayName(), "utf-8");
                                } catch (Exception e) {
                                    plainName = URLEncoder.encode(user.getDisplayName());
                                }

                                String url = surveyLink+"?tma_msg_id="+
                                        messageId+"&tma_user_id="+user.getOpen_member_id()+
                                        "&tma_user_name="+plainName;
                                intent.putExtra("url", url);
                                MainActivity.this.startActivity(intent);

                                break;
                            }
                        }

                    }
                }, this);


    }


}
