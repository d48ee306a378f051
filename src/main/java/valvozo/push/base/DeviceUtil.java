package valvozo.push.base;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Names the phone's ROM from the system properties its maker sets: "EMUI" (Huawei), "MIUI"
 * (Xiaomi), "FLYME" (Meizu, in the build display id); null on any other.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    public static String getRomName() {
        if (!TextUtils.isEmpty(getProperty("ro.build.version.emui"))) {
            return "EMUI";
        }
        if (!TextUtils.isEmpty(getProperty("ro.miui.ui.version.name"))) {
            return "MIUI";
        }
        if (getProperty("ro.build.display.id").toLowerCase(Locale.ROOT).contains("flyme")) {
            return "FLYME";
        }
        return null;
    }

    /** android.os.SystemProperties is hidden from apps, so it is reached by reflection; "" when unset. */
    private static String getProperty(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
