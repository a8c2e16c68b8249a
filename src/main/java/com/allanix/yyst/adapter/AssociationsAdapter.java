/*
 * Binds a list of club rows, each a string map, to list items that show the name, level, member
 * count, post count, description and a logo loaded through Universal Image Loader. Rows whose
 * "type" is "1" also get a follow button. Tapping it while logged in stores that row's club id in
 * a field and posts a signed follow request, and the reply comes back to ServiceResult under
 * CONCERNASSOCIATIONS. Tapping it while logged out shows a toast and opens the login screen. On a
 * success code the adapter shows a toast and sends "Refresh" to the owning fragment, which must
 * implement SendMessage.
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
 * 社团列表的适配器
 */
public class AssociationsAdapter extends BaseAdapter implements ServiceCallBack {
	/**
	 * Holds the fragment's activity; it is used for toasts and for starting activities, and it is
	 * cast to Activity for overridePendingTransition.
	 */
	private Context context;
	private LayoutInflater myInflater;
	public final static int CONCERNASSOCIATIONS = 0x0;
	private List<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	private Fragment framFragment;
	private SendMessage sendMessage;
	/**
	 * Club id of the most recently tapped row. One field serves every row, so concernAssociations
	 * sends whichever id was set last.
	 */
	private String associations_id;

	/**
	 * The fragment must already be attached, because getActivity is read here, and it must
	 * implement SendMessage or the cast throws ClassCastException. The image options show the
	 * default avatar while loading, for an empty URI and on failure, cache in memory and on disk,
	 * and decode as RGB_565, which uses two bytes per pixel instead of four.
	 */
	public AssociationsAdapter(List<HashMap<String, String>> mylist,
			Fragment f) {
		super();
		this.mylist = mylist;
		context = f.getActivity();
		myInflater = LayoutInflater.from(context);
		framFragment = f;
		sendMessage = (SendMessage) framFragment;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avautar)
				.showImageForEmptyUri(R.drawable.default_avautar)
				.showImageOnFail(R.drawable.default_avautar).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0))
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	public int getCount() {
		return mylist.size();
	}

	public Object getItem(int position) {
		return mylist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView reuses its ViewHolder through the tag, so findViewById runs only when
	 * a new item is inflated. Every key read below must be present in the row map, or the call
	 * throws NullPointerException.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = myInflater.inflate(R.layout.item_associations, null);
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
			holder = (ViewHolder) convertView.getTag();
		}
		// Names of 10 or more characters are cut to their first 8 characters plus "..."; a
		// 12-character name therefore shows as 11 characters, while a 9-character name shows
		// whole.
		if (mylist.get(position).get("associations_name").length() >= 10) {
			holder.mtxt_associations_name.setText(mylist.get(position)
					.get("associations_name").substring(0, 8)
					+ "...");
		} else {
			holder.mtxt_associations_name.setText(mylist.get(position).get(
					"associations_name").toString());
		}
		holder.mtxt_associations_level.setText("LV."
				+ mylist.get(position).get("associations_level").toString());
		holder.mtxt_member_num.setText(mylist.get(position).get("member_num")
				.toString());
		holder.mtxt_associationssaid_num.setText(mylist.get(position).get(
				"associationssaid_num").toString());
		holder.mtxt_associations_description.setText(mylist.get(position).get(
				"associations_description").toString());
		// An empty logo URL shows the default avatar as the background; any other value is loaded
		// asynchronously with the shared options.
		String imageUrl = mylist.get(position).get("associations_logo");
		if (imageUrl.equals(""))
			holder.mimg_associations_logo
					.setBackgroundResource(R.drawable.default_avautar);
		else {
			imageLoader.displayImage(imageUrl, holder.mimg_associations_logo,
					options);

		}

		/**
		 * 显示关注按钮
		 */
		if (mylist.get(position).get("type").equals("1")) {
			// Only type "1" rows show the button. Any other type hides it and clears the listener
			// below, so a recycled view keeps no handler from an earlier row.
			holder.mlin_concern.setVisibility(View.VISIBLE);
			// A follow value of "0" shows the follow label and "1" shows the followed label; any
			// other value leaves whatever text the recycled view last had.
			if (mylist.get(position).get("follow").equals("0")) {
				holder.mtxt_concern.setText("关注");
			} else if (mylist.get(position).get("follow").equals("1")) {
				holder.mtxt_concern.setText("已关注");
			}
			holder.mlin_concern.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						boolean flag = CheckLogoUtil.check(context);
						if (flag == true) {
							// The id is stored before the request is built, because
							// concernAssociations reads it from the field rather than from a
							// parameter.
							associations_id = mylist.get(position).get(
									"associations_id");
							concernAssociations();
						} else {
							// A duration of 0 equals Toast.LENGTH_SHORT.
							Toast.makeText(
									context,
									context.getResources().getString(
											R.string.islogo), 0).show();
							Intent intent = new Intent(context,
									LoginActivity.class);
							context.startActivity(intent);
							((Activity) context)
									.overridePendingTransition(
											R.anim.popup_enter,
											R.anim.popup_exit);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} else {
			holder.mlin_concern.setVisibility(View.GONE);
			holder.mlin_concern.setOnClickListener(null);
		}
		return convertView;

	}

	/**
	 * 关注社团
	 * 
	 */
	public void concernAssociations() {
		// The signature is the MD5 of the API key, the action name "followclub" and the current
		// user's uid, which is read from a static field on UserInfoUtil.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "followclub" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("clubid", associations_id));
		String url = "http://203.0.113.10/yyapi/corporation/followclub?";
		// The request runs on its own thread and calls back into ServiceResult with
		// CONCERNASSOCIATIONS, which is how the reply is matched to this request.
		new CallWebServicePost(this, url, params, CONCERNASSOCIATIONS).start();
	}

	/**
	 * 读取关注社团的返回
	 */
	public void ServiceResult(JSONObject object, int stateno) {
		// Only the follow reply is handled; any other state number is ignored.
		switch (stateno) {
		case CONCERNASSOCIATIONS:
			try {
				// Code "2000" counts as success. The toast depends on whether the message reads as
				// an addition: if so it reports a follow, otherwise a cancel. A duration of 1
				// equals LENGTH_LONG. JSON errors are caught and printed.
				if (object.getString("code").equals("2000")) {
					if (object.getString("message").equals("添加成功")) {
						Toast.makeText(myInflater.getContext(), "关注成功", 1)
								.show();
					} else {
						Toast.makeText(myInflater.getContext(), "取消成功", 1)
								.show();
					}
					// Asks the fragment to reload the list, so the follow labels reflect the
					// server's new state.
					sendMessage.Send("Refresh");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Caches one item's child views so a recycled row needs no repeated lookups.
	 */
	public final class ViewHolder {
		public ImageView mimg_associations_logo;
		public TextView mtxt_associations_name, mtxt_associations_level,
				mtxt_member_num, mtxt_associationssaid_num,
				mtxt_associations_description, mtxt_concern;
		public LinearLayout mlin_concern;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in the constructor and passed to every displayImage call.
	 */
	DisplayImageOptions options;
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The static
	 * synchronized list is shared by every instance for the life of the process, so a later load
	 * of the same URI skips the animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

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
