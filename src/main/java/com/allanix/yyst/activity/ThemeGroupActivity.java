/*
 * Shows one group, named by the "circleId" intent extra, as a list whose header view holds the
 * group's info, a join button, a top list and two sort tabs, followed by paged posts. Each request
 * is posted through CallWebServicePost with one of the state constants. Its JSON reply comes back
 * to ServiceResult, which switches on that constant and updates the views. The fields page and
 * order feed every post request, and postList backs postAdapter. pos plus the three snapshot
 * strings link a tapped row to the result handled in onActivityResult, so that row can be patched
 * in place.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.allanix.yyst.R;
import com.allanix.yyst.adapter.ListTopAdapter;
import com.allanix.yyst.adapter.PostForActivityAdapter;
import com.allanix.yyst.common.LoadingProgressDialogFull;
import com.allanix.yyst.common.MyListView;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.utils.AsynchronizationImage;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.IsRefresh;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeGroupActivity extends Activity implements ServiceCallBack,
		SendMessage,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Request tags passed to CallWebServicePost and matched in the ServiceResult switch; each
	 * value must stay distinct.
	 */
	public final static int GET_CIRCLE_INFO = 0;
	public final static int CIRCLE_ADD = 1;
	public final static int GET_TOPLIST = 2;
	public final static int GET_POST = 3;
	public final static int POSTPER = 4;
	/**
	 * Supplies the pull-down and pull-up gestures handled by onHeaderRefresh and onFooterRefresh.
	 */
	PullToRefreshView mPullToRefreshView;
	private LinearLayout lin_back_common;
	private TextView text_title_info;
	private Button mbtn_add;
	private FrameLayout mfra_addcirclepost;
	private LoadingProgressDialogFull mloadingFull;
	private MyListView listview_listtop;
	/**
	 * Rows of the top list, each with "id" and "content"; ListTopAdapter reads from this same list
	 * instance.
	 */
	private List<HashMap<String, String>>topList;
	private ListTopAdapter adapter;
	private PostForActivityAdapter postAdapter;
	/**
	 * Rows of the post list, each a map with the keys copied from the server in ServiceResult;
	 * postAdapter reads from this same list, so it must be cleared rather than replaced.
	 */
	private List<HashMap<String, String>>postList;
	private ListView listview_ever_new;
	private ImageView miamge_handimage;
	private TextView tev_new,tev_hot,mtext_member,mtext_postno,mtext_deta;
	/**
	 * order is "0" or "1" and is sent as the order parameter; the "1" default is overwritten with
	 * "0" in onCreate before the first request.
	 */
	private String circleId, order = "1";
	/**
	 * Login state from CheckLogoUtil; false if the check throws. It gates the join and post
	 * buttons and is rechecked in onResume.
	 */
	private boolean flag;
	private LinearLayout lin_nodate_group,linview;
	/**
	 * Zero-based page index sent with each post request: reset to 0 whenever the list restarts,
	 * raised by the footer refresh, and lowered again when a page comes back empty.
	 */
	int page = 0;
	private View view;
	/**
	 * Index into postList of the last tapped post, which onActivityResult patches.
	 */
	private int pos;
	/**
	 * These three hold the tapped row's reply_count, love_count and islove values at tap time, for
	 * comparison with what the detail screen returns.
	 */
	private String reviewNo;
	private String loveConut;
	private String isloveState;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this must
		// come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		try {
			flag = CheckLogoUtil.check(ThemeGroupActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_theme_group);
		// Image options with the default avatar for loading, empty and failed images, cached in
		// memory and on disk, with a rounded displayer of radius 0.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_avautar)
		.showImageForEmptyUri(R.drawable.default_avautar)
		.showImageOnFail(R.drawable.default_avautar)
		.cacheInMemory(true).cacheOnDisc(true) 
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		text_title_info = (TextView) findViewById(R.id.text_title_info);
		mloadingFull  = LoadingProgressDialogFull.createDialog(ThemeGroupActivity.this);
		lin_back_common = (LinearLayout) findViewById(R.id.lin_back_common);
		lin_back_common.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// The header is inflated without a parent, so its children must be looked up through view.
		// The activity's findViewById cannot see them.
		view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.headview_themegroup, null);
		lin_nodate_group =(LinearLayout) view.findViewById(R.id.lin_nodate_group);
		linview = (LinearLayout) view.findViewById(R.id.linview);
		// 加入组
		mbtn_add = (Button) view.findViewById(R.id.btn_add);
		mbtn_add.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Joining needs a login; otherwise a toast is shown and the login screen
						// opens with the popup animation.
						if (flag) {
							addCircle(circleId);
						} else {
							Toast.makeText(ThemeGroupActivity.this,
									getResources().getString(R.string.islogo),
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ThemeGroupActivity.this, LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
						}
					}
				});
		// 发帖子
		mfra_addcirclepost = (FrameLayout) findViewById(R.id.fra_addcirclepost);
		mfra_addcirclepost.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (flag) {
							// postPer only asks the server for permission; the composer opens
							// later, in ServiceResult, when that reply has code "2000".
							postPer();
						} else {
							Toast.makeText(ThemeGroupActivity.this,
									getResources().getString(R.string.islogo),
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ThemeGroupActivity.this, LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
						}
					}
				});
		miamge_handimage = (ImageView) view.findViewById(R.id.iamge_handimage);
		tev_new = (TextView) view.findViewById(R.id.tev_new);
		tev_hot = (TextView) view.findViewById(R.id.tev_hot);
		mtext_member = (TextView) view.findViewById(R.id.text_member);
		mtext_postno = (TextView) view.findViewById(R.id.text_postno);
		mtext_deta = (TextView) view.findViewById(R.id.text_deta);
		tev_new.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Swaps the highlight to this tab, then restarts the list under order "0".
						// Clearing and notifying first keeps old rows from showing while page 0
						// loads.
						tev_hot.setBackgroundColor(Color.WHITE);
						tev_new.setBackgroundColor(Color.rgb(51, 204, 204));
						tev_hot.setTextColor(Color.rgb(51, 204, 204));
						tev_new.setTextColor(Color.WHITE);
						order = "0";
						page = 0;
						postList.clear();
						postAdapter.notifyDataSetChanged();
						getPostList();
					}
				});
		tev_hot.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Mirror of the other tab: highlights this one and restarts at page 0 with
						// order "1".
						tev_new.setBackgroundColor(Color.WHITE);
						tev_hot.setBackgroundColor(Color.rgb(51, 204, 204));
						tev_hot.setTextColor(Color.WHITE);
						tev_new.setTextColor(Color.rgb(51, 204, 204));
						order = "1";
						page = 0;
						postList.clear();
						postAdapter.notifyDataSetChanged();
						getPostList();
					}
				});
		listview_listtop = (MyListView) view.findViewById(R.id.listview_listtop);
		topList = new ArrayList<HashMap<String,String>>();
		// The adapter is built now but attached only when a top list reply succeeds.
		adapter = new ListTopAdapter(topList, this.getApplication());
		listview_listtop.setOnItemClickListener(
				new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long rowId) {
						Intent intent = new Intent(getApplicationContext(), PostOffcialDetailedCircleActivity.class);
						intent.putExtra("id", topList.get(position).get("id"));
						startActivity(intent);
					}
				});
		listview_ever_new = (ListView) findViewById(R.id.listview_ever_new);
		listview_ever_new.setOnItemClickListener(
				new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long rowId) {
						// position counts header rows too. With the one header added below,
						// tapping the first post gives position 1 and pos 0, while tapping the
						// header gives a negative pos.
						pos = position - listview_ever_new.getHeaderViewsCount();
						// the header view itself has no post behind it
						if (pos < 0) {
							return;
						}
						// Snapshot taken before leaving, so onActivityResult can tell whether the
						// detail screen changed anything.
						isloveState = postList.get(pos).get("islove");
						reviewNo = postList.get(pos).get("reply_count");
						loveConut = postList.get(pos).get("love_count");
						Intent intent = new Intent(getApplicationContext(), PostOffcialDetailedCircleActivity.class);
						intent.putExtra("id",postList.get(pos).get("id"));
						// The detail screen is started for a result; onActivityResult checks the
						// result code 10000, not this request code.
						startActivityForResult(intent,10000);
					}
				});
		// Pauses image loading while the list scrolls or flings. imageLoader is already set here
		// because field initializers run before onCreate.
		listview_ever_new.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		postList = new ArrayList<HashMap<String,String>>();
		postAdapter = new PostForActivityAdapter(postList, ThemeGroupActivity.this,"2");
		// The header must be added before any adapter is set; older Android versions throw
		// otherwise. postAdapter is attached only after the first post reply.
		listview_ever_new.addHeaderView(view);
		circleId = getIntent().getStringExtra("circleId");
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_theme);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
		// Three requests start below. The dialog is dismissed by whichever reply reaches
		// ServiceResult first.
		mloadingFull.show();
		page  = 0;
		order = "0";
		getPostList();
		getCircle();
		getThemeTop();
	}

	@Override
	protected void onResume() {
		try {
			SharedPreferences refeshparam = getSharedPreferences("YY_refresh",Activity.MODE_PRIVATE);
			// The "LOGO_THREM" value is reset to 0 and committed before reloading, so each time it
			// is set to 1 causes a single reload. The reload uses a rechecked login state and a
			// fresh adapter over the emptied postList.
			if (refeshparam.getInt("LOGO_THREM", 0) == 1) {
				SharedPreferences.Editor editor = refeshparam.edit();
				editor.putInt("LOGO_THREM", 0);
				editor.commit();
				flag = CheckLogoUtil.check(ThemeGroupActivity.this);
				postList.clear();
				postAdapter = new PostForActivityAdapter(postList, ThemeGroupActivity.this,"2");
				listview_ever_new.setAdapter(postAdapter);
				page = 0;
				getPostList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 10000 comes from the detail screen. If any of the three values differs from the
		// snapshot, the row at pos is rebuilt with the returned values and its other fields
		// copied. For example, a reply_count of "3" that comes back as "4" replaces the row. A
		// null intent or a missing extra throws and is only printed.
		if (resultCode == 10000) {
			try {
				if(!(isloveState.equals(data.getStringExtra("islovestate"))&&reviewNo.equals(data.getStringExtra("reviewno"))&&loveConut.equals(data.getStringExtra("lovecount")))){
					HashMap<String,String> map  = new HashMap<String, String>();
					map.put("id", postList.get(pos).get("id"));
					map.put("uid", postList.get(pos).get("uid"));
					map.put("headimg", postList.get(pos).get("headimg"));
					map.put("sex", postList.get(pos).get("sex"));
					map.put("content", postList.get(pos).get("content"));
					map.put("nickname", postList.get(pos).get("nickname"));
					map.put("create_time", postList.get(pos).get("create_time"));
					map.put("reply_count", data.getStringExtra("reviewno"));
					map.put("imgnum",  postList.get(pos).get("imgnum"));
					map.put("imgs", postList.get(pos).get("imgs"));
					map.put("love_count", data.getStringExtra("lovecount"));
					map.put("islove", data.getStringExtra("islovestate"));
					map.put("imginfo", postList.get(pos).get("imginfo"));
					postList.set(pos, map);
					postAdapter.notifyDataSetChanged();
				}
				
				// A "delpost" value of "yes" discards the patched list and reloads from page 0.
				if(data.getStringExtra("delpost").equals("yes")){
					page  = 0;
					postList.clear();
					getPostList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(resultCode == 10001){
			try {
				page  = 0;
				postList.clear();
				getPostList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Fetches the group header. The _sign value is the MD5 of the API key, the method name and the
	 * uid; the other requests follow the same pattern.
	 */
	public void getCircle() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "groupinfo"
						+ UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("groupid", circleId));
		String url = "http://203.0.113.10/yyapi/group/groupinfo";
		new CallWebServicePost(ThemeGroupActivity.this, url, params, GET_CIRCLE_INFO).start();
	}

	/**
	 * Joins the group given by grid; the reply is handled under CIRCLE_ADD.
	 */
	public void addCircle(String grid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "joingroup"
						+ UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("groupid", grid));
		String url = "http://203.0.113.10/yyapi/group/joingroup?";
		new CallWebServicePost(ThemeGroupActivity.this, url, params, CIRCLE_ADD).start();
	}
	
	/**
	 * The signature for this call omits the uid, and no uid parameter is sent.
	 */
	public void getThemeTop(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign",
				MD5.getMd5Value(Global.YYAPI_KEY + "topgroup")));
		params.add(new BasicNameValuePair("groupid", circleId));
		String url = "http://203.0.113.10/yyapi/group/topgroup?";
		new CallWebServicePost(ThemeGroupActivity.this, url, params, GET_TOPLIST).start();
	}
	
	/**
	 * Requests the current page in the current order; callers set page and order first and decide
	 * whether to clear postList.
	 */
	public void getPostList(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign",
				MD5.getMd5Value(Global.YYAPI_KEY + "listgroupcon"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("groupid", circleId));
		params.add(new BasicNameValuePair("order", order));
		params.add(new BasicNameValuePair("page", page+""));
		String url = "http://203.0.113.10/yyapi/group/listgroupcon?";
		new CallWebServicePost(ThemeGroupActivity.this, url, params, GET_POST).start();
	}
	
	/**
	 * Asks whether the user may post in this group; the reply is handled under POSTPER.
	 */
	public void postPer(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign",
				MD5.getMd5Value(Global.YYAPI_KEY + "authgroupcon"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("groupid", circleId));
		String url = "http://203.0.113.10/yyapi/group/authgroupcon?";
		new CallWebServicePost(ThemeGroupActivity.this, url, params, POSTPER).start();
	}

	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		try {
			switch (stateno) {
			case GET_CIRCLE_INFO:
				if (jsonObject.getString("code").equals("2000")) {
					JSONObject jObject  = jsonObject.getJSONObject("data");
					jObject.getString("id");
					String title = jObject.getString("title");
					String headimg =  jObject.getString("headimg");
					String member_count = jObject.getString("member_count");
					String post_count = jObject.getString("post_count");
					String detail = jObject.getString("detail");
					String join = jObject.getString("join");
					mtext_member.setText("关注" +member_count);
					mtext_postno.setText("说说"+post_count);
					mtext_deta.setText(detail);
					// Only "0" and "1" relabel the button; any other join value leaves its text as
					// it was.
					if(join.equals("0")){
						mbtn_add.setText("加入");
					}else if(join.equals("1")){
						mbtn_add.setText("已加入");
					}
					IsRefresh.isrefre = true;
					text_title_info.setText(title);
					// An empty headimg gets the default avatar; any other value is loaded
					// asynchronously.
					if(headimg.equals("")){
						miamge_handimage.setBackgroundResource(R.drawable.default_avautar);
					}else {
						AsynchronizationImage.LoadImage(headimg, miamge_handimage);
					}
				}
				break;
			case CIRCLE_ADD:
				if (jsonObject.getString("code").equals("2000")) {
					// A duration of 0 equals Toast.LENGTH_SHORT. Fetching the group again updates
					// the join label and member count.
					Toast.makeText(getApplicationContext(),jsonObject.getString("message"), 0).show();
					getCircle();
				} 
				break;
			case GET_TOPLIST:
				if (jsonObject.getString("code").equals("2000")) {
					// Rows are appended, so the header refresh clears topList before fetching
					// again. The adapter is reattached on every success.
					JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jObject = (JSONObject) jsonArray.get(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id",jObject.getString("id"));
						map.put("content",jObject.getString("content"));
						topList.add(map);
					}
					listview_listtop.setAdapter(adapter);
					linview.setVisibility(View.VISIBLE);
				} else {
					// Any code other than "2000" hides the whole top section.
					linview.setVisibility(View.GONE);
				}
				break;
				
			case GET_POST:
				if(jsonObject.getString("code").equals("2000")){
					// Rows are appended after any already loaded, which is how later pages extend
					// the list.
					JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject togetherObject = (JSONObject) jsonArray.get(i);
						String id = togetherObject.getString("id");
						String uid = togetherObject.getString("uid");
						String headimg = togetherObject.getString("headimg");
						String nickname = togetherObject.getString("nickname");
						String sex = togetherObject.getString("sex");
						String content =  togetherObject.getString("content");
						String create_time = togetherObject.getString("create_time");
						String reply_count = togetherObject.getString("reply_count");
						String imgnum =  togetherObject.getString("imgnum");
						String imgs = togetherObject.getString("imgs");
						String love_count = togetherObject.getString("love_count");
						String islove =  togetherObject.getString("islove");
						// imginfo is optional: when it is absent or JSON null the row stores "".
						String imginfo="";
						if(!togetherObject.isNull("imginfo")){
							imginfo= togetherObject.getString("imginfo");
						}
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id",id);
						map.put("uid",uid);
						map.put("headimg",headimg);
						map.put("sex",sex);
						map.put("content",content);
						map.put("nickname",nickname);
						map.put("create_time",create_time);
						map.put("reply_count", reply_count);
						map.put("imgnum", imgnum);
						map.put("imgs",imgs);
						map.put("love_count",love_count);
						map.put("islove",islove);
						map.put("imginfo", imginfo);
						postList.add(map);
					}
					lin_nodate_group.setVisibility(View.GONE);
					// The first successful reply attaches the adapter; later ones only notify it.
					if(listview_ever_new.getAdapter()==null){
						listview_ever_new.setAdapter(postAdapter);
					}else{
						postAdapter.notifyDataSetChanged();
					}
				}else if(jsonObject.getString("code").equals("2001")){
					// Code "2001" means this page is empty. On page 0 under either order, the
					// empty-state view is shown and the dividers are hidden.
					if(order.equals("1")&&page==0){
						lin_nodate_group.setVisibility(View.VISIBLE);
						listview_ever_new.setDividerHeight(0);
					} else if(order.equals("0")&&page==0){
						lin_nodate_group.setVisibility(View.VISIBLE);
						listview_ever_new.setDividerHeight(0);
					}
					// This undoes the footer's increment. If a pull moved page from 2 to 3 and 3
					// was empty, page returns to 2, so the next pull asks for 3 again.
					if(page>0){
						page=page-1;
					}
					if(listview_ever_new.getAdapter()==null){
						listview_ever_new.setAdapter(postAdapter);
					}else {
						postAdapter.notifyDataSetChanged();
					}
					Toast.makeText(getApplicationContext(), "哇哦~貌似什么也没有哦~ ", 0).show();
				}
				break;
				
			case POSTPER:
				if(jsonObject.getString("code").equals("2000")){
					// Permission was granted, so the composer opens for this group. Its 10001
					// result triggers a reload in onActivityResult.
					Intent intent = new Intent(getApplicationContext(),PostTopicCircleActivity.class);
					intent.putExtra("circleId", circleId);
					startActivityForResult(intent, 10001);
				}
				break;
		   }
		   mloadingFull.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
			mloadingFull.dismiss();
		}
	}

	@Override
	public void Send(Object object) {
		// Only the string "refresh" triggers a redraw of the post list.
		if (object.equals("refresh")) {
			postAdapter.notifyDataSetChanged();
		}
	}
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onPause() {
		// Drops the shared in-memory image cache whenever the screen leaves the foreground.
		ImageLoader.getInstance().clearMemoryCache();
		super.onPause();
	}

	@Override 
    public void onFooterRefresh(PullToRefreshView view) {  
   	 // Waits one second, then ends the pull animation and requests the next page in the unchanged
   	 // order. The rows are appended by ServiceResult.
   	 mPullToRefreshView.postDelayed(new Runnable() { 
   		 public void run() { 
          mPullToRefreshView.onFooterRefreshComplete(); 
          page ++;
          if(order.equals("0")){
      			order = "0";
          }else {
      			order = "1";
          }
          getPostList();
   		 } 
   	 }, 1000); 
    } 
   
    @Override 
    public void onHeaderRefresh(PullToRefreshView view) {  
   	 // After the same one-second delay, both lists are emptied and page is reset. Then the header,
   	 // top list and first page of posts are fetched again in the current order.
   	 mPullToRefreshView.postDelayed(new Runnable() { 
   		 public void run() { 
          mPullToRefreshView.onHeaderRefreshComplete();
          topList.clear();
          postList.clear();
          adapter.notifyDataSetChanged();
          postAdapter.notifyDataSetChanged();
          page  = 0;
          if(order.equals("0")){
        	order = "0";
          }else {
      		order = "1";
          }
          
          getCircle();
          getThemeTop();
          getPostList();
   		 } 
   	 }, 1000); 
    }
    
    /**
     * Options for image display, built in onCreate.
     */
    DisplayImageOptions options;
}
