/*
 * Verifies a phone number in two round trips. sendInitRequest points AppState.loginName at
 * serverUrl and sends message 1904 with a 1000 item. The 1000 reply supplies server URLs; one is
 * picked from the clock and the phone is sent there as a 1904 item. The 1904 reply's boolean
 * decides between saving the returned list with the phone into AccountTable and showing the
 * failure text, after which the screen is removed. The static finished flag ends the run loop that
 * resends the first request, and savedHost restores the login host captured in the constructor.
 */
package unnamed;

/** 手机验证 */
public final class PhoneVerifyScreen extends StockPage implements Runnable {
	private StatusBar titleBar;
	private SoftKeyBar buttonBar;
	private ChoiceList inputList;
	private AlertScreen tipBox;
	private int[] inputTypes;
	private Object[] inputValues;
	private boolean autoSubmit = false;
	private String phone;
	private String optionList;
	/**
	 * Static, so shared by every instance. It holds AppState.loginName as it was when the screen
	 * was built.
	 */
	private static String savedHost = "";
	private String serverUrl;
	private String selectedServer;
	/**
	 * Static stop flag for run. It is set when any response arrives and cleared by hasToolbar
	 * after a request is sent.
	 */
	private static boolean finished = false;

	public final void onEnter() {
		this.titleBar = new StatusBar(AppState.navButtonA, AppState.updateUrl, false);
		this.addChild(this.titleBar);
		this.buttonBar = new SoftKeyBar(1000, AppState.navButtonB, "验证", "返回");
		this.addChild(this.buttonBar);
		String[] fields = new String[] {"手机号"};
		this.inputTypes = new int[fields.length];
		this.inputValues = new Object[fields.length];
		this.inputList = new ChoiceList(this, fields, this.inputTypes, this.inputValues, 1000,
				"激活前请发送短信8到90000或手机拨打90000-8-1免费注册。");
		this.addAndActivateChild(this.inputList);//选模式输入        
		this.pendingPage = new ProgressBar();
		this.addChild(this.pendingPage);
		if (AccountUtil.accountArgs.length > 0) {
			this.inputValues[0] = AccountUtil.accountArgs[0];
		}
		if (AccountUtil.accountArgs.length > 1) {
			// A second account argument is a previously downloaded list; when present, hasToolbar
			// skips the network verification.
			this.optionList = AccountUtil.accountArgs[1];
		}
		if (this.autoSubmit) {
			this.hasToolbar();
		}
	}

	public PhoneVerifyScreen(String s) {
		super(3000);
		savedHost = AppState.loginName;
		this.serverUrl = s;
	}

	public PhoneVerifyScreen(boolean flag, String s) {
		super(3000);
		this.autoSubmit = true;
		savedHost = AppState.loginName;
		this.serverUrl = s;
	}

	public final String mapString(final int allow, String val) {
		//手机号码
		if (val.length() > 11) {
			return null;
		}
		return val;
	}

	public final void run() {
		// Resends the init request every 2 seconds until finished is set. The flag is checked only
		// after each sleep.
		while (true) {
			try {
				Thread.sleep(2000L);
			} catch (Exception e) {
			}
			if (PhoneVerifyScreen.finished) {
				break;
			}
			this.sendInitRequest();
		}
	}

	private void sendInitRequest() {
		System.out.println("sendInit");
		this.pendingPage.stopAnimation();
		this.pendingPage.startAnimation();
		this.addPopup(this.pendingPage);
		// Temporarily redirects the login host to serverUrl; onResponse restores savedHost.
		AppState.loginName = this.serverUrl;
		DataBuffer data = new DataBuffer();
		data.writeString("5.90");
		data.writeString(AppState.currentChange);
		data.writeString(AppState.statusText);
		ItemParser item = new ItemParser(1000, data.toByteArray());//内容
		ItemParser[] itemSet = new ItemParser[] {item};
		PacketBuilder msg = new PacketBuilder(itemSet, 1904, this.state);//发送
		this.sendMessage(msg);
	}

