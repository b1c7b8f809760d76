/*
 * Stand-in for Nokia UI com.nokia.mid.ui.DeviceControl, which no registry serves. The emulator
 * has no backlight to set, so setLights does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
    }
}
