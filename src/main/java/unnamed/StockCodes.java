/*
 * Holds the default stock code and a check for codes that start with the SH or SZ prefix.
 */
package unnamed;

public final class StockCodes {
    // 默认股票代码
    public static String DEFAULT_CODE = "600000";

    /**
     * 是否以沪深市场前缀开头
     */
    public static boolean isAShareCode(String code) {
        if (!code.startsWith("SH") && !code.startsWith("SZ"))
            return false;

        return true;
    }
}
