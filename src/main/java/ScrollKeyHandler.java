/**
 * Button group for a shop screen that pages through items with key codes -4 and -3 when the action
 * is 0. The first key works only while the last item is selected, and the second only while the
 * first item is selected. Either key pages only when the total count exceeds one page. The page
 * wraps at both ends: forward from page 2 of 3 goes to page 0. Loaded items are cleared, the
 * direction is set to -1 or 1, and offset page × itemsPerPage is requested. Every key also reaches
 * the base group.
 */
final class ScrollKeyHandler extends ButtonGroup {
   private final ShopScreen owner;

   ScrollKeyHandler(ShopScreen owner) {
      this.owner = owner;
   }

   public final boolean handleKey(int action, int keyCode) {
      if(action == 0) {
         if(keyCode == -4 && ShopScreen.getSelectedIndex(this.owner) == ShopScreen.getItems(this.owner).size() - 1 && ShopScreen.getTotalCount(this.owner) > ShopScreen.getItemsPerPage(this.owner)) {
            ShopScreen.getAndIncrementPage(this.owner);
            if(ShopScreen.getPageIndex(this.owner) > ShopScreen.getPageCount(this.owner) - 1) {
               ShopScreen.setPageIndex(this.owner, 0);
            }

            ShopScreen.clearLoaded(this.owner, false);
            ShopScreen.setDirection(this.owner, (byte)-1);
            Network.requestList((byte)ShopScreen.getMode(this.owner), ShopScreen.getPageIndex(this.owner) * ShopScreen.getItemsPerPage(this.owner), ShopScreen.getItemsPerPage(this.owner));
         }

         if(keyCode == -3 && ShopScreen.getSelectedIndex(this.owner) == 0 && ShopScreen.getTotalCount(this.owner) > ShopScreen.getItemsPerPage(this.owner)) {
            ShopScreen.getAndDecrementPage(this.owner);
            if(ShopScreen.getPageIndex(this.owner) < 0) {
               ShopScreen.setPageIndex(this.owner, ShopScreen.getPageCount(this.owner) - 1);
            }

            ShopScreen.clearLoaded(this.owner, false);
            ShopScreen.setDirection(this.owner, (byte)1);
            Network.requestList((byte)ShopScreen.getMode(this.owner), ShopScreen.getPageIndex(this.owner) * ShopScreen.getItemsPerPage(this.owner), ShopScreen.getItemsPerPage(this.owner));
         }
      }

      return super.handleKey(action, keyCode);
   }
}
