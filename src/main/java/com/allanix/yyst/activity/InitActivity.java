/*
 * Startup screen that decides where the user goes next and fetches the app info from the server.
 * On the first run it records that the guide was seen, opens GuideActivity and closes. On later
 * runs it waits three seconds and opens the main screen. In both cases it posts two requests to
 * the same appinfo endpoint, and ServiceResult tells the replies apart by the state number that
 * CallWebServicePost hands back. Number 1 stores the server version and the API key in Global.
 * Number 2 compares the server version with the installed one and saves the download URL when they
 * differ.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.applib.MyApplication;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CommonUtils;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.LocalUtil;
import com.allanix.yyst.utils.ServiceCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class InitActivity extends Activity implements ServiceCallBack {
    public static final String TAG = LocalUtil.class.getSimpleName();
    private SharedPreferences guidePreferences;
    /**
     * Request tags passed to CallWebServicePost and echoed back as stateno in ServiceResult; both
     * requests hit the same endpoint, so this number alone decides whether a reply sets the global
     * key or checks for an update.
     */
    public static final int APPINFO_STATENO = 1;
    public static final int APPINFO_STATENOS = 2;
    private String verson;
    private String newApkUrl;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_init);
        // Only a warning: startup continues and both requests are still sent when offline.
        if (!CommonUtils.isNetWorkConnected(this.getApplicationContext())) {
            Toast.makeText(this.getApplicationContext(), "网络链接出现异常,请检查网络", Toast.LENGTH_SHORT).show();
        }
        verson = MyApplication.getVersion();
        guidePreferences = getSharedPreferences("INTRODUCTION_Infos", MODE_PRIVATE);
        Boolean user_first = guidePreferences.getBoolean("FIRST", true);//取得相应的值，如果没有该值，说明还未写入，用true作为默认值
        if (user_first) {//如果用户第一次进入软件
            SharedPreferences preferences=getSharedPreferences("heavy",MODE_PRIVATE);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putInt("one", 2);
            editor.commit();
            // Clearing the flag before leaving is what sends every later launch to the delayed
            // main-screen branch below.
            guidePreferences.edit().putBoolean("FIRST", false).commit();
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            finish();
            getData();
        } else {
            // Keeps the splash layout on screen for 3000 ms before opening the main screen and
            // closing this one.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), MainFragmentActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 3000);
            getData();
        }
        try {
            updateSoftWare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //检查软件更新（在线升级）
    public void updateSoftWare() throws Exception {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        String url = "http://203.0.113.10/yyapi/index/appinfo";
        new CallWebServicePost(this, url, params, APPINFO_STATENOS).start();
    }

    public void getData() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        String url = "http://203.0.113.10/yyapi/index/appinfo";
        new CallWebServicePost(this, url, params, APPINFO_STATENO).start();
    }

    @Override
    public void ServiceResult(JSONObject jsonObject, int stateno) {
        switch (stateno) {
            case APPINFO_STATENO://请求升级检验接口返回数据
                try{
                    // The data field holds JSON as a string, so it is parsed a second time to
                    // reach the keys.
                    JSONObject jObject = new JSONObject(jsonObject.getString("data"));
                    Global.APP_VERSION=jObject.getString("APP_VERSION");
                    // Other screens build their _sign parameter as the MD5 of this key plus an
                    // action name plus the user id, so their signatures depend on this reply.
                    Global.YYAPI_KEY= jObject.getString("YYAPI_KEY");
                }catch (Exception e){

                }

                break;
            case APPINFO_STATENOS://请求升级检验接口返回数据
                    try {
                        JSONObject jObject = new JSONObject(jsonObject.getString("data"));
                        String appVerson = jObject.getString("APP_VERSION");
                        String appUrl=jObject.getString("APP_APKURL");
                        // Any difference counts, not only a higher number: the strings are
                        // compared exactly, so 1.2 against 1.2.0 also stores the URL.
                        if(!appVerson.equals(verson)){
                            newApkUrl=appUrl;
                            SharedPreferences preferences=getSharedPreferences("newApkUrl", MODE_PRIVATE);
                            SharedPreferences.Editor editor=preferences.edit();
                            //用putString的方法保存数据

                            editor.putString("appUrl", appUrl);
                            //提交当前数据
                            editor.commit();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                break;
            default:
                break;
        }
    }

    public void back() {
        finish();
    }
}
