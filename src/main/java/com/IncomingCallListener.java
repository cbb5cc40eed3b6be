/*
 * Reacts to phone call state changes. When a call rings, it first checks the number against a
 * block list; on a match it logs the call, shows a message and ends the call. Otherwise it shows a
 * caller-ID overlay with the contact name, location, area and carrier looked up for the number.
 * The overlay is held in a static field shared by every listener instance, and is reset and
 * dropped when the call goes idle or off-hook. A static flag with a three-second reset thread
 * allows only one block-list check per window.
 */
package com;

import android.content.Context;
import android.database.Cursor;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.mobile.number.info.mj.ajater.R;

import id.loc.caller.data_util.EndCallUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class IncomingCallListener extends PhoneStateListener {
    private Context context;
    /**
     * Static, so the throttle applies across all listener instances; blockIfListed clears it and
     * resetTask sets it back.
     */
    private static boolean canProcess = true;
    /**
     * Static, so an idle or off-hook callback can dismiss an overlay that another instance
     * created.
     */
    private static IncomingCallView incomingView;
    private String name;

    private String number;

    private String area;
    private String location;
    private String carrier;

    private int position;

    public IncomingCallListener(Context context) {
        this.context = context;

    }

    @Override
    public void onCallStateChanged(int state, String number) {
        super.onCallStateChanged(state, number);

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (incomingView != null) {
                    incomingView.reset();
                    incomingView = null;
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // Empty or withheld numbers skip both blocking and caller ID.
                if (number == null || "".equals(number)) {
                    return;
                }
                CallSettings callSettings = new CallSettings(context);
                boolean isBlocked = blockIfListed(callSettings, number);
                if (isBlocked) {
                    return;
                }
                // Blocking has already run by this point, so a missing overlay permission only
                // disables caller ID.
                if (!PhoneUtils.canDrawOverlays(context)) {
                    break;
                }
                if (callSettings.isCallerIdEnabled()) {

                    String countryCode = callSettings.getCountryCode();

                    position = callSettings.getCallerIdPosition();

                    name = PhoneUtils.getContactName(context, number);

                    this.number = number;

                    location = PhoneUtils.getGeoDescription(context, number, countryCode);

                    area = PhoneUtils.getNumberDescription(context, number, countryCode);

                    carrier = PhoneUtils.getNumberType(context, number, countryCode);

                    // A view left from an earlier ringing callback is reused instead of stacking a
                    // second overlay.
                    if (incomingView == null)
                        incomingView = new IncomingCallView();

                    incomingView.show(context, position, name, this.number, location, area, carrier);

                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (incomingView != null) {
                    incomingView.reset();
                    incomingView = null;
                }
                break;
        }


    }

    private boolean blockIfListed(CallSettings settings, String number) {
        // Example: a check at t=0 starts the timer, so a ringing callback at t=1s returns false
        // without querying, even for a listed number, until about t=3s.
        if (settings.isCallBlockerEnabled() && canProcess) {
            canProcess = false;
            new Thread(resetTask).start();
            BlockNumberDatabase db = BlockNumberDatabase.getInstance(context);
            String sql = "select * from BlockNumber where number = ?;";
            Cursor cursor = db.getReadableDatabase().rawQuery(sql, new String[]{number});

            try {
                // Only the first matching row is used, and its name fills the toast, log entry and
                // notification.
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String msg = String.format(context.getString(R.string.util_notification_msg), name);
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    sql = "insert into BlockLog(name, number, call_time) values(?, ?, ?);";
                    db.getReadableDatabase().execSQL(sql, new Object[]{name, number,
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())});
                    if (settings.isNotificationEnabled()) {
                        PhoneUtils.showBlockNotification(context, context.getString(R.string.app_name), msg, msg);
                    }
                    EndCallUtil.endCall(context);
                    // Returning true makes the caller skip the caller-ID overlay for this call.
                    return true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            db.close();
        }
        return false;
    }

    //重置计时器
    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Holds the flag closed for three seconds before another block check may run.
                Thread.sleep(3000L);
                canProcess = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    };


}
