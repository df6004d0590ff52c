package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.GiftListViewAdapter;
import cn.melnotec.app.homework.entity.Gift;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值: the gold packages, each paid with WeChat Pay. WeChat answers the payment to
 * wxapi.WXPayEntryActivity, which then credits the package (read from gift and order_code here).
 */
public class Payment extends BaseActivity {

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	/** name, 学分, price (yuan), bonus 学分 */
	private static final String[][] GIFTS = {{"小礼包", "50", "5", "0"}, {"中礼包", "100", "10", "10"},
			{"大礼包", "300", "30", "50"}};

	/** The package being paid and its order number. */
	public static Gift gift;
	public static String order_code;

	private Button btnGoBack;
	private ListView lvGift;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_payment);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void init() {
		btnGoBack = (Button) findViewById(R.id.btn_go_back);
		lvGift = (ListView) findViewById(R.id.lv_payment_gift);
	}

	@Override
	protected void setData() {
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		api.registerApp(WX_APP_ID);
		List<Gift> gifts = new ArrayList<Gift>();
		for (String[] g : GIFTS) {
			gifts.add(new Gift(g[0], g[1], g[2], g[3]));
		}
		lvGift.setAdapter(new GiftListViewAdapter(this, gifts, new GiftListViewAdapter.btnOnClickListener() {
			@Override
			public void OnClick(Gift g) {
				pay(g);
			}
		}));
	}

	@Override
	protected void addListeners() {
		btnGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Makes an order for g and asks WeChat to pay it; without the WeChat app it stays unpaid. The
	 * order number stands for WeChat Pay's prepay id.
	 */
	private void pay(Gift g) {
		if (StringUtils.isEmpty(biz.getUserid())) {
			toLogin();
			return;
		}
		gift = g;
		String timestamp = StringUtils.createTimestamp();
		order_code = "G" + biz.getUserid() + timestamp;
		if (!api.isWXAppInstalled()) {
			Tools.showInfo(context, "请先安装微信");
			return;
		}
		PayReq req = new PayReq();
		req.appId = WX_APP_ID;
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = order_code;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = timestamp;
		req.timeStamp = timestamp;
		api.sendReq(req);
	}
}
