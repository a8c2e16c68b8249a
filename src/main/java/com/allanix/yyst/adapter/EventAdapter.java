/*
 * Shows the user's events as list rows, each with an image, title, address, shortened start and
 * end times, and a state label with an icon. Each row is bound from one EventVo at the requested
 * position. The time strings are shortened by gettime, which drops their first five characters.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.allanix.yyst.R;
import com.allanix.yyst.utils.EventVo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 
* @Description: 我的活动列表显示的文件
*
 */
public class EventAdapter extends BaseAdapter {
	
	/**
	 * A null list is tolerated by getCount and getItem, but getView reads it directly, which is
	 * safe only because a count of zero means no rows are requested.
	 */
	private List<EventVo> list; //数据源list<eventVo>类型用来接收数据
	
	private LayoutInflater miInflater ;//动态导入文件用的变量
	
	
	public EventAdapter(List<EventVo> list,Context c){
		this.list = list;
		miInflater = LayoutInflater.from(c);
		// The default background image covers loading, empty URIs and load failures, and images
		// are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_background)
		.showImageForEmptyUri(R.drawable.default_background)
		.showImageOnFail(R.drawable.default_background)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();

	}
	
	@Override
	public int getCount() {
		return list != null ? list.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position): null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Only inflation is reused. The child views are looked up with findViewById on every bind,
		// because no holder is kept.
		if (convertView == null) {
			convertView = miInflater.inflate(R.layout.item_mine_events, null);
		}
		
		ImageView avatar = (ImageView)convertView.findViewById(R.id.img_avatar);//活动头像图片
		
		ImageView eventstate = (ImageView)convertView.findViewById(R.id.img_proceed);//右上角的活动状态图表
		
		//活动标题
		TextView title = (TextView)convertView.findViewById(R.id.event_text_title);
		
		//我的活动状态
		TextView into = (TextView)convertView.findViewById(R.id.text_into);
		
		//活动举办地点
		TextView school = (TextView)convertView.findViewById(R.id.text_school_name);
		
		//活动开始时间
		TextView stime = (TextView)convertView.findViewById(R.id.text_stime);
		
		//活动结束时间
		TextView etime = (TextView)convertView.findViewById(R.id.text_etime);
		
		EventVo vo = list.get(position);
		
		title.setText(vo.getTitle());
		
		school.setText(vo.getAddress());
		
		//截取开始时间
		String start = gettime(vo.getsTime());
		
		stime.setText(start);
		
		//如果活动结束时间为空就不处理时间
		if (!vo.geteTime().equals("")) {
			//截取结束时间
			String end = gettime(vo.geteTime());
			etime.setText(end);
		}else{
			etime.setText("");
		}
		
		//如果活动图片为空就显示默认图片
		if (vo.getHeadimg().equals("")) {
			// Cancels any load still pending on this recycled ImageView, so a late image cannot
			// overwrite the default background set below.
			imageLoader.cancelDisplayTask(avatar);
			avatar.setImageDrawable(null);
			avatar.setBackgroundResource(R.drawable.default_background);
		}else{
			//imageLoader的加载方式
			imageLoader.displayImage(vo.getHeadimg(), avatar, options);
		}
		
		//判断活动的状态，动态的设置状态图片
		if (vo.getState().equals("1")) {
			eventstate.setBackgroundResource(R.drawable.red_proceed);
			into.setText("进行中");
		}else if(vo.getState().equals("2")){
			eventstate.setBackgroundResource(R.drawable.yellow_finish);
			into.setText("已结束");
		}else{
			eventstate.setBackgroundResource(R.drawable.yellow_finish);
			into.setText("未开始");
		}
		
		return convertView;
	}
	
	/**
	 * 
	 *  截取时间的方法，去掉前五个字符
	* @param time
	* @return 
	 */
	private String gettime(String time){
		
		// Keeps everything from index 5 on. For example, a 16-character string becomes its last 11
		// characters, and a 5-character string becomes empty.
		String newtime = time.substring(5, time.length());
		
		return newtime;
	}
	
	//imageloader的加载图片
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Fades in each URI the first time it finishes loading, over 500 ms. A static synchronized
	 * list records the URIs already seen, shared by every instance.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		//已显示过的图片地址列表
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					//动画显示
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
		
	//显示图片的配置
	DisplayImageOptions options;
}
