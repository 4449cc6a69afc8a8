/*
 * Base class for a floating panel added straight to the WindowManager. The constructor builds
 * layout params scaled from a 1080-wide design, inflates the shared frame with its close button,
 * then calls the subclass's initContent() to fill contentPanel. show() and dismiss() add and
 * remove the view and set a static flag saying whether a window is on screen. The panel can be
 * dragged vertically. The play button logs which subclass was used, opens the game activity, then
 * dismisses. dismiss() nulls the window manager, params and context, so each instance serves one
 * showing.
 */
package com.prirolix.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.card4fun.solitaire.free.R;
import com.welvinor.card.solitairefree.GameActivity;
import com.welvinor.card.statistics.StatisticsUploader;
import com.welvinor.card.util.TypefaceHelper;

public abstract class MiniWindow extends FrameLayout
{
    /**
     * Sizes passed to createLayoutParams are in this 1080-wide space.
     */
    protected final float designWidth = 1080;
    protected final float designHeight = 1920;
    
    protected Context context;
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams layoutParams;
    protected LayoutInflater inflater;
    
    protected ViewGroup contentPanel;
    
    protected int touchDownX = 0;
    protected int touchDownY = 0;
    
    protected long showStartTime;
    protected int elapsedSeconds;
    
    public  static           String     fontName        = "Swis721_Cn_BT.ttf";
    
    /**
     * Static, so one flag is shared by every subclass instance.
     */
    static private boolean     hasShowingInstance;
    
    public MiniWindow(Context context)
    {
        super(context);
        this.context = context;
        
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Must come after the context assignment, because createLayoutParams reads the context's
        // display metrics.
        layoutParams = createLayoutParams(1040f, 800f);
        inflater = LayoutInflater.from(this.context);
        this.setOnTouchListener(touchListener);
        
        // initViews() must come first, because it sets contentPanel, which subclasses use.
        // initContent() runs inside this superclass constructor, before the subclass constructor
        // body, so subclass fields with initialisers would be reset after it.
        initViews();
        initContent();
    }
    
    public static boolean isShowing()
    {
        return hasShowingInstance;
    }
    
    public static void setHasShowingInstance(boolean state)
    {
        MiniWindow.hasShowingInstance = state;
    }
    
    private void initViews()
    {
        inflater.inflate(R.layout.mini_window, this);
        
        findViewById(R.id.btn_close).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss(true);
            }
        });
    
        contentPanel = (ViewGroup)findViewById(R.id.content_panel);
        
    }
    
    abstract protected void initContent();
    
    public void show()
    {
        // Start time for the elapsed seconds that dismiss() computes.
        showStartTime = System.currentTimeMillis();
        
        setHasShowingInstance(true);
        windowManager.addView(this, layoutParams);
    }
    
    /**
     * click is true only from the close button; the play button passes false. Subclasses use it to
     * decide whether to log a close.
     */
    public void dismiss(boolean click)
    {
        // Truncated to whole seconds. For example, a window shown 12.7 s ago gives 12.
        elapsedSeconds = (int)((System.currentTimeMillis() - showStartTime) / 1000);
        
        setHasShowingInstance(false);
        windowManager.removeViewImmediate(this);
        windowManager = null;
        layoutParams = null;
        context = null;
    }
    
    /**
     * Fills a result layout. When result is false, the win icon is hidden and the failure text is
     * shown. When it is true, the fail icon is hidden and the count is shown as " × coins".
     */
    protected void bindContent(ViewGroup content, boolean result, int coins)
    {
        Button button = (Button)content.findViewById(R.id.btn_mini_window_play);
        button.setOnClickListener(playClickListener);
        TextView tx_reward = (TextView)content.findViewById(R.id.tx_mini_window_reward);
        if(!result)
        {
            content.findViewById(R.id.ic_mini_window_win).setVisibility(View.GONE);
            tx_reward.setText(R.string.mini_window_text_fail);
        }
        else
        {
            content.findViewById(R.id.ic_mini_window_fail).setVisibility(View.GONE);
            TextView coin_count = (TextView)content.findViewById(R.id.tx_mini_window_coins);
            coin_count.setText(String.format(" × %d", coins));
            tx_reward.setText(R.string.mini_window_text_win);
    
            TypefaceHelper.applyFont(coin_count, fontName);
        }
    
        TypefaceHelper.applyFont(tx_reward, fontName);
        TypefaceHelper.applyFont(button, fontName);
    }
    
    protected View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // Offsets within the view, so later moves keep the same point under the
                    // finger.
                    touchDownX = (int)event.getX();
                    touchDownY = (int)event.getY();
                    break;
                
                case MotionEvent.ACTION_MOVE:
                    // Dragging is vertical only: x is kept. Subtracting the touch offset keeps the
                    // grabbed point under the finger.
                    moveTo(layoutParams.x, (int)(event.getRawY() - touchDownY));
                    break;
            }
            
            // Consumed, or the window would get no move events after the down.
            return true;
        }
    };
    
    protected View.OnClickListener playClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String pos;
            // Position id for statistics: 1 for the math game, 2 for the swap game, 3 for any
            // other, which matches what MiniWindowNotification logs.
            if(MiniWindow.this instanceof MiniWindowMathGame)
                pos = "1";
            else if(MiniWindow.this instanceof MiniWindowSwapGame)
                pos = "2";
            else
                pos = "3";
            
            StatisticsUploader.getInstance(getContext()).upload103Statistics("solitaire_mininotice_enter", "", pos);
            
            Intent intent = new Intent(context, GameActivity.class);
            // NEW_TASK lets startActivity run from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            
            // Called last, because dismiss() nulls the context used above.
            dismiss(false);
        }
    };
    
    /**
     * Coordinates are offsets from the top-centre gravity set in createLayoutParams.
     */
    public void moveTo(int x, int y)
    {
        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(this, layoutParams);
    }
    
    /**
     * Width and height are scaled by screen width over 1080. For example, on a 720-pixel-wide
     * screen, 1040 by 800 becomes 693 by 533. The top offset is a fixed fraction of screen height.
     */
    protected WindowManager.LayoutParams createLayoutParams(float width, float height)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        //设置窗口指定方式
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N)
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        else
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        
        //设置指定属性
        //不获取焦点&不拦截窗口外的触摸事件&半透明状态栏
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        //设置背景为透明，这样只能看到View，可以体验没有添加整个window而有种只是额外添加了个View的感觉
        params.format = PixelFormat.TRANSLUCENT;
        //出发点的X轴坐标
        params.x = 0;
        //出发点的Y轴坐标
        params.y = (int)(0.036458332f * dm.heightPixels);
        //The gravity of params.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        //The width and height of params.
        float ratio = dm.widthPixels / designWidth;
        params.width = (int)(width * ratio);
        params.height = (int)(height * ratio);
        return params;
    }
}
