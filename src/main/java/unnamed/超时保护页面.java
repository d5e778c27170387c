/*
 * Lets the user pick an idle timeout in minutes from a fixed list and stores it in
 * AccountTable.pageSize. onEnter builds a single-choice list and preselects the entry that matches
 * the stored value. onResult parses the minutes from the chosen text, saves the value and notifies
 * IdleTimeoutMonitor only when it changed, and then closes the page.
 */
package unnamed;

public final class 超时保护页面 extends StockPage {
   private StatusBar 顶栏;
   private SoftKeyBar 底栏;
   private ChoiceList 选项列表;
   private int[] types;
   private Object[] objectValues;

   public 超时保护页面() {
      super(3046);
   }

   public final void onEnter() {
      this.顶栏 = new StatusBar(AppState.navButtonA, "超时保护", false);
      this.addChild(this.顶栏);
      this.底栏 = new SoftKeyBar(1000, AppState.navButtonB, "确定", "取消");
      this.addChild(this.底栏);
      String[] labels = new String[]{"超时时间"};
      this.types = new int[labels.length];
      // Type 3 makes objectValues[0] a String array of choices, which onResult relies on when
      // reading the selection.
      this.types[0] = 3;
      String[] choices;
      (choices = new String[13])[0] = "不保护";
      choices[1] = "1 分钟";
      choices[2] = "2 分钟";
      choices[3] = "3 分钟";
      choices[4] = "4 分钟";
      choices[5] = "5 分钟";
      choices[6] = "6 分钟";
      choices[7] = "8 分钟";
      choices[8] = "10 分钟";
      choices[9] = "15 分钟";
      choices[10] = "20 分钟";
      choices[11] = "25 分钟";
      choices[12] = "30 分钟";
      String[] options = choices;
      this.objectValues = new Object[labels.length];
      this.objectValues[0] = options;
      this.选项列表 = new ChoiceList(this, labels, this.types, this.objectValues, 1000);
      this.addAndActivateChild(this.选项列表);
      // Preselect the entry matching the stored timeout
      if (AccountTable.pageSize > 0) {
         // The prefix is the number followed by a space, so 5 becomes "5 " and first matches index
         // 5. A stored value not in the list, such as 7, leaves the default selection.
         String prefix = new StringBuffer(String.valueOf(String.valueOf(AccountTable.pageSize))).append(" ").toString();

         for(int i = 0; i < options.length; ++i) {
            if (options[i].indexOf(prefix) >= 0) {
               this.选项列表.selections[0] = i;
               break;
            }
         }
      }

   }

   public final String mapString(int index, String value) {
      // Values longer than 11 characters map to null, and shorter ones pass through unchanged.
      return value.length() > 11 ? null : value;
   }

   public final void onResult(Message msg) {
      if (msg.getType() == 1006 || msg.getType() == 1007) {
         String selected = this.objectValues[0] == null ? "" : (this.types[0] == 3 ? ((String[])this.objectValues[0]).length == 0 ? "" : ((String[])this.objectValues[0])[this.选项列表.selections[0]] : (String)this.objectValues[0]);
         int minutes = 0;
         // Index 0 means no protection and keeps 0 minutes. Other entries are parsed from the text
         // before the first space, so "10 分钟" gives 10.
         if (this.选项列表.selections[0] > 0) {
            minutes = Integer.parseInt(selected.substring(0, selected.indexOf(" ")));
         }

         // Field 20 is saved and the monitor is told only when the value actually changed.
         if (minutes != AccountTable.pageSize) {
            AccountTable.pageSize = minutes;
            AccountTable.saveField((byte)20);
            IdleTimeoutMonitor.getInstance().onScreenChanged(this.canvas);
         }
      }

      // Any message closes the page, so cancel leaves the stored timeout unchanged.
      this.canvas.removeScene(this, true);
   }
}
