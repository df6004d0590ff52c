/*
 * Builds at class load a map from each expression key to its drawable, pairing KEYS and PICTURES
 * by index in a LinkedHashMap so iteration keeps panel order. It also reports the shortest and
 * longest key lengths, scanning KEYS on each call.
 */
package cn.melnotec.app.homework.util;

import cn.melnotec.app.homework.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chat expressions: each key as it is written in a message's text (e.g. "[微笑]") and its
 * picture, in the order the expression panel shows them.
 */
public class EmojiTable {

	/**
	 * KEYS and PICTURES must stay aligned and equally long. A longer KEYS makes the static block
	 * throw during class initialisation, and a longer PICTURES leaves its extra pictures out of
	 * the map.
	 */
	private static final String[] KEYS = {"[微笑]", "[大笑]", "[害羞]", "[调皮]", "[惊讶]", "[难过]", "[生气]", "[哭]",
			"[睡觉]", "[疑问]", "[加油]", "[赞]", "[握手]", "[胜利]", "[爱心]", "[鲜花]", "[太阳]", "[月亮]", "[星星]",
			"[礼物]", "[蛋糕]", "[书本]", "[铅笔]", "[奖杯]"};
	private static final int[] PICTURES = {R.drawable.expression_1, R.drawable.expression_2, R.drawable.expression_3,
			R.drawable.expression_4, R.drawable.expression_5, R.drawable.expression_6, R.drawable.expression_7,
			R.drawable.expression_8, R.drawable.expression_9, R.drawable.expression_10, R.drawable.expression_11,
			R.drawable.expression_12, R.drawable.expression_13, R.drawable.expression_14, R.drawable.expression_15,
			R.drawable.expression_16, R.drawable.expression_17, R.drawable.expression_18, R.drawable.expression_19,
			R.drawable.expression_20, R.drawable.expression_21, R.drawable.expression_22, R.drawable.expression_23,
			R.drawable.expression_24};
	private static final Map<String, Integer> EMOJI = new LinkedHashMap<String, Integer>();

	static {
		for (int i = 0; i < KEYS.length; i++) {
			EMOJI.put(KEYS[i], PICTURES[i]);
		}
	}

	/** Key -> drawable id. */
	public static Map<String, Integer> getEmojiMap() {
		// A read-only view over the shared map; a put through it throws
		// UnsupportedOperationException.
		return Collections.unmodifiableMap(EMOJI);
	}

	public static int getMinKeyLength() {
		// With these keys the minimum is 3 ("[哭]", "[赞]") and the maximum is 4 (every other key);
		// an empty KEYS would give Integer.MAX_VALUE here and 0 from getMaxKeyLength.
		int min = Integer.MAX_VALUE;
		for (String key : KEYS) {
			min = Math.min(min, key.length());
		}
		return min;
	}

	public static int getMaxKeyLength() {
		int max = 0;
		for (String key : KEYS) {
			max = Math.max(max, key.length());
		}
		return max;
	}
}
