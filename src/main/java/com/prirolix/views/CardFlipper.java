/*
 * Turns a card view about its Y axis and changes the image it shows at the halfway point, so the
 * side shown follows from how many half-turns the view has made. The constructor shows the side
 * that the current rotation implies. flip animates a further 180 degrees from wherever the view
 * stands. The faceSwapped flag is shared between flip and its update listener, so the image swap
 * and the midway callback run once per flip.
 */
package com.prirolix.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class CardFlipper {
    private ImageView frontImage;
    private Drawable faceDrawable;
    private Drawable backDrawable;
    private View cardView;
    private boolean faceSwapped;

    public CardFlipper(
            View cardView,
            ImageView frontImage,
            Drawable faceDrawable,
            Drawable backDrawable) {
        this.cardView = cardView;
        this.frontImage = frontImage;
        this.faceDrawable = faceDrawable;
        this.backDrawable = backDrawable;
        // A view at rotation 0 starts on its face, and one already at 180 starts on its back.
        showFace(isFaceUp());
    }

    private void showFace(boolean showFace) {
        if (showFace) {
            if (faceDrawable != null) {
                frontImage.setImageDrawable(faceDrawable);
                frontImage.setScaleX(1.0f * Math.abs(frontImage.getScaleX()));
            }
        } else {
            if (backDrawable != null) {
                frontImage.setImageDrawable(backDrawable);
                // The negative X scale cancels the mirror image that a 180-degree Y rotation
                // produces. abs keeps the existing size, so only the sign changes.
                frontImage.setScaleX(-1.0f * Math.abs(frontImage.getScaleX()));
            }
        }
    }

    public boolean isFaceUp() {
        // Counts half-turns and rounds them. Rotation 0 or 360 gives an even count and the face,
        // 180 gives 1 and the back, and 90 rounds up to 1, so it also gives the back.
        return Math.round(cardView.getRotationY() / 180) % 2 == 0;
    }

    public void flip(long duration, final Runnable midway, final Runnable end) {
        faceSwapped = false;
        // Read before any rotation, so the midway swap always shows the side opposite the starting
        // one.
        final boolean faceUp = isFaceUp();
        ValueAnimator ani = ValueAnimator.ofFloat(0, 1);
        ani.setDuration(duration);
        final float startRotation = cardView.getRotationY();
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                float rotation = startRotation + 180 * fraction;
                // Keeps rotation under 360: from a start of 270, fraction 0.5 gives 360, which
                // becomes 0.
                if (rotation >= 360) {
                    rotation -= 360;
                }
                cardView.setRotationY(rotation);
                // At half progress the view has turned 90 degrees from its start, which is edge-on
                // when starting at 0 or 180, so the image change is not visible.
                if (!faceSwapped && fraction >= 0.5f) {
                    faceSwapped = true;
                    showFace(!faceUp);
                    if (midway != null) {
                        midway.run();
                    }
                }
            }
        });
        ani.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                if (end != null) {
                    end.run();
                }
                super.onAnimationEnd(animation);
            }
        });
        ani.start();
    }
}
