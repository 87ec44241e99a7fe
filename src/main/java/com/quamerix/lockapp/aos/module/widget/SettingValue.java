/*
 * Holds one lock setting packet: the setting index, its value, and whether the packet is a
 * command, write or read. The fields are set only in the constructor and have no setters.
 */
package com.quamerix.lockapp.aos.module.widget;

public class SettingValue {

    public enum PACKET_TYPE {
        COMMAND,
        WRITE,
        READ
    }

    private Integer settingIndex;
    private Integer settingValue;
    private PACKET_TYPE packetType;

    public SettingValue(Integer settingIndex, Integer settingValue, PACKET_TYPE packetType) {
        this.settingIndex = settingIndex;
        this.settingValue = settingValue;
        this.packetType = packetType;
    }

    public PACKET_TYPE getPacketType() {
        return packetType;
    }

    public Integer getSettingIndex() {
        return settingIndex;
    }

    public Integer getSettingValue() {
        return settingValue;
    }
}
