/*
 * Screen for writing and submitting a question: text, a nianji and a kemu chosen from server
 * lists, and at most one picture. On creation it loads the xuebi and nianji data. Each HTTP call
 * gets a MyHttpRequestCallBack tagged with a message code, and the shared Handler routes each code
 * to a result method on the main thread. Tapping a nianji loads its kemu list, and the result
 * opens a bottom sheet for picking one. Submitting checks the input and shows a progress window.
 * With no picture it posts the question at once; with a picture it first fetches an upload token,
 * uploads the file through QiNiuUpload, keeps the returned hash in hash, and then posts. A
 * successful post finishes the screen and sends a "load_task" MessageEvent on EventBus.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.MessageEvent;
import cn.melnotec.app.entity.kemu_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.nianji_adapter;
import cn.melnotec.app.homework.adapter.upload_dongtai_adapter;
import cn.melnotec.app.qiniu.QiNiuUpload;
import cn.melnotec.app.qiniu.http.ResponseInfo;
import cn.melnotec.app.qiniu.storage.UpCancellationSignal;
import cn.melnotec.app.qiniu.storage.UpCompletionHandler;
import cn.melnotec.app.qiniu.storage.UpProgressHandler;
import cn.melnotec.app.qiniu.storage.UploadOptions;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.view.NoScrollGridView;
import cn.melnotec.app.view.progresspopwindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields keep the views, the last parsed response for each request, and the current selection, so
 * the asynchronous steps can pass state to each other through the activity.
 */
