/*
 * Lists the activities the user published. Each row shows the cover image, title, creation time,
 * sign-up count and a status label. Two row buttons open EditorIssueActivity and
 * IssueApplyManageActivity, both passing the activity's id as the extra "id". Images go through
 * the shared ImageLoader, using placeholder options built once in the constructor.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.EditorIssueActivity;
import com.allanix.yyst.activity.IssueApplyManageActivity;
import com.allanix.yyst.utils.PublishactivitysVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 我发布的活动列表：可编辑活动、查看报名
 */
public class PublishactivitysAdapter extends BaseAdapter {

	private List<PublishactivitysVo> list;

	private LayoutInflater miInflater;

	private Context context;

	//imageloader的加载图片
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	//显示图片的配置
	DisplayImageOptions options;

	public PublishactivitysAdapter(List<PublishactivitysVo> list, Context c) {
		this.list = list;
		this.context = c;
		miInflater = LayoutInflater.from(c);
		// The same default_background drawable is shown while loading, for an empty URI and on
		// failure. Loaded images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_background)
		.showImageForEmptyUri(R.drawable.default_background)
		.showImageOnFail(R.drawable.default_background)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows.
		return list != null ? list.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = miInflater.inflate(R.layout.item_issue, null);
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.img_avatar);//活动图片
		TextView title = (TextView) convertView.findViewById(R.id.issue_text_title);//活动标题
		TextView time = (TextView) convertView.findViewById(R.id.text_time);//发布时间
		TextView audit = (TextView) convertView.findViewById(R.id.issue_text_audit);//活动状态
		TextView edit = (TextView) convertView.findViewById(R.id.issue_text_edit);//编辑
		TextView apply = (TextView) convertView.findViewById(R.id.text_my_apply);//报名管理

		// Declared final so the click listeners below capture the item bound now. Listeners are
		// replaced on every bind, so a recycled row acts on its current item, not its previous
		// one.
		final PublishactivitysVo vo = list.get(position);
		title.setText(vo.getTitle());
		//秒级时间戳转为 yyyy-MM-dd HH:mm
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Converts seconds to milliseconds, so "120" becomes 120000 ms. A non-numeric create_time
		// throws.
		time.setText(sdr.format(new Date(Long.parseLong(vo.getCreate_time()) * 1000L)));
		// A count of 3 reads "报名 3 人".
		apply.setText("报名 " + vo.getSignCount() + " 人");

		//如果活动图片为空就显示默认图片
		if (vo.getHeadimg().equals("")) {
			// An empty URL skips the image loader entirely.
			avatar.setImageResource(R.drawable.default_background);
		} else {
			// Non-empty URLs load asynchronously with the options above, which also cover a failed
			// download.
			imageLoader.displayImage(vo.getHeadimg(), avatar, options);
		}

		//活动状态
		if (vo.getStatus().equals("1")) {
			audit.setText("进行中");
		} else if (vo.getStatus().equals("2")) {
			audit.setText("已结束");
		} else {
			// Any status other than "1" or "2", including an unexpected code, is shown as not
			// started.
			audit.setText("未开始");
		}

		//编辑活动
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EditorIssueActivity.class);
				intent.putExtra("id", vo.getId());
				context.startActivity(intent);
			}
		});
		//查看报名
		apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, IssueApplyManageActivity.class);
				intent.putExtra("id", vo.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
