/*
 * Lets a newly registering user pick clubs that match the interests chosen on the previous screen,
 * then submit them. onCreate sends the interest string to fetch clubs (GETASSOCIATIONS), and each
 * returned club becomes a string map in list, which the adapter shows. The adapter reports
 * selections through Send, which rebuilds li with the chosen club ids. The submit button requires
 * li to be non-empty before putAssociations posts them (PUTASSOCIATIONS). A successful submit or
 * the skip button closes both this screen and ChooseInterestResActivity through their static
 * instance fields, and a successful submit also sets associationsstate to "1".
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.RecommendAssociationsAdapter;
import com.allanix.yyst.applib.MyApplication;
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
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAssociationsActivity extends Activity implements
		ServiceCallBack, SendMessage {
	/**
	 * Request tags that route replies in ServiceResult: 0 for the club fetch, 1 for the
	 * submission.
	 */
	public final static int GETASSOCIATIONS = 0;
	public final static int PUTASSOCIATIONS = 1;
	private Button mbtn_skip;
	private TextView mtxt_register_title;
	private Button mbtn_submitrecommendmass;
	private ListView mlistview_recommendmass;
	private RecommendAssociationsAdapter adapter;
	/**
	 * Backing list given to the adapter in onCreate; rows appended in ServiceResult appear once
	 * the adapter is attached to the ListView.
	 */
	private List<HashMap<String, String>> list;
	private String chooseinter;
	/**
	 * Selected club ids, rebuilt by Send; null until Send first runs, which the submit button
	 * treats the same as empty.
	 */
	private List<String> li;
	/**
	 * Holds only the last id added in putAssociations; the request itself gets every id.
	 */
	public static String clubarray = "";
	/**
	 * Set in onCreate; the skip and submit paths call finish on it together with
	 * ChooseInterestResActivity.instance.
	 */
	public static RecommendAssociationsActivity instance = null;
	public static String associationsstate = "0";// 推荐完社团的状态，非零代表完成推荐，
													// 零代表还未进行推荐

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recommendassociations);
		instance = this;
		mbtn_skip = (Button) findViewById(R.id.btn_skip);
		mtxt_register_title = (TextView) findViewById(R.id.txt_register_title);
		mbtn_submitrecommendmass = (Button) findViewById(R.id.btn_submitrecommendmass);
		mlistview_recommendmass = (ListView) findViewById(R.id.listview_recommendmass);
		list = new ArrayList<HashMap<String, String>>();
		adapter = new RecommendAssociationsAdapter(list, RecommendAssociationsActivity.this);
		mtxt_register_title.setText("推荐社团");

		mbtn_skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dereferenced without a null check, so ChooseInterestResActivity.instance must
				// already be set when skip is tapped.
				ChooseInterestResActivity.instance.finish();
				RecommendAssociationsActivity.instance.finish();
			}
		});

		mbtn_submitrecommendmass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (li == null || li.isEmpty()) {
					Toast.makeText(getApplicationContext(), "请选择社团",
							Toast.LENGTH_LONG).show();
				} else {
					putAssociations();
				}
			}
		});
		// The interests arrive as one string in the starting intent and are sent as a single
		// "interest[]" entry.
		chooseinter = getIntent().getStringExtra("chooseinter");

		getAssociations();
	}

	/**
	 * 得到用户标签下的社团
	 */
	public void getAssociations() {
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// Signed as the MD5 of the API key, "getcorporation" and the uid, joined in that
			// order.
			params.add(new BasicNameValuePair("_sign", MD5
					.getMd5Value(Global.YYAPI_KEY + "getcorporation"
							+ UserInfoUtil.uid)));
			params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
			params.add(new BasicNameValuePair("interest[]", chooseinter));
			String url = "http://203.0.113.10/yyapi/common/getcorporation?";
			new CallWebServicePost(this, url, params, GETASSOCIATIONS).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交选择的社团
	 */
	public void putAssociations() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "regstep3" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));

		// Adds one "club[]" pair per selected id; three picks produce three pairs with the same
		// name, which is how the array is posted.
		for (int i = 0; i < li.size(); i++) {
			clubarray = li.get(i);
			params.add(new BasicNameValuePair("club[]", clubarray));
		}

		String url = "http://203.0.113.10/yyapi/user/regstep3";
		new CallWebServicePost(this, url, params, PUTASSOCIATIONS).start();
	}

	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		switch (stateno) {
		case GETASSOCIATIONS:
			try {
				// Rows are appended to list rather than replacing it, and the adapter is attached
				// only after every row has been added.
				if (jsonObject.getString("code").equals("2000")) {
					JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = new JSONObject(jsonArray.getString(i));
						HashMap<String, String> hashMap = new HashMap<String, String>();
						// The key is spelled "accsociations_id" both here and in Send; the two
						// must stay in step, or Send reads null ids.
						hashMap.put("accsociations_id", json.getString("id"));
						hashMap.put("associations_logo", json.getString("logo"));
						hashMap.put("associations_name",
								json.getString("clubname"));
						hashMap.put("associations_rank",
								json.getString("clublevel"));
						hashMap.put("associations_people_num",
								json.getString("people_num"));
						hashMap.put("associations_post_num",
								json.getString("post_num"));
						hashMap.put("associations_describe",
								json.getString("description"));
						list.add(hashMap);
					}
					mlistview_recommendmass.setAdapter(adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case PUTASSOCIATIONS:
			try {
				if (jsonObject.getString("code").equals("2000")) {
					ChooseInterestResActivity.instance.finish();
					RecommendAssociationsActivity.instance.finish();
					// Set only on a "2000" reply; a failed submit leaves it at "0" and keeps the
					// screen open with no message.
					associationsstate = "1";// 推荐完社团之后置为一代表推荐完成
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void Send(Object object) {
		HashMap<Integer, Boolean> state;
		try {
			state = adapter.stateHashMap;
			HashMap<Integer, Boolean> re = state;
			li = new ArrayList<String>();
			for (int i = 0; i < adapter.getCount(); i++) {
				if (re.get(i) != null) {
					String chubId = (String) ((HashMap<String, Object>) adapter
							.getItem(i)).get("accsociations_id");
					li.add(chubId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
