/*
 * Hosts two group lists in a two-page ViewPager with a pair of tabs above it, plus links to create
 * a group and to open a web page of more clubs. onCreateView only inflates the layout; init,
 * setData and addListeners run in onActivityCreated in that order, because setData needs the pager
 * and tabs that init finds. type records the selected page and is kept in step by the tab clicks
 * and the page-change listener, and updateInfo uses it to reload only the child fragment for that
 * page.
 */
package cn.melnotec.app.homework.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.CreateGroupActivity;
import cn.melnotec.app.homework.adapter.ViewPagerAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomFragment extends BaseFragment {

	private static final String TAG = "ChatRoomFragment";

	private TextView tvAll, tvMy, tvCreateGroup, tvMoreClub;

	private ImageView ivMyline, ivAllLine;

	private ViewPager viewpager;

	private AllGroupFragment allGroupFragment;

	private MyGroupFragment myGroupFragment;
	
	/**
	 * 0 or 1, the selected page; page 0 holds allGroupFragment and page 1 holds myGroupFragment.
	 */
	private int type = 0;

	private String userId;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_chatroom, null);
		context = getActivity();
		return thisView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 控件初始化
		init();
		// 数据绑定
		setData();
		// 绑定监听事件
		addListeners();
	}

	public void updateInfo() {
		// An existing biz is replaced with a new StatusRecordBiz before the user id is read.
		if(biz!=null){
		   biz = new StatusRecordBiz(this.context);
		}
		userId = biz.getUserid();

		// With an empty user id, neither child is reloaded. type 1 means page 1, so
		// myGroupFragment reloads; otherwise allGroupFragment reloads page 1 for the new user.
		if (!StringUtils.isEmpty(userId)) {
			if(type==1){
				myGroupFragment.update(userId);
			}else{
				allGroupFragment.update(userId);
			}

		}
	}

	// 子控件初始化
	protected void init() {
		try {
			
			this.tvMy = (TextView) thisView.findViewById(R.id.tv_my);
			this.tvAll = (TextView) thisView.findViewById(R.id.tv_all);
			this.tvCreateGroup = (TextView) this.thisView.findViewById(R.id.tv_creategroup);
			this.tvMoreClub = (TextView) this.thisView.findViewById(R.id.tv_club);
			this.ivMyline = (ImageView) thisView.findViewById(R.id.iv_myline);
			this.ivAllLine = (ImageView) thisView.findViewById(R.id.iv_allline);
			this.viewpager = (ViewPager) thisView.findViewById(R.id.vp_chatroom_viewpager);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 子控件填充数据
	protected void setData() {
		try {
			// Each setData starts on page 0 with the tv_my tab highlighted.
			this.type =0;
			// 默认选中第一个tab
			changeBg(0);
			// Fragment 列表
			List<Fragment> list = createFragments();
			ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), list);
			// ViewPager treats a limit below 1 as 1, so the page next to the current one is still
			// created and kept.
			this.viewpager.setOffscreenPageLimit(0);
			this.viewpager.setAdapter(viewPagerAdapter);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 子控件绑定监听事件
	protected void addListeners() {
		try {
			// 切换到第一页
			this.tvMy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // The tv_my tab selects page 0, which holds allGroupFragment; the tv_all tab
                    // below selects page 1.
                    type=0;
                    changeBg(0);
					viewpager.setCurrentItem(0);
				}
			});
			// 切换到第二页
			this.tvAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    type =1;
                    changeBg(1);
					viewpager.setCurrentItem(1);
				}
			});

			this.tvCreateGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//创建俱乐部  跳转到创建俱乐部页面
					Intent intent = new Intent(context, CreateGroupActivity.class);
					Bundle initValues = new Bundle();
					initValues.putString("state", "0");
					intent.putExtra("initValues", initValues);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			this.tvMoreClub.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 用浏览器打开更多俱乐部页面
					Intent intent;
					Uri uri;

					try {
						// biz is set by createFragments during setData, before this listener can
						// fire. A non-empty ucode is appended after "&" as the last query part.
						if (StringUtils.isEmpty(biz.getUcode())) {
							uri = Uri.parse("https://m.club.example/index.php?c=experience&m=clubs_list&dada=club");
						} else {
							uri = Uri.parse("https://m.club.example/index.php?c=experience&m=clubs_list&dada=club"+"&"
									+ biz.getUcode());
						}
						intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);

					} catch (Exception e) {
						// Any failure to build or start the view intent, such as no app able to
						// open the URI, ends here with a message instead of a crash.
						Tools.showInfo(context, "请您安装浏览器后，再点击吧！");
					}
				}
			});

			// viewpager页面改变的时候切换tab选中状态
			this.viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Swipes update type as well, so updateInfo follows the visible page however
					// it was reached.
					type=position;
					changeBg(position);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	
	/**
	 * 创建Fragment
	 * @return 
	 */
	private List<Fragment> createFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		//全部俱乐部
		this.allGroupFragment = new AllGroupFragment();
		fragments.add(this.allGroupFragment);
		this.myGroupFragment = new MyGroupFragment();
		Bundle initValues = new Bundle();
		// biz is created here, so it exists for updateInfo and the more-club link; the user id at
		// this moment becomes MyGroupFragment's "memberid" argument.
		biz =new StatusRecordBiz(context);
		this.userId =this.biz.getUserid();
		initValues.putString("memberid", userId);
		myGroupFragment.setArguments(initValues);
		fragments.add(this.myGroupFragment);
		return fragments;
	}

	/**
	 * 改变顶部tab的选中状态
	 * @param position
	 */
	public void changeBg(int position) {
		// Position 1 highlights tv_all and shows its underline; any other value highlights tv_my.
		// Both colours are ARGB ints, and the line drawable is set again on each call.
		if(position==1){
			this.tvAll.setTextColor(0xff37b059);
			this.tvMy.setTextColor(0xff000000);
			this.ivMyline.setVisibility(View.INVISIBLE);
			this.ivAllLine.setVisibility(View.VISIBLE);
			this.ivAllLine.setBackgroundResource(R.drawable.line);
		}else{
			this.tvAll.setTextColor(0xff000000);
			this.tvMy.setTextColor(0xff37b059);
			this.ivAllLine.setVisibility(View.INVISIBLE);
			this.ivMyline.setVisibility(View.VISIBLE);
			this.ivMyline.setBackgroundResource(R.drawable.line);
		}
}
}
