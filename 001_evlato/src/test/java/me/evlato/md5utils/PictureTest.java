/*
 * Checks that Picture.decodeBase64 returns null for both given strings, and that serverIcon
 * encoded as PNG decodes back to a 64x64 image.
 */
package me.evlato.md5utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class PictureTest {
    @Test
    void decodeGivesNullForNonImagesAndRoundTripsAnImage() {
        assertNull(Picture.decodeBase64("not base64!"));
        assertNull(Picture.decodeBase64("bm90IGFuIGltYWdl"));
        BufferedImage back = Picture.decodeBase64(Picture.encodeBase64(Picture.serverIcon, "png"));
        assertEquals(64, back.getWidth());
        assertEquals(64, back.getHeight());
    }
}
