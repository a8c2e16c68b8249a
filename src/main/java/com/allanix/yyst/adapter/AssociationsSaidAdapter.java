/*
 * Binds a list of post records, each a string map, to list rows, reusing inflated rows through a
 * ViewHolder kept in the row's tag. Each row shows an avatar, nickname, sex icon, relative time,
 * emoji-rendered text, and either an image grid or one sized image, plus like, review and share
 * actions. A like tap starts a signed POST through CallWebServicePost with this adapter as
 * callback, then swaps the row's map for a copy with islove flipped and love_count moved by one,
 * and redraws. Avatar, like and review taps need the static login flag set in the constructor;
 * without it a toast shows and LoginActivity opens.
 */
package com.allanix.yyst.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.AssociationsSaidDetailsActivity;
import com.allanix.yyst.activity.ImagePagerActivity;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.activity.OtherUserInfoActivity;
import com.allanix.yyst.activity.UserInfoActivity;
import com.allanix.yyst.common.MyImageBtn;
import com.allanix.yyst.utils.AsynchronizationImage;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssociationsSaidAdapter extends BaseAdapter implements
			ServiceCallBack {
	// 点赞请求的标识
		private static final int GETSAID_LIVE = 0;

		/**
		 * Static, so every instance shares it; set in the constructor and read only when a click
		 * happens, so a later instance's check changes the behaviour of earlier ones.
		 */
		public static boolean flag;
		
		
		/**
		 * A single holder overwritten on every getView call, so after binding it points at the
		 * most recently bound row, which is what btnClick reads.
		 */
		private ViewHolder holder;
		private LayoutInflater inflater = null;
		private Context context;
		
		/**
		 * The caller's own list; the like handler replaces its elements with set, so the caller
		 * sees the updated maps.
		 */
		private List<HashMap<String, String>> list;
		/**
		 * Rebuilt on each getView call; in single-image mode it collects the URL under the key
		 * "im".
		 */
		private List<HashMap<String, String>> imList;
		private PostOffcialImageAdapter postOffcialImageAdapter;
		List<HashMap<String, String>> imageList;
		
		private Fragment framFragment;
		
		// 判断是否加过精华
		public static Map<Integer, Boolean> likeBtnClick;
		/**
		 * Static and shared across instances; the click handlers update the row map's love_count
		 * instead of this field.
		 */
		public static String lovecount;
		
				/**
				 * The shared ImageLoader singleton, used for the single-image view and for
				 * cancelling stale loads on recycled avatars.
				 */
				protected ImageLoader imageLoader = ImageLoader.getInstance();
				
		/**
		 * Holds the fragment cast to SendMessage, so the fragment passed in must implement that
		 * interface or construction fails with ClassCastException.
		 */
		private SendMessage sendMessage;
		
		// imageLoader
		DisplayImageOptions options;

		/**
		 * The fragment must already be attached, since getActivity supplies the context used for
		 * the inflater, the login check and every intent.
		 */
		public AssociationsSaidAdapter(List<HashMap<String, String>> list, Fragment fragment) {
			super();
			this.list = list;
			//调用该方法时，实例化该类是在fragment中，所以用fragment.getActivity()
			this.context = fragment.getActivity();
			inflater = LayoutInflater.from(context);
			try {

				// If the check throws, the trace is printed and the static flag keeps whatever
				// value it had before.
				flag = CheckLogoUtil.check(context);
			} catch (Exception e) {

				e.printStackTrace();
			}
			
			sendMessage = (SendMessage) fragment;

			// Each new adapter replaces the shared static map, dropping entries recorded by an
			// earlier instance.
			likeBtnClick = new HashMap<Integer, Boolean>();

			options = new DisplayImageOptions.Builder()
			// 设置图片下载期间显示的图片
					.showStubImage(R.drawable.loadingimage)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageForEmptyUri(R.drawable.loadingimage)
					// 设置图片加载或解码过程中发生错误显示的图片
					.showImageOnFail(R.drawable.loadingimage)
					// 设置下载的图片是否缓存在内存中
					.cacheInMemory(true)
					// 设置下载的图片是否缓存在SD卡中
					.cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(0))
					// 图片的缩放方式
					.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
					.build();// 创建配置过得DisplayImageOption对象
		}

		/**
		 * 初始化
		 */
		@SuppressLint("UseSparseArrays")
		private void init() {
			// Marks every current position as not liked, giving one false entry per list element.
			likeBtnClick = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				// 默认都没有
				likeBtnClick.put(i, false);
			}
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// The id is just the position, so ids shift when the list is reordered.
			return position;
		}

		/**
		 * Every call rebinds all widgets and re-creates all listeners, because a recycled row may
		 * still carry state from another position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// New rows are inflated without a parent, all child views are looked up once, and the
			// holder is saved as the tag so recycled rows skip the lookups.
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
				
				holder.gifImage = (ImageView) convertView
						.findViewById(R.id.image_gif);
				
				convertView.setTag(holder);
			}

			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Hidden but still taking space, unlike GONE.
			holder.image_infoset.setVisibility(View.INVISIBLE);
			
			// Each record must contain headimg, sex, nickname, islove, content, love_count,
			// reply_count, create_time and imgnum, since they are read with equals or parsed and a
			// missing key throws.
			String headimg = list.get(position).get("headimg");

			// Clears any pending ImageLoader task and the drawable left by a recycled row before
			// the new avatar is chosen.
			imageLoader.cancelDisplayTask(holder.image_ph);
			holder.image_ph.setImageDrawable(null);
			// An empty headimg picks a default avatar by sex, "0" for man and "1" for woman; any
			// other sex value falls through to the loader with the empty URL.
			if (headimg.equals("") && list.get(position).get("sex").equals("0")) {
				holder.image_ph.setBackgroundResource(R.drawable.avautar_man);
			} else if (headimg.equals("") && list.get(position).get("sex").equals("1")) {
				holder.image_ph.setBackgroundResource(R.drawable.avautar_woman);
			} else {

				// 异步加载图片
				AsynchronizationImage.LoadImage(headimg, holder.image_ph);

			}
			// An anonymous post gets a placeholder name and its avatar listener is cleared, so a
			// recycled row cannot keep the click of a named post.
			if (list.get(position).get("nickname").equals("")) {

				holder.text_official_tyname
						.setText("某同学");
				holder.image_ph.setOnClickListener(null);
			} else {
				holder.text_official_tyname
						.setText(list.get(position).get("nickname"));
				
				holder.image_ph.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (flag) {
							// Tapping one's own avatar opens the own-profile screen; any other uid
							// is passed as otheruid to the other-user screen.
							if (UserInfoUtil.uid.equals(list.get(position).get("uid"))) {
								Intent intent= new Intent(context,UserInfoActivity.class);
								context.startActivity(intent);
							} else {
								String otheruid = list.get(position).get("uid");
								Intent intent= new Intent(context,OtherUserInfoActivity.class);
								intent.putExtra("otheruid", otheruid);
								context.startActivity(intent);
							}
						} else {
							Toast.makeText(
									context,
									context.getResources().getString(R.string.islogo),
									Toast.LENGTH_SHORT).show();

							Intent intent = new Intent(context,
									LoginActivity.class);
							context.startActivity(intent);

							((Activity) context).overridePendingTransition(
									R.anim.popup_enter, R.anim.popup_exit);
						}
					}
				});
			}
			
			holder.image_sex.setVisibility(View.VISIBLE);
			
			if (list.get(position).get("sex").equals("0"))
				holder.image_sex.setBackgroundResource(R.drawable.ic_person_man);
			else
				holder.image_sex
						.setBackgroundResource(R.drawable.ic_person_woman);
			
			// islove "0" means not liked; the state is also written into likeBtnClick for this
			// position.
			if (list.get(position).get("islove").equals("0")) {
				holder.image_like.setBackgroundResource(R.drawable.ic_like);
				likeBtnClick.put(position, false);
			} else {
				holder.image_like.setBackgroundResource(R.drawable.ic_dislike);
				likeBtnClick.put(position, true);
			}

			// Treats the literal text "null", as delivered in the data, the same as empty content.
			if (list.get(position).get("content").equals("")
					|| list.get(position).get("content").equals("null")) {
				holder.text_official_content.setText("");
			} else {
				holder.text_official_content.setText(SmileUtils.getSmiledText(
						context, (list.get(position).get("content"))));
			}
			
			holder.text_official.setText(list.get(position).get("love_count"));
			holder.text_review.setText(list.get(position).get("reply_count"));
			
			// create_time is read as seconds, while the current time is a millisecond value, so
			// its last three digits are cut off. Example: systime 5000123 becomes 5000, and with
			// create_time 4940 formatTime gets 60.
			long gettime = Long.valueOf(list.get(position).get("create_time"));

			long systime = Long.valueOf(DateUtils
					.getStringToDate(DateUtils.getCurrentDate()));
					
				String sysString = systime + "";
				
				// 去掉毫秒部分，换算为秒
				long sy = Long.valueOf(sysString.substring(0, sysString.length() - 3));
				long time = sy - gettime;
				holder.text_time.setText(DateUtils.formatTime(time, gettime));
				
				// All three image containers start hidden, so a recycled row shows only the mode
				// this record needs.
				imList = new ArrayList<HashMap<String, String>>();
				holder.lin_more.setVisibility(View.GONE);
				holder.lin_only.setVisibility(View.GONE);
				holder.gifImage.setVisibility(View.GONE);
				// With more than one image, imgdata is parsed as a JSON array of URL strings, each
				// wrapped under "image"; on a parse error the grid gets whatever was collected
				// before it.
				if (Integer.parseInt(list.get(position).get("imgnum")) > 1) {
					// 多图模式
					holder.lin_more.setVisibility(View.VISIBLE);

					// 解析JsonArray数据
					imageList = new ArrayList<HashMap<String, String>>();

					try {

						JSONArray jsonArray = new JSONArray(list.get(position)
								.get("imgdata"));

						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("image", jsonArray.getString(i));
							
							imageList.add(map);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					postOffcialImageAdapter = new PostOffcialImageAdapter(
							imageList, context);
					holder.grv_image.setAdapter(postOffcialImageAdapter);

				} else if (Integer.parseInt(list.get(position).get("imgnum")) == 1) {
					holder.lin_only.setVisibility(View.VISIBLE);
					// 一张模式
					try {
						JSONArray jsonArray = new JSONArray(list.get(position).get("imgdata"));
						
						for (int i = 0; i < jsonArray.length(); i++) {
							String imurlonly = jsonArray.getString(i);
							
							// Takes the last three characters of the URL to show the gif badge; a
							// URL shorter than three characters throws and is caught below.
							String cos = imurlonly.substring(imurlonly.length()-3, imurlonly.length());
							
							if (cos.equals("gif")) {
								holder.gifImage.setVisibility(View.VISIBLE);
							}else {
								holder.gifImage.setVisibility(View.GONE);
							}
							
							imageLoader.displayImage(imurlonly,
									holder.image_only, options);
							
							//动态设置图片宽高
							JSONObject jsonobimage = new JSONObject(list.get(position).get("imginfo"));
							int imwith = Integer.parseInt(jsonobimage.getString("width"));
							int imheigh = Integer.parseInt(jsonobimage.getString("height"));
							ViewGroup.LayoutParams para = holder.image_only.getLayoutParams();
							WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
							int width = wm.getDefaultDisplay().getWidth();
							wm.getDefaultDisplay().getHeight(); 
							
							// Sizing against half the screen width, for example a 1080 screen
							// (half 540): a 400x300 image is narrower than 540 and keeps its size;
							// at 1200x900, 600 exceeds 540, so the width becomes 540 and the
							// height (int)(450/(600/540)) = 405; an 800x600 image falls between
							// and becomes 444x333 after dividing by 1.8.
							if (imwith < (width / 2)) {
								para.height = imheigh;
								para.width = imwith;
							}else if(((imwith/2.0)) > (width/2.0)){
								para.width = (int)(width / 2.0);
								para.height = (int)((int)(imheigh/2.0)/(imwith/2.0/(width/2.0)));
							}else {
								para.width = (int)(imwith / 1.8);
								para.height = (int)(imheigh / 1.8);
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
				
				// 一张模式下点击查看
				holder.image_only.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 只有一张图片时才处理
						int imgnum = Integer.parseInt(list.get(position).get(
								"imgnum"));
						// imgnum is parsed again at click time, so only single-image rows react;
						// each URL gets a resize suffix and opens the pager with a one-element
						// list, the row position as image_index and type "1".
						try {
							if (imgnum == 1) {
								JSONArray jsonArray = new JSONArray(list
										.get(position).get("imgdata"));
								for (int i = 0; i < jsonArray.length(); i++) {
									String imurlonly = jsonArray.getString(i)
											+ "?imageView2/2/w/250";
									// 传递图片List集合
									ArrayList<String> urls = new ArrayList<String>();
									urls.add(imurlonly);

									Intent intent = new Intent(context,
											ImagePagerActivity.class);
									intent.putStringArrayListExtra(
											"image_urls", urls);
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

				// 精华按钮
				holder.lin_official.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (flag) {

							try {
								// The request is sent first; the local change below does not wait
								// for the server reply.
								String rid = list.get(position).get("id");
								// 点赞
								like(rid);
								// Copies the map, then flips islove and moves love_count by one.
								// For example islove "0" with love_count "5" becomes "1" and "6",
								// and a liked row with "5" becomes "0" and "4".
								if (list.get(position).get("islove")
										.equals("0")) {
									HashMap<String, String> map = new HashMap<String, String>(list.get(position));
									map.put("islove", "1");
									map.put("id",
											list.get(position).get("id"));
									map.put("uid",
											list.get(position).get("uid"));
									map.put("headimg",
											list.get(position).get(
													"headimg"));
									map.put("sex", list.get(position).get(
											"sex"));
									map.put("content",
											list.get(position).get(
													"content"));
									map.put("nickname",
											list.get(position).get(
													"nickname"));										
									map.put("create_time", list.get(position)
											.get("create_time"));
									map.put("reply_count", list
											.get(position).get(
													"reply_count"));
									map.put("imgnum", list.get(position)
											.get("imgnum"));
									map.put("imgs", list.get(position).get(
											"imgs"));
									map.put("love_count", ((Integer
											.parseInt(list.get(position)
													.get("love_count")) + 1)
											+ ""));
									map.put("imginfo", list.get(position)
											.get("imginfo"));
									// The caller's list must support set.
									list.set(position, map);
								} else {
									HashMap<String, String> map = new HashMap<String, String>(list.get(position));
									map.put("islove", "0");
									map.put("id",
											list.get(position).get("id"));
									map.put("uid",
											list.get(position).get("uid"));
									map.put("headimg",
											list.get(position).get(
													"headimg"));
									map.put("sex", list.get(position).get(
											"sex"));
									map.put("content",
											list.get(position).get(
													"content"));
									map.put("nickname",
											list.get(position).get(
													"nickname"));										
									map.put("create_time", list.get(position)
											.get("create_time"));
									map.put("reply_count", list
											.get(position).get(
													"reply_count"));
									map.put("imgnum", list.get(position)
											.get("imgnum"));
									map.put("imgs", list.get(position).get(
											"imgs"));
									map.put("love_count", ((Integer
											.parseInt(list.get(position)
													.get("love_count")) - 1)
											+ ""));
									map.put("imginfo", list.get(position)
											.get("imginfo"));
									// Any exception here, such as a non-numeric love_count, is
									// swallowed, leaving the row unchanged.
									list.set(position, map);
								}
								
							} catch (Exception e) {

							}
							// Redraws all rows, so getView re-reads islove to pick the icon and
							// the new count.
							notifyDataSetChanged();
						} else {

							Toast.makeText(
									context,
									context.getResources().getString(
											R.string.islogo),
									Toast.LENGTH_SHORT).show();

							Intent intent = new Intent(context,
									LoginActivity.class);
							context.startActivity(intent);

							((Activity) context).overridePendingTransition(
									R.anim.popup_enter, R.anim.popup_exit);
						}
					}
				});

				// 点评按钮
				holder.lin_review.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (flag) {
							Intent intent = new Intent(context,
									AssociationsSaidDetailsActivity.class);
							// The details screen receives both the post id and its
							// associations_id.
							intent.putExtra("id", list.get(position).get("id"));
							intent.putExtra("associations_id",list.get(position).get("associations_id"));
							context.startActivity(intent);
						} else {

							Toast.makeText(
									context,
									context.getResources().getString(
											R.string.islogo),
									Toast.LENGTH_SHORT).show();

							Intent intent = new Intent(context,
									LoginActivity.class);
							context.startActivity(intent);

							((Activity) context).overridePendingTransition(
									R.anim.popup_enter, R.anim.popup_exit);
						}
					}
				});

				// 转发按钮
				holder.lin_share.setOnClickListener(new View.OnClickListener() {
					private Object tocontent;

					@Override
					public void onClick(View v) {

						// isFastClick filters repeated taps; a content of the literal "null" is
						// shared as empty text.
						if (!Utils.isFastClick()) {
							String cid = list.get(position).get("associations_id");
							String content = list.get(position).get("content");
							if(content.equals("null")){
								showShare(cid,"");
							}else{
								showShare(cid,content);
							}
							
						}
					}
				});
			return convertView;
		}
		
		/**
		 * 点赞
		 * @param rid
		 */
		public void like(String rid) {

			// The signature is the MD5 of the API key, the action name and the current uid, in
			// that order, so the same three pieces must be used when the action or user changes.
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("_sign", MD5.getMd5Value((Global.YYAPI_KEY+"followshuoshuo"+UserInfoUtil.uid))));
			params.add(new BasicNameValuePair("uid",UserInfoUtil.uid));
			params.add(new BasicNameValuePair("shuoshuoid",rid));

			String url = "http://203.0.113.1/yyapi/corporation/followshuoshuo?";

			// The request code GETSAID_LIVE routes the response back to ServiceResult on this
			// adapter.
			CallWebServicePost lks = new CallWebServicePost(this, url, params,
					GETSAID_LIVE);
			lks.start();

		}
		
		@Override
		public void ServiceResult(JSONObject jsonObject, int stateno) {
			switch (stateno) {
			// 点赞结果
			case GETSAID_LIVE:
				try {
					jsonObject.getString("code").equals("2000");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		}
		/**
		 * 分享
		 * 
		 * @param cid
		 * @param content
		 */
		private void showShare(final String cid,String content) {
			// Runs on every share tap, initializing the SDK with the context and building a new
			// OnekeyShare each time; title, link and site URLs all carry cid as a query parameter.
			ShareSDK.initSDK(context);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
			oks.setTitle("社团-有样社团");
			// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
			oks.setTitleUrl("http://m.share.example/mclub/index.html?cid="+cid);
			
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

				@Override
				public void onShare(Platform platform,
						cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
					// For the one platform whose name matches, the shared text is replaced by a
					// short label plus the link, while every other platform gets the post content
					// with a suffix.
					if ("SinaWeibo".equals(platform.getName()))
		            {
		                paramsToShare.setText("社团 "+"http://m.share.example/mclub/index.html?cid="+cid);
		        
		            }
				}
			});
			
			
			oks.setText(content+"(查看原文)");
			oks.setImageUrl("http://cdn.share.example/shareandroid.png");//网络图片rul  
			oks.setUrl("http://m.share.example/mclub/index.html?cid="+cid);  	
			// comment是我对这条分享的评论，仅在人人网和QQ空间使用
			oks.setComment("社团");
			// site是分享此内容的网站名称，仅在QQ空间使用
			oks.setSite("社团");
			// siteUrl是分享此内容的网站地址，仅在QQ空间使用
			oks.setSiteUrl("http://m.share.example/mclub/index.html?cid="+cid);

			// 启动分享GUI
			oks.show(context);
		}
		/**
		 * One instance per inflated row, stored as the row's tag and refilled by getView whenever
		 * the row is bound again.
		 */
		public final class ViewHolder {
			
			public ImageView gifImage;
			// 头像
			public ImageView image_ph;
			// 性别
			public ImageView image_sex;
			// 组织者
			public TextView text_official_tyname;
			// 时间
			public TextView text_time;
			public ImageView image_infoset;
			// 内容
			public TextView text_official_content;
			// 图片
			public GridView grv_image;

			public ImageView image_only;

			// 精华
			public LinearLayout lin_official;
			public TextView text_official;
			public MyImageBtn lin_liek;
			

			// 点评数
			public TextView text_review;
			public LinearLayout lin_review;
			// 分享数
			public TextView text_share;
			public LinearLayout lin_share;
			// 只有图片布局
			public LinearLayout lin_only;
			public LinearLayout lin_more;
			public ImageView image_like;
		}

		/**
		 * Toggles the likeBtnClick entry for its position when the clicked view's id matches the
		 * like area in the shared holder; the position must already have an entry, because
		 * unboxing a missing entry throws.
		 */
		class btnClick implements View.OnClickListener {
			private int position;
			private ViewGroup parent;
			private View views;

			public btnClick(int pos, ViewGroup parent, View view) {
				this.position = pos;
				this.parent = parent;
				this.views = view;
			}

			@Override
			public void onClick(View v) {

				int vid = v.getId();
				if (vid == holder.lin_official.getId()) {
					
					if (!likeBtnClick.get(position)) {
						likeBtnClick.put(position, true);
					} else if (likeBtnClick.get(position)) {
						likeBtnClick.put(position, false);
					}
				}

			}
		}

}
