/*
 * Builds Android view trees from repair-screen model components. createLayout is the entry point:
 * it makes a LinearLayout oriented by the model's axis and calls createView for each child, which
 * picks a builder by component type. Nested Layout components recurse into createLayout with the
 * parent's spacing value as their padding. Two scans of the children steer the layout params:
 * allButtons gives rows of plain buttons weighted widths, and hasToggleButton makes nested layouts
 * next to a toggle share the width equally. Padding values are in dp and go through dpToPx.
 */
package com.brivibex.elstat.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.repair.RepairGeneratorConstants;
import com.brivibex.elstat.repair.model.viewComponents.Button;
import com.brivibex.elstat.repair.model.viewComponents.ButtonCommand;
import com.brivibex.elstat.repair.model.viewComponents.ButtonToggle;
import com.brivibex.elstat.repair.model.viewComponents.Image;
import com.brivibex.elstat.repair.model.viewComponents.Indicator;
import com.brivibex.elstat.repair.model.viewComponents.Label;
import com.brivibex.elstat.repair.model.viewComponents.Layout;
import com.brivibex.elstat.repair.model.viewComponents.TextField;
import com.brivibex.elstat.repair.model.viewComponents.ViewComponent;
import com.brivibex.elstat.repair.ui.RepairButton;
import com.brivibex.elstat.repair.ui.RepairCommandButton;
import com.brivibex.elstat.repair.ui.RepairEditText;
import com.brivibex.elstat.repair.ui.RepairTextView;
import com.brivibex.elstat.repair.ui.RepairToggleButton;

import java.util.List;

public class RepairUiBuilder {

    /**
     * ButtonToggle and ButtonCommand are tested before Button, so a component that is also a
     * Button gets the more specific view. An unmatched type returns null, and createLayout skips
     * it.
     */
    private static View createView(Context context, ViewComponent viewComponent,
                                  int padding) {
        View view = null;

        if (viewComponent instanceof ButtonToggle) {
            view = createToggleButton(context, (ButtonToggle) viewComponent);
        } else if (viewComponent instanceof ButtonCommand) {
            view = createCommandButton(context, (ButtonCommand) viewComponent);
        } else if (viewComponent instanceof Button) {
            view = createButton(context, (Button) viewComponent);
        } else if (viewComponent instanceof Image) {
            view = createImage(context, (Image) viewComponent);
        } else if (viewComponent instanceof Indicator) {
            view = createIndicator(context, (Indicator) viewComponent);
        } else if (viewComponent instanceof Label) {
            view = createLabel(context, (Label) viewComponent);
        } else if (viewComponent instanceof Layout) {
            // Nested layouts are never panel layouts, and they receive the parent model's spacing
            // as their padding.
            view = createLayout(context, (Layout) viewComponent, padding, false);
        } else if (viewComponent instanceof TextField) {
            view = createTextField(context, (TextField) viewComponent);
        }
        return view;
    }

    private static View createCommandButton(Context context, ButtonCommand buttonCommand) {
        RepairCommandButton button = new RepairCommandButton(context);
        button.setModelButton(buttonCommand);
        return button;
    }

    private static View createToggleButton(Context context, ButtonToggle buttonToggle) {
        RepairToggleButton toggleButton = new RepairToggleButton(context);
        toggleButton.setModelButton(buttonToggle);
        // createLayout keeps these centered params: a toggle makes allButtons false, and a toggle
        // is not a Layout, so neither override applies.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        toggleButton.setLayoutParams(layoutParams);
        return toggleButton;
    }

    private static View createButton(Context context, Button modelButton) {
        RepairButton button = new RepairButton(context);
        button.setModelButton(modelButton);
        return button;
    }

