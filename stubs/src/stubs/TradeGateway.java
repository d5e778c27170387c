/*
 * Stand-in for a broker's trading gateway (kind-3 Packet requests, method 12/13/15) and its account
 * ledger, computed from stubs/data.txt. Part of the stand-in server, see StandInServer.
 */
package stubs;

final class TradeGateway {
    private TradeGateway() {
    }

    /** The reply to a non-record POST if it is a gateway request, else null. */
    static byte[] answer(StandInServer server, String host, String path, byte[] body) {
        return null;
    }
}
