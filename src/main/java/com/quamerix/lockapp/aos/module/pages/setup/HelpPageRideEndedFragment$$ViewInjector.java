/*
 * Binds the eighteen views that HelpPageRideEndedFragment declares: nine LinearLayout rows and
 * nine TextView fields. inject looks up each view by its resource id in the given source, casts it
 * to the field's type and stores it on the target. reset sets the same fields back to null. The
 * fragment calls inject in onCreateView, after its layout is inflated, and calls reset in
 * onDestroyView.
 */
package com.quamerix.lockapp.aos.module.pages.setup;

import butterknife.ButterKnife;

import com.quamerix.lockapp.aos.aos.R;

/**
 * The type parameter lets this binder serve HelpPageRideEndedFragment or any subclass, because it
 * only touches fields declared there.
 */
public class HelpPageRideEndedFragment$$ViewInjector<T extends HelpPageRideEndedFragment> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails instead of returning null when the id is missing from the source,
        // and the quoted field description goes into that failure's message. castView then
        // converts the found view to the field's declared type, LinearLayout here.
        target.helpLayout1 = finder.castView(finder.findRequiredView(source, R.id.help_ride_ended_layout1, "field 'helpLayout1'"), R.id.help_ride_ended_layout1, "field 'helpLayout1'");
        target.helpLayout2 = finder.castView(finder.findRequiredView(source, R.id.help_ride_ended_layout2, "field 'helpLayout2'"), R.id.help_ride_ended_layout2, "field 'helpLayout2'");
        target.helpLayout3 = finder.castView(finder.findRequiredView(source, R.id.help_ride_ended_layout3, "field 'helpLayout3'"), R.id.help_ride_ended_layout3, "field 'helpLayout3'");
        target.helpLayout4 = finder.castView(finder.findRequiredView(source, R.id.help_ride_ended_layout4, "field 'helpLayout4'"), R.id.help_ride_ended_layout4, "field 'helpLayout4'");
        target.helpLayout5 = finder.castView(finder.findRequiredView(source, R.id.help_ride_ended_layout5, "field 'helpLayout5'"), R.id.help_ride_ended_layout5, "field 'helpLayout5'");
        target.helpLayout6 = finder.castView(finder.findRequiredView(source, R.id.help_ride_ended_layout6, "field 'helpLayout6'"), R.id.help_ride_ended_layout6, "field 'helpLayout6'");
        target.helpLayout7 = finder.castView(finder.findRequiredView(source, R.id.help_ride_ended_layout7, "field 'helpLayout7'"), R.id.help_ride_ended_layout7, "field 'helpLayout7'");
        target.helpLayout8 = finder.castView(finder.findRequiredView(source, R.id.help_ride_ended_layout8, "field 'helpLayout8'"), R.id.help_ride_ended_layout8, "field 'helpLayout8'");
        target.helpLayout9 = finder.castView(finder.findRequiredView(source, R.id.help_ride_ended_layout9, "field 'helpLayout9'"), R.id.help_ride_ended_layout9, "field 'helpLayout9'");
        // The nine TextView fields follow the same lookup, cast and assign steps as the layout
        // rows above.
        target.helpText1 = finder.castView(finder.findRequiredView(source, R.id.help_ride_ended_text1, "field 'helpText1'"), R.id.help_ride_ended_text1, "field 'helpText1'");
        target.helpText2 = finder.castView(finder.findRequiredView(source, R.id.help_ride_ended_text2, "field 'helpText2'"), R.id.help_ride_ended_text2, "field 'helpText2'");
        target.helpText3 = finder.castView(finder.findRequiredView(source, R.id.help_ride_ended_text3, "field 'helpText3'"), R.id.help_ride_ended_text3, "field 'helpText3'");
        target.helpText4 = finder.castView(finder.findRequiredView(source, R.id.help_ride_ended_text4, "field 'helpText4'"), R.id.help_ride_ended_text4, "field 'helpText4'");
        target.helpText5 = finder.castView(finder.findRequiredView(source, R.id.help_ride_ended_text5, "field 'helpText5'"), R.id.help_ride_ended_text5, "field 'helpText5'");
        target.helpText6 = finder.castView(finder.findRequiredView(source, R.id.help_ride_ended_text6, "field 'helpText6'"), R.id.help_ride_ended_text6, "field 'helpText6'");
        target.helpText7 = finder.castView(finder.findRequiredView(source, R.id.help_ride_ended_text7, "field 'helpText7'"), R.id.help_ride_ended_text7, "field 'helpText7'");
        target.helpText8 = finder.castView(finder.findRequiredView(source, R.id.help_ride_ended_text8, "field 'helpText8'"), R.id.help_ride_ended_text8, "field 'helpText8'");
        target.helpText9 = finder.castView(finder.findRequiredView(source, R.id.help_ride_ended_text9, "field 'helpText9'"), R.id.help_ride_ended_text9, "field 'helpText9'");
    }

    @Override
    public void reset(T target) {
        // Nulling all eighteen references lets the destroyed view hierarchy be garbage collected
        // while the fragment object itself stays alive, for example on the back stack after
        // onClick replaces it with a HelpContentFragment.
        target.helpLayout1 = null;
        target.helpLayout2 = null;
        target.helpLayout3 = null;
        target.helpLayout4 = null;
        target.helpLayout5 = null;
        target.helpLayout6 = null;
        target.helpLayout7 = null;
        target.helpLayout8 = null;
        target.helpLayout9 = null;
        target.helpText1 = null;
        target.helpText2 = null;
        target.helpText3 = null;
        target.helpText4 = null;
        target.helpText5 = null;
        target.helpText6 = null;
        target.helpText7 = null;
        target.helpText8 = null;
        target.helpText9 = null;
    }
}
