/*
 * Shows a grid of images taken from a list of maps keyed "image", each loaded through the shared
 * ImageLoader with one placeholder used while loading, for an empty URI and on failure. Tapping an
 * image opens a two-item menu. The first item starts ImagePagerActivity on all URLs at the tapped
 * index. The second asks for confirmation, removes the entry from the shared list and posts the
 * remaining URLs to the server. The reply arrives in ServiceResult under DELIMAGES, and on code
 * "2000" the host is told through SendMessage to refresh, so the context given to the constructor
 * must implement SendMessage.
 */
package com.allanix.yyst.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.ImagePagerActivity;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ImagesAdapter extends BaseAdapter implements ServiceCallBack{

	private List<HashMap<String, String>> list;
	private LayoutInflater inflater;
	protected ImageLoader imageLoader ;
	DisplayImageOptions options; 
	private Context context;
	private SendMessage sendMessage;
	/**
	 * Request code passed to CallWebServicePost and matched in ServiceResult to recognise the
	 * reply to the delete request.
	 */
	public static final int DELIMAGES = 0x11;
	public ImagesAdapter(Context context,List<HashMap<String, String>> list){
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Throws ClassCastException unless the context also implements SendMessage; this reference
		// is what ServiceResult uses to ask the host to refresh.
		sendMessage = (SendMessage) context;
		imageLoader = ImageLoader.getInstance();
		// Options shared by every cell: memory and disc caching, a corner radius of 0, exact
		// scaling, and RGB_565 bitmaps, which take 2 bytes per pixel instead of the 4 of
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
	    .showStubImage(R.drawable.loadingimage)          //加载图片时显示图片
	    .showImageForEmptyUri(R.drawable.loadingimage)  //URI地址空时显示图片
	    .showImageOnFail(R.drawable.loadingimage)      //加载失败显示图片
	    .cacheInMemory(true)				         //把图片缓存到内存（缓存只对加载/显示的图片有效）
	    .cacheOnDisc(true)                         //把图片缓存到SD卡
	    .displayer(new RoundedBitmapDisplayer(0))
	    .imageScaleType(ImageScaleType.EXACTLY)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .build();
	}
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// Only a new row is inflated and gets a holder; a recycled view reuses the holder kept in
		// its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String imageURL = list.get(position).get("image");
		// The whole URL list is rebuilt on every bind so the click listener holds a snapshot in
		// list order; with three items, tapping position 1 opens the pager at index 1 of those
		// three URLs.
		final ArrayList<String> urList = new ArrayList<String>();
		for (int i= 0;i< list.size();i++){
			urList.add(list.get(i).get("image"));
		}
		imageLoader.displayImage(imageURL, holder.image, options);
		// The listener is replaced on every bind so a recycled view always opens the menu for its
		// current position.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				showImageMenu(position,urList);	
			}
		});
		return convertView;
	}


	public class ViewHolder {
		public ImageView image;
	}
	
	public void showImageMenu(final int pos,final ArrayList<String> urls){
		// Index 0 (view original) goes to the pager; any other index (delete) goes to the
		// confirmation dialog.
		String[] itemStrings = {"查看原图","删除图片"};	
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(itemStrings, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which ==0) {
					imageBrower(pos, urls);
				}
				else {
					confirmDelete(pos);
				}
			}
		}).create().show();
	}
	
	public void confirmDelete(final int pos){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 builder.setTitle("是否删除当前图片");
		 builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The entry is removed locally first because delImages sends the whole remaining
				// list as the user's new image set.
				list.remove(pos);		
				delImages();
			}
		  });
		 builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}
	
	
	/*
	 * 删除图片
	 */
	public void delImages(){
		// The request is signed with the MD5 of the API key, the method name "updateuserinfo" and
		// the uid, then carries the uid and every remaining image URL.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign",
				MD5.getMd5Value(Global.YYAPI_KEY + "updateuserinfo"
						+ UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		// With no images left, one empty imgs[] value is still sent, so the field is present in
		// the request.
		if (list.size() ==0){
			params.add(new BasicNameValuePair("imgs[]","")); 
		}
		else {
			for (int i = 0; i < list.size(); i++) {
				params.add(new BasicNameValuePair("imgs[]", list.get(i).get("image")));
			}
		}
		String url = "http://203.0.113.1/yyapi/user/updateuserinfo";
		// The reply is delivered to ServiceResult on this adapter, tagged with DELIMAGES.
		new CallWebServicePost(this, url, params, DELIMAGES).start();
	}
	
	
	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		switch (stateno) {
		case DELIMAGES:
			try {
				// Only code "2000" counts as success; any other code shows nothing, and a missing
				// code or null reply throws and is caught and printed.
				if (jsonObject.getString("code").equals("2000")){
					Toast.makeText(context, "删除成功", 0).show();
					sendMessage.Send("refre");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Passes the URL snapshot as image_urls, the tapped position as image_index and the fixed type
	 * "1" to ImagePagerActivity.
	 */
	private void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putStringArrayListExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_type", "1");
		context.startActivity(intent);
	}
	
}
