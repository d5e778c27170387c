/*
 * Keeps the app's saved settings and cached lists as static fields, loaded once from a single
 * record store when the class initialises and written back one field at a time. Each record starts
 * with a one-byte key naming its field, followed by that field's value in big-endian DataBuffer
 * form. The static initialiser dispatches on that key, and saveField builds the same layout.
 * recordKeys and recordIds are parallel arrays, so the record id learned while loading lets
 * saveField overwrite the existing record instead of adding another. Callers assign a public field
 * and then call saveField with its key; the reset methods and loadBrokers do both steps
 * themselves.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class AccountTable {

    private static final int KEY_ACCOUNT_PAIR = 0;
    /**
     * Only ever read: it is absent from recordKeys, so indexOfKey returns -1 for it and saveField
     * ignores it.
     */
    private static final int KEY_OLD_CHART_PERIOD = 2;
    private static final int KEY_REFRESH_INTERVALS = 3;
    private static final int KEY_INDEX_CODES = 5;
    private static final int KEY_SORT_MODE = 8;
    private static final int KEY_BLOCKED_CODES = 9;
    private static final int KEY_DECIMALS = 11;
    private static final int KEY_SELECTED_INDEX = 12;
    private static final int KEY_COLOR_STYLE = 18;
    public static final int KEY_WATCHLISTS = 19;
    public static final int KEY_PAGE_SIZE = 20;
    private static final int KEY_LAST_TAB = 21;
    private static final int KEY_NOTIFY_MODE = 22;
    private static final int KEY_VIBRATE = 23;
    private static final int KEY_DEFAULT_PAGE = 24;
    public static final int KEY_ALARM_RULES = 25;
    private static final int KEY_CHART_PERIOD = 26;
    private static final int KEY_BOOT_CODES = 27;
    public static final int KEY_UPDATE_URL = 28;
    public static final int KEY_USER_IDS = 29;
    public static final int KEY_THEME = 30;
    public static final int KEY_COLUMN_ORDER = 31;
    public static final int KEY_TRADE_HISTORY = 32;
    public static final int KEY_QUOTE_HISTORY = 33;
    public static final int KEY_CACHED_TOKEN = 34;
    public static final int KEY_DEVICE_ID = 35;

    /**
     * Keys that own a record; position i here matches recordIds[i]. A key missing from this list
     * can still be handled by the loader's switch but is never saved.
     */
    private static final int[] recordKeys = {KEY_ACCOUNT_PAIR,
                                             KEY_REFRESH_INTERVALS,
                                             KEY_INDEX_CODES,
                                             KEY_SORT_MODE,
                                             KEY_BLOCKED_CODES,
                                             KEY_DECIMALS,
                                             KEY_SELECTED_INDEX,
                                             KEY_COLOR_STYLE,
                                             KEY_WATCHLISTS,
                                             KEY_PAGE_SIZE,
                                             KEY_LAST_TAB,
                                             KEY_NOTIFY_MODE,
                                             KEY_VIBRATE,
                                             KEY_DEFAULT_PAGE,
                                             KEY_ALARM_RULES,
                                             KEY_CHART_PERIOD,
                                             KEY_BOOT_CODES,
                                             KEY_UPDATE_URL,
                                             KEY_USER_IDS,
                                             KEY_THEME,
                                             KEY_COLUMN_ORDER,
                                             KEY_TRADE_HISTORY,
                                             KEY_QUOTE_HISTORY,
                                             KEY_CACHED_TOKEN,
                                             KEY_DEVICE_ID};

    /**
     * The initial values below stay in force for any key with no stored record, or when loading
     * stops before that key's record is reached.
     */
    private static String[] accountPair = {"", ""};

    private static int[] refreshIntervals = {20, 20, 20, 20};
    private static String[] indexCodes = {"SH000001", "SZ399001"};
    private static int sortMode = 0;
    private static String[] blockedCodes = new String[0];
    private static int decimals = 3;
    private static int selectedIndex = -1;

    private static int colorStyle = 0;
    public static int pageSize = 30;
    private static int lastTab = -1;

    private static int notifyMode = 0;

    private static int vibrate = 0;

    private static int defaultPage = -1;

    /**
     * Has no initial value, so it stays null when no record for it exists.
     */
    public static String[][] watchlists;

    public static String[][] alarmRules = null;

    private static int chartPeriod = -1;

    private static String[] bootCodes = {"", ""};

    /**
     * Starts as one placeholder entry; RegisterScreen2 treats that placeholder in slot 0 as an
     * empty list and overwrites it.
     */
    public static String[] userIds = {"\u65e0"};

    public static int theme = 0;

    public static String[][] columnOrder;

    /**
     * Record id of each key's stored record, by recordKeys position; -1 means no record yet, so
     * saveField adds one and remembers its id.
     */
    private static int[] recordIds;

    public static String[][][] tradeHistory;

    public static String[][][] quoteHistory;

    public static boolean isTrial;
    public static String cachedToken;
    public static String deviceId;

    static {
        // Every slot starts at -1 so that keys without a stored record are added, not overwritten,
        // on their first save.
        recordIds = new int[recordKeys.length];
        for (int i = 0; i < recordIds.length; i++)
            recordIds[i] = -1;

        // Any exception, including one from a malformed record, ends loading silently: fields
        // already read keep their stored values and the rest keep their initial values.
        try {
            // The store is created if absent, so a first run finds no records and keeps every
            // initial value.
            RecordStore rs = RecordStore.openRecordStore("DZH_all2", true);
            // No filter or comparator, so records arrive in no defined order; when two records
            // share a key, the one enumerated last sets both the value and the remembered id.
            RecordEnumeration en = rs.enumerateRecords(null, null, false);
            while (en.hasNextElement()) {
                int recordId = en.nextRecordId();
                byte[] data = rs.getRecord(recordId);
                DataBuffer db = new DataBuffer(data);
                db.setBigEndian(true);
                // The leading byte names the field; the rest of the record is read with the type
                // the switch expects for that key.
                int key = db.readByte();

                int idx = indexOfKey(key);
                if (idx != -1)
                    recordIds[idx] = recordId;

                switch (key) {
                    case KEY_ACCOUNT_PAIR:
                        accountPair = db.readStringArray();
                        break;
                    // Key 26 is applied unconditionally and key 2 only while chartPeriod is still
                    // -1, so a key-26 record wins in either order; an old value of 1 gives 2 only
                    // when no key-26 record exists.
                    case KEY_OLD_CHART_PERIOD:
                        // older records store the chart period one lower
                        if (chartPeriod == -1)
                            chartPeriod = db.readByte() + 1;
                        break;
                    case KEY_REFRESH_INTERVALS:
                        refreshIntervals = db.readIntArray();
                        break;
                    case KEY_INDEX_CODES:
                        indexCodes = db.readStringArray();
                        break;
                    case KEY_SORT_MODE:
                        sortMode = db.readByte();
                        break;
                    case KEY_BLOCKED_CODES:
                        blockedCodes = db.readStringArray();
                        break;
                    case KEY_DECIMALS:
                        decimals = db.readByte();
                        break;
                    case KEY_SELECTED_INDEX:
                        selectedIndex = db.readByte();
                        break;
                    case KEY_COLOR_STYLE:
                        colorStyle = db.readByte();
                        break;
                    case KEY_WATCHLISTS:
                        watchlists = db.readStringMatrix();
                        break;
                    case KEY_PAGE_SIZE:
                        pageSize = db.readByte();
                        break;
                    case KEY_LAST_TAB:
                        lastTab = db.readByte();
                        break;
                    case KEY_NOTIFY_MODE:
                        notifyMode = db.readByte();
                        break;
                    case KEY_VIBRATE:
                        vibrate = db.readByte();
                        break;
                    case KEY_DEFAULT_PAGE:
                        defaultPage = db.readByte();
                        break;
                    case KEY_ALARM_RULES:
                        alarmRules = db.readStringMatrix();
                        break;
                    case KEY_CHART_PERIOD:
                        chartPeriod = db.readByte();
                        break;
                    case KEY_BOOT_CODES:
                        bootCodes = db.readStringArray();
                        break;
                    case KEY_UPDATE_URL:
                        AppState.updateUrl = db.readString();
                        // saveField writes a placeholder string in place of a null URL, so that
                        // placeholder is turned back into null here.
                        if (AppState.updateUrl.equals("\u7a7a"))
                            AppState.updateUrl = null;
                        break;
                    case KEY_USER_IDS:
                        userIds = db.readStringArray();
                        break;
                    case KEY_THEME:
                        theme = db.readByte();
                        break;
                    case KEY_COLUMN_ORDER:
                        columnOrder = db.readStringMatrix();
                        break;
                    case KEY_TRADE_HISTORY:
                        tradeHistory = db.readStringTensor();
                        break;
                    case KEY_QUOTE_HISTORY:
                        quoteHistory = db.readStringTensor();
                        break;
                    case KEY_CACHED_TOKEN:
                        cachedToken = db.readString();
                        break;
                    case KEY_DEVICE_ID:
                        deviceId = db.readString();
                        break;
                }
            }
            rs.closeRecordStore();
        } catch (Throwable e) {
        }

        // Neither chart key supplied a value, so 0 is chosen and saved at once; this creates the
        // key-26 record, and later runs skip this step.
        if (chartPeriod == -1) {
            chartPeriod = 0;
            saveField(KEY_CHART_PERIOD);
        }
    }

    /**
     * Linear search of recordKeys that returns the position shared with recordIds, or -1 for a key
     * with no record slot, such as key 2 or any unknown key.
     */
    private static int indexOfKey(int key) {
        for (int i = 0; i < recordKeys.length; i++) {
            if (key == recordKeys[i])
                return i;
        }

        return -1;
    }

    /**
     * Serialises the current value of the field named by key into a new buffer, key byte first and
     * then the value in the layout the loader reads, and stores it. Keys outside recordKeys are
     * ignored. Store errors are swallowed, so a failed write leaves the in-memory value changed
     * and the stored one as before; a failed add leaves recordIds at -1, and the next call tries
     * to add again.
     */
    public static void saveField(int key) {
        int recordIndex = indexOfKey(key);
        if (recordIndex == -1) return;

        int recordId = recordIds[recordIndex];

        DataBuffer buf = new DataBuffer();
        buf.setBigEndian(true);
        buf.writeByte(key);
        switch (key) {
            case KEY_ACCOUNT_PAIR:
                buf.writeStringArray(accountPair);
                break;
            case KEY_REFRESH_INTERVALS:
                buf.writeIntArray(refreshIntervals);
                break;
            case KEY_INDEX_CODES:
                buf.writeStringArray(indexCodes);
                break;
            case KEY_SORT_MODE:
                buf.writeByte(sortMode);
                break;
            case KEY_BLOCKED_CODES:
                buf.writeStringArray(blockedCodes);
                break;
            case KEY_DECIMALS:
                buf.writeByte(decimals);
                break;
            case KEY_SELECTED_INDEX:
                buf.writeByte(selectedIndex);
                break;
            case KEY_COLOR_STYLE:
                buf.writeByte(colorStyle);
                break;
            case KEY_WATCHLISTS:
                buf.writeStringMatrix(watchlists);
                break;
            case KEY_PAGE_SIZE:
                buf.writeByte(pageSize);
                break;
            case KEY_LAST_TAB:
                buf.writeByte(lastTab);
                break;
            case KEY_NOTIFY_MODE:
                buf.writeByte(notifyMode);
                break;
            case KEY_VIBRATE:
                buf.writeByte(vibrate);
                break;
            case KEY_DEFAULT_PAGE:
                buf.writeByte(defaultPage);
                break;
            case KEY_ALARM_RULES:
                buf.writeStringMatrix(alarmRules);
                break;
            case KEY_CHART_PERIOD:
                buf.writeByte(chartPeriod);
                break;
            case KEY_BOOT_CODES:
                buf.writeStringArray(bootCodes);
                break;
            case KEY_UPDATE_URL:
                // A null cannot be written as a string, so the placeholder goes out instead and
                // the field is set back to null right after; the in-memory value ends as it
                // started. A real URL equal to the placeholder would read back as null.
                if (AppState.updateUrl == null)
                    AppState.updateUrl = "\u7a7a";

                buf.writeString(AppState.updateUrl);

                if (AppState.updateUrl.equals("\u7a7a"))
                    AppState.updateUrl = null;
                break;
            case KEY_USER_IDS:
                buf.writeStringArray(userIds);
                break;
            case KEY_THEME:
                buf.writeByte(theme);
                break;
            case KEY_COLUMN_ORDER:
                buf.writeStringMatrix(columnOrder);
                break;
            case KEY_TRADE_HISTORY:
                buf.writeStringTensor(tradeHistory);
                break;
            case KEY_QUOTE_HISTORY:
                buf.writeStringTensor(quoteHistory);
                break;
            case KEY_CACHED_TOKEN:
                buf.writeString(cachedToken);
                break;
            case KEY_DEVICE_ID:
                buf.writeString(deviceId);
                break;
        }
        byte[] dataB = buf.toByteArray();

        try {
            RecordStore rs = RecordStore.openRecordStore("DZH_all2", true);
            // A -1 id means this key has no record yet; the new id is kept so the next save
            // overwrites this record instead of adding a duplicate.
            if (recordId == -1) {
                recordId = rs.addRecord(dataB, 0, dataB.length);
                recordIds[recordIndex] = recordId;
            } else {
                rs.setRecord(recordId, dataB, 0, dataB.length);
            }
            rs.closeRecordStore();
        } catch (Throwable e) {
        }
    }

    /**
     * Clears the update URL, watchlists and alarm rules, and sets userIds back to the single
     * placeholder entry, saving each so the cleared state survives a restart; other settings are
     * left as they are.
     */
    public static void resetUserData() {
        watchlists = null;
        AppState.updateUrl = null;
        saveField(KEY_UPDATE_URL);
        saveField(KEY_WATCHLISTS);

        alarmRules = null;
        saveField(KEY_ALARM_RULES);

        userIds = null;
        userIds = new String[]{"\u65e0"};
        saveField(KEY_USER_IDS);
    }

    /**
     * Does all that resetUserData does, plus restoring the initial index codes and an empty
     * blocked list, and writing empty recent and watch lists into a second store.
     */
    public static void initDefaults() {
        indexCodes = new String[]{"SH000001", "SZ399001"};
        saveField(KEY_INDEX_CODES);

        blockedCodes = new String[0];
        saveField(KEY_BLOCKED_CODES);

        watchlists = null;
        AppState.updateUrl = null;
        saveField(KEY_UPDATE_URL);
        saveField(KEY_WATCHLISTS);

        alarmRules = null;
        saveField(KEY_ALARM_RULES);

        userIds = null;
        userIds = new String[]{"\u65e0"};
        saveField(KEY_USER_IDS);

        AppState.recentList = null;
        AppState.recentList = new Vector();
        // The recent and watch lists live in a separate store as serialised Vectors under two
        // names; each gets an empty Vector, so the stored copy matches the new in-memory one.
        RmsStore rs = new RmsStore("dazhihui");
        ByteWriter wr = new ByteWriter();
        wr.writeVector(AppState.recentList);
        rs.putBytes("STOCK_LATER", wr.toBytes());

        AppState.watchList = null;
        AppState.watchList = new Vector();
        wr = new ByteWriter();
        wr.writeVector(AppState.watchList);
        rs.putBytes("STOCK_FREE", wr.toBytes());
    }

    /**
     * Takes the broker list from reply record 1003: u16 version, u16 broker count, then per broker
     * its row (strs, the name first), its addresses (u16 count, each strs ip, port, enabled, type)
     * and its flags (u16 count, each strs type, value). A reply that keeps the cached version and
     * lists no broker leaves the cached lists (keys 30 to 33) as they are. isTrial then marks the
     * list as fetched for this run, so it is not requested again.
     */
    public static void loadBrokers(byte[] data) {
        DataReader reader = new DataReader(data);
        int version = reader.readUnsignedShort();
        int count = reader.readUnsignedShort();
        // Rebuilds when the reply version differs from the one cached in theme or when any broker
        // is listed. With cached 5, a reply of version 5 and count 0 keeps the cache, while
        // version 6 and count 0 replaces all three lists with empty arrays.
        if (version != theme || count > 0) {
            columnOrder = new String[count][];
            tradeHistory = new String[count][][];
            quoteHistory = new String[count][][];
            for (int i = 0; i < count; i++) {
                // The three arrays are filled at the same index i, so they stay parallel; reads
                // must follow the reply order of row, addresses, then flags.
                columnOrder[i] = reader.readStringArray();
                tradeHistory[i] = new String[reader.readUnsignedShort()][];
                for (int j = 0; j < tradeHistory[i].length; j++)
                    tradeHistory[i][j] = reader.readStringArray();
                quoteHistory[i] = new String[reader.readUnsignedShort()][];
                for (int j = 0; j < quoteHistory[i].length; j++)
                    quoteHistory[i][j] = reader.readStringArray();
            }
            // The version is kept in theme and saved with the three lists so the next reply can be
            // compared against it.
            theme = version;
            saveField(KEY_THEME);
            saveField(KEY_COLUMN_ORDER);
            saveField(KEY_TRADE_HISTORY);
            saveField(KEY_QUOTE_HISTORY);
        }
        isTrial = true;
    }
}
