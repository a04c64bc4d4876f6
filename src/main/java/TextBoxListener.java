import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class TextBoxListener implements CommandListener {
	private final TextBox textBox;
	private final TextField2 dialog;

	TextBoxListener(final TextField2 dialog, final TextBox textBox) {
		this.dialog = dialog;
		this.textBox = textBox;
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		if(command.getLabel().equals(TextResources.lookup("ok"))) {
			this.dialog.submit(this.textBox.getString());
		}

		Display2.canvas.reset();
	}
}
