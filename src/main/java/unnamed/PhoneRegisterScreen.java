/*
 * Lets the user register a phone number for dynamic passwords. onEnter sends request 13056 with
 * code 1, and onResponse turns its fields 2007 and 1208 into carrier entries and an SMS text,
 * which become the input prompt. Confirming then either opens a carrier menu, whose chosen entry
 * is sent by SMS on a background thread in run, or validates the phone and sends request 13054
 * with code 2. That reply carries a password, which xorDecode recovers from the phone digits and
 * which is then saved into AccountTable. paintOverlay afterwards shows the success alert once.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**[动态密码] 手机注册页面*/
public final class PhoneRegisterScreen extends StockPage implements Runnable {
	private StatusBar titleBar;
	private SoftKeyBar buttonBar;
	private ChoiceList inputList;
	private AlertScreen tipBox;
	/**
	 * Parallel to inputValues, one slot per field. A type of 3 marks the value as a String[] of
	 * choices rather than a plain String.
	 */
	private int[] inputTypes;
	private Object[] inputValues;
	private boolean autoSubmit = false;
	private String phone;
	/**
	 * Raw comma-separated text from field 2007, parsed into carriers.
	 */
	private String optionList;
	private String smsContent;
	/**
	 * Set by onResponse after the password is stored; paintOverlay consumes it to show the success
	 * alert and leave.
	 */
	private boolean registered;
	/**
	 * One row per carrier. [0] is the label shown in the menu and prompt, and [1] is the SMS
	 * destination used by run.
	 */
	private String[][] carriers;
	/**
	 * Index of the carriers row chosen through sendSmsToCarrier, read by the SMS thread.
	 */
	private int selectedCarrier;

	public final void onEnter() {
		this.titleBar = new StatusBar(AppState.navButtonA, "请输入手机号", false);
		this.addChild(this.titleBar);
		this.buttonBar = new SoftKeyBar(1000, AppState.navButtonB, "验证", "返回");
		this.addChild(this.buttonBar);
		String[] fields = new String[] {"手机号"};
		this.inputTypes = new int[fields.length];
		this.inputValues = new Object[fields.length];
		this.inputList = new ChoiceList(this, fields, this.inputTypes, this.inputValues, 1000,
				"      数据获取中……", true, this);
		this.addAndActivateChild(this.inputList);//选模式输入
		this.pendingPage = new ProgressBar();
		this.addChild(this.pendingPage);
		// Pre-fills the phone field from the first account argument when one exists.
		if (AccountUtil.accountArgs.length > 0) {
			this.inputValues[0] = AccountUtil.accountArgs[0];
		}
		// With autoSubmit the phone is validated and submitted at once. Otherwise the progress
		// popup is shown and the carrier list is requested first.
		if (this.autoSubmit) {
			this.hasToolbar();
		} else {
			this.pendingPage.stopAnimation();
			this.pendingPage.startAnimation();
			this.addPopup(this.pendingPage);//loading
			DataRecord item = new DataRecord("13056");//业务类型
			Packet items = new Packet(15, item.toBytes());
			Packet[] itemSet = new Packet[] {items};
			PacketBuilder msg = new PacketBuilder(itemSet, 20000, this.state);//发送
			// The code 1 here matches the getPriority() == 1 branch of onResponse.
			this.sendWithCode(msg, 1);
		}
	}

	public PhoneRegisterScreen(boolean autoSubmit) {
		super(3000);
		this.autoSubmit = true;
	}

	public PhoneRegisterScreen() {
		super(3000);
	}

	/**
	 * Returns "" for an unset field. For a choice field (type 3) it returns the entry at the
	 * list's current selection, or "" if the array is empty; otherwise it returns the value as a
	 * String.
	 */
	private String readPhoneInput(final int index) {
		if (this.inputValues[index] == null) {
			return "";
		}
		return this.inputTypes[index] == 3 ?
				(((String[]) this.inputValues[index]).length == 0
				? "" : ((String[]) this.inputValues[index])[this.inputList.selections[index]])
				: (String) this.inputValues[index];
	}

