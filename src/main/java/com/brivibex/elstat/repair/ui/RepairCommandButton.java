/*
 * Turns a click on a command button into a command registered with the repair activity, then
 * navigates once the activity reports the outcome. The click passes the model's command type, an
 * optional property and a callback. The callback follows every navigation whose event type matches
 * the reported event, reusing performNavigation.
 */
package com.brivibex.elstat.repair.ui;

import android.content.Context;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.view.View;

import com.brivibex.elstat.app.activity.RepairActivity;
import com.brivibex.elstat.app.viewmodel.RepairViewModel;
import com.brivibex.elstat.repair.RepairGeneratorConstants;
import com.brivibex.elstat.repair.model.navigation.Navigation;
import com.brivibex.elstat.repair.model.viewComponents.ButtonCommand;

public class RepairCommandButton extends RepairButton {

    public RepairCommandButton(Context context) {
        super(context);
    }

    @Override
    public void onClick(View view) {
        RepairActivity activity = null;
        if (getContext() instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) getContext()).getBaseContext() instanceof RepairActivity) {
            activity = (RepairActivity) ((ContextThemeWrapper) getContext()).getBaseContext();
        }
        if (getContext() instanceof RepairActivity) {
            activity = (RepairActivity) getContext();
        }
        if (activity != null) {
            // Requires that setModelButton was given a ButtonCommand; any other model type makes
            // this cast fail.
            ButtonCommand commandButton = (ButtonCommand) modelButton;
            String property = null;
            // Empty and null sendProperty both become null, so the activity sees a single "no
            // property" value.
            if (!TextUtils.isEmpty(commandButton.getSendProperty())) {
                property = commandButton.getSendProperty();
            }
            activity.registerCommandButton(commandButton.getCommandType(), property, commandCallback);
        }
    }

    // Follows every navigation bound to the event reported for the command
    private RepairViewModel.CommandButtonCallback commandCallback = new RepairViewModel.CommandButtonCallback() {
        @Override
        public void onCommandEvent(RepairGeneratorConstants.EventType eventType) {
            if (navigations != null) {
                for (Navigation navigation : navigations.getNavigations()) {
                    // When nothing matches, the screen stays as it is; when several navigations
                    // match, all of them run in list order.
                    if (navigation.getEventType() == eventType) {
                        performNavigation(navigation);
                    }
                }
            }
        }
    };
}
