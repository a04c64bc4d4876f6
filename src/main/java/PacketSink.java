/**
 * Receives each incoming packet and the connection's connected, connect-failed and disconnected
 * events.
 */
public interface PacketSink {
	void onMessage(DataPacket packet);

	void onConnectFailed();

	void onDisconnected();

	void onConnected();
}
