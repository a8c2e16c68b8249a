/*
 * Lists the current user's topics, loaded page by page from the server, with pull-down reload and
 * pull-up loading of more. getTopicList sends a signed request carrying the uid and the lasttime
 * cursor through CallWebServicePost, tagged GETDATA_TYPE. ServiceResult switches on that tag,
 * turns each JSON entry into a string map, appends it to mdataList, and sets or refreshes the
 * adapter. lasttime becomes the create_time of the last entry received, so the next request
 * continues from there; every full reload clears the list and resets it to "0". Tapping an item
 * opens a detail screen for a result, and onActivityResult patches that row's counts or reloads
 * everything when the post was deleted.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.allanix.yyst.R;
import com.allanix.yyst.adapter.PostForCommonAdapter;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.common.PullToRefreshView.OnFooterRefreshListener;
import com.allanix.yyst.common.PullToRefreshView.OnHeaderRefreshListener;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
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

/**
 * @description:(我的话题)
 */
public class MyTopicActivity extends Activity implements ServiceCallBack,
		OnHeaderRefreshListener, OnFooterRefreshListener,SendMessage {

	PullToRefreshView mPullToRefreshView;
	private ListView mlistview_mytopic;
	private PostForCommonAdapter postOffcialAdapter;
	private List<HashMap<String, String>> mdataList;
	/**
	 * Paging cursor sent as lasttime: "0" for the first page, otherwise the create_time of the
	 * last item loaded. Being static, it is shared by every instance of this activity, which is
	 * why onCreate sets it back to "0".
	 */
	private static String lasttime="0";
	public static final int GETDATA_TYPE=0; // 获取数据
	/**
	 * Row index of the item last opened, used in onActivityResult to find the row to update.
	 */
	private int pos;
	/**
	 * reply_count of that row at the moment it was opened, compared with the count the detail
	 * screen returns.
	 */
	private String reviewNo; //回复数

	protected ImageLoader imageLoader = ImageLoader.getInstance();// ImageLoader对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		setContentView(R.layout.activity_mytopic);
		
		TextView title = (TextView) findViewById(R.id.text_title_info);
		title.setText("我的话题");
		
		// 返回
		LinearLayout mlin_backlast = (LinearLayout) findViewById(R.id.lin_back_common);
		mlin_backlast.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MyTopicActivity.this.finish();
			}
		});
			
		mlistview_mytopic=(ListView) findViewById(R.id.listview_mytopic);
		mdataList = new ArrayList<HashMap<String, String>>();
		// The adapter wraps mdataList itself, so list changes show after notifyDataSetChanged; it
		// is attached to the ListView only on the first successful load.
		postOffcialAdapter = new PostForCommonAdapter(mdataList,this);
		mlistview_mytopic.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				// The type field picks the detail screen: "1" opens PostOffcialDetailedActivity
				// with type "post", "2" opens PostOffcialDetailedCircleActivity; any other value
				// opens nothing but still records pos and reviewNo.
				String typeid = mdataList.get(position).get("type");	
				pos=position;
				//获取回复数
				reviewNo=mdataList.get(position).get("reply_count");
				
				if (typeid.equals("1")) {  // 查看
					Intent intent = new Intent(getApplicationContext(),
							PostOffcialDetailedActivity.class);
					intent.putExtra("id", mdataList.get(position).get("id")); // 帖子ID
					intent.putExtra("type", "post");
					// Both detail screens use request code 10000; onActivityResult tests the
					// result code 10000, not the request code.
					startActivityForResult(intent, 10000);
				} else if (typeid.equals("2")) { // 查看
					Intent intent = new Intent(getApplicationContext(),
							PostOffcialDetailedCircleActivity.class);
					intent.putExtra("id", mdataList.get(position).get("id"));  // 帖子ID
					startActivityForResult(intent, 10000);
				}
			}
		});
	
		// Image loading pauses while the list is scrolled or flung, as set by the two true flags.
		mlistview_mytopic.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, true, true));	
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_mytoplist);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		// Reset because lasttime is static and may still hold a cursor from an earlier instance.
		lasttime="0";
		getTopicList();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 10000 triggers an update; every other result goes straight to
		// super.
		if (resultCode == 10000) {  // 判断回复数量是否改变，改变修改 listitem
			try {
				// The row is rewritten only when the returned reviewno differs from the count
				// saved on click; the like count is replaced at the same time, so a changed like
				// count on its own is not applied.
				if(!reviewNo.equals(data.getStringExtra("reviewno"))){  // 回复数量不等于 原来信息集合内回复数量时,改变值
					// A copy of the old map, with the new reply and like counts written over it,
					// replaces the row at pos.
					HashMap<String, String> dataItem = new HashMap<String, String>(mdataList.get(pos));
					dataItem.put("id", mdataList.get(pos).get("id"));
					dataItem.put("uid",mdataList.get(pos).get("uid"));
					dataItem.put("headimg",mdataList.get(pos).get("headimg"));
					dataItem.put("sex",mdataList.get(pos).get("sex"));
					dataItem.put("content",mdataList.get(pos).get("content"));
					dataItem.put("nickname",mdataList.get(pos).get("nickname"));
					dataItem.put("create_time",mdataList.get(pos).get("create_time"));
					dataItem.put("reply_count",data.getStringExtra("reviewno"));
					
					dataItem.put("imgnum",mdataList.get(pos).get("imgnum"));
					dataItem.put("imgs",mdataList.get(pos).get("imgs"));
					dataItem.put("love_count", data.getStringExtra("lovecount"));
					dataItem.put("imginfo", mdataList.get(pos).get("imginfo"));
					mdataList.set(pos, dataItem);
					postOffcialAdapter.notifyDataSetChanged();
			}
			// When the detail screen reports a deletion, the whole list is reloaded from the first
			// page rather than removing one row. A missing delpost extra makes equals throw, which
			// the catch below swallows.
			if (data.getStringExtra("delpost").equals("yes")) {  // 刷新数据
				lasttime="0";
				mdataList.clear();
				postOffcialAdapter.notifyDataSetChanged();
				getTopicList();
			}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 获取我的话题
	 */
	public void getTopicList() {
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		// The _sign value is the MD5 of the API key, the action name "mytopics" and the uid,
		// joined in that order.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"mytopics"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("lasttime", lasttime));
		String url = "http://203.0.113.10/yyapi/user/mytopics";
		
		// start() runs the request on its own thread; GETDATA_TYPE is the tag ServiceResult
		// switches on.
		new CallWebServicePost(this, url, params, GETDATA_TYPE).start();
	}
	
	/*
	 * 信息回调函数
	 */
	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		switch (stateno) {
		case GETDATA_TYPE:
			try {
				// Only code "2000" counts as success; any other code shows a toast and leaves the
				// list as it is.
				if(jsonObject.getString("code").equals("2000")){
					JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject togetherObject = (JSONObject) jsonArray.get(i);
						
						String type = togetherObject.getString("type");
						String id = togetherObject.getString("id");
						String uid = togetherObject.getString("uid");
						String headimg = togetherObject.getString("headimg");
						String nickname = togetherObject.getString("nickname");
						String sex = togetherObject.getString("sex");
						
						String content =togetherObject.getString("content");
						
						String create_time = togetherObject.getString("create_time");
						// Overwritten for each entry, so after the loop the cursor is the
						// create_time of the last entry in the array; an empty array leaves it
						// unchanged.
						lasttime=create_time;
						String reply_count = togetherObject.getString("reply_count");
						String imgnum = togetherObject.getString("imgnum");
						String imgs = togetherObject.getString("imgs");
						String love_count = togetherObject.getString("love_count");
												
						String imginfo = "";
						// Only imginfo may be missing or null and falls back to an empty string;
						// any other missing field throws and stops the batch, but rows added
						// earlier in this call stay in the list.
						if(togetherObject.isNull("imginfo") == false){
							imginfo = togetherObject.getString("imginfo");
						}
						
						HashMap<String, String> dataItem = new HashMap<String, String>();
						dataItem.put("type", type);
						dataItem.put("id", id);
						dataItem.put("uid", uid);
						dataItem.put("headimg", headimg);
						dataItem.put("sex", sex);
						dataItem.put("content", content);
						dataItem.put("nickname", nickname);
						dataItem.put("create_time", create_time);									
						dataItem.put("reply_count", reply_count);
						dataItem.put("imgnum", imgnum);
						dataItem.put("imgs", imgs);
						dataItem.put("love_count", love_count);
						dataItem.put("imginfo", imginfo);
						
						mdataList.add(dataItem);
					}		    
					// The adapter is attached on the first successful response; later responses
					// only notify it.
					if (mlistview_mytopic.getAdapter()==null) {
						mlistview_mytopic.setAdapter(postOffcialAdapter);
					}else {
						postOffcialAdapter.notifyDataSetChanged();
					}
					
				}else{					
					Toast.makeText(getApplicationContext(), "哇哦~貌似什么也没有哦~", Toast.LENGTH_SHORT).show();
				}
			}catch (Exception e) {
				e.printStackTrace();
				// Shows whatever rows were added before the failure.
				if (mlistview_mytopic.getAdapter()!=null) {
					postOffcialAdapter.notifyDataSetChanged();
				}
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/*
	 * 上拉刷新
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After one second the footer spinner closes and the next page is requested with the
		// current cursor, so new rows are appended.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
					getTopicList();
		
			}
		}, 1000);
	}

	/*
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After one second the rows are cleared and the cursor reset before fetching, so the first
		// page is loaded again.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();	
				mdataList.clear();
				postOffcialAdapter.notifyDataSetChanged();
				lasttime="0";
				getTopicList();
			}
		}, 1000);
	}

	/*
	 * 刷新我的话题信息
	 */
	@Override
	public void Send(Object object) {
		// Only the string "refresh" triggers a full reload, the same steps as the pull-down one.
		if(object.equals("refresh")){
			mdataList.clear();
			postOffcialAdapter.notifyDataSetChanged();
			lasttime = "0";
			getTopicList();
		}
	}
	
	@Override
	protected void onPause() {
		ImageLoader.getInstance().clearMemoryCache();
		super.onPause();
	}
}
