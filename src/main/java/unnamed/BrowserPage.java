/*
 * Shows a server-supplied page in a TextViewer and turns the user's selection on it into
 * navigation. onEnter builds the status bar, progress popup, soft keys and viewer, checks access
 * for prefixed addresses and sends the first request. onResponse loads each reply into the viewer,
 * and while the viewer reports a summary address it sends a follow-up request. onResult compares
 * the selected item text with the viewer label plus a fixed suffix, then opens an input screen,
 * another app screen, an SMS, a trade page or a new BrowserPage one state deeper. The shared
 * AppState counter flagThree is reset in onEnter and incremented on every overlay paint, and its
 * value decides when the scroll bar is shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BrowserPage extends StockPage
{
    private StatusBar titleBar;
    
    private TextViewer form;
 
    private SoftKeyBar softKeys;
   
    /**
     * Optional caption for the status bar; null keeps the default caption that onEnter passes to
     * StatusBar.
     */
    private String title;
    /**
     * Request address; it may start with an access prefix, which onEnter checks and strips before
     * sending.
     */
    private String url;
    /**
     * Extra request argument, set only by the four-argument constructor; when it is non-null,
     * onEnter uses the PacketBuilder form that also takes it.
     */
    private String extra;
    
    /**
     * Plain page request with an optional caption and no extra argument.
     */
    public BrowserPage(int page, String url, String title)
    {
        super(page);
        this.url = url;
        this.title = title;
        this.extra = null;
    }
    
    /**
     * Used for form submits: the title argument is not kept, so the bar shows its default caption,
     * and data is sent along with the request as extra.
     */
    public BrowserPage(int page, String url, String title, String data)
    {
        super(page);
        this.url = url;
        this.title = null;
        this.extra = data;
    }
    
    public final void onEnter()
    {
    	titleBar = new StatusBar(AppState.navButtonA, "掌上行情");
        if(title != null)
            titleBar.setTitle(title);
        addChild(titleBar);

        // The progress popup is created before any request, so it exists both when the request
        // below shows it and when onResponse removes it.
        pendingPage = new ProgressBar();
        addChild(pendingPage);
        
        
        softKeys = new SoftKeyBar(0x3e8, AppState.navButtonB, "确定", "返回");
        addChild(softKeys);
    
        form = new TextViewer(AppState.navButtonP, 0x7d0);
        // The viewer is added last and is the only child that is activated; the bars are only
        // added.
        addAndActivateChild(form);
        
       
        
        boolean hasPermission;
        // The prefix "l=1024&" requires access level 10 and "l=8192&" requires level 13. On denial
        // the page removes itself and sends nothing. On success the prefix is stripped, so
        // "l=1024&a.wml" is requested as "a.wml".
        if(url.startsWith("l=1024&"))
        {
            hasPermission = checkAccess(10);
            if(!hasPermission)
            {
                canvas.removeScene(this, true);
                return;
            }
            url = url.substring("l=1024&".length());
        } else if(url.startsWith("l=8192&"))
        {
            hasPermission = checkAccess(13);
            if(!hasPermission)
            {
                canvas.removeScene(this, true);
                return;
            }
            url = url.substring("l=8192&".length());
        }
        if(url != null)
        {
            // The popup stays up until onResponse gets data; request type 999 is the case that
            // onResponse loads as text.
            pendingPage.startAnimation();
            addPopup(pendingPage);
            if(extra == null)
                sendMessage(new PacketBuilder(url, 999, state));
            else
                sendMessage(new PacketBuilder(url, 999, state, extra));
        }
        // Resetting the shared counter makes the scroll bar show again, and it stays visible until
        // the overlay pass on which the counter reaches 15.
        AppState.flagThree = 0;
        
    }
    
    /**
     * Requests a follow-up page with type 998, which onResponse loads as bytes. A null address
     * ends the chain and sends nothing.
     */
    private void navigate(String pageUrl)
    {
        if(pageUrl == null)
            return;
        else
        {
            sendMessage(new PacketBuilder(pageUrl, 998, state)); 
            pendingPage.startAnimation();
            addPopup(pendingPage);
            return;
        }
    }
    public final void paint(Graphics g)
    {
        // Shows the scroll bar before the first overlay pass after onEnter, while the counter is
        // still 0.
        if(AppState.flagThree == 0)
            form.setShowScrollBar(true);
        super.paint(g);
    }
    
    /**
     * pendingUrl and pendingTitle are one-shot requests that are cleared once used. Only one is
     * handled per pass, so if both are set, pendingTitle waits for the next pass. After onEnter
     * sets the counter to 0, the first pass shows the bar and leaves the counter at 1. The pass
     * that finds 15 hides the bar and leaves 16, and later passes leave it hidden.
     */
    public final void paintOverlay(Graphics g)
    {
        if(AppState.pendingUrl != null)
        {
            // The pending address becomes the viewer keyword and the viewer is repainted at once,
            // so the change shows on this pass.
            form.setKeyword(AppState.pendingUrl);
            AppState.pendingUrl = null;
            form.paint(g);
        } else
        if(AppState.pendingTitle != null)
        {
            form.scrollToCursor();
            AppState.pendingTitle = null;
            form.paint(g);
        }
        if(AppState.flagThree == 15)
        {
            form.setShowScrollBar(false);
            form.paint(g);
        } else
        if(AppState.flagThree == 0)
            form.setShowScrollBar(true);
        super.paintOverlay(g);
        AppState.flagThree++;
    }
    
    public final void onResult(Message msg)
    {
    	
        // Types 1006, 1007, 2006 and 2007 act on the selected item, 1008 and 2008 close the page,
        // and 8008 reports an SMS failure. Every other type is ignored.
        switch(msg.getType())
        {
                default:
                    return;

                case 1006:
                case 1007:
                case 2006:
                case 2007:
                    if(form.getText() != null)
                    {
                    	
                        // Item text is the viewer label followed by a suffix: with label "L", the
                        // text "Ltext" opens an InputScreen. String.valueOf turns a null label
                        // into "null", so the suffix must then follow that word.
                        if(form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append("text").toString()))
                        {
                            canvas.setScene(new InputScreen(form.getStatus()));  
                            return;
                        }
                        if(form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append("password").toString()))
                        {
                            canvas.setScene(new InputScreen(form.getStatus())); 
                            return;
                        }
                        if(form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append("option").toString()))
                        {
                            // Option items hand the viewer's lines, visible lines, bounds and line
                            // count to a separate OptionList screen.
                            canvas.setScene(new OptionList(form.getLines(), form.getVisibleLines(), form.getBounds(), form.getLineCount())); 
                             return;
                        }
                        // Checkbox and radio items only move the viewer cursor to the start or the
                        // end and stay on this page.
                        if(form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append("checkbox").toString()))
                        {
                            form.moveToStart();
                            return;
                        }
                        if(form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append("radio").toString()))
                        {
                            form.moveToEnd();
                            return;
                        }
                        
                        
                        if (form.isEmpty()){
                        	canvas.removeScene(this, true);
                        }
                        
                        // Numeric suffixes must match exactly, so "L1" opens MarketBoardScreen
                        // while "L10" fails here and later matches the item-10 check for
                        // PinyinQueryScreen.
                        if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(1).toString())){

		                    canvas.setScene(new MarketBoardScreen(0x1194)); 
                       	    return;
                       }
                        
                        if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(2).toString())){

		                     canvas.setScene(new StockRankPage(0x11fa)); 
		            	      return;
                       }  
                        
                        if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(20).toString())){

		                     // Items 20 and 7 both open FundPage with the same argument.
		                     canvas.setScene(new FundPage(0xa29)); 
		                     return;
                        }  	
                        
              


                        if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(3).toString()))
                        {
                            // Item 3 has no action
                            return;
                        }
                        
           
                        if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(4).toString())){

		                    canvas.setScene(new MarketScreen(0x456)); 
		                    return;
                        }
                       if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(5).toString())){

	                    canvas.setScene(new RankListPage(0xfa2)); 
		                 return;
                       }
                       
                        if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(6).toString())){

	                    // Items 6, 11, 12 and 13 all open QuoteMarketScreen and differ only in its
	                    // argument.
	                    canvas.setScene(new QuoteMarketScreen(0x1389)); 
	                    return;
                       }
                        
                        if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(7).toString())){
                        canvas.setScene(new FundPage(0xa29)); 
                        return;
	    	              }
                        
                        if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(8).toString())){
                        canvas.setScene(new SelfStockPage()); 
                        return;
                        }
                        
                        if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(9).toString())){
                        canvas.setScene(new MarketScreen(0x4b0)); 
                        return;
                        }
                        
                        if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(10).toString())){
                        canvas.setScene(new PinyinQueryScreen(1)); 
                        return;
                       }
                        
                         if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(11).toString())){

	                    canvas.setScene(new QuoteMarketScreen(0x138a)); 
	                    return;
                      }
                         
                         if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(12).toString())){

	                    canvas.setScene(new QuoteMarketScreen(0x138e)); 
	                    return;
                      }
                         
                         if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(13).toString())){

	                    canvas.setScene(new QuoteMarketScreen(0x138d)); 
	                    return;
                      }
                         
                        if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(14).toString())){
                           // Item 14 goes to the trade menu when a session exists and otherwise to
                           // CouponListScreen, the same fallback the buy and sell links use.
                           if (AccountUtil.hasSession())
                        	canvas.setScene(new TradeMenuScreen());
                           else
                        	canvas.setScene(new CouponListScreen(0x157c)); 
                        	return;
                         }
                        
           
                         if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(15).toString())){
                        	 	 canvas.setScene(new LoginScreen2()); 
                        	 	 return;
                         }
                        
           
                        if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(16).toString())){

                         canvas.setScene(new SettingsPage(0x398)); 
                           return;
                        }
                        
           
                        if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(18).toString())){

                         canvas.setScene(new FriendRecommendForm()); 
                             return;
                        }
                        
           
                        if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(19).toString())){

                         canvas.setScene(new LoginScreen2()); 
                             return;
                        }
                        
           
                       if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(21).toString())){

	                    canvas.setScene(new RankListPage(0xfac)); 
	                      return;
                      }
                       
          
                       if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(22).toString())){

	                    // Item 22 opens another BrowserPage on an intro address whose path segment
	                    // after wap/ is AppState.themeIndex.
	                    canvas.setScene(new BrowserPage(0x1770,new StringBuffer("http://news.example/wap/").append(AppState.themeIndex).append("/intro/java/index.wml").toString(), "功能简介")); 
	                      return;
                      }
                         
          
                        if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(24).toString())){

                         canvas.setScene(new AttentionTrendScreen()); 
                             return;
                        }
                        
           
                        // Item 25 removes this page before opening the login screen, while item 26
                        // opens the same screen on top of it.
                        if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(25).toString())){
							canvas.removeScene(this, true);
                            canvas.setScene(new LoginScreen2(0x1f8, 6000));
                            return;
                        }
                        
                        if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(26).toString())){
	                         canvas.setScene(new LoginScreen2(0x1f8, 6000)); 
	                     return;    	
                        }
                        
                         if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append(28).toString())){
	                         canvas.setScene(new LoginScreen2(0x3e5,6000)); 
	                     return;    	
                       }
                          
                        
                        // A submit item sends getValue as extra to the address from getInfo, in a
                        // new page one state deeper built with the four-argument constructor.
                        if (form.getText().equals((new StringBuffer(String.valueOf(form.getLabel()))).append("submit").toString()))
                        {
                            String c = form.getValue();
                            String u = form.getInfo();
                            canvas.setScene(new BrowserPage(state + 1, u, null, c)); 
                            return;
                        }
                        // For the text "L@min=ABC" the start index is 6, the length of "L@min=",
                        // so selectedName becomes "ABC". selectedCode is cleared and
                        // replaceAllScenes(1000, true) runs before the detail screen is set.
                        if (form.getText().startsWith((new StringBuffer(String.valueOf(form.getLabel()))).append("@min=").toString()))
                        {
                            int startIndex = (new StringBuffer(String.valueOf(form.getLabel()))).append("@min=").toString().length();
                            AppState.selectedName = form.getText().substring(startIndex);
                            AppState.selectedCode = "";
                            canvas.replaceAllScenes(1000, true);
                            canvas.setScene(new StockDetailPage((byte)0)); 
                            return;
                        }
                        
                        // Same steps as @min, but the target is KlineScreen.
                        if (form.getText().startsWith((new StringBuffer(String.valueOf(form.getLabel()))).append("@kline=").toString()))
                        {
                            int startIndex = (new StringBuffer(String.valueOf(form.getLabel()))).append("@kline=").toString().length();
                            AppState.selectedName = form.getText().substring(startIndex);
                            AppState.selectedCode = "";
                            canvas.replaceAllScenes(1000, true);
                            canvas.setScene(new KlineScreen()); 
                            return;
                        }
                        
                         // Same steps as @min, but StockDetailPage is built with its no-argument
                         // constructor instead of (byte)0.
                         if (form.getText().startsWith((new StringBuffer(String.valueOf(form.getLabel()))).append("@view=").toString()))
                        {
                            int startIndex = (new StringBuffer(String.valueOf(form.getLabel()))).append("@view=").toString().length();
                            AppState.selectedName = form.getText().substring(startIndex);
                            AppState.selectedCode = "";
                            canvas.replaceAllScenes(1000, true);
                            canvas.setScene(new StockDetailPage()); 
                            return;
                        }
                        
                        // The text "L29?phone=555&abcdefghXY" gives a start index of 1 + 9 = 10
                        // and the remainder "555&abcdefghXY". The phone is "555", before the first
                        // &, and the content is "XY", after the eight characters following the &
                        // are dropped. The text must contain an & followed by at least eight
                        // characters, otherwise substring throws StringIndexOutOfBoundsException.
                        if (form.getText().startsWith((new StringBuffer(String.valueOf(form.getLabel()))).append("29?phone=").toString())){
                        	String mess=form.getText();
                        	int startIndex = form.getLabel().length() + "29?phone=".length();
                        	String noMess=mess.substring(startIndex);
                        	
                        	int pos=noMess.indexOf("&");
                        	String phone=noMess.substring(0,pos);
                        	String content=noMess.substring(pos+1);
                        	content=content.substring(8);
                        	// The sender gets this page as its dispatcher and is started with the
                        	// content first and the phone second.
                        	SmsSender sms=new SmsSender(0x1f40);
                			sms.setDispatcher(this);
                			sms.start2(content, phone);
                        	return;
                        	}
                        
                        // selectedName keeps the whole text after "@buy=". For an A-share code,
                        // the first two characters are dropped before the code reaches
                        // EntrustPage. Any other name only updates selectedName and stays on this
                        // page.
                        if (form.getText().startsWith((new StringBuffer(String.valueOf(form.getLabel()))).append("@buy=").toString()))
                        {
                            int startIndex = (new StringBuffer(String.valueOf(form.getLabel()))).append("@buy=").toString().length();
                            AppState.selectedName = form.getText().substring(startIndex);

                            if (StockCodes.isAShareCode(AppState.selectedName))
                            {
                                if (AccountUtil.hasSession())
                                {
                                    String c = AppState.selectedName.substring(2);
                                    EntrustPage entrustPage = new EntrustPage(0);
                                    canvas.replaceAllScenes(1000, true);
                                    canvas.setScene(entrustPage);
                                    // The stock code is set on the entrust page after it has been
                                    // made the current scene.
                                    entrustPage.setStockCode(c);
                                } else
                                {
                                    canvas.replaceAllScenes(1000, true);
                                    canvas.setScene(new CouponListScreen(0x157c));  
                                }
                            }
                            return;
                        }
                        // Same path as the buy link, but EntrustPage is built with 1 instead of 0.
                        if (form.getText().startsWith((new StringBuffer(String.valueOf(form.getLabel()))).append("@sell=").toString()))
                        {
                            int startIndex = (new StringBuffer(String.valueOf(form.getLabel()))).append("@sell=").toString().length();
                            AppState.selectedName = form.getText().substring(startIndex);

                            if (StockCodes.isAShareCode(AppState.selectedName))
                            {
                                if (AccountUtil.hasSession())
                                {
                                    String c = AppState.selectedName.substring(2);
                                    EntrustPage entrustPage = new EntrustPage(1);
                                    canvas.replaceAllScenes(1000, true);
                                    canvas.setScene(entrustPage);
                                    entrustPage.setStockCode(c);
                                } else
                                {
                                    canvas.replaceAllScenes(1000, true);
                                    canvas.setScene(new CouponListScreen(0x157c));  
                                }
                            }
                            return;
                        }
                        
                        
                        if (form.getText().startsWith((new StringBuffer(String.valueOf(form.getLabel()))).append("29?phone=").toString())){
                        	String mess=form.getText();
                        	int startIndex = form.getLabel().length() + "29?phone=".length();
                        	String noMess=mess.substring(startIndex);
                        	
                        	int pos=noMess.indexOf("&");
                        	String phone=noMess.substring(0,pos);
                        	String content=noMess.substring(pos+1);
                        	content=content.substring(8);
                        	SmsSender sms=new SmsSender(0x1f40);
                			sms.setDispatcher(this);
                			sms.start2(content, phone);
                        	return;
                        	}
                       
                        // Any other text is treated as an address. Three news pages need access
                        // levels 3, 5 and 6 and stop with no message on denial. The l=1024& and
                        // l=8192& prefixes are checked and stripped here, so the child page's
                        // onEnter does not check them again.
                        String url = form.getText();
                        if(url.equals((new StringBuffer("http://news.example/wap/")).append(AppState.themeIndex).append("/market/zbxw/1.wml").toString()))
                        {
                            if(!checkAccess(3))
                                return;
                        } else
                        if(url.equals((new StringBuffer("http://news.example/wap/")).append(AppState.themeIndex).append("/market/zjjg/1.wml").toString()))
                        {
                            if(!checkAccess(5))
                                return;
                        } else
                        if(url.equals((new StringBuffer("http://news.example/wap/")).append(AppState.themeIndex).append("/market/dzhyj/1.wml").toString()))
                        {
                            if(!checkAccess(6))
                                return;
                        } else
                        if(url.startsWith("l=1024&"))
                        {
                            boolean flag = checkAccess(10);
                            if(!flag)
                                return;
                            url = url.substring("l=1024&".length());
                        } else
                        if(url.startsWith("l=8192&"))
                        {
                            boolean flag = checkAccess(13);
                            if(!flag)
                                return;
                            url = url.substring("l=8192&".length());
                        }
                        // The child page uses state + 1 and no caption, so its bar keeps the
                        // default caption.
                        canvas.setScene(new BrowserPage(state + 1, url, null)); 
                        return;
                    }
                    else
                    {
                        // A null item text closes this page.
                        canvas.removeScene(this, true);
                        return;
                    }

                case 8008:
                    // Shows a MessageScreen saying that sending the SMS failed or that the phone
                    // cannot send SMS.
                    canvas.setScene(new MessageScreen(0x390, "对不起,您的手机发送短信息失败 或者 不支持发送短信息."));
                    return;

                case 1008:
                case 2008:
                    canvas.removeScene(this, true);
                    return;
    }
}
    
    
    /**
     * Only non-null raw data is handled. With null data the progress popup stays up and only the
     * superclass sees the response.
     */
    public final void onResponse(ResponseData data)
    {
        if(data.getRawData() != null)
            switch(data.getType())
            {
            default:
                pendingPage.stopAnimation();
                removePopup(pendingPage);
                break;

            // Bytes from a navigate request are loaded, then getSummary chooses the next request.
            // A non-null value sends another 998 request and shows the popup again, so pages keep
            // chaining until getSummary returns null.
            case 998: 
                form.loadBytes(data.getRawData());
                pendingPage.stopAnimation();
                removePopup(pendingPage);
                String summary;
               
                    summary = form.getSummary();
                    navigate(summary);
                    break;

            // Reply to the request type that onEnter sends. It is loaded as text together with its
            // subtitle, and it can also chain on through navigate.
            case 999: 
                form.loadText(data.getRawData(), data.subtitle);
                pendingPage.stopAnimation();
                removePopup(pendingPage);
                String summary1 = form.getSummary();
                navigate(summary1);
                break;
            }
        // The superclass sees every response, including ones whose raw data is null.
        super.onResponse(data);
        
    }
    

    /**
     * All key handling is left to StockPage.
     */
    public final void handleKeys(boolean[] keys)
    {
     
        super.handleKeys(keys);
    }
    
}
