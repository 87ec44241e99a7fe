/*
 * Pushes a fixed table of lock settings to a lock. updateLockSettings first refreshes the audio
 * entry from the stored merchant details. It then writes each index/value pair in array order
 * through the controller's actions, passing the controller's bundle with every write.
 */
package com.quamerix.lockapp.aos.module.widget;

import com.quamerix.lockapp.aos.module.helpers.LogHelper;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;

public class LockSettingsProfileManager {

    /**
     * Audio value written at setting index 12. It starts at 2 and is reassigned on every update.
     */
    public static int audioSetting = 2;

    /**
     * Index/value pairs are written in array order. Slot 0 must stay the audio entry, because
     * updateLockSettings overwrites slot 0.
     */
    static final SettingValue[] defaultSettings = new SettingValue[]{
            new SettingValue(12, audioSetting, SettingValue.PACKET_TYPE.WRITE),
            new SettingValue(50, 36000, SettingValue.PACKET_TYPE.WRITE),
            new SettingValue(17, 300, SettingValue.PACKET_TYPE.WRITE),
            new SettingValue(47, 6, SettingValue.PACKET_TYPE.WRITE),
            new SettingValue(45, 18, SettingValue.PACKET_TYPE.WRITE),
            new SettingValue(5, 60, SettingValue.PACKET_TYPE.WRITE),
            new SettingValue(53, 63, SettingValue.PACKET_TYPE.WRITE),
            new SettingValue(48, 0, SettingValue.PACKET_TYPE.WRITE),
    };

    /**
     * Updates the Lock with the default Settings Profile.
     *
     * @param lc - Lock controller
     */

    static void updateLockSettings(final LockController lc) {
        // A stored audio of 0 is treated as unset and falls back to 2: stored 0 gives 2, while
        // stored 5 gives 5.
        audioSetting = PreferenceStore.loadMerchantDetails().audio != 0 ?
                PreferenceStore.loadMerchantDetails().audio : 2;
        // the audio entry was built at class load; rebuild it with the current setting
        defaultSettings[0] = new SettingValue(12, audioSetting, SettingValue.PACKET_TYPE.WRITE);
        LogHelper.e("LockProfileSettings", "Updating Lock with Bikeshare Settings Profile");
        for (SettingValue settingDefaultValue : defaultSettings) {
            lc.actions.doAction_WriteSetting("LockSettingsProfileManager->updateLockSettingsProfile",
                    settingDefaultValue.getSettingIndex(), settingDefaultValue.getSettingValue(),
                    lc.lockControllerBundle);
        }
    }
}
