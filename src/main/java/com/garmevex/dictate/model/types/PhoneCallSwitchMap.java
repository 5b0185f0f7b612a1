package com.garmevex.dictate.model.types;

/**
 * Maps each {@link CallType} ordinal to its switch case index.
 */
public final class PhoneCallSwitchMap {
  /**
   * Indexed by ordinal. Every CallType except PHONE_CALL (1) maps to 0.
   */
  public static final int[] $SwitchMap$com$tpro$dictate$ui$types$ActionType =
      new int[CallType.values().length];

  static {
    $SwitchMap$com$tpro$dictate$ui$types$ActionType[CallType.PHONE_CALL.ordinal()] = 1;
  }
}
