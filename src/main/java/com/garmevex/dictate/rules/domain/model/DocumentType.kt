/*
 * A Realm-stored document type with an id, a title and an old flag, Parcelable for passing between
 * components. Equality and hashing use only the id and the title.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject

open class DocumentType(
    var id: Int,
    var title: String,
    var old: Boolean
) : RealmObject(), Parcelable {
    constructor() : this(0, "", false)

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readCompatBoolean()
    )

    /**
     * Two objects with the same id and title are equal even when old differs.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is DocumentType) return false
        return id == other.id && title == other.title
    }

    /**
     * Uses the same two fields as equals, so equal objects hash alike. For id 2 and title "A":
     * 31*2 + 65 = 127.
     */
    override fun hashCode(): Int {
        return 31 * id + title.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (parcel != null) {
            parcel.writeInt(id)
            parcel.writeString(title)
            parcel.writeCompatBoolean(old)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DocumentType> {
            override fun createFromParcel(source: Parcel): DocumentType {
                return DocumentType(source)
            }

            override fun newArray(size: Int): Array<DocumentType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
