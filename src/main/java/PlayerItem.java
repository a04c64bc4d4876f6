import javax.microedition.lcdui.Image;

public class PlayerItem implements SlotContent {
    public int roomId;
    public int seatIndex;
    public int ready;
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
    public boolean dirty;
    public byte kind;
    public IntTriple goldSplit;
    public boolean visible;
    public byte type;
    public byte statusA;
    public byte statusB;
    public boolean chatMode;
    public String chipsText;
    public String chipsLabel;
    public String subtitle;

    public final String getTitle() {
        BaseScreen screen;
        if ((screen = (BaseScreen)Display2.getCurrent()).screenName.equals("CHATSCREEN")) {
            if (this.chatMode) {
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
        this.shortNick = NumUtil.truncate(nick, 7);
    }

    public final void setStatus(byte statusA, byte statusB) {
        this.statusA = statusA;
        this.statusB = statusB;
    }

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

    public final void setSeatInfo(int roomId, int seatIndex, int ready) {
        this.roomId = roomId;
        this.seatIndex = seatIndex;
        this.ready = ready;
        (this.roomId + "/" + this.seatIndex).toString();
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
        this.setChips(this.chips + chips);
    }

    public final Image getImage() {
        Image avatar;
        return (avatar = Assets.avatarImage(this.id)) == null ? Assets.defaultAvatar : Assets.avatarImage(this.id);
    }

    public final Image getIconImage() {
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
        this.chips = -1L;
        this.scoreText = "0";
        this.goldSplit = new IntTriple();
        this.visible = true;
        this.chatMode = false;
        this.subtitle = null;
    }
}
