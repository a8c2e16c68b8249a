/*
 * Screen for publishing an activity, with a title, start and end times picked through
 * DateTimePickDialogUtil, and a content field that has an emoji panel. The panel is a two-page
 * ViewPager of grids built from the names ee_1 to ee_35. Tapping a cell either appends a smiley to
 * the content or deletes backwards from the cursor. subSendOnClick validates the four fields and
 * then posts them together with UserInfoUtil.uid to the addactivity endpoint. ServiceResult
 * handles the ADDACTIVITY reply, showing a toast and closing the screen on success. In onCreate,
 * reslist must be filled before getGridChildView runs, because the grid pages read it.
 */
package com.allanix.yyst.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 发布
 * 
 */
public class ReleaseActivity extends Activity implements ServiceCallBack {

	// 标题栏标题
	private TextView text_info_title;

	
	/**
	 * Layout that closes the screen when tapped.
	 */
	private LinearLayout image_close;
	// 活动标题编辑框
	private EditText medit_title;
	// 开始时间编辑框
	private TextView starttext;
	// 结束时间编辑框
	private TextView endtext;
	// 活动内容编辑框
	private EditText medit_content;
	// 表情布局
	private LinearLayout mlin_bq;
	// 表情图片
	private ImageView mimage_bq;
	
	// 发布按钮
	private Button button_send;
	
	// 新增活动
	public static final int ADDACTIVITY = 0;
	// 表情面板状态
	int state=1;

