/*
 * A tab strip that takes a list of {row, column} cells from a label table according to the type
 * code and sizes each tab to a fraction of the screen width. It paints a highlight under the
 * selected tab. Selection moves with wrap-around through selectNext and selectPrevious, or by
 * touch. A tap inside the bar posts an event whose code is the constructor's code plus 10. Both
 * images are loaded and scaled once in the constructor, so paint only draws them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TradeBar
  extends ScreenBase
{
  private Image bgImage;
  private Image tabImage;
  /**
   * Cell i of this list is drawn in tab slot i, counting from the left.
   */
  private int[][] tabCells;
  private int tabCode;
  /**
   * Zero-based slot under the highlight image; paint multiplies it by tabWidth to place the
   * highlight.
   */
  private int selectedIndex;
  private int tabWidth;
  public static int TYPE_0 = 0;
  public static int TYPE_1 = 1;
  public static int TYPE_2 = 2;
  public static int TYPE_3 = 3;
  public static int TYPE_4 = 4;
  public static int TYPE_5 = 5;
  private int tabType = 0;
  
  // Each tab is addressed as {row, column} in this table
  private String[][] tabLabels = {
  	{ "", "", "", "" }, 
    { "", "分时", "Level2", "K线" },
    { "", "标的股",  "资讯", "决策" },
    { "", "贡献点", "监控", "F10" },
    { "", "买卖点", "*键切换", "价量" },
    { "", "直播", "大单监控", "标的K线" },
  };
  
  public TradeBar(Rect rect, int code, int type)
  {
    super(rect);
    this.tabCode = code;
    this.tabType = type;
    this.bgImage = StockUtils.loadImage("/screen/tabBg.png");
    this.tabImage = StockUtils.loadImage("/screen/tab.png");
    
    // The literal 0 here is the same value as TYPE_0.
    if (type == 0)
    {
      this.tabWidth = AppState.screenWidth / 4;
      this.tabCells = new int[][] {
      		{ 1, 1 }, 
      		{ 1, 2 }, 
      		{ 2, 2 },  // 资讯
      		{ 5, 1 }  // 直播
      };
    }
    else if (type == TYPE_1)
    {
      this.tabWidth = AppState.screenWidth / 4;
      this.tabCells = new int[][] { 
      		{ 1, 1 },
      		{ 3, 1 }, // 贡献点
          { 3, 2 },  // 监控
          { 2, 2 },  // 资讯
      };
    }
    else if (type == TYPE_2)
    {
      // Layout type 1 gets three third-width tabs without the "*键切换" cell; other layouts get four
      // quarter-width tabs.
      if (AppState.layoutType == 1)
      {
        this.tabWidth = AppState.screenWidth / 3;
      
	      this.tabCells = new int[][] { 
	      		{ 1, 3 }, // K线
	      		{ 2, 3 },  // 决策
	      		{ 4, 1 }, // 买卖点
	      };
      } else {
        this.tabWidth = AppState.screenWidth / 4;
      
	      this.tabCells = new int[][] { 
	      		{ 1, 3 }, // K线
	      		{ 2, 3 },  // 决策
	      		{ 4, 1 }, // 买卖点
	      		{ 4, 2 }, // *键切换
	      };
      }
    } 
    else if(type == TYPE_3)
    {
      this.tabWidth = AppState.screenWidth / 4;
      this.tabCells = new int[][] { 
      	{ 1, 1 },
      	{ 2, 1 }, // 标的股
        { 2, 2 }, // 资讯
        { 4, 3 }, // 价量
      };
    }
    else if (type == TYPE_4)
    {
      this.tabWidth = AppState.screenWidth / 4;
      this.tabCells = new int[][] { 
      	{ 1, 1 }, 
      	{ 3, 3 },  // F10
      	{ 2, 2 },  // 资讯
      	{ 4, 3 }, // 价量
      };
    }
    else if (type == TYPE_5)
    {
      this.tabWidth = AppState.screenWidth / 3;
      this.tabCells = new int[][] { 
      	{ 1, 3 }, 
      	{ 5, 3 },  // 标的K线
      	{ 4, 2 },  // *键切换
      };
    }
    
    if (AppState.isConnected)
    {
      // When connected, the highlight's height is doubled and the tiled strip image is doubled in
      // both directions; otherwise only the highlight's width is fitted to tabWidth.
      this.bgImage = StockUtils.scaleImage(this.bgImage, this.tabWidth, this.bgImage.getHeight() << 1);

      this.tabImage = StockUtils.scaleImage(this.tabImage, this.tabImage.getWidth() << 1, this.tabImage.getHeight() << 1);
    }
    else {
      this.bgImage = StockUtils.scaleImage(this.bgImage, this.tabWidth, this.bgImage.getHeight());
    }
  }
  
  public final void init() {}

  public final void paint(Graphics g)
  {
    g.setClip(this.x, this.y, this.width, this.height);
    
    // Tiling runs across the whole screen from 0, not from this.x; the clip set above keeps
    // drawing inside the bar.
    for (int i = 0; i < AppState.screenWidth; i += this.tabImage.getWidth()) {
      g.drawImage(this.tabImage, i, this.y, 20);
    }
    
    // For example, with screenWidth 240, a tabWidth of 60 and selectedIndex 2, the highlight
    // starts at x + 120.
    g.drawImage(this.bgImage, this.x + this.tabWidth * this.selectedIndex, this.y + 1, 20);
    
    g.setColor(16777215);
    
    for (int i = 0; i < this.tabCells.length; i++)
    {
    	// the "*键切换" tab is drawn in a highlight colour
    	if(this.tabCells[i][0] == 4 && this.tabCells[i][1] == 2) {
    		g.setColor(41727);
    	} else {
    		g.setColor(16777215);
    	}
    	
      // Anchor 17 is TOP|HCENTER, so each label is centred on its slot; the y value centres one
      // font line in the bar's height.
      g.drawString(this.tabLabels[this.tabCells[i][0]][this.tabCells[i][1]], this.x + this.tabWidth * i + this.tabWidth / 2, this.y + (
      
        this.height - AppState.fontHeight) / 2, 17);
    }
    
    g.setColor(151, 151, 151);
    g.drawLine(this.x, this.y + 1, this.x + this.width, this.y + 1);
  }
  
  public final void setSelectedIndex(int index) {
    this.selectedIndex = index;
  }
  
  public final int getSelectedIndex() {
    return this.selectedIndex;
  }
  
  public final int selectNext() {
    // max is the highest index the selection reaches before wrapping; for TYPE_2 the steps go 0,
    // 1, 2, 0.
    int max = 3;
    if (this.tabType == TYPE_2) {
      max = 2;
    } else if (this.tabType == TYPE_5) {
      max = 1;
    }
    this.selectedIndex += 1;
    this.selectedIndex = (this.selectedIndex > max ? 0 : this.selectedIndex);
    return this.selectedIndex;
  }
  
  public final int selectPrevious() {
    int max = 3;
    if (this.tabType == TYPE_2) {
      max = 2;
    } else if (this.tabType == TYPE_5) {
      max = 1;
    }
    this.selectedIndex -= 1;
    // Stepping back from 0 wraps to max, using the same limits as selectNext.
    this.selectedIndex = (this.selectedIndex < 0 ? max : this.selectedIndex);
    return this.selectedIndex;
  }

  
  public final void pointerPressed(int x, int y)
  {
    if (this.config.contains(x, y)) {
      // The slot is (x - this.x) / tabWidth. For example, a tap at 130 with this.x 0 and tabWidth
      // 60 gives slot 2. For TYPE_2, a slot of 3 or more leaves the selection unchanged.
      if ((this.tabType != TYPE_2) || ((x - this.x) / this.tabWidth < 3)) {
        this.selectedIndex = ((x - this.x) / this.tabWidth);
      }
      // The event is posted for every tap inside the bounds, even when the selection did not
      // change.
      postEvent(this.tabCode + 10);
    }
  }
}
