// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** An ActionScript BitmapData: 32-bit ARGB pixels, readable between acquire() and release(). */
public class FREBitmapData extends FREObject {
    private final int width;
    private final int height;
    private final ByteBuffer bits;
    private boolean acquired;

    private FREBitmapData(int width, int height, ByteBuffer bits) {
        super(null, null);
        this.width = width;
        this.height = height;
        this.bits = bits;
    }

    public static FREBitmapData newBitmapData(int width, int height, boolean transparent, Byte[] fillColor)
            throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException, FREWrongThreadException {
        ByteBuffer bits = ByteBuffer.allocate(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        while (bits.hasRemaining()) {
            for (int i = 0; i < 4; i++) {
                bits.put(i == 3 && !transparent ? (byte) 0xff : fillColor[i]);
            }
        }
        bits.rewind();
        return new FREBitmapData(width, height, bits);
    }

    /**
     * Only sets a flag and checks no thread, unlike AIR, which throws FREWrongThreadException off
     * the runtime's thread; the getters skip that check too.
     */
    public void acquire() throws FREInvalidObjectException, FREWrongThreadException {
        acquired = true;
    }

    public void release() throws FREInvalidObjectException, FREWrongThreadException {
        acquired = false;
    }

    public int getWidth() throws FREInvalidObjectException, FREWrongThreadException {
        checkAcquired();
        return width;
    }

    public int getHeight() throws FREInvalidObjectException, FREWrongThreadException {
        checkAcquired();
        return height;
    }

    public ByteBuffer getBits() throws FREInvalidObjectException, FREWrongThreadException {
        checkAcquired();
        return bits;
    }

    private void checkAcquired() {
        if (!acquired) {
            throw new IllegalStateException("BitmapData is not acquired");
        }
    }
}
