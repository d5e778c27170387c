package unnamed;

/**
 * 新股配号: the IPO allotment numbers between two dates (yyyymmdd) chosen in DateRangeScreen, twenty at a
 * time. Request 11148; the columns come from table 11149 (LoginPage.serverValuesG/serverKeysG)
 * when the server sent it. Otherwise the same page as TradeResult.
 */
public final class DateRangeQuery extends TradeResult {

	public DateRangeQuery(String beginDate, String endDate) {
		// Page id 3036. The title, the request code and both dates are passed straight to
		// TradeResult.
		super(3036, "新股配号", "11148", LoginPage.serverValuesG, LoginPage.serverKeysG, beginDate, endDate);
	}
}
