public interface PacketSink {
	void send(DataPacket packet);

	void open();

	void close();

	void flush();
}
