import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 关底Boss (the boss, not the player). GameCanvas makes one per kind in the level's stage data,
 * moves it and lets it attack every tick while it is active, paints it, and damages it with the
 * hero's shots. It enters from above, sways, fires at the hero with four attached parts (slot
 * type 39) beside it, and explodes once its health is below 0.
 */
public class Player2 {
    // A hero shot takes 2 to 30, so the level-1 boss lasts about half a minute at the weakest weapon.
    private static final int[] startHealth = {1500, 2000, 2500, 3000};
    private static final byte[] swaySpeed = {1, 2, 1, 2};//横移速度

    Image[] images;//0 机身, 1 部件
    boolean active;
    boolean visible;//parts stay attached only while it shows
    int x;
    int y;
    byte kind;//1..4
    int health;
    int phase;//0 entering, 1 parts attached, 2 parts gone
    int attackMode;//0 aimed, 1 the parts fire, 2 the kind's pattern; 120 ticks each
    int[][] partOffsets;//4 parts around x, y
    int[][] anchorPoints;//0..6 muzzles, 7 the main cannon under the body
    int[] bodyOffsets;//[0] the body's hover offset

    private GameCanvas canvas;
    private short[] halfSize;//half width, half height: GameCanvas's bossHalfSizes for the kind; the body art is twice this
    private int[] partSlots;//each part's enemy slot, -1 if none
    private int timer;
    private int dir;

    Player2(GameCanvas canvas, byte kind) {
        this.canvas = canvas;
        this.kind = kind;
        halfSize = GameCanvas.getBossHalfSizes(canvas)[kind - 1];
        int w = halfSize[0];
        int h = halfSize[1];
        images = new Image[2];
        for (int k = 0; k < images.length; k++) {
            images[k] = GameCanvas.loadImage(canvas, images[k], "/boss/boss" + kind + "_" + k + ".png");
        }
        health = startHealth[kind - 1];
        visible = true;
        // It waits above the screen until the canvas activates it.
        x = GameCanvas.getScreenWidth() >> 1;
        y = -h;
        dir = 1;
        partOffsets = new int[][]{{-w * 3 / 4, h / 4}, {-w / 3, h / 2}, {w / 3, h / 2}, {w * 3 / 4, h / 4}};
        anchorPoints = new int[8][2];
        for (int i = 0; i < 7; i++) {
            anchorPoints[i][0] = (i - 3) * w / 4;
            anchorPoints[i][1] = h / 2;
        }
        anchorPoints[7][1] = h;
        bodyOffsets = new int[1];
        partSlots = new int[]{-1, -1, -1, -1};
    }

    static void move(Player2 p) {
        int w = p.halfSize[0];
        int home = p.halfSize[1] + 10;
        p.timer++;
        p.bodyOffsets[0] = (p.timer >> 2) & 2;//hovers 2 px, every 4 ticks
        if (p.phase == 0) {
            // Down to its post, 10 px below the top; a boss that follows another starts where
            // that one stood, so it may go up.
            if (Math.abs(p.y - home) > 2) {
                p.y += p.y < home ? 2 : -2;
                return;
            }
            p.y = home;
            p.phase = 1;
            p.timer = 0;
            addParts(p);
            // Level 3's map points move out; the kind 4 after it sends them back.
            if (p.kind == 3) {
                p.canvas.tweenMode = 1;
            }
            return;
        }
        p.x += p.dir * swaySpeed[p.kind - 1];
        if (p.x <= w >> 1) {
            p.dir = 1;
        }
        if (p.x >= GameCanvas.getScreenWidth() - (w >> 1)) {
            p.dir = -1;
        }
        if (p.phase == 1) {
            p.phase = 2;
            for (int k = 0; k < 4; k++) {
                if (partAlive(p, k)) {
                    p.phase = 1;
                }
            }
        }
    }

