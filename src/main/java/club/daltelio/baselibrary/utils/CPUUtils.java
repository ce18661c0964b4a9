/*
 * Each getter reads the first line of one cpufreq file of core 0, trimmed, so a value such as
 * 1800000 means 1.8 GHz.
 */
package club.daltelio.baselibrary.utils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU frequencies of core 0 in kHz, as the kernel reports them; "N/A" when it does not.
 */
public class CPUUtils {

    private static final String CPUFREQ = "/sys/devices/system/cpu/cpu0/cpufreq/";

    public static String getMaxFrequency() {
        return read(CPUFREQ + "cpuinfo_max_freq");
    }

    public static String getMinFrequency() {
        return read(CPUFREQ + "cpuinfo_min_freq");
    }

    public static String getCurrentFrequency() {
        return read(CPUFREQ + "scaling_cur_freq");
    }

    private static String read(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            // An empty file gives N/A through the null line, and any failure to open or read gives
            // N/A through the catch, so callers never see an exception.
            return line == null ? "N/A" : line.trim();
        } catch (Exception e) {
            return "N/A";
        }
    }
}
