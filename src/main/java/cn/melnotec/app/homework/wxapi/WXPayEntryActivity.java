/*
 * Handles the WeChat SDK's payment result for a gift purchase and, on success, credits the bought
 * gold on two servers through background HTTP requests. The gift and order code come from
 * Payment's static fields in init, and the receiver can replace them. The first request's result
 * returns to the main thread through handler as message 300 and is only logged. The second
 * request's result is dropped. The activity finishes after any pay response.
 */
package cn.melnotec.app.homework.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.homework.activity.Payment;
import cn.melnotec.app.homework.entity.Gift;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private static final String TAG = "WXPayEntryActivity";
	
    private IWXAPI api;
    Map<String, Object> WxpayResult;
    Gift gift;
    String order_code="";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before handleIntent, because the SDK may call onResp straight away, and
        // add_xf and add_xf2 read gift and order_code.
        init();
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
        
    }
    
    @Override
    protected void init(){
    	gift=Payment.gift;
    	order_code=Payment.order_code;
    	
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery before the SDK parses it and
		// calls back onResp or onReq.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	
		// Only pay responses are handled. Any other response type leaves the activity open and
		// shows nothing.
		if(resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX){
			if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				// An errCode of 0 is success in the SDK. Every other code, such as a user cancel
				// or an error, takes the failure branch and credits nothing.
				if (resp.errCode == 0) {
					Toast.makeText(getApplicationContext(),"支付成功",
							Toast.LENGTH_SHORT).show();
					// Both requests are only queued here and run independently, so neither waits
					// for the other to finish.
					add_xf();
					add_xf2();
				} else {
					Toast.makeText(getApplicationContext(),"支付失败",
							Toast.LENGTH_SHORT).show();
				}
				Log.e("微信code",""+resp.errCode);
				// finish runs for both success and failure, so this screen is only a pass-through
				// for the SDK result.
				finish();
			}
		}
	}

	@Override
	protected void setData() {
		
	}
	@Override
	protected void addListeners() {
		
	}
	
	//嗒嗒学习加学分
	public void add_xf(){
		Thread loadDataThread=new Thread(){
			@Override
			public void run() {
				try{
					List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
					// The message is sent only after getResult returns. If anything before it
					// throws, the handler never hears about this request.
					Message msg=new Message();
				
					params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
					String timestamp=StringUtils.createTimestamp();
					params.add(new BasicNameValuePair("timestamp", timestamp));
					params.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));
					params.add(new BasicNameValuePair("userid", biz.getUserid()));
					params.add(new BasicNameValuePair("code", order_code));//订单编号
					params.add(new BasicNameValuePair("price", gift.getPrice()));
					// The credited gold is gold plus give, parsed as ints. For example, "100" and
					// "20" give "120". A non-numeric or null value throws, is caught below, and no
					// request is made.
					params.add(new BasicNameValuePair("gold", Integer.valueOf(gift.getGold())+Integer.valueOf(gift.getGive())+""));
					
					WxpayResult=HttpUtil.getResult("https://api-one.example/golds2/addOrderGold.do", params,1);
					msg.what=300;
					msg.obj=WxpayResult;
					handler.sendMessage(msg);
				}catch(Exception e){
					LogUtil.i(TAG, "失败");
					ExceptionUtil.handle(e);
				}
			}
		};
		ThreadPollUtil.getInstance().execute(loadDataThread);
	}
	
	//向第二个接口同步加学分，orderType 标明订单类型
	public void add_xf2(){
		Thread loadDataThread=new Thread(){
			@Override
			public void run() {
				try{
					List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
					Message msg=new Message();
				
					// The second server uses its own key and createSign2, identifies the user by
					// ucode, sends the amount as "score", and tags the order with orderType 2.
					params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY_2"));
					String timestamp=StringUtils.createTimestamp();
					params.add(new BasicNameValuePair("timestamp", timestamp));
					params.add(new BasicNameValuePair("sign", StringUtils.createSign2(timestamp)));
					params.add(new BasicNameValuePair("ucode", biz.getUcode()));
					params.add(new BasicNameValuePair("code", order_code));//订单编号
					params.add(new BasicNameValuePair("orderType", 2+""));
					params.add(new BasicNameValuePair("score", Integer.valueOf(gift.getGold())+Integer.valueOf(gift.getGive())+""));
					
					// The response is not read, so a failed credit here only shows up if getResult
					// throws.
					HttpUtil.getResult("https://api-two.example/order/addOrderGold.do", params,1);
				}catch(Exception e){
					LogUtil.i(TAG, "失败");
					ExceptionUtil.handle(e);
				}
			}
		};
		ThreadPollUtil.getInstance().execute(loadDataThread);
	}
	
	
	/**
	 * The field is set up while the activity is built on the main thread, so handleMessage runs
	 * there. Only what == 300 is handled, and it stores and logs the first server's result map.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 300:
				WxpayResult = (Map<String, Object>) msg.obj;
				if (WxpayResult != null) {
					LogUtil.i("WXPayEntryActivity加学分", WxpayResult.toString());
					
				} else {
					LogUtil.i("WXPayEntryActivity加学分失败", "失败");
				}

				break;
			}
		}
	};
	
	/**
	 * For action "ddzy", extras can overwrite gift, read from "data" when the bundle has key
	 * "dada", and order_code when "order_code" is present. A null bundle changes nothing.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("ddzy".equals(action)) {

				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					if (bundle.containsKey("dada")) {
						gift = (Gift) bundle.getSerializable("data");
						Log.e("gift",gift.getGold());
					}
					if (bundle.containsKey("order_code")) {
						order_code = bundle.getString("order_code");
						Log.e("order_code",order_code);
					}
				}
			}

		}
	};
	 
}
