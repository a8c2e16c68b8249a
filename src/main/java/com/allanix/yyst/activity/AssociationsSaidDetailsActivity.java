/*
 * Shows one club post with its author, age, like and reply counts, text and images, plus a paged
 * list of replies, and lets a logged-in user like it, reply to it or to a reply, add emoji, and
 * share it. Each action builds signed form parameters and starts a CallWebServicePost with a
 * request code. Results come back through ServiceResult, which switches on that code to fill the
 * views and the shared reviewList that the reply adapter wraps. The fields lastid, reply_id and
 * likestate carry paging, reply-target and like state between those requests. The screen reloads
 * when the list is pulled down or the reply adapter sends a message.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.AssociationsSaidDetailsAdapter;
import com.allanix.yyst.adapter.ExpressionAdapter;
import com.allanix.yyst.adapter.ExpressionPagerAdapter;
import com.allanix.yyst.adapter.PostOffcialImageAdapter;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.utils.AsynchronizationImage;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.DateUtils;
import com.allanix.yyst.utils.ExpandGridView;
import com.allanix.yyst.utils.Global;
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
 * Receives HTTP results as a ServiceCallBack and messages from the reply list as a SendMessage. It
 * also handles pull-down and pull-up events from PullToRefreshView.
 */
public class AssociationsSaidDetailsActivity extends Activity implements ServiceCallBack,
        SendMessage, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    private EditText medit_reviewper;
    private ImageView mima_photo, mimage_sex, mimage_like, mimage_only, gifImage;
    private TextView mtxt_title_info, mtext_personname, mtext_personcreate_time, mtext_content,
            mtext_like, mtext_review;
    private LinearLayout mlin_back_commontitle, mlin_menu, mlin_like, mlin_review, mlin_report,
            mlin_bq, mlinexp, lin_only;
    private Button mbtn_reviewlandlord;
    private ListView mlistview_review;
    private PostOffcialImageAdapter postOffcialImageAdapter;
    private GridView mgri_detailed_image;
    /**
     * Rebuilt from the post's image URLs on each details response that has more than one image;
     * each map holds one URL under the key "image".
     */
    List<HashMap<String, String>> imageList;
    private List<HashMap<String, String>> list_said;
    private List<HashMap<String, String>> reviewList;
    private AssociationsSaidDetailsAdapter adapter;
    /**
     * Login state from CheckLogoUtil. It gates liking, replying and tapping the input box. When it
     * is false, those actions send the user to LoginActivity instead.
     */
    private boolean flag;
    /**
     * Raw post text from the last details response, kept so the share action can reuse it.
     */
    private String associations_id, content;
    private String said_id;
    /**
     * Holds "0" or "1" as set from the server's islove field. It stays null until the first
     * details response arrives, which is why the like handler ignores taps while it is null.
     */
    private String likestate;// 点赞
    /**
     * lastid is the paging cursor: the id of the last reply received, or "0" to start from the
     * first page. reply_id is empty when replying to the post itself, and holds a reply's id after
     * the adapter picks one through Send.
     */
    private String lastid = "0", reply_id = "";
    PullToRefreshView mPullToRefreshView;
    String replycontent;
    String replyfloor;
    String replynickname;
    String replyuid;

    /**
     * These request codes travel with each CallWebServicePost and return as stateno in
     * ServiceResult, so each value must stay distinct.
     */
    private static final int GETASSOCIATIONSSAID_DETAILS = 0;
    private static final int GETASSOCIATIONSSAID_REPLYLIST = 1;
    private static final int GETASSOCIATIONSSAID_LIVE = 2;
    private static final int GETASSOCIATIONSSAID_RPLY = 3;
    private static final int GETASSOCIATIONSSAID_DELETE = 4;
    private ViewPager expressionViewpager;
    private InputMethodManager manager;
    private List<String> reslist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_associationssaid_details);
        try {
            flag = CheckLogoUtil.check(this);
            // Resets the refresh flag to 0, so that onResume only reloads when the flag has been
            // set to 1 while this screen was in the background.
            getSharedPreferences("YY_refresh", Activity.MODE_PRIVATE).edit().putInt("LOGO_AssociationsSaidDetails", 0).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        associations_id = intent.getStringExtra("associations_id");
        said_id = intent.getStringExtra("id");
        list_said = new ArrayList<HashMap<String, String>>();

        // 返回，头
        mlin_back_commontitle = (LinearLayout) findViewById(R.id.lin_back_commontitle);
        mlin_menu = (LinearLayout) findViewById(R.id.lin_menu);
        mtxt_title_info = (TextView) findViewById(R.id.text_title_info);

        mlin_menu.setVisibility(View.INVISIBLE);
        mtxt_title_info.setText("说说详情");

        mima_photo = (ImageView) findViewById(R.id.ima_photo);
        mtext_personname = (TextView) findViewById(R.id.text_personname);
        mimage_sex = (ImageView) findViewById(R.id.image_sex);
        mtext_personcreate_time = (TextView) findViewById(R.id.text_personcreate_time);
        mtext_content = (TextView) findViewById(R.id.text_content);
        mtext_like = (TextView) findViewById(R.id.text_like);
        mtext_review = (TextView) findViewById(R.id.text_review);
        medit_reviewper = (EditText) findViewById(R.id.edit_reviewper);
        mimage_like = (ImageView) findViewById(R.id.image_like);
        mlin_like = (LinearLayout) findViewById(R.id.lin_like);
        mlin_review = (LinearLayout) findViewById(R.id.lin_review);
        mlin_report = (LinearLayout) findViewById(R.id.lin_report);
        mbtn_reviewlandlord = (Button) findViewById(R.id.btn_reviewlandlord);
        mlin_bq = (LinearLayout) findViewById(R.id.lin_bq);
        mlinexp = (LinearLayout) findViewById(R.id.linexp);
        mimage_only = (ImageView) findViewById(R.id.image_only);
        lin_only = (LinearLayout) findViewById(R.id.lin_only);
        mgri_detailed_image = (GridView) findViewById(R.id.gri_detailed_image);
        gifImage = (ImageView) findViewById(R.id.image_gif);

        // Both requests run asynchronously. The details fill the header, and the reply list starts
        // from cursor "0".
        lastid = "0";
        getAssociationsSaidDetails();
        getAssociationsSaidReplyList();
        reviewList = new ArrayList<HashMap<String, String>>();
        mlistview_review = (ListView) findViewById(R.id.listview_review);
        // The adapter shares reviewList itself, so adding to or clearing that list changes what
        // the ListView shows after it is notified or rebound.
        adapter = new AssociationsSaidDetailsAdapter(this, reviewList);

        // 返回事件处理
        mlin_back_commontitle.setOnClickListener(new View.OnClickListener() {
            // Returns the current like state, like count and reply count with result code 10000,
            // so the calling screen can update its copy of this post. The back key does the same
            // thing in onKeyDown.
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("islovestate", likestate);
                intent.putExtra("lovecount", mtext_like.getText().toString());
                intent.putExtra("reviewno", mtext_review.getText().toString());
                setResult(10000, intent);
                finish();
            }
        });

        // 点赞
        mlin_like.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The like state is toggled in the UI before the server answers. For example, with
                // a count of 12 and state "0", the count becomes 13 and the state "1"; pressing
                // again gives 12 and "0". like() then sends the same request for either direction.
                if (flag == true) {
                    if (likestate == null) {
                        return;
                    }
                    if (likestate.equals("0")) {
                        mimage_like.setBackgroundResource(R.drawable.ic_dislike);
                        likestate = "1";
                        mtext_like.setText("" + (Integer.parseInt(mtext_like.getText().toString()) + 1));
                    } else {
                        mimage_like.setBackgroundResource(R.drawable.ic_like);
                        likestate = "0";
                        mtext_like.setText("" + (Integer.parseInt(mtext_like.getText().toString()) - 1));
                    }
                    like();
                } else {
                    // When not logged in, the user is told so and LoginActivity opens with the
                    // popup animation.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.islogo),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(),
                            LoginActivity.class);
                    startActivity(intent);
                    // 动画
                    AssociationsSaidDetailsActivity.this.overridePendingTransition(
                            R.anim.popup_enter, R.anim.popup_exit);
                    return;
                }
            }
        });

        // 回复楼主
        mlin_review = (LinearLayout) findViewById(R.id.lin_review);
        mlin_review.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (flag == true) {
                    // toggleSoftInput opens the keyboard if it is closed and closes it if it is
                    // open, so a second tap hides it again.
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.islogo),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(),
                            LoginActivity.class);
                    startActivity(intent);
                    // 动画
                    AssociationsSaidDetailsActivity.this.overridePendingTransition(
                            R.anim.popup_enter, R.anim.popup_exit);
                    return;
                }
            }
        });

        mlin_report = (LinearLayout) findViewById(R.id.lin_report);
        mlin_report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A post with no text can arrive as the literal string "null", so that case is
                // shared with empty text rather than passed on as the word itself.
                if (content == null || content.equals("null")) {
                    showShare(associations_id, "");
                } else {
                    showShare(associations_id, content);
                }

            }
        });

        mbtn_reviewlandlord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (flag == true) {
                    // Input that is only whitespace is rejected. Otherwise the untrimmed text is
                    // what replytogetheradd sends.
                    if (medit_reviewper.getText().toString().trim().equals("")) {
                        Toast.makeText(getApplicationContext(),
                                "请填写内容", 1).show();
                    } else {
                        replytogetheradd();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.islogo),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(),
                            LoginActivity.class);
                    startActivity(intent);
                    // 动画
                    AssociationsSaidDetailsActivity.this.overridePendingTransition(
                            R.anim.popup_enter, R.anim.popup_exit);
                    return;
                }

            }
        });
        // 表情表
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Builds the names ee_1 to ee_35. Page 1 of the emoji pager gets the first 20 and page 2
        // the remaining 15, and each page adds a delete key at the end.
        reslist = getExpressionRes(35);
        List<View> views = new ArrayList<View>();
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        views.add(gv1);
        views.add(gv2);
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
        // 表情
        mlinexp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // state 1 means the emoji panel is hidden. A tap shows the panel and hides the
                // keyboard, and the next tap reverses both, so the panel and the keyboard are not
                // shown together.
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
        // 输入隐藏
        medit_reviewper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Tapping the input closes the emoji panel so that only the keyboard remains.
                if (flag == true) {
                    mlin_bq.setVisibility(View.GONE);
                } else {
                    Toast.makeText(AssociationsSaidDetailsActivity.this, AssociationsSaidDetailsActivity.this.getApplicationContext().getResources().getString(R.string.islogo),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(AssociationsSaidDetailsActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                    // 动画
                    AssociationsSaidDetailsActivity.this.overridePendingTransition(
                            R.anim.popup_enter, R.anim.popup_exit);
                    return;
                }

            }
        });

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_post);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
    }

    @Override
    protected void onResume() {
        // Runs a full reload only when the flag is 1. It re-reads the login state, resets the
        // flag, empties the list, sets the cursor back to "0" and requests both the details and
        // the replies again. Any exception here is ignored.
        try {
            SharedPreferences refeshparam = getSharedPreferences("YY_refresh", Activity.MODE_PRIVATE);
            int refesh = refeshparam.getInt("LOGO_AssociationsSaidDetails", 0);
            if (refesh == 1) {
                flag = CheckLogoUtil.check(this);
                SharedPreferences.Editor editor = refeshparam.edit();
                editor.putInt("LOGO_AssociationsSaidDetails", 0);
                editor.commit();
                reviewList.clear();
                lastid = "0";
                getAssociationsSaidDetails();
                getAssociationsSaidReplyList();
            }
        } catch (Exception e) {

        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes with the same result data as the title-bar back button. Because the activity
        // finishes itself here, the default back handling is not needed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("islovestate", likestate);
            intent.putExtra("lovecount", mtext_like.getText().toString());
            intent.putExtra("reviewno", mtext_review.getText().toString());
            setResult(10000, intent);
            finish();
        }
        return false;
    }

    private void getAssociationsSaidDetails() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The signature is the MD5 of the API key joined with the endpoint name, plus the uid for
        // user-specific calls. Each request below follows this pattern, and only the reply list
        // leaves out the uid.
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value((Global.YYAPI_KEY + "shuoshuodetail" + UserInfoUtil.uid))));
        params.add(new BasicNameValuePair("id", said_id));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        String weburl = "http://203.0.113.10/yyapi/corporation/shuoshuodetail?";
        new CallWebServicePost(this, weburl, params, GETASSOCIATIONSSAID_DETAILS).start();
    }

    private void getAssociationsSaidReplyList() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value((Global.YYAPI_KEY + "replyshuoshuo"))));
        params.add(new BasicNameValuePair("shuoshuoid", said_id));
        // Sending lastid asks for replies after that id; "0" asks for the first page.
        params.add(new BasicNameValuePair("lastid", lastid));
        String weburl = "http://203.0.113.10/yyapi/corporation/replyshuoshuo?";
        new CallWebServicePost(this, weburl, params, GETASSOCIATIONSSAID_REPLYLIST).start();
    }

    // 点赞
    public void like() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value((Global.YYAPI_KEY + "followshuoshuo" + UserInfoUtil.uid))));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        params.add(new BasicNameValuePair("shuoshuoid", said_id));
        String weburl = "http://203.0.113.10/yyapi/corporation/followshuoshuo?";
        new CallWebServicePost(this, weburl, params, GETASSOCIATIONSSAID_LIVE).start();
    }

    // 回复
    public void replytogetheradd() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value((Global.YYAPI_KEY + "replyshuoshuoadd" + UserInfoUtil.uid))));
        params.add(new BasicNameValuePair("shuoshuoid", said_id));
        params.add(new BasicNameValuePair("clubid", associations_id));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        params.add(new BasicNameValuePair("content", medit_reviewper.getText().toString()));
        // An empty reply_id makes this a reply to the post; a reply's id makes it a reply to that
        // reply.
        params.add(new BasicNameValuePair("reply_id", reply_id));
        String weburl = "http://203.0.113.10/yyapi/corporation/replyshuoshuoadd?";
        new CallWebServicePost(this, weburl, params, GETASSOCIATIONSSAID_RPLY).start();
    }

    // 删除
    public void deleteTogether() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value((Global.YYAPI_KEY + "delshuoshuoreply" + UserInfoUtil.uid))));
        params.add(new BasicNameValuePair("id", said_id));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        String weburl = "http://203.0.113.10/yyapi/corporation/delshuoshuoreply?";
        new CallWebServicePost(this, weburl, params, GETASSOCIATIONSSAID_DELETE).start();
    }

    @Override
    public void Send(Object object) {
        // A String array's toString() starts with "[", which is how this tells an array message
        // from a plain string. arr[0] becomes the input hint and arr[1] the reply target id, then
        // the keyboard is toggled open. The string "delre" instead reloads the details and the
        // replies from the first page.
        if (object.toString().contains("[")) {
            String[] arr = (String[]) object;
            medit_reviewper.setHint(arr[0]);
            reply_id = arr[1];
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (object.equals("delre")) {
            getAssociationsSaidDetails();
            reviewList.clear();
            lastid = "0";
            getAssociationsSaidReplyList();
        }
    }

    @Override
    public void ServiceResult(JSONObject jsonObject, int stateno) {
        try {
            switch (stateno) {
                case GETASSOCIATIONSSAID_DETAILS:
                    // 说说详情
                    if (jsonObject.getString("code").equals("2000")) {
                        JSONObject json = new JSONObject(jsonObject.getString("data"));
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("id", json.getString("id"));
                        hashMap.put("uid", json.getString("uid"));
                        content = json.getString("content");
                        // An empty nickname is shown as a fixed placeholder name.
                        if (json.getString("nickname").equals("")) {
                            mtext_personname.setText("某同学");
                        } else {
                            mtext_personname.setText(json.getString("nickname"));
                        }
                        // sex "0" gets the male icon, and any other value gets the female icon.
                        if (json.getString("sex").equals("0")) {
                            mimage_sex.setBackgroundResource(R.drawable.ic_person_man);
                        } else {
                            mimage_sex.setBackgroundResource(R.drawable.ic_person_woman);
                        }
                        // An empty headimg with sex "0" or "1" shows the matching default avatar.
                        // In every other case the headimg URL is loaded asynchronously into the
                        // photo view.
                        if (json.getString("headimg").equals("") && json.getString("sex").equals("0")) {
                            mima_photo.setBackgroundResource(R.drawable.avautar_man);
                        } else if (json.getString("headimg").equals("") && json.getString("sex").equals("1")) {
                            mima_photo.setBackgroundResource(R.drawable.avautar_woman);
                        } else {
                            AsynchronizationImage.LoadImage(json.getString("headimg"), mima_photo);
                        }
                        // create_time is in seconds. The current time is treated as milliseconds,
                        // and dropping its last three digits converts it to seconds. For example,
                        // a current time of 5000456 becomes 5000; with create_time 4880, the post
                        // is 120 seconds old, and DateUtils.formatTime turns that into the
                        // displayed text.
                        long gettime = Long.valueOf(json.getString("create_time"));
                        long systime = Long.valueOf(DateUtils.getStringToDate(DateUtils.getCurrentDate()));
                        String sysString = new StringBuilder(String.valueOf(systime)).toString();
                        long time = Long.valueOf(sysString.substring(0, sysString.length() - 3)) - gettime;
                        mtext_personcreate_time.setText(DateUtils.formatTime(time, gettime));
                        mtext_like.setText(json.getString("love_count"));
                        mtext_review.setText(json.getString("reply_count"));
                        // islove "0" shows ic_like and sets likestate to "0", and any other value
                        // shows ic_dislike with likestate "1". The like click handler uses the
                        // same mapping.
                        if (json.getString("islove").equals("0")) {
                            mimage_like.setBackgroundResource(R.drawable.ic_like);
                            likestate = "0";
                        } else {
                            mimage_like.setBackgroundResource(R.drawable.ic_dislike);
                            likestate = "1";
                        }
                        if (json.getString("content").equals("") || json.getString("content").equals("null")) {
                            mtext_content.setText("");
                        } else {
                            mtext_content.setText(SmileUtils.getSmiledText(this,
                                    json.getString("content")));
                        }

                        // imgnum above 1 fills the grid with every URL, and exactly 1 shows the
                        // single sized image. Zero or a negative value shows no images.
                        if (Integer.parseInt(json.getString("imgnum")) > 1) {
                            // 图片多张
                            imageList = new ArrayList<HashMap<String, String>>();
                            try {
                                JSONArray jarrArray = new JSONArray(json.getString("imgdata"));
                                for (int i = 0; i < jarrArray.length(); i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("image", jarrArray.getString(i));
                                    imageList.add(map);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            postOffcialImageAdapter = new PostOffcialImageAdapter(imageList,
                                    getApplicationContext());
                            mgri_detailed_image.setAdapter(postOffcialImageAdapter);
                        } else if (Integer.parseInt(json.getString("imgnum")) == 1) {
                            // 图片只有一张
                            lin_only.setVisibility(View.VISIBLE);
                            int imageWith = 0, imageHeigh = 0;
                            try {
                                JSONObject imageInfObject = new JSONObject(
                                        json.getString("imginfo"));
                                imageWith = Integer.parseInt(imageInfObject
                                        .getString("width"));
                                imageHeigh = Integer
                                        .parseInt(imageInfObject.getString("height"));
                                try {
                                    imageList = new ArrayList<HashMap<String, String>>();
                                    JSONArray jarrArray = new JSONArray(json.getString("imgdata"));
                                    for (int i = 0; i < jarrArray.length(); i++) {
                                        String imurlonly = jarrArray.getString(i);
                                        // The last three characters of the URL decide whether the
                                        // gif badge is shown. A URL shorter than three characters
                                        // throws, and the inner catch ends the loop.
                                        String cos = imurlonly.substring(imurlonly.length() - 3,
                                                imurlonly.length());
                                        if (cos.equals("gif")) {
                                            gifImage.setVisibility(View.VISIBLE);
                                        } else {
                                            gifImage.setVisibility(View.GONE);
                                        }
                                        AsynchronizationImage.LoadImage(imurlonly, mimage_only);
                                        ViewGroup.LayoutParams para = mimage_only.getLayoutParams();
                                        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                                        int width = wm.getDefaultDisplay().getWidth();
                                        int height = wm.getDefaultDisplay().getHeight();
                                        // With a screen width of 1080, a 400-wide image is shown
                                        // at its own size. A 1600x1200 image has half-width 800,
                                        // which is above 540, so it becomes 540 wide and
                                        // 600/(800/540) = 405 high. A 1000x800 image has
                                        // half-width 500, which is not above 540, so it is divided
                                        // by 1.8 to give 555x444.
                                        if (imageWith < width / 2) {
                                            para.height = imageHeigh;
                                            para.width = imageWith;
                                        } else {
                                            if (imageWith / 2.0 > width / 2.0) {
                                                para.width = (int) (width / 2.0);
                                                para.height = (int) (((int) (imageHeigh / 2.0)) / ((imageWith / 2.0) / (width / 2.0)));
                                            } else {
                                                para.width = (int) (imageWith / 1.8);
                                                para.height = (int) (imageHeigh / 1.8);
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
                    }
                    break;
                case GETASSOCIATIONSSAID_REPLYLIST:
                    // 回复列表
                    if (jsonObject.getString("code").equals("2000")) {
                        // Replies are appended to reviewList, and lastid moves to each reply's id,
                        // so after the loop it holds the last id of this page, ready for the next
                        // pull-up. An empty page leaves lastid and the list unchanged.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = new JSONObject(jsonArray.getString(i));
                            String id = json.getString("id");
                            lastid = id;
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("revieid", id);
                            hashMap.put("uid", json.getString("uid"));
                            hashMap.put("headimg", json.getString("headimg"));
                            hashMap.put("nickname", json.getString("nickname"));
                            hashMap.put("sex", json.getString("sex"));
                            hashMap.put("create_time", json.getString("create_time"));
                            hashMap.put("floor", json.getString("floor"));
                            hashMap.put("content", json.getString("content"));
                            hashMap.put("replystate", json.getString("replystate"));
                            // Only replies with replystate "1" carry the quoted target reply's
                            // floor, uid, nickname and content.
                            if (json.getString("replystate").equals("1")) {
                                hashMap.put("replyfloor", json.getString("replyfloor"));
                                hashMap.put("replyuid", json.getString("replyuid"));
                                hashMap.put("replynickname", json.getString("replynickname"));
                                hashMap.put("replycontent", json.getString("replycontent"));
                            }
                            reviewList.add(hashMap);
                        }
                        // Rebinding the adapter makes the ListView redraw from reviewList after
                        // the new items are added.
                        mlistview_review.setAdapter(adapter);
                        mlistview_review.deferNotifyDataSetChanged();
                    }
                    break;
                case GETASSOCIATIONSSAID_LIVE:
                    // 点赞
                    if (!jsonObject.getString("code").equals("2000")) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"),
                                1).show();
                    }
                    break;
                case GETASSOCIATIONSSAID_RPLY:
                    // 回复
                    if (jsonObject.getString("code").equals("2000")) {
                        Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
                        getAssociationsSaidDetails();
                        reply_id = "";
                        reviewList.clear();
                        adapter.notifyDataSetChanged();
                        lastid = "0";
                        getAssociationsSaidReplyList();
                        medit_reviewper.setHint("回复楼主");
                        medit_reviewper.setText("");
                        hideKeyboard();
                        mlin_bq.setVisibility(View.GONE);
                    }
                    break;
                case GETASSOCIATIONSSAID_DELETE:
                    // 删除
                    if (jsonObject.getString("code").equals("2000")) {
                        Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // After a one-second delay, the cursor is reset and the list emptied. Only the replies are
        // refetched from the first page; the header details are left as they are.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onHeaderRefreshComplete();
                lastid = "0";
                reviewList.clear();
                adapter.notifyDataSetChanged();
                getAssociationsSaidReplyList();
            }
        }, 1000);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After a one-second delay, the next page is requested from the current lastid and
        // appended to the list.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
                getAssociationsSaidReplyList();
            }
        }, 1000);
    }

    /**
     * Builds one emoji page: i == 1 takes names 0 to 19 and i == 2 takes names 20 to the end. Both
     * pages get "delete_expression" as their last cell.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    // SmileUtils has a public static field named after each emoji file, and that
                    // field holds the emoji's text code. The code is turned into spannable text
                    // and appended to the input.
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class clz = Class.forName("com.allanix.yyst.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        medit_reviewper.append(SmileUtils.getSmiledText(
                                AssociationsSaidDetailsActivity.this, (String) field.get(null)));
                    } else { // 删除文字或者表情
                        if (!TextUtils
                                .isEmpty(medit_reviewper.getText())) {
                            // The delete key looks at the text before the cursor. If the part from
                            // the last "[" up to the cursor is a known SmileUtils key, the whole
                            // token is removed; otherwise one character is removed. For example,
                            // with the cursor at 7 and the last "[" at 3, characters 3 to 6 are
                            // tested as a key. With the cursor at 0, nothing is deleted.
                            int selectionStart = medit_reviewper.getSelectionStart();// 获取光标的位置
                            if (selectionStart > 0) {
                                String tempStr = medit_reviewper.getText().toString()
                                        .substring(0, selectionStart);
                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        medit_reviewper.getEditableText().delete(i, selectionStart);
                                    else
                                        medit_reviewper.getEditableText().delete(selectionStart - 1,
                                                selectionStart);
                                } else {
                                    medit_reviewper.getEditableText().delete(selectionStart - 1,
                                            selectionStart);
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
     * Returns names "ee_1" up to "ee_" + count, in order; a count of 0 or less gives an empty
     * list.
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
     * 1 means the emoji panel is hidden and 0 means it is shown. The emoji button flips it.
     */
    int state = 1;// 表情的显示与隐藏 1隐藏 0显示

    // 隐藏键盘
    private void hideKeyboard() {
        // Skips hiding when the window's soft input mode is already the hidden state, or when no
        // view has focus to take a window token from.
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (this.getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(this
                        .getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Asks the input method to show the keyboard for the given view.
     */
    public static void ShowKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Returns whether the input method reports any active view. It does not check the given edit
     * text itself.
     */
    public static boolean KeyBoard(PasteEditText edittext) {
        InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            return true;
        }
        return false;
    }

    /**
     * Initializes ShareSDK and opens the one-key share dialog. The title, links and site all point
     * to the club page built from cid, and the text is the post content plus a fixed suffix. For
     * the SinaWeibo platform, matched by name, the callback replaces the text with a short label
     * followed by the club link.
     */
    private void showShare(final String cid, String content) {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle("社团-示例社团");
        oks.setTitleUrl("http://m.club.example/mclub/index.html?cid=" + cid);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setText("社团 " + "http://m.club.example/mclub/index.html?cid=" + cid);
                }
            }
        });
        oks.setText(content + "(查看原文)");
        oks.setImageUrl("http://images.example/shareandroid.png");
        oks.setUrl("http://m.club.example/mclub/index.html?cid=" + cid);
        oks.setComment("社团");
        oks.setSite("社团");
        oks.setSiteUrl("http://m.club.example/mclub/index.html?cid=" + cid);
        oks.show(this);
    }

}
