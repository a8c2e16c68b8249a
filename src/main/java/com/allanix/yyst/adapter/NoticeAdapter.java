/*
 * Shows a list of official notice rows, each a HashMap of strings, and handles liking, hiding,
 * reporting and sharing them. getView fills a recycled row and attaches click listeners that read
 * the row again at click time. like, diseLike and repost send signed POST requests through
 * CallWebServicePost with this adapter as callback, and ServiceResult tells the replies apart by
 * the request number each one passed in. A static login flag, set in the constructor or through
 * setflag, gates liking, opening details and the hide/report menu; a user who is not logged in is
 * sent to the login screen instead.
 */
package com.allanix.yyst.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.ImagePagerActivity;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.activity.PostOffcialDetailedActivity;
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
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the network callback, so every request it starts comes back to ServiceResult on
 * this same instance.
 */
public class NoticeAdapter extends BaseAdapter implements ServiceCallBack {
    private Context context;
    private Fragment fragment;
    private NoticeAdapter instance;
    private List<HashMap<String, String>> noticeList;
    /**
     * Rebuilt for each multi-image row; it ends up holding the adapter of whichever row was bound
     * last.
     */
    private PostOffcialImageAdapter postOffcialImageAdapter;
    /**
     * Reset on every getView call and filled only for single-image rows, so it reflects the most
     * recently bound row.
     */
    private List<HashMap<String, String>> imList;
    /**
     * Static, so the value is shared by all NoticeAdapter instances; a later constructor call or
     * setflag overwrites it for every list.
     */
    private static boolean flag = false;
    private LayoutInflater inflater = null;
    private SendMessage sendMessage;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The fragment must be attached, because its activity supplies the context used for inflating,
     * dialogs, toasts and starting activities.
     */
    public NoticeAdapter(List<HashMap<String, String>> noticeList,Fragment fragment) {
        this.noticeList = noticeList;
        this.context = fragment.getActivity();
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        // The fragment must implement SendMessage; any other fragment makes this cast throw when
        // the adapter is built.
        sendMessage = (SendMessage) fragment;
        try {
            // If the login check throws, flag keeps whatever value it had before, which may be
            // left over from another instance.
            flag = CheckLogoUtil.check(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Lets other code update the shared login state, for example after login or logout, without
     * rebuilding the adapter.
     */
    public static void setflag(boolean flags){
        flag = flags;
    }
    @Override
    public int getCount() {
        return noticeList.size();
    }

    @Override
    public Object getItem(int position) {
        return noticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when a row above is removed through the hide option.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_posts_official, null);
            holder.text_official_tyname = (TextView) convertView.findViewById(R.id.text_official_tyname);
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
            holder.lin_infoset = (LinearLayout) convertView.findViewById(R.id.line_infoset);
            holder.image_like = (ImageView) convertView.findViewById(R.id.image_like);
            holder.image_ph = (ImageView) convertView.findViewById(R.id.image_ph);
            holder.image_only = (ImageView) convertView.findViewById(R.id.image_only);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        imList = new ArrayList<HashMap<String, String>>();
        // Clearing the single image and the grid first keeps a recycled row from showing the
        // previous row's pictures; a row whose imgnum is 0 ends up showing neither.
        holder.image_only.setVisibility(View.GONE);
        holder.grv_image.setAdapter(null);
        // imgnum must parse as an integer; a missing or non-numeric value throws here and fails
        // the whole row.
        if (Integer.parseInt(noticeList.get(position).get("imgnum")) > 1) {
            List<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
            try {
                // Each entry of the imgs JSON array becomes a map under the key image; if parsing
                // fails partway, the grid still shows the entries read before the failure.
                JSONArray jsonArray = new JSONArray(noticeList.get(position).get("imgs"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("image", jsonArray.getString(i));
                    imageList.add(map);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            postOffcialImageAdapter = new PostOffcialImageAdapter(imageList, context);
            holder.grv_image.setAdapter(postOffcialImageAdapter);
        } else if (Integer.parseInt(noticeList.get(position).get("imgnum")) == 1) {
            // For one image, the view is sized from imginfo and the URL gets a resize suffix that
            // limits the requested width.
            holder.image_only.setVisibility(View.VISIBLE);

            try {
                JSONArray jsonArray = new JSONArray(noticeList.get(position).get("imgs"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    String imurlonly = jsonArray.getString(i) + "?imageView2/2/w/250";
                    imageLoader.displayImage(imurlonly, holder.image_only);
                    JSONObject imageInfObject = new JSONObject(noticeList.get(position).get("imginfo"));
                    int imageWith = Integer.parseInt(imageInfObject.getString("width"));
                    int imageHeigh = Integer.parseInt(imageInfObject.getString("height"));
                    ViewGroup.LayoutParams para = holder.image_only.getLayoutParams();
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    int width = wm.getDefaultDisplay().getWidth();
                    wm.getDefaultDisplay().getHeight();
                    // Scale the single image relative to half the screen width
                    if (imageWith < width / 2) {
                        para.height = imageHeigh;
                        para.width = imageWith;
                    } else {
                        // A 2000x1500 image: 1000 > 540, so the width becomes 540 and the height
                        // becomes 750 divided by 1000/540, which gives 405 and keeps the aspect
                        // ratio.
                        if (imageWith / 2.0 > width / 2.0) {
                            para.width = (int) (width / 2.0);
                            para.height = (int) ((int) (imageHeigh / 2.0) / (imageWith / 2.0 / (width / 2.0)));
                        } else {
                            // An 800x600 image: 400 is not above 540, so both sides are divided by
                            // 1.8, giving 444x333.
                            para.width = (int) (imageWith / 1.8);
                            para.height = (int) (imageHeigh / 1.8);
                        }
                    }
                    holder.image_only.setLayoutParams(para);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("im", imurlonly);
                    imList.add(map);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The listener is attached on every row, but it acts only when the row's imgnum is 1,
        // which is the only case where image_only is visible.
        holder.image_only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoUtil.sign="0";
                int parseInt = Integer.parseInt(noticeList.get(position).get("imgnum"));
                try {
                    // Opens the image pager with a list holding the resized URL; the JSON array is
                    // read again at click time rather than taken from imList.
                    if (parseInt == 1) {
                        JSONArray jsonArray = new JSONArray(noticeList.get(position).get("imgs"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String imurlonly = jsonArray.getString(i) + "?imageView2/2/w/250";
                            ArrayList<String > urls=new ArrayList<String >();
                            urls.add(imurlonly);
                            Intent intent = new Intent(context, ImagePagerActivity.class);

                            intent.putStringArrayListExtra("image_urls",urls);
                            intent.putExtra("image_index", position);
                            context.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        String noticecontent = noticeList.get(position).get("content");
        // The type label is a fixed text for every row, not a value from the data.
        holder.text_official_tyname.setText("官方公告");
        holder.text_official_content.setText(SmileUtils.getSmiledText(context, noticecontent));
        holder.text_official.setText(noticeList.get(position).get("love_count"));
        holder.text_review.setText(noticeList.get(position).get("reply_count"));
        holder.image_ph.setBackgroundResource(R.drawable.ic_post_image);
        // create_time is in seconds. With a current time of 1700000000123 ms, dropping three
        // digits gives 1700000000, and the difference from create_time is the age in seconds
        // passed to formatTime.
        long gettime = Long.valueOf(noticeList.get(position).get("create_time"));
        long systime = Long.valueOf(DateUtils.getStringToDate(DateUtils.getCurrentDate()));
        String sysString = systime + "";
        // Drop the last three digits to turn milliseconds into seconds
        long time = Long.valueOf(sysString.substring(0, sysString.length() - 3)) - gettime;
        holder.text_time.setText(DateUtils.formatTime(time, gettime));
        // islove "0" means not liked yet. Any other value shows the second icon, and a missing key
        // throws.
        if (noticeList.get(position).get("islove").equals("0")) {
            holder.image_like.setBackgroundResource(R.drawable.ic_like);
        } else {
            holder.image_like.setBackgroundResource(R.drawable.ic_dislike);
        }

        // Liking updates the row at once, without waiting for the reply; ServiceResult only shows
        // the server message when the code is not 2000, and the local count is not rolled back.
        holder.lin_official.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    try {
                        UserInfoUtil.sign="0";
                        String rid = noticeList.get(position).get("id");
                        // The request goes out before the local toggle, so it is sent even if
                        // building the new map below throws.
                        like(rid);
                        if (noticeList.get(position).get("islove").equals("0")) {
                            // The row is replaced by a new map holding only the keys copied here.
                            // Any key added to the rows elsewhere must also be copied in both
                            // branches, or it is lost after the first toggle.
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("islove", "1");
                            map.put("id", noticeList.get(position).get("id"));
                            map.put("uid",noticeList.get(position).get("uid"));
                            map.put("headimg", noticeList.get(position).get("headimg"));
                            map.put("sex", noticeList.get(position).get("sex"));
                            map.put("content", noticeList.get(position).get("content"));
                            map.put("nickname", noticeList.get(position).get("nickname"));
                            map.put("create_time", noticeList.get(position).get("create_time"));
                            map.put("reply_count", noticeList.get(position).get("reply_count"));
                            map.put("imgnum", noticeList.get(position).get("imgnum"));
                            map.put("imgs", noticeList.get(position).get("imgs"));
                            // love_count must be numeric. A count of 7 becomes "8" when liking,
                            // and the other branch makes it "6" when unliking.
                            map.put("love_count", (Integer.parseInt(noticeList.get(position).get("love_count"))+ 1)+"");
                            map.put("imginfo",noticeList.get(position).get("imginfo"));
                            noticeList.set(position,map);
                        } else {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("islove", "0");
                            map.put("id", noticeList.get(position).get("id"));
                            map.put("uid",noticeList.get(position).get("uid"));
                            map.put("headimg", noticeList.get(position).get("headimg"));
                            map.put("sex", noticeList.get(position).get("sex"));
                            map.put("content", noticeList.get(position).get("content"));
                            map.put("nickname", noticeList.get(position).get("nickname"));
                            map.put("create_time", noticeList.get(position).get("create_time"));
                            map.put("reply_count", noticeList.get(position).get("reply_count"));
                            map.put("imgnum", noticeList.get(position).get("imgnum"));
                            map.put("imgs", noticeList.get(position).get("imgs"));
                            map.put("love_count", (Integer.parseInt(noticeList.get(position).get("love_count")) - 1)+"");
                            map.put("imginfo",noticeList.get(position).get("imginfo"));
                            noticeList.set(position,map);
                        }
                        // The rebind redraws the heart icon and count from the replaced map.
                        notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Same login redirect as the other gated actions: a toast, then the login
                    // screen with a custom transition. The cast holds because the context came
                    // from the fragment's activity.
                    Toast.makeText(context, context.getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
                }

            }
        });
        // Opens the detail screen for this notice and marks it with the type notice.
        holder.lin_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    UserInfoUtil.sign="0";
                    Intent intent = new Intent(context, PostOffcialDetailedActivity.class);
                    intent.putExtra("id", noticeList.get(position).get("id"));
                    intent.putExtra("type", "notice");
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
                }
            }
        });
        // Sharing is not gated by login; Utils.isFastClick() filters rapid repeat taps.
        holder.lin_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoUtil.sign="0";
                if (!Utils.isFastClick()) {
                    final String tid = noticeList.get(position).get("id");
                    String content = noticeList.get(position).get("content");
                    // The literal text null, which the server data can hold in place of content,
                    // is replaced with an empty string so it is not shared as words.
                    if (content.equals("null")) {
                        showShare(tid, "");
                    } else {
                        showShare(tid, content);
                    }
                }
            }
        });
        // Opens the hide/report menu for this row's id and position.
        holder.lin_infoset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    UserInfoUtil.sign="0";
                    final String rid = noticeList.get(position).get("id");
                    dialog(rid, position);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
                }
            }
        });
        return convertView;
    }

