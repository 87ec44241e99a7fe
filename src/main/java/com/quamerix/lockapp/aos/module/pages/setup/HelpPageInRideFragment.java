/*
 * Lists in-ride help topics as nine tappable rows and opens a HelpContentFragment set up for the
 * tapped row. Each tap builds an arguments Bundle holding display flags, an optional fixed issue
 * string and the localized content text. It then passes the new title to the hosting activity
 * through OnHelpPageFragmentListener and replaces frame_layout with the content page on the back
 * stack. The geoblock flag comes from the arguments in onViewCreated and decides only whether the
 * bike-problem topic can end the ride.
 */
package com.quamerix.lockapp.aos.module.pages.setup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.core.CoreFragment;
import com.quamerix.lockapp.aos.module.i18n.__;

public class HelpPageInRideFragment extends CoreFragment implements View.OnClickListener  {

    @InjectView(R.id.help_in_ride_layout1) LinearLayout helpLayout1;
    @InjectView(R.id.help_in_ride_layout2) LinearLayout helpLayout2;
    @InjectView(R.id.help_in_ride_layout3) LinearLayout helpLayout3;
    @InjectView(R.id.help_in_ride_layout4) LinearLayout helpLayout4;
    @InjectView(R.id.help_in_ride_layout5) LinearLayout helpLayout5;
    @InjectView(R.id.help_in_ride_layout6) LinearLayout helpLayout6;
    @InjectView(R.id.help_in_ride_layout7) LinearLayout helpLayout7;
    @InjectView(R.id.help_in_ride_layout8) LinearLayout helpLayout8;
    @InjectView(R.id.help_in_ride_layout9) LinearLayout helpLayout9;

    @InjectView(R.id.help_in_ride_text1) TextView helpText1;
    @InjectView(R.id.help_in_ride_text2) TextView helpText2;
    @InjectView(R.id.help_in_ride_text3) TextView helpText3;
    @InjectView(R.id.help_in_ride_text4) TextView helpText4;
    @InjectView(R.id.help_in_ride_text5) TextView helpText5;
    @InjectView(R.id.help_in_ride_text6) TextView helpText6;
    @InjectView(R.id.help_in_ride_text7) TextView helpText7;
    @InjectView(R.id.help_in_ride_text8) TextView helpText8;
    @InjectView(R.id.help_in_ride_text9) TextView helpText9;

    /**
     * Stays false when the argument is missing. It is set in onViewCreated, before any row can be
     * tapped.
     */
    boolean isInGeoblock = false;
    /**
     * Held between onAttach and onDetach. onClick checks it for null, so a tap after detach skips
     * the title update.
     */
    OnHelpPageFragmentListener listener;

