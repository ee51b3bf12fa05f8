/*
 * Prints waybill orders and labels on a Bluetooth printer from JSON templates, using one of two
 * printer SDKs chosen by MyContext.PRINTER_BRAND: brand 1 uses the static zpSDK_2 calls and brand
 * 2 uses a PrinterInstance. The constructor loads the order and label templates from app-private
 * files, and fetchPrintData turns a raw order map into display strings keyed by template field
 * codes. Each print method sets printType and the label counters, then calls printDoc, which sets
 * up the page, draws template lines through printLine and items through printField, and sends the
 * page. openPrinter must succeed first, because both SDK paths draw on the connection it opens.
 */
package com.ralledor.android56.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.print.sdk.PrinterInstance;
import com.android.print.sdk.bluetooth.BluetoothPort;
import com.ralledor.android56.MyContext;
import com.ralledor.android56.util.StringHelper;
import com.ralledor.android56.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zpSDK.zpSDK.zpSDK_2;

/**
 * Per-print state lives in the fields printType, printLabelNum and printWhichOne. The print
 * methods set them before calling printDoc and printField reads them, so each later print call
 * overwrites them.
 */
public class PrintService {
	/**
	 * Parsed from order_tpl.json by the constructor and stays null if the file is missing or is
	 * not a JSON object. printDoc edits its items in place.
	 */
	JSONObject order_tpl = null;
	/**
	 * Parsed from label_tpl.json in the same way and stays null on a missing or malformed file.
	 */
	JSONObject label_tpl = null;
	/**
	 * Set by printLabel and printLmsOrderAndLabel, and printLmsOrder leaves it as it was. A value
	 * of 1 prints codes as they are, and a larger value makes printField add a -0n suffix for
	 * label n.
	 */
	private int printLabelNum;// 标签总数
	/**
	 * printField reads this to choose which text blocks to draw. Brand-1 printDoc reads it to
	 * decide whether to close the connection after its page.
	 */
	private int printType = 1;// 打印类型：1,lms单，2,标签，3两则都打
	/**
	 * One-based label number: printLabel stores i + 1, so i = 0 gives label 1 and the suffix -01.
	 */
	private int printWhichOne;
	/**
	 * Static, so every instance shares it. Only mHandler writes it, and openPrinter reads it for
	 * brand 2.
	 */
	private static boolean isConnected;
	/**
	 * Set by openPrinter for brand 2 and cleared by colosePrinter. Every brand-2 draw call goes
	 * through it, so it must be set before printing.
	 */
	private PrinterInstance printerInstance;
	Context context;
	Handler handler;
	/**
	 * Replaced with the default adapter on each openPrinter call that has a nonempty address.
	 */
	public static BluetoothAdapter bluetooth;

