import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas
        extends Canvas
        implements Runnable
{

    private String QaseanServer = "http://portal.example/gamecms/go/jpgd";
    private int Tensait = 3;
    private int page = 0;
    private long lastTime;
    private int tes = 0;
    private final Font font;
    private static short scrWidth = 240;
    private static short scrHeight = 320;
    public int bichiCounts;
    public static boolean musicSwitch = false;
    private Player music;
    private boolean Kaijuan;
    private Vector recids;
    private int topsores[];
    private int score;
    private Random ran;
    private Player2 player2;
    boolean inited;
    private int cnt;
    public byte state;
    private byte oldstate;
    private final byte dx[];
    private final byte dy[];
    private byte playerSize[];
    private int enemyWidth;
    private int enemyHeight;
    private boolean enemyMode[];
    private int enemy_x[];
    private int enemy_y[];
    private int enemy_hp[];
    private int fireLevel;
    private boolean enemy_tosub[];
    private int playerX;
    private int playerY;
    public int coins;
    private boolean playerAlive;
    private int bombStock;
    private int hitX;
    private int hitY;
    private int weaponType;
    private int weaponLevel;
    private boolean upHeld;
    private boolean downHeld;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean fireHeld;
    private static Image bombImages[] = new Image[6];
    private boolean bombFlags[];
    private int bombTimers[];
    private boolean bombActive[];
    private int bombType[];
    /**
     * Bomb positions are kept in tenths of a pixel, and dividing by 10 gives screen pixels. For
     * example, bombX 1234 is pixel 123.
     */
    private int bombX[];
    private int bombY[];
    private int bombTicks[];
    private int trackData[];
    private static Image primaryImages[][] =
    {
            new Image[2], new Image[2], new Image[2], new Image[2]
    }
    ;
    private boolean itemActive[];
    private int itemType[];
    private int itemX[];
    private int itemY[];
    private int itemDx[];
    private int itemDy[];
    private int itemLife[];
    byte komo;
    private boolean specialReleased;
    private boolean boosting;
    private boolean justPaused;
    private byte spawnBuffer[][];
    private int pickupTimer;
    private int itemCounts[];
    private Image itemImages[];
    private int selectIndex;
    private int lastKey;

    private void logic()
    {
        // Walks all 100 bomb slots. bombActive marks which slots are in use, so every bomb array
        // must hold at least 100 entries.
        for (int i = 99; i >= 0; i--)
        {
            if (!bombActive[i])
            {
                continue;
            }
            bombTicks[i]--;
            // A type 3 bomb bursts once its ticks fall below zero. It is removed and fires one
            // effect along every second dx/dy direction at twice the step. The same pass still
            // goes on to the edge and hit checks.
            if (bombType[i] == 3 && bombTicks[i] < 0)
            {
                bombActive[i] = false;
                int j = bombX[i] / 10;
                int k = bombY[i] / 10;
                for (int l = 0; l < dx.length; l += 2)
                {
                    effect(0, j, k, dx[l] << 1, dy[l] << 1, 999);
                }

            }
            // Drops bombs whose pixel position leaves 0..scrWidth or 0..scrHeight. The edges
            // themselves still count as on screen.
            if (bombX[i] / 10 < 0 || bombX[i] / 10 > scrWidth || bombY[i] / 10 < 0 || bombY[i] / 10 > scrHeight)
            {
                bombActive[i] = false;
            }
            // The player is hit while the bomb lies within playerSize plus the per-type margin
            // from spawnBuffer on both axes. Type 4 stays active, so it can keep hitting.
            if (playerAlive && Math.abs(bombX[i] / 10 - playerX) <= playerSize[0] + spawnBuffer[bombType[i]][0] && Math.abs(bombY[i] / 10 - playerY) <= playerSize[1] + spawnBuffer[bombType[i]][1])
            {
                if (bombType[i] != 4)
                {
                    bombActive[i] = false;
                }
                hitX = bombX[i] / 10;
                hitY = bombY[i] / 10;
                sparks();
            }
            // At fireLevel 2, bombs skip enemy collision and only test the player.
            if (fireLevel == 2)
            {
                continue;
            }
            for (int i1 = 0; i1 < enemyMode.length; i1++)
            {
                if (!enemyMode[i1])
                {
                    continue;
                }
                // The enemy box shrinks the enemy size by 15 and 10 before halving. With
                // enemyWidth 45, the horizontal reach is 15 plus the bomb's margin. Hits never
                // lower enemy_hp here; an enemy is only removed if its hp is already zero or less.
                if (Math.abs(bombX[i] / 10 - enemy_x[i1]) <= (enemyWidth - 15 >> 1) + spawnBuffer[bombType[i]][0] && Math.abs(bombY[i] / 10 - enemy_y[i1]) <= (enemyHeight - 10 >> 1) + spawnBuffer[bombType[i]][1])
                {
                    if (bombType[i] != 4)
                    {
                        bombActive[i] = false;
                    }
                    if (enemy_hp[i1] <= 0)
                    {
                        enemyMode[i1] = false;
                        enemy_tosub[i1] = true;
                    }
                }
            }

        }

    }

    private void effect2(Graphics g)
    {
        for (int i = 9; i >= 0; i--)
        {
            if (!itemActive[i] || itemType[i] > 3)
            {
                continue;
            }
            // Anchor 3 is HCENTER | VCENTER. cnt % 10 / 5 switches between the two frames every 5
            // ticks, and only types 0 to 3 are drawn.
            g.drawImage(primaryImages[itemType[i]][cnt % 10 / 5], itemX[i], itemY[i], 3);
        }

    }

    private void sprite()
    {
        for (int i = 9; i >= 0; i--)
        {
            if (!itemActive[i])
            {
                continue;
            }
            // While an item has life left, it bounces inside a 10-pixel margin. Once life runs
            // out, it stops bouncing and drifts on, and the slot frees only after the item is more
            // than 10 pixels past an edge.
            if (--itemLife[i] <= 0)
            {
                if (itemX[i] < -10 || itemX[i] > scrWidth + 10 || itemY[i] < -10 || itemY[i] > scrHeight + 10)
                {
                    itemActive[i] = false;
                }
            } else
            {
                if (itemX[i] < 10 || itemX[i] > scrWidth - 10)
                {
                    if (itemX[i] < 10)
                    {
                        itemX[i] = 10;
                    }
                    if (itemX[i] > scrWidth - 10)
                    {
                        itemX[i] = scrWidth - 10;
                    }
                    itemDx[i] = -itemDx[i];
                }
                if (itemY[i] < 10 || itemY[i] > scrHeight - 10)
                {
                    if (itemY[i] < 10)
                    {
                        itemY[i] = 10;
                    }
                    if (itemY[i] > scrHeight - 10)
                    {
                        itemY[i] = scrHeight - 10;
                    }
                    itemDy[i] = -itemDy[i];
                }
            }
            itemX[i] += itemDx[i];
            itemY[i] += itemDy[i];
        }

    }

    private void overlay()
    {
        for (int i = 9; i >= 0; i--)
        {
            if (!itemActive[i] || !playerAlive)
            {
                continue;
            }
            // The pickup box reaches 21 pixels sideways and 12 vertically from the player.
            if (Math.abs(playerX - itemX[i]) <= 21 && Math.abs(playerY - itemY[i]) <= 12)
            {
                // Items are collected only while pickupTimer is 0. Touching one while the timer is
                // nonzero resets it to 200 instead of collecting.
                if (pickupTimer == 0)
                {
                    // Type 2 is handed out as type 0, so it also counts toward type 0 below.
                    if (itemType[i] == 2)
                    {
                        itemType[i] = 0;
                    }
                    int type = itemType[i];
                    if (type < 3)
                    {
                        // Same weapon again raises its level; at the top level it pays out points
                        if (weaponType == type)
                        {
                            if (weaponLevel >= 5)
                            {
                                score += 1000;
                            } else
                            {
                                weaponLevel++;
                            }
                        } else
                        {
                            weaponType = type;
                        }
                    } else
                    if (type == 3)
                    {
                        bombStock++;
                    }
                    itemActive[i] = false;
                    // Each type counts up to 2. Collecting it again after that clears its entry in
                    // itemImages.
                    if (itemCounts[itemType[i]] < 2)
                    {
                        itemCounts[itemType[i]]++;
                    } else
                    {
                        itemImages[itemType[i]] = null;
                    }
                } else
                {
                    pickupTimer = 200;
                }
            }
        }

    }

    // Step toward the target: 4 along the longer axis, proportional along the other, times speed
    public static int[] aimVelocity(int fromX, int fromY, int toX, int toY, int speed)
    {
        int stepX;
        int stepY;
        // Example: from (0, 0) to (20, 10) with speed 3 gives step (4, 2), returned as (12, 6).
        // The divisor is always the larger, non-zero distance, and the quotient truncates, so a
        // 1-in-5 slope gives 0.
        if (Math.abs(fromX - toX) > Math.abs(fromY - toY))
        {
            stepX = toX < fromX ? -4 : 4;
            if (toY < fromY)
            {
                stepY = -((Math.abs(fromY - toY) << 2) / Math.abs(fromX - toX));
            } else
            {
                stepY = (Math.abs(fromY - toY) << 2) / Math.abs(fromX - toX);
            }
        } else
        if (Math.abs(fromX - toX) < Math.abs(fromY - toY))
        {
            stepY = toY < fromY ? -4 : 4;
            if (toX < fromX)
            {
                stepX = -((Math.abs(fromX - toX) << 2) / Math.abs(fromY - toY));
            } else
            {
                stepX = (Math.abs(fromX - toX) << 2) / Math.abs(fromY - toY);
            }
        } else
        {
            // Equal distances give a full diagonal step. Identical points yield (4, 4) times
            // speed, with no division.
            stepX = toX < fromX ? -4 : 4;
            stepY = toY < fromY ? -4 : 4;
        }
        return new int[] {
            stepX * speed, stepY * speed
        };
    }

    private String[] listLayout(String s, int i)
    {
        int j = 0;
        int k = 0;
        int l = 0;
        int i1 = 0;
        Vector v = new Vector();
        // A trailing newline forces the last line out. A line closes when the width reaches i, or
        // at '&' or '\n'. The character that overflows starts the next line, while '&' and '\n'
        // are dropped.
        String s1 = new StringBuffer(String.valueOf(s)).append('\n').toString();
        for (int i2 = 0; i2 < s1.length(); i2++)
        {
            l += font.charWidth(s1.charAt(i2));
            if (l < i && s1.charAt(i2) != '&' && s1.charAt(i2) != '\n')
            {
                continue;
            }
            v.addElement(new String(s1.substring(j, i2)));
            j = i2;
            if (s1.charAt(i2) == '\n')
            {
                j++;
            }
            if (s1.charAt(i2) == '&')
            {
                j++;
                // selectIndex records the line that the last '&' ended.
                selectIndex = i1;
            }
            i1++;
            l = 0;
        }

        String s2[] = new String[v.size()];
        for (int j2 = 0; j2 < v.size(); j2++)
        {
            s2[j2] = (String)v.elementAt(j2);
        }

        return s2;
    }

    protected final void keyPressed(int i)
    {
        lastKey = i;
    }

    protected final void keyReleased(int i)
    {
        // -99 marks that no key is held.
        lastKey = -99;
        switch (state)
        {
        case 3: // '\003'
            // FIRE (8), LEFT (2), UP (1), DOWN (6) and RIGHT (5) are the Canvas game actions. Only
            // state 3 tracks held keys, and letting go of FIRE also clears the special, boost and
            // pause flags.
            switch (getGameAction(i))
            {
            case 8: // '\b'
                fireHeld = false;
                specialReleased = false;
                boosting = false;
                justPaused = false;
                break;

            case 2: // '\002'
                leftHeld = false;
                break;

            case 1: // '\001'
                upHeld = false;
                break;

            case 6: // '\006'
                downHeld = false;
                break;

            case 5: // '\005'
                rightHeld = false;
                break;
            }
            break;
        }
    }

    private void loadHs()
    {
        int i = 0;
        RecordStore recordstore = null;
        try
        {
            recids.removeAllElements();
            recordstore = RecordStore.openRecordStore("baiChi999", true);
            RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, true);
            while (recordenumeration.hasNextElement())
            {
                int j = recordenumeration.nextRecordId();
                String s = new String(recordstore.getRecord(j));
                // Only the first five records enumerated fill topsores, but every id goes into
                // recids. Enumeration order is not defined without a comparator, hence the sort
                // below.
                if (i <= 4)
                {
                    topsores[i++] = Integer.parseInt(s);
                }
                recids.addElement(new Integer(j));
            }

        }
        catch (RecordStoreException _ex) { }
        finally
        {
            if (recordstore != null)
            {
                try
                {
                    recordstore.closeRecordStore();
                }
                catch (RecordStoreException _ex) { }
            }
        }
        // Bubble sort of the five entries into descending order.
        for (int k = 0; k < 4; k++)
        {
            for (int l = 0; l < 4 - k; l++)
            {
                if (topsores[l] < topsores[l + 1])
                {
                    int i1 = topsores[l];
                    topsores[l] = topsores[l + 1];
                    topsores[l + 1] = i1;
                }
            }

        }

    }

    private boolean setHs(int i, String s)
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore("baiChi999", true);
            int j = recordstore.getSizeAvailable();
            byte abyte0[] = s.getBytes();
            // Returns false when the store lacks room for the score's bytes.
            if (j < abyte0.length)
            {
                return false;
            }
            int k = recordstore.addRecord(abyte0, 0, abyte0.length);
            recids.addElement(new Integer(k));
            return true;
        }
        catch (RecordStoreException _ex) { }
        finally
        {
            if (recordstore != null)
            {
                try
                {
                    recordstore.closeRecordStore();
                }
                catch (RecordStoreException _ex) { }
            }
        }
        return true;
    }

    private void writeHs()
    {
        // Inserts the score above the first entry it beats, shifting lower ones down and dropping
        // the fifth; ties do not enter. Only the new record is stored, and older records stay in
        // the store.
        for (int i = 0; i <= 4; i++)
        {
            if (score > topsores[i])
            {
                for (int j = 4; j > i; j--)
                {
                    topsores[j] = topsores[j - 1];
                }

                topsores[i] = score;
                setHs(-1, (new StringBuffer()).append(score).toString());
                return;
            }
        }

    }

    protected final void hideNotify()
    {
        // Saves the state only on the first hide, so a second hideNotify before resuming cannot
        // overwrite the saved state with 15. Kaijuan keeps whether music was on.
        if (state != 15)
        {
            oldstate = state;
            Kaijuan = musicSwitch;
        }
        state = 15;
        if (musicSwitch)
        {
            stopMusic();
        }
    }

    protected final void showNotify()
    {
        // Does not leave state 15 here. It only marks the canvas ready and forces an immediate
        // repaint.
        inited = true;
        repaint();
        serviceRepaints();
    }

    static Image loadImage(GameCanvas canvas, Image image, String s)
    {
        return createImage(image, s);
    }

    static short getScreenWidth()
    {
        return scrWidth;
    }

    static int getTick(GameCanvas canvas)
    {
        return canvas.cnt;
    }

    static void drawExplosion(GameCanvas canvas, Graphics g, int frame, int x, int y)
    {
        // 18 frames over 6 images, 3 frames each, so frame 10 draws bombImages[3]. Frames out of
        // range draw nothing.
        if (frame >= 0 && frame < 18)
        {
            g.drawImage(bombImages[frame / 3], x, y, 3);
        }
    }

    static Player2 getPlayer2(GameCanvas canvas)
    {
        return canvas.player2;
    }

    static short getScreenHeight()
    {
        return scrHeight;
    }

    static void paintFrame(GameCanvas canvas, Graphics g, int i, int j, int k)
    {
        drawFrame(g, i, j, k);
    }

    static void setTrackData(GameCanvas canvas, int data[])
    {
        canvas.trackData = data;
    }

    static int[] getTrackData(GameCanvas canvas)
    {
        return canvas.trackData;
    }

    static int[] getBombTimers(GameCanvas canvas)
    {
        return canvas.bombTimers;
    }

    static boolean[] getBombFlags(GameCanvas canvas)
    {
        return canvas.bombFlags;
    }

    static void spawnEffect(GameCanvas canvas, int type, int x, int y, int stepX, int stepY, int life)
    {
        canvas.effect(type, x, y, stepX, stepY, 999);
    }

    static byte[] getDx(GameCanvas canvas)
    {
        return canvas.dx;
    }

    static byte[] getDy(GameCanvas canvas)
    {
        return canvas.dy;
    }

    static Random getRandom(GameCanvas canvas)
    {
        return canvas.ran;
    }

    static int getPlayerX(GameCanvas canvas)
    {
        return canvas.playerX;
    }

    static int getPlayerY(GameCanvas canvas)
    {
        return canvas.playerY;
    }

    static void sendEvent(GameCanvas canvas, int i)
    {
        canvas.handleEvent(i);
    }
}
