/*
 * Realm record keyed by id holding name parts, visitorId, dob and prefix; the no-argument
 * constructor leaves every string empty.
 */
package com.garmevex.dictate.rules.domain.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class MergeFields(
    @PrimaryKey var id: Int = 0,
    var firstName: String,
    var middleName: String,
    var lastName: String,
    var visitorId: String,
    var dob: String,
    var prefix: String
) : RealmObject() {

    constructor() : this(0, "", "", "", "", "", "")
}
