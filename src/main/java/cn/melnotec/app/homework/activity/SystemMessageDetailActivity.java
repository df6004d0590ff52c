/*
 * Shows the text of one system message, passed in the "initValues" bundle under "message", under a
 * fixed title with a back button that closes the screen.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.MessageEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.MarqueeView;

/**
 * 
 *系统消息详情页面
 *
 */
public class SystemMessageDetailActivity extends BaseBackActivity {

	@ViewInject(R.id.btn_left)
	private Button btn_left;
	
	@ViewInject(R.id.tv_title)
	private MarqueeView tv_title;
	@ViewInject(R.id.tv_message)
	private TextView tv_message;

	
	private MessageEntity message;

	private static final String TAG = "CommunityMessageListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup runs in order: layout, init, status-bar styling, content, then listeners. Any
		// failure goes to ExceptionUtil instead of propagating.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_system_message_detail);
			init();
			setTranslucentStatusAndDarkText(true);
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if(bundle != null){
				if(bundle.containsKey("message")){
					// The message arrives as a Serializable MessageEntity. Without it, message
					// stays null, the getContent call below throws into the catch, and only the
					// title is set.
					message = (MessageEntity) bundle.getSerializable("message");
				}
			}
			tv_title.setText("系统消息");
			tv_message.setText(message.getContent());
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btn_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	
}
