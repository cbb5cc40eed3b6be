package id.loc.caller.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.CallSettings;
import com.PhoneUtils;
import com.mobile.number.info.mj.ajater.R;

/**
 * Splash class
 * Check settings and navigate to appropriate activity
 */
public class SplashActivity extends Activity {

    /**
     * Created on the worker thread just before it is read there to pick the next screen.
     */
    private CallSettings settings;

    private TextView descText1, descText2;

    /** Waits three seconds, then starts the next screen; interrupted when this splash is destroyed. */
    private Thread waitThread;

    /**
     * Left empty so back cannot leave the splash while the delayed navigation is pending.
     */
    @Override
    public void onBackPressed() {
        //Do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        descText1 = findViewById(R.id.tvDesc1);
        descText2 = findViewById(R.id.tvDesc2);
        PhoneUtils.applyFonts(
            this,
            new TextView[]{ descText1 },
            new TextView[]{ descText2 },
            null
        );

        PhoneUtils.preloadMetadata(this);

        // Runs off the main thread so the three second wait does not block the UI; startActivity
        // and finish are then called from this worker thread.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);

                    settings = new CallSettings(SplashActivity.this);
                    Intent intent = null;

                    // First run goes through the pre activity, otherwise straight to main
                    if (settings.isFirstRun()) {
                        intent = new Intent(SplashActivity.this, PreActivity.class);
                    } else {
                        intent = new Intent(SplashActivity.this, MainActivity.class);
                    }

                    startActivity(intent);
                    // Passing -1 for both animations replaces the default activity transition.
                    overridePendingTransition(-1, -1);

                    // Finishing removes the splash from the back stack, so back from the next
                    // screen does not return here.
                    finish();

                } catch (InterruptedException e) {
                    // The splash was destroyed (e.g. recreated on rotation) during the wait, so
                    // this thread starts no next screen; a recreated splash starts its own.
                    e.printStackTrace();
                }
            }
        };

        waitThread = new Thread(r);
        waitThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        waitThread.interrupt();
    }

}
