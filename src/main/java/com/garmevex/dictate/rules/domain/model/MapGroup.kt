/*
 * Non-Realm counterpart of Group, holding a plain List and no old flag.
 */
package com.garmevex.dictate.rules.domain.model

class MapGroup (
    var id: Int,
    var name: String,
    var defaultTemplateId: Int,
    var documentTypes: List<DocumentType>?
)
