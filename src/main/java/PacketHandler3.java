/*
 * Decodes server messages from a DataPacket's input stream and passes the parsed values to the
 * SessionController given at construction. handlePacket reads a group byte and then, for groups 1,
 * 2 and 5, a sub-type byte. Group 3 goes to handleCatalogue, and sub-type 96 of group 1 goes to
 * loadFriendFarm. Each read consumes the stream in order, so fields must be read in exactly the
 * sender's layout, including values that are read and then discarded. A caught read error drops
 * the rest of the packet.
 */
import java.io.IOException;
import java.util.Vector;

/**
 * Keeps no parsing state between calls. Each packet is parsed from its current read position.
 */
final class PacketHandler3 {
  private SessionController game;
  
  public PacketHandler3(SessionController game) {
    this.game = game;
  }
  
  public final void handlePacket(DataPacket packet) {
    // If the first read fails, b stays 0, which matches no case, so the packet is ignored.
    byte b = 0;
    try {
      b = packet.getDataInput().readByte();
    } catch (IOException e) {
    }
    
    switch (b) {
      case 1:
        try {
          // Sub-types 92 and 93 carry one int each, and 94 carries an x and y pair. An unlisted
          // sub-type leaves the rest of the packet unread.
          switch (packet.getDataInput().readByte()) {
            case 92:
              int idleCommand = packet.getDataInput().readInt();
              game.addLandIfVisiting(idleCommand);
              break;
            case 93:
              int command = packet.getDataInput().readInt();
              game.addLand(command);
              break;
            case 94:
              int x = packet.getDataInput().readInt();
              int y = packet.getDataInput().readInt();
              game.setPosition(x, y);
              break;
            case 96:
              loadFriendFarm(packet);
              break;
            // Uses the same room-and-plot layout that loadFriendFarm parses, but without its -1
            // not-found check or screen dismissal, and the result goes to openOwnFarm.
            case 120:
              RoomEntry room = new RoomEntry();
              room.roomId = packet.getDataInput().readInt();
              room.roomName = packet.getDataInput().readUTF();
              room.maxPlayers = packet.getDataInput().readInt();
              room.level = packet.getDataInput().readInt();
              room.score = packet.getDataInput().readInt();
              room.lastSeen = packet.getDataInput().readLong();
              room.playerCount = packet.getDataInput().readInt();
              // plotCount is a signed byte, so a count above 127 reads as negative and the loop
              // below adds no plots.
              byte plotCount = packet.getDataInput().readByte();
              Vector plots = new Vector();

              for(int i = 0; i < plotCount; ++i) {
                // Each plot record starts with a byte, and an int follows the stamp. Both are read
                // only to advance the stream, and dropping either read would shift every later
                // field.
                packet.getDataInput().readByte();
                Plot plot;
                (plot = new Plot()).stamp = packet.getDataInput().readLong();
                packet.getDataInput().readInt();
                plot.landId = packet.getDataInput().readInt();
                plot.plantId = packet.getDataInput().readInt();
                plot.name = packet.getDataInput().readUTF();
                plot.weeds = packet.getDataInput().readByte();
                plot.fertilizer = packet.getDataInput().readByte();
                plot.pestLevel = packet.getDataInput().readByte();
                plot.healthPercent = packet.getDataInput().readByte();
                plot.wetSeconds = packet.getDataInput().readInt();
                plot.stolen = packet.getDataInput().readByte();
                plot.stolenByMe = packet.getDataInput().readByte();
                plot.quantity = packet.getDataInput().readInt();
                plot.wormsByMe = packet.getDataInput().readByte();
                plot.growthSeconds = packet.getDataInput().readInt();
                plot.totalSeconds = packet.getDataInput().readInt();
                plot.weedsByMe = packet.getDataInput().readByte();
                plot.harvests = packet.getDataInput().readByte();
                // The two local timing fields are set to the moment of receipt before updateGrowth
                // is called, so these assignments must stay ahead of that call.
                plot.elapsedSeconds = 0;
                plot.startTime = System.currentTimeMillis();
                plot.updateGrowth();
                plots.addElement(plot);
              }

              game.openOwnFarm(room, plots);
          }
        } catch (IOException e) {
        }
        break;
      case 2:
        // This group catches Exception rather than IOException, so runtime exceptions thrown
        // inside it, for example from the deal lookups or updatePlot, also end parsing silently.
        try {
          switch (packet.getDataInput().readByte()) {
            case 80:
              // The record order is kind, time and deal id, then one plot record, then a text
              // string. The plot record matches the farm-list layout but lacks the leading byte,
              // the stamp and the spare int.
              byte kind = packet.getDataInput().readByte();
              long time = packet.getDataInput().readLong();
              int dealId = packet.getDataInput().readInt();
              // The id is checked against currentDeal when game.lands.ownFarm is set, and against
              // pendingDeal otherwise. On a mismatch, break leaves the inner switch and the
              // remaining plot bytes are never read.
              if (game.lands.ownFarm) {
                if (this.game.currentDeal.roomId != dealId) {
                  break;
                }
              } else if (game.pendingDeal.roomId != dealId) {
                break;
              }

              Plot plot;
              (plot = new Plot()).landId = packet.getDataInput().readInt();
              plot.plantId = packet.getDataInput().readInt();
              plot.name = packet.getDataInput().readUTF();
              plot.weeds = packet.getDataInput().readByte();
              plot.fertilizer = packet.getDataInput().readByte();
              plot.pestLevel = packet.getDataInput().readByte();
              plot.healthPercent = packet.getDataInput().readByte();
              plot.wetSeconds = packet.getDataInput().readInt();
              plot.stolen = packet.getDataInput().readByte();
              plot.stolenByMe = packet.getDataInput().readByte();
              plot.quantity = packet.getDataInput().readInt();
              plot.wormsByMe = packet.getDataInput().readByte();
              plot.growthSeconds = packet.getDataInput().readInt();
              plot.totalSeconds = packet.getDataInput().readInt();
              plot.weedsByMe = packet.getDataInput().readByte();
              plot.harvests = packet.getDataInput().readByte();
              String text = packet.getDataInput().readUTF();
              game.updatePlot(kind, time, plot, text);
          }
        } catch (Exception e) {
        }
        break;
      case 3:
        handleCatalogue(packet);
        break;
      case 5:
        try {
          switch (packet.getDataInput().readByte()) {
            case 0:
              // The leading int is skipped. The notice type byte arrives after the two strings,
              // but showNotice takes it as its first argument.
              packet.getDataInput().readInt();
              String title = packet.getDataInput().readUTF();
              String body = packet.getDataInput().readUTF();
              byte noticeType = packet.getDataInput().readByte();
              SessionController.showNotice(noticeType, title, body);
          }
        } catch (IOException e) {
        }
    }
    
  }

