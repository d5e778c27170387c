/*
 * Runs a bank transfer form. On entry it lays out a header, soft keys and a five-field ChoiceList,
 * shows a progress popup and sends a bank-list request with code 2. onResponse uses
 * RequestSender.getPriority() to tell the two replies apart: 2 fills the bank choices and calls
 * fillFields, and any other value shows the transfer result and closes the page. fillFields is run
 * again through filterValue whenever field 0 changes, and it locks or unlocks the two password
 * fields from a per-bank mode. onResult validates the input on 1006 or 1007, shows a confirmation
 * menu, and sends the transfer with code 3 on 6007.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TransferPage extends StockPage {
    private StatusBar headerBar;
    private SoftKeyBar actionBar;
    private ChoiceList fieldList;
    private AlertScreen messageView;
    /**
     * Holds a kind code for each field, indexed 0 to 4 to match the labels; fillFields later
     * switches entries 3 and 4 between 1 and 0.
     */
    private int[] fieldTypes;
    /**
     * Choice fields hold a String[] of options and other fields hold a String; slot 0 stays null
     * until the bank list arrives, so getFieldText(0) gives "" until then.
     */
    private Object[] fieldValues;
    /**
     * Holds the parsed bank-list reply; it stays null until a priority-2 reply passes isEmpty(),
     * and onResult refuses the transfer while it is null.
     */
    private DataRecord response;
    private String direction;
    private int transferType;
    /**
     * Set when message 1011 opens a NumberInputForm; the next paint copies its value into the
     * focused field and then clears it.
     */
    private NumberInputForm picker;
    /**
     * Holds the per-bank mode: "0" locks both password fields, "1" locks only field 4, "2" locks
     * only field 3, and any other value leaves both open.
     */
    private String mode;
    
    /**
     * 构造函数，接收转账方向(direction)和转账类型(transferType)参数
     * direction: 转账方向描述字符串
     * transferType: 转账类型标识
     */
    public TransferPage(String direction, int transferType) {
        super(3023);
        this.direction = direction;
        this.transferType = transferType;
    }

    /**
     * 页面进入时的初始化方法
     * 负责设置UI组件和发送获取银行列表的请求
     */
    public final void onEnter() {
        // 创建页面头部状态栏
        this.headerBar = new StatusBar(AppState.navButtonA, this.direction, false);
        // 添加头部栏到页面
        this.addChild(this.headerBar);
        
        // 创建底部软键栏(转账和返回按钮)
        this.actionBar = new SoftKeyBar(1000, AppState.navButtonB, "转账", "返回");
        // 添加底部栏到页面
        this.addChild(this.actionBar);

        // 定义表单字段标签
        String[] labels = new String[]{"银行名称", "币种类别", "转账金额", "银行密码", "资金密码"};
        // 创建字段类型数组
        this.fieldTypes = new int[labels.length];
        // 设置字段类型: 0=文本输入, 1=密码输入, 3=下拉选择
        this.fieldTypes[1] = this.fieldTypes[0] = 3; // 银行名称和币种类别是下拉选择
        this.fieldTypes[2] = 0; // 转账金额是文本输入
        this.fieldTypes[4] = this.fieldTypes[3] = 1; // 密码字段是密码输入
        
        // 初始化字段值数组
        this.fieldValues = new Object[labels.length];
        // 为币种类别设置下拉选项
        this.fieldValues[1] = new String[]{"人民币", "美元", "港币"};
        
        // 创建进度条页面
        this.pendingPage = new ProgressBar();
        // 添加进度条页面
        this.addChild(this.pendingPage);
        
        // 创建选择列表组件
        this.fieldList = new ChoiceList(this, labels, this.fieldTypes, this.fieldValues, 1000);
        this.fieldList.inputEnabled = true;
        // 添加并激活选择列表
        this.addAndActivateChild(this.fieldList);

        // 启动进度条动画并显示
        this.pendingPage.stopAnimation();
        this.pendingPage.startAnimation();
        this.addPopup(this.pendingPage);

        // 构建会话请求数据
        DataRecord request = AccountUtil.buildSession("11130");
        // 打包请求数据
        Packet[] packets = new Packet[]{new Packet(request.toBytes())};
        // 创建并发送请求
        PacketBuilder builder = new PacketBuilder(packets, 21000, this.state);
        // onResponse treats a priority of 2 as the reply to this bank-list request; the transfer
        // request is sent with 3.
        this.sendWithCode(builder, 2);
    }
    
    /**
     * 获取指定字段的选中值
     * @param index 字段索引
     * @return 选中项的索引，-1表示无选中
     */
    private int getSelectedIndex(int index) {
        // This reads fieldList's own arrays; only a type-3 field with at least one option has a
        // selection, and null values, text fields and empty option lists all give -1.
        if (this.fieldList.values[index] != null && this.fieldList.types[index] == 3) {
            String[] options = (String[])this.fieldList.values[index];
            if (options.length == 0) {
                return -1;
            }

            // The stored selection is returned as is, with no bounds check against the option
            // count.
            return this.fieldList.selections[index];
        } else {
            return -1;
        }
    }

    /**
     * 获取指定字段的文本值
     * @param index 字段索引
     * @return 字段的文本内容
     */
    private String getFieldText(int index) {
        // Example: field 0 before the bank list arrives returns "", while field 3 after mode "0"
        // returns its placeholder text like any plain string.
        if (this.fieldValues[index] == null) {
            return "";
        } else if (this.fieldTypes[index] == 3) {
            String[] options = (String[])this.fieldValues[index];
            if (options.length == 0) {
                return "";
            } else {
                // The option array comes from this.fieldValues but the selected position comes
                // from fieldList, so the text follows the list's current selection.
                return options[this.fieldList.selections[index]];
            }
        } else {
            return (String)this.fieldValues[index];
        }
    }

    /**
     * 处理服务器响应
     * @param data 响应数据
     */
    public final void onResponse(ResponseData data) {
        super.onResponse(data);
        // 停止并移除进度条
        this.pendingPage.stopAnimation();
        // The popup is removed before the reply is checked, so it also goes away when no reply
        // arrived.
        this.removePopup(this.pendingPage);
        
        // 获取响应数据包
        Packet[] packets;
        // A null packet array means no reply came, and the message shown depends on which request
        // was outstanding.
        if ((packets = data.getFoItems()) == null) {
            // 根据请求类型显示不同错误信息
            if (RequestSender.getPriority() == 2) {
                this.messageView = new AlertScreen("　　获取可转账银行列表失败，请返回重试。");
                this.messageView.setSimple(true);
                this.canvas.setScene(this.messageView);
            } else {
                this.messageView = new AlertScreen("　　网络连接异常，未收到转账请求的返回信息。");
                this.messageView.setSimple(true);
                this.canvas.setScene(this.messageView);
            }

        } else {
            // 解析响应数据
            Packet packet = packets[0];
            DataRecord record = DataRecord.parse(packet.getData());
            if (RequestSender.getPriority() == 2) {
                // 处理可转账银行列表响应
                if (record.isEmpty()) {
                    // The success path here is taken when isEmpty() returns true; otherwise
                    // getDefault() supplies the error text.
                    this.response = record;
                    record.getRowValue(0, "1028");
                    String[] names = new String[record.getRowCount()];

                    // 构建银行名称列表(包含币种信息)
                    for(int i = 0; i < names.length; ++i) {
                        names[i] = record.getRowValue(i, "1187");
                        String currency;
                        if ((currency = record.getRowValue(i, "1028")) != null) {
                            // Example: a row named X with currency value "0" becomes X, then
                            // getCurrencyName("0") in parentheses; rows without that column keep
                            // the bare name.
                            names[i] = (new StringBuffer(String.valueOf(names[i]))).append("(").append(AccountUtil.getCurrencyName(currency)).append(")").toString();
                        }
                    }

                    // 设置银行列表选项
                    this.fieldValues[0] = names;
                    // Stays 0 when no row has currency "0" or when the first such row is row 0; in
                    // both cases no select calls are made.
                    int selectedBank = 0;

                    // 查找币种为人民币(0)的银行作为默认选项
                    for(int bank = 0; bank < names.length; ++bank) {
                        String currency;
                        if ((currency = record.getRowValue(bank, "1028")) != null && currency.equals("0")) {
                            if (bank != 0) {
                                // 币种设为人民币并选中该银行
                                this.fieldList.select(1, 0);
                                this.fieldList.select(0, bank);
                                selectedBank = bank;
                            }
                            break;
                        }
                    }

                    // 填充表单字段
                    this.fillFields(selectedBank);
                } else {
                    // 显示错误信息
                    this.messageView = new AlertScreen(record.getDefault());
                    this.messageView.setSimple(true);
                    this.canvas.setScene(this.messageView);
                }

            } else {
                if (record.isEmpty()) {
                    // 显示交易结果信息
                    this.messageView = new AlertScreen(record.getRowValue(0, "1208"));
                    this.messageView.setSimple(true);
                    this.canvas.setScene(this.messageView);
                } else {
                    // 显示错误信息
                    this.messageView = new AlertScreen(record.getDefault());
                    this.messageView.setSimple(true);
                    this.canvas.setScene(this.messageView);
                }

                // 关闭当前页面
                this.canvas.removeScene(this, true);
            }
        }
    }
    
    /**
     * 填充表单字段
     * @param bank 选中银行的索引
     */
    private void fillFields(int bank) {
        // Does nothing until a bank-list reply with at least one row has been stored.
        if (this.response != null && this.response.getRowCount() != 0) {
            // 默认启用密码字段
            this.fieldTypes[4] = this.fieldTypes[3] = 1;
            this.fieldValues[4] = this.fieldValues[3] = "";
            this.fieldList.locked[3] = false;
            this.fieldList.locked[4] = false;

            // 根据转账类型获取模式
            if (this.transferType == 0) {
                // Example: with transferType 0 and a row that has no "1303" value, mode becomes
                // "1", which locks field 4 and leaves field 3 open.
                this.mode = this.response.getRowValue(bank, "1303");
                if (this.mode == null) {
                    this.mode = "1";
                }
            } else if (this.transferType == 1) {
                this.mode = this.response.getRowValue(bank, "1339");
                if (this.mode == null) {
                    this.mode = "2";
                }
            }

            // 如果不需要资金密码
            if (this.mode.equals("0") || this.mode.equals("1")) {
                this.fieldValues[4] = "无需填写";
                this.fieldTypes[4] = 0;
                this.fieldList.locked[4] = true;
            }

            // 如果不需要银行密码
            if (this.mode.equals("0") || this.mode.equals("2")) {
                // With mode "0" both fields get this placeholder, so onResult's empty checks pass,
                // and the request then sends "" in place of the placeholder.
                this.fieldValues[3] = "无需填写";
                this.fieldTypes[3] = 0;
                this.fieldList.locked[3] = true;
            }

            String currency;
            // 根据选中银行设置默认币种
            if ((currency = this.response.getRowValue(bank, "1028")) != null) {
                // The currency value is used directly as the option index of field 1, whose
                // options are in the order set in onEnter; parseInt throws if the value is not
                // numeric.
                int currencyIndex = Integer.parseInt(currency);
                this.fieldList.select(1, currencyIndex);
            }

        }
    }

    /**
     * 选择项变化时回调，银行变化时重新填充表单
     * @param field 字段索引
     * @param index 选中项索引
     * @return 选中项索引
     */
    public final int filterValue(int field, int index) {
        // Only a change of field 0 runs fillFields; returning index unchanged accepts the choice
        // for every field.
        if (field == 0) {
            this.fillFields(index);
        }

        return index;
    }

    /**
     * 字符串映射和验证
     * @param field 字段索引
     * @param text 输入字符串
     * @return 处理后的字符串，null表示无效输入
     */
    public final String mapString(int field, String text) {
        // 转账金额字段限制
        if (field == 2 && text.length() >= 10) {
            // A null return rejects the edit and returning text keeps it; for example, a
            // 10-character amount is rejected at once, while the passwords may reach 20
            // characters.
            return null;
        } else if (field == 3 && text.length() > 20) {
            // 银行密码字段限制
            return null;
        } else if (field == 4 && text.length() > 20) {
            // 资金密码字段限制
            return null;
        } else if (field == 2 && !TextUtil.hasAtMostThreeDecimals(text, 3)) {
            // 转账金额字段字符校验
            return null;
        } else {
            return text;
        }
    }

    /**
     * 绘制页面
     * @param graphics 画笔
     */
    public final void paint(Graphics graphics) {
        if (this.picker != null) {
            // The picker's value replaces the entry of whichever field has focus at the next
            // paint, and clearing picker makes sure it is copied only once.
            this.fieldValues[this.fieldList.focusIndex] = this.picker.value;
            this.picker = null;
        }

        super.paint(graphics);
    }

    /**
     * 处理页面事件结果
     * @param message 消息对象
     */
    public final void onResult(Message message) {
        // Codes 1006 and 1007 both start validation; 1008 closes the page, 6007 sends the
        // transfer, 1011 opens the number form, and other codes do nothing.
        if (message.getType() != 1006 && message.getType() != 1007) {
            if (message.getType() == 1008) {
                this.canvas.removeScene(this, true);
            } else if (message.getType() == 6007) {
                // 处理确认转账
                this.messageView = new AlertScreen("　　转账请求提交中，请稍候……");
                this.canvas.setScene(this.messageView);
                this.pendingPage.stopAnimation();
                this.pendingPage.startAnimation();
                this.addPopup(this.pendingPage);
                
                // 构建转账请求
                DataRecord request = AccountUtil.buildSession("11122").putInt("1193", this.transferType).put("1186", this.response.getRowValue(this.getSelectedIndex(0), "1186")).put("1031", this.getFieldText(4).equals("无需填写") ? "" : this.getFieldText(4)).put("1189", this.getFieldText(3).equals("无需填写") ? "" : this.getFieldText(3)).put("1192", this.getFieldText(2)).putInt("1028", this.getSelectedIndex(1));
                Packet[] packets = new Packet[]{new Packet(request.toBytes())};
                PacketBuilder builder = new PacketBuilder(packets, 21000, this.state);
                // Code 3 makes onResponse take its result branch, which closes this page after
                // showing the reply.
                this.sendWithCode(builder, 3);
            } else if (message.getType() == 1011) {
                // 打开数字输入
                this.picker = null;
                this.picker = new NumberInputForm(0);
                this.canvas.setScene(this.picker);
            }

        } else {
            // The checks run in order and stop at the first failure; locked password fields hold
            // the placeholder text, so they never fail the empty check.
            if (this.response == null || this.getSelectedIndex(0) < 0) {
                this.messageView = new AlertScreen("　　没有可转账银行。");
                this.messageView.setSimple(true);
                this.canvas.setScene(this.messageView);
            } else if (this.getFieldText(2).length() == 0) {
                this.messageView = new AlertScreen("　　转账金额必须填写。");
                this.messageView.setSimple(true);
                this.canvas.setScene(this.messageView);
            } else if (this.getFieldText(3).length() == 0) {
                this.messageView = new AlertScreen("　　银行密码必须填写。");
                this.messageView.setSimple(true);
                this.canvas.setScene(this.messageView);
            } else if (this.getFieldText(4).length() == 0) {
                this.messageView = new AlertScreen("　　资金密码必须填写。");
                this.messageView.setSimple(true);
                this.canvas.setScene(this.messageView);
            } else {
                // The confirmation text shows the direction, bank, currency and amount, but never
                // the passwords.
                StringBuffer buffer = new StringBuffer();
                buffer.append("转账方向: ").append(this.direction);
                buffer.append("\n").append("银行名称: ").append(this.getFieldText(0));
                buffer.append("\n").append("币种类别: ").append(this.getFieldText(1));
                buffer.append("\n").append("转账金额: ").append(this.getFieldText(2));
                buffer.append("\n").append("\n").append("      是否确认转账？");
                this.canvas.setScene(
                    new OptionMenuScreen(this.direction, buffer.toString(), this, "确认", "取消")
                );
            }
        }
    }
}
