/*
 * Describes a lock as the app shows it: position, four-character number, rates and any reservation
 * or rental times. Both makeLock overloads fill a given Lock, or a new one when null is passed,
 * from server data, then pad the lock number. The class is Serializable, apart from the two
 * transient Location fields.
 */
package com.quamerix.lockapp.aos.module.dataobjects;

import android.location.Location;

import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceResponse;

import java.io.Serializable;
import java.util.Date;

public class Lock implements Serializable {
    public String lock_mac_address;
    public String lock_number;
    public double latitude;
    public double longitude;
    public int initial_rate;
    public String initial_rate_formatted;
    public String subs_initial_rate_formatted;
    public String payg_rate_formatted;
    public int subsequent_rate;
    public String subsequent_rate_formatted;
    public String payg_initial_rate_formatted;
    public int initial_duration;
    public int subsequent_duration;
    public boolean advance_reservation;
    public Date advance_reservation_start;
    public Date advance_reservation_end;
    public Date reservation_start;
    public Date startDate;
    public Date endDate;
    // Location is not Serializable, so a serialized lock leaves both out.
    public transient Location startLocation;
    public transient Location endLocation;
    public String reservation_name;
    public String reservation_late_fee;
    public String reservation_cost;
    public int rental_bitmask;

    /**
     * Strings start empty rather than null; the padding step in makeLock reads lock_number's
     * length, so it must not be null.
     */
    public Lock () {
        this.lock_mac_address = "";
        this.lock_number = "";
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.initial_rate = 0;
        this.initial_rate_formatted = "";
        this.subsequent_rate = 0;
        this.subsequent_rate_formatted = "";
        this.advance_reservation = false;
        this.reservation_name = "";
        this.reservation_late_fee = "";
        this.reservation_cost = "";
    }

    /**
     * Fills from a rental; data must be non-null. With no rentalLock, position, number and bitmask
     * come from data, and the existing mac address and locations are kept. With one, serial
     * number, dates, bitmask and start/end locations come from rentalLock.
     */
    public static Lock makeLock(Lock lockObj, LinkaAPIServiceResponse.RentalData data, LinkaAPIServiceResponse.RentalLock rentalLock) {
        if (lockObj == null) {
            lockObj = new Lock();
        }

        if (rentalLock == null) {
            if (data.location != null && data.location.coordinates != null) {
                // Coordinates arrive as [longitude, latitude], so index 1 is latitude.
                lockObj.latitude = data.location.coordinates[1];
                lockObj.longitude = data.location.coordinates[0];
            }

            if (data.lock_number != null) {
                lockObj.lock_number = data.lock_number;
            }

            lockObj.rental_bitmask = data.rental_bitmask;

        } else {
            lockObj.lock_mac_address = rentalLock.merchantlock_serial_no;
            // data's lock number wins when present. If both numbers are null, lock_number is null
            // and the padding step below throws.
            lockObj.lock_number = data.lock_number != null ? data.lock_number : rentalLock.merchantlock_lock_number;
            lockObj.startDate = rentalLock.start_date;
            lockObj.endDate = rentalLock.end_date;
            lockObj.rental_bitmask = rentalLock.rental_bitmask;

            Location startLocation = null, endLocation = null;
            if (rentalLock.starting_location != null && rentalLock.starting_location.coordinates != null) {
                // Location gets an empty provider name; only latitude and longitude are set on it.
                startLocation = new Location("");
                startLocation.setLatitude(rentalLock.starting_location.coordinates[1]);
                startLocation.setLongitude(rentalLock.starting_location.coordinates[0]);
            }

            if (rentalLock.ending_location != null && rentalLock.ending_location.coordinates !=null) {
                endLocation = new Location("");
                // A latitude above 90 or a longitude above 180 is out of range, so the end falls
                // back to the start location, which may itself be null. For example, [200, 10]
                // gives endLocation = startLocation.
                if (rentalLock.ending_location.coordinates[1] > 90 || rentalLock.ending_location.coordinates[0] > 180) {
                    endLocation = startLocation;
                } else {
                    endLocation.setLatitude(rentalLock.ending_location.coordinates[1]);
                    endLocation.setLongitude(rentalLock.ending_location.coordinates[0]);
                }
            }

            lockObj.startLocation = startLocation;
            lockObj.endLocation = endLocation;
        }

        // Prepends four zeros and drops as many leading characters as the number is long, so the
        // result is always exactly four characters: "42" gives "000042".substring(2) = "0042",
        // while "12345" gives "000012345".substring(5) = "2345".
        lockObj.lock_number = ("0000" + lockObj.lock_number).substring(lockObj.lock_number.length());

        // Rates and durations are copied from data whichever branch ran; data's duration and rate
        // become the subsequent ones.
        lockObj.initial_rate_formatted = data.initial_rate_formatted;
        lockObj.initial_duration = data.initial_duration;
        lockObj.initial_rate = data.initial_rate;
        lockObj.subsequent_duration = data.duration;
        lockObj.subsequent_rate = data.rate;
        lockObj.subsequent_rate_formatted = data.rate_formatted;
        lockObj.reservation_start = data.reservation_start_date;

        // advance_reservation is only ever set to true here, never reset, so a reused lockObj
        // keeps an earlier true.
        if (data.plan_type != null && data.plan_type.equals("advr")) {
            lockObj.advance_reservation = true;
        }

        // A start date alone also marks the lock as advance-reserved; the end date is copied even
        // when null.
        if (data.advance_reservation_start_date != null) {
            lockObj.advance_reservation = true;
            lockObj.advance_reservation_start = data.advance_reservation_start_date;
            lockObj.advance_reservation_end = data.advance_reservation_end_date;
        }

        return lockObj;
    }

