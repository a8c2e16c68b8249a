/*
 * Binds a club's member rows, each a string map, to items showing the real name, duty name, avatar
 * and a friend button labelled with the row's "friendstate". Tapping an avatar whose heading is
 * neither empty nor "null" opens that user's profile. Tapping the friend button while logged in
 * saves the row position, fetches the member's user info, builds the vo field from that reply, and
 * then adds or deletes the friend depending on the row label. The add and delete replies update
 * the local friend store from vo, show a toast and send "refresh" to the context, which must
 * implement SendMessage. Because vo is filled by the info reply and read by the later replies, the
 * info request must come first.
 */
package com.allanix.yyst.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.activity.OtherUserInfoActivity;
import com.allanix.yyst.db.LocalFriendDao;
import com.allanix.yyst.utils.AsynchronizationImage;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.FriendVo;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AssociationsMemberAdapter extends BaseAdapter implements
		ServiceCallBack {
	private ArrayList<HashMap<String, String>> arrayList;
	private SendMessage sendMessage;
	private LayoutInflater myInflater;
	private Context context;
	/**
	 * Latest login-check result; it is overwritten on each tap.
	 */
	private boolean flag;
	/**
	 * A single holder field is shared by all rows and reassigned on every getView call.
	 */
	ViewHolder holder = null;
	/**
	 * These three codes are passed to CallWebServicePost and switched on in ServiceResult to tell
	 * the replies apart.
	 */
	private static final int FRIEND_COOD = 10011;
	private static final int FRIEND_ADD = 10012;
	private static final int FRIEND_CANCLE = 10013;
	private List<FriendVo> list;
	private List<FriendVo> Alllist;
	/**
	 * Filled by the FRIEND_COOD reply and read by the FRIEND_ADD and FRIEND_CANCLE replies.
	 */
	private FriendVo vo;
	/**
	 * The context must implement SendMessage, or the cast throws. It must also be an Activity,
	 * because the login branch casts it for overridePendingTransition.
	 */
	public AssociationsMemberAdapter(ArrayList<HashMap<String, String>> arrayList, Context context) {
		try {
			flag = CheckLogoUtil.check(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.arrayList = arrayList;
		this.context = context;
		this.myInflater = LayoutInflater.from(context);
		 Alllist = new ArrayList<FriendVo>();
		sendMessage = (SendMessage) context;
	}
	
	public int getCount() {
		return arrayList.size();
	}

	public Object getItem(int position) {
		return arrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = myInflater.inflate(R.layout.item_associationsmember,
					null);
			holder.mlin_addfriend = (LinearLayout) convertView.findViewById(R.id.lin_addfriend);
			holder.mimg_heading = (ImageView) convertView
					.findViewById(R.id.img_heading);
			holder.mtxt_realname = (TextView) convertView
					.findViewById(R.id.txt_realname);
			holder.mtxt_dutyname = (TextView) convertView
					.findViewById(R.id.txt_dutyname);
			holder.txt_addfriend = (TextView) convertView
					.findViewById(R.id.txt_addfriend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
	
		// A missing key throws NullPointerException on the first absent value, which is caught and
		// printed; the later text fields then keep their recycled contents.
		try {
			holder.mtxt_realname.setText(arrayList.get(position).get("realname").toString());
			holder.mtxt_dutyname.setText(arrayList.get(position).get("dutyname").toString());
			holder.txt_addfriend.setText(arrayList.get(position).get("friendstate").toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		/**
		 * 是否显示好友按钮
		 * **/
		if(arrayList.get(position).get("type").equals("0")){
			// Type "0" hides the friend button; any other type shows it.
			holder.mlin_addfriend.setVisibility(View.GONE);
		}else{
			holder.mlin_addfriend.setVisibility(View.VISIBLE);
		}
		FriendVo vo = new FriendVo();
		vo.setFuid(arrayList.get(position).get("uid"));
		vo.setSex(arrayList.get(position).get("sex"));
		if(arrayList.get(position).get("heading").equals("")){
			vo.setHeadimg("123");
		}else{
			vo.setHeadimg(arrayList.get(position).get("heading"));
		}
		if(arrayList.get(position).get("nicakname").equals("")){
			vo.setNickname("123456789012345678901234567890123");
		}else{
			vo.setNickname(arrayList.get(position).get("nicakname"));
		}
		
		String imageURL = arrayList.get(position).get("heading");
		// Cancels any Universal Image Loader task still bound to this recycled ImageView and
		// clears its drawable, so an image requested for the row this view showed earlier does not
		// appear here.
		ImageLoader.getInstance().cancelDisplayTask(holder.mimg_heading);
		holder.mimg_heading.setImageDrawable(null);
		try {
			// An empty URL shows the male default avatar as the background. A null URL throws, and
			// the exception is caught and printed.
			if (imageURL.isEmpty()) {
				holder.mimg_heading
						.setBackgroundResource(R.drawable.avautar_man);
			} else {
				AsynchronizationImage.LoadImage(imageURL, holder.mimg_heading);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.mimg_heading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The profile opens only when the heading is non-empty and not the literal text
				// "null"; otherwise the tapped view just gets the default avatar.
				if(!arrayList.get(position).get("heading").equals("")&&
				   !arrayList.get(position).get("heading").equals("null")){
					
					try {
						flag = CheckLogoUtil.check(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
					flag = true;
					String otheruid = arrayList.get(position).get("uid");
					Intent intent = new Intent(context,
							OtherUserInfoActivity.class);
					intent.putExtra("otheruid", otheruid);
					context.startActivity(intent);
				}else{
					((ImageView) arg0)
					.setBackgroundResource(R.drawable.avautar_man);
				}
			}
		});
		holder.mlin_addfriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					flag = CheckLogoUtil.check(context);
					// A logged-in user starts the info request; otherwise a short toast appears
					// and the login screen opens with a popup transition.
					if (flag) {
						String otheruid = arrayList.get(position).get("uid");
						getUserDetails(otheruid,position);

					} else {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.islogo), 0).show();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								R.anim.popup_enter, R.anim.popup_exit);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return convertView;
	}

	/**
	 * 获取用户详细信息
	 */
	public void getUserDetails(String otheruid,int position) {
		
		/**
		 * 获得点击事件的位置
		 */
		SharedPreferences preferences = context.getSharedPreferences("position", Context.MODE_PRIVATE);
		// The tapped position is saved in the private "position" preferences file because the info
		// reply arrives later on another call path; commit writes it synchronously before the
		// request starts.
		SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
		editor.putInt("position", position);
		editor.commit();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// This signature uses the target member's uid, whereas the add and delete requests sign
		// with the current user's uid.
		params.add(new BasicNameValuePair("_sign",
				MD5.getMd5Value(Global.YYAPI_KEY + "userinfo" + otheruid)));
		params.add(new BasicNameValuePair("uid", otheruid));
		String url = "http://203.0.113.10/yyapi/user/userinfo?";
		new CallWebServicePost(this, url, params, FRIEND_COOD).start();
		
	}

	/**
	 * 取消好友
	 * **/
	private void cancleFriend(String fuid){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "delfriend" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("fuid", fuid));
		String url = "http://203.0.113.10/yyapi/user/delfriend?";
		new CallWebServicePost(this, url, params, FRIEND_CANCLE).start();
	}
	/**
	 * 是否添加好友
	 * **/
	private void toggleFriend(int position,String otheruid){
		// Only a label exactly equal to "加好友" triggers an add; every other label triggers a
		// delete.
		if(arrayList.get(position).get("friendstate").toString().equals("加好友")){
			addFriend(otheruid);
		}else{
			cancleFriend(otheruid);
		}
	}
	/**
	 * 添加好友
	 * **/
	private void addFriend(String fuid){
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "addfriend" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("fuid", fuid));
		String url = "http://203.0.113.10/yyapi/user/addfriend?";
		new CallWebServicePost(this, url, params, FRIEND_ADD).start();

	}
	
	/**
	 * Returns the first row whose uid matches, so the reply acts on the row that currently holds
	 * that member even if the list shifted after the tap. For example, uid "7" at index 3 returns
	 * 3 even when the stored position is 2. If no row matches, the stored fallback is returned.
	 */
	private int positionOfUid(String uid, int fallback) {
		for (int i = 0; i < arrayList.size(); i++) {
			if (uid.equals(arrayList.get(i).get("uid"))) {
				return i;
			}
		}
		return fallback;
	}

	public final class ViewHolder {
		public TextView mtxt_realname, mtxt_dutyname,txt_addfriend;
		public LinearLayout mlin_addfriend;
		public ImageView mimg_heading;
	}

	public void ServiceResult(JSONObject object, int stateno) {
		switch (stateno) {
		case FRIEND_COOD:
			try {
				if (object.getString("code").equals("2000")) {
					// The "data" field holds a JSON document encoded as a string, so it is parsed
					// a second time.
					JSONObject data = new JSONObject(object.getString("data"));
					// getString throws JSONException if "headimg" is absent, which stops the
					// branch before vo is replaced or any add or delete is sent.
					data.getString("headimg");
				// Empty nickname and headimg values are replaced with the same fixed placeholder
				// strings that getView uses.
				vo = new FriendVo();
					if (data.getString("nickname").equals("")) {
						vo.setNickname("123456789012345678901234567890123");
					} else {
						vo.setNickname(data
								.getString("nickname"));
					}
					if (data.getString("headimg").equals("")) {
						vo.setHeadimg("123");
					} else {
						vo.setHeadimg(data
								.getString("headimg"));
					}
					vo.setFuid(data.getString("uid"));
					vo.setSex(data.getString("sex"));
					
					SharedPreferences preferences = context.getSharedPreferences("position", Context.MODE_PRIVATE);
					
					// Finds the member by uid, or falls back to the position saved at tap time,
					// defaulting to 0 if none was saved.
					int position = positionOfUid(data.getString("uid"), preferences.getInt("position", 0));
					toggleFriend(position,data.getString("uid"));
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			break;
		case FRIEND_ADD:
			try {
				if (object.getString("code").equals("2000")) {
					// Stores the vo built from the preceding info reply in the local friend store,
					// then tells the context to reload.
					LocalFriendDao dao = new LocalFriendDao();
					dao.add(vo);
					Toast.makeText(context, "添加成功", 0).show();
					sendMessage.Send("refresh");  
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case FRIEND_CANCLE:
			try {				
				if (object.getString("code").equals("2000")) {
					Toast.makeText(context, "取消好友成功", 0).show();
					// Deletes the friend from the local store using the fuid held in vo from the
					// preceding info reply.
					LocalFriendDao dao = new LocalFriendDao();
					dao.delete(vo.getFuid());
					sendMessage.Send("refresh");  
				}
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

}
