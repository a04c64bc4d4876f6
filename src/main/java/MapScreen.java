/*
 * Runs the in-world map scene for the local player. Each update walks the player sprite over
 * walkable tiles, using held arrow keys or the touch drag direction, and steps two camera
 * scrollers toward a point that keeps the player a third of the view in from one side. The same
 * update picks the nearest actor and the overlapping drawable to choose the centre command, and
 * records the walked path, sending it to the server in chunks of about two seconds.
 * paintBackground draws the map, then the draw queue sorted by y and interleaved with map objects,
 * then timed screen effects and the HUD. Commands from buttons, popups and the text field all
 * return through onEvent, which switches on the command id to open button rows, send actions or
 * interactions, or move and remove home items.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MapScreen
extends BaseScreen
implements Callback {
    /**
     * Supplies the tile images, objects, pixel size and walkability test; paintBackground, move
     * and clampCamera read it, so it must be set before those run.
     */
    public GameMap map;
    /**
     * Holds every character on the map, including the player sprite; update advances the others
     * first and the player last, after movement has been applied.
     */
    public ActorList actors;
    /**
     * Pair animations between two characters; update advances each one and drops it once its
     * finished flag is set.
     */
    private Vector interactions;
    /**
     * Icons the player can stand on or select; every one is also placed in drawQueue by
     * addDrawable.
     */
    private Vector drawables;
    /**
     * Characters and drawables painted in ascending y order; its monitor guards the sort and the
     * removals so they don't overlap.
     */
    private final Vector drawQueue;
    /**
     * Closest enabled character within 35 px, recomputed every update; paintBackground draws it
     * with paintIcon instead of onPress.
     */
    public CharacterSprite nearestActor;
    /**
     * First enabled drawable whose bounds overlap the player's, recomputed every update, or null.
     */
    public BobbingIcon nearestDrawable;
    /**
     * View size clipped to the map, so a map smaller than the screen gives a camera range of
     * exactly zero.
     */
    private int viewWidth;
    private int viewHeight;
    public Scroller cameraX;
    public Scroller cameraY;
    /**
     * Value 1 turns on the flicker and spark overlay in paintBackground; the value is also sent
     * with every path.
     */
    public int mode;
    /**
     * Held-direction flags: index 0 up, 1 down, 2 left and 3 right, set from key codes -1 to -4.
     */
    private boolean[] keyHeld;
    private boolean dragging;
    private int dragStartX;
    private int dragStartY;
    /**
     * Direction in the same 0 to 3 encoding as keyHeld, read by update only while dragging is
     * true.
     */
    private int dragDirection;
    /**
     * Player positions recorded since startPath, already thinned of middle points on straight
     * runs.
     */
    private Vector pathPoints;
    private boolean recordingPath;
    private MenuItem selectCmd;
    /**
     * Static, so a home item picked for moving is shared by every MapScreen; while set, arrow keys
     * nudge it instead of walking.
     */
    private static Message selectedHomeItem;
    private long lastAnimTime;
    private int animFrame;
    private MenuItem chatCmd;
    /**
     * Full-screen clip used to skip map objects that fall outside the view.
     */
    private Rect clipRect;
    /**
     * Command id 2 with an empty label, made the centre command when nothing is near; onEvent
     * opens the player's own button row for it.
     */
    private MenuItem emptyCmd;
    /**
     * True while a button row is on screen; stops command 2 from building a second row.
     */
    private boolean buttonsShown;
    /**
     * Layout metrics for the button row: gap between buttons, space above the bottom edge, and the
     * size of each button.
     */
    private int gap;
    private int bottomMargin;
    private int buttonWidth;
    private int buttonHeight;
    private BlinkingIcon btnEmotion;
    private BlinkingIcon btnAssign;
    private BlinkingIcon btnDiary;
    private BlinkingIcon btnTransport;
    private BlinkingIcon btnTakeAway;
    private BlinkingIcon btnCry;
    private BlinkingIcon btnLighting;
    private BlinkingIcon btnSmile;
    private BlinkingIcon btnAngry;
    private BlinkingIcon btnNetpo;
    private BlinkingIcon btnMakeFriend;
    private BlinkingIcon btnAct;
    private BlinkingIcon btnFriendDiary;
    private BlinkingIcon btnInvite;
    private BlinkingIcon btnHandshake;
    private BlinkingIcon btnKiss;
    private BlinkingIcon btnFight;
    private BlinkingIcon btnXaKhoi;
    private ButtonGroup buttonGroup;
    /**
     * Screen effect state set by startEffect: start time, kind (0 none, 1 or 2), duration in
     * seconds, image and current frame.
     */
    private long effectStartTime;
    private int effectType;
    private int effectDuration;
    private Image effectImage;
    private byte effectFrame;
    /**
     * Clearing this stops all walking in update, whatever keys are held or dragged.
     */
    public boolean enabled;
    /**
     * Time of the last pair interaction the player started; startInteraction refuses another
     * within 30 s of it.
     */
    private long lastHitTime;
    private SmileyText hudFont;
    private int hudOffsetY;
    private int hudOffsetX;
    /**
     * Scratch array filled by getBounds with x, y, width and height, reused for each icon so
     * painting allocates nothing.
     */
    private int[] hitBox;
    /**
     * Flicker and spark animation state, advanced in paintBackground only when mode is 1.
     */
    private long lastFlickerTime;
    private int flickerFrame;
    private int blinkCounter;
    private int sparkX;
    private int sparkY;
    /**
     * Spark spots in map coordinates; paintBackground translates the graphics by the camera before
     * drawing them.
     */
    private int[][] sparkPositions;
    private Image flickerImage;
    private Image sparkImage;
    /**
     * Time the current path chunk began; chunks are closed after 2000 ms.
     */
    private long pathStartTime;

    public MapScreen() {
        super(true);
        this.actors = new ActorList();
        this.interactions = new Vector();
        this.drawables = new Vector();
        this.drawQueue = new Vector();
        this.nearestActor = null;
        this.nearestDrawable = null;
        this.cameraX = new Scroller();
        this.cameraY = new Scroller();
        this.keyHeld = new boolean[4];
        this.dragging = false;
        this.pathPoints = new Vector();
        this.recordingPath = false;
        this.animFrame = 0;
        this.gap = 3;
        this.bottomMargin = 27;
        this.buttonWidth = 28;
        this.buttonHeight = 27;
        this.effectType = 0;
        this.enabled = true;
        this.hitBox = new int[4];
        // Four world positions used as the candidate spark spots.
        this.sparkPositions = new int[][]{{623, 34}, {694, 34}, {664, 43}, {735, 43}};
        // Asset init has to run before the buttons below read their icon images from Assets.
        Assets.init();
        // Each button's ok command carries the id that onEvent switches on; labels for the longer
        // ones pass through shortenLabel.
        this.btnEmotion = new BlinkingIcon(this);
        this.btnEmotion.setBounds(0, 0, this.buttonWidth, this.buttonHeight);
        this.btnEmotion.image = Assets.emotionIcon;
        this.btnEmotion.okCommand = new MenuItem(50, TextResources.lookup("emotion"), this);
        this.btnAssign = new BlinkingIcon(this);
        this.btnAssign.setBounds(0, 0, this.buttonWidth, this.buttonHeight);
        this.btnAssign.image = Assets.assignIcon;
        this.btnAssign.okCommand = new MenuItem(51, MapScreen.shortenLabel(TextResources.lookup("assign")), this);
        this.btnDiary = new BlinkingIcon(this);
        this.btnDiary.setBounds(0, 0, this.buttonWidth, this.buttonHeight);
        this.btnDiary.image = Assets.diaryIcon;
        this.btnDiary.okCommand = new MenuItem(52, TextResources.lookup("diary"), this);
        this.btnTransport = new BlinkingIcon(this);
        this.btnTransport.setBounds(0, 0, this.buttonWidth, this.buttonHeight);
        this.btnTransport.image = Assets.transportIcon;
        this.btnTransport.okCommand = new MenuItem(53, MapScreen.shortenLabel(TextResources.lookup("transport")), this);
        this.btnTakeAway = new BlinkingIcon(this);
        this.btnTakeAway.setBounds(0, 0, this.buttonWidth, this.buttonHeight);
        this.btnTakeAway.image = Assets.takeAwayIcon;
        this.btnTakeAway.okCommand = new MenuItem(531, TextResources.lookup("takeAwayTransport"), this);
        this.btnCry = new BlinkingIcon(this);
        this.btnCry.setBounds(0, 0, this.buttonWidth, this.buttonHeight);
        this.btnCry.image = Assets.cryIcon;
        this.btnCry.okCommand = new MenuItem(54, TextResources.lookup("cry"), this);
        this.btnLighting = new BlinkingIcon(this);
        this.btnLighting.setBounds(0, 0, this.buttonWidth, this.buttonHeight);
        this.btnLighting.image = Assets.lightingIcon;
        this.btnLighting.okCommand = new MenuItem(55, TextResources.lookup("lighting"), this);
        this.btnSmile = new BlinkingIcon(this);
        this.btnSmile.setBounds(0, 0, this.buttonWidth, this.buttonHeight);
        this.btnSmile.image = Assets.smileIcon;
        this.btnSmile.okCommand = new MenuItem(56, TextResources.lookup("smile"), this);
        this.btnAngry = new BlinkingIcon(this);
        this.btnAngry.setBounds(0, 0, this.buttonWidth, this.buttonHeight);
        this.btnAngry.image = Assets.angryIcon;
        this.btnAngry.okCommand = new MenuItem(57, TextResources.lookup("angry"), this);
        this.btnNetpo = new BlinkingIcon(this);
        this.btnNetpo.setBounds(0, 0, this.buttonWidth, this.buttonHeight);
        this.btnNetpo.image = Assets.netpoIcon;
        this.btnNetpo.okCommand = new MenuItem(75, TextResources.lookup("netpo"), this);
        this.btnMakeFriend = new BlinkingIcon(this);
        this.btnMakeFriend.setBounds(0, 0, this.buttonWidth, this.buttonHeight);
        this.btnMakeFriend.image = Assets.makeFriendIcon;
        this.btnMakeFriend.okCommand = new MenuItem(58, TextResources.lookup("makeF"), this);
        this.btnAct = new BlinkingIcon(this);
        this.btnAct.setBounds(0, 0, this.buttonWidth, this.buttonHeight);
        this.btnAct.image = Assets.actIcon;
        this.btnAct.okCommand = new MenuItem(59, MapScreen.shortenLabel(TextResources.lookup("act")), this);
        this.btnFriendDiary = new BlinkingIcon(this);
        this.btnFriendDiary.setBounds(0, 0, this.buttonWidth, this.buttonHeight);
        this.btnFriendDiary.image = Assets.friendDiaryIcon;
        this.btnFriendDiary.okCommand = new MenuItem(60, MapScreen.shortenLabel(TextResources.lookup("friendDiary")), this);
        this.btnInvite = new BlinkingIcon(this);
        this.btnInvite.setBounds(0, 0, this.buttonWidth, this.buttonHeight);
        this.btnInvite.image = Assets.inviteIcon;
        this.btnInvite.okCommand = new MenuItem(62, MapScreen.shortenLabel(TextResources.lookup("inviteGoHome")), this);
        this.btnHandshake = new BlinkingIcon(this);
        this.btnHandshake.setBounds(0, 0, this.buttonWidth, this.buttonHeight);
        this.btnHandshake.image = Assets.handshakeIcon;
        this.btnHandshake.okCommand = new MenuItem(63, TextResources.lookup("handshake"), this);
        this.btnKiss = new BlinkingIcon(this);
        this.btnKiss.setBounds(0, 0, this.buttonWidth, this.buttonHeight);
        this.btnKiss.image = Assets.kissIcon;
        this.btnKiss.okCommand = new MenuItem(64, TextResources.lookup("kiss"), this);
        this.btnFight = new BlinkingIcon(this);
        this.btnFight.setBounds(0, 0, this.buttonWidth, this.buttonHeight);
        this.btnFight.image = Assets.fightIcon;
        this.btnFight.okCommand = new MenuItem(65, TextResources.lookup("fight"), this);
        this.btnXaKhoi = new BlinkingIcon(this);
        this.btnXaKhoi.setBounds(0, 0, this.buttonWidth, this.buttonHeight);
        this.btnXaKhoi.image = Assets.xaKhoiIcon;
        this.btnXaKhoi.okCommand = new MenuItem(80, TextResources.lookup("xaKhoi"), this);
        // One full-screen group holds whichever button row is shown; wrapAround lets focus move
        // from the last button back to the first.
        this.buttonGroup = new ButtonGroup(0, 0, Display2.width, Display2.height);
        this.buttonGroup.wrapAround = true;
        this.buttonGroup.wrapAround = true;
        this.viewWidth = Display2.width;
        this.viewHeight = Display2.height;
        // Command id 1 becomes the centre command when an actor and a drawable are both near, so
        // the player can choose between them.
        this.selectCmd = new MenuItem(1, TextResources.lookup("select"), this);
        this.setTextField(new TextField2());
        this.leftCommand = new MenuItem(100, TextResources.lookup("menu"), this);
        this.chatCmd = new MenuItem(201, TextResources.lookup("chat"), this);
        // Touch devices get command 200, which opens a two-item menu of messages and chat; other
        // devices reuse the shared messages command with a shortened label.
        if (Display2.canvas.hasPointerEvents()) {
            this.rightCommand = new MenuItem(200, MapScreen.shortenLabel(TextResources.lookup("message")), this);
        } else {
            this.rightCommand = Dialogs.messagesCommand;
            this.rightCommand.label = MapScreen.shortenLabel(this.rightCommand.label);
        }
        this.clipRect = new Rect(0, 0, Display2.width, Display2.height);
        this.emptyCmd = new MenuItem(2, "", this);
        // Asset loading runs only if it has not already happened.
        if (Assets.loaded == null) {
            Assets.loadAssets();
        }
        this.hudOffsetY = 2;
        this.hudOffsetX = 20;
        this.hudFont = Fonts.normalFont;
        // Screens 128 px wide or less use the small font with a different HUD text offset.
        if (Display2.width <= 128) {
            this.hudFont = Fonts.smallFont;
            this.hudOffsetY = 6;
            this.hudOffsetX = 18;
        }
    }

    // Abbreviates long button labels on narrow screens.
    private static String shortenLabel(String label) {
        // Leaves labels alone on screens wider than 128 px, returning them untrimmed.
        if (Display2.width <= 128) {
            label = label.trim();
            // The trimmed label is compared with the message label both raw and trimmed, because
            // padding on either side would make equals fail.
            if (!label.equals(TextResources.lookup("message")) && !label.equals(TextResources.lookup("message").trim())) {
                // Four known labels get fixed shorter forms; any other label comes back trimmed
                // but otherwise unchanged.
                if (label.equals("Ph\u01b0\u01a1ng ti\u1ec7n")) {
                    return "P.ti\u1ec7n";
                }
                if (label.equals("H\u00e0nh \u0111\u1ed9ng")) {
                    return "H.\u0111\u1ed9ng";
                }
                if (label.equals("M\u1eddi v\u1ec1 nh\u00e0")) {
                    return "M\u1eddi v\u1ec1";
                }
                if (label.equals("Nh\u1eadt k\u00fd b\u1ea1n")) {
                    return "Nh\u1eadt k\u00fd";
                }
                return label;
            }
            return "T.nh\u1eafn";
        }
        return label;
    }

    /**
     * Drops every held direction, so the player stops walking; called on release, pause, popups
     * and auto-triggered drawables.
     */
    public final void clearKeys() {
        for (int i = 0; i < this.keyHeld.length; ++i) {
            this.keyHeld[i] = false;
        }
    }

    /**
     * Sends the chat to the server and also shows it over the player's own sprite at once, without
     * waiting for an echo.
     */
    public final void sendMessage(String text) {
        Network.sendChat(text);
        GameController.playerSprite.say(text);
    }

    /**
     * Lets the base screen handle the key first; after that the key is always consumed, since the
     * method returns true.
     */
    public final boolean handleKey(int type, int keyCode) {
        boolean handled = super.handleKey(type, keyCode);
        if (handled) {
            return true;
        }
        // While a home item is being moved, only presses (type 0) act, shifting it 1 px per press;
        // update then repositions it relative to the player each frame.
        if (selectedHomeItem != null) {
            if (type == 0) {
                switch (keyCode) {
                    case -1: {
                        selectedHomeItem.y--;
                        break;
                    }
                    case -2: {
                        selectedHomeItem.y++;
                        break;
                    }
                    case -3: {
                        selectedHomeItem.x--;
                        break;
                    }
                    case -4: {
                        selectedHomeItem.x++;
                    }
                }
            }
        } else {
            // Type 0 sets the flag and any other type clears it, so a key release stops that
            // direction.
            switch (keyCode) {
                case -1: {
                    this.keyHeld[0] = type == 0;
                    break;
                }
                case -2: {
                    this.keyHeld[1] = type == 0;
                    break;
                }
                case -3: {
                    this.keyHeld[2] = type == 0;
                    break;
                }
                case -4: {
                    this.keyHeld[3] = type == 0;
                }
            }
        }
        return true;
    }

    /**
     * Clears the button row first, then starts an interaction only when there is a nearest actor
     * and neither sprite is blocked.
     */
    private void startInteraction(int interactionType) {
        PairInteraction interaction;
        long now;
        this.resetMenu();
        if (this.nearestActor != null && !GameController.playerSprite.blocked && !this.nearestActor.blocked) {
            // Cooldown: with lastHitTime at 10 000 ms, a call at 35 000 ms returns here, while one
            // at 40 000 ms goes on.
            if ((now = System.currentTimeMillis()) - this.lastHitTime < 30000) {
                return;
            }
            this.lastHitTime = now;
            // The server is told before the checks below, so the pendingDirection test can return
            // after the action is already sent.
            Network.sendAction(this.nearestActor.id, interactionType);
            interaction = new PairInteraction(this, this, (byte) interactionType, GameController.playerSprite, this.nearestActor);
            // For types 50 and above, the interaction is not queued locally when the player has a
            // non-zero pending direction whose fourth split value is negative.
            if (interactionType >= 50 && Rect.split(GameController.playerSprite.pendingDirection)[3] < 0 && GameController.playerSprite.pendingDirection != 0) {
                return;
            }
            // Type 5 shifts the player's extraFlag by the size of the opponent's: a lower value
            // loses it and a higher one gains it, so 3 against -4 gives 7, while equal values mark
            // a tie.
            if (interactionType == 5) {
                if (GameController.playerSprite.extraFlag < this.nearestActor.extraFlag) {
                    GameController.playerSprite.extraFlag -= Math.abs(this.nearestActor.extraFlag);
                } else if (GameController.playerSprite.extraFlag > this.nearestActor.extraFlag) {
                    GameController.playerSprite.extraFlag += Math.abs(this.nearestActor.extraFlag);
                } else {
                    interaction.tie = true;
                }
            }
            this.interactions.addElement(interaction);
        }
    }

    /**
     * Object rows hold the image index, x, base y and a y offset; the cull box is centred on x
     * with its bottom at y plus the offset.
     */
    private void drawObject(int index, Rect clip, int camX, int camY) {
        int[] size;
        short[] entry = this.map.objects[index];
        if (clip.intersects(entry[1] - ((size = this.map.objectSizes[entry[0]])[0] >> 1) - camX, entry[2] - size[1] + entry[3] - camY, size[0], size[1])) {
            // Anchor 33 is HCENTER | BOTTOM in MIDP Graphics, matching the box tested just above.
            Display2.graphics.drawImage(this.map.tileImages[entry[0]], entry[1] - camX, entry[2] + entry[3] - camY, 33);
        }
    }

    /**
     * Takes the draw-queue lock so the sprite can't be removed while paintBackground is sorting or
     * drawing the queue.
     */
    public final void removeActor(CharacterSprite sprite) {
        synchronized (this.drawQueue) {
            this.actors.remove(sprite);
            this.drawQueue.removeElement(sprite);
        }
    }

    /**
     * Draws from the camera position taken once at entry, so every layer in this frame uses the
     * same scroll even if the scrollers move meanwhile.
     */
    public final void paintBackground() {
        int camX = this.cameraX.position;
        int camY = this.cameraY.position;
        int objCount = this.map.objects.length;
        this.map.draw(camX, camY, false);
        synchronized (this.drawQueue) {
            int i = 0;
            // Exchange sort into ascending y: each pair (i, j > i) is swapped when the earlier one
            // is lower on screen, for O(n²) compares each frame.
            while (i < this.drawQueue.size() - 1) {
                int j = i + 1;
                while (j < this.drawQueue.size()) {
                    BobbingIcon icon = (BobbingIcon)this.drawQueue.elementAt(i);
                    BobbingIcon other = (BobbingIcon)this.drawQueue.elementAt(j);
                    if (icon.y > other.y) {
                        this.drawQueue.setElementAt(other, i);
                        this.drawQueue.setElementAt(icon, j);
                    }
                    ++j;
                }
                ++i;
            }
            int objIndex = 0;
            int drawIndex = 0;
            this.drawQueue.elementAt(0);
            // Interleave map objects and sprites by their y so nearer ones are drawn on top.
            while (objIndex < objCount && drawIndex < this.drawQueue.size()) {
                BobbingIcon icon = (BobbingIcon)this.drawQueue.elementAt(drawIndex);
                // Merges by y: an object whose base y is above the next sprite is drawn first. The
                // layering is right only when map.objects is itself in ascending y.
                if (this.map.objects[objIndex][2] < icon.y) {
                    this.drawObject(objIndex, this.clipRect, camX, camY);
                    ++objIndex;
                    continue;
                }
                icon.getBounds(this.hitBox);
                // Sprites outside the view rectangle are skipped, but drawIndex still advances
                // past them.
                if (Rect.intersects(camX, camY, this.viewWidth, this.viewHeight, this.hitBox[0], this.hitBox[1], this.hitBox[2], this.hitBox[3])) {
                    if (this.nearestActor == icon || this.nearestDrawable == icon) {
                        icon.paintIcon(camX, camY);
                    } else {
                        icon.onPress(camX, camY);
                    }
                }
                ++drawIndex;
            }
            int k;
            // Whatever is left of either list after the merge is drawn in order, objects first.
            for (k = objIndex; k < objCount; ++k) {
                this.drawObject(k, this.clipRect, camX, camY);
            }
            for (k = drawIndex; k < this.drawQueue.size(); ++k) {
                BobbingIcon icon;
                icon = (BobbingIcon)this.drawQueue.elementAt(k);
                icon.getBounds(this.hitBox);
                if (Rect.intersects(camX, camY, this.viewWidth, this.viewHeight, this.hitBox[0], this.hitBox[1], this.hitBox[2], this.hitBox[3])) {
                    if (this.nearestActor == icon || this.nearestDrawable == icon) {
                        icon.paintIcon(camX, camY);
                        continue;
                    }
                    icon.onPress(camX, camY);
                }
            }
        }
        // Mode 1 overlay; both images are loaded lazily on first use, and a load failure is
        // swallowed.
        if (this.mode == 1) {
            if (this.flickerImage == null) {
                try {
                    this.flickerImage = ResourceLoader.loadImage("/common", 36);
                    this.sparkImage = ResourceLoader.loadImage("/common", 1);
                } catch (Exception e) {}
            }
            long now = System.currentTimeMillis();
            // Steps every 150 ms: the flicker cycles through 9 frames and the blink counter
            // through 10, so a spark roll happens about every 1.5 s.
            if (now - this.lastFlickerTime > 150L) {
                this.flickerFrame = ++this.flickerFrame % 9;
                this.blinkCounter = ++this.blinkCounter % 10;
                if (this.blinkCounter == 0) {
                    // A roll above 75 shows a spark at spot roll % 4, for example roll 86 picks
                    // spot 2; any lower roll hides it by zeroing sparkY.
                    int roll = NumUtil.randomBelow(100);
                    this.sparkY = 0;
                    if (roll > 75) {
                        int pos = roll % 4;
                        this.sparkX = this.sparkPositions[pos][0];
                        this.sparkY = this.sparkPositions[pos][1];
                    }
                }
                this.lastFlickerTime = now;
            }
            Display2.graphics.translate(- camX, - camY);
            // Frames 0 to 8 use source column frame / 3 × 26 (0, 26 or 52), and the destination y
            // of 10, 9 or 8 makes the sprite bob.
            Display2.graphics.drawRegion(this.flickerImage, this.flickerFrame / 3 * 26, 0, 26, 47, 0, 417, 10 - this.flickerFrame % 3, 0);
            if (this.sparkY != 0) {
                Display2.graphics.drawImage(this.sparkImage, this.sparkX, this.sparkY, 0);
            }
            // Undoes the camera translation so the later layers draw in screen coordinates.
            Display2.graphics.translate(camX, camY);
        }
        if (this.effectType != 0) {
            if (this.effectType == 1) {
                // Tiles the screen with 24 px cells: at 240 × 320 that is 11 columns by 14 rows.
                // Each cell is offset by its index so neighbours show different frames.
                int cols = Display2.width / 24 + 1;
                int rows = Display2.height / 24 + 1;
                int cell = 0;
                while (cell < cols * rows) {
                    int row = cell / cols;
                    int col = cell % cols;
                    int frame = (cell + this.effectFrame) % 3;
                    Display2.graphics.drawRegion(this.effectImage, 0, frame * 24, 24, 24, 0, col * 24, row * 24, 0);
                    ++cell;
                }
                this.effectFrame = (byte)((this.effectFrame + 1) % 3);
            }
            if (this.effectType == 2) {
                // Rows 72 px tall scroll down by effectFrame, which wraps at 72 and so fits in a
                // byte. The camera offset keeps the pattern tied to the map.
                int rowCount = Display2.height / 72 + 2;
                int colCount = Display2.width / 24 + 2;
                int row = 0;
                while (row < rowCount) {
                    int col = 0;
                    while (col < colCount) {
                        Display2.graphics.drawImage(this.effectImage, col * 24 - this.cameraX.position % 24 - this.cameraX.position / 24, this.effectFrame - 72 + row * 72 - this.cameraY.position % 72 - this.cameraY.position / 72, 0);
                        ++col;
                    }
                    ++row;
                }
                this.effectFrame = (byte)(++this.effectFrame % 72);
            }
            // The effect turns itself off once its duration in seconds has passed, for example
            // after 5000 ms for duration 5.
            if (System.currentTimeMillis() - this.effectStartTime >= (long)(this.effectDuration * 1000)) {
                this.effectType = 0;
            }
        }
        // Unread-message flags blink, visible on 39 of every 50 frames; each shown flag pushes the
        // next one right by its width plus 15 px.
        if (FriendScreen.newMessages != null && Display2.frameCounter % 50 > 10) {
            int nextX = 1;
            if (FriendScreen.newMessages[0]) {
                Display2.graphics.drawImage(Assets.flagIcon1, 1, 20, 0);
                nextX = 1 + (Assets.flagIcon1.getWidth() + 15);
            }
            if (FriendScreen.newMessages[1]) {
                Display2.graphics.drawImage(Assets.flagIcon2, nextX, 20, 0);
                nextX += Assets.flagIcon2.getWidth() + 15;
            }
            if (FriendScreen.newMessages[2]) {
                Display2.graphics.drawImage(Assets.flagIcon3, nextX, 20, 0);
            }
        }
        this.hudFont.drawText(Display2.graphics, Dialogs.player.nick, this.hudOffsetX, this.hudOffsetY, 0);
        // HUD avatar: 14 px frames from a strip, with animFrame stepped 0 to 4 by update every 100
        // ms.
        Display2.graphics.drawRegion(Assets.animSheet, this.animFrame * 14, 0, 14, 14, 0, 2, 2, 0);
        // Anchor 17 is HCENTER | TOP, so the score box and its text are centred 62 px from the
        // right edge.
        Display2.graphics.drawImage(Assets.hudBar, Display2.width - 62, 1, 17);
        Fonts.normalFont.drawText(Display2.graphics, Dialogs.player.scoreText, Display2.width - 62, 4, 17);
        // Centres the two 6 px bars in the HUD bar: for a 30 px tall bar, barY is (30 - 12) >> 1 =
        // 9.
        int barY = Assets.hudBar.getHeight() - 12 >> 1;
        Display2.graphics.setColor(13421772);
        Display2.graphics.fillRect(Display2.width - 48 - 2, barY, 48, 6);
        Display2.graphics.fillRect(Display2.width - 48 - 2, barY + 6, 48, 6);
        Display2.graphics.setColor(38874);
        int energyWidth = 0;
        // Experience bar: with the level starting at 100, the next at 200 and 150 earned, the fill
        // is 50 × 45 / 100 = 22 px; a zero span leaves it empty.
        if (Dialogs.player.nextLevelExperience - ((PlayerItem)Dialogs.player).levelExperience != 0) {
            energyWidth = (Dialogs.player.experience - ((PlayerItem)Dialogs.player).levelExperience) * 45 / (Dialogs.player.nextLevelExperience - ((PlayerItem)Dialogs.player).levelExperience);
        }
        Display2.graphics.fillRect(Display2.width - 48, barY, energyWidth, 6);
        Display2.graphics.setColor(16754748);
        // Second bar fills 45 px in proportion statusA / statusB.
        Display2.graphics.fillRect(Display2.width - 48, barY + 6, Dialogs.player.statusA * 45 / Dialogs.player.statusB, 6);
        Display2.graphics.setColor(0);
        Display2.graphics.drawRect(Display2.width - 48 - 2, barY, 48, 6);
        Display2.graphics.drawRect(Display2.width - 48 - 2, barY + 6, 48, 6);
        Display2.graphics.setColor(16777215);
        Display2.graphics.drawRect(Display2.width - 48 - 2 + 1, barY + 1, 46, 4);
        Display2.graphics.drawRect(Display2.width - 48 - 2 + 1, barY + 6 + 1, 46, 4);
        int bubbleIdx = 0;
        // Speech bubbles are ticked from paint, so they advance only while this screen is
        // painting.
        while (bubbleIdx < SpeechBubble.openBubbles.size()) {
            ((SpeechBubble)SpeechBubble.openBubbles.elementAt(bubbleIdx)).tick();
            ++bubbleIdx;
        }
    }

    /**
     * Closes every open speech bubble at once.
     */
    public final void clearOverlays() {
        SpeechBubble.openBubbles.removeAllElements();
    }

    // 0 = up, 1 = down, 2 = left, 3 = right, along the dominant axis.
    private static int directionTo(int x1, int y1, int x2, int y2) {
        int dir;
        int dx;
        int dy = y1 - y2;
        // Ties go to the vertical axis: dx 5 and dy -5 give 0.
        if (Math.abs(dx = x1 - x2) > Math.abs(dy)) {
            if (dx < 0) {
                dir = 2;
            } else {
                dir = 3;
            }
        } else if (dy < 0) {
            dir = 0;
        } else {
            dir = 1;
        }
        return dir;
    }

    /**
     * A press on open map sets the walk direction from the player's screen position toward the
     * touch point; a press on a dialog or widget cancels walking.
     */
    public final boolean onPress(int px, int py) {
        super.onPress(px, py);
        if (activeDialog == null && this.pressedItem == null) {
            // Example: the player at screen (100, 150) and a touch at (100, 60) give dy -90 and
            // direction 0, up.
            this.dragDirection = MapScreen.directionTo(px, py, GameController.playerSprite.x - this.cameraX.position, GameController.playerSprite.y - this.cameraY.position);
            this.dragStartX = px;
            this.dragStartY = py;
            this.dragging = true;
        } else {
            this.dragging = false;
        }
        return true;
    }

    /**
     * While dragging, a move of more than 5 px on either axis retargets the direction along the
     * stroke and resets the reference point, so small jitter is ignored.
     */
    public final boolean onDrag(int px, int py) {
        super.onDrag(px, py);
        if (activeDialog == null && this.pressedItem == null) {
            if (Math.abs(px - this.dragStartX) > 5 || Math.abs(py - this.dragStartY) > 5) {
                this.dragDirection = MapScreen.directionTo(px, py, this.dragStartX, this.dragStartY);
                this.dragStartX = px;
                this.dragStartY = py;
                this.dragging = true;
            }
        } else {
            this.dragging = false;
        }
        return true;
    }

    /**
     * Any release stops both key-driven and drag-driven walking.
     */
    public final boolean onRelease(int px, int py) {
        super.onRelease(px, py);
        this.clearKeys();
        this.dragging = false;
        return true;
    }

    /**
     * Runs one frame. The order matters: animations, then movement and camera target, then the
     * nearest targets and centre command, then path recording, then the player, scroll, home item
     * and interactions, and last the base screen.
     */
    public final void update() {
        int hBound = GameController.scene.map.pixelWidth;
        this.viewWidth = hBound < Display2.width ? hBound : Display2.width;
        hBound = GameController.scene.map.pixelHeight;
        this.viewHeight = hBound < Display2.height ? hBound : Display2.height;
        CharacterSprite player = GameController.playerSprite;
        int prevState = player.state;
        long now = System.currentTimeMillis();
        // The HUD avatar frame steps at most once per 100 ms, whatever the frame rate.
        if (now - this.lastAnimTime > 100) {
            this.animFrame = (this.animFrame + 1) % 5;
            this.lastAnimTime = now;
        }
        int i = 0;
        while (i < this.actors.size()) {
            CharacterSprite sprite = this.actors.getAt(i);
            if (sprite != GameController.playerSprite) {
                sprite.update(now);
            }
            ++i;
        }
        for (int j = 0; j < this.drawables.size(); ++j) {
            BobbingIcon icon = (BobbingIcon)this.drawables.elementAt(j);
            icon.update(now);
        }
        int dir = this.dragDirection;
        // A stale dragDirection is ignored when no drag is active.
        if (!this.dragging) {
            dir = -1;
        }
        boolean moved = false;
        // Priority chain: up beats down, down beats left, and left beats right; when enabled is
        // false every branch falls through and nothing moves.
        if (!this.keyHeld[0] && dir != 0 || !this.enabled) {
            if (!this.keyHeld[1] && dir != 1 || !this.enabled) {
                if (!this.keyHeld[2] && dir != 2 || !this.enabled) {
                    if ((this.keyHeld[3] || dir == 3) && this.enabled) {
                        this.move(3);
                        moved = true;
                        this.centerCamera(1);
                    }
                } else {
                    this.move(2);
                    moved = true;
                    this.centerCamera(0);
                }
            } else {
                this.move(1);
                moved = true;
                // Vertical moves keep the camera on the side the player faces; left puts the
                // player two-thirds across and right one-third.
                if (GameController.playerSprite.isFacingRight()) {
                    this.centerCamera(0);
                } else {
                    this.centerCamera(1);
                }
            }
        } else {
            this.move(0);
            moved = true;
            if (GameController.playerSprite.isFacingRight()) {
                this.centerCamera(0);
            } else {
                this.centerCamera(1);
            }
        }
        // Distance is measured from a point 5 px behind the player's facing side, using squared
        // distance so no square root is needed.
        int bestDist = 1000000000;
        int checkX = GameController.playerSprite.isFacingRight() ? GameController.playerSprite.x - 5 : GameController.playerSprite.x + 5;
        int bestIdx = -1;
        i = 0;
        while (i < this.actors.size()) {
            int dist;
            CharacterSprite candidate = this.actors.getAt(i);
            if (candidate != GameController.playerSprite && candidate.enabled && (dist = (candidate.x - checkX) * (candidate.x - checkX) + (candidate.y - GameController.playerSprite.y) * (candidate.y - GameController.playerSprite.y)) < bestDist) {
                bestDist = dist;
                bestIdx = i;
            }
            ++i;
        }
        // 1225 is 35 squared: an actor 30 px across and 10 px down scores 900 + 100 = 1000 and is
        // chosen, while one 36 px away is not.
        if (bestDist <= 1225 && bestIdx >= 0 && bestIdx < this.actors.size()) {
            this.nearestActor = this.actors.getAt(bestIdx);
        } else {
            this.nearestActor = null;
        }
        this.nearestDrawable = null;
        i = 0;
        while (i < this.drawables.size()) {
            BobbingIcon candidate = (BobbingIcon)this.drawables.elementAt(i);
            if (candidate.enabled && GameController.playerSprite.currentBounds.intersects(candidate.currentBounds)) {
                this.nearestDrawable = candidate;
                break;
            }
            ++i;
        }
        // Both near gives the chooser command; otherwise the command of whichever is near, or
        // emptyCmd, which opens the player's own buttons.
        if (this.nearestActor != null && this.nearestDrawable != null) {
            this.centerCommand = this.selectCmd;
        } else if (this.nearestActor != null) {
            this.centerCommand = this.nearestActor.command;
        } else if (this.nearestDrawable != null) {
            this.centerCommand = this.nearestDrawable.command;
        } else {
            this.centerCommand = this.emptyCmd;
        }
        // Walking onto a focused drawable fires its command once, and pressed stops it repeating
        // until the player walks off and pressed is cleared.
        if (moved) {
            for (int k = 0; k < this.drawables.size(); ++k) {
                MenuItem[] args;
                BobbingIcon icon = (BobbingIcon)this.drawables.elementAt(k);
                if (GameController.playerSprite.currentBounds.intersects(icon.currentBounds)) {
                    if (!icon.focused || icon.pressed) continue;
                    args = new MenuItem[]{icon.command};
                    this.clearKeys();
                    icon.command.listener.onEvent(args);
                    icon.pressed = true;
                    break;
                }
                if (!icon.focused) continue;
                icon.pressed = false;
            }
        } else {
            // Standing still resets the player's timer and still updates the camera target from
            // the facing side.
            player.resetTimer(-1L);
            if (player.isFacingRight()) {
                this.centerCamera(0);
            } else {
                this.centerCamera(1);
            }
        }
        if (moved) {
            // A path starts when the player moves from state 0 and none is being recorded; while
            // recording, chunks older than 2000 ms are sent and a new one begins.
            if (prevState == 0 && !this.recordingPath) {
                this.startPath();
            } else if (this.recordingPath) {
                if (now - this.pathStartTime >= 2000) {
                    this.sendPath();
                    this.startPath();
                } else {
                    IntPoint current = new IntPoint(GameController.playerSprite.x, GameController.playerSprite.y, 0);
                    // Drop the middle point when three consecutive points lie on one straight segment.
                    if (this.pathPoints.size() >= 2) {
                        IntPoint previous = (IntPoint)this.pathPoints.elementAt(this.pathPoints.size() - 2);
                        IntPoint last = (IntPoint)this.pathPoints.elementAt(this.pathPoints.size() - 1);
                        // Example: (10, 20), (10, 25) and (10, 30) share x and run in order, so
                        // (10, 25) is dropped; a turn at (12, 30) would keep it.
                        boolean sameHorizontal = previous.x == last.x && last.x == current.x && (previous.y <= last.y && last.y <= current.y || current.y <= last.y && last.y <= previous.y);
                        boolean sameVertical = previous.y == last.y && last.y == current.y && (previous.x <= last.x && last.x <= current.x || current.x <= last.x && last.x <= previous.x);
                        if (sameHorizontal || sameVertical) {
                            this.pathPoints.removeElement(last);
                        }
                    }
                    this.pathPoints.addElement(current);
                }
            }
        } else if (this.recordingPath && now - this.pathStartTime > 2000) {
            this.sendPath();
        }
        player.update(now);
        this.cameraX.step();
        this.cameraY.step();
        // The item being moved follows the player at 20 px behind the facing side, lifted by its
        // image height so it sits on the player's y.
        if (selectedHomeItem != null) {
            selectedHomeItem.x = player.x + (player.isFacingRight() ? -20 : 20);
            selectedHomeItem.y = player.y - Assets.getItemImage(selectedHomeItem.imageId).getHeight();
        }
        // Finished interactions are removed in place, and i is stepped back so the element shifted
        // into this slot isn't skipped.
        for (i = 0; i < this.interactions.size(); ++i) {
            PairInteraction pair = (PairInteraction)this.interactions.elementAt(i);
            if (pair.finished) {
                this.interactions.removeElement(pair);
                --i;
                continue;
            }
            pair.update(now);
        }
        super.update();
    }

    /**
     * Begins a new chunk, dropping the points of the previous one.
     */
    private void startPath() {
        this.pathStartTime = System.currentTimeMillis();
        this.recordingPath = true;
        this.pathPoints.removeAllElements();
    }

    /**
     * Closes the chunk with the current position, flattens the points to x0, y0, x1, y1 and so on,
     * and sends them with facing 0 for right and 1 otherwise.
     */
    private void sendPath() {
        this.recordingPath = false;
        this.pathPoints.addElement(new IntPoint(GameController.playerSprite.x, GameController.playerSprite.y, 0));
        if (this.pathPoints.isEmpty()) {
            return;
        }
        // Two ints per point: three points give a 6-element array.
        int[] arr = new int[this.pathPoints.size() << 1];
        int i = 0;
        while (i < this.pathPoints.size()) {
            IntPoint point = (IntPoint)this.pathPoints.elementAt(i);
            arr[i << 1] = point.x;
            arr[(i << 1) + 1] = point.y;
            ++i;
        }
        int facing = GameController.playerSprite.isFacingRight() ? 0 : 1;
        Network.sendPath(this.mode, GameController.playerSprite.id, (byte) facing, arr);
    }

    /**
     * Drawables go into both lists: drawables for proximity and triggering, drawQueue for
     * painting.
     */
    public final void addDrawable(BobbingIcon element) {
        this.drawables.addElement(element);
        this.addToDrawQueue(element);
    }

    /**
     * Only the draw-queue removal needs the lock, since paint iterates drawQueue and not
     * drawables.
     */
    public final void removeDrawable(BobbingIcon element) {
        this.drawables.removeElement(element);
        synchronized (this.drawQueue) {
            this.drawQueue.removeElement(element);
            return;
        }
    }

    /**
     * With instant set, the camera snaps at once to put x a quarter across and y three-quarters
     * down, clamped to the map. With a 320 px view, y 400 gives camera y 160.
     */
    public final void placeActor(CharacterSprite sprite, int x, int y, boolean instant) {
        this.actors.add(sprite);
        if (instant) {
            this.cameraX.position = x - (this.viewWidth >> 2);
            this.cameraY.position = y - (this.viewHeight >> 2) * 3;
            this.cameraX.position = this.clampCamera(this.cameraX.position, true);
            this.cameraY.position = this.clampCamera(this.cameraY.position, false);
        } else {
            // A sprite placed without snapping is left to advance by itself.
            sprite.autoAdvance = true;
        }
        sprite.x = x;
        sprite.y = y;
        this.addToDrawQueue(sprite);
        sprite.visible = true;
    }

    private void addToDrawQueue(BobbingIcon icon) {
        this.drawQueue.addElement(icon);
    }

    /**
     * Keeps the camera in 0 to map size minus view. When the map is no larger than the view,
     * viewWidth equals pixelWidth and the only value is 0.
     */
    private int clampCamera(int value, boolean horizontal) {
        if (horizontal) {
            if (value < 0) {
                value = 0;
            } else if (value > this.map.pixelWidth - this.viewWidth) {
                value = this.map.pixelWidth - this.viewWidth;
            }
        } else if (value < 0) {
            value = 0;
        } else if (value > this.map.pixelHeight - this.viewHeight) {
            value = this.map.pixelHeight - this.viewHeight;
        }
        return value;
    }

    /**
     * Sets only scroll targets, which the scrollers step toward in update. Axis 0 puts the player
     * two-thirds across and axis 1 one-third: with a 240 px view, x - 160 or x - 80.
     */
    private void centerCamera(int axis) {
        int targetX = 0;
        int targetY = 0;
        switch (axis) {
            case 0: {
                // Both axes use the same vertical target, two-thirds down the view.
                targetX = GameController.playerSprite.x - (this.viewWidth / 3 << 1);
                targetY = GameController.playerSprite.y - (this.viewHeight / 3 << 1);
                break;
            }
            case 1: {
                targetX = GameController.playerSprite.x - this.viewWidth / 3;
                targetY = GameController.playerSprite.y - (this.viewHeight / 3 << 1);
            }
        }
        targetX = this.clampCamera(targetX, true);
        targetY = this.clampCamera(targetY, false);
        this.cameraX.target = targetX;
        this.cameraY.target = targetY;
    }

    /**
     * Frees the map images, effect image and all lists, and nulls both scrollers; no update or
     * paint may run on this screen afterwards.
     */
    final void release() {
        int i;
        if (this.map != null) {
            this.map.releaseImages();
            this.map = null;
        }
        this.effectImage = null;
        synchronized (this.drawQueue) {
            this.drawQueue.removeAllElements();
        }
        for (i = 0; i < this.actors.size(); ++i) {
            this.actors.getAt(i);
        }
        this.actors.clear();
        for (i = 0; i < this.drawables.size(); ++i) {
            this.drawables.elementAt(i);
        }
        this.drawables.removeAllElements();
        this.nearestActor = null;
        this.nearestDrawable = null;
        this.cameraX = null;
        this.cameraY = null;
        MidiPlayer.release();
    }

    /**
     * Plays a server-sent state on one actor. Types 50 and above first reset the actor's animation
     * target, and data[3] above 0 sets its pending direction; data needs at least 4 entries.
     */
    public final void applyEffect(int actorId, byte type, int[] data) {
        CharacterSprite sprite;
        if ((sprite = this.actors.findById(actorId)) != null) {
            if (type >= 50) {
                sprite.animation.setTarget(sprite, null, true);
            }
            if (data[3] > 0) {
                sprite.pendingDirection = data[3];
            }
            sprite.animation.setState(type);
        }
    }

    /**
     * Replays an interaction from the server. data[0] of 0 or more means data[1] and data[2] carry
     * both sprites' extraFlag values; either id being unknown drops the whole event.
     */
    public final void showEffect(int actorId, int otherId, byte type, int[] data, String[] texts) {
        CharacterSprite actor;
        CharacterSprite other;
        if ((actor = this.actors.findById(actorId)) == null || (other = this.actors.findById(otherId)) == null) {
            return;
        }
        if (data[0] >= 0) {
            actor.extraFlag = data[1];
            other.extraFlag = data[2];
        }
        if (data[3] > 0) {
            actor.pendingDirection = data[3];
        }
        // A blocked actor still takes the new flags and direction, but no animation is queued.
        if (actor.blocked) {
            return;
        }
        PairInteraction pair = new PairInteraction(this, this, type, actor, other);
        // The server decides the fight: -1 loses, 1 wins, anything else is a tie, applied as in
        // startInteraction.
        if (type == 5) {
            if (data[0] == -1) {
                actor.extraFlag -= Math.abs(other.extraFlag);
            } else if (data[0] == 1) {
                actor.extraFlag += Math.abs(other.extraFlag);
            } else {
                pair.tie = true;
            }
        } else if (type == 50 && texts[0].length() > 0) {
            Toast toast = new Toast();
            toast.show("-1", actor.x - this.cameraX.position, actor.y - 5 - this.cameraY.position);
            this.effects.addElement(toast);
        }
        this.interactions.addElement(pair);
    }

    /**
     * The invocation is an Object[] holding the command and an optional target; the command may be
     * null only for text-field input.
     */
    public final void onEvent(Object invocation) {
        MenuItem command = (MenuItem)((Object[])invocation)[0];
        Object target = ((Object[])invocation).length > 1 ? ((Object[])invocation)[1] : null;
        if (command == null && target == this.textField) {
            // the chat line typed in the screen's text field
            super.onEvent(invocation);
            return;
        }
        // A Message target is remembered as the selected home item before the command runs.
        if (target instanceof Message) {
            selectedHomeItem = (Message)target;
        }
        switch (command.commandId) {
            case 0: {
                Network.logout();
                break;
            }
            // Chooser for an actor and a drawable both being near; it relies on both still being
            // set, as they were when update chose selectCmd.
            case 1: {
                ToggleItem[] items = new ToggleItem[2];
                items[0] = new ToggleItem(new StringBuffer().append(TextResources.lookup("select")).append(" ").append(this.nearestActor.label).toString());
                items[0].okCommand = new MenuItem(101, TextResources.lookup("select"), this);
                items[1] = new ToggleItem(new StringBuffer().append(TextResources.lookup("select")).append(" ").append(this.nearestDrawable.label).toString());
                items[1].okCommand = new MenuItem(102, TextResources.lookup("select"), this);
                GameController.showMenu(GameController.playerSprite, items);
                break;
            }
            // The player's own buttons, plus take-away only when riding a transport.
            case 2: {
                if (this.buttonsShown) break;
                this.resetMenu();
                GameController.chosenActorId = Dialogs.player.id;
                this.buttonsShown = true;
                if (GameController.playerSprite.transportType != 0) {
                    BlinkingIcon[] arr = new BlinkingIcon[]{this.btnEmotion, this.btnAssign, this.btnDiary, this.btnTransport, this.btnTakeAway};
                    this.layoutButtons(arr);
                } else {
                    BlinkingIcon[] arr = new BlinkingIcon[]{this.btnEmotion, this.btnAssign, this.btnDiary, this.btnTransport};
                    this.layoutButtons(arr);
                }
                this.buttonsShown = true;
                break;
            }
            case 15: {
                Dialogs.openSettings();
                break;
            }
            case 20: {
                GameController.enterHouse();
                break;
            }
            case 21: {
                GameController.visitFriendHouse();
                break;
            }
            case 22: {
                Dialogs.openBag(false);
                break;
            }
            case 23: {
                break;
            }
            // Emotion row: one button when transportType is 1, otherwise four expression buttons.
            case 50: {
                this.resetMenu();
                this.resetMenu();
                this.buttonsShown = true;
                if (GameController.playerSprite.transportType == 1) {
                    BlinkingIcon[] arr = new BlinkingIcon[]{this.btnNetpo};
                    this.layoutButtons(arr);
                } else {
                    BlinkingIcon[] arr = new BlinkingIcon[]{this.btnCry, this.btnLighting, this.btnSmile, this.btnAngry};
                    this.layoutButtons(arr);
                }
                break;
            }
            case 51: {
                Dialogs.closeAll();
                Network.checkIn();
                break;
            }
            // Each expression plays locally and sends action -1 with the same state number, which
            // appears to mean no target actor.
            case 52: {
                this.resetMenu();
                GameController.enterHouse();
                break;
            }
            case 53: {
                this.resetMenu();
                Dialogs.openBag(true);
                break;
            }
            case 54: {
                this.resetMenu();
                GameController.playerSprite.animation.setState(1);
                Network.sendAction(-1, 1);
                break;
            }
            case 55: {
                this.resetMenu();
                GameController.playerSprite.animation.setState(2);
                Network.sendAction(-1, 2);
                break;
            }
            case 56: {
                this.resetMenu();
                GameController.playerSprite.animation.setState(3);
                Network.sendAction(-1, 3);
                break;
            }
            case 57: {
                this.resetMenu();
                GameController.playerSprite.animation.setState(4);
                Network.sendAction(-1, 4);
                break;
            }
            case 58: {
                GameController.showFriendRequest();
                this.resetMenu();
                break;
            }
            // Action row for another player: two buttons when transportType is 1, otherwise
            // handshake, kiss and fight, each mapped to an interaction type.
            case 59: {
                this.resetMenu();
                this.resetMenu();
                this.buttonsShown = true;
                if (GameController.playerSprite.transportType == 1) {
                    BlinkingIcon[] arr = new BlinkingIcon[]{this.btnXaKhoi, this.btnNetpo};
                    this.layoutButtons(arr);
                } else {
                    BlinkingIcon[] arr = new BlinkingIcon[]{this.btnHandshake, this.btnKiss, this.btnFight};
                    this.layoutButtons(arr);
                }
                break;
            }
            case 60: {
                Dialogs.closeAll();
                Network.requestDiary(GameController.chosenActorId, 0);
                this.resetMenu();
                break;
            }
            case 62: {
                GameController.inviteChosenActor();
                this.resetMenu();
                break;
            }
            case 63: {
                this.startInteraction(6);
                break;
            }
            case 64: {
                this.startInteraction(7);
                break;
            }
            case 65: {
                this.startInteraction(5);
                break;
            }
            case 66: {
                this.resetMenu();
                break;
            }
            case 75: {
                this.resetMenu();
                Network.sendAction(-1, 51);
                GameController.playerSprite.animation.setTarget(GameController.playerSprite, null, true);
                GameController.playerSprite.animation.setState(51);
                break;
            }
            case 80: {
                this.resetMenu();
                this.startInteraction(50);
                break;
            }
            // Main menu built fresh each time, using shared dialog commands plus settings, logout
            // and exit.
            case 100: {
                Vector items = new Vector();
                items.addElement(Dialogs.helpCommand);
                items.addElement(Dialogs.chatCommand);
                items.addElement(Dialogs.reportCommand);
                items.addElement(Dialogs.supportCommand);
                items.addElement(new MenuItem(15, TextResources.lookup("setting"), this));
                items.addElement(new MenuItem(0, TextResources.lookup("logout"), this));
                items.addElement(new MenuItem(10000, TextResources.lookup("exit"), this));
                this.showMenu(items, 0);
                break;
            }
            // Runs the actor's command with the actor as target, the same shape onEvent expects.
            case 101: {
                this.dismiss();
                if (this.nearestActor != null && this.nearestActor.command != null) {
                    this.nearestActor.command.invoke(new Object[]{this.nearestActor.command, this.nearestActor});
                }
                break;
            }
            case 102: {
                this.dismiss();
                this.nearestDrawable.command.invoke(new Object[]{this.nearestDrawable.command, this});
                break;
            }
            case 200: {
                Vector items = new Vector();
                items.addElement(Dialogs.messagesCommand);
                items.addElement(this.chatCmd);
                this.showMenu(items, 1);
                break;
            }
            // Chat editing starts only when no dialog or pressed widget is active; the typed line
            // comes back to onEvent with a null command.
            case 201: {
                if (this.textField == null || activeDialog != null || this.pressedItem != null) break;
                this.textField.listener = this;
                this.textField.edit();
                break;
            }
            case 202: {
                new FriendScreen().show(1, true);
                break;
            }
            // Sends an item list holding only "0" and clears the player's animation target.
            case 531: {
                this.resetMenu();
                Vector items = new Vector();
                items.addElement("0");
                Dialogs.closeAll();
                Network.sendItems(items);
                GameController.playerSprite.animation.target = null;
                break;
            }
            // Home item actions work only inside the player's own house. With nothing selected it
            // offers remove or move; otherwise it places the selected item, sent as y then x, and
            // clears the selection.
            case 1000: {
                if (GameController.playerSprite.id != GameController.currentHouseId) {
                    Dialogs.showMessage(TextResources.lookup("t6"));
                    selectedHomeItem = null;
                    break;
                }
                if (selectedHomeItem == null) {
                    ToggleItem[] items = new ToggleItem[2];
                    items[0] = new ToggleItem(new MenuItem(1010, TextResources.lookup("sskip"), this));
                    items[1] = new ToggleItem(new MenuItem(1020, TextResources.lookup("move"), this));
                    GameController.showMenu(GameController.playerSprite, items);
                    break;
                }
                Network.sendPlacement(selectedHomeItem.itemId, selectedHomeItem.y, selectedHomeItem.x, true);
                selectedHomeItem.command.label = TextResources.lookup("select");
                selectedHomeItem = null;
                break;
            }
            // Marks the nearest drawable for removal and asks for confirmation; the answer comes
            // back as 1011 or 1012.
            case 1010: {
                selectedHomeItem = (Message)this.nearestDrawable;
                MenuItem yesCmd = new MenuItem(1011, TextResources.lookup("yes"), this);
                MenuItem cancelCmd = new MenuItem(1012, TextResources.lookup("cancel"), this);
                this.addPopup(new MessagePanel(TextResources.lookup("confirmDestroyItem"), null, yesCmd, cancelCmd, 0));
                break;
            }
            // Removal: tells the server with the false flag, takes the item off both draw lists
            // and closes two popup layers.
            case 1011: {
                Network.sendPlacement(selectedHomeItem.itemId, selectedHomeItem.y, selectedHomeItem.x, false);
                this.removeDrawable(selectedHomeItem);
                selectedHomeItem = null;
                this.dismiss();
                this.dismiss();
                break;
            }
            case 1012: {
                selectedHomeItem = null;
                this.dismiss();
                this.dismiss();
                break;
            }
            // Starts moving the nearest drawable, relabelling its command so pressing it again
            // reaches 1000 and places it.
            case 1020: {
                if (selectedHomeItem != null) break;
                this.dismiss();
                selectedHomeItem = (Message)this.nearestDrawable;
                selectedHomeItem.command.label = TextResources.lookup("complete");
                break;
            }
            case 1111: {
                new SettingsScreen().show(1, true);
                break;
            }
            case 10000: {
                Dialogs.exit();
                break;
            }
            default: {
                super.onEvent(invocation);
            }
        }
    }

    /**
     * Restores the normal right command and empties the root and the button group.
     */
    public final void resetMenu() {
        if (Display2.canvas.hasPointerEvents()) {
            this.rightCommand = new MenuItem(200, MapScreen.shortenLabel(TextResources.lookup("message")), this);
        } else {
            this.rightCommand = Dialogs.messagesCommand;
            this.rightCommand.label = MapScreen.shortenLabel(this.rightCommand.label);
        }
        // the removed buttons must not keep the key focus (a popup one of them opened keeps its own)
        if (this.focused != null && this.focused.parent == this.buttonGroup) {
            this.focused = null;
        }
        this.root.clear();
        this.buttonGroup.clear();
        this.buttonsShown = false;
    }

    /**
     * Row for the nearest other player: make-friend appears only when publicMode is false, and act
     * only when the nearest's transportType isn't 1.
     */
    public final void openMenu(boolean publicMode) {
        this.resetMenu();
        this.buttonsShown = true;
        CharacterSprite nearest = GameController.scene.nearestActor;
        if (publicMode) {
            if (nearest.transportType == 1) {
                BlinkingIcon[] arr = new BlinkingIcon[]{this.btnFriendDiary, this.btnInvite};
                this.layoutButtons(arr);
            } else {
                BlinkingIcon[] arr = new BlinkingIcon[]{this.btnAct, this.btnFriendDiary, this.btnInvite};
                this.layoutButtons(arr);
            }
        } else if (nearest.transportType == 1) {
            BlinkingIcon[] arr = new BlinkingIcon[]{this.btnMakeFriend, this.btnFriendDiary, this.btnInvite};
            this.layoutButtons(arr);
        } else {
            BlinkingIcon[] arr = new BlinkingIcon[]{this.btnMakeFriend, this.btnAct, this.btnFriendDiary, this.btnInvite};
            this.layoutButtons(arr);
        }
    }

    /**
     * Lays out a non-empty row centred along the bottom: four buttons take 4 × 28 + 5 × 3 = 127
     * px, so on a 240 px screen the first starts at 56.
     */
    private void layoutButtons(BlinkingIcon[] icons) {
        // While a row is shown the right soft key closes it, through command 66, which calls
        // resetMenu.
        this.rightCommand = new MenuItem(66, TextResources.lookup("close"), this);
        int totalWidth = icons.length * this.buttonWidth + (icons.length + 1) * this.gap;
        int screenX = GameController.playerSprite.x - this.cameraX.position;
        int screenY = GameController.playerSprite.y - this.cameraY.position;
        int startX = Display2.width - totalWidth >> 1;
        int startY = Display2.height - Theme.marginMedium - this.bottomMargin - 5;
        int i = 0;
        while (i < icons.length) {
            // Buttons start at the player's screen position with their resting place set as the
            // target, and only the first one is focused.
            icons[i].x = screenX;
            icons[i].y = screenY;
            icons[i].targetX = startX;
            icons[i].targetY = startY;
            startX += this.gap + this.buttonWidth;
            icons[i].setFocused(i == 0);
            this.buttonGroup.add(icons[i]);
            ++i;
        }
        this.buttonGroup.setActive(true);
        this.root.add(this.buttonGroup);
        // the first button takes the keys now that the row is on the screen
        this.focusWidget(icons[0]);
    }

    /**
     * Checks the tile ahead before stepping; riding transport type 1 tests walkability with tile
     * type 1.
     */
    private void move(int dir) {
        CharacterSprite player = GameController.playerSprite;
        int tileType = 0;
        if (player.transportType == 1) {
            tileType = 1;
        }
        switch (dir) {
            case 0: {
                // Vertical probes use a point 5 px above the feet shifted by the speed; horizontal
                // ones go 8 px past the step, so the sprite stops before touching a blocked tile.
                if (!this.map.isWalkable(player.x, player.y - 5 - player.moveSpeed, (byte) tileType)) break;
                player.moveTo(player.x, player.y - player.moveSpeed);
                break;
            }
            case 1: {
                if (!this.map.isWalkable(player.x, player.y - 5 + player.moveSpeed, (byte) tileType)) break;
                player.moveTo(player.x, player.y + player.moveSpeed);
                break;
            }
            case 2: {
                if (!this.map.isWalkable(player.x - player.moveSpeed - 8, player.y - 5, (byte) tileType)) break;
                player.moveTo(player.x - player.moveSpeed, player.y);
                break;
            }
            case 3: {
                if (!this.map.isWalkable(player.x + player.moveSpeed + 8, player.y - 5, (byte) tileType)) break;
                player.moveTo(player.x + player.moveSpeed, player.y);
            }
        }
    }

    /**
     * Opening a popup stops walking, so a held key doesn't keep the player moving behind it.
     */
    public final void addPopup(PopupWidget popup) {
        super.addPopup(popup);
        this.clearKeys();
    }

    /**
     * Types 1 and 2 load their own image; the frame and start time reset so the duration counts
     * from this call.
     */
    public final void startEffect(byte type, int duration) {
        this.effectDuration = duration;
        if (type == 1) {
            this.effectImage = ResourceLoader.loadImage("/common", 33);
        }
        if (type == 2) {
            this.effectImage = ResourceLoader.loadImage("/common", 37);
        }
        this.effectFrame = 0;
        this.effectStartTime = System.currentTimeMillis();
        this.effectType = type;
    }

    /**
     * Drops held directions on pause, since the release events may never arrive.
     */
    public final void onPause() {
        this.clearKeys();
    }
}
