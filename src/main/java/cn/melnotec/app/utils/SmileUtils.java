package cn.melnotec.app.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import cn.melnotec.app.homework.util.EmojiTable;

import java.util.Map;

/**
 * Expressions in chat text: the keys of homework.util.EmojiTable are shown as their pictures.
 */
public class SmileUtils {

	/** The expressions' keys, in the panel's order: the text a tap on one appends. */
	public static final String[] expressionImgNames = EmojiTable.getEmojiMap().keySet().toArray(new String[0]);
	/** What the panel shows for each expression: ExpressionAdapter draws the key's picture. */
	public static final String[] expressionIndex = expressionImgNames;

	/** text with every expression key in it drawn as the expression's picture. */
	public static Spannable getSmiledText(Context context, String text) {
		Spannable spannable = new SpannableString(text == null ? "" : text);
		String plain = spannable.toString();
		for (Map.Entry<String, Integer> emoji : EmojiTable.getEmojiMap().entrySet()) {
			for (int at = plain.indexOf(emoji.getKey()); at >= 0; at = plain.indexOf(emoji.getKey(), at + 1)) {
				spannable.setSpan(new ImageSpan(context, emoji.getValue()), at, at + emoji.getKey().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	public static boolean containsKey(String key) {
		return EmojiTable.getEmojiMap().containsKey(key);
	}
}
