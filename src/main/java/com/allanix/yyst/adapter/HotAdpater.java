/*
 * Shows hot groups using TogetherAdapter's rows, taking the Context from the fragment's activity
 * at construction, so the fragment must already be attached.
 */
package com.allanix.yyst.adapter;

import android.support.v4.app.Fragment;

import com.allanix.yyst.utils.TogetherVO;

import java.util.List;

/**
 * 热门扎推列表，行与我的扎推(TogetherAdapter)相同
 */
public class HotAdpater extends TogetherAdapter {

	public HotAdpater(List<TogetherVO> list, Fragment fragment) {
		super(list, fragment.getActivity());
	}
}
