/*
 * Stores a group as a Realm object keyed by id and lets it be passed through Android Parcels. The
 * Parcel constructor and writeToParcel must keep the same field order, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Group(
    @PrimaryKey
    var id: Int,
    var name: String,
    var defaultTemplateId: Int,
    var old: Boolean,
    var documentTypes: RealmList<DocumentType>? = null
) : RealmObject(), Parcelable {

    /**
     * No-argument constructor with zero, empty and false defaults, which Realm needs in order to
     * create instances.
     */
    constructor() : this(0, "", 0, false)

    /**
     * Reads fields in the order writeToParcel writes them, and documentTypes is never written, so
     * it is null after a round trip.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readInt(),
        name = parcel.readString()!!,
        defaultTemplateId = parcel.readInt(),
        old = parcel.readCompatBoolean()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.apply {
            writeInt(id)
            writeString(name)
            writeInt(defaultTemplateId)
            writeCompatBoolean(old)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Group> = object : Parcelable.Creator<Group> {
            override fun createFromParcel(source: Parcel): Group {
                return Group(source)
            }

            override fun newArray(size: Int): Array<Group?> {
                return arrayOfNulls(size)
            }
        }
    }
}
