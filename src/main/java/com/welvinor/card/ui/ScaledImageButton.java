package com.welvinor.card.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.welvinor.card.solitairefree.R;

/**
 * Scales the size given by the parent and keeps the drawable's aspect ratio. A scale of 0 means no
 * scaling on that axis.
 */
public class ScaledImageButton extends ImageButton {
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
                // Indexes 0 and 1 are the first two attributes in the styleable.
                widthScale = a.getFloat(0, 0);
                heightScale = a.getFloat(1, 0);
            } catch (Exception e) {

            } finally {
                a.recycle();
            }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int intrinsicHeight;
        int intrinsicWidth;
        ViewGroup.LayoutParams params = getLayoutParams();
        Drawable d = getDrawable();
        // Without a drawable, a 1x1 size is used, which gives a square.
        intrinsicWidth = d == null ? 1 : d.getIntrinsicWidth();
        intrinsicHeight = d == null ? 1 : d.getIntrinsicHeight();
        int modea = View.MeasureSpec.getMode(widthMeasureSpec);
        int sizea = View.MeasureSpec.getSize(widthMeasureSpec);
        int modeb = View.MeasureSpec.getMode(heightMeasureSpec);
        int sizeb = View.MeasureSpec.getSize(heightMeasureSpec);

        // A layout width of 0 means the width follows the height. With height 200 and scale 0.5,
        // the height becomes 100, and a 60x40 drawable then gives width 150.
        if (params.width == 0 && params.height != 0) {
            if (heightScale > 0) {
                sizeb = (int) (sizeb * heightScale);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(sizeb, modeb);
            }
            // Multiplying before dividing keeps integer precision.
            sizea = sizeb * intrinsicWidth / intrinsicHeight;
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(sizea, modea);
        } else if (params.width != 0 && params.height == 0) {
            if (widthScale > 0) {
                sizea = (int) (sizea * widthScale);
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(sizea, modea);
            }
            sizeb = sizea * intrinsicHeight / intrinsicWidth;
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(sizeb, modeb);
        } else if (widthScale > 0 || heightScale > 0) {
            if(widthScale > 0){
                sizea = (int)(sizea * widthScale);
            }
            if(heightScale > 0){
                sizeb = (int)(sizeb * heightScale);
            }

            // The ratios are compared by cross-multiplying, so the fitted size stays in the box. A
            // 295x199 box with a 60x40 drawable is too narrow, so the height becomes 295*40/60 = 196.
            if(sizea * intrinsicHeight < sizeb * intrinsicWidth){
                sizeb = sizea * intrinsicHeight / intrinsicWidth;
            }else{
                sizea = sizeb * intrinsicWidth / intrinsicHeight;
            }

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(sizea, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(sizeb, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
