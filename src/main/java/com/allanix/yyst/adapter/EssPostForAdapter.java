/*
 * Binds a list of post rows, each a map of string fields, to list items that show the author,
 * text, time, like and comment counts and either one image or a grid of images. getView reuses
 * item views through a ViewHolder and attaches click handlers that open profiles, the image
 * viewer, the detail screens, a hide-or-report dialog, sharing and likes. Hiding, reporting and
 * liking each send a signed POST through CallWebServicePost, with this adapter as the callback.
 * ServiceResult tells the requests apart by their request code. Likes update the row at once and
 * are rolled back in undoLike if the server does not answer with code "2000".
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
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.ImagePagerActivity;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.activity.OtherUserInfoActivity;
import com.allanix.yyst.activity.PostOffcialDetailedActivity;
import com.allanix.yyst.activity.PostOffcialDetailedCircleActivity;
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
import com.allanix.yyst.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:精品的适配器
 */
public class EssPostForAdapter extends BaseAdapter implements ServiceCallBack {

    /**
     * holder is overwritten on every getView call, so it only refers to the row most recently
     * bound; click handlers read postList by position rather than through it.
     */
    private LayoutInflater inflater = null;
    private ViewHolder holder;
    /**
     * Every row must hold non-null values for sex, nickname, islove, content, create_time, uid and
     * headimg, and numeric strings for imgnum and love_count, or getView and the like handler
     * throw.
     */
    private List<HashMap<String, String>> postList;
    private Context context;
    private PostOffcialImageAdapter postOffcialImageAdapter;
    /**
     * Sent with every request and used to pick the detail screen: "1" opens
     * PostOffcialDetailedActivity, "2" opens PostOffcialDetailedCircleActivity.
     */
    private String typeid;
    /**
     * Login state, read once in the constructor; it is not checked again while the adapter lives.
     */
    private boolean flag;
    /**
     * The same object as context, cast once so that ServiceResult can send "refresh" to the
     * hosting screen.
     */
    private SendMessage sendMessage;

    /**
     * Created again on each getView call; in the single-image case it gets one map whose key "im"
     * holds that image URL.
     */
    private List<HashMap<String, String>> imList;
    List<HashMap<String, String>> imageList;
    /**
     * Queue of post ids whose like requests are still waiting for an answer. like adds to the tail
     * and ServiceResult polls the head, so it assumes answers come back in the order the requests
     * were started.
     */
    private LinkedList<String> likeRids = new LinkedList<String>();

    /**
     * Static, so every instance of this adapter shares one value; it is only read and written
     * through the two accessors below.
     */
    private static int adapterSet;

    public static void setAdapterSet(int adapterSet) {
        EssPostForAdapter.adapterSet = adapterSet;
    }

    public static int getAdapterSet() {
        return adapterSet;
    }

    //网络请求的编号

