// Stand-in for the maker's ads library: a one-line text view whose text scrolls when it is too long.
package com.fenvaro.promotion.ads.widget.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /** Always focused for the marquee, so the text scrolls without focus. */
    @Override
    public boolean isFocused() {
        return true;
    }
}
