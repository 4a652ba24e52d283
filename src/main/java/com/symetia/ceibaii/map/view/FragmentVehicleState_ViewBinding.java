/*
 * Connects the fragment's back, search and sort views to their handlers when constructed, and
 * detaches them in unbind. Each listener is ButterKnife's debouncing listener, so a rapid second
 * tap is dropped rather than calling the handler twice.
 */
package com.symetia.ceibaii.map.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

/**
 * Wires FragmentVehicleState's back, search and the two sort buttons (each sort has three views:
 * its text, its arrow and their row) to its click methods; unbind() removes the listeners.
 */
public final class FragmentVehicleState_ViewBinding implements Unbinder {
  private static final int[] PLATE_SORT = {R.id.tv_plate_sort_btn, R.id.iv_plate_sort_btn, R.id.ll_plate_sort_btn};
  private static final int[] TIME_SORT = {R.id.tv_time_sort_btn, R.id.iv_time_sort_btn, R.id.ll_time_sort_btn};

  private FragmentVehicleState target;

  /**
   * Sized 2 + 3 + 3 = 8 for back, search and each sort's three views, filled in that order by the
   * constructor's running index.
   */
  private final View[] views = new View[2 + PLATE_SORT.length + TIME_SORT.length];

  public FragmentVehicleState_ViewBinding(final FragmentVehicleState target, View source) {
    this.target = target;

    int i = 0;
    View view;
    // findRequiredView throws if the id is missing from the layout, and its message names the
    // method the view was meant for.
    view = Utils.findRequiredView(source, R.id.iv_back_previous, "method 'backPrevious'");
    views[i++] = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.backPrevious(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_search_btn, "method 'searchFromKey'");
    views[i++] = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.searchFromKey(clicked);
      }
    });
    for (int id : PLATE_SORT) {
      view = Utils.findRequiredView(source, id, "method 'sortByPlate'");
      views[i++] = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.sortByPlate(clicked);
        }
      });
    }
    for (int id : TIME_SORT) {
      view = Utils.findRequiredView(source, id, "method 'sortByTime'");
      views[i++] = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.sortByTime(clicked);
        }
      });
    }
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Walks all eight slots, each filled by the constructor; removing the listeners stops the
    // views from calling into the fragment.
    for (int i = 0; i < views.length; i++) {
      views[i].setOnClickListener(null);
      views[i] = null;
    }
  }
}
