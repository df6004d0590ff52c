/*
 * Checks that StatusRecordBiz keeps its values in storage that outlives the instance: one instance
 * writes a user's details, and new instances on the same application context must read them back,
 * before clearLogin and after it.
 */
package cn.melnotec.app.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in user survives a restart (a new StatusRecordBiz) and is gone after logout. */
@RunWith(RobolectricTestRunner.class)
public class StatusRecordBizTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes through an instance that is then dropped, so each test reads only what was stored,
     * not values held in an object's fields.
     */
    private void login() {
        StatusRecordBiz biz = new StatusRecordBiz(context);
        biz.setUserid("12");
        biz.setUcode("u-12");
        biz.setMobile("13800000012");
        biz.setNickname("小明");
        biz.setHuanXinName("hx12");
        biz.setHuanXinPwd("pw12");
    }

    @Test
    public void loginIsKeptForANewInstance() {
        login();
        StatusRecordBiz later = new StatusRecordBiz(context);
        assertEquals("12", later.getUserid());
        assertEquals("u-12", later.getUcode());
        assertEquals("13800000012", later.getMobil());
        assertEquals("小明", later.getNickname());
        assertEquals("hx12", later.getHuanXinName());
    }

    @Test
    public void logoutClearsTheUserButNotTheDeviceState() {
        login();
        StatusRecordBiz biz = new StatusRecordBiz(context);
        biz.setCityVersion(7);
        biz.setFirstInApp(false);
        biz.clearLogin();
        StatusRecordBiz later = new StatusRecordBiz(context);
        // After clearLogin the user fields read back as empty strings, not null, while the city
        // version and first-in flag written before the logout keep their values.
        assertEquals("", later.getUserid());
        assertEquals("", later.getUcode());
        assertEquals("", later.getMobil());
        assertEquals("", later.getHuanXinPwd());
        assertEquals(7, later.getCityVersion());
        assertFalse(later.getFirstInApp());
    }
}
