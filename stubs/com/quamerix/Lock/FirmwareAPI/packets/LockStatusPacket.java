// Stand-in for the lock firmware packet library's status packet (the library is not served): the
// lock's bolt state, the reason code of its last change and its battery, as the lock reports them.
package com.quamerix.Lock.FirmwareAPI.packets;

import com.quamerix.Lock.FirmwareAPI.status.StatusReasons;

public class LockStatusPacket {

    public enum LockState {
        UNKNOWN(0),
        LOCKING(1),
        UNLOCKING(2),
        LOCKED(3),
        UNLOCKED(4);

        private final byte value;

        LockState(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    public int reasonCode;
    private final LockState lockState;
    private final int batteryPercent;
    private final double batteryVoltage;

    public LockStatusPacket(LockState lockState, int reasonCode, int batteryPercent, double batteryVoltage) {
        this.lockState = lockState;
        this.reasonCode = reasonCode;
        this.batteryPercent = batteryPercent;
        this.batteryVoltage = batteryVoltage;
    }

    public LockState getLockState() {
        return lockState;
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    public double getBatteryVoltage() {
        return batteryVoltage;
    }

    @Override
    public String toString() {
        return "state " + lockState.name() + " reason " + StatusReasons.getName(reasonCode)
                + " battery " + batteryPercent + "% " + batteryVoltage + "V";
    }
}
