/*
 * Lets the user pick four gallery images, caption each, and submit them together as a story card.
 * Picks arrive in onActivityResult, which resolves a file path for the slot chosen by witchImg.
 * The submit button checks all eight inputs, then starts a chain of one token request and one
 * upload per image. Each token reply handled by handler leads to imageSignResult, and each upload
 * completion in MyUpCompletionHandler stores the returned hash and key, then either requests the
 * next token or calls loadData to post the whole card. operateLimitFlag, index, total, list_pic
 * and qnpath are shared across these callbacks, and messages 101 and 102 show and hide the
 * progress dialog.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.qiniu.QiNiuUpload;
import cn.melnotec.app.qiniu.http.ResponseInfo;
import cn.melnotec.app.qiniu.storage.UpCompletionHandler;
import cn.melnotec.app.qiniu.storage.UploadOptions;
import cn.melnotec.app.utils.DensityUtil;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建故事卡片
 */
public class CreateStoryCardActivity extends BaseBackActivity {
	
	  private static final String TAG = "CreateStoryCardActivity";

	  /**
	   * Request code for the gallery pick; onActivityResult ignores results that carry any other
	   * code.
	   */
	  private static final int FLAG_REQ_CHOOSE_IMAGE = 1;//选择图片
	  /**
	   * These two codes are handed to MyHttpRequestCallBack and come back as msg.what in handler,
	   * so they must stay distinct from each other and from the dialog codes 101 and 102.
	   */
	  private static final int REQUEST_SUBMIT_HANDLE = 3;
	  private static final int REQUEST_IMG_SIGN_RESULT_HANDLE = 2;//返回图片上传凭证
	  
	  @ViewInject(R.id.tv_title)
	  private MarqueeView tv_title;
	  @ViewInject(R.id.btn_left)
	  private Button btn_left;//返回
	  @ViewInject(R.id.iv_add1)
	  private ImageView iv_add1;//添加第一张图片
	  @ViewInject(R.id.et_add1)
	  private EditText et_add1;//添加第一张图片文字
	  @ViewInject(R.id.iv_add2)
	  private ImageView iv_add2;//添加第二张图片
	  @ViewInject(R.id.et_add2)
	  private EditText et_add2;//添加第二张图片文字
	  @ViewInject(R.id.iv_add3)
	  private ImageView iv_add3;//添加第三张图片
	  @ViewInject(R.id.et_add3)
	  private EditText et_add3;//添加第三张图片文字
	  @ViewInject(R.id.iv_add4)
	  private ImageView iv_add4;//添加第四张图片
	  @ViewInject(R.id.et_add4)
	  private EditText et_add4;//添加第四张图片文字
	  @ViewInject(R.id.btn_sure)
	  private Button btn_sure;//提交
	  
	  private String imgPath1; //图片路径
	  private String imgPath2; //图片路径
	  private String imgPath3; //图片路径
	  private String imgPath4; //图片路径
	  private String etString1; //第一张图片文字
	  private String etString2; //第二张图片文字
	  private String etString3; //第三张图片文字
	  private String etString4; //第四张图片文字
	  /**
	   * Guards against starting a second upload chain; every failure path and the submit reply set
	   * it back to false.
	   */
	  private boolean operateLimitFlag;//提交限制标记
	  private Map<String, Object> submitResult;//提交接口返回结果
	  
	  /**
	   * Which slot (1 to 4) the pending gallery pick belongs to; set by each image's click
	   * listener and read in onActivityResult.
	   */
	  private int witchImg=1;//点击不同图
	  /**
	   * Local file paths in slot order; each upload reads the entry at index.
	   */
	  private List<String> list_pic=new ArrayList<String>();//传到服务器的图片
	  private Map<String, Object> imgTokenResult;//图片签名返回结果
	  private String imgSign="";//图片签名字符串
	  /**
	   * Position in list_pic of the upload in progress; MyUpCompletionHandler advances it, and
	   * resets it to 0 after the last upload.
	   */
	  private int index = 0; // 记录图片上传成功的数量
	  private int total = 0; // 需要上传的图片数量
	  private DialogLoad progressDialog;//加载进度
	  /**
	   * Holds one "hash,key" string per finished upload, appended in completion order; loadData
	   * reads entries 0 to 3.
	   */
	  private List<String> qnpath;//存储图片路径
	  
