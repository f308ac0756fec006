/*
 * Static lookups that each fetch the TelephonyManager system service from the given context and
 * return one network or device value.
 */
package com.calnobex.app.helper;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephoneState {

    public static String getNetworkOperator(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getNetworkOperatorName();
    }

    public static String getPhoneDeivceId(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId requires the READ_PHONE_STATE permission.
        return telManager.getDeviceId();
    }

    public static String getPhoneDeivceContryIso(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Gives the country of the current network, not of the SIM.
        return telManager.getNetworkCountryIso();
    }
}