	/**
	 * Input filter for the phone field. A value longer than 11 characters is rejected by returning
	 * null; shorter values pass unchanged so typing can continue.
	 */
	public final String mapString(final int allow, String val) {
		//手机号码
		if (val.length() > 11) {
			return null;
		}
		return val;
	}

	/**
	 * @see BaseScreen#onResponse
	 */
	public final void onResponse(ResponseData result) {
		super.onResponse(result);
		Packet[] itemSet = result.getFoItems();
		if (null != itemSet) {
			Packet items = itemSet[0];
			this.pendingPage.stopAnimation();
			this.removePopup(this.pendingPage);
			DataRecord item = DataRecord.parse(items.getData());
			// A non-empty default entry is an error text: it is shown in an alert and the session
			// is cleared.
			if (!item.isEmpty()) {
				this.tipBox = new AlertScreen(item.getDefault());
				this.tipBox.setSimple(true);
				this.canvas.setScene(this.tipBox);
				AccountUtil.setSession((DataRecord) null);
			} else {
				if (RequestSender.getPriority() == 1) {
					this.optionList = null;
					this.smsContent = null;
					this.optionList = item.get("2007");
					this.smsContent = item.get("1208");
					int index = 0;
					int endLen = 0;
					int spLen = 0;
					int oriLen = 0;
					String[][] buffer0 = null;
					int optionLen = this.optionList.length();
					this.carriers = null;
					if (optionLen > 0) {
						endLen = 0;
						// Splits optionList into label,number pairs. For "A,1,B,2" the first pass
						// stores {"A","1"}; the second finds no comma after "2", uses the string
						// end and stores {"B","2"}. In "A,1,B" the trailing "B" is dropped,
						// because the loop ends when no further comma is found.
						while ((spLen = this.optionList.indexOf(",", endLen)) >= 0) {
							if (this.carriers == null) {
								this.carriers = new String[1][2];
							} else {
								buffer0 = this.carriers;
								this.carriers = null;
								oriLen = buffer0.length;
								// Grows the array by one row per pair, copying the old rows
								// across.
								this.carriers = new String[oriLen + 1][buffer0[0].length];
								System.arraycopy(buffer0, 0, this.carriers, 0, buffer0.length);
							}
							this.carriers[this.carriers.length - 1][0] = this.optionList.substring(endLen, spLen);
							endLen = spLen + 1;
							if ((spLen = this.optionList.indexOf(",", endLen)) < 0) {
								if (spLen >= this.optionList.length()) {
									break;
								}
								spLen = this.optionList.length();
							}
							this.carriers[this.carriers.length - 1][1] = this.optionList.substring(endLen, spLen);
							endLen = spLen + 1;
						}
					}
					// Builds the prompt from the SMS text and each carrier: text X with
					// {A,1},{B,2} gives "  请发送“X”到1（A），2（B）。". The list is then enabled and the
					// method returns.
					if (this.carriers != null && this.smsContent != null) {
						String prompt = new StringBuffer("  请发送“").append(this.smsContent).append("”到")
								.toString();
						for (int i = 0; i < this.carriers.length; ++i) {
							prompt = new StringBuffer(String.valueOf(prompt)).append(this.carriers[i][1])
									.append("（").append(this.carriers[i][0]).append("）").toString();
							if (i < this.carriers.length - 1) {
								prompt = new StringBuffer(String.valueOf(prompt)).append("，").toString();
							} else {
								prompt = new StringBuffer(String.valueOf(prompt)).append("。").toString();
							}
						}
						this.inputList.setPrompt(prompt);
						this.inputList.setEnabled(true);
						return;
					}
				} else if (RequestSender.getPriority() == 2) {
					// In the code 2 reply, field 2007 holds the password encoded against the phone
					// digits.
					String passwd = item.get("2007");
					if (passwd != null) {
						passwd = this.xorDecode(passwd);
						// Stores phone, decoded password and update URL as this account's entry,
						// then saves fields 19 and 28.
						AccountTable.watchlists[AppState.accountIndex] = new String[] {this.readPhoneInput(0), passwd, AppState.updateUrl};
						AccountTable.saveField(19);
						AppState.updateNotes = null;
						AccountTable.saveField(28);//更新url
						// A first userIds entry of "无" is a placeholder that gets overwritten.
						// Otherwise updateUrl is appended only if it is not already present,
						// growing the array by one.
						if (!AccountTable.userIds[0].equals("无")) {
							boolean codeExists = true;
							for (int i = 0; i < AccountTable.userIds.length; ++i) {
								if (AccountTable.userIds[i].equals(AppState.updateUrl)) {
									codeExists = false;
									break;
								}
							}
							if (codeExists) {
								String[] temp = AccountTable.userIds;
								AccountTable.userIds = null;
								AccountTable.userIds = new String[temp.length + 1];
								System.arraycopy(temp, 0, AccountTable.userIds, 0, temp.length);
								AccountTable.userIds[AccountTable.userIds.length - 1] = AppState.updateUrl;
								AccountTable.saveField(29);
							}
						} else {
							AccountTable.userIds[0] = AppState.updateUrl;
							AccountTable.saveField(29);//更新code
						}
						this.registered = true;
					} else {
						this.tipBox = new AlertScreen("    密码解析出错！");
						this.tipBox.setSimple(true);
						this.canvas.setScene(this.tipBox);
						AccountUtil.setSession((DataRecord) null);
					}
				}
			}
		}
	}