	/**
	 * Loads both templates once per instance. The handler argument is kept in handler and is
	 * separate from mHandler, which receives SDK connection events.
	 */
	public PrintService(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		String order_tpl_str = readFile("order_tpl.json");
		if (order_tpl_str != null) {
			try {
				order_tpl = new JSONObject(order_tpl_str);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		String label_tpl_str = readFile("label_tpl.json");
		if (label_tpl_str != null) {
			try {
				label_tpl = new JSONObject(label_tpl_str);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public PrintService(Context context) {
		this(context, null);
	}

	/**
	 * Returns true once a connection is open, and each failure shows a toast and returns false.
	 * With a PRINTER_BRAND other than 1 or 2, neither open branch runs and the method still
	 * returns true without opening anything.
	 */
	public boolean openPrinter(String bdAddress) {
		boolean result = false;
		if (bdAddress == null || "".equals(bdAddress)) {
			Toast.makeText(this.context, "没有选择打印机", Toast.LENGTH_LONG).show();
		} else {
			bluetooth = BluetoothAdapter.getDefaultAdapter();
			if (bluetooth == null) {
				Toast.makeText(this.context, "读取蓝牙设备错误", Toast.LENGTH_LONG)
						.show();
			} else {
				// getRemoteDevice throws IllegalArgumentException for a malformed address, so only
				// well-formed addresses get past this line.
				BluetoothDevice myDevice = bluetooth.getRemoteDevice(bdAddress);
				if (myDevice == null) {
					Toast.makeText(this.context, "读取蓝牙设备错误",
							Toast.LENGTH_LONG).show();
				} else if (MyContext.PRINTER_BRAND == 1
						&& !zpSDK_2.zp_open(bluetooth, myDevice)) {
					// Brand 1 opens inside the condition above, so only a failed zp_open gets
					// here, and it shows the SDK's ErrorMessage.
					Toast.makeText(this.context, zpSDK_2.ErrorMessage,
							Toast.LENGTH_LONG).show();
				} else {
					// Brand 2 learns its connection result through mHandler, which sets the static
					// isConnected. The check below reads the flag as it stands right after init.
					if (MyContext.PRINTER_BRAND == 2) {
						BluetoothPort btPort = new BluetoothPort();
						printerInstance = btPort.btConnnect(this.context,
								myDevice.getAddress(), bluetooth, mHandler);
						printerInstance.init();
						if (!isConnected) {
							return result;
						}
					}
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 打印LMS订单联
	 * 
	 * @param printData
	 */
	public void printLmsOrder(Map<String, Object> printData) {
		printType = 1;
		// Passes order_tpl, which is null if order_tpl.json could not be loaded.
		printDoc(printData, order_tpl);
	}

	/**
	 * 打印标签
	 * 
	 * @param printData
	 *            打印数据
	 * @param labelNum
	 *            标签总数
	 * @param i
	 *            第几张标签
	 */
	public void printLabel(Map<String, Object> printData, int labelNum, int i) {
		printType = 2;
		printLabelNum = labelNum;
		printWhichOne = i + 1;
		printDoc(printData, label_tpl);
	}

	public void printLmsOrderAndLabel(Map<String, Object> printData) {
		// printType 3 lets printField draw both the order text block and the label text block for
		// each field. It also keeps brand-1 printDoc from closing the connection between the two
		// pages.
		printType = 3;
		// With printLabelNum 1, no -0n suffix is added to the order number or the barcode.
		printLabelNum = 1;
		printDoc(printData, order_tpl);
		printDoc(printData, label_tpl);
		// For brand 1 the connection is closed here once, after both pages have printed.
		if (MyContext.PRINTER_BRAND == 1 && printType == 3) {
			zpSDK_2.zp_close();
		}
	}

	/**
	 * 
	 * @param printData
	 *            打印数据
	 * @param tpl
	 *            模板
	 */
	public void printDoc(Map<String, Object> printData, JSONObject tpl) {
		// Offsets default to zero and are added to every field position.
		double offset_x = 0;
		double offset_y = 0;
		try {
			// 如果存在偏移量，那么就设置，否则使用默认偏移量0
			if (tpl.has("offset_x")) {
				// Brand 1 uses template units as they are, and brand 2 scales them by 7.6, so
				// offset_x 2 becomes 15.2.
				if (MyContext.PRINTER_BRAND == 1) {
					offset_x = tpl.getDouble("offset_x");
					// offset_y is read whenever offset_x exists. A template with only offset_x
					// therefore lands in the catch below and prints nothing.
					offset_y = tpl.getDouble("offset_y");
				}
				if (MyContext.PRINTER_BRAND == 2) {
					offset_x = tpl.getDouble("offset_x") * 7.6;
					offset_y = tpl.getDouble("offset_y") * 7.6;
				}
			}
			// Page width and height are required. A missing one throws JSONException, and the
			// catch shows a toast and returns before any drawing.
			if (MyContext.PRINTER_BRAND == 1) {
				double page_width = tpl.getDouble("width");
				double page_height = tpl.getDouble("height");
				if (!zpSDK_2.zp_page_create(page_width, page_height)) {
					Toast.makeText(this.context, "创建打印页面失败",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			if (MyContext.PRINTER_BRAND == 2) {
				// getInt truncates a fractional value before scaling: width 100 gives 760, and
				// 100.5 also becomes 100 and then 760.
				int page_width = (int) (tpl.getInt("width") * 7.6);
				int page_height = (int) (tpl.getInt("height") * 7.6);
				printerInstance.prn_PageSetup(page_width, page_height);

			}

		} catch (JSONException e) {
			Toast.makeText(this.context, "没有设置页面的宽带和高度!",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return;
		}
		if (MyContext.PRINTER_BRAND == 1) {
			// Set before any drawing so that every text draw on this page uses it.
			zpSDK_2.TextPosWinStyle = false;
		}
		// lines is optional, so a missing array adds no lines. A null entry, or a line with a
		// missing coordinate, is skipped without stopping the page.
		JSONArray lines = tpl.optJSONArray("lines");
		if (lines != null) {
			int len = lines.length();
			for (int i = 0; i < len; i++) {
				printLine(lines.optJSONObject(i), offset_x, offset_y);
			}
		}
		JSONObject field;
		try {
			// items is required. Without it a toast is shown and the method returns before the
			// page is printed.
			JSONArray items = tpl.getJSONArray("items");
			int len = items.length();
			for (int i = 0; i < len; i++) {
				field = items.optJSONObject(i);
				if (field != null) {
					// optString gives an empty string, not null, for a missing code. printField's
					// getString("code") then throws, and that item is dropped.
					String code = field.optString("code");
					if (code != null) {
						// The code order_no_barcode is rewritten to order_no in the template
						// object itself. The barcode then shows the order number, and the rewrite
						// lasts for every later print with this template.
						if ("order_no_barcode".equals(code)) {
							code = "order_no";
							try {
								field.put("code", code);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// The value is looked up in printData by code. An absent key gives null,
						// which printField prints as an empty string.
						printField(printData.get(code), field, offset_x,
								offset_y);
					}
				}
			}
		} catch (JSONException e) {
			Toast.makeText(this.context, "没有设置可打印的字段!", Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
			return;
		}
		if (MyContext.PRINTER_BRAND == 2) {
			// Brand 2 sends the page built by prn_PageSetup and the draw calls.
			printerInstance.prn_PagePrint(0);
		}
		if (MyContext.PRINTER_BRAND == 1) {
			zpSDK_2.zp_page_print(false);
			int bPrintSuccess = 0;
			// After printing, brand 1 asks the printer for its status. Any nonzero result from
			// zp_printer_status_get shows the SDK's ErrorMessage.
			zpSDK_2.zp_printer_status_detect();
			bPrintSuccess = zpSDK_2.zp_printer_status_get(8000);
			if (bPrintSuccess != 0) {
				Toast.makeText(this.context, zpSDK_2.ErrorMessage,
						Toast.LENGTH_LONG).show();
			}
			// The page is freed whatever the status was. The connection is then closed for
			// printType 1 or 2, and printType 3 leaves the closing to printLmsOrderAndLabel.
			zpSDK_2.zp_page_free();
			if (printType == 1 || printType == 2) {
				zpSDK_2.zp_close();
			}
		}
	}

	/**
	 * <p>
	 * 打印格式如下：
	 * { "line_width": 1, //4 "x1": 0, //0 "y1": 118, //118 "x2": 775, //775
	 * "y2": 118 //118 }
	 * </p>
	 * 
	 * @param json_line
	 * @param offset_x
	 * @param offset_y
	 */
	public void printLine(JSONObject json_line, double offset_x, double offset_y) {
		// A null entry from optJSONObject is ignored.
		if (json_line != null) {
			int line_width = 1;
			try {

				// line_width defaults to 1 when the key is absent.
				if (json_line.has("line_width")) {
					line_width = json_line.getInt("line_width");
				}
				if (MyContext.PRINTER_BRAND == 1) {
					// A missing coordinate throws JSONException, which the catch below takes, so
					// only that line is skipped.
					double x1 = json_line.getDouble("x1");
					double y1 = json_line.getDouble("y1");
					double x2 = json_line.getDouble("x2");
					double y2 = json_line.getDouble("y2");
					zpSDK_2.zp_draw_line(x1 + offset_x, y1 + offset_y, x2
							+ offset_x, y2 + offset_y, line_width);
				}
				if (MyContext.PRINTER_BRAND == 2) {
					// Brand 2 scales each coordinate by 7.6 after getInt truncation, so x2 775
					// becomes 5890.
					int x1 = (int) (json_line.getInt("x1") * 7.6);
					int y1 = (int) (json_line.getInt("y1") * 7.6);
					int x2 = (int) (json_line.getInt("x2") * 7.6);
					int y2 = (int) (json_line.getInt("y2") * 7.6);
					printerInstance.prn_DrawLine(line_width, x1, y1, x2, y2);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * [ { "code":"client_name", //客户名称 "x": 17, "y": 16 }, { "code":
	 * "order_no_barcode", //150 barcode "x": 160, "y": 140, "format": [
	 * "code128", 3, 70 ] }, { "code": "arrow", "x": 85, "y": 44, "font_size":
	 * 13, "is_bold": false }, { "code": "origin_station_name", "x": 35, "y": 44
	 * }, { "code": "origin_contact_name", "x": 35, "y": 63 }, { "code":
	 * "origin_phones", // write your phone numbers 写出你自己的电话， "x": 72, "y": 63,
	 * "eg": "130****0000" } ]
	 * 
	 * @param value
	 *            要打印的数据
	 * @param json_field
	 *            要打印的字段
	 * @param offset_x
	 * @param offset_y
	 */
	public void printField(Object value, JSONObject json_field,
			double offset_x, double offset_y) {
		if (json_field != null) {
			// {'code':'arrow','x':481,'y':43,'font_size':25,'is_bold':true}

			String txt = "";
			// A null value prints as an empty string instead of the text "null".
			if (value == null) {
				txt = "";
			} else {
				txt = value.toString();
			}
			try {
				String code = json_field.getString("code");
				// A code ending in _forLabel ignores the value and prints the template's eg sample
				// text. optString returns an empty string when eg is absent.
				if (code != null && code.endsWith("_forLabel")) {
					txt = json_field.optString("eg");
					if (txt == null) {
						txt = "";
					}
				}
				String barcodeType = null;// 条码类型
				int barcodeWidth = 2;// 条码宽度
				int barcodeHeight = 80;// 条码高度
				String font_name = "宋体";
				double font_size = 2.8;
				int weight = 1;
				boolean is_bold = false;
				boolean is_italic = false;
				boolean is_underline = false;

				// Any format key marks the field as a barcode. Its contents are not read, and both
				// brands draw CODE128.
				if (json_field.has("format")) {
					barcodeType = "barcode";
				}
				if (json_field.has("font_name")) {
					font_name = json_field.getString("font_name");
				}
				if (json_field.has("font_size")) {
					// Brand 1 truncates font_size to a whole number, so 13.5 becomes 13.0. Without
					// the key, brand 1 uses 2.8.
					font_size = (int) json_field.getDouble("font_size");
				}
				if (json_field.has("is_bold")) {
					/*
					 * is bold 为true时 打印 语句中的 weight 用2 表示， 为false时 打印 语句中的 weight 用1
					 * 表示 默认是false;
					 */
					is_bold = json_field.getBoolean("is_bold");
					weight = is_bold ? 2 : 1;
				}
				if (json_field.has("is_italic")) {
					is_italic = json_field.getBoolean("is_italic");
				}
				if (json_field.has("is_underline")) {
					is_underline = json_field.getBoolean("is_underline");
				}

				if (MyContext.PRINTER_BRAND == 1) {
					// x and y are required. A missing one throws JSONException, and the whole
					// field is skipped.
					double x = json_field.getDouble("x");
					double y = json_field.getDouble("y");
					// 打印条码
					if ("barcode".equals(barcodeType)) {
						// With one label the barcode holds the value as it is. With more labels,
						// label n gets a -0n suffix: order A100 on label 2 of 3 becomes A100-02. A
						// label number above printLabelNum draws nothing.
						if (printLabelNum == 1) {
							zpSDK_2.zp_draw_barcode(x + offset_x,
									y + offset_y, txt,
									zpSDK_2.BARCODE_TYPE.BARCODE_CODE128, 8, 2,
									0);
						} else if (printWhichOne <= printLabelNum) {
							txt += "-0" + printWhichOne;
							zpSDK_2.zp_draw_barcode(x + offset_x,
									y + offset_y, txt,
									zpSDK_2.BARCODE_TYPE.BARCODE_CODE128, 8, 2,
									0);
						}
					} else {
						// 4打印订单单
						if (printType == 1 || printType == 3) {
							// The order block draws for printType 1 or 3.
							zpSDK_2.zp_draw_text_ex(x + offset_x, y + offset_y,
									txt, font_name, font_size, 0, is_bold,
									is_italic, is_underline);
						}
						// 5打印标签
						if (printType == 2 || printType == 3) {

							// The label block draws for printType 2 or 3, using the same counters
							// as the barcode branch.
							if (printLabelNum == 1) {
								/** 标签就一张，直接打印 */
								zpSDK_2.zp_draw_text_ex(x + offset_x,
										y + offset_y, txt, font_name,
										font_size, 0, is_bold, is_italic,
										is_underline);
							} else if (printWhichOne <= printLabelNum) {
								// In the label text, only the order_no field gets the -0n suffix,
								// and other fields print unchanged.
								if (code.equals("order_no")
										|| (code == "order_no")) {
									txt += "-0" + printWhichOne;
								}
								zpSDK_2.zp_draw_text_ex(x + offset_x,
										y + offset_y, txt, font_name,
										font_size, 0, is_bold, is_italic,
										is_underline);
							}
						}
					}
				}
				// Brand 2 converts positions to dots by multiplying by 7.6. It needs font_size on
				// every field, barcodes included, because getDouble throws without it. It passes
				// weight (2 for bold, 1 otherwise) and does not use italic or underline.
				if (MyContext.PRINTER_BRAND == 2) {
					int x = (int) (json_field.getInt("x") * 7.6);
					int y = (int) (json_field.getInt("y") * 7.6) ;
					int offset_xx=(int) (7.6 * offset_x);
					int offset_yy=(int) (7.6 * offset_y) ;
					// font_size 13 becomes 98 dots: 13 × 7.6 is 98.8, which truncates to 98.
					int font_size_dots = (int) (json_field.getDouble("font_size") * 7.6);
					// 打印条码
					if ("barcode".equals(barcodeType)) {
						// Barcodes use a fixed width of 2 and height of 80 whatever the template
						// says.
						barcodeHeight=80;
						// 73: CODE128
						if (printLabelNum == 1) {
							printerInstance.prn_DrawBarcode(x  + offset_xx,
									y + offset_yy, txt,
									73, 0, barcodeWidth,
									barcodeHeight);

						} else if (printWhichOne <= printLabelNum) {
							txt += "-0" + printWhichOne;
							printerInstance.prn_DrawBarcode(x + offset_xx,
									y + offset_yy, txt,
									73, 0, barcodeWidth,
									barcodeHeight);
						}

					} else {

						// 4打印订单单
						if (printType == 1 || printType == 3) {
							printerInstance.prn_DrawText(x  + offset_xx,
									y + offset_yy, txt, font_name, font_size_dots, 0,
									weight, 0, 0);
						}
						// 5打印标签
						if (printType == 2 || printType == 3) {
							if (printLabelNum == 1) {
								/** 标签就一张，直接打印 */
								printerInstance.prn_DrawText(x + offset_xx,
										y + offset_yy, txt, font_name, font_size_dots, 0,
										weight, 0, 0);

							} else if (printWhichOne <= printLabelNum) {
								if (code.equals("order_no")
										|| (code == "order_no")) {
									txt += "-0" + printWhichOne;
								}
								printerInstance.prn_DrawText(x + offset_xx,
										y + offset_yy, txt, font_name, font_size_dots, 0,
										weight, 0, 0);

							}
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取文件的内容
	 * 
	 * @param path
	 * @return
	 */
	public String readFile(String path) {
		// Returns null when the file is missing or reading fails, and the constructor checks for
		// that.
		String result = null;
		try {
			// openFileInput opens a file in the app's private files directory, so path is a bare
			// file name.
			FileInputStream fis = this.context.openFileInput(path);
			byte[] b = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int n;
			while ((n = fis.read(b)) != -1) {
				baos.write(b, 0, n);
			}
			baos.close();
			fis.close();
			// toString() decodes the bytes with the platform default charset.
			result = baos.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Starts from a copy of data, so every original key passes through, then overwrites or adds
	 * display fields. Amounts become strings through getStringNumber and
	 * StringHelper.TrimTailZero. It needs MyContext.obj() to supply client, station and person,
	 * and it throws if data lacks freight_amt or order_date.
	 */
	public Map<String, Object> fetchPrintData(Map<String, Object> data,
			SQLiteDatabase database) {
		Map<String, Object> printData = new HashMap<String, Object>();
		printData.putAll(data);
		// real_total_amt keeps the original total, and total_amt becomes the total minus
		// agent_fee. A total of 120 with agent_fee 20 gives total_amt 100 and real_total_amt 120.
		printData.put("real_total_amt", data.get("total_amt"));
		printData.put("total_amt", Util.getBigDecimal(data, "total_amt")
				.subtract(Util.getBigDecimal(data, "agent_fee")));
		printData.put("settle_balance_amt", data.get("balance_amt"));
		printData.put("settle_return_amt", data.get("return_amt"));
		// arrival_total_amt and total_arrival_amt hold the same sum under two keys, so templates
		// can use either one.
		printData.put("arrival_total_amt",
				Util.getBigDecimal(data, "arrival_amt").add(
						Util.getBigDecimal(data, "agent_amt")));
		printData.put("total_arrival_amt",
				Util.getBigDecimal(data, "arrival_amt").add(
						Util.getBigDecimal(data, "agent_amt")));
		// total_agent_amt adds agent_amt to the original total from data, not to the reduced
		// total_amt. A total of 120 plus agent_amt 30 gives 150.
		printData.put("total_agent_amt",
				Util.getBigDecimal(data, "total_amt").add(
						Util.getBigDecimal(data, "agent_amt")));
		printData.put("order_no", data.get("order_no"));
		printData.put("client_name", MyContext.obj().getClient().getName());
		printData.put("client_http", MyContext.obj().getHttpAddr());
		printData.put("origin_station_name", MyContext.obj().getStation()
				.getName());
		printData.put("dest_station_name", data.get("dest_station_name"));
		printData.put("arrow", "=>");
		printData.put("qty_txt", "件");
		printData.put("dest_contact_name", data.get("dest_contact_name"));
		printData.put("pack_qty",
				StringHelper.TrimTailZero(getStringNumber(data.get("pack_qty"))));
		// Here a mobile number is the digit 1 followed by ten more digits.
		Pattern moblie = Pattern.compile("^1\\d{10}$");
		Object o = data.get("dest_phones");
		if (o != null && !"".equals(o.toString())) {
			// Splits on ASCII or full-width commas, and only the first two parts are checked. For
			// "010-1234,13000000000" the second part matches, so it goes to dest_mobile and the
			// first goes to dest_phone. If neither part matches, dest_phone keeps the whole
			// original string.
			String[] arr = o.toString().split(",|，");
			if (arr.length > 1) {
				if (moblie.matcher(arr[0]).matches()) {// 第一个是手机号
					printData.put("dest_mobile", arr[0]);
					printData.put("dest_phone", arr[1]);
				} else if (moblie.matcher(arr[1]).matches()) {
					printData.put("dest_mobile", arr[1]);
					printData.put("dest_phone", arr[0]);
				} else {
					printData.put("dest_phone", o.toString());
				}
			} else {
				if (moblie.matcher(o.toString()).matches()) {
					printData.put("dest_mobile", o.toString());
				} else {
					printData.put("dest_phone", o.toString());
				}
			}
		}
		printData.put("cargo_name", data.get("cargo_name"));
		printData.put("pack_mode_name", data.get("pack_mode_name"));
		printData.put("settle_type_name", data.get("settle_type_name"));
		printData.put("dest_service_name", data.get("dest_service_name"));
		// 运费必须存在且为数字，否则抛出异常
		Double.parseDouble(data.get("freight_amt").toString());
		printData.put("freight_amt", StringHelper
				.TrimTailZero(getStringNumber(data.get("freight_amt"))));
		// volume and gross_weight are set only when present. The amounts below become "0" through
		// getStringNumber when absent.
		if (data.get("volume") != null) {
			printData.put("volume", StringHelper
					.TrimTailZero(getStringNumber(data.get("volume"))));
		}
		if (data.get("gross_weight") != null) {
			printData.put(
					"gross_weight",
					StringHelper.TrimTailZero(getStringNumber(data
							.get("gross_weight"))));
		}
		// These read from printData, so they format both the passed-through keys and the
		// BigDecimal sums computed above.
		printData.put("other_amt", StringHelper
				.TrimTailZero(getStringNumber(printData.get("other_amt"))));
		printData.put("pickup_amt", StringHelper
				.TrimTailZero(getStringNumber(printData.get("pickup_amt"))));
		printData
				.put("insurance_value",
						StringHelper.TrimTailZero(getStringNumber(printData
								.get("insurance_value"))));
		printData.put("insurance_amt", StringHelper
				.TrimTailZero(getStringNumber(printData.get("insurance_amt"))));
		printData.put("total_amt", StringHelper
				.TrimTailZero(getStringNumber(printData.get("total_amt"))));
		printData.put("delivery_amt", StringHelper
				.TrimTailZero(getStringNumber(printData.get("delivery_amt"))));
		printData.put("freight_rate", StringHelper
				.TrimTailZero(getStringNumber(printData.get("freight_rate"))));
		printData
				.put("real_total_amt",
						StringHelper.TrimTailZero(getStringNumber(printData
								.get("real_total_amt"))));
		printData
				.put("settle_balance_amt",
						StringHelper.TrimTailZero(getStringNumber(printData
								.get("settle_balance_amt"))));
		printData
				.put("settle_return_amt",
						StringHelper.TrimTailZero(getStringNumber(printData
								.get("settle_return_amt"))));
		printData
				.put("arrival_total_amt",
						StringHelper.TrimTailZero(getStringNumber(printData
								.get("arrival_total_amt"))));
		printData
				.put("total_arrival_amt",
						StringHelper.TrimTailZero(getStringNumber(printData
								.get("total_arrival_amt"))));
		printData
				.put("total_agent_amt",
						StringHelper.TrimTailZero(getStringNumber(printData
								.get("total_agent_amt"))));
		printData.put("agent_fee", StringHelper
				.TrimTailZero(getStringNumber(printData.get("agent_fee"))));
		printData.put("prepaid_amt", StringHelper
				.TrimTailZero(getStringNumber(printData.get("prepaid_amt"))));
		printData.put("arrival_amt", StringHelper
				.TrimTailZero(getStringNumber(printData.get("arrival_amt"))));
		printData.put("return_amt", StringHelper
				.TrimTailZero(getStringNumber(printData.get("return_amt"))));
		printData.put("balance_amt", StringHelper
				.TrimTailZero(getStringNumber(printData.get("balance_amt"))));
		printData.put("agent_amt", StringHelper
				.TrimTailZero(getStringNumber(printData.get("agent_amt"))));
		printData.put("origin_contact_name",
				data.get("origin_contact_name"));
		printData.put("origin_phones", data.get("origin_phones"));
		printData.put("of_phones", MyContext.obj().getOrgPhones());
		printData.put("client_phones", MyContext.obj().getClientPhones());

		// Joins province, city and district, then appends origin_location_name unless it equals
		// that whole join. Province P, city C, no district and location S give "PCS", while a
		// location equal to "PC" is not added again.
		String origin_location_name = "";
		if (data.get("origin_province_name") != null) {
			origin_location_name = data.get("origin_province_name").toString()
					+ Util.getString(data, "origin_city_name", "")
					+ Util.getString(data, "origin_district_name", "");
		}
		if (data.get("origin_location_name") != null
				&& ("".equals(origin_location_name) || !origin_location_name
						.equals(data.get("origin_location_name").toString()))) {
			origin_location_name += data.get("origin_location_name");
		}
		printData.put("origin_location_name", origin_location_name);
		printData.put("description", data.get("description"));
		// An empty, 0 or 0.0 insurance_value selects the fixed notice text, and any other value is
		// shown with the 元 suffix. An absent key leaves cargo_value unset.
		if (data.get("insurance_value") != null) {
			String insurance_value = data.get("insurance_value").toString();
			if (Util.isEmpty(insurance_value)
					|| "0".equals(insurance_value)
					|| "0.0".equals(insurance_value)) {// 没有货价
				printData.put("cargo_value", "否  本次运输承运责任按运费4倍赔偿");
			} else {
				printData.put("cargo_value",
						String.format("%s 元", insurance_value));
			}
		}
		String dest_location_name = "";
		if (data.get("dest_province_name") != null) {
			dest_location_name = data.get("dest_province_name").toString()
					+ Util.getString(data, "dest_city_name", "")
					+ Util.getString(data, "dest_district_name", "");
		}
		if (data.get("dest_location_name") != null
				&& ("".equals(dest_location_name) || !dest_location_name
						.equals(data.get("dest_location_name").toString()))) {
			dest_location_name += data.get("dest_location_name").toString();
		}
		printData.put("dest_location_name", dest_location_name);
		printData.put("order_no_barcode", data.get("order_no_barcode"));
		// order_date must be present, since toString() is called on it directly.
		String order_date = Util.formatDate(data.get("order_date").toString(),
				"yyyy-MM-dd");
		printData.put("order_date", order_date);
		printData.put("created_by_name", MyContext.obj().getPerson().getName());
		if (data.get("cust_doc_no") != null) {
			printData.put("cust_doc_no", data.get("cust_doc_no"));
		}
		// Uses the formatted total_amt from printData. intValue drops the fraction, so 99.9 prints
		// as 玖拾玖元.
		printData.put("total_amt_cn",
				buildChinaNumber(Util.getBigDecimal(printData, "total_amt")
						.intValue()));
		printData.put("agent_amt_cn", buildChinaNumber(Util
				.getBigDecimal(printData, "agent_amt").intValue()));
		// Cuts the location into 15-character rows: _01 and _02, then _03 with everything after
		// 30. It also cuts 8-character rows: _08_01 and _08_02, then _08_03 with the rest after
		// 16. A 20-character name gives _01 = 0–15 and _02 = 15–20, with no _03.
		if (printData.get("origin_location_name") != null) {
			String origin_loc = Util.getString(printData,
					"origin_location_name");
			int length = origin_loc.length();
			printData.put("origin_location_name_01",
					origin_loc.substring(0, length >= 15 ? 15 : length));
			if (origin_loc.length() > 15)
				printData.put("origin_location_name_02",
						origin_loc.substring(15, length >= 30 ? 30 : length));
			if (origin_loc.length() > 30)
				printData.put("origin_location_name_03",
						origin_loc.substring(30));

			printData.put("origin_location_name_08_01",
					origin_loc.substring(0, length >= 8 ? 8 : length));
			if (origin_loc.length() > 8)
				printData.put("origin_location_name_08_02",
						origin_loc.substring(8, length >= 16 ? 16 : length));
			if (origin_loc.length() > 16)
				printData.put("origin_location_name_08_03",
						origin_loc.substring(16));
		}
		// Same cuts as the origin: 15-character and 8-character rows for the destination name.
		if (printData.get("dest_location_name") != null) {
			String dest_loc = Util.getString(printData, "dest_location_name");
			int length = dest_loc.length();
			printData.put("dest_location_name_01",
					dest_loc.substring(0, length >= 15 ? 15 : length));
			if (dest_loc.length() > 15)
				printData.put("dest_location_name_02",
						dest_loc.substring(15, length >= 30 ? 30 : length));
			if (dest_loc.length() > 30)
				printData.put("dest_location_name_03", dest_loc.substring(30));

			printData.put("dest_location_name_08_01",
					dest_loc.substring(0, length >= 8 ? 8 : length));
			if (dest_loc.length() > 8)
				printData.put("dest_location_name_08_02",
						dest_loc.substring(8, length >= 16 ? 16 : length));
			if (dest_loc.length() > 16)
				printData.put("dest_location_name_08_03",
						dest_loc.substring(16));
		}
		// Cuts 20-character rows up to _05, which takes everything after 80, and 10-character rows
		// up to _10_05, which takes everything after 40. A row key is set only when the text
		// reaches its start.
		if (printData.get("description") != null) {
			String description = Util.getString(printData, "description");
			int length = description.length();
			printData.put("description_01",
					description.substring(0, length >= 20 ? 20 : length));
			if (description.length() > 20)
				printData.put("description_02",
						description.substring(20, length >= 40 ? 40 : length));
			if (description.length() > 40)
				printData.put("description_03",
						description.substring(40, length >= 60 ? 60 : length));
			if (description.length() > 60)
				printData.put("description_04",
						description.substring(60, length >= 80 ? 80 : length));
			if (description.length() > 80)
				printData.put("description_05", description.substring(80));

			printData.put("description_10_01",
					description.substring(0, length >= 10 ? 10 : length));
			if (description.length() > 10)
				printData.put("description_10_02",
						description.substring(10, length >= 20 ? 20 : length));
			if (description.length() > 20)
				printData.put("description_10_03",
						description.substring(20, length >= 30 ? 30 : length));
			if (description.length() > 30)
				printData.put("description_10_04",
						description.substring(30, length >= 40 ? 40 : length));
			if (description.length() > 40)
				printData.put("description_10_05", description.substring(40));
		}
		// Runs only in APP_MODE 2 with a database, and looks up detail_address in m56_station for
		// the origin and destination station names. LIKE gets the name as the whole pattern with
		// no wildcards added. If several rows match, the last non-null address wins.
		if (MyContext.APP_MODE == 2) {
			if (database != null) {
				Cursor cursor = null;
				String sendBranch = MyContext.obj().getStation().getName();
				cursor = database.query("m56_station", new String[] { "detail_address" },
						"name like ?", new String[] { sendBranch },
						null, null, null);
				while (cursor.moveToNext()) {
					String start_address = cursor.getString(cursor
							.getColumnIndex("detail_address"));
					if (start_address != null) {
						Log.i("cursor里面的值是：", "起始网点详细地址：" + start_address);
						printData.put("os_location_name", start_address);
					}
				}
				cursor.close();
				// The destination lookup is skipped when Util.getString returns null for
				// dest_station_name.
				String endBranch = Util.getString(data, "dest_station_name");
				if (endBranch != null) {
					cursor = database.query("m56_station", new String[] { "detail_address" },
							"name like ?", new String[] { endBranch },
							null, null, null);
					while (cursor.moveToNext()) {
						String end_address = cursor.getString(cursor
								.getColumnIndex("detail_address"));
						if (end_address != null) {
							Log.i("cursor里面的值是：", "终点网点详细地址：" + end_address);
							printData.put("ds_location_name", end_address);
						}
					}
					cursor.close();
				}
			}
		}
		return printData;
	}

	/**
	 * Maps null to "0" so that absent amounts print as zero.
	 */
	private String getStringNumber(Object o) {
		if (o == null) {
			return "0";
		}
		return o.toString();
	}

	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread that builds this
	 * PrintService, so that thread needs a Looper. Code 101 sets the shared isConnected to true,
	 * 102 and 103 set it to false, and other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				isConnected = true;
				Toast.makeText(context, "连接成功", Toast.LENGTH_SHORT).show();
				break;
			case 102:
				isConnected = false;
				Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
				break;
			case 103:
				isConnected = false;
				Toast.makeText(context, "连接关闭", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Spells a whole amount in capital Chinese numerals with units. Inputs run from 0 to 9 digits,
	 * since ss holds nine units; a tenth digit, or a minus sign, throws. Example: 105 becomes
	 * "壹零伍", then "壹佰零拾伍元", then "壹佰伍元"; 100000 becomes "壹拾万元".
	 */
	public String buildChinaNumber(int d) {
		// str maps a digit to its numeral. ss gives the unit for each position counted from the
		// right, so ss[0] is the ones unit.
		String str[] = { "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖" };
		String ss[] = { "元", "拾", "佰", "仟", "万", "拾", "佰", "仟", "亿" };
		String s = String.valueOf(d);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			String index = String.valueOf(s.charAt(i));
			sb = sb.append(str[Integer.parseInt(index)]);
		}
		String sss = String.valueOf(sb);
		// Inserts units from the right end leftward. Inserting at j leaves every position before j
		// unchanged, so each unit lands right after its digit, with i counting positions from the
		// right.
		for (int i = 0, j = sss.length(); j > 0; i++, j--) {
			sb = sb.insert(j, ss[i]);
		}
		String result = sb.toString();
		// Each pass drops the first 零 together with the one character after it, which is its unit,
		// but 万 and 元 stand for their whole group and stay (万 not right after 亿). Example: "玖零元"
		// becomes "玖元". An input of 0 leaves "元", and the check below turns it into "零".
		while (result != null && result.indexOf("零") > -1) {
			if (result.indexOf("零") == result.length()) {// 在最后一位
				result = result.substring(0, result.length() - 2);
			} else {
				// Example 100000: the text starts as 壹拾零万零仟零佰零拾零元. The first pass drops 零 but
				// keeps 万, giving 壹拾万零仟零佰零拾零元. Later passes remove 零仟, 零佰 and 零拾, and finally the
				// 零 before 元.
				int index = result.indexOf("零");
				String str1 = result.substring(0, index);
				String str2 = "";
				if (index < result.length() - 1) {
					str2 = result.substring(index + 2);
					String unit = result.substring(index + 1, index + 2);
					if ("元".equals(unit) || ("万".equals(unit) && !str1.endsWith("亿"))) {
						str2 = unit + str2;
					}
				}
				result = str1 + str2;
			}
		}
		if (result == null || "".equals(result) || "元".equals(result)) {
			result = "零";
		}
		return result;
	}

	/**
	 * Releases only the brand-2 connection, since brand-1 connections are closed inside printDoc
	 * and printLmsOrderAndLabel. Setting printerInstance to null means openPrinter must run again
	 * before the next brand-2 print.
	 */
	public void colosePrinter() {
		if (printerInstance != null) {
			printerInstance.closeConnection();
			printerInstance = null;
		}
	}
}
