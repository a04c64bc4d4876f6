import javax.microedition.lcdui.Image;

/**
 * One user row of the friend lists (friends, invitations, sent requests, suggestions, likers) or one diary post or
 * comment, as the replies 121 and 93/3 carry them.
 */
public final class FriendRecord implements SlotContent {

    public int userId;
    public String nickname;
    public int avatarId;
    public String title;
    public int level;
    // the post (or comment) id
    public int commentId;
    public String senderName;
    public String content;
    public int sentTime;
    // a post's like count
    public int likeCount;
    // 0 when the viewer has not liked the post
    public int likedByViewer;
    public boolean isFriend;
    // the page of a post's comments shown
    public int replyPage;
    public int replyCount;
    // 1 waiting for an answer, 2 a sent request, 3 a friend
    public int kind;
    public String remark;
    public boolean online;

    public final Image getImage() {
        Image avatar = Assets.getItemImage(this.avatarId);
        // An avatar that is not loaded falls back to the default image.
        return avatar == null ? Assets.defaultAvatar : avatar;
    }

    public final Image getIconImage() {
        // Offline users show no icon.
        return this.online ? Assets.onlineIcon : null;
    }

    public final String getTitle() {
        return this.nickname;
    }

    public final String getSubtitle() {
        // A remark, when present, takes the place of the level line.
        return this.remark != null ? this.remark : TextResources.lookup("level") + " " + this.level;
    }

    public final String getCountText() {
        // These rows show no count.
        return null;
    }

    public final String getDescription() {
        return this.content;
    }
}
