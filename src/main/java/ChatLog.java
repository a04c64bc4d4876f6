import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChatLog extends WrappedTextPanel {
	private final ChatRoom room;

	public ChatLog(ChatRoom value) {
		room = value;
	}

	public final void setMessages(Vector value) {
		if (value == null) return;
		
		/* keep only the latest messages */
		
		font = Fonts.boldFont;
		int count = 10;
		
		if (Display2.height > 320) count = 25;
			
		while (value.size() > count) value.removeElementAt(0);
		
		messages = value;
		
		int size = messages.size();
		
		contentSize.height = 0;
		
		int i = size;
		
		while (--i >= 0) {
			contentSize.height += Fonts.normalFont.getHeight();
			contentSize.height += ((StoreHelper) messages.elementAt(i)).values.length * Fonts.normalFont.getHeight();
			
			if (i < size - 1) contentSize.height += lineGap;
		}
		
		if (scrollableY) scrollToBottom();
		
		scrollRange = contentSize.height - height;
	}
	
	private boolean isHost(String name) {
		if (room.players != null) {
			int i = 0;
			
			for (int count = room.players.size(); i < count; ++i) {
				PlayerItem player = (PlayerItem) room.players.elementAt(i);
				
				if (player.nick.equals(name) && player.status == 3) return true;
			}
		}
		
		return false;
	}

	public final void paintContent() {
		Graphics g = Display2.graphics;
		
		g.translate(-scrollX, -scrollY);
		
		int messageCount = 0;
		int count = messages.size();
		
		for (int i = 0; i < count; i++) {
			messageCount += ((StoreHelper) messages.elementAt(i)).values.length;
		}
		
		int tmpY = 0;
		
		if (messageCount >= Display2.height / (Assets.accentText.getHeight() + lineGap) - 2) tmpY = -4;
		
		for (int i = 0; i < count; i++) {
			StoreHelper info = (StoreHelper) messages.elementAt(i);
			boolean local = Dialogs.player.name.equals(info.name);
			
			if (local) Assets.accentText.drawText(g, info.name + ": ", 0, tmpY, 20);
			else {
				Fonts.boldFont.drawText(g, info.name + ": ", 0, tmpY, 20);
				
				if (Display2.width >= 178) {
					room.font.drawText(g, info.label, width - ((padding + margin) << 1), tmpY, 24);
				}
			}
			
			tmpY += Fonts.normalFont.getHeight();
			
			SmileyText bodyFont = Fonts.normalFont;
			
			if (isHost(info.name)) bodyFont = Assets.highlightText;
			
			for (int k = 0; k < info.values.length; k++) {
				bodyFont.drawText(g, info.values[k], 0, tmpY, 20);
				tmpY += Fonts.normalFont.getHeight();
			}
			
			tmpY += lineGap;
		}
		
		g.translate(scrollX, scrollY);
	}
}
