/*
 * Holds one task attachment as a Realm-stored record that can also travel between Android
 * components as a Parcelable. The parcel constructor reads fields in the same order writeToParcel
 * writes them, and CREATOR rebuilds instances through it. Equality and hashing use id when it is
 * non-negative, and otherwise fall back to the superclass.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject
import java.util.Date

open class TaskAttachment(
    var id: Int,
    var taskId: Int,
    var userId: Int,
    var format: String,
    var fileName: String,
    var originalFileName: String,
    var createdAt: Date?,
    var lastModified: Date?,
    var ownerName: String?,
    var include: Boolean,
    var fileMd5: String,
    var uploadStatus: Int = TaskAttachmentUploadStatus.UPLOADED.value,
    var uploadId: String
) : RealmObject(), Parcelable {

    /**
     * No-argument constructor, as Realm needs one to create instances; each field gets an empty or
     * zero value and the status defaults to uploaded.
     */
    constructor() : this(0, 0, 0, "", "", "", null, null, "", false, "", TaskAttachmentUploadStatus.UPLOADED.value, "")

    /**
     * Must mirror writeToParcel field by field; null non-nullable strings become empty, while
     * ownerName may stay null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readDate(),
        parcel.readDate(),
        parcel.readString(),
        parcel.readCompatBoolean(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: ""
    ) {
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other !is TaskAttachment -> false
            // A negative id on either side can't be compared, so two attachments with id -1 are
            // equal only if the superclass equality says so.
            other.id < 0 || id < 0 -> super.equals(other)
            else -> id == other.id
        }
    }

    override fun hashCode(): Int {
        // Matches equals, so equal attachments with non-negative ids hash alike.
        return if (id >= 0) id else super.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(taskId)
        parcel.writeInt(userId)
        parcel.writeString(format)
        parcel.writeString(fileName)
        parcel.writeString(originalFileName)
        parcel.writeDate(createdAt)
        parcel.writeDate(lastModified)
        parcel.writeString(ownerName)
        parcel.writeCompatBoolean(include)
        parcel.writeString(fileMd5)
        parcel.writeInt(uploadStatus)
        parcel.writeString(uploadId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        val TAG: String = TaskAttachment::class.java.name
        const val ARG_TASK_ATTACHMENT = "TaskAttachment"

        @JvmField
        val CREATOR = object : Parcelable.Creator<TaskAttachment> {
            override fun createFromParcel(parcel: Parcel): TaskAttachment {
                return TaskAttachment(parcel)
            }

            override fun newArray(size: Int): Array<TaskAttachment?> {
                return arrayOfNulls(size)
            }
        }
    }

}
