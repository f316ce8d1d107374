/*
 * Checks MainActivity's tabs: there are four, each tab's custom view carries its title and
 * selector icon, clicking a tab shows its fragment, and the select_index extra picks the tab both
 * when the screen is created and through a later new intent. assertShown is the shared check
 * behind every case and ties the pager's current item, the tab selection, the fragment type at
 * that index and that fragment being resumed and visible.
 */
package com.aldaza.teacheredition.ui;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.Ui;
import com.aldaza.teacheredition.ui.classes.ClassFragment;
import com.aldaza.teacheredition.ui.home.HomeFragment;
import com.aldaza.teacheredition.ui.notice.NoticeFragment;
import com.aldaza.teacheredition.ui.usercenter.UserCenterFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The pager and the tabs must agree on the index, and the fragment at it must be resumed with
     * its user-visible hint set, so a page that is only created fails.
     */
    private static void assertShown(MainActivity main, int index, Class<? extends Fragment> type) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(index, pager.getCurrentItem());
        assertEquals(index, tabs.getSelectedTabPosition());
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        assertTrue(type.isInstance(page));
        assertTrue(page.isResumed() && page.getUserVisibleHint());
    }

    @Test
    public void fourTabsShowTheirPagesAndSelectIndexPicksOne() {
        Ui.signIn("13800000101", "王芳");
        MainActivity main = Ui.open(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        int[] titles = {R.string.home, R.string.notice, R.string.theclass, R.string.my};
        int[] icons = {R.drawable.selector_tab_home, R.drawable.selector_tab_notice, R.drawable.selector_tab_class, R.drawable.selector_tab_my};
        Class<?>[] pages = {HomeFragment.class, NoticeFragment.class, ClassFragment.class, UserCenterFragment.class};
        assertEquals(4, tabs.getTabCount());
        assertShown(main, 0, HomeFragment.class);
        // Tabs are visited out of order and end on 0, so every click leaves a different tab than
        // it lands on.
        for (int i : new int[]{3, 1, 2, 0}) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            assertEquals(main.getString(titles[i]), ((TextView) tab.getCustomView().findViewById(R.id.textView)).getText().toString());
            ImageView icon = tab.getCustomView().findViewById(R.id.iconImageView);
            // getCreatedFromResId ties the shown icon back to the selector drawable resource it
            // came from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            tab.view.performClick();
            Ui.idle();
            assertShown(main, i, pages[i].asSubclass(Fragment.class));
        }

        // select_index 2 at creation must open straight on the class tab.
        MainActivity onClasses = Ui.open(MainActivity.class, new Intent().putExtra("select_index", 2));
        assertShown(onClasses, 2, ClassFragment.class);
    }

    @Test
    public void aNewIntentSwitchesTheTabOnlyWhenItNamesOne() {
        Ui.signIn("13800000102", "王芳");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.newIntent(new Intent().putExtra("select_index", 3));
        Ui.idle();
        assertShown(controller.get(), 3, UserCenterFragment.class);
        // An intent without select_index must leave tab 3 selected instead of going back to tab 0.
        controller.newIntent(new Intent());
        Ui.idle();
        assertShown(controller.get(), 3, UserCenterFragment.class);
    }
}
