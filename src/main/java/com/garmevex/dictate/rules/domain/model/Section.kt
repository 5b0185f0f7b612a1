/*
 * Holds a first position and a sectioned position, which defaults to 0, and carries both through a
 * Parcel; neither field is read anywhere else in the class.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable

open class Section(
        private val firstPosition: Int,
        private var sectionedPosition: Int = 0) : Parcelable {


    /**
     * Reads firstPosition and then sectionedPosition, the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.let {
            it.writeInt(firstPosition)
            it.writeInt(sectionedPosition)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field Android looks up to rebuild a Section.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Section> = object : Parcelable.Creator<Section> {
            override fun createFromParcel(source: Parcel): Section {
                return Section(source)
            }

            override fun newArray(size: Int): Array<Section?> {
                return arrayOfNulls(size)
            }
        }
    }
}
