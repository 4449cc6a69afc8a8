// Stand-in for Facebook Audience Network: a native ad; a tap on a registered view goes to the click callback.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

public class NativeAd {
    private final String id = UUID.randomUUID().toString();
    private final String placementId;
    private final Consumer<Object> onClick;
    private final Image icon = new Image(new ColorDrawable(Color.GRAY));
    private final List<View> registered = new ArrayList<>();

    public NativeAd(Context context, String placementId, Consumer<Object> onClick) {
        this.placementId = placementId;
        this.onClick = onClick;
    }

    public String getId() {
        return id;
    }

    public Image getAdIcon() {
        return icon;
    }

    public String getAdTitle() {
        // Fixed text from the placement id; Facebook's NativeAd returns the loaded ad's title.
        return "Ad " + placementId;
    }

    public String getAdSubtitle() {
        return id;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        for (View v : clickableViews) {
            v.setOnClickListener(x -> onClick.accept(this));
            registered.add(v);
        }
    }

    public void unregisterView() {
        for (View v : registered) {
            v.setOnClickListener(null);
        }
        registered.clear();
    }

    public void destroy() {
        unregisterView();
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        // Shows a local drawable at once, where the library downloads the image.
        imageView.setImageDrawable(image == null ? null : image.drawable);
    }

    public static class Image {
        final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
