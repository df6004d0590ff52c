/*
 * Shows a scene's question list with voice playback for each question, plus the top entries of a
 * dubbing ranking fetched over HTTP. onCreateView runs init, setData and addListeners in that
 * order. setData reads the arguments, builds the player, dialog and adapter, then starts the
 * ranking request. The reply comes back through the handler, rankResultHandle turns it into
 * VideoEntity objects in rankList, and showWoCaos puts the first three in fixed bubbles and any
 * further ones into the BallView. Every tap on a bubble, ball or question stops playback before it
 * opens a detail page.
 */
package cn.melnotec.app.homework.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.ChangJingDetailActivity;
import cn.melnotec.app.homework.activity.ChangJingPaoDetailActivity;
import cn.melnotec.app.homework.activity.ChangJingPaoRankListActivity;
import cn.melnotec.app.homework.activity.ChangJingQuestionDetailActivity;
import cn.melnotec.app.homework.adapter.ChangJPQuestionsAdapter;
import cn.melnotec.app.homework.audio.AudioPlayer;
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
import cn.melnotec.app.view.BallView;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.NoScrollListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述:场景模式
 *
 */
public class ChangJingGetFragment2 extends BaseFragment {
	/**
	 * Views bound by the ViewInject annotation from the inflated layout; setData and later steps
	 * read them, so binding must be done before those run.
	 */
	@ViewInject(R.id.lv_questions)
	private NoScrollListView lv_questions;
	@ViewInject(R.id.ballView)
	private BallView ballView;
	@ViewInject(R.id.iv_prank)
	private ImageView iv_prank;
	@ViewInject(R.id.iv_pao1)
	private ImageView iv_pao1;
	@ViewInject(R.id.iv_pao2)
	private ImageView iv_pao2;
	@ViewInject(R.id.iv_pao3)
	private ImageView iv_pao3;
	@ViewInject(R.id.rl_pao1)
	private RelativeLayout rl_pao1;
	@ViewInject(R.id.rl_pao2)
	private RelativeLayout rl_pao2;
	@ViewInject(R.id.rl_pao3)
	private RelativeLayout rl_pao3;
	@ViewInject(R.id.ll_threepao)
	private LinearLayout ll_threepao;

	private static final String TAG = "ChangJingGetFragment2";

