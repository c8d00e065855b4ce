/*
 * Produces a device identifier string and caches it in default shared preferences under the key
 * "UDID". getDefaultDeviceId reads the stored value first; only when that value fails the shared
 * validity test does it walk a fallback chain (IMEI, Wi-Fi MAC, manufacturer prefix plus serial,
 * Android ID, MAC again) and persist the first valid result. The validity test rejects null,
 * empty, the text "null", "Error" and a few fixed literal values. Every system lookup goes through
 * CellicaDatabase.contextForLog, so that context must be set before any call; failures inside try
 * blocks are logged and yield empty strings.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.DB.android.wifi.Common.JavaCompat;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceCompat {

    /**
     * With tryToCrack false, asks WifiManager for the connection MAC; if the normalized value
     * fails the validity test, it calls itself once with true to read the wlan0 interface address
     * instead. Recursion stops there because the true branch never recurses.
     */
    private static String getMacAddress(boolean tryToCrack) {

        String id = "";

        try{

            WifiManager wifiManager = (WifiManager) CellicaDatabase.contextForLog.getSystemService(Context.WIFI_SERVICE);

            id = tryToCrack ? getCrackedWifiMacAddress() : wifiManager.getConnectionInfo().getMacAddress();
            if (JavaCompat.hasNotNull(id)){
                // Strips colon, dash and dot separators and upper-cases, so "aa:bb:cc:dd:ee:ff"
                // becomes "AABBCCDDEEFF".
                id = id.replaceAll(":","");
                id = id.replaceAll("-","");
                id = id.replaceAll("\\.","");
                id = id.toUpperCase();
            }

            if (!tryToCrack && isNotValid(id)) {
                return getMacAddress(true);
            }


        }catch (Exception ex){
            logHandler.getInstance().appendLogEntry("SYN_DEV | Mac address | " + ex.toString());
        }

        return id;
    }

    /**
     * Returns the telephony device ID only when it passes the validity test; an invalid value or
     * any exception gives an empty string.
     */
    private static String getImei(){

        String id = "";

        try{

            TelephonyManager tm = (TelephonyManager)CellicaDatabase.contextForLog.getSystemService(Context.TELEPHONY_SERVICE);
                id = tm.getDeviceId();

                if (isValid(id)){
                    return id;
                }

        }catch (Exception ex){
            logHandler.getInstance().appendLogEntry("SYN_IME | Imei | " + ex.toString());
        }

        return "";
    }

    private static boolean isNotValid(String id){
        // hasNull is tested first, and the || chain stops there when it is true, before any method
        // is called on id.
        return JavaCompat.hasNull(id) || id.isEmpty() || (id.equalsIgnoreCase("null")) || (id.equals("00000000000000000000")) || (id.equals("020000000000"))|| (id.equals("9774d56d682e549c")|| (id.equals("Error")));
    }

    private static boolean isValid(String id){
        return !isNotValid(id);
    }

    /**
     * A valid id passes through with only upper-casing; otherwise each source is tried in order,
     * and every later step is guarded by isNotValid, so the first valid result is kept.
     */
    private static String getRawDeviceId(String id){

        if (isNotValid(id)) {

            logHandler.getInstance().appendLogEntry("DEC_DEV | TRY IMEI | HRW");
            id = getImei();

            if (isNotValid(id)){
                logHandler.getInstance().appendLogEntry("DEC_DEV | TRY MAC");
                id = getMacAddress(false);
            }

            if (isNotValid(id)) {
                logHandler.getInstance().appendLogEntry("DEC_DEV | TRY SERL");
                // The serial is prefixed with a short manufacturer code, e.g. manufacturer "Acme
                // Inc" and serial "r58m" give "Acmr58m", upper-cased below to "ACMR58M".
                if (isValid(getSerialNum())) {
                    id = getManufactureName() + getSerialNum();
                }
            }

            if (isNotValid(id)) {
                logHandler.getInstance().appendLogEntry("DEC_DEV | TRY ANDR" + " | ID");
                id = getAndroidId();
            }

            if (isNotValid(id)) {
                logHandler.getInstance().appendLogEntry("DEC_DEV | TRY MAC" + " | AGAIN");
                id = getMacAddress(false);
            }

        }

        // Upper-casing gives one stored form whichever source produced the value.
        if (!id.isEmpty()){
            id = id.toUpperCase();
        }


        return id;

    }

    /**
     * Public entry point. A computed id is stored only when valid, so a failed lookup is not
     * cached and is retried on the next call.
     */
    public static String getDefaultDeviceId(){

        String id = getStoredDeviceId();

        if (isNotValid(id)) {

            id = getRawDeviceId(id);

            logHandler.getInstance().appendLogEntry("DEC_DEV | READ RAW");

            if (isValid(id)) {
                logHandler.getInstance().appendLogEntry("DEC_DEV | SAVE IMEI");
                storeDeviceId(id);
            }

        }

        return id;

    }

    /**
     * Trims, removes non-alphanumerics and keeps the first three characters, or two when only two
     * remain; a name that fails the validity test or is under two characters long is returned
     * unchanged.
     */
    private static String getManufactureName(){
        try {

            String id;
            id = Build.MANUFACTURER;

            if (isValid(id)) {

                if (id.length() >= 2) {
                    id = id.replaceAll("^\\s+", "");//start
                    id = id.replaceAll("\\s+$", "");//end
                    id = id.replaceAll("[^a-zA-Z0-9]", "");//all
                    // Example: "Acme Inc" becomes "AcmeInc", longer than 2, so index 3 gives
                    // "Acm".
                    int index = 2;
                    if (id.length() > 2) {
                        index = 3;
                    }
                    id = id.substring(0, index);
                }
            }

            return id;


        }catch (Exception ex){
            logHandler.getInstance().appendLogEntry("SYN_DEV | Manufacture| " + ex.toString());
            return "";
        }
    }

    /**
     * Tries Build.SERIAL, then reads the ro.serialno system property reflectively through
     * android.os.SystemProperties in two separate attempts; returns an empty string if none is
     * valid.
     */
    private static String getSerialNum(){


        String serial = Build.SERIAL;

        if (isValid(serial)){
            return serial;
        }
        else {
            try {

                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class, String.class);

                serial = (String) (get.invoke(c, "ro.serialno", "unknown"));
                if (isValid(serial)) {
                    return serial;
                }
            } catch (Exception ex) {
                logHandler.getInstance().appendLogEntry("SYN_DEV | Serial_1 | " + ex.toString());
            }

            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethods()[2];
                Object[] objects = new Object[]{new String("ro.serialno"),
                        new String("Unknown")};

                serial = (String) get.invoke(c, objects);
                if (isValid(serial)) {
                    return serial;
                }
            } catch (Exception ex) {
                logHandler.getInstance().appendLogEntry("SYN_DEV | Serial_2 | " + ex.toString());
            }
            return "";
        }
    }

    /**
     * Finds the interface named wlan0 and formats each hardware address byte as two upper-case hex
     * digits joined by colons; returns empty when the interface is absent, has no address, or
     * enumeration throws.
     */
    public static String getCrackedWifiMacAddress(){
        try{
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.getName().equalsIgnoreCase("wlan0")){
                    byte[] bmac = networkInterface.getHardwareAddress();
                    if (bmac == null){
                        return "";
                    }
                    StringBuilder sb = new StringBuilder();
                    for (byte b : bmac) {
                        sb.append(String.format("%02X:", b));
                    }
                    // Removes the trailing colon left by the loop, e.g. bytes 0x0A, 0x1B give
                    // "0A:1B".
                    if (sb.length() > 0){
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    return sb.toString();
                }
            }
        }catch (Exception ex){
            logHandler.getInstance().appendLogEntry("SYN_DEV | Cracked mac address" + ex.toString());
        }
        return "";
    }

    private static String getAndroidId(){
        return  Settings.Secure.getString(CellicaDatabase.contextForLog.getContentResolver() , Settings.Secure.ANDROID_ID);
    }

    private static void storeDeviceId(String id){

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CellicaDatabase.contextForLog).edit();
        editor.putString("UDID", id);
        // commit writes synchronously, so the id is persisted before getDefaultDeviceId returns.
        editor.commit();

    }

    private static String getStoredDeviceId(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CellicaDatabase.contextForLog);
        // An empty default when nothing is stored fails isNotValid, which triggers the raw lookup.
        return preferences.getString("UDID", "");
    }

}
