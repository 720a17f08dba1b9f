/*
 * Runs the screen where the user writes a forum topic, picks its type from a spinner, optionally
 * attaches one picture from the album or camera, and publishes it. With a picture attached,
 * publishing takes two steps: upLoadPics hands the file to UploadUtil, and the uploaded URL comes
 * back to mHandler as GET_UP_LOAD_PICS_URLS. On success the handler stores that URL and calls
 * toAddTopic, whose ADD_TOPIC reply arrives in the same handler. picPath, upLoadPicPath and typeId
 * are shared state: the picker callbacks, the spinner listener and the handler write them, and the
 * publish path reads them. The picture slot is a LongClickDeleteView that is rebuilt each time the
 * attached picture is deleted.
 */
package com.melmevex.five_gapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.LongClickDeleteView;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;
import com.melmevex.five_gapp.utils.CustomProgressDialog;
import com.melmevex.five_gapp.utils.FileUtils;
import com.melmevex.five_gapp.utils.UploadUtil;

import java.io.File;
import java.util.HashMap;

public class AddTopic extends Activity{

	private ImageButton button_return = null;
	
	private LinearLayout select_pic_column = null;
	
	private EditText input_text = null;
	
	private Button button_publish = null;
	
	private LongClickDeleteView selectPic = null;
	
	private Spinner spinner = null;
	
	/**
	 * Local file path of the attached picture; while it is empty, publishing skips the upload
	 * step.
	 */
	private String picPath = "";
	
	/**
	 * URL returned by the upload and sent as the pic parameter; it stays empty when no picture was
	 * ever uploaded.
	 */
	private String upLoadPicPath = "";
	
	/**
	 * One-based type number as a string; it stays "1" until the spinner listener reports a
	 * selection.
	 */
	private String typeId = "1";
	
	/**
	 * Request codes that let onActivityResult tell an album pick from a camera capture.
	 */
	private final int REQUEST_ALBUM = 2022;
	
	private final int REQUEST_CAMERA = 2023;
	
