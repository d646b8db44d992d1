/*
 * Shows a list of languages. Tapping a row logs the tap, passes the language code at the same
 * position to LanguageHelper.changeLanguage and closes the dialog.
 */
package com.brivibex.elstat.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.adapter.LanguageMenuAdapter;
import com.brivibex.elstat.controller.LanguageHelper;
import com.brivibex.elstat.live.oem.R;

public class SelectLanguageDialog extends BaseDialog {

    public static SelectLanguageDialog newInstance() {
        return new SelectLanguageDialog();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The names and codes arrays are read as parallel lists: row `which` of the names picks
        // index `which` of the codes. Both arrays must stay in the same order, and a codes array
        // shorter than the names array makes a tap on a later row throw
        // ArrayIndexOutOfBoundsException.
        final String[] languageNamesArray = getActivity().getResources().getStringArray(R.array.languages_array);
        final String[] languageCodeArray = getActivity().getResources().getStringArray(R.array.CONFIG_LANGUAGES);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title_select_language)
                .adapter(new LanguageMenuAdapter(getActivity(), languageNamesArray, languageCodeArray), new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence dialogText) {
                        getController().getLogController().logUiTrace(SelectLanguageDialog.class.getSimpleName(), "onSelected");
                        LanguageHelper.changeLanguage(getActivity(), languageCodeArray[which]);
                        dismiss();
                    }
                });

        return builder.build();
    }
}
