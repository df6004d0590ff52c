/*
 * Shows a paged ranking list. The first three entries fill a header with avatar, name, gender icon
 * and count, and the remaining entries fill a pull-to-refresh list. onCreateView runs init,
 * setData and addListeners in that order, because setData needs the views and adapter that init
 * prepares. loadData fetches one page of 20 rows on a pool thread and hands the response map to
 * the Handler, which calls resultHandle. resultHandle rebuilds the shared lists, the paging state
 * and the header. pageNo, rankResult, rankList, myList and otherList are shared by the loader, the
 * Handler, the refresh listeners and the click listeners.
 */
package cn.melnotec.app.homework.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.HisHomePageActivity;
import cn.melnotec.app.homework.activity.MainActivity;
import cn.melnotec.app.homework.adapter.ListAdapter;
import cn.melnotec.app.homework.entity.Rank;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 排行榜排行的fragment
 *
 */
public class ListLocalTyrantFragment extends BaseFragment {
	
	private static final String TAG = "ListLocalTyrantFragment";
	
	/**
	 * Empty-state layout that is attached to the pull list when the server reports zero entries or
	 * no response arrives; ivEmpty inside it switches between the no-data and no-network images.
	 */
	private  View emptyView;
	
	private  ImageView ivEmpty;
	
	/*** 请求排行榜 ****/
	private static final int FLAG_REQUEST_RANK_LIST = 12;
	/****排行榜*****/
	private Map<String, Object> rankResult;
	
	/**
	 * Header row added to lvRank that holds the three top slots; because of it, list position 0 is
	 * the header and data rows start at position 1.
	 */
	private View headerView;

	private ImageView ivUserIcon1;
	
	private ImageView ivUserIcon2;
	
	private ImageView ivUserIcon3;
	
	private ImageView ivUserRank1;
	
	private ImageView ivUserRank2;
	
	private ImageView ivUserRank3;
	
	private ImageView ivUserAccept1;
	
	private ImageView ivUserAccept2;
	
	private ImageView ivUserAccept3;
	
	private TextView tvUserName1;
	
	private TextView tvUserName2;
	
	private TextView tvUserName3;
	
	private TextView tvUserAcceptnum1;
	
	private TextView tvUserAcceptnum2;
	
	private TextView tvUserAcceptnum3;
	
	/**
	 * Pull-to-refresh wrapper; lvRank is the inner ListView taken from it in init, so every
	 * header, adapter and item-click call goes to lvRank.
	 */
	private PullToRefreshListView pullList;
	
	private ListView lvRank;
	
	private RelativeLayout rlUser1;
	
	private RelativeLayout rlUser2;
	
	private RelativeLayout rlUser3;
	
	/**
	 * Adapter bound to otherList, so it only ever shows entries from the fourth rank onward.
	 */
	private ListAdapter lvAdapter;
	
	/**
	 * 1-based page number sent with the next request; it is incremented before a pull-up request
	 * and rolled back in resultHandle when that request fails.
	 */
	private int pageNo;
	
	/**
	 * Every row of all loaded pages in server order; page 1 resets it, and later pages append to
	 * it.
	 */
	private List<Rank> rankList;
	
	/**
	 * Avatar display settings shared by the three header icons.
	 */
	DisplayImageOptions options;
	
	/**
	 * Current user's id, compared with each entry's id to choose between MainActivity and another
	 * member's home page.
	 */
	private String userid;
	
	/**
	 * Up to the first three entries of rankList, filled only while page 1 is being handled and
	 * used by the header and its click listeners.
	 */
	private List<Rank> myList;
	
	/**
	 * Entries from index 3 of rankList onward, rebuilt after every successful page.
	 */
	private List<Rank> otherList;
	
	/**
	 * Entry count reported by the server in "Total", used for the empty state and the
	 * end-of-paging check.
	 */
	private int total;
	
