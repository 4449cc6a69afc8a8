/*
 * A two-round card quiz shown in the mini window. Round 1 shows a target equal to the sum of the
 * open card's and the hidden card's ranks, counted from one. Round 2 rotates the operator image
 * and uses their product, kept below 100. Each round draws the open card, the hidden answer and
 * two wrong options of other ranks from a fresh deck, then shuffles them into three clickable
 * slots. A click marks the answer right or wrong. Two seconds later it either starts round 2 or
 * shows a result, whose coins are getMathLevels()[correct answers].
 */
package com.prirolix.views;

import android.content.Context;
import android.util.Log;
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

public class MiniWindowMathGame extends MiniWindow implements View.OnClickListener
{
    private Random random;
    private Option[] options;
    
    /**
     * 1 for the sum round and 2 for the product round. initContent() sets it to 1, and onClick()
     * moves it to 2.
     */
    private int stage;
    /**
     * Counts right answers from 0 to 2, and indexes the three-element math levels array.
     */
    private int correctCount;
    
    private int[] optionValues;
    private int   answerValue;
    /**
     * Card codes from CardDeck, not plain ranks; values come from getRankIndex() plus one.
     */
    private int   openCard;
    private int   hiddenCard;
    /**
     * Blocks further clicks until initViews() starts the next round. After round 2 it stays true.
     */
    private boolean answered;
    
    private static class Option
    {
        public ImageView pokerView;
        public ImageView rightAnswerIcon;
        public ImageView wrongAnswerIcon;
        public int value;
    }
    
    public MiniWindowMathGame(Context context)
    {
        super(context);
    }
    
    
    @Override
    public void show()
    {
        super.show();
        
        StatisticsUploader.getInstance(getContext()).upload103Statistics("solitaire_mininotice_show", "", "1");
    }
    
    @Override
    public void dismiss(boolean click)
    {
        super.dismiss(click);
        
        if(click)
            StatisticsUploader.getInstance(getContext()).upload103Statistics("solitaire_mininotice_close", String.valueOf(elapsedSeconds), "1");
    }
    
    /**
     * Runs once per round. It regenerates the cards and hides the option icons, but keeps the
     * listeners set in initContent().
     */
    private void initViews()
    {
        //initailizePoker
        random = new Random();
        random.setSeed(System.currentTimeMillis());
        
        answered = false;
        if(stage == 1)
            generateEasyRound();
        else
            generateHardRound();
        
        View operate = findViewById(R.id.equation_operator);
        // The operator image is turned by 45 degrees in round 2.
        operate.setRotation(stage == 1 ? 0 : 45);
        
        TextView out = (TextView)findViewById(R.id.equation_result);
        out.setText(String.valueOf(answerValue));
        
        ImageView pokerView = (ImageView)findViewById(R.id.equation_num1);
        pokerView.setImageResource(CardDeck.getCardResId(context, openCard));
        
        TextView tx_tips = (TextView)contentPanel.findViewById(R.id.tx_tips);
        TypefaceHelper.applyFont(tx_tips, fontName);
        
        out = (TextView)contentPanel.findViewById(R.id.equation_result);
        TypefaceHelper.applyFont(out, fontName);
        
        for(int i = 0; i < options.length; ++i)
        {
            options[i].value = optionValues[i];
            options[i].pokerView.setImageResource(CardDeck.getCardResId(context, optionValues[i]));
            options[i].wrongAnswerIcon.setVisibility(View.GONE);
            options[i].rightAnswerIcon.setVisibility(View.GONE);
        }
        
        Log.i("MathGame", String.format("open card is (%d, %d), hidden card is (%d, %d)",
                CardDeck.getRankIndex(openCard), CardDeck.getSuitIndex(openCard),
                CardDeck.getRankIndex(hiddenCard), CardDeck.getSuitIndex(hiddenCard)));
    }

