// Stand-in for the lock firmware packet library's settings packet (the library is not served): the
// lock sends one after a connect; SETTING_MIN_BATTERY_LOCK is the setting below which (battery
// percent at or under it) the lock refuses to lock.
package com.quamerix.Lock.FirmwareAPI.packets;

public class LockSettingsPacket {

    public static final int SETTING_MIN_BATTERY_LOCK = 20;
}
