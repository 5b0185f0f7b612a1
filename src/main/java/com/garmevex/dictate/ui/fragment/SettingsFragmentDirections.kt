/*
 * Builds the navigation directions for each action that leaves the settings screen. The companion
 * factories return a bare ActionOnlyNavDirections when an action takes no arguments. Otherwise
 * they return a private class that stores the values and writes them into a Bundle under fixed
 * keys each time arguments is read. Several keys differ from the parameter names, such as
 * GroupDialogPassiveMode and PRIORITY_VALUE, so the destination must read those exact keys.
 * Equality and hash codes cover every stored value, so two directions built from the same
 * arguments compare equal.
 */
package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garmevex.dictate.R

class SettingsFragmentDirections {
  companion object {
    /**
     * These three actions carry no arguments, so each set of directions holds only the action id.
     */
    public fun settingsToAbout(): NavDirections = ActionOnlyNavDirections(R.id.action_settings_to_about)

    public fun settingsToRegisterSecurityPin(): NavDirections =
        ActionOnlyNavDirections(R.id.action_settings_to_register_security_pin)

    public fun settingsToUserManualList(): NavDirections =
        ActionOnlyNavDirections(R.id.action_settings_to_user_manual_list)

    public fun settingsToGroup(
      cx: Int,
      cy: Int,
      passiveMode: Boolean
    ): NavDirections = ActionSettingsToGroup(cx, cy, passiveMode)

    public fun settingsToDocumentType(
      cx: Int,
      cy: Int,
      groupId: Int,
      selectedDocumentTypeId: Int,
      passiveMode: Boolean
    ): NavDirections = ActionSettingsToDocumentType(cx, cy, groupId, selectedDocumentTypeId, passiveMode)

    public fun settingsToPriority(
      cx: Int,
      cy: Int,
      PRIORITYVALUE: Int
    ): NavDirections = ActionSettingsToPriority(cx, cy, PRIORITYVALUE)
  }

  /**
   * Holds the screen coordinates and the passive flag for the group action, and never changes them
   * after construction.
   */
  private class ActionSettingsToGroup(
    cx: Int,
    cy: Int,
    passiveMode: Boolean
  ) : NavDirections {
    private val cx: Int

    private val cy: Int

    private val passiveMode: Boolean

    /**
     * The constructor parameters are plain parameters, not properties, so init copies each one
     * into its private val.
     */
    init  {
      this.cx = cx
      this.cy = cy
      this.passiveMode = passiveMode
    }

    override val actionId: Int = R.id.action_settings_to_group

    /**
     * Each read builds a new Bundle, so a caller that changes the returned Bundle does not change
     * the stored values.
     */
    override val arguments: Bundle get() {
      val __result = Bundle()
      __result.putInt("cx", this.cx)
      __result.putInt("cy", this.cy)
      // The destination must read the flag under GroupDialogPassiveMode; a lookup under
      // passiveMode would find nothing.
      __result.putBoolean("GroupDialogPassiveMode", this.passiveMode)
      return __result
    }

    /**
     * Folds the fields in order with factor 31. For example, cx=1, cy=2 and passiveMode=true give
     * (1*31+2)*31+1 = 1024. Larger values wrap silently on Int overflow.
     */
    override fun hashCode(): Int {
      var __result = 0
      __result = 31 * __result + cx
      __result = 31 * __result + cy
      __result = 31 * __result + if (passiveMode) 1 else 0
      return __result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
          return true
      }
      // Returns false for null and for any other class; only an exact class match goes on.
      if (other?.javaClass != javaClass) {
          return false
      }
      // This cast cannot fail, because the class check above has already matched.
      other as ActionSettingsToGroup
      if (cx != other.cx) {
          return false
      }
      if (cy != other.cy) {
          return false
      }
      if (passiveMode != other.passiveMode) {
          return false
      }
      return true
    }

