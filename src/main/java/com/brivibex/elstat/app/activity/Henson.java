/*
 * Entry point for starting activities with typed intents. with stores a Context, and each builder
 * method returns a new intent builder for one activity, bound to that context.
 */
package com.brivibex.elstat.app.activity;

import android.content.Context;

public class Henson {
  public static WithContextSetState with(Context context) {
    return new WithContextSetState(context);
  }

  private Henson() {
  }

  public static class WithContextSetState {
    private Context context;

    private WithContextSetState(Context context) {
      this.context = context;
    }

    public ControllerHistoryActivity$$IntentBuilder controllerHistoryIntentBuilder() {
      return new ControllerHistoryActivity$$IntentBuilder(context);
    }

    public RepairActivity$$IntentBuilder repairIntentBuilder() {
      return new RepairActivity$$IntentBuilder(context);
    }
  }
}
