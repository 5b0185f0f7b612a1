/*
 * Collects telephony facts from TelephonyManager into one JSON object. It holds network, SIM, MMS
 * and capability fields gated by SIM state and API level, plus identifiers derived from the device
 * ID. The device ID is read only through getDeviceId, which checks READ_PHONE_STATE and turns a
 * denial into an empty string. The TAC and manufacturer ID are its first 8 characters, chosen by
 * phone type.
 */
package app.devicereport;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides access to Android-specific telephony information.
 */
class TelephonyInfo {

  private static String getDeviceId(TelephonyManager telephonyManager, Context context) {
    // A failed permission check and a SecurityException both give the empty string, so callers
    // never see the exception.
    if (PermissionChecker.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
      try {
        return telephonyManager.getDeviceId();
      } catch (SecurityException ex) {
        // ignored
      }
    }
    return "";
  }

  private static String getImei(TelephonyManager manager, Context context) {
    if (isGsmPhone(manager)) {
      return getDeviceId(manager, context);
    } else {
      return "";
    }
  }

  private static String getManufacturerId(TelephonyManager manager, Context context) {
    // On CDMA phones the manufacturer ID is the 8-character prefix of the device ID; other phone
    // types get an empty string.
    if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
      return getDeviceIdPrefix(manager, 8, context);
    }
    return "";
  }

  private static String getPhoneTypeName(TelephonyManager telephonyManager) {
    int phoneType = telephonyManager.getPhoneType();
    switch (phoneType) {
      case TelephonyManager.PHONE_TYPE_GSM:
        return "gsm";
      case TelephonyManager.PHONE_TYPE_CDMA:
        return "cdma";
      case TelephonyManager.PHONE_TYPE_SIP:
        return "sip";
      case TelephonyManager.PHONE_TYPE_NONE:
        return "none";
      default:
        // Unknown phone types are reported by number, for example "id=4".
        return "id=" + phoneType;
    }
  }

  public static JSONObject getPhoneInfo(Context context) throws JSONException {
    TelephonyManager manager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    JSONObject info = new JSONObject();
    info.put("isRoaming", manager.isNetworkRoaming());
    info.put("phoneType", getPhoneTypeName(manager));
    info.put("networkMccMnc", manager.getNetworkOperator());
    info.put("networkOperator", manager.getNetworkOperatorName());
    info.put("networkCountryIso", manager.getNetworkCountryIso());

    // The SIM operator fields are added only for a ready SIM; otherwise these keys are absent.
    if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
      info.put("simMccMnc", manager.getSimOperator());
      info.put("simOperator", manager.getSimOperatorName());
      info.put("simCountryIso", manager.getSimCountryIso());
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Both MMS keys share one try, so a SecurityException on the second call leaves the first
      // key already set.
      try {
        info.put("mmsUaProfUrl", manager.getMmsUAProfUrl());
        info.put("mmsUa", manager.getMmsUserAgent());
      } catch (SecurityException ex) {
        // ignored
      }
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      info.put("isVoiceCapable", manager.isVoiceCapable());
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      try {
        info.put("phoneCount", manager.getPhoneCount());
        info.put("isHearingAidCompatibilitySupported",
            manager.isHearingAidCompatibilitySupported());
        info.put("isTtyModeSupported", manager.isTtyModeSupported());
      } catch (SecurityException ex) {
        // ignored
      }
    }

    // TAC and IMEI are filled only for GSM, and the manufacturer ID only for CDMA. For a given
    // phone type, the keys of the other type are empty strings.
    info.put("tac", getTac(manager, context));
    info.put("manufacturerId", getManufacturerId(manager, context));
    info.put("imei", getImei(manager, context));

    return info;
  }

  /**
   * Returns the first {@code prefixLength} digits of the result of
   * {@link TelephonyManager#getDeviceId()}.
   * <p>
   * On GSM TAC, on CDMA this is the manufacturer ID.
   */
  private static String getDeviceIdPrefix(TelephonyManager manager, int prefixLength,
      Context context) {
    String deviceId = getDeviceId(manager, context);
    // The ID must be longer than the prefix: a 15-digit ID such as 123456789012345 yields
    // 12345678, while an 8-digit ID yields an empty string.
    if (deviceId != null && !"".equals(deviceId) && deviceId.length() > prefixLength) {
      return deviceId.substring(0, prefixLength);
    }
    return "";
  }

  /**
   * TAC is defined on GSM devices to be the first 8 digits of the IMEI, which is the device ID.
   */
  private static String getTac(TelephonyManager manager, Context context) {
    if (isGsmPhone(manager)) {
      return getDeviceIdPrefix(manager, 8, context);
    }
    return "";
  }

  private static boolean isGsmPhone(TelephonyManager manager) {
    return manager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
  }
}
