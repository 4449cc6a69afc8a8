/*
 * Models a 52-card deck as ints 0 to 51, where card / 4 is the rank and card % 4 indexes
 * suitChars. A deck array keeps the live count in deck[0] and the cards in deck[1..count]. Drawing
 * swaps the chosen card past the live range and decrements the count, so no shifting is needed.
 */
package com.welvinor.card.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import java.util.Locale;
import java.util.Random;

public class CardDeck {

    public static final char suitChars[] = {
        'd', 'c', 'h', 's'
    };

    /**
     * Example: card 13 has rank index 3 and suit index 1.
     */
    public static int getRankIndex(int cardIndex) {
        return cardIndex / 4;
    }

    public static int getSuitIndex(int cardIndex) {
        return cardIndex % 4;
    }

    public static void shuffle(int[] deck, Random rand) {
        // Fisher-Yates swap over every element of the given array; arrays of length 0 or 1 are
        // left unchanged.
        for (int i = deck.length-1; i>0; i--) {
            int index = rand.nextInt(i+1);
            int temp = deck[index];
            deck[index] = deck[i];
            deck[i] = temp;
        }
    }

    // deck[0] holds the number of cards left, the cards follow from deck[1]
    public static int[] initDeck(int[] deck) {
        // A supplied array needs at least 53 slots; the count becomes length - 1.
        if (deck == null) {
            deck = new int[53];
        }

        for (int i = 0; i < 52; i++) {
            deck[i+1] = i;
        }
        deck[0] = deck.length-1;
        return deck;
    }

    public static int getRemainingCount(int[] deck) {
        return deck[0];
    }

    public static void removeAt(int index, int[] deck) {
        int remainingCount = deck[0];
        // index must lie in 1..count. Example: with count 52, index 5 swaps deck[5] with deck[52]
        // and the count drops to 51.
        int temp = deck[remainingCount];
        deck[remainingCount] = deck[index];
        deck[index] = temp;
        --deck[0];
    }

    public static int drawRandom(int[] deck, @Nullable Random rand) {
        if (rand == null) {
            rand = new Random();
            rand.setSeed(System.currentTimeMillis());
        }
        // nextInt gives 0..count-1, so adding 1 picks a live slot; an empty deck makes nextInt
        // throw IllegalArgumentException.
        int index = Math.abs(rand.nextInt(getRemainingCount(deck))) +1;
        int card = deck[index];
        removeAt(index, deck);
        return card;
    }

    public static int getCardResId(Context ctx, int index) {
        // Example: card 13 gives "card_4c"; ranks run from 1 to 13.
        String resName = String.format(Locale.US, "card_%d%c", getRankIndex(index) +1, suitChars[getSuitIndex(index)]);
        return ctx.getResources().getIdentifier(resName, "drawable", ctx.getPackageName());
    }

    public static Drawable getCardDrawable(Context ctx, int index) {
        int id = getCardResId(ctx, index);
        // getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
        // Resources.NotFoundException.
        return ctx.getResources().getDrawable(id);
    }
}
