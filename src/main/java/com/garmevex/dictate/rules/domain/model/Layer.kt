/*
 * Realm object describing one layer by position, start time, duration, address and type code, and
 * also Parcelable. The no-argument constructor sets both times and the type to -1 from
 * INVALID_VALUE and INVALID_VALUE_INT, and the address to an empty string.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject

open class Layer(
    var position: Int,
    var startTime: Long,
    var duration: Long,
    var address: String,
    var type: Int
) : RealmObject(), Parcelable {

    constructor() : this(0, INVALID_VALUE, INVALID_VALUE, "", INVALID_VALUE_INT)

    /**
     * Reads an int, two longs, a string and an int in exactly the order writeToParcel writes them,
     * so changing one side without the other shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        position = parcel.readInt(),
        startTime = parcel.readLong(),
        duration = parcel.readLong(),
        address = parcel.readString()!!,
        type = parcel.readInt()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.apply {
            writeInt(position)
            writeLong(startTime)
            writeLong(duration)
            writeString(address)
            writeInt(type)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Layer> = object : Parcelable.Creator<Layer> {
            override fun createFromParcel(source: Parcel): Layer {
                return Layer(source)
            }

            override fun newArray(size: Int): Array<Layer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
