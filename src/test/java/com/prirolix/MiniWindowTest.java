/*
 * Drives the floating mini windows on Robolectric. It covers a notification window shown on screen
 * unlock while the game is in the background, and a math game and a card swap game that credit
 * coins collected on the next game entry. It also covers the per-day count of ad clicks. Windows
 * are found through the shadow window manager, uploads through StatisticsManager's recorded list,
 * and private game state through reflection.
 */
package com.prirolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.card4fun.solitaire.free.R;
import com.cs.statistic.StatisticsManager;
import com.prirolix.config.MiniWindowConfig;
import com.prirolix.views.MiniWindow;
import com.prirolix.views.MiniWindowMathGame;
import com.prirolix.views.MiniWindowNotification;
import com.prirolix.views.MiniWindowSwapGame;
import com.welvinor.card.GameTestBase;
import com.welvinor.card.ad.AdManager;
import com.welvinor.card.solitairefree.GameActivity;
import com.welvinor.card.solitairefree.GameApplication;
import com.welvinor.card.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** com.prirolix runs on Robolectric's clock, so the seconds a window is shown follow idle(). */
@Config(instrumentedPackages = "com.prirolix")
public class MiniWindowTest extends GameTestBase {

    @Before
    public void noWindowShowing() {
        // Clears the static showing flag before each test, so each test starts with no window
        // counted as showing.
        MiniWindow.setHasShowingInstance(false);
    }

