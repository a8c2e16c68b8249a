/*
 * Lets the user pick a school and hands the choice back to the screen that started it as an
 * activity result. On creation it reads latitude and longitude from the starting intent and
 * requests schools near that point. The search button instead requests schools whose names match
 * the typed text. Both requests are tagged with a state number, and their JSON replies arrive in
 * ServiceResult, which fills the shared list the adapter shows. Tapping a row returns its name,
 * abbreviation and id with result code GETSCHOOLINFOLITS and closes the screen.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.ChooseSchoolAdapter;
import com.allanix.yyst.common.LoadingProgressDialogFull;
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
 * 选择学校
 * 
 */
public class ChooseSchoolActivity extends Activity implements ServiceCallBack {

	/**
	 * These state numbers go out with each request so that ServiceResult can tell a nearby-school
	 * reply (1) from a name-search reply (2).
	 */
	public static final int CHOOSE_SCHOOL = 0x01;
	public static final int SEARCH_SCHOOL = 0x02;
	/**
	 * This is the result code set when a school is chosen, and the caller compares against it;
	 * unlike the request codes it is not final.
	 */
	public static int GETSCHOOLINFOLITS = 0x05;

	private LinearLayout mlin_register_back; // 返回
	private LinearLayout mlin_searchschool; // 搜索
	private TextView mtxt_registerback_title;
	private EditText medt_schoolname;

	private InputMethodManager manager;

	/**
	 * The coordinates come from the starting intent as strings and are sent unchanged, longitude
	 * as jd and latitude as wd.
	 */
	private String latitude;
	private String lontitude;

	/**
	 * Each row is a map with school_name, id, abbreviation and, for nearby results only, km; the
	 * adapter reads this same list, so clearing or filling it changes what is shown.
	 */
	private List<HashMap<String, String>> list; // 学校列表

	private ListView mlistview_school;
	private ChooseSchoolAdapter adapter;
	private LoadingProgressDialogFull mloadingFull;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_chooseschool);

		// The dialog is shown before the first request and is dismissed in ServiceResult on both
		// success and failure.
		mloadingFull = LoadingProgressDialogFull.createDialog(ChooseSchoolActivity.this);
		mloadingFull.show();

		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

		mlin_register_back = (LinearLayout) findViewById(R.id.lin_register_back);
		mlin_searchschool = (LinearLayout) findViewById(R.id.lin_searchschool);
		mtxt_registerback_title = (TextView) findViewById(R.id.txt_registerback_title);
		medt_schoolname = (EditText) findViewById(R.id.edt_schoolname);
		mlistview_school = (ListView) findViewById(R.id.listview_school);
		// The adapter wraps this list instance, so the list is created before the adapter and is
		// cleared and refilled, never replaced.
		list = new ArrayList<HashMap<String, String>>();
		adapter = new ChooseSchoolAdapter(list, ChooseSchoolActivity.this);
		mtxt_registerback_title.setText("选择所在学校");

		mlin_register_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				finish();
			}
		});
		mlistview_school.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hideKeyboard();
				Intent intent = new Intent();
				// The position indexes list directly, which matches the rows because the adapter
				// is backed by list.
				intent.putExtra("school_name", list.get(position).get("school_name"));
				intent.putExtra("abbreviation", list.get(position).get("abbreviation"));
				intent.putExtra("school_id", list.get(position).get("id"));
				setResult(GETSCHOOLINFOLITS, intent);
				finish();
			}
		});
		mlin_searchschool.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text and one-character text are rejected with a toast; for example "ab"
				// has length 2 and passes.
				if (medt_schoolname.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请输入查找内容", 1).show();
				} else if (medt_schoolname.getText().length() < 2) {
					Toast.makeText(getApplicationContext(), "关键字不能少于2个字符", 1).show();
				} else {
					mloadingFull.show();
					// Old rows are cleared before the search so that the reply replaces the list
					// rather than adding to it.
					list.clear();
					searchSchool();
					adapter.notifyDataSetChanged();
				}
			}
		});

		Intent intent = getIntent();
		// These are read before chooseSchool runs, because that request sends them.
		latitude = intent.getStringExtra("latitude");
		lontitude = intent.getStringExtra("lontitude");

		chooseSchool();
	}

	/**
	 * 关闭软键盘方法
	 */
	private void hideKeyboard() {
		// The input method is only asked to hide when the window is not already in hidden-keyboard
		// mode and some view holds focus, since the window token comes from that focused view.
		if ((this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
				&& (getCurrentFocus() != null))
			this.manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 获取当前位置学校接口
	 */
	public void chooseSchool() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the API key followed by the endpoint name, so each endpoint
		// gets its own _sign value.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "getschool")));
		params.add(new BasicNameValuePair("jd", lontitude));
		params.add(new BasicNameValuePair("wd", latitude));
		String url = "http://203.0.113.10/yyapi/common/getschool?";
		// The CHOOSE_SCHOOL tag routes the reply to the first branch of ServiceResult.
		new CallWebServicePost(this, url, params, CHOOSE_SCHOOL).start();
	}

	/**
	 * 按名称查找学校接口
	 */
	public void searchSchool() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "getschoolbyname")));
		// This sends the raw text of the search box, which the click handler has already checked
		// to be at least two characters.
		params.add(new BasicNameValuePair("schoolname", medt_schoolname.getText().toString()));
		String url = "http://203.0.113.10/yyapi/common/getschoolbyname?";
		new CallWebServicePost(this, url, params, SEARCH_SCHOOL).start();
	}

	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		try {
			switch (stateno) {
			case CHOOSE_SCHOOL:
				// Rows are added only when code is 2000; any other code adds nothing but still
				// dismisses the dialog.
				if (jsonObject.getString("code").equals("2000")) { // 判断是否请求成功
					// data holds a JSON array as a string, so it is parsed a second time, and each
					// element becomes one row.
					JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = (JSONObject) jsonArray.get(i);
						HashMap<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("school_name", json.getString("school_name"));
						dataMap.put("id", json.getString("id"));
						dataMap.put("km", json.getString("km"));
						dataMap.put("abbreviation", json.getString("abbreviation"));
						list.add(dataMap);
					}
					// Setting the adapter after the rows are added makes the list show them.
					mlistview_school.setAdapter(adapter);
				}
				break;
			case SEARCH_SCHOOL:
				// This branch reads data directly, and its rows carry no km key; a reply without a
				// parsable data array throws and ends in the catch block.
				JSONArray jArray = new JSONArray(jsonObject.getString("data"));
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json = (JSONObject) jArray.get(i);
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("school_name", json.getString("school_name"));
					dataMap.put("id", json.getString("id"));
					dataMap.put("abbreviation", json.getString("abbreviation"));
					list.add(dataMap);
				}
				mlistview_school.setAdapter(adapter);
				break;
			}
			// The dialog is dismissed on every path that does not throw, including unknown state
			// numbers.
			mloadingFull.dismiss();
		} catch (Exception e) {
			// Any parse error, such as a missing key, shows a not-found toast and closes the
			// dialog; rows added before the error stay in list.
			Toast.makeText(getApplicationContext(), "未找到数据", 0).show();
			mloadingFull.dismiss();
			e.printStackTrace();
		}
	}
}
