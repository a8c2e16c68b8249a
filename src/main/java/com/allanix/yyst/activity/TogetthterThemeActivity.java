/*
 * Shows one group-activity forum page: a header with the forum's title, follower and post counts,
 * avatar, follow button, hot-topic list and corporation count, above a single list that shows
 * either all posts or essence posts. onCreate starts several CallWebServicePost requests, each
 * tagged with a request code, and every reply comes back through ServiceResult, which switches on
 * that code to fill the header or append rows to allPostList or essPostList. The clickstate field
 * ("0" for all, "1" for essence) decides which list and paging cursor (lastid or lastidEss) the
 * tab switch, pull-to-refresh, load-more and the return from a post detail act on. Each adapter
 * class keeps a static bound flag through setAdapterSet/getAdapterSet, and the code resets it to 0
 * whenever that adapter must be bound to the shared list again.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.allanix.yyst.R;
import com.allanix.yyst.adapter.AssenceTopAdapter;
import com.allanix.yyst.adapter.EssPostForAdapter;
import com.allanix.yyst.adapter.PostForActivityAdapter;
import com.allanix.yyst.common.LoadingProgressDialogFull;
import com.allanix.yyst.common.MyListView;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.common.PullToRefreshView.OnFooterRefreshListener;
import com.allanix.yyst.common.PullToRefreshView.OnHeaderRefreshListener;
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
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ServiceCallBack to receive network replies, SendMessage to react to "refresh"
 * messages, and the two pull-to-refresh listeners for reload and load-more.
 */
