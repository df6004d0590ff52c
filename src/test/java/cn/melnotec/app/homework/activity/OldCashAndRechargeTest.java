/*
 * Drives the cash-out screen and the recharge screens the way a member would, then checks the
 * results in the screens' toasts and labels, the member's live record, and the makecash, takemoney
 * and orders tables. The cash-out tests set the member's gold on the map that login returns and
 * put the old value back in a finally block, so a later test sees the original balance. cash()
 * builds the screen from that map, loaded() waits until the screen's asynchronous lookups have
 * finished, and apply() fills in the form and taps confirm. The recharge test links two screens
 * that share state: PayActivity records the chosen package and order code in static fields on
 * Payment, and a separate WXPayEntryActivity later settles that order.
 */
package cn.melnotec.app.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.wxapi.WXPayEntryActivity;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.SocialRoutes;
import standin.Store;

/** Cashing out 学分 to WeChat under the screen's and the server's rules; recharging gold with WeChat Pay. */
@RunWith(RobolectricTestRunner.class)
public class OldCashAndRechargeTest {

    @Before
    public void setUp() {
        // Each test starts here, and its assertions then read the same Store tables that the
        // screens' requests change.
        Backend.get();
    }

    /** The cash-out screen as its caller opens it, with the member's discount and gold. */
    private static CashActivity cash(Map<String, Object> me) {
        // The screen takes both values from its initValues bundle, so a test can change the gold
        // on the map before building the screen.
        Bundle initValues = new Bundle();
        initValues.putString("cashDiscount", Store.str(me.get("cashdiscount")));
        // goldnum is held as a Long, so Store.str turns it into text before parseInt; a value that
        // is not a whole number would throw here and fail the test before the screen opens.
        initValues.putInt("gold", Integer.parseInt(Store.str(me.get("goldnum"))));
        return OldQa.start(CashActivity.class, initValues);
    }

    /** The screen has shown the bound WeChat account and fetched the member's code on the cash-out platform. */
    private static boolean loaded(CashActivity cash) {
        // Both conditions arrive after the screen opens: the bound label and the private ucode
        // field, which is read by reflection. An accepted cash-out needs both, so callers wait on
        // this before they tap confirm.
        return "已绑定".equals(((TextView) cash.findViewById(R.id.textview_text)).getText().toString())
                && !"".equals(ReflectionHelpers.getField(cash, "ucode"));
    }

