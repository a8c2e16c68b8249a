/*
 * Renders association activity rows from string maps: a heading image, title, start and end time,
 * address and state, each text behind a fixed Chinese label. Views are looked up once per inflated
 * row and cached in a ViewHolder kept in the row's tag, so recycled rows only get new values.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.allanix.yyst.R;
import com.allanix.yyst.utils.AsynchronizationImage;

import java.util.ArrayList;
import java.util.HashMap;

public class AssociationsActivityAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
 
    private LayoutInflater myInflater = null;
    private Context context;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    
    /**
     * Keeps the caller's list rather than a copy. The options cache images in memory and on disc
     * and use a corner radius of 0.
     */
    public AssociationsActivityAdapter(ArrayList<HashMap<String, String>> arrayList,Context context) {
        this.arrayList=arrayList;
        this.context = context;
        myInflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
        //当图片URI为空或者图片加载失败时显示默认图片
        .showStubImage(0)
        .showImageForEmptyUri(0)
        .showImageOnFail(0)
        // 设置下载的图片是否缓冲在内存中
        .cacheInMemory(true)
        //设置下载的图片是否缓冲在SD卡中
        .cacheOnDisc(true)
        // 设置图片可以显示为圆角图片
        .displayer(new RoundedBitmapDisplayer(0))
        .build();
    }
    /**
     * No null check; the list passed in must be non-null.
     */
    public int getCount() {
        return arrayList.size();
    }

    public Object getItem(int position) {
        return arrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = myInflater.inflate(R.layout.item_associationsactivity, null);
            
            holder.mimg_activity_photo = (ImageView) convertView.findViewById(R.id.img_activity_photo);
            holder.mtxt_activity_title = (TextView) convertView.findViewById(R.id.txt_activity_title);
            holder.mtxt_activity_time = (TextView)convertView.findViewById(R.id.txt_activity_time);
            holder.mtxt_activity_adress=(TextView)convertView.findViewById(R.id.txt_activity_address);
            holder.mtxt_activity_state=(TextView)convertView.findViewById(R.id.txt_activity_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        //异步加载image 
        String imag_url=arrayList.get(position).get("heading");
        // heading must be present, since equals is called on it; an empty value shows
        // default_background as the view's background.
        if(imag_url.equals("")){
            holder.mimg_activity_photo.setBackgroundResource(R.drawable.default_background);
        }else{
            // A non-empty heading goes both to the shared ImageLoader with the options and to
            // AsynchronizationImage.LoadImage, with the same target view.
            imageLoader.displayImage(imag_url, holder.mimg_activity_photo, options);
            AsynchronizationImage.LoadImage(imag_url, holder.mimg_activity_photo);
        }
        // Missing text keys do not throw here: string concatenation turns a null value into the
        // text "null".
        holder.mtxt_activity_title.setText("活动标题："+arrayList.get(position).get("title"));
        // Start and end are joined with a slash, so sTime "9:00" and eTime "11:00" show as
        // "活动时间：9:00/11:00".
        holder.mtxt_activity_time.setText("活动时间："+arrayList.get(position).get("sTime")+"/"+arrayList.get(position).get("eTime"));
        holder.mtxt_activity_adress.setText("活动地点："+arrayList.get(position).get("address"));
        holder.mtxt_activity_state.setText("活动状态："+arrayList.get(position).get("state"));
       
        return convertView;
    }

    /**
     * One row's image and four text views, filled again by getView on each bind.
     */
    public final class ViewHolder {
        public ImageView mimg_activity_photo;
        public TextView mtxt_activity_title;
        public TextView mtxt_activity_time;
        public TextView mtxt_activity_adress;
        public TextView mtxt_activity_state;
    }
}
