/*
 * Gathers device, build, storage, battery, telephony, location and Bluetooth details in two forms:
 * a keyed map from getDeviceInfoMap and a sectioned text report from getDeviceInfoText. It also
 * toggles dark status-bar icons. Both reports call the small getters here and the screen, CPU,
 * storage, GPS and Bluetooth helpers, and read SIM and location data only when the runtime
 * permission check passes. The static initializer runs once on class load and fills
 * miuiVersionName and buildDisplayId. isMiui and isFlyme read those two fields, and
 * setStatusBarDarkMode uses them to pick a vendor-specific path before applying the standard
 * light-status-bar flag.
 */
package club.daltelio.baselibrary.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import club.daltelio.baselibrary.BaseApplication;
import club.daltelio.baselibrary.InstanceAppclication;
import club.daltelio.baselibrary.exception.Crashlytics;

import com.blankj.utilcode.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Android设备信息工具类
 * 手机设备信息
 * sim信息
 * RAM,ROM大小等
 */
public class DeviceUtils {
    /**
     * Lowercased value of ro.miui.ui.version.name, or null when the property is absent or the
     * static initializer failed; isMiui treats any non-empty value as a match.
     */
    public static String miuiVersionName;
    /**
     * Lowercased ro.build.display.id, or null when it could not be read; isFlyme searches this
     * already-lowercased value, so its check ignores the case of the raw property.
     */
    public static String buildDisplayId;
    static {
        FileInputStream fis = null;
        try {
            // Properties in build.prop under the system root directory are tried first; if opening
            // or loading the file throws, the reflective lookup below is never reached and both
            // fields stay null.
            fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            Properties prop = new Properties();
            prop.load(fis);
            // Reflective handle to the static SystemProperties.get(String), passed to
            // getSystemProperty as the fallback for keys missing from the file.
            Method getMethod = Class.forName("android.os.SystemProperties").getDeclaredMethod("get",
                    new Class<?>[]{String.class});
            miuiVersionName = getSystemProperty(prop, getMethod, "ro.miui.ui.version.name");
            buildDisplayId = getSystemProperty(prop, getMethod, "ro.build.display.id");
        } catch (final Exception e) {
            // 读取失败时保持为空
        } finally {
            // The stream is closed whether loading succeeded or not; the null check covers a
            // failure in the FileInputStream constructor itself.
            if (fis != null) {
                try {
                    fis.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks propertyName up in the loaded properties first, and only on a miss invokes getMethod
     * statically with the name; any exception from that call leaves the value null. A non-null
     * result is lowercased with the default locale, so a stored V12 reaches the caller as v12.
     */
    public static String getSystemProperty(final Properties properties, final Method getMethod,
                                           final String propertyName) {
        String value = properties.getProperty(propertyName);
        if (value == null) {
            try {
                value = (String) getMethod.invoke(null, propertyName);
            } catch (final Exception e) {
            }
        }
        return value == null ? value : value.toLowerCase();
    }

    /**
     * False when the ui version property was missing, empty or unread.
     */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(miuiVersionName);
    }

    /**
     * False whenever the display id could not be read, so a failed static initializer also
     * disables this branch in setStatusBarDarkMode.
     */
    public static boolean isFlyme() {
        return !TextUtils.isEmpty(buildDisplayId) && buildDisplayId.contains("flyme");
    }

    /**
     * Reads only the first two lines of /proc/cpuinfo. Element 0 joins every whitespace-separated
     * token after the first two of line one, each followed by a space, so the line "Processor :
     * ARMv7 rev 1" gives "ARMv7 rev 1 ". Element 1 takes the third token of line two, such as "0"
     * from "processor : 0". Both elements start as empty strings and keep whatever was filled in
     * if an IOException occurs.
     */
    public static String[] getCpuInfo() {
        String cpuInfoPath = "/proc/cpuinfo";
        String line;
        String[] cpuInfo = {"", ""};
        String[] parts;
        try {
            FileReader fr = new FileReader(cpuInfoPath);
            BufferedReader bufferedReader = new BufferedReader(fr, 8192);
            line = bufferedReader.readLine();
            parts = line.split("\\s+");
            for (int i = 2; i < parts.length; i++) {
                cpuInfo[0] = cpuInfo[0] + parts[i] + " ";
            }
            // Only IOException is caught; a file with fewer than two lines, or a second line with
            // fewer than three tokens, throws out of this method instead.
            line = bufferedReader.readLine();
            parts = line.split("\\s+");
            cpuInfo[1] += parts[2];
            bufferedReader.close();
        } catch (IOException e) {
        }
        return cpuInfo;
    }

    /**
     * Builds a flat map whose values mix numbers, booleans and strings under the keys used below.
     * Every step runs in order inside one try block, so the first Throwable is logged and
     * recorded, and the map is returned holding only the keys put before that point.
     */
    public static Map<String, Object> getDeviceInfoMap(Context context) {
        Map<String, Object> baseInfo = new HashMap<>();

        try {
            baseInfo.put("device_width", ScreenUtils.getScreenWidth());
            baseInfo.put("device_height", ScreenUtils.getScreenHeight());
            // Only the model element of getCpuInfo is kept; the frequency element is not stored.
            baseInfo.put("cpu_model", DeviceUtils.getCpuInfo()[0]);
            baseInfo.put("cpu_frequency_max", CPUUtils.getMaxFrequency());
            baseInfo.put("cpu_frequency_cur", CPUUtils.getCurrentFrequency());
            baseInfo.put("cpu_frequency_min", CPUUtils.getMinFrequency());
            baseInfo.put("vendor_name", DeviceUtils.getManufacturer());
            baseInfo.put("product_name", DeviceUtils.getProduct());
            baseInfo.put("phone_brand", DeviceUtils.getBrand());
            baseInfo.put("phone_model", DeviceUtils.getModel());
            baseInfo.put("device_name", DeviceUtils.getDeviceName());
            baseInfo.put("fingerprint_info", DeviceUtils.getFingerprint());
            baseInfo.put("hardware_name", DeviceUtils.getHardwareName());
            baseInfo.put("host", DeviceUtils.getHost());
            baseInfo.put("display_id", DeviceUtils.getDisplayId());
            baseInfo.put("id", DeviceUtils.getBuildId());
            baseInfo.put("hardware_serial_number", DeviceUtils.getSerial());
            baseInfo.put("phone_username", DeviceUtils.getUser());
            baseInfo.put("version", DeviceUtils.getOsVersion());
            baseInfo.put("sdk", DeviceUtils.getSdkVersion());
            baseInfo.put("system_language", DeviceUtils.getSystemLanguage());

            // The seven block and byte counts are added only when the card info reports that the
            // card exists; otherwise those keys are absent rather than zero.
            SDCardUtils.SDCardInfo sdCardInfo = SDCardUtils.instance.getSdCardInfo();
            if (sdCardInfo.isExists()) {
                baseInfo.put("totalBlocks", sdCardInfo.getTotalBlocks());
                baseInfo.put("freeBlocks", sdCardInfo.getFreeBlocks());
                baseInfo.put("availableBlocks", sdCardInfo.getAvailableBlocks());
                baseInfo.put("blockByteSize", sdCardInfo.getBlockByteSize());
                baseInfo.put("totalBytes", sdCardInfo.getTotalBytes());
                baseInfo.put("freeBytes", sdCardInfo.getFreeBytes());
                baseInfo.put("availableBytes", sdCardInfo.getAvailableBytes());
            }
            baseInfo.put("RAM_info", SDCardUtils.instance.getMemorySummary(context));
            baseInfo.put("RAM1_size", SDCardUtils.instance.getTotalRam(context));
            baseInfo.put("RAM2_size", SDCardUtils.instance.getMemInfoTotal(context));
            baseInfo.put("available_RAM", SDCardUtils.instance.getAvailableRam(context));
            // Arguments 0 and 1 select the internal and external SD card readings, matching the
            // labels printed for the same calls in getDeviceInfoText.
            baseInfo.put("ROM_inside", SDCardUtils.instance.getSdCardUsage(context, 0));
            baseInfo.put("ROM_outside", SDCardUtils.instance.getSdCardUsage(context, 1));
            baseInfo.put("ROM_inside_size", SDCardUtils.instance.getDataTotal(context));
            baseInfo.put("ROM_inside_available_size", SDCardUtils.instance.getDataAvailable(context));

            baseInfo.put("CPU_ABI", Build.CPU_ABI);
            //以空格隔开的标记。包括user/userdebug/test-keys
            baseInfo.put("TAGS", Build.TAGS);

            baseInfo.put("VERSION_CODES.BASE", Build.VERSION_CODES.BASE);
            baseInfo.put("MANUFACTURER", Build.MANUFACTURER);

            // Stays 0 below API 21, where BATTERY_PROPERTY_CAPACITY is not read, so a battery_info
            // of 0 can mean either an empty battery or an older system.
            int charge = 0;
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                charge = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }

            // Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent
            // without registering anything, so no unregister call is needed; the extras below come
            // from that snapshot.
            Intent batteryStatus = context.getApplicationContext().
                    registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            // 状态
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            // 健康
            int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
            // 是否有电池
            boolean present = batteryStatus.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
            // 电池剩余容量
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // 电池最大值
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            //获取连接的电源插座
            int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // mV
            int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            // 温度
            int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // 电池类型
            String technology = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);


            // Raw extras are stored unconverted. battery_level and battery_scale together give the
            // charge, so 45 and 100 mean 45 percent, and battery_temperature is in tenths of a
            // degree, so 312 means 31.2. Missing extras arrive as 0, false or
            // BATTERY_HEALTH_UNKNOWN, and technology may be null.
            baseInfo.put("battery_info", charge);
            baseInfo.put("battery_status", status);
            baseInfo.put("battery_health", health);
            baseInfo.put("battery_present", present);
            baseInfo.put("battery_level", level);
            baseInfo.put("battery_scale", scale);
            baseInfo.put("battery_plugged", plugged);
            baseInfo.put("battery_voltage", voltage);
            baseInfo.put("battery_temperature", temperature);
            baseInfo.put("battery_technology", technology);

            // The permission is checked against InstanceAppclication.getInstance2(), not the
            // context argument. sim_permission is present in both branches as the string "1" or
            // "0", not a boolean, and the six operator keys appear only when it is "1".
            if (ContextCompat.checkSelfPermission(InstanceAppclication.getInstance2(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                baseInfo.put("sim_permission", "1");
                baseInfo.put("network_operator_name", DeviceUtils.getNetworkOperatorName(context));
                baseInfo.put("network_operator", DeviceUtils.getNetworkOperator(context));
                baseInfo.put("network_country_iso", DeviceUtils.getNetworkCountryIso(context));
                baseInfo.put("sim_country_iso", DeviceUtils.getSimCountryIso(context));
                baseInfo.put("sim_operator", DeviceUtils.getSimOperator(context));
                baseInfo.put("sim_operator_name", DeviceUtils.getSimOperatorName(context));
            } else {
                baseInfo.put("sim_permission", "0");
            }

            // Only the fine-location grant is checked here, although GPSManagerUtils.getLocation
            // also accepts coarse; a coarse-only grant therefore reports location_permission "0"
            // and no location.
            int permission = ContextCompat.checkSelfPermission(InstanceAppclication.getInstance2(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION);

            if (permission == PackageManager.PERMISSION_GRANTED) {
                baseInfo.put("location_permission", "1");
                Location location = GPSManagerUtils.getInstance().getLocation();
                if (location != null) {
                    // Longitude comes first, so a fix at latitude 39.9, longitude 116.4 is stored
                    // as "116.4,39.9"; the key is left out when no last known location exists.
                    String locationStr = location.getLongitude() + "," + location.getLatitude();
                    baseInfo.put("location", locationStr);
                }
            } else {
                baseInfo.put("location_permission", "0");
            }


            // Only the grant itself is recorded; the storage figures above are gathered whether or
            // not it is held.
            if (ContextCompat.checkSelfPermission(InstanceAppclication.getInstance2(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                baseInfo.put("storage_permission", "1");
            } else {
                baseInfo.put("storage_permission", "0");
            }

            // phone_type holds Build.MODEL, the same value as phone_model.
            baseInfo.put("phone_type", DeviceUtils.getDeviceModel());

            BluetoothInfoUtils.BluetoothInfo bluetoothInfo = BluetoothInfoUtils.instance.getBluetoothInfo();
            // A null status leaves out every Bluetooth key. Name, address and state are added only
            // when the status equals 1, and each one only when it is non-null.
            Integer isBluetooth = bluetoothInfo.getStatus();
            if (isBluetooth != null) {
                baseInfo.put("is_bluetooth", isBluetooth);
                if (isBluetooth == 1) {
                    String name = bluetoothInfo.getName();
                    if (name != null) {
                        baseInfo.put("bluetooth_name", name);
                    }
                    String address = bluetoothInfo.getAddress();
                    if (address != null) {
                        baseInfo.put("bluetooth_address", address);
                    }
                    String state = bluetoothInfo.getState();
                    if (state != null) {
                        baseInfo.put("bluetooth_state", state);
                    }
                }
            }

        } catch (Throwable t) {
            LogUtils.e(t.getLocalizedMessage() + "-------error");
            // Errors end here after logging and recording, so a caller can tell a partial map from
            // a complete one only by the missing keys.
            Crashlytics.INSTANCE.recordException(t);
        }
        return baseInfo;
    }


    /**
     * 获取当前语言，
     * 为空时返回系统语言
     */
    public static String getSystemLanguage() {
        // The application's stored locale wins; only the exact empty string falls back to the
        // default Locale's language, such as "en", while a null stored value is returned as null.
        String locale = BaseApplication.instance.getLocale();
        if ("".equals(locale)) {
            locale = Locale.getDefault().getLanguage();
        }
        return locale;
    }

    /**
     * 系统的所有语言集合
     */
    public static String[] getAvailableLanguages() {
        // One entry per available Locale, in the same order and with no de-duplication, so a
        // language shared by several regions, such as en for en_US and en_GB, repeats.
        Locale[] all = Locale.getAvailableLocales();
        String[] languages = new String[all.length];
        for (int i = 0; i < all.length; i++) {
            languages[i] = all[i].getLanguage();
        }
        return languages;
    }

    /**
     * 获取设备大部分的信息
     */
    public static String getDeviceInfoText(Context context) {
        // Same capacity reading as in getDeviceInfoMap: 0 below API 21.
        int charge = 0;

        BatteryManager mBatteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            charge = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }

        // Sections are numbered 1 to 5 in the text. Unlike getDeviceInfoMap, nothing here is
        // inside a try, so a failing helper throws to the caller.
        StringBuilder infoBuilder = new StringBuilder();
        infoBuilder.append("设备信息:");

        infoBuilder.append("\n1.硬件信息：");
        infoBuilder.append("\n 设备宽度: " + ScreenUtils.getScreenWidth());
        infoBuilder.append("\n 设备高度: " + ScreenUtils.getScreenHeight());
        String[] cpuinfo = getCpuInfo();
        // Unlike the map, both CPU elements appear here, with the frequency element on its own
        // line.
        infoBuilder.append("\n CPU: CPU型号:" + cpuinfo[0] + "\nCPU频率：" + cpuinfo[1]);
        infoBuilder.append("\n 厂商名: " + getManufacturer());
        infoBuilder.append("\n 产品名: " + getProduct());
        infoBuilder.append("\n 手机品牌: " + getBrand());
        infoBuilder.append("\n 手机型号: " + getModel());
        infoBuilder.append("\n 手机主板名: " + getBoardName());
        infoBuilder.append("\n 设备名: " + getDeviceName());
        infoBuilder.append("\n fingerprit 信息: " + getFingerprint());
        infoBuilder.append("\n 硬件名: " + getHardwareName());
        infoBuilder.append("\n 主机: " + getHost());
        infoBuilder.append("\n 显示ID: " + getDisplayId());
        infoBuilder.append("\n ID: " + getBuildId());
        infoBuilder.append("\n 硬件序列号: " + getSerial());
        infoBuilder.append("\n 手机用户名: " + getUser());

        infoBuilder.append("\n2.软件环境:");
        infoBuilder.append("\n Android 版本:" + getOsVersion());
        infoBuilder.append("\n Android 系统SDK:" + getSdkVersion());
        infoBuilder.append("\n 当前手机系统语言:" + getSystemLanguage());
        String[] languages = getAvailableLanguages();
        // Commas go only between items, so ["en","fr"] gives "en,fr" and an empty array gives "".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < languages.length; i++) {
            builder.append(languages[i]);
            if (i != languages.length - 1) {
                builder.append(",");
            }
        }
        infoBuilder.append("\n 系统上的语言列表:" + builder.toString());

        // This section relies on the card info's own toString, and unlike the map it also prints
        // the external totals below.
        infoBuilder.append("\n3.存储信息：" + SDCardUtils.instance.getSdCardInfo().toString());
        infoBuilder.append("\n RAM 信息:" + SDCardUtils.instance.getMemorySummary(context));
        infoBuilder.append("\n RAM 信息 1:" + SDCardUtils.instance.getTotalRam(context));
        infoBuilder.append("\n RAM 信息 2:" + SDCardUtils.instance.getMemInfoTotal(context));
        infoBuilder.append("\n 可用 RAM:" + SDCardUtils.instance.getAvailableRam(context));

        infoBuilder.append("\n ROM 信息 内置SD卡:" + SDCardUtils.instance.getSdCardUsage(context, 0));
        infoBuilder.append("\n ROM 信息 外置SD卡:" + SDCardUtils.instance.getSdCardUsage(context, 1));

        //内部存储总空间
        infoBuilder.append("\n 手机内部存储空间:" + SDCardUtils.instance.getDataTotal(context));
        //内部存储可用空间
        infoBuilder.append("\n 手机内部可用存储空间:" + SDCardUtils.instance.getDataAvailable(context));
        //外部（SD卡）存储空间
        infoBuilder.append("\n 手机外部存储空间:" + SDCardUtils.instance.getExternalTotal(context));
        //外部（SD卡）可用存储空间
        infoBuilder.append("\n 手机外部可用存储空间:" + SDCardUtils.instance.getExternalAvailable(context));

        //如果没有读取手机状态权限
        if (ContextCompat.checkSelfPermission(InstanceAppclication.getInstance2(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Without READ_PHONE_STATE only a no-permission marker is written. With it, only the
            // network operator code, name and country ISO are printed, and none of the SIM getters
            // are called.
            infoBuilder.append("\n 4.sim信息:没有权限");
        } else {
            infoBuilder.append("\n 4.sim信息:");

            infoBuilder.append("\n 运营商编号:" + getNetworkOperator(context));
            infoBuilder.append("\n 运营商名称:" + getNetworkOperatorName(context));
            infoBuilder.append("\n 运营商编号:" + getNetworkCountryIso(context));
        }

        // The two battery lines come from different sources: the sticky broadcast read by
        // getBatteryInfo, and BatteryManager capacity on API 21 and up.
        infoBuilder.append("\n 5.电量信息：" + getBatteryInfo(context));

        infoBuilder.append("\n 电量信息 1：" + charge);

        infoBuilder.append("\n CPU_ABI: " + Build.CPU_ABI);
        //以空格隔开的标记。包括user/userdebug/test-keys
        infoBuilder.append("\n TAGS: " + Build.TAGS);
        infoBuilder.append("\n VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE);
        return infoBuilder.toString();
    }

    /**
     * Returns "" when no TelephonyManager is available. Otherwise the service result is returned
     * directly, so a null passes through unchanged, unlike the concatenating getters below.
     */
    public static String getNetworkOperator(Context context) {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tel == null) {
            return "";
        }
        return tel.getNetworkOperator();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Reads the same sticky battery broadcast as getDeviceInfoMap and prints each raw extra on its
     * own line, without converting units or computing a percentage.
     */
    public static String getBatteryInfo(Context context) {

        Intent batteryStatus = context.getApplicationContext().
                registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // 状态
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // 健康
        int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        // 是否有电池
        boolean present = batteryStatus.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        // 电池剩余容量
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // 电池最大值
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        //获取连接的电源插座
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // mV
        int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        // 温度
        int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // 电池类型
        String technology = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

        StringBuilder builder = new StringBuilder();

        builder.append("\n状态：" + status);
        builder.append("\n 健康: " + health);

        builder.append("\n present: " + present);
        builder.append("\n 电池剩余容量: " + level);
        builder.append("\n 电池最大值: " + scale);

        builder.append("\n 连接的电源插座: " + plugged);
        builder.append("\n mV: " + voltage);
        builder.append("\n 温度(0.1单位): " + temperature);
        builder.append("\n 电池类型: " + technology);

        return builder.toString();
    }

    /**
     * The hardware serial number, if available.
     */
    public static String getSerial() {
        return Build.SERIAL;
    }

    /**
     * A build ID string meant for displaying to the user
     */
    public static String getDisplayId() {
        return Build.DISPLAY;
    }

    /**
     * 手机品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取设备主板名称
     */
    public static String getBoardName() {
        return Build.BOARD;
    }

    /**
     * 手机型号
     */
    public static String getDeviceModel() {
        // Returns Build.MODEL, the same value as getModel.
        return Build.MODEL;
    }

    /**
     * A string that uniquely identifies this build. Do not attempt to parse this value
     */
    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    public static String getProduct() {
        //产品名称
        return Build.PRODUCT;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceName() {
        //返回设备名称，这里有可能和 获取到的产品名不一样
        return Build.DEVICE;
    }

    public static String getHardwareName() {
        //底层硬件名称
        return Build.HARDWARE;
    }

    public static String getHost() {
        //创建此分支的主机名称
        return Build.HOST;
    }

    public static String getBuildId() {
        return Build.ID;
    }

    public static String getUser() {
        //创建此分支的用户
        return Build.USER;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        //当前系统版本号
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns "" without a TelephonyManager. Otherwise the result is appended to "", so a null
     * from the service becomes the four-character string "null". getSimOperatorName,
     * getSimCountryIso, getNetworkCountryIso and getNetworkOperatorName follow the same pattern.
     */
    public static String getSimOperator(Context context) {
        String simOperator = "";
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tel == null) {
            return simOperator;
        }
        simOperator += tel.getSimOperator();

        return simOperator;
    }

    public static String getSimOperatorName(Context context) {
        String simOperatorName = "";
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tel == null) {
            return simOperatorName;
        }
        simOperatorName += tel.getSimOperatorName();

        return simOperatorName;
    }

    public static String getSimCountryIso(Context context) {
        String simCountryIso = "";
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tel == null) {
            return simCountryIso;
        }
        simCountryIso += tel.getSimCountryIso();

        return simCountryIso;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String androidId = PreferenceStorageUtils.getInstance().getFirstInstallAndroidId();
        if (StringUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(InstanceAppclication.getInstance2().getContentResolver(), Settings.Secure.ANDROID_ID);
            PreferenceStorageUtils.getInstance().setFirstInstallAndroidId(androidId);
        }
        return androidId;
    }

    public static String getNetworkCountryIso(Context context) {
        String country = "";
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tel == null) {
            return country;
        }
        country += tel.getNetworkCountryIso();

        return country;
    }

    public static String getNetworkOperatorName(Context context) {
        String operator = "";
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tel == null) {
            return operator;
        }
        operator += tel.getNetworkOperatorName();

        return operator;
    }

    /**
     * 修改状态栏字体颜色，仅限MIUI
     *
     * @param window window
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMiuiDarkStatusBarIcon(Window window, boolean dark) {
        // Acts only when isMiui holds and the API level is 21 to 23. On any other device or level,
        // or with a null window, it returns false without touching the window.
        boolean result = false;
        if (DeviceUtils.isMiui()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                if (window == null) {
                    return result;
                }
                Class clazz = window.getClass();
                try {
                    int darkModeFlag = 0;
                    // The flag value is read from a vendor class by reflection; a missing class,
                    // field or method lands in the catch, and the method returns false.
                    Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                    darkModeFlag = field.getInt(layoutParams);
                    // setExtraFlags takes a value and a mask. When dark, the flag is passed as
                    // both, which sets it; otherwise value 0 with the same mask clears only that
                    // bit.
                    Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                    if (dark) {
                        extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                    } else {
                        extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                    }
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 设置 状态栏字体颜色，仅限FLYME
     *
     * @param window window
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMeizuDarkStatusBarIcon(Window window, boolean dark) {
        boolean result = false;
        // Same gate as the other vendor method: isFlyme, API 21 to 23 and a non-null window;
        // otherwise it returns false.
        if (DeviceUtils.isFlyme()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                if (window != null) {
                    try {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                        Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                        darkFlag.setAccessible(true);
                        meizuFlags.setAccessible(true);
                        // The bit comes from a static field, hence the null target; meizuFlags is
                        // an instance field read from the window's current attributes.
                        int bit = darkFlag.getInt(null);
                        int value = meizuFlags.getInt(lp);
                        // Flags 0b0100 with bit 0b0001 become 0b0101 when dark and go back to
                        // 0b0100 otherwise, leaving the other bits untouched.
                        if (dark) {
                            value |= bit;
                        } else {
                            value &= ~bit;
                        }
                        meizuFlags.setInt(lp, value);
                        // The changed params must be written back with setAttributes before the
                        // window applies them.
                        window.setAttributes(lp);
                        result = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs at most one vendor hook, checking isMiui before isFlyme, and ignores its result. On API
     * 23 and up, dark sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which asks for dark icons, and light
     * clears it. Below API 23 the visibility is written back unchanged, so only the vendor hook
     * has any effect; at API 23 both paths apply.
     */
    static void setStatusBarDarkMode(Window window, boolean dark) {
        if (DeviceUtils.isMiui()) {
            DeviceUtils.setMiuiDarkStatusBarIcon(window, dark);
        } else if (DeviceUtils.isFlyme()) {
            DeviceUtils.setMeizuDarkStatusBarIcon(window, dark);
        }

        View decorView = window.getDecorView();
        int ui = decorView.getSystemUiVisibility();

        if (dark) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }

        decorView.setSystemUiVisibility(ui);
    }
}
