/*
 * Both tables give SCHEDULE case 1 and SEARCH case 2 by ordinal, and any other ScheduleSearchMode
 * constant stays 0. Each switch reads its own array.
 */
package com.garmevex.dictate.ui.dialog;

/**
 * Ordinal-to-case tables for the two switches over ScheduleSearchMode.
 */
public final class ScheduleSearchSwitchMap {
    public static final int[] $SwitchMap$com$tpro$dictate$core$model$enums$ScheduleSearchMode = new int[com.garmevex.dictate.core.model.enums.ScheduleSearchMode.values().length];
    /**
     * Declared as a blank final and assigned once in the static block, after the first table is
     * filled; the two arrays are separate objects, so changing one leaves the other as it was.
     */
    public static final int[] $SwitchMap$com$tpro$dictate$core$model$enums$ScheduleSearchMode$;

    static {
        $SwitchMap$com$tpro$dictate$core$model$enums$ScheduleSearchMode[com.garmevex.dictate.core.model.enums.ScheduleSearchMode.SCHEDULE.ordinal()] = 1;
        $SwitchMap$com$tpro$dictate$core$model$enums$ScheduleSearchMode[com.garmevex.dictate.core.model.enums.ScheduleSearchMode.SEARCH.ordinal()] = 2;
        // Sized from values().length like the first table, so every ordinal is in range before the
        // two assignments below index it.
        $SwitchMap$com$tpro$dictate$core$model$enums$ScheduleSearchMode$ = new int[com.garmevex.dictate.core.model.enums.ScheduleSearchMode.values().length];
        $SwitchMap$com$tpro$dictate$core$model$enums$ScheduleSearchMode$[com.garmevex.dictate.core.model.enums.ScheduleSearchMode.SCHEDULE.ordinal()] = 1;
        $SwitchMap$com$tpro$dictate$core$model$enums$ScheduleSearchMode$[com.garmevex.dictate.core.model.enums.ScheduleSearchMode.SEARCH.ordinal()] = 2;
    }
}
