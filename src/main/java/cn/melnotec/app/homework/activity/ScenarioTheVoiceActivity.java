/*
 * Shows the dubbing detail screen for one script and lists its role lines. It reads the script id,
 * title and a serializable video entity from the "initValues" bundle, shows the title and the
 * entity's cover image, and posts the id to the role-content list endpoint. The request callback
 * hands the parsed response to the handler as a message with what 1, which stores it in dataResult
 * and calls dataResultHandle to refill dataList in place and pass it to the list adapter. Messages
 * 101 and 102 show and hide the loading dialog. setData must run before any message arrives,
 * because it creates the dialog, the list and the adapter that the handler path uses.
 */
package cn.melnotec.app.homework.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.ScenarioTheVoiceListAdapter;
import cn.melnotec.app.network_video.myVideo;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.NoScrollListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @content 剧本> 场景>配音
 */
public class ScenarioTheVoiceActivity extends BaseBackActivity {

	private static final String TAG = "ScenarioTheVoiceActivity";

	/* 界面控件定义 */
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.iv_video_icon)
	private ImageView iv_video_icon;
	@ViewInject(R.id.iv_video_play)
	private ImageView iv_video_play;
	@ViewInject(R.id.tv_title)
	private MarqueeView tv_title;
	@ViewInject(R.id.lv_voice)
	private NoScrollListView lv_voice;
	@ViewInject(R.id.video_player)
	private myVideo video_player;
	
	/**
	 * Holds the most recent response map; each message with what 1 replaces it, and null is
	 * allowed.
	 */
	private Map<String, Object> dataResult;

	/**
	 * The handler sends messages with this what value to dataResultHandle; loadData passes it,
	 * along with the handler, to the request callback.
	 */
	private static final int REQUEST_LIST_RESULT_HANDLE = 1;
	/**
	 * The same instance is given to the adapter, so it is cleared and refilled rather than
	 * replaced.
	 */
	private List<VideoEntity> dataList;
	private ScenarioTheVoiceListAdapter listAdapter;
	private VideoEntity videoEntity;
	private boolean operateLimitFlag;
	private String id;// 剧本ID
	private String title;// 标题
	private DialogLoad progressDialog;
	private DisplayImageOptions options;

	/** handler消息处理器 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Returning false also lets the Handler's own handleMessage run. Any exception, such
			// as a bad cast or a null progressDialog, goes to ExceptionUtil instead of crashing
			// the activity.
			try {
				switch (msg.what) {
				case REQUEST_LIST_RESULT_HANDLE:
					// An obj that is not a map throws ClassCastException, and the catch below
					// handles it.
					dataResult = (Map<String, Object>) msg.obj;
					if (dataResult != null) {
						LogUtil.i(TAG, "列表：" + dataResult.toString());
					}
					dataResultHandle();
					break;
				case 101:
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				case 102:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The layout is set and init runs before setData, because setData writes to tv_title
			// and lv_voice.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_scenario_the_voice_detail);
			init();
			setTranslucentStatus(true);
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** 数据初始化 */
	@SuppressWarnings("deprecation")
	@Override
	protected void setData() {
		try {
			// Each key is read only if it is present, so a missing key leaves id, title or
			// videoEntity null.
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				/** 获取ID */
				if (bundle.containsKey("id")) {
					id = bundle.getString("id");
				}
				/** 标题 */
				if (bundle.containsKey("title")) {
					title = bundle.getString("title");
				}
				/** 实体类 */
				if (bundle.containsKey("videoEntity")) {
					videoEntity = (VideoEntity) bundle.getSerializable("videoEntity");
				}
				}
			// 跑马灯效果
			if (StringUtils.isNotEmpty(title)) {
				tv_title.setText(title);
			} else {
				// Used when title is null or empty.
				tv_title.setText("配音详情");
			}

			// The cover shows img_default while loading, for an empty URI and on failure. It is
			// cached in memory and on disk and stretched to the view.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.img_default)
					.showImageForEmptyUri(R.drawable.img_default)
					.showImageOnFail(R.drawable.img_default)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

			// Created before loadData, so the response path and messages 101 and 102 find a
			// dialog.
			progressDialog = new DialogLoad(context, R.style.CustomDialog);
			dataList = new ArrayList<VideoEntity>();
			listAdapter = new ScenarioTheVoiceListAdapter(context, dataList);
			lv_voice.setAdapter(listAdapter);
			// The request is asynchronous; the list fills only when the response message arrives.
			loadData(1);// 请求数据
			// If the bundle had no videoEntity, this throws and the catch below handles it. The
			// list request has already been sent by then.
			if (StringUtils.isNotEmpty(videoEntity.getVideoicon())) {
				imageLoader.displayImage(StringUtils.getImgUrl(videoEntity.getVideoicon()),
						iv_video_icon, options);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** 事件监听处理器 */
	@Override
	protected void addListeners() {
		try {
			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** 加载指定TabId的数据 */
	private void loadData(int tabId) {
		switch (tabId) {
		case 1:
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(1000);
			RequestParams params = RequestUtils.getRequestParams();
			// ucode is added only when it is non-empty; storyid is always sent, even when id is
			// null.
			if (StringUtils.isNotEmpty(biz.getUcode())) {
				params.addBodyParameter("ucode", biz.getUcode());
			}
			params.addBodyParameter("storyid",id);
			http.send(
					HttpRequest.HttpMethod.POST,
					"https://dubbing-api.example/story/roleContentlist.do",
					params,
					new MyHttpRequestCallBack(handler,
							REQUEST_LIST_RESULT_HANDLE));
			LogUtil.i(TAG, Tools.getRequstUrl(params,"https://dubbing-api.example/story/roleContentlist.do"));
			break;
		}
	}

	/** 结果数据后续处理 */
	@SuppressWarnings("unchecked")
	protected void dataResultHandle() {
		try {
			operateLimitFlag = false;// 重置操作限制态
			// Dismissal goes through message 102, so it runs as a later handler pass rather than
			// inside this one.
			if (progressDialog != null && progressDialog.isShowing()) {
				handler.sendEmptyMessage(102);
			}
			if (dataResult != null && !"".equals(dataResult)) {
				// code is compared as the string "200"; any other value leaves the list unchanged.
				if ("200".equals(dataResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) dataResult
							.get("data");
					// Clearing first makes a repeated response replace the rows instead of
					// appending to them.
					if (dataList != null && dataList.size() > 0) {
						dataList.clear();
					}
					// If data or roleContentlist is missing, this throws after dataList was
					// already cleared, and updateData is skipped.
					List<Map<String, Object>> jsonList = (List<Map<String, Object>>) data
							.get("roleContentlist");
					for (int i = 0; i < jsonList.size(); i++) {
						Map<String, Object> content = jsonList.get(i);
						VideoEntity videoentity2 = new VideoEntity();
						videoentity2.setContent(StringUtils.toString(content.get("content")));
						videoentity2.setId(""+StringUtils.toString(content.get("id")));
						videoentity2.setIcon(StringUtils.toString(content.get("icon")));
						videoentity2.setStoryid(""+StringUtils.toString(content.get("story_id")));
						videoentity2.setDub_id(""+StringUtils.toString(content.get("dub_id")));
						videoentity2.setSort(""+StringUtils.toString(content.get("sort")));
						videoentity2.setVoice(StringUtils.toString(content.get("voice")));
						videoentity2.setStime(StringUtils.toString(content.get("stime")));
						videoentity2.setRole_id(""+StringUtils.toString(content.get("role_id")));
						videoentity2.setEtime(StringUtils.toString(content.get("etime")));
						videoentity2.setName(StringUtils.toString(content.get("name")));
						videoentity2.setFromapp(""+StringUtils.toString(content.get("fromapp")));
						dataList.add(videoentity2);
					}
					LogUtil.i(TAG, "当前页数据条数：" + dataList.size());
					// The adapter receives the same list instance together with its size.
					listAdapter.updateData(dataList, dataList.size());
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);// 在 Activity 销毁时移除所有的 Runnable 和
		// Message。
	}
	
	/** 弹出未完成配音时的退出确认对话框 */
	private void createExitAlertDialog() {		
		// The dialog is shown first so its window exists before its content view is replaced. Both
		// buttons below only dismiss it.
		final AlertDialog dlg = new AlertDialog.Builder(context,R.style.CustomDialog).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.scenario_voice_uncomplete_exit_dialog);//设置要显示的试图界面
		// 继续按钮：关闭对话框
		Button btn_go_on = (Button) window.findViewById(R.id.btn_go_on);
		btn_go_on.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {  
					dlg.dismiss();
				}  
			});  
		// 关闭alert对话框架  
		Button btn_beback=(Button)window.findViewById(R.id.btn_beback);
		btn_beback.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {  
					dlg.dismiss();  
				}  
			});  
		}
}
