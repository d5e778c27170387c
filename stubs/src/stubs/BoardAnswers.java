/*
 * Stand-in for the quote server's answers on rankings, boards, stock pools and alarms, computed from stubs/data.txt.
 * Part of the stand-in server, see StandInServer.
 */
package stubs;

import java.util.List;

import unnamed.ByteWriter;
import unnamed.DataReader;

final class BoardAnswers {
    private BoardAnswers() {
    }

    /** The answer payload for one request record, or null when this class doesn't answer it. */
    static byte[] answer(StandInServer server, int id, DataReader r, ByteWriter w, List<Object[]> all) {
        switch (id) {
            default: return null;
        }
    }
}
