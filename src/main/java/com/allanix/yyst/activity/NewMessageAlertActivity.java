/*
 * Builds a settings screen with a back control and a two-row list, sound then vibration, and hands
 * the list to NewMessageAlertAdapter. The adapter decides what each row does; this activity only
 * supplies the rows in that order.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.NewMessageAlertAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新消息提醒：声音、振动两个开关
 */
public class NewMessageAlertActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newmessagealert);
		((TextView) findViewById(R.id.text_title_info)).setText("新消息提醒");
		findViewById(R.id.lin_back_common).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 第0项声音，第1项振动（见NewMessageAlertAdapter）
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Each map carries only the "name" key, so any other per-row data has to come from the
		// adapter itself.
		for (String name : new String[] { "声音", "振动" }) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", name);
			list.add(map);
		}
		((ListView) findViewById(R.id.listview_message)).setAdapter(new NewMessageAlertAdapter(this, list));
	}
}
