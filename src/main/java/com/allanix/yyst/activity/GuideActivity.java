/*
 * Shows four intro pages in a ViewPager and leaves for the main screen from a button on the last
 * page. All four views are inflated up front and shared with GuidePagerAdapter. The adapter
 * attaches and detaches these same view objects as pages scroll.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.allanix.yyst.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次启动的引导页，最后一页进入主界面
 *
 */
public class GuideActivity extends Activity {
	private ViewPager mviewpager;
	/**
	 * Page views are created once in onCreate. The adapter never inflates, so every page lives for
	 * the whole activity.
	 */
	private List<View> views;
	private Button mbtn_goyyst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.view_01, null));
		views.add(inflater.inflate(R.layout.view_02, null));
		views.add(inflater.inflate(R.layout.view_03, null));
		views.add(inflater.inflate(R.layout.view_04, null));
		mviewpager = (ViewPager) findViewById(R.id.myviewpager);
		mviewpager.setAdapter(new GuidePagerAdapter());
		// The button is looked up in the fourth page's view (index 3), not in the activity layout.
		mbtn_goyyst = (Button) views.get(3).findViewById(R.id.btn_goyyst);
		mbtn_goyyst.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MainFragmentActivity.class);
				startActivity(intent);
				// Finishing after the start keeps the guide out of the back stack, so Back from
				// the main screen does not return here.
				finish();
			}
		});
	}

	/**
	 * Adds and removes the prebuilt views. Because instantiateItem returns the view itself, an
	 * identity check is enough to match pages.
	 */
	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
