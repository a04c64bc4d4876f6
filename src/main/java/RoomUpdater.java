/*
 * Static helpers that apply server updates to the game state. joinRoom hands the table to Dialogs,
 * marks the host's entry ready and clears open speech bubbles. applyEffects applies each result's
 * money and gold change to the local player and to the matching entries in the CaroGameScreen
 * player list. It then shows the results if there are any.
 */
import java.util.Vector;

public final class RoomUpdater {
	public static void joinRoom(int roomId, int tableId, int hostId, int bet, Vector players) {
		Dialogs.joinCaroTable(roomId, tableId, hostId, bet, players);
		
		for (int i = 0; i < players.size(); i++) {
			PlayerItem item;
			
			if ((item = (PlayerItem) players.elementAt(i)).id == hostId) {
				item.ready = true;
			}
		}
		
		SpeechBubble.openBubbles.removeAllElements();
	}

	public static void applyEffects(Vector list) {
		int i = 0;

		while (i < list.size()) {
			PackedItem effect;
			
			if ((effect = (PackedItem) list.elementAt(i)).playerId == Dialogs.player.id) {
				Dialogs.player.addChips(effect.moneyChange);
				
				int gold;
				
				// Gold is floored at zero; e.g. 50 plus a change of -80 gives 0.
				if ((gold = Dialogs.player.gold + effect.levelChange) < 0) gold = 0;
				
				Dialogs.player.setGold(gold);
			}
			
			for (int j = 0; j < CaroGameScreen.getInstance().players.size(); ++j) {
				PlayerItem entry;
				if (effect.playerId == (entry = (PlayerItem) CaroGameScreen.getInstance().players.elementAt(j)).id) {
					effect.label = entry.nick;
					
					effect.count = entry.count;
					
					// The gold change as an integer percentage of goldSplit.second; e.g. 30 of 200
					// gives 15.
					effect.levelPercent = effect.levelChange * 100 / entry.goldSplit.second;
					
					int gold;
					
					if ((gold = entry.gold + effect.levelChange) < 0) gold = 0;
					
					entry.setGold(gold);
					entry.addChips(effect.moneyChange);
				}
			}

			i++;
		}

		if (list.size() > 0) Dialogs.showResults(list);
	}
}
