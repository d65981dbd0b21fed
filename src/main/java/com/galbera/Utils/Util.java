/*
 * Static helpers with no shared state: checks for network and location permission, window tweaks,
 * Picasso-free font and asset loading, and conversions between server date and time strings and
 * display text. The date helpers read "yyyy-MM-dd", "HH:mm:ss" or "yyyy-MM-dd HH:mm:ss" and build
 * a new SimpleDateFormat on each call, using the default locale and time zone. They handle a
 * failed parse in different ways: the convert methods return the input unchanged, getDate and
 * getTime return null, and getTime_diffrence falls back to the current time.
 */
package com.galbera.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import com.galbera.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
    /**
     * Returns true as soon as any network reports CONNECTED; a missing service or a null list
     * gives false.
     */
    public static boolean isConnectingToInternet(Context context){

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo networkInfo : info) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
            }

        }
        return false;
    }
    // Logging is disabled
    public static void printBigLogcat(String tag, String msg) {
    }
    // Logging is disabled
    public static void e(String tag, String msg){
    }

    /**
     * Returns true when either fine or coarse location permission is granted; it never asks
     * whether location services are turned on.
     */
    public static boolean isGPSEnabled(Context context){
        if (ActivityCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            return true;
        }else {
            return false;
        }
    }
    /**
     * A colorCode of 0 selects colorPrimary; any other value is read as a color resource id, not
     * as an ARGB value. Below Lollipop nothing changes.
     */
    public static void setStatusBarColor(Activity context,int colorCode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (colorCode == 0)
            context.getWindow().setStatusBarColor(context.getResources().getColor(R.color.colorPrimary));
            else
                context.getWindow().setStatusBarColor(context.getResources().getColor(colorCode));
        }
    }
    public static boolean hasSoftKeys(WindowManager windowManager,Activity context){
        boolean hasSoftwareKeys=false;
        // From API 17 on, soft keys are assumed when the usable area is smaller than the real
        // screen in either direction, for example a real height of 2340 against a usable 2214
        // gives true. On older versions they are assumed when the device has neither a permanent
        // menu key nor a hardware back key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            Display d = windowManager.getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            hasSoftwareKeys =  (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        }else{
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasSoftwareKeys = !hasMenuKey && !hasBackKey;
        }
        return hasSoftwareKeys;
    }
    /**
     * time is in epoch milliseconds. A null value gives an empty string. A time on today's date is
     * shown as " h:mm a ", for example " 2:05 PM ", and any other day as "dd MMM yyyy ". Both
     * patterns keep their spaces in the output.
     */
    public static String getChatTime(Long time){
        if (time == null){
            return "";
        }
        SimpleDateFormat simpleDateFormat;
        Date d = new Date(time);
        if (isOlder(d)){
            simpleDateFormat = new SimpleDateFormat("dd MMM yyyy ");
        }else {
            simpleDateFormat = new SimpleDateFormat(" h:mm a ");
        }
        return simpleDateFormat.format(d);
    }
    public static boolean isOlder(Date date) {
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
        // Compares calendar-day strings, not instants. So 23:59 yesterday counts as older than
        // 00:01 today, and a time later today does not; a future day also counts as older.
        return !dt.format(date).equals(dt.format(new Date()));
    }

    /**
     * The package counts as installed exactly when getPackageInfo finds it without throwing
     * NameNotFoundException.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e){
            return false;
        }
    }

    /**
     * Turns a yyyy-MM-dd string into a two-digit day, an abbreviated month and a four-digit year,
     * followed by a trailing space. Input that fails to parse is returned as given, and the call
     * to e logs nothing.
     */
    public static String convertDate(String time) {

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = sdf1.parse(time);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy ");
            return simpleDateFormat.format(d);
        } catch (ParseException e) {
            e("Error time ",e.toString());
        }
        return time;
    }

    /**
     * Returns null when parsing fails, so callers must check for null before using the Date.
     */
    public static Date getDate(String time) {

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return sdf1.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns only the two-digit day of the month, or the input itself if it does not parse.
     */
    public static String convertDay(String time) {

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = sdf1.parse(time);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd");
            return simpleDateFormat.format(d);
        } catch (ParseException e) {
            e("Error time ",e.toString());
        }
        return time;
    }

    /**
     * Returns the abbreviated month and year ("MMM yyyy"), or the input itself if it does not
     * parse.
     */
    public static String convertYear(String time) {

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = sdf1.parse(time);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM yyyy");
            return simpleDateFormat.format(d);
        } catch (ParseException e) {
            e("Error time ",e.toString());
        }
        return time;
    }

    /**
     * "14:05:00" becomes "2:05 PM" and "09:30:00" becomes "9:30 AM". Unlike setTimeinFormat, the
     * hour has no leading zero.
     */
    public static String convertTime(String time) {

        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
        try {
            Date d = sdf1.parse(time);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
            return simpleDateFormat.format(d);
        } catch (ParseException e) {
            e("Error time ",e.toString());
        }
        return time;
    }

    /**
     * A parse failure is swallowed and gives null.
     */
    public static Date getTime(String time) {

        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
        try {
            return sdf1.parse(time);
        } catch (ParseException e) {
        }
        return null;
    }


    /**
     * serverTime must parse as HH:mm:ss, because a null from getTime makes getHours throw. For
     * example, "13:45:00" gives hour 1 and shows "01:45 PM", and "00:07:00" gives hour 0 and shows
     * "12:07 AM".
     */
    public static void setTimeinFormat(String serverTime, TextView tv) {
        Date date = getTime(serverTime);
        int hour = date.getHours();
        int minutes = date.getMinutes();
        if (hour > 11)
        {
            // If the hour is greater than or equal to 12
            // Then the current AM PM would be PM
            hour -= 12;
        }
        String AM_PM = " AM";
        if(date.getHours()>11)
        {
            AM_PM = " PM";
        }
        // The nested conditional mixes a String with boxed Integers, so its result is an Object,
        // and toString turns either kind into text. An hour of 0 maps to 12, and hours 1 to 9 get
        // a leading zero.
        tv.setText(((hour < 10) ? ((hour != 0) ? ("0" + hour) : 12) : hour).
                toString() + ":" + ((minutes < 10) ? "0" + minutes : minutes).
                toString() + AM_PM);
    }

    /**
     * Pads with leading zeros up to positions digits but never truncates: intToString(42, 5) gives
     * "00042" and intToString(123456, 3) gives "123456".
     */
    public static String intToString(int number, int positions) {
        int length = String.valueOf(number).length();
        int number0 = positions-length;
        StringBuilder stringBuilder = new StringBuilder();
        if (number0 > 0){
            for (int i = 0;i<number0;i++){
                stringBuilder.append("0");
            }
        }
        stringBuilder.append(number);
        return stringBuilder.toString();
    }
    public static String getFormattedString(int serial) {
        // Zero-pads to at least seven digits, so 42 gives "0000042" and 12345678 stays "12345678".
        return String.format("%07d", serial);
    }



    /**
     * hourOfDay is an hour from 0 to 23 and minute a minute, formatted the same way as the String
     * overload.
     */
    public static void setTimeinFormat(int hourOfDay, int minute, TextView tv) {
        // hourOfDay 12 becomes hour 0, which is shown as "12:00 PM", and hourOfDay 0 shows "12:00
        // AM".
        int hour = hourOfDay;
        int minutes = minute;
        if (hour > 11)
        {
            // If the hour is greater than or equal to 12
            // Then the current AM PM would be PM
            hour -= 12;
        }
        String AM_PM = " AM";
        if(hourOfDay>11)
        {
            AM_PM = " PM";
        }
        tv.setText(((hour < 10) ? ((hour != 0) ? ("0" + hour) : 12) : hour).
                toString() + ":" + ((minutes < 10) ? "0" + minutes : minutes).
                toString() + AM_PM);
    }

    public static String getTime_diffrence(String  time) {
        // date starts as the current time, so a string that does not parse leaves the difference
        // near zero and gives "0 min ago".
        String difference = "";
        Date date = new Date();
        Date currentDate = new Date(System.currentTimeMillis());

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = format.parse(time);
        } catch (Exception e){
            e("error", e.toString());
        }
        e("Times", "time " + time+" : "+ date+" : "+currentDate);

        // Calucalte time difference
        // in milliseconds
        long timeDifference = currentDate.getTime()
                - date.getTime();

        // Calucalte time difference in
        // seconds, minutes and hours
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;

        long elapsedSeconds = timeDifference / secondsInMilli;
        long elapsedMinutes = timeDifference / minutesInMilli;
        long elapsedHours = timeDifference / hoursInMilli;

        System.out.println("Time in seconds: "
                + elapsedSeconds + " seconds.");
        System.out.println("Time in minutes: "
                + elapsedMinutes + " minutes.");
        System.out.println("Time in hours: "
                + elapsedHours + " hours.");

        // Under 60 minutes the value is shown in whole minutes, otherwise in truncated whole hours
        // with no day unit: 59 minutes gives "59 min ago", 150 minutes gives "2 hr ago" and three
        // days gives "72 hr ago".
        if (elapsedMinutes < 60){
            difference = elapsedMinutes+" min ago";
        }else difference = elapsedHours+" hr ago";

        return difference;
    }


    /**
     * font is a font resource id; ResourcesCompat.getFont throws Resources.NotFoundException if no
     * such resource exists.
     */
    public static void setTypeface(TextView text, Context context,int font){

        text.setTypeface(ResourcesCompat.getFont(context,font));
    }

    public static Typeface getTypeface(Context context,int font){
        return ResourcesCompat.getFont(context,font);
    }
    /**
     * Sizes the buffer from available(), fills it with a single read and decodes the bytes as
     * UTF-8. Any IOException, for example a missing asset, gives null.
     */
    public static String loadJSONFromAsset(Context context, String file_name) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(file_name);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return json;

    }

}
