/*
 * Binds a list of reply records, each a string map with keys such as headimg, nickname, sex,
 * create_time, floor, content, replystate and uid, to rows of a list view, and handles the actions
 * in each row. Tapping reply hands a two-element array to the host context through SendMessage.
 * Tapping delete opens a confirmation dialog and then posts a delete request through
 * CallWebServicePost, with this adapter as the callback. ServiceResult sends the string "delre"
 * back to the host when the delete succeeds. Tapping an avatar opens a profile or the login
 * screen, depending on the static flag that the constructor sets through CheckLogoUtil.
 */
package com.allanix.yyst.adapter;

import android.app.Activity;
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
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.activity.OtherUserInfoActivity;
import com.allanix.yyst.activity.UserInfoActivity;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.DateUtils;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.SmileUtils;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts both as the list adapter and as the ServiceCallBack that receives the delete request's JSON
 * reply.
 */
public class PostReviewCircleAdapter extends BaseAdapter implements ServiceCallBack {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private Context context;
    private List<HashMap<String, String>> dataArrayList;
    DisplayImageOptions options;
    /**
     * Request code passed to CallWebServicePost and matched again in the switch in ServiceResult;
     * any new request type needs its own distinct value.
     */
    public static final int DELETE_REVIEW = 0;
    private SendMessage sendMessage;

    public class ViewHolder {
        public ImageView image_photo;
        public TextView text_revname;
        public ImageView image_sex;
        public TextView text_revicw_no;
        public TextView text_personcreate_time;
        public TextView text_lv;
        public TextView text_landlord_review;
        public LinearLayout lin_reviewinfo;
        public TextView text_reviewpername;
        public TextView text_landlord_othercontent;
        public ImageView image_review;

        public ImageView image_delete;

    }

    /**
     * Holder of whichever row getView is binding at the moment; each call overwrites it, so the
     * click listeners read row data through the captured position instead of through this field.
     */
    ViewHolder viewHolder = null;

    private LayoutInflater layoutInflater;

    public PostReviewCircleAdapter(Context context, List<HashMap<String, String>> list) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.dataArrayList = list;

        // The host context must implement SendMessage, or this cast throws ClassCastException
        // while the adapter is being built.
        sendMessage = (SendMessage) context;
        try {
            // flag is static, so the result is shared by every instance; if check throws, flag
            // keeps whatever value it had before.
            flag = CheckLogoUtil.check(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same loadingimage drawable serves as the placeholder, the empty-URI image and the
        // failure image; images are cached in memory and on disk, and RoundedBitmapDisplayer(0)
        // draws square corners.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loadingimage)
                .showImageForEmptyUri(R.drawable.loadingimage)
                .showImageOnFail(R.drawable.loadingimage)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(0)).build();
    }

    @Override
    public int getCount() {
        return dataArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id points to a different record once the list is
        // reordered or trimmed.
        return position;
    }

    /**
     * Shared scratch field that each bind rewrites before use, so it only holds the reply name of
     * the row bound last.
     */
    String replynickname;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are inflated only when the list has no recycled view to hand back; the holder
        // stored as the tag spares later binds the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.item_postreview, null);

