/*
 * Static helpers used by the receiver and the activity: the UDP port for the caller broadcast, the
 * timestamp stored with each call, the Wi-Fi check that gates the receiver, and the runtime
 * permission check run when the activity starts.
 */
package com.branoza.callerid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class Genel
{
    /**
     * Destination port of every packet CallReceiver sends; a listener on the local network must
     * bind this port to receive caller numbers.
     */
    public static final int UDP_PORT = 5000;


    /**
     * Formats the current local time with seconds; this string goes into the DATE column of
     * ARAYANLAR and is shown unchanged in the list.
     */
    @SuppressLint("SimpleDateFormat")
    public static String gununTarihiSaatli()
    {
        Calendar cal        = Calendar.getInstance();
        SimpleDateFormat sd = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
        String tarih        = sd.format(cal.getTime());
        return(tarih);
    }

    /**
     * True only when an active network exists, its type name is "WIFI" and it is connected; a
     * mobile data connection or no active network gives false, so CallReceiver then ignores the
     * call.
     */
    public static boolean internetBaglantisiVarmi(Context context)
    {
        ConnectivityManager cm  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni          = cm.getActiveNetworkInfo();
        boolean wifiBaglantisiVarmi = ni != null && ni.getTypeName().equals("WIFI") && ni.isConnected();
        return wifiBaglantisiVarmi;
    }


    /**
     * On Android M and above checks nine permissions, collects the denied ones and asks for all of
     * them in a single request. Returns false if any was denied at the time of the check; the
     * request is answered later, so a grant by the user is not reflected in this return value.
     * Below M no check is made and the result is true.
     */
    public static boolean applicationPermissionControl(Activity activity)
    {
        boolean sonuc = true;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            // Holds only the permissions found denied, so the later request asks for nothing
            // already granted.
            List<String> izinVerilmeyenler = new ArrayList<String>();
            if(ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_DENIED)
            {
                izinVerilmeyenler.add(android.Manifest.permission.ACCESS_WIFI_STATE);
                sonuc = false;
            }
            if(ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)
            {
                izinVerilmeyenler.add(android.Manifest.permission.READ_PHONE_STATE);
                sonuc = false;
            }
            if(ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    android.Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_DENIED)
            {
                izinVerilmeyenler.add(android.Manifest.permission.READ_CALL_LOG);
                sonuc = false;
            }
            if(ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED)
            {
                izinVerilmeyenler.add(android.Manifest.permission.READ_CONTACTS);
                sonuc = false;
            }
            if(ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
            {
                izinVerilmeyenler.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                sonuc = false;
            }
            if(ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
            {
                izinVerilmeyenler.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                sonuc = false;
            }
            if(ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED)
            {
                izinVerilmeyenler.add(android.Manifest.permission.ACCESS_NETWORK_STATE);
                sonuc = false;
            }
            if(ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED)
            {
                izinVerilmeyenler.add(android.Manifest.permission.INTERNET);
                sonuc = false;
            }
            if(ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED)
            {
                izinVerilmeyenler.add(android.Manifest.permission.CALL_PHONE);
                sonuc = false;
            }
            // The request is made only when at least one permission is missing, avoiding an empty
            // permission dialog call.
            if(izinVerilmeyenler.size()>0)
                activity.requestPermissions(izinVerilmeyenler.toArray(new String[izinVerilmeyenler.size()]),1559);
        }
        return sonuc;
    }
    
}