    /**
     * Fills from an available-locks entry; data must be non-null. Unlike the rental overload, this
     * sets advance_reservation straight from data, so it can turn it back to false.
     */
    public static Lock makeLock(Lock lockObj, LinkaAPIServiceResponse.available_locksResponse.Data data) {

        if (lockObj == null) {
            lockObj = new Lock();
        }

        lockObj.lock_mac_address = data.lock_serial_no;
        if (data.location != null && data.location.coordinates != null) {
            lockObj.latitude = data.location.coordinates[1];
            lockObj.longitude = data.location.coordinates[0];
        }

        // lock_number is an int here, so the string is never null and padding cannot throw; 7
        // becomes "0007".
        lockObj.lock_number = Integer.toString(data.lock_number);

        // Always try to show 4-digits for lock_number.
        lockObj.lock_number = ("0000" + lockObj.lock_number).substring(lockObj.lock_number.length());

        lockObj.payg_initial_rate_formatted = data.payg_initial_rate_formatted;
        // The pay-as-you-go initial rate also fills initial_rate_formatted, while
        // subsequent_rate_formatted comes from the subs rate rather than the pay-as-you-go one.
        lockObj.initial_rate_formatted = data.payg_initial_rate_formatted;

        lockObj.payg_rate_formatted = data.payg_rate_formatted;
        lockObj.subsequent_rate_formatted = data.subs_rate_formatted;
        lockObj.subs_initial_rate_formatted = data.subs_initial_rate_formatted;
        lockObj.advance_reservation_end = data.advance_reservation_end_date;
        lockObj.advance_reservation = data.advance_reservation;
        lockObj.advance_reservation_start = data.advance_reservation_start_date;
        lockObj.reservation_late_fee = data.advance_reservation_late_fee;
        lockObj.reservation_cost = data.advance_reservation_fare;
        // Gives "first last" when a first name is set, and empty when it is null. A null last name
        // after a set first name shows as "null".
        lockObj.reservation_name = data.advance_reservation_first_name == null ? "" : data.advance_reservation_first_name + " " + data.advance_reservation_last_name;

        return lockObj;
    }
}
