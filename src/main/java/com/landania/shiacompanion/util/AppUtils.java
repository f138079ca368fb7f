/*
 * Gathers static helpers and process-wide state shared across the app's screens. Location is kept
 * in default shared preferences as raw double bits plus a city name, and findAddresses
 * reverse-geocodes on a background thread before handing results to a callback on the main thread.
 * Prayer notifications take their sound from preferences and, on API 26 and up, keep one channel
 * per sound. The favourites and hadith lists held in static fields are serialized to JSON, stored
 * in preferences and written to Firebase under userId when it is set. The daily alarm uses one
 * PendingIntent identity, AlarmReceiver with request code 786110, across scheduleAlarm,
 * rescheduleAlarm and setAlarm.
 */
package com.landania.shiacompanion.util;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.bluelinelabs.logansquare.LoganSquare;
import com.landania.shiacompanion.R;
import com.landania.shiacompanion.activities.ItemActivity;
import com.landania.shiacompanion.activities.LiveStreamActivity;
import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.data.AdData;
import com.landania.shiacompanion.data.BookMetadata;
import com.landania.shiacompanion.data.LibraryData;
import com.landania.shiacompanion.data.TextPair;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.widgets.FavsAppWidgetProvider;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Utility class to help with any repeat code
 */

public class AppUtils {

    public static boolean afterMaghrib = false;

    public static String paymentUrl = "https://www.payumoney.com/paybypayumoney/#/YOUR_MERCHANT_ID";

    public static int screenHeight, screenWidth;
    /**
     * Static fields live for the whole process and start out null or zero until some code assigns
     * them, so readers must not assume they are filled.
     */
    public static String userId;
    public static List<Integer> favoriteHadiths;
    public static HashMap<String, String> metadata;
    public static BookMetadata dataHolder;
    public static List<LibraryData> libraryItems;
    public static List<AdData> ads;

    /**
     * Built on the first getRequestQueue call and then handed back on every later call.
     */
    private static RequestQueue requestQueue;

    private static String[] colors = {
            "#271405",
    };

    public static String randomColor() {
        int index = (int) (Math.random() * (colors.length-1));
        return colors[index];
    }

    /**
     * Helper method for showing toast in shorthand style
     * @param context Context of Activity
     * @param text Toast text
     */
    public static void showToast(Context context, String text)
    {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Check if the smartphone is online i.e. connected to network (Wifi or 4G) or not
     * @param context Context of Activity
     * @return True if connected, otherwise false
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which yields false here
        // rather than an exception.
        return netInfo != null && netInfo.isConnected();
    }

    public static String fontName = "Al Qalam";
    public static String userPromoteBusinessUrl = "https://api.example/sc/scripts/userPromoteBusiness.php";

