/*
 * A Realm-stored audio record with an id and two string fields, also Parcelable so it can travel
 * in Android bundles. The Parcel constructor and writeToParcel must keep the same field order, or
 * values land in the wrong fields.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, which Realm
 * needs to create objects.
 */
open class Audio(
    var id: Int = 0,
    var mp3: String = "",
    var wav: String = ""
) : RealmObject(), Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (parcel != null) {
            parcel.writeInt(id)
            parcel.writeString(mp3)
            parcel.writeString(wav)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Audio> {
            override fun createFromParcel(source: Parcel): Audio {
                return Audio(source)
            }

            override fun newArray(size: Int): Array<Audio?> {
                return arrayOfNulls(size)
            }
        }
    }
}
