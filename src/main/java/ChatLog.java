/*
 * Shows the room's chat as a scrolling list of messages. Each message is a StoreHelper with a
 * sender name, a label and lines that are already wrapped. setMessages trims the list and
 * recomputes the content height and scroll range. paintContent draws each name and then its lines
 * in the scrolled frame, using the ChatRoom passed in for its player list and label font.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChatLog extends WrappedTextPanel {
	private final ChatRoom room;

	public ChatLog(ChatRoom chatRoom) {
		room = chatRoom;
	}

	public final void setMessages(Vector messages) {
		if (messages == null) return;
		
		/* keep only the latest messages */
		
		font = Fonts.boldFont;
		// Keeps 10 messages, or 25 on screens taller than 320 pixels; the oldest are dropped from
		// the front of the Vector the caller passed in.
		int count = 10;
		
		if (Display2.height > 320) count = 25;
			
		while (messages.size() > count) messages.removeElementAt(0);
		
		items = messages;
		
		int size = items.size();
		
		contentSize.posY = 0;
		
		int i = size;
		
		// Each message adds one header line plus one line per wrapped text line, with lineGap
		// between messages but not after the last one.
		while (--i >= 0) {
			contentSize.posY += Fonts.normalFont.getHeight();
			contentSize.posY += ((StoreHelper) items.elementAt(i)).values.length * Fonts.normalFont.getHeight();
			
			if (i < size - 1) contentSize.posY += lineGap;
		}
		
		if (scrollableY) scrollToBottom();
		
		// This is negative when all the messages fit inside the panel.
		scrollRange = contentSize.posY - height;
	}
	
	private boolean isHost(String name) {
		if (room.players != null) {
			int i = 0;
			
			for (int count = room.players.size(); i < count; ++i) {
				PlayerItem player = (PlayerItem) room.players.elementAt(i);
				
				// A sender counts as host here when a player with that nick has status 3.
				if (player.nick.equals(name) && player.status == 3) return true;
			}
		}
		
		return false;
	}

	public final void paintContent() {
		Graphics g = Display2.graphics;
		
		g.translate(-scrollX, -scrollY);
		
		int messageCount = 0;
		int count = items.size();
		
		for (int i = 0; i < count; i++) {
			messageCount += ((StoreHelper) items.elementAt(i)).values.length;
		}
		
		int lineY = 0;
		
		// Drawing starts 4 pixels higher once the line count nearly fills the screen height,
		// measured in accent-font lines.
		if (messageCount >= Display2.height / (Fonts.accentText.getHeight() + lineGap) - 2) lineY = -4;
		
		for (int i = 0; i < count; i++) {
			StoreHelper info = (StoreHelper) items.elementAt(i);
			boolean local = Dialogs.player.nick.equals(info.name);
			
			if (local) Fonts.accentText.drawText(g, info.name + ": ", 0, lineY, 20);
			else {
				Fonts.boldFont.drawText(g, info.name + ": ", 0, lineY, 20);
				
				// The label is drawn only for other senders, right-anchored inside the padding,
				// and only on screens at least 178 pixels wide.
				if (Display2.width >= 178) {
					room.font.drawText(g, info.label, width - ((padding + margin) << 1), lineY, 24);
				}
			}
			
			lineY += Fonts.normalFont.getHeight();
			
			SmileyText bodyFont = Fonts.normalFont;
			
			if (isHost(info.name)) bodyFont = Fonts.highlightText;
			
			for (int k = 0; k < info.values.length; k++) {
				bodyFont.drawText(g, info.values[k], 0, lineY, 20);
				lineY += Fonts.normalFont.getHeight();
			}
			
			lineY += lineGap;
		}
		
		g.translate(scrollX, scrollY);
	}
}
