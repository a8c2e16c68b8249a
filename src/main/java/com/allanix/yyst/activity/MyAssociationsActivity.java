/*
 * Shows the clubs that a given user belongs to and opens a club's details when one is tapped. The
 * user id comes from the launching intent, and one signed request is made from onCreate. The
 * response is turned into one map per club, using the keys that AssociationsActiAdapter and the
 * click handler read, and the adapter is attached to the list only after parsing. An empty result
 * code hides the list, and a parse failure shows a toast.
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
import com.allanix.yyst.R;
import com.allanix.yyst.adapter.AssociationsActiAdapter;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的社团
 */
public class MyAssociationsActivity extends Activity implements ServiceCallBack{
	/**
	 * Request code matched in ServiceResult; 0 is the only case handled.
	 */
	public static final int MYASSOCIATIONS = 0;
	private ListView mlistview_mysass;
	private List<HashMap<String, String>> list_club;
	private AssociationsActiAdapter adapter_club;
	/**
	 * Read from the intent extra userId; when it is absent this is null, and the signature and the
	 * uid parameter are built from that null.
	 */
	private String userId;
    @Override
     protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.activity_myassociations);

       TextView mtext_titleinfo = (TextView)findViewById(R.id.text_title_info);
       mtext_titleinfo.setText("社团");
       
       LinearLayout linearLayout_back = (LinearLayout)findViewById(R.id.lin_back_common);
       linearLayout_back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
		});
       mlistview_mysass = (ListView)findViewById(R.id.listview_mysass);
		list_club = new ArrayList<HashMap<String,String>>();
		adapter_club = new AssociationsActiAdapter(list_club, MyAssociationsActivity.this);
       // The tapped position indexes list_club directly, so the map list and the adapter rows must
       // stay in the same order.
       mlistview_mysass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			//意图
			Intent intent  = new Intent(getApplicationContext(),AssociationsDetailsActivity.class); 
			//参数
			intent.putExtra("associations_id", list_club.get(arg2).get("associations_id")); 
			startActivity(intent);
		}
       });
       
		// Must be read before getMyAssociations, which signs the request with this id.
		userId = getIntent().getStringExtra("userId");
		

		getMyAssociations();
		}
    
    // 获取我的社团接口
  	public void getMyAssociations()
  	{
  		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
  		// The signature is the MD5 of the API key, the action name myclubs and the user id, in
  		// that order.
  		param.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
  			+"myclubs"+userId)));
  		param.add(new BasicNameValuePair("uid", userId));
  		String url = "http://203.0.113.10/yyapi/corporation/myclubs";
  		new CallWebServicePost(this, url, param, MYASSOCIATIONS).start();
  	}
	@Override
	public void ServiceResult(JSONObject json, int stateno) {
		switch (stateno) 
		{
		case MYASSOCIATIONS:
		try{
			
			if(json.getString("code").equals("2000"))
			{

				
					JSONArray jsonArray = new JSONArray(json.getString("data"));

					for (int i = 0; i < jsonArray.length(); i++) {
		            	// Each array element is read as a string and parsed again into an object
		            	// before its fields are copied.
		            	JSONObject jsonobject =  new JSONObject(jsonArray.getString(i));
		            	HashMap<String, String> result = new HashMap<String, String>();
		            	result.put("associations_id", jsonobject.getString("id"));
		            	// The level and type values are fixed for every club and are not read from
		            	// the response.
		            	result.put("associations_level", "1");
		            	result.put("associations_name", jsonobject.getString("clubname"));
		            	result.put("associations_logo", jsonobject.getString("logo"));
		            	result.put("member_num", jsonobject.getString("scale"));
		            	result.put("associationssaid_num", jsonobject.getString("post_count"));
		            	result.put("associations_description", jsonobject.getString("description"));
		                result.put("type", "0");
		                // Entries are appended without clearing first; the request runs once per
		                // onCreate, so each club appears once.
		                list_club.add(result);
		            }

					
					// Attaching the adapter only after the loop means the list view first draws
					// with every parsed club already present.
					mlistview_mysass.setAdapter(adapter_club);
			}
			else if(json.getString("code").equals("2001"))
			{
				// Code 2001 hides the list; any other code leaves it empty and visible.
				mlistview_mysass.setVisibility(View.GONE);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
			// A missing field aborts the loop; clubs added before the error stay in list_club but
			// are not shown, because the adapter is never attached.
			Toast.makeText(MyAssociationsActivity.this, "获取社团失败", Toast.LENGTH_SHORT).show();
		}
			
		break;
		default:
			break;
		
			
		}
	
	}
	// 清理图片内存缓存
	@Override
	protected void onPause() {
		// Bitmaps cached in memory for the club logos are dropped whenever the screen is paused.
		ImageLoader.getInstance().clearMemoryCache();
		super.onPause();
	}
}
