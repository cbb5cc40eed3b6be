/*
 * Shows the start screen. A tap on its start view asks for the permissions the app works with, and
 * the call-log and answer-calls permissions join the list from Android 9 on. Whatever the user
 * answers, the activity marks the first run as done in the shared settings, opens MainActivity and
 * closes itself.
 */
package id.loc.caller.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.CallSettings;
import com.mobile.number.info.mj.ajater.R;

/**
 * Pre class
 * First run: asks for the permissions the app uses, then navigates to main
 */
public class PreActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre);

        findViewById(R.id.tvStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call log gives the ringing number and answer-calls ends a call from Android 9 on
                String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        ? new String[]{
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_CALL_LOG,
                            Manifest.permission.ANSWER_PHONE_CALLS }
                        : new String[]{
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION };
                // Every result, whatever its request code, reaches onRequestPermissionsResult
                // below, and the code 1 is not read there.
                ActivityCompat.requestPermissions(PreActivity.this, permissions, 1);
            }
        });
    }

    /**
     * Granted or not, the first run is over once the request answers.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Clears KEY_FIRST_RUN whether or not any permission was granted; apply writes it in the
        // background without blocking the UI thread.
        new CallSettings(this).prefs.edit().putBoolean("KEY_FIRST_RUN", false).apply();
        startActivity(new Intent(this, MainActivity.class));
        // finish takes this screen off the back stack, so Back from MainActivity does not return
        // to it.
        finish();
    }
}
