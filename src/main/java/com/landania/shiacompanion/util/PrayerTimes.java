/*
 * Computes the seven daily prayer times (Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha) from a
 * date, latitude, longitude and zone offset using solar-position formulas. The public getters also
 * add an estimated night midpoint. getTodayTimes and getNextFiveTimes read the saved location and
 * preferences through the Context, configure a separate default-constructed instance, and call
 * computeTimesFor. computeTimes stores latitude, longitude, zone and Julian date in fields that
 * every later step reads, so it must run before buildTimeList. buildTimeList refines starting hour
 * guesses against the sun's position, shifts them to local clock time, applies high-latitude
 * limits and per-prayer minute offsets, and formats them as strings.
 */
package com.landania.shiacompanion.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class PrayerTimes {
	/**
	 * Key into methodParams that selects the angle and minute parameters; both public getters set
	 * it to methodJafari.
	 */
	private int calcMethod;
	/**
	 * 0 or 1; refinePrayerTimes adds one to turn it into the Asr shadow factor 1 or 2.
	 */
	private int asrJuristic;
	/**
	 * Minutes added to Dhuhr in adjustDayTimes.
	 */
	private int dhuhrMinuteAdjust;
	/**
	 * Compared against the highLat* ids: highLatNone skips applyHighLatAdjust, and nightPortion
	 * maps the others to a fraction of the night.
	 */
	private int highLatMethod;
	private int timeFormat;
	private double lat;
	private double lng;
	/**
	 * Hours east of UTC; adjustDayTimes adds it, together with -longitude/15, to turn
	 * Greenwich-based hours into local clock hours.
	 */
	private double timeZone;
	/**
	 * Julian date of Greenwich midnight for the requested day; every sun-position call adds a day
	 * fraction to it.
	 */
	private double JDate;

	/**
	 * Ids of the calculation methods, used as methodParams keys and compared with calcMethod.
	 */
	private int methodJafari;
	private int methodKarachi;
	private int methodIsna;
	private int methodMwl;
	private int methodMakkah;
	private int methodEgypt;
	private int methodFallback;
	private int methodTehran;
	private int asrShafii;
	private int asrHanafi;

	private int highLatNone;
	private int highLatHalfNight;
	private int highLatSeventh;
	private int highLatAngleBased;

	private int format24hDefault;
	private int format12h;
	private int format12hNoSuffix;
	private int formatRaw;

	private ArrayList<String> prayerNames;
	/**
	 * Returned by both formatters for a NaN time, which occurs when the sun never reaches the
	 * requested angle that day.
	 */
	private String invalidTimeText;

	/**
	 * Number of refinement passes in buildTimeList; each pass recomputes the sun position at the
	 * previous pass's times.
	 */
	private int iterationCount;

	/**
	 * Per-prayer minute offsets, indexed in prayer order.
	 */
	private int[] minuteOffsets;

	/**
	 * Maps a method id to {fajrAngle, maghribSelector, maghribValue, ishaSelector, ishaValue}.
	 */
	private HashMap<Integer, double[]> methodParams;

	/**
	 * Set only by the Context constructor; used to read the saved location and the preferences.
	 */
	Context context;

	/**
	 * Assigns the id constants and the parameter table, with defaults of Jafari method, Shafii
	 * Asr, the half-night high-latitude rule, 24-hour format and one refinement pass.
	 */
	public PrayerTimes() {
		setCalcMethod(0);
		setAsrJuristic(0);
		setDhuhrMinuteAdjust(0);
		setHighLatMethod(1);
		setTimeFormat(0);
		setMethodJafari(0);
		setMethodKarachi(1);
		setMethodIsna(2);
		setMethodMwl(3);
		setMethodMakkah(4);
		setMethodEgypt(5);
		setMethodTehran(6);
		setMethodFallback(7);
		setAsrShafii(0);
		setAsrHanafi(1);
		setHighLatNone(0);
		setHighLatHalfNight(1);
		setHighLatSeventh(2);
		setHighLatAngleBased(3);
		setFormat24hDefault(0);
		setFormat12h(1);
		setFormat12hNoSuffix(2);
		setFormatRaw(3);
		prayerNames = new ArrayList<String>();
		prayerNames.add("Fajr");
		prayerNames.add("Sunrise");
		prayerNames.add("Dhuhr");
		prayerNames.add("Asr");
		prayerNames.add("Sunset");
		prayerNames.add("Maghrib");
		prayerNames.add("Isha");

		invalidTimeText = "00:00";
		setIterationCount(1);
		minuteOffsets = new int[7];
		minuteOffsets[0] = 0;
		minuteOffsets[1] = 0;
		minuteOffsets[2] = 0;
		minuteOffsets[3] = 0;
		minuteOffsets[4] = 0;
		minuteOffsets[5] = 0;
		minuteOffsets[6] = 0;
		methodParams = new HashMap<Integer, double[]>();
		/*
		 * fajrAngle/maghribSelector/maghribValue/ishaSelector/ishaValue
		 *
		 * a selector of 1 means the value is minutes after the previous time,
		 * 0 means it is an angle
		 */

		methodParams.put(getMethodJafari(), new double[]{16, 0, 4, 0, 14.0});
		methodParams.put(getMethodKarachi(), new double[]{18, 1, 0, 0, 18});
		methodParams.put(getMethodIsna(), new double[]{15, 1, 0, 0, 15});
		methodParams.put(getMethodMwl(), new double[]{18, 1, 0, 0, 17});
		// Because ishaSelector is 1, the 90 is minutes, so adjustDayTimes sets Isha to Maghrib
		// plus 1.5 hours.
		methodParams.put(getMethodMakkah(), new double[]{18.5, 1, 0, 1, 90});
		methodParams.put(getMethodEgypt(), new double[]{19.5, 1, 0, 0, 17.5});
		methodParams.put(getMethodTehran(), new double[]{17.7, 0, 4.5, 0, 14});
		methodParams.put(getMethodFallback(), new double[]{18, 1, 0, 0, 17});
	}

	/**
	 * Sets only the context; the ids, offsets and parameter table keep their Java defaults, so the
	 * getters create a default-constructed instance for the arithmetic.
	 */
	public PrayerTimes(Context context) {
		this.context = context;
	}

	/**
	 * Wraps an angle into [0, 360); for example, -30 becomes 330 and 725 becomes 5.
	 */
	private double normalizeDegrees(double degree) {
		degree = degree - Math.floor(degree / 360.0) * 360.0;
		if (degree < 0) {
			degree = degree + 360;
		}
		return degree;
	}

	/**
	 * Wraps hours into [0, 24); for example, 25.5 becomes 1.5 and -1 becomes 23.
	 */
	private double normalizeHours(double hours) {
		hours = hours - Math.floor(hours / 24.0) * 24.0;
		if (hours < 0) {
			hours = hours + 24;
		}
		return hours;
	}

	private double radToDeg(double rad) {
		return (rad * 180.0) / Math.PI;
	}

	private double sinDeg(double deg) {
		return Math.sin(degToRad(deg));
	}

	private double cosDeg(double deg) {
		return Math.cos(degToRad(deg));
	}

	private double tanDeg(double deg) {
		return Math.tan(degToRad(deg));
	}

	private double asinDeg(double arg) {
		return radToDeg(Math.asin(arg));
	}

	private double acosDeg(double arg) {
		return radToDeg(Math.acos(arg));
	}

	private double atan2Deg(double x, double y) {
		return radToDeg(Math.atan2(x, y));
	}

	/**
	 * Arc-cotangent in degrees computed via atan2(1, x): x = 1 gives 45, and x = 0 gives 90
	 * without a division by zero.
	 */
	private double arccotDeg(double x) {
		return radToDeg(Math.atan2(1, x));
	}

	private double degToRad(double deg) {
		return (deg * Math.PI) / 180.0;
	}

	/**
	 * The raw offset excludes daylight saving; for example, 12600000 ms gives 3.5 hours.
	 */
	private double getRawTimeZoneHours() {
		return TimeZone.getDefault().getRawOffset() / 1000.0 / 3600.0;
	}

	/**
	 * Julian day at 0h for a Gregorian date with a 1-based month. January and February count as
	 * months 13 and 14 of the previous year, and B applies the century correction. For 2000-01-01
	 * the inputs become year 1999, month 13, A = 19 and B = -13, so the sum is 2452653 + 428 + 1 -
	 * 13 - 1524.5 = 2451544.5.
	 */
	private double julianDayOf(int year, int month, int day) {
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		double A = Math.floor(year / 100.0);
		double B = 2 - A + Math.floor(A / 4.0);

		double JD = Math.floor(365.25 * (year + 4716))
				+ Math.floor(30.6001 * ((double) month + 1)) + day + B - 1524.5;

		return JD;
	}

	/**
	 * Returns {declination in degrees, equation of time in hours}. D counts days from the J2000
	 * epoch; g is the mean anomaly, q the mean longitude, L the ecliptic longitude and e the
	 * obliquity. RA is the right ascension, converted from degrees to hours by dividing by 15.
	 */
	private double[] sunPosition(double jd) {
		double D = jd - 2451545.0;
		double g = normalizeDegrees(357.529 + 0.98560028 * D);
		double q = normalizeDegrees(280.459 + 0.98564736 * D);
		double L = normalizeDegrees(q + (1.915 * sinDeg(g)) + (0.020 * sinDeg(2 * g)));

		double e = 23.439 - (0.00000036 * D);

		double d = asinDeg(sinDeg(e) * sinDeg(L));
		double RA = atan2Deg((cosDeg(e) * sinDeg(L)), (cosDeg(L))) / 15.0;
		RA = normalizeHours(RA);

		// The difference is not wrapped and can come out near plus or minus 24 when q/15 and RA
		// lie on opposite sides of 0 hours; solarNoon normalizes its result, which absorbs this.
		double eqt = q / 15.0 - RA;

		double[] returnVals = new double[2];
		returnVals[0] = d;
		returnVals[1] = eqt;

		return returnVals;
	}

	/**
	 * Returns element 1 of sunPosition, the equation of time.
	 */
	private double equationOfTime(double jd) {
		return sunPosition(jd)[1];
	}

	private double sunDeclination(double jd) {
		return sunPosition(jd)[0];
	}

	/**
	 * dayFraction is a fraction of a day. It is added to the stored Julian date.
	 */
	private double solarNoon(double dayFraction) {
		// Noon at longitude 0, in hours, is 12 minus the equation of time; an equation of time of
		// 0.1 h gives 11.9.
		double t = 12 - equationOfTime(getJulianDate() + dayFraction);
		return normalizeHours(t);
	}

	/**
	 * Returns the Greenwich-based hour when the sun is the given number of degrees below the
	 * horizon; jdate is a day fraction. The acos term is the hour angle in degrees, divided by 15
	 * to get hours. Angles above 90 mark morning events and are placed before noon: callers pass
	 * 180 minus the depression, and sin(180 - a) equals sin(a). When the acos argument falls
	 * outside [-1, 1], Math.acos yields NaN and so does the result.
	 */
	private double computeAngleTime(double angle, double jdate) {
		double decl = sunDeclination(getJulianDate() + jdate);
		double noon = solarNoon(jdate);

		double t = acosDeg((-sinDeg(angle) - sinDeg(decl) * sinDeg(getLatitude())) / (cosDeg(decl) * cosDeg(getLatitude())))
				/ 15.0;
		return noon + (angle > 90 ? -t : t);
	}

	/**
	 * factor is the shadow ratio, 1 or 2. The sun's altitude is arccot(factor + tan|lat - decl|),
	 * passed negated so computeAngleTime treats it as an afternoon altitude above the horizon.
	 * With lat equal to decl and factor 1, the altitude is 45 degrees.
	 */
	private double asrTime(double factor, double jdate) {
		double decl = sunDeclination(getJulianDate() + jdate);
		double angle = -arccotDeg(factor + tanDeg(Math.abs(getLatitude() - decl)));
		return computeAngleTime(angle, jdate);
	}

	/**
	 * Forward gap from t1 to t2, wrapped into one day; 18 to 6 gives 12, and 6 to 5 gives 23.
	 */
	private double hoursBetween(double t1, double t2) {
		double diff = normalizeHours(t2 - t1);
		return diff;
	}

	private ArrayList<String> computeTimes(int year, int month, int day,
                                           double latitude, double longitude, double timezone) {

		// Every step of buildTimeList reads these fields, so they are set first; successive calls
		// on one instance overwrite each other's state.
		setLatitude(latitude);
		setLongitude(longitude);
		setTimezoneOffset(timezone);

		// compute julian date at midnight local
		setJulianDate(julianDayOf(year, month, day));

		// convert julian date at midnight local to one at midnight
		// gmt by minus longitude/360
		setJulianDate(getJulianDate() - (longitude / 360.0));

		ArrayList<String> times = buildTimeList();

		return times;
	}

	private ArrayList<String> computeTimesFor(Calendar cal, double latitude,
                                              double longitude, double timezone) {

		// Calendar.MONTH is zero-based, so one is added before calling julianDayOf.
		return computeTimes(
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH), latitude, longitude, timezone);
	}


	public String formatTime24(double time) {


		if (Double.isNaN(time))
			return invalidTimeText;

		// Adding 1/120 h (30 seconds) before flooring rounds to the nearest minute: 5.9917
		// (5:59.5) becomes 6.0 and prints "06:00", and 13.25 prints "13:15".
		time = normalizeHours(time + (1.0 / 120));
		int hours = (int) Math.floor(time);
		double minutes = Math.floor((time - hours) * 60.0);

		String h0 = ((hours >= 0 && hours <= 9) ? "0" : "");
		String m0 = ((minutes >= 0 && minutes <= 9) ? "0" : "");

		return h0 + hours + ":" + m0 + Math.round(minutes);

	}

	public String formatTime(double time, boolean isRaw) {


		if (Double.isNaN(time))
			return invalidTimeText;

		time = normalizeHours(time + (1.0 / 120));
		int hours = (int) Math.floor(time);
		double minutes = Math.floor((time - hours) * 60.0);
		// The suffix is chosen from the 24-hour value before the conversion below.
		String suffix = (hours >= 12) ? "PM" : "AM";


		// Maps hour 0 to 12, 13 to 1, and 12 to 12.
		hours = ((hours + 12 - 1) % 12) + 1;

		// isRaw drops the AM/PM suffix; formatTimes uses it for format12hNoSuffix.
		if (!isRaw) {

			String h0 = ((hours >= 0 && hours <= 9) ? "0" : "");
			String m0 = ((minutes >= 0 && minutes <= 9) ? "0" : "");

			return h0 + hours + ":" + m0 + Math.round(minutes) + " "
					+ suffix;

		} else {

			String h0 = ((hours >= 0 && hours <= 9) ? "0" : "");
			String m0 = ((minutes >= 0 && minutes <= 9) ? "0" : "");

			return h0 + hours + ":" + m0 + Math.round(minutes);


		}


	}


	private double[] refinePrayerTimes(double[] times) {
		// Converts the hour guesses to day fractions in place, so each event's sun position is
		// taken near its own time; the returned array is back in hours.
		times = divideBy24(times);

		double fajrTime = computeAngleTime(
				(180 - methodParams.get(getCalcMethod())[0]), times[0]);
		// 179.167 is 180 minus the 0.833-degree horizon depression used for sunset, which marks
		// sunrise as a morning event.
		double sunriseTime = computeAngleTime(179.167, times[1]);
		double dhuhrTime = solarNoon(times[2]);
		double asrTime = asrTime(getAsrJuristic() + 1, times[3]);
		double sunsetTime = computeAngleTime(0.833, times[4]);
		// maghribValue and ishaValue are used as angles here; adjustDayTimes replaces these
		// results for methods whose selector is 1. For Jafari they are 4 degrees for Maghrib and
		// 14 for Isha.
		double maghribTime = computeAngleTime(
				methodParams.get(getCalcMethod())[2], times[5]);
		double ishaTime = computeAngleTime(
				methodParams.get(getCalcMethod())[4], times[6]);


		double[] returnVals = new double[7];
		returnVals[0] = fajrTime;
		returnVals[1] = sunriseTime;
		returnVals[2] = dhuhrTime;
		returnVals[3] = asrTime;
		returnVals[4] = sunsetTime;
		returnVals[5] = maghribTime;
		returnVals[6] = ishaTime;

		return returnVals;

	}

	private ArrayList<String> buildTimeList() {
		// Starting guesses in hours for the seven events, in prayer order.
		double[] times = {5, 6, 12, 13, 18, 18, 18};

		for (int i = 1; i <= getIterationCount(); i++) {
			times = refinePrayerTimes(times);
		}

		// Order matters: the high-latitude limits work on local hours, and the minute offsets go
		// on last so they shift the final times.
		times = adjustDayTimes(times);

		times = addMinuteOffsets(times);

		ArrayList<String> formatedTimes = formatTimes(times);


		return formatedTimes;
	}

	private double[] adjustDayTimes(double[] times) {

		for (int i = 0; i < times.length; i++) {
			// Shifts Greenwich-based hours to the local zone; for longitude 51.4 and zone 3.5 the
			// shift is 3.5 - 3.427 = +0.073 h.
			times[i] += getTimezoneOffset() - (getLongitude() / 15);
		}

		times[2] += getDhuhrMinuteAdjust() / (60.0);

		// Selector 1 means the value is minutes after Sunset; Karachi's value of 0 makes Maghrib
		// equal Sunset.
		if (methodParams.get(getCalcMethod())[1] == 1) // Maghrib
		{
			times[5] = times[4]
					+ (methodParams.get(getCalcMethod())[2] / 60.0);
		}
		// Isha minutes count from Maghrib, which is why Maghrib is settled first.
		if (methodParams.get(getCalcMethod())[3] == 1) // Isha
		{
			times[6] = times[5]
					+ (methodParams.get(getCalcMethod())[4] / 60.0);
		}

		// A high-latitude method equal to highLatNone (0) skips the limits entirely.
		if (getHighLatMethod() != getHighLatNone()) {
			times = applyHighLatAdjust(times);
		}
		return times;
	}

	private ArrayList<String> formatTimes(double[] times) {

		ArrayList<String> fTimes = new ArrayList<String>();
		// The raw format gives decimal hours via String.valueOf; any id other than raw, 12h or
		// 12h-no-suffix falls through to 24-hour text.
		if (getTimeFormat() == getFormatRaw()) {
			for (double time : times) {
				fTimes.add(String.valueOf(time));
			}
		} else {
			for (int i = 0; i < 7; i++) {
				if (getTimeFormat() == getFormat12h())
					fTimes.add(formatTime(times[i], false));
				else if (getTimeFormat() == getFormat12hNoSuffix())
					fTimes.add(formatTime(times[i], true));
				else
					fTimes.add(formatTime24(times[i]));
			}
		}

		return fTimes;
	}

	private double[] applyHighLatAdjust(double[] times) {

		// Night length runs from sunset to the next sunrise; sunset 19 and sunrise 5 give 10 h.
		double nightTime = hoursBetween(times[4], times[1]);

		double adjustedFajrTime = nightPortion(methodParams
				.get(getCalcMethod())[0]) * nightTime;
		// Fajr moves to sunrise minus the allowed portion when it is NaN or earlier than that;
		// with half-night and a 10 h night, Fajr falls at most 5 h before sunrise.
		if (Double.isNaN(times[0])
				|| hoursBetween(times[0], times[1]) > adjustedFajrTime)
			times[0] = times[1] - adjustedFajrTime;

		// When Isha is minute-based the portion uses 18 degrees instead; Maghrib falls back to 4
		// in the same way below.
		double adjustedIshaAngle = methodParams.get(getCalcMethod())[3] == 0 ? methodParams
				.get(getCalcMethod())[4] : 18;
		double adjustedIshaTime = nightPortion(adjustedIshaAngle) * nightTime;
		if (Double.isNaN(times[6])
				|| hoursBetween(times[4], times[6]) > adjustedIshaTime)
			times[6] = times[4] + adjustedIshaTime;

		double adjustedMaghribAngle = methodParams.get(getCalcMethod())[1] == 0 ? methodParams
				.get(getCalcMethod())[2] : 4;
		double adjustedMaghribTime = nightPortion(adjustedMaghribAngle)
				* nightTime;
		if (Double.isNaN(times[5])
				|| hoursBetween(times[4], times[5]) > adjustedMaghribTime)
			times[5] = times[4] + adjustedMaghribTime;

		return times;
	}

	/**
	 * Half-night gives 0.5 and seventh gives 0.14286 (12 h night leads to 1.71 h). Angle-based mode
	 * gives angle/60 (16 leads to 0.267, so 3.2 h). Any other value gives 0.
	 */
	private double nightPortion(double angle) {
		double calc;
		if (highLatMethod == highLatAngleBased)
			calc = (angle) / 60;
		else if (highLatMethod == highLatHalfNight)
			calc = 0.5;
		else if (highLatMethod == highLatSeventh)
			calc = 0.14286;

		else
			calc = 0;
		return calc;
	}

	private double[] divideBy24(double[] times) {
		// Always touches exactly seven entries and changes the passed array in place.
		for (int i = 0; i < 7; i++) {
			times[i] = times[i] / 24;
		}
		return times;
	}

	/*
	Offsets in minutes, in the order fajr/sunrise/dhuhr/asr/sunset/maghrib/isha
	*/
	public void setMinuteOffsets(int[] offsets) {
		// Copies into the existing array, so later changes to the caller's array have no effect.
		// More than seven entries throws ArrayIndexOutOfBoundsException, and fewer leave the
		// remaining entries unchanged.
		for (int i = 0; i < offsets.length; i++) {
			minuteOffsets[i] = offsets[i];
		}
	}

	private double[] addMinuteOffsets(double[] times) {
		for (int i = 0; i < times.length; i++) {
			// Converts minutes to hours; an offset of 3 adds 0.05 h.
			times[i] += minuteOffsets[i] / 60.0;
		}
		return times;
	}


	/**
	 * Returns seven strings plus an eighth for midnight, each shifted by the "dst" preference in
	 * hours. Returns null when no location is saved. is12Hour selects "hh:mm AM" and otherwise
	 * "HH:mm".
	 */
	public ArrayList<String> getTodayTimes(boolean is12Hour) {

		String[] loc = AppUtils.getSavedLocation(context);
		if (loc == null)
			return null;

		// The calculation runs on a fresh default-constructed instance; this instance supplies
		// only the context and its own minuteOffsets array.
		PrayerTimes prayerTimes = new PrayerTimes();

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (is12Hour)
			prayerTimes.setTimeFormat(prayerTimes.format12h);

		else {
			prayerTimes.setTimeFormat(prayerTimes.format24hDefault);
		}


		prayerTimes.setCalcMethod(prayerTimes.methodJafari);

		prayerTimes.setAsrJuristic(prayerTimes.asrShafii);

		// Integer.parseInt throws NumberFormatException for a non-numeric stored value; a value of
		// 0 skips the high-latitude limits.
		prayerTimes.setHighLatMethod(Integer.parseInt(sp.getString("adjusting_methods", "0")));
		String s;

		// Rewrites blank stored values as "0"; this loop stops one key short of the end of
		// prayerAdjustKeys.
		for (int i = 0; i < AppUtils.prayerAdjustKeys.length - 1; i++) {
			s = sp.getString(AppUtils.prayerAdjustKeys[i], "0");
			if (s.equals("")) {
				sp.edit().putString(AppUtils.prayerAdjustKeys[i], "0").apply();
			}
		}

		// Needs at least seven entries in prayerAdjustKeys. A value that fails to parse stays 0
		// here, and its stored preference is reset to "0".
		minuteOffsets = new int[7];
		for (int i = 0; i < minuteOffsets.length; i++) {

			try {
				s = sp.getString(AppUtils.prayerAdjustKeys[i], "0").trim();
				minuteOffsets[i] = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				sp.edit().putString(AppUtils.prayerAdjustKeys[i], "0").apply();
			}
		}
		prayerTimes.setMinuteOffsets(minuteOffsets);


		int dst;
		double offset;


		Date today = new Date();
		Calendar now = Calendar.getInstance();
		now.setTime(today);
		// The raw offset leaves DST out; the "dst" preference is applied later as whole hours to
		// the formatted strings.
		offset = prayerTimes.getRawTimeZoneHours();

		dst = Integer.parseInt(sp.getString("dst", "0"));

		// loc[0] is parsed as latitude and loc[1] as longitude.
		ArrayList<String> texts = prayerTimes.computeTimesFor(now, Double.parseDouble(loc[0]), Double.parseDouble(loc[1]), offset);


		// Splitting yields two strings: today's Sunset, then today's Fajr.
		String[] all = (texts.get(4) + "_" + texts.get(0)).split("_");//sunset and fajr, averaged below

		SimpleDateFormat sdf;
		String pattern;


		if (is12Hour) {
			pattern = "hh:mm a";
		} else {
			pattern = "HH:mm";
		}

		sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);

		// Parsing text that holds only a time puts both values on the same epoch date, so their
		// mean lies between the two clock times.
		long avg = 0L;
		for (String s1 : all) {
			try {
				Date o = sdf.parse(s1);
				avg += o.getTime();

			} catch (ParseException ex) {
				ex.printStackTrace();
			}
		}

		// Adding 12 hours to the mean of Sunset and Fajr lands mid-night: 18:00 and 04:00 average
		// to 11:00, and plus 12 gives 23:00.
		Date averageDate = new Date(avg / all.length);

		Calendar avgDate = Calendar.getInstance();
		avgDate.setTime(averageDate);
		if (pattern.equals("hh:mm a")) {
			avgDate.add(Calendar.HOUR, 12);
		} else if (pattern.equals("HH:mm")) {
			avgDate.add(Calendar.HOUR_OF_DAY, 12);
		}
		Date midnight = avgDate.getTime();
		AppUtils.log("avg Date is:" + sdf.format(midnight));
		// Appended as the eighth entry, after the seven prayer strings.
		texts.add(sdf.format(midnight));

		// Each string, including the midpoint, is parsed and shifted by dst hours. Only the time
		// is formatted, so 23:30 with dst 1 becomes 00:30. Strings that fail to parse are left
		// unchanged.
		for (int i = 0; i < texts.size(); i++) {
			try {
				Date date = sdf.parse(texts.get(i));
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				if (pattern.equals("hh:mm a")) {
					calendar.add(Calendar.HOUR, dst);
				} else if (pattern.equals("HH:mm")) {
					calendar.add(Calendar.HOUR_OF_DAY, dst);
				}
				texts.set(i, sdf.format(calendar.getTime()));
			} catch (ParseException ex) {
				ex.printStackTrace();

			}
		}


		return texts;
	}

	/**
	 * Returns eight strings like getTodayTimes, but any of the first seven that is already past is
	 * replaced by tomorrow's time. The dst preference goes into the zone offset before
	 * calculation. Returns null when no location is saved.
	 */
	public ArrayList<String> getNextFiveTimes(boolean is12Hour) {

		String[] loc = AppUtils.getSavedLocation(context);
		if (loc == null)
			return null;

		PrayerTimes prayerTimes = new PrayerTimes();

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (is12Hour)
			prayerTimes.setTimeFormat(prayerTimes.format12h);
		else
			prayerTimes.setTimeFormat(prayerTimes.format24hDefault);
		prayerTimes.setCalcMethod(prayerTimes.methodJafari);
		prayerTimes.setAsrJuristic(prayerTimes.asrShafii);

		prayerTimes.setHighLatMethod(Integer.parseInt(sp.getString("adjusting_methods", "0")));
		String s;

		for (int i = 0; i < AppUtils.prayerAdjustKeys.length - 1; i++) {
			s = sp.getString(AppUtils.prayerAdjustKeys[i], "0");
			if (s.equals("")) {
				sp.edit().putString(AppUtils.prayerAdjustKeys[i], "0").apply();
			}
		}

		minuteOffsets = new int[7];
		for (int i = 0; i < minuteOffsets.length; i++) {


			try {
				s = sp.getString(AppUtils.prayerAdjustKeys[i], "0").trim();
				minuteOffsets[i] = Integer.parseInt(s);

			} catch (NumberFormatException e) {
				sp.edit().putString(AppUtils.prayerAdjustKeys[i], "0").apply();
			}
		}
		prayerTimes.setMinuteOffsets(minuteOffsets);

		double offset;


		Date today = new Date();
		Calendar now = Calendar.getInstance();
		now.setTime(today);


		// Because DST hours are folded into the offset here, the computed strings need no later
		// shift.
		offset = prayerTimes.getRawTimeZoneHours() + Integer.parseInt(sp.getString("dst", "0"));

		//Get today and tomm lists of times
		ArrayList<String> texts_today = prayerTimes.computeTimesFor(now, Double.parseDouble(loc[0]), Double.parseDouble(loc[1]), offset);
		// computeTimesFor resets the instance's fields on every call, so one instance serves both
		// days.
		now.add(Calendar.DAY_OF_MONTH, 1);
		ArrayList<String> texts_tomm = prayerTimes.computeTimesFor(now, Double.parseDouble(loc[0]), Double.parseDouble(loc[1]), offset);

		// The midpoint always uses today's Sunset and Fajr, even if those entries are later
		// replaced.
		String[] all = (texts_today.get(4) + "_" + texts_today.get(0)).split("_");//sunset and fajr, averaged below

		SimpleDateFormat sdf;
		String pattern;
		if (is12Hour) {
			pattern = "hh:mm a";
		} else {
			pattern = "HH:mm";
		}
		sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);


		long avg = 0L;
		for (String s1 : all) {
			try {
				Date o = sdf.parse(s1);
				avg += o.getTime();

			} catch (ParseException ex) {
				ex.printStackTrace();
			}
		}
		/*
		 * Compare all times with current time then if the prayer time is less than current time then the time for the
		 * corresponding prayer is not valid, so take next-day same prayer time
		 * */
		Calendar current = Calendar.getInstance();
		Calendar calendar;
		for (int i = 0; i < texts_today.size(); i++) {
			try {
				Date todayDate = sdf.parse(texts_today.get(i));

				//today's prayer time as a calendar, to compare with the current time
				calendar = Calendar.getInstance();
				// Builds today's date at the prayer's hour and minute; getHours and getMinutes
				// read the parsed time in the default zone.
				calendar.set(Calendar.HOUR_OF_DAY, todayDate.getHours());
				calendar.set(Calendar.MINUTE, todayDate.getMinutes());
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);


				// A time equal to the current moment keeps today's value. At 14:00, for example, a
				// 12:10 Dhuhr becomes tomorrow's Dhuhr, while a 15:30 Asr stays.
				if (current.after(calendar)) {  //if the current time is after today's same iteration prayer time
					texts_today.set(i, texts_tomm.get(i)); //then this time is not valid so we need to get tomm same iteration
				}
			} catch (ParseException ex) {
				ex.printStackTrace();

			}
		}


		Date averageDate = new Date(avg / all.length);

		Calendar avgDate = Calendar.getInstance();
		avgDate.setTime(averageDate);

		// Always adds 12 hours with HOUR_OF_DAY, whichever pattern is in use.
		avgDate.add(Calendar.HOUR_OF_DAY, 12);

		Date midnight = avgDate.getTime();
		AppUtils.log("avg Date is:" + sdf.format(midnight));
		// The midpoint is appended after the replacements and is never swapped for tomorrow's
		// value.
		texts_today.add(sdf.format(midnight));

		AppUtils.log("getNext5Times: " + texts_today);

		return texts_today;
	}

	public int getCalcMethod() {
		return calcMethod;
	}

	public void setCalcMethod(int calcMethod) {
		this.calcMethod = calcMethod;
	}

	public int getAsrJuristic() {
		return asrJuristic;
	}

	public void setAsrJuristic(int asrJuristic) {
		this.asrJuristic = asrJuristic;
	}

	public int getDhuhrMinuteAdjust() {
		return dhuhrMinuteAdjust;
	}

	public void setDhuhrMinuteAdjust(int dhuhrMinuteAdjust) {
		this.dhuhrMinuteAdjust = dhuhrMinuteAdjust;
	}

	public int getHighLatMethod() {
		return highLatMethod;
	}

	public void setHighLatMethod(int highLatMethod) {
		this.highLatMethod = highLatMethod;
	}

	public int getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(int timeFormat) {
		this.timeFormat = timeFormat;
	}

	public double getLatitude() {
		return lat;
	}

	public void setLatitude(double latitude) {
		this.lat = latitude;
	}

	public double getLongitude() {
		return lng;
	}

	public void setLongitude(double longitude) {
		this.lng = longitude;
	}

	public double getTimezoneOffset() {
		return timeZone;
	}

	public void setTimezoneOffset(double timezone) {
		this.timeZone = timezone;
	}

	public double getJulianDate() {
		return JDate;
	}

	public void setJulianDate(double julianDate) {
		JDate = julianDate;
	}

	private int getMethodJafari() {
		return methodJafari;
	}

	private void setMethodJafari(int methodJafari) {
		this.methodJafari = methodJafari;
	}

	private int getMethodKarachi() {
		return methodKarachi;
	}

	private void setMethodKarachi(int methodKarachi) {
		this.methodKarachi = methodKarachi;
	}

	private int getMethodIsna() {
		return methodIsna;
	}

	private void setMethodIsna(int methodIsna) {
		this.methodIsna = methodIsna;
	}

	private int getMethodMwl() {
		return methodMwl;
	}

	private void setMethodMwl(int methodMwl) {
		this.methodMwl = methodMwl;
	}

	private int getMethodMakkah() {
		return methodMakkah;
	}

	private void setMethodMakkah(int methodMakkah) {
		this.methodMakkah = methodMakkah;
	}

	private int getMethodEgypt() {
		return methodEgypt;
	}

	private void setMethodEgypt(int methodEgypt) {
		this.methodEgypt = methodEgypt;
	}

	private int getMethodFallback() {
		return methodFallback;
	}

	private void setMethodFallback(int methodFallback) {
		this.methodFallback = methodFallback;
	}

	private int getMethodTehran() {
		return methodTehran;
	}

	private void setMethodTehran(int methodTehran) {
		this.methodTehran = methodTehran;
	}

	private void setAsrShafii(int asrShafii) {
		this.asrShafii = asrShafii;
	}

	private void setAsrHanafi(int asrHanafi) {
		this.asrHanafi = asrHanafi;
	}

	private int getHighLatNone() {
		return highLatNone;
	}

	private void setHighLatNone(int highLatNone) {
		this.highLatNone = highLatNone;
	}

	private int getFormat12h() {
		return format12h;
	}

	private void setFormat12h(int format12h) {
		this.format12h = format12h;
	}

	private int getFormat12hNoSuffix() {
		return format12hNoSuffix;
	}

	private void setFormat12hNoSuffix(int format12hNoSuffix) {
		this.format12hNoSuffix = format12hNoSuffix;
	}

	private int getFormatRaw() {
		return formatRaw;
	}

	private void setFormatRaw(int formatRaw) {
		this.formatRaw = formatRaw;
	}

	private int getIterationCount() {
		return iterationCount;
	}

	private void setIterationCount(int iterationCount) {
		this.iterationCount = iterationCount;
	}

	private void setFormat24hDefault(int format24hDefault) {
		this.format24hDefault = format24hDefault;
	}

	private void setHighLatHalfNight(int highLatHalfNight) {
		this.highLatHalfNight = highLatHalfNight;
	}

	private void setHighLatSeventh(int highLatSeventh) {
		this.highLatSeventh = highLatSeventh;
	}

	private void setHighLatAngleBased(int highLatAngleBased) {
		this.highLatAngleBased = highLatAngleBased;
	}
}
