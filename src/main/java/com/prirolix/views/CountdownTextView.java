/*
 * A text view that shows the time left until an end moment as hours:minutes:seconds. It redraws
 * about every half second through a runnable that re-posts itself until zero.
 */
package com.prirolix.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CountdownTextView extends AppCompatTextView
{
    private long endTime;
    
    public CountdownTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void startCountdown(int seconds)
    {
        // The long literal keeps the multiplication from overflowing int.
        endTime = System.currentTimeMillis() + seconds * 1000L;
        
        // Cancels any running tick, so a restart never leaves two loops posting.
        removeCallbacks(tickRunnable);
        if(updateText() > 0)
            postDelayed(tickRunnable, 500);
    }
    
    private int updateText()
    {
        long now = System.currentTimeMillis();
        // Rounded down to whole seconds. For example, 3599 s left shows 00:59:59.
        int remaining = (int) (Math.max(endTime - now, 0) / 1000);
        setText(String.format("%02d:%02d:%02d", remaining / 60 / 60, remaining / 60 % 60, remaining % 60));
        return remaining;
    }
    
    private Runnable tickRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(updateText() > 0)
                postDelayed(this, 500);
        }
    };
}
