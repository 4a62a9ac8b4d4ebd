/*
 * Holds the program's shared state as public static fields and has no methods: image slots, menu
 * and text id tables, two per-glyph trim tables for a bitmap font, and screen coordinates. Every
 * field is public and writable, so a value assigned anywhere is seen by every other reader. The
 * font tables are shaped for TextRenderer.draw, which takes the alphabet grid, a metric table and
 * a size as parameters and reads no field of this class itself.
 */
import javax.microedition.lcdui.Image;

public final class Assets {

    public static boolean soundOn = true;

    // ---- Image references ----
    public static Image[] logos = new Image[2];
    /**
     * Each single Image field here starts null, and logos, profiles and zooms are allocated with
     * two, three and two null slots; nothing in this class loads any of them.
     */
    public static Image   coverImage;
    public static Image   backgroundImage;
    public static Image   button;
    public static Image   cursor;
    public static Image   globe;
    public static Image   greenFont;
    public static Image   textField;
    public static Image   numberField;
    public static Image   arrowUp;
    public static Image   buttonPressed;
    public static Image   sat;
    public static Image   satLight;
    public static Image   unsharp;
    public static Image   arrowDown;
    public static Image[] profiles = new Image[3];
    public static Image   whiteFont;
    public static Image   video;
    public static Image[] zooms = new Image[2];
    public static Image   border;
    public static Image   frameImage;

    /**
     * Passed as fontSize, any value other than 10 selects 40-pixel cells in TextRenderer.draw.
     */
    public static int glyphSize = 40;

    /**
     * All nine entries start null, so calling a String method on an entry before it is assigned
     * throws NullPointerException.
     */
    public static String[] lines = new String[9];
    /**
     * Both counters start at zero.
     */
    public static int menuIndex  = 0;
    public static int scrollOffset = 0;

    /**
     * Each menu table holds five consecutive ints, 2 to 6 and 25 to 29, so valid positions in
     * either array are 0 to 4.
     */
    public static int[] mainMenu = {2, 3, 4, 5, 6};
    public static int[] languageMenu = {25, 26, 27, 28, 29};

    /**
     * Stays null after class initialization; TextRenderer.draw reads alphabet.length, so it must be
     * assigned before any text is drawn. When the tables are passed together, a character's
     * row-major position here selects its pair in fontMap or fontAlt. Both tables
     * must follow that order and reach every cell up to the last character drawn. A pair is pixels
     * trimmed from a cell's left and right: {4,3} in a 20-pixel cell leaves 13 pixels, and {8,6}
     * in a 40-pixel cell leaves 26.
     */
    public static char[][] alphabet = null;

    /** Per-glyph metric pairs for the smaller font. */
    public static int[][] fontMap = {
        {4,3},{3,3},{4,3},{3,2},{4,3},{4,3},{4,3},{3,2},{6,5},{6,5},{3,2},
        {4,3},{2,1},{4,3},{4,3},{4,3},{4,3},{4,2},{6,5},{5,3},{4,3},{4,3},{1,0},{2,2},
        {4,3},{4,3},{5,3},{4,3},{5,4},{4,3},{5,4},{6,4},{4,3},{4,3},{7,6},{7,6},{4,3},
        {7,6},{1,0},{4,3},{5,3},{4,3},{4,3},{6,4},{6,5},{6,6},{4,3},{5,4},{2,1},{5,4},
        {5,4},{5,4},{5,3},{4,3},{4,3},{4,3},{4,3},{4,3},{1,1},{4,3},{4,3},{4,3},{4,3},
        {3,2},{6,5},{6,5},{6,5},{6,5},{4,3},{4,3},{4,3},{4,3},{4,3},{4,3},{4,3},{4,3},
        {4,3},{4,3},{4,3},{4,3},{4,3},{4,3},{4,3},{4,3},{4,3},{4,3},{2,1},{5,4},{5,4},
        {5,4},{5,4},{5,4},{7,6},{7,5},{6,6},{7,5},{5,4},{4,3},{5,4},{5,4},{5,4},{5,4},
        {5,4},{4,3},{4,3},{4,3},{4,3},{4,3},{7,6},{5,4},{5,4},{5,4},{2,1},{3,2},{7,6},
        {6,5},{6,5},{6,4},{5,4},{8,7},{7,5},{8,6},{8,7},{5,4},{6,5},{5,4},{5,4},{5,4},
        {5,4},{5,4},{5,4},{5,4},{5,4},{7,6},{7,6},{5,4},{5,4},{5,4},{5,4},{5,4},{7,6},
        {4,3},{5,4},{5,4},{6,4},{4,2},{6,4},{6,4},{2,1},{5,4},{5,3},{5,3},{6,4},{4,4},
        {4,3},{5,4},{4,3},{4,3},{5,4},{4,4},{5,3},{5,4},{3,2},{4,3},{4,3},{5,4},{3,1},
        {3,1},{3,2},{3,1},{5,4},{5,4},{6,4},{4,4},{6,5},{5,4},{6,5},{7,5},{5,4},{5,4},
        {5,4},{3,2},{5,4},{5,4},{5,4},{6,4},{4,4},{4,3},{5,4},{5,4},{5,4},{5,4},{5,4},
        {6,5},{5,4},{3,2},{5,4},{5,4},{2,1},{4,3},{4,2},{4,4},{4,3},{6,5},{6,5},{4,2},
        {6,5},{4,3},{4,3},{4,4},{5,4},{4,4},{5,3},{5,4},{5,4},{5,4},{5,3},{5,4},{5,4},
        {7,6},{5,4},{6,5},{6,5},{6,5},{6,5}
    };

