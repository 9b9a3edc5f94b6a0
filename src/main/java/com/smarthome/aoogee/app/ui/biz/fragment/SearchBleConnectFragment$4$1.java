/*
 * Click handler for the "turn on Bluetooth" dialog. It closes the dialog first. On Android 8.0 (O)
 * and later it starts the system enable-Bluetooth request from the enclosing object; on older
 * versions the mesh service switches the adapter on directly.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

class SearchBleConnectFragment$4$1 implements android.view.View.OnClickListener {

    final SearchBleConnectFragment$4 outer;

    SearchBleConnectFragment$4$1(SearchBleConnectFragment$4 outer) {
        this.outer = outer;
    }

    @java.lang.Override
    public void onClick(android.view.View v) {
        com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil.cancel();
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            android.content.Intent intent = new android.content.Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE);
            this.outer.this$0.startActivity(intent);
        }else {
            com.telink.ble.mesh.foundation.MeshService.getInstance().enableBluetooth();
        }

    }

}
