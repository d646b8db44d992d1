/*
 * Shows a single-choice list for one commissioning setting. The first row stands for "not
 * specified", then comes one row per named choice, and an optional last row lets the user type a
 * value. Arguments from newInstance fill the fields in onCreate, and the inner ChoiceAdapter reads
 * those fields to build the rows. A tap on a row, a Use click or an editor action reports the
 * result to the current fragment through OnCommissioningChoiceListener and then closes the dialog.
 * The text typed in the manual row lives in manualChoice, which the adapter keeps up to date and
 * which is saved across recreation.
 */
package com.brivibex.elstat.app.dialog.commissioning;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.dialog.BaseDialog;
import com.brivibex.elstat.live.oem.R;

public class CommissioningChoiceDialog extends BaseDialog {
    private int titleResId;
    /**
     * Not used to build rows; it is handed back unchanged in every listener call, so the receiver
     * can tell which setting was chosen.
     */
    private int choiceId;
    /**
     * Parallel to choiceNames: the row at position p shows choiceNames[p - 1] and reports
     * choiceIds[p - 1].
     */
    private int[] choiceIds;
    private String[] choiceNames;
    private boolean enableManualChoice;

    @BindView(R.id.list) ListView mList;
    /**
     * Text of the manual row. It is updated as that row's text changes and when its view goes to
     * the scrap heap, and it is saved with the instance state.
     */
    private String manualChoice;

