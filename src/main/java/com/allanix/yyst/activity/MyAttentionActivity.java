/*
 * Shows a fixed list of three posts. onCreate sets up the title bar and back button, then hands
 * the rows built in dataList to PostOffcialAdapter for the list view. No network call or saved
 * state is involved, so the rows exist only in memory for the life of the activity.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.PostOffcialAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAttentionActivity extends Activity {

	private PostOffcialAdapter postOffcialAdapter;
	private ListView mlistview_myattention;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView, because Android throws when a
		// window feature is requested after content has been added.
		setContentView(R.layout.activity_myattention);
		
		
		
		
		//标题
		TextView txt_center = (TextView) findViewById(R.id.text_title_info);
		txt_center.setText("我的关注");
		
		//返回按钮
		LinearLayout back = (LinearLayout) findViewById(R.id.lin_back_common);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 返回上一页面
				finish();
			}
		});
		
		
		mlistview_myattention = (ListView) findViewById(R.id.listview_myattention);
		postOffcialAdapter = new PostOffcialAdapter(dataList(), this);
		mlistview_myattention.setAdapter(postOffcialAdapter);
	}
	
	/**
	 * Returns three rows as string maps. The first row uses the keys No through No5. The other two
	 * rows use No8, No9, No00, No000, No0000 and No00000, and their values are identical.
	 */
	public List<HashMap<String, String>> dataList(){
		
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> pcA= new HashMap<String, String>();
		pcA.put("No", "官方公告");
		pcA.put("No1","2天前");
		pcA.put("No2", "我们的活动就是这样的,周一在大教室开会");
		pcA.put("No3", "120");
		pcA.put("No4","90");
		pcA.put("No5","分享");
		
		
		HashMap<String, String> pcB= new HashMap<String, String>();
		pcB.put("No8", "王同学");
		pcB.put("No9","2天前");
		pcB.put("No00", "这是王同学的话题");
		pcB.put("No000", "110");
		pcB.put("No0000","10");
		pcB.put("No00000","分享");
		
		
		HashMap<String, String> pcC= new HashMap<String, String>();
		pcC.put("No8", "王同学");
		pcC.put("No9","2天前");
		pcC.put("No00", "这是王同学的话题");
		pcC.put("No000", "110");
		pcC.put("No0000","10");
		pcC.put("No00000","分享");
		
		
		
		list.add(pcA);
		list.add(pcB);
		list.add(pcC);
		return list;
	}
	
	
	
}
