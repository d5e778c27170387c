/*
 * Shows a four-field bank transfer query form (bank, currency, bank password, fund password),
 * fills its bank choices from a server reply and submits a query whose answer appears in an alert.
 * onEnter sends request 11130. onResponse turns the reply into bank labels and calls
 * applyBankRule, which decides per bank which password fields are locked. bankValues and
 * inputModes are handed to the ChoiceList built in onEnter, and applyBankRule writes both them and
 * the table's locked flags. onResult validates the form and sends request 11126, whose reply also
 * lands in onResponse.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BankTransferScreen extends StockPage {
  private StatusBar queryDialog;
  private SoftKeyBar queryButtons;
  private ChoiceList bankTable;
  private AlertScreen messageView;
  /**
   * Per-field input mode, parallel to the labels: 3 marks a choice field whose bankValues entry is
   * a String[] of options, 1 marks editable text, and applyBankRule sets 0 on fields it locks.
   */
  private int[] inputModes;
  /**
   * Per-field value: an option array for choice fields, otherwise the typed String or the
   * placeholder set by applyBankRule.
   */
  private Object[] bankValues;
  /**
   * Bank list reply kept so later steps can read per-bank columns (1340, 1028, 1186) by the
   * selected row index.
   */
  private DataRecord bankListResponse;
  private String titleText;
  /**
   * Set when message 1011 opens a number input; paint copies its value into the focused field and
   * then clears it.
   */
  private NumberInputForm pendingPicker;
  /**
   * Column 1340 of the selected bank row, defaulting to "1" when absent.
   */
  private String feeMode;
  private ButtonBar adBanner;

  public BankTransferScreen(String titleText) {
    super(3059);
    this.titleText = titleText;
  }

  public final void onEnter() {
    this.queryDialog = new StatusBar(AppState.navButtonA, this.titleText, false);
    this.addChild(this.queryDialog);
    this.queryButtons = new SoftKeyBar(1000, AppState.navButtonB, "查询", "返回");
    this.addChild(this.queryButtons);
    String[] labels = new String[] { "银行名称", "币种类别", "银行密码", "资金密码" };
    this.inputModes = new int[labels.length];
    int[] modes = this.inputModes;
    // Fields 0 and 1 become choice lists and fields 2 and 3 text entry; the aliases write into the
    // same array.
    this.inputModes[1] = 3;
    modes[0] = 3;
    int[] modesAlias = this.inputModes;
    this.inputModes[3] = 1;
    modesAlias[2] = 1;
    bankValues = new Object[labels.length];
    bankValues[1] = new String[] { "人民币", "美元", "港币" };
    super.pendingPage = new ProgressBar();
    this.addChild(super.pendingPage);
    bankTable = new ChoiceList(AppState.backButton, this, labels, inputModes, bankValues, 1000);
    bankTable.inputEnabled = true;
    this.addAndActivateChild(bankTable);
    this.addPopup(bankTable);
    if (AppState.layoutType == 1) {
      this.adBanner = new ButtonBar(AppState.navButtonS, 7000);
      this.addChild(this.adBanner);
      this.addPopup(this.adBanner);
    }

    // Restarts and shows the progress popup, then sends request 11130 with code 2; the reply
    // arrives in onResponse.
    BankTransferScreen self = this;
    super.pendingPage.stopAnimation();
    self.pendingPage.startAnimation();
    self.addPopup(self.pendingPage);
    DataRecord record = AccountUtil.buildSession("11130");
    Packet[] packets = new Packet[] { new Packet(record.toBytes()) };
    self.sendWithCode(new PacketBuilder(packets, 21000, self.state), 2);
  }

  /**
   * Reads the table's own values and types, not bankValues. Returns the selected option index of a
   * choice field (type 3), or -1 when the field has no values, is not a choice or has an empty
   * option list. onResult uses -1 on field 0 to detect that no bank is available.
   */
  private int getBankIndex(int index) {
    if (this.bankTable.values[index] != null && this.bankTable.types[index] == 3) {
      String[] options;
      if ((options = (String[]) this.bankTable.values[index]).length == 0) {
        return -1;
      } else {
        return this.bankTable.selections[index];
      }
    } else {
      return -1;
    }
  }

  /**
   * Reads this screen's bankValues: the selected option text for mode 3, the stored String
   * otherwise, and "" when unset or when the option list is empty. A locked field returns its
   * placeholder text, which is non-empty and so passes the checks in onResult.
   */
  private String getFieldValue(int index) {
    String[] options;
    if (this.bankValues[index] == null) {
      return "";
    } else if (this.inputModes[index] == 3) {
      if ((options = (String[]) this.bankValues[index]).length == 0) {
        return "";
      } else {
        return options[this.bankTable.selections[index]];
      }
    } else {
      return (String) this.bankValues[index];
    }
  }

  /**
   * A null packet list shows a failure alert and returns, leaving the screen open. With
   * getPriority() 2, a successful reply builds the bank list and returns, keeping the form; every
   * other outcome shows an alert and then removes this screen at the end.
   */
  public final void onResponse(ResponseData response) {
    super.onResponse(response);
    super.pendingPage.stopAnimation();
    super.removePopup(super.pendingPage);
    Packet[] packets;
    if ((packets = response.getFoItems()) == null) {
      if (RequestSender.getPriority() == 2) {
        this.messageView = new AlertScreen("　　获取可转账银行列表失败，请返回重试。");
        this.messageView.setSimple(true);
        super.canvas.setScene(this.messageView);
      } else {
        this.messageView = new AlertScreen("　　网络连接异常，未收到转账请求的返回信息。");
        this.messageView.setSimple(true);
        super.canvas.setScene(this.messageView);
      }
      return;
    } else {
      Packet packet;
      DataRecord record = DataRecord.parse((packet = packets[0]).getData());
      if (RequestSender.getPriority() == 2) {
        // isEmpty() returning true is the success case here; otherwise getDefault() supplies the
        // alert text.
        if (record.isEmpty()) {
          this.bankListResponse = record;
          record.get("1028");
          String code;
          // Each label is the name from 1187, with getCurrencyName of the 1028 code appended in
          // parentheses when that code is present.
          String[] value = new String[record.getRowCount()];

          for (int i = 0; i < value.length; ++i) {
            value[i] = record.getRowValue(i, "1187");
            if ((code = record.getRowValue(i, "1028")) != null) {
              String name = value[i];
              value[i] = name + "(" + AccountUtil.getCurrencyName(code) + ")";
            }
          }

          this.bankValues[0] = value;
          // Preselects the first row whose 1028 value is "0", resetting currency to option 0
          // first. If that row is row 0 or no row matches, selection stays at 0. For example,
          // codes 1, 0, 2 select row 1.
          int selected = 0;
          int index = 0;

          while (index < value.length) {
            if ("0".equals(code = record.getRowValue(index, "1028"))) {
              if (index != 0) {
                this.bankTable.select(1, 0);
                this.bankTable.select(0, index);
                selected = index;
              }
              break;
            }

            ++index;
          }

          this.applyBankRule(selected);
          return;
        }

        this.messageView = new AlertScreen(record.getDefault());
        this.messageView.setSimple(true);
        super.canvas.setScene(this.messageView);
      } else if (record.isEmpty()) {
        // Under any other priority the reply is the query result; success shows column 1194 of row
        // 0.
        this.messageView = new AlertScreen("余额为：" + record.getRowValue(0, "1194"));
        this.messageView.setSimple(true);
        super.canvas.setScene(this.messageView);
      } else {
        this.messageView = new AlertScreen(record.getDefault());
        this.messageView.setSimple(true);
        super.canvas.setScene(this.messageView);
      }
    }

    super.canvas.removeScene(this, true);
  }

  /**
   * Reconfigures fields 2 and 3 for bank row index from its 1340 value. Both are first reset to
   * empty editable text; then "0" locks both, "1" locks only field 3, "2" locks only field 2, and
   * any other value leaves both required. Locked fields get mode 0 and placeholder text. Does
   * nothing when no bank list with rows is held.
   */
  private void applyBankRule(int index) {
    if (this.bankListResponse != null && this.bankListResponse.getRowCount() != 0) {
      this.feeMode = this.bankListResponse.getRowValue(index, "1340");
      if (this.feeMode == null) {
        this.feeMode = "1";
      }

      this.bankValues[2] = "";
      this.bankValues[3] = "";
      this.inputModes[2] = 1;
      this.inputModes[3] = 1;
      this.bankTable.locked[2] = false;
      this.bankTable.locked[3] = false;
      if (this.feeMode.equals("0") || this.feeMode.equals("1")) {
        this.bankValues[3] = "无需填写";
        this.inputModes[3] = 0;
        this.bankTable.locked[3] = true;
      }

      if (this.feeMode.equals("0") || this.feeMode.equals("2")) {
        this.bankValues[2] = "无需填写";
        this.inputModes[2] = 0;
        this.bankTable.locked[2] = true;
      }

      int i1 = index;
      BankTransferScreen self = this;
      String value;
      // Moves the currency choice to the option whose index is the bank's 1028 value;
      // Integer.parseInt throws NumberFormatException if that value is not numeric.
      if ((value = this.bankListResponse.getRowValue(i1, "1028")) != null) {
        int parsed = Integer.parseInt(value);
        self.bankTable.select(1, parsed);
      }

    }
  }

  /**
   * Called on a selection change: a new bank choice (field 0) reapplies the bank rule for that
   * row, and the value is returned unchanged.
   */
  public final int filterValue(int field, int value) {
    if (field == 0) {
      this.applyBankRule(value);
    }

    return value;
  }

  /**
   * Returning null rejects the typed text. Field 2 accepts at most 9 characters that also pass
   * TextUtil.hasAtMostThreeDecimals(value, 3); field 3 accepts up to 20; other fields pass
   * unchanged.
   */
  public final String mapString(int field, String value) {
    if (field == 2 && value.length() >= 10) {
      return null;
    } else if (field == 3 && value.length() > 20) {
      return null;
    } else {
      return field == 2 && !TextUtil.hasAtMostThreeDecimals(value, 3) ? null : value;
    }
  }

  /**
   * The number input's value is written into bankValues at the table's focus index before drawing,
   * and the reference is dropped so it is applied only once.
   */
  public final void paint(Graphics graphics) {
    if (this.pendingPicker != null) {
      this.bankValues[this.bankTable.focusIndex] = this.pendingPicker.value;
      this.pendingPicker = null;
    }

    super.paint(graphics);
  }

  public final void onResult(Message message) {
    if (message.getType() == 1006 || message.getType() == 1007) {
      // Checks run in the order bank, bank password, fund password; the first failure shows its
      // alert and nothing is sent.
      if (this.getBankIndex(0) == -1) {
        this.messageView = new AlertScreen("　　没有可转账银行。");
        this.messageView.setSimple(true);
        super.canvas.setScene(this.messageView);
      } else if (this.getFieldValue(2).length() == 0) {
        this.messageView = new AlertScreen("　　银行密码必须填写。");
        this.messageView.setSimple(true);
        super.canvas.setScene(this.messageView);
      } else if (this.getFieldValue(3).length() == 0) {
        this.messageView = new AlertScreen("　　资金密码必须填写。");
        this.messageView.setSimple(true);
        super.canvas.setScene(this.messageView);
      } else {
        this.messageView = new AlertScreen("　　查询请求提交中，请稍候……");
        super.canvas.setScene(this.messageView);
        BankTransferScreen self = this;
        super.pendingPage.stopAnimation();
        self.pendingPage.startAnimation();
        self.addPopup(self.pendingPage);
        // Locked fields' placeholder text is sent as an empty string. The bank's 1186 value is
        // read from its selected row, and the currency is sent as its option index.
        DataRecord record = AccountUtil.buildSession("11126")
            .put("1186", self.bankListResponse.getRowValue(self.getBankIndex(0), "1186"))
            .put("1031", self.getFieldValue(3).equals("无需填写") ? "" : self.getFieldValue(3))
            .put("1189", self.getFieldValue(2).equals("无需填写") ? "" : self.getFieldValue(2))
            .putInt("1028", self.getBankIndex(1));
        Packet[] packets = new Packet[] { new Packet(record.toBytes()) };
        self.sendWithCode(new PacketBuilder(packets, 21000, self.state), 3);
      }
    } else if (message.getType() == 1008) {
      super.canvas.removeScene(this, true);
    } else if (message.getType() == 1011) {
      this.pendingPicker = null;
      this.pendingPicker = new NumberInputForm(0);
      super.canvas.setScene(this.pendingPicker);
    } else if (message.getType() == 7002) {
      this.bankTable.moveUp();
    } else if (message.getType() == 7003) {
      this.bankTable.moveDown();
    } else if (message.getType() == 7004) {
      ChoiceList table;
      (table = this.bankTable).handleKey(0, 2);
    } else if (message.getType() == 7005) {
      ChoiceList table;
      (table = this.bankTable).handleKey(0, 5);
    }

  }
}
