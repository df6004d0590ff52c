package cn.melnotec.app.homework.constant;

import android.os.Environment;

/**
 * 常量
 */
public class Constant {
    /** The app's folder on external storage (camera pictures); ends with '/'. */
    public static final String STRATEGY_EXTERNAL_STORAGE_DIRECTORY =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/.melnotec/homework/";

    // Web pages of the app; each carries a query string, callers append "&fromapp=1..."
    public static final String helpUrl = "https://m.app-host.example/index.php?c=help&m=index";
    public static final String presentUrl = "https://m.app-host.example/index.php?c=present&m=index";
    public static final String agreementUrl = "http://m.app-host.example/index.php?c=agreement&m=index";
    /** 问题分享页; callers append "&questionid=..." */
    public static final String shareQuestion = "https://m.app-host.example/index.php?c=question&m=question_detail";

    /** 采纳后给回答者加金币: ucode, fromapp, gold, aid */
    public static final String REQUEST_ADDNGO_URL = "https://api.training.example/golds/addAnswerGold.do";
    /** 是否可以提现: ucode → code "200" or "703" with msg */
    public static final String RESULT_DADA_RELIEVE_ACCOUNT_URL = "https://api.training.example/golds/checkMakecash.do";
    /** 提现到微信: ucode, optype, opttype, fromapp, amount, wxaccount, mobile, makecashtype → code "200" */
    public static final String REQUEST_TAKEMONEY_URL123 = "https://api.training.example/golds/takeMoney.do";
}
