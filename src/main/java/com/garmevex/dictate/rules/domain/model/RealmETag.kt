/*
 * Stores one uploaded part's number and ETag as a Realm object that can also cross a Parcel, and
 * can be built from the S3 SDK's PartETag. Equality and hashing both use the two fields, and the
 * Parcel constructor reads them in the order writeToParcel writes them.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.amazonaws.services.s3.model.PartETag
import io.realm.RealmObject

open class RealmETag(
        var partNumber: Int,
        var eTag: String
) : RealmObject(), Parcelable {

    /**
     * Realm needs a no-argument constructor, and this one yields part 0 with an empty eTag.
     */
    constructor() : this(0, "")

    constructor(partETag: PartETag) : this(partETag.partNumber, partETag.eTag)

    override fun equals(other: Any?): Boolean {

        var equals = false
        var otherPart: RealmETag? = other as? RealmETag
        otherPart?.let {
            if (partNumber == it.partNumber && eTag == it.eTag) {
                equals = true
            }
        }
        return equals
    }

    override fun hashCode(): Int {
        // Kept consistent with equals: part 2 with an eTag whose hash is h gives 62 + h.
        return 31 * partNumber + eTag.hashCode()
    }

    override fun toString(): String {
        return "Part number: " + partNumber + " eTag: " + eTag
    }

    /**
     * A null eTag string in the Parcel throws NullPointerException here.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.let {
            it.writeInt(partNumber)
            it.writeString(eTag)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RealmETag> = object : Parcelable.Creator<RealmETag> {
            override fun createFromParcel(source: Parcel): RealmETag {
                return RealmETag(source)
            }

            override fun newArray(size: Int): Array<RealmETag?> {
                return arrayOfNulls(size)
            }
        }
    }

}
