/*
 * Lists the server endpoint paths, and value joins one of them to the base address that
 * checkDevelopMode returns at each call. A changed system property or develop-mode flag therefore
 * affects the next address built. Paths containing %d are templates that value returns unfilled,
 * so the caller must substitute the number.
 */
package com.garmevex.dictate.rules.domain.request

enum class URL(val address: String?) {
  TASK_TRANSCRIPTION_FIELDS("/api/mobile/tasks/%d/transcriptionFields"),
  AUTHOR_TASKS("/api/mobile/tasks/getAuthorTasks"),
  AUTH("/api/mobile/auth/token"),
  ACCEPT_EULA("/api/mobile/user/first-time-login-needed"),
  LOGOUT("/api/mobile/auth/logout"),
  RECOVERY_ACCOUNT("/api/auth/forgot"),
  CREDENTIALS("/api/mobile/tasks/getCredentials"),
  SUBJECTS("/api/mobile/subjects"),
  GROUPS("/api/mobile/groups/getAuthorGroups"),
  DOCUMENT_TYPE("/api/mobile/templates/getGroupTemplatesByAuthor?groupId=%d"),
  TASKS("/api/mobile/tasks"),
  CHECK_TASKS("/api/mobile/tasks/checkTasks"),
  USER_SETTINGS("/api/mobile/users/getSettings"),
  ADD_TASK_COMMENT("/api/mobile/comments"),
  TASK_NOTES("/api/mobile/comments/getCommentsByTask?taskId=%d"),
  TASK_ATTACHMENTS("/api/mobile/tasks/%d/attachments"),
  CREATE_TASK_ATTACHMENTS("/api/mobile/tasks/attachments/create"),
  DELETE_TASK_ATTACHMENTS("/api/mobile/tasks/attachments/delete"),
  TOGGLE_INCLUDE_TASK_ATTACHMENTS("/api/mobile/tasks/attachments/changeInclude"),
  DOWNLOAD_TASK_ATTACHMENT("/api/mobile/tasks/attachments/download"),
  REPLACE_SIGNATURE("/api/mobile/user/replace-signature"),
  VERIFY_EMAIL("/api/mobile/auth/verify-email"),
  ;

  companion object {
    // Full address: current server base followed by the endpoint path.
    fun value(url: URL): String {
      // For example, SUBJECTS with no property set and develop mode on yields SERVER_ADDRESS_DEV
      // followed by /api/mobile/subjects.
      return checkDevelopMode() + url.address
    }
  }
}
