/*
 * Shows another user's profile page: the header with avatar, name and counts, the follow state,
 * and a paged list of their posts, with voice, video and picture playback from that list. onCreate
 * runs setData and then addListeners. setData reads hisuserid and hisucode from the "initValues"
 * bundle and starts the first requests through loadData. Each request's callback comes back as a
 * Message on handler, whose what value is the same flag constant. handler stores msg.obj in a
 * result field and calls the matching handle method, which updates the views. Fields such as
 * isAttention, pageNoDong, isMoreDong, isRefresh/isRefreshTop and operateLimitFlag are shared by
 * the click listeners, the requests and those handle methods. When the viewer owns the profile, an
 * edit button and a broadcast receiver for profile changes take the place of the follow and chat
 * block.
 */
package cn.melnotec.app.homework.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.dongtai_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.his_center_dong_adapter;
import cn.melnotec.app.homework.audio.AudioPlayer;
import cn.melnotec.app.homework.audio.AudioPlayer.OnCompletionPlayListner;
import cn.melnotec.app.network_video.PlayEmptyControlActivity;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest.HttpMethod;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.utils.xutils.util.RequestUtils;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.NoScrollListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 他的主页
 */
public class HisCenterActivity extends BaseBackActivity {

	/**
	 * Log tag used with every LogUtil line in this class, including the full request URLs printed
	 * by loadData.
	 */
	private static final String TAG = "HisCenterActivity";
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.iv_user_icon)
	private ImageView iv_user_icon;
	@ViewInject(R.id.tv_user_name)
	private TextView tv_user_name;
	@ViewInject(R.id.btn_edit)
	private Button btn_edit;
	@ViewInject(R.id.ll_attentions_fans)
	private LinearLayout ll_attentions_fans;
	@ViewInject(R.id.tv_attention_num)
	private TextView tv_attention_num;
	@ViewInject(R.id.tv_fans_num)
	private TextView tv_fans_num;
	@ViewInject(R.id.btn_attention)
	private Button btn_attention;
	@ViewInject(R.id.btn_talk)
	private Button btn_talk;
	@ViewInject(R.id.tv_show_type)
	private TextView tv_show_type;
	/**
	 * Rounded-avatar display options, built in setData and used only when myMessageResultHandle
	 * loads the avatar into iv_user_icon.
	 */
	private DisplayImageOptions options;
	/**
	 * Created and registered only when the viewer is the profile's owner, so it stays null
	 * otherwise; onDestroy unregisters it only when it is non-null.
	 */
	private SDKReceiver mReceiver;// 注册广播 接收变量
	/**
	 * Compared with the logged-in user id to decide whether this is the viewer's own page, and
	 * sent as objid in both follow requests.
	 */
	private String hisuserid;// 他人编号
	/**
	 * Sent as ucode in the profile and post-list requests; myMessageResultHandle overwrites it
	 * with the ucode the server returns, so later list pages use the server's value.
	 */
	private String hisucode;// 他人统一编码
	/**
	 * Both are filled from the profile response. usetIcon feeds the big-picture viewer and the
	 * chat intent; to_nickname is set only when the nickname is non-empty.
	 */
	private String usetIcon,to_nickname;
	@ViewInject(R.id.ll_his_show)
	private LinearLayout ll_his_show;
	/**
	 * Chooses between the unfollow dialog and a direct follow request, and picks opttype in
	 * loadData; set by the check result and flipped by attentionResultHandle.
	 */
	private boolean isAttention = false;// 是否关注
	/**
	 * Raw isattentioned value from the check response; only "1" counts as followed.
	 */
	private String isAttentioned;// 是否关注
	/**
	 * Filled from the profile response; the chat button opens ChatActivity only once this is
	 * non-empty, otherwise it just logs.
	 */
	private String easemob_username;//环信的账号
	private Map<String, Object> checkAttentionResult;
	private DialogLoad progressDialog;
	/**
	 * Set to true just before a follow or unfollow request and cleared at the start of every
	 * result handler. A second follow request therefore waits until some response of any kind has
	 * been handled.
	 */
	private boolean operateLimitFlag;//防止连续快速点击事件
	private Map<String, Object> myMessageResult;
	@ViewInject(R.id.list_dong)
	private NoScrollListView list_dong;//动态列表
	private his_center_dong_adapter dynamicListAdapter;
	/**
	 * 1-based page sent as currentPage. Refreshes set it to 1 so the list is cleared, load-more
	 * increments it, and a failed page above 1 rolls it back.
	 */
	private int pageNoDong = 1;
	private List<dongtai_entity> dongtaiList;
	/**
	 * True while fewer posts are held than the server's Total; load-more sends a request only when
	 * it is true.
	 */
	private boolean isMoreDong = false;
	private Map<String,Object>attentionResult,dongResult;
	/**
	 * Fan count kept as a string so it can be shown directly and adjusted by plus or minus one
	 * after a successful follow change.
	 */
	private String fans;
	/**
	 * Screen width in pixels, handed to the list adapter and to the post detail page.
	 */
	private int screenWidth = 0;
	/**
	 * Together they tell dongResultHandler which gesture to finish. Both true comes from pull-down
	 * refresh and sends 105; any other combination, such as the first load or a load-more, sends
	 * 106.
	 */
	private boolean isRefresh = false,isRefreshTop = false;

	/**
	 * The single player shared by all voice posts; it is created in setData, destroyed and set to
	 * null in onDestroy.
	 */
	private AudioPlayer audioPlayer;
	/**
	 * The running play animation on img_voice; removeAudioAnimation stops it, so it must have been
	 * started first.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Icon of the voice post that was tapped last. Voice_click sets it before playing so the start
	 * callback animates the right row.
	 */
	private ImageView img_voice;

	/**
	 * These two are registered in onResume and unregistered in onPause. They feed accelerometer
	 * events to the video player's auto-fullscreen listener.
	 */
	SensorManager sensorManager;
	JCVideoPlayer.JCAutoFullscreenListener sensorEventListener;
	@ViewInject(R.id.smartRefreshLayout)
	private SmartRefreshLayout smartRefreshLayout;

	/**
	 * These request flags double as Message.what codes in handler, so they must not clash with
	 * 101, 102, 103, 105 or 106, which the handler uses for dialog, share and refresh messages.
	 */
	public static final int REQUEST_MY_RESULT_HANDLE =1;
	private static final int FLAG_REQUEST_CHECK_ATTENTION = 4;
	private static final int FLAG_DONG_LIST_HANDLE = 5;
	private static final int FLAG_REQUEST_ATTENTION = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything in onCreate sits in one try block, so an exception part-way leaves the page
		// partly set up and is only passed to ExceptionUtil.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_his_center);
			init();
			setTranslucentStatusAndDarkText(true);// 设置沉浸式状态栏、暗色文字
			// setData must run before addListeners, because addListeners registers on
			// dynamicListAdapter and audioPlayer, which setData creates.
			setData();
			addListeners();

			// 屏幕监听
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			sensorEventListener = new JCVideoPlayer.JCAutoFullscreenListener();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}




	protected void setData() {
		try {
			audioPlayer = new AudioPlayer();
			progressDialog = new DialogLoad(context, R.style.CustomDialog);

			// Gives the pull-down header and the load-more footer the same height of 50.
			smartRefreshLayout.setHeaderHeight(50);
			smartRefreshLayout.setFooterHeight(50);

			// 设置圆角图片
			options = new DisplayImageOptions.Builder()
					// 设置图片在下载期间显示的图片
					.showImageOnLoading(R.drawable.icon_center_user_default)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageForEmptyUri(R.drawable.icon_center_user_default)
					// 设置图片加载/解码过程中错误时候显示的图片
					.showImageOnFail(R.drawable.icon_center_user_default)
					// 设置下载的图片是否缓存在内存中
					.cacheInMemory(true)
					// 设置下载的图片是否缓存在SD卡中
					.cacheOnDisk(true)
					// 按照图片的EXIF信息调整方向
					.considerExifParams(true)
					// 圆角 设置显示圆角图片
					.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context,70)))// 设置成圆角图片
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.build();

			// Both keys are optional. A missing key leaves the field null, and the requests below
			// are then sent with that null value.
			Bundle bundle=getIntent().getBundleExtra("initValues");
			if(bundle!=null){
				if(bundle.containsKey("hisuserid")){
					hisuserid=bundle.getString("hisuserid");
				}
				if(bundle.containsKey("hisucode")){
					hisucode=bundle.getString("hisucode");
				}
			}

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			dongtaiList = new ArrayList<dongtai_entity>();
			// The adapter keeps this same list instance. dongResultHandler clears and appends to
			// it in place and then calls notifyDataSetChanged, so the field must not be given a
			// new list.
			dynamicListAdapter = new his_center_dong_adapter(screenWidth,dongtaiList,"my");
			list_dong.setAdapter(dynamicListAdapter);
			//上面个人信息
			loadData(REQUEST_MY_RESULT_HANDLE);

			// The page is the viewer's own only when the logged-in user id is non-empty and equals
			// hisuserid. Owners get the edit button and the change receiver; anyone else gets the
			// follow and chat block plus a follow-state check.
			if(StringUtils.isNotEmpty(biz.getUserid())&&biz.getUserid().equals(hisuserid)){
				//广播处理
				IntentFilter iFilter = new IntentFilter();
				//头像修改的广播 
				iFilter.addAction("cn.melnotec.traindd.info.icon.change.success");
				//修改个人信息的广播
				iFilter.addAction("cn.melnotec.traindd.info.change.success");
				mReceiver = new SDKReceiver();
				// Passing a broadcast permission means only senders holding that permission reach
				// this receiver.
				registerReceiver(mReceiver, iFilter, cn.melnotec.app.homework.Manifest.permission.BROADCAST, null);
				btn_edit.setVisibility(View.VISIBLE);
				ll_his_show.setVisibility(View.GONE);
			}else{
				btn_edit.setVisibility(View.GONE);
				ll_his_show.setVisibility(View.VISIBLE);
				loadData(FLAG_REQUEST_CHECK_ATTENTION);
			}
			list_dong.setVisibility(View.VISIBLE);
			// Starting from page 1 makes dongResultHandler clear the list before adding the first
			// page.
			pageNoDong = 1;
			//动态列表
			loadData(FLAG_DONG_LIST_HANDLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	protected void addListeners() {
		try{
			btn_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});

			iv_user_icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!isSoFastClick()){
						// The viewer opens only after the profile response has supplied an avatar
						// path, and it receives that single path at index 0.
						if(!StringUtils.isEmpty(usetIcon)){
							List<String> list = new ArrayList<>();
							list.add(usetIcon);
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("path", (ArrayList<String>) list);
							bundle.putInt("index", 0);
							enterPage(BigPicture_check.class, bundle);
						}
					}
				}
			});

			btn_edit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if(!isSoFastClick()){
						// Like the other navigation listeners, this stops any voice playback and
						// resets its icon first, so audio does not keep playing while the next
						// page is shown.
						if(audioPlayer!=null&&audioPlayer.isPlaying()){
							audioPlayer.stop();
							removeAudioAnimation();
						}

						Bundle bundle=new Bundle();
						enterPage(CenterEditActivity.class, bundle);
					}
				}
			});

			//关注和粉丝列表
			ll_attentions_fans.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!isSoFastClick()){
						if(audioPlayer!=null&&audioPlayer.isPlaying()){
							audioPlayer.stop();
							removeAudioAnimation();
						}

						Bundle bundle = new Bundle();
						// Passes frompage as "2" together with the profile's user id to the
						// friends list.
						bundle.putString("frompage", "2");
						bundle.putString("hisuserid",hisuserid);
						enterPage(FriendsListActivity.class, bundle);
					}
				}
			});

			//关注
			btn_attention.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if(!isSoFastClick()){
						if(audioPlayer!=null&&audioPlayer.isPlaying()){
							audioPlayer.stop();
							removeAudioAnimation();
						}

						// An empty ucode for the viewer sends them to log in instead of following.
						if(StringUtils.isEmpty(biz.getUcode())){
							toLogin();
						}else{
							// Unfollowing first asks for confirmation in cancleAttentionDialog,
							// while following sends the request at once; both paths go through the
							// operateLimitFlag guard.
							if(isAttention){//取消关注
								cancleAttentionDialog();
							}else{//关注
								if(!operateLimitFlag){
									operateLimitFlag = true;
									loadData(FLAG_REQUEST_ATTENTION);
								}
							}
						}
					}

				}
			});

			//私信
			btn_talk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if(!isSoFastClick()){
						if(audioPlayer!=null&&audioPlayer.isPlaying()){
							audioPlayer.stop();
							removeAudioAnimation();
						}
						if (StringUtils.isEmpty(biz.getUcode())) {
							toLogin();
						} else {
							// The chat id comes only from the profile response, so a tap before
							// that response has been handled does nothing except log.
							if (StringUtils.isNotEmpty(easemob_username)) {
								Intent intent = new Intent(context,
										ChatActivity.class);
								intent.putExtra("chatType", 1);
								intent.putExtra("userId", easemob_username);
								intent.putExtra("to_nickname", to_nickname);
								intent.putExtra("to_icon", usetIcon);
								startActivity(intent);
							} else {
								LogUtil.i(TAG, "获取环信信息失败");
							}
						}
					}

				}
			});
			list_dong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(!isSoFastClick()){
						if(audioPlayer!=null&&audioPlayer.isPlaying()){
							audioPlayer.stop();
							removeAudioAnimation();
						}
						Bundle bundle = new Bundle();
						// The row position indexes dongtaiList directly. Request code 0x1001 is
						// the one onActivityResult checks to reload the list.
						bundle.putInt("id", dongtaiList.get(position).getID());
						bundle.putInt("screenWidth", screenWidth);
						enterPageForResult(dongtai_detail.class,bundle,0x1001);
					}
				}
			});
			dynamicListAdapter.click(new his_center_dong_adapter.Adapter_Click() {
				@Override
				public void Video_click(int po) {
					if(!isSoFastClick()){
						if(audioPlayer!=null&&audioPlayer.isPlaying()){
							audioPlayer.stop();
							removeAudioAnimation();
						}
						Bundle bd = new Bundle();
						bd.putString("path", dongtaiList.get(po).getVIDEO());
						enterPage(PlayEmptyControlActivity.class, bd);
					}
				}

				@Override
				public void Voice_click(ImageView img, int po) {
					// Works as a toggle: if anything is playing, a tap on any voice row only stops
					// it. A second tap is needed to start the newly tapped row.
					if(audioPlayer!=null&&audioPlayer.isPlaying()){
						audioPlayer.stop();
						removeAudioAnimation();
					}else if(audioPlayer!=null){

						img_voice = img;

						try{
							if(!audioPlayer.isPlaying()){
								// A post with an empty VOICE value shows a failure toast instead
								// of calling play.
								if((dongtaiList.get(po).getVOICE()).equals("")){
									Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
								}else{
									audioPlayer.play(dongtaiList.get(po).getVOICE());
								}
							}else{
								removeAudioAnimation();
							}
						}catch (Exception e){
							ExceptionUtil.handle(e);
						}
					}
				}

				@Override
				public void Add_guanzhu(TextView tv_guanzhu, int po) {

				}

				@Override
				public void Pic_click(int po, int imageIndex) {
					//图片处理
					List<String> result = Arrays.asList(dongtaiList.get(po).getICON().split(","));
					ArrayList<String> list = new ArrayList<>();
					for(int i=0;i<result.size();i++){
						list.add(result.get(i));
					}
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("path", list);
					bundle.putInt("index", imageIndex);
					enterPage(BigPicture_check.class,bundle);
				}

				@Override
				public void Icon_click(int po) {
				}
			});

			list_dong.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
						case SCROLL_STATE_IDLE:
							// Releases every video player each time the list comes to rest.
							JCVideoPlayer.releaseAllVideos();
							break;
						default:
							break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					//触摸滚动过程中执行
					if (firstVisible != firstVisibleItem) {
						firstVisible = firstVisibleItem;
						visibleCount = visibleItemCount;
						totalCount = totalItemCount;
					}
				}
			});

			// Links the playback lifecycle to the icon animation: start animates img_voice,
			// completion stops the animation and resets the icon, and an error only shows a toast.
			audioPlayer.setOnCompletionPlayListener(new OnCompletionPlayListner() {
				@Override
				public void onStart() {
					addAudioAnimation();
				}

				@Override
				public void onCompletion() {
					removeAudioAnimation();
				}

				@Override
				public void onError() {
					Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
				}
			});

			smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh(@NonNull RefreshLayout refreshLayout) {
					// Pull-down reloads both the header and page 1 of the posts. Setting
					// isRefreshTop makes dongResultHandler finish the refresh with 105.
					isRefresh = true;
					isRefreshTop = true;
					loadData(REQUEST_MY_RESULT_HANDLE);
					pageNoDong= 1;
					loadData(FLAG_DONG_LIST_HANDLE);
				}
			});

			smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
				@Override
				public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
					// Posted to the main-thread handler, so the paging flags are only touched on
					// the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							isRefresh = true;
							isRefreshTop = false;
							if(isMoreDong){
								pageNoDong++;
								loadData(FLAG_DONG_LIST_HANDLE);
							}else{
								// With no more pages, load-more is closed through message 106 and
								// no request is sent.
								handler.sendEmptyMessage(106);
							}
						}
					});
				}
			});
		}catch (Exception e){
			ExceptionUtil.handle(e);
		}

	}
	private void cancleAttentionDialog() {
		// The dialog is shown before its window's content is replaced with the custom layout, and
		// the two buttons are looked up in that layout afterwards.
		final AlertDialog dlg = new AlertDialog.Builder(context,R.style.CustomDialog).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.his_center_cancle_attention_dialog);
		Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dlg.dismiss();
				// isAttention is still true at this point, so loadData sends opttype "1".
				if(!operateLimitFlag){
					operateLimitFlag = true;
					loadData(FLAG_REQUEST_ATTENTION);
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dlg.dismiss();;
			}
		});
	}

	private void loadData(int flag) {
		try {
			// Each call builds a new HttpUtils with a 2000 ms cache expiry for this request. Every
			// response arrives on handler with the flag as its what value.
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(2000);
			RequestParams params = RequestUtils.getRequestParams();
			switch (flag) {
				case REQUEST_MY_RESULT_HANDLE:
					// Message 101 shows the progress dialog; the result handlers send 102 to close
					// it. The post-list request never shows the dialog.
					handler.sendEmptyMessage(101);
					params.addBodyParameter("ucode", hisucode);
					http.send(HttpMethod.POST, "https://profile-api.example/member/findMemberInfo.do", params,
							new MyHttpRequestCallBack(handler, REQUEST_MY_RESULT_HANDLE));
					LogUtil.i(TAG, Tools.getRequstUrl(params, "https://profile-api.example/member/findMemberInfo.do"));
					break;
				case FLAG_DONG_LIST_HANDLE://动态列表
					// The post list uses its own HttpUtils with a 5000 ms default cache expiry,
					// and takes its parameters from the RequestUtils in cn.melnotec.app.utils
					// instead of the one imported at the top.
					HttpUtils http1 = new HttpUtils();
					http1.configDefaultHttpCacheExpiry(5000);
					RequestParams params1 = cn.melnotec.app.utils.RequestUtils.getRequestParams();
					params1.addBodyParameter("ucode", hisucode);
					params1.addBodyParameter("objtype","3");
					// Asks for page pageNoDong, ten posts per page; dongResultHandler compares the
					// running total against the server's Total.
					params1.addBodyParameter("currentPage",""+pageNoDong);
					params1.addBodyParameter("showCount","10");
					http1.send(HttpMethod.POST, "https://profile-api.example/dongtai/dongtaiList.do", params1, new MyHttpRequestCallBack(handler, FLAG_DONG_LIST_HANDLE));
					LogUtil.i(TAG, Tools.getRequstUrl(params1, "https://profile-api.example/dongtai/dongtaiList.do"));
					break;
				case FLAG_REQUEST_CHECK_ATTENTION:
					// The check sends the viewer's user id, the profile's user id as objid, and
					// objtype "0".
					handler.sendEmptyMessage(101);
					params.addBodyParameter("userid", biz.getUserid());
					params.addBodyParameter("objid", hisuserid);
					params.addBodyParameter("objtype", "0");
					http.send(HttpMethod.POST, "https://social-api.example/common2/checkIsAttentioned.do", params,
							new MyHttpRequestCallBack(handler, FLAG_REQUEST_CHECK_ATTENTION));
					LogUtil.i(TAG, Tools.getRequstUrl(params, "https://social-api.example/common2/checkIsAttentioned.do"));
					break;
				case FLAG_REQUEST_ATTENTION:
					handler.sendEmptyMessage(101);
					params.addBodyParameter("userid", biz.getUserid());
					params.addBodyParameter("objid", hisuserid);
					params.addBodyParameter("objtype", "0");
					// The operation is the opposite of the current state: "1" when already
					// followed, "0" otherwise. attentionResultHandle relies on this pairing when
					// it flips isAttention.
					if (isAttention) {
						params.addBodyParameter("opttype", "1");
					} else {
						params.addBodyParameter("opttype", "0");
					}
					http.send(HttpMethod.POST, "https://social-api.example/common2/addAttention.do", params,
							new MyHttpRequestCallBack(handler, FLAG_REQUEST_ATTENTION));
					LogUtil.i(TAG, Tools.getRequstUrl(params, "https://social-api.example/common2/addAttention.do"));
					break;
				default:
					break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	protected void myMessageResultHandle() {
		try {
			// Clearing the guard first lets the follow button send again whatever this response
			// holds.
			operateLimitFlag = false;
			// The dialog is closed through message 102 on handler, not by calling dismiss here.
			if (progressDialog != null & progressDialog.isShowing()) {
				handler.sendEmptyMessage(102);
			}
			if (myMessageResult != null && !"".equals(myMessageResult)) {
				// The profile endpoint reports success as code "200"; both follow endpoints use
				// "1".
				if ("200".equals(myMessageResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) myMessageResult.get("data");
					if (data != null) {
						hisucode = StringUtils.toString(data.get("ucode"));
						usetIcon = StringUtils.toString(data.get("icon"));
						String nickname = StringUtils.toString(data.get("nickname"));
						// The counts go through toInt and then back to strings; for example an
						// attentions value of 12 shows as "12关注". An int joined with "" is never
						// empty, so the isNotEmpty checks on the counts always pass.
						String sex = StringUtils.toInt(data.get("sex")) + "";
						String attentions = StringUtils.toInt(data.get("attentions")) + "";
						fans = StringUtils.toInt(data.get("fans")) + "";
						easemob_username = StringUtils.toString(data.get("easemob_username"));

						if (StringUtils.isNotEmpty(usetIcon)) {
							imageLoader.displayImage(StringUtils.getImgUrl(usetIcon), iv_user_icon, options);
						}
						if (StringUtils.isNotEmpty(nickname)) {
							tv_user_name.setText(nickname);
							to_nickname = nickname;
						}
						if (StringUtils.isNotEmpty(attentions)) {
							tv_attention_num.setText(attentions+"关注");
						}
						if (StringUtils.isNotEmpty(fans)) {
							tv_fans_num.setText(fans+"粉丝");
						}
					}
				} else {
					// On a non-200 code, data is read as a string: the value "200" shows the
					// account-disabled message, and any other value shows the generic failure
					// text.
					String error = (String) myMessageResult.get("data");
					if ("200".equals(error)) {
						Tools.showInfo(context, "该账户已被禁用");
					} else {
						Tools.showInfo(context, "获取个人信息失败");
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 检查关注处理
	 */
	private void checkAttentionResultHandle() {
		try {
			operateLimitFlag = false;
			if (progressDialog != null & progressDialog.isShowing()) {
				handler.sendEmptyMessage(102);
			}
			if (checkAttentionResult != null && !"".equals(checkAttentionResult)) {
				// Success here is code "1". The follow flag is read from the first row of
				// data.Rows.
				if ("1".equals(checkAttentionResult.get("code"))) {
					final Map<String, Object> data = (Map<String, Object>) checkAttentionResult.get("data");
					final List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
					isAttentioned = StringUtils.toString(list.get(0).get("isattentioned"));
					LogUtil.i(TAG, "是否关注："+isAttentioned);
					// "1" draws the followed look: grey "已关注" on the cancel shape. Any other value
					// draws the white "+关注" button.
					if("1".equals(isAttentioned)){
						isAttention = true;
						btn_attention.setText("已关注");
						btn_attention.setTextColor(getResources().getColor(R.color.color_cccccc));
						btn_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_his_center_cancle_attention_dialog_shape));
					}else{
						isAttention = false;
						btn_attention.setText("+关注");
						btn_attention.setTextColor(getResources().getColor(R.color.color_white));
						btn_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_his_center_attention_shape));
					}
				}else {
					final String data = (String) checkAttentionResult.get("data");
					Tools.showInfo(context, "操作失败");
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}


	private void attentionResultHandle() {
		try {
			operateLimitFlag = false;
			if (progressDialog != null & progressDialog.isShowing()) {
				handler.sendEmptyMessage(102);
			}
			if (attentionResult != null && !"".equals(attentionResult)) {
				if ("1".equals(attentionResult.get("code"))) {
					final String data = StringUtils.toString(attentionResult.get("data"));
					// isAttention is flipped before data is checked, so it holds the state the
					// request asked for. Opttype 0 makes it true, and opttype 1 makes it false. When
					// data is not "true" it is flipped back after the button is drawn.
					isAttention = !isAttention;
					if ("true".equals(data)) {
						if(isAttention){
							btn_attention.setText("已关注");
							btn_attention.setTextColor(getResources().getColor(R.color.color_cccccc));
							btn_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_his_center_cancle_attention_dialog_shape));
							// The fan count is changed locally and not fetched again; for example
							// "10" becomes "11" after a follow or "9" after an unfollow.
							int fansInt = StringUtils.toInt(fans);
							fans =(fansInt+1)+"";
							tv_fans_num.setText(fans+"粉丝");
						}else{
							btn_attention.setText("+关注");
							btn_attention.setTextColor(getResources().getColor(R.color.color_white));
							btn_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_his_center_attention_shape));
							int fansInt = StringUtils.toInt(fans);
							fans =(fansInt-1)+"";
							tv_fans_num.setText(fans+"粉丝");
						}
						// Result 0x1002 tells the page that opened this one that the follow state
						// changed, and the broadcast tells other receivers.
						setResult(0x1002);
						// 关注发送广播
						Intent intent = new Intent();
						intent.setAction("cn.melnotec.traindd.city.ACTION_ABOUT_ATTENTION_UPDATE_MESSAGE");
						context.sendBroadcast(intent);
					} else {
						// When data is not "true", the button is drawn with its look from before
						// the request, chosen from the already flipped flag, which is then flipped
						// back to the unchanged state.
						if(isAttention){
							Tools.showInfo(context, "关注失败");
							btn_attention.setText("+关注");
							btn_attention.setTextColor(getResources().getColor(R.color.color_white));
							btn_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_his_center_attention_shape));
						}else{
							Tools.showInfo(context, "取消关注失败");
							btn_attention.setText("已关注");
							btn_attention.setTextColor(getResources().getColor(R.color.color_cccccc));
							btn_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_his_center_cancle_attention_dialog_shape));
						}
						isAttention = !isAttention;
					}
				} else {
					// Any non-"1" code flips isAttention once, whatever the error value. Then
					// "208" draws the unfollowed look, "209" draws the followed look, and any
					// other value only shows a toast.
					isAttention = !isAttention;
					final String error = (String) attentionResult.get("data");
					if ("208".equals(error)) {
						btn_attention.setText("+关注");
						btn_attention.setTextColor(getResources().getColor(R.color.color_white));
						btn_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_his_center_attention_shape));
					} else if ("209".equals(error)) {
						btn_attention.setText("已关注");
						btn_attention.setTextColor(getResources().getColor(R.color.color_cccccc));
						btn_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_his_center_cancle_attention_dialog_shape));
					} else {
						Tools.showInfo(context, "操作失败");
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 动态列表处理
	 */

	protected void dongResultHandler() {
		try{
			operateLimitFlag = false;
			// The flags are read and then cleared here, so the next request starts from the
			// load-more default unless a pull-down sets them again.
			if(isRefresh&&isRefreshTop){
				handler.sendEmptyMessage(105);
			}else{
				handler.sendEmptyMessage(106);
			}
			isRefresh = false;
			isRefreshTop = false;
			if (dongResult != null && !"".equals(dongResult)) {
				if ("200".equals(dongResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) dongResult.get("data");
					// Page 1 clears the existing posts before the new ones are added; later pages
					// append.
					if(pageNoDong!=1){
					}else{
						if(dongtaiList!=null&&dongtaiList.size()>0){
							dongtaiList.clear();
						}
					}

					// Total appears in the header and ends paging. For example, with Total 23 and
					// ten per page, pages 1 and 2 leave 20 posts so more remain; page 3 brings 23,
					// and isMoreDong becomes false.
					int total = StringUtils.toInt(data.get("Total"));
					tv_show_type.setText("动态（"+total+"）");
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("dongtaiList");
					// Each row becomes a dongtai_entity, with text fields through toString and
					// numbers through toInt; the keys mix upper-case and camel-case names exactly
					// as the server sends them.
					for(int i=0;i<list.size();i++){
						Map<String, Object> map = list.get(i);
						dongtai_entity entity = new dongtai_entity();
						entity.setCONTENT(StringUtils.toString(map.get("CONTENT")));
						entity.setCREATETIME(StringUtils.toString(map.get("CREATETIME")));
						entity.setFROMAPP(StringUtils.toInt(map.get("FROMAPP")));
						entity.setID(StringUtils.toInt(map.get("ID")));
						entity.setISHOT(StringUtils.toInt(map.get("ISHOT")));
						entity.setISTOP(StringUtils.toInt(map.get("ISTOP")));
						entity.setREVIEW_NUM(StringUtils.toInt(map.get("REVIEW_NUM")));
						entity.setSHARE_NUM(StringUtils.toInt(map.get("SHARE_NUM")));
						entity.setUSERID(StringUtils.toInt(map.get("USERID")));
						entity.setVIDEO(StringUtils.toString(map.get("VIDEO")));
						entity.setVOICE(StringUtils.toString(map.get("VOICE")));
						entity.setZAN_NUM(StringUtils.toInt(map.get("ZAN_NUM")));
						entity.setICON(StringUtils.toString(map.get("ICON")));
						entity.setSICON(StringUtils.toString(map.get("SICON")));
						entity.setIszan(StringUtils.toString(map.get("iszan")));
						entity.setNAME(StringUtils.toString(map.get("userNickname")));
						entity.setUSERICON(StringUtils.toString(map.get("userIcon")));
						entity.setIsfollow(StringUtils.toString(map.get("isfollow")));

						entity.setTopicid(StringUtils.toInt(map.get("TOPICID")));
						entity.setTopic_title(StringUtils.toString(map.get("topicTitle")));
						entity.setReviewContent(StringUtils.toString(map.get("reviewContent")));
						entity.setReviewUserNickname(StringUtils.toString(map.get("reviewUserNickname")));
						dongtaiList.add(entity);
					}
					LogUtil.i(TAG, "当前页动态数据条数："+dongtaiList.size());
					if(dongtaiList.size()>=total){
						isMoreDong = false;
					}else{
						isMoreDong = true;
					}
					dynamicListAdapter.notifyDataSetChanged();
				} else {
					// On failure the header count is reset and the page counter rolled back, so
					// the next load-more asks for the same page again; for example a failed page 3
					// leaves pageNoDong at 2.
					tv_show_type.setText("动态（0）");
					if (pageNoDong > 1) {
						pageNoDong--;
					}
				}
			} else {
				tv_show_type.setText("动态（0）");
				if (pageNoDong > 1) {
					pageNoDong--;
				}
			}
		}catch (Exception e){
			ExceptionUtil.handle(e);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Finishes the page on the toolbar home action and still passes the item to the
				// superclass.
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	// 接受消息更新
	public class SDKReceiver extends BroadcastReceiver {
		/**
		 * Either profile-change action reloads the header. The login action repeats setData's
		 * ownership check and then registers the receiver or checks the follow state.
		 */
		public void onReceive(android.content.Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("cn.melnotec.traindd.info.icon.change.success")) {
				LogUtil.i(TAG, "修改头像成功");
				loadData(REQUEST_MY_RESULT_HANDLE);
			} else if (action.equals("cn.melnotec.traindd.info.change.success")) {
				LogUtil.i(TAG, "修改信息成功");
				loadData(REQUEST_MY_RESULT_HANDLE);
			}else if(action.equals("cn.melnotec.traindd.login")){
				//登录成功
				LogUtil.i(TAG, "登录成功");
				if(StringUtils.isNotEmpty(biz.getUserid())&&biz.getUserid().equals(hisuserid)){
					//广播处理
					IntentFilter iFilter = new IntentFilter();
					//头像修改的广播
					iFilter.addAction("cn.melnotec.traindd.info.icon.change.success");
					//修改个人信息的广播
					iFilter.addAction("cn.melnotec.traindd.info.change.success");
					mReceiver = new SDKReceiver();
					registerReceiver(mReceiver, iFilter, cn.melnotec.app.homework.Manifest.permission.BROADCAST, null);
					btn_edit.setVisibility(View.VISIBLE);
					ll_his_show.setVisibility(View.GONE);
				}else{
					btn_edit.setVisibility(View.GONE);
					ll_his_show.setVisibility(View.VISIBLE);
					loadData(FLAG_REQUEST_CHECK_ATTENTION);
				}
			}
		}
	}

	/**
	 * Handler
	 */
	private Handler handler = new Handler(new Callback() {
		// The callback runs on the looper of the thread that built the activity, so every result
		// handler and flag change runs on that thread. msg.obj holds the parsed response map for
		// the four request flags, and it may be null.
		@Override
		public boolean handleMessage(Message msg) {
			try{
				switch (msg.what) {
					case REQUEST_MY_RESULT_HANDLE:
						// The map is stored in a field first because each handle method reads its
						// result from the field, not from a parameter.
						myMessageResult = (Map<String, Object>) msg.obj;
						if (myMessageResult != null) {
							LogUtil.i(TAG, "个人信息：" + myMessageResult.toString());
						}
						myMessageResultHandle();
						break;
					case FLAG_REQUEST_CHECK_ATTENTION:
						checkAttentionResult = (Map<String, Object>) msg.obj;
						if (checkAttentionResult != null) {
							LogUtil.i(TAG, "检查关注：" + checkAttentionResult.toString());
						}
						checkAttentionResultHandle();
						break;
					case FLAG_REQUEST_ATTENTION:
						attentionResult = (Map<String, Object>) msg.obj;
						if (attentionResult != null) {
							LogUtil.i(TAG, "关注：" + attentionResult.toString());
						}
						attentionResultHandle();
						break;
					case FLAG_DONG_LIST_HANDLE:
						dongResult= (Map<String, Object>) msg.obj;
						if (dongResult != null) {
							LogUtil.i(TAG, "动态：" + dongResult.toString());
						}
						dongResultHandler();
						break;
					case 101:
						// 101 and 102 check isShowing, so repeated show or close messages from
						// overlapping requests do nothing.
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
						break;
					case 102:
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						break;
					case 103:// 分享回调处理
						Platform platform = (Platform) msg.obj;
						switch (msg.arg1) {
							case 1: // 成功
								Tools.showInfo(context, "分享成功");
								break;
							case 2: // 失败
								Tools.showInfo(context, "分享出错");
								break;
							case 3: // 取消
								Tools.showInfo(context, "分享取消");
								break;
						}
						break;
					case 105:// 下拉刷新
						smartRefreshLayout.finishRefresh();
						break;
					case 106:// 加载更多
						smartRefreshLayout.finishLoadMore();
						break;
				}
			}catch (Exception e){
				ExceptionUtil.handle(e);
			}


			// Returning false also lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages and posted runnables, such as a pending load-more, so none of them
		// runs after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		if(audioPlayer!=null){
			// Releases the player and sets it to null so the null checks in the voice and
			// navigation listeners skip it.
			audioPlayer.destroyAudioPlayer();
			audioPlayer=null;
		}
	}

	protected void addAudioAnimation() {
		// Needs img_voice to have been set by Voice_click, which happens before play starts.
		img_voice.setImageResource(R.drawable.audio_playing_animation);
		animationDrawable = (AnimationDrawable) img_voice.getDrawable();
		animationDrawable.start();
	}
	protected void removeAudioAnimation(){
		// Also stops the player, so it serves both as the completion callback and as the manual
		// stop used by the listeners.
		animationDrawable.stop();
		img_voice.setImageResource(R.drawable.voice1);
		audioPlayer.stop();
	}


	@Override
	public void onBackPressed() {
		// When the video player handles the back press itself, the activity is not finished.
		if (JCVideoPlayer.backPress()) {
			return;
		}
		super.onBackPressed();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// The accelerometer listener runs at the normal rate while the page is in the foreground,
		// so the video player can switch to fullscreen when the device rotates.
		Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(sensorEventListener, accelerometerSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground stops sensor updates and releases every video player.
		sensorManager.unregisterListener(sensorEventListener);
		JCVideoPlayer.releaseAllVideos();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the post detail page opened with 0x1001 and returning 0x1006 triggers a reload of
		// page 1.
		if(requestCode == 0x1001 && resultCode == 0x1006){
			pageNoDong = 1;
			loadData(FLAG_DONG_LIST_HANDLE);
		}
	}

	/**
	 * Written by the list's onScroll when the first visible row changes.
	 */
	public int firstVisible = 0, visibleCount = 0, totalCount = 0;// 列表当前的滚动位置
}
