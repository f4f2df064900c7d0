/*
 * Supplies onboarding pages to a ViewPager; each page inflates the same help layout and fills a
 * title, description and icon chosen by page index, five pages by default. On API 17 or later,
 * when the supportsRtl resource is true and the layout runs right to left, the index is mirrored
 * so the first position shows the last content. Created views are kept by position in a
 * SparseArray, which destroyItem uses to remove them. Because getItemPosition answers
 * POSITION_NONE, each notifyDataSetChanged from addItem or removeItem makes the pager rebuild all
 * its pages.
 */
package com.prisator.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisator.R;

import java.util.Random;

public class HelpPagerAdapter extends PagerAdapter {

    @SuppressWarnings("unused")
    private final Random random = new Random();
    /**
     * Page count reported to the pager; only the constructors, addItem and removeItem set it.
     */
    private int mSize;
    /**
     * Most recent view created for each position; destroyItem removes the view found here rather
     * than the object it is handed.
     */
    private final SparseArray<View> mHolderArray = new SparseArray<View>();

    public HelpPagerAdapter() {
        mSize = 5;
    }

    public HelpPagerAdapter(int count) {
        mSize = count;
    }

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView(mHolderArray.get(position));
    }

    @TargetApi(17)
    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        Context context = view.getContext();
        View viewItem = LayoutInflater.from(context).inflate(R.layout.layout_help, view, false);



        int pageIndex = position;

        // Mirroring with 5 pages shows page 4 content at position 0 and page 0 content at position
        // 4. After addItem raises the count to 6, position 0 maps to index 5, which falls to
        // default and keeps the layout's inflated content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                context.getResources().getBoolean(R.bool.supportsRtl)) {
            Configuration config = context.getResources().getConfiguration();

            if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                pageIndex = getCount() - 1 - position;
        }

        switch (pageIndex) {
            // Unlike the other pages, this title is a fixed literal rather than a string resource,
            // so it does not follow the app's locale.
            case 0:
                ((TextView) viewItem.findViewById(R.id.title))
                        .setText("My Drive");
                ((TextView) viewItem.findViewById(R.id.description))
                        .setText(context.getResources().getString(R.string.my_car_demo_onboarding_description));
                ((ImageView) viewItem.findViewById(R.id.icon))
                        .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.onboarding_home));
                break;

            case 1:

                ((TextView) viewItem.findViewById(R.id.title))
                        .setText(context.getResources().getString(R.string.car_map));
                ((TextView) viewItem.findViewById(R.id.description))
                        .setText(context.getResources().getString(R.string.map_onboarding_description));
                ((ImageView) viewItem.findViewById(R.id.icon))
                        .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.onboarding_map));

                break;

            case 2:

                ((TextView) viewItem.findViewById(R.id.title))
                        .setText(context.getResources().getString(R.string.history_onboarding_title));
                ((TextView) viewItem.findViewById(R.id.description))
                        .setText(context.getResources().getString(R.string.history_onboarding_description));
                ((ImageView) viewItem.findViewById(R.id.icon))
                        .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.onboarding_history));

                break;
            case 3:
                ((TextView) viewItem.findViewById(R.id.title))
                        .setText(context.getResources().getString(R.string.profile_onboarding_title));
                ((TextView) viewItem.findViewById(R.id.description))
                        .setText(context.getResources().getString(R.string.profile_onboarding_description));
                ((ImageView) viewItem.findViewById(R.id.icon))
                        .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.onboarding_profile));

                break;
            case 4:

                ((TextView) viewItem.findViewById(R.id.title))
                        .setText(context.getResources().getString(R.string.car_settings));
                ((TextView) viewItem.findViewById(R.id.description))
                        .setText(context.getResources().getString(R.string.settings_onboarding_description));
                ((ImageView) viewItem.findViewById(R.id.icon))
                        .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.onboarding_settings));
                break;

            default:
                break;
        }

        // Both dimensions are MATCH_PARENT so each page fills the pager.
        view.addView(viewItem, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mHolderArray.put(position, viewItem);
        return viewItem;
    }

    /**
     * Marks every existing page as stale, so after a count change all pages are recreated and pick
     * up new mirrored indexes.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    public void addItem() {
        mSize++;
        notifyDataSetChanged();
    }

    /**
     * The count never goes below zero; removing from an empty adapter keeps it at 0 and still
     * notifies.
     */
    public void removeItem() {
        mSize--;
        mSize = mSize < 0 ? 0 : mSize;
        notifyDataSetChanged();
    }
}
