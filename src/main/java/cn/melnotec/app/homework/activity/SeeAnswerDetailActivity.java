/*
 * Displays one answer as a view-once page. The Answer arrives serialized in the intent's
 * "initValues" bundle, and the window is marked secure so screenshots cannot capture it. For a
 * viewer who is not the answer's author and whose record has isBuy "0", a three-second countdown
 * starts once the text is shown and any image has loaded. When it ends, or when the user leaves
 * earlier, returnResult snapshots the content, breaks it into a 10 by 5 grid of pieces with a
 * split animation and closes the page. A first view by such a viewer is also reported to the
 * server on a pool thread, and the reply comes back through the same Handler that drives the
 * countdown.
 */
package cn.melnotec.app.homework.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.entity.Answer;
import cn.melnotec.app.photoview.PictureZoomActivity;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyAnimations;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class SeeAnswerDetailActivity extends BaseActivity {
    /**
     * Message codes shared by loadData, the timer task and the handler; each value selects one
     * branch of handleMessage.
     */
    private static final int FLAG_REQUEST_ADD_ANSWER_BROWSE=12;
    private static final int FLAG_REQUEST_CHECK_IMAGE=11;
    private static final String TAG = "SeeAnswerDetailActivity";
    private Button btnGoBack;
    private TextView tvContent;
    private ImageView ivIcon;
    private Answer answer;
    /**
     * Seconds left in the countdown; each tick the handler shows the value and then decrements it,
     * and startTimer resets it to 3.
     */
    private int num=3;
    private Timer timer;
    /**
     * Timer period in milliseconds, so each handler tick is one second.
     */
    private static final int period = 1000;
    private Button btnTimer;
    private LinearLayout ll;
    private RelativeLayout rl;
    /**
     * Last server reply to the browse report; the handler writes it before resultHandle reads it.
     */
    private Map<String,Object> result;
    /**
     * True when the logged-in user wrote the answer; such a user gets no countdown and no break-up
     * effect, and can always open the zoomed image.
     */
    private boolean isMyQuestion;
    private String userid;

    @Override
    protected void onResume(){
        super.onResume();
        StatService.onPageStart(this, "阅后既焚页面");
    }

    protected void onPause(){
        super.onPause();
        StatService.onPageEnd(this,"阅后既焚页面");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_see_answer_detail);
            // FLAG_SECURE keeps the window out of screenshots and off non-secure displays while
            // this page is open.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Login is checked again on return from another activity, so a user with no stored user id
        // is sent to toLogin.
        userid = biz.getUserid();
        if (StringUtils.isEmpty(userid)) {
            toLogin();
        }
    }

    /**
     * 初始化
     */
    protected void init() {
        try {
            btnGoBack = (Button) findViewById(R.id.btn_go_back);
            btnTimer = (Button) findViewById(R.id.btn_timer);
            tvContent = (TextView) findViewById(R.id.tv_answer_detail_content);
            ivIcon = (ImageView) findViewById(R.id.iv_answer_detail_icon);
            ll = (LinearLayout) findViewById(R.id.ll);
            rl = (RelativeLayout) findViewById(R.id.rl);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

    /**
     * 设置数据
     */
    protected void setData() {
        try {
            userid = biz.getUserid();
            if (StringUtils.isEmpty(userid)) {
                toLogin();
            } else {
                Bundle initValues = getIntent().getBundleExtra("initValues");
                // Without an "answer" entry the page stays empty: no content, timer or report is
                // started.
                if (initValues.containsKey("answer")) {
                    answer = (Answer) initValues.getSerializable("answer");
                }
                if (answer != null) {
                    if (userid.equals(answer.getUserid())) {
                        isMyQuestion = true;
                    } else {
                        isMyQuestion = false;
                    }
                    showView();
                    // The view is reported only for someone else's answer that isView still marks
                    // "0"; returnResult sets it to "1" on the answer it hands back.
                    if (!isMyQuestion && "0".equals(answer.getIsView())) {
                        loadData(FLAG_REQUEST_ADD_ANSWER_BROWSE);
                    }
                    // Shows the starting "3秒" before the first tick arrives.
                    btnTimer.setText(num+"秒");
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }


    private void showView() {
        tvContent.setText(answer.getContent());
        // With no image the countdown starts at once; with an image it waits until
        // onLoadingComplete, so the time runs while the picture is visible.
        if(StringUtils.isEmpty(answer.getIcon())){
            ivIcon.setVisibility(View.GONE);
            startTimer();
        }else{
            ivIcon.setVisibility(View.VISIBLE);
            DisplayImageOptions options= new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading) //设置图片在下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.load_failed)//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.load_failed) //设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .build();
            imageLoader.displayImage(answer.getIcon(),ivIcon,options,new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    startTimer();
                }
            });
        }
    }

    private void startTimer() {
        // Only a non-author viewing an answer with isBuy "0" is timed; for everyone else the page
        // stays until they leave. java.util.Timer accepts a given TimerTask only once, so the
        // shared task field allows one countdown per activity instance.
        if(!isMyQuestion && "0".equals(answer.getIsBuy())) {
            timer = new Timer(true);
            // A delay of 0 sends the first tick at once, then one each second: with num at 3 the
            // button shows 3, 2 and 1, and the fourth tick, about three seconds in, ends the page.
            timer.schedule(task, 0, period);
            num=3;
        }
    }

    @Override
    protected void addListeners() {
        try {
            btnGoBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnResult();
                }
            });
            ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full-size zoom view opens for the author or for a viewer whose answer
                    // has isBuy "1"; for anyone else, taps on the image are ignored.
                    if (isMyQuestion || "1".equals(answer.getIsBuy())) {
                        Intent intent = new Intent(context, PictureZoomActivity.class);
                        Bundle initValues = new Bundle();
                        initValues.putString("title", answer.getContent());
                        initValues.putString("icon", answer.getIcon());
                        intent.putExtra("initValues", initValues);
                        context.startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }


    /**
     * Runs on the timer's daemon thread, so it only posts a message; handleMessage updates the
     * views on the main thread, where the handler was created along with the activity.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            handler.sendEmptyMessage(FLAG_REQUEST_CHECK_IMAGE);
        }
    };

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case FLAG_REQUEST_CHECK_IMAGE:
                        // num reaches 0 only after three display ticks; the timer is cancelled
                        // first, so no further ticks arrive while returnResult closes the page.
                        if (num <= 0) {
                            timer.cancel();
                            returnResult();
                        } else {
                            LogUtil.i(TAG, "开始计时："+num);
                            btnTimer.setText(num + "秒");
                            btnTimer.setAnimation(MyAnimations.getMaxAnimation(500));
                            num--;
                        }
                        break;
                    case FLAG_REQUEST_ADD_ANSWER_BROWSE:
                        // msg.obj is the map returned by HttpUtil.getResult, and it is kept in the
                        // field for resultHandle to read.
                        result = (Map<String, Object>) msg.obj;
                        if (result != null) {
                            LogUtil.i(TAG,result.toString());
                        }
                        resultHandle();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    };



    private void loadData(final int flag) {
        // The Thread object serves only as a Runnable for the shared pool, which runs the network
        // call off the main thread.
        Thread loadDataThread = new Thread() {
            public void run() {
                try {
                    List<BasicNameValuePair> params = new ArrayList<>();
                    // Every request carries appkey, a fresh timestamp and a sign derived from that
                    // same timestamp; the flag-specific fields are added after them.
                    params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
                    String timestamp = StringUtils.createTimestamp();
                    params.add(new BasicNameValuePair("timestamp", timestamp));
                    params.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));
                    Message msg = new Message();
                    switch (flag) {
                        case FLAG_REQUEST_ADD_ANSWER_BROWSE:
                            params.add(new BasicNameValuePair("userid", userid));
                            params.add(new BasicNameValuePair("objid", answer.getId()));
                            params.add(new BasicNameValuePair("opttype", "2"));
                            Map<String, Object> result = HttpUtil.getResult("https://api.example/questions2/addBrowseCount.do", params, 2);
                            msg.what = FLAG_REQUEST_ADD_ANSWER_BROWSE;
                            msg.obj = result;
                            break;
                    }
                    // Posting back to the handler moves the reply to the main thread; for any
                    // other flag msg.what stays 0, and handleMessage ignores it through its
                    // default branch.
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    ExceptionUtil.handle(e);
                }
            }
        };
        ThreadPollUtil.getInstance().execute(loadDataThread);
    }

    private void resultHandle() {
        try {
            if (result != null && !"".equals(result)) {
                // Only a code of "1" counts as success; either way the outcome is only logged and
                // the page is not changed.
                if("1".equals(result.get("code"))){
                    LogUtil.i(TAG, "阅读答案数添加成功");
                }else{
                    LogUtil.i(TAG, "阅读答案数添加失败");
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // A repeat count of 0 skips auto-repeat events from a held key, so returnResult runs
            // once per press.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                returnResult();
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops the countdown and drops any tick already queued, so the handler cannot reach
     * returnResult a second time after this call.
     */
    private void returnResult() {
        if (timer != null) {
            timer.cancel();
        }
        handler.removeMessages(FLAG_REQUEST_CHECK_IMAGE);
        Bundle paras = new Bundle();
        // The caller gets the answer marked as viewed, under "initValues" with RESULT_OK,
        // whichever branch below is taken.
        answer.setIsView("1");
        paras.putSerializable("answer", answer);
        Intent intent = new Intent();
        intent.putExtra("initValues", paras);
        setResult(Activity.RESULT_OK, intent);
        if (!isMyQuestion && "0".equals(answer.getIsBuy())) {
            // The content of rl is captured into one bitmap and rl is then hidden, so the grid of
            // pieces added to ll takes its place.
            Bitmap mRawBitmap=getBitmapFromView(rl);
            if (mRawBitmap == null) {
                finish();
                overridePendingTransition(0, R.anim.rotate);
                return;
            }
            rl.setVisibility(View.GONE);
            // 10 rows by 5 columns give 50 pieces; splitImage and GridView receive the same
            // counts, so piece k lands in row k / 5 and column k % 5.
            int row=10;
            int column=5;

            ArrayList<Bitmap> mPartImagesArrayLis= splitImage(mRawBitmap, row,column);
            GridView gridView =new GridView(this,mPartImagesArrayLis,row,column);
            MyAnimations.startAnimationsSplit(gridView,1000);
            ll.addView(gridView);
        }
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Lays the pieces out as row weighted lines of column weighted cells, so the grid fills its
     * parent whatever the size of the pieces.
     */
    private static class GridView extends LinearLayout {
        private ArrayList<Bitmap> mPartImagesArrayLis;
        int row,column;
        public GridView(Context context, ArrayList<Bitmap> mPartImagesArrayLis, int row, int column) {
            super(context);
            this.mPartImagesArrayLis=mPartImagesArrayLis;
            this.row=row;this.column=column;
            init();
        }

        private void init() {
            setOrientation(VERTICAL);
            // Cells past the end of the list, or every cell when the list is null, get empty
            // layouts so the grid keeps its shape.
            int size = mPartImagesArrayLis ==null ? 0 : mPartImagesArrayLis.size();

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.weight = 1;

            for (int i = 0; i < this.row; i++) {
                LinearLayout llLine = new LinearLayout(getContext());
                llLine.setLayoutParams(lp);
                addView(llLine);
                for (int j = 0; j < this.column; j++) {
                    // The row-major index matches the order used by splitImage: with 5 columns, i
                    // = 2 and j = 3 give index 13.
                    int index = this.column * i + j;
                    if (index >= size) {
                        LinearLayout llItem = new LinearLayout(getContext());
                        llItem.setLayoutParams(lp);
                        llLine.addView(llItem);
                    } else {
                        LinearLayout llItem = getView(index, getContext());
                        llItem.setLayoutParams(lp);
                        llLine.addView(llItem);
                    }
                }
            }
        }

        private LinearLayout getView(int position, Context context) {
            LinearLayout ll =new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            // 2dp of padding on each side leaves a small gap between neighbouring pieces.
            int dp_2 = DensityUtil.dip2px(context,2);
            ll.setPadding(dp_2,dp_2,dp_2,dp_2);
            ImageView iv=new ImageView(context);
            // FIT_XY stretches each piece to fill its weighted cell, even when the cell's
            // proportions differ from the piece's.
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams lpIv=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            lpIv.gravity= Gravity.CENTER_HORIZONTAL;
            iv.setLayoutParams(lpIv);
            iv.setImageBitmap(mPartImagesArrayLis.get(position));
            ll.addView(iv);
            return ll;
        }
    }

    public static Bitmap getBitmapFromView(View view) {
        // The bitmap takes the view's current laid-out size; the background, or black when there
        // is none, is painted first and the view is drawn over it.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.BLACK);
        view.draw(canvas);
        return returnedBitmap;
    }

    private ArrayList<Bitmap> splitImage(Bitmap rawBitmap, int row, int column) {
        ArrayList<Bitmap> partImagesArrayList=new ArrayList<>(row*column);
        int rawBitmapWidth=rawBitmap.getWidth();
        int rawBitmapHeight=rawBitmap.getHeight();
        System.out.println("rawBitmapWidth="+rawBitmapWidth+",rawBitmapHeight="+rawBitmapHeight);

        // Integer division: a 1080 by 1500 bitmap split into 5 columns and 10 rows gives 216 by
        // 150 pieces, and any remainder pixels at the right or bottom edge fall in no piece.
        int perPartWidth=rawBitmapWidth/column;
        int perPartHeight=rawBitmapHeight/row;
        System.out.println("perPartWidth="+perPartWidth+",perPartHeight="+perPartHeight);

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                // In that example piece i = 2, j = 3 starts at x = 648 and y = 300; pieces are
                // added row by row, matching GridView's indexing.
                int x=j*perPartWidth;
                int y=i*perPartHeight;
                System.out.println("i="+i+",j="+j+",x="+x+",y="+y);
                Bitmap perBitmap=Bitmap.createBitmap(rawBitmap, x, y, perPartWidth,perPartHeight);
                partImagesArrayList.add(perBitmap);
            }
        }
        System.out.println("size="+partImagesArrayList.size());
        return partImagesArrayList;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
