/*
 * Resolves a host name through InetAddress into textual IP addresses. getAddresses returns every
 * resolved address, or an empty array when the name cannot be resolved. getAddress returns the
 * first of these or null, and getAddressesString joins them with semicolons.
 */
package cn.melnotec.app.qiniu.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class Dns {
	public static String[] getAddresses(String hostname) {
		InetAddress[] ret;
		try {
			ret = InetAddress.getAllByName(hostname);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return new String[0];
		}
		String[] ss = new String[ret.length];
		for (int i = 0; i < ss.length; i++) {
			ss[i] = ret[i].getHostAddress();
		}
		return ss;
	}

	public static String getAddress(String hostname) {
		String[] array = getAddresses(hostname);
		return array == null || array.length == 0 ? null : array[0];
	}

	public static String getAddressesString(String hostname) {
		return StringUtils.join(getAddresses(hostname), ";");
	}
}