    static void attack(Player2 p) {
        if (p.phase == 0) {
            return;
        }
        GameCanvas c = p.canvas;
        byte[] dx = GameCanvas.getDx(c);
        byte[] dy = GameCanvas.getDy(c);
        int t = p.timer % 120;
        int by = p.y + p.bodyOffsets[0];
        int[] v;
        p.attackMode = p.timer / 120 % 3;
        switch (p.attackMode) {
            case 0:
                // One aimed shot every 8 ticks, the muzzle stepping across the body.
                if (t % 8 == 0) {
                    int i = t / 8 % 7;
                    v = GameCanvas.aimVelocity(p.x + p.anchorPoints[i][0], by + p.anchorPoints[i][1],
                            GameCanvas.getPlayerX(c), GameCanvas.getPlayerY(c), 8);
                    GameCanvas.spawnEnemyShot(c, 0, p.x + p.anchorPoints[i][0], by + p.anchorPoints[i][1], v[0], v[1], 0);
                }
                break;
            case 1:
                // The parts fire now (fireSlots). Once they are gone the boss drops a bursting shot.
                if (p.phase == 2 && t % 30 == 0) {
                    GameCanvas.spawnEnemyShot(c, 3, p.x, by + p.anchorPoints[7][1], 0, 30, 0);
                }
                break;
            default:
                switch (p.kind) {
                    case 1:
                        // A stream sweeping the lower half, right to left.
                        if (t % 3 == 0) {
                            int d = 32 - t / 3 % 17;
                            GameCanvas.spawnEnemyShot(c, 1, p.x, by + p.anchorPoints[7][1], dx[d] * 3, dy[d] * 3, 0);
                        }
                        break;
                    case 2:
                        // A ring of 16, turned half a step each time.
                        if (t % 20 == 0) {
                            for (int d = t / 20 & 1; d < 32; d += 2) {
                                GameCanvas.spawnEnemyShot(c, 2, p.x, by, dx[d] << 1, dy[d] << 1, 0);
                            }
                        }
                        break;
                    case 3:
                        // Bursting shots at the hero from the outer muzzles in turn.
                        if (t % 20 == 0) {
                            int i = t / 20 % 2 * 6;
                            v = GameCanvas.aimVelocity(p.x + p.anchorPoints[i][0], by + p.anchorPoints[i][1],
                                    GameCanvas.getPlayerX(c), GameCanvas.getPlayerY(c), 6);
                            GameCanvas.spawnEnemyShot(c, 3, p.x + p.anchorPoints[i][0], by + p.anchorPoints[i][1], v[0], v[1], 0);
                        }
                        break;
                    default:
                        // A beam (type 4): held under the main cannon for 26 ticks, then it falls.
                        if (t % 40 == 0) {
                            GameCanvas.spawnEnemyShot(c, 4, p.x, by + p.anchorPoints[7][1] + 84, 0, 80, 0);
                        }
                        break;
                }
                break;
        }
    }

    static void draw(Player2 p, Graphics g) {
        g.drawImage(p.images[0], p.x, p.y + p.bodyOffsets[0], Graphics.VCENTER|Graphics.HCENTER);
        for (int k = 0; k < 4; k++) {
            if (partAlive(p, k)) {
                g.drawImage(p.images[1], p.x + p.partOffsets[k][0], p.y + p.partOffsets[k][1], Graphics.VCENTER|Graphics.HCENTER);
            }
        }
    }

    /** Eight blasts over the wreck, 4 frames apart; true once the last one is over. */
    static boolean drawDefeat(Player2 p, Graphics g) {
        int h = p.halfSize[1];
        p.timer++;
        if (p.timer < 24) {
            g.drawImage(p.images[0], p.x + (p.timer & 2) - 1, p.y, Graphics.VCENTER|Graphics.HCENTER);
        }
        for (int k = 0; k < 8; k++) {
            GameCanvas.drawBurst(p.canvas, g, p.timer - (k << 2), p.x + p.anchorPoints[k][0],
                    p.y + p.anchorPoints[k][1] - k % 3 * h / 2);
        }
        if (p.timer < 7 * 4 + 18) {
            return false;
        }
        p.visible = false;
        return true;
    }

    static void damage(Player2 p, int n) {
        p.health -= n;
        // drawDefeat counts from the last hit.
        if (p.health < 0) {
            p.timer = 0;
        }
    }

    // Attaches the 4 parts through the canvas and notes each one's slot. spawnSlot takes the
    // highest free slot, so each new part is the highest type-39 slot below the one before.
    private static void addParts(Player2 p) {
        boolean[] on = GameCanvas.getSlotActive(p.canvas);
        int[] type = GameCanvas.getSlotKinds(p.canvas);
        int top = on.length;
        for (int k = 0; k < 4; k++) {
            GameCanvas.attachBossPart(p.canvas, k);
            for (int i = top - 1; i >= 0 && p.partSlots[k] < 0; i--) {
                if (on[i] && type[i] == 39) {
                    p.partSlots[k] = i;
                    top = i;
                }
            }
        }
    }

    private static boolean partAlive(Player2 p, int k) {
        int s = p.partSlots[k];
        return s >= 0 && GameCanvas.getSlotActive(p.canvas)[s] && GameCanvas.getSlotKinds(p.canvas)[s] == 39;
    }
}
