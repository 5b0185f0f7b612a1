/*
 * Realm-stored, parcelable task record that holds upload and playback state, flags, and nested
 * audio, audio metadata and transcription objects. Secondary constructors fill defaults for
 * placeholder tasks or for tasks built from an id and a transcription. reset prepares a task for a
 * fresh upload under a new uuid. writeToParcel and the Parcel constructor must keep the same field
 * order, because values are read back by position.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date

open class Task(
        @PrimaryKey
        var id: Int = 0,
        var createdAt: Date? = null,
        var updatedAt: Date? = null,
        var status: String = "",
        var uploadStatus: Int = UploadStatus.NOT_READY.value,
        var priority: Int = 1,
        var approved: Boolean = false,
        var playPauseStatus: Int = PlayPauseStatus.INIT.value,
        var uploadProgress: Int = 0,
        var sendingPart: Int = 0,
        var parts: Int = 0,
        var userId: Int = -1,
        var uuid: String? = null,
        var fileName: String? = null,
        var hasNotes: Boolean = false,
        var hasAttachments: Boolean = false,
        var documentPrinted: Boolean = false,
        var audio: Audio? = Audio(),
        var audioMeta: AudioMeta? = AudioMeta(),
        var latestTranscription: LatestTranscription? = LatestTranscription()) : RealmObject(), Parcelable, Comparable<Task> {

    /**
     * Minimal constructor for placeholder tasks. priority and userId become 0 and uuid becomes
     * empty, instead of the primary defaults of 1, -1 and null, and latestTranscription is null.
     */
    constructor(id: Int = 0, status: String = "") : this(
            id,
            createdAt = null,
            updatedAt = null,
            status = status,
            uploadStatus = UploadStatus.NOT_READY.value,
            priority = 0,
            userId = 0,
            uuid = "",
            latestTranscription = null
    )

    constructor(id: Int, createdAt: Date, status: String, uploadStatus: Int, priority: Int, userId: Int, uuid: String?, transcription: LatestTranscription?) : this(
            id,
            createdAt = createdAt,
            status = status,
            uploadStatus = uploadStatus,
            priority = priority,
            userId = userId,
            uuid = uuid,
            updatedAt = null,
            fileName = null,
            latestTranscription = transcription
    ) {
        // Gives the default Audio and AudioMeta objects from the primary constructor this task's
        // id.
        audio?.id = id
        audioMeta?.id = id
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. latestTranscription is not
     * written, so the restored task gets null for it.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readDate(),
            parcel.readDate(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readCompatBoolean(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readCompatBoolean(),
            parcel.readCompatBoolean(),
            parcel.readCompatBoolean(),
            parcel.readParcelable(Audio::class.java.classLoader),
            parcel.readParcelable(AudioMeta::class.java.classLoader),
            null
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Starts a new upload cycle. It sets the new uuid and READY_TO_UPLOAD, and zeroes
     * uploadProgress, sendingPart and parts. Other fields, such as priority, approved and audio,
     * are kept.
     */
    fun reset(uuid: String) {
        this.uuid = uuid
        this.uploadStatus = UploadStatus.READY_TO_UPLOAD.value
        this.uploadProgress = 0
        this.sendingPart = 0
        this.parts = 0
    }

    /**
     * Booleans and dates go through the writeCompatBoolean and writeDate helpers, which the Parcel
     * constructor pairs with readCompatBoolean and readDate. Adding or reordering a write here
     * needs the matching change there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.apply {
            writeInt(id)
            writeDate(createdAt)
            writeDate(updatedAt)
            writeString(status)
            writeInt(uploadStatus)
            writeInt(priority)
            writeCompatBoolean(approved)
            writeInt(playPauseStatus)
            writeInt(uploadProgress)
            writeInt(sendingPart)
            writeInt(parts)
            writeInt(userId)
            writeString(uuid)
            writeString(fileName)
            writeCompatBoolean(hasNotes)
            writeCompatBoolean(hasAttachments)
            writeCompatBoolean(documentPrinted)
            writeParcelable(audio, flags)
            writeParcelable(audioMeta, flags)
        }
    }

    /**
     * Returns 0 only when uploadStatus, uploadProgress, priority and the transcription merge
     * fields all match, otherwise 1. When both transcriptions are null, the merge fields compare
     * as null == null and count as matching.
     */
    override fun compareTo(other: Task): Int {
        return if(
                uploadStatus == other.uploadStatus &&
                uploadProgress == other.uploadProgress &&
                priority == other.priority &&
                        latestTranscription?.mergeFields == other.latestTranscription?.mergeFields

        ) 0 else 1
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Task> = object : Parcelable.Creator<Task> {
            override fun createFromParcel(parcel: Parcel?): Task {
                // A null parcel yields a placeholder Task with id 0 and an empty status instead of
                // throwing.
                return parcel?.let { Task(it) } ?: Task(0, "")
            }

            override fun newArray(size: Int): Array<Task?> {
                // Returns an all-null array for the framework to fill.
                return arrayOfNulls(size)
            }
        }
    }
}
