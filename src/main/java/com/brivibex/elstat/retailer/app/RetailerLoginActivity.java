/*
 * Reuses the shared login screen behaviour and only swaps in the retailer-specific login layout.
 */
package com.brivibex.elstat.retailer.app;

import com.brivibex.elstat.app.activity.LoginActivity;
import com.brivibex.elstat.live.oem.R;

public class RetailerLoginActivity extends LoginActivity
{
    @Override
    protected int getLayoutResId()
    {
        return R.layout.liberty_retailer_activity_login;
    }
}
