/* Stand-in for the PrinterInstance Bluetooth printer SDK (a device): keeps what is drawn on each page, so a print can be read back. */
package com.android.print.sdk;

import java.util.ArrayList;
import java.util.List;

public class PrinterInstance {
	/** What was drawn on the page being built, one line an item. */
	public final List<String> page = new ArrayList<String>();
	/** The pages printed, each its items joined by new lines. */
	public final List<String> printed = new ArrayList<String>();

	public void init() {
	}

	public void prn_PageSetup(int width, int height) {
		page.clear();
		page.add("page " + width + "x" + height);
	}

	public void prn_DrawLine(int lineWidth, int x1, int y1, int x2, int y2) {
		page.add("line " + x1 + "," + y1 + " " + x2 + "," + y2);
	}

	public void prn_DrawBarcode(int x, int y, String text, int type, int rotate, int width, int height) {
		page.add("barcode " + x + "," + y + " " + text);
	}

	public void prn_DrawText(int x, int y, String text, String font, int size, int rotate, int weight,
			int italic, int underline) {
		page.add("text " + x + "," + y + " " + text);
	}

	public void prn_PagePrint(int rotate) {
		printed.add(String.join("\n", page));
		page.clear();
	}

	public void closeConnection() {
	}
}
