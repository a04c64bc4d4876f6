import java.util.Vector;

/**
 * One comment line under a diary post: a text on a coloured bar. Focused, it is the comment the diary's delete
 * acts on, under its post.
 */
final class ColoredBar extends ToggleItem {

    // the page of comments the line is one of, in the order of the lines
    private final Vector comments;

    ColoredBar(ProfileScreen screen, String text) {
        super(text);
        this.idleColor = 0xFFE6EEF8;
        this.comments = screen.replies;
    }

    public final void applyEnterState() {
        super.applyEnterState();
        // The line's index among parent's items is taken as its index in comments, so both must
        // hold the comments in the same order.
        for (int i = 0; i < parent.size(); i++) {
            if (parent.get(i) == this) {
                ProfileScreen.selectedReplyId = ((FriendRecord) comments.elementAt(i)).commentId;
            }
        }
        // The post is the item of the header bar of the ExpandableList that holds this line.
        ProfileScreen.selectedPostId = ((FriendRecord) ((ExpandableList) parent.parent).headerBar.item).commentId;
    }
}
