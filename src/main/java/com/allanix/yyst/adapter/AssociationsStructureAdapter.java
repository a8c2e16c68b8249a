/*
 * Shows an association's members in item_associationsmember rows with real name, duty, avatar and
 * a friend-state label taken from the data. Tapping the label area stores a FriendVo for that row
 * in the shared field vo, then posts a delfriend request when the label reads the cancel text and
 * an addfriend request otherwise. ServiceResult, on code "2000", adds or removes the local friend
 * record for vo through LocalFriendDao, shows a toast and sends "refresh" to the fragment.
 * ifFriend queries the relation and writes its label through the shared holder field, which points
 * at the row bound last.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.allanix.yyst.R;
import com.allanix.yyst.db.LocalFriendDao;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.FriendVo;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// 社团成员列表的adapter
public class AssociationsStructureAdapter extends BaseAdapter 
	implements ServiceCallBack{

	/**
	 * Reassigned on every getView call, so after binding it refers to the last bound row; showdata
	 * and the IFFRIEND result write through it.
	 */
	ViewHolder holder = null;
	private ArrayList<HashMap<String, String>> list;
	private LayoutInflater myInflater;
	private SendMessage sendMessage;
	/**
	 * Set only by the IFFRIEND result and read by showdata.
	 */
	private boolean isfriend;//判断是否是好友状态
	/**
	 * Request codes passed to CallWebServicePost and matched in ServiceResult.
	 */
	private static final int IFFRIEND=0;//判断是否为好友
	private static final int ADDFRIEND=1;//增加好友
	private static final int DELETEFRIEND=2;//删除好友
	private Context context;
	/**
	 * Set when a row is clicked and read when the add or delete result arrives; a second click
	 * before the first reply replaces it.
	 */
	private FriendVo vo;
	SharedPreferences preferences;
	private String uid;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public AssociationsStructureAdapter(ArrayList<HashMap<String, String>> list, Context context,
			Fragment fragment) {
		this.list = list;
		this.context=context;
		myInflater = LayoutInflater.from(context);
		// The fragment must implement SendMessage or this cast throws ClassCastException.
		sendMessage = (SendMessage) fragment;
		// The default avatar covers loading, empty-URI and failure cases; images are cached in
		// memory and on disk, and a corner radius of 0 leaves them square.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_avautar)
		.showImageForEmptyUri(R.drawable.default_avautar)
		.showImageOnFail(R.drawable.default_avautar)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = myInflater.inflate(R.layout.item_associationsmember,
					null);
			holder.mlin_addfriend = (LinearLayout) convertView
					.findViewById(R.id.lin_addfriend);
			holder.mimg_heading = (ImageView) convertView
					.findViewById(R.id.img_heading);
			holder.mtxt_realname = (TextView) convertView
					.findViewById(R.id.txt_realname);
			holder.mtxt_dutyname = (TextView) convertView
					.findViewById(R.id.txt_dutyname);
			holder.mtxt_addfriend = (TextView) convertView
					.findViewById(R.id.txt_addfriend);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A new final object per bind, so each click listener captures this row's values rather
		// than a recycled row's.
		final FriendVo rowvo = new FriendVo();
		rowvo.setFuid(list.get(position).get("uid"));
		rowvo.setSex(list.get(position).get("sex"));
		// Empty heading and nickname values are replaced by fixed placeholder strings before the
		// object can reach the local friend store.
		if(list.get(position).get("heading").equals("")){
			rowvo.setHeadimg("123");
		}else{
			rowvo.setHeadimg(list.get(position).get("heading"));
		}
		// Reads the key "nicakname" as spelled, so rows must use that exact key.
		if(list.get(position).get("nicakname").equals("")){
			rowvo.setNickname("123456789012345678901234567890123");
		}else{
			rowvo.setNickname(list.get(position).get("nicakname"));
		}
		
		holder.mtxt_realname.setText(list.get(position).get("realname"));
		holder.mtxt_dutyname.setText(list.get(position).get("dutyname"));
		// The label text comes straight from friendstate, and the click handler decides the
		// request by comparing against that same text.
		holder.mtxt_addfriend.setText(list.get(position).get("friendstate"));
		// Any exception while binding the avatar, such as a missing sex key, is swallowed so the
		// rest of the row still renders.
		try {
			String imageURL = list.get(position).get("heading");
			// An empty URL with sex "0" or "1" cancels any pending load and shows a local
			// drawable; an empty URL with another sex value goes to displayImage, where the
			// empty-URI option shows the default avatar.
			if (imageURL.equals("") && list.get(position).get("sex").equals("0")) {
				imageLoader.cancelDisplayTask(holder.mimg_heading);
				holder.mimg_heading.setImageDrawable(null);
				holder.mimg_heading
						.setBackgroundResource(R.drawable.avautar_man);
			} else if (imageURL.equals("")
					&& list.get(position).get("sex").equals("1")) {
				imageLoader.cancelDisplayTask(holder.mimg_heading);
				holder.mimg_heading.setImageDrawable(null);
				holder.mimg_heading
						.setBackgroundResource(R.drawable.avautar_woman);
			} else {
				imageLoader.displayImage(imageURL, holder.mimg_heading, options);
			}
		} catch (Exception e) {
		}
		
		holder.mlin_addfriend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Records which row's friend the coming add or delete result belongs to.
				vo = rowvo;
				// Only the exact cancel text triggers deletion; every other label, including an
				// unknown one, sends an add request.
				if(list.get(position).get("friendstate").equals("取消好友"))
					cancleFriend(list.get(position).get("uid"));
				else
					addFriend(list.get(position).get("uid"));
			}
			
		});

		return convertView;
	}

	public final class ViewHolder {
		public LinearLayout mlin_addfriend;
		public ImageView mimg_heading;
		public TextView mtxt_realname;
		public TextView mtxt_dutyname;
		public TextView mtxt_addfriend;
	}
	
	/**
	 * Picks the label from isfriend and writes it through the shared holder; the position argument
	 * is not read.
	 */
	private void showdata(int position){
		if(!isfriend){
			holder.mtxt_addfriend.setText("已添加");
		}else{
			holder.mtxt_addfriend.setText("添加");
		}
	}
	/**
	 * 判断是否为好友
	 */
	public void ifFriend(String uid){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Same signing scheme as the other calls: MD5 of the API key, the action name and the
		// current uid.
		params.add(new BasicNameValuePair(
				"_sign",
				MD5.getMd5Value(new StringBuilder(String.valueOf(Global.YYAPI_KEY)).append(
						"userrelation").append(UserInfoUtil.uid)
						.toString())));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("fuid", uid));
		String url = "http://203.0.113.10/yyapi/user/userrelation?";
		new CallWebServicePost(this, url, params, IFFRIEND).start();
	}
	/**
	 * 添加好友
	 */
	public void addFriend(String uid){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(
				"_sign",
				MD5.getMd5Value(new StringBuilder(String.valueOf(Global.YYAPI_KEY)).append(
						"addfriend").append(UserInfoUtil.uid)
						.toString())));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("fuid", uid));
		String url = "http://203.0.113.10/yyapi/user/addfriend?";
		new CallWebServicePost(this, url, params, ADDFRIEND).start();
	}
	/**
	 * 取消好友
	 */
	
	private void cancleFriend(String otheruid){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(
				"_sign",
				MD5.getMd5Value(new StringBuilder(String.valueOf(Global.YYAPI_KEY)).append(
						"delfriend").append(UserInfoUtil.uid)
						.toString())));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("fuid", otheruid));
		String url = "http://203.0.113.10/yyapi/user/delfriend";
		new CallWebServicePost(this, url, params, DELETEFRIEND).start();
		
	}

	@Override
	public void ServiceResult(JSONObject returnObject, int stateno) {
		switch (stateno) {
		case IFFRIEND:
			try {
				// The data field holds a JSON string that is parsed again; status 0 sets the
				// "added" label and isfriend true, and any other status sets the "add" label.
				if(returnObject.getString("code").equals("2000")){
					JSONObject obj=new JSONObject(returnObject.getString("data"));
					if(obj.getInt("status")==0){
						holder.mtxt_addfriend.setText("已添加");
						isfriend=true;
					}else{
						holder.mtxt_addfriend.setText("添加");
						isfriend=false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ADDFRIEND:
			try {
				if(returnObject.getString("code").equals("2000")){
					// The friend is stored locally before the toast and the refresh, so the
					// refreshed screen can already see it.
					new LocalFriendDao().add(vo);
					Toast.makeText(myInflater.getContext(), "添加好友成功", Toast.LENGTH_SHORT).show();
					sendMessage.Send("refresh");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case DELETEFRIEND:
			try {
				if(returnObject.getString("code").equals("2000")){
					Toast.makeText(myInflater.getContext(), "取消好友成功", Toast.LENGTH_SHORT).show();
					// Removes the local record by the uid saved in vo when the row was clicked.
					new LocalFriendDao().delete(vo.getFuid());
					sendMessage.Send("refresh");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; the static
	 * synchronized list is shared by all instances and threads and grows with each distinct URI.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}


}
