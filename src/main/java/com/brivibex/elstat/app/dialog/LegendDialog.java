/*
 * Shows the controller history legend widget centred in a dialog with a single OK button. The
 * legend is created in code, not inflated, and placed in a vertical LinearLayout that only wraps
 * its content.
 */
package com.brivibex.elstat.app.dialog;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.widget.ControllerHistoryLegend;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

@FragmentWithArgs
public class LegendDialog extends BaseDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built with a null attribute set, so the widget falls back to its own defaults.
        ControllerHistoryLegend legend = new ControllerHistoryLegend(getContext(), null);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(legend, new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        // customView with false puts the layout straight into the dialog without a scroll
        // container.
        return new MaterialDialog.Builder(getContext())
                .title(R.string.button_legend)
                .customView(linearLayout, false)
                .positiveText(R.string.ok)
                .build();
    }

}
