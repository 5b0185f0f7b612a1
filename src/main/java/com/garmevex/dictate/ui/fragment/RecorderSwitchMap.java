/*
 * Supplies four int tables: three keyed by AudioRecordingState ordinal and one keyed by
 * AttachmentAction ordinal. Each table gives the constants its switch handles case numbers from 1
 * upward and leaves the rest at 0. The static block builds all four once, when the class is first
 * initialised, and no method changes them afterwards.
 */
package com.garmevex.dictate.ui.fragment;

import com.garmevex.dictate.rules.helper.AudioRecordingState;
import com.garmevex.dictate.ui.dialog.RecorderTaskAttachmentDialog;

/**
 * Ordinal-to-case tables for the switches over AudioRecordingState and the attachment dialog actions.
 */
public final class RecorderSwitchMap {
    /**
     * First table marks only the editing modes: INSERT_MODE 1, OVERWRITE_MODE 2; IDLE_MODE and
     * every other state read 0.
     */
    public static final int[] $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState = new int[AudioRecordingState.values().length];
    /**
     * Second table: IDLE_MODE 1, INSERT_MODE 2, OVERWRITE_MODE 3. These match the first table in
     * AudioRecordingStateSwitchMap but are held in a separate array.
     */
    public static final int[] $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$;
    /**
     * Third table numbers six states from RECORDING_MODE 1 to SENDING_MODE 6 and leaves IDLE_MODE
     * at 0; for example, PLAYBACK_MODE's ordinal slot holds 5.
     */
    public static final int[] $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$$;
    /**
     * Attachment table: OPEN_FILE_MANAGER 1, SHOW_CAMERA_PHOTO_ACTIVITY 2; any other
     * AttachmentAction reads 0.
     */
    public static final int[] $SwitchMap$com$tpro$dictate$ui$dialog$RecorderTaskAttachmentDialog$AttachmentAction;

    static {
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState[AudioRecordingState.INSERT_MODE.ordinal()] = 1;
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState[AudioRecordingState.OVERWRITE_MODE.ordinal()] = 2;
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$ = new int[AudioRecordingState.values().length];
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$[AudioRecordingState.IDLE_MODE.ordinal()] = 1;
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$[AudioRecordingState.INSERT_MODE.ordinal()] = 2;
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$[AudioRecordingState.OVERWRITE_MODE.ordinal()] = 3;
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$$ = new int[AudioRecordingState.values().length];
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$$[AudioRecordingState.RECORDING_MODE.ordinal()] = 1;
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$$[AudioRecordingState.OVERWRITE_MODE.ordinal()] = 2;
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$$[AudioRecordingState.INSERT_MODE.ordinal()] = 3;
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$$[AudioRecordingState.STOPPED_MODE.ordinal()] = 4;
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$$[AudioRecordingState.PLAYBACK_MODE.ordinal()] = 5;
        $SwitchMap$com$tpro$dictate$rules$helper$AudioRecordingState$$[AudioRecordingState.SENDING_MODE.ordinal()] = 6;
        // Calling AttachmentAction.values() here means initialising this class also initialises
        // that nested enum.
        $SwitchMap$com$tpro$dictate$ui$dialog$RecorderTaskAttachmentDialog$AttachmentAction = new int[RecorderTaskAttachmentDialog.AttachmentAction.values().length];
        $SwitchMap$com$tpro$dictate$ui$dialog$RecorderTaskAttachmentDialog$AttachmentAction[RecorderTaskAttachmentDialog.AttachmentAction.OPEN_FILE_MANAGER.ordinal()] = 1;
        $SwitchMap$com$tpro$dictate$ui$dialog$RecorderTaskAttachmentDialog$AttachmentAction[RecorderTaskAttachmentDialog.AttachmentAction.SHOW_CAMERA_PHOTO_ACTIVITY.ordinal()] = 2;
    }
}
