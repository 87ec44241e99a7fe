/*
 * Binds the plan details layout's views to the fields of a PlanDetailsFragment and wires its
 * select button to onSelectPlan. inject fills the fields from the inflated source view, and reset
 * clears them again. Every lookup is required, so a layout without one of these ids fails inside
 * inject rather than leaving a null field for later code to hit.
 */
package com.quamerix.lockapp.aos.module.pages.payment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

public class PlanDetailsFragment$$ViewInjector<T extends PlanDetailsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The found view is kept in a local because it serves both the field assignment and the click
    // listener below. The string only labels the binding in the failure message.
    view = finder.findRequiredView(source, R.id.btn_select_plan, "field 'btnSelectPlan' and method 'onSelectPlan'");
    target.selectPlanButton = finder.castView(view, R.id.btn_select_plan, "field 'btnSelectPlan'");
    // Setting a click listener makes the button clickable, so any setClickable(false) by the
    // fragment must come after this call, as it does in onViewCreated.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSelectPlan();
      }
    });
    target.planImage = finder.castView(finder.findRequiredView(source, R.id.plan_image, "field 'planImage'"), R.id.plan_image, "field 'planImage'");
    target.planTitle = finder.castView(finder.findRequiredView(source, R.id.plan_title, "field 'planTitle'"), R.id.plan_title, "field 'planTitle'");
    target.planDescription = finder.castView(finder.findRequiredView(source, R.id.plan_description, "field 'planDescription'"), R.id.plan_description, "field 'planDescription'");
    target.planInitialCost = finder.castView(finder.findRequiredView(source, R.id.plan_initial_cost, "field 'planInitialCost'"), R.id.plan_initial_cost, "field 'planInitialCost'");
    target.planInitialDuration = finder.castView(finder.findRequiredView(source, R.id.plan_initial_duration, "field 'planInitialDuration'"), R.id.plan_initial_duration, "field 'planInitialDuration'");
    target.planSubsequentCost = finder.castView(finder.findRequiredView(source, R.id.plan_subsequent_cost, "field 'planSubsequentCost'"), R.id.plan_subsequent_cost, "field 'planSubsequentCost'");
    target.planSubsequentDuration = finder.castView(finder.findRequiredView(source, R.id.plan_subsequent_duration, "field 'planSubsequentDuration'"), R.id.plan_subsequent_duration, "field 'planSubsequentDuration'");
    target.planCost = finder.castView(finder.findRequiredView(source, R.id.plan_cost, "field 'planCost'"), R.id.plan_cost, "field 'planCost'");
    target.planDuration = finder.castView(finder.findRequiredView(source, R.id.plan_duration, "field 'planDuration'"), R.id.plan_duration, "field 'planDuration'");
    target.planWarning = finder.castView(finder.findRequiredView(source, R.id.plan_warning, "field 'planWarning'"), R.id.plan_warning, "field 'planWarning'");
  }

  /**
   * Drops every view reference so the fragment keeps none of a destroyed hierarchy; the click
   * listener stays attached to the old button.
   */
  @Override public void reset(T target) {
    target.selectPlanButton = null;
    target.planImage = null;
    target.planTitle = null;
    target.planDescription = null;
    target.planInitialCost = null;
    target.planInitialDuration = null;
    target.planSubsequentCost = null;
    target.planSubsequentDuration = null;
    target.planCost = null;
    target.planDuration = null;
    target.planWarning = null;
  }
}
