package com.garmevex.dictate.rules.domain.request

const val SERVER_ADDRESS = "https://app.example"
const val SERVER_ADDRESS_DEV = "https://staging.app.example"
const val APP_EULA = "https://static.app.example/EULA.html"
const val APP_MANUALS_S3 = "https://static.app.example/user-manual/"
const val APP_TERMS = "https://app.example/terms"
/**
 * The production host, or the server that SERVER_ADDRESS_PROPERTY names; develop mode does not change it.
 */
val WEBSOCKET_ADDRESS: String get() = "${System.getProperty(SERVER_ADDRESS_PROPERTY) ?: SERVER_ADDRESS}/monitor"
const val S3_AMAZON_ADDRESS = "https://s3-eu-west-1.amazonaws.com"

/**
 * System property that points every request at another server, such as the stand-in on this machine.
 */
const val SERVER_ADDRESS_PROPERTY = "dictate.server.address"

/**
 * System property that points the user manuals at another host, such as the server stand-in.
 */
const val USER_MANUAL_ADDRESS_PROPERTY = "dictate.usermanual.address"

fun userManualAddress(): String = System.getProperty(USER_MANUAL_ADDRESS_PROPERTY) ?: "https://static.example/user-manual/"

// Uses the server the property names, else the staging server when develop mode is enabled.
fun checkDevelopMode(): String {
  System.getProperty(SERVER_ADDRESS_PROPERTY)?.let { return it }
  val developMode = DevelopMode.instance.enabled
  return if (developMode) SERVER_ADDRESS_DEV else SERVER_ADDRESS
}

/**
 * These compare the constant SERVER_ADDRESS, so develop mode has no effect on them.
 */
fun isServerAddressProductionOrRocks() = isServerAddressProduction() || isServerAddressRocks()

fun isServerAddressProduction(): Boolean = SERVER_ADDRESS == "https://app.example"

fun isServerAddressRocks(): Boolean = SERVER_ADDRESS == "https://test.app.example"
