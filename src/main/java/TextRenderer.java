import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

    public static void draw(Graphics g, int x, int y, int anchor,
            Image spriteSheet, String text,
            int[][] glyphMetricsTable,
            char[][] charMap, int fontSize) {

        // setClip below replaces the caller's clip rather than intersecting it, so the clip is
        // saved here and restored after the last glyph.
        int data$savedClipX = g.getClipX();
        int data$savedClipY = g.getClipY();
        int data$savedClipW = g.getClipWidth();
        int data$savedClipH = g.getClipHeight();

        int data$metricIndex = 0;
        int data$cellWidth = (fontSize == 10) ? 20 : 40;
        int data$cellHeight = (data$cellWidth == 20) ? 20 : 40;

        int data$totalWidth = 0;
        // Width sums every line, since a newline adds nothing, so alignment uses the combined
        // width of all lines.
        for (int data$e = 0; data$e < text.length(); data$e++) {
            char data$ch = text.charAt(data$e);
            int data$foundCol = -1;

            if (data$ch == ' ') {
                data$totalWidth += 3;
                continue;
            }
            if (data$ch == '\n') {
                continue;
            }

            int data$index = -1;
            for (int data$r = 0; data$r < charMap.length && data$foundCol == -1; data$r++) {
                for (int data$c = 0; data$c < charMap[data$r].length; data$c++) {
                    // index counts every cell scanned in row-major order, so with rows of
                    // differing length it is the flat position into glyphMetricsTable, not row
                    // times width.
                    data$index++;
                    if (charMap[data$r][data$c] == data$ch) {
                        data$foundCol = data$c;
                        break;
                    }
                }
            }

            if (data$foundCol != -1) {
                // Example: column 2, 20-pixel cells, metrics {4,3}: start 44, end 57, width 13.
                int data$start = data$foundCol * data$cellWidth + glyphMetricsTable[data$index][0];
                int data$end = data$foundCol * data$cellWidth + data$cellWidth - glyphMetricsTable[data$index][1];
                data$totalWidth += (data$end - data$start);
            }
        }

        int data$drawX = x;
        int data$drawY = y;
        // Anchor is compared by equality, so any other value, including HCENTER combined with a
        // vertical flag, draws left-aligned from x.
        if (anchor == Graphics.HCENTER) {
            data$drawX = x - (data$totalWidth >> 1);
        } else if (anchor == Graphics.RIGHT) {
            data$drawX = x - data$totalWidth;
        }

        int data$lineStartX = data$drawX;

        for (int data$e = 0; data$e < text.length(); data$e++) {
            char data$ch = text.charAt(data$e);
            int data$foundCol = -1;

            if (data$ch == ' ') {
                data$drawX += 3;
                continue;
            }
            if (data$ch == '\n') {
                // Moves down by one cell height plus one pixel and returns to the aligned start.
                data$drawY += data$cellHeight + 1;
                data$drawX = data$lineStartX;
                continue;
            }

            int data$index = -1;
            int data$foundRow = -1;
            search:
            for (int data$r = 0; data$r < charMap.length; data$r++) {
                for (int data$c = 0; data$c < charMap[data$r].length; data$c++) {
                    data$index++;
                    if (charMap[data$r][data$c] == data$ch) {
                        data$foundCol = data$c;
                        data$foundRow = data$r;
                        break search;
                    }
                }
            }
            // Characters absent from charMap are skipped without advancing.
            if (data$foundCol == -1) {
                continue;
            }

            int data$clipX = data$foundCol * data$cellWidth + glyphMetricsTable[data$index][0];
            int data$clipW = data$foundCol * data$cellWidth + data$cellWidth - glyphMetricsTable[data$index][1] - data$clipX;
            int data$clipY = data$foundRow * data$cellHeight;

            g.setClip(data$drawX, data$drawY, data$clipW, data$cellHeight);
            // Drawing the whole sheet at this offset puts the glyph cell at drawX, drawY; the clip
            // hides the rest of the sheet.
            g.drawImage(spriteSheet, data$drawX - data$clipX, data$drawY - data$clipY, 0);

            data$drawX += data$clipW;
        }

        g.setClip(data$savedClipX, data$savedClipY, data$savedClipW, data$savedClipH);
    }
}
