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

    private void init(Context context) {
        // The XML background must be a TransitionDrawable. The cast throws during construction
        // otherwise.
        final TransitionDrawable trans = (TransitionDrawable) getBackground();
        trans.startTransition(7000);
        final Handler h = new Handler();
        // Reverses the transition every 10 seconds, each run lasting 7 seconds. The Runnable
        // reposts itself and is never removed.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                trans.reverseTransition(7000);
                h.postDelayed(this, 10000);
            }
        }, 10000);
    }
}
