/*
 * An activity with no title bar that reads provinces and their cities from a raw text resource,
 * shows them in two linked wheels and returns the choice to its caller. readData fills two
 * parallel lists, where the province at index i owns the city array at the same index. The
 * province wheel's change listener swaps the city wheel's adapter to keep that pairing. Confirm
 * returns province and city joined by a space under result code HOMETOWN; cancel finishes without
 * setting a result.
 */
package com.allanix.yyst.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.allanix.yyst.R;
import com.allanix.yyst.birthday.OnWheelChangedListener;
import com.allanix.yyst.birthday.WheelAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 家乡选择：省、市两个滚轮。选定后以"hometown"返回，结果码 HOMETOWN
 */
public class HomeTownDialog extends Activity {

	/**
	 * Sent as the result code, not a request code, so callers must compare it against resultCode.
	 */
	public static final int HOMETOWN = 3;

	private WheelView mid_province;
	private WheelView mid_city;
	private LinearLayout mlin_hometown_cancel; // 取消
	private Button mbtn_confirm; // 确定

	// 省份，及每个省份的城市（res/raw/hometown.txt，每行：省 市 市 ...）
	private List<String> provinces = new ArrayList<String>();
	private List<String[]> cities = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_hometown);

		mid_province = (WheelView) findViewById(R.id.id_province);
		mid_city = (WheelView) findViewById(R.id.id_city);
		mlin_hometown_cancel = (LinearLayout) findViewById(R.id.lin_hometown_cancel);
		mbtn_confirm = (Button) findViewById(R.id.btn_confirm);

		readData();
		mid_province.setAdapter(new ArrayWheelAdapter(provinces.toArray(new String[0])));
		// This needs at least one valid line in the resource. The city wheel starts with the first
		// province's cities, matching the province wheel's initial item 0.
		mid_city.setAdapter(new ArrayWheelAdapter(cities.get(0)));
		// 换省份时换城市列表
		mid_province.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(com.allanix.yyst.birthday.WheelView wheel, int oldValue, int newValue) {
				mid_city.setAdapter(new ArrayWheelAdapter(cities.get(newValue)));
				// Going back to item 0 keeps the city index inside the new array, which may be
				// shorter.
				mid_city.setCurrentItem(0);
			}
		});

		mlin_hometown_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HomeTownDialog.this.finish();
			}
		});

		mbtn_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int province = mid_province.getCurrentItem();
				Intent intent = new Intent();
				// For example, a line "A B C" with the second city chosen returns "A C".
				intent.putExtra("hometown", provinces.get(province) + " "
						+ cities.get(province)[mid_city.getCurrentItem()]);
				setResult(HOMETOWN, intent);
				finish();
			}
		});
	}

	private void readData() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.hometown), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Splitting on a single space means two spaces in a row give an empty name. Lines
				// with a province but no city are skipped, which keeps the two lists aligned.
				String[] names = line.trim().split(" ");
				if (names.length > 1) {
					provinces.add(names[0]);
					String[] city = new String[names.length - 1];
					System.arraycopy(names, 1, city, 0, city.length);
					cities.add(city);
				}
			}
			reader.close();
		} catch (Exception e) {
			// A read error keeps whatever lines were read before it.
			e.printStackTrace();
		}
	}

	private static class ArrayWheelAdapter implements WheelAdapter {
		private String[] items;

		ArrayWheelAdapter(String[] items) {
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		@Override
		public String getItem(int index) {
			return items[index];
		}

		@Override
		public int getMaximumLength() {
			// Returns 0 for an empty array.
			int max = 0;
			for (String item : items) {
				max = Math.max(max, item.length());
			}
			return max;
		}
	}
}
