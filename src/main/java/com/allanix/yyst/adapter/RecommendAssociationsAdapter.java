/*
 * Lists recommended associations with a logo, name, level, member and post counts, description and
 * a check box. Selection lives in the public stateHashMap, keyed by row position. After every
 * check-box click, the whole map is passed to the hosting Context through its SendMessage
 * interface. Each bind restores the check box from that map, so recycled rows show the state of
 * their current item.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.allanix.yyst.R;
import com.allanix.yyst.utils.SendMessage;

import java.util.HashMap;
import java.util.List;

/**
 * 推荐社团列表适配器：选中的行记在stateHashMap中（取消选中即移除），每次改变通知界面
 *
 */
public class RecommendAssociationsAdapter extends BaseAdapter {

	/**
	 * A position counts as selected only while it is a key; unchecking removes it, so the map's
	 * size equals the number of selected rows. Keys are positions in the list at the time of the
	 * click.
	 */
	public HashMap<Integer, Boolean> stateHashMap = new HashMap<Integer, Boolean>();
	private List<HashMap<String, String>> list = null;
	private LayoutInflater myInflater;
	private SendMessage sendMessage;

	public RecommendAssociationsAdapter(List<HashMap<String, String>> list, Context c) {
		this.list = list;
		myInflater = LayoutInflater.from(c);
		// The constructor's Context must implement SendMessage, otherwise this cast throws
		// ClassCastException.
		sendMessage = (SendMessage) c;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = myInflater.inflate(R.layout.item_recommendassociations, null);
			holder.mimg_recommend = (ImageView) convertView.findViewById(R.id.img_recommend);
			holder.mtxt_associationsname = (TextView) convertView.findViewById(R.id.txt_associationsname);
			holder.mtxt_associations_rank = (TextView) convertView.findViewById(R.id.txt_associations_rank);
			holder.mtxt_associations_people_num = (TextView) convertView.findViewById(R.id.txt_associations_people_num);
			holder.mtxt_associations_post_num = (TextView) convertView.findViewById(R.id.txt_associations_post_num);
			holder.mtxt_associations_describe = (TextView) convertView.findViewById(R.id.txt_associations_describe);
			holder.mcheck_serecom = (CheckBox) convertView.findViewById(R.id.check_serecom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = list.get(position);
		holder.mtxt_associationsname.setText(map.get("associations_name"));
		// A rank of "3" shows as "LV.3". The two counts below get the prefixes 成员 and 说说.
		holder.mtxt_associations_rank.setText("LV." + map.get("associations_rank"));
		holder.mtxt_associations_people_num.setText("成员 " + map.get("associations_people_num"));
		holder.mtxt_associations_post_num.setText("说说 " + map.get("associations_post_num"));
		holder.mtxt_associations_describe.setText(map.get("associations_describe"));
		// An empty logo URL shows the default avatar without calling the loader. Otherwise the
		// shared loader fetches the logo with its default options.
		if (map.get("associations_logo").equals("")) {
			holder.mimg_recommend.setImageResource(R.drawable.default_avautar);
		} else {
			ImageLoader.getInstance().displayImage(map.get("associations_logo"), holder.mimg_recommend);
		}
		// The checked state is read from the map, not from the recycled view, so a reused row does
		// not keep the previous item's check.
		holder.mcheck_serecom.setChecked(stateHashMap.get(position) != null);
		// A new listener is attached on each bind and captures this row's final position. It reads
		// the box's state after the click has toggled it.
		holder.mcheck_serecom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					stateHashMap.put(position, true);
				} else {
					stateHashMap.remove(position);
				}
				// The same live map is sent every time, so the receiver sees later changes too
				// unless it copies the map.
				sendMessage.Send(stateHashMap);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public ImageView mimg_recommend;
		public TextView mtxt_associationsname;
		public TextView mtxt_associations_rank;
		public TextView mtxt_associations_people_num;
		public TextView mtxt_associations_post_num;
		public TextView mtxt_associations_describe;
		public CheckBox mcheck_serecom;
	}
}
