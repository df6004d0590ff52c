/*
 * Edit field that runs its own current text back through setText once it is constructed.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiEdittext extends EditText {
	
	public EmojiEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setText(getText());
	}
}
