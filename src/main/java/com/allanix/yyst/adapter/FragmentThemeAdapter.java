/*
 * Reuses EventAdapter's rows for activity lists held as string maps, by presenting the maps as a
 * List of EventVo. The wrapper list converts entries on demand, so nothing is copied and its size
 * follows the backing list.
 */
package com.allanix.yyst.adapter;

import android.content.Context;

import com.allanix.yyst.utils.EventVo;

import java.util.AbstractList;
import java.util.HashMap;
import java.util.List;

/**
 * 活动列表（活动页、最新/最热活动）的适配器：行与我的活动相同，沿用EventAdapter
 */
public class FragmentThemeAdapter extends EventAdapter {

	public FragmentThemeAdapter(final List<HashMap<String, String>> list, Context c) {
		//把每行的HashMap按位置转成EventVo，列表变化时随之变化
		super(new AbstractList<EventVo>() {
			@Override
			public EventVo get(int position) {
				// Each call builds a new EventVo. Both id and eid come from "activityid", and a
				// missing key leaves that field null.
				HashMap<String, String> map = list.get(position);
				EventVo vo = new EventVo();
				vo.setId(map.get("activityid"));
				vo.setEid(map.get("activityid"));
				vo.setTitle(map.get("title"));
				vo.setHeadimg(map.get("headimg"));
				vo.setsTime(map.get("sTime"));
				vo.seteTime(map.get("eTime"));
				vo.setState(map.get("state"));
				vo.setAddress(map.get("address"));
				return vo;
			}

			@Override
			public int size() {
				return list.size();
			}
		}, c);
	}
}
