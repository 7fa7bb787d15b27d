/*
 * Wraps one WifiManager and calls its access point methods by reflection. Each instance looks the
 * methods up once, when its fields are set. getApControl is the only way to build an instance, and
 * it refuses when nothing usable is found. Every call then goes through invoke, which turns a
 * missing method or any thrown exception into null, so callers get false or null rather than an
 * exception.
 */
package com.briletro.wifianalyzer;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Reaches WifiManager's hidden access point methods by reflection. Where setWifiApEnabled is
 * missing, startSoftAp and stopSoftAp take its place.
 */
public class WifiApControl {
    private final WifiManager manager;
    /**
     * Each lookup runs against WifiManager.class, not the instance, so the manager passed in does
     * not affect the result. A null field means no public method has that signature.
     */
    private final Method isWifiApEnabled = find("isWifiApEnabled");
    private final Method getWifiApConfiguration = find("getWifiApConfiguration");
    private final Method setWifiApEnabled = find("setWifiApEnabled", WifiConfiguration.class, boolean.class);
    private final Method startSoftAp = find("startSoftAp", WifiConfiguration.class);
    private final Method stopSoftAp = find("stopSoftAp");

    private WifiApControl(WifiManager manager) {
        this.manager = manager;
    }

    /**
     * Returns null when there is no manager or the platform offers none of the methods.
     */
    public static WifiApControl getApControl(WifiManager manager) {
        if (manager == null) {
            return null;
        }
        WifiApControl control = new WifiApControl(manager);
        // One method found is enough to return a control, so callers must still expect false or
        // null from the others.
        if (control.isWifiApEnabled == null && control.getWifiApConfiguration == null
                && control.setWifiApEnabled == null && control.startSoftAp == null) {
            return null;
        }
        return control;
    }

    public boolean isWifiApEnabled() {
        return Boolean.TRUE.equals(invoke(isWifiApEnabled));
    }

    public WifiConfiguration getWifiApConfiguration() {
        return (WifiConfiguration) invoke(getWifiApConfiguration);
    }

    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        Object result;
        if (setWifiApEnabled != null) {
            result = invoke(setWifiApEnabled, config, enabled);
        } else if (enabled) {
            result = invoke(startSoftAp, config);
        } else {
            result = invoke(stopSoftAp);
        }
        return Boolean.TRUE.equals(result);
    }

    private static Method find(String name, Class<?>... types) {
        try {
            return WifiManager.class.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private Object invoke(Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            // An exception thrown by the target arrives wrapped in InvocationTargetException and
            // is caught here like any other.
            return method.invoke(manager, args);
        } catch (Exception e) {
            return null;
        }
    }
}
