/*
 * Shows one forum topic (poster, time, text, optional picture and reply count) in a list header,
 * above a paged list of replies, and lets a signed-in user post a text and/or picture reply to the
 * topic or to one numbered floor. Every server call is a form-style POST through HttpReqData,
 * tagged with a RequestCode; its answer comes back to mHandler, which switches on that code to
 * render the header, replace or append list data, or report success and failure. A reply with a
 * picture takes two steps: UploadUtil first uploads the file, then the handler receives the
 * picture URL and calls replyTopic with the saved text. currentFid and currentIndex hold the reply
 * target, and currentPage holds the paging position; the click listeners, the handler and
 * replyTopic all read and reset these shared fields. onCreate runs initView before initData,
 * because the requests' answers use the adapter and views that initView creates.
 */
package com.melmevex.five_gapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.LoadMoreListView;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;
import com.melmevex.five_gapp.utils.CustomProgressDialog;
import com.melmevex.five_gapp.utils.DisplayImage;
import com.melmevex.five_gapp.utils.FileUtils;
import com.melmevex.five_gapp.utils.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ForumDetail extends Activity {
    //标题栏
    private ImageButton button_return = null;//返回按钮
    private Button button_report = null;//举报
    private TextView top_title = null;//标题

    private ImageView q_head_icon = null;//头像
    private TextView q_head_name = null;//用户名
    private TextView q_answer_time = null;//回答时间
    private TextView q_answer_content = null;//回答内容
    private ImageView descrip_pic = null;//描述图片
    private TextView q_hm_reply = null;//有多少个人回复
    private LinearLayout answer_column = null;//回答一栏
    private RelativeLayout descrip_pic_column = null;

    //回答编辑框
    private EditText answer_edit = null;
    private Button to_answer = null;//提交回答
    private Button reply_q = null;//回复问题按钮

    /**
     * Target of the next reply. It is set from the server's topic data in initQ_Detail, set to a
     * reply's fid by ClickGetReplyFid, and reset to the Intent's "fid" after a successful post, a
     * self-reply refusal or a reply-to-question click.
     */
    private String currentFid = "";//当前回复的fid
    /**
     * -1 means the reply goes to the topic itself. Otherwise it is the position of a reply in the
     * adapter data; replyTopic uses it for the floor prefix and for the self-reply check.
     */
    private int currentIndex = -1;//当前回复的index
    private DisplayImage mDisplayImage = null;//显示图片
    /**
     * Header picture list that is passed to the full-screen viewer. initQ_Detail adds the
     * thumbnail each time it runs with a non-empty thumb.
     */
    private ArrayList<String> imgs_path = new ArrayList<String>();
    /**
     * Starts at 1. It is incremented before a load-more request and decremented when that request
     * yields no result object. Pull-to-refresh and a successful post reset it to 1.
     */
    private int currentPage = 1;//当前页码
    /**
     * The launching Intent. Its "fid" extra identifies the topic in the detail, list and report
     * requests.
     */
    private Intent saveIntent = null;//用于接收传递的值
    private AssertLogin assertLogin = null;
    /**
     * Kept in a field so the handler can still send the text after the picture upload answers.
     */
    private String reply_content = "";//回复的内容
    /**
     * Local file path of the chosen picture. Empty means no picture. It is cleared after a
     * successful post or a refused self-reply.
     */
    private String picPath = "";
    private String upLoadPicPath = "";
    private ImageButton sendpic = null;

    /**
     * Request codes for startActivityForResult. onActivityResult uses them to tell an album pick
     * from a camera shot.
     */
    private final int REQUEST_ALBUM = 2020;
    private final int REQUEST_CAMERA = 2021;

    private LoadMoreListView loadMoreListView = null;//列表控件
    private LinearLayout layoutHead = null;//列表的头部

    /**
     * A load-more page with fewer rows than this is treated as the last page. For example, 4 rows
     * turns further loading off.
     */
    private final int ONCE_NUMBERS = 10;//每次加载的数据条数(每页)
    private SwipeRefreshLayout mPullToRefreshView = null;//刷新加载控制
    /**
     * Created anew on each submit in ClickReply. The handler's upload and post branches dismiss
     * it, so it must exist before replyTopic or upLoadPics runs.
     */
    private CustomProgressDialog customProgress = null;//弹出对话框
    private TopicReplyAdapter adapter;//列表适配器

    /**
     * Holds the most recently received list. After a first load or refresh it is the same list the
     * adapter shows; after a load-more it refers only to the newest page.
     */
    private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();//总数据

    /**
     * Built in a field initializer while the Activity is created on the main thread, so
     * handleMessage runs on the UI thread. msg.what is the request code given to HttpReqData or
     * UploadUtil, and msg.obj carries the parsed result or null.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The spinner is stopped even when the result is null, so a failed refresh does
                // not leave it turning. A non-null result replaces the whole list.
                case RequestCode.REFRESH_TOPIC_REPLY_LIST://下拉刷新
                    //更新数据
                    mPullToRefreshView.setRefreshing(false);
                    if (msg.obj != null) {
                        mData = (ArrayList<HashMap<String, String>>) msg.obj;
                        adapter.setData(mData);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Example: page 3 returns 4 rows, so 4 < 10 turns off load-more and the 4 rows are
                // appended. An empty page turns it off and leaves the list unchanged. A null
                // result rolls currentPage back, so the next scroll asks for the same page again.
                case RequestCode.GET_TOPIC_REPLY_LIST_AGAIN://加载更多
                    loadMoreListView.onLoadMoreComplete();
                    if (msg.obj != null) {
                        mData = (ArrayList<HashMap<String, String>>) msg.obj;
                        if (mData.size() == 0) {//加载完毕
                            loadMoreListView.setCanLoadMore(false);
                            break;
                        }
                        if (mData.size() < ONCE_NUMBERS) {//少于一页数据
                            loadMoreListView.setCanLoadMore(false);
                        }
                        // This is the live list the adapter is showing. addAll mutates it in
                        // place, so the appended rows keep positions that follow on from the
                        // earlier pages.
                        ArrayList<HashMap<String, String>> adapterData = adapter
                                .getData();
                        if (!mData.isEmpty()) {
                            adapterData.addAll(mData);
                        }
                        adapter.setData(adapterData);
                        adapter.notifyDataSetChanged();
                    } else {//请求失败，页码退回
                        currentPage--;
                    }
                    break;
                // The first load replaces the list and scrolls to position 0, which is the header
                // view added in initView.
                case RequestCode.GET_TOPIC_REPLY_LIST://首次加载
                    if (msg.obj != null) {
                        mData = (ArrayList<HashMap<String, String>>) msg.obj;
                        adapter.setData(mData);
                        adapter.notifyDataSetChanged();
                        loadMoreListView.requestFocusFromTouch();
                        loadMoreListView.setSelection(0);
                    }
                    break;
                // The result map carries an Integer "code", where 0 means success, and a "msg"
                // string that is shown on failure. On success the form and target are reset,
                // load-more is turned back on, and page 1 is reloaded through the first-load path,
                // which scrolls back to the top.
                case RequestCode.TO_REPLY_TOPIC://发表话题回复
                    customProgress.dismissDialog();//结束进度
                    if (msg.obj != null) {
                        HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                        int retCode = (Integer) map.get("code");
                        if (retCode == 0) {
                            currentPage = 1;//设置为第一页数据
                            answer_edit.setText("");
                            picPath = "";
                            sendpic.setImageResource(R.drawable.addpic);
                            //下一条回复默认回复话题本身
                            currentFid = saveIntent.getStringExtra("fid");
                            currentIndex = -1;
                            loadMoreListView.setCanLoadMore(true);
                            currentPage = 1;//复位
                            getTopicReplyList(currentPage, RequestCode.GET_TOPIC_REPLY_LIST);

                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.send_success), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            String errmsg = (String) map.get("msg");
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.send_failed) + ":" + errmsg, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                    break;
                // The map's fields fill the header through initQ_Detail.
                case RequestCode.GET_TOPIC_QUESTION_INFO://加载问题详情
                    if (msg.obj != null) {
                        HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                        initQ_Detail(map);
                    }
                    break;
                // An empty URL ends the send with a toast and closes the dialog. A non-empty URL
                // continues with replyTopic, and the dialog stays up until TO_REPLY_TOPIC answers.
                // A null result only closes the dialog.
                case RequestCode.GET_UP_LOAD_PICS_URLS://上传图片结果
                    if (msg.obj != null) {
                        String imgurl = (String) msg.obj;
                        Log.i("test", "upload pic path = " + imgurl);
                        if (TextUtils.isEmpty(imgurl)) {
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.up_load_pic_failed), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            customProgress.dismissDialog();
                        } else {
                            upLoadPicPath = imgurl;
                            replyTopic(reply_content, upLoadPicPath);
                        }
                    } else {
                        customProgress.dismissDialog();
                    }
                    break;
                // A successful report closes this screen. On failure the server's "msg" text is
                // shown and the screen stays open.
                case RequestCode.REPORT_QA://举报结果
                    if (msg.obj != null) {
                        HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                        int retCode = (Integer) result.get("code");
                        if (retCode == 0) {
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.report_success), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            //自动关闭
                            finish();
                        } else {
                            String errmsg = (String) result.get("msg");
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.report_failed) + ":" + errmsg, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before initView, because the listeners created there read the "fid" extra.
        saveIntent = getIntent();
        setContentView(R.layout.lay_forum_detail);

        initView();//初始化控件
        initData();//加载数据
    }

    /**
     * 初始化控件
     */
    public void initView() {
        //标题栏
        button_return = (ImageButton) findViewById(R.id.button_return);
        button_report = (Button) findViewById(R.id.button_report);
        top_title = (TextView) findViewById(R.id.alter_title);

        loadMoreListView = (LoadMoreListView) findViewById(R.id.loadMoreListView);
        //初始化上部详情
        layoutHead = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.lay_forum_detail_list_head, null);
        loadMoreListView.addHeaderView(layoutHead);//如果需要加头部，请在setAdapter()前加！
        //设置适配器
        adapter = new TopicReplyAdapter(this, mData);
        loadMoreListView.setAdapter(adapter);

        q_head_icon = (ImageView) layoutHead.findViewById(R.id.q_head_icon);//头像
        q_head_name = (TextView) layoutHead.findViewById(R.id.q_head_name);//用户名
        q_answer_time = (TextView) layoutHead.findViewById(R.id.q_answer_time);//回答时间
        q_answer_content = (TextView) layoutHead.findViewById(R.id.q_answer_content);//回答内容

        q_hm_reply = (TextView) layoutHead.findViewById(R.id.q_hm_reply);//有多少个人回复
        descrip_pic_column = (RelativeLayout) layoutHead.findViewById(R.id.descrip_pic_column);
        descrip_pic = (ImageView) layoutHead.findViewById(R.id.descrip_pic);

        answer_column = (LinearLayout) findViewById(R.id.answer_column);//回答一栏

        mPullToRefreshView = (SwipeRefreshLayout) findViewById(R.id.main_pull_refresh_view);

        reply_q = (Button) layoutHead.findViewById(R.id.reply_q);

        sendpic = (ImageButton) findViewById(R.id.sendpic);

        //回答编辑框
        answer_edit = (EditText) findViewById(R.id.answer_edit);
        answer_edit.requestFocus();//获取焦点
        to_answer = (Button) findViewById(R.id.to_answer);
        //返回
        button_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //举报问答
        button_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the topic: its fid is sent as aid, and the header text currently shown
                // is sent as the content.
                reportQA(saveIntent.getStringExtra("fid"), q_answer_content.getText().toString());
            }
        });
        //发送图片
        sendpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        //初始化是否登录验证
        assertLogin = new AssertLogin(this);
        //提交回复
        to_answer.setOnClickListener(new ClickReply());
        //针对问题回复
        reply_q.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开键盘，保证回复
                InputMethodManager inputManager = (InputMethodManager) answer_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(answer_edit, 0);
                // Points the next reply back at the topic itself, cancelling any floor chosen
                // before.
                currentFid = saveIntent.getStringExtra("fid");
                currentIndex = -1;
                Log.i("test", "reply Q,currentIndex = " + currentIndex + ",currentFid = " + currentFid);
            }
        });
        //图片加载
        mDisplayImage = new DisplayImage(this);
        //下拉刷新
        mPullToRefreshView.setColorScheme(android.R.color.holo_purple,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);
        //下拉刷新
        mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is re-enabled because a short earlier page may have turned it off.
                currentPage = 1;//更新为第一页
                loadMoreListView.setCanLoadMore(true);
                getTopicReplyList(currentPage, RequestCode.REFRESH_TOPIC_REPLY_LIST);
            }
        });
        //上拉加载
        loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request is sent. The handler rolls it back if
                // the result is null.
                getTopicReplyList(++currentPage, RequestCode.GET_TOPIC_REPLY_LIST_AGAIN);
            }
        });
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // The three requests are independent, and their answers may arrive in any order. The
        // header and the list are filled separately.
        getTopicQuestionInfo();//获取问题
        getTopicReplyList(currentPage, RequestCode.GET_TOPIC_REPLY_LIST);//首次加载
        //在这里设置满屏滑动后的底部高度
        setFullScrollHeight();
    }

    /**
     * 获取话题问题详情
     */
    private void getTopicQuestionInfo() {
        String link = "http://app.forum-host.example/forum/forumdetail";
        String fid = saveIntent.getStringExtra("fid");
        // The fid is appended as it is, giving for example "fid=12".
        String params = "fid=" + fid;
        HttpReqData hrd = new HttpReqData(this, mHandler, link, params, RequestCode.GET_TOPIC_QUESTION_INFO);
        hrd.startPostReq();
    }

    /**
     * 获取话题回复列表
     */
    private void getTopicReplyList(int page, int requestCode) {
        String link = "http://app.forum-host.example/forum/replylist";
        String fid = saveIntent.getStringExtra("fid");
        // For fid 12 and page 2 this gives "fid=12&page=2". The requestCode decides which handler
        // branch (first load, refresh or load-more) receives the result.
        String params = "fid=" + fid + "&page=" + page;
        HttpReqData hrd = new HttpReqData(this, mHandler, link, params, requestCode);
        hrd.startPostReq();
    }

    /**
     * 举报问答
     *
     * @param aid
     * @param content
     */
    private void reportQA(String aid, String content) {
        String link = "http://app.forum-host.example/ask/report";
        // The uid is read from the "saveUid" preferences and is empty when none was stored.
        String uid = getSharedPreferences("saveUid", Context.MODE_PRIVATE).getString("uid", "");
        //不能有&链接符，替换为其他字符
        if (!TextUtils.isEmpty(content)) {
            // The parameters are joined with '&', so a '&' inside the text is replaced with
            // RequestCode.REPLACE_AND_SYMBOL_STR to keep it from splitting the content field.
            content = content.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
        }
        String params = "uid=" + uid + "&aid=" + aid + "&content=" + content;
        HttpReqData hrd = new HttpReqData(this, mHandler, link, params, RequestCode.REPORT_QA);
        hrd.startPostReq();
    }

    /**
     * 发表话题回复
     *
     * @param content
     */
    private void replyTopic(String content, String picurl) {
        String link = "http://app.forum-host.example/forum/addreply";
        String uid = assertLogin.getUid();
        //是否回复某一个
        if (currentIndex != -1) {
            content = getString(R.string.reply_text) + (currentIndex + 1) + getString(R.string.floor) + ":" + content;
            ArrayList<HashMap<String, String>> adapterData = adapter
                    .getData();
            if (adapterData != null && adapterData.size() > 0) {
                String hisUid = adapterData.get(currentIndex).get("uid");
                // Compares the poster's uid with the user's own uid, ignoring case. On a match
                // nothing is sent: the form and target are reset and the progress dialog is
                // closed.
                if (!TextUtils.isEmpty(hisUid) && !TextUtils.isEmpty(uid) && hisUid.equalsIgnoreCase(uid)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.can_not_reply_self), Toast.LENGTH_LONG).show();
                    answer_edit.setText("");
                    picPath = "";
                    sendpic.setImageResource(R.drawable.addpic);
                    currentFid = saveIntent.getStringExtra("fid");
                    currentIndex = -1;
                    customProgress.dismissDialog();
                    return;
                }
            }
        }
        //URL不能有&，需替换
        if (!TextUtils.isEmpty(content)) {
            // The same '&' replacement as in reportQA. The floor prefix above is added first, so
            // it is replaced too.
            content = content.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
        }
        // picurl is "" for text-only replies, which gives "&pic=" with no value.
        String params = "uid=" + uid + "&fid=" + currentFid + "&content=" + content + "&pic=" + picurl;
        HttpReqData hrd = new HttpReqData(this, mHandler, link, params, RequestCode.TO_REPLY_TOPIC);
        hrd.startPostReq();
    }

    /**
     * 上传图片
     */
    public void upLoadPics(String picPath) {
        // An empty path only shows the "picture not available" toast, and nothing is uploaded.
        if (TextUtils.isEmpty(picPath)) {
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.pic_notAvailable), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            String link = "http://app.forum-host.example/portal/putpic";
            File file = new File(picPath);
            if (file != null) {
                // The upload answers on mHandler, whose GET_UP_LOAD_PICS_URLS branch then sends
                // the reply.
                UploadUtil upLoadUtil = new UploadUtil(this, file, link, mHandler);
                upLoadUtil.startPostReq(true);
            }
        }
    }

    /**
     * 首次绘制前，按底部回答栏的高度缩小列表区域的高度
     */
    public void setFullScrollHeight() {
        // The listener runs before each frame until the refresh layout has a nonzero height. It
        // then removes itself and sets a fixed height. Example: 1200 px minus a 150 px answer
        // column gives 1050 px. Returning true lets that frame draw.
        ViewTreeObserver vto = mPullToRefreshView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                final int height = answer_column.getHeight();
                final int listHeight = mPullToRefreshView.getHeight();
                if (listHeight > 0) {
                    mPullToRefreshView.getViewTreeObserver().removeOnPreDrawListener(this);
                    ViewGroup.LayoutParams params = mPullToRefreshView.getLayoutParams();
                    params.height = listHeight - height;
                    mPullToRefreshView.setLayoutParams(params);
                }
                return true;
            }
        });

    }

    /**
     * 问答详情的初始化
     *
     * @param question
     */
    public void initQ_Detail(HashMap<String, String> question) {
        // The topic fid from the server becomes the default reply target.
        currentFid = question.get("fid");
        final String nickname = question.get("nickname");//用户昵称
        String photo = question.get("photo");//头像的路径
        String pub_time = question.get("pub_time");//回答的时间
        String content = question.get("content");//回答的内容
        String thumb = question.get("thumb");//描述图片的路径（缩略图）
        String comment = question.get("comment");//有多少人参与回复

        top_title.setText(nickname + getString(R.string.his_posts));//她(他)发表的

        // Draws the avatar with a corner radius of 10 and falls back to the default avatar
        // drawable.
        mDisplayImage.displayImageRoundCorner(photo, q_head_icon, 10, R.drawable.avatar);
        q_head_name.setText(nickname);
        q_answer_time.setText(pub_time);
        q_answer_content.setText(content);
        //图片可能为空
        if (TextUtils.isEmpty(thumb)) {
            descrip_pic_column.setVisibility(View.GONE);
        } else {
            descrip_pic.setClickable(true);
            // The viewer is opened at index 0 of this list, which is the header picture.
            imgs_path.add(thumb);
            descrip_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到全屏展示View
                    Intent mIntent = new Intent();
                    //传递参数
                    mIntent.putExtra("currentIndex", 0);//当前点击的位置
                    mIntent.putStringArrayListExtra("imgs_path", imgs_path);
                    mIntent.setClass(ForumDetail.this, FullScreenImages.class);
                    startActivity(mIntent);
                }
            });
            mDisplayImage.displayImage(thumb, descrip_pic);
        }
        // The server's comment count string is shown as it is.
        q_hm_reply.setText(comment);
    }

    /**
     * 选择图片来源（相册或相机）
     */
    @SuppressLint("NewApi")
    public void takePhoto() {
        String[] photo_items = new String[]{getString(R.string.album), getString(R.string.camera)};
        AlertDialog.Builder builder = null;
        // Build.VERSION.SDK is a string and is parsed here. From API 11 on, the Holo light dialog
        // theme is used.
        if (Integer.valueOf(Build.VERSION.SDK) >= 11) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.take_photo)).
                setItems(photo_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int item) {
                        // The items follow photo_items, so index 1 is the camera and 0 is the
                        // album.
                        if (item == 1) {
                            Intent getImageByCamera = new Intent(
                                    "android.media.action.IMAGE_CAPTURE");
                            startActivityForResult(getImageByCamera, REQUEST_CAMERA);
                        } else {
                            Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                            getImage.addCategory(Intent.CATEGORY_OPENABLE);
                            getImage.setType("image/*");
                            startActivityForResult(getImage, REQUEST_ALBUM);
                        }
                    }
                })
                .create();
        builder.show();
    }

    /**
     * 选择图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 判断是否图片
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ALBUM) {
                Uri uri = data.getData();
                Log.i("test", "uri = " + uri.toString());
                try {
                    // Turns the content URI into a file path through the MediaStore DATA column.
                    // Any exception is printed and picPath keeps its old value.
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = managedQuery(uri, projection, null, null,
                            null);
                    if (cursor != null) {
                        this.getContentResolver();
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        // The preview shows a compressed bitmap, but the original file path is
                        // what gets stored for upload.
                        if (FileUtils.isPicture(path)) {
                            Bitmap bitmap = UploadUtil.getSmallBitmap(path);//获得压缩图片
                            sendpic.setImageBitmap(bitmap);
                            picPath = path;
                        } else {
                            Log.i("test", "path not exist or not *.jpg *.png");
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.pic_notAvailable), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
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
                // The camera thumbnail is written to a file named "headIcon.png", so each new shot
                // reuses that name, and picPath points to the saved file.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                sendpic.setImageBitmap(bitmap);
                String savePath = FileUtils.saveBitmap(bitmap, "headIcon.png");
                picPath = savePath;
                Log.i("test", "save head icon path is " + savePath);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 点击回复某一楼，记录回复对象
     */
    class ClickGetReplyFid implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ArrayList<HashMap<String, String>> adapterData = adapter
                    .getData();
            int index = (Integer) v.getTag();
            currentIndex = index;
            //打开键盘，保证回复
            InputMethodManager inputManager = (InputMethodManager) answer_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(answer_edit, 0);
            currentFid = adapterData.get(index).get("fid");
            Log.i("test", "currentIndex = " + currentIndex + ",currentFid = " + currentFid);
        }
    }

    /**
     * 全屏查看图片跳转View
     */
    class FullImgsClick implements View.OnClickListener {
        private ArrayList<String> imgs_path = null;

        public FullImgsClick(ArrayList<String> imgsPath) {
            super();
            imgs_path = imgsPath;
        }

        @Override
        public void onClick(View v) {
            //跳转到全屏展示View
            Intent mIntent = new Intent();
            //传递参数
            mIntent.putExtra("currentIndex", 0);//当前点击的位置
            mIntent.putStringArrayListExtra("imgs_path", imgs_path);
            mIntent.setClass(ForumDetail.this, FullScreenImages.class);
            startActivity(mIntent);
        }
    }

    /**
     * 点击提交
     */
    class ClickReply implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //得到InputMethodManager的实例
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            //隐藏软键盘
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Without a login only the login prompt appears; the text and picture stay in place.
            if (!assertLogin.isLogin()) {
                assertLogin.alertLoginDialog();
            } else {
                reply_content = answer_edit.getText().toString();
                //判断是否无内容也无图片
                if (TextUtils.isEmpty(reply_content) && TextUtils.isEmpty(picPath)) {
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.please_input_or_img), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(reply_content) && !TextUtils.isEmpty(picPath)) {
                    //只有图片，没有内容
                    customProgress = new CustomProgressDialog(ForumDetail.this);
                    customProgress.showDialog("");
                    upLoadPics(picPath);//将图片上传
                } else if (!TextUtils.isEmpty(reply_content) && TextUtils.isEmpty(picPath)) {
                    //只有内容，没有图片
                    customProgress = new CustomProgressDialog(ForumDetail.this);
                    customProgress.showDialog("");
                    replyTopic(reply_content, "");//提交
                } else {
                    //内容和图片都有
                    customProgress = new CustomProgressDialog(ForumDetail.this);
                    customProgress.showDialog("");
                    upLoadPics(picPath);//将图片上传
                }
            }
        }
    }

    /**
     * 评论列表的适配器
     */
    class TopicReplyAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater inflater;
        ArrayList<HashMap<String, String>> data;

        public TopicReplyAdapter(Context mContext, ArrayList<HashMap<String, String>> data) {
            this.mContext = mContext;
            this.inflater = LayoutInflater.from(mContext);
            this.data = data;
        }

        public void setData(ArrayList<HashMap<String, String>> data) {
            this.data = data;
        }

        public ArrayList<HashMap<String, String>> getData() {
            return this.data;
        }

        @Override
        public int getCount() {
            // Gives the same result as data.size(). A null list would fail here.
            return data.isEmpty() ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply adapter positions; the header is not counted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through ViewHolder. That is why visibility is set in both picture
            // branches and listeners are reattached on every bind, so no state carries over from a
            // row's earlier use.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.topic_reply_item, null);

                holder.answer_head_icon = (ImageView) convertView.findViewById(R.id.head_icon);//头像
                holder.answer_head_name = (TextView) convertView.findViewById(R.id.head_name);//用户名
                holder.answer_time = (TextView) convertView.findViewById(R.id.answer_time);//回答时间
                holder.answer_content = (TextView) convertView.findViewById(R.id.answer_content);//回答内容
                holder.descrip_pic = (ImageView) convertView.findViewById(R.id.descrip_pic);//回答图片
                holder.descrip_pic_column = (RelativeLayout) convertView.findViewById(R.id.descrip_pic_column);
                holder.floor = (TextView) convertView.findViewById(R.id.floor);//回答楼层
                holder.reply_him = (Button) convertView.findViewById(R.id.reply_him);//回复对话
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            String head_icon_url = data.get(position).get("photo");//头像
            mDisplayImage.displayImageRoundCorner(head_icon_url, holder.answer_head_icon, 10, R.drawable.avatar);
            holder.answer_head_name.setText(data.get(position).get("nickname"));//昵称
            holder.answer_time.setText(data.get(position).get("reply_time"));//回复时间
            holder.answer_content.setText(data.get(position).get("content"));//回复内容
            String descrip_pic_url = data.get(position).get("thumb");//图片路径
            //是否有图片
            if (TextUtils.isEmpty(descrip_pic_url)) {
                holder.descrip_pic_column.setVisibility(View.GONE);
            } else {
                holder.descrip_pic_column.setVisibility(View.VISIBLE);
                mDisplayImage.displayImage(descrip_pic_url, holder.descrip_pic);
                holder.descrip_pic.setClickable(true);
                ArrayList<String> imgs_path = new ArrayList<String>();
                imgs_path.add(descrip_pic_url);
                holder.descrip_pic.setOnClickListener(new FullImgsClick(imgs_path));
            }
            // The floor label is position + 1, the same number replyTopic puts in the reply
            // prefix.
            holder.floor.setText((position + 1) + getString(R.string.floor));
            // ClickGetReplyFid reads this tag to find which row's fid to reply to.
            holder.reply_him.setTag(position);
            holder.reply_him.setOnClickListener(new ClickGetReplyFid());
            return convertView;
        }

        class ViewHolder {
            ImageView answer_head_icon;//头像
            TextView answer_head_name;//用户名
            TextView answer_time;//回答时间
            TextView answer_content;//回答内容
            ImageView descrip_pic;//回答图片
            RelativeLayout descrip_pic_column;
            TextView floor;//回答楼层
            Button reply_him;//回复对话
        }
    }

    /**
     * Converts dp to px by the screen density, dropping the fraction. For example, 10 at density
     * 1.5 gives 15, and 3 gives 4.5, which becomes 4.
     */
    public int calculatePadding(int padding) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (padding * density);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page-end event goes to the statistics service. It pairs with onResume below.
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
}
