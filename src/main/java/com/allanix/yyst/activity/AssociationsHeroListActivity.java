/*
 * Builds a leaderboard of club members ranked by how many posts each has in the club. It pages
 * through the same post-list endpoint as the club archive screen, counting posts per uid in a
 * LinkedHashMap. When the server reports code 2001, the per-user entries are copied out, sorted by
 * count and labelled with their rank for display.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社团英雄榜：按在社团发的说说数排名
 */
public class AssociationsHeroListActivity extends Activity implements ServiceCallBack {
	/**
	 * Request tag returned to ServiceResult, which ignores it because only one request type
	 * exists.
	 */
	private static final int GETASSOCIATIONSSAID = 0;
	// uid -> 昵称与说说数
	private LinkedHashMap<String, HashMap<String, String>> heroes;
	private ListView mlistview;
	private String associations_id;
	/**
	 * Advanced after every 2000 page so the next request fetches the following page.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_associationsherolist);
		((TextView) findViewById(R.id.text_title_info)).setText("英雄榜");
		findViewById(R.id.lin_back_common).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		associations_id = getIntent().getStringExtra("associations_id");
		heroes = new LinkedHashMap<String, HashMap<String, String>>();
		mlistview = (ListView) findViewById(R.id.listview);
		getAssociationsSaid();
	}

	/**
	 * 逐页取社团说说
	 */
	private void getAssociationsSaid() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the key, the action name and the uid, the same form the
		// archive screen uses for this action.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "clubshuoshuolist" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("clubid", associations_id));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("page", page + ""));
		String url = "http://203.0.113.10/yyapi/corporation/clubshuoshuolist";
		new CallWebServicePost(this, url, params, GETASSOCIATIONSSAID).start();
	}

	@Override
	public void ServiceResult(JSONObject json, int stateno) {
		try {
			// A 2000 response means more pages may follow, so paging continues. The 2001 branch is
			// the only one that displays results.
			if (json.getString("code").equals("2000")) {
				JSONArray array = new JSONArray(new JSONObject(json.getString("data")).getString("list"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = new JSONObject(array.getString(i));
					// Posts are grouped by uid. A user's nickname is taken from the first post of
					// theirs that is seen.
					HashMap<String, String> hero = heroes.get(object.getString("uid"));
					if (hero == null) {
						hero = new HashMap<String, String>();
						hero.put("nickname", object.getString("nickname"));
						hero.put("num", "0");
						heroes.put(object.getString("uid"), hero);
					}
					// The count is stored as a string, so it is parsed, incremented and turned
					// back into text. For example, "1" becomes "2".
					hero.put("num", Integer.parseInt(hero.get("num")) + 1 + "");
				}
				page = page + 1;
				getAssociationsSaid();
			} else if (json.getString("code").equals("2001")) {
				if (heroes.isEmpty()) {
					Toast.makeText(getApplicationContext(), "哇哦~貌似什么也没有哦~", Toast.LENGTH_SHORT).show();
				}
				// The list is a copy of the map's values, but the maps in it are shared, so the
				// rank labels written below also land in the map entries.
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>(heroes.values());
				Collections.sort(list, new Comparator<HashMap<String, String>>() {
					@Override
					public int compare(HashMap<String, String> a, HashMap<String, String> b) {
						// Descending by post count. Counts of 2 for A and 1 for B put A first.
						return Integer.parseInt(b.get("num")) - Integer.parseInt(a.get("num"));
					}
				});
				for (int i = 0; i < list.size(); i++) {
					// Uses the sorted index plus one, so the example gives "No.1  A" and "No.2
					// B", with A's count line reading "2条说说".
					list.get(i).put("rank", "No." + (i + 1) + "  " + list.get(i).get("nickname"));
					list.get(i).put("count", list.get(i).get("num") + "条说说");
				}
				mlistview.setAdapter(new SimpleAdapter(this, list, android.R.layout.simple_list_item_2,
						new String[] { "rank", "count" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			}
		} catch (Exception e) {
			// A parse failure stops paging, and no adapter is bound.
			e.printStackTrace();
		}
	}
}
