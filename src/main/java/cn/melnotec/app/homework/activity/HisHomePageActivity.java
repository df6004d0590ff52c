/*
 * Receives only a member's userid ("memberid"), looks up his ucode on a pool thread, and forwards
 * both to HisCenterActivity. No layout is set. The handler runs on the thread that created the
 * activity and either opens the member page or shows a hint. It then always finishes, so this
 * activity never stays on screen.
 */
package cn.melnotec.app.homework.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;
import cn.melnotec.app.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 他的主页 of the older screens, which name the member by "memberid" (his userid) alone. The member
 * page is HisCenterActivity, which also needs his ucode: it is looked up here
 * (members2/findMemberInfo) and the member page opened for him.
 */
public class HisHomePageActivity extends Activity {

	/**
	 * Read in onCreate from the "initValues" bundle. It is sent as "userid" and passed on as
	 * "hisuserid".
	 */
	private String memberid;

	/**
	 * Built in the field initializer, so the Handler binds to the thread constructing the activity
	 * and handleMessage runs there, not on the pool thread.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {
				Map<String, Object> result = (Map<String, Object>) msg.obj;
				// The handler treats a null result as no network.
				if (result == null) {
					Tools.showInfo(HisHomePageActivity.this, R.string.network_not_work);
				} else if ("1".equals(result.get("code"))) {
					// The ucode comes from the first row of data.Rows.
					List<Map<String, Object>> rows = (List<Map<String, Object>>) ((Map<String, Object>) result.get("data")).get("Rows");
					Intent intent = new Intent(HisHomePageActivity.this, HisCenterActivity.class);
					Bundle initValues = new Bundle();
					initValues.putString("hisuserid", memberid);
					initValues.putString("hisucode", StringUtils.toString(rows.get(0).get("ucode")));
					intent.putExtra("initValues", initValues);
					startActivity(intent);
				} else {
					// Any code other than "1" is a failure: data "200" shows user_stop, and
					// anything else shows load_user_infromation_failed.
					Tools.showInfo(HisHomePageActivity.this, "200".equals(result.get("data")) ? R.string.user_stop
							: R.string.load_user_infromation_failed);
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
			// Runs after every branch, including a caught exception, so the activity closes
			// whatever the outcome.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		memberid = getIntent().getBundleExtra("initValues").getString("memberid");
		ThreadPollUtil.getInstance().execute(new Thread() {
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
				// The same timestamp goes into the request and into the sign, so the two match.
				String timestamp = StringUtils.createTimestamp();
				params.add(new BasicNameValuePair("timestamp", timestamp));
				params.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));
				params.add(new BasicNameValuePair("userid", memberid));
				// The result of HttpUtil.getResult becomes msg.obj; the handler does not read the
				// what value 1.
				handler.obtainMessage(1, HttpUtil.getResult("https://api.example/members2/findMemberInfo.do", params, 2)).sendToTarget();
			}
		});
	}
}
