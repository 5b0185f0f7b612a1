/*
 * A Parcelable error with an app code, an HTTP code and a message. Because it is a data class,
 * equality compares all three fields.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable

data class ErrorMessage(
    var code: Int,
    var httpCode: Int,
    var message: String
) : Parcelable {

    /**
     * Builds an error from a code alone, with httpCode 0 and an empty message.
     */
    constructor(code: Int) : this(code, 0, "")

    constructor() : this(0, 0, "")

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeInt(httpCode)
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * A shared fallback with code -1, which keeps it distinct from the code 0 set by the
         * no-argument constructor.
         */
        val DEFAULT = ErrorMessage(-1, 0, "")

        @JvmField
        val CREATOR = object : Parcelable.Creator<ErrorMessage> {
            override fun createFromParcel(source: Parcel): ErrorMessage {
                return ErrorMessage(source)
            }

            override fun newArray(size: Int): Array<ErrorMessage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
