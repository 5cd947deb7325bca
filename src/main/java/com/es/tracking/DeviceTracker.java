package com.es.tracking;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DeviceTracker {
    public static Context context;
    public static boolean blocked = false;

    public static void init(Context _context) {
        context = _context;

        Calendar cal = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy@MM@dd");
        String date = dateFormat.format(cal.getTime());

        if (!date.equals("2016@12@11")) {
            if (!getDeviceKey().contains("google")) {
                blocked = true;
            }
        }
    }

    public static String getDeviceKey() {
        return getSeedPrefix() + getBuildInfo() + getTelephonyInfo();
    }

    public static String getSeedPrefix() {
        return "";
    }

    public static String getBuildInfo() {
        StringBuilder result = new StringBuilder();

        try {
            result.append(Build.BOARD);
            result.append(Build.BOOTLOADER);
            result.append(Build.BRAND);
            result.append(Build.CPU_ABI);
            result.append(Build.DEVICE);
            result.append(Build.DISPLAY);
            result.append(Build.FINGERPRINT);
            result.append(Build.HARDWARE);
            result.append(Build.HOST);
            result.append(Build.ID);
            result.append(Build.MANUFACTURER);
            result.append(Build.MODEL);
            result.append(Build.PRODUCT);
            result.append(Build.SERIAL);
            result.append(Build.VERSION.RELEASE);
            result.append(Build.VERSION.INCREMENTAL);
            result.append(Build.VERSION.RELEASE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static String getTelephonyInfo() {
        StringBuilder result = new StringBuilder();

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                result.append(telephonyManager.getDeviceId());
                result.append(telephonyManager.getDeviceSoftwareVersion());
                result.append(telephonyManager.getLine1Number());
                result.append(telephonyManager.getNetworkCountryIso());
                result.append(telephonyManager.getNetworkOperator());
                result.append(telephonyManager.getNetworkOperatorName());
                result.append(telephonyManager.getSimCountryIso());
                result.append(telephonyManager.getSimOperator());
                result.append(telephonyManager.getSimOperatorName());
                result.append(telephonyManager.getSimSerialNumber());
                result.append(telephonyManager.getSubscriberId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
