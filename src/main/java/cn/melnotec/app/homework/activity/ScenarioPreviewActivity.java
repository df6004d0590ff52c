/*
 * Sets up the scenario preview screen. onCreate loads the layout, runs the base class's init,
 * makes the status bar translucent, then calls setData and addListeners, which add nothing in this
 * class.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.network_video.myVideo;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 剧本预览Activity
 */
public class ScenarioPreviewActivity extends BaseBackActivity  {

	private static final String TAG = "ScenarioPreviewActivity";
	@ViewInject(R.id.video_player)
	private myVideo video_player;//视频播放器
	@ViewInject(R.id.iv_video_icon)
	private ImageView iv_video_icon;//视频封面图
	@ViewInject(R.id.iv_video_play)
	private ImageView iv_video_play;//播放按钮
	@ViewInject(R.id.btn_left)
	private Button btn_left;//返回按钮
	@ViewInject(R.id.tv_title)
	private MarqueeView tv_title;//标题
	@ViewInject(R.id.tv_share_wx)
	private TextView tv_share_wx;//微信
	@ViewInject(R.id.tv_share_qq)
	private TextView tv_share_qq;//QQ
	@ViewInject(R.id.tv_share_qz)
	private TextView tv_share_qz;//QQ空间
	@ViewInject(R.id.tv_share_wb)
	private TextView tv_share_wb;//微博
	@ViewInject(R.id.tv_share_wm)
	private TextView tv_share_wm;//朋友圈

	private DisplayImageOptions options;
	private boolean operateLimitFlag;//操限制标识（true:禁止非法操作、false:允许操作）
	private DialogLoad progressDialog;//加载数据进度框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything, including super.onCreate, runs inside the try, so any exception during setup
		// goes to ExceptionUtil.handle instead of leaving onCreate.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_scenario_preview);
			init();//初始化方法
			setTranslucentStatus(true);//设置状态栏透明
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
	}

	@Override
	protected void addListeners() {


	}

	@Override
	protected void onDestroy() {
		// Only delegates to the base class; nothing is released here.
		super.onDestroy();
	}

}