            // 头像
            viewHolder.image_photo = (ImageView) convertView.findViewById(R.id.image_photo);
            // 名字
            viewHolder.text_revname = (TextView) convertView.findViewById(R.id.text_revname);
            // 性别
            viewHolder.image_sex = (ImageView) convertView.findViewById(R.id.image_sex);
            // 回复楼号
            viewHolder.text_revicw_no = (TextView) convertView.findViewById(R.id.text_revicw_no);
            // 时间
            viewHolder.text_personcreate_time = (TextView) convertView.findViewById(R.id.text_personcreate_time);
            // Lv
            viewHolder.text_lv = (TextView) convertView.findViewById(R.id.text_lv);
            // 内容评论内容
            viewHolder.text_landlord_review = (TextView) convertView.findViewById(R.id.text_landlord_review);
            // 评论背景
            viewHolder.lin_reviewinfo = (LinearLayout) convertView.findViewById(R.id.lin_reviewinfo);
            // 姓名
            viewHolder.text_reviewpername = (TextView) convertView.findViewById(R.id.text_reviewpername);
            // 其他评论内容
            viewHolder.text_landlord_othercontent = (TextView) convertView
                    .findViewById(R.id.text_landlord_othercontent);
            // 回复
            viewHolder.image_review = (ImageView) convertView.findViewById(R.id.image_review);
            // 删除
            viewHolder.image_delete = (ImageView) convertView.findViewById(R.id.image_delete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 设置头像
        String imageURL = dataArrayList.get(position).get("headimg");
        // A recycled row may still have an avatar load pending for its previous record; cancelling
        // it and clearing the drawable keeps that image out of this row.
        imageLoader.cancelDisplayTask(viewHolder.image_photo);
        viewHolder.image_photo.setImageDrawable(null);
        // An empty headimg uses a default avatar: sex "0" gives the male one and "1" the female
        // one, while any other sex value with an empty URL goes on to displayImage with the empty
        // string.
        if (imageURL.equals("") && dataArrayList.get(position).get("sex").equals("0")) {
            viewHolder.image_photo.setBackgroundResource(R.drawable.avautar_man);
        } else if (imageURL.equals("") && dataArrayList.get(position).get("sex").equals("1")) {
            viewHolder.image_photo.setBackgroundResource(R.drawable.avautar_woman);
        } else {
            imageLoader.displayImage(imageURL, viewHolder.image_photo);
        }
        // 设置名字
        if (dataArrayList.get(position).get("nickname") == null || dataArrayList.get(position).get("nickname").equals("")) {
            // A missing or empty nickname is shown as a generic placeholder name.
            viewHolder.text_revname.setText("某同学");
        } else {
            viewHolder.text_revname.setText(dataArrayList.get(position).get("nickname"));
        }
        // 设置性别
        if (dataArrayList.get(position).get("sex").equals("0")) {
            // Only "0" picks the male icon; "1" and any other value show the female icon.
            viewHolder.image_sex.setBackgroundResource(R.drawable.ic_person_man);
        } else {
            viewHolder.image_sex.setBackgroundResource(R.drawable.ic_person_woman);
        }
        // 设置时间
        long gettime = Long.valueOf(dataArrayList.get(position).get("create_time"));
        // The current date string from DateUtils is parsed back into a number, and the substring
        // step below treats that number as milliseconds.
        long systime = Long.valueOf(DateUtils.getStringToDate(DateUtils.getCurrentDate()));
        String sysString = systime + "";

        // 去掉毫秒部分，转为秒
        long sy = Long.valueOf(sysString.substring(0, sysString.length() - 3));
        // create_time is in seconds, so with sy = 1234567890 and gettime = 1234567800 the gap is
        // 90 seconds; formatTime receives both that gap and the original timestamp.
        long time = sy - gettime;
        viewHolder.text_personcreate_time.setText(DateUtils.formatTime(time, gettime));
        // 设置楼号
        viewHolder.text_revicw_no.setText(dataArrayList.get(position).get("floor") + "楼");
        // 设置回复内容
        viewHolder.text_landlord_review.setText(SmileUtils.getSmiledText(context, dataArrayList.get(position)
                .get("content")));
        // Only replystate "1" shows the quoted reply, whose label joins the reply floor and name,
        // so replyfloor "3" gives "回复3楼" followed by the name; every other value sets the block to
        // GONE, which also hides a block left over from a recycled row.
        if (dataArrayList.get(position).get("replystate").equals("1")) {
            // Unlike nickname, replynickname has no null check, so the record must always carry
            // this key when replystate is "1".
            if (dataArrayList.get(position).get("replynickname").equals("")) {
                replynickname = "某同学";
            } else {
                replynickname = dataArrayList.get(position).get("replynickname");
            }
            viewHolder.lin_reviewinfo.setVisibility(View.VISIBLE);
            viewHolder.text_reviewpername
                    .setText("回复" + dataArrayList.get(position).get("replyfloor") + "楼" + replynickname);
            viewHolder.text_landlord_othercontent.setText(SmileUtils.getSmiledText(context, dataArrayList.get(position)
                    .get("replycontent")));
        } else {
            viewHolder.lin_reviewinfo.setVisibility(View.GONE);
        }

        // 点击回复
        viewHolder.image_review.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String nname;
                if (dataArrayList.get(position).get("nickname") == null
                        || dataArrayList.get(position).get("nickname").equals("")) {
                    nname = "某同学";
                } else {
                    nname = dataArrayList.get(position).get("nickname");
                }
                // The host receives the prompt text in arr[0] and the review id in arr[1]; the
                // listener is set again on every bind so it always captures the current position.
                String[] arr = new String[2];
                arr[0] = "回复:" + nname;
                arr[1] = dataArrayList.get(position).get("revieid");
                sendMessage.Send(arr);
            }
        });
        // 如不是屏幕拥有者则关闭删除键，打开回复键
        if (dataArrayList.get(position).get("uid").equals(UserInfoUtil.uid)) {
            viewHolder.image_review.setVisibility(View.GONE);
            viewHolder.image_delete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.image_review.setVisibility(View.VISIBLE);
            viewHolder.image_delete.setVisibility(View.GONE);
        }
        // 删除键
        viewHolder.image_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 评论id
                String revid = dataArrayList.get(position).get("revieid");

                // Deleting always goes through the confirmation dialog; deleteReview runs only
                // from its positive button.
                deleteDialog(revid);

            }
        });

        viewHolder.image_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // flag is read at tap time, so a value changed after the adapter was built still
                // applies here.
                if (flag) {

                    // When the nickname is empty, tapping the avatar does nothing, even for a
                    // logged-in user.
                    if (!dataArrayList.get(position).get("nickname").equals("")) {
                        if (UserInfoUtil.uid.equals(dataArrayList.get(position).get("uid"))) {
                            Intent intent = new Intent(context, UserInfoActivity.class);
                            context.startActivity(intent);
                        } else {
                            String otheruid = dataArrayList.get(position).get("uid");
                            Intent intent = new Intent(context, OtherUserInfoActivity.class);
                            intent.putExtra("otheruid", otheruid);
                            context.startActivity(intent);
                        }
                    }
                } else {
                    // Logged-out users see a toast and go to LoginActivity; the transition call
                    // below casts context to Activity.
                    Toast.makeText(context, context.getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
                }
            }
        });
        return convertView;
    }

    // 删除评论
    protected void deleteDialog(final String revid) {
        // The negative button has an empty handler, so choosing it only closes the dialog and
        // sends no request.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("你确定要删除吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteReview(revid);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.create().show();
    }

    // 删除评论
    public void deleteReview(String revid) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // The _sign value is the MD5 of the API key, the action name "delgroupconreply" and the
        // current uid joined in that order, so changing the action or uid also changes the
        // signature.
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "delgroupconreply"
                + UserInfoUtil.uid)));
        // 评论ID
        params.add(new BasicNameValuePair("id", revid));

        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        String url = "http://203.0.113.10/yyapi/group/delgroupconreply?";
        // The reply comes back in ServiceResult tagged with DELETE_REVIEW, which selects the
        // delete branch of the switch.
        new CallWebServicePost(this, url, params, DELETE_REVIEW).start();
    }

    @Override
    public void ServiceResult(JSONObject returnString, int stateno) {
        switch (stateno) {
        case DELETE_REVIEW:
            try {
                // Only code "2000" counts as success; any other code does nothing, while an
                // exception such as a missing "code" key shows the failure toast.
                if (returnString.getString("code").equals("2000")) {
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    // The adapter leaves dataArrayList unchanged; the host, on receiving "delre",
                    // is the one that refreshes the list.
                    sendMessage.Send("delre");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * The static list is shared by every listener instance and is synchronized, so image load
         * callbacks can read and add URIs without corrupting it.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // An image fades in over 500 ms only the first time its URI finishes loading;
                // later loads of the same URI appear at once.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    /**
     * Set in the constructor and read by each avatar click to choose between the profile screens
     * and the login screen.
     */
    public static boolean flag;

}
