/* Stand-in for the PrinterInstance SDK's Bluetooth port (a device): connects at once. */
package com.android.print.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;

public class BluetoothPort {

	/** Reports the connection (101) to the handler before it returns, as a blocking connect does. */
	public PrinterInstance btConnnect(Context context, String address, BluetoothAdapter adapter, Handler handler) {
		handler.dispatchMessage(handler.obtainMessage(101));
		return new PrinterInstance();
	}
}
