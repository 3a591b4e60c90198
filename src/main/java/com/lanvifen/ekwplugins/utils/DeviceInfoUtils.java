package com.lanvifen.ekwplugins.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

@SuppressWarnings("unused")
public class DeviceInfoUtils {

    private final static String TAG = "DeviceInfoUtils";
    private static final String CPU_PROC = "/proc/cpuinfo"; // CPU型号信息文件，里面可以解析出CPU型号
    /**
     * Read by getMemSize and getMemUsagePercent, which take its first line as total memory and its
     * second as free memory, both in kB.
     */
    private static final String MEM_PROC = "/proc/meminfo";
    private static final String DEVICE_OS = "Android";
    private static final String LOAD_PROC = "/proc/loadavg"; // CPU占用率文件

    /**
     * Divides by 1024 up to three times and keeps the last unit reached, then formats with two
     * decimals; values under 1024 get no unit, so 512 gives "512.00", and 5242880 gives 5120 KB
     * and then "5.00MB". The first division is done on the long, so a remainder below 1 KB is
     * dropped before the float steps.
     */
    private static String formatSize(long size) {
        String unit = null;
        float result = size;
        if (size >= 1024) {
            result = size / 1024;
            unit = "KB";
        }
        if (result >= 1024) {
            result = result / 1024;
            unit = "MB";
        }
        if (result >= 1024) {
            result = result / 1024;
            unit = "GB";
        }
        DecimalFormat format = new DecimalFormat("#0.00");
        StringBuilder formatResult = new StringBuilder(format.format(result));
        if (unit != null) {
            formatResult.append(unit);
        }
        return formatResult.toString();
    }

    /**
     * Returns the application label resolved through the package manager, or null if this app's
     * own package info can't be obtained.
     */
    public static String getAppName(Context ctx) {
        PackageManager pckManager = ctx.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pckManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (packageInfo == null) {
            return null;
        }
        return packageInfo.applicationInfo.loadLabel(pckManager).toString();
    }

    /**
     * 获取指定uid应用的Rx信息
     */
    public static long getAppRxBytes(int uid) {
        // TrafficStats reports UNSUPPORTED when per-uid counts are unavailable; mapping it to 0
        // means callers can't tell that case from an app that has moved no bytes.
        long ret = TrafficStats.getUidRxBytes(uid);
        return ret == TrafficStats.UNSUPPORTED ? 0 : ret;
    }

    /**
     * 获取指定uid应用的Tx信息
     */
    public static long getAppTxBytes(int uid) {
        long ret = TrafficStats.getUidTxBytes(uid);
        return ret == TrafficStats.UNSUPPORTED ? 0 : ret;
    }