public class TogetthterThemeActivity extends Activity implements 
			ServiceCallBack,SendMessage, OnHeaderRefreshListener,
			OnFooterRefreshListener{
	private LinearLayout mlin_assrec,mlin_together_theme_back; // 查看所有社团
	private LoadingProgressDialogFull mloadingFull;
	private RadioGroup mGroup;
	private RadioButton mall_card;//全部
	private RadioButton messence_card;//精华
	private List<Map<String, String>> mList;
	/**
	 * Login state from CheckLogoUtil.check; the follow and post buttons act only when it is true
	 * and otherwise send the user to LoginActivity.
	 */
	private boolean flag;
	private TextView mtext_title,mtxt_attention_bumber,mtxt_card;
	private ImageView mimage_together,button; // 发帖按钮，用户头像
	private Button attention;
	private LinearLayout lin_nolist,lin_nodategettogether;
	/**
	 * The only post list on screen; the all-posts adapter and the essence adapter are each bound
	 * to it in turn.
	 */
	private ListView mlistview_post_all; 
	private ListView mlistview_post_ess;
	/**
	 * Header inflated from together_headview that holds most header widgets; because it is added
	 * as a list header, list positions are offset by getHeaderViewsCount.
	 */
	private View view;
	/**
	 * Request codes passed to CallWebServicePost and handed back as stateno to ServiceResult; they
	 * must stay distinct so the switch routes each reply to the right case.
	 */
	public final static int GETTOGETINFO = 0;
	public final static int  TOP_TYPE= 1;
	public final static int  GETTOGETHER_TYPE= 3;
	public final static int ATTENTION_TOGETHER=10010;
	private final static int ESSENCELISTTOGETHER_COOD=10011;
	private final static int GETASSNO = 5;
	
	/**
	 * Rows are maps built in ServiceResult with keys id, uid, headimg, sex, content, nickname,
	 * create_time, reply_count, imgnum, imgs, love_count, islove and imginfo; these lists are
	 * handed to the adapters at construction and are only cleared and refilled, never replaced.
	 */
	private List<HashMap<String, String>> TopList,allPostList,essPostList;
	private MyListView topListView;
	private LinearLayout linear_recommend;//推荐
	private PostForActivityAdapter allPostAdapter;
	private EssPostForAdapter essPostForAdapter;
	private AssenceTopAdapter assenceTopAdapter;
	private TextView textView;//推荐显示内容
	PullToRefreshView mPullToRefreshView;
	/**
	 * Paging cursor for all posts: "0" requests the first page, and each parsed row overwrites it
	 * with its id, so after a page it holds the id of that page's last row.
	 */
	private String lastid="0";//加载更多参数
	/**
	 * Same cursor for the essence list, sent by getTogetherEssList.
	 */
	private String lastidEss = "0";
	/**
	 * Index of the tapped row inside the current data list, header excluded; onActivityResult uses
	 * it to update that same row.
	 */
	private int pos;
	private String clickstate = "0";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Snapshot of the tapped row's reply_count, islove and love_count, compared with the detail
	 * screen's extras on return to decide whether the row must be rebuilt.
	 */
	private String reviewNo,isloveState,loveConut;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gettogetther_theme);
		try {
			// If the check throws, flag keeps its previous value, which is false on first
			// creation, so the user is treated as not logged in.
			flag = CheckLogoUtil.check(TogetthterThemeActivity.this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		mloadingFull = LoadingProgressDialogFull.createDialog(this);
		initView();
		// The header is added before any adapter is set; adapters are only bound later in
		// ServiceResult, and older Android versions reject addHeaderView after setAdapter.
		mlistview_post_all.addHeaderView(view);
		initLister();
		// These four requests run independently and their replies may arrive in any order, each
		// handled by its own case.
		gettogetherInfo();
		getTopList();
		getAssNo();//查看当前活动有几个社团已经成立

		lastid="0";//变量重置
		lastidEss = "0";
		getTogetherList();//默认初始为全部
		// The dialog is dismissed at the end of ServiceResult, so the first reply that is parsed
		// without error closes it.
		mloadingFull.show();
	}

	@Override
	protected void onResume() {
		// When PHOTO_REFRESH or LOGO_TOGETHER in "YY_refresh" equals 1, login state is rechecked,
		// both flags are written back to 0 so the reload happens once, both lists and cursors are
		// reset, and only the list of the current tab is fetched again.
		if(this.getApplicationContext().getSharedPreferences("YY_refresh", 0)!=null){
			SharedPreferences refeshparam = this.getApplicationContext().getSharedPreferences("YY_refresh",
					0);
			if (refeshparam.getInt("PHOTO_REFRESH", 0) == 1||refeshparam.getInt("LOGO_TOGETHER", 0)==1) {
				try {
					flag = CheckLogoUtil.check(TogetthterThemeActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Editor editor = refeshparam.edit();
				editor.putInt("PHOTO_REFRESH", 0);
				editor.putInt("LOGO_TOGETHER", 0);
				editor.commit();
				mloadingFull.show();
				lastid = "0";//变量重置
				allPostList.clear();
				if (clickstate.equals("0")) {
					getTogetherList();//默认初始为全部
				}
				
				essPostList.clear();
				lastidEss = "0";
				if (clickstate.equals("1")) {
					getTogetherEssList();
				}
			}
		}
		super.onResume();
	}

	private void initView() {
		// Inflated with no parent; header widgets are looked up on this view, while the back
		// control, title, post button, list and pull view come from the activity layout.
		view = LayoutInflater.from(TogetthterThemeActivity.this).inflate(R.layout.together_headview, null);
		
		lin_nolist= (LinearLayout) view.findViewById(R.id.lin_nolist);
		mlin_together_theme_back = (LinearLayout) findViewById(R.id.lin_together_theme_back);//返回控件
		textView= (TextView) view.findViewById(R.id.txt_recommend_content);//推荐
		mtext_title= (TextView) findViewById(R.id.text_title);//title
		
		mtxt_attention_bumber= (TextView) view.findViewById(R.id.txt_attention_bumber);//关注人数
		mtxt_card=(TextView) view.findViewById(R.id.txt_card);//社团帖数
		mimage_together = (ImageView) view.findViewById(R.id.image_together);//社团用户头像
		mlin_assrec = (LinearLayout) view.findViewById(R.id.lin_assrec);//查看所有社团(没有社团查看推荐）
		lin_nodategettogether=(LinearLayout)view.findViewById(R.id.lin_nodategettogether);
		
		TopList=new ArrayList<HashMap<String,String>>();//热门列表项数据
		topListView=(MyListView)view.findViewById(R.id.listview_top);
		// Built with mode 1 here; the tab listener rebuilds it with 1 for the all tab and 2 for
		// the essence tab.
		assenceTopAdapter=new AssenceTopAdapter(TopList, TogetthterThemeActivity.this, 1);
		
		mGroup=(RadioGroup)view.findViewById(R.id.radio);
		mall_card=(RadioButton)view.findViewById(R.id.all_card);
		messence_card=(RadioButton)view.findViewById(R.id.essence_card);
		
		linear_recommend=(LinearLayout)view.findViewById(R.id.linear_recommend);//推荐
		attention = (Button) view.findViewById(R.id.attention);//关注控件
		button = (ImageView) findViewById(R.id.image_addplazainfo);//帖子控件
		mlistview_post_all = (ListView) findViewById(R.id.listview_post_all);//全部帖与精华帖共用此列表
		//跳转详情
		mlistview_post_all.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: with one header view, tapping list position 3 gives pos 2, the third
				// row of the current data list.
				pos =position-mlistview_post_all.getHeaderViewsCount();//因加了头文件
				// Both tabs share one list view, so the essence tab must read from essPostList and
				// the all tab from allPostList.
				List<HashMap<String, String>> rows = clickstate.equals("1") ? essPostList : allPostList;//精华页显示精华帖
				// Tapping the header gives position 0 and so pos -1; that and any position past
				// the end of the current list are ignored.
				if (pos < 0 || pos >= rows.size()) {
					return;
				}
				//获取请求数据
				isloveState = rows.get(pos).get("islove");
				reviewNo = rows.get(pos).get("reply_count");
				loveConut = rows.get(pos).get("love_count");
				
				// Opens the detail screen with request code 10000; onActivityResult matches on the
				// result code the detail screen returns, not on this request code.
				Intent intent =new Intent();
				intent.setClass(getApplicationContext(), PostOffcialDetailedActivity.class);
				intent.putExtra("id", rows.get(pos).get("id"));
					intent.putExtra("type", "post");
					startActivityForResult(intent, 10000);
			}
		});
		// Pauses image loading while the list scrolls and while it flings.
		mlistview_post_all.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, true, true));
		
		allPostList=new ArrayList<HashMap<String,String>>();
		essPostList=new ArrayList<HashMap<String,String>>();
		allPostAdapter=new PostForActivityAdapter(allPostList, TogetthterThemeActivity.this,"1");
		// Flag 0 means not yet bound, so the first successful reply binds the adapter to the list.
		PostForActivityAdapter.setAdapterSet(0);
		essPostForAdapter=new EssPostForAdapter(essPostList, TogetthterThemeActivity.this,"1");
		EssPostForAdapter.setAdapterSet(0);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_toge);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	private void initLister() {
		mlin_together_theme_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TogetthterThemeActivity.this.finish();
			}
		});
		mlin_assrec.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SeeAllAssociationsActivity.class);
				startActivity(intent);
			}
		});
		attention.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag) {
					// The label is flipped and a toast shown before the request is sent; the
					// ATTENTION_TOGETHER reply does not change the label afterwards.
					if (attention.getText().toString().equals("已关注")) {
						attention.setText("+关注");
						Toast.makeText(getApplicationContext(), "取消关注成功", 0)
								.show();
					} else if (attention.getText().toString().equals("+关注")) {
						attention.setText("已关注");
						Toast.makeText(getApplicationContext(), "关注成功", 0).show();
					}
					// Sends no follow or unfollow flag; the same request is used for both label
					// changes.
					attention();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.islogo), 0).show();
						Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					TogetthterThemeActivity.this.overridePendingTransition(
							R.anim.popup_enter, R.anim.popup_exit);
					
				}
				// Set on every tap, whether or not the user is logged in.
				IsRefresh.isrefre=true;
			}
		});
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting requires login; the forum_id of the incoming intent is passed on and the
				// request code is 10001, whose result reloads the all-posts list.
				if (flag) {
					Intent intent = new Intent(getApplicationContext(),
							PostTopicTogetherActivity.class);
					intent.putExtra("forum_id",//获取此社团活动id
							getIntent().getStringExtra("forum_id"));
					startActivityForResult(intent, 10001);
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.islogo), 0).show();
						Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					TogetthterThemeActivity.this.overridePendingTransition(
							R.anim.popup_enter, R.anim.popup_exit);
					
				}
			}
		});
		//activity帖子列表位置类目点击响应
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab resets the other adapter's bound flag: this all case clears
				// EssPostForAdapter's flag so the next essence fetch rebinds essPostForAdapter,
				// and the essence case clears PostForActivityAdapter's flag so coming back here
				// rebinds allPostAdapter.
				switch (checkedId) {
				case R.id.all_card:
					assenceTopAdapter=new AssenceTopAdapter(TopList, TogetthterThemeActivity.this, 1);
					topListView.setAdapter(assenceTopAdapter);
					//精华列表重置
					EssPostForAdapter.setAdapterSet(0);
					//列表清空
					allPostList.clear();
					essPostList.clear();
					
					clickstate = "0";
					//变量重置
					lastid="0";
					//默认初始为全部
					getTogetherList();
					//显示所有贴列表
					mlistview_post_all.setVisibility(View.VISIBLE);
					// Restores the divider, because the empty-state branch in ServiceResult sets
					// it to 0.
					mlistview_post_all.setDividerHeight(20);
					//全部背景
					mall_card.setTextColor(Color.WHITE);
					//精华背景
					messence_card.setTextColor(Color.rgb(51, 204, 204));
					//显示没有贴结果隐藏，避免显示没有贴时会遗留
					lin_nodategettogether.setVisibility(View.GONE);
					// Notifying right after the clear makes the currently bound adapter show the
					// empty list before the new reply arrives.
					allPostAdapter.notifyDataSetChanged();
					essPostForAdapter.notifyDataSetChanged();
					break;
				case R.id.essence_card:
					// Mode 2 switches the hot-topic adapter for the essence tab.
					assenceTopAdapter=new AssenceTopAdapter(TopList, TogetthterThemeActivity.this, 2);
					topListView.setAdapter(assenceTopAdapter);
					//点击精华传1
					clickstate = "1";
					allPostList.clear();
					essPostList.clear();
					lastidEss = "0";
					lastid="0";
					// Both cursors are reset so neither tab resumes from a stale page.
					PostForActivityAdapter.setAdapterSet(0);
					mlistview_post_all.setDividerHeight(20);
				
					//获取精华帖
					getTogetherEssList();
					
					//精华规格
					messence_card.setTextColor(Color.WHITE);
					//全部规格
					mall_card.setTextColor(Color.rgb(51, 204, 204));
					allPostAdapter.notifyDataSetChanged();
					essPostForAdapter.notifyDataSetChanged();
					break;
				}
				
			}
		});

	}
	
