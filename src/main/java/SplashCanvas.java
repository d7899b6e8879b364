/*
 * A full-screen splash that the constructor puts on the display straight away, loading an image
 * whose resource bytes are verified and decrypted first. The payload is decrypted with an RC4
 * keystream keyed by a SHA-1 hash of a salt plus a 16-byte key, then checked against a trailing
 * SHA-1 digest. A thread counts 50 ms frames only while the splash is shown. After about 2000 ms
 * of them it asks the MIDlet to create and show the game canvas. The RC4 and SHA-1 fields are
 * instance state, so each hash or cipher run must finish before the next begins.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SplashCanvas extends Canvas implements Runnable {
    public static int[] codes;
    private int codeIndex = 0;
    /**
     * Frame length and total splash time are in milliseconds; elapsed counts frames times
     * frameDelay, not wall-clock time.
     */
    private int frameDelay;
    private long duration;
    private long elapsed;
    public static MIDlet midlet;
    private Image splashImage;
    /**
     * The first byte of the encrypted resource must equal this value or decryption is refused.
     */
    private byte formatVersion = (byte) 2;
    // RC4 state
    private final byte[] rc4State = new byte[256];
    private int rc4X;
    private int rc4Y;
    // SHA-1 state
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    private long bitCount;
    private int blockOffset;
    private byte[] block;
    private int[] words;
    private static String[] texts;

    static {
        codes = new int[]{-914050112, 1531986652, 1165929949, -413446078, 954944176, 1887732681, -1318026109, 1145027122, 450736236, -1171092760, -600145504, -1985332649, 2125323655, -1279251895, 1814615402, 719805264, -1070970604, 2077243727, -1985332649, -801550588};
        // Filled once at class load. texts[0] names the splash resource, while texts[1] and
        // texts[2] supply the two key halves.
        String[] decodedText = new String[3];
        decodedText[0] = xorDecode("");
        System.out.println("good");
        decodedText[1] = xorDecode("");
        System.out.println("good");
        decodedText[2] = xorDecode("");
        System.out.println("good");
        texts = decodedText;
    }

    // RC4 key schedule
    private final void rc4Init(byte[] key) {
        // Standard RC4 key schedule: it starts from the identity permutation and then swaps
        // entries driven by the cycled key bytes.
        for (int i = 0; i < 256; i++) {
            this.rc4State[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // Bytes are signed, so the sum can be negative. Masking with 255 gives the same result
            // as unsigned arithmetic mod 256.
            j = (j + this.rc4State[i] + key[i % key.length]) & 255;
            byte tmp = this.rc4State[i];
            this.rc4State[i] = this.rc4State[j];
            this.rc4State[j] = tmp;
        }
        this.rc4X = 0;
        this.rc4Y = 0;
    }

    /**
     * Encrypt and decrypt are the same XOR with the keystream, so in-place use just passes one
     * array as both sides.
     */
    private final void rc4CryptInPlace(byte[] data, int offset, int length) {
        rc4Crypt(data, offset, data, offset, length);
    }

    private final void rc4Crypt(byte[] input, int inOffset, byte[] output, int outOffset, int length) {
        int x = this.rc4X;
        int y = this.rc4Y;
        for (int k = 0; k < length; k++) {
            x = (x + 1) & 255;
            y = (y + this.rc4State[x]) & 255;
            byte tmp = this.rc4State[x];
            this.rc4State[x] = this.rc4State[y];
            this.rc4State[y] = tmp;
            // The keystream byte is picked by the sum of the two swapped entries mod 256. x and y
            // persist, so consecutive calls continue one stream.
            output[outOffset + k] = (byte) (input[inOffset + k] ^ this.rc4State[(this.rc4State[x] + this.rc4State[y]) & 255]);
        }
        this.rc4X = x;
        this.rc4Y = y;
    }

    private final void shaReset() {
        this.h0 = 1732584193;
        this.h1 = -271733879;
        this.h2 = -1732584194;
        this.h3 = 271733878;
        // h4 is first zeroed and then set; the final value matches the standard SHA-1 initial
        // word.
        this.h4 = 0;
        this.bitCount = 0;
        this.blockOffset = 0;
        this.h4 = -1009589776;
        // Fresh buffers are needed because shaFinish nulls them, so every hash must begin with
        // shaReset.
        this.block = new byte[64];
        this.words = new int[80];
    }

    private final void shaUpdate(byte[] data, int offset, int length) {
        // A partly filled block is completed first. For example, with blockOffset 50 and 20 new
        // bytes, 14 bytes finish the block and the other 6 start the next one.
        if (this.blockOffset > 0) {
            int fill = 64 - this.blockOffset;
            if (length >= fill) {
                System.arraycopy(data, offset, this.block, this.blockOffset, fill);
                shaProcessBlock(this.block, 0);
                this.blockOffset = 0;
                offset += fill;
                length -= fill;
            }
        }
        while (length >= 64) {
            shaProcessBlock(data, offset);
            offset += 64;
            length -= 64;
        }
        // The leftover bytes (fewer than 64) wait in block. If the partial block was not completed
        // above, they are appended after the existing bytes.
        System.arraycopy(data, offset, this.block, this.blockOffset, length);
        this.blockOffset += length;
    }

    private final byte[] shaDigest() {
        byte[] digest = new byte[20];
        shaFinish(digest, 0);
        return digest;
    }

    // Pads the last block once and writes the 20-byte digest
    private final void shaFinish(byte[] out, int offset) {
        byte[] buffer = this.block;
        if (buffer != null) {
            int pos = this.blockOffset;
            // bitCount only counts full processed blocks, so the buffered bytes are added here.
            // For example, 23 bytes give 184 bits.
            long bits = this.bitCount + (pos << 3);
            buffer[pos++] = Byte.MIN_VALUE;
            // After the 0x80 marker there must be 8 free bytes for the length. If pos has passed
            // 56, this block is padded and hashed, and the length goes in an extra block.
            if (pos > 56) {
                while (pos < 64) {
                    buffer[pos++] = (byte) 0;
                }
                shaProcessBlock(buffer, 0);
                pos = 0;
            }
            while (pos < 56) {
                buffer[pos++] = (byte) 0;
            }
            putInt(buffer, 56, (int) (bits >> 32));
            putInt(buffer, 60, (int) bits);
            shaProcessBlock(buffer, 0);
            // Nulling the buffers marks the hash as finished. A second call skips padding and just
            // writes the same five words again.
            this.block = null;
            this.words = null;
        }
        putInt(out, offset, this.h0);
        putInt(out, offset + 4, this.h1);
        putInt(out, offset + 8, this.h2);
        putInt(out, offset + 12, this.h3);
        putInt(out, offset + 16, this.h4);
    }

    private final void shaProcessBlock(byte[] data, int offset) {
        int[] w = this.words;
        for (int t = 0; t < 16; t++) {
            // Big-endian word. The top byte needs no mask because its sign bits are shifted out.
            w[t] = (data[offset] << 24) | ((data[offset + 1] & 255) << 16) | ((data[offset + 2] & 255) << 8) | (data[offset + 3] & 255);
            offset += 4;
        }
        for (int t = 16; t < 80; t++) {
            int x = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
            // The message schedule expands 16 words to 80, each rotated left by 1.
            w[t] = (x << 1) | (x >>> 31);
        }
        int a = this.h0;
        int b = this.h1;
        int c = this.h2;
        int d = this.h3;
        int e = this.h4;
        int t = 0;
        // Four rounds of 20 steps follow, each with its own mixing function and constant, as in
        // SHA-1.
        for (; t < 20; t++) {
            int temp = ((a << 5) | (a >>> 27)) + ((b & c) | (~b & d)) + e + w[t] + 1518500249;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }
        for (; t < 40; t++) {
            int temp = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + w[t] + 1859775393;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }
        for (; t < 60; t++) {
            int temp = ((a << 5) | (a >>> 27)) + ((b & c) | (b & d) | (c & d)) + e + w[t] - 1894007588;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }
        for (; t < 80; t++) {
            int temp = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + w[t] - 899497514;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }
        this.h0 += a;
        this.h1 += b;
        this.h2 += c;
        this.h3 += d;
        this.h4 += e;
        // Each call covers 512 bits, which shaFinish uses to derive the message length.
        this.bitCount += 512;
    }

    private static void putInt(byte[] data, int offset, int value) {
        // Stores big-endian, the byte order that readInt expects.
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }

    public SplashCanvas() {
    }

    public SplashCanvas(MIDlet midlet) {
        this.frameDelay = 50;
        this.duration = 2000;
        this.elapsed = 0;
        SplashCanvas.midlet = midlet;
        loadSplash();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Returns the current screen unless it is absent or a splash, in which case it returns null.
     */
    public static Displayable getOtherDisplay() {
        return (Display.getDisplay(midlet).getCurrent() == null || (Display.getDisplay(midlet).getCurrent() instanceof SplashCanvas)) ? null : Display.getDisplay(midlet).getCurrent();
    }

    public final void startThread() {
        new Thread(this).start();
    }

    public final void run() {
        // With a 50 ms frame and 2000 ms duration, the loop runs 41 shown frames (elapsed 0
        // through 2000) before leaving.
        while (this.elapsed <= this.duration) {
            if (isShown()) {
                long currentTimeMillis = System.currentTimeMillis();
                decodeNextKey();
                repaint();
                serviceRepaints();
                int frameTime = (int) (System.currentTimeMillis() - currentTimeMillis);
                // Only the remainder of the frame is slept, so a slow paint shortens the wait
                // rather than adding to it.
                if (frameTime < this.frameDelay) {
                    try {
                        Thread.sleep((long) (this.frameDelay - frameTime));
                    } catch (Exception e) {
                    }
                }
                this.elapsed += (long) this.frameDelay;
            } else {
                // Until the host shows the splash, give the other threads their turn.
                Thread.yield();
            }
        }
        cleanup();
        try {
            // Any exception from the MIDlet handover is swallowed, so the thread ends quietly.
            returnToGame();
        } catch (Exception e2) {
        }
    }

    private final void cleanup() {
    }

    private final void loadSplash() {
        try {
            // If decryptStream returns null, createImage throws, and the catch leaves splashImage
            // null.
            byte[] decryptedData = decryptStream(decodeString("").getClass().getResourceAsStream(decodeString(texts[0])));
            this.splashImage = Image.createImage(decryptedData, 0, decryptedData.length);
        } catch (Exception e) {
            // The splash image is optional: paint draws only the black screen without it.
            e.printStackTrace();
        }
    }

    public final byte[] decryptStream(InputStream inputStream) {
        byte[] buffer = new byte[1024];
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int read;
            // The whole resource is buffered, in 1 KB chunks, before decryption. The loop stops at
            // end of stream or on a read of zero.
            while ((read = inputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byte[] key = new byte[16];
            // The key is the first 8 bytes of the decoded texts[2] followed by the first 8 of
            // texts[1]. Fewer than 8 bytes in either makes arraycopy throw, and null is returned.
            System.arraycopy(decodeString(texts[2]).getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString(texts[1]).getBytes(), 0, key, 8, 8);
            return verifyAndDecrypt(key, byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            // Any failure, including a null stream or a failed check, gives null rather than an
            // exception.
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }
    }

    private final void decodeNextKey() {
        if (this.codeIndex < 20) {
            // A one-character string is decoded with key 0, so each entry becomes its low 16 bits
            // minus one, taken as an unsigned char. Only the first 20 frames change an entry.
            codes[this.codeIndex] = decodeString(new StringBuffer().append("").append((char) codes[this.codeIndex]).toString()).charAt(0);
        }
        this.codeIndex++;
    }

    /**
     * The fresh canvas must be created before it is shown, because showCanvas displays whatever
     * canvas the MIDlet holds at that moment.
     */
    public final void returnToGame() throws Exception {
        ((GameMIDlet) midlet).recreateCanvas();
        ((GameMIDlet) midlet).returnToCanvas();
    }

    protected final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(16777215);
        if (this.splashImage != null) {
            // Anchor 3 is HCENTER|VCENTER, which centers the image on the screen.
            graphics.drawImage(this.splashImage, getWidth() / 2, getHeight() / 2, 3);
        }
    }

    // Layout: version byte, 7 salt bytes, RC4 payload (size, marker, data), SHA-1 check
    private final byte[] verifyAndDecrypt(byte[] key, byte[] input) {
        int length = input.length;
        // 36 is the smallest valid input: 8 header bytes, 8 bytes of size and marker, and a
        // 20-byte digest.
        if (length < 36 || input[0] != this.formatVersion) {
            throw new IllegalArgumentException();
        }
        shaReset();
        shaUpdate(input, 1, 7);
        shaUpdate(key, 0, key.length);
        // The RC4 key is the 20-byte SHA-1 of the 7 salt bytes followed by the 16 key bytes.
        rc4Init(shaDigest());
        byte[] decrypted = new byte[(length - 8)];
        rc4Crypt(input, 8, decrypted, 0, length - 8);
        shaReset();
        shaUpdate(input, 0, 8);
        // The check hashes the 8 header bytes plus every decrypted byte except the final 20, and
        // those final 20 must equal this digest.
        shaUpdate(decrypted, 0, length - 28);
        byte[] digest = shaDigest();
        for (int i = 0; i < 20; i++) {
            if (digest[i] != decrypted[(length - 28) + i]) {
                throw new IllegalArgumentException();
            }
        }
        // For an input of 100 bytes, decrypted holds 92 bytes and the digest sits at 72 to 91. The
        // 64 payload bytes at 8 to 71 are copied out.
        int size = readInt(decrypted, 0);
        int marker = readInt(decrypted, 4);
        byte[] result = new byte[size];
        // The marker must be -1 (all bits set). This is checked only after the result array is
        // allocated from the decrypted size.
        if (marker != -1) {
            throw new IllegalArgumentException();
        }
        // A size smaller than the payload makes arraycopy throw; a larger size leaves trailing
        // zeros.
        System.arraycopy(decrypted, 8, result, 0, length - 36);
        return result;
    }

    private static int readInt(byte[] data, int offset) {
        // Masking each byte before shifting keeps sign extension from leaking into the higher
        // bytes.
        return ((((data[offset] & 255) << 24) | ((data[offset + 1] & 255) << 16)) | ((data[offset + 2] & 255) << 8)) | (data[offset + 3] & 255);
    }

    // Each char: minus one, then XOR with its index
    public static String decodeString(String str) {
        char[] chars = new char[str.length()];
        str.getChars(0, str.length(), chars, 0);
        char key = '\0';
        for (int i = 0; i < chars.length; i++) {
            // For example, "bc" gives 'b'-1 = 'a' xor 0 = 'a', then 'c'-1 = 'b' xor 1 = 'c'.
            chars[i] = (char) ((chars[i] - 1) ^ key);
            key++;
        }
        return new String(chars);
    }

    // XOR with the repeating mask 48, 105, 50, 80, 53
    private static String xorDecode(String str) {
        char[] chars = str.toCharArray();
        int length = chars.length;
        int i = 0;
        while (length > i) {
            // The mask restarts every five characters, so index 7 uses the same value as index 2.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 48 : i % 5 == 1 ? 'i' : i % 5 == 2 ? '2' : i % 5 == 3 ? 'P' : 53));
            i++;
        }
        return new String(chars);
    }
}
