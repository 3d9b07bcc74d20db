package unnamed;

/** Scratch state of one PGS display set; PlayerBridge.parse fills and resets it. */
public final class PgsCueBuilder {
    public int planeWidth;
    public int planeHeight;
    public int bitmapX;
    public int bitmapY;
    public int bitmapWidth;
    public int bitmapHeight;
    public final int[] colors = new int[256];
    public final ParsableByteArray bitmapData = new ParsableByteArray();
    public boolean colorsSet;
}
