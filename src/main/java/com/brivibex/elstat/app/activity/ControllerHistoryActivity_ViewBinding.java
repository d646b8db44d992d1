/*
 * Finds the activity's required content frame in its decor view, or in a given view, and assigns
 * it to mContentFrame. unbind clears that field and the stored target, and a second unbind throws
 * IllegalStateException.
 */
package com.brivibex.elstat.app.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class ControllerHistoryActivity_ViewBinding implements Unbinder {
  private ControllerHistoryActivity target;

  public ControllerHistoryActivity_ViewBinding(ControllerHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ControllerHistoryActivity_ViewBinding(ControllerHistoryActivity target, View source) {
    this.target = target;

    // Throws if the view is absent or is not a LinearLayout.
    target.mContentFrame = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'mContentFrame'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ControllerHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentFrame = null;
  }
}
