/*
 * Shows the posts for one find-together entry, whose id and title come from the intent. Each
 * onResume clears the rows, reattaches the adapter and fetches the list again. ServiceResult turns
 * each JSON item into a string map for the adapter, or shows the empty view when the code is
 * "2001". Send("refresh") from elsewhere triggers the same reload, and tapping a row opens that
 * post's detail screen.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.allanix.yyst.adapter.PostForActivityAdapter;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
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

//一起招募
public class FindTogetherListActivity extends Activity implements ServiceCallBack,SendMessage{
	private ListView lv_findtogether;
	private LinearLayout linnodas;
	private List<HashMap<String , String>> list_listview;
	private PostForActivityAdapter postforactivityadapter;
	private String findId;
	private TextView text_title_info;
	private String title;
	private boolean flag;
	private LinearLayout mlin_back_common;
	
	public static final int GETEXPOSURE_TYPE=0x02;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_findtogether);
		Intent intent=getIntent();
		findId = intent.getStringExtra("id");
		title=intent.getStringExtra("title");
		text_title_info=(TextView) findViewById(R.id.text_title_info);
		text_title_info.setText(title);
		mlin_back_common=(LinearLayout) this.findViewById(R.id.lin_back_common);
		mlin_back_common.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				FindTogetherListActivity.this.finish();
			}
		});
		linnodas=(LinearLayout) this.findViewById(R.id.linnodas);
		lv_findtogether=(ListView) findViewById(R.id.lv_findto);
		list_listview=new ArrayList<HashMap<String,String>>();
		// The adapter is built on list_listview, and ServiceResult fills that same list in place.
		postforactivityadapter = new PostForActivityAdapter(list_listview,FindTogetherListActivity.this,"1");
		lv_findtogether.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent it=new Intent(getApplicationContext(),PostOffcialDetailedActivity.class);
				// arg2 is the row position, used to pick that row's map and pass its post id on,
				// with type "post".
				it.putExtra("id", list_listview.get(arg2).get("id"));
				it.putExtra("type", "post");
				startActivity(it);
			}
		});
		try {
			flag = CheckLogoUtil.check(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	protected void onResume() {
		SharedPreferences refeshparam = getApplicationContext().getSharedPreferences("YY_refresh", MODE_PRIVATE);
		// The "LOGO_FIND" flag in the "YY_refresh" preferences is reset to 0 first so the login
		// re-check and adapter rebuild happen once per set. This runs before super.onResume and
		// the fetch.
		if ((refeshparam.getInt("LOGO_FIND", 0)) == 1) {
			SharedPreferences.Editor editor = refeshparam.edit();
			editor.putInt("LOGO_FIND", 0);
			editor.commit();
			try {
				flag = CheckLogoUtil.check(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			postforactivityadapter = new PostForActivityAdapter(list_listview,FindTogetherListActivity.this,"1");
		}
		// Clearing before the fetch means the list is empty until the reply arrives, so a failed
		// request leaves it blank.
		list_listview.clear();
		lv_findtogether.setAdapter(postforactivityadapter);
		getexposure();
		super.onResume();
	}
	private void getexposure(){
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		// The signature combines the API key, the action name and the user id; the request code
		// routes the reply to the GETEXPOSURE_TYPE case.
		params.add(new BasicNameValuePair("_sign",MD5.getMd5Value(Global.YYAPI_KEY+"findtogetherlist"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("id", findId));
		String url="http://203.0.113.10/yyapi/find/findtogetherlist";
		CallWebServicePost websp=new CallWebServicePost(this,url,params,GETEXPOSURE_TYPE);
		websp.start();
	}
	
	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		try {
			switch (stateno) {
			case GETEXPOSURE_TYPE:
				if(jsonObject.getString("code").equals("2000")){
					JSONArray jsonArray=new JSONArray(jsonObject.getString("data"));
					// Clears again so that overlapping requests (onResume plus a "refresh") do not
					// stack duplicate rows.
					list_listview.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jb=(JSONObject) jsonArray.get(i);
						HashMap<String , String> map=new HashMap<String, String>();
						map.put("id", jb.getString("id"));
						map.put("imgnum",jb.getString("imgnum"));
						map.put("anonymity",jb.getString("anonymity"));
						map.put("uid", jb.getString("uid"));
						map.put("headimg",jb.getString("headimg"));
						map.put("nickname",jb.getString("nickname"));
						map.put("sex",jb.getString("sex"));
						map.put("create_time", jb.getString("create_time"));
						map.put("content", jb.getString("content"));
						map.put("imgs", jb.getString("imgs"));
						map.put("love_count", jb.getString("love_count"));
						map.put("reply_count", jb.getString("reply_count"));
						map.put("imgs", jb.getString("imgs"));
						map.put("islove", jb.getString("islove"));
						String imginfo;
						// "imginfo" may be absent from an item; it then defaults to an empty
						// string instead of aborting the whole list.
						try {
							imginfo = jb.getString("imginfo");
						} catch (Exception e) {
							imginfo = "";
							e.printStackTrace();
						}
						
						map.put("imginfo",imginfo);
						list_listview.add(map);
					}
					// The adapter is reattached after filling so the ListView reads the new rows.
					lv_findtogether.setAdapter(postforactivityadapter);
					lv_findtogether.deferNotifyDataSetChanged();
					linnodas.setVisibility(View.GONE);
					lv_findtogether.setVisibility(View.VISIBLE);
				}else if(jsonObject.getString("code").equals("2001")){
					Toast.makeText(getApplicationContext(),"哇哦~貌似什么也没有哦~",0).show();
					linnodas.setVisibility(View.VISIBLE);
					lv_findtogether.setVisibility(View.GONE);
				}
			break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void Send(Object object) {
		// Only the message "refresh" is acted on; it repeats the clear, reattach and fetch
		// sequence of onResume.
		if(object.equals("refresh")){
        	list_listview.clear();
        	lv_findtogether.setAdapter(postforactivityadapter);
        	getexposure();
		}
	}
}
