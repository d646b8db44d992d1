// Stand-in for Icepick (not served by any registry): base classes and key helper of the generated $$Icepick classes.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Map;

public class Injector {

  /** Saves into and restores from the Bundle of an activity or fragment. */
  public static class Object<T> extends Injector {
    public void restore(T target, Bundle state) {
    }

    public void save(T target, Bundle state) {
    }
  }

  /** Saves into and restores from the Parcelable state of a view. */
  public static class View<T> extends Injector {
    public Parcelable restore(T target, Parcelable state) {
      return state;
    }

    public Parcelable save(T target, Parcelable state) {
      return state;
    }
  }

  /** Reads and writes each field under the generated class's prefix followed by the field name. */
  public static class Helper {
    private final String baseKey;

    /** No custom bundlers are used, so only the prefix is kept. */
    public Helper(String baseKey, Map<String, Bundler<?>> bundlers) {
      this.baseKey = baseKey;
    }

    public int getInt(Bundle state, String key) {
      return state.getInt(baseKey + key);
    }

    public void putInt(Bundle state, String key, int value) {
      state.putInt(baseKey + key, value);
    }

    public boolean getBoolean(Bundle state, String key) {
      return state.getBoolean(baseKey + key);
    }

    public void putBoolean(Bundle state, String key, boolean value) {
      state.putBoolean(baseKey + key, value);
    }

    public float getFloat(Bundle state, String key) {
      return state.getFloat(baseKey + key);
    }

    public void putFloat(Bundle state, String key, float value) {
      state.putFloat(baseKey + key, value);
    }

    public String getString(Bundle state, String key) {
      return state.getString(baseKey + key);
    }

    public void putString(Bundle state, String key, String value) {
      state.putString(baseKey + key, value);
    }

    public Serializable getSerializable(Bundle state, String key) {
      return state.getSerializable(baseKey + key);
    }

    public void putSerializable(Bundle state, String key, Serializable value) {
      state.putSerializable(baseKey + key, value);
    }

    /** The view's own (parent) state, kept inside the Bundle made by putParent. */
    public Parcelable getParent(Bundle state) {
      return state.getParcelable(baseKey + "$$SUPER");
    }

    public Bundle putParent(Parcelable parent) {
      Bundle state = new Bundle();
      state.putParcelable(baseKey + "$$SUPER", parent);
      return state;
    }
  }
}
