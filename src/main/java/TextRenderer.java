/*
 * Draws a string from a bitmap-font sprite sheet by clipping to one glyph cell at a time. A first
 * pass adds up the trimmed width of each glyph found in charMap, plus 3 pixels per space, so that
 * HCENTER or RIGHT anchoring can shift the start left. A second pass draws each glyph by setting
 * the clip to its trimmed width and offsetting the whole sheet so the right cell lands inside. The
 * caller's clip rectangle is saved first and restored at the end.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

    public static void draw(Graphics g, int x, int y, int anchor,
            Image spriteSheet, String text,
            int[][] glyphMetricsTable,
            char[][] charMap, int fontSize) {

        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();

        // fontSize 10 gives 20-pixel square cells, and any other value gives 40-pixel cells.
        int cellWidth = (fontSize == 10) ? 20 : 40;
        int cellHeight = (cellWidth == 20) ? 20 : 40;

        int totalWidth = 0;
        // Newlines add nothing here, so a multi-line string is anchored by the combined width of
        // all its lines, not by each line.
        for (int e = 0; e < text.length(); e++) {
            char ch = text.charAt(e);
            int foundCol = -1;

            if (ch == ' ') {
                totalWidth += 3;
                continue;
            }
            if (ch == '\n') {
                continue;
            }

            int index = -1;
            // index counts every cell visited row by row, so on a match it is the row-major
            // position that picks the metrics pair; with ten cells per row, row 1 column 2 gives
            // index 12.
            for (int r = 0; r < charMap.length && foundCol == -1; r++) {
                for (int c = 0; c < charMap[r].length; c++) {
                    index++;
                    if (charMap[r][c] == ch) {
                        foundCol = c;
                        break;
                    }
                }
            }

            // A character missing from charMap adds no width here and is skipped in the drawing
            // pass.
            if (foundCol != -1) {
                int start = foundCol * cellWidth + glyphMetricsTable[index][0];
                int end = foundCol * cellWidth + cellWidth - glyphMetricsTable[index][1];
                totalWidth += (end - start);
            }
        }

        int drawX = x;
        int drawY = y;
        if (anchor == Graphics.HCENTER) {
            // The shift halves the width, so a width of 27 moves the start 13 pixels left.
            drawX = x - (totalWidth >> 1);
        } else if (anchor == Graphics.RIGHT) {
            drawX = x - totalWidth;
        }

        int lineStartX = drawX;

        for (int e = 0; e < text.length(); e++) {
            char ch = text.charAt(e);
            int foundCol = -1;

            if (ch == ' ') {
                drawX += 3;
                continue;
            }
            if (ch == '\n') {
                // Moves down by one cell height plus one pixel and returns to the aligned start.
                drawY += cellHeight + 1;
                drawX = lineStartX;
                continue;
            }

            int index = -1;
            int foundRow = -1;
            search:
            for (int r = 0; r < charMap.length; r++) {
                for (int c = 0; c < charMap[r].length; c++) {
                    index++;
                    if (charMap[r][c] == ch) {
                        foundCol = c;
                        foundRow = r;
                        break search;
                    }
                }
            }
            if (foundCol == -1) {
                continue;
            }

            int clipX = foundCol * cellWidth + glyphMetricsTable[index][0];
            int clipW = foundCol * cellWidth + cellWidth - glyphMetricsTable[index][1] - clipX;
            int clipY = foundRow * cellHeight;

            g.setClip(drawX, drawY, clipW, cellHeight);
            // Drawing the sheet at drawX - clipX, drawY - clipY puts the glyph's trimmed left edge
            // and top row at drawX, drawY; for example column 2, row 1, 20-pixel cells and pair
            // {4,3} give clipX 44, clipW 13 and clipY 20.
            g.drawImage(spriteSheet, drawX - clipX, drawY - clipY, 0);

            drawX += clipW;
        }

        // Restores the clip saved on entry, since each glyph left it narrowed to a single cell.
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }
}