  /**
   * Parses a visited farm. The current screen is dismissed before anything is read. A room id of
   * -1 means the farm was not found: an info popup with the looked-up message is added and nothing
   * more is read. Otherwise the room fields and plot list follow in the same layout as group 1
   * sub-type 120 and are passed to openFriendFarm. An IOException propagates to the catch in
   * handlePacket.
   */
  private void loadFriendFarm(DataPacket packet) throws IOException {
    ((BaseScreen)Display2.getCurrent()).dismiss();
    RoomEntry room = new RoomEntry();
    room.roomId = packet.getDataInput().readInt();
    if (room.roomId == -1) {
      ((BaseScreen)Display2.getCurrent()).addPopup(game.infoDialog);
      Dialogs.showMessage(TextResources.lookup("notFoundFarm"));
    } else {
      room.roomName = packet.getDataInput().readUTF();
      room.maxPlayers = packet.getDataInput().readInt();
      room.level = packet.getDataInput().readInt();
      room.score = packet.getDataInput().readInt();
      room.lastSeen = packet.getDataInput().readLong();
      // The count is narrowed to short here, while sub-type 120 stores the int unchanged.
      room.playerCount = (short) packet.getDataInput().readInt();
      byte plotCount = packet.getDataInput().readByte();
      Vector plots = new Vector();
      
      for (int i = 0; i < plotCount; i++) {
        packet.getDataInput().readByte();
        Plot plot;
        (plot = new Plot()).stamp = packet.getDataInput().readLong();
        packet.getDataInput().readInt();
        plot.landId = packet.getDataInput().readInt();
        plot.plantId = packet.getDataInput().readInt();
        plot.name = packet.getDataInput().readUTF();
        plot.weeds = packet.getDataInput().readByte();
        plot.fertilizer = packet.getDataInput().readByte();
        plot.pestLevel = packet.getDataInput().readByte();
        plot.healthPercent = packet.getDataInput().readByte();
        plot.wetSeconds = packet.getDataInput().readInt();
        plot.stolen = packet.getDataInput().readByte();
        plot.stolenByMe = packet.getDataInput().readByte();
        plot.quantity = packet.getDataInput().readInt();
        plot.wormsByMe = packet.getDataInput().readByte();
        plot.growthSeconds = packet.getDataInput().readInt();
        plot.totalSeconds = packet.getDataInput().readInt();
        plot.weedsByMe = packet.getDataInput().readByte();
        plot.harvests = packet.getDataInput().readByte();
        plot.elapsedSeconds = 0;
        plot.startTime = System.currentTimeMillis();
        plot.updateGrowth();
        plots.addElement(plot);
      }
      
      game.openFriendFarm(room, plots);
    }
  }
  
