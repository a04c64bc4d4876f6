/*
 * Shows a 5-by-5 grid popup of smiley buttons and appends the chosen smiley's text to a text
 * field. The constructor builds one button per smiley, sizes the popup and places it above the
 * bottom of the current screen, and gives every button the popup's select command. onEvent then
 * either closes the popup or, on select, writes the selected button's text into the field and
 * focuses it.
 */
import javax.microedition.lcdui.Image;

public final class IconPickerMenu extends PopupWidget implements Callback {
    private TextField2 textField;

    public IconPickerMenu(TextField2 textField) {
        this.textField = textField;
        this.menuCommand = new MenuItem(-1, TextResources.lookup("close"), this);
        this.okCommand = new MenuItem(-2, TextResources.lookup("select"), this);

        int i;
        for(i = 0; i < SmileyText.smileys.length; ++i) {
            ToggleItem item;
            (item = new ToggleItem(0)).padding = 1;
            item.borderWidth = 1;
            item.setBounds(0, 0, SmileyText.smileyWidth + 4, SmileyText.smileyWidth + 4);
            // Each smiley is a square cut from a horizontal strip at x = i * smileyWidth; the cell
            // is 4 pixels wider to leave room for border and padding.
            item.setImage(Image.createImage(SmileyText.smileyImage, i * SmileyText.smileyWidth, 0, SmileyText.smileyWidth, SmileyText.smileyWidth, 0));
            item.text = SmileyText.smileys[i];
            item.okCommand = this.okCommand;
            this.add(item, false);
        }

        this.closable = true;
        // five rows of five smileys, 2 pixels apart
        this.spacing = 2;
        // With smileyWidth 16 each cell is 20, so the width is 100 + 8 + 2 * (padding + margin).
        this.width = 5 * (SmileyText.smileyWidth + 4) + 4 * this.spacing + ((this.padding + this.margin) << 1);
        this.height = 5 * (SmileyText.smileyWidth + 4) + 4 * this.spacing + ((this.padding + this.margin) << 1);
        this.setColumns(5);
        this.selectedIndex = 1;
        this.selectedIndex = 1;
        this.y = ((BaseScreen)Display2.getCurrent()).root.height - this.height - Theme.marginMedium;
        this.bottomY = ((BaseScreen)Display2.getCurrent()).root.height - Theme.marginMedium;
        this.focusable = true;
        this.visible = true;
        this.setSelectedIndex(0);
    }

    public final void paintBackground() {
        Display2.graphics.setColor(Theme.colorDarkShadow);
        Display2.graphics.fillRect(2, 2, this.width - 4, this.height - 4);
    }

    public final void onEvent(Object action) {
        // The action is an array whose first element is the MenuItem that fired; -2 is select and
        // -1 is close.
        switch(((MenuItem)((Object[])action)[0]).commandId) {
        case -2:
            this.hide();
            if (this.selected == null) {
                return;
            } else {
                // With no field given at construction, the current screen's field is borrowed and
                // kept for later picks.
                if (this.textField == null) {
                    if (((BaseScreen)Display2.getCurrent()).textField != null) {
                        ((BaseScreen)Display2.getCurrent()).textField.visible = true;
                    }

                    this.textField = ((BaseScreen)Display2.getCurrent()).textField;
                }

                this.textField.setText(this.textField.getText() + ((ToggleItem)this.selected).text);
                this.textField.requestFocus();
                if (!this.textField.visible) {
                    this.textField.visible = true;
                    ((BaseScreen)Display2.getCurrent()).addWidget(this.textField);
                    return;
                }
                break;
            }
        case -1:
            this.hide();
        default:
            break;
        }

    }
}
