public final class ByteBlock {

    public byte[] data;
    public int size;
}
