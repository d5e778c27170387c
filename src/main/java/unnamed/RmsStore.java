/*
 * Stores strings, byte arrays and ints in one RMS record store, one record per key, with each
 * record starting with the key written by writeUTF. Every get or put saves the key in currentKey,
 * opens the store and enumerates records with this object as the RecordFilter. matches keeps only
 * records whose leading key equals currentKey; the call then uses the first match and closes the
 * store. The filter checks only the key, so a getter must be used on a key written by its matching
 * put, and a put of another type replaces the record. currentKey is shared by the filter and all
 * calls, so calls on one instance must not overlap.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

/**
 * RMS数据访问类
 * 按键值存取字符串、字节数组和整数，每条记录以键值开头。
*/
public final class RmsStore implements RecordFilter {
    /**
     * Record store handle set by openStore. The store name is kept in close; with the no-argument
     * constructor it is null and nothing is ever opened.
     */
    private RecordStore open;
    private String close;
    private String currentKey = null;
    /**
     * Tracks whether open currently refers to an open store, so openStore and closeStore do not
     * repeat their work.
     */
    private boolean opened = false;

    public RmsStore() {
    }

    public RmsStore(String p_storeName) {
        this.close = p_storeName;
    }

    /**
     * 打开存贮器
     */
    private void openStore() {
        if (this.close != null && !this.opened) {
            try {
                // Passing true creates the store on first use. A failure is ignored and leaves
                // opened false.
                this.open = RecordStore.openRecordStore(this.close, true);
                this.opened = true;
            } catch (Exception e) {
                ;
            }
        }
    }

    /**
     * 关闭存贮器
     */
    private void closeStore() {
        if (this.opened)
            try {
                this.open.closeRecordStore();
                this.opened = false;
            } catch (Exception e) {
                ;
            }
    }

    /**
     * 添加一个字符串
     * @param p_key 键值
     * @param p_value 需要添加的字符串
     * @return 是否成功
     */
    public final boolean putString(String p_key, String p_value) {
        openStore();
        boolean result = false;
        RecordEnumeration enumeration = null;
        this.currentKey = p_key;
        // A null value, or no RecordStore ever obtained, throws NullPointerException before the
        // try block, so it is not turned into a false result.
        if (p_value == null || this.open == null) {
            throw new NullPointerException();
        }
        ByteArrayOutputStream arrayOutput = null;
        DataOutputStream out = null;
        try {
            arrayOutput = new ByteArrayOutputStream();
            out = new DataOutputStream(arrayOutput);
            // Record layout is the UTF key followed by the UTF value. writeUTF throws
            // UTFDataFormatException above 65535 encoded bytes, and the catch turns that into
            // false.
            out.writeUTF(p_key);
            out.writeUTF(p_value);
            byte[] value = arrayOutput.toByteArray();

            // No comparator is given, so if several records share the key their order is
            // unspecified and only the first returned is overwritten. With no match, a new record
            // is added.
            enumeration = this.open.enumerateRecords(this, null, false);
            if (enumeration.numRecords() > 0) {
                int i = enumeration.nextRecordId();
                this.open.setRecord(i, value, 0, value.length);
            } else {
                this.open.addRecord(value, 0, value.length);
            }
            out.close();
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (enumeration != null) {
                enumeration.destroy();
            }
        }
        closeStore();
        return result;
    }

    /**
     * 添加字节
     * @param p_key 键值
     * @param status 字节数组
     * @return 是否成功
     */
    public final boolean putBytes(String p_key, byte[] status) {
        openStore();
        boolean result = false;
        this.currentKey = p_key;
        RecordEnumeration enumeration = null;
        ByteArrayOutputStream arrayOut = null;
        DataOutputStream out = null;

        if (status == null || this.open == null) {
            throw new NullPointerException();
        }

        try {
            arrayOut = new ByteArrayOutputStream();
            out = new DataOutputStream(arrayOut);
            out.writeUTF(p_key);
            // Layout is the UTF key, an int length, then the raw bytes, so getBytes knows how many
            // to read. An empty array stores length 0.
            out.writeInt(status.length);
            out.write(status, 0, status.length);
            byte[] value = arrayOut.toByteArray();

            enumeration = this.open.enumerateRecords(this, null, false);
            if (enumeration.numRecords() > 0) {
                int i = enumeration.nextRecordId();
                this.open.setRecord(i, value, 0, value.length);
            } else {
                this.open.addRecord(value, 0, value.length);
            }
            out.close();
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (enumeration != null) {
                enumeration.destroy();
            }
        }
        closeStore();
        return result;
    }

