final class TargetSyncTask extends ToggleItem {
   private final ProfileScreen owner;

   TargetSyncTask(ProfileScreen owner) {
      this.owner = owner;
   }

   public final void updateAnimation() {
      super.updateAnimation();
      if(ProfileScreen.lastTargetId != -1) {
         if(Assets.getItemImage(ProfileScreen.lastTargetId) != null && ProfileScreen.getDiaryList(this.owner).image != Assets.getItemImage(ProfileScreen.lastTargetId)) {
            ProfileScreen.getDiaryList(this.owner).setImage(Assets.getItemImage(ProfileScreen.lastTargetId));
         }
      } else if(Assets.getItemImage(Dialogs.player.avatarId) != null && ProfileScreen.getDiaryList(this.owner).image != Assets.getItemImage(Dialogs.player.avatarId)) {
         ProfileScreen.getDiaryList(this.owner).setImage(Assets.getItemImage(Dialogs.player.avatarId));
      }

   }
}
