/**
 * A framed panel that joins the current screen's popup list on show, and leaves it on hide. It
 * swallows every pointer press so nothing beneath it reacts. It can slide into place from
 * slideOffset away, and showMessage builds and shows a message panel in one call.
 */
public class PopupWidget extends ButtonGroup {

	public ScrollWidget item;
	public boolean active;
	public boolean modal;
	public boolean dismissOnTouch;
	public boolean closable;
	// the popup slides in from this far above or below its place
	public int slideOffset;
	public int baseX;
	public int bottomY;
	// the widget that had the focus before the popup was shown
	public ScrollWidget returnFocus;

	public PopupWidget() {
		this(0, 0, 0, 0);
	}

	public PopupWidget(final int x, final int y, final int w, final int h) {
		super(x, y, w, h);
		this.active = false;
		this.scrollbarWidth = 3;
	}

	public final void openPanel(final PopupWidget panel) {
		Display2.getCurrent().addPopup(this);
	}

	public final void show(final boolean force) {
		// With force set, any open dialog is dismissed before this popup is added.
		if(force && BaseScreen.activeDialog != null) {
			Display2.current.dismiss();
		}

		Display2.current.addPopup(this);
	}

	public final void hide() {
		Display2.current.removePopup(this);
	}

	protected void paint() {
		super.paint();
		drawFrame(0, 0, this.width, this.height);
	}

	/**
	 * Draws two nested rounded outlines and then overlays the four 5x5 quarters of cornerImage on
	 * the matching corners, working in coordinates relative to the bounds.
	 */
	public static void drawFrame(final int boundsX, final int boundsY, final int boundsW, final int boundsH) {
		Display2.graphics.translate(boundsX, boundsY);
		Display2.graphics.setColor(3033945);
		Display2.graphics.drawRoundRect(0, 0, boundsW - 1, boundsH - 1, 12, 12);
		Display2.graphics.setColor(16777215);
		Display2.graphics.drawRoundRect(1, 1, boundsW - 3, boundsH - 3, 9, 9);
		Display2.graphics.drawRegion(Fonts.cornerImage, 0, 0, 5, 5, 0, 0, 0, 0);
		Display2.graphics.drawRegion(Fonts.cornerImage, 5, 0, 5, 5, 0, boundsW - 5, 0, 0);
		Display2.graphics.drawRegion(Fonts.cornerImage, 0, 5, 5, 5, 0, 0, boundsH - 5, 0);
		Display2.graphics.drawRegion(Fonts.cornerImage, 5, 5, 5, 5, 0, boundsW - 5, boundsH - 5, 0);
		Display2.graphics.translate(-boundsX, -boundsY);
	}

	public void paintBackground() {
		Display2.graphics.setColor(4945818);
		// Filled 2 pixels inside the edges, so the frame drawn over it in paint stays visible.
		Display2.graphics.fillRect(2, 2, this.width - 4, this.height - 4);
	}

	public final boolean pointerPressed(final int pX, final int pY) {
		super.pointerPressed(pX, pY);
		// Always reports the press as handled, even when the child widgets did not use it.
		return true;
	}

	public void onShow() {
		if (slideOffset != 0) {
			// Records the resting y in targetY and then moves the popup away by slideOffset, so
			// the animation run from tick can bring it back.
			targetY = y;
			y += slideOffset;
		}
	}

	public void tick() {
		updateAnimation();
	}

	public static void showMessage(final String msgText, final MenuItem leftCommand, final MenuItem centerCommand, final MenuItem rightCommand) {
		showMessage(msgText, leftCommand, centerCommand, rightCommand, false);
	}

	public static void showMessage(final String msgText, final MenuItem leftCommand, final MenuItem centerCommand, final MenuItem rightCommand, final boolean force) {
		final MessagePanel msg = new MessagePanel(msgText, leftCommand, centerCommand, rightCommand, MessagePanel.INSTRUCTION);
		msg.show(force);
	}
}