	/**
	 * The lint suppression is needed because medit_content and mEditTextContent are both bound to
	 * R.id.edit_content, which is one view under two types.
	 */
	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_release);

		text_info_title = (TextView) findViewById(R.id.text_info_title);
		text_info_title.setText(R.string.text_release_avtivity);

		medit_title = (EditText) findViewById(R.id.edit_title);
		starttext = (TextView) findViewById(R.id.edit_bgtime);
		endtext = (TextView) findViewById(R.id.edit_edtime);
		medit_content = (EditText) findViewById(R.id.edit_content);
		mlin_bq = (LinearLayout) findViewById(R.id.lin_bq);
		mimage_bq = (ImageView) findViewById(R.id.image_bq);
		// The panel starts hidden, which matches state 1; state 0 means the panel is shown.
		mlin_bq.setVisibility(View.GONE);
		state=1;
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		mEditTextContent = (PasteEditText) findViewById(R.id.edit_content);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// 表情list
		reslist = getExpressionRes(35);
		// 初始化表情viewpager
		List<View> views = new ArrayList<View>();
		// Page 1 holds ee_1 to ee_20 and page 2 holds ee_21 to ee_35, and each page ends with a
		// delete key.
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

		// 表情
		mimage_bq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the panel also hides the soft keyboard; closing it does not bring the
				// keyboard back.
				if (state==1) {
					mlin_bq.setVisibility(View.VISIBLE);
					hideKeyboard();
					state=0;
				}else{
					mlin_bq.setVisibility(View.GONE);
					state=1;
				}
				
			}
		});
		// 开始时间选择按钮
		starttext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is given the TextView to fill, together with an initial value that is
				// null here.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						ReleaseActivity.this, initStartDateTime);
				dateTimePicKDialog.dateTimePicKDialog(starttext);
			}
		});
		// 结束时间选择按钮
		endtext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						ReleaseActivity.this, initEndDateTime);
				dateTimePicKDialog.dateTimePicKDialog(endtext);
			}
		});

		//发布按钮（隐藏）
		button_send = (Button) findViewById(R.id.button_send);
		// The send button stays hidden, and submission goes through subSendOnClick.
		button_send.setVisibility(View.GONE);

		//关闭界面
		image_close = (LinearLayout) findViewById(R.id.lin_close);
		image_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	/**
	 * 提交活动的发布
	 * 
	 * @param view
	 */
	public void subSendOnClick(View view) {
		// Nothing is sent unless every field passes CheckNull.
		if (CheckNull()) {
			addActivity();
			}
	}
	/**
	 * 添加组织活动
	 */
	public void addActivity(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the API key, the endpoint name and the uid, and the uid is
		// also sent as its own parameter.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
				+"addactivity"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("title", medit_title.getText().toString()));
		// Seconds are appended to the picked times, so a value ending in 18:30 is sent as
		// 18:30:00.
		params.add(new BasicNameValuePair("stime", starttext.getText().toString()+":00"));
		params.add(new BasicNameValuePair("etime", endtext.getText().toString()+":00"));
		params.add(new BasicNameValuePair("content", medit_content.getText().toString()));

		String url = "http://203.0.113.10/yyapi/activity/addactivity";
		new CallWebServicePost(this, url, params, ADDACTIVITY).start();

	}

	@Override
	public void ServiceResult(JSONObject rs, int stateno) {
		switch (stateno) {
			case ADDACTIVITY:
				try {
					JSONObject res = rs;
					// "2000" shows a success toast and closes the screen, and "9000" shows the
					// server's message; any other code produces no feedback.
					if (res.getString("code").equals("2000")) {
						Toast.makeText(getApplicationContext(),
								"发布成功", Toast.LENGTH_SHORT).show();
						finish();
					} else if (res.getString("code").equals("9000")) {
						Toast.makeText(getApplicationContext(),
								res.getString("message"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					// Reached when rs is null or lacks "code" or "message"; the user sees a
					// failure toast.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"发布失败", Toast.LENGTH_SHORT).show();
				}
			default:
				break;
		}
	}
	/**
	 * 验证活动信息是否完整
	 **/
	private boolean CheckNull() {
		boolean temp = true;
		// Each value is trimmed, so whitespace-only input counts as empty. The checks run in the
		// order title, start, end, content and report only the first empty field.
		if (medit_title.getText().toString() == null
				|| medit_title.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入标题", Toast.LENGTH_LONG).show();
			temp=false;
		} else if (starttext.getText().toString() == null
				|| starttext.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), "请选择开始时间",
					Toast.LENGTH_LONG).show();
			temp=false;
		} else if (endtext.getText().toString() == null
				|| endtext.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), "请选择结束时间",
					Toast.LENGTH_LONG).show();
			temp=false;
		} else if (medit_content.getText().toString() == null
				|| medit_content.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入内容",
					Toast.LENGTH_LONG).show();
			temp=false;
		}
		return  temp;
	}
	//初始化开始时间
	private String initStartDateTime = null;
	//初始化结束时间
	private String initEndDateTime = null;

	// 表情列表
	private List<String> reslist;
	// 表情viewpager
	private ViewPager expressionViewpager;
	/**
	 * Same view as medit_content, typed as PasteEditText so the emoji handler can append and
	 * delete in it.
	 */
	private PasteEditText mEditTextContent;
	private InputMethodManager manager;

	/**
	 * 表情页界面
	 *
	 * @param i 页码
	 * @return
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		final List<String> list = new ArrayList<String>();
		// For page 1, subList(0, 20) gives ee_1 to ee_20, and subList(20, size) gives the
		// remaining 15; any other page number yields only the delete key.
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		// The delete key is always the last cell, so page 1 has 21 cells and page 2 has 16.
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = (String) expressionAdapter.getItem(position);
				// Every exception is swallowed, so a failed reflection lookup makes the tap do
				// nothing.
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// The cell name is looked up as a public static field of SmileUtils, and
						// its String value is turned into smiley text and appended at the end of
						// the content, not at the cursor.
						Class<?> clz = Class
								.forName("com.allanix.yyst.utils.SmileUtils");
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(
								ReleaseActivity.this,
								(String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {
							int selectionStart;
							selectionStart = mEditTextContent
									.getSelectionStart();// 获取光标的位置
							// Nothing is deleted when the cursor is at position 0.
							if (selectionStart > 0) {
								String body = mEditTextContent.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								// If the text before the cursor contains "[", the slice from the
								// last "[" to the cursor is tested. When it is a SmileUtils key,
								// the whole token is removed; otherwise only one character is. For
								// example, with text "hi[x]" and the cursor at 5, i is 2, and
								// "[x]" is removed if it is a key.
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										mEditTextContent.getEditableText()
												.delete(i, selectionStart);
									else
										mEditTextContent.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
								} else {
									// With no "[" before the cursor, only the character just
									// before it is removed.
									mEditTextContent.getEditableText().delete(
											selectionStart - 1, selectionStart);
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
	 * 获取表情
	 *
	 * @param count
	 * @return
	 */
	public List<String> getExpressionRes(int count) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= count; x++) {
			// Builds names ee_1 up to ee_count, so a count of 0 gives an empty list.
			String filename = "ee_" + x;
			reslist.add(filename);
		}
		return reslist;
	}
	private void hideKeyboard() {
		// The keyboard is hidden only when the input mode is not already STATE_HIDDEN and some
		// view has focus, since the window token comes from the focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
