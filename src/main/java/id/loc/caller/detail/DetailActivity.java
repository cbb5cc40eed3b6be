/*
 * Shows details for one phone number taken from the intent: contact photo and name, area and
 * carrier, a geographic description and a map marker. onCreate binds the views, wires the copy,
 * call, SMS, add/edit contact and block actions, and requests the map asynchronously. onMapReady
 * then fills in the contact and number details and, when a description exists and the network is
 * up, starts a LocationLoader thread. That thread writes latitude, longitude, address and bounds
 * into package fields and posts message 1 or 2 to messageHandler, which updates the map and text
 * and stops the loading spinner. The finished flag makes messages that arrive after onDestroy do
 * nothing.
 */
package id.loc.caller.detail;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.CallSettings;
import com.CameraHelper;
import com.MapController;
import com.MapReadyCallback;
import com.MarkerBuilder;
import com.MaterialDialog;
import com.PhoneUtils;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mobile.number.info.mj.ajater.R;
import com.umeng.analytics.MobclickAgent;

import id.loc.caller.data_util.CircleImageView;

public class DetailActivity extends FragmentActivity implements MapReadyCallback {

    private ImageView backButton;

    private TextView numberText;

    private ImageView copyButton;

    private CircleImageView headImage;

    private ImageView headRing;

    private TextView nameText;

    private TextView locationText;

    private TextView mobileText;

    private LinearLayout callLayout;

    private TextView callText;

    private LinearLayout smsLayout;

    private TextView smsText;

    private LinearLayout editLayout;

    private ImageView editIcon;

    private TextView editText;

    private LinearLayout blockLayout;

    private TextView blockText;

    private SupportMapFragment mapFragment;

    private LinearLayout loadingLayout;

    private ImageView loadingImage;

    private TextView loadingText;

    private Bitmap photo;

    private String contactName;

    private String area;

    private String carrier;

    /**
     * True when the number has no contact name; the edit button's click handler reads it to choose
     * between adding and editing a contact. Set to true in onCreate and recomputed in onMapReady.
     */
    private boolean addMode;

    /**
     * 国家代码
     */
    private String countryCode;

    /** 手机号码 */
    String phoneNumber;

    /** 纬度 */
    double latitude;

    /** 经度 */
    double longitude;

    /** 查询到的具体地址 */
    String address;

    /** 查询结果的矩形区域 */
    LatLngBounds bounds;

    /**
     * Null until onMapReady stores it; the handler checks it before drawing.
     */
    private MapController map;

    /**
     * Built in onCreate; setLoading and onDestroy both use it without a null check, so neither may
     * run before it is built.
     */
    private ObjectAnimator rotateAnimator;

    //是否处于关闭状态
    private boolean finished;

    /**
     * 处理地址查询结果
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {

        // Message codes come from LocationLoader: 1 means no coordinates (including a thrown
        // lookup), 2 means latitude, longitude, address and bounds have all been set.
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Set in onDestroy, so results that arrive after the activity is gone touch no views.
            if (finished) {
                return;
            }
            // Passing an empty string makes setLocationText show the address field, which
            // LocationLoader fills on success and clears to empty at the start of each lookup, so
            // a failed lookup ends with the common_unknown text.
            setLocationText("");
            if (msg.what == 1) {
                Toast.makeText(DetailActivity.this, R.string.common_result_no_result, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                Toast.makeText(DetailActivity.this, R.string.common_result_obtain_result, Toast.LENGTH_SHORT).show();
                if (map != null) {
                    LatLng latLng = new LatLng(latitude, longitude);
                    // Removes earlier markers so the map shows only this result, then frames the
                    // whole result area rather than just the point.
                    map.clear();
                    MarkerBuilder marker = new MarkerBuilder().position(latLng);
                    marker.title = address;
                    map.addMarker(marker);
                    map.moveCamera(CameraHelper.forBounds(bounds));
                }
            }
            // Reached for every message code, so the spinner started in onMapReady stops once any
            // result is handled.
            setLoading(false);
        }
    };

    /**
     * 更新地址显示
     * @Method: setLocationText
     */
    private void setLocationText(String text) {
        // Null or empty input falls back to the address field and then to common_unknown, e.g. ""
        // with address "X" shows X, and "" with address "" shows common_unknown.
        if (text == null || "".equals(text)) {
            if (address != null && !"".equals(address)) {
                locationText.setText(address);
                return;
            }
            locationText.setText(R.string.common_unknown);
            return;
        }
        locationText.setText(text);
    }