    /**
     * Arguments start empty; HelpPageActivity replaces them with a Bundle holding isInGeoblock.
     */
    public static HelpPageInRideFragment newInstance() {
        Bundle args = new Bundle();
        HelpPageInRideFragment fragment = new HelpPageInRideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the hosting activity to receive the title of the topic being opened.
     */
    public interface OnHelpPageFragmentListener {
        public void onHelpPageUpdated(String title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // message naming the activity, not on the first tap.
            listener = (OnHelpPageFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHelpPageFragmentListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Both stay null if the id matches none of the cases.
        String title = null;
        String content = null;

        Bundle data = new Bundle();

        // Keys a case leaves unset fall back to HelpContentFragment's defaults. For example, row 3
        // sets no cancel flag, so the help activity closes after its report.
        switch (v.getId()) {
            case R.id.help_in_ride_layout1:
                title = __.i(R.string.problem_with_bike);
                data.putBoolean("shouldShowReportButton", true);
                data.putBoolean("shouldShowTextInput", false);
                // For a bike problem the radio group supplies the issue text, and inside a
                // geoblock the report also ends the ride.
                data.putBoolean("shouldAllowEndRide", isInGeoblock);
                data.putBoolean("shouldShowRadioButtons", true);
                content = __.i(R.string.sorry_notify_technicians);
                break;

            case R.id.help_in_ride_layout2:
                title = __.i(R.string.cant_lock);
                data.putBoolean("shouldShowReportButton", true);
                data.putBoolean("shouldShowTextInput", false);
                data.putBoolean("shouldAllowEndRide", false);
                data.putBoolean("shouldAllow_CANCEL_Ride", false);
                // Sent as the report's issue text, since this row shows neither the radio group
                // nor the text input to replace it.
                data.putString("issue", "Can't lock");
                content = __.i(R.string.sorry_notify_technicians);
                break;

            case R.id.help_in_ride_layout3:
                title = __.i(R.string.cant_unlock);
                data.putBoolean("shouldShowReportButton", true);
                data.putBoolean("shouldShowTextInput", false);
                data.putBoolean("shouldAllowEndRide", false);
                data.putString("issue", "Can't unlock");
                content = __.i(R.string.sorry_notify_technicians);
                break;

            // No report button here: the page only shows the geoblock help text.
            case R.id.help_in_ride_layout4:
                title = __.i(R.string.finding_geoblock);
                data.putBoolean("shouldShowReportButton", false);
                data.putBoolean("shouldShowTextInput", false);
                data.putBoolean("shouldAllowEndRide", false);
                content = __.i(R.string.geoblock_help);
                break;

            case R.id.help_in_ride_layout5:
                title = __.i(R.string.involved_in_accident);
                data.putBoolean("shouldShowReportButton", true);
                data.putBoolean("shouldShowTextInput", false);
                data.putBoolean("shouldAllowEndRide", false);
                data.putString("issue", "Got Into Accident");
                content = __.i(R.string.accident_help);
                break;

            case R.id.help_in_ride_layout6:
                title = __.i(R.string.other);
                data.putBoolean("shouldShowReportButton", true);
                // The text input is shown, so whatever the rider types becomes the issue text.
                data.putBoolean("shouldShowTextInput", true);
                data.putBoolean("shouldAllowEndRide", false);
                content = __.i(R.string.other_help);
                break;

            // Rows 7 to 9 set no flags, so their pages get HelpContentFragment's defaults: report
            // button visible, text input hidden, empty issue text.
            case R.id.help_in_ride_layout7:
                title = "Empty";
                content = " ";
                break;

            case R.id.help_in_ride_layout8:
                title = "Empty";
                content = " ";
                break;

            case R.id.help_in_ride_layout9:
                title = "Empty";
                content = " ";
                break;
        }

        if (listener != null) {
            listener.onHelpPageUpdated(title);
        }

        // A new content page is made on every tap. content is added after the switch, so every
        // case, matched or not, carries it.
        Fragment fragment = new HelpContentFragment();
        data.putString("content", content);
        fragment.setArguments(data);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Uses the same container that HelpPageActivity inspects in closeFragment to tell a list
        // from a content page.
        transaction.replace(R.id.frame_layout, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_help_page_in_ride, container, false);
        ButterKnife.inject(this, rootView);

        // Listeners are attached after inject because the fields are null before it. onClick tells
        // the rows apart by view id.
        helpLayout1.setOnClickListener(this);
        helpLayout2.setOnClickListener(this);
        helpLayout3.setOnClickListener(this);
        helpLayout4.setOnClickListener(this);
        helpLayout5.setOnClickListener(this);
        helpLayout6.setOnClickListener(this);
        helpLayout7.setOnClickListener(this);
        helpLayout8.setOnClickListener(this);
        helpLayout9.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears all eighteen view references once the view is gone.
        ButterKnife.reset(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to a detached activity.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so the rows are bound before isInGeoblock is read. getBoolean
        // without a default yields false when the key is missing.
        if (getArguments() != null) {
            Bundle data = getArguments();
            isInGeoblock = data.getBoolean("isInGeoblock");
            applyGeoblockState();
        }
    }

    void applyGeoblockState() {
    }
}
