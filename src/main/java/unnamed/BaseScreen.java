/*
 * Base for screens. It holds the owning canvas plus mode and flag fields that subclasses read or
 * set, and has empty paint hooks to override. paintAll clips drawing to the canvas size and, in
 * draw mode 0, clears the screen to black.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen {
	protected BaseCanvas canvas;
	private Image background = null;
	private Placeholder transition = new Placeholder();
	protected int scrollOffset = 0;
	protected int menuIndex = 0;
	private boolean active = true;
	protected int drawMode = 0;
	protected int state = 0;
	private boolean interactive = false;
	private boolean paused = false;

	public final void setCanvas(BaseCanvas canvas) {
		this.canvas = canvas;
	}


	public void paint(Graphics g) {
	}

	public void paintOverlay(Graphics g) {
	}

	public abstract void onEnter();
	public abstract void onExit();

	public final void setDrawMode(int mode) {
		this.drawMode = mode;
	}

	public final int getState() {
		return state;
	}


	public final void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public final boolean isInteractive() {
		return interactive;
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}


	public final boolean isPaused() {
		return paused;
	}



	public final boolean isActive() {
		return active;
	}




	public final BaseCanvas getCanvas() {
		return canvas;
	}

	/**
	 * setCanvas must have run first. The canvas is cast to Displayable to get its size, so a
	 * canvas object that is not a Displayable throws ClassCastException here.
	 */
	public final void paintAll(Graphics g) {
		clipToScreen(g);
		if(drawMode == 0) {
			g.setColor(0,0,0);
			g.fillRect(0,0,((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
		}
	}

	public void clipToScreen(Graphics g) {
		g.setClip(0,0,((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
	}
}