    public static int textOffset = 15;

    /** Per-glyph metric pairs for the larger font. */
    public static int[][] fontAlt = {
        {8,6},{8,6},{9,7},{8,6},{10,8},{10,7},{8,6},{8,5},{13,12},{14,11},{8,5},
        {10,7},{4,2},{7,6},{8,6},{8,6},{8,6},{8,5},{11,9},{10,7},{9,7},{9,6},{3,1},
        {5,4},{9,7},{9,7},{10,7},{8,7},{10,8},{9,6},{10,8},{13,10},{9,6},{8,7},{14,12},
        {13,13},{9,7},{14,12},{3,0},{9,6},{10,7},{8,7},{9,6},{12,9},{12,9},{13,12},{8,7},
        {10,8},{5,3},{10,8},{10,8},{10,8},{8,6},{8,6},{8,6},{8,6},{8,6},{8,6},{3,3},
        {9,7},{10,8},{10,8},{10,8},{6,5},{12,12},{14,11},{13,11},{13,11},{8,6},{7,6},
        {8,6},{8,6},{8,6},{8,6},{8,6},{9,7},{9,7},{9,7},{9,7},{9,7},{10,7},{10,7},
        {10,7},{10,7},{10,7},{10,7},{5,3},{10,8},{10,8},{10,8},{10,8},{10,8},{13,12},
        {14,11},{13,11},{13,11},{9,8},{8,6},{10,7},{10,7},{10,7},{10,7},{10,7},{8,6},
        {8,7},{8,7},{8,7},{10,8},{16,14},{11,9},{11,8},{11,9},{6,4},{7,5},{16,14},
        {14,12},{14,12},{13,9},{11,9},{16,14},{14,12},{16,14},{16,13},{10,9},{13,11},
        {11,10},{10,9},{10,9},{10,9},{11,9},{11,10},{10,9},{11,9},{16,14},{16,14},{11,9},
        {11,9},{11,9},{11,9},{11,9},{16,14},{9,7},{11,8},{10,8},{12,9},{8,6},{11,8},
        {11,9},{5,2},{11,9},{10,9},{10,9},{11,7},{8,8},{8,6},{10,7},{9,7},{10,8},{11,8},
        {10,8},{10,8},{10,8},{9,6},{9,7},{10,6},{10,8},{6,4},{6,2},{6,5},{6,4},{11,8},
        {9,7},{6,2},{9,8},{11,9},{11,9},{13,10},{14,11},{10,9},{11,9},{11,9},{7,5},
        {11,9},{11,9},{11,9},{12,9},{10,9},{9,8},{11,9},{11,9},{12,10},{12,9},{11,9},
        {13,10},{11,9},{6,4},{10,9},{12,8},{11,10},{8,6},{8,4},{9,8},{9,6},{13,10},
        {11,9},{8,5},{11,10},{8,7},{9,6},{10,8},{11,11},{10,9},{10,8},{10,8},{10,8},
        {10,8},{11,8},{11,9},{11,9},{15,13},{12,10},{12,10},{12,10},{12,11},{9,9}
    };

    /**
     * Starts as an empty string rather than null, so length() and concatenation work before any
     * text is stored.
     */
    public static String enteredText = "";

    public static int gravity     = 42;
    /**
     * The world starts square, 650 by 650.
     */
    public static int worldWidth  = 650;
    public static int worldHeight = 650;
    public static int cursorX     = 85;
    public static int cursorY     = 85;
    /**
     * The negative start places this x coordinate 40 units left of zero.
     */
    public static int introX      = -40;
    public static int introY      = 50;

    /**
     * profileX and profileY are parallel arrays: index i pairs the two values, giving (34,80),
     * (90,200) and (200,100), and both have the same length as profiles.
     */
    public static int[] profileX    = {34, 90, 200};
    public static int[] profileY    = {80, 200, 100};
    /**
     * targetX with targetY, and introTargetX with introTargetY, form two sets of six paired
     * points; for example entry 0 is (125,85) in the first set and (105,185) in the second, so the
     * arrays of a pair must keep equal length.
     */
    public static int[] targetX      = {125, 265, 50, 90, 185, 40};
    public static int[] targetY      = {85, 180, 180, 225, 110, 85};
    public static int[] introTargetX = {105, 175, 230, 340, 140, 180};
    public static int[] introTargetY = {185, 250, 140, 250, 250, 215};

    /**
     * Both indices start at 0 and both arrival flags start false.
     */
    public static int     introIndex   = 0;
    public static int     cursorIndex  = 0;
    public static boolean xArrived     = false;
    public static boolean yArrived     = false;
    /**
     * Holds four ids, so valid positions are 0 to 3.
     */
    public static int[]   textIds      = {14, 16, 17, 18};
    public static int     maxLives     = 5;
    /**
     * The two scroll positions start 220 apart.
     */
    public static int     scrollY1     = 0;
    public static int     scrollY2     = 220;

    /**
     * helpRows starts at 9, the same as the length of lines.
     */
    public static int helpRows       = 9;
    public static int menuRows       = 4;
    public static int listLineLength = 15;
    public static int listY          = 152;
    public static int listStartY     = 140;
}
