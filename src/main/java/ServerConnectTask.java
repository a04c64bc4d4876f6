/**
 * Fetches text from Network.introUrl, passing this task to both listeners.
 */
final class ServerConnectTask implements Runnable {
   ServerConnectTask(Dialogs dialogs) {
   }

   public final void run() {
      Network.fetchText(Network.introUrl, new IntroTextListener(this), new DefaultIntroListener(this));
   }
}
