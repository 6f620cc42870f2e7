/*
 * Wraps the gdx-pay PurchaseSystem in a lazily created singleton that registers itself with
 * SingletonController. The static helpers check isIapEnabled first, so when no store is available
 * they do nothing or return null. The setup methods register one offer per IAP constant, using the
 * lowercased enum name as the store identifier, and install an observer. That observer grants
 * rewards, sends analytics events and refreshes the shop screen. A restore shows a RestoreDialog
 * that is kept in restoreDialog until finishedRestore writes the outcome into it and lets it go.
 */
package com.daldator.rotatris.context.control;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;
import com.daldator.rotatris.context.RotatrisContext;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.models.IAP;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.managers.PopupManager$12;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.dialogs.RestoreDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages IAP related requests and showing corrects messages only if the Shop is available
 * on the current platform.
 *
 */
public final class IAPController implements Singleton {

	private static IAPController instance = null;
	private IAPController() {
		SingletonController.register(this);
	}
	/**
	 * Synchronized so that two threads making the first call at once cannot construct two
	 * controllers, since each constructor registers with SingletonController.
	 */
	public static synchronized IAPController getInstance() {
		if (instance == null) {
			instance = new IAPController();
		}
		return instance;
	}
	@Override
	public void doDispose() {
		// Only drops the static reference, so the next getInstance call builds and registers a
		// fresh controller.
		instance = null;
	}
	
	public static boolean isIapEnabled() {
		// Requires both an installed purchase system and a manager; purchase, getIAPInformation
		// and restorePurchases all go through this check.
		return PurchaseSystem.installed() && PurchaseSystem.hasManager();
	}
	
	/**
	 * Checks if IAP is enabled and if true starts the IAP process.
	 * @param iap the item to purchase
	 */
	public static void purchase(IAP iap) {
		if (isIapEnabled()) {
			// The store identifier is the enum name in lower case, for example REMOVE_ADS becomes
			// remove_ads, which matches the identifiers given to the offers during setup.
			PurchaseSystem.purchase(iap.name().toLowerCase());
			// The started event is sent as soon as the purchase is requested, before any result
			// arrives through the observer.
			final Map<String, String> eventData = new HashMap<String, String>();
			eventData.put("iap", iap.name());
			eventData.put("user_id", RotatrisContext.getId());
			EventController.getInstance().onEvent("iap_purchase_started", eventData);
		}
	}
	
	private void setup(PurchaseManagerConfig pmc) {
		PurchaseSystem.onAppRestarted();
		if (PurchaseSystem.hasManager()) {
			for (IAP iap : IAP.values()) {
				Offer offer;
				switch (iap) {
				// REMOVE_ADS is registered as an entitlement, and every other IAP constant becomes
				// a consumable.
				case REMOVE_ADS:
					offer = new Offer().setIdentifier(iap.name().toLowerCase()).setType(OfferType.ENTITLEMENT);
					break;
				default:
					offer = new Offer().setIdentifier(iap.name().toLowerCase()).setType(OfferType.CONSUMABLE);
					break;
				}
				pmc.addOffer(offer);
			}
			PurchaseSystem.install(new IAPController$1(this), pmc);
		}
		else {
			// Without a manager, no offers are registered and no observer is installed; the
			// failure is only reported as an exception event.
			EventController.getInstance().onException(new Exception("Purchase system does not have manager!"));
		}
	}
	
