/*
 * Exercises the payment screens through PaymentActivity and HomeScreenActivity against
 * MerchantServer. hub builds the activity and keeps its controller in hubController for recreate
 * and pause. screen reads which fragment fills content_frame. The other helpers put cards and
 * plans at the server, select a card and refresh the rental state, and send touches. Payments are
 * refused before and after each test; only tests that call acceptPaymentsForTest(true) get them
 * accepted. Results are checked on screen and by reading the server back through the rider's
 * calls.
 */
package com.quamerix.lockapp.aos.module.pages.payment;

import static com.quamerix.lockapp.aos.module.pages.SignedInRider.click;
import static com.quamerix.lockapp.aos.module.pages.SignedInRider.idle;
import static com.quamerix.lockapp.aos.module.pages.SignedInRider.text;
import static com.quamerix.lockapp.aos.module.pages.SignedInRider.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.JsonArray;
import com.quamerix.lockapp.aos.AppDeepLinkActivity;
import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.dataobjects.Bikeshares;
import com.quamerix.lockapp.aos.module.dataobjects.CardObject;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.ProfileImageStore;
import com.quamerix.lockapp.aos.module.helpers.RentalService;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;
import com.quamerix.lockapp.aos.module.pages.SignedInRider;
import com.stripe.android.Stripe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The payment hub, plans, cards, summary and giropay through the real screens against the
 * stand-in server and the payment stand-in (unpaid unless a test lets it accept).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentPagesTest extends SignedInRider.Tests {
    @Before
    public void unpaid() {
        // Set before each test, so a test that allows payments cannot leak into the next.
        Stripe.acceptPaymentsForTest(false);
    }

    @After
    public void unpaidAgain() {
        Stripe.acceptPaymentsForTest(false);
    }

    @Test
    public void hubOpensPlanChoiceAddCardOrSummary() throws Exception {
        // With no card and no plan, the hub opens plan choice; asked to add a card, it opens the
        // add-card screen.
        assertTrue(screen(hub(false)) instanceof SelectPlanFragment);
        assertTrue(screen(hub(true)) instanceof AddCardFragment);
        cardAtServer("tok_Visa_4242_12_2030");
        rider.call("POST", "api/payments/stripe/payg", "");
        // Both a card and a plan at the server, plus a selected card, are needed before the hub
        // shows the summary.
        selectCard("Visa", "4242");
        PaymentActivity hub = hub(false);
        assertTrue(screen(hub) instanceof PaymentSummaryFragment);
        assertEquals("Payment summary", text(hub, R.id.toolbar_title));
    }

    @Test
    public void screensComeBackWithoutDuplicates() {
        PaymentActivity hub = hub(true);
        hub.openSelectPlan(); // and back: the add-card view is made again
        idle(200);
        hub.onBackPressed();
        idle(200);
        // The month spinner must still hold 13 entries after its view is made again.
        assertEquals(13, ((Spinner) hub.findViewById(R.id.month)).getCount());

        hubController.recreate(); // as on rotation
        idle(200);
        // After recreation, exactly one back-stack entry remains and the add-card screen is shown.
        assertEquals(1, hubController.get().getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Add a card", text(hubController.get(), R.id.toolbar_title));
    }

    @Test
    public void chooseTheSubscriptionThenPayAsYouGoConfirmingEach() throws Exception {
        cardAtServer("tok_Visa_4242_12_2030");
        selectCard("Visa", "4242");
        PaymentActivity hub = hub(false);
        // The monthly price as the server quotes it, in the rider's EUR currency.
        assertEquals("€15.00", text(hub, R.id.subs_plan_cost));
        click(hub, R.id.subscription_card);
        assertEquals("Plan details", text(hub, R.id.toolbar_title));
        click(hub, R.id.btn_select_plan);
        confirm("The monthly fee is billed immediately. Would you like to proceed?");
        waitFor(() -> screen(hub) instanceof PaymentSummaryFragment);
        assertEquals("Monthly pass", text(hub, R.id.plan_title));
        assertEquals("You will continue to be billed monthly.", text(hub, R.id.plan_subscription_desc));
        assertEquals("subs", preference());

        // Switching while subscribed takes effect when the paid month ends
        click(hub, R.id.change_plan_button);
        click(hub, R.id.payg_card);
        click(hub, R.id.btn_select_plan);
        // null skips the message check; the switch dialog's text differs from the subscribe one.
        confirm(null);
        waitFor(() -> screen(hub) instanceof PaymentSummaryFragment);
        assertEquals("payg", preference());
        // The text is also passed as the failure message, so a mismatch shows the text actually
        // shown.
        assertTrue(text(hub, R.id.plan_subscription_desc), text(hub, R.id.plan_subscription_desc).endsWith(", then you switch to Pay as you go."));
    }

    @Test
    public void addACardWithItsBrandShownAsTyped() throws Exception {
        Stripe.acceptPaymentsForTest(true);
        PaymentActivity hub = hub(true);
        // A card number typed key by key must switch the logo and spacing as it goes.
        fillCard(hub, "5555555555554444", "737");
        ImageView logo = (ImageView) hub.findViewById(R.id.card_logo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(R.drawable.ic_mastercard, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals("5555 5555 5555 4444", text(hub, R.id.card_num));

        click(hub, R.id.btn_save_card);
        // The hub was opened only to add a card, so it closes once the card is saved.
        waitFor(hub::isFinishing); // opened only to add a card
        JsonArray cards = rider.call("PUT", "api/payments/stripe/cc", "").getAsJsonArray("data");
        assertEquals(1, cards.size());
        assertEquals("MasterCard", cards.get(0).getAsJsonObject().get("brand").getAsString());
        assertEquals("4444", cards.get(0).getAsJsonObject().get("last4").getAsString());
        assertEquals("MasterCard", DataObjectsController.getInstance().getSelectedCard().brand);
    }

    @Test
    public void thePaymentStandInAnswersUnpaid() {
        PaymentActivity hub = hub(true);
        fillCard(hub, "4242424242424242", "123");
        click(hub, R.id.btn_save_card);
        // The payment service refuses by default. The hub stays open and no card is selected.
        waitFor(() -> "Payment service unavailable: nothing was charged.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(hub.isFinishing());
        assertNull(DataObjectsController.getInstance().getSelectedCard());
        // The card list call is refused because no customer was created.
        assertFalse("no customer was made", rider.accepts("PUT", "api/payments/stripe/cc", ""));
    }

    @Test
    public void listCardsAndDeleteOneBySwiping() throws Exception {
        cardAtServer("tok_Visa_4242_12_2030");
        cardAtServer("tok_MasterCard_4444_1_2031");
        RecyclerView list = cardList();
        waitFor(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("Visa", ((TextView) first.findViewById(R.id.card_type)).getText().toString());
        assertEquals("**** **** **** 4242", ((TextView) first.findViewById(R.id.card_number)).getText().toString());
        // Rows follow the order the cards were added. Number and expiry come from the server's
        // token data.
        assertEquals("Expire on 12/2030", ((TextView) first.findViewById(R.id.expiry_date)).getText().toString());

        tap(list, first);
        Canvas frame = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        // The row's swipe animates only as frames are drawn, so each check draws one.
        waitFor(() -> {
            list.draw(frame); // each frame lets the row's swipe settle
            return ((SwipeLayout) first).getOpenStatus() == SwipeLayout.Status.Open;
        });
        // While removal fails with 500, the row must come back and the error dialog must show. The
        // finally block clears the failure with null.
        rider.server.fail("/api/payments/stripe/cc", 500); // a failed removal keeps the card
        try {
            touch(first.findViewById(R.id.tv_delete));
            waitFor(() -> list.getAdapter().getItemCount() == 2); // the row is back
            TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rental_error_text);
            assertEquals("The server could not do this now", message.getText().toString());
        } finally {
            rider.server.fail("/api/payments/stripe/cc", null);
        }
        touch(first.findViewById(R.id.tv_delete));
        waitFor(() -> "Card removed".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> list.getChildCount() == 1);
        JsonArray cards = rider.call("PUT", "api/payments/stripe/cc", "").getAsJsonArray("data");
        assertEquals(1, cards.size());
        assertEquals("4444", cards.get(0).getAsJsonObject().get("last4").getAsString());
    }

    @Test
    public void theLastCardCantBeDeleted() throws Exception {
        cardAtServer("tok_Visa_4242_12_2030");
        RecyclerView list = cardList();
        waitFor(() -> list.getChildCount() == 1);
        touch(list.getChildAt(0).findViewById(R.id.tv_delete));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rental_error_text);
        assertEquals("You must keep at least one payment method.", message.getText().toString());
        // The dialog closes on its own within 3.1 s, and the card stays both in the list and at
        // the server.
        idle(3100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getChildCount());
        assertEquals(1, rider.call("PUT", "api/payments/stripe/cc", "").getAsJsonArray("data").size());
    }

    @Test
    public void summaryShowsPayAsYouGoAndTheSelectedCard() throws Exception {
        cardAtServer("tok_MasterCard_4444_1_2031");
        rider.call("POST", "api/payments/stripe/payg", "");
        selectCard("MasterCard", "4444");
        PaymentActivity hub = hub(false);
        assertEquals("Pay as you go", text(hub, R.id.plan_title));
        // Pay as you go shows only the initial fare and duration; plan cost and subscription end
        // are hidden.
        assertEquals("€1.00", text(hub, R.id.plan_initial_cost));
        assertEquals("First 30 minutes", text(hub, R.id.plan_initial_duration));
        assertEquals(View.GONE, hub.findViewById(R.id.plan_cost).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.m_subscription_end).getVisibility());
        assertEquals("4444", text(hub, R.id.card_number));
        ImageView logo = (ImageView) hub.findViewById(R.id.card_logo);
        assertEquals(R.drawable.ic_mastercard, shadowOf(logo.getDrawable()).getCreatedFromResId());

        click(hub, R.id.view_payment_methods);
        assertTrue(screen(hub) instanceof CardListFragment);
        hub.onBackPressed();
        idle(100);
        assertTrue(screen(hub) instanceof PaymentSummaryFragment);

        // Subscribed meanwhile: the resumed summary shows the monthly plan in full
        rider.call("POST", "api/payments/stripe/subscriptions", "");
        selectCard("MasterCard", "4444");
        // Pause and resume make the summary fetch again, so it shows the subscription made at the
        // server.
        hubController.pause().resume();
        idle(100);
        assertEquals("Monthly pass", text(hub, R.id.plan_title));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.plan_cost).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.m_subscription_end).getVisibility());
    }

    @Test
    public void giropayPostPaymentAfterARide() throws Exception {
        rider.server.setGiropay(true);
        try {
            // Bike 1002 is rented and returned here. With giropay on, the ended rental needs
            // post-payment.
            Rental rental = ride("1002", RentalService.RentalAction.START);
            rental = ride("1002", RentalService.RentalAction.END);
            assertTrue(rental.need_to_post_pay);
            DataObjectsController.getInstance().setRentalData(rental);
            Bikeshares service = new Bikeshares();
            // The bikeshare's logo is saved to storage first, so the confirmation screen has an
            // image to show.
            service.logoStoragePath = ProfileImageStore.saveProfileImage(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), rider.app);
            PreferenceStore.saveBikeshare(service);

            ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class,
                    new Intent(rider.app, HomeScreenActivity.class).putExtra("fragment", 1)).setup();
            HomeScreenActivity home = controller.get();
            idle(200);
            // Fragment 1 opens the giropay confirmation, which shows the ride's fare.
            assertTrue(screen(home) instanceof GiropayConfirmation);
            assertEquals("€1.50", text(home, R.id.giropay_fare));

            click(home, R.id.btn_pay_giropay);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // While payments are refused, the pay button shows an alert and opens no page.
            assertEquals("Payment service unavailable: nothing was charged.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

            Stripe.acceptPaymentsForTest(true);
            click(home, R.id.btn_pay_giropay);
            Intent payPage = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, payPage.getAction());
            // Once accepted, the payment page opens in a browser view. It carries the action the
            // deep link brings back.
            assertEquals("giropay_payment_confirmed", payPage.getData().getQueryParameter("action"));

            // The payment page returns to the app through its deep link
            Robolectric.buildActivity(AppDeepLinkActivity.class, payPage).setup();
            // After the deep link, the rental no longer needs post-payment and the home screen
            // opens with fragment 4.
            idle(1100);
            assertFalse(DataObjectsController.getInstance().getRentalData().need_to_post_pay);
            assertEquals(4, rider.started(HomeScreenActivity.class).getIntExtra("fragment", 0));

            // The screen left before the source arrives opens no payment page
            home.findViewById(R.id.btn_pay_giropay).performClick();
            // The screen is destroyed before the payment source arrives, so no view intent may
            // follow.
            controller.pause().stop().destroy();
            idle(100);
            for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; )
                assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
        } finally {
            rider.server.setGiropay(false);
        }
    }

    /* ------------------------------------------------------------------------------- helpers */

    ActivityController<PaymentActivity> hubController;

    PaymentActivity hub(boolean addCard) {
        Intent intent = new Intent(rider.app, PaymentActivity.class).putExtra("addCard", addCard);
        // setup runs create, start and resume. The 200 ms idle lets fragments attach and server
        // calls answer.
        hubController = Robolectric.buildActivity(PaymentActivity.class, intent).setup();
        idle(200);
        return hubController.get();
    }

    static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The selected card and the plan state the ride screens leave. */
    void selectCard(String brand, String last4) {
        CardObject card = new CardObject();
        card.brand = brand;
        card.last4 = last4;
        DataObjectsController.getInstance().setSelectedCard(card);
        final boolean[] done = {false};
        // refreshRentalState answers on its own; waiting for its callback makes the plan state
        // current before a screen opens.
        RentalService.refreshRentalState((success, message, rental) -> done[0] = true);
        waitFor(() -> done[0]);
    }

    void cardAtServer(String token) throws Exception {
        // A card needs a customer at the server first.
        rider.call("POST", "api/payments/stripe/add_customer", "");
        rider.call("POST", "api/payments/stripe/cc", "source=" + token);
    }

    String preference() throws Exception {
        return rider.call("PUT", "api/merchants/user_state", "").getAsJsonObject("data")
                .getAsJsonObject("payment_preferences").get("payment_preference").getAsString();
    }

    void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert dialog is the one confirmed; only its positive button is clicked.
        if (message != null) assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** Types the number key by key, as the preview and spacing follow each key. */
    static void fillCard(PaymentActivity hub, String number, String cvc) {
        EditText field = (EditText) hub.findViewById(R.id.card_number);
        // Appending digit by digit gives the field's watcher one change per key, as real typing
        // does.
        for (char digit : number.toCharArray()) field.append(String.valueOf(digit));
        ((EditText) hub.findViewById(R.id.cvv)).setText(cvc);
        ((EditText) hub.findViewById(R.id.card_holder_name)).setText("Ann Lee");
        ((Spinner) hub.findViewById(R.id.month)).setSelection(12);
        ((Spinner) hub.findViewById(R.id.year)).setSelection(6);
        // The spinners are set to fixed positions, and the holder name is filled, so the form
        // passes its checks.
        idle(100);
    }

    RecyclerView cardList() {
        PaymentActivity hub = hub(false);
        hub.openCardList();
        idle(200);
        return (RecyclerView) hub.findViewById(R.id.recycler_view);
    }

    static void tap(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        // x is taken in the row's own width. y adds the row's offset, because the event goes to
        // the list.
        float x = row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down by 50 ms with no movement, so it counts as a tap. The 500 ms idle lets
        // the row react.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        // Only a down event, at (1, 1) in the view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(100);
    }

    Rental ride(String bike, RentalService.RentalAction action) {
        final Rental[] rental = new Rental[1];
        // The action is passed by ordinal. Waiting ends only when the callback hands over a
        // rental; a null rental runs waitFor out of time.
        RentalService.startRentalWithPin(rider.app, bike, action.ordinal(), (success, message, r) -> rental[0] = r);
        waitFor(() -> rental[0] != null);
        return rental[0];
    }
}