	/**
	 * 用手机号各位数字异或解出密码
	 */
	private String xorDecode(String pass) {
		String result = null;
		// Returns null when either the phone or pass is empty. pass is read as two-digit hex
		// bytes, and a trailing odd digit is ignored. Each byte is XORed with a phone digit,
		// cycling through the phone if it is shorter, and the decimal results are joined without
		// separators: "0A0B" with phone "13…" gives 10^1=11 and 11^3=8, so "118".
		if (this.phone.length() > 0 && pass.length() > 0) {
			//pass转为int
			int[] iPass = new int[pass.length() / 2];
			for (int i = 0, j = 0; i < iPass.length; ++i, j += 2) {
				iPass[i] = Integer.parseInt(pass.substring(j, j + 2), 16);
			}
			//手机号转为int
			int[] iPhone = new int[iPass.length];
			int k = 0;
			int l = 0;
			while (k < iPhone.length) {
				if (l >= this.phone.length()) {
					l = 0;
				}
				iPhone[k] = Integer.parseInt(this.phone.substring(l, l + 1));
				++k;
				++l;
			}
			result = "";
			for (int i = 0; i < iPass.length; ++i) {
				result = new StringBuffer(String.valueOf(result)).append((iPass[i] ^ iPhone[i])).toString();
			}
		}
		return result;
	}

	/**
	 * @see BaseScreen#onResult
	 */
	public final void onResult(final Message result) {
		// On confirm, mode 1 opens the carrier menu; otherwise the phone is validated and
		// submitted. Back (1008) promotes any pending updateNotes to updateUrl before leaving for
		// CouponListScreen.
		if (result.getType() == 1006 || result.getType() == 1007) {
			if (this.inputList.mode == 1) {
				this.showCarrierChoice();
			} else {
				this.hasToolbar();
			}
		} else if (result.getType() == 1008) {
			if (AppState.updateNotes != null) {
				AppState.updateUrl = AppState.updateNotes;
				AppState.updateNotes = null;
				AccountTable.saveField(28);//更新url
			}
			this.canvas.removeScene(this, true);
			this.canvas.setScene(new CouponListScreen(5500, true));
		}
	}

