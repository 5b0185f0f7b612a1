package com.garmevex.dictate.model.types;

/**
 * Maps each {@link ActionType} ordinal to its switch case index.
 */
public final class PhoneCallSwitchMap {
  /**
   * Indexed by ordinal. Every ActionType except PHONE_CALL (1) maps to 0.
   */
  public static final int[] $SwitchMap$com$tpro$dictate$ui$types$ActionType =
      new int[ActionType.values().length];

  static {
    $SwitchMap$com$tpro$dictate$ui$types$ActionType[ActionType.PHONE_CALL.ordinal()] = 1;
  }
}
