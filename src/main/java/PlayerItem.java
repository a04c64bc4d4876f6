import javax.microedition.lcdui.Image;

public class PlayerItem implements SlotContent {
    public int experience;
    public int nextLevelExperience;
    public int levelExperience;
    public int score;
    public long rank;
    public long winValue;
    public long chips;
    public String rankText;
    public int stat1;
    public int stat2;
    public int stat3;
    public int stat4;
    public String scoreText;
    public int id;
    public String nick;
    public String statusText;
    public String shortNick;
    public int gold;
    public int count;
    // ready at a game table (the host counts as ready)
    public boolean ready;
    public byte kind;
    public IntTriple goldSplit;
    public boolean visible;
    public byte type;
    public byte statusA;
    public byte statusB;
    public boolean roomOwner;
    public String chipsText;
    public String chipsLabel;
    public String subtitle;
    // in a chat room: 2 takes no friend requests, 3 is shown highlighted
    public byte status;
    // the tier of the own house (0 none, 1-4)
    public int houseLevel;
    // the region of the map the user is in (packets 29, 31, 56)
    public int mapVariant;
    public int avatarId;
    public int titleId;
    // the account's login name (packet 3)
    public String loginName;
    // the map the user is in (packets 29, 31, 56)
    public int mapId;
    // 0 male, 1 female (shop and bag items are for one gender or, with -1, both)
    public int gender;
    // at a Cờ tướng table: the player's clock, in milliseconds
    public long playTime;
    // the last Cờ tướng game ended with a winner (its OK tells won or lost), not in a draw
    public boolean gameOver;

    public final String getTitle() {
        BaseScreen screen;
        // Only on the screen whose id is CHATSCREEN does a room owner's nick get the owner suffix.
        // The current displayable must be a BaseScreen, or this cast throws.
        if ((screen = (BaseScreen)Display2.getCurrent()).screenId.equals("CHATSCREEN")) {
            if (this.roomOwner) {
                return this.nick + " (Ch\u1ee7 ph\u00f2ng)";
            } else {
                return this.nick;
            }
        } else {
            return this.nick;
        }
    }

    public final void setNick(String nick) {
        this.nick = nick;
        // shortNick is the nick cut down with NumUtil.truncate to a length of 7.
        this.shortNick = NumUtil.truncate(nick, 7);
    }

    public final void setStatus(byte statusA, byte statusB) {
        this.statusA = statusA;
        this.statusB = statusB;
    }

    /**
     * Splits gold into steps costing 100, 200, 300 and so on. first is the step reached, second is
     * that step's cost, and third is the percent of it covered. For example, 250: step 1 takes
     * 100, leaving 150 of step 2's 200, giving (2, 200, 75). Zero gives (1, 100, 0). second is
     * never below 100, so it can be used as a divisor.
     */
    public final void setGold(int goldValue) {
        this.gold = goldValue;
        int coins = 1;
        int remainder = goldValue;

        while(true) {
            int next;
            next = coins * 100;
            goldValue = remainder;
            if ((remainder = remainder - next) < 0) {
                this.goldSplit.first = coins;
                this.goldSplit.second = coins * 100;
                this.goldSplit.third = goldValue * 100 / this.goldSplit.second;
                return;
            }

            ++coins;
        }
    }

    public String toString() {
        return this.nick;
    }

    public final void setExperience(int experience, int nextLevelExperience, int levelExperience) {
        this.experience = experience;
        this.nextLevelExperience = nextLevelExperience;
        this.levelExperience = levelExperience;
        (this.experience + "/" + this.nextLevelExperience).toString();
    }

    public final void setScore(int score) {
        this.score = score;
        this.scoreText = String.valueOf(score);
    }

    public final void setChips(long chipsValue) {
        this.chips = chipsValue;
        String formatted;
        this.chipsText = (formatted = NumUtil.formatNumber(this.chips));
        this.chipsLabel = formatted + " " + TextResources.lookup("bean");
    }

    public final void setRank(long rankValue) {
        this.rank = rankValue;
        this.rankText = NumUtil.formatNumber(this.rank);
    }

    public final void setWinValue(long winValue) {
        this.winValue = winValue;
        NumUtil.formatNumber(this.winValue);
    }

    public final void addChips(long chips) {
        // Goes through setChips so that chipsText and chipsLabel are rebuilt.
        this.setChips(this.chips + chips);
    }

    public final Image getImage() {
        Image avatar;
        // Falls back to Assets.defaultAvatar when there is no item image for this id.
        return (avatar = Assets.getItemImage(this.id)) == null ? Assets.defaultAvatar : Assets.getItemImage(this.id);
    }

    public final Image getIconImage() {
        // Only type 2 shows the slot icon next to the row.
        return this.type == 2 ? Assets.slotIcon : null;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getCountText() {
        return this.chipsText;
    }

    public final String getDescription() {
        return null;
    }

    public PlayerItem() {
        // chips is -1 until setChips runs. Until then chipsText stays null, so the row shows no
        // count.
        this.chips = -1L;
        this.scoreText = "0";
        this.goldSplit = new IntTriple();
        this.visible = true;
        this.roomOwner = false;
        this.subtitle = null;
    }
}
