// Replaces AnimationListener of ViewAnimator (com.github.florent37, not served): the callback for the end of an animation.
package com.github.florent37.viewanimator;

public class AnimationListener {

    public interface Stop {
        void onStop();
    }
}
