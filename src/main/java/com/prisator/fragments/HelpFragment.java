/*
 * Shows a themed help screen: a toolbar whose navigation icon opens the host's sliding menu, and a
 * pager of help pages with a circle indicator. The host activity is kept as StartActivity in
 * onCreate and used later for colours and for the action bar. That bar is hidden while the
 * fragment is visible and shown again when it is hidden. For the Arabic locale the pager starts on
 * its last page instead of its first.
 */
package com.prisator.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisator.R;
import com.prisator.activity.StartActivity;
import com.prisator.adapters.HelpPagerAdapter;
import com.prisator.ui.CircleIndicator;
import com.prisator.ui.DrawerArrowDrawable;

public class HelpFragment extends BaseFragment implements FragmentManager.OnBackStackChangedListener {

    StartActivity mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken in onCreate, before onCreateView reads a colour from it and onActivityCreated
        // hides its action bar; any host that isn't StartActivity fails this cast.
        mContext = (StartActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context styledContext = new ContextThemeWrapper(getActivity(), R.style.AppThemeBlue);
        // The blue-themed wrapper makes this layout use AppThemeBlue whatever theme the activity
        // has.
        View view = inflater.cloneInContext(styledContext).inflate(R.layout.fragment_help, container, false);

        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbarView);
        mToolbar.setTitle(getResources().getString(R.string.car_help));
        mToolbar.setTitleTextColor(ContextCompat.getColor(mContext, R.color.white));

        DrawerArrowDrawable drawable = new DrawerArrowDrawable(view.getContext());
        drawable.setColor(R.color.white);

        mToolbar.setNavigationIcon(drawable);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((StartActivity)getActivity()).openSlidingMenu();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        CircleIndicator indicator = (CircleIndicator) view.findViewById(R.id.indicator);
        viewPager.setAdapter(new HelpPagerAdapter());
        // The indicator is bound after the adapter is set, so it can read the page count from the
        // pager.
        indicator.setViewPager(viewPager);

        String localeRTL = "ar";
        String lyout = getActivity().getResources().getString(R.string.locale);
        // Compares the string resource, not the system locale: with "ar" and three pages,
        // getCount() - 1 gives index 2, the last page, so paging runs from the right end.
        if (lyout.equals(localeRTL)) {
            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(mContext.getSupportActionBar() != null) {
            mContext.getSupportActionBar().hide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(mContext != null && mContext.getSupportActionBar() != null) {
            // isHidden() returns the same state as the hidden argument at this point.
            if (isHidden()) {
                mContext.getSupportActionBar().show();
            } else {
                mContext.getSupportActionBar().hide();
            }
        }
    }

    @Override
    public void onBackStackChanged() {

    }
}
