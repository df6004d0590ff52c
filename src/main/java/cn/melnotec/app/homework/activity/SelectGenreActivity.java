/*
 * Lets the user pick a subject from a two-level list loaded from the server and hands the chosen
 * codes and name back to the caller as an activity result. setData reads the optional showAll and
 * maxType settings and starts loadData, which builds the request on a pool thread and posts the
 * response to the handler. The handler calls resultHandle on the main thread to refill gradeList,
 * which is the list the adapter shows. An item click either returns at once or switches type to 2,
 * sets pid to the chosen parent code and reloads with the children. The fields type, pid,
 * genrepid, genrecid and genrename carry the selection between these steps.
 */
package cn.melnotec.app.homework.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.SelectGradeListViewAdapter;
import cn.melnotec.app.homework.entity.Grade;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;
import cn.melnotec.app.utils.Tools;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 选择科目
 */
public class SelectGenreActivity extends BaseActivity {
	private static final String TAG = "SelectGenreActivity";
	private ListView lvGrade;
	private Button btnGoBack;
	private TextView tvTitle;
	private List<Grade> gradeList;
	private SelectGradeListViewAdapter adapter;
	private Map<String, Object> result;
	/**
	 * When true, resultHandle puts a "全部" entry with code "00" at position 0, and picking it
	 * returns at once.
	 */
	private boolean showAll = false;//显示全部
	/**
	 * Level now shown, sent as the request's type parameter; becomes 2 after a parent is picked
	 * and is decremented by resultHandle when a load comes back empty.
	 */
	private int type = 1;//类型(1：大类，2：子类)
	/**
	 * The default -1 never equals type, so both levels are walked; a caller passing 1 gets the
	 * top-level pick back without loading children.
	 */
	private int maxType = -1;//最大层次：1类，2子类
	/**
	 * Parent code sent with the request: empty for the top level, the chosen parent's code for the
	 * child load.
	 */
	private String pid = "";
	/**
	 * genrepid, genrecid and genrename are the values returned; any not set by a click stays an
	 * empty string.
	 */
	private String genrepid = "";
	private String genrecid = "";
	private String genrename = "";
		
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "选择科目页面"); 
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "选择科目页面");
	}
	@Override
	protected void onDestroy() {
		// Set before the queue is cleared so that a message the pool thread posts afterwards is
		// dropped by handleMessage.
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_grade);
		init();
		setData();
		addListeners();
	}
	@Override
	protected void init() {
		try {
			btnGoBack = (Button) findViewById(R.id.btn_go_back);
			lvGrade = (ListView) findViewById(R.id.lv_select_grade);
			tvTitle = (TextView) findViewById(R.id.tv_select_title);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}		
	}
	@Override
	protected void setData() {
		try {		
			// The bundle is optional; a missing bundle or key keeps the field defaults.
			Bundle initValues=getIntent().getBundleExtra("initValues");
			if(initValues!=null){
				if(initValues.containsKey("showAll")){
					this.showAll = initValues.getBoolean("showAll", false);
				}
				if(initValues.containsKey("maxType")){
					this.maxType = initValues.getInt("maxType", -1);
				}
			}
			tvTitle.setText(R.string.subject);
			// The adapter holds this same list; resultHandle refills it in place and then calls
			// updateData.
			gradeList = new ArrayList<Grade>();
			adapter = new SelectGradeListViewAdapter(SelectGenreActivity.this,gradeList);
			lvGrade.setAdapter(adapter);			
			loadData();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	protected void addListeners() {
		try {
			btnGoBack.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					SelectGenreActivity.this.finish();
					SelectGenreActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			});
			lvGrade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Example with maxType 2: clicking top entry "7" sets genrepid "7", type 2 and
					// pid "7", then loads children; clicking child "12" then returns genrepid "7",
					// genrecid "12" and the child's name. With showAll, "00" at the top returns
					// "00" with an empty name; "00" at level two returns the parent's code and
					// name with genrecid empty.
					Grade genre=adapter.getItem(position);
					if(type==1){
						if(showAll&&"00".equals(genre.getCode())){
							genrepid =genre.getCode();
							returnResult();//返回大类结果
						}else{
							genrepid =genre.getCode();
							genrename =genre.getName();
							if(type == maxType){
								returnResult();//返回大类结果
							}else{
								type=2;
								pid = genrepid;
								// Old entries are cleared before the child load.
								gradeList.clear();
								loadData();//加载子类
							}
						}
					}else if(type==2){
						if(showAll&&"00".equals(genre.getCode())){
							returnResult();//返回大类结果
						}else{
							genrecid=genre.getCode();
							genrename =genre.getName();
							returnResult();//返回子类结果
						}
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	/**
	 * 加载科目数据
	 */
	private void loadData() {
		// The network call runs off the main thread; message 101 shows the progress dialog and
		// message 100 carries the result map, which may be null.
		Thread getCityThread = new Thread() {
			public void run() {
				try {
					handler.sendEmptyMessage(101);
					List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("appkey","YOUR_APP_KEY"));
					String timestamp=StringUtils.createTimestamp();
					params.add(new BasicNameValuePair("timestamp",timestamp));
					// The sign is derived from this timestamp, so both must come from the same
					// value.
					params.add(new BasicNameValuePair("sign",StringUtils.createSign(timestamp)));
					params.add(new BasicNameValuePair("pid",pid));
					params.add(new BasicNameValuePair("type",String.valueOf(type)));
					Map<String, Object> result = HttpUtil.getResult("https://api.homework.example/common2/findSubjectList.do", params,
							2);
					Message msg=Message.obtain(handler, 100, result);
					msg.sendToTarget();
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}
		};
		ThreadPollUtil.getInstance().execute(getCityThread);
	}
	
	/**
	 * UI更新，数据绑定
	 */
	private void resultHandle() {
		try {
			// Message 102 dismisses the progress dialog.
			handler.sendEmptyMessage(102);
			if (result != null && !"".equals(result)) {				
				// A code of "1" marks success; any other code shows the load-failed message.
				if ("1".equals(result.get("code"))) {
					if (gradeList != null && gradeList.size() > 0) {
						gradeList.clear();
					}
					@SuppressWarnings("unchecked")
					Map<String, Object> data = (Map<String, Object>) result.get("data");
					if(showAll){
						Grade subject=new Grade();
						subject.setCode("00");
						subject.setName("全部");
						gradeList.add(subject);
					}
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list=(List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> item = list.get(i);
						Grade grade=new Grade();
						// String.valueOf turns a missing id or name into the text "null".
						grade.setCode(String.valueOf(item.get("id")));
						grade.setName(String.valueOf(item.get("name")));
						gradeList.add(grade);
					}
					LogUtil.i(TAG, "当前页数据条数：" + gradeList.size());
					adapter.updateData(gradeList);
					// Only reachable when showAll is false. A parent with no children steps type
					// back and returns its code and name with genrecid empty.
					if(gradeList.size()==0){
						type--;
						returnResult();
					}
				} else {
					Tools.showInfo(SelectGenreActivity.this, R.string.load_grade_failed);
				}

			} else {
				Tools.showInfo(SelectGenreActivity.this,R.string.network_not_work);
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	private volatile boolean destroyed = false;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// After onDestroy, late messages are ignored so the dialog and views of a finished
			// activity are not touched.
			if (destroyed) {
				return;
			}
			try {
				switch (msg.what) {
				case 100:
					result = (Map<String, Object>) msg.obj;
					if(result!=null){
						LogUtil.i(TAG,result.toString());
					}
					resultHandle();
					break;
				case 101:
					progressDialog.show();
					break;
				case 102:
					progressDialog.dismiss();
					break;
				default:
					break;
				}
				
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};
	/**
	 * 返回查询结果
	 */
	private void returnResult(){
		// Results go into a bundle under the key "genre" with RESULT_OK, then the activity
		// finishes with a right-slide transition.
		Bundle paras=new Bundle();
		paras.putString("genrepid", genrepid);
		paras.putString("genrecid", genrecid);
		paras.putString("genrename", genrename);
		
		Intent intent=new Intent();
		intent.putExtra("genre", paras);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * 重写返回事件
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same slide-out animation as the back button in the title bar.
		SelectGenreActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
