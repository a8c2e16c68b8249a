/*
 * Shows the current user's collected posts with paging. getMyCollect posts a signed request
 * carrying lastid. ServiceResult appends the returned entries to mdataList and advances lastid to
 * the last entry's id, and the pull-up footer asks for the next page. A header pull, a "refresh"
 * message through Send, or a deleted post reported back from a detail screen each resets lastid to
 * "0", clears the list and reloads from the start. Tapping a row opens one of two detail screens
 * depending on its type, and onActivityResult rebuilds that row when its reply count comes back
 * changed.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.allanix.yyst.R;
import com.allanix.yyst.adapter.PostForCommonAdapter;
import com.allanix.yyst.common.PullToRefreshView;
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

public class MyCollectActivity extends Activity implements ServiceCallBack,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener ,SendMessage{

    
	/**
	 * Request code for the collection query, matched in ServiceResult.
	 */
	public static final int GETDATA_TYPE = 0;
    /**
     * Paging cursor sent as the "lastid" parameter, where "0" asks for the first page. It is
     * static and therefore shared by every instance, so onCreate resets it before the first
     * request.
     */
    private static  String lastid = "0";
	private PostForCommonAdapter postOffcialAdapter;
	private ListView mlistview_mycollect;
	private List<HashMap<String, String>> mdataList;
	/**
	 * pos and reviewNo remember the tapped row and its reply count, so onActivityResult can
	 * compare against them and rewrite that row.
	 */
	private int pos;
	private String reviewNo;
	// 下拉刷新、上拉加载控件
	PullToRefreshView mPullToRefreshView;
	//图片加载
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycollect);

		// 标题
		TextView txt_center = (TextView) findViewById(R.id.text_title_info);
		txt_center.setText("我的收藏");

		// 返回按钮
		LinearLayout back = (LinearLayout) findViewById(R.id.lin_back_common);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 返回上一页面
				finish();
			}
		});
		
        lastid ="0";
		// mdataList and the adapter are created just below. ServiceResult appends to them when the
		// response arrives.
		getMyCollect();
		mlistview_mycollect = (ListView) findViewById(R.id.listview_mycollect);
		
		mdataList = new ArrayList<HashMap<String,String>>();
		postOffcialAdapter = new PostForCommonAdapter(mdataList, this);
		
		
		mlistview_mycollect
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				try {
					pos=position;
					// The "type" value comes from the server's "typeid". "1" opens
					// PostOffcialDetailedActivity with type "post", "2" opens
					// PostOffcialDetailedCircleActivity, and any other value opens nothing. Both
					// screens receive the row's cid as "id".
					String typeid = mdataList.get(position).get("type");
					reviewNo = mdataList.get(position).get("reply_count");
					if (typeid.equals("1")) {
						Intent intent = new Intent(getApplicationContext(),
								PostOffcialDetailedActivity.class);
						intent.putExtra("id", mdataList.get(position).get("cid"));
						intent.putExtra("type", "post");
						startActivityForResult(intent,10000);
					} else if (typeid.equals("2")) {
						Intent intent = new Intent(getApplicationContext(),
								PostOffcialDetailedCircleActivity.class);
						intent.putExtra("id", mdataList.get(position).get("cid"));
						startActivityForResult(intent,10000);
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		});
		
		
		mlistview_mycollect.setOnScrollListener(new PauseOnScrollListener(imageLoader, true,
				true));
		// 下拉刷新，上拉加载
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_mycollect);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a result code of 10000 is handled. Other results, including RESULT_CANCELED (0)
		// from a plain back press, go straight to super.
		if (resultCode == 10000) {
			try {
				// A changed reply count rebuilds the row as a new map that copies every field and
				// takes reply_count and love_count from the result extras. For example, with
				// reviewNo "3" and a returned reviewno of "4", the row is rebuilt showing 4
				// replies.
				if (!reviewNo.equals(data.getStringExtra("reviewno"))) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", mdataList.get(pos).get("type"));
					map.put("id", mdataList.get(pos).get("id"));
					map.put("uid", mdataList.get(pos).get("uid"));
					map.put("cid", mdataList.get(pos).get("cid"));
					map.put("headimg", mdataList.get(pos).get("headimg"));
					map.put("sex", mdataList.get(pos).get("sex"));
					map.put("content", mdataList.get(pos).get("content"));
					map.put("nickname", mdataList.get(pos).get("nickname"));
					map.put("create_time", mdataList.get(pos).get("create_time"));
					map.put("reply_count", data.getStringExtra("reviewno"));
					map.put("imgnum", mdataList.get(pos).get("imgnum"));
					map.put("imgs", mdataList.get(pos).get("imgs"));
					map.put("love_count", data.getStringExtra("lovecount"));
					map.put("imginfo", mdataList.get(pos).get("imginfo"));
					mdataList.set(pos, map);
					postOffcialAdapter.notifyDataSetChanged();
				}
				// If the delpost extra is absent, calling equals on null throws and the catch
				// skips the reload. Otherwise, emptying the list before requesting again keeps the
				// first page from being appended to stale rows.
				if(data.getStringExtra("delpost").equals("yes")){
					lastid = "0";
					mdataList.clear();
					postOffcialAdapter.notifyDataSetChanged();
					getMyCollect();
				}

			
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * 获取我的收藏
	 */
	public void getMyCollect() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the API key, "mycollections" and UserInfoUtil.uid. lastid is
		// sent but is not part of the signed text.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
				+ "mycollections" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("lastid", lastid));
		String url = "http://203.0.113.10/yyapi/user/mycollections";
		new CallWebServicePost(this, url, params,
				GETDATA_TYPE).start();
		}

	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {

		switch (stateno) {
		case GETDATA_TYPE:
			try {

				// Code "2000" carries rows, and "2001" means there is nothing to return, so a
				// toast is shown. Any other code is ignored.
				if (jsonObject.getString("code").equals("2000")) {
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject togetherObject = (JSONObject) jsonArray.get(i);
						String type = togetherObject.getString("typeid");
						String id = togetherObject.getString("id");
						String cid = togetherObject.getString("cid");
						String uid = togetherObject.getString("uid");
						String headimg = togetherObject.getString("headimg");
						String nickname = togetherObject.getString("nickname");
						String sex = togetherObject.getString("sex");
						String content = togetherObject.getString("content");
						String create_time = togetherObject.getString("create_time");
						// lastid ends up as the id of the final entry in this batch, which the
						// next footer load sends so the server continues after it.
						lastid =id;
						String reply_count = togetherObject.getString("reply_count");
						String imgnum = togetherObject.getString("imgnum");
						String imgs = togetherObject.getString("imgs");
						String imginfo = "";
						// imginfo may be absent or JSON null. It then stays an empty string, so
						// every row map still holds a value under each key.
						if (!togetherObject.isNull("imginfo")) {
							imginfo = togetherObject.getString("imginfo");
						}
						String love_count = togetherObject.getString("love_count");
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", type);
						map.put("id", id);
						map.put("uid", uid);
						map.put("cid", cid);
						map.put("headimg", headimg);
						map.put("sex", sex);
						map.put("content", content);
						map.put("nickname",nickname);
						map.put("create_time", create_time);
						map.put("reply_count", reply_count);
						map.put("imgnum", imgnum);
						map.put("imgs", imgs);
						map.put("love_count", love_count);
						map.put("imginfo", imginfo);
						mdataList.add(map);
						
					}
					
					// The adapter is attached on the first successful batch and only notified on
					// later ones, so appended pages refresh the existing list instead of replacing
					// its adapter.
					if (mlistview_mycollect.getAdapter() == null) {
						mlistview_mycollect.setAdapter(postOffcialAdapter);
					} else{
						postOffcialAdapter.notifyDataSetChanged();
					}
					
				}else if(jsonObject.getString("code").equals("2001")){
					Toast.makeText(getApplicationContext(), "哇哦~貌似什么也没有哦~", Toast.LENGTH_SHORT).show();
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
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// The one-second delay keeps the header visible briefly. The header is closed before the
		// reload starts, so it does not wait for the response.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 刷新的时候执行的操作
				mPullToRefreshView.onHeaderRefreshComplete();
				mdataList.clear();
				postOffcialAdapter.notifyDataSetChanged();
				lastid = "0";
				getMyCollect();

			}
		}, 1000);

	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				// Sends the current lastid without clearing the list, so the next page is appended
				// below the rows already shown.
				getMyCollect();

			}

		}, 1000);
	}

	@Override
	public void Send(Object object) {
		// Only the string "refresh" triggers a reload from the first page; any other object is
		// ignored.
		if (object.equals("refresh")) {
			mdataList.clear();
			postOffcialAdapter.notifyDataSetChanged();
			lastid = "0";
			getMyCollect();
		}
	}
	
	protected void onPause() {
		ImageLoader.getInstance().clearMemoryCache();
		super.onPause();
	}
	
	
}
