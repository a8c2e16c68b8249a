/*
 * Shows 15 generated pinned-post rows in a list view and stretches that list to the height of all
 * its rows. onCreateView inflates its view once and reuses it, and onActivityCreated fills the
 * list and then resizes it.
 */
package com.allanix.yyst.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.AssenceTopAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssenceCardFragment extends Fragment {
	private View mView;
	//精华帖列表
	private ListView topListView;
	private AssenceTopAdapter assenceTopAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On later calls the kept view is detached from its old parent so it can be returned
		// again.
		if(mView != null){
            ViewGroup parent = (ViewGroup) mView.getParent();
            if(parent != null)
                parent.removeView(mView);
        }else{
        	mView=inflater.inflate(R.layout.fragment_essence_card, container,false);
        }
		return mView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		topListView=(ListView) getActivity().findViewById(R.id.listview_assence);
		assenceTopAdapter=new AssenceTopAdapter(mlist(), getActivity(),2);
		topListView.setAdapter(assenceTopAdapter);
		// Must follow setAdapter, because the helper reads the adapter and does nothing without
		// one.
		Utility.setListViewHeightBasedOnChildren(topListView);
	}
	 public List<HashMap<String,String>> mlist(){
		 List<HashMap<String, String>> mlist=new ArrayList<HashMap<String, String>>();
		 for (int i = 0; i < 15; i++) {
			 HashMap<String, String> mdata=new HashMap<String, String>();
			 mdata.put("top","   ok!我们是置顶消息，后台以及管理控制"+i);
			 mlist.add(mdata);
		}	 
		 return mlist;
	 }
	 /**
	 * listview根据所有子项重新计算高度
	 */ 
	public static class Utility {
		public static void setListViewHeightBasedOnChildren(ListView listView) { 
		    // 获取ListView对应的Adapter 
		    ListAdapter listAdapter = listView.getAdapter(); 
		    if (listAdapter == null) { 
		        return; 
		    } 
		 
		    int totalHeight = 0; 
		    // measure(0, 0) passes unspecified specs, so each row reports its natural height; for
		    // example, 15 rows of 40 px with a 1 px divider give 600 + 14 = 614 px.
		    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目 
		        View listItem = listAdapter.getView(i, null, listView); 
		        listItem.measure(0, 0); // 计算子项View 的宽高 
		        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度 
		    } 
		 
		    ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度 
		    // params.height最后得到整个ListView完整显示需要的高度 
		    listView.setLayoutParams(params); 
		} 		
   } 
}
