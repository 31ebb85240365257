/*
 * Keeps two images decoded from embedded Base64 PNG data when the class loads. It also has helpers
 * to turn images into Base64 strings and back, fetch a profile image over HTTP, and write an image
 * to a file as PNG. The plugin's icon command writes serverIcon through copy. Decoding failures
 * leave a field null instead of throwing, so bad data surfaces only when that image is later used.
 */
package me.evlato.md5utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

public class Picture {

    /**
     * Assigned in the static block; null if its Base64 data fails to decode.
     */
    public static final BufferedImage md_5;

    // There is a compressed image stored here as a .png
    static {
        md_5 = decodeBase64("iVBORw0KGgoAAAANSUhEUgAAAFAAAABQCAYAAACOEfKtAAACCklEQVR42u3cXZKCMBBG0ewB3nB1zG5wyaRkNPITAmoDHaJwH3rifGORoWxyrFCFqa+XJkbZk2TGtoGrynv9LqP6MnVVNK6u7ejXluwkZez9h21/sUpVzxzzqNnzEnZd9By71nRvaDtryC7CrBiN27IiyIqvygyIxEKkWghLBSKnhQBEQOSHEZFe681fnrCyYIyfiddAKSLu4GU+Hg+cqSNyu38ytzIbj2+zXCcrg6zcJxMjIn3jZLIP9fgkfzmTKyxE5NENbgJvfJW5f2ams9ZleZDlu2TPcx9DOZeBCIiACIiACIh8DyLGGFFpI7JsXkVE6rbb+jWw2+sKssl6V2azmfREpMeb/O1FJp5XeDx37l3XBeVn/SVsg0s4zKR6LeoEqZAJOt99+/C/ifjlZeqILO0ErUVfe95kiCy9hLUQkc8LIiACIiACIiACIiACIiACIiACIiACIiACIiACIt99Y33/io/Ix/vCSlm5HpYtWTJEomQpOjAVItxYDxCx3FgHERABERABERA5KSJxtsdOhIj2NtXpEEnWgUdBJNX22GEQ0d6mAhEQAREQAREQARG2s9jOYjuL7Sy2s9jOAhEQAREQAREQodY/P1CIyPDaG99kVjMTLOapMjEiL59qGTsTLuapMsNTKLc+wVKIyNAV44ct2l0ewPh5MU+VgQiIgAiIgAiIrM7+AX2HYP1GbSxpAAAAAElFTkSuQmCC");
        serverIcon = decodeBase64("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAC0ElEQVR42u2b7W6CMBSGuYStTH8I3teWTBPh/7wOMNm8XnB0/YQK9ENoNbLz4w19I23K4ZzHFiWqTylmKsVR5xeqqC4TzFSIo84vVFFdbDBTKY46b1Al9Iw+upAoXEiDibbZ3ecfdj4xejng7T4l2ih+c3cfjdZ86cCEcskMKByYUCyZAaUDE8oFM0Ct2fonxdU3FW+P+2Si3xIlik+8eysDLqQOmEpxlG1a4+ctxh8I413MtRfy7hGXb0/mTq+hva4RmRlA7lazR7g5xFy5kE+fKT7z7EkQWNaZGCDToVJSg7WpSBo1u1f8e0BcmZBPH2pcoubzlZeDUvd98Qxowcaj0kKC1CgNgIxoO3DPz5vom+JjLk++IWXGmFBwSbir3s4AWlNkkky5kHcfc/n2ZO7AAGDAjQy4jDAAH96Y5MCqx8cVxl9Cx9XAWyeaKwyg7Z7Hx7Uy3nrgTf2bvWRAytStAzrP9wIyJdp1vvCMAahLrUxJW1pjZAJRFBlFz9H174SErr37+Jr+tATO9JoSrXgAZAbIAMglIwnAFQOy6xqmd8E+wZW2/zAQ13Ian5yjHYMEoLIxYOxrsA0AheAOaSHjPEEbtEIG4DvtoD6iWesAenddMmDqOsC1BGatA4ABwABgADAAGAAMAAYAA4ABwABgADDAyoC8V8N53D2k0Kh//sDbssA2vqmvdwaEeiYYSqEZ4M2HDMBUBtT/5XeBuQyY7QNmADAAGPAEDLA+918yAybtJZbEAKeVpGmp++wMmL3Wf3YGuO0l1sAAYAAwABiw3L3AnP0+7AVgLwDPA+B5ADAAGBCaAe8vGH8iJsYD+r/Bnqd/SGSa5GPFIy5f/h3NZABtn9P2RQfWDuFDylD/VgZwr6SM7OjTP/ydIQMDtC9R+fTFY2VmgDLhyuDb3xJv9umgJu/t7QxQ0/SUhPEPFDAAGPBoBpyUmjxt7u7/AALZj0vHBAhnAAAAAElFTkSuQmCC");
    }

    /**
     * Writes the image in the given ImageIO format name into memory, then Base64-encodes those
     * bytes; returns null if writing throws.
     */
    public static String encodeBase64(BufferedImage image, String format) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, baos);
        } catch (IOException e) {
            return null;
        }
        byte[] enc = Base64.getEncoder().encode(baos.toByteArray());
        return new String(enc, StandardCharsets.UTF_8);
    }

    /**
     * Catches every exception, including malformed Base64 and a null argument, and returns null.
     * ImageIO.read also returns null when no reader recognizes the bytes.
     */
    public static BufferedImage decodeBase64(String image) {
        try {
            byte[] imageBytes = Base64.getDecoder().decode(image.getBytes(StandardCharsets.UTF_8));
            ByteArrayInputStream bais = new ByteArrayInputStream(imageBytes);
            return ImageIO.read(bais);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Declared below the static block yet assigned inside it, which Java allows for a blank static
     * final field.
     */
    public static final BufferedImage serverIcon;

    /**
     * Makes a blocking network request on the calling thread. Returns null on any IOException, or
     * when the response isn't an image ImageIO can read.
     */
    public static final BufferedImage getMD_5ProfilePicOnline() {
        try {
            URL url = new URL("https://secure.gravatar.com/avatar/b53fd878a84d268da2b6456e0b96cae5.png");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // ImageIO.read leaves the stream open, so it is closed here.
            try (InputStream in = connection.getInputStream()) {
                return ImageIO.read(in);
            }
        } catch (IOException exc) {
            return null;
        }
    }

    /**
     * Writes the md_5 image to the file as PNG, printing a notice to standard output first when
     * the file already exists.
     */
    public static void copy_md_5(File to) throws IOException, SecurityException {
        if (to.exists())
            System.out.println("WE WILL OVERRIDE FILE " + to.getAbsolutePath() + " 2 SPREAD DA MEMERY!!!");
        to.delete();
        ImageIO.write(md_5, "png", to);
    }

    /**
     * Same steps as copy_md_5 but for any image; a null img makes ImageIO.write throw
     * IllegalArgumentException.
     */
    public static void copy(BufferedImage img, File to) throws IOException, SecurityException {
        if (to.exists())
            System.out.println("WE WILL OVERRIDE FILE " + to.getAbsolutePath() + " 2 SPREAD DA MEMERY!!!");
        to.delete();
        ImageIO.write(img, "png", to);
    }

    /**
     * Prints the decoded icon, or null if decoding failed, as a quick check that the embedded data
     * decodes.
     */
    public static void main(String[] args) throws IOException {
        System.out.println(serverIcon);
    }
}
