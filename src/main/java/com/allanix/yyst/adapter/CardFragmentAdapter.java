/*
 * Feeds a FragmentPagerAdapter from a caller-supplied list of fragments, so each page position is
 * simply an index into that list.
 */
package com.allanix.yyst.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 
* @Description:分区Adapter适配器
*
 */
public class CardFragmentAdapter extends FragmentPagerAdapter {
	
	private List<Fragment> mFragmentsl;

	public CardFragmentAdapter(FragmentManager fm,
			List<Fragment> args) {
		super(fm);
		this.mFragmentsl = args;
	}

	@Override
	public Fragment getItem(int position) {
		// A null list yields no page here, and getCount reports zero in that case, so the pager
		// has no valid position to ask for.
		return mFragmentsl != null ? mFragmentsl.get(position): null;
	}

	@Override
	public int getCount() {
		return mFragmentsl != null ? mFragmentsl.size():0;
	}

}
