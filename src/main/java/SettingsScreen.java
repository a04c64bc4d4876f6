/**
 * Shows the options screen: it loads the stored sound, vibrate and language values into the static
 * settingValues, offers a scroll bar for vibration and a toggle for showing guides, and on OK
 * writes both back through StoreHelper before calling BaseScreen.show(null). Any other command
 * goes to BaseScreen.onEvent.
 */
public final class SettingsScreen extends BaseScreen implements Callback {

    /**
     * Index 0 holds sound, 1 vibrate and 2 language; being static, the values survive between
     * screens, and a key missing from storage leaves the earlier value in place.
     */
    private static int[] settingValues = new int[3];
    private ScrollBar vibrateBar;
    private MenuItem okCommand = new MenuItem(1, TextResources.lookup("OK"), this);
    private Label vibrateItem = new Label(TextResources.lookup("vibrate"));
    private ToggleItem guideItem = new ToggleItem(1);

    public SettingsScreen() {
        super(true);
        title = "SETTING";
        subtitle = TextResources.lookup("option");

        Integer vibrate = StoreHelper.readInt("vibrate");
        Integer sound = StoreHelper.readInt("sound");
        Integer lang = StoreHelper.readInt("lang");


        if (vibrate != null) {
            settingValues[1] = vibrate.intValue();
        }

        if (sound != null) {
            settingValues[0] = sound.intValue();
        }

        if (lang != null) {
            settingValues[2] = lang.intValue();
        }

        listener = Dialogs.instance;
        leftCommand = this.okCommand;


        vibrateItem.setBounds(10, Theme.marginMedium + 40, root.width - 2 * root.padding - 20, Theme.marginMedium);
        vibrateBar = new ScrollBar(20, (Theme.marginMedium << 1) + 40, root.width - 40);

        vibrateBar.value = settingValues[1];
        vibrateBar.listener = this;
        // The vibration bar starts as the focused control.
        vibrateBar.requestFocus();

        guideItem.setLabel("Hiển thị hướng dẫn");
        // Checked corresponds to guideSetting 0, the same mapping onEvent uses when saving.
        guideItem.checked = Dialogs.guideSetting == 0;
        guideItem.setIcon(Fonts.checkImage, new Point(Fonts.checkImage.getWidth(), Fonts.checkImage.getWidth()));
        guideItem.setBounds(Display2.centerX - 3 * Theme.marginMedium
                - Theme.marginTiny, Display2.centerY + Theme.marginMedium
                + Theme.marginTiny, 120, guideItem.height);
        root.add(guideItem);
    }

    public final void onEvent(Object data) {
        Object[] objs = (Object[]) data;
        MenuItem menu = (MenuItem) objs[0];
        switch (menu.commandId) {
            case 1:
                // Only vibration and the guide flag are saved here; sound and language keep what
                // was read in the constructor.
                settingValues[1] = vibrateBar.value;
                StoreHelper.writeInt("vibrate", vibrateBar.value);
                // checked shows the guides: 0
                if (!guideItem.checked) {
                    StoreHelper.writeInt("guide", 1);
                    Dialogs.guideSetting = 1;
                } else {
                    StoreHelper.writeInt("guide", 0);
                    Dialogs.guideSetting = 0;
                }
                BaseScreen.show((BaseScreen) null);
                return;
            default:
                super.onEvent(data);
                return;
        }
    }
}