    /**
     * The flag is printed under its Bundle key, while cx and cy use the property names.
     */
    override fun toString(): String =
        "ActionSettingsToGroup(cx=$cx, cy=$cy, GroupDialogPassiveMode=$passiveMode)"
  }

  /**
   * Carries five values: the coordinates, the group id, the selected document type id and a
   * passive flag.
   */
  private class ActionSettingsToDocumentType(
    cx: Int,
    cy: Int,
    groupId: Int,
    selectedDocumentTypeId: Int,
    passiveMode: Boolean
  ) : NavDirections {
    private val cx: Int

    private val cy: Int

    private val groupId: Int

    private val selectedDocumentTypeId: Int

    private val passiveMode: Boolean

    init  {
      this.cx = cx
      this.cy = cy
      this.groupId = groupId
      this.selectedDocumentTypeId = selectedDocumentTypeId
      this.passiveMode = passiveMode
    }

    override val actionId: Int = R.id.action_settings_to_document_type

    override val arguments: Bundle get() {
      val __result = Bundle()
      __result.putInt("cx", this.cx)
      __result.putInt("cy", this.cy)
      // The ids go under capitalised keys, GroupId and SelectedDocumentTypeId, and the flag goes
      // under DocumentTypeDialogPassiveMode.
      __result.putInt("GroupId", this.groupId)
      __result.putInt("SelectedDocumentTypeId", this.selectedDocumentTypeId)
      __result.putBoolean("DocumentTypeDialogPassiveMode", this.passiveMode)
      return __result
    }

    /**
     * Uses the same 31-fold as the group action over all five fields, with passiveMode counted as
     * 1 or 0.
     */
    override fun hashCode(): Int {
      var __result = 0
      __result = 31 * __result + cx
      __result = 31 * __result + cy
      __result = 31 * __result + groupId
      __result = 31 * __result + selectedDocumentTypeId
      __result = 31 * __result + if (passiveMode) 1 else 0
      return __result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
          return true
      }
      if (other?.javaClass != javaClass) {
          return false
      }
      other as ActionSettingsToDocumentType
      if (cx != other.cx) {
          return false
      }
      if (cy != other.cy) {
          return false
      }
      if (groupId != other.groupId) {
          return false
      }
      if (selectedDocumentTypeId != other.selectedDocumentTypeId) {
          return false
      }
      if (passiveMode != other.passiveMode) {
          return false
      }
      return true
    }

    override fun toString(): String =
        "ActionSettingsToDocumentType(cx=$cx, cy=$cy, GroupId=$groupId, SelectedDocumentTypeId=" +
            "$selectedDocumentTypeId, DocumentTypeDialogPassiveMode=$passiveMode)"
  }

  private class ActionSettingsToPriority(
    cx: Int,
    cy: Int,
    PRIORITYVALUE: Int
  ) : NavDirections {
    private val cx: Int

    private val cy: Int

    private val PRIORITYVALUE: Int

    init  {
      this.cx = cx
      this.cy = cy
      this.PRIORITYVALUE = PRIORITYVALUE
    }

    override val actionId: Int = R.id.action_settings_to_priority

    override val arguments: Bundle get() {
      val __result = Bundle()
      __result.putInt("cx", this.cx)
      __result.putInt("cy", this.cy)
      // The value is stored under PRIORITY_VALUE, with an underscore that the parameter name
      // lacks.
      __result.putInt("PRIORITY_VALUE", this.PRIORITYVALUE)
      return __result
    }

    override fun hashCode(): Int {
      var __result = 0
      __result = 31 * __result + cx
      __result = 31 * __result + cy
      __result = 31 * __result + PRIORITYVALUE
      return __result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
          return true
      }
      if (other?.javaClass != javaClass) {
          return false
      }
      other as ActionSettingsToPriority
      if (cx != other.cx) {
          return false
      }
      if (cy != other.cy) {
          return false
      }
      if (PRIORITYVALUE != other.PRIORITYVALUE) {
          return false
      }
      return true
    }

    /**
     * Prints the property name PRIORITYVALUE, not the Bundle key.
     */
    override fun toString(): String =
        "ActionSettingsToPriority(cx=$cx, cy=$cy, PRIORITYVALUE=$PRIORITYVALUE)"
  }
}
