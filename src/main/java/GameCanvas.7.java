import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// In-game drawing of the hero, wingmen, bullets and effects, plus bullet collision and life handling.
public final class GameCanvas extends Canvas implements Runnable {

    private String portalUrl = "http://portal.example/gamecms/go/jpgd";

    private int restartCountdown = 3;
    private int messageTicks;
    private long timeStamp;
    private int elapsedTicks;
    private boolean timerRunning;
    private String message;
    /**
     * Default screen size. It is used for centering, clip resets, wrapping and the bomb reach.
     */
    private static short screenWidth = 240;
    private static short screenHeight = 320;
    public int mode;
    private int heroFrame;
    private Player2 player;
    private int frameCount;
    public byte screenState;

    /* hero frames: body, then two engine flame frames */
    private Image[] heroImages;
    private Image[][] bulletImages;
    private Image[] poweredShotImages;
    private Image[] altPoweredShotImages;
    private Image[] hitEffectImages;
    private Image[] fontImages;

    private int bombEndDelay;
    private boolean[] skillActive;
    private int wingmanSpacing;
    private int wingmanHealth;
    private boolean[] wingmanActive;
    private int[] wingmanX;
    private int[] wingmanY;
    private int[] wingmanHealthLeft;
    private int wingmanMode;
    private Image wingmanImage;
    private Image[] bombImages;
    private Image[] altBombImages;
    private Image[] altWingmanImages;
    private boolean[] wingmanExploding;
    private int wingmanExplosionFrame;
    private int heroX;
    private int heroY;

    /* graphics style: 0 or 1 */
    public int style;

    private boolean heroActive;
    private int deathFrame;
    private int fireDelay;
    private int invincibleTicks;
    private int lives;
    private int startLives;
    private int wingmanStock;
    private boolean showHitEffect;
    private int hitEffectX;
    private int hitEffectY;
    private int wingmanFormation;
    private int weaponLevel;

    /* bullet pool; positions are stored multiplied by 10 */
    private boolean[] bulletActive;
    private int[] bulletType;
    private int[] bulletX;
    private int[] bulletY;
    private int[] bulletDx;
    private int[] bulletDy;
    private int[] bulletWidth;
    private int[] bulletHeight;
    private int[] bulletImage;
    private int halfFireDelay;
    private int[] bulletTransform;

    private boolean heroTurningLeft;
    private boolean heroTurningRight;
    private boolean showFlame;
    private static Image[] explosionImages = new Image[6];
    private static Image[] sparkImages = new Image[6];

    /* enemy pool */
    private boolean[] enemyActive;
    private int[] enemyX;
    private int[] enemyY;
    private int[] enemyWidth;
    private int[] enemyHeight;
    private int[] enemyHealth;
    private boolean[] enemyHit;

    private boolean respawnPending;
    private String[] messageLines;
    private int moveTicks;
    private boolean smallPowerUp;
    private boolean mediumPowerUp;
    private boolean largePowerUp;
    private int hitEffectFrame;
    private int animTicker;
    private int charWidth;
    /**
     * Lives taken per hit while more than one life remains.
     */
    private int lifeCost;

    /* half width and half height of the player's hit box, per player size */
    private final short[][] playerHitBox;

    private int[] impactX;
    private int[] impactY;
    private boolean[] impactShown;

    /* bomb blast positions as x, y pairs */
    private int[] bombPositions;
    /**
     * The current image index of each bomb blast, 0 to 3.
     */
    private int[] bombFrame;
    private boolean[] bombDone;
    /**
     * The next blast in the chain to start. It can run one past the last slot.
     */
    private int bombIndex;

