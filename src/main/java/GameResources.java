/*
 * Static helpers and per-game loaders for drawing, loading assets and saving progress. Frame
 * images come from a packed resource in which each part is XOR-masked with its own fixed byte.
 * Maps and music are read from resources as plain data. Progress is saved as ten big-endian ints
 * in a single record-store record. The screen size comes from the shared game object and is used
 * to clear the screen and restore the clip.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * GameResources — 游戏资源管理工具类
 */
public final class GameResources {
    private int[] stats = new int[7];
    private int savedSelectedStage = -1;
    private int savedAttackStage = -1;
    private int savedStageIndex = 0;
    public GameCanvas2 game;

    public GameResources(GameCanvas2 game) {
        this.game = game;
    }

    /* Draw text with font */
    public static void drawText(Graphics g, String text, int color, int font, int x, int y, int anchor) {
        g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /* Check collision / 检测碰撞*/
    public static boolean collides(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The first test is a same-baseline horizontal touch. For example, x1=10, w1=20, x2=25 and
        // y1=y2 gives true, because 10<25 and 30>=25.
        if (x1 < x2 && x1 + w1 >= x2 && y1 == y2) {
            return true;
        }
        // Here y is a bottom edge and height extends upward: the first box must start left of the
        // second, reach it, and have its vertical span inside the second's span.
        if (x1 < x2 && x1 + w1 >= x2 && y1 <= y2 && y1 - h1 >= y2 - h2) {
            return true;
        }
        // This is the mirror case, where the first box starts right of the second's left edge,
        // within its width, and has the same vertical containment. Equal x values with different y
        // match no branch.
        if (x1 > x2 && x1 <= x2 + w2 && y1 <= y2 && y1 - h1 >= y2 - h2) {
            return true;
        }
        return false;
    }

    /*
     * "逐帧图片" 资源
     */
    public final Image[] loadImageArray(String name) {
        Image[] image = null;
        int count = 0;
        int maxSize = 0;
        byte[] pixelBuffer = null;
        int[] sizes = null;
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;
        byte[] buffer = null;
        DataInputStream is = null;
        try {
            is = new DataInputStream(getClass().getResourceAsStream(name + ".viagra"));
            buffer = new byte[1000];
            is.readFully(buffer, 0, 4);
            // The stream reads the buffer array lazily, so the XOR applied below is what readChar
            // sees even though the wrap happens first.
            bis = new ByteArrayInputStream(buffer);
            dis = new DataInputStream(bis);
            for (int i = 0; i < 4; i++) {
                buffer[i] = (byte) (buffer[i] ^ (byte) 0xed);
            }
            // readChar gives an unsigned big-endian 16-bit value, so sizes and counts range from 0
            // to 65535.
            maxSize = dis.readChar();
            count = dis.readChar();
            pixelBuffer = new byte[maxSize];
            sizes = new int[count];
            System.gc();
            // The size table shares the 1000-byte buffer, so a count over 500 throws here. The
            // exception is caught and null is returned.
            is.readFully(buffer, 0, count << 1);
            bis = new ByteArrayInputStream(buffer);
            dis = new DataInputStream(bis);
            for (int i = 0; i < count << 1; i++) {
                buffer[i] = (byte) (buffer[i] ^ (byte) 0xba);
            }
            for (int i = 0; i < count; i++) {
                sizes[i] = dis.readChar();
            }
            System.gc();
            image = new Image[count];
            for (int i = 0; i < count; i++) {
                image[i] = null;
            }
            for (int i = 0; i < count; i++) {
                if (image[i] != null) {
                    continue;
                }
                // Every frame is decoded through the one buffer sized to maxSize, so no frame may
                // be larger than the header's max.
                is.readFully(pixelBuffer, 0, sizes[i]);
                for (int j = 0; j < sizes[i]; j++) {
                    pixelBuffer[j] = (byte) (pixelBuffer[j] ^ (byte) 0xcd);
                }
                image[i] = Image.createImage(pixelBuffer, 0, sizes[i]);
            }
        } catch (Exception e1) {
            System.out.println("image array new" + e1.getMessage());
            System.out.println(name + e1);
        }
        // If the open failed, is is null and close throws; that exception is swallowed.
        try {
            is.close();
        } catch (Exception e) {
        }
        return image;
    }

    /*
     * PNG 资源
     */
    public final Image loadPng(String name) {
        Image image = null;
        if (name == null) {
            System.out.println("图片路径为空!");
            throw new NullPointerException();
        }
        try {
            // The resource path is name plus ".png". On failure the error is printed and null is
            // returned.
            image = Image.createImage(name + ".png");
        } catch (Exception e1) {
            System.out.println(name + e1);
        }
        return image;
    }

    /*
     * 加载游戏地图
     */
    public final byte[][] loadGrid(String name, int h, int w) {
        DataInputStream io = null;
        byte[][] b = new byte[16][12];
        byte[] tmp1 = new byte[16 * 12];/* Read map data (16x12) */
        // Exactly 192 bytes are read. A short resource prints the error and leaves the unread
        // cells zero.
        io = new DataInputStream(getClass().getResourceAsStream(name));
        try {
            io.readFully(tmp1);
            io.close();
        } catch (IOException e) {
            System.out.println("加载地图数据出错!" + e);
        }
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 12; j++) {
                // Rows are 12 bytes each in file order, so file byte 25 lands in b[2][1].
                b[i][j] = tmp1[i * 12 + j];
            }
        }
        return b;
    }

    /* 清屏幕 */
    public final void clearScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, game.screen.width, game.screen.height);
    }

    /*
     * 画裁剪图片
     */
    public final void drawClippedImage(Graphics g, Image i, int x, int y, int offsetX, int offsetY, int clipWidth, int clipHeight, int anchor) {
        // The clip is anchored with y as its bottom edge, so the visible area spans y-clipHeight
        // to y.
        g.setClip(x, y - clipHeight, clipWidth, clipHeight);
        // Anchor 36 is BOTTOM|LEFT, which puts the image top at y-offsetY-clipHeight. The clip
        // therefore shows the image region starting at column offsetX and row offsetY. For
        // example, offsetX=16 with a 16x16 clip shows the second cell of a horizontal strip.
        g.drawImage(i, x - offsetX, y + i.getHeight() - offsetY - clipHeight, 36);
        // The clip is reset to the full screen so later drawing is not cut off.
        g.setClip(0, 0, game.screen.width, game.screen.height);
    }

    /* Create MIDI Player */
    public final Player loadMidi(String path) {
        Player p = null;
        InputStream stream = null;
        stream = getClass().getResourceAsStream(path);
        try {
            p = Manager.createPlayer(stream, "audio/midi");
            // A loop count of -1 makes the player repeat indefinitely. Any exception is swallowed,
            // so a failed creation returns null.
            p.setLoopCount(-1);
        } catch (Exception e) {
        }
        return p;
    }

    /* 保存游戏进度 */
    public final void saveProgress() {
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
        RecordStore rs = null;
        try {
            // The store is created on first use. If opening fails, rs stays null and the next
            // block throws into its catch.
            rs = RecordStore.openRecordStore("aaa", true);
        } catch (Exception e) {
            System.out.println("open error = " + e);
        }
        try {
            // An existing store is overwritten in record 1. A fresh store gets its first record
            // through addRecord, which takes ID 1 because record IDs start at 1.
            if (rs.getNumRecords() > 0) {
                // Column 2 of each of the first seven stage nodes is saved, so stageNodes needs at
                // least seven rows of three or more entries.
                stats[0] = game.stageNodes[0][2];
                stats[1] = game.stageNodes[1][2];
                stats[2] = game.stageNodes[2][2];
                stats[3] = game.stageNodes[3][2];
                stats[4] = game.stageNodes[4][2];
                stats[5] = game.stageNodes[5][2];
                stats[6] = game.stageNodes[6][2];
                savedSelectedStage = game.selectedStage;
                savedAttackStage = game.attackStage;
                savedStageIndex = game.stageIndex;
                bos = new ByteArrayOutputStream();
                dos = new DataOutputStream(bos);
                for (int i = 0; i < stats.length; i++) {
                    dos.writeInt(stats[i]);
                }
                dos.writeInt(savedSelectedStage);
                dos.writeInt(savedAttackStage);
                // The payload is always 40 bytes: seven stat ints followed by the selected stage,
                // the attack stage and the stage index.
                dos.writeInt(savedStageIndex);
                byte[] buf = bos.toByteArray();
                bos.close();
                dos.close();
                rs.setRecord(1, buf, 0, buf.length); /* Not 0! */
                rs.closeRecordStore();
                System.gc();
                return;
            } else {
                bos = new ByteArrayOutputStream();
                dos = new DataOutputStream(bos);
                stats[0] = game.stageNodes[0][2];
                stats[1] = game.stageNodes[1][2];
                stats[2] = game.stageNodes[2][2];
                stats[3] = game.stageNodes[3][2];
                stats[4] = game.stageNodes[4][2];
                stats[5] = game.stageNodes[5][2];
                stats[6] = game.stageNodes[6][2];
                savedSelectedStage = game.selectedStage;
                savedAttackStage = game.attackStage;
                savedStageIndex = game.stageIndex;
                for (int i = 0; i < stats.length; i++) {
                    dos.writeInt(stats[i]);
                }
                dos.writeInt(savedSelectedStage);
                dos.writeInt(savedAttackStage);
                dos.writeInt(savedStageIndex);
                byte[] buf = bos.toByteArray();
                bos.close();
                dos.close();
                rs.addRecord(buf, 0, buf.length);
                rs.closeRecordStore();
                System.gc();
                return;
            }
        } catch (Exception e) {
            System.out.println("read error = " + e);
            try {
                // The store is closed on the error path as well, so a later open is not left
                // holding it.
                rs.closeRecordStore();
            } catch (Exception ee) {
                System.out.println("ssssssssss");
            }
        }
    }
}
