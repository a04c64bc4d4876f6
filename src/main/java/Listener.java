/**
 * Handles a tab change in the chat room. Tab 0 dismisses the screen, and tab 1 rebuilds the player
 * list. Unless state is 2, it also stores the tab as the state and sets the matching menu.
 */
final class Listener implements Callback {
   private final ChatRoom screen;

   Listener(ChatRoom screen) {
      this.screen = screen;
   }

   public final void onEvent(Object result) {
      int selection;
      if((selection = this.screen.tabs.getSelectedIndex()) == 0) {
         this.screen.dismiss();
         if(this.screen.state != 2) {
            this.screen.state = 0;
            this.screen.setHostMenu();
         }
      } else if(selection == 1) {
         this.screen.rebuildPlayerList();
         if(this.screen.state != 2) {
            this.screen.state = 1;
            this.screen.setPlayerMenu();
         }
      }

   }
}
