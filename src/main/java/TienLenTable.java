import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TienLenTable
extends Screen
implements Callback {
    boolean inRound;
    public Vector players;
    public int roomId;
    public int tableId;
    private int cursor = 0;
    private int panelX;
    private int panelY;
    int turnSeat;
    public Vector playedCards;
    public byte[] lastPlayed;
    public byte lastPlayedType;
    private Vector tableCards;
    public int[] seatOrder = new int[4];
    private byte[] handCards;
    private byte handType;
    public long turnDeadline;
    private long currentTime;
    int turnSeconds;
    int betAmount;
    private int hostSeat;
    private int mySeatIndex = -1;
    private int moveIndex = -1;
    private int readyCountdown;
    private int targetPanelX;
    private int targetPanelY;
    private boolean panelMoving = false;
    public boolean boardInProgress;
    private boolean mustPlayLowest = false;
    boolean turnSkipped;
    public boolean firstTurnEnabled = true;
    private MenuCommand opponentProfileButton;
    private MenuCommand speedButton;
    MenuCommand fireButton;
    MenuCommand skipButton;
    private MenuCommand yesButton;
    private MenuCommand menuButton;
    private MenuCommand continueButton;
    private MenuCommand confirmExitButton;
    private MenuCommand startButton;
    private MenuCommand readyButton;
    private MenuCommand boardMenuButton;
    private MenuCommand finishButton;
    private MenuCommand messageButton;
    private MenuCommand exitButton;
    private MenuCommand optionButton;
    private MenuCommand kickButton;
    private MenuCommand setMoneyButton;
    private MenuCommand setPlayersButton;
    private MenuCommand setPassButton;
    private MenuCommand player4Button;
    private MenuCommand player3Button;
    private MenuCommand soloButton;
    MenuCommand playButton;
    private MenuCommand okMoneyButton;
    private MenuCommand okPassButton;
    private Image coinImage = ImageTools.scaleImage(Resources.coinIcon, (Resources.coinIcon.getWidth() << 1) / 3, (Resources.coinIcon.getHeight() << 1) / 3);
    private int[] winnerSeats = new int[4];

    private void resetRound() {
        this.playedCards = new Vector();
        this.lastPlayedType = -1;
        this.lastPlayed = new byte[0];
        this.cursor = -1;
        this.handCards = new byte[0];
        this.handType = -1;
        this.turnSeat = -1;
        this.tableCards = new Vector();
        this.inRound = false;
        this.turnSkipped = false;
        ((TablePlayer)this.players.elementAt(this.seatOrder[0])).buttons = null;
        this.clearPlayerFlags();
    }

    public static TienLenTable getInstance() {
        if (GameController.current instanceof TienLenTable) {
            return (TienLenTable)GameController.current;
        }
        return (TienLenTable)(GameController.current = new TienLenTable());
    }

    public final void setPlayer(int index, TablePlayer player) {
        this.players.setElementAt(player, index);
        this.assignSeats();
    }

    private static void sortCards(Vector cards) {
        for (int i = 0; i < cards.size() - 1; ++i) {
            for (int j = i + 1; j < cards.size(); ++j) {
                Card first = (Card)cards.elementAt(i);
                Card second = (Card)cards.elementAt(j);
                if (first.rank > second.rank) {
                    Object swap = cards.elementAt(j);
                    cards.setElementAt(cards.elementAt(i), j);
                    cards.setElementAt(swap, i);
                }
            }
        }
    }

    public TienLenTable() {
        super(true);
        this.title = "TIENLEN";
        Resources.load();
        this.fireButton = new MenuCommand(3, Lang.lookup("fire"), this);
        this.continueButton = new MenuCommand(7, Lang.lookup("continue"), this);
        this.boardMenuButton = new MenuCommand(11, Lang.lookup("menu"), this);
        this.finishButton = new MenuCommand(12, Lang.lookup("sapBaiXong"), this);
        this.menuButton = new MenuCommand(0, Lang.lookup("menu"), this);
        this.skipButton = new MenuCommand(4, GameCanvas.width >= 240 ? Lang.lookup("skip") : Lang.lookup("sskip"), this);
        this.yesButton = new MenuCommand(5, Lang.lookup("yes"), this);
        this.opponentProfileButton = new MenuCommand(1, Lang.lookup("opponentProfile"), this);
        this.readyButton = new MenuCommand(10, Lang.lookup("ready"), this);
        this.startButton = new MenuCommand(9, Lang.lookup("start"), this);
        this.leftCommand = this.menuButton;
        this.speedButton = new MenuCommand(2, GameCanvas.width >= 176 ? Lang.lookup("selectFast") : Lang.lookup("setFaster"), this);
        this.setMoneyButton = new MenuCommand(17, Lang.lookup("setMoney"), this);
        this.setPlayersButton = new MenuCommand(18, Lang.lookup("setNumPlayers"), this);
        this.setPassButton = new MenuCommand(19, Lang.lookup("setPass"), this);
        this.player4Button = new MenuCommand(21, Lang.lookup("player_4"), this);
        this.player3Button = new MenuCommand(22, Lang.lookup("player_3"), this);
        this.soloButton = new MenuCommand(23, Lang.lookup("solo"), this);
        this.confirmExitButton = new MenuCommand(8, Lang.lookup("yes"), this);
        this.okMoneyButton = new MenuCommand(25, Lang.lookup("OK"), this);
        this.okPassButton = new MenuCommand(26, Lang.lookup("OK"), this);
        this.show(true);
        SpeechBubble.openBubbles.removeAllElements();
        FloatingText.instances.removeAllElements();
    }

    private void buildProfileMenu() {
        Vector vector = new Vector();
        for (int i = 0; i < this.players.size(); ++i) {
            TablePlayer player;
            if ((player = (TablePlayer)this.players.elementAt(i)).playerId == GameController.myPlayer.playerId || player.playerId == -1) continue;
            vector.addElement(new MenuCommand(player.getTitle(), new FriendRemoveListener(this, player)));
        }
        this.showMenu(vector, 0);
    }

    private void buildKickMenu() {
        Vector vector = new Vector();
        if (this.players.size() == 1) {
            return;
        }
        for (int i = 0; i < this.players.size(); ++i) {
            TablePlayer player;
            if ((player = (TablePlayer)this.players.elementAt(i)).playerId == GameController.myPlayer.playerId || player.playerId == -1) continue;
            vector.addElement(new MenuCommand(player.getTitle(), new FriendVisitListener(this, player)));
        }
        this.showMenu(vector, 0);
    }

    private void tryStartGame() {
        int readyCount = 0;
        int notReadyCount = 0;
        for (int i = 0; i < this.players.size(); ++i) {
            TablePlayer player;
            if ((player = (TablePlayer)this.players.elementAt(i)).playerId == GameController.myPlayer.playerId || player.playerId == -1) continue;
            if (player.ready) {
                ++readyCount;
                continue;
            }
            ++notReadyCount;
        }
        if (readyCount == 0 || notReadyCount > 0) {
            SpeechBubble.showMessage(Lang.lookup("notReady"));
        } else {
            PlayerInfo me;
            if (this.betAmount > (me = GameController.myPlayer).gold) {
                GameController.showError(Lang.lookup("koDuTienCuoc"));
                return;
            }
            GameController.showInfo(Lang.lookup("StartWait"));
            Network.startGame(this.roomId, this.tableId);
        }
    }

    private void exitBoard() {
        this.clearPlayerFlags();
        this.resetRound();
        GameController.showInfo(Lang.lookup("waitExitBoard"));
        Network.leaveTable(this.roomId, this.tableId);
        Network.requestBoardList(this.roomId);
    }

    private void selectCards() {
        Vector vector = ((TablePlayer)this.players.elementAt(this.seatOrder[0])).buttons;
        ((Card)vector.elementAt(this.cursor)).toggle();
        this.handCards = ((TablePlayer)this.players.elementAt(this.seatOrder[0])).collectCheckedIds();
        this.handType = CardRules.classify(this.handCards);
    }

    private void showPlayedCards(byte[] cards, int seat) {
        this.targetPanelX = GameCanvas.centerX + Util.randomBelow(10);
        this.targetPanelY = GameCanvas.centerY - 20 + Util.randomBelow(10);
        if (GameCanvas.width < 150) {
            this.targetPanelY += 20;
        }
        // the panel slides in from the side of the player who played
        switch (seat) {
            case 0: {
                this.panelX = GameCanvas.centerX;
                this.panelY = GameCanvas.height - 20;
                break;
            }
            case 1: {
                this.panelX = GameCanvas.width + 10;
                this.panelY = GameCanvas.centerY - 20;
                break;
            }
            case 2: {
                this.panelX = GameCanvas.centerX;
                this.panelY = -27;
                break;
            }
            case 3: {
                this.panelX = -10;
                this.panelY = GameCanvas.centerY - 20;
            }
        }
        this.panelMoving = true;
        this.playedCards = new Vector();
        this.lastPlayed = cards;
        for (int i = 0; i < cards.length; ++i) {
            this.playedCards.addElement(new Card(cards[i]));
        }
        this.lastPlayedType = CardRules.classify(this.lastPlayed);
    }

    public final boolean handleKeyPress(int type, int key) {
        super.handleKeyPress(type, key);
        Vector vector = ((TablePlayer)this.players.elementAt(this.seatOrder[0])).buttons;
        if (this.inRound && !vector.isEmpty() && this.modal == null) {
            if (type == 0 && key == -4) {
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
                    next.posX -= TablePlayer.buttonSpacing;
                    moving.posX += TablePlayer.buttonSpacing;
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
                    previous.posX += TablePlayer.buttonSpacing;
                    moving.posX -= TablePlayer.buttonSpacing;
                }
            }
            if (type == 0 && key == -1) {
                if (this.moveIndex != -1) {
                    Card card = (Card)vector.elementAt(this.cursor);
                    this.moveIndex = -1;
                    card.posY = TablePlayer.buttonX;
                    return false;
                }
                this.selectCards();
            }
            if (type == 0 && key == -2) {
                Card card;
                if ((card = (Card)vector.elementAt(this.cursor)).selected) {
                    this.selectCards();
                    return false;
                }
                this.moveIndex = this.cursor;
                card.posY = TablePlayer.buttonX + 10;
            }
        }
        return true;
    }

    public final void updateTurn() {
        super.updateTurn();
        if (this.readyCountdown > 0) {
            --this.readyCountdown;
        }
        if (this.panelX != this.targetPanelX) {
            this.panelX += this.targetPanelX - this.panelX >> 1;
        }
        if (this.panelY != this.targetPanelY) {
            this.panelY += this.targetPanelY - this.panelY >> 1;
        }
        if (Math.abs(this.targetPanelX - this.panelX) < 10 && Math.abs(this.targetPanelY - this.panelY) < 10) {
            this.panelMoving = false;
        }
        if (this.turnDeadline != 0L) {
            this.currentTime = System.currentTimeMillis();
            if (this.currentTime > this.turnDeadline) {
                if (this.turnSeat == GameController.myPlayer.playerId) {
                    Room.clearPending();
                    Room.skipTurn(this.roomId, this.tableId);
                    this.turnSeat = -1;
                }
                this.turnDeadline = 0L;
            }
        }
        if (this.inRound) {
            ((Screen)GameCanvas.getScreen()).overlays.removeAllElements();
            if (this.moveIndex != -1) {
                this.leftCommand = null;
                this.rightCommand = null;
                this.okCommand = this.finishButton;
                return;
            }
            this.leftCommand = this.menuButton;
            if (!this.turnSkipped) {
                if (this.turnSeat == GameController.myPlayer.playerId) {
                    this.rightCommand = this.speedButton;
                    if (((TablePlayer)this.players.elementAt(this.seatOrder[0])).collectCheckedIds().length > 0) {
                        if (this.handType != -1) {
                            this.okCommand = this.fireButton;
                        } else {
                            this.okCommand = this.skipButton;
                        }
                    } else {
                        this.okCommand = this.skipButton;
                    }
                } else {
                    this.rightCommand = this.speedButton;
                    this.okCommand = null;
                }
            } else {
                this.leftCommand = null;
                this.okCommand = this.continueButton;
                this.rightCommand = null;
            }
        } else {
            this.leftCommand = this.boardMenuButton;
            if (this.hostSeat == GameController.myPlayer.playerId) {
                this.okCommand = this.startButton;
                this.startButton.label = Lang.lookup("start");
                boolean allReady = true;
                for (int i = 0; i < this.players.size(); ++i) {
                    TablePlayer player;
                    if ((player = (TablePlayer)this.players.elementAt(i)).playerId == -1) {
                        allReady = false;
                        continue;
                    }
                    if (player.playerId == GameController.myPlayer.playerId || player.ready) continue;
                    allReady = false;
                }
                // blink the start label once everyone is ready
                if (allReady && GameCanvas.frame % 10 > 7) {
                    this.startButton.label = "";
                }
            } else {
                this.okCommand = this.readyButton;
                this.readyButton.label = Lang.lookup("ready");
                for (int i = 0; i < this.players.size(); ++i) {
                    TablePlayer player;
                    if ((player = (TablePlayer)this.players.elementAt(i)).playerId != GameController.myPlayer.playerId) continue;
                    if (!player.ready) {
                        if (GameCanvas.frame % 10 <= 7) continue;
                        this.readyButton.label = "";
                        continue;
                    }
                    this.readyButton.label = Lang.lookup("noReady");
                    if (this.readyCountdown == 0) {
                        this.okCommand = this.readyButton;
                        continue;
                    }
                    this.okCommand = null;
                }
            }
            this.rightCommand = null;
        }
        for (int i = 0; i < SpeechBubble.openBubbles.size(); ++i) {
            ((SpeechBubble)SpeechBubble.openBubbles.elementAt(i)).tick();
        }
        if (!FloatingText.instances.isEmpty()) {
            FloatingText.updateScrollBar();
        }
    }

    protected final void paintBoard() {
        Graphics graphics = GameCanvas.graphics;
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        Fonts.normalFont.draw(graphics, String.valueOf(Lang.lookup("bet")) + Util.formatNumber(this.betAmount) + " " + Lang.lookup("bean"), GameCanvas.centerX, GameCanvas.centerY - 15, 17);
        TienLenTable tienLenTable = this;
        if (tienLenTable.playedCards != null && !tienLenTable.playedCards.isEmpty()) {
            tienLenTable.layoutHandCards();
            if (!tienLenTable.panelMoving) {
                tienLenTable.targetPanelX = tienLenTable.panelX;
                tienLenTable.targetPanelY = tienLenTable.panelY;
            }
        }
        this.paintTableCards();
        graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height - this.softKeys.getHeight());
        for (int seat = this.seatOrder.length - 1; seat >= 0; --seat) {
            TablePlayer player = (TablePlayer)this.players.elementAt(this.seatOrder[seat]);
            this.paintPlayer(player.buttons, seat, player);
            graphics = GameCanvas.graphics;
            if (seat == 3 && player != null && player.playerId != -1 && player.selected) {
                graphics.drawImage(Resources.highlights[1], Layout.marginTiny, GameCanvas.sideY - 15, 20);
                continue;
            }
            if (seat == 0 && player != null && player.playerId != -1 && player.selected) {
                graphics.drawImage(Resources.highlights[1], GameCanvas.centerX, GameCanvas.height - Layout.marginMedium - 17, 17);
                continue;
            }
            if (seat == 1 && player != null && player.playerId != -1 && player.selected) {
                graphics.drawImage(Resources.highlights[1], GameCanvas.width - 15, GameCanvas.sideY - 15, 17);
                continue;
            }
            if (seat != 2 || player == null || player.playerId == -1 || !player.selected) continue;
            graphics.drawImage(Resources.highlights[1], GameCanvas.centerX, 36, 17);
        }
        super.paintBoard();
        for (int i = 0; i < SpeechBubble.openBubbles.size(); ++i) {
            ((SpeechBubble)SpeechBubble.openBubbles.elementAt(i)).paintBubble();
        }
        if (!FloatingText.instances.isEmpty()) {
            FloatingText.renderAll();
        }
    }

    public final void paintBackground() {
        GameCanvas.graphics.setColor(2425856);
        GameCanvas.graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
    }

    private void paintTableCards() {
        if (this.tableCards == null || this.tableCards.isEmpty()) {
            return;
        }
        int step;
        if ((step = (GameCanvas.width - 60) / this.tableCards.size() + 1) > 12) {
            step = 12;
        }
        int x = GameCanvas.centerX - (step * this.tableCards.size() >> 1) + 6;
        int y = GameCanvas.centerY;
        for (int i = 0; i < this.tableCards.size(); ++i) {
            Card card;
            (card = (Card)this.tableCards.elementAt(i)).posX = x;
            card.posY = y;
            x += step;
            if (GameCanvas.width < 150) {
                card.setCompact(false);
                continue;
            }
            if (i == this.tableCards.size() - 1) {
                card.setRaised(false);
                continue;
            }
            card.setRaised(step, false);
        }
    }

    private void layoutHandCards() {
        int size = this.playedCards.size();
        int x = this.panelX - (size * 12 >> 1) + 6;
        int y = this.panelY;
        for (int i = 0; i < size; ++i) {
            Card card;
            (card = (Card)this.playedCards.elementAt(i)).posX = x;
            card.posY = y;
            x += 12;
            if (GameCanvas.width < 150) {
                card.setCompact(false);
                continue;
            }
            if (i == this.playedCards.size() - 1) {
                card.setRaised(false);
                continue;
            }
            card.setRaised(12, false);
        }
    }

    private void paintPlayer(Vector cards, int seat, TablePlayer player) {
        Image image;
        Graphics graphics = GameCanvas.graphics;
        String timer = "";
        if (this.turnDeadline != 0L) {
            long seconds = (this.turnDeadline - this.currentTime) / 1000L;
            timer = String.valueOf(timer) + seconds;
        }
        if (seat == 0) {
            if (cards != null && !cards.isEmpty()) {
                for (int i = 0; i < cards.size(); ++i) {
                    Card card = (Card)cards.elementAt(i);
                    if (GameCanvas.width < 150) {
                        card.setCompact(i == this.cursor);
                        continue;
                    }
                    if (TablePlayer.buttonSpacing <= TablePlayer.margin >> 1 && i != cards.size() - 1 && !card.selected && i != this.moveIndex - 1 && i != this.cursor) {
                        card.setRaised(TablePlayer.buttonSpacing, i == this.cursor);
                        continue;
                    }
                    card.setRaised(i == this.cursor);
                }
                if (this.moveIndex != -1 && GameCanvas.frame % 10 > 6) {
                    Card moving = (Card)cards.elementAt(this.moveIndex);
                    Fonts.normalFont.draw(graphics, Lang.lookup("<"), moving.posX - 40, moving.posY - 30, 20);
                    Fonts.normalFont.draw(graphics, Lang.lookup(">"), moving.posX - 10, moving.posY - 30, 20);
                }
                if (player != null && player.playerId == this.turnSeat && this.okCommand != this.continueButton) {
                    int timerY = GameCanvas.height - Layout.marginMedium - 17;
                    graphics.setColor(3342336);
                    graphics.fillRect(GameCanvas.centerX - 10, timerY, 20, 15);
                    graphics.setColor(16777215);
                    graphics.drawRect(GameCanvas.centerX - 10, timerY, 20, 15);
                    Resources.countFont.draw(graphics, timer, GameCanvas.centerX, timerY + 1, 17);
                }
            }
            if (this.inRound) {
                if (player.rank != -1) {
                    Resources.avatars.drawIcon(graphics, player.rank, GameCanvas.centerX, TablePlayer.buttonX - 10, 0, 17);
                }
            } else {
                if ((image = Resources.getAvatar(player.avatarId)) != null) {
                    graphics.drawImage(image, GameCanvas.centerX, GameCanvas.height - Layout.marginMedium, 33);
                }
                if (GameCanvas.width >= 240) {
                    Resources.coinsFont.draw(graphics, player.coins, GameCanvas.centerX + 20, GameCanvas.height - Layout.marginMedium - Fonts.normalFont.height() - 12, 20);
                    GameCanvas.graphics.drawImage(Resources.coinIcon, GameCanvas.centerX + 20 + Resources.coinsFont.width(player.coins), GameCanvas.height - Layout.marginMedium - Fonts.normalFont.height() - 12, 20);
                    Fonts.normalFont.draw(GameCanvas.graphics, String.valueOf(Lang.lookup("level")) + ": " + player.stats.level + "+" + player.stats.percent + "%", GameCanvas.centerX + 20, GameCanvas.height - Layout.marginMedium - Fonts.normalFont.height(), 20);
                } else {
                    Resources.levelBar.draw(graphics, player.coins, GameCanvas.centerX + 20, GameCanvas.height - Layout.marginMedium - Fonts.normalFont.height() - 12, 20);
                    GameCanvas.graphics.drawImage(this.coinImage, GameCanvas.centerX + 20 + Resources.levelBar.width(player.coins), GameCanvas.height - Layout.marginMedium - Fonts.normalFont.height() - 12, 20);
                    Resources.smallFont().draw(GameCanvas.graphics, new StringBuffer().append(player.stats.level).append("+").append(player.stats.percent).append("%").toString(), GameCanvas.centerX + 20, GameCanvas.height - Layout.marginMedium - Fonts.normalFont.height() - 2, 20);
                }
                Fonts.normalFont.draw(graphics, player.nick, GameCanvas.centerX + 20, GameCanvas.height - Layout.marginMedium - 40, 20);
                if (player.playerId == this.hostSeat) {
                    graphics.drawImage(Resources.hostIcon, GameCanvas.centerX, GameCanvas.height - Layout.barHeight - 40, 33);
                } else if (player.ready) {
                    graphics.drawImage(Resources.readyIcon, GameCanvas.centerX, GameCanvas.height - Layout.barHeight - 40, 33);
                }
            }
        }
        if (seat == 3 && player != null && player.playerId != -1) {
            if ((image = Resources.getAvatar(player.avatarId)) != null) {
                graphics.drawImage(image, 0, GameCanvas.sideY, 20);
            }
            Fonts.normalFont.draw(graphics, player.nick, 1, GameCanvas.sideY + 40, 20);
            if (this.inRound) {
                if (player.playerId == this.turnSeat && this.okCommand != this.continueButton) {
                    graphics.setColor(16776365);
                    graphics.fillRect(1, GameCanvas.sideY - 16, 20, 15);
                    graphics.setColor(332544);
                    Fonts.boldFont.draw(graphics, timer, Layout.marginTiny, GameCanvas.sideY - 15, 20);
                }
                if (player.rank != -1) {
                    Resources.avatars.drawIcon(graphics, player.rank, 20, GameCanvas.sideY + 20, 0, 0);
                }
            } else if (player.playerId == this.hostSeat) {
                graphics.drawImage(Resources.hostIcon, 1, GameCanvas.width >= 240 ? GameCanvas.sideY + 40 + Fonts.normalFont.height() * 3 : GameCanvas.sideY + 40 + (Fonts.normalFont.height() << 1), 20);
            } else if (player.ready) {
                graphics.drawImage(Resources.readyIcon, 1, GameCanvas.width >= 240 ? GameCanvas.sideY + 40 + Fonts.normalFont.height() * 3 : GameCanvas.sideY + 40 + (Fonts.normalFont.height() << 1), 20);
            }
            if (GameCanvas.width >= 240) {
                Resources.coinsFont.draw(graphics, player.coins, 1, GameCanvas.sideY + 40 + Fonts.normalFont.height(), 20);
                GameCanvas.graphics.drawImage(Resources.coinIcon, 1 + Resources.coinsFont.width(player.coins), GameCanvas.sideY + 40 + Fonts.normalFont.height(), 20);
                Fonts.normalFont.draw(GameCanvas.graphics, new StringBuffer().append(Lang.lookup("level")).append(": ").append(player.stats.level).append("+").append(player.stats.percent).append("%").toString(), 1, GameCanvas.sideY + 40 + 2 * Fonts.normalFont.height(), 20);
            } else {
                Resources.levelBar.draw(graphics, player.coins, 1, GameCanvas.sideY + 40 + Fonts.normalFont.height(), 20);
                GameCanvas.graphics.drawImage(this.coinImage, 1 + Resources.levelBar.width(player.coins), GameCanvas.sideY + 40 + Fonts.normalFont.height(), 20);
                Resources.smallFont().draw(GameCanvas.graphics, new StringBuffer().append(player.stats.level).append("+").append(player.stats.percent).append("%").toString(), 1, GameCanvas.sideY + 40 + Fonts.normalFont.height() + 9, 20);
            }
        }
        if (seat == 2 && player != null && player.playerId != -1) {
            if ((image = Resources.getAvatar(player.avatarId)) != null) {
                graphics.drawImage(image, GameCanvas.centerX, 1, 17);
            }
            Fonts.normalFont.draw(graphics, player.nick, GameCanvas.centerX + 20 + 1, Layout.marginTiny, 20);
            if (this.inRound) {
                if (player.rank != -1) {
                    Resources.avatars.drawIcon(graphics, player.rank, GameCanvas.centerX, 20, 0, 17);
                }
                if (player.playerId == this.turnSeat && this.okCommand != this.continueButton) {
                    graphics.setColor(16776365);
                    graphics.fillRect(GameCanvas.centerX - 10, 35, 20, 15);
                    graphics.setColor(332544);
                    graphics.drawRect(GameCanvas.centerX - 10, 35, 20, 15);
                    Fonts.boldFont.draw(graphics, timer, GameCanvas.centerX, 36, 17);
                }
            } else if (player.playerId == this.hostSeat) {
                graphics.drawImage(Resources.hostIcon, GameCanvas.centerX, 40, 17);
            } else if (player.ready) {
                graphics.drawImage(Resources.readyIcon, GameCanvas.centerX, 40, 17);
            }
            if (GameCanvas.width >= 240) {
                Resources.coinsFont.draw(graphics, player.coins, GameCanvas.centerX + 20, Layout.marginTiny + Fonts.normalFont.height() + 1, 20);
                GameCanvas.graphics.drawImage(Resources.coinIcon, GameCanvas.centerX + 20 + Resources.coinsFont.width(player.coins), Layout.marginTiny + Fonts.normalFont.height() + 1, 20);
                Fonts.normalFont.draw(GameCanvas.graphics, String.valueOf(Lang.lookup("level")) + ": " + player.stats.level + "+" + player.stats.percent + "%", GameCanvas.centerX + 20, Layout.marginTiny + 2 * Fonts.normalFont.height() + 1, 20);
            } else {
                Resources.levelBar.draw(graphics, player.coins, GameCanvas.centerX + 20, Layout.marginTiny + Fonts.normalFont.height() + 1, 20);
                GameCanvas.graphics.drawImage(this.coinImage, GameCanvas.centerX + 20 + Resources.levelBar.width(player.coins), Layout.marginTiny + Fonts.normalFont.height() + 1, 20);
                Resources.smallFont().draw(GameCanvas.graphics, new StringBuffer().append(player.stats.level).append("+").append(player.stats.percent).append("%").toString(), GameCanvas.centerX + 20, Layout.marginTiny + Fonts.normalFont.height() + 9, 20);
            }
        }
        if (seat == 1 && player != null && player.playerId != -1) {
            if ((image = Resources.getAvatar(player.avatarId)) != null) {
                graphics.drawImage(image, GameCanvas.width + 1, GameCanvas.sideY, 24);
            }
            Fonts.normalFont.draw(graphics, player.nick, GameCanvas.width - 1, GameCanvas.sideY + 40, 24);
            if (this.inRound) {
                if (player.rank != -1) {
                    Resources.avatars.drawIcon(graphics, player.rank, GameCanvas.width - 40, GameCanvas.sideY + 20, 0, 20);
                }
                if (player.playerId == this.turnSeat && this.okCommand != this.continueButton) {
                    graphics.setColor(16776365);
                    graphics.fillRect(GameCanvas.width - 25, GameCanvas.sideY - 16, 20, 15);
                    graphics.setColor(332544);
                    graphics.drawRect(GameCanvas.width - 25, GameCanvas.sideY - 16, 20, 15);
                    Fonts.boldFont.draw(graphics, timer, GameCanvas.width - 15, GameCanvas.sideY - 15, 17);
                }
            } else if (player.playerId == this.hostSeat) {
                graphics.drawImage(Resources.hostIcon, GameCanvas.width - 5, GameCanvas.width >= 240 ? GameCanvas.sideY + 40 + Fonts.normalFont.height() * 3 : GameCanvas.sideY + 40 + (Fonts.normalFont.height() << 1), 24);
            } else if (player.ready) {
                graphics.drawImage(Resources.readyIcon, GameCanvas.width - 5, GameCanvas.width >= 240 ? GameCanvas.sideY + 40 + Fonts.normalFont.height() * 3 : GameCanvas.sideY + 40 + (Fonts.normalFont.height() << 1), 24);
            }
            if (GameCanvas.width >= 240) {
                Resources.coinsFont.draw(graphics, player.coins, GameCanvas.width - 10, GameCanvas.sideY + 40 + Fonts.normalFont.height(), 24);
                GameCanvas.graphics.drawImage(Resources.coinIcon, GameCanvas.width - 10, GameCanvas.sideY + 40 + Fonts.normalFont.height(), 20);
                Fonts.normalFont.draw(GameCanvas.graphics, String.valueOf(Lang.lookup("level")) + ": " + player.stats.level + "+" + player.stats.percent + "%", GameCanvas.width - 30, GameCanvas.sideY + 40 + 2 * Fonts.normalFont.height(), 5);
            } else {
                Resources.levelBar.draw(graphics, player.coins, GameCanvas.width - 10, GameCanvas.sideY + 40 + Fonts.normalFont.height(), 24);
                GameCanvas.graphics.drawImage(this.coinImage, GameCanvas.width - 10, GameCanvas.sideY + 40 + Fonts.normalFont.height(), 20);
                Resources.smallFont().draw(GameCanvas.graphics, new StringBuffer().append(player.stats.level).append("+").append(player.stats.percent).append("%").toString(), GameCanvas.width - 15, GameCanvas.sideY + 40 + Fonts.normalFont.height() + 9, 5);
            }
        }
    }

    public final void startRound(int firstPlayerId, byte seconds, Vector cards) {
        this.clearPlayerFlags();
        this.inRound = true;
        this.mustPlayLowest = false;
        if (this.firstTurnEnabled && firstPlayerId == GameController.myPlayer.playerId) {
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
        this.turnSkipped = false;
        TienLenTable.sortCards(cards);
        String firstName = "";
        int occupied = 0;
        for (int i = 0; i < this.players.size(); ++i) {
            TablePlayer player;
            (player = (TablePlayer)this.players.elementAt(i)).rank = -1;
            if (player.playerId != -1) {
                ++occupied;
            }
            if (player.playerId == firstPlayerId) {
                firstName = player.getTitle();
            }
            if (player.playerId == GameController.myPlayer.playerId) {
                player.buttons = cards;
                this.seatOrder[0] = i;
                player.layoutButtons();
                continue;
            }
            // opponents get 13 face-down cards
            player.buttons = new Vector();
            for (int j = 0; j < 13; ++j) {
                player.buttons.addElement(new Card((byte)-1));
            }
        }
        // seat 0 is the local player, the others follow in table order
        int next = this.seatOrder[0] + 1;
        for (int i = 1; i < this.seatOrder.length; ++i) {
            if (next >= this.players.size()) {
                next = 0;
            }
            this.seatOrder[i] = next++;
        }
        // with two players, show the opponent at the top seat
        if (occupied == 2) {
            if (((TablePlayer)this.players.elementAt(this.seatOrder[1])).playerId != -1) {
                int swap = this.seatOrder[2];
                this.seatOrder[2] = this.seatOrder[1];
                this.seatOrder[1] = swap;
            } else if (((TablePlayer)this.players.elementAt(this.seatOrder[3])).playerId != -1) {
                int swap = this.seatOrder[2];
                this.seatOrder[2] = this.seatOrder[3];
                this.seatOrder[3] = swap;
            }
        }
        this.turnSeconds = seconds;
        this.turnDeadline = System.currentTimeMillis() + seconds * 1000;
        if (firstPlayerId == GameController.myPlayer.playerId) {
            this.rightCommand = this.skipButton;
        }
        SpeechBubble.showMessage(String.valueOf(firstName) + Lang.lookup("firstFire"));
        this.lastPlayedType = -1;
        this.lastPlayed = new byte[0];
        this.cursor = 0;
        this.turnSeat = firstPlayerId;
    }

    public final void applyPlay(int playerId, byte[] cards, int nextPlayerId) {
        for (int i = 0; i < 4; ++i) {
            TablePlayer player = (TablePlayer)this.players.elementAt(this.seatOrder[i]);
            if (playerId == GameController.myPlayer.playerId) {
                player.resetSelection();
                player.selected = false;
                break;
            }
        }
        int selectedCount = 0;
        int activeCount = 0;
        for (int i = 0; i < this.seatOrder.length; ++i) {
            TablePlayer player;
            if ((player = (TablePlayer)this.players.elementAt(this.seatOrder[i])).playerId != -1 && player != null && player.buttons != null) {
                ++activeCount;
            }
            if (player.playerId != -1 && player.playerId == this.winnerSeats[i]) {
                --activeCount;
            }
            if (!player.selected) continue;
            ++selectedCount;
        }
        if (selectedCount >= activeCount - 1) {
            for (int i = 0; i < this.players.size(); ++i) {
                TablePlayer player;
                if ((player = (TablePlayer)this.players.elementAt(this.seatOrder[i])).playerId == -1 || player == null) continue;
                player.selected = false;
            }
        }
        this.mustPlayLowest = false;
        int seat = 0;
        if (playerId != GameController.myPlayer.playerId) {
            while (seat < 4) {
                if (((TablePlayer)this.players.elementAt(this.seatOrder[seat])).playerId == playerId) break;
                ++seat;
            }
            this.showPlayedCards(cards, seat);
        } else {
            this.showPlayedCards(cards, 0);
            ((TablePlayer)this.players.elementAt(this.seatOrder[0])).removeButtons(cards);
            ((TablePlayer)this.players.elementAt(this.seatOrder[0])).layoutButtons();
            this.cursor = 0;
        }
        this.turnSeat = nextPlayerId;
        if (this.turnSeat == GameController.myPlayer.playerId) {
            if (((TablePlayer)this.players.elementAt(this.seatOrder[0])).collectCheckedIds().length == 0) {
                this.rightCommand = this.skipButton;
            } else {
                this.rightCommand = this.fireButton;
            }
        } else {
            this.rightCommand = null;
        }
        if (this.turnSeconds == 0) {
            this.turnSeconds = 30;
        }
        this.turnDeadline = System.currentTimeMillis() + this.turnSeconds * 1000;
    }

    public final void initTable(int roomId, int tableId, int hostId, int betAmount, Vector players) {
        this.roomId = roomId;
        this.tableId = tableId;
        this.betAmount = betAmount;
        this.players = players;
        this.setHost(hostId);
        for (int i = 0; i < players.size(); ++i) {
            if (((TablePlayer)players.elementAt(i)).playerId != GameController.myPlayer.playerId) continue;
            this.mySeatIndex = i;
            break;
        }
        if (this.tableCards != null) {
            this.tableCards = null;
        }
        this.assignSeats();
    }

    private void assignSeats() {
        int occupied = 0;
        for (int i = 0; i < this.players.size(); ++i) {
            TablePlayer player;
            if ((player = (TablePlayer)this.players.elementAt(i)).playerId != -1) {
                ++occupied;
            }
            if (player.playerId != GameController.myPlayer.playerId) continue;
            this.seatOrder[0] = i;
        }
        // seat 0 is the local player, the others follow in table order
        int next = this.seatOrder[0] + 1;
        for (int i = 1; i < this.seatOrder.length; ++i) {
            if (next >= this.players.size()) {
                next = 0;
            }
            this.seatOrder[i] = next++;
        }
        // with two players, show the opponent at the top seat
        if (occupied == 2) {
            if (((TablePlayer)this.players.elementAt(this.seatOrder[1])).playerId != -1) {
                int swap = this.seatOrder[2];
                this.seatOrder[2] = this.seatOrder[1];
                this.seatOrder[1] = swap;
            } else if (((TablePlayer)this.players.elementAt(this.seatOrder[3])).playerId != -1) {
                int swap = this.seatOrder[2];
                this.seatOrder[2] = this.seatOrder[3];
                this.seatOrder[3] = swap;
            }
        }
    }

    public final void setHost(int hostId) {
        this.hostSeat = hostId;
        for (int i = 0; i < this.players.size(); ++i) {
            PlayerInfo info;
            if ((info = (PlayerInfo)this.players.elementAt(i)).playerId != this.hostSeat) continue;
            info.ready = true;
            break;
        }
    }

    private void clearPlayerFlags() {
        for (int i = 0; i < 4; ++i) {
            ((TablePlayer)this.players.elementAt(this.seatOrder[i])).selected = false;
            this.winnerSeats[i] = -1;
        }
    }

    public final boolean consumeTurnFlag(int playerId) {
        for (int i = 0; i < this.players.size(); ++i) {
            TablePlayer player;
            if ((player = (TablePlayer)this.players.elementAt(this.seatOrder[i])).playerId != playerId || !player.selected) continue;
            for (int j = 0; j < this.players.size(); ++j) {
                TablePlayer other;
                if ((other = (TablePlayer)this.players.elementAt(j)).playerId == -1 || other == null) continue;
                other.selected = false;
            }
            return true;
        }
        return false;
    }

    public final void showMessage(int playerId, String text) {
        int seat = 0;
        if (playerId != GameController.myPlayer.playerId) {
            while (seat < 4) {
                if (((TablePlayer)this.players.elementAt(this.seatOrder[seat])).playerId == playerId) break;
                ++seat;
            }
        }
        int y;
        int direction;
        int x;
        switch (seat) {
            case 0: {
                direction = -1;
                y = GameCanvas.height - 100 + 5 * (GameCanvas.frame % 4);
                x = GameCanvas.centerX - 30 + 10 * (GameCanvas.frame % 6);
                break;
            }
            case 1: {
                direction = -1;
                y = GameCanvas.centerY - 50 + 5 * (GameCanvas.frame % 4);
                x = GameCanvas.width - 30;
                break;
            }
            case 2: {
                direction = 1;
                y = 20 + 5 * (GameCanvas.frame % 4);
                x = GameCanvas.centerX;
                break;
            }
            case 3: {
                direction = -1;
                y = GameCanvas.centerY - 50 + 5 * (GameCanvas.frame % 4);
                x = 30;
                break;
            }
            default: {
                direction = 0;
                y = GameCanvas.centerY - 60;
                x = GameCanvas.centerX;
            }
        }
        FloatingText.spawn(text, x, y, direction);
    }

    public final void setTableCards(int playerId, byte[] cards) {
        CardRules.sortCards(cards);
        this.tableCards = new Vector();
        for (int i = 0; i < cards.length; ++i) {
            this.tableCards.addElement(new Card(cards[i]));
        }
        for (int i = 0; i < this.players.size(); ++i) {
            TablePlayer player;
            if ((player = (TablePlayer)this.players.elementAt(i)).playerId != playerId || player.buttons == null) continue;
            player.buttons.removeAllElements();
        }
    }

    public final void setWinner(int playerId, byte rank, int score, int chipsDelta) {
        int seat = 0;
        while (seat < 4) {
            TablePlayer player;
            if ((player = (TablePlayer)this.players.elementAt(this.seatOrder[seat])).playerId != playerId) {
                ++seat;
                continue;
            }
            player.rank = rank;
            player.ready = false;
            int chips = player.chips + chipsDelta;
            if (chips < 0) {
                chips = 0;
            }
            this.winnerSeats[seat] = playerId;
            player.setChips(chips);
            player.setScore(score);
            if (player.playerId != GameController.myPlayer.playerId || !GameController.myPlayer.won) break;
            String place = null;
            switch (rank) {
                case 0: {
                    place = Lang.lookup("firstWin");
                    break;
                }
                case 1: {
                    place = Lang.lookup("secondWin");
                    break;
                }
                case 2: {
                    place = Lang.lookup("thirtWin");
                    break;
                }
                default: {
                    place = Lang.lookup("fourthWin");
                }
            }
            GameController.showToast(String.valueOf(Lang.lookup("ve")) + place + " game " + Lang.lookup("tienLen"));
            break;
        }
    }

    public final void removePlayer(int playerId) {
        for (int i = 0; i < this.players.size(); ++i) {
            TablePlayer player;
            if ((player = (TablePlayer)this.players.elementAt(i)).playerId != playerId) continue;
            player.playerId = -1;
            player.setNick("");
            player.setChips(0);
            player.ready = false;
            break;
        }
    }

    public final void sendChat(String text) {
        this.showBubble(GameController.myPlayer.playerId, text);
        Network.sendChat(this.roomId, this.tableId, text);
    }

    public final void showBubble(int playerId, String text) {
        int seat = -1;
        int i = 4;
        while (--i >= 0) {
            if (((TablePlayer)this.players.elementAt(this.seatOrder[i])).playerId != playerId) continue;
            seat = i;
            break;
        }
        SpeechBubble speechBubble;
        (speechBubble = new SpeechBubble()).setText(text);
        speechBubble.placeBubble(40, seat);
    }

    public final void handlePointer(int x, int y) {
        if (this.scrollWidget != null && this.scrollWidget.visible || Screen.activeDialog != null || this.modal != null || y > GameCanvas.height - this.softKeys.getHeight()) {
            super.handlePointer(x, y);
            return;
        }
        if (y > GameCanvas.height - Layout.marginMedium - 80) {
            Vector vector;
            if ((vector = ((TablePlayer)this.players.elementAt(this.seatOrder[0])).buttons) != null) {
                int index = vector.size();
                while (--index >= 0) {
                    Card card = (Card)vector.elementAt(index);
                    if (x >= card.posX - 27 && x < card.posX - 27 + 55 && y > card.posY - 36 && y < card.posY - 36 + 73) {
                        this.cursor = index;
                        this.selectCards();
                        return;
                    }
                }
            }
            return;
        }
        if (y > GameCanvas.top && y < GameCanvas.bottom && x > GameCanvas.left && x < GameCanvas.right && this.scrollWidget != null) {
            this.scrollWidget.visible = !this.scrollWidget.visible;
        }
    }

    public final void release() {
        Resources.release();
        this.coinImage = null;
    }

    public final void onActivate(int state, boolean flag) {
        Resources.load();
        super.onActivate(state, flag);
    }

    public final void handleAction(Object object) {
        MenuCommand command;
        switch ((command = (MenuCommand)((Object[])object)[0]).commandId) {
            case 3: {
                TienLenTable tienLenTable = this;
                if (tienLenTable.mustPlayLowest) {
                    boolean hasLowest = false;
                    for (int i = 0; i < tienLenTable.handCards.length; ++i) {
                        if (tienLenTable.handCards[i] != 0) continue;
                        hasLowest = true;
                    }
                    if (!hasLowest) {
                        SpeechBubble.showMessage(Lang.lookup("youMustFire3Bich"));
                        return;
                    }
                    tienLenTable.mustPlayLowest = false;
                }
                if (tienLenTable.playedCards != null && !tienLenTable.playedCards.isEmpty() && !CardRules.canBeat(tienLenTable.handCards, tienLenTable.handType, tienLenTable.lastPlayed, tienLenTable.lastPlayedType)) {
                    SpeechBubble.showMessage(Lang.lookup("notSameOrSmaller"));
                    return;
                }
                Room.clearPending();
                // play request: command 21, room, table, card count, cards
                Message message = new Message(40);
                message.writeByte(21);
                message.writeInt(tienLenTable.roomId);
                message.writeInt(tienLenTable.tableId);
                message.writeByte(tienLenTable.handCards.length);
                for (int i = 0; i < tienLenTable.handCards.length; ++i) {
                    message.writeByte((int)tienLenTable.handCards[i]);
                }
                Network.connection.send(message);
                message.reset();
                tienLenTable.turnSeat = -1;
                tienLenTable.rightCommand = null;
                return;
            }
            case 4: {
                ConfirmDialog.show(Lang.lookup("confirmSkip"), this.yesButton, null, GameController.cancelItem);
                return;
            }
            case 5: {
                this.turnSeat = -1;
                this.mustPlayLowest = false;
                Room.clearPending();
                Room.skipTurn(this.roomId, this.tableId);
                ((Screen)GameCanvas.getScreen()).goBack();
                return;
            }
            case 9: {
                this.tryStartGame();
                return;
            }
            case 10: {
                TienLenTable tienLenTable = this;
                if (tienLenTable.boardInProgress) {
                    GameController.showWarning(Lang.lookup("boardPlayingNoReady"));
                    return;
                }
                boolean wantReady;
                if (wantReady = !((TablePlayer)tienLenTable.players.elementAt(tienLenTable.mySeatIndex)).ready) {
                    PlayerInfo me;
                    if ((me = GameController.myPlayer).gold < tienLenTable.betAmount) {
                        GameController.showWarning(Lang.lookup("koDuTienCuoc"));
                        return;
                    }
                    tienLenTable.readyCountdown = 100;
                }
                GameController.showInfo(Lang.lookup("readyWait"));
                Network.setReady(tienLenTable.roomId, tienLenTable.tableId, wantReady);
                return;
            }
            case 11: {
                TienLenTable tienLenTable = this;
                tienLenTable.messageButton = new MenuCommand(13, Lang.lookup("message"), tienLenTable);
                tienLenTable.optionButton = new MenuCommand(15, Lang.lookup("option"), tienLenTable);
                tienLenTable.exitButton = new MenuCommand(14, Lang.lookup("exitBoard"), tienLenTable);
                tienLenTable.kickButton = new MenuCommand(16, Lang.lookup("kick"), tienLenTable);
                Vector vector = new Vector();
                int occupied = 0;
                for (int i = 0; i < tienLenTable.players.size(); ++i) {
                    if (((TablePlayer)tienLenTable.players.elementAt(i)).playerId == -1) continue;
                    ++occupied;
                }
                if (tienLenTable.hostSeat == GameController.myPlayer.playerId) {
                    vector.addElement(tienLenTable.optionButton);
                    if (occupied > 1) {
                        vector.addElement(tienLenTable.kickButton);
                    }
                }
                if (occupied > 1) {
                    vector.addElement(tienLenTable.opponentProfileButton);
                    vector.addElement(GameController.inviteItem);
                }
                vector.addElement(tienLenTable.messageButton);
                vector.addElement(tienLenTable.exitButton);
                tienLenTable.showMenu(vector, 0);
                return;
            }
            case 12: {
                Vector vector = ((TablePlayer)this.players.elementAt(this.seatOrder[0])).buttons;
                Card card;
                (card = (Card)vector.elementAt(this.moveIndex)).posY = TablePlayer.buttonX;
                this.moveIndex = -1;
                return;
            }
            case 13: {
                new FriendScreen().buildLayout(1, true);
                return;
            }
            case 14: {
                TienLenTable tienLenTable = this;
                if (tienLenTable.inRound) {
                    ConfirmDialog.show(Lang.lookup("confirmExitGame"), tienLenTable.confirmExitButton, null, GameController.cancelItem);
                    return;
                }
                tienLenTable.confirmExitButton.invoke(new Object[]{tienLenTable.confirmExitButton, tienLenTable});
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
            case 0: {
                this.messageButton = new MenuCommand(13, Lang.lookup("message"), this);
                this.exitButton = new MenuCommand(14, Lang.lookup("exit"), this);
                Vector vector = new Vector();
                if (this.players.size() > 1) {
                    vector.addElement(this.opponentProfileButton);
                    vector.addElement(GameController.inviteItem);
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
            case 17: {
                GameController.showInput(Lang.lookup("numTienCuoc"), this.okMoneyButton, GameController.cancelItem, 1);
                return;
            }
            case 16: {
                this.buildKickMenu();
                return;
            }
            case 18: {
                TienLenTable tienLenTable = this;
                Vector vector = new Vector();
                vector.addElement(tienLenTable.player4Button);
                vector.addElement(tienLenTable.player3Button);
                vector.addElement(tienLenTable.soloButton);
                tienLenTable.showMenu(vector, 0);
                return;
            }
            case 19: {
                GameController.showInput(Lang.lookup("setPass"), this.okPassButton, GameController.cancelItem, 3);
                return;
            }
            case 21: {
                Room.clearPending();
                Room.setPlayerCount(this.roomId, this.tableId, 4);
                return;
            }
            case 22: {
                Room.clearPending();
                Room.setPlayerCount(this.roomId, this.tableId, 3);
                return;
            }
            case 23: {
                Room.clearPending();
                Room.setPlayerCount(this.roomId, this.tableId, 2);
                return;
            }
            case 24: {
                if (!GameCanvas.isCurrent(TienLenTable.getInstance())) {
                    setScreen((Screen)null);
                }
                GameController.showInfo(Lang.lookup("gettingBoardList"));
                Network.requestBoardList(this.roomId);
                return;
            }
            case 2: {
                TienLenTable tienLenTable = this;
                byte[] suggested = CardRules.chooseCards(tienLenTable.lastPlayed, (TablePlayer)tienLenTable.players.elementAt(tienLenTable.seatOrder[0]));
                tienLenTable.handCards = ((TablePlayer)tienLenTable.players.elementAt(tienLenTable.seatOrder[0])).collectCheckedIds();
                tienLenTable.handType = CardRules.classify(tienLenTable.handCards);
                if (suggested != null) {
                    tienLenTable.cursor = suggested[0];
                }
                return;
            }
            case 25: {
                InputField inputField = (InputField)Screen.activeDialog;
                try {
                    int amount;
                    if ((amount = Integer.parseInt(inputField.field.getText())) < 0) {
                        return;
                    }
                    ((Screen)GameCanvas.getScreen()).goBack();
                    PlayerInfo me;
                    if (amount > (me = GameController.myPlayer).gold) {
                        GameController.showError(new StringBuffer().append(Lang.lookup("banChiCo")).append(GameController.myPlayer.goldText).append(Lang.lookup("setMaxMoney")).toString());
                        return;
                    }
                    Network.setMoney(this.roomId, this.tableId, amount);
                    return;
                } catch (Exception exception) {
                    return;
                }
            }
            case 7: {
                this.resetRound();
                return;
            }
            case 26: {
                InputField inputField = (InputField)Screen.activeDialog;
                Network.setPass(this.roomId, this.tableId, inputField.field.getText());
                GameController.showToast2(Lang.lookup("setPassed"), true);
                return;
            }
            case 8: {
                this.exitBoard();
                return;
            }
        }
        super.handleAction(object);
    }
}