    public static final int GETADV_DISLIKE = 0;
    /**
     * Request codes given to CallWebServicePost and handed back as stateno to ServiceResult, which
     * switches on them to decide how to treat the reply.
     */
    public static final int GETADV_REPORT = 1;
    public static final int GETADV_LIKE = 2;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in the constructor: the loading image stands in while loading, for an empty URI and on
     * failure, and results are cached in memory and on disk.
     */
    DisplayImageOptions options;
    /**
     * A static nested listener whose set of already-shown URIs is shared across all adapters.
     */
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Keeps the list by reference, so changes made here (likes, removals) go into the caller's
     * list, and the caller's changes show up after notifyDataSetChanged.
     */
    public EssPostForAdapter(List<HashMap<String, String>> postList, Context context, String typeid) {
        this.postList = postList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.typeid = typeid;
        // context must implement SendMessage and also be an Activity (the click handlers cast it),
        // or construction or clicks fail with ClassCastException.
        this.sendMessage = (SendMessage) context;
        //是否已登录
        try {
            // If CheckLogoUtil.check throws, the exception is printed and flag stays false, so the
            // adapter behaves as logged out.
            this.flag = CheckLogoUtil.check(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loadingimage)
                .showImageForEmptyUri(R.drawable.loadingimage)
                .showImageOnFail(R.drawable.loadingimage)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();

    }

    @Override
    public int getCount() {
        return postList.size();
    }

    @Override
    public Object getItem(int position) {
        return postList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after a row is removed in dialog the rows that follow get new
        // ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflating without a parent and caching the found child views in the tag means
        // findViewById runs only once per created view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_posts_official, null);
            holder.image_ph = (ImageView) convertView.findViewById(R.id.image_ph);
            holder.text_official_tyname = (TextView) convertView.findViewById(R.id.text_official_tyname);
            holder.image_sex = (ImageView) convertView.findViewById(R.id.image_sex);
            holder.text_time = (TextView) convertView.findViewById(R.id.text_time);
            holder.text_official_content = (TextView) convertView.findViewById(R.id.text_official_content);
            holder.grv_image = (GridView) convertView.findViewById(R.id.grv_image);
            holder.lin_official = (LinearLayout) convertView.findViewById(R.id.lin_official);
            holder.text_official = (TextView) convertView.findViewById(R.id.text_official);
            holder.lin_review = (LinearLayout) convertView.findViewById(R.id.lin_review);
            holder.text_review = (TextView) convertView.findViewById(R.id.text_review);
            holder.lin_share = (LinearLayout) convertView.findViewById(R.id.lin_share);
            holder.text_share = (TextView) convertView.findViewById(R.id.text_share);
            holder.image_infoset = (ImageView) convertView.findViewById(R.id.image_infoset);
            holder.image_like = (ImageView) convertView.findViewById(R.id.image_like);
            //图片集合
            holder.image_only = (ImageView) convertView.findViewById(R.id.image_only);
            holder.lin_only = (LinearLayout) convertView.findViewById(R.id.lin_only);
            holder.lin_more = (LinearLayout) convertView.findViewById(R.id.lin_more);
            //文字是否隐藏
            holder.lin_isnull = (LinearLayout) convertView.findViewById(R.id.lin_isnull);
            holder.gifImage = (ImageView)convertView.findViewById(R.id.image_gif);
            convertView.setTag(holder);
        } else {
            // A recycled view first hides all three optional sections and then shows them again
            // for the current row, so a section left visible by the previous row does not linger.
            holder = (ViewHolder) convertView.getTag();
            holder.lin_more.setVisibility(View.GONE);
            holder.lin_only.setVisibility(View.GONE);
            holder.lin_isnull.setVisibility(View.GONE);
            if (Integer.parseInt(postList.get(position).get("imgnum")) > 1) {
                holder.lin_more.setVisibility(View.VISIBLE);
            } else if (Integer.parseInt(postList.get(position).get("imgnum")) == 1) {
                holder.lin_only.setVisibility(View.VISIBLE);
            }
            String postcontent = postList.get(position).get("content");
            if (postcontent.equals("null")) {
                holder.lin_isnull.setVisibility(View.GONE);
            } else {
                holder.lin_isnull.setVisibility(View.VISIBLE);
            }
        }

        String s = postList.get(position).get("uid");

        //点击头像查看用户信息
        holder.image_ph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to LoginActivity with a toast. Logged-in users tapping
                // a post with an empty nickname get nothing; otherwise their own uid opens
                // UserInfoActivity and any other uid opens OtherUserInfoActivity.
                if (flag) {
                    if (!postList.get(position).get("nickname").equals("")) {
                        if (UserInfoUtil.uid.equals(postList.get(position).get("uid"))) {
                            Intent intent = new Intent(context, UserInfoActivity.class);
                            context.startActivity(intent);
                        } else {
                            String otheruid = postList.get(position).get("uid");
                            Intent intent = new Intent(context, OtherUserInfoActivity.class);
                            intent.putExtra("otheruid", otheruid);
                            context.startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
                }
            }
        });

