/*
 * Decodes one server packet. A leading type byte selects a case, which reads that case's fields in
 * a fixed order from the packet's data input and applies them to the game room screen, the seat
 * updater or the current player. Many cases act only when the packet's room and table ids match
 * those of the GameRoomScreen instance, so packets for other tables are read and then dropped. Any
 * exception raised while reading or applying is swallowed, and unknown type bytes are ignored.
 */
import java.util.Vector;

public final class PacketHandler2
  implements MessageHandler
{
  private SeatUpdater roomState = new SeatUpdater();

  public final void handle(DataPacket packet)
  {
    try
	{
		// Reading the type byte first leaves the stream at the case's own fields, so every read
		// below must follow the field order of that packet type exactly.
		switch (packet.getDataInput().readByte()) {
		case 8: {
			int roomId = packet.getDataInput().readInt();
			int tableId = packet.getDataInput().readInt();
			int hostId = packet.getDataInput().readInt();
			int bet = packet.getDataInput().readInt();
			Vector players = new Vector();
			// Seats are read until the input runs out, so the packet length sets the seat count.
			// An id of -1 is an empty seat with no further fields, while any other id is followed
			// by nick, chips, score, gold and ready.
			while (packet.getDataInput().available() > 0) {
				PlayerItem player = new PlayerItem();
				player.id = packet.getDataInput().readInt();
				if (player.id == -1) {
					// empty seat
					player.nick = "";
				} else {
					player.nick = packet.getDataInput().readUTF();
					player.setChips(packet.getDataInput().readLong());
					player.score = packet.getDataInput().readInt();
					player.setGold(packet.getDataInput().readInt());
					player.ready = packet.getDataInput().readBoolean();
					// The local player's chip and gold totals are updated from their own seat
					// record.
					if (player.id == Dialogs.player.id) {
						Dialogs.player.setChips(player.chips);
						Dialogs.player.setGold(player.gold);
					}
				}
				players.addElement(player);
			}
			SeatUpdater.updateSeats(roomId, tableId, hostId, bet, players);
			break;
		}

		case 9: {
			int roomId = packet.getDataInput().readInt();
			int tableId = packet.getDataInput().readInt();
			int playerId = packet.getDataInput().readInt();
			String message = packet.getDataInput().readUTF();

			if (GameRoomScreen.getInstance().roomId == roomId && GameRoomScreen.getInstance().tableId == tableId)
			{
				GameRoomScreen.getInstance();
				GameRoomScreen.showSeatMessage(playerId, message);
			}
			break;
		}

		case 11: {
			int roomId = packet.getDataInput().readInt();
			int tableId = packet.getDataInput().readInt();
			int playerId = packet.getDataInput().readInt();
			if (GameRoomScreen.getInstance().roomId == roomId && GameRoomScreen.getInstance().tableId == tableId) {
				GameRoomScreen.getInstance().removePlayer(playerId);
				GameRoomScreen.getInstance().onKicked(playerId);
			}
			break;
		}

		case 12: {
			PlayerItem player = new PlayerItem();
			int seat = packet.getDataInput().readInt();
			player.id = packet.getDataInput().readInt();
			player.nick = packet.getDataInput().readUTF();
			player.setChips(packet.getDataInput().readLong());
			player.score = packet.getDataInput().readInt();
			player.setGold(packet.getDataInput().readInt());
			// A player who has just taken a seat always starts as not ready.
			player.ready = false;
			GameRoomScreen.getInstance().setPlayer(seat, player);
			break;
		}

		case 14: {
			int playerId = packet.getDataInput().readInt();
			int hostId = packet.getDataInput().readInt();
			// A running game is ended with a notice before the leaving player is removed; after
			// that the host is reassigned and all ready flags are cleared.
			if (GameRoomScreen.getInstance().gameStarted) {
				GameRoomScreen.getInstance().endGame(TextResources.lookup("opponentQuit"));
			}
			GameRoomScreen.getInstance().removePlayer(playerId);
			GameRoomScreen.getInstance().setHost(hostId);
			GameRoomScreen.getInstance().clearReady();
			break;
		}

		case 16: {
			int playerId = packet.getDataInput().readInt(); //User ID
			boolean ready = packet.getDataInput().readBoolean(); //Ready status

			// When the ready change belongs to the local player, the current screen is dismissed
			// before the flag is applied.
			if (playerId == Dialogs.player.id) {
				((BaseScreen) Display2.getCurrent()).dismiss();
			}
			GameRoomScreen.getInstance().setPlayerReady(playerId, ready);
			break;
		}

		case 19: {
			int roomId = packet.getDataInput().readInt();
			int tableId = packet.getDataInput().readInt();
			int bet = packet.getDataInput().readInt();
			if (GameRoomScreen.getInstance().roomId == roomId && GameRoomScreen.getInstance().tableId == tableId)
			{
				GameRoomScreen.getInstance().setBet(bet);
			}
			break;
		}

		case 20: {
			int roomId = packet.getDataInput().readInt();
			int tableId = packet.getDataInput().readInt();
			int turnTime = packet.getDataInput().readInt();
			int firstPlayerId = packet.getDataInput().readInt();

			// The last two ints are read inside the argument list. Java evaluates arguments left
			// to right, so they are the fifth and sixth ints after the type byte.
			SeatUpdater.startGame(tableId, roomId, firstPlayerId, turnTime, packet.getDataInput().readInt(), packet.getDataInput().readInt());
			break;
		}

		case 21: {
			int roomId = packet.getDataInput().readInt();
			int tableId = packet.getDataInput().readInt();
			int playerId = packet.getDataInput().readInt();
			byte from = packet.getDataInput().readByte();
			byte to = packet.getDataInput().readByte();
			int nextPlayerId = packet.getDataInput().readInt();
			int playTime = packet.getDataInput().readInt();

			if (GameRoomScreen.getInstance().tableId == tableId && GameRoomScreen.getInstance().roomId == roomId)
			{
				PlayerItem player = GameRoomScreen.getInstance().getPlayer(playerId);
				// The mover's play time is updated only if that player is found at this table.
				if (player != null) {
					player.playTime = playTime;
				}
				GameRoomScreen.getInstance().onRemoteFire(playerId, from, to, nextPlayerId);
			}
			break;
		}

		case 22: {
			int roomId = packet.getDataInput().readInt();
			int tableId = packet.getDataInput().readInt();
			int winnerId = packet.getDataInput().readInt();
			byte from = packet.getDataInput().readByte();
			byte to = packet.getDataInput().readByte();
			if (GameRoomScreen.getInstance().roomId == roomId && GameRoomScreen.getInstance().tableId == tableId)
			{
				// The final move is replayed with -1 as the next player before the game is ended.
				GameRoomScreen.getInstance().onRemoteFire(winnerId, from, to, -1);
				GameRoomScreen.getInstance().endGame(null);
				GameRoomScreen.getInstance().clearReady();
				
				Dialogs.player.gameOver = true;
				// The won flag is true only when the local player's id equals the winner id.
				if (winnerId == Dialogs.player.id)
					GameRoomScreen.getInstance().won = true;
				else
					GameRoomScreen.getInstance().won = false;
			}
			break;
		}

		case 23:
		case 27: {
			int roomId = packet.getDataInput().readInt();
			int tableId = packet.getDataInput().readInt();
			int loser = packet.getDataInput().readInt();
			// Types 23 and 27 share one layout, and the local player wins whenever they are not
			// the named loser; for example, loser 42 with local id 7 gives won true.
			if (GameRoomScreen.getInstance().tableId == tableId && GameRoomScreen.getInstance().roomId == roomId)
			{
				GameRoomScreen.getInstance().endGame(null);
				GameRoomScreen.getInstance().clearReady();
				// the result's notice (won or lost) as after a general taken
				GameRoomScreen.getInstance().won = loser != Dialogs.player.id;
				Dialogs.player.gameOver = true;
			}
			break;
		}

		case 24: {
			int roomId = packet.getDataInput().readInt();
			int tableId = packet.getDataInput().readInt();
			if (GameRoomScreen.getInstance().tableId == tableId && GameRoomScreen.getInstance().roomId == roomId)
			{
				GameRoomScreen.getInstance().confirmDraw();
			}
			break;
		}

		case 25: {
			int roomId = packet.getDataInput().readInt();
			int tableId = packet.getDataInput().readInt();
			if (GameRoomScreen.getInstance().tableId == tableId && GameRoomScreen.getInstance().roomId == roomId)
			{
				GameRoomScreen.getInstance().endGame(TextResources.lookup("gameDraw"));
				GameRoomScreen.getInstance().clearReady();
				// A draw leaves gameOver false, unlike the win and loss cases.
				Dialogs.player.gameOver = false;
			}
			break;
		}

		case 26: {
			int roomId = packet.getDataInput().readInt();
			int tableId = packet.getDataInput().readInt();
			if (GameRoomScreen.getInstance().tableId == tableId && GameRoomScreen.getInstance().roomId == roomId)
			{
				GameRoomScreen.showNotice(TextResources.lookup("oppNotAgree"));
			}
			break;
		}

		case 37: {
			Vector results = new Vector();
			// Result records are read until the input runs out. Each record is a result byte
			// followed by the player id, the level change and the money change.
			while (packet.getDataInput().available() > 0) {
				PackedItem item = new PackedItem();
				item.result = packet.getDataInput().readByte();
				item.playerId = packet.getDataInput().readInt();
				item.levelChange = packet.getDataInput().readInt();
				item.moneyChange = packet.getDataInput().readInt();

				results.addElement(item);
			}
			SeatUpdater.applyResults(results);
			break;
		}

		case 40:
			// The rest of the packet is handed to the dispatcher as it is.
			PacketDispatcher.getInstance();
			PacketDispatcher.showBattleRecord(packet);
			return;

		default:
			return;
		}

	}
	catch (Exception e)
	{
	}
  }

  /**
   * Creates one instance when the class loads and keeps no reference to it.
   */
  static
  {
    new PacketHandler2();
  }
}
