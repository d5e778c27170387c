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
 * Startup screen: loads settings and images on a worker thread, probes the network, sends the
 * login bundle, then pushes the next screen. Paint calls drive the progress counter.
 */
public final class StartupScreen extends StockPage implements Runnable, CommandListener {
    private NetworkProbe[] connections = null;
    private List networkList;
    private Command okCommand;
    private Command exitCommand;
    /**
     * [0] is the bottom-left soft-key zone and [1] the bottom-right one, each a fifth of the width
     * and 24 pixels tall.
     */
    private Rect[] touchAreas = new Rect[2];
    private Image loginImage;
    // 0 = initializing, 1 = logging in, 2 = fetching data
    private int state2 = 0;
    private String[] networkOptions = {"1.\u81ea\u52a8\u68c0\u6d4b(\u63a8\u8350)", "2.\u4e92\u8054\u7f51\uff08\u79fb\u52a8NET,\u8054\u901aNET\uff09", "3.WAP\u7f51\u7edc\uff08\u79fb\u52a8WAP,\u8054\u901aWAP\uff09", "4.\u7535\u4fe1\u4e92\u8054\u7f51\uff08CTNET\uff09", "5.\u7535\u4fe1\u4e92\u8054\u661f\u7a7a\uff08CTWAP\uff09"};
    /**
     * Maps a networkList index to the connection mode stored in Globe.marginTop. It must stay as
     * long as networkOptions, or getSelectedIndex() will index out of range.
     */
    private int[] serviceChoices = {0, 1, 2, 3, 4};
    private String title = "\u661f\u8fb0\u8bc1\u5238\u624b\u673a\u7248";
    private String statusText = "\u6b63\u5728\u521d\u59cb\u5316...";
    private int progress = 0;
    private int scrollOffset5 = 0;
    private int updateFlag = 0;
    private String deviceId = "";
    private String host1 = "";
    private String host2 = "";
    private String wmlContent = null;
    /**
     * Holds the bytes last stored under "SCWD". If this is non-null, the login request asks for
     * record 2947 only on some days.
     */
    private byte[] cachedScwd = null;
    /**
     * Static, so the keys read from /screen/c are kept across instances and are never cleared
     * between runs.
     */
    private static Hashtable configMap = new Hashtable();

    public StartupScreen() {
        super(100);
    }

    /**
     * Resets to state 0 and builds the soft-key zones and the network chooser. It also reads the
     * saved title and font choice before run() loads everything else.
     */
    public final void onEnter() {
        this.state2 = 0;
        Globe.statusText = "";
        // The soft-key zones use the screen size at entry. On a 240x320 screen, zone 0 is x 0..47,
        // y 296..319.
        this.touchAreas[0] = new Rect(0, Globe.screenHeight - 24, Globe.screenWidth / 5, 24);
        // Screen width << 2 / 5 puts the right zone at four fifths of the width. On a 240-wide
        // screen it starts at x = 192.
        this.touchAreas[1] = new Rect((Globe.screenWidth << 2) / 5, Globe.screenHeight - 24, Globe.screenWidth / 5, 24);
        this.loginImage = Util.loadImage("/screen/login.png");
        this.networkList = new List("\u9009\u62e9\u7f51\u7edc\u8fde\u63a5", 3, this.networkOptions, null);
        this.networkList.setFitPolicy(1);
        this.okCommand = new Command("\u786e\u5b9a", 4, 1);
        this.exitCommand = new Command("\u9000\u51fa", 7, 1);
        this.networkList.addCommand(this.okCommand);
        this.networkList.addCommand(this.exitCommand);
        this.networkList.setCommandListener(this);
        this.connections = new NetworkProbe[2];
        SettingsStore rms = new SettingsStore("dazhihui");
        int flags;
        String s = "USERL";
        // the stored user rights are bit flags that pick the edition title
        if (((flags = rms.getInt(s, 0)) >>> 13 & 1) == 1) {
            this.title = "\u661f\u8fb0\u5206\u6790\u5bb6\u624b\u673a\u7248";
        } else if ((flags >>> 11 & 1) == 1) {
            this.title = "\u661f\u8fb0\u8d85\u8d62\u51b3\u7b56\u624b\u673a\u7248";
        } else if ((flags >>> 10 & 1) == 1) {
            this.title = "\u661f\u8fb0\u8d85\u8d62\u4e13\u4e1a\u624b\u673a\u7248";
        } else if ((flags >>> 8 & 1) == 1 || (flags >>> 7 & 1) == 1) {
            this.title = "\u661f\u8fb0Level2\u7248";
        } else {
            this.title = "\u661f\u8fb0\u8bc1\u5238\u624b\u673a\u7248";
        }
        String s1 = "FONT_CHOICE";
        Globe.fontSizeIndex = rms.getInt(s1, 0);
        // A stored 0 means no choice was saved, so 3 becomes the default. Any value other than 1
        // to 3 leaves baseFont as it was.
        if (Globe.fontSizeIndex == 0) {
            Globe.fontSizeIndex = 3;
        }
        switch (Globe.fontSizeIndex) {
            case 1:
                Globe.baseFont = Font.getFont(0, 0, 0);
                break;
            case 2:
                Globe.baseFont = Font.getFont(0, 0, 16);
                break;
            case 3:
                Globe.baseFont = Font.getFont(0, 0, 8);
        }
    }

