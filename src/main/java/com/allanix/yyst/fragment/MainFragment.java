/*
 * Builds a five-page ViewPager and a row of five tab labels that stay in step. Clicking a label
 * jumps to its page without animation. Any page change, from a swipe or a click, recolours the
 * labels. The label and fragment arrays share indices, so their orders must match.
 */
package com.allanix.yyst.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allanix.yyst.R;

/**
 * 首页：广场、扎推、社团、活动、圈子五个页面
 */
public class MainFragment extends Fragment {
	/**
	 * Points to the fragment whose view was created most recently; nothing here clears it.
	 */
	public static MainFragment instance;
	private ViewPager mViewPager;
	private TextView[] mTabs;
	private Fragment[] mFragments;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		mTabs = new TextView[] { (TextView) view.findViewById(R.id.tv_plaza),
				(TextView) view.findViewById(R.id.tv_gettogether),
				(TextView) view.findViewById(R.id.tv_associations),
				(TextView) view.findViewById(R.id.tv_activity),
				(TextView) view.findViewById(R.id.tv_circle) };
		// New page fragments are made each time the view is built, but FragmentPagerAdapter calls
		// getItem only when its manager has no fragment stored for that position.
		mFragments = new Fragment[] { new PlazaFragment(), new GetTogetherFragment(),
				new AssociationsFragment(), new ActivityFragment(), new CircleFragment() };
		mViewPager = (ViewPager) view.findViewById(R.id.id_mainviewPager);
		// 支持库r7没有getChildFragmentManager，页面放在Activity的FragmentManager里
		mViewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return mFragments[position];
			}

			@Override
			public int getCount() {
				return mFragments.length;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setTab(position);
			}
		});
		for (int i = 0; i < mTabs.length; i++) {
			final int position = i;
			mTabs[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position, false);
				}
			});
		}
		// The page listener fires only on a change, so the first tab is coloured here.
		setTab(0);
		return view;
	}

	/**
	 * 选中的标签白色，其余半透明
	 */
	private void setTab(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setTextColor(i == position ? Color.WHITE : Color.argb(150, 255, 255, 255));
		}
	}
}
