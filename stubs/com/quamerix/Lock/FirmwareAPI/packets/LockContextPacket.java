// Stand-in for the lock firmware packet library's context packet (the library is not served): the
// lock sends one after a connect; the app only passes it on.
package com.quamerix.Lock.FirmwareAPI.packets;

public class LockContextPacket {
}
