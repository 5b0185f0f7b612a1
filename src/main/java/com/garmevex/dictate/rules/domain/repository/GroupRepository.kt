/*
 * Keeps the valid user's stored groups in step with a received list and chooses the user's current
 * group. Received MapGroup items become Group objects through mapToGroup. saveGroups opens and
 * closes its own default Realm and runs the merge in a write transaction timed by a Firebase
 * trace. saveGroupsInTransaction runs the same merge on a transaction the caller already has open.
 * Both insert new ids, update matching ones and flag missing ones as old rather than deleting
 * them.
 */
package com.garmevex.dictate.rules.domain.repository

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.currentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.domain.model.MapGroup
import com.garmevex.dictate.rules.domain.model.User
import io.realm.Realm
import io.realm.RealmList
import io.realm.kotlin.where

/**
 * Flags every group of the valid user as old; with no valid user or no groups it does nothing.
 */
fun invalidateOldGroups(realm: Realm) {
    realm.loadValidUser()?.groups?.forEach { group ->
        group.old = true
    }
}

fun List<MapGroup>.mapToGroup(): List<Group> {
    return this.map { mapGroup ->
        val documentTypes =
            RealmList<DocumentType>().apply { mapGroup.documentTypes?.let { addAll(it) } }
        Group(mapGroup.id, mapGroup.name, mapGroup.defaultTemplateId, false, documentTypes)
    }
}

/**
 * Returns the first Group whose id matches, or null when none does.
 */
fun queryGroup(realm: Realm, id: Int) = realm.where<Group>().equalTo(Group::id.name, id).findFirst()

fun saveGroups(groups: List<Group>) {
    val realm = Realm.getDefaultInstance()
    val trace = FirebasePerformance.getInstance().newTrace(currentClassAndMethodNames)
    trace.start()
    realm.executeTransaction {
        realm.loadValidUser()?.let { user ->
            val currentGroups = user.groups
            val newGroupsId = groups.map { it.id }
            // Ids of still valid stored groups that are missing from the received list
            val groupsToInvalidate = currentGroups.filter { !it.old }.map { it.id }
                .filter { groupId -> !newGroupsId.contains(groupId) }

            // With no stored groups, everything received is appended as is. Otherwise groups are
            // matched by id: stored 1, 2, 3 (3 already old) and received 2, 4 give insert 4,
            // update 2, mark 1 old.
            if (currentGroups.isEmpty()) {
                user.groups.addAll(groups)
            } else {
                val currentGroupIds = currentGroups.map { it.id }
                val groupsToInsert = groups.filter { !currentGroupIds.contains(it.id) }
                val groupsToUpdate = groups.filter { currentGroupIds.contains(it.id) }

                if (groupsToInsert.isNotEmpty()) user.groups.addAll(groupsToInsert)

                groupsToUpdate.forEach { groupToUpdate ->
                    currentGroups.find { it.id == groupToUpdate.id }?.apply {
                        name = groupToUpdate.name
                        defaultTemplateId = groupToUpdate.defaultTemplateId
                        // An update also clears old, so a group that comes back after being
                        // flagged counts as valid again.
                        old = false
                    }
                }

                if (groupsToInvalidate.isNotEmpty()) {
                    currentGroups.filter { groupsToInvalidate.contains(it.id) }
                        .forEach { oldGroup -> oldGroup.old = true }
                }
            }

            val currentGroup = user.group
            // The current group is replaced only when it is unset or was just invalidated; a
            // current group that was already old stays. In the example above, a current group 1
            // becomes a managed copy of group 2, the first one received.
            if (currentGroup == null || groupsToInvalidate.contains(currentGroup.id)) {
                if (groups.isNotEmpty()) {
                    user.group = it.copyToRealmOrUpdate(groups.first())
                } else {
                    // An empty received list leaves no group to select, so both the group and the
                    // document type are cleared.
                    user.group = null
                    user.documentType = null
                }
            }
            it.insertOrUpdate(user)
        }
    }
    trace.stop()
    realm.close()
}

fun saveGroupsInTransaction(realm: Realm, groups: List<Group>) {
    // Unlike saveGroups, this writes into the caller's open transaction, throws when none is open,
    // and leaves the Realm open.
    if (!realm.isInTransaction) throw IllegalStateException("Realm is not in transaction while saving group")
    val user = realm.loadValidUser() ?: return
    val currentGroups = user.groups
    if (currentGroups.isEmpty()) {
        user.groups.addAll(groups)
    } else {
        val currentGroupIds = currentGroups.map { it.id }
        val newGroupIds = groups.map { it.id }
        val groupsToInsert = groups.filter { !currentGroupIds.contains(it.id) }
        val groupsToUpdate = groups.filter { currentGroupIds.contains(it.id) }
        // Every stored id missing from the received list is flagged, including ids already flagged
        // old.
        val oldGroupIds = currentGroupIds.filter { !newGroupIds.contains(it) }

        if (groupsToInsert.isNotEmpty()) user.groups.addAll(groupsToInsert)

        groupsToUpdate.forEach { groupToUpdate ->
            currentGroups.find { it.id == groupToUpdate.id }?.apply {
                name = groupToUpdate.name
                // Here old is left as it was, so a returning group keeps any old flag.
                defaultTemplateId = groupToUpdate.defaultTemplateId
            }
        }

        if (oldGroupIds.isNotEmpty()) {
            currentGroups.filter { oldGroupIds.contains(it.id) }
                .forEach { oldGroup -> oldGroup.old = true }
        }
    }

    // Only an unset current group is filled in; an empty list leaves it null and leaves the
    // document type untouched.
    if (user.group == null) {
        user.group = groups.firstOrNull()?.let { realm.copyToRealmOrUpdate(it) }
        realm.insertOrUpdate(user)
    }
}

@JvmName("queryGroupOnRealm")
fun Realm.queryGroup(id: Int) = queryGroup(this, id)
