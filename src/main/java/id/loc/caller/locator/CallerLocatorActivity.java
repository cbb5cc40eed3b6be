/*
 * Lets the user type a phone number, then shows the contact photo, name, region, carrier and place
 * for it, and pins that place on a map. onCreate binds the views and builds mapHandler, then asks
 * for the map. When the map is ready, onMapReady geocodes the place of the device's own number on
 * a worker thread and posts to mapHandler. A search action in the number field checks the input
 * and calls showNumber, which fills the header at once and geocodes on a worker thread that
 * reports back through resultHandler, which in turn posts to mapHandler. The worker threads write
 * latitude, longitude, locationName and bounds, and the handlers read them on the main thread.
 */
package id.loc.caller.locator;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PhoneUtils;
import com.CallSettings;
import com.LoadingDialog;
import com.PrefsHelper;
import com.RateLaterListener;
import com.RateOkListener;
import com.DialogAction;
import com.MaterialDialog;
import com.CameraHelper;
import com.MapController;
import com.MapReadyCallback;
import com.MarkerBuilder;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mobile.number.info.mj.ajater.R;
import com.umeng.analytics.MobclickAgent;

import id.loc.caller.data_util.CircleImageView;

/**
 * Screen for finding where a phone number belongs; it implements MapReadyCallback so the map
 * fragment hands it a MapController through onMapReady.
 */
public class CallerLocatorActivity extends FragmentActivity implements MapReadyCallback {

    /**
     * Stays null until onMapReady runs, and mapHandler draws nothing while it is null.
     */
    private MapController mapController;

    /**
     * Set to true in onDestroy; resultHandler and the onMapReady worker check it so they do no
     * work for a destroyed screen.
     */
    boolean destroyed;

    private LoadingDialog loadingDialog;

    /**
     * Created in onCreate; supplies the device's own number, its ISD code and its country code.
     */
    CallSettings phoneInfo;
    /**
     * Main-thread handler that redraws the marker and camera on message 0, using latLng,
     * locationName and bounds as they stand.
     */
    Handler mapHandler;
    /**
     * Written by the geocoding threads and read by showLocation and mapHandler on the main thread.
     */
    String locationName;
    double latitude;
    double longitude;
    LatLng latLng;
    LatLngBounds bounds;
    /**
     * Copied from phoneInfo.getCountryCode() at the end of onCreate and passed to every PhoneUtils
     * number lookup.
     */
    private String countryIso;

    /**
     * The number last passed to showNumber, already carrying its ISD code; the call, SMS, add/edit
     * and block buttons all act on it.
     */
    String phoneNumber;
    /**
     * Kept so the previous bitmap can be recycled when showNumber loads a new one.
     */
    private Bitmap photo;
    private String contactName;
    /**
     * Chooses between adding and editing a contact when the add/edit button is tapped; showNumber
     * sets it from the contact lookup.
     */
    private boolean isNewContact;
    private String region;
    private String carrier;

    private ImageView backButton;
    private TextView titleView;
    private SupportMapFragment mapFragment;
    private RelativeLayout isdCodeLayout;
    public TextView isdCodeView;
    /**
     * The "+" prefix plus the device's ISD code; showNumber gets it prepended to numbers typed
     * without a plus.
     */
    public String isdCode;
    EditText numberInput;
    private ImageView clearButton;
    private LinearLayout loadingLayout;
    private ImageView loadingIcon;
    private TextView loadingText;
    private ObjectAnimator loadingAnimator;
    private LinearLayout noNumberLayout;
    private TextView descView1;
    private TextView descView2;
    private LinearLayout hasNumberLayout1;
    private CircleImageView headView;
    private TextView nameView;
    private TextView locationView;
    private TextView mobileView;
    private LinearLayout hasNumberLayout2;
    private LinearLayout callLayout;
    private TextView callText;
    private LinearLayout smsLayout;
    private TextView smsText;
    private LinearLayout addEditLayout;
    private TextView addEditText;
    private ImageView addEditIcon;
    private LinearLayout blockLayout;
    private TextView blockText;
    private View darkBackground;