	  private DisplayImageOptions options;//图片初始化
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		    try {
		    	super.onCreate(savedInstanceState);
		    	setContentView(R.layout.activity_create_story_card_layout);
		    	init();
		    	setTranslucentStatusAndDarkText(true);
		    	// setData creates progressDialog and qnpath, which the submit listener and handler
		    	// use, so it runs before addListeners.
		    	setData();
		    	addListeners();
		    } catch (Exception e) {
		    	ExceptionUtil.handle(e);
		    }
	  }

	  @Override
	  protected void setData() {
		    try {
		    	getIntent().getBundleExtra("initValues");
		    	tv_title.setText("创建故事卡");
		    	// Created once; the handler's 101 and 102 messages show and hide it, and
		    	// MyUpCompletionHandler updates its text.
		    	progressDialog = new DialogLoad(context, R.style.CustomDialog);
				// The same default image stands in while loading, for an empty URI and on failure;
				// bitmaps are drawn with 5 dp corners converted to pixels.
				options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default)
					      .showImageForEmptyUri(R.drawable.img_default)
					      .showImageOnFail(R.drawable.img_default)
					      .cacheInMemory(true)
					      .cacheOnDisk(true)
					      .considerExifParams(true) 
					      .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 5))) // 圆角
					      .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
				qnpath=new ArrayList<String>();
		    } catch (Exception e) {
		    	ExceptionUtil.handle(e);
		    }
	  }

	  @Override
	  protected void addListeners() {
		    try {
		    	//返回
	    		 btn_left.setOnClickListener(new View.OnClickListener() {
		  			  public void onClick(View v) {
		  				  CreateStoryCardActivity.this.finish();
		  			  }
		  		 });
	    		 //添加第一张图片
		    	 iv_add1.setOnClickListener(new View.OnClickListener() {
		  			  public void onClick(View v) {
		  				// Records the slot before launching the picker so onActivityResult knows
		  				// which path and view to update; the other three listeners differ only in
		  				// this number.
		  				witchImg=1;
		  				Intent intent = new Intent();
		    		    intent.setAction(Intent.ACTION_PICK);
		    		    intent.setType("image/*");
		    		    startActivityForResult(intent, FLAG_REQ_CHOOSE_IMAGE);
		  			  }
		  		 });
		    	//添加第二张图片
		    	 iv_add2.setOnClickListener(new View.OnClickListener() {
		  			  public void onClick(View v) {
		  				witchImg=2;
		  				Intent intent = new Intent();
		    		    intent.setAction(Intent.ACTION_PICK);
		    		    intent.setType("image/*");
		    		    startActivityForResult(intent, FLAG_REQ_CHOOSE_IMAGE);
		  			  }
		  		 });
		    	//添加第三张图片
		    	 iv_add3.setOnClickListener(new View.OnClickListener() {
		  			  public void onClick(View v) {
		  				witchImg=3;
		  				Intent intent = new Intent();
		    		    intent.setAction(Intent.ACTION_PICK);
		    		    intent.setType("image/*");
		    		    startActivityForResult(intent, FLAG_REQ_CHOOSE_IMAGE);
		  			  }
		  		 });
		    	 //添加第四张图片
		    	 iv_add4.setOnClickListener(new View.OnClickListener() {
		  			  public void onClick(View v) {
		  				witchImg=4;
		  				Intent intent = new Intent();
		    		    intent.setAction(Intent.ACTION_PICK);
		    		    intent.setType("image/*");
		    		    startActivityForResult(intent, FLAG_REQ_CHOOSE_IMAGE);
		  			  }
		  		 });
		    	 //提交
		    	 btn_sure.setOnClickListener(new View.OnClickListener() {
		  			  public void onClick(View v) {
		  				// Taps that isSoFastClick reports as too quick are dropped before any
		  				// field is read.
		  				if (isSoFastClick()) {
		  		            return;
		  		        }
		  		      else {
		  		    	// Captions are read fresh on each tap, so loadData sends the text as it
		  		    	// stood at the last valid tap.
		  		    	etString1=et_add1.getText().toString();
		  		  	  	etString2=et_add2.getText().toString();
		  		  	  	etString3=et_add3.getText().toString();
		  		  	  	etString4=et_add4.getText().toString();
		  		      
		  		    	// Checks run slot by slot, image before caption, and stop at the first
		  		    	// gap; e.g. with images 1 and 2 set and caption 2 empty, only the
		  		    	// second-caption prompt appears. Each failed check also clears
		  		    	// operateLimitFlag.
		  		    	if(StringUtils.isEmpty(imgPath1)){
		  						Tools.showInfo(context, "请添加第一张图片");
		  						operateLimitFlag = false;
		  					}
		  		    	else if(StringUtils.isEmpty(etString1)){
		  					Tools.showInfo(context, "请添加第一张图片的名字");
		  					operateLimitFlag = false;
		  				}
		  		    	else if(StringUtils.isEmpty(imgPath2)){
		  						Tools.showInfo(context, "请添加第二张图片");
		  						operateLimitFlag = false;
		  					}
		  		    	else if(StringUtils.isEmpty(etString2)){
		  					Tools.showInfo(context, "请添加第二张图片的名字");
		  					operateLimitFlag = false;
		  				}
		  		    	else if(StringUtils.isEmpty(imgPath3)){
		  						Tools.showInfo(context, "请添加第三张图片");
		  						operateLimitFlag = false;
		  					}
		  		    	else if(StringUtils.isEmpty(etString3)){
		  					Tools.showInfo(context, "请添加第三张图片的名字");
		  					operateLimitFlag = false;
		  				}
		  		    	else if(StringUtils.isEmpty(imgPath4)){
		  						Tools.showInfo(context, "请添加第四张图片");
		  						operateLimitFlag = false;
		  					}
		  		    	else if(StringUtils.isEmpty(etString4)){
		  					Tools.showInfo(context, "请添加第四张图片的名字");
		  					operateLimitFlag = false;
		  				}
		  		    	else if(containsEmoji(etString1)||containsEmoji(etString2)||containsEmoji(etString3)||containsEmoji(etString4)){
		  					Tools.showInfo(context, "文字内容请不要带有表情");
		  					operateLimitFlag = false;
		  				}
		  		    	else{
		  		    		// operateLimitFlag stays true from here until the submit reply
		  		    		// arrives or a token request or upload fails, so further taps do
		  		    		// nothing while uploads run. total is read from list_pic at this moment.
		  		    		if (!operateLimitFlag) {
									operateLimitFlag = true;
									list_pic.clear();
									list_pic.add(imgPath1);
									list_pic.add(imgPath2);
									list_pic.add(imgPath3);
									list_pic.add(imgPath4);
									// Clearing qnpath and index discards results from an earlier
									// failed attempt, so a retry uploads all four images again.
									qnpath.clear();
									index = 0;
									total = list_pic.size();
									// The dialog is shown before the first token request;
									// getImageSign starts the chain, and each later upload gets
									// its own fresh token.
									handler.sendEmptyMessage(101);
									getImageSign();
								}
		  		    	}
		  		      }
		  			  }
		  		 });
		    } catch (Exception e) {
		    	ExceptionUtil.handle(e);
		    }
	  } 
	  
	  /**
	   * Only REQUEST_SUBMIT_HANDLE is handled, so any other flag sends nothing; the reply is
	   * routed back to handler under the same code.
	   */
	  private void loadData(final int flag) {
		    try {
		        HttpUtils http = new HttpUtils();
		        // Cache expiry for this client is 1000 * 5 ms, i.e. 5 seconds.
		        http.configCurrentHttpCacheExpiry(1000 * 5);
		        RequestParams params = RequestUtils.getRequestParams();
				String url = "";
				switch(flag){
					case REQUEST_SUBMIT_HANDLE://提交
						// The completion handler queues 102 just before calling here, so this 101
						// is queued after it and the dialog is shown again for the submit.
						handler.sendEmptyMessage(101);
						url = "https://story-api.example/crazystory/saveCrazystory.do";
						params.addBodyParameter("ucode", biz.getUcode());
						params.addBodyParameter("fromapp", "1");//来源
						// Each image goes as a one-element JSON array holding its "hash,key"
						// string, e.g. ["h,android_dadagrowth_1.png"]; image 1 maps to
						// areaicon/areaname, and images 2 to 4 map to
						// figureicon1..3/figurename1..3.
						JSONArray jsonArray = new JSONArray();
						// qnpath.get(0..3) needs four entries, which exist only after all total
						// uploads have completed.
						jsonArray.put(qnpath.get(0));
						params.addBodyParameter("areaicon", jsonArray.toString());//第一张图片
						params.addBodyParameter("areaname", etString1);//第一张文字
						JSONArray jsonArray2 = new JSONArray();
						jsonArray2.put(qnpath.get(1));
						params.addBodyParameter("figureicon1", jsonArray2.toString());//第二张图片
						params.addBodyParameter("figurename1", etString2);//第二张文字
						JSONArray jsonArray3 = new JSONArray();
						jsonArray3.put(qnpath.get(2));
						params.addBodyParameter("figureicon2", jsonArray3.toString());//第三张图片
						params.addBodyParameter("figurename2", etString3);//第三张文字
						JSONArray jsonArray4 = new JSONArray();
						jsonArray4.put(qnpath.get(3));
						params.addBodyParameter("figureicon3", jsonArray4.toString());//第四张图片
						params.addBodyParameter("figurename3", etString4);//第四张文字
						http.send(HttpRequest.HttpMethod.POST, url,params,
		                      new MyHttpRequestCallBack(handler, REQUEST_SUBMIT_HANDLE));
						LogUtil.i(TAG,Tools.getRequstUrl(params, url));
				      break;
		        }
		    } catch (Exception e) {
		    	ExceptionUtil.handle(e);
		    }
		}
	  
	  
	  @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A cancelled pick or any other request code leaves every slot unchanged.
			if (requestCode == FLAG_REQ_CHOOSE_IMAGE && resultCode == RESULT_OK) {
				String sdpath = "";
				if(data!=null){
					Uri uri = data.getData();
					// A URI with an authority is resolved to a file path through the MediaStore
					// DATA column; a URI without one is taken as a plain path.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
						// A failed query returns without touching any slot.
						if (null == cursor) {
							return;
						}
						int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						// If the cursor is empty or the column is absent, sdpath stays empty and
						// the pick is ignored below.
						if (cursor.moveToFirst() && column >= 0) {
							sdpath = cursor.getString(column);
						}
						cursor.close();
					} else {
						sdpath = uri.getPath();
					}
				}
				if (sdpath != null && !sdpath.equals("")) {
					LogUtil.i(TAG, "获取的图片："+sdpath);
					if (witchImg==1) {
						imgPath1=sdpath;
						// A slot is replaced in place only when the list already reaches that
						// position. Otherwise the path is appended. Submit rebuilds list_pic from
						// the four slots in order before uploading.
						if (list_pic.size() > 0) {
							list_pic.remove(0);
							list_pic.add(0, sdpath);
						} else {
							list_pic.add(sdpath);
						}
						imageLoader.displayImage("file:///" + imgPath1, iv_add1, options);
					}
					if (witchImg==2) {
						imgPath2=sdpath;
						if (list_pic.size() > 1) {
							list_pic.remove(1);
							list_pic.add(1, sdpath);
						} else {
							list_pic.add(sdpath);
						}
						imageLoader.displayImage("file:///" + imgPath2, iv_add2, options);
					}
					if (witchImg==3) {
						imgPath3=sdpath;
						if (list_pic.size() > 2) {
							list_pic.remove(2);
							list_pic.add(2, sdpath);
						} else {
							list_pic.add(sdpath);
						}
						imageLoader.displayImage("file:///" + imgPath3, iv_add3, options);
					}
					if (witchImg==4) {
						imgPath4=sdpath;
						if (list_pic.size() > 3) {
							list_pic.remove(3);
							list_pic.add(3, sdpath);
						} else {
							list_pic.add(sdpath);
						}
				    	imageLoader.displayImage("file:///" + imgPath4, iv_add4, options);
					}
					LogUtil.i(TAG, "保存图片："+list_pic.toString());
				}
			}
		}
		
		@SuppressWarnings("unchecked")
		  private Handler handler = new Handler(new Handler.Callback() 
		    {
		      public boolean handleMessage(Message msg) {
		        try
		        {
		          switch (msg.what)
		          {
		        	case REQUEST_IMG_SIGN_RESULT_HANDLE:
		        		// msg.obj is taken as the parsed reply map; a null result still goes to
		        		// imageSignResult, which treats it as a failure.
		        		imgTokenResult = (Map<String, Object>) msg.obj;
		        		if(imgTokenResult != null) {
							LogUtil.i(TAG, "图片token数据已返回");
						}
						imageSignResult();
		        		break;
		        	case REQUEST_SUBMIT_HANDLE:   
		        		submitResult = (Map<String, Object>) msg.obj;
		        		if(submitResult != null) {
							LogUtil.i(TAG, "提交结果：" + submitResult.toString());
						}
		        		try {
							// The flag is cleared and the dialog hidden before the result is
							// examined, so every submit outcome ends the chain and allows a new
							// tap.
							operateLimitFlag = false;
							handler.sendEmptyMessage(102);
							if (submitResult == null
									|| "".equals(submitResult)) {
								Tools.showInfo(context, "网络不给力哦！");
								return false;
							}
							// Success requires the code value to equal the string "200"; a
							// non-String value in the map does not match.
							if ("200".equals(submitResult.get("code"))) {
								Tools.showInfo(context, "提交成功！");
								// Result code 4098 is handed back to the calling activity before
								// it closes.
								setResult(4098);
								finish();
							} else {
								Tools.showInfo(context, "提交失败！");
							}
						} catch (Exception e) {
							ExceptionUtil.handle(e);
						}
		        		break;
		        	//进度条操作	
					case 101: {
						// Each dialog message checks the current state first, so a repeated 101 or
						// 102 does nothing.
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
						break;
					}
					case 102: {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						break;
					}
		          }
		        }
		        catch (Exception e)
		        {
		          ExceptionUtil.handle(e);
		        }
				return false;
		      }
		      });
		
		/**
		 * Fetches a fresh upload token; the reply arrives in handler as
		 * REQUEST_IMG_SIGN_RESULT_HANDLE, which leads to imageSignResult uploading
		 * list_pic.get(index).
		 */
		private void getImageSign() {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = cn.melnotec.app.utils.xutils.util.RequestUtils.getRequestParams2();
			String url = "https://upload-token.example/token/qn_image_upload.do";
			httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new MyHttpRequestCallBack(handler, REQUEST_IMG_SIGN_RESULT_HANDLE));
			
		}
		private void imageSignResult() {
			// Uploads only when the reply holds a data map; otherwise control reaches the failure
			// path at the end, which ends the chain.
			if(imgTokenResult != null && !"".equals(imgTokenResult)) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) imgTokenResult.get("data");
				if(data != null && !"".equals(data)) {
					imgSign = (String) data.get("upload_token");
					LogUtil.i(TAG, "图片token已获取");
					// Each upload gets a new key built from the current time in milliseconds,
					// always with a .png suffix whatever the source format.
					String fileName = "android_dadagrowth_" + System.currentTimeMillis() + ".png";
					QiNiuUpload.upload(fileName, list_pic.get(index), imgSign, new MyUpCompletionHandler(), new UploadOptions(
								null, null, false,
								null, null));
					return;
				}
			}
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			Tools.showInfo(context, "网络不给力哦！");
			
		}
	/**
	 * Runs after each upload, records its result, and decides whether to fetch the next token or
	 * submit the card.
	 */
	private class MyUpCompletionHandler implements UpCompletionHandler {
		@Override
		public void complete(String key, ResponseInfo info, JSONObject res) {
			try {
				try {
					// A missing hash throws JSONException, and a null res throws an exception
					// caught by the outer block; both clear operateLimitFlag and hide the dialog
					// without submitting.
					String p= res.get("hash") + "," + key;
					qnpath.add(p);
					
					// Trace with total 4: after the first upload, index 0 shows "已上传1图片" and 0 <
					// 3, so a token is requested and index becomes 1. After the fourth upload,
					// index 3 fails 3 < 3, so index resets and the card is submitted.
					int i = index+1;
					progressDialog.setText("已上传" + i +"图片");
					if(index < total-1){
						// The next token is requested before index++; imageSignResult reads index
						// only when that token reply is handled.
						getImageSign();
						index++;
					}else{
						index = 0;
						handler.sendEmptyMessage(102);
						loadData(REQUEST_SUBMIT_HANDLE);
					}
									
				} catch (JSONException e) {
					e.printStackTrace();
					operateLimitFlag = false;
					handler.sendEmptyMessage(102);
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
				operateLimitFlag = false;
				handler.sendEmptyMessage(102);
			} 
		}
	}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Drops messages already queued at this point, such as pending dialog or reply
			// messages, so they are not handled against the finished activity.
			handler.removeCallbacksAndMessages(null);
		}
	
}
