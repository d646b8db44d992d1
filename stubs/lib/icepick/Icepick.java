// Stand-in for Icepick (not served by any registry): finds a target's generated $$Icepick class and lets it save and restore the @State fields.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class Icepick {
  private static final Map<Class<?>, Injector> INJECTORS = new HashMap<>();

  public static void saveInstanceState(Object target, Bundle state) {
    objectInjector(target).save(target, state);
  }

  public static void restoreInstanceState(Object target, Bundle state) {
    objectInjector(target).restore(target, state);
  }

  public static <T extends View> Parcelable saveInstanceState(T target, Parcelable state) {
    return viewInjector(target).save(target, state);
  }

  public static <T extends View> Parcelable restoreInstanceState(T target, Parcelable state) {
    return viewInjector(target).restore(target, state);
  }

  @SuppressWarnings("unchecked")
  private static Injector.Object<Object> objectInjector(Object target) {
    Injector injector = getInjector(target.getClass());
    return injector instanceof Injector.Object ? (Injector.Object<Object>) injector : new Injector.Object<Object>();
  }

  @SuppressWarnings("unchecked")
  private static Injector.View<Object> viewInjector(Object target) {
    Injector injector = getInjector(target.getClass());
    return injector instanceof Injector.View ? (Injector.View<Object>) injector : new Injector.View<Object>();
  }

  /** The generated class of the nearest class in the hierarchy that has one, or null. */
  private static synchronized Injector getInjector(Class<?> cls) {
    if (cls == null || cls.getName().startsWith("android.") || cls.getName().startsWith("java.")) {
      return null;
    }
    if (INJECTORS.containsKey(cls)) {
      return INJECTORS.get(cls);
    }
    Injector injector;
    try {
      injector = (Injector) Class.forName(cls.getName() + "$$Icepick", true, cls.getClassLoader()).newInstance();
    } catch (ClassNotFoundException e) {
      injector = getInjector(cls.getSuperclass());
    } catch (InstantiationException | IllegalAccessException e) {
      throw new RuntimeException("Unable to create the state injector of " + cls.getName(), e);
    }
    INJECTORS.put(cls, injector);
    return injector;
  }
}
