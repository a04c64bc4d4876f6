/**
 * Widget with bounds, soft-key commands and optional scrolling
 */
public class ScrollWidget  {

    public boolean enabled = false;
    /**
     * Shared placeholder command with id -1, an empty label and no listener.
     */
    public static MenuItem NONE = new MenuItem(-1, "", null);
    public int x, y, width, height;
    public boolean focused = false;

    public boolean dragging = false;
    public boolean visible = true;
    // Commands
    public MenuItem backCommand, okCommand, menuCommand;
    public int targetX, targetY;
    public int margin = 0;
    public int padding = 0;
    public boolean focusable = true;
    public ButtonGroup parent;
    private int pointerX, pointerY;
    public int scrollX, scrollY;
    private int targetScrollX;
    public int targetScrollY;
    private int deltaY, yAccel, deltaX, xAccel;
    public boolean scrollableX, scrollableY;
    /**
     * posX and posY are the full content width and height, compared with the inner view size to
     * clamp scrolling.
     */
    public Point contentSize;
    protected boolean pressed;
    public Callback listener;
    public int scrollSpeed = 3;
    private int barHeight, barY;

    // speeds
    private int yVelocity;
    private int yDelta;
    private int xVelocity;
    private int xDelta;

    /**
     * Empty constructor intended for subclasses
     */
    public ScrollWidget() {
        // Bounds stay zero until setBounds is called.
        contentSize = new Point();
    }

    public ScrollWidget(int x, int y, int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Targets equal the position, so no move animation starts.
        targetX = x;
        targetY = y;
        contentSize = new Point(width, height);
    }

    /**
     * Override to paint the contents of the widget
     */
    public void paintContent() {
        // Override this method
    }

    /**
     * Override to paint behind the contents, in the widget's own coordinates
     */
    public void paintBackdrop() {
        // Override this method

    }

