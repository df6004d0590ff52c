/*
 * Loads an Android resource by id and returns it as an Object, choosing the Resources getter from
 * a ResType value. Primitive results are boxed: Color, Integer and the pixel dimensions give an
 * Integer, Dimension gives a Float and Boolean gives a Boolean. Callers must cast the result to
 * the type that matches the ResType they passed.
 */
package cn.melnotec.app.utils.xutils.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.AnimationUtils;

public class ResLoader {

    public static Object loadRes(ResType type, Context context, int id) {
        Object obj = null;

        // A null context or an id below 1 returns null before any resource lookup.
        if (context == null || id < 1) {
            return obj;
        }

        Resources res = context.getResources();

        // type must not be null, because a switch on a null enum throws NullPointerException.
        switch (type) {
            case Animation:
                // Animations load through AnimationUtils, which needs the Context, not just
                // Resources.
                obj = AnimationUtils.loadAnimation(context, id);
                break;
            case Boolean:
                obj = Boolean.valueOf(res.getBoolean(id));
                break;
            case Color:
                obj = Integer.valueOf(res.getColor(id));
                break;
            case ColorStateList:
                obj = res.getColorStateList(id);
                break;
            case Dimension:
                obj = Float.valueOf(res.getDimension(id));
                break;
            case DimensionPixelOffset:
                obj = Integer.valueOf(res.getDimensionPixelOffset(id));
                break;
            case DimensionPixelSize:
                obj = Integer.valueOf(res.getDimensionPixelSize(id));
                break;
            case Drawable:
                obj = res.getDrawable(id);
                break;
            case Integer:
                obj = Integer.valueOf(res.getInteger(id));
                break;
            case IntArray:
                obj = res.getIntArray(id);
                break;
            case Movie:
                obj = res.getMovie(id);
                break;
            case String:
                obj = res.getString(id);
                break;
            case StringArray:
                obj = res.getStringArray(id);
                break;
            case Text:
                obj = res.getText(id);
                break;
            case TextArray:
                obj = res.getTextArray(id);
                break;
            case Xml:
                obj = res.getXml(id);
                break;
            // Any ResType without a case here leaves obj null.
            default:
                break;
        }

        return obj;
    }

}
