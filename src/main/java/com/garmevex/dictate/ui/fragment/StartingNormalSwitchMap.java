/*
 * STARTING gets case 1 and NORMAL case 2, by ordinal; any other StartingNormalState constant keeps
 * 0. The table is filled once, when the class initialises.
 */
package com.garmevex.dictate.ui.fragment;

/**
 * Ordinal-to-case table for switches over StartingNormalState.
 */
public final class StartingNormalSwitchMap {
    public static final int[] $SwitchMap$com$tpro$dictate$ui$fragment$StartingNormalState = new int[StartingNormalState.values().length];

    static {
        $SwitchMap$com$tpro$dictate$ui$fragment$StartingNormalState[StartingNormalState.STARTING.ordinal()] = 1;
        $SwitchMap$com$tpro$dictate$ui$fragment$StartingNormalState[StartingNormalState.NORMAL.ordinal()] = 2;
    }
}
