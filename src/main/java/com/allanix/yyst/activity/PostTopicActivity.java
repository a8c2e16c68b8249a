/*
 * Composes a text post with inline emoticons and an anonymity checkbox, then sends it to the
 * add-post service for the board in typeid. onCreate builds a two-page emoticon pager from 35
 * names, lets the add-face control toggle the emoticon panel (hiding the keyboard when it opens),
 * and wires the send control to addTogether. The reply arrives in ServiceResult, which shows the
 * server message and, on code "2000", finishes with result code 10001. Subclasses reuse this flow
 * by changing typeid or overriding addTogether.
 */
package com.allanix.yyst.activity;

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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.ExpressionAdapter;
import com.allanix.yyst.adapter.ExpressionPagerAdapter;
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
 * 发帖：文字和表情，可匿名；默认发到广场(typeid 5)，成功后返回 10001 让列表刷新
 */
public class PostTopicActivity extends Activity implements ServiceCallBack {

	// 发帖
	public static final int ADDTOGETHER = 0;
	// 帖子所属的扎推，广场为5
	protected String typeid = "5";
	// 帖子内容
	private PasteEditText medit_content;
	// 匿名
	private CheckBox mche_ano;
	// 表情布局
	private LinearLayout mlin_bq;
	// 表情面板状态
	int state = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_posttopic);

		medit_content = (PasteEditText) findViewById(R.id.edit_invitation_content);
		mche_ano = (CheckBox) findViewById(R.id.che_ano);
		mlin_bq = (LinearLayout) findViewById(R.id.lin_bq);
		// The panel starts hidden, matching the initial state value of 1.
		mlin_bq.setVisibility(View.GONE);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// 表情
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		// Produces names ee_1 to ee_35; page 1 takes the first 20 and page 2 the remaining 15,
		// each followed by a delete key.
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		views.add(getGridChildView(1));
		views.add(getGridChildView(2));
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
		findViewById(R.id.lin_addface).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A state of 1 means the panel is hidden. Opening it also hides the keyboard, but
				// closing it does not bring the keyboard back.
				if (state == 1) {
					mlin_bq.setVisibility(View.VISIBLE);
					hideKeyboard();
					state = 0;
				} else {
					mlin_bq.setVisibility(View.GONE);
					state = 1;
				}
			}
		});

		// 关闭
		findViewById(R.id.lin_back_common).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 发表
		findViewById(R.id.lin_send).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addTogether();
			}
		});
	}

	/**
	 * 发帖
	 */
	public void addTogether() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the API key, "addtogether" and the uid.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
				+ "addtogether" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("typeid", typeid));
		// getText().toString() drops the image spans, so emoticons are sent as their text codes.
		params.add(new BasicNameValuePair("content", medit_content.getText().toString()));
		// Sends "1" when the box is checked and "0" otherwise.
		params.add(new BasicNameValuePair("anonymity", mche_ano.isChecked() ? "1" : "0"));

		String url = "http://203.0.113.10/yyapi/together/addtogether";
		new CallWebServicePost(this, url, params, ADDTOGETHER).start();
	}

	@Override
	public void ServiceResult(JSONObject rs, int stateno) {
		switch (stateno) {
		case ADDTOGETHER:
			try {
				// The message is shown for every reply, whether it succeeded or failed.
				Toast.makeText(getApplicationContext(), rs.getString("message"),
						Toast.LENGTH_SHORT).show();
				if (rs.getString("code").equals("2000")) {
					// Only success closes the screen; on any other code the typed content stays so
					// the user can retry.
					setResult(10001);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	// 表情列表
	private List<String> reslist;
	// 表情viewpager
	private ViewPager expressionViewpager;
	private InputMethodManager manager;

	/**
	 * 表情页界面
	 *
	 * @param i 页码
	 */
	private View getGridChildView(int i) {
		// Each page is a separate grid; i picks the slice of reslist, and any other value of i
		// gives a page holding only the delete key.
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			// subList(0, 20) needs at least 20 names; with 35 names, page 2 holds indices 20 to
			// 34.
			list.addAll(reslist.subList(0, 20));
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		// The delete key is always the last cell on each page.
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (!filename.equals("delete_expression")) { // 不是删除键，显示表情
						// The cell's name is looked up by reflection as a public static field of
						// SmileUtils. Its String value becomes a smiley span appended at the end
						// of the text, not at the cursor.
						Class<?> clz = Class.forName("com.allanix.yyst.utils.SmileUtils");
						Field field = clz.getField(filename);
						medit_content.append(SmileUtils.getSmiledText(
								PostTopicActivity.this, (String) field.get(null)));
					} else if (!TextUtils.isEmpty(medit_content.getText())) { // 删除文字或者表情
						int selectionStart = medit_content.getSelectionStart();// 获取光标的位置
						// At position 0 there is nothing left of the cursor, so nothing is
						// deleted.
						if (selectionStart > 0) {
							String tempStr = medit_content.getText().toString()
									.substring(0, selectionStart);
							int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
							// If the text from the last "[" up to the cursor is a known emoticon
							// code, the whole code goes in one step. For example, with an emoticon
							// code starting at index 2 and the cursor at its end, delete(2,
							// cursor) removes it entirely; otherwise only one character is
							// removed.
							if (i != -1 && SmileUtils.containsKey(tempStr.substring(i))) {
								medit_content.getEditableText().delete(i, selectionStart);
							} else {
								medit_content.getEditableText().delete(selectionStart - 1,
										selectionStart);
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
	 */
	public List<String> getExpressionRes(int count) {
		// For example, count 3 gives ee_1, ee_2 and ee_3; these names must match field names in
		// SmileUtils for the reflection lookup in the grid to succeed.
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= count; x++) {
			reslist.add("ee_" + x);
		}
		return reslist;
	}

	private void hideKeyboard() {
		// The keyboard is hidden only when the window's input mode is not already hidden and some
		// view has focus, because the window token comes from the focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
