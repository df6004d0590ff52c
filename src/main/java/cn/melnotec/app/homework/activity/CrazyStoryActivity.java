/*
 * Hosts two fragments in a ViewPager, with two tab labels above it, each with an underline view.
 * The tabs and the pager keep each other in step. A tab click sets fromtag and the page, a swipe
 * reports the new page through onPageSelected, and both paths recolor the labels and swap which
 * underline is visible. The right button opens CrazyStoryBookActivity, or the login flow when the
 * stored ucode is empty. updateworklist lets outside code ask the second fragment to refresh its
 * list.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.ViewPagerAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.DialogLoad;

import java.util.ArrayList;
import java.util.List;

public class CrazyStoryActivity extends BaseBackActivity {
	
	private static final String TAG = "CrazyStoryActivity";
	
	@ViewInject(R.id.btn_left)private Button btn_left;
	@ViewInject(R.id.btn_right)private Button btn_right;
	@ViewInject(R.id.tv_top1) private TextView tv_top1;
	@ViewInject(R.id.v_under1)private View v_under1;
	@ViewInject(R.id.tv_top2) private TextView tv_top2;
	@ViewInject(R.id.v_under2)private View v_under2;
	@ViewInject(R.id.viewPager) private ViewPager viewPager;
	
	private int currentPosition;
	/**
	 * Index of the highlighted tab, 0 or 1. It starts at 0 to match the initial styling in
	 * setData, and the tab click handlers do nothing when it already matches.
	 */
	private int fromtag;
	private CrazyStoryFragment1 fragment1;
	private CrazyStoryFragment2 fragment2;
    /**
     * Replaced in setData by the list from createFragments. The adapter is built on that
     * replacement.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private DialogLoad progressDialog;
    private boolean operateLimitFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_crazy_story_layout);
			init();
			// 状态栏透明并使用深色字体
			setTranslucentStatusAndDarkText(true);
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	protected void setData() {
		try {
			this.getIntent().getBundleExtra("initValues");

			progressDialog = new DialogLoad(context, R.style.CustomDialog);
			fragments = createFragments();
			// With only two pages, a limit of 2 keeps both fragments alive instead of recreating
			// them when swiping.
			viewPager.setOffscreenPageLimit(2);
			ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments, null);
			viewPager.setAdapter(viewPagerAdapter);
			// The initial page and tab styling must agree with fromtag's default of 0.
			viewPager.setCurrentItem(0);
			tv_top1.setTextColor(context.getResources().getColor(R.color.crazy_story1));
			tv_top2.setTextColor(context.getResources().getColor(R.color.color_333333));
			v_under1.setVisibility(View.VISIBLE);
			v_under2.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}	
	
	@Override
	protected void addListeners() {
		try { 
			btn_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			btn_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!isSoFastClick()) {
						// An empty ucode sends the user to log in instead of opening the book
						// page.
						if(StringUtils.isEmpty(biz.getUcode())){
							toLogin();
						}else{
							enterPage(CrazyStoryBookActivity.class);
						}
					}
				}
			});
			
			tv_top1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(fromtag != 0) {
						fromtag = 0;
						viewPager.setCurrentItem(0);
						tv_top1.setTextColor(context.getResources().getColor(R.color.crazy_story1));
						tv_top2.setTextColor(context.getResources().getColor(R.color.color_333333));
						v_under1.setVisibility(View.VISIBLE);
						v_under2.setVisibility(View.INVISIBLE);
					}
				}
			});

			tv_top2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(fromtag != 1) {
						fromtag = 1;
						// Changing the page also fires onPageSelected, which applies the same
						// styling again.
						viewPager.setCurrentItem(1);
						tv_top1.setTextColor(context.getResources().getColor(R.color.color_333333));
						tv_top2.setTextColor(context.getResources().getColor(R.color.crazy_story1));
						v_under1.setVisibility(View.INVISIBLE);
						v_under2.setVisibility(View.VISIBLE);
					}
				}
			});

			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int i, float v, int i1) {
				}

				@Override
				public void onPageSelected(int i) {
					// Handles swipes as well as tab clicks, keeping fromtag and the tab colors in
					// step with the visible page.
					currentPosition = i;
					if (currentPosition == 0) {
						fromtag = 0;
						viewPager.setCurrentItem(0);
						tv_top1.setTextColor(context.getResources().getColor(R.color.crazy_story1));
						tv_top2.setTextColor(context.getResources().getColor(R.color.color_333333));
						v_under1.setVisibility(View.VISIBLE);
						v_under2.setVisibility(View.INVISIBLE);
					} else if (currentPosition == 1) {
						fromtag = 1;
						viewPager.setCurrentItem(1);
						tv_top1.setTextColor(context.getResources().getColor(R.color.color_333333));
						tv_top2.setTextColor(context.getResources().getColor(R.color.crazy_story1));
						v_under1.setVisibility(View.INVISIBLE);
						v_under2.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onPageScrollStateChanged(int i) {
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * List order fixes the page indexes: fragment1 is page 0 and fragment2 is page 1. The fields
	 * keep references so updateworklist can reach the second fragment.
	 */
	private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragment1 = new CrazyStoryFragment1();
        fragments.add(fragment1);
        fragment2 = new CrazyStoryFragment2();
        fragments.add(fragment2);
        return fragments;
    }


	/**
	 * Needs setData to have run first, since fragment2 is only created in createFragments.
	 */
	public void updateworklist() {
		fragment2.updatelist();
	}

}