  /**
   * Handles group 3. It reads a sub-type byte and builds either a buy result or a list. Each list
   * goes to dispatchList together with that sub-type, so the receiver can tell 121, 122 and 123
   * apart. An IOException ends parsing with nothing dispatched.
   */
  private void handleCatalogue(DataPacket packet) {
    try {
      byte b = packet.getDataInput().readByte();
      // j holds the trailing int of a successful buy in case 94, and the record count in cases 121
      // and 122.
      int j;
      switch (b) {
        case 94:
          boolean bought = packet.getDataInput().readBoolean();
          // After a failed buy no more fields are read, and showBuyResult receives null and 0.
          if (bought) {
            PlayerInfo player;
            (player = new PlayerInfo()).id = packet.getDataInput().readInt();
            player.name = packet.getDataInput().readUTF();
            player.kind = packet.getDataInput().readInt();
            j = packet.getDataInput().readInt();
            game.showBuyResult(bought, player, j);
          } else {
            game.showBuyResult(bought, null, 0);
          }
          break;
        case 121:
          // A count of zero or less leaves the loop empty, and an empty vector is still
          // dispatched.
          j = packet.getDataInput().readInt();
          Vector statuses = new Vector();
          
          for (int i = 0; i < j; i++) {
            PlayerStatus status;
            (status = new PlayerStatus()).id = packet.getDataInput().readInt();
            status.name = packet.getDataInput().readUTF();
            status.level = packet.getDataInput().readInt();
            status.kind = packet.getDataInput().readByte();
            status.price = packet.getDataInput().readInt();
            status.output = packet.getDataInput().readInt();
            status.harvests = packet.getDataInput().readByte();
            status.sellPrice = packet.getDataInput().readInt();
            status.basePrice = packet.getDataInput().readInt();
            status.growTime = packet.getDataInput().readInt();
            status.dealCode = packet.getDataInput().readInt();
            // decodeGrowTime is called only after every field of the record has been read,
            // including growTime.
            status.decodeGrowTime();
            statuses.addElement(status);
          }
          
          game.dispatchList(statuses, b);
          break;
        // Uses the same record layout as case 121, so a change to one loop must be mirrored in the
        // other.
        case 122:
          j = packet.getDataInput().readInt();
          Vector otherStatuses = new Vector();
          
          for (int i = 0; i < j; i++) {
            PlayerStatus status;
            (status = new PlayerStatus()).id = packet.getDataInput().readInt();
            status.name = packet.getDataInput().readUTF();
            status.level = packet.getDataInput().readInt();
            status.kind = packet.getDataInput().readByte();
            status.price = packet.getDataInput().readInt();
            status.output = packet.getDataInput().readInt();
            status.harvests = packet.getDataInput().readByte();
            status.sellPrice = packet.getDataInput().readInt();
            status.basePrice = packet.getDataInput().readInt();
            status.growTime = packet.getDataInput().readInt();
            status.dealCode = packet.getDataInput().readInt();
            status.decodeGrowTime();
            otherStatuses.addElement(status);
          }
          
          game.dispatchList(otherStatuses, b);
          break;
        case 123:
          int count = packet.getDataInput().readInt();
          Vector chats = new Vector();
          
          for (int i = 0; i < count; i++) {
            PlayerChat chat;
            (chat = new PlayerChat()).id = packet.getDataInput().readInt();
            chat.name = packet.getDataInput().readUTF();
            chat.level = packet.getDataInput().readInt();
            chat.kind = packet.getDataInput().readByte();
            chat.price = packet.getDataInput().readInt();
            // Chat records skip one int between price and description. They carry no output,
            // harvests, prices or grow time.
            packet.getDataInput().readInt();
            chat.description = packet.getDataInput().readUTF();
            chats.addElement(chat);
          }
          
          game.dispatchList(chats, b);
      }
    } catch (IOException e) {
    }
    
  }
}
