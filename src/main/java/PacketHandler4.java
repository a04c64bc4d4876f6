/*
 * Decodes one server message about a caro table. It reads a command byte, then that command's
 * fields in order, and applies them to the CaroGameScreen singleton, the local player in Dialogs,
 * or static RoomUpdater methods. Most table commands are applied only when their room and table
 * ids match the ones the screen holds. Any exception while reading or applying is caught and
 * dropped, so a short packet keeps whatever was applied before the failure and skips the rest.
 */
import java.util.Vector;

public final class PacketHandler4 implements MessageHandler {
   private RoomUpdater handler = new RoomUpdater();

   static {
      // The instance built when the class loads is not stored anywhere.
      new PacketHandler4();
   }

   public final void handle(DataPacket packet) {
      try {
          // The stream carries no field markers, so every case must read its fields in exactly the
          // order and widths the sender wrote them.
          byte command = packet.getDataInput().readByte();
          switch (command) {
              // Command 8 (join): room, table, host and bet, then one player record after another
              // until the stream is empty.
              case 8: {
                  int roomId = packet.getDataInput().readInt();
                  int tableId = packet.getDataInput().readInt();
                  int hostId = packet.getDataInput().readInt();
                  int bet = packet.getDataInput().readInt();
                  Vector players = new Vector();
                  while (packet.getDataInput().available() > 0) {
                      PlayerItem player;
                      (player = new PlayerItem()).id = packet.getDataInput().readInt();
                      // An id of -1 marks an empty seat that carries no further fields.
                      if (player.id == -1) {
                          player.nick = "";
                      } else {
                          player.nick = packet.getDataInput().readUTF();
                          player.setChips(packet.getDataInput().readLong());
                          player.score = packet.getDataInput().readInt();
                          player.setGold(packet.getDataInput().readInt());
                          player.ready = packet.getDataInput().readBoolean();
                          // When the record is the local player, chips and gold are copied onto
                          // Dialogs.player so local balances follow the server's values.
                          if (player.id == Dialogs.player.id) {
                              Dialogs.player.setChips(player.chips);
                              Dialogs.player.setGold(player.gold);
                          }
                      }

                      players.addElement(player);
                  }

                  RoomUpdater.joinRoom(roomId, tableId, hostId, bet, players);
                  break;
              }
              // Command 9 shows a chat line only if it is for the table currently held by the
              // screen.
              case 9: {
                  int roomId = packet.getDataInput().readInt();
                  int tableId = packet.getDataInput().readInt();
                  int playerId = packet.getDataInput().readInt();
                  String text = packet.getDataInput().readUTF();
                  if (CaroGameScreen.getInstance().roomId == roomId && CaroGameScreen.getInstance().tableId == tableId) {
                      CaroGameScreen.getInstance();
                      CaroGameScreen.showMessage(playerId, text);
                  }
                  break;
              }
              // Command 11 removes the player before the kick is reported to the screen.
              case 11: {
                  int roomId = packet.getDataInput().readInt();
                  int tableId = packet.getDataInput().readInt();
                  int playerId = packet.getDataInput().readInt();
                  if (CaroGameScreen.getInstance().roomId == roomId && CaroGameScreen.getInstance().tableId == tableId) {
                      CaroGameScreen.getInstance().removePlayer(playerId);
                      CaroGameScreen.getInstance().onKicked(playerId);
                  }
                  break;
              }
              // Command 12 seats a newly arrived player, always as not ready; it has no room or
              // table check.
              case 12: {
                  PlayerItem player = new PlayerItem();
                  int seat = packet.getDataInput().readInt();
                  player.id = packet.getDataInput().readInt();
                  player.nick = packet.getDataInput().readUTF();
                  player.setChips(packet.getDataInput().readLong());
                  player.score = packet.getDataInput().readInt();
                  player.setGold(packet.getDataInput().readInt());
                  player.ready = false;
                  CaroGameScreen.getInstance().setPlayer(seat, player);
                  break;
              }
              // Command 14 (a player leaves): a game in progress is ended with the opponent-quit
              // text first, then the player is removed, the host reassigned and the ready flags
              // reset.
              case 14: {
                  int playerId = packet.getDataInput().readInt();
                  int hostId = packet.getDataInput().readInt();
                  if (CaroGameScreen.getInstance().playing) {
                      CaroGameScreen.getInstance().endGame(TextResources.lookup("opponentQuit"));
                  }
                  CaroGameScreen.getInstance().removePlayer(playerId);
                  CaroGameScreen.getInstance().setHost(hostId);
                  CaroGameScreen.getInstance().resetReady();
                  break;
              }
              // Command 16 sets a player's ready flag; for the local player the screen on top is
              // dismissed first.
              case 16: {
                  int playerId = packet.getDataInput().readInt();
                  boolean isReady = packet.getDataInput().readBoolean();
                  if (playerId == Dialogs.player.id) {
                      ((BaseScreen)Display2.getCurrent()).dismiss();
                  }
                  CaroGameScreen.getInstance().setPlayerReady(playerId, isReady);
                  break;
              }
              // Command 19 changes the bet for the matching table only.
              case 19: {
                  int roomId = packet.getDataInput().readInt();
                  int tableId = packet.getDataInput().readInt();
                  int bet = packet.getDataInput().readInt();
                  if (CaroGameScreen.getInstance().roomId == roomId && CaroGameScreen.getInstance().tableId == tableId) {
                      CaroGameScreen.getInstance().setBet(bet);
                  }
                  break;
              }
              // Command 20 (game start): turn time and the first player's id follow the room and
              // table ids.
              case 20: {
                  int roomId = packet.getDataInput().readInt();
                  int tableId = packet.getDataInput().readInt();
                  int turnTime = packet.getDataInput().readInt();
                  int firstPlayerId = packet.getDataInput().readInt();
                  CaroGameScreen.getInstance();
                  // this flag is read but not used
                  packet.getDataInput().readBoolean();
                  ((BaseScreen) Display2.getCurrent()).dismiss();
                  if (CaroGameScreen.getInstance().tableId == tableId && CaroGameScreen.getInstance().roomId == roomId) {
                      // If some other screen is current, BaseScreen.show is called with null
                      // before the game screen is shown with id 1.
                      if (Display2.current != CaroGameScreen.getInstance()) {
                          BaseScreen.show((BaseScreen)null);
                      }

                      // Open speech bubbles are cleared before the board is restarted.
                      SpeechBubble.openBubbles.removeAllElements();
                      CaroGameScreen.getInstance().startGame(firstPlayerId, turnTime);
                      CaroGameScreen.getInstance().show(1);
                  }
                  break;
              }
              // Command 21 relays a move: the board coordinates are single bytes, followed by the
              // id of the player to move next.
              case 21: {
                  int roomId = packet.getDataInput().readInt();
                  int tableId = packet.getDataInput().readInt();
                  int playerId = packet.getDataInput().readInt();
                  byte x = packet.getDataInput().readByte();
                  byte y = packet.getDataInput().readByte();
                  int nextPlayerId = packet.getDataInput().readInt();
                  if (CaroGameScreen.getInstance().tableId == tableId && CaroGameScreen.getInstance().roomId == roomId) {
                      CaroGameScreen.getInstance().applyRemoteMove(playerId, x, y, nextPlayerId);
                  }
                  break;
              }
              // Command 22 (win): the winner and last move, then a start cell and a step
              // direction, all passed to showResult before the game ends with no message.
              case 22: {
                  int roomId = packet.getDataInput().readInt();
                  int tableId = packet.getDataInput().readInt();
                  int winnerId = packet.getDataInput().readInt();
                  byte x = packet.getDataInput().readByte();
                  byte y = packet.getDataInput().readByte();
                  byte lineX = packet.getDataInput().readByte();
                  byte lineY = packet.getDataInput().readByte();
                  byte dirX = packet.getDataInput().readByte();
                  byte dirY = packet.getDataInput().readByte();
                  if (CaroGameScreen.getInstance().tableId == tableId && CaroGameScreen.getInstance().roomId == roomId) {
                      CaroGameScreen.getInstance().showResult(winnerId, x, y, lineX, lineY, dirX, dirY);
                      CaroGameScreen.getInstance().endGame((String) null);
                      CaroGameScreen.getInstance().resetReady();
                  }
                  break;
              }
              // Command 23 reads a third int and discards it, then ends the game with no message.
              case 23: {
                  int roomId = packet.getDataInput().readInt();
                  int tableId = packet.getDataInput().readInt();
                  packet.getDataInput().readInt();
                  if (CaroGameScreen.getInstance().tableId == tableId && CaroGameScreen.getInstance().roomId == roomId) {
                      CaroGameScreen.getInstance().endGame((String) null);
                      CaroGameScreen.getInstance().resetReady();
                  }
                  break;
              }
              // Command 25 ends the game with the draw text.
              case 25: {
                  int roomId = packet.getDataInput().readInt();
                  int tableId = packet.getDataInput().readInt();
                  if (CaroGameScreen.getInstance().tableId == tableId && CaroGameScreen.getInstance().roomId == roomId) {
                      CaroGameScreen.getInstance().endGame(TextResources.lookup("gameDraw"));
                      CaroGameScreen.getInstance().resetReady();
                  }
                  break;
              }
              // Command 27 has the same layout and handling as command 23.
              case 27: {
                  int roomId = packet.getDataInput().readInt();
                  int tableId = packet.getDataInput().readInt();
                  packet.getDataInput().readInt();
                  if (CaroGameScreen.getInstance().tableId == tableId && CaroGameScreen.getInstance().roomId == roomId) {
                      CaroGameScreen.getInstance().endGame((String) null);
                      CaroGameScreen.getInstance().resetReady();
                  }
                  break;
              }
              // Command 37: per-player result records, each a result byte, player id, level change
              // and money change, read until the stream is empty and applied together.
              case 37: {
                  Vector effects = new Vector();
                  while (packet.getDataInput().available() > 0) {
                      PackedItem item;
                      (item = new PackedItem()).result = packet.getDataInput().readByte();
                      item.playerId = packet.getDataInput().readInt();
                      item.levelChange = packet.getDataInput().readInt();
                      item.moneyChange = packet.getDataInput().readInt();
                      effects.addElement(item);
                  }

                  RoomUpdater.applyEffects(effects);
                  break;
              }
              case 40: {
                  // The packet is passed on with its command byte already consumed.
                  PacketDispatcher.getInstance();
                  PacketDispatcher.showBattleRecord(packet);
                  return;
              }
              // Unknown commands are ignored.
              default:
                  return;
          }
      } catch (Exception e) {
      }
   }
}
