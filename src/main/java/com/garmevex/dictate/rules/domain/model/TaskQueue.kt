/*
 * Stores one queued task as a Realm object that can also travel through an Android Parcel. Upload
 * progress lives in uploadStatus, partsSent, uploadId and the collected ETags. appendTag advances
 * that progress, and reset rewinds it to READY_TO_UPLOAD under a new server id. The layers drive
 * the computed duration and, together with subject, decide whether the task can be saved. The
 * Parcel constructor and writeToParcel must handle the same fields in the same order.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.garmevex.dictate.rules.domain.model.event.Priority
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.helper.AudioRecordingState

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class TaskQueue(
    @PrimaryKey
    open var uuid: String,
    open var fileName: String,
    open var completed: Boolean,
    open var userId: Int,
    /**
     * Value that server gives for each uploaded task
     */
    open var idAtServer: Int,
    open var uploadStatus: Int = UploadStatus.NOT_READY.value,
    open var partsSent: Int,
    open var uploadRetry: Int,
    open var uploadId: String,
    open var appVersion: Int,
    /**
     * Sample rate that is used to record
     */
    open var audioSampleRate: Int,
    open var priority: Int,
    open var group: Group?,
    open var subject: Subject?,
    open var documentType: DocumentType?,
    open var note: String,
    open var layers: RealmList<Layer> = RealmList(),
    open var realmETags: RealmList<RealmETag> = RealmList(),
    open var taskAttachments: RealmList<TaskAttachment> = RealmList(),
) : RealmObject(), Parcelable {

    constructor() : this(
        "",
        "",
        false,
        0,
        -1,
        UploadStatus.NOT_READY.value,
        0,
        0,
        "",
        0,
        0,
        Priority.NORMAL.value,
        null,
        null,
        null,
        "",
        RealmList(),
        RealmList(),
        RealmList()
    )

    /**
     * Starts a new local task for a user with no server id yet (-1), NOT_READY status, an empty
     * file name and a fixed appVersion number.
     */
    constructor(uuid: String, userId: Int, priority: Int, group: Group?, documentType: DocumentType?) : this(
        uuid,
        "",
        false,
        userId,
        -1,
        UploadStatus.NOT_READY.value,
        0,
        0,
        "",
        142,
        0,
        priority,
        group,
        null,
        documentType,
        "",
        RealmList(),
        RealmList(),
        RealmList()
    )

    /**
     * Builds a task around a known server id and status, with user 0 and every other field empty.
     */
    constructor(uuid: String = "", idAtServer: Int = 0, uploadStatus: Int = UploadStatus.NOT_READY.value) : this(
        uuid,
        "",
        false,
        0,
        idAtServer,
        uploadStatus,
        0,
        0,
        "",
        0,
        0,
        Priority.NORMAL.value,
        null,
        null,
        null,
        "",
        RealmList(),
        RealmList(),
        RealmList()
    )

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a mismatch would shift
     * every later value; the non-null assertions throw if a string was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readCompatBoolean(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readParcelable(Group::class.java.classLoader),
        parcel.readParcelable(Subject::class.java.classLoader),
        parcel.readParcelable(DocumentType::class.java.classLoader),
        parcel.readString()!!,
        parcel.readList(Layer.CREATOR),
        parcel.readList(RealmETag.CREATOR),
        parcel.readList(TaskAttachment.CREATOR),
    )

    /**
     * Records an uploaded part's ETag and skips one already in the list by equality, but partsSent
     * grows on every call, duplicates included.
     */
    fun appendTag(realmETag: RealmETag) {
        if(!realmETags.contains(realmETag)) {
            realmETags.add(realmETag)
        }
        partsSent += 1
    }

    /**
     * A task counts as empty while it has no file name, which is the state reset leaves it in.
     */
    fun isEmpty(): Boolean = fileName.isEmpty()

    /**
     * Saving needs a valid Realm object plus at least one layer or a subject.
     */
    fun isSavable(): Boolean = this.isValid && (!layers.isEmpty() || subject != null)

    /**
     * For example, fileName "abc" with format "wav" gives "abc.wav".
     */
    fun keyWithAudioFormat(format: String): String = "$fileName.$format"

    /**
     * Rewinds the upload so the task is sent again from the start, and copies the new server id to
     * each attachment's taskId.
     */
    fun reset(idAtServer: Int = -1) {
        partsSent = 0
        uploadId = ""
        fileName = ""
        this.idAtServer = idAtServer
        for(attachment in taskAttachments) {
            attachment.taskId = idAtServer
        }
        uploadStatus = UploadStatus.READY_TO_UPLOAD.value
        // deleteAllFromRealm removes the ETag objects from the Realm itself, not only from this
        // list, so a managed task needs an open write transaction here.
        realmETags.deleteAllFromRealm()
    }

    /**
     * Overwrite layers raise the total only when their end passes it, while other layers add their
     * full duration. For example, a 3000 ms layer gives 3000, an overwrite at 1000+1500 keeps
     * 3000, and an overwrite at 2500+1000 makes it 3500.
     */
    fun totalDurationMilliseconds(): Double {
        var totalDuration = 0.0
        layers.forEach { layer ->
            if (layer.type == AudioRecordingState.OVERWRITE_MODE.value) {
                val totalLayerDuration = layer.startTime + layer.duration
                if (totalLayerDuration > totalDuration) {
                    totalDuration = totalLayerDuration.toDouble()
                }
            } else {
                totalDuration += layer.duration
            }
        }
        return totalDuration
    }

    override fun describeContents() = 0

    /**
     * The field order here is the Parcel format that the Parcel constructor reads back, and the
     * lists use writeTypedList to match readTypedList.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.apply {
            writeString(uuid)
            writeString(fileName)
            writeCompatBoolean(completed)
            writeInt(userId)
            writeInt(idAtServer)
            writeInt(uploadStatus)
            writeInt(partsSent)
            writeInt(uploadRetry)
            writeString(uploadId)
            writeInt(appVersion)
            writeInt(audioSampleRate)
            writeInt(priority)
            writeParcelable(group, flags)
            writeParcelable(subject, flags)
            writeParcelable(documentType, flags)
            writeString(note)
            writeTypedList(layers)
            writeTypedList(realmETags)
            writeTypedList(taskAttachments)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TaskQueue> = object : Parcelable.Creator<TaskQueue> {
            override fun createFromParcel(source: Parcel): TaskQueue = TaskQueue(source)

            override fun newArray(size: Int): Array<TaskQueue?> = arrayOfNulls(size)
        }
    }
}
