/*
 * Keeps the player's Inventory, which holds a currency balance and per-item counts, in a lazily
 * created singleton. The constructor loads it from libGDX Preferences, where it is stored as Gson
 * JSON wrapped in Base64. Each successful add or use writes the whole inventory back and flushes
 * it, and most changes also send an event through EventController. The amount of the last currency
 * spend and the last item use are remembered, so that buy and the refund methods can give them
 * back.
 */
package com.daldator.rotatris.context.control;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Base64Coder;
import com.google.gson.Gson;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.context.models.Inventory;
import com.daldator.rotatris.context.ui.widgets.AddCurrencyAnimation;

import java.util.HashMap;
import java.util.Map;

public final class InventoryController implements Singleton {
	
	private static InventoryController instance = null;

	private Gson gson;
	private Preferences preferences;
	private static final String INVENTORY_NAME = "inventory";
	private static final String TUTORIAL_REWARD_NAME = "tutorial_currency_rewarded";
	public Inventory inventory;
	
	private int lastUsedCurrency;
	private int lastUsedItemAmount;
	private Inventory.Item lastUsedItem;

	/**
	 * The order matters: gson and preferences must exist before load runs, because load reads with
	 * both and may call save.
	 */
	private InventoryController() {
		gson = new Gson();
		preferences = Gdx.app.getPreferences("com.daldator.rotatris.inventory");
		SingletonController.register(this);
		load();
	}

	public static synchronized InventoryController getInstance() {
		if (instance == null) {
			instance = new InventoryController();
		}
		return instance;
	}
	
	@Override
	public void doDispose() {
		instance = null;
	}
	
	private void load() {
		// A missing key means nothing has been stored yet, so a fresh inventory is created and
		// saved at once.
		String json = preferences.getString(INVENTORY_NAME, null);
		if(json == null) {
			createInventory();
		}
		else {
			// The stored value is Base64 of the JSON, so it is decoded before parsing.
			json = Base64Coder.decodeString(json);
			try {
				inventory = gson.fromJson(json, Inventory.class);
			}
			catch (Exception e) {
				EventController.getInstance().onException(new Exception("Could not load inventory, resetting", e));
				createInventory();
			}
		}
	}
	
	private void createInventory() {
		EventController.getInstance().onEvent("create_inventory");
		inventory = Inventory.create();
		save();
	}

	private boolean save() {
		String json = gson.toJson(inventory);
		json = Base64Coder.encodeString(json);
		preferences.putString(INVENTORY_NAME, json);
		// Flushes on every save, so each add or use writes to storage immediately.
		preferences.flush();
		// Returns true unconditionally, so a false result from the callers only comes from their
		// own argument checks.
		return true;
	}
	
	public boolean addItem(Inventory.Item item, int amount) {
		// Zero is accepted and still logs an event and saves. The new count is old plus amount, so
		// 3 plus 2 stores 5.
		if(amount < 0) return false;
		final Map<String, String> data = new HashMap<String, String>();
		data.put("item", item.name());
		data.put("amount", String.valueOf(amount));
		EventController.getInstance().onEvent("add_item", data);
		inventory.items.put(item, inventory.getAmount(item) + amount);
		return save();
	}

	/**
	 * Adds currency
	 * @param amount the amount of currency to add
	 * @return true, if save was successful
	 */
	public boolean addCurrency(int amount) {
		if (amount < 0) {
			return false;
		}
		final Map<String, String> data1 = new HashMap<String, String>();
		data1.put("amount", String.valueOf(amount));
		EventController.getInstance().onEvent("add_currency", data1);
		// The animation is told about the gain before the balance itself is updated.
		AddCurrencyAnimation.getInstance().currencyAdded(amount);
		inventory.currency += amount;
		return save();
	}

	/**
	 * Removes a single item from inventory.
	 * @param item the item to use
	 * @return true, if item was used.
	 */
	public boolean useItem(Inventory.Item item) {
		// Uses exactly one unit per call. With 2 in stock it stores 1 and returns true; with 0 in
		// stock it returns false and sends no event.
		int amount = 1;
		int itemAmount = inventory.getAmount(item);
		try {
			if(amount <= itemAmount) {
				int currentAmount = inventory.getAmount(item);
				if(amount > currentAmount) {
					throw new RuntimeException("cannot remove more items than in inventory");
				}
				inventory.items.put(item, currentAmount - amount);
				save();
				// Only the most recent use is kept, and refundLastItem reads it.
				lastUsedItem = item;
				lastUsedItemAmount = amount;
				final Map<String, String> data = new HashMap<String, String>();
				data.put("item", item.name());
				data.put("amount", String.valueOf(amount));
				EventController.getInstance().onEvent("use_item", data);
				return true;
			}
			else {
				return false;
			}
		}
		catch(Exception e) {
			return false;
		}
	}

	/**
	 * Removes an amount of currency from inventory.
	 * @param amount the amount of currency to use
	 * @return true, if currency was used.
	 */
	public boolean useCurrency(int amount) {
		int currencyAmount = inventory.currency;
		try {
			// With a balance of 50, an amount of 30 leaves 20; an amount of 60 returns false and
			// leaves the balance unchanged.
			if(amount <= currencyAmount) {
				if(amount > inventory.currency) {
					throw new RuntimeException("Currency cannot be < 0");
				}
				inventory.currency -= amount;
				save();
				// Only the latest spend is remembered, and refundLastCurrency gives back exactly
				// this amount.
				lastUsedCurrency = amount;
				return true;
			}
			else {
				return false;
			}
		}
		catch(Exception e) {
			return false;
		}
	}

	private void addBonus(DailyDealAndBonusController.Bonus bonus) {
		addItem(bonus.item, bonus.count);
	}

	private int getCurrencyAmount() {
		return inventory.currency;
	}

	public int getItemAmount(Inventory.Item item) {
		return inventory.getAmount(item);
	}

	/**
	 * Allows using usual shop buy method
	 * @param deal the deal to buy
	 * @return true if items were gained.
	 */
	public boolean buy(DailyDealAndBonusController.Deal deal) {
		// The deal's new price is charged first; the item count is added only if that charge
		// succeeds, and the price is refunded through lastUsedCurrency if adding fails.
		if (useCurrency(deal.getNewPrice())) {
			final boolean success = addItem(deal.item, deal.count);
			// if its not possible to add item to inventory, give currency back
			if (!success) {
				refundLastCurrency();
			}
			else {
				return true;
			}
		}
		return false;
	}

	private void setDebugItems() {
		for(Inventory.Item i : Inventory.Item.values()) {
			// Tops each item up to 10 and the currency up to 1000. An item already above 10, such
			// as 12, produces an amount of -2, which addItem rejects, so its count stays at 12.
			addItem(i, 10 - getItemAmount(i));
		}
		addCurrency(1000 - inventory.currency);
	}

	public void refundLastCurrency() {
		EventController.getInstance().onEvent("refund");
		// Resetting to zero afterwards makes a second refund add nothing.
		addCurrency(lastUsedCurrency);
		lastUsedCurrency = 0;
	}

	public void refundLastItem() {
		// Gives back the amount recorded by the last useItem and then forgets it.
		addItem(lastUsedItem, lastUsedItemAmount);
		lastUsedItem = null;
		lastUsedItemAmount = 0;
		EventController.getInstance().onEvent("refund_item");
	}
}
