/*
 * Drives the settings screen: cache size and clearing, feedback, update check, about page, profile
 * and password editing, avatar change, sharing, and the login/logout row. initView binds the
 * views, shows the cache size and registers a receiver for login and logout broadcasts; setAction
 * then installs the click handlers, most of them gated on AssertLogin. Changing the avatar is a
 * chain: takePhoto offers album or camera, onActivityResult turns the pick into a file path,
 * upLoadPics sends the file with UploadUtil, and mHandler passes the returned image URL to
 * modify_headIcon, whose reply comes back to mHandler again. The receiver registered in initView
 * is released in onDestroy, so initView has to run before the activity can be destroyed.
 */
package com.melmevex.five_gapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.update.UpdateManager;
import com.melmevex.five_gapp.utils.AssertLogin;
import com.melmevex.five_gapp.utils.FileUtils;
import com.melmevex.five_gapp.utils.UploadUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

public class SettingsActivity extends Activity {
    private LinearLayout app_recommend,modify_nickname;
    private ImageButton button_return = null;
    private TextView cache_size = null,myinfo,nickname;
    private LinearLayout clear_cache = null, feedback = null, version_update = null,
            about_us = null, modify_myinfo = null, modify_pwd = null,
            modify_headIcon = null, logout_column = null,sharetofriend = null;
    private TextView current_account = null;
    /**
     * Set up in setAction and replaced by the avatar row's click; the receiver, mHandler and
     * onActivityResult all use whichever instance is current.
     */
    private AssertLogin assertLogin = null;
    private TextView logout = null;

