/*
 * An ImageButton that sizes itself to keep its drawable's aspect ratio, optionally scaling the
 * measured size by the widthScale and heightScale attributes, where 0 means unset. When the layout
 * width is 0 and the height is not, the width comes from the height; the reverse case derives the
 * height. Otherwise, if any scale is set, the box is scaled and the drawable is fitted inside it
 * with EXACTLY specs. With no scale set and both layout sizes nonzero, measuring is left to
 * ImageButton. A missing drawable is treated as 1x1.
 */
package com.welvinor.card.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.welvinor.card.solitairefree.R;

public class ScaledImageButton extends ImageButton {
    /**
     * Factors applied to the incoming measure size; values of 0 or below are ignored.
     */
    float widthScale = 0f;
    float heightScale = 0f;

    public ScaledImageButton(Context context) {
        this(context, null);
    }

    public ScaledImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ScaledImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScaledImageButton, 0, 0);
            try {
                widthScale = a.getFloat(R.styleable.ScaledImageButton_widthScale, 0);
                heightScale = a.getFloat(R.styleable.ScaledImageButton_heightScale, 0);
            } catch (Exception e) {

            } finally {
                a.recycle();
            }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int intrinsicHeight;
        int intrinsicWidth;
        // Read without a null check, so the view must have layout params when it is measured.
        ViewGroup.LayoutParams params = getLayoutParams();
        Drawable d = getDrawable();
        intrinsicWidth = d == null ? 1 : d.getIntrinsicWidth();
        intrinsicHeight = d == null ? 1 : d.getIntrinsicHeight();
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // For example a height of 100 with heightScale 0.5 becomes 50, and a 60x40 drawable gives
        // a width of 50*60/40 = 75.
        if (params.width == 0 && params.height != 0) {
            if (heightScale > 0) {
                heightSize = (int) (heightSize * heightScale);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize, heightMode);
            }
            widthSize = heightSize * intrinsicWidth / intrinsicHeight;
            // The incoming modes are kept in this case and the next, so the parent's constraint
            // still applies.
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize, widthMode);
        } else if (params.width != 0 && params.height == 0) {
            if (widthScale > 0) {
                widthSize = (int) (widthSize * widthScale);
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize, widthMode);
            }
            // For example a width of 200 with a 60x40 drawable gives a height of 200*40/60 = 133
            // after integer division.
            heightSize = widthSize * intrinsicHeight / intrinsicWidth;
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        } else if (widthScale > 0 || heightScale > 0) {
            if(widthScale > 0){
                widthSize = (int)(widthSize * widthScale);
            }
            if(heightScale > 0){
                heightSize = (int)(heightSize * heightScale);
            }

            // The ratios are compared by cross-multiplying, so the fitted size stays in the box. A
            // 295x199 box with a 60x40 drawable is too narrow, so the height becomes 295*40/60 = 196.
            if(widthSize * intrinsicHeight < heightSize * intrinsicWidth){
                heightSize = widthSize * intrinsicHeight / intrinsicWidth;
            }else{
                widthSize = heightSize * intrinsicWidth / intrinsicHeight;
            }

            // EXACTLY makes ImageButton use the fitted size as given, instead of clamping it to
            // the parent's mode.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
