/*
 * Looks up the two text views of a packet row in the given view and stores them in that row's
 * holder. unbind clears both fields and the held target again.
 */
package com.brivibex.elstat.app.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class DebugFragment$PacketsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DebugFragment.PacketsAdapter.ViewHolder target;

  public DebugFragment$PacketsAdapter$ViewHolder_ViewBinding(DebugFragment.PacketsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mData = Utils.findRequiredViewAsType(source, R.id.data, "field 'mData'", TextView.class);
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    DebugFragment.PacketsAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mData = null;
    target.mInfo = null;
  }
}