    /**
     * Share Header specified by user via external apps
     * @param context Context of Activity
     * @param headerText Header Text
     */
    public static void shareText(Context context, String headerText)
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        // The attribution follows two newlines, so sharing "Salam" sends "Salam", a blank line,
        // then the via line.
        share.putExtra(Intent.EXTRA_TEXT, headerText + "\n\nvia \"Shia Companion\"");
        share.setType("text/plain");
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        context.startActivity(Intent.createChooser(share, "Share via..."));
    }

    /**
     * Send Email
     * @param context Context of Activity
     * @param text Subject of email
     */
    public static void sendEmail(Context context, String text)
    {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with bare mailto: data narrows the choice to email apps; the recipient
        // goes in EXTRA_EMAIL instead of in the URI.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, text);
        // When no app can handle the intent nothing is started, and the user sees no message.
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(emailIntent, "Send Email via..."));
        }
    }

    /**
     * On API 26 and up the sound comes from the channel, one channel for each sound, and below
     * that it comes from the builder.
     */
    static void showPrayerNotification(Context context, String title, String text, int prayerId)
    {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder;
        Uri alarmSound;

        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("azaan_app_default", false)) {
            alarmSound = Uri.parse(PreferenceManager.getDefaultSharedPreferences(context).getString("custom_azaan", ""));
        } else {
            alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + context.getPackageName() + "/" + R.raw.call_to_prayer);
        }
        log(alarmSound.toString());

        if (Build.VERSION.SDK_INT >= 26) {
            // Appending the sound URI's hashCode gives each sound its own channel id; the hash can
            // be negative, so the suffix may begin with a minus sign.
            String Id = "prayer_times_notification" + alarmSound.hashCode();
            CharSequence name = "Prayer Times Notifications";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // Android keeps a channel's sound and importance from its first creation. Creating it
            // again with the same id does not change them, so each sound has an id of its own and
            // the channel of the sound chosen before is deleted.
            NotificationChannel notificationChannel = new NotificationChannel(Id, name, importance);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setSound(alarmSound, audioAttributes);
            // Every other channel whose id starts with the prayer prefix is deleted first, so only
            // the channel for the current sound remains; creating the current id again changes
            // nothing.
            for (NotificationChannel channel : notificationManager.getNotificationChannels())
                if (channel.getId().startsWith("prayer_times_notification") && !channel.getId().equals(Id))
                    notificationManager.deleteNotificationChannel(channel.getId());
            notificationManager.createNotificationChannel(notificationChannel);

            mBuilder = new NotificationCompat.Builder(context, Id)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setContentText(text);
        } else {
            // Below API 26 the channel id is ignored, so the sound has to be set on the builder
            // itself.
            mBuilder = new NotificationCompat.Builder(context, "prayer_times_notification")
                    .setSound(alarmSound)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setContentText(text);
        }

        Intent resultIntent = new Intent(context, NavigationDrawerActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Any parent activities declared for NavigationDrawerActivity are put on the stack below
        // it, so Back from the opened screen goes through them.
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        // A fixed id means each new prayer notification replaces the one still showing instead of
        // adding another.
        int notificationId = 1;
        notificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Gets latest latitude and longitude saved in preferences.
     * The first element is the latitude,
     * the second element is the longitude, the third element is the formatted city name
     * @param context Context of Activity
     * @return Array with location data or null
     */
    public static String[] getSavedLocation(Context context)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // SharedPreferences has no double type, so coordinates are kept as long bit patterns; the
        // default bits decode to 0.0.
        double latitude = Double.longBitsToDouble(
                sharedPref.getLong("lat", Double.doubleToLongBits(0)));
        double longitude = Double.longBitsToDouble(
                sharedPref.getLong("long", Double.doubleToLongBits(0)));
        String cityName = sharedPref.getString("city", null);

        // A saved pair of exactly 0,0 cannot be told apart from no saved location and returns
        // null; latitude 24.5 with longitude 0 still returns ["24.5", "0.0", city]. The city
        // element may be null.
        if (latitude != 0 || longitude != 0) {
            return new String[]{
                    String.valueOf(latitude),
                    String.valueOf(longitude), cityName};
        }
        return null;
    }

    /**
     * Saves the latest user location in preferences
     * @param context Context of Activity
     * @param latitude location of latitude
     * @param longitude location of longitude
     * @param formattedCity location name of city
     */
    public static void saveLocation(Context context, double latitude, double longitude, String formattedCity)
    {
        log("update Location");
        SharedPreferences.Editor prefEditor;

        prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // doubleToRawLongBits keeps the exact bits, which getSavedLocation turns back into the
        // same double with longBitsToDouble.
        prefEditor.putLong("lat", Double.doubleToRawLongBits(latitude));
        prefEditor.putLong("long", Double.doubleToRawLongBits(longitude));
        prefEditor.putString("city", formattedCity);
        // apply writes to disk in the background, but reads through default preferences see the
        // new values at once.
        prefEditor.apply();

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("city", formattedCity).apply();

        log("location updated " + latitude + " " + longitude);
    }

    /**
     * Makes a small popup box asking whether user wants to enable location or not to get prayer times
     * @param context Context of Activity
     */
    public static void showLocationDialog(final Context context) {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(context);
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Location services are not enabled. Do you want to enable them to get Prayer Times?");
        // Settings opens the system screen for location sources; Cancel only closes the dialog.
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(settingsIntent);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public static int dpToPx(Context context, float dp)
    {
        // Multiplies by the screen density and truncates, so 16 dp at density 1.5 gives 24 px and
        // 10 dp at 1.33 gives 13.3, cast down to 13.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sizes the buffer from available() and decodes the bytes with the platform default charset.
     */
    public static String readAsset(String fileName, Context context) throws IOException {
        InputStream inputStream= context.getAssets().open(fileName);
        int size = inputStream.available();
        byte[] bufferObj = new byte[size];
        inputStream.read(bufferObj);
        inputStream.close();
        return new String(bufferObj);
    }

    /**
     * Gets the geocoder results on the main thread, only ever with a non-null list, which is empty
     * when the lookup threw an IOException.
     */
    public interface AddressCallback {
        void onAddressesFound(List<Address> addresses);
    }


    /**
     * The single %s takes the address text to search for.
     */
    public static String geocodeUrlFormat = "https://maps.googleapis.com/maps/api/geocode/json?address=%s&key=YOUR_API_KEY";

    /**
     * The lookup runs in doInBackground off the main thread, and onPostExecute passes the result
     * to deliver on the main thread, so the callback may touch views.
     */
    public static void findAddresses(final AddressCallback callback, final double latitude, final double longitude, final Context context) {
        new AsyncTask<Void, Void, List<Address>>() {

            @Override
            protected List<Address> doInBackground(Void... voids) {
                return geocode(voids);
            }

            @Override
            protected void onPostExecute(List<Address> result) {
                deliver(result);
            }

            protected List<Address> geocode(Void... voids) {
                // Without a context no Geocoder can be made; returning null makes deliver skip the
                // callback.
                if (context != null) {
                    Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
                    List<Address> addresses = null;
                    try {
                        // Asks for at most one address; the list can also be empty, or null, when
                        // nothing matches.
                        addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    } catch (IOException ex) {
                        // no network: no address, so the callback still saves the location
                        addresses = new ArrayList<>();
                    }
                    return addresses;
                } else {
                    return null;
                }
            }

            protected void deliver(List<Address> result) {
                // A null result and a null callback both end without any call, so the caller then
                // hears nothing back.
                if (result != null && callback != null) {
                    callback.onAddressesFound(result);
                }
            }

        }.execute();
    }

    public static boolean isLocationEnabled(Context context){

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        // An exception from either check is printed and leaves any flag not yet read as false; a
        // provider already found enabled still counts.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // True when either GPS or the network provider is on.
        return gps_enabled || network_enabled;

    }

    public static String businessesUrl = "https://api.example/sc/scripts/getBusinesses.php";
    public static String verifyBusinessUrl = "https://api.example/sc/scripts/verifyBusiness.php";
    public static String promoteBusinessUrl = "https://api.example/sc/scripts/promoteBusiness.php";

    /**
     * Returns false below API 15 or when launching fails, letting the caller open the URL another
     * way; true means the tab was started.
     */
    public static boolean openCustomTab(Context context, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) return false;
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.addDefaultShareMenuItem();
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.colorAccent));
            builder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);
            builder.setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right);

            CustomTabsIntent customTabsIntent = builder.build();
            // Pinning the Chrome package makes launchUrl throw when Chrome is absent, and the
            // catch turns that into false.
            customTabsIntent.intent.setPackage("com.android.chrome");
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            customTabsIntent.launchUrl(context, Uri.parse(url));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void downloadAudio(Context context, String url, String name) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/Shia Companion/audio");
        // mkdirs also makes "Shia Companion" when it is missing. If that fails,
        // this returns after the toast.
        if (!dir.exists() && !dir.mkdirs()) {
            Toast.makeText(context, "Unable to access SD card, please try again", Toast.LENGTH_SHORT).show();
            return;
        }

        File file = new File(Environment.getExternalStorageDirectory() + "/Shia Companion/audio/" + name);
        // A file of the same name stops the request, so each name is fetched at most once.
        if (file.exists()) {
            Toast.makeText(context, "File already exists", Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(context, "Download started", Toast.LENGTH_SHORT).show();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("Downloading " + name);
        request.setTitle(name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // The target is relative to the public external directory and matches the folder checked
        // and created above.
        request.setDestinationInExternalPublicDir("/Shia Companion/audio/", name);

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue hands the transfer to the system download service and returns at once;
        // completion shows as a notification.
        manager.enqueue(request);
    }

    public static void fadeIn(View view) {
        AlphaAnimation fadein = new AlphaAnimation(0.0f, 1.0f);
        // The view goes from fully transparent to opaque over 1000 ms.
        fadein.setDuration(1000);
        view.startAnimation(fadein);
    }

    public static String libraryBooksUrl = "https://repo.example/shiavault-library/master/books/";
    public static String homeJsonUrl = "https://repo.example/SC_JSONs/master/home.json";
    public static String adsUrl = "https://api.example/sc/scripts/getAds.php";
    public static String adImagesUrl = "https://media-host.example/sc/phpscaffold/tmp/ads/ads/";
    public static String holyShrinesUrl = "https://api.example/sc/scripts/getHolyShrines.php";
    public static String islamicChannelsUrl = "https://api.example/sc/scripts/getIslamicChannels.php";
    public static String libraryJsonUrl = "https://repo.example/SC_JSONs/master/library.json";
    public static String featuredJsonUrl = "https://repo.example/SC_JSONs/master/featured.json";
    public static String bookMetadataUrlFormat = "https://repo.example/shiavault-library/master/books/%s/metadata.yml";
    public static String booksBaseUrl = "https://repo.example/shiavault-library/master/books/";

    /**
     * categoryNames and categoryIcons pair by index and both hold eight entries, so adding a
     * category means adding to both in the same place.
     */
    public final static String[] categoryNames = {"Namaz", "Duas", "Ziyarats", "Amaal", "Surahs", "Munajaats",
            "Baaqeyaat As Saalehaat", "Ziyarat of Hijaz, Iran & Iraq"};

    public final static int[] categoryIcons = {R.drawable.namaz_home_min, R.drawable.dua_home, R.drawable.najaf_min,
            R.drawable.amaal, R.drawable.surah_home, R.drawable.munajat_home, R.drawable.taaqebaat_namaz, R.drawable.mashhad_min};

    /**
     * Shows the najaf_min image while loading and skips the fade when the image arrives.
     */
    public static com.bumptech.glide.request.RequestOptions glideOptions = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.najaf_min).dontAnimate();


    //settings constants
    public final static String[] prayerAdjustKeys = {
            "adjust_Fajr",
            "adjust_Sunrise",
            "adjust_Dhuhr",
            "adjust_Asr",
            "adjust_Sunset",
            "adjust_Maghrib",
            "adjust_Isha",
            "adjust_Midnight"
    };

    /**
     * Pairs by index with prayerAdjustKeys, each key being adjust_ followed by the name, e.g.
     * index 6 is Isha with adjust_Isha.
     */
    public final static String[] prayerNames = {
            "Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha", "Midnight"
    };

    public static List<TextPair> numberedItems;
    public static List<TextPair> sortedItems;

    public static void sortByNumber(List<TextPair> textPairs) {
        // Sorts the list in place by each key's numeric value, so keys 10, 2, 9 end up as 2, 9, 10
        // rather than string order.
        Collections.sort(textPairs, new Comparator<TextPair>() {
            @Override
            public int compare(TextPair lhs, TextPair rhs) {
                // Every key must parse as an int, or valueOf throws NumberFormatException during
                // the sort.
                return Integer.valueOf(lhs.getKey()).compareTo(Integer.valueOf(rhs.getKey()));
            }
        });
    }

    public static String textAfterPipe(String string) {
        // Returns the text between the first and second pipe, so "a|b|c" gives "b" and "|b" gives
        // "b". When nothing follows the pipe, as in "a|", split drops the trailing empty string
        // and index 1 throws ArrayIndexOutOfBoundsException.
        if (!string.contains("|")) return string;
        return string.split("\\|")[1];
    }

    /**
     * refreshFavsWidget reads this list without a null check, so it must be assigned before that
     * is called.
     */
    public static List<UniversalItemData> favorites;

    /**
     * To play Live Stream
     * @param context Context of Activity
     * @param title Title of stream
     * @param uri uri to stream
     */
    public static void playStream(final Context context, String title, String uri) {
        // With the mx_player preference on, the stream goes to an external player when online, or
        // a toast is shown offline; with it off, LiveStreamActivity plays it.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("mx_player", false)) {
            if (isOnline(context)) {
                Intent intent= new Intent(Intent.ACTION_VIEW);
                // These extras set start position, decode mode, title and orientation for the
                // external player.
                intent.putExtra("position", 0);
                intent.putExtra("decode_mode", 2);
                intent.putExtra("title",title);
                intent.putExtra("orientation",0);
                intent.setData(Uri.parse(uri));
                try
                {
                    // The first package is tried, and on ActivityNotFoundException the second; the
                    // dialog offering the Play Store page appears only when neither is installed.
                    intent.setPackage("com.mxtech.videoplayer.ad");
                    context.startActivity(intent);
                }
                catch(ActivityNotFoundException e)
                {
                    try
                    {
                        intent.setPackage("com.mxtech.videoplayer.pro");
                        context.startActivity(intent);
                    }
                    catch(ActivityNotFoundException f)
                    {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                        alertDialog.setTitle("Sorry for Inconvenience");
                        alertDialog.setMessage("You need MX Player to start Streaming.");
                        alertDialog.setPositiveButton("Get Now", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad&hl=en"));
                                context.startActivity(intent);
                            }
                        });

                        // Cancel Button
                        alertDialog.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        alertDialog.create().show();
                    }
                    catch(Exception f)
                    {
                        // Any other failure while starting the second package ends in this toast.
                        Toast.makeText(context, "Some error occurred", Toast.LENGTH_SHORT).show();
                    }
                }
            } else Toast.makeText(context, "Please check your Internet Connection.", Toast.LENGTH_SHORT).show();

            // Returning here keeps LiveStreamActivity for when the external-player preference is
            // off.
            return;
        }
        Intent intent = new Intent(context, LiveStreamActivity.class);
        intent.putExtra("url", uri);
        context.startActivity(intent);
    }

    public static void refreshFavsWidget(Context context)
    {
        Context applicationContext = context.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(applicationContext);
        // Tells every placed favourites widget that the data behind listViewWidget changed, so its
        // list reloads.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds
                (new ComponentName(applicationContext, FavsAppWidgetProvider.class)), R.id.listViewWidget);
        try {
            // The list is copied into an ArrayList before LoganSquare turns it into JSON, which is
            // saved under new_favs.
            String favoritesJson = LoganSquare.serialize(new ArrayList<>(favorites));
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("new_favs", favoritesJson).apply();
            if (userId != null) {
                // An empty list is still saved locally but is not written to Firebase.
                if (!favorites.isEmpty()) {
                    log("updateFavs: " + favoritesJson);
                    FirebaseDatabase.getInstance().getReference("new_favs").child(userId).setValue(favoritesJson);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveHadiths(Context context) {
        // A LinkedHashSet removes duplicates while keeping first-seen order, so [3, 5, 3] becomes
        // [3, 5]; the shared list is changed in place.
        LinkedHashSet<Integer> hashSet = new LinkedHashSet<>(favoriteHadiths);
        favoriteHadiths.clear();
        favoriteHadiths.addAll(hashSet);
        try {
            String hadiths = LoganSquare.serialize(new ArrayList<>(favoriteHadiths));
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("hadiths", hadiths).apply();
            // Unlike refreshFavsWidget, this writes to Firebase even when the list is empty.
            if (userId != null) FirebaseDatabase.getInstance().getReference("hadiths").child(userId).setValue(hadiths);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void scheduleAlarm(Context context, boolean shouldRefresh) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so an alarm is set
        // only if none is pending yet.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 786110, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null) setAlarm(context, shouldRefresh);
    }

    public static void rescheduleAlarm(Context context, boolean shouldRefresh) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 786110, intent, PendingIntent.FLAG_NO_CREATE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An existing alarm with the same intent and request code is cancelled before a new one is
        // set.
        if (pendingIntent != null) {
            log("786110 not null");
            assert alarm != null;
            alarm.cancel(pendingIntent);
        }
        setAlarm(context, shouldRefresh);
    }

    private static void setAlarm(Context context, boolean shouldRefresh) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this identity, so only the new
        // one can fire.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 786110, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assert alarm != null;
        // shouldRefresh fires the alarm at once; otherwise 24 * 60 * 60 * 1000 = 86,400,000 ms,
        // one day later. ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device.
        if (shouldRefresh) alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), pendingIntent);
        else alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 24 * 60 * 60 * 1000, pendingIntent);
    }

    public static RequestQueue getRequestQueue(Context context) {
        // The context is used only on the first call to build the queue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        // The cache is cleared on every call, so requests made through the queue fetch fresh
        // responses.
        requestQueue.getCache().clear();
        return requestQueue;
    }

    public static void openItem(UniversalItemData item, Context context) {
        Intent detailIntent = new Intent(context, ItemActivity.class);
        // The item travels to ItemActivity under the string_key extra.
        detailIntent.putExtra("string_key", item);
        context.startActivity(detailIntent);
    }

    public static void log(String msg) {
    }

}
