/*
 * Shows and edits the caller settings. On creation it reads the caller id, position, blocker and
 * notification values from CallSettings, finds the views, sets each toggle icon to on or off and
 * wires the click handlers. Each toggle flips its local boolean, writes it straight into
 * settings.prefs with a synchronous commit and swaps the icon. The position picker stores the
 * chosen list index and redraws. refreshDisplay fills the position and country labels from stored
 * values; it runs on every resume and after each position choice. The country row opens a loading
 * dialog over a dark backdrop that this class never hides again itself.
 */
package id.loc.caller.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MaterialDialog;
import com.CallSettings;
import com.DialogAction;
import com.LoadingDialog;
import com.PhoneUtils;
import com.mobile.number.info.mj.ajater.R;

/**
 * Activity to view settings
 */
public class SettingActivity extends Activity {

    private ImageView backButton;
    private TextView titleText;

    /** Caller id */
    public CallSettings settings;
    /**
     * Copy of the stored caller id flag, taken once in onCreate. Clicks flip this copy and write
     * it back, so the icon follows this field rather than a fresh read.
     */
    private boolean callerIdEnabled;
    private TextView callerIdText;
    private ImageView callerIdIcon;

    /** Caller id position */
    private LinearLayout callerIdPositionLayout;
    private TextView callerIdPositionText, callerIdPositionInfoText;
    /**
     * Index into the setting_position_content array. It is loaded in onCreate and replaced by each
     * item picked, and refreshDisplay indexes the array with it, so a stored value outside the
     * array's range would throw.
     */
    int callerIdPosition;

    /** Call Blocker */
    private boolean callBlockerEnabled;
    private TextView callBlockerText;
    private ImageView callBlockerIcon;

    /** Notification */
    private boolean notificationEnabled;
    private TextView notificationText;
    private ImageView notificationIcon;

    /** Country */
    private LinearLayout countryLayout;
    private TextView countryText;
    public TextView countryInfoText;

    /** View */
    private View darkBackground;
    private LoadingDialog countryDialog;