	/** 播放音频录制 */
	private AudioPlayer audioPlayer = null;
	/** 进度条 */
	private DialogLoad progressDialog = null;
	/** 操作限制标记 */
	private boolean operateLimitFlag;
	/** 用于保存问题数据 */
	private List<String> questions;
	/** 用于保存问题语音 */
	private List<String> questionVoices;
	/** 问题适配器 */
	private ChangJPQuestionsAdapter questionsAdapter;
	/** 当前播放按钮图标 */
	private ImageView img_voice;
	/** 记录最近的下标 */
	private int positionN = -1;
	/** 记录上一条的下标 */
	private int positionF = -1;
	private String id;
	private String title;
	private List<VideoEntity> rankList;
	/**
	 * Serves both as the message what for the ranking reply and as the request selector in
	 * loadData.
	 */
	private static final int REQUEST_RANK_LIST_RESULT_HANDLE = 2;//排行榜气泡
	// 网络请求返回数据
	private Map<String, Object> rankResult;
	/**
	 * Round avatar options for the three fixed bubbles, built in setData; the radius is 50 dp
	 * converted to pixels.
	 */
	private DisplayImageOptions options;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_RANK_LIST_RESULT_HANDLE:  //排行榜数据处理
					// This message carries the parsed reply as a Map in obj; a null obj still
					// reaches rankResultHandle, which logs it as a network problem.
					rankResult = (Map) msg.obj;
					if (null != rankResult)
						LogUtil.i(TAG, "排行气泡：" + rankResult.toString());
					rankResultHandle();
					break;
				// 101 shows and 102 hides the loading dialog; rankResultHandle posts 102 instead
				// of dismissing the dialog directly.
				case 101:
					if (!progressDialog.isShowing())
						progressDialog.show();
					break;
				case 102:
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// here.
			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_chang_jing_get2,
					container, false);
			// The order matters: addListeners uses questionsAdapter and audioPlayer, which only
			// exist after setData has run.
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void setData() {
		try {
			Bundle bundle = getArguments();
			// Missing keys leave id, questions and questionVoices null; id is still sent as
			// storyid.
			if (bundle != null) {
				if (bundle.containsKey("id"))
					id = bundle.getString("id");
				if (bundle.containsKey("questions"))
					questions = (List<String>) bundle.getSerializable("questions");
				if (bundle.containsKey("questionVoices"))
					questionVoices = (List<String>) bundle.getSerializable("questionVoices");
			}
			audioPlayer = new AudioPlayer();
			progressDialog = new DialogLoad(context,
					R.style.CustomDialog);
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_center_user_default)
					.showImageForEmptyUri(R.drawable.icon_center_user_default)
					.showImageOnFail(R.drawable.icon_center_user_default)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 50)))
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.build();
			// The adapter must exist before addListeners attaches its item listener.
			questionsAdapter = new ChangJPQuestionsAdapter(context, questions, questionVoices);
			lv_questions.setAdapter(questionsAdapter);
			// rankList is created empty before the request starts, so the click handlers and
			// showWoCaos never see it null.
			rankList = new ArrayList<>();
			loadData(REQUEST_RANK_LIST_RESULT_HANDLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			ballView.setListener(new BallView.Icon_click() {
				@Override
				public void click(int id) {
					// The int given by BallView is used directly as an index into rankList.
					if (!isSoFastClick()) {
						stopVoice();
						Bundle bundle = new Bundle();
						bundle.putString("id", rankList.get(id).getId());
						bundle.putString("title", title);
						enterPage(ChangJingPaoDetailActivity.class, bundle);
					}
				}
			});
			iv_prank.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!isSoFastClick()) {
						stopVoice();
						Bundle bundle = new Bundle();
						// Passes the scene id, the same one sent as storyid, rather than a ranking
						// entry id.
						bundle.putString("id", id);
						bundle.putString("title", title);
						enterPage(ChangJingPaoRankListActivity.class, bundle);
					}
				}
			});
			questionsAdapter.setOnItemClickListener(new ChangJPQuestionsAdapter.OnItemClickListener() {
				@Override
				public void itemIvClickListener(int position, String question, String voice, ImageView iv_play) {
					if (!isSoFastClick()) {
						img_voice = iv_play;
						// positionN is the tapped row. positionF is the row whose playback was
						// last started, and it is set only when playback begins. A tap on that row
						// while audio plays stops it; a tap on any other row only shows a notice.
						positionN = position;
						// 正在播放录音
						if (audioPlayer != null && audioPlayer.isPlaying()) {
							//如果点击的是同一条就停止
							if (positionF == positionN) {
								stopVoice();
							} else {
								Tools.showInfo(context, "正在播放上一条");
							}
						} else if (audioPlayer != null) {// 当前没有播放录音
							//上次点击的位置
							positionF = position;
							try {
								if (!audioPlayer.isPlaying()) {
									// An empty voice URL shows a failure toast, but positionF
									// still points at this row.
									if (StringUtils.isEmpty(voice)) {
										Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
									} else {
										audioPlayer.play(voice);
									}
								} else {
									img_voice.setImageResource(R.drawable.icon_question_play1);
									((ChangJingDetailActivity) getActivity()).removeAudioAnimation();
								}
							} catch (Exception e) {
								ExceptionUtil.handle(e);
							}
						}
					}
				}

				@Override
				public void itemClickListener(int position, String question, String voice) {
					if (!isSoFastClick()) {
						stopVoice();
						Bundle bundle = new Bundle();
						bundle.putString("question", question);
						// The title carries the 1-based question number; row 0 sends "1".
						bundle.putString("title", (position + 1) + "");
						enterPage(ChangJingQuestionDetailActivity.class, bundle);
					}
				}
			});
			// These callbacks change the icon in img_voice, which is the icon of the row tapped
			// last. They also require the host activity to be a ChangJingDetailActivity, because
			// the cast fails otherwise.
			audioPlayer.setOnCompletionPlayListener(new AudioPlayer.OnCompletionPlayListner() {
						@Override
						public void onStart() {
							img_voice.setImageResource(R.drawable.icon_question_play2);
							((ChangJingDetailActivity) getActivity()).addAudioAnimation();
						}

						@Override
						public void onCompletion() {
							img_voice.setImageResource(R.drawable.icon_question_play1);
							((ChangJingDetailActivity) getActivity()).removeAudioAnimation();
						}

						@Override
						public void onError() {
							// On error only a toast is shown; the icon and the activity animation
							// are left as they were.
							Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}


	/**
	 * 加载网络数据
	 */
	private void loadData(int what) {
		switch (what) {
			case REQUEST_RANK_LIST_RESULT_HANDLE:
				HttpUtils http2 = new HttpUtils();
				http2.configCurrentHttpCacheExpiry(1000);
				RequestParams rankParams = RequestUtils.getRequestParams();
				// The user code is sent only when it is non-empty.
				if (StringUtils.isNotEmpty(biz.getUcode()))
					rankParams.addBodyParameter("ucode", biz.getUcode());
				rankParams.addBodyParameter("storyid", id);
				rankParams.addBodyParameter("objtype","3");
				rankParams.addBodyParameter("opttype","1");
				// Asks for page 1 with 10 rows, so up to 10 entries are requested.
				rankParams.addBodyParameter("currentPage", "1");
				rankParams.addBodyParameter("showCount", "10");
				http2.send(HttpRequest.HttpMethod.POST, "https://api.example/story/storydubList.do",
						rankParams, new MyHttpRequestCallBack(handler, REQUEST_RANK_LIST_RESULT_HANDLE));
				LogUtil.i(TAG, Tools.getRequstUrl(rankParams, "https://api.example/story/storydubList.do"));
				break;
		}
	}

	/**
	 * 排行榜气泡请求结果处理
	 */
	@SuppressWarnings("unchecked")
	protected void rankResultHandle() {
		try {
			// Clears the operation limit and hides the loading dialog through message 102 before
			// it parses the reply.
			operateLimitFlag = false;
			// 隐藏进度条
			if (null != progressDialog && progressDialog.isShowing()) {
				handler.sendEmptyMessage(102);
			}

			if (null != rankResult && !"".equals(rankResult)) {
				// The code is compared as the string "200", so a numeric 200 in the map would not
				// pass this check.
				if ("200".equals(rankResult.get("code"))) {
					Map<String, Object> dataMap = (Map<String, Object>) rankResult.get("data");
					// rankList is cleared before it is refilled, so repeated calls through
					// upDataPao replace the entries instead of adding to them.
					if (null != rankList && rankList.size() > 0)
						rankList.clear();
					StringUtils.toInt(dataMap.get("Total"));
					// Each map in storydubList becomes one VideoEntity. If the list is missing, an
					// exception is thrown and caught below, which leaves rankList cleared and the
					// bubbles unchanged.
					List<Map<String, Object>> listMap = (List<Map<String, Object>>) dataMap.get("storydubList");
					for (int i = 0; i < listMap.size(); i++) {
						Map<String, Object> map = listMap.get(i);
						VideoEntity videoEntity = new VideoEntity();
						videoEntity.setIscollection(StringUtils.toString(map.get("iscollection")));
						// Numeric fields go through StringUtils.toInt and are stored as text.
						videoEntity.setObjid(StringUtils.toInt(map.get("OBJID")) + "");
						videoEntity.setIstop(StringUtils.toInt(map.get("ISTOP")) + "");
						videoEntity.setStoryid(StringUtils.toInt(map.get("STORY_ID")) + "");
						videoEntity.setUsericon(StringUtils.toString(map.get("userIcon")));
						videoEntity.setSicon(StringUtils.toString(map.get("SICON")));
						videoEntity.setVideo(StringUtils.toString(map.get("VIDEO")));
						videoEntity.setCretetime(StringUtils.toString(map.get("CREATETIME")));
						videoEntity.setRole_id(StringUtils.toInt(map.get("ROLE_ID")) + "");
						videoEntity.setIcon(StringUtils.toString(map.get("ICON")));
						videoEntity.setContent(StringUtils.toString(map.get("CONTENT")));
						videoEntity.setShare_num(StringUtils.toInt(map.get("SHARE_NUM")) + "");
						videoEntity.setId(StringUtils.toInt(map.get("ID")) + "");
						videoEntity.setBrown_num(StringUtils.toInt(map.get("BROWN_NUM")) + "");
						videoEntity.setType(StringUtils.toInt(map.get("TYPE")) + "");
						videoEntity.setUserschool(StringUtils.toString(map.get("userSchool")));
						videoEntity.setVoice(StringUtils.toString(map.get("VOICE")));
						videoEntity.setRole_name(StringUtils.toString(map.get("ROLE_NAME")));
						videoEntity.setUsernickname(StringUtils.toString(map.get("userNickname")));
						videoEntity.setObjtype(StringUtils.toInt(map.get("OBJTYPE")) + "");
						videoEntity.setFromapp(StringUtils.toInt(map.get("FROMAPP")) + "");
						videoEntity.setIsshow(StringUtils.toInt(map.get("ISSHOW")) + "");
						videoEntity.setCollection_num(StringUtils.toInt(map.get("COLLECTION_NUM")) + "");
						videoEntity.setUserid(StringUtils.toInt(map.get("USERID")) + "");
						videoEntity.setTitle(StringUtils.toString(map.get("TITLE")));
						rankList.add(videoEntity);
					}
					LogUtil.i(TAG, "当前页排行榜气泡数据条数：" + rankList.size());
					// Bubbles are redrawn on every successful response; those without an entry are hidden.
					showWoCaos();
				} else {
					LogUtil.i(TAG, "排行榜气泡请求数据失败");
				}
			} else {
				LogUtil.i(TAG, "排行榜气泡请检查网络");
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * The first three entries go to the fixed bubbles and the rest go to BallView. For example, 5
	 * entries give three bubbles and two balls for rankList positions 3 and 4.
	 */
	private void showWoCaos() {
		if (rankList.size() > 0) {
			ll_threepao.setVisibility(View.VISIBLE);
			rl_pao1.setVisibility(View.VISIBLE);
			imageLoader.displayImage(StringUtils.getImgUrl(rankList.get(0).getUsericon()), iv_pao1, options);
			// The listener is set again on each call and reads rankList only when clicked, so it
			// always follows the latest data.
			rl_pao1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!isSoFastClick()) {
						stopVoice();
						Bundle bundle = new Bundle();
						bundle.putString("id", rankList.get(0).getId());
						bundle.putString("title", title);
						enterPage(ChangJingPaoDetailActivity.class, bundle);
					}
				}
			});
			if (rankList.size() > 1) {
				rl_pao2.setVisibility(View.VISIBLE);
				imageLoader.displayImage(StringUtils.getImgUrl(rankList.get(1).getUsericon()), iv_pao2, options);
				rl_pao2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!isSoFastClick()) {
							stopVoice();
							Bundle bundle = new Bundle();
							bundle.putString("id", rankList.get(1).getId());
							bundle.putString("title", title);
							enterPage(ChangJingPaoDetailActivity.class, bundle);
						}
					}
				});
				if (rankList.size() > 2) {
					rl_pao3.setVisibility(View.VISIBLE);
					imageLoader.displayImage(StringUtils.getImgUrl(rankList.get(2).getUsericon()), iv_pao3, options);
					rl_pao3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (!isSoFastClick()) {
								stopVoice();
								Bundle bundle = new Bundle();
								bundle.putString("id", rankList.get(2).getId());
								bundle.putString("title", title);
								enterPage(ChangJingPaoDetailActivity.class, bundle);
							}
						}
					});
				} else {
					rl_pao3.setVisibility(View.GONE);
				}
			} else {
				rl_pao2.setVisibility(View.GONE);
			}
		} else {
			ll_threepao.setVisibility(View.GONE);
		}

		if (rankList.size() > 3) {
			ballView.setVisibility(View.VISIBLE);
			final List<Bitmap> bitmaps = new ArrayList<>();
			final Map<String, Integer> maps = new HashMap<>();
			final List<Integer> path_index = new ArrayList<>();
			// Glide loads the images asynchronously and they can finish in any order. path_index
			// stores each bitmap's rankList position next to it in the same order.
			for (int i = 3; i < rankList.size(); i++) {
				final String url = StringUtils.getImgUrl(rankList.get(i).getUsericon());
				final int index = i;
				maps.put(url, i);
				Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						bitmaps.add(getCircleBitmap(resource));
						path_index.add(index);
						// set_data runs once, when the finished loads (successful or failed) reach
						// rankList.size() - 3. With 10 entries that happens after the seventh
						// finished load.
						if (bitmaps.size() == rankList.size() - 3)
							ballView.set_data(bitmaps,path_index);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						// A failed load falls back to a default drawable, which is added without
						// the circle crop.
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user);
						bitmaps.add(bitmap);
						path_index.add(index);
						if (bitmaps.size() == rankList.size() - 3)
							ballView.set_data(bitmaps,path_index);
					}
				});
			}
		} else {
			ballView.setVisibility(View.GONE);
		}
	}

	/**
	 * Crops to a centered square, then draws a white rounded rectangle whose corner radius equals
	 * the width, so the corners join into a full circle. SRC_IN then keeps only the bitmap pixels
	 * inside that circle. A null input returns null; on an exception the square crop is returned.
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		bitmap = cropBitmap(bitmap);
		Bitmap output = null;
		try {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
			final float roundPx = bitmap.getWidth();

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(Color.WHITE);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			// SRC_IN keeps source pixels only where the circle already has alpha; the rest stays
			// transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			final Rect bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			canvas.drawBitmap(bitmap, bitmapRect, rect, paint);
		} catch (Exception e) {
			// 失败时返回裁切后的原图
			output = bitmap;
		}
		return output;
	}

	/**
	 * Takes the largest centered square. For a 200x120 bitmap, wh = 120, retX = (200 - 120) / 2 =
	 * 40 and retY = 0.
	 */
	public static Bitmap cropBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth(); // 得到图片的宽，高
		int h = bitmap.getHeight();
		int wh = w > h ? h : w;// 裁切后所取的正方形区域边长
		int retX = w > h ? (w - h) / 2 : 0;// 基于原图，取正方形左上角x坐标
		int retY = w > h ? 0 : (h - w) / 2;
		return Bitmap.createBitmap(bitmap, retX, retY, wh, wh);
	}

	/**
	 * 停止播放录音
	 */
	public void stopVoice() {
		// img_voice is always set by then, because playback only starts from a question icon tap,
		// which assigns it first.
		if (audioPlayer != null && audioPlayer.isPlaying()) {
			audioPlayer.stop();
			img_voice.setImageResource(R.drawable.icon_question_play1);
			((ChangJingDetailActivity) getActivity()).removeAudioAnimation();
		}
	}
	/**
	 * Fetches the ranking again; the reply replaces rankList and redraws the bubbles and balls.
	 */
	public void upDataPao(){  //更新气泡
		loadData(REQUEST_RANK_LIST_RESULT_HANDLE);
	}

	/**
	 * 销毁录音资源
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		//清除播放录音
		if (audioPlayer != null) {
			// Stops, then releases the player and clears the field, so a later stopVoice finds it
			// null and does nothing.
			audioPlayer.stopRecord();
		}
		if (null != audioPlayer) {
			audioPlayer.destroyAudioPlayer();
			audioPlayer = null;
		}
		// Drops pending messages so that a late ranking reply or dialog message does not touch
		// views after destruction.
		handler.removeCallbacksAndMessages(null);
	}
}
