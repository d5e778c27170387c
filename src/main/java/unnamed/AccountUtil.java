/*
 * Static helpers for the trading account flow. openPage loads a stored phone number and key into
 * accountArgs once, then picks a verify, register or login screen by code type and by whether a
 * number was found. A shared session record is set with setSession, checked, copied field by field
 * by buildSession and dropped by reset; setSession must come before buildSession. A shared
 * calendar is filled from server date strings and read when building day-offset date strings. The
 * rest are string helpers that mask, trim and format numbers, and that map codes to display names
 * through two-column tables.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public final class AccountUtil {

	public static String[] authParams = new String[2];

	/**
	 * Null until the first openPage call, which fills it only while it is null. It then holds no
	 * elements, {tel} or {tel, key}.
	 */
	public static String[] accountArgs;

	/**
	 * Null means no session. buildSession reads from it without a null check.
	 */
	private static DataRecord tradeSession;
	
	/**
	 * Keys copied from the session into every record that buildSession creates.
	 */
	private static String[] fieldCodes = {"21010","1205","1207","1203","1005","1016","1030"};

	public static String[][] rows;

	/**
	 * Shared by setCalendarTime and formatDateOffset; if setCalendarTime never succeeds, it keeps
	 * the time of class loading.
	 */
	private static Calendar calendar = Calendar.getInstance();

	/**
	 * Each lookup table row is {code, display name}, searched in order with the first match
	 * winning.
	 */
	private static String[][] currencyNames = { { "0", "人民币" }, { "1", "美元" },
			{ "2", "港币" } };

	private static String[][] capitalFlowTypes = { { "0", "资金转入" },
			{ "1", "资金转出" }, { "2", "余额查询" } };

	private static String[][] businessTypes = { { "0", "买入" }, { "1", "卖出" },
			{ "2", "转托管" }, { "3", "配股" }, { "4", "撤买" }, { "5", "认购" },
			{ "6", "撤卖" }, { "7", "转股" }, { "8", "红利" }, { "9", "手续费" },
			{ "10", "申购" }, { "11", "赎回" }, { "12", "行权" }, { "13", "行权撤单" },
			{ "18", "撤单" }, { "19", "未知类别" }, { "20", "配股缴款" }, { "21", "转债转股" },
			{ "22", "转债回售" }, { "23", "新股申购" }, { "24", "新股缴款" }, { "25", "融资" },
			{ "26", "认购" }, { "27", "认估" }, { "28", "指定交易" }, { "29", "解除指定" },
			{ "30", "预受要约" }, { "31", "解除预受" }, { "32", "回购解除" }, { "33", "回购指定" },
			{ "34", "配债" }, { "35", "配售缴款" }, { "36", "配售放弃" }, { "37", "对方买入" },
			{ "38", "本方买入" }, { "39", "即时买入" }, { "40", "五档买入" }, { "41", "融券" },
			{ "42", "配号" }, { "43", "配售" }, { "44", "送股" }, { "45", "兑付" },
			{ "46", "托管转入" }, { "47", "托管转出" }, { "48", "调账转入" },
			{ "49", "调账转出" }, { "50", "成本调整" }, { "51", "费用返还" } };

	/**
	 * Several codes share a prefix: "2" and "4" give SZ, "3" and "5" give SH.
	 */
	private static String[][] exchangeCodes = { { "2", "SZ" }, { "3", "SH" },
			{ "4", "SZ" }, { "5", "SH" }, { "12", "OF" } };

	private static String[][] cancelableFlags = { { "0", "不可撤" }, { "1", "可撤" } };

	private static String[][] accountTypes = { { "0", "资金账户" },
			{ "1", "客户号" }, { "2", "深圳A股" }, { "3", "上海A股" }, { "4", "深圳B股" },
			{ "5", "上海B股" }, { "6", "深圳国债" }, { "7", "上海国债" }, { "8", "深圳创业" },
			{ "9", "A股特别转让" }, { "10", "B股特别转让" }, { "50", "其他类别账号" } };

	public static void openPage(BaseCanvas canvas, String codeType,
			String extra) {
		if (accountArgs == null) {
			Hashtable hashtable = ResourceProperties.loadProperties("u");
			String tel = (String) hashtable.get("tel");
			String key = (String) hashtable.get("key");

			// Only an 11-character number counts, and an empty key counts as absent. A key without
			// a number is dropped, because only the tel branch stores it.
			if (tel != null && tel.length() != 11) {
				tel = null;
			}
			
			if (key != null && key.length() == 0) {
				key = null;
			}
			
			if (tel != null){
				if ( key != null ) {
					accountArgs = new String[]{ tel, key };
				} else {
					accountArgs = new String[]{ tel };
				}
			} else {
				accountArgs = new String[0];
			}
		}
		
		// With a stored number each screen is built with the true flag. "2", "3" and "4" pick
		// specific screens, any other code falls through to PhoneVerifyScreen2, and a null
		// codeType throws.
		if (accountArgs.length > 0) {
			if (codeType.equals("2")) {
				PhoneVerifyScreen verifyScreen = new PhoneVerifyScreen(true, extra);
			
				canvas.setScene(verifyScreen);
			} else if (codeType.equals("3")) {
				PhoneRegisterScreen registerScreen = new PhoneRegisterScreen(true);
		
				canvas.setScene(registerScreen);
			} else if (codeType.equals("4")) {
				RegisterScreen2 bindScreen = new RegisterScreen2(true);
			
				canvas.setScene(bindScreen);
			} else {
				PhoneVerifyScreen2 loginScreen = new PhoneVerifyScreen2(true);
		
				canvas.setScene(loginScreen);
			}
		} else {
			if (codeType.equals("2")) {
				PhoneVerifyScreen verifyScreen = new PhoneVerifyScreen(extra);
				
				canvas.setScene(verifyScreen);
			} else if (codeType.equals("3")) {
				PhoneRegisterScreen registerScreen = new PhoneRegisterScreen();
			
				canvas.setScene(registerScreen);
			}
			else if (codeType.equals("4")) {
				RegisterScreen2 bindScreen = new RegisterScreen2();
		
				canvas.setScene(bindScreen);
			} else {
				PhoneVerifyScreen2 loginScreen = new PhoneVerifyScreen2();
				
				canvas.setScene(loginScreen);
			}
		}
	}

	public static boolean hasSession() {
		return tradeSession != null ? true : false;
	}

	public static void setSession(DataRecord session) {
		tradeSession = session;
	}

	/**
	 * Copies the value of each of the seven field codes from the current session into a new record
	 * named by the argument. It throws NullPointerException if no session was set.
	 */
	public static DataRecord buildSession(String name) {
		DataRecord record = new DataRecord(name);

		for (int i = 0; i < fieldCodes.length; ++i) {
			record.put(fieldCodes[i], tradeSession.get(fieldCodes[i]));
		}

		return record;
	}
	
	/**
	 * Also resets Packet, so protocol state is cleared together with the session and rows.
	 */
	public static void reset() {
		Packet.reset();
		tradeSession = null;
		rows = null;
	}

	public static void openMoneyPage(BaseCanvas canvas) {
		// Takes the true-flag screen only when the selected watchlist entry has exactly three
		// elements and its second is non-empty. AppState.accountIndex must be within the array.
		if ( AccountTable.watchlists[AppState.accountIndex].length == 3
			&& !AccountTable.watchlists[AppState.accountIndex][1].equals("") ) {
			RegisterScreen registerScreen = new RegisterScreen(true);
			canvas.setScene(registerScreen);	
		} else {
			RegisterScreen registerScreen = new RegisterScreen();
			canvas.setScene(registerScreen);
		}
	}

	/**
	 * Reads the year from date characters 0-3, the month from 4-5 (minus 1 because Calendar months
	 * start at 0), the day from 6-7 and the hour from time characters 0-1. Any parse or index
	 * error is swallowed, leaving the fields already set in place.
	 */
	public static void setCalendarTime(String date, String time) {
		try {
			calendar.set(1, Integer.parseInt(date.substring(0, 4)));
			calendar.set(2, Integer.parseInt(date.substring(4, 6)) - 1);
			calendar.set(5, Integer.parseInt(date.substring(6, 8)));
			calendar.set(11, Integer.parseInt(time.substring(0, 2)));
			calendar.set(12, Integer.parseInt(date.substring(3, 5)));
			calendar.set(13, Integer.parseInt(date.substring(6, 8)));
		} catch (Throwable e) {
		}

	}

	/**
	 * Copies year, month, day, hour, minute and second into a fresh calendar, so milliseconds stay
	 * current, then shifts it by whole days. The cast to long keeps -30 days (-2,592,000,000 ms)
	 * from overflowing int. The result is year*10000 + month*100 + day, an eight-digit yyyyMMdd
	 * string for four-digit years.
	 */
	private static String formatDateOffset(int days) {
		Calendar offsetCalendar = Calendar.getInstance();
		int[] fields = new int[] { 1, 2, 5, 11, 12, 13 };

		for (int i = 0; i < fields.length; ++i) {
			offsetCalendar.set(fields[i], calendar.get(fields[i]));
		}

		offsetCalendar.setTime(new Date(offsetCalendar.getTime().getTime() + (long) days * 24L
				* 3600L * 1000L));
		return String.valueOf(offsetCalendar.get(1) * 10000 + (offsetCalendar.get(2) + 1) * 100
				+ offsetCalendar.get(5));
	}

	public static String getDateThirtyDaysAgo() {
		return formatDateOffset(-30);
	}

	public static String getToday() {
		return formatDateOffset(0);
	}

	/**
	 * Keeps the first two and last two characters: "1234567" becomes "12***67" and "12345" becomes
	 * "12*45". Strings of four characters or fewer come back unchanged.
	 */
	public static String maskMiddle(String text) {
		StringBuffer buffer = new StringBuffer(text.length());

		for (int i = 0; i < text.length(); ++i) {
			if (i >= 2 && i <= text.length() - 3) {
				buffer.append('*');
			} else {
				buffer.append(text.charAt(i));
			}
		}

		return buffer.toString();
	}

	/**
	 * Strips trailing '0' characters only when a dot is present: "1.500" becomes "1.5" and "0.00"
	 * becomes "" through the "0." check. A string with no dot is returned as is, e.g. "100".
	 */
	public static String trimZeros(String value) {
		int dotIndex = value.indexOf(".");
		if (dotIndex == -1) {
			return value;
		} else {
			while (value.charAt(value.length() - 1) == 48) {
				value = value.substring(0, value.length() - 1);
			}
			if (value.equals("0.") || value.equals(".")) {
				value = "";
			}

			return value;
		}
	}

	/**
	 * Keeps at most three characters after the dot, using the local count of 3: "3.14159" gives
	 * "3.141" and "2.5" is returned as is.
	 */
	public static String truncateDecimals(String value, int digits) {
		int dotIndex = value.indexOf(".");
		byte decimals = 3;
		if (dotIndex == -1) {
			return value;
		} else {
			return dotIndex + 1 + decimals < value.length() ? value.substring(0, dotIndex + 1
					+ decimals) : value;
		}
	}

	/**
	 * Formats the first value that is not zero to at most three decimals
	 * without trailing zeros; returns "0" when both are zero.
	 */
	public static String formatAmount(String first, String second) {
		String[] values = new String[] { first, second };

		// Inputs are tried in order. Spelled-out zeros become "0" and the loop moves to the next
		// input.
		for (int i = 0; i < 2; ++i) {
			if (values[i].equals("0") || values[i].equals("0.0")
					|| values[i].equals("0.00") || values[i].equals("0.000")) {
				values[i] = "0";
			} else {
				String value = values[i];
				if (value == null || value.length() == 0) {
					value = "-";
				}

				int dotIndex = value.indexOf(".");
				// Input with no dot is returned untouched, e.g. "12" stays "12".
				if (dotIndex < 0) {
					return value;
				}

				String truncated;
				// A leading dot gives "0", e.g. ".5" ends as "0". Otherwise at most three decimals
				// are kept: "1.23456" becomes "1.234".
				if (dotIndex == 0) {
					truncated = "0";
				} else if (value.length() - dotIndex > 4) {
					truncated = value.substring(0, dotIndex + 4);
				} else {
					truncated = value;
				}

				int decimals = truncated.length() - dotIndex - 1;
				int zeros = 0;
				// Counts trailing zeros among the decimals: "1.200" has 2 and becomes "1.2".
				// "5.000" first becomes "5.", and the next check drops the dot to give "5".
				for (int j = 0; j < decimals
						&& truncated.substring(truncated.length() - 1 - j,
								truncated.length() - j).equals("0"); ++j) {
					zeros++;
				}

				String result = truncated.substring(0, truncated.length() - zeros);
				if (result.length() == result.indexOf(".") + 1) {
					result = result.substring(0, result.length() - 1);
				}

				values[i] = result;
				// The condition holds for every result, so any non-zero input returns here. The
				// final return is reached only when both inputs are zero spellings, and it then
				// gives "0".
				if (result.indexOf(".") == -1 || !result.equals("0")) {
					return result;
				}
			}
		}

		return values[1];
	}

	/**
	 * Linear scan matching column 0 that returns the requested column of the first match, or ""
	 * when no row matches.
	 */
	private static String lookup(String[][] table, String key, int keyColumn, int column) {
		for (int i = 0; i < table.length; ++i) {
			if (table[i][0].equals(key)) {
				return table[i][column];
			}
		}

		return "";
	}

	public static int getColorForFlag(int flag) {
		// 0xFFFF00 for flag 0, 0xFFFFFF for any other flag.
		return flag == 0 ? 16776960 : 16777215;
	}

	public static String getCurrencyName(String code) {
		return lookup(currencyNames, code, 0, 1);
	}

	public static String getCapitalFlowName(String code) {
		return lookup(capitalFlowTypes, code, 0, 1);
	}

	public static String getBusinessName(String code) {
		return lookup(businessTypes, code, 0, 1);
	}

	public static String getExchangeName(String code) {
		return lookup(exchangeCodes, code, 0, 1);
	}

	public static String getCancelableName(String code) {
		return lookup(cancelableFlags, code, 0, 1);
	}

	/**
	 * One row per input code, in input order. A known code gives {code, name}; an unknown one
	 * gives {"", ""}, because both lookups return "".
	 */
	public static String[][] buildAccountRows(String[] codes) {
		Vector keys = new Vector();
		Vector names = new Vector();

		for (int i = 0; i < codes.length; ++i) {
			keys.addElement(lookup(accountTypes, codes[i], 0, 0));
			names.addElement(lookup(accountTypes, codes[i], 0, 1));
		}

		String[][] result = new String[keys.size()][2];

		for (int i = 0; i < result.length; ++i) {
			result[i][0] = (String) keys.elementAt(i);
			result[i][1] = (String) names.elementAt(i);
		}

		return result;
	}

	public static String getAccountTypeName(String code) {
		return lookup(accountTypes, code, 0, 1);
	}
}
