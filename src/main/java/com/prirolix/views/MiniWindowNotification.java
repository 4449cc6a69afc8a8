/*
 * A mini window that opens the game through its play button. If the notification image path from
 * MiniWindowConfig exists on disk, it shows that image with a countdown just under one hour.
 * Otherwise it shows a built-in layout with four glow spots shining out of step. Both variants
 * send the play button to the shared playClickListener, and show and close events are logged with
 * position 3.
 */
package com.prirolix.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.card4fun.solitaire.free.R;
import com.prirolix.config.MiniWindowConfig;
import com.welvinor.card.statistics.StatisticsUploader;
import com.welvinor.card.util.TypefaceHelper;

import java.io.File;
import java.util.Random;

public class MiniWindowNotification extends MiniWindow
{
    
    public MiniWindowNotification(Context context)
    {
        super(context);
    }
    
    
    @Override
    public void show()
    {
        super.show();
    
        StatisticsUploader.getInstance(getContext()).upload103Statistics("solitaire_mininotice_show", "", "3");
    }
    
    @Override
    public void dismiss(boolean click)
    {
        super.dismiss(click);
    
        if(click)
            StatisticsUploader.getInstance(getContext()).upload103Statistics("solitaire_mininotice_close", String.valueOf(elapsedSeconds), "3");
    }
    
    @Override
    protected void initContent()
    {
        ImageView ic_title = (ImageView)findViewById(R.id.ic_title);
        ic_title.setImageResource(R.drawable.ic_appname);
    
        // Null while a remote config is loading or before one is applied, which selects the
        // built-in layout.
        String path = MiniWindowConfig.getNotificationPath();
        File image = path != null ? new File(path) : null;
        if(image != null && image.exists())
            showCustomImage(path);
        else
            initViews();
    
        // Looked up after either layout has been inflated into contentPanel, so both layouts need
        // this id.
        TextView button = (TextView)contentPanel.findViewById(R.id.btn_mini_window_play);
        TypefaceHelper.applyFont(button, fontName);
    }
    
    private void showCustomImage(String path)
    {
        // The padding is removed so the image fills the panel.
        contentPanel.setPadding(0, 0, 0, 0);
        View view = inflater.inflate(R.layout.mini_window_content_custom_notification, contentPanel);
        ImageView customImage = (ImageView)view.findViewById(R.id.custom_image);
        customImage.setImageDrawable(BitmapDrawable.createFromPath(path));
    
        CountdownTextView tx_countdown = (CountdownTextView)findViewById(R.id.tx_countdown);
        // 3599 seconds starts the display at 00:59:59.
        tx_countdown.startCountdown(3599);
        TypefaceHelper.applyFont(tx_countdown, fontName);
    
        View button = view.findViewById(R.id.btn_mini_window_play);
        button.setOnClickListener(playClickListener);
    }
    
    private void initViews()
    {
        View view = inflater.inflate(R.layout.mini_window_content_notification, contentPanel);
        
        View[] lights = new View[4];
        lights[0] = view.findViewById(R.id.ic_glow_spot_1);
        lights[1] = view.findViewById(R.id.ic_glow_spot_2);
        lights[2] = view.findViewById(R.id.ic_glow_spot_3);
        lights[3] = view.findViewById(R.id.ic_glow_spot_4);
        
        Random random = new Random();
        for(int i = 0; i < lights.length; ++i)
        {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.glow_spot_shine);
            lights[i].setAnimation(animation);
            // Random start times put the four spots at different points of the animation, so they
            // do not shine together.
            animation.setStartTime(random.nextLong());
            animation.start();
        }
        
        View button = view.findViewById(R.id.btn_mini_window_play);
        button.setOnClickListener(playClickListener);
        TypefaceHelper.applyFont((TextView)view.findViewById(R.id.tx_mini_window_reward), fontName);
    }
}