        //头像
        String imageURL = postList.get(position).get("headimg");
        // Cancelling the pending load and clearing the drawable keeps a late image from the view's
        // previous row out of this row.
        imageLoader.cancelDisplayTask(holder.image_ph);
        holder.image_ph.setImageDrawable(null);
        // A placeholder avatar is used only when headimg is empty and sex is "0" or "1"; a
        // non-empty URL, or any other sex value, sends headimg to the image loader.
        if (postList.get(position).get("sex").equals("0") && imageURL.equals("")) {
            holder.image_ph.setBackgroundResource(R.drawable.avautar_man);
        } else if (postList.get(position).get("sex").equals("1") && imageURL.equals("")) {
            holder.image_ph.setBackgroundResource(R.drawable.avautar_woman);
        } else {
            imageLoader.displayImage(imageURL, holder.image_ph, options);
        }
        //名字
        if (postList.get(position).get("nickname").equals("")) {
            holder.text_official_tyname.setText("某同学");
        } else {
            holder.text_official_tyname.setText(postList.get(position).get("nickname"));
        }
        //性别
        holder.image_sex.setVisibility(View.VISIBLE);
        // Any sex value other than "0" gets the second icon.
        if (postList.get(position).get("sex").equals("0")) {
            holder.image_sex.setBackgroundResource(R.drawable.ic_person_man);
        } else {
            holder.image_sex.setBackgroundResource(R.drawable.ic_person_woman);
        }
        //是否已点赞
        if (postList.get(position).get("islove").equals("0")) {
            holder.image_like.setBackgroundResource(R.drawable.ic_like);
        } else {
            holder.image_like.setBackgroundResource(R.drawable.ic_dislike);
        }
        //内容
        String postcontent = postList.get(position).get("content");
        // Both the literal "null" and an empty string count as no text, and the text section is
        // then hidden. Other text passes through SmileUtils before display.
        if (postcontent.equals("null") || postcontent.equals("")) {
            holder.text_official_content.setText("");
            holder.lin_isnull.setVisibility(View.GONE);
        } else {
            holder.text_official_content.setText(SmileUtils.getSmiledText(context, postcontent));
        }

        //点赞
        holder.text_official.setText(postList.get(position).get("love_count"));
        //评论
        holder.text_review.setText(postList.get(position).get("reply_count"));

        //时间
        long gettime = Long.valueOf(postList.get(position).get("create_time"));
        long systime = Long.valueOf(DateUtils.getStringToDate(DateUtils.getCurrentDate()));
        String sysString = systime + "";
        // Drops the last three decimal digits of systime, for example 123456789 becomes 123456,
        // which is integer division by 1000 for positive values. It then subtracts create_time,
        // and DateUtils.formatTime gets both the difference and the creation time.
        long time = Long.valueOf(sysString.substring(0, sysString.length() - 3)) - gettime;
        holder.text_time.setText(DateUtils.formatTime(time, gettime));


