/*
 * Hosts the payment screens in one content frame and moves between them. Each open* method records
 * the screen in currentFragment and hands a new fragment to showFragment. showFragment replaces
 * the frame and pushes a back stack entry, and the back stack listener then sets the toolbar title
 * from whichever fragment is showing. onCreate picks the first screen from the launch extras and
 * the stored state. Later, the addCardRequested and confirmPlan flags make openPaymentSummary
 * close the activity.
 */
package com.quamerix.lockapp.aos.module.pages.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.core.CoreActivity;
import com.quamerix.lockapp.aos.module.dataobjects.UserSubscription;
import com.quamerix.lockapp.aos.module.helpers.AppLocationService;
import com.quamerix.lockapp.aos.module.helpers.FeedbackDialogs;
import com.quamerix.lockapp.aos.module.helpers.LogHelper;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;

/**
 * The holder for all the payment fragments.
 */
public class PaymentActivity extends CoreActivity implements FragmentManager.OnBackStackChangedListener {
    boolean initialFlag = true;
    /**
     * Set from the "addCard" launch extra. When true, the activity opens straight to the add-card
     * screen and finishes once a summary is requested.
     */
    boolean addCardRequested = false;
    /**
     * Holds the last value passed to openAddCard. When it is set, openPaymentSummary finishes the
     * activity and openPlanDetails clears the back stack.
     */
    boolean confirmPlan = false;
    Toolbar toolbar;
    TextView titleView;
    UserSubscription subscription;

    CurrentFragment currentFragment;

    /**
     * Matches the fragment now in the frame against the known screen types; any other fragment, or
     * an empty frame, leaves the title as it was.
     */
    void updateTitle() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof AddCardFragment) {
            titleView.setText(R.string.add_a_card);
        } else if (fragment instanceof PaymentSummaryFragment) {
            titleView.setText(R.string.payment_summary);
        } else if (fragment instanceof CardListFragment) {
            titleView.setText(R.string.payment_methods);
        } else if (fragment instanceof PlanDetailsFragment) {
            titleView.setText(R.string.plan_details);
        } else if (fragment instanceof SelectPlanFragment) {
            titleView.setText(R.string.select_plan);
        }
    }


    void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Slide animations are set only when something is already on the back stack, so the first
        // screen appears without sliding in.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            transaction.setCustomAnimations(
                    R.anim.anim_right_in, R.anim.anim_left_out,
                    R.anim.anim_left_in, R.anim.anim_right_out
            );
        }
        // Every screen, including the first, is pushed under the same "payments" name;
        // onBackPressed depends on that entry count.
        transaction.replace(R.id.content_frame, fragment)
                .addToBackStack("payments")
                .commit();
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void addToolbarView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.back);
        setSupportActionBar(toolbar);
        setFontType(R.id.toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        int count = getSupportFragmentManager().getBackStackEntryCount();
        LogHelper.e("Number of fragments: ", "" + count);
        // With one entry left, popping would leave the frame empty, so the activity closes
        // instead.
        if(count == 1) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().addOnBackStackChangedListener(this);
        }
    }

    @Override
    public void onBackStackChanged() {
        updateTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        addToolbarView();
        titleView = (TextView) findViewById(R.id.toolbar_title);
        MerchantTheme.applySecondaryTextColor(titleView);

        ButterKnife.inject(this);
        // The store must be initialised before the subscription is loaded on the next line.
        PreferenceStore.init(getApplicationContext());
        subscription = PreferenceStore.loadUserSubscription();
        if (getIntent().getExtras() != null) {
            Bundle args = getIntent().getExtras();
            addCardRequested = args.getBoolean("addCard", false);
        }
        checkUserPermissions();

        // A recreated activity gets its screens back from the restored back stack; only the title
        // and its listener are set again.
        if (savedInstanceState != null) {
            getSupportFragmentManager().addOnBackStackChangedListener(this);
            updateTitle();
        } else if (addCardRequested) {
            openAddCard(false, false);
        } else {
            // Without launch extras asking for a card, a user with both a selected card and a
            // chosen plan lands on the summary; everyone else starts at plan selection.
            if (DataObjectsController.getInstance().getSelectedCard() != null && subscription.hasSelectedPlan)
                openPaymentSummary();
            else
                openSelectPlan();
        }

        // Location tracking starts only when no shared service exists yet, so reopening this
        // screen does not create a second one.
        if (AppLocationService.getInstance() == null) {
            AppLocationService.initInstance(this);
            AppLocationService.getInstance().startTracking();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.e("WHITE SCREEN", "Payments activity closing, hide dialog");
        // Hides any feedback dialog that is still showing, so it does not stay on screen after the
        // activity is left.
        FeedbackDialogs.dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * shouldConfirmPlan is stored in confirmPlan and also passed to the fragment as an argument,
     * together with isSubscription.
     */
    public void openAddCard(boolean shouldConfirmPlan, boolean isSubscription) {
        currentFragment = CurrentFragment.ADD_CARD;
        Fragment fragment = new AddCardFragment();
        confirmPlan = shouldConfirmPlan;
        Bundle args = new Bundle();
        args.putBoolean("shouldConfirmPlan", shouldConfirmPlan);
        args.putBoolean("isSubscription", isSubscription);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    public void openCardList() {
        currentFragment = CurrentFragment.CARD_LIST;
        Fragment fragment = new CardListFragment();
        showFragment(fragment);
    }

    public void openPaymentSummary() {
        // finish() does not return from this method, so the back stack is still cleared and a
        // summary is pushed before the activity closes.
        if (addCardRequested) {
            finish();
        }
        if (confirmPlan) {
            finish();
        }

        // Popping with a null name and the inclusive flag removes every entry. After the commit
        // the summary is the only entry, so a back press closes the activity.
        getSupportFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        currentFragment = CurrentFragment.SUMMARY;
        Fragment fragment = new PaymentSummaryFragment();
        showFragment(fragment);
    }

    public void openPlanDetails(boolean isSubscription) {
        // Without a selected card, the user is sent to add one first with shouldConfirmPlan set,
        // so a later openPaymentSummary call finishes the activity.
        if (DataObjectsController.getInstance().getSelectedCard() == null) {
            openAddCard(true, isSubscription);
            return;
        }

        // Don't open the plan details screen when subscriptions are disabled
        if (!PreferenceStore.loadMerchantDetails().subs_enabled) {
            finish();
            return;
        }

        // Clear the back stack when a plan is being confirmed
        if (confirmPlan) {
            getSupportFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        currentFragment = CurrentFragment.PLAN_DETAILS;
        Fragment fragment = new PlanDetailsFragment();
        Bundle args = new Bundle();
        args.putBoolean("isSubscription", isSubscription);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    public void openSelectPlan() {
        currentFragment = CurrentFragment.SELECT_PLAN;
        Fragment fragment = new SelectPlanFragment();
        showFragment(fragment);
    }

    enum CurrentFragment {
        SUMMARY,
        SELECT_PLAN,
        PLAN_DETAILS,
        CARD_LIST,
        ADD_CARD
    }
}
