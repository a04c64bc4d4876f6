/*
 * Paints a scrolling grid of item cells for a BoardListScreen and moves that screen's
 * selectedIndex in response to keys and pointer presses. Each method recomputes cell geometry from
 * the inherited columns and spacing and from BoardListScreen.getItemSize, so painting, key
 * scrolling and hit-testing agree as long as those values stay the same between calls. The items
 * vector comes from the caller, and the selection is kept on the screen rather than here.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class ItemGridView extends ButtonGroup
{
	/**
	 * Taken once from items.size() at construction; paint and pointerPressed bound their loops by
	 * it, while handleKey reads items.size() afresh.
	 */
	private int itemCount;
	private final BoardListScreen screen;
	private final Vector items;

	ItemGridView( BoardListScreen screen, int totalWidth, Vector items )
	{
		super(2);
		this.screen = screen;
		this.items = items;
		itemCount = this.items.size();
	}

	public final void paint()
	{
		Graphics g = Display2.graphics;
		g.translate( -scrollX, -scrollY );
		// Index of the first item in the first row that scrollY has reached, with the division
		// done before the multiply: scrollY 130, item size 60 and 3 columns give row 2 and item 6.
		// A negative scroll is clamped to 0.
		int firstRow = scrollY / BoardListScreen.getItemSize(screen) * this.columns;
		if (firstRow < 0)
			firstRow = 0;
		int firstItem = firstRow;
		// Only getVisibleCount items are drawn from there, clamped to itemCount so elementAt stays
		// in range.
		int lastItem = firstRow + BoardListScreen.getVisibleCount(screen);
		if (lastItem > itemCount)
			lastItem = itemCount;

		for (int idx = firstItem; idx < lastItem; ++idx)
		{
			// Columns are separated by spacing, with one spacing before the first column, and rows
			// are packed with no gap: with 3 columns, idx 7 is col 1, row 2, at x = size +
			// 2*spacing, y = 2*size.
			int col = idx % this.columns;
			int row = idx / this.columns;
			int cellX = col * BoardListScreen.getItemSize(screen) + (col + 1) * spacing;
			int cellY = row * BoardListScreen.getItemSize(screen);
			// The highlight is drawn only while the group has focus, filled and then outlined one
			// pixel inside the cell size.
			if (focused && idx == screen.selectedIndex) {
				g.setColor(Theme.colorBlueAccent);
				g.fillRoundRect(cellX, cellY, BoardListScreen.getItemSize(screen) - 1, BoardListScreen.getItemSize(screen) - 1, Theme.paddingSmall, Theme.paddingSmall);
				g.setColor(Theme.colorWhite);
				g.drawRoundRect(cellX, cellY, BoardListScreen.getItemSize(screen) - 1, BoardListScreen.getItemSize(screen) - 1, Theme.paddingSmall, Theme.paddingSmall);
			}
			ItemRecord entry = (ItemRecord) this.items.elementAt(idx);

			// The icon is centred in the cell (anchor 3 is HCENTER|VCENTER); types 0 and 1 draw
			// frame entry.quantity of the current board's table image, and any other type draws no
			// icon.
			switch (screen.boardType)
			{
			case 0:
				Assets.twoSeatTables[BoardListScreen.currentBoard.imageIndex].drawFrameClipped(g, entry.quantity, cellX + (BoardListScreen.getItemSize(screen) >> 1), cellY + (BoardListScreen.getItemSize(screen) >> 1), 0, 3);
				break;
			case 1:
				Assets.fourSeatTables[BoardListScreen.currentBoard.imageIndex].drawFrameClipped(g, entry.quantity, cellX + (BoardListScreen.getItemSize(screen) >> 1), cellY + (BoardListScreen.getItemSize(screen) >> 1), 0, 3);
				break;
			case 255:
				g.drawImage(Assets.regionIcon, cellX + (BoardListScreen.getItemSize(screen) >> 1), cellY + (BoardListScreen.getItemSize(screen) >> 1), 3);
				break;
			case 3:
				g.drawImage(Assets.roomIcon, cellX + (BoardListScreen.getItemSize(screen) >> 1), cellY + (BoardListScreen.getItemSize(screen) >> 1), 3);
			}

			// The badge goes in the top-left corner, inset by margin and padding (anchor 20 is
			// TOP|LEFT).
			if (entry.hasPassword && Assets.badgeIcon != null) {
				g.drawImage(Assets.badgeIcon, cellX + margin + padding, cellY + margin + padding, 20);
			}

			// Text is top-centred (anchor 17); the offsets put quantity and label side by side for
			// type 255, the label above the quantity for type 3, and the quantity alone,
			// vertically centred, otherwise.
			if (screen.boardType == 255) {
				Fonts.normalFont.drawText(g, "" + entry.quantity, cellX + (BoardListScreen.getItemSize(screen) >> 1) - 10, cellY + 15, 17);
				Fonts.labelFont.drawText(g, entry.getLabel(), cellX + (BoardListScreen.getItemSize(screen) >> 1) + 10, cellY + 11, 17);
			} else if (screen.boardType == 3) {
				Fonts.normalFont.drawText(g, "" + entry.quantity, cellX + (BoardListScreen.getItemSize(screen) >> 1), cellY + 35, 17);
				Fonts.normalFont.drawText(g, entry.getLabel(), cellX + (BoardListScreen.getItemSize(screen) >> 1) - 4, cellY + 17, 17);
			} else {
				Fonts.normalFont.drawText(g, "" + entry.quantity, cellX + (BoardListScreen.getItemSize(screen) >> 1), cellY + (BoardListScreen.getItemSize(screen) >> 1) - (Fonts.normalFont.getHeight() >> 1), 17);
			}

			if (entry.price > 0)
			{
				// the formatted price is cached on the item
				if (entry.priceText == null)
				{
					entry.priceText = NumUtil.formatNumber(entry.price);
				}
				// The price and currency suffix are right-aligned (anchor 24, TOP|RIGHT) just
				// above the cell's bottom-right corner.
				Fonts.priceFont.drawText(g, entry.priceText + TextResources.lookup("moneySign"), cellX + BoardListScreen.getItemSize(screen) - Theme.marginTiny, cellY + BoardListScreen.getItemSize(screen) - Fonts.priceFont.getHeight() - 1, 24);
			}
		}

		// Undoes the translation so the caller's later painting uses unscrolled coordinates.
		g.translate( scrollX, scrollY );
	}

	// the cells are painted, they are not child widgets: the content size is the one BoardListScreen sets
	public final void relayout()
	{
	}

	/**
	 * Only keyCode 0 is handled. Values -1 and -2 move by a whole row, -3 and -4 by one item, and
	 * each wraps: with 5 items and 2 columns, -2 from index 4 gives 6, which wraps to 0, and -1
	 * from 1 gives -1, which wraps to 4. Any other value leaves the selection as it is, still
	 * scrolls it into view and returns false.
	 */
	public final boolean handleKey(int keyCode, int keyValue)
	{
		if (keyCode != 0) {
			return false;
		}

		boolean handled = false;

		if (keyValue == -2) {
			screen.selectedIndex += this.columns;
			if (screen.selectedIndex >= this.items.size()) {
				screen.selectedIndex = 0;
			}
			handled = true;
		} else if (keyValue == -1) {
			screen.selectedIndex -= this.columns;
			if (screen.selectedIndex < 0) {
				screen.selectedIndex = this.items.size() - 1;
			}
			handled = true;
		} else if (keyValue == -4) {
			++screen.selectedIndex;
			if (screen.selectedIndex >= this.items.size()) {
				screen.selectedIndex = 0;
			}
			handled = true;
		} else if (keyValue == -3) {
			--screen.selectedIndex;
			if (screen.selectedIndex < 0) {
				screen.selectedIndex = this.items.size() - 1;
			}
			handled = true;
		}

		// Recomputes the selected cell with paint's formula and asks the group to scroll so that
		// the whole cell is visible.
		int col = screen.selectedIndex % this.columns;
		int row = screen.selectedIndex / this.columns;
		int cellX = col * BoardListScreen.getItemSize(screen) + (col + 1) * spacing;
		int cellY = row * BoardListScreen.getItemSize(screen);
		this.scrollIntoView( cellX, cellY, BoardListScreen.getItemSize(screen), BoardListScreen.getItemSize(screen) );
		return handled;
	}

	public final boolean pointerPressed( int clickX, int clickY )
	{
		super.pointerPressed( clickX, clickY );

		for (int idx = 0; idx < itemCount; ++idx)
		{
			int col = idx % this.columns;
			int row = idx / this.columns;
			int cellX = col * BoardListScreen.getItemSize(screen) + (col + 1) * spacing;
			int cellY = row * BoardListScreen.getItemSize(screen);

			// Converts the press into content coordinates by removing the group's position and
			// padding and adding the scroll offset.
			cellX = clickX - this.x - padding + scrollX;
			cellY = clickY - this.y - padding + scrollY;

			// The bounds are strict, so a press exactly on a cell edge or in the spacing between
			// cells selects nothing; the first cell that matches becomes the selection.
			if (cellX > col * BoardListScreen.getItemSize(screen) + (col + 1) * spacing && cellX < col * BoardListScreen.getItemSize(screen) + (col + 1) * spacing + BoardListScreen.getItemSize(screen) && cellY > row * BoardListScreen.getItemSize(screen) && cellY < row * BoardListScreen.getItemSize(screen) + BoardListScreen.getItemSize(screen))
			{
				screen.selectedIndex = idx;
				return true;
			}
		}

		return false;
	}
}
