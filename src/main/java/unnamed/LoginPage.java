/*
 * Builds a broker login form and then drives the chain of server requests that follows a
 * successful login. onEnter sizes the parallel fieldTypes and fieldValues arrays from
 * AccountTable.deviceId and fills them from the seat, account and market tables; filterValue,
 * paint and generateVerifyCode rewrite fieldValues as the user edits. onResult dispatches UI
 * events, and submitLogin validates the fields and sends the login request. onResponse branches on
 * RequestSender.getPriority(), whose values 0 to 3 are the same numbers the send methods pass to
 * sendWithCode. Login leads to an account request (2) or straight to a session request (1); that
 * leads to a table request (3), whose parsing sets pendingInit so paintOverlay switches to the
 * trade menu.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class LoginPage extends StockPage {
	private StatusBar titleBar;

	private SoftKeyBar commandBar;

	private ChoiceList selectionForm;

	private AlertScreen messageBox;

	/**
	 * One entry per label, parallel to fieldValues. getFieldText treats type 3 as a list whose
	 * fieldValues entry is a String[] indexed by selectionForm.selections.
	 */
	private int[] fieldTypes;

	private Object[] fieldValues;

	/**
	 * Handed to selectionForm.setInitialSelection in onEnter.
	 */
	private int initialSelection = 1;

	/**
	 * Set on event 1011; paint reads its value back on the next repaint.
	 */
	private NumberInputForm pickerView;

	/**
	 * Set in onResponse from the login reply before sendOpenAccount sends it, as is seatCode.
	 */
	private String clientNo;

	private String seatCode;

	/**
	 * Parallel to the field-1 options, so seatCodes[selections[1]] is the seat code that gets
	 * sent. onEnter replaces it when fromSavedMarkets is set, and filterValue writes into it.
	 */
	private String[] seatCodes;

	/**
	 * Real account codes; the field itself shows masked copies.
	 */
	private String[] stockCodes;

	/**
	 * Read at the field-2 selection when submitLogin builds the request.
	 */
	private String[] clientCodes;

	private boolean fromSavedMarkets;

	private SelectMenu actionMenu;

	private ButtonBar adBanner;

	/**
	 * Kept so field 0 can be restored after submitLogin replaces it with a progress text.
	 */
	private String brokerName;

	/**
	 * The four digits last generated; submitLogin compares field 5 with it.
	 */
	private String dynamicCode;

	/**
	 * Rows of {code, label}. The labels fill the field-1 options and the codes are what gets sent.
	 */
	private String[][] marketTable;

	private String[] menuItems;

	/**
	 * Set once the server tables are parsed; paintOverlay then leaves this page.
	 */
	private boolean pendingInit;

	private Random random;

	private static String shareholderCode;

	public static String sessionFlag;

	/**
	 * Each serverKeysX/serverValuesX pair holds the parallel keys and values of one parsed server
	 * table. All pairs are cleared before each table request.
	 */
	public static String[] serverValuesA;

	public static String[] serverKeysA;

	public static String[] serverValuesB;

	public static String[] serverKeysB;

	public static String[] serverValuesC;

	public static String[] serverKeysC;

	public static String[] serverValuesD;

	public static String[] serverKeysD;

	public static String[] serverValuesE;

	public static String[] serverKeysE;

	public static String[] serverValuesF;

	public static String[] serverKeysF;

	public static String[] serverValuesG;

	public static String[] serverKeysG;

	public static String[] serverValuesH;

	public static String[] serverKeysH;

	public static String[] serverValuesI;

	public static String[] serverKeysI;

	/**
	 * Opens the login form. Field 0 shows the broker name and is always locked. Fields 1 and 2 are
	 * the seat and account pickers. Field 3 is the trade password, and any fields after it depend
	 * on AccountTable.deviceId.
	 */
	public LoginPage() {
	    super(3017);
	    marketTable = new String[][] { { "0", "\u8d44\u91d1\u8d26\u6237" },
		    { "1", "\u5ba2\u6237\u53f7" },
		    { "3", "\u4e0a\u6d77A\u80a1" },
		    { "5", "\u4e0a\u6d77B\u80a1" },
		    { "2", "\u6df1\u5733A\u80a1" },
		    { "4", "\u6df1\u5733B\u80a1" },
		    { "9", "A\u80a1\u7279\u522b\u8f6c\u8ba9" },
		    { "10", "B\u80a1\u7279\u522b\u8f6c\u8ba9" } };
	    menuItems = new String[] { "\u59d4\u6258\u767b\u5165",
		    "\u9009\u8425\u4e1a\u90e8",
		    "\u5220\u9664\u8d26\u53f7",
		    "\u5238\u5546\u9009\u62e9" };
	    pendingInit = false;
	}

	/**
	 * Sets the same defaults as the no-argument constructor and keeps the caller's tables. The
	 * seatCodes array is stored by reference, so filterValue's writes into it reach the caller's
	 * array.
	 */
	public LoginPage(String[] seatCodes, String[] stockCodes,
		String[] clientCodes, int initialSelection,
		boolean fromSavedMarkets) {
	    super(3017);
	    marketTable = new String[][] { { "0", "\u8d44\u91d1\u8d26\u6237" },
		    { "1", "\u5ba2\u6237\u53f7" },
		    { "3", "\u4e0a\u6d77A\u80a1" },
		    { "5", "\u4e0a\u6d77B\u80a1" },
		    { "2", "\u6df1\u5733A\u80a1" },
		    { "4", "\u6df1\u5733B\u80a1" },
		    { "9", "A\u80a1\u7279\u522b\u8f6c\u8ba9" },
		    { "10", "B\u80a1\u7279\u522b\u8f6c\u8ba9" } };
	    menuItems = new String[] { "\u59d4\u6258\u767b\u5165",
		    "\u9009\u8425\u4e1a\u90e8",
		    "\u5220\u9664\u8d26\u53f7",
		    "\u5238\u5546\u9009\u62e9" };
	    pendingInit = false;
	    this.seatCodes = seatCodes;
	    this.stockCodes = stockCodes;
	    this.clientCodes = clientCodes;
	    this.initialSelection = initialSelection;
	    this.fromSavedMarkets = fromSavedMarkets;
	}

	public final void onEnter() {
	    titleBar = new StatusBar(AppState.navButtonA, "\u767b\u5f55\u59d4\u6258",
		    false);
	    addChild(titleBar);
	    commandBar = new SoftKeyBar(1000, AppState.navButtonB, "\u83dc\u5355",
		    "\u53d6\u6d88");
	    addChild(commandBar);
	    // The label count fixes the field count: four by default, five for deviceId "2" or "3",
	    // six for "4". fieldTypes entries 4 and 5 are only set for those devices.
	    String[] labels;
	    if (AccountTable.deviceId.equals("2")) {
		labels = new String[] { "\u59d4\u6258\u5238\u5546",
			"\u8d26\u53f7\u7c7b\u578b",
			"\u4ea4\u6613\u8d26\u53f7",
			"\u4ea4\u6613\u5bc6\u7801",
			"\u901a\u8baf\u5bc6\u7801" };
	    } else if (AccountTable.deviceId.equals("3")) {
		labels = new String[] { "\u59d4\u6258\u5238\u5546",
			"\u8d26\u53f7\u7c7b\u578b",
			"\u4ea4\u6613\u8d26\u53f7",
			"\u4ea4\u6613\u5bc6\u7801",
			"\u8ba4\u8bc1\u53e3\u4ee4" };
	    } else if (AccountTable.deviceId.equals("4")) {
		labels = new String[] { "\u59d4\u6258\u5238\u5546",
			"\u8d26\u53f7\u7c7b\u578b",
			"\u4ea4\u6613\u8d26\u53f7",
			"\u4ea4\u6613\u5bc6\u7801",
			"\u9a8c\u8bc1\u65b9\u5f0f",
			"\u9a8c\u8bc1\u8f93\u5165" };
	    } else {
		labels = new String[] { "\u59d4\u6258\u5238\u5546",
			"\u8d26\u53f7\u7c7b\u578b",
			"\u4ea4\u6613\u8d26\u53f7",
			"\u4ea4\u6613\u5bc6\u7801" };
	    }
	    fieldTypes = new int[labels.length];
	    fieldValues = new Object[labels.length];
	    fieldTypes[0] = 0;
	    // A seat list is shown when there is more than one seat or when the saved market table is
	    // used.
	    if ((seatCodes != null && seatCodes.length > 1) || fromSavedMarkets)
		fieldTypes[1] = 3;
	    else
		fieldTypes[1] = 0;
	    if (stockCodes != null && stockCodes.length > 1)
		fieldTypes[2] = 3;
	    else
		fieldTypes[2] = 0;
	    fieldTypes[3] = 1;
	    if (AccountTable.deviceId.equals("2")
		    || AccountTable.deviceId.equals("3"))
		fieldTypes[4] = 1;
	    else if (AccountTable.deviceId.equals("4")) {
		// Field 4 holds two options built by generateVerifyCode, which must run after fieldValues
		// exists. Field 5 is the typed input.
		fieldTypes[4] = 3;
		fieldTypes[5] = 0;
		generateVerifyCode();
	    }
	    // The broker name is copied to brokerName so failed logins can put it back in field 0.
	    fieldValues[0] = AppState.updateUrl;
	    brokerName = (String) fieldValues[0];
	    selectionForm = new ChoiceList(AppState.backButton, this, labels,
		    fieldTypes, fieldValues, 1000);
	    selectionForm.setInitialSelection(initialSelection);
	    if (AppState.updateUrl.equals("\u4e2d\u5c71\u8bc1\u5238")
		    || AccountTable.deviceId.equals("2"))
		selectionForm.inputEnabled = true;
	    addAndActivateChild(selectionForm);
	    if (AppState.layoutType == 1) {
		adBanner = new ButtonBar(AppState.navButtonS, 7000);
		addChild(adBanner);
	    }
	    // Progress popup shown during every request.
	    pendingPage = new ProgressBar();
	    addChild(pendingPage);
	    selectionForm.locked[0] = true;
	    // The seat field lists every market label, and seatCodes is swapped for the matching codes
	    // so seatCodes[selections[1]] gives the code behind the chosen label. AppState.marketTable
	    // overrides the built-in table when present.
	    if (fromSavedMarkets) {
		if (AppState.marketTable != null) {
		    marketTable = AppState.marketTable;
		}
		String[] options1 = new String[marketTable.length];
		String[] index1 = new String[marketTable.length];
		for (int indexy = 0; indexy < marketTable.length; indexy++) {
		    options1[indexy] = marketTable[indexy][1];
		    index1[indexy] = marketTable[indexy][0];
		}
		fieldValues[1] = options1;
		seatCodes = index1;
	    }
	    if (!fromSavedMarkets && seatCodes != null) {
		String[] options = new String[seatCodes.length];
		System.arraycopy(seatCodes, 0, options, 0, seatCodes.length);
		// Each seat code is replaced by its market label, and a code with no row in marketTable is
		// shown as is. For example, {"3","7"} shows the label for "3" followed by "7".
		for (int i = 0; i < options.length; i++) {
		    for (int indexx = 0; indexx < marketTable.length; indexx++) {
			if (options[i].equals(marketTable[indexx][0])) {
			    options[i] = marketTable[indexx][1];
			    break;
			}
		    }
		}
		// A single seat is shown as a plain locked string instead of a list.
		if (options.length > 1) {
		    fieldValues[1] = options;
		} else {
		    fieldValues[1] = options[0];
		    selectionForm.locked[1] = true;
		}
	    } else if (!fromSavedMarkets)
		selectionForm.locked[1] = true;
	    if (stockCodes != null) {
		String[] options2 = new String[stockCodes.length];
		System.arraycopy(stockCodes, 0, options2, 0, stockCodes.length);
		// Only the displayed copy is masked. getFieldText(2) reads the unmasked stockCodes
		// whenever they are given.
		for (int i2 = 0; i2 < options2.length; i2++)
		    options2[i2] = AccountUtil.maskMiddle(options2[i2]);
		// Follows the same single-entry rule as the seat field.
		if (options2.length > 1) {
		    fieldValues[2] = options2;
		} else {
		    fieldValues[2] = options2[0];
		    selectionForm.locked[2] = true;
		}
		super.drawMode = 2;
	    } else if (!fromSavedMarkets)
		selectionForm.locked[2] = true;
	    // With no tables at all, field 1 shows a prompt, and event 1006 opens the info dialog
	    // instead of submitting.
	    if (seatCodes == null && stockCodes == null && clientCodes == null)
		fieldValues[1] = "\u8bf7\u5148\u9009\u62e9\u8425\u4e1a\u90e8";
	    // onResult matches the selected text against these same strings, so menuItems and those
	    // comparisons must stay identical.
	    actionMenu = new SelectMenu(this, 3062, 3000);
	    actionMenu.resetScroll(0);
	    actionMenu.setItems(menuItems, false);
	}

	/**
	 * Builds two options for field 4. Option 0 shows a fresh four-digit code, also kept in
	 * dynamicCode; option 1 is a fixed label. For digits 4, 0, 7, 1, dynamicCode is "4071" and
	 * option 0 ends in "4071)".
	 */
	private void generateVerifyCode() {
	    // Created on first use and reused for every later code.
	    if (random == null)
		random = new Random();
	    dynamicCode = "";
	    String[] result = { "\u9a8c\u8bc1\u7801(", "\u52a8\u6001\u53e3\u4ee4" };
	    for (int intNumber = 0; intNumber < 4; intNumber++) {
		int num = Math.abs(random.nextInt()) % 10;
		result[0] = String.valueOf(result[0]) + num;
		dynamicCode = String.valueOf(dynamicCode) + num;
	    }
	    result[0] = String.valueOf(result[0]) + ")";
	    fieldValues[4] = result;
	}

	/**
	 * Restarts the progress popup and sends session request "11154" under code 1. onResponse
	 * answers that reply with the table request.
	 */
	private void hasToolbar() {
	    pendingPage.stopAnimation();
	    pendingPage.startAnimation();
	    addPopup(pendingPage);
	    DataRecord session = AccountUtil.buildSession("11154").put("1206",
		    "0").put("1277", "40");
	    Packet[] packets = { new Packet(session.toBytes()) };
	    sendWithCode(new PacketBuilder(packets, 21000, super.state), 1);
	}

	/**
	 * Sends request "13006" under code 2 with the current account's watchlist entries, seatCode,
	 * clientNo and the field-2 account twice. seatCode and clientNo must already be set, which
	 * onResponse does before calling this. An empty reply then leads to hasToolbar.
	 */
	private void sendOpenAccount() {
	    pendingPage.stopAnimation();
	    pendingPage.startAnimation();
	    addPopup(pendingPage);
	    DataRecord record = new DataRecord("13006").put(
		    "2002",
		    AccountTable.watchlists[AppState.accountIndex][0])
		    .put(
			    "2007",
			    AccountTable.watchlists[AppState.accountIndex][1])
		    .put("1021", seatCode).put("1016", getFieldText(2)).put(
			    "1019", getFieldText(2)).put("1005", clientNo);
	    Packet[] packets = { new Packet(record.toBytes()) };
	    sendWithCode(new PacketBuilder(packets, 21000, super.state), 2);
	}

	/**
	 * Returns "" for a null value or an empty choice list. When stockCodes is given, field 2
	 * always reads the real code from stockCodes, not the masked display text.
	 */
	private String getFieldText(int index) {
	    if (fieldValues[index] == null)
		return "";
	    if (fieldTypes[index] == 3) {
		String[] options;
		if (stockCodes != null && index == 2)
		    options = stockCodes;
		else
		    options = (String[]) fieldValues[index];
		if (options.length == 0)
		    return "";
		return options[selectionForm.selections[index]];
	    }
	    if (stockCodes != null && index == 2)
		return stockCodes[selectionForm.selections[2]];
	    return (String) fieldValues[index];
	}

	/**
	 * newValueIndex is returned unchanged. For field 1 it indexes the seat labels shown in that
	 * field.
	 */
	public final int filterValue(int index, int newValueIndex) {
	    // For field 1, fieldValues[1] must hold a String[], which is the multi-seat case.
	    if (index == 1) {
		String value = ((String[]) fieldValues[1])[newValueIndex];
		String v2 = getFieldText(2);
		// Any leading "A" or "C" is removed first, then the prefix for the new seat is added: the
		// label of market code "3" gives "A", that of code "5" gives "C", and any other gives
		// none. So "A12345" becomes "C12345" for the code-5 label and "12345" for code "2".
		if (v2.startsWith("A") || v2.startsWith("C"))
		    fieldValues[2] = v2 = v2.substring(1);
		if (value.indexOf("\u4e0a\u6d77A\u80a1") >= 0)
		    fieldValues[2] = "A" + v2;
		else if (value.indexOf("\u4e0a\u6d77B\u80a1") >= 0)
		    fieldValues[2] = "C" + v2;
	    } else if (!fromSavedMarkets && index == 2) {
		// The new field-2 index is used as a row of AccountTable.alarmRules, whose column 0 holds
		// a seat code, since onResponse stores rows as seat, shareholder, client. Field 1 then
		// shows that seat's label, and seatCodes gets its code at the current field-1 selection.
		// If nothing matches, both stay unchanged.
		for (int i = 0; i < marketTable.length; i++) {
		    if (AccountTable.alarmRules[newValueIndex][0]
			    .equals(marketTable[i][0])) {
			fieldValues[1] = marketTable[i][1];
			seatCodes[selectionForm.selections[1]] = marketTable[i][0];
			break;
		    }
		}
	    } else if (AccountTable.deviceId.equals("4") && index == 4)
		generateVerifyCode();
	    return newValueIndex;
	}

	public final String mapString(int index, String newValue) {
	    // Returning null rejects the edit: values longer than 20 characters, or clearing field 1
	    // while it reads "A" or "C".
	    if (newValue.length() > 20)
		return null;
	    if (index == 1
		    && newValue.length() == 0
		    && (((String) getFieldText(1)).equals("A")
		    || ((String) getFieldText(1)).equals("C")))
		return null;
	    return newValue;
	}

	public final void paint(Graphics g) {
	    // The picker's value goes into whichever field has focus at this page's next repaint. The
	    // picker is then dropped so this happens only once.
	    if (pickerView != null) {
		fieldValues[selectionForm.focusIndex] = pickerView.value;
		pickerView = null;
	    }
	    super.paint(g);
	}

	public final void paintOverlay(Graphics g) {
	    // The scene switch for pendingInit runs at paint time. The idle monitor is told first,
	    // this page is removed, then KeepAliveTask and a new TradeMenuScreen are set in that
	    // order. Clearing the flag stops it from repeating.
	    if (pendingInit) {
		IdleTimeoutMonitor.getInstance().onScreenChanged(super.canvas);
		super.canvas.removeScene(this, true);
		super.canvas.setScene(KeepAliveTask.getInstance());
		super.canvas.setScene(new TradeMenuScreen());
		pendingInit = false;
	    }
	    super.paintOverlay(g);
	}

	public final void onResponse(ResponseData response) {
	    super.onResponse(response);
	    // Every reply first hides the progress popup.
	    pendingPage.stopAnimation();
	    removePopup(pendingPage);
	    Packet[] packets = response.getFoItems();
	    // Reply to the account request: an empty record continues to hasToolbar, and a non-empty
	    // one is shown as error text.
	    if (RequestSender.getPriority() == 2 && packets != null) {
		Packet packet = packets[0];
		DataRecord record = DataRecord.parse(packet.getData());
		if (!record.isEmpty()) {
		    fieldValues[0] = brokerName;
		    messageBox = new AlertScreen(record.getDefault());
		    messageBox.setSimple(true);
		    super.canvas.setScene(messageBox);
		    AccountUtil.setSession(null);
		} else
		    hasToolbar();
	    } else if (packets == null) {
		// No packets means the connection failed: field 0 gets the broker name back and the
		// session is cleared.
		fieldValues[0] = brokerName;
		messageBox = new AlertScreen("\u3000\u3000\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\u3002");
		messageBox.setSimple(true);
		super.canvas.setScene(messageBox);
		AccountUtil.setSession(null);
	    } else {
		Packet packet = packets[0];
		DataRecord record = DataRecord.parse(packet.getData());
		// An empty record means success for codes 0 and 1. The table reply (code 3) is parsed
		// whatever it holds.
		if (record.isEmpty()
			|| RequestSender.getPriority() == 3) {
		    if (RequestSender.getPriority() == 0) {
			// Session for later requests, built from the first reply row, the current account's
			// watchlist entry and the text of field 3.
			DataRecord session = new DataRecord(null).put("21010",
				record.getRowValue(0, "21010")).put("1205", "7")
				.put("1207", record.getRowValue(0, "1207")).put(
					"1203",
					AccountTable.watchlists[AppState.accountIndex][0])
				.put("1005", record.getRowValue(0, "1005")).put(
					"1016", record.getRowValue(0, "1016"))
				.put("1030", getFieldText(3));
			AccountUtil.setSession(session);
			AccountUtil.setCalendarTime(record.getRowValue(0,
				"1215"), record.getRowValue(0, "1216"));
			sessionFlag = record.getRowValue(0, "1403");
			// A missing 1403 value defaults to "0".
			if (sessionFlag == null)
			    sessionFlag = "0";
			shareholderCode = record.getRowValue(0, "1016");
			clientNo = record.getRowValue(0, "1005");
			// seatCodes is read at the current field-1 selection, so it must be non-null here.
			seatCode = seatCodes[selectionForm.selections[1]];
			// Without stockCodes, the seat, shareholder and client triple is added to
			// AccountTable.alarmRules unless an equal row exists. It copies into an array one row
			// longer and persists with saveField(25). Both paths then send the account request.
			// With stockCodes, the account request is skipped.
			if (stockCodes == null) {
			    boolean isin = false;
			    for (int i2 = 0; i2 < AccountTable.alarmRules.length; i2++) {
				if (seatCode
					.equals(AccountTable.alarmRules[i2][0])
					&& shareholderCode
						.equals(AccountTable.alarmRules[i2][1])
					&& clientNo
						.equals(AccountTable.alarmRules[i2][2])) {
				    isin = true;
				    break;
				}
			    }
			    if (!isin) {
				String[][] list1 = new String[AccountTable.alarmRules.length + 1][];
				System.arraycopy(AccountTable.alarmRules, 0,
					list1, 0,
					AccountTable.alarmRules.length);
				list1[list1.length - 1] = new String[] {
					seatCode, shareholderCode, clientNo };
				AccountTable.alarmRules = list1;
				AccountTable.saveField(25);
				sendOpenAccount();
			    } else
				sendOpenAccount();
			} else
			    hasToolbar();
		    } else if (RequestSender.getPriority() == 1) {
			// Each row keeps its 1021 and 1019 values, so 3 rows give a 3x2 array.
			int cnt = record.getRowCount();
			String[][] rows = new String[cnt][2];
			for (int j = 0; j < cnt; j++) {
			    rows[j][0] = record.getRowValue(j, "1021");
			    rows[j][1] = record.getRowValue(j, "1019");
			}
			AccountUtil.rows = rows;
			super.canvas.removeSceneById(3003, false);
			super.canvas.removeSceneById(3004, false);
			pendingPage.stopAnimation();
			pendingPage.startAnimation();
			addPopup(pendingPage);
			// All server tables are cleared before the request, so an id missing from the reply
			// leaves null rather than values from an earlier login.
			serverValuesA = serverKeysA = serverValuesB = serverKeysB = serverValuesC = serverKeysC = serverValuesD = serverKeysD = serverValuesE = serverKeysE = serverValuesF = serverKeysF = serverValuesG = serverKeysG = serverValuesH = serverKeysH = serverValuesI = serverKeysI = null;
			// The leading 15 is the number of table ids that follow it.
			DataRecord session = AccountUtil.buildSession("12064")
				.put(
					"1325",
					"15,11105,11133,11135,11141,11143"
						+ ",11137,11147,11151,11125"
						+ ",11149,11917,11909,11913,11907,11927");
			Packet[] packets2 = { new Packet(session.toBytes()) };
			sendWithCode(new PacketBuilder(packets2, 21000,
				super.state), 3);
		    } else if (RequestSender.getPriority() == 3) {
			int cnt = record.getRowCount();
			for (int i = 0; i < cnt; i++) {
			    // row format: id,count,key=value:...,key=value:...
			    String row = record.getRowValue(i, "1326");
			    // For "11133,2,a=x:1,b=y:2" this gives table id "11133" and count 2, then key "a"
			    // with value "x" (the text between = and :) and key "b" with "y". A row without
			    // the expected separators throws.
			    int dividerPos = row.indexOf(",");
			    String tableId = row.substring(0, dividerPos);
			    String row2 = row.substring(dividerPos + 1);
			    dividerPos = row2.indexOf(",");
			    int count = Integer.parseInt(row2.substring(0,
				    dividerPos));
			    int bracketPos;
			    String[] vals = new String[count];
			    String[] keys = new String[count];
			    String temp = row2.substring(dividerPos + 1);
			    for (int k = 0; k < count; k++) {
				dividerPos = temp.indexOf("=");
				bracketPos = temp.indexOf(":");
				int commaPos = temp.indexOf(",");
				vals[k] = keys[k] = "";
				String key = temp.substring(0, dividerPos);
				String val = temp.substring(dividerPos + 1,
					bracketPos);
				keys[k] = key;
				vals[k] = val;
				temp = temp.substring(commaPos + 1);
			    }
			    // Nine ids fill the static tables. 11151, 11927, 11917, 11909, 11913 and 11907 are
			    // parsed but kept nowhere, as is any unlisted id.
			    if (tableId.equals("11133")) {
				serverValuesA = vals;
				serverKeysA = keys;
			    } else if (tableId.equals("11105")) {
				serverValuesB = vals;
				serverKeysB = keys;
			    } else if (tableId.equals("11147")) {
				serverValuesC = vals;
				serverKeysC = keys;
			    } else if (tableId.equals("11135")) {
				serverValuesD = vals;
				serverKeysD = keys;
			    } else if (tableId.equals("11141")) {
				serverValuesE = vals;
				serverKeysE = keys;
			    } else if (tableId.equals("11143")) {
				serverValuesF = vals;
				serverKeysF = keys;
			    } else if (tableId.equals("11149")) {
				serverValuesG = vals;
				serverKeysG = keys;
			    } else if (tableId.equals("11151"))
				;
			    else if (tableId.equals("11125")) {
				serverValuesH = vals;
				serverKeysH = keys;
			    } else if (tableId.equals("11927"))
				;
			    else if (tableId.equals("11917"))
				;
			    else if (tableId.equals("11909"))
				;
			    else if (tableId.equals("11913"))
				;
			    else if (tableId.equals("11907"))
				;
			    else if (tableId.equals("11137")) {
				serverValuesI = vals;
				serverKeysI = keys;
			    }
			}
			// paintOverlay leaves this page on its next call.
			pendingInit = true;
		    }
		} else {
		    // Error reply: the record's default text is shown, field 0 regains the broker name and
		    // the session is cleared. Device "4" also gets a new code, so the next attempt must
		    // match that one.
		    fieldValues[0] = brokerName;
		    messageBox = new AlertScreen(record.getDefault());
		    messageBox.setSimple(true);
		    super.canvas.setScene(messageBox);
		    AccountUtil.setSession(null);
		    if (AccountTable.deviceId.equals("4"))
			generateVerifyCode();
		}
	    }
	}

	public final void onResult(Message event) {
	    // Event 1007 opens the action menu, and 1006 submits or opens the info dialog when no
	    // tables were given. 1008 calls replaceAllScenes(1000, false) and opens a HomeScreen, and
	    // 1011 opens a number picker that paint reads back. 3000 runs the chosen menu entry, and
	    // 7002 to 7005 are forwarded to the form.
	    if (event.getType() == 1007)
		super.canvas.setScene(actionMenu);
	    else if (event.getType() == 1006) {
		if (seatCodes == null && stockCodes == null && clientCodes == null)
		    showInfoDialog();
		else
		    submitLogin();
	    } else if (event.getType() == 1008) {
		super.canvas.replaceAllScenes(1000, false);
		super.canvas.setScene(new HomeScreen(1001));
	    } else if (event.getType() == 1011) {
		pickerView = null;
		pickerView = new NumberInputForm(2);
		super.canvas.setScene(pickerView);
	    } else if (event.getType() == 3000) {
		String item = actionMenu.getSelectedText();
		if (item.equals("\u59d4\u6258\u767b\u5165"))
		    submitLogin();
		else if (item.equals("\u9009\u8425\u4e1a\u90e8"))
		    showInfoDialog();
		else if (item.equals("\u5220\u9664\u8d26\u53f7"))
		    super.canvas.setScene(new DeleteAccountForm());
		else if (item.equals("\u5238\u5546\u9009\u62e9")) {
		    // The fourth entry removes this page before opening CouponListScreen.
		    super.canvas.removeScene(this, true);
		    super.canvas.setScene(new CouponListScreen(5500, true));
		}
	    } else if (event.getType() == 7004)
		selectionForm.handleKey(-3, 2);
	    else if (event.getType() == 7005)
		selectionForm.handleKey(-4, 5);
	    else if (event.getType() == 7002)
		selectionForm.moveUp();
	    else if (event.getType() == 7003)
		selectionForm.moveDown();
	}

	private void submitLogin() {
	    DataRecord record;
	    // Checks run in order, and each failure shows an alert and returns. Devices "2" and "3"
	    // need field 4. Device "4" needs field 5, which must equal dynamicCode when field 4 is on
	    // its first option, and each of its failures draws a new code.
	    if (AccountTable.deviceId.equals("2")
		    && getFieldText(4).length() == 0) {
		messageBox = new AlertScreen(
			"\u3000\u3000\u8bf7\u8f93\u5165\u901a\u8baf\u5bc6\u7801\uff01");
		messageBox.setSimple(true);
		super.canvas.setScene(messageBox);
		return;
	    }
	    if (AccountTable.deviceId.equals("3")
		    && getFieldText(4).length() == 0) {
		messageBox = new AlertScreen(
			"\u3000\u3000\u8bf7\u8f93\u5165\u8ba4\u8bc1\u53e3\u4ee4\uff01");
		messageBox.setSimple(true);
		super.canvas.setScene(messageBox);
		return;
	    }
	    if (AccountTable.deviceId.equals("4")) {
		if (getFieldText(5).length() == 0) {
		    messageBox = new AlertScreen(
			    "\u3000\u3000\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801\uff01");
		    messageBox.setSimple(true);
		    super.canvas.setScene(messageBox);
		    generateVerifyCode();
		    return;
		}
		if (selectionForm.selections[4] == 0
			&& !getFieldText(5).equals(dynamicCode)) {
		    messageBox = new AlertScreen(
			    "\u3000\u3000\u9a8c\u8bc1\u7801\u8f93\u5165\u6709\u8bef\uff01");
		    messageBox.setSimple(true);
		    super.canvas.setScene(messageBox);
		    generateVerifyCode();
		    return;
		}
	    }
	    // Fields 2 and 3 are required for every device.
	    if (getFieldText(2).length() == 0 || getFieldText(3).length() == 0) {
		messageBox = new AlertScreen(
			"\u3000\u3000\u4ea4\u6613\u8d26\u53f7\u3001\u4ea4\u6613\u5bc6\u7801\u90fd\u5fc5\u987b\u586b\u5199\u3002");
		messageBox.setSimple(true);
		super.canvas.setScene(messageBox);
	    } else {
		pendingPage.stopAnimation();
		pendingPage.startAnimation();
		addPopup(pendingPage);
		// All three requests share the core fields, with clientCodes and seatCodes read at the
		// field-2 and field-1 selections, so both arrays must be non-null. Devices "2" and "3" add
		// field 4 under 1324, and device "4" adds field 5 and a type flag.
		if (AccountTable.deviceId.equals("2")
			|| AccountTable.deviceId.equals("3"))
		    record = new DataRecord("11100").put("1205", "7").put(
			    "1203",
			    AccountTable.watchlists[AppState.accountIndex][0])
			    .put("1016", getFieldText(2)).put("1019",
				    getFieldText(2)).put(
				    "1005",
				    clientCodes[selectionForm.selections[2]])
			    .put("1030", getFieldText(3)).put(
				    "1021",
				    seatCodes[selectionForm.selections[1]])
			    .put("1324", getFieldText(4));
		else if (AccountTable.deviceId.equals("4")) {
		    // Option 0 of field 4 sends "0" and option 1 sends "2".
		    String verifyType = "0";
		    if (selectionForm.selections[4] == 1)
			verifyType = "2";
		    record = new DataRecord("11100").put("1205", "7").put(
			    "1203",
			    AccountTable.watchlists[AppState.accountIndex][0])
			    .put("1016", getFieldText(2)).put("1019",
				    getFieldText(2)).put(
				    "1005",
				    clientCodes[selectionForm.selections[2]])
			    .put("1030", getFieldText(3)).put(
				    "1021",
				    seatCodes[selectionForm.selections[1]])
			    .put("1332", verifyType).put("1324", getFieldText(5));
		} else
		    record = new DataRecord("11100").put("1205", "7").put(
			    "1203",
			    AccountTable.watchlists[AppState.accountIndex][0])
			    .put("1016", getFieldText(2)).put("1019",
				    getFieldText(2)).put(
				    "1005",
				    clientCodes[selectionForm.selections[2]])
			    .put("1030", getFieldText(3)).put(
				    "1021",
				    seatCodes[selectionForm.selections[1]]);
		Packet[] packets = { new Packet(record.toBytes()) };
		sendWithCode(new PacketBuilder(packets, 21000, super.state), 0);
		// Field 0 shows a progress text until onResponse puts brokerName back on failure.
		fieldValues[0] = "\u767b\u5165\u4e2d\u2026\u2026";
	    }
	}

	private void showInfoDialog() {
	    // The dialog text comes from key "info1" of resource properties "m", and the dialog is
	    // given a CitySelectScreen as its next screen.
	    Hashtable props = ResourceProperties.loadProperties("m");
	    String info = (String) props.get("info1");
	    messageBox = new AlertScreen(info);
	    messageBox.setSimple(true);
	    messageBox.setNextScreen(new CitySelectScreen());
	    messageBox
		    .setLabels("\u786e\u5b9a", "\u653e\u5f03");
	    super.canvas.setScene(messageBox);
	}

}
