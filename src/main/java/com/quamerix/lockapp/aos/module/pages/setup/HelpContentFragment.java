/*
 * Shows one help topic's text and can let the rider send a maintenance report. The opening
 * fragment passes a Bundle of flags and strings. onViewCreated copies them into fields and shows
 * or hides the matching inputs. reportIssueButton later reads the same fields to choose which
 * inputs to read, which identifier to report against, and whether to end the ride and close the
 * help activity. The view fields are filled by ButterKnife in onCreateView and nulled in
 * onDestroyView, so they are usable only between those calls.
 */
package com.quamerix.lockapp.aos.module.pages.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.core.CoreFragment;
import com.quamerix.lockapp.aos.module.helpers.LockConnectionService;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.helpers.RentalService;

public class HelpContentFragment extends CoreFragment {

    @InjectView(R.id.txt_help) TextView helpText;
    @InjectView(R.id.report_issue) Button reportButton;
    @InjectView(R.id.issue_input) EditText issueInput;
    @InjectView(R.id.bike_id_input) EditText bikeIdInput;
    @InjectView(R.id.radio_bike_problem)RadioGroup radioButtons;

    /**
     * Flags copied from the arguments in onViewCreated and read again when the report button is
     * clicked.
     */
    boolean shouldShowReportButton, shouldShowTextInput, shouldAllowEndRide, shouldAllowCancelRide, shouldAllowEnterBikeId, shouldShowRadioButtons;
    /**
     * issueText starts as the "issue" argument and may be replaced at report time by the selected
     * radio button or the typed text.
     */
    String issueText, contentText;

    /**
     * With an empty Bundle every key takes its default in onViewCreated: the report button stays,
     * the text input is hidden, and issue and content are empty strings.
     */
    public static HelpContentFragment newInstance() {
        Bundle args = new Bundle();
        HelpContentFragment fragment = new HelpContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    void showContentText() {

        helpText.setText(contentText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_help_content, container, false);
        // Must run before the theme call, because reportButton is null until injection.
        ButterKnife.inject(this, rootView);

        MerchantTheme.applySecondaryTextColor(reportButton);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references once the view hierarchy is gone, while the fragment itself may
        // live on in the back stack.
        ButterKnife.reset(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each flag moves its view only one way from the layout's initial visibility. False hides
        // the text input or the report button, and true reveals the radio group or the bike ID
        // field.
        if (getArguments() != null) {
            Bundle data = getArguments();
            shouldShowReportButton = data.getBoolean("shouldShowReportButton", true);
            shouldShowTextInput = data.getBoolean("shouldShowTextInput", false);
            shouldAllowEndRide = data.getBoolean("shouldAllowEndRide", false);
            // The key is spelled "shouldAllow_CANCEL_Ride", and senders must use that exact
            // string.
            shouldAllowCancelRide = data.getBoolean("shouldAllow_CANCEL_Ride", false);
            shouldAllowEnterBikeId = data.getBoolean("shouldAllowEnterBikeId", false);
            shouldShowRadioButtons = data.getBoolean("shouldShowRadioButtons", false);
            issueText = data.getString("issue", "");
            contentText = data.getString("content", "");

            if (!shouldShowTextInput) {
                issueInput.setVisibility(View.GONE);
            }

            if (shouldShowRadioButtons) {
                radioButtons.setVisibility(View.VISIBLE);
            }

            if (!shouldShowReportButton) {
                reportButton.setVisibility(View.GONE);
            }

            if (shouldAllowEnterBikeId) {
                bikeIdInput.setVisibility(View.VISIBLE);
            }

            // Either flag relabels the button. Below, shouldAllowEndRide starts the lock-and-end
            // flow, and shouldAllowCancelRide keeps the help activity open.
            if (shouldAllowEndRide || shouldAllowCancelRide) {
                reportButton.setText(R.string.report_issue_and_end);
            }
        }

        // Sits outside the arguments check, so the text view is set whether or not arguments
        // exist.
        showContentText();
    }

    @OnClick({R.id.report_issue})
    public void reportIssueButton () {
        // Stays 0 unless a bike ID is requested, and is sent only in that case.
        int bikeNumber = 0;

        if (shouldAllowEnterBikeId) {
            String bikeId = bikeIdInput.getText().toString().trim();
            // Trimmed input such as " 42 " parses to 42. Empty or non-numeric text shows a prompt
            // and returns before anything is reported.
            try {
                bikeNumber = Integer.parseInt(bikeId);
            } catch (Exception e) {
                Toast.makeText(HomeScreenActivity.instance, R.string.please_enter_bike_id, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // When both flags are set, the typed text wins over the radio selection because it is
        // assigned last.
        if (shouldShowRadioButtons) {
            int selectedId = radioButtons.getCheckedRadioButtonId();
            RadioButton selectedButton = (RadioButton)radioButtons.findViewById(selectedId);
            issueText = selectedButton.getText().toString();
        }

        if (shouldShowTextInput) {
            issueText = issueInput.getText().toString();
        }

        // The report goes against either the entered bike number or the lock address held by the
        // shared LockConnectionService.
        if (shouldAllowEnterBikeId) {
            RentalService.reportMaintenance(bikeNumber, issueText);
        } else {
            RentalService.reportMaintenance(LockConnectionService.getInstance().lockAddress, issueText);
        }

        Toast.makeText(HomeScreenActivity.instance, R.string.report_issue_success, Toast.LENGTH_SHORT).show();

        // Leaves the pending lock-and-end action on the shared service. It then relaunches
        // HomeScreenActivity as the only activity in a new task, with the extra "fragment" set to
        // 7; clearing the task also removes this help activity.
        if (shouldAllowEndRide) {
          LockConnectionService.getInstance().pendingAction = LockConnectionService.LockAction.LOCK_AND_END;

          Intent intent = new Intent(HomeScreenActivity.instance, HomeScreenActivity.class);
          intent.putExtra("fragment", 7);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          startActivity(intent);
        }

        // When cancelling is allowed, the help activity stays open after the report; otherwise it
        // is closed through its static instance.
        if (!shouldAllowCancelRide) {
            HelpPageActivity.instance.finish();
        }
    }
}
