/*
 * Base for page objects that keep the Context passed at construction and build their own root View
 * in getChild.
 */
package com.allanix.yyst.common;

import android.content.Context;
import android.view.View;

/**
 * 类名称：BaseUI
 * 类描述：基础页
 */
public abstract class BaseUI
{
	protected Context context;  

	public BaseUI(Context context)
	{
		this.context = context;
	}

	/**
	 * 基础页初始化的页面
	 * @return
	 */
	public abstract View getChild();
}
