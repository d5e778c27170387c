/*
 * Runs the startup screen: it reads a bundled key=value config, restores saved settings from the
 * record store, computes shared screen rectangles and loads images, then logs in and hands over to
 * the next scene. Progress is one counter that painting advances: run() loads data on a background
 * thread, paintToolbar moves state2 from 0 through 1 to 2 as progress reaches set values, and
 * onResponse or handleNotice set progress to 98 when server records arrive. In state 1,
 * NetworkProbe objects look for a working network mode and paintOverlay polls them. When probing
 * fails or the user asks, a List of connection modes is shown and commandAction restarts the
 * login. Most results go into static AppState fields and the main record store, where later
 * screens read them.
 */
package unnamed;

import app.midlet.dazhihui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Startup scene. It implements Runnable so that the slow loading in run() happens off the paint
 * thread, and CommandListener for the network-mode List it shows when probing fails.
 */
public final class StartupScreen extends StockPage implements Runnable, CommandListener {
    /**
     * Two network probes that paintOverlay polls. Slot 0 is only ever started with mode 1, and
     * slot 1 with mode 2, 3 or 4. A slot stays null when the chosen mode does not use it, and
     * commandAction replaces the whole array before a manual retry.
     */
    private NetworkProbe[] connections = null;
    private List networkList;
    private Command okCommand;
    private Command exitCommand;
    /**
     * Hit areas for the bottom-left and bottom-right soft keys. Each is a fifth of the screen wide
     * and 24 pixels high, and onEnter builds them.
     */
    private Rect[] touchAreas = new Rect[2];
    private Image loginImage;
    // 0 = initializing, 1 = logging in, 2 = fetching data
    private int state2 = 0;
    /**
     * Labels for the connection-mode List. Each label's position is the index looked up in
     * serviceChoices.
     */
    private String[] networkOptions = {"1.\u81ea\u52a8\u68c0\u6d4b(\u63a8\u8350)", "2.\u4e92\u8054\u7f51\uff08\u79fb\u52a8NET,\u8054\u901aNET\uff09", "3.WAP\u7f51\u7edc\uff08\u79fb\u52a8WAP,\u8054\u901aWAP\uff09", "4.\u7535\u4fe1\u4e92\u8054\u7f51\uff08CTNET\uff09", "5.\u7535\u4fe1\u4e92\u8054\u661f\u7a7a\uff08CTWAP\uff09"};
    /**
     * Maps a List index to the value stored in AppState.marginTop. The mapping is the identity, so
     * index 2 selects mode 2, and showNetworkList relies on this when it uses marginTop as an
     * index to preselect.
     */
    private int[] serviceChoices = {0, 1, 2, 3, 4};
    /**
     * Edition title drawn at the top of the screen. onEnter replaces it based on the saved USERL
     * flags.
     */
    private String title = "\u661f\u8fb0\u8bc1\u5238\u624b\u673a\u7248";
    private String statusText = "\u6b63\u5728\u521d\u59cb\u5316...";
    /**
     * Drives all progress. run() raises it to 99 while loading. paintToolbar counts it up and
     * moves state2 forward at 100 or 101. It holds at 90 while waiting for the server, and server
     * replies jump it to 98.
     */
    private int progress = 0;
    /**
     * Fill value animated by paintFlash. It runs on its own until progress passes 90.
     */
    private int barProgress = 0;
    /**
     * Byte read from the server's record 1000. A value of 1 makes the final step open the upgrade
     * notice instead of the home screen.
     */
    private int updateFlag = 0;
    /**
     * Random id built by buildDeviceId in run(). It is used as the probe id, and as currentChange
     * when no system id is stored.
     */
    private String deviceId = "";
    /**
     * host1 and host2 come from the /screen/c config. They become null when the config lacks those
     * keys, which is why every use checks for null. host1 overrides the host chosen in
     * pickRandomHost, and host2 overrides loginName after login.
     */
    private String host1 = "";
    private String host2 = "";
    /**
     * Title of a WML page from record 2954. When it is set, the final step shows notice form 103.
     */
    private String wmlContent = null;
    /**
     * Last stored copy of record 2947, read from the key SCWD. It is used when the server leaves
     * that record out.
     */
    private byte[] cachedScwd = null;
    /**
     * Static, so entries parsed in one run stay for later StartupScreen instances. A later line
     * with the same key overwrites the earlier value.
     */
    private static Hashtable configMap = new Hashtable();

    public StartupScreen() {
        super(100);
    }

    /**
     * Resets per-visit state and reads the two settings needed before the first paint. run()
     * depends on this method, because loadSettings measures the AppState.baseFont chosen here.
     */
    public final void onEnter() {
        this.state2 = 0;
        AppState.currentCode = "";
        // Left soft key: x from 0 up to screenWidth/5 along the bottom 24 pixels. On a 240-wide
        // screen that is x 0 to 47.
        this.touchAreas[0] = new Rect(0, AppState.screenHeight - 24, AppState.screenWidth / 5, 24);
        // Right soft key starts at four fifths of the width. With 240 pixels, x = 960 / 5 = 192,
        // and it ends at the right edge.
        this.touchAreas[1] = new Rect((AppState.screenWidth << 2) / 5, AppState.screenHeight - 24, AppState.screenWidth / 5, 24);
        this.loginImage = StockUtils.loadImage("/screen/login.png");
        // List type 3 is List.IMPLICIT, so selecting an entry also delivers List.SELECT_COMMAND,
        // which commandAction handles the same way as okCommand.
        this.networkList = new List("\u9009\u62e9\u7f51\u7edc\u8fde\u63a5", 3, this.networkOptions, null);
        // Fit policy 1 is Choice.TEXT_WRAP_ON, so long labels wrap.
        this.networkList.setFitPolicy(1);
        // Command type 4 is Command.OK and type 7 is Command.EXIT.
        this.okCommand = new Command("\u786e\u5b9a", 4, 1);
        this.exitCommand = new Command("\u9000\u51fa", 7, 1);
        this.networkList.addCommand(this.okCommand);
        this.networkList.addCommand(this.exitCommand);
        this.networkList.setCommandListener(this);
        // Fresh probe slots, all null. paintOverlay skips null slots.
        this.connections = new NetworkProbe[2];
        RmsStore rms = new RmsStore("dazhihui");
        int flags;
        String s = "USERL";
        // the stored user rights are bit flags that pick the edition title
        if (((flags = rms.getInt(s, 0)) >>> 13 & 1) == 1) {
            // Bits are tested from 13 downward and the first set bit wins: flags 0x2400 (bits 13
            // and 10) selects this title. onResponse writes USERL from the server's rights mask,
            // so the title reflects the previous login.
            this.title = "\u661f\u8fb0\u5206\u6790\u5bb6\u624b\u673a\u7248";
        } else if ((flags >>> 11 & 1) == 1) {
            this.title = "\u661f\u8fb0\u8d85\u8d62\u51b3\u7b56\u624b\u673a\u7248";
        } else if ((flags >>> 10 & 1) == 1) {
            this.title = "\u661f\u8fb0\u8d85\u8d62\u4e13\u4e1a\u624b\u673a\u7248";
        } else if ((flags >>> 8 & 1) == 1 || (flags >>> 7 & 1) == 1) {
            // Either bit 8 or bit 7 selects this title. A value with none of bits 7, 8, 10, 11 or
            // 13 set falls through to the default.
            this.title = "\u661f\u8fb0Level2\u7248";
        } else {
            this.title = "\u661f\u8fb0\u8bc1\u5238\u624b\u673a\u7248";
        }
        String s1 = "FONT_CHOICE";
        // 0 means no saved choice and is mapped to 3. Values outside 1 to 3 leave
        // AppState.baseFont as it was.
        AppState.fontSizeIndex = rms.getInt(s1, 0);
        if (AppState.fontSizeIndex == 0) {
            AppState.fontSizeIndex = 3;
        }
        switch (AppState.fontSizeIndex) {
            case 1:
                // Face 0 and style 0 are FACE_SYSTEM and STYLE_PLAIN. Size 0 is SIZE_MEDIUM, 16 is
                // SIZE_LARGE and 8 is SIZE_SMALL.
                AppState.baseFont = Font.getFont(0, 0, 0);
                break;
            case 2:
                AppState.baseFont = Font.getFont(0, 0, 16);
                break;
            case 3:
                AppState.baseFont = Font.getFont(0, 0, 8);
        }
    }

