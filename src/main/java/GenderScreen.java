/*
 * Popup where the player picks a male or female character before being asked for a character name.
 * The constructor lays out a title and two side-by-side toggle buttons, onShow loads their images
 * the first time it runs, and onEvent records the choice in the static genderIndex and opens the
 * name prompt. Exit and logout are also offered.
 */
import javax.microedition.lcdui.Image;

public final class GenderScreen extends PopupWidget implements Callback {

	private int buttonSpacing = 94;
	private int screenHeight = 126;
	private int barHeight = 24;

	public static int genderIndex;
	private ToggleItem maleButton;
	private ToggleItem femaleButton;
	private Label titleLabel;

	public GenderScreen() {
		height = screenHeight;
		width = Display2.popupWidth;
		x = baseX = (Display2.width - width) >> 1;
		// Centered, then shifted 6 px down; slideOffset of -height starts the popup one full
		// height above its place.
		y = ((Display2.height - height) >> 1) + 6;
		slideOffset = -height;
		genderIndex = 0;
		titleLabel = new LabelItem(this, TextResources.lookup("selectGender"));
		maleButton = new ToggleItem();
		femaleButton = new ToggleItem();
		maleButton.okCommand = new MenuItem(1, TextResources.lookup("OK"), this);
		femaleButton.okCommand = new MenuItem(2, TextResources.lookup("OK"), this);
		menuCommand = new MenuItem(3, TextResources.lookup("exit"), this);
		add(titleLabel, false);
		add(maleButton, false);
		add(femaleButton, false);
		columns = 2;
		setSelectedIndex(0);
		titleLabel.setBounds(0, 4, width, height);
		titleLabel.anchor = 17;
		// Each button spans buttonSpacing (94 px) and the buttons sit at baseX 0 and 94, matching
		// the two columns set above.
		maleButton.kind = femaleButton.kind = 1;
		maleButton.height = screenHeight - barHeight;
		maleButton.baseX = 0;
		femaleButton.height = screenHeight - barHeight;
		femaleButton.baseX = buttonSpacing;
		maleButton.width = buttonSpacing;
		femaleButton.width = buttonSpacing;
		selected = maleButton;
		backCommand = new MenuItem(4, TextResources.lookup("logout"), this);
	}

	public final void onShow() {
		super.onShow();
		// The null check loads each image only once; the size and position below are reset to fit
		// the image.
		if (maleButton.image == null) {
			Image image = ResourceLoader.loadImage("/common", 2);
			maleButton.setImage(image);
			maleButton.height = 60;
			maleButton.width = 45;
			// Shift binds looser than minus, so this is ((width/2) - 45) / 2. For example, a width
			// of 176 gives x = 21 and y = (126 + 24 - 60) / 2 = 45.
			maleButton.x = maleButton.targetX = (width >> 1) - maleButton.width >> 1;
			maleButton.y = maleButton.targetY = (height + barHeight - maleButton.height) >> 1;
		}
		if (femaleButton.image == null) {
			Image image = ResourceLoader.loadImage("/common", 14);
			femaleButton.setImage(image);
			femaleButton.height = 60;
			femaleButton.width = 45;
			// Same centering as the male button, but inside the right half, which gives 88 + 21 =
			// 109 when the width is 176.
			femaleButton.x = femaleButton.targetX = (width >> 1)
					+ ((width >> 1) - femaleButton.width >> 1);
			femaleButton.y = femaleButton.targetY = (height + barHeight - femaleButton.height) >> 1;
		}
	}

	public final void onEvent(Object o) {
		MenuItem item = (MenuItem) ((Object[]) o)[0];
		switch (item.commandId) {
			case 4 :
				Network.logout();
				break;
			case 1 :
				// Stored statically so the choice outlives this popup; 0 is male, 1 is female.
				genderIndex = 0;
				Dialogs.showCharacterNameInput(
						new StringBuffer().append(TextResources.lookup("enterCName")).append(":")
								.toString());
				break;
			case 2 :
				genderIndex = 1;
				Dialogs.showCharacterNameInput(
						new StringBuffer().append(TextResources.lookup("enterCName")).append(":")
								.toString());
				break;
			case 3 :
				Dialogs.exit();
				break;
			default :
		}
	}
}
