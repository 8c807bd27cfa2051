package ssg.dodladairy1.utils;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;

/**
 * Draws text with the given typeface and size (in sp). A null typeface keeps the text's own.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface newType;
    private final float textSizePx;

    public CustomTypefaceSpan(String family, Typeface type, int textSizeSp) {
        super(family);
        newType = type;
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                Resources.getSystem().getDisplayMetrics());
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        if (newType != null) {
            paint.setTypeface(newType);
        }
        paint.setTextSize(textSizePx);
    }
}
