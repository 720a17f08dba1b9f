/*
 * Collects the first step of asking a question and passes it to AskQuestionStepTwo: a description,
 * an optional credit reward and a row of attached pictures. The picture row always ends with one
 * empty "add" view held in currentAdd. When a picture comes back from the album or camera, that
 * view shows it and its path is recorded in imgs_path. addPlusPicButton then turns that view into
 * a deletable thumbnail and appends a fresh add view. The reward switch opens WheelRewardActivity,
 * whose result fills credits_value, and this activity finishes once step two returns RESULT_OK.
 */
package com.melmevex.five_gapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.LongClickDeleteView;
import com.melmevex.five_gapp.customview.SlideSwitch;
import com.melmevex.five_gapp.customview.SlideSwitch.OnSwitchChangedListener;
import com.melmevex.five_gapp.utils.FileUtils;
import com.melmevex.five_gapp.utils.UploadUtil;

import java.util.ArrayList;
import java.util.UUID;

public class AskQuetionActivity extends Activity {

	private Button button_return = null;
	private Button button_next = null;
	private ImageButton pics_icon = null;
	/**
	 * Preferences file "login"; only its "isLogin" flag is read, on every press of Next, so
	 * logging in elsewhere takes effect without reopening this screen.
	 */
	private SharedPreferences saveLogin = null;
	private HorizontalScrollView scroll_pics = null;
	private SlideSwitch mslideSwitch = null;
	
	/**
	 * The trailing view whose body click opens the album/camera chooser; a picture result is drawn
	 * into it before it is turned into a thumbnail.
	 */
	private LongClickDeleteView currentAdd = null;
	private LongClickDeleteView preAdd = null;
	private LinearLayout select_pic_column = null;
	private EditText question_description_edit = null;
	/**
	 * Paths of attached pictures in the order added, sent to step two as "upLoadImgs"; DeleteSelf
	 * removes entries by value using the path stored in a thumbnail's tag.
	 */
	private ArrayList<String> imgs_path = new ArrayList<String>();
	/**
	 * True while the reward switch is on; decides whether the credits label is sent as "credit" or
	 * an empty string is sent instead.
	 */
	private boolean creditsStatus = false;
	/**
	 * Raised on each added picture and lowered on each delete, so it follows the size of imgs_path
	 * and is what the subscript badge shows.
	 */
	private int select_pics_num = 0;
	private TextView credits_value = null;
	private TextView subscript = null;
	
