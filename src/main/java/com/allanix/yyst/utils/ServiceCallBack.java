/*
 * Delivers a JSON reply along with the request code the caller chose, which UserUtils switches on.
 */
package com.allanix.yyst.utils;

import org.json.JSONObject;

public interface ServiceCallBack {
	
public   void   ServiceResult(JSONObject re,int  stateno);

}
