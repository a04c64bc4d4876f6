final class OpenRoomCallback implements Callback {
    private final FarmScreen screen;

    OpenRoomCallback(FarmScreen screen) {
        this.screen = screen;
    }

    /**
     * Shows the waiting state first, then sends the gift request for the selected item.
     */
    public final void onEvent(Object arg) {
        Dialogs.setWaiting(true);
        DataPacket.sendGift(this.screen.selectedItem.id, this.screen.giftIds);
    }
}
