/*
 * Binds a list of posts to list-view rows and wires each row's controls to profile, image, like,
 * hide, report, comment and share actions. Each post is a map of string fields. getView fills a
 * cached ViewHolder from the post's map and formats the post's age. It then shows either a grid of
 * images through PostOffcialImageAdapter or a single image sized to the screen. Like, hide and
 * report build signed parameter lists and start a CallWebServicePost thread with this adapter as
 * callback, and ServiceResult reacts according to the request code handed to that thread. Likes
 * and hides change postList locally before any reply arrives, and the host context is cast to
 * SendMessage and asked to refresh on certain replies.
 */
package com.allanix.yyst.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.ImagePagerActivity;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.activity.OtherUserInfoActivity;
import com.allanix.yyst.activity.PostOffcialDetailedActivity;
import com.allanix.yyst.activity.PostOffcialDetailedCircleActivity;
import com.allanix.yyst.activity.UserInfoActivity;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.DateUtils;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.SmileUtils;
import com.allanix.yyst.utils.UserInfoUtil;
import com.allanix.yyst.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PostForActivityAdapter extends BaseAdapter implements
		ServiceCallBack {

	private LayoutInflater inflater = null;

	/**
	 * Stored by reference, not copied, so removals and replacements made here change the caller's
	 * list. getView reads create_time with Long.valueOf and imgnum with Integer.parseInt, so both
	 * must hold numeric strings or binding throws.
	 */
	private List<HashMap<String, String>> postList;
	private Context context;
	private PostOffcialImageAdapter postOffcialImageAdapter;
	/**
	 * Points at the holder of whichever row was bound last; it is reassigned on every getView
	 * call, so it is only meaningful inside that call.
	 */
	private  ViewHolder holder;
	/**
	 * Sent with every request. It also picks the detail screen opened by the comment button: "1"
	 * or "2".
	 */
	private String typeid;
	/**
	 * Read once in the constructor and left false if the check throws. The gated click handlers
	 * test this value rather than checking again, and when it is false they show a toast and open
	 * LoginActivity.
	 */
	private boolean flag;
	private List<HashMap<String, String>> imList;
	/**
	 * Static, so a single value is shared by every instance. In this class only the two accessors
	 * below touch it.
	 */
	private static int adapterSet;
	private SendMessage sendMessage;
	List<HashMap<String, String>> imageList;
	/**
	 * Request codes handed to CallWebServicePost and received back as stateno in ServiceResult,
	 * which switches on them.
	 */
	public static final int GETADV_DISLIKE = 0;
	public static final int GETADV_REPORT = 1;
	public static final int GETADV_LIKE = 2;
	public PostForActivityAdapter(List<HashMap<String, String>> postList,
			Context context, String typeid) {
		this.postList = postList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.typeid = typeid;
		// The context must implement SendMessage, or this cast throws ClassCastException while the
		// adapter is being constructed.
		sendMessage=(SendMessage)context;
		try {
			flag = CheckLogoUtil.check(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Shared by the avatar and single-image loads. The loading drawable is shown while
		// loading, for an empty URI and on failure, and results are cached in memory and on disk.
		// A corner radius of 0 leaves the bitmaps unrounded.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loadingimage)
				.showImageForEmptyUri(R.drawable.loadingimage)
				.showImageOnFail(R.drawable.loadingimage).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
		
	}

	
public static void setAdapterSet(int adapterSet)
{
	PostForActivityAdapter.adapterSet = adapterSet;
}

public static int getAdapterSet()
{
	return adapterSet;
}
	
	/**
	 * Caches the row's child views so findViewById runs once per inflated row. The holder is
	 * stored as the row view's tag and read back when the list hands the view in again for reuse.
	 */
	public final class ViewHolder {
		public ImageView image_ph;
		public TextView text_official_tyname;
		public ImageView image_sex;
		public TextView text_time;
		public TextView text_official_content;
		public GridView grv_image;
		public LinearLayout lin_official;
		public TextView text_official;
		public LinearLayout lin_review;
		public TextView text_review;
		public LinearLayout lin_share;
		public TextView text_share;
		public ImageView image_infoset;
		public ImageView image_like;
		public ImageView image_only;
		public LinearLayout lin_only;
		public LinearLayout lin_more;
		public LinearLayout lin_isnull;
		public ImageView gifImage;
	}

	@Override
	public int getCount() {
		return postList.size();
	}

	@Override
	public Object getItem(int position) {
		return postList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	
	
	/**
	 * A recycled convertView still carries the visibility and listeners of the post it showed
	 * before. For that reason every listener is set again below, and the image sections are reset
	 * before use.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_posts_official, null);
			holder.image_ph = (ImageView) convertView
					.findViewById(R.id.image_ph);
			holder.text_official_tyname = (TextView) convertView
					.findViewById(R.id.text_official_tyname);
			holder.image_sex = (ImageView) convertView
					.findViewById(R.id.image_sex);
			holder.text_time = (TextView) convertView
					.findViewById(R.id.text_time);
			holder.text_official_content = (TextView) convertView
					.findViewById(R.id.text_official_content);
			holder.grv_image = (GridView) convertView
					.findViewById(R.id.grv_image);
			holder.lin_official = (LinearLayout) convertView
					.findViewById(R.id.lin_official);
			holder.text_official = (TextView) convertView
					.findViewById(R.id.text_official);
			holder.lin_review = (LinearLayout) convertView
					.findViewById(R.id.lin_review);
			holder.text_review = (TextView) convertView
					.findViewById(R.id.text_review);
			holder.lin_share = (LinearLayout) convertView
					.findViewById(R.id.lin_share);
			holder.text_share = (TextView) convertView
					.findViewById(R.id.text_share);
			holder.image_infoset = (ImageView) convertView
					.findViewById(R.id.image_infoset);
			holder.image_like = (ImageView) convertView
					.findViewById(R.id.image_like);
			holder.image_only = (ImageView) convertView
					.findViewById(R.id.image_only);
			holder.lin_only = (LinearLayout) convertView
					.findViewById(R.id.lin_only);
			holder.lin_more = (LinearLayout) convertView
					.findViewById(R.id.lin_more);
			holder.lin_isnull = (LinearLayout) convertView
					.findViewById(R.id.lin_isnull);
			holder.gifImage = (ImageView) convertView.findViewById(R.id.image_gif);
			convertView.setTag(holder);
		} else {
			// A recycled row first hides all three sections, then reopens the one that matches
			// this post. Without this, a row that once showed a grid would keep it for a text-only
			// post.
			holder = (ViewHolder) convertView.getTag();
			holder.lin_more.setVisibility(View.GONE);
			holder.lin_only.setVisibility(View.GONE);
			holder.lin_isnull.setVisibility(View.GONE);
			
			// imgnum above 1 selects the grid section and exactly 1 selects the single image. Zero
			// or less leaves both hidden.
			if (Integer.parseInt(postList.get(position).get("imgnum")) > 1) {

				holder.lin_more.setVisibility(View.VISIBLE);

			} else if (Integer.parseInt(postList.get(position).get("imgnum")) == 1) {
				holder.lin_only.setVisibility(View.VISIBLE);

			}

			String postcontent = postList.get(position).get("content");
			// The literal string "null" is treated as no content and keeps lin_isnull hidden. Any
			// other value shows it.
			if (postcontent.equals("null")) {
				
				holder.lin_isnull.setVisibility(View.GONE);
				
			} else

			{
				
				holder.lin_isnull.setVisibility(View.VISIBLE);

			}
		}
		
		String s = postList.get(position).get("uid");
		holder.image_ph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When logged in, a post with an empty nickname opens nothing. The user's own post
				// opens UserInfoActivity, and any other post opens OtherUserInfoActivity with that
				// uid. When logged out, the login redirect runs instead.
				if (flag) {

					if (!postList.get(position).get("nickname")
							.equals("")) {

						if (UserInfoUtil.uid.equals(postList
								.get(position).get("uid"))) {
							Intent intent = new Intent(context,
									UserInfoActivity.class);
							context.startActivity(intent);
						} else {
							String otheruid = postList.get(position)
									.get("uid");

							Intent intent = new Intent(context,
									OtherUserInfoActivity.class);
							intent.putExtra("otheruid", otheruid);
							context.startActivity(intent);
						}

					}
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.islogo),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,
							LoginActivity.class); // 跳转处对应活动
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.popup_enter, R.anim.popup_exit);
				}

			}
		});

		String imageURL = postList.get(position).get("headimg");
		
		// When headimg is empty, the fallbacks below replace the image by sex: "0" gets the man
		// avatar and "1" the woman avatar. Any other value keeps the options' empty-URI drawable.
		this.imageLoader.displayImage(imageURL, holder.image_ph, options);
		
		if (postList.get(position).get("sex").equals("0")&&imageURL.equals("")) {
			holder.image_ph
					.setImageResource(R.drawable.avautar_man);
		}
		 
		
		 if (postList.get(position).get("sex").equals("1")&&imageURL.equals("")) {

			holder.image_ph
					.setImageResource(R.drawable.avautar_woman);

		}		 
		
		
		// An empty nickname shows a fixed anonymous placeholder name instead.
		if (postList.get(position).get("nickname").equals("")) {

			holder.text_official_tyname.setText("某同学");

		} else {
			holder.text_official_tyname.setText(postList.get(position)
					.get("nickname"));

		}

		holder.image_sex.setVisibility(View.VISIBLE);
		// Any sex value other than "0" gets the woman icon here, whereas the avatar fallback above
		// needs exactly "1".
		if (postList.get(position).get("sex").equals("0")) {
			holder.image_sex
					.setBackgroundResource(R.drawable.ic_person_man);
		} else {
			holder.image_sex
					.setBackgroundResource(R.drawable.ic_person_woman);
		}
		// islove "0" means this user has not liked the post yet and shows ic_like. Any other value
		// shows ic_dislike.
		if (postList.get(position).get("islove").equals("0")) {
			holder.image_like.setBackgroundResource(R.drawable.ic_like);
		} else {
			holder.image_like
					.setBackgroundResource(R.drawable.ic_dislike);
		}

		String postcontent = postList.get(position).get("content");
		
		// Both "null" and the empty string clear the text and hide lin_isnull. Only other content
		// is passed through SmileUtils.
		if (postcontent.equals("null")||postcontent.equals("")) {
			
			holder.text_official_content.setText("");
			holder.lin_isnull.setVisibility(View.GONE);
		} else

		{
			
			holder.text_official_content.setText(SmileUtils.getSmiledText(context, postcontent));

		}

		holder.text_official.setText(postList.get(position).get(
				"love_count"));
		holder.text_review.setText(postList.get(position).get(
				"reply_count"));

		// Subtracts create_time from the current time after both are put on the same scale.
		// Cutting the last three digits off the current value is an integer division by 1000. For
		// example, 123456789 becomes 123456, and a post time of 123000 then gives an age of 456,
		// which formatTime turns into text together with the post time.
		long gettime = Long.valueOf(postList.get(position).get(
				"create_time")); // 发帖时间
		long systime = Long
				.valueOf(DateUtils.getStringToDate(DateUtils
						.getCurrentDate()));
		String sysString = systime + "";
		// 去掉系统时间的最后三位再与发帖时间相减
		sysString = sysString.substring(0, sysString.length() - 3);
		systime = Long.valueOf(sysString);
		long time = systime - gettime;
		String m = DateUtils.formatTime(time, gettime); // 计算出的时间
		holder.text_time.setText(m);
		imList = new ArrayList<HashMap<String, String>>();
		// Runs for fresh rows as well as recycled ones, so this is where a new row first shows its
		// grid or single image.
		if (Integer.parseInt(postList.get(position).get("imgnum")) > 1) {

			holder.lin_more.setVisibility(View.VISIBLE);
			// Each URL in the imgs JSON array becomes a one-entry map under key "image", and the
			// grid gets a new PostOffcialImageAdapter. If parsing fails partway, the grid shows
			// the entries added before the failure.
			imageList = new ArrayList<HashMap<String, String>>();
			try {
				JSONArray jsonArray = new JSONArray(postList.get(position)
						.get("imgs"));
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("image", jsonArray.getString(i));
					imageList.add(map);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			postOffcialImageAdapter = new PostOffcialImageAdapter(imageList,
					context);
			holder.grv_image.setAdapter(postOffcialImageAdapter);

		} else if (Integer.parseInt(postList.get(position).get("imgnum")) == 1) {
			holder.lin_only.setVisibility(View.VISIBLE);

			// imgs is parsed as a JSON array and imginfo as an object whose width and height are
			// numeric strings. Any parse failure is caught and printed before setLayoutParams, so
			// the image view keeps its earlier size.
			try {
				JSONArray jsonArray = new JSONArray(postList.get(position)
						.get("imgs"));
				for (int i = 0; i < jsonArray.length(); i++) {
					String imurlonly = jsonArray.getString(i);
					this.imageLoader.displayImage(imurlonly, holder.image_only,
							options);
					JSONObject imageInfObject = new JSONObject(
							postList.get(position).get("imginfo"));
					int imageWith = Integer.parseInt(imageInfObject
							.getString("width"));
					int imageHeigh = Integer.parseInt(imageInfObject
							.getString("height"));

					ViewGroup.LayoutParams para;
					para = holder.image_only.getLayoutParams();
					WindowManager wm = (WindowManager) context
							.getSystemService(Context.WINDOW_SERVICE);

					int width = wm.getDefaultDisplay().getWidth();
					int height = wm.getDefaultDisplay().getHeight();

					// Worked through with a 1080-pixel-wide screen. An image narrower than 540
					// keeps its own size. One wider than 1080 becomes 540 wide, with height
					// (int)(h/2)*1080/w, so 2160x1000 becomes 540x250. One from 540 to 1080 wide
					// is divided by 1.8 on both sides, so 900x600 becomes 500x333.
					if (imageWith < width / 2) {
						para.height = imageHeigh;
						para.width = imageWith;
					} else {
						if (((double) imageWith) / 2.0 > ((double) width) / 2.0) {

							para.width = (int) ((double) width / 2.0);

							para.height = (int) ((int) ((double) imageHeigh / 2.0) / (((double) imageWith / 2.0) / ((double) width / 2.0)));

						} else {
							para.width = (int) ((double) imageWith / 1.8);
							para.height = (int) ((double) imageHeigh / 1.8);

						}

					}

					holder.image_only.setLayoutParams(para);

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("im", imurlonly);
					imList.add(map);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Reacts only when imgnum is exactly 1. The click appends a resize query to each URL and
		// starts ImagePagerActivity once per array entry, passing the list position as image_index
		// and type "1".
		holder.image_only.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int len = Integer
						.parseInt(postList.get(position).get("imgnum"));
				try {
					if (len == 1) {
						JSONArray jsonArray = new JSONArray(postList.get(
								position).get("imgs"));
						for (int i = 0; i < jsonArray.length(); i++) {
							final String imurlonly = jsonArray.getString(i)
									+ "?imageView2/2/w/250";
							ArrayList<String> urls = new ArrayList<String>();
							
							urls.add(imurlonly);
							Intent intent = new Intent(context,
									ImagePagerActivity.class);
							intent.putStringArrayListExtra("image_urls", urls); // 图片数据
							intent.putExtra("image_index", position); // 列表位置
							intent.putExtra("image_type", "1");
							context.startActivity(intent);// 打开图片浏览

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// Logged-in users get the hide-or-report menu for this post's id; logged-out users get the
		// login redirect.
		holder.image_infoset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (flag) {

					final String rid = postList.get(position).get("id");
					dialog(rid, position);
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.islogo),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,
							LoginActivity.class); // 跳转处对应活动
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.popup_enter, R.anim.popup_exit);
				}
			}
		});
		holder.lin_official.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (flag) {
					final String rid = postList.get(position).get("id");
					// The request is sent before the local update, so the icon and count change at
					// once without waiting for the server. If the server rejects it, ServiceResult
					// asks the host to refresh.
					like(rid);

					// Flips islove between "0" and "1" and moves love_count by one in the same
					// direction. For example, "0" with 5 likes becomes "1" with 6, and pressing
					// again gives "0" with 5.
					if (postList.get(position).get("islove").equals("0")) {

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("islove", "1");
						map.put("id", postList.get(position).get("id"));
						map.put("uid", postList.get(position).get("uid"));
						map.put("headimg", postList.get(position).get(
								("headimg")));
						map.put("sex", postList.get(position).get("sex"));
						map.put("content", postList.get(position).get(
								("content")));

						map.put("nickname", postList.get(position).get(
								"nickname"));

						map.put(("create_time"), postList.get(position).get(
								"create_time"));
						map.put(("reply_count"), postList.get(position).get(
								"reply_count"));

						map.put("imgnum",
								postList.get(position).get("imgnum"));

						map.put("imgs", postList.get(position).get("imgs"));

						map.put(("love_count"),
								(Integer.parseInt(postList.get(position).get(
										"love_count")) + 1) + "");
						map.put(("imginfo"), postList.get(position).get(
								"imginfo"));

						// The map is replaced rather than edited, so only the thirteen keys copied
						// above survive. notifyDataSetChanged then rebinds the row with the new
						// icon and count.
						postList.set(position, map);

					} else {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("islove", "0");
						map.put("id", postList.get(position).get("id"));
						map.put("uid", postList.get(position).get("uid"));
						map.put("headimg", postList.get(position).get(
								("headimg")));

						map.put("sex", postList.get(position).get("sex"));
						map.put("content", postList.get(position).get(
								("content")));

						map.put("nickname", postList.get(position).get(
								"nickname"));

						map.put(("create_time"), postList.get(position).get(
								"create_time"));
						map.put(("reply_count"), postList.get(position).get(
								"reply_count"));

						map.put("imgnum",
								postList.get(position).get("imgnum"));

						map.put("imgs", postList.get(position).get("imgs"));

						map.put(("love_count"),
								(Integer.parseInt(postList.get(position).get(
										"love_count")) - 1) + "");
						map.put(("imginfo"), postList.get(position).get(
								"imginfo"));

						postList.set(position, map);

					}

					notifyDataSetChanged();
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.islogo),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,
							LoginActivity.class); // 跳转处对应活动
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.popup_enter, R.anim.popup_exit);
				}

			}
		});
		// typeid "1" opens PostOffcialDetailedActivity with the id and type "post", and "2" opens
		// PostOffcialDetailedCircleActivity with the id only. Any other typeid does nothing.
		holder.lin_review.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag) {
					if (typeid.equals("1")) {
						Intent pdetailed = new Intent(
								context,
								PostOffcialDetailedActivity.class);
						pdetailed.putExtra("id", postList.get(position).get(
								"id")); // 动态id
						pdetailed.putExtra("type", "post");
						context.startActivity(pdetailed);
					} else if (typeid.equals("2")) {
						Intent pdetailed = new Intent(
								context,
								PostOffcialDetailedCircleActivity.class);
						pdetailed.putExtra("id", postList.get(position).get(
								"id")); // 动态id
						context.startActivity(pdetailed);

					}
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.islogo),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,
							LoginActivity.class); // 跳转处对应活动
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.popup_enter, R.anim.popup_exit);
				}

			}
		});
		// Not gated by login. Utils.isFastClick filters repeated taps, and a "null" content is
		// shared as empty text.
		holder.lin_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!Utils.isFastClick()) {

					String tid = postList.get(position).get("id"); // 动态id
					String content = postList.get(position).get("content"); // 文字内容
					if(content.equals("null"))
					{
						
						showShare(tid, "");
					}else
					{
						showShare(tid, content);
					}
					

				}

			}
		});
		return convertView;
	}

	/**
	 * Fades a view in over 500 ms the first time its URI finishes loading. The static synchronized
	 * list remembers URIs across every instance and row, so later loads of the same URI appear
	 * without the animation.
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

	/**
	 * Singleton loader used for the avatar and single-image loads.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Assigned in the constructor. Field initializers run before the constructor body, so
	 * declaring it after getView changes nothing.
	 */
	DisplayImageOptions options;

	
	
	
	
	// 不显示和举报动态的点击事件
	public void dialog(final String rid, final int pos) {

		// The which index in the click handler relies on this order: 0 hides the post and 1 opens
		// the report reasons.
		String[] itemStrings = { "不显示此条", "举报" };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(itemStrings, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Hiding removes the row at once and sends the dislike request. pos was captured
				// when the row was bound, so it must still point at the same post when the menu
				// item is chosen.
				if (which == 0) {

					diseLike(rid);
					postList.remove(pos);
					notifyDataSetChanged();

				} else {

					reportDialog(rid);

				}
			}
		}).create().show();

	}

	// 举报原因选择
	public void reportDialog(final String rid) {

		// The chosen label's text itself is sent as the report content, so changing these strings
		// changes what the server receives.
		final String[] itemDislike = { "人身攻击", "暴力色情", "谣言及虚假信息", "广告", "违法法律",
				"法规", "其他" };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(itemDislike, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				repost(itemDislike[which], rid);
			}

		}).create().show();

	}

	// 不显示
	public void diseLike(String rid) {
		// Each request is signed with the MD5 of the API key, the action name and the user's uid.
		// The post id travels under a different name per action: did for dislike, rid for report,
		// lid for like.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value((Global.YYAPI_KEY
				+ "dislike" + UserInfoUtil.uid))));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("typeid", typeid));
		params.add(new BasicNameValuePair("did", rid));
		String url = "http://203.0.113.10/yyapi/common/dislike?";
		// start() runs the request as its own thread, which reports back through ServiceResult
		// with GETADV_DISLIKE as the request code.
		CallWebServicePost thread = new CallWebServicePost(this, url, params,
				GETADV_DISLIKE);
		thread.start();
	}

	// 举报
	public void repost(String count, String rid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
				+ "report" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("typeid", typeid));
		params.add(new BasicNameValuePair("rid", rid));
		params.add(new BasicNameValuePair("content", count));
		String url = "http://203.0.113.10/yyapi/common/report?";
		CallWebServicePost thread = new CallWebServicePost(this, url, params,
				GETADV_REPORT);
		thread.start();
	}

	// 点赞
	public void like(String rid) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
				+ "like" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("typeid", typeid));
		params.add(new BasicNameValuePair("lid", rid));
		String url = "http://203.0.113.10/yyapi/common/like?";
		CallWebServicePost thread = new CallWebServicePost(this, url, params,
				GETADV_LIKE);
		thread.start();

	}

	/**
	 * A code of "2000" counts as success. A successful hide shows a toast and asks the host to
	 * refresh, while a successful report only shows a toast. A like reacts only on failure, with a
	 * toast and a refresh, so the host can replace the local toggle made earlier. A reply without
	 * a code field is caught and printed.
	 */
	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {

		switch (stateno) {
		case GETADV_DISLIKE:
			try {
				if (jsonObject.getString("code").equals("2000")) {
					Toast.makeText(context, "已设置隐藏", Toast.LENGTH_SHORT).show();
					sendMessage.Send("refresh");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GETADV_REPORT:
			try {
				if (jsonObject.getString("code").equals("2000")) {
					Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GETADV_LIKE:
			try {
				if (!jsonObject.getString("code").equals("2000")) {
					Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
					sendMessage.Send("refresh");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Every link set here carries the post id as tid. The text is the content plus a fixed suffix,
	 * and the image is a fixed remote picture. SSO authorization is turned off before the share
	 * screen opens.
	 */
	private  void showShare(final String tid,final String content) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 标题
		oks.setTitle("广场-示例社区");
		// 标题链接
		oks.setTitleUrl("http://m.sharesite.example/together/show.html?tid="+tid);
		 // 重写回调  
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {  
            // For the Sina Weibo platform, the text becomes a fixed label plus the post link,
            // leaving out the post content.
            @Override  
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

                // 新浪微博改写text  
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setText("广场 http://m.sharesite.example/together/show.html?tid="+tid);  
                }   
            }  
        });  
		// 分享文本
		oks.setText(content+"(查看原文)");
		 oks.setImageUrl("http://cdn.sharesite.example/shareandroid.png");  
	    oks.setUrl("http://m.sharesite.example/together/show.html?tid="+tid);
		oks.setComment("广场");
		oks.setSite("广场");
		oks.setSiteUrl("http://m.sharesite.example/together/show.html?tid="+tid);
		// 启动分享GUI
		oks.show(context);
	}
	

}
