/*
 * Shows a read-only summary of one configuration and then closes itself after a timed delay. The
 * summary holds the asset owner number and name, the parameter and metadata file IDs, and the
 * parameter description and checksum. The three @Arg fields are filled from the fragment arguments
 * in onCreate. onCreateDialog reads those fields and asks the config tool manager for the owner
 * name, description and checksum. A main-thread Handler made in onCreate carries the auto-dismiss
 * timer, which onResume starts and onPause clears, so the delay only counts while the dialog is
 * resumed.
 */
package com.brivibex.elstat.oem.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.dialog.BaseDialog;
import com.brivibex.elstat.live.oem.R;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import java.util.Locale;

@FragmentWithArgs
public class ConfigurationDetailsDialog extends BaseDialog {

    @Arg
    private int assetOwnerId;

    @Arg
    private String metaDataId;

    @Arg
    private String parameterConfigId;

    private Handler handler;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Fills assetOwnerId, metaDataId and parameterConfigId from the arguments Bundle;
        // onCreateDialog reads them, so this must stay ahead of any use of the fields.
        FragmentArgs.inject( this );

        // Bound to the main looper so the delayed dismiss runs on the UI thread.
        handler = new Handler( Looper.getMainLooper() );
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        final MaterialDialog dialog = new MaterialDialog.Builder( getContext() )
                .title( R.string.title_configuration_details )
                .customView( R.layout.config_tool_dialog_configuration_details, false )
                .build();

        final View contentView = dialog.getCustomView();

        final TextView assetOwnerIdTextView = (TextView) contentView.findViewById( R.id.asset_owner_id );
        final TextView assetOwnerNameTextView = (TextView) contentView.findViewById( R.id.asset_owner_name );
        final TextView parameterFileIdTextView = (TextView) contentView.findViewById( R.id.parameter_file_id );
        final TextView metaDataFileIdTextView = (TextView) contentView.findViewById( R.id.meta_data_file_id );
        final TextView descriptionTextView = (TextView) contentView.findViewById( R.id.description );
        final TextView parameterFileChecksumTextView = (TextView) contentView.findViewById( R.id.parameter_file_checksum );

        // Pads to at least three digits: 7 becomes "007" and 1234 stays "1234"; with the default
        // locale the digits follow that locale's zero digit.
        assetOwnerIdTextView.setText( String.format( Locale.getDefault(), "%03d", assetOwnerId ) );
        // The owner number keys the name lookup, while parameterConfigId keys both the description
        // and the checksum below.
        assetOwnerNameTextView.setText( getController().getConfigToolManager().getCustomerName( assetOwnerId ) );
        parameterFileIdTextView.setText( parameterConfigId );
        metaDataFileIdTextView.setText( metaDataId );
        descriptionTextView.setText( getController().getConfigToolManager().getParameterName( parameterConfigId ) );
        parameterFileChecksumTextView.setText( getController().getConfigToolManager().getChecksum( parameterConfigId ) );

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dismiss automatically after the configured timeout
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, getResources().getInteger( R.integer.CONFIG_DETAILS_DIALOG_AUTO_DISMISS_TIMEOUT ) );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes every pending callback, including the dismiss posted in onResume, so a paused
        // dialog is not dismissed; the next onResume posts a fresh timer with the full delay.
        handler.removeCallbacksAndMessages( null );
    }

    public void setParameterConfigId( String parameterConfigId ) {
        this.parameterConfigId = parameterConfigId;
    }

    public void setAssetOwnerId( int assetOwnerId ) {
        this.assetOwnerId = assetOwnerId;
    }

    public void setMetaDataId( String metaDataId ) {
        this.metaDataId = metaDataId;
    }
}
