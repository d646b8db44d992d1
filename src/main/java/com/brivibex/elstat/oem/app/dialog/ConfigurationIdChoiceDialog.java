/*
 * Lets the user pick one configuration ID from a list and reports the pick, tagged with the
 * caller's choiceId, to a listener. onCreate fills the title, choiceId and configurationIds from
 * the arguments. onCreateDialog binds the list view and attaches ChoiceAdapter, which shows each
 * ID with its parameter name from the config tool manager. A row click goes through the
 * ButterKnife binding to onItemClicked, which notifies the current base fragment or else the
 * activity, then closes the dialog.
 */
package com.brivibex.elstat.oem.app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.dialog.BaseDialog;
import com.brivibex.elstat.live.oem.R;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

@FragmentWithArgs
public class ConfigurationIdChoiceDialog extends BaseDialog {

    @Arg
    private int titleResId;

    @Arg
    private int choiceId;

    @Arg
    private int[] configurationIds;

    @BindView( R.id.list )
    ListView mList;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        FragmentArgs.inject( this );
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        MaterialDialog dialog = new MaterialDialog.Builder( getContext() )
                .title( titleResId )
                .customView( R.layout.dialog_commissioning_choice, false )
                .build();

        // If the layout yields no custom view, nothing is bound, mList stays null and no rows
        // show.
        if ( dialog.getCustomView() != null ) {
            ButterKnife.bind( this, dialog.getCustomView() );
            mList.setAdapter( new ChoiceAdapter() );
        }

        return dialog;
    }

    @OnItemClick( R.id.list )
    public void onItemClicked( int position ) {
        // The current base fragment wins over the activity when both implement the listener; if
        // neither does, the choice is dropped but the dialog still dismisses.
        if ( getCurrentBaseFragment() instanceof OnConfigurationIdChoiceListener ) {
            ( (OnConfigurationIdChoiceListener) getCurrentBaseFragment() ).
                    onConfigurationIdChosen( choiceId, configurationIds[ position ] );
        } else if ( getActivity() instanceof OnConfigurationIdChoiceListener ) {
            ( (OnConfigurationIdChoiceListener) getActivity() ).
                    onConfigurationIdChosen( choiceId, configurationIds[ position ] );
        }
        dismiss();
    }

    public void setTitleResId( int titleResId ) {
        this.titleResId = titleResId;
    }

    public void setChoiceId( int choiceId ) {
        this.choiceId = choiceId;
    }

    public void setConfigurationIds( int[] configurationIds ) {
        this.configurationIds = configurationIds;
    }

    /**
     * choiceId is handed back unchanged so one listener can tell several pickers apart; choice is
     * the picked entry of configurationIds.
     */
    public interface OnConfigurationIdChoiceListener {
        void onConfigurationIdChosen( int choiceId, int choice );
    }

    /**
     * Adapter over the dialog's configurationIds array, where each position indexes straight into
     * it.
     */
    public class ChoiceAdapter extends BaseAdapter {

        @Override
        public Object getItem( int position ) {
            return getConfigurationId( position );
        }

        @Override
        public int getCount() {
            // A null array gives an empty list instead of a crash.
            return configurationIds != null ? configurationIds.length : 0;
        }

        public Integer getConfigurationId( int position ) {
            return configurationIds[ position ];
        }

        @Override
        public long getItemId( int position ) {
            // The row ID is the configuration ID itself, widened to long.
            return configurationIds[ position ];
        }

        @SuppressLint( "DefaultLocale" )
        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            // Reuses a recycled row when one is given; otherwise inflates the two-line layout
            // without attaching it, because the ListView attaches it.
            if ( convertView == null ) {
                convertView = LayoutInflater
                        .from( parent.getContext() )
                        .inflate( R.layout.list_item_choice_two_lines, parent, false );
            }

            // Pads to five digits, so 42 becomes "00042"; this padded string is both shown and
            // used as the key for the parameter name lookup below.
            String configurationIdString = String.format( "%05d", getConfigurationId( position ) );

            TextView textView = (TextView) convertView.findViewById( R.id.text_1 );
            textView.setText( configurationIdString );

            textView = (TextView) convertView.findViewById( R.id.text_2 );
            textView.setText( getController().getConfigToolManager().getParameterName( configurationIdString ) );

            return convertView;
        }
    }
}
