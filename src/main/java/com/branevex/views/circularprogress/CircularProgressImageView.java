/*
 * Image view that shows a circular progress drawable for a given style. Each setStyle call builds
 * a new drawable and installs it as the image, replacing the previous one. The drawable's
 * animation runs when setVisible is called on it with restart set.
 */
package com.branevex.views.circularprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularProgressImageView extends ImageView {

    private CircularProgressDrawable drawable;
    private ProgressStyle style;

    public CircularProgressImageView(Context context) {
        super(context);
    }

    public CircularProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void setStyle(ProgressStyle style) {
        this.style = style;
        this.drawable = new CircularProgressDrawable(this.style, 0.9f);
        setImageDrawable(this.drawable);
    }
}