    /**
     * Handles only the search action and returns false for any other action so the default
     * handling still runs. A number with a plus needs at least 5 characters with the plus first,
     * so "+12" is too short and "1+234" is an error. A number without one needs at least 3
     * characters and gets isdCode in front, so "555" with isdCode "+1" becomes "+1555". Returning
     * true after a toast keeps the action consumed without starting a lookup.
     */
    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                PhoneUtils.hideKeyboard(view);

                CallerLocatorActivity activity = CallerLocatorActivity.this;
                String phoneNumber = activity.numberInput.getText().toString();
                if (phoneNumber.contains("+")) {
                    if (phoneNumber.length() < 5) {
                        Toast.makeText(CallerLocatorActivity.this, R.string.common_result_number_not_long_enough, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // Checking the rest of the string for another plus rejects input such as
                    // "+12+34".
                    if (!phoneNumber.startsWith("+") || phoneNumber.substring(1, phoneNumber.length()).contains("+")) {
                        Toast.makeText(CallerLocatorActivity.this, R.string.common_result_number_error, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } else {
                    if (phoneNumber.length() < 3) {
                        Toast.makeText(CallerLocatorActivity.this, R.string.common_result_number_not_long_enough, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    phoneNumber = isdCode + phoneNumber;
                }

                showNumber(phoneNumber);
                return true;
            }
            return false;
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stops UI work after this instance's onDestroy.
            if (destroyed) return;
            // Passing an empty string makes showLocation fall back to locationName, which the
            // worker set to the geocoded address on success or to "" on failure, giving the
            // unknown text.
            showLocation("");

            // 1: no geocoding result, 2: result found
            if (msg.what == 1) {
                Toast.makeText(CallerLocatorActivity.this, R.string.common_result_no_result, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                Toast.makeText(CallerLocatorActivity.this, R.string.common_result_obtain_result, Toast.LENGTH_SHORT).show();

                // latLng is rebuilt from the fields the worker filled, because mapHandler reads
                // latLng, locationName and bounds rather than the message.
                latLng = new LatLng(latitude, longitude);
                mapHandler.sendEmptyMessage(0);

                // Ask once for a rating, only while a network is available
                if (!isFinishing()) {
                    // The "has_rated" flag in this preferences file decides whether the rating
                    // prompt may appear at all.
                    SharedPreferences sharedPreferences = getSharedPreferences("studio_lib_preference_", Context.MODE_PRIVATE);
                    boolean hasRated = sharedPreferences.getBoolean("has_rated", false);
                    boolean connectable = false;
                    if (!hasRated) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connectivityManager != null) {
                            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                            if (activeNetwork != null) {
                                connectable = activeNetwork.isAvailable();
                            }
                        }
                        if (connectable) {
                            new MaterialDialog.Builder(CallerLocatorActivity.this)
                                    .title(R.string.rate_support_title)
                                    .content(R.string.rate_supprot_msg)
                                    .negativeText(R.string.rate_supprot_cancel)
                                    .cancelable()
                                    .autoDismiss()
                                    .positiveText(R.string.rate_supprot_OK)
                                    .onPositive(new RateOkListener(CallerLocatorActivity.this))
                                    .onNegative(new RateLaterListener())
                                    .show();
                            // Runs right after show(), before the user has chosen either button.
                            PrefsHelper.put(CallerLocatorActivity.this, "has_rated");
                        }

                    }
                }


            }

            // Reached for every message code, so the spinner stops whether or not a result was
            // found.
            setLoadingVisible(false);
        }
    };

    /**
     * Shows the first non-empty value of the argument, then locationName, then the localized
     * unknown string; for example, showLocation("") with locationName "Paris, France" shows
     * "Paris, France".
     */
    private void showLocation(String location) {
        if (location != null && !"".equals(location)) {
            locationView.setText(location);
        } else if (locationName != null && !"".equals(locationName)) {
            locationView.setText(locationName);
        } else {
            locationView.setText(R.string.common_unknown);
        }
    }

    /**
     * The animator is started and cancelled together with the layout so the icon does not keep
     * spinning while hidden; INVISIBLE keeps the layout's space.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingAnimator.start();
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingAnimator.cancel();
            loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onMapReady(MapController mapController) {
        this.mapController = mapController;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    latitude = 0;
                    longitude = 0;
                    // The device's own number is looked up by the place it belongs to, as a
                    // searched number is; a number with no known place is not geocoded.
                    locationName = PhoneUtils.getGeoDescription(CallerLocatorActivity.this, phoneInfo.getPhoneNumber(), countryIso);
                    // The description is compared with the localized unknown string, so the check
                    // follows the device language.
                    if (locationName.equals(getString(R.string.common_unknown))) return;
                    PhoneUtils.GeoResult geometry = PhoneUtils.geocodeAddress(locationName);
                    // Checked after the blocking geocode call so a screen destroyed meanwhile gets
                    // no toast and no redraw.
                    if (destroyed) return;
                    if (geometry == null) {
                        // Toasts must be shown from the main thread, so the worker posts this one
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CallerLocatorActivity.this, R.string.common_result_no_result, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    latitude = geometry.lat;
                    longitude = geometry.lng;
                    locationName = geometry.address;

                    LatLng northeast = new LatLng(geometry.northEastLat, geometry.northEastLng);
                    LatLng southwest = new LatLng(geometry.southWestLat, geometry.southWestLng);
                    // The two corners become the area that mapHandler fits the camera to.
                    bounds = LatLngBounds.builder().include(northeast).include(southwest).build();

                    latLng = new LatLng(latitude, longitude);
                    // Posted straight to mapHandler rather than through resultHandler, so this
                    // first lookup shows no toast, no rating prompt and does not touch the
                    // spinner.
                    mapHandler.sendEmptyMessage(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
        return;
    }

    /**
     * Must run on the main thread because it updates views; it fills the header from local lookups
     * and then starts the network geocode.
     */
    final void showNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        noNumberLayout.setVisibility(View.GONE);
        hasNumberLayout1.setVisibility(View.VISIBLE);
        hasNumberLayout2.setVisibility(View.VISIBLE);
        setLoadingVisible(true);

        // The old bitmap is recycled before the field is replaced; headView then gets the new
        // photo or the default head.
        if (photo != null) photo.recycle();
        photo = PhoneUtils.getContactPhoto(this, phoneNumber);
        contactName = PhoneUtils.getContactName(this, phoneNumber);

        if (photo == null) {
            headView.setImageResource(R.drawable.locator_default_head);
        } else {
            headView.setImageBitmap(photo);
        }
        // A null or empty contact name means no stored contact, so the number stands in as the
        // name and the button offers to add it.
        if (contactName == null || "".equals(contactName)) {
            nameView.setText(phoneNumber);
            addEditIcon.setImageResource(R.drawable.common_func_add);
            addEditText.setText(R.string.common_func_add);
            isNewContact = true;
        } else {
            nameView.setText(contactName);
            addEditIcon.setImageResource(R.drawable.common_func_edit);
            addEditText.setText(R.string.common_func_edit);
            isNewContact = false;
        }
        region = PhoneUtils.getNumberDescription(this, phoneNumber, countryIso);
        carrier = PhoneUtils.getNumberType(this, phoneNumber, countryIso);
        // Builds "region - carrier" with the unknown string in place of an empty part; for
        // example, region "California" and no carrier give "California - " followed by the unknown
        // text.
        String str = "";

        if (region != null && !"".equals(region)) {
            str += region;
        } else {
            str += getString(R.string.common_unknown);
        }
        if (carrier != null && !"".equals(carrier)) {
            str += " - " + carrier;
        } else {
            str += " - " + getString(R.string.common_unknown);
        }

        if (!"".equals(str)) {
            mobileView.setText(str);
        } else {
            mobileView.setText(R.string.common_unknown);
        }

        // Final so the worker thread can capture it; this is the text sent to the geocoder.
        final String loc = PhoneUtils.getGeoDescription(this, phoneNumber, countryIso);
        showLocation(loc);
        // A null or unknown place is never geocoded, and the spinner started above is stopped
        // here.
        if (loc == null || loc.equals(getString(R.string.common_unknown))) {
            Toast.makeText(CallerLocatorActivity.this, R.string.common_result_no_loc, Toast.LENGTH_SHORT).show();
            setLoadingVisible(false);
            return;
        }

        if (!PhoneUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.common_result_no_net, Toast.LENGTH_SHORT).show();
            setLoadingVisible(false);
            return;
        }
        // Runs on a worker thread because geocodeAddress blocks. Results come back only through
        // resultHandler: what 1 means no result (also when the lookup throws) and what 2 means
        // latitude, longitude, locationName and bounds are filled in.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared first so a failed lookup leaves no coordinates or name from an
                    // earlier number for resultHandler to show.
                    latitude = 0;
                    longitude = 0;
                    locationName = "";
                    PhoneUtils.GeoResult geometry = PhoneUtils.geocodeAddress(loc);
                    if (geometry == null) {
                        resultHandler.sendEmptyMessage(1);
                        return;
                    }
                    latitude = geometry.lat;
                    longitude = geometry.lng;
                    locationName = geometry.address;
                    LatLng northeast = new LatLng(geometry.northEastLat, geometry.northEastLng);
                    LatLng southwest = new LatLng(geometry.southWestLat, geometry.southWestLng);
                    bounds = LatLngBounds.builder().include(northeast).include(southwest).build();
                    // Sent only after all four fields are written, since the handler reads them
                    // once the message arrives.
                    resultHandler.sendEmptyMessage(2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    resultHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Dims the screen behind a dialog; the ISD code button turns it on when it opens the loading
     * dialog.
     */
    public final void setDarkBgVisible(boolean visible) {
        if (visible) {
            darkBackground.setVisibility(View.VISIBLE);
        } else {
            darkBackground.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caller_locator);
        backButton = (ImageView) findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tvTitle);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.frgMap);
        mapFragment.getMapAsync(this);
        isdCodeLayout = (RelativeLayout) findViewById(R.id.layoutIsdCode);
        isdCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, with the dark background shown behind it.
                loadingDialog = new LoadingDialog(CallerLocatorActivity.this, 3);
                loadingDialog.show();
                setDarkBgVisible(true);
            }
        });
        isdCodeView = (TextView) findViewById(R.id.tvIsdCode);
        numberInput = (EditText) findViewById(R.id.etNumber);
        numberInput.setOnEditorActionListener(editorListener);
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field holds text.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton = (ImageView) findViewById(R.id.ivRemove);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberInput.setText("");
            }
        });
        clearButton.setVisibility(View.INVISIBLE);
        loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);
        loadingIcon = (ImageView) findViewById(R.id.ivLoading);
        // One full turn every 2000 ms at constant speed, repeating until setLoadingVisible(false)
        // or onDestroy cancels it.
        loadingAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0, 360).setDuration(2000);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        loadingAnimator.setRepeatMode(ObjectAnimator.RESTART);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        setLoadingVisible(false);
        noNumberLayout = (LinearLayout) findViewById(R.id.layoutNoNumber);
        noNumberLayout.setVisibility(View.VISIBLE);
        descView1 = (TextView) findViewById(R.id.tvDesc1);
        descView2 = (TextView) findViewById(R.id.tvDesc2);
        hasNumberLayout1 = (LinearLayout) findViewById(R.id.layoutHasNumber1);
        hasNumberLayout1.setVisibility(View.GONE);
        headView = (CircleImageView) findViewById(R.id.ivHead);
        nameView = (TextView) findViewById(R.id.tvName);
        locationView = (TextView) findViewById(R.id.tvLoc);
        mobileView = (TextView) findViewById(R.id.tvMobile);
        hasNumberLayout2 = (LinearLayout) findViewById(R.id.layoutHasNumber2);
        hasNumberLayout2.setVisibility(View.GONE);
        callLayout = (LinearLayout) findViewById(R.id.layoutCall);
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.callNumber(CallerLocatorActivity.this, phoneNumber);
            }
        });
        callText = (TextView) findViewById(R.id.tvCall);
        smsLayout = (LinearLayout) findViewById(R.id.layoutSMS);
        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.sendSms(CallerLocatorActivity.this, phoneNumber);
            }
        });
        smsText = (TextView) findViewById(R.id.tvSMS);
        addEditLayout = (LinearLayout) findViewById(R.id.layoutAddEdit);
        addEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNewContact) {
                    PhoneUtils.addContact(CallerLocatorActivity.this, phoneNumber);
                } else {
                    PhoneUtils.editContact(CallerLocatorActivity.this, phoneNumber);
                }
            }
        });

        addEditIcon = (ImageView) findViewById(R.id.ivAddEdit);
        addEditText = (TextView) findViewById(R.id.tvAddEdit);
        blockLayout = (LinearLayout) findViewById(R.id.layoutBlock);
        blockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CallerLocatorActivity activity = CallerLocatorActivity.this;
                // The block dialog opens only when PhoneUtils accepts the current number.
                if (!PhoneUtils.isValidNumber(activity, phoneNumber)) {
                    return;
                }
                new MaterialDialog.Builder(activity).title(R.string.common_add_block_title).content(activity.getString(R.string.common_add_block_number) + phoneNumber).showInput().allowEmptyInput().dismissListener((new MaterialDialog.DismissListener() {

                }
                )).negativeText(R.string.common_cancel).cancelable().positiveText(R.string.common_add).onPositive(new MaterialDialog.ButtonClickListener() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The typed text goes to blockNumber together with the number; empty input
                        // falls back to the number itself, which allowEmptyInput permits.
                        String n = dialog.inputView.getText().toString();
                        if (n.length() == 0) n = phoneNumber;
                        PhoneUtils.blockNumber(activity, phoneNumber, n);
                    }
                }).show();
            }
        });
        blockText = (TextView) findViewById(R.id.tvBlock);
        darkBackground = findViewById(R.id.viewDarkBg);
        darkBackground.setVisibility(View.INVISIBLE);
        PhoneUtils.applyFonts(this, new TextView[]{titleView, descView1, descView2, loadingText, nameView, callText, smsText, addEditText, blockText,}, new TextView[]{isdCodeView, locationView, mobileView,}, new EditText[]{numberInput,});
        isNewContact = true;
        phoneInfo = new CallSettings(this);
        // For example, an ISD code of 62 gives "+62", and the label then shows the country code, a
        // space and "+62".
        isdCode = "+" + phoneInfo.getIsdCode();
        isdCodeView.setText(phoneInfo.getCountryCode() + " " + isdCode);
        // Built on the main thread so the worker threads can post redraws to it.
        mapHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (mapController == null) return;
                    // Earlier markers are cleared, so only the latest looked-up place is pinned.
                    mapController.clear();
                    MarkerBuilder markerBuilder = new MarkerBuilder().position(latLng);
                    markerBuilder.title = locationName;
                    mapController.addMarker(markerBuilder);
                    // The camera fits the bounds set by the same lookup that set latLng.
                    mapController.moveCamera(CameraHelper.forBounds(bounds));
                }
            }
        };
        destroyed = false;
        // Read by showNumber and the onMapReady worker, both of which run after onCreate has set
        // it.
        countryIso = phoneInfo.getCountryCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy so pending handler messages and the geocoding threads stop
        // updating this screen; the animator is cancelled so it no longer holds the icon.
        destroyed = true;
        loadingAnimator.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent session tracking needs onPause and onResume called in pairs with the
        // activity lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
