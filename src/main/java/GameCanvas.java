import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// This class extends the Canvas class and is the Thread that runs the game.
// <li>the constructor, initializes canvas and starts the thread</li>
// <li>run method, sets up the game and runs the main loop at a fixed frame rate.</li>
// <li>paint, runs whenever the screen is refreshed, it redraws the game.</li>
// <li>key events, get keys pressed and store their pressed state into KeyState</li>

public final class GameCanvas extends Canvas implements Runnable {

    public static int screenWidth, screenHeight, boardWidth, boardHeight;

    public GameController game;
    public KeyState input;
    public boolean firstPaint;
    public int state;

    // game thread and the midlet

    public Thread thread;
    public Startup midlet;

    public GameCanvas(Startup midlet) {
        this.midlet = midlet;
        lastPaintTime = System.currentTimeMillis();
        try {

            firstPaint = true;
            // The board size is set before the game thread starts, because Stage.loadBackground
            // reads it to place the background.
            boardWidth = Layout.screenWidth;
            boardHeight = Layout.screenHeight;

            // init key state
            input = new KeyState();

            // create thread for controller and start it
            thread = new Thread(this);
            thread.start();

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // this method is run by the secondary thread, it sets the frame rate and runs the game loop
    public final void run() {
        // Full-screen mode is requested from the game thread, before the first loading paint.
        super.setFullScreenMode(true);

        final int FRAMETIME = 33; // 30 FPS game

        int sleepTime = FRAMETIME;
        try {
            // initialize game
            game = new GameController(input);
            // State 2 paints the menu screen while loading. State 1 hands painting to the game
            // once the store is open and the main menu shown.
            state = 2;
            repaint();
            serviceRepaints();
            game.openStore();
            game.menu.showMainMenu();
            state = 1;

        } catch (Exception e) {
            e.printStackTrace();
            midlet.exitMIDlet();
            return;
        }

        // Frames are a fixed 33 ms: a tick taking 10 ms is followed by a 23 ms sleep. A tick
        // taking 33 ms or more gets no sleep and no catch-up.
        while (true) {
            final long startTime = System.currentTimeMillis();
            tick();
            final long endTime = System.currentTimeMillis();
            final int frameDuration = (int) (endTime - startTime);
            if (frameDuration < FRAMETIME) {
                sleepTime = FRAMETIME - frameDuration;
                try {
                    Thread.sleep(sleepTime);
                } catch (Exception e) {
                }

            }
        }
    }

    // main game loop
    public final void tick() {
        try {
            game.update();

            // Screen -2 ends the MIDlet instead of painting.
            if (game.menu.screen != -2) {
                // Only odd game ticks repaint, so the screen refreshes at half the update rate,
                // about 15 times a second.
                if ((game.tick % 2) == 1) {
                    repaint();
                    serviceRepaints();
                }
            } else {
                midlet.exitMIDlet();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // This method is from Canvas and it is used to draw on the screen.

    public long lastPaintTime;

    public final void paint(Graphics g) {
        lastPaintTime = System.currentTimeMillis();

        // On the first paint the real canvas size is read and the whole screen is cleared to
        // black.
        if (firstPaint) {
            firstPaint = false;
            screenWidth = getWidth();
            screenHeight = getHeight();
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }

        try {
            switch (state) {
                case 1:
                    if (game != null) {
                        game.paint(g);
                    }
                    break;
                case 2:
                    game.menu.drawScreen(g);
                    break;
                case 3:
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // key events: these functions store presses and releases of the keys in KeyState()

    public final void keyPressed(int keyCode) {
        // Digit keys index digitDown from KEY_NUM0, so '5' sets digitDown[5].
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            input.digitDown[keyCode - Canvas.KEY_NUM0] = true;
        }
        // getGameAction returns 0 for keys with no game action, so those keys land in keyDown[0].
        // keyDown must be sized for the largest action constant.
        int key = getGameAction(keyCode);
        input.keyDown[key] = true;
    }

    public final void keyReleased(int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            input.digitDown[keyCode - Canvas.KEY_NUM0] = false;
        }
        int key = getGameAction(keyCode);
        input.keyDown[key] = false;
    }
}
