/*
 * INSERTED maps to 1, UPDATED to 2 and REMOVED to 3 by ordinal, so reordering the enum keeps these
 * numbers.
 */
package com.garmevex.dictate.ui.fragment;

import com.garmevex.dictate.rules.helper.TaskAttachmentChange;

/**
 * Ordinal-to-case table for switches over TaskAttachmentChange.
 */
public final class TaskAttachmentChangeSwitchMap {
    /**
     * Sized from values().length, so every ordinal is in range; any constant not set in the static
     * block reads 0.
     */
    public static final int[] $SwitchMap$com$tpro$dictate$rules$helper$TaskAttachmentChange = new int[TaskAttachmentChange.values().length];

    static {
        $SwitchMap$com$tpro$dictate$rules$helper$TaskAttachmentChange[TaskAttachmentChange.INSERTED.ordinal()] = 1;
        $SwitchMap$com$tpro$dictate$rules$helper$TaskAttachmentChange[TaskAttachmentChange.UPDATED.ordinal()] = 2;
        $SwitchMap$com$tpro$dictate$rules$helper$TaskAttachmentChange[TaskAttachmentChange.REMOVED.ordinal()] = 3;
    }
}
