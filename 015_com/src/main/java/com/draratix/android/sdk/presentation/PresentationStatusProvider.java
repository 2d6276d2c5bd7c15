package com.draratix.android.sdk.presentation;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;

/**
 * [PresentationStatusProvider] provides information about presentation status and allows listening
 * for changes.
 */
public interface PresentationStatusProvider {

  /**
   * Returns the current status as a string. The annotation keeps the method signature intact.
   */
  @RetainMethodSignature
  @NotNull
  String getPresentationStatus();


  /**
   * Registers a listener for status changes.
   */
  void addListener(@NotNull AdState adState);
}
