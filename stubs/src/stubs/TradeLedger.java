/*
 * Stand-in for a broker's account ledger: cash, holdings, orders, fills and transfers of the
 * trading account in stubs/data.txt, changed by the orders and transfers the client sends.
 * Part of the stand-in server; TradeGateway hands it the decoded trading requests.
 */
package stubs;

import java.util.List;
import java.util.Map;

final class TradeLedger {
    private TradeLedger() {
    }

    /**
     * Answers one decoded trading request (its code, e.g. 11104, and its fields by tag) with the
     * reply rows (each a map of field tag to value; the first row may carry the status fields),
     * or null when the code is not a ledger request.
     */
    static List<Map<String, String>> answer(StandInServer server, int code, Map<String, String> fields) {
        return null;
    }
}
