/*
 * Applies chess-table events to the game room. updateSeats joins the table, marks the host ready
 * and clears open speech bubbles. startGame always dismisses the current screen, but only an event
 * for the room's own table and room sets each player's clock, with the host and the others set
 * separately, then starts and shows the game. applyResults adds each result's money and gold
 * changes to the own player and to the matching room players, fills in each result's name, count
 * and level percent, and shows them in a dialog whose OK goes to GameRoomScreen.
 */
import java.util.Vector;

public final class SeatUpdater {
    public static void updateSeats(int roomId, int tableId, int hostId, int bet, Vector players) {
        Dialogs.joinChessTable(roomId, tableId, hostId, bet, players);

        // Only the host is marked ready here; the other players keep the ready flag they came
        // with.
        for (int i = 0; i < players.size(); ++i) {
            PlayerItem player;
            if ((player = (PlayerItem)players.elementAt(i)).id == hostId) {
                player.ready = true;
            }
        }

        SpeechBubble.openBubbles.removeAllElements();
    }

    public static void startGame(int tableId, int roomId, int firstPlayerId, int turnTime, int hostPlayTime, int otherPlayTime) {
        ((BaseScreen)Display2.getCurrent()).dismiss();
        // After the dismiss, an event for another table or room changes nothing else.
        if (GameRoomScreen.getInstance().tableId == tableId && GameRoomScreen.getInstance().roomId == roomId) {
            SpeechBubble.openBubbles.removeAllElements();

            // Clocks are set per player before startGame, so the game begins with the times from
            // the event.
            for(int i = 0; i < GameRoomScreen.getInstance().players.size(); ++i) {
                PlayerItem player;
                if ((player = (PlayerItem)GameRoomScreen.getInstance().players.elementAt(i)).id == GameRoomScreen.getInstance().getHostId()) {
                    player.playTime = hostPlayTime;
                } else {
                    player.playTime = otherPlayTime;
                }
            }

            GameRoomScreen.getInstance().startGame(firstPlayerId, turnTime);
            GameRoomScreen.getInstance().show(0);
        }

    }

    public static void applyResults(Vector results) {
        int i;
        for(i = 0; i < results.size(); ++i) {
            PackedItem item;
            // The own player's totals are changed on Dialogs.player, separately from the room's
            // player list below.
            if ((item = (PackedItem)results.elementAt(i)).playerId == Dialogs.player.id) {
                Dialogs.player.addChips(item.moneyChange);
                int newGold;
                // Gold never drops below 0, whatever the loss.
                if ((newGold = Dialogs.player.gold + item.levelChange) < 0) {
                    newGold = 0;
                }

                Dialogs.player.setGold(newGold);
            }

            for(int j = 0; j < GameRoomScreen.getInstance().players.size(); ++j) {
                PlayerItem player;
                player = (PlayerItem)GameRoomScreen.getInstance().players.elementAt(j);
                if (item.playerId == player.id) {
                    item.label = player.nick;
                    item.count = player.count;
                    // Computed before setGold, so the percent uses the old level's span. Gold 250
                    // gives second = 200 (the loop stops at 2 coins), so a change of 50 gives 50 *
                    // 100 / 200 = 25.
                    item.levelPercent = item.levelChange * 100 / player.goldSplit.second;
                    int newGold;
                    if ((newGold = player.gold + item.levelChange) < 0) {
                        newGold = 0;
                    }

                    player.setGold(newGold);
                    player.addChips(item.moneyChange);
                }
            }
        }

        // No dialog is shown for an empty result list.
        if (results.size() > 0) {
            (Dialogs.showResults(results)).okCommand = new MenuItem(23, "OK", GameRoomScreen.getInstance());
        }

    }

}