//获取回复数与目前填写是否一致，剖析数据更新状态
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any exception while reading the result is caught and printed, which stops the update at
		// that step; super is still called.
		try {
		// Result code 10000 comes from the detail screen; if any of its islovestate, reviewno or
		// lovecount extras differs from the snapshot, the row at pos is rebuilt.
		if (resultCode == 10000) {
				if(!isloveState.equals(data.getStringExtra("islovestate"))||!reviewNo.equals(data.getStringExtra("reviewno"))
						||!loveConut.equals(data.getStringExtra("lovecount"))){
					// Chooses the list of the current tab, matching the choice made when the row
					// was tapped.
					List<HashMap<String, String>> rows = clickstate.equals("1") ? essPostList : allPostList;
					HashMap<String, String> data1 = new HashMap<String, String>();
					data1.put("id", rows.get(pos).get("id"));
					data1.put("uid", rows.get(pos).get("uid"));
					data1.put("headimg", rows.get(pos).get("headimg"));
					data1.put("sex", rows.get(pos).get("sex"));
					data1.put("content", rows.get(pos).get("content"));
					data1.put("nickname", rows.get(pos).get("nickname"));
					data1.put("create_time", rows.get(pos).get("create_time"));
					data1.put("reply_count", data.getStringExtra("reviewno"));
					data1.put("imgnum", rows.get(pos).get("imgnum"));
					data1.put("imgs", rows.get(pos).get("imgs"));
					data1.put("love_count", data.getStringExtra("lovecount"));
					data1.put("islove", data.getStringExtra("islovestate"));
					data1.put("imginfo",rows.get(pos).get("imginfo"));
					// A new map replaces the row instead of editing it, so its keys must match the
					// ones ServiceResult builds; only reply_count, love_count and islove take the
					// returned values.
					rows.set(pos, data1);
					allPostAdapter.notifyDataSetChanged();
					essPostForAdapter.notifyDataSetChanged();
				
				}

				// When the detail screen reports delpost "yes", the current tab is reloaded from
				// its first page so the deleted post disappears.
				if(data.getStringExtra("delpost").equals("yes")){
					if (clickstate.equals("0")) {
						lastid="0";//变量重置
						allPostList.clear();
						
						getTogetherList();	
					}else if (clickstate.equals("1")) {
						essPostList.clear();
						lastidEss = "0";
						PostForActivityAdapter.setAdapterSet(0);
						
						getTogetherEssList();
					}
				}
		} else if (resultCode == 10001) {//刚发帖子：全部帖刷新一次，在精华页时回到全部页
			// On the essence tab, checking the all button fires the tab listener, which clears and
			// reloads all posts; on the all tab the reload is done directly.
			if (clickstate.equals("1")) {
				mall_card.setChecked(true);
			} else {
				lastid="0";//变量重置
				allPostList.clear();
				getTogetherList();
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void gettogetherInfo(){//活动详情
    	// The _sign value is the MD5 of Global.YYAPI_KEY followed by the endpoint name and, for
    	// this request, the uid; each request builds its own sign the same way.
    	List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "togetherinfo"+UserInfoUtil.uid)));
		nameValuePairs.add(new BasicNameValuePair("forum_id", getIntent().getStringExtra("forum_id")));
		nameValuePairs.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		String Url = "http://203.0.113.10/yyapi/together/togetherinfo";
		// The reply comes back through ServiceResult tagged GETTOGETINFO and fills the header.
		new CallWebServicePost(this, Url, nameValuePairs, GETTOGETINFO).start();
	}


	private void getAssNo(){//查看当前活动有几个社团已经成立
    	List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "corporationnum")));
		String Url = "http://203.0.113.10/yyapi/corporation/corporationnum?";
		new CallWebServicePost(this, Url, nameValuePairs, GETASSNO).start();
	}
