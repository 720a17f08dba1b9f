/*
 * Collects the recipient name, phone, postal address and remarks for exchanging a physical goods
 * item, and posts them as a form-encoded exchange request. The item's name, id, quantity and icon
 * arrive as intent extras. onCreate binds the views before initData fills the goods labels.
 * Confirm validates the fields in onClick, then physicalInfo builds the parameter string from the
 * inputs, the stored uid and the goods fields. The reply comes back to mHandler as a Message whose
 * what is the request code; a success code broadcasts a package-update action and opens a dialog
 * offering to close or to view the exchange log.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhysicalCommitActivity extends Activity implements View.OnClickListener{
	
	private ImageView button_return = null; 
	private TextView goods_name = null; 
	private TextView goods_num = null; 
	private Button cancel = null;
	private Button confirm = null; 
	private EditText addressee;
	private EditText connect_phone;
	private EditText myaddress;
	private EditText remarks;
	private String goodsName; 
	private String goodsId; 
	private int goodsNum; 
	private String goodsIcon;
	
	private boolean phoneNumberLegal = false;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.physical_commit_userinfo);
		 initView();
		 initData();
	}
	 
	
	private void initView(){
		button_return = (ImageView)findViewById(R.id.button_return);
		goods_name = (TextView)findViewById(R.id.goods_name);
		goods_num = (TextView)findViewById(R.id.goods_number);
		addressee = (EditText)findViewById(R.id.addressee);
		connect_phone = (EditText)findViewById(R.id.connect_phone);
		myaddress = (EditText)findViewById(R.id.myaddress);
		remarks = (EditText)findViewById(R.id.remarks);
		cancel = (Button)findViewById(R.id.cancel);
		confirm = (Button)findViewById(R.id.confirm);
		
		button_return.setOnClickListener(this);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		
		connect_phone.setOnEditorActionListener(new UserInputEditListener()); 
		
	}

	private void initData(){
		// getExtras returns null when the launching intent carried no extras, so this screen needs
		// its caller to supply goodsName, goodsId, goodsNum and goodsIcon.
		Bundle b=this.getIntent().getExtras(); 
		goodsName = b.getString("goodsName");  
		goodsId = b.getString("goodsId"); 
		// A missing goodsNum reads as 0, and that value is later sent as the count parameter.
		goodsNum = b.getInt("goodsNum", 0);
		goodsIcon = b.getString("goodsIcon");
		
		goods_name.setText(goodsName);  
		// Concatenating with an empty string turns the int into text; passing the int directly to
		// setText would be taken as a string resource id.
		goods_num.setText(""+goodsNum);  
	}
	
    /** 
     * 判断是否为手机号
     * @return boolean 
     */  
    public boolean isMobileNum(String mobiles) {  
		// Accepts exactly 11 digits: a 3-digit prefix starting 13, 15 or 18 followed by 8 digits.
		// The alternatives overlap, so any third digit passes after those starts. For example,
		// 13812345678 matches as 138 + 12345678, while 14712345678 fails, as does any input with
		// spaces or a leading +.
		Pattern p = Pattern  
				// 11位  
				.compile("^((1[358][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");  
		Matcher m = p.matcher(mobiles);   
		return m.matches(); 
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			PhysicalCommitActivity.this.finish();
			break;
		case R.id.confirm:
			String addresseeStr; 
			String connectPhone;
			String connectAddress; 
			String remarksInfo; 
			
			// Each field is normalised to a String so the TextUtils.isEmpty checks below handle
			// null and blank the same way.
			if(addressee.getText()==null){
				addresseeStr = ""; 
			}else{
				addresseeStr = addressee.getText().toString();
			}
			
			if(connect_phone.getText()==null){
				connectPhone = ""; 
			}else{
				connectPhone = connect_phone.getText().toString();
			}
			
			if(myaddress.getText()==null){
				connectAddress = ""; 
			}else{
				connectAddress = myaddress.getText().toString();
			}
			
			if(remarks.getText()==null){
				remarksInfo = ""; 
			}else{
				remarksInfo = remarks.getText().toString();
			}

			// Checks run in field order and break out of the switch at the first empty field, so
			// each tap shows at most one toast; remarks are required as well.
			if(TextUtils.isEmpty(addresseeStr)){
				Toast.makeText(this, "请填写收件人", Toast.LENGTH_LONG).show();
				break;
			}
			if(TextUtils.isEmpty(connectPhone)){
				Toast.makeText(this, "请填写手机号", Toast.LENGTH_LONG).show();
				break;
			}
			if(TextUtils.isEmpty(connectAddress)){
				Toast.makeText(this, "请填写邮寄地址", Toast.LENGTH_LONG).show();
				break;
			}
			if(TextUtils.isEmpty(remarksInfo)){
				Toast.makeText(this, "请填写备注", Toast.LENGTH_LONG).show();
				break;
			}
			
			// The phone format is checked only once every field is filled; on failure focus
			// returns to the phone field and nothing is sent.
			if(!isMobileNum(connectPhone)){
				Toast.makeText(this, "手机号格式错误,请重新输入", Toast.LENGTH_LONG).show();
				connect_phone.requestFocus();
				break;
			}
			
			sendInfoToServer(addresseeStr, connectPhone, connectAddress, remarksInfo);
			break;
		case R.id.cancel:
			// The inputs are cleared and the screen closes without sending anything.
			addressee.setText("");
			connect_phone.setText("");
			myaddress.setText("");
			remarks.setText("");
			finish();
			break;
		default:
			break;
		}
	}
	
	private void sendInfoToServer(String addresseeStr,String connectPhone,String connectAddress,String remarksInfo){
		// Always uses MALL_EXCHANGE, which is the only case mHandler reacts to.
		physicalInfo(RequestCode.MALL_EXCHANGE, addresseeStr, connectPhone, connectAddress, remarksInfo);
	}
	private void physicalInfo(int requestCode,String addresseeStr,String connectPhone,String connectAddress,String remarksInfo){
		String link = "http://app.gamemall.example/zmall/mallexchange";
		
		AssertLogin login = new AssertLogin(this);
		// The uid is read from the stored login state and inserted into the parameters as is.
		String uid = login.getUid();
		
		String params = null ;
		
		// The recipient and address have & replaced by REPLACE_AND_SYMBOL_STR, since a raw & would
		// split the parameter string into an extra key.
		if(!TextUtils.isEmpty(addresseeStr)){
			addresseeStr = addresseeStr.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);  
		}
		if(!TextUtils.isEmpty(connectAddress)){
			connectAddress = connectAddress.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);  
		}
		
		// Pairs are joined as key=value separated by &, with count taken from goodsNum and mid
		// from goodsId as read in initData.
		params = "uid="+uid
				+"&count="+goodsNum
				+"&mid="+goodsId
				+"&mobile="+connectPhone
				+"&notes="+remarksInfo
				+"&charpeople="+addresseeStr
				+"&mailaddres="+connectAddress;
		
		// The request runs without blocking here; its outcome is handled only in mHandler.
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, requestCode);
		hrd.startPostReq();
    }
    
	private Handler mHandler = new Handler() {
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch (msg.what) {
	        case RequestCode.MALL_EXCHANGE:
	        	@SuppressWarnings("unchecked")
				HashMap<String, String> exchangeResult = (HashMap<String, String>) msg.obj;
	        	// An empty map gives no feedback. Otherwise code "0" means success, and any other
	        	// code shows the msg text from the reply.
	        	if(!exchangeResult.isEmpty()){
					String code = exchangeResult.get("code");  
					if("0".equals(code)){
						Toast.makeText(PhysicalCommitActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();  
				        // Sends the package-update action so any receiver registered for it learns
				        // that an exchange succeeded.
				        intent.setAction("com.melmevex.five_gapp.packageinfo.update"); 
				        PhysicalCommitActivity.this.sendBroadcast(intent); 
						exchangeOK();
					}else{
						Toast.makeText(PhysicalCommitActivity.this, exchangeResult.get("msg"), Toast.LENGTH_SHORT).show();
					}
	        	}
				break;
			}
	    }
	};
    
    class UserInputEditListener implements  TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Reacts only to the IME Next action or an Enter key event. The event is null for
			// plain IME actions, hence the null guard. Returning false lets the default handling,
			// such as moving focus, still happen.
			if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				phoneNumberLegal = false;
				if (!TextUtils.isEmpty(v.getText())) {
					String phoneNumber = v.getText().toString();
					if(isMobileNum(phoneNumber)){
						phoneNumberLegal = true;
					}
					else{
						Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.email_address_notAvailable), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
			return false;
		}
	}
    
    private void exchangeOK(){ 
		// The negative button closes both the dialog and this screen; the positive button opens
		// the exchange log but leaves this activity on the back stack.
		ExchangeGoodOkDialog.Builder builder = new ExchangeGoodOkDialog.Builder(PhysicalCommitActivity.this);  
		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PhysicalCommitActivity.this.finish();
			}
		});
		
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();  
				intent.setClass(PhysicalCommitActivity.this, IntegralExchangeLogActivity2.class);
				PhysicalCommitActivity.this.startActivity(intent);  
				}
			});
		builder.create().show();
    }
    
    private void showShare(){
    	ShareSDK.initSDK(this); 
        OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
    	oks.disableSSOWhenAuthorize(); 
    	
        oks.setNotification(R.drawable.app_notify_icon, getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		String goods_url = "www.gamemall.example/gift/"+goodsId+".html";
		oks.setTitleUrl(goods_url);
		// text是分享文本
		oks.setText(goodsName+"");
		// imageUrl是图片的网络路径
		oks.setImageUrl(goodsIcon);
		oks.setUrl(goods_url);
		// comment是我对这条分享的评论
		oks.setComment("");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(goods_url);

		// 启动分享GUI
		oks.show(this);
    }
}