	/**
	 * @param index
	 */
	public final void sendSmsToCarrier(final int index) {
		// mode is reset to 0 so the next confirm submits the phone instead of reopening the menu.
		// The SMS is sent on its own thread, so the caller returns at once.
		this.selectedCarrier = index;
		this.inputList.mode = 0;
		new Thread(this).start();
	}

	public final void run() {
		try {

			String string = new StringBuffer("sms://").append(this.carriers[this.selectedCarrier][1])
					.toString();
			MessageConnection connection = (MessageConnection) Connector.open(string);
			TextMessage str = (TextMessage) connection.newMessage("text");
			str.setPayloadText(this.smsContent);
			connection.send(str);
			connection.close();
			this.tipBox = new AlertScreen("　　注册成功后，请在输入框中输入手机号码验证，验证成功即可登录。");
			this.tipBox.setSimple(true);
			this.canvas.setScene(this.tipBox);
		} catch (Exception ex) {
			this.tipBox = new AlertScreen("　　发送短信失败！");
			this.tipBox.setSimple(true);
			this.canvas.setScene(this.tipBox);
		}
	}

	/**
	 * 弹出运营商选择框
	 */
	public final void showCarrierChoice() {
		// Menu entries follow carriers order, so the chosen index maps directly onto a carriers
		// row.
		String[] carrierNames = new String[this.carriers.length];
		for (int i = 0; i < carrierNames.length; ++i) {
			carrierNames[i] = this.carriers[i][0];
		}
		OptionMenuScreen menu = new OptionMenuScreen("提示信息", "请选择您手机号码的运营商：", carrierNames,
				this, "确定", "取消");
		menu.setSelectionListener(this);
		this.canvas.setScene((BaseScreen) menu);
	}

	/**
	 * 校验手机号并请求密码
	 */
	private void hasToolbar() {
		// Kept in a field because xorDecode reads it when the code 2 reply arrives.
		this.phone = this.readPhoneInput(0);
		if (this.phone.length() == 0) {
			this.tipBox = new AlertScreen("　　手机号码必须填写。");
			this.tipBox.setSimple(true);
			this.canvas.setScene(this.tipBox);
			return;
		} else if (this.phone.length() != 11) {
			// A wrong length only shows an alert; no request is sent.
			this.tipBox = new AlertScreen("　　手机号码须为 11 位。");
			this.tipBox.setSimple(true);
			this.canvas.setScene(this.tipBox);
		} else {
			this.pendingPage.stopAnimation();
			this.pendingPage.startAnimation();
			this.addPopup(this.pendingPage);
			// Request 13054 carries the phone under field 2002. Code 2 matches the getPriority()
			// == 2 branch of onResponse.
			DataRecord item = new DataRecord("13054").put("2002", this.readPhoneInput(0));
			Packet items = new Packet(15, item.toBytes());
			Packet[] itemSet = new Packet[] {items};
			PacketBuilder msg = new PacketBuilder(itemSet, 20000, this.state);
			this.sendWithCode(msg, 2);
		}
	}

	/**
	 * @param dc canvas
	 * @see BaseScreen#paint
	 */
	public final void paint(final Graphics dc) {
		super.paint(dc);
	}

	/**
	 * @param dc
	 * @see BaseScreen#paintOverlay
	 */
	public final void paintOverlay(final Graphics dc) {
		super.paintOverlay(dc);
		if (this.registered) {
			// The flag is cleared before switching scenes, so the alert is raised once. The alert
			// leads back to RegisterScreen, and this screen is removed.
			this.registered = false;
			this.tipBox = new AlertScreen("手机号码注册成功");
			this.tipBox.setBackScreen(new RegisterScreen());
			this.tipBox.setSimple(true);
			this.tipBox.setLabels("", "返回");
			this.canvas.setScene(this.tipBox);
			this.canvas.removeScene(this, true);
		}
	}
}