    private void drawGameFrame(Graphics g) {
        if (this.heroActive) {
            for (int slot = 0; slot < this.wingmanActive.length; ++slot) {
                if (this.wingmanActive[slot]) {
                    if (this.style == 0) {
                        g.drawImage(this.wingmanImage, this.wingmanX[slot], this.wingmanY[slot], 3);
                    } else {
                        ++this.animTicker;
                        if (this.animTicker >= 30) {
                            this.animTicker = 0;
                        }

                        // The alternate wingman sprite cycles through three images, each shown for
                        // a third of a 30-tick cycle.
                        if (this.animTicker >= 0 && this.animTicker <= 10) {
                            g.drawImage(this.altWingmanImages[0], this.wingmanX[slot], this.wingmanY[slot], 0);
                        } else if (this.animTicker > 10 && this.animTicker <= 20) {
                            g.drawImage(this.altWingmanImages[1], this.wingmanX[slot], this.wingmanY[slot], 0);
                        } else if (this.animTicker > 20 && this.animTicker <= 30) {
                            g.drawImage(this.altWingmanImages[2], this.wingmanX[slot], this.wingmanY[slot], 0);
                        }
                    }
                } else if (this.wingmanExploding[slot]) {
                    // A single explosion counter is shared by all wingman slots.
                    if (this.wingmanExplosionFrame >= 6) {
                        this.wingmanExploding[slot] = false;
                        this.wingmanExplosionFrame = 0;
                        break;
                    }

                    ++this.wingmanExplosionFrame;
                    drawExplosion(g, 6, this.wingmanX[slot], this.wingmanY[slot]);
                }
            }

            // While invincible the hero is drawn only on ticks divisible by 3, which makes it
            // blink. No flame is drawn then.
            if (this.invincibleTicks > 0 && this.invincibleTicks % 3 == 0) {
                if (this.heroTurningLeft) {
                    g.drawImage(this.heroImages[0], this.heroX, this.heroY, 3);
                } else if (this.heroTurningRight) {
                    g.drawImage(this.heroImages[0], this.heroX, this.heroY, 3);
                } else {
                    g.drawImage(this.heroImages[0], this.heroX, this.heroY, 3);
                }
            } else if (this.invincibleTicks <= 0) {
                if (!this.heroTurningLeft && !this.heroTurningRight) {
                }

                g.drawImage(this.heroImages[0], this.heroX, this.heroY, 3);
                // The flame shows only after more than 5 move ticks. It alternates between two
                // frames every 10 ticks and is drawn 6 pixels below the hero.
                if (this.showFlame && this.moveTicks > 5) {
                    ++this.animTicker;
                    if (this.animTicker >= 20) {
                        this.animTicker = 0;
                    }

                    if (this.animTicker >= 0 && this.animTicker <= 10) {
                        g.drawImage(this.heroImages[1], this.heroX, this.heroY + 6, 3);
                    } else if (this.animTicker > 10 && this.animTicker <= 20) {
                        g.drawImage(this.heroImages[2], this.heroX, this.heroY + 6, 3);
                    }
                }
            }

            if (this.showHitEffect) {
                if (this.hitEffectFrame < 15) {
                    // The hit effect lasts 15 frames, three per image, so heroImages-sized lookups
                    // stay within images 0 to 4.
                    g.drawImage(this.hitEffectImages[this.hitEffectFrame / 3], this.hitEffectX, this.hitEffectY, 3);
                    ++this.hitEffectFrame;
                } else {
                    this.showHitEffect = false;
                    this.hitEffectFrame = 0;
                }
            }

        } else {
            // When the restart countdown reaches zero, the timer, message ticks and lives go back
            // to their starting values.
            if (0 == this.restartCountdown) {
                this.elapsedTicks = 0;
                this.timerRunning = false;
                this.messageTicks = 0;
                this.lives = this.startLives;
            }

            // The death sequence runs 40 frames. In the first 6 frames the explosion plays while
            // the hero drifts 2 pixels up and 1 right per frame. After that it falls faster each
            // frame: frame 6 moves 5 pixels, frame 7 moves 6, and so on.
            if (this.deathFrame < 40) {
                g.drawImage(this.heroImages[0], this.heroX, this.heroY, 3);
                if (this.deathFrame < 6) {
                    drawExplosion(g, this.deathFrame, this.heroX, this.heroY);
                    this.heroY -= 2;
                    ++this.heroX;
                } else {
                    this.heroY += this.deathFrame - 1;
                }

                ++this.deathFrame;
            } else if (this.lives > 0) {
                // respawn the hero below the screen
                this.heroActive = true;
                this.respawnPending = false;
                this.deathFrame = 0;
                // Each respawn adds 3 to the wingman stock. The hero is placed centered 20 pixels
                // below the bottom edge, at 120, 340 on a 240 by 320 screen.
                this.wingmanStock += 3;
                this.invincibleTicks = 60;
                this.fireDelay = 20;
                // Half the fire delay is kept ready: 20 gives 10.
                this.halfFireDelay = this.fireDelay >> 1;
                this.heroX = screenWidth / 2;
                this.heroY = screenHeight + 20;
                this.heroFrame = 0;
                this.wingmanFormation = 0;
                this.weaponLevel = 1;
            }

        }
    }

