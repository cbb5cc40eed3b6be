/*
 * Static helpers around phone numbers: contact name and photo lookups, libphonenumber parsing,
 * type labels and location descriptions, area-code data from AreaCodeRepository, a blocked-number
 * store, call, SMS and contact intents, a notification, fonts, RecyclerView spans and a few system
 * checks. Several static fields act as caches shared by every caller: the country code, two
 * typefaces, the notification manager and the geocoding file reader, each filled on first use.
 * getDefaultRegion supplies the region that getLocalMetadata and preloadMetadata parse with, and
 * it depends on CountryDetector. callNumber, sendSms, addContact and editContact first reject
 * numbers shorter than three characters through isValidNumber.
 */
package com;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.number.info.mj.ajater.R;

import id.loc.caller.block.BlockActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.metadata.DefaultMetadataDependenciesProvider;
import com.google.i18n.phonenumbers.prefixmapper.PrefixFileReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PhoneUtils {
    /**
     * Holds -1 until getLocalMetadata parses its sample number, then the resulting country code,
     * which filters every later area-code lookup. Only that method assigns it, and nothing sets it
     * back to -1.
     */
    private static long countryCode = -1;
    /**
     * Public typeface filled lazily by applyFonts from the Nexa-Bold asset and reused for every
     * later call.
     */
    public static Typeface boldTypeface = null;
    /**
     * Filled lazily from the Nexa-Light asset by either the light text-view branch or the
     * edit-text branch of applyFonts, whichever runs first.
     */
    public static Typeface lightTypeface = null;
    /**
     * Obtained on first use by showBlockNotification or cancelNotification, whichever runs first,
     * then reused by both.
     */
    private static NotificationManager notificationManager;

    /**
     * Address of the geocoding service geocodeAddress asks; a setting, so runs can point it elsewhere.
     */
    public static String geocodeUrl = "https://maps.googleapis.com/maps/api/geocode/json";

    /**
     * The geocoder's data files, read on first use by getNumberDescription.
     */
    private static PrefixFileReader geocodingFileReader;

    private final static String[] CONTACT_PROJECTION = new String[] {
        Contacts.DISPLAY_NAME,
        CommonDataKinds.Phone.NUMBER,
        CommonDataKinds.Phone.PHOTO_ID,
        CommonDataKinds.Phone.CONTACT_ID,
    };
    
    /**
     * Computed once when the class loads. Below API 23 there are no runtime permissions, so
     * hasLocationPermission then answers true without asking.
     */
    private static boolean isMarshmallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    /**
     * Finds the first contact whose phone matches through the phones filter path, then opens and
     * decodes that contact's photo. Returns null when no contact matches or when any step throws,
     * since every exception is caught and only logged.
     */
    public static Bitmap getContactPhoto(Context context, final String phone)
    {
        // The number is appended to the filter path exactly as passed in.
        Uri uri =  Uri.parse(
                        ContactsContract.AUTHORITY_URI + "/data/phones/filter/" + phone
                            );
        Cursor cursor = null;
        Bitmap bitmap = null;
        
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the contact id of the first matching row is used. Further contacts sharing
                // the number are ignored.
                Long contactId = cursor.getLong(cursor.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID));
                
                Uri person = ContentUris.withAppendedId(Contacts.CONTENT_URI,  contactId);
                // The stream can be null for a contact without a photo, which is why it is
                // null-checked before closing.
                InputStream input = Contacts.openContactPhotoInputStream(context.getContentResolver(), person);
                bitmap = BitmapFactory.decodeStream(input);
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cursor is closed after the try block so that it is released both on success and
        // after an exception has been caught and logged.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Sends a blocking HTTP GET to geocodeUrl with the address and the default locale's language,
     * so it holds the calling thread until the response arrives. It then reads the first result's
     * location, the long name of its first address component and its bounding box. Returns null on
     * any network or JSON failure.
     */
    public static GeoResult geocodeAddress(String address)
    {
        // For the address Paris and an English default locale, the query part reads
        // ?address=Paris&language=en, followed by the key parameter.
        String url = geocodeUrl + "?address="
                        + Uri.encode(address)
                        + "&language=" + Locale.getDefault().getLanguage()
                        + "&key=YOUR_API_KEY";
        // This sets a JVM-wide system property, so it also applies to HTTP connections opened
        // later elsewhere in the process, not only this request.
        System.setProperty("http.keepAlive", "false");
        HttpGet request = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response;
        BufferedReader reader;
        StringBuilder responseText  = new StringBuilder();
        String line;
        String json = null;
       
        try {
            response = httpClient.execute(request);
            InputStream content = response.getEntity().getContent();
            reader = new BufferedReader(new InputStreamReader(content));
            
            while ((line = reader.readLine()) != null) {
                responseText.append(line);
            }
            // The reader is closed only after a full read. On IOException json stays null, so the
            // null check below returns null.
            reader.close();
            json = responseText.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager in finally releases the client's connections
            // whether the request succeeded or threw.
            httpClient.getConnectionManager().shutdown();
        }
        if (json == null) {
            return null;
        }

        try {
            JSONObject jsonObj = new JSONObject(json);
            // Each value re-reads results[0]. An empty results array makes getJSONObject(0) throw
            // JSONException, which is caught below and turns into a null return.
            double latitude = ((JSONArray)jsonObj.get("results")).getJSONObject(0)
                                        .getJSONObject("geometry").getJSONObject("location")
                                        .getDouble("lat");

            double longitude = ((JSONArray)jsonObj.get("results")).getJSONObject(0)
                                        .getJSONObject("geometry").getJSONObject("location")
                                        .getDouble("lng");
            byte[] addressByte = ((JSONArray) jsonObj.get("results")).getJSONObject(0)
                                        .getJSONArray("address_components")
                                        .getJSONObject(0).getString("long_name").getBytes();
            String addr = new String(addressByte, "utf-8");

            // If the first result has no bounds object, getJSONObject throws and the whole result
            // is discarded, including the location already read.
            double northeastLatitude = ((JSONArray)jsonObj.get("results")).getJSONObject(0)
                                        .getJSONObject("geometry").getJSONObject("bounds")
                                        .getJSONObject("northeast").getDouble("lat");
            double northeastLongitude = ((JSONArray)jsonObj.get("results")).getJSONObject(0)
                                        .getJSONObject("geometry").getJSONObject("bounds")
                                        .getJSONObject("northeast").getDouble("lng");
            double southwestLatitude = ((JSONArray)jsonObj.get("results")).getJSONObject(0)
                                        .getJSONObject("geometry").getJSONObject("bounds")
                                        .getJSONObject("southwest").getDouble("lat");
            double southwestLongitude = ((JSONArray)jsonObj.get("results")).getJSONObject(0)
                                        .getJSONObject("geometry").getJSONObject("bounds")
                                        .getJSONObject("southwest").getDouble("lng");
            // Arguments go northeast before southwest, following the constructor's parameter
            // order, which differs from the order of GeoResult's fields.
            return new GeoResult( latitude,
                            longitude,
                            addr,
                            northeastLatitude,
                            northeastLongitude,
                            southwestLatitude,
                            southwestLongitude );
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return null;
    }
    
    /**
     * Looks the code up directly in the repository's areaCodes table, without the locale and
     * country filtering that getLocalMetadata applies.
     */
    public static AreaCodeInfo getMetadataByCode(int areaCode)
        {
            return AreaCodeRepository.getInstance()
                     .areaCodes.get(areaCode);
        }

    /**
     * Returns area-code data for the current configuration locale, falling back to Locale.US, with
     * both lookups filtered by the cached countryCode. If the sample parse fails, both lookups run
     * with -1.
     */
    public static AreaCodeInfo getLocalMetadata( Context context,
					       int areaCode             ) {

            if( countryCode == -1L )
            {
		PhoneNumberUtil   libphoneUtil =  PhoneNumberUtil.getInstance();

                // A number with a leading plus is parsed by its own country prefix, so a
                // successful parse stores 1 whatever region getDefaultRegion reports.
                final String TEST_NUMBER = "+12012225356";
                try
                {
                    String     defaultRegion  =
                        PhoneUtils.getDefaultRegion(context);

                    Phonenumber.PhoneNumber  tmp   =  libphoneUtil.parse(
                                            TEST_NUMBER,  defaultRegion );
                    countryCode =  tmp.getCountryCode();
                }
		catch ( NumberParseException npe )
                {
                    // the sentinel stays, so parsing is retried on the next call
                }
            }
            Locale currentLocale = context.getResources()
                                          .getConfiguration().locale;
            AreaCodeRepository  loader =  AreaCodeRepository.getInstance();
            AreaCodeInfo  localMetadata  =  loader.find(
                                                    areaCode,
                                                    currentLocale,
                                                    countryCode 
                                                                     );
            // An area code missing from the current locale's data is retried against US English
            // data. Null comes back only when both lookups miss.
            if(  localMetadata == null     )
            {
                localMetadata  =  loader.find(
                                            areaCode, Locale.US, countryCode
                                                );
            }

            return localMetadata;
        }


    /**
     * Places a call directly with ACTION_CALL once CALL_PHONE is granted. When it is not granted,
     * it shows a toast, requests the permission with request code 101 and returns without calling.
     * Nothing here retries the call after the user answers the permission dialog.
     */
    public static void callNumber(Activity activity, final String number)
        {
            if(  !isValidNumber( activity,number )  )
                {
                    return;
                }

            int    requestCode       =  101;

            boolean     denied  =
                    ActivityCompat.checkSelfPermission(
                                        activity, Manifest.permission.CALL_PHONE
                                                      ) !=
                      PackageManager.PERMISSION_GRANTED;
            if(  denied  )
            {
                Toast.makeText( activity, R.string.util_pls_give_permission, Toast.LENGTH_SHORT).show();

                String[] phonePerms = { Manifest.permission.CALL_PHONE  };

                ActivityCompat.requestPermissions(
                        activity, phonePerms, requestCode );

                return;
            }

            Intent                              intent        =
				  new Intent( Intent.ACTION_CALL,
					      Uri.parse("tel:" + number)
                               					   );

            // With no app able to handle the intent, startActivity throws
            // ActivityNotFoundException to the caller.
            activity.startActivity(intent);
        }

    /**
     * Inserts the number with its name and the current local time unless
     * BlockNumberDatabase.contains already reports it. A toast reports either outcome.
     */
    public static void blockNumber(Context context, String number, String name)
        {
            BlockNumberDatabase    db     =  BlockNumberDatabase.getInstance(context);
            boolean                exists =  false;

            if( db.contains(number   )     )
            {
                Toast.makeText( context, R.string.util_block_number_exist_one, Toast.LENGTH_SHORT).show();

                exists = true;
            }

            if( !exists )
            {
                // SimpleDateFormat without a locale uses the default locale and time zone with a
                // 24-hour clock, so five past nine in the evening is stored as 21:05:00.
                SimpleDateFormat                dateFmt 	=  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date			    curDate	=  new Date();
                String			    formDate	=
                        dateFmt.format( curDate );

                db.insert(name, number, formDate );


                Toast.makeText( context, R.string.util_block_number_insert_one_ok, Toast.LENGTH_SHORT).show();
            }
        }

    /**
     * Posts a high-importance notification under the fixed id 4454, so each new call replaces the
     * previous one, and cancelNotification removes it. Tapping it opens BlockActivity with the tab
     * extra set to 1.
     */
    public static void showBlockNotification(
                                    Context context, String title,
                                    String content, String tickerText )
        {
                if (notificationManager == null) {
                    notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                }
                // Using the package name as the channel id puts every notification from this
                // helper on one channel.
                String channelId = context.getPackageName();
                CharSequence channelName = context.getString(R.string.app_name);
                // Channels exist only from API 26. Creating a channel with an existing id only
                // updates its name and description, so the importance, lights and badge set here
                // take effect the first time only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setShowBadge(true);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                Intent intent = new Intent(context, BlockActivity.class);
                intent.putExtra(BlockActivity.toTabItemExtra, 1);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes
                // its extras on every call.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setChannelId(channelId);
                builder.setContentIntent(pendingIntent);
                builder.setContentTitle(title);
                builder.setContentText(content);
                builder.setTicker(tickerText);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                Notification notification = builder.build();
                notificationManager.notify(4454, notification);
        }

    /**
     * Walks the raw list and inserts each ContactItem whose number is not yet blocked. When the
     * name is null or empty, the number is used as the name. A single summary toast is shown at
     * the end, however many rows were actually added.
     */
    public static void blockNumbers(Context context, ArrayList list) {
        BlockNumberDatabase db = BlockNumberDatabase.getInstance(context);

        for(int i = 0; i < list.size(); ++i) {
            String number = "";
            String name = "";
            if (list.get(i) instanceof ContactItem) {
                ContactItem item = (ContactItem) list.get(i);
                number = item.number;
                name = item.name;
            }
            if (name == null || "".equals(name)) {
                name = number;
            }
            if (!db.contains(number)) {
                // A new formatter for each item gives every insert its own timestamp, in the same
                // format that blockNumber uses.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();
                db.insert(name, number, dateFormat.format(date));
            }
        }

        Toast.makeText(context, R.string.util_block_number_insert_some_ok2, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets Nexa-Bold on the bold text views and Nexa-Light on the light text and edit views. Each
     * typeface is loaded from assets once and cached in its static field. A null array is skipped,
     * and a missing asset makes createFromAsset throw.
     */
    public static void applyFonts(final Context context, TextView[] boldTextViews,
                            TextView[] lightTextViews, EditText[] lightEditTextViews)
        {
            if (boldTextViews != null) {
                if (null == boldTypeface) {
		    String font	=   "Nexa-Bold.otf";

                    boldTypeface = Typeface.createFromAsset(
                            context.getAssets(), font
                                                           );
                }
                for(TextView textView : boldTextViews) {
                    textView.setTypeface(boldTypeface);
                }
            }

            if (lightTextViews != null) {
                if (null == lightTypeface) {
		    String font 	=	"Nexa-Light.otf";
                    lightTypeface = Typeface.createFromAsset(
                            context.getAssets(), font
                                                            );
                }
                for(TextView textView : lightTextViews) {
                    textView.setTypeface(lightTypeface);
                }
            }

            // The light typeface may already have been cached by the text-view branch above, so
            // here it is loaded only if it is still null.
            if(	null == lightEditTextViews )
            {
                return;
            }

            if(  null == lightTypeface   )
            {
                String font =  "Nexa-Light.otf";
                lightTypeface = Typeface.createFromAsset(
                            context.getAssets(), font
                                                            );
            }

            for(EditText editText : lightEditTextViews ) {
                editText.setTypeface( lightTypeface );
            }
        }

    /**
     * Makes a staggered-grid item span every column when the adapter reports view type 1 for its
     * layout position. Items laid out by other managers are left untouched.
     */
    public static void applyFullSpan(RecyclerView.ViewHolder holder, RecyclerView.Adapter adapter) {
        final ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sglp =
                    (StaggeredGridLayoutManager.LayoutParams) lp;
            // Writing false for other view types matters because holders are recycled and may
            // still carry full span from a previous type-1 item.
            sglp.setFullSpan(adapter.getItemViewType(holder.getLayoutPosition()) == 1);
        }
    }

    /**
     * Replaces the grid's span lookup with a wrapper. Type-1 items take the full span count. Other
     * items defer to the lookup that was installed before, or take 1 if there was none. Layouts
     * that are not grids are left unchanged.
     */
    public static void setupGridSpans(RecyclerView recyclerView, final RecyclerView.Adapter adapter) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) lm;
            // The previous lookup is captured before it is replaced so that it still decides the
            // size of other items. With a span count of 3, a type-1 item gets 3 and an ordinary
            // item gets 1 under the default lookup.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = manager.getSpanSizeLookup();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (adapter.getItemViewType(position) == 1) {
                        return manager.getSpanCount();
                    } else {
                        if (spanSizeLookup != null)    {
                            return spanSizeLookup.getSpanSize(position);
                        }
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * Hides the soft keyboard for the view's window, but only while an input method is active. Any
     * exception is logged rather than thrown.
     */
    public static void hideKeyboard(final View view) {
        final InputMethodManager manager = (InputMethodManager)
                view.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE
                                                       );
        if( manager == null )
        {
                return;
        }

        try
        {
                if(   !manager.isActive()   )
                {
                    return;
                }

		// Zero sets neither HIDE_IMPLICIT_ONLY nor HIDE_NOT_ALWAYS, so the keyboard is hidden even
		// if the user opened it explicitly.
		final int FLAG_NONE =   0;
                manager.hideSoftInputFromWindow(
                        view.getWindowToken(), FLAG_NONE
                                               );
        } catch(    Exception e    )
        {
                e.printStackTrace();
        }
    }

    /**
     * Reports whether an active network exists and is available. Returns false for a null context
     * or when no network is active.
     */
    public static boolean isNetworkAvailable(Context context)
        {
            if( context == null )
	    {
		    return false;
            }

            ConnectivityManager cm =   (ConnectivityManager)
		            		context.getSystemService(
                                            Context.CONNECTIVITY_SERVICE
                                                            );

            // getActiveNetworkInfo returns null when there is no default network, for example in
            // airplane mode.
            NetworkInfo networkInfo =  cm.getActiveNetworkInfo();

            if(   networkInfo ==   null      )
            {
                return false;
            }

            return networkInfo .isAvailable();
        }

    /**
     * Returns the display name of the first contact matching the encoded phone through
     * PhoneLookup, or null when none matches. The cursor is closed in finally, but exceptions from
     * the query reach the caller.
     */
    public static String getContactName(final Context context, final String phone) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phone));
        Cursor cursor = null;
        String name = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                name = cursor.getString(nameIndex);
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * Describes where a number belongs through AreaCodeRepository in the current locale. Returns
     * the unknown string when parsing fails or the description is null or empty. number must not
     * be null, because startsWith is called on it first.
     */
    public static String getGeoDescription(Context context, String number, String regionCode)
        {
            boolean hasHeadPlus   =  number.startsWith("+");

            // numbers without a leading plus get the configured dialing code
            String numWithPlus =  hasHeadPlus  ? number :

				("+" + new CallSettings(context).getIsdCode() + number);
            // If getIsdCode returned 44, the input 2071234567 would be parsed as +442071234567,
            // and its own prefix would then decide the country rather than regionCode.
            AreaCodeRepository    repo      =  AreaCodeRepository.getInstance();
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            try
            {
                String description   =   repo.getDescription(
                        phoneUtil.parse(numWithPlus, regionCode),
                        context.getResources().getConfiguration().locale);

                if( description == null || "".equals(description) )
                {
                    return context.getString(R.string.common_unknown);
                }

                return description;
            }
            catch( NumberParseException    invalidNumber   )
            {
                return context.getString(R.string.common_unknown);
            }
        }

    /**
     * Opens a messaging app's compose screen addressed through an smsto: URI. The user still has
     * to send the message.
     */
    public static void sendSms( final Activity activity, final String number ){

        if( !isValidNumber(activity,number) )
        {
            return;
        }

        Uri		uri =  Uri.parse("smsto:" + number);

        Intent         intent     =
		       new Intent        (
		       		     Intent.ACTION_VIEW,
				     uri
                                       );

        activity.startActivity(intent);
    }


    // describes a sample number once so the lookup data gets loaded
    public static void preloadMetadata(Context context)
        {
            // The sample carries its own +86 prefix, so the parse does not depend on the default
            // region. The description it produces is discarded, since only the loading side effect
            // is wanted.
            String   tmpNumber      = "+8615988888888";

            AreaCodeRepository loader =  AreaCodeRepository.getInstance();
            PhoneNumberUtil            phoneUtil  =  PhoneNumberUtil.getInstance();

            try
            {
                String     defaultRegion  =
                            PhoneUtils.getDefaultRegion(context);

                Phonenumber.PhoneNumber                number  =
                        phoneUtil.parse(tmpNumber, defaultRegion);
                Locale	    current      =  context.getResources()
                                          .getConfiguration().locale;
                loader.getDescription(number, current);
            }
            catch (NumberParseException npx)
            {

            }
        }


    /**
     * Picks the region in this order: the network country on GSM phones; otherwise the stored
     * preference_current_country when a geocoder exists and location permission is granted; then
     * the SIM country; then the default locale's country; and finally US. A CDMA phone with SIM
     * country fr and no stored preference therefore returns FR.
     */
    public static String getDefaultRegion(Context context)
        {
		CountryDetector   detector   =  CountryDetector.getInstance
                                                              (
                                                            context
                                                              );
            TelephonyManager   manager   =  detector.telephonyManager;

            boolean            isGsm       =
                manager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
            String             countryIso  =   null;
            if ( isGsm )
            {
                countryIso = manager.getNetworkCountryIso();
            }

            boolean  noNetworkCountry  =
                        TextUtils.isEmpty(countryIso);

            if( noNetworkCountry )
            {
                boolean                 available =
                        Geocoder.isPresent()
                        && hasLocationPermission(detector.appContext);

                // Resetting to null replaces an empty network value, so only the preference, SIM
                // and locale checks below decide.
                countryIso = null;

                if( available )
                {
                    SharedPreferences      sharedPrefs   =
                                    PreferenceManager.getDefaultSharedPreferences(
                                                    detector.appContext
                                                                                 );

                   String key =  "preference_current_country";

                   // A missing preference yields null here and falls through to the SIM check.
                   countryIso =
                        sharedPrefs .getString(
                                    key,
                                    null
                                              );
                }
            }

            if( TextUtils.isEmpty(countryIso) )
            {
                countryIso = manager.getSimCountryIso();
            }
            if( TextUtils.isEmpty(countryIso) )
            {
                Locale locale = Locale.getDefault();
                if( locale != null )
                {
                    countryIso    = locale.getCountry();
                }
            }
            if( TextUtils.isEmpty(countryIso) )
            {
                countryIso = "US";
            }

            // Upper-casing with Locale.US avoids locale-specific case rules. Under a Turkish
            // default locale, the code in would otherwise become İN instead of IN.
            return countryIso.toUpperCase( Locale.US );
        }

    /**
     * Describes only FIXED_LINE, MOBILE, FIXED_LINE_OR_MOBILE and PAGER numbers; others return an
     * empty string, parse errors the unknown string.
     */
    public static String getNumberDescription(Context context, String number, String regionCode)
    {
        try
        {
                // regionCode matters only for numbers without a leading plus. Numbers with a plus
                // are read by their own prefix.
                Phonenumber.PhoneNumber  inputNum   =  PhoneNumberUtil.getInstance().parse( number, regionCode);

		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                // The locale is fixed to Locale.US, so descriptions come from English data
                // whatever language the device uses.
                final Locale        locale      =   Locale.US;

               boolean    validNumber =  false;

                PhoneNumberUtil.PhoneNumberType numberType =
                        phoneUtil.getNumberType( inputNum );

                if(      numberType == PhoneNumberUtil.PhoneNumberType.FIXED_LINE ||
                         numberType == PhoneNumberUtil.PhoneNumberType.MOBILE     ||
                         numberType == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE             ||
                         numberType == PhoneNumberUtil.PhoneNumberType.PAGER      )
                {
                        validNumber = true;
                }

                if( !validNumber )
                {
                    return "";
                }

                String languageCode     =   locale.getLanguage();

			    String country =  locale.getCountry();

                    // The reader is created on first use and kept in a static field, so later
                    // calls reuse the data it has already loaded.
                    if(  geocodingFileReader == null  )
                    {
                        geocodingFileReader  =  new PrefixFileReader(
                                DefaultMetadataDependenciesProvider.getInstance().getGeocodingDataDirectory() );
                    }
                            // An empty script code asks for data without a script subtag.
                            String  scriptCode    =  "";

                    // The reader keys numbers of country code 1 by 1000 plus their area code
                    // (2012225356 gives key 1201), and when no description exists it tries the
                    // English data, unless the language is Chinese, Japanese or Korean.
                    String description	=   geocodingFileReader.getDescriptionForNumber( inputNum, languageCode,
                                        scriptCode,  country   );

                    // A null description falls through to the empty string, the same result as a
                    // number type that is not supported.
                    if(  description != null   )     { return description; }

            return "";
        }
        catch ( NumberParseException  ex )
        {
            return context.getString( R.string.common_unknown );
        }
    }

    /**
     * Opens the contacts app's insert screen with the number prefilled. The last setType call
     * wins, so the intent carries the raw_contact directory type. setType also clears the data URI
     * given to the constructor, so the intent is resolved by action and type alone.
     */
    public static void addContact(final Activity activity, final String number)
        {
            if( !isValidNumber(activity, number) ) {
                return;
            }

            String spec
                         =	  "content://com.android.contacts";

            Uri       authorityUri   =  Uri.parse( spec );

            Uri contactsUri  =
                Uri.withAppendedPath(

                    authorityUri,

                    "contacts"

                           );

            Intent intent              =
                    new Intent(
                            ( Intent.ACTION_INSERT         ),
                                  contactsUri
                               );

            // each call replaces the type set before
            intent.setType( "vnd.android.cursor.dir/person" );
            intent.setType( "vnd.android.cursor.dir/contact" );
            intent.setType( "vnd.android.cursor.dir/raw_contact" );

            // The literal phone matches ContactsContract.Intents.Insert.PHONE, the extra the
            // contact editor prefills from.
            String PHONE                  =  "phone";
            intent.putExtra( PHONE   , number              );

            activity.startActivity( intent );
        }

    /**
     * Maps libphonenumber's type for the parsed number to a localized label. A parse failure, or a
     * type with no branch such as UNKNOWN, gives the unknown label.
     */
    public static String getNumberType
                        (
                            Context context  ,
                            String  num      ,
                            String  regionCode
                        )
        {
            String  unknown     =  context .    getString(
                                                   R.string
                                                    .common_number_type_unknown
                                                           );
            String numberType    =  unknown;

            PhoneNumberUtil.PhoneNumberType type;

            try
            {
                PhoneNumberUtil  phoneUtil =  PhoneNumberUtil.getInstance();
                type  =  phoneUtil.getNumberType( phoneUtil.parse( num, regionCode ) );
            }
            catch( NumberParseException   npe )
            {

                npe .printStackTrace();
                return numberType;
            }

            // Fixed line is the only branch that assigns instead of returning, so it is the only
            // path that reaches the final return.
            if( type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE )
            {
                        numberType = context.getString(
                                            R.string
                                             .common_number_type_fixed_line
                                                    );
            }
            else if( type == PhoneNumberUtil.PhoneNumberType.MOBILE )
            {
                        return context.getString(
                                            R.string
                                             .common_number_type_mobile
                                                 );
            }
            else if( type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE )
            {
                        return context.getString(
                                            R.string
                                             .common_number_type_fixed_line_or_mobile
                                                 );
            }
            else if( type == PhoneNumberUtil.PhoneNumberType.TOLL_FREE )
            {
                        return context.getString(
                                            R.string
                                             .common_number_type_toll_free
                                                 );
            }
            else if( type == PhoneNumberUtil.PhoneNumberType.PREMIUM_RATE )
            {
                        return context.getString(
                                            R.string
                                             .common_number_type_premium_rate
                                                 );
            }
            else if( type == PhoneNumberUtil.PhoneNumberType.SHARED_COST )
            {
                        return context.getString(
                                            R.string
                                             .common_number_type_shared_cost
                                                 );
            }
            else if( type == PhoneNumberUtil.PhoneNumberType.VOIP )
            {
                        return context.getString(
                                            R.string
                                             .common_number_type_voip
                                                 );
            }
            else if( type == PhoneNumberUtil.PhoneNumberType.PERSONAL_NUMBER )
            {
                        return context.getString(
                                            R.string
                                             .common_number_type_personal_number
                                                 );
            }
            else if( type == PhoneNumberUtil.PhoneNumberType.PAGER )
            {
                        return context.getString(
                                            R.string
                                             .common_number_type_pager
                                                );
            }
            else if( type == PhoneNumberUtil.PhoneNumberType.UAN )
            {
                        return context.getString(
                                            R.string
                                             .common_number_type_uan
                                               );
            }
            else if( type == PhoneNumberUtil.PhoneNumberType.VOICEMAIL )
            {
                        return context.getString(
                                            R.string
                                             .common_number_type_voice_mail
                                                    );
            }
            else
            {
                        return unknown;
            }

                        return numberType;
        }


    /**
     * Searches for a phone row whose stored number equals the given text. If one is found, its
     * contact's editor opens; otherwise the insert-or-edit picker opens with the number prefilled
     * as a work phone.
     */
    public static void editContact(final Activity activity, final String phone)
        {
            if( !isValidNumber(activity, phone) ) {
                return;
            }

            Uri            uri   = CommonDataKinds.Phone.CONTENT_URI;
            String[] projection	= { "contact_id" };
            // Phone rows keep the number in data1, so the match compares raw stored text: +1 555
            // 0100 and 5550100 do not match each other.
            String WHERE          = "data1=?";


            ContentResolver     resolver        =
                                             	  activity
				    		      .getContentResolver();
            Cursor cursor        =  resolver
			        		    .query(
				             uri, projection, WHERE, new String[]{phone}, null
                                       );
            // A null cursor means the query could not run, and no screen is opened.
            if( cursor == null )
	    {
		    return;
            }

            Intent		    intent	= null;
            if( cursor.moveToFirst() == true )
            {

                int        idIndex =  cursor.getColumnIndex("contact_id");
                String       id     =  cursor.getString(
                                                idIndex
                                                      );

                Uri   ref = Uri.parse(
                                "content://com.android.contacts/contacts/" +
                                                     id
                                           );

                intent = new Intent(Intent.ACTION_EDIT, ref);

            }
            else
            {
		 // ACTION_INSERT_OR_EDIT with the contact item type lets the user choose an existing
		 // contact to add the number to, or create a new one.
		 intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                 String conType =  "vnd.android.cursor.item/contact";
                     intent.setType(conType);

                 intent.putExtra( "phone", phone );

                 intent.putExtra("phone_type", CommonDataKinds.Phone.TYPE_WORK );
            }
            activity.startActivity( intent );

            cursor.close();
        }


    /**
     * Checks ACCESS_FINE_LOCATION only, so from API 23 on a grant of coarse location alone yields
     * false. It is package-private so CountryDetector and getDefaultRegion can share it.
     */
    static boolean hasLocationPermission(Context context)
        {
                if (!isMarshmallowOrLater) {
                    return true;
                }
                return context.checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) ==
                                PackageManager.PERMISSION_GRANTED;
        }

    /**
     * Removes the notification posted by showBlockNotification through the shared id 4454.
     * Creating the manager lazily here too lets this run before any notification has been shown.
     */
    public static void cancelNotification(Context context)
        {
            if (notificationManager == null) {
                notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            notificationManager.cancel(4454);
        }

    /**
     * Accepts any string of three or more characters, digits or not: 112 passes, 12 fails. Null
     * and shorter strings show a toast and return false.
     */
    public static boolean isValidNumber(Activity activity, String number) {
            int length = number != null ? number.length() : 0;
            if(length < 3) {
                Toast.makeText(activity, R.string.util_number_not_long_enough, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        }

    /**
     * Returns true below API 23. Otherwise it calls AppOpsManager.checkOp by reflection for op 24,
     * with the calling uid and the package name, and returns true only for MODE_ALLOWED. Any
     * exception gives false.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try {
            Object appOps = context.getSystemService( Context.APP_OPS_SERVICE 	);
            if(   appOps == null  )     { return false; }

            // AppOpsManager.checkOp is hidden, so it is called by reflection
            Method method =  appOps.getClass().getMethod(   "checkOp",
                                                Integer.TYPE,
                                                Integer.TYPE,
                                                String.class              );
            if(  method == null   )     { return false; }

            // Outside an incoming binder call, Binder.getCallingUid returns this process's own
            // uid.
            Object result      =   method.invoke(

                                                       appOps,

                                                       24,

				Binder
                    				.getCallingUid(),

							context

                                           .getPackageName()
                                                            );

            // The result is unboxed and compared, so MODE_DEFAULT and MODE_IGNORED also give
            // false.
            return  ((Integer) result  ==  AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * One geocoding hit: the point, the name of its first address component, and the two corners
     * of its bounds.
     */
    public final static class GeoResult
    {
        public double lat;
        public double lng;
        /**
         * long_name of the result's first address component.
         */
        public String address;
        /**
         * The southwest corner of the result's bounds. The northEast fields below hold the
         * opposite corner.
         */
        public double southWestLat;
        public double southWestLng;
        public double northEastLat;
        public double northEastLng;

        /**
         * Takes the northeast corner before the southwest one, the reverse of the field order, so
         * positional callers must follow these parameters.
         */
        GeoResult( double lat, double lng, String address,
                        double northEastlat, double northEastlng,
                        double southWestlat, double southWestlng)
                                     {
                this.lat    =    lat;
                this.lng    =    lng;
                this.address  =   address;
                this.southWestLat = southWestlat;
                this.southWestLng = southWestlng;
                this.northEastLat = northEastlat;
                this.northEastLng = northEastlng;
        }
    }

}
