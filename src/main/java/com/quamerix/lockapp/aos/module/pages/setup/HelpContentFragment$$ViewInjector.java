/*
 * Binds the five view fields of HelpContentFragment from its inflated layout and routes clicks on
 * the report button to the fragment's reportIssueButton. The fragment can use these fields once
 * ButterKnife.inject has run. reset nulls the same fields so the fragment does not keep a
 * destroyed view hierarchy reachable.
 */
package com.quamerix.lockapp.aos.module.pages.setup;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

public class HelpContentFragment$$ViewInjector<T extends HelpContentFragment> implements ButterKnife.Injector<T> {
  /**
   * Each findRequiredView call stops injection with an error naming the quoted field if the id is
   * not in the layout. castView then converts the view to the field's declared type.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_help, "field 'txtHelp'");
    target.helpText = finder.castView(view, R.id.txt_help, "field 'txtHelp'");
    view = finder.findRequiredView(source, R.id.report_issue, "field 'reportIssue' and method 'reportIssueButton'");
    target.reportButton = finder.castView(view, R.id.report_issue, "field 'reportIssue'");
    // The debouncing listener ignores repeat clicks that arrive in quick succession, so a double
    // tap does not send two reports.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.reportIssueButton();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.issue_input, "field 'issueInput'");
    target.issueInput = finder.castView(view, R.id.issue_input, "field 'issueInput'");
    view = finder.findRequiredView(source, R.id.bike_id_input, "field 'bikeIdInput'");
    target.bikeIdInput = finder.castView(view, R.id.bike_id_input, "field 'bikeIdInput'");
    view = finder.findRequiredView(source, R.id.radio_bike_problem, "field 'radioButtons'");
    target.radioButtons = finder.castView(view, R.id.radio_bike_problem, "field 'radioButtons'");
  }

  /**
   * Clears exactly the fields that inject assigns. The click listener stays on the view itself.
   */
  @Override public void reset(T target) {
    target.helpText = null;
    target.reportButton = null;
    target.issueInput = null;
    target.bikeIdInput = null;
    target.radioButtons = null;
  }
}
