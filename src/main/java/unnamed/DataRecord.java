package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class DataRecord {

    private Hashtable values = new Hashtable();
    private Hashtable[] rows;
    private String name;

    private DataRecord() {}

    public DataRecord(String name) {
        this.name = name;
    }

    // Returns true when the fixed key has no value
    public final boolean isEmpty() {
        return this.get("21008") == null;
    }

    // Returns the value stored under the fixed key, or null if absent
    public final String getDefault() {
        return this.get("21008");
    }

    // Stores a key-value pair and returns this record for chaining
    public final DataRecord put(String key, String value) {
        this.values.put(key, value);
        return this;
    }

    // Returns the String value associated with the given key, or null
    public final String get(String key) {
        return lookup(this.values, key);
    }

    // Stores an integer value (as a String) under the given key and returns this record
    public final DataRecord putInt(String key, int n) {
        this.values.put(key, String.valueOf(n));
        return this;
    }

    // Parses and returns the integer value stored under the given key, or -1 if absent
    public final int getInt(String key) {
        String s = (String) this.values.get(key);
        return s == null ? -1 : Integer.parseInt(s);
    }

    // Returns the number of detail rows, or 0 if no rows are present
    public final int getRowCount() {
        return this.rows == null ? 0 : this.rows.length;
    }

    // Returns the value of a field in the specified row, or null if not found
    public final String getRowValue(int n, String key) {
        return lookup(this.rows[n], key);
    }

    // Serializes the record's name and values into bytes
    public final byte[] toBytes() {
        StringBuffer sb = new StringBuffer();
        sb.append("");
        sb.append("<FUNC>:").append(this.name).append("\u0001");
        Enumeration en = this.values.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            String value = (String) this.values.get(key);
            sb.append(key).append("=").append(value).append("\u0001");
        }
        return DataBuffer.encodeUtf8(sb.toString());
    }

    // Returns the encoded form of a fixed string
    public static byte[] constantBytes() {
        return DataBuffer.encodeUtf8("");
    }

    // Returns a formatted string representation of this record including all detail rows
    public final String toString() {
        String prefix = "";
        String newLine = "\r\n";
        StringBuffer sb = new StringBuffer();
        sb.append("").append(newLine);
        sb.append("").append(this.name).append(newLine);

        // Collect and sort the scalar field keys
        String[] keys = new String[this.values.size()];
        Enumeration en = this.values.keys();
        for (int i = 0; i < keys.length; i++) {
            keys[i] = (String) en.nextElement();
        }
        sortKeys(keys);

        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String value = (String) this.values.get(key);
            sb.append("").append(key).append("     ".substring(key.length())).append("").append(value).append(newLine);
        }

        // Build the detail rows section if any rows are present
        if (this.rows != null) {
            Vector<String> colVec = new Vector<String>();
            for (int i = 0; i < this.rows.length; i++) {
                Hashtable row = this.rows[i];
                Enumeration ren = row.keys();
                while (ren.hasMoreElements()) {
                    String col = (String) ren.nextElement();
                    if (colVec.indexOf(col) == -1) {
                        colVec.addElement(col);
                    }
                }
            }

            String[] cols = new String[colVec.size()];
            for (int i = 0; i < cols.length; i++) {
                cols[i] = (String) colVec.elementAt(i);
            }
            sortKeys(cols);

            // Gather each row's cell for every column
            String[][] matrix = new String[this.rows.length][cols.length];
            for (int col = 0; col < cols.length; col++) {
                for (int row = 0; row < this.rows.length; row++) {
                    matrix[row][col] = (String) this.rows[row].get(cols[col]);
                }
            }

            // Build per-column padding and dash strings based on the widest value
            String[] padding = new String[cols.length];
            String[] dashes  = new String[cols.length];
            for (int col = 0; col < cols.length; col++) {
                String cell;
                int len = 0;
                byte[] bytes;
                if ((bytes = cols[col].getBytes()).length > 0) {
                    len = bytes.length;
                }
                for (int row = 0; row < matrix.length; row++) {
                    cell = matrix[row][col] == null ? "" : matrix[row][col];
                    bytes = cell.getBytes();
                    if (bytes.length > len) {
                        len = bytes.length;
                    }
                }
                char[] spaces = new char[len];
                char[] dash   = new char[len];
                for (int j = 0; j < len; j++) {
                    spaces[j] = ' ';
                    dash[j]   = '-';
                }
                padding[col] = new String(spaces);
                dashes[col]  = new String(dash);
            }

            // Append the table header and dash separator rows
            appendList(sb, dashes, newLine);
            appendTable(sb, cols, padding, newLine, prefix);
            appendList(sb, dashes, newLine);
            for (int row = 0; row < matrix.length; row++) {
                appendTable(sb, matrix[row], padding, newLine, prefix);
            }
            appendList(sb, dashes, newLine);
        }

        return sb.toString();
    }

    // Sorts the keys in place, swapping a pair when the first is longer or compares greater
    private static void sortKeys(String[] keys) {
        for (int i = 0; i < keys.length; i++) {
            for (int j = i + 1; j < keys.length; j++) {
                if (keys[i].length() > keys[j].length() || keys[i].compareTo(keys[j]) > 0) {
                    String tmp = keys[i];
                    keys[i] = keys[j];
                    keys[j] = tmp;
                }
            }
        }
    }

    // Appends a single row of a bordered table, padding each cell to match column widths
    private static void appendTable(StringBuffer sb, String[] cells, String[] padding, String newLine, String prefix) {
        if (cells == null) {
            return;
        }
        sb.append(prefix);
        for (int i = 0; i < cells.length; i++) {
            String cell = cells[i] == null ? "" : cells[i];
            byte[] bytes = cell.getBytes();
            sb.append(" ").append(cell).append(padding[i].substring(bytes.length)).append(" ").append(prefix);
        }
        sb.append(newLine);
    }

    // Appends a separator line built from the given items
    private static void appendList(StringBuffer sb, String[] items, String newLine) {
        sb.append("");
        for (int i = 0; i < items.length; i++) {
            sb.append("").append(items[i]).append("").append("");
        }
        sb.append(newLine);
    }

    // Looks up a key in the given hashtable and returns the associated String, or null
    private static String lookup(Hashtable ht, String key) {
        return (String) ht.get(key);
    }

    // Parses key-value pairs from a raw string section into the given hashtable.
    // Fields are delimited by \u0001 and keys are separated from values by '='
    private static void parseInto(Hashtable ht, String raw, int start, int end) {
        int keyStart = start;
        int equalIdx = 0;
        int end2 = 0;

        int i = start;
        while (i < end) {
            char c = raw.charAt(i);
            if (c == '=' && equalIdx == 0) {
                equalIdx = i; // position of the '=' separator
            } else if (c == '\u0001') {
                end2 = i; // position of the \u0001 terminator
                if (keyStart <= equalIdx && equalIdx + 1 <= end2) {
                    ht.put(raw.substring(keyStart, equalIdx), raw.substring(equalIdx + 1, end2));
                    keyStart = end2 + 1;
                    equalIdx = 0;
                }
            }
            i++;
        }
    }

    // Parses a byte array into a DataRecord, extracting sections and detail rows
    public static DataRecord parse(byte[] data) {
        String raw = DataBuffer.decodeUtf8(data);
        if (raw == null || raw.length() == 0) {
            return null;
        }
        raw = new StringBuffer(String.valueOf(raw)).append("\u0001<ENDR>:").toString();

        // Locate the opening tag delimiters to extract the record name
        int idx = raw.indexOf("<FUNC>:");
        if (idx == -1) {
            return null;
        }
        idx += 7;
        int name_end = raw.indexOf("\u0001", idx);
        if (name_end == -1) {
            return null;
        }
        DataRecord record = new DataRecord();
        record.name = raw.substring(idx, name_end).trim();

        // Parse the default section key-value fields
        int section_start = raw.indexOf("<DATA>:", name_end);
        parseInto(record.values, raw, name_end + 1, section_start == -1 ? raw.length() : section_start + 1);
        if (section_start == -1) {
            return record;
        }

        // Extract the two info values if their section is present
        if ((idx = raw.indexOf("<INFO>:")) > -1) {
            idx += 7;
            primaryInfo = raw.substring(idx, raw.indexOf("\u0001", idx)).trim();
            idx = raw.indexOf("<TEXT>:");
            idx += 7;
            secondaryInfo = raw.substring(idx, raw.indexOf("\u0001", idx)).trim();
        }

        // Collect detail rows, merging any additional fields from the first row into the record
        Vector<Hashtable> rowVec = new Vector<Hashtable>();
        boolean firstRow = true;
        while (true) {
            int sectionEnd;
            if ((sectionEnd = raw.indexOf("<ROWS>:", section_start + 7)) != -1) {
                if (firstRow) {
                    int rowFieldStart = raw.indexOf("\u0001", section_start + 7);
                    if (sectionEnd > rowFieldStart) {
                        parseInto(record.values, raw, rowFieldStart + 1, sectionEnd + 1);
                    }
                    firstRow = false;
                }

                int fieldsStart = sectionEnd + 7;
                if ((fieldsStart = raw.indexOf("\u0001", fieldsStart)) == -1) {
                    break;
                }
                int rowEnd;
                if ((rowEnd = raw.indexOf("<ENDR>:", fieldsStart)) == -1) {
                    break;
                }
                section_start = rowEnd;

                Hashtable ht = new Hashtable();
                parseInto(ht, raw, fieldsStart + 1, rowEnd + 1);
                rowVec.addElement(ht);
                continue;
            }

            int rowFieldStart = raw.indexOf("\u0001", section_start + 7);
            if (rowFieldStart != -1 && (sectionEnd = raw.indexOf("<ENDR>:", rowFieldStart)) > rowFieldStart) {
                parseInto(record.values, raw, rowFieldStart + 1, sectionEnd + 1);
            }
            break;
        }

        if (rowVec.size() == 0) {
            return record;
        }
        record.rows = new Hashtable[rowVec.size()];
        for (int i = 0; i < rowVec.size(); i++) {
            record.rows[i] = (Hashtable) rowVec.elementAt(i);
        }
        return record;
    }

    // First value extracted from the info section
    public static String primaryInfo   = "";

    // Second value extracted from the info section
    public static String secondaryInfo = "";
}