	/**
	 * Request codes that onActivityResult uses to tell the four launched screens apart.
	 */
	private final int REQUEST_FOR_ALBUMS = 2041;
	private final int REQUEST_FOR_CAMERA = 2042;
	private final int REQUEST_FOR_REWARDS = 2043;
	private final int REQUEST_FOR_ASKQUESTON_TWO = 2044;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("test", "----AskQuetionActivity onCreate()----");
		setContentView(R.layout.ask_step_one);
		saveLogin = getSharedPreferences("login", MODE_PRIVATE);
		initView();
	}
	
	public void initView(){
		button_return = (Button)findViewById(R.id.button_return);
		button_next = (Button)findViewById(R.id.button_next);
		pics_icon = (ImageButton)findViewById(R.id.pics_icon);
		scroll_pics = (HorizontalScrollView)findViewById(R.id.scroll_pics);
		question_description_edit = (EditText)findViewById(R.id.question_description_edit);
		setQuestionDescript();
		credits_value = (TextView)findViewById(R.id.credits_value);
		mslideSwitch = (SlideSwitch)findViewById(R.id.slideSwitch);
		select_pic_column = (LinearLayout)findViewById(R.id.select_pic_column);
		// Needs select_pic_column from the lookup above, so this call must stay after it.
		addFirstPicButton();
		subscript = (TextView)findViewById(R.id.subscript);
		
		button_return.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		pics_icon.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Shows the picture row and hides the soft keyboard so the keyboard does not cover
				// it.
				scroll_pics.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			
		});
		
		
		button_next.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				boolean isLogin = saveLogin.getBoolean("isLogin", false);
				if(isLogin){
					if(judgeJump()){
						Intent mIntent = new Intent();
						String askDescription = question_description_edit.getText().toString();
						mIntent.putExtra("askDescription", askDescription);
						if(creditsStatus){
							String creditsValue = credits_value.getText().toString();
							if(!TextUtils.isEmpty(creditsValue)){
								// The label holds the reward followed by the R.string.credits
								// text; for example, if it reads "20" plus that suffix, index is 2
								// and only "20" is sent.
								int index = creditsValue.indexOf(getString(R.string.credits));
								creditsValue = creditsValue.substring(0,index);
							}
							
							mIntent.putExtra("credit", creditsValue);
						}else{
							mIntent.putExtra("credit", "");
						}
						mIntent.putStringArrayListExtra("upLoadImgs",imgs_path);
						mIntent.setClass(AskQuetionActivity.this, AskQuestionStepTwo.class);
						// Started for a result so that a RESULT_OK from step two also closes this
						// screen.
						startActivityForResult(mIntent, REQUEST_FOR_ASKQUESTON_TWO);
					}
				}else{
					// Not logged in: LoginActivity is started without a result, so the user has to
					// press Next again after logging in.
					Intent mIntent = new Intent();
					mIntent.setClass(AskQuetionActivity.this, LoginActivity.class);
					startActivity(mIntent);
				}
			}
			
		});
		
		mslideSwitch.setOnSwitchChangedListener(new OnSwitchChangedListener() {
			
			public void onSwitchChanged(SlideSwitch s, int status) {
			
				// 1 = switched on, 0 = switched off, anything else = still scrolling
				if(status == SlideSwitch.SWITCH_ON){
					Log.i("test", "----SlideSwitch.SWITCH_ON----");
					creditsStatus= true;
					Intent mIntent = new Intent();
					mIntent.setClass(AskQuetionActivity.this, WheelRewardActivity.class);
					// Switching on asks for an amount at once; the answer arrives under
					// REQUEST_FOR_REWARDS.
					startActivityForResult(mIntent, REQUEST_FOR_REWARDS);
					
				}else if(status == SlideSwitch.SWITCH_OFF){
					Log.i("test", "----SlideSwitch.SWITCH_OFF----");
					creditsStatus= false;
					// Clearing the label keeps an old amount from being shown or sent after the
					// switch goes off.
					credits_value.setText("");
				}else{
					Log.i("test", "----SlideSwitch.SWITCH_SCROLING----");
				}
			}
		});
		
	}

	@SuppressWarnings("unused")
	public void setQuestionDescript(){
		// Prefills the description from the "search_keywords" extra and then moves the caret to
		// the end of that text.
		String search_keywords = getIntent().getStringExtra("search_keywords");
		question_description_edit.setText(search_keywords);
		int len = question_description_edit.getEditableText().toString().length();
		question_description_edit.setSelection(len);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onPause() {
		super.onPause();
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
	
	@SuppressLint("NewApi")
	public void takePhoto(){
		final CharSequence[] items={getString(R.string.album),getString(R.string.camera)};
		AlertDialog.Builder builder;
		// The themed builder constructor exists only from Honeycomb on; older platforms get the
		// default builder.
		if(Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.HONEYCOMB){
			builder = new AlertDialog.Builder(this ,AlertDialog.THEME_HOLO_LIGHT);
		}else{
			builder = new AlertDialog.Builder(this);
		}
		builder.setTitle(getString(R.string.take_photo)).setItems(items, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int item) {
				// Item indexes follow the items array: 0 is album, 1 is camera.
				if(item == 1){
					Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");
					startActivityForResult(getImageByCamera, REQUEST_FOR_CAMERA);
				}else{
					Intent getImage = new Intent(Intent.ACTION_GET_CONTENT); 
					getImage.addCategory(Intent.CATEGORY_OPENABLE); 
					getImage.setType("image/*"); 
					startActivityForResult(getImage,REQUEST_FOR_ALBUMS); 
				}
			}
		}).create();
		builder.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled reward or picture screen leaves all
		// state as it was, including a switch left on.
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_FOR_ALBUMS){
				Uri uri = data.getData();
				Log.i("test", "uri = " + uri.toString());
				try {
					// Turns the picked content URI into a file path by reading the DATA column of
					// the first row.
					String[] pojo = {MediaStore.Images.Media.DATA};
					Cursor cursor = managedQuery(uri, pojo, null, null, null);  
					if(cursor!=null){
						ContentResolver cr = this.getContentResolver();
						int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
						cursor.moveToFirst();
						String  path = cursor.getString(colunm_index);
						// Only paths that FileUtils.isPicture accepts are attached; anything else
						// shows a toast and leaves the row unchanged.
						if (FileUtils.isPicture(path)) {
							Bitmap bitmap = UploadUtil.getSmallBitmap(path);
							currentAdd.setBodyImageBitmap(bitmap);
							currentAdd.displayRightTop(true);
							select_pics_num++;
							imgs_path.add(path);
							subscript.setText("" + select_pics_num);
							addPlusPicButton(path);
						}else{
							Log.i("test", "path not exist or not *.jpg *.png");
							Toast toast = Toast.makeText(getApplicationContext(),
									getString(R.string.pic_notAvailable), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						
					}else{
						Log.i("test", "cursor is null");
						Toast toast = Toast.makeText(getApplicationContext(),
								getString(R.string.pic_notAvailable), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else if(requestCode == REQUEST_FOR_REWARDS){
				String rewardsValue = data.getStringExtra("rewardsValue");
				if(!TextUtils.isEmpty(rewardsValue)){
					// "noSelected" from the reward screen turns the switch back off and redraws
					// it, so the switch matches creditsStatus.
					if(rewardsValue.equalsIgnoreCase("noSelected")){
						mslideSwitch.setStatus(false);
						creditsStatus = false;
						mslideSwitch.invalidate();
					}else{
						credits_value.setText(rewardsValue);
					}
				}
				Log.i("test", "----onActivityResult rewardsValue = "+rewardsValue+"----");
			}else if(requestCode == REQUEST_FOR_CAMERA){
				// The camera returns a Bitmap in the "data" extra; it is saved under a random UUID
				// name so that it has a file path to upload like album pictures.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				String savePath = FileUtils.saveBitmap(bitmap,UUID.randomUUID() + ".png");
				Log.i("test","save camera photo path is " + savePath);
				currentAdd.setBodyImageBitmap(bitmap);
				currentAdd.displayRightTop(true);
				select_pics_num++;
				imgs_path.add(savePath);
				subscript.setText("" + select_pics_num);
				addPlusPicButton(savePath);
			}else if(requestCode == REQUEST_FOR_ASKQUESTON_TWO){
				// Step two succeeded, so the whole ask flow closes.
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The order matters: the new view joins the row first, then the old add view gets the path as
	 * its tag, a no-op body click and the delete action. Only after that does the new view become
	 * currentAdd. The tag is what DeleteSelf reads back.
	 */
	public void addPlusPicButton(String imgPath){
		LongClickDeleteView plusPic = new LongClickDeleteView(this);
		LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		// A fresh add view hides its top-right delete badge; the badge is shown only once the view
		// holds a picture.
		plusPic.displayRightTop(false);
		params.leftMargin = 20;
		select_pic_column.addView(plusPic, params);
		
		//convert a new add picture control to a imagview which can delete when click the pic;
		preAdd = currentAdd;
		preAdd.setTag(imgPath);
		preAdd.setBodyClick(new DoNone());
		preAdd.setRightTopClick(new DeleteSelf());
		
		
		currentAdd = plusPic;
		currentAdd.setBodyClick(new ActionSelectPics());
	}
	
	/**
	 * Body click for thumbnails, so tapping an attached picture no longer opens the chooser.
	 */
	class DoNone implements OnClickListener{
		
		public void onClick(View v) {
			Log.i("test", "pre add picture button now do nop");
		}

		
		
	}
	
	class DeleteSelf implements OnClickListener{
		
		public void onClick(View v) {
			// The clicked badge sits two levels below its LongClickDeleteView, so the parent's
			// parent is the thumbnail whose tag holds the path.
			LongClickDeleteView lv = (LongClickDeleteView) v.getParent().getParent();
			String imgPath = (String)lv.getTag();
			imgs_path.remove(imgPath);
			select_pics_num--;
			subscript.setText("" + select_pics_num);
			select_pic_column.removeView(lv);
			Log.i("test", "pre add picture button now will delete ");
		}
		
	};
	
	class ActionSelectPics implements OnClickListener{
		
		public void onClick(View v) {
			takePhoto();
		}
		
	}
	
	/**
	 * Creates the only add view when the screen is built; after that, addPlusPicButton keeps
	 * exactly one at the end of the row.
	 */
	public void addFirstPicButton(){
		LongClickDeleteView firstPic = new LongClickDeleteView(this);
		LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		select_pic_column.addView(firstPic, params);
		firstPic.displayRightTop(false);
		currentAdd = firstPic;
		currentAdd.setBodyClick(new ActionSelectPics());
	}
	
	/**
	 * The only rule checked is a non-empty description; when it is empty, a centred toast asks for
	 * one and false blocks the jump.
	 */
	public boolean judgeJump(){
		boolean valid = true;
		
		if(TextUtils.isEmpty(question_description_edit.getText())){
			Toast toast = Toast.makeText(getApplicationContext(),
					getString(R.string.describe_your_question), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			valid = false;
		}
		
		return valid;
	}
}