    /**
     * Returns the newest toast. For a refusal the screen shows it as soon as the button is tapped,
     * so the value is the answer. For an accepted request the caller waits for the screen to
     * finish instead.
     */
    private static String apply(CashActivity cash, String gold, String mobile) {
        ((TextView) cash.findViewById(R.id.et_cash_apply_gold)).setText(gold);
        ((TextView) cash.findViewById(R.id.et_cash_mobile)).setText(mobile);
        cash.findViewById(R.id.btn_confirm).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** 小明 (WeChat bound) with 2000 学分 may cash 2000 x 0.1 - 50 = 150: 100 goes, and a second time within 30 days not. */
    @Test
    public void cashesOutOnceInThirtyDays() throws Exception {
        Map<String, Object> me = App.loginAs(101);
        // put returns the earlier value, and the finally block puts it back.
        Object gold = me.put("goldnum", 2000L);
        try {
            CashActivity cash = cash(me);
            // The labels show the amount that may be cashed and its money: 150 learning points
            // give ￥15.0, so 10 learning points count as 1 yuan.
            assertEquals("150.0", ((TextView) cash.findViewById(R.id.tv_cash_all_gold)).getText().toString());
            assertEquals("￥15.0元", ((TextView) cash.findViewById(R.id.tv_cash_all_money)).getText().toString());
            Await.until(() -> loaded(cash));
            apply(cash, "100", "13800000001");
            Await.until(cash::isFinishing);
            // The screen takes the points off the member's live record: 2000 - 100 = 1900.
            assertEquals(1900L, me.get("goldnum"));
            assertEquals(1, SocialRoutes.select("makecash", "userid", 101, "gold", 100, "mobile", "13800000001").size());
            // The transfer row can be written after the screen has closed, so the test waits for
            // it instead of asserting it at once. 100 points give an amount of "10.0", which
            // matches the rate shown on the labels.
            Await.until(() -> SocialRoutes.select("takemoney", "ucode", "U101", "amount", "10.0", "wxaccount", "wx_openid_101").size() == 1);
            assertTrue(ShadowToast.showedToast(cash.getString(R.string.cash_success)));

            CashActivity again = cash(me);
            Await.until(() -> loaded(again));
            apply(again, "100", "13800000001");
            // The second request inside the waiting period is refused with a countdown, and the
            // test then checks that nothing changed: the gold, the one makecash row and the one
            // takemoney row.
            Await.until(() -> ShadowToast.showedToast("距下次兑现还有29天23小时59分钟"));
            assertFalse(again.isFinishing());
            assertEquals(1900L, me.get("goldnum"));
            assertEquals(1, SocialRoutes.select("makecash", "userid", 101).size());
            assertEquals(1, SocialRoutes.select("takemoney", "ucode", "U101").size());
        } finally {
            me.put("goldnum", gold);
        }
    }

    /** The whole amount that may be cashed (150 of 2000 学分) goes out as its full money, 15 元. */
    @Test
    public void cashesOutTheWholeAmount() throws Exception {
        Map<String, Object> me = App.loginAs(101);
        Object gold = me.put("goldnum", 2000L);
        try {
            CashActivity cash = cash(me);
            Await.until(() -> loaded(cash));
            apply(cash, "150", "13800000001");
            Await.until(cash::isFinishing);
            assertEquals(1, SocialRoutes.select("makecash", "userid", 101, "gold", 150).size());
            // Cashing the whole 150 gives an amount of "15.0", following the same 10-to-1 rate.
            Await.until(() -> SocialRoutes.select("takemoney", "ucode", "U101", "amount", "15.0").size() == 1);
        } finally {
            me.put("goldnum", gold);
        }
    }

    /** The screen refuses: nothing to cash, no amount, under 50, above what may be cashed, not tens, no or a bad mobile, no WeChat. */
    @Test
    public void amountsTheRulesRefuseAreRefused() throws Exception {
        Map<String, Object> poor = App.loginAs(105);
        CashActivity none = cash(poor);
        // Member 105 may cash nothing, so even an amount and a mobile that are otherwise valid get
        // the no_apply_gold refusal.
        assertEquals("0", ((TextView) none.findViewById(R.id.tv_cash_all_gold)).getText().toString());
        assertEquals(none.getString(R.string.no_apply_gold), apply(none, "100", "13800000005"));

        Map<String, Object> me = App.loginAs(101);
        Object gold = me.put("goldnum", 2000L);
        try {
            CashActivity cash = cash(me);
            // The checks below refuse the request before the ucode is needed, so waiting for the
            // bound label is enough.
            Await.until(() -> "已绑定".equals(((TextView) cash.findViewById(R.id.textview_text)).getText().toString()));
            assertEquals(cash.getString(R.string.no_cash_gold), apply(cash, "0", "13800000001"));
            // Each input breaks one rule: 40 is below 50, 160 is above the 150 that may be cashed,
            // and 55 lies in range but is not a multiple of ten.
            assertEquals(cash.getString(R.string.insufficient_cash_gold), apply(cash, "40", "13800000001"));
            assertEquals(cash.getString(R.string.pass_user_gold), apply(cash, "160", "13800000001"));
            assertEquals(cash.getString(R.string.cash_gold_invalid), apply(cash, "55", "13800000001"));
            assertEquals(cash.getString(R.string.cash_mobile_hint), apply(cash, "100", ""));
            assertEquals(cash.getString(R.string.mobile_invalid), apply(cash, "100", "12345"));
        } finally {
            me.put("goldnum", gold);
        }

        Map<String, Object> unbound = App.loginAs(104);
        Object hers = unbound.put("goldnum", 2000L);
        try {
            CashActivity cash = cash(unbound);
            // Gives the screen time to learn that no WeChat account is bound before the tap.
            App.pass(500);
            assertEquals("请绑定微信", apply(cash, "100", "13800000004"));
        } finally {
            unbound.put("goldnum", hers);
        }
        App.pass(500);
        // After a further pause, neither refused member has any makecash row, which shows that no
        // refused request reached the server.
        assertTrue(SocialRoutes.select("makecash", "userid", 104).isEmpty() && SocialRoutes.select("makecash", "userid", 105).isEmpty());
    }

    /** The packages listed; a payment started stays unpaid without WeChat; WeChat's failure credits nothing, its success the package. */
    @Test
    public void rechargeCreditsOnlyWhatWeChatReportsPaid() throws Exception {
        Map<String, Object> me = App.loginAs(101);
        long gold = Long.parseLong(Store.str(me.get("goldnum")));
        // setup() takes the activity through create, start and resume, so the package list is
        // filled when it is read.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        ListView gifts = pay.findViewById(R.id.lv_payment_gift);
        assertEquals(3, gifts.getAdapter().getCount());
        // Builds the second row without a convertView so that its labels can be read directly.
        View middle = gifts.getAdapter().getView(1, null, gifts);
        assertEquals("中礼包", ((TextView) middle.findViewById(R.id.tv_gift_listview_item_name)).getText().toString());
        assertEquals("￥10", ((TextView) middle.findViewById(R.id.btn_gift_listview_item_price)).getText().toString());
        assertEquals("购买额外赠送10学分", ((TextView) middle.findViewById(R.id.tv_gift_listview_item_give)).getText().toString());

        middle.findViewById(R.id.btn_gift_listview_item_price).performClick();
        // No WeChat is installed under the test runtime, so the payment cannot start. The screen
        // still records the package and the order code in Payment, and the lines below read them
        // from there.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        String order = Payment.order_code;
        assertEquals("中礼包", Payment.gift.getName());
        App.pass(500);
        // While the payment is unfinished, no order row exists and the gold stays the same.
        assertTrue(Store.where("orders", "code", order).isEmpty());
        assertEquals(gold, Long.parseLong(Store.str(me.get("goldnum"))));

        PayResp failed = new PayResp();
        failed.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        // A fresh entry activity gets the WeChat result, so the only link to the chosen package is
        // the static state in Payment.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(failed);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        App.pass(500);
        assertTrue(Store.where("orders", "code", order).isEmpty());

        PayResp paid = new PayResp();
        paid.errCode = PayResp.ErrCode.ERR_OK;
        WXPayEntryActivity success = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        success.onResp(paid);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // A successful payment writes two rows under the one order code. The test waits for both
        // and then checks the row with ordertype "2" and the rise of 110 in the member's gold.
        Await.until(() -> Store.where("orders", "code", order).size() == 2);
        assertEquals(gold + 110, Long.parseLong(Store.str(me.get("goldnum"))));
        assertEquals(1, SocialRoutes.select("orders", "code", order, "ordertype", "2", "gold", 110).size());
    }
}
