/*
 * Shows or hides a view by animating its layout height over 300 ms. viewHide shrinks from the
 * given px to 0, then marks the view GONE and puts back its original layout height. viewShow makes
 * the view VISIBLE and grows it from 0 to px. Both use heightAnimator, which writes each frame's
 * value into the view's LayoutParams.
 */
package com.telvolio.webapp.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * 导航栏/底部栏 高度动画的显示与隐藏
 */
public class AnimatorUtils {
    private static final long DURATION = 300;

    /**
     * 高度 px -> 0, 结束后 GONE, 并还原布局高度(之后 VISIBLE 即完整显示)
     */
    public static void viewHide(final View target, final View root, int px) {
        // Captured before the animator starts overwriting lp.height, so the real value, for
        // example WRAP_CONTENT or a fixed size, can be restored at the end.
        final int height = target.getLayoutParams().height;
        ValueAnimator animator = heightAnimator(target, px, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //GONE 后不再布局, getHeight() 会停在上一帧: 先把高度置 0 (WF 据此判断隐藏)
                target.layout(target.getLeft(), target.getTop(), target.getRight(), target.getTop());
                target.setVisibility(View.GONE);
                // Restores the original height while the view is GONE, so a later VISIBLE shows it
                // at full size without another animation.
                target.getLayoutParams().height = height;
                if (root != null) {
                    // root may be null; when it is given, its layout is rerun after the height is
                    // restored.
                    root.requestLayout();
                }
            }
        });
        animator.start();
    }

    /**
     * VISIBLE, 高度 0 -> px
     */
    public static void viewShow(View target, int px) {
        // Made VISIBLE first; a GONE view would not be laid out during the animation.
        target.setVisibility(View.VISIBLE);
        // Ends with lp.height equal to px, not the original layout height. For example,
        // viewShow(bar, 120) leaves the bar at exactly 120 px.
        heightAnimator(target, 0, px).start();
    }

    private static ValueAnimator heightAnimator(final View target, int from, int to) {
        // ofInt interpolates between the two ints; from 120 to 0, the frame values fall from 120
        // to 0 over 300 ms.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = target.getLayoutParams();
                lp.height = (Integer) animation.getAnimatedValue();
                // Setting the params each frame triggers a relayout, which makes the height change
                // visible.
                target.setLayoutParams(lp);
            }
        });
        return animator;
    }
}
