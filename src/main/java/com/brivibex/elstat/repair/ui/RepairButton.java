/*
 * Renders a Button model as a frame holding a styled inner button and turns clicks into screen
 * navigation on the hosting repair activity. setModelButton builds the inner button and stores the
 * model's navigations. onClick then follows the first navigation through performNavigation, which
 * subclasses reuse. The constructor calls the overridable initListeners, so subclasses can inflate
 * their own content before any model is set.
 */
package com.brivibex.elstat.repair.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.FrameLayout;

import com.brivibex.elstat.app.activity.RepairActivity;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.repair.model.navigation.Navigation;
import com.brivibex.elstat.repair.model.navigation.NavigationBack;
import com.brivibex.elstat.repair.model.navigation.NavigationExternal;
import com.brivibex.elstat.repair.model.navigation.NavigationFinish;
import com.brivibex.elstat.repair.model.navigation.NavigationInternal;
import com.brivibex.elstat.repair.model.navigation.Navigations;
import com.brivibex.elstat.repair.model.viewComponents.Button;
import com.brivibex.elstat.utils.RepairUiBuilder;

public class RepairButton extends FrameLayout implements View.OnClickListener {

    /**
     * Set from the model in setModelButton; while it is null, clicks do nothing.
     */
    Navigations navigations;
    /**
     * Package-private so subclasses can cast it to their richer model types.
     */
    Button modelButton;

    public RepairButton(Context context) {
        super(context);
        // Runs inside construction, before subclass field initialisers, so overrides must not rely
        // on subclass fields having been initialised.
        initListeners();
    }

    protected void initListeners() {
        setOnClickListener(this);
    }

    public void setNavigations(Navigations navigations) {
        this.navigations = navigations;
    }

    @Override
    public void onClick(View view) {
        if (navigations != null) {
            // A plain click follows only the first navigation, whatever its event type;
            // RepairCommandButton instead picks navigations by event.
            Navigation navigation = navigations.getNavigations().get(0);
            if (navigation != null) {
                performNavigation(navigation);
            }
        }
    }

    protected void performNavigation(Navigation navigation) {
        RepairActivity activity = null;
        // The activity is found either behind a theme wrapper or as the context itself; with
        // neither, the navigation is dropped without effect.
        if (getContext() instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) getContext()).getBaseContext() instanceof RepairActivity) {
            activity = (RepairActivity) ((ContextThemeWrapper) getContext()).getBaseContext();
        }
        if (getContext() instanceof RepairActivity) {
            activity = (RepairActivity) getContext();
        }
        if (activity != null) {
            // Back pops to the given wizard and screen, internal shows one, and external hands its
            // target to the activity; any other Navigation subtype does nothing.
            if (navigation instanceof NavigationBack) {
                NavigationBack backNav = (NavigationBack) navigation;
                activity.popFragment(backNav.getWizard(), backNav.getScreenId());
            } else if (navigation instanceof NavigationExternal) {
                activity.handleExternalTarget(((NavigationExternal) navigation).getTarget());
            } else if (navigation instanceof NavigationInternal) {
                NavigationInternal internalNav = (NavigationInternal) navigation;
                activity.showFragment(internalNav.getWizard(), internalNav.getScreenId());
            } else if (navigation instanceof NavigationFinish) {
                // A finish navigation closes the activity, reporting RESULT_OK when resolved and
                // RESULT_CANCELED otherwise.
                activity.setResult(((NavigationFinish) navigation).isResolved() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                activity.finish();
            }
        }
    }

    public void setModelButton(Button modelButton) {
        this.modelButton = modelButton;
        // The chosen style both themes the wrapped context and is passed as the default style, so
        // the colour comes entirely from getButtonStyle.
        ContextThemeWrapper context = new ContextThemeWrapper(getContext(), getButtonStyle(modelButton));
        AppCompatButton button = new AppCompatButton(context, null, getButtonStyle(modelButton));
        button.setText(RepairUiBuilder.resolveString(getContext(), modelButton.getTitle()));
        // The inner button takes its own taps, so it forwards them to this view's onClick; without
        // this, taps on the button would not navigate.
        button.setOnClickListener(this);
        int marginNormal = getResources().getDimensionPixelSize(R.dimen.margin_normal);
        // Only horizontal padding is set, giving the text side space and leaving the height to the
        // style.
        button.setPadding(marginNormal, 0, marginNormal, 0);
        // Call this once per instance, because each call adds another inner button.
        addView(button);
        setNavigations(modelButton.getNavigations());
    }

    /**
     * A missing color already reads as blue through Button.getColor, so red and green are the only
     * non-default styles.
     */
    private static int getButtonStyle(Button button) {
        int style;
        switch (button.getColor()) {
            case red:
                style = R.style.AppWidget_Button_Red;
                break;
            case green:
                style = R.style.AppWidget_Button_Green;
                break;
            case blue:
            default:
                style = R.style.AppWidget_Button;
        }
        return style;
    }
}
