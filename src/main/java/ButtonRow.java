import java.util.Vector;

public final class ButtonRow extends PlayerItem {
	public Vector buttons;
	
	public static int y, width, leftMargin;

	public boolean selected = false;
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

	public final void layoutButtons() {
		if (buttons.size() > 1) {
			if ((width = (Display2.width - leftMargin) / (buttons.size() - 1)) > 54) width = 54;
			
			if (width < 9) width = 9;
		} else width = 0;
		
		int x = (Display2.width - (width * (buttons.size() - 1) + leftMargin) >> 1) + (leftMargin >> 1);
		
		for (int i = 0; i < buttons.size(); i++) {
			((Card) buttons.elementAt(i)).posX = x;
			((Card) buttons.elementAt(i)).posY = y;
			
			x += width;
		}
	}
	
	public final void removeButtons(byte[] use) {
		for (int i = buttons.size() - 1; i >= 0; i--) {
			Card card = (Card) buttons.elementAt(i);
			
			for (int j = 0; j < use.length; j++) {
				if (card.code == use[j]) buttons.removeElementAt(i);
			}
		}
	}
	
	public final byte[] collectCheckedIds() {
		Vector check = new Vector();
		
		for (int i = 0; i < buttons.size(); i++) {
			Card card;
			
			if ((card = (Card) buttons.elementAt(i)).selected) check.addElement(card);
		}
		
		byte[] selected = new byte[check.size()];
		
		for (int i = 0; i < check.size(); i++) {
			selected[i] = ((Card) check.elementAt(i)).code;
		}
	
		CardRules.sortCards(selected);
		
		return selected;
	}
	
	public final void activateChecked() {
		int i = buttons.size();
		
		while (--i >= 0) if (((Card) buttons.elementAt(i)).selected) ((Card) buttons.elementAt(i)).toggle();
	}
}
