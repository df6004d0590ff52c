/*
 * Shows the search screen, with a server list of hot words and a history list of stored keywords
 * of type "0". Submitting the keyboard search action, or tapping a row in either list, opens
 * SearchVideoListActivity with the keyword in an "initValues" bundle. A typed search is also
 * stored through SearchKeyBiz as type "0" and logged through AnalysisTools. The hot-word response
 * returns to the handler as a message with what 1, and hotResultHandle refills videosList, which
 * Myadapter2 reads directly. The history strings live in list, which Myadapter reads. The delete
 * control removes stored type "0" keys one at a time and then rebuilds list from storage.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.bll.SearchKeyBiz;
import cn.melnotec.app.constant.RequestConstant;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.AnalysisTools;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.search;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.NoScrollListView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseBackActivity {

	private static final String TAG = "SearchActivity";

	/* 界面控件定义 */
	@ViewInject(R.id.iv_go_back)
	private TextView btn_left;
	@ViewInject(R.id.et_search_content)
	private EditText etContent;
    /**
     * Myadapter shows list; Myadapter2 shows videosList. Both adapters read these fields directly,
     * so a change only needs notifyDataSetChanged.
     */
    private Myadapter adapter;
    private Myadapter2 adapter2;
    private List<String> list;
    /**
     * keys holds the raw result of getAllKeys; keys2 holds the type "0" entries taken from it, in
     * the same order as list.
     */
    private List<search> keys,keys2;
	private SearchKeyBiz searchbiz;
	@ViewInject(R.id.textView_delete)
	private TextView textView_delete;
	@ViewInject(R.id.gv_hot)
	private NoScrollListView gv_hot;
	@ViewInject(R.id.lv_history)
	private NoScrollListView lv_history;


	/**
	 * The handler sends messages with this what value to hotResultHandle; loadData passes it to
	 * the request callback.
	 */
	private static final int REQUEST_MAIN_HOT_VIDEOS_URL_HANDLE = 1;
	private Map<String, Object> hotResult;
	private List<VideoEntity> videosList;
	private boolean operateLimitFlag;
	private DialogLoad progressDialog;

	/** handler消息处理器 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The handler works like the one in the dubbing screen: any exception goes to
			// ExceptionUtil, and false is returned so the Handler's default handling still runs.
			try {
				switch (msg.what) {
				case REQUEST_MAIN_HOT_VIDEOS_URL_HANDLE:
					hotResult = (Map<String, Object>) msg.obj;
					if (hotResult != null) {
						LogUtil.i(TAG, "热门搜索：" + hotResult.toString());
					}
					LogUtil.i(TAG, "--------------ww");
					hotResultHandle();
					break;
				case 101:
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				case 102:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_search_main);
            init();
			setTranslucentStatusAndDarkText(true);
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** 数据初始化 */
	@Override
	protected void setData() {
		try {
			// The bundle is read, but nothing from it is used.
			getIntent().getBundleExtra("initValues");
			progressDialog = new DialogLoad(context, R.style.CustomDialog);

            // videosList and its adapter are set up before loadData, so the response handler fills
            // a list the adapter already shows.
            videosList = new ArrayList<VideoEntity>();
            adapter2 = new Myadapter2();
            gv_hot.setAdapter(adapter2);
            loadData(1);

            keys2=new ArrayList<search>();
            list = new ArrayList<String>();
            list.clear();
            adapter = new Myadapter();
            lv_history.setAdapter(adapter);
            searchbiz=new SearchKeyBiz(context);
            // Only entries whose type equals "0" go into list and keys2, kept in the order
            // getAllKeys returns. A null getType throws, and the catch below handles it.
            keys=searchbiz.getAllKeys();
            if (keys != null && keys.size() > 0) {
                for (int i = 0; i < keys.size(); i++) {
                if(keys.get(i).getType().equals("0")){
                    list.add(keys.get(i).getKey());
                    search search1=new search();
                    search1.setType(keys.get(i).getType());
                    search1.setKey(keys.get(i).getKey());
                    keys2.add(search1);
                }
                }
            }
            // Redraws the history list after it has been filled from storage.
            adapter.notifyDataSetChanged();



		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** 事件监听处理器 */
	@Override
	protected void addListeners() {
		try {
			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});


			etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled. The method returns true for every action, so
				// other editor actions are consumed as well.
				if (actionId == EditorInfo.IME_ACTION_SEARCH ){
					String search = etContent.getText().toString();
					// Empty input only shows a prompt; nothing is stored, opened or logged.
					if (StringUtils.isEmpty(search)) {
					Tools.showInfo(getApplicationContext(),"请输入要搜索的内容");
				} else {
					hiddenKeyBoard();
					Bundle bundle = new Bundle();
					bundle.putString("keyword", search);
					Intent intent = new Intent(SearchActivity.this,
							SearchVideoListActivity.class);
					intent.putExtra("initValues", bundle);
					startActivity(intent);

                    // The keyword is stored as type "0" after the result screen is started. The
                    // log call below receives the raw text and the stored location values.
                    searchbiz.addKey(search,"0");

					//用户操作日志
					AnalysisTools.searchSendMessage(biz.getUcode(), "3", "1", "0",
							"6", search, biz.getLat(), biz.getLng());
				}

				}
					return true;
		}
	});
			textView_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // Clearing deletes every type "0" key now in storage and then rereads storage,
                    // so the list afterwards shows whatever type "0" keys are still stored.
                    list.clear();
                    keys2.clear();
                    keys = searchbiz.getAllKeys();
                    if (keys != null) {
                        for (int i = 0; i < keys.size(); i++) {
                            if (keys.get(i).getType().equals("0")) {
                                keys2.add(keys.get(i));
                            }
                        }
                    }
                    // Each delete goes through deleteKey, which catches its own exception, so one
                    // failed key does not stop the loop from deleting the rest.
                    if (keys2 != null && keys2.size() > 0) {
                    for (int i = 0; i < keys2.size(); i++) {
                        deleteKey(keys2.get(i).getKey(),keys2.get(i).getType());
                    }
                    }
                    // A new SearchKeyBiz instance does the reread. list and keys2 are refilled
                    // from it, so both again match what storage holds.
                    searchbiz = new SearchKeyBiz(context);
                    keys = searchbiz.getAllKeys();

                    if (keys != null && keys.size() > 0) {
					for (int i = 0; i < keys.size(); i++) {
                    if(keys.get(i).getType().equals("0")){
                        list.add(keys.get(i).getKey());
                        search search1=new search();
                        search1.setType(keys.get(i).getType());
                        search1.setKey(keys.get(i).getKey());
                        keys2.add(search1);
                       }
					}
					}
					adapter.notifyDataSetChanged();

				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** 加载指定TabId的数据 */
	private void loadData(int tabId) {
		switch (tabId) {
		case 1:
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(1000);
			RequestParams params = RequestUtils.getRequestParams();
			if (StringUtils.isNotEmpty(biz.getUcode())) {
				params.addBodyParameter("ucode", biz.getUcode());
			}
			// Requests only the first page, with up to 10 hot words.
			params.addBodyParameter("currentPage", "1");
			params.addBodyParameter("showCount", "10");
			http.send(
					HttpRequest.HttpMethod.POST,
					RequestConstant.REQUEST_SEARCH_HOT_WORD_LIST_URL,
					params,
					new MyHttpRequestCallBack(handler,
							REQUEST_MAIN_HOT_VIDEOS_URL_HANDLE));
			LogUtil.i(TAG, Tools.getRequstUrl(params, RequestConstant.REQUEST_SEARCH_HOT_WORD_LIST_URL));
			break;
		}
	}

	/** 结果数据后续处理 */
	@SuppressWarnings("unchecked")
	protected void hotResultHandle() {
		try {
			if (hotResult != null && !"".equals(hotResult)) {
				// As with the dubbing list, code must be the string "200"; anything else leaves
				// videosList unchanged.
				if ("200".equals(hotResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) hotResult
							.get("data");
					if (videosList != null && videosList.size() > 0) {
						videosList.clear();
					}
					List<Map<String, Object>> jsonList = (List<Map<String, Object>>) data
							.get("hotwordlist");
					// Only the CONTENT field of each hot word is used, stored as the entity's
					// title. A missing data or hotwordlist throws after videosList was already
					// cleared.
					for (int i = 0; i < jsonList.size(); i++) {
						Map<String, Object> content = jsonList.get(i);
						VideoEntity videoentity = new VideoEntity();
						videoentity.setTitle(StringUtils.toString(content
								.get("CONTENT")));// 标题
						videosList.add(videoentity);
					}
					LogUtil.i(TAG, "当前页数据条数：" + videosList.size());
					adapter2.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

    /**
     * Exceptions are caught here, so callers that loop over keys keep going when one delete fails.
     */
    public void deleteKey(String key,String type) {
        try {
            searchbiz.deleteByKey(key, type);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

	/**
	 * Uses the one-argument URLDecoder.decode, which decodes with the platform default charset.
	 */
	private String decodeTitle(String title) {
		try {
			return URLDecoder.decode(title);
		} catch (IllegalArgumentException e) {
			return title;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);// 在 Activity 销毁时移除所有的 Runnable 和
													// Message。
	}

    /**
     * Myadapter recycles each row through ViewHolder. It rebinds the click listener on every
     * getView, so each listener holds that row's current position.
     */
    class Myadapter extends BaseAdapter {


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            ViewHolder holder = null;

            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.search_item, viewGroup, false);
                holder.textView = (TextView) view.findViewById(R.id.search_item_TextView);
                view.setTag(holder);


            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setText(list.get(i));
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // list is read when the row is clicked, so the keyword reflects list at that
                    // moment rather than when the row was bound.
                    bundle.putString("keyword", list.get(i));
                    Intent intent = new Intent(SearchActivity.this,
                            SearchVideoListActivity.class);
                    intent.putExtra("initValues", bundle);
                    startActivity(intent);
                }
            });
            return view;
        }
    }

    class ViewHolder {
        TextView textView;
    }

    class Myadapter2 extends BaseAdapter {


        @Override
        public int getCount() {
            return videosList.size();
        }

        @Override
        public VideoEntity getItem(int i) {
            return videosList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            ViewHolder2 holder = null;

            if (view == null) {
                holder = new ViewHolder2();
                view = LayoutInflater.from(context).inflate(R.layout.search_item, viewGroup, false);
                holder.textView = (TextView) view.findViewById(R.id.search_item_TextView);
                view.setTag(holder);



            } else {
                holder = (ViewHolder2) view.getTag();
            }
            LogUtil.i(TAG, "----------"+getItem(i).getTitle());
            // Hot words are shown URL-decoded, but the click handler passes the raw stored title
            // on as the keyword and to the log call. URLDecoder turns '+' into a space; a title
            // with a malformed '%' escape is shown as stored.
            holder.textView.setText(decodeTitle(videosList.get(i).getTitle()));
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("keyword", videosList.get(i).getTitle());
                    Intent intent = new Intent(SearchActivity.this,
                           SearchVideoListActivity.class);
                    intent.putExtra("initValues", bundle);
                    startActivity(intent);

                    //用户操作日志
                    AnalysisTools.searchSendMessage(biz.getUcode(), "3", "1", videosList.get(i).getTitle(),
                            "6", videosList.get(i).getTitle(), biz.getLat(), biz.getLng());
                }
            });
            return view;
        }
    }

    class ViewHolder2 {
        TextView textView;
    }


}
