/*
 * Stand-in for the quote server's market-data answers (rankings, boards, charts, lists): computed
 * from stubs/data.txt. Part of the stand-in server, see StandInServer.
 */
package stubs;

import java.util.List;

import unnamed.ByteWriter;
import unnamed.DataReader;

final class QuoteAnswers {
    private QuoteAnswers() {
    }

    /** The answer payload for one quote request record, or null for no answer record. */
    static byte[] answer(StandInServer server, int id, DataReader r, ByteWriter w, List<Object[]> all) {
        switch (id) {
            default: return null;
        }
    }
}
