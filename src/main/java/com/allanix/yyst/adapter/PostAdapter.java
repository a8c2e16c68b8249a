/*
 * Binds a list of post records, each a map of string fields, to rows of a list view and handles
 * what a user can do on a row. getView inflates or reuses a row through ViewHolder, fills in
 * avatar, name, gender, like state, text, relative time and one or several images, then attaches
 * click handlers. Those handlers open profile, detail, login or image screens, toggle a like in
 * the list, hide or report a post through dialogs, or open a share panel. Server requests go out
 * via CallWebServicePost with this adapter as callback, and ServiceResult handles each reply by
 * the request code its call passed. Most actions require the static login flag to be true.
 */
package com.allanix.yyst.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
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
import com.allanix.yyst.activity.UserInfoActivity;
import com.allanix.yyst.common.MyImageBtn;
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
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ServiceCallBack so the request helpers below can hand their JSON replies back to
 * ServiceResult.
 */
public class PostAdapter extends BaseAdapter implements ServiceCallBack {

	private LayoutInflater inflater = null;
	private Context context;
	private List<HashMap<String, String>> postList;
	private ViewHolder holder;
	/**
	 * Login state shared by every PostAdapter instance because it is static. The constructor sets
	 * it from CheckLogoUtil.check, and setflag lets other code change it. Click handlers read it
	 * when the click happens, not when the row is bound.
	 */
	public static boolean flag;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private PostOffcialImageAdapter postOffcialImageAdapter;
	List<HashMap<String, String>> imageList;
	private static String onlyUrl;
	private SendMessage sendMessage;
	/**
	 * Static map from row position to whether that post is liked. getView writes the entry for
	 * each row it binds, so it covers only the rows bound so far.
	 */
	public static Map<Integer, Boolean> likeBtnClick;
	public static String lovecount;
	
	/**
	 * Request codes passed to CallWebServicePost and handed back as stateno in ServiceResult,
	 * which picks the reply handler by them.
	 */
	public final static int GETADV_DISLIKE = 0;
	public final static int GETADV_REPORT = 1;
	public final static int GETADV_LIKE = 2;
	public final static int GETIMAGE_INFO = 3;

	/**
	 * Rebuilt on every getView call. For a one-image post it holds one map per URL under the key
	 * "im".
	 */
	private List<HashMap<String, String>> imList;

