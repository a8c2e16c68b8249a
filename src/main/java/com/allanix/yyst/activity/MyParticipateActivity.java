/*
 * Shows two fragment pages, a release list and a participate list, in a ViewPager with two tab
 * labels above it and a sliding highlight block under them. Tapping a label calls setCurrentItem
 * on the pager. Swiping fires page callbacks that move the block by changing its left margin and
 * recolor the selected label. The adapter and page listener are attached 100 ms after onCreate.
 * mCurrentPageIndex, written in onPageSelected, decides which margin formula onPageScrolled uses.
 */
package com.allanix.yyst.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.allanix.yyst.R;
import com.allanix.yyst.fragment.MyParticipateFragment;
import com.allanix.yyst.fragment.MyReleaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MyParticipateActivity extends FragmentActivity implements OnClickListener{
	private ViewPager mViewPager;
	private TextView mtv_release,mtv_participate;
	private LinearLayout mlinbg;//滚动的块
	/**
	 * Width of one tab label in pixels, read again on every scroll callback; a full page step
	 * moves the block by this amount.
	 */
	private int mMoveLenght;//滚动块移动的距离
	private List<TextView>textViews;//TextView
	/**
	 * Page index last delivered by onPageSelected; it starts at 0, matching the pager's first
	 * page.
	 */
	private int mCurrentPageIndex;//记录当前页
	private FragmentPagerAdapter mAdapter;
	/**
	 * Fragments in page order: index 0 is the release list and index 1 the participate list; the
	 * adapter and the click handler both depend on this order.
	 */
	private List<Fragment>mDatas;
	@
	Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		setContentView(R.layout.activity_participate);
		LinearLayout lin_par_back=(LinearLayout) findViewById(R.id.lin_par_back);
		lin_par_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mViewPager=(ViewPager) findViewById(R.id.id_participatePager);
		mtv_release=(TextView) findViewById(R.id.tv_release);
		mtv_release.setOnClickListener(this);
		mtv_participate=(TextView) findViewById(R.id.tv_participate);
		mtv_participate.setOnClickListener(this);
		mlinbg=(LinearLayout) findViewById(R.id.lin_bg);
		textViews=new ArrayList<TextView>();
		textViews.add(mtv_release);
		textViews.add(mtv_participate);		
		
		MyReleaseFragment releaseFragment=new MyReleaseFragment();
		MyParticipateFragment participateFragment=new MyParticipateFragment();
		   
		mDatas =new ArrayList<Fragment>();
		mDatas.add(releaseFragment);
		mDatas.add(participateFragment);
		
		// The Handler is created on the main thread, so the adapter and listener are set on that
		// thread after the 100 ms delay; the pager has no pages before then.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				// getItem hands back the fragments already created in onCreate rather than new
				// ones; FragmentPagerAdapter calls it only when the fragment manager has no
				// fragment for that position yet.
				mAdapter=new FragmentPagerAdapter(MyParticipateActivity.this.getSupportFragmentManager()) {	
					@Override
					public int getCount() {
						return mDatas.size();
					}                      
	  
					@Override
					public Fragment getItem(int position) {                                                                            
						return mDatas.get(position);                                       
					}                                           
				};
				
				mViewPager.setAdapter(mAdapter);
				mViewPager.setOnPageChangeListener(new OnPageChangeListener(){
					/**
					 * state滑动中的状态 有三种状态（0，1，2） 1：正在滑动 2：滑动完毕 0：什么都没做。
					 */
					@Override
					public void onPageScrollStateChanged(int state) {							
					}
				
					/**
					 * position :当前页面，及你点击滑动的页面 offset:当前页面偏移的百分比 offsetPixels:当前页面偏移的像素位置
					 */
						@Override
						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPx) {
							//LinearLayout的LayoutParams需要用LinearLayout.LayoutParams，RelativeLayout需要用RelativeLayout.LayoutParams
							mMoveLenght= mtv_release.getWidth();
						
							// The cast requires the highlight block's parent to be a FrameLayout;
							// any other parent would throw ClassCastException here.
							FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams) mlinbg.getLayoutParams();
						
							// Example with labels 200 px wide: swiping from page 0 toward page 1
							// reports position 0 with the offset rising from 0 to 1, so leftMargin
							// runs from 0 to 200.
							if(mCurrentPageIndex==0&&position==0){//0->1							  	
								lp.leftMargin=(int) (mCurrentPageIndex*mMoveLenght+mMoveLenght*positionOffset);						
							}else if(mCurrentPageIndex==1&&position==0){//1->0
								// Going back from page 1, the pager reports position 0 with the
								// offset falling from 1 to 0, so 1*200+(offset-1)*200 runs from
								// 200 down to 0; an offset of 0.75 gives 150.
								lp.leftMargin=(int) (mCurrentPageIndex*mMoveLenght+(positionOffset-1)*mMoveLenght);
							}else if(mCurrentPageIndex==1&&position==1){
								// Resting on page 1 with offset 0 keeps the margin at one label
								// width; any other combination leaves the margin unchanged.
								lp.leftMargin=(int) (mCurrentPageIndex*mMoveLenght+positionOffset*mMoveLenght);
							}				
							//给导航块设置布局参数
							mlinbg.setLayoutParams(lp);				 
						}

						@Override
						public void onPageSelected(int position) {
							// Both labels turn white first, then the selected page's label gets
							// the accent color, so only one label is highlighted at a time.
							resetTextViewColer();
							switch (position) {
							case 0:
								mtv_release.setTextColor(Color.rgb(51, 204, 204));																
								break;
							case 1:
								mtv_participate.setTextColor(Color.rgb(51, 204, 204));								
								break;							
							}
						
							// Set after the recolor so the next onPageScrolled picks its formula
							// from the new resting page.
							mCurrentPageIndex=position;					
						}
				
			
				
			});
			}
		}, 100);
		
		
	}
	/**
	 * 重置颜色
	 */
	private void resetTextViewColer(){
		mtv_release.setTextColor(Color.WHITE);
		mtv_participate.setTextColor(Color.WHITE);
	
	}
	@Override
	public void onClick(View v) {
	// Only the two label ids are handled, and the page numbers match the order of mDatas.
	switch (v.getId()) {
	case R.id.tv_release:
		mViewPager.setCurrentItem(0);
		break;
	case R.id.tv_participate:
		mViewPager.setCurrentItem(1);
		break;
	}}
@Override
protected void onPause() {
	// Drops the images held in the loader's memory cache whenever the activity leaves the
	// foreground.
	ImageLoader.getInstance().clearMemoryCache();
	super.onPause();
}
}
