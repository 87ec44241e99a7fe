package com.quamerix.lockapp.aos.module.dataobjects;

import android.location.Location;

import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceResponse;
import com.quamerix.lockapp.aos.module.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Merges one or more locks into a single rental: earliest start, latest end and a count of
 * still-open locks.
 */
public class Rental {
    public enum CurrentState {
        STARTED,
        IN_RENTAL,
        PAUSED,
        ENDED
    }
    public Date startDate;
    public Date endDate;
    public Location startLocation;
    public Location endLocation;
    public List<Lock> locks;
    public String plan_type;
    public int totalFare;
    public String totalFareFormatted;
    public LinkaAPIServiceResponse.Route route;
    public String rentalId;
    public int numActiveLocks;
    public boolean need_to_post_pay=false;

    public Rental() {
        locks=new ArrayList<>();
    }

    /**
     * Reuses r when given, so callers holding it see the new values; a null r gets a fresh rental.
     */
    public static Rental makeRental(Rental r, LinkaAPIServiceResponse.RentalData data) {
        // takes stale rental (or creates one) and copies fresh data into it
        if (r == null) {
            r = new Rental();
        }
        // With null data, r comes back as it was, or empty when it was null.
        if (data == null) {
            return r;
        }

        // Locks are rebuilt from scratch each time; when data has no lock list a single lock built
        // from data alone stands in, so after this point locks is never empty.
        r.locks.clear();
        if (data.locks != null) {
            for (LinkaAPIServiceResponse.RentalLock apiLock: data.locks) {
                r.locks.add(Lock.makeLock(null, data, apiLock));
            }
        } else {
            // create a pseudo lock
            r.locks.add(Lock.makeLock(null, data, null));
        }

        Date earliestStart = null;
        Location startLocation = null;
        Date latestEnd = null;
        Location endLocation = null;
        r.numActiveLocks=0;
        // A null earliestStart or latestEnd is taken over by the next lock, so locks without a
        // date only decide the result when no lock has one. A lock that is still open does not
        // stop an earlier end date from another lock becoming endDate.
        for (Lock l : r.locks) {
            // update start date to be earliest _start_date of any lock
            if (earliestStart == null || (l.startDate != null && earliestStart.after(l.startDate))) {
                earliestStart = l.startDate;
                startLocation = l.startLocation;
            }
            // update end date to be latest _end_date of any lock
            if (latestEnd == null || (l.endDate != null && latestEnd.before(l.endDate))) {
                latestEnd = l.endDate;
                endLocation = l.endLocation;
            }
            // calculate the number of active locks for multilock capability
            // if a lock has start date, but no end date then it counts as active
            if (l.startDate!=null && l.endDate==null) {
                r.numActiveLocks++;
            }
        }
        LogHelper.e("Rental", "Number of active locks = "+r.numActiveLocks);
        r.startLocation = startLocation;
        r.endLocation = endLocation;

        r.need_to_post_pay = !data.fare_paid && data.post_pay && latestEnd!=null;
        // update rental
        r.startDate = earliestStart;
        r.endDate = latestEnd;
        r.plan_type = data.plan_type;
        r.route = data.route;
        r.rentalId = data._id;
        r.totalFare = data.total_fare;
        r.totalFareFormatted = data.total_fare_formatted;
        return r;
    }
}