    /**
     * Shows an indeterminate spinner in a full-width FrameLayout; the Indicator model's fields are
     * not read.
     */
    private static View createIndicator(Context context, Indicator indicator) {
        ViewGroup layout = new FrameLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);
        return layout;
    }

    private static View createImage(Context context, Image image) {
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(getIconDrawable(context, image.getName()));
        return imageView;
    }

    /**
     * Maps fixed icon names to drawables; "DoorOpen_icon" and "DoorOpenAlarm_icon" share one
     * drawable. An unknown name returns null, so the ImageView shows nothing. A null name throws
     * NullPointerException from the string switch.
     */
    private static Drawable getIconDrawable(Context context, String iconName) {
        Drawable icon = null;
        switch (iconName) {
            case "DoorOpen_icon":
                icon = ContextCompat.getDrawable(context, R.drawable.door_open_alarm_icon);
                break;
            case "40_icon":
                icon = ContextCompat.getDrawable(context, R.drawable.forty_icon);
                break;
            case "USE_icon":
                icon = ContextCompat.getDrawable(context, R.drawable.use_icon);
                break;
            case "---_icon":
                icon = ContextCompat.getDrawable(context, R.drawable.door_alarm_icon);
                break;
            case "DoorOpenAlarm_icon":
                icon = ContextCompat.getDrawable(context, R.drawable.door_open_alarm_icon);
                break;
            case "pf1_icon":
                icon = ContextCompat.getDrawable(context, R.drawable.pf1_icon);
                break;
            case "pf2_icon":
                icon = ContextCompat.getDrawable(context, R.drawable.pf2_icon);
                break;
            case "dEF_icon":
                icon = ContextCompat.getDrawable(context, R.drawable.def_icon);
                break;
            case "rsf_icon":
                icon = ContextCompat.getDrawable(context, R.drawable.rsf_icon);
                break;
            case "ht_icon":
                icon = ContextCompat.getDrawable(context, R.drawable.ht_icon);
                break;
            case "servicelight_icon":
                icon = ContextCompat.getDrawable(context, R.drawable.ic_light);
                break;
            case "servicefan_icon":
                icon = ContextCompat.getDrawable(context, R.drawable.ic_fan);
                break;
            case "servicecomp_icon":
                icon = ContextCompat.getDrawable(context, R.drawable.ic_cog);
                break;
            case "serviceheater_icon":
                icon = ContextCompat.getDrawable(context, R.drawable.ic_heater);
                break;
        }
        return icon;
    }

    private static View createLabel(Context context, Label label) {
        RepairTextView textView = new RepairTextView(context);
        textView.setLabel(label);
        return textView;
    }

    /**
     * panelLayout only forces this layout to match its parent's width; it is not passed on to
     * nested layouts.
     */
    public static View createLayout(Context context, Layout layout,
                                     int padding,
                                     boolean panelLayout) {
        LinearLayout linearLayout = new LinearLayout(context);

        boolean allButtons = allButtons(layout.getViewComponents());
        boolean hasToggleButton = hasToggleButton(layout.getViewComponents());

        // The layout fills the parent's width when it is a panel or a row of plain buttons, and
        // wraps its content otherwise.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                panelLayout || allButtons ? LinearLayout.LayoutParams.MATCH_PARENT: LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        linearLayout.setOrientation(layout.getAxis() == RepairGeneratorConstants.LayoutAxis.vertical ?
                LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

        // The padding argument pads this layout and every child added to it, while
        // layout.getSpacing() is what nested layouts receive.
        int spacing = dpToPx(context, padding);

        for (int i = 0; i < layout.getViewComponents().size(); i++) {
            View child = createView(context, layout.getViewComponents().get(i),
                    layout.getSpacing());

            if (child != null) {

                // In a horizontal row of plain buttons, each button gets zero width and a weight
                // equal to its resolved title length, capped at 8. For example, titles of 2 and 16
                // characters give weights 2 and 8, so the first takes 2/10 of the row. In a
                // vertical layout each button fills the width.
                if(allButtons && layout.getViewComponents().get(i) instanceof Button) {
                    if(layout.getAxis() == RepairGeneratorConstants.LayoutAxis.horizontal) {
                        int length = resolveString(context, ((Button) layout.getViewComponents().get(i)).getTitle()).length();
                        child.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, length > 8 ? 8 : length));
                    } else {
                        child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                }

                // Next to a toggle, every nested layout gets zero width and weight 1, so they
                // split the remaining width evenly.
                if(hasToggleButton && (layout.getViewComponents().get(i) instanceof Layout)) {
                    child.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                }
                // This replaces any padding the child set itself, including the padding a nested
                // layout took from its own spacing.
                child.setPadding(spacing, spacing, spacing, spacing);
                linearLayout.addView(child);
            }
        }
        linearLayout.setPadding(spacing, spacing, spacing, spacing);
        return linearLayout;
    }

    /**
     * When src names a string resource in the app package, its text is returned. Otherwise
     * getIdentifier gives 0, getString throws NotFoundException, and src comes back unchanged.
     */
    public static String resolveString(Context context, String src){
        String text = src;
        try {
            int resId = context.getResources().getIdentifier(src, "string", context.getPackageName());
            text = context.getString(resId);
        } catch(Resources.NotFoundException ignored){}
        return text;
    }

    private static boolean hasToggleButton(List<ViewComponent> children) {
        for(ViewComponent viewComponent : children) {
            if(viewComponent instanceof ButtonToggle) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for two or more children that are all Buttons and none a ButtonToggle; an empty
     * list or a single button gives false.
     */
    private static boolean allButtons(List<ViewComponent> children) {
        for(ViewComponent viewComponent : children) {
            if(viewComponent instanceof ButtonToggle || !(viewComponent instanceof Button)) {
                return false;
            }
        }
        return children.size() > 1;
    }

    private static View createTextField(Context context, TextField textField) {
        RepairEditText edittext = new RepairEditText(context);
        edittext.setTextField(textField);
        return edittext;
    }

    private static int dpToPx(Context context, float dp){
        // Scales by densityDpi over 160 and truncates; for example, 8 dp at 480 dpi gives 8 × 3 =
        // 24 px.
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }
}
