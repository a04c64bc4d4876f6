final class ServerConnectTask implements Runnable {
   ServerConnectTask(Dialogs dialogs) {
   }

   public final void run() {
      Network.connect(Network.serverAddress, new IntroTextListener(this), new DefaultIntroListener(this));
   }
}
