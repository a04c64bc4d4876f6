final class TargetSyncTask extends ToggleItem {
   private final ProfileScreen owner;

   TargetSyncTask(ProfileScreen owner) {
      this.owner = owner;
   }

   public final void syncWithTarget() {
      super.syncWithTarget();
      if(ProfileScreen.targetIndex != -1) {
         if(Assets.getUserAt(ProfileScreen.targetIndex) != null && ProfileScreen.getGenderButton(this.owner).profileView.getUser() != Assets.getUserAt(ProfileScreen.targetIndex)) {
            ProfileScreen.getGenderButton(this.owner).setUser(Assets.getUserAt(ProfileScreen.targetIndex));
         }
      } else if(Assets.getUserAt(Dialogs.player.level) != null && ProfileScreen.getGenderButton(this.owner).profileView.getUser() != Assets.getUserAt(Dialogs.player.level)) {
         ProfileScreen.getGenderButton(this.owner).setUser(Assets.getUserAt(Dialogs.player.level));
      }

   }
}
