/*
 * Runs a three-card guessing game inside a mini window. Two random cards and a joker are shown
 * face up, turned face down after five seconds, shuffled by five animated pair swaps, and then the
 * user picks one card. The phase field gates input: 3 while swaps run, 4 while a pick is awaited,
 * and 5 once a card is chosen. Swaps are chained through Runnables, with the end of each
 * animateSwap starting the next step and the last step opening the pick. The tags set at setup
 * move with the views, so tag 1 always marks the joker and decides both the reward and the
 * reported result.
 */
package com.prirolix.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.card4fun.solitaire.free.R;
import com.prirolix.config.MiniWindowConfig;
import com.welvinor.card.solitairefree.GameApplication;
import com.welvinor.card.statistics.StatisticsUploader;
import com.welvinor.card.util.CardDeck;
import com.welvinor.card.util.TypefaceHelper;

import java.util.Random;

public class MiniWindowSwapGame extends MiniWindow implements View.OnClickListener {

    /**
     * Index order matches the tags set in initContent, so an index names a view, not a screen
     * slot.
     */
    private View pokerViews[];
    private CardFlipper cardFlippers[];
    private int phase;
    private int flipsDone;
    /**
     * Index of the card left out of the previous swap; -1 lets the first swap leave out any card.
     */
    private int lastSwapped;

    public MiniWindowSwapGame(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        /**
         * 弹出后上报
         */
        StatisticsUploader.getInstance(getContext()).upload103Statistics("solitaire_mininotice_show","","2");
    }

    @Override
    public void dismiss(boolean byUser) {
        super.dismiss(byUser);
        // Only closes made by the user are reported, together with the time elapsed; other
        // dismissals send nothing.
        if (byUser) {
            /**
             * 关闭后上报
             */
            StatisticsUploader.getInstance(getContext()).upload103Statistics("solitaire_mininotice_close",String.valueOf(elapsedSeconds),"2");
        }
    }

