/**
 * Toggle item whose animation step also keeps the owner's diary avatar current. It uses the item
 * image for diaryAvatarId, or for the player's own avatar when that id is -1, and calls setImage
 * only for a non-null image that differs from the current one.
 */
final class TargetSyncTask extends ToggleItem {
   private final ProfileScreen owner;

   TargetSyncTask(ProfileScreen owner) {
      this.owner = owner;
   }

   public final void updateAnimation() {
      super.updateAnimation();
      if(ProfileScreen.diaryAvatarId != -1) {
         if(Assets.getItemImage(ProfileScreen.diaryAvatarId) != null && ProfileScreen.getDiaryAvatar(this.owner).image != Assets.getItemImage(ProfileScreen.diaryAvatarId)) {
            ProfileScreen.getDiaryAvatar(this.owner).setImage(Assets.getItemImage(ProfileScreen.diaryAvatarId));
         }
      } else if(Assets.getItemImage(Dialogs.player.avatarId) != null && ProfileScreen.getDiaryAvatar(this.owner).image != Assets.getItemImage(Dialogs.player.avatarId)) {
         ProfileScreen.getDiaryAvatar(this.owner).setImage(Assets.getItemImage(Dialogs.player.avatarId));
      }

   }
}
