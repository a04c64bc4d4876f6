final class Listener implements Callback {
   private final ChatRoom screen;

   Listener(ChatRoom screen) {
      this.screen = screen;
   }

   public final void onEvent(Object result) {
      int selection;
      if((selection = ChatRoom.getSelector(this.screen).getSelection()) == 0) {
         this.screen.ui.close();
         if(this.screen.state != 2) {
            this.screen.state = 0;
            this.screen.setHostMenu();
         }
      } else if(selection == 1) {
         ChatRoom.rebuildPlayerListFor(this.screen);
         if(this.screen.state != 2) {
            this.screen.state = 1;
            this.screen.setPlayerMenu();
         }
      }

   }
}
