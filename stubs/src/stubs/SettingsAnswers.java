/*
 * Stand-in for the quote server's answers on settings-related requests, computed from stubs/data.txt.
 * Part of the stand-in server, see StandInServer.
 */
package stubs;

import java.util.List;

import unnamed.ByteWriter;
import unnamed.DataReader;

final class SettingsAnswers {
    private SettingsAnswers() {
    }

    /** The answer payload for one request record, or null when this class doesn't answer it. */
    static byte[] answer(StandInServer server, int id, DataReader r, ByteWriter w, List<Object[]> all) {
        switch (id) {
            case 2600: return popupCommentary(server.data, r.readUtf(), r.readUnsignedShort(), r.readIntLittle(), w);
            default: return null;
        }
    }

    /**
     * 2600 type 0 (str code, u16 0, i32 entry index; 0 = the newest), the real-time commentary the
     * client appends once a minute while 实时解盘 pop-ups are on (RMS "SSJP" 0): i32 index of the
     * next older entry (0 = none), str the entry. Lines from comment.&lt;code&gt; (oldest first);
     * other types or no line: no record.
     */
    static byte[] popupCommentary(StandData d, String code, int type, int index, ByteWriter w) {
        String[] lines = d.fields("comment." + code);
        if (type != 0 || lines == null || lines.length == 0) return null;
        int k = index < 0 || index >= lines.length ? 0 : index;
        w.writeInt(k + 1 < lines.length ? k + 1 : 0);
        w.writeString(lines[lines.length - 1 - k]);
        return w.toBytes();
    }
}