//热门
	private void getTopList() {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "toptogether")));
		// Only forum_id is sent; the reply rows go into TopList.
		nameValuePairs.add(new BasicNameValuePair("forum_id", getIntent().getStringExtra("forum_id")));
		String Url = "http://203.0.113.10/yyapi/together/toptogether?";
		new CallWebServicePost(this, Url, nameValuePairs, TOP_TYPE).start();
	}
	
	public void attention() { // 关注；
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "following"+UserInfoUtil.uid)));
				nameValuePairs.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		// Takes the forum id from the intent that opened this screen.
		nameValuePairs.add(new BasicNameValuePair("forum_id", getIntent().getStringExtra("forum_id")));
		String Url = "http://203.0.113.10/yyapi/together/following?";
		new CallWebServicePost(this, Url, nameValuePairs, ATTENTION_TOGETHER)
				.start();
	}
	public void getTogetherList() {//获取活动列表所有贴
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "listtogether"+UserInfoUtil.uid)));
				nameValuePairs.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		// The forum id is sent under the key typeid.
		nameValuePairs.add(new BasicNameValuePair("typeid", getIntent().getStringExtra("forum_id")));
		// "0" asks for the first page; any other value continues after that post id.
		nameValuePairs.add(new BasicNameValuePair("lastid", lastid));
		String Url = "http://203.0.113.10/yyapi/together/listtogether?";
		new CallWebServicePost(this, Url, nameValuePairs, GETTOGETHER_TYPE).start();
	}
	private void getTogetherEssList(){//获取精华列表数据
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "essencelisttogether"+UserInfoUtil.uid)));
				nameValuePairs.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		nameValuePairs.add(new BasicNameValuePair("typeid", getIntent().getStringExtra("forum_id")));
		// Uses the essence cursor, so essence paging is independent of the all-posts cursor.
		nameValuePairs.add(new BasicNameValuePair("lastid", lastidEss));
		String Url = "http://203.0.113.10/yyapi/together/essencelisttogether?";
		new CallWebServicePost(this, Url, nameValuePairs, ESSENCELISTTOGETHER_COOD).start();
	}

	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		try {
			switch (stateno) {
			// 方法一：显示活动详情
			case GETTOGETINFO:
				// The "data" field holds JSON text that is parsed again as an object; for code
				// "2001" nothing happens.
				if (jsonObject.getString("code").equals("2000")) {
					JSONObject jObject = new JSONObject(jsonObject
							.getString("data"));
					mtext_title.setText(jObject.getString("title"));

					mtxt_attention_bumber.setText(jObject
							.getString("follow_count"));
					mtxt_card.setText(jObject.getString("post_count"));
					String imageURL = jObject.getString("img");
					// An empty img string shows the default avatar instead of loading an image.
					if (imageURL.equals("")) {
						mimage_together.setBackgroundResource(R.drawable.default_avautar);
					} else {
						AsynchronizationImage.LoadImage(imageURL,
								mimage_together);
					}
					// isfollow "0" or "1" sets the button label; any other value leaves the label
					// as it was.
					if (jObject.getString("isfollow").equals("0")) {
						attention.setText("+关注");
					}else if (jObject.getString("isfollow").equals("1")) {
						attention.setText("已关注");
					}
				}else if (jsonObject.getString("code").equals("2001")) {

				}
				break;
			//方法二：热门
			case TOP_TYPE:
				/**
				 * 评论热议
				 * 普通
				 */
				if (jsonObject.getString("code").equals("2000")) {
					// Rows are appended to TopList without clearing it first; the adapter is bound
					// after all rows are added.
					JSONArray jsonData = new JSONArray(jsonObject.getString("data"));
					for (int i = 0; i < jsonData.length(); i++) {
						JSONObject noticeObject = (JSONObject) jsonData.get(i);
						String id = noticeObject.getString("id");
						String content = noticeObject.getString("content");
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("id", id);
						data.put("content", content);
						TopList.add(data);
					}
					topListView.setAdapter(assenceTopAdapter);
				}else {
					// Any code other than "2000" hides both the top list and lin_nolist.
					topListView.setVisibility(View.GONE);
					lin_nolist.setVisibility(View.GONE);
				}
				break;
			//方法三：获得主贴：所有帖子列表，
			case GETTOGETHER_TYPE:
				if (jsonObject.getString("code").equals("2000")) {
					JSONArray jsonArray = new JSONArray(jsonObject
							.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject togetherObject = (JSONObject) jsonArray
								.get(i);
						String id = togetherObject.getString("id");
						// Example: for a page whose rows have ids 90, 75 and 57, lastid ends as
						// "57" and the next load-more sends lastid=57.
						lastid=id;
						String uid = togetherObject.getString("uid");
						String headimg = togetherObject.getString("headimg");
						String nickname = togetherObject.getString("nickname");
						String sex = togetherObject.getString("sex");
						String content = togetherObject.getString("content");
						String create_time = togetherObject
								.getString("create_time");
						String reply_count = togetherObject
								.getString("reply_count");
						String imgnum = togetherObject.getString("imgnum");
						String imgs = togetherObject.getString("imgs");
						String love_count = togetherObject
								.getString("love_count");
						String islove = togetherObject.getString("islove");
						String imginfo = "";
						// A missing or null imginfo is stored as an empty string so every row has
						// the same keys.
						if(!togetherObject.isNull("imginfo")){
							imginfo  = togetherObject.getString("imginfo");
						}
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("id", id);
						data.put("uid", uid);
						data.put("headimg", headimg);
						data.put("sex", sex);
						data.put("content", content);
						data.put("nickname", nickname);
						data.put("create_time", create_time);
						data.put("reply_count", reply_count);
						data.put("imgnum", imgnum);
						data.put("imgs", imgs);
						data.put("love_count", love_count);
						data.put("islove", islove);
						data.put("imginfo", imginfo);
						allPostList.add(data);
					}
					lin_nodategettogether.setVisibility(View.GONE);
					// The first page after a reset binds allPostAdapter to the shared list and
					// marks it bound; later pages only notify, which is why switching tabs depends
					// on the flags reset in the tab listener.
					if (PostForActivityAdapter.getAdapterSet() == 0) {
						mlistview_post_all.setAdapter(allPostAdapter);
						//仅首次绑定adapter
						PostForActivityAdapter.setAdapterSet(1);
					} else {
						allPostAdapter.notifyDataSetChanged();
					}
				}else if (jsonObject.getString("code").equals("2001")) {
					// Code "2001" with the cursor still "0" means the first page had no rows, so
					// the empty-state view is shown and the divider removed; the toast shows on
					// every "2001" reply.
					if (lastid.equals("0")) {
						lin_nodategettogether.setVisibility(View.VISIBLE);
						mlistview_post_all.setDividerHeight(0);
					}
					Toast.makeText(getApplicationContext(), "哇哦~貌似什么也没有哦~ ", 0).show();
				}
				break;
			//方法四：获取社团数量
			case GETASSNO:
				if (jsonObject.getString("code").equals("2000")) {
					// The data value is inserted into the sentence shown in the recommend area.
					textView.setText("当前已成立"+jsonObject.getString("data")+"校园社团，马上加入吧");
				}
				break;
			//方法五：关注
 			case ATTENTION_TOGETHER:
				// Both branches are empty; the label was already changed when the button was
				// tapped.
				if (jsonObject.getString("code").equals("2000")) {

				} else if (jsonObject.getString("code").equals("5006")) {

				}
				break;

				case ESSENCELISTTOGETHER_COOD : //精华列表;
					// Same parsing as the all-posts case, but rows go to essPostList, the cursor
					// is lastidEss, and "2001" shows no toast.
					if (jsonObject.getString("code").equals("2000")) {
						JSONArray jsonArray = new JSONArray(jsonObject
								.getString("data"));
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject togetherObject = (JSONObject) jsonArray
									.get(i);
							String id = togetherObject.getString("id");
							lastidEss = id;
							String uid = togetherObject.getString("uid");
							String headimg = togetherObject.getString("headimg");
							String nickname = togetherObject.getString("nickname");
							String sex = togetherObject.getString("sex");
							String content = togetherObject.getString("content");
							String create_time = togetherObject
									.getString("create_time");
							String reply_count = togetherObject
									.getString("reply_count");
							String imgnum = togetherObject.getString("imgnum");
							String imgs = togetherObject.getString("imgs");
							String love_count = togetherObject
									.getString("love_count");
							String islove = togetherObject.getString("islove");
							String imginfo = "";
							if(!togetherObject.isNull("imginfo")){
								imginfo  = togetherObject.getString("imginfo");
							}
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("id", id);
							data.put("uid", uid);
							data.put("headimg", headimg);
							data.put("sex", sex);
							data.put("content", content);
							data.put("nickname", nickname);
							data.put("create_time", create_time);
							data.put("reply_count", reply_count);
							data.put("imgnum", imgnum);
							data.put("imgs", imgs);
							data.put("love_count", love_count);
							data.put("islove", islove);
							data.put("imginfo", imginfo);
							essPostList.add(data);
						}
						lin_nodategettogether.setVisibility(View.GONE);
						// The first essence page after a reset binds essPostForAdapter to the
						// shared list, replacing whichever adapter was bound before.
						if (EssPostForAdapter.getAdapterSet() == 0) {
							mlistview_post_all.setAdapter(essPostForAdapter);
							//仅首次绑定adapter
							EssPostForAdapter.setAdapterSet(1);
						} else {
							essPostForAdapter.notifyDataSetChanged();
						}
					}else if (jsonObject.getString("code").equals("2001")) {
						if (lastidEss.equals("0")) {
							lin_nodategettogether.setVisibility(View.VISIBLE);
							mlistview_post_all.setDividerHeight(0);
						}
					}
					break;
				default:
					break;
				}
			mloadingFull.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void Send(Object object) {
		// A "refresh" message redraws both adapters without fetching anything.
		if (object.equals("refresh")) {
			allPostAdapter.notifyDataSetChanged();
			essPostForAdapter.notifyDataSetChanged();
		}
	}

	//下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a one-second delay, the header animation is finished first, then the current tab
		// is reloaded from its first page.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				if (clickstate.equals("0")) {
					lastid="0";//变量重置
					allPostList.clear();
					
					getTogetherList();
					// This notify runs right after the request starts, so the cleared list is
					// redrawn empty before the reply arrives.
					allPostAdapter.notifyDataSetChanged();
				}
				else if (clickstate.equals("1")) {
					lastidEss = "0";
					essPostList.clear();
					
					getTogetherEssList();
					essPostForAdapter.notifyDataSetChanged();
				}
				

			}
		}, 1000);
	}
	//上拉加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// No cursor is reset here, so the request continues after lastid or lastidEss and
				// the reply appends to the current list.
				mPullToRefreshView.onFooterRefreshComplete();
				
				if (clickstate.equals("0")) {
					getTogetherList();
					essPostForAdapter.notifyDataSetChanged();
				}
				else if (clickstate.equals("1")) {
					getTogetherEssList();
					essPostForAdapter.notifyDataSetChanged();
				}
				
			}
		}, 1000);
	
	}
	@Override
	protected void onPause() {
		// The image cache in memory is cleared every time the activity pauses, so images are
		// loaded again when the page is shown.
		ImageLoader.getInstance().clearMemoryCache();
		super.onPause();
	}
	
}