    /**
     * Background load, started from paintToolbar when state2 is 0 and AppState.flagFour is 5. It
     * reads the bundled config and builds the device id. Then loadSettings and layoutAreas raise
     * progress to 99, which paintToolbar takes as its cue to leave state 0.
     */
    public final void run() {
        // A screen of about 320 by 240 sets AppState.isBusy. One wider than 350 and taller than
        // 550 sets AppState.isConnected, which the layout and image code below treat as the
        // large-screen flag that enlarges bars, rows and images.
        if (AppState.screenWidth > 310 && AppState.screenWidth < 330 && AppState.screenHeight > 230 && AppState.screenHeight < 250) {
            AppState.isBusy = true;
        } else if (AppState.screenWidth > 350 && AppState.screenHeight > 550) {
            AppState.isConnected = true;
        }
        // reads key=value settings from the bundled /screen/c resource
        try {
            // The resource is copied into memory one byte at a time, then decoded with the
            // platform default charset.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            InputStream resourceAsStream = ((Object) this).getClass().getResourceAsStream("/screen/c");
            int count = 0;
            int read;
            for (;(read = resourceAsStream.read()) != -1;) {
                stream.write(read);
            }
            resourceAsStream.close();
            String s = new String(stream.toByteArray());
            int start = 0;
            int end = 0;
            // Splits the text on newlines. Each complete line goes to parseConfigLine. When no
            // newline is left, the remainder (the whole text if it has no newline) is parsed, and
            // only then are the keys read. A trailing newline leaves an empty last segment, which
            // parseConfigLine ignores because it has no '='.
            while (true) {
                if ((end = s.indexOf("\n", start)) == -1) {
                    parseConfigLine(s.substring(start, s.length()));
                    this.host1 = (String) configMap.get("host1");
                    this.host2 = (String) configMap.get("host2");
                    String s1;
                    // An id of one character or less is ignored, and the current
                    // AppState.channelCode is kept.
                    if ((s1 = (String) configMap.get("id")) != null && s1.length() > 1) {
                        AppState.channelCode = s1.trim();
                    }
                    StockUtils.placeholder(new StringBuffer("host1 = ").append(this.host1).toString());
                    StockUtils.placeholder(new StringBuffer("host2 = ").append(this.host2).toString());
                    break;
                }
                parseConfigLine(s.substring(start, end));
                start = end + 1;
            }
        } catch (Exception e) {
        }
        // Any exception while reading the config, such as from a missing resource, is caught
        // above. Loading then carries on with host1, host2 and channelCode as they were.
        this.deviceId = buildDeviceId();
        TextUtil.initMetrics();
        // loadSettings sets progress from 1 to 25, and layoutAreas from 26 to 99, in that order.
        // layoutAreas uses AppState.isConnected and font metrics that were set earlier.
        loadSettings();
        layoutAreas();
    }

    @Override
    public final void paint(Graphics graphics) {
        // paint and paintOverlay both call paintToolbar, so each call of either one advances the
        // progress counter.
        super.paint(graphics);
        paintToolbar(graphics);
    }

    @Override
    public final void paintOverlay(Graphics graphics) {
        super.paintOverlay(graphics);
        // The screen size is refreshed on every overlay pass, so later layout and drawing use the
        // canvas's current size.
        AppState.screenWidth = ((Displayable)this.canvas).getWidth();
        AppState.screenHeight = ((Displayable)this.canvas).getHeight();
        // The probes are polled only in the logging-in state, and slot 0 is checked before slot 1.
        // The first finished probe wins: its mode becomes AppState.marginTop (saved as GPRS_CHOICE
        // after a successful login), its result goes through handleNotice, and then it is
        // cancelled.
        if (this.state2 == 1) {
            if (this.connections[0] != null && this.connections[0].isDone()) {
                AppState.marginTop = this.connections[0].mode;
                handleNotice(this.connections[0].getResult());
                this.connections[0].cancel();
            } else if (this.connections[1] != null && this.connections[1].isDone()) {
                AppState.marginTop = this.connections[1].mode;
                handleNotice(this.connections[1].getResult());
                this.connections[1].cancel();
            } else if (this.connections[0] != null && this.connections[1] != null) {
                // With both probes present, the list is shown only when both have been cancelled.
                // With a single probe, its own cancellation is enough.
                if (this.connections[0].isCancelled() && this.connections[1].isCancelled()) {
                    Object ignored = null;
                    ((StartupScreen)(Object)this).showNetworkList();
                }
            } else if (this.connections[0] != null && this.connections[0].isCancelled()) {
                Object ignored = null;
                ((StartupScreen)(Object)this).showNetworkList();
            } else if (this.connections[1] != null && this.connections[1].isCancelled()) {
                Object ignored = null;
                ((StartupScreen)(Object)this).showNetworkList();
            }
        }
        paintToolbar(graphics);
    }

    /**
     * Handles a probe's result the same way as the record-1000 branch of onResponse. It takes the
     * first server name as AppState.loginName, saves SYSTEM_ID and SHSI, and sets progress to 98
     * so paintToolbar can finish state 1. A null result or a missing record 1000 changes nothing.
     */
    private void handleNotice(ResponseData response) {
        if (response == null) {
            return;
        }
        byte[] payload;
        if ((payload = response.getRecord(1000)) != null) {
            DataReader reader;
            // Record layout: a string array of servers, a second array that is skipped, three UTF
            // strings, an update byte and one skipped byte. The reads must stay in this order to
            // keep the stream aligned.
            String[] servers = (reader = new DataReader(payload)).readStringArray();
            reader.readStringArray();
            String s;
            AppState.currentCode = s = reader.readUtf();
            StockUtils.placeholder(new StringBuffer("\u516c\u544a\u4fe1\u606f = ").append(s).toString());
            String s1;
            AppState.currentName = (s1 = reader.readUtf()).trim();
            StockUtils.placeholder(new StringBuffer("\u65b0\u7248\u672c\u53f7 = ").append(s1).toString());
            String s2;
            AppState.currentPrice = (s2 = reader.readUtf()).trim();
            StockUtils.placeholder(new StringBuffer("\u4e0b\u8f7d\u5730\u5740 = ").append(s2).toString());
            this.updateFlag = reader.readByte();
            reader.readByte();
            AppState.loginName = servers[0];
            // Both keys are saved before the host2 override below, so SHSI holds the host the
            // server chose, not host2.
            RmsStore rms;
            (rms = new RmsStore("dazhihui")).putString("SYSTEM_ID", AppState.currentChange);
            rms.putString("SHSI", AppState.loginName);
            // host2 from the config replaces the server's choice for this session only; it is not
            // saved.
            if (this.host2 != null && this.host2.length() > 0) {
                AppState.loginName = this.host2;
            }
            // 98 lets state 1 count on to 100 and move to state 2.
            this.progress = 98;
            // The canvas's dispatcher is reset and its connection closed before state 2 sends the
            // login bundle, since loginName may have just changed.
            if (((MainCanvas) this.canvas).packetDispatcher != null) {
                ((MainCanvas) this.canvas).packetDispatcher.reset();
            }
            if (((MainCanvas) this.canvas).connection != null) {
                ((MainCanvas) this.canvas).connection.close();
            }
        }
    }

