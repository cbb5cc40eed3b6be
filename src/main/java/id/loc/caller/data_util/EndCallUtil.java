package id.loc.caller.data_util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Ends the ringing call: TelecomManager.endCall (ANSWER_PHONE_CALLS) from API 28, before that the
 * hidden ITelephony.endCall reached by reflection (CALL_PHONE).
 */
public final class EndCallUtil {

    private EndCallUtil() {
    }

    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    public static void endCall(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                // Needs ANSWER_PHONE_CALLS; a SecurityException is caught below.
                telecomManager.endCall();
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Only reached below API 28; getITelephony is private, hence getDeclaredMethod and
                // setAccessible.
                Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
                getITelephony.setAccessible(true);
                Object telephony = getITelephony.invoke(telephonyManager);
                // endCall is looked up on the runtime class, since ITelephony is not in the public
                // SDK.
                telephony.getClass().getMethod("endCall").invoke(telephony);
            }
        } catch (Exception e) {
            // A missing permission or a changed hidden API leaves the call ringing.
            Log.w("EndCallUtil", "endCall failed", e);
        }
    }
}