	/**
	 * Whether a pull-up may request another page; resultHandle sets it from the loaded count.
	 */
	private boolean isMore = true;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// The order of the three calls below matters: init must create lvRank, pullList and the
		// header before setData sets the adapter and starts the first load.
		this.thisView = inflater.inflate(R.layout.fragment_listaccept, null);
		this.context = this.getActivity();
		this.init();
		this.setData();
		this.addListeners();
		return this.thisView;
	}

	/**
	 * 初始化重要的数据信息
	 */
	@Override
	protected void init() {
		try {
			// The header is added here, before setData calls setAdapter, which older Android
			// versions require for addHeaderView.
			this.headerView = LayoutInflater.from(context).inflate(R.layout.fragment_list_headerview, null);
			this.ivUserIcon1 = (ImageView) headerView.findViewById(R.id.iv_usericon1);
			this.ivUserIcon2 = (ImageView) headerView.findViewById(R.id.iv_usericon2);
			this.ivUserIcon3 = (ImageView) headerView.findViewById(R.id.iv_usericon3);
			this.ivUserRank1 = (ImageView) headerView.findViewById(R.id.iv_usernum1);
			this.ivUserRank2 = (ImageView) headerView.findViewById(R.id.iv_usernum2);
			this.ivUserRank3 = (ImageView) headerView.findViewById(R.id.iv_usernum3);
			this.ivUserAccept1 = (ImageView) headerView.findViewById(R.id.iv_useraccept1);
			this.ivUserAccept2 = (ImageView) headerView.findViewById(R.id.iv_useraccept2);
			this.ivUserAccept3 = (ImageView) headerView.findViewById(R.id.iv_useraccept3);
			this.tvUserName1 = (TextView) headerView.findViewById(R.id.tv_username1);
			this.tvUserName2 = (TextView) headerView.findViewById(R.id.tv_username2);
			this.tvUserName3 = (TextView) headerView.findViewById(R.id.tv_username3);
			this.tvUserAcceptnum1 = (TextView) headerView.findViewById(R.id.tv_useracceptnum1);
			this.tvUserAcceptnum2 = (TextView) headerView.findViewById(R.id.tv_useracceptnum2);
			this.tvUserAcceptnum3 = (TextView) headerView.findViewById(R.id.tv_useracceptnum3);
			this.pullList = (PullToRefreshListView) thisView.findViewById(R.id.lv_list_accept);
			this.rlUser1 = (RelativeLayout) headerView.findViewById(R.id.rl_user1);
			this.rlUser2 = (RelativeLayout) headerView.findViewById(R.id.rl_user2);
			this.rlUser3 = (RelativeLayout) headerView.findViewById(R.id.rl_user3);
			
			this.lvRank = this.pullList.getRefreshableView();
			this.lvRank.addHeaderView(headerView);
			
			this.emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
			this.ivEmpty = (ImageView) emptyView.findViewById(R.id.iv_empty_view);
			
			// Shows the default avatar while loading, for an empty URI and on failure, caches in
			// memory and on disk, and rounds corners by 5 dp converted to pixels.
			this.options = new DisplayImageOptions.Builder()
					.showImageOnLoading(
							R.drawable.usericon_default)
					.showImageForEmptyUri(R.drawable.usericon_default)
					.showImageOnFail(R.drawable.usericon_default)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 5)))
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
					
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 初始化列表数据并加载第一页排行榜
	 */
	@Override
	protected void setData() {
		try {					
			// biz is reused if already set and created only when null; its user id is read once
			// here and kept for all later clicks.
			if(this.biz == null){
				this.biz = new StatusRecordBiz(context);
			}
			
			this.userid = this.biz.getUserid();
			
			this.rankList = new ArrayList<Rank>();
			
			this.myList = new ArrayList<Rank>();
			
			this.otherList = new ArrayList<Rank>();
			
			// The adapter gets otherList, which starts empty and is filled by resultHandle when
			// the first response arrives.
			this.lvAdapter = new ListAdapter(context, this.otherList, true);
			
			this.lvRank.setAdapter(this.lvAdapter);
			
			this.pullList.setRefreshing(false);
			
			// Page numbering starts at 1, which resultHandle treats as a replace rather than an
			// append.
			this.pageNo = 1;			
			
			this.loadData();

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 设置监听器
	 */
	@Override
	protected void addListeners() {
		try {
			this.rlUser1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Until a first page has filled the header list, tapping the first slot does
					// nothing.
					if(myList.isEmpty()){
						return;
					}
					// A tap on your own entry opens MainActivity with flag 3 in the "initValues"
					// bundle; any other entry opens HisHomePageActivity with that entry's id as
					// "memberid".
					if(userid.equals(myList.get(0).getUserId())){
						Intent intent = new Intent();
						intent.setClass(context, MainActivity.class);
						Bundle initValues = new Bundle();
						initValues.putInt("flag", 3);	
						intent.putExtra("initValues", initValues);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}else{
						Intent intent = new Intent(context, HisHomePageActivity.class);
						Bundle initValues = new Bundle();
						initValues.putString("memberid", myList.get(0).getUserId());
						intent.putExtra("initValues", initValues);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					};
				}
			});
			
			this.rlUser2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same routing as the first slot, for the second header entry.
					if(userid.equals(myList.get(1).getUserId())){
						Intent intent = new Intent();
						intent.setClass(context, MainActivity.class);
						Bundle initValues = new Bundle();
						initValues.putInt("flag", 3);	
						intent.putExtra("initValues", initValues);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}else{
						Intent intent = new Intent(context, HisHomePageActivity.class);
						Bundle initValues = new Bundle();
						initValues.putString("memberid", myList.get(1).getUserId());
						intent.putExtra("initValues", initValues);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					};
				}
			});
			
			this.rlUser3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same routing as the first slot, for the third header entry.
					if(userid.equals(myList.get(2).getUserId())){
						Intent intent = new Intent();
						intent.setClass(context, MainActivity.class);
						Bundle initValues = new Bundle();
						initValues.putInt("flag", 3);	
						intent.putExtra("initValues", initValues);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}else{
						Intent intent = new Intent(context, HisHomePageActivity.class);
						Bundle initValues = new Bundle();
						initValues.putString("memberid", myList.get(2).getUserId());
						intent.putExtra("initValues", initValues);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					};
				}
			});
			
			this.lvRank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position 0 is the header view
					if(position > 0){
						// Row position p maps to otherList[p-1], which is rankList[p+2]; for
						// example, position 1 is otherList[0], the fourth-ranked entry.
						if(userid.equals(otherList.get(position-1).getUserId())){
							Intent intent = new Intent();
							intent.setClass(context, MainActivity.class);
							Bundle initValues = new Bundle();
							initValues.putInt("flag", 3);	
							intent.putExtra("initValues", initValues);
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}else{
							Intent intent = new Intent(context, HisHomePageActivity.class);
							Bundle initValues = new Bundle();
							initValues.putString("memberid", otherList.get(position-1).getUserId());
							intent.putExtra("initValues", initValues);
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						};
					};
					
				}
				
			});
			
			this.pullList
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							try {
								LogUtil.i(TAG, "上拉刷新");
								// Pull-down restarts from page 1, so resultHandle clears all three
								// lists and redraws the header.
								pageNo = 1;
								loadData();

							} catch (Exception e) {
								ExceptionUtil.handle(e);
							}
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {

							try {
								LogUtil.i(TAG, "下拉更多");
								// Pull-up requests the next page only while isMore holds;
								// otherwise the pull is ignored.
								if (isMore) {
									pageNo++;
									loadData();
								}

							} catch (Exception e) {
								ExceptionUtil.handle(e);
							}
						}

					});

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 展示视图
	 */
	private void showView(){
		try {
			// setCompoundDrawables draws a drawable at the bounds it already has, so both gender
			// icons get bounds equal to their minimum size first.
			Resources res=context.getResources();
			Drawable img_male = res.getDrawable(R.drawable.male);
			Drawable img_female = res.getDrawable(R.drawable.female);
			img_male.setBounds(0, 0, img_male.getMinimumWidth(), img_male.getMinimumHeight());
			img_female.setBounds(0, 0, img_female.getMinimumWidth(), img_female.getMinimumHeight());
			// Fills as many header slots as myList has entries; with an empty myList, no branch
			// matches and the header keeps whatever it showed before.
			if(myList.size() == 1){
				this.imageLoader.displayImage(myList.get(0).getUserIcon(), ivUserIcon1, options);
				
				this.tvUserName1.setText(StringUtils.dealDetailString(tvUserName1, myList.get(0).getNickname(), DensityUtil.dip2px(context, 75)));
				this.tvUserAcceptnum1.setText(myList.get(0).getUserNum());
				this.ivUserAccept1.setImageResource(R.drawable.gold);
				// Sex "1" puts the male icon at the right of the name and "2" puts the female
				// icon; any other value leaves the name's drawables unchanged.
				if("1".equals(myList.get(0).getUserSex())){
					this.tvUserName1.setCompoundDrawables(null, null, img_male, null);
				}else if("2".equals(myList.get(0).getUserSex())){
					this.tvUserName1.setCompoundDrawables(null, null, img_female, null);
				}
				// INVISIBLE hides the unused slots but keeps their space, so the first slot keeps
				// its position in the header layout.
				this.rlUser2.setVisibility(View.INVISIBLE);
				this.rlUser3.setVisibility(View.INVISIBLE);
				this.ivUserRank1.setVisibility(View.VISIBLE);
			}else if(myList.size() == 2){
				this.imageLoader.displayImage(myList.get(0).getUserIcon(), ivUserIcon1, options);
				this.imageLoader.displayImage(myList.get(1).getUserIcon(), ivUserIcon2, options);
				
				this.tvUserName1.setText(StringUtils.dealDetailString(tvUserName1, myList.get(0).getNickname(), DensityUtil.dip2px(context, 75)));
				this.tvUserName2.setText(StringUtils.dealDetailString(tvUserName1, myList.get(1).getNickname(), DensityUtil.dip2px(context, 75)));
				this.tvUserAcceptnum1.setText(myList.get(0).getUserNum());
				this.tvUserAcceptnum2.setText(myList.get(1).getUserNum());
				this.ivUserAccept1.setImageResource(R.drawable.gold);
				this.ivUserAccept2.setImageResource(R.drawable.gold);
				this.ivUserRank1.setVisibility(View.VISIBLE);
				this.ivUserRank2.setVisibility(View.VISIBLE);
				if("1".equals(myList.get(0).getUserSex())){
					this.tvUserName1.setCompoundDrawables(null, null, img_male, null);
				}else if("2".equals(myList.get(0).getUserSex())){
					this.tvUserName1.setCompoundDrawables(null, null, img_female, null);
				}
				
				if("1".equals(myList.get(1).getUserSex())){
					this.tvUserName2.setCompoundDrawables(null, null, img_male, null);
				}else if("2".equals(myList.get(1).getUserSex())){
					this.tvUserName2.setCompoundDrawables(null, null, img_female, null);
				}
				
				this.rlUser2.setVisibility(View.VISIBLE);
				this.rlUser3.setVisibility(View.INVISIBLE);
			}else if(myList.size() == 3){
				// With three entries, all slots are shown again, undoing the hiding left by an
				// earlier one- or two-entry result.
				this.rlUser2.setVisibility(View.VISIBLE);
				this.rlUser3.setVisibility(View.VISIBLE);
				this.imageLoader.displayImage(myList.get(0).getUserIcon(), ivUserIcon1, options);
				this.imageLoader.displayImage(myList.get(1).getUserIcon(), ivUserIcon2, options);
				this.imageLoader.displayImage(myList.get(2).getUserIcon(), ivUserIcon3, options);
				
				this.tvUserName1.setText(StringUtils.dealDetailString(tvUserName1, myList.get(0).getNickname(), DensityUtil.dip2px(context, 75)));
				this.tvUserName2.setText(StringUtils.dealDetailString(tvUserName1, myList.get(1).getNickname(), DensityUtil.dip2px(context, 75)));
				this.tvUserName3.setText(StringUtils.dealDetailString(tvUserName1, myList.get(2).getNickname(), DensityUtil.dip2px(context, 75)));
				
				this.tvUserAcceptnum1.setText(myList.get(0).getUserNum());
				this.tvUserAcceptnum2.setText(myList.get(1).getUserNum());
				this.tvUserAcceptnum3.setText(myList.get(2).getUserNum());
				
				this.ivUserAccept1.setImageResource(R.drawable.gold);
				this.ivUserAccept2.setImageResource(R.drawable.gold);
				this.ivUserAccept3.setImageResource(R.drawable.gold);
				
				this.ivUserRank1.setVisibility(View.VISIBLE);
				this.ivUserRank2.setVisibility(View.VISIBLE);
				this.ivUserRank3.setVisibility(View.VISIBLE);
				
				if("1".equals(myList.get(0).getUserSex())){
					this.tvUserName1.setCompoundDrawables(null, null, img_male, null);
				}else if("2".equals(myList.get(0).getUserSex())){
					this.tvUserName1.setCompoundDrawables(null, null, img_female, null);
				}
				
				if("1".equals(myList.get(1).getUserSex())){
					this.tvUserName2.setCompoundDrawables(null, null, img_male, null);
				}else if("2".equals(myList.get(1).getUserSex())){
					this.tvUserName2.setCompoundDrawables(null, null, img_female, null);
				}
				
				if("1".equals(myList.get(2).getUserSex())){
					this.tvUserName3.setCompoundDrawables(null, null, img_male, null);
				}else if("2".equals(myList.get(2).getUserSex())){
					this.tvUserName3.setCompoundDrawables(null, null, img_female, null);
				}
			};
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	private void loadData() {
		// The request runs on the shared pool, and pageNo is read when the task runs, not when
		// loadData is called.
		Thread registerThread = new Thread() {
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					// The signature is derived from the same timestamp sent alongside it.
					params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));

					String timestamp = StringUtils.createTimestamp();
					params.add(new BasicNameValuePair("timestamp", timestamp));
					params.add(new BasicNameValuePair("sign", StringUtils
							.createSign(timestamp)));

					Message msg = new Message();
					// Each request asks for 20 rows of the page in pageNo; resultHandle's 80-row
					// limit depends on this page size.
					params.add(new BasicNameValuePair("type", "1"));
					params.add(new BasicNameValuePair("pageNo", pageNo+""));
					params.add(new BasicNameValuePair("pageRows", "20"));
					// The response is stored in rankResult and also sent as the message object, so
					// that the list and view updates happen in the Handler.
					rankResult = HttpUtil.getResult(
							"https://api.example/members2/findMemberRankList.do", params, 2);
					msg.what = FLAG_REQUEST_RANK_LIST;
					msg.obj = rankResult;
					handler.sendMessage(msg);
					LogUtil.i(TAG, "Result ok");
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}
		};
		ThreadPollUtil.getInstance().execute(registerThread);
	}
	
	private void resultHandle(){
		try {			
			// The refresh indicator is stopped first, so it also stops when the response is
			// missing or carries an error code.
			pullList.onRefreshComplete();
			if (rankResult != null && !"".equals(rankResult)) {
				if ("1".equals(rankResult.get("code"))) {
					
					Map<String, Object> record = (Map<String, Object>) rankResult.get("data");
					
					// For page 1, the old lists are cleared before the new rows are added; for
					// later pages, the new rows are appended to rankList.
					if (pageNo == 1 && rankList != null && rankList.size() > 0) {
						rankList.clear();
						myList.clear();
						otherList.clear();
					}
					
					// total is read on every successful page, and a value of 0 switches the empty
					// view to the no-data image.
					total = StringUtils.toInt(record.get("Total"));
					
					LogUtil.i(TAG, total+"<--->");
					
					if(total == 0){
						this.ivEmpty.setImageResource(R.drawable.no_data);
						this.pullList.setEmptyView(this.emptyView);
					}
					
					// Each row becomes a Rank with its id, icon, nickname, "goldnum" count and sex
					// stored as strings.
					List<Map<String, Object>> rows = (List<Map<String, Object>>) record.get("Rows");
					
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> row = rows.get(i);
						
						Rank rank = new Rank();
						rank.setUserId(StringUtils.toString(row.get("id")));
						rank.setUserIcon(StringUtils.toString(row.get("icon")));
						rank.setNickname(StringUtils.toString(row.get("nickname")));
						rank.setUserNum(StringUtils.toString(row.get("goldnum")));
						rank.setUserSex(StringUtils.toString(row.get("sex")));
						
						this.rankList.add(rank);
					};
					
					LogUtil.i(TAG, "当前页数据条数：" + this.rankList.size());
					
					// the first three ranks go to the header, the rest to the list
					if(pageNo == 1){
						for(int i = 0; i < 3 && i < rankList.size(); i++){
							this.myList.add(this.rankList.get(i));
						};
						
						// The header is redrawn only for page 1, so loading more pages leaves the
						// top three unchanged.
						this.showView();
					};
					
					// otherList is rebuilt from the whole rankList each time; for example, after
					// two pages of 20, rankList holds 40 rows and otherList holds rows 3 to 39,
					// which is 37 entries.
					this.otherList.clear();
										
					for(int i = 3; i < rankList.size(); i++){
						this.otherList.add(this.rankList.get(i));
					};
					
					
					// Paging continues only while fewer rows than total are loaded and at most 80
					// are held. For example, with total 500: after page 4 there are 80 rows and 80
					// ≤ 80, so paging continues; after page 5 there are 100 rows, so paging stops
					// and only pull-down stays enabled.
					if (rankList.size() < total && rankList.size() <= 80) {
						this.isMore = true;
						pullList.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						this.isMore = false;
						pullList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					
					this.lvAdapter.updateData(otherList);
				}else if (pageNo > 1) {
					pageNo--;
				}
					
			}else{
				// A missing response rolls back a pull-up's page number and switches the empty
				// view to the no-network image.
				if (pageNo > 1) {
					pageNo--;
				}
				this.ivEmpty.setImageResource(R.drawable.no_network);
				this.pullList.setEmptyView(this.emptyView);
			};
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		};
	}
	
	/**
	 * 消息处理
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FLAG_REQUEST_RANK_LIST:
					// rankResult is taken from the message before resultHandle reads the field.
					rankResult = (Map<String, Object>) msg.obj;
					if(rankResult != null){
						LogUtil.i(TAG, "Result" + rankResult.toString());
					}
					resultHandle();
					pullList.onRefreshComplete();
					break;
				// Message code 104 only ends the refresh indicator, without touching any list.
				case 104:
					pullList.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}

	};
	

}
