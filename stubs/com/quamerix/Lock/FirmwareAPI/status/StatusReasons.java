// Stand-in for the lock firmware packet library's status reasons (the library is not served):
// the code a lock status packet gives for its last change, and that code's name.
package com.quamerix.Lock.FirmwareAPI.status;

public class StatusReasons {

    public static final int NONE = 0;
    public static final int LIMIT_SWITCH = 1;
    public static final int TIMEOUT = 2;
    public static final int STALL = 3;
    public static final int COMMAND = 4;
    public static final int STOPPED = 5;
    public static final int UNLOCK_JAM = 10;
    public static final int LOCK_JAM = 11;

    public static String getName(int reasonCode) {
        switch (reasonCode) {
            case NONE:
                return "None";
            case LIMIT_SWITCH:
                return "Limit sw";
            case TIMEOUT:
                return "Timeout";
            case STALL:
                return "Stall";
            case COMMAND:
                return "Command";
            case STOPPED:
                return "Stopped";
            case UNLOCK_JAM:
                return "Unlock jam";
            case LOCK_JAM:
                return "Lock jam";
            default:
                return "Unknown " + reasonCode;
        }
    }
}
