/*
 * Puts the activity's content frame view into its mContentFrame field at bind time and clears it
 * on unbind. unbind nulls the target reference, so a second call throws IllegalStateException.
 */
package com.brivibex.elstat.oem.app.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class ConfigToolMainActivity_ViewBinding implements Unbinder {
  private ConfigToolMainActivity target;

  /**
   * This form looks views up from the window's decor view, so setContentView must already have run
   * or the required lookup fails.
   */
  public ConfigToolMainActivity_ViewBinding(ConfigToolMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ConfigToolMainActivity_ViewBinding(ConfigToolMainActivity target, View source) {
    this.target = target;

    target.mContentFrame = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'mContentFrame'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ConfigToolMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentFrame = null;
  }
}
