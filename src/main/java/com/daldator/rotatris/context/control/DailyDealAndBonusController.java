/*
 * Picks a random daily bonus and a random discounted deal from the unlocked inventory items. Each
 * is stored as Gson JSON in one libGDX Preferences store, which is flushed after every change.
 * getDailyBonus keeps returning the stored bonus until it can no longer be read or resetBonus
 * removes it. getDailyDeal also rebuilds the deal whenever its stored millisecond timestamp is not
 * today according to CalendarCalculations.isToday.
 */
package com.daldator.rotatris.context.control;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.google.gson.Gson;
import com.daldator.rotatris.context.models.Inventory;
import com.daldator.rotatris.controllers.CalendarCalculations;

import java.util.Random;

public final class DailyDealAndBonusController {

    private static Gson gson = new Gson();
    private static Random random = new Random();
    private static final String currentBonusName = "current_bonus";
    private static final String lastDealName = "last_deal";
    private static final String dealName = "deal";

    private static Bonus createBonus(Preferences preferences) {
        Bonus bonus = new Bonus();

        // Item and count are redrawn together until the item is unlocked and its total price
        // exceeds 20 coins. The loop only ends if some unlocked item passes at a count of up to 3.
        // Example: a 9-coin item passes only with count 3 (27), not with count 2 (18).
        while (true) {
            bonus.item = Inventory.Item.values()[random.nextInt(Inventory.Item.values().length)];
            switch (random.nextInt(3)) {
                case 1:
                    bonus.count = 2;
                    break;
                case 2:
                    bonus.count = 3;
                    break;
                default:
                    bonus.count = 1;
                    break;
            }
            if (bonus.item.isUnlocked() && bonus.item.priceCoins * bonus.count > 20) {
                break;
            }
        }

        preferences.putString(currentBonusName, gson.toJson(bonus));
        preferences.flush();

        return bonus;
    }

    private static Deal createDeal(Preferences preferences) {
        Deal deal = new Deal();
        // Each draw is uniform over all items and is repeated until an unlocked one comes up, so
        // at least one item must be unlocked.
        do {
            deal.item = Inventory.Item.values()[random.nextInt(Inventory.Item.values().length)];
        } while (!deal.item.isUnlocked());
        switch (random.nextInt(4)) {
            case 1:
                deal.count = 2;
                break;
            case 2:
                deal.count = 5;
                break;
            case 3:
                deal.count = 10;
                break;
            default:
                deal.count = 1;
                break;
        }
        // Half the deals take 50% off and half take 25% off; getNewPrice treats this value as the
        // fraction removed from the price.
        switch (random.nextInt(2)) {
            case 1:
                deal.discount = 0.25f;
                break;
            default:
                deal.discount = 0.5f;
                break;
        }

        // getDailyDeal checks this creation time with isToday, so a new deal is reused for the
        // rest of that day.
        preferences.putLong(lastDealName, System.currentTimeMillis());
        preferences.putString(dealName, gson.toJson(deal));

        preferences.flush();

        return deal;
    }



    public static Bonus getDailyBonus() {
        final Preferences preferences = Gdx.app.getPreferences("com.daldator.rotatris.dailydealandbonus");

        String bonusString = preferences.getString(currentBonusName);
        Bonus bonus;
        // A parse failure or a stored item that cannot be resolved also reaches the catch below,
        // which replaces the stored bonus with a new one.
        if (bonusString == null) {
            bonus = createBonus(preferences);

        } else {
            try {
                bonus = gson.fromJson(bonusString, Bonus.class);
                // fails when the stored item no longer exists
                String icon = bonus.item.icon;
            } catch (Exception e) {
                bonus = createBonus(preferences);
            }
        }
        return bonus;
    }

    private static void resetDeal() {
        final Preferences preferences = Gdx.app.getPreferences("com.daldator.rotatris.dailydealandbonus");
        preferences.remove(dealName);
        preferences.remove(lastDealName);
        preferences.flush();
    }


    /**
     * Once the key is gone, the next getDailyBonus cannot read a bonus, so it draws and stores a
     * fresh one.
     */
    public static void resetBonus() {
        final Preferences preferences = Gdx.app.getPreferences("com.daldator.rotatris.dailydealandbonus");
        preferences.remove(currentBonusName);
        preferences.flush();
    }



    public static Deal getDailyDeal() {
        final Preferences preferences = Gdx.app.getPreferences("com.daldator.rotatris.dailydealandbonus");

        Deal deal;
        // A timestamp from another day makes a new deal, and createDeal saves the current time so
        // that later calls on the same day reuse it.
        if (!CalendarCalculations.isToday(preferences.getLong(lastDealName))) {
            deal = createDeal(preferences);

        } else {
            String dealString = preferences.getString(dealName);
            if (dealString == null) {
                return createDeal(preferences);
            }
            try {
                deal = gson.fromJson(dealString, Deal.class);
                // fails when the stored item no longer exists
                String icon = deal.item.icon;
            } catch (Exception e) {
                deal = createDeal(preferences);
            }
        }
        return deal;
    }

    /**
     * Gson fills these fields by name from the stored JSON and writes the enum item as its
     * constant name.
     */
    public static class Bonus {
        public int count;
        public Inventory.Item item;

        private int getCount() {
            return this.count;
        }

        private Inventory.Item getItem() {
            return this.item;
        }
    }

    public static class Deal {
        public int count;
        /**
         * The field is private, but Gson still reads and writes it, so the discount survives
         * storage.
         */
        private float discount;
        public Inventory.Item item;

        private int getCount() {
            return this.count;
        }

        private float getDiscount() {
            return this.discount;
        }

        private Inventory.Item getItem() {
            return this.item;
        }

        /**
         * Adding 0.99 before the int cast rounds a fractional price up. Example: 1 × 15 coins at
         * 0.25 off is 11.25, plus 0.99 gives 12.24, so 12. 2 × 10 coins at 0.5 off is exactly 10
         * and stays 10.
         */
        public final int getNewPrice() {
            return (int) ((this.count * this.item.priceCoins * (1.0f - this.discount)) + 0.99f);
        }

        public final int getOldPrice() {
            return this.count * this.item.priceCoins;
        }
    }
}