	/**
	 * Builds the same offers as setup, but it installs an inline observer and does not call
	 * onAppRestarted or check hasManager first.
	 */
	private void setupManager(PurchaseManagerConfig pmc) {
		for (IAP iap : IAP.values()) {
			Offer offer;
			switch (iap) {
			case REMOVE_ADS:
				offer = new Offer().setIdentifier(iap.name().toLowerCase()).setType(OfferType.ENTITLEMENT);
				break;
				default:
				offer = new Offer().setIdentifier(iap.name().toLowerCase()).setType(OfferType.CONSUMABLE);
				break;
			}
			pmc.addOffer(offer);
		}
		
		PurchaseSystem.install(new PurchaseObserver() {

			@Override
			public void handleRestore(Transaction[] transactions) {
				for (Transaction transaction : transactions) {
					// A reward is granted only for transactions marked as purchased, but the count
					// passed to finishedRestore is the total number of restored transactions.
					final IAP iap = IAP.getById(transaction.getIdentifier());
					if (transaction.isPurchased()) {
						iap.reward();
					}
				}
				finishedRestore(true, transactions.length);
				Navigator.getInstance().shopScreen.updateShop();
				EventController.getInstance().onEvent("iap_restore");
			}
			
			@Override
			public void handleRestoreError(Throwable t) {
				ToastMessageManager.addError(LabelText.getInstance().get("error_shop_restore"));
				finishedRestore(false, 0);
			}
			
			@Override
			public void handlePurchase (Transaction transaction) {
				// A transaction that is not purchased grants nothing, yet the shop screen is
				// refreshed in either case.
				if (transaction.isPurchased()) {
					final IAP iap = IAP.getById(transaction.getIdentifier());
					iap.reward();
					final Map<String, String> eventData = new HashMap<String, String>();
					eventData.put("iap", iap.name());
					eventData.put("orderid", transaction.getOrderId());
					// The purchase cost is concatenated with an empty string because the event
					// data map holds only strings.
					eventData.put("price", transaction.getPurchaseCost() + "");
					EventController.getInstance().onEvent("iap_purchase_finished", eventData);
				}
				Navigator.getInstance().shopScreen.updateShop();
			}

			@Override
			public void handlePurchaseError(Throwable t) {
				ToastMessageManager.addError(LabelText.getInstance().get("error_shop_connection_title"), t.getMessage());
				EventController.getInstance().onException(new Exception(t));
				Navigator.getInstance().shopScreen.updateShop();
			}

			@Override
			public void handlePurchaseCanceled() {
				ToastMessageManager.addError(LabelText.getInstance().get("error_shop_cancel_title"), LabelText.getInstance().get("error_shop_cancel_text"));
				EventController.getInstance().onEvent("iap_purchase_canceled");
			}
			
			@Override
			public void handleInstall() {
				
			}

			@Override
			public void handleInstallError(Throwable t) {
				ToastMessageManager.addError(LabelText.getInstance().get("error_shop_start"));
				EventController.getInstance().onException(new Exception(t));
			}
			
			
			
		}, pmc);
	}
	
	public static Information getIAPInformation(IAP id) {
		// Returns null when IAP is disabled, so callers must handle a null result.
		final Information information = isIapEnabled() ? PurchaseSystem.getInformation(id.name().toLowerCase()) : null;
		return information;
	}
	
	public RestoreDialog restoreDialog;
	
	/**
	 * The dialog is shown and stored before the restore starts, so that finishedRestore has a
	 * dialog to update whether it is reached through the observer or directly below.
	 */
	private void restorePurchases(float x, float y) {
		// show dialog
		final PopupManager pm = PopupManager.getInstance();
		final TransitionType type = TransitionType.scalePoint;
		final RestoreDialog pm2 = new RestoreDialog();
		pm2.setScalePoint(x, y);
		pm2.setup(new PopupManager$12(pm, pm2, type));
		pm.showDialog(pm2, type);
		restoreDialog = pm2;
		
		// start the restore flow if the shop is available
		if (isIapEnabled()) {
			PurchaseSystem.purchaseRestore();
		}
		else {
			// With no shop available, the dialog immediately gets the failure text with zero
			// restored objects.
			finishedRestore(false, 0);
		}
	}
	
	/**
	 * Picks the finished or failed text based on success and fills in restoredObjects; if no
	 * dialog is pending, nothing is shown.
	 */
	public void finishedRestore(boolean success, int restoredObjects) {
		if (restoreDialog != null) {
			if (success) {
				restoreDialog.text.setText(LabelText.formatText("restore_finished", restoredObjects));
			}
			else {
				restoreDialog.text.setText(LabelText.formatText("restore_failed", restoredObjects));
			}
		}
		// Cleared in every case, so a later call leaves the earlier outcome text on screen.
		restoreDialog = null;
	}
}
