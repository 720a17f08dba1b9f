/*
 * Collects the user's item notes and contact details for exchanging a mall item, and posts them
 * together with the item id and count from the starting Intent. A reply with code "0" sends an
 * update broadcast and opens a success dialog, and any other code shows the server's message. The
 * dialog either closes this screen or opens the exchange log.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.ExchangeGoodOkDialog;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;

import java.util.HashMap;

public class VirtualCommitActivity extends Activity implements View.OnClickListener{

	private ImageView button_return;
	private TextView goods_name;
	private TextView goods_num;
	private EditText goods_about;
	private Button cancel;
	private Button confirm;
	private EditText connect_info;
	
	private String goodsName;
	private String goodsId;
	/**
	 * Count taken from the "goodsNum" extra, defaulting to 0, and sent as the count parameter.
	 */
	private int goodsNum;
	private String goodsIcon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.virtual_commit_userinfo);
		
		initView();
		initData();
	}
	
	private void initView(){
		button_return=(ImageView) findViewById(R.id.button_return);
		goods_name = (TextView) findViewById(R.id.goods_name);
		goods_num = (TextView) findViewById(R.id.goods_number);
		goods_about = (EditText) findViewById(R.id.goods_about);
		connect_info = (EditText) findViewById(R.id.connect_info);
		
		cancel = (Button) findViewById(R.id.cancel);
		confirm = (Button) findViewById(R.id.confirm);
		
		button_return.setOnClickListener(this);
		
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}
	
	private void initData(){
		// The starting Intent must carry extras, because the bundle is used without a null check.
		Bundle bundle = getIntent().getExtras();
		goodsName = bundle.getString("goodsName");
		goodsId = bundle.getString("goodsId");
		goodsNum = bundle.getInt("goodsNum", 0);
		goodsIcon = bundle.getString("goodsIcon");
		goods_name.setText(goodsName);
		goods_num.setText(goodsNum+"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			finish();
			break;
		case R.id.cancel:
			goods_about.setText("");
			connect_info.setText("");
			finish();
			break;
		case R.id.confirm: {
			String tempAbout = goods_about.getText().toString();
			String tempInfo = connect_info.getText().toString();
			
			// Notes are checked before contact info, so only the first empty field is reported and
			// nothing is sent.
			if (TextUtils.isEmpty(tempAbout)) {
				Toast.makeText(this, "请填写物品相关信息", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(tempInfo)) {
				Toast.makeText(this, "请填写相关个人信息", Toast.LENGTH_LONG).show();
			} else {
				sendInfoToServer(tempAbout, tempInfo);
			}
		}
			break;
		default:
			break;
		}
		
	}
	
	private void sendInfoToServer(String goodsAbout, String connectInfo) {
		virtualInfo(RequestCode.MALL_EXCHANGE, goodsAbout, connectInfo);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RequestCode.MALL_EXCHANGE://提交信息成功
				@SuppressWarnings("unchecked")
				HashMap<String, String> exchangeResult = (HashMap<String, String>)msg.obj;
				// An empty reply map shows nothing and leaves the screen open.
				if (!exchangeResult.isEmpty()) {
					
					// Only code "0" counts as success; any other code shows the server's "msg"
					// text.
					if ("0".equals(exchangeResult.get("code"))) {
						Toast.makeText(VirtualCommitActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						//更新行动包 - 发送广播
						Intent intent = new Intent();
						// The broadcast goes out before the dialog opens, so receivers of this
						// action are told about the exchange whether or not the user stays on this
						// screen.
						intent.setAction("com.melmevex.five_gapp.packageinfo.update");
						sendBroadcast(intent);
						exchangeOK();
					} else {
						Toast.makeText(VirtualCommitActivity.this, exchangeResult.get("msg"), Toast.LENGTH_SHORT).show();
					}
					
				}
				break;
			}
		};
	};
	
	
	private void virtualInfo(int requestCode, String goodsAbout, String connectInfo){
		String link = "http://app.shop.example/zmall/mallexchange";
		AssertLogin login = new AssertLogin(this);
		String uid = login.getUid();
		
		// "&" in user input is replaced by a server-side marker so it does not split the parameters
		if (!TextUtils.isEmpty(connectInfo)) {
			connectInfo = connectInfo.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
		}
		if (!TextUtils.isEmpty(goodsAbout)) {
			goodsAbout = goodsAbout.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
		}
		
		// The uid comes from AssertLogin, and charpeople and mailaddres are always sent empty.
		// Values are joined raw, so after replacement "a&b" is sent with the marker standing
		// between a and b.
		String params = "uid="+uid+"&count="+goodsNum+"&mid="+goodsId+"&mobile="+connectInfo+"&notes="+goodsAbout+"&charpeople=&mailaddres=";
		HttpReqData hrd=new HttpReqData(this, mHandler, link, params,requestCode);
		hrd.startPostReq();
		
	}
	
	/**
	 * 物品兑换成功提示框
	 */
	private void exchangeOK(){
		ExchangeGoodOkDialog.Builder builder = new ExchangeGoodOkDialog.Builder(this);
		// The negative button closes the dialog and this screen.
		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		// The positive button opens the exchange log but leaves this screen open beneath it.
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(VirtualCommitActivity.this, IntegralExchangeLogActivity2.class);
				startActivity(intent);
			}
		});
		builder.create().show();
	}
	
	/**
	 * 分享到手机内有安装的应用平台上
	 */
	private void showShare() {
		// The ShareSDK setup runs before the share builder is created; the title link, the url and
		// the site url all point to the same page built from goodsId.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
				
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.app_notify_icon, getString(R.string.app_name));
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("www.shop.example/gift/"+goodsId+".html");
		// text是分享文本，所有平台都需要这个字段
		oks.setText(goodsName+"");
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		oks.setImageUrl(goodsIcon);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("www.shop.example/gift/"+goodsId+".html");
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("www.shop.example/gift/"+goodsId+".html");
		
		// 启动分享GUI
		oks.show(this);
	}
	
}
