package cn.melnotec.app.homework.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.constant.Constant;
import cn.melnotec.app.homework.entity.Recommend;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.baidu.mobstat.StatService;

import java.io.File;

public class HelpActivity extends BaseActivity {

	private static final String TAG = "HelpActivity";
	private WebView webview;
	private TextView tvTitle;
	private Button btnBack, btnForward, btnRefresh, btnShare, btnGoback;
	private ProgressBar webViewLoadProgress;
	/**
	 * Set in onRestart so that a return to this screen can reload the present page with a fresh
	 * user code; cleared once that reload has been issued.
	 */
	private boolean isRestart = false;// 判断是否重新启动
	/**
	 * Page selector read from the "initValues" bundle: 1 help, 2 agreement, 3 recommendation, 4
	 * present, 10 download; 0 or any other value falls back to help.
	 */
	private int frompage = 0;
	/** 消息推荐 */
	private Recommend recommend;
	/** 用户编码 */
	private String ucode;
	/**
	 * Pending upload callback from the page; at most one is held, and it is cleared after each
	 * answer.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Target file of the last camera intent, used when the camera returns no data.
	 */
	private String mCameraFilePath;
	private final static int FILECHOOSER_RESULTCODE = 10;

	/**
	 * Receives share results from the handler given to ShareUtils.showShare: what 103 with arg1 1,
	 * 2 or 3 shows a success, error or cancel toast; other values are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 103:
					Platform platform = (Platform) msg.obj;
					switch (msg.arg1) {
					case 1:
						Tools.showInfo(context, "分享成功");
						break;
					case 2:
						Tools.showInfo(context, "分享出错");
						break;
					case 3:
						Tools.showInfo(context, "分享取消");
						break;
					}
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Page-start and page-end statistics use the same page name, so the two calls stay paired.
		StatService.onPageStart(this, "内部浏览器页面");
		if (biz == null)
			biz = new StatusRecordBiz(context);
		webview.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "内部浏览器页面");
		webview.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webview.stopLoading();
		webview.loadUrl("");
		webview.reload();
		webview.destroy();
		ShareSDK.stopSDK(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isRestart = true;
		if (biz == null)
			biz = new StatusRecordBiz(context);
		// The user code is read again here, so a login made on another screen is used after
		// returning.
		ucode = biz.getUcode();
		if (isRestart) {
			if (frompage == 4) {
				// Only the present page is reloaded, and only with a non-empty code; otherwise the
				// current page stays as it was.
				if (!StringUtils.isEmpty(ucode))
					webview.loadUrl(Constant.presentUrl + "&fromapp=1&ucode="
							+ ucode);
				isRestart = false;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The share SDK is started before any share can be shown and is stopped in onDestroy.
			ShareSDK.initSDK(context);
			setContentView(R.layout.activity_help);
			// init must run before setData and addListeners, because both use the views it looks
			// up.
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void init() {
		try {
			btnGoback = (Button) findViewById(R.id.btn_help_back);
			btnShare = (Button) findViewById(R.id.btn_share);
			btnShare.setVisibility(View.INVISIBLE);
			btnBack = (Button) findViewById(R.id.btn_back);
			btnBack.setEnabled(false);
			btnForward = (Button) findViewById(R.id.btn_forward);
			btnForward.setEnabled(false);
			btnRefresh = (Button) findViewById(R.id.btn_refresh);
			btnRefresh.setEnabled(false);
			tvTitle = (TextView) findViewById(R.id.tv_title);
			webview = (WebView) findViewById(R.id.wv_help_message_detail);
			webViewLoadProgress = (ProgressBar) findViewById(R.id.pb_movement_webView_progressBar);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void setData() {
		try {
			WebSettings settings = webview.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setAllowFileAccess(true);
			// With caching off, every load and reload fetches the page from the network.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setDatabaseEnabled(true);
			settings.setGeolocationEnabled(true);
			settings.setDomStorageEnabled(true);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			// setDisplayZoomControls exists only from API 11, so on older devices the on-screen
			// zoom buttons stay as the default.
			if (Build.VERSION.SDK_INT >= 11)
				settings.setDisplayZoomControls(false);
			webview.requestFocus();
			// 为webview设置点击事件
			webview.setWebViewClient(new MyWebViewClient());
			webview.setWebChromeClient(new MyWebChromeClient());
			// If the intent has no "initValues" bundle, the next line throws and the exception
			// goes to ExceptionUtil.handle, leaving the page blank.
			Bundle initValues = getIntent().getBundleExtra("initValues");
			if (initValues.containsKey("frompage")) {
				frompage = initValues.getInt("frompage");
			}
			// Relies on biz already being set; onResume only creates it later in the lifecycle.
			ucode = biz.getUcode();
			// Each branch adds "&fromapp=1", plus "&ucode=" when a code is stored, as extra query
			// parameters on a base URL that already has a query.
			if (frompage == 1) {
				if (StringUtils.isEmpty(biz.getUcode()))
					webview.loadUrl(Constant.helpUrl + "&fromapp=1");
				else
					webview.loadUrl(Constant.helpUrl + "&fromapp=1&ucode="
							+ ucode);
				tvTitle.setText(R.string.more_help);
			} else if (frompage == 2) {
				webview.loadUrl(Constant.agreementUrl + "&fromapp=1");
				tvTitle.setText(R.string.register_agreement);
			} else if (frompage == 3) {
				btnShare.setVisibility(View.VISIBLE);
				recommend = (Recommend) initValues
						.getSerializable("recommend");
				// The user code goes only to hosts of the app's own URLs; for example, a
				// recommendation on another host is loaded with just "&fromapp=1".
				if (StringUtils.isEmpty(biz.getUcode())
						|| !isAppHost(recommend.getUrl()))
					webview.loadUrl(recommend.getUrl() + "&fromapp=1");
				else
					webview.loadUrl(recommend.getUrl() + "&fromapp=1&ucode="
							+ ucode);
				tvTitle.setText(recommend.getName());
			} else if (frompage == 4) {
				webview.loadUrl(Constant.presentUrl + "&fromapp=1");
				tvTitle.setText(R.string.about_present);
			}else if (frompage == 10) {
				webview.loadUrl("http://m.app-host.example/index.php?c=twocode&m=scanapp&appname=51ts");
				tvTitle.setText("下载");
			} else {
				if (StringUtils.isEmpty(biz.getUcode()))
					webview.loadUrl(Constant.helpUrl + "&fromapp=1");
				else
					webview.loadUrl(Constant.helpUrl + "&fromapp=1&ucode="
							+ ucode);
				tvTitle.setText(R.string.more_help);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnGoback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				}
			});
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					webview.goBack();
				}
			});
			btnForward.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					webview.goForward();
				}
			});
			btnRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both branches reload the current page, except right after a restart on the
					// present page, which loads the present URL again with the current code.
					if (isRestart) {
						if (frompage == 4) {
							if (StringUtils.isEmpty(ucode))
								webview.loadUrl(Constant.presentUrl
										+ "&fromapp=1");
							else
								webview.loadUrl(Constant.presentUrl
										+ "&fromapp=1&ucode=" + ucode);
							isRestart = false;
						} else {
							webview.reload();
						}
					} else
						webview.reload();
				}
			});
			btnShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shares the recommendation's name, description, icon and URL; results come
					// back through the handler above.
					ShareUtils.showShare(false, null,
							getApplicationContext(), handler,
							recommend.getName(), recommend.getDescribe(),
							recommend.getIcon(), recommend.getUrl());
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * True when the URL's host matches, ignoring case, the host of the help, present or agreement
	 * URL; a null URL, a URL without a host, or null constants give no match.
	 */
	private boolean isAppHost(String url) {
		if (url == null)
			return false;
		String host = Uri.parse(url).getHost();
		if (host == null)
			return false;
		String[] appUrls = { Constant.helpUrl, Constant.presentUrl,
				Constant.agreementUrl };
		for (String appUrl : appUrls) {
			if (appUrl == null)
				continue;
			String appHost = Uri.parse(appUrl).getHost();
			if (appHost != null && appHost.equalsIgnoreCase(host))
				return true;
		}
		return false;
	}