    @Override
    protected void initContent() {
        View view = inflater.inflate(R.layout.mini_window_swap, contentPanel);

        TextView tvTips = (TextView) contentPanel.findViewById(R.id.tx_tips);
        TypefaceHelper.applyFont(tvTips, fontName);

        // Each view is cast to ImageView below, so these ids must refer to ImageViews in the
        // layout.
        pokerViews = new View[]{findViewById(R.id.poker1),
                findViewById(R.id.poker2),
                findViewById(R.id.poker3),};

        for (int i = 0; i < pokerViews.length; ++i) {
            // The tag is read back in onClick to tell which card was picked.
            pokerViews[i].setTag(i);
            pokerViews[i].setOnClickListener(this);
        }

        Random rand = new Random();
        rand.setSeed(System.currentTimeMillis());
        int[] deck = CardDeck.initDeck(null);
        cardFlippers = new CardFlipper[3];
        for (int i = 0; i < cardFlippers.length; ++i) {
            // The middle card always gets the joker face, and the other two get cards drawn from
            // the deck; all three share the same back image.
            if (i != 1) {
                int value = CardDeck.drawRandom(deck, rand);
                cardFlippers[i] = new CardFlipper(
                        pokerViews[i],
                        (ImageView) pokerViews[i],
                        CardDeck.getCardDrawable(context, value),
                        context.getResources().getDrawable(R.drawable.unknown_cardback)
                );
            } else {
                cardFlippers[i] = new CardFlipper(
                        pokerViews[i],
                        (ImageView) pokerViews[i],
                        context.getResources().getDrawable(R.drawable.joker),
                        context.getResources().getDrawable(R.drawable.unknown_cardback)
                );
            }
        }

        // After 5000 ms all three cards flip to their backs. Each flip's end callback increments
        // the counter, and only the third completion starts the swaps.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipsDone = 0;
                for (int i = 0; i < pokerViews.length; ++i) {
                    cardFlippers[i].flip(1000, null, new Runnable() {
                        @Override
                        public void run() {
                            ++flipsDone;
                            if (flipsDone == pokerViews.length) {
                                phase = 3;
                                lastSwapped = -1;
                                // Five chained swaps: the first three take 1000 ms each and the
                                // last two take 500 ms each.
                                createSwapStep(5).run();
                            }
                        }
                    });
                }
            }
        }, 5000);
    }

    @Override
    public void onClick(View v) {
        // Clicks before the swaps finish, or after a pick, are ignored. Moving to phase 5 at once
        // blocks a second pick during the reveal.
        if (phase == 4) {
            phase = 5;

            /**
             * 选择扑克后上报
             * 传入数据为选择的扑克牌是否为鬼牌。
             * 0：点击未中奖扑克牌。
             * 1：点击中奖扑克牌。
             */
            final int index = (Integer) v.getTag();
            StatisticsUploader.getInstance(getContext()).upload103Statistics("solitaire_mininotice_card", "", index != 1 ? 0 : 1, "2");

            // Both delays below start when the picked card finishes turning over. The other two
            // cards are revealed 1000 ms later, and the panel is replaced by the result layout
            // 4000 ms later.
            cardFlippers[index].flip(1000, null, new Runnable() {
                @Override
                public void run() {
                    contentPanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < cardFlippers.length; ++i) {
                                if (i != index) {
                                    cardFlippers[i].flip(1000, null, null);
                                }
                            }
                        }
                    }, 1000);
                    contentPanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            contentPanel.removeAllViews();
                            ViewGroup viewRoot = (ViewGroup) inflater.inflate(R.layout.mini_window_content_pass, contentPanel);
                            // Picking the joker reads the second entry of the draw-card counts;
                            // any other card reads the first.
                            int coins = MiniWindowConfig.getDrawCardCounts()[index == 1 ? 1 : 0];
                            bindContent(viewRoot, index == 1, coins);

                            /**
                             * 发放后上报
                             */
                            GameApplication.addRewardCoinsOnEnter(coins);
                            StatisticsUploader.getInstance(getContext()).upload103Statistics("solitaire_mininotice_reward", String.valueOf(coins),"2");
                        }
                    }, 4000);
                }
            });
        }
    }

    /**
     * Chooses one card to leave out, never the same one as last time, and returns the other two in
     * ascending order; for example, leaving out 1 gives {0, 2}. Each call seeds a new Random from
     * the clock.
     */
    private int[] getRandomSwap() {
        int leftOut;
        Random rand = new Random();
        rand.setSeed(System.currentTimeMillis());
        do {
            leftOut = rand.nextInt(3);
        } while (leftOut == lastSwapped);
        lastSwapped = leftOut;
        int[] swapRange = new int[2];
        int index = 0;
        for (int i = 0; i < 3; ++i) {
            if (leftOut != i) {
                swapRange[index] = i;
                ++index;
            }
        }
        return swapRange;
    }

    /**
     * Each step swaps one random pair and, when its animation ends, runs the step below it. Step 1
     * instead sets phase 4, which opens the pick, so starting from 5 gives five swaps in all.
     */
    private Runnable createSwapStep(final int step) {
        return new Runnable() {
            @Override
            public void run() {
                Runnable action;
                if (step > 1) {
                    action = createSwapStep(step - 1);
                } else {
                    action = new Runnable() {
                        @Override
                        public void run() {
                            phase = 4;
                        }
                    };
                }
                int[] swapRange = getRandomSwap();
                // Steps 5, 4 and 3 run for 1000 ms and steps 2 and 1 for 500 ms, about 4 seconds
                // in total.
                animateSwap(pokerViews[swapRange[0]], pokerViews[swapRange[1]], step >= 3 ? 1000 : 500, action);
            }
        };
    }

    private void animateSwap(final View a, final View b, long duration, final Runnable action) {
        // Both cards travel half of an ellipse around their midpoint, whose vertical half-axis is
        // half the horizontal one. Each card ends at the other's starting x, and both end at
        // center.y, the mean of their starting y values.
        final PointF center = new PointF((a.getX() + b.getX()) * 0.5f, (a.getY() + b.getY()) * 0.5f);
        final float radius = b.getX() - center.x;
        ValueAnimator ani = ValueAnimator.ofFloat(0, 1);
        ani.setDuration(duration);
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                // Card a's angle goes from pi to 0, so its x moves from center.x - radius (its own
                // start) to center.x + radius (b's start); b's angle runs from 2 pi to pi the
                // other way. With a.x at 0 and b.x at 200, the radius is 100, and at t = 0.5 a is
                // at (100, center.y + 50) and b is at (100, center.y - 50).
                double angleA = Math.PI * (1 - t);
                a.setX((float) (center.x + radius * Math.cos(angleA)));
                a.setY((float) (radius * Math.sin(angleA)) * 0.5f + center.y);
                double angleB = Math.PI * (2 - t);
                b.setX((float) (center.x + radius * Math.cos(angleB)));
                b.setY((float) (radius * Math.sin(angleB)) * 0.5f + center.y);
            }
        });
        ani.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                if (action != null) {
                    action.run();
                }
                super.onAnimationEnd(animation);
            }
        });
        ani.start();
    }

}
