/*
 * Creates LegendDialog instances with an empty argument bundle; injectArguments does nothing
 * because the dialog declares no arguments.
 */
package com.brivibex.elstat.app.dialog;

import android.os.Bundle;

public final class LegendDialogBuilder {
    private final Bundle mArguments;

    public LegendDialogBuilder() {
        mArguments = new Bundle();
    }

    public static final void injectArguments(@android.support.annotation.NonNull LegendDialog f) {
    }

    public LegendDialog build() {
        LegendDialog f = new LegendDialog();
        f.setArguments(mArguments);
        return f;
    }
}
