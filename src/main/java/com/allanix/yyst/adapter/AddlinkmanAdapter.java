/*
 * Lists candidate friends with avatar, sex icon, nickname and an add button, and posts add-friend
 * requests to the server. Tapping a row opens OtherUserInfoActivity for that user's fuid. The
 * static addState map, keyed by list position, marks rows that are added or awaiting a reply and
 * sets the button label on every redraw. Each tap queues its position in addPositions before
 * posting, and ServiceResult takes positions back in that order, so replies are assumed to arrive
 * in the order the requests were sent.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.OtherUserInfoActivity;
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
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddlinkmanAdapter extends BaseAdapter implements ServiceCallBack {

	private List<FriendVo> list;
	private LayoutInflater mInflater;
	public static Map<Integer, String> likeBtnClick;// 按钮点击状态
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private static final int ADD_FRIEND = 10010;// 添加好友
	ViewHolder holder = null;
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();// 显示图片
	DisplayImageOptions options;
	private SendMessage sendMessage;
	/**
	 * Static, so it is shared by all instances and replaced by each constructor; creating a second
	 * adapter resets the first one's button states.
	 */
	public static Map<Integer, Boolean> addState;
	/**
	 * FIFO queue of positions awaiting a reply. ServiceResult polls the head, so tapping rows 2
	 * then 5 makes the first ADD_FRIEND reply apply to row 2.
	 */
	private LinkedList<Integer> addPositions = new LinkedList<Integer>();// 等待回复的添加，按发出的顺序

	public AddlinkmanAdapter(List<FriendVo> list, Context context) {
		super();
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		this.likeBtnClick = new HashMap<Integer, String>();
		// The context must implement SendMessage, or this cast throws ClassCastException.
		this.sendMessage = (SendMessage) context;
		initAddState();
		// Uses the default avatar while loading, for an empty URI and on failure. Caches in memory
		// and on disk, uses RGB_565 at two bytes per pixel instead of four, and a corner radius of
		// 0.
		options = new DisplayImageOptions.Builder()
				// 设置图片加载期间显示的图片
				.showImageOnLoading(R.drawable.default_avautar)
				// 设置图片Uri为空或加载、解码出错时显示的图片
				.showImageForEmptyUri(R.drawable.default_avautar)
				.showImageOnFail(R.drawable.default_avautar).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0))
				// 设置图片的缩放方式和编码方式
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void init() {
		likeBtnClick = new HashMap<Integer, String>();
		for (int i = 0; i < list.size(); i++) {
			likeBtnClick.put(i, "已添加");
		}

	}

	private void initAddState() {
		addState = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			addState.put(i, false);
		}

	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public final class ViewHolder {
		public Button button;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_add_linkman, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final FriendVo vo = (FriendVo) list.get(position);

		ImageView avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
        ImageView sex = (ImageView) convertView.findViewById(R.id.img_sex);
		TextView username = (TextView) convertView
				.findViewById(R.id.text_linkman_username);
		final Button button = (Button) convertView.findViewById(R.id.button_add);

		button.setTag(position);

		button.setVisibility(View.VISIBLE);
		username.setText((String) list.get(position).getNickname());
		// Sex "0" shows the male icon; any other value, not only "1", shows the female icon.
		if(vo.getSex().equals("0")){//男
            sex.setImageResource(R.drawable.ic_person_man);
        }else{//女
            sex.setImageResource(R.drawable.ic_person_woman);
        }
		// Cancels any pending load and clears the old bitmap on a recycled view, so the previous
		// row's avatar does not show while the new one loads.
		avatar.setTag(vo.getHeadimg());
		imageLoader.cancelDisplayTask(avatar);
		avatar.setImageDrawable(null);

        //异步加载图片
        if (vo.getHeadimg().equals("") && vo.getSex().equals("0")) {
            avatar.setBackgroundResource(R.drawable.avautar_man);
        }else if(vo.getHeadimg().equals("") && vo.getSex().equals("1")){
            avatar.setBackgroundResource(R.drawable.avautar_woman);
        }else{
            imageLoader.displayImage(vo.getHeadimg(), avatar,
                    options);
        }
		
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inte = new Intent(mInflater.getContext(),
						OtherUserInfoActivity.class);
				inte.putExtra("otheruid", vo.getFuid());
				mInflater.getContext().startActivity(inte);

			}
		});

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps on rows already added or pending, so a row has at most one request
				// in flight.
				if (addState.get(position).booleanValue()) {
					return;
				}
				// The position is queued before the request starts, so it is in place when the
				// reply comes. The label and state are then set ahead of the reply.
				addPositions.add(position);
				addfriend(vo);
				button.setText("已添加");
				addState.put(position, true);
			}
		});
		try {
			// Guards the lookup: a position with no addState entry, such as one added to the list
			// after construction, throws on unboxing. The catch only logs it, leaving the recycled
			// button's old label.
			if (addState.get(position).booleanValue()) {

				button.setText("已添加");
			} else {
				button.setText("添加");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	// 添加客户端好友
	private void addfriend(FriendVo friend) {

		List<BasicNameValuePair> userInfo = new ArrayList<BasicNameValuePair>();
		userInfo.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
				+ "addfriend" + UserInfoUtil.uid)));
		userInfo.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		userInfo.add(new BasicNameValuePair("fuid", friend.getFuid()));
		String strURL = "http://203.0.113.10/yyapi/user/addfriend?";
		CallWebServicePost cw = new CallWebServicePost(this, strURL, userInfo,
				ADD_FRIEND);
		cw.start();
	}

	@Override
	public void ServiceResult(JSONObject jso, int stateno) {
		switch (stateno) {
		case ADD_FRIEND:
			int position = addPositions.poll();
			try {
				if (jso.getString("code").equals("2000")) {
					Toast.makeText(mInflater.getContext(), "添加成功",
							Toast.LENGTH_SHORT).show();
					LocalFriendDao localFriendDao = new LocalFriendDao();
					localFriendDao.add((FriendVo) list.get(position));
					// On success, the break skips the reset below, so addState stays true and the
					// button keeps its added label; the friend is also stored through
					// LocalFriendDao.
					break;
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			// 没加上：按钮回到“添加”
			addState.put(position, false);
			notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. The static
	 * synchronized list is shared by all instances, so each URI fades at most once while the
	 * process lives.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
