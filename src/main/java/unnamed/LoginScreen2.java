/*
 * Drives a login and phone-binding screen whose layout depends on the state code passed in. State
 * 504 shows a credential form, 997 offers SMS binding or manual binding, and 506 and 507 show a
 * notice after an SMS attempt. Confirming the form sends one request with records 2936, 2949 and
 * 2953, and onResponse parses each reply record on its own, updating AppState and the record
 * store. Choosing SMS binding builds a 33-character id, stores it and starts a thread whose run
 * sends the SMS and shows a new 506 or 507 instance. Field editing goes through TextInputPage,
 * whose value comes back as message 2000 and is written to the focused field.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class LoginScreen2 extends StockPage implements Runnable {
   private RmsStore 本地存储;
   private TextInputPage 输入框;
   private StatusBar 顶栏;
   private NoticePanel 提示面板;
   private SoftKeyBar 底栏;
   private LoginMethodPanel 登录方式面板;
   private LoginScreen 登录输入面板;
   /**
    * When 2000, the form's right soft key shows the skip label, and closing the screen also opens
    * StockDetailPage.
    */
   private int page;

   public LoginScreen2(int initState) {
      super(initState);
   }

   public LoginScreen2(int initState, int currPage) {
      super(initState);
      this.page = currPage;
   }

   public LoginScreen2() {
      super(504);
   }

   public final void onEnter() {
      this.顶栏 = new StatusBar(AppState.navButtonA, "用户登录");
      this.addChild(this.顶栏);
      this.pendingPage = new ProgressBar();
      // The record store is opened on every entry, because both the login reply and SMS binding
      // write settings through it.
      this.本地存储 = new RmsStore("dazhihui");
      switch(this.state) {
      case 504:
         // In state 504 the notice panel is built but not shown; confirm swaps it in for the form
         // while a login is pending.
         this.提示面板 = new NoticePanel(1000, AppState.navButtonP);
         this.登录输入面板 = new LoginScreen(1000, AppState.navButtonY);
         // screenMode and networkMode hold the saved remember and auto-login flags set in
         // onResult, so the form is prefilled from stored credentials only when remembering is on
         // and auto-login is off.
         if (AppState.screenMode == 1 && AppState.networkMode == 0) {
            this.登录输入面板.userName = AppState.appVersion;
            this.登录输入面板.password = AppState.deviceId;
         }

         this.addAndActivateChild(this.登录输入面板);
         this.addChild(this.pendingPage);
         this.底栏 = new SoftKeyBar(1000, AppState.navButtonB, "确定", "返回");
         this.addChild(this.底栏);
         if (this.page == 2000) {
            this.底栏.setRightLabel("跳过");
         }
         break;
      case 506:
         this.顶栏.setTitle("一键绑定");
         this.提示面板 = new NoticePanel(3000, AppState.navButtonP);
         this.提示面板.setMessage(AppState.menuLabels[10]);
         this.提示面板.setState(1);
         this.提示面板.close(1);
         this.addAndActivateChild(this.提示面板);
         this.addChild(this.pendingPage);
         this.底栏 = new SoftKeyBar(3000, AppState.navButtonB, "确定", "返回");
         this.addChild(this.底栏);
         break;
      case 507:
         this.顶栏.setTitle("一键绑定");
         this.提示面板 = new NoticePanel(4000, AppState.navButtonP);
         this.提示面板.setMessage("短信发送失败，请点击“返回”按钮，选择“手动绑定”，重新进行绑定。");
         this.提示面板.setState(1);
         this.提示面板.close(1);
         this.addAndActivateChild(this.提示面板);
         this.addChild(this.pendingPage);
         this.底栏 = new SoftKeyBar(4000, AppState.navButtonB, "确定", "返回");
         this.addChild(this.底栏);
         break;
      case 997:
         this.顶栏.setTitle("绑定手机号");
         // Option 0 of this panel starts SMS binding and option 1 opens AccountBindScreen(508), as
         // handled in onResult; no progress bar is added in this state.
         this.登录方式面板 = new LoginMethodPanel(1000, AppState.navButtonP, "绑定");
         this.addAndActivateChild(this.登录方式面板);
         this.底栏 = new SoftKeyBar(1000, AppState.navButtonB, "确定", "返回");
         this.addChild(this.底栏);
      }

   }

   public final void paint(Graphics g) {
      super.paint(g);
   }

   public final void paintOverlay(Graphics g) {
      super.paintOverlay(g);
   }

   public final void onResult(Message msg) {
      switch(msg.getType()) {
      case 1006:
      case 1007:
         // Messages 1006 and 1007 both act as confirm, and what confirm does depends on the state.
         if (this.state == 997) {
            if (this.登录方式面板.getSelected() == 0) {
               // Pad or trim the SMS id to exactly 33 characters
               if (AppState.searchText.length() < 33) {
                  // An id that is already at least 33 characters long is reused. A shorter one is
                  // rebuilt from D, currentChange and the clock, then right-padded with zeros. For
                  // example, if currentChange prints as one character and the clock gives 13
                  // digits, the id has 15 characters and 18 zeros are appended.
                  AppState.searchText = new StringBuffer("D").append(AppState.currentChange).append(System.currentTimeMillis()).toString();

                  while(AppState.searchText.length() < 33) {
                     String current = AppState.searchText;
                     AppState.searchText = new StringBuffer(String.valueOf(current)).append("0").toString();
                  }
               }

               if (AppState.searchText.length() > 33) {
                  AppState.searchText = AppState.searchText.substring(0, 33);
               }

               // The id is saved before sending, so it stays stored whether or not the SMS goes
               // out.
               this.本地存储.putString("SMS_TIME_ID", AppState.searchText);
               this.canvas.removeScene(this, true);
               // The thread started next executes run, which sends the SMS off the UI thread and
               // then replaces these scenes with the outcome screen.
               this.canvas.setScene(new MessageScreen(912, "正在发送短信息"));
               (new Thread(this)).start();
            } else if (this.登录方式面板.getSelected() == 1) {
               this.canvas.removeScene(this, true);
               this.canvas.setScene(new AccountBindScreen(508));
            }
         } else if (this.state == 504) {
            // If either field is shorter than four characters, a message is shown and nothing is
            // sent or saved.
            if (this.登录输入面板.userName.length() < 4 || this.登录输入面板.password.length() < 4) {
               this.canvas.setScene(new MessageScreen(912, "用户名或者密码长度至少四位"));
               return;
            }

            this.pendingPage.startAnimation();
            this.addPopup(this.pendingPage);
            // All three records travel in one packet. Record 2936 carries the port and host, or 0
            // and an empty host when no port is set, followed by the user name and password.
            // Record 2949 is empty, and record 2953 carries dataCount.
            ByteWriter[] writers = new ByteWriter[3];
            writers[0] = new ByteWriter(2936);
            if (AppState.serverPort == null || AppState.serverPort.length() == 0) {
               writers[0].writeInt(0);
               writers[0].writeString("");
            } else {
               // A non-numeric serverPort makes parseInt throw here, before anything is sent or
               // saved.
               writers[0].writeInt(Integer.parseInt(AppState.serverPort));
               writers[0].writeString(AppState.serverHost);
            }

            writers[0].writeString(this.登录输入面板.userName);
            writers[0].writeString(this.登录输入面板.password);
            writers[1] = new ByteWriter(2949);
            writers[2] = new ByteWriter(2953);
            writers[2].writeInt(AppState.dataCount);
            PacketBuilder builder = new PacketBuilder(writers, this.state);
            this.sendMessage(builder);
            // Auto-login is kept only when remembering is on and is otherwise forced to 0; both
            // flags are then saved under LGRM and LGAU.
            AppState.screenMode = this.登录输入面板.getRememberFlag();
            if (AppState.screenMode == 1) {
               AppState.networkMode = this.登录输入面板.getAutoLoginFlag();
            } else {
               AppState.networkMode = 0;
            }

            this.本地存储.putInt("LGRM", AppState.screenMode);
            this.本地存储.putInt("LGAU", AppState.networkMode);
            // The form stays hidden until the reply arrives, and onResponse restores it if the
            // login fails.
            this.removeChild(this.登录输入面板);
            this.提示面板.setMessage("正在登录，请稍候...");
            this.addAndActivateChild(this.提示面板);
            this.canvas.requestRedraw();
         }
         break;
      case 1008:
      case 3008:
      case 4008:
         this.canvas.removeScene(this, true);
         if (this.page == 2000) {
            this.canvas.setScene(new StockDetailPage((byte)0));
         }
         break;
      case 1010:
         if (this.state == 504) {
            // The entry page gets id 2000, the current value, the field index and a last argument
            // of 30 for the user name or 20 for the password.
            if (this.登录输入面板.focusIndex == 0) {
               this.输入框 = new TextInputPage(this, 2000, "用户名输入", this.登录输入面板.userName, 0, 30);
               this.canvas.setScene(this.输入框);
               return;
            }

            if (this.登录输入面板.focusIndex == 1) {
               this.输入框 = new TextInputPage(this, 2000, "密码输入", this.登录输入面板.password, 1, 20);
               this.canvas.setScene(this.输入框);
               return;
            }
         }
         break;
      case 2000:
         // The value goes to whichever field has focus now, so focus must not change while the
         // entry page is open.
         if (this.登录输入面板.focusIndex == 0) {
            this.登录输入面板.userName = this.输入框.getValue();
         } else if (this.登录输入面板.focusIndex == 1) {
            this.登录输入面板.password = this.输入框.getValue();
         }
         break;
      case 3006:
      case 3007:
         // Confirm or back on the 506 notice also removes any 504 scene below it; on the 507
         // notice only this screen is removed.
         this.canvas.removeScene(this, true);
         this.canvas.removeSceneById(504, true);
         break;
      case 4006:
      case 4007:
         this.canvas.removeScene(this, true);
      }

   }

   public final void onResponse(ResponseData response) {
      super.onResponse(response);
      byte[] data = response.getRecord(2936);
      if (data != null) {
         // GPRS_CHOICE is stored as soon as a 2936 reply arrives, whatever the sign turns out to
         // be.
         this.本地存储.putInt("GPRS_CHOICE", AppState.marginTop);
         DataReader reader = new DataReader(data);
         // Fields are read strictly in order: the sign byte, a little-endian key for some signs
         // only, the limits long, an int array and an unsigned short. The key reads below must
         // therefore match the sign, or every later field shifts.
         int sign = reader.readByte();
         StockUtils.placeholder(new StringBuffer("LOGIN sign = ").append(sign).toString());
         // Signs 0 and 7 read the key and save the credentials, 6 and 9 read only the key, and 10
         // saves the credentials without a key. Other signs read neither. The password is stored
         // through encodeText and loginType is stored as 1.
         if (sign != 0 && sign != 7) {
            if (sign != 6 && sign != 9) {
               if (sign == 10) {
                  AppState.appVersion = this.登录输入面板.userName;
                  AppState.deviceId = this.登录输入面板.password;
                  AppState.loginType = 1;
                  this.本地存储.putString("USER_REG", AppState.appVersion);
                  this.本地存储.putString("USER_PAS", StockUtils.encodeText(AppState.deviceId));
                  this.本地存储.putInt("MONEY_TAG", AppState.loginType);
               }
            } else {
               long key = reader.readLongLittle();
               AppState.lastRequestTime = key;
               StockUtils.placeholder("key received");
            }
         } else {
            long key = reader.readLongLittle();
            AppState.lastRequestTime = key;
            StockUtils.placeholder("key received");
            AppState.appVersion = this.登录输入面板.userName;
            AppState.deviceId = this.登录输入面板.password;
            AppState.loginType = 1;
            this.本地存储.putString("USER_REG", AppState.appVersion);
            this.本地存储.putString("USER_PAS", StockUtils.encodeText(AppState.deviceId));
            this.本地存储.putInt("MONEY_TAG", AppState.loginType);
         }

         long limits = reader.readLongLittle();
         AppState.lastUpdateTime = limits;
         StockUtils.placeholder(new StringBuffer("Globe.limits = ").append(AppState.lastUpdateTime).toString());
         // Only the low 32 bits of limits are saved under USERL, and bit 13 separately sets
         // vibrateOn.
         this.本地存储.putInt("USERL", (int)limits);
         AppState.vibrateOn = (int)(AppState.lastUpdateTime >>> 13 & 1L) == 1;
         int[] values = reader.readIntArray();
         // colorTable gets one slot per bit below rowHeight: each set bit takes the next array
         // value and each clear bit gets 0. For mask 0b101 and values {5, 9}, slots 0 to 2 become
         // 5, 0, 9. If there are fewer values than set bits, the exception ends the loop and the
         // remaining slots keep their default 0.
         AppState.colorTable = new int[AppState.rowHeight];
         int valueIndex = 0;

         // Each set bit of the limits mask takes the next value from the array
         try {
            for(int bit = 0; bit < AppState.rowHeight; ++bit) {
               if ((int)(AppState.lastUpdateTime >>> bit & 1L) == 1) {
                  AppState.colorTable[bit] = values[valueIndex];
                  ++valueIndex;
               } else {
                  AppState.colorTable[bit] = 0;
               }
            }
         } catch (Exception e) {
            ;
         }

         // The trailing short is read and discarded.
         reader.readUnsignedShort();
         this.pendingPage.stopAnimation();
         this.removePopup(this.pendingPage);
         // Signs 0 and 7 close the screen and show menuLabels[5], while 8, 9 and 10 close it with
         // an account notice. Any other sign puts the form back and shows a failure message,
         // leaving this screen open.
         if (sign != 0 && sign != 7) {
            if (sign != 8 && sign != 9) {
               if (sign == 10) {
                  this.canvas.removeScene(this, true);
                  this.canvas.setScene(new MessageScreen(912, "登录成功,但是您的账户没有收费权限,请购买我们的产品。"));
               } else {
                  this.removeChild(this.提示面板);
                  this.addAndActivateChild(this.登录输入面板);
                  this.canvas.setScene(new MessageScreen(912, "登录失败,请确认您的账号和密码。"));
               }
            } else {
               this.canvas.removeScene(this, true);
               this.canvas.setScene(new MessageScreen(912, "登录成功,但是您的账户已过期,请购买我们的产品。"));
            }
         } else {
            this.canvas.removeScene(this, true);
            this.canvas.setScene(new MessageScreen(912, AppState.menuLabels[5]));
         }
      }

      data = response.getRecord(2949);
      if (data != null) {
         DataReader reader = new DataReader(data);
         // Each group is a skipped string, a name, a code and an item count. That many items
         // follow, each a skipped string, a name, a code, a flag byte and a skipped little-endian
         // int.
         int groupCount = reader.readUnsignedShort();

         for(int group = 0; group < groupCount; ++group) {
            reader.readUtf();
            String groupName = reader.readUtf();
            int groupCode = reader.readUnsignedShort();
            int itemCount = reader.readUnsignedShort();

            for(int item = 0; item < itemCount; ++item) {
               reader.readUtf();
               String itemName = reader.readUtf();
               int itemCode = reader.readUnsignedShort();
               int itemFlag = reader.readByte();
               reader.readIntLittle();
               // Each item is appended to pendingQueue with its group's name and code, and the
               // group itself is appended to historyStack after all its items.
               GameConfig itemConfig = new GameConfig();
               itemConfig.prefix = groupName;
               itemConfig.width = groupCode;
               itemConfig.height = itemCode;
               itemConfig.title = itemName;
               itemConfig.x = itemFlag;
               AppState.pendingQueue.addElement(itemConfig);
            }

            GameConfig groupConfig = new GameConfig();
            groupConfig.height = groupCode;
            groupConfig.title = groupName;
            AppState.historyStack.addElement(groupConfig);
         }
      }

      data = response.getRecord(2953);
      // An empty 2953 record is ignored; otherwise only its first byte is read, for the log.
      if (data != null && data.length > 0) {
         DataReader reader = new DataReader(data);
         int type = reader.readByte();
         StockUtils.placeholder(new StringBuffer("smsResponse type = ").append(type).toString());
      }

   }

   public final void onError(Exception e) {
   }

   public final void handleKeys(boolean[] keys) {
      // On the form, when no notice panel is shown and none of keys 0, 1, 5, 6 or 20 is set, this
      // opens the entry page for the focused field before the normal key handling runs.
      if (this.state == 504 && !this.containsChild(this.提示面板) && !keys[0] && !keys[1] && !keys[5] && !keys[6] && !keys[20] && this.state == 504) {
         if (this.登录输入面板.focusIndex == 0) {
            this.输入框 = new TextInputPage(this, 2000, "账户输入", this.登录输入面板.userName, 0, 30);
            this.canvas.setScene(this.输入框);
         } else if (this.登录输入面板.focusIndex == 1) {
            this.输入框 = new TextInputPage(this, 2000, "密码输入", this.登录输入面板.password, 1, 20);
            this.canvas.setScene(this.输入框);
         }
      }

      super.handleKeys(keys);
   }

   public final void handlePointerPressed(int x, int y) {
      super.handlePointerPressed(x, y);
   }

   public final void run() {
      // The payload is the id prepared in onResult and the number comes from menuLabels[11]. In
      // both outcomes, scenes 912 and 504 are removed and a new instance shows the result.
      if (sendSms(AppState.searchText, AppState.menuLabels[11])) {
         this.canvas.removeSceneById(912, true);
         this.canvas.removeSceneById(504, true);
         this.canvas.setScene(new LoginScreen2(506));
      } else {
         // Clearing sessionStart lets the next sendSms attempt a real send at once, instead of
         // reporting success inside the five-minute window.
         AppState.sessionStart = 0L;
         this.canvas.removeSceneById(912, true);
         this.canvas.removeSceneById(504, true);
         this.canvas.setScene(new LoginScreen2(507));
      }

   }

   // Sends at most one SMS per five minutes; a call within that window counts as sent
   private static boolean sendSms(String text, String target) {
      if (System.currentTimeMillis() - AppState.sessionStart < 300000L) {
         return true;
      } else {
         // The window starts before the send is attempted, so calls in the next five minutes
         // return true even if this attempt fails, unless the caller clears sessionStart.
         AppState.sessionStart = System.currentTimeMillis();
         boolean flag = false;
         MessageConnection conn = null;

         try {
            // Any exception from open through send leaves flag false.
            MessageConnection msgConn = (MessageConnection)Connector.open(new StringBuffer("sms://").append(target).toString());
            conn = msgConn;
            TextMessage msg = (TextMessage)msgConn.newMessage("text");
            msg.setPayloadText(text);
            msgConn.send(msg);
            flag = true;
         } catch (Exception e) {
            ;
         } finally {
            try {
               // The connection is closed in every case, and errors from close are ignored so they
               // cannot change the result.
               if (conn != null) {
                  conn.close();
               }
            } catch (Exception e) {
               ;
            }

         }

         return flag;
      }
   }
}
