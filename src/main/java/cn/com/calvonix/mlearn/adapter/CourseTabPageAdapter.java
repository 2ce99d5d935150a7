/*
 * Backs a pager with a fixed list of CourseFragment pages. FragmentPagerAdapter calls getItem only
 * for a position it holds no fragment for yet, and getCount bounds the positions.
 */
package cn.com.calvonix.mlearn.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.calvonix.mlearn.fragment.CourseFragment;

import java.util.List;

/**
 * Pages of the course screen. Each page is the given fragment instance itself, so the caller can
 * keep talking to the fragments it passed in.
 */
public class CourseTabPageAdapter extends FragmentPagerAdapter {

	/**
	 * The caller's list is kept, not copied, so later changes to it change the pages, but the
	 * pager sees them only after notifyDataSetChanged.
	 */
	private List<CourseFragment> fragments;

	public CourseTabPageAdapter(FragmentManager fm, List<CourseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
