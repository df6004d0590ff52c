/*
 * Lets the user write a text answer to a Question passed in through the "initValues" bundle,
 * optionally attach one picked image, and submit it. With no image, submitting posts the answer at
 * once. With an image, it first requests an upload token (handler message 50), then uploads the
 * file through QiNiuUpload, keeps the returned hash and key in `hash`, and posts the answer with
 * that value attached. Every network reply comes back through the shared Handler. Message 400
 * carries the answer reply or marks a failure and leads to resultHandle, which on code "1" posts
 * an EventBus event and closes the screen.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.MessageEvent;
import cn.melnotec.app.entity.Question;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.upload_dongtai_adapter;
import cn.melnotec.app.qiniu.QiNiuUpload;
import cn.melnotec.app.qiniu.http.ResponseInfo;
import cn.melnotec.app.qiniu.storage.UpCancellationSignal;
import cn.melnotec.app.qiniu.storage.UpCompletionHandler;
import cn.melnotec.app.qiniu.storage.UpProgressHandler;
import cn.melnotec.app.qiniu.storage.UploadOptions;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.utils.xutils.util.RequestUtils;
import cn.melnotec.app.view.NoScrollGridView;
import cn.melnotec.app.view.progresspopwindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图文讲解
 *
 */
public class Graphic_explanation extends BaseBackActivity {
	ImageView img_back;
	TextView tv_upload;
	EditText editText;
	NoScrollGridView gridView;
	LinearLayout layout_addPic;
	Question question ;
	private static final int FLAG_REQ_CHOOSE_IMAGE = 1;
	progresspopwindow progresspopwindow ;
	upload_dongtai_adapter adapter;
	Map<String, Object> pictureTokenResult;
	Map<String, Object> requestResult ;
	/**
	 * Built during construction on the UI thread, so its callbacks run there. Messages 600 and 700
	 * from MyUpProgressHandler2 match neither branch and have no effect.
	 */
	Handler handler=new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 50){
				pictureTokenResult = (Map<String, Object>) msg.obj;
				if(pictureTokenResult!= null){
					LogUtil.i("获取picturesign", pictureTokenResult.toString());
				}
				// Runs even when the token reply is null; audioSignResultHandle then falls through
				// to a 400 message.
				audioSignResultHandle();

			}
			if (msg.what == 400) {
				// Only the answer reply, or a failed token request or image upload, closes the
				// progress window, so with a picture it stays up through all three steps.
				progresspopwindow.dismiss();
				requestResult = (Map<String, Object>) msg.obj;
				if(requestResult!= null){
					LogUtil.i("提问结果",requestResult.toString());
				}
				resultHandle();
			}
			return false;
		}
	});
	/**
	 * The adapter holds this same list, so every change here is followed by notifyDataSetChanged
	 * or setAdapter to redraw the grid.
	 */
	private List<String> list_pic = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graphic_explanation);
		// initView must run before setData, which uses gridView. addListeners must follow setData,
		// because it registers on the adapter created there.
		init();
		initView();
		setData();
		addListeners();
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_upload = (TextView) findViewById(R.id.tv_upload);
		editText = (EditText) findViewById(R.id.editText);
		gridView = (NoScrollGridView) findViewById(R.id.NoScrollGridView);
		layout_addPic = (LinearLayout) findViewById(R.id.layout_addPic);
	}

	@Override
	protected void setData() {
		// If the bundle or its "data" key is missing, question stays null, and upload later reads
		// it.
		Bundle bundle = getIntent().getBundleExtra("initValues");
		if(bundle != null){
			if(bundle.containsKey("data")){
				question = (Question) bundle.getSerializable("data");
			}
		}
		progresspopwindow =new progresspopwindow(this,"正在上传,请稍后");

		DisplayMetrics metric = new DisplayMetrics();
		Graphic_explanation.this.getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		int widthPixels = metric.widthPixels;
		adapter = new upload_dongtai_adapter(list_pic, widthPixels,
				getApplicationContext());
		gridView.setAdapter(adapter);
	}

	@Override
	protected void addListeners() {
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		layout_addPic.setOnClickListener(new View.OnClickListener() {// 选择图片
			@Override
			public void onClick(View arg0) {
				// The picker only opens while the list is empty, so at most one image is picked
				// through this button.
				if (list_pic.size() > 0) {
					Toast.makeText(getApplication(), "只能选择一张图片",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, FLAG_REQ_CHOOSE_IMAGE);
				}
			}
		});

		adapter.delete_pic(new upload_dongtai_adapter.DeleteListener() {
			@Override
			public void del_lis(int position) {
				// The position comes from the adapter's delete callback and indexes straight into
				// the shared list.
				list_pic.remove(position);
				adapter.notifyDataSetChanged();
			}
		});
		tv_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString().trim();
				// The text is trimmed first, so whitespace-only input counts as empty.
				if(content.equals("")){
					Toast.makeText(context,"请输入讲解内容", Toast.LENGTH_SHORT).show();
				}else{
					if (Tools.containsEmoji(content)){
						Toast.makeText(getApplication(),"不能含有表情",Toast.LENGTH_SHORT).show();
					}else {
						// Shown before either branch; only a 400 message dismisses it.
						up_progress();
						if(list_pic.size()>0){
							getImageSign();
						}else {
							upload();
						}
					}

				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FLAG_REQ_CHOOSE_IMAGE && resultCode == RESULT_OK) {
			String sdpath = "";
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority, as from a content provider, is resolved through the
				// MediaStore DATA column. Without one, the URI path is used directly as a file
				// path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = context.getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA }, null,
							null, null);
					if (null == cursor) {
						return;
					}
					if (cursor.moveToFirst()) {
						int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (index >= 0) {
							sdpath = cursor.getString(index);
						}
					}
					cursor.close();
				} else {
					sdpath = uri.getPath();
				}
			}
			// sdpath stays empty when the cursor has no row or no DATA column, and then nothing is
			// added.
			if(sdpath!= null && !sdpath.equals("")){
				list_pic.add(sdpath);
				if (list_pic.size()>0) {
					gridView.setAdapter(adapter);
				}
			}
		}
	}
	// 进度框
	public void up_progress() {
		progresspopwindow.showAtLocation(findViewById(R.id.layout), Gravity.CENTER, 0, 0);
	}
	//上传图片（获取签名）
	private void getImageSign() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = RequestUtils.getRequestParams2();
		String url = "https://apitest.api.example/token/qn_image_upload.do";
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new MyHttpRequestCallBack(handler, 50));
	}
	private  void audioSignResultHandle(){
		// Expects a reply shaped like {"data":{"upload_token":...}}. If the reply or its data is
		// null, execution reaches the 400 message, whose obj is null, so resultHandle shows the
		// network error.
		if(pictureTokenResult != null && !"".equals(pictureTokenResult)){
			@SuppressWarnings("unchecked")
			Map<String,Object> data=(Map<String,Object>)pictureTokenResult.get("data");
			if(data != null && !"".equals(data)){
				String imgSign = (String) data.get("upload_token");
				// The current time in milliseconds makes the name, e.g. 12345 gives
				// "android_dadagrowth_12345.png".
				String imgFileName = "android_dadagrowth_" + System.currentTimeMillis()	+ ".png";
				// 获取数据成功，执行上传图片操作
				QiNiuUpload.upload(imgFileName, list_pic.get(0), imgSign,
						new MyUpCompletionHandler2(), new UploadOptions(null, null,false, new MyUpProgressHandler2(), new MyUpCancellationSignal()));
				return;
			}
		}
		handler.sendEmptyMessage(400);
	}
	/**
	 * Read by MyUpCancellationSignal. It starts false, so an upload goes ahead unless it is set.
	 */
	private boolean isCancelToQiNiu;
	private class MyUpProgressHandler2 implements UpProgressHandler {

		@Override
		public void progress(String key, double percent) {
			// percent runs from 0.0 to 1.0 and the cast truncates. For example, 0.457 sends what
			// 700 with arg1 45, and exactly 1.0 sends what 600.
			int percentsProgress = (int) (percent * 100);
			if (percentsProgress == 100) {
				Message msg = handler.obtainMessage();
				msg.what = 600;
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				msg.arg1 = percentsProgress;
				msg.what = 700;
				handler.sendMessage(msg);
			}

		}
	}

	private class MyUpCancellationSignal implements UpCancellationSignal {

		@Override
		public boolean isCancelled() {
			LogUtil.i("qiniu","-----------------------------------------------q");
			return isCancelToQiNiu;
		}
	}

	private class MyUpCompletionHandler2 implements UpCompletionHandler {

		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			try {
				// Stores "<hash>,<key>" for upload. A null response, or one with no "hash" field,
				// throws; the catch then sends 400 so the progress window closes.
				hash = response.get("hash") + "," + key;
				upload();
			} catch (Exception e) {
				ExceptionUtil.handle(e);
				handler.sendEmptyMessage(400);
			}
		}
	}
	//上传内容
	String hash="";
	public void upload() {
		HttpUtils http = new HttpUtils();
		// Cached replies expire after 1000 ms.
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = cn.melnotec.app.utils.RequestUtils.getRequestParams();
		params.addBodyParameter("cuserid",biz.getUserid());
		params.addBodyParameter("quserid",question.getUserid());
		params.addBodyParameter("questionid",question.getId());
		params.addBodyParameter("fromapp","1");
		params.addBodyParameter("content",editText.getText().toString().trim());
		// 已上传图片时附带图片信息
		if (!hash.equals("")) {
			JSONArray jary = new JSONArray();
			jary.put(hash);
			params.addBodyParameter("icons", jary.toString());
			params.addBodyParameter("sicons", jary.toString());
		}
		LogUtil.i("http", Tools.getRequstUrl(params, "https://api.example/questions2/answerQuestionNew.do"));
		// The reply arrives as message 400, which dismisses the progress window and calls
		// resultHandle.
		http.send(HttpRequest.HttpMethod.POST,"https://api.example/questions2/answerQuestionNew.do", params,
				new MyHttpRequestCallBack(handler,400));
	}

	private  void resultHandle(){
		try {
			// The code is compared as the String "1". A numeric value in the map would not equal
			// it and would show the failure message.
			if (requestResult != null && !"".equals(requestResult)) {
				if ("1".equals(requestResult.get("code"))) {
					Tools.showInfo(context, "回答成功");
					EventBus.getDefault().post(new MessageEvent("load_daan"));
					finish();
				}else{
					Tools.showInfo(context, "回答问题失败");
				}
			}else{
				// Reached when the 400 message carried no result, whether from a failed request, a
				// token reply with no data, or a failed image upload.
				Tools.showInfo(Graphic_explanation.this,R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}
}
