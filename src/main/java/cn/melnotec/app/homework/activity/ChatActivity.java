/*
 * Shows a one-to-one text conversation with the chat account named by the "userId" extra and sends
 * new text messages to it through the Hyphenate chat client. setData reads the extras and binds an
 * empty ArrayAdapter, and showMessages then rebuilds that adapter from the locally stored
 * conversation on every resume and after every send. onResume always runs after onCreate, so the
 * adapter exists by the time showMessages first runs. Exceptions in each lifecycle step are passed
 * to ExceptionUtil.handle instead of escaping.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.huanxin.HuanXinHelper;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;

/**
 * 私信: one-to-one chat with the user whose chat name comes as "userId" (nickname "to_nickname").
 */
public class ChatActivity extends BaseBackActivity {

    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.lv_chat)
    private ListView lv_chat;
    @ViewInject(R.id.et_chat_content)
    private EditText et_chat_content;
    @ViewInject(R.id.btn_chat_send)
    private Button btn_chat_send;

    /**
     * Besides being the send target, userId is compared with each message's sender to pick which
     * nickname labels a line.
     */
    private String userId;
    private String toNickname;
    /**
     * Holds one display string per message; showMessages clears and refills it.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_chat);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {
            userId = getIntent().getStringExtra("userId");
            toNickname = getIntent().getStringExtra("to_nickname");
            tv_title.setText(toNickname);
            // The adapter starts empty; onResume fills it through showMessages.
            adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
            lv_chat.setAdapter(adapter);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            btn_chat_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimming makes whitespace-only input count as empty, so nothing is sent for
                    // it.
                    String content = et_chat_content.getText().toString().trim();
                    if (StringUtils.isEmpty(content)) {
                        return;
                    }
                    // With no logged-in chat user, the typed text is kept and only a hint is
                    // shown.
                    if (EMClient.getInstance().getCurrentUser() == null) {
                        Tools.showInfo(context, "聊天服务未连接，请重新登录");
                        return;
                    }
                    // The box is cleared and the list rebuilt only after sending, so the new
                    // message appears from the local conversation.
                    EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(content, userId));
                    et_chat_content.setText("");
                    showMessages();
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-listing on each resume picks up messages received while the screen was hidden.
        showMessages();
    }

    /** Lists the conversation, each line "nickname：text". */
    private void showMessages() {
        try {
            // The adapter is cleared before anything else, so repeated calls never duplicate
            // lines, and a logged-out state leaves the list empty.
            adapter.clear();
            if (EMClient.getInstance().getCurrentUser() == null) {
                return;
            }
            String myNick = HuanXinHelper.getInstance().getUserProfileManager().getCurrentUserNick();
            for (EMMessage message : EMClient.getInstance().chatManager().getConversation(userId).getAllMessages()) {
                // A message whose sender equals userId gets toNickname. Any other message is the
                // user's own and gets myNick, or "我" when myNick is empty.
                String from = userId.equals(message.getFrom()) ? toNickname : StringUtils.isEmpty(myNick) ? "我" : myNick;
                adapter.add(from + "：" + message.getBody().getMessage());
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
}