public class task_upload extends BaseBackActivity {
    ImageView img_back;
    TextView tv_upload, tv_nianji;
    EditText editText, ed_xuanshangNum;
    NoScrollGridView gridView, nianji_gridview;
    /**
     * Passed to the picker when it starts, and checked again in onActivityResult so only that
     * result adds a picture.
     */
    private static final int FLAG_REQ_CHOOSE_IMAGE = 1;
    LinearLayout layout_addPic;
    upload_dongtai_adapter adapter;
    nianji_adapter nianjiAdapter;
    progresspopwindow progresspopwindow;
    /**
     * handleMessage stores msg.obj in the matching field before calling the handler method, and
     * each result method reads the field rather than taking a parameter.
     */
    Map<String, Object> requestResult;// 请求结果
    Map<String, Object> xuebi_result;
    Map<String, Object> nianji_result;
    Map<String, Object> kemu_result;
    Map<String, Object> pictureTokenResult;
    /**
     * Message codes: 50 upload token, 100 xuebi, 200 nianji list, 250 refresh nianji grid, 300
     * kemu list, 350 show kemu sheet, 400 submit result. Returning false also lets the Handler run
     * its own handleMessage.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 50) {
                pictureTokenResult = (Map<String, Object>) msg.obj;
                if (pictureTokenResult != null) {
                    LogUtil.i("获取picturesign", pictureTokenResult.toString());
                }
                audioSignResultHandle();
            }
            if (msg.what == 100) {
                xuebi_result = (Map<String, Object>) msg.obj;
                if (xuebi_result != null) {
                    LogUtil.i("学币数据", xuebi_result.toString());
                }
                xuebi_resultHandle();
            }
            if (msg.what == 200) {
                nianji_result = (Map<String, Object>) msg.obj;
                if (nianji_result != null) {
                    LogUtil.i("年级数据", nianji_result.toString());
                }
                nianji_resultHandle();
            }
            if (msg.what == 250) {
                // Sent by nianji_resultHandle after it fills nianji_list. The adapter wraps that
                // same list object, so notifying it is enough to show the new rows.
                nianjiAdapter.notifyDataSetChanged();
            }
            if (msg.what == 300) {
                kemu_result = (Map<String, Object>) msg.obj;
                if (kemu_result != null) {
                    LogUtil.i("科目数据", kemu_result.toString());
                }
                kemu_resultHandle();
            }
            if (msg.what == 350) {

                // Sent only after kemu_list is filled with a success response. A new sheet is
                // built each time and kept in dialog so the item listener can dismiss it.
                dialog = new BottomSheetDialog(task_upload.this);
                View thisview = LayoutInflater.from(context).inflate(R.layout.kemu_layout, null);

                ListView listView = (ListView) thisview.findViewById(R.id.listview);
                listView.setAdapter(new Myadapter());
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        kemu_id = kemu_list.get(position).getId();
                        kemu_name = kemu_list.get(position).getName();
                        // This sheet only opens after a nianji tap has set nianji_check, so the
                        // index is valid here. Example: a nianji named "A" and a kemu named "B"
                        // show "AB".
                        tv_nianji.setText(nianji_list.get(nianji_check).getName() + kemu_name);
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(thisview);
                dialog.show();

            }
            if (msg.what == 400) {
                // Also reached when MyUpCompletionHandler2 fails and sends an empty 400. In that
                // case requestResult is null, and resultHandle shows the network message.
                progresspopwindow.dismiss();
                requestResult = (Map<String, Object>) msg.obj;
                if (requestResult != null) {
                    LogUtil.i("提问结果", requestResult.toString());
                }
                resultHandle();
            }
            return false;
        }
    });
    private List<String> list_pic = new ArrayList<>();
    int type = 1;
    List<kemu_entity> nianji_list = new ArrayList<>();
    List<kemu_entity> kemu_list = new ArrayList<>();
    /**
     * -1 means no nianji is chosen yet. It is passed to the first nianji_adapter in setData.
     */
    int nianji_check = -1;
    /**
     * An empty nianji_id or kemu_id means nothing is chosen; the submit checks stop on either.
     */
    String nianji_id = "";
    String kemu_id = "";
    String kemu_name = "";
    BottomSheetDialog dialog;
    /**
     * Set by xuebi_resultHandle from the gold field of the response rows.
     */
    int goldnum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_upload);
        // The order matters: setData needs the views found by initView, and addListeners needs the
        // adapter that setData creates.
        init();
        initView();
        setData();
        addListeners();

    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_upload = (TextView) findViewById(R.id.tv_upload);
        editText = (EditText) findViewById(R.id.editText);
        gridView = (NoScrollGridView) findViewById(R.id.NoScrollGridView);
        layout_addPic = (LinearLayout) findViewById(R.id.layout_addPic);
        ed_xuanshangNum = (EditText) findViewById(R.id.ed_xuanshangNum);
        nianji_gridview = (NoScrollGridView) findViewById(R.id.nianji_gridview);
        tv_nianji = (TextView) findViewById(R.id.tv_nianji);
    }

    @Override
    protected void setData() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // The grid adapter gets the picture list and the screen width in pixels. Changes to
        // list_pic show after a notify or a rebind.
        adapter = new upload_dongtai_adapter(list_pic, screenWidth, getApplicationContext());
        gridView.setAdapter(adapter);
        nianjiAdapter = new nianji_adapter(nianji_list, nianji_check);
        nianji_gridview.setAdapter(nianjiAdapter);
        progresspopwindow = new progresspopwindow(this, "正在上传,请稍后");
        // Both requests run at the same time, and their results come back as messages 100 and 200
        // in either order.
        load_xuebi();
        load_nianji();
    }

    @Override
    protected void addListeners() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nianji_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is rebuilt with the new position, because nianji_adapter takes the
                // checked index when it is constructed. The chosen id then drives the kemu
                // request.
                nianji_check = position;
                nianjiAdapter = new nianji_adapter(nianji_list, nianji_check);
                nianji_gridview.setAdapter(nianjiAdapter);
                nianji_id = nianji_list.get(position).getId();
                load_kemu(nianji_id);
            }
        });

        layout_addPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only one picture is allowed, so the picker opens only when the list is empty.
                if (list_pic.size() > 0) {
                    Toast.makeText(getApplication(), "只能选择一张图片", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setType("image/*"); // 查看类型
                    startActivityForResult(intent, FLAG_REQ_CHOOSE_IMAGE);
                }
            }
        });

        adapter.delete_pic(new upload_dongtai_adapter.DeleteListener() {
            @Override
            public void del_lis(int position) {
                // Removes the path from the same list the adapter shows, then refreshes it.
                list_pic.remove(position);
                adapter.notifyDataSetChanged();
            }
        });


        tv_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty text, emoji, no nianji, no kemu, more than one
                // picture. The first failure shows a toast, and nothing is sent.
                String content = editText.getText().toString().trim();
                if (content.equals("")) {
                    Toast.makeText(getApplication(), "内容不能为空", Toast.LENGTH_SHORT).show();
                } else if (Tools.containsEmoji(content)) {
                    Toast.makeText(getApplication(), "不能含有表情", Toast.LENGTH_SHORT).show();
                } else if (nianji_id.equals("")) {
                    Toast.makeText(getApplication(), "请选择年级", Toast.LENGTH_SHORT).show();
                } else if (kemu_id.equals("")) {
                    Toast.makeText(getApplication(), "请选择科目", Toast.LENGTH_SHORT).show();
                } else if (list_pic.size() > 1) {
                    Toast.makeText(getApplication(), "只能选择一张图片", Toast.LENGTH_SHORT).show();
                } else {
                    // The progress window is dismissed by message 400 or by a failed token
                    // response.
                    up_progress();
                    // With a picture the chain is getImageSign → 50 → audioSignResultHandle →
                    // QiNiu upload → complete → upload. Without one, upload runs at once and hash
                    // stays empty.
                    if (list_pic.size()>0){
                        getImageSign();
                    }else {
                        upload();
                    }

                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A URI with an authority is queried for its MediaStore DATA column. A URI without one
        // uses its path directly. A null cursor returns without adding anything.
        if (requestCode == FLAG_REQ_CHOOSE_IMAGE && resultCode == RESULT_OK) {
            String sdpath = "";
            if (data != null) {
                Uri mImageCaptureUri = data.getData();
                if (!TextUtils.isEmpty(mImageCaptureUri.getAuthority())) {
                    Cursor cursor = context.getContentResolver().query(
                            mImageCaptureUri,
                            new String[]{MediaStore.Images.Media.DATA}, null,
                            null, null);
                    if (cursor == null) {
                        return;
                    }
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (index >= 0) {
                            sdpath = cursor.getString(index);
                        }
                    }
                    cursor.close();
                } else {
                    sdpath = mImageCaptureUri.getPath();
                }
            }
            // Only a non-empty path is added. Setting the adapter again rebinds the grid so the
            // new thumbnail appears.
            if (sdpath != null && !sdpath.equals("")) {
                list_pic.add(sdpath);
                if (list_pic.size() > 0) {
                    gridView.setAdapter(adapter);
                }
            }
        }
    }

    public void up_progress() {
        // The window is centred over the view with id layout.
        progresspopwindow.showAtLocation(findViewById(R.id.layout), Gravity.CENTER, 0, 0);
    }

    public void load_xuebi() {
        HttpUtils http = new HttpUtils();
        // The cache expiry is 1000 ms, so a repeat of the same request within a second may be
        // served from cache.
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("userid", biz.getUserid());
        LogUtil.i("http", Tools.getRequstUrl(params, "https://api.example/golds2/selectMyGold.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://api.example/golds2/selectMyGold.do", params, new MyHttpRequestCallBack(handler, 100));
    }

    public void xuebi_resultHandle() {
        try {
            if (xuebi_result != null && !"".equals(xuebi_result)) {
                // A string code "1" marks success here and in every other result method.
                if ("1".equals(xuebi_result.get("code"))) {
                    Map<String, Object> map = (Map<String, Object>) xuebi_result.get("data");
                    List<Map<String, Object>> lists = (List<Map<String, Object>>) map.get("Rows");
                    for (int a = 0; a < lists.size(); a++) {
                        // Each row overwrites goldnum, so it ends as the last row's value; rows
                        // with gold 5 then 12 leave 12. A value that does not parse goes to the
                        // catch block.
                        goldnum = Integer.parseInt(String.valueOf(lists.get(a).get("gold")));
                    }

                }

            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }


    public void load_nianji() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        // Type "1" asks for the nianji list. load_kemu calls the same endpoint with type "2" and
        // the chosen nianji id as pid.
        params.addBodyParameter("type", "1");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://api.example/common2/findSubjectList.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://api.example/common2/findSubjectList.do", params, new MyHttpRequestCallBack(handler, 200));
    }

    public void nianji_resultHandle() {
        // The list is cleared before parsing, but the refresh message 250 is sent only on a code
        // "1" response.
        nianji_list.clear();
        if (nianji_result != null && !"".equals(nianji_result)) {
            if ("1".equals(nianji_result.get("code"))) {
                Map<String, Object> map = (Map<String, Object>) nianji_result.get("data");
                List<Map<String, Object>> lists = (List<Map<String, Object>>) map.get("Rows");
                StringUtils.toInt(map.get("Total"));
                for (int a = 0; a < lists.size(); a++) {
                    Map<String, Object> postMap = lists.get(a);
                    kemu_entity entity = new kemu_entity();
                    entity.setId(StringUtils.toString(postMap.get("id")));
                    entity.setName(StringUtils.toString(postMap.get("name")));
                    entity.setPid(StringUtils.toString(postMap.get("pid")));
                    entity.setType(StringUtils.toString(postMap.get("type")));
                    nianji_list.add(entity);
                }
                handler.sendEmptyMessage(250);
            }
        }
    }

    public void load_kemu(String pid) {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("type", "2");
        params.addBodyParameter("pid", pid);
        LogUtil.i("http", Tools.getRequstUrl(params, "https://api.example/common2/findSubjectList.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://api.example/common2/findSubjectList.do", params, new MyHttpRequestCallBack(handler, 300));
    }

    public void kemu_resultHandle() {
        // On a response that is not code "1", kemu_list stays empty and no 350 is sent, so no
        // sheet appears.
        kemu_list.clear();
        if (kemu_result != null && !"".equals(kemu_result)) {
            if ("1".equals(kemu_result.get("code"))) {
                Map<String, Object> map = (Map<String, Object>) kemu_result.get("data");
                List<Map<String, Object>> lists = (List<Map<String, Object>>) map.get("Rows");
                StringUtils.toInt(map.get("Total"));
                for (int a = 0; a < lists.size(); a++) {
                    Map<String, Object> postMap = lists.get(a);
                    kemu_entity entity = new kemu_entity();
                    entity.setId(StringUtils.toString(postMap.get("id")));
                    entity.setName(StringUtils.toString(postMap.get("name")));
                    entity.setPid(StringUtils.toString(postMap.get("pid")));
                    entity.setType(StringUtils.toString(postMap.get("type")));
                    kemu_list.add(entity);
                }
                handler.sendEmptyMessage(350);
            }
        }
    }

    /**
     * Holds "<hash>,<key>" after a picture upload; it is empty when no picture has been uploaded.
     */
    String hash = "";

    public void upload() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("userid", biz.getUserid());
        params.addBodyParameter("title", editText.getText().toString());
        // The reward is always sent as "0".
        params.addBodyParameter("reward", "0");
        params.addBodyParameter("subjectpcode", nianji_id);
        params.addBodyParameter("subjectccode", kemu_id);
        params.addBodyParameter("subjectnames", kemu_name);
        params.addBodyParameter("fromapp", "1");
        // icons and sicons each get a one-element JSON array, for example
        // ["abc,android_dadagrowth_123.png"].
        if (!hash.equals("")) {
            JSONArray array = new JSONArray();
            array.put(hash);
            params.addBodyParameter("icons", array.toString());
            params.addBodyParameter("sicons", array.toString());
        }

        LogUtil.i("http", Tools.getRequstUrl(params, "https://api.example/questions2/addQuestionNew.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://api.example/questions2/addQuestionNew.do", params, new MyHttpRequestCallBack(handler, 400));
    }

    /**
     * 添加问题请求结果处理
     */
    private void resultHandle() {
        try {
            if (requestResult != null && !"".equals(requestResult)) {
                if ("1".equals(requestResult.get("code"))) {
                    // On success the screen finishes, and the event tells listeners to reload
                    // their tasks.
                    Tools.showInfo(context, "添加成功");
                    finish();
                    EventBus.getDefault().post(new MessageEvent("load_task"));
                } else {
                    Tools.showInfo(context, "添加问题失败");
                }
            } else {
                // A null response, such as the empty 400 from a failed upload, shows the network
                // error string.
                Tools.showInfo(this, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /*******************
     * 获取picturesign
     ***************/
    private void getImageSign() {
        HttpUtils httpUtils = new HttpUtils();
        // The token request uses getRequestParams2 from the xutils util package and a GET call,
        // and answers on code 50.
        RequestParams params = cn.melnotec.app.utils.xutils.util.RequestUtils.getRequestParams2();
        String url = "https://apitest.example/token/qn_image_upload.do";
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new MyHttpRequestCallBack(handler, 50));
    }

    private void audioSignResultHandle() {
        // The token is read from data.upload_token. The file name adds the current milliseconds,
        // for example android_dadagrowth_123.png. Only list_pic.get(0) is uploaded, since at most
        // one picture passes the checks.
        if (pictureTokenResult != null && !"".equals(pictureTokenResult)) {
            Map<String, Object> map = (Map<String, Object>) pictureTokenResult.get("data");
            if (map != null && !"".equals(map)) {
                String audioSign = (String) map.get("upload_token");
                String imageName = "android_dadagrowth_" + System.currentTimeMillis() + ".png";
                QiNiuUpload.upload(imageName, list_pic.get(0), audioSign,
                        new MyUpCompletionHandler2(), new UploadOptions(null,
                                null, false, new MyUpProgressHandler2(),
                                new MyUpCancellationSignal()));
                // Returns once the upload has started; the lines below run only when the token or
                // its data is missing.
                return;
            }
        }
        progresspopwindow.dismiss();
        Tools.showInfo(this, R.string.network_not_work);
    }

    /**
     * Passed to the upload through MyUpCancellationSignal, which returns this flag each time the
     * upload asks whether to stop.
     */
    private boolean isCancelToQiNiu = false;
    private class MyUpCancellationSignal implements UpCancellationSignal {
        @Override
        public boolean isCancelled() {
            LogUtil.i("qiniu", "-----------------------------------------------q");
            return isCancelToQiNiu;
        }
    }

    private class MyUpCompletionHandler2 implements UpCompletionHandler {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            try {
                // The uploaded file's hash and key are joined into hash before the question is
                // posted. A null response or a missing hash throws, and the catch sends an empty
                // 400 to close the progress window.
                Object pathPrex = response.get("hash");
                hash = pathPrex + "," + key;
                upload();
            } catch (Exception e) {
                ExceptionUtil.handle(e);
                handler.sendEmptyMessage(400);
            }
        }
    }

    private class MyUpProgressHandler2 implements UpProgressHandler {
        @Override
        public void progress(String key, double percent) {
            // percent runs from 0 to 1 and is scaled and truncated, so 0.456 becomes 45. Exactly
            // 100 sends code 600; any other value sends 700 with the percent in arg1.
            int percentsProgress = (int) (percent * 100);
            if (percentsProgress == 100) {
                Message msg = handler.obtainMessage();
                msg.what = 600;
                handler.sendMessage(msg);
            } else {
                Message msg = handler.obtainMessage();
                msg.arg1 = percentsProgress;
                msg.what = 700;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Feeds the kemu bottom sheet from kemu_list. The item click reads kemu_list by position
     * directly, so getItem and getItemId are not used there.
     */
    class Myadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return kemu_list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder1 holder;
            // Views are recycled: a new row is inflated only when convertView is null, and its
            // ViewHolder1 is stored in the tag for later reuse.
            if (convertView == null) {
                holder = new ViewHolder1();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.kemu_item, null);
                holder.textView1 = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView.getTag();
            }

            holder.textView1.setText(kemu_list.get(position).getName());

            return convertView;
        }
    }

    class ViewHolder1 {
        TextView textView1;
    }
}
