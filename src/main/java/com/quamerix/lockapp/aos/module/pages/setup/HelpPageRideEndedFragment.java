/*
 * Shows a menu of nine tappable help rows for after a ride and opens a detail page for the chosen
 * row. onCreateView inflates the layout, binds the rows and texts through ButterKnife and
 * registers the fragment as the click listener on every row. onClick maps the tapped row's id to a
 * title, a content text and a Bundle of display flags, and passes the title to the host activity.
 * It then replaces the frame_layout container with a HelpContentFragment carrying that Bundle and
 * adds the change to the back stack. The host activity must implement OnHelpPageFragmentListener;
 * onAttach enforces this and onDetach releases the reference.
 */
package com.quamerix.lockapp.aos.module.pages.setup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.core.CoreFragment;
import com.quamerix.lockapp.aos.module.helpers.AppLocationService;
import com.quamerix.lockapp.aos.module.i18n.__;

public class HelpPageRideEndedFragment extends CoreFragment implements View.OnClickListener {

    /**
     * Callback the host activity implements so it can show the title of the page opened from this
     * menu.
     */
    public interface OnHelpPageFragmentListener {
        public void onHelpPageUpdated(String title);
    }
    @InjectView(R.id.help_ride_ended_layout1) LinearLayout helpLayout1;
    @InjectView(R.id.help_ride_ended_layout2) LinearLayout helpLayout2;
    @InjectView(R.id.help_ride_ended_layout3) LinearLayout helpLayout3;
    @InjectView(R.id.help_ride_ended_layout4) LinearLayout helpLayout4;
    @InjectView(R.id.help_ride_ended_layout5) LinearLayout helpLayout5;
    @InjectView(R.id.help_ride_ended_layout6) LinearLayout helpLayout6;
    @InjectView(R.id.help_ride_ended_layout7) LinearLayout helpLayout7;
    @InjectView(R.id.help_ride_ended_layout8) LinearLayout helpLayout8;
    @InjectView(R.id.help_ride_ended_layout9) LinearLayout helpLayout9;

    @InjectView(R.id.help_ride_ended_text1) TextView helpText1;
    @InjectView(R.id.help_ride_ended_text2) TextView helpText2;
    @InjectView(R.id.help_ride_ended_text3) TextView helpText3;
    @InjectView(R.id.help_ride_ended_text4) TextView helpText4;
    @InjectView(R.id.help_ride_ended_text5) TextView helpText5;
    @InjectView(R.id.help_ride_ended_text6) TextView helpText6;
    @InjectView(R.id.help_ride_ended_text7) TextView helpText7;
    @InjectView(R.id.help_ride_ended_text8) TextView helpText8;
    @InjectView(R.id.help_ride_ended_text9) TextView helpText9;
    /**
     * Holds the host activity as cast in onAttach. It is null after onDetach, which is why onClick
     * checks it before use.
     */
    OnHelpPageFragmentListener listener;

    /**
     * The arguments are an empty Bundle, so a fragment built here always has non-null arguments
     * and onViewCreated calls onArgumentsReady.
     */
    public static HelpPageRideEndedFragment newInstance() {
        Bundle args = new Bundle();
        HelpPageRideEndedFragment helpPageRideEndedFragment = new HelpPageRideEndedFragment();
        helpPageRideEndedFragment.setArguments(args);
        return helpPageRideEndedFragment;
    }

    // Hook called once arguments are available; nothing to do here.
    void onArgumentsReady() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting here makes a host that lacks the interface fail at attach time, with a
        // ClassCastException naming the activity, rather than on the first click.
        try {
            this.listener = (OnHelpPageFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHelpPageFragmentListener");
        }
    }

