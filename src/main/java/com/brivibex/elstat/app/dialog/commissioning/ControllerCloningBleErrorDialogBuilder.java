package com.brivibex.elstat.app.dialog.commissioning;

import android.os.Bundle;

import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.RequestError;
import com.hannesdorfmann.fragmentargs.bundler.ParcelerArgsBundler;

/**
 * Builds {@link com.brivibex.elstat.app.dialog.commissioning.ControllerCloningBleErrorDialog} instances.<br>
 * <br>
 * You should Create new instances from your fragment / activity code by using the
 * {@link ControllerCloningBleErrorDialogBuilder#ControllerCloningBleErrorDialogBuilder(RequestError.RequestErrorType,NexoIdentifier,boolean,boolean)}
 * constructor and set optional properties using the builders methods.<br>
 * <br>
 * In the onCreate() or onCreateView or whatever life cycle method of your fragment or activity you should call
 * <code>ControllerCloningBleErrorDialogBuilder.injectArguments(this);</code> to assign the previously set arguments.
 *
 * @see com.hannesdorfmann.fragmentargs.FragmentArgs
 */
public final class ControllerCloningBleErrorDialogBuilder {

    /**
     * Shared by all builder instances and inject(), so the custom-bundled value is written and
     * read by the same bundler.
     */
    private final static ParcelerArgsBundler parcelerArgsBundler = new ParcelerArgsBundler();
    /**
     * The same Bundle object becomes the arguments of every dialog built from this builder.
     */
    private final Bundle arguments = new Bundle();

    /**
     * Creates a new Builder to build {@link com.brivibex.elstat.app.dialog.commissioning.ControllerCloningBleErrorDialog} instances.
     *
     * @param errorType the current error type that ocurred
     * @param nexoIdentifier the nexo identifier of the device
     * @param readyToClone whether the negative action forwards to the cloning service screen
     * @param selfReconnection whether the positive action recreates the current fragment instead of reporting the error
     */
    public ControllerCloningBleErrorDialogBuilder(RequestError.RequestErrorType errorType, NexoIdentifier nexoIdentifier, boolean readyToClone, boolean selfReconnection) {
        arguments.putSerializable("errorType", errorType);
        // inject() tests this marker key instead of "nexoIdentifier". Renaming one without the
        // other makes injection throw.
        arguments.putBoolean("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.nexoIdentifier", true);
        parcelerArgsBundler.put("nexoIdentifier", nexoIdentifier, arguments);
        // Both flags are required and always written here, so inject() finds them even when they
        // are false.
        arguments.putBoolean("readyToClone", readyToClone);
        arguments.putBoolean("selfReconnection", selfReconnection);
    }

    /**
     * The asset id is passed on when forwarding to the cloning service screen
     *
     * @param assetId the asset id of controller
     */
    public ControllerCloningBleErrorDialogBuilder withAssetId(String assetId) {
        // Optional. Without it, the field stays null and is passed on as null.
        arguments.putString("assetId", assetId);
        return this;
    }

    /**
     * The current commissioning type is passed on when forwarding to the cloning service screen
     *
     * @param currentCommissioningType the commissioning type
     */
    public ControllerCloningBleErrorDialogBuilder withCurrentCommissioningType(CommissioningType currentCommissioningType) {
        // Optional. Without it, the field stays null and is passed on as null.
        arguments.putSerializable("currentCommissioningType", currentCommissioningType);
        return this;
    }

    /**
     * Injects the previously with {@link ControllerCloningBleErrorDialogBuilder#ControllerCloningBleErrorDialogBuilder(RequestError.RequestErrorType,NexoIdentifier,boolean,boolean)} set arguments
     * into the fragment
     *
     * @param fragment The Fragment to inject the arguments into
     */
    public static final void injectArguments(ControllerCloningBleErrorDialog fragment) {
        Bundle args = fragment.getArguments();

        if (args == null) {
            throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
        }

        // Required checks throw at the first missing key, after earlier setters have already run.
        // Reordering them changes which field is left half-injected.
        if (!args.containsKey("selfReconnection")) {
            throw new IllegalStateException("required argument selfReconnection is not set");
        }
        fragment.setSelfReconnection(args.getBoolean("selfReconnection"));

        // Optional arguments are only copied when present, so absent keys keep the field's
        // default.
        if (args != null && args.containsKey("currentCommissioningType")) {
            fragment.setCurrentCommissioningType((CommissioningType) args.getSerializable("currentCommissioningType"));
        }

        if (args != null && args.containsKey("assetId")) {
            fragment.setAssetId(args.getString("assetId"));
        }

        if (!args.containsKey("readyToClone")) {
            throw new IllegalStateException("required argument readyToClone is not set");
        }
        fragment.setReadyToClone(args.getBoolean("readyToClone"));

        if (!args.containsKey("errorType")) {
            throw new IllegalStateException("required argument errorType is not set");
        }
        fragment.setErrorType((RequestError.RequestErrorType) args.getSerializable("errorType"));

        // A marker present with a null value injects a null nexoIdentifier.
        if (!args.containsKey("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.nexoIdentifier")) {
            throw new IllegalStateException("required argument nexoIdentifier is not set");
        }
        fragment.setNexoIdentifier((NexoIdentifier) parcelerArgsBundler.get("nexoIdentifier", args));

    }

    /**
     * Create the {@link com.brivibex.elstat.app.dialog.commissioning.ControllerCloningBleErrorDialog} instance using the Builders values
     *
     * @return The new created {@link com.brivibex.elstat.app.dialog.commissioning.ControllerCloningBleErrorDialog} instance
     */
    public ControllerCloningBleErrorDialog build() {
        ControllerCloningBleErrorDialog fragment = new ControllerCloningBleErrorDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

}
