/*
 * Binds a list of circle maps to the same row layout as the circle activity list, for use inside a
 * Fragment. getView fills the avatar, counts, slogan and a join button. A click either posts a
 * signed join request through addCircle or opens LoginActivity when nobody is logged in.
 * ServiceResult handles the reply: on code 2000 it shows the server message and asks the owning
 * fragment, through SendMessage, to refresh. Context comes from the fragment's activity, so the
 * fragment must be attached when the adapter is built, and it must implement SendMessage.
 */
package com.allanix.yyst.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
* @Description: 圈子列表适配器
*
 */
public class CircleCommonAdapter extends BaseAdapter implements ServiceCallBack{
	
	private LayoutInflater inflater = null;
	
	private List<HashMap<String, String>> circleList;
	
	private Context context;
	
	private boolean flag;
	
	private SendMessage sendMessage;
	
	//加入圈子的请求标识
	public static final int CIRCLE_ADD = 0;
	
	private Fragment fragment;
	
	public CircleCommonAdapter(List<HashMap<String, String>> circleList, Fragment fragment) {
		this.circleList = circleList;
		// getActivity is read once here, so the fragment must already be attached to an Activity;
		// the stored context is later cast to Activity for the transition.
		this.context = fragment.getActivity();
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
		// The default avatar covers loading, empty URIs and failures. EXACTLY scaling with RGB_565
		// decodes smaller bitmaps than the library defaults, which reduces memory use for list
		// rows.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avautar)
				.showImageForEmptyUri(R.drawable.default_avautar)
				.showImageOnFail(R.drawable.default_avautar)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	@Override
	public int getCount() {
		return circleList.size();
	}

	@Override
	public Object getItem(int position) {
		return circleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Creates and tags a ViewHolder for a new row; a recycled row gets its holder back from
		// the tag.
		if (convertView == null) 
		{
			holder = new ViewHolder();
			//获得布局兑现，导入布局
			convertView = inflater.inflate(R.layout.item_activity_circle, null);
			holder.image_cellph = (ImageView) convertView.findViewById(R.id.image_cellph);
			holder.circle_name = (TextView) convertView.findViewById(R.id.circle_name);
			holder.member_number = (TextView) convertView.findViewById(R.id.member_number);
			holder.post_number = (TextView) convertView.findViewById(R.id.post_number);
			holder.circle_slogan = (TextView) convertView.findViewById(R.id.circle_slogan);
			holder.btn_into = (Button) convertView.findViewById(R.id.btn_into);
			//为VIEW设置标签
			convertView.setTag(holder);
		} 
		else 
		{
			//取出holder
			holder = (ViewHolder) convertView.getTag();
		}
		
		String imageURL = circleList.get(position).get("headimg");//获取头像
		
		// Both branches call displayImage. For an empty URI the loader shows the
		// showImageForEmptyUri drawable from the options, over the default background set just
		// before.
		if(imageURL.equals("")){
			holder.image_cellph.setBackgroundResource(R.drawable.default_avautar);
			imageLoader.displayImage(imageURL, holder.image_cellph,options);
		}else{
			imageLoader.displayImage(imageURL, holder.image_cellph,options);
		}
		
		try {
			// Only "0" and "1" update the button. Any other value, or a missing key (its
			// NullPointerException is caught), leaves a recycled button showing its previous text.
			if (circleList.get(position).get("join").equals("0")) {
				holder.btn_into.setVisibility(View.VISIBLE);
				holder.btn_into.setText("加入");
			}else if(circleList.get(position).get("join").equals("1") ){
				holder.btn_into.setVisibility(View.VISIBLE);
				holder.btn_into.setText("已加入");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		holder.circle_name.setText(circleList.get(position).get("title"));
		holder.member_number.setText("成员" + circleList.get(position).get("member_count") + "人");
		// Each of these two fields is set twice. The later calls win, so the post count ends up
		// prefixed with 说说.
		holder.post_number.setText("帖子" + circleList.get(position).get("post_count"));
		holder.member_number.setText("成员" + circleList.get(position).get("member_count") + "人");
		holder.post_number.setText("说说" + circleList.get(position).get("post_count"));
		holder.circle_slogan.setText(circleList.get(position).get("detail"));
		
		// Re-set on every bind so that the final position captured here always matches the row's
		// current data.
		holder.btn_into.setOnClickListener(new View.OnClickListener() {//加入按钮监听
			
			@Override
			public void onClick(View v) {
				//首先通过CheckLogoUtil获取用户是否登录
				try {
					// flag is a field shared by all rows. If check throws, the value from an
					// earlier click is used.
					flag = CheckLogoUtil.check(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (flag) {
					String grid =  circleList.get(position).get("id");
					addCircle(grid);
				}else{
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);//进入登录界面
					context.startActivity(intent);
					Toast.makeText(context, context.getResources().getString(R.string.islogo),Toast.LENGTH_SHORT).show();
					((Activity)context).overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
				}
			}
		});

		
		return convertView;
	}
	
	/**
	 * @param grid 加入圈子的id号
	 */
	public void addCircle(String grid){
		// Sends the signature, the uid and the group id. The signature is the MD5 of the API key
		// followed by joingroup and the uid, and the server must build the same string.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign",MD5.getMd5Value(Global.YYAPI_KEY+"joingroup"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid",UserInfoUtil.uid));
		params.add(new BasicNameValuePair("groupid",grid));
		String url = "http://203.0.113.10/yyapi/group/joingroup?";
		// The adapter registers itself as the callback, and CIRCLE_ADD tags the request so that
		// ServiceResult can recognise the reply.
		new CallWebServicePost(this, url, params, CIRCLE_ADD).start();
	}
	
	
	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		switch (stateno) {
		case CIRCLE_ADD:
			try {
				// Success is code 2000. On success the server message is shown, then the fragment
				// is told to refresh. A fragment that does not implement SendMessage throws
				// ClassCastException, which is caught and printed.
				if (jsonObject.getString("code").equals("2000")) {
					Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					sendMessage = (SendMessage)fragment;
					sendMessage.Send("refush");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		
	}
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Animates a 500 ms fade-in only the first time each URI completes loading. It tracks URIs in
	 * a static synchronized list shared across instances.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	DisplayImageOptions options;
	
	/**
	 * Holds the row's child views so that recycled rows are rebound without new lookups.
	 */
	public final class ViewHolder{
		
		public ImageView image_cellph;
		//圈子名字
		public TextView circle_name;
		//点击去参加圈子按钮
		public Button btn_into;
		//圈子成员
		public TextView member_number;
		//圈子帖子数
		public TextView post_number;
		//圈子简介
		public TextView circle_slogan;
	}
}
