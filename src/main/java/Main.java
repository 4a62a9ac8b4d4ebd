/*
 * Runs a MIDlet that shows a game canvas on first start and offers a form for entering a phone
 * number, which is checked before the canvas is shown again. startApp builds the canvas only when
 * it isn't resuming from pauseApp. showNumberForm builds the form once and reuses it after that.
 * On OK, commandAction writes the entered text to the shared Assets.enteredText field, and
 * isPhoneNumber then checks that field.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements CommandListener {

    private boolean paused = false;
    public GameCanvas mainView;
    private Form form = null;
    private Command okCommand = new Command("OK", Command.OK, 1);
    private TextField phoneField;
    private StringItem statusItem = new StringItem("", "");
    /**
     * fieldLabel is read only when the form is first built, so later labels passed to
     * showNumberForm don't change an existing field.
     */
    private String fieldLabel = "";
    /**
     * errorText is read when OK is pressed, so the most recent error passed to showNumberForm is
     * the one shown.
     */
    private String errorText = "";

    private void createMainView() {
        mainView = new GameCanvas(this);
    }

    public void startMIDlet() {
        getDisplay().setCurrent(mainView);
    }

    public void resumeMIDlet() {

    }

    /**
     * With a null alert the display switches straight to nextDisplayable; otherwise the alert
     * shows first, followed by nextDisplayable.
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    public void createNumberForm() {
        form = new Form("Partner Tracker 2011");
        phoneField = new TextField(fieldLabel, "", 30, TextField.ANY);
        form.append(phoneField);
        form.append(statusItem);
        form.addCommand(okCommand);
        form.setCommandListener(this);
    }

    public void showNumberForm(String label, String error) {
        errorText = error;
        fieldLabel = label;
        if (form != null) {
            getDisplay().setCurrent(form);
        } else {
            createNumberForm();
            getDisplay().setCurrent(form);
        }
    }
    
    public void exitMIDlet() {
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * The paused flag separates the first start, which builds and shows the canvas, from a resume
     * after pauseApp, which keeps the existing canvas.
     */
    public void startApp() {
        if (paused) {
            resumeMIDlet();
        } else {
            createMainView();
            startMIDlet();
        }
        paused = false;
    }

    public void pauseApp() {
        paused = true;
    }

    public void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable s) {
        if (c == okCommand) {            
            // The text is stored in Assets.enteredText before validation because isPhoneNumber
            // reads it from there; on failure the status item shows errorText and the form stays
            // current.
            Assets.enteredText = phoneField.getString();            
            // Empty input needs its own check because isPhoneNumber returns true when its loop
            // never runs.
            if(Assets.enteredText.length() == 0 || !isPhoneNumber()) {
                statusItem.setText(errorText);
                return;
            }
            getDisplay().setCurrent(mainView);
        }
    }
    
    // Accepts only digits and '+' in the entered text
    private static boolean isPhoneNumber(){
        // For "12a", '1' and '2' each find a match and reset error to 0, while 'a' matches none of
        // the eleven allowed characters, leaving error at 1, so the method returns false.
        byte i, j;
        char allN[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+'};
        int error = 0;
        for(i = 0; i < Assets.enteredText.length(); i++) {
            for(j = 0; j < allN.length; j++) {
                if(Assets.enteredText.charAt(i) == allN[j]) {
                    error = 0;
                    break;
                } else 
                    error = 1;
            }
            if(error == 1) {
                break;
            }
        }
        if(error == 1) {
            return false;
        }
        return true;
    }
}
