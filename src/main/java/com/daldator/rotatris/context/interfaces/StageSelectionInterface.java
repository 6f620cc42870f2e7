/*
 * Declares one no-argument, no-result hook named selectStage.
 */
package com.daldator.rotatris.context.interfaces;

public interface StageSelectionInterface {

  void selectStage();
}
