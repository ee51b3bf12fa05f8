/* Stand-in for the zpSDK Bluetooth label printer SDK (a device): keeps what is drawn on each page, so a print can be read back. */
package zpSDK.zpSDK;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class zpSDK_2 {
	public enum BARCODE_TYPE { BARCODE_CODE128 }

	public static String ErrorMessage = "";
	public static boolean TextPosWinStyle;
	/** What was drawn on the page being built, one line an item. */
	public static final List<String> page = new ArrayList<String>();
	/** The pages printed, each its items joined by new lines. */
	public static final List<String> printed = new ArrayList<String>();

	public static boolean zp_open(BluetoothAdapter adapter, BluetoothDevice device) {
		return true;
	}

	public static void zp_close() {
	}

	public static boolean zp_page_create(double width, double height) {
		page.clear();
		page.add("page " + width + "x" + height);
		return true;
	}

	public static void zp_draw_line(double x1, double y1, double x2, double y2, int width) {
		page.add("line " + x1 + "," + y1 + " " + x2 + "," + y2);
	}

	public static void zp_draw_barcode(double x, double y, String text, BARCODE_TYPE type, int height,
			int width, int rotate) {
		page.add("barcode " + x + "," + y + " " + text);
	}

	public static void zp_draw_text_ex(double x, double y, String text, String font, double size, int rotate,
			boolean bold, boolean italic, boolean underline) {
		page.add("text " + x + "," + y + " " + text);
	}

	public static void zp_page_print(boolean rotate) {
		printed.add(String.join("\n", page));
	}

	public static void zp_printer_status_detect() {
	}

	public static int zp_printer_status_get(int timeout) {
		return 0;
	}

	public static void zp_page_free() {
		page.clear();
	}
}
