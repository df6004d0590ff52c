/*
 * Shows a paged list that supports pull-to-refresh and load-more. setData and refresh request page
 * 1, and load-more asks for the next page only while isMore says rows remain. Each reply reaches
 * dataResultHandle through handler message 1. That method ends the header animation (105) or the
 * footer animation (106), depending on isRefresh and isRefreshTop. It clears the list for page 1,
 * appends one entry per returned row, recomputes isMore from Total, and steps pageNo back when a
 * page fails.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.LikeEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.TaoGeListAdapter;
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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaoGeListActivity extends BaseBackActivity{
    private static final String TAG = "TaoGeListActivity";
    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.layout_empty)
    private LinearLayout layout_empty;
    @ViewInject(R.id.empty_img)
    private ImageView empty_img;
    @ViewInject(R.id.empty_text)
    private TextView empty_text;
    @ViewInject(R.id.list_View)
    private ListView list_View;
    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;
    @ViewInject(R.id.tv_title)
    private MarqueeView tv_title;
    /**
     * Shares the dataList instance, so the list is changed in place and the adapter is then
     * notified.
     */
    private TaoGeListAdapter listAdapter;
    private DialogLoad progressDialog;
    private boolean operateLimitFlag;
    /**
     * isRefresh and isRefreshTop together tell dataResultHandle which animation to end; both are
     * reset after every reply.
     */
    private boolean isRefresh = false;
    private boolean isRefreshTop = false;
    /**
     * True while fewer rows are loaded than the server's Total; it gates load-more.
     */
    private boolean isMore = false;
    /**
     * 1-based page number sent with each request and rolled back on failure.
     */
    private int pageNo = 1;
    private List<LikeEntity> dataList;
    private Map<String, Object> dataResult;
    /**
     * Message code for list replies; it must differ from 101, 102, 105 and 106.
     */
    private static final int REQUEST_LIST_RESULT_HANDLE = 1;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 101:{//显示进度条
                        if(!progressDialog.isShowing()){
                            progressDialog.show();
                        }
                        break;
                    }
                    case 102:{//取消进度条
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        break;
                    }
                    case REQUEST_LIST_RESULT_HANDLE:{
                        dataResult = (Map<String, Object>) msg.obj;
                        if(dataResult!=null){
                            LogUtil.i(TAG, "列表："+dataResult.toString());
                        }
                        dataResultHandle();
                        break;
                    }
                    // 105 ends the pull-to-refresh header, and 106 ends the load-more footer.
                    case 105:{//结束刷新
                        smartRefreshLayout.finishRefresh();
                        break;
                    }
                    case 106:{//结束加载更多
                        smartRefreshLayout.finishLoadMore();
                        break;
                    }
                    default:
                        break;
                }

            }catch (Exception e){
                ExceptionUtil.handle(e);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_tao_ge_list);
            init();
            setTranslucentStatusAndDarkText(true);
            setData();
            addListeners();
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try{
            getIntent().getBundleExtra("initValues");
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            smartRefreshLayout.setHeaderHeight(50);
            smartRefreshLayout.setFooterHeight(50);
            dataList = new ArrayList<>();
            listAdapter = new TaoGeListAdapter(context,dataList);
            list_View.setAdapter(listAdapter);
            // The first load starts at page 1 with both refresh flags false, so its reply ends the
            // footer through 106.
            pageNo = 1;
            loadData(REQUEST_LIST_RESULT_HANDLE);
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {

        try{
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            listAdapter.setOnItemClickListener(new TaoGeListAdapter.OnItemClickListener() {
                @Override
                public void itemClickListener(int position, LikeEntity likeEntity) {
                    if(isSoFastClick()){

                    }
                }
            });
            //刷新
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // Both flags set means the reply ends the header; pageNo is reset so the reply
                    // replaces the list.
                    isRefresh = true;
                    isRefreshTop = true;
                    pageNo = 1;
                    loadData(REQUEST_LIST_RESULT_HANDLE);
                }
            });
            //加载更多
            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                    // This runs on the main thread through the handler. UI changes go back through handler messages.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = true;
                            isRefreshTop = false;
                            // With nothing left to load, the footer is ended at once and no
                            // request is made.
                            if(isMore){
                                pageNo++;
                                loadData(REQUEST_LIST_RESULT_HANDLE);
                            }else {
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

    /**
     * 访问网络,取得加载数据
     * @param flag 标示
     */
    private void loadData(int flag){
        switch (flag){
            case REQUEST_LIST_RESULT_HANDLE:{
                //获取列表
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000L);
                RequestParams params = RequestUtils.getRequestParams();//网络请求参数
                // Page size is fixed at 20, which, with Total, decides isMore.
                params.addBodyParameter("ucode", biz.getUcode());
                params.addBodyParameter("pageNo", String.valueOf(pageNo));
                params.addBodyParameter("pageRows", String.valueOf(20));
                http.send(HttpRequest.HttpMethod.POST, "", params, new MyHttpRequestCallBack(handler, REQUEST_LIST_RESULT_HANDLE));
                LogUtil.i(TAG,Tools.getRequstUrl(params,""));

                break;
            }
            default:break;

        }
    }


    @SuppressWarnings("unchecked")
    protected void dataResultHandle() {
        try{
            // Example: a pull-to-refresh sends 105; a load-more or the first load sends 106.
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            }else{
                handler.sendEmptyMessage(106);
            }
            // Flags are reset before parsing, so a reply that throws still leaves them cleared for
            // the next request.
            isRefresh = false;
            isRefreshTop = false;
            if (dataResult != null && !"".equals(dataResult)) {
                if("1".equals(dataResult.get("code"))){

                    Map<String, Object> data = (Map<String, Object>) dataResult.get("data");
                    // Clearing only on page 1 makes a refresh replace the rows while later pages
                    // append.
                    if (pageNo == 1 && dataList!=null && dataList.size() >0) {
                        dataList.clear();
                    }
                    // Total is the server's count across all pages; 0 shows the empty view with
                    // the no-data text.
                    int total = StringUtils.toInt(data.get("Total"));//列表数量为0隐藏列表显示情况提示信息
                    if(total==0){
                        layout_empty.setVisibility(View.VISIBLE);
                        empty_img.setBackgroundResource(R.drawable.no_data);
                        empty_text.setText("当前还没有数据哦!");
                    }else{
                        layout_empty.setVisibility(View.GONE);
                    }
                    List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
                    // Adds one LikeEntity per row in data.Rows, in the order the server returned
                    // them.
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> map =  list.get(i);
                        LikeEntity likeEntity = new LikeEntity();
                        dataList.add(likeEntity);
                    }
                    // Example: Total 45 gives sizes 20, 40 and 45 after pages 1 to 3, so isMore is
                    // true, true, then false.
                    isMore = dataList.size() < total;
                    listAdapter.notifyDataSetChanged();
                    LogUtil.i(TAG,"当前页数据条数："+dataList.size());

                }else{
                    layout_empty.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.drawable.no_data);
                    empty_text.setText("请求数据失败!");
                    // Rolling back means the next load-more asks for the same page again: a failed
                    // page 3 leaves pageNo 2, and the retry sends 3.
                    if(pageNo>1) pageNo--;
                }

            } else {
                // A null reply shows the no-network image, and the empty text keeps whatever it
                // last held.
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_network);
                if(pageNo>1) pageNo--;
            }
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages and posted runnables so none run against destroyed views.
        handler.removeCallbacksAndMessages(null);
    }
}
