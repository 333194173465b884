/*
 * Helpers for checking connectivity, drawing a random number and formatting the current time, date
 * or previous-month date as strings. Each method catches its own exceptions and returns a fallback
 * (false, 0 or an empty string) instead of throwing. isNetworkAvailable stores the
 * ConnectivityManager and NetworkInfo objects it fetches in instance fields, which each call
 * overwrites.
 */
package com.garvatix.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.garvatix.core.AppConstants;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NetworkChecker {
    ConnectivityManager connectivityManager;
    NetworkInfo wifiInfo, mobileInfo;

    private static final SecureRandom secureRandom = new SecureRandom();

    private int startDay = 1;
    private int startMonth = 1;
    private int startYear = 2018;

    public Boolean isNetworkAvailable(Context context) {
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // A connected Wi-Fi or mobile network is enough. If the Wi-Fi NetworkInfo is null, or
            // the mobile one is null while Wi-Fi is not connected, the dereference throws and the
            // method returns false.
            if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            // The error is logged only when AppConstants.initialized is true.
            if (AppConstants.initialized)
                Log.e("CheckConnectivity: ", e.getMessage());
        }

        return false;
    }

    public int randomNumber() {

        try {

            // Range is 0 to 99999 inclusive, so a returned 0 can also be a real draw.
            return secureRandom.nextInt(100000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }


    public String getCurrentDate() {

        try {
            Calendar calendar = Calendar.getInstance();
            // Two-digit day, month and year separated by slashes, in the default time zone and
            // locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
            String date = sdf.format(calendar.getTime());
            return date;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getCurrentTime() {

        try {
            Calendar calendar = Calendar.getInstance();

            // 24-hour clock; a quarter past two in the afternoon plus 9 seconds formats as
            // 14:15:09.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

            String time = sdf.format(calendar.getTime());
            return time;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getPreviousMonthDate(String format) {

        try {
            Calendar aCal = Calendar.getInstance();
            // Calendar clamps the day when the earlier month is shorter, so the 31st of a month
            // that follows a 30-day month becomes the 30th. An invalid format pattern makes
            // SimpleDateFormat throw, which yields an empty string.
            aCal.add(Calendar.MONTH, -1);

            SimpleDateFormat sdf = new SimpleDateFormat(format);

            String time = sdf.format(aCal.getTime());
            return time;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
