/*
 * Pairs a display title with its Subject and lets the pair travel through a Parcel. writeToParcel
 * writes the title and then the subject, and CREATOR rebuilds an item from a parcel.
 */
package com.garmevex.dictate.subject.adapter

import android.os.Parcel
import android.os.Parcelable
import com.garmevex.dictate.rules.domain.model.Subject
import java.io.Serializable

class SubjectTitleItem(val title: String, val subject: Subject) : Parcelable, Serializable {
    /**
     * Reads must follow writeToParcel's order; a null title or subject makes the constructor
     * throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable<Subject>(Subject::class.java.classLoader)!!,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.writeString(title)
        parcel?.writeParcelable(subject, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SubjectTitleItem> {
        override fun createFromParcel(parcel: Parcel): SubjectTitleItem = SubjectTitleItem(parcel)

        override fun newArray(size: Int): Array<SubjectTitleItem?> = arrayOfNulls(size)
    }
}
