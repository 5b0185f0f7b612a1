/*
 * Builds the navigation actions that leave the task detail screen. The companion's factories
 * return ActionOnlyNavDirections for actions without arguments and private data classes for
 * actions that carry them. Those classes pack their fields into a new Bundle, under fixed string
 * keys, each time arguments is read. The destination must read the same key names.
 */
package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garmevex.dictate.R
import com.garmevex.dictate.rules.domain.model.TaskDetail
import java.io.Serializable

public class TaskDetailFragmentDirections {
  private data class ConfirmApproveRejectDialogAction(
    private val approve: Boolean,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_task_detail_to_confirm_approve_reject_dialog

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The key is spelled "Approve" with a capital letter, so a destination reading "approve"
        // finds nothing.
        result.putBoolean("Approve", this.approve)
        return result
      }

    /**
     * actionId is constant, so hashing only approve stays consistent with the data-class equals,
     * which compares approve alone.
     */
    public override fun hashCode(): Int = if (this.approve) 1 else 0

    public override fun toString(): String =
        "ActionTaskDetailToConfirmApproveRejectDialog(Approve=" + this.approve + ")"
  }

  private data class TaskEditorAction(
    private val taskId: Int,
    private val taskDetail: TaskDetail,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_task_detail_to_task_editor

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("taskId", this.taskId)
        // TaskDetail's type is checked by reflection, and Parcelable wins over Serializable. If it
        // is neither, the exception is thrown when arguments is read, not when taskEditor builds
        // the action.
        if (Parcelable::class.java.isAssignableFrom(TaskDetail::class.java)) {
          result.putParcelable("taskDetail", this.taskDetail as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(TaskDetail::class.java)) {
          result.putSerializable("taskDetail", this.taskDetail as Serializable)
        } else {
          throw UnsupportedOperationException(TaskDetail::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }

    public override fun toString(): String =
        "ActionTaskDetailToTaskEditor(taskId=" + this.taskId + ", taskDetail=" + this.taskDetail + ")"
  }

  private data class SendBackDocumentDialogAction(
    private val oldReason: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_task_detail_to_send_back_document_dialog

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // oldReason is passed through unchanged, and an empty string is stored as is.
        result.putString("oldReason", this.oldReason)
        return result
      }

    public override fun toString(): String =
        "ActionTaskDetailToSendBackDocumentDialog(oldReason=" + this.oldReason + ")"
  }

  public companion object {
    /**
     * Carries no arguments, only the action id, and LoadingDialogDirections returns this same
     * call.
     */
    public fun loadingDialog(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loading_dialog)

    public fun approveRejectDialog(approve: Boolean): NavDirections =
        ConfirmApproveRejectDialogAction(approve)

    public fun rejectDocument(): NavDirections =
        ActionOnlyNavDirections(R.id.action_task_detail_to_reject_document)

    public fun sendBackDocumentDialog(oldReason: String): NavDirections =
        SendBackDocumentDialogAction(oldReason)

    /**
     * Both the id and the whole TaskDetail object travel together, so the editor receives a copy
     * through the Bundle rather than fetching it.
     */
    public fun taskEditor(taskId: Int, taskDetail: TaskDetail): NavDirections =
        TaskEditorAction(taskId, taskDetail)
  }
}