    /**
     * Distinct request codes let onActivityResult tell the album, camera, password and nickname
     * results apart.
     */
    private final int REQUEST_ALBUM = 2016, REQUEST_CAMERA = 2017,REQUEST_MODIFY_PASSWD = 2018,REQUEST_MODIFY_NICKNAME = 2019;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // initView must come first, because setAction attaches listeners to the views it looks up.
        initView();
        setAction();

    }

    public void initView(){
        button_return = (ImageButton)findViewById(R.id.button_return);
        button_return.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        cache_size = (TextView)findViewById(R.id.cachesize);
        // The pattern always gives two decimals, so a size of 1.5 is shown as "1.50M" and 0 as
        // "0.00M"; the number is used in whatever unit FileUtils.getFolderSize returns.
        DecimalFormat fnum =  new DecimalFormat("##0.00");
        cache_size.setText(fnum.format(getCacheSize())+"M");
        clear_cache = (LinearLayout)findViewById(R.id.clear_cache);
        feedback = (LinearLayout)findViewById(R.id.feedback);
        version_update = (LinearLayout)findViewById(R.id.version_update);
        about_us = (LinearLayout)findViewById(R.id.about_us);
        app_recommend = (LinearLayout)findViewById(R.id.app_recommend);
        modify_myinfo = (LinearLayout)findViewById(R.id.modify_myinfo);
        sharetofriend = (LinearLayout)findViewById(R.id.sharetofriend);
        modify_pwd = (LinearLayout)findViewById(R.id.modify_pwd);
        myinfo = (TextView) findViewById(R.id.myinfo);
        modify_nickname = (LinearLayout)findViewById(R.id.modify_nickname);
        nickname = (TextView) findViewById(R.id.nickname);
        modify_headIcon = (LinearLayout)findViewById(R.id.modify_headIcon);
        logout_column = (LinearLayout)findViewById(R.id.logout_column);
        current_account = (TextView)findViewById(R.id.current_account);
        logout = (TextView)findViewById(R.id.logout);

        // Listening for both actions lets the account labels and the logout row follow login
        // changes made elsewhere while this screen is open.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melmevex.logout.success");
        filter.addAction("com.melmevex.getInfo.success");
        registerReceiver(receiver, filter);
        AssertLogin login = new AssertLogin(this);
        if (login.isLogin()) {
            // Mode 0 is MODE_PRIVATE; both labels are filled with the nickname saved under
            // "saveUid" and stay empty when the user is not logged in.
            SharedPreferences userInfo = getSharedPreferences("saveUid", 0);
            myinfo.setText(userInfo.getString("nickname", ""));
            nickname.setText(userInfo.getString("nickname", ""));
        }
    }

    public void setAction(){
        assertLogin = new AssertLogin(this);

        // Login state is checked once here; after that, only the receiver changes the labels and
        // the logout row's listener.
        if(!assertLogin.isLogin()){
            current_account.setText(R.string.notice_current_not_login);
            logout.setText(R.string.notice_to_login);
            logout_column.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(SettingsActivity.this, LoginActivity.class);
                    startActivity(mIntent);
                }
            });
        }else{
            current_account.setText(getString(R.string.current_account)+assertLogin.getUserName());
            logout.setText(R.string.logout);
            logout_column.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only calls AssertLogin.logout; the row's text and listener change when
                    // the receiver gets the logout broadcast.
                    assertLogin.logout();
                }
            });
        }

        clear_cache.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteCache();
                // The label is reset whether or not deleteCache found a cache directory to remove.
                cache_size.setText("0.0M");
            }
        });
        feedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent mIntent = new Intent();
                mIntent.setClass(SettingsActivity.this, FeedBackActivity.class);
                startActivity(mIntent);
            }
        });
        version_update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UpdateManager upm = new UpdateManager(SettingsActivity.this);
                upm.setUpdateToastEnable(true);
                upm.checkUpdate();
            }
        });
        about_us.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent mIntent = new Intent();
                mIntent.setClass(SettingsActivity.this, AboutActivity.class);
                startActivity(mIntent);
            }
        });
        app_recommend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The row gets an empty listener and is then hidden, so it can never be tapped.
        app_recommend.setVisibility(View.GONE);
        modify_myinfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(!assertLogin.isLogin()){
                    assertLogin.alertLoginDialog();
                }else{
                    Intent mIntent = new Intent();
                    mIntent.setClass(SettingsActivity.this, MyInfoChangeActivity.class);
                    startActivity(mIntent);
                }
            }
        });

        modify_nickname.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(!assertLogin.isLogin()){
                    assertLogin.alertLoginDialog();
                }else{
                    Intent mIntent = new Intent();
                    mIntent.setClass(SettingsActivity.this, ModifyNickname.class);
                    // ModifyNickname's OK result is expected to carry a "nickname" extra, which
                    // onActivityResult copies into the label.
                    startActivityForResult(mIntent,REQUEST_MODIFY_NICKNAME);
                }
            }
        });

        modify_headIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A fresh AssertLogin replaces the shared field here, so the receiver and mHandler
                // use this instance from now on.
                assertLogin = new AssertLogin(SettingsActivity.this);
                if(!assertLogin.isLogin()){
                    assertLogin.alertLoginDialog();
                }else{
                    takePhoto();
                }
            }
        });
        modify_pwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(!assertLogin.isLogin()){
                    assertLogin.alertLoginDialog();
                }else{
                    Intent mIntent = new Intent();
                    mIntent.setClass(SettingsActivity.this, ChangePwdActivity.class);
                    // A RESULT_OK from the password screen makes onActivityResult log the user
                    // out.
                    startActivityForResult(mIntent, REQUEST_MODIFY_PASSWD);
                }
            }
        });
        sharetofriend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showShare();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // StatService.onPause and onResume are called as a pair so the statistics library can
        // track time spent on this page.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver in initView; leaving the receiver registered would leak
        // this activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        // Only RESULT_OK is handled, so a cancelled pick or camera shot does nothing; super is
        // still called for every result.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ALBUM) {
                Uri uri = data.getData();
                Log.i("test", "uri = " + uri.toString());
                try {
                    String[] projection = {MediaStore.Images.Media.DATA};
                    // The MediaStore DATA column gives a file path for the picked URI;
                    // managedQuery leaves the cursor to the activity's lifecycle, so it is not
                    // closed here.
                    Cursor cursor = managedQuery(uri, projection, null, null, null);
                    if(cursor != null) {
                        ContentResolver cr = this.getContentResolver();
                        int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(colunm_index);
                        // Paths that FileUtils.isPicture rejects get a toast and are not uploaded.
                        if (!FileUtils.isPicture(path)) {
                            Log.i("test", "path not exist or not *.jpg *.png");
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.pic_notAvailable), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            // Opening and closing a stream checks that the URI is readable; if it
                            // throws, the catch below only prints the trace and nothing is
                            // uploaded.
                            cr.openInputStream(uri).close();
                            upLoadPics(path);
                        }
                    } else {
                        Log.i("test", "cursor is null");
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.pic_notAvailable), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CAMERA) {
                // ACTION_IMAGE_CAPTURE without EXTRA_OUTPUT returns a small Bitmap in the "data"
                // extra, and that thumbnail is what gets saved and uploaded.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                String savePath = FileUtils.saveBitmap(bitmap, "headIcon.png");
                Log.i("test", "save head icon path is " + savePath);
                upLoadPics(savePath);
            } else if (requestCode == REQUEST_MODIFY_PASSWD) {
                // After a successful password change the session is ended, so the user has to log
                // in again with the new password.
                assertLogin.logout();
            } else if (REQUEST_MODIFY_NICKNAME == requestCode) {
                // The returned intent must carry extras with "nickname", or this line throws.
                String nicknameStr = data.getExtras().getString("nickname");
                nickname.setText(nicknameStr);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty path, for example a failed bitmap save, only shows a toast; otherwise UploadUtil
     * posts the file with mHandler, whose GET_UP_LOAD_PICS_URLS case expects the uploaded image
     * URL as a String.
     */
    public void upLoadPics(String picPath) {
        if (TextUtils.isEmpty(picPath)) {
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.pic_notAvailable), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            String link = "http://app.service.example/portal/putpic";
            File file = new File(picPath);
            if (file != null) {
                UploadUtil upLoadUtil = new UploadUtil(this, file, link, mHandler);
                upLoadUtil.startPostReq(true);
            }
        }
    }

    /**
     * Second step of the avatar change: posts the current uid and the uploaded image URL,
     * unescaped, and the reply reaches mHandler under MODIFY_USER_INFO.
     */
    private void modify_headIcon(String head_icon_path) {
        String link = "http://app.service.example/user/edituser";
        String uid = assertLogin.getUid();
        String params = "uid=" + uid + "&photo=" + head_icon_path;
        HttpReqData hrd = new HttpReqData(this, mHandler, link, params, RequestCode.MODIFY_USER_INFO);
        hrd.startPostReq();
    }

    @SuppressLint("NewApi")
    public void takePhoto() {
        final CharSequence[] items = {getString(R.string.album),
                getString(R.string.camera)};
        AlertDialog.Builder builder;
        // Build.VERSION.SDK is parsed as an integer; the themed two-argument Builder and
        // THEME_HOLO_LIGHT exist only from API 11, which is why NewApi is suppressed.
        if (Integer.valueOf(Build.VERSION.SDK) >= 11) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.take_photo))
                .setItems(items, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Item indexes follow the items array: 0 is album, 1 is camera, and any
                        // other index also opens the album.
                        if (item == 1) {
                            Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(getImageByCamera, REQUEST_CAMERA);
                        } else {
                            Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                            getImage.addCategory(Intent.CATEGORY_OPENABLE);
                            getImage.setType("image/*");
                            startActivityForResult(getImage, REQUEST_ALBUM);
                        }
                    }
                }).create();
        builder.show();
    }

    /**
     * Measures the external app cache directory when external storage is mounted and the internal
     * cache directory otherwise; any exception from the folder walk leaves the size at 0.
     */
    public float getCacheSize(){
        float size = 0;
        boolean ishasSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String filePath;
        if(ishasSD){
            String SDPATH = Environment.getExternalStorageDirectory().getPath();
            // For package com.melmevex.five_gapp this gives <external
            // root>/Android/data/com.melmevex.five_gapp/cache.
            filePath = SDPATH+"/Android/data/"+getPackageName()+"/cache";
            File cacheFile = new File(filePath);
            try {
                size = FileUtils.getFolderSize(cacheFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("test","filePath = " + filePath);
            Log.i("test", "size = " + size);
        }else{
            filePath = getCacheDir().getPath();
            File cacheFile = new File(filePath);
            try {
                size = FileUtils.getFolderSize(cacheFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("test","filePath = " + filePath);
            Log.i("test", "size = " + size);
        }
        return size;
    }
    /**
     * Clears the same single directory getCacheSize measures, so when external storage is mounted
     * the internal cache is left alone. It returns true when the directory existed and
     * FileUtils.delete was called, which is not a check that the delete worked.
     */
    public boolean deleteCache(){
        boolean isdelete = false;
        boolean ishasSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String filePath;
        if(ishasSD){
            String SDPATH = Environment.getExternalStorageDirectory().getPath();
            filePath = SDPATH+"/Android/data/"+getPackageName()+"/cache";
            File cacheFile = new File(filePath);
            if(cacheFile.exists()){
                FileUtils.delete(cacheFile);
                isdelete = true;
                Log.i("test","delete filePath = " + filePath);
                Log.i("test", "delete flag = " + isdelete);
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.clear_cache_result), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }else{
            filePath = getCacheDir().getPath();
            File cacheFile = new File(filePath);
            if(cacheFile.exists()){
                FileUtils.delete(cacheFile);
                isdelete = true;
                Log.i("test", "delete flag = " + isdelete);
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.clear_cache_result), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        return isdelete;
    }

    private void showShare() {
        // The SDK is initialised again on every share, before OnekeyShare is configured.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.app_notify_icon, getString(R.string.app_name));
        // title标题
        oks.setTitle(getString(R.string.share));
        // titleUrl跳转链接
        oks.setTitleUrl("http://www.service.example/wap/index/client.html");
        // text是分享文本
        oks.setText("5G问问");
        // url分享链接
        oks.setUrl("http://www.service.example/wap/index/client.html");
        // comment是我对这条分享的评论
        oks.setComment("");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));

        oks.setSiteUrl("http://www.service.example/wap/index/client.html");

        // 启动分享
        oks.show(this);
    }

    /**
     * Each broadcast swaps the logout row's listener as well as its text, so tapping the row
     * always matches the latest state: log out after getInfo.success, open LoginActivity after
     * logout.success.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.melmevex.getInfo.success")){
                current_account.setText(getString(R.string.current_account) + assertLogin.getUserName());
                logout.setText(R.string.logout);
                logout_column.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        assertLogin.logout();
                    }
                });
                // This label gets the user name here, while initView fills it with the saved
                // nickname.
                myinfo.setText(assertLogin.getUserName());
                nickname.setText(assertLogin.getNickName());

            }else if (action.equals("com.melmevex.logout.success")) {
                current_account.setText(R.string.notice_current_not_login);
                logout.setText(R.string.notice_to_login);
                Log.d("test","Setting out");
                logout_column.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent();
                        mIntent.setClass(SettingsActivity.this, LoginActivity.class);
                        startActivity(mIntent);
                    }
                });
                myinfo.setText("");
                nickname.setText("");
            }
        }
    };
    /**
     * Handles both replies of the avatar chain: the image URL from UploadUtil, then the result of
     * the profile update.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RequestCode.GET_UP_LOAD_PICS_URLS:
                    // A null obj is ignored with no message, while an empty URL string shows the
                    // upload-failed toast.
                    if (msg.obj != null) {
                        String imgurl = (String) msg.obj;
                        Log.i("test", "upload head icon path = " + imgurl);
                        if (TextUtils.isEmpty(imgurl)) {
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.up_load_headIcon_failed), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            modify_headIcon(imgurl);
                        }
                    }
                    break;
                case RequestCode.MODIFY_USER_INFO:
                    if (msg.obj != null) {
                        HashMap<String,Object> result = (HashMap<String, Object>) msg.obj;
                        int retCode = (Integer)result.get("code");
                        // On code 0 a change_headicon.success broadcast is sent so any receiver
                        // for it can refresh the avatar; otherwise the server's "msg" is appended
                        // to the failure text.
                        if (retCode == 0) {
                            Intent intent = new Intent();
                            intent.setAction("com.melmevex.change_headicon.success");
                            sendBroadcast(intent);
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.modify_user_info_success), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            String errMsg = (String)result.get("msg");
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.modify_user_info_failed) + errMsg, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