    /**
     * 设定是否处于加载态
     * @Method: setLoading
     */
    private void setLoading(boolean isLoading) {
        // The rotation repeats without end, so it must be cancelled; INVISIBLE hides the overlay
        // but keeps its layout space.
        if (isLoading) {
            rotateAnimator.start();
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            rotateAnimator.cancel();
            loadingLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onMapReady(MapController map) {
        // Stored before the thread starts so the handler can draw on it.
        this.map = map;

        final String number = phoneNumber;

        // Every early return below clears the loading state itself; on the thread path the handler
        // clears it instead.
        setLoading(true);

        // Recycles any bitmap from an earlier call before the reference is replaced.
        if (photo != null) {
            photo.recycle();
        }

        photo = PhoneUtils.getContactPhoto(DetailActivity.this, number);

        contactName = PhoneUtils.getContactName(DetailActivity.this, number);

        // Without a contact photo the default head is shown and the ring around it is hidden.
        if (photo == null) {
            headImage.setImageResource(R.drawable.detail_default_head);
            headRing.setVisibility(View.INVISIBLE);
        } else {
            headImage.setImageBitmap(photo);
            headRing.setVisibility(View.VISIBLE);
        }

        // 若无联系人姓名则显示添加按钮
        if (contactName == null || "".equals(contactName)) {
            // The bare number stands in for the missing name, and the button switches to add mode.
            nameText.setText(number);
            editIcon.setImageResource(R.drawable.common_func_add);
            editText.setText(R.string.common_func_add);
            addMode = true;
        } else {
            nameText.setText(contactName);
            editIcon.setImageResource(R.drawable.common_func_edit);
            editText.setText(R.string.common_func_edit);
            addMode = false;
        }

        area = PhoneUtils.getNumberDescription(DetailActivity.this, number, countryCode);

        carrier = PhoneUtils.getNumberType(DetailActivity.this, number, countryCode);

        // Builds "area - carrier", putting common_unknown in place of either part that is null or
        // empty, e.g. area X with no carrier gives "X - " followed by common_unknown.
        String detailStr = "";
        if (area == null || "".equals(area)) {
            detailStr += "" + getString(R.string.common_unknown);
        } else {
            detailStr += "" + area;
        }
        if (carrier == null || "".equals(carrier)) {
            detailStr += " - " + getString(R.string.common_unknown);
        } else {
            detailStr += " - " + carrier;
        }

        if (!"".equals(detailStr)) {
            mobileText.setText(detailStr);
        } else {
            mobileText.setText(R.string.common_unknown);
        }

        // This local shadows the address field; the field is written only by LocationLoader with
        // the geocoded address.
        String address = PhoneUtils.getGeoDescription(DetailActivity.this, number, countryCode);

        setLocationText(address);

        // A missing description, or one equal to the localized common_unknown string, means there
        // is nothing to geocode, so no thread is started.
        if (address == null || address.equals(getString(R.string.common_unknown))) {
            Toast.makeText(DetailActivity.this, R.string.common_result_no_loc, Toast.LENGTH_SHORT).show();
            setLoading(false);
            return;
        }

        // The geocoding lookup needs the network, so without it the spinner stops here.
        if (!PhoneUtils.isNetworkAvailable(DetailActivity.this)) {
            Toast.makeText(DetailActivity.this, R.string.common_result_no_net, Toast.LENGTH_SHORT).show();
            setLoading(false);
            return;
        }
        // The thread sends its result back through messageHandler; nothing here waits for it.
        new Thread(new LocationLoader(DetailActivity.this, address)).start();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Read from the "EXTRA_NUMBER" intent extra; getStringExtra returns null when that extra
        // is absent.
        phoneNumber = getIntent().getStringExtra("EXTRA_NUMBER");

        backButton = (ImageView) findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.this.finish();
            }
        });

        numberText = (TextView) findViewById(R.id.tvNumber);
        numberText.setText(phoneNumber);