    private List<View> windows() {
        List<View> list = new ArrayList<>();
        // Only MiniWindow views are kept, so other views in the window manager do not change the
        // count.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof MiniWindow) {
                list.add(v);
            }
        }
        return list;
    }

    private static List<String> uploads(String part) {
        List<String> list = new ArrayList<>();
        // Copied while holding the list's lock, so the filter never runs while the list is being
        // appended to.
        synchronized (StatisticsManager.uploads) {
            StatisticsManager.uploads.stream().filter(u -> u.contains(part)).forEach(list::add);
        }
        return list;
    }

    @Test
    public void anUnlockShowsOneNotificationWindowWithTheDownloadedImage() throws Exception {
        File dir = new File(app.getFilesDir(), "mini_window");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "pic.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The config points the notification image at the PNG just written and carries a date far
        // ahead, so the entry is still current.
        FileUtils.writeFile(new File(dir, "config.json").getPath(), "{\"notification\":\"file:/img/pic.png\",\"date\":\"2099-06-30\"}");
        MiniWindowConfig.initialize(app); // as the next start does
        startGame();
        Intent unlock = new Intent(Intent.ACTION_USER_PRESENT);
        // Sent while the activity is resumed, so no window may appear yet.
        app.sendBroadcast(unlock); // the game is in front
        idle(0);
        assertEquals(0, windows().size());
        controller.pause().stop();
        app.sendBroadcast(unlock);
        // Two unlocks in the background still give only one window, as asserted below.
        app.sendBroadcast(unlock);
        idle(0);
        assertEquals(1, windows().size());
        MiniWindow window = (MiniWindow) windows().get(0);
        assertTrue(window instanceof MiniWindowNotification);
        assertNotNull(((ImageView) window.findViewById(R.id.custom_image)).getDrawable());
        // The countdown text is read right after showing, before any idle advances the clock.
        assertEquals("00:59:59", ((TextView) window.findViewById(R.id.tx_countdown)).getText().toString());
        // Three seconds pass before the close. The close then uploads one close event and removes
        // the window.
        idle(3000);
        window.findViewById(R.id.btn_close).performClick();
        assertEquals(1, uploads("1496||3||solitaire_mininotice_close").size());
        assertEquals(0, windows().size());
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not at its superclasses.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void answer(MiniWindowMathGame game, boolean right) throws Exception {
        int hidden = (int) field(game, "hiddenCard");
        int[] values = (int[]) field(game, "optionValues");
        // i has no bound, so the options must hold a match of the wanted kind; otherwise reading
        // past the array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; ; i++) {
            if ((values[i] == hidden) == right) {
                // The option view for entry i is found by the tag i.
                game.findViewWithTag(i).performClick();
                return;
            }
        }
    }

    @Test
    public void mathGamePaysTheLevelOfTheRightAnswersAndPlayOpensTheGame() throws Exception {
        int before = GameApplication.getRewardCoinsOnEnter();
        MiniWindowMathGame game = new MiniWindowMathGame(app);
        game.show();
        // A drag on the window's background takes the down, so the moves follow and move it.
        assertTrue(game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        // The move lands 300 pixels below the down, and the window's y follows by the same 300.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 305, 0));
        assertEquals(300, ((WindowManager.LayoutParams) game.getLayoutParams()).y);
        answer(game, true);
        idle(2000);
        answer(game, false);
        idle(2000);
        // One of the two answers was right, so the paid amount is entry 1 of the math levels.
        int coins = MiniWindowConfig.getMathLevels()[1];
        assertEquals(" × " + coins, ((TextView) game.findViewById(R.id.tx_mini_window_coins)).getText().toString());
        assertEquals(before + coins, GameApplication.getRewardCoinsOnEnter());
        game.findViewById(R.id.btn_mini_window_play).performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Play both starts GameActivity and closes the window, after which no window is counted as
        // showing.
        assertFalse(MiniWindow.isShowing());
        MiniWindowMathGame closed = new MiniWindowMathGame(app);
        closed.show();
        idle(0);
        answer(closed, true);
        closed.findViewById(R.id.btn_close).performClick();
        idle(2000); // the answer's next step finds the window closed
        // The right answer given before the close pays nothing.
        assertEquals(before + coins, GameApplication.getRewardCoinsOnEnter());
    }

    private int playSwap(int card) {
        int before = GameApplication.getRewardCoinsOnEnter();
        MiniWindowSwapGame game = new MiniWindowSwapGame(app);
        game.show();
        idle(11000); // 5 s face up, 1 s turning, 4 s of swaps
        game.findViewById(card).performClick();
        // Six seconds let the pick play out before the window is dismissed and the coin difference
        // is read.
        idle(6000);
        game.dismiss(false);
        return GameApplication.getRewardCoinsOnEnter() - before;
    }

    @Test
    public void swapGamePaysEntryOneForTheJokerAndZeroOtherwise() {
        // poker2 pays entry 1 of the draw card counts, and poker1 pays entry 0.
        assertEquals(MiniWindowConfig.getDrawCardCounts()[1], playSwap(R.id.poker2));
        assertEquals(MiniWindowConfig.getDrawCardCounts()[0], playSwap(R.id.poker1));
    }

    @Test
    public void aSecondAdClickOnADayCountsTwoAndANewDayStartsAtOne() throws Exception {
        AdManager.release();
        startGame();
        // Message 4300 with arg1 7753 asks the game to load that ad module; each wait round
        // advances the clock by 5 s.
        activity.sendMessage(4300, 7753, 0);
        waitFor(() -> {
            idle(5000);
            return activity.getAdObject(7753) != null;
        });
        View ad = (View) activity.getAdObject(7753);
        StatisticsManager.uploads.clear();
        ad.performClick();
        ad.performClick();
        // Moving the stored click date back to a past day makes the third click the first of a new
        // day.
        app.getSharedPreferences("sp_uac", Context.MODE_PRIVATE).edit().putString("sp_track_date_solitaire_ad_click", "2000-01-01").commit();
        ad.performClick();
        // The replace keeps, from each upload, the number that follows the click event's fixed
        // fields, which is the per-day count.
        assertEquals(List.of("1", "2", "1"), uploads("solitaire_ad_click").stream()
                .map(u -> u.replaceAll(".*solitaire_ad_click\\|\\|1\\|\\|\\|\\|(\\d+).*", "$1")).toList());
    }
}
