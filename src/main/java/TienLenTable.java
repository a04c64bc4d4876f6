/*
 * Runs one card-table screen for up to four seats. It keeps the players vector, the local hand,
 * the cards last played and a set of soft commands, and it turns server events into drawn state.
 * Server-facing methods such as initTable, startRound, applyPlay, setTableCards, setPlacement and
 * removePlayer write shared fields like seatOrder, turnPlayerId, turnDeadline and playedCards.
 * update() reads those fields each frame to pick commands and to skip an expired local turn, and
 * paint() reads them to draw every seat rotated so the local player sits at the bottom. players is
 * null after construction, so initTable, or an assignment to players, has to come before any
 * method that indexes it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance is kept in Dialogs.tableScreen through getInstance. It acts as the Callback for all
 * of its own MenuItems, so every command it builds comes back through onEvent.
 */
public final class TienLenTable
extends BaseScreen
implements Callback {
    /**
     * Set to true by startRound and back to false by resetRound. It switches update() between
     * in-round commands (fire, skip, quick select) and lobby commands (start, ready, board menu),
     * and it switches paint() between placement marks and lobby markers.
     */
    boolean inRound;
    /**
     * Holds one ButtonRow per table slot, indexed by slot. A slot with id -1 is empty:
     * removePlayer blanks a slot this way instead of removing it, so slot indexes and seatOrder
     * stay valid.
     */
    public Vector players;
    public int roomId;
    public int tableId;
    /**
     * Index into the local hand of the highlighted card. resetRound sets it to -1, and startRound
     * and applyPlay set it back to 0 before the hand is used again.
     */
    private int cursor = 0;
    /**
     * Current drawing position of the played-cards panel. showPlayedCards puts it at the side of
     * the player who played, and update() eases it toward targetPanelX/targetPanelY.
     */
    private int panelX;
    private int panelY;
    /**
     * Id of the player whose turn it is. The local code sets it to -1 after it sends a play or
     * skip, so that the fire/skip commands and the auto-skip in update() cannot act twice before
     * the server names the next player.
     */
    int turnPlayerId;
    /**
     * Card objects for the last play shown in the centre panel. lastPlayed holds the same cards as
     * raw codes, and lastPlayedType holds their classification, with -1 meaning nothing has been
     * played yet this trick.
     */
    public Vector playedCards;
    public byte[] lastPlayed;
    public byte lastPlayedType;
    /**
     * Cards shown in a row at the centre of the table after setTableCards. A null or empty vector
     * draws nothing.
     */
    private Vector tableCards;
    /**
     * Maps a screen seat to a slot index in players. Seat 0 is the local player at the bottom,
     * seat 1 is on the right, seat 2 at the top and seat 3 on the left, matching the start points
     * used in showPlayedCards and the drawing in paintPlayer.
     */
    public int[] seatOrder = new int[4];
    /**
     * Codes of the currently selected cards in the local hand, with handType as their
     * classification from CardRules. A handType of -1 means the selection is not a playable
     * combination. These are the exact bytes the fire command sends.
     */
    private byte[] handCards;
    private byte handType;
    /**
     * Wall-clock time in milliseconds at which the current turn ends. A value of 0 means no timer
     * is running, and then no countdown is drawn.
     */
    public long turnDeadline;
    /**
     * Clock value sampled once per frame in update(). paintPlayer subtracts it from turnDeadline
     * to show the seconds left.
     */
    private long currentTime;
    int turnSeconds;
    int betAmount;
    private int hostId;
    /**
     * Slot index of the local player, found only in initTable. The ready command reads the local
     * ready flag through it. It stays -1 if the local id is not at the table.
     */
    private int mySeatIndex = -1;
    /**
     * Slot index of a card that has been lifted to be moved along the hand, or -1 in normal
     * selection mode. While it is set, left and right keys swap cards instead of moving the
     * cursor, and update() shows only the finish command.
     */
    private int moveIndex = -1;
    /**
     * Counts down once per update() frame after a ready request; onEvent sets it to 100. While it
     * is above zero, a player who is already ready is not offered the not-ready toggle.
     */
    private int readyCountdown;
    private int targetPanelX;
    private int targetPanelY;
    /**
     * True from showPlayedCards until the panel is within 10 px of its target on both axes.
     * paint() only snaps the target to the current position once this is false.
     */
    private boolean panelMoving = false;
    public boolean boardInProgress;
    /**
     * Set by startRound when this is the first game, the local player leads and the hand holds a
     * card of rank 0. The fire command then refuses any selection that lacks card code 0; both
     * fire and skip clear it.
     */
    private boolean mustPlayLowest = false;
    boolean gameOver;
    /**
     * Read only by startRound, to decide whether the must-play-lowest rule applies.
     */
    public boolean firstGame = true;
    /**
     * Each MenuItem carries a commandId that onEvent switches on, given as the first constructor
     * argument. For example, fire is 3, skip is 4, confirm-skip is 5, start is 9, ready is 10,
     * finish-moving is 12 and continue is 7. The message, option, exit and kick items are built on
     * demand in onEvent.
     */
    private MenuItem opponentProfileButton;
    private MenuItem quickSelectButton;
    MenuItem fireButton;
    MenuItem skipButton;
    private MenuItem yesButton;
    private MenuItem menuButton;
    private MenuItem continueButton;
    private MenuItem confirmExitButton;
    private MenuItem startButton;
    private MenuItem readyButton;
    private MenuItem boardMenuButton;
    private MenuItem finishButton;
    private MenuItem messageButton;
    private MenuItem exitButton;
    private MenuItem optionButton;
    private MenuItem kickButton;
    private MenuItem setMoneyButton;
    private MenuItem setPlayersButton;
    private MenuItem setPassButton;
    private MenuItem player4Button;
    private MenuItem player3Button;
    private MenuItem soloButton;
    MenuItem okKickButton;
    private MenuItem okMoneyButton;
    private MenuItem okPassButton;
    /**
     * The coin icon scaled to two thirds of its size. show() builds it and release() drops it, and
     * paintPlayer uses it instead of the full icon on screens narrower than 240 px.
     */
    private Image coinImage;
    /**
     * Indexed by screen seat. It holds the id of a player who has received a placement, or -1.
     * applyPlay subtracts these players from the active count when it decides whether everyone
     * else has passed.
     */
    private int[] finishedIds = new int[4];

    /**
     * Returns the table to its between-rounds state: it clears the played and selected cards, the
     * turn and the game-over flag, then clears the pass flags and finished ids. Both the continue
     * command (7) and exitBoard call it.
     */
    private void resetRound() {
        this.playedCards = new Vector();
        this.lastPlayedType = -1;
        this.lastPlayed = new byte[0];
        this.cursor = -1;
        this.handCards = new byte[0];
        this.handType = -1;
        this.turnPlayerId = -1;
        this.tableCards = new Vector();
        this.inRound = false;
        // Setting the local hand to null makes paintPlayer skip drawing it and makes onPress skip
        // hit-testing it.
        this.gameOver = false;
        ((ButtonRow)this.players.elementAt(this.seatOrder[0])).cards = null;
        this.clearPlayerFlags();
    }

    /**
     * Reuses the screen stored in Dialogs.tableScreen when it is a TienLenTable. Otherwise it
     * builds a new one and stores it there, replacing whatever screen was stored before.
     */
    public static TienLenTable getInstance() {
        if (Dialogs.tableScreen instanceof TienLenTable) {
            return (TienLenTable)Dialogs.tableScreen;
        }
        return (TienLenTable)(Dialogs.tableScreen = new TienLenTable());
    }

    /**
     * seatOrder is rebuilt after every slot change, because a join or a leave can change the
     * occupied count, and the two-player rotation depends on that count.
     */
    public final void setPlayer(int index, ButtonRow player) {
        this.players.setElementAt(player, index);
        this.assignSeats();
    }

    /**
     * Sorts in place in ascending rank with a pairwise exchange, which is enough for a 13-card
     * hand. For ranks [5, 2, 9]: i=0 swaps 5 and 2 to give [2, 5, 9], and no later pair is out of
     * order. Cards of equal rank are never swapped with each other.
     */
    private static void sortCards(Vector cards) {
        for (int i = 0; i < cards.size() - 1; ++i) {
            for (int j = i + 1; j < cards.size(); ++j) {
                Card first = (Card)cards.elementAt(i);
                Card second = (Card)cards.elementAt(j);
                // Only a strictly greater rank triggers a swap, so suits inside one rank keep no
                // particular order.
                if (first.rank > second.rank) {
                    Object swap = cards.elementAt(j);
                    cards.setElementAt(cards.elementAt(i), j);
                    cards.setElementAt(swap, i);
                }
            }
        }
    }

    /**
     * Builds the fixed commands and sets the left soft key to the in-round menu. It also empties
     * the global speech-bubble and floating-text lists, so nothing left over from an earlier
     * screen is drawn or ticked here.
     */
    public TienLenTable() {
        super(true);
        this.screenId = "TIENLEN";
        Assets.load();
        this.fireButton = new MenuItem(3, TextResources.lookup("fire"), this);
        this.continueButton = new MenuItem(7, TextResources.lookup("continue"), this);
        this.boardMenuButton = new MenuItem(11, TextResources.lookup("menu"), this);
        this.finishButton = new MenuItem(12, TextResources.lookup("sapBaiXong"), this);
        this.menuButton = new MenuItem(0, TextResources.lookup("menu"), this);
        // Screens narrower than 240 px get the short skip label; the quick-select label below uses
        // 176 px as its cut-off the same way.
        this.skipButton = new MenuItem(4, Display2.width >= 240 ? TextResources.lookup("skip") : TextResources.lookup("sskip"), this);
        this.yesButton = new MenuItem(5, TextResources.lookup("yes"), this);
        this.opponentProfileButton = new MenuItem(1, TextResources.lookup("opponentProfile"), this);
        this.readyButton = new MenuItem(10, TextResources.lookup("ready"), this);
        this.startButton = new MenuItem(9, TextResources.lookup("start"), this);
        this.leftCommand = this.menuButton;
        this.quickSelectButton = new MenuItem(2, Display2.width >= 176 ? TextResources.lookup("selectFast") : TextResources.lookup("setFaster"), this);
        this.setMoneyButton = new MenuItem(17, TextResources.lookup("setMoney"), this);
        this.setPlayersButton = new MenuItem(18, TextResources.lookup("setNumPlayers"), this);
        this.setPassButton = new MenuItem(19, TextResources.lookup("setPass"), this);
        this.player4Button = new MenuItem(21, TextResources.lookup("player_4"), this);
        this.player3Button = new MenuItem(22, TextResources.lookup("player_3"), this);
        this.soloButton = new MenuItem(23, TextResources.lookup("solo"), this);
        this.confirmExitButton = new MenuItem(8, TextResources.lookup("yes"), this);
        this.okMoneyButton = new MenuItem(25, TextResources.lookup("OK"), this);
        this.okPassButton = new MenuItem(26, TextResources.lookup("OK"), this);
        this.setTextField(new TextField2());
        SpeechBubble.openBubbles.removeAllElements();
        FloatingText.instances.removeAllElements();
    }

    /**
     * Lists every occupied slot except the local player, each wired to a FriendRemoveListener for
     * that player. Empty slots (id -1) are left out, so with no opponents the menu is empty.
     */
    private void buildProfileMenu() {
        Vector vector = new Vector();
        for (int i = 0; i < this.players.size(); ++i) {
            ButtonRow player;
            if ((player = (ButtonRow)this.players.elementAt(i)).id == Dialogs.player.id || player.id == -1) continue;
            vector.addElement(new MenuItem(player.getTitle(), new FriendRemoveListener(this, player)));
        }
        this.showMenu(vector, 0);
    }

    /**
     * With a single slot there is nothing to list, so no menu opens. Otherwise each other occupied
     * slot gets an entry wired to a FriendVisitListener.
     */
    private void buildKickMenu() {
        Vector vector = new Vector();
        if (this.players.size() == 1) {
            return;
        }
        for (int i = 0; i < this.players.size(); ++i) {
            ButtonRow player;
            if ((player = (ButtonRow)this.players.elementAt(i)).id == Dialogs.player.id || player.id == -1) continue;
            vector.addElement(new MenuItem(player.getTitle(), new FriendVisitListener(this, player)));
        }
        this.showMenu(vector, 0);
    }

    /**
     * Counts ready and not-ready players among the occupied slots, leaving out the local host. The
     * start request goes out only when at least one opponent is ready, none is not ready, and the
     * host's gold covers the bet. For example, three opponents with two ready gives notReadyCount
     * 1, so only the notReady bubble appears.
     */
    private void tryStartGame() {
        int readyCount = 0;
        int notReadyCount = 0;
        for (int i = 0; i < this.players.size(); ++i) {
            ButtonRow player;
            if ((player = (ButtonRow)this.players.elementAt(i)).id == Dialogs.player.id || player.id == -1) continue;
            if (player.ready) {
                ++readyCount;
                continue;
            }
            ++notReadyCount;
        }
        // An empty table (readyCount 0) is refused the same way as a table with someone not ready.
        if (readyCount == 0 || notReadyCount > 0) {
            SpeechBubble.showMessage(TextResources.lookup("notReady"));
        } else {
            if (this.betAmount > Dialogs.player.gold) {
                Dialogs.showMessage(TextResources.lookup("koDuTienCuoc"));
                return;
            }
            Dialogs.showMessage(TextResources.lookup("StartWait"));
            Network.sendStart(this.roomId, this.tableId);
        }
    }

    /**
     * Local round state is cleared before the leave request. The board list for the room is
     * requested right away, so the next screen has fresh table data.
     */
    private void exitBoard() {
        this.clearPlayerFlags();
        this.resetRound();
        Dialogs.showMessage(TextResources.lookup("waitExitBoard"));
        Network.leaveTable(this.roomId, this.tableId);
        Network.requestBoardList(this.roomId);
    }

    /**
     * Toggles the card under the cursor, then rebuilds handCards from every selected card in the
     * hand, not only the toggled one, and reclassifies it. cursor must be a valid index into the
     * local hand when this runs.
     */
    private void selectCards() {
        Vector vector = ((ButtonRow)this.players.elementAt(this.seatOrder[0])).cards;
        ((Card)vector.elementAt(this.cursor)).toggle();
        this.handCards = ((ButtonRow)this.players.elementAt(this.seatOrder[0])).getSelectedCodes();
        // update() reads handType each frame: -1 puts skip on the centre key, and any other value
        // puts fire there.
        this.handType = CardRules.classify(this.handCards);
    }

    /**
     * Sets up the animated panel for a new play and replaces lastPlayed/lastPlayedType, which the
     * next local fire is checked against.
     */
    private void showPlayedCards(byte[] cards, int seat) {
        // The target is the table centre plus a random offset below 10 px on each axis, so plays
        // that follow each other do not land on exactly the same spot.
        this.targetPanelX = Display2.centerX + NumUtil.randomBelow(10);
        this.targetPanelY = Display2.centerY - 20 + NumUtil.randomBelow(10);
        if (Display2.width < 150) {
            this.targetPanelY += 20;
        }
        // the panel slides in from the side of the player who played
        switch (seat) {
            case 0: {
                this.panelX = Display2.centerX;
                this.panelY = Display2.height - 20;
                break;
            }
            case 1: {
                this.panelX = Display2.width + 10;
                this.panelY = Display2.centerY - 20;
                break;
            }
            case 2: {
                this.panelX = Display2.centerX;
                this.panelY = -27;
                break;
            }
            case 3: {
                this.panelX = -10;
                this.panelY = Display2.centerY - 20;
            }
        }
        // A seat outside 0..3 matches no case above, and the panel then starts from wherever it
        // was left; applyPlay passes 4 when the player's id is not found.
        this.panelMoving = true;
        this.playedCards = new Vector();
        this.lastPlayed = cards;
        for (int i = 0; i < cards.length; ++i) {
            this.playedCards.addElement(new Card(cards[i]));
        }
        this.lastPlayedType = CardRules.classify(this.lastPlayed);
    }

    /**
     * Runs only in a round, with a non-empty local hand and no open menu. In selection mode
     * (moveIndex -1) the keys -4 and -3 move the cursor and wrap at both ends. In move mode they
     * swap the lifted card with its neighbour. Key -1 drops a lifted card or toggles selection,
     * and key -2 deselects a selected card or lifts an unselected one. It returns false when -1 or
     * -2 ends in a drop or a deselect, and true otherwise.
     */
    public final boolean handleKey(int type, int key) {
        super.handleKey(type, key);
        Vector vector = ((ButtonRow)this.players.elementAt(this.seatOrder[0])).cards;
        if (this.inRound && !vector.isEmpty() && this.menu == null) {
            // In move mode the swap stops at the last index; there is no wrap as there is for the
            // cursor.
            if (type == 0 && key == -4) {
                // Wrap example with 5 cards: a cursor at 4 becomes 5, which is at least the size,
                // so it goes back to 0.
                if (this.moveIndex == -1) {
                    ++this.cursor;
                    if (this.cursor >= vector.size()) {
                        this.cursor = 0;
                    }
                } else if (this.moveIndex < vector.size() - 1) {
                    Card next = (Card)vector.elementAt(this.moveIndex + 1);
                    Card moving = (Card)vector.elementAt(this.moveIndex);
                    vector.setElementAt(vector.elementAt(this.moveIndex), this.moveIndex + 1);
                    vector.setElementAt(next, this.moveIndex);
                    ++this.moveIndex;
                    this.cursor = this.moveIndex;
                    // Only the posX of the two swapped cards changes, by one cardSpacing each way,
                    // so the drawn row follows the new vector order without a full relayout.
                    next.posX -= ButtonRow.cardSpacing;
                    moving.posX += ButtonRow.cardSpacing;
                }
            } else if (type == 0 && key == -3) {
                if (this.moveIndex == -1) {
                    --this.cursor;
                    if (this.cursor < 0) {
                        this.cursor = vector.size() - 1;
                    }
                } else if (this.moveIndex > 0) {
                    Card previous = (Card)vector.elementAt(this.moveIndex - 1);
                    Card moving = (Card)vector.elementAt(this.moveIndex);
                    vector.setElementAt(vector.elementAt(this.moveIndex), this.moveIndex - 1);
                    vector.setElementAt(previous, this.moveIndex);
                    --this.moveIndex;
                    this.cursor = this.moveIndex;
                    previous.posX += ButtonRow.cardSpacing;
                    moving.posX -= ButtonRow.cardSpacing;
                }
            }
            // This test is a separate if, not an else, but the key codes differ, so at most one
            // branch acts on a key.
            if (type == 0 && key == -1) {
                if (this.moveIndex != -1) {
                    Card card = (Card)vector.elementAt(this.cursor);
                    this.moveIndex = -1;
                    card.posY = ButtonRow.y;
                    return false;
                }
                this.selectCards();
            }
            // A lifted card is drawn 10 px lower than the row; key -1 or the finish command puts
            // it back at ButtonRow.y.
            if (type == 0 && key == -2) {
                Card card;
                if ((card = (Card)vector.elementAt(this.cursor)).selected) {
                    this.selectCards();
                    return false;
                }
                this.moveIndex = this.cursor;
                card.posY = ButtonRow.y + 10;
            }
        }
        return true;
    }

    /**
     * Runs once per frame. It counts down readyCountdown, eases the panel, expires the turn timer,
     * picks the three soft commands, then ticks speech bubbles and floating text.
     */
    public final void update() {
        super.update();
        if (this.readyCountdown > 0) {
            --this.readyCountdown;
        }
        if (this.panelX != this.targetPanelX) {
            // Each frame the panel moves by half of the remaining distance, using an arithmetic
            // shift. From 250 to 130: -120>>1 is -60, giving 190, then 160, 145 and 138. A
            // remaining +1 shifts to 0, so from below the panel can stop 1 px short.
            this.panelX += this.targetPanelX - this.panelX >> 1;
        }
        if (this.panelY != this.targetPanelY) {
            this.panelY += this.targetPanelY - this.panelY >> 1;
        }
        // The panel counts as settled within 10 px on both axes, well before it reaches the exact
        // target.
        if (Math.abs(this.targetPanelX - this.panelX) < 10 && Math.abs(this.targetPanelY - this.panelY) < 10) {
            this.panelMoving = false;
        }
        // When the deadline passes and it is the local turn, a skip is sent automatically.
        // turnPlayerId is cleared so the skip goes out once. The deadline is zeroed in every case,
        // which stops the countdown display.
        if (this.turnDeadline != 0L) {
            this.currentTime = System.currentTimeMillis();
            if (this.currentTime > this.turnDeadline) {
                if (this.turnPlayerId == Dialogs.player.id) {
                    Singleton.getInstance();
                    Singleton.skipTurn(this.roomId, this.tableId);
                    this.turnPlayerId = -1;
                }
                this.turnDeadline = 0L;
            }
        }
        // In a round the current screen's effects list is emptied every frame, so no effect
        // survives on this screen while cards are in play.
        if (this.inRound) {
            ((BaseScreen)Display2.getCurrent()).effects.removeAllElements();
            // The early return while a card is lifted also skips the bubble and floating-text
            // ticks below for that frame.
            if (this.moveIndex != -1) {
                this.leftCommand = null;
                this.rightCommand = null;
                this.centerCommand = this.finishButton;
                return;
            }
            this.leftCommand = this.menuButton;
            // On the local turn the centre key is fire only when the selection is non-empty and
            // classifies to a valid type; otherwise it is skip. On another player's turn there is
            // no centre command. After the game is over only continue is offered.
            if (!this.gameOver) {
                if (this.turnPlayerId == Dialogs.player.id) {
                    this.rightCommand = this.quickSelectButton;
                    if (((ButtonRow)this.players.elementAt(this.seatOrder[0])).getSelectedCodes().length > 0) {
                        if (this.handType != -1) {
                            this.centerCommand = this.fireButton;
                        } else {
                            this.centerCommand = this.skipButton;
                        }
                    } else {
                        this.centerCommand = this.skipButton;
                    }
                } else {
                    this.rightCommand = this.quickSelectButton;
                    this.centerCommand = null;
                }
            } else {
                this.leftCommand = null;
                this.centerCommand = this.continueButton;
                this.rightCommand = null;
            }
        } else {
            // Between rounds the host gets start and every other player gets the ready toggle; the
            // right soft key is always cleared here.
            this.leftCommand = this.boardMenuButton;
            if (this.hostId == Dialogs.player.id) {
                this.centerCommand = this.startButton;
                this.startButton.label = TextResources.lookup("start");
                // An empty slot counts as not ready, so the start label blinks only when every
                // slot is filled and every other player is ready; it is blank on frames 8 and 9 of
                // each 10.
                boolean allReady = true;
                for (int i = 0; i < this.players.size(); ++i) {
                    ButtonRow player;
                    if ((player = (ButtonRow)this.players.elementAt(i)).id == -1) {
                        allReady = false;
                        continue;
                    }
                    if (player.id == Dialogs.player.id || player.ready) continue;
                    allReady = false;
                }
                // blink the start label once everyone is ready
                if (allReady && Display2.frameCounter % 10 > 7) {
                    this.startButton.label = "";
                }
            } else {
                // A player who is not ready sees a blinking ready label. Once ready, the label
                // changes to noReady, and that command is hidden until readyCountdown has run down
                // to 0.
                this.centerCommand = this.readyButton;
                this.readyButton.label = TextResources.lookup("ready");
                for (int i = 0; i < this.players.size(); ++i) {
                    ButtonRow player;
                    if ((player = (ButtonRow)this.players.elementAt(i)).id != Dialogs.player.id) continue;
                    if (!player.ready) {
                        if (Display2.frameCounter % 10 <= 7) continue;
                        this.readyButton.label = "";
                        continue;
                    }
                    this.readyButton.label = TextResources.lookup("noReady");
                    // The 100-frame countdown stops a player from taking back ready right after
                    // the request.
                    if (this.readyCountdown == 0) {
                        this.centerCommand = this.readyButton;
                        continue;
                    }
                    this.centerCommand = null;
                }
            }
            this.rightCommand = null;
        }
        for (int i = 0; i < SpeechBubble.openBubbles.size(); ++i) {
            ((SpeechBubble)SpeechBubble.openBubbles.elementAt(i)).tick();
        }
        if (!FloatingText.instances.isEmpty()) {
            FloatingText.updateAll();
        }
    }

    /**
     * Draws the bet text, the played-cards panel, the centre table cards, then each seat. After
     * that come the base screen (commands and dialogs), the speech bubbles and the floating text,
     * so those sit on top of the table.
     */
    public final void paint() {
        Graphics graphics = Display2.graphics;
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, Display2.width, Display2.height);
        Fonts.normalFont.drawText(graphics, TextResources.lookup("bet") + NumUtil.formatNumber(this.betAmount) + " " + TextResources.lookup("bean"), Display2.centerX, Display2.centerY - 15, 17);
        // Once the panel has settled, its target is snapped to its current position, so update()
        // stops nudging it until the next showPlayedCards.
        if (this.playedCards != null && !this.playedCards.isEmpty()) {
            this.layoutHandCards();
            if (!this.panelMoving) {
                this.targetPanelX = this.panelX;
                this.targetPanelY = this.panelY;
            }
        }
        this.paintTableCards();
        graphics.setClip(0, 0, Display2.width, Display2.height - Theme.barHeight);
        // Seats are drawn from 3 down to 0, so the local hand at seat 0 is drawn last and on top.
        // The clip leaves out the bottom command bar.
        for (int seat = this.seatOrder.length - 1; seat >= 0; --seat) {
            ButtonRow player = (ButtonRow)this.players.elementAt(this.seatOrder[seat]);
            this.paintPlayer(player.cards, seat, player);
            graphics = Display2.graphics;
            // A player who has passed gets the pass mark next to their seat, in a position chosen
            // for each of the four seats.
            if (seat == 3 && player != null && player.id != -1 && player.passed) {
                graphics.drawImage(Assets.passMarks[1], Theme.marginTiny, Display2.sideY - 15, 20);
                continue;
            }
            if (seat == 0 && player != null && player.id != -1 && player.passed) {
                graphics.drawImage(Assets.passMarks[1], Display2.centerX, Display2.height - Theme.marginMedium - 17, 17);
                continue;
            }
            if (seat == 1 && player != null && player.id != -1 && player.passed) {
                graphics.drawImage(Assets.passMarks[1], Display2.width - 15, Display2.sideY - 15, 17);
                continue;
            }
            if (seat != 2 || player == null || player.id == -1 || !player.passed) continue;
            graphics.drawImage(Assets.passMarks[1], Display2.centerX, 36, 17);
        }
        super.paint();
        for (int i = 0; i < SpeechBubble.openBubbles.size(); ++i) {
            ((SpeechBubble)SpeechBubble.openBubbles.elementAt(i)).paintBubble();
        }
        if (!FloatingText.instances.isEmpty()) {
            FloatingText.renderAll();
        }
    }

    /**
     * Fills the whole screen with one flat colour before anything else is drawn.
     */
    public final void paintBackground() {
        Display2.graphics.setColor(2425856);
        Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
    }

    /**
     * Lays out and draws the centre cards as an overlapping row centred on the screen. Every card
     * except the last is drawn only step pixels wide, so the last card shows in full.
     */
    private void paintTableCards() {
        if (this.tableCards == null || this.tableCards.isEmpty()) {
            return;
        }
        int step;
        // step is (width - 60) / count + 1, capped at 12. With width 240 and 13 cards it is 180/13
        // + 1 = 14, so 12; with width 128 it is 68/13 + 1 = 6.
        if ((step = (Display2.width - 60) / this.tableCards.size() + 1) > 12) {
            step = 12;
        }
        // The row is centred by starting half of step*count to the left of centre, plus 6 px,
        // because cards are positioned by an inner point rather than their left edge.
        int x = Display2.centerX - (step * this.tableCards.size() >> 1) + 6;
        int y = Display2.centerY;
        for (int i = 0; i < this.tableCards.size(); ++i) {
            Card card;
            (card = (Card)this.tableCards.elementAt(i)).posX = x;
            card.posY = y;
            x += step;
            if (Display2.width < 150) {
                card.drawCorner(false);
                continue;
            }
            // Screens narrower than 150 px draw only card corners, whatever the position in the
            // row.
            if (i == this.tableCards.size() - 1) {
                card.draw(false);
                continue;
            }
            card.draw(step, false);
        }
    }

    /**
     * Positions and draws the played-cards panel at a fixed 12 px spacing around panelX/panelY, in
     * the same overlapping style as paintTableCards.
     */
    private void layoutHandCards() {
        int size = this.playedCards.size();
        // Example with 4 cards at panelX 120: x starts at 120 - 24 + 6 = 102, then 114, 126 and
        // 138.
        int x = this.panelX - (size * 12 >> 1) + 6;
        int y = this.panelY;
        for (int i = 0; i < size; ++i) {
            Card card;
            (card = (Card)this.playedCards.elementAt(i)).posX = x;
            card.posY = y;
            x += 12;
            if (Display2.width < 150) {
                card.drawCorner(false);
                continue;
            }
            if (i == this.playedCards.size() - 1) {
                card.draw(false);
                continue;
            }
            card.draw(12, false);
        }
    }

    /**
     * Draws one seat: the hand, countdown, pass-independent markers, avatar, nick, chips and
     * level, in positions fixed for each seat index. update() zeroes turnDeadline once currentTime
     * passes it, so the seconds shown here do not go below zero.
     */
    private void paintPlayer(Vector cards, int seat, ButtonRow player) {
        Image image;
        Graphics graphics = Display2.graphics;
        String timer = "";
        // The timer is integer seconds, truncated; 4 999 ms left shows as 4.
        if (this.turnDeadline != 0L) {
            long seconds = (this.turnDeadline - this.currentTime) / 1000L;
            timer = timer + seconds;
        }
        if (seat == 0) {
            if (cards != null && !cards.isEmpty()) {
                for (int i = 0; i < cards.size(); ++i) {
                    Card card = (Card)cards.elementAt(i);
                    if (Display2.width < 150) {
                        card.drawCorner(i == this.cursor);
                        continue;
                    }
                    // When cards overlap tightly (spacing at most half of leftMargin), most cards
                    // are drawn clipped to the spacing width. The last card, selected cards, the
                    // cursor card and the card just before a lifted one are drawn in full so they
                    // stay readable.
                    if (ButtonRow.cardSpacing <= ButtonRow.leftMargin >> 1 && i != cards.size() - 1 && !card.selected && i != this.moveIndex - 1 && i != this.cursor) {
                        card.draw(ButtonRow.cardSpacing, i == this.cursor);
                        continue;
                    }
                    card.draw(i == this.cursor);
                }
                // While a card is lifted, arrows either side of it blink on frames 7 to 9 of every
                // 10.
                if (this.moveIndex != -1 && Display2.frameCounter % 10 > 6) {
                    Card moving = (Card)cards.elementAt(this.moveIndex);
                    Fonts.normalFont.drawText(graphics, TextResources.lookup("<"), moving.posX - 40, moving.posY - 30, 20);
                    Fonts.normalFont.drawText(graphics, TextResources.lookup(">"), moving.posX - 10, moving.posY - 30, 20);
                }
                // The countdown box appears only on the local turn and only while continue is not
                // the centre command, that is, before the game is over.
                if (player != null && player.id == this.turnPlayerId && this.centerCommand != this.continueButton) {
                    int timerY = Display2.height - Theme.marginMedium - 17;
                    graphics.setColor(3342336);
                    graphics.fillRect(Display2.centerX - 10, timerY, 20, 15);
                    graphics.setColor(16777215);
                    graphics.drawRect(Display2.centerX - 10, timerY, 20, 15);
                    Fonts.normalFont.drawText(graphics, timer, Display2.centerX, timerY + 1, 17);
                }
            }
            // In a round only the placement mark is drawn. Between rounds the avatar, chips,
            // level, nick and host or ready marker are drawn instead.
            if (this.inRound) {
                if (player.placement != -1) {
                    Assets.placeMarks.drawFrameClipped(graphics, player.placement, Display2.centerX, ButtonRow.y - 10, 0, 17);
                }
            } else {
                if ((image = Assets.getItemImage(player.avatarId)) != null) {
                    graphics.drawImage(image, Display2.centerX, Display2.height - Theme.marginMedium, 33);
                }
                // Screens at least 240 px wide get the full coin icon and a labelled level line;
                // narrower ones get the scaled coin and an unlabelled line in the small font.
                if (Display2.width >= 240) {
                    Fonts.numberFont.drawText(graphics, player.chips, Display2.centerX + 20, Display2.height - Theme.marginMedium - Fonts.normalFont.getHeight() - 12, 20);
                    Display2.graphics.drawImage(Assets.coinIcon, Display2.centerX + 20 + Fonts.numberFont.getTextWidth(player.chips), Display2.height - Theme.marginMedium - Fonts.normalFont.getHeight() - 12, 20);
                    Fonts.normalFont.drawText(Display2.graphics, TextResources.lookup("level") + ": " + player.goldSplit.first + "+" + player.goldSplit.third + "%", Display2.centerX + 20, Display2.height - Theme.marginMedium - Fonts.normalFont.getHeight(), 20);
                } else {
                    Fonts.numberFont.drawText(graphics, player.chips, Display2.centerX + 20, Display2.height - Theme.marginMedium - Fonts.normalFont.getHeight() - 12, 20);
                    Display2.graphics.drawImage(this.coinImage, Display2.centerX + 20 + Fonts.numberFont.getTextWidth(player.chips), Display2.height - Theme.marginMedium - Fonts.normalFont.getHeight() - 12, 20);
                    Fonts.smallFont.drawText(Display2.graphics, new StringBuffer().append(player.goldSplit.first).append("+").append(player.goldSplit.third).append("%").toString(), Display2.centerX + 20, Display2.height - Theme.marginMedium - Fonts.normalFont.getHeight() - 2, 20);
                }
                Fonts.normalFont.drawText(graphics, player.nick, Display2.centerX + 20, Display2.height - Theme.marginMedium - 40, 20);
                if (player.id == this.hostId) {
                    graphics.drawImage(Assets.turnMarker, Display2.centerX, Display2.height - Theme.barHeight - 40, 33);
                } else if (player.ready) {
                    graphics.drawImage(Assets.readyMarker, Display2.centerX, Display2.height - Theme.barHeight - 40, 33);
                }
            }
        }
        // The left seat is drawn only for an occupied slot, with its text anchored at the screen's
        // left edge.
        if (seat == 3 && player != null && player.id != -1) {
            if ((image = Assets.getItemImage(player.avatarId)) != null) {
                graphics.drawImage(image, 0, Display2.sideY, 20);
            }
            Fonts.normalFont.drawText(graphics, player.nick, 1, Display2.sideY + 40, 20);
            if (this.inRound) {
                if (player.id == this.turnPlayerId && this.centerCommand != this.continueButton) {
                    graphics.setColor(16776365);
                    graphics.fillRect(1, Display2.sideY - 16, 20, 15);
                    graphics.setColor(332544);
                    Fonts.boldFont.drawText(graphics, timer, Theme.marginTiny, Display2.sideY - 15, 20);
                }
                if (player.placement != -1) {
                    Assets.placeMarks.drawFrameClipped(graphics, player.placement, 20, Display2.sideY + 20, 0, 0);
                }
            } else if (player.id == this.hostId) {
                graphics.drawImage(Assets.turnMarker, 1, Display2.width >= 240 ? Display2.sideY + 40 + Fonts.normalFont.getHeight() * 3 : Display2.sideY + 40 + (Fonts.normalFont.getHeight() << 1), 20);
            } else if (player.ready) {
                graphics.drawImage(Assets.readyMarker, 1, Display2.width >= 240 ? Display2.sideY + 40 + Fonts.normalFont.getHeight() * 3 : Display2.sideY + 40 + (Fonts.normalFont.getHeight() << 1), 20);
            }
            if (Display2.width >= 240) {
                Fonts.numberFont.drawText(graphics, player.chips, 1, Display2.sideY + 40 + Fonts.normalFont.getHeight(), 20);
                Display2.graphics.drawImage(Assets.coinIcon, 1 + Fonts.numberFont.getTextWidth(player.chips), Display2.sideY + 40 + Fonts.normalFont.getHeight(), 20);
                Fonts.normalFont.drawText(Display2.graphics, new StringBuffer().append(TextResources.lookup("level")).append(": ").append(player.goldSplit.first).append("+").append(player.goldSplit.third).append("%").toString(), 1, Display2.sideY + 40 + 2 * Fonts.normalFont.getHeight(), 20);
            } else {
                Fonts.numberFont.drawText(graphics, player.chips, 1, Display2.sideY + 40 + Fonts.normalFont.getHeight(), 20);
                Display2.graphics.drawImage(this.coinImage, 1 + Fonts.numberFont.getTextWidth(player.chips), Display2.sideY + 40 + Fonts.normalFont.getHeight(), 20);
                Fonts.smallFont.drawText(Display2.graphics, new StringBuffer().append(player.goldSplit.first).append("+").append(player.goldSplit.third).append("%").toString(), 1, Display2.sideY + 40 + Fonts.normalFont.getHeight() + 9, 20);
            }
        }
        // The top seat is drawn only for an occupied slot, centred horizontally with its text to
        // the right of the avatar.
        if (seat == 2 && player != null && player.id != -1) {
            if ((image = Assets.getItemImage(player.avatarId)) != null) {
                graphics.drawImage(image, Display2.centerX, 1, 17);
            }
            Fonts.normalFont.drawText(graphics, player.nick, Display2.centerX + 20 + 1, Theme.marginTiny, 20);
            if (this.inRound) {
                if (player.placement != -1) {
                    Assets.placeMarks.drawFrameClipped(graphics, player.placement, Display2.centerX, 20, 0, 17);
                }
                if (player.id == this.turnPlayerId && this.centerCommand != this.continueButton) {
                    graphics.setColor(16776365);
                    graphics.fillRect(Display2.centerX - 10, 35, 20, 15);
                    graphics.setColor(332544);
                    graphics.drawRect(Display2.centerX - 10, 35, 20, 15);
                    Fonts.boldFont.drawText(graphics, timer, Display2.centerX, 36, 17);
                }
            } else if (player.id == this.hostId) {
                graphics.drawImage(Assets.turnMarker, Display2.centerX, 40, 17);
            } else if (player.ready) {
                graphics.drawImage(Assets.readyMarker, Display2.centerX, 40, 17);
            }
            if (Display2.width >= 240) {
                Fonts.numberFont.drawText(graphics, player.chips, Display2.centerX + 20, Theme.marginTiny + Fonts.normalFont.getHeight() + 1, 20);
                Display2.graphics.drawImage(Assets.coinIcon, Display2.centerX + 20 + Fonts.numberFont.getTextWidth(player.chips), Theme.marginTiny + Fonts.normalFont.getHeight() + 1, 20);
                Fonts.normalFont.drawText(Display2.graphics, TextResources.lookup("level") + ": " + player.goldSplit.first + "+" + player.goldSplit.third + "%", Display2.centerX + 20, Theme.marginTiny + 2 * Fonts.normalFont.getHeight() + 1, 20);
            } else {
                Fonts.numberFont.drawText(graphics, player.chips, Display2.centerX + 20, Theme.marginTiny + Fonts.normalFont.getHeight() + 1, 20);
                Display2.graphics.drawImage(this.coinImage, Display2.centerX + 20 + Fonts.numberFont.getTextWidth(player.chips), Theme.marginTiny + Fonts.normalFont.getHeight() + 1, 20);
                Fonts.smallFont.drawText(Display2.graphics, new StringBuffer().append(player.goldSplit.first).append("+").append(player.goldSplit.third).append("%").toString(), Display2.centerX + 20, Theme.marginTiny + Fonts.normalFont.getHeight() + 9, 20);
            }
        }
        // The right seat is drawn only for an occupied slot, with images and text anchored to the
        // screen's right edge.
        if (seat == 1 && player != null && player.id != -1) {
            if ((image = Assets.getItemImage(player.avatarId)) != null) {
                graphics.drawImage(image, Display2.width + 1, Display2.sideY, 24);
            }
            Fonts.normalFont.drawText(graphics, player.nick, Display2.width - 1, Display2.sideY + 40, 24);
            if (this.inRound) {
                if (player.placement != -1) {
                    Assets.placeMarks.drawFrameClipped(graphics, player.placement, Display2.width - 40, Display2.sideY + 20, 0, 20);
                }
                if (player.id == this.turnPlayerId && this.centerCommand != this.continueButton) {
                    graphics.setColor(16776365);
                    graphics.fillRect(Display2.width - 25, Display2.sideY - 16, 20, 15);
                    graphics.setColor(332544);
                    graphics.drawRect(Display2.width - 25, Display2.sideY - 16, 20, 15);
                    Fonts.boldFont.drawText(graphics, timer, Display2.width - 15, Display2.sideY - 15, 17);
                }
            } else if (player.id == this.hostId) {
                graphics.drawImage(Assets.turnMarker, Display2.width - 5, Display2.width >= 240 ? Display2.sideY + 40 + Fonts.normalFont.getHeight() * 3 : Display2.sideY + 40 + (Fonts.normalFont.getHeight() << 1), 24);
            } else if (player.ready) {
                graphics.drawImage(Assets.readyMarker, Display2.width - 5, Display2.width >= 240 ? Display2.sideY + 40 + Fonts.normalFont.getHeight() * 3 : Display2.sideY + 40 + (Fonts.normalFont.getHeight() << 1), 24);
            }
            if (Display2.width >= 240) {
                Fonts.numberFont.drawText(graphics, player.chips, Display2.width - 10, Display2.sideY + 40 + Fonts.normalFont.getHeight(), 24);
                Display2.graphics.drawImage(Assets.coinIcon, Display2.width - 10, Display2.sideY + 40 + Fonts.normalFont.getHeight(), 20);
                Fonts.normalFont.drawText(Display2.graphics, TextResources.lookup("level") + ": " + player.goldSplit.first + "+" + player.goldSplit.third + "%", Display2.width - 30, Display2.sideY + 40 + 2 * Fonts.normalFont.getHeight(), 5);
            } else {
                Fonts.numberFont.drawText(graphics, player.chips, Display2.width - 10, Display2.sideY + 40 + Fonts.normalFont.getHeight(), 24);
                Display2.graphics.drawImage(this.coinImage, Display2.width - 10, Display2.sideY + 40 + Fonts.normalFont.getHeight(), 20);
                Fonts.smallFont.drawText(Display2.graphics, new StringBuffer().append(player.goldSplit.first).append("+").append(player.goldSplit.third).append("%").toString(), Display2.width - 15, Display2.sideY + 40 + Fonts.normalFont.getHeight() + 9, 5);
            }
        }
    }

    /**
     * Starts a round from the server's deal. It clears flags, decides the must-play-lowest rule,
     * sorts and installs the local hand, gives every other slot 13 face-down cards, rebuilds
     * seatOrder, and starts the turn timer for the first player.
     */
    public final void startRound(int firstPlayerId, byte seconds, Vector cards) {
        this.clearPlayerFlags();
        this.inRound = true;
        this.mustPlayLowest = false;
        // The rule is checked only on the first game and only when the local player leads; any
        // card of rank 0 in the deal sets it.
        if (this.firstGame && firstPlayerId == Dialogs.player.id) {
            for (int i = 0; i < cards.size(); ++i) {
                Card card;
                if ((card = (Card)cards.elementAt(i)).rank != 0) continue;
                this.mustPlayLowest = true;
                break;
            }
        }
        this.tableCards = null;
        this.playedCards = new Vector();
        this.lastPlayedType = -1;
        this.lastPlayed = new byte[0];
        this.gameOver = false;
        // Sorting is done in place on the caller's vector, which then becomes the local hand
        // itself.
        TienLenTable.sortCards(cards);
        String firstName = "";
        int occupied = 0;
        // Each slot's placement is reset to -1, so marks from the last round disappear. occupied
        // and firstName are collected in the same pass.
        for (int i = 0; i < this.players.size(); ++i) {
            ButtonRow player;
            (player = (ButtonRow)this.players.elementAt(i)).placement = -1;
            if (player.id != -1) {
                ++occupied;
            }
            if (player.id == firstPlayerId) {
                firstName = player.getTitle();
            }
            if (player.id == Dialogs.player.id) {
                player.cards = cards;
                this.seatOrder[0] = i;
                player.layoutCards();
                continue;
            }
            // opponents get 13 face-down cards
            player.cards = new Vector();
            // Empty slots also get placeholders here; paintPlayer still skips them because their
            // id is -1.
            for (int j = 0; j < 13; ++j) {
                player.cards.addElement(new Card((byte)-1));
            }
        }
        // seat 0 is the local player, the others follow in table order
        int next = this.seatOrder[0] + 1;
        // Example: local at slot 2 of 4 gives seatOrder [2, 3, 0, 1], so slot 3 is on the right,
        // slot 0 at the top and slot 1 on the left.
        for (int i = 1; i < this.seatOrder.length; ++i) {
            if (next >= this.players.size()) {
                next = 0;
            }
            this.seatOrder[i] = next++;
        }
        // with two players, show the opponent at the top seat
        if (occupied == 2) {
            if (((ButtonRow)this.players.elementAt(this.seatOrder[1])).id != -1) {
                int swap = this.seatOrder[2];
                this.seatOrder[2] = this.seatOrder[1];
                this.seatOrder[1] = swap;
            } else if (((ButtonRow)this.players.elementAt(this.seatOrder[3])).id != -1) {
                int swap = this.seatOrder[2];
                this.seatOrder[2] = this.seatOrder[3];
                this.seatOrder[3] = swap;
            }
        }
        this.turnSeconds = seconds;
        // seconds is a byte, so the round timer is at most 127 s; 30 gives a deadline 30 000 ms
        // from now.
        this.turnDeadline = System.currentTimeMillis() + seconds * 1000;
        if (firstPlayerId == Dialogs.player.id) {
            this.rightCommand = this.skipButton;
        }
        // If the first player's id is not found, firstName stays empty and the bubble shows only
        // the looked-up text.
        SpeechBubble.showMessage(firstName + TextResources.lookup("firstFire"));
        this.lastPlayedType = -1;
        this.lastPlayed = new byte[0];
        this.cursor = 0;
        this.turnPlayerId = firstPlayerId;
    }

    /**
     * Applies a play reported by the server. It resets pass flags when a trick ends, shows the
     * cards at the player's side, removes them from the local hand when the play was local, and
     * hands the turn and a fresh timer to nextPlayerId.
     */
    public final void applyPlay(int playerId, byte[] cards, int nextPlayerId) {
        // The condition does not depend on i, so this either acts on the first pass, which is seat
        // 0, the local row, or does nothing. For a local play it clears the selection and the
        // local pass flag.
        for (int i = 0; i < 4; ++i) {
            ButtonRow player = (ButtonRow)this.players.elementAt(this.seatOrder[i]);
            if (playerId == Dialogs.player.id) {
                player.deselectCards();
                player.passed = false;
                break;
            }
        }
        // activeCount counts seats with an occupied slot and a hand, minus seats whose player
        // already has a placement (finishedIds); passedCount counts seats marked passed.
        int passedCount = 0;
        int activeCount = 0;
        for (int i = 0; i < this.seatOrder.length; ++i) {
            ButtonRow player;
            if ((player = (ButtonRow)this.players.elementAt(this.seatOrder[i])).id != -1 && player != null && player.cards != null) {
                ++activeCount;
            }
            if (player.id != -1 && player.id == this.finishedIds[i]) {
                --activeCount;
            }
            if (!player.passed) continue;
            ++passedCount;
        }
        // When everyone but one active player has passed, all pass flags are cleared so the next
        // play opens a new trick. Example: 4 active and 3 passed gives 3 >= 3, so the flags reset.
        if (passedCount >= activeCount - 1) {
            for (int i = 0; i < this.players.size(); ++i) {
                ButtonRow player;
                if ((player = (ButtonRow)this.players.elementAt(this.seatOrder[i])).id == -1 || player == null) continue;
                player.passed = false;
            }
        }
        this.mustPlayLowest = false;
        int seat = 0;
        // A remote player's seat is found by id; if it is not found, seat ends at 4.
        if (playerId != Dialogs.player.id) {
            while (seat < 4) {
                if (((ButtonRow)this.players.elementAt(this.seatOrder[seat])).id == playerId) break;
                ++seat;
            }
            this.showPlayedCards(cards, seat);
        } else {
            this.showPlayedCards(cards, 0);
            ((ButtonRow)this.players.elementAt(this.seatOrder[0])).removeCards(cards);
            ((ButtonRow)this.players.elementAt(this.seatOrder[0])).layoutCards();
            this.cursor = 0;
        }
        this.turnPlayerId = nextPlayerId;
        if (this.turnPlayerId == Dialogs.player.id) {
            if (((ButtonRow)this.players.elementAt(this.seatOrder[0])).getSelectedCodes().length == 0) {
                this.rightCommand = this.skipButton;
            } else {
                this.rightCommand = this.fireButton;
            }
        } else {
            this.rightCommand = null;
        }
        // A turnSeconds of 0 falls back to 30 s, so the next deadline is never the present moment.
        if (this.turnSeconds == 0) {
            this.turnSeconds = 30;
        }
        this.turnDeadline = System.currentTimeMillis() + this.turnSeconds * 1000;
    }

    /**
     * Must run before any other method that reads players or seatOrder. It stores the table
     * identity, bet and slots, marks the host ready, finds the local slot, drops any centre cards
     * and computes seatOrder.
     */
    public final void initTable(int roomId, int tableId, int hostId, int betAmount, Vector players) {
        this.roomId = roomId;
        this.tableId = tableId;
        this.betAmount = betAmount;
        this.players = players;
        this.setHost(hostId);
        // If the local id is absent, mySeatIndex keeps its earlier value, which starts at -1.
        for (int i = 0; i < players.size(); ++i) {
            if (((ButtonRow)players.elementAt(i)).id != Dialogs.player.id) continue;
            this.mySeatIndex = i;
            break;
        }
        if (this.tableCards != null) {
            this.tableCards = null;
        }
        this.assignSeats();
    }

    /**
     * Rebuilds seatOrder from the current slots. It is shared by initTable and setPlayer, and
     * startRound repeats the same steps inline.
     */
    private void assignSeats() {
        int occupied = 0;
        // If the local id is in no slot, seatOrder[0] keeps its earlier value, and the other seats
        // are rebuilt around it.
        for (int i = 0; i < this.players.size(); ++i) {
            ButtonRow player;
            if ((player = (ButtonRow)this.players.elementAt(i)).id != -1) {
                ++occupied;
            }
            if (player.id != Dialogs.player.id) continue;
            this.seatOrder[0] = i;
        }
        // seat 0 is the local player, the others follow in table order
        int next = this.seatOrder[0] + 1;
        // Example with 4 slots and local at slot 3: next starts at 4 and wraps to 0, giving
        // seatOrder [3, 0, 1, 2].
        for (int i = 1; i < this.seatOrder.length; ++i) {
            if (next >= this.players.size()) {
                next = 0;
            }
            this.seatOrder[i] = next++;
        }
        // with two players, show the opponent at the top seat
        if (occupied == 2) {
            // Example: local at 0 and the only opponent at 1 turns [0, 1, 2, 3] into [0, 2, 1, 3],
            // moving the opponent from the right seat to the top. An opponent at slot 3 is swapped
            // up from the left seat the same way.
            if (((ButtonRow)this.players.elementAt(this.seatOrder[1])).id != -1) {
                int swap = this.seatOrder[2];
                this.seatOrder[2] = this.seatOrder[1];
                this.seatOrder[1] = swap;
            } else if (((ButtonRow)this.players.elementAt(this.seatOrder[3])).id != -1) {
                int swap = this.seatOrder[2];
                this.seatOrder[2] = this.seatOrder[3];
                this.seatOrder[3] = swap;
            }
        }
    }

    /**
     * Only the first slot with the host's id is marked ready, and no one else's ready flag is
     * cleared. The slots are read as PlayerItem here.
     */
    public final void setHost(int hostId) {
        this.hostId = hostId;
        for (int i = 0; i < this.players.size(); ++i) {
            PlayerItem player;
            if ((player = (PlayerItem)this.players.elementAt(i)).id != this.hostId) continue;
            player.ready = true;
            break;
        }
    }

    /**
     * Walks the four screen seats, so seatOrder must already hold valid slot indexes. It clears
     * each seat's pass flag and finished id.
     */
    private void clearPlayerFlags() {
        for (int i = 0; i < 4; ++i) {
            ((ButtonRow)this.players.elementAt(this.seatOrder[i])).passed = false;
            this.finishedIds[i] = -1;
        }
    }

    /**
     * When the given player is currently marked passed, clears the pass flag of every occupied
     * slot and returns true; otherwise changes nothing and returns false.
     */
    public final boolean consumeTurnFlag(int playerId) {
        for (int i = 0; i < this.players.size(); ++i) {
            ButtonRow player;
            if ((player = (ButtonRow)this.players.elementAt(this.seatOrder[i])).id != playerId || !player.passed) continue;
            for (int j = 0; j < this.players.size(); ++j) {
                ButtonRow other;
                if ((other = (ButtonRow)this.players.elementAt(j)).id == -1 || other == null) continue;
                other.passed = false;
            }
            return true;
        }
        return false;
    }

    /**
     * Spawns floating text near the speaker's seat. The local player always maps to seat 0, and an
     * id that is not found falls through to the centre with direction 0.
     */
    public final void showMessage(int playerId, String text) {
        int seat = 0;
        if (playerId != Dialogs.player.id) {
            while (seat < 4) {
                if (((ButtonRow)this.players.elementAt(this.seatOrder[seat])).id == playerId) break;
                ++seat;
            }
        }
        int y;
        int direction;
        int x;
        // Offsets tied to frameCounter spread messages that arrive in different frames, for
        // example up to 15 px vertically over 4 frames. The top seat's text gets direction 1 and
        // the others -1.
        switch (seat) {
            case 0: {
                direction = -1;
                y = Display2.height - 100 + 5 * (Display2.frameCounter % 4);
                x = Display2.centerX - 30 + 10 * (Display2.frameCounter % 6);
                break;
            }
            case 1: {
                direction = -1;
                y = Display2.centerY - 50 + 5 * (Display2.frameCounter % 4);
                x = Display2.width - 30;
                break;
            }
            case 2: {
                direction = 1;
                y = 20 + 5 * (Display2.frameCounter % 4);
                x = Display2.centerX;
                break;
            }
            case 3: {
                direction = -1;
                y = Display2.centerY - 50 + 5 * (Display2.frameCounter % 4);
                x = 30;
                break;
            }
            default: {
                direction = 0;
                y = Display2.centerY - 60;
                x = Display2.centerX;
            }
        }
        FloatingText.spawn(text, x, y, direction);
    }

    /**
     * Shows a player's revealed cards at the table centre, sorted by CardRules, and empties that
     * player's hand so their row no longer draws cards.
     */
    public final void setTableCards(int playerId, byte[] cards) {
        CardRules.sortCards(cards);
        this.tableCards = new Vector();
        for (int i = 0; i < cards.length; ++i) {
            this.tableCards.addElement(new Card(cards[i]));
        }
        // A slot whose hand is null is skipped, so a reveal before any deal changes only the
        // centre row.
        for (int i = 0; i < this.players.size(); ++i) {
            ButtonRow player;
            if ((player = (ButtonRow)this.players.elementAt(i)).id != playerId || player.cards == null) continue;
            player.cards.removeAllElements();
        }
    }

    /**
     * Records a finished player's placement, score and clamped chips by screen seat. When the
     * player is local and visible, it also shows a message with the place. An id not found at any
     * of the four seats changes nothing.
     */
    public final void setPlacement(int playerId, byte placement, int score, int chipsDelta) {
        int seat = 0;
        while (seat < 4) {
            ButtonRow player;
            if ((player = (ButtonRow)this.players.elementAt(this.seatOrder[seat])).id != playerId) {
                ++seat;
                continue;
            }
            player.placement = placement;
            player.ready = false;
            // Chips never go below zero: 500 with a delta of -800 is stored as 0.
            long chips = player.chips + chipsDelta;
            if (chips < 0) {
                chips = 0;
            }
            // applyPlay uses this entry to stop counting the finished player as active.
            this.finishedIds[seat] = playerId;
            player.setChips(chips);
            player.setScore(score);
            // Remote players, and a local player who is not visible, get no place message.
            if (player.id != Dialogs.player.id || !Dialogs.player.visible) break;
            String place = null;
            switch (placement) {
                case 0: {
                    place = TextResources.lookup("firstWin");
                    break;
                }
                case 1: {
                    place = TextResources.lookup("secondWin");
                    break;
                }
                case 2: {
                    place = TextResources.lookup("thirtWin");
                    break;
                }
                default: {
                    place = TextResources.lookup("fourthWin");
                }
            }
            Dialogs.showMessage(TextResources.lookup("ve") + place + " game " + TextResources.lookup("tienLen"));
            break;
        }
    }

    /**
     * Blanks the slot instead of removing it from the vector, so slot indexes and seatOrder stay
     * valid. Only the first slot with that id is blanked.
     */
    public final void removePlayer(int playerId) {
        for (int i = 0; i < this.players.size(); ++i) {
            ButtonRow player;
            if ((player = (ButtonRow)this.players.elementAt(i)).id != playerId) continue;
            // An id of -1 marks the slot empty for every occupied-slot check in this class.
            player.id = -1;
            player.setNick("");
            player.setChips(0);
            player.ready = false;
            break;
        }
    }

    /**
     * The local bubble is shown right away, before the chat is sent to the table.
     */
    public final void sendMessage(String text) {
        this.showBubble(Dialogs.player.id, text);
        Network.sendChat(this.roomId, this.tableId, text);
    }

    /**
     * Opens a speech bubble for a player's chat at their screen seat.
     */
    public final void showBubble(int playerId, String text) {
        int seat = -1;
        int i = 4;
        // Seats are searched from 3 down to 0; a player not found at any seat leaves seat at -1,
        // which is passed to placeBubble as is.
        while (--i >= 0) {
            if (((ButtonRow)this.players.elementAt(this.seatOrder[i])).id != playerId) continue;
            seat = i;
            break;
        }
        SpeechBubble speechBubble;
        (speechBubble = new SpeechBubble()).setText(text);
        // The 40 passed to placeBubble is a fixed value, used for every seat.
        speechBubble.placeBubble(40, seat);
    }

    /**
     * Touch handling. Touches go to the base screen when a chat field, dialog or menu is open, or
     * when they land in the bottom command bar. Touches in the hand area pick a card. Touches
     * inside the central rectangle toggle the chat field.
     */
    public final boolean onPress(int x, int y) {
        if (this.textField != null && this.textField.visible || BaseScreen.activeDialog != null || this.menu != null || y > Display2.height - Theme.barHeight) {
            return super.onPress(x, y);
        }
        // Every touch in the band 80 px above the bottom margin is consumed, even when it hits no
        // card.
        if (y > Display2.height - Theme.marginMedium - 80) {
            Vector vector;
            if ((vector = ((ButtonRow)this.players.elementAt(this.seatOrder[0])).cards) != null) {
                int index = vector.size();
                // Cards are tested from last to first, so where cards overlap the one drawn on top
                // wins.
                while (--index >= 0) {
                    Card card = (Card)vector.elementAt(index);
                    // A card's hit box starts 27 px left of and 36 px above its position and spans
                    // Card.WIDTH by Card.HEIGHT.
                    if (x >= card.posX - 27 && x < card.posX - 27 + Card.WIDTH && y > card.posY - 36 && y < card.posY - 36 + Card.HEIGHT) {
                        this.cursor = index;
                        this.selectCards();
                        return true;
                    }
                }
            }
            return true;
        }
        // The chat field is toggled only when the screen has one.
        if (y > Display2.top && y < Display2.bottom && x > Display2.left && x < Display2.right && this.textField != null) {
            this.textField.visible = !this.textField.visible;
        }
        return true;
    }

    /**
     * Frees the shared card assets and the scaled coin; show() reloads both.
     */
    public final void release() {
        Assets.release();
        this.coinImage = null;
    }

    public final void show(int state, boolean flag) {
        Assets.load();
        // The coin is scaled to two thirds of its size, for example 30x30 to 20x20; paintPlayer
        // draws it on screens narrower than 240 px.
        this.coinImage = ImageTools.scaleImage(Assets.coinIcon, (Assets.coinIcon.getWidth() << 1) / 3, (Assets.coinIcon.getHeight() << 1) / 3);
        super.show(state, flag);
    }

    /**
     * Dispatches commands. object is an Object[] whose first element is the MenuItem that fired,
     * or null for chat input. Each case is keyed by the commandId set when the item was built, and
     * ids not handled here go to the base screen.
     */
    public final void onEvent(Object object) {
        MenuItem command;
        if (((Object[])object)[0] == null) {
            // the chat line typed in the screen's text field
            super.onEvent(object);
            return;
        }
        switch ((command = (MenuItem)((Object[])object)[0]).commandId) {
            // Fire: applies the must-play-lowest rule, then checks that the selection beats the
            // last play when there is one, and only then sends the cards.
            case 3: {
                // The must-play-lowest rule is cleared only after a selection that holds card code
                // 0 passes this check.
                if (this.mustPlayLowest) {
                    boolean hasLowest = false;
                    for (int i = 0; i < this.handCards.length; ++i) {
                        if (this.handCards[i] != 0) continue;
                        hasLowest = true;
                    }
                    if (!hasLowest) {
                        SpeechBubble.showMessage(TextResources.lookup("youMustFire3Bich"));
                        return;
                    }
                    this.mustPlayLowest = false;
                }
                // An empty centre panel means a new trick, so any valid selection may lead.
                if (this.playedCards != null && !this.playedCards.isEmpty() && !CardRules.canBeat(this.handCards, this.handType, this.lastPlayed, this.lastPlayedType)) {
                    SpeechBubble.showMessage(TextResources.lookup("notSameOrSmaller"));
                    return;
                }
                Singleton.getInstance();
                // play request: command 21, room, table, card count, cards
                DataPacket message = new DataPacket(40);
                message.writeByte(21);
                message.writeInt(this.roomId);
                message.writeInt(this.tableId);
                message.writeByte(this.handCards.length);
                for (int i = 0; i < this.handCards.length; ++i) {
                    message.writeByte(this.handCards[i]);
                }
                Network.connection.send(message);
                message.close();
                // Clearing the turn hides fire and skip until the server's next applyPlay names a
                // player.
                this.turnPlayerId = -1;
                this.rightCommand = null;
                return;
            }
            // Skip first asks for confirmation; the yes item carries command 5.
            case 4: {
                PopupWidget.showMessage(TextResources.lookup("confirmSkip"), this.yesButton, null, Dialogs.cancelCommand);
                return;
            }
            // Confirmed skip: the skip is sent and the confirmation popup is dismissed.
            case 5: {
                this.turnPlayerId = -1;
                this.mustPlayLowest = false;
                Singleton.getInstance();
                Singleton.skipTurn(this.roomId, this.tableId);
                ((BaseScreen)Display2.getCurrent()).dismiss();
                return;
            }
            case 9: {
                this.tryStartGame();
                return;
            }
            // Toggles the local ready flag through mySeatIndex. A board already playing refuses
            // it, and becoming ready needs gold that covers the bet.
            case 10: {
                if (this.boardInProgress) {
                    Dialogs.showMessage(TextResources.lookup("boardPlayingNoReady"));
                    return;
                }
                boolean wantReady;
                if (wantReady = !((ButtonRow)this.players.elementAt(this.mySeatIndex)).ready) {
                    if (Dialogs.player.gold < this.betAmount) {
                        Dialogs.showMessage(TextResources.lookup("koDuTienCuoc"));
                        return;
                    }
                    // The countdown runs only when the player becomes ready, so the not-ready
                    // toggle stays hidden for 100 frames.
                    this.readyCountdown = 100;
                }
                Dialogs.showMessage(TextResources.lookup("readyWait"));
                Network.sendReady(this.roomId, this.tableId, wantReady);
                return;
            }
            // Lobby board menu. The host gets options, plus kick when another player is seated;
            // profile and invite appear only with more than one occupied slot. Message and exit
            // are always added.
            case 11: {
                this.messageButton = new MenuItem(13, TextResources.lookup("message"), this);
                this.optionButton = new MenuItem(15, TextResources.lookup("option"), this);
                this.exitButton = new MenuItem(14, TextResources.lookup("exitBoard"), this);
                this.kickButton = new MenuItem(16, TextResources.lookup("kick"), this);
                Vector vector = new Vector();
                int occupied = 0;
                for (int i = 0; i < this.players.size(); ++i) {
                    if (((ButtonRow)this.players.elementAt(i)).id == -1) continue;
                    ++occupied;
                }
                if (this.hostId == Dialogs.player.id) {
                    vector.addElement(this.optionButton);
                    if (occupied > 1) {
                        vector.addElement(this.kickButton);
                    }
                }
                if (occupied > 1) {
                    vector.addElement(this.opponentProfileButton);
                    vector.addElement(Dialogs.inviteItem);
                }
                vector.addElement(this.messageButton);
                vector.addElement(this.exitButton);
                this.showMenu(vector, 0);
                return;
            }
            // Finish moving: puts the lifted card back in the row and leaves move mode.
            case 12: {
                Vector vector = ((ButtonRow)this.players.elementAt(this.seatOrder[0])).cards;
                Card card;
                (card = (Card)vector.elementAt(this.moveIndex)).posY = ButtonRow.y;
                this.moveIndex = -1;
                return;
            }
            case 13: {
                new FriendScreen().show(1, true);
                return;
            }
            // Leaving during a round needs confirmation. Between rounds the confirm command is
            // invoked directly, which leads to exitBoard through command 8.
            case 14: {
                if (this.inRound) {
                    PopupWidget.showMessage(TextResources.lookup("confirmExitGame"), this.confirmExitButton, null, Dialogs.cancelCommand);
                    return;
                }
                this.confirmExitButton.invoke(new Object[]{this.confirmExitButton, this});
                return;
            }
            case 15: {
                Vector vector = new Vector();
                vector.addElement(this.setMoneyButton);
                vector.addElement(this.setPlayersButton);
                vector.addElement(this.setPassButton);
                this.showMenu(vector, 0);
                return;
            }
            // In-round menu. Here profile and invite depend on the number of slots rather than on
            // occupied slots, and the exit label differs from the lobby menu's.
            case 0: {
                this.messageButton = new MenuItem(13, TextResources.lookup("message"), this);
                this.exitButton = new MenuItem(14, TextResources.lookup("exit"), this);
                Vector vector = new Vector();
                // players.size() counts empty slots too, so these items can appear with no
                // opponent seated.
                if (this.players.size() > 1) {
                    vector.addElement(this.opponentProfileButton);
                    vector.addElement(Dialogs.inviteItem);
                }
                vector.addElement(this.messageButton);
                vector.addElement(this.exitButton);
                this.showMenu(vector, 0);
                return;
            }
            case 1: {
                this.buildProfileMenu();
                return;
            }
            // Opens a bet input with the OK item carrying command 25.
            case 17: {
                Dialogs.showInput(TextResources.lookup("numTienCuoc"), this.okMoneyButton, Dialogs.cancelCommand, 1);
                return;
            }
            case 16: {
                this.buildKickMenu();
                return;
            }
            case 18: {
                Vector vector = new Vector();
                vector.addElement(this.player4Button);
                vector.addElement(this.player3Button);
                vector.addElement(this.soloButton);
                this.showMenu(vector, 0);
                return;
            }
            case 19: {
                Dialogs.showInput(TextResources.lookup("setPass"), this.okPassButton, Dialogs.cancelCommand, 3);
                return;
            }
            // Commands 21, 22 and 23 ask the server for 4, 3 or 2 players.
            case 21: {
                Singleton.getInstance();
                Singleton.setPlayerCount(this.roomId, this.tableId, 4);
                return;
            }
            case 22: {
                Singleton.getInstance();
                Singleton.setPlayerCount(this.roomId, this.tableId, 3);
                return;
            }
            case 23: {
                Singleton.getInstance();
                Singleton.setPlayerCount(this.roomId, this.tableId, 2);
                return;
            }
            // Brings this screen forward if another is showing, then requests the room's board
            // list.
            case 24: {
                if (!Display2.isCurrent(TienLenTable.getInstance())) {
                    show((BaseScreen)null);
                }
                Dialogs.showMessage(TextResources.lookup("gettingBoardList"));
                Network.requestBoardList(this.roomId);
                return;
            }
            // Quick select asks CardRules for cards to play against lastPlayed from the local
            // hand. handCards and handType are then rebuilt from the hand's selected codes.
            case 2: {
                byte[] suggested = CardRules.chooseCards(this.lastPlayed, (ButtonRow)this.players.elementAt(this.seatOrder[0]));
                this.handCards = ((ButtonRow)this.players.elementAt(this.seatOrder[0])).getSelectedCodes();
                this.handType = CardRules.classify(this.handCards);
                if (suggested != null) {
                    // When a suggestion is returned, the cursor takes its first value; a null
                    // result leaves the cursor where it was.
                    this.cursor = suggested[0];
                }
                return;
            }
            // Bet entry. A negative amount is ignored and the dialog stays open. An amount above
            // the player's gold gets a message with the current gold.
            case 25: {
                InputField inputField = (InputField)BaseScreen.activeDialog;
                try {
                    int amount;
                    // The dialog is dismissed only after the number parses and is not negative.
                    if ((amount = Integer.parseInt(inputField.textField.getText())) < 0) {
                        return;
                    }
                    ((BaseScreen)Display2.getCurrent()).dismiss();
                    if (amount > Dialogs.player.gold) {
                        Dialogs.showMessage(new StringBuffer().append(TextResources.lookup("banChiCo")).append(NumUtil.formatNumber(Dialogs.player.gold)).append(TextResources.lookup("setMaxMoney")).toString());
                        return;
                    }
                    Network.sendBet(this.roomId, this.tableId, amount);
                    return;
                } catch (Exception exception) {
                    return;
                }
            }
            // Continue after a game: resets local round state for the next one.
            case 7: {
                this.resetRound();
                return;
            }
            // Sends the typed password text as entered, with no check on it.
            case 26: {
                InputField inputField = (InputField)BaseScreen.activeDialog;
                Network.sendPass(this.roomId, this.tableId, inputField.textField.getText());
                Dialogs.showMessage(TextResources.lookup("setPassed"), true);
                return;
            }
            // Confirmed exit: leaves the table and requests the board list.
            case 8: {
                this.exitBoard();
                return;
            }
        }
        // Commands not matched above, such as inviteItem's, are handled by the base screen.
        super.onEvent(object);
    }
}
