/*
 * Builds three int tables indexed by AudioRecordingState ordinal, one for each switch that reads
 * them. Each gives the states its switch handles case numbers from 1 upward and leaves every other
 * state at 0. All three are filled once, when the class is first initialised.
 */
package com.garmevex.dictate.ui.fragment;

import com.garmevex.dictate.rules.helper.AudioRecordingState;

/**
 * Ordinal-to-case tables for the three switches over AudioRecordingState.
 */
public final class AudioRecordingStateSwitchMap {
    /**
     * First table: IDLE_MODE 1, INSERT_MODE 2, OVERWRITE_MODE 3; RECORDING_MODE, STOPPED_MODE,
     * PLAYBACK_MODE and SENDING_MODE read 0 here.
     */
    public static final int[] $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState = new int[AudioRecordingState.values().length];
    /**
     * Second table sets only INSERT_MODE, to 1, so the switch that reads it has a single case.
     */
    public static final int[] $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$;
    /**
     * Third table covers six states: RECORDING_MODE 1, OVERWRITE_MODE 2, INSERT_MODE 3,
     * STOPPED_MODE 4, PLAYBACK_MODE 5, SENDING_MODE 6; IDLE_MODE stays 0.
     */
    public static final int[] $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$$;

    static {
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState[AudioRecordingState.IDLE_MODE.ordinal()] = 1;
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState[AudioRecordingState.INSERT_MODE.ordinal()] = 2;
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState[AudioRecordingState.OVERWRITE_MODE.ordinal()] = 3;
        // As a blank final, each later table must be created here before it is indexed, so each
        // array is assigned exactly once.
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$ = new int[AudioRecordingState.values().length];
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$[AudioRecordingState.INSERT_MODE.ordinal()] = 1;
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$$ = new int[AudioRecordingState.values().length];
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$$[AudioRecordingState.RECORDING_MODE.ordinal()] = 1;
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$$[AudioRecordingState.OVERWRITE_MODE.ordinal()] = 2;
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$$[AudioRecordingState.INSERT_MODE.ordinal()] = 3;
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$$[AudioRecordingState.STOPPED_MODE.ordinal()] = 4;
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$$[AudioRecordingState.PLAYBACK_MODE.ordinal()] = 5;
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$$[AudioRecordingState.SENDING_MODE.ordinal()] = 6;
    }
}
