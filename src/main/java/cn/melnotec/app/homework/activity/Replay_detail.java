/*
 * Shows one reply comment in a header (avatar, nickname, time, text) and lists the replies under
 * it, fetched from the server by that comment's id. Both network calls report back through one
 * Handler, keyed by message code. Code 100 carries the reply list, 200 the result of posting a
 * reply, and 250 asks the adapter to redraw. replay reads the id of replayEntity, which setData
 * stores from the intent. A successful post clears the input, broadcasts a "load_replay" event and
 * reloads the list.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.MessageEvent;
import cn.melnotec.app.entity.Replay_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.Replay_adapter;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.view.NoScrollListView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;

public class Replay_detail extends BaseBackActivity {

	ImageView img_back;
	ImageView img_icon;
	TextView tv_name;
	TextView tv_time;
	TextView tv_comment;
	NoScrollListView listView;
	EditText editText;
	Button btn_send;
	Replay_entity replayEntity;
	Replay_adapter adapter;
	Map<String, Object> replay_result;
	Map<String, Object> List_result;
	List<Replay_entity> list_data = new ArrayList<Replay_entity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replay_detail);
		init();
		// Views are looked up here, before setData and addListeners, because both of those use
		// them.
		initView();
		setData();
		addListeners();
	}

	private void initView() {

		img_back = (ImageView) findViewById(R.id.img_back);
		img_icon = (ImageView) findViewById(R.id.img_icon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		listView = (NoScrollListView) findViewById(R.id.NoScrollListView);
		editText = (EditText) findViewById(R.id.EditText);
		btn_send = (Button) findViewById(R.id.btn_send);
	}

	protected void setData() {

		Bundle bundle = getIntent().getBundleExtra("initValues");
		// The adapter is attached before the bundle check, so the list has one even when no
		// comment was passed. list_data is the list that List_resultHandle later refills.
		adapter = new Replay_adapter(list_data);
		listView.setAdapter(adapter);
		// Without an "initValues" bundle holding "data", the header stays blank, replayEntity
		// stays null and no reply list is requested.
		if (bundle != null) {
			if (bundle.containsKey("data")) {
				replayEntity = (Replay_entity) bundle.getSerializable("data");
				tv_name.setText(replayEntity.getReviewunickname());

				// StringUtils.getImgUrl turns the avatar path into an image address. A failed load
				// shows R.drawable.user, and the image is cropped to a circle with a 200 ms
				// cross-fade.
				Glide.with(context).load(StringUtils.getImgUrl(StringUtils.toString(replayEntity.getReviewuicon())))
						.error(R.drawable.user).bitmapTransform(new CropCircleTransformation(context)).crossFade(200)
						.into(img_icon);
				tv_time.setText(StringUtils.showTime(replayEntity.getCreatetime()));
				tv_comment.setText(replayEntity.getContent());

				/** 加载Listview列表数据 */
				load_list(replayEntity.getId());
			}
		}

	}

	protected void addListeners() {
		img_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The input is trimmed first, so text of only whitespace counts as empty. Empty
				// replies and replies with emoji are rejected with a toast; only text that passes
				// both checks is sent.
				String content = editText.getText().toString().trim();
				if (content.equals("")) {
					Toast.makeText(getApplicationContext(), "回复不能为空", Toast.LENGTH_SHORT).show();
				} else if (Tools.containsEmoji(content)) {
					Toast.makeText(getApplication(), "不能含有表情", Toast.LENGTH_SHORT).show();
				} else {
					replay(content);
				}

			}
		});

	}

	/** 回复评论 */
	public void replay(String content) {

		// Posts the current user's id, the reply text and the id of the comment being answered.
		// The callback returns the result to handler under code 200.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addBodyParameter("userid", biz.getUserid());
		params.addBodyParameter("content", content);
		params.addBodyParameter("reviewid", replayEntity.getId());
		LogUtil.i("http",
				Tools.getRequstUrl(params, "https://api.example/questions2/addReplayRaidersReview.do"));
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/questions2/addReplayRaidersReview.do", params,
				new MyHttpRequestCallBack(handler, 200));
	}

	/** 加载Listview列表数据 */
	public void load_list(String reviewid) {

		// Requests the replies to reviewid, with the user's ucode. The response reaches handler
		// under code 100 and is parsed by List_resultHandle.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addBodyParameter("ucode", biz.getUcode());
		params.addBodyParameter("reviewid", reviewid);
		LogUtil.i("http",
				Tools.getRequstUrl(params, "https://api.example/questions2/findRaidersReviewReplyList.do"));
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/questions2/findRaidersReviewReplyList.do",
				params, new MyHttpRequestCallBack(handler, 100));
	}

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Each network code first stores msg.obj as a map in its field and logs it when
			// present. The map is acted on only if its "code" value equals the string "1".
			if (msg.what == 100) {

				List_result = (Map<String, Object>) msg.obj;
				if (List_result != null) {
					LogUtil.i("列表数据", List_result.toString());
				}
				List_resultHandle();
			}

			if (msg.what == 200) {

				replay_result = (Map<String, Object>) msg.obj;
				if (replay_result != null) {
					LogUtil.i("回复结果", replay_result.toString());
				}
				if (replay_result != null && !"".equals(replay_result)) {
					// On success the input is cleared, EventBus listeners are told to reload via
					// "load_replay", and the list is fetched again so the new reply appears.
					if ("1".equals(replay_result.get("code"))) {

						Toast.makeText(getApplication(), "回复成功", Toast.LENGTH_SHORT).show();

						/** 清空文本内容 */
						editText.setText("");

						/** 发送消息，更新评论列表数据 */
						EventBus.getDefault().post(new MessageEvent("load_replay"));

						/** 刷新列表 */
						load_list(replayEntity.getId());

					}
				}
			}

			if (msg.what == 250) {
				adapter.notifyDataSetChanged();
			}

			// Returning false lets the Handler's own handleMessage run after this callback too.
			return false;
		}
	});

	/** List_result解析 */
	public void List_resultHandle() {
		if (List_result != null && !"".equals(List_result)) {
			if ("1".equals(List_result.get("code"))) {
				// list_data is emptied and refilled in place, so each load replaces the whole list
				// instead of appending to it.
				list_data.clear();
				Map<String, Object> map = (Map<String, Object>) List_result.get("data");
				List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("Rows");
				int total = StringUtils.toInt(map.get("Total"));
				for (int i = 0; i < list.size(); i++) {

					Map<String, Object> listmap = (Map<String, Object>) list.get(i);
					Replay_entity entity = new Replay_entity();
					entity.setCreatetime(StringUtils.toString(listmap.get("createtime")));
					entity.setContent(StringUtils.toString(listmap.get("content")));
					entity.setReviewunickname(StringUtils.toString(listmap.get("nickname")));
					entity.setReviewuicon(StringUtils.toString(listmap.get("uicon")));
					// Every parsed reply gets an empty child list rather than null. The reply's
					// own id is not copied from the row.
					List<Replay_entity> entityList_child = new ArrayList<Replay_entity>();
					entity.setChild_replaylist(entityList_child);
					list_data.add(entity);
				}
				// The redraw is queued as message 250 instead of being done here, so it runs after
				// the current message finishes.
				handler.sendEmptyMessage(250);
			}
		}
	}

}
