/*
 * Loads an existing activity record from the server by the "id" intent extra and fills the title,
 * content, start time and end time into the form. It lets the user edit that record, with an emoji
 * panel and date-time pickers, and posts the update back. Each request goes through
 * CallWebServicePost with a request code, and the JSON reply comes back into ServiceResult, which
 * dispatches on that code. The emoji pages are built from reslist, so reslist must be filled
 * before getGridChildView runs. A successful update shows the server message and closes the
 * screen.
 */
package com.allanix.yyst.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.ExpressionAdapter;
import com.allanix.yyst.adapter.ExpressionPagerAdapter;
import com.allanix.yyst.dialog.DateTimePickDialogUtil;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.ExpandGridView;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.PasteEditText;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.SmileUtils;
import com.allanix.yyst.utils.UserInfoUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

//编辑 活动
public class EditorIssueActivity extends Activity implements ServiceCallBack {
	private TextView text_info_title;
	private EditText medit_title, medit_content;
	private TextView medit_bgtime,medit_edtime;
	private PasteEditText mEditTextContent;
	private LinearLayout image_close;
	private Button button_send;
	private ViewPager expressionViewpager;
	private LinearLayout mlin_bq;
	private ImageView mimage_bq;
	private String id;

	private InputMethodManager manager;
	private List<String> reslist;
	/**
	 * Emoji panel toggle: 1 means the panel is hidden and the next tap shows it, 0 means it is
	 * shown and the next tap hides it.
	 */
	int state = 1;
	/**
	 * Request codes passed to CallWebServicePost and switched on in ServiceResult to tell the
	 * update reply from the load reply.
	 */
	public static final int ADDACTIVITY = 0x00;
	public static final int GET_ACTIVITY = 0x01;
	private  String initStartDateTime = null;
	private String initEndDateTime = null ;
	
	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_release);
		text_info_title = (TextView) findViewById(R.id.text_info_title);
		text_info_title.setText(R.string.text_release_avtivity);
		
		medit_title=(EditText) findViewById(R.id.edit_title);
		medit_bgtime=(TextView) findViewById(R.id.edit_bgtime);
		medit_edtime=(TextView) findViewById(R.id.edit_edtime);
		medit_content=(EditText) findViewById(R.id.edit_content);
		
		medit_bgtime.setText(initStartDateTime);
		medit_edtime.setText(initEndDateTime);
		mlin_bq = (LinearLayout) findViewById(R.id.lin_bq);
		mimage_bq = (ImageView) this.findViewById(R.id.image_bq);
		mlin_bq.setVisibility(View.GONE);
		state = 1;

		// 表情部分
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		mEditTextContent = (PasteEditText) findViewById(R.id.edit_content);
		
		Intent it=getIntent();
		id=it.getStringExtra("id");
		// Needs id, so it must run after the extra is read; the reply later overwrites the form
		// fields in ServiceResult.
		getcontent();
		
		manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 表情list
		reslist = getExpressionRes(35);
		// 初始化表情viewpager
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

		mimage_bq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state == 1) {
					mlin_bq.setVisibility(View.VISIBLE);
					// Opening the emoji panel hides the soft keyboard so the two do not overlap.
					hideKeyboard();
					state = 0;
				} else {
					mlin_bq.setVisibility(View.GONE);
					state = 1;
				}

			}
		});
		// 时间点击事件
		medit_bgtime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog=
				new DateTimePickDialogUtil(EditorIssueActivity.this, initEndDateTime);
				dateTimePicKDialog.dateTimePicKDialog(medit_bgtime);
			}
		});
		medit_edtime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog= 
				new DateTimePickDialogUtil(EditorIssueActivity.this, initEndDateTime);
				dateTimePicKDialog.dateTimePicKDialog(medit_edtime);
			}
		});

		button_send = (Button) this.findViewById(R.id.button_send);
		button_send.setVisibility(View.GONE);
		image_close = (LinearLayout) this.findViewById(R.id.lin_close);
		// 关闭本页面
		image_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditorIssueActivity.this.finish();
			}
		});

	}

	// 发布
	public void subSendOnClick(View view) {
		// CheckNull shows a toast and returns false on the first empty field, so nothing is sent
		// until all four fields are filled.
		if (CheckNull()) {
			addActivity();
		}
	}
	// 获取编辑内容
	private void getcontent(){
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the API key, the action name and the user id, so it changes
		// with the logged-in user.
		params.add(new BasicNameValuePair("_sign",MD5.getMd5Value(Global.YYAPI_KEY+"editactivity"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("aid", id));
		String url="http://203.0.113.10/yyapi/activity/editactivity";
		CallWebServicePost webSP=new CallWebServicePost(this,url,params,GET_ACTIVITY);
		webSP.start();
	}
	//编辑活动
	public void addActivity(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "updateactivity" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("title", medit_title.getText().toString()));
		// The time fields show yyyy-MM-dd HH:mm, so ":00" appends the seconds; for example "…
		// 14:30" is sent as "… 14:30:00".
		params.add(new BasicNameValuePair("stime", medit_bgtime.getText().toString()+":00"));
		params.add(new BasicNameValuePair("etime", medit_edtime.getText().toString()+":00"));
		params.add(new BasicNameValuePair("content", medit_content.getText().toString()));
		String url = "http://203.0.113.10/yyapi/activity/updateactivity";
		CallWebServicePost webSP = new CallWebServicePost(this, url, params, ADDACTIVITY);
		webSP.start();

	}
	
	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		try {
			switch (stateno) {
			case ADDACTIVITY:
				// Only code "2000" is acted on; any other code is ignored with no message and the
				// screen stays open.
				if(jsonObject.getString("code").equals("2000")){  
					Toast.makeText(getApplicationContext(), jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
					finish();
				}
			break;
			case GET_ACTIVITY:
				if(jsonObject.getString("code").equals("2000")){  
					JSONObject jObject=new JSONObject(jsonObject.getString("data"));
					medit_title.setText(jObject.getString("title"));
					// The "explain" field becomes the content text, turned into a smiley-rendered
					// span before display.
					medit_content.setText(SmileUtils.getSmiledText(getApplicationContext(),jObject.getString("explain")));
			        String startTime= formatSeconds(jObject.getString("sTime"));
			        String endTime= formatSeconds(jObject.getString("eTime"));
					medit_bgtime.setText(startTime);
					medit_edtime.setText(endTime);
					
				}
		    break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 秒级时间戳转为 yyyy-MM-dd HH:mm
	public String  formatSeconds(String time){
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    @SuppressWarnings("unused")
		long lcc=Long.valueOf(time);
	    int i = Integer.parseInt(time);
	    String times = sdr.format(new Date(i * 1000L));
	    return times;
	}
	
	// 验证是否为空
	private boolean CheckNull() {
		// Checks run in form order (title, start, end, content), and trim makes whitespace-only
		// input count as empty.
		boolean temp = true;
		if (medit_title.getText().toString() == null
				|| medit_title.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入标题",
					Toast.LENGTH_LONG).show();
			temp = false;
		}else if (medit_bgtime.getText().toString() == null
				|| medit_bgtime.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), "请选择开始时间",
					Toast.LENGTH_LONG).show();
			temp = false;
		}else if (medit_edtime.getText().toString() == null
				|| medit_edtime.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), "请选择结束时间",
					Toast.LENGTH_LONG).show();
			temp = false;
		} else if (medit_content.getText().toString() == null
				|| medit_content.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入内容",
					Toast.LENGTH_LONG).show();
			temp = false;
		}
		
		return temp;
	}
	/**
	 * Page 1 takes reslist entries 0–19 (ee_1 to ee_20), and page 2 takes entry 20 to the end
	 * (ee_21 to ee_35). Each page gets "delete_expression" appended as its last cell.
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class.forName("com.allanix.yyst.utils.SmileUtils");
						// Reads the public static field named like "ee_1" from SmileUtils; its
						// String value is the text converted into a smiley span.
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(EditorIssueActivity.this, (String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils
								.isEmpty(mEditTextContent.getText())) {

							int selectionStart = mEditTextContent
									.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = mEditTextContent.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								// Looks back from the cursor to the last "[" to decide whether the
								// text just before the cursor is a whole emoji tag.
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									// If the text from "[" to the cursor is a known key, the whole
									// tag goes. For example, with "[" at index 3 and the cursor at
									// 8, characters 3–7 are removed; otherwise only the one
									// character before the cursor is removed.
									if (SmileUtils.containsKey(cs.toString()))
										mEditTextContent.getEditableText()
												.delete(i, selectionStart);
									else
										mEditTextContent.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
								} else {
									mEditTextContent.getEditableText().delete(
											selectionStart - 1,
											selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
				}

			}
		});
		return view;
	}

	/**
	 * Builds names "ee_1" to "ee_<count>" in order; a count of 0 or less gives an empty list.
	 */
	public List<String> getExpressionRes(int count) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= count; x++) {
			String filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;

	}

	private void hideKeyboard() {
		// Hides the keyboard only when the window is not already set to the hidden state and some
		// view holds focus, since the window token comes from that view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
