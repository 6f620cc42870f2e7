/*
 * Implements the gdx-pay PurchaseObserver for IAPController. Each callback turns a store result
 * into rewards through IAP.reward, refreshes the shop through Navigator's shopScreen, reports
 * events or exceptions to EventController, or shows an error toast. Restore outcomes are passed
 * back to the controller through finishedRestore.
 */
package com.daldator.rotatris.context.control;

import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.daldator.rotatris.context.models.IAP;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.text.LabelText;

import java.util.HashMap;
import java.util.Map;

/**
 * Observer of the purchase system: rewards restored and bought items, updates the shop and
 * reports errors and cancels with a toast.
 */
public final class IAPController$1 implements PurchaseObserver {
	/**
	 * The controller that receives the restore outcome as a success flag and a count.
	 */
	final IAPController iapController;

	public IAPController$1(IAPController iapController) {
		this.iapController = iapController;
	}

	private void finishedRestore(boolean success, int restoredObjects) {
		iapController.finishedRestore(success, restoredObjects);
	}

	@Override
	public void handleRestore(Transaction[] transactions) {
		// Only purchased transactions are rewarded, but the count passed on is every transaction:
		// with 3 transactions of which 2 are purchased, 2 rewards are given and
		// finishedRestore(true, 3) is called.
		for (Transaction transaction : transactions) {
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
		// A failed restore reports zero restored objects.
		ToastMessageManager.addError(LabelText.getInstance().get("error_shop_restore"));
		finishedRestore(false, 0);
	}
	
	@Override
	public void handlePurchase (Transaction transaction) {
		// The reward and the purchase event happen only for a purchased transaction, while the
		// shop is refreshed in every case.
		if (transaction.isPurchased()) {
			final IAP iap = IAP.getById(transaction.getIdentifier());
			iap.reward();
			final Map<String, String> eventData = new HashMap<String, String>();
			eventData.put("iap", iap.name());
			eventData.put("orderid", transaction.getOrderId());
			// The purchase cost is turned into a string by concatenation, because the event map
			// holds only strings.
			eventData.put("price", transaction.getPurchaseCost() + "");
			EventController.getInstance().onEvent("iap_purchase_finished", eventData);
		}
		Navigator.getInstance().shopScreen.updateShop();
	}

	@Override
	public void handlePurchaseError(Throwable t) {
		// The throwable's message becomes the toast's body text, and the throwable is wrapped in
		// an Exception before it is reported.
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
		// An install failure shows a toast and reports the exception, but it does not refresh the
		// shop.
		ToastMessageManager.addError(LabelText.getInstance().get("error_shop_start"));
		EventController.getInstance().onException(new Exception(t));
	}
	
	
	
}
