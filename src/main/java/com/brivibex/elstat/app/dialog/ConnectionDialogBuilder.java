/*
 * Collects ConnectionDialog arguments into a Bundle through a fluent API and reads them back into
 * a dialog. nexoIdentifier and commissioningConfig go through a Parceler bundler, each alongside a
 * boolean marker key recording that it was stored; all other values are plain Bundle entries. The
 * constructor takes the two required values, the with methods add optional ones, and build
 * attaches the Bundle to a new dialog. injectArguments restores the fields and throws when the
 * arguments, reconnect or the nexoIdentifier marker are missing.
 */
package com.brivibex.elstat.app.dialog;

import android.os.Bundle;

import com.brivibex.elstat.model.commissioning.CommissioningConfig;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.hannesdorfmann.fragmentargs.bundler.ParcelerArgsBundler;

public final class ConnectionDialogBuilder {
  /**
   * A single shared bundler stores and reads back the Parceler-wrapped values for every builder.
   */
  private static final ParcelerArgsBundler bundler;
  static
  {
    bundler = new ParcelerArgsBundler();
  }

  private final Bundle arguments;

  public ConnectionDialogBuilder(NexoIdentifier nexoIdentifier, boolean reconnect) {
    arguments  = new Bundle();
    // injectArguments checks for this marker key, while the value itself is stored under the plain
    // name.
    arguments.putBoolean("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.nexoIdentifier", true);
		bundler.put("nexoIdentifier", nexoIdentifier, arguments );
		arguments.putBoolean("reconnect", reconnect );

  }

  public ConnectionDialogBuilder withCommissioningConfig(CommissioningConfig commissioningConfig) {
    arguments.putBoolean("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.commissioningConfig", true);
    bundler.put("commissioningConfig",commissioningConfig, arguments );

    return this;
  }

  public ConnectionDialogBuilder withStepIndex(int stepIndex) {
    arguments.putInt("stepIndex", stepIndex);

    return this;
  }

  public ConnectionDialogBuilder withStepsCount(int stepsCount) {
    arguments.putInt("stepsCount", stepsCount);

    return this;
  }

  public ConnectionDialogBuilder withSwitchBuzzer(boolean switchBuzzer) {
    arguments.putBoolean("switchBuzzer", switchBuzzer);

    return this;
  }

  public ConnectionDialogBuilder withSwitchLights(boolean switchLights) {
    arguments.putBoolean("switchLights", switchLights);

    return this;
  }

  public static final void injectArguments(ConnectionDialog fragment) {
     Bundle args = fragment.getArguments();
     if (args == null) {
       throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? " );
     }
	// Optional keys are applied only when present, so the dialog otherwise keeps 0 or false.
	if (args != null && args.containsKey("stepIndex")) {
		fragment.setStepIndex(args.getInt("stepIndex")); 
	}
	if (args.containsKey("reconnect")) { 
		fragment.setReconnect(args.getBoolean("reconnect")); 
	} else {
		throw new IllegalStateException("required argument reconnect is not set");
	}
	if (args != null && args.containsKey("stepsCount")) { 
		fragment.setStepsCount(args.getInt("stepsCount")); 
	}
	// getBoolean returns false for a missing marker, so commissioningConfig stays null when it was
	// never added.
	if (args.getBoolean("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.commissioningConfig")) { 	
	fragment.setCommissioningConfig((com.brivibex.elstat.model.commissioning.CommissioningConfig) bundler.get("commissioningConfig", args));
	}
	if (args != null && args.containsKey("switchBuzzer")) { 
		fragment.setSwitchBuzzer(args.getBoolean("switchBuzzer")); 
	}
	if (args != null && args.containsKey("switchLights")) { 
		fragment.setSwitchLights(args.getBoolean("switchLights")); 
	}
	// Presence is checked through the marker key rather than the value key, so a Bundle built
	// without the constructor fails here.
	if (args.containsKey("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.nexoIdentifier")) { 	
	fragment.setNexoIdentifier((com.brivibex.elstat.model.device.NexoIdentifier) bundler.get("nexoIdentifier", args));
	} else {
		throw new IllegalStateException("required argument nexoIdentifier is not set");
	}


  }

  public ConnectionDialog build() {
    ConnectionDialog fragment = new ConnectionDialog();

	fragment.setArguments(arguments);

	return fragment; 

  }

}
