/*
 * Shows notification settings as rows with a label and a Switch: row 0 controls message sound and
 * row 1 controls vibration. Each switch is set from the "yyIscheck" preferences, where keys "5"
 * and "6" default to "1" (on). Toggling a switch updates the chat SDK options, the HXSDKHelper
 * model and the stored preference. Both on and off leave message notifications enabled.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.allanix.yyst.R;
import com.allanix.yyst.controller.HXSDKHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewMessageAlertAdapter extends BaseAdapter{
	private ArrayList<HashMap<String, String>> arrayList;
	private LayoutInflater mInflater;
	private Context context;
	private EMChatOptions chatOptions;
	/**
	 * Holds the "5" and "6" values before they are written to preferences, shared by the listeners
	 * of all rows.
	 */
	private Map<String,String> map = new HashMap<String, String>();
	
	public NewMessageAlertAdapter(Context context,ArrayList<HashMap<String, String>> arrayList){
		this.arrayList = arrayList;		
		this.context = context;
		mInflater = LayoutInflater.from(context);
		chatOptions = EMChatManager.getInstance().getChatOptions();
	}
	
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_newmessagealert, null);
			holder.mtxt_message = (TextView) convertView.findViewById(R.id.txt_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Switch msw_message = (Switch) convertView.findViewById(R.id.sw_message);
		// The old listener is cleared before setChecked, so restoring state on a recycled row does
		// not fire a change that would rewrite preferences or SDK options.
		msw_message.setOnCheckedChangeListener(null);
		holder.mtxt_message.setText(arrayList.get(position).get("name"));
		
		final SharedPreferences ischeckpPreferences = context.getSharedPreferences("yyIscheck", Context.MODE_PRIVATE);
		// getItemId returns the position, so this is row 0: key "5" stored as "1", or absent,
		// turns the switch on, and any other stored value turns it off.
		if (getItemId(position) ==0){
			try {
				if (ischeckpPreferences.getString("5", "1").equals("1")){
					msw_message.setChecked(true);
				}
				else {
					msw_message.setChecked(false);
				}
			} catch (Exception e) {
			}
		}
		// Row 1 reads key "6" the same way, with "1" as the default.
		if (getItemId(position) ==1){
			try {
				if (ischeckpPreferences.getString("6", "1").equals("1")){
					msw_message.setChecked(true);
				}
				else {
					msw_message.setChecked(false);
				}
			} catch (Exception e) {
			}
		}
		msw_message.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				SharedPreferences ischeckpPreferences = context.getSharedPreferences("yyIscheck", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = ischeckpPreferences.edit();
				// Branches on the captured position, 0 for sound and 1 for vibrate; any other row
				// writes nothing but still commits.
				switch (position) {
				case 0:
					if (isChecked){
						chatOptions.setNotificationEnable(true);
						EMChatManager.getInstance().setChatOptions(chatOptions);
						HXSDKHelper.getInstance().getModel().setSettingMsgNotification(true);  
						chatOptions.setNoticeBySound(true);
						HXSDKHelper.getInstance().getModel().setSettingMsgSound(true);
						map.put("5", "1");
					}
					else {
					    // Turning sound off keeps notifications enabled and clears only the sound
					    // flag in the options and the model.
					    chatOptions.setNotificationEnable(true);
				        EMChatManager.getInstance().setChatOptions(chatOptions);
				        HXSDKHelper.getInstance().getModel().setSettingMsgNotification(true);  
				        chatOptions.setNoticeBySound(false);
						HXSDKHelper.getInstance().getModel().setSettingMsgSound(false);
						map.put("5", "0");
					}
				    // map.get returns the value just put by either branch, so "1" or "0" is
				    // stored.
				    editor.putString("5", map.get("5"));
					break;
				case 1:
					// Turning vibrate on or off also keeps notifications enabled and changes only
					// the vibrate flag.
					if (isChecked){
						map.put("6", "1");
						chatOptions.setNotificationEnable(true);
				        EMChatManager.getInstance().setChatOptions(chatOptions);
				        HXSDKHelper.getInstance().getModel().setSettingMsgNotification(true);  
				        chatOptions.setNoticedByVibrate(true);
						HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(true);			
					}
					else {
					    chatOptions.setNotificationEnable(true);
				        EMChatManager.getInstance().setChatOptions(chatOptions);
				        HXSDKHelper.getInstance().getModel().setSettingMsgNotification(true);  
				        chatOptions.setNoticedByVibrate(false);
						HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(false);
						map.put("6", "0");
					}
				    editor.putString("6", map.get("6"));
					break;
				default:
					break;
				}
				// commit writes synchronously, and its boolean result is ignored.
				editor.commit();
			}
		});
		return convertView;
	}
	
    public final class ViewHolder {
        public TextView mtxt_message;
        public Switch msw_message;
    }

   

}
