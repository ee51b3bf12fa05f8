/*
 * Tests PrintService on a stored order fetched through OrderDao.serviceInvoke. One test writes a
 * single template as both the order and the label template file, opens a printer by address, and
 * reads back the pages that zpSDK_2 keeps as text lines. Another checks the fields that
 * fetchPrintData derives, and the third checks amounts written in Chinese capital numerals and
 * StringHelper.TrimTailZero.
 */
package com.ralledor.android56.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralledor.android56.AppTest;
import com.ralledor.android56.dao.OrderDao;
import com.ralledor.android56.util.StringHelper;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import zpSDK.zpSDK.zpSDK_2;

public class PrintServiceTest extends AppTest {
	/**
	 * Page 100 by 80 with one line across at y 10 and five items placed by code, of which only the
	 * barcode has a format. Coordinates come back as doubles, so 'x': 5 is read as "5.0" in the
	 * recorded page.
	 */
	private static final String TEMPLATE = "{'width': 100, 'height': 80, 'lines': [{'x1': 0, 'y1': 10, 'x2': 100, 'y2': 10}],"
			+ " 'items': [{'code': 'order_no', 'x': 5, 'y': 5}, {'code': 'order_no_barcode', 'x': 5, 'y': 20, 'format': ['code128', 3, 70]},"
			+ " {'code': 'total_amt_cn', 'x': 5, 'y': 40}, {'code': 'dest_mobile', 'x': 5, 'y': 50}, {'code': 'cargo_value', 'x': 5, 'y': 60}]}";

	/** The print data of a stored order (O1011: 6 pieces, freight 342 by its 0.9 m³, collect 5000, to a mobile). */
	private static Map<String, Object> printData(PrintService print) {
		login();
		// The three array elements are the entity, the action and the order id; the id O1011 is
		// the third element.
		JSONArray args = new JSONArray().put("ilms.LmsOrder").put("selectForEdit").put("O1011");
		Map<String, Object> order = new OrderDao(RuntimeEnvironment.getApplication())
				.serviceInvoke("api.OrderService", "queryForEditMap", args, "");
		return print.fetchPrintData(order, null);
	}

	@Test
	public void printsAnOrderAndItsLabels() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Both files get the same content, so the order page and the label draw the same items at
		// the same places.
		for (String name : new String[] { "order_tpl.json", "label_tpl.json" }) {
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(TEMPLATE.getBytes("UTF-8"));
			out.close();
		}
		PrintService print = new PrintService(context);
		Map<String, Object> data = printData(print);
		// An empty address is refused with a toast and a false result, before any connection is
		// tried.
		assertFalse(print.openPrinter(""));
		assertEquals("没有选择打印机", toast());
		assertTrue(print.openPrinter("00:11:22:33:44:55"));
		print.printLmsOrder(data);
		// printed is static and grows with each page across calls, so the newest page is always
		// its last element.
		List<String> pages = zpSDK_2.printed;
		String order = pages.get(pages.size() - 1);
		assertTrue(order, order.contains("line 0.0,10.0 100.0,10.0"));
		assertTrue(order, order.contains("text 5.0,5.0 CO201605060001"));
		assertTrue(order, order.contains("barcode 5.0,20.0 CO201605060001"));
		// The total_amt_cn item prints the freight total 342 in capital numerals.
		assertTrue(order, order.contains("text 5.0,40.0 叁佰肆拾贰元"));
		assertTrue(order, order.contains("text 5.0,50.0 13900000002"));
		print.printLabel(data, 3, 1);
		String label = pages.get(pages.size() - 1);
		// With last argument 1, the label's number ends in -02, one more than the argument and
		// padded to two digits, on both the barcode and the text.
		assertTrue(label, label.contains("barcode 5.0,20.0 CO201605060001-02"));
		assertTrue(label, label.contains("text 5.0,5.0 CO201605060001-02"));
	}

	@Test
	public void printDataRules() {
		PrintService print = new PrintService(RuntimeEnvironment.getApplication());
		Map<String, Object> data = printData(print);
		assertEquals("6", data.get("pack_qty"));
		// Freight 342 plus the collected 5000 gives 5342.
		assertEquals("5342", data.get("total_agent_amt").toString());
		assertEquals("18000 元", data.get("cargo_value"));
		assertEquals("浙江省杭州市西湖区文三路478号华星大厦", data.get("origin_location_name"));
		// The _01 field holds the first 15 characters of the 20-character address, so the part
		// from the house number on is cut off.
		assertEquals("浙江省杭州市西湖区文三路478", data.get("origin_location_name_01"));
		assertEquals("杭州西湖站", data.get("origin_station_name"));
	}

	@Test
	public void amountsInCapitalsAndTrimmedNumbers() {
		PrintService print = new PrintService(RuntimeEnvironment.getApplication());
		// 105 skips the zero tens digit with no filler, while 0 gives the bare zero numeral
		// without the currency unit.
		assertEquals("壹佰伍元", print.buildChinaNumber(105));
		assertEquals("壹仟贰佰叁拾肆元", print.buildChinaNumber(1234));
		assertEquals("零", print.buildChinaNumber(0));
		assertEquals("壹拾万元", print.buildChinaNumber(100000));
		// Trailing zeros after the point are dropped, then the point too if nothing follows it; a
		// number with no point, such as 100, keeps its zeros.
		assertEquals("12.5", StringHelper.TrimTailZero("12.50"));
		assertEquals("3", StringHelper.TrimTailZero("3.00"));
		assertEquals("100", StringHelper.TrimTailZero("100"));
	}
}