	/**
	 * A chooser whose main entry picks an image from any openable source, with the camera offered
	 * as an extra choice; building it also sets mCameraFilePath.
	 */
	private Intent createDefaultOpenableIntent() {
		// Create and return a chooser with the default OPENABLE
		// action and the camera option.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");

		Intent chooser = createChooserIntent(createCameraIntent());
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		return chooser;
	}

	private Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
		return chooser;
	}

	/**
	 * Each call points the camera at a new file named by the current time in milliseconds, for
	 * example DCIM/browser-photos/123456.jpg, and creates the folder if it is missing.
	 */
	private Intent createCameraIntent() {
		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		File externalDataDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDataDir = new File(externalDataDir.getAbsolutePath()
				+ File.separator + "browser-photos");
		cameraDataDir.mkdirs();
		mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator
				+ System.currentTimeMillis() + ".jpg";
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(mCameraFilePath)));
		return cameraIntent;
	}

	private Intent createCamcorderIntent() {
		return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	}

	private Intent createSoundRecorderIntent() {
		return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A gallery pick returns its Uri in data; the camera writes to mCameraFilePath and returns
		// no data, which the second check handles.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage) {
				return;
			}
			Uri result = null;
			if (data != null && resultCode == Activity.RESULT_OK) {
				result = data.getData();
			}
			// If there is not data, then we may have taken a photo
			if (result == null && data == null && resultCode == Activity.RESULT_OK) {
				File cameraFile = new File(mCameraFilePath);
				if (cameraFile.exists()) {
					result = Uri.fromFile(cameraFile);
					// Scan the file on the side of the pictures to be added to
					// the system pictures database, album show
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
				}
			}
			// A cancel delivers null, so the page's request still ends and a later request is
			// accepted.
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Back and forward are enabled again on every progress step, so they follow the
			// WebView's history after each navigation.
			if (webview.canGoBack()) {
				btnBack.setEnabled(true);
			} else {
				btnBack.setEnabled(false);
			}
			if (webview.canGoForward()) {
				btnForward.setEnabled(true);
			} else {
				btnForward.setEnabled(false);
			}
			// At 100 the bar is hidden and refresh enabled; for example, at 40 the bar shows 40
			// and refresh stays disabled until loading finishes.
			if (newProgress == 100) {
				btnRefresh.setEnabled(true);
				webViewLoadProgress.setVisibility(View.GONE);
			} else {
				btnRefresh.setEnabled(false);
				webViewLoadProgress.setVisibility(View.VISIBLE);
				webViewLoadProgress.setProgress(newProgress);
			}
		}
		// 网页文件上传回调
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// All three overloads end in the two-argument version; the accept type and capture
			// hint are ignored, so images are always offered.
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// A second request while one is pending is dropped, so the first callback is the one
			// answered.
			if (mUploadMessage != null)
				return;
			mUploadMessage = uploadMsg;
			startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}
	}

	// 拦截 homework:// 链接，交给系统打开
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean flage = false;
			// The scheme is matched anywhere in the URL; returning true stops the WebView from
			// loading it, while other links keep the default handling.
			if (url.contains("homework://")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				flage = true;
			} else {
				flage = super.shouldOverrideUrlLoading(view, url);
			}
			return flage;
		}

	}

}
