/*
 * Second step of registration: it collects a phone number and a password, checks that both are
 * filled in, and asks the server to send a verification code to that phone. The request is started
 * through CallWebServicePost and tagged with VERIFY_CODE, and the reply comes back through
 * ServiceResult. On code "2000" the two values are stored in the static fields of UserInfoUtil and
 * RegisterThreeActivity is opened. The activity registers itself with MyApplication and publishes
 * itself through the static instance field.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.applib.MyApplication;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 注册界面二
 *
 */
public class RegisterTwoActivity extends Activity implements ServiceCallBack {

    /**
     * 标题栏返回按钮
     */
    private LinearLayout mlin_register_back;

    /**
     * 标题栏文字
     */
    private TextView mtxt_registerback_title;

    /**
     * 下一步按钮
     */
    private Button mbtn_next_twoButton;

    /**
     * 输入密码输入框
     */
    private EditText medt_passw;

    /**
     * 手机号输入框
     */
    private EditText medt_phone;

    /**
     * 密码是否隐藏
     */
    private Boolean isHidden = true;

    /**
     * 显示/隐藏密码按钮
     */
    private LinearLayout mlin_showandhide;

    /**
     * 当前实例
     */
    public static RegisterTwoActivity instance = null;

    /**
     * 验证码请求标识
     */
    public static final int VERIFY_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register_two);
        // Each new instance overwrites this static field, and nothing here clears it.
        instance=this;

        mbtn_next_twoButton = (Button) findViewById(R.id.btn_next_two);
        medt_passw = (EditText) findViewById(R.id.edt_passw);
        medt_phone = (EditText) findViewById(R.id.edt_phone);
        mlin_showandhide = (LinearLayout) findViewById(R.id.lin_showandhide);

        mlin_register_back = (LinearLayout) findViewById(R.id.lin_register_back);
        mtxt_registerback_title = (TextView) findViewById(R.id.txt_registerback_title);
        mtxt_registerback_title.setText("输入手机号码(2/3)");
        mlin_register_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         * 显示/隐藏密码
         */
        mlin_showandhide.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // isHidden true means the password is currently masked;
                // HideReturnsTransformationMethod shows it as plain text.
                if (isHidden) {
                    medt_passw
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance()); }
                else {
                    medt_passw.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } isHidden = !isHidden;
                medt_passw.postInvalidate();
                // Places the cursor after the last character, so typing continues at the end after
                // the visibility switch.
                CharSequence charSequence = medt_passw.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        /**
         * 监听下一步注册的点击事件
         */
        mbtn_next_twoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code request is sent only when both fields are non-empty.
                if (CheckNull()) {
                    verifyCode();
                }
            }
        });
    }

    /**
     * 调用验证码服务
     */
    private void verifyCode() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The _sign value is the MD5 of Global.YYAPI_KEY followed by the endpoint name, which is
        // the same name as the last path segment of the URL below.
        params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "sendvalidatemassage")));
        params.add(new BasicNameValuePair("mobile",medt_phone.getText().toString()));
        String url = "http://203.0.113.10/yyapi/common/sendvalidatemassage?";
        // The VERIFY_CODE tag is handed back as stateno, so ServiceResult can tell which request
        // answered.
        new CallWebServicePost(this, url, params, VERIFY_CODE).start();
    }
    @Override
    public void ServiceResult(JSONObject rs, int stateno) {
        switch (stateno) {
            case VERIFY_CODE:
            try {
                JSONObject res = rs;
                // Code "2000" is success; any other code shows the server's own "message" text.
                if (res.getString("code").equals("2000")) {
                    // Validates again because the fields may have been edited while the request
                    // was in flight.
                    if (CheckNull()) {
                        // Phone and password are kept in static UserInfoUtil fields for later
                        // steps, and the password is also passed as an intent extra.
                        UserInfoUtil.phone=medt_phone.getText().toString();
                        UserInfoUtil.password=medt_passw.getText().toString();
                        Intent intent = new Intent(getApplicationContext(), RegisterThreeActivity.class);
                        intent.putExtra("password", UserInfoUtil.password);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), res.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Covers a missing "code" or "message" key, or a null rs; the user gets a retry
                // prompt instead of a crash.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "获取验证码失败,请重试", Toast.LENGTH_SHORT).show();
            }
            default:
                break;
        }
    }
    /**
     * 验证注册信息是否合法
     **/
    private Boolean CheckNull() {
        Boolean temp = true;
        // The phone is checked before the password, so only the first empty field is reported;
        // input is not trimmed, so spaces count as filled.
        if (medt_phone.getText().toString().length() == 0 || medt_phone.getText().toString().equals("")) {
            //提示手机输入框不能为空
            Toast.makeText(RegisterTwoActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
            temp = false;
        } else if (medt_passw.getText().toString().length() == 0 || medt_passw.getText().toString().equals("")) {
            //提示密码输入框不能为空
            Toast.makeText(RegisterTwoActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
            temp = false;
        }
        return temp;
    }
    /**
     * 点击返回的按钮
     */
    public void back() {
        // Same effect as the title-bar back button.
        finish();
    }
}
