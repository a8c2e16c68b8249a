/*
 * Shows a list of clubs, one recycled row per map in the list, and lets the user follow or
 * unfollow a club from its row. getView fills a cached ViewHolder from the row's string values and
 * loads the logo through the shared ImageLoader with the options built in the constructor. A tap
 * on the row's follow area stores that row's club id in the associations_id field, then calls
 * concernAssociations, which posts a signed request. The reply arrives in ServiceResult. On
 * success it shows the server's message and sends "Refresh" to the hosting context, which must
 * implement SendMessage.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.allanix.yyst.utils.CallWebServicePost;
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
 * 查看所有社团列表适配器
 *
 */
public class SeeAllAssociationsAdapter extends BaseAdapter implements
		ServiceCallBack {

	/**
	 * Each map is one club row, read by the keys associations_name, associations_level,
	 * member_num, associationssaid_num, associations_description, logo, follow and
	 * associations_id; getView calls methods on these values, so each must be present and
	 * non-null.
	 */
	private List<HashMap<String, String>> list = null;
	/**
	 * Request code handed to CallWebServicePost and matched again in the switch of ServiceResult
	 * to recognise the follow reply.
	 */
	private static final int CONCERNASSOCIATIONS = 0;
	private LayoutInflater myInflater;
	/**
	 * Shared across calls: each getView overwrites it with the holder of the row being bound, so
	 * it is only meaningful inside one getView call.
	 */
	ViewHolder holder = null;
	/**
	 * Written by a row's click listener immediately before concernAssociations reads it, so that
	 * method always sends the id of the most recently tapped row.
	 */
	private String associations_id;
	private Context context;
	private SendMessage sendMessage;

	public SeeAllAssociationsAdapter(List<HashMap<String, String>> list,
			Context c) {
		this.list = list;
		this.context = c;
		myInflater = LayoutInflater.from(c);
		// The inflater's context is the one passed in, so the constructor throws
		// ClassCastException unless that context implements SendMessage.
		sendMessage = (SendMessage) myInflater.getContext();
		// Built once and reused for every logo: default avatar while loading, for an empty URI and
		// on failure, cached in memory and on disk, scaled exactly to the view, decoded as RGB_565
		// at 2 bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avautar)
				.showImageForEmptyUri(R.drawable.default_avautar)
				.showImageOnFail(R.drawable.default_avautar).cacheInMemory(true) // 缓存在内存中
				.cacheOnDisc(true) // 缓存在SD卡
				.displayer(new RoundedBitmapDisplayer(0)) // 是否设置为圆角，弧度为多少
				.imageScaleType(ImageScaleType.EXACTLY)//设置图像缩放比例
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图像的解码类型
				.build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null convertView is inflated and given a new ViewHolder stored as its tag; a recycled view
	 * reuses its tag, so the findViewById lookups happen once per view.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			holder = new ViewHolder();
			// 获得容器
			convertView = myInflater.inflate(
					R.layout.item_associations, null);
			// 初始化组件
			holder.mimg_associations_logo = (ImageView) convertView
					.findViewById(R.id.img_associations_logo);
			holder.mtxt_associations_name = (TextView) convertView
					.findViewById(R.id.txt_associations_name);
			holder.mtxt_associations_level = (TextView) convertView
					.findViewById(R.id.txt_associations_level);
			holder.mtxt_member_num = (TextView) convertView
					.findViewById(R.id.txt_member_num);
			holder.mtxt_associationssaid_num = (TextView) convertView
					.findViewById(R.id.txt_associationssaid_num);
			holder.mtxt_associations_description = (TextView) convertView
					.findViewById(R.id.txt_associations_description);
			holder.mlin_concern = (LinearLayout) convertView
					.findViewById(R.id.lin_concern);
			holder.mtxt_concern = (TextView) convertView
					.findViewById(R.id.txt_concern);
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (ViewHolder) convertView.getTag();
		}

		// Names of 10 or more characters are cut to their first 8 plus "...", e.g. a 12-character
		// name shows 8 characters and the ellipsis; names of 9 or fewer are shown whole.
		if (list.get(position).get("associations_name").length() >= 10) {
			holder.mtxt_associations_name.setText(list.get(position)
					.get("associations_name").substring(0, 8)
					+ "...");
		} else {
			holder.mtxt_associations_name.setText(list.get(position)
					.get("associations_name").toString());
		}

		holder.mtxt_associations_level.setText("LV."
				+ list.get(position).get("associations_level").toString());
		holder.mtxt_member_num.setText(list.get(position).get("member_num")
				.toString());
		holder.mtxt_associationssaid_num.setText(list.get(position)
				.get("associationssaid_num").toString());
		holder.mtxt_associations_description.setText(list.get(position)
				.get("associations_description").toString());
		
		String imageURL = list.get(position).get("logo");
		// A recycled row may still have a pending load for an earlier logo, so that task is
		// cancelled before the image is cleared and the default avatar is set as background;
		// otherwise the old request could fill this row later.
		if(imageURL.equals("")){
			imageLoader.cancelDisplayTask(holder.mimg_associations_logo);
			holder.mimg_associations_logo.setImageDrawable(null);
			holder.mimg_associations_logo.setBackgroundResource(R.drawable.default_avautar);
		}else{
			imageLoader.displayImage(imageURL, holder.mimg_associations_logo, options);
		}
		

		// "0" shows the follow label and "1" the followed label; any other value leaves whatever
		// text the view already had.
		if (list.get(position).get("follow").equals("0")) {
			holder.mtxt_concern.setText("关注");
		} else if (list.get(position).get("follow").equals("1")) {
			holder.mtxt_concern.setText("已关注");
		}

		// 关注/取消关注社团按钮
		holder.mlin_concern.setVisibility(View.VISIBLE);
		// The listener is replaced on every bind, so it captures this row's final position rather
		// than the one the recycled view was first built for.
		holder.mlin_concern.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				associations_id = list.get(position).get("associations_id");
				concernAssociations();
			}
		});
		return convertView;

	}

	public final class ViewHolder {
		public ImageView mimg_associations_logo;
		public TextView mtxt_associations_name;
		public TextView mtxt_associations_level;
		public TextView mtxt_member_num;
		public TextView mtxt_associationssaid_num;
		public TextView mtxt_associations_description;
		public LinearLayout mlin_concern;
		public TextView mtxt_concern;//关注按钮文字
	}

	/**
	 * 关注/取消关注社团
	 */
	public void concernAssociations() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the API key, the action name "followclub" and the user id
		// concatenated in that order.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "followclub" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("clubid", associations_id));

		String url = "http://203.0.113.10/yyapi/corporation/followclub";
		// The adapter itself is the callback, so the reply comes back through ServiceResult tagged
		// with CONCERNASSOCIATIONS.
		new CallWebServicePost(this, url, params, CONCERNASSOCIATIONS).start();
	}

	@Override
	public void ServiceResult(JSONObject jsonobject, int stateno) {
		switch (stateno) {
		case CONCERNASSOCIATIONS:
			try {
				// On "2000" the server's message is shown for a long duration, then "Refresh" is
				// sent so the host can reload the list with updated follow states.
				if (jsonobject.getString("code").equals("2000")) {
					Toast.makeText(myInflater.getContext(),
							jsonobject.getString("message"), Toast.LENGTH_LONG)
							.show();
					// 发送刷新命令
					sendMessage.Send("Refresh");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	// 显示图片类对象
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// 有此对象，可在图片显示时产生渐渐显示的效果
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Assigned in the constructor; field initialisers above run first, so imageLoader is already
	 * set when getView first runs.
	 */
	DisplayImageOptions options;

	/**
	 * Fades an image in over 500 ms only the first time a given URI finishes loading, so rows
	 * scrolled back into view appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of already-shown URIs is shared by all instances
		 * and safe against load callbacks on several threads; entries are never removed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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

}
