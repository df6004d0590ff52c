/*
 * Robot user whose name is lowercased before EaseUser stores it.
 */
package cn.melnotec.app.huanxin.domain;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * 机器人对象
 */
public class RobotUser extends EaseUser {
	public RobotUser(String username) {
		super(username.toLowerCase());
	}

}
