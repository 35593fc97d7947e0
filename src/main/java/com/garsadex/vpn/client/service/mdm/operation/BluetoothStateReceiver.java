/*
 * Watches Bluetooth adapter state broadcasts and switches Bluetooth back off as soon as it starts
 * coming on. WifiNetworkPolicy registers this receiver only while its Bluetooth restriction is in
 * force.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

class BluetoothStateReceiver extends BroadcastReceiver
{
   BluetoothStateReceiver(final WifiNetworkPolicy policy)
   {
      this.policy = policy;
   }

   @Override
   public void onReceive(final Context context, Intent intent)
   {
      // A missing extra gives -1, which matches no adapter state and lands in the default branch,
      // where it is only logged.
      final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

      switch (state)
      {
      case BluetoothAdapter.STATE_TURNING_ON:
         Log.logInfo("DPMNet", "Bluetooth turning on,try to turn off");
         BluetoothHelper.disableBluetooth();
         break;
      case BluetoothAdapter.STATE_ON:
         Log.logInfo("DPMNet", "Bluetooth turn on,try to turn off");
         BluetoothHelper.disableBluetooth();
         break;
      // Turning off and off need no action, since they are the states this receiver pushes toward.
      case BluetoothAdapter.STATE_TURNING_OFF:
         break;
      case BluetoothAdapter.STATE_OFF:
         break;
      default:
         Log.logInfo("DPMNet", "Bluetooth statue changed,current status:" + state);
         break;
      }
   }

   final WifiNetworkPolicy policy;
}
