/*
 * Holds one process-wide set of in-memory app data: the locks currently available, geoblocks,
 * route histories, the active rental and its end response, and the selected payment card. init
 * must run before getInstance returns anything but null, and each init call replaces the shared
 * instance, dropping every list and selection held by the previous one. The lists are public and
 * returned directly, so a caller that changes them changes the shared state. Card selection
 * changes reach one registered PaymentsCallbacks listener, and composeKey builds a string from
 * fixed class-level parts.
 */
package com.quamerix.lockapp.aos.module.model;

import android.content.Context;

import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceResponse;
import com.quamerix.lockapp.aos.module.dataobjects.CardObject;
import com.quamerix.lockapp.aos.module.dataobjects.Geoblock;
import com.quamerix.lockapp.aos.module.dataobjects.Lock;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;

import java.util.ArrayList;
import java.util.List;

public class DataObjectsController {
    public List<Lock> availableLocks = new ArrayList<>();
    public List<Geoblock> geoblocks = new ArrayList<>();
    public List<Rental> route_histories = new ArrayList<>();
    static DataObjectsController instance;
    private CardObject selectedCard;
    public Rental rentalData;
    public LinkaAPIServiceResponse.rentalResponse rentalEndedResponse;

    static String keyPartA = "YOUR_KEY_PART_A";
    static String keyPartB = "YOUR_KEY_PART_B";
    static String keyPartC = "YOUR_KEY_PART_C";
    static String keyPartD = "YOUR_KEY_PART_D";

    /**
     * There is a single listener slot: setSelectedCardListener replaces any earlier listener, and
     * both notifications are skipped while it is null.
     */
    public interface PaymentsCallbacks {
        void selectedCardChanged(CardObject selectedCard);
        void planChanged();
    }

    public PaymentsCallbacks selectedCardCallback;

    /**
     * Joins the parts in the order E, D, C, B, A with hyphens between them, each one reversed
     * except B; the parts are static, so every call gives the same result.
     */
    public static String composeKey() {
        String part1 = keyPartB+"-"+ reverse(keyPartA);
        String part2 = reverse("YOUR_KEY_PART_E")+"-"+ reverse(keyPartD)+"-"+reverse(keyPartC);
        return part2+"-"+part1;
    }

    Context context;

    private static String reverse(String word) {
        char[] array = word.toCharArray();
        int length = array.length - 1;
        // Swaps characters pairwise from both ends toward the middle: for "abcd", length is 3 and
        // middle is 1, so i=0 swaps positions 0 and 3 and i=1 swaps 1 and 2, giving "dcba"; with
        // an odd length the middle character is swapped with itself.
        for (int i = 0, middle = length / 2; i <= middle; ++i) {
            char temporaryElement = array[i];
            array[i] = array[length - i];
            array[length - i] = temporaryElement;
        }
        return new String(array);
    }


    static public DataObjectsController getInstance() {
        return instance;
    }

    static public DataObjectsController init(Context context) {
        instance = new DataObjectsController();
        instance.context = context;
        return instance;
    }

    public Lock addAvailableLock(Lock lock) {
        availableLocks.add(lock);
        return lock;
    }

    public void addGeoblock(String description, String type, String id, double[][] points) {
        geoblocks.add(Geoblock.makeGeoblock(description, type, id, points));
    }

    public void clearAvailableLocks() {
        availableLocks.clear();
    }

    public void clearGeoblocks() {
        geoblocks.clear();
    }

    public void clearRouteHistories() {
        route_histories.clear();
    }

    public List<Lock> getAvailableLocks() {
        return availableLocks;
    }

    public List<Geoblock> getGeoblocks() {
        return geoblocks;
    }

    /**
     * Returns the first lock in list order whose address equals the argument exactly, case
     * included, or null when none matches; the lookup by lock number below works the same way.
     */
    public Lock getLockByAddress(String lockAddress) {
        for (int i = 0; i< availableLocks.size(); i++) {
            Lock lock = availableLocks.get(i);
            if (lock.lock_mac_address.equals(lockAddress)) {
                return lock;
            }
        }
        return null;
    }

    public Lock getLockByLockNumber(String lockNumber) {
        for (int i = 0; i< availableLocks.size(); i++) {
            Lock lock = availableLocks.get(i);
            if (lock.lock_number.equals(lockNumber)) {
                return lock;
            }
        }
        return null;
    }


    public Rental getRentalData() {
        return rentalData;
    }

    public void setRentalData(Rental rentalData) {
        this.rentalData = rentalData;
    }

    public CardObject getSelectedCard() {
        return selectedCard;
    }

    public void setSelectedCard(CardObject selectedCard) {
        this.selectedCard = selectedCard;
        if (selectedCardCallback != null) {
            selectedCardCallback.selectedCardChanged(selectedCard);
        }
    }

    /**
     * Changes the selection without notifying the listener, for callers that must not trigger
     * selectedCardChanged.
     */
    public void setSelectedCardNoCallback(CardObject selectedCard) {
        this.selectedCard = selectedCard;
    }

    public void notifyPlanChanged() {
        if (selectedCardCallback != null) {
            selectedCardCallback.planChanged();
        }
    }

    public void setSelectedCardListener(PaymentsCallbacks selectedCardCallback) {
        this.selectedCardCallback = selectedCardCallback;
    }

}
