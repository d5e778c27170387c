/*
 * Holds shared connection constants: server endpoints as host:port strings, plus the market index
 * codes.
 */
package unnamed;

public interface ServerConfig {
    /** Server addresses */
    String[] SERVER_HOSTS = {
        "203.0.113.1:12346",
        "203.0.113.2:12346",
        "203.0.113.3:12346",
        "203.0.113.4:12346"
    };

    /** Market index codes */
    String[] INDEX_CODES = {
        "SZ399001",
        "SH000001"
    };
}
