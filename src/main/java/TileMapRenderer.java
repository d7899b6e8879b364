/*
 * Draws a scrolling tile map and two status bars onto an MIDP Graphics, and answers whether map
 * cells can be entered. drawTopLayer draws the map and then the top bar, and drawBottomLayer draws
 * the bottom bar. Both act only for indices 1 to 7. Positions come from the shared game object's
 * mapOffsetX/mapOffsetY and screen size. Each bar clears the game's hero.moved or enemyAI.blocked
 * flag after a blink cycle. tiles, tileImage and sprites start null and must be assigned before
 * any drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders the tile map and the top and bottom status bars.
 */
public final class TileMapRenderer {
    public GameCanvas2 game;
    /**
     * Indexed [row][col]; each value is a 1-based frame number into tileImage. Every row is
     * assumed to be as long as tiles[0].
     */
    public byte[][] tiles    = null;
    public Image    tileImage = null;
    /**
     * Only indices 0 to 3 are read: 1 and 0 for the top strip, 3 and 2 for the bottom strip.
     */
    public Image[]  sprites   = null;

    // bottom‐side bar values
    public int bottomValue = 400, bottomMax = 400;
    /**
     * Counts frames while enemyAI.blocked is set; it reaches 7 and is then reset to 0.
     */
    private int bottomBlinkCounter = 0;
    // top‐side bar values
    public int topValue    = 400, topMax    = 400;
    private int topBlinkCounter  = 0;

    // how many tile frames per row in tileImage
    private byte tilesPerRow = 3;

    public TileMapRenderer(GameCanvas2 game) {
        this.game = game;
    }

