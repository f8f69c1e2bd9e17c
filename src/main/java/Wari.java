/*
 * Runs a two-player sowing game on twelve pits and two stores. Each seed is kept as an IntPoint
 * screen position in one of fourteen Vectors: 0-5 is the upper row, 6-11 the lower row, 12 the
 * upper player's store and 13 the lower player's. A move starts when selectPit clears selecting.
 * Each later update call advances step through pick-up, one drop per seed, backward captures of 2
 * or 3 seeds on the opponent's side, and a deposit into the mover's store, after which selecting
 * is set again. Every seed or label change adds a rectangle to the inherited dirty-region list,
 * which paintBoard restores from the background before drawing. simulateSow applies the same rules
 * to plain count arrays.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// a board game

public final class Wari extends Stage {

    /**
     * Static and reseeded by each constructor call, so all instances share the latest generator.
     */
    public static Random random;

    public BitmapFont smallFont; // shows # of seeds during play
    public BitmapFont largeFont; // player names

    /**
     * upperHand enters from the top edge for the upper player and for pit 12; lowerHand enters
     * from the bottom for the lower player and for pit 13.
     */
    public FrameSprite upperHand, lowerHand;
    public FrameSprite ball, ballHighlight;

    public boolean showCounts = true, showNames = true;

    public Vector[] pits;

    public boolean selecting;
    /**
     * paintBoard treats -1 as no selection; a value from 0 to 5 highlights lower pit selectedPit +
     * 6 and enlarges its count.
     */
    public int selectedPit;

    /**
     * Animation counter advanced by MenuScreen.animationSpeed on each update. update acts only
     * when step equals 6 or 0 modulo 12, or 24, so that increment must divide 6.
     */
    public int step;
    /**
     * Side of the player moving, set by selectPit; true selects store 13 and the lower hand.
     */
    public boolean lowerSide;
    public int currentPit;
    /**
     * While sowing, this holds the count picked up and is never decremented; it only fixes how
     * long sowing runs. While capturing, it accumulates captured seeds until they go to the store.
     */
    public int seedsInHand;
    public boolean capturing;
    public boolean gameOver;

    /**
     * The winner message pairs player2Name, drawn at the top, with store 12, and player1Name,
     * drawn at the bottom, with store 13.
     */
    public static String player1Name, player2Name;

    // constructor
    public Wari() {
        random = new Random(System.currentTimeMillis());
        upperHand = new FrameSprite();
        lowerHand = new FrameSprite();
        ball = new FrameSprite();
        ballHighlight = new FrameSprite();

        // 12 pits plus 2 stores
        pits = new Vector[14];
        for (int i = 0; i < 14; i++)  {
            pits[i] = new Vector();
        }
    }

    // load images and set graphic positions
    public final void loadResources(BitmapFont smallFont, BitmapFont largeFont)
    throws IOException {
        this.smallFont = smallFont;
        this.largeFont = largeFont;
        super.loadBackground("/wari.png");
        upperHand.loadImage("/upperhand.png");
        lowerHand.loadImage("/lowerhand.png");
        ball.loadImage("/ball.png");
        ballHighlight.loadImage("/ball-hi.png");

        // Six equal hand frames are cut side by side, handWidth apart; drawHandFirstHalf and
        // drawHandSecondHalf pick frame indices 1 to 4.
        for (int i = 0; i < 6; i++) {
            Rect f = new Rect(i * Layout.handWidth, 0, (i + 1) * Layout.handWidth, Layout.handHeight);
            upperHand.addFrame(f);
            lowerHand.addFrame(f);
        }
    }

    // set up for another game
    public final void reset() {
        // Four seeds go in each playing pit, 48 in all. The stores are emptied and the whole
        // background is queued for repaint.
        for (int i = 0; i < 12; i++) {
            pits[i].removeAllElements();
            for (int j = 0; j < 4; j++) {
                IntPoint seed = createSeed();
                placeSeed(seed, i);
                pits[i].addElement(seed);
            }
        }
        pits[12].removeAllElements();
        pits[13].removeAllElements();
        addFullRegion();
        gameOver = false;
        selecting = true;
        capturing = false;
        step = 0;
    }

    // redraw the whole board on the next paint, when it shows again
    public final void deselect() {
        addFullRegion();
    }

    // draw the game screen
    public final void paintBoard(Graphics g) {
        // Dirty regions are restored from the background first. Every seed is then redrawn on each
        // paint, because restoring a region can erase seeds beneath it.
        drawRegions(g);

        // display balls
        for (int i = 0; i < 14; i++) {
            for (int j = 0; j < pits[i].size(); j++) {
                IntPoint p = (IntPoint) pits[i].elementAt(j);
                // Only the lower row is highlighted, because selectedPit indexes 0-5 and is
                // shifted to pits 6-11.
                if (selecting && selectedPit != -1 && (selectedPit + 6) == i) {
                    ballHighlight.setPosition(p.posX, p.posY);
                    ballHighlight.draw(g);
                } else {
                    ball.setPosition(p.posX, p.posY);
                    ball.draw(g);
                }
            }
        }

        // display counts
        if (showCounts) {
            for (int i = 0; i < 6; i++) {
                smallFont.drawTextCentered(g, Layout.firstPitX + i * Layout.pitSpacing, Layout.upperCountY,
                    Integer.toString(pits[i].size()));
                if (selecting && selectedPit != -1 && selectedPit == i) {
                    largeFont.drawTextCentered(g, Layout.firstPitX + i * Layout.pitSpacing, Layout.lowerCountY,
                        Integer.toString(pits[i + 6].size()));
                } else {
                    smallFont.drawTextCentered(g, Layout.firstPitX + i * Layout.pitSpacing, Layout.lowerCountY,
                        Integer.toString(pits[i + 6].size()));
                }
            }
            // The ±10 offsets match updateCountLabel, so the region it queues covers this label.
            smallFont.drawTextCentered(g, Layout.leftStoreX - 10, Layout.storeY,
                Integer.toString(pits[12].size()));
            smallFont.drawTextCentered(g, Layout.rightStoreX + 10, Layout.storeY,
                Integer.toString(pits[13].size()));
        }

        // display names
        if (showNames)
        {
            largeFont.drawTextCentered(g, Layout.centerX, Layout.screenHeight - largeFont.getHeight(),
                player1Name);
            largeFont.drawTextCentered(g, Layout.centerX, 0, player2Name);
        }

        // draw hands or message
        if (selecting) {
            return;
        } else if (gameOver) {
            // Store 12 wins only on a strict lead; a tie falls through to player1Name. step rises
            // on every update during game over, so the font alternates and the message pulses.
            if (pits[12].size() > pits[13].size()) {
                if ((step % 2) == 0) {
                    smallFont.drawTextCentered(g, Layout.centerX, Layout.rowY, player2Name + " WINS");
                    return;
                }
                largeFont.drawTextCentered(g, Layout.centerX, Layout.rowY, player2Name + " WINS");
                return;
            }
            if ((step % 2) == 0) {
                smallFont.drawTextCentered(g, Layout.centerX, Layout.rowY, player1Name + " WINS");
                return;
            }
            largeFont.drawTextCentered(g, Layout.centerX, Layout.rowY, player1Name + " WINS");
            return;
        } else if (!capturing)  {
            // Maps step 1-12, 13-24 and so on onto 1-12 for each cycle. Step 0 gives 0, because
            // Java's -1 % 12 is -1. Steps up to 12 are the pick-up; later cycles are the drops.
            int tstep = (step - 1) % 12 + 1;
            if (step <= 12) {
                drawHandFirstHalf(g, tstep);
            }
            else {
                drawHandSecondHalf(g, tstep);
            }
        }
        else {
            // Each captured pit uses steps 0-11; steps 12-23 are the store deposit, shifted back
            // to 0-11.
            int tstep = step;
            if (step <= 12) {
                drawHandFirstHalf(g, tstep);
            }
            else {
                drawHandSecondHalf(g, tstep - 12);
            }
        }
    }

    // move balls to next step in sowing and capture
    public final void update() {
        if (selecting)
        {
            return;
        }
        else if (gameOver)
        {
            step++;
            return;
        }
        else if (!capturing)
        {
            // This branch animates pick-up and dropping; capturing is the capture and store
            // phase. The step < 12 test covers the pick-up cycle, when seedsInHand may still hold
            // 0 from the last turn. After pick-up, the branch runs 12 more steps per seed, so 3
            // seeds end it at step 48.
            if (step < 12  || step < (12 + 12 * seedsInHand))
            {
                step += MenuScreen.animationSpeed;
                if (step == 6)
                {
                    // Step 6 is the pick-up, when the whole pit goes into the hand. The label
                    // region is queued before the list empties, so the area of the old text is
                    // repainted.
                    seedsInHand = pits[currentPit].size();
                    updateCountLabel(currentPit);
                    addPitRegion(currentPit);
                    pits[currentPit].removeAllElements();
                }
                else if (step % 12 == 6)
                {
                    IntPoint p = createSeed();
                    placeSeed(p, currentPit);
                    updateCountLabel(currentPit);
                    addPitRegion(currentPit);
                    pits[currentPit].addElement(p);
                }
                if (step % 12 == 0)
                {
                    // Every full cycle moves on in sowing order, so the first drop lands one pit
                    // past the origin.
                    currentPit = prevPit(currentPit);
                }
            }
            else
            {
                capturing = true;
                step = 0;
                seedsInHand = 0;
                // The last cycle moved one past the final pit sown, so nextPit steps back onto it.
                // Sowing 3 from pit 7 fills 8, 9 and 10, ends at 11, and capture starts at 10.
                currentPit = nextPit(currentPit);
            }
        }
        else if (step < 12)
        {
            int n;
            // At the start of each pit, capture stops unless the pit holds exactly 2 or 3 and lies
            // on the opponent's side. && binds tighter than ||, and n is assigned only when step
            // is 0.
            if (step == 0 && ((n = pits[currentPit].size()) != 2 && n != 3 || lowerSide == isSecondHalf(currentPit)))
            {
                if (seedsInHand > 0)
                {
                    // Jumps to the deposit phase with the hand over the mover's store.
                    step = 12;
                    if (lowerSide)
                    {
                        currentPit = 13;
                    }
                    else
                    {
                        currentPit = 12;
                    }
                    return;
                }
                else
                {
                    capturing = false;
                    selecting = true;
                    step = 0;
                    return;
                }
            }

            if (step % 12 == 6)
            {
                // Captured seeds join the hand at step 6. Step 12 then resets to 0 and moves
                // backward along the sowing path, e.g. from 10 to 9.
                seedsInHand += pits[currentPit].size();
                updateCountLabel(currentPit);
                addPitRegion(currentPit);
                pits[currentPit].removeAllElements();
            }
            step += MenuScreen.animationSpeed;
            if (step == 12)
            {
                step = 0;
                currentPit = nextPit(currentPit);
            }
        }
        else
        {
            if (step % 12 == 6) // put seeds into store
            {
                // All held seeds go into the store at once at step 18, and the turn ends at step
                // 24.
                while (seedsInHand > 0)
                {
                    IntPoint p = createSeed();
                    if (!lowerSide)
                    {
                        placeSeed(p, 12);
                        updateCountLabel(12);
                        pits[12].addElement(p);
                    }
                    else
                    {
                        placeSeed(p, 13);
                        updateCountLabel(13);
                        pits[13].addElement(p);
                    }
                    seedsInHand--;
                }
            }

            step += MenuScreen.animationSpeed;
            if (step == 24)
            {
                capturing = false;
                selecting = true;
                step = 0;
            }
        }
    }

    // select a pit on the player's side
    public final boolean selectPit(int pit, boolean second) {
        // Returns false with no change while a move animates, after game over, or for an empty
        // pit. pit is 0-5 on the mover's own row.
        if (!selecting) {
            return false;
        }
        if (second)
            pit += 6;
        if (pits[pit].size() > 0)
        {
            selecting = false;
            currentPit = pit;
            lowerSide = second;
            return true;
        }
        return false;
    }

    // check whether either side is empty
    public final boolean checkGameOver()
    {
        // The lower side is tested first; a test that succeeds sets gameOver as a side effect.
        if (checkSideEmpty(true))
            return true;
        return checkSideEmpty(false);
    }

    // check whether side is empty; set gameOver if so
    public final boolean checkSideEmpty(boolean second) {
        int c = 0;
        if (second)
            c = 6;
        for (int i = 0; i < 6; i++) {
            if (pits[c + i].size() > 0)
                return false;
        }
        // Clears selecting so that update counts steps for the flashing message.
        gameOver = true;
        selecting = false;
        step = 0;
        return true;
    }

    // return count in each pit
    public final int[] getPitCounts() {
        int[] state = new int[14];
        for (int i = 0; i < state.length; i++) {
            state[i] = pits[i].size();
        }
        return state;
    }

    // return game state
    public final byte[] getPitCountsBytes() {
        // Counts are narrowed to byte; a board from reset holds 48 seeds, so each count fits.
        byte[] state = new byte[14];
        for (int i = 0; i < state.length; i++) {
            state[i] = (byte) pits[i].size();
        }
        return state;
    }

    // set pit counts
    public final void setPitCounts(byte[] state) {
        // state needs at least 14 entries, and a zero or negative entry leaves the pit empty.
        // Seeds get fresh random positions.
        for (int i = 0; i < 14; i++) {
            pits[i].removeAllElements();
            for (int j = 0; j < state[i]; j++) {
                IntPoint pt = createSeed();
                placeSeed(pt, i);
                pits[i].addElement(pt);
            }
        }
    }

    // create a new seed counter
    public final IntPoint createSeed() {
        // nextInt() may be negative, so each offset lies strictly between -seedSpreadX and
        // seedSpreadX, and between -seedSpreadY and seedSpreadY. This scatters seeds around the
        // pit's anchor.
        return  new IntPoint(random.nextInt() % Layout.seedSpreadX, random.nextInt() % Layout.seedSpreadY);
    }

    // place seed in appropriate position
    public final void placeSeed(IntPoint point, int pit) {
        // Adds the pit's anchor to the random offset from createSeed, so each seed must be placed
        // exactly once.
        if (pit < 6) {
            point.posX += Layout.firstPitX + Layout.pitSpacing * pit;
            point.posY += Layout.upperPitsY;
        }
        else if (pit < 12) {
            point.posX += Layout.firstPitX + Layout.pitSpacing * (pit - 6);
            point.posY += Layout.lowerPitsY;
        }
        else {
            if (pit == 12) {
                point.posX += Layout.leftStoreX;
            }
            else {
                point.posX += Layout.rightStoreX;
            }
            point.posY += Layout.storeY;
        }
    }

    /**
     * Walks the twelve playing pits against the sowing direction: 0 to 5 rightwards on the upper
     * row, then 11 down to 6 on the lower row, then 6 back to 0.
     */
    public final int nextPit(int pit) {
        if (pit < 6) {
            if (++pit == 6) pit = 11; // 5 --> 11
        }
        else if (--pit == 5) pit = 0; // 6 --> 0
        return pit;
    }

    // previous pit
    public final int prevPit(int pit) {
        // Sowing order: leftwards on the upper row with 0 wrapping to 6, rightwards on the lower
        // row with 11 wrapping to 5.
        if (pit < 6) {
            if (--pit == -1) pit = 6; // 0 --> 6
        }
        else if (++pit == 12) pit = 5; // 11 --> 5
        return pit;
    }

    // check whether pit is in second half side

    public final boolean isSecondHalf(int pit) {
        if (pit < 6) return false;
        return true;
    }

    // update label showing # of seeds in pit
    public final void updateCountLabel(int pit) {
        if (!showCounts)
            return;
        // Bounds come from the count currently in the list, which is why callers call this before
        // adding or removing seeds.
        String str = Integer.toString(pits[pit].size());
        if (pit < 6) {
            Rect frame = smallFont.getTextBounds(Layout.firstPitX + pit * Layout.pitSpacing, Layout.upperCountY, str);
            super.addRegion(frame);
        }
        else if (pit < 12) {
            Rect frame = smallFont.getTextBounds(Layout.firstPitX + (pit - 6) * Layout.pitSpacing, Layout.lowerCountY, str);
            super.addRegion(frame);
        }
        else {
            if (pit == 12) {
                Rect frame = smallFont.getTextBounds(Layout.leftStoreX - 10, Layout.storeY, str);
                super.addRegion(frame);
            }
            else {
                Rect frame = smallFont.getTextBounds(Layout.rightStoreX + 10, Layout.storeY, str);
                super.addRegion(frame);
            }
        }
    }

    // draw hand using frames 1 and 2
    public final void drawHandFirstHalf(Graphics g, int tstep) {
        // Frames 1 and 3 show the hand moving in over tstep 0-6; frames 2 and 4 show it leaving,
        // with 12 - tstep running the offset back down. tstep 9 draws at offset 3.
        if (tstep <= 6) {
            upperHand.frameIndex = 1;
            lowerHand.frameIndex = 1;
        }
        else if (tstep <= 12) {
            upperHand.frameIndex = 2;
            lowerHand.frameIndex = 2;
            tstep = 12 - tstep;
        }
        drawHand(g, tstep);
    }

    // draw hand using frames 3 and 4
    public final void drawHandSecondHalf(Graphics g, int tstep) {
        if (tstep <= 6) {
            upperHand.frameIndex = 3;
            lowerHand.frameIndex = 3;
        }
        else if (tstep <= 12) {
            upperHand.frameIndex = 4;
            lowerHand.frameIndex = 4;
            tstep = 12 - tstep;
        }
        drawHand(g, tstep);
    }

    // draw hand over current pit
    public final void drawHand(Graphics g, int tstep) {
        // The offset grows by tstep times a per-row step: farRowHandStep when reaching the far
        // row, nearRowHandStep for the near row, and fontHeight for a store.
        if (currentPit < 6) {
            if (lowerSide) {
                lowerHand.setPosition(Layout.firstPitX + currentPit * Layout.pitSpacing - Layout.handWidth / 2, Layout.screenHeight - tstep
                        * Layout.farRowHandStep);
                // The hand is drawn clipped to background frame 0, and its bounds are queued so
                // the next paint restores the background where it was.
                lowerHand.drawClipped(g, super.background.getFrame(0));
                super.addRegion(lowerHand.getFrameBounds());
            }
            else
            {
                upperHand.setPosition(Layout.firstPitX + currentPit * Layout.pitSpacing - Layout.handWidth / 2, -Layout.handHeight + tstep
                        * Layout.nearRowHandStep);
                upperHand.drawClipped(g, super.background.getFrame(0));
                super.addRegion(upperHand.getFrameBounds());
            }
        }
        else if (currentPit < 12) {
            if (lowerSide) {
                lowerHand.setPosition(Layout.firstPitX + (currentPit - 6) * Layout.pitSpacing - Layout.handWidth / 2, Layout.screenHeight - tstep
                        * Layout.nearRowHandStep);
                lowerHand.drawClipped(g, super.background.getFrame(0));
                super.addRegion(lowerHand.getFrameBounds());
            }
            else
            {
                upperHand.setPosition(Layout.firstPitX + (currentPit - 6) * Layout.pitSpacing - Layout.handWidth / 2, -Layout.handHeight + tstep
                        * Layout.farRowHandStep);
                upperHand.drawClipped(g, super.background.getFrame(0));
                super.addRegion(upperHand.getFrameBounds());
            }
        }
        else {
            if (currentPit == 12) {
                upperHand.setPosition(Layout.leftStoreX - Layout.handWidth / 2, -Layout.handHeight + tstep * Layout.fontHeight);
                upperHand.drawClipped(g, super.background.getFrame(0));
                super.addRegion(upperHand.getFrameBounds());
            }
            else {
                lowerHand.setPosition(Layout.rightStoreX - Layout.handWidth / 2, Layout.screenHeight - tstep * Layout.fontHeight);
                lowerHand.drawClipped(g, super.background.getFrame(0));
                super.addRegion(lowerHand.getFrameBounds());
            }
        }
    }

    // add bounds of all seed counters in pit to list of regions to be repainted
    public final void addPitRegion(int pit) {
        // Seeds sit less than seedSpreadX and seedSpreadY either way from the anchor, so adding
        // the ball size on both sides covers every seed. With seedSpreadX 7 and a 10-pixel ball,
        // the region is 34 pixels wide, starting 17 left of the anchor.
        Rect frame = new Rect();
        frame.width = (Layout.seedSpreadX + ball.getWidth()) * 2;
        frame.height = (Layout.seedSpreadY + ball.getHeight()) * 2;
        if (pit < 6) {
            frame.top = Layout.upperPitsY - Layout.seedSpreadY - ball.getHeight();
        }
        else {
            frame.top = Layout.lowerPitsY - Layout.seedSpreadY - ball.getHeight();
            pit -=  6;
        }
        frame.left = Layout.firstPitX + pit * Layout.pitSpacing - Layout.seedSpreadX - ball.getWidth();
        super.addRegion(frame);
    }

    // simulate sowing from pit and return the resulting counts
    public final int[] simulateSow(int[] countsin, int pit, boolean second) {
        // Works on a copy, so countsin is left unchanged; the origin pit is emptied and seeds go
        // one per pit along prevPit.
        int[] counts = new int[countsin.length];
        if (second) pit +=  6;
        for (int i = 0; i < countsin.length; i++) {
            counts[i] = countsin[i];
        }
        int c = counts[pit];
        counts[pit] = 0;
        for (int i = 0; i < c; i++) {
            pit = prevPit(pit);
            counts[pit]++;
        }
        // As in update, captures go backward from the final pit while the opponent's pits hold 2
        // or 3.
        while ((counts[pit] == 3 || counts[pit] == 2) && isSecondHalf(pit) != second) {
            // Example: the upper player sows 3 from pit 2 onto 1, 0 and 6. If pit 6 held 2, it now
            // holds 3 and goes to store 12; nextPit(6) is 0, on the mover's own side, which ends
            // the loop.
            if (second)
                counts[13] += counts[pit];
            else {
                counts[12] += counts[pit];
            }
            counts[pit] = 0;
            pit = nextPit(pit);
        }
        return counts;
    }

}
