/*
 * Connects checked-change and click events from a FragmentDetailDialog's layout to that dialog's
 * handler methods, and disconnects them on request. The constructor finds four compound buttons
 * and one close view under the given source view. It keeps a reference to each and attaches
 * listeners that forward events to the target. unbind reverses this once: it clears the target and
 * detaches every listener, so the views stop calling into the dialog.
 */
package com.symetia.ceibaii.map.view;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public final class FragmentDetailDialog_ViewBinding implements Unbinder {
  private FragmentDetailDialog target;

  private View viewDetailLocation;

  private View viewDetailTrip;

  private View viewDetailDay;

  private View viewDetailSensor;

  private View viewDetailClose;

  public FragmentDetailDialog_ViewBinding(final FragmentDetailDialog target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error report if the id is missing from source, so a
    // missing view fails here instead of producing a null.
    view = Utils.findRequiredView(source, R.id.rb_detail_location, "method 'onCheckedChangeListener'");
    viewDetailLocation = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // All four buttons call the same handler, so the target must tell them apart by the button
        // it receives.
        target.onCheckedChangeListener(button, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_detail_trip, "method 'onCheckedChangeListener'");
    viewDetailTrip = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChangeListener(button, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_detail_day, "method 'onCheckedChangeListener'");
    viewDetailDay = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChangeListener(button, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_detail_sensors, "method 'onCheckedChangeListener'");
    viewDetailSensor = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChangeListener(button, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'close'");
    viewDetailClose = view;
    // The debouncing listener stops quick repeat taps from each calling close.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.close(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // Setting target to null also marks the binding as cleared, so a second unbind call throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ((CompoundButton) viewDetailLocation).setOnCheckedChangeListener(null);
    viewDetailLocation = null;
    ((CompoundButton) viewDetailTrip).setOnCheckedChangeListener(null);
    viewDetailTrip = null;
    ((CompoundButton) viewDetailDay).setOnCheckedChangeListener(null);
    viewDetailDay = null;
    ((CompoundButton) viewDetailSensor).setOnCheckedChangeListener(null);
    viewDetailSensor = null;
    viewDetailClose.setOnClickListener(null);
    viewDetailClose = null;
  }
}
