/*
 * Shows the people registered for one activity, whose id arrives as the intent extra "id".
 * onCreate wires the close button, then getApplyList posts a signed request tagged APPLY_CTIVITY.
 * ServiceResult turns each returned record into a map of name, phone and create_time, and showdata
 * binds the collected list to an IssueAdapter. The request is sent once per creation, and only a
 * reply with code 2000 changes what the screen shows.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.IssueAdapter;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class IssueApplyManageActivity extends Activity implements ServiceCallBack {
    private LinearLayout mlin_close;
    private TextView text_info_title;

    public static final int APPLY_CTIVITY = 0;


    private String id;

    private IssueAdapter adapter;
    private List<Map<String, String>> list;
    private ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_issue_apply);
        text_info_title = (TextView) this.findViewById(R.id.text_info_title);
        text_info_title.setText("活动报名管理");
        mlin_close = (LinearLayout) findViewById(R.id.lin_close);
        mlin_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.list_issue);
        list = new ArrayList<Map<String, String>>();
        id=getIntent().getStringExtra("id");

        getApplyList();
    }

    private void getApplyList() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The signature is the MD5 of the key stored by InitActivity, the action name
        // regactivitylist and the user id, concatenated in that order.
        params.add(new BasicNameValuePair("_sign",MD5.getMd5Value(Global.YYAPI_KEY+"regactivitylist"+UserInfoUtil.uid)));
        params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        params.add(new BasicNameValuePair("id",id));
        String url = "http://203.0.113.10/yyapi/activity/regactivitylist";
        new CallWebServicePost(this, url, params, APPLY_CTIVITY).start();
    }



    @Override
    public void ServiceResult(JSONObject jsonObject, int stateno) {
        switch (stateno){
            case APPLY_CTIVITY:
                try{
                    String code=jsonObject.getString("code");
                    // Any other code, and any parse error, leaves the list empty and the list view
                    // without an adapter.
                    if(code.equals("2000")){
                        // As with the other endpoints, data carries the array as a string that is
                        // parsed again.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = (JSONObject) jsonArray.get(i);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("name", jObject.getString("name"));
                            map.put("phone", jObject.getString("phone"));
                            map.put("create_time", jObject.getString("create_time"));

                            list.add(map);

                        }
                        // Binding happens once, after the whole array is read, so the adapter
                        // receives the complete list.
                        showdata();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    private void showdata() {
        // A fresh adapter is created on each call rather than notifying an existing one.
        adapter = new IssueAdapter(list, this);
        listView.setAdapter(adapter);
    }
}
