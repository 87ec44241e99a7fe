/*
 * Builds the signed-in rider for page tests. The public constructor sets up the app's preferences,
 * data controller, access token, EUR merchant and payment info, then registers the rider at
 * MerchantServer and saves the session as sign-in would. call sends OkHttp requests to the server
 * as this rider and asserts success. The static helpers move the main looper's clock in 50 ms
 * steps, with short real sleeps so server replies arrive. Tests gives each test a new rider after
 * the shared server is up.
 */
package com.quamerix.lockapp.aos.module.pages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.dataobjects.MerchantDetails;
import com.quamerix.lockapp.aos.module.dataobjects.UserProfile;
import com.quamerix.lockapp.aos.module.helpers.LockConnectionService;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.RentalService;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.MerchantServer;

/**
 * A verified rider named Ann Lee, signed in at the stand-in server's service as the sign-in and
 * service screens leave the app, and the looper steps the page tests share.
 */
public class SignedInRider {
    public final Application app = RuntimeEnvironment.getApplication();
    // One server for the run: the app builds its API client once, on the first base URL it sees.
    public final MerchantServer server = MerchantServer.shared();
    /**
     * Unique per instance, so registrations on the shared server never clash.
     */
    public final String email = "rider" + System.nanoTime() + "@example.test";
    String authToken, userId;

    public SignedInRider() throws Exception {
        // Clears the static handle before init, so no earlier test's preferences carry over.
        PreferenceStore.prefs = null;
        PreferenceStore.init(app);
        DataObjectsController.init(app);
        new LockConnectionService(app);
        LinkaMerchantAPIServiceImpl.saveAccessToken(server.accessToken());
        MerchantDetails merchant = new MerchantDetails();
        merchant.currency = "EUR";
        PreferenceStore.saveMerchantDetails(merchant);
        RentalService.loadPaymentInfo();
        // loadPaymentInfo answers on its own, so this waits until a key starting "pk_" is saved.
        waitFor(() -> PreferenceStore.loadStripeKey().startsWith("pk_"));

        signUp();
        LinkaMerchantAPIServiceImpl.saveAuth(authToken, userId, email);
        UserProfile profile = new UserProfile();
        profile.first_name = "Ann";
        profile.last_name = "Lee";
        profile.email = email;
        PreferenceStore.saveUserProfile(profile);
    }

    /** Another verified rider, known to the server only: the app stays signed in as it was. */
    public static SignedInRider another() throws Exception {
        return new SignedInRider(true);
    }

    /**
     * Field initializers still run, but only signUp follows. The app's saved session and
     * preferences stay as they were.
     */
    private SignedInRider(boolean serverOnly) throws Exception {
        signUp();
    }

    /** Registers, verifies and logs in this rider at the stand-in server. */
    private void signUp() throws Exception {
        // A body starting with "{" is sent as JSON. authToken is still null, so no session headers
        // are sent.
        call("POST", "api/register_v2", "{\"access_token\":\"" + server.accessToken() + "\",\"email\":\"" + email
                + "\",\"password\":\"secret1\",\"profile\":{\"first_name\":\"Ann\",\"last_name\":\"Lee\"}}");
        server.verifyEmail(email);
        JsonObject login = call("POST", "api/login_v3", "email=" + email + "&password=secret1").getAsJsonObject("data");
        authToken = login.get("authToken").getAsString();
        userId = login.get("userId").getAsString();
    }

    /** Calls the stand-in server as this rider (form or JSON body), asserting success. */
    public JsonObject call(String method, String path, String form) throws Exception {
        boolean json = form.startsWith("{");
        // Form bodies always carry the access token first: "a=1" becomes "access_token=T&a=1", and
        // an empty form just "access_token=T".
        String body = json ? form : "access_token=" + server.accessToken() + (form.isEmpty() ? "" : "&" + form);
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path).method(method,
                RequestBody.create(MediaType.parse(json ? "application/json" : "application/x-www-form-urlencoded"), body));
        // Headers are added only after signUp has set authToken; register and login calls go
        // without them.
        if (authToken != null) request.header("x-auth-token", authToken).header("x-user-id", userId);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            String text = response.body().string();
            // A non-2xx reply throws AssertionError with the path and reply text. accepts and
            // rentFreeBike count on this.
            assertTrue(path + ": " + text, response.isSuccessful());
            return JsonParser.parseString(text).getAsJsonObject();
        }
    }

    /** Whether the stand-in server accepts this call from the rider's saved session. */
    public boolean accepts(String method, String path, String form) {
        try {
            call(method, path, form);
            return true;
        } catch (Throwable refused) {
            return false;
        }
    }

    /** The next screen of this type started, skipping others started on the way. */
    public Intent started(Class<?> screen) {
        // An array, because the lambda cannot assign a local. Every started activity polled is
        // consumed, matching or not.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains the shadow queue on each check. A matching screen started later is still
            // found on a later step.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A test class whose every test starts with a new rider, the server up before the app builds its API client. */
    public abstract static class Tests {
        public SignedInRider rider;

        @BeforeClass
        public static void startServer() {
            MerchantServer.shared();
        }

        @Before
        public void setUp() throws Exception {
            rider = new SignedInRider();
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle(100);
    }

    public static void idle(long millis) {
        // Rounds up to whole 50 ms steps: idle(100) takes two steps, idle(120) three.
        for (long t = 0; t < millis; t += 50) step(2);
    }

    public static void waitFor(BooleanSupplier condition) {
        // Checked before the first step, so a condition already met costs no time. Otherwise at
        // most 200 steps, 10 s of looper time.
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            step(10);
            met = condition.getAsBoolean();
        }
        assertTrue("condition not met in time", met);
    }

    /** Lets the main looper's clock run on by 50 ms and the stand-in server answer. */
    static void step(long sleepMillis) {
        // Advancing the looper runs posted work and timers; the real sleep lets the server's
        // thread reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(sleepMillis);
        } catch (InterruptedException e) {
            // Wrapped because the static helpers declare no checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
