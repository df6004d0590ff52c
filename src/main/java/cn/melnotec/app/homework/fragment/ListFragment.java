/*
 * Shows two tabbed lists in a ViewPager, with two text labels acting as tabs over the pages.
 * onCreateView inflates the layout, then init looks up the views, setData builds the two child
 * pages and the adapter, and addListeners wires the tabs and the pager. Tab clicks and page swipes
 * both record the selected index in type and call changeBg, so the highlighted label and underline
 * follow the visible page. Exceptions in each setup step are passed to ExceptionUtil.handle.
 */
package cn.melnotec.app.homework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.ViewPagerAdapter;
import cn.melnotec.app.utils.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

public class ListFragment extends BaseFragment {
	
	private static final String TAG="ListFragment";
	private TextView tvAccept;
	private TextView tvLocalTyrant;
	
	private ViewPager mViewPager;
	public ListAcceptFragment listAcceptFragment;				
		
	public ListLocalTyrantFragment listReplyFragment;
	
	private ImageView ivAcceptline;
	private ImageView ivLocalTyrantline;
 	
	/**
	 * Index of the selected page: 0 for the accept tab, 1 for the local tyrant tab.
	 */
	private int type=0;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_list_activity, null);
		context=this.getActivity();
		// init must run before setData and addListeners, because both use the views it looks up.
		init();
		setData();
		addListeners();
		return thisView;
	}
	
	@Override
	protected void init() {
		try {
			mViewPager=(ViewPager)thisView.findViewById(R.id.vp_list_viewpager);  
			tvAccept=(TextView)thisView.findViewById(R.id.tv_list_accept);
			tvLocalTyrant=(TextView)thisView.findViewById(R.id.tv_list_localtyrant);
			ivAcceptline=(ImageView)thisView.findViewById(R.id.iv_acceptline);
			ivLocalTyrantline=(ImageView)thisView.findViewById(R.id.iv_localtyrantline);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			type=0;
			// Highlights the first tab up front, matching page 0, which the pager shows first.
			changeBg(0);
			List<Fragment> list=createFragments();
			// The child fragment manager is used because the pages are nested inside this
			// fragment.
			ViewPagerAdapter viewPagerAdapter=new ViewPagerAdapter(this.getChildFragmentManager(), list);
			mViewPager.setAdapter(viewPagerAdapter);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			tvAccept.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					type=0;
					changeBg(type);
					// Changing the page also fires onPageSelected, which repeats the same
					// highlight update.
					mViewPager.setCurrentItem(0);
				}
			});
			tvLocalTyrant.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					type=1;
					changeBg(type);
					mViewPager.setCurrentItem(1);

				}
			});
			
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Keeps the tab highlight in step when the user swipes instead of tapping a
					// label.
					type=position;
					changeBg(position);
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {}

			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	 /**
	  * List order sets page indexes: accept is page 0 and local tyrant is page 1, matching
	  * changeBg and the tab clicks.
	  */
	 private List<Fragment> createFragments() {
		 List<Fragment> fragments=new ArrayList<Fragment>();
		 listAcceptFragment=new ListAcceptFragment();
		 fragments.add(listAcceptFragment);
		 listReplyFragment=new ListLocalTyrantFragment();
		 fragments.add(listReplyFragment);
		  return fragments;
		  
	 }
	 
	 
	 
	public  void changeBg(int position){
		// Only 1 selects the second tab; 0 or any other value highlights the first.
		if(position==1){
			tvLocalTyrant.setTextColor(0xff37b059);
			tvAccept.setTextColor(0xff000000);
			ivAcceptline.setVisibility(View.INVISIBLE);
			ivLocalTyrantline.setVisibility(View.VISIBLE);
			ivLocalTyrantline.setBackgroundResource(R.drawable.line);
		}else{
			tvLocalTyrant.setTextColor(0xff000000);
			tvAccept.setTextColor(0xff37b059);
			ivLocalTyrantline.setVisibility(View.INVISIBLE);
			ivAcceptline.setVisibility(View.VISIBLE);
			ivAcceptline.setBackgroundResource(R.drawable.line);
		}
		
	}
}
