/**
 * A popup asking for one or more texts: a title, a labelled field per text, the OK command on the left soft key and
 * the cancel command on the right. While shown it is BaseScreen.activeDialog, where the OK handler reads it back.
 */
public final class InputField extends PopupWidget {

    public TextField2 textField;
    private TextField2[] fields;

    public InputField(String title, MenuItem ok, MenuItem cancel, int mode) {
        // One field with no label above it.
        this(title, new String[]{null}, new int[]{mode}, ok, cancel);
    }

    public InputField(String title, String[] labels, int[] modes, MenuItem ok, MenuItem cancel) {
        super(Theme.marginTiny, 0, Display2.width - (Theme.marginTiny << 1), 0);
        padding = Theme.marginTiny;
        Label titleLabel = new Label(title, Fonts.boldFont);
        titleLabel.wrapText = true;
        // the texts take no focus: the arrows go from field to field
        titleLabel.focusable = false;
        add(titleLabel);
        fields = new TextField2[labels.length];
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] != null) {
                Label label = new Label(labels[i]);
                label.focusable = false;
                add(label);
            }
            // Each field is one line of the normal font plus 6 px.
            fields[i] = new TextField2(0, 0, width - (padding << 1), Fonts.normalFont.getHeight() + 6);
            fields[i].setConstraints(modes[i]);
            add(fields[i]);
        }
        textField = fields[0];
        // OK goes on the back command and cancel on the menu command.
        backCommand = ok;
        menuCommand = cancel;
        setLayout(1);
        // The popup's height comes from its laid-out content, padding on both sides and 2 px more.
        height = contentSize.posY + (padding << 1) + 2;
        // Sits just above the soft-key bar, a tiny margin below the popup.
        y = targetY = Display2.height - Theme.barHeight - height - Theme.marginTiny;
    }

    public final String getValue(int index) {
        // Index follows the order of the labels passed in.
        return fields[index].getText();
    }

    public final void onShow() {
        super.onShow();
        // The first field gets the focus each time the popup shows.
        textField.requestFocus();
    }
}
