/*
 * Sends a plain-text mail through MultiMailsender. The SMTP host, port and login come from fixed
 * values. The subject, body, sender address and recipient list come from the caller.
 */
package cn.melnotec.app.utils;

import cn.melnotec.app.mail.MultiMailsender;

public class SendEmailUtil {
    public static void sendMail(String mailTitle,String userName,String[] targetArray,String content){
        final MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo();
        // 设置服务器地址和端口
        mailInfo.setMailServerHost("smtp.qq.com");
        mailInfo.setMailServerPort("25");
        mailInfo.setValidate(true);
        // 设置邮箱用户名和密码
        mailInfo.setUserName("alerts@mail.example");
        mailInfo.setPassword("YOUR_MAIL_PASSWORD");

        // The sender address is the caller's userName, not the login account set above.
        mailInfo.setFromAddress(userName);
        mailInfo.setToAddress("alerts@mail.example");
        mailInfo.setSubject(mailTitle);
        mailInfo.setContent(content);
        String[] receivers = targetArray;
        // The ccs variable is the same array object as receivers, so every recipient is also set
        // as a cc.
        String[] ccs = receivers;
        mailInfo.setReceivers(receivers);
        mailInfo.setCcs(ccs);
        MultiMailsender sms = new MultiMailsender();
        sms.sendTextMail(mailInfo);
    }
}