    /**
     * Draws text with a bitmap font; each character is clipped out of a strip indexed by its code.
     */
    private void drawText(Graphics g, int font, String text, int x, int y) {
        for (int pos = 0; pos < text.length(); ++pos) {
            String character = text.substring(pos, pos + 1);
            // The hash of a one-character String equals that character's code.
            int code = character.hashCode();
            int charX = pos * this.charWidth + x;
            int charY = y;
            int glyph = code - 32;
            if (font == 0) {
                this.charWidth = 9;
                g.setClip(charX - 98, charY + 18, this.charWidth, this.fontImages[0].getHeight());
                // The strip is shifted so that only the wanted cell falls inside the clip. Cell
                // index glyph - 16 equals code - 48, so the digit 5 is cell 5: a shift of 45
                // pixels with 9-pixel characters.
                g.drawImage(this.fontImages[0], charX - (glyph - 16) * this.charWidth - 98, charY + 18, 20);
            }

            if (font == 1) {
                this.charWidth = 13;
                g.setClip(charX + 5, charY, this.charWidth, this.fontImages[1].getHeight());
                g.drawImage(this.fontImages[1], charX - (glyph - 16) * this.charWidth + 5, charY, 20);
            }
        }

        // The clip is restored to the full screen so later drawing is not cut to the last
        // character.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void drawExplosion(Graphics g, int tag, int x, int y) {
        // Each image is shown for three tag values within a cycle of 21. The callers here pass 0
        // to 6: tags 0 to 2 draw the first explosion image, 3 to 5 the first spark and 6 the
        // second spark.
        if (tag % 21 < 3) {
            g.drawImage(explosionImages[0], x, y, 3);
        } else if (tag % 21 < 6) {
            g.drawImage(sparkImages[0], x, y, 3);
        } else if (tag % 21 < 9) {
            g.drawImage(sparkImages[1], x, y, 3);
        } else if (tag % 21 < 12) {
            g.drawImage(explosionImages[1], x, y, 3);
        } else if (tag % 21 < 15) {
            g.drawImage(explosionImages[2], x, y, 3);
        } else if (tag % 21 < 18) {
            g.drawImage(explosionImages[3], x, y, 3);
        } else if (tag % 21 < 21) {
            g.drawImage(explosionImages[4], x, y, 3);
        }

    }

    /**
     * Tag 0 to 17 shows each of six explosion images for three frames. Any other tag draws
     * nothing.
     */
    private static void drawBurst(Graphics g, int tag, int x, int y) {
        if (tag >= 0 && tag < 18) {
            g.drawImage(explosionImages[tag / 3], x, y, 3);
        }

    }

