/*
 * Models a subject record that Realm can store and that can be passed through a Parcel or Java
 * serialization; it also offers its name and last name as FuseableProperty values. An instance
 * comes from one of four sources: the full constructor, the no-argument one Realm needs, a Parcel,
 * or text. Text is parsed as JSON and mapped, and if that fails the whole text is used as the
 * visitor id. equals and hashCode cover every constructor field, and isOnSubjectHistory matches on
 * visitor id and admit date. update copies another subject's fields into this one under Realm's
 * transaction rule.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.mappable.mapSubjectJsonObject
import com.garmevex.dictate.rules.helper.Fuseable
import com.garmevex.dictate.rules.helper.FuseableProperty
import io.realm.RealmObject
import java.io.Serializable
import java.util.Date

open class Subject(
        var name: String,
        var middleName: String,
        var lastName: String,
        var visitorId: String,
        var birth: String,
        var alternativeId: String,
        var orderId: String,
        var admitDate: Date?,
        var prefix: String,
        var subjectSex: String?,
        var custom: Boolean,
        var patientStatus: String?,
        var alreadyInUse: Boolean = false
) : RealmObject(), Parcelable, Serializable, Fuseable {
    /**
     * Empty values are dropped, so name "Ann" with an empty lastName yields one property, and two
     * blanks yield an empty list.
     */
    override fun getProperties(): List<FuseableProperty> {
        return listOf(
                FuseableProperty(name),
                FuseableProperty(lastName)
        ).filter { it.value.isNotEmpty() }
    }

    // Not read by hashCode(), which uses the current field values
    private var hashCode: Int? = null

    /**
     * Realm needs this no-argument constructor; the text constructor also starts from it, so its
     * fallback leaves custom and alreadyInUse false.
     */
    constructor() : this("", "", "", "", "", "", "", null, "", "", false, "")


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing the runtime classes rather than using is means a subclass instance is never
        // equal to a Subject.
        if (javaClass != other?.javaClass) return false

        other as Subject

        if (name != other.name) return false
        if (middleName != other.middleName) return false
        if (lastName != other.lastName) return false
        if (visitorId != other.visitorId) return false
        if (birth != other.birth) return false
        if (alternativeId != other.alternativeId) return false
        if (orderId != other.orderId) return false
        if (admitDate != other.admitDate) return false
        if (prefix != other.prefix) return false
        if (subjectSex != other.subjectSex) return false
        if (custom != other.custom) return false
        if (patientStatus != other.patientStatus) return false
        if (alreadyInUse != other.alreadyInUse) return false
        if (hashCode() != other.hashCode()) return false

        return true
    }

    /**
     * Computed from the current field values on every call.
     */
    override fun hashCode(): Int {
        run {
            var result = name.hashCode()
            result = 31 * result + middleName.hashCode()
            result = 31 * result + lastName.hashCode()
            result = 31 * result + visitorId.hashCode()
            result = 31 * result + birth.hashCode()
            result = 31 * result + alternativeId.hashCode()
            result = 31 * result + orderId.hashCode()
            // A null admitDate, subjectSex or patientStatus adds 0 before the next multiply by 31.
            result = 31 * result + (admitDate?.hashCode() ?: 0)
            result = 31 * result + prefix.hashCode()
            result = 31 * result + (subjectSex?.hashCode() ?: 0)
            result = 31 * result + custom.hashCode()
            result = 31 * result + (patientStatus?.hashCode() ?: 0)
            result = 31 * result + alreadyInUse.hashCode()
            return result
        }
    }


    constructor(text: String) : this() {

        // Fallback: the raw text becomes visitorId, every other string is blanked, and admitDate
        // becomes null.
        val useDefault: () -> Unit = {
            this.visitorId = text
            this.name = ""
            this.middleName = ""
            this.lastName = ""
            this.birth = ""
            this.alternativeId = ""
            this.orderId = ""
            this.admitDate = null
            this.prefix = ""
            this.subjectSex = ""
            this.patientStatus = ""
        }
        // The same fallback runs in three cases: parse throws, mapSubjectJsonObject throws, or the
        // parsed value is not a JsonObject. Fields are assigned only after mapping succeeds, so a
        // failed mapping leaves nothing half-copied.
        try {
            (parse(text) as? JsonObject)?.let {
                // Every mapped field is copied except alreadyInUse, which keeps its false default.
                val subject = mapSubjectJsonObject(it)
                this.visitorId = subject.visitorId
                this.name = subject.name
                this.middleName = subject.middleName
                this.lastName = subject.lastName
                this.birth = subject.birth
                this.alternativeId = subject.alternativeId
                this.orderId = subject.orderId
                this.admitDate = subject.admitDate
                this.prefix = subject.prefix
                this.custom = subject.custom
                this.patientStatus = subject.patientStatus
                this.subjectSex = subject.subjectSex



            } ?: useDefault.invoke()
        } catch (e: Exception) {
            useDefault.invoke()
        }
    }

    fun isOnSubjectHistory(subjectHistory: Array<SubjectHistory>): Boolean {
        // Matches on visitor id and admit date together; two null admit dates count as equal, and
        // an empty array gives false.
        var result = subjectHistory.find {
            this.visitorId == it.vid && this.admitDate == it.admitDate
        }
        result?.let {
            return true
        } ?: run {
            return false
        }
    }


    /**
     * Copies every field except orderId and alreadyInUse. For a managed instance, it throws before
     * any field changes when realm.isInTransaction is false.
     */
    fun update(other: Subject) {
        // Unmanaged instances skip this check and are changed directly.
        if (this.isManaged()) {
            val realm = this.realm
            if (!realm.isInTransaction) {
                throw IllegalStateException(
                        "Do not modify the Realm object outside a transaction")
            }
        }

        this.name = other.name
        this.middleName = other.middleName
        this.lastName = other.lastName
        this.visitorId = other.visitorId
        this.birth = other.birth
        this.alternativeId = other.alternativeId
        this.admitDate = other.admitDate
        this.prefix = other.prefix
        this.subjectSex = other.subjectSex
        this.custom = other.custom
        this.patientStatus = other.patientStatus
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any reordering shifts every
     * later field. Every string read except subjectSex and patientStatus is non-null-asserted, so
     * a null in any other string throws NullPointerException here.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readDate(),
            parcel.readString()!!,
            parcel.readString(),
            parcel.readCompatBoolean(),
            parcel.readString(),
            parcel.readCompatBoolean()
    )

    /**
     * The write order must stay identical to the Parcel constructor's read order. admitDate goes
     * through writeDate and the booleans through writeCompatBoolean, which the constructor pairs
     * with readDate and readCompatBoolean.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.let {
            it.writeString(name)
            it.writeString(middleName)
            it.writeString(lastName)
            it.writeString(visitorId)
            it.writeString(birth)
            it.writeString(alternativeId)
            it.writeString(orderId)
            it.writeDate(admitDate)
            it.writeString(prefix)
            it.writeString(subjectSex)
            it.writeCompatBoolean(custom)
            it.writeString(patientStatus)
            it.writeCompatBoolean(alreadyInUse)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field Android looks up to rebuild a Subject from
         * a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Subject> = object : Parcelable.Creator<Subject> {
            override fun createFromParcel(source: Parcel): Subject {
                return Subject(source)
            }

            override fun newArray(size: Int): Array<Subject?> {
                return arrayOfNulls(size)
            }
        }
    }

}
