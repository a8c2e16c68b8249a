/*
 * Renders association rows from string maps: name, "LV." plus level, member_num,
 * associationssaid_num, description and a logo. Each inflated row keeps its child views in a
 * ViewHolder stored as its tag, so findViewById runs only when a new row is inflated.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.utils.AsynchronizationImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssociationsActiAdapter extends BaseAdapter {

    private List<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
    private LayoutInflater myInflater;
    private String associations_id;
    private Context context;
    
    // 职责：关注的按钮
    public static final int CONCERNASSOCIATIONS = 0;
    
    /**
     * Keeps the caller's list itself rather than a copy, so changes to it show after
     * notifyDataSetChanged.
     */
    public AssociationsActiAdapter(List<HashMap<String, String>> mylist,Context context) {
        this.context = context;
        this.mylist = mylist;
        myInflater = LayoutInflater.from(context);
    }

    /**
     * No null check; the list passed in must be non-null.
     */
    public int getCount() {
        return mylist.size();
    }

    public Object getItem(int position) {
        return mylist.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = myInflater.inflate(R.layout.item_associations, null);
            
            holder.mimg_associations_logo = (ImageView) convertView.findViewById(R.id.img_associations_logo);
            holder.mtxt_associations_name = (TextView) convertView.findViewById(R.id.txt_associations_name);
            holder.mtxt_associations_level = (TextView) convertView.findViewById(R.id.txt_associations_level);
            holder.mtxt_member_num=(TextView)convertView.findViewById(R.id.txt_member_num);
            holder.mtxt_associationssaid_num=(TextView)convertView.findViewById(R.id.txt_associationssaid_num);
            holder.mtxt_associations_description=(TextView)convertView.findViewById(R.id.txt_associations_description);
            holder.mlin_concern=(LinearLayout)convertView.findViewById(R.id.lin_concern);
            holder.mtxt_concern = (TextView)convertView.findViewById(R.id.txt_concern);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every map must hold associations_name, associations_level, member_num,
        // associationssaid_num and associations_description; toString on a missing value throws
        // NullPointerException.
        holder.mtxt_associations_name.setText(mylist.get(position).get("associations_name").toString());
        // A level of "3" is shown as "LV.3".
        holder.mtxt_associations_level.setText("LV."+mylist.get(position).get("associations_level").toString());
        holder.mtxt_member_num.setText(mylist.get(position).get("member_num").toString());
        holder.mtxt_associationssaid_num.setText(mylist.get(position).get("associationssaid_num").toString());
        holder.mtxt_associations_description.setText(mylist.get(position).get("associations_description").toString());
        
        //异步加载图片
        String imag_url=mylist.get(position).get("associations_logo");
        // associations_logo must be present too, since equals is called on it. An empty value sets
        // the default avatar as background; anything else is loaded through
        // AsynchronizationImage.LoadImage.
        if(imag_url.equals("")){
            holder.mimg_associations_logo.setBackgroundResource(R.drawable.default_avautar);
        }else{
            AsynchronizationImage.LoadImage(imag_url, holder.mimg_associations_logo);
        }

        return convertView;
    }

    /**
     * Holds one row's child views so getView can fill a recycled row without looking them up
     * again.
     */
    public final class ViewHolder {
        public ImageView mimg_associations_logo;
        public TextView mtxt_associations_name;
        public TextView mtxt_associations_level;
        public TextView mtxt_member_num;
        public TextView mtxt_associationssaid_num;
        public TextView mtxt_associations_description;
        public LinearLayout mlin_concern;
        public TextView mtxt_concern;
    }
}
