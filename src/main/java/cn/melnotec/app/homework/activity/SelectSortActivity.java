/*
 * Shows a three-column filter. The first column is a fixed list of education levels, the second
 * holds grades loaded for the chosen level, and the third holds subjects loaded for the same
 * level. Clicking column one calls loadData(FLAG_REQUEST_GRADE) and clicking column two calls
 * loadData(FLAG_REQUEST_SUBJECT). A pool thread fetches the data and posts it to the handler,
 * which routes it by msg.what to gradeResultHandler or subjectResultHandler, and these refill
 * twoLists or threeLists. A final pick calls returnResult, which starts QuestionListActivity with
 * the chosen codes and names in an "initValues" bundle and finishes this activity. pposition1 and
 * pposition2 hold the current selections so that clicking the same row again does nothing.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.ListSortAdapter;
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
 * 搜索条件选择页面
 */
public class SelectSortActivity extends BaseActivity {
	private static final String TAG = "SelectSortActivity";
	/**
	 * The request flags also act as msg.what values, so they must stay distinct from 101 and 102.
	 */
	private static final int FLAG_REQUEST_GRADE = 2;
	private static final int FLAG_REQUEST_SUBJECT = 3;
	private ListView listOne;
	private ListView listTwo;
	private ListView listThree;
	private Button btnGoBack;
	private Button btnSearch;
	private List<Grade> oneLists;
	private List<Grade> twoLists;
	private List<Grade> threeLists;
	private ListSortAdapter oneAdapter;
	private ListSortAdapter twoAdapter;
	private ListSortAdapter threeAdapter;
	/**
	 * gradeResult and subjectResult hold the latest responses; they are written only inside the
	 * handler, on the main thread.
	 */
	private Map<String, Object> gradeResult;
	private Map<String, Object> subjectResult;
	/**
	 * Selected index in column one, or -1 when nothing is selected; it is also used to recover the
	 * level name when column three's "全部" is picked.
	 */
	private int pposition1 = -1;
	/**
	 * Reset to -1 whenever the level changes, so any row in the new grade list counts as a new
	 * click.
	 */
	private int pposition2 = -1;
	/**
	 * gradepid is the level code; gradecid is the grade code from column two; gradename is the
	 * name last picked in column one or two.
	 */
	private String gradepid = "";
	private String gradecid = "";
	private String gradename = "";
	
