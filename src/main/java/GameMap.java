/*
 * Loads a tile map from a bundled resource and keeps the record-store copy of extra map images up
 * to date. It also answers walkability queries and paints the visible part of the map. When the
 * class is first used, the app version becomes a map version number, and stale stored data is
 * replaced from the bundled default set. checkMapUpdate instead compares against
 * currentMapVersion, which is set elsewhere, and asks the server for new data. The constructor
 * reads one map file into images, tile layers, per-tile flags and objects. isWalkable,
 * findWalkablePosition and draw read that state, and releaseImages drops it, after which the map
 * can no longer be drawn.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameMap {
	private static int mapVersion;
	public static int currentMapVersion;
	private static int tileSize;
	private int columns;
	private int rows;
	public int pixelWidth;
	public int pixelHeight;
	/**
	 * Eight 2x2 quarter-tile masks, picked by tile flags 1 to 8; a 0 in a quarter means that
	 * quarter is walkable.
	 */
	private static byte[][][] collisionPatterns;
	private int layerCount;
	public Image[] tileImages;
	private byte[][][] tileLayers;
	private byte[][] tileFlags;
	/**
	 * One row per object: image index, x, y and a vertical offset, in that order as read from the
	 * map file.
	 */
	public short[][] objects;
	public int[][] objectSizes;

	static {
		tileSize = 24;
		collisionPatterns = new byte[][][]{{{0, 1}, {0, 1}}, {{0, 0}, {1, 1}}, {{1, 0}, {1, 0}}, {{1, 1}, {0, 0}}, {{0, 1}, {0, 0}}, {{0, 0}, {0, 1}}, {{0, 0}, {1, 0}}, {{1, 0}, {0, 0}}};
		int[] parts = new int[3];
		String version = Dialogs.getVersion();
		// The trailing dot lets the loop find a terminator after the third part; for example
		// "1.2.3." gives parts 1, 2 and 3.
		version = (new StringBuffer()).append(version).append(".").toString();

		for(int i = 0; i < 3; ++i) {
			int dot = version.indexOf('.');
			parts[i] = Integer.parseInt(version.substring(0, dot));
			version = version.substring(dot + 1);
		}

		// "1.2.3" gives 1*100 + 2*10 + 3 = 123, so mapVersion becomes 123000.
		int versionCode = parts[0] * 100 + parts[1] * 10 + parts[2];
		mapVersion = versionCode * 1000;
		checkMapData();
	}

	public static void checkMapData() {
		Integer version = StoreHelper.readInt("mapVer");
		// Stored data counts as stale if the version is missing or older, or if the image store
		// has no record 1.
		if(version == null || version.intValue() < mapVersion || StoreHelper.readRecord("mapDynamicData", 1) == null) {
			loadDefaultMap();
		}

	}

	public static void deleteMapRecords() {
		try {
			if(StoreHelper.readRecord("mapVer", 1) != null) {
				RecordStore.deleteRecordStore("mapVer");
			}

			if(StoreHelper.readRecord("mapDynamicData", 1) != null) {
				RecordStore.deleteRecordStore("mapDynamicData");
			}
		} catch (Exception ignored) { }

	}

	private static void loadDefaultMap() {
		DataInputStream dis = null;
		try {
			// Both stores are dropped first so the new store numbers its records from 1 in file
			// order, which the imageId - 1000 + 1 lookup in the constructor relies on.
			deleteMapRecords();
			InputStream is = (new byte[0]).getClass().getResourceAsStream("/mapDefault.dat");
			dis = new DataInputStream(is);
			int count = dis.readInt();
			RecordStore rs = RecordStore.openRecordStore("mapDynamicData", true);

			for(int i = 0; i < count; ++i) {
				int len = dis.readInt();
				byte[] record = new byte[len];
				dis.readFully(record);
				rs.addRecord(record, 0, record.length);
			}

			rs.closeRecordStore();
			// The version is written only after every record has been added; an exception skips
			// this, so the next check reloads again.
			StoreHelper.writeInt("mapVer", mapVersion);
		} catch (Exception ignored) {}

		try {
			dis.close();
		} catch (Exception ignored) { }
	}

	private static void requestMapDownload() {
		Dialogs.showWaiting(TextResources.lookup("mapDataUpdating"), true);
		Network.requestMapData(currentMapVersion);
	}

	public static void checkMapUpdate() {
		Integer version = StoreHelper.readInt("mapVer");
		// Unlike checkMapData, this compares against the server's currentMapVersion and downloads
		// instead of copying the bundled default.
		if(version == null || version.intValue() < currentMapVersion || StoreHelper.readRecord("mapDynamicData", 1) == null) {
			requestMapDownload();
		}

	}

	public GameMap(int mapId) {
		InputStream is = (new byte[0]).getClass().getResourceAsStream((new StringBuffer()).append("/maps/").append(mapId).append(".dat").toString());
		DataInputStream dis = new DataInputStream(is);

		try {
			byte imageCount = dis.readByte();
			this.tileImages = new Image[imageCount];
			this.objectSizes = new int[imageCount][2];

			int i;
			for(i = 0; i < imageCount; ++i) {
				int imageId;
				// Ids below 1000 index the bundled image pack; 1000 and above name downloaded
				// records, so 1000 reads record 1 and 1003 reads record 4.
				if((imageId = dis.readShort()) < 1000) {
					this.tileImages[i] = ResourceLoader.loadImage("/mapData.dat", imageId);
				} else {
					byte[] record = StoreHelper.readRecord("mapDynamicData", imageId - 1000 + 1);
					this.tileImages[i] = Image.createImage(record, 0, record.length);
				}

				// Widths and heights are cached per image, so draw can place objects without
				// querying the images again.
				this.objectSizes[i][0] = this.tileImages[i].getWidth();
				this.objectSizes[i][1] = this.tileImages[i].getHeight();
			}

			this.columns = dis.readByte();
			this.rows = dis.readByte();
			this.pixelWidth = this.columns * tileSize;
			this.pixelHeight = this.rows * tileSize;
			this.layerCount = dis.readByte();
			// Layers are stored as [layer][row][column] with one byte per tile, and each row is
			// filled by a single readFully.
			this.tileLayers = new byte[this.layerCount][this.rows][this.columns];
			this.tileFlags = new byte[this.rows][this.columns];

			for(i = 0; i < this.layerCount; ++i) {
				for(int j = 0; j < this.rows; ++j) {
					dis.readFully(this.tileLayers[i][j]);
				}
			}

			for(i = 0; i < this.rows; ++i) {
				dis.readFully(this.tileFlags[i]);
			}

			short objectCount = dis.readShort();
			this.objects = new short[objectCount][4];

			for(i = 0; i < objectCount; ++i) {
				this.objects[i][0] = dis.readByte();
				this.objects[i][1] = dis.readShort();
				this.objects[i][2] = dis.readShort();
				this.objects[i][3] = dis.readByte();
			}
		} catch (Exception ignored) {}

		try {
			dis.close();
		} catch (Exception ignored) { }
	}

	/**
	 * Returns false for any point outside the grid. Movement type 0 uses the low six flag bits: 0
	 * is open, 9 is fully blocked, and 1 to 8 select a quarter-tile mask. Movement type 1 only
	 * tests bit 64.
	 */
	public final boolean isWalkable(final int pixelX, final int pixelY, final byte movementType) {
		int subTileX = pixelX / tileSize;
		int subTileY = pixelY / tileSize;
		if(pixelX >= 0 && pixelY >= 0 && subTileX >= 0 && subTileY >= 0 && subTileX < this.columns && subTileY < this.rows) {
			if(movementType == 0) {
				byte flag;
				if((flag = (byte)(this.tileFlags[subTileY][subTileX] & 63)) == 0) {
					return true;
				} else if(flag == 9) {
					return false;
				} else {
					// which quarter of the tile the point lies in
					subTileX = pixelX % tileSize / (tileSize >> 1);
					// With 24-pixel tiles each half is 12 pixels, so x = 30 falls in tile 1, at 30
					// % 24 = 6, which is quarter column 0.
					subTileY = pixelY % tileSize / (tileSize >> 1);
					return collisionPatterns[flag - 1][subTileY][subTileX] == 0;
				}
			} else if(movementType == 1) {
				return (this.tileFlags[subTileY][subTileX] & 64) == 64;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Searches outward in 12-pixel rings, up to 29 * 12 = 348 pixels, trying up, right, down, left
	 * and then the four diagonals, and moves pos to the first walkable point. If nothing is found,
	 * pos stays unchanged. Step 0 has offset 0 and only repeats the first check.
	 */
	public final void findWalkablePosition(final int[] pos) {
		if(this.isWalkable(pos[0], pos[1], (byte)1)) {
			return;
		}

		int step = 0;
		while(true) {
			if(step < 30) {
				int offset;
				if(this.isWalkable(pos[0], pos[1] - (offset = step * tileSize >> 1), (byte)1)) {
					pos[1] -= offset;
					break;
				}

				if(this.isWalkable(pos[0] + offset, pos[1], (byte)1)) {
					pos[0] += offset;
					break;
				}

				if(this.isWalkable(pos[0], pos[1] + offset, (byte)1)) {
					pos[1] += offset;
					break;
				}

				if(this.isWalkable(pos[0] - offset, pos[1], (byte)1)) {
					pos[0] -= offset;
					break;
				}

				if(this.isWalkable(pos[0] - offset, pos[1] - offset, (byte)1)) {
					pos[0] -= offset;
					pos[1] -= offset;
					break;
				}

				if(this.isWalkable(pos[0] + offset, pos[1] - offset, (byte)1)) {
					pos[0] += offset;
					pos[1] -= offset;
					break;
				}

				if(this.isWalkable(pos[0] + offset, pos[1] + offset, (byte)1)) {
					pos[0] += offset;
					pos[1] += offset;
					break;
				}

				if(!this.isWalkable(pos[0] - offset, pos[1] + offset, (byte)1)) {
					++step;
					continue;
				}

				pos[0] -= offset;
				pos[1] += offset;
				break;
			}
			break;
		}

	}

	public final void draw(final int scrollX, final int scrollY, final boolean drawObjects) {
		Display2.graphics.setColor(16777215);
		Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
		// Only tiles overlapping the screen are drawn; the extra 2 on the end indices covers
		// partly visible tiles at both edges, and the ends are clamped to the grid.
		int startX = scrollX / tileSize;
		int startY = scrollY / tileSize;
		if(startX < 0) {
			startX = 0;
		}

		if(startY < 0) {
			startY = 0;
		}

		int endY = startY + Display2.height / tileSize + 2;
		int endX = startX + Display2.width / tileSize + 2;
		if(endY > this.rows) {
			endY = this.rows;
		}

		if(endX > this.columns) {
			endX = this.columns;
		}

		// The translation lets tiles and objects be drawn at world coordinates; it is undone at
		// the end so later drawing is not shifted.
		Display2.graphics.translate(-scrollX, -scrollY);

		int i;
		for(i = 0; i < this.layerCount; ++i) {
			for(int y = startY; y < endY; ++y) {
				for(int x = startX; x < endX; ++x) {
					if(this.tileLayers[i][y][x] > 0) {
						// The high nibble of a tile byte picks the image and the low nibble picks
						// a 1-based 24-pixel column; 0x23 draws image 2 from x = 48. Only positive
						// bytes are drawn.
						Display2.graphics.drawRegion(this.tileImages[this.tileLayers[i][y][x] >> 4], ((this.tileLayers[i][y][x] & 15) - 1) * tileSize, 0, tileSize, tileSize, 0, x * tileSize, y * tileSize, 0);
					}
				}
			}
		}

		if(drawObjects) {
			Rect screenRect = new Rect(0, 0, Display2.width, Display2.height);
			Display2.graphics.setColor(16711680);

			for(i = 0; i < this.objects.length; ++i) {
				// The culling test uses screen coordinates: a box w wide centered on x, whose
				// bottom sits at y plus the offset, matching the bottom-center anchor (33 =
				// HCENTER | BOTTOM) used in the drawImage below.
				if(screenRect.intersects(this.objects[i][1] - (this.objectSizes[this.objects[i][0]][0] >> 1) - scrollX, this.objects[i][2] - this.objectSizes[this.objects[i][0]][1] + this.objects[i][3] - scrollY, this.objectSizes[this.objects[i][0]][0], this.objectSizes[this.objects[i][0]][1])) {
					Display2.graphics.drawImage(this.tileImages[this.objects[i][0]], this.objects[i][1], this.objects[i][2] + this.objects[i][3], 33);
				}
			}
		}

		Display2.graphics.translate(scrollX, scrollY);
	}

	/**
	 * After this call, draw and isWalkable can no longer run on this map, because the arrays they
	 * index are gone.
	 */
	final void releaseImages() {
		for(int i = 0; i < this.tileImages.length; ++i) {
			this.tileImages[i] = null;
		}

		this.tileLayers = null;
		this.tileFlags = null;
		this.objects = null;
		this.objectSizes = null;
	}
}
