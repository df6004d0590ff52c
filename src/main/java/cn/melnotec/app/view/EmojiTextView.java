/*
 * Shows text with bracketed emoji codes replaced by inline images at half their bitmap size.
 * setText checks substrings against a bracket pattern and the EmojiTable map, covers each hit with
 * an ImageSpan of the mapped resource, then passes the spanned copy to TextView.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.melnotec.app.homework.util.EmojiTable;

public class EmojiTextView extends TextView {
	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override  
    public void setText(CharSequence str, BufferType type) {  
        SpannableStringBuilder sb = new SpannableStringBuilder(str);  
        Bitmap bmp = null;  
        // Try every substring whose length lies within the emoji key length range
        for(int i = EmojiTable.getMinKeyLength(); i <= EmojiTable.getMaxKeyLength(); i++) {  
            for (int j = 0; j <= str.length() - i; j++) {  
                Pattern patten = Pattern.compile("\\[(\\w*)\\]");  
                CharSequence subCharSequence = str.subSequence(j, j+i);  
                  
                Matcher matcher = patten.matcher(subCharSequence.toString());
                // The substring must fully match '[', word characters, ']' and also be a map key,
                // so text inside brackets that the map lacks stays plain.
                if(matcher.matches() && EmojiTable.getEmojiMap().get(subCharSequence.toString()) != null) {
                    bmp = BitmapFactory.decodeResource(getContext().getResources(),((Integer)EmojiTable.getEmojiMap().get(subCharSequence.toString())).intValue());  
                    ImageSpan span = new ImageSpan(getContext(), bmp);  
                    // Integer halving: a 51 pixel bitmap is drawn 25 pixels wide.
                    span.getDrawable().setBounds(0, 0, bmp.getWidth()/2, bmp.getHeight()/2);  
                    sb.setSpan(span, j, j+i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
                }  
            }  
        }
        super.setText(sb, type);
    }    
}
