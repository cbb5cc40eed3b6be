/*
 * Home screen: five entries that each open a screen, plus a promotion card. On its first creation
 * in a process it also registers a call-state listener with the telephony service.
 */
package id.loc.caller.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

import com.AdData;
import com.IncomingCallListener;
import com.PromoteManager;
import com.mobile.number.info.mj.ajater.R;

import id.loc.caller.area.code.AreaCodeActivity;
import id.loc.caller.block.BlockActivity;
import id.loc.caller.contact.ContactActivity;
import id.loc.caller.locator.CallerLocatorActivity;
import id.loc.caller.setting.SettingActivity;
import promote.view.PromoteIcon1CardView;

/**
 * Main class
 * Entries to every screen, the incoming call listener and the icon promotion
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so the listener is registered once per process however often this screen opens.
     */
    private static IncomingCallListener callListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // All five entries share this activity's onClick, which picks the target screen by view
        // id.
        findViewById(R.id.tvCallerLocator).setOnClickListener(this);
        findViewById(R.id.tvContact).setOnClickListener(this);
        findViewById(R.id.tvBlock).setOnClickListener(this);
        findViewById(R.id.tvAreaCode).setOnClickListener(this);
        findViewById(R.id.tvSetting).setOnClickListener(this);

        if (callListener == null) {
            // The application context is used because the static field outlives this activity.
            // Holding the activity there would keep it from being released.
            callListener = new IncomingCallListener(getApplicationContext());
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_CALL_STATE makes the telephony service report ringing, off-hook and idle
            // changes to the listener.
            telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        PromoteIcon1CardView promoteView = findViewById(R.id.promoteView);
        // A null result means there is nothing to promote, and the card is hidden.
        final AdData adData = PromoteManager.getPromote(this);
        if (adData != null) {
            promoteView.setXmlLayout(0);
            promoteView.setIv(adData.bitmap);
            promoteView.setTv(adData.title);
            promoteView.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the store page of the promoted package, not of this app.
                    PromoteManager.openMarket(MainActivity.this, adData.pkg);
                }
            });
            promoteView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the empty card takes no space in the layout.
            promoteView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Class<?> screen;
        switch (v.getId()) {
            case R.id.tvCallerLocator:
                screen = CallerLocatorActivity.class;
                break;
            case R.id.tvContact:
                screen = ContactActivity.class;
                break;
            case R.id.tvBlock:
                screen = BlockActivity.class;
                break;
            case R.id.tvAreaCode:
                screen = AreaCodeActivity.class;
                break;
            // tvSetting is the only other registered id, so it lands here.
            default:
                screen = SettingActivity.class;
                break;
        }
        startActivity(new Intent(this, screen));
    }
}