        //图片集合
        imList = new ArrayList<>();
        // More than one image goes to a GridView: each entry of the imgs JSON array becomes a map
        // under key "image", and a new PostOffcialImageAdapter is set for every bind. A malformed
        // array is printed and leaves the list empty or partial.
        if (Integer.parseInt(postList.get(position).get("imgnum")) > 1) {
            holder.lin_more.setVisibility(View.VISIBLE);
            imageList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(postList.get(position).get("imgs"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("image", jsonArray.getString(i));
                    imageList.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            postOffcialImageAdapter = new PostOffcialImageAdapter(imageList, context);
            holder.grv_image.setAdapter(postOffcialImageAdapter);
        } else if (Integer.parseInt(postList.get(position).get("imgnum")) == 1) {
            holder.lin_only.setVisibility(View.VISIBLE);
            try {
                JSONArray jsonArray = new JSONArray(postList.get(position).get("imgs"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    String imurlonly = jsonArray.getString(i);
                    // The last three characters of the URL decide whether the GIF marker shows. A
                    // URL shorter than three characters throws, and the catch below skips the rest
                    // of the layout.
                    String cos = imurlonly.substring(imurlonly.length() - 3, imurlonly.length());
                    if(cos.equals("gif")){
                        holder.gifImage.setVisibility(View.VISIBLE);
                    }else{
                        holder.gifImage.setVisibility(View.GONE);
                    }
                    imageLoader.displayImage(imurlonly, holder.image_only, options);
                    // imginfo must be a JSON object whose width and height values are strings of
                    // digits. If it is missing or malformed, the exception is printed and the view
                    // keeps its previous layout size.
                    JSONObject imageInfObject = new JSONObject(postList.get(position).get("imginfo"));
                    int imageWith = Integer.parseInt(imageInfObject.getString("width"));
                    int imageHeigh = Integer.parseInt(imageInfObject.getString("height"));
                    //拉伸图片
                    ViewGroup.LayoutParams para = holder.image_only.getLayoutParams();
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    int width = wm.getDefaultDisplay().getWidth();
                    wm.getDefaultDisplay().getHeight();
                    // With a 1080-wide screen: a 400x300 image is under 540 and keeps 400x300. A
                    // 1200x900 image has 600 > 540, so its width becomes 540 and its height 450 /
                    // (600/540) = 405. A 1000x800 image has 500, which is not over 540, so it is
                    // divided by 1.8 and becomes 555x444.
                    if (imageWith < width / 2) {
                        para.height = imageHeigh;
                        para.width = imageWith;
                    } else {
                        if (imageWith / 2.0 > (width / 2.0)) {
                            para.width = (int) (width / 2.0);
                            para.height = (int) (((imageHeigh / 2) /
                                    ((imageWith / 2.0) / (width / 2.0)))
                            );
                        } else {
                            para.width = (int) (((imageWith) / 1.8));
                            para.height = (int) (((imageHeigh) / 1.8));
                        }
                    }
                    holder.image_only.setLayoutParams(para);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("im", imurlonly);
                    imList.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        //单独一个图片点击事件
        holder.image_only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only rows with exactly one image open the viewer from this view. Each URL in
                // imgs gets a fixed query suffix and starts its own ImagePagerActivity with a
                // one-item list, image_type "1" and the row position as image_index.
                int parseInt = Integer.parseInt(postList.get(position).get("imgnum"));
                try {
                    if (parseInt == 1) {
                        JSONArray jsonArray = new JSONArray(postList.get(position)
                                .get("imgs"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String imurlonly = jsonArray.getString(i) + "?imageView2/2/w/250";
                            //点击图片
                            ArrayList<String> urls = new ArrayList<String>();
                            urls.add(imurlonly);
                            // 启动图片浏览器
                            Intent intent = new Intent(context, ImagePagerActivity.class);
                            intent.putStringArrayListExtra("image_urls", urls);
                            intent.putExtra("image_index", position);
                            intent.putExtra("image_type", "1");
                            context.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        //点击举报
        holder.image_infoset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users get the hide-or-report dialog for the post id; others get the
                // login toast and screen.
                if (flag) {
                    final String rid = postList.get(position).get("id");
                    dialog(rid, position);

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
                }
            }
        });
        //点击点赞
        holder.lin_official.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row changes before the server answers. like records the id, and a new map
                // with islove flipped and love_count changed by one replaces the row; for example,
                // islove "0" with count "5" becomes "1" with "6". The new map holds only the keys
                // copied here, so any other key the row carries is dropped.
                if (flag) {
                    String rid = postList.get(position).get("id");
                    like(rid);
                    if (postList.get(position).get("islove").equals("0")) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("islove", "1");
                        map.put("id", postList.get(position).get("id"));
                        map.put("uid", postList.get(position).get("uid"));
                        map.put("headimg", postList.get(position).get("headimg"));
                        map.put("sex", postList.get(position).get("sex"));
                        map.put("content", postList.get(position).get("content"));
                        map.put("nickname", postList.get(position).get("nickname"));
                        map.put("create_time", postList.get(position).get("create_time"));
                        map.put("reply_count", postList.get(position).get("reply_count"));
                        map.put("imgnum", postList.get(position).get("imgnum"));
                        map.put("imgs", postList.get(position).get("imgs"));
                        int post = Integer.parseInt(postList.get(position).get("love_count")) + 1;
                        map.put("love_count", post + "");
                        map.put("imginfo", postList.get(position).get("imginfo"));
                        postList.set(position, map);
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("islove", "0");
                        map.put("id", postList.get(position).get("id"));
                        map.put("uid", postList.get(position).get("uid"));
                        map.put("headimg", postList.get(position).get("headimg"));
                        map.put("sex", postList.get(position).get("sex"));
                        map.put("content", postList.get(position).get("content"));
                        map.put("nickname", postList.get(position).get("nickname"));
                        map.put("create_time", postList.get(position).get("create_time"));
                        map.put("reply_count", postList.get(position).get("reply_count"));
                        map.put("imgnum", postList.get(position).get("imgnum"));
                        map.put("imgs", postList.get(position).get("imgs"));
                        int post = Integer.parseInt(postList.get(position).get("love_count")) - 1;
                        map.put("love_count", post + "");
                        map.put("imginfo", postList.get(position).get("imginfo"));
                        postList.set(position, map);
                    }
                    // Redraws the list so the icon and count show the new state at once; undoLike
                    // reverts it if the server refuses.
                    EssPostForAdapter.this.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
                }
            }
        });

        //点击评论
        holder.lin_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    // With a typeid other than "1" or "2", a logged-in tap on comments does
                    // nothing.
                    if (typeid.equals("1")) {
                        Intent intent = new Intent(context, PostOffcialDetailedActivity.class);
                        intent.putExtra("id", postList.get(position).get("id"));
                        intent.putExtra("type", "post");
                        context.startActivity(intent);
                    } else if (typeid.equals("2")) {
                        Intent intent = new Intent(context, PostOffcialDetailedCircleActivity.class);
                        intent.putExtra("id", postList.get(position).get("id"));
                        context.startActivity(intent);
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
                }
            }
        });
        //点击分享
        holder.lin_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A share tap is ignored when Utils.isFastClick() reports a repeated tap; sharing
                // needs no login.
                if (!Utils.isFastClick()) {
                    final String tid = postList.get(position).get("id");
                    showShare(tid);
                }
            }
        });
        return convertView;
    }

    //点击举报
    public void dialog(final String rid, final int pos) {
        // Item 0 hides the post; any other index opens the report reasons.
        final String[] itemStrings = new String[] {"不显示此条", "举报"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(itemStrings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // The row is removed from the list straight away, without waiting for the
                    // dislike answer; a successful answer then asks the screen to refresh.
                    diseLike(rid);
                    postList.remove(pos);
                    notifyDataSetChanged();
                } else {
                    reportDialog(rid);
                }
            }
        })
                .create().show();
    }

    //点击具体的举报
    public void reportDialog(final String rid) {
        // Seven labels; the text of the chosen label is itself sent to repost as the report
        // content.
        final String[] itemDislike = new String[] {"人身攻击", "暴力色情", "谣言及虚假信息", "广告", "违法法律","法规", "其他"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(itemDislike, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                repost(itemDislike[which], rid);
            }
        })
                .create().show();
    }

    //不显示此条
    public void diseLike(String rid) {
        List<BasicNameValuePair> params = new ArrayList<>();
        // The _sign value is the MD5 of the API key, the action name and the user id, so it
        // differs for each action and user; the three requests build it the same way.
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "dislike" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        params.add(new BasicNameValuePair("typeid", typeid));
        params.add(new BasicNameValuePair("did", rid));
        String url = "http://203.0.113.10/yyapi/common/dislike?";
        // The reply comes back through ServiceResult with GETADV_DISLIKE as its code.
        new CallWebServicePost(this, url, params, GETADV_DISLIKE).start();
    }

    //举报
    public void repost(String reason, String rid) {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "report" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        params.add(new BasicNameValuePair("typeid", typeid));
        params.add(new BasicNameValuePair("rid", rid));
        params.add(new BasicNameValuePair("content", reason));
        String url = "http://203.0.113.10/yyapi/common/report?";
        new CallWebServicePost(this, url, params, GETADV_REPORT).start();
    }

    //点赞
    public void like(String rid) {
        // The id must be queued before the request starts so that ServiceResult can poll it when
        // the answer arrives.
        likeRids.add(rid);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "like" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        params.add(new BasicNameValuePair("typeid", typeid));
        params.add(new BasicNameValuePair("lid", rid));
        String url = "http://203.0.113.10/yyapi/common/like?";
        // The same endpoint is called for liking and unliking; the request carries no state, so
        // the server decides which one applies.
        new CallWebServicePost(this, url, params, GETADV_LIKE).start();
    }

    @Override
    public void ServiceResult(JSONObject jsonObject, int stateno) {
        switch (stateno) {
            //屏蔽
            case GETADV_DISLIKE:
                try {
                    // Only code "2000" counts as success. A missing code or a null reply is
                    // printed and ignored, and no toast is shown.
                    boolean success = jsonObject.getString("code").equals("2000") ? true : false;
                    if (success) {
                        Toast.makeText(context, "已设置隐藏", Toast.LENGTH_SHORT).show();
                        // Hiding and reporting both ask the hosting screen to refresh through
                        // SendMessage after success.
                        sendMessage.Send("refresh");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            //举报
            case GETADV_REPORT:
                try {
                    boolean success = jsonObject.getString("code").equals("2000") ? true : false;
                    if (success) {
                        Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
                        sendMessage.Send("refresh");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            //点赞
            case GETADV_LIKE:
                // The head of the queue is taken before the reply is checked, so a failed or
                // unreadable reply still uses up exactly one queued id.
                String likeRid = likeRids.poll();
                try {
                    if (!jsonObject.getString("code").equals("2000")) {
                        // Any code other than "2000", or an exception such as a null reply,
                        // reverts the optimistic change for that id.
                        undoLike(likeRid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    undoLike(likeRid);
                }
                break;
        }
    }

    //点赞失败：还原点赞状态和点赞数
    private void undoLike(String rid) {
        // Every row with the matching id is flipped back, and each row must hold a non-null id.
        // For example, a row left at islove "1" and count "6" goes back to "0" and "5". A null rid
        // matches no row, and only the redraw happens.
        for (HashMap<String, String> row : postList) {
            if (row.get("id").equals(rid)) {
                boolean loved = !row.get("islove").equals("0");
                row.put("islove", loved ? "0" : "1");
                row.put("love_count", (Integer.parseInt(row.get("love_count")) + (loved ? -1 : 1)) + "");
            }
        }
        notifyDataSetChanged();
    }

    //点击分享
    private void showShare(String tid) {
        // The SDK is initialised on each share before the dialog is built.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle("有样社团");
        // The post id is put into the same share page link, which is used as the title link,
        // inside the text, as the content URL and as the site URL.
        oks.setTitleUrl("http://m.sharesite.example/together/show.html?tid=" + tid);
        oks.setText("广场 " + "http://m.sharesite.example/together/show.html?tid=" + tid);
        oks.setImageUrl("http://images.sharesite.example/shareandroid.png");
        oks.setUrl("http://m.sharesite.example/together/show.html?tid=" + tid);


        oks.setComment("广场");
        oks.setSite("广场");
        oks.setSiteUrl("http://m.sharesite.example/together/show.html?tid=" + tid);
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * Fades a loaded image in over 500 ms the first time its URI loads successfully in the
     * process; later loads of the same URI show without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Synchronized because load callbacks may come from more than one thread; the list only
         * grows.
         */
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

    public final class ViewHolder {
        //头像
        public ImageView image_ph;
        //昵称
        public TextView text_official_tyname;
        //性别
        public ImageView image_sex;
        //时间
        public TextView text_time;
        //内容
        public TextView text_official_content;

        /**
         * Marker shown over the single image when its URL ends in "gif".
         */
        public ImageView gifImage;
        //图片
        public GridView grv_image;

        //多张图片集合
        public LinearLayout lin_more;
        //单张图片集合
        public LinearLayout lin_only;
        //单个图片
        public ImageView image_only;
        //判断没有文字隐藏这个
        public LinearLayout lin_isnull;
        //赞
        public LinearLayout lin_official;
        /**
         * Like count, taken from love_count.
         */
        public TextView text_official;
        //评论
        public LinearLayout lin_review;
        /**
         * Comment count, taken from reply_count.
         */
        public TextView text_review;
        //分享
        public LinearLayout lin_share;
        /**
         * Looked up but never filled in by getView.
         */
        public TextView text_share;
        //举报
        public ImageView image_infoset;

        /**
         * Drawn from islove: "0" shows ic_like, any other value ic_dislike.
         */
        public ImageView image_like;
    }


}