        copyButton = (ImageView) findViewById(R.id.ivCopy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(
                        Context.CLIPBOARD_SERVICE);
                // Uses the older text-only android.text.ClipboardManager, whose setText replaces
                // the clip with the number.
                clipboard.setText(phoneNumber);
                Toast.makeText(DetailActivity.this, R.string.detail_copied, Toast.LENGTH_SHORT).show();
            }
        });

        headImage = (CircleImageView) findViewById(R.id.ivHead);

        headRing = (ImageView) findViewById(R.id.ivHeadOut);

        nameText = (TextView) findViewById(R.id.tvName);

        locationText = (TextView) findViewById(R.id.tvLoc);

        mobileText = (TextView) findViewById(R.id.tvMobile);

        callLayout = (LinearLayout) findViewById(R.id.layoutCall);
        callLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhoneUtils.callNumber(DetailActivity.this, phoneNumber);
            }
        });

        callText = (TextView) findViewById(R.id.tvCall);

        smsLayout = (LinearLayout) findViewById(R.id.layoutSMS);
        smsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhoneUtils.sendSms(DetailActivity.this, phoneNumber);
            }
        });

        smsText = (TextView) findViewById(R.id.tvSMS);

        editLayout = (LinearLayout) findViewById(R.id.layoutAddEdit);
        editLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // addMode mirrors the label set in onMapReady, so the button's action matches its
                // icon and text.
                if (addMode) {
                    PhoneUtils.addContact(DetailActivity.this, phoneNumber);
                } else {
                    PhoneUtils.editContact(DetailActivity.this, phoneNumber);
                }
            }
        });

        editIcon = (ImageView) findViewById(R.id.ivAddEdit);

        editText = (TextView) findViewById(R.id.tvAddEdit);

        blockLayout = (LinearLayout) findViewById(R.id.layoutBlock);
        blockLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens only for numbers that PhoneUtils accepts as valid; otherwise
                // the click does nothing.
                if (PhoneUtils.isValidNumber(DetailActivity.this, phoneNumber)) {
                    // The input may be left empty and the dialog can be cancelled; the positive
                    // button runs BlockClickListener, which reads the input field.
                    new MaterialDialog.Builder(DetailActivity.this).title(
                            R.string.common_add_block_title).content(
                                    getString(R.string.common_add_block_number) + phoneNumber).showInput().allowEmptyInput().dismissListener(
                                            new BlockCancelListener(DetailActivity.this)).negativeText(
                                                    R.string.common_cancel).cancelable().positiveText(
                                                            R.string.common_add).onPositive(
                                                                    new BlockClickListener(DetailActivity.this)).show();
                }
            }
        });

        blockText = (TextView) findViewById(R.id.tvBlock);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.frgMap);
        // onMapReady, which does all the number lookups, runs once the map is ready rather than
        // inline here.
        mapFragment.getMapAsync(this);

        loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);

        loadingImage = (ImageView) findViewById(R.id.ivLoading);
        // One full turn every 2000 ms at constant speed; the view-animation constants used here
        // have the same values as ValueAnimator.INFINITE and RESTART.
        rotateAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation", 0f, 360f);
        rotateAnimator.setDuration(2000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(Animation.INFINITE);
        rotateAnimator.setRepeatMode(Animation.RESTART);

        loadingText = (TextView) findViewById(R.id.tvLoading);

        // The overlay starts hidden until onMapReady begins loading.
        setLoading(false);

        PhoneUtils.applyFonts(DetailActivity.this,
                new TextView[] {
                        numberText, loadingText, nameText, callText, smsText, editText, blockText },
                new TextView[] {
                        locationText, mobileText },
                null);

        // Default before any lookup; onMapReady sets the real value.
        addMode = true;

        finished = false;

        CallSettings callSettings = new CallSettings(DetailActivity.this);
        // The country code is passed to each number lookup in onMapReady.
        countryCode = callSettings.getCountryCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Tells pending handler messages to do nothing and stops the spinner they would have
        // stopped. The background thread itself is not stopped.
        finished = true;
        rotateAnimator.cancel();

    }

    /**
     * 统计时长
     */
    @Override
    protected void onPause() {
        super.onPause();
        //友盟时长统计
        MobclickAgent.onPause(this);
    }

    /**
     * 统计时长
     */
    @Override
    protected void onResume() {
        super.onResume();
        //友盟时长统计
        MobclickAgent.onResume(this);
    }

}
