/**
 * Callbacks a screen implements to receive show, hide, tick, update, close, pointer and key
 * events; press and key return booleans.
 */
public interface GameInputListener {
	void onShow();

	void onHide();

	void onTick();

	void update();

	boolean onPress(int x, int y);

	boolean onKey(int keyCode);

	void onClose();

	void onDrag(int x, int y);

	void onRepeat(int keyCode, int times);

	void onRelease(int x, int y);
}