	/**
	 * @see BaseScreen#onResponse
	 */
	public final void onResponse(ResponseData result) {
		super.onResponse(result);
		finished = true;
		// Restores the host first; the 1000 branch below redirects it again to the chosen server.
		AppState.loginName = savedHost;
		ItemParser[] itemSet;
		if ((itemSet = result.getCyItems()) == null) {
			return;
		}
		ItemParser responseItem = itemSet[0];
		if (responseItem.getId() == 1000) {
			this.pendingPage.stopAnimation();
			this.removePopup(this.pendingPage);
			DataBuffer dataBuffer = new DataBuffer(responseItem.getPayload());
			String[] urlList = dataBuffer.readStringArray();
			dataBuffer.readStringArray();
			String notes = null;
			dataBuffer.readString();
			notes = null;
			// Picks a server from the clock: with 3 URLs and a time value of 10007, 10007 % 3 = 2
			// selects the third.
			selectedServer = urlList[Math.abs((int) System.currentTimeMillis()) % urlList.length];
			this.pendingPage.stopAnimation();
			this.pendingPage.startAnimation();
			this.addPopup(this.pendingPage);
			AppState.loginName = selectedServer;
			dataBuffer = new DataBuffer();
			dataBuffer.writeString(this.phone);
			ItemParser item = new ItemParser(1904, dataBuffer.toByteArray());
			itemSet = new ItemParser[] {item};
			PacketBuilder msg = new PacketBuilder(itemSet, 1904, this.state);
			this.sendMessage(msg);
		}
		if (responseItem.getId() == 1904) {
			this.pendingPage.stopAnimation();
			this.removePopup(this.pendingPage);
			DataBuffer dataBuffer = new DataBuffer(itemSet[0].getPayload());
			// The 1904 reply is a boolean followed by a string: the list on success, the failure
			// reason otherwise.
			boolean success = dataBuffer.readBoolean();
			String message = dataBuffer.readString();
			if (success) {
				this.optionList = message;
				AccountTable.watchlists[AppState.accountIndex] = new String[] {this.phone, this.optionList, AppState.updateUrl};
				AccountTable.saveField(19);
				AppState.updateNotes = null;
				AccountTable.saveField(28);
				// Same userIds rule as on registration: a "无" placeholder is replaced, otherwise
				// updateUrl is appended if absent.
				if (!AccountTable.userIds[0].equals("无")) {
					boolean needAdd = true;
					for (int i = 0; i < AccountTable.userIds.length; i++) {
						if (AccountTable.userIds[i].equals(AppState.updateUrl)) {
							needAdd = false;
							break;
						}
					}
					if (needAdd) {
						String[] source = AccountTable.userIds;
						AccountTable.userIds = null;
						AccountTable.userIds = new String[source.length + 1];
						System.arraycopy(source, 0, AccountTable.userIds, 0, source.length);
						AccountTable.userIds[AccountTable.userIds.length - 1] = AppState.updateUrl;
						AccountTable.saveField(29);
					}
				} else {
					AccountTable.userIds[0] = AppState.updateUrl;
					AccountTable.saveField(29);
				}
				this.tipBox = new AlertScreen("　　手机号码已验证通过");
				this.tipBox.setSimple(true);
				this.tipBox.setLabels("", "返回");
				this.canvas.setScene(this.tipBox);
				this.tipBox.setBackScreen(new RegisterScreen(true));
			} else {
				this.tipBox = new AlertScreen(new StringBuffer("　　验证失败。").append(message).toString());
				this.tipBox.setSimple(true);
				this.canvas.setScene(this.tipBox);
			}
			// Removed on success and on failure alike, so a retry needs a new screen.
			this.canvas.removeScene(this, true);
		}
	}

	/**
	 * @see BaseScreen#onResult
	 */
	public final void onResult(final Message result) {
		if (result.getType() == 1006 || result.getType() == 1007) {
			this.hasToolbar();
		} else if (result.getType() == 1008) {
			// Back promotes any pending updateNotes to updateUrl and saves it before leaving for
			// CouponListScreen.
			if (AppState.updateNotes != null) {
				AppState.updateUrl = AppState.updateNotes;
				AppState.updateNotes = null;
				AccountTable.saveField(28);
			}
			this.canvas.removeScene(this, true);
			this.canvas.setScene(new CouponListScreen(5500, true));
		}
	}

	/**
	 * 校验手机号并提交验证
	 */
	private void hasToolbar() {
		this.phone = this.inputValues[0] == null ? "" : (this.inputTypes[0] == 3 ? (((String[]) this.inputValues[0])
				.length == 0 ? "" : ((String[]) this.inputValues[0])[this.inputList.selections[0]])
				: (String) this.inputValues[0]);
		if (this.phone.length() == 0) {
			this.tipBox = new AlertScreen("　　手机号码必须填写。");
			this.tipBox.setSimple(true);
			this.canvas.setScene(this.tipBox);
			return;
		} else if (this.phone.length() != 11) {
			this.tipBox = new AlertScreen("　　手机号码须为 11 位。");
			this.tipBox.setSimple(true);
			this.canvas.setScene(this.tipBox);
		} else {
			// The wait alert is shown at once. With a known list, the account entry is saved and
			// the success alert replaces the wait alert; otherwise verification starts over the
			// network.
			this.tipBox = new AlertScreen(this.optionList == null ? "　　正在验证，请稍候……" : "　　正在下载自选列表，请稍候……");
			this.canvas.setScene(this.tipBox);
			if (this.optionList != null) {
				AccountTable.watchlists[AppState.accountIndex] = new String[] {this.phone, this.optionList, AppState.updateUrl};
				AccountTable.saveField(19);
			}
			if (this.optionList == null) {
				this.sendInitRequest();
				// Cleared after sending, so run keeps resending until onResponse sets it again.
				finished = false;
			} else {
				this.tipBox = new AlertScreen("　　手机号码已验证通过");
				this.tipBox.setBackScreen(new RegisterScreen(true));
				this.tipBox.setSimple(true);
				this.tipBox.setLabels("", "返回");
				this.canvas.setScene(this.tipBox);
				this.canvas.removeScene(this, true);
			}
		}
	}
}
