package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.DocumentType
import io.realm.Realm
import io.realm.RealmList

/**
 * Marks every document type of user.group as old; writes need an open transaction.
 */
fun invalidateOldDocumentType(realm: Realm) {
    val user = loadValidUser(realm)
    user?.group?.documentTypes?.also {
        for (documentType in it) {
            documentType.old = true
        }
    }
}

/**
 * Method to update a list of document type
 * @param realm: Realm transaction
 * @param groupId: Group related to the documentTypes
 * @param newDocumentTypes: Document Type lists
 * @param documentTypeId: Default Template updated id
 * @param setUserDocumentType: Flag that determined if sets user's document type
 */
fun updateDocumentType(realm: Realm, groupId: Int, newDocumentTypes: List<DocumentType>, documentTypeId: Int, setUserDocumentType: Boolean = false) {
    // Throws unless the caller already opened a write transaction.
    if (!realm.isInTransaction) {
        throw IllegalStateException("Realm is not in trasaction to update Document Types")
    }

    // Without a valid user nothing is changed.
    val user = loadValidUser(realm)

    user?.apply {
        val group = groups.find { it.id ==  groupId}
        // A missing group yields an empty list, so the first branch runs and its group?. write
        // does nothing.
        val actualDocumentType = group?.documentTypes?.toList() ?: emptyList()

        // List of ids that diverge from actual document Type, the ones that must be marked as old
        val divergentDocumentType = actualDocumentType
                .filter { !it.old }
                .filterNot { newDocumentTypes.contains(it) }

        // Document type list that are new on user
        val documentTypeAdded = newDocumentTypes.filterNot { actualDocumentType.contains(it) }
        // Document type list that already existed
        val documentTypeExist = newDocumentTypes.filter { actualDocumentType.contains(it) }

        /*
            - If actual document type List is empty
                -- create a new RealmList and fill the entire list into new RealmList
            - else
                -- if new Document type is empty then all previous documentType must be marked as old
                -- if there's new documentType added into the list then added on the entire list
                -- if there's divergent items then these must be marked as old
                -- if there's documentType that exist then there's map all and mark it doesn't be old
         */
        if (actualDocumentType.isEmpty()) {
            // Items are copied one by one, keeping the order of newDocumentTypes.
            group?.documentTypes = RealmList<DocumentType>().apply { newDocumentTypes.forEach{ add(realm.copyToRealm(it)) } }
        } else {
            // insert new Document type if it's necessary
            if (documentTypeAdded.isNotEmpty()) {
                group?.documentTypes?.addAll(realm.copyToRealm(documentTypeAdded))
            }
            // Update exist one on realm to recover it document type
            if (documentTypeExist.isNotEmpty()) {
                for (item in documentTypeExist) {
                    // Matching by id revives an entry marked old earlier.
                    actualDocumentType.find { it.id == item.id }?.old = false
                }
            }

            // mark as old for divergent documentType
            if (divergentDocumentType.isNotEmpty()) {
                for (item in divergentDocumentType) {
                    item.old = true
                }
            }
        }

        if (setUserDocumentType) {
            // Only non-old types qualify; e.g. requested id 7 old and default 3 active gives 3,
            // otherwise null.
            val filtered = group?.documentTypes?.filterNot { it.old }
            documentType = filtered?.find { it.id == documentTypeId } ?: filtered?.find { it.id == group?.defaultTemplateId }
        }

        realm.insertOrUpdate(this)
    }
}

@JvmName("updateDocumentTypeOnRealm")
fun Realm.updateDocumentType(groupId: Int, newDocumentTypes: List<DocumentType>, documentTypeId: Int, setUserDocumentType: Boolean = false) =
    updateDocumentType(this, groupId, newDocumentTypes, documentTypeId, setUserDocumentType)