    /**
     * Returns versionName or one of three fixed strings: "error exception" when the lookup throws,
     * "error not found" when it yields null, and "not set" when no versionName is declared.
     */
    public static String getAppVersion(Context ctx) {
        PackageManager pckManager = ctx.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pckManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return "error exception";
        }
        if (packageInfo == null) {
            return "error not found"; // unable to get package info
        }
        return packageInfo.versionName == null ? "not set" : packageInfo.versionName;
    }

    /**
     * 获取CPU型号
     */
    public static String getCpuType() {
        // cpusType stays empty if the file can't be read or no line matches.
        String str, cpusType = "";
        String[] cpusTypes;
        FileReader fr = null;
        BufferedReader reader = null;
        try {
            fr = new FileReader(CPU_PROC);
            reader = new BufferedReader(fr, 8192);
            do { // the model line: "Processor" (older ARM), "model name" (x86) or "Hardware"
                str = reader.readLine();
            } while (str != null && !str.matches("(Processor|model name|Hardware)\\s*:.*"));
            // Keeps the text after the first colon and rejoins its whitespace-separated words with
            // single spaces, so "model name : Foo   Bar" becomes "Foo Bar " with one trailing
            // space.
            cpusTypes = str == null ? new String[0] : str.substring(str.indexOf(':') + 1).trim().split("\\s+");
            for (int i = 0; i < cpusTypes.length; i++) {
                cpusType += cpusTypes[i] + " ";
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cpusType;
    }

    /**
     * 获取本机CPU使用动态
     *
     * @return CPU使用率
     */
    public static float getCpuUsage() {

        // The first field is returned as-is, e.g. "0.52 0.40 0.35 1/200 1234" gives 0.52. If
        // reading fails, loadTxt stays "" and Float.parseFloat throws NumberFormatException.
        String loadTxt = "";
        FileReader fr = null;
        BufferedReader reader = null;
        try {
            fr = new FileReader(LOAD_PROC);
            reader = new BufferedReader(fr, 8 * 1024);
            // first field is the load average of the last minute
            loadTxt = reader.readLine();
            reader.close();
            String[] loads = loadTxt.split(" ");
            loadTxt = loads[0];
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Float.parseFloat(loadTxt);
    }

    /**
     * Uses the device's default time zone and a 24-hour clock; a new formatter is made on each
     * call, so concurrent callers never share one SimpleDateFormat.
     */
    public static String getCurrentTime() {
        long time = System.currentTimeMillis();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(time);
        return formatter.format(curDate);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceType() {
        return Build.DEVICE;
    }

    public static String getExternalDir(Context ctx, String dir) {
        // Every "com." is removed, not just a leading one, and the remaining dots become path
        // separators: "com.lanvifen.ekwplugins" gives "lanvifen/ekwplugins".
        String packageName = ctx.getPackageName().replaceAll("com\\.", "").replaceAll("\\.", "/");
        // The result always ends with a slash; nothing is created on disk, so callers must create
        // the directory themselves.
        return Environment.getExternalStorageDirectory() + "/" + packageName + "/" + dir + "/";
    }

    @SuppressLint("MissingPermission")
    public static String getIMEI(Context ctx) {
        // Any exception, such as a missing permission or a null service, yields "unknown"; a null
        // returned by getDeviceId is passed through unchanged.
        String deviceId;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "unknown";
        }
        return deviceId;
    }

    /**
     * Returns the first non-loopback IPv4 address found in interface and address enumeration
     * order, skipping IPv6; if none is found or enumeration throws, the loopback string is
     * returned.
     */
    public static String getIpAddr() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress address = enumIpAddr.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }

    /**
     * Hashes the UTF-8 bytes with MD5 into 32 lowercase hex characters; returns "" if MD5 or UTF-8
     * is unavailable.
     */
    public static String getMD5Str(String str) {

        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(str.getBytes("UTF-8"));
            digest = md.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as "ff".
            // Integer.toHexString drops leading zeros, so 0x0A gives "a" and gets a "0" prefix to
            // keep two digits per byte.
            if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                hexString.append("0").append(Integer.toHexString(0xFF & digest[i]));
            } else {
                hexString.append(Integer.toHexString(0xFF & digest[i]));
            }
        }
        return hexString.toString();
    }

    /**
     * 获取总内存
     *
     * @return 总内存KB
     */
    public static long getMemSize() {
        String memTxt = "";
        FileReader fr = null;
        BufferedReader reader = null;
        try {
            fr = new FileReader(MEM_PROC);
            reader = new BufferedReader(fr, 8192);
            memTxt = reader.readLine(); // total Memory
            // The result stays in kB as in the file: "MemTotal:  3891200 kB" gives 3891200.
            memTxt = memTxt.split(":")[1].trim();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return string2Long(memTxt);
    }

    /**
     * 获取内存使用率
     */
    public static float getMemUsagePercent() {
        String memTxt1, memTxt2;
        FileReader fr = null;
        BufferedReader reader = null;
        // Starting total at 1 means a read that fails before parsing gives (1 - 0) / 1 = 1.0
        // rather than a division by zero.
        float fMemTotal = 1.0F, fMemFree = 0.0F;
        try {
            fr = new FileReader(MEM_PROC);
            reader = new BufferedReader(fr, 8192);
            memTxt1 = reader.readLine(); // total Memory
            memTxt1 = memTxt1.split(":")[1].trim();
            fMemTotal = string2Long(memTxt1);

            memTxt2 = reader.readLine(); // free Memory
            memTxt2 = memTxt2.split(":")[1].trim();
            fMemFree = string2Long(memTxt2);

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Gives the used fraction rounded to two decimals: total 4000000 and free 1000000 give
        // round(75.0) / 100.0 = 0.75.
        double percent = Math.round((fMemTotal - fMemFree) / fMemTotal * 100) / 100.0;
        return (float) percent;
    }

    /**
     * Returns 0 when the lookup fails, the app has no meta-data, or the key is absent, because
     * Bundle.getInt defaults to 0.
     */
    public static int getMetaDataValue(Context context, String key) {

        ApplicationInfo info;
        int value = 0;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                value = info.metaData.getInt(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns "0" when there is no active connected network and "WIFI" for Wi-Fi. For mobile data
     * it returns a label plus the numeric subtype; for example, LTE subtype 13 gives the 4G label
     * followed by " 13". Other types give "network " plus the type number. Exceptions are returned
     * as "network " plus the exception text instead of being thrown.
     */
    public static String getNetworkString(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected() || !networkInfo.isAvailable()) {
                return "0";
            }

            String netType;
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int networkType = networkInfo.getSubtype();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        netType = "联通/移动2G " + networkType;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = "联通3G " + networkType;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        netType = "电信2G " + networkType;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        netType = "电信3G " + networkType;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = "联通/移动4G " + networkType;
                        break;
                    default:
                        netType = "Mobile Network: " + networkType;
                        break;
                }
            } else {
                netType = "network " + networkInfo.getType();
            }

            return netType;
        } catch (Exception e) {
            e.printStackTrace();
            return "network " + e.toString();
        }
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int[] getScreenSize(Context context) {
        if (context == null) {
            // A null context falls back to a fixed 1080 by 1920 size; otherwise the width and
            // height of the default display are returned in that order.
            return new int[]{1080, 1920};
        }

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * Reads the ro.serialno property by reflection on the hidden SystemProperties class; get is
     * static, so the receiver passed to invoke is ignored. Any failure leaves "".
     */
    private static String getSerialNumber() {
        String serial = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
        }
        return serial;
    }

    /**
     * 获取下载的总流量
     */
    public static long getTotalRxBytes() {
        long ret = TrafficStats.getTotalRxBytes();
        return ret == TrafficStats.UNSUPPORTED ? 0 : ret;
    }

    /**
     * 获取上传的总流量
     */
    public static long getTotalTxBytes() {
        long ret = TrafficStats.getTotalTxBytes();
        return ret == TrafficStats.UNSUPPORTED ? 0 : ret;
    }

    public static String getUniqueString(Context context) {
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId = getIMEI(context);
        String serialNum = getSerialNumber();

        // The parts are joined in a fixed order (device id, ANDROID_ID, serial) before hashing, so
        // the same inputs always give the same id; a null part is appended as the text "null".
        return DeviceInfoUtils.getMD5Str(deviceId + androidId + serialNum);
    }

    /**
     * 返回当前程序版本号
     */
    public static int getVerCode(Context ctx) {
        PackageManager pckManager = ctx.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pckManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // Negative values are error codes: -2 when the lookup throws and -1 when it yields
            // null.
            return -2;
        }
        if (packageInfo == null) {
            return -1; // unable to get package info
        }
        return packageInfo.versionCode; // version code
    }

    public static boolean isSDcardExist() {
        // True only when storage is mounted read-write; a read-only mount counts as absent.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Finds "kB", "kb" or "KB" and drops it along with the character just before it, which is
     * expected to be a space. For "3891200 kB", idx is 8, so substring(0, 7) gives "3891200".
     */
    private static long string2Long(String memTxt) {
        int idx = memTxt.indexOf("kB");
        if (idx < 0) {
            idx = memTxt.indexOf("kb");
        }
        if (idx < 0) {
            idx = memTxt.indexOf("KB");
        }
        return Long.parseLong(memTxt.substring(0, idx - 1).trim());
    }

    public static String getDeviceOS() {
        return DEVICE_OS;
    }
}
