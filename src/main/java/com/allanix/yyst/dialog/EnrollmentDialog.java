/*
 * Activity listing the 30 most recent years, newest first, for choosing an enrollment year.
 * onCreate reads the current year from a Calendar, then builds the rows with data(). A tap returns
 * the year label under extra "enrollment" with result code ENROLLMENT, and the back row finishes
 * without a result.
 */
package com.allanix.yyst.dialog;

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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.allanix.yyst.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class EnrollmentDialog extends Activity {

	public static final int ENROLLMENT = 7;

	private LinearLayout mlin_back_common;
	private TextView mtext_title_info;
	private ListView mlistview_enrollment;
	private SimpleAdapter adapter;

	/**
	 * Must be set before data() runs, and data() then counts it down, so after onCreate it no
	 * longer holds the current year.
	 */
	private int year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_enrollment);

		final Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR); // 获取当前年

		mlin_back_common = (LinearLayout) findViewById(R.id.lin_back_common);
		mtext_title_info = (TextView) findViewById(R.id.text_title_info);
		mlistview_enrollment = (ListView) findViewById(R.id.listview_enrollment);

		adapter = new SimpleAdapter(EnrollmentDialog.this, data(),
				R.layout.item_dialog_enrollment, new String[] { "year" },
				new int[] { R.id.txt_year });
		mlistview_enrollment.setAdapter(adapter);

		mtext_title_info.setText("入学年份");
		mlin_back_common.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EnrollmentDialog.this.finish();
			}
		});

		mlistview_enrollment.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Re-read because data() left the field 30 below the current year; the same
				// Calendar instance gives the year at creation time, so position p maps to Y minus
				// p, e.g. position 2 gives Y-2.
				year = calendar.get(Calendar.YEAR); // 获取当前年
				intent.putExtra("enrollment", (year - position) + "年");
				setResult(ENROLLMENT, intent);
				finish();
			}
		});

	}

	private ArrayList<HashMap<String, String>> data() {
		// 添加数据
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < 30; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Post-decrement: the first row (i = 0) gets the current year Y, the last (i = 29)
			// gets Y-29.
			map.put("year", year-- + "年");
			list.add(map);
		}
		return list;
	}
}
