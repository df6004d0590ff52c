/*
 * Lets the user pick a grade and then, optionally, a class under it, and returns the choice to the
 * calling activity. Each level is fetched by a POST whose callback posts the response map to the
 * handler, which stores it in result and calls resultHandle to fill gradeList. Item clicks either
 * finish with the picked codes or switch type to the second level and reload with pid set to the
 * picked grade code. Messages 101 and 102 show and hide the loading dialog around each request.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.Grade;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.SelectGradeListViewAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.view.DialogLoad;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 
 * 
 * 年级选择
 */
public class SelectGradeActivity extends BaseBackActivity{

	private static final String TAG = "SelectGradeActivity";
	/**
	 * Serves both as the request code passed to loadData and as the message what value that the
	 * handler treats as a finished response.
	 */
	private final int REQUEST_GRADE_HANDLE=1; 
	public DialogLoad progressDialog;
	private Button btnGoBack;
	private ListView lvGrade;
	private List<Grade> gradeList;
	private SelectGradeListViewAdapter adapter;
	//是否显示全部
	private boolean showAll=false;
	//当前加载哪个类型的数据，1：年级，2：班级
	private int type=1;
	//加载到哪个层级，父机构为1，子机构为2
	private int maxType=-1;
	//父机构ID
	private String pid="";
	//父机构编码
	private String gradepid="";
	//机构名称
	private String gradename="";
	//子机构编码
	private String gradecid="";
	/**
	 * Written by the handler, then read by resultHandle on the same thread right after.
	 */
	private Map<String, Object> result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_grade);
		init();
		setTranslucentStatusAndDarkText(true);
		setData();
		addListeners();
	}
	
	
	@Override
	protected void setData() {
		try{
			progressDialog = new DialogLoad(context, R.style.CustomDialog);		
			btnGoBack = (Button) findViewById(R.id.btn_left);
			lvGrade = (ListView) findViewById(R.id.lv_select_grade);
			// Both keys are optional; without them the list has no "全部" row, and maxType stays -1,
			// which never equals type, so a grade click always goes on to the class level.
			Bundle initValues=getIntent().getBundleExtra("initValues");
			if(initValues!=null){
				if(initValues.containsKey("showAll"))showAll=initValues.getBoolean("showAll", false);
				if(initValues.containsKey("maxType"))maxType=initValues.getInt("maxType", -1);
			}
			gradeList=new ArrayList<Grade>();
			adapter=new SelectGradeListViewAdapter(this, gradeList);
			lvGrade.setAdapter(adapter);
			// The first request sends type 1 and an empty pid.
			loadData(REQUEST_GRADE_HANDLE);
		}catch(Exception e){
			ExceptionUtil.handle(e);
		}
	}


	@Override
	protected void addListeners() {
		try{
			btnGoBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SelectGradeActivity.this.finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			});
			lvGrade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Grade item=adapter.getItem(position);
					// Picking "00" at grade level returns at once with gradepid "00" and empty
					// gradename and gradecid.
					if(type==1){
						//年级
						if(showAll&&"00".equals(item.getCode())){
							//显示全部
							gradepid=item.getCode();
							returnResult();
						}else{
							gradepid=item.getCode();
							gradename=item.getName();
							// With maxType 1 the grade choice ends the selection; any other value
							// moves on to classes.
							if(type==maxType){
								returnResult();
							}else{
								// gradeList is cleared here because resultHandle only appends, so
								// the class rows would otherwise follow the grade rows.
								type=2;
								pid=gradepid;
								gradeList.clear();
								loadData(REQUEST_GRADE_HANDLE);
							}
						}
					}else if(type==2){
						//班级
						if(showAll&&"00".equals(item.getCode())){
							//显示全部
							returnResult();
						}else{
							gradecid=item.getCode();
							gradename=item.getName();
							returnResult();
						}
					}
				}
			});
		}catch(Exception e){
			ExceptionUtil.handle(e);
		}
	}
	

	/** 加载数据
	 * @param requestCode
	 */
	private void loadData(int requestCode) {
		switch(requestCode) {
			case REQUEST_GRADE_HANDLE:{
				HttpUtils http=new HttpUtils();
				http.configDefaultHttpCacheExpiry(5000L);
				RequestParams params= RequestUtils.getRequestParams();
				// The dialog is shown before sending; resultHandle dismisses it when the response
				// arrives.
				handler.sendEmptyMessage(101);
				params.addBodyParameter("pid", pid);
				params.addBodyParameter("type", String.valueOf(type));
				// The callback gets the handler and code 1, matching the handler case that runs
				// resultHandle.
				http.send(HttpRequest.HttpMethod.POST, "https://api.example/common2/findGradeList.do",params,new MyHttpRequestCallBack(handler,REQUEST_GRADE_HANDLE));
				LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.example/common2/findGradeList.do"));
			
		    		break;
			}
		}
	}

	
	
	@SuppressWarnings("unchecked")
	private void resultHandle(){
		try{
			// Dismissed first, so the dialog closes on success, error code and null response
			// alike.
			handler.sendEmptyMessage(102);
			if(result!=null&&!"".equals(result)){
				// Only code "1" counts as success; any other code shows the load-failed message
				// and leaves the list unchanged.
				if("1".equals(result.get("code"))){
					Map<String, Object> page=(Map<String, Object>) result.get("data");
					// The "全部" row is added before the server rows, so it is always at position 0.
					if(showAll){
						//显示全部，需要加上
						Grade g=new Grade();
						g.setCode("00");
						g.setName("全部");
						gradeList.add(g);
					}
					List<Map<String, Object>> rows=(List<Map<String, Object>>) page.get("Rows");
					for(int i=0;i<rows.size();i++){
						Map<String, Object> row=rows.get(i);
						Grade g=new Grade();
						g.setCode(String.valueOf(row.get("id")));
						g.setName(String.valueOf(row.get("name")));
						gradeList.add(g);
					}
					LogUtil.i(TAG, "当前页数据条数："+gradeList.size());
					adapter.updateData(gradeList);
					// An empty level ends the selection: for example, a grade with no classes
					// decrements type from 2 to 1 and returns gradepid and gradename of that grade
					// with gradecid empty. With showAll set the list holds at least the "全部" row,
					// so this never fires.
					if(gradeList.size()==0){
						type--;
						returnResult();
					}
				}else {
					Tools.showInfo(SelectGradeActivity.this,R.string.load_grade_failed);
				}
			}else{
				Tools.showInfo(SelectGradeActivity.this,R.string.network_not_work);
			}
		}catch(Exception e){
			ExceptionUtil.handle(e);
		}
	}
	
	
	
	
	/**
	 * 关闭当前页并返回处理结果
	 */
	private void returnResult() {
		// Fields not set by the clicks stay as empty strings in the returned bundle.
		Bundle paras=new Bundle();
		paras.putString("gradepid", gradepid);
		paras.putString("gradecid", gradecid);
		paras.putString("gradename", gradename);
		Intent intent=new Intent();
		intent.putExtra("grade", paras);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			try{
				switch (msg.what) {
					case 101:{
						progressDialog.show();
						break;
					}case 102:{
						progressDialog.dismiss();
						break;
					}case REQUEST_GRADE_HANDLE:{
						result=(Map<String, Object>) msg.obj;
						if(result!=null)
							LogUtil.i(TAG, "年级数据："+result.toString());
						resultHandle();
						break;
					}
				} 
			}catch(Exception e){
				ExceptionUtil.handle(e);
			}
							
			// Returning false lets the Handler also run its own handleMessage after this callback.
			return false;
		}
	});

	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	

	@Override
	protected void onResume(){
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name so each visit is counted as
		// one page view.
		StatService.onPageStart(this, "选择年级页面");
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "选择年级页面");
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so a pending response or dialog message is not handled after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
	
	
}
