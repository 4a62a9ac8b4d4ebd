/*
 * Drives the MIDlet from its first start to exit and a second start using simulated key presses,
 * checking screenState, menu arrays, loaded texts, stored records and painted pixel colours. press
 * sends a press and a release for each key and pauses after each pair. waitFor polls a condition
 * until a deadline. frame paints the canvas into a 176x220 offscreen image on the display's event
 * thread. The static midlet, the Assets statics and the in-memory record store carry over between
 * tests, so each test relies on the screen the previous one ended on, and b2 replaces midlet with
 * the restarted instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Drives the real MIDlet in MicroEmulator's headless mode (RMS in memory), one round through its
 * screens by key presses on the canvas. The tests run in name order, each from where the last
 * one left the program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainTest {

    /**
     * These codes go to keyPressed as the canvas's special keys; digit presses pass char literals
     * such as '5', which widen to their character codes.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, DELETE = -6, OK = -7;
    static Main midlet;

    @BeforeClass
    public static void startMidlet() {
        // The MIDlet is read from the bridge right after startup, and canvas() and display() reach
        // the running program through it.
        Headless.main(new String[] {"--appclassloader", "system", "Main"});
        midlet = (Main) MIDletBridge.getCurrentMIDlet();
    }

    static GameCanvas canvas() {
        return midlet.mainView;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key through the display, as the phone's keypad does. */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
            // The pause gives the game time to handle each key, so assertions placed right after
            // press see its effect.
            Thread.sleep(250);
        }
    }

    static void waitFor(String what, long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            // The condition is checked before any sleep, so one that is already true returns at
            // once; the assert fails only when the deadline passes with the condition still false.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void waitForState(int state, long millis) throws InterruptedException {
        waitFor("screen " + state, millis, () -> canvas().screenState == state);
    }

    /** Paints one frame on the display's event thread, as the phone does, and returns its pixels. */
    static int[] frame() throws InterruptedException {
        int[] pixels = new int[176 * 220];
        CountDownLatch painted = new CountDownLatch(1);
        // Painting through callSerially runs on the event thread rather than the test thread, and
        // the latch makes frame block until the pixels are copied.
        midlet.getDisplay().callSerially(() -> {
            Image image = Image.createImage(176, 220);
            canvas().paint(image.getGraphics());
            // With a scanlength of 176, pixel (x, y) lands at y*176+x, so 25*176+88 is column 88
            // of row 25. Callers mask with 0xFFFFFF to drop alpha.
            image.getRGB(pixels, 0, 176, 0, 0, 176, 220);
            painted.countDown();
        });
        painted.await();
        return pixels;
    }

    @Test
    public void a1_splashLogosAndCoverLeadToTheLanguageMenuOnFirstStart() throws Exception {
        waitFor("second logo", 5000, () -> canvas().splashIndex == 1);
        waitForState(1, 5000);
        // The screen state alone is not enough: the Spanish label at languageMenu[2] shows that
        // the language texts have also loaded.
        waitFor("language menu", 5000, () -> canvas().screenState == 7
                && "Español".equals(canvas().texts.get(Assets.languageMenu[2])));
        assertSame(Assets.languageMenu, canvas().menuItems);
    }

    @Test
    public void a2_chosenLanguageShowsTheMainMenuInIt() throws Exception {
        // Two DOWN presses from the first entry select index 2, the Español item.
        press(DOWN, DOWN, FIRE);
        waitForState(2, 2000);
        assertSame(Assets.mainMenu, canvas().menuItems);
        assertEquals("Empezar", canvas().texts.get(Assets.mainMenu[0]));
        // The chosen text resource must be the only record stored.
        assertEquals("/unicode_es.txt", canvas().store.readAll()[0]);
        assertEquals(1, canvas().store.count);
    }

    @Test
    public void a3_helpScrollsWithUpAndDown() throws Exception {
        press(DOWN, DOWN, FIRE);
        waitForState(6, 2000);
        press(UP);
        assertEquals(0, Assets.scrollOffset);
        press(DOWN, DOWN);
        assertEquals(2, Assets.scrollOffset);
        press(UP);
        assertEquals(1, Assets.scrollOffset);
        // Eight further DOWN presses from offset 1 go past the end, and the test expects the
        // offset to stop at wrappedLineCount minus helpRows.
        for (int i = 0; i < 8; i++) {
            press(DOWN);
        }
        assertEquals(canvas().wrappedLineCount - Assets.helpRows, Assets.scrollOffset);
        press(FIRE);
        waitForState(2, 2000);
        assertEquals(0, Assets.scrollOffset);
    }

    @Test
    public void a4_creditsShowAndFireReturns() throws Exception {
        press(DOWN, FIRE);
        waitForState(5, 2000);
        assertEquals("title line", 0x97FF66, frame()[25 * 176 + 88] & 0xFFFFFF);
        Image text = Image.createImage(176, 220);
        // fontSize 10 selects 20-pixel cells, so the second line starts at y 21 (cell height 20
        // plus 1), and row 30 falls inside the second A.
        TextRenderer.draw(text.getGraphics(), 0, 0, 0, Assets.greenFont, "A\nA", Assets.fontMap, Assets.alphabet, 10);
        int[] secondLine = new int[1];
        text.getRGB(secondLine, 0, 1, 2, 30, 1, 1);
        assertEquals("a newline goes one cell down", 0x97FF66, secondLine[0] & 0xFFFFFF);
        press(FIRE);
        waitForState(2, 2000);
    }

    @Test
    public void a5_numberFormRefusesAnythingButAPhoneNumber() throws Exception {
        press(UP, UP, UP, FIRE);
        waitForState(15, 2000);
        press(FIRE);
        press(FIRE);
        waitFor("the number form", 2000, () -> display().getCurrent() instanceof Form);
        assertEquals(12, canvas().screenState);
        Form form = (Form) display().getCurrent();
        TextField field = (TextField) form.get(0);
        StringItem status = (StringItem) form.get(1);
        Command ok = ((CommandUI) display().getCurrentUI().getCommandsUI().get(0)).getCommand();
        assertEquals(canvas().texts.get(10), field.getLabel());
        // commandAction is called directly; with an empty field the form stays current and the
        // status shows text 11.
        midlet.commandAction(ok, form);
        assertSame(form, display().getCurrent());
        assertEquals(canvas().texts.get(11), status.getText());
        field.setString("12ab");
        midlet.commandAction(ok, form);
        assertSame(form, display().getCurrent());
        field.setString("+34911222333");
        midlet.commandAction(ok, form);
        waitFor("the question screen", 2000, () -> display().getCurrent() == canvas());
        assertEquals("+34911222333", Assets.enteredText);
    }

    @Test
    public void a6_numberEntryTakesDigitsAndDeleteAndRefusesFewerThanSeven() throws Exception {
        // Seven deletions shorten "+34911222333" (12 characters) to "+3491", and '5' makes
        // "+34915".
        press(DELETE, DELETE, DELETE, DELETE, DELETE, DELETE, DELETE, '5');
        assertEquals("+34915", Assets.enteredText);
        // Six characters are refused with hint 11; after '7' there are seven, the hint becomes 10
        // and OK moves on to screen 14.
        press(OK);
        assertEquals(12, canvas().screenState);
        assertEquals(11, canvas().hintIndex);
        press('7');
        assertEquals(10, canvas().hintIndex);
        press(OK);
        waitForState(14, 2000);
    }

    @Test
    public void a7_satelliteStatusLinesStayListedOneUnderAnother() throws Exception {
        press(FIRE);
        waitFor("satellite walk", 30000, () -> canvas().walkDone);
        waitFor("last status line", 3000, () -> canvas().currentLine == canvas().lineCount);
        int[] pixels = frame();
        // Status lines sit 11 pixels apart from listY, and the sampled row is 15 below the top of
        // the last one; with three lines that is 152+22+15 = 189.
        int lastLineBottom = Assets.listY + 11 * (canvas().lineCount - 1) + 15;
        assertEquals("first line", 0x97FF66, pixels[(Assets.listY + 1) * 176 + 88] & 0xFFFFFF);
        assertEquals("last line", 0x97FF66, pixels[lastLineBottom * 176 + 88] & 0xFFFFFF);
        waitForState(13, 5000);
    }

    @Test
    public void a8_zoomAndVideoLeadBackToTheMenu() throws Exception {
        waitForState(16, 10000);
        waitForState(13, 5000);
        waitFor("cursor", 30000, () -> canvas().cursorArrived);
        press(FIRE);
        waitForState(10, 2000);
        press(FIRE);
        waitForState(2, 2000);
        assertEquals("", Assets.enteredText);
    }

    @Test
    public void b1_exitEndsTheMidlet() throws Exception {
        // The canvas is captured first because canvas() reads the midlet field, and the exit is
        // observed as canvas.midlet turning null.
        GameCanvas canvas = canvas();
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        waitFor("the game loop to end", 3000, () -> canvas.midlet == null);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void b2_secondStartGoesStraightToTheMainMenuInTheChosenLanguage() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // The record store still holds the language chosen in a2, so the new instance is expected
        // to skip the language menu.
        waitFor("second start", 3000, () -> MIDletBridge.getCurrentMIDlet() instanceof Main
                && ((Main) MIDletBridge.getCurrentMIDlet()).mainView != null);
        midlet = (Main) MIDletBridge.getCurrentMIDlet();
        waitForState(1, 8000);
        waitFor("main menu", 5000, () -> canvas().screenState != 1);
        assertEquals(2, canvas().screenState);
        assertEquals("Empezar", canvas().texts.get(Assets.mainMenu[0]));
    }
}
