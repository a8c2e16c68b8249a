/*
 * Shows another user's topics in a pull-to-refresh list, paging by the create_time of the last
 * item received. onCreate reads the user id from the launching intent, sets the cursor to "0" and
 * calls getTopicList, which posts a signed request whose reply comes back through ServiceResult
 * tagged GETDATA_TYPE. Each topic becomes a string map appended to mdataList, the list the adapter
 * also reads. A reset therefore clears the list, notifies the adapter, sets lasttime back to "0"
 * and fetches again. A header pull, a "refresh" message to Send, and a "2001" reply while paging
 * all take this reset path, while a footer pull fetches the next page with the current cursor.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OtherTopicActivity extends Activity implements ServiceCallBack,
		OnHeaderRefreshListener, OnFooterRefreshListener, SendMessage {
	/**
	 * Request tag handed to CallWebServicePost and matched in ServiceResult's switch, so replies
	 * to other tags fall to the default branch.
	 */
	public static final int GETDATA_TYPE = 0;
	private String userId = "";
	/**
	 * Paging cursor: "0" asks for the first page, and after parsing it holds the create_time of
	 * the last item, so the next request continues from there.
	 */
	private String lasttime = "0";
	private ListView mlistview_mytopic;
	private LinearLayout nodata;
	private List<HashMap<String, String>> mdataList;
	private PostForCommonAdapter postOffcialAdapter;
	PullToRefreshView mPullToRefreshView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mytopic);
		nodata = (LinearLayout) this.findViewById(R.id.nodta);
		TextView textView_title = (TextView) this
				.findViewById(R.id.text_title_info);
		textView_title.setText("Ta的话题");
		LinearLayout linearLayout_back = (LinearLayout) this
				.findViewById(R.id.lin_back_common);
		linearLayout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mlistview_mytopic = (ListView) this
				.findViewById(R.id.listview_mytopic);
		mdataList = new ArrayList<HashMap<String, String>>();
		postOffcialAdapter = new PostForCommonAdapter(mdataList, this);
		mlistview_mytopic.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Type "1" opens the post detail with the extra type "post", and type "2" opens
				// the circle detail with only the id; any other type does nothing on tap.
				String typeid = mdataList.get(position).get("type");
				if (typeid.equals("1")) {
					Intent intent = new Intent(getApplicationContext(),
							PostOffcialDetailedActivity.class);
					intent.putExtra("id", mdataList.get(position).get("id"));
					intent.putExtra("type", "post");
					startActivity(intent);
				} else if (typeid.equals("2")) {
					Intent intent = new Intent(getApplicationContext(),
							PostOffcialDetailedCircleActivity.class);
					intent.putExtra("id", mdataList.get(position).get("id"));
					startActivity(intent);
				}
			}
		});
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_mytoplist);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// The same id is sent as uid and included in the request signature.
		userId = getIntent().getStringExtra("otheruid");
		lasttime = "0";
		getTopicList();
	}

	public void getTopicList() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the API key, the literal "mytopics" and the user id joined
		// together; lasttime is not part of it.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"mytopics" + userId)));
		params.add(new BasicNameValuePair("uid", userId));
		params.add(new BasicNameValuePair("lasttime", lasttime));
		String url = "http://203.0.113.10/yyapi/user/mytopics";
		CallWebServicePost mCallWebServicePost = new CallWebServicePost(this,
				url, params, GETDATA_TYPE);
		// The reply arrives later through ServiceResult rather than as a return value.
		mCallWebServicePost.start();
	}

	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		switch (stateno) {
		case GETDATA_TYPE:
			try {
				if (jsonObject.getString("code").equals("2000")) {
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString("data"));

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject togetherObject = (JSONObject) jsonArray
								.get(i);
						String type = togetherObject.getString("type");
						String id = togetherObject.getString("id");
						String uid = togetherObject.getString("uid");
						String headimg = togetherObject.getString("headimg");
						String nickname = togetherObject.getString("nickname");
						String sex = togetherObject.getString("sex");
						String content = togetherObject.getString("content");
						String create_time = togetherObject
								.getString("create_time");
						// Overwritten on every item, so it ends as the last item's time; with
						// items timed a, b, c the cursor becomes c.
						lasttime = create_time;
						String reply_count = togetherObject
								.getString("reply_count");
						String imgnum = togetherObject.getString("imgnum");
						String imgs = togetherObject.getString("imgs");
						String love_count = togetherObject
								.getString("love_count");
						// imginfo is optional and becomes an empty string when absent, while any
						// other missing field throws to the outer catch, ending this page's loop
						// before the adapter is notified.
						String imginfo ="";
						try {
							imginfo = togetherObject.getString("imginfo");
						} catch (Exception e) {
							imginfo ="";
							e.printStackTrace();
						}
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", type);
						map.put("id", id);
						map.put("uid", uid);
						map.put("headimg", headimg);
						map.put("sex", sex);
						map.put("content", content);
						map.put("nickname", nickname);
						map.put("create_time", create_time);
						map.put("reply_count", reply_count);
						map.put("imgnum", imgnum);
						map.put("imgs", imgs);
						map.put("love_count", love_count);
						map.put("imginfo", imginfo);

						mdataList.add(map);
					}
					nodata.setVisibility(View.GONE);
					// The adapter is attached only on the first successful page, so the list stays
					// empty until data arrives; later pages only notify.
					if (mlistview_mytopic.getAdapter() == null) {
						mlistview_mytopic.setAdapter(postOffcialAdapter);
					}
					postOffcialAdapter.notifyDataSetChanged();
				} else if (jsonObject.getString("code").equals(
						"2001")) {
					// No more data: when paging, restart from the first page
					if (!lasttime.equals("0")) {
						mdataList.clear();
						postOffcialAdapter.notifyDataSetChanged();
						lasttime = "0";
						getTopicList();
					} else {
						nodata.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(),
								"哇哦~貌似什么也没有哦~ ", Toast.LENGTH_SHORT).show();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The reset waits 1000 ms, then ends the header animation before reloading from the first
		// page.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();

				// ServiceResult only appends, so the list must be cleared before refetching or old
				// items would repeat.
				mdataList.clear();
				postOffcialAdapter.notifyDataSetChanged();
				lasttime = "0";
				getTopicList();
			}
		}, 1000);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				// The cursor is left unchanged, so this requests the page after the last loaded
				// item.
				getTopicList();
			}
		}, 1000);
	}

	@Override
	public void Send(Object object) {
		// Only the string "refresh" triggers a reload; any other message is ignored.
		if (object.equals("refresh")) {
			mdataList.clear();
			postOffcialAdapter.notifyDataSetChanged();
			lasttime = "0";
			getTopicList();
		}
	}
}
