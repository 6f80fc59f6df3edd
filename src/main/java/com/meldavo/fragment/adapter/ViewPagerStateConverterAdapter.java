/*
 * Wraps a row-per-page adapter as a ViewPager adapter and opens it on a newly pushed screen. Each
 * page view is built when the pager asks for it and is added to the pager. That view also serves
 * as the page's key, so identity finds it again when the pager drops the page.
 */
package com.meldavo.fragment.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.R;
import com.meldavo.fragment.BaseFragment;

/** Turns a MultiCursorAdapter into the pages of a ViewPager. */
public class ViewPagerStateConverterAdapter extends PagerAdapter {
    private final MultiCursorAdapter adapter;

    public ViewPagerStateConverterAdapter(MultiCursorAdapter adapter) {
        this.adapter = adapter;
    }

    /** Pushes a screen that pages through the adapter, opened at that position. */
    public static void pushNewConverterAdapter(FragmentActivity activity, MultiCursorAdapter adapter, int position) {
        // The pager adapter and start page go into the fragment's fields, not its arguments,
        // before the fragment is pushed.
        PagerFragment fragment = new PagerFragment();
        fragment.adapter = new ViewPagerStateConverterAdapter(adapter);
        fragment.position = position;
        BaseFragment.push(activity, fragment);
    }

    @Override
    public int getCount() {
        // The row count is summed over the wrapped cursors on every call.
        return adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh view for each page; a page the pager has destroyed is built again when it comes
        // back into range.
        View view = adapter.getView(position, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** The screen with the pager. */
    public static class PagerFragment extends BaseFragment {
        private ViewPagerStateConverterAdapter adapter;
        private int position;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.view_pager, container, false);
            ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
            // The adapter is set before the current item, so the start position is checked against
            // a known page count.
            pager.setAdapter(adapter);
            pager.setCurrentItem(position);
            return view;
        }
    }
}
