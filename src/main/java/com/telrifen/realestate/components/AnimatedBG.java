/*
 * Cross-fades the background drawable back and forth without end. The constructors start a forward
 * transition and queue a Runnable that reverses it and posts itself again. The window callbacks
 * cancel that chain and restart it, so only one chain runs while the view is attached. For
 * example, the forward fade runs from 0 to 7 s, the reverse from 10 to 17 s, and the next forward
 * fade starts at 20 s.
 */
package com.telrifen.realestate.components;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimatedBG extends ImageView {
    public AnimatedBG(Context context) {
        super(context);
        init(context);
    }

    public AnimatedBG(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private Handler h;
    private Runnable reverse;

    private void init(Context context) {
        // Precondition: the background given in XML must be a TransitionDrawable; any other
        // background, or none at all, fails here during construction.
        final TransitionDrawable trans = (TransitionDrawable) getBackground();
        trans.startTransition(7000);
        h = new Handler();
        // Reverses the transition every 10 seconds, each run lasting 7 seconds. The Runnable
        // reposts itself while the view is in a window.
        reverse = new Runnable() {
            @Override
            public void run() {
                trans.reverseTransition(7000);
                h.postDelayed(this, 10000);
            }
        };
        h.postDelayed(reverse, 10000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first stops a second chain from stacking on the post already queued by init.
        h.removeCallbacks(reverse);
        h.postDelayed(reverse, 10000);
    }

    @Override
    protected void onDetachedFromWindow() {
        h.removeCallbacks(reverse);
        super.onDetachedFromWindow();
    }
}