    public static CommissioningChoiceDialog newInstance(int titleResId, int choiceId,
                                                        String[] choiceNames, int[] choiceIds,
                                                        boolean enableManualChoice,
                                                        String manualChoice) {
        CommissioningChoiceDialog fragment = new CommissioningChoiceDialog();
        Bundle args = new Bundle();
        args.putInt("titleResId", titleResId);
        args.putInt("choiceId", choiceId);
        args.putStringArray("choiceNames", choiceNames);
        args.putIntArray("choiceIds", choiceIds);
        args.putBoolean("enableManualChoice", enableManualChoice);
        args.putString("manualChoice", manualChoice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleResId = getArguments().getInt("titleResId");
        choiceId = getArguments().getInt("choiceId");
        choiceNames = getArguments().getStringArray("choiceNames");
        choiceIds = getArguments().getIntArray("choiceIds");
        enableManualChoice = getArguments().getBoolean("enableManualChoice");
        // A fresh start takes the value passed in, while a recreation takes the text saved in
        // onSaveInstanceState, so typing survives, for example, a rotation.
        if (savedInstanceState == null) {
            manualChoice = getArguments().getString("manualChoice");
        } else {
            manualChoice = savedInstanceState.getString("manualChoice");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("manualChoice", manualChoice);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title(titleResId)
                .customView(R.layout.dialog_commissioning_choice, false)
                .build();

        // Binding must come after build(), because mList sits inside the custom view and the
        // item-click handler is attached during binding.
        ButterKnife.bind(this, dialog.getCustomView());

        final ChoiceAdapter adapter = new ChoiceAdapter();
        mList.setAdapter(adapter);
        // As the recycler listener, the adapter gets to copy the manual text out before that row's
        // view is reused.
        mList.setRecyclerListener(adapter);

        return dialog;
    }

    @OnItemClick(R.id.list)
    public void onItemClicked(int position) {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onItemClicked");
        // The position maps to a value: 0 reports -1 (not specified), and 2 reports choiceIds[1].
        // The dialog closes even when no listener is present.
        if (getCurrentBaseFragment() instanceof OnCommissioningChoiceListener) {
            ((OnCommissioningChoiceListener) getCurrentBaseFragment()).onChoiceSelected(choiceId,
                    position == 0 ? -1 : choiceIds[position - 1]);
        }
        dismiss();
    }

    public interface OnCommissioningChoiceListener {
        /**
         * choice is either a value from choiceIds or -1 for "not specified".
         */
        void onChoiceSelected(int choiceId, int choice);

        void onManualChoiceEntered(int choiceId, String manualChoice);
    }

    /**
     * Two view types keep the plain text rows and the manual row apart, so recycling only hands
     * getView a view of the matching kind.
     */
    public class ChoiceAdapter extends BaseAdapter implements AbsListView.RecyclerListener {
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The type is 1 only for the last row, and only when manual entry is on.
            return enableManualChoice && position == getCount() - 1 ? 1 : 0;
        }

        // First row is "not specified"; with manual choice enabled, the last row is the manual entry.
        @Override
        public int getCount() {
            // Example: three choiceIds give 5 rows with manual entry (0 not specified, 1 to 3
            // choices, 4 manual) and 4 rows without it. A null choiceIds gives an empty list.
            return choiceIds != null ?
                    enableManualChoice ? choiceIds.length + 2 : choiceIds.length + 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            return getTextAt(position);
        }

        public String getTextAt(int position) {
            return position == 0 ? getString(R.string.label_deselect_not_specified) :
                    enableManualChoice && position == getCount() - 1 ? manualChoice :
                            choiceNames[position - 1];
        }

        @Override
        public long getItemId(int position) {
            // -1 marks the rows that have no choice id: the first row and the manual row.
            return position == 0 || (enableManualChoice && position == getCount() - 1) ? -1 :
                    choiceIds[position - 1];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                TextItemViewHolder holder;
                // Each new view keeps its holder as its tag, so a reused convertView gets its
                // bound views back without another lookup.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_choice, parent, false);
                    holder = new TextItemViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (TextItemViewHolder) convertView.getTag();
                }
                holder.text.setText(getTextAt(position));
            } else if (getItemViewType(position) == 1) {
                ManualItemViewHolder holder;
                // Listeners are attached only when the view is inflated, so a reused manual row
                // keeps the listeners it already has.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_choice_manual, parent, false);
                    holder = new ManualItemViewHolder(convertView);
                    holder.edit.addTextChangedListener(new ManualEditTextWatcher(holder));
                    holder.edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // An editor action with an empty field returns false and leaves the
                            // action to the default handling. With text, the value is reported,
                            // the dialog closes and the event is consumed.
                            if (!TextUtils.isEmpty(v.getText()) && getCurrentBaseFragment() instanceof OnCommissioningChoiceListener) {
                                ((OnCommissioningChoiceListener) getCurrentBaseFragment()).onManualChoiceEntered(choiceId, v.getText().toString());
                                dismiss();
                                return true;
                            }
                            return false;
                        }
                    });
                    // The button carries the holder so the click can read that row's EditText.
                    holder.buttonUse.setTag(holder);
                    holder.buttonUse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getController().getLogController().logUiTrace(ChoiceAdapter.class.getSimpleName(), "onUseClick");

                            if (getCurrentBaseFragment() instanceof OnCommissioningChoiceListener &&
                                    view.getTag() instanceof ManualItemViewHolder) {
                                ((OnCommissioningChoiceListener) getCurrentBaseFragment()).onManualChoiceEntered(choiceId,
                                        ((ManualItemViewHolder) view.getTag()).edit.getText().toString());
                                dismiss();
                            }
                        }
                    });
                    convertView.setTag(holder);
                } else {
                    holder = (ManualItemViewHolder) convertView.getTag();
                }
                // setText calls ManualEditTextWatcher, which copies the same text back into
                // manualChoice and enables Use only when the text is not empty.
                holder.edit.setText(getTextAt(position));
            }
            return convertView;
        }

        @Override
        public void onMovedToScrapHeap(View view) {
            if (view.getTag() instanceof ManualItemViewHolder) {
                // Saves the text when the row scrolls out of view, before the view is reused.
                manualChoice = ((ManualItemViewHolder) view.getTag()).edit.getText().toString();
            }
        }

        public class TextItemViewHolder {
            /**
             * list_item_choice must use this id.
             */
            @BindView(R.id.text) TextView text;

            public TextItemViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

        public class ManualItemViewHolder {
            @BindView(R.id.edit) EditText edit;
            @BindView(R.id.button_use) Button buttonUse;

            public ManualItemViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

        private class ManualEditTextWatcher implements TextWatcher {
            private final ManualItemViewHolder holder;

            public ManualEditTextWatcher(ManualItemViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps manualChoice up to date on every edit, which is what lets
                // onSaveInstanceState store text that has not been submitted yet.
                manualChoice = editable.toString();
                holder.buttonUse.setEnabled(!TextUtils.isEmpty(editable));
            }
        }
    }
}