	/**
	 * subjectpid copies the level code; subjectname starts as the level name and gets the subject
	 * name appended.
	 */
	private String subjectpid = "";
	private String subjectcid = "";
	private String subjectname = "";
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "选择分类页面"); 
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "选择分类页面");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_sort);
		init();
		setData();
		addListeners();
	}

	@Override
	protected void init() {
		try {
			btnGoBack = (Button) findViewById(R.id.btn_go_back);
			btnSearch = (Button) findViewById(R.id.btn_search);
			listOne = (ListView) findViewById(R.id.lv_one);
			listTwo = (ListView) findViewById(R.id.lv_two);
			listThree = (ListView) findViewById(R.id.lv_three);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			// INVISIBLE keeps the space of columns two and three reserved while they are empty.
			listTwo.setVisibility(View.INVISIBLE);
			listThree.setVisibility(View.INVISIBLE);
			oneLists=new ArrayList<Grade>();
			// Position 0 is "全部" with an empty code; clicking it returns right away with empty
			// grade and subject codes.
			Grade grade1=new Grade();
			grade1.setCode("");
			grade1.setName("全部");
			Grade grade2=new Grade();
			grade2.setCode("1");
			grade2.setName("小学");
			Grade grade3=new Grade();
			grade3.setCode("2");
			grade3.setName("初中");
			Grade grade4=new Grade();
			grade4.setCode("3");
			grade4.setName("高中");
			Grade grade5=new Grade();
			grade5.setCode("4");
			grade5.setName("大学");
			oneLists.add(grade1);
			oneLists.add(grade2);
			oneLists.add(grade3);	
			oneLists.add(grade4);
			oneLists.add(grade5);
			oneAdapter = new ListSortAdapter(this, oneLists,1);
			listOne.setAdapter(oneAdapter);
			
			twoLists=new ArrayList<Grade>();
			twoAdapter = new ListSortAdapter(this, twoLists,2);
			listTwo.setAdapter(twoAdapter);
			
			threeLists=new ArrayList<Grade>();
			threeAdapter = new ListSortAdapter(this, threeLists,3);
			listThree.setAdapter(threeAdapter);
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
					SelectSortActivity.this.finish();
					SelectSortActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			});
			btnSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, SearchQuestionActivity.class);	
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			listOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Example: clicking position 2 sets gradepid and subjectpid to "2" and both
					// names to "初中". It then shows column two, hides column three and loads grades
					// for "2".
					if(pposition1!=position){
						gradepid=oneLists.get(position).getCode();
						gradecid="";
						subjectpid = gradepid;
						gradename=oneLists.get(position).getName();
						subjectname = gradename;
						if(position==0){
							returnResult();
						}else{
							listTwo.setVisibility(View.VISIBLE);
							listThree.setVisibility(View.INVISIBLE);
							// Each LayoutParams is width 0, height -1 (MATCH_PARENT) and weight 1,
							// so the three columns split the row into equal thirds, invisible ones
							// included.
							listOne.setLayoutParams(new LinearLayout.LayoutParams(0, -1,1));//listview1宽度权重
							listTwo.setLayoutParams(new LinearLayout.LayoutParams(0, -1,1));//listview2宽度权重
							listThree.setLayoutParams(new LinearLayout.LayoutParams(0, -1,1));//listview3宽度权重
							// Clears the old grade selection, since the grade list is about to be
							// replaced.
							pposition2=-1;
							pposition1=position;
							oneAdapter.setSelectedPosition(pposition1);
							oneAdapter.notifyDataSetInvalidated();
							loadData(FLAG_REQUEST_GRADE);
						}						
					}
				}
			});
			listTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Picking position 0 ("全部") sets gradecid to "". The subject load that follows
					// uses subjectpid, which is the level code, so the subject list does not
					// depend on which grade was picked.
					if(pposition2!=position){
						listThree.setVisibility(View.VISIBLE);
						gradecid=twoLists.get(position).getCode();
						gradename=twoLists.get(position).getName();
						pposition2=position;
						twoAdapter.setSelectedPosition(pposition2);
						twoAdapter.notifyDataSetInvalidated();
						loadData(FLAG_REQUEST_SUBJECT);
					}					
				}
			});
			listThree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Position 0 is "全部": the subject code is cleared and the name falls back to
					// the level name. Otherwise, for example, level "初中" and subject "A" give
					// subjectname "初中A".
					if(position>0){
						subjectcid=threeLists.get(position).getCode();
						subjectname = subjectname+threeLists.get(position).getName();
					}else{
						subjectcid="";
						subjectname = oneLists.get(pposition1).getName();
					}
					returnResult();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 加载年级、科目数据
	 */
	private void loadData(final int flag) {
		Thread getCityThread = new Thread() {
			public void run() {
				try {
					handler.sendEmptyMessage(101);
					List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
					// For a flag other than the two handled cases, msg.what stays 0 and the
					// handler ignores the message.
					Message msg=new Message();
					params.add(new BasicNameValuePair("appkey","YOUR_APP_KEY"));
					String timestamp=StringUtils.createTimestamp();
					params.add(new BasicNameValuePair("timestamp",timestamp));
					params.add(new BasicNameValuePair("sign",StringUtils.createSign(timestamp)));
					switch (flag) {
					case FLAG_REQUEST_GRADE:
						params.add(new BasicNameValuePair("pid",gradepid));
						// Both requests always send type 2.
						params.add(new BasicNameValuePair("type",String.valueOf(2)));
						msg.obj = HttpUtil.getResult("https://api.homework.example/common2/findGradeList.do", params,2);
						msg.what=FLAG_REQUEST_GRADE;
						break;
					case FLAG_REQUEST_SUBJECT:
						params.add(new BasicNameValuePair("pid",subjectpid));
						params.add(new BasicNameValuePair("type",String.valueOf(2)));
						msg.obj = HttpUtil.getResult("https://api.homework.example/common2/findSubjectList.do", params,2);
						msg.what=FLAG_REQUEST_SUBJECT;
						break;
					default:
						break;
					}
					
					handler.sendMessage(msg);					
					
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}
		};
		ThreadPollUtil.getInstance().execute(getCityThread);
	}
	
	/**
	 * UI更新，年级数据绑定
	 */
	private void gradeResultHandler() {
		try {
			// Message 102 dismisses the progress dialog before the response is bound.
			handler.sendEmptyMessage(102);
			if (gradeResult != null && !"".equals(gradeResult)) {				
				if ("1".equals(gradeResult.get("code"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> data = (Map<String, Object>) gradeResult.get("data");
					if (twoLists != null && twoLists.size() > 0) {
						twoLists.clear();
					}
					// A "全部" entry with an empty code is always placed at position 0, ahead of the
					// server rows.
					Grade item0=new Grade();
					item0.setCode("");
					item0.setName("全部");
					twoLists.add(item0);
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> item = list.get(i);
						Grade grade=new Grade();
						grade.setCode(String.valueOf(item.get("id")));
						grade.setName(String.valueOf(item.get("name")));
						twoLists.add(grade);
					}
					LogUtil.i(TAG, "当前页数据条数：" + twoLists.size());
					twoAdapter.upDataList(twoLists);
					// Reapplies the highlight; after a level change pposition2 is -1, so no row is
					// marked.
					twoAdapter.setSelectedPosition(pposition2);
					twoAdapter.notifyDataSetChanged();
					
				} else {
					Tools.showInfo(SelectSortActivity.this, R.string.load_grade_failed);
				}

			} else {
				Tools.showInfo(SelectSortActivity.this,R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * UI更新，科目数据绑定
	 */
	private void subjectResultHandler() {
		try {
			handler.sendEmptyMessage(102);
			if (subjectResult != null && !"".equals(subjectResult)) {				
				if ("1".equals(subjectResult.get("code"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> data = (Map<String, Object>) subjectResult.get("data");
					if (threeLists != null && threeLists.size() > 0) {
						threeLists.clear();
					}
					// As with grades, "全部" with an empty code leads the subject list, which is why
					// column three treats position 0 specially.
					Grade item0=new Grade();
					item0.setCode("");
					item0.setName("全部");
					threeLists.add(item0);
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> item = list.get(i);
						Grade grade=new Grade();
						grade.setCode(String.valueOf(item.get("id")));
						grade.setName(String.valueOf(item.get("name")));
						threeLists.add(grade);
					}
					LogUtil.i(TAG, "当前页数据条数：" + threeLists.size());
					threeAdapter.upDataList(threeLists);
				} else {
					Tools.showInfo(SelectSortActivity.this, R.string.load_grade_failed);
				}

			} else {
				Tools.showInfo(SelectSortActivity.this,R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {
				// Dispatches by msg.what: 101 and 102 control the dialog, and the two request
				// flags deliver responses.
				switch (msg.what) {
				case 101:
					progressDialog.show();
					break;
				case 102:
					progressDialog.dismiss();
					break;
				case FLAG_REQUEST_GRADE:
					gradeResult=(Map<String, Object>) msg.obj;
					if(gradeResult!=null){
						LogUtil.i(TAG,"gradeResult"+gradeResult.toString());
					}
					gradeResultHandler();
					break;
				case FLAG_REQUEST_SUBJECT:
					subjectResult=(Map<String, Object>) msg.obj;
					if(subjectResult!=null){
						LogUtil.i(TAG,"subjectResult"+subjectResult.toString());
					}
					subjectResultHandler();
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
		// Instead of setting a result, this starts QuestionListActivity with all six values under
		// "initValues" and finishes, so back navigation skips this picker.
		Intent intent = new Intent(context,QuestionListActivity.class);
		Bundle paras=new Bundle();
		paras.putString("gradepid", gradepid);
		paras.putString("gradecid", gradecid);
		paras.putString("gradename", gradename);
		paras.putString("subjectpid", subjectpid);
		paras.putString("subjectcid", subjectcid);
		paras.putString("subjectname", subjectname);
		intent.putExtra("initValues", paras);
		startActivity(intent);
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
		SelectSortActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
