/*
 * Decodes one table-game server message per call. The first byte selects the command, the fields
 * are read in a fixed order from the packet's data stream, and the result goes to a
 * ServerMessageHandler2 callback. Because reads are sequential, field order must match the sender
 * exactly. Any exception, such as a truncated packet, is swallowed, so a bad message is dropped
 * with no callback. Unknown commands are ignored.
 */
import java.util.Vector;

public final class PacketHandler implements MessageHandler {

	private ServerMessageHandler2 handler = new ServerMessageHandler2();

	public final void handle(DataPacket packet) {
		try {
			switch (packet.getDataInput().readByte()) {
				case 49 : {
					int roomId = packet.getDataInput().readInt();
					int boardId = packet.getDataInput().readInt();
					int playerId = packet.getDataInput().readInt();
					int nextPlayerId = packet.getDataInput().readInt();
					boolean newRound = packet.getDataInput().readBoolean();
					handler.onPassed(roomId, boardId, playerId, nextPlayerId, newRound);
					break;
				}
				case 8 : {
					int roomId = packet.getDataInput().readInt();
					int boardId = packet.getDataInput().readInt();
					int hostId = packet.getDataInput().readInt();
					int stake = packet.getDataInput().readInt();
					Vector seats = new Vector();
					// Seats are read until the stream is exhausted, so the seat count comes from
					// the packet length.
					while (packet.getDataInput().available() > 0) {
						ButtonRow seat = new ButtonRow();
						seat.id = packet.getDataInput().readInt();
						// Id -1 marks an empty seat, which carries no further fields.
						if (seat.id == -1)
							seat.setNick("");
						else {
							seat.setNick(packet.getDataInput().readUTF());
							long coins = packet.getDataInput().readLong();
							seat.setChips(coins);
							int level = packet.getDataInput().readInt();
							seat.score = level;
							int money = packet.getDataInput().readInt();
							seat.setGold(money);
							boolean ready = packet.getDataInput().readBoolean();
							seat.ready = ready;
							// Needs Dialogs.player to be set; otherwise the exception is swallowed
							// and the whole table-joined message is lost.
							if (seat.id == Dialogs.player.id) {
								Dialogs.player.setChips(seat.chips);
								Dialogs.player.setGold(seat.gold);
							}
						}
						seats.addElement(seat);
					}
					handler.onTableJoined(roomId, boardId, hostId, stake, seats);
					break;
				}
				case 12 : {
					ButtonRow seat = new ButtonRow();
					int seatIndex = packet.getDataInput().readInt();
					seat.id = packet.getDataInput().readInt();
					seat.setNick(packet.getDataInput().readUTF());
					long coins = packet.getDataInput().readLong();
					seat.setChips(coins);
					int level = packet.getDataInput().readInt();
					seat.score = level;
					int money = packet.getDataInput().readInt();
					seat.setGold(money);
					// A seat update always arrives not ready and with placement -1.
					seat.ready = false;
					seat.placement = -1;
					handler.onSeatUpdate(seatIndex, seat);
					break;
				}
				case 19 : {
					int roomId = packet.getDataInput().readInt();
					int boardId = packet.getDataInput().readInt();
					int stake = packet.getDataInput().readInt();
					handler.onStakeChanged(roomId, boardId, stake);
					break;
				}
				case 16 : {
					int playerId = packet.getDataInput().readInt();
					boolean ready = packet.getDataInput().readBoolean();
					handler.onReadyChanged(playerId, ready);
					break;
				}
				case 9 : {
					int roomId = packet.getDataInput().readInt();
					int boardId = packet.getDataInput().readInt();
					int playerId = packet.getDataInput().readInt();
					String text = packet.getDataInput().readUTF();
					handler.onTextReceived(roomId, boardId, text, playerId);
					break;
				}
				case 51 : {
					int roomId = packet.getDataInput().readInt();
					int boardId = packet.getDataInput().readInt();
					int playerId = packet.getDataInput().readInt();
					byte place = packet.getDataInput().readByte();
					int level = packet.getDataInput().readInt();
					int chipsDelta = packet.getDataInput().readInt();
					handler.onPlaceTaken(roomId, boardId, playerId, place, level, chipsDelta);
					break;
				}
				case 52 : {
					int roomId = packet.getDataInput().readInt();
					int boardId = packet.getDataInput().readInt();
					int playerId = packet.getDataInput().readInt();
					int amount = packet.getDataInput().readInt();
					String message = packet.getDataInput().readUTF();
					handler.onPointsAwarded(roomId, boardId, playerId, amount, message);
					break;
				}
				case 54 : {
					int roomId = packet.getDataInput().readInt();
					int boardId = packet.getDataInput().readInt();
					String prompt = packet.getDataInput().readUTF();
					handler.onPromptShown(roomId, boardId, prompt);
					break;
				}
				case 53 : {
					int roomId = packet.getDataInput().readInt();
					int boardId = packet.getDataInput().readInt();
					ByteBlock block = new ByteBlock();
					block.playerId = packet.getDataInput().readInt();
					block.cards = new byte[13];
					// The inner catch keeps the callback firing, with cards null if the 13 cards
					// can't be read.
					try {
						for (int i = 0; i < 13; i++)
							block.cards[i] = packet.getDataInput().readByte();
					} catch (Exception ex) {
						block.cards = null;
					}
					handler.onInstantWin(roomId, boardId, block);
					break;
				}
				case 40 :
					// Command 40 passes the whole packet on for PacketDispatcher to parse.
					PacketDispatcher.getInstance();
					PacketDispatcher.showBattleRecord(packet);
					break;
				case 50 : {
					// Room and board ids are read only to skip past them.
					packet.getDataInput().readInt();
					packet.getDataInput().readInt();
					// Without trailing data, the game end is reported with player -1 and no cards.
					if (packet.getDataInput().available() > 0) {
						int playerId = packet.getDataInput().readInt();
						byte[] cards = new byte[packet.getDataInput().readByte()];
						for (int i = 0; i < cards.length; i++)
							cards[i] = packet.getDataInput().readByte();
						handler.onGameEnd(playerId, cards);
					} else
						handler.onGameEnd(-1, (byte[]) null);
					break;
				}
				case 21 : {
					int roomId = packet.getDataInput().readInt();
					int boardId = packet.getDataInput().readInt();
					int playerId = packet.getDataInput().readInt();
					// A one-byte count prefixes the card bytes.
					byte[] cards = new byte[packet.getDataInput().readByte()];
					for (int i = 0; i < cards.length; i++)
						cards[i] = packet.getDataInput().readByte();
					int nextPlayerId = packet.getDataInput().readInt();
					handler.onCardsPlayed(roomId, boardId, playerId, cards, nextPlayerId);
					break;
				}
				case 20 : {
					int roomId = packet.getDataInput().readInt();
					int boardId = packet.getDataInput().readInt();
					byte turnSeconds = packet.getDataInput().readByte();
					Vector cards = new Vector();
					// A deal always carries exactly 13 cards, followed by the first player's id.
					for (int i = 0; i < 13; i++) {
						byte cardValue = packet.getDataInput().readByte();
						cards.addElement(new Card(cardValue));
					}
					int firstPlayerId = packet.getDataInput().readInt();
					handler.onDeal(boardId, roomId, cards, firstPlayerId, turnSeconds);
					break;
				}
				case 14 : {
					int playerId = packet.getDataInput().readInt();
					int hostId = packet.getDataInput().readInt();
					handler.onPlayerLeft(playerId, hostId);
					break;
				}
				case 11 : {
					int roomId = packet.getDataInput().readInt();
					int boardId = packet.getDataInput().readInt();
					int playerId = packet.getDataInput().readInt();
					handler.onKicked(roomId, boardId, playerId);
					break;
				}
			}
		} catch (Exception ex) {
		}
	}

    static {
        new PacketHandler();
    }
}
