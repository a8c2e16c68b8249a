/*
 * Loads a paged list of exposure posts from a web API and shows them in a pull-to-refresh list.
 * onResume, a header pull and Send("refresh") each reset lastid to "0", clear list_listview and
 * call getexposure. A footer pull calls getexposure without clearing, so the next page is
 * appended. getexposure posts signed parameters through CallWebServicePost, and the reply comes
 * back to ServiceResult tagged GETEXPOSURE_TYPE. ServiceResult turns each JSON row into a map,
 * appends it to the shared list and moves lastid to the last row's id.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.allanix.yyst.R;
import com.allanix.yyst.adapter.PostForActivityAdapter;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LightThouseActivity extends Activity implements ServiceCallBack,
        SendMessage, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private LinearLayout mlin_back_common;
    private TextView mtext_title_info;
    /**
     * Request code given to CallWebServicePost and matched in ServiceResult to recognise replies
     * to the exposure request.
     */
    public final static int GETEXPOSURE_TYPE = 2;
    /**
     * Backing data shared by the adapter and the item-click listener; each map holds one post's
     * fields under their JSON names.
     */
    private List<HashMap<String, String>> list_listview;
    private ListView lv_lighthouse;
    private PostForActivityAdapter postforactivityadapter;
    /**
     * Paging cursor: "0" asks for the first page, otherwise it holds the id of the last row
     * received. Because it is static, every instance of this activity shares it.
     */
    private static String lastid = "0";
    PullToRefreshView mPullToRefreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lightthouse);
        mtext_title_info = (TextView) findViewById(R.id.text_title_info);
        mtext_title_info.setText("曝光台");
        mlin_back_common = (LinearLayout) findViewById(R.id.lin_back_common);
        mlin_back_common.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_lighthouse = (ListView) findViewById(R.id.lv_lighthouse);
        list_listview = new ArrayList<HashMap<String, String>>();
        // The adapter is not attached here; ServiceResult attaches it on the first successful
        // reply.
        postforactivityadapter = new PostForActivityAdapter(list_listview,
                this, "1");
        lv_lighthouse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                Intent intent = new Intent(getApplicationContext(),
                        PostOffcialDetailedActivity.class);
                // arg2 is the clicked position and indexes list_listview directly, which works
                // because the adapter is built on that same list.
                intent.putExtra("id", list_listview.get(arg2).get("id"));
                intent.putExtra("type", "post");
                startActivity(intent);
            }
        });
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_lightho);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

    }

    @Override
    protected void onResume() {
        // Reset on every return to the screen so the list reloads from the first page instead of
        // appending to old rows.
        lastid = "0";
        list_listview.clear();
        postforactivityadapter.notifyDataSetChanged();
        getexposure();
        super.onResume();
    }

    /***
     * 获取曝光台的帖子
     */
    private void getexposure() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The signature is the MD5 of the API key, the literal "exposure" and the uid
        // concatenated; the uid is also sent as its own parameter.
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"exposure"+UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        params.add(new BasicNameValuePair("lastid", lastid));
        String url = "http://203.0.113.10/yyapi/find/exposure";
        // The reply is delivered to ServiceResult with GETEXPOSURE_TYPE as StateNo.
        new CallWebServicePost(this, url, params, GETEXPOSURE_TYPE).start();

    }

    @Override
    public void ServiceResult(JSONObject object, int StateNo) {
        switch (StateNo) {
        case GETEXPOSURE_TYPE:
            try {
                // Only code "2000" parses data, and "2001" just shows a toast; other codes do
                // nothing. A missing required field throws to the outer catch, and rows added
                // before it stay in the list.
                if (object.getString("code").equals("2000")) {
                    JSONArray jsonarray = new JSONArray(object.getString("data"));
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject object2 = (JSONObject) jsonarray.get(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", object2.getString("id"));
                        // Overwritten for each row, so after the loop it holds the last row's id.
                        // For example, rows 30, 29, 28 leave "28" for the next footer request.
                        lastid = object2.getString("id");
                        map.put("imgnum", object2.getString("imgnum"));
                        map.put("anonymity", object2.getString("anonymity"));
                        map.put("uid", object2.getString("uid"));
                        map.put("headimg", object2.getString("headimg"));
                        map.put("nickname", object2.getString("nickname"));
                        map.put("sex", object2.getString("sex"));
                        map.put("create_time", object2.getString("create_time"));
                        map.put("content", object2.getString("content"));
                        map.put("imgs", object2.getString("imgs"));
                        map.put("love_count", object2.getString("love_count"));
                        map.put("reply_count", object2.getString("reply_count"));
                        map.put("imgs", object2.getString("imgs"));
                        map.put("islove", object2.getString("islove"));
                        // imginfo is optional: if it is absent the exception is caught here and
                        // the row is stored with an empty string, rather than aborting the whole
                        // page.
                        String imginfo = "";
                        try {
                            imginfo = object2.getString("imginfo");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        map.put("imginfo", imginfo);
                        list_listview.add(map);
                    }
                    // The first successful reply attaches the adapter, and later replies only
                    // notify it of the new rows.
                    if (lv_lighthouse.getAdapter() == null) {
                        lv_lighthouse.setAdapter(postforactivityadapter);
                    } else {
                        postforactivityadapter.notifyDataSetChanged();
                    }

                } else if (object.getString("code").equals("2001")) {
                    Toast.makeText(getApplicationContext(), "哇哦~貌似什么也没有哦~", 0)
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        default:
            break;
        }

    }

    /***
     * listview的下拉刷新上拉更多
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Waits 1000 ms, dismisses the header spinner, then reloads; the new rows arrive later
        // through ServiceResult.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 拉完刷新调用的方法
                mPullToRefreshView.onHeaderRefreshComplete();
                lastid = "0";
                list_listview.clear();
                postforactivityadapter.notifyDataSetChanged();
                getexposure();
            }
        }, 1000);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 拉完刷新调用的方法
                mPullToRefreshView.onFooterRefreshComplete();
                // lastid and the list are kept, so this requests the page after the last id and
                // ServiceResult appends it.
                getexposure();
            }
        }, 1000);
    }

    @Override
    public void Send(Object message) {
        // Only the message "refresh" triggers a full reload; any other message is ignored.
        if (message.equals("refresh")) {
            list_listview.clear();
            postforactivityadapter.notifyDataSetChanged();
            lastid = "0";
            getexposure();
        }

    }

    @Override
    protected void onPause() {
        // Drops images held in the image loader's memory cache each time the screen is paused.
        ImageLoader.getInstance().clearMemoryCache();
        super.onPause();
    }

}
