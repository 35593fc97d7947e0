package com.garsadex.vpn.client.phone.easyfile;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The first tap on the search field only gives it focus and sends no click, so gaining focus
 * enters search input mode (mode 1) as the click does. Losing focus hides the soft keyboard.
 */
class SearchFocusListener implements View.OnFocusChangeListener
{
    final EsBaseFileActivity activity;

    SearchFocusListener(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            activity.onWrongTimesChanged(1);
        }
        else
        {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
