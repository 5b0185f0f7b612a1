package com.garmevex.dictate.subject.adapter;

/**
 * Maps each {@link TitleMode} ordinal to its switch case index.
 */
public final class ContactFieldSwitchMap {
  /**
   * Indexed by ordinal and sized from values(). Any constant other than FULL_NAME (1) or VID (2)
   * stays 0.
   */
  public static final int[] $SwitchMap$com$tpro$dictate$ui$subject$adapter$ContactField =
      new int[TitleMode.values().length];

  static {
    $SwitchMap$com$tpro$dictate$ui$subject$adapter$ContactField[TitleMode.FULL_NAME.ordinal()] = 1;
    $SwitchMap$com$tpro$dictate$ui$subject$adapter$ContactField[TitleMode.VID.ordinal()] = 2;
  }
}
