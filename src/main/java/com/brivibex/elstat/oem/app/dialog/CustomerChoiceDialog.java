/*
 * Lets the user pick a customer from a list of names and numbers, and reports the picked number,
 * tagged with choiceId, to a listener. choiceIds and choiceNames are parallel arrays: entry i of
 * each describes one row. onCreate fills the fields from the arguments, and onCreateDialog binds
 * the list and attaches ChoiceAdapter. A row click reaches onItemClicked through the ButterKnife
 * binding, which notifies the current base fragment or else the activity, then dismisses.
 */
package com.brivibex.elstat.oem.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Pair;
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
public class CustomerChoiceDialog extends BaseDialog {

    @Arg
    private int titleResId;

    @Arg
    private int choiceId;

    /**
     * Must have at least as many entries as choiceIds, because the row count comes from choiceIds
     * and each row reads the name at the same index.
     */
    @Arg
    private String[] choiceNames;

    @Arg
    private int[] choiceIds;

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

        // Without a custom view nothing is bound and mList stays null.
        if ( dialog.getCustomView() != null ) {
            ButterKnife.bind( this, dialog.getCustomView() );
            mList.setAdapter( new ChoiceAdapter() );
        }

        return dialog;
    }

    @OnItemClick( R.id.list )
    public void onItemClicked( int position ) {
        // Sends choiceIds[position], the number and not the name. The base fragment takes priority
        // over the activity; with no listener the click still closes the dialog.
        if ( getCurrentBaseFragment() instanceof OnCustomerChoiceListener ) {
            ( (OnCustomerChoiceListener) getCurrentBaseFragment() ).
                    onConfigurationIdChosen( choiceId, choiceIds[ position ] );
        } else if ( getActivity() instanceof OnCustomerChoiceListener ) {
            ( (OnCustomerChoiceListener) getActivity() ).
                    onConfigurationIdChosen( choiceId, choiceIds[ position ] );
        }
        dismiss();
    }

    public void setTitleResId( int titleResId ) {
        this.titleResId = titleResId;
    }

    public void setChoiceId( int choiceId ) {
        this.choiceId = choiceId;
    }

    public void setChoiceNames( String[] choiceNames ) {
        this.choiceNames = choiceNames;
    }

    public void setChoiceIds( int[] choiceIds ) {
        this.choiceIds = choiceIds;
    }

    /**
     * Shares its method name with the configuration ID picker's listener but is a separate
     * interface; choice is an entry of choiceIds.
     */
    public interface OnCustomerChoiceListener {
        void onConfigurationIdChosen( int choiceId, int choice );
    }

    public class ChoiceAdapter extends BaseAdapter {

        @Override
        public Object getItem( int position ) {
            return getChoice( position );
        }

        @Override
        public int getCount() {
            // The row count follows choiceIds only, and null gives zero rows.
            return choiceIds != null ? choiceIds.length : 0;
        }

        /**
         * Pairs the number and the name at the same index: position 1 of ids {10, 20} and names
         * {"A", "B"} gives (20, "B").
         */
        public Pair<Integer, String> getChoice( int position ) {
            return new Pair<>( choiceIds[ position ], choiceNames[ position ] );
        }

        @Override
        public long getItemId( int position ) {
            // The row ID is the customer number.
            return choiceIds[ position ];
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            if ( convertView == null ) {
                convertView = LayoutInflater
                        .from( parent.getContext() )
                        .inflate( R.layout.list_item_choice_two_texts, parent, false );
            }

            Pair<Integer, String> choice = getChoice( position );

            TextView textView = (TextView) convertView.findViewById( R.id.text_1 );
            // The name goes in the first text and the unpadded number in the second, so 7 shows as
            // "7".
            textView.setText( choice.second );

            textView = (TextView) convertView.findViewById( R.id.text_2 );
            textView.setText( String.valueOf( choice.first ) );

            return convertView;
        }
    }
}
