/*
 * Stand-in for the quote server's answers on watchlist sync and stock search, computed from stubs/data.txt.
 * Part of the stand-in server, see StandInServer.
 */
package stubs;

import java.util.List;

import unnamed.ByteWriter;
import unnamed.DataReader;

final class WatchlistAnswers {
    private WatchlistAnswers() {
    }

    /** The answer payload for one request record, or null when this class doesn't answer it. */
    static byte[] answer(StandInServer server, int id, DataReader r, ByteWriter w, List<Object[]> all) {
        switch (id) {
            default: return null;
        }
    }
}
