/*
 * Click handler for the "turn on location" dialog. It closes the dialog and opens system location
 * settings with request code 1, a code that the fragment's onActivityResult switch does not
 * handle.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

class SearchBleConnectFragment$4$2 implements android.view.View.OnClickListener {

    final SearchBleConnectFragment$4 outer;

    SearchBleConnectFragment$4$2(SearchBleConnectFragment$4 outer) {
        this.outer = outer;
    }

    @java.lang.Override
    public void onClick(android.view.View v) {
        com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil.cancel();
        android.content.Intent intent = new android.content.Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        this.outer.this$0.startActivityForResult(intent, 1);
    }

}
