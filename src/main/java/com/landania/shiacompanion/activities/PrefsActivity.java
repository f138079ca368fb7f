/*
 * Settings screen built from R.xml.prefs that keeps summaries and titles in step with stored
 * values and acts on some changes. setUpPreferences fills the summaries when the screen opens,
 * partly by calling onSharedPreferenceChanged directly for the prayer adjustment keys. After that,
 * the same handler, registered on the default SharedPreferences, reacts to each change. A new city
 * sends a geocoding request whose result goes to AppUtils.saveLocation, the hijri setting changes
 * a running day offset, and the floating counter entry starts CounterService once the overlay
 * permission is granted.
 */
package com.landania.shiacompanion.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.provider.Settings;
import android.support.v7.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.landania.shiacompanion.R;
import com.landania.shiacompanion.services.CounterService;
import com.landania.shiacompanion.util.AppUtils;
import com.landania.shiacompanion.util.HijriDateUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own change listener in onCreate and unregistered in onDestroy, so changes are
 * handled only while this screen exists.
 */
public class PrefsActivity extends DelegatePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * City stored when the screen opened, then the last one sent. A geocode request is sent only
     * for a non-empty value that differs from this after trimming.
     */
    String lastCity = "";
    Preference customAzaanPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs);
        customAzaanPreference = findPreference("custom_azaan");

        setUpPreferences();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // Because this holds the city already stored, reopening the screen with an unchanged city
        // sends no request.
        lastCity = PreferenceManager.getDefaultSharedPreferences(this).getString("city", "");

        // Runs after setUpPreferences, so the screen opens with this state, equal to
        // azaan_app_default. The change handler applies the same rule later.
        customAzaanPreference.setEnabled(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("azaan_app_default", false));
    }

    public void setUpPreferences() {
        // Covers every prayer name except the last one, each of which needs an adjust_<name>
        // preference. Each summary is produced by running the change handler for that key.
        for (int i = 0; i < AppUtils.prayerNames.length - 1; i++) {
            Preference adjustPref = findPreference("adjust_" + AppUtils.prayerNames[i]);
            onSharedPreferenceChanged(PreferenceManager.getDefaultSharedPreferences(adjustPref.getContext()), adjustPref.getKey());
        }

        Preference fontPref = findPreference("font");
        fontPref.setSummary(getPreferenceValue(fontPref));

        Preference adjustingMethodPref = findPreference("adjusting_methods");

        // adjusting_methods stores an index into R.array.adjusting_methods as a string. For
        // example, "2" shows the third entry. The stored value must be a number within the array's
        // range.
        adjustingMethodPref.setSummary(getResources().getStringArray(R.array.adjusting_methods)[Integer.parseInt(getPreferenceValue(adjustingMethodPref))]);

        Preference hijriDatePref = findPreference("hijri_pref");
        // No hijri_pref yet: the title uses offset 0 (1 after Maghrib) and "0" is stored.
        // Otherwise the accumulated adjust_hijri_date is used, plus 1 after Maghrib.
        if (getPreferenceValue(hijriDatePref).equals("")) {
            if (AppUtils.afterMaghrib)
                hijriDatePref.setTitle(HijriDateUtils.getHijriDate(Calendar.getInstance(), 1));
            else
                hijriDatePref.setTitle(HijriDateUtils.getHijriDate(Calendar.getInstance(), 0));
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("hijri_pref", "0").apply();
        } else {
            int offset = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("adjust_hijri_date", "0"));
            // Example: adjust_hijri_date "-1" after Maghrib gives offset 0.
            if (AppUtils.afterMaghrib) {
                offset++;
            }
            hijriDatePref.setTitle(HijriDateUtils.getHijriDate(Calendar.getInstance(), offset));
        }

        Preference cityPref = findPreference("city");
        // The city preference shows the stored city as its title, which is empty when none is
        // stored.
        cityPref.setTitle(getPreferenceValue(cityPref));

        // The summary shows the title of the ringtone at the stored URI. Any failure, such as an
        // empty or unreadable URI, is swallowed and leaves the summary unchanged.
        try {
            Preference ringTonePref = findPreference("custom_azaan");
            String azaanUriString = getPreferenceValue(ringTonePref);

            ringTonePref.setSummary(RingtoneManager.getRingtone(this, Uri.parse(azaanUriString)).getTitle(this));
        } catch (Exception ignored) {
        }

        customAzaanPreference.setEnabled(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("azaan_app_default", false));


        Preference floatingCounterSwitch = findPreference("floating_counter");
        floatingCounterSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // From API 23 on, drawing over other apps needs permission. Without it, the
                // overlay settings screen for this package opens with request code 2, and
                // onActivityResult starts the service when RESULT_OK comes back. On older versions
                // the service starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(PrefsActivity.this)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        Toast.makeText(PrefsActivity.this, "Please allow drawing over other apps to start counter", Toast.LENGTH_SHORT).show();
                        startActivityForResult(intent, 2);
                    } else {
                        startService(new Intent(PrefsActivity.this, CounterService.class));
                    }
                } else {
                    startService(new Intent(PrefsActivity.this, CounterService.class));
                }
                return true;
            }
        });
    }

    /**
     * Returns the preference's stored string under its own key, or an empty string when no value
     * is stored. Each preference passed here must be stored as a string.
     */
    private String getPreferenceValue(Preference preference) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(preference.getContext());
        return prefs.getString(preference.getKey(), "");
    }

    /**
     * Whether the device has an extra-large screen.
     */
    private static boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * The home button in the action bar acts as a back press.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * A two-pane layout is used only on extra-large screens.
     */
    @Override
    public boolean onIsMultiPane() {
        return isXLargeScreen(this);
    }

    /**
     * Also called directly from setUpPreferences. preference is null for keys that have no entry
     * on this screen, such as adjust_hijri_date, and those keys match no case below.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        AppUtils.log("onSharedPreferenceChanged: " + key);
        Preference preference = findPreference(key);
        for (int i = 0; i < AppUtils.prayerNames.length - 1; i++) {
            if (key.equals("adjust_" + AppUtils.prayerNames[i])) {
                // An empty value shows 0. For example, "5" shows "adjusted by 5 mins".
                if (sharedPreferences.getString(key, "").equals(""))
                    preference.setSummary("adjusted by 0 mins");
                else
                    preference.setSummary("adjusted by " + sharedPreferences.getString(key, "0") + " mins");
                return;
            }
        }

        switch (key) {
            case "font":
                preference.setSummary(sharedPreferences.getString(key, ""));
                break;
            case "adjusting_methods":
                preference.setSummary(getResources().getStringArray(R.array.adjusting_methods)[Integer.parseInt(sharedPreferences.getString(key, ""))]);
                break;
            case "hijri_pref":
                AppUtils.log(sharedPreferences.getString(key, ""));
                // hijri_pref is a relative step added to the stored total in adjust_hijri_date.
                // E.g. total 1 and a chosen "-1" gives 0, and the title shows the date with offset
                // 0 (1 after Maghrib, as at open).
                int val = Integer.parseInt(sharedPreferences.getString(key, "0"));
                int prevVal = Integer.parseInt(sharedPreferences.getString("adjust_hijri_date", "0"));
                val += prevVal;
                // This write calls the handler again with adjust_hijri_date, which matches no
                // case, so it does not loop.
                sharedPreferences.edit().putString("adjust_hijri_date", String.valueOf(val)).apply();
                preference.setTitle(HijriDateUtils.getHijriDate(Calendar.getInstance(), Integer.parseInt(sharedPreferences.getString("adjust_hijri_date", "0")) + (AppUtils.afterMaghrib ? 1 : 0)));
                break;
            case "city":
                // The request queue is shared through AppUtils.
                RequestQueue queue = AppUtils.getRequestQueue(this);
                // The city is percent-encoded before formatting into AppUtils.geocodeUrlFormat,
                // e.g. "New York" becomes "New%20York".
                StringRequest request = new StringRequest(Request.Method.GET,
                        String.format(AppUtils.geocodeUrlFormat,
                                Uri.encode(sharedPreferences.getString(key, "").trim())),
                        new Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject responseObject = new JSONObject(response);

                                    // Any status other than OK, such as a query with no match,
                                    // shows a toast and leaves the saved location unchanged.
                                    if (!responseObject.getString("status").equals("OK")) {
                                        AppUtils.log(response);
                                        Toast.makeText(PrefsActivity.this, "Some error occurred, please try again later", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    JSONArray resultArray = responseObject.getJSONArray("results");

                                    // Only the first result is used. Its name is the part of
                                    // formatted_address before the first comma, so "Paris, France"
                                    // gives "Paris".
                                    String cityName = ((JSONObject) resultArray.get(0)).getString("formatted_address").split(",")[0];
                                    JSONObject locationObject = ((JSONObject) resultArray.get(0)).getJSONObject("geometry").getJSONObject("location");

                                    AppUtils.saveLocation(PrefsActivity.this,
                                            locationObject.getDouble("lat"), locationObject.getDouble("lng"), cityName);

                                    // preference here is the city preference captured when the
                                    // request was built, and its title becomes the resolved name.
                                    preference.setTitle(cityName);

                                } catch (JSONException e) {
                                    // JSON errors are only printed, and no toast is shown.
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.log(error.toString());
                        Toast.makeText(PrefsActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
                    }
                });
                // The request is built on every change but queued only for a non-blank value that
                // differs from lastCity.
                if (!sharedPreferences.getString(key, "").trim().equals(lastCity) && !sharedPreferences.getString(key, "").trim().equals("")) {
                    lastCity = sharedPreferences.getString(key, "").trim();
                    queue.add(request);
                }
                break;
            case "custom_azaan":
                try {
                    String azaanUriString = sharedPreferences.getString(key, "");
                    preference.setSummary(RingtoneManager.getRingtone(this, Uri.parse(azaanUriString)).getTitle(this));
                } catch (Exception ignored) {
                }
                break;
            case "azaan_app_default":
                // Keeps the custom azaan entry's enabled state equal to azaan_app_default.
                customAzaanPreference.setEnabled(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("azaan_app_default", false));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the overlay permission screen opened from the floating counter entry.
        // The service starts only if that screen returns RESULT_OK.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                startService(new Intent(PrefsActivity.this, CounterService.class));
            } else {
                Toast.makeText(this, "Draw over other app permission not available. Can't start Counter", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
