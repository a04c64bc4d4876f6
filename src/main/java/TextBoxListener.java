import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Passes the text from a native TextBox back to a custom text field when OK is chosen, and then
 * returns to the game canvas whatever command was chosen.
 */
final class TextBoxListener implements CommandListener {
	private final TextBox textBox;
	private final TextField2 field;

	TextBoxListener(final TextField2 field, final TextBox textBox) {
		this.field = field;
		this.textBox = textBox;
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		// The choice is matched by its localized label, so OK must be created with the same
		// lookup("ok") text.
		if(command.getLabel().equals(TextResources.lookup("ok"))) {
			this.field.submit(this.textBox.getString());
		}

		Display2.canvas.reset();
	}
}