	/**
	 * The fragment must already be attached, since its activity becomes the context, and it must
	 * implement SendMessage or the cast below throws ClassCastException. The list is kept by
	 * reference, so removals and replacements made here change the caller's list too.
	 */
	public PostAdapter(List<HashMap<String, String>> mList, Fragment fragment) {
		postList = mList;
		context = fragment.getActivity();
		framFragment = fragment;
		inflater = LayoutInflater.from(context);

		// If the login check throws, the exception is only printed and flag keeps its previous
		// static value, which is false if it was never set.
		try {
			flag = CheckLogoUtil.check(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		sendMessage = (SendMessage) fragment;
		likeBtnClick = new HashMap<Integer, Boolean>();

		// Shared by every image this adapter loads. The loading drawable is shown while loading,
		// for an empty URI and on failure, and results are cached in memory and on disk. A corner
		// radius of 0 draws the bitmap with square corners.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loadingimage)
				.showImageForEmptyUri(R.drawable.loadingimage)
				.showImageOnFail(R.drawable.loadingimage).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();

	}

	DisplayImageOptions options;

	/**
	 * Rebuilds likeBtnClick with false for positions 0 to size-1. For an empty list the map stays
	 * empty.
	 */
	@SuppressLint("UseSparseArrays")
	private void init() {
		likeBtnClick = new HashMap<Integer, Boolean>();
		for (int i = 0; i < postList.size(); i++) {
			likeBtnClick.put(i, false);
		}
	}

	public static void setflag(boolean flags) {
		flag = flags;
	}

	/**
	 * Caches the views found in one inflated row so a recycled row is rebound without repeated
	 * findViewById lookups. It is stored as the row's tag.
	 */
	public final class ViewHolder {
		public MyImageBtn lin_liek;
		public ImageView image_ph;
		public TextView text_official_tyname;
		public TextView text_official;
		public TextView text_official_content;
		public TextView text_time;
		public TextView text_review;
		public TextView text_share;
		public ImageView image_like;
		public ImageView image_sex;
		public ImageView image_infoset;
		public ImageView image_only;
		public ImageView gifImage;
		public GridView grv_image;
		public LinearLayout lin_official;
		public LinearLayout lin_review;
		public LinearLayout lin_more;
		public LinearLayout lin_infoset;
		public LinearLayout lin_share;
		public LinearLayout lin_only;
		public LinearLayout lin_isnull;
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
		// Positions double as ids, so an id shifts when a post earlier in the list is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means a new row must be inflated. Otherwise the list hands back a row
		// used for another position, and its holder comes from the tag.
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
			holder.lin_infoset = (LinearLayout) convertView
					.findViewById(R.id.line_infoset);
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
			holder.gifImage = (ImageView) convertView
					.findViewById(R.id.image_gif);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may still show the image areas or text of its previous post, so these
			// areas are hidden first and shown again from this post's imgnum and content. For
			// example, a row that showed a three-image post and now binds a one-image post ends
			// with lin_more gone and lin_only visible.
			holder.lin_more.setVisibility(View.GONE);
			holder.lin_only.setVisibility(View.GONE);
			holder.lin_isnull.setVisibility(View.GONE);
			if (Integer.parseInt(postList.get(position).get("imgnum")) > 1) {
				holder.lin_more.setVisibility(View.VISIBLE);
			} else if (Integer.parseInt(postList.get(position).get("imgnum")) == 1) {
				holder.lin_only.setVisibility(View.VISIBLE);
			}

			String postcontent = postList.get(position).get("content");
			// The server sends the literal text "null" for a post without text, so the comparison
			// is on that string, not on a Java null.
			if (postcontent.equals("null")) {
				holder.lin_isnull.setVisibility(View.INVISIBLE);
			} else {
				holder.lin_isnull.setVisibility(View.VISIBLE);
			}
		}


		/****************** 设置头像 *****************/
		String imageURL = postList.get(position).get("headimg");
		// The avatar URL is requested first. When headimg is empty, the checks below set a default
		// avatar by sex: "0" gives the male one and "1" the female one. Any other value keeps
		// whatever the loader shows.
		imageLoader.displayImage(imageURL, holder.image_ph, options);
		if (postList.get(position).get("sex").equals("0")&&imageURL.equals("")) {
			holder.image_ph.setImageResource(R.drawable.avautar_man);
		}
		if (postList.get(position).get("sex").equals("1")&&imageURL.equals("")) {
			holder.image_ph.setImageResource(R.drawable.avautar_woman);
		}
		
		holder.image_ph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-in users open their own profile when the post's uid equals
				// UserInfoUtil.uid, and another user's profile otherwise, with the uid passed as
				// "otheruid". Posts with an empty nickname open nothing. Logged-out users get a
				// toast and the login screen.
				if (flag) {
					if (!postList.get(position).get("nickname").equals("")) {
						if (UserInfoUtil.uid.equals(postList.get(position).get(
								"uid"))) {
							Intent intent = new Intent(context,
									UserInfoActivity.class);
							context.startActivity(intent);
						} else {
							String otheruid = postList.get(position).get("uid");
							Intent intent = new Intent(context,
									OtherUserInfoActivity.class);
							intent.putExtra("otheruid", otheruid);
							context.startActivity(intent);
						}
					}
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.islogo), 0).show();
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);

				}
			}
		});
		/********** 昵称 **********/
		if (postList.get(position).get("nickname").equals("")) {
			// Posts with an empty nickname show a fixed placeholder name instead.
			holder.text_official_tyname.setText("某同学");
		} else {
			holder.text_official_tyname.setText(postList.get(position).get(
					"nickname"));
		}

		/**************** 性别 ***************/
		holder.image_sex.setVisibility(View.VISIBLE);
		// Only "0" selects the male icon. Any other sex value, including an empty one, shows the
		// female icon.
		if (postList.get(position).get("sex").equals("0")) {
			holder.image_sex.setBackgroundResource(R.drawable.ic_person_man);
		} else {
			holder.image_sex.setBackgroundResource(R.drawable.ic_person_woman);
		}

		// islove "0" means not yet liked. The drawable and this position's likeBtnClick entry are
		// both set from it on every bind.
		if (postList.get(position).get("islove").equals("0")) {
			holder.image_like.setBackgroundResource(R.drawable.ic_like);
			likeBtnClick.put(position, false);
		} else {
			holder.image_like.setBackgroundResource(R.drawable.ic_dislike);
			likeBtnClick.put(position, true);
		}
		
		String postcontent = postList.get(position).get("content");
		if (postcontent.equals("null")) {
			holder.text_official_content.setText("");
			holder.lin_isnull.setVisibility(View.GONE);
		} else {
			holder.text_official_content.setText(SmileUtils.getSmiledText(
					context, postcontent));
		}
		holder.text_official.setText(postList.get(position).get("love_count"));
		holder.text_review.setText(postList.get(position).get("reply_count"));

		// Relative age: the last three digits of the current time string are cut off, which
		// divides by 1000 with truncation, and create_time is subtracted. For example,
		// 1700000000123 becomes 1700000000, and with create_time 1699999400 the difference 600
		// goes to DateUtils.formatTime. Both values must parse as long, or NumberFormatException
		// escapes getView.
		long gettime = Long.valueOf(postList.get(position).get("create_time"));
		long systime = Long.valueOf(DateUtils.getStringToDate(DateUtils
				.getCurrentDate()));
		String sysString = systime + "";
		long time = Long.valueOf(sysString
				.substring(0, sysString.length() - 3)) - gettime;
		holder.text_time.setText(DateUtils.formatTime(time, gettime));


		imList = new ArrayList<HashMap<String, String>>();

		// imgnum picks the layout: above 1 fills the grid, exactly 1 sizes a single image, and 0
		// or less shows no image area. A non-numeric imgnum throws here.
		if (Integer.parseInt(postList.get(position).get("imgnum")) > 1) {

			holder.lin_more.setVisibility(View.VISIBLE);
			imageList = new ArrayList<HashMap<String, String>>();

			try {
				// imgs holds a JSON array of URL strings, and each one is wrapped in a map under
				// "image" for the grid adapter. A parse error is printed, and the grid gets only
				// the entries read before it, possibly none.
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

			// A new grid adapter is created on every bind of a multi-image row.
			postOffcialImageAdapter = new PostOffcialImageAdapter(imageList,
					context);
			holder.grv_image.setAdapter(postOffcialImageAdapter);

		} else if (Integer.parseInt(postList.get(position).get("imgnum")) == 1) {
			holder.lin_only.setVisibility(View.VISIBLE);
			try {

				JSONArray jsonArray = new JSONArray(postList.get(position)
						.get("imgs"));

				for (int i = 0; i < jsonArray.length(); i++) {
					String imurlonly = jsonArray.getString(i);
					// The last three characters of the URL decide whether the GIF badge shows. A
					// URL shorter than three characters throws and is caught below.
					String cos = imurlonly.substring(imurlonly.length() - 3,
							imurlonly.length());
					if (cos.equals("gif")) {
						holder.gifImage.setVisibility(View.VISIBLE);
					}else {
						holder.gifImage.setVisibility(View.GONE);
					}

					imageLoader.displayImage(imurlonly, holder.image_only,
							options);

					// imginfo must be a JSON object whose width and height are numeric strings. A
					// failure skips the sizing and the rest of this iteration.
					JSONObject imageInfObject = new JSONObject(postList.get(
							position).get("imginfo"));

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
					// Sizing is based on the screen width, and images narrower than half the
					// screen keep their pixel size. With a 1080 screen, a 400x300 image stays
					// 400x300. A 1600x1200 image has a half-width of 800, above 540, so its width
					// becomes 540 and its height is 600 divided by 800/540, which gives 405. A
					// 900x600 image has a half-width of 450, not above 540, so both sides are
					// divided by 1.8 to give 500x333.
					if (imageWith < width / 2) {
						para.height = imageHeigh;
						para.width = imageWith;
					} else {
						if (((double) imageWith) / 2.0 > ((double) width) / 2.0) {
							para.width = (int) (((double) width) / 2.0);
							double w = ((double) imageWith) / 2.0 / (((double) width) / 2.0);
							int t = (int) (((double) imageHeigh) / 2.0);
							para.height = (int) (t / w);
						}else{
							para.width = (int)(((double)imageWith) / 1.8);
							para.height = (int)(((double)imageHeigh) / 1.8);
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

		// Set on every row, but only a one-image post reacts. It opens the image pager once per
		// URL in imgs, with a fixed query suffix appended, the row position as image_index and
		// type "1". The fields are read at click time, so the click uses whatever post is then at
		// this position.
		holder.image_only.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				int parseInt = Integer.parseInt(postList.get(position)
						.get("imgnum"));
				try {
					if (parseInt == 1) {
						JSONArray jsonArray = new JSONArray(postList.get(
								position).get("imgs"));
						for (int i = 0; i < jsonArray.length(); i++) {
							String imurlonly = jsonArray.getString(i)
									+ "?imageView2/2/w/250";
							ArrayList<String> urls = new ArrayList<String>();
							urls.add(imurlonly);
							Intent intent = new Intent(context,
									ImagePagerActivity.class);
							intent.putStringArrayListExtra("image_urls", urls);
							intent.putExtra("image_index", position);
							intent.putExtra("image_type", "1");
				
							context.startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		/************* 隐藏/举报 ****************/

		holder.lin_infoset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only logged-in users get the hide/report menu for this post's id. Others are
				// sent to login.
				if (flag) {
					final String rid = postList.get(position).get("id");
					dialog(rid,position);
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.islogo), 0).show();
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);

				}
			}

		});
		/************* 赞 ****************/

		holder.lin_official.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the like request, then toggles the row locally without waiting for the
				// reply. A new map copies the thirteen fields the row uses, flips islove between
				// "0" and "1" and moves love_count by one: islove "0" with love_count "7" becomes
				// "1" and "8". The map replaces the entry, and notifyDataSetChanged redraws the
				// row. A non-numeric love_count lands in the catch and leaves the entry unchanged.
				if (flag) {
				try {
					String rid = postList.get(position).get("id");
					like(rid);
					if (postList.get(position).get("islove").equals("0")) {

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("islove", "1");
						map.put("id", postList.get(position).get("id"));
						map.put("uid", postList.get(position).get("uid"));
						map.put("headimg", postList.get(position).get("headimg"));
						map.put("sex", postList.get(position).get("sex"));
						map.put("content", postList.get(position).get("content"));
						map.put("nickname", postList.get(position).get("nickname"));
						map.put("create_time", postList.get(position).get(
								"create_time"));
						map.put("reply_count",
								postList.get(position).get("reply_count"));
						map.put("imgnum", postList.get(position).get("imgnum"));
						map.put("imgs", postList.get(position).get("imgs"));
						map.put("love_count", (Integer
								.parseInt(postList.get(position).get(
										"love_count")) + 1)+"");
						map.put("imginfo", postList.get(position).get("imginfo"));
						postList.set(position, map);
					} else {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("islove", "0");
						map.put("id", postList.get(position).get("id"));
						map.put("uid", postList.get(position).get("uid"));
						map.put("headimg", postList.get(position).get("headimg"));
						map.put("sex", postList.get(position).get("sex"));
						map.put("content", postList.get(position).get("content"));
						map.put("nickname", postList.get(position).get("nickname"));
						map.put("create_time", postList.get(position).get(
								"create_time"));
						map.put("reply_count",
								postList.get(position).get("reply_count"));
						map.put("imgnum", postList.get(position).get("imgnum"));
						map.put("imgs", postList.get(position).get("imgs"));
						map.put("love_count", (Integer
								.parseInt(postList.get(position).get(
										"love_count")) - 1)+"");
						map.put("imginfo", postList.get(position).get("imginfo"));
						postList.set(position, map);
					}
					

				} catch (Exception e) {
					e.printStackTrace();
				}
				notifyDataSetChanged();
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.islogo), 0).show();
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);

				}
			}
		});

		/************* 评论 ****************/

		holder.lin_review.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the detail screen with the post id and type "post". Logged-out users go to
				// login instead.
				if (flag) {
					Intent intent = new Intent(context,
							PostOffcialDetailedActivity.class);
					intent.putExtra("id", postList.get(position).get("id"));
					intent.putExtra("type", "post");

					context.startActivity(intent);
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.islogo), 0).show();
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);

				}

			}
		});

		/****************** 分享 ***************/
		holder.lin_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps for which Utils.isFastClick returns true are ignored. A post whose content
				// is the text "null" is shared with empty text.
				if (!Utils.isFastClick()) {
					String tid = postList.get(position).get("id");
					String cont = postList.get(position).get("content");
					if (cont.equals("null")) {
						showShare(tid,"");
					}else {
						showShare(tid,cont);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Two-choice menu for one post. The first item sends the dislike request and removes the row
	 * at pos at once, and the second opens the report reasons. The login flag is checked again
	 * when an item is chosen.
	 */
	public void dialog(final String rid,final int pos) {
		final String[] itemStrings = { "不显示此条", "举报" };
		// d得到dialog管理器
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(itemStrings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(flag){
				if (which == 0) {
					diseLike(rid);
					postList.remove(pos);
					notifyDataSetChanged();
				} else {
					reportDialog(rid);
				}
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.islogo), 0).show();
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);

				}
			}
		}).create().show();
	}

	/**
	 * Lists the report reasons. The chosen label text itself is sent to the server as the report
	 * content.
	 */
	public void reportDialog(final String rid) {
		final String[] itemDislike = { "人身攻击", "暴力色情", "谣言及虚假信息", "广告", "违法法律",
				"法规", "其他" };
		// d得到dialog管理器
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(itemDislike, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				repost(itemDislike[which], rid);
			}
		}).create().show();
	}

	/**
	 * Handles server replies by the request code each call passed, with a code of "2000" counting
	 * as success. A successful hide tells the fragment to refresh through SendMessage, and a
	 * successful report shows a toast. A failed like shows the server's message, and GETIMAGE_INFO
	 * toasts the width field. A missing field is caught and printed.
	 */
	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		switch (stateno) {
		case GETADV_DISLIKE:
			try {
				if (jsonObject.getString("code").equals("2000")) {
					Toast.makeText(context, "已设置隐藏", 0).show();
					sendMessage.Send("refresh");
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GETADV_REPORT:
			try {
				if (jsonObject.getString("code").equals("2000")) {
					Toast.makeText(context, "举报成功", 0).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case GETADV_LIKE:
			try {
				if (jsonObject.getString("code").equals("2000")) {
				}else{
					Toast.makeText(context,jsonObject.getString("message") , 0).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case GETIMAGE_INFO:
			try {

				Toast.makeText(context, jsonObject.getString("width"), 0)
						.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Each request is signed with the MD5 of Global.YYAPI_KEY, the action name and the current
	 * uid, and here the action name is "dislike". The parameters are completed by typeid "1" and
	 * the post id under "did". The reply arrives in ServiceResult as GETADV_DISLIKE.
	 */
	public void diseLike(String rid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY
						+ "dislike" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("typeid", "1"));
		params.add(new BasicNameValuePair("did", rid));
		String url = "http://203.0.113.10/yyapi/common/dislike?";
		new CallWebServicePost(this, url, params, GETADV_DISLIKE).start();
	}
	
	/**
	 * Report request: signed with "report", it sends the post id as "rid" and the chosen reason
	 * text as "content". The reply is handled as GETADV_REPORT.
	 */
	public void repost(String count, String rid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY
						+ "report" +UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("typeid", "1"));
		params.add(new BasicNameValuePair("rid", rid));
		params.add(new BasicNameValuePair("content", count));
		String url = "http://203.0.113.10/yyapi/common/report?";
		new CallWebServicePost(this, url, params, GETADV_REPORT).start();
	}

	/**
	 * Like request: signed with "like", it sends the post id as "lid". The same call serves both
	 * liking and unliking, while the click handler toggles only the local state.
	 */
	public void like(String rid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "like"
						+ UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("typeid", "1"));
		params.add(new BasicNameValuePair("lid", rid));
		String url = "http://203.0.113.10/yyapi/common/like?";
		new CallWebServicePost(this, url, params, GETADV_LIKE).start();
	}
	 private Fragment framFragment;

	/**
	 * Builds and shows the share panel for one post. The title link, link and site link all carry
	 * the post id as tid, the text is the post content followed by a fixed suffix, and the image
	 * is a fixed remote picture. The SDK is initialised on every call before the panel is built.
	 */
	@SuppressWarnings("deprecation")
	private void showShare(final String tid,String content) {

		ShareSDK.initSDK(context);
		
		final OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();

		oks.setTitle("广场-有样社团");

		oks.setTitleUrl("http://m.sample-site.example/together/show.html?tid=" + tid);

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// For the SinaWeibo platform only, the text is replaced by a fixed label and the
				// post link, so the post content is dropped there.
				if ("SinaWeibo".equals(platform.getName())) {

					paramsToShare
							.setText("广场 http://m.sample-site.example/together/show.html?tid="
									+ tid);
				}
			}
		});

		oks.setText(content+"(查看原文)");

		oks.setImageUrl("http://cdn.sample-site.example/shareandroid.png");

		oks.setUrl("http://m.sample-site.example/together/show.html?tid=" + tid);

		oks.setComment("广场－有样社团");

		oks.setSite("广场");

		oks.setSiteUrl("http://m.sample-site.example/together/show.html?tid=" + tid);
		
		oks.show(context);
	}
	/**
	 * Fades an image in over 500 ms the first time a URI finishes loading and records that URI, so
	 * later loads of it appear without animation. The list is static and synchronized, so every
	 * listener instance shares it, and it grows by one entry per distinct URI.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap means nothing was decoded, so there is nothing to animate.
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
