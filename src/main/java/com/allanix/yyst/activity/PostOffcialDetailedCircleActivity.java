/*
 * Shows one group post in full and lets the user like, reply to, collect, report, delete and share
 * it. onCreate wires the views and starts two requests: one for the post detail and one for the
 * first page of replies. Each request goes through CallWebServicePost with a request code, and
 * ServiceResult switches on that code to update the screen. The fields filled from the detail
 * response (uid, imgs, tocontent, likestate and others) are shared state that the click handlers
 * read later. Like, reply and input clicks require the login flag, and leaving the screen reports
 * like and reply counts back to the caller.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.allanix.yyst.adapter.PostReviewCircleAdapter;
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
 * 社团帖子详情
 */
public class PostOffcialDetailedCircleActivity extends Activity implements SendMessage,
        ServiceCallBack, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * List inside the popup menu; it and pwMyPopWindow are built by iniPopupWindow only after a
     * detail response arrives, so both stay null until then.
     */
    private ListView lvPopupList;
    private PopupWindow pwMyPopWindow;
    //pop菜单list数据源
    private List<HashMap<String, Object>> dataList;
    /**
     * Menu labels for the post owner; content and image are parallel arrays read index by index in
     * iniData, so their lengths and order must match.
     */
    private String[] content = {"收藏", "举报", "删除"};
    /**
     * Menu labels for other users: the owner menu without its third item. contents and images must
     * stay parallel in the same way.
     */
    private String[] contents = {"收藏", "举报"};
    private int[] image = {R.drawable.ic_pop_sc, R.drawable.ic_pop_jb,
            R.drawable.ic_pop_del};
    private int[] images = {R.drawable.ic_pop_sc, R.drawable.ic_pop_jb};
    /**
     * Post id taken from the launching Intent's "id" extra; every request about this post sends
     * it.
     */
    private String id;
    /**
     * Multiplier for the popup height when the owner's three-row menu is shown.
     */
    public static int NUM_OF_VISIBLE_LIST_ROWS = 3;

    private ImageView mima_photo;
    private ImageView mimage_sex;
    private TextView mtext_personname;
    private TextView mtext_personcreate_time;
    private TextView mtext_content;
    private TextView mtext_like;
    private TextView mtext_review;
    private ImageView mimage_like;
    private LinearLayout mlin_like;
    private LinearLayout mlin_review;
    private LinearLayout mlin_report;

    private GridView mgri_detailed_image;
    private PostOffcialImageAdapter postOffcialImageAdapter;
    private PostReviewCircleAdapter postReviewAdapter;

    private PasteEditText medit_reviewper;
    private Button mbtn_reviewlandlord;

    private LinearLayout mlin_back_commontitle;
    private LinearLayout mlin_postisnull;
    private LinearLayout mlin_menu;
    private ListView mlistview_review;
    private ImageView mimage_only;
    private ImageView gifImage;
    private LinearLayout lin_only;

    /**
     * Login flag from CheckLogoUtil.check; like, reply and input clicks check it and open
     * LoginActivity when it is false. onResume can refresh it.
     */
    private boolean flag;
    private LinearLayout mlin_bq;
    private LinearLayout mlinexp;
    /**
     * Names of the expression entries, built by getExpressionRes and split across the two grid
     * pages by getGridChildView.
     */
    private List<String> reslist;
    private ViewPager expressionViewpager;
    private InputMethodManager manager;
    /**
     * 1 while the keyboard is the active input and the expression panel is hidden, 0 while the
     * panel is shown; the mlinexp click flips it.
     */
    int state = 1;
    PullToRefreshView mPullToRefreshView;


    String create_time;
    String reply_count;
    String imgnum;
    String imgs;
    String nickname;
    String headimg;
    String sex;
    String toid;
    String tocontent;
    String uid;
    String anonymity;
    String love_count;
    String islove;
    /**
     * Id of the last reply received, sent as the paging cursor. "0" asks for the first page, and
     * every full reload resets it to "0" before calling getReplytogether.
     */
    private String lastid = "0";
    /**
     * Id of the reply being answered; an empty string means the reply goes to the post itself.
     * Send sets it and a successful reply clears it.
     */
    private String reply_id = "";

    /**
     * Request codes passed to CallWebServicePost and matched by the switch in ServiceResult; each
     * must stay distinct.
     */
    public static final int GET_TOGETHER = 0;  //获得指定的帖子详细信息
    public static final int GETADV_LIKE = 1;    // 赞
    public static final int GET_COLLET = 2;  //收藏
    public static final int GETADV_REPORT = 4;  //举报
    public static final int GETR_REPLYADD = 5;  //回复
    public static final int GETREPLAYTOGETHER = 6;  //获取回复信息
    public static final int GET_DELETETOG = 7;  //删除帖子

    /**
     * Image URL maps for the grid when a post has more than one image; also reassigned by the
     * single-image paths.
     */
    List<HashMap<String, String>> imageList;
    /**
     * Reply rows shared with postReviewAdapter. The list is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing the same object.
     */
    List<HashMap<String, String>> reviewList;

    /**
     * "1" when the user has liked the post, "0" when not, null until the detail loads. The like
     * handler ignores clicks while it is null.
     */
    private String likestate;

    /**
     * Binds the views and handlers, builds the expression pager, then reads the post id and
     * requests the detail and the first reply page. The id must be read before showTogether and
     * getReplytogether because both send it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题
        setContentView(R.layout.activity_postoffcialdetailed);
        // Keeps the soft keyboard closed when the screen opens, even though the screen contains an
        // input field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
        mlinexp = (LinearLayout) findViewById(R.id.linexp);
        mlin_bq = (LinearLayout) findViewById(R.id.lin_bq);

        mimage_only = (ImageView) findViewById(R.id.image_only);
        lin_only = (LinearLayout) findViewById(R.id.lin_only);

        mlin_postisnull = (LinearLayout) findViewById(R.id.lin_postisnull);
        gifImage = (ImageView) findViewById(R.id.image_gif);
        // Any failure in the login check is only printed, and flag then keeps its default false,
        // so the user is treated as logged out.
        try {
            flag = CheckLogoUtil.check(PostOffcialDetailedCircleActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mgri_detailed_image = (GridView) findViewById(R.id.gri_detailed_image);
        reviewList = new ArrayList<HashMap<String, String>>();
        mlistview_review = (ListView) findViewById(R.id.listview_review);
        // The adapter is created here but attached to the list only when the first reply page
        // succeeds.
        postReviewAdapter = new PostReviewCircleAdapter(PostOffcialDetailedCircleActivity.this, reviewList);
        mlin_back_commontitle = (LinearLayout) findViewById(R.id.lin_back_commontitle);
        // Returns result code 10000 with the current like state, like count text and reply count
        // text, so the previous screen can update its row without reloading. The back key does the
        // same in onKeyDown.
        mlin_back_commontitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("islovestate", likestate);
                intent.putExtra("lovecount", mtext_like.getText().toString());
                intent.putExtra("reviewno", mtext_review.getText().toString());
                setResult(10000, intent);
                finish();
            }
        });
        mlin_menu = (LinearLayout) findViewById(R.id.lin_menu);
        mlin_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Before the detail response has built the popup, a tap on the menu does nothing.
                if (pwMyPopWindow == null) {
                    return;
                }
                if (pwMyPopWindow.isShowing()) {
                    // 隐藏窗口，如果设置了点击窗口外小时即不需要此方式隐藏
                    pwMyPopWindow.dismiss();
                } else {
                    // 参照第二个和第三个参数，可以分别为显示的效果设置偏移量，已保证不同分辨率的手机上都能显示一个较好的背景效果
                    pwMyPopWindow.showAsDropDown(mlin_menu);
                }
            }
        });

        mlin_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The like is applied on screen first and then sent. If the server does not answer
                // with code 2000, revertLike undoes it. Example: count "5" with likestate "0"
                // becomes "6" and "1"; after a failure it goes back to "5" and "0".
                if (flag) {
                    // likestate is null until the detail has loaded, so early taps are dropped
                    // instead of changing a count that has not been shown yet.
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
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
                }
            }
        });

        // Tapping the review area forces the soft keyboard open for a reply to the post, but only
        // when the user is logged in.
        mlin_review = (LinearLayout) findViewById(R.id.lin_review);
        mlin_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (flag) {
                    InputMethodManager immhide = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    immhide.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
                }
            }
        });

        mlin_report = (LinearLayout) findViewById(R.id.lin_report);
        mlin_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This control opens the share sheet. tocontent is null until the detail arrives,
                // so a tap before then is ignored.
                if (tocontent == null) {
                    return;
                }
                // The literal text "null" from the server means the post has no text, so the share
                // uses an empty string.
                if (tocontent.equals("null")) {
                    showShare(toid, "");
                } else {
                    showShare(toid, tocontent);
                }
            }
        });

        mbtn_reviewlandlord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (flag) {
                    // Text that is blank after trimming is rejected with a toast. Otherwise the
                    // untrimmed text is sent.
                    if (medit_reviewper.getText().toString().trim().equals("")) {
                        Toast.makeText(getApplicationContext(), "请填写内容", 1).show();
                    } else {
                        replytogetheradd();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
                }
            }
        });
        // Opens the single post image in ImagePagerActivity. Each URL from imgs gets a fixed query
        // suffix and is passed as a one-item list at index 0.
        mimage_only.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    imageList = new ArrayList<HashMap<String, String>>();
                    try {
                        // imgs is the JSON array text saved from the detail response. A parse
                        // error is only printed, so nothing opens.
                        JSONArray jarrArray = new JSONArray(imgs);
                        for (int i = 0; i < jarrArray.length(); i++) {
                            String imurlonly = jarrArray.getString(i) + "?imageView2/2/w/250";
                            ArrayList<String> urls = new ArrayList<String>();
                            urls.add(imurlonly);
                            Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
                            intent.putStringArrayListExtra("image_urls", urls);
                            intent.putExtra("image_index", 0);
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
        // 表情
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 表情资源
        reslist = getExpressionRes(35);
        List<View> views = new ArrayList<View>();
        // Both grid pages read reslist, so it must be filled before these calls.
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        views.add(gv1);
        views.add(gv2);
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
        //表情选择
        mlinexp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the panel hides the keyboard, and switching back shows the keyboard
                // for the tapped view. state records which of the two is showing.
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
        //点击输入框弹出键盘，关闭表情显示
        medit_reviewper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input hides the expression panel so the keyboard and the panel are
                // never shown together. Logged-out users are sent to LoginActivity.
                if (flag) {
                    mlin_bq.setVisibility(View.GONE);
                } else {
                    Toast.makeText(PostOffcialDetailedCircleActivity.this, getApplicationContext().getResources().getString(R.string.islogo), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PostOffcialDetailedCircleActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
                }
            }
        });
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_post);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        //获得详情
        id = getIntent().getStringExtra("id");
        // lastid is reset right after showTogether so the reply request below starts from the
        // first page.
        showTogether();
        lastid = "0";
        getReplytogether();
    }
    /**
     * When another screen has stored LOGO_CIRCLE = 1 in the "YY_refresh" preferences (a login
     * change), this re-checks login, resets the marker to 0 so the reload happens once, and
     * reloads the detail and replies. Any exception is swallowed.
     */
    @Override
    protected void onResume() {
        try {
            SharedPreferences refeshparam = getSharedPreferences("YY_refresh", Activity.MODE_PRIVATE);
            int logodcircle = refeshparam.getInt("LOGO_CIRCLE", 0);
            if (logodcircle == 1) {
                flag = CheckLogoUtil.check(PostOffcialDetailedCircleActivity.this);
                SharedPreferences.Editor editor = refeshparam.edit();
                editor.putInt("LOGO_CIRCLE", 0); // 存入int类型的数据
                editor.commit(); // 提交
                // The old rows must be cleared before the reload, because GETREPLAYTOGETHER
                // results are appended to reviewList.
                reviewList.clear();
                showTogether();
                lastid = "0";
                getReplytogether();
            }
        } catch (Exception e) {
        }
        super.onResume();
    }
    /**
     * On Back, this sends the same result as the title bar's back control and finishes. The method
     * returns false for every key, including Back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                intent.putExtra("islovestate", likestate);
                intent.putExtra("lovecount", mtext_like.getText().toString());
                intent.putExtra("reviewno", mtext_review.getText().toString());
                setResult(10000, intent);
                finish();
                break;
        }
        return false;
    }
    /**
     * Fills dataList for the popup from the parallel arrays. The owner, whose UserInfoUtil.uid
     * equals the post's uid, gets three rows with delete; everyone else gets two. It must run
     * after the detail sets uid and before iniPopupWindow.
     */
    private void iniData() {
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
     * Inflates the menu layout, binds dataList through a SimpleAdapter and sizes the window from
     * the measured list. It is called after each detail response, so a reload builds a fresh
     * popup.
     */
    private void iniPopupWindow() {
        // 获取自定义布局文件common_popwindows.xml的视图
        View layout = ((LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.common_popwindows, null);
        lvPopupList = (ListView) layout.findViewById(R.id.lv_popup_list);
        // 创建PopupWindow实例
        pwMyPopWindow = new PopupWindow(layout);
        // 点击其他地方消失
        pwMyPopWindow.setFocusable(true);
        // 自定义适配器
        SimpleAdapter PopAdapter = new SimpleAdapter(
                getApplicationContext(), dataList, R.layout.item_popwindows_image,
                new String[]{"content", "image"}, new int[]{R.id.tv_popcontent,
                R.id.image_pop_image});
        //默认方式（会在上次点击的时候会有焦点）
        lvPopupList.setAdapter(PopAdapter);
        lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                               @Override
                                               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                   // Row position selects the action: 0 collects, 1
                                                   // opens the report reasons, 2 deletes. Only the
                                                   // owner's list has a third row.
                                                   switch (position) {
                                                       case 0:
                                                           collect();
                                                           break;
                                                       case 1:
                                                           reportDialog();
                                                           break;
                                                       // The owner check is repeated here before the delete
                                                       // request is sent.
                                                       case 2:
                                                           if (UserInfoUtil.uid.equals(uid)) {
                                                               deleteTogether();
                                                           } else {
                                                               Toast.makeText(getApplicationContext(), "无法删除他人的帖子", Toast.LENGTH_SHORT).show();
                                                           }
                                                           break;
                                                       default:
                                                           break;
                                                   }
                                               }
                                           }
        );
        // 测量list高度
        lvPopupList.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        // The list is measured with UNSPECIFIED specs because it is not laid out yet; the measured
        // size sets the window size.
        pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth());
        // Height is (measured height + padding) times the row count. Example: a measured height of
        // 40 gives (40 + 26) * 3 = 198 for the owner and (40 + 35) * 2 = 150 for others.
        if (UserInfoUtil.uid.equals(uid)) {
            pwMyPopWindow.setHeight((lvPopupList.getMeasuredHeight() + 26)
                    * NUM_OF_VISIBLE_LIST_ROWS);
        } else {
            pwMyPopWindow.setHeight((lvPopupList.getMeasuredHeight() + 35)
                    * 2);
        }
        pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.bg_popupwindow));
        pwMyPopWindow.setOutsideTouchable(true);
    }

    //group/showgroupcon【接口请求】
    public void showTogether() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The _sign value is MD5.getMd5Value over the API key, the endpoint name and the current
        // user id. Every request here is signed this way, except the reply list, which leaves out
        // the user id.
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "showgroupcon" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        String url = "http://203.0.113.10/yyapi/group/showgroupcon?";
        new CallWebServicePost(PostOffcialDetailedCircleActivity.this, url, params, GET_TOGETHER).start();
    }

    //group/replygroupcon【接口请求】
    public void getReplytogether() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Fetches one page of replies after lastid. The response is appended to reviewList, so
        // callers that want a fresh list clear it and reset lastid first.
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "replygroupcon")));
        params.add(new BasicNameValuePair("post_id", id));
        params.add(new BasicNameValuePair("lastid", lastid));
        String url = "http://203.0.113.10/yyapi/group/replygroupcon?";
        new CallWebServicePost(PostOffcialDetailedCircleActivity.this, url, params, GETREPLAYTOGETHER).start();
    }

    //common/like【接口请求】
    public void like() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "like" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        // The typeid "2" is sent by like, collect and report alike, with the post id in each
        // endpoint's own id parameter (lid, cid, rid).
        params.add(new BasicNameValuePair("typeid", "2"));
        params.add(new BasicNameValuePair("lid", id));
        String url = "http://203.0.113.10/yyapi/common/like?";
        new CallWebServicePost(PostOffcialDetailedCircleActivity.this, url, params, GETADV_LIKE).start();
    }

    //common/collection【接口请求】
    public void collect() {
        // Collecting the same post again removes it; ServiceResult tells the two outcomes apart by
        // the response message.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "collection" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        params.add(new BasicNameValuePair("typeid", "2"));
        params.add(new BasicNameValuePair("cid", id));
        String url = "http://203.0.113.10/yyapi/common/collection?";
        new CallWebServicePost(PostOffcialDetailedCircleActivity.this, url, params, GET_COLLET).start();
    }

    //举报原因弹出框
    public void reportDialog() {
        // The chosen reason text itself is sent as the report content.
        final String[] itemDislike = new String[]{"人身攻击", "暴力色情", "谣言及虚假信息", "广告", "违法法律", "法规", "其他"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(itemDislike, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                repost(itemDislike[which]);
            }
        }).create().show();
    }

    //common/report【接口请求】
    public void repost(String count) {
        // count holds the reason text picked in reportDialog, not a number.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "report" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        params.add(new BasicNameValuePair("typeid", "2"));
        params.add(new BasicNameValuePair("rid", id));
        params.add(new BasicNameValuePair("content", count));
        String url = "http://203.0.113.10/yyapi/common/report?";
        new CallWebServicePost(PostOffcialDetailedCircleActivity.this, url, params, GETADV_REPORT).start();
    }
    //group/delgroupcon【接口请求】
    public void deleteTogether() {
        // Asks the server to delete the post. Only a 2000 answer closes the screen.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "delgroupcon" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        String url = "http://203.0.113.10/yyapi/group/delgroupcon?";
        new CallWebServicePost(PostOffcialDetailedCircleActivity.this, url, params, GET_DELETETOG).start();
    }

    //group/replygroupconadd【接口请求】
    public void replytogetheradd() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "replygroupconadd" + UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("post_id", id));//帖子id
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        params.add(new BasicNameValuePair("content", medit_reviewper.getText().toString()));
        // The content is the raw text of the input, which may include expression codes inserted
        // from the panel.
        params.add(new BasicNameValuePair("reply_id", reply_id));//被回复的评论id，回复楼主时为空
        String url = "http://203.0.113.10/yyapi/group/replygroupconadd?";
        new CallWebServicePost(PostOffcialDetailedCircleActivity.this, url, params, GETR_REPLYADD).start();
    }

    /**
     * Receives events from the reply adapter. A String[] of {hint, reply id} starts a reply to
     * that comment and opens the keyboard. The string "delre" reloads the detail and the reply
     * list.
     */
    @Override
    public void Send(Object object) {
        // A String array's toString() begins with "[Ljava.lang.String;", so it contains "["; this
        // is how the array message is told apart from "delre". The cast then assumes it is a
        // String[].
        if (object.toString().contains("[")) {
            String[] arr = (String[]) object;
            medit_reviewper.setHint(arr[0]);
            reply_id = arr[1];
            InputMethodManager immhide = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            immhide.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        } else if (object.equals("delre")) {
            showTogether();
            lastid = "0";
            reviewList.clear();
            getReplytogether();
        }
    }

    /**
     * Handles each finished request, using the request code to select the branch. Each branch
     * checks the "code" field and acts only on "2000" (or "2001" for an empty reply page). Parse
     * errors are printed.
     */
    @Override

    public void ServiceResult(JSONObject jsonObject, int stateno) {

        switch (stateno) {
            case GET_TOGETHER:
                try {

                    // Every field read here must be present, or getString throws and the rest of
                    // this branch is skipped, including the popup setup.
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

                        // An empty headimg falls back to a default avatar by sex "0" or "1". Any
                        // other case loads the URL, including an empty headimg with some other sex
                        // value.
                        if (headimg.equals("") && sex.equals("0")) {
                            mima_photo.setBackgroundResource(R.drawable.avautar_man);
                        } else if (headimg.equals("") && sex.equals("1")) {
                            mima_photo.setBackgroundResource(R.drawable.avautar_woman);
                        } else {
                            AsynchronizationImage.LoadImage(headimg, mima_photo);
                        }
                        if (nickname.equals("")) {
                            mtext_personname.setText("某同学");
                        } else {
                            mtext_personname.setText(nickname);
                        }
                        if (sex.equals("0")) {
                            mimage_sex.setBackgroundResource(R.drawable.ic_person_man);
                        } else {
                            mimage_sex.setBackgroundResource(R.drawable.ic_person_woman);
                        }
                        // create_time is in seconds. The current time comes back in milliseconds,
                        // and dropping its last three digits turns it into seconds. Example:
                        // 5000123 becomes "5000", so a post at 4400 gives an age of 600 seconds
                        // for formatTime.
                        long gettime = Long.valueOf(create_time);
                        long systime = Long.valueOf(DateUtils.getStringToDate(DateUtils.getCurrentDate()));
                        String sysString = systime + "";
                        long sy = Long.valueOf(sysString.substring(0, sysString.length() - 3));
                        long time = sy - gettime;
                        mtext_personcreate_time.setText(DateUtils.formatTime(time, gettime));
                        // The server sends the text "null" for posts without text; that case
                        // clears the text and hides mlin_postisnull.
                        if (tocontent.equals("null")) {
                            mtext_content.setText("");
                            mlin_postisnull.setVisibility(View.GONE);
                        } else {
                            mtext_content.setText(SmileUtils.getSmiledText(PostOffcialDetailedCircleActivity.this, tocontent));
                        }
                        // imgnum picks the layout: more than 1 fills the grid, exactly 1 uses the
                        // single sized image with the imginfo dimensions, and 0 shows neither.
                        if (Integer.parseInt(imgnum) > 1) {

                            imageList = new ArrayList<HashMap<String, String>>();
                            try {
                                JSONArray jarrArray = new JSONArray(imgs);
                                for (int i = 0; i < jarrArray.length(); i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("image", jarrArray.getString(i));
                                    imageList.add(map);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            postOffcialImageAdapter = new PostOffcialImageAdapter(imageList, PostOffcialDetailedCircleActivity.this);
                            mgri_detailed_image.setAdapter(postOffcialImageAdapter);
                        } else if (Integer.parseInt(imgnum) == 1) {
                            lin_only.setVisibility(View.VISIBLE);
                            // imginfo is a JSON object in string form whose width and height are
                            // also strings, so both are parsed twice.
                            JSONObject imageInfObject = new JSONObject(json.getString("imginfo"));
                            int imageWith = Integer.parseInt(imageInfObject.getString("width"));
                            int imageHeigh = Integer.parseInt(imageInfObject.getString("height"));
                            try {
                                imageList = new ArrayList<HashMap<String, String>>();
                                try {
                                    JSONArray jarrArray = new JSONArray(imgs);
                                    for (int i = 0; i < jarrArray.length(); i++) {
                                        String imurlonly = jarrArray.getString(i);
                                        // The last three characters of the URL decide whether the
                                        // GIF marker is shown. The URL must be at least three
                                        // characters long, or substring throws and the catch below
                                        // prints it.
                                        String cos = imurlonly.substring(imurlonly.length() - 3, imurlonly.length());
                                        if (cos.equals("gif")) {
                                            gifImage.setVisibility(View.VISIBLE);
                                        } else {
                                            gifImage.setVisibility(View.GONE);
                                        }
                                        AsynchronizationImage.LoadImage(imurlonly, mimage_only);
                                        ViewGroup.LayoutParams para = mimage_only.getLayoutParams();
                                        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                                        int width = wm.getDefaultDisplay().getWidth();
                                        wm.getDefaultDisplay().getHeight();
                                        // Images narrower than half the screen keep their own
                                        // size. Example: on a 1080 px wide screen, a 400 x 300
                                        // image stays 400 x 300.
                                        if (imageWith < width / 2) {
                                            para.height = imageHeigh;
                                            para.width = imageWith;
                                        } else {
                                            // When half the image width is more than half the
                                            // screen, the width becomes half the screen and half
                                            // the height is scaled by the same ratio. Example:
                                            // 1600 x 1200 on 1080 gives ratio 800 / 540, width 540
                                            // and height 600 / 1.4815 = 405.
                                            if (((double) imageWith / (double) 2) > ((double) width / (double) 2)) {
                                                para.width = (int) ((double) width / (double) 2);
                                                para.height = (int) (((int) ((double) imageHeigh / (double) 2)) / (((double) imageWith / (double) 2) / ((double) width / (double) 2)));
                                            } else {
                                                // Otherwise both sides are divided by 1.8. Example:
                                                // 900 x 600 on a 1080 px screen becomes 500 x 333.
                                                para.width = (int) ((double) imageWith / 1.8);
                                                para.height = (int) ((double) imageHeigh / 1.8);
                                            }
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
                        mtext_like.setText(love_count);
                        mtext_review.setText(reply_count);
                        // The server's islove sets the starting like icon and likestate, which the
                        // like handler then toggles.
                        if (islove.equals("0")) {
                            mimage_like.setBackgroundResource(R.drawable.ic_like);
                            likestate = "0";
                        } else {
                            mimage_like.setBackgroundResource(R.drawable.ic_dislike);
                            likestate = "1";
                        }
                    }
                    // These two run whether or not the code was 2000, using whatever uid holds at
                    // that point, so the menu is rebuilt on every detail response.
                    iniData();
                    iniPopupWindow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GETADV_LIKE: // 喜欢
                try {
                    // Success needs no action because the count was already changed on tap. A
                    // failure code or an exception rolls back that change.
                    if (jsonObject.getString("code").equals("2000")) {
                    } else {
                        revertLike();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    revertLike();
                }
                break;
            case GET_COLLET: // 收藏
                try {
                    if (jsonObject.getString("code").equals("2000")) {
                        // The server answers 2000 both when adding and when removing a collection;
                        // the message text tells which one happened.
                        if (jsonObject.getString("message").equals("删除成功")) {
                            Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "添加收藏", Toast.LENGTH_SHORT).show();
                        }
                        // Sets a shared static flag that other screens can read to reload their
                        // lists.
                        IsRefresh.isrefre = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GETADV_REPORT: //举报
                try {
                    if (jsonObject.getString("code").equals("2000")) {
                        Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GETR_REPLYADD:  //回复
                try {
                    if (jsonObject.getString("code").equals("2000")) {
                        Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
                        // After a successful reply, the list is cleared, reply_id goes back to ""
                        // (reply to the post), and the detail and first reply page are reloaded.
                        // The input, hint, keyboard and expression panel are reset.
                        reviewList.clear();
                        reply_id = "";
                        showTogether();
                        lastid = "0";
                        getReplytogether();
                        medit_reviewper.setHint("回复楼主");
                        medit_reviewper.setText("");
                        hideKeyboard();
                        mlin_bq.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GETREPLAYTOGETHER: // 获取评论列表
                try {
                    if (jsonObject.getString("code").equals("2000")) {
                        // Rows are appended in server order, and lastid ends up as the id of the
                        // last row, which becomes the cursor for the next page.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = (JSONObject) jsonArray.get(i);
                            String revieid = jObject.getString("id");
                            lastid = revieid;
                            String uid = jObject.getString("uid");
                            String create_time = jObject.getString("create_time");
                            String content = jObject.getString("content");
                            String floor = jObject.getString("floor");
                            String headimg = jObject.getString("headimg");
                            String nickname = jObject.getString("nickname");
                            String sex = jObject.getString("sex");
                            String replystate = jObject.getString("replystate");
                            // The quoted-reply fields are read and stored only when replystate is
                            // "1"; other rows get no reply* keys in their map.
                            if (replystate.equals("1")) {
                                replyfloor = jObject.getString("replyfloor");
                                replyuid = jObject.getString("replyuid");
                                replynickname = jObject.getString("replynickname");
                                replycontent = jObject.getString("replycontent");
                            }
                            HashMap<String, String> map = new HashMap<String, String>();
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
                        // The adapter is attached on the first successful page and only notified
                        // after that.
                        if (mlistview_review.getAdapter() == null) {
                            mlistview_review.setAdapter(postReviewAdapter);
                        }
                        postReviewAdapter.notifyDataSetChanged();
                    } else if (jsonObject.getString("code").equals("2001")) {
                        postReviewAdapter.notifyDataSetChanged();
                    }
                    // This return means the break below is reached only after an exception.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GET_DELETETOG:  // 删除帖子
                try {
                    // On success, the result extra "delpost" = "yes" tells the caller to drop the
                    // post, and the screen closes.
                    if (jsonObject.getString("code").equals("2000")) {
                        Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("delpost", "yes");
                        setResult(10000, intent);
                        finish();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Scratch fields for the quoted reply of the current row in the reply loop. They are
     * overwritten only when replystate is "1".
     */
    String replyfloor;
    String replyuid;
    String replynickname;
    String replycontent;

    /**
     * Undoes the optimistic like from the click handler. It flips likestate back and moves the
     * displayed count one step the other way, so it must run only once per failed request.
     */
    private void revertLike() {
        if ("1".equals(likestate)) {
            mimage_like.setBackgroundResource(R.drawable.ic_like);
            likestate = "0";
            mtext_like.setText((Integer.parseInt(mtext_like.getText().toString()) - 1) + "");
        } else {
            mimage_like.setBackgroundResource(R.drawable.ic_dislike);
            likestate = "1";
            mtext_like.setText((Integer.parseInt(mtext_like.getText().toString()) + 1) + "");
        }
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // After a one-second delay, finishes the pull animation, clears the rows, resets lastid to
        // "0" and fetches the first page again. The clear is shown at once through
        // notifyDataSetChanged.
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

    /**
     * After a one-second delay, loads the next page from the current lastid and appends it to
     * reviewList.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
                getReplytogether();
            }
        }, 1000);
    }

    private void hideKeyboard() {
        // The keyboard is hidden only when the window's soft input mode is not exactly
        // SOFT_INPUT_STATE_HIDDEN and some view has focus, because the focused view supplies the
        // window token.
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds one page of the expression grid. Page 1 takes reslist entries 0 to 19, and page 2
     * takes entry 20 to the end (15 entries with 35 names). Each page ends with a
     * "delete_expression" cell.
     */
    private View getGridChildView(int i) {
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
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
                String filename = expressionAdapter.getItem(position);
                try {
                    // Taps on an expression look up the public static field of SmileUtils with
                    // that name and insert its string value as smiled text. A lookup failure falls
                    // into the empty catch, so nothing is inserted.
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // 把filename转换为gif图片
                        Class clz = Class.forName("com.allanix.yyst.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        medit_reviewper.append(SmileUtils.getSmiledText(
                                PostOffcialDetailedCircleActivity.this, (String) field.get(null)));
                    } else {    // 删除文字或者表情
                        if (!TextUtils.isEmpty(medit_reviewper.getText())) {
                            int selectionStart = medit_reviewper.getSelectionStart();// 获取光标的位置
                            // The delete cell works only when the cursor is past position 0. It
                            // removes one whole expression token when the text from the last "["
                            // to the cursor is a SmileUtils key, and one character otherwise.
                            if (selectionStart > 0) {
                                String body = medit_reviewper.getText().toString();
                                String tempStr = body.substring(0, selectionStart);
                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i, selectionStart);
                                    // Example: with text "a[x]" and the cursor at 4, i is 1 and cs
                                    // is "[x]". If that is a key, positions 1 to 4 are removed; if
                                    // not, only the final character is.
                                    if (SmileUtils.containsKey(cs.toString()))
                                        medit_reviewper.getEditableText().delete(i, selectionStart);
                                    else
                                        medit_reviewper.getEditableText().delete(selectionStart - 1, selectionStart);
                                } else {
                                    medit_reviewper.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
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
     * Returns count names "ee_1" through "ee_count" in order; a count of 0 gives an empty list.
     */
    public List<String> getExpressionRes(int count) {
        List<String> reslist = new ArrayList<String>();
        for (int x = 1; x <= count; x++) {
            String filename = "ee_" + x;

            reslist.add(filename);

        }
        return reslist;

    }

    /**
     * 点击输入框显示键盘
     *
     * @param v
     */
    public static void ShowKeyboard(View v) {
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 判断输入法是否处于激活状态
     */
    public static boolean KeyBoard(PasteEditText edittext) {
        // Reports whether the input method manager is active at all. It is not tied to the given
        // field having focus.
        boolean flag = false;
        InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            flag = true;
        }
        return flag;
    }

    /**
     * Opens the ShareSDK one-key share sheet for the post whose id is tid, with con as the text.
     * The title link, the link and the site link all carry the same tid.
     */
    private void showShare(String tid, String con) {
        // The SDK is initialized on every share, before OnekeyShare is used.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
// title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle("广场-有样社团");
// titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl("http://m.circle-app.example/together/show.html?tid=" + tid);
        // 新浪微博单独设置分享文本
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams
                    paramsToShare) {
                // Only the platform with this exact name gets its own text: a label and the post
                // link in place of the shared content.
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setText("广场 http://m.circle-app.example/together/show.html?tid=" + tid);
                }

            }
        });
// text是分享文本，所有平台都需要这个字段
        oks.setText(con + "(查看原文)");

        // Every share uses the same fixed image, not the post's own images.
        oks.setImageUrl("http://images.circle-app.example/shareandroid.png");
// url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl("http://m.circle-app.example/together/show.html?tid=" + tid);
// comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("广场－有样社团");
// site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("广场");
// siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://m.circle-app.example/together/show.html?tid=" + tid);

// 启动分享GUI
        oks.show(this);
    }

}
