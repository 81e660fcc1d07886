import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loops address slots 0..19, projectiles 0..99 and particles 0..9, so each group of parallel
 * arrays must be at least that long.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private int frameIndex;

    private int counter;

    private String message;

    private boolean paused;

    private String gameOverText;

    private final Font font;

    private static short screenWidth = 240;

    private static short screenHeight = 320;

    public int level;

    private int score;

    private Random random;

    private Player2 player2;

    boolean ready;

    private int frameTick;

    public byte state;

    private int playerX;

    private int playerY;

    private int lives;

    private int bgTheme;

    private int cursorPos;

    private static Image[][] animFrames = new Image[60][6];

    private boolean[] bulletFlags;

    private int[] bulletCooldowns;

    private int[] effectX2;

    private int[] effectY2;

    private int[] effectSub;

    private int[] slotDx;

    private int[] slotDy;

    private int[] slotWidth;

    private int[] slotHeight;

    private int[] slotStartDelay;

    private int[] effectValue;

    private int[] slotVariant;

    private int[] effectAge;

    private int[] slotAnimTick;

    private boolean[] effectVisible;

    private boolean[] effectDone;

    private Image[][] effectImages3;

    private boolean[] bulletAlive;

    private int[] bulletType2;

    private int[] bulletX2;

    private int[] bulletY2;

    private int[] effectDx;

    private int[] effectDy;

    private int[] bulletTimer;

    private int[] path;

    private boolean[] effectActive;

    private int[] effectType;

    private int[] effectX;

    private int[] effectY;

    private int[] effectVx;

    private int[] effectVy;

    private int[] effectLife;

    private byte creditState;

    private final int[] scoreThresholds;

    private short[] slotDelays;

    /**
     * Direction table used by the slot explosion particles.
     */
    private byte[][] particleDirs;

    /** Adds score and grants an extra life for score milestones. */
    private void addProgress(int amount) {
        score += amount;
        // When the score drops below the first threshold, the milestone index goes back to 0, so
        // the same milestones can pay out extra lives again.
        if (score < scoreThresholds[0]) {
            if (creditState != 0) {
                creditState = 0;
            }
        }
        // creditState is the index of the next threshold, and the length check keeps that index in
        // range. At most one extra life is granted per call. If one call crosses two thresholds,
        // the second life only comes on a later call, which can even add 0.
        if (creditState < scoreThresholds.length && score >= scoreThresholds[creditState]) {
            creditState++;
            lives++;
        }
    }

    /** Draws text with a one-pixel black outline. */
    private static void drawOutlinedString(Graphics graphics, String text, int x, int y,
            int color, int extra, int anchor) {
        graphics.setColor(0);
        // This draws nine offset copies in black, including the centre. The coloured pass on top
        // leaves a one-pixel outline.
        for (byte dx = -1; dx <= 1; dx++) {
            for (byte dy = -1; dy <= 1; dy++) {
                graphics.drawString(text, x + dx, y + dy, anchor);
            }
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /** Activates a free slot with the given type, position, state and variant. */
    private void spawnSlot(int slotType, int startX, int startY,
            int velocityX, int velocityY) {
        int index = 19;
        while (index >= 0) {
            // A slot is reused only if it is inactive and its effectAge is 18 or more. releaseSlot
            // sets the age to 0, so a slot it freed is skipped until that age reaches 18 again.
            // The scan runs from 19 down, so the highest free index wins. If no slot qualifies,
            // the spawn is silently dropped.
            if (!bulletFlags[index] && effectAge[index] >= 18) {
                bulletFlags[index] = true;
                // An age of 99 means that once updateSlots clears the flag for leaving the bounds,
                // the slot can be reused at once, because updateSlots never touches the age.
                effectAge[index] = 99;
                slotAnimTick[index] = 0;
                effectVisible[index] = false;
                effectDone[index] = false;
                bulletCooldowns[index] = slotType;
                effectX2[index] = startX;
                effectY2[index] = startY;
                effectSub[index] = velocityX;
                slotVariant[index] = velocityY;
                slotDx[index] = 0;
                slotDy[index] = 0;
                // Frame 0 of animFrames[slotType] must already be loaded, because its size becomes
                // the slot's size.
                slotWidth[index] = animFrames[slotType][0].getWidth();
                slotHeight[index] = animFrames[slotType][0].getHeight();
                // slotDelays is indexed by slotType minus 10, so every slot type must be at least
                // 10 and lie within the table. For example, type 52 reads slotDelays[42]. The same
                // value also becomes effectValue, which is the score that releaseSlot later passes
                // to addProgress.
                slotStartDelay[index] = slotDelays[slotType - 10];
                effectValue[index] = slotStartDelay[index];
                break;
            }
            index--;
        }
    }

    /** Starts a normal falling slot. */
    private void spawnSlotAt(int slotType, int startX, int startY, int velocityY) {
        // Variant 99 means releaseSlot leaves no particle. The fourth argument becomes the slot's
        // starting sub-state.
        spawnSlot(slotType, startX, startY, velocityY, 99);
    }

    /** Starts a special slot with an explosion variant. */
    private void spawnSlotWith(int slotType, int startX, int startY, int velocityY, int variant) {
        spawnSlot(slotType, startX, startY, velocityY, variant);
    }

    /** Spawns random and scripted falling-slot patterns for the given wave id. */
    private void spawnWave(int data) {
        // Wave ids not listed here spawn nothing.
        switch (data) {
            case 0: {
                return;
            }
            case 10: {
                // At 240 wide, the x positions are 48, 96, 144, 192 and 48 again. The staggered
                // negative y values make the slots enter the screen at different ticks.
                spawnSlotAt(10, screenWidth / 5, -10, 0);
                spawnSlotAt(10, (screenWidth / 5) << 1, -60, 0);
                spawnSlotAt(10, (screenWidth / 5) * 3, -20, 0);
                spawnSlotAt(10, (screenWidth / 5) << 2, -70, 0);
                spawnSlotAt(10, screenWidth / 5, -70, 0);
                return;
            }
            case 11: {
                spawnSlotAt(11, screenWidth / 3, -22, 1);
                spawnSlotAt(11, (screenWidth / 3) << 1, -66, 2);
                return;
            }
            case 12: {
                spawnSlotAt(12, screenWidth >> 2, -23, 1);
                spawnSlotAt(12, screenWidth >> 1, -50, 2);
                spawnSlotAt(12, (screenWidth / 3) << 1, -50, 1);
                return;
            }
            case 13: {
                // These slots enter from both sides. A sub-state of 1 or -1 sets their horizontal
                // direction in updateSlots.
                spawnSlotAt(13, -10, 0, 1);
                spawnSlotAt(13, -90, 0, 1);
                spawnSlotAt(13, screenWidth + 10, 0, -1);
                spawnSlotAt(13, screenWidth + 90, 0, -1);
                return;
            }
            case 14: {
                // The sub-state 14 to 16 gives a fall at cursorPos+2 with no tick-30 shot. The
                // variant decides which particle releaseSlot leaves.
                spawnSlotWith(13, screenWidth / 3, -22, 14, 3);
                return;
            }
            case 15: {
                spawnSlotWith(13, screenWidth >> 1, -22, 15, (bgTheme + 1) % 3);
                return;
            }
            case 16: {
                spawnSlotWith(13, (screenWidth / 3) << 1, -22, 16, bgTheme);
                return;
            }
            case 17: {
                spawnSlotAt(11, screenWidth / 3, -22, 1);
                spawnSlotAt(12, screenWidth >> 1, -80, 3);
                spawnSlotAt(11, (screenWidth / 3) << 1, -66, 2);
                spawnSlotAt(12, screenWidth / 3, -22, 2);
                return;
            }
            case 18: {
                // count is 3 to 5. x positions divide the width evenly: with 4 slots at 240 wide,
                // they are 48, 96, 144 and 192. The start y is between -91 and 0 and the fall
                // bonus is 1 to 4.
                int count = Math.abs(random.nextInt() % 3) + 3;
                byte b;
                for (b = 1; b <= count; b = (byte) (b + 1)) {
                    spawnSlotAt(12, (screenWidth / (count + 1)) * b,
                            -Math.abs((random.nextInt() % 70) + 22),
                            Math.abs(random.nextInt() % 4) + 1);
                }
                return;
            }
            case 19: {
                int count = Math.abs(random.nextInt() % 3) + 3;
                byte b;
                for (b = 1; b <= count; b = (byte) (b + 1)) {
                    spawnSlotAt(11, (screenWidth / (count + 1)) * b,
                            -Math.abs((random.nextInt() % 70) + 22),
                            Math.abs(random.nextInt() % 4) + 1);
                }
                return;
            }
            case 20: {
                // count is 4 to 7, but the spacing is fixed at screenWidth/8 (30 px), so x runs
                // from 30 up to 210. The sign of a random int picks type 11 or 12.
                int count = Math.abs(random.nextInt() % 4) + 4;
                byte b;
                for (b = 1; b <= count; b = (byte) (b + 1)) {
                    if (random.nextInt() < 0) {
                        spawnSlotAt(12, (screenWidth / 8) * b,
                                -Math.abs((random.nextInt() % 70) + 22),
                                Math.abs(random.nextInt() % 4) + 1);
                    } else {
                        spawnSlotAt(11, (screenWidth / 8) * b,
                                -Math.abs((random.nextInt() % 70) + 22),
                                Math.abs(random.nextInt() % 4) + 1);
                    }
                }
                return;
            }
            case 29: {
                return;
            }
            case 40: {
                spawnSlotAt(40, (screenWidth >> 2) * 1, -20, 0);
                spawnSlotAt(40, screenWidth >> 1, 0, 0);
                spawnSlotAt(40, ((screenWidth >> 2) * 3), -20, 0);
                return;
            }
            case 41: {
                spawnSlotAt(40, screenWidth / 3, 0, 0);
                spawnSlotAt(40, (screenWidth / 3) << 1, 0, 0);
                return;
            }
            case 42: {
                spawnSlotAt(41, -20, -20, 0);
                spawnSlotAt(41, screenWidth + 20, -20, 1);
                return;
            }
            case 43: {
                // These are two diagonal lines from the top corners. The sub-state 0 or 1 makes
                // types 41 and 42 sweep right or left.
                spawnSlotAt(42, 0, 0, 0);
                spawnSlotAt(42, -20, -20, 0);
                spawnSlotAt(42, -40, -40, 0);
                spawnSlotAt(42, -60, -60, 0);
                spawnSlotAt(42, screenWidth, 0, 1);
                spawnSlotAt(42, screenWidth + 20, -20, 1);
                spawnSlotAt(42, screenWidth + 40, -40, 1);
                spawnSlotAt(42, screenWidth + 60, -60, 1);
                return;
            }
            case 44: {
                return;
            }
            case 45: {
                return;
            }
            case 46: {
                spawnSlotWith(46, screenWidth / 3, 0, 0, bgTheme);
                return;
            }
            case 47: {
                spawnSlotWith(46, (screenWidth / 3) << 1, 0, 0, (bgTheme + 1) % 3);
                return;
            }
            case 48: {
                spawnSlotWith(46, screenWidth >> 1, 0, 0, 3);
                return;
            }
            case 49:
            case 54: {
                return;
            }
            case 50: {
                spawnSlotAt(50, screenWidth >> 2, -36, 2);
                spawnSlotAt(50, screenWidth >> 1, -18, 1);
                spawnSlotAt(50, (screenWidth / 4) * 3, -25, 2);
                return;
            }
            case 51: {
                spawnSlotAt(51, screenWidth / 5, -10, 0);
                spawnSlotAt(51, (screenWidth / 5) * 3, -10, 0);
                spawnSlotAt(51, (screenWidth / 5) << 1, -80, 0);
                spawnSlotAt(51, (screenWidth / 5) << 2, -80, 0);
                return;
            }
            case 52: {
                // These x positions are fixed pixels and do not scale with screenWidth.
                spawnSlotAt(52, 35, -22, 1);
                spawnSlotAt(52, 85, -69, 1);
                spawnSlotAt(52, 133, -40, 1);
                return;
            }
            case 53: {
                int count = Math.abs(random.nextInt() % 3) + 3;
                byte b;
                for (b = 1; b <= count; b = (byte) (b + 1)) {
                    spawnSlotAt(50, (screenWidth / (count + 1)) * b,
                            -Math.abs((random.nextInt() % 70) + 22),
                            Math.abs(random.nextInt() % 3) + 1);
                }
                return;
            }
            case 58: {
                spawnSlotWith(50, screenWidth / 3, -18, 58, 3);
                return;
            }
            case 59: {
                spawnSlotWith(50, screenWidth >> 1, -18, 59, bgTheme);
                return;
            }
            case 60: {
                spawnSlotWith(50, (screenWidth / 3) << 1, -18, 60,
                        (bgTheme + 1) % 3);
                return;
            }
        }
    }

    /** Moves active slots and drops those that leave the screen area. */
    private void updateSlots() {
        byte b = 0;
        while (b < 20) {
            // The bounds check runs for all 20 entries, active or not. The allowed box is x from
            // -100 to screenWidth+100 and y from -100 to screenHeight+50, which is -100..340 by
            // -100..370 at 240x320. Spawn points such as x=-90 or y=-91 must stay inside it, or
            // the slot is dropped on its first tick.
            if (effectX2[b] < -100 || effectX2[b] > screenWidth + 100
                    || effectY2[b] < -100
                    || effectY2[b] > screenHeight + 50) {
                bulletFlags[b] = false;
            } else {
                if (bulletFlags[b]) {
                    switch (bulletCooldowns[b]) {
                        case 10: {
                            slotDy[b] = cursorPos + 1;
                            switch (effectSub[b]) {
                                case 0: {
                                    // Sub-state 0 falls until y reaches screenHeight/10 (32 at 320
                                    // high). State 1 then lasts exactly one tick before moving to
                                    // 2. fireSlots fires only in state 1, so each slot shoots
                                    // once.
                                    if (effectY2[b] >= screenHeight / 10) {
                                        effectSub[b]++;
                                    }
                                    break;
                                }
                                case 1: {
                                    effectSub[b]++;
                                    break;
                                }
                            }
                            break;
                        }
                        case 11:
                        case 12: {
                            // On the first tick, an initial sub-state of 0 to 99 acts as a speed
                            // bonus: dy is cursorPos plus that value. The sub-state then becomes
                            // 100, which marks the slot as initialised.
                            if (effectSub[b] < 100 && effectSub[b] >= 0) {
                                slotDy[b] = cursorPos + effectSub[b];
                                effectSub[b] = 100;
                            }
                            switch (effectSub[b]) {
                                case 100: {
                                    if (bulletCooldowns[b] == 11
                                            && effectY2[b] >= screenHeight
                                            / 12) {
                                        // At screenHeight/12 (26 at 320 high), the sub-state moves
                                        // to 101 for a single tick. fireSlots shoots in that
                                        // state, so there is one burst per slot.
                                        effectSub[b]++;
                                    }
                                    if (bulletCooldowns[b] == 12
                                            && effectY2[b] >= screenHeight
                                            / 12) {
                                        effectSub[b]++;
                                    }
                                    break;
                                }
                                case 101: {
                                    effectSub[b]++;
                                    break;
                                }
                            }
                            break;
                        }
                        case 13: {
                            switch (effectSub[b]) {
                                case -1:
                                case 1: {
                                    slotDy[b] = cursorPos + 1;
                                    // Sub-states -1 and 1 mark side entry. The horizontal speed
                                    // becomes -2 or 2, and the sub-state is reset to 0, which
                                    // enables the tick-30 shot in fireSlots.
                                    slotDx[b] = effectSub[b] << 1;
                                    effectSub[b] = 0;
                                    break;
                                }
                                case 14:
                                case 15:
                                case 16: {
                                    slotDy[b] = cursorPos + 2;
                                    effectSub[b] = 99;
                                    break;
                                }
                            }
                            break;
                        }
                        // Attached slots follow the position of player2.
                        case 39: {
                            // An attached slot keeps its place only while player2.phase is 1 and
                            // player2 is visible. Otherwise it is dropped. effectSub indexes
                            // partOffsets, so it must be a valid part index.
                            if (player2.phase == 1 && (player2.phase != 1 || player2.visible)) {
                                effectX2[b] = player2.x + player2.partOffsets[effectSub[b]][0];
                                effectY2[b] = player2.y + player2.partOffsets[effectSub[b]][1];
                            } else {
                                bulletFlags[b] = false;
                            }
                            break;
                        }
                        case 40: {
                            slotDy[b] = 3;
                            switch (effectSub[b]) {
                                case 0: {
                                    if (effectY2[b] >= screenHeight >> 10) {
                                        effectSub[b]++;
                                    }
                                    break;
                                }
                                case 1: {
                                    effectSub[b]++;
                                    break;
                                }
                            }
                            break;
                        }
                        case 41:
                        case 42: {
                            switch (effectSub[b]) {
                                case 0: {
                                    slotDx[b] = 3;
                                    slotDy[b] = 5;
                                    // Sub-state 0 moves right and down until x reaches
                                    // screenWidth/6 (40 at 240 wide). Sub-state 1 moves left until
                                    // x is at most five sixths of the width (200). Both then pass
                                    // through state 2 for one tick, which is when fireSlots fires
                                    // type 41.
                                    if (effectX2[b] >= screenWidth / 6) {
                                        effectSub[b] = 2;
                                    }
                                    break;
                                }
                                case 1: {
                                    slotDx[b] = -3;
                                    slotDy[b] = 5;
                                    if (effectX2[b] <= (screenWidth / 6) * 5) {
                                        effectSub[b] = 2;
                                    }
                                    break;
                                }
                                case 2: {
                                    effectSub[b]++;
                                    break;
                                }
                                case 3: {
                                    // In state 3, dy drops by one on each tick where y is a
                                    // multiple of 4.
                                    if (effectY2[b] % 4 == 0) {
                                        slotDy[b]--;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 46: {
                            slotDy[b] = (cursorPos << 1) + 1;
                            break;
                        }
                        case 50: {
                            // A sub-state of 0 to 9 is a speed bonus, as for types 11 and 12.
                            // Value 58 comes from wave 58 and moves to 59 after setting a slow
                            // fall.
                            if (effectSub[b] >= 0 && effectSub[b] < 10) {
                                slotDx[b] = 0;
                                slotDy[b] = cursorPos + effectSub[b];
                                effectSub[b] = 10;
                            }
                            if (effectSub[b] == 58) {
                                slotDx[b] = 0;
                                slotDy[b] = cursorPos + 1;
                                effectSub[b]++;
                            }
                            switch (effectSub[b]) {
                                case 10: {
                                    // Only state 11, held for one tick after reaching
                                    // screenHeight/10, makes fireSlots shoot.
                                    if (effectY2[b] >= screenHeight / 10) {
                                        effectSub[b] = 11;
                                    }
                                    break;
                                }
                                case 11: {
                                    effectSub[b] = 12;
                                    break;
                                }
                            }
                            break;
                        }
                        case 51: {
                            switch (effectSub[b]) {
                                case 0: {
                                    slotDy[b] = 4;
                                    // The slot falls at 4 px per tick until it reaches
                                    // screenHeight/3 (106 at 320 high), then stops. The default
                                    // branch counts the sub-state up each tick, and fireSlots
                                    // shoots at 5. At 10 the slot rises at 4 px per tick and stays
                                    // in state 10 until it leaves past y -100.
                                    if (effectY2[b] >= screenHeight / 3) {
                                        slotDy[b] = 0;
                                        effectSub[b]++;
                                    }
                                    break;
                                }
                                case 10: {
                                    slotDy[b] = -4;
                                    break;
                                }
                                default: {
                                    effectSub[b]++;
                                    break;
                                }
                            }
                            break;
                        }
                        case 52: {
                            switch (effectSub[b]) {
                                case 1: {
                                    slotDy[b] = cursorPos + 1;
                                    effectSub[b]++;
                                    break;
                                }
                                case 2: {
                                    // The tolerance equals the step size, so the target row cannot
                                    // be jumped over. For example, with screenHeight 320 and
                                    // slotDy 2, the target is 106 and the window is 105 to 107,
                                    // which a step of 2 always hits.
                                    if (Math.abs(effectY2[b] - screenHeight / 3) < slotDy[b]) {
                                        effectSub[b]++;
                                    }
                                    break;
                                }
                                case 3: {
                                    slotDy[b] = cursorPos << 2;
                                    // Once effectDone is set, fireSlots emits burst 1 for this
                                    // slot on every tick. spawnEffect also sets effectDone for its
                                    // owner, so the flag stays true.
                                    effectDone[b] = true;
                                    effectSub[b]++;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    // Movement is applied after the per-type state switch, so a velocity set on
                    // this tick already moves the slot on this tick.
                    effectX2[b] += slotDx[b];
                    effectY2[b] += slotDy[b];
                }
            }
            b++;
        }
    }

    /** Fires one of the bullet patterns from the given position. */
    private void emitBurst(int slotType, int startX, int startY, int velocityX) {
        // The last argument is passed through to spawnEffect as the owner, and fireSlots supplies
        // the slot index. Unknown pattern ids fire nothing.
        switch (slotType) {
            case 0: {
                // Velocities are in tenths of a pixel per tick, so this fan spreads at -4, -1, 1
                // and 4 px sideways.
                spawnEffect(2, startX, startY, -40, 20, velocityX);
                spawnEffect(2, startX, startY, -10, 25, velocityX);
                spawnEffect(2, startX, startY, 10, 25, velocityX);
                spawnEffect(2, startX, startY, 40, 25, velocityX);
                return;
            }
            case 1: {
                spawnEffect(1, startX, startY, -8, 15, velocityX);
                spawnEffect(1, startX, startY, 0, 25, velocityX);
                spawnEffect(1, startX, startY, 8, 15, velocityX);
                return;
            }
            case 2: {
                // Both aimed shots use computeVelocity's result tripled. The second aims 10 px
                // right of the player. The path field is overwritten each time.
                path = computeVelocity(startX, startY, playerX, playerY, 4);
                spawnEffect(0, startX, startY, path[0] * 3, path[1] * 3, velocityX);
                path = computeVelocity(startX, startY, playerX + 10, playerY, 4);
                spawnEffect(0, startX, startY, path[0] * 3, path[1] * 3, velocityX);
                return;
            }
        }
    }

    /** Lets active slots fire bullets. */
    private void fireSlots() {
        byte b = 0;
        while (b < 20) {
            if (bulletFlags[b]) {
                switch (bulletCooldowns[b]) {
                    case 10: {
                        if (effectSub[b] == 1) {
                            if (random.nextInt() < 0) {
                                emitBurst(1, effectX2[b], effectY2[b], b);
                            } else {
                                emitBurst(2, effectX2[b], effectY2[b], b);
                            }
                        }
                        break;
                    }
                    case 11:
                    case 12: {
                        if (effectSub[b] == 101) {
                            if (random.nextInt() < 0) {
                                emitBurst(1, effectX2[b], effectY2[b], b);
                            } else {
                                emitBurst(2, effectX2[b], effectY2[b], b);
                            }
                            break;
                        }
                        break;
                    }
                    case 13: {
                        // The pre-increment runs on every tick, whatever effectSub holds. The shot
                        // fires only on tick 30, and only for slots whose sub-state is 0
                        // (side-entering slots). Slots set to 99 by waves 14 to 16 never fire
                        // here.
                        if (++slotAnimTick[b] == 30 && effectSub[b] == 0) {
                            emitBurst(1, effectX2[b], effectY2[b], b);
                        }
                        break;
                    }
                    case 20: {
                        slotAnimTick[b]++;
                        break;
                    }
                    case 39: {
                        if (player2.phase != 1 || player2.attackMode != 1) {
                            break;
                        }
                        slotAnimTick[b]++;
                        // The attack script repeats every 120 ticks. effectSub picks which of four
                        // timings this part uses, so parts with different values fire at different
                        // moments.
                        slotAnimTick[b] = slotAnimTick[b] % 120;
                        switch (effectSub[b]) {
                            case 0: {
                                if (slotAnimTick[b] == 1) {
                                    emitBurst(0, effectX2[b], effectY2[b], b);
                                }
                                // There are three streams of four shots each, 4 ticks apart,
                                // staggered by 8 ticks and 20 px. For example, ticks 20, 24, 28
                                // and 32 fire from x+40. Each shot moves 3 px right and 4 px down
                                // per tick.
                                if (slotAnimTick[b] >= 20 && slotAnimTick[b] <= 32 && slotAnimTick[b] % 4 == 0) {
                                    spawnEffect(2, effectX2[b] + 40, effectY2[b], 30, 40, b);
                                }
                                if (slotAnimTick[b] >= 28 && slotAnimTick[b] <= 40 && slotAnimTick[b] % 4 == 0) {
                                    spawnEffect(2, effectX2[b] + 20, effectY2[b], 30, 40, b);
                                }
                                if (slotAnimTick[b] >= 36 && slotAnimTick[b] <= 48 && slotAnimTick[b] % 4 == 0) {
                                    spawnEffect(2, effectX2[b], effectY2[b], 30, 40, b);
                                }
                                if (slotAnimTick[b] == 52 || slotAnimTick[b] == 84) {
                                    emitBurst(1, effectX2[b], effectY2[b], b);
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                if (slotAnimTick[b] == 5) {
                                    emitBurst(1, effectX2[b], effectY2[b], b);
                                }
                                if (slotAnimTick[b] == 60 || slotAnimTick[b] == 90) {
                                    emitBurst(1, effectX2[b], effectY2[b], b);
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                if (slotAnimTick[b] == 5) {
                                    emitBurst(1, effectX2[b], effectY2[b], b);
                                }
                                if (slotAnimTick[b] == 68 || slotAnimTick[b] == 98) {
                                    emitBurst(1, effectX2[b], effectY2[b], b);
                                    break;
                                }
                                break;
                            }
                            case 3: {
                                if (slotAnimTick[b] == 1) {
                                    emitBurst(0, effectX2[b], effectY2[b], b);
                                }
                                // This mirrors sub-state 0 to the left and starts 4 ticks later.
                                if (slotAnimTick[b] >= 24 && slotAnimTick[b] <= 36 && slotAnimTick[b] % 4 == 0) {
                                    spawnEffect(2, effectX2[b] - 40, effectY2[b], -30, 40, b);
                                }
                                if (slotAnimTick[b] >= 32 && slotAnimTick[b] <= 44 && slotAnimTick[b] % 4 == 0) {
                                    spawnEffect(2, effectX2[b] - 20, effectY2[b], -30, 40, b);
                                }
                                if (slotAnimTick[b] >= 40 && slotAnimTick[b] <= 52 && slotAnimTick[b] % 4 == 0) {
                                    spawnEffect(2, effectX2[b], effectY2[b], -30, 40, b);
                                }
                                if (slotAnimTick[b] == 76 || slotAnimTick[b] == 106) {
                                    emitBurst(1, effectX2[b], effectY2[b], b);
                                    break;
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    }
                    case 40: {
                        if (effectSub[b] == 1) {
                            emitBurst(2, effectX2[b], effectY2[b], b);
                        }
                        break;
                    }
                    case 41: {
                        if (effectSub[b] == 2) {
                            emitBurst(1, effectX2[b], effectY2[b], b);
                        }
                        break;
                    }
                    case 50: {
                        if (effectSub[b] == 11) {
                            if (random.nextInt() < 0) {
                                emitBurst(2, effectX2[b], effectY2[b], b);
                            } else {
                                emitBurst(1, effectX2[b], effectY2[b], b);
                            }
                            break;
                        }
                        break;
                    }
                    case 51: {
                        if (effectSub[b] == 5) {
                            if (random.nextInt() < 0) {
                                emitBurst(1, effectX2[b], effectY2[b], b);
                            } else {
                                emitBurst(2, effectX2[b], effectY2[b], b);
                            }
                            break;
                        }
                        break;
                    }
                    case 52: {
                        if (effectDone[b]) {
                            emitBurst(1, effectX2[b], effectY2[b], b);
                            break;
                        }
                        break;
                    }
                }
            }
            b++;
        }
    }

    /** Converts a slot into small particles and awards its score. */
    private void releaseSlot(int i) {
        int k;
        // Only variants 0 to 3 leave a particle. Slots started through spawnSlotAt carry 99 and
        // produce none. The score is granted whether or not a particle slot was free.
        if (slotVariant[i] < 4) {
            int kind = slotVariant[i];
            int baseX = effectX2[i];
            int baseY = effectY2[i];
            int x = baseX;
            k = kind;
            // This uses the highest free of the 10 particle entries, and only one particle per
            // release.
            for (int i2 = 9; i2 >= 0; i2--) {
                if (!effectActive[i2]) {
                    effectActive[i2] = true;
                    effectType[i2] = k;
                    effectLife[i2] = 500;
                    effectX[i2] = x;
                    effectY[i2] = baseY;
                    // The direction is 0 to 7. Values 0 to 3 use a table row as is, and 4 to 7
                    // reuse rows 0 to 3 negated, so particleDirs needs at least 4 rows of two
                    // entries.
                    byte type = (byte) Math.abs(random.nextInt() % 8);
                    if (type < 4) {
                        effectVx[i2] = particleDirs[type][0];
                        effectVy[i2] = particleDirs[type][1];
                    } else {
                        effectVx[i2] = -particleDirs[type - 4][0];
                        effectVy[i2] = -particleDirs[type - 4][1];
                    }
                    break;
                }
            }
        }
        addProgress(effectValue[i]);
        bulletFlags[i] = false;
        effectAge[i] = 0;
    }

    /** Starts an enemy projectile; positions are kept in tenths of a pixel. */
    private void spawnEffect(int type, int startX, int startY, int velocityX,
                             int velocityY, int owner) {
        // The scan takes the highest free of 100 projectile entries. If all are busy, nothing
        // spawns and the owner is not marked.
        int index = 99;
        while (index >= 0) {
            if (bulletAlive[index]) {
                index--;
            } else {
                bulletAlive[index] = true;
                bulletType2[index] = type;
                // Positions are stored times 10 and velocities are added as they are, so
                // velocities are in tenths of a pixel per tick. For example, dx 25 moves 2.5 px
                // per tick.
                bulletX2[index] = startX * 10;
                bulletY2[index] = startY * 10;
                effectDx[index] = velocityX;
                effectDy[index] = velocityY;
                if (type == 3) {
                    bulletTimer[index] = 10;
                } else {
                    bulletTimer[index] = 0;
                }
                // An owner of 999 means no owning slot. Any other value is used directly as an
                // index into effectDone.
                if (owner != 999) {
                    effectDone[owner] = true;
                    return;
                }
                break;
            }
        }
    }

    /** Draws all active projectiles with a two-frame animation. */
    private void drawEffects(Graphics g) {
        int i = 99;
        while (i >= 0) {
            if (bulletAlive[i]) {
                switch (bulletType2[i]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        // (frameTick % 4) / 2 yields 0,0,1,1, so each of the two frames shows for
                        // two ticks. Anchor 3 is HCENTER|VCENTER, so the bullet is centred on its
                        // position. Types outside 0 to 4 are not drawn.
                        g.drawImage(effectImages3[bulletType2[i]][(frameTick % 4) / 2],
                                bulletX2[i] / 10,
                                bulletY2[i] / 10, 3);
                        break;
                    }
                }
            }
            i--;
        }
    }

    /** Moves active projectiles; type 4 stays attached to player2 while its timer allows. */
    private void updateEffects() {
        int i = 99;
        while (i >= 0) {
            if (bulletAlive[i]) {
                if (bulletType2[i] == 4 && bulletTimer[i] > -26) {
                    // player2 coordinates are in pixels, so they are scaled by 10 to match the
                    // tenths-of-a-pixel projectile positions. This method never changes
                    // bulletTimer.
                    bulletX2[i] = (player2.x * 10);
                    bulletY2[i] = ((player2.y + player2.anchorPoints[7][1] + player2.bodyOffsets[0] + 84) * 10);
                } else {
                    bulletX2[i] += effectDx[i];
                    bulletY2[i] += effectDy[i];
                }
            }
            i--;
        }
    }
}