    /**
     * Item 0 hides the row and any other item opens the report reasons. The position is captured
     * when the menu opens, so it must still point to the same row when the choice is made.
     */
    public void dialog(final String rid, final int pos) {
        final String[] itemStrings = {"不显示此条", "举报"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(itemStrings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserInfoUtil.sign="0";
                if (which == 0) {
                    // The row is removed locally at once. The dislike reply later triggers a
                    // refresh of the fragment's list through sendMessage.
                    diseLike(rid);
                    noticeList.remove(pos);
                    notifyDataSetChanged();
                } else {
                    reportDialog(rid);
                }
            }
        }).create().show();
    }

    /**
     * The chosen reason text itself, not its index, is sent as the report content.
     */
    public void reportDialog(final String rid) {
        final String[] itemDislike = {"人身攻击", "暴力色情", "谣言及虚假信息", "广告", "违法法律", "法规", "其他"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(itemDislike, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                repost(itemDislike[which], rid);
            }
        }).create().show();
    }

    /**
     * The parameters follow the pattern shared by all three requests: an MD5 signature over the
     * key, the action name and the uid, then the uid, a typeid of 1 and the target id under an
     * action-specific name (did, rid or lid).
     */
    public void diseLike(String rid) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The signature covers only the key, the action name and the uid, so it is the same for
        // every item the same user acts on.
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "dislike" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        params.add(new BasicNameValuePair("typeid", "1"));
        params.add(new BasicNameValuePair("did", rid));
        String url = "http://203.0.113.10/yyapi/common/dislike?";
        // The last argument is the request number handed back to ServiceResult; it must match
        // GETADV_DISLIKE.
        new CallWebServicePost(this, url, params, 0).start();
    }

    public void repost(String count, String rid) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "report" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        params.add(new BasicNameValuePair("typeid", "1"));
        params.add(new BasicNameValuePair("rid", rid));
        params.add(new BasicNameValuePair("content", count));
        String url = "http://203.0.113.10/yyapi/common/report?";
        // Request number 1 matches GETADV_REPORT.
        new CallWebServicePost(this, url, params, 1).start();

    }

    public void like(String rid) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "like" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        params.add(new BasicNameValuePair("typeid", "1"));
        params.add(new BasicNameValuePair("lid", rid));
        String url = "http://203.0.113.10/yyapi/common/like?";
        // Request number 2 matches GETADV_LIKE.
        new CallWebServicePost(this, url, params, 2).start();
    }

    /**
     * These constants are the switch labels in ServiceResult, while the request methods pass the
     * same values as literals, so the two must stay in step.
     */
    public static final int GETADV_DISLIKE = 0;
    public static final int GETADV_REPORT = 1;
    public static final int GETADV_LIKE = 2;


    @Override
    public void ServiceResult(JSONObject jsonObject, int stateno) {
        switch (stateno) {
            case GETADV_DISLIKE:
                try {

                    if (jsonObject.getString("code").equals("2000")) {
                        Toast.makeText(context, "已设置隐藏", Toast.LENGTH_SHORT).show();
                        // Asks the owning fragment to reload its notices after a hide succeeds.
                        sendMessage.Send("noticerefresh");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GETADV_REPORT:
                try {
                    if (jsonObject.getString("code").equals("2000")) {
                        Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "举报失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GETADV_LIKE:
                try {
                    // Only failures are reported for likes, using the server's message field.
                    if (!jsonObject.getString("code").equals("2000")) {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    //分享
    private void showShare(String tid, String content) {
        // The SDK is initialised on each share before the share dialog is built.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle("广场-示例圈子");
        oks.setTitleUrl("http://m.club.example/together/show.html?tid=" + tid);
        final String finalTid = tid;
        // The callback changes the text only for the platform whose name matches SinaWeibo,
        // replacing it with a short label and the link. All other platforms get the text set
        // below.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // 将分享内容中的text字段改写为自定义文本
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setText("广场" + " http://m.club.example/together/show.html?tid="+ finalTid);
                }
            }
        });
        // The share text is the notice content with a fixed suffix appended, so empty content
        // still yields a non-empty text.
        oks.setText(content+"(查看原文)");
        oks.setImageUrl("http://share-cdn.example/shareandroid.png");
        oks.setUrl("http://m.club.example/together/show.html?tid=" + tid);
        oks.setComment("广场");
        oks.setSite("广场");
        oks.setSiteUrl("http://m.club.example/together/show.html?tid=" + tid);
        oks.show(context);
    }

    /**
     * Caches the row's child views on the row's tag so recycled rows skip findViewById; getView
     * fills every field when it inflates a row.
     */
    public final class ViewHolder {
        public TextView text_official_tyname;
        public ImageView image_ph;
        public TextView text_time;
        public TextView text_official_content;
        public GridView grv_image;
        public LinearLayout lin_official;
        public TextView text_official;
        public LinearLayout lin_review;
        public TextView text_review;
        public LinearLayout lin_share;
        public TextView text_share;
        public LinearLayout lin_infoset;
        public ImageView image_only;
        public ImageView image_infoset;
        public ImageView image_like;
    }
}
