/*
 * Binds a list of post records, each a map of strings, to rows of a ListView-style widget. For
 * each row it shows the avatar, nickname, sex icon, relative time, text with smileys, one sized
 * image or a grid of several, and the like and reply counts. It also wires the row's click
 * handlers. A login check made once in the constructor gates the profile, options, like and
 * comment actions; without it they redirect to the login screen. Hide, report and like send signed
 * form posts through CallWebServicePost with this adapter as the callback, and ServiceResult
 * handles each reply by its request code.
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

/**
 * One instance serves every row. Each click handler captures its row's position and reads postList
 * when it is clicked, not when the row is bound. Implementing ServiceCallBack is what lets the
 * three request helpers below pass this adapter to CallWebServicePost.
 */
public class PostForCommonAdapter extends BaseAdapter implements ServiceCallBack {
	private LayoutInflater inflater = null;
	private Context context;
	private List<HashMap<String, String>> postList;
	private PostOffcialImageAdapter postOffcialImageAdapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    DisplayImageOptions options;
    /**
     * Overwritten on every getView call and only read within that same call. The click handlers
     * reach row data through postList and position, not through this field.
     */
    private ViewHolder holder;
    /**
     * Read once at construction from CheckLogoUtil.check. A login that happens later is only seen
     * by a newly built adapter.
     */
    private boolean flag;
    //举报或不喜欢
 	public static final int GETADV_DISLIKE = 0;
 	/**
 	 * GETADV_DISLIKE, GETADV_REPORT and GETADV_LIKE are distinct request codes. Each is passed to
 	 * CallWebServicePost with its request and comes back as stateno in ServiceResult, which picks
 	 * its branch by this value.
 	 */
 	public static final int GETADV_REPORT = 1;
 	public static final int GETADV_LIKE = 2;
 	private static String likestate;
 	private String loveCount;
 	/**
 	 * Assigned only when a hide request succeeds; it is the host context cast to SendMessage.
 	 */
 	private SendMessage sendMessage;
    /**
     * Stores the caller's list itself, not a copy, so the removal done by the hide option also
     * changes the caller's data. The image options use one drawable for loading, empty URI and
     * failure, and cache in memory and on disk. A RoundedBitmapDisplayer radius of 0 leaves the
     * corners square.
     */
    public PostForCommonAdapter(List<HashMap<String, String>> postList, Context context){
    	this.postList = postList;
    	this.context = context;
        inflater = LayoutInflater.from(context);
        
        try {
			// If the check throws, flag keeps its default of false, so every gated action sends
			// the user to login.
			flag = CheckLogoUtil.check(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
        //设置图片的显示
        options = new DisplayImageOptions.Builder()
    	.showStubImage(R.drawable.loadingimage) //设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.loadingimage) //设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.loadingimage)  //设置图片加载或解码过程中发生错误显示的图片	
		.cacheInMemory(true)  //设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)    //设置下载的图片是否缓存在SD卡中
		.displayer(new RoundedBitmapDisplayer(0))//设置成圆角图片
		.build();
    }
    
	@Override
	public int getCount() {
		return postList.size();
	}

	@Override
	public Object getItem(int position) {
		return postList.get(position);
	}

	/**
	 * The id is just the position, so ids shift when the hide option removes an earlier row.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated and its views are looked up once, then kept in the tag so
		// recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_posts_official, null);
			//头像
			holder.image_ph=(ImageView)convertView.findViewById(R.id.image_ph);
			//用户名
			holder.text_official_tyname=(TextView)convertView.findViewById(R.id.text_official_tyname);
			//性别
			holder.image_sex=(ImageView)convertView.findViewById(R.id.image_sex);
			//时间
			holder.text_time=(TextView)convertView.findViewById(R.id.text_time);
			//内容
			holder.text_official_content=(TextView)convertView.findViewById(R.id.text_official_content);	
			//图片
			holder.grv_image=(GridView)convertView.findViewById(R.id.grv_image);	
			//喜欢
			holder.lin_official=(LinearLayout)convertView.findViewById(R.id.lin_official);	
			holder.text_official=(TextView) convertView.findViewById(R.id.text_official);
			//评论
			holder.lin_review=(LinearLayout)convertView.findViewById(R.id.lin_review);	
			holder.text_review=(TextView) convertView.findViewById(R.id.text_review);	
			//分享
			holder.lin_share=(LinearLayout)convertView.findViewById(R.id.lin_share);	
			holder.text_share=(TextView)convertView.findViewById(R.id.text_share);
			//设置
			holder.image_infoset=(ImageView)convertView.findViewById(R.id.image_infoset);
			//是否可以点赞
			holder.image_like=(ImageView)convertView.findViewById(R.id.image_like);
			//是否为单张图片
			holder.image_only=(ImageView)convertView.findViewById(R.id.image_only);
			//单张图片
			holder.lin_only=(LinearLayout)convertView.findViewById(R.id.lin_only);
			holder.lin_more=(LinearLayout)convertView.findViewById(R.id.lin_more);
			holder.lin_isnull=(LinearLayout)convertView.findViewById(R.id.lin_isnull);
			holder.gifImage=(ImageView)convertView.findViewById(R.id.image_gif);
			// The holder is stored on the view so the else branch can get it back from a recycled
			// row.
			convertView.setTag(holder);
		} else {
			// A recycled row still shows the previous post's sections, so all three are hidden
			// first and then shown again to match this post.
			holder = (ViewHolder) convertView.getTag();
			holder.lin_more.setVisibility(View.GONE);
	    	 holder.lin_only.setVisibility(View.GONE);
	    	 holder.lin_isnull.setVisibility(View.GONE);
	    	 // imgnum must be a decimal integer string; parseInt is outside any try, so a missing
	    	 // or non-numeric value throws out of getView. A value of 0 or less shows neither
	    	 // image section.
	    	 if(Integer.parseInt(postList.get(position).get("imgnum")) > 1){
	    		 holder.lin_more.setVisibility(View.VISIBLE);
	    	 }else if(Integer.parseInt(postList.get(position).get("imgnum")) ==  1){
	    		 holder.lin_only.setVisibility(View.VISIBLE);
	    	 }
	    	//查看文字内容是否为空
	      //内容
	        String postcontent = postList.get(position).get("content");
	        // Content holding the literal string "null" counts as no text.
	        if (postcontent.equals("null")) {
	        	holder.lin_isnull.setVisibility(View.GONE);
			}else{
				 holder.lin_isnull.setVisibility(View.VISIBLE);
			}
		}
		//查看用户信息
		String s = postList.get(position).get("uid"); 
		// The login check reads flag. A logged-in click on your own uid opens your profile, and
		// any other uid opens the other user's profile with that uid as an extra.
		holder.image_ph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag) {
					// An empty nickname marks a post shown under the placeholder name below;
					// clicking its avatar does nothing.
					if (!postList.get(position).get("nickname").equals("")){
						if (UserInfoUtil.uid .equals(postList.get(position).get("uid"))) {
							Intent intent = new Intent(context,UserInfoActivity.class);
							context.startActivity(intent);//自己
						}else{
		        			 //查看其他用户
							 String otheruid = postList.get(position).get("uid"); 
		        			 Intent intent = new Intent(context,OtherUserInfoActivity.class);
		                 	 intent.putExtra("otheruid", otheruid);
		                 	 context.startActivity(intent);
		        		}
					}
				}else{
	        		   Toast.makeText(context,context.getResources().getString(R.string.islogo),Toast.LENGTH_SHORT).show();
	        		   Intent intent = new Intent(context,LoginActivity.class);
	    		       context.startActivity(intent);
	    		       ((Activity) context).overridePendingTransition(R.anim.popup_enter,R.anim.popup_exit);
				}
			}
		});   
        //头像
        String imageURL=postList.get(position).get("headimg");
        // The load runs first. With an empty URL the loader shows its empty-URI drawable, which
        // the two checks below then replace with a sex-specific default. A sex other than "0" or
        // "1" keeps the loader's drawable.
        imageLoader.displayImage(imageURL,holder.image_ph,options);	
        if (postList.get(position).get("sex").equals("0") && imageURL.equals("")) {
        	holder.image_ph.setImageResource(R.drawable.avautar_man);
		}
		if (postList.get(position).get("sex").equals("1") && imageURL.equals("")) {
			 holder.image_ph.setImageResource(R.drawable.avautar_woman); 
		}
		//用户名				
		if (postList.get(position).get("nickname").equals("")) {
			 // An empty nickname is shown as a fixed placeholder name.
			 holder.text_official_tyname.setText("某同学");
		}else{
			 holder.text_official_tyname.setText(postList.get(position).get("nickname"));
		}
		//性别
		holder.image_sex.setVisibility(View.VISIBLE);
       		// Only "0" selects the male icon; any other value, including a missing-looking one,
       		// gets the female icon.
       		if (postList.get(position).get("sex").equals("0")) {
       			holder.image_sex.setBackgroundResource(R.drawable.ic_person_man);
       		}else{
       			holder.image_sex.setBackgroundResource(R.drawable.ic_person_woman);
       		}
       		//赞
       		holder.image_like.setBackgroundResource(R.drawable.ic_like);
       		//内容
            if(postList.get(position).get("content").equals("null")){
	        	// Clears text left over from a recycled row and hides the text section.
	        	holder.text_official_content.setText("");
	        	holder.lin_isnull.setVisibility(View.GONE);
	        }else{
	        	holder.text_official_content.setText(SmileUtils.getSmiledText(context, postList.get(position).get("content")));
	        }
            //统计
            holder.text_official.setText(postList.get(position).get("love_count"));
            // Holds only the count of the row bound most recently.
            loveCount = postList.get(position).get("love_count");
            holder.text_review.setText(postList.get(position).get("reply_count"));
            //时间  
	        long gettime = Long.valueOf(postList.get(position).get("create_time"));
	        	// create_time is read as seconds. The current time is turned into a long and its
	        	// decimal string loses the last three digits, which divides it by 1000. For
	        	// example, 5000123 becomes 5000, and with create_time 4940 the age passed to
	        	// formatTime is 60.
	        	long systime = Long.valueOf(DateUtils.getStringToDate(DateUtils.getCurrentDate()));
	        	String sysString = new StringBuilder(String.valueOf(systime)).toString();
	        	long time = Long.valueOf(sysString.substring(0, sysString.length() - 3)) - gettime;
	        	holder.text_time.setText(DateUtils.formatTime(time, gettime));
	        	 // A new list on every bind, so it only ever holds the single-image entries of the
	        	 // current row.
	        	 imList = new ArrayList<HashMap<String, String>>();
	             // imgs must be a JSON array of URL strings.
	             if(Integer.parseInt(postList.get(position).get("imgnum"))>1){//多张图片展示 
	            	 holder.lin_more.setVisibility(View.VISIBLE);
		             // Created before the try, so a malformed array still yields a list with the
		             // entries read before the failure.
		             imageList = new ArrayList<HashMap<String,String>>();
					 try {
						    JSONArray jsonArray = new JSONArray(postList.get(position).get("imgs"));
						    for (int i = 0; i < jsonArray.length(); i++) {
						    	 	HashMap<String, String> map = new HashMap<String, String>();
						    	 	map.put("image", jsonArray.getString(i));
									imageList.add(map);
							}
					 } catch (Exception e) {
						 e.printStackTrace();
					 }      
		           // A new grid adapter is built on every bind and replaces whatever a recycled
		           // row had.
		           postOffcialImageAdapter = new PostOffcialImageAdapter(imageList,context);		
		           holder.grv_image.setAdapter(postOffcialImageAdapter);
	             }else if(Integer.parseInt(postList.get(position).get("imgnum")) == 1){//一张图片快速加载 
	            	 // The loop expects one URL, but it runs once per array element, so the last
	            	 // element wins the image and the size.
	            	 holder.lin_only.setVisibility(View.VISIBLE);
	            	 //展示一张图
					 try {
						    JSONArray jsonArray = new JSONArray(postList.get(position).get("imgs"));
							for (int i = 0; i < jsonArray.length(); i++) {
							   String imurlonly = jsonArray.getString(i);
							   // The overlay is shown when the URL ends in lowercase "gif". A URL
							   // shorter than three characters throws here, and the catch below
							   // ends the loop.
							   String cos = imurlonly.substring(imurlonly.length() - 3, imurlonly.length());
							   if (cos.equals("gif")) {
								   holder.gifImage.setVisibility(View.VISIBLE);
							   }else{
								   holder.gifImage.setVisibility(View.GONE);
							   }
							   imageLoader.displayImage(imurlonly,holder.image_only,options);	
							   // imginfo must be a JSON object whose width and height parse as
							   // integers; otherwise the catch skips the sizing.
							   JSONObject imageInfObject =  new JSONObject(postList.get(position).get("imginfo"));
								int imageWith = Integer.parseInt(imageInfObject.getString("width"));
								int imageHeigh = Integer.parseInt(imageInfObject.getString("height"));
								ViewGroup.LayoutParams para = holder.image_only.getLayoutParams();
								//获取屏幕信息
								WindowManager wm = (WindowManager) context
										.getSystemService(Context.WINDOW_SERVICE);
							    int width = wm.getDefaultDisplay().getWidth();
								int height = wm.getDefaultDisplay().getHeight();
								//实现这个屏幕适配
								if (imageWith < width/2) {//设置宽高
									// Images narrower than half the screen, using integer
									// division, keep their own pixel size.
									para.height = imageHeigh;
									para.width = imageWith;
								}else {
									// This branch is taken when the image is wider than the
									// screen. Width becomes half the screen and height scales by
									// the same ratio. For example, with a screen width of 1080 and
									// a 2160x1440 image: 540 and 720 / (1080 / 540) = 360, giving
									// 540x360.
									if(imageWith/2.0 >width/2.0){//如果宽度大于获取的屏幕给自动调节
										para.width = (int) (width/2.0);
										para.height = (int) ((int)(imageHeigh / 2.0) / ((imageWith / 2.0) /(width / 2.0)));	
									}else{//否则按比例缩小
										// Widths from half the screen up to the full screen shrink
										// by 1.8. For example, a 900x600 image on a 1080 screen
										// becomes 500x333.
										para.width = (int)(imageWith/1.8);
										para.height = (int) (imageHeigh/ 1.8);
									}
								}
								holder.image_only.setLayoutParams(para);
								HashMap<String, String> map = new HashMap<String, String>();
							    map.put("im", imurlonly);
							    // One entry per single image, stored under the key "im".
							    imList.add(map);
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
	             }
	            // The listener is attached to every row, but it only acts when imgnum is exactly
	            // 1. It opens the pager with one URL for each array element.
	            holder.image_only.setOnClickListener(new View.OnClickListener() {//点放大
					@Override
					public void onClick(View v) {
						int parseInt = Integer.parseInt(postList.get(position).get("imgnum"));
						try {
							 if(parseInt == 1 ){
							  JSONArray jsonArray2 = new JSONArray(postList.get(position).get("imgs"));
							  for(int i = 0;i < jsonArray2.length(); i++) {
							  // The fixed query suffix is added to every URL before it is handed
							  // to the viewer.
							  String imurlonly = jsonArray2.getString(i) + "?imageView2/2/w/250";
							  ArrayList<String> urls = new ArrayList<String>();
							  urls.add(imurlonly);
							  Intent intent = new Intent(context, ImagePagerActivity.class);
							  intent.putStringArrayListExtra("image_urls", urls);
							  // The index sent is the row's position in the post list, and the URL
							  // list always holds one item.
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
	           // When logged in, opens the hide/report dialog with this post's id, type and row
	           // position.
	           holder.image_infoset.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (flag) {
							String rid = postList.get(position).get("id");
							String typeid = postList.get(position).get("type");
							//弹出更多选项
							dialog(rid, typeid,position);
						}else{
			        		   Toast.makeText(context,context.getResources().getString(R.string.islogo),Toast.LENGTH_SHORT).show();
			        		   Intent intent = new Intent(context,LoginActivity.class);
			    		       context.startActivity(intent);
			    		       ((Activity) context).overridePendingTransition(R.anim.popup_enter,R.anim.popup_exit);
						}
					}
				});
	           //喜欢
	           holder.lin_official.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends a like request for the post's id and type. The displayed count is
						// not changed here; it only changes when postList is refreshed and
						// rebound.
						if (flag) {
							String rid = postList.get(position).get("id");
							String typeid = postList.get(position).get("type");
							//喜欢
							like(rid, typeid);
						}else{
			        		   	Toast.makeText(context,context.getResources().getString(R.string.islogo),Toast.LENGTH_SHORT).show();
			        		   	Intent intent = new Intent(context,LoginActivity.class);
			    		       	context.startActivity(intent);
			    		       	((Activity) context).overridePendingTransition(R.anim.popup_enter,R.anim.popup_exit);
						}
					}
				});
	         //评论
	         holder.lin_review.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (flag) {
							String typeid = postList.get(position).get("type");
							// Type "1" opens the post detail screen with an extra type of "post".
							// Type "2" opens the circle detail screen with only the id. Any other
							// type does nothing.
							if (typeid.equals("1")) {
								Intent intent = new Intent(context,PostOffcialDetailedActivity.class);
								intent.putExtra("id",postList.get(position).get("id"));
								intent.putExtra("type","post");
								context.startActivity(intent);
							}else if(typeid.equals("2")){
								Intent intent2 = new Intent(context,PostOffcialDetailedCircleActivity.class);
								intent2.putExtra("id",postList.get(position).get("id"));
								context.startActivity(intent2);
							}
						}else{
			        		   Toast.makeText(context,context.getResources().getString(R.string.islogo),Toast.LENGTH_SHORT).show();
			        		   Intent intent = new Intent(context,LoginActivity.class);
			    		       context.startActivity(intent);
			    		       ((Activity) context).overridePendingTransition(R.anim.popup_enter,R.anim.popup_exit);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	         //分享
	         holder.lin_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 // Sharing needs no login and proceeds only when Utils.isFastClick returns
						 // false. The share id comes from "cid", not from "id".
						 if (!Utils.isFastClick()) {
							//分享
							 String typeid = postList.get(position).get("type");
							 String tid = postList.get(position).get("cid");
							 String content = postList.get(position).get("content");
							 // The literal "null" content is sent as an empty string, so the
							 // shared text is just the fixed suffix.
							 if (typeid.equals("1")) {//广场
								if(content.equals("null")){
									showShare(tid,"");
								}else{
									showShare(tid,content);
								}
							}else if(typeid.equals("2")){//圈子
								if(content.equals("null")){
									showShareCircle(tid,"");
								}else{
									showShareCircle(tid,content);
								}
							}
							
					}
					}
	         });
	         
	         
		return convertView;
	}
	
	/**
	 * pos is the row position captured at bind time. Choosing the first item hides the post, and
	 * any other index opens the report reasons.
	 */
	public void dialog(final String rid,final String typeid,final int pos){
		final String[] itemStrings = { "不显示此条", "举报"};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(itemStrings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					diseLike(rid,typeid);
					// The row is removed from the list and the view refreshes right after the
					// request starts, without waiting for the server. A failed request leaves it
					// hidden locally anyway.
					postList.remove(pos);//隐藏之后同时把这一条消息从集合中删除
					notifyDataSetChanged();
				}else {
					//举报
					reportDialog(rid,typeid);
				}				
			}
		}).create().show();
	}
	
	/**
	 * Sends the label of the chosen reason itself as the report content.
	 */
	public void reportDialog(final String rid,final String typeid){
		final String[] itemDislike = { "人身攻击", "暴力色情", "谣言及虚假信息",
				"广告", "违法法律", "法规", "其他" };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(itemDislike, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {		
				repost(itemDislike[which],rid,typeid);		
			}
		}).create().show();
	};
	
	 //不显示此条
    public void diseLike(String rid,String typeid) {	
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the API key, the action name and the user id concatenated.
		// repost and like build theirs the same way, with "report" and "like" as the action name.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "dislike" + UserInfoUtil.uid)));
	    params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));     
	    params.add(new BasicNameValuePair("typeid", typeid));
	    params.add(new BasicNameValuePair("did", rid));
		String url = "http://203.0.113.10/yyapi/common/dislike?";
		// start() sends the request. The reply arrives in ServiceResult tagged with
		// GETADV_DISLIKE.
		CallWebServicePost userWebServicePost = new CallWebServicePost(this,url, params, GETADV_DISLIKE);
		userWebServicePost.start();
    }
    
    //举报
    public void repost(String count,String rid,String typeid) {	
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "report" + UserInfoUtil.uid)));
	    params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));     
	    params.add(new BasicNameValuePair("typeid", typeid));
	    // For reports the post id goes under "rid"; hide uses "did" and like uses "lid".
	    params.add(new BasicNameValuePair("rid", rid));
	    params.add(new BasicNameValuePair("content", count));
		String url = "http://203.0.113.10/yyapi/common/report?";
		CallWebServicePost userWebServicePost = new CallWebServicePost(this,url, params, GETADV_REPORT);
		userWebServicePost.start();
    }
    
    //喜欢接口
    public void like(String rid,String typeid) {	
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "like" + UserInfoUtil.uid)));
	    params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));     
	    params.add(new BasicNameValuePair("typeid", typeid));
	    // The post id is sent under the parameter name "lid".
	    params.add(new BasicNameValuePair("lid", rid));
		String url = "http://203.0.113.10/yyapi/common/like?";
		CallWebServicePost userWebServicePost = new CallWebServicePost(this,url, params, GETADV_LIKE);
		userWebServicePost.start();
    }
     
    @Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
    	    // The label on the switch makes each break swich act the same as a plain break.
    	    swich:
    	       switch (stateno) {
    	       case GETADV_DISLIKE:
    	    	    try {
    					// "2000" is the code the replies are checked for as success. A missing
    					// code throws inside the try and is only printed.
    					if (jsonObject.getString("code").equals("2000")) {
    					  Toast.makeText(context, "已设置隐藏", Toast.LENGTH_SHORT).show();//设置不喜欢之后刷新列表同时更新数据源
    					  // The host context is cast inside the try, so a context that does not
    					  // implement SendMessage only prints a stack trace, and no refresh is
    					  // sent.
    					  sendMessage = (SendMessage) context;
    					  sendMessage.Send("refresh");
    					}
    				} catch (Exception e) {
    					e.printStackTrace();	
    			    }
    	       	   break swich;
    	       case GETADV_REPORT:
    	    	    try {
        					if (jsonObject.getString("code").equals("2000")) {
        					  Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
        					}
        			} catch (Exception e) {
        					e.printStackTrace();	
        		    }
			       break swich;
    	       case GETADV_LIKE:
    	    	    try {
    	    	    	// A successful like shows nothing and changes no state here.
    	    	    	if (jsonObject.getString("code").equals("2000")) {
    					}
    				} catch (Exception e) {
    					e.printStackTrace();	
    			    }
			       break swich;
		       default:
		       break swich;
		  }
    }
	
	/**
	 * Fades an image in over 500 ms the first time a URI finishes loading. Later loads of the same
	 * URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
	/**
	 * A static, synchronized list shared by every adapter instance and kept for the life of the
	 * process.
	 */
	final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	@Override
	  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
		ImageView imageView = (ImageView) view;
		// A linear contains check, so its cost grows with the number of URIs seen.
		boolean firstDisplay = !displayedImages.contains(imageUri);
		if (firstDisplay) {
		 FadeInBitmapDisplayer.animate(imageView, 500);
		 displayedImages.add(imageUri);
		}   }   }   }
	
	/**
	 * Rebuilt for each multi-image row bind and handed straight to the grid adapter.
	 */
	List<HashMap<String, String>> imageList;
	private List<HashMap<String, String>> imList;
	/**
	 * Holds the looked-up views of one row. It is stored as the row view's tag so recycled rows
	 * reuse the lookups.
	 */
	public final class ViewHolder {//item：展示的View
		public TextView text_official_tyname,text_official_content,text_time,text_official,
		text_share,text_review;
		public ImageView image_ph,image_infoset,image_sex,image_like,gifImage;
		public GridView grv_image;
		public ImageView image_only;
		public LinearLayout lin_official,lin_share,lin_review,lin_only,lin_more,lin_isnull;
	}
	
	
	 /**
	  * Builds and shows the share sheet for a square post. Title, link, site URL and landing URL
	  * all point to the same page keyed by tid.
	  */
	 private void showShare(final String tid,final String content) {
			// The SDK is initialized again on every share before the share sheet is built.
			ShareSDK.initSDK(context);
			OnekeyShare oks = new OnekeyShare();
			//关闭sso授权
			oks.disableSSOWhenAuthorize(); 
			// title标题
			oks.setTitle("广场-示例社团");
			// titleUrl是标题的网络链接
			oks.setTitleUrl("http://m.sampleclub.example/together/show.html?tid="+tid);
			// 新浪微博使用单独的分享文本
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					// For the one platform whose name matches this string, the text is replaced by
					// the label and link, and the post content is dropped.
					if ("SinaWeibo".equals(platform.getName())) {
						String text = "广场 http://m.sampleclub.example/together/show.html?tid="+tid;
						paramsToShare.setText(text);
					}	
				}
			});
			// text是分享文本
				oks.setText(content+"(查看原文)");
			// 分享图片的网络地址
				oks.setImageUrl("http://cdn.sampleclub.example/shareandroid.png");  
			// url是分享内容的链接
			oks.setUrl("http://m.sampleclub.example/together/show.html?tid="+tid);
			// comment是对这条分享的评论
			oks.setComment("广场");
			// site是分享此内容的网站名称
			oks.setSite("广场");
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl("http://m.sampleclub.example/together/show.html?tid="+tid);
			// 启动分享GUI
			oks.show(context);		
		}
	 
	 
	 /**
	  * Same flow as showShare, but for circle posts. The page path and labels differ, while the
	  * per-platform text keeps the square label.
	  */
	 private void showShareCircle(final String tid,final String content) {
			ShareSDK.initSDK(context);
			OnekeyShare oks = new OnekeyShare();
			//关闭sso授权
			oks.disableSSOWhenAuthorize(); 
			// title标题
			oks.setTitle("圈子-示例社团");
			// titleUrl是标题的网络链接
			oks.setTitleUrl("http://m.sampleclub.example/together/groupshow.html?tid="+tid);
			// 新浪微博使用单独的分享文本
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					// As in showShare, only the platform with this name gets the replacement text.
					if ("SinaWeibo".equals(platform.getName())) {
						String text = "广场 http://m.sampleclub.example/together/groupshow.html?tid="+tid;
						paramsToShare.setText(text);
					}	
				}
			});
			// text是分享文本
				oks.setText(content+"(查看原文)");
			// 分享图片的网络地址
				oks.setImageUrl("http://cdn.sampleclub.example/shareandroid.png");  
			// url是分享内容的链接
			oks.setUrl("http://m.sampleclub.example/together/groupshow.html?tid="+tid);
			// comment是对这条分享的评论
			oks.setComment("圈子");
			// site是分享此内容的网站名称
			oks.setSite("圈子");
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl("http://m.sampleclub.example/together/groupshow.html?tid="+tid);
			// 启动分享GUI
			oks.show(context);		
		}
}
