/*
 * Routes incoming packets by id to the session model. Id 99 goes to a PacketHandler3 that shares
 * the same SessionController. Id 98 reads a category byte and decodes lists and records into model
 * calls. Id 96 reads a command and a subcommand byte and stores received images in ImageCache.
 * Other ids are ignored, and an IOException ends decoding of that packet; each list reaches the
 * model only after all of it is read, so a truncated list changes nothing.
 */
import java.io.IOException;
import java.util.Vector;

public final class PacketHandler5 implements MessageHandler {
	public SessionController model;
	private PacketHandler3 subDispatcher;

	public PacketHandler5() {
		// The sub-dispatcher gets the same model, so packets sent to it and to this class update
		// one shared session.
		this.model = new SessionController();
		this.subDispatcher = new PacketHandler3(this.model);
	}

	public final void handle(DataPacket packet) {
		switch (packet.id) {
		case 99:
			this.subDispatcher.handlePacket(packet);
			break;
		case 98:
			try {
				byte category = packet.getDataInput().readByte();
				switch (category) {
				case 15:
					handleBag(packet);
					break;
				case 7:
					byte subCategory = packet.getDataInput().readByte();
					// Subcategories 1 and 2 use the same record layout (room id, name, an int cut
					// to a short, locked flag) but feed setSellItems and setOwnedItems; 90 and 91
					// share the top-list layout.
					if (subCategory == 1) {
						int listCount = packet.getDataInput().readInt();
						Vector roomItems = new Vector();
						for (int i = 0; i < listCount; i++) {
							RoomEntry entry = new RoomEntry();
							entry.roomId = packet.getDataInput().readInt();
							entry.roomName = packet.getDataInput().readUTF();
							entry.playerCount = (short) packet.getDataInput().readInt();
							entry.locked = packet.getDataInput().readBoolean();
							roomItems.addElement(entry);
						}
						this.model.setSellItems(roomItems);
					} else if (subCategory == 2) {
						handleItemList(packet);
					} else if (subCategory == 90 || subCategory == 91) {
						handleTopList(packet);
					}
					break;
				case 18:
					handleWarehouse(packet);
					break;
				case 5:
					// Fields arrive in this order: id, name, then three ints passed as stole,
					// kindly and glory.
					int playerId = packet.getDataInput().readInt();
					String playerName = packet.getDataInput().readUTF();
					int stole = packet.getDataInput().readInt();
					int kindly = packet.getDataInput().readInt();
					int glory = packet.getDataInput().readInt();
					this.model.showFriendInfo(	playerId, playerName, stole, kindly, glory);
					break;
				default:
					break;
				}

			} catch (IOException ignored) {
			}
			break;
		case 96:
			try {
				// Both bytes are read before the switch, so the subcommand is consumed even for
				// commands that are ignored.
				int command = packet.getDataInput().readByte();
				int subCommand = packet.getDataInput().readByte();
				switch (command) {
				case 10:
					handlePicture(packet, subCommand);
					break;
				default:
					break;
				}
			} catch (IOException localIOException) {
			}
			break;
		default:
			break;
		}
	}

	private void handleBag(DataPacket packet) {
		try {
			// 120 carries a count followed by id, name, kind byte and amount per entry; 91 carries
			// one text for SessionController.showMessage.
			byte subType = packet.getDataInput().readByte();
			switch (subType) {
			case 120:
				Vector list = new Vector();
				int count = packet.getDataInput().readInt();
				for (int i = 0; i < count; i++) {
					PlayerInfo info = new PlayerInfo();
					info.id = packet.getDataInput().readInt();
					info.name = packet.getDataInput().readUTF();
					info.kind = packet.getDataInput().readByte();
					info.amount = packet.getDataInput().readInt();
					list.addElement(info);
				}
				this.model.showBag(list);
				break;
			case 91:
				String message = packet.getDataInput().readUTF();
				SessionController.showMessage(message);
				break;
			default:
				break;
			}
		} catch (IOException e) {
		}
	}

	public final void handlePicture(DataPacket packet, int subCommand)
			throws IOException {
		// 2 stores an icon by id; 1 stores an image keyed by id and a category byte. In both cases
		// the bytes follow as a length-prefixed block.
		switch (subCommand) {
		case 2:
			int iconId = packet.getDataInput().readInt();
			ImageCache.storeIcon(iconId, readBytes(packet));
			break;
		case 1:
			int storeId = packet.getDataInput().readInt();
			byte category = packet.getDataInput().readByte();
			byte[] imageData = readBytes(packet);
			ImageCache.storePlantImage(storeId, category, imageData);
			break;
		default:
			break;
		}
	}

	// length-prefixed byte block
	private static byte[] readBytes(DataPacket packet) throws IOException {
		// A length of 0 yields an empty array.
		int length = packet.getDataInput().readInt();
		byte[] buffer = new byte[length];
		packet.getDataInput().read(buffer);
		return buffer;
	}

	private void handleWarehouse(DataPacket packet) {
		try {
			// 92 reports one result code, 93 a result id with status and action, and 120 a counted
			// list of entries.
			byte subType = packet.getDataInput().readByte();
			switch (subType) {
			case 92:
				int result = packet.getDataInput().readInt();
				this.model.onTransactionResult(result);
				break;
			case 93:
				int resultId = packet.getDataInput().readInt();
				int status = packet.getDataInput().readInt();
				int action = packet.getDataInput().readInt();
				this.model.onTransactionResultRefresh(resultId, status, action);
				break;
			case 120:
				Vector warehouseItems = new Vector();
				int count = packet.getDataInput().readInt();
				for (int i = 0; i < count; i++) {
					PlayerStatus player = new PlayerStatus();
					player.id = packet.getDataInput().readInt();
					player.name = packet.getDataInput().readUTF();
					player.quantity = packet.getDataInput().readInt();
					player.sellPrice = packet.getDataInput().readInt();
					// Each entry from this list is marked with state 1 before it reaches the
					// model.
					player.state = 1;
					warehouseItems.addElement(player);
				}
				this.model.showWarehouse(warehouseItems);
				break;
			default:
				break;
			}

		} catch (IOException localIOException) {
		}
	}

	private void handleItemList(DataPacket packet) throws IOException {
		int listCount = packet.getDataInput().readInt();
		Vector roomItems = new Vector();
		for (int i = 0; i < listCount; i++) {
			RoomEntry entry = new RoomEntry();
			entry.roomId = packet.getDataInput().readInt();
			entry.roomName = packet.getDataInput().readUTF();
			entry.playerCount = (short) packet.getDataInput().readInt();
			entry.locked = packet.getDataInput().readBoolean();
			roomItems.addElement(entry);
		}
		this.model.setOwnedItems(roomItems);
	}

	private void handleTopList(DataPacket packet) throws IOException {
		int listCount = packet.getDataInput().readInt();
		Vector tableList = new Vector();
		tableList.removeAllElements();
		for (int i = 0; i < listCount; i++) {
			RoomEntry entry = new RoomEntry();
			entry.roomId = packet.getDataInput().readInt();
			entry.roomName = packet.getDataInput().readUTF();
			// Unlike the room lists, each top-list record carries a long and then two ints (max
			// players, then player count), with no locked flag.
			entry.lastSeen = packet.getDataInput().readLong();
			entry.maxPlayers = packet.getDataInput().readInt();
			entry.playerCount = packet.getDataInput().readInt();
			tableList.addElement(entry);
		}
		this.model.setTradeItems(tableList);
	}
}
