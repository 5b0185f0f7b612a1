/*
 * Answers the NetworkHelper queries from ConnectivityManager's active network info and, for mobile
 * links, from TelephonyManager's network type mapped to a 2G, 3G or 4G class. Every call reads the
 * system services again, and nothing is cached. getType folds a missing or disconnected network
 * into TYPE_NONE, and isConnected and getStringType build on it. The mobile class comes from a
 * reflective call first and falls back to a fixed table on any exception.
 */
package com.garmevex.dictate.rules.helper

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

class NetworkHelperImpl(val context: Context) : NetworkHelper {

    companion object {
        /**
         * Class codes that getNetworkClass results are compared against; TYPE_NONE marks the case
         * where getType finds no connected network.
         */
        const val NETWORK_CLASS_UNKNOWN = 0
        const val NETWORK_CLASS_2_G = 1
        const val NETWORK_CLASS_3_G = 2
        const val NETWORK_CLASS_4_G = 3
        const val TYPE_NONE = -1
    }

    @SuppressLint("MissingPermission")
    private fun getInfo(): NetworkInfo? {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo
    }

    /**
     * Looks up getNetworkClass(int) on TelephonyManager and invokes it with a null receiver, so it
     * succeeds only if that method exists and is static; any failure propagates as an exception to
     * getNetworkClass.
     */
    private fun getNetworkClassReflect(networkType: Int): Int {
        val getNetworkClass = TelephonyManager::class.java.getDeclaredMethod(
            "getNetworkClass",
            Int::class.javaPrimitiveType
        )
        if (!getNetworkClass.isAccessible) {
            getNetworkClass.setAccessible(true)
        }
        return getNetworkClass.invoke(null, networkType) as Int
    }

    private fun getNetworkType(): Int {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return telephonyManager.networkType
    }

    fun getNetworkClass(networkType: Int): Int {
        // A reflective failure is printed and the table below is used instead; a reflective result
        // is returned unchecked, so it may fall outside these constants.
        try {
            return getNetworkClassReflect(networkType)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Types not listed here map to NETWORK_CLASS_UNKNOWN.
        return when (networkType) {
            1 // TelephonyManager.NETWORK_TYPE_GPRS:
                , 2 // TelephonyManager.NETWORK_TYPE_EDGE:
                , 4 // TelephonyManager.NETWORK_TYPE_CDMA:
                , 7 // TelephonyManager.NETWORK_TYPE_1xRTT:
                , 11 // TelephonyManager.NETWORK_TYPE_IDEN:
                , 16 // TelephonyManager.NETWORK_TYPE_GSM:
            -> NETWORK_CLASS_2_G

            3 // TelephonyManager.NETWORK_TYPE_UMTS:
                , 5 // TelephonyManager.NETWORK_TYPE_EVDO_0:
                , 6 // TelephonyManager.NETWORK_TYPE_EVDO_A:
                , 8 // TelephonyManager.NETWORK_TYPE_HSDPA:
                , 9 // TelephonyManager.NETWORK_TYPE_HSUPA:
                , 10 // TelephonyManager.NETWORK_TYPE_HSPA:
                , 12 // TelephonyManager.NETWORK_TYPE_EVDO_B:
                , 14 // TelephonyManager.NETWORK_TYPE_EHRPD:
                , 15 // TelephonyManager.NETWORK_TYPE_HSPAP:
                , 17 // TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            -> NETWORK_CLASS_3_G

            13 // TelephonyManager.NETWORK_TYPE_LTE:
                , 18 // TelephonyManager.NETWORK_TYPE_IWLAN:
            -> NETWORK_CLASS_4_G
            else -> NETWORK_CLASS_UNKNOWN
        }
    }

    override fun isConnected(): Boolean = getType() != TYPE_NONE

    override fun isConnectionFast(): Boolean {
        val info = getInfo()
        // A mobile link is fast only for the 3G or 4G class; Wifi and Ethernet always are, and any
        // other type or no connection is not.
        return if (info != null && info.isConnected) {
            when (info.type) {
                android.net.ConnectivityManager.TYPE_MOBILE -> when (getNetworkClass(
                    getNetworkType()
                )) {
                    NETWORK_CLASS_3_G, NETWORK_CLASS_4_G -> true
                    else -> false
                }
                android.net.ConnectivityManager.TYPE_WIFI, android.net.ConnectivityManager.TYPE_ETHERNET -> true
                else -> false
            }
        } else false
    }

    /**
     * Returns the ConnectivityManager type of the active network, or TYPE_NONE when there is none
     * or it is not connected.
     */
    override fun getType(): Int {
        getInfo()?.let {
            return if (it.isConnected) {
                it.type
            } else {
                TYPE_NONE
            }

        } ?: return TYPE_NONE
    }

    override fun getStringType(): String {
        return when (getType()) {
            android.net.ConnectivityManager.TYPE_MOBILE -> {
                when (getNetworkClass(getNetworkType())) {
                    // The unknown class is reported together with 2G, and the else branch catches
                    // class values outside these constants.
                    NETWORK_CLASS_UNKNOWN, NETWORK_CLASS_2_G -> "Mobile 2G"
                    NETWORK_CLASS_3_G, NETWORK_CLASS_4_G -> "Mobile 3G/4G"
                    else -> "Mobile"
                }
            }
            android.net.ConnectivityManager.TYPE_WIFI -> "Wifi"
            android.net.ConnectivityManager.TYPE_ETHERNET -> "Ethernet"
            android.net.ConnectivityManager.TYPE_WIMAX -> "WiMax"
            else -> "None"
        }
    }

    override fun isMobileConnection(): Boolean {
        getInfo()?.let {
            // The active network must also be connected, so a mobile network that is not connected
            // returns false; the Wifi check below works the same way.
            return it.isConnected && it.type == android.net.ConnectivityManager.TYPE_MOBILE
        } ?: return false
    }

    override fun isWifiConnection(): Boolean {
        getInfo()?.let {
            return it.isConnected && it.type == android.net.ConnectivityManager.TYPE_WIFI
        } ?: return false
    }

}