    /**
     * Wingmen are launched only in formation 0 with mode 1, and never while a skill in slot 1 or 2
     * is active. Each launch uses one stock.
     */
    private void spawnWingmen() {
        if (this.wingmanStock > 0 && this.heroActive && !this.skillActive[1] && !this.skillActive[2]) {
            switch (this.wingmanFormation) {
                case 0:
                    if (this.wingmanMode == 1) {
                        for (int slot = 0; slot < this.wingmanActive.length; ++slot) {
                            this.wingmanActive[slot] = true;
                            this.wingmanY[slot] = screenHeight + this.wingmanSpacing;
                        }

                        // The outer pair starts with 5 less health than the inner pair.
                        this.wingmanHealthLeft[0] = this.wingmanHealth - 5;
                        this.wingmanHealthLeft[1] = this.wingmanHealth;
                        this.wingmanHealthLeft[2] = this.wingmanHealth;
                        this.wingmanHealthLeft[3] = this.wingmanHealth - 5;
                        // With a spacing of 20 on a 240-wide screen the wingmen start at x 20, 40,
                        // 140 and 160. They begin at y 340, below the screen.
                        this.wingmanX[0] = this.wingmanSpacing;
                        this.wingmanX[1] = this.wingmanSpacing << 1;
                        this.wingmanX[2] = this.wingmanSpacing + screenWidth / 2;
                        this.wingmanX[3] = (this.wingmanSpacing << 1) + screenWidth / 2;
                        --this.wingmanStock;
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Does nothing while invincible. With more than one life, lifeCost lives are taken, the weapon
     * drops one level but not below 1, and 60 ticks of invincibility begin. Otherwise the last
     * life is taken, the hero is deactivated, all wingmen are cleared and the end message is
     * wrapped for display.
     */
    private void checkHeroDeath() {
        if (this.invincibleTicks <= 0) {
            if (this.lives > 1) {
                this.lives -= this.lifeCost;
                if (this.weaponLevel > 1) {
                    --this.weaponLevel;
                }

                this.invincibleTicks = 60;
                this.showHitEffect = true;
            } else {
                --this.lives;
                this.heroActive = false;

                for (int slot = 0; slot < this.wingmanActive.length; ++slot) {
                    this.wingmanActive[slot] = false;
                }

                this.messageTicks = 0;
                this.message = "游戏失败！";
                this.messageLines = wrapText(this.message, screenWidth - 50);
            }

        }
    }

    /**
     * Takes the first free slot of the 100-slot pool. If the pool is full, or the hero is
     * inactive, the bullet is dropped without notice. x and y are given in pixels and stored times
     * ten, so x = 120 is stored as 1200.
     */
    private void addBullet(int type, int dx, int dy, int x, int y, int width, int height, int image, int transform) {
        if (this.heroActive) {
            for (int slot = 0; slot < 100; ++slot) {
                if (!this.bulletActive[slot]) {
                    this.bulletActive[slot] = true;
                    this.bulletType[slot] = type;
                    this.bulletDx[slot] = dx;
                    this.bulletDy[slot] = dy;
                    this.bulletX[slot] = x * 10;
                    this.bulletY[slot] = y * 10;
                    this.bulletWidth[slot] = width;
                    this.bulletHeight[slot] = height;
                    this.bulletImage[slot] = image;
                    this.bulletTransform[slot] = transform;
                    return;
                }
            }

        }
    }

    /**
     * Resolves bullet hits against enemies and the player, then draws the bullets and bomb blasts.
     */
    private void updateBullets(Graphics g) {
        // This flag is cleared at the start of each pass and set again only while a type 5 bullet
        // is active. spawnWingmen reads it, so wingmen stay held back for as long as a beam
        // exists.
        this.skillActive[2] = false;

        for (int shot = 0; shot < 100; ++shot) {
            if (this.bulletActive[shot]) {
                switch (this.bulletType[shot]) {
                    case 0:
                    case 1:
                    case 2:
                    case 10:
                    case 11:
                    case 12:
                        // A bullet is kept while it is no higher than 10 pixels above the top edge
                        // and its x lies between 0 and screenWidth. Otherwise its slot is freed.
                        if (this.bulletY[shot] / 10 >= -10 && this.bulletX[shot] / 10 >= 0 && this.bulletX[shot] / 10 <= screenWidth) {
                            for (int enemy = 0; enemy < 20; ++enemy) {
                                // Positions are stored times ten, so they are divided by 10 to get
                                // pixels. The box is half the enemy's size plus the bullet's full
                                // size. For example, an enemy 20 wide and a bullet 4 wide hit when
                                // the x distance is 14 pixels or less.
                                if (this.enemyActive[enemy] && Math.abs(this.bulletX[shot] / 10 - this.enemyX[enemy]) <= (this.enemyWidth[enemy] >> 1) + this.bulletWidth[shot]
                                        && Math.abs(this.bulletY[shot] / 10 - this.enemyY[enemy]) <= (this.enemyHeight[enemy] >> 1) + this.bulletHeight[shot]) {
                                    // The hit flash image comes from frameCount % 10: values 0 to
                                    // 2 pick image 0, 3 to 4 pick 1, 5 to 6 pick 2, 7 to 8 pick 3,
                                    // and 9 picks 4. Anchor 33 is HCENTER | BOTTOM, so the flash
                                    // sits centered with its bottom edge on the enemy's position.
                                    if (this.frameCount % 10 > 8) {
                                        g.drawImage(this.hitEffectImages[4], this.enemyX[enemy], this.enemyY[enemy], 33);
                                    } else if (this.frameCount % 10 > 6) {
                                        g.drawImage(this.hitEffectImages[3], this.enemyX[enemy], this.enemyY[enemy], 33);
                                    } else if (this.frameCount % 10 > 4) {
                                        g.drawImage(this.hitEffectImages[2], this.enemyX[enemy], this.enemyY[enemy], 33);
                                    } else if (this.frameCount % 10 > 2) {
                                        g.drawImage(this.hitEffectImages[1], this.enemyX[enemy], this.enemyY[enemy], 33);
                                    } else {
                                        g.drawImage(this.hitEffectImages[0], this.enemyX[enemy], this.enemyY[enemy], 33);
                                    }

                                    // Health is checked before damage is applied. The hit that
                                    // takes an enemy to zero or below only lowers its health. The
                                    // slot is released on the next contact from any bullet, beam
                                    // or bomb.
                                    if (this.enemyHealth[enemy] <= 0) {
                                        this.releaseSlot(enemy);
                                    } else {
                                        this.enemyHit[enemy] = true;
                                        // Type 0 always deals 2. In style 0 other types deal 15,
                                        // plus a power-up bonus, plus a weapon-level bonus. For
                                        // example, a medium power-up at level 3 gives 15 + 25 + 25
                                        // = 65. Only the first power-up flag found, checked small,
                                        // medium then large, adds anything.
                                        if (this.bulletType[shot] == 0) {
                                            this.enemyHealth[enemy] -= 2;
                                        } else if (this.style == 0) {
                                            this.enemyHealth[enemy] -= 15;
                                            if (this.smallPowerUp) {
                                                this.enemyHealth[enemy] -= 15;
                                            } else if (this.mediumPowerUp) {
                                                this.enemyHealth[enemy] -= 25;
                                            } else if (this.largePowerUp) {
                                                this.enemyHealth[enemy] -= 30;
                                            }

                                            switch (this.weaponLevel) {
                                                case 1:
                                                    this.enemyHealth[enemy] -= 15;
                                                    break;
                                                case 2:
                                                    this.enemyHealth[enemy] -= 20;
                                                    break;
                                                case 3:
                                                    this.enemyHealth[enemy] -= 25;
                                                    break;
                                                case 4:
                                                    this.enemyHealth[enemy] -= 30;
                                                    break;
                                                case 5:
                                                    this.enemyHealth[enemy] -= 35;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else if (this.style == 1) {
                                            this.enemyHealth[enemy] -= 10;
                                            if (this.smallPowerUp) {
                                                this.enemyHealth[enemy] -= 11120;
                                            } else if (this.mediumPowerUp) {
                                                this.enemyHealth[enemy] -= 30;
                                            } else if (this.largePowerUp) {
                                                this.enemyHealth[enemy] -= 40;
                                            }

                                            switch (this.weaponLevel) {
                                                case 1:
                                                    this.enemyHealth[enemy] -= 10;
                                                    break;
                                                case 2:
                                                    this.enemyHealth[enemy] -= 15;
                                                    break;
                                                case 3:
                                                    this.enemyHealth[enemy] -= 20;
                                                    break;
                                                case 4:
                                                    this.enemyHealth[enemy] -= 25;
                                                    break;
                                                case 5:
                                                    this.enemyHealth[enemy] -= 30;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }

                                    // type 1 bullets pierce through enemies
                                    if (this.bulletType[shot] != 1) {
                                        this.bulletActive[shot] = false;
                                    }
                                }
                            }

                            // The hit box row is player.size - 1, so size counts from 1 and must
                            // not exceed the rows in playerHitBox.
                            if (this.player.active && Math.abs(this.bulletX[shot] / 10 - this.player.x) <= this.playerHitBox[this.player.size - 1][0] + this.bulletWidth[shot]
                                    && Math.abs(this.bulletY[shot] / 10 - this.player.y) <= this.playerHitBox[this.player.size - 1][1] + this.bulletHeight[shot]) {
                                this.impactShown[shot] = true;
                                this.impactX[shot] = this.bulletX[shot] / 10;
                                this.impactY[shot] = this.bulletY[shot] / 10;
                                // In style 0, damage to the player follows weapon level 1 to 5 (10
                                // to 30). Any other level deals nothing.
                                if (this.bulletType[shot] == 0) {
                                    Player2.damage(this.player, 2);
                                } else if (this.style == 1) {
                                    Player2.damage(this.player, 10);
                                } else {
                                    switch (this.weaponLevel) {
                                        case 1:
                                            Player2.damage(this.player, 10);
                                            break;
                                        case 2:
                                            Player2.damage(this.player, 15);
                                            break;
                                        case 3:
                                            Player2.damage(this.player, 20);
                                            break;
                                        case 4:
                                            Player2.damage(this.player, 25);
                                            break;
                                        case 5:
                                            Player2.damage(this.player, 30);
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                this.bulletActive[shot] = false;
                            }
                        } else {
                            this.bulletActive[shot] = false;
                        }
                        break;
                    case 3:
                    case 4:
                        // Types 3 and 4 live only while skillActive[0] or skillActive[1] is set.
                        // Each pass they take 50 from every active enemy, wherever it is. The
                        // player is hit within half a screen plus the hit box.
                        if (!this.skillActive[this.bulletType[shot] - 3]) {
                            this.bulletActive[shot] = false;
                        } else {
                            for (int enemy = 0; enemy < 20; ++enemy) {
                                if (this.enemyActive[enemy]) {
                                    if (this.enemyHealth[enemy] <= 0) {
                                        this.releaseSlot(enemy);
                                    } else {
                                        this.enemyHit[enemy] = true;
                                        this.enemyHealth[enemy] -= 50;
                                    }
                                }
                            }

                            if (this.player.active && Math.abs(this.bulletX[shot] / 10 - this.player.x) <= this.playerHitBox[this.player.size - 1][0] + (screenWidth >> 1)
                                    && Math.abs(this.bulletY[shot] / 10 - this.player.y) <= this.playerHitBox[this.player.size - 1][1] + (screenHeight >> 1)) {
                                Player2.damage(this.player, 50);
                            }
                        }
                        break;
                    case 5:
                        this.skillActive[2] = true;
                        // The beam reaches 66 pixels above and below its y and 8 pixels to either
                        // side. It is freed once it is more than 66 pixels past the top edge.
                        if (this.bulletY[shot] / 10 + 66 < 0) {
                            this.bulletActive[shot] = false;
                        } else {
                            for (int enemy = 0; enemy < 20; ++enemy) {
                                if (this.enemyActive[enemy] && Math.abs(this.bulletX[shot] / 10 - this.enemyX[enemy]) <= (this.enemyWidth[enemy] >> 1) + 8
                                        && Math.abs(this.bulletY[shot] / 10 - this.enemyY[enemy]) <= (this.enemyHeight[enemy] >> 1) + 66) {
                                    if (this.enemyHealth[enemy] <= 0) {
                                        this.releaseSlot(enemy);
                                    } else {
                                        this.enemyHit[enemy] = true;
                                        this.enemyHealth[enemy] -= 6;
                                    }
                                }
                            }

                            if (this.player.active && Math.abs(this.bulletX[shot] / 10 - this.player.x) <= this.playerHitBox[this.player.size - 1][0] + 8
                                    && Math.abs(this.bulletY[shot] / 10 - this.player.y) <= this.playerHitBox[this.player.size - 1][1] + 66) {
                                Player2.damage(this.player, 18);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        for (int shot = 0; shot < 100; ++shot) {
            if (this.bulletActive[shot]) {
                int width;
                int height;
                switch (this.bulletType[shot]) {
                    case 0:
                    case 1:
                    case 2:
                        if (this.style == 0) {
                            // animTicker is shared with the wingman and flame animations. It
                            // advances once per bullet drawn, so the flicker speed depends on how
                            // much is on screen. The 20-tick wrap also cuts short the wingmen's
                            // 30-tick cycle.
                            ++this.animTicker;
                            if (this.animTicker >= 20) {
                                this.animTicker = 0;
                            }

                            if (this.smallPowerUp && this.bulletImage[shot] != 0) {
                                if (this.animTicker > 0 && this.animTicker <= 10) {
                                    width = this.poweredShotImages[0].getWidth();
                                    height = this.poweredShotImages[0].getHeight();
                                    // The small power-up shot is drawn 20 pixels lower than its
                                    // stored position.
                                    g.drawRegion(this.poweredShotImages[0], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10 + 20, 3);
                                } else if (this.animTicker > 10 && this.animTicker <= 20) {
                                    width = this.poweredShotImages[1].getWidth();
                                    height = this.poweredShotImages[1].getHeight();
                                    g.drawRegion(this.poweredShotImages[1], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10 + 20, 3);
                                }
                            } else if (this.mediumPowerUp && this.bulletImage[shot] != 0) {
                                if (this.animTicker > 0 && this.animTicker <= 10) {
                                    width = this.poweredShotImages[2].getWidth();
                                    height = this.poweredShotImages[2].getHeight();
                                    g.drawRegion(this.poweredShotImages[2], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, 3);
                                } else if (this.animTicker > 10 && this.animTicker <= 20) {
                                    width = this.poweredShotImages[3].getWidth();
                                    height = this.poweredShotImages[3].getHeight();
                                    g.drawRegion(this.poweredShotImages[3], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, 3);
                                }
                            } else if (this.largePowerUp && this.bulletImage[shot] != 0) {
                                if (this.animTicker > 0 && this.animTicker <= 10) {
                                    width = this.poweredShotImages[4].getWidth();
                                    height = this.poweredShotImages[4].getHeight();
                                    g.drawRegion(this.poweredShotImages[4], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, 3);
                                } else if (this.animTicker > 10 && this.animTicker <= 20) {
                                    width = this.poweredShotImages[5].getWidth();
                                    height = this.poweredShotImages[5].getHeight();
                                    g.drawRegion(this.poweredShotImages[5], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, 3);
                                }
                            } else if (this.bulletImage[shot] == 0) {
                                width = this.bulletImages[this.bulletImage[shot]][0].getWidth();
                                height = this.bulletImages[this.bulletImage[shot]][0].getHeight();
                                g.drawRegion(this.bulletImages[this.bulletImage[shot]][0], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, 3);
                            } else {
                                width = this.bulletImages[this.bulletImage[shot]][0].getWidth();
                                height = this.bulletImages[this.bulletImage[shot]][0].getHeight();
                                g.drawRegion(this.bulletImages[this.bulletImage[shot]][0], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, 3);
                            }
                        } else if (this.style == 1) {
                            if (this.smallPowerUp && this.bulletImage[shot] != 0) {
                                width = this.altPoweredShotImages[0].getWidth();
                                height = this.altPoweredShotImages[0].getHeight();
                                g.drawRegion(this.altPoweredShotImages[0], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, 3);
                            } else if (this.mediumPowerUp && this.bulletImage[shot] != 0) {
                                width = this.altPoweredShotImages[1].getWidth();
                                height = this.altPoweredShotImages[1].getHeight();
                                g.drawRegion(this.altPoweredShotImages[1], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, 3);
                            } else if (this.largePowerUp && this.bulletImage[shot] != 0) {
                                width = this.altPoweredShotImages[2].getWidth();
                                height = this.altPoweredShotImages[2].getHeight();
                                g.drawRegion(this.altPoweredShotImages[2], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, 3);
                            } else if (this.bulletImage[shot] == 0) {
                                width = this.bulletImages[this.bulletImage[shot]][0].getWidth();
                                height = this.bulletImages[this.bulletImage[shot]][0].getHeight();
                                g.drawRegion(this.bulletImages[this.bulletImage[shot]][0], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, 3);
                            } else {
                                width = this.bulletImages[this.bulletImage[shot]][0].getWidth();
                                height = this.bulletImages[this.bulletImage[shot]][0].getHeight();
                                g.drawRegion(this.bulletImages[this.bulletImage[shot]][0], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, 3);
                            }
                        }
                        break;
                    case 3:
                        for (int blast = 0; blast < this.bombDone.length; ++blast) {
                            if (!this.bombDone[blast]) {
                                if (this.style == 0) {
                                    // bombPositions holds x, y pairs, so blast n uses entries 2n
                                    // and 2n + 1. It needs twice as many entries as bombDone.
                                    g.drawImage(this.bombImages[this.bombFrame[blast]], this.bombPositions[blast << 1], this.bombPositions[(blast << 1) + 1], 3);
                                } else if (this.style == 1) {
                                    g.drawImage(this.altBombImages[this.bombFrame[blast]], this.bombPositions[blast << 1], this.bombPositions[(blast << 1) + 1], 3);
                                }

                                // Blasts advance only on even frames, through frames 0 to 3. A
                                // blast is done once its frame passes 3. At frame 2 the next blast
                                // in the chain is started.
                                if ((this.frameCount & 1) == 0) {
                                    ++this.bombFrame[blast];
                                    if (this.bombFrame[blast] > 3) {
                                        this.bombDone[blast] = true;
                                    } else if (this.bombFrame[blast] == 2) {
                                        // start the next blast halfway through this one
                                        ++this.bombIndex;
                                        if (this.bombIndex < this.bombFrame.length) {
                                            this.bombDone[this.bombIndex] = false;
                                            this.bombFrame[this.bombIndex] = 0;
                                        }
                                    }
                                }
                            }
                        }

                        // bombIndex moves past the last slot only after every blast has been
                        // started. Once that last blast is also done, the end delay is set.
                        if (this.bombIndex > this.bombDone.length - 1 && this.bombDone[this.bombDone.length - 1]) {
                            this.bombEndDelay = 70;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
