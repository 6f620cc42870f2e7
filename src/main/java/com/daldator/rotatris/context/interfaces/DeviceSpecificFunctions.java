/*
 * Declares platform-specific hooks, including the games-service client and the gdx-pay
 * PurchaseManagerConfig.
 */
package com.daldator.rotatris.context.interfaces;

import com.badlogic.gdx.pay.PurchaseManagerConfig;

public interface DeviceSpecificFunctions {

  PlayGameInterface getPlayGames();
  void hideApp();
  void showInMarketApp();
  PurchaseManagerConfig getPurchaseManagerConfig();
}
