final class FriendsTitlePanel extends ButtonGroup {
    private final FarmScreen screen;
    // no frame around the title bar (the group draws none)
    boolean framed;

    FriendsTitlePanel(FarmScreen screen, int x, int y, int width, int height) {
        super(0, 0, width, height);
        this.screen = screen;
        // a title: the keys go to the list under it
        this.focusable = false;
    }

    public final void paint() {
        Display2.graphics.setColor(3373038);
        Display2.graphics.fillRect(0, 0, this.width, this.height);
        // socialMode 0 shows the friends caption, and any other value shows the top-player
        // caption. The text is centred on the whole display width, not the panel's width.
        Fonts.normalFont.drawText(Display2.graphics, this.screen.socialMode == 0 ? TextResources.lookup("myFriends") : TextResources.lookup("topPlayer"), (Display2.width - Fonts.normalFont.getTextWidth(this.screen.socialMode == 0 ? TextResources.lookup("myFriends") : TextResources.lookup("topPlayer"))) / 2, (this.height - Fonts.normalFont.getHeight()) / 2, 0);
    }
}