	/**
	 * Created fresh on every publish tap; the handler dismisses it, so each handler reply assumes
	 * a publish opened it.
	 */
	private CustomProgressDialog customProgress = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_add_topic);
		
        initView();
	}
	
    public void initView(){
    	
    	button_return = (ImageButton)findViewById(R.id.button_return);
    	
    	spinner = (Spinner) findViewById(R.id.add_topic_spinner);
    	
    	select_pic_column = (LinearLayout)findViewById(R.id.select_pic_column);
    	
    	input_text = (EditText)findViewById(R.id.input_edit);
    	
    	button_publish = (Button)findViewById(R.id.publish_action);
    	
    	//事件响应
    	
    	//返回按钮响应
    	button_return.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				finish();
			}
    		
    	});
    	
    	//设置Spinner
    	setSpinner(); 
    	
    	//设定选择照片按钮
    	addSelectPicButton();
    	
    	// Empty content only shows a toast; otherwise a progress dialog opens and the topic is
    	// posted either directly or after the picture upload.
    	button_publish.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				if(TextUtils.isEmpty(input_text.getText().toString())) {
					
					Toast toast=Toast.makeText(getApplicationContext(), 
							getString(R.string.please_input_content),
							Toast.LENGTH_LONG);
					
					toast.setGravity(Gravity.CENTER, 0, 0);
					
					toast.show();
					
				}else if(TextUtils.isEmpty(picPath)){
					
					// This branch also covers a retry after a failed post, because a successful
					// upload has already cleared picPath and kept the URL in upLoadPicPath.
					customProgress = new CustomProgressDialog(AddTopic.this);
					customProgress.showDialog("");
					
					toAddTopic();
					
				}else {
					
					customProgress = new CustomProgressDialog(AddTopic.this);
					customProgress.showDialog("");
					
					upLoadPics(picPath);
					
				}
			}
    		
    	});
    	
    }
    
    public void setSpinner() {

        String[] mItems = getResources().getStringArray(R.array.spinner_list);
 
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_title,mItems);
 
        adapter.setDropDownViewResource(R.layout.spinner_list_item);
        //setDropDownViewResource用来设置选项被打开时的ListView所使用的行布局，setAdapter()用来绑定一个适配器
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
    }
 
    //根据选中的位置为话题的类型赋值
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
        @Override 
        public void onItemSelected(AdapterView<?> parent,View view, int pos, long id) {
            TextView tv = (TextView)view;
            Log.i("test", "type "+tv.getText()+" was selected");
           
            // Converts the zero-based position into the type id, so position 0 sends "1" and
            // position 2 sends "3".
            typeId = String.valueOf(pos+1);
           
        }
 
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onPause() {

		super.onPause();
		
		// Reports the pause to the Baidu statistics service, paired with the onResume report
		// below.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		
		StatService.onResume(this);
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	
	/**
	 * 上传图片函数
	 * @param picPath
	 */
	public void upLoadPics(String picPath) {

		// Shows a toast when there is no path, without closing the progress dialog that the
		// publish listener opened.
		if(TextUtils.isEmpty(picPath)) {
			
			Toast toast=Toast.makeText(getApplicationContext(), 
					getString(R.string.pic_notAvailable),
					Toast.LENGTH_LONG);
			
			toast.setGravity(Gravity.CENTER, 0, 0);
			
			toast.show();
			
		}else {

			String link = "http://app.example/portal/putpic";

			File file = new File(picPath);

			if(file != null){

				UploadUtil upLoadUtil = new UploadUtil(this,file,link,mHandler);

				// The upload result is not returned here; it arrives later in mHandler as
				// GET_UP_LOAD_PICS_URLS.
				upLoadUtil.startPostReq(true);


			}
		}

	}
	
	/**
	 * Created while the activity is constructed, so messages are handled on the main thread and
	 * may touch views; msg.what separates the upload reply from the topic reply.
	 */
	private Handler mHandler = new Handler() {//主线程的handler
	    public void handleMessage(Message msg) {//主线程的handleMessage
	    	
	    	super.handleMessage(msg);
	    	
	        switch (msg.what) {
	        
	        case RequestCode.GET_UP_LOAD_PICS_URLS:
	        	
	        	// A null result closes the dialog without any message, and the picture stays
	        	// attached for another try.
	        	if(msg.obj != null){
	        		
	        		String imgurl = (String)msg.obj;
	        		
	        		Log.i("test","upload pic path = "+imgurl);
	        		
	        		// An empty URL counts as a failed upload: a toast is shown and nothing is
	        		// posted.
	        		if(TextUtils.isEmpty(imgurl)) {

	        			//显示上传图片失败
	        			
	        			Toast toast = Toast.makeText(getApplicationContext(), 
	        					getString(R.string.up_load_pic_failed),
	        					Toast.LENGTH_LONG);
						
						toast.setGravity(Gravity.CENTER, 0, 0);
						
						toast.show();
						
						customProgress.dismissDialog();
						
	        		}else {
	        			
	        			// Clearing picPath after storing the URL means a later retry posts with
	        			// the saved URL instead of uploading again.
	        			upLoadPicPath = imgurl;
	        			
	        			picPath = "";
	        			
	        			toAddTopic();
	        		}
	        		
	        	}else {
	        		
	        		customProgress.dismissDialog();
	        	}
	        	
	        	break; 
	        	
	        case RequestCode.ADD_TOPIC:
	        	
	        	// Closed first, so the dialog goes away whatever the server answers.
	        	customProgress.dismissDialog();
	        	
	        	if(msg.obj != null) {
	        		
	        		HashMap<String, Object> result = (HashMap<String, Object> )msg.obj;
	        		
	        		int retCode = (Integer) result.get("code");
	        		
	        		// A code of 0 is success, and the screen closes.
	        		if(0 == retCode){
	        			
		        		Toast toast = Toast.makeText(getApplicationContext(), 
	        					getString(R.string.add_topic_success),
	        					Toast.LENGTH_LONG);
						
						toast.setGravity(Gravity.CENTER, 0, 0);
						
						toast.show();
						
						finish();
						
	        		}else {
	        			
	        			// The server's msg text is appended to the failure text, and the screen
	        			// stays open so the user can publish again.
	        			String errmsg = (String) result.get("msg");
	        			
	        			Toast toast = Toast.makeText(getApplicationContext(), 
	        					getString(R.string.add_topic_failed)+errmsg,
	        					Toast.LENGTH_LONG);
						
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
	
	private void toAddTopic() {
		
		String link = "http://app.example/forum/addtopic";
		
    	AssertLogin assertLogin = new AssertLogin(this);
    	
    	String uid = assertLogin.getUid();
    	
    	String content = input_text.getText().toString();
    	
    	if(!TextUtils.isEmpty(content)){
    		
    		// Parameters are joined with "&", so a literal ampersand in the content would cut the
    		// content field short; only "&" is replaced.
    		content = content.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
    	}
    	
    	// For example uid 7, type 2, content "hi" and no picture give
    	// "uid=7&typeid=2&content=hi&pic=".
    	String params = "uid="+uid
    			+"&typeid="+typeId
    			+"&content="+content
    			+"&pic="+upLoadPicPath;
    	
    	HttpReqData hrd= new HttpReqData(AddTopic.this,mHandler,link,params,RequestCode.ADD_TOPIC);
    	
    	hrd.startPostReq();
		
	}
	
	@SuppressLint("NewApi")
	public void takePhoto() {
		
		//获得图片
		final CharSequence[] items = {
				getString(R.string.album), 
				getString(R.string.camera)};
		
		//Dialog也可以改变样式
		AlertDialog.Builder builder ;
		// Build.VERSION.SDK is a string and is parsed here; level 11 and above gets the Holo Light
		// dialog theme.
		if(Integer.valueOf(Build.VERSION.SDK) >= 11) {
			//API 11及以上使用Holo Light主题
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}else {
			builder = new AlertDialog.Builder(this);
		}
		
		builder.setTitle(getString(R.string.take_photo))
		.setItems(items,new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int item) {
				
				//相机
				if(item == 1){
					
					Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");
					
					startActivityForResult(getImageByCamera,REQUEST_CAMERA);
					
				}else {
					
					Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
					
					getImage.addCategory(Intent.CATEGORY_OPENABLE);
					
					getImage.setType("image/*");
					
					startActivityForResult(getImage, REQUEST_ALBUM);
				}
				
			}
			
		}).create();
		
		builder.show();
		
	}
	
	
	//当startActivityForResult启动的activity结束时将执行onActivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A cancelled or failed result is ignored, and any earlier selection stays in place.
		if(resultCode == RESULT_OK){
			
			if(requestCode == REQUEST_ALBUM){
				
				Uri uri = data.getData();
				
				Log.i("test","uri = "+uri.toString());
				
				try {
					
					String[] pojo = {MediaStore.Images.Media.DATA};
					
					// Resolves the returned content URI to a file path through the DATA column;
					// the activity manages the cursor.
					Cursor cursor = managedQuery(uri, pojo, null, null, null);
					
					if (cursor != null) {
						
						getContentResolver();
						
						int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						
						// Only the first row is read.
						cursor.moveToFirst();
						
						String path = cursor.getString(colunm_index);
						
						// A non-picture path leaves picPath unchanged and only shows a toast.
						if (FileUtils.isPicture(path)) {
							
							Bitmap bitmap = UploadUtil.getSmallBitmap(path);
							
							picPath = path;
							
							selectPic.displayRightTop(true);
							
							selectPic.setBodyImageBitmap(bitmap);
							
							// Once a picture is shown, tapping it does nothing and the corner
							// button removes it.
							selectPic.setBodyClick(new DoNone());
							
							selectPic.setRightTopClick(new DeleteSelf());
							
						}else {
							
							Log.i("test","path not exist or not *.jpg *.png");
							
							Toast toast = Toast.makeText(getApplicationContext(), 
									getString(R.string.pic_notAvailable),
									Toast.LENGTH_LONG);
							
							toast.setGravity(Gravity.CENTER, 0, 0);
							
							toast.show();
						}
						
						
					}else {
						
						Log.i("test","cursor is null");
						
						Toast toast = Toast.makeText(getApplicationContext(), 
								getString(R.string.pic_notAvailable),
								Toast.LENGTH_LONG);
						
						toast.setGravity(Gravity.CENTER, 0, 0);
						
						toast.show();
						
					}
					
					
				} catch (Exception e) {
					// Any failure in the lookup is only printed, so the screen keeps its previous
					// state.
					e.printStackTrace();
				}
    			
			}else if(requestCode == REQUEST_CAMERA){
				
				//拍照返回的bitmap就是小图
				Bundle extras = data.getExtras(); 
				
				Bitmap bitmap = (Bitmap) extras.get("data");
				
				selectPic.displayRightTop(true);
				
				selectPic.setBodyImageBitmap(bitmap);
				
				selectPic.setBodyClick(new DoNone());
				
				selectPic.setRightTopClick(new DeleteSelf());
				
				// The thumbnail is saved under a fixed file name, so each capture overwrites the
				// last; picPath then points at that file for the upload.
				String savePath = FileUtils.saveBitmap(bitmap, "headIcon.png");
				
				bitmap = null;
				
				picPath = savePath;
				
				Log.i("test","save head icon path is "+picPath);
				
			}
		}
		
		// The superclass is called for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	} 
	
	/**
	 * Builds a fresh placeholder each time; it runs at startup and again after every delete.
	 */
	public void addSelectPicButton(){
		
		selectPic = new LongClickDeleteView(this);
		
		//设置bodyview的logo
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.select_pic);
		
		selectPic.setBodyImageBitmap(bitmap);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		select_pic_column.addView(selectPic,params);
		
		//不显示右上角的删除按钮
		selectPic.displayRightTop(false);
		
		//普通状态的body的器响应函数
		selectPic.setBodyClick(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				takePhoto();
			}
			
 
		});
	}
	
	//删除已选图片并恢复选择图片按钮
	class DeleteSelf implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			ViewParent parentView=v.getParent();            
			// Relies on the corner button sitting two levels below the LongClickDeleteView.
			LongClickDeleteView lv = (LongClickDeleteView)parentView.getParent();  //parentview是body
			 
			select_pic_column.removeView(lv);
			
			// Clearing both paths means the next publish posts without a picture and does not
			// reuse an earlier upload URL.
			picPath = "";
			
			upLoadPicPath = "";
			
			addSelectPicButton();
			
			Log.i("test","pre add picture button now will delete ");
		}
 
		 
    }
	
	/**
	 * Stands in for the body click while a picture is attached, so tapping the picture does not
	 * reopen the picker.
	 */
	class DoNone implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Log.i("test","pre add picture button now do nop");
		}
    }
	
	

}
