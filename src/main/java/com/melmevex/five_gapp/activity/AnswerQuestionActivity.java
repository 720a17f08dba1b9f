/*
 * Runs a three-stage, multiple-choice quiz screen. It fetches the question for the current stage,
 * lets the user tick one of four check boxes, posts the chosen letter, and marks the correct
 * option from the reply. Every network call goes through HttpReqData with the shared mHandler and
 * a request code, and the handler's switch on msg.what picks the view updates for each reply. The
 * stage field carries progress between questions: changeNextQuestion clears the option views,
 * increments stage and calls initData, which requests that level. The global config reply sets the
 * title from the server's answer count and can switch the flipper to the finished page.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.GlobalConfig;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.QuestionData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;

import java.util.ArrayList;
import java.util.HashMap;

public class AnswerQuestionActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ImageButton button_return;
	
	/** 答题标题 等级 */
	private TextView alter_title;
	/**
	 * Copied from stage in initData and sent as the level parameter of the question request.
	 */
	private int level;
	
	/** 用于控制页面切换 */
	private ViewFlipper viewFlipper;
	/**
	 * Shows the participant total taken from the GET_ANSWERNUMBER reply.
	 */
	private TextView challenge_number;
	
	/** 选择题 */
	private TextView question_title;
	private LinearLayout answer_a_ll;
	private LinearLayout answer_b_ll;
	private LinearLayout answer_c_ll;
	private LinearLayout answer_d_ll;
	
	/** 答案选择 */
	private CheckBox answer_a;
	private CheckBox answer_b;
	private CheckBox answer_c;
	private CheckBox answer_d;
	
	private ImageView right_or_wrong_icon_a;
	private ImageView right_or_wrong_icon_b;
	private ImageView right_or_wrong_icon_c;
	private ImageView right_or_wrong_icon_d;
	
	/** 回答正确信息 or 错误信息 */
	private ImageView big_right_or_wrong_icon;
	private TextView answer_description;
	private Button commit_answer;
	private Button next_btn,goto_help;
	/** 用于表示当前选中的CheckBox 0-3 */
	private int currentChecked = -1;
	/**
	 * Starts at -2 so it matches neither a real index 0-3 nor the -1 used for an unknown view, so
	 * the first tick goes through changeCheckedBy.
	 */
	private int previousChecked = -2;
	/** 最近一次提交的答案 */
	String myanswer = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before initView, because the findViewById lookups there need this layout.
		setContentView(R.layout.answer_question_activity);
		
		// Views are bound before any request starts, because mHandler writes into them when
		// replies arrive.
		initView();
		initViewClick();
		initData();
		getAnswernumber(RequestCode.GET_ANSWERNUMBER);
		getGlobalConfig();
	}

	private void initData() {
		// stage starts at 1, so the first request asks for level 1.
		level = stage;
		getQuestions(RequestCode.GET_QUESTIONS, level);
	}

	/**
	 * 获取题目
	 * */
	private void getQuestions(int requestCode,int level) {
		String link = "https://app.quizhost.example/answer/getask";
		String uid = getSharedPreferences("saveUid", 0).getString(
				"uid", "");
		// uid is read from the saveUid preferences and is the empty string if none is stored.
		String params = "uid=" +uid +"&level="+level;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
				requestCode);
		hrd.startPostReq();
	
	}
	/**
	 * 获取参与人数
	 * */
	private void getAnswernumber(int requestCode) {
		String link = "https://app.quizhost.example/answer/answernumber";
		String uid = getSharedPreferences("saveUid", 0).getString(
				"uid", "");
		// The request sends an empty parameter string; the reply is read as a map holding "total".
		String params = "";
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
				requestCode);
		hrd.startPostReq();
	
	}
	/**
	 * 应用配置接口
	 * */
	private void getGlobalConfig() {
		String link = "https://app.quizhost.example/conf";
		AssertLogin assertLogin = new AssertLogin(this);
		// Here the uid comes from AssertLogin instead of the saveUid preferences.
		String uid = assertLogin.getUid();
		String params = "uid=" + uid;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
				RequestCode.GET_GLOBAL_CONFIG);
		hrd.startPostReq();
	}
	/**
	 * 提交答案
	 * */
	private void submitAnswer(int requestCode, String sid,int answer) {
		String link = "https://app.quizhost.example/answer/answer";
		String uid = getSharedPreferences("saveUid", 0).getString(
				"uid", "");
		// Maps option index 0-3 to the letters A-D. Any other value leaves myanswer as the
		// previous submit set it, or "" before the first submit.
		switch (answer) {
		case 0:
			myanswer ="A";
			break;
		case 1:
			myanswer ="B";
			break;
		case 2:
			myanswer ="C";
			break;
		case 3:
			myanswer ="D";
			break;

		default:
			break;
		}
		if (!TextUtils.isEmpty(myanswer)) {
			// Replaces any ampersand with the RequestCode constant, because the params string
			// below uses & to separate fields; the letters A-D pass through unchanged.
			myanswer = myanswer.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
		}
		
		String params = "uid=" + uid +"&sid="+sid+"&answer="+myanswer;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
				requestCode);
		hrd.startPostReq();
	}

	private void initView() {
		button_return=(ImageButton)findViewById(R.id.button_return);
		alter_title=(TextView)findViewById(R.id.alter_title);
		viewFlipper=(ViewFlipper)findViewById(R.id.viewFlipper);
		challenge_number=(TextView)findViewById(R.id.challenge_number);
		question_title=(TextView)findViewById(R.id.question_title);
		answer_a_ll=(LinearLayout)findViewById(R.id.answer_a_ll);
		answer_b_ll=(LinearLayout)findViewById(R.id.answer_b_ll);
		answer_c_ll=(LinearLayout)findViewById(R.id.answer_c_ll);
		answer_d_ll=(LinearLayout)findViewById(R.id.answer_d_ll);
		answer_a=(CheckBox)findViewById(R.id.answer_a);
		answer_b=(CheckBox)findViewById(R.id.answer_b);
		answer_c=(CheckBox)findViewById(R.id.answer_c);
		answer_d=(CheckBox)findViewById(R.id.answer_d);
		right_or_wrong_icon_a=(ImageView)findViewById(R.id.right_or_wrong_icon_a);
		right_or_wrong_icon_b=(ImageView)findViewById(R.id.right_or_wrong_icon_b);
		right_or_wrong_icon_c=(ImageView)findViewById(R.id.right_or_wrong_icon_c);
		right_or_wrong_icon_d=(ImageView)findViewById(R.id.right_or_wrong_icon_d);
		big_right_or_wrong_icon=(ImageView)findViewById(R.id.big_right_or_wrong_icon);
		answer_description=(TextView)findViewById(R.id.answer_description);
		commit_answer=(Button)findViewById(R.id.commit_answer);
		next_btn=(Button)findViewById(R.id.next_btn);
		goto_help=(Button)findViewById(R.id.goto_help);
	}

	private void initViewClick() {
		button_return.setOnClickListener(this);
		commit_answer.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		goto_help.setOnClickListener(this);
		answer_a.setOnCheckedChangeListener(this);
		answer_b.setOnCheckedChangeListener(this);
		answer_c.setOnCheckedChangeListener(this);
		answer_d.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			this.finish();
			break;
		case R.id.commit_answer://提交答案 
			// -1 means no box is ticked, so the user is asked to choose first.
			if (currentChecked!=-1) {
				submitAnswer(RequestCode.ANSWER_MY_ANSWER,sid,currentChecked);
			} else
				Toast.makeText(this, "请选择答案", Toast.LENGTH_SHORT).show();
			break;
		case R.id.next_btn:
			changeNextQuestion();//切换下一题
			break;
		case R.id.goto_help:
			this.finish();
			break;
		default:
			break;
		}
	}

	private  String sid;
	private int stage=1;
	/**切换下一题*/
	private void changeNextQuestion(){
		// Clears the choice so a new answer must be picked. Each setChecked(false) below on a
		// ticked box also fires onCheckedChanged.
		currentChecked=-1;
		answer_description.setVisibility(View.GONE);
		big_right_or_wrong_icon.setVisibility(View.GONE);
		answer_a.setChecked(false);
		answer_b.setChecked(false);
		answer_c.setChecked(false);
		answer_d.setChecked(false);
		right_or_wrong_icon_a.setVisibility(View.GONE);
		right_or_wrong_icon_b.setVisibility(View.GONE);
		right_or_wrong_icon_c.setVisibility(View.GONE);
		right_or_wrong_icon_d.setVisibility(View.GONE);
		answer_a_ll.setBackgroundResource(R.drawable.answer_question_ing_bg);
		answer_b_ll.setBackgroundResource(R.drawable.answer_question_ing_bg);
		answer_c_ll.setBackgroundResource(R.drawable.answer_question_ing_bg);
		answer_d_ll.setBackgroundResource(R.drawable.answer_question_ing_bg);
		answer_a.setText("");
		answer_b.setText("");
		answer_c.setText("");
		answer_d.setText("");
		// Advances the stage. For example, 1 becomes 2 and the title becomes 第二关. At 4 the flipper
		// shows page 1, the completion page, and initData still sends a request with level 4.
		stage++;
		switch (stage) {
		case 2://第二关
			alter_title.setText("第二关");
			break;
		case 3://第三关
			alter_title.setText("第三关");
			break;
		case 4://挑战完成
			alter_title.setText("挑战完成");
			viewFlipper.setDisplayedChild(1);
			break;
		default:
			break;
		}
		
		// Restores the pre-answer buttons so the next question can be submitted.
		next_btn.setVisibility(View.GONE);
		commit_answer.setVisibility(View.VISIBLE);
		initData();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Stays -1 when the event comes from a view other than the four answer boxes.
			int index=-1;
		     switch (buttonView.getId()) {
			case R.id.answer_a:
				index=0;
				break;
			case R.id.answer_b:
				index=1;
				break;
			case R.id.answer_c:
				index=2;
				break;
			case R.id.answer_d:
				index=3;
				break;
			default:
				break;
			}
			// The same box toggled twice in a row only mirrors its own state. For example, tapping
			// A twice gives previousChecked 0 and index 0, and the second tap has isChecked false,
			// so currentChecked goes back to -1.
			if (previousChecked==index||index==-1) {
				switch (index) {
				case 0:
					answer_a.setChecked(isChecked);
					break;
				case 1:
					answer_b.setChecked(isChecked);
					break;
				case 2:
					answer_c.setChecked(isChecked);
					break;
				case 3:
					answer_d.setChecked(isChecked);
					break;
				default:
					break;
				}
				if (isChecked) {
					currentChecked=index;
				}else {
					currentChecked=-1;
				}
			}else {
				// Switching to a different box lets changeCheckedBy reset the others;
				// currentChecked changes only when the new box is being ticked.
				changeCheckedBy(isChecked, index);
              if (isChecked) {
				currentChecked=index;
			}	
			}
			 // Remembered so the next event can tell a repeat toggle from a switch.
			 previousChecked=index;
	}
	
	/**
	 * Sets the box at index to ischecked and each other box to the opposite value. Each setChecked
	 * call that changes a box's state calls onCheckedChanged again, so one tap can run several
	 * nested passes that update currentChecked and previousChecked.
	 */
	private void changeCheckedBy(boolean ischecked,int index){
		switch (index) {
		case 0://A
			answer_a.setChecked(ischecked);
			answer_b.setChecked(!ischecked);
			answer_c.setChecked(!ischecked);
			answer_d.setChecked(!ischecked?true:false);
			break;
		case 1://B
			answer_a.setChecked(!ischecked);
			answer_b.setChecked(ischecked);
			answer_c.setChecked(!ischecked);
			answer_d.setChecked(!ischecked?true:false);
			break;
		case 2://C
			answer_a.setChecked(!ischecked);
			answer_b.setChecked(!ischecked);
			answer_c.setChecked(ischecked);
			answer_d.setChecked(!ischecked?true:false);
			break;
		case 3://D
			answer_a.setChecked(!ischecked);
			answer_b.setChecked(!ischecked);
			answer_c.setChecked(!ischecked?true:false);
			answer_d.setChecked(ischecked);
			break;

		default:
			break;
		}
	}

	/**
	 * Holds the last config reply; it is replaced on each GET_GLOBAL_CONFIG message.
	 */
	private GlobalConfig mGlobalConfigData = new GlobalConfig();
	/**
	 * Created as a field on the thread that builds the activity. msg.what equals the request code
	 * given to HttpReqData, and msg.obj carries the parsed reply for that request.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RequestCode.GET_QUESTIONS:
				if (msg.obj != null) {
					QuestionData data =(QuestionData)msg.obj;
					if (data!=null) {
						// A reply code of 30084 is handled the same way as finishing: the title is
						// set and flipper page 1 is shown.
						if (30084==data.getCode()) {
							alter_title.setText("挑战完成");
							viewFlipper.setDisplayedChild(1);
						} else {
							String title = data.getTitle();
							sid=data.getSid();
							// Options fill boxes A-D in list order, and entries past the fourth
							// are ignored. With fewer than four, the later boxes keep the empty
							// text set by changeNextQuestion.
							ArrayList<String> list = data.getOption();
							if (!TextUtils.isEmpty(title)) {
								question_title.setText(title);
							}
							if (list!=null&&!list.isEmpty()) {
								for (int i = 0; i < list.size(); i++) {
									switch (i) {
									case 0:
										answer_a.setText("A "+list.get(i));
										break;
									case 1:
										answer_b.setText("B "+list.get(i));
										break;
									case 2:
										answer_c.setText("C "+list.get(i));
										break;
									case 3:
										answer_d.setText("D "+list.get(i));
										break;

									default:
										break;
									}
								}
							}
						}
					}
				}
				break;
			case RequestCode.ANSWER_MY_ANSWER://提交答案
				if (msg.obj!=null) {
					// The reply map is keyed "0", "1", and so on. Its values are joined in key
					// order to form the correct answer; for example, {"0":"B"} gives "B".
					HashMap<String, String> map=(HashMap<String, String>)msg.obj;
					String answer="";
					for (int i = 0; i < map.size(); i++) {
						String value = map.get(i+"");
						answer+=value;
					}
					// Compared case-insensitively with the letter that was just submitted.
					if (myanswer.equalsIgnoreCase(answer)) {
						answer_description.setText("恭喜你答对了");
						answer_description.setVisibility(View.VISIBLE);
						big_right_or_wrong_icon.setVisibility(View.GONE);
					} else {
						answer_description.setText("很悲催，你答错了");
						answer_description.setVisibility(View.VISIBLE);
						big_right_or_wrong_icon.setVisibility(View.VISIBLE);
					}
					// All four small icons are shown, but only the correct option's icon is set to
					// the right image below.
					right_or_wrong_icon_a.setVisibility(View.VISIBLE);
					right_or_wrong_icon_b.setVisibility(View.VISIBLE);
					right_or_wrong_icon_c.setVisibility(View.VISIBLE);
					right_or_wrong_icon_d.setVisibility(View.VISIBLE);
					/**改变选项背景*/
					if ("a".equalsIgnoreCase(answer)) {
						right_or_wrong_icon_a.setImageResource(R.drawable.right);
						answer_a_ll.setBackgroundResource(R.drawable.answer_question_ok_bg);
					} else if ("b".equalsIgnoreCase(answer)) {
						right_or_wrong_icon_b.setImageResource(R.drawable.right);
						answer_b_ll.setBackgroundResource(R.drawable.answer_question_ok_bg);
					} else if ("c".equalsIgnoreCase(answer)) {
						right_or_wrong_icon_c.setImageResource(R.drawable.right);
						answer_c_ll.setBackgroundResource(R.drawable.answer_question_ok_bg);
					} else if ("d".equalsIgnoreCase(answer)) {
						right_or_wrong_icon_d.setImageResource(R.drawable.right);
						answer_d_ll.setBackgroundResource(R.drawable.answer_question_ok_bg);
					}
					
					// Swaps the buttons so the user can go on to the next question.
					next_btn.setVisibility(View.VISIBLE);
					commit_answer.setVisibility(View.GONE);
					
					
				}
				break;
			case RequestCode.GET_GLOBAL_CONFIG:
				if (msg.obj != null) {
					mGlobalConfigData = (GlobalConfig) msg.obj;
					// The value "0", "1" or "2" sets the matching stage title. Any other value,
					// including null, shows the finished page. Only the title and page change
					// here; the stage field is not updated.
					String answer_number=mGlobalConfigData.mTaskData.answer_number;
					if ("0".equals(answer_number)) {
						alter_title.setText("第一关");
					} else if ("1".equals(answer_number)) {
						alter_title.setText("第二关");
					} else if ("2".equals(answer_number)) {
						alter_title.setText("第三关");
					} else {
						alter_title.setText("挑战完成");
						viewFlipper.setDisplayedChild(1);
					}

				}
				break;
			case RequestCode.GET_ANSWERNUMBER://参与人数
				@SuppressWarnings("unchecked")
				HashMap<String, String> map=(HashMap<String, String>)msg.obj;
				// A null or empty total is shown as 0.
				String total = map.get("total");
				challenge_number.setText((TextUtils.isEmpty(total)?"0":total)+"人参与了挑战");
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported to the statistics service in matching pairs.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
