/*
 * Carries a task's field map plus two string lists, staticFields and order, across Parcel
 * boundaries; as a data class it compares by value over all three.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable

data class TaskDetail(var fields: MutableMap<String, String>, var staticFields: List<String>, var order: List<String>) : Parcelable {
    /**
     * Reads in write order: the map as a key array then a value array, then the two lists, which
     * were written as string arrays.
     */
    constructor(parcel: Parcel) : this(parcel.readStringMap(), parcel.createStringArrayList()!!, parcel.createStringArrayList()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.writeStringMap(this.fields)
        parcel?.writeStringArray(this.staticFields.toTypedArray())
        parcel?.writeStringArray(this.order.toTypedArray())
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TaskDetail> = object : Parcelable.Creator<TaskDetail> {
            override fun createFromParcel(parcel: Parcel): TaskDetail = TaskDetail(parcel)

            override fun newArray(size: Int): Array<TaskDetail?> = arrayOfNulls(size)
        }
    }
}
