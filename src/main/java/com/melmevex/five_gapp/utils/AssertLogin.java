/*
 * Wraps two private preference files: "login" holds the isLogin flag, "saveUid" holds the uid,
 * user name and nickname. The getters return false or "" when a key is missing. logout clears the
 * flag and uid and then announces it with a broadcast, while alertLoginDialog asks the user to log
 * in and opens LoginActivity on confirm.
 */
package com.melmevex.five_gapp.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.activity.LoginActivity;

public class AssertLogin
{
	private Context mContext = null;
	private SharedPreferences saveLogin = null;
	private SharedPreferences userInfo = null;
	
	public AssertLogin(Context __mContext)
	{	
		mContext = __mContext;
		saveLogin = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
		userInfo = mContext.getSharedPreferences("saveUid", Context.MODE_PRIVATE);
	}
	
	public boolean isLogin()
	{
		// false until other code writes true under "isLogin".
		return saveLogin.getBoolean("isLogin", false);
 	}
	
	// 弹出提示登录的对话框
    @SuppressLint("NewApi")
    public void alertLoginDialog()
	{
	    AlertDialog.Builder builder;
	    // 在api 11之前是传统的 Bulder() 只有 11是之后可以这样Bulder()
        if(Integer.valueOf(Build.VERSION.SDK) >= 11)
        {
            builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
        }
        else{
            builder = new AlertDialog.Builder(mContext);
        }
        builder.setTitle(R.string.notice_login_title);
        builder.setMessage(R.string.notice_login_msg);
        builder.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener()
	            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The dialog closes before LoginActivity starts; no new-task flag is added, so
                    // mContext must be a context that can start activities directly.
                    dialog.dismiss();
					Intent mIntent = new Intent();
					mIntent.setClass(mContext, LoginActivity.class);
					mContext.startActivity(mIntent);
                }
            });
        builder.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }
    
    public void logout()
    {
    	// commit writes synchronously, so both values are stored before the broadcast goes out;
    	// user name and nickname are left in place.
    	saveLogin.edit().putBoolean("isLogin", false).commit();
    	userInfo.edit().putString("uid", "").commit();
    	
    	sendLogoutSuccess();
    }
    
    public String getUserName()
    {
    	return userInfo.getString("userName", "");
    }
    
    public String getNickName()
    {
    	return userInfo.getString("nickname", "");
    }
    
    
    public String getUid()
    {
    	return userInfo.getString("uid", "");
    }
    
    /**
     * Returns the same stored uid as getUid, or "" when none is saved.
     */
    public String notifyLogin()
    {
    	return userInfo.getString("uid", "");
    }
    
    
    public void sendLogoutSuccess(){
    	// Receivers registered for this action string learn that the logout finished.
    	Intent mIntent = new Intent("com.melmevex.logout.success");
        mContext.sendBroadcast(mIntent);
        Log.i("test", "----send com.melmevex.logout.success ----");
    }
}
