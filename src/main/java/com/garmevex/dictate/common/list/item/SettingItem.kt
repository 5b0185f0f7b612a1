package com.garmevex.dictate.common.list.item

/**
 * One row of the settings list. id is the row's index inside its section; the list position, not
 * the id, tells the click handlers which row was tapped.
 */
abstract class SettingItem(val id: Int, val title: String)

// Section title
class SettingsHeaderItem(id: Int, title: String) : SettingItem(id, title)

// A dictation default; shows its value, or the hint while none is chosen
class DictationSettingItem(id: Int, title: String, val value: String?, val hint: String) : SettingItem(id, title)

class SwitchSettingItem(id: Int, title: String, val checked: Boolean) : SettingItem(id, title)

/**
 * A row that shows a value beside its title. plainValue false shows the value as a call to act
 * (such as "Configure") rather than as information.
 */
class ActionSettingItem(id: Int, title: String, val value: String? = null, val plainValue: Boolean = true) : SettingItem(id, title)

class LogOutItem(id: Int, title: String) : SettingItem(id, title)
