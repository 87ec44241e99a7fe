/*
 * Checks how the ride screen uses a run of location fixes to decide whether the rider may end the
 * ride, and the route it draws to the zone when they may not. Each test reuses a RentalScreensTest
 * instance to start the server, sign in and rent bike 1001, then opens the ride screen (fragment
 * 2). It waits for the single zone polygon before feeding any fix. The rider's bikes are given
 * back after every test.
 */
package com.quamerix.lockapp.aos.module.pages.rental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.pages.SignedInRider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The ride screen's drop-zone decision and the route it draws, on the stand-in server's zone
 * (latitude LAT +/- 0.005, longitude LNG +/- 0.008). Uses RentalScreensTest's signed-in rider.
 */
@RunWith(RobolectricTestRunner.class)
public class DropZoneTest {
    static final double LAT = RentalScreensTest.LAT, LNG = RentalScreensTest.LNG;

    final RentalScreensTest rider = new RentalScreensTest();
    HomeScreenActivity ride;
    RentalInProgressFragment screen;
    GoogleMap map;

    @BeforeClass
    public static void server() {
        // The server must be set up before the application builds its client, so this runs once,
        // ahead of any @Before.
        RentalScreensTest.startServer();
    }

    @Before
    public void riding() throws Exception {
        rider.signedInRider();
        rider.rent("1001");
        ride = rider.home(2);
        screen = (RentalInProgressFragment) RentalScreensTest.content(ride);
        map = rider.map(screen);
        // Waiting for the zone polygon makes sure the zone is on the map before the first fix is
        // judged against it.
        SignedInRider.waitFor(() -> map.getPolygons().size() == 1);
    }

    @After
    public void returnBike() throws Exception {
        rider.returnBikes();
    }

    @Test
    public void endingTurnsToRoutingOnlyAfterFiveReadingsOutside() {
        rider.fix(LAT, LNG, 0);
        assertTrue(screen.canEndRide);
        assertEquals(ride.getString(R.string.end_ride2), RentalScreensTest.text(ride, R.id.swipe_prompt_text));

        // A few readings outside may be GPS noise: the rider can still end
        for (int i = 0; i < 4; i++) rider.fix(LAT + 0.02, LNG, 0);
        // Four readings at LAT + 0.02, about 2.2 km north and far past the zone's 0.005 edge,
        // still leave ending allowed.
        assertTrue(screen.canEndRide);

        // Two more make six in a row outside, and by then the prompt has switched to routing.
        for (int i = 0; i < 2; i++) rider.fix(LAT + 0.02, LNG, 0);
        assertFalse(screen.canEndRide);
        assertEquals(ride.getString(R.string.take_to_closest_drop_zone), RentalScreensTest.text(ride, R.id.swipe_prompt_text));

        // Back inside, ending is allowed again
        for (int i = 0; i < 2; i++) rider.fix(LAT + 0.001, LNG, 0);
        // Two readings at LAT + 0.001, inside the 0.005 band, are enough to restore ending and its
        // prompt.
        assertTrue(screen.canEndRide);
        assertEquals(ride.getString(R.string.end_ride2), RentalScreensTest.text(ride, R.id.swipe_prompt_text));
    }

    @Test
    public void outsideTheButtonDrawsTheRouteFromTheRiderToTheNearestCorner() {
        // Six readings north-east of the zone, enough to turn ending off, so the routing button
        // applies.
        for (int i = 0; i < 6; i++) rider.fix(LAT + 0.02, LNG + 0.01, 0);
        assertFalse(screen.canEndRide);

        ride.findViewById(R.id.take_to_geoblock).performClick();
        SignedInRider.waitFor(() -> !map.getPolylines().isEmpty());
        // One line per step, joined end to end, from the rider to the zone's north-east corner
        LatLng corner = new LatLng(LAT + 0.005, LNG + 0.008);
        assertLatLng(new LatLng(LAT + 0.02, LNG + 0.01), map.getPolylines().get(0).getPoints().get(0));
        // Each step must start where the previous one ended, to within 1e-5 degrees.
        for (int i = 1; i < map.getPolylines().size(); i++) {
            assertLatLng(last(map.getPolylines().get(i - 1).getPoints()), map.getPolylines().get(i).getPoints().get(0));
        }
        List<LatLng> lastStep = last(map.getPolylines()).getPoints();
        // The rider is north and east of the zone, so the corner reached is LAT + 0.005, LNG +
        // 0.008.
        assertLatLng(corner, last(lastStep));
        // Only the destination is marked, and the zone is drawn again over the cleared map
        assertEquals(1, map.getMarkers().size());
        assertLatLng(corner, map.getMarkers().get(0).getPosition());
        assertEquals(1, map.getPolygons().size());
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, which fails the test rather than passing
     * it.
     */
    static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Compares each coordinate separately within 1e-5 degrees, about a metre of latitude.
     */
    static void assertLatLng(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-5);
        assertEquals(expected.longitude, actual.longitude, 1e-5);
    }
}
