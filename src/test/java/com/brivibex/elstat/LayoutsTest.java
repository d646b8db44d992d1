/*
 * Inflates every XML layout under src/main/res/layout into a FrameLayout parent themed with
 * AppTheme, so a layout that cannot be built in that theme fails the test. Each file name without
 * ".xml" is looked up by reflection as the R.layout field that holds its id.
 */
package com.brivibex.elstat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.brivibex.elstat.live.oem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Every layout of the app inflates in the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

  @Test
  public void everyLayoutInflatesInTheAppTheme() throws Exception {
    ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    LayoutInflater inflater = LayoutInflater.from(context);
    // The path is relative, so it resolves against the working directory and the test must run
    // from the module root.
    String[] files = new File("src/main/res/layout").list();
    assertTrue(files.length > 0);
    for (String file : files) {
      String name = file.replace(".xml", "");
      try {
        assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), true));
      } catch (RuntimeException e) {
        // The layout name is added to the error so that the report shows which layout failed to
        // inflate.
        throw new AssertionError("layout " + name, e);
      }
    }
  }
}
