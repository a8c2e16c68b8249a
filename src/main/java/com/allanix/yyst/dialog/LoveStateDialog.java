/*
 * Activity offering a fixed list of relationship-status labels and returning the tapped one. The
 * lovestates array feeds both data(), which wraps each label in a map under key "lovestate" for
 * DialogLoveStateAdapter, and the click handler, which returns the label at the tapped index under
 * extra "lovestate" with result code LOVESTATE. The cancel row finishes without a result.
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

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.DialogLoveStateAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class LoveStateDialog extends Activity {

	public static final int LOVESTATE = 4;

	private ListView mlistview_lovestae;
	private DialogLoveStateAdapter adapter;

	private LinearLayout mlin_lovestate_cancel; // 取消

	/**
	 * Row order equals array order, so a label's index here is the list position that returns it;
	 * reordering the array changes both together.
	 */
	private String[] lovestates = { "保密", "初恋还在", "单身", "关系很难解释", "刚交往", "热恋中",
			"刚分手" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_lovestate);

		mlin_lovestate_cancel = (LinearLayout) findViewById(R.id.lin_lovestate_cancel);

		mlistview_lovestae = (ListView) findViewById(R.id.listview_lovestate);
		adapter = new DialogLoveStateAdapter(data(), LoveStateDialog.this);
		mlistview_lovestae.setAdapter(adapter);
		mlistview_lovestae.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Scans for the entry whose index equals position; a position outside the array
				// matches nothing, so no result is set and the activity stays open.
				for (int i = 0; i < lovestates.length; i++) {
					if (position == i) {
						Intent intent = new Intent();
						intent.putExtra("lovestate", lovestates[i]);
						setResult(LOVESTATE, intent);
						LoveStateDialog.this.finish();
					}
				}
			}
		});

		mlin_lovestate_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoveStateDialog.this.finish();
			}
		});
	}

	private ArrayList<HashMap<String, String>> data() {
		// 添加数据
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < lovestates.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("lovestate", lovestates[i]);
			list.add(map);
		}
		return list;
	}
}