    @Override
    protected void initContent()
    {
        inflater.inflate(R.layout.mini_window_math_game, (ViewGroup)findViewById(R.id.content_panel));
        
        ViewGroup[] views = new ViewGroup[3];
        views[0] = (ViewGroup)findViewById(R.id.opt1);
        views[1] = (ViewGroup)findViewById(R.id.opt2);
        views[2] = (ViewGroup)findViewById(R.id.opt3);
        
        options = new Option[3];
        for(int i = 0; i < options.length; ++i)
        {
            options[i] = new Option();
            options[i].pokerView = (ImageView)views[i].findViewById(R.id.poker);
            options[i].rightAnswerIcon = (ImageView)views[i].findViewById(R.id.ic_right_answer);
            options[i].wrongAnswerIcon = (ImageView)views[i].findViewById(R.id.ic_wrong_answer);
            // The tag holds the slot index, which onClick() uses to find its Option.
            options[i].pokerView.setTag(i);
            options[i].pokerView.setOnClickListener(this);
        }
        
        stage = 1;
        correctCount = 0;
        // Must follow the options setup, because initViews() fills those option views.
        initViews();
    }
    
    @Override
    public void onClick(View v)
    {
        if(answered)
            return;
        
        answered = true;
        
        Option option = options[(int)v.getTag()];
        
        final ImageView shown;
        // Only the slot holding hiddenCard can match, because fillOptions() gives the other two
        // slots a different rank.
        if(option.value == hiddenCard)
        {
            shown = option.rightAnswerIcon;
            ++correctCount;
            // The count argument is 1 for right and 0 for wrong; the last argument is the round.
            StatisticsUploader.getInstance(getContext()).upload103Statistics("solitaire_mininotice_answer", "", 1, stage == 1 ? "1" : "2");
        }
        else
        {
            shown = option.wrongAnswerIcon;
            StatisticsUploader.getInstance(getContext()).upload103Statistics("solitaire_mininotice_answer", "", 0, stage == 1 ? "1" : "2");
        }
        shown.setVisibility(View.VISIBLE);
        
        option.pokerView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // dismiss() nulls context: a window closed meanwhile goes no further.
                if(context == null)
                    return;
                shown.setVisibility(View.GONE);
                if(stage != 2)
                {
                    stage = 2;
                    initViews();
                }
                else
                {
                    contentPanel.removeAllViews();
                    
                    // For example, one correct answer gives index 1, which is 750 with the
                    // defaults. Zero correct still pays levels[0] but shows the failure text.
                    int coins = MiniWindowConfig.getMathLevels()[correctCount];
                    ViewGroup content = (ViewGroup)inflater.inflate(R.layout.mini_window_content_pass, contentPanel);
                    bindContent(content, correctCount > 0, coins);
                    GameApplication.addRewardCoinsOnEnter(coins);
                    
                    StatisticsUploader.getInstance(getContext()).upload103Statistics("solitaire_mininotice_reward", String.valueOf(coins), "1");
                }
            }
        }, 2000);
    }
    
    private void generateEasyRound()
    {
        openCard = random.nextInt(13) + 1;
        hiddenCard = random.nextInt(13) + 1;
        answerValue = openCard + hiddenCard;
        
        // The sum counts ranks from one. For example, rank indexes 2 and 6 give 3 + 7 = 10.
        int[] deck = CardDeck.initDeck(null);
        openCard = CardDeck.drawRandom(deck, random);
        hiddenCard = CardDeck.drawRandom(deck, random);
        answerValue = CardDeck.getRankIndex(openCard) + 1 + CardDeck.getRankIndex(hiddenCard) + 1;
        fillOptions(deck);
    }
    
    private void generateHardRound()
    {
        int[] deck = CardDeck.initDeck(null);
        openCard = CardDeck.drawRandom(deck, random);
        // Redraws the hidden card until the product is below 100. For example, rank indexes 8 and
        // 11 give 9 × 12 = 108, so that pair is redrawn.
        do
        {
            hiddenCard = CardDeck.drawRandom(deck, random);
            answerValue = (CardDeck.getRankIndex(hiddenCard) + 1) * (CardDeck.getRankIndex(openCard) + 1);
        }while(answerValue >= 100);
        fillOptions(deck);
    }
    
    private void fillOptions(int[] deck)
    {
        // Slot 0 starts as the answer. The other two are redrawn until their rank differs from
        // hiddenCard's, then all three are shuffled so the answer can land in any slot.
        optionValues = new int[3];
        optionValues[0] = hiddenCard;
        for(int j = 1; j <= 2; ++j)
        {
            do
            {
                optionValues[j] = CardDeck.drawRandom(deck, random);
            }while(CardDeck.getRankIndex(optionValues[j]) == CardDeck.getRankIndex(hiddenCard));
        }
        CardDeck.shuffle(optionValues, random);
    }
}
