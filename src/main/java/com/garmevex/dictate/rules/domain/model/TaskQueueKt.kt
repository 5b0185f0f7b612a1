/*
 * Turns a typed list read from a Parcel into an unmanaged RealmList, which is how the TaskQueue
 * Parcel constructor fills its list properties.
 */
@file:JvmName("TaskQueueKt")

package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable

import io.realm.RealmList
import io.realm.RealmModel

fun <T : RealmModel> Parcel.readList(creator: Parcelable.Creator<T>): RealmList<T> {
    val list = arrayListOf<T>()
    this.readTypedList(list, creator)
    val realmList = RealmList<T>()
    realmList.addAll(list)
    return realmList
}