    @Override
    public void onClick(View v) {
        // If the id matches no case, title and content both stay null, and the null content is
        // still put into the Bundle below.
        String title = null;
        String content = null;
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // Each case sets only some keys, and a key a case omits is simply absent from the
            // Bundle HelpContentFragment receives; for example, this row sets no issue string
            // while rows 2 and 3 do.
            case R.id.help_ride_ended_layout1:
                title = __.i(R.string.problem_with_bike);
                content = __.i(R.string.sorry_notify_technicians);
                bundle.putBoolean("shouldShowReportButton", true);
                bundle.putBoolean("shouldShowTextInput", false);
                bundle.putBoolean("shouldAllowEndRide", false);
                bundle.putBoolean("shouldShowRadioButtons",true);
                bundle.putBoolean("shouldAllowEnterBikeId",true);
                break;
            case R.id.help_ride_ended_layout2:
                title = __.i(R.string.cant_lock);
                content = __.i(R.string.sorry_notify_technicians);
                bundle.putBoolean("shouldShowReportButton", true);
                bundle.putBoolean("shouldShowTextInput", false);
                bundle.putBoolean("shouldAllowEndRide", false);
                bundle.putBoolean("shouldAllow_CANCEL_Ride", false);
                bundle.putBoolean("shouldAllowEnterBikeId",true);
                // The issue value is a fixed English string and is not looked up through __.i like
                // the title and content.
                bundle.putString("issue","Can't lock");
                break;
            case R.id.help_ride_ended_layout3:
                title = __.i(R.string.cant_unlock);
                content = __.i(R.string.sorry_notify_technicians);
                bundle.putBoolean("shouldShowReportButton", true);
                bundle.putBoolean("shouldShowTextInput", false);
                bundle.putBoolean("shouldAllowEndRide", false);
                bundle.putBoolean("shouldAllowEnterBikeId",true);
                bundle.putString("issue","Can't unlock");
                break;
            case R.id.help_ride_ended_layout4:
                title = __.i(R.string.finding_geoblock);
                content = __.i(R.string.geoblock_help);
                bundle.putBoolean("shouldShowReportButton", false);
                bundle.putBoolean("shouldShowTextInput", false);
                bundle.putBoolean("shouldAllowEndRide", false);
                break;
            case R.id.help_ride_ended_layout5:
                title = __.i(R.string.involved_in_accident);
                content = __.i(R.string.accident_help);
                bundle.putBoolean("shouldShowReportButton", true);
                bundle.putBoolean("shouldAllowEnterBikeId",true);
                bundle.putBoolean("shouldShowTextInput", false);
                break;
            case R.id.help_ride_ended_layout6:
                title = __.i(R.string.bike_missing);
                content = __.i(R.string.bike_missing_instructions);
                bundle.putBoolean("shouldShowReportButton", true);
                bundle.putBoolean("shouldAllowEnterBikeId",true);
                // Builds the issue text from the last known location at tap time; latitude 52.1
                // and longitude 4.3 give "Bike not at location: 52.1, 4.3". getLastLocation is
                // called once for each coordinate.
                bundle.putString("issue","Bike not at location: "+
                        AppLocationService.getInstance().getLastLocation().getLatitude()+", "
                        +AppLocationService.getInstance().getLastLocation().getLongitude());
                break;
            case R.id.help_ride_ended_layout7:
                title = __.i(R.string.other);
                content = __.i(R.string.other_help);
                bundle.putBoolean("shouldShowReportButton", true);
                bundle.putBoolean("shouldShowTextInput", true);
                bundle.putBoolean("shouldAllowEnterBikeId",true);
                break;
            // Rows 8 and 9 share one case that sets a literal title and a one-space content and
            // puts no flags in the Bundle.
            case R.id.help_ride_ended_layout8:
            case R.id.help_ride_ended_layout9:
                title = "Empty";
                content = " ";
        }
        // The title is sent before the transaction is built; commit only schedules the page swap,
        // so the header may change before the new page appears.
        if (this.listener != null) {
            this.listener.onHelpPageUpdated(title);
        }
        Fragment fragment = new HelpContentFragment();
        // content is added after the switch so that every case, including the unmatched one, puts
        // it in the same Bundle as the flags.
        bundle.putString("content", content);
        fragment.setArguments(bundle);

        // addToBackStack(null) lets Back return to this menu. replace destroys this fragment's
        // view, which runs onDestroyView and its ButterKnife reset.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_layout, fragment)
                .addToBackStack(null)
                .commit();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_help_page_ride_ended, viewGroup, false);
        ButterKnife.inject(this, v);
        // Every row routes to the single onClick, which tells the rows apart by view id.
        helpLayout1.setOnClickListener(this);
        helpLayout2.setOnClickListener(this);
        helpLayout3.setOnClickListener(this);
        helpLayout4.setOnClickListener(this);
        helpLayout5.setOnClickListener(this);
        helpLayout6.setOnClickListener(this);
        helpLayout7.setOnClickListener(this);
        helpLayout8.setOnClickListener(this);
        helpLayout9.setOnClickListener(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views once the hierarchy is gone, so a fragment kept on the back stack
        // holds no old views; onCreateView binds fresh ones when it returns.
        ButterKnife.reset(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onArgumentsReady runs only when arguments were set, as newInstance does.
        if (getArguments() != null) {
            getArguments();
            onArgumentsReady();
        }
    }
}
