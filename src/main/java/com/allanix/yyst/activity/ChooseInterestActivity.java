/*
 * Shows the full interest catalog with the user's saved interests marked, and saves the chosen
 * ones to the user profile. Three requests run in a chain: getInterest fills list with one map per
 * interest, its success starts getUserDetails, and that response builds ChooseInterestAdapter from
 * list plus the saved names. The adapter is given the same list object, and chooseInterest later
 * posts every entry whose "state" is "1". The "type" extra decides what happens after a save: "0"
 * finishes the screen, "1" opens RecommendAssociationsActivity.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.ChooseInterestAdapter;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseInterestActivity extends Activity implements ServiceCallBack,SendMessage{
	public static ChooseInterestActivity instance=null;
	private TextView mtxt_register_title;    //标题
	private ListView mlistview_chooseinterest;          //列表
	/**
	 * Request tags passed to CallWebServicePost; ServiceResult switches on them to route each
	 * response.
	 */
	public static final int GETINTEREST=0;
	public static final int CHOOSEINTEREST=1;
	public static final int USERDETAILSINTEREST=2;
	/**
	 * Each map holds interest_id, interest_name, img and a state flag that starts at "0";
	 * chooseInterest treats "1" as selected.
	 */
	private List<HashMap<String, String>> list; // 全部兴趣爱好
	/**
	 * Names of interests the user already has, handed to the adapter for marking; rebuilt each
	 * time the adapter is created.
	 */
	private List<String> insetList;             //已经选择过的兴趣爱好
	private Button mbtn_submitinterest;     //提交兴趣爱好按钮
	private Button mbtn_skip;               //跳过兴趣爱好按钮
	private ImageView mback_mine; 
	public String intereststate;            //判断从哪个界面跳入兴趣爱好
	public String array;                    //将选中的值存放 
	private List<Map<String, String>> interests;
	private List<String> li;
	private ChooseInterestAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chooseinterest);
		instance=this;
		// Must be present, since equals is called on it below; "0" hides skip and finishes after
		// saving, "1" moves on to recommendations.
		intereststate=getIntent().getStringExtra("type");
		interests = new ArrayList<Map<String, String>>();
		 getInterest();
		mbtn_submitinterest=(Button) findViewById(R.id.btn_submitinterest);
		mbtn_skip=(Button) findViewById(R.id.btn_skip);
		mtxt_register_title=(TextView) findViewById(R.id.txt_register_title);
		mlistview_chooseinterest=(ListView) findViewById(R.id.listview_chooseinterest);
		
		list=new ArrayList<HashMap<String,String>>();
		
		mtxt_register_title.setText("选择兴趣爱好");
		mback_mine=(ImageView) findViewById(R.id.back_mine);
		// 0 is View.VISIBLE, so the back arrow is shown on this layout.
		mback_mine.setVisibility(0);
		mback_mine.setOnClickListener(new OnClickListener() {
			
			@Override
		 public void onClick(View view) {
			finish();
		} 
		});
		
		
		
		//记录不显示跳过按钮
		if(intereststate.equals("0")){
			mbtn_skip.setVisibility(View.INVISIBLE);
		}
		//跳过兴趣爱好界面
		mbtn_skip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skipping saves nothing and opens the recommendation screen directly.
				Intent mi=new Intent(getApplicationContext(),RecommendAssociationsActivity.class);
				startActivity(mi);
			}
		});
		
		//提交选择的兴趣爱好
		mbtn_submitinterest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				chooseInterest();

			}
		});
	}
	// 获取全部兴趣爱好
	public void getInterest() {
		List<BasicNameValuePair> paramsMine = new ArrayList<BasicNameValuePair>();
		// The catalog signature covers only the key and the endpoint name, with no uid.
		paramsMine.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+ "getinterest")));
		String defultPath = "http://203.0.113.10/yyapi/common/getinterest?";
		CallWebServicePost ntwork = new CallWebServicePost(this, defultPath,
				paramsMine, GETINTEREST);
		ntwork.start();
	}
  
	//提交选择的兴趣爱好
	public void chooseInterest() {
		List<BasicNameValuePair> paramsMine = new ArrayList<BasicNameValuePair>();
		paramsMine.add((new BasicNameValuePair("_sign",MD5.getMd5Value(Global.YYAPI_KEY+"updateuserinfo"+UserInfoUtil.uid))));
		paramsMine.add((new BasicNameValuePair("uid", UserInfoUtil.uid)));
	    // Tracks whether at least one entry is selected; with none, a toast is shown and no
	    // request is sent.
	    boolean ishas=false;
		for (int z = 0; z < list.size(); z++) {
			// Every selected name is added under the same repeated key interest[]; with states
			// "0", "1", "1", two interest[] pairs follow _sign and uid.
			if (list.get(z).get("state").equals("1")) {
				paramsMine.add((new BasicNameValuePair("interest[]", list.get(z).get("interest_name"))));
				ishas=true;
			} 
		}
		if(!ishas){
			Toast.makeText(getApplicationContext(), "请选择兴趣爱好", Toast.LENGTH_LONG).show();
		}else{
		String defultPath = "http://203.0.113.10/yyapi/user/updateuserinfo?";
		CallWebServicePost ntwork = new CallWebServicePost(this,
				defultPath, paramsMine, CHOOSEINTEREST);
		ntwork.start();
		}
	}
	//获取当前用户详细信息
	private void getUserDetails(){
		List<BasicNameValuePair> paramsLlist = new ArrayList<BasicNameValuePair>();
		paramsLlist.add((new BasicNameValuePair("_sign",MD5.getMd5Value(Global.YYAPI_KEY + "userinfo"+UserInfoUtil.uid))));
		paramsLlist.add(new BasicNameValuePair("uid",UserInfoUtil.uid));
		String defultPath = "http://203.0.113.10/yyapi/user/userinfo?";
		CallWebServicePost ntwork = new CallWebServicePost(this, defultPath,
				paramsLlist, USERDETAILSINTEREST);
		ntwork.start();
	}
	// 服务上的返回
  @Override
  public void ServiceResult(JSONObject result, int stateno) {
	switch (stateno) {
	case GETINTEREST:
		
		try {
			if (result.getString("code").equals("2000")) {
				// data is a JSON array of objects with id, title and img, each read as a string
				// and stored under the catalog keys.
				JSONArray array1 = new JSONArray(result.getString("data"));
				for (int i = 0; i < array1.length(); i++) {
					JSONObject js = new JSONObject(array1.getString(i));
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("interest_id",js.getString("id") );
					hashMap.put("interest_name", js.getString("title"));
					hashMap.put("state", "0");	
					hashMap.put("img",js.getString("img"));
					list.add(hashMap);
				}
				// The user's saved interests are fetched only after the catalog is in list, so the
				// adapter gets both together.
				getUserDetails();              //获取用户详情
			} 
		} catch (JSONException e) {
			// A parse failure still shows whatever catalog entries were read, with nothing
			// preselected.
			insetList=new ArrayList<String>();
			adapter=new ChooseInterestAdapter(list,insetList,this);
			mlistview_chooseinterest.setAdapter(adapter);
			e.printStackTrace();
		}
		break;
	//修改兴趣爱好
	case CHOOSEINTEREST:
		try {
			if (result.getString("code").equals("2000")) {
				// A "type" other than "0" or "1" leaves the screen as it is after a successful
				// save.
				if(intereststate.equals("0")){
					finish();
				}else if (intereststate.equals("1")) {
					Intent mi = new Intent(getApplicationContext(),RecommendAssociationsActivity.class);
		            mi.putExtra("chooseinter", array);
                    startActivity(mi);
				}
			} 
		} catch (JSONException e) {
			insetList=new ArrayList<String>();
			adapter=new ChooseInterestAdapter(list,insetList,this);
			mlistview_chooseinterest.setAdapter(adapter);
			e.printStackTrace();
		}
		break;
	// 获取当前用户设置的兴趣爱好
	case USERDETAILSINTEREST:
		try {
			if (result.getString("code").equals("2000")) {
		       JSONObject json = new JSONObject(result.getString("data"));
			   // interest is a JSON array of name strings nested inside data.
			   JSONArray array2 = new JSONArray(json.getString("interest"));
			   insetList=new ArrayList<String>();
			   for (int j = 0; j < array2.length(); j++) {
				   insetList.add(array2.getString(j));
			   }
			   adapter=new ChooseInterestAdapter(list,insetList,ChooseInterestActivity.this);
			   mlistview_chooseinterest.setAdapter(adapter);
			} else {
				// A non-"2000" user response still shows the catalog, just with no saved interests
				// marked.
				insetList=new ArrayList<String>();
				adapter=new ChooseInterestAdapter(list,insetList,this);
				mlistview_chooseinterest.setAdapter(adapter);
			}
		} catch (JSONException e) {
			insetList=new ArrayList<String>();
			adapter=new ChooseInterestAdapter(list,insetList,this);
			mlistview_chooseinterest.setAdapter(adapter);
			e.printStackTrace();
		}
		break;
	default:
		break;
	}
}
  
//listview中checkbox的选中状态
	@Override
	public void Send(Object str) {
		// Send, the SendMessage hook, only prints each entry's state to standard error and changes
		// nothing; selections are read from list by chooseInterest.
		try {
			for (int i = 0; i < list.size(); i++) {
				System.err.println("============================"+list.get(i).get("state"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
}
