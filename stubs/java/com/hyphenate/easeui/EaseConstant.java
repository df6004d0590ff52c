// Stands in for Hyphenate EaseUI's com.hyphenate.easeui.EaseConstant, the base class of the app's huanxin.Constant.
package com.hyphenate.easeui;

public class EaseConstant {
}
