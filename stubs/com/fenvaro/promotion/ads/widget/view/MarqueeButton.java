// Stand-in for the maker's ads library: a one-line button whose label scrolls when it is too long.
package com.fenvaro.promotion.ads.widget.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class MarqueeButton extends AppCompatButton {
    public MarqueeButton(Context context) {
        this(context, null);
    }

    public MarqueeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