    /**
     * Runs on the thread started from paintToolbar. It loads the config, builds the device id,
     * reads stored settings and lays out the screen, while paint calls animate the progress bar.
     */
    public final void run() {
        // About 320x240 landscape screens set isBusy. Screens wider than 350 and taller than 550
        // set isConnected, which doubles many layout sizes below.
        if (Globe.screenWidth > 310 && Globe.screenWidth < 330 && Globe.screenHeight > 230 && Globe.screenHeight < 250) {
            Globe.isBusy = true;
        } else if (Globe.screenWidth > 350 && Globe.screenHeight > 550) {
            Globe.isConnected = true;
        }
        // reads key=value settings from the bundled /screen/c resource
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            InputStream resourceAsStream = ((Object) this).getClass().getResourceAsStream("/screen/c");
            // This count is never used. The loop below reads one byte at a time until end of
            // stream.
            int count = 0;
            int read;
            for (;(read = resourceAsStream.read()) != -1;) {
                stream.write(read);
            }
            resourceAsStream.close();
            String s = new String(stream.toByteArray());
            int start = 0;
            int end = 0;
            // Splits on "\n" only. A "\r" left at a line end is removed by the trims in
            // parseConfigLine. The last piece after the final newline is parsed before the host
            // keys are read.
            while (true) {
                if ((end = s.indexOf("\n", start)) == -1) {
                    parseConfigLine(s.substring(start, s.length()));
                    this.host1 = (String) configMap.get("host1");
                    this.host2 = (String) configMap.get("host2");
                    String s1;
                    // An id of one character or less is ignored, so channelCode keeps its earlier
                    // value.
                    if ((s1 = (String) configMap.get("id")) != null && s1.length() > 1) {
                        Globe.channelCode = s1.trim();
                    }
                    Util.log(new StringBuffer("host1 = ").append(this.host1).toString());
                    Util.log(new StringBuffer("host2 = ").append(this.host2).toString());
                    break;
                }
                parseConfigLine(s.substring(start, end));
                start = end + 1;
            }
        } catch (Exception e) {
        }
        // This must come after the config is read, because buildDeviceId starts with the channel
        // code that the "id" key may set.
        this.deviceId = buildDeviceId();
        ScreenMetrics.initMetrics();
        // loadSettings leaves progress at 25 and layoutAreas leaves it at 99. State 0 in
        // paintToolbar waits for 99 before it counts on to 101.
        loadSettings();
        layoutAreas();
    }

    @Override
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        paintToolbar(graphics);
    }

    @Override
    public final void paintOverlay(Graphics graphics) {
        super.paintOverlay(graphics);
        // Screen size is read again on every overlay paint, so the layout math in paintToolbar
        // follows rotation or resize.
        Globe.screenWidth = ((Displayable)((BasePage)this).canvas).getWidth();
        Globe.screenHeight = ((Displayable)((BasePage)this).canvas).getHeight();
        // While logging in, the first finished probe wins. Its mode becomes the saved connection
        // choice, its answer is applied, and it is cancelled so it will not be handled twice.
        if (this.state2 == 1) {
            if (this.connections[0] != null && this.connections[0].isDone()) {
                Globe.marginTop = this.connections[0].mode;
                handleNotice(this.connections[0].getResult());
                this.connections[0].cancel();
            } else if (this.connections[1] != null && this.connections[1].isDone()) {
                Globe.marginTop = this.connections[1].mode;
                handleNotice(this.connections[1].getResult());
                this.connections[1].cancel();
            } else if (this.connections[0] != null && this.connections[1] != null) {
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
     * Reads the version-check record 1000 that a probe returned. It stores the server list and
     * notice text, then moves the progress bar to 98 so state 1 finishes.
     */
    private void handleNotice(Response response) {
        if (response == null) {
            return;
        }
        byte[] payload;
        if ((payload = response.getRecord(1000)) != null) {
            DataReader reader;
            // The record is read in order: server array, a second array that is skipped, notice,
            // new version, download address, update flag, and one skipped byte. Changing the order
            // breaks parsing.
            String[] servers = (reader = new DataReader(payload)).readStringArray();
            reader.readStringArray();
            String s;
            Globe.statusText = s = reader.readUtf();
            Util.log(new StringBuffer("\u516c\u544a\u4fe1\u606f = ").append(s).toString());
            String s1;
            Globe.currentName = (s1 = reader.readUtf()).trim();
            Util.log(new StringBuffer("\u65b0\u7248\u672c\u53f7 = ").append(s1).toString());
            String s2;
            Globe.currentPrice = (s2 = reader.readUtf()).trim();
            Util.log(new StringBuffer("\u4e0b\u8f7d\u5730\u5740 = ").append(s2).toString());
            this.updateFlag = reader.readByte();
            reader.readByte();
            // The first server is saved under "SHSI". A configured host2 then overrides it for
            // this session only, and the stored value is left as it was.
            Globe.loginName = servers[0];
            SettingsStore rms;
            (rms = new SettingsStore("dazhihui")).putString("SYSTEM_ID", Globe.currentChange);
            rms.putString("SHSI", Globe.loginName);
            if (this.host2 != null && this.host2.length() > 0) {
                Globe.loginName = this.host2;
            }
            this.progress = 98;
            if (getContainer().menu != null) {
                getContainer().menu.reset();
            }
            if (getContainer().children != null) {
                getContainer().children.reset();
            }
        }
    }

    /**
     * Paints one frame and moves the startup state machine forward. State 0 loads, state 1 logs
     * in, state 2 fetches data, and the counter advances on even frames of Globe.flagFour.
     */
    private void paintToolbar(Graphics graphics) {
        // Starts the loading thread on frame 5 while still initializing. It depends on flagFour
        // passing 5 only once, or run() would start again.
        if (Globe.flagFour == 5 && this.state2 == 0) {
            new Thread(this).start();
        }
        graphics.setClip(0, 0, Globe.screenWidth, Globe.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, Globe.screenWidth, Globe.screenHeight);
        if (this.state2 == 2) {
            // 101 means the state-2 bar finished. The next screen is chosen in this order: update
            // prompt, plain home when there is no notice, notice message, then the WML message.
            if (this.progress == 101) {
                if (this.updateFlag == 1) {
                    ((BasePage)this).canvas.show(this, true);
                    ((BasePage)this).canvas.push(new MessageScreen(102, new StringBuffer("\u60a8\u5f53\u524d\u7248\u672c\u4e3a:5.90\u3002\n\u7cfb\u7edf\u6709\u66f4\u65b0\u7248\u672c:").append(Globe.currentName).append("\n\u70b9\"\u5347\u7ea7\"\u952e\u540e\u81ea\u52a8\u66f4\u65b0\u3002").toString()));
                    return;
                }
                if (this.wmlContent == null) {
                    if (Globe.statusText == null || Globe.statusText.length() == 0) {
                        ((BasePage)this).canvas.show(this, true);
                        ((BasePage)this).canvas.push(new HomeScreen());
                        return;
                    } else {
                        ((BasePage)this).canvas.show(this, true);
                        ((BasePage)this).canvas.push(new MessageScreen(101, Globe.statusText));
                        return;
                    }
                } else {
                    ((BasePage)this).canvas.show(this, true);
                    ((BasePage)this).canvas.push(new MessageScreen(103, this.wmlContent));
                }
            }
            // The bundled login request is sent exactly once, when the bar first reaches 5 in
            // state 2. The increment after sending moves progress past 5 so it does not run again.
            if (this.progress == 5) {
                DataWriter writer1;
                StartupScreen self = this;
                Object ignored = null;
                Vector vector = new Vector();
                (writer1 = new DataWriter(1000)).writeString("5.90");
                // With no saved system id, the random device id is used and then stored by the
                // response handler.
                if (Globe.currentChange == null || Globe.currentChange.length() == 0) {
                    Globe.currentChange = self.deviceId;
                }
                writer1.writeString(Globe.currentChange);
                writer1.writeString(Globe.platform);
                writer1.writeByte(Globe.loginType);
                vector.addElement(writer1);
                DataWriter writer2 = new DataWriter(2936);
                // A userId shorter than two characters counts as no user, so 0 and "" are sent.
                // parseInt would throw on a value that is not numeric.
                if (Globe.userId.length() < 2) {
                    writer2.writeInt(0);
                    writer2.writeString("");
                } else {
                    writer2.writeInt(Integer.parseInt(Globe.userId));
                    writer2.writeString(Globe.phoneNumber);
                }
                if (Globe.networkMode == 0) {
                    writer2.writeString("");
                    writer2.writeString("");
                } else {
                    writer2.writeString(Globe.serverHost);
                    writer2.writeString(Globe.deviceId);
                }
                vector.addElement(writer2);
                DataWriter writer3;
                (writer3 = new DataWriter(2902)).writeInt(Globe.adImageId);
                writer3.writeByte(1);
                // Asks for a 480x320 picture only on JNAT with a screen of at least 320x480,
                // otherwise 320x240.
                if (Globe.platform.equals("JNAT") && Globe.screenHeight >= 480 && Globe.screenWidth >= 320) {
                    writer3.writeShort(480);
                    writer3.writeShort(320);
                } else {
                    writer3.writeShort(320);
                    writer3.writeShort(240);
                }
                vector.addElement(writer3);
                DataWriter writer4 = new DataWriter(2914);
                if (Globe.layoutType == 1) {
                    // Touch layout adds 3 to the theme index, so theme 1 is sent as 4.
                    writer4.writeByte(Globe.themeIndex + 3);
                } else {
                    writer4.writeByte(Globe.themeIndex);
                }
                vector.addElement(writer4);
                vector.addElement(new DataWriter(2945));
                Globe.lastClickTime = System.currentTimeMillis();
                vector.addElement(new DataWriter(2963));
                // Record 2947 is requested when nothing is cached, and also on one day in four of
                // epoch days (days mod 4 == 2) to refresh the cache.
                if (self.cachedScwd == null || System.currentTimeMillis() / 1000L / 3600L / 24L % 4L == 2L) {
                    vector.addElement(new DataWriter(2947));
                }
                // A saved 33-character SMS id is sent only while no user id is known, so the
                // server can tie the phone number to the user.
                if (Globe.searchText.length() == 33 && Globe.userId.length() < 2) {
                    DataWriter writer5;
                    (writer5 = new DataWriter(2948)).writeByte(2);
                    writer5.writeString(Globe.searchText);
                    vector.addElement(writer5);
                }
                vector.addElement(new DataWriter(2207));
                vector.addElement(new DataWriter(2949));
                // Uses the first character of crmCode, which loadSettings always sets to at least
                // "00". An empty string stored under "CRM" is replaced, so substring(0, 1) cannot
                // fail here.
                if (Globe.crmCode.substring(0, 1).trim().endsWith("0")) {
                    DataWriter writer5;
                    (writer5 = new DataWriter(2954)).writeShort(0);
                    writer5.writeShort(0);
                    vector.addElement(writer5);
                }
                DataWriter writer5;
                (writer5 = new DataWriter(3000)).writeByte(0);
                writer5.writeShort(104);
                writer5.writeShort(0);
                writer5.writeBytes(new RequestData(104).toByteArray());
                vector.addElement(writer5);
                ((StockPage)self).sendMessage(new Request(vector, super.state));
                this.progress++;
            }
            // Below 90 the bar creeps forward on even frames. From 90 to 94 it stops and waits for
            // the response to set 98. Past 94 it climbs one step per frame.
            if (this.progress < 90) {
                if (Globe.flagFour % 2 == 0) {
                    this.progress++;
                }
            } else if (this.progress > 94) {
                this.progress++;
            }
            // While the bar stands at 90 or more, a "network" label is shown over the left soft
            // key. Pressing it at exactly 90 opens the chooser.
            if (this.progress >= 90) {
                graphics.setColor(16777215);
                graphics.drawString("\u7f51\u7edc", 25, Globe.screenHeight - 5, 33);
            }
            // In state 2 the bar is clamped to 101, the value that triggers the next screen on the
            // following frame.
            this.progress = this.progress >= 100 ? 101 : this.progress;
            if (Globe.tabImage == null) {
                paintLoading(graphics);
            } else {
                paintFlash(graphics);
            }
        }
        if (this.state2 == 1) {
            if (this.progress < 90) {
                if (Globe.flagFour % 2 == 0) {
                    this.progress++;
                }
            } else if (this.progress > 94) {
                this.progress++;
            }
            if (this.progress >= 90) {
                graphics.setColor(16777215);
                graphics.drawString("\u7f51\u7edc", 25, Globe.screenHeight - 5, 33);
            }
            // In state 1 the bar is clamped to 100. Reaching 100 moves to state 2 and restarts the
            // bar from 0.
            this.progress = this.progress >= 100 ? 100 : this.progress;
            if (this.progress == 100) {
                this.state2 = 2;
                this.statusText = "\u83b7\u53d6\u6570\u636e..";
                this.progress = 0;
            }
            if (Globe.tabImage == null) {
                paintLoading(graphics);
            } else {
                paintFlash(graphics);
            }
        }
        if (this.state2 == 0) {
            // After loading, a known server skips the probes and goes straight to fetching.
            // Otherwise the saved choice picks which probes start. Mode 0 races modes 1 and 2.
            // Unknown values send the version check over the current link.
            if (this.progress == 101) {
                if (Globe.loginName == null || Globe.loginName.length() <= 0) {
                    this.state2 = 1;
                    this.statusText = "\u767b\u5f55\u4e2d..";
                    this.progress = 0;
                    pickRandomHost();
                    if (Globe.marginTop == 0) {
                        this.connections[0] = new NetworkProbe();
                        this.connections[0].start3(this.deviceId, 1);
                        this.connections[1] = new NetworkProbe();
                        this.connections[1].start3(this.deviceId, 2);
                    } else if (Globe.marginTop == 1) {
                        this.connections[0] = new NetworkProbe();
                        this.connections[0].start3(this.deviceId, 1);
                    } else if (Globe.marginTop == 2) {
                        this.connections[1] = new NetworkProbe();
                        this.connections[1].start3(this.deviceId, 2);
                    } else if (Globe.marginTop == 3) {
                        this.connections[1] = new NetworkProbe();
                        this.connections[1].start3(this.deviceId, 3);
                    } else if (Globe.marginTop == 4) {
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
        graphics.setColor(6316128);
        graphics.drawRect(1, 1, Globe.screenWidth - 2, Globe.screenHeight - 2);
    }

    private void paintLoading(Graphics graphics) {
        graphics.drawImage(this.loginImage, Globe.screenWidth / 2, 80, 17);
        graphics.setColor(16777215);
        graphics.drawString(this.title, Globe.screenWidth / 2, 50, 33);
        graphics.drawString("\u81ea\u52a8\u68c0\u6d4b\u53ef\u4f7f\u7528\u7f51\u7edc", Globe.screenWidth / 2, (Globe.screenHeight << 1) / 3 - 15, 33);
        // The text is capped at 100% because the counter can briefly reach 101.
        graphics.drawString(new StringBuffer(String.valueOf(this.statusText)).append(this.progress > 100 ? 100 : this.progress).append("%").toString(), Globe.screenWidth / 2, (Globe.screenHeight << 1) / 3 + 33, 17);
        graphics.setColor(0);
        graphics.fillRect(Globe.screenWidth / 8, (Globe.screenHeight << 1) / 3 + 15, Globe.screenWidth * 6 / 8, 15);
        graphics.setColor(16777215);
        graphics.drawRect(Globe.screenWidth / 8, (Globe.screenHeight << 1) / 3 + 15, Globe.screenWidth * 6 / 8, 15);
        graphics.setColor(9474192);
        // The inner bar width is (w*6/8 - 3) * progress / 100. On a 240-wide screen at 50%, (180 -
        // 3) * 50 / 100 = 88 pixels.
        graphics.fillRect(Globe.screenWidth / 8 + 2, (Globe.screenHeight << 1) / 3 + 15 + 2, (Globe.screenWidth * 6 / 8 - 3) * this.progress / 100, 12);
        graphics.setColor(16777215);
        graphics.drawString("\u9000\u51fa", Globe.screenWidth - 8, Globe.screenHeight - (24 - Globe.fontHeight) / 2, 40);
    }

    /**
     * Used once an ad image is known. The bar loops from 0 to 100 as an animation, but after 90 it
     * never shows less than the real progress.
     */
    private void paintFlash(Graphics graphics) {
        if (Globe.flagFour % 2 == 0) {
            this.scrollOffset5++;
        }
        this.scrollOffset5 = this.scrollOffset5 > 100 ? 0 : this.scrollOffset5;
        if (this.progress > 90) {
            this.scrollOffset5 = this.scrollOffset5 < this.progress ? this.progress : this.scrollOffset5;
        }
        graphics.setColor(16777215);
        graphics.drawString(this.title, Globe.screenWidth / 2, 50, 33);
        if (Globe.isConnected) {
            graphics.drawImage(Globe.tabImage, Globe.screenWidth / 2, Globe.screenHeight / 2, 3);
        } else {
            graphics.drawImage(Globe.tabImage, Globe.screenWidth / 2, 0, 17);
        }
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer(String.valueOf(this.statusText)).append(this.progress > 100 ? 100 : this.progress).append("%").toString(), Globe.screenWidth / 2, Globe.screenHeight - 5, 33);
        graphics.setColor(0);
        graphics.fillRect(Globe.screenWidth / 8, Globe.screenHeight - 25 - Globe.fontHeight, Globe.screenWidth * 6 / 8, 15);
        graphics.setColor(16777215);
        graphics.drawRect(Globe.screenWidth / 8, Globe.screenHeight - 25 - Globe.fontHeight, Globe.screenWidth * 6 / 8, 15);
        graphics.setColor(9474192);
        graphics.fillRect(Globe.screenWidth / 8 + 2, Globe.screenHeight - 25 - Globe.fontHeight + 2, (Globe.screenWidth * 6 / 8 - 3) * this.scrollOffset5 / 100, 12);
        graphics.setColor(16777215);
        graphics.drawString("\u9000\u51fa", Globe.screenWidth - 8, Globe.screenHeight - 5, 40);
    }

    /**
     * Clears the chosen server so the next attempt picks one again. The list preselects the saved
     * mode, except for mode 0, which is the list default.
     */
    private void showNetworkList() {
        Globe.loginName = "";
        if (Globe.marginTop != 0) {
            this.networkList.setSelectedIndex(Globe.marginTop, true);
        }
        dazhihui.getDisplay().setCurrent(this.networkList);
    }

    /**
     * Sends only the version-check record 1000 over the selected network, with no probe race.
     */
    private void hasToolbar() {
        DataWriter writer1;
        (writer1 = new DataWriter(1000)).writeString("5.90");
        if (Globe.currentChange == null || Globe.currentChange.length() == 0) {
            Globe.currentChange = this.deviceId;
        }
        writer1.writeString(Globe.currentChange);
        writer1.writeString(Globe.platform);
        writer1.writeByte(Globe.loginType);
        ((StockPage)this).sendMessage(new Request(writer1, super.state));
    }

    // channel code followed by random digits and a trailing "R"
    private static String buildDeviceId() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(Globe.channelCode);
        Random random = new Random();
        int length = Globe.channelCode.length() == 3 ? 16 : 15;
        for (int j = 0; j < length; j++) {
            buffer.append(Math.abs(random.nextInt()) % 10);
        }
        buffer.append("R");
        return buffer.toString();
    }

    public final void onResult(NetEvent message) {
    }

    /**
     * A 2936 record marks the full login reply. Its records are applied and the bar goes to 98.
     * Without 2936, only the version-check record 1000 is handled.
     */
    public final void onResponse(Response response) {
        super.onResponse(response);
        byte[] payload;
        if ((payload = response.getRecord(2936)) != null) {
            SettingsStore rms = new SettingsStore("dazhihui");
            Object ignored = null;
            byte[] payload1;
            if ((payload1 = response.getRecord(1000)) != null) {
                DataReader reader;
                String[] servers = (reader = new DataReader(payload1)).readStringArray();
                reader.readStringArray();
                Object ignored1 = null;
                String s;
                Globe.statusText = s = reader.readUtf();
                Util.log(new StringBuffer("\u516c\u544a\u4fe1\u606f = ").append(s).toString());
                String s1;
                Globe.currentName = (s1 = reader.readUtf()).trim();
                Util.log(new StringBuffer("\u65b0\u7248\u672c\u53f7 = ").append(s1).toString());
                String s2;
                Globe.currentPrice = (s2 = reader.readUtf()).trim();
                Util.log(new StringBuffer("\u4e0b\u8f7d\u5730\u5740 = ").append(s2).toString());
                this.updateFlag = reader.readByte();
                reader.readByte();
                int idx = 0;
                int idx2 = 0;
                try {
                    // The trailing byte is optional. A short record throws here and the flag
                    // simply stays 0.
                    idx2 = reader.readByte();
                } catch (Exception e) {
                } finally {
                    if (idx2 == 1) {
                        Globe.dirty = true;
                    }
                }
                // A trailing "R" from buildDeviceId is removed once, before the id is saved.
                if (Globe.currentChange.endsWith("R")) {
                    Globe.currentChange = Globe.currentChange.substring(0, Globe.currentChange.length() - 1);
                }
                // Only a changed server is written back, together with the system id.
                if (!servers[0].equals(Globe.loginName)) {
                    rms.putString("SYSTEM_ID", Globe.currentChange);
                    rms.putString("SHSI", servers[0]);
                }
                if (this.host2 != null && this.host2.length() > 0) {
                    Globe.loginName = this.host2;
                    if (getContainer().menu != null) {
                        getContainer().menu.reset();
                    }
                    if (getContainer().children != null) {
                        getContainer().children.reset();
                    }
                }
            }
            byte[] payload2;
            if ((payload2 = response.getRecord(2936)) != null) {
                rms.putInt("GPRS_CHOICE", Globe.marginTop);
                DataReader reader;
                int sign = (reader = new DataReader(payload2)).readByte();
                Util.log(new StringBuffer("LOGIN sign = ").append(sign).toString());
                // Signs 0, 6, 7 and 9 carry a long before the rights mask, but 8, 10 and other
                // values do not. Reading the wrong count shifts every field after it.
                if (sign == 0 || sign == 7) {
                    Globe.lastRequestTime = reader.readLongLittle();
                    Util.log("key = ***");
                    if (Globe.deviceId.length() > 0) {
                        Globe.loginType = 1;
                    }
                } else if (sign == 6) {
                    Globe.lastRequestTime = reader.readLongLittle();
                    Util.log("key = ***");
                    Globe.loginType = 0;
                } else if (sign == 8) {
                    Globe.loginType = 0;
                    if (Globe.serverHost.length() > 0 && Globe.deviceId.length() > 0) {
                        Globe.statusText = new StringBuffer("\u5c0a\u656c\u7684\u7528\u6237\n\u60a8\u7684\u8d26\u6237\u5df2\u7ecf\u8fc7\u671f\uff0c\u5f53\u524d\u6743\u9650\u4e3a\u514d\u8d39\u7528\u6237\u6743\u9650\uff0c\u8bf7\u8d2d\u4e70\u6211\u4eec\u7684\u4ea7\u54c1\uff0c\u8c22\u8c22\u3002\n\u5982\u6709\u7591\u95ee\u8054\u7cfb\u5ba2\u670d\uff1a010-12345678 \u8be2\u95ee\u5177\u4f53\u539f\u56e0\u3002 \n\n").append(Globe.statusText).toString();
                    }
                } else if (sign == 9) {
                    Globe.lastRequestTime = reader.readLongLittle();
                    Util.log("key = ***");
                    Globe.loginType = 0;
                    if (Globe.serverHost.length() > 0 && Globe.deviceId.length() > 0) {
                        Globe.statusText = new StringBuffer("\u5c0a\u656c\u7684\u7528\u6237\n\u60a8\u7684\u8d26\u6237\u5df2\u7ecf\u8fc7\u671f\uff0c\u5f53\u524d\u6743\u9650\u4e3a\u514d\u8d39\u7528\u6237\u6743\u9650\uff0c\u8bf7\u8d2d\u4e70\u6211\u4eec\u7684\u4ea7\u54c1\uff0c\u8c22\u8c22\u3002\n\u5982\u6709\u7591\u95ee\u8054\u7cfb\u5ba2\u670d\uff1a010-12345678 \u8be2\u95ee\u5177\u4f53\u539f\u56e0\u3002 \n\n").append(Globe.statusText).toString();
                    }
                } else if (sign == 10) {
                    Globe.loginType = 0;
                    Globe.statusText = new StringBuffer("\u5c0a\u656c\u7684\u7528\u6237\n\u60a8\u7684\u8d26\u6237\u6743\u9650\u4e3a\u514d\u8d39\u7528\u6237\u6743\u9650\uff0c\u8bf7\u8d2d\u4e70\u6211\u4eec\u7684\u4ea7\u54c1\uff0c\u8c22\u8c22\u3002\n\u5982\u6709\u7591\u95ee\u8054\u7cfb\u5ba2\u670d\uff1a010-12345678 \u8be2\u95ee\u5177\u4f53\u539f\u56e0\u3002 \n\n").append(Globe.statusText).toString();
                } else {
                    if (Globe.serverHost.length() > 0 && Globe.deviceId.length() > 0) {
                        Globe.statusText = new StringBuffer("\u5c0a\u656c\u7684\u7528\u6237\uff0c\u672c\u6b21\u767b\u5f55\u5931\u8d25\uff0c\u672a\u83b7\u53d6\u5230\u60a8\u7684VIP\u6743\u9650!\n\u8bf7\u8054\u7cfb\u5ba2\u670d\uff1a010-12345678 \u8be2\u95ee\u5177\u4f53\u539f\u56e0\u3002\n\u60a8\u53ef\u4ee5\u7ee7\u7eed\u8fdb\u5165\u4f7f\u7528\uff0c\u4f46\u662f\u6743\u9650\u4e3a\u666e\u901a\u7528\u6237\u6743\u9650\u3002 \n\n").append(Globe.statusText).toString();
                    }
                    Globe.loginType = 0;
                }
                rms.putInt("MONEY_TAG", Globe.loginType);
                long key;
                Globe.lastUpdateTime = key = reader.readLongLittle();
                Util.log(new StringBuffer("Globe.limits = ").append(Globe.lastUpdateTime).toString());
                // Only the low 32 bits are saved under "USERL". That is enough for the bit 7 to 13
                // tests in onEnter.
                rms.putInt("USERL", (int)key);
                Globe.vibrateOn = (int)(Globe.lastUpdateTime >>> 13 & 1L) == 1;
                int[] limits = reader.readIntArray();
                Globe.colorTable = new int[Globe.rowHeight];
                int idx = 0;
                // only the set bits of the rights mask carry a value
                try {
                    for (int j = 0; j < Globe.rowHeight; j++) {
                        // Each set bit j takes the next value in order. A mask of 0b101 with
                        // limits {7, 9} gives colorTable[0] = 7, [1] = 0 and [2] = 9. Too few
                        // values throw, and the remaining slots stay 0.
                        if ((int)(Globe.lastUpdateTime >>> j & 1L) == 1) {
                            Globe.colorTable[j] = limits[idx];
                            idx++;
                        } else {
                            Globe.colorTable[j] = 0;
                        }
                    }
                } catch (Exception e) {
                }
                reader.readUnsignedShort();
                int j = 0;
                Globe.flagThree = 0;
                byte[] payload3;
                DataReader reader2;
                int adId;
                if ((payload3 = response.getRecord(2902)) != null && (adId = (reader2 = new DataReader(payload3)).readIntLittle()) != 0) {
                    reader2.readByte();
                    int idx2 = 0;
                    int flagsValue;
                    Object ignored2 = null;
                    byte[] adBytes;
                    // Flag bit 3 selects an int length prefix instead of the short form.
                    if (((flagsValue = response.getRecordFlag(2902)) >>> 3 & 1) == 1) {
                        adBytes = reader2.readIntLengthBytes();
                    } else {
                        adBytes = reader2.readLengthPrefixedBytes();
                    }
                    // Images of 50 bytes or less are not stored, so the old id and image stay in
                    // place.
                    if (adBytes.length > 50) {
                        SettingsStore rmsId;
                        (rmsId = new SettingsStore("dazhihui")).putInt("AD_IMAGE_ID", adId);
                        SettingsStore rmsImg;
                        (rmsImg = new SettingsStore("adimg")).putBytes("AD_IMAGE", adBytes);
                    }
                    Util.log(new StringBuffer("adimg id = ").append(adId).toString());
                }
            }
            byte[] payload3;
            if ((payload3 = response.getRecord(2914)) != null) {
                try {
                    Globe.screenStack = new WmlBrowser(Globe.navButtonW, 3000);
                    if (Globe.layoutType == 1) {
                        Globe.screenStack.loadText(payload3, new StringBuffer("http://mnews.example/wap/").append(Globe.themeIndex).append("/touchindex.wml").toString());
                    } else {
                        Globe.screenStack.loadText(payload3, new StringBuffer("http://mnews.example/wap/").append(Globe.themeIndex).append("/index.wml").toString());
                    }
                } catch (Exception e) {
                }
            }
            byte[] payload4;
            // Without a fresh 2947 record, the cached bytes from loadSettings are applied again. A
            // fresh record replaces the cache.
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
                    // Word ids beyond menuLabels still have their string read, which keeps the
                    // reader aligned with the next entry.
                    if ((wordId = reader.readByte()) > Globe.menuLabels.length - 1) {
                        reader.readUtf();
                    } else {
                        Globe.menuLabels[wordId] = reader.readUtf();
                    }
                    Util.log(new StringBuffer("WORDS id = ").append(wordId).toString());
                    if (wordId <= Globe.menuLabels.length - 1) {
                        Util.log(Globe.menuLabels[wordId]);
                    }
                }
            }
            byte[] payload5;
            if ((payload5 = response.getRecord(2948)) != null) {
                DataReader reader;
                String s = (reader = new DataReader(payload5)).readUtf();
                int uid = reader.readIntLittle();
                if (s.length() > 0) {
                    Globe.phoneNumber = s;
                    Globe.userId = new StringBuffer().append(uid).toString();
                    rms.putString("USER_ID", Globe.userId);
                    rms.putString("PHONE_NUMBER", Globe.phoneNumber);
                }
                Util.log(new StringBuffer("phone = ").append(s).toString());
                Util.log(new StringBuffer("uid = ").append(uid).toString());
            }
            byte[] payload6;
            // An empty record clears soundOn. A missing record leaves it unchanged. Each group
            // also adds its sub-items to pendingQueue, which is never cleared here.
            if ((payload6 = response.getRecord(2949)) != null && payload6.length > 0) {
                DataReader reader;
                int count = (reader = new DataReader(payload6)).readUnsignedShort();
                Globe.historyStack = new Vector();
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
                        Globe.pendingQueue.addElement(item);
                    }
                    GameConfig item;
                    (item = new GameConfig()).height = width;
                    item.title = s1;
                    Globe.historyStack.addElement(item);
                    Globe.soundOn = true;
                }
            } else if (payload6 != null && payload6.length == 0) {
                Globe.soundOn = false;
            }
            byte[] payload7;
            if ((payload7 = response.getRecord(2954)) != null && payload7.length != 0) {
                DataReader reader;
                (reader = new DataReader(payload7)).readUnsignedShort();
                String s;
                int indexOf;
                // Takes text from the first "<wml>" or "<WML>". If neither is present, indexOf
                // gives -1 and substring throws.
                if ((indexOf = (s = reader.readUtf()).indexOf("<wml>")) < 0) {
                    indexOf = s.indexOf("<WML>");
                }
                String s1 = s.substring(indexOf);
                WmlPage page;
                (page = new WmlPage(Globe.navButtonW)).loadText(s1);
                this.wmlContent = page.getTitle();
            }
            byte[] payload8;
            if ((payload8 = response.getRecord(2963)) != null && payload8.length != 0) {
                DataReader reader;
                // The first short is used as the year in two digits. The output is "YY-MM-DD" for
                // token and "YYMMDD" for lastMessage, so year 9, month 3 and day 5 give "09-03-05"
                // and "090305".
                int count = (reader = new DataReader(payload8)).readUnsignedShort();
                int month = reader.readByte();
                int day = reader.readByte();
                int hour = reader.readByte();
                int minute = reader.readByte();
                reader.readByte();
                StringBuffer buffer = new StringBuffer();
                StringBuffer buffer1 = new StringBuffer();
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
                Globe.token = buffer.toString();
                Globe.lastMessage = buffer1.toString();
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
                Calendar instance = Calendar.getInstance();
                // minutes between the server time and the local clock
                Globe.tabIndex = (hour - instance.get(11)) * 60 + minute - instance.get(12);
            }
            this.progress = 98;
            return;
        }
        byte[] payload1;
        if ((payload1 = response.getRecord(1000)) != null) {
            DataReader reader;
            String[] servers = (reader = new DataReader(payload1)).readStringArray();
            reader.readStringArray();
            String s;
            Globe.statusText = s = reader.readUtf();
            Util.log(new StringBuffer("\u516c\u544a\u4fe1\u606f = ").append(s).toString());
            String s1;
            Globe.currentName = (s1 = reader.readUtf()).trim();
            Util.log(new StringBuffer("\u65b0\u7248\u672c\u53f7 = ").append(s1).toString());
            String s2;
            Globe.currentPrice = (s2 = reader.readUtf()).trim();
            Util.log(new StringBuffer("\u4e0b\u8f7d\u5730\u5740 = ").append(s2).toString());
            this.updateFlag = reader.readByte();
            reader.readByte();
            int idx = 0;
            try {
                idx = reader.readByte();
            } catch (Exception e) {
            } finally {
                if (idx == 1) {
                    Globe.dirty = true;
                }
            }
            Globe.loginName = servers[0];
            SettingsStore rms = new SettingsStore("dazhihui");
            if (Globe.currentChange.endsWith("R")) {
                Globe.currentChange = Globe.currentChange.substring(0, Globe.currentChange.length() - 1);
            }
            rms.putString("SYSTEM_ID", Globe.currentChange);
            rms.putString("SHSI", Globe.loginName);
            if (this.host2 != null && this.host2.length() > 0) {
                Globe.loginName = this.host2;
            }
            this.progress = 98;
            Globe.lastRequestTime = 0L;
            if (getContainer().menu != null) {
                getContainer().menu.reset();
            }
            if (getContainer().children != null) {
                getContainer().children.reset();
            }
        }
    }

    @Override
    public final void onError(Exception e) {
        showNetworkList();
    }

    @Override
    public final void handleKeys(boolean[] keys) {
        super.handleKeys(keys);
        // At 90 the bar is stalled waiting for a reply, so the left key opens the network chooser.
        if (keys[5]) {
            if (this.progress == 90 && this.state2 == 1 || this.progress == 90 && this.state2 == 2) {
                showNetworkList();
            }
            ((BasePage)this).canvas.refresh();
            return;
        }
        if (keys[6]) {
            ((BasePage)this).canvas.goBack();
            ((BasePage)this).canvas.refresh();
            return;
        }
        if (keys[10]) {
            ((BasePage)this).canvas.refresh();
        }
    }

    @Override
    public final void handlePointerPressed(int x, int y) {
        if (this.touchAreas[1].contains(x, y)) {
            ((BasePage)this).canvas.goBack();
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
        // SELECT_COMMAND counts as OK, so picking an item in the list connects straight away.
        if (command != this.okCommand && command != List.SELECT_COMMAND) {
            if (command == this.exitCommand) {
                ((BasePage)this).canvas.goBack();
            }
            return;
        }
        if (getContainer().menu != null) {
            getContainer().menu.reset();
        }
        Globe.marginTop = this.serviceChoices[this.networkList.getSelectedIndex()];
        // Auto-detect races two probes and leaves state2 as it was. Any other choice sets state 1
        // and sends the version check directly.
        if (this.networkList.getSelectedIndex() == 0) {
            this.statusText = "\u6b63\u5728\u767b\u5f55...";
            this.progress = 0;
            pickRandomHost();
            this.connections = new NetworkProbe[2];
            this.connections[0] = new NetworkProbe();
            this.connections[0].start3(this.deviceId, 1);
            this.connections[1] = new NetworkProbe();
            this.connections[1].start3(this.deviceId, 2);
            dazhihui.getDisplay().setCurrent(((BasePage)this).canvas);
            return;
        }
        this.connections = new NetworkProbe[2];
        dazhihui.getDisplay().setCurrent(((BasePage)this).canvas);
        this.state2 = 1;
        this.statusText = "\u6b63\u5728\u767b\u5f55...";
        this.progress = 0;
        pickRandomHost();
        hasToolbar();
    }

    /**
     * Lines starting with "#" and lines with no "=" are skipped. A later duplicate key replaces
     * the earlier one.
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
     * Reads stored preferences into Globe, with defaults for missing keys. A stored 0 counts as
     * unset for keys that have defaults. progress steps from 1 to 25 to feed the bar.
     */
    private void loadSettings() {
        this.progress = 1;
        SettingsStore rms = new SettingsStore("dazhihui");
        this.progress = 2;
        String s = "GPRS_CHOICE";
        Globe.marginTop = rms.getInt(s, 0);
        Globe.loginName = rms.getString("SHSI");
        if (this.host2 != null && this.host2.length() > 0) {
            Globe.loginName = this.host2;
        }
        if ((Globe.crmCode = rms.getString("CRM")) == null || Globe.crmCode.length() == 0) {
            Globe.crmCode = "00";
        }
        Globe.currentChange = rms.getString("SYSTEM_ID");
        if ((Globe.searchText = rms.getString("SMS_TIME_ID")) == null) {
            Globe.searchText = "";
        }
        String s1 = "FORCE_OUT_ID";
        Globe.forceOutId = rms.getInt(s1, 0);
        String s2 = "STOCK_POND_ID";
        Globe.stockPondId = rms.getInt(s2, 0);
        String s3 = "STOCK_POND_CHOICE";
        Globe.pageCount = rms.getInt(s3, 0);
        String s4 = "STOCK_POND_SMS";
        Globe.dataCount = rms.getInt(s4, 0);
        // The CRM code "00", also used when none is stored, forces page count 6 and data count 1
        // and writes them back.
        if (Globe.crmCode.equals("00")) {
            Globe.pageCount = 6;
            Globe.dataCount = 1;
            rms.putInt("STOCK_POND_CHOICE", Globe.pageCount);
            rms.putInt("STOCK_POND_SMS", Globe.dataCount);
        }
        String s5;
        if ((s5 = rms.getString("MIS")) != null && s5.length() > 0) {
            Globe.palette = Util.parseIntArray(s5);
        }
        // A missing or short palette is rebuilt as {1, 2, 3, 4, -5, -6, -7, -8, -9}.
        if (Globe.palette == null || Globe.palette.length < 9) {
            Globe.palette = new int[9];
            for (int idx = 0; idx < Globe.palette.length; idx++) {
                if (idx < 4) {
                    Globe.palette[idx] = idx + 1;
                } else {
                    Globe.palette[idx] = -(idx + 1);
                }
            }
        }
        this.cachedScwd = rms.getBytes("SCWD");
        String s6 = "SSJP";
        Globe.refreshCount = rms.getInt(s6, 0);
        this.progress = 3;
        String s7 = "SERVER_CHOICE";
        if ((Globe.marginRight = rms.getInt(s7, 0)) == 0) {
            Globe.marginRight = 2;
        }
        String s8 = "TIME_CHOICE";
        if ((Globe.marginBottom = rms.getInt(s8, 0)) == 0) {
            Globe.marginBottom = 1;
        }
        this.progress = 4;
        String s9 = "TOUCH_CHOICE";
        int touch;
        if ((touch = rms.getInt(s9, 0)) != 0) {
            Globe.layoutType = touch;
        }
        Globe.fontHeight = Globe.baseFont.getHeight();
        Globe.chineseCharWidth = Globe.baseFont.stringWidth("\u56fd");
        Globe.digitWidth = Globe.baseFont.stringWidth("9");
        if (Globe.isConnected) {
            Globe.smallFontSize = Globe.chineseCharWidth;
            Globe.mediumFontSize = Globe.fontHeight;
        }
        String s10 = "FLASH_TABLE";
        if ((Globe.iconSize = rms.getInt(s10, 0)) == 0) {
            Globe.iconSize = 5;
        }
        Globe.headerHeight = Globe.iconSize;
        String s11 = "FLASH_MIN";
        if ((Globe.padding = rms.getInt(s11, 0)) == 0) {
            Globe.padding = 5;
        }
        String s12 = "FLASH_KLINE";
        if ((Globe.rowGap = rms.getInt(s12, 0)) == 0) {
            Globe.rowGap = 15;
        }
        this.progress = 5;
        byte[] freeBytes;
        if ((freeBytes = rms.getBytes("STOCK_FREE")) == null) {
            for (int idx = 0; idx < Defaults.INDEX_CODES.length; idx++) {
                Util.addUnique(Defaults.INDEX_CODES[idx]);
            }
            DataWriter writer1;
            (writer1 = new DataWriter()).writeStrings(Globe.watchList);
            rms.putBytes("STOCK_FREE", writer1.toBytes());
        } else {
            DataReader reader;
            Globe.watchList = (reader = new DataReader(freeBytes)).readStringVector();
            Object ignored = null;
            String s13;
            // removeElement shifts later entries down while idx still increases, so the entry
            // right after a removed one is not checked.
            for (int idx = 0; idx < Globe.watchList.size(); idx++) {
                if ((s13 = (String) Globe.watchList.elementAt(idx)).length() <= 3) {
                    Globe.watchList.removeElement(s13);
                }
            }
        }
        this.progress = 10;
        byte[] laterBytes;
        if ((laterBytes = rms.getBytes("STOCK_LATER")) != null) {
            DataReader reader;
            Globe.recentList = (reader = new DataReader(laterBytes)).readStringVector();
        } else {
            Globe.recentList.addElement("SZ399001");
            Globe.recentList.addElement("SH000001");
        }
        this.progress = 15;
        if ((Globe.phoneNumber = rms.getString("PHONE_NUMBER")) == null) {
            Globe.phoneNumber = "";
        }
        Util.log(new StringBuffer("Globe.phoneNumber = ").append(Globe.phoneNumber).toString());
        if ((Globe.userId = rms.getString("USER_ID")) == null) {
            Globe.userId = "";
        }
        if ((Globe.serverHost = rms.getString("USER_REG")) == null) {
            Globe.serverHost = "";
        }
        if ((Globe.deviceId = Util.decodeText(rms.getString("USER_PAS"))) == null) {
            Globe.deviceId = "";
        }
        String s13 = "LGRM";
        Globe.screenMode = rms.getInt(s13, 0);
        // With no stored password, screenMode and networkMode are both forced to 1.
        if (Globe.deviceId.length() == 0) {
            Globe.screenMode = 1;
        }
        String s14 = "LGAU";
        Globe.networkMode = rms.getInt(s14, 0);
        if (Globe.deviceId.length() == 0) {
            Globe.networkMode = 1;
        }
        String s15 = "MONEY_TAG";
        Globe.loginType = (byte)rms.getInt(s15, 0);
        this.progress = 20;
        String s16 = "AD_IMAGE_ID";
        Globe.adImageId = rms.getInt(s16, 0);
        SettingsStore rms2;
        byte[] adBytes;
        if ((adBytes = (rms2 = new SettingsStore("adimg")).getBytes("AD_IMAGE")) != null) {
            try {
                Globe.tabImage = Image.createImage(adBytes, 0, adBytes.length);
            } catch (Exception ignored) {
            }
        }
        this.progress = 25;
    }

    /**
     * Works out the shared screen regions from the screen size. Bars are 25 pixels, or 50 on large
     * screens, and the bands stack upward from the bottom bar. It then loads images, and progress
     * goes from 26 to 99.
     */
    private void layoutAreas() {
        this.progress = 26;

        int i = 25;
        if (Globe.isConnected) {
            i = 50;
        }
        Globe.navButtonA = new Rect(0, 0, Globe.screenWidth, i);
        Globe.navButtonB = new Rect(0, Globe.screenHeight - i, Globe.screenWidth, i);
        Globe.navButtonC = new Rect(0, Globe.screenHeight - i - 3, Globe.screenWidth, 3);

        int i2 = 100;
        if (Globe.isConnected) {
            i2 = ScreenMetrics.charWidth * 15;
        }
        int i3 = 24;
        if (Globe.isConnected) {
            i3 = 50;
        }
        Globe.navButtonJ = new Rect(0, Globe.screenHeight - Globe.navButtonB.height - 3 - i3, Globe.screenWidth, i3);
        Globe.navButtonH = new Rect(0, Globe.navButtonJ.y - i3, Globe.screenWidth, i3);
        Globe.navButtonI = new Rect(0, Globe.screenHeight - Globe.navButtonB.height - 4 - i3, Globe.screenWidth, i3);
        Globe.navButtonS = new Rect(0, Globe.screenHeight - Globe.navButtonB.height - 3 - i3, Globe.screenWidth, i3);
        Globe.navButtonD = new Rect(0, Globe.navButtonA.height, Globe.screenWidth - i2, Globe.navButtonH.y - Globe.navButtonA.height);
        Globe.navButtonE = new Rect(0, Globe.navButtonA.height, Globe.screenWidth, Globe.navButtonI.y - Globe.navButtonI.height - 3);
        if (Globe.isConnected) {
            Globe.navButtonF = new Rect(Globe.screenWidth - i2, Globe.navButtonA.height + ScreenMetrics.charHeight + 7, i2, Globe.navButtonH.y - Globe.navButtonA.height - Globe.mediumFontSize - 3);
        } else {
            Globe.navButtonF = new Rect(Globe.screenWidth - i2, Globe.navButtonA.height + ScreenMetrics.charHeight + 7, i2, Globe.navButtonH.y - Globe.navButtonA.height - (ScreenMetrics.charHeight + 7));
        }
        Globe.navButtonL = new Rect(0, Globe.navButtonA.height, Globe.screenWidth, Globe.screenHeight - Globe.navButtonB.height - 3 - Globe.navButtonJ.height - Globe.navButtonA.height);
        Globe.navButtonG = new Rect(-200, Globe.navButtonA.height + 16, i2, Globe.screenHeight - 27 - 22 - 28 - 25 - 16);
        Globe.navButtonK = new Rect(0, Globe.navButtonA.height, Globe.screenWidth, Globe.navButtonD.height);
        Globe.navButtonM = new Rect(0, Globe.navButtonA.height + (((Globe.fontHeight + 2) << 2) + 5), Globe.screenWidth, Globe.screenHeight - Globe.navButtonB.height - Globe.navButtonA.height - Globe.navButtonJ.height - Globe.navButtonH.height - (((Globe.fontHeight + 2) << 2) + 5) - 3);
        Globe.navButtonN = new Rect(0, Globe.navButtonA.height, Globe.screenWidth, Globe.navButtonS.y - Globe.navButtonA.height - 2);
        Globe.navButtonO = new Rect(0, Globe.navButtonA.height, Globe.screenWidth, Globe.navButtonS.y - Globe.navButtonA.height - 2 - i3);
        Globe.navButtonP = new Rect(0, Globe.navButtonA.height, Globe.screenWidth, Globe.screenHeight - Globe.navButtonA.height - Globe.navButtonB.height - 3);
        Globe.navButtonA2 = new Rect(0, Globe.navButtonA.height, Globe.screenWidth, Globe.screenHeight - Globe.navButtonA.height - Globe.navButtonB.height - 3 - i3);
        new Rect(0, Globe.navButtonA.height, Globe.screenWidth, Globe.screenHeight - Globe.navButtonB.height - Globe.navButtonA.height - Globe.navButtonH.height - 5);
        Globe.navButtonQ = new Rect(0, Globe.navButtonA.height + 3, Globe.screenWidth, Globe.screenHeight - Globe.navButtonA.height - Globe.navButtonB.height - 7);
        Globe.navButtonT = new Rect(0, Globe.navButtonA.height + 1, Globe.screenWidth, Globe.navButtonS.y - Globe.navButtonA.height - 1);
        int i4 = 78;
        if (Globe.isConnected) {
            i4 = 160;
        }
        Globe.navButtonU = new Rect(0, Globe.navButtonA.height + 3, Globe.screenWidth, i4);
        Globe.navButtonV = new Rect(0, Globe.navButtonU.y + Globe.navButtonU.height + 3, Globe.screenWidth, i3);
        Globe.navButtonW = new Rect(0, Globe.navButtonV.y + Globe.navButtonV.height + 5, Globe.screenWidth, Globe.screenHeight - Globe.navButtonV.y - Globe.navButtonV.height - Globe.navButtonB.height - 8);
        new Rect(0, Globe.navButtonA.height + 10, Globe.screenWidth, Globe.screenHeight - (Globe.navButtonA.height + 10 + Globe.navButtonB.height + 3));
        new Rect(0, Globe.navButtonA.height, Globe.screenWidth, Globe.navButtonD.height + i3);
        Globe.navButtonR = new Rect(0, Globe.navButtonA.height, Globe.screenWidth, Globe.navButtonJ.y - Globe.navButtonA.height);
        Globe.navButtonX = new Rect(0, Globe.navButtonA.height, Globe.screenWidth, Globe.screenHeight - Globe.navButtonA.height - Globe.navButtonB.height);

        int i5 = 30;
        if (Globe.isConnected) {
            i5 = 60;
        }
        Globe.navButtonY = new Rect(0, Globe.navButtonA.height + i5, Globe.screenWidth, Globe.screenHeight - Globe.navButtonA.height - Globe.navButtonB.height - i5);
        Globe.navButtonZ = new Rect(0, Globe.screenHeight / 2, Globe.screenWidth, (Globe.screenHeight / 2) - Globe.navButtonB.height);

        this.progress = 30;
        Globe.upArrowImage = Util.loadImage("/screen/title.png");
        Globe.upArrowImage = Util.scaleImage(Globe.upArrowImage, 60, 25);
        if (Globe.isConnected) {
            Globe.upArrowImage = Util.scaleImage(Globe.upArrowImage, 80, 50);
        }

        this.progress = 40;
        Globe.shadowImage = Util.loadImage("/screen/alarm.png");

        this.progress = 55;
        Globe.downArrowImage = Util.loadImage("/screen/logo.png");

        this.progress = 60;
        Globe.stockUpImage = Util.loadImage("/screen/minute.png");

        this.progress = 65;
        Globe.stockDownImage = Util.loadImage("/screen/pad.png");
        if (Globe.isConnected) {
            Globe.stockDownImage = Util.scaleImage(Globe.stockDownImage, 102, 24);
        }

        this.progress = 70;
        Globe.tabIcons = new Image[2];
        Globe.tabIcons[0] = Util.loadImage("/screen/up.png");
        Globe.tabIcons[1] = Util.loadImage("/screen/down.png");
        if (Globe.isConnected) {
            Globe.tabIcons[0] = Util.scaleImage(Globe.tabIcons[0], Globe.tabIcons[0].getWidth() << 1, Globe.tabIcons[0].getHeight() << 1);
            Globe.tabIcons[1] = Util.scaleImage(Globe.tabIcons[1], Globe.tabIcons[1].getWidth() << 1, Globe.tabIcons[1].getHeight() << 1);
        }

        this.progress = 75;
        Globe.backgroundImage = Util.loadImage("/screen/touch.png");
        if (Globe.isConnected) {
            Globe.backgroundImage = Util.scaleImage(Globe.backgroundImage, Globe.backgroundImage.getWidth() << 1, Globe.backgroundImage.getHeight() << 1);
        }

        this.progress = 80;
        Globe.iconImages = new Image[9];
        Globe.logoImage = Util.loadImage("/screen/SmallIconSelect.png");
        if (Globe.isConnected) {
            Globe.logoImage = Util.scaleImage(Globe.logoImage, Globe.logoImage.getWidth() << 1, Globe.logoImage.getHeight() << 1);
        }
        for (int idx = 0; idx < Globe.iconImages.length; idx++) {
            Globe.iconImages[idx] = Util.loadImage(new StringBuffer("/screen/SmallIcon").append(idx).append(".png").toString());
            if (Globe.isConnected) {
                Globe.iconImages[idx] = Util.scaleImage(Globe.iconImages[idx], Globe.iconImages[idx].getWidth() << 1, Globe.iconImages[idx].getHeight() << 1);
            }
            this.progress++;
        }
        this.progress = 99;
        // Example: a 200-pixel region with 15-pixel rows gives ((200 / 20) - 1) * 2 - 1 = 17.
        Globe.defaultRows = (((((Globe.navButtonT.height / (Globe.fontHeight + 5)) - 1) << 1) - 1));
    }

    // falls back to a random built-in server unless the config names one
    private void pickRandomHost() {
        Random random = new Random(System.currentTimeMillis());
        if (Globe.loginName == null || Globe.loginName.length() == 0) {
            Globe.loginName = Defaults.SERVER_HOSTS[Math.abs(random.nextInt() % Defaults.SERVER_HOSTS.length)];
        }
        if (this.host1 != null && this.host1.length() > 0) {
            Globe.loginName = this.host1;
        }
    }
}
