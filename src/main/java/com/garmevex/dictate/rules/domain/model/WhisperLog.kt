/*
 * Records one log entry for a user and task as a Realm object that can also travel through an
 * Android Parcel. cloudWatchLogLine turns the entry into one text line. equals and hashCode use
 * the same five fields and leave out uploadHash. The Parcel constructor and writeToParcel must
 * keep the same field order.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject
import java.util.Date

open class WhisperLog(
    var userId: Int,
    var taskId: Int,
    var uuid: String,
    var date: Date?,
    var description: String,
    var uploadHash: Int = 0,
) : RealmObject(), Parcelable {
    constructor() : this(
        0,
        0,
        "",
        null,
        "",
        0,
    )

    /**
     * Builds the line from an optional task prefix and an optional uuid prefix. For example,
     * taskId 5, uuid "a1" and description "start" give "[TaskId: 5] [a1] start", while a negative
     * taskId drops the task prefix.
     */
    fun cloudWatchLogLine(): String {
        var line = if (this.taskId > -1) {
            "[TaskId: $taskId] "
        } else {
            ""
        }

        line += if (this.uuid.isEmpty()) {
            description
        } else {
            "[$uuid] $description"
        }
        // Reached only when taskId is negative and both uuid and description are empty.
        if (line.isEmpty()) {
            line = "[EMPTY LOG]"
        }
        return line
    }

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is WhisperLog -> {
                return other.userId == this.userId
                        && other.taskId == this.taskId
                        && other.uuid == this.uuid
                        && other.date == this.date
                        && other.description == this.description
            }
            else -> super.equals(other)
        }
    }

    /**
     * Mixes the same fields as equals, so equal entries get equal hashes; a null date adds 0.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + this.userId
        result = 31 * result + this.taskId
        result = 31 * result + this.uuid.hashCode()
        result = 31 * result + this.date.hashCode()
        result = 31 * result + this.description.hashCode()

        return result
    }

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readDate(),
        parcel.readString()!!,
        parcel.readInt(),
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them, so changing only one
     * side would shift every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.writeInt(userId)
        parcel?.writeInt(taskId)
        parcel?.writeString(uuid)
        parcel?.writeDate(date)
        parcel?.writeString(description)
        parcel?.writeInt(uploadHash)
    }

    companion object {

        const val TAG = "WhisperLog"

        @JvmField
        val CREATOR = object : Parcelable.Creator<WhisperLog> {
            override fun createFromParcel(source: Parcel): WhisperLog {
                return WhisperLog(source)
            }

            override fun newArray(size: Int): Array<WhisperLog?> {
                return arrayOfNulls(size)
            }
        }
    }
}
