/*
 * Each test builds one view or helper on the application context, with no game activity, and
 * checks its output through recording canvases, measure specs, the main looper's clock or the
 * Robolectric log. Nothing is shared between tests except the context, and the one test that
 * changes the default locale puts it back in a finally block.
 */
package com.welvinor.card.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.utils.L;
import com.prirolix.views.CardFlipper;
import com.prirolix.views.CountdownTextView;
import com.welvinor.card.solitairefree.R;
import com.welvinor.card.util.CardDeck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/** Custom views, the card deck, and the image-loader logger and non-view target. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.prirolix.views") // so the countdown reads Robolectric's clock
public class ViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle(long ms) {
        // Runs main-looper tasks due within ms of looper time, moving the clock forward;
        // animations and countdown ticks only advance when this is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void clipLayoutClipsChildrenToTheRectangle() {
        final List<String> events = new ArrayList<>();
        ClipLayout clip = new ClipLayout(context);
        // The child records its onDraw, so the order of clip, draw and restore can be checked.
        clip.addView(new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                events.add("child");
            }
        });
        clip.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        clip.layout(0, 0, 100, 100);
        // The clip covers the left half of the 100 by 100 box and is set after layout.
        clip.setClipRect(0, 0, 50, 100);
        // This canvas records clipRect and restore instead of drawing; the clip must come first,
        // the child must draw after it and restore must come last.
        clip.draw(new Canvas() {
            @Override
            public boolean clipRect(int left, int top, int right, int bottom) {
                events.add("clip " + left + "," + top + "," + right + "," + bottom);
                return true;
            }

            @Override
            public void restore() {
                events.add("restore");
            }
        });
        assertEquals("clip 0,0,50,100", events.get(0));
        assertTrue(events.indexOf("child") > 0);
        assertEquals("restore", events.get(events.size() - 1));
    }

    @Test
    public void scaledImageButtonMeasuresByScalesAndRatio() {
        ScaledImageButton button = new ScaledImageButton(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.widthScale, "0.5").addAttribute(R.attr.heightScale, "0.25").build());
        GradientDrawable d = new GradientDrawable();
        d.setSize(60, 40);
        button.setImageDrawable(d);
        button.setPadding(0, 0, 0, 0);
        int w = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);

        // The 60 by 40 drawable has ratio 3:2; height 200 × 0.25 = 50, so width is 50 × 60 / 40 =
        // 75.
        button.setLayoutParams(new ViewGroup.LayoutParams(0, 200)); // width follows the scaled height
        button.measure(w, h);
        assertEquals(75, button.getMeasuredWidth());
        assertEquals(50, button.getMeasuredHeight());

        // Width 400 × 0.5 = 200, so height is 200 × 40 / 60 = 133.3, truncated to 133.
        button.setLayoutParams(new ViewGroup.LayoutParams(400, 0)); // height follows the scaled width
        button.measure(w, h);
        assertEquals(200, button.getMeasuredWidth());
        assertEquals(133, button.getMeasuredHeight());

        // Both scaled gives a 200 by 50 box; at height 50 the ratio needs only width 75, so width
        // shrinks to 75.
        button.setLayoutParams(new ViewGroup.LayoutParams(-1, -1)); // both scaled, fitted to the ratio
        button.measure(w, h);
        assertEquals(75, button.getMeasuredWidth());
        assertEquals(50, button.getMeasuredHeight());
        // 590 × 0.5 = 295 and 796 × 0.25 = 199; at width 295 the ratio gives 196.67, truncated to
        // 196, which fits under 199, so the width is kept.
        button.measure(View.MeasureSpec.makeMeasureSpec(590, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(796, View.MeasureSpec.EXACTLY));
        assertEquals(295, button.getMeasuredWidth()); // a box a little too narrow for the ratio
        assertEquals(196, button.getMeasuredHeight());
    }

    @Test
    public void countdownShowsHoursMinutesSecondsAndTicks() {
        CountdownTextView view = new CountdownTextView(context, null);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        // 3599 seconds is 59 min 59 s, shown as 00:59:59; one second of looper time lowers it by
        // one.
        view.startCountdown(3599);
        assertEquals("00:59:59", view.getText().toString());
        idle(1000);
        assertEquals("00:59:58", view.getText().toString());
    }

    @Test
    public void cardFlipperTurnsAndSwapsFaceAndBack() {
        View card = new View(context);
        ImageView front = new ImageView(context);
        Drawable face = new ColorDrawable(0xffff0000);
        Drawable back = new ColorDrawable(0xff0000ff);
        CardFlipper flipper = new CardFlipper(card, front, face, back);
        assertSame(face, front.getDrawable());
        final int[] calls = new int[2];
        // Both callbacks must run once for the 300 ms flip, which finishes within the 500 ms
        // idled.
        flipper.flip(300, () -> calls[0]++, () -> calls[1]++);
        idle(500);
        assertEquals(180f, card.getRotationY(), 0.01f);
        assertSame(back, front.getDrawable());
        // Once turned, the front shows the back drawable with scaleX -1; the second flip, with
        // null callbacks, returns rotation, drawable and scale.
        assertEquals(-1f, front.getScaleX(), 0f);
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
        flipper.flip(300, null, null);
        idle(500);
        assertEquals(0f, card.getRotationY(), 0.01f);
        assertSame(face, front.getDrawable());
        assertEquals(1f, front.getScaleX(), 0f);
    }

    @Test
    public void deckDrawsEachCardOnce() {
        // initDeck(null) must give a full deck of 52.
        int[] deck = CardDeck.initDeck(null);
        assertEquals(52, CardDeck.getRemainingCount(deck));
        Set<Integer> drawn = new HashSet<>();
        Random rand = new Random(7);
        for (int left = 51; left >= 0; left--) {
            // Even counts pass the seeded Random and odd ones null, so draws are made both with
            // and without a given Random.
            int card = CardDeck.drawRandom(deck, left % 2 == 0 ? rand : null);
            assertTrue(card >= 0 && card < 52);
            assertTrue("drawn twice: " + card, drawn.add(card));
            assertEquals(left, CardDeck.getRemainingCount(deck));
            // After each draw the cards still left sit at deck[1..left], and none of them may be
            // the card just drawn.
            for (int i = 1; i <= left; i++) {
                assertNotEquals(card, deck[i]);
            }
        }
        assertEquals(R.drawable.card_4c, CardDeck.getCardResId(context, 13));
        assertEquals(R.drawable.card_1d, CardDeck.getCardResId(context, 0));
        assertEquals(R.drawable.card_13s, CardDeck.getCardResId(context, 51));
        Locale locale = Locale.getDefault();
        // The same lookup is repeated under a locale with its own digits, and the default is
        // restored in finally even if the assertion fails.
        Locale.setDefault(new Locale("fa")); // a language written with its own digits
        try {
            assertEquals(R.drawable.card_4c, CardDeck.getCardResId(context, 13));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void imageLoaderLogsErrorsOnlyWhileDebugIsOff() {
        // Clearing the log first makes the count cover only the three calls below.
        ShadowLog.clear();
        L.d("debug %s", "line");
        L.e("failed %d", 404);
        L.e(new IllegalStateException("broken"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ImageLoader");
        assertEquals(2, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("failed 404", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        // The throwable's entry must hold its message, a newline and its stack trace, which
        // includes a frame of this test.
        assertTrue(logs.get(1).msg.startsWith("broken\njava.lang.IllegalStateException: broken"));
        assertTrue(logs.get(1).msg.contains("at com.welvinor.card.ui.ViewsTest."));
    }

    @Test
    public void nonViewTargetReportsWhatItWasMadeWith() {
        NonViewAware target = new NonViewAware("http://127.0.0.1/card.png", new ImageSize(120, 80), ViewScaleType.CROP);
        assertEquals(120, target.getWidth());
        assertEquals(80, target.getHeight());
        assertSame(ViewScaleType.CROP, target.getScaleType());
        // With a URI the id is the URI's hashCode; without one it is the object's identity hash.
        assertEquals("http://127.0.0.1/card.png".hashCode(), target.getId());
        NonViewAware noUri = new NonViewAware(null, new ImageSize(1, 1), ViewScaleType.FIT_INSIDE);
        assertEquals(System.identityHashCode(noUri), noUri.getId());
    }
}
