/*
 * Gives each authentication event type a small int case number, so a switch can branch on an int.
 */
package com.garmevex.dictate.ui.biometric.status;

/**
 * Ordinal-to-case table for switches over AuthenticationEvent.EventType.
 */
public final class BiometricStateSwitchMap {
    /**
     * Sized by the number of EventType constants, so every ordinal is in range; any constant the
     * static block does not set keeps the default 0, which none of the cases use.
     */
    public static final int[] $SwitchMap$com$tpro$dictate$ui$biometric$prompt$model$BiometricState = new int[com.garmevex.dictate.ui.biometric.impl.AuthenticationEvent.EventType.values().length];

    static {
        // Filled by ordinal rather than by declaration order, so reordering the enum keeps each
        // constant's case number; for example, if ERROR moved to ordinal 2, index 2 would still
        // hold 1.
        $SwitchMap$com$tpro$dictate$ui$biometric$prompt$model$BiometricState[com.garmevex.dictate.ui.biometric.impl.AuthenticationEvent.EventType.ERROR.ordinal()] = 1;
        $SwitchMap$com$tpro$dictate$ui$biometric$prompt$model$BiometricState[com.garmevex.dictate.ui.biometric.impl.AuthenticationEvent.EventType.HELP.ordinal()] = 2;
        $SwitchMap$com$tpro$dictate$ui$biometric$prompt$model$BiometricState[com.garmevex.dictate.ui.biometric.impl.AuthenticationEvent.EventType.SUCCESS.ordinal()] = 3;
        $SwitchMap$com$tpro$dictate$ui$biometric$prompt$model$BiometricState[com.garmevex.dictate.ui.biometric.impl.AuthenticationEvent.EventType.FAILED.ordinal()] = 4;
    }
}
