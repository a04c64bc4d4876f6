/*
 * Holds one player's hand as a Vector of Card objects and lays it out as one row near the bottom
 * of the screen. The static block picks the row's y and left margin from the screen height once.
 * layoutCards spreads the cards across the width. getSelectedCodes and deselectCards read or clear
 * each card's selected flag, and removeCards drops cards by code.
 */
import java.util.Vector;

public final class ButtonRow extends PlayerItem {
	public Vector cards;
	
	public static int y, cardSpacing, leftMargin;

	public boolean passed = false;
	// the place the player finished in (0 first), -1 still playing
	public byte placement;
	
	static {
		if (Display2.height >= 240) {
			y = (Display2.height - ((73 + Theme.marginMedium) >> 1));
		
			leftMargin = 55;
		} else if (Display2.height >= 150) {
			y = Display2.height - 36;
			
			leftMargin = 55;
		} else {
			y = Display2.height - 10;
			
			leftMargin = 26;
		}
	}

	public final void layoutCards() {
		if (cards.size() > 1) {
			// The width minus the margin is shared among the gaps, then clamped to 9..54; e.g.
			// width 240, margin 55 and 6 cards give 185 / 5 = 37.
			if ((cardSpacing = (Display2.width - leftMargin) / (cards.size() - 1)) > 54) cardSpacing = 54;
			
			if (cardSpacing < 9) cardSpacing = 9;
		} else cardSpacing = 0;
		
		// Centres the row: for the example above, (240 - (185 + 55)) / 2 + 55 / 2 = 0 + 27, so the
		// first card sits at x 27.
		int x = (Display2.width - (cardSpacing * (cards.size() - 1) + leftMargin) >> 1) + (leftMargin >> 1);
		
		for (int i = 0; i < cards.size(); i++) {
			((Card) cards.elementAt(i)).posX = x;
			((Card) cards.elementAt(i)).posY = y;
			
			x += cardSpacing;
		}
	}
	
	public final void removeCards(byte[] codes) {
		// Walks backwards so that removing index i does not shift the cards still to be checked.
		for (int i = cards.size() - 1; i >= 0; i--) {
			Card card = (Card) cards.elementAt(i);
			
			for (int j = 0; j < codes.length; j++) {
				if (card.code == codes[j]) cards.removeElementAt(i);
			}
		}
	}
	
	public final byte[] getSelectedCodes() {
		Vector check = new Vector();
		
		for (int i = 0; i < cards.size(); i++) {
			Card card;
			
			if ((card = (Card) cards.elementAt(i)).selected) check.addElement(card);
		}
		
		byte[] codes = new byte[check.size()];
		
		for (int i = 0; i < check.size(); i++) {
			codes[i] = ((Card) check.elementAt(i)).code;
		}
	
		// The codes come back in the order CardRules gives them, not in hand order.
		CardRules.sortCards(codes);
		
		return codes;
	}
	
	public final void deselectCards() {
		int i = cards.size();
		
		while (--i >= 0) if (((Card) cards.elementAt(i)).selected) ((Card) cards.elementAt(i)).toggle();
	}
}