    /**
     * 添加整数数值值
     * @param p_key 健值
     * @param p_value 需要添加的整数
     * @return 是否成功
     */
    public final boolean putInt(String p_key, int p_value) {
        openStore();
        boolean result = false;
        RecordEnumeration enumeration = null;
        this.currentKey = p_key;
        if (this.open == null) {
            throw new NullPointerException();
        }
        ByteArrayOutputStream arrayOut = null;
        DataOutputStream out = null;
        try {
            arrayOut = new ByteArrayOutputStream();
            out = new DataOutputStream(arrayOut);
            // Layout is the UTF key followed by a four-byte int.
            out.writeUTF(p_key);
            out.writeInt(p_value);
            byte[] value = arrayOut.toByteArray();

            enumeration = this.open.enumerateRecords(this, null, false);
            if (enumeration.numRecords() > 0) {
                int i = enumeration.nextRecordId();
                this.open.setRecord(i, value, 0, value.length);
            } else {
                this.open.addRecord(value, 0, value.length);
            }
            out.close();
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (enumeration != null) {
                enumeration.destroy();
            }
        }
        closeStore();
        return result;
    }

    /**
     * 获取字符串
     * @param p_key 健值
     * @return 字符串
     */
    public final String getString(String p_key) {
        openStore();
        String result = null;
        RecordEnumeration enumeration = null;
        this.currentKey = p_key;
        if (this.open == null) {
            throw new NullPointerException();
        }
        try {
            enumeration = this.open.enumerateRecords(this, null, false);
            // No matching record leaves result null, as does any read error.
            if (enumeration.numRecords() > 0) {
                int i = enumeration.nextRecordId();
                byte[] b = this.open.getRecord(i);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
                // The key is read only to move past it to the value.
                String key = in.readUTF();
                result = in.readUTF();
                in.close();
            }
        } catch (Exception e) {
            result = null;
        } finally {
            if (enumeration != null) {
                enumeration.destroy();
            }
        }
        closeStore();
        return result;
    }

    /**
     * 获取字节
     * @param p_key 健值
     * @return 字节
     */
    public final byte[] getBytes(String p_key) {
        openStore();
        byte[] result = null;
        this.currentKey = p_key;

        DataInputStream in = null;
        RecordEnumeration enumeration = null;

        if (this.open == null) {
            throw new NullPointerException();
        }

        try {
            enumeration = this.open.enumerateRecords(this, null, false);
            if (enumeration.numRecords() > 0) {
                int i = enumeration.nextRecordId();
                byte[] b = this.open.getRecord(i);

                in = new DataInputStream(new ByteArrayInputStream(b));
                String s = in.readUTF();
                // Example: a record written from 5 bytes holds length 5, so result gets 5 bytes.
                int len = in.readInt();
                result = new byte[len];
                int read = 0;
                // read may return fewer bytes than asked, so the loop advances off by each count
                // until the array is full. At end of stream it stops and leaves the remaining
                // bytes zero.
                for (int off = 0; off < result.length; off = off + read) {
                    read = in.read(result, off, result.length - off);
                    if (read == -1) {
                        break;
                    }
                }
                in.close();
            }
        } catch (Exception e) {
            result = null;
        } finally {
            if (enumeration != null) {
                enumeration.destroy();
            }
        }
        closeStore();
        return result;
    }

    /**
     * 获取整数
     * @param p_key 健值
     * @param defaultInt 找不到或出错时返回此值
     * @return 数值
     */
    public final int getInt(String p_key, int defaultInt) {
        // A missing key or read error returns defaultInt.
        openStore();
        int result = defaultInt;
        RecordEnumeration enumeration = null;
        this.currentKey = p_key;
        if (this.open == null) {
            throw new NullPointerException();
        }
        try {
            enumeration = this.open.enumerateRecords(this, null, false);
            if (enumeration.numRecords() > 0) {
                int i = enumeration.nextRecordId();
                byte[] b = this.open.getRecord(i);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
                String key = in.readUTF();
                result = in.readInt();
                in.close();
            }
        } catch (Exception e) {
            result = defaultInt;
        } finally {
            if (enumeration != null)
                enumeration.destroy();
        }
        closeStore();
        return result;
    }

    /**
     * RecordFilter callback: a record matches when its leading UTF key equals currentKey. With no
     * key set nothing matches, and a record that cannot be parsed is logged and treated as no
     * match.
     */
    public final boolean matches(byte[] resultRecord) {
        boolean result = false;
        DataInputStream in = null;
        if (this.currentKey != null) {
            try {
                in = new DataInputStream(new ByteArrayInputStream(resultRecord));
                String key = in.readUTF();
                result = this.currentKey.equals(key);
                in.close();
            } catch (Exception e) {
                System.err.println(e);
            }
        }
        return result;
    }
}
