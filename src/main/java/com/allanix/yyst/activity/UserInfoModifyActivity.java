/*
 * Lets the user edit one profile field on a single text screen and hands the new value back to the
 * screen that launched it. The "types" string extra picks the field, both when filling the form in
 * onCreate and when Save is pressed. Name, class, dorm, high school and signature are returned at
 * once through setResult, with the type constant as result code and a per-field extra key. A
 * nickname instead goes to the server through modifyNickName, and the screen closes only from
 * ServiceResult after a success reply.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoModifyActivity extends Activity implements ServiceCallBack {
    /**
     * Values of the "types" extra. The field constants double as the result codes given to
     * setResult, so the caller can tell which field came back. NAME is 0, the same value as
     * Activity.RESULT_CANCELED, which the caller also gets when the back bar closes the screen
     * without a result.
     */
    public static final int NAME       = 0;
    public static final int NICKNAME   = 16;
    public static final int CLASS      = 8;
    public static final int DROM       = 9;
    public static final int HIGHSCHOOL = 10;
    public static final int TYPE_MYSIGN = 11;
    /**
     * Request tag for the nickname update; it is not a "types" value and only routes the reply in
     * ServiceResult.
     */
    public static final int UPDATENICKNAME = 12;
    
    ////声明UI控件
    private EditText medit_userinfo;
    private LinearLayout mlin_userinfo_back;
    private TextView  mtext_info_title;
    private Button mbutton_save;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.item_userinfomodify);
        UserInfoUtil.sign = "0";
        
        medit_userinfo = (EditText) findViewById(R.id.edit_userinfo);
        
        mlin_userinfo_back = (LinearLayout) findViewById(R.id.lin_userinfo_back);
        mlin_userinfo_back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Finishing here skips setResult, so the caller receives no data for the field.
                UserInfoModifyActivity.this.finish();
            }
        });
        mtext_info_title = (TextView) findViewById(R.id.text_info_title);
        
        mbutton_save = (Button) findViewById(R.id.button_save);
        mbutton_save.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Only a fully empty field is refused; text made of spaces passes and is returned
                // as typed.
                if(medit_userinfo.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "请填写修改信息", Toast.LENGTH_LONG).show();
                }else{
                    // "types" must be present and hold a decimal integer, or parseInt throws. An
                    // unknown value falls to default, and the screen stays open.
                    switch (Integer.parseInt(getIntent().getStringExtra("types"))) {
                    case NAME:
                        Intent intent = new Intent();
                        intent.putExtra("name", medit_userinfo.getText().toString());
                        UserInfoModifyActivity.this.setResult(NAME, intent);
                        UserInfoModifyActivity.this.finish();
                        break;
                    case NICKNAME:
                        modifyNickName();
                        break;
                    case CLASS:
                        Intent intent1 = new Intent();
                        intent1.putExtra("class", medit_userinfo.getText().toString());
                        UserInfoModifyActivity.this.setResult(CLASS, intent1);
                        UserInfoModifyActivity.this.finish();
                        break;
                    case DROM:
                        Intent intent2 = new Intent();
                        intent2.putExtra("drom", medit_userinfo.getText().toString());
                        UserInfoModifyActivity.this.setResult(DROM, intent2);
                        UserInfoModifyActivity.this.finish();
                        break;
                    case HIGHSCHOOL:
                        Intent intent3 = new Intent();
                        intent3.putExtra("highschool", medit_userinfo.getText().toString());
                        UserInfoModifyActivity.this.setResult(HIGHSCHOOL, intent3);
                        UserInfoModifyActivity.this.finish();
                        break;
                    case TYPE_MYSIGN:
                        Intent intent4 = new Intent();
                        intent4.putExtra("mysign", medit_userinfo.getText().toString());
                        UserInfoModifyActivity.this.setResult(TYPE_MYSIGN, intent4);
                        UserInfoModifyActivity.this.finish();
                        break;
                    default:
                        break;
                    }
                }

            }
        });
        
        //读取上个界面传来的值
        Intent intent = getIntent();
        switch(Integer.parseInt(intent.getStringExtra("types"))){
        case NICKNAME:
            mtext_info_title.setText(intent.getStringExtra("infoTitle"));
            medit_userinfo.setText(intent.getStringExtra("typesName"));
            break;
        case NAME:
            // When the stored name is the "not filled in" placeholder, it is shown as a hint
            // rather than as text, so an untouched Save hits the empty check instead of returning
            // the placeholder. typesName must be non-null here because equals is called on it.
            if (intent.getStringExtra("typesName").equals("未填写")) {
                mtext_info_title.setText(intent.getStringExtra("infoTitle"));
                medit_userinfo.setHint("请填写真实姓名");
            }else{
                mtext_info_title.setText(intent.getStringExtra("infoTitle"));
                medit_userinfo.setText(intent.getStringExtra("typesName"));
            }
            break;
        case CLASS:
        case DROM:
            mtext_info_title.setText(intent.getStringExtra("infoTitle"));
            medit_userinfo.setText(intent.getStringExtra("typesName"));
            break;
        case HIGHSCHOOL:
            mtext_info_title.setText(intent.getStringExtra("infoTitle"));
            medit_userinfo.setText(intent.getStringExtra("typesName"));
            break;
        case TYPE_MYSIGN:
            // The signature placeholder is compared with its parentheses, unlike the name
            // placeholder, so each caller must send the exact form this branch expects.
            if(intent.getStringExtra("typesName").equals("(未填写)")){
                mtext_info_title.setText(intent.getStringExtra("infoTitle"));
                medit_userinfo.setHint("请填您的签名");
            }else{
                mtext_info_title.setText(intent.getStringExtra("infoTitle"));
                medit_userinfo.setText(intent.getStringExtra("typesName"));
            }
            break;
        default:
            break;
        }
    }

    /**
     * 修改昵称方法
     */
    public void modifyNickName() {
        List<BasicNameValuePair> userinfo = new ArrayList<BasicNameValuePair>();
        // _sign is the MD5 of the API key, the action word "updateuserinfo" and the uid, joined in
        // that order; the action word matches the last path segment of strURL.
        userinfo.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "updateuserinfo" + UserInfoUtil.uid)));
        userinfo.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
        userinfo.add(new BasicNameValuePair("nickname", medit_userinfo.getText().toString()));
        String strURL = "http://203.0.113.10/yyapi/user/updateuserinfo?";
        // The request is started with this activity as callback target and UPDATENICKNAME as tag,
        // which is the case ServiceResult switches on.
        new CallWebServicePost(UserInfoModifyActivity.this, strURL, userinfo, UPDATENICKNAME).start();
    }
    @Override
    public void ServiceResult(JSONObject jso, int stateno) {
        switch(stateno){
        case UPDATENICKNAME:
            try {
                if (jso.getString("code").equals("2000")) {
                    Toast.makeText(getApplicationContext(), jso.getString("message"), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // The field is read again at reply time, so an edit made while the request was
                    // pending is what the caller receives, not necessarily what was sent.
                    intent.putExtra("nickname", medit_userinfo.getText().toString());
                    UserInfoModifyActivity.this.setResult(NICKNAME, intent);
                    UserInfoModifyActivity.this.finish();
                } else {
                    Toast.makeText(getApplicationContext(), jso.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
    }
}
