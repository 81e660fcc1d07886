import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public int level;
    private int cooldown;
    private boolean ready;
    private int animIndex;
    private int score;
    private int coins;
    private byte introStage;
    private int bgTheme;
    private int creditIndex;
    private int lives;

    private Image backgroundImage;
    private Image bgImage;
    private Image arrowImage;
    private Image footerImage;
    private Image crownImage;

    public byte state;
    private byte currentIndex;

    private Player2 player2;

    private String message;
    private String gameOverText;
    private int counter;

    private boolean hasStarted;

    private Image[] bossImages;
    private Image[] bossBadgeImages;
    private Image[] backgroundImages;
    private Image[] menuImages;
    private Image[] stageImages;

    private int frameIndex;
    private long lastTickTime;
    private boolean paused;
    private static short gameWidth = 240;
    private static short gameHeight = 320;
    private final Font font;
    private int frameTick;
    private int bulletIndex;
    private int bulletLimit;
    private int cursorPos;

    private boolean[] bulletActive;
    private int[]     slotVariant;
    private boolean[] bulletAlive;
    private boolean[] effectActive;
    private int[]     effectType;
    private boolean   paintPending;
    private int       gameOverTimer;

    private Image[] helpImages;
    private int     lineHeight;
    private boolean confirmShown;
    private int     selectY;
    private String   serverUrl = "http://portal.example/gamecms/go/jpgd";
    private String[] menuLines;
    private int contentTop;

    private int defaultCount = 3;
    boolean enabled;
    public int selectedIndex;
    byte aux;
    private boolean hasStarted2;
    private boolean[] bannerShown;
    private int spawnOffset;
    private boolean[] enemyAlive;
    private int[] enemyY;
    private int comboCount;
    private int playerX;
    private int playerY;
    private int hitCount;
    private int hurtTimer;
    private int countdown;
    private int attackCooldown;
    private int difficulty;
    private boolean gameOver2;
    private boolean[] bulletFlags;
    private int[] effectAge;
    private int loadProgress;
    private boolean patternDone;
    private Player2[] sprites;
    private String[] dialogLines;
    private int dialogCount;
    private int baseY2;
    private boolean boxHidden;
    private short[][] mapPoints;
    private int bossTimer;
    private int bossWaitFrames;
    private boolean boostHeld;
    private boolean bossMidReady;
    private boolean bannerShown2;
    private int messageTimer;
    private int[] rewardIds;
    private Image[] gameOverImages;
    private int flashStep;
    private int[] flashX;
    private int[] flashY;
    private boolean[] flashActive;
    private int[] itemState;
    private Image[] itemImages;
    private Image itemBarImage;
    private int gameOverSelection;

    // Steps every map point toward its target (mode 1) or back to its origin (mode 2).
    private void updateTweens() {
        if (level != 3) return;
        // This is the first call after a stage starts. It places every point at its origin
        // (columns 0,1) and parks aux at 127, which no case below handles, so the points stay
        // idle.
        if (aux < 0) {
            aux = 127;
            for (int c = 0; c < mapPoints.length; c++) {
                mapPoints[c][8] = mapPoints[c][0];
                mapPoints[c][9] = mapPoints[c][1];
            }
            return;
        }
        switch (aux) {
            case 0:
                return;
            case 1:
                for (int c = 0; c < mapPoints.length; c++) {
                    // The point snaps to the target when the remaining distance is smaller than
                    // the step size. Example: at 10 with target 13 and step 5, |10-13| = 3 < 5
                    // gives 13. The step's sign must point toward the target. A zero step only
                    // adds 0, so that point never arrives.
                    if (Math.abs(mapPoints[c][8]-mapPoints[c][2]) < Math.abs(mapPoints[c][4])) {
                        mapPoints[c][8] = mapPoints[c][2];
                    } else {
                        mapPoints[c][8] += mapPoints[c][4];
                    }
                    if (Math.abs(mapPoints[c][9]-mapPoints[c][3]) < Math.abs(mapPoints[c][5])) {
                        mapPoints[c][9] = mapPoints[c][3];
                    } else {
                        mapPoints[c][9] += mapPoints[c][5];
                    }
                }
                // Mode 1 ends only when every point sits exactly on its target. Otherwise aux
                // stays 1 and the stepping continues next frame.
                aux = 0;
                for (int c = 0; c < mapPoints.length; c++) {
                    if (mapPoints[c][8] != mapPoints[c][2] || mapPoints[c][9] != mapPoints[c][3]) {
                        aux = 1;
                        break;
                    }
                }
                break;
            case 2:
                for (int c = 0; c < mapPoints.length; c++) {
                    if (Math.abs(mapPoints[c][8]-mapPoints[c][0]) < Math.abs(mapPoints[c][6])) {
                        mapPoints[c][8] = mapPoints[c][0];
                    } else {
                        mapPoints[c][8] += mapPoints[c][6];
                    }
                    if (Math.abs(mapPoints[c][9]-mapPoints[c][1]) < Math.abs(mapPoints[c][7])) {
                        mapPoints[c][9] = mapPoints[c][1];
                    } else {
                        mapPoints[c][9] += mapPoints[c][7];
                    }
                }
                // Mode 2 ends at 127, the idle value, rather than 0.
                aux = 127;
                for (int c = 0; c < mapPoints.length; c++) {
                    if (mapPoints[c][8] != mapPoints[c][0] || mapPoints[c][9] != mapPoints[c][1]) {
                        aux = 2;
                        break;
                    }
                }
                break;
        }
    }

    private void paintGame(Graphics g) {
        paintBackground(g);
        g.drawImage(footerImage, 2, gameHeight - 32, 0);
        if (gameOver2) {
            // Gauge: badges fill in step by step as the counter rises.
            bossWaitFrames++;
            // The gauge is capped at its last threshold. Badges step 4 px leftward from
            // gameWidth/3 (80 at width 240), so the fifteenth badge lands at x 4.
            if (bossWaitFrames >= 75) {
                bossWaitFrames = 75;
            }
            if (bossWaitFrames > 5) {
                g.drawImage(bossBadgeImages[0], gameWidth / 3 - 16, gameHeight - 18, 0);
            }
            if (bossWaitFrames > 10) {
                g.drawImage(bossBadgeImages[0], gameWidth / 3 - 20, gameHeight - 18, 0);
            }
            if (bossWaitFrames > 15) {
                g.drawImage(bossBadgeImages[0], gameWidth / 3 - 24, gameHeight - 18, 0);
            }
            if (bossWaitFrames > 20) {
                g.drawImage(bossBadgeImages[0], gameWidth / 3 - 28, gameHeight - 18, 0);
            }
            if (bossWaitFrames >= 25) {
                g.drawImage(bossBadgeImages[0], gameWidth / 3 - 32, gameHeight - 18, 0);
                g.drawImage(crownImage, gameWidth / 3 - 34, gameHeight - 28, 0);
                boostHeld = true;
            } 
            if (bossWaitFrames > 30) {
                g.drawImage(bossBadgeImages[1], gameWidth / 3 - 38, gameHeight - 18, 0);
            }
            if (bossWaitFrames > 35) {
                g.drawImage(bossBadgeImages[1], gameWidth / 3 - 42, gameHeight - 18, 0);
            }
            if (bossWaitFrames > 40) {
                g.drawImage(bossBadgeImages[1], gameWidth / 3 - 46, gameHeight - 18, 0);
            }
            if (bossWaitFrames > 45) {
                g.drawImage(bossBadgeImages[1], gameWidth / 3 - 50, gameHeight - 18, 0);
            }
            if (bossWaitFrames >= 50) {
                // This block runs after the 25-frame block in the same paint, so from frame 50 on
                // boostHeld is set there and cleared here on every frame. Keep the threshold
                // blocks in ascending order.
                g.drawImage(bossBadgeImages[1], gameWidth / 3 - 54, gameHeight - 18, 0);
                g.drawImage(crownImage, gameWidth / 3 - 56, gameHeight - 30, 0);
                bossMidReady = true;
                boostHeld = false;
            }
            if (bossWaitFrames > 55) {
                g.drawImage(bossBadgeImages[2], gameWidth / 3 - 60, gameHeight - 18, 0);
            }
            if (bossWaitFrames > 60) {
                g.drawImage(bossBadgeImages[2], gameWidth / 3 - 64, gameHeight - 18, 0);
            }
            if (bossWaitFrames > 65) {
                g.drawImage(bossBadgeImages[2], gameWidth / 3 - 68, gameHeight - 18, 0);
            }
            if (bossWaitFrames > 70) {
                g.drawImage(bossBadgeImages[2], gameWidth / 3 - 72, gameHeight - 18, 0);
            }
            // The counter is clamped at 75, so while gameOver2 holds this block repeats every
            // frame and leaves only bannerShown2 set among the three flags.
            if (bossWaitFrames >= 75) {
                g.drawImage(bossBadgeImages[2], gameWidth / 3 - 76, gameHeight - 18, 0);
                g.drawImage(crownImage, gameWidth / 3 - 78, gameHeight - 32, 0);
                bannerShown2 = true;
                boostHeld = false;
                bossMidReady = false;
            }
        } else {
            // Leaving the gameOver2 state restarts the gauge from empty. The flags it set are not
            // cleared here.
            bossWaitFrames = 0;
        }
        for (int fq = 9; fq >= 0; fq -= 1) {
            if (itemState[effectType[fq]] == 1) {
                for (int i=0; i<itemImages.length; i++) {
                    itemImages[i] = loadImage(itemImages[i], new StringBuffer().append("/item").append(i).append(".png").toString());
                }
                itemBarImage = loadImage(itemBarImage, "/itemd.png");
                // The hold time depends on item type, and one cooldown counter serves every active
                // slot. Type 0 adds 1 per frame, type 1 adds 6, and type n adds 2n. Type 1
                // therefore expires on its 34th frame (6 × 34 = 204 > 200).
                if (effectType[fq] == 0) cooldown += effectType[fq] + 1;
                else if (effectType[fq] == 1) cooldown += effectType[fq] * 6;
                else cooldown += effectType[fq] * 2;
                if (cooldown < 201) {
                    // The item blinks in an 8-frame cycle: shown 4 frames, hidden 4.
                    if (frameTick % 8 < 4) {
                        g.drawImage(itemBarImage, 0, gameHeight - 20, Graphics.BOTTOM|Graphics.LEFT);
                        g.drawImage(itemImages[effectType[fq]], gameWidth >> 1, gameHeight - 20 - itemBarImage.getHeight() / 2, Graphics.VCENTER|Graphics.HCENTER);
                    }
                } else {
                    cooldown = 0;
                    // State 2 marks the item as used up, so this loop no longer picks it.
                    itemState[effectType[fq]] = 2;
                }
            }
        }
        updateTweens();
        if (animIndex > 0 && animIndex < 10 && animIndex % 2 == 0) {
            switch (bgTheme) {
                case 0:
                    g.setColor(0xcdf3fa);
                    break;
                case 1:
                    g.setColor(0xCFFFAC);
                    break;
                case 2:
                    g.setColor(0xfcf18f);
                    break;
            }
            g.fillRect(0, 0, gameWidth, gameHeight);
            g.setColor(0xffffff);
        }
        drawEffectsBack(g);
        if (patternDone) {
            if (player2.health < 0 && player2.active) {
                player2.active = false;
                setBossPhase(player2.phase);
                // All bullets are removed the moment the current sprite is defeated.
                for (int i=0; i<100; i++) {
                    bulletAlive[i] = false;
                }
            }
            if (player2.active) {
                Player2.draw(player2, g);
                for (int i=0; i<100; i++) {
                    if (flashActive[i]) {
                        if (flashStep < 18) {
                            flashStep += 1;
                            drawSmallFrame(g, flashStep, flashX[i], flashY[i]);
                        } else {
                            flashStep = 0;
                            flashActive[i] = false;
                        }
                    }
                }
            } else {
                if (Player2.drawDefeat(player2, g)) {
                    // The next sprite in the sequence starts where the defeated one stood. After
                    // the last sprite the end-of-stage exit sequence begins instead.
                    if (currentIndex < sprites.length-1) {
                        player2 = sprites[++currentIndex];
                        player2.active = true;
                        player2.x = sprites[currentIndex-1].x;
                        player2.y = sprites[currentIndex-1].y;

                        switch (player2.type) {
                            // A type 4 sprite sends the map points back to their origins, through
                            // updateTweens mode 2.
                            case 4:
                                aux = 2;
                                break;
                        }
                    } else {
                        patternDone = false;
                        confirmShown = true;
                        selectY = 100;
                    }
                }
            }
        }
        drawEffectsFront(g);
        drawEntities(g);
        drawGameFrame(g);
        drawEffects(g);
        drawEffects2(g);
        g.drawImage(bgImage,0,0,0);
        g.setColor(0x670100);
        // The dark red bar covers lost lives, growing leftward from x 80 at 15 px per life.
        // Example: with bulletLimit 5 and lives 3, it fills x 50 to 80 (width 30).
        g.fillRect(80+(lives-bulletLimit)*15, 3, -(lives-bulletLimit)*15, 7);
        drawText(g, 0, new StringBuffer().append(score).toString(), 100, 3);
        drawText(g, 1, new StringBuffer().append(coins).toString(), 216, 8);
        if (patternDone) {
            if (player2.active) {
                bossImages[0] = loadImage(bossImages[0],"/bosst0.png");
                bossImages[1] = loadImage(bossImages[1],"/bosst1.png");
                // The boss title blinks for 40 frames. Its images are dropped whenever no boss is
                // active, so they reload on the next appearance.
                if (bossTimer < 40) {
                    bossTimer += 1;
                    if (frameTick % 8 < 4) {
                        g.drawImage(bossImages[0], 0, gameHeight >> 1, Graphics.BOTTOM|Graphics.LEFT);
                         g.drawImage(bossImages[1], gameWidth >> 1, (gameHeight >> 1) - bossImages[0].getHeight() / 2, Graphics.VCENTER|Graphics.HCENTER);
                    }
                }
            } else {
                bossTimer = 0;
                bossImages[0] = bossImages[1] = null;
            }
        } else {
            bossTimer = 0;
            bossImages[0] = bossImages[1] = null;
        }
        paintGameOver(g);
        if (confirmShown) {
            if (selectY > 0) selectY -= 1;
            // Once selectY drops below 70 the player rises faster each frame: 1 px at selectY 60,
            // 7 px at 0.
            if (selectY < 70) {
                if (playerY + 10 > 0)
                    playerY -= (70 - selectY) / 10;
            }
            // The exit fires when the countdown ends or the player has left the top of the screen,
            // whichever comes first. Levels below 4 go to state 5. Level 4 and above runs the
            // closing sequence into state 13.
            if (selectY <= 0 || playerY + 10 < 0) {
                if (level < 4) {
                    setState((byte)5);
                } else {
                    insertHighScore();
                    loadStageContent(false, 5);
                    loadResources(2, false, 999);
                    hasStarted = false;
                    boxHidden = true;
                    stopMusic();
                    startMusic();
                    loadStageContent(true, level+1);
                    contentTop = baseY2+lineHeight;
                    menuLines = wrapText(dialogLines[dialogCount], 100);
                    setState((byte)13);
                }
            }
        }
        if (state == 8) {
            drawMenu(g);
        }
    }

    private void paintTutorial(Graphics g) {
        // This counter is the progress bar step, advanced once per frame. It is set back to -1 on
        // each stage change so the next frame draws step 0. The bar is 160 px wide from x 46, so
        // step 16 shows it full; step 4 shows 40 px.
        loadProgress += 1;
        g.setColor(0);
        g.fillRect(0, 0, gameWidth, gameHeight);
        g.drawImage(helpImages[0], gameWidth>>1, gameHeight>>1, 3);
        g.drawImage(helpImages[4], 5, (gameHeight>>1) - (helpImages[0].getHeight()/4), 0);
        g.drawImage(helpImages[4], 92, (gameHeight>>1) + (helpImages[0].getHeight()/4)-2, 36);
        g.drawImage(helpImages[5], gameWidth>>1, gameHeight>>1, 3);
        g.setColor(0x000000);
        // Covers the part of the progress bar that is not loaded yet.
        g.fillRect(46+(loadProgress*10), (gameHeight>>1)+7, 160-(loadProgress*10), 6);
        g.setFont(font);
        drawOutlinedText(g, "游戏教程", (gameWidth>>1)+helpImages[0].getHeight(), 5, 0x4D7C86, 0, g.TOP | g.HCENTER);
        g.setColor(0x4D7C86);
        for (int i=0; i<menuLines.length; i++) {
            g.drawString(menuLines[i], 10, helpImages[0].getHeight()+(i+1)*lineHeight+5, 0);
        }
        switch (introStage) {
            case 0:
                loadResources(0, false, 999);
                loadResources(2, false, 999);
                loadProgress = -1;
                introStage += 1;
                break;
            case 1:
                // Stays in this stage, calling once per frame, until loadResources reports the
                // group finished.
                if (loadResources(1, true, loadProgress)) {
                    loadProgress = -1;
                    introStage += 1;
                }
                break;
            case 2:
                if (loadResources(2, true, loadProgress)) {
                    stopMusic();
                    startMusic();
                    // Only level 1 resets score, coins, theme and items, so later levels carry
                    // them over.
                    if (level == 1) {
                        hasStarted = true;
                        score = 0;
                        coins = 3;
                        bgTheme = 0;
                        difficulty = 1;
                        comboCount = 0;
                        // This loop indexes itemState by enemyAlive's length, so itemState must be
                        // at least that long.
                        for (int i=0; i<enemyAlive.length; i++) {
                            enemyAlive[i] = false;
                            enemyY[i] = gameHeight + spawnOffset;
                            itemState[i] = 0;
                            cooldown = 0;
                        }
                    }
                    lives = bulletLimit;
                    resetFlags();
                    hasStarted2 = true;
                    hitCount = 0;
                    countdown = 60;
                    hurtTimer = 20;
                    attackCooldown = 20;
                    playerX = (gameWidth >> 1);
                    playerY = (gameHeight + 20);

                    paintPending = false;
                    frameTick = 0;
                    bulletIndex = 0;
                    // A two-layer background uses cursorPos 4, a single layer uses 2.
                    if (stageImages.length > 1) cursorPos = 4;
                    else cursorPos = 2;

                    // A negative aux makes the next updateTweens call snap all map points to their
                    // origins.
                    aux = -1;
                    patternDone = false;

                    confirmShown = false;
                    for (int i=0; i<bannerShown.length; i++) {
                        bannerShown[i] = false;
                    }
                    // The fixed counts here (100, 20, 10) require each array to have at least that
                    // many slots.
                    for (int i = 0; i<100; i++) {
                        bulletActive[i] = false;
                    }
                    for (int i=0; i<20; i++) {
                        bulletFlags[i] = false;
                        effectAge[i] = 99;
                        slotVariant[i] = 99;
                    }
                    for (int i=0; i<100; i++) {
                        bulletAlive[i] = false;
                    }
                    for (int i=0; i<10; i++) {
                        effectActive[i] = false;
                    }
                    loadProgress = -1;
                    setState((byte)3);
                    // Frees the tutorial images except index 0, which the help and about screens
                    // reuse.
                    for (int i=1; i<helpImages.length; i++) {
                        helpImages[i] = null;
                    }
                }
                break;
        }
    }

    private void drawBottomBar(Graphics g, String i, String j) {
        // An empty first label clips the bar to its right part from x 168. An empty second label
        // keeps only the left 72 px. Both labels show the whole bar. The anchor 36 is BOTTOM|LEFT.
        if (i.equals("")) {
            g.setClip(168, gameHeight-menuImages[5].getHeight(), gameWidth, gameHeight-menuImages[5].getHeight());
            g.drawImage(menuImages[5], 0, gameHeight, 36);
        } else {
            if (j.equals("")) {
                g.setClip(0, gameHeight-menuImages[5].getHeight(), 72, gameHeight-menuImages[5].getHeight());
                g.drawImage(menuImages[5], 0, gameHeight, 36);
            } else {
                g.setClip(0, gameHeight-menuImages[5].getHeight(), gameWidth, gameHeight-menuImages[5].getHeight());
                g.drawImage(menuImages[5], 0, gameHeight, 36);
            }
        }
        g.setClip(0, 0, gameWidth, gameHeight);
    }

    private void drawPanel(Graphics g, int wi, int h1, int i, int j, boolean isDialog) {
        if (isDialog) {
            g.drawImage(backgroundImages[0], 0, 0, 20);
        }
        g.setClip(0, h1, i, j);
        // Tiles 60×10 images over the area and adds one extra row and column, which the clip
        // trims. Example: a height of 45 gives 5 rows.
        for (int k=0; k<j/10+1; k++) {
            for (int l=0; l<i/60+1; l++) {
                g.drawImage(backgroundImage, 0+l*60, h1+k*10, 20);
            }
        }
        g.setClip(0, 0, gameWidth, gameHeight);
    }


    private void paintHelp(Graphics g) {
        if (helpImages[0] == null) helpImages[0] = loadImage(helpImages[0], "/tui0.png");
        g.setColor(0);
        g.fillRect(0, 0, gameWidth, gameHeight);
        // The same image is drawn three times under different clips to build the top, bottom and
        // middle pieces of the frame.
        g.setClip(0,16,gameWidth,115);
        g.drawImage(helpImages[0], 0, 16, 0);
        g.setClip(0,gameHeight-18-99,gameWidth,gameHeight);
        g.drawImage(helpImages[0], 0, gameHeight-18, 36);
        g.setClip(0,115,gameWidth,88);
        g.drawImage(helpImages[0], gameWidth>>1, gameHeight>>1, 3);
        g.setClip(0,0,gameWidth,gameHeight);
        drawOutlinedText(g, "帮助", gameWidth >> 1, 30, 0xffffff, 0x000000,Graphics.TOP|Graphics.HCENTER);

        g.setFont(font);
        g.setClip(0,80,gameWidth,150);

        // Help text scrolls by messageTimer inside the clipped area.
        for (int i=0; i<menuLines.length; i++) {
            drawOutlinedText(g, menuLines[i], 10, 87+(i*lineHeight)-messageTimer, 0xffffff, 0x000000, 0);
        }
        if (arrowImage == null) arrowImage = loadImage(arrowImage, "/jian.png");
            // Each clip shows half of the arrow image: the top half at y 60 and the bottom half at
            // y 230.
            g.setClip( (gameWidth-arrowImage.getWidth())/2, 60, arrowImage.getWidth()+1,arrowImage.getHeight()/2);
        g.drawImage(arrowImage, gameWidth/2, 60, Graphics.TOP| Graphics.HCENTER);
            g.setClip( (gameWidth-arrowImage.getWidth())/2, 230+arrowImage.getHeight()/2, arrowImage.getWidth()+1,arrowImage.getHeight()/2);
        g.drawImage(arrowImage, gameWidth/2, 230, Graphics.TOP| Graphics.HCENTER);

        drawBottomBar(g, "", "返回");
    }

    private void paintAbout(Graphics g) {
        if (helpImages[0] == null) helpImages[0] = loadImage(helpImages[0], "/tui0.png");
        g.setColor(0);
        g.fillRect(0, 0, gameWidth, gameHeight);
        g.setClip(0,16,gameWidth,115);
        g.drawImage(helpImages[0], 0, 16, 0);
        g.setClip(0,gameHeight-18-99,gameWidth,gameHeight);
        g.drawImage(helpImages[0], 0, gameHeight-18, 36);
        g.setClip(0,115,gameWidth,88);
        g.drawImage(helpImages[0], gameWidth>>1, gameHeight>>1, 3);
        g.setClip(0,0,gameWidth,gameHeight);
        drawOutlinedText(g, "关于", gameWidth >> 1, 30, 0xffffff, 0x000000,Graphics.TOP|Graphics.HCENTER);

        g.setFont(font);

        for (int i=0; i<menuLines.length; i++) {
            drawOutlinedText(g, menuLines[i], 10, 90+(i*lineHeight), 0xffffff, 0x000000, 0);
        }
        drawBottomBar(g, "", "返回");
    }

    private void paintBackground(Graphics g) {
        // Shake offset while animIndex runs from 1 to 9.
         if (animIndex > 0 && animIndex < 10) {
            // Shakes the background sideways, alternating -2 and +4 px on odd and even frames.
            if (animIndex % 2 == 0) {
                creditIndex = -2;
            } else {
                creditIndex = 0+4;
            }
        } else {
            creditIndex = 0;
        }
        if (level == 4) {
            // Each layer is drawn twice, one period apart, so the scroll wraps without a gap.
            // Level 4's base layer moves at half speed. Example: with period 301 (rewardIds[0] =
            // 300) and bulletIndex 650, it draws at 24 and -276.
            g.drawImage(stageImages[0], 0+creditIndex, (bulletIndex/2) % (rewardIds[0]+1), 20);
            g.drawImage(stageImages[0], 0+creditIndex, (bulletIndex/2) % (rewardIds[0]+1) - rewardIds[0], 20);
            if (stageImages.length > 1) {
                g.drawImage(stageImages[1], 0+creditIndex, bulletIndex % (rewardIds[1]+1), 20);
                g.drawImage(stageImages[1], 0+creditIndex, bulletIndex % (rewardIds[1]+1) - rewardIds[1], 20);
            }
        } else {
            g.drawImage(stageImages[0], 0+creditIndex, bulletIndex % (rewardIds[0]+1), 20);
            g.drawImage(stageImages[0], 0+creditIndex, bulletIndex % (rewardIds[0]+1) - rewardIds[0], 20);
        }
    }

    private void paintGameOver(Graphics g) {
        if (lives <= 0) {
            for (int i=0; i<gameOverImages.length; i++) {
                gameOverImages[i] = loadImage(gameOverImages[i], new StringBuffer().append("/gameover_").append(i).append(".png").toString());
            }
            // The panel appears only 18 frames after lives reach 0. gameOverTimer keeps counting
            // after that.
            if (gameOverTimer >= 18) {
                // Centres the panel vertically around the lines, 2 px of spacing each. Example: 3
                // lines with a 16 px font give top 114 and height 74.
                drawPanel(g, 0, ((gameHeight-(menuLines.length*(font.getHeight()+2))-18)>>1)-10, gameWidth, ((menuLines.length*(font.getHeight()+2)))+20, false);
                gameOverText = "游戏失败！";
                g.setFont(font);

                for (int i=0; i<menuLines.length; i++) {
                    if (i == gameOverSelection && i != 0) g.setColor(0xff0000);
                    drawOutlinedText(g, menuLines[i], gameWidth>>1, ((gameHeight-(menuLines.length*font.getHeight())-18)>>1)+(i*font.getHeight()), 0xffffff, 0x000000,Graphics.TOP|Graphics.HCENTER);
                }
                drawBottomBar(g, "确定", "");
            }
            gameOverTimer += 1;
        }
    }

}