    /**
     * Draws the map and the top bar.
     */
    public final void drawTopLayer(Graphics g, int idx) {
        // Any other idx draws nothing.
        switch(idx) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                drawMap(g);
                drawTopBar(g);
                break;
        }
    }

    /**
     * Draws the bottom bar.
     */
    public final void drawBottomLayer(Graphics g, int idx) {
        switch(idx) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                drawBottomBar(g);
                break;
        }
    }

    // draws the top‐side bar and its blinking strip
    private void drawTopBar(Graphics g) {
        // handle blinking when hero moved
        if (game.hero.moved) {
            // The counter runs 1 to 7, then resets to 0 and clears the flag. The strip is hidden
            // on counts 1, 3 and 5, so it flickers three times.
            topBlinkCounter++;
            if (topBlinkCounter > 6) {
                game.hero.moved = false;
                topBlinkCounter = 0;
            }
        }
        // draw strip on top edge
        if (topBlinkCounter % 2 != 1) {
            // Twelve 20 px pieces cover 240 px starting at the horizontal map offset.
            for (int i = 0; i < 12; i++)
                g.drawImage(sprites[1], 0 + i*20 + game.mapOffsetX, 0 + game.mapOffsetY, 0);
            g.drawImage(sprites[0], 80 + game.mapOffsetX, 0 + game.mapOffsetY, 0);
        }
        // draw bar outline
        g.setClip(0, 0, game.screen.width, game.screen.height);
        g.setColor(0xffff00);
        g.drawRect(59, 4 + game.mapOffsetY, 120+1, 5+1);
        // fill progress
        g.setColor(0xff0000);
        // Fill width is scaled to 120 px, for example 200 of 400 gives 120*200/400 = 60.
        // Multiplying first keeps integer precision, and a topMax of 0 would throw
        // ArithmeticException.
        g.fillRect(59+1, 4+1 + game.mapOffsetY,
                   (120 * topValue) / topMax, 5);
        // draw numeric value
        g.setColor(0xffff00);
        g.drawString(""+topValue,
                     game.screen.width / 2, 4+5 + game.mapOffsetY,
                     Graphics.TOP | Graphics.HCENTER);
    }

    // draws the bottom‐side bar and its blinking strip
    private void drawBottomBar(Graphics g) {
        // handle blinking when enemy moved
        if (game.enemyAI.blocked) {
            bottomBlinkCounter++;
            if (bottomBlinkCounter > 6) {
                game.enemyAI.blocked = false;
                bottomBlinkCounter = 0;
            }
        }
        // The clip is reset before the strip because drawBottomLayer does not run drawMap, which
        // is what leaves the clip at full screen for the top bar.
        g.setClip(0, 0, game.screen.width, game.screen.height);
        // draw strip on bottom edge
        if (bottomBlinkCounter % 2 != 1) {
            // Pieces are anchored by their bottom edge at y 320, so the strip ends there whatever
            // the screen height.
            for (int i = 0; i < 12; i++)
                g.drawImage(sprites[3], 0 + i*20 + game.mapOffsetX, 320 + game.mapOffsetY, Graphics.BOTTOM|Graphics.LEFT);
            g.drawImage(sprites[2], 100 + game.mapOffsetX, 320 + game.mapOffsetY, Graphics.BOTTOM|Graphics.LEFT);
        }
        // draw bar
        g.setColor(0xffff00);
        g.drawRect(59, 309 + game.mapOffsetY, 120+1, 5+1);
        g.setColor(0xff0000);
        g.fillRect(59+1, 309+1 + game.mapOffsetY,
                   (120 * bottomValue) / bottomMax, 5);
        g.setColor(0xffff00);
        g.drawString(""+bottomValue,
                     game.screen.width / 2, 309+4 + game.mapOffsetY,
                     Graphics.BOTTOM | Graphics.HCENTER);
    }

    // safe tile lookup; returns –1 when out of bounds
    private int tileAt(int row, int col) {
        // Only tiles[0].length bounds the column, which relies on rectangular rows.
        if (row < 0 || row >= tiles.length || col < 0 || col >= tiles[0].length)
            return -1;
        return tiles[row][col];
    }

    // false for the blocked cells of rows 0, 1 and 15
    public final boolean isOpenCell(int row, int col) {
        // Rows 0 and 15 are closed only for columns below canvas width / 20. With width 240, row 0
        // column 12 is open. Row 1 columns 4 to 7 are closed once the loop runs at least once. The
        // tile data is not consulted.
        for (int c = 0; c < game.canvas.getWidth() / 20; c++) {
            if (row == 0  && col == c)                      return false;
            if (row == 1  && (col == 4 || col == 5 || col == 6 || col == 7))
                                                            return false;
            if (row == 15 && col == c)                      return false;
        }
        return true;
    }

    // determines whether a cell is walkable by comparing against forbidden indices per stage
    public final boolean isWalkable(int row, int col) {
        // Cells outside the map are never walkable.
        if (tileAt(row, col) == -1) return false;
        // Stages other than 1 to 6 accept every in-bounds tile.
        switch(game.stageIndex) {
            case 1: case 3: case 5:
                if (tileAt(row, col) == 3
                 || tileAt(row, col) == 8
                 || tileAt(row, col) == 13
                 || tileAt(row, col) == 14
                 || tileAt(row, col) == 15
                 || tileAt(row, col) == 16
                 || tileAt(row, col) == 18
                 || tileAt(row, col) == 19
                 || tileAt(row, col) == 21
                 || tileAt(row, col) == 22
                 || tileAt(row, col) == 23
                 || tileAt(row, col) == 24)
                    return false;
                break;
            // Even stages block tile values 1 to 14.
            case 2: case 4: case 6:
                if (tileAt(row, col) == 1
                 || tileAt(row, col) == 2
                 || tileAt(row, col) == 3
                 || tileAt(row, col) == 4
                 || tileAt(row, col) == 5
                 || tileAt(row, col) == 6
                 || tileAt(row, col) == 7
                 || tileAt(row, col) == 8
                 || tileAt(row, col) == 9
                 || tileAt(row, col) == 10
                 || tileAt(row, col) == 11
                 || tileAt(row, col) == 12
                 || tileAt(row, col) == 13
                 || tileAt(row, col) == 14)
                    return false;
                break;
        }
        return true;
    }

    // draw map cells that intersect with the visible viewport plus margin
    private void drawMap(Graphics g) {
        // fill background green
        g.setColor(0, 255, 0);
        g.fillRect(0, 0, game.screen.width, game.screen.height);
        // compute startRow/startCol and drawSpan
        int startRow  = -game.mapOffsetY / 20;
        int startCol  = -game.mapOffsetX / 20 - 3;
        int rowsSpan  = (game.screen.height / 20) + 2;
        int colsSpan  = (game.screen.width  / 20) + 6;
        if (startCol <= 0) startCol = 0;
        // The span is trimmed at the map edge, for example 30 columns with startCol 20 and span 18
        // gives 10.
        if (startCol + colsSpan >= tiles[0].length)
            colsSpan = tiles[0].length - startCol;
        if (startRow + rowsSpan >= tiles.length)
            rowsSpan = tiles.length - startRow;
        // draw each tile
        for (int row = startRow; row < startRow + rowsSpan; row++) {
            for (int col = startCol; col < startCol + colsSpan; col++) {
                // Converts the stored 1-based frame number to 0-based.
                int idx = tiles[row][col] - 1;
                // Clipping to the single cell makes only one frame of the sheet show.
                g.setClip(col*20 + game.mapOffsetX, row*20 + game.mapOffsetY, 20, 20);
                // The sheet is shifted so the chosen frame lands on the cell. For idx 4, column 1
                // and row 1, the image is drawn 20 px left of and above the cell.
                g.drawImage(tileImage,
                            col*20 - (idx % tilesPerRow)*20 + game.mapOffsetX,
                            row*20 - (idx / tilesPerRow)*20 + game.mapOffsetY,
                            Graphics.TOP|Graphics.LEFT);
            }
        }
        // reset clip to full screen
        g.setClip(0, 0, game.screen.width, game.screen.height);
    }
}
