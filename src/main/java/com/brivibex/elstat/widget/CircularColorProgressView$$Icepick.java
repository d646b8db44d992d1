/*
 * Saves and restores CircularColorProgressView's two progress fields in a Bundle, nesting the
 * superclass state inside it through the helper. save writes the parent state first and then the
 * fields, and restore reads the fields and hands the parent state back up, so the key strings in
 * both methods must match.
 */
package com.brivibex.elstat.widget;

import android.os.Bundle;
import android.os.Parcelable;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class CircularColorProgressView$$Icepick<T extends CircularColorProgressView> extends Injector.View<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.brivibex.elstat.widget.CircularColorProgressView$$Icepick.", BUNDLERS);
  @Override public android.os.Parcelable restore(T target, android.os.Parcelable state) {
    android.os.Bundle bundle = (android.os.Bundle) state;
    target.mProgress = H.getInt(bundle, "mProgress");
    target.mProgressRaw = H.getInt(bundle, "mProgressRaw");
    return super.restore(target, H.getParent(bundle));
  }

  @Override public android.os.Parcelable save(T target, android.os.Parcelable state) {
    android.os.Bundle bundle = H.putParent(super.save(target, state));
    H.putInt(bundle, "mProgress", target.mProgress);
    H.putInt(bundle, "mProgressRaw", target.mProgressRaw);
    return bundle;
  }
}
