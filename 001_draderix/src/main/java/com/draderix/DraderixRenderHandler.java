package com.draderix;

import java.nio.ByteBuffer;

/** Receives the frames a headless {@link DraderixBrowser} paints. */
public interface DraderixRenderHandler {
    /**
     * Called for each painted frame.
     * @param width Frame width in pixels
     * @param height Frame height in pixels
     * @param buffer RGBA pixel data, width * height * 4 bytes
     */
    void onPaint(int width, int height, ByteBuffer buffer);
}
