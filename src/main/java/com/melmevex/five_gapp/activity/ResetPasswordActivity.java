/*
 * Lets a user set a new password for the account named by the "login_user" extra of the starting
 * intent. The confirm button reads the password field, rejects empty input, and posts the user
 * name and new password as a form string through HttpReqData. The reply comes back on mHandler
 * under what 111111, the same value passed to HttpReqData as the request code. On code 0 with
 * status "success" the login screen is opened; in every other case the server's message, if any,
 * is toasted.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;

import java.util.HashMap;

public class ResetPasswordActivity extends Activity{

    private EditText new_pwd;
    private Button confirm;
    private String userName = "";

    /**
     * Receives the HttpReqData reply; msg.obj is read as a HashMap holding "code", "msg" and
     * "status", and a null obj is reported as a network timeout.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 111111:
                    HashMap<String, Object> mapfromServer = (HashMap<String, Object>) msg.obj;
                    if (mapfromServer == null) {
                        Toast.makeText(ResetPasswordActivity.this, getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The map must hold an Integer under "code": the cast unboxes it, so a missing
                    // entry throws instead of falling into the error branch.
                    int code = (Integer) mapfromServer.get("code");
                    String message = (String) mapfromServer.get("msg");
                    if (code == 0) {
                        String status = (String) mapfromServer.get("status");
                        // Comparing from the literal side means a null status simply counts as not
                        // successful and falls through to the message toast.
                        if("success".equalsIgnoreCase(status)) {
                            Intent intent = new Intent();
                            intent.setClass(ResetPasswordActivity.this, LoginActivity.class);
                            ResetPasswordActivity.this.startActivity(intent);
                        } else {
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(ResetPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (! TextUtils.isEmpty(message)) {
                            Toast.makeText(ResetPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pwd_activity);
        // The starting intent must carry extras; if "login_user" is absent, userName becomes null
        // rather than staying at its empty initial value.
        userName = getIntent().getExtras().getString("login_user");
        new_pwd = (EditText) findViewById(R.id.new_pwd);
        confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPwd = new_pwd.getText().toString();
                // Only a completely empty field is rejected; a password made of spaces passes
                // through to the request.
                if (TextUtils.isEmpty(newPwd)) {
                    Toast.makeText(ResetPasswordActivity.this, "请输入你的新密码", Toast.LENGTH_SHORT).show();
                    new_pwd.requestFocus();
                } else {
                    sendNewPwdTOServer(newPwd);
                }
            }
        });
    }

    private void sendNewPwdTOServer(String newPwd) {
        String link = "https://app.service.example/user/verify";
        if (!TextUtils.isEmpty(userName)) {
            // A raw & would split the form-encoded body into an extra parameter, so it is swapped
            // for the replacement token; the escaped value is written back into the field, so
            // later taps reuse it.
            userName = userName.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
        }

        String params = "username=" + userName + "&new_pwd=" + newPwd.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
        // 111111 ties this request to the matching case in mHandler; the two values must stay
        // equal or the reply is dropped by the default branch.
        HttpReqData hrd = new HttpReqData(ResetPasswordActivity.this, mHandler, link, params, 111111);
        hrd.startPostReq();
    }

}
