/*
 * A Realm-stored duration record keyed by id, Parcelable so it can be passed between Android
 * components.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject

/**
 * All parameters have defaults, which gives the no-argument constructor Realm requires; duration
 * then starts at 0.0.
 */
open class AudioMeta(
    var id: Int = 0,
    var duration: Double = 0.0
) : RealmObject(), Parcelable {
    /**
     * Reads the int and then the double, in the same order writeToParcel writes them; changing
     * only one side misreads both values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (parcel != null) {
            parcel.writeInt(id)
            parcel.writeDouble(duration)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioMeta> {
            override fun createFromParcel(source: Parcel): AudioMeta {
                return AudioMeta(source)
            }

            override fun newArray(size: Int): Array<AudioMeta?> {
                return arrayOfNulls(size)
            }
        }
    }
}
