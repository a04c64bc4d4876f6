final class OpenRoomCallback implements Callback {
    private final FarmScreen screen;

    OpenRoomCallback(FarmScreen screen) {
        this.screen = screen;
    }

    public final void onEvent(Object arg) {
        Dialogs.setWaiting(true);
        DataPacket.sendSelect(this.screen.selectedItem.kind, this.screen.giftIds);
    }
}
