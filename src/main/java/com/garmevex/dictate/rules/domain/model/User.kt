package com.garmevex.dictate.rules.domain.model

import com.garmevex.dictate.rules.domain.model.event.Priority
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The signed-in account. A user whose token is empty has been invalidated.
 */
open class User(
    @PrimaryKey
    var id: Int = 0,
    var token: String = "",
    var email: String? = null,
    var intercomHMAC: String? = null,
    var priority: Int = Priority.NORMAL.value,
    var group: Group? = null,
    var groups: RealmList<Group> = RealmList(),
    var documentType: DocumentType? = null,
    var userSettings: UserSettings? = null,
    var lastUsedSubjects: RealmList<Subject> = RealmList(),
    var securityPin: String? = null,
    var confirmUploadEnabled: Boolean = false,
) : RealmObject()
