/**
 * Listener of a diary post's header: the focused post becomes the one the diary menu acts on.
 */
final class StateCopier implements Callback {

    private final ProfileScreen screen;
    private final FriendRecord post;

    StateCopier(ProfileScreen screen, FriendRecord post) {
        this.screen = screen;
        this.post = post;
    }

    public final void onEvent(Object arg) {
        // The post, its author and the reply are set together, so the menu never acts on this post
        // with a reply or author left from another.
        ProfileScreen.selectedPostId = this.post.commentId;
        this.screen.selectedUserId = this.post.userId;
        ProfileScreen.selectedReplyId = -1;
        // the post's flag tells whether its author is already a friend of the viewer
        this.screen.authorIsFriend = this.post.isFriend;
    }
}
