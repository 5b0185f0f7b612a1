/*
 * A Realm-stored record of temporary storage credentials with a bucket name and an optional
 * expiration, Parcelable for passing between components. clone copies the values into a new
 * object, while update overwrites this object's fields, so a stored record keeps its identity as
 * its values change.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject
import java.util.Date

open class Credential(
    var accessKeyId: String,
    var secretAccessKey: String,
    var sessionToken: String,
    var bucketName: String,
    var expiration: Date?
) : RealmObject(), Parcelable {
    /**
     * Realm needs this no-argument constructor; the strings start empty and expiration starts
     * null.
     */
    constructor() : this("", "", "", "", null)

    /**
     * Reads four strings and then the date, in the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDate()
    )

    /**
     * The result is built through the constructor, so it is not attached to any Realm.
     */
    fun clone(): Credential {
        return Credential(accessKeyId, secretAccessKey, sessionToken, bucketName, expiration)
    }

    override fun toString(): String {
        return "$accessKeyId \n $secretAccessKey \n $sessionToken \n $bucketName"
    }

    /**
     * Copies all five fields from newCredential. On a Realm-managed instance, this must run inside
     * a write transaction.
     */
    fun update(newCredential: Credential) {
        accessKeyId = newCredential.accessKeyId
        secretAccessKey = newCredential.secretAccessKey
        sessionToken = newCredential.sessionToken
        bucketName = newCredential.bucketName
        expiration = newCredential.expiration
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (parcel != null) {
            parcel.writeString(accessKeyId)
            parcel.writeString(secretAccessKey)
            parcel.writeString(sessionToken)
            parcel.writeString(bucketName)
            parcel.writeDate(expiration)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Credential> {
            override fun createFromParcel(source: Parcel): Credential {
                return Credential(source)
            }

            override fun newArray(size: Int): Array<Credential?> {
                return arrayOfNulls(size)
            }
        }
    }
}
