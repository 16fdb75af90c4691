/*
 * Builds the home screen: it sets up the activity's toolbar and bottom navigation, then hosts two
 * pages in a ViewPager with a TabLayout above it. The pager adapter creates the general-post list
 * and the personal news page, and supplies the tab titles. After the tabs are created from the
 * adapter, each one gets a SegmentTab custom view whose title font is bold when selected and
 * regular otherwise, and the tab listener keeps that in step as the selection changes.
 */
package cyriro.com.tr.vwsatis.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import cyriro.com.tr.vwsatis.framework.BaseFragment;
import cyriro.com.tr.vwsatis.framework.utilities.Font;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.home.models.HomeEnums;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.recyclerview.BottomNavigation;
import cyriro.com.tr.vwtasatis.components.tabviews.SegmentTab;

public class HomePageFragment extends BaseFragment {
    /**
     * Must match the number of tabTitles entries, since getPageTitle indexes that array with every
     * position up to pageCount - 1; a larger count would throw ArrayIndexOutOfBoundsException.
     */
    private int pageCount = 2;

    private TabLayout tabLayout;
    private ViewPager flowContainerViewPager;

    private BottomNavigation bottomNavigation;

    private FirebaseAnalytics firebaseAnalytics;

    public static HomePageFragment newInstance() {
        HomePageFragment fragment = new HomePageFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SecureHomeActivity activity = (SecureHomeActivity) getActivity();
        // Without the activity nothing is set up and the base view is returned.
        if (activity == null) return super.onCreateView(inflater, container, savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_news), null /* class override */);

        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.layout_fragment_home, container, false);

        activity.getToolbar().setVisibility(View.VISIBLE);
        // Removing the navigation icon leaves the toolbar with no navigation button while this
        // page shows.
        activity.getToolbar().setNavigationIcon(null);

        activity.setToolbarTitle(R.string.homepage_navigation_title);

        setToolbarIconVisibility(ToolbarIconType.PROFILE);

        // The bottom navigation lives in the activity's layout, not this fragment's, so it is
        // looked up on the activity.
        bottomNavigation = (BottomNavigation) activity.findViewById(R.id.bottom_navigation);
        bottomNavigation.setHomePageActive();


        flowContainerViewPager = (ViewPager)view.findViewById(R.id.homepage_view_pager);
        // The child fragment manager keeps the pages nested in this fragment; FragmentPagerAdapter
        // creates each page through getItem once and reuses it afterward.
        MainFlowFragmentPagerAdapter mainFlowFragmentPagerAdapter = new MainFlowFragmentPagerAdapter(getChildFragmentManager());
        flowContainerViewPager.setAdapter(mainFlowFragmentPagerAdapter);
        // A limit of one keeps one page on each side alive, so with two pages both stay created.
        flowContainerViewPager.setOffscreenPageLimit(1);

        tabLayout = (TabLayout)view.findViewById(R.id.homepage_tab_layout);
        // Must follow setAdapter, because the tabs and their texts are built from the adapter's
        // count and page titles.
        tabLayout.setupWithViewPager(flowContainerViewPager);

        // Runs after setupWithViewPager so the tabs exist; each default title is then replaced by
        // a SegmentTab.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            constructTabLayoutTab(tab);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                SegmentTab customTab = getCustomSegmentTab(tab);
                if (customTab != null) customTab.getTabTitle().setFont(Font.OpensansBold);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                SegmentTab customTab = getCustomSegmentTab(tab);
                if (customTab != null) customTab.getTabTitle().setFont(Font.OpenSansRegular);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }

    private void constructTabLayoutTab(TabLayout.Tab tab) {
        SegmentTab customTab = new SegmentTab(tabLayout.getContext(), null);
        tab.setCustomView(customTab);
        // A custom view takes the place of the tab's own text display, so the text is copied into
        // the SegmentTab title.
        customTab.getTabTitle().setText(tab.getText());

        if (tab.isSelected()) {
            customTab.getTabTitle().setFont(Font.OpensansBold);

        } else {
            customTab.getTabTitle().setFont(Font.OpenSansRegular);

        }
    }

    /**
     * Returns null for a tab whose custom view is missing or not a SegmentTab, and the listener
     * then leaves the font alone.
     */
    private SegmentTab getCustomSegmentTab(TabLayout.Tab tab) {
        if (tab.getCustomView() != null && tab.getCustomView() instanceof SegmentTab) {
            SegmentTab customTab = (SegmentTab)tab.getCustomView();
            return customTab;
        }
        return null;
    }

    protected class MainFlowFragmentPagerAdapter extends FragmentPagerAdapter {
        private String[] tabTitles = { getString(R.string.home_fragment_news_general), getString(R.string.home_fragment_news_personal) };

        public MainFlowFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position beyond 1 falls back to the general list, although getCount never asks
            // for one.
            switch (position) {
                case 0:
                    return GeneralPostFragment.newInstance(HomeEnums.PostType.General);
                case 1:
                    return PersonalNewsFragment.newInstance();
                default:
                    return GeneralPostFragment.newInstance(HomeEnums.PostType.General);
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
