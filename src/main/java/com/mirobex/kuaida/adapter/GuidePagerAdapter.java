/*
 * Serves a caller-supplied list of fragments to a ViewPager by position; getCount and getItem read
 * the same list, so the page order and the number of pages follow the list exactly as it was
 * given.
 */
package com.mirobex.kuaida.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the first-run guide, one fragment each.
 */
public class GuidePagerAdapter extends FragmentPagerAdapter {
	/**
	 * Held by reference, not copied, so later changes the caller makes to this list show up in
	 * getItem and getCount.
	 */
	private List<Fragment> pages;

	public GuidePagerAdapter(FragmentManager fm, List<Fragment> pages) {
		super(fm);
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}
}
