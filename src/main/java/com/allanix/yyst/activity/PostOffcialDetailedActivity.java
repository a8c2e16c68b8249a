/*
 * Shows the detail screen for a single post. It loads the post and its paged replies from the web
 * API and lets the user like, favorite, report, delete, reply with text and emoticons, and share
 * the post. Each request is a CallWebServicePost started with one of the request-code constants,
 * and each response comes back through ServiceResult, which switches on that code to fill fields
 * and views. onResume reloads the post and the first page of replies every time the screen comes
 * forward. The post response is also what builds the popup menu, so the menu exists only after
 * that first response has been handled. Leaving through the title back button or the back key
 * returns result code 10000 with the current like state, like count and reply count.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.ExpressionAdapter;
import com.allanix.yyst.adapter.ExpressionPagerAdapter;
import com.allanix.yyst.adapter.PostOffcialImageAdapter;
import com.allanix.yyst.adapter.PostReviewAdapter;
import com.allanix.yyst.common.LoadingProgressDialogFull;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.utils.AsynchronizationImage;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.DateUtils;
import com.allanix.yyst.utils.ExpandGridView;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.IsRefresh;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.PasteEditText;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.SmileUtils;
import com.allanix.yyst.utils.UserInfoUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社团详细
 */
public class PostOffcialDetailedActivity extends Activity implements SendMessage,
        ServiceCallBack, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    /**
     * 社团详细
     */
    public final static int GET_TOGETHER = 0x00;
    /**
     * 广场顶
     */
    public final static int GETADV_LIKE = 0x01;
    /**
     * 收藏广场
     */
    public final static int GET_COLLET = 0x02;
    /**
     * 举报
     */
    public final static int GETADV_REPORT = 0x04;
    /**
     * 回复
     */
    public final static int GETR_REPLYADD = 0x05;
    /**
     * 回复社团
     */
    public final static int GETREPLAYTOGETHER = 0x06;
    /**
     * 删除社团
     */
    public final static int GET_DELETETOG = 0x07;

    /**
     * Input method service, fetched in onCreate and used by hideKeyboard to close the soft
     * keyboard for the focused view.
     */
    private InputMethodManager manager;

    /**
     * Pull-to-refresh container: a header pull reloads the replies from the first page, and a
     * footer pull fetches the next page after lastid.
     */
    PullToRefreshView mPullToRefreshView;
    /**
     * Height multiplier for the popup menu when the viewer owns the post, matching its three rows;
     * non-owners use a fixed multiplier of 2 instead.
     */
    public static int NUM_OF_VISIBLE_LIST_ROWS = 3;
    /**
     * Owner's menu labels, parallel to image; list position 0 is favorite, 1 is report and 2 is
     * delete, which is the order the popup click switch relies on.
     */
    private String[] content = {"收藏", "举报", "删除"};
    /**
     * Non-owner labels, parallel to images; the delete entry is left out, so positions 0 and 1
     * keep the same meaning as in the owner's menu.
     */
    private String[] contents = {"收藏", "举报"};
    private int[] image = {R.drawable.ic_pop_sc, R.drawable.ic_pop_jb,
            R.drawable.ic_pop_del};
    private int[] images = {R.drawable.ic_pop_sc, R.drawable.ic_pop_jb};
    private ListView lvPopupList;
    private PopupWindow pwMyPopWindow;
    private List<HashMap<String, Object>> dataList;
    /**
     * Login state from CheckLogoUtil.check, refreshed in onCreate and onResume; if the check
     * throws, the previous value is kept (false on first creation). Most actions send the user to
     * LoginActivity while it is false.
     */
    private boolean flag;
    /**
     * Post id taken from the "id" intent extra; it is sent with every request this screen makes.
     */
    private String id;
    /**
     * Post kind from the "type" intent extra: "notice" shows a fixed official header, "post" shows
     * the author, and any other value leaves the header views untouched.
     */
    private String type;
    /**
     * "0" or "1" from the server's islove, flipped locally on each like tap; it stays null until
     * the post has loaded, and the like click does nothing while it is null.
     */
    private String likestate;
    private ImageView mima_photo;
    private Button mbtn_reviewlandlord;
    private ImageView mimage_sex, mimage_only, mimage_like;
    private TextView mtext_personname;
    private TextView mtext_personcreate_time, mtext_content, mtext_like,
            mtext_review;
    private LinearLayout mlin_back_commontitle, mlin_postisnull, lin_only,
            mlin_menu, mlin_like, mlin_review, mlin_report, mlin_bq, mlinexp;
    private GridView mgri_detailed_image;
    List<HashMap<String, String>> imageList;
    List<HashMap<String, String>> reviewList;
    private ListView mlistview_review;
    private PostReviewAdapter postReviewAdapter;
    private PostOffcialImageAdapter postOffcialImageAdapter;
    private LoadingProgressDialogFull mloadingFull;
    /**
     * Post fields copied from the post response; uid is the author and is compared with
     * UserInfoUtil.uid to decide ownership for the menu and avatar navigation.
     */
    String uid, headimg, nickname, sex, create_time, imgnum, imgs,
            anonymity, love_count, islove, reply_count;
    /**
     * Server id and content of the post, used by the share button; tocontent is null until the
     * post loads, so share does nothing before that.
     */
    String toid, tocontent;
    /**
     * Scratch values while parsing a reply; they are only assigned and only put into the row map
     * when replystate is "1", so a row without a quoted reply never carries these keys.
     */
    String replyfloor, replyuid, replynickname, replycontent;
    private ImageView gifImage;
    /**
     * Id of the reply currently being answered; the empty string means the reply goes to the post
     * itself. Send sets it, and a successful reply resets it.
     */
    private String reply_id = "";
    private PasteEditText medit_reviewper;
    /**
     * Paging cursor for replies: "0" requests the first page, and each parsed reply overwrites it
     * with that reply's id, so it ends at the last id received.
     */
    private String lastid = "0";

    /**
     * Wires views and click listeners, builds the two emoticon pages and reads the post id and
     * type from the intent; no data is fetched here because onResume, which always follows, starts
     * the requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_postoffcialdetailed);
        // A failing login check is only logged, so flag keeps its default false and the screen
        // behaves as logged out.
        try {
            flag = CheckLogoUtil.check(this);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Keeps the keyboard closed when the screen opens, even though the layout contains the
        // reply input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Full-screen loading dialog shown until the first ServiceResult; its finally block
        // dismisses it whichever request answers first.
        mloadingFull = LoadingProgressDialogFull.createDialog(this);
        mloadingFull.show();

        mima_photo = (ImageView) findViewById(R.id.ima_photo);
        mimage_sex = (ImageView) findViewById(R.id.image_sex);
        mtext_personname = (TextView) findViewById(R.id.text_personname);
        mtext_personcreate_time = (TextView) findViewById(R.id.text_personcreate_time);
        mtext_content = (TextView) findViewById(R.id.text_content);
        mtext_like = (TextView) findViewById(R.id.text_like);
        mtext_review = (TextView) findViewById(R.id.text_review);
        medit_reviewper = (PasteEditText) findViewById(R.id.edit_reviewper);
        mimage_like = (ImageView) findViewById(R.id.image_like);
        mlin_like = (LinearLayout) findViewById(R.id.lin_like);
        mlin_review = (LinearLayout) findViewById(R.id.lin_review);
        mlin_report = (LinearLayout) findViewById(R.id.lin_report);
        mbtn_reviewlandlord = (Button) findViewById(R.id.btn_reviewlandlord);
        mlin_bq = (LinearLayout) findViewById(R.id.lin_bq);
        mlinexp = (LinearLayout) findViewById(R.id.linexp);
        mimage_only = (ImageView) findViewById(R.id.image_only);
        lin_only = (LinearLayout) findViewById(R.id.lin_only);
        mlin_postisnull = (LinearLayout) findViewById(R.id.lin_postisnull);
        mgri_detailed_image = (GridView) findViewById(R.id.gri_detailed_image);
        // The adapter holds this same list, so replies are added to or cleared from reviewList and
        // then the adapter is notified. The list is attached to the ListView only when the first
        // reply page arrives.
        reviewList = new ArrayList<HashMap<String, String>>();
        mlistview_review = (ListView) findViewById(R.id.listview_review);
        postReviewAdapter = new PostReviewAdapter(PostOffcialDetailedActivity.this, reviewList);
        gifImage = (ImageView) findViewById(R.id.image_gif);
        mlin_back_commontitle = (LinearLayout) findViewById(R.id.lin_back_commontitle);
        // Title back button; sends the same result as the back key so the caller can update its
        // row without reloading.
        mlin_back_commontitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent();
                intent2.putExtra("islovestate", likestate);
                intent2.putExtra("lovecount", mtext_like.getText().toString());
                intent2.putExtra("reviewno", mtext_review.getText().toString());
                setResult(10000, intent2);
                PostOffcialDetailedActivity.this.finish();
            }
        });
        mlin_menu = (LinearLayout) findViewById(R.id.lin_menu);
        // Toggles the popup menu under the menu button; the popup is created only in ServiceResult
        // after the post response, so this relies on that response having been handled.
        mlin_menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    if (pwMyPopWindow.isShowing()) {
                        pwMyPopWindow.dismiss();
                    } else {
                        pwMyPopWindow.showAsDropDown(mlin_menu);
                    }
                } else {
                    Toast.makeText(PostOffcialDetailedActivity.this, PostOffcialDetailedActivity.this.getApplicationContext().getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PostOffcialDetailedActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.popup_enter,
                            R.anim.popup_exit);
                }
            }
        });
        // Avatar tap: an empty nickname is treated as anonymous and does nothing; otherwise the
        // author's own uid opens UserInfoActivity and any other uid opens OtherUserInfoActivity
        // with that uid.
        mima_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (flag) {
                    if (!nickname.equals("")) {
                        if (UserInfoUtil.uid.equals(uid)) {
                            Intent intent = new Intent(getApplicationContext(),
                                    UserInfoActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getApplicationContext(),
                                    OtherUserInfoActivity.class);
                            intent.putExtra("otheruid", uid);
                            startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.popup_enter,
                            R.anim.popup_exit);
                }
            }
        });
        // Like tap updates the icon and count at once, before the request. For example, count "12"
        // with state "0" becomes "13" and "1", and tapping again returns to "12" and "0". The same
        // like() request is sent in both directions.
        mlin_like.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    if (likestate == null) {
                        return;
                    }
                    if (likestate.equals("0")) {
                        mimage_like.setBackgroundResource(R.drawable.ic_dislike);
                        likestate = "1";
                        mtext_like.setText((Integer.parseInt(mtext_like.getText().toString()) + 1) + "");
                    } else {
                        mimage_like.setBackgroundResource(R.drawable.ic_like);
                        likestate = "0";
                        mtext_like.setText((Integer.parseInt(mtext_like.getText().toString()) - 1) + "");
                    }
                    like();
                } else {
                    Toast.makeText(PostOffcialDetailedActivity.this, PostOffcialDetailedActivity.this.getApplicationContext().getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PostOffcialDetailedActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.popup_enter,
                            R.anim.popup_exit);
                }

            }
        });
        // Reply button only toggles the soft keyboard so the user can type into the reply field.
        mlin_review = (LinearLayout) findViewById(R.id.lin_review);
        mlin_review.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    Toast.makeText(PostOffcialDetailedActivity.this, PostOffcialDetailedActivity.this.getApplicationContext().getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PostOffcialDetailedActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.popup_enter,
                            R.anim.popup_exit);
                }
            }
        });
        mlin_report = (LinearLayout) findViewById(R.id.lin_report);
        // Share uses the server's id and content; a literal "null" content string is shared as
        // empty text.
        mlin_report.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tocontent == null) {
                    return;
                }
                if (tocontent.equals("null")) {
                    showShare(toid, "");
                } else {
                    showShare(toid, tocontent);
                }
            }
        });
        // Send button: text that is blank after trimming is rejected with a toast, while the text
        // actually sent by replytogetheradd is the untrimmed field content.
        mbtn_reviewlandlord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    if (medit_reviewper.getText().toString().trim().equals("")) {
                        Toast.makeText(
                                getApplicationContext(), "请填写内容",
                                Toast.LENGTH_LONG).show();
                    } else {
                        replytogetheradd();
                    }
                } else {
                    Toast.makeText(PostOffcialDetailedActivity.this, PostOffcialDetailedActivity.this.getApplicationContext().getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PostOffcialDetailedActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.popup_enter,
                            R.anim.popup_exit);
                }
            }
        });

        // Emoticon pager: 35 names "ee_1" to "ee_35" split into page 1 with the first 20 and page
        // 2 with the remaining 15, each page ending with a delete key.
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);

        manager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        reslist = getExpressionRes(35);
        List<View> views = new ArrayList<View>();
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        views.add(gv1);
        views.add(gv2);
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

        // Switches between the emoticon panel and the keyboard: with state 1 it shows the panel
        // and hides the keyboard, otherwise it hides the panel and asks for the keyboard on the
        // tapped view.
        mlinexp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 1) {
                    mlin_bq.setVisibility(View.VISIBLE);
                    hideKeyboard();
                    state = 0;
                } else {
                    mlin_bq.setVisibility(View.GONE);
                    ShowKeyboard(v);
                    state = 1;
                }
            }
        });

        // Tapping the input closes the emoticon panel so the keyboard and panel do not stack;
        // logged-out users are sent to login instead.
        medit_reviewper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    mlin_bq.setVisibility(View.GONE);
                } else {
                    Toast.makeText(PostOffcialDetailedActivity.this, PostOffcialDetailedActivity.this.getApplicationContext().getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PostOffcialDetailedActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.popup_enter,
                            R.anim.popup_exit);
                }
            }
        });
        // Single-image tap: for each URL in imgs it starts ImagePagerActivity with a one-element
        // list holding that URL plus a fixed query suffix, index 0 and image_type "1". Parse
        // failures are only logged.
        mimage_only.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    imageList = new ArrayList<HashMap<String, String>>();
                    JSONArray jarrArray = null;
                    try {
                        jarrArray = new JSONArray(imgs);
                        for (int i = 0; i < jarrArray.length(); i++) {
                            String imurlonly = jarrArray.getString(i) + "?imageView2/2/w/250";
                            ArrayList<String> urls = new ArrayList<>();
                            Intent intent = new Intent(getApplicationContext(),
                                    ImagePagerActivity.class);
                            urls.add(imurlonly);
                            intent.putStringArrayListExtra("image_urls", urls);
                            intent.putExtra("image_index", 0);
                            intent.putExtra("image_type", "1");
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //上拉加载
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_post);
        // This activity handles both pull directions through onHeaderRefresh and onFooterRefresh.
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // id and type are read last in onCreate but before onResume, which is where they are first
        // used in requests.
        Intent intent = getIntent();
        id = intent.getStringExtra("id");   //获取文章ID
        type = intent.getStringExtra("type"); //获取文章类型
    }

    /**
     * Tracks which of panel or keyboard the emoticon toggle opens next; starting at 1 means the
     * first tap opens the panel.
     */
    int state = 1;   //0表示按钮可见，1表示隐藏
    /**
     * Pager holding the two emoticon grid pages.
     */
    private ViewPager expressionViewpager;
    /**
     * Emoticon field names from getExpressionRes, split between the two grid pages by
     * getGridChildView.
     */
    private List<String> reslist;

    /**
     * Back key finishes with the same result extras as the title back button; the method returns
     * false for every key, so no key event is reported as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent IntentSend = new Intent();
            IntentSend.putExtra("islovestate", likestate);
            IntentSend.putExtra("lovecount", mtext_like.getText().toString());
            IntentSend.putExtra("reviewno", mtext_review.getText().toString());
            setResult(10000, IntentSend);
            PostOffcialDetailedActivity.this.finish();
        }
        return false;
    }

    /**
     * Runs after onCreate and after returning from other screens such as login. It rechecks login,
     * reloads the post, then resets the cursor and empties the reply list before requesting page
     * one, so the new page replaces the old rows instead of adding to them.
     */
    @Override
    protected void onResume() {
        try {
            flag = CheckLogoUtil.check(this);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        showTogether();
        lastid = "0";
        try {
            reviewList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getReplytogether();
        super.onResume();
    }

    //弹出框
    private void iniData() {
        // Builds the menu rows from the parallel label and icon arrays; the post author gets three
        // rows including delete and everyone else gets two. It must run before iniPopupWindow,
        // whose adapter reads dataList.
        dataList = new ArrayList<HashMap<String, Object>>();
        if (UserInfoUtil.uid.equals(uid)) {
            for (int i = 0; i < image.length; i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("content", content[i]);
                item.put("image", image[i]);
                dataList.add(item);
            }
        } else {
            for (int i = 0; i < images.length; i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("content", contents[i]);
                item.put("image", images[i]);
                dataList.add(item);
            }
        }
    }

    /**
     * Creates the popup menu from dataList. A SimpleAdapter maps "content" to the label view and
     * "image" to the icon view, and clicks dispatch on list position. A logged-out tap opens login
     * and also finishes this screen.
     */
    private void iniPopupWindow() {
        View layout = ((LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.common_popwindows, null);
        lvPopupList = (ListView) layout.findViewById(R.id.lv_popup_list);
        pwMyPopWindow = new PopupWindow(layout);
        pwMyPopWindow.setFocusable(true);
        lvPopupList.setAdapter(new SimpleAdapter(getApplicationContext(),
                dataList, R.layout.item_popwindows_image, new String[]{
                "content", "image"}, new int[]{R.id.tv_popcontent,
                R.id.image_pop_image}));
        lvPopupList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (flag) {
                    switch (position) {
                        case 0:
                            collect();
                            break;
                        case 1:
                            reportDialog();
                            break;
                        case 2:
                            // The ownership check is repeated here even though non-owners get no
                            // third row.
                            if (UserInfoUtil.uid.equals(uid)) {
                                dialog();
                            } else {
                                Toast.makeText(getApplicationContext(), "无法删除他人的帖子", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(PostOffcialDetailedActivity.this, "请先登录，在进行操作", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PostOffcialDetailedActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.popup_enter,
                            R.anim.popup_exit);
                    PostOffcialDetailedActivity.this.finish();
                }
            }
        });
        // Measures the list with no size limits, then sizes the popup from that measurement. For
        // example, a measured height of 40 gives (40 + 26) * 3 = 198 for the owner and (40 + 35) *
        // 2 = 150 for others.
        lvPopupList.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth());

        if (UserInfoUtil.uid.equals(uid)) {
            pwMyPopWindow
                    .setHeight((lvPopupList.getMeasuredHeight() + 26) * NUM_OF_VISIBLE_LIST_ROWS);
        } else {
            pwMyPopWindow
                    .setHeight((lvPopupList.getMeasuredHeight() + 35) * 2);
        }

        // A background drawable is set together with outside-touchable, so a touch outside the
        // popup can close it.
        pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.bg_popupwindow));
        pwMyPopWindow.setOutsideTouchable(true);
    }

    /**
     * 详细支持方法
     */
    public void showTogether() {
        // Requests the post. Like every request here, _sign is the MD5 of Global.YYAPI_KEY, the
        // action name and the user's uid; the answer arrives in ServiceResult under GET_TOGETHER.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "showtogether" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        String url = "http://203.0.113.10/yyapi/together/showtogether?";
        CallWebServicePost callWebServicePost = new CallWebServicePost(
                PostOffcialDetailedActivity.this, url, params, GET_TOGETHER);
        callWebServicePost.start();
    }

    /**
     * 回复社团列表支持
     */
    public void getReplytogether() {
        // Requests one page of replies starting after lastid. Unlike the other requests, its
        // signature leaves out the uid. Parsed rows are appended to reviewList, so callers clear
        // the list and reset lastid first when they want page one.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "replytogether")));
        params.add(new BasicNameValuePair("post_id", id));
        params.add(new BasicNameValuePair("lastid", lastid));
        String url = "http://203.0.113.10/yyapi/together/replytogether?";
        CallWebServicePost callWebServicePost = new CallWebServicePost(
                PostOffcialDetailedActivity.this, url, params, GETREPLAYTOGETHER);
        callWebServicePost.start();
    }

    /**
     * 挺
     */
    public void like() {
        // Sends a like for the post, with typeid "1" and lid set to the post id. The same call is
        // made for like and unlike, and the GETADV_LIKE response is not acted on.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "like" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        params.add(new BasicNameValuePair("typeid", "1"));
        params.add(new BasicNameValuePair("lid", id));
        String url = "http://203.0.113.10/yyapi/common/like?";
        CallWebServicePost callWebServicePost = new CallWebServicePost(
                PostOffcialDetailedActivity.this, url, params, GETADV_LIKE);
        callWebServicePost.start();
    }

    /**
     * 收藏
     */
    public void collect() {
        // Sends a favorite request with cid set to the post id; the response message tells whether
        // the favorite was added or removed.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "collection" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        params.add(new BasicNameValuePair("typeid", "1"));
        params.add(new BasicNameValuePair("cid", id));
        String url = "http://203.0.113.10/yyapi/common/collection?";
        CallWebServicePost callWebServicePost = new CallWebServicePost(
                PostOffcialDetailedActivity.this, url, params, GET_COLLET);
        callWebServicePost.start();
    }

    /**
     * 删除对话框
     */
    public void dialog() {
        // Asks for confirmation before deleting; only the positive button calls deleteTogether,
        // and the negative button does nothing but close.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否删除当前说说");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteTogether();
            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.create().show();
    }

    /**
     * 举报对话框
     */
    public void reportDialog() {
        // The tapped reason's label text is sent as the report content.
        final String[] itemDislike = {"人身攻击", "暴力色情", "谣言及虚假信息", "广告",
                "违法法律", "法规", "其他"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(itemDislike, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                repost(itemDislike[which]);
            }
        }).create().show();
    }

    /**
     * 举报
     */
    public void repost(String count) {
        // The count parameter is the report reason text and goes out as "content", with rid set to
        // the post id.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "report" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        params.add(new BasicNameValuePair("typeid", "1"));
        params.add(new BasicNameValuePair("rid", id));
        params.add(new BasicNameValuePair("content", count));
        String url = "http://203.0.113.10/yyapi/common/report?";
        CallWebServicePost callWebServicePost = new CallWebServicePost(
                PostOffcialDetailedActivity.this, url, params, GETADV_REPORT);
        callWebServicePost.start();
    }

    /**
     * 删除说说
     */
    public void deleteTogether() {
        // Deletes the post; on success ServiceResult finishes the screen with a "delpost" extra so
        // the caller can drop the row.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "deltogether" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        String url = "http://203.0.113.10/yyapi/together/deltogether?";
        CallWebServicePost callWebServicePost = new CallWebServicePost(
                PostOffcialDetailedActivity.this, url, params, GET_DELETETOG);
        callWebServicePost.start();
    }

    /**
     * 回复社团
     */
    public void replytogetheradd() {
        // Posts the reply text; an empty reply_id makes it a reply to the post, and a reply id set
        // through Send makes it an answer to that reply.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "replytogetheradd" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("post_id", id));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        params.add(new BasicNameValuePair("content", medit_reviewper.getText().toString()));
        params.add(new BasicNameValuePair("reply_id", reply_id));
        String url = "http://203.0.113.10/yyapi/together/replytogetheradd?";
        CallWebServicePost callWebServicePost = new CallWebServicePost(
                PostOffcialDetailedActivity.this, url, params, GETR_REPLYADD);
        callWebServicePost.start();
    }

    // 回复某一楼层，或在删除回复后刷新列表
    @Override
    public void Send(Object object) {
        // A String[] is recognised by its default toString, which starts with "[", so the string
        // "delre" takes the second branch. In the array, element 0 becomes the input hint and
        // element 1 the reply id being answered.
        if (object.toString().contains("[")) {
            String[] arr = (String[]) object;
            medit_reviewper.setHint(arr[0]);
            reply_id = arr[1];
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (object.equals("delre")) {
            // After a reply is deleted, the post is reloaded for fresh counts and the reply list
            // is rebuilt from page one.
            showTogether();
            reviewList.clear();
            lastid = "0";
            getReplytogether();
        }
    }

    /**
     * Handles every response, dispatched on the request code. A missing key or a parse error jumps
     * to the catch, which still builds the menu when the post request failed. The finally block
     * always dismisses the loading dialog.
     */
    @SuppressWarnings("unused")
    @Override
    public void ServiceResult(JSONObject jsonObject, int stateno) {
        try {
            switch (stateno) {
                case GET_TOGETHER:
                    // "2000" is success; "6003" only shows the server's message. Whatever the
                    // code, the menu is built after this branch.
                    if (jsonObject.getString("code").equals("2000")) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        toid = json.getString("id");
                        uid = json.getString("uid");
                        headimg = json.getString("headimg");
                        nickname = json.getString("nickname");
                        sex = json.getString("sex");
                        tocontent = json.getString("content");
                        create_time = json.getString("create_time");
                        reply_count = json.getString("reply_count");
                        imgnum = json.getString("imgnum");
                        imgs = json.getString("imgs");
                        anonymity = json.getString("anonymity");
                        love_count = json.getString("love_count");
                        islove = json.getString("islove");
                        // A "notice" shows a fixed icon and official name with no sex icon; a
                        // "post" shows the author's avatar and name.
                        if (type.equals("notice")) {
                            mima_photo.setBackgroundResource(R.drawable.ic_post_image);
                            mtext_personname.setText("官方公告");
                            mimage_sex.setVisibility(View.GONE);
                        } else if (type.equals("post")) {
                            // When headimg is empty, sex "0" gets the male default avatar and "1"
                            // the female one; otherwise the avatar is loaded from headimg.
                            if (headimg.equals("") && sex.equals("0")) {
                                mima_photo.setBackgroundResource(R.drawable.avautar_man);
                            } else if (headimg.equals("") && sex.equals("1")) {
                                mima_photo.setBackgroundResource(R.drawable.avautar_woman);
                            } else {
                                AsynchronizationImage.LoadImage(headimg, mima_photo);
                            }
                            // An empty nickname is shown as an anonymous name, which also disables
                            // avatar navigation.
                            if (nickname.equals("")) {
                                mtext_personname.setText("某同学");
                            } else {
                                mtext_personname.setText(nickname);
                            }
                        }

                        // Sex "0" shows the male icon and any other value the female icon; for
                        // notices the icon is already hidden.
                        if (sex.equals("0")) {
                            mimage_sex.setBackgroundResource(R.drawable.ic_person_man);
                        } else {
                            mimage_sex.setBackgroundResource(R.drawable.ic_person_woman);
                        }
                        // Works out the elapsed time by dropping the last three digits of the
                        // current time value, which is integer division by 1000. For example, a
                        // current value of 5000123456 becomes 5000123, and with create_time
                        // 5000000 the elapsed time passed to formatTime is 123.
                        long gettime = Long.valueOf(create_time);
                        long systime = Long.valueOf(DateUtils.getStringToDate(DateUtils.getCurrentDate()));
                        String sysString = systime + "";
                        long sy = Long.valueOf(sysString.substring(0, sysString.length() - 3));
                        long time = sy - gettime;
                        mtext_personcreate_time.setText(DateUtils.formatTime(time, gettime));
                        // Empty content or the literal string "null" hides the content block.
                        if (tocontent.equals("") || tocontent.equals("null")) {
                            mtext_content.setText("");
                            mlin_postisnull.setVisibility(View.GONE);
                        } else {
                            mtext_content.setText(SmileUtils.getSmiledText(this, tocontent));
                        }
                        // More than one image fills the grid; exactly one uses the sized
                        // single-image view; 0 shows neither. A non-numeric imgnum throws into the
                        // outer catch.
                        if (Integer.parseInt(imgnum) > 1) {
                            imageList = new ArrayList<HashMap<String, String>>();
                            JSONArray jarrArray = null;
                            try {
                                jarrArray = new JSONArray(imgs);
                                for (int i = 0; i < jarrArray.length(); i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("image", jarrArray.getString(i));
                                    imageList.add(map);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            postOffcialImageAdapter = new PostOffcialImageAdapter(imageList,
                                    this);
                            mgri_detailed_image.setAdapter(postOffcialImageAdapter);
                        } else if (Integer.parseInt(imgnum) == 1) {
                            lin_only.setVisibility(View.VISIBLE);
                            // imginfo is a JSON string carrying the single image's pixel width and
                            // height, which drive the sizing below.
                            JSONObject imageInfObject = new JSONObject(json.getString("imginfo"));
                            int imageWith = Integer.parseInt(imageInfObject.getString("width"));
                            int imageHeigh = Integer.parseInt(imageInfObject.getString("height"));
                            JSONArray jarrArray = null;
                            try {
                                imageList = new ArrayList<>();
                                try {
                                    jarrArray = new JSONArray(imgs);
                                    for (int i = 0; i < jarrArray.length(); i++) {
                                        String imurlonly = jarrArray.getString(i);
                                        // The last three characters of the URL decide whether the
                                        // GIF badge shows; a URL shorter than three characters
                                        // throws and is caught below.
                                        String cos = imurlonly.substring(imurlonly.length() - 3, imurlonly.length());
                                        if (cos.equals("gif")) {
                                            gifImage.setVisibility(View.VISIBLE);
                                        } else {
                                            gifImage.setVisibility(View.GONE);
                                        }
                                        AsynchronizationImage.LoadImage(imurlonly, mimage_only);
                                        ViewGroup.LayoutParams para = mimage_only.getLayoutParams();
                                        WindowManager wm = (WindowManager) this.getApplicationContext()
                                                .getSystemService(Context.WINDOW_SERVICE);
                                        int width = wm.getDefaultDisplay().getWidth();

                                        int heigth = wm.getDefaultDisplay().getHeight();
                                        // 判断图片的宽度与设备宽度的关系
                                        if (imageWith < width / 2) {
                                            para.height = imageHeigh;
                                            para.width = imageWith;
                                        } else if ((imageWith / 2.0) > (width / 2.0)) {
                                            para.width = (int) (width / 2.0);
                                            para.height = (int) ((int) (imageHeigh / 2.0) / ((imageWith / 2.0) / (width / 2.0)));
                                        } else {
                                            para.width = (int) (imageWith / 1.8);
                                            para.height = (int) (imageHeigh / 1.8);
                                        }
                                        mimage_only.setLayoutParams(para);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The server's counts and like state replace any local like toggle made
                        // before this reload.
                        mtext_like.setText(love_count);
                        mtext_review.setText(reply_count);
                        if (islove.equals("0")) {
                            mimage_like.setBackgroundResource(R.drawable.ic_like);
                            likestate = "0";
                        } else {
                            mimage_like.setBackgroundResource(R.drawable.ic_dislike);
                            likestate = "1";
                        }
                    } else if (jsonObject.getString("code").equals("6003")) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    iniData();
                    iniPopupWindow();
                    break;
                case GETADV_LIKE:
                    if (jsonObject.getString("code").equals("2000")) {

                    }
                    break;
                case GET_COLLET:
                    if (jsonObject.getString("code").equals("2000")) {
                        // The same request toggles the favorite; this exact message text means it
                        // was removed, and any other message means it was added. IsRefresh.isrefre
                        // is set in both cases.
                        if (jsonObject.getString("message").equals("删除成功")) {
                            Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "添加收藏", Toast.LENGTH_SHORT).show();
                        }
                        IsRefresh.isrefre = true;
                    }
                    break;
                case GETADV_REPORT:
                    if (jsonObject.getString("code").equals("2000")) {
                        Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case GETR_REPLYADD:
                    // On a successful reply the target goes back to the post, the post and page
                    // one are reloaded, the hint and input are reset, and the keyboard and
                    // emoticon panel are closed.
                    if (jsonObject.getString("code").equals("2000")) {
                        Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
                        reply_id = "";
                        showTogether();
                        reviewList.clear();
                        lastid = "0";
                        getReplytogether();
                        medit_reviewper.setHint("回复楼主");
                        medit_reviewper.setText("");
                        hideKeyboard();
                        mlin_bq.setVisibility(View.GONE);
                    }
                    break;
                case GETREPLAYTOGETHER:
                    if (jsonObject.getString("code").equals("2000")) {
                        // Appends each reply to reviewList and moves lastid to each row's id, so
                        // the next footer request continues after the last row. Code "2001" only
                        // notifies the adapter, leaving the list unchanged.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String revieid = "";
                            // These locals share names with the post fields and shadow them, so
                            // parsing replies never overwrites the author's uid, nickname, sex or
                            // avatar.
                            String uid = "";
                            String create_time = "";
                            String content = "";
                            String floor = "";
                            String headimg = "";
                            String nickname = "";
                            String sex = "";
                            String replystate = "";
                            JSONObject jObject = (JSONObject) jsonArray.get(i);
                            revieid = jObject.getString("id");
                            lastid = revieid;
                            uid = jObject.getString("uid");
                            create_time = jObject.getString("create_time");
                            content = jObject.getString("content");
                            floor = jObject.getString("floor");
                            headimg = jObject.getString("headimg");
                            nickname = jObject.getString("nickname");
                            sex = jObject.getString("sex");
                            replystate = jObject.getString("replystate");
                            if (replystate.equals("1")) {
                                replyfloor = jObject.getString("replyfloor");
                                replyuid = jObject.getString("replyuid");
                                replynickname = jObject.getString("replynickname");
                                replycontent = jObject.getString("replycontent");
                            }
                            HashMap<String, String> map = new HashMap<>();
                            map.put("revieid", revieid);
                            map.put("uid", uid);
                            map.put("create_time", create_time);
                            map.put("content", content);
                            map.put("floor", floor);
                            map.put("headimg", headimg);
                            map.put("nickname", nickname);
                            map.put("sex", sex);
                            map.put("replystate", replystate);
                            if (replystate.equals("1")) {
                                map.put("replyfloor", replyfloor);
                                map.put("replyuid", replyuid);
                                map.put("replynickname", replynickname);
                                map.put("replycontent", replycontent);
                            }
                            reviewList.add(map);
                        }
                        mlistview_review.setAdapter(postReviewAdapter);
                        postReviewAdapter.notifyDataSetChanged();
                    } else if (jsonObject.getString("code").equals("2001")) {
                        postReviewAdapter.notifyDataSetChanged();
                    }
                    break;
                case GET_DELETETOG:
                    // After a delete, the result carries "delpost" and the screen closes; other
                    // response codes leave the screen open with no message.
                    if (jsonObject.getString("code").equals("2000")) {
                        Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                        Intent IntentSend = new Intent();
                        IntentSend.putExtra("delpost", "yes");
                        setResult(10000, IntentSend);
                        PostOffcialDetailedActivity.this.finish();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (stateno == GET_TOGETHER) {
                iniData();
                iniPopupWindow();
            }
        } finally {
            mloadingFull.dismiss();
        }

    }

    @Override
    public void onHeaderRefresh(final PullToRefreshView view) {
        // After a 1000 ms delay it ends the header animation, empties the list and notifies the
        // adapter so old rows vanish at once, then requests page one.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onHeaderRefreshComplete();
                lastid = "0";
                reviewList.clear();
                postReviewAdapter.notifyDataSetChanged();
                getReplytogether();
            }
        }, 1000);
    }

    @Override
    public void onFooterRefresh(final PullToRefreshView view) {
        // After a 1000 ms delay it ends the footer animation and requests the page after lastid,
        // whose rows are appended.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
                getReplytogether();
            }
        }, 1000);
    }


    /**
     * 表情操作
     */
    private View getGridChildView(int i) {

        // Builds one emoticon page: i of 1 takes reslist entries 0 to 19, i of 2 takes entry 20 to
        // the end, and any other i yields only the delete key. The delete key is always the last
        // cell, and page 1 needs at least 20 names.
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (i == 1) {
            List<String> list1 = reslist.subList(0, 20);
            list.addAll(list1);
        } else if (i == 2) {
            list.addAll(reslist.subList(20, reslist.size()));
        }
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An emoticon name is resolved by reflection to the public static String field of
                // that name on SmileUtils. Its value is appended as smiley text. A name with no
                // matching field throws, and the catch below silently ignores it.
                String filename = (String) expressionAdapter.getItem(position);
                try {
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class clz = Class.forName("com.allanix.yyst.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        medit_reviewper.append(SmileUtils.getSmiledText(PostOffcialDetailedActivity.this,
                                (String) field.get(null)));
                    } else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(medit_reviewper.getText())) {

                            // Delete key: it looks only at the text before the cursor. If the part
                            // from the last "[" up to the cursor is a key SmileUtils knows, that
                            // whole smiley is removed; otherwise just the one character before the
                            // cursor is removed. For example, "ok[ab" with the cursor at 5 loses
                            // only "b" when "[ab" is not a key. A cursor at 0 does nothing.
                            int selectionStart = medit_reviewper.getSelectionStart();// 获取光标的位置
                            if (selectionStart > 0) {
                                String body = medit_reviewper.getText().toString();
                                String tempStr = body.substring(0, selectionStart);
                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        medit_reviewper.getEditableText().delete(i, selectionStart);
                                    else
                                        medit_reviewper.getEditableText().delete(selectionStart - 1,
                                                selectionStart);
                                } else
                                    medit_reviewper.getEditableText().delete(selectionStart - 1,
                                            selectionStart);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        return view;

    }

    /**
     * Returns names "ee_1" to "ee_count" in order; 35 gives 35 names, and 0 or a negative count
     * gives an empty list.
     */
    public List<String> getExpressionRes(int count) {
        List<String> reslist = new ArrayList<>();
        for (int x = 1; x <= count; x++) {
            String filename = "ee_" + x;
            reslist.add(filename);
        }
        return reslist;
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // The whole softInputMode is compared with SOFT_INPUT_STATE_HIDDEN; onCreate set
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN, a different value, so hiding proceeds. A focused view is
        // needed for the window token, and without one nothing happens.
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示软键盘
     */
    public static void ShowKeyboard(View v) {
        // Forces the soft keyboard for the given view; the emoticon toggle passes the tapped
        // toggle view, not the text field.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 判断输入法是否处于活动状态
     */
    public static boolean KeyBoard(final PasteEditText edittext) {
        // InputMethodManager.isActive() with no argument reports whether any view is active in the
        // input method, not specifically this text field.
        InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        return isOpen;
    }

    //直接分享
    private void showShare(String tid, String content) {
        // Initialises ShareSDK on each call and opens its one-click share dialog. The link on the
        // title, URL and site fields all carry tid. The text is the post content plus a fixed
        // suffix; for an empty content only the suffix is shared.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle("广场-有样社团");
        oks.setTitleUrl("http://m.clubshare.example/together/show.html?tid=" + tid);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // For the one platform matched by this name, the shared text is replaced by a
                // label plus the post link.
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setText("广场 " + "http://m.clubshare.example/together/show.html?tid=" + tid);
                }
            }
        });
        // text是分享文本
        oks.setText(content + "(查看原文)");
        // 分享图片地址
        oks.setImageUrl("http://cdn.clubshare.example/shareandroid.png");
        // The same tid-based link serves as the share URL, the site URL and, above, the title
        // link, so all of them open the same post page.
        oks.setUrl("http://m.clubshare.example/together/show.html?tid=" + tid);
        // comment是对这条分享的评论
        oks.setComment("广场－有样社团");
        oks.setSite("广场");
        oks.setSiteUrl("http://m.clubshare.example/together/show.html?tid=" + tid);
        // 启动分享GUI
        oks.show(this);
    }


}
