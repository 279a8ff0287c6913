// Replaces ViewAnimator (com.github.florent37, not served): chained property animations of views, run together
// with android.animation. Each animate/andAnimate starts a group whose properties share its duration.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {

    private final List<Animator> groups = new ArrayList<>();
    private final List<Animator> groupAnimators = new ArrayList<>();
    private AnimatorSet group;
    private View[] views;
    private AnimationListener.Stop stopListener;

    public static ViewAnimator animate(View... views) {
        return new ViewAnimator().andAnimate(views);
    }

    public ViewAnimator andAnimate(View... views) {
        endGroup();
        group = new AnimatorSet();
        this.views = views;
        return this;
    }

    public ViewAnimator translationX(float... values) {
        return property("translationX", values);
    }

    public ViewAnimator translationY(float... values) {
        return property("translationY", values);
    }

    public ViewAnimator rotation(float... values) {
        return property("rotation", values);
    }

    /**
     * A group that never calls this runs at the ObjectAnimator default of 300 ms, whereas
     * ViewAnimator falls back to 3000 ms.
     */
    public ViewAnimator duration(long duration) {
        group.setDuration(duration);
        return this;
    }

    public ViewAnimator onStop(AnimationListener.Stop stopListener) {
        this.stopListener = stopListener;
        return this;
    }

    public ViewAnimator start() {
        endGroup();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(groups);
        if (stopListener != null) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    stopListener.onStop();
                }
            });
        }
        set.start();
        return this;
    }

    private ViewAnimator property(String name, float... values) {
        for (View view : views) {
            groupAnimators.add(ObjectAnimator.ofFloat(view, name, values));
        }
        return this;
    }

    private void endGroup() {
        if (group != null) {
            group.playTogether(groupAnimators);
            groups.add(group);
            groupAnimators.clear();
            group = null;
        }
    }
}
