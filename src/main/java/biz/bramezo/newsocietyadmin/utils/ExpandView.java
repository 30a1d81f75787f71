/*
 * Runs a ScaleAnimation and also animates the view's bottom margin in step, so the views below it
 * in a LinearLayout move as it grows or shrinks. Both constructors read the view's height and
 * bottom margin once and turn the Y scale range into a start and end margin. They differ only in
 * whether the parent to lock is a ViewGroup or a plain View. The listener makes that parent
 * unclickable for the length of the animation, and the view is set visible on the final frame.
 */
package biz.bramezo.newsocietyadmin.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandView extends ScaleAnimation implements Animation.AnimationListener {
    private ViewGroup mParent;
    private View mView;
    private View mParentView;
    /**
     * This is the view's own params object, so changing it in applyTransformation changes the
     * view's margins directly; the cast requires the view to sit in a LinearLayout.
     */
    private LinearLayout.LayoutParams mLayoutParams;
    private int mMarginBottomFromY, mMarginBottomToY;

    public ExpandView(float fromX, float toX, float fromY, float toY, int duration, View view, ViewGroup viewGroup) {
        super(fromX, toX, fromY, toY);
        setDuration(duration);
        mView = view;
        mParent = viewGroup;
        mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        int height = mView.getHeight();
        // Example: height 200, fromY 0, toY 1, bottomMargin 10 gives a start of 10 and an end of
        // 210. A view not yet measured has height 0, so the margin stays at bottomMargin.
        mMarginBottomFromY = (int) (height * fromY) + mLayoutParams.bottomMargin;
        mMarginBottomToY = (int) (height * toY + mLayoutParams.bottomMargin);
        setAnimationListener(this);
    }

    public ExpandView(float fromX, float toX, float fromY, float toY, int duration, View view, View parentView) {
        super(fromX, toX, fromY, toY);
        setDuration(duration);
        mView = view;
        mParentView = parentView;
        mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        int height = mView.getHeight();
        mMarginBottomFromY = (int) (height * fromY) + mLayoutParams.bottomMargin;
        mMarginBottomToY = (int) (height * toY + mLayoutParams.bottomMargin);
        setAnimationListener(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);

        // For t below 1.0 the margin moves linearly; with the example above, t=0.25 gives 10 +
        // (int)(200*0.25) = 60.
        if (interpolatedTime < 1.0f) {

            int bottomMarginValue = mMarginBottomFromY
                    + (int) ((mMarginBottomToY - mMarginBottomFromY) * interpolatedTime);

            mLayoutParams.setMargins(mLayoutParams.leftMargin, mLayoutParams.topMargin, mLayoutParams.rightMargin, bottomMarginValue);

            // Changing the params alone does not re-run layout, so the parent is asked to lay out
            // again on each frame.
            mView.getParent().requestLayout();
        } else {
            mView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // mParent is set only by the first constructor and mParentView only by the second, so
        // exactly one branch applies.
        if (mParent != null)
            mParent.setClickable(false);
        else if (mParentView != null)
            mParentView.setClickable(false);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Restores clicks on the same parent that onAnimationStart disabled.
        if (mParent != null)
            mParent.setClickable(true);
        else if (mParentView != null)
            mParentView.setClickable(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