    /**
     * Advances the startup state machine and draws each frame. Each call clears the screen to
     * black, runs the block for the current state2, then draws a grey frame. The blocks are
     * checked in the order 2, 1, 0, so a state set during this call is acted on in the next call.
     */
    private void paintToolbar(Graphics graphics) {
        // Starts run() on a new thread when AppState.flagFour is 5 while still in state 0.
        if (AppState.flagFour == 5 && this.state2 == 0) {
            new Thread(this).start();
        }
        graphics.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, AppState.screenWidth, AppState.screenHeight);
        if (this.state2 == 2) {
            // Final step of state 2, reached one call after progress is capped at 101. The scene
            // is replaced by the upgrade notice when updateFlag is 1; otherwise by the WML notice
            // when wmlContent is set; otherwise by the text notice when currentCode is not empty;
            // otherwise by HomeScreen.
            if (this.progress == 101) {
                if (this.updateFlag == 1) {
                    this.canvas.removeScene(this, true);
                    // The upgrade notice puts AppState.currentName from record 1000 after a fixed
                    // text that names the current version.
                    this.canvas.setScene(new NoticeForm(102, new StringBuffer("\u60a8\u5f53\u524d\u7248\u672c\u4e3a:5.90\u3002\n\u7cfb\u7edf\u6709\u66f4\u65b0\u7248\u672c:").append(AppState.currentName).append("\n\u70b9\"\u5347\u7ea7\"\u952e\u540e\u81ea\u52a8\u66f4\u65b0\u3002").toString()));
                    return;
                }
                if (this.wmlContent == null) {
                    if (AppState.currentCode == null || AppState.currentCode.length() == 0) {
                        this.canvas.removeScene(this, true);
                        this.canvas.setScene(new HomeScreen());
                        return;
                    } else {
                        this.canvas.removeScene(this, true);
                        this.canvas.setScene(new NoticeForm(101, AppState.currentCode));
                        return;
                    }
                } else {
                    this.canvas.removeScene(this, true);
                    this.canvas.setScene(new NoticeForm(103, this.wmlContent));
                }
            }
            // progress only gets past 5 through the increments below, and this block moves it to 6
            // at once. So the login bundle is sent once each time progress climbs from 0.
            if (this.progress == 5) {
                // Record 1000 holds the client version, the system id (set to deviceId when none
                // is stored), AppState.statusText and the login-type byte. hasToolbar sends the
                // same record on its own.
                ByteWriter writer1;
                StartupScreen self = this;
                Object ignored = null;
                Vector vector = new Vector();
                (writer1 = new ByteWriter(1000)).writeString("5.90");
                if (AppState.currentChange == null || AppState.currentChange.length() == 0) {
                    AppState.currentChange = self.deviceId;
                }
                writer1.writeString(AppState.currentChange);
                writer1.writeString(AppState.statusText);
                writer1.writeByte(AppState.loginType);
                vector.addElement(writer1);
                ByteWriter writer2 = new ByteWriter(2936);
                // A serverPort shorter than 2 characters counts as no stored user id, so zero and
                // an empty host are sent. Record 2948 below is requested only in that case.
                if (AppState.serverPort.length() < 2) {
                    writer2.writeInt(0);
                    writer2.writeString("");
                } else {
                    writer2.writeInt(Integer.parseInt(AppState.serverPort));
                    writer2.writeString(AppState.serverHost);
                }
                // networkMode 0 sends empty strings in place of the two stored values loaded from
                // USER_REG and USER_PAS. loadSettings forces networkMode to 1 when USER_PAS is
                // empty.
                if (AppState.networkMode == 0) {
                    writer2.writeString("");
                    writer2.writeString("");
                } else {
                    writer2.writeString(AppState.appVersion);
                    writer2.writeString(AppState.deviceId);
                }
                vector.addElement(writer2);
                // Record 2902 carries the id of the stored ad image (AD_IMAGE_ID, loaded into
                // retryCount), a byte of 1 and the wanted image size. The size is 480 by 320 only
                // when statusText is JNAT and the screen is at least 320 by 480; otherwise it is
                // 320 by 240.
                ByteWriter writer3;
                (writer3 = new ByteWriter(2902)).writeInt(AppState.retryCount);
                writer3.writeByte(1);
                if (AppState.statusText.equals("JNAT") && AppState.screenHeight >= 480 && AppState.screenWidth >= 320) {
                    writer3.writeShort(480);
                    writer3.writeShort(320);
                } else {
                    writer3.writeShort(320);
                    writer3.writeShort(240);
                }
                vector.addElement(writer3);
                ByteWriter writer4 = new ByteWriter(2914);
                // Touch layouts (layoutType 1) add 3 to the theme index.
                if (AppState.layoutType == 1) {
                    writer4.writeByte(AppState.themeIndex + 3);
                } else {
                    writer4.writeByte(AppState.themeIndex);
                }
                vector.addElement(writer4);
                // Records 2945, 2963, 2207 and 2949 are sent without a body, and lastClickTime is
                // stamped while the bundle is built.
                vector.addElement(new ByteWriter(2945));
                AppState.lastClickTime = System.currentTimeMillis();
                vector.addElement(new ByteWriter(2963));
                // Record 2947 is requested when no copy is cached, or on every fourth day since
                // the epoch. For day number 19002, 19002 % 4 = 2, so it is requested that day.
                if (self.cachedScwd == null || System.currentTimeMillis() / 1000L / 3600L / 24L % 4L == 2L) {
                    vector.addElement(new ByteWriter(2947));
                }
                // The user id and phone (record 2948) are requested only when a 33-character
                // searchText is stored and no user id is.
                if (AppState.searchText.length() == 33 && AppState.serverPort.length() < 2) {
                    ByteWriter writer5;
                    (writer5 = new ByteWriter(2948)).writeByte(2);
                    writer5.writeString(AppState.searchText);
                    vector.addElement(writer5);
                }
                vector.addElement(new ByteWriter(2207));
                vector.addElement(new ByteWriter(2949));
                // Record 2954, whose answer can become wmlContent, is requested when userId starts
                // with 0, which includes the default 00.
                if (AppState.userId.substring(0, 1).trim().endsWith("0")) {
                    ByteWriter writer5;
                    (writer5 = new ByteWriter(2954)).writeShort(0);
                    writer5.writeShort(0);
                    vector.addElement(writer5);
                }
                // Record 3000 holds a 0 byte, the shorts 104 and 0, and then the whole payload of
                // a PacketWriter(104).
                ByteWriter writer5;
                (writer5 = new ByteWriter(3000)).writeByte(0);
                writer5.writeShort(104);
                writer5.writeShort(0);
                writer5.writeBytes(new PacketWriter(104).toByteArray());
                vector.addElement(writer5);
                ((StockPage)self).sendMessage(new PacketBuilder(vector, super.state));
                this.progress++;
            }
            // Shared pacing. Below 90, progress rises only on even flagFour values. From 90 to 94
            // it stops, so it holds at 90 until onResponse sets 98. Above 94 it rises on every
            // call. Progress 90 is also the value at which the left soft key reopens the network
            // list.
            if (this.progress < 90) {
                if (AppState.flagFour % 2 == 0) {
                    this.progress++;
                }
            } else if (this.progress > 94) {
                this.progress++;
            }
            // The left soft-key label appears only once progress has reached 90, which is when
            // handleKeys and handlePointerPressed act on that key.
            if (this.progress >= 90) {
                graphics.setColor(16777215);
                graphics.drawString("\u7f51\u7edc", 25, AppState.screenHeight - 5, 33);
            }
            // Capping at 101 rather than 100 arms the final step at the top of the next call.
            this.progress = this.progress >= 100 ? 101 : this.progress;
            // paintFlash is used when a stored ad image was loaded into AppState.tabImage.
            if (AppState.tabImage == null) {
                paintLoading(graphics);
            } else {
                paintFlash(graphics);
            }
        }
        if (this.state2 == 1) {
            // Same pacing as state 2. Here, a probe result or a reply to record 1000 sets 98 and
            // releases the hold at 90.
            if (this.progress < 90) {
                if (AppState.flagFour % 2 == 0) {
                    this.progress++;
                }
            } else if (this.progress > 94) {
                this.progress++;
            }
            if (this.progress >= 90) {
                graphics.setColor(16777215);
                graphics.drawString("\u7f51\u7edc", 25, AppState.screenHeight - 5, 33);
            }
            // At 100 the login counts as done, and state 2 starts from 0. For example, 98 rises to
            // 99 and then 100 over two calls.
            this.progress = this.progress >= 100 ? 100 : this.progress;
            if (this.progress == 100) {
                this.state2 = 2;
                this.statusText = "\u83b7\u53d6\u6570\u636e..";
                this.progress = 0;
            }
            if (AppState.tabImage == null) {
                paintLoading(graphics);
            } else {
                paintFlash(graphics);
            }
        }
        if (this.state2 == 0) {
            // 101 is reached two calls after run() leaves progress at 99. With no known host, the
            // probes are started in state 1; with a known host, state 2 logs in directly.
            if (this.progress == 101) {
                if (AppState.loginName == null || AppState.loginName.length() <= 0) {
                    this.state2 = 1;
                    this.statusText = "\u767b\u5f55\u4e2d..";
                    this.progress = 0;
                    pickRandomHost();
                    // marginTop holds the saved GPRS_CHOICE or a probe's mode. 0 races modes 1 and
                    // 2; 1 uses slot 0; 2 to 4 use slot 1 with that mode. Any other value skips
                    // probing and sends record 1000 through hasToolbar.
                    if (AppState.marginTop == 0) {
                        this.connections[0] = new NetworkProbe();
                        this.connections[0].start3(this.deviceId, 1);
                        this.connections[1] = new NetworkProbe();
                        this.connections[1].start3(this.deviceId, 2);
                    } else if (AppState.marginTop == 1) {
                        this.connections[0] = new NetworkProbe();
                        this.connections[0].start3(this.deviceId, 1);
                    } else if (AppState.marginTop == 2) {
                        this.connections[1] = new NetworkProbe();
                        this.connections[1].start3(this.deviceId, 2);
                    } else if (AppState.marginTop == 3) {
                        this.connections[1] = new NetworkProbe();
                        this.connections[1].start3(this.deviceId, 3);
                    } else if (AppState.marginTop == 4) {
                        this.connections[1] = new NetworkProbe();
                        this.connections[1].start3(this.deviceId, 4);
                    } else {
                        hasToolbar();
                    }
                } else {
                    this.state2 = 2;
                    this.statusText = "\u83b7\u53d6\u6570\u636e..";
                    this.progress = 0;
                }
            } else if (this.progress >= 99) {
                this.progress++;
            }
            paintLoading(graphics);
        }
        // 6316128 is 0x606060, a grey border drawn one pixel inside the screen edge.
        graphics.setColor(6316128);
        graphics.drawRect(1, 1, AppState.screenWidth - 2, AppState.screenHeight - 2);
    }

    /**
     * Draws the default loading screen: the login image and title near the top, a status line with
     * the percentage, and a bar at two thirds of the height. Percentages above 100 are shown as
     * 100.
     */
    private void paintLoading(Graphics graphics) {
        graphics.drawImage(this.loginImage, AppState.screenWidth / 2, 80, 17);
        graphics.setColor(16777215);
        graphics.drawString(this.title, AppState.screenWidth / 2, 50, 33);
        graphics.drawString("\u81ea\u52a8\u68c0\u6d4b\u53ef\u4f7f\u7528\u7f51\u7edc", AppState.screenWidth / 2, (AppState.screenHeight << 1) / 3 - 15, 33);
        graphics.drawString(new StringBuffer(String.valueOf(this.statusText)).append(this.progress > 100 ? 100 : this.progress).append("%").toString(), AppState.screenWidth / 2, (AppState.screenHeight << 1) / 3 + 33, 17);
        graphics.setColor(0);
        // The bar spans the middle three quarters of the width. On a 240 by 320 screen, x = 30,
        // width = 180 and y = 2 * 320 / 3 + 15 = 228.
        graphics.fillRect(AppState.screenWidth / 8, (AppState.screenHeight << 1) / 3 + 15, AppState.screenWidth * 6 / 8, 15);
        graphics.setColor(16777215);
        graphics.drawRect(AppState.screenWidth / 8, (AppState.screenHeight << 1) / 3 + 15, AppState.screenWidth * 6 / 8, 15);
        graphics.setColor(9474192);
        // Fill width is (outer width - 3) * progress / 100. At progress 50 on a 240-wide screen,
        // that is 177 * 50 / 100 = 88 pixels.
        graphics.fillRect(AppState.screenWidth / 8 + 2, (AppState.screenHeight << 1) / 3 + 15 + 2, (AppState.screenWidth * 6 / 8 - 3) * this.progress / 100, 12);
        graphics.setColor(16777215);
        // Right soft-key label, anchored right and bottom (8 | 32 = 40) inside the 24-pixel strip.
        // A tap there makes handlePointerPressed quit.
        graphics.drawString("\u9000\u51fa", AppState.screenWidth - 8, AppState.screenHeight - (24 - AppState.fontHeight) / 2, 40);
    }

    /**
     * Variant of paintLoading drawn over a stored ad image. barProgress loops as a busy indicator
     * while the real progress is shown as text, and the bar sits just above the bottom status
     * line.
     */
    private void paintFlash(Graphics graphics) {
        // barProgress rises on even flagFour values and wraps to 0 once it passes 100, so the bar
        // sweeps again and again.
        if (AppState.flagFour % 2 == 0) {
            this.barProgress++;
        }
        this.barProgress = this.barProgress > 100 ? 0 : this.barProgress;
        // Past progress 90, the bar can no longer lag the real progress: barProgress 40 with
        // progress 98 becomes 98.
        if (this.progress > 90) {
            this.barProgress = this.barProgress < this.progress ? this.progress : this.barProgress;
        }
        graphics.setColor(16777215);
        graphics.drawString(this.title, AppState.screenWidth / 2, 50, 33);
        // Large screens center the ad image (anchor 3, HCENTER|VCENTER). Other screens hang it
        // from the top center.
        if (AppState.isConnected) {
            graphics.drawImage(AppState.tabImage, AppState.screenWidth / 2, AppState.screenHeight / 2, 3);
        } else {
            graphics.drawImage(AppState.tabImage, AppState.screenWidth / 2, 0, 17);
        }
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer(String.valueOf(this.statusText)).append(this.progress > 100 ? 100 : this.progress).append("%").toString(), AppState.screenWidth / 2, AppState.screenHeight - 5, 33);
        graphics.setColor(0);
        graphics.fillRect(AppState.screenWidth / 8, AppState.screenHeight - 25 - AppState.fontHeight, AppState.screenWidth * 6 / 8, 15);
        graphics.setColor(16777215);
        graphics.drawRect(AppState.screenWidth / 8, AppState.screenHeight - 25 - AppState.fontHeight, AppState.screenWidth * 6 / 8, 15);
        graphics.setColor(9474192);
        graphics.fillRect(AppState.screenWidth / 8 + 2, AppState.screenHeight - 25 - AppState.fontHeight + 2, (AppState.screenWidth * 6 / 8 - 3) * this.barProgress / 100, 12);
        graphics.setColor(16777215);
        graphics.drawString("\u9000\u51fa", AppState.screenWidth - 8, AppState.screenHeight - 5, 40);
    }

    /**
     * Shows the connection-mode List in place of the canvas. Clearing loginName makes
     * pickRandomHost choose a host again on the retry. Because serviceChoices is the identity, the
     * saved marginTop also serves as the list index; a value of 0 keeps the List's own default
     * selection.
     */
    private void showNetworkList() {
        AppState.loginName = "";
        if (AppState.marginTop != 0) {
            this.networkList.setSelectedIndex(AppState.marginTop, true);
        }
        dazhihui.getDisplay().setCurrent(this.networkList);
    }

    /**
     * Sends record 1000 on its own, without the rest of the login bundle, when probing is skipped.
     * The reply reaches the second branch of onResponse, which sets progress to 98.
     */
    private void hasToolbar() {
        ByteWriter writer1;
        (writer1 = new ByteWriter(1000)).writeString("5.90");
        if (AppState.currentChange == null || AppState.currentChange.length() == 0) {
            AppState.currentChange = this.deviceId;
        }
        writer1.writeString(AppState.currentChange);
        writer1.writeString(AppState.statusText);
        writer1.writeByte(AppState.loginType);
        this.sendMessage(new PacketBuilder(writer1, super.state));
    }

    // channel code followed by random digits and a trailing "R"
    private static String buildDeviceId() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(AppState.channelCode);
        Random random = new Random();
        // A 3-character channel code gets 16 digits and any other gets 15. For channel code abc,
        // the id is 3 + 16 + 1 = 20 characters including the R. onResponse strips the trailing R
        // from currentChange after login.
        int length = AppState.channelCode.length() == 3 ? 16 : 15;
        for (int j = 0; j < length; j++) {
            buffer.append(Math.abs(random.nextInt()) % 10);
        }
        buffer.append("R");
        return buffer.toString();
    }

    public final void onResult(Message message) {
    }

    /**
     * Handles two reply shapes. A reply containing record 2936 answers the login bundle and is
     * decoded record by record. Otherwise, a lone record 1000 answers hasToolbar. Both paths end
     * with progress 98, which lets paintToolbar finish the current state.
     */
    public final void onResponse(ResponseData response) {
        super.onResponse(response);
        byte[] payload;
        if ((payload = response.getRecord(2936)) != null) {
            RmsStore rms = new RmsStore("dazhihui");
            Object ignored = null;
            byte[] payload1;
            if ((payload1 = response.getRecord(1000)) != null) {
                DataReader reader;
                String[] servers = (reader = new DataReader(payload1)).readStringArray();
                reader.readStringArray();
                Object ignored1 = null;
                String s;
                AppState.currentCode = s = reader.readUtf();
                StockUtils.placeholder(new StringBuffer("\u516c\u544a\u4fe1\u606f = ").append(s).toString());
                String s1;
                AppState.currentName = (s1 = reader.readUtf()).trim();
                StockUtils.placeholder(new StringBuffer("\u65b0\u7248\u672c\u53f7 = ").append(s1).toString());
                String s2;
                AppState.currentPrice = (s2 = reader.readUtf()).trim();
                StockUtils.placeholder(new StringBuffer("\u4e0b\u8f7d\u5730\u5740 = ").append(s2).toString());
                this.updateFlag = reader.readByte();
                reader.readByte();
                int idx = 0;
                int idx2 = 0;
                try {
                    // Optional trailing byte: when present and equal to 1, it sets AppState.dirty.
                    // A record that ends early throws, the exception is caught, and idx2 stays 0.
                    idx2 = reader.readByte();
                } catch (Exception e) {
                } finally {
                    if (idx2 == 1) {
                        AppState.dirty = true;
                    }
                }
                // Drops the R that buildDeviceId appends, before the id is saved.
                if (AppState.currentChange.endsWith("R")) {
                    AppState.currentChange = AppState.currentChange.substring(0, AppState.currentChange.length() - 1);
                }
                // SYSTEM_ID and SHSI are rewritten only when the server names a different host
                // from the current loginName.
                if (!servers[0].equals(AppState.loginName)) {
                    rms.putString("SYSTEM_ID", AppState.currentChange);
                    rms.putString("SHSI", servers[0]);
                }
                if (this.host2 != null && this.host2.length() > 0) {
                    AppState.loginName = this.host2;
                    if (((MainCanvas) this.canvas).packetDispatcher != null) {
                        ((MainCanvas) this.canvas).packetDispatcher.reset();
                    }
                    if (((MainCanvas) this.canvas).connection != null) {
                        ((MainCanvas) this.canvas).connection.close();
                    }
                }
            }
            byte[] payload2;
            if ((payload2 = response.getRecord(2936)) != null) {
                // Record 2936 means the login worked, so the network mode in use is saved for the
                // next start.
                rms.putInt("GPRS_CHOICE", AppState.marginTop);
                DataReader reader;
                int sign = (reader = new DataReader(payload2)).readByte();
                StockUtils.placeholder(new StringBuffer("LOGIN sign = ").append(sign).toString());
                // The sign byte selects the account outcome. Signs 0, 6, 7 and 9 are followed by
                // an 8-byte little-endian value. For 8, 10 and any other sign no such value is
                // read, so the rights mask below is read straight after the sign. Only signs 0 and
                // 7 can set loginType to 1, and only when USER_PAS is stored.
                if (sign == 0 || sign == 7) {
                    AppState.lastRequestTime = reader.readLongLittle();
                    StockUtils.placeholder("key = ***");
                    if (AppState.deviceId.length() > 0) {
                        AppState.loginType = 1;
                    }
                } else if (sign == 6) {
                    AppState.lastRequestTime = reader.readLongLittle();
                    StockUtils.placeholder("key = ***");
                    AppState.loginType = 0;
                } else if (sign == 8) {
                    AppState.loginType = 0;
                    if (AppState.appVersion.length() > 0 && AppState.deviceId.length() > 0) {
                        // A fixed account message is put in front of the notice text only when
                        // both USER_REG and USER_PAS are stored.
                        AppState.currentCode = new StringBuffer("\u5c0a\u656c\u7684\u7528\u6237\n\u60a8\u7684\u8d26\u6237\u5df2\u7ecf\u8fc7\u671f\uff0c\u5f53\u524d\u6743\u9650\u4e3a\u514d\u8d39\u7528\u6237\u6743\u9650\uff0c\u8bf7\u8d2d\u4e70\u6211\u4eec\u7684\u4ea7\u54c1\uff0c\u8c22\u8c22\u3002\n\u5982\u6709\u7591\u95ee\u8054\u7cfb\u5ba2\u670d\uff1a010-12345678 \u8be2\u95ee\u5177\u4f53\u539f\u56e0\u3002 \n\n").append(AppState.currentCode).toString();
                    }
                } else if (sign == 9) {
                    AppState.lastRequestTime = reader.readLongLittle();
                    StockUtils.placeholder("key = ***");
                    AppState.loginType = 0;
                    if (AppState.appVersion.length() > 0 && AppState.deviceId.length() > 0) {
                        AppState.currentCode = new StringBuffer("\u5c0a\u656c\u7684\u7528\u6237\n\u60a8\u7684\u8d26\u6237\u5df2\u7ecf\u8fc7\u671f\uff0c\u5f53\u524d\u6743\u9650\u4e3a\u514d\u8d39\u7528\u6237\u6743\u9650\uff0c\u8bf7\u8d2d\u4e70\u6211\u4eec\u7684\u4ea7\u54c1\uff0c\u8c22\u8c22\u3002\n\u5982\u6709\u7591\u95ee\u8054\u7cfb\u5ba2\u670d\uff1a010-12345678 \u8be2\u95ee\u5177\u4f53\u539f\u56e0\u3002 \n\n").append(AppState.currentCode).toString();
                    }
                } else if (sign == 10) {
                    AppState.loginType = 0;
                    // Sign 10 adds its message whatever credentials are stored.
                    AppState.currentCode = new StringBuffer("\u5c0a\u656c\u7684\u7528\u6237\n\u60a8\u7684\u8d26\u6237\u6743\u9650\u4e3a\u514d\u8d39\u7528\u6237\u6743\u9650\uff0c\u8bf7\u8d2d\u4e70\u6211\u4eec\u7684\u4ea7\u54c1\uff0c\u8c22\u8c22\u3002\n\u5982\u6709\u7591\u95ee\u8054\u7cfb\u5ba2\u670d\uff1a010-12345678 \u8be2\u95ee\u5177\u4f53\u539f\u56e0\u3002 \n\n").append(AppState.currentCode).toString();
                } else {
                    if (AppState.appVersion.length() > 0 && AppState.deviceId.length() > 0) {
                        AppState.currentCode = new StringBuffer("\u5c0a\u656c\u7684\u7528\u6237\uff0c\u672c\u6b21\u767b\u5f55\u5931\u8d25\uff0c\u672a\u83b7\u53d6\u5230\u60a8\u7684VIP\u6743\u9650!\n\u8bf7\u8054\u7cfb\u5ba2\u670d\uff1a010-12345678 \u8be2\u95ee\u5177\u4f53\u539f\u56e0\u3002\n\u60a8\u53ef\u4ee5\u7ee7\u7eed\u8fdb\u5165\u4f7f\u7528\uff0c\u4f46\u662f\u6743\u9650\u4e3a\u666e\u901a\u7528\u6237\u6743\u9650\u3002 \n\n").append(AppState.currentCode).toString();
                    }
                    AppState.loginType = 0;
                }
                rms.putInt("MONEY_TAG", AppState.loginType);
                long key;
                // The next long is the rights mask. Its low 32 bits are saved as USERL, which
                // onEnter reads on the next start to pick the edition title.
                AppState.lastUpdateTime = key = reader.readLongLittle();
                StockUtils.placeholder(new StringBuffer("Globe.limits = ").append(AppState.lastUpdateTime).toString());
                rms.putInt("USERL", (int)key);
                // Bit 13, the same bit that picks the first edition title in onEnter, sets
                // vibrateOn.
                AppState.vibrateOn = (int)(AppState.lastUpdateTime >>> 13 & 1L) == 1;
                int[] limits = reader.readIntArray();
                AppState.colorTable = new int[AppState.rowHeight];
                int idx = 0;
                // only the set bits of the rights mask carry a value
                try {
                    // Example: rowHeight 4, mask bits 0 and 2 set and limits [5, 9] give
                    // colorTable [5, 0, 9, 0]. If the array holds fewer values than there are set
                    // bits, the exception stops the loop, and the later slots keep the 0 they got
                    // when the array was created.
                    for (int j = 0; j < AppState.rowHeight; j++) {
                        if ((int)(AppState.lastUpdateTime >>> j & 1L) == 1) {
                            AppState.colorTable[j] = limits[idx];
                            idx++;
                        } else {
                            AppState.colorTable[j] = 0;
                        }
                    }
                } catch (Exception e) {
                }
                reader.readUnsignedShort();
                int j = 0;
                AppState.flagThree = 0;
                byte[] payload3;
                DataReader reader2;
                int adId;
                // Record 2902 answers with an ad id. An id of 0 means no new image, and the stored
                // one is kept.
                if ((payload3 = response.getRecord(2902)) != null && (adId = (reader2 = new DataReader(payload3)).readIntLittle()) != 0) {
                    reader2.readByte();
                    int idx2 = 0;
                    int flagsValue;
                    Object ignored2 = null;
                    byte[] adBytes;
                    // Bit 3 of the record's flag selects an int length prefix for the image bytes
                    // instead of the default prefix.
                    if (((flagsValue = response.getRecordFlag(2902)) >>> 3 & 1) == 1) {
                        adBytes = reader2.readIntLengthBytes();
                    } else {
                        adBytes = reader2.readLengthPrefixedBytes();
                    }
                    // Images of 50 bytes or fewer are not stored. Larger ones have their id and
                    // bytes saved, and loadSettings turns them into AppState.tabImage on the next
                    // start.
                    if (adBytes.length > 50) {
                        RmsStore rmsId;
                        (rmsId = new RmsStore("dazhihui")).putInt("AD_IMAGE_ID", adId);
                        RmsStore rmsImg;
                        (rmsImg = new RmsStore("adimg")).putBytes("AD_IMAGE", adBytes);
                    }
                    StockUtils.placeholder(new StringBuffer("adimg id = ").append(adId).toString());
                }
            }
            byte[] payload3;
            // Record 2914 is loaded into a TextViewer sized by navButtonW, with a page address
            // built from themeIndex; touch layouts use the touch variant. Exceptions here are
            // caught, so the rest of the reply is still processed.
            if ((payload3 = response.getRecord(2914)) != null) {
                try {
                    AppState.screenStack = new TextViewer(AppState.navButtonW, 3000);
                    if (AppState.layoutType == 1) {
                        AppState.screenStack.loadText(payload3, new StringBuffer("http://mnews.example/wap/").append(AppState.themeIndex).append("/touchindex.wml").toString());
                    } else {
                        AppState.screenStack.loadText(payload3, new StringBuffer("http://mnews.example/wap/").append(AppState.themeIndex).append("/index.wml").toString());
                    }
                } catch (Exception e) {
                }
            }
            byte[] payload4;
            // A new record 2947 replaces the SCWD copy. Without one, the cached copy is parsed
            // again so that menuLabels is still filled.
            if ((payload4 = response.getRecord(2947)) == null) {
                payload4 = this.cachedScwd;
            } else {
                rms.putBytes("SCWD", payload4);
            }
            if (payload4 != null) {
                DataReader reader;
                int count = (reader = new DataReader(payload4)).readUnsignedShort();
                for (int idx = 0; idx < count; idx++) {
                    int wordId;
                    // For ids beyond the end of menuLabels, the string is still read, which keeps
                    // the following entries aligned.
                    if ((wordId = reader.readByte()) > AppState.menuLabels.length - 1) {
                        reader.readUtf();
                    } else {
                        AppState.menuLabels[wordId] = reader.readUtf();
                    }
                    StockUtils.placeholder(new StringBuffer("WORDS id = ").append(wordId).toString());
                    if (wordId <= AppState.menuLabels.length - 1) {
                        StockUtils.placeholder(AppState.menuLabels[wordId]);
                    }
                }
            }
            byte[] payload5;
            if ((payload5 = response.getRecord(2948)) != null) {
                DataReader reader;
                String s = (reader = new DataReader(payload5)).readUtf();
                int uid = reader.readIntLittle();
                // An empty phone string leaves the stored user id and phone as they were. A
                // non-empty one makes serverPort the uid. With a uid of two or more digits, later
                // bundles send it in record 2936 and stop requesting 2948.
                if (s.length() > 0) {
                    AppState.serverHost = s;
                    AppState.serverPort = new StringBuffer().append(uid).toString();
                    rms.putString("USER_ID", AppState.serverPort);
                    rms.putString("PHONE_NUMBER", AppState.serverHost);
                }
                StockUtils.placeholder(new StringBuffer("phone = ").append(s).toString());
                StockUtils.placeholder(new StringBuffer("uid = ").append(uid).toString());
            }
            byte[] payload6;
            // The record holds groups of entries. Each group adds one GameConfig to historyStack
            // (the group title, with the group's short as height), and each sub-entry adds one to
            // pendingQueue, prefixed with the group title. historyStack is rebuilt each time,
            // while pendingQueue is only added to.
            if ((payload6 = response.getRecord(2949)) != null && payload6.length > 0) {
                DataReader reader;
                int count = (reader = new DataReader(payload6)).readUnsignedShort();
                AppState.historyStack = new Vector();
                for (int idx = 0; idx < count; idx++) {
                    reader.readUtf();
                    Object ignored3 = null;
                    String s1 = reader.readUtf();
                    int width = reader.readUnsignedShort();
                    int subCount = reader.readUnsignedShort();
                    for (int j = 0; j < subCount; j++) {
                        reader.readUtf();
                        Object ignored4 = null;
                        String s3 = reader.readUtf();
                        int height = reader.readUnsignedShort();
                        int kind = reader.readByte();
                        reader.readIntLittle();
                        GameConfig item;
                        (item = new GameConfig()).prefix = s1;
                        item.width = width;
                        item.height = height;
                        item.title = s3;
                        item.x = kind;
                        AppState.pendingQueue.addElement(item);
                    }
                    GameConfig item;
                    (item = new GameConfig()).height = width;
                    item.title = s1;
                    AppState.historyStack.addElement(item);
                    // soundOn becomes true once any group has been read. An empty record sets it
                    // to false, and a record with a count of 0 leaves it unchanged.
                    AppState.soundOn = true;
                }
            } else if (payload6 != null && payload6.length == 0) {
                AppState.soundOn = false;
            }
            byte[] payload7;
            if ((payload7 = response.getRecord(2954)) != null && payload7.length != 0) {
                DataReader reader;
                (reader = new DataReader(payload7)).readUnsignedShort();
                String s;
                int indexOf;
                // The page text starts at the first lower-case <wml> tag, or at the upper-case one
                // if there is none. Only the page title is kept.
                if ((indexOf = (s = reader.readUtf()).indexOf("<wml>")) < 0) {
                    indexOf = s.indexOf("<WML>");
                }
                String s1 = s.substring(indexOf);
                WmlPage page;
                (page = new WmlPage(AppState.navButtonW)).loadText(s1);
                this.wmlContent = page.getTitle();
            }
            byte[] payload8;
            // Record 2963 carries a date and time. The first unsigned short is formatted as a
            // two-digit field alongside month and day.
            if ((payload8 = response.getRecord(2963)) != null && payload8.length != 0) {
                DataReader reader;
                int count = (reader = new DataReader(payload8)).readUnsignedShort();
                int month = reader.readByte();
                int day = reader.readByte();
                int hour = reader.readByte();
                int minute = reader.readByte();
                reader.readByte();
                StringBuffer buffer = new StringBuffer();
                StringBuffer buffer1 = new StringBuffer();
                // Each field below 10 gets a leading zero: 9, 3 and 7 give token 09-03-07 and
                // lastMessage 090307.
                if (count < 10) {
                    buffer.append("0").append(count).append("-");
                    buffer1.append("0").append(count);
                } else {
                    buffer.append(count).append("-");
                    buffer1.append(count);
                }
                if (month < 10) {
                    buffer.append("0").append(month).append("-");
                    buffer1.append("0").append(month);
                } else {
                    buffer.append(month).append("-");
                    buffer1.append(month);
                }
                if (day < 10) {
                    buffer.append("0").append(day);
                    buffer1.append("0").append(day);
                } else {
                    buffer.append(day);
                    buffer1.append(day);
                }
                AppState.token = buffer.toString();
                AppState.lastMessage = buffer1.toString();
                StringBuffer buffer2 = new StringBuffer();
                if (count < 10) {
                    buffer2.append("0");
                }
                buffer2.append(count);
                if (month < 10) {
                    buffer2.append("0");
                }
                buffer2.append(month);
                buffer2.toString();
                // Calendar field 11 is HOUR_OF_DAY and field 12 is MINUTE. A server time of 10:30
                // against a local time of 10:25 gives (10 - 10) * 60 + 30 - 25 = 5.
                Calendar instance = Calendar.getInstance();
                // minutes between the server time and the local clock
                AppState.tabIndex = (hour - instance.get(11)) * 60 + minute - instance.get(12);
            }
            // Set after all records have been applied. paintToolbar then counts on to 101 and
            // switches scenes.
            this.progress = 98;
            return;
        }
        byte[] payload1;
        // Reply to hasToolbar. It has the same record-1000 layout and optional dirty byte as
        // above, but here loginName is always taken from the server and saved, and lastRequestTime
        // is cleared.
        if ((payload1 = response.getRecord(1000)) != null) {
            DataReader reader;
            String[] servers = (reader = new DataReader(payload1)).readStringArray();
            reader.readStringArray();
            String s;
            AppState.currentCode = s = reader.readUtf();
            StockUtils.placeholder(new StringBuffer("\u516c\u544a\u4fe1\u606f = ").append(s).toString());
            String s1;
            AppState.currentName = (s1 = reader.readUtf()).trim();
            StockUtils.placeholder(new StringBuffer("\u65b0\u7248\u672c\u53f7 = ").append(s1).toString());
            String s2;
            AppState.currentPrice = (s2 = reader.readUtf()).trim();
            StockUtils.placeholder(new StringBuffer("\u4e0b\u8f7d\u5730\u5740 = ").append(s2).toString());
            this.updateFlag = reader.readByte();
            reader.readByte();
            int idx = 0;
            try {
                idx = reader.readByte();
            } catch (Exception e) {
            } finally {
                if (idx == 1) {
                    AppState.dirty = true;
                }
            }
            AppState.loginName = servers[0];
            RmsStore rms = new RmsStore("dazhihui");
            if (AppState.currentChange.endsWith("R")) {
                AppState.currentChange = AppState.currentChange.substring(0, AppState.currentChange.length() - 1);
            }
            rms.putString("SYSTEM_ID", AppState.currentChange);
            rms.putString("SHSI", AppState.loginName);
            if (this.host2 != null && this.host2.length() > 0) {
                AppState.loginName = this.host2;
            }
            this.progress = 98;
            AppState.lastRequestTime = 0L;
            if (((MainCanvas) this.canvas).packetDispatcher != null) {
                ((MainCanvas) this.canvas).packetDispatcher.reset();
            }
            if (((MainCanvas) this.canvas).connection != null) {
                ((MainCanvas) this.canvas).connection.close();
            }
        }
    }

    @Override
    public final void onError(Exception e) {
        // Any request error falls back to letting the user pick a connection mode.
        showNetworkList();
    }

    @Override
    public final void handleKeys(boolean[] keys) {
        super.handleKeys(keys);
        // keys[5] opens the network list only while progress is held at 90 in state 1 or 2, that
        // is, while waiting on the server. keys[6] quits in any state.
        if (keys[5]) {
            if (this.progress == 90 && this.state2 == 1 || this.progress == 90 && this.state2 == 2) {
                showNetworkList();
            }
            this.canvas.requestRedraw();
            return;
        }
        if (keys[6]) {
            this.canvas.quit();
            this.canvas.requestRedraw();
            return;
        }
        if (keys[10]) {
            this.canvas.requestRedraw();
        }
    }

    @Override
    public final void handlePointerPressed(int x, int y) {
        // The right area quits at any time. The left area, like keys[5], acts only at progress 90
        // in state 1 or 2.
        if (this.touchAreas[1].contains(x, y)) {
            this.canvas.quit();
            return;
        }
        if (this.touchAreas[0].contains(x, y)) {
            if (this.progress == 90 && this.state2 == 1) {
                showNetworkList();
                return;
            }
            if (this.progress == 90 && this.state2 == 2) {
                showNetworkList();
            }
        }
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        // Anything other than OK or the implicit List select is ignored, unless it is the exit
        // command.
        if (command != this.okCommand && command != List.SELECT_COMMAND) {
            if (command == this.exitCommand) {
                this.canvas.quit();
            }
            return;
        }
        if (((MainCanvas) this.canvas).packetDispatcher != null) {
            ((MainCanvas) this.canvas).packetDispatcher.reset();
        }
        // The chosen mode is stored at once, but it is saved as GPRS_CHOICE only after a
        // successful login.
        AppState.marginTop = this.serviceChoices[this.networkList.getSelectedIndex()];
        // Index 0 (automatic detection) restarts both probes and returns to the canvas. state2 is
        // left as it is, and paintOverlay polls the probes only in state 1.
        if (this.networkList.getSelectedIndex() == 0) {
            this.statusText = "\u6b63\u5728\u767b\u5f55...";
            this.progress = 0;
            pickRandomHost();
            this.connections = new NetworkProbe[2];
            this.connections[0] = new NetworkProbe();
            this.connections[0].start3(this.deviceId, 1);
            this.connections[1] = new NetworkProbe();
            this.connections[1].start3(this.deviceId, 2);
            dazhihui.getDisplay().setCurrent(this.canvas);
            return;
        }
        // A fixed mode skips probing. Null probe slots keep paintOverlay from acting, and record
        // 1000 is sent directly.
        this.connections = new NetworkProbe[2];
        dazhihui.getDisplay().setCurrent(this.canvas);
        this.state2 = 1;
        this.statusText = "\u6b63\u5728\u767b\u5f55...";
        this.progress = 0;
        pickRandomHost();
        hasToolbar();
    }

    /**
     * Splits at the first = and trims both sides. 'host1 = a.b:80' stores key host1 with value
     * a.b:80, and a value may itself contain =. Lines starting with # or without = are skipped,
     * and trim also removes a trailing carriage return.
     */
    private static void parseConfigLine(String line) {
        if (line.startsWith("#")) {
            return;
        }
        int idx;
        if ((idx = line.indexOf("=")) == -1) {
            return;
        }
        configMap.put(line.substring(0, idx).trim(), line.substring(idx + 1).trim());
    }

    /**
     * Restores saved preferences into AppState, filling in defaults where a key is missing, and
     * raises progress from 1 to 25 along the way. For SERVER_CHOICE, TIME_CHOICE and the FLASH
     * keys, a stored 0 counts as missing.
     */
    private void loadSettings() {
        this.progress = 1;
        RmsStore rms = new RmsStore("dazhihui");
        this.progress = 2;
        String s = "GPRS_CHOICE";
        AppState.marginTop = rms.getInt(s, 0);
        // host2 from the config overrides the saved host, as it does after login.
        AppState.loginName = rms.getString("SHSI");
        if (this.host2 != null && this.host2.length() > 0) {
            AppState.loginName = this.host2;
        }
        // userId defaults to 00. That value also forces the defaults below and makes the login
        // bundle request record 2954.
        if ((AppState.userId = rms.getString("CRM")) == null || AppState.userId.length() == 0) {
            AppState.userId = "00";
        }
        AppState.currentChange = rms.getString("SYSTEM_ID");
        if ((AppState.searchText = rms.getString("SMS_TIME_ID")) == null) {
            AppState.searchText = "";
        }
        String s1 = "FORCE_OUT_ID";
        AppState.selectedIndex = rms.getInt(s1, 0);
        String s2 = "STOCK_POND_ID";
        AppState.listPosition = rms.getInt(s2, 0);
        String s3 = "STOCK_POND_CHOICE";
        AppState.pageCount = rms.getInt(s3, 0);
        String s4 = "STOCK_POND_SMS";
        AppState.dataCount = rms.getInt(s4, 0);
        // With the default userId, pageCount 6 and dataCount 1 are forced and saved over any
        // stored values.
        if (AppState.userId.equals("00")) {
            AppState.pageCount = 6;
            AppState.dataCount = 1;
            rms.putInt("STOCK_POND_CHOICE", AppState.pageCount);
            rms.putInt("STOCK_POND_SMS", AppState.dataCount);
        }
        String s5;
        if ((s5 = rms.getString("MIS")) != null && s5.length() > 0) {
            AppState.palette = StockUtils.parseIntArray(s5);
        }
        // The default palette is 1, 2, 3, 4, then -5 to -9 for the last five slots. A saved list
        // shorter than 9 is replaced entirely.
        if (AppState.palette == null || AppState.palette.length < 9) {
            AppState.palette = new int[9];
            for (int idx = 0; idx < AppState.palette.length; idx++) {
                if (idx < 4) {
                    AppState.palette[idx] = idx + 1;
                } else {
                    AppState.palette[idx] = -(idx + 1);
                }
            }
        }
        this.cachedScwd = rms.getBytes("SCWD");
        String s6 = "SSJP";
        AppState.refreshCount = rms.getInt(s6, 0);
        this.progress = 3;
        String s7 = "SERVER_CHOICE";
        // 0 counts as unset: SERVER_CHOICE defaults to 2 and TIME_CHOICE to 1.
        if ((AppState.marginRight = rms.getInt(s7, 0)) == 0) {
            AppState.marginRight = 2;
        }
        String s8 = "TIME_CHOICE";
        if ((AppState.marginBottom = rms.getInt(s8, 0)) == 0) {
            AppState.marginBottom = 1;
        }
        this.progress = 4;
        String s9 = "TOUCH_CHOICE";
        int touch;
        if ((touch = rms.getInt(s9, 0)) != 0) {
            AppState.layoutType = touch;
        }
        // Metrics come from the font picked in onEnter; chineseCharWidth is measured on one wide
        // character.
        AppState.fontHeight = AppState.baseFont.getHeight();
        AppState.chineseCharWidth = AppState.baseFont.stringWidth("\u56fd");
        AppState.digitWidth = AppState.baseFont.stringWidth("9");
        // On large screens, the small and medium font sizes are replaced by the measured metrics.
        if (AppState.isConnected) {
            AppState.smallFontSize = AppState.chineseCharWidth;
            AppState.mediumFontSize = AppState.fontHeight;
        }
        String s10 = "FLASH_TABLE";
        // FLASH_TABLE defaults to 5 and is copied to itemHeight. FLASH_MIN defaults to 5 and
        // FLASH_KLINE to 15.
        if ((AppState.iconSize = rms.getInt(s10, 0)) == 0) {
            AppState.iconSize = 5;
        }
        AppState.itemHeight = AppState.iconSize;
        String s11 = "FLASH_MIN";
        if ((AppState.padding = rms.getInt(s11, 0)) == 0) {
            AppState.padding = 5;
        }
        String s12 = "FLASH_KLINE";
        if ((AppState.rowGap = rms.getInt(s12, 0)) == 0) {
            AppState.rowGap = 15;
        }
        this.progress = 5;
        byte[] freeBytes;
        // On the first start, the watch list is seeded with the index codes and saved. On later
        // starts it is read back, and entries of 3 characters or fewer are dropped.
        if ((freeBytes = rms.getBytes("STOCK_FREE")) == null) {
            for (int idx = 0; idx < ServerConfig.INDEX_CODES.length; idx++) {
                StockUtils.addUnique(ServerConfig.INDEX_CODES[idx]);
            }
            ByteWriter writer1;
            (writer1 = new ByteWriter()).writeVector(AppState.watchList);
            rms.putBytes("STOCK_FREE", writer1.toBytes());
        } else {
            DataReader reader;
            AppState.watchList = (reader = new DataReader(freeBytes)).readStringVector();
            Object ignored = null;
            String s13;
            for (int idx = 0; idx < AppState.watchList.size(); idx++) {
                if ((s13 = (String) AppState.watchList.elementAt(idx)).length() <= 3) {
                    AppState.watchList.removeElement(s13);
                }
            }
        }
        this.progress = 10;
        byte[] laterBytes;
        // Without a saved recent list, two default codes are added.
        if ((laterBytes = rms.getBytes("STOCK_LATER")) != null) {
            DataReader reader;
            AppState.recentList = (reader = new DataReader(laterBytes)).readStringVector();
        } else {
            AppState.recentList.addElement("SZ399001");
            AppState.recentList.addElement("SH000001");
        }
        this.progress = 15;
        if ((AppState.serverHost = rms.getString("PHONE_NUMBER")) == null) {
            AppState.serverHost = "";
        }
        StockUtils.placeholder(new StringBuffer("Globe.phoneNumber = ").append(AppState.serverHost).toString());
        if ((AppState.serverPort = rms.getString("USER_ID")) == null) {
            AppState.serverPort = "";
        }
        if ((AppState.appVersion = rms.getString("USER_REG")) == null) {
            AppState.appVersion = "";
        }
        // USER_PAS is stored encoded and is decoded here. When it is missing, screenMode and
        // networkMode are forced to 1 below.
        if ((AppState.deviceId = StockUtils.decodeText(rms.getString("USER_PAS"))) == null) {
            AppState.deviceId = "";
        }
        String s13 = "LGRM";
        AppState.screenMode = rms.getInt(s13, 0);
        if (AppState.deviceId.length() == 0) {
            AppState.screenMode = 1;
        }
        String s14 = "LGAU";
        AppState.networkMode = rms.getInt(s14, 0);
        if (AppState.deviceId.length() == 0) {
            AppState.networkMode = 1;
        }
        String s15 = "MONEY_TAG";
        AppState.loginType = (byte)rms.getInt(s15, 0);
        this.progress = 20;
        String s16 = "AD_IMAGE_ID";
        // AD_IMAGE_ID is held in retryCount and sent back in record 2902 of the login bundle.
        AppState.retryCount = rms.getInt(s16, 0);
        RmsStore rms2;
        byte[] adBytes;
        // The ad image, kept in its own record store, becomes AppState.tabImage, which switches
        // states 1 and 2 to paintFlash. If the bytes cannot be decoded, tabImage is left
        // unchanged.
        if ((adBytes = (rms2 = new RmsStore("adimg")).getBytes("AD_IMAGE")) != null) {
            try {
                AppState.tabImage = Image.createImage(adBytes, 0, adBytes.length);
            } catch (Exception ignored) {
            }
        }
        this.progress = 25;
    }

    /**
     * Computes the shared screen rectangles in AppState from the screen size, stacked between a
     * top bar and a bottom bar, then loads the shared images, taking progress from 26 to 99. Large
     * screens (isConnected) get taller bars and rows, a wider side column and larger images.
     */
    private void layoutAreas() {
        this.progress = 26;

        int i = 25;
        if (AppState.isConnected) {
            i = 50;
        }
        // Top bar, bottom bar, and a 3-pixel strip just above the bottom bar. On a 240 by 320
        // screen: A = (0, 0, 240, 25), B = (0, 295, 240, 25), C = (0, 292, 240, 3).
        AppState.navButtonA = new Rect(0, 0, AppState.screenWidth, i);
        AppState.navButtonB = new Rect(0, AppState.screenHeight - i, AppState.screenWidth, i);
        AppState.navButtonC = new Rect(0, AppState.screenHeight - i - 3, AppState.screenWidth, 3);

        int i2 = 100;
        if (AppState.isConnected) {
            i2 = TextUtil.charWidth * 15;
        }
        int i3 = 24;
        if (AppState.isConnected) {
            i3 = 50;
        }
        // Rows stacked above the strip. With i3 = 24 on the same screen, J.y = 320 - 25 - 3 - 24 =
        // 268, H.y = 244, I.y = 267 and S.y = 268.
        AppState.navButtonJ = new Rect(0, AppState.screenHeight - AppState.navButtonB.height - 3 - i3, AppState.screenWidth, i3);
        AppState.navButtonH = new Rect(0, AppState.navButtonJ.y - i3, AppState.screenWidth, i3);
        AppState.navButtonI = new Rect(0, AppState.screenHeight - AppState.navButtonB.height - 4 - i3, AppState.screenWidth, i3);
        AppState.navButtonS = new Rect(0, AppState.screenHeight - AppState.navButtonB.height - 3 - i3, AppState.screenWidth, i3);
        // Content area to the left of a side column i2 wide. In the example, D = (0, 25, 140,
        // 219), ending where H begins.
        AppState.navButtonD = new Rect(0, AppState.navButtonA.height, AppState.screenWidth - i2, AppState.navButtonH.y - AppState.navButtonA.height);
        AppState.navButtonE = new Rect(0, AppState.navButtonA.height, AppState.screenWidth, AppState.navButtonI.y - AppState.navButtonI.height - 3);
        if (AppState.isConnected) {
            AppState.navButtonF = new Rect(AppState.screenWidth - i2, AppState.navButtonA.height + TextUtil.charHeight + 7, i2, AppState.navButtonH.y - AppState.navButtonA.height - AppState.mediumFontSize - 3);
        } else {
            AppState.navButtonF = new Rect(AppState.screenWidth - i2, AppState.navButtonA.height + TextUtil.charHeight + 7, i2, AppState.navButtonH.y - AppState.navButtonA.height - (TextUtil.charHeight + 7));
        }
        AppState.navButtonL = new Rect(0, AppState.navButtonA.height, AppState.screenWidth, AppState.screenHeight - AppState.navButtonB.height - 3 - AppState.navButtonJ.height - AppState.navButtonA.height);
        // navButtonG starts at x = -200, beyond the left edge of the screen.
        AppState.navButtonG = new Rect(-200, AppState.navButtonA.height + 16, i2, AppState.screenHeight - 27 - 22 - 28 - 25 - 16);
        AppState.navButtonK = new Rect(0, AppState.navButtonA.height, AppState.screenWidth, AppState.navButtonD.height);
        // navButtonM starts four text lines (each fontHeight + 2) plus 5 pixels below the top bar.
        AppState.navButtonM = new Rect(0, AppState.navButtonA.height + (((AppState.fontHeight + 2) << 2) + 5), AppState.screenWidth, AppState.screenHeight - AppState.navButtonB.height - AppState.navButtonA.height - AppState.navButtonJ.height - AppState.navButtonH.height - (((AppState.fontHeight + 2) << 2) + 5) - 3);
        AppState.navButtonN = new Rect(0, AppState.navButtonA.height, AppState.screenWidth, AppState.navButtonS.y - AppState.navButtonA.height - 2);
        AppState.navButtonO = new Rect(0, AppState.navButtonA.height, AppState.screenWidth, AppState.navButtonS.y - AppState.navButtonA.height - 2 - i3);
        AppState.navButtonP = new Rect(0, AppState.navButtonA.height, AppState.screenWidth, AppState.screenHeight - AppState.navButtonA.height - AppState.navButtonB.height - 3);
        AppState.backButton = new Rect(0, AppState.navButtonA.height, AppState.screenWidth, AppState.screenHeight - AppState.navButtonA.height - AppState.navButtonB.height - 3 - i3);
        new Rect(0, AppState.navButtonA.height, AppState.screenWidth, AppState.screenHeight - AppState.navButtonB.height - AppState.navButtonA.height - AppState.navButtonH.height - 5);
        AppState.navButtonQ = new Rect(0, AppState.navButtonA.height + 3, AppState.screenWidth, AppState.screenHeight - AppState.navButtonA.height - AppState.navButtonB.height - 7);
        AppState.navButtonT = new Rect(0, AppState.navButtonA.height + 1, AppState.screenWidth, AppState.navButtonS.y - AppState.navButtonA.height - 1);
        int i4 = 78;
        if (AppState.isConnected) {
            i4 = 160;
        }
        // navButtonU (78 or 160 high), V (one row) and W are stacked below the top bar. W fills
        // down to the bottom bar and sets the size of the TextViewer and WmlPage built in
        // onResponse.
        AppState.navButtonU = new Rect(0, AppState.navButtonA.height + 3, AppState.screenWidth, i4);
        AppState.navButtonV = new Rect(0, AppState.navButtonU.y + AppState.navButtonU.height + 3, AppState.screenWidth, i3);
        AppState.navButtonW = new Rect(0, AppState.navButtonV.y + AppState.navButtonV.height + 5, AppState.screenWidth, AppState.screenHeight - AppState.navButtonV.y - AppState.navButtonV.height - AppState.navButtonB.height - 8);
        new Rect(0, AppState.navButtonA.height + 10, AppState.screenWidth, AppState.screenHeight - (AppState.navButtonA.height + 10 + AppState.navButtonB.height + 3));
        new Rect(0, AppState.navButtonA.height, AppState.screenWidth, AppState.navButtonD.height + i3);
        AppState.navButtonR = new Rect(0, AppState.navButtonA.height, AppState.screenWidth, AppState.navButtonJ.y - AppState.navButtonA.height);
        AppState.navButtonX = new Rect(0, AppState.navButtonA.height, AppState.screenWidth, AppState.screenHeight - AppState.navButtonA.height - AppState.navButtonB.height);

        int i5 = 30;
        if (AppState.isConnected) {
            i5 = 60;
        }
        // navButtonZ covers the lower half of the screen down to the bottom bar.
        AppState.navButtonY = new Rect(0, AppState.navButtonA.height + i5, AppState.screenWidth, AppState.screenHeight - AppState.navButtonA.height - AppState.navButtonB.height - i5);
        AppState.navButtonZ = new Rect(0, AppState.screenHeight / 2, AppState.screenWidth, (AppState.screenHeight / 2) - AppState.navButtonB.height);

        this.progress = 30;
        AppState.upArrowImage = StockUtils.loadImage("/screen/title.png");
        // The image is scaled to 60 by 25 first; large screens then rescale that result to 80 by
        // 50.
        AppState.upArrowImage = StockUtils.scaleImage(AppState.upArrowImage, 60, 25);
        if (AppState.isConnected) {
            AppState.upArrowImage = StockUtils.scaleImage(AppState.upArrowImage, 80, 50);
        }

        this.progress = 40;
        AppState.downArrowImage2 = StockUtils.loadImage("/screen/alarm.png");

        this.progress = 55;
        AppState.downArrowImage = StockUtils.loadImage("/screen/logo.png");

        this.progress = 60;
        AppState.stockUpImage = StockUtils.loadImage("/screen/minute.png");

        this.progress = 65;
        AppState.stockDownImage = StockUtils.loadImage("/screen/pad.png");
        if (AppState.isConnected) {
            AppState.stockDownImage = StockUtils.scaleImage(AppState.stockDownImage, 102, 24);
        }

        this.progress = 70;
        AppState.tabIcons = new Image[2];
        AppState.tabIcons[0] = StockUtils.loadImage("/screen/up.png");
        AppState.tabIcons[1] = StockUtils.loadImage("/screen/down.png");
        if (AppState.isConnected) {
            AppState.tabIcons[0] = StockUtils.scaleImage(AppState.tabIcons[0], AppState.tabIcons[0].getWidth() << 1, AppState.tabIcons[0].getHeight() << 1);
            AppState.tabIcons[1] = StockUtils.scaleImage(AppState.tabIcons[1], AppState.tabIcons[1].getWidth() << 1, AppState.tabIcons[1].getHeight() << 1);
        }

        this.progress = 75;
        AppState.backgroundImage = StockUtils.loadImage("/screen/touch.png");
        if (AppState.isConnected) {
            AppState.backgroundImage = StockUtils.scaleImage(AppState.backgroundImage, AppState.backgroundImage.getWidth() << 1, AppState.backgroundImage.getHeight() << 1);
        }

        this.progress = 80;
        AppState.iconImages = new Image[9];
        AppState.logoImage = StockUtils.loadImage("/screen/SmallIconSelect.png");
        if (AppState.isConnected) {
            AppState.logoImage = StockUtils.scaleImage(AppState.logoImage, AppState.logoImage.getWidth() << 1, AppState.logoImage.getHeight() << 1);
        }
        // Each icon load adds 1, taking progress from 80 to 89 before it is set to 99.
        for (int idx = 0; idx < AppState.iconImages.length; idx++) {
            AppState.iconImages[idx] = StockUtils.loadImage(new StringBuffer("/screen/SmallIcon").append(idx).append(".png").toString());
            if (AppState.isConnected) {
                AppState.iconImages[idx] = StockUtils.scaleImage(AppState.iconImages[idx], AppState.iconImages[idx].getWidth() << 1, AppState.iconImages[idx].getHeight() << 1);
            }
            this.progress++;
        }
        // 99 is the hand-over value that the state 0 block of paintToolbar counts on to 101.
        this.progress = 99;
        // Rows per list. With navButtonT.height 242 (the 240 by 320 case) and fontHeight 16, 242 /
        // 21 = 11, so (11 - 1) * 2 - 1 = 19.
        AppState.defaultRows = (((((AppState.navButtonT.height / (AppState.fontHeight + 5)) - 1) << 1) - 1));
    }

    // falls back to a random built-in server unless the config names one
    private void pickRandomHost() {
        Random random = new Random(System.currentTimeMillis());
        // The random index stays in range because the remainder lies between -(length - 1) and
        // length - 1 before Math.abs is applied.
        if (AppState.loginName == null || AppState.loginName.length() == 0) {
            AppState.loginName = ServerConfig.SERVER_HOSTS[Math.abs(random.nextInt() % ServerConfig.SERVER_HOSTS.length)];
        }
        // host1 from the config takes priority over both the stored host and the random one.
        if (this.host1 != null && this.host1.length() > 0) {
            AppState.loginName = this.host1;
        }
    }
}