    /**
     * Fills the two info labels from current state. It needs the views found in onCreate, which
     * holds because it only runs from onResume (after onCreate) and from the position picker. The
     * position label reads the field, while the country label reads settings each time.
     */
    public final void refreshDisplay() {
        //Caller id position
        String[] positionStrings = getResources().getStringArray(R.array.setting_position_content);
        callerIdPositionInfoText.setText(positionStrings[callerIdPosition]);

        //Country
        String iso = settings.getCountryCode();
        String isdCode = settings.getIsdCode();
        // For example, iso "GB" and ISD code "44" give "GB +44"; a null from either getter would
        // appear as the text null.
        String country = iso + " +" + isdCode;
        countryInfoText.setText(country);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the view keeps its space in the layout. Within this
     * class only the country row shows it, and only onCreate hides it.
     */
    public final void setDarkBackgroundVisible(boolean visible) {
        darkBackground.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        //*** Settings
        settings = new CallSettings(this);
        // Values are read only here. Later changes to the stored settings are not reflected in the
        // toggles or the position field until the screen is recreated.
        callerIdEnabled = settings.isCallerIdEnabled();
        callerIdPosition = settings.getCallerIdPosition();
        callBlockerEnabled = settings.isCallBlockerEnabled();
        notificationEnabled = settings.isNotificationEnabled();

        //UI Controls
        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Title text
        titleText = findViewById(R.id.tvTitle);

        //Caller id
        callerIdText = findViewById(R.id.tvCallerId);
        callerIdIcon = findViewById(R.id.ivCallerId);
        if (callerIdEnabled) {
            callerIdIcon.setImageResource(R.drawable.setting_on);
        } else {
            callerIdIcon.setImageResource(R.drawable.setting_off);
        }
        callerIdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enabling caller id needs the overlay permission first
                if (!settings.isCallerIdEnabled() && !PhoneUtils.canDrawOverlays(SettingActivity.this)) {
                    new MaterialDialog.Builder(SettingActivity.this)
                            .content(R.string.perm_draw_content)
                            .cancelable()
                            .negativeText(R.string.common_deny)
                            .autoDismiss()
                            .onNegative(new MaterialDialog.ButtonClickListener() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    Toast.makeText(SettingActivity.this, R.string.perm_draw_after_deny_toast, Toast.LENGTH_SHORT).show();
                                }
                            })
                            .positiveText(R.string.common_agree)
                            .onPositive(new MaterialDialog.ButtonClickListener() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // The overlay permission settings action exists from Android
                                    // 6.0 (API 23); on older versions agreeing does nothing.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        Intent intent = new Intent(
                                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                Uri.parse("package:" + getPackageName()));
                                        startActivity(intent);
                                    }
                                }
                            })
                            .show();
                    // Returns without toggling, so after granting the permission the user must tap
                    // the icon again to enable caller id.
                    return;
                }

                // Flips and persists in one step. commit writes synchronously on the UI thread and
                // its result is ignored, so the icon changes even if the write fails.
                callerIdEnabled = !callerIdEnabled;
                SharedPreferences.Editor editor = settings.prefs.edit();
                editor.putBoolean("KEY_CALLER_ID", callerIdEnabled);
                editor.commit();

                if (callerIdEnabled) {
                    callerIdIcon.setImageResource(R.drawable.setting_on);
                } else {
                    callerIdIcon.setImageResource(R.drawable.setting_off);
                }
            }
        });

        //Caller id position
        callerIdPositionLayout = findViewById(R.id.layoutCallerIdPosition);
        callerIdPositionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(SettingActivity.this)
                        .title(R.string.setting_position_title)
                        .items(R.array.setting_position_content);

                builder.itemsCallback(new MaterialDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // position is an index in the same array that refreshDisplay reads. For
                        // example, picking the second item stores 1, and the label then shows that
                        // array's entry 1.
                        callerIdPosition = position;
                        SharedPreferences.Editor editor = settings.prefs.edit();
                        editor.putInt("KEY_CALLER_ID_POSITION", callerIdPosition);
                        editor.commit();
                        refreshDisplay();
                    }
                }).show();
            }
        });
        callerIdPositionText = findViewById(R.id.tvCallerIdPosition);
        callerIdPositionInfoText = findViewById(R.id.tvCallerIdPositionInfo);

        //Call blocker
        callBlockerText = findViewById(R.id.tvCallBlocker);
        callBlockerIcon = findViewById(R.id.ivCallBlocker);
        if (callBlockerEnabled) {
            callBlockerIcon.setImageResource(R.drawable.setting_on);
        } else {
            callBlockerIcon.setImageResource(R.drawable.setting_off);
        }
        callBlockerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle-and-commit pattern as caller id, but with no permission check.
                callBlockerEnabled = !callBlockerEnabled;
                SharedPreferences.Editor editor = settings.prefs.edit();
                editor.putBoolean("KEY_CALL_BLOCKER", callBlockerEnabled);
                editor.commit();

                if (callBlockerEnabled) {
                    callBlockerIcon.setImageResource(R.drawable.setting_on);
                } else {
                    callBlockerIcon.setImageResource(R.drawable.setting_off);
                }
            }
        });

        //Notification
        notificationText = findViewById(R.id.tvNotification);
        notificationIcon = findViewById(R.id.ivNotification);
        if (notificationEnabled) {
            notificationIcon.setImageResource(R.drawable.setting_on);
        } else {
            notificationIcon.setImageResource(R.drawable.setting_off);
        }
        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationEnabled = !notificationEnabled;
                SharedPreferences.Editor editor = settings.prefs.edit();
                editor.putBoolean("KEY_NOTIFICATION", notificationEnabled);
                editor.commit();

                if (notificationEnabled) {
                    notificationIcon.setImageResource(R.drawable.setting_on);
                } else {
                    notificationIcon.setImageResource(R.drawable.setting_off);
                    // Turning notifications off also removes any shown notification; turning them
                    // on posts nothing here.
                    PhoneUtils.cancelNotification(SettingActivity.this);
                }
            }
        });

        //Country
        countryLayout = findViewById(R.id.layoutCountry);
        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap and the previous reference is dropped; the
                // dark background is shown once the dialog is up.
                countryDialog = new LoadingDialog(SettingActivity.this, 2);
                countryDialog.show();
                setDarkBackgroundVisible(true);
            }
        });
        countryText = findViewById(R.id.tvCountry);
        countryInfoText = findViewById(R.id.tvCountryInfo);

        //Dark background
        darkBackground = findViewById(R.id.viewDarkBg);
        // Starts hidden until the country row is tapped.
        darkBackground.setVisibility(View.INVISIBLE);

        //*** Set font
        PhoneUtils.applyFonts(
            this,
            new TextView[]{
                titleText
            },
            new TextView[]{
                callerIdText, callerIdPositionText, callerIdPositionInfoText,
                callBlockerText, notificationText, countryText, countryInfoText
            },
            null
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every resume, including the first one after onCreate, so the labels reflect
        // any position or country stored while this screen was in the background.
        refreshDisplay();
    }

}
