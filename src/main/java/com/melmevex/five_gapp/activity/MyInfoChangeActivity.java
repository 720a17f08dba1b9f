/*
 * Lets the user edit profile fields and replace the head icon. Tapping the round head or the image
 * view opens a chooser for album or camera. onActivityResult turns the chosen picture into a local
 * file path, shows it and passes it to upLoadPics. The upload's reply reaches mHandler with the
 * stored picture address, and modify_headIcon then posts that address as the user's photo, so
 * changing the icon takes two requests in sequence. The name field shows a clear icon while it
 * holds text, and a tap on that icon empties the field.
 */
package com.melmevex.five_gapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.CircleImageView;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;
import com.melmevex.five_gapp.utils.DisplayImage;
import com.melmevex.five_gapp.utils.FileUtils;
import com.melmevex.five_gapp.utils.UploadUtil;

import java.io.File;
import java.io.InputStream;

@SuppressLint("NewApi")
public class MyInfoChangeActivity extends Activity implements View.OnClickListener {
	
	private ImageView button_return;
	private CircleImageView user_head;
	private ImageView image;
	private EditText user_name;
	private Spinner user_gender;
    private Drawable mIconSearchDefault;
    private Drawable mIconSearchClear;
    /**
     * These request codes let onActivityResult tell an album pick from a camera shot; they only
     * need to differ from each other.
     */
    private final int REQUEST_ALBUM = 2016;//相册请求码
    /**拍照返回码**/
    private final int REQUEST_CAMERA = 2017;
	/**
	 * A new instance replaces this one each time a new picture is shown.
	 */
	DisplayImage displayImage = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo_change);
		
		button_return = (ImageView) findViewById(R.id.button_return);
		user_head = (CircleImageView) findViewById(R.id.user_head);
		image = (ImageView) findViewById(R.id.image);
		user_name = (EditText) findViewById(R.id.user_name);
		user_gender = (Spinner) findViewById(R.id.user_gender);
		button_return.setOnClickListener(this);
		image.setOnClickListener(this);
		user_head.setOnClickListener(this);
        //初始化图片
		mIconSearchDefault = getResources().getDrawable(R.drawable.search_resu_suggestion_item_left);
        // userNameTextWatcher draws this icon at the right edge of user_name, and the touch
        // listener treats the rightmost 38 pixels as the icon.
        mIconSearchClear = getResources().getDrawable(R.drawable.txt_search_clear);
        //输入框文本变化事件监听处理
        user_name.addTextChangedListener(userNameTextWatcher);
        //输入框点击触摸事件监听处理
        user_name.setOnTouchListener(userNameClearTouch);
		String[] mItems = getResources().getStringArray(R.array.gender_choice);
		// The gender labels come from the gender_choice array, and MySpinnerAdapter builds each
		// row from it.
		MySpinnerAdapter _Adapter = new MySpinnerAdapter(this, mItems);//下拉列表适配器
		user_gender.setAdapter(_Adapter);
		
		displayImage = new DisplayImage(this);
		displayImage.displayLocalImage(null, image, image.getHeight()/2);//初始化图片,添加默认效果
		
		user_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  

            @Override  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
            	// The selection is only logged; the chosen position is not stored anywhere.
            	Log.d("test", position+"");
            }  
            @Override  
            public void onNothingSelected(AdapterView<?> parent) {  
            }  
        }); 
        
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			finish();
			break;
		case R.id.user_head:
			takePhoto();
			break;
		case R.id.image:
			takePhoto();
			break;

		default:
			break;
		}
	}
	
	/**拍照显示对话框**/
	public void  takePhoto() {
		// The order of the items matters: the click handler treats index 1 as the camera and any
		// other index as the album.
		CharSequence items[] = new CharSequence[] { 
				getString(R.string.album),
				getString(R.string.camera)};
		AlertDialog.Builder builder;
		// 判断Android版本 ，做相应处理
		if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 11) {// 3.0以上Android版本
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);// 3为对话框主题
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setTitle(getString(R.string.take_photo))// 设置对话框的标题
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {// dialog：点击的弹出层，item：点击的行
						if (item == 1) {
							Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(getImageByCamera,REQUEST_CAMERA);
						} else {
							Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
							getImage.addCategory(Intent.CATEGORY_OPENABLE);
							getImage.setType("image/*");
							startActivityForResult(getImage,REQUEST_ALBUM);
						}
					}
				});
		builder.create();
		builder.show();
	}
	/**回调函数获取Uri并获取图片路径显示图片**/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed picker returns a different result code, so nothing is shown or
		// uploaded.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_ALBUM) {
				Uri uri = data.getData();//调用系统访问该Uri路径的图片
				Log.i("test", "uri = " + uri.toString());
				try {
					// 获取该uri的图片路径  
					String[] projection = { MediaStore.Images.Media.DATA };
					// The file path is read from the DATA column of the first row because
					// FileUtils.isPicture and the upload both work on a path, not on the content
					// URI.
					Cursor cursor = managedQuery(uri, projection, null, null, null);
					if (cursor != null) {
						ContentResolver cr = this.getContentResolver();
						int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(colunm_index);						
						if (FileUtils.isPicture(path)) {//选择为图片格式
							InputStream in = cr.openInputStream(uri);
							Bitmap bitmap = BitmapFactory.decodeStream(in);
							in.close();
							user_head.setImageBitmap(bitmap);
					        displayImage = new DisplayImage(this);//显示图片
					        displayImage.displayLocalImage("file://" + path, image, 100);
					        upLoadPics(path);
					        
					        Log.d("test", path);
						}else {
							Log.i("test", "path not exist or not *.jpg *.png");						
							Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.pic_notAvailable), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}else {
						Log.i("test", "cursor is null");
						Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.pic_notAvailable), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} catch (Exception e) {
					// Any exception from the query, the stream or the decode is only printed; the
					// user sees no message.
					e.printStackTrace();
				}															
			}else if (requestCode == REQUEST_CAMERA) {//拍照获取图片
				// The camera returns its picture as a Bitmap in the "data" extra. Saving it as
				// headIcon.png gives it a path to preview and upload.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				user_head.setImageBitmap(bitmap);
				String savePath = FileUtils.saveBitmap(bitmap, "headIcon.png");
		        displayImage = new DisplayImage(this);//显示图片
		        displayImage.displayLocalImage("file://" + savePath, image, 100);
		        Log.i("test", "save head icon path is " + savePath);
		        upLoadPics(savePath);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**上传相册或相机图片**/
	public void upLoadPics(String picPath) {
		// 上传图片
		if (TextUtils.isEmpty(picPath)) {
			// An empty or null path ends with a toast and no request.
			Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.pic_notAvailable), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			String link = "http://app.portal.example/portal/putpic";
			File file = new File(picPath);
			if (file != null) {
				// The upload reports back through mHandler, which carries on with the second
				// request.
				UploadUtil upLoadUtil = new UploadUtil(this, file, link, mHandler);
				upLoadUtil.startPostReq(true);
			}
		}
	}
	
	/**上传网络地址修改用户信息**/
	private void modify_headIcon(String head_icon_path) {
		String link = "http://app.portal.example/user/edituser";//用户修改信息接口
		AssertLogin assertLogin = new AssertLogin(this);
		String uid = assertLogin.getUid();
		// The picture address goes into the params exactly as the upload returned it; nothing is
		// encoded here.
		String params = "uid=" + uid + "&photo=" + head_icon_path;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, RequestCode.MODIFY_USER_INFO);
		hrd.startPostReq();
	}
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only this code is acted on, and msg.obj is expected to be the uploaded picture's
			// address as a String. A null obj is ignored silently, and an empty string shows the
			// failure toast.
			case RequestCode.GET_UP_LOAD_PICS_URLS://上传图片成功
				if (msg.obj!=null) {
					String imgurl = (String) msg.obj;
					Log.i("test", "upload head icon path = " + imgurl);
					if (TextUtils.isEmpty(imgurl)) {
						Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.up_load_headIcon_failed), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else {
						modify_headIcon(imgurl);//更新网络地址图片
					}
				}
				break;

			default:
				break;
			}
		};
	};
	
    @Override
    protected void onPause() {
        super.onPause();
        // This call pairs with StatService.onResume so the statistics library can measure each
        // period the screen is visible.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
    
	/**
	 * A spinner adapter over a fixed string array whose item id is simply the position.
	 */
	class MySpinnerAdapter extends BaseAdapter
	{
		private Context mContext;
		private String[] mList = null;

		public MySpinnerAdapter(Context pContext, String[] mItems)
		{
			mContext = pContext;
			this.mList = mItems;
		}

		public int getCount()
		{
			return mList.length;
		}

		public Object getItem(int position)
		{
			return mList[position];
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater _LayoutInflater = LayoutInflater.from(mContext);
			// Every call inflates a new row from spinner_item, so the convertView passed in is
			// never reused.
			convertView = _LayoutInflater.inflate(R.layout.spinner_item, null);
			if (convertView != null)
			{
				TextView _TextView1 = (TextView) convertView.findViewById(R.id.text);
				_TextView1.setText(mList[position]);
			}
			return convertView;
		}
	}
	
	private TextWatcher userNameTextWatcher = new TextWatcher() {
        // Records whether the field was empty at the last change, so the drawables change only
        // when the field moves between empty and non-empty, not on every keystroke. It starts true
        // to match an empty field.
        private boolean isnull = true;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                if (!isnull) { //If there is no text in user_name then hide clear icon
                    user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    isnull = true;
                }
            } else {
                if (isnull) { //If there is text in user_name then show clear icon
                	user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconSearchClear, null);
                    isnull = false;
                }
            }
        }
    };	
	
	private View.OnTouchListener userNameClearTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Check if drawableRight is clicked
                boolean isclear = false;
                int curX = (int) event.getX();

                // The rightmost 38 pixels count as the clear icon. On a field 400 pixels wide, a
                // release at x=370 (past 362) clears the text, and one at x=300 does not.
                if (curX > v.getWidth() - 38) {
                    // Check user_name is not empty
                    if (!TextUtils.isEmpty(user_name.getText())) {
                    	user_name.setText("");
                        isclear = true;
                        // Pass the touch on with the input type cleared, then restore it
                        int curInputType = user_name.getInputType();
                        user_name.setInputType(InputType.TYPE_NULL);
                        user_name.onTouchEvent(event); // Call native handler
                        user_name.setInputType(curInputType);
                    }
                }
                // Returns true only after a clear, which consumes the release. Any other touch
                // returns false, so the EditText handles it as usual.
                return isclear;
            }
            return false;
        }
    };
    
}