    /**
     * Paints the widget (do not override)
     */
    public final void paintWidget() {
        final int clipWidth = Display2.graphics.getClipWidth();
        final int clipHeight = Display2.graphics.getClipHeight();
        final int clipX = Display2.graphics.getClipX();
        final int clipY = Display2.graphics.getClipY();
        // Widgets outside the clip are skipped. A widget with zero width or height always paints
        // and gets no clip of its own.
        if (width > 0 && height > 0 && (clipX + clipWidth < x || clipX > x + width || clipY + clipHeight < y || clipY > y + height)) {
            return;
        }

        Display2.graphics.translate(x, y);
        if (width > 0 && height > 0) {
            Display2.graphics.clipRect(0, 0, width, height);
        }
        paintBackdrop();
        // Paint the content inside margin and padding
        final int prevWidth = Display2.graphics.getClipWidth();
        final int prevHeight = Display2.graphics.getClipHeight();
        final int prevX = Display2.graphics.getClipX();
        final int prevY = Display2.graphics.getClipY();
        // Content is inset by padding plus margin on each side; e.g. width 100, padding 2, margin
        // 3 leaves 90.
        final int diff = padding + margin;
        Display2.graphics.clipRect(diff, diff, width - (diff << 1), height - (diff << 1));
        Display2.graphics.translate(diff, diff);

        paintContent();
        Display2.graphics.translate(-diff, -diff);
        // Restores the widget-wide clip so the scroll bar can draw in the margin.
        Display2.graphics.setClip(prevX, prevY, prevWidth, prevHeight);
        paintScrollBar();
        // Undoes the translation and restores the caller's clip so sibling widgets paint
        // unaffected.
        Display2.graphics.translate(-x, -y);
        Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Updates animations and state
     *
     */
    public void updateAnimation() {
        // Eases toward the target. Each frame adds (distance << scrollSpeed) to the velocity,
        // moves by velocity / 16 and keeps the low 4 bits as sub-pixel carry. E.g. distance 40
        // with scrollSpeed 3 moves 320 >> 4 = 20, halving the gap. Values above 4 move past the
        // target.
        if (targetY != y) {
            yDelta = (targetY - y) << scrollSpeed;
            yVelocity += yDelta;
            y += (yVelocity >> 4);
            yVelocity &= 0xF;
        }
        if(targetX != x){
            xDelta = (targetX - x) << scrollSpeed;
            xVelocity += xDelta;
            x += (xVelocity >> 4);
            xVelocity &= 0xf;
        }
        if (canScroll()) {
            if (scrollY != targetScrollY) {
                // Content scrolling uses a fixed shift of 2, closing a quarter of the gap per
                // frame; e.g. gap 40 gives 160 >> 4 = 10.
                deltaY = (targetScrollY - scrollY) << 2;
                yAccel += deltaY;
                scrollY += (yAccel >> 4);
                yAccel &= 0xF;
                // Only vertical scrolling moves the scroll bar.
                updateScrollBar();
            }
            if (scrollX != targetScrollX) {
                deltaX = (targetScrollX - scrollX) << 2;
                xAccel += deltaX;
                scrollX += (xAccel >> 4);
                xAccel &= 0xF;
            }
        }
    }

    /**
     * Handles key press events
     *
     * @param type 0 a press, 1 a release
     * @param key
     * @return true if event was handled
     */
    public boolean handleKey(final int type, final int key) {
        if (key == -5) { // Ok
            // Ok fires on release only; a press just marks the widget pressed.
            if (type == 1) {
                pressed = false;
                if (okCommand != null) {
                    okCommand.invoke(new Object[]{okCommand, this});
                    return true;
                }
            } else {
                pressed = true;
            }
        } else if (type == 1) {
            if (key == -6) { // Back softkey
                if (backCommand != null) {
                    backCommand.invoke(new Object[]{backCommand, this});
                    return true;
                }
            } else if (key == -7) { // Menu softkey
                if(menuCommand != null){
                    menuCommand.invoke(new Object[]{menuCommand, this});
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles press event
     *
     * @param pX the pointer absolute x position
     * @param pY the pointer absolute y position
     * @return true if event was handled
     */
    public boolean pointerPressed(int pX, int pY) {
        // Clears stale drag state on this widget and every ancestor before a new touch.
        clearDragFlags();
        pressed = true;
        if (focusable) {
            requestFocus();
        }
        // A press is always consumed.
        return true;
    }

    /**
     * Handles handles release event
     *
     * @param pX the pointer absolute x position
     * @param pY the pointer absolute y position
     * @return true if event was handled
     */
    public boolean pointerReleased(final int pX, final int pY) {
        // After a drag, the content snaps back if scrolled past either end; otherwise it stays
        // where the drag left it.
        if (dragging) {
            pressed = false;
            dragging = false;
            final boolean canX = canScrollX();
            final boolean canY = canScrollY();
            boolean scrollX;
            if (canX && canY) {
                // When both axes scroll, the axis with the larger total movement since drag start
                // decides.
                scrollX = Math.abs(BaseScreen.dragStartX - pX) > Math.abs(BaseScreen.dragStartY - pY);
            } else if (canX) {
                scrollX = true;
            } else {
                scrollX = false;
            }
            if (scrollX) {
                if (this.scrollX < 0) {
                    targetScrollX = 0;
                    return true;
                }
                // Inner view width: (margin + padding) << 1 is removed, since + binds tighter than
                // <<.
                final int maxWidth = width - (margin + padding << 1);
                if (this.scrollX > contentSize.posX - maxWidth) {
                    targetScrollX = contentSize.posX - maxWidth;
                    // Content narrower than the view is clamped to 0.
                    if (targetScrollX < 0) {
                        targetScrollX = 0;
                    }
                    return true;
                }
            } else {
                if (scrollY < 0) {
                    targetScrollY = 0;
                    return true;
                }
                final int maxHeight = height - (margin + padding << 1);
                if (this.scrollY > contentSize.posY - maxHeight) {
                    targetScrollY = contentSize.posY - maxHeight;
                    if (targetScrollY < 0) {
                        targetScrollY = 0;
                    }
                    return true;
                }
            }
        } else if (pressed) {
            pressed = false;

            if (okCommand != null) {
                okCommand.invoke(new Object[]{okCommand, this});
                return true;
            }
        }
        pressed = false;
        return false;
    }

    /**
     * Handles drag event
     *
     * @param pX the pointer absolute x position
     * @param pY the pointer absolute y position
     * @return true if event was handled
     */
    public boolean pointerDragged(final int pX, final int pY) {
        if (canScroll()) {
            // The first drag event only records the anchor and claims the active widget; later
            // ones scroll.
            if (!dragging) {
                pointerX = pX;
                pointerY = pY;
                dragging = true;
                Display2.getCurrent().activeWidget = this;
            } else {
                if (canScrollY()) {
                    // Moving the pointer up scrolls down, e.g. y 200 to 180 adds 20. The target
                    // follows at once, so there is no easing and overscroll is allowed until
                    // release.
                    targetScrollY = scrollY += pointerY - pY;
                    updateScrollBar();
                }
                if (canScrollX()) {
                    targetScrollX = scrollX += pointerX - pX;
                }
                pointerX = pX;
                pointerY = pY;
            }
            return true;
        } else if (parent != null) {
            pressed = false;
            return parent.pointerDragged(pX, pY);
        }
        return false;
    }

    /**
     * Sets the focused state of the widget
     *
     * @param focused
     */
    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * Sets the focused state of the widget and its parents
     *
     * @param focused
     */
    public final void setFocusChain(boolean focused) {
        // Always sets this widget, then walks up until a missing or non-focusable ancestor, which
        // is left unchanged.
        ScrollWidget item = this;
        do {
            item.focused = focused;
            item = item.parent;
        } while (item != null && item.focusable);
    }

    /**
     * Notifies the listener about this widget
     */
    public void notifyListener() {
        if (listener != null) {
            listener.onEvent(new Object[]{null, this});
        }
    }

    /**
     * Tests if the given coordinate is within this widget
     *
     * @param x the absolute x position
     * @param y the absolute y position
     */
    public final boolean contains(final int x, final int y) {
        // Adding the own scroll back means hit testing ignores this widget's content scroll but
        // keeps its parents' scroll.
        final int xx = absX() + scrollX;
        final int yy = absY() + scrollY;
        return x >= xx && x < xx + width && y >= yy && y < yy + height;
    }

    /**
     * Returns the absolute (screen) X position of this widget
     *
     * @return
     */
    public final int absX() {
        // Content origin: position minus own scroll, inset by margin and padding, plus the
        // parent's content origin.
        int xx = x - scrollX + margin + padding;
        if (parent != null) {
            xx += parent.absX();
        }
        return xx;
    }

    /**
     * Returns the absolute (screen) Y position of this widget
     *
     * @return
     */
    public final int absY() {
        int yy = y - scrollY + margin + padding;
        if (parent != null) {
            yy += parent.absY();
        }
        return yy;
    }

    public void onClose() {
    }

    /**
     * Hooks: the widget gains or loses the key focus.
     */
    public void applyEnterState() {
    }

    public void applyExitState() {
    }

    /**
     * Clears dragging flags
     */
    public final void clearDragFlags() {
        ScrollWidget w = this;
        do {
            w.dragging = false;
            w = w.parent;
        } while (w != null);
    }

    /**
     * Tests if widget has scrollbars
     */
    protected final boolean canScroll() {
        return canScrollX() || canScrollY();
    }

    /**
     * Tests if the widget has horizontal scroll bar
     *
     */
    public boolean canScrollX() {
        return scrollableX;
    }

    /**
     * Tests if the widget has vertical scroll bar
     *
     */
    public boolean canScrollY() {
        return scrollableY;
    }

    /**
     * Finds the back command set in this or any parent widget
     */
    public final MenuItem findBackCommand() {
        // Returns the nearest command up the parent chain, or null when none is set; the two
        // finders below work the same way.
        ScrollWidget parent = this;
        while (parent.backCommand == null) {
            if (parent.parent == null) {
                return null;
            }
            parent = parent.parent;
        }
        return parent.backCommand;
    }

    /**
     * Finds the menu command set in this or any parent widget
     */
    public final MenuItem findMenuCommand() {
        ScrollWidget parent = this;
        while (parent.menuCommand == null) {
            if (parent.parent == null) {
                return null;
            }
            parent = parent.parent;
        }
        return parent.menuCommand;
    }

    /**
     * Finds the ok command set in this or any parent widget
     */
    public final MenuItem findOkCommand() {
        ScrollWidget parent = this;
        while (parent.okCommand == null) {
            if (parent.parent == null) {
                return null;
            }
            parent = parent.parent;
        }
        return parent.okCommand;
    }

    /**
     * Scrolls so the given rectangle is visible on the screen
     *
     */
    public final void scrollIntoView(int x, int y, int w, int h) {
        // Scroll vertically
        if (canScrollY()) {
            // The rectangle is in content coordinates. It scrolls the least needed: top-aligned
            // when above the view, bottom-aligned when below, clamped to the content end and then
            // to 0.
            final int viewHeight = height - (margin + padding << 1);
            if (y < targetScrollY) {
                targetScrollY = y;
            } else if (y + h > targetScrollY + viewHeight) {
                targetScrollY = y + h - viewHeight;
                if (targetScrollY > contentSize.posY - viewHeight) {
                    targetScrollY = contentSize.posY - viewHeight;
                }
            }
            if (targetScrollY < 0) {
                targetScrollY = 0;
            }
        }
        // Scroll horizontally
        if (canScrollX()) {
            final int viewWidth = width - (margin + padding << 1);
            if (x < targetScrollX) {
                targetScrollX = x;
            } else if (x + w > targetScrollX + viewWidth) {
                targetScrollX = x + w - viewWidth;
                if (targetScrollX > contentSize.posX - viewWidth) {
                    targetScrollX = contentSize.posX - viewWidth;
                }
            }
            if (targetScrollX < 0) {
                targetScrollX = 0;
            }
        }
    }

    /**
     * Scrolls to the very end of the widget
     */
    public final void scrollToBottom() {
        int viewHeight = height - (margin + padding << 1);
        targetScrollY = contentSize.posY - viewHeight;
        // Content shorter than the view keeps the scroll at 0.
        if (targetScrollY < 0) {
            targetScrollY = 0;
        }
    }

    /**
     * Gives the widget the key focus on the current screen
     */
    public final void requestFocus() {
        Display2.getCurrent().focusWidget(this);
    }

    /**
     * Sets the bounds of the widget
     */
    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Resetting the targets places the widget at once instead of animating from its old
        // position.
        targetX = x;
        targetY = y;
    }

    private void updateScrollBar() {
        // A zero content height would divide by zero.
        if (contentSize.posY == 0) {
            return;
        }
        // Position and length scale by the view to content ratio; e.g. height 100, margin 0,
        // content 400, scroll 100 gives bar y 25 and length 25.
        barY = scrollY * (height - (margin << 1)) / contentSize.posY + margin;
        barHeight = (height - (margin << 1)) * (height - (margin << 1)) / contentSize.posY;
    }

    protected void paintScrollBar() {
        // The bar shows only while the scroll animates or a drag is in progress.
        if (scrollY != targetScrollY || dragging) {
            Display2.graphics.setColor(201059015);
            Display2.graphics.fillRoundRect(width - 4 - margin, barY, 4, barHeight, 4, 4);
            Display2.graphics.setColor(14582307);
            Display2.graphics.fillRect(width - 3 - margin, barY + 2, 2, barHeight - 4);
        }
    }
}
