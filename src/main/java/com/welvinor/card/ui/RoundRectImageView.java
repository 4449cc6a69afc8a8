/*
 * Draws its image with rounded corners, stretched to fill the view, using a radius in pixels from
 * the cornerRadius attribute (12 by default). Each onDraw builds a new rounded copy: a filled
 * rounded rectangle goes into a blank bitmap, and the source is drawn over it with SRC_IN, so only
 * pixels inside the shape remain. The drawable must be a BitmapDrawable, because onDraw casts it.
 * With the one-argument constructor paint stays null, so onDraw falls back to plain ImageView
 * drawing.
 */
package com.welvinor.card.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.welvinor.card.solitairefree.R;

public class RoundRectImageView extends AppCompatImageView {
    private int cornerRadius = 12;
    private Paint paint;

    public RoundRectImageView(Context context) {
        super(context);
    }

    public RoundRectImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        readAttributes(context, attrs);
    }

    public RoundRectImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RoundRectImageView, 0, 0);
        try{
            // A missing attribute keeps 12.
            cornerRadius = arr.getDimensionPixelSize(R.styleable.RoundRectImageView_cornerRadius, 12);
        }catch (Exception e){

        }finally {
            arr.recycle();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if(d == null){
            super.onDraw(canvas);
            return;
        }
        // Any other drawable type throws ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        if(bitmap != null && paint != null){
            Bitmap rounded = roundCorners(bitmap, cornerRadius);
            Rect src = new Rect(0,0,rounded.getWidth(), rounded.getHeight());
            // The destination is the whole view, so the image is stretched to the view's size and
            // the scale type is not applied.
            Rect dst = new Rect(0,0,getWidth(), getHeight());
            // Clears the SRC_IN transfer mode and anti-aliasing left by roundCorners, so the copy
            // is drawn with a default paint.
            paint.reset();
            canvas.drawBitmap(rounded,src,dst, paint);
        }else{
            super.onDraw(canvas);
        }
    }

    private Bitmap roundCorners(Bitmap bitmap, int pixels){
        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Rect rect = new Rect(0,0,bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        if(paint == null){
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        // Starts fully transparent, so the corners outside the rounded shape stay transparent.
        canvas.drawARGB(0,0,0,0);
        // Only the alpha of this fill matters, because SRC_IN keeps source pixels only where the
        // mask is opaque.
        paint.setColor(0xFF424242);
        canvas.drawRoundRect(rectF, pixels,pixels,paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap,rect,rect,paint);
        return bmp;
    }
}
