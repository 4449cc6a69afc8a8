/*
 * A FrameLayout that, once setClipRect has been called, clips its children's drawing to that
 * rectangle in its own coordinates; until then it draws like a plain FrameLayout.
 */
package com.welvinor.card.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ClipLayout extends FrameLayout {

    Rect clipRect;

    public ClipLayout(Context context) {
        this(context, null);
    }

    public ClipLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ClipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reuses one Rect across calls; invalidate makes the new bounds apply on the next draw.
     */
    public void setClipRect(int l, int t, int r, int b){
        if(clipRect == null){
            clipRect = new Rect();
        }
        clipRect.set(l,t,r,b);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The save and restore pair keeps the clip from affecting anything drawn after the
        // children.
        canvas.save();
        if(clipRect != null){
            canvas.clipRect(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
        }
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
