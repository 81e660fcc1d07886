/*
 * Runs a scrolling shoot-'em-up on a MIDP Canvas. A thread started by the constructor loops until
 * ready is cleared. Each tick it first acts on lastKeyCode according to the byte state, then in
 * play state 3 moves the scroll, hero, wingmen, enemy slots, enemy shots and items, and finally
 * repaints synchronously and pads the tick to 60 ms. paint switches on the same state, and several
 * painters also carry game logic: paintGame resolves hero bullet hits, the charge gauge, boss
 * succession and the level exit, and some painters change state or load art. Every game object
 * lives in parallel fixed arrays reused through active flags (100 hero bullets, 100 enemy shots,
 * 20 enemy slots, 10 items, 4 wingmen), and high scores are kept as string records in a record
 * store.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Opened through the MIDlet's platformRequest from title entry 3 and from the last exit screen
     * in state 17; both paths then close the music player and clear ready, so the loop ends right
     * after.
     */
    private String serverUrl = "http://portal.example/gamecms/go/jpgd";
    /**
     * drawHero compares this with 0 while the hero is down; at 0 it clears the message counters
     * and refills lives before the fall animation runs.
     */
    private int restartCountdown = 3;
    private int messageTicks;
    /**
     * Starts at 0, so the non-negative check in run's play branch passes and the field is
     * refreshed to the wall-clock time on every play tick.
     */
    private long lastTickTime;
    private int elapsedTicks;
    private String sendingMessage;//信息发送中提示
    private boolean timerRunning;
    /**
     * Message wrapped into wrappedLines when the last life is lost; paintGameOver draws the
     * wrapped lines, not this string, so any new text must be passed through wrapText again.
     */
    private String gameOverText;
    /**
     * Small proportional font that the text screens set before drawing; lineHeight comes from its
     * height and wrapText measures with it, so wrapped text only fits its width when drawn with
     * this same font.
     */
    private final Font font;
    /**
     * Default screen size. It is used for centering, clip resets, wrapping and the bomb reach.
     * Static and shared by all instances. wingmanX and wingmanY read these sizes in the constructor.
     */
    private static short screenWidth = 240;//宽度
    private static short screenHeight = 320;//高度
    /**
     * Current stage, 1 to 4 during play; level - 1 indexes imageCountPerStage and bossKinds, so it
     * must stay in 1 to 4 wherever those lookups run. Story scene 0 sets it to 4 and scene 1 to 1.
     */
    public int level;//关卡
    /**
     * Static, so the choice is shared by every canvas. startMusic plays only while it is true;
     * state 10 sets it from the first soft-key answer and toggleMusic flips it from the menus.
     */
    public static boolean musicOn = false;
    /**
     * Built once in the constructor from /0.mid; startMusic, stopMusic and the quit paths all act
     * on this one player.
     */
    private Player musicPlayer;//背景音乐
    /**
     * Set by hideNotify to the music setting at the moment of suspension; the resume branch of run
     * restarts playback only when it is true.
     */
    private boolean musicWasOn;
    /**
     * Record ids of the stored scores, filled by loadHs at start-up and extended by setHs on each
     * save.
     */
    private Vector recids;
    /**
     * Five best scores, highest first once loadHs has sorted them; writeHs inserts into this
     * order, and the score table in paint lists it top to bottom.
     */
    private int[] topScores;
    /**
     * Raised by addScore when enemies are destroyed and directly by 1000 for a surplus weapon
     * item, which skips the extra-life check. Reset to 0 when level 1 starts and on every respawn
     * in drawHero.
     */
    private int score;
    /**
     * The owning MIDlet, used for platformRequest and destroyApp.
     */
    private Main midlet;
    /**
     * Runs this canvas's run loop; started once in the constructor.
     */
    private Thread thread;
    /**
     * Shared source for wave sizes, start heights and sub-states, item directions, and the coin
     * flips that choose between burst patterns.
     */
    private Random random;
    /**
     * Boss of the current fight, one entry of bosses. Player2's static move, attack, draw and
     * damage calls all receive it, and the hit tests here read its x, y, kind and active fields.
     */
    private Player2 boss;
    private boolean paused;
    /**
     * run keeps looping while this is true. The quit paths set it false, which ends the loop and
     * leads to destroyApp; showNotify sets it true.
     */
    boolean ready;
    /**
     * Counts paints and wraps just below Integer.MAX_VALUE. Its small remainders drive blinking (%
     * 4, % 8, % 10), the two-frame shot and item animations and the bomb timing; paintTutorial
     * resets it to 0 at each level start.
     */
    private int frameTick;
    private int releasedKey;
    /**
     * Screen selector read by run and paint: 0 logo sequence, 1 and 17 title, 2 and 4 text pages,
     * 3 play, 5 next-level step, 6 win screen, 7 loading with guide text, 8 play with pause menu,
     * 9 score table, 10 sound choice, 11 craft select, 12 sound toggle, 13 story, 14 resume on
     * left soft key, 15 suspended, 16 quit-to-menu prompt, 18 continue check.
     */
    public byte state;//当前状态
    /**
     * The state before the last setState call; run's story branch and drawStory read it, and 1 or
     * 6 here selects the scrolling story text rather than the paged dialog.
     */
    private byte previousState;//上一个状态
    /**
     * State to return to from the suspended state 15; written by hideNotify.
     */
    private byte resumeState;
    /**
     * Sub-step whose meaning depends on state: logo number in state 0, prompt (0) or menu (1) on
     * the title, loading phase in state 7. setState resets it to 0, which is why callers that want
     * the title menu set it to 1 right after.
     */
    private byte introStage;
    /**
     * Each array holds 33 entries, and index 0 and index 32 hold the same direction. The type 3
     * shot burst reads every second index, and getDx and getDy hand the arrays out as they are.
     */
    private final byte[] dx;//32个方向的x分量（乘10）
    private final byte[] dy;//32个方向的y分量（乘10）
    private byte[] hitBoxSize;//主角碰撞盒半宽高
    /**
     * Shared by the title menu, where it runs 0 to lastMenuIndex, and the pause menu, where it
     * runs 0 to menuLabels.length - 1; the paths between them reset it to 0.
     */
    private int menuCursor;//当前菜单项
    /**
     * Highest title entry; run's title switch handles entries 0 to 7, and menuImages[1] is cut
     * into eight rows to match.
     */
    private int lastMenuIndex;// 最后一个菜单项
    private Image[] titleImages;//标题图片
    /**
     * loadTitleResources fills entries 1 to 5 only: 1 is the menu strip, 2 its frame, 4 the sound
     * panel and 5 the soft-key bar that drawBottomBar clips.
     */
    private Image[] menuImages;
    /**
     * Entry 0 comes from /off.png and entry 1 from /on.png; state 10 draws both, while state 12
     * draws one of them according to musicOn.
     */
    private Image[] buttonImages;//菜单图标
    /**
     * Tile image for drawPanel, laid down in 60 by 10 pixel cells.
     */
    private Image backgroundImage;// 按钮背景
    /**
     * Craft-select and dialog art. Entries 3 and 4 are the two portraits beside the dialog box and
     * under the craft choice; their sizes are cached in the two arrays below whenever they load.
     */
    private Image[] selectImages;
    private int[] selectImageWidths;
    private int[] selectImageHeights;
    /**
     * Indexed by level - 1, so levels 1 to 4 are supported; level 4 has two stage images, the
     * others one.
     */
    //每关图片数量
    private static byte[] imageCountPerStage = {1, 1, 1, 2};
    /**
     * Sized from imageCountPerStage when a stage loads; on level 4 the second image is drawn as a
     * faster layer over the first.
     */
    private Image[] stageImages;// 关卡背景图片
    /* hero frames: body, then two engine flame frames */
    private Image[] heroImages;
    /**
     * Seven rows of two frames; a hero bullet's bulletImage picks the row, and only frame 0 of a
     * row is drawn.
     */
    private Image[][] heroShotImages;// 游戏子弹动画帧
    /**
     * Three pairs of frames, one pair per charge level for craft 0; each pair alternates on
     * animTicker.
     */
    private Image[] bulletImages;//蓄力子弹动画帧
    /**
     * Craft 1's shot art for the three charge levels, one image each.
     */
    private Image[] altWeaponImages;//副武器动画帧
    /**
     * Five frames used by both the hero's 15-frame hit effect and the bullet impact flash on
     * enemies.
     */
    private Image[] hitEffectImages;//击中效果动画帧
    private Image arrowImage;// 帮助箭头
    /**
     * Two bitmap digit strips for drawText: strip 0 is cut into 9-px cells and strip 1 into 13-px
     * cells.
     */
    private Image[] digitImages;//数字图片
    private Image hudImage;
    /**
     * Set to 70 once the bomb chain has played past its last blast.
     */
    private int effectTimer;
    /**
     * Three screen-wide effects. Skill 0 starts when climbing wingmen reach mid-screen, skill 1
     * ends once animIndex reaches 89, and skill 2 is recomputed every frame from whether a type 5
     * bullet is alive. While any is set, updateGame clears every enemy shot each tick.
     */
    private boolean[] skillActive;
    /**
     * Wingman size: hit tests use (wingmanWidth - 15) >> 1 as the half width, and the start
     * positions are spaced by it.
     */
    private int wingmanWidth;
    /**
     * Starting health of a wingman and also its vertical size: hit tests use (wingmanHealth - 10)
     * >> 1 as the half height, and updateGame stops the climbing wingmen at (screenHeight -
     * wingmanHealth) >> 1.
     */
    private int wingmanHealth;
    /**
     * Four wingman slots that launch together and move as one group.
     */
    private boolean[] wingmanActive;
    private int[] wingmanX;
    private int[] wingmanY;
    /**
     * Per-wingman health, which drops by 2 every tick while the wingman is active; a wingman fires
     * and can be destroyed only once it reaches 0 or below.
     */
    private int[] wingmanHealthLeft;
    /**
     * 0 idle, 1 wingmen climb a little and fire, 2 they climb to mid-screen, set off the bomb and
     * are left out of the hit tests. Key 7 in play steps it up by one, at most to 2.
     */
    private int wingmanMode;
    /**
     * Sideways speed of the wingman group in pixels per tick.
     */
    private int wingmanSpeed;
    private Image wingmanImage;
    /**
     * Four bomb-blast frames for craft 0, indexed by bombFrame 0 to 3; bombImagesAlt is the set
     * for the other craft.
     */
    private Image[] bombImages;
    private Image[] bombImagesAlt;
    private Image[] wingmanImagesAlt;
    private Image chargeGaugeImage;
    private Image chargeLevelImage;
    private Image[] chargeCellImages;
    /**
     * Marks wingmen whose explosion is still to be drawn; drawHero clears a flag once the shared
     * explosion counter reaches 6.
     */
    private boolean[] dyingFlags;
    /**
     * Hero centre in pixels; every hero hit test and hero bullet spawn measures from it.
     */
    private int playerX;
    private int playerY;
    /* graphics style: 0 or 1 */
    public int selectedCraft;
    private int heroSpeed;
    /**
     * One explosion frame counter for all four wingmen, not one per wingman.
     */
    public int wingmanExplosionFrame;
    /**
     * False while the hero is dead: addBullet adds nothing, hit tests skip the hero, and drawHero
     * plays the fall and the respawn.
     */
    private boolean heroActive;
    private int deathFrame;
    /**
     * Counts down each tick unless gameOver is set; started at 50 by a wingman bomb and at 20 on
     * spawn.
     */
    private int hurtTimer;
    /**
     * Invincibility and entry timer. While positive, hitHero ignores hits, and the hero flies up 4
     * px per tick without input and blinks.
     */
    private int countdown;
    /**
     * Hit points shown in the HUD bar; the part missing up to maxLives is drawn dark red, 15 px
     * per point.
     */
    private int lives;
    private int maxLives;
    /**
     * Wingman launches left; shown on the HUD, used by spawnWingmen, raised by items and by
     * respawns.
     */
    private int wingmanStock;
    /**
     * Starts the 15-frame hit animation at hitX, hitY; set by hitHero and cleared by drawHero.
     */
    private boolean showHitEffect;
    private int hitX;
    private int hitY;
    /**
     * 0 fires the selected craft's volley; 1 is a one-shot refill that updateGame turns into full
     * lives and then back to 0. Items of type 0 and 1 set it.
     */
    private int weaponType;
    /**
     * Power level 1 to 5 for the volley patterns and the damage tables; items raise it up to 5 and
     * hits lower it down to 1.
     */
    private int weaponLevel;
    /* bullet pool; positions are stored multiplied by 10 */
    private boolean[] bulletActive;
    private int[] bulletX;
    private int[] bulletY;
    private int[] bulletDx;
    private int[] bulletDy;
    /**
     * 0 wingman shots, 1 craft 0 shots, 2 craft 1 shots, 3 and 4 screen-wide skill bullets, 5 a
     * tall beam; 10 to 12 accelerate upward each tick.
     */
    private int[] bulletType;
    private int[] bulletWidth;
    private int[] bulletHeight;
    /**
     * Row of heroShotImages to draw; row 0 marks wingman shots, which keep their plain image under
     * the charge levels.
     */
    private int[] bulletImage;
    /**
     * Counts down every play tick; the volley fires once it drops below 0 and each volley resets
     * it to 3.
     */
    private int attackCooldown;
    /**
     * Sprite transform passed to drawRegion; value 2 is Sprite.TRANS_MIRROR, used for the
     * right-hand diagonal shots.
     */
    private int[] bulletTransform;
    /**
     * Scroll offset in pixels: the background wraps on it, the scrolling story reveals lines by
     * it, and play spawns waves on its multiples of 50.
     */
    private int scrollPos;
    /**
     * Pixels added to scrollPos per tick; also the base fall speed that enemy kinds add to their
     * dy.
     */
    private int scrollStep;
    /**
     * Held-input flags set by run from lastKeyCode and cleared by keyReleased or resetFlags.
     */
    private boolean upHeld;
    private boolean downHeld;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean fireHeld;
    /**
     * Six burst frames shared with the static drawBurst and drawExplosion helpers, which need
     * static access to them.
     */
    private static Image[] explosionImages = new Image[6];
    /**
     * Loaded with the same six files as explosionImages; drawExplosion reads entries 0 and 1.
     */
    private static Image[] bombImagesB = new Image[6];
    /**
     * Enemy art indexed by slot kind 0 to 59 and frame. loadLevelResources fills the kinds of the
     * current level, attachBossPart fills kind 39, and the release path empties every row.
     */
    private static Image[][] animFrames = new Image[60][6];
    /* enemy pool */
    private boolean[] slotActive;
    /**
     * Enemy slot centres in pixels.
     */
    private int[] slotX;
    private int[] slotY;
    private int[] slotDx;
    private int[] slotDy;
    /**
     * Enemy kind: 10 to 29 are drawn under the boss, 40 and above over it, and 39 marks a boss
     * part. kind - 10 indexes enemyParams.
     */
    private int[] slotKind;
    /**
     * Remaining health, started from enemyParams; a slot is released on the first hit after it has
     * reached 0 or below.
     */
    private int[] slotHealth;
    private int[] slotWidth;
    /**
     * Frames since the slot was destroyed: 0 to 17 play its burst, and spawnSlot reuses only slots
     * whose age is at least 18, so a burst finishes before its slot is taken. 99 means no burst.
     */
    private int[] effectAge;
    /**
     * Per-kind script position that updateSlots advances and fireSlots reads; for kind 39 it is
     * the boss part index.
     */
    private int[] slotSubState;
    /**
     * Item dropped on destruction: 0 to 3 name an item type, 99 means none.
     */
    private int[] slotVariant;
    /**
     * Score paid out on destruction and shown rising over the burst.
     */
    private int[] slotScore;
    /**
     * Per-slot tick counter for timed fire; kind 39 wraps it at 120.
     */
    private int[] slotAnimTick;
    private int[] slotHeight;
    /**
     * Set when a slot takes damage; cleared after each draw.
     */
    private boolean[] enemyHit;
    /**
     * Set when the slot fires or when kind 52 enters its firing phase; kind 52 fires on every tick
     * while it is set.
     */
    private boolean[] slotFiring;
    /**
     * Five shot types by four frames; frames 0 and 1 are the ones loaded and drawn.
     */
    private Image[][] enemyShotImages;
    private boolean[] shotActive;
    /**
     * Enemy shot positions and velocities in tenths of a pixel.
     */
    private int[] shotX;
    private int[] shotY;
    private int[] shotDx;
    private int[] shotDy;
    /**
     * Shot type 0 to 4: selects the image and the hit margins in shotHitMargins.
     */
    private int[] shotType;
    /**
     * Fuse for type 3 (set to 10) and pin timer for type 4 (starts at 0); checkEnemyShots lowers
     * every active timer by 1 per tick.
     */
    private int[] shotTimer;
    /**
     * Latest aimed velocity from aimVelocity; emitBurst replaces it for each aimed shot.
     */
    private int[] aimVector;
    /**
     * Four item types by two frames, static like the other shared art tables.
     */
    private static Image[][] itemFrames = new Image[4][2];
    private boolean[] itemActive;
    private int[] itemX;
    private int[] itemY;
    private int[] itemDx;
    private int[] itemDy;
    private int[] itemType;
    /**
     * Ticks left before the item stops bouncing off the edges and may drift off screen.
     */
    private int[] itemTimer;
    private int itemCount;
    private Image logoImage;
    /**
     * Cleared at each level start so the first spawn tick picks the level's table.
     */
    private boolean patternLoaded;
    /**
     * Wave ids handed to spawnWave one per spawn tick; entries of 0 spawn nothing and leave a gap.
     */
    private int[] spawnPattern;
    /**
     * True while the first exit image shows in state 17.
     */
    private boolean dialogOpen;
    /**
     * Frame counter restarted when a skill begins; its values 1 to 9 also flash the screen and
     * shake the background.
     */
    private int animIndex;
    /**
     * True once the first exit image was accepted and the closing image shows.
     */
    private boolean infoShown;
    /**
     * True after the spawn table runs out, while the bosses are fought.
     */
    private boolean patternDone;
    /**
     * True while the hero flies off after the last boss; paintGame counts exitCountdown down and
     * then leaves the level.
     */
    private boolean levelEnding;
    private Image dialogImage;
    private Image exitScreenImage;
    private Image menuArrowImage;
    private InfoScreen infoScreen;   // 游戏信息类
    /**
     * Shows the lost-save warning over the title menu until a soft key answers it.
     */
    private boolean newGameConfirmShown;
    /**
     * Index into bosses of the current boss; paintGame advances it when a boss finishes its defeat
     * animation.
     */
    private byte bossIndex;
    /**
     * Boss kinds per level: row level - 1 lists them in fighting order.
     */
    private byte[][] bossKinds;
    private Player2[] bosses;
    private short[][] smsOffsets;
    /**
     * Entry 2 is rewritten by drawMenu on every frame so it shows the current sound setting.
     */
    private String[] menuLabels;//菜单标签
    private Image[] menuItemImages;
    private Image[] helpImages;//帮助菜单图标
    private long stageStart;
    /**
     * Story or help text, one string per dialog page; wrapText splits the current page into
     * wrappedLines.
     */
    private String[] dialogLines;
    /**
     * Output of wrapText shared by every text screen: help, about, story, guide text and the
     * game-over panel all draw from it, so whichever path wrapped last decides what they show.
     */
    private String[] wrappedLines;
    private Image speechTailImage;
    private Image[] stageTitleImages;
    private Image[] winImages;//过关图片
    private int menuIndex;
    /**
     * Index of the dialog page being shown; even and odd pages place the portrait and speech tail
     * on opposite sides.
     */
    private int dialogPage;
    /**
     * Story background window: x 149 to 232 and y 13 to 312 on the 240x320 screen; drawStory clips
     * the background and the stage number to it.
     */
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private int boxX;  // x 坐标
    private int boxY;  // y 坐标
    private int boxWidth;   // 面板宽度
    private int boxHeight;  // 面板高度
    private int lineHeight; // 行高
    private int rowCenter;   // 横向中心线
    /**
     * Top of the text: boxY + lineHeight for the dialog box, recomputed as clipHeight - scrollPos
     * every frame for the scrolling story.
     */
    private int contentTop;
    /**
     * In the scrolling story, the first line still on screen; in the dialog box, the line where
     * the next box page starts.
     */
    private int firstLine;
    /**
     * First wrapped line shown in the dialog box; run moves it to firstLine when a key pages the
     * box.
     */
    private int pageStart;
    /**
     * False while the dialog page has more lines than the box shows; a key then moves to the next
     * box page instead of the next dialog page.
     */
    private boolean canAdvance;
    /**
     * Set after the final stage so the ending story scrolls like the intro and ends on the win
     * screen instead of paging.
     */
    private boolean boxHidden;
    /**
     * Slide offsets moved by the craft-select paint, 15 left and 5 down per frame, and reset to 55
     * and 40 once below -60.
     */
    private int slideX1;
    private int slideX2;
    private int animTick;
    private int slideY1;
    private int slideY2;
    /**
     * -1 asks for a snap to the origins, 0 rests at the targets, 1 moves toward the targets, 2
     * moves back, and 127 rests at the origins.
     */
    byte tweenMode;
    /**
     * Each row holds origin x and y, target x and y, the step toward the target, the step back,
     * and the current x and y in columns 8 and 9.
     */
    private short[][] mapPoints;//运动轨迹
    private Image[] bossImages;
    /**
     * Frames the boss warning banner has shown, up to 40; reset to 0 while no boss is active.
     */
    private int bossTimer;
    /**
     * Frames fire has been held, capped at 75 by paintGame; its thresholds light the gauge cells
     * and set the charge flags.
     */
    private int chargeFrames;
    /**
     * Charge levels reached at 25, 50 and 75 held frames; paintGame leaves at most one of the
     * three set, and releasing fire clears all three.
     */
    private boolean smallPowerUp;
    private boolean mediumPowerUp;
    private boolean largePowerUp;
    /**
     * Pixel scroll of the help text, moved one line at a time and reset by setState.
     */
    private int helpScrollY;
    /**
     * Heights of the loaded stage images, used as the wrap period of the scrolling background.
     */
    private int[] stageImageHeights;
    private Image[] gameOverImages;
    /**
     * Current frame of the hero hit effect, 0 to 14.
     */
    private int hitEffectFrame;
    /**
     * One animation counter shared by the wingman, flame and shot drawing; each of them advances
     * it, so it can move several steps in one frame.
     */
    private int animTicker;
    /**
     * Cell width of the last strip drawText used: 9 for strip 0, 13 for strip 1.
     */
    private int charWidth;
    private int bossPathIndex;
    /**
     * Lives taken per hit while more than one remains; doubled when the ending story finishes, as
     * long as the double stays below maxLives (1, 2, 4 with maxLives 5), and reset to 1 when
     * leaving the win screen.
     */
    private int livesPerHit;
    /* half width and half height of each boss kind's hit box */
    private final short[][] bossHalfSizes;   // Boss 碰撞盒半宽高
    /**
     * One burst counter shared by all boss impact flashes.
     */
    private int flashStep;
    /**
     * Impact positions of hero bullets on the boss, one slot per bullet slot.
     */
    private int[] flashX;
    private int[] flashY;
    private boolean[] flashActive;
    /* bomb blast positions as x, y pairs */
    private int[] bombPositions;//成对的坐标
    /**
     * Current frame of each bomb blast, advanced every second paint.
     */
    private int[] bombFrame;
    /**
     * True for blasts not playing; key 7 marks all done and then reopens blast 0.
     */
    private boolean[] bombDone;
    /**
     * Index of the last blast started; a blast that reaches frame 2 starts the next one.
     */
    private int bombIndex;
    private int waveTimer;
    /**
     * Index into scoreThresholds of the next extra life; rewound to 0 when score is below the
     * first threshold.
     */
    private byte extraLifeIndex;
    private final int[] scoreThresholds;  //  奖励生命的分数线
    private int targetScore;
    /**
     * Starting health per kind, indexed by kind - 10, which spawnSlot also copies as the score.
     * For example kind 40 reads index 30 and starts at 30 health, while a boss part (kind 39)
     * reads index 29 and starts at 500.
     */
    private short[] enemyParams;
    /**
     * Extra hit reach per enemy shot type, x then y, added to the hero or wingman half size; type
     * 4 reaches 9 px beyond either box.
     */
    private byte[][] shotHitMargins;
    /**
     * Timer shared by item pickup and the item banner: paintGame raises it while a banner shows
     * and clears it after 200, and collectItems accepts items only while it is 0.
     */
    private int cooldown;
    /**
     * Direction table used by the dropped items.
     */
    private byte[][] itemDirs;
    /**
     * Per item type: 0 not collected yet, 1 banner showing, 2 banner done; a pickup of a type
     * already at 2 releases that type's banner image.
     */
    private int[] itemState;
    private Image[] itemImages;
    private Image itemBarImage;
    /**
     * Index of the wrapped line that ended at the last '&' in a wrapText input; paintGameOver
     * singles it out.
     */
    private int gameOverSelection;
    /**
     * Latest key from keyPressed. run reads it once per tick and then writes -99, which every
     * handler treats as no key, so a press is acted on in a single tick.
     */
    private int lastKeyCode;
    private int pointerY;
    private int pointerState;

    /**
     * Allocates every pool and table, enters full-screen mode and state 0, and starts the loop
     * thread before the score table and music player are loaded, so the first ticks can run while
     * those loads are still going on.
     */
    public GameCanvas(Main midlet) {
        String[] serviceIds = {"SERVICE_ID_PLACEHOLDER", "SERVICE_ID_PLACEHOLDER", "SERVICE_ID_PLACEHOLDER", "SERVICE_ID_PLACEHOLDER"};
        sendingMessage = "\u4fe1\u606f\u53d1\u9001\u4e2d\uff0c\u8bf7\u7a0d\u5019...\n";
        gameOverText = "";
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        level = 1;
        // Copied once, so later changes to musicOn do not reach a canvas that already
        // exists.
        musicWasOn = musicOn;
        recids = new Vector<>();
        topScores = new int[5];
        score = 0;
        random = new Random();
        paused = false;
        ready = true;
        frameTick = 0;
        releasedKey = 0;
        state = 0;
        previousState = 0;
        resumeState = 0;
        introStage = 0;
        dx = new byte[]{10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3,
                -2, 0, 2, 3, 6, 7, 8, 9, 10, 10};
        // Must keep the same length and index order as dx.
        dy = new byte[]{0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9,
                10, 10, 10, 9, 8, 7, 6, 3, 2, 0};
        // A 12 by 16 box around the hero centre.
        hitBoxSize = new byte[]{6, 8};
        menuCursor = 0;
        // Eight title entries, numbered 0 to 7.
        lastMenuIndex = 7;
        titleImages = new Image[3];
        menuImages = new Image[6];
        buttonImages = new Image[2];
        selectImages = new Image[6];
        selectImageWidths = new int[6];
        selectImageHeights = new int[6];
        heroImages = new Image[3];
        heroShotImages = new Image[7][2];
        bulletImages = new Image[6];
        altWeaponImages = new Image[3];
        hitEffectImages = new Image[5];
        digitImages = new Image[2];
        effectTimer = 0;
        skillActive = new boolean[3];
        // Width 39 and health 30 give the wingman hit box a 12-px half width and a 10-px half
        // height.
        wingmanWidth = 39;
        wingmanHealth = 30;
        wingmanActive = new boolean[4];
        // 四个僚机从屏幕下方开始
        wingmanX = new int[]{wingmanWidth, wingmanWidth << 1, wingmanWidth + screenWidth / 2, (wingmanWidth << 1) + screenWidth / 2};
        // Start below the screen at y 359, 39 px past the bottom edge.
        wingmanY = new int[]{screenHeight + wingmanWidth, screenHeight + wingmanWidth, screenHeight + wingmanWidth, screenHeight + wingmanWidth};
        wingmanHealthLeft = new int[4];
        wingmanSpeed = 1;
        bombImages = new Image[4];
        bombImagesAlt = new Image[4];
        wingmanImagesAlt = new Image[3];
        chargeCellImages = new Image[3];
        dyingFlags = new boolean[4];
        heroSpeed = 5;
        this.wingmanExplosionFrame = 0;
        heroActive = true;
        deathFrame = 0;
        hurtTimer = 0;
        countdown = 0;
        // Five hit points; the HUD bar is 75 px long at 15 px each.
        maxLives = 5;
        wingmanStock = 3;
        weaponType = 0;
        weaponLevel = 1;
        // 100 bullet slots; addBullet takes the first free one.
        bulletActive = new boolean[100];
        bulletX = new int[100];
        bulletY = new int[100];
        bulletDx = new int[100];
        bulletDy = new int[100];
        bulletType = new int[100];
        bulletWidth = new int[100];
        bulletHeight = new int[100];
        bulletImage = new int[100];
        bulletTransform = new int[100];
        // Replaced when a stage loads (1 or 2) and again when play starts (2 or 4).
        scrollStep = 1;
        upHeld = false;
        downHeld = false;
        leftHeld = false;
        rightHeld = false;
        fireHeld = false;
        // 20 enemy slots; spawnSlot hunts for a free one from the top down.
        slotActive = new boolean[20];
        slotX = new int[20];
        slotY = new int[20];
        slotDx = new int[20];
        slotDy = new int[20];
        slotKind = new int[20];
        slotHealth = new int[20];
        slotWidth = new int[20];
        effectAge = new int[20];
        slotSubState = new int[20];
        slotVariant = new int[20];
        slotScore = new int[20];
        slotAnimTick = new int[20];
        this.slotHeight = new int[20];
        enemyHit = new boolean[20];
        slotFiring = new boolean[20];
        enemyShotImages = new Image[5][4];
        shotActive = new boolean[100];
        shotX = new int[100];
        shotY = new int[100];
        shotDx = new int[100];
        shotDy = new int[100];
        shotType = new int[100];
        shotTimer = new int[100];
        aimVector = new int[2];
        itemActive = new boolean[10];
        itemX = new int[10];
        itemY = new int[10];
        itemDx = new int[10];
        itemDy = new int[10];
        itemType = new int[10];
        itemTimer = new int[10];
        itemCount = 0;
        logoImage = null;
        patternLoaded = false;
        spawnPattern = null;
        dialogOpen = false;
        animIndex = 0;
        infoShown = false;
        newGameConfirmShown = false;
        String[] purchaseTitles = {"\u589e\u52a0\u751f\u547d", "\u6b66\u5668\u5347\u7ea7", "\u83b7\u5f97\u50da\u673a"};
        String[] purchaseTexts = {"\u6218\u4e89\u5fc5\u7136\u4f1a\u6709\u727a\u7272\uff0c\u8bc1\u6218\u6597\u7684\u80dc\u5229\uff0c\u53ea\u97001\u5143,\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d,1\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\u5373\u53ef\u7ed9\u6218\u673a\u52a0\u6ee1\u8840,\u5ba2\u670d:010-55501234",
                "\u5f39\u836f\u5a01\u529b\u5c0f\u65e0\u6cd5\u7ed9\u654c\u4eba\u9020\u6210\u81f4\u547d\u4f24\u5bb3\uff0c\u53ea\u97001\u5143,\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d,1\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\u6b66\u5668\u53472\u7ea7,\u5ba2\u670d:010-55501234",
                "\u6ca1\u6709\u8db3\u591f\u7684\u50da\u673a\uff0c\u6218\u6597\u4f1a\u5f88\u8270\u82e6\u7684,\u53ea\u97001\u5143,\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d,1\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\u5373\u53ef\u83b7\u5f9710\u4e2a\u50da\u673a,\u5ba2\u670d:010-55501234",
                "\u8840\u5df2\u6ee1\u65e0\u9700\u52a0\u8840\u3002\u8c22\u8c22\u4f7f\u7528\uff01",
                "\u60a8\u7684\u6b66\u5668\u5df2\u7ecf\u662f\u6700\u9ad8\u7b49\u7ea7\u65e0\u9700\u5347\u7ea7\u3002\u8c22\u8c22\u4f7f\u7528\uff01"};
        bossIndex = 0;
        // Level 1 fights kind 1, level 2 kind 2, level 3 kinds 3 then 4, and level 4 all four in
        // order.
        bossKinds = new byte[][]{{1}, {2}, {3, 4}, {1, 2, 3, 4}};
        smsOffsets = new short[][]{{-1, -1}, {27, 27}, {27, 27}, {27, 27}};
        menuLabels = new String[]{"\u56de\u5230\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u58f0\u97f3",
                "\u56de\u4e3b\u83dc\u5355"};
        menuItemImages = new Image[2];
        Runtime.getRuntime().totalMemory();
        helpImages = new Image[6];
        stageStart = 0L;
        winImages = new Image[2];
        menuIndex = 0;
        dialogPage = 0;
        // The story window sits at the right of the screen, leaving x 5 to 140 for the dialog box.
        clipX = 149;
        clipY = 13;
        clipWidth = 84;
        clipHeight = 300;
        // Dialog box from x 5 to 140 and y 13 to 126.
        boxX = 5;
        boxY = 13;
        boxWidth = 135;
        boxHeight = 113;
        lineHeight = font.getHeight();
        // Addition binds tighter than the shift, so this is (135 + 10) >> 1 = 72.
        rowCenter = boxWidth + (boxX << 1) >> 1;
        // First text line sits one line height below the box top.
        contentTop = boxY + lineHeight;
        canAdvance = true;
        slideX1 = -30;
        slideX2 = 40;
        slideY1 = -30;
        slideY2 = 40;
        // -1 makes the first updateTweens call of a stage place every map point at its origin.
        tweenMode = -1;
        // Row 0 starts at (-138, 0), targets (0, 0), steps 4 px in x toward the target and -4 px
        // back, and its current position starts at the origin.
        mapPoints = new short[][]{{-138, 0, 0, 0, 4, 0, -4, 0, -138, 0}, {52, -64, 52, 0, 0, 4, 0, -4, 52, -64},
                {176, 28, 133, 28, -4, 0, 4, 0, 176, 28}, {0, 208, 0, 37, 0, -4, 0, 4, 0, 208}};
        bossImages = new Image[2];
        chargeFrames = 0;
        smallPowerUp = false;
        mediumPowerUp = false;
        largePowerUp = false;
        helpScrollY = 0;
        stageImageHeights = new int[2];
        gameOverImages = new Image[2];
        animTicker = 0;
        // 13 matches strip 1 of the digit font; drawText switches it per strip.
        charWidth = 13;
        bossPathIndex = 0;
        // One life per hit until the ending story doubles it.
        livesPerHit = 1;
        // Kind 1's box reaches 100 px sideways and 40 px up and down, 200 by 80 in all.
        bossHalfSizes = new short[][]{{100, 40}, {90, 50}, {50, 60}, {100, 35}};
        // Hit flashes use a pool of 100 slots, one per bullet slot.
        flashX = new int[100];
        flashY = new int[100];
        flashActive = new boolean[100];
        bombPositions = new int[]{112, 179, 133, 142, 129, 215, 152, 158, 103, 132, 93, 197, 164, 188, 87, 161, 139, 120, 98, 229,
                101, 95, 155, 218, 65, 109, 169, 89, 64, 195, 191, 132, 50, 243, 195, 216, 62, 64, 177, 258, 132, 61,
                80, 268, 49, 134, 144, 276, 179, 63};
        // bombPositions holds x, y pairs: 50 values give 25 spawn slots, each with one timer and one
        // used flag. A new point needs both coordinates, or every later pair shifts.
        bombFrame = new int[bombPositions.length >> 1];
        bombDone = new boolean[bombPositions.length >> 1];
        bombIndex = 0;
        waveTimer = 0;
        extraLifeIndex = 0;
        // Extra lives at 20000, 80000 and 100000 points, one each, in this order.
        scoreThresholds = new int[]{20000, 80000, 100000};
        // Indexed by kind - 10, so the 50 entries cover kinds 10 to 59, the same range as
        // animFrames' rows from 10 up.
        enemyParams = new short[]{40, 60, 50, 50, 4, 5, 6, 7, 8, 9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 20, 21, 22, 23, 24, 25,
                26, 27, 28, 500, 30, 10, 10, 33, 34, 35, 60, 0, 0, 0, 60, 80, 70, 3, 4, 5, 6, 7, 8, 9};
        // Margins for shot types 0 to 4 in order; the larger types reach farther.
        shotHitMargins = new byte[][]{{3, 3}, {3, 3}, {4, 5}, {6, 6}, {9, 9}};
        // Four slow directions; releaseSlot negates them to get the other four.
        itemDirs = new byte[][]{{2, -1}, {1, -2}, {-1, -2}, {-2, -1}};
        itemState = new int[4];
        itemImages = new Image[4];
        lastKeyCode = -12345;
        pointerY = -54321;
        // Kept for platformRequest and destroyApp.
        this.midlet = midlet;
        // Full-screen mode gives the canvas the whole 240x320 area that the hard-coded layout
        // draws into.
        setFullScreenMode(true);
        // setState(0) starts the logo sequence; previousState also becomes 0 here.
        setState((byte) 0);
        thread = new Thread(this);
        thread.start();
        // The thread is already running while resources load. introStage stays at the 0 set by
        // setState, so the logos show once the MIDlet makes this canvas current.
        loadHs();
        try {
            // On any failure musicPlayer stays null, so playback code must check it first.
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/0.mid"), "audio/midi");
        } catch (Exception e) {
            // 没有音乐时不播放
        }
    }

    /**
     * Every state change that should be remembered goes through here; a few places assign state
     * directly (8, 15, 16 and the resume), which leaves previousState, introStage and helpScrollY
     * untouched.
     */
    public final void setState(byte targetState) {
        previousState = this.state;  // 记录当前状态为前一个状态
        this.state = targetState;         // 更新为新状态
        // Callers that want the title menu rather than the prompt set introStage back to 1 right
        // after this call.
        introStage = 0;
        // Each new screen starts its text unscrolled.
        helpScrollY = 0;
        // A new InfoScreen is built on every entry to state 13, except when coming from state 1 or
        // 6 or when boxHidden is set.
        if (targetState == 13 && previousState != 1 && !boxHidden && previousState != 6) {
            // Built with this canvas, and saveProgress is called on it at once.
            infoScreen = new InfoScreen(this);
            infoScreen.saveProgress();
            System.out.println("changemian stage:" + level);
        }
    }

	private int patternIndex;
	private boolean hasStarted;
	private int gameOverTimer;
	private boolean levelLocked;

    /**
     * Game loop, one iteration per tick of at least 60 ms: an input phase switching on state and
     * lastKeyCode, a clear of lastKeyCode, an update phase for states 3 and 13, then a synchronous
     * repaint. It leaves only through the ready check and then asks the MIDlet to destroy itself.
     */
    public final void run()
    {
        do
        {
            // The only exit from the loop; the code after the loop runs once ready is false.
            if(!ready)
                break;
            // Start of this tick, used below to pad the tick to 60 ms.
            long startTime = System.currentTimeMillis();
            // Gives other threads, such as the one delivering key events, a chance to run between
            // ticks.
            Thread.yield();
            // Input phase: each state reads lastKeyCode, where -99 means no key.
            switch(state)
            {
            default:
                break;

            // Title screen: first any key opens the menu, then left and right move the cursor and
            // 5 confirms.
            case 1:
                // The opening key is used up here and not passed on to the menu.
                if(introStage == 0 && lastKeyCode != -99)
                {
                    introStage = 1;
                    break;
                }
                if(introStage == 1)
                    switch(lastKeyCode)
                    {
                    // -4 goes with 6 as right, and -3 with 4 as left.
                    case -4:
                    case KEY_NUM6:
                        // menuCursor wraps within 0..lastMenuIndex in both
                        // directions.
                        if(++menuCursor > lastMenuIndex)
                            menuCursor = 0;
                        break;

                    case -3:
                    case KEY_NUM4:
                        if(--menuCursor < 0)
                            menuCursor = lastMenuIndex;
                        break;
                    
                    default:
                        // Confirm is 5 or -5; the chosen entry decides the next screen.
                        if(lastKeyCode == KEY_NUM5 || lastKeyCode == -5)
                            switch(menuCursor)
                            {
                            // Entry 7 shows the first exit image in state 17.
                            case 7:
                                setState((byte)17);
                                dialogOpen = true;
                                break;

                            // Entry 6 wraps a fixed contact text and shows it in state 2.
                            case 6:
                                dialogLines = (new String[] {
                                    "星河游戏工作室\n客服电话：000-12345678\n客服邮箱：support@starriver.example"
                                });
                                // The wrap width is the screen width less the drawn width of a
                                // two-character label.
                                wrappedLines = wrapText(dialogLines[0], screenWidth - font.stringWidth("帮助"));
                                setState((byte)2);
                                break;

                            // Entry 5 wraps the control guide and shows it as the scrolling help
                            // page in state 4.
                            case 5:
                                dialogLines = (new String[] {
                                    "战机移动：导航键与2、4、6、8键\n特殊攻击模式：长按导航中心键与数字键5键，屏幕左下角为特殊攻击蓄力槽，共分3个阶段，威力逐级增加\n系统菜单：游戏中左软键\n呼叫守护机：数字键7键\n炸       弹 ：在出现守护机的情况下再次按下7键\n道具介绍： 击毁携带道具的敌机,就会出现写有字母的道具，“L”代表生命值全满,“P”代表武器攻击力上升,“B”代表守护机数量增加1.\n\n武器升级与降级： 战机获得“P”道具时,威力就升上一个级别.最高五级.每当战机被敌人攻击到时,武器威力就会下降一个级别。"
                                });
                                wrappedLines = wrapText(dialogLines[0], screenWidth - font.stringWidth("帮助"));
                                setState((byte)4);
                                break;

                            // Entry 4 opens the sound toggle in state 12.
                            case 4:
                                setState((byte)12);
                                break;

                            // Entry 3 opens serverUrl through the platform and then ends the loop;
                            // a failed request is ignored.
                            case 3:
                                try
                                {
                                    midlet.platformRequest(serverUrl);
                                } catch(Exception ex) { }
                                if(!musicOn)
                                    stopMusic();
                                musicPlayer.close();
                                ready = false;
                                break;

                            // Entry 2 opens the score table in state 9.
                            case 2:
                                setState((byte)9);
                                break;

                            // Entry 1 continues a saved game: state 18 then reads level, showing a
                            // no-save message on level 1 and that level's story on any other.
                            case 1:
                                infoScreen = new InfoScreen(this);
                                infoScreen.restoreProgress();
                                hasStarted =  true;
                                System.out.println(level);
                                setState((byte)18);
                                break;

                            // Entry 0 only raises the warning; the soft-key answer comes on a
                            // later tick below.
                            case 0:
                                newGameConfirmShown = true;
                                break;
                            }
                        // newGameConfirmShown is set by confirming entry 0 while lastKeyCode is KEY_NUM5 or -5,
                        // so neither soft key can match in that same tick. The -7/-6 choice below
                        // is taken on a later tick, which reaches here through the default branch
                        // with the flag still set.
                        if(!newGameConfirmShown)
                            break;
                        switch(lastKeyCode)
                        {
                        // -7 cancels the warning and stays on the menu.
                        case -7: 
                            setState((byte)1);
                            introStage = 1;
                            newGameConfirmShown = false;
                            break;

                        // -6 starts a new game: the title art is dropped and story scene 0 loads,
                        // which sets level 4 for its background; when that story has scrolled out
                        // drawStory moves on to craft select.
                        case -6: 
                        	System.currentTimeMillis();
                            for(int j = 0; j < titleImages.length; j++)
                                titleImages[j] = null;

                            boxHidden = false;
                            firstLine = pageStart = 0;
                            loadStageContent(true, 0);
                            // Story text wraps at 100 px.
                            wrappedLines = wrapText(dialogLines[0], 100);
                            setState((byte)13);
                            newGameConfirmShown = false;
                            break;
                            
                        default:
                            break;
                        }
                        break;
                    }
                break;

            // About page: only -7 does anything here.
            case 2:
                switch(lastKeyCode)
                {
                default:
                    break;

                case -7: 
                    // -7 goes back to the pause menu if a game is running, otherwise to the title
                    // menu; helpImages[0] is dropped because the painters reload it when needed.
                    if(hasStarted)
                    {
                        setState((byte)8);
                        if(helpImages[0] != null)
                            helpImages[0] = null;
                    } else
                    {
                        setState((byte)1);
                        introStage = 1;
                        if(helpImages[0] != null)
                            helpImages[0] = null;
                    }
                    break;
                }
                break;

            // Help and score screens share the back key of the about page and add line scrolling.
            case 9:
            case 4:
                switch(lastKeyCode)
                {
                default:
                    break;

                case -7: 
                    if(hasStarted)
                    {
                        setState((byte)8);
                        if(helpImages[0] != null)
                            helpImages[0] = null;
                    } else
                    {
                        setState((byte)1);
                        introStage = 1;
                        if(helpImages[0] != null)
                            helpImages[0] = null;
                    }
                    break;

                // -2 scrolls down one line and -1 up one; the lower bound lets the last line reach
                // the top of the text area.
                case -2: 
                    if(helpScrollY < lineHeight * (wrappedLines.length - 1))
                        helpScrollY += lineHeight;
                    break;

                case -1: 
                    if(helpScrollY > 0)
                        helpScrollY -= lineHeight;
                    break;
                }
                break;

            // Sound toggle: any left or right key flips the sound and 5 confirms back to the menu.
            case 12:
                switch(lastKeyCode)
                {
                case -4: 
                case -3: 
                case KEY_NUM4:
                case KEY_NUM6:
                    toggleMusic();
                    break;

                case -5: 
                case KEY_NUM5:
                    setState((byte)1);
                    introStage = 1;
                    break;
                }
                break;

            // Story: any key either ends the scrolling text or pages the dialog.
            case 13:
                if(lastKeyCode != -99)
                    if(previousState == 1 || boxHidden || previousState == 6)
                    {
                        // Jumps scrollPos to the end value drawStory tests for, so its next call
                        // finishes the scroll at once.
                        scrollPos = clipHeight + wrappedLines.length * (lineHeight << 1);
                    } else
                    {
                        // Without canAdvance, a key only sets pageStart to firstLine. With
                        // it, the key moves to the next dialog page, or finishes on the last one.
                        if(!canAdvance)
                        {
                            pageStart = firstLine;
                        } else
                        {
                            firstLine = pageStart = 0;
                            // On the last dialog page the story is released, all help images are
                            // loaded and the in-game guide is wrapped before the loading screen,
                            // state 7, takes over.
                            if(dialogPage >= dialogLines.length - 1)
                            {
                                stopMusic();
                                loadStageContent(false, level);
                                for(int k = 0; k < helpImages.length; k++)
                                    helpImages[k] = loadImage(helpImages[k], "/tui" + k + ".png");

                                dialogLines = (new String[] {
                                    "呼叫守护机： 数字键7键\n炸弹：在出现守护机的情况下再次按下7键"
                                });
                                wrappedLines = wrapText(dialogLines[0], screenWidth - font.stringWidth("帮助"));
                                setState((byte)7);
                            } else
                            {
                                // Otherwise the next dialog page is wrapped into wrappedLines.
                                dialogPage++;
                                wrappedLines = wrapText(dialogLines[dialogPage], 100);
                            }
                        }
                    }
                break;

            // Two-step exit: the first image takes -6 to move on and -7 to return to the menu; the
            // closing image takes -6 to open serverUrl and end the loop, or -7 to end it directly.
            case 17:
                if(dialogOpen)
                {
                    if(lastKeyCode == -6)
                    {
                        dialogOpen = false;
                        infoShown = true;
                        repaint();
                    } else
                    if(lastKeyCode == -7)
                    {
                        setState((byte)1);
                        introStage = 1;
                        dialogImage = null;
                        dialogOpen = false;
                    }
                    break;
                }
                if(infoShown)
                    if(lastKeyCode == -6)
                    {
                        try
                        {
                            midlet.platformRequest(serverUrl);
                        }
                        catch(Exception exception)
                        {
                            exception.printStackTrace();
                        }
                        if(!musicOn)
                            stopMusic();
                        musicPlayer.close();
                        ready = false;
                    } else
                    if(lastKeyCode == -7)
                    {
                        if(!musicOn)
                            stopMusic();
                        musicPlayer.close();
                        ready = false;
                    }
                break;

            // Sound choice: -21 or -6 turns music on, -22 or -7 off; both reload the title art and
            // open the title prompt.
            case 10:
                if(lastKeyCode == -21 || lastKeyCode == -6)
                {
                    musicOn = true;
                    buttonImages[0] = null;
                    buttonImages[1] = null;
                    loadResources(0, true, 999);
                    menuCursor = 0;
                    setState((byte)1);
                }
                if(lastKeyCode == -22 || lastKeyCode == -7)
                {
                    musicOn = false;
                    buttonImages[0] = null;
                    buttonImages[1] = null;
                    loadResources(0, true, 999);
                    menuCursor = 0;
                    setState((byte)1);
                }
                // Every tick in this state stops the player and starts it again when musicOn is
                // set, so the tick that makes the choice already applies it.
                stopMusic();
                startMusic();
                break;

            // Quit prompt: -6 resets to the title menu, releases the level art and saves the
            // score; -7 returns to the pause menu by direct assignment, so previousState is left
            // as it was.
            case 16:
                if(lastKeyCode == -6)
                {
                    resetFlags();
                    setState((byte)1);
                    menuCursor = 0;
                    introStage = 1;
                    hasStarted = false;
                    loadResources(2, false, 999);
                    loadResources(0, true, 999);
                    writeHs();
                } else
                if(lastKeyCode == -7)
                    state = 8;
                break;

            // Craft select: both directions flip selectedCraft between 0 and 1, -7 goes back, and
            // 5 or the soft keys start the game.
            case 11:
                switch(lastKeyCode)
                {
                case -4: 
                case KEY_NUM6:
                    // selectedCraft only ever holds 0 or 1 here, so both the left and right keys flip it.
                    // Right sends 0 to 1 and anything else to 0. Left decrements, or sends 0 to 1.
                    if(selectedCraft == 0)
                        selectedCraft++;
                    else
                        selectedCraft = 0;
                    break;

                case -3: 
                case KEY_NUM4:
                    if(selectedCraft > 0)
                        selectedCraft--;
                    else
                        selectedCraft = 1;
                    break;

                case -7: 
                    // Releasing level art and reloading title art before returning to the title
                    // menu.
                    loadLevelResources(false, 999);
                    loadTitleResources(true);
                    setState((byte)1);
                    introStage = 1;
                    break;

                case -6: 
                case -5: 
                case KEY_NUM5:
                    // With load false the scene argument is ignored, so the first call only
                    // releases the select art; scene 1 then sets level 1 and its four dialog
                    // pages.
                    firstLine = pageStart = 0;
                    loadStageContent(false, 6);
                    loadStageContent(true, 1);
                    contentTop = boxY + lineHeight;
                    wrappedLines = wrapText(dialogLines[dialogPage], 100);
                    setState((byte)13);
                    level = 1;
                    break;
                }
                break;

            // Next level: restarts music, moves to the next level and shows its story dialog.
            // setState leaves state 5 in the same tick, so this runs once per level.
            case 5:
                stopMusic();
                startMusic();
                level++;
                loadStageContent(true, level);
                contentTop = boxY + lineHeight;
                wrappedLines = wrapText(dialogLines[dialogPage], 100);
                setState((byte)13);
                break;

            // Pause menu: up and down wrap the cursor, confirm runs the entry, -7 resumes play.
            case 8:
                switch(lastKeyCode)
                {
                case -2: 
                    // Up and down wrap the cursor over menuLabels, so menuCursor must stay below
                    // menuLabels.length.
                    menuCursor = (menuCursor + 1) % menuLabels.length;
                    break;

                case -1: 
                    if(--menuCursor < 0)
                        menuCursor = menuLabels.length - 1;
                    break;

                case -5: 
                case -6: 
                    switch(menuCursor)
                    {
                    // Entry 0 resumes play with the held-input flags cleared.
                    case 0:
                        stopMusic();
                        startMusic();
                        resetFlags();
                        setState((byte)3);
                        break;

                    // Entry 1 shows the help page; its back key returns here because hasStarted is
                    // set.
                    case 1:
                        dialogLines = (new String[] {
                            "战机移动：导航键与2、4、6、8键\n特殊攻击模式：长按导航中心键与数字键5键，屏幕左下角为特殊攻击蓄力槽，共分3个阶段，威力逐级增加\n系统菜单：游戏中左软键\n呼叫守护机：数字键7键\n炸       弹 ：在出现守护机的情况下再次按下7键\n道具介绍： 击毁携带道具的敌机,就会出现写有字母的道具，“L”代表生命值全满,“P”代表武器攻击力上升,“B”代表守护机数量增加1.\n\n武器升级与降级： 战机获得“P”道具时,威力就升上一个级别.最高五级.每当战机被敌人攻击到时,武器威力就会下降一个级别。"
                        });
                        wrappedLines = wrapText(dialogLines[0], screenWidth - font.stringWidth("帮助"));
                        setState((byte)4);
                        break;

                    case 2:
                        toggleMusic();
                        break;

                    // Entry 3 asks to quit; the direct assignment leaves previousState as 8.
                    case 3:
                        state = 16;
                        break;
                    }
                    break;

                case -7: 
                    stopMusic();
                    startMusic();
                    resetFlags();
                    setState((byte)3);
                    break;
                }
                break;

            // Win screen: -7 returns to the title menu and resets livesPerHit; -6 replays the
            // intro story.
            case 6:
                if(lastKeyCode == -7)
                {
                    boxHidden = false;
                    livesPerHit = 1;
                    winImages[1] = winImages[0] = null;
                    loadResources(0, true, 999);
                    setState((byte)1);
                    menuCursor = 0;
                    introStage = 1;
                } else
                if(lastKeyCode == -6)
                {
                    stopMusic();
                    startMusic();
                    boxHidden = false;
                    firstLine = 0;
                    pageStart = 0;
                    loadStageContent(true, 0);
                    wrappedLines = wrapText(dialogLines[0], 100);
                    setState((byte)13);
                }
                break;

            // Play: key 7 manages the wingmen and bomb, the movement keys set held flags, and -6
            // opens the pause menu or ends a lost game.
            case 3:
                if(lastKeyCode == KEY_NUM7)
                {
                    // wingmanMode restarts from 0 only when none of the four wingmen are
                    // alive. It then counts up to at most 2.
                    if(!wingmanActive[0] && !wingmanActive[1] && !wingmanActive[2] && !wingmanActive[3])
                        wingmanMode = 0;
                    // On the second press the mode becomes 2 and spawnWingmen below adds nothing,
                    // so the wingmen already flying switch to the climb in updateGame.
                    if(wingmanMode < 2 && wingmanStock >= 0)
                        wingmanMode++;
                    // Every blast frame is zeroed and marked done, then blast 0 is unmarked and
                    // made active before spawnWingmen runs.
                    int i = 0;
                    // Prepares the bomb chain now; the type 3 bullet that plays it is added only
                    // when mode-2 wingmen reach mid-screen.
                    do
                    {
                        if(i >= bombFrame.length)
                            break;
                        bombFrame[i] = 0;
                        bombDone[i] = true;
                        i++;
                    } while(true);
                    bombDone[0] = false;
                    bombIndex = 0;
                    spawnWingmen();
                    break;
                }
                // Held flags set here are cleared by keyReleased through getGameAction.
                switch(lastKeyCode)
                {
                case -5: 
                case KEY_NUM5:
                    fireHeld = true;
                    break;

                case -4: 
                case KEY_NUM6:
                	rightHeld = true;
                    break;

                case -3: 
                case KEY_NUM4:
                    leftHeld = true;
                    break;

                case -2: 
                case KEY_NUM8:
                    downHeld = true;
                    break;

                case -1: 
                case KEY_NUM2:
                	upHeld = true;
                    break;

                // With lives left -6 opens the pause menu and clears lastKeyCode so the menu does
                // not take the same press. With none it returns to the title menu, releases the
                // level art and saves the score.
                case -6: 
                    if(lives > 0)
                    {
                        stopMusic();
                        startMusic();
                        setState((byte)8);
                        menuCursor = 0;
                        resetFlags();
                        lastKeyCode = -99;
                        break;
                    }
                    gameOverTimer = 0;
                    setState((byte)1);
                    introStage = 1;
                    stopMusic();
                    startMusic();
                    menuCursor = 0;
                    hasStarted = false;
                    loadResources(2, false, 999);
                    loadResources(0, true, 999);
                    writeHs();
                    break;
                }
                break;

            // Resumes play on -6 with the held-input flags cleared.
            case 14:
                if(lastKeyCode == -6)
                {
                    resetFlags();
                    setState((byte)3);
                }
                break;

            case 15:
                if(lastKeyCode != -99)
                {
                    // Returns to whichever state was saved in resumeState on any key, restarting
                    // music when musicWasOn is set.
                    state = resumeState;
                    if(musicWasOn)
                        startMusic();
                }
                break;

            // Continue screen: -7 leaves to the title menu; the story load for a saved level
            // happens in paint.
            case 18:
                switch(lastKeyCode)
                {
                default:
                    break;

                case -7: 
                    setState((byte)1);
                    introStage = 1;
                    hasStarted = false;
                    break;
                }
                break;
            }
            // Cleared after the input phase so each press is handled in one tick only.
            lastKeyCode = -99;
            // Update phase: only play and story advance here.
            switch(state)
            {
            default:
                break;

            case 3:
                if(lastTickTime >= 0L)
                    lastTickTime = System.currentTimeMillis();
                // scrollPos also clocks spawning below: with scrollStep 2 it lands on a multiple
                // of 50 every 25 ticks, and with 4 it lands only on multiples of 100, also every
                // 25 ticks.
                scrollPos += scrollStep;
                // Moves wingmen, hero and bullets and fires the hero's weapon before enemies move
                // this tick.
                updateGame();
                // boss acts only once the level's spawn table has run out.
                if(patternDone && boss.active)
                {
                    Player2.move(boss);
                    Player2.attack(boss);
                }
                // every 50 ticks the level's spawn pattern advances by one entry
                if(scrollPos % 50 == 0)
                {
                    // The first hit after patternLoaded is cleared only picks the table for the
                    // level and rewinds patternIndex. Spawning starts at the next hit. Levels
                    // other than 1 to 4 keep whatever table was already in spawnPattern.
                    if(!patternLoaded)
                    {
                        // Level 1 uses waves 40 to 48 and 10, level 2 waves 11 to 20, and levels 3
                        // and 4 waves 50 to 60 with 0 entries as pauses.
                        switch(level)
                        {
                        case 1:
                            spawnPattern = (new int[] {
                                42, 40, 42, 41, 46, 41, 42, 42, 48, 40, 
                                42, 41, 42, 47, 42, 41, 42, 42, 40, 42, 
                                41, 46, 43, 41, 42, 42, 41, 43, 42, 47, 
                                43, 41, 42, 41, 42, 41, 42, 42, 43, 41, 
                                42, 41, 43, 42, 47, 42, 46, 40, 42, 40, 
                                42, 43, 42, 40, 42, 10, 47, 42, 41, 48, 
                                42, 41, 43, 46, 42, 40, 43, 41, 40, 42, 
                                10, 42, 46, 42, 40, 43, 42, 41, 42, 47, 
                                42, 43, 40, 42, 40, 42, 43, 10, 48, 40, 
                                41, 42, 46, 43, 40, 43, 42, 41, 43, 42, 
                                40, 46, 10, 43, 47, 42, 40, 42, 43, 40, 
                                42, 48, 43
                            });
                            break;

                        case 3:
                            spawnPattern = (new int[] {
                                51, 50, 52, 0, 53, 52, 59, 0, 51, 0, 
                                52, 50, 58, 50, 52, 0, 51, 0, 60, 0, 
                                53, 51, 51, 53, 52, 0, 58, 0, 52, 52, 
                                0, 50, 60, 0, 53, 50, 0, 59, 0, 53, 
                                0, 51, 52, 50, 51, 60, 0, 53, 52, 53, 
                                0, 60, 0, 52, 51, 0, 52, 53, 0, 59, 
                                50, 0, 51, 0, 53, 0, 51, 60, 52, 0, 
                                53, 58, 0, 51, 0, 53, 59, 52, 0, 53, 
                                0, 51, 0, 52, 0, 51, 0, 50, 60, 0, 
                                52, 59, 0, 51, 53, 52, 53, 52, 51, 0, 
                                52, 53, 0, 52, 0, 51, 60, 0, 50, 59, 
                                0, 53, 0, 52, 51, 60, 52, 53, 58, 50
                            });
                            break;

                        case 4:
                            spawnPattern = (new int[] {
                                58, 0, 59, 0, 60, 0, 58, 0, 58, 59, 
                                0, 60, 0, 51, 58, 0, 58, 0, 50, 60, 
                                0, 53, 50, 0, 59, 0, 58, 58, 53
                            });
                            break;

                        case 2:
                            spawnPattern = (new int[] {
                                19, 11, 16, 11, 12, 12, 18, 18, 11, 16, 
                                19, 11, 11, 12, 12, 18, 11, 15, 18, 19, 
                                11, 20, 15, 13, 12, 18, 12, 14, 18, 13, 
                                19, 11, 13, 14, 16, 11, 19, 15, 11, 12, 
                                11, 19, 20, 11, 12, 13, 12, 11, 20, 19, 
                                12, 16, 11, 12, 13, 14, 15, 11, 18, 20, 
                                13, 11, 18, 16, 11, 12, 18, 12, 11, 18, 
                                12, 12, 16, 13, 11, 20, 12, 18, 15, 12, 
                                11, 18, 11, 13, 12, 12, 13, 19, 16, 20, 
                                12, 15, 13, 11, 12, 11, 13, 14, 11, 19, 
                                11, 18, 12, 16, 12, 11, 13, 15, 12, 12, 
                                12, 20, 11, 16, 12, 14, 15, 18, 11, 12
                            });
                            break;
                        }
                        patternLoaded = true;
                        patternIndex = 0;
                    } else
                    if(patternIndex < spawnPattern.length)
                        spawnWave(spawnPattern[patternIndex++]);
                    else
                    if(patternIndex++ == spawnPattern.length)
                    {
                        // One spawn tick past the end, patternIndex++ == spawnPattern.length holds
                        // exactly once; it marks the pattern done and activates the boss, and
                        // later spawn ticks only keep counting patternIndex up.
                        patternDone = true;
                        boss.active = true;
                    }
                }
                // Slots move before they fire, shots move before the hit check, items move before
                // pickup, and body contact is tested last.
                updateSlots();
                fireSlots();
                updateEnemyShots();
                checkEnemyShots();
                moveItems();
                collectItems();
                checkCollisions();
                break;

            // Story scrolling only needs scrollPos to advance; drawStory does the rest.
            case 13:
                // In state 13 scrollPos advances by scrollStep without running any game updates.
                scrollPos += scrollStep;
                break;
            }
            // serviceRepaints blocks until paint has run, so paint sees the state just computed
            // and the sleep below covers the whole tick, painting included.
            repaint();
            serviceRepaints();
            long elapsed;
            // Pads the tick to 60 ms; a tick that took longer starts the next one without
            // sleeping.
            if((elapsed = System.currentTimeMillis() - startTime) < 60L)
                try
                {
                    Thread.sleep(60L - elapsed);
                }
                catch(Exception exception)
                {
                    System.out.println("sleep error in run()");
                }
        } while(true);
        // Asks the MIDlet to destroy itself; a failure is only logged.
        if(!ready)
            try
            {
                midlet.destroyApp(false);
                return;
            }
            catch(Exception e)
            {
                System.out.println("app.destroyApp(false) app.notifyDestroyed();");
            }
        return;
    }


  /**
   * Clears every held-input flag, so a key still down while switching screens does not keep moving
   * or firing the hero afterwards.
   */
  private void resetFlags()
  {
    this.upHeld = false;
    this.fireHeld = false;
    this.downHeld = false;
    this.leftHeld = false;
    this.rightHeld = false;
  }

  /**
   * Does nothing while musicOn is false; otherwise resumes a prefetched player or prefetches and
   * starts one that loops forever. Any exception is swallowed, including one from a missing
   * player.
   */
  public final void startMusic()
  {
    if (musicOn)
      try {
        // A PREFETCHED player was stopped after being set up, so it only
        // needs start() and keeps its earlier loop count.
        if (this.musicPlayer.getState() == Player.PREFETCHED) {
          this.musicPlayer.start();
          return;
        }
        // A loop count of -1 makes the player repeat until stopped.
        this.musicPlayer.prefetch();
        this.musicPlayer.setLoopCount(-1);
        this.musicPlayer.start();
      } catch (Exception localException) {
      }
  }

  private void stopMusic() {
    try {
      // Only a STARTED player is stopped. In any other state this does nothing.
      if (this.musicPlayer.getState() != Player.STARTED)
        return;
      // Any exception is swallowed, including one from a missing player.
      this.musicPlayer.stop();
    } catch (Exception localException) {
    }
  }

  /**
   * Flips musicOn and applies it at once.
   */
  private void toggleMusic() {
    if (!(musicOn = !musicOn)) {
      stopMusic();
      return;
    }
    startMusic();
  }

  /**
   * Package-visible so other classes can change the scroll speed; this also changes how often
   * scrollPos lands on the multiples of 50 that trigger spawns.
   */
  final void setScrollStep(int step)
  {
    this.scrollStep = step;
  }

  // A boss defeated in phase 1 takes its attached parts (slot type 39) down with it.
  private void removeBossParts(int phase)
  {
    // Scans all 20 slots; other slot kinds are left alone.
    for (int i = 0; i < 20; i++) {
      if (phase == 1 && slotKind[i] == 39) {
        slotActive[i] = false;
      }
    }
  }

  // Player2 attaches its part i beside it as slot type 39, drawn with the part's art.
  private void attachBossPart(int part)
  {
    // Every part shares animFrames[39][0], which spawnSlot reads for the hit box size, so it is
    // set before the spawn.
    animFrames[39][0] = boss.images[1];
    // The part index becomes the slot's sub-state, which updateSlots uses to follow the boss and
    // fireSlots to pick the part's firing script.
    spawnSlotAt(39, boss.x + boss.partOffsets[part][0], boss.y + boss.partOffsets[part][1], part);
  }

  /**
   * Step 0 loads or releases title art, step 1 loads one batch of game art per loadType, step 2
   * handles level and enemy art. paintTutorial calls steps 1 and 2 with loadType rising by one per
   * frame, and a true return tells it the last batch was reached (18 for step 1, 15 for step 2).
   */
  public final boolean loadResources(int step, boolean load, int loadType)
  {
    switch (step)
    {
    case 0:
      return loadTitleResources(load);
    case 1:
      // loadType -1 from the tutorial's reset value is rejected here without loading.
      if (loadType < 0) {
        System.out.println("error in loadData_1 guage < 0");
      } else if (load) {
        switch (loadType)
        {
        case 0:
          // The name comes from selectedCraft and the slot, e.g. selectedCraft = 1, k = 2 gives
          // "/player1_2.png".
          for (int k = 0; k < this.heroImages.length; k++) {
            // loadImage keeps an image already in a slot, so a craft switch only takes effect
            // after the release paths have emptied these slots.
            this.heroImages[k] = loadImage(this.heroImages[k], "/player" + this.selectedCraft + "_" + k + ".png");
          }

          this.chargeGaugeImage = loadImage(this.chargeGaugeImage, "/xuli1.png");
          this.chargeLevelImage = loadImage(this.chargeLevelImage, "/xuli2.png");
          this.chargeCellImages[0] = loadImage(this.chargeCellImages[0], "/xulige1.png");
          this.chargeCellImages[1] = loadImage(this.chargeCellImages[1], "/xulige2.png");
          this.chargeCellImages[2] = loadImage(this.chargeCellImages[2], "/xulige3.png");
          break;
        // Batch 1 loads the basic shot art for the chosen craft.
        case 1:
          if (this.selectedCraft == 0)
          {
            this.heroShotImages[0][0] = loadImage(this.heroShotImages[0][0], "/shotw_0.png");
            this.heroShotImages[0][1] = loadImage(this.heroShotImages[0][1], "/shotw_1.png");
            break;
          }
          // For selectedCraft values other than 0, only slot [0][0] is filled.
          this.heroShotImages[0][0] = loadImage(this.heroShotImages[0][1], "/shotw_2.png");
          break;
        case 2:
          // For example, selectedCraft = 0 gives "/shot01_0.png". Cases 3 and 4 follow the same pattern
          // with 2 and 3.
          this.heroShotImages[1][0] = loadImage(this.heroShotImages[1][0], "/shot" + this.selectedCraft + "1_0.png");
          // Charge-level bullet frames for craft 0, two per level.
          this.bulletImages[0] = loadImage(this.bulletImages[0], "/leve1-1.png");
          this.bulletImages[1] = loadImage(this.bulletImages[1], "/leve1-2.png");
          break;
        case 3:
          this.heroShotImages[2][0] = loadImage(this.heroShotImages[2][0], "/shot" + this.selectedCraft + "2_0.png");
          this.bulletImages[2] = loadImage(this.bulletImages[2], "/leve2-1.png");
          this.bulletImages[3] = loadImage(this.bulletImages[3], "/leve2-2.png");
          break;
        case 4:
          this.heroShotImages[3][0] = loadImage(this.heroShotImages[3][0], "/shot" + this.selectedCraft + "3_0.png");
          this.bulletImages[4] = loadImage(this.bulletImages[4], "/leve3-1.png");
          this.bulletImages[5] = loadImage(this.bulletImages[5], "/leve3-2.png");
          break;
        case 5:
          // The extra hero shot images load only when selectedCraft is 1. Otherwise
          // this step loads nothing.
          if (this.selectedCraft == 1)
          {
            this.heroShotImages[4][0] = loadImage(this.heroShotImages[4][0], "/shot" + this.selectedCraft + "4_0.png");
            this.heroShotImages[5][0] = loadImage(this.heroShotImages[5][0], "/shot" + this.selectedCraft + "5_0.png");
            this.heroShotImages[6][0] = loadImage(this.heroShotImages[6][0], "/shot" + this.selectedCraft + "6_0.png");
            this.altWeaponImages[0] = loadImage(this.altWeaponImages[0], "/player2_leve1.png");
            this.altWeaponImages[1] = loadImage(this.altWeaponImages[1], "/player2_leve2.png");
            this.altWeaponImages[2] = loadImage(this.altWeaponImages[2], "/player2_leve3.png");
          }
          break;
        case 6:
          // Both static arrays get the same six files, "/bomb_enemy_0.png" to "/bomb_enemy_5.png".
          // bombImagesB must be at least as long as explosionImages.
          for (int k = 0; k < explosionImages.length; k++) {
            // Each loop step fills one slot in each array with the same file.
            explosionImages[k] = loadImage(explosionImages[k], "/bomb_enemy_" + k + ".png");
            bombImagesB[k] = loadImage(bombImagesB[k], "/bomb_enemy_" + k + ".png");
          }
          break;
        case 11:
          // The count is fixed at 5, so hitEffectImages must hold at least five entries.
          for (int k = 0; k < 5; k++)
            this.hitEffectImages[k] = loadImage(this.hitEffectImages[k], "/hited_" + k + ".png");
          break;
        case 12:
          for (int k = 0; k < this.enemyShotImages.length; k++) {
            this.enemyShotImages[k][0] = loadImage(this.enemyShotImages[k][0], "/eshot" + k + "_0.png");
            this.enemyShotImages[k][1] = loadImage(this.enemyShotImages[k][1], "/eshot" + k + "_1.png");
          }
          break;
        case 13:
          // itemFrames is 4x2, so this reads "/item_0_0.png" through "/item_3_1.png".
          for (int k = 0; k < itemFrames.length; k++) {
            itemFrames[k][0] = loadImage(itemFrames[k][0], "/item_" + k + "_0.png");
            itemFrames[k][1] = loadImage(itemFrames[k][1], "/item_" + k + "_1.png");
          }
          break;
        // Wingman and bomb art: one wingman image and four bomb frames for craft 0, three wingman
        // frames and four bomb frames for the other craft.
        case 14:
          if (this.selectedCraft == 0)
          {
            this.wingmanImage = loadImage(this.wingmanImage, "/wing1.png");
            for (int k = 0; k < this.bombImages.length; k++)
              this.bombImages[k] = loadImage(this.bombImages[k], "/zhadan" + (k + 1) + ".png");
            break;
          }
          this.wingmanImagesAlt[0] = loadImage(this.wingmanImagesAlt[0], "/wingI1.png");
          this.wingmanImagesAlt[1] = loadImage(this.wingmanImagesAlt[1], "/wingI2.png");
          this.wingmanImagesAlt[2] = loadImage(this.wingmanImagesAlt[2], "/wingI3.png");

          for (int k = 0; k < this.bombImagesAlt.length; k++) {
            this.bombImagesAlt[k] = loadImage(this.bombImagesAlt[k], "/zhadanI" + (k + 1) + ".png");
          }
          break;
        // loadImage keeps images already present, so these fill digitImages and backgroundImage
        // only when they are still empty.
        case 15:
          this.digitImages[0] = loadImage(this.digitImages[0], "/num0.png");
          this.digitImages[1] = loadImage(this.digitImages[1], "/num1.png");
          this.hudImage = loadImage(this.hudImage, "/ui.png");
          this.backgroundImage = loadImage(this.backgroundImage, "/gauze.png");
          break;
        // Button images for the pause menu, idle and selected.
        case 16:
          this.menuItemImages[0] = loadImage(this.menuItemImages[0], "/xit1.png");
          this.menuItemImages[1] = loadImage(this.menuItemImages[1], "/xit2.png");
          break;
        case 18:
          // last loading step reached
          return true;
        // Batches 7 to 10 and 17 load nothing; the tutorial frames still pass through them.
        default:
          break;
        }
      }
      return false;
    // Level and enemy art; see loadLevelResources.
    case 2:
      return loadLevelResources(load, loadType);
    default:
      System.out.println("error in loadData(int step,boolean is)");
      System.out.println("step = " + step);
      return false;
    }
  }

  // true loads the story and stage resources for the given scene, false releases them
  private boolean loadStageContent(boolean load, int scene) {
    // Scenes 0 to 5 set dialogLines (0 the intro, 1 to 4 the stage dialogs, 5 the ending); scene 6
    // loads the craft-select art.
    if (load) {
      switch (scene) {
      // The intro runs with level 4 so it shows level 4's two-layer background.
      case 0:
        level = 4;
        dialogLines = new String[] {
          "  开元2434年，随着人类科技的进步，机械生命体终于得以问世。但就是因为这超前的科技太过于强大,导致了所有组织都想窃为己用而袭击了这个开发地。为了生存，为了反抗，更为了自由，两个机械生命体'凯莉丝'和'红堂'被迫踏上了战争之路。"
        };
        break;
      case 1:
        level = 1;

        dialogLines = new String[] {
          "  凯莉丝：不好了，我们基地由遭到了不明组织的袭击，前方部队已经支撑不住了。",
          "  红堂：仅仅是因为我们太过于强大，他们想得到我们将世界陷于战火之中。",
          "  凯莉丝：恩！所以一定不能让他们得逞。",
          "  红堂：我们出击，彻底消灭他们的野心。"
        };
        break;
      case 2:
        dialogLines = new String[] {
          "  凯莉丝：根据情报又发现了敌人的营地，那边在准备袭击我们。",
          "  红堂：呵呵，真有意思呢！看来我们找对地方了！",
          "  凯莉丝：OHOH，可以去打击他们吗？",
          "  红堂：出发，先给他们打个措手不及。"
        };
        break;
      case 3:
        dialogLines = new String[] {
          "  凯莉丝：又是发现了敌人的基地！",
          "  红堂：让我们来大闹一场吧！"
        };
        break;
      case 4:
        dialogLines = new String[] {
          "  凯莉丝：哼哈哈哈！这是敌人最后的资源了。",
          "  红堂：不要大意，我们来彻底消灭他们。"
        };
        break;
      case 5:
        dialogLines = new String[] {
          "  想切去机械生命体不成功反而被消灭，这就是偷鸡不成反被啄的最好解释了吧。但是拥有野心的组织那么多，谁又能保证内部不出现叛贼呢？机械生命体“凯莉丝”和“红堂”的命运，最后将如何呢？战争从未结束...."
        };
        break;
      // Craft-select art plus previews of both craft and their shots.
      case 6:
        for (int k = 0; k < this.selectImages.length; k++) {
          this.selectImages[k] = loadImage(this.selectImages[k], "/xuanui_" + k + ".png");
          // selectImageWidths and selectImageHeights cache each image's width and height, so both arrays must be at
          // least as long as selectImages.
          this.selectImageWidths[k] = this.selectImages[k].getWidth();
          this.selectImageHeights[k] = this.selectImages[k].getHeight();
        }
        // These previews occupy shot and hero slots; the release at game start empties them again
        // before the real art loads.
        this.heroShotImages[0][0] = loadImage(this.heroShotImages[0][0], "/shot01_0.png");
        this.heroShotImages[1][0] = loadImage(this.heroShotImages[1][0], "/shot12_0.png");
        this.heroShotImages[2][0] = loadImage(this.heroShotImages[2][0], "/shot14_0.png");
        this.heroImages[0] = loadImage(this.heroImages[0], "/player0_0.png");
        this.heroImages[1] = loadImage(this.heroImages[1], "/player1_0.png");
        break;
      default:
        break;
      }

      // Scene 6 skips the stage images and leaves scrollPos and scrollStep unchanged.
      if (scene != 6) {
        // Two stage-title images: a frame and a strip of stage digits.
        this.stageTitleImages = new Image[2];
        this.stageTitleImages[0] = loadImage(this.stageTitleImages[0], "/stage_0.png");
        this.stageTitleImages[1] = loadImage(this.stageTitleImages[1], "/stage_1.png");
        // Levels other than 4 use one stage image.
        if (this.level != 4) {
          this.stageImages = new Image[1];
          for (int k = 0; k < this.stageImages.length; k++) {
            this.stageImages[k] = loadImage(this.stageImages[k], "/stage" + this.level + "/" + k + ".png");
            this.stageImageHeights[k] = this.stageImages[k].getHeight();
          }

        }
        else
        {
          // When level is 4, this reads imageCountPerStage[3], which is 2, so stageImageHeights needs
          // at least two slots.
          this.stageImages = new Image[imageCountPerStage[(this.level - 1)]];
          for (int k = 0; k < this.stageImages.length; k++) {
            this.stageImages[k] = loadImage(this.stageImages[k], "/stage" + this.level + "/" + k + ".png");
            this.stageImageHeights[k] = this.stageImages[k].getHeight();
          }
        }
        // Every scene but 6 restarts the scroll from 0.
        this.scrollPos = 0;
        // The initial scrollStep depends on the image count: 2 for a multi-image stage, otherwise 1.
        if (this.stageImages.length > 1)
          this.scrollStep = 2;
        else {
          this.scrollStep = 1;
        }
      }

      // Only scenes 1-4 load the speech tail image and select images 3 through length-2. They return
      // here, while scenes 0, 5 and 6 fall through to the final return.
      if ((scene != 0) && (scene != 6) && (scene != 5)) {
        // The speech tail image is drawn beside the dialog box.
        this.speechTailImage = loadImage(this.speechTailImage, "/xiejiao.png");
        // With six select images this reloads entries 3 and 4, the two portraits drawStory places
        // under the box.
        for (int k = 3; k < this.selectImages.length - 1; k++) {
          this.selectImages[k] = loadImage(this.selectImages[k], "/xuanui_" + k + ".png");
          this.selectImageWidths[k] = this.selectImages[k].getWidth();
          this.selectImageHeights[k] = this.selectImages[k].getHeight();
        }
        return true;
      }

    }
    else
    {
      // Release path: resets scroll and page, clears the story text and every art group this
      // method or the craft select loads; the scene argument is not used here.
      this.scrollPos = 0;
      this.dialogPage = 0;
      if (dialogLines != null)
        for (int i = 0; i < dialogLines.length; i++) {
          this.dialogLines[i] = null;
        }

      if (this.stageImages != null) {
        for (int i = 0; i < this.stageImages.length; i++) {
          this.stageImages[i] = null;
        }
      }
      this.stageImages = null;
      this.stageTitleImages = null;

      // Entries 3 and 4 lose their cached sizes too.
      if (this.selectImages != null) {
        for (int i = 3; i < this.selectImages.length - 1; i++) {
          this.selectImages[i] = null;
          this.selectImageWidths[i] = (this.selectImageHeights[i] = 0);
        }
      }

      if (this.speechTailImage != null) {
        this.speechTailImage = null;
      }

      if (this.heroImages != null) {
        for (int i = 0; i < this.heroImages.length; i++) {
          this.heroImages[i] = null;
        }
      }

      if (this.selectImages != null) {
        for (int i = 0; i < this.selectImages.length; i++) {
          this.selectImages[i] = null;
        }
      }
      if (this.heroShotImages != null) {
        for (int i = 0; i < this.heroShotImages.length; i++) {
          // Every heroShotImages row must have at least two entries.
          this.heroShotImages[i][0] = (this.heroShotImages[i][1] = null);
        }
      }
      if (this.bulletImages != null) {
        this.bulletImages[0] = (this.bulletImages[1] = this.bulletImages[2] = this.bulletImages[3] = this.bulletImages[4] = this.bulletImages[5] = null);
      }
      if (this.altWeaponImages != null) {
        this.altWeaponImages[0] = (this.altWeaponImages[1] = this.altWeaponImages[2] = null);
      }
    }

    return true;
  }

  /**
   * Loads title, menu, sound-button, digit and background images; releasing drops only the title
   * images and requests garbage collection.
   */
  private boolean loadTitleResources(boolean load) {
    if (load) {
      for (int i = 0; i < this.titleImages.length; i++) {
        this.titleImages[i] = loadImage(this.titleImages[i], "/title_" + i + ".png");
      }

      // Starts at 1, so menuImages[0] stays empty.
      for (int j = 1; j < this.menuImages.length; j++) {
        this.menuImages[j] = loadImage(this.menuImages[j], "/menu_" + j + ".png");
      }
      this.buttonImages[0] = loadImage(this.buttonImages[0], "/off.png");
      this.buttonImages[1] = loadImage(this.buttonImages[1], "/on.png");
      this.digitImages[0] = loadImage(this.digitImages[0], "/num_0.png");
      this.digitImages[1] = loadImage(this.digitImages[1], "/num_1.png");
      this.backgroundImage = loadImage(this.backgroundImage, "/gauze.png");
      return true;
    }
    for (int i = 0; i < this.titleImages.length; i++) {
      this.titleImages[i] = null;
    }
    System.gc();
    return true;
  }


    
    /**
     * Read by updateGame: hurtTimer stops counting down while it is set.
     */
    private boolean gameOver;
    //玩家坐标
    //服务器地址
    // 子弹类型
    // 存储每枚子弹的X坐标
    // 存储每枚子弹的Y坐标
    // 每帧X方向位移
    // 每帧Y方向位移
    // 当前选中的菜单项
    //屏幕宽度
    //屏幕高度
    //音乐控制
    //关卡数据排列
    
    
    
// <editor-fold defaultstate="collapsed" desc="图片处理">     
    private boolean loadLevelResources(boolean load, int loadType) {
        // Release path (load false) drops the bosses, stage images, hero, select, shot, bullet and
        // alt-weapon art and every enemy frame, then requests garbage collection. The load path
        // builds the bosses at loadType 2, reloads the stage images at 7 and loads the current
        // level's enemy art at 10 to 13; the return is true only for loadType 15.
        if(loadType < 0){
            System.out.println("error in loadData_2 guage < 0");
            return false;
        }
        // Releases everything in one call; the return value is false.
        if (!load) {
            if(bosses != null){
                for (int i = 0; i < bosses.length; i++) {
                    if(bosses[i].images != null){
                        for (int j = 0; j < bosses[i].images.length; j++) {
                            bosses[i].images[j] = null;
                        }                   
                        bosses[i].images = null;   
                    }    
                }
                bosses = null;
                boss = null;
            }

            // 卸载关卡图片
            if (stageImages != null) {
                for (int i = 0; i < stageImages.length; i++) {
                    stageImages[i] = null;
                }
                stageImages = null;
            }            

            // These arrays keep their length and only their slots are emptied, unlike stageImages
            // and bosses, which are dropped entirely.
            if (heroImages != null) {
                for (int i = 0; i < heroImages.length; i++) {
                    heroImages[i] = null;
                }
            }  

            if ( selectImages != null) {
                for (int i = 0; i <  selectImages.length; i++) {
                    selectImages[i] = null;
                }               
            }             

            // Assumes every heroShotImages row has at least two entries.
            if (heroShotImages != null) {
                for (int i = 0; i < heroShotImages.length; i++) {
                    heroShotImages[i][0] = null;
                    heroShotImages[i][1] = null;
                }    
            } 

            if (bulletImages != null ) {
                bulletImages[0] = null;
                bulletImages[1] = null;
                bulletImages[2] = null;
                bulletImages[3] = null;
                bulletImages[4] = null;
                bulletImages[5] = null;
               
            }

            if (altWeaponImages != null ) {
                altWeaponImages[0] = null;
                altWeaponImages[1] = null;
                altWeaponImages[2] = null;
            }


            // animFrames is static, so this also empties the boss part art set by attachBossPart.
            for (int i = 0; i < animFrames.length; i++) {
                for (int j = 0; j < animFrames[i].length; j++) {
                    animFrames[i][j] = null;
                }    
            }  
    
            System.gc();
            return false;
        } else {
            switch (loadType) {
            case 2:

       
                // 加载关卡Boss
                if (bosses == null) {
                    // One boss per byte in this level's bossKinds row. The first one becomes
                    // boss, and bossIndex restarts at 0.
                    bosses = new Player2[bossKinds[level - 1].length];
                    // Player2 receives this canvas and the boss kind.
                    for (int i = 0; i < bosses.length; i++) {
                        bosses[i] = new Player2(this, bossKinds[level - 1][i]);
                    }
                    boss = bosses[0];
                    bossIndex = 0;
                }
                break;           
            // A new array is made, so the files are read again even if stage images are already
            // loaded.
            case 7:
                // 加载关卡图片
                stageImages = new Image[imageCountPerStage[level-1]];
                for (int i = 0; i < stageImages.length; i++) {
                    stageImages[i] =  loadImage(stageImages[i], "/stage" + level + "/" + i + ".png");
                    // stageImageHeights must have at least as many entries as this level's stage images.
                    stageImageHeights[i] = stageImages[i].getHeight();
                }    
                break;
    
            default:
                break;
            }

            
    //------------------------------------------加载各关敌人图片------------------------------------------------     
            
            
            switch (level) {
            // Level 1 loads kinds 40 to 42, 10 and 46, level 2 kinds 11 to 13, levels 3 and 4
            // kinds 50 to 52; only frame 0 of each kind is loaded.
            case 1:
                switch (loadType) {
                case 11:
                   
                    for (int i = 0; i < 1; i++) {
                        animFrames[40][i] = loadImage(animFrames[40][i],"/enemy/e40_" + i + ".png");
                        // Kinds 41 and 42 share kind 40's image, so all three have the same hit
                        // box.
                        animFrames[41][i] = animFrames[40][i];
                        animFrames[42][i] = animFrames[40][i];
                    }    

                    break;
                case 12:
    
                    for (int i = 0; i < 1; i++) {
                        animFrames[10][i] = loadImage(animFrames[10][i], "/enemy/e10_" + i + ".png");
                    }                    
                    break;
                case 13:
                
                    for (int i = 0; i < 1; i++) {
                        animFrames[46][i] = loadImage(animFrames[46][i],"/enemy/e46_" + i + ".png");
                    }   
                    break;                     
       
                }    
            break;
      
            case 2:
                switch (loadType) {
                case 10:
                    for (int i = 0; i < 1; i++) {
                        animFrames[11][i] = loadImage(animFrames[11][i],"/enemy/e11_" + i + ".png");
                    }   
                    break;
                case 11:
                    for (int i = 0; i < 1; i++) {
                        animFrames[12][i] = loadImage(animFrames[12][i],"/enemy/e12_" + i + ".png");
                    }   
                    break;
                case 12:
                    for (int i = 0; i < 1; i++) {
                        animFrames[13][i] = loadImage(animFrames[13][i],"/enemy/e13_" + i + ".png");
                    }     
                    break;
      
                }
                
            break;
            case 3:
            case 4:
                switch (loadType) {
                case 10:  
                    animFrames[50][0] = loadImage(animFrames[50][0],"/enemy/e50_" + 0 + ".png");
                    break;
                case 11:
                    animFrames[51][0] = loadImage(animFrames[51][0],"/enemy/e51_" + 0 + ".png");
                    break;
                case 12:
                    for (int i = 0; i < 1; i++) {
                        animFrames[52][i] = loadImage(animFrames[52][i],"/enemy/e52_" + i + ".png");
                    }   
                    break;
          
                }
                
            break;                                              
                      
            }

        }

    
        // 15 is the last loadType the tutorial needs from this step.
        return loadType == 15;
    }

    /**
     * Reads the resource only when the slot is empty and returns the image already there
     * otherwise. On failure it logs the path and returns the empty slot, so callers that read its
     * width or height need the file to exist.
     */
    private static Image loadImage(Image image,String path) {
            if (image == null) {
                try {
                    image = Image.createImage(path);
                } catch (Exception e) {
                    System.out.println(path + "create Image error" );
                    return image;
                }
            }
        return image;
    }
// </editor-fold> 
    
    

	
    
    private void checkCollisions() {
        // Body contact: each active slot against the hero and, unless wingmanMode is 2, each
        // wingman; then the boss the same way.
        for (int i = 0; i < 20; i++) {
            // Boxes touch when the centre distance on each axis is within the sum of half sizes;
            // for a 30-px-wide enemy that is 15 + 6 = 21 px sideways.
            if (slotActive[i] && heroActive && Math.abs(slotX[i] - playerX) <= slotWidth[i] / 2 + hitBoxSize[0] &&
                    Math.abs(slotY[i] - playerY) <= slotHeight[i] / 2 + hitBoxSize[1]) {
                
                // The hit position places the hero hit effect; hitHero ignores the hit while
                // countdown runs.
                hitX = slotX[i];
                hitY = slotY[i];
                hitHero();   
            }
            // While wingmanMode is 2, hits against wingmen are skipped and only the player is
            // tested.
            if (wingmanMode == 2) {
                continue;
            }
            
            // Every wingman is tested, including those already destroyed, whose active flag fails
            // the test.
            for (int j = 0; j < wingmanActive.length; j++) {
                // The wingman half sizes are 12 px sideways and 10 px vertically with the default
                // width and health.
                if (slotActive[i] && wingmanActive[j] &&
                        Math.abs(slotX[i] - wingmanX[j]) <= slotWidth[i] / 2 + (wingmanWidth - 15 >> 1) &&
                        Math.abs(slotY[i] - wingmanY[j]) <= slotHeight[i] / 2 + ((wingmanHealth - 10) >> 1)) {
                    // A hit only finishes a wingman whose health has already drained to 0 or below;
                    // otherwise it has no effect here.
                    if (wingmanHealthLeft[j] <= 0) {
                        wingmanActive[j] = false;
                        dyingFlags[j] = true;
                    }
                }
            }  
        }
        
        // bossHalfSizes is indexed by kind - 1, so kind must start at 1.
        if (heroActive && boss.active && Math.abs(boss.x - playerX) <= 
                    bossHalfSizes[boss.kind - 1][0] + hitBoxSize[0] &&
                    Math.abs(boss.y - playerY) <= 
                    bossHalfSizes[boss.kind - 1][1] + hitBoxSize[1]) {
                // The boss hits the hero like any slot, with its kind's half sizes as its box.
                hitX = boss.x;
                hitY = boss.y;
                hitHero(); 
          
        }
        // Mode-2 wingmen are skipped for the boss too.
        if (wingmanMode == 2) {
            return;
        }
        for (int j = 0; j < wingmanActive.length; j++) {
            if (boss.active && wingmanActive[j] &&
                    Math.abs(boss.x- wingmanX[j]) <= bossHalfSizes[boss.kind - 1][0] + (wingmanWidth - 15 >> 1) &&
                    Math.abs(boss.y - wingmanY[j]) <= bossHalfSizes[boss.kind - 1][1] +((wingmanHealth - 10) >> 1)) {
                // As with slots, contact removes only a wingman whose health has run out.
                if (wingmanHealthLeft[j] <= 0) {
                    wingmanActive[j] = false;
                    dyingFlags[j] = true;
                }
            }
        } 
    }

    
    /**
     * Per-tick play update before enemies move: wingman flight, group and hero steering, countdown
     * and timers, the volley when attackCooldown runs out, bullet motion, and the active skill's
     * timing.
     */
    private void updateGame() {
        for (int i = 0; i < wingmanHealthLeft.length; i++) {
            if (wingmanActive[i]) {
                // Mode 1 wingmen climb 6 px per tick while their health lasts: 15 ticks from 30
                // health end 90 px up at y 269, and the outer two with 25 health stop after 13
                // ticks at y 281.
                if (wingmanMode == 1) {
                    if (wingmanHealthLeft[i] > 0) {
                        wingmanY[i] -= 6;
                    }
                } else {
                    // (screenHeight - wingmanHealth) >> 1. With wingmanHealth 30 that is 145, so a wingman rises 10
                    // px per frame until it reaches y 145. On the way, slots 0 and 1 drift right
                    // and the rest drift left.
                    if (wingmanY[i] > (screenHeight - wingmanHealth >> 1)) {
                        // Climbing wingmen shift 1 px toward or away from the centre each tick
                        // they rise.
                        wingmanY[i] -= 10;
                        if (i > 1) {
                            wingmanX[i] --;
                        } else {
                            wingmanX[i] ++;
                        }
                    } else {
                        // On arrival the wingman is removed, skill 0 starts from frame 0 with a
                        // 50-frame hurt timer, and a type-3 bullet is spawned at the screen centre
                        // (120, 160).
                        wingmanActive[i] = false;
                        // The bomb starts here: skill 0 runs, the screen flashes through
                        // animIndex, and the type 3 bullet plays the blast chain prepared by key
                        // 7.
                        hurtTimer = 50;
                        animIndex = 0;
                        dyingFlags[i] = true;
                        skillActive[0] = true;
                        wingmanMode = 0;
                        // A type 3 bullet plays the bomb chain in updateBullets while skill 0
                        // lasts.
                        addBullet(3, 0, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0, 0);
                    }
                }
            }
        } 
        // The four wingmen move as one group and keep their spacing. Only the leading wingman is
        // clamped, to half of wingmanWidth from the edge. wingmanX needs at least 4 slots.
        if (leftHeld) {
            if (wingmanX[0] <= wingmanWidth >> 1) {
                wingmanX[0] = wingmanWidth >> 1;

                
            } else {
                wingmanX[0] -= wingmanSpeed;
                wingmanX[1] -= wingmanSpeed;
                wingmanX[2] -= wingmanSpeed;
                wingmanX[3] -= wingmanSpeed;
            }
        }
        if (rightHeld) {
            if (wingmanX[3] >= screenWidth - (wingmanWidth >> 1)) {
                wingmanX[3] = screenWidth - (wingmanWidth >> 1);
            } else {
                wingmanX[0] += wingmanSpeed;
                wingmanX[1] += wingmanSpeed;
                wingmanX[2] += wingmanSpeed;
                wingmanX[3] += wingmanSpeed;
            }
        }
        // 更新玩家状态
        if (countdown > 0) {
            // While countdown is positive the hero moves up 4 px per tick without input; after a
            // respawn at y 340 the 60-tick countdown brings it to y 100.
            playerY -= 4; 
        } else if (heroActive && countdown <= 0) {
            // The four flags act as up, down, left and right, moving heroSpeed px per frame. The
            // clamps keep y within 35..302 and x within 19..221 on the 240x320 screen.
            if (upHeld) {
                if (playerY <= 35) {
                    playerY = 35;
                } else {
                    playerY -= heroSpeed;    
                }            
            }
            
            if (downHeld) {
                if (playerY >= screenHeight - 18) {
                    playerY = screenHeight - 18;
                } else {
                    playerY += heroSpeed;    
                }             
            }
            
            if (leftHeld) {               
                if (playerX <= 19) {
                    playerX = 19; 
                } else {
                    playerX -= heroSpeed;    
                }    
            }
    

            if (rightHeld) {
                if (playerX >= screenWidth - 19) {
                    playerX = screenWidth - 19;  
                } else {
                    playerX += heroSpeed;    
                }               
            }  

        }

        // 更新倒计时
        if (countdown > 0) {
            countdown--;
        } else if (level == 1 && countdown == 0) {
            if (gameOverTimer < 1) {
                setState((byte) 3);    
            }
        }
        // hurtTimer pauses while gameOver is set.
        if (hurtTimer > 0 && !gameOver) {
            hurtTimer--;
        }
        // Wingman health drains by 2 per frame, so it works as a timer. Health 100 lasts 50 frames
        // before the wingman can be finished or fire.
        for (int i = 0; i < wingmanHealthLeft.length; i++) {
            if (wingmanActive[i]) {
                if (wingmanHealthLeft[i] > 0) {
                    wingmanHealthLeft[i] -= 2;    
                }
            }
        }

        // The volley fires once the counter drops below 0 and each volley resets it to 3, so one
        // volley every four ticks.
        attackCooldown --; 
        
        // The normal volley fires only while fire is not held; holding fire charges the gauge
        // instead, while the charged volley and wingman fire below do not depend on it.
        if (attackCooldown < 0) {
            // 按武器类型和等级从玩家位置发射子弹
            if (!fireHeld) {
                // Weapon type 0 fires; type 1 is the refill.
                switch (weaponType) {
                case 0:
                    // selectedCraft picks the weapon (0 or 1) and weaponLevel its power level (1 to 5).
                    // Any other value fires nothing.
                    if (selectedCraft == 0) {
                        switch (weaponLevel) {
                        case 1:
                            // addBullet velocities are in tenths of a pixel per tick, so -180
                            // moves 18 px up each tick; the next two numbers are the hit reach and
                            // then the image row.
                            addBullet(1, 0, -180, playerX, playerY - 25,8, 18, 1, 0);
                            attackCooldown = 3;    
                            break;
                        case 2:
                            addBullet(1, 0, -180, playerX, playerY - 25,17, 15, 2, 0);
                            attackCooldown = 3;    
                            break;
                        case 3:
                            addBullet(1, 0, -180, playerX - 15, playerY - 25,8, 18, 1, 0);
                            addBullet(1, 0, -180, playerX + 15, playerY - 25,8, 18, 1, 0);
                            attackCooldown = 3;
                            break;
                        case 4:
                            addBullet(1, 0, -180, playerX - 25, playerY - 25,17, 15, 2, 0);
                            addBullet(1, 0, -180, playerX + 25, playerY - 25,17, 15, 2, 0);
                            attackCooldown = 3;
                            break;                
                        case 5:
                            addBullet(1, 0, -130, playerX, playerY - 25,30, 15, 3, 0);
                            attackCooldown = 3;
                            break;     
                        }
                    } else if (selectedCraft == 1) {
                        switch (weaponLevel) {
                        case 1:                        
                            // Level 1 of craft 1 fires a staggered pair, the right-hand shot 34 px
                            // higher.
                            addBullet(2, 0, -150, playerX - 9, playerY - 25,9, 13, 1, 0);
                            addBullet(2, 0, -150, playerX + 9, playerY - 25 -34,9, 13, 1, 0);
                            attackCooldown = 3;    
                            break;
                        case 2:
                            // Diagonal shots drift 3 px sideways per tick; transform 2 mirrors the
                            // right-hand one.
                            addBullet(2, -30, -100, playerX - 15, playerY - 25,9, 13, 2, 0);
                            addBullet(2, 0, -180, playerX , playerY - 25,9, 13, 4, 0);
                            addBullet(2, 30, -100, playerX + 15, playerY - 25,9, 13, 2, 2);
                            attackCooldown = 3;
                            break;
                        case 3:                     
                            addBullet(2, -25, -100, playerX - 15, playerY - 25,9, 13, 2, 0);
                            addBullet(2, 25, -100, playerX + 15, playerY - 25,9, 13, 2, 2);
                            addBullet(2, -55, -100, playerX - 35, playerY - 25,9, 13, 3, 0);
                            addBullet(2, 55, -100, playerX + 35, playerY - 25,9, 13, 3, 2);
                            addBullet(2, 0, -180, playerX , playerY - 25,9, 13, 4, 0);  
                            attackCooldown = 3;    
                            break;
                        case 4:
                            addBullet(2, -45, -180, playerX - 15, playerY - 25,9, 13, 5, 0);
                            addBullet(2, 45, -180, playerX + 15, playerY - 25,9, 13, 5, 2);
                            addBullet(2, -55, -100, playerX - 35, playerY - 25,9, 13, 3, 0);
                            addBullet(2, 55, -100, playerX + 35, playerY - 25,9, 13, 3, 2);
                            addBullet(2, 0, -180, playerX , playerY - 25,9, 13, 4, 0);                 
                            attackCooldown = 3;   
                            break;
     
                        case 5:
                            addBullet(2, -20, -100, playerX - 30, playerY - 25,9, 13, 2, 0);
                            addBullet(2, 20, -100, playerX + 30, playerY - 25,9, 13, 2, 2);   
                            addBullet(2, -70, -180, playerX - 50, playerY - 25,9, 13, 5, 0);
                            addBullet(2, 70, -180, playerX + 50, playerY - 25,9, 13, 5, 2);                 
                            addBullet(2, 0, -180, playerX - 15, playerY - 25,9, 13, 4, 0);
                            addBullet(2, 0, -180, playerX + 15, playerY - 25,9, 13, 4, 0);  
        
                            attackCooldown = 3;
                            break;                   
                        }
                    }
                    break;
                                       
                // Weapon type 1 sets lives to maxLives and switches back to type 0 without firing.
                // The cooldown is not reset, so the next frame fires.
                case 1:
                    // The refill happens on the next volley tick after an item of type 1 is
                    // collected.
                    lives = maxLives;
                    weaponType = 0;
                    break;
                }  
            }
            // This extra volley adds to the weapon shots and does not depend on fireHeld.
            if (smallPowerUp || mediumPowerUp || largePowerUp) {
                // Charged shots fire on every volley tick in addition to any normal volley.
                if (selectedCraft == 0) {
                    addBullet(1, 0, -180, playerX - 25, playerY - 25,17, 15, 2, 0);  
                    addBullet(1, 0, -180, playerX + 25, playerY - 25,17, 15, 2, 0);  
                    attackCooldown = 3;
                } else if (selectedCraft == 1) {
                    addBullet(1, 0, -150, playerX - 2, playerY - 25,9, 13, 1, 0);
                    attackCooldown = 3;
                }
            }              

            for (int i = 0; i < wingmanActive.length; i++) {
                // Only wingmen whose health has run out fire, and only while wingmanMode is 1.
                if (wingmanActive[i] && wingmanHealthLeft[i] <= 0) {               
                    // Mode-1 wingmen fire one shot or a pair 8 px per tick upward from just above
                    // them.
                    if (wingmanMode == 1) {
                        if (selectedCraft == 0) {
                            
                            addBullet(0, 0, -80, wingmanX[i] - 10, wingmanY[i] - 20,7, 12, 0, 0);
                            addBullet(0, 0, -80, wingmanX[i] + 10, wingmanY[i] - 20,7, 12, 0, 0);
                                            
                            attackCooldown = 3;
                        } else {
                         
                            addBullet(0, 0, -80, wingmanX[i] + 5, wingmanY[i] - 20,7, 12, 0, 0);
                            attackCooldown = 3;
                        }
                    }
                } 
            }
        }

        // 更新子弹位置
        for (int i = 99; i >= 0; i--) {
            // Bullets move in tenths of a pixel; slots are walked from the top down.
            if (bulletActive[i]) {

                // Types 10 to 12 speed up by 0.2 px per tick every tick.
                if (bulletType[i] == 10 || bulletType[i] == 11 || bulletType[i] == 12) {
                    bulletDy[i] -= 2;
                }
                if (bulletType[i] == 5) {
                    // The beam's acceleration depends on its slot: slot 7 adds 2 tenths per tick,
                    // slot 10 adds 1.
                    bulletDy[i] -= i % 5 == 0 ? 1 : i % 5 ;
                }
                bulletX[i] += bulletDx[i]; 
                bulletY[i] += bulletDy[i];
        
            }
        }
        // Only the first active skill is handled per frame. While it runs, all shotActive flags
        // are cleared each frame.
        for (int i = 0; i < skillActive.length; i++) {
            // Only the first active skill is advanced per tick because of the return below.
            if (skillActive[i]) {
                for (int j = 0; j < shotActive.length; j++) {
                    shotActive[j] = false;
                }
                switch (i) {
                case 0:
                    // The check runs before the increment, so skill 0 stays active while animIndex
                    // goes from 0 to 70, which is 71 frames after its reset.
                    if (animIndex >= 70) {
                        skillActive[0] = false;
                    }
                    break;
                case 1:
                    if (animIndex >= 89) {
                        skillActive[1] = false;
                    }
                    break;
                }
                // animIndex also drives the screen flash and the background shake for its values 1
                // to 9.
                animIndex ++;  
                return;
            }
        }    


    }
    
    /**
     * Pause menu over the play frame: four labels 35 px apart, the selected one in white on the
     * highlighted button image, the others in blue.
     */
    private void drawMenu(Graphics g) {
        g.setFont(font);
        for (int i = 0; i < menuLabels.length; i++) {
            // Rebuilds the sound label with the current on or off suffix.
            if (i == 2) {
                menuLabels[i] = "声音" + (musicOn ? "开" : "关");
            }
                
            if (menuCursor == i) {
                // Items start at screenHeight / 4 = 80 and sit 35 px apart, so item i is at 80 +
                // 35i with its text 3 px lower.
                g.drawImage(menuItemImages[1], screenWidth >> 1, (screenHeight / 4) + i * 35, Graphics.TOP|Graphics.HCENTER);
                // White for the selected entry.
                g.setColor(0xFFFFFF);
                g.drawString(menuLabels[i], screenWidth >> 1, (screenHeight / 4) + i * 35 + 3, Graphics.TOP|Graphics.HCENTER);
            } else {
                g.drawImage(menuItemImages[0], screenWidth >> 1, (screenHeight / 4) + i * 35, Graphics.TOP|Graphics.HCENTER);
                g.setColor(0x17BAFF);
                g.drawString(menuLabels[i], screenWidth >> 1, (screenHeight / 4) + i * 35 + 3, Graphics.TOP|Graphics.HCENTER);
            }
        }
        // Confirm and back labels at the bottom.
        drawBottomBar(g, "确定", "返回");
    }



  /**
   * Draws the screen for the current state. Several branches also change state or load art (18
   * loads a story and moves to 13, 9 and the help pages load their frame art, 11 moves the slide
   * counters), so painting is part of the state flow, not only output.
   */
  protected final void paint(Graphics graphics)
  {
    // The counter wraps below Integer.MAX_VALUE, keeping it non-negative for the remainders used
    // elsewhere.
    this.frameTick = ((this.frameTick + 1) % 2147483646);

    // Default font for this frame; the text screens switch to font themselves.
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

    switch (this.state) {
    case 0:
      drawIntro(graphics);
      break;
    case 1:
    case 17:
      drawTitle(graphics);
      break;
    case 4:
      paintHelp(graphics);
      break;
    case 2:
      paintAbout(graphics);
      break;

    // States 3, 8 and 14 all draw the play frame; paintGame adds the pause menu in state 8.
    case 8:
    case 14:
    case 3:
      paintGame(graphics);
      break;

    // Quit prompt on black with yes and no at the two bottom corners.
    case 16:
      graphics.setFont(this.font);

      graphics.setColor(0);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(16777215);

      graphics.drawString("是否回主菜单", screenWidth / 2, screenHeight / 2, Graphics.TOP|Graphics.HCENTER);

      graphics.drawString("是", 1, screenHeight - 1, Graphics.BOTTOM|Graphics.LEFT);
      graphics.drawString("否", screenWidth - 1, screenHeight - 1, Graphics.BOTTOM|Graphics.RIGHT);
      break;
    case 15:
      graphics.setFont(this.font);

      graphics.setColor(0);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(16777215);

      graphics.drawString("按任意键继续", screenWidth / 2, screenHeight / 2, Graphics.TOP|Graphics.HCENTER);
      break;
    // Next-level screen: tiled panel under the title image with an outlined prompt in the centre.
    case 5:
    {
      drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
      int centerX = screenWidth >> 1;
      int centerY = screenHeight >> 1;
      String text = "按任意键继续";
      // black outline around the white text
      graphics.setColor(0);
      graphics.drawString(text, centerX + 1, centerY, Graphics.TOP|Graphics.HCENTER);
      graphics.drawString(text, centerX - 1, centerY, Graphics.TOP|Graphics.HCENTER);
      graphics.drawString(text, centerX, centerY + 1, Graphics.TOP|Graphics.HCENTER);
      graphics.drawString(text, centerX, centerY - 1, Graphics.TOP|Graphics.HCENTER);
      graphics.setColor(16777215);
      graphics.drawString(text, centerX, centerY, Graphics.TOP|Graphics.HCENTER);
    }
    break;
    // Win screen: the title image, the win image above centre, and a second image blinking 5
    // frames of every 10.
    case 6:
    {
      graphics.drawImage(this.titleImages[0], 0, 0, 0);
      graphics.drawImage(this.winImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.BOTTOM|Graphics.HCENTER);


      if (this.frameTick % 10 < 5) {
        graphics.drawImage(this.winImages[1], screenWidth >> 1, (screenHeight >> 1) + 5, Graphics.TOP|Graphics.HCENTER);
      }




      drawBottomBar(graphics, "确定", "返回");
    }
    break;
    // Continue check on black.
    case 18:
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);

      // Level still 1 means no saved game; a message and a back label are drawn and nothing else
      // happens.
      if (level == 1) {
        graphics.setColor(255, 255, 255);
        graphics.drawString("无存档,请开始新游戏", screenWidth >> 1, screenHeight >> 1, Graphics.TOP|Graphics.HCENTER);

        graphics.drawString("返回", screenWidth, screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
        return;
      }

      // Loads the saved level's story from inside paint and moves to the story state.
      loadStageContent(true, level);
      contentTop = (boxY + lineHeight);
      wrappedLines = wrapText(dialogLines[dialogPage], 100);

      setState((byte)13);
      break;
    // Score table framed by three clipped copies of helpImages[0].
    case 9:
      if (this.helpImages[0] == null) {
        this.helpImages[0] = loadImage(this.helpImages[0], "/tui0.png");
      }

      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);

      // The frame is assembled from three clipped draws of one image: top band, bottom band and
      // middle band.
      graphics.setClip(0, 16, screenWidth, 115);

      graphics.drawImage(this.helpImages[0], 0, 16, 0);


      graphics.setClip(0, screenHeight - 18 - 99, screenWidth, screenHeight);

      graphics.drawImage(this.helpImages[0], 0, screenHeight - 18, Graphics.BOTTOM|Graphics.LEFT);


      graphics.setClip(0, 115, screenWidth, 88);

      graphics.drawImage(this.helpImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER|Graphics.HCENTER);


      graphics.setColor(16777215);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      drawOutlinedString(graphics, "排行榜", screenWidth >> 1, 30, 16777215, 0, Graphics.TOP|Graphics.HCENTER);


      // drawText shifts strip 0 by -98 and +18 and strip 1 by +5, so a score at (170, 82 + 20i)
      // lands at (72, 100 + 20i), level with its rank at (25, 98 + 20i).
      for (int i = 0; i < this.topScores.length; i++)
      {
        drawText(graphics, 1, String.valueOf(i + 1), 20, 98 + i * 20);


        drawText(graphics, 0, String.valueOf(this.topScores[i]), (screenWidth >> 1) + 50, 82 + i * 20);
      }



      drawBottomBar(graphics, "", "返回");

      break;
    // Sound choice screen built from help art and both sound buttons.
    case 10:
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);


      graphics.drawImage(this.helpImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER|Graphics.HCENTER);


      graphics.drawImage(this.helpImages[1], 5, (screenHeight >> 1) - this.helpImages[0].getHeight() / 4, 0);


      graphics.drawImage(this.helpImages[2], screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER|Graphics.HCENTER);


      graphics.drawImage(this.helpImages[1], 92, (screenHeight >> 1) + this.helpImages[0].getHeight() / 4 - 2, Graphics.BOTTOM|Graphics.LEFT);


      graphics.drawImage(this.helpImages[3], 0, screenHeight, Graphics.BOTTOM|Graphics.LEFT);

      graphics.drawImage(this.buttonImages[1], 5, screenHeight - 4, Graphics.BOTTOM|Graphics.LEFT);


      // Right-aligned with a 5-px margin.
      graphics.drawImage(this.buttonImages[0], screenWidth - this.buttonImages[0].getWidth() - 5, screenHeight - 4, Graphics.BOTTOM|Graphics.LEFT);
      break;
    // Craft select: background, the chosen craft's portrait and the bottom bar.
    case 11:
      this.animTick += 1;

      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);

      graphics.drawImage(this.selectImages[1], 0, 0, 0);


      // Only one slide pair is reset per frame.
      if (this.slideX1 < -60) {
        this.slideX1 = 55;
        this.slideY1 = 40;
      } else if (this.slideX2 < -60) {
        this.slideX2 = 55;
        this.slideY2 = 40;
      }
      // Only the chosen craft's portrait is drawn, on its own side of the centre.
      if (this.selectedCraft == 0) {
        graphics.drawImage(this.selectImages[3], (screenWidth >> 1) - this.selectImageWidths[3] - 28, 108, 0);
      } else {
        graphics.drawImage(this.selectImages[4], (screenWidth >> 1) + 15, 118, 0);
      }
      this.slideX1 -= 15;
      this.slideX2 -= 15;
      this.slideY1 += 5;
      this.slideY2 += 5;


      graphics.drawImage(this.selectImages[5], 0, screenHeight - this.selectImageHeights[5], 0);
      break;
    case 7:
      paintTutorial(graphics);
      break;
    case 13:
      drawStory(graphics);
      break;
    // Sound toggle: the panel and the button matching musicOn.
    case 12:
      graphics.drawImage(this.menuImages[4], screenWidth >> 1, 141, Graphics.TOP|Graphics.HCENTER);


      if (!musicOn) {
        graphics.drawImage(this.buttonImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.TOP|Graphics.HCENTER);
      }
      else
        graphics.drawImage(this.buttonImages[1], screenWidth >> 1, screenHeight >> 1, Graphics.TOP|Graphics.HCENTER);

      break;
    }
  }

  /**
   * Three logos for 20 paints each, then loads the sound buttons and help art, moves to state 10
   * and tops the last step up to one second.
   */
  private void drawIntro(Graphics graphics)
  {
    try
    {
      // stageStart counts paints in stages 0 to 2.
      switch (this.introStage) {
      case 0:
        this.stageStart += 1L;
        this.logoImage = loadImage(this.logoImage, "/logo1.png");
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(this.logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER|Graphics.HCENTER);



        // Each logo stays for 20 paint calls. stageStart counts frames here; stage 3 reads it as
        // the time it was entered, for its one-second pause.
        if (this.stageStart >= 20L) {
          this.introStage = 1;
          this.stageStart = 0L;
        }

        break;
      case 1:
        this.stageStart += 1L;
        // The slot is cleared so loadImage reads the next logo rather than keeping the previous
        // one.
        this.logoImage = null;
        this.logoImage = loadImage(this.logoImage, "/logo2.png");
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(this.logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER|Graphics.HCENTER);



        if (this.stageStart >= 20L) {
          this.stageStart = 0L;

          this.introStage = 2;
        }

        break;
      case 2:
        this.stageStart += 1L;
        this.logoImage = null;
        this.logoImage = loadImage(this.logoImage, "/logo3.png");
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(this.logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER|Graphics.HCENTER);



        if (this.stageStart >= 20L) {
          this.introStage = 3;
          // Stage 3 reads this as a time, not a count.
          this.stageStart = System.currentTimeMillis();
        }
        break;
      case 3:
        this.logoImage = null;
        System.gc();

        // Sound buttons and help art are needed by state 10.
        this.buttonImages[0] = loadImage(this.buttonImages[0], "/off.png");
        this.buttonImages[1] = loadImage(this.buttonImages[1], "/on.png");

        for (int i = 0; i < this.helpImages.length; i++) {
          this.helpImages[i] = loadImage(this.helpImages[i], "/tui" + i + ".png");
        }




        // The state is changed before the sleep, so the next paint already draws state 10.
        setState((byte)10);


        // paint runs on the UI thread and run waits for it in serviceRepaints, so this sleep also
        // holds the game loop.
        if (1000L - (System.currentTimeMillis() - this.stageStart) > 0L) {
          Thread.sleep(1000L - (System.currentTimeMillis() - this.stageStart));
        }
        break;
      }
    }
    catch (Exception e) {
    }
  }

  /**
   * Title drawing for states 1 and 17: the exit images while dialogOpen or infoShown are set,
   * otherwise the blinking prompt (introStage 0) or the menu strip with arrows and the optional
   * new-game warning.
   */
  private void drawTitle(Graphics graphics)
  {
    graphics.drawImage(this.titleImages[0], 0, 0, Graphics.TOP|Graphics.LEFT);


    graphics.setClip(0, 0, screenWidth, screenHeight);


    // The first exit image is loaded on demand and kept until the title menu is reopened.
    if (this.dialogOpen) {
      if (this.dialogImage == null) {
        this.dialogImage = loadImage(this.dialogImage, "/logo/exit.png");
      }
      graphics.drawImage(this.dialogImage, 0, 0, 0);
    }
    else if (this.infoShown) {
      // dialogImage is dropped only while exitScreenImage has not been loaded yet, which is the first
      // frame of this branch.
      if ((this.exitScreenImage == null) && (this.dialogImage != null)) {
        this.dialogImage = null;
      }

      // The closing image stays loaded once read.
      this.exitScreenImage = loadImage(this.exitScreenImage, "/logo/last.png");
      graphics.drawImage(this.exitScreenImage, 0, 0, 0);


    }
    else if (this.introStage == 0)
    {
      // Prompt frame above the bottom edge, with the prompt text blinking 2 frames of every 4.
      graphics.drawImage(this.titleImages[1], screenWidth >> 1, screenHeight - this.titleImages[1].getHeight() - 3, Graphics.TOP|Graphics.HCENTER);

      if (this.frameTick % 4 < 2)
        graphics.drawImage(this.titleImages[2], screenWidth >> 1, screenHeight - this.titleImages[2].getHeight() - 7, Graphics.TOP|Graphics.HCENTER);
    }
    else if (this.introStage == 0) {
      graphics.drawImage(this.titleImages[1], screenWidth >> 1, screenHeight - this.titleImages[1].getHeight() - 3, Graphics.TOP|Graphics.HCENTER);

      if (this.frameTick % 4 < 2)
        graphics.drawImage(this.titleImages[2], screenWidth >> 1, 295, Graphics.TOP|Graphics.HCENTER);
    }
    else if (this.introStage == 1) {
      // The arrow image is loaded once, directly rather than through loadImage.
      if (this.menuArrowImage == null) {
        try {
          this.menuArrowImage = Image.createImage("/jian1.png");
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      // Menu frame placed two frame heights above the bottom.
      graphics.drawImage(this.menuImages[2], screenWidth >> 1, screenHeight - (this.menuImages[2].getHeight() << 1), Graphics.TOP|Graphics.HCENTER);

      // menuImages[1] is a vertical strip of 8 equal rows. The clip shows one row, and shifting
      // the image up by menuCursor rows selects that entry.
      graphics.setClip(0, screenHeight - (this.menuImages[2].getHeight() << 1) + 2, screenWidth, this.menuImages[1].getHeight() / 8);


      // Shifting by menuCursor rows: entry 3 moves the strip up three row heights inside the clip.
      graphics.drawImage(this.menuImages[1], screenWidth >> 1, screenHeight - (this.menuImages[2].getHeight() << 1) + 2 - this.menuCursor * this.menuImages[1].getHeight() / 8, Graphics.TOP|Graphics.HCENTER);


      // Each arrow is clipped to half of menuArrowImage's width. The left clip starts at the arrow's
      // centre minus half its width, and the right clip starts at its centre. So the left side
      // shows the image's left half and the right side shows its right half.
      graphics.setClip(screenWidth - this.menuImages[1].getWidth() - 20 - this.menuArrowImage.getWidth() >> 1, screenHeight - (this.menuImages[2].getHeight() << 1) + 5, this.menuArrowImage.getWidth() / 2, this.menuArrowImage.getHeight());


      // Left arrow centred 20 px plus half the strip width left of the screen centre.
      graphics.drawImage(this.menuArrowImage, screenWidth - this.menuImages[1].getWidth() - 20 >> 1, screenHeight - (this.menuImages[2].getHeight() << 1) + 5, Graphics.TOP|Graphics.HCENTER);


      // Right arrow centred the same distance right of the centre.
      graphics.setClip(screenWidth + this.menuImages[1].getWidth() + 20 >> 1, screenHeight - (this.menuImages[2].getHeight() << 1) + 5, this.menuArrowImage.getWidth() / 2, this.menuArrowImage.getHeight());


      graphics.drawImage(this.menuArrowImage, screenWidth + this.menuImages[1].getWidth() + 20 >> 1, screenHeight - (this.menuImages[2].getHeight() << 1) + 5, Graphics.TOP|Graphics.HCENTER);


      graphics.setClip(0, 0, screenWidth, screenHeight);

      // The warning covers the whole screen with two lines and confirm and back labels.
      if (this.newGameConfirmShown) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        graphics.setColor(255, 255, 255);

        graphics.drawString("开始新游戏将丢失", screenWidth >> 1, screenHeight >> 1, Graphics.TOP|Graphics.HCENTER);


        graphics.drawString("原有游戏存档", screenWidth >> 1, (screenHeight >> 1) + 24, Graphics.TOP|Graphics.HCENTER);




        graphics.drawString("确定", 0, screenHeight, Graphics.BOTTOM|Graphics.LEFT);
        graphics.drawString("返回", screenWidth, screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
      }
    }
  }

  /**
   * Story drawing: the background in the right-hand window with the stage number, then either the
   * scrolling intro or ending text or the paged dialog box. It also decides when scrolling text
   * ends and how far the dialog pages, so paging state lives here rather than in run.
   */
  private void drawStory(Graphics graphics)
  {
    graphics.setFont(this.font);

    graphics.setColor(0);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    // Background clipped to the story window.
    graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
    paintBackground(graphics);

    // Levels 1 to 3 show a stage number; the intro runs at level 4 and shows none.
    if ((this.level > 0) && (this.level < 4)) {
      // Stage-title frame at the left of the story window, at mid-height.
      graphics.drawImage(this.stageTitleImages[0], this.clipX, screenHeight >> 1, 0);

      // A 15 by 18 clip centred in the story window shows one digit cell.
      graphics.setClip(this.clipX + (this.clipWidth - 15 >> 1), (screenHeight >> 1) + this.stageTitleImages[1].getHeight(), 15, 18);

      // stageTitleImages[1] is a strip of 15-px cells. Shifting left by (level - 1) * 15 puts cell
      // level-1 in the 15x18 clip, so level 3 shifts by 30.
      graphics.drawImage(this.stageTitleImages[1], this.clipX + (this.clipWidth - 15 >> 1) - (this.level - 1) * 15, (screenHeight >> 1) + this.stageTitleImages[1].getHeight(), 0);
    }



    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(0);

    // Seven black bars at an 8-px pitch shrink from 7 to 1 px high. They fade the top and bottom
    // edges of the area. clipWidth is used as the width here.
    for (int i = 0; i < 7; i++) {
      graphics.fillRect(this.clipX, this.clipY + 1 + (i << 3), this.clipWidth, 7 - i);

      graphics.fillRect(this.clipX, screenHeight - 7 - (i << 3), this.clipWidth, 7 - i);
    }


    // Scrolling text for the intro (from the title or win screen) and for the ending (boxHidden).
    if ((this.previousState == 1) || (this.boxHidden) || (this.previousState == 6))
    {
      // Full-width clip limited to the window's vertical band.
      graphics.setClip(0, this.clipY, screenWidth, this.clipHeight);
      graphics.setColor(9044223);

      // The text scrolls up one pixel per scrollPos step. Line i sits at contentTop + i * 2 *
      // lineHeight.
      this.contentTop = (this.clipHeight - this.scrollPos);



      // End of scroll once the last line has passed the top; with 10 lines and a 14-px line height
      // that is scrollPos 300 + 10 × 28 = 580.
      if (this.scrollPos >= this.clipHeight + this.wrappedLines.length * (this.lineHeight << 1)) {
        // The intro leads to craft select with craft 0 chosen.
        if ((this.previousState == 1) || (this.previousState == 6))
        {
          loadStageContent(false, 0);
          loadStageContent(true, 6);
          this.selectedCraft = 0;
          setState((byte)11);
        } else {
          // livesPerHit doubles only while the result stays below maxLives.
          if (this.livesPerHit << 1 < this.maxLives) {
            this.livesPerHit <<= 1;
          }

          // The ending releases the story and loads the win art before the win screen.
          loadStageContent(false, this.level + 1);


          this.titleImages[0] = loadImage(this.titleImages[0], "/title_0.png");
          this.winImages[0] = loadImage(this.winImages[0], "/win0.png");
          this.winImages[1] = loadImage(this.winImages[1], "/win1.png");

          setState((byte)6);
        }
      }

      // Lines are spaced two line heights apart.
      for (int i = this.firstLine; i < this.wrappedLines.length; i++)
      {
        // Lines above -lineHeight are off screen, so firstLine is raised and later frames start
        // after them.
        if (this.contentTop + i * (this.lineHeight << 1) < -this.lineHeight) {
          this.firstLine += 1;
        }

        // Line i appears once scrollPos reaches 28i for a 14-px line height, which is when it
        // reaches the window's bottom edge.
        if (this.scrollPos >= i * (this.lineHeight << 1))
        {
          graphics.drawString(this.wrappedLines[i], this.rowCenter, this.contentTop + i * (this.lineHeight << 1), Graphics.TOP|Graphics.HCENTER);
        }
        else {
          break;
        }
      }
    } else {
      // Dialog box path, clipped to the box's columns.
      graphics.setClip(this.boxX, this.boxY, this.boxWidth + 1, screenHeight);

      graphics.setColor(5921370);
      graphics.drawRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);


      if (this.dialogPage % 2 == 0) {
        // Even dialogPage draws the speech tail mirrored at the
        // left, and odd draws it unmirrored at 105.
        graphics.drawRegion(this.speechTailImage, 0, 0, this.speechTailImage.getWidth(), this.speechTailImage.getHeight(), Sprite.TRANS_MIRROR, 20, this.boxHeight + this.boxY, 0);


        // Portrait under the box on the right for even pages.
        graphics.drawImage(this.selectImages[3], this.boxWidth, this.boxY + this.boxHeight + 6, Graphics.TOP|Graphics.RIGHT);
      }
      else {
        // Portrait under the box on the left for odd pages.
        graphics.drawImage(this.selectImages[4], this.boxX, this.boxY + this.boxHeight + 5, 0);


        graphics.drawImage(this.speechTailImage, 105, this.boxHeight + this.boxY, Graphics.TOP|Graphics.HCENTER);
      }





      graphics.setColor(16777215);
      // Lines fit while (i + 1)(lineHeight + 2) stays within boxHeight + 1 - lineHeight; with a
      // 14-px line height that limit is 100, so six lines (96 px) fit and the seventh stops the
      // loop.
      int i; for (i = 0; i < this.wrappedLines.length - this.pageStart; i++) {
        // Leaves the loop as soon as the next line would not fit.
        if (this.boxHeight + 1 - this.lineHeight < (i + 1) * (this.lineHeight + 2))
          break;
        graphics.drawString(this.wrappedLines[(i + this.pageStart)], this.rowCenter, this.contentTop + (i * this.lineHeight + 2), Graphics.TOP|Graphics.HCENTER);



        // Drawing the last line of a page that was reached by box paging sets canAdvance, so the
        // next key turns the dialog page.
        if ((this.pageStart + i + 1 == this.wrappedLines.length) && (!this.canAdvance)) {
          this.canAdvance = true;
          return;
        }
      }

      // all remaining lines fit into the box: nothing to page
      if (i >= this.wrappedLines.length - this.pageStart) {
        return;
      }

      // firstLine moves ahead by one page only while it still equals pageStart, so a page is
      // counted once.
      if (this.pageStart == this.firstLine) {
        // The next box page starts after the lines drawn this frame.
        this.firstLine += i;
        this.canAdvance = false;
      }
    }
  }

  /**
   * Kinds 10 to 29: active slots are drawn, destroyed ones play an 18-frame burst with their score
   * rising 3 px per frame for the first 8 frames.
   */
  private void drawSlotsBack(Graphics graphics)
  {
    // There are 20 slots, walked from 19 down, so slot 0 is drawn last and lies on top. Every
    // slot array needs at least 20 entries.
    for (int i = 19; i >= 0; i--) {
      // Kinds 30 to 39, which include the boss parts, are drawn by neither slot loop.
      if ((this.slotKind[i] >= 10) && (this.slotKind[i] <= 29))
      {
        if (this.slotActive[i])
        {
          switch (this.slotKind[i]) {
          case 10:
          case 11:
          case 12:
          case 13:
            graphics.drawImage(animFrames[this.slotKind[i]][0], this.slotX[i], this.slotY[i], Graphics.VCENTER|Graphics.HCENTER);


            break;
          }

          // Drawing clears this slot's hit and firing flags.
          this.slotFiring[i] = false;
          this.enemyHit[i] = false;
        }
        else if (this.effectAge[i] < 18) {
          // The burst advances here in paint, one frame per paint.
          drawBurst(graphics, this.effectAge[i], this.slotX[i], this.slotY[i]);


          if (this.effectAge[i] < 8) {
            // Score text uses strip 1 of the digit font.
            drawText(graphics, 1, String.valueOf(this.slotScore[i]), this.slotX[i], this.slotY[i] - this.effectAge[i] * 3);
          }


          this.effectAge[i] += 1;
        }
      }
    }
  }

  /**
   * Kinds 40 and above, drawn after the boss so they appear over it, with the same burst and score
   * display as the back layer.
   */
  private void drawSlotsFront(Graphics graphics)
  {
    for (int i = 19; i >= 0; i--) {
      // Destroyed slots keep their kind, so their bursts are drawn in the same layer.
      if (this.slotKind[i] >= 40)
      {
        if (this.slotActive[i]) {
          switch (this.slotKind[i]) {
          case 40:
          case 41:
          case 42:
            graphics.drawImage(animFrames[this.slotKind[i]][0], this.slotX[i], this.slotY[i], Graphics.VCENTER|Graphics.HCENTER);


            break;
          case 50:
            graphics.drawImage(animFrames[this.slotKind[i]][0], this.slotX[i], this.slotY[i], Graphics.VCENTER|Graphics.HCENTER);

            break;
          case 46:
            graphics.drawImage(animFrames[this.slotKind[i]][0], this.slotX[i], this.slotY[i], Graphics.VCENTER|Graphics.HCENTER);


            break;
          case 51:
            graphics.drawImage(animFrames[this.slotKind[i]][0], this.slotX[i], this.slotY[i], Graphics.VCENTER|Graphics.HCENTER);

            break;
          // Kind 52 is drawn in sub-states 1 to 4.
          case 52:
            switch (this.slotSubState[i]) {
            case 1:
            case 2:
            case 3:
              graphics.drawImage(animFrames[this.slotKind[i]][0], this.slotX[i], this.slotY[i], Graphics.VCENTER|Graphics.HCENTER);


              break;
            case 4:
              graphics.drawImage(animFrames[this.slotKind[i]][0], this.slotX[i], this.slotY[i], Graphics.VCENTER|Graphics.HCENTER);
            }


          }



          // Drawing clears this slot's hit and firing flags.
          this.slotFiring[i] = false;
          this.enemyHit[i] = false;
        }
        else if (this.effectAge[i] < 18) {
          drawBurst(graphics, this.effectAge[i], this.slotX[i], this.slotY[i]);


          if (this.effectAge[i] < 8) {
            drawText(graphics, 1, String.valueOf(this.slotScore[i]), this.slotX[i], this.slotY[i] - this.effectAge[i] * 3);
          }


          this.effectAge[i] += 1;
        }
      }
    }
  }

    /**
     * Horizontal shake offset for the background: -2 and 4 alternate while animIndex runs 1 to 9.
     */
    private int shakeX;
    /**
     * Frames left in the end-of-level exit, started at 100.
     */
    private int     exitCountdown;
    /**
     * Loading step of the guide screen; also the progress bar length at 10 px per step.
     */
    private int loadProgress;

    // Steps every map point toward its target (mode 1) or back to its origin (mode 2).
    private void updateTweens() {
        // Only level 3 moves the map points.
        if (level != 3) return;
        // This is the first call after a stage starts. It places every point at its origin
        // (columns 0,1) and parks tweenMode at 127, which no case below handles, so the points stay
        // idle.
        if (tweenMode < 0) {
            // 127 is the resting value after the snap.
            tweenMode = 127;
            for (int c = 0; c < mapPoints.length; c++) {
                mapPoints[c][8] = mapPoints[c][0];
                mapPoints[c][9] = mapPoints[c][1];
            }
            return;
        }
        // Mode 0 rests at the targets.
        switch (tweenMode) {
            case 0:
                return;
            case 1:
                for (int c = 0; c < mapPoints.length; c++) {
                    // A point closer than one step snaps onto the target, so it never overshoots:
                    // row 0 from x -138 stepping 4 reaches -2 after 34 steps and snaps to 0 on the
                    // 35th.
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
                // Mode 1 ends only when every point sits exactly on its target. Otherwise tweenMode
                // stays 1 and the stepping continues next frame.
                tweenMode = 0;
                for (int c = 0; c < mapPoints.length; c++) {
                    if (mapPoints[c][8] != mapPoints[c][2] || mapPoints[c][9] != mapPoints[c][3]) {
                        tweenMode = 1;
                        break;
                    }
                }
                break;
            case 2:
                // Mode 2 uses the return steps in columns 6 and 7.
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
                // All points home again means mode 127; otherwise the return continues next frame.
                tweenMode = 127;
                for (int c = 0; c < mapPoints.length; c++) {
                    if (mapPoints[c][8] != mapPoints[c][0] || mapPoints[c][9] != mapPoints[c][1]) {
                        tweenMode = 2;
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Draws a play frame and runs per-frame logic that lives in paint: the charge gauge and its
     * flags, item banners, tweens, boss defeat and succession, hero respawn through drawHero,
     * bullet hits through updateBullets, and the end-of-level exit. Because run waits for paint
     * each tick, this work is part of every tick.
     */
    private void paintGame(Graphics g) {
        // Background first, so everything else draws over it.
        paintBackground(g);
        // Gauge frame at the bottom left, drawn every frame.
        g.drawImage(chargeGaugeImage, 2, screenHeight - 32, 0);
        if (fireHeld) {
            // Gauge: cells fill in step by step as the counter rises.
            chargeFrames++;
            // The gauge is capped at its last threshold. Cells step 4 px leftward from
            // screenWidth/3 (80 at width 240), so the fifteenth cell lands at x 4.
            if (chargeFrames >= 75) {
                chargeFrames = 75;
            }
            // Each cell lights 5 frames after the previous one.
            if (chargeFrames > 5) {
                g.drawImage(chargeCellImages[0], screenWidth / 3 - 16, screenHeight - 18, 0);
            }
            if (chargeFrames > 10) {
                g.drawImage(chargeCellImages[0], screenWidth / 3 - 20, screenHeight - 18, 0);
            }
            if (chargeFrames > 15) {
                g.drawImage(chargeCellImages[0], screenWidth / 3 - 24, screenHeight - 18, 0);
            }
            if (chargeFrames > 20) {
                g.drawImage(chargeCellImages[0], screenWidth / 3 - 28, screenHeight - 18, 0);
            }
            // At 25 frames the first charge level is reached and its marker drawn.
            if (chargeFrames >= 25) {
                g.drawImage(chargeCellImages[0], screenWidth / 3 - 32, screenHeight - 18, 0);
                g.drawImage(chargeLevelImage, screenWidth / 3 - 34, screenHeight - 28, 0);
                smallPowerUp = true;
            } 
            if (chargeFrames > 30) {
                g.drawImage(chargeCellImages[1], screenWidth / 3 - 38, screenHeight - 18, 0);
            }
            if (chargeFrames > 35) {
                g.drawImage(chargeCellImages[1], screenWidth / 3 - 42, screenHeight - 18, 0);
            }
            if (chargeFrames > 40) {
                g.drawImage(chargeCellImages[1], screenWidth / 3 - 46, screenHeight - 18, 0);
            }
            if (chargeFrames > 45) {
                g.drawImage(chargeCellImages[1], screenWidth / 3 - 50, screenHeight - 18, 0);
            }
            if (chargeFrames >= 50) {
                // This block runs after the 25-frame block in the same paint, so from frame 50 on
                // smallPowerUp is set there and cleared here on every frame. Keep the threshold
                // blocks in ascending order.
                g.drawImage(chargeCellImages[1], screenWidth / 3 - 54, screenHeight - 18, 0);
                g.drawImage(chargeLevelImage, screenWidth / 3 - 56, screenHeight - 30, 0);
                mediumPowerUp = true;
                smallPowerUp = false;
            }
            if (chargeFrames > 55) {
                g.drawImage(chargeCellImages[2], screenWidth / 3 - 60, screenHeight - 18, 0);
            }
            if (chargeFrames > 60) {
                g.drawImage(chargeCellImages[2], screenWidth / 3 - 64, screenHeight - 18, 0);
            }
            if (chargeFrames > 65) {
                g.drawImage(chargeCellImages[2], screenWidth / 3 - 68, screenHeight - 18, 0);
            }
            if (chargeFrames > 70) {
                g.drawImage(chargeCellImages[2], screenWidth / 3 - 72, screenHeight - 18, 0);
            }
            // The counter is clamped at 75, so while fireHeld holds this block repeats every
            // frame and leaves only largePowerUp set among the three flags.
            if (chargeFrames >= 75) {
                g.drawImage(chargeCellImages[2], screenWidth / 3 - 76, screenHeight - 18, 0);
                g.drawImage(chargeLevelImage, screenWidth / 3 - 78, screenHeight - 32, 0);
                largePowerUp = true;
                smallPowerUp = false;
                mediumPowerUp = false;
            }
        } else {
            // Leaving the fireHeld state restarts the gauge from empty. The flags it set are not
            // cleared here.
            chargeFrames = 0;
        }
        // The banner loop checks itemState by each of the ten item slots' types without looking at
        // itemActive, so several slots of one type each add their step in the same frame.
        for (int item = 9; item >= 0; item -= 1) {
            if (itemState[itemType[item]] == 1) {
                for (int i=0; i<itemImages.length; i++) {
                    itemImages[i] = loadImage(itemImages[i], "/item" + i + ".png");
                }
                itemBarImage = loadImage(itemBarImage, "/itemd.png");
                // The step per slot is 1 for type 0, 6 for type 1, 4 for type 2 and 6 for type 3.
                if (itemType[item] == 0) cooldown += itemType[item] + 1;
                else if (itemType[item] == 1) cooldown += itemType[item] * 6;
                else cooldown += itemType[item] * 2;
                // The banner blinks 4 frames of every 8 until the timer passes 200; then the timer
                // clears and the type is marked done.
                if (cooldown < 201) {
                    if (frameTick % 8 < 4) {
                        g.drawImage(itemBarImage, 0, screenHeight - 20, Graphics.BOTTOM|Graphics.LEFT);
                        g.drawImage(itemImages[itemType[item]], screenWidth >> 1, screenHeight - 20 - itemBarImage.getHeight() / 2, Graphics.VCENTER|Graphics.HCENTER);
                    }
                } else {
                    cooldown = 0;
                    itemState[itemType[item]] = 2;
                }
            }
        }
        // Map point movement for level 3.
        updateTweens();
        // Full-screen flash on the even animIndex values 2 to 8, coloured by weaponType.
        if (animIndex > 0 && animIndex < 10 && animIndex % 2 == 0) {
            switch (weaponType) {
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
            // Restores white as the current colour after the flash.
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
        }
        // Enemies below the boss layer.
        drawSlotsBack(g);
        // Boss handling runs only after the spawn table has ended.
        if (patternDone) {
            // A boss whose health dropped below 0 is deactivated here, in paint, and in phase 1
            // its parts go with it.
            if (boss.health < 0 && boss.active) {
                boss.active = false;
                removeBossParts(boss.phase);
                // All enemy shots are removed the moment the current boss is defeated.
                for (int i=0; i<100; i++) {
                    // All enemy shots are removed when the boss falls.
                    shotActive[i] = false;
                }
            }
            if (boss.active) {
                // Player2 draws the active boss.
                Player2.draw(boss, g);
                // flashStep is one counter for all 100 flash slots; each active slot advances it
                // and draws that burst frame, and a slot that finds it at 18 resets it and goes
                // inactive.
                for (int i=0; i<100; i++) {
                    if (flashActive[i]) {
                        if (flashStep < 18) {
                            flashStep += 1;
                            drawBurst(g, flashStep, flashX[i], flashY[i]);
                        } else {
                            flashStep = 0;
                            flashActive[i] = false;
                        }
                    }
                }
            } else {
                // Once Player2.drawDefeat returns true, the next boss takes over or the level
                // ends.
                if (Player2.drawDefeat(boss, g)) {
                    // The next boss in the sequence starts where the defeated one stood. After
                    // the last boss the end-of-stage exit sequence begins instead.
                    if (bossIndex < bosses.length-1) {
                        // The next boss becomes active at the defeated one's position.
                        boss = bosses[++bossIndex];
                        boss.active = true;
                        boss.x = bosses[bossIndex-1].x;
                        boss.y = bosses[bossIndex-1].y;

                        switch (boss.kind) {
                            // A kind 4 boss sends the map points back to their origins, through
                            // updateTweens mode 2.
                            case 4:
                                // Kind 4 sends the map points back through updateTweens mode 2.
                                tweenMode = 2;
                                break;
                        }
                    } else {
                        // After the last boss, patternDone is cleared so the boss block stops and
                        // the exit runs.
                        patternDone = false;
                        levelEnding = true;
                        exitCountdown = 100;
                    }
                }
            }
        }
        drawSlotsFront(g);
        updateBullets(g);
        drawHero(g);
        drawEnemyShots(g);
        drawItems(g);
        // HUD frame over the play area.
        g.drawImage(hudImage,0,0,0);
        g.setColor(0x670100);
        // The dark red bar covers lost lives, growing leftward from x 80 at 15 px per life.
        // Example: with maxLives 5 and lives 3, it fills x 50 to 80 (width 30).
        g.fillRect(80+(lives-maxLives)*15, 3, -(lives-maxLives)*15, 7);
        // Score on strip 0 and wingman stock on strip 1 of the digit font.
        drawText(g, 0, String.valueOf(score), 100, 3);
        drawText(g, 1, String.valueOf(wingmanStock), 216, 8);
        // Boss warning banner: loaded while a boss is active, blinking 4 frames of every 8 for its
        // first 40 frames, released otherwise.
        if (patternDone) {
            if (boss.active) {
                bossImages[0] = loadImage(bossImages[0],"/bosst0.png");
                bossImages[1] = loadImage(bossImages[1],"/bosst1.png");
                if (bossTimer < 40) {
                    bossTimer += 1;
                    if (frameTick % 8 < 4) {
                        g.drawImage(bossImages[0], 0, screenHeight >> 1, Graphics.BOTTOM|Graphics.LEFT);
                         g.drawImage(bossImages[1], screenWidth >> 1, (screenHeight >> 1) - bossImages[0].getHeight() / 2, Graphics.VCENTER|Graphics.HCENTER);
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
        // Drawn only once lives have run out.
        paintGameOver(g);
        // End-of-level exit after the last boss.
        if (levelEnding) {
            if (exitCountdown > 0) exitCountdown -= 1;
            // Once exitCountdown drops below 70 the player rises faster each frame: 1 px at exitCountdown 60,
            // 7 px at 0.
            if (exitCountdown < 70) {
                if (playerY + 10 > 0)
                    playerY -= (70 - exitCountdown) / 10;
            }
            // The exit ends when the countdown reaches 0 or the hero is more than 10 px above the
            // top.
            if (exitCountdown <= 0 || playerY + 10 < 0) {
                // Levels 1 to 3 go to the next-level state; level 4 saves the score, releases the
                // level, sets boxHidden and shows the ending story scrolled like the intro.
                if (level < 4) {
                    setState((byte)5);
                } else {
                    writeHs();
                    loadStageContent(false, 5);
                    loadResources(2, false, 999);
                    hasStarted = false;
                    boxHidden = true;
                    stopMusic();
                    startMusic();
                    loadStageContent(true, level+1);
                    contentTop = boxY+lineHeight;
                    wrappedLines = wrapText(dialogLines[dialogPage], 100);
                    setState((byte)13);
                }
            }
        }
        // In state 8 the pause menu is drawn over the frozen play frame.
        if (state == 8) {
            drawMenu(g);
        }
    }

    /**
     * Loading screen with the guide text and a progress bar. introStage 0 releases title and level
     * art, 1 steps loadResources(1) once per frame until it reports done, and 2 does the same for
     * step 2, then resets the play state and enters play.
     */
    private void paintTutorial(Graphics g) {
        // loadProgress is -1 after each phase change, so the first call of a phase passes 0.
        loadProgress += 1;
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(helpImages[0], screenWidth>>1, screenHeight>>1, Graphics.VCENTER|Graphics.HCENTER);
        g.drawImage(helpImages[4], 5, (screenHeight>>1) - (helpImages[0].getHeight()/4), 0);
        g.drawImage(helpImages[4], 92, (screenHeight>>1) + (helpImages[0].getHeight()/4)-2, Graphics.BOTTOM|Graphics.LEFT);
        g.drawImage(helpImages[5], screenWidth>>1, screenHeight>>1, Graphics.VCENTER|Graphics.HCENTER);
        // At step 6 the black cover starts at x 106 and is 100 px wide; from step 16 its width is
        // 0 or less and nothing is covered.
        g.setColor(0x000000);
        // Covers the part of the progress bar that is not loaded yet.
        g.fillRect(46+(loadProgress*10), (screenHeight>>1)+7, 160-(loadProgress*10), 6);
        g.setFont(font);
        // Title offset from the centre by the frame image's height.
        drawOutlinedString(g, "游戏教程", (screenWidth>>1)+helpImages[0].getHeight(), 5, 0x4D7C86, 0, Graphics.TOP|Graphics.HCENTER);
        g.setColor(0x4D7C86);
        // Guide lines go below the frame image, one line height apart.
        for (int i=0; i<wrappedLines.length; i++) {
            g.drawString(wrappedLines[i], 10, helpImages[0].getHeight()+(i+1)*lineHeight+5, 0);
        }
        // The loading phases run one step per paint.
        switch (introStage) {
            case 0:
                // Releasing title art and all level art before the game loads.
                loadResources(0, false, 999);
                loadResources(2, false, 999);
                loadProgress = -1;
                introStage += 1;
                break;
            case 1:
                // One step-1 batch per frame until batch 18 reports done.
                if (loadResources(1, true, loadProgress)) {
                    loadProgress = -1;
                    introStage += 1;
                }
                break;
            case 2:
                // One step-2 batch per frame until loadType 15 reports done.
                if (loadResources(2, true, loadProgress)) {
                    stopMusic();
                    startMusic();
                    // Only level 1 resets score, wingmen, weapon and items, so later levels carry
                    // them over.
                    if (level == 1) {
                        hasStarted = true;
                        score = 0;
                        wingmanStock = 3;
                        weaponType = 0;
                        weaponLevel = 1;
                        wingmanMode = 0;
                        // This loop indexes itemState by wingmanActive's length, so itemState must be
                        // at least that long.
                        for (int i=0; i<wingmanActive.length; i++) {
                            wingmanActive[i] = false;
                            wingmanY[i] = screenHeight + wingmanWidth;
                            itemState[i] = 0;
                            cooldown = 0;
                        }
                    }
                    // Every level start refills lives and begins a 60-tick entry with the hero
                    // below the screen at (120, 340).
                    lives = maxLives;
                    resetFlags();
                    heroActive = true;
                    deathFrame = 0;
                    countdown = 60;
                    hurtTimer = 20;
                    attackCooldown = 20;
                    playerX = (screenWidth >> 1);
                    playerY = (screenHeight + 20);

                    // The first spawn tick of the level will pick this level's table.
                    patternLoaded = false;
                    frameTick = 0;
                    scrollPos = 0;
                    // A two-layer background uses scrollStep 4, a single layer uses 2.
                    if (stageImages.length > 1) scrollStep = 4;
                    else scrollStep = 2;

                    // A negative tweenMode makes the next updateTweens call snap all map points to their
                    // origins.
                    tweenMode = -1;
                    // The boss phase and exit start off for the new level.
                    patternDone = false;

                    levelEnding = false;
                    for (int i=0; i<skillActive.length; i++) {
                        skillActive[i] = false;
                    }
                    for (int i = 0; i<100; i++) {
                        bulletActive[i] = false;
                    }
                    // effectAge 99 means no burst is playing; slotVariant 99 means no item.
                    for (int i=0; i<20; i++) {
                        slotActive[i] = false;
                        effectAge[i] = 99;
                        slotVariant[i] = 99;
                    }
                    for (int i=0; i<100; i++) {
                        shotActive[i] = false;
                    }
                    for (int i=0; i<10; i++) {
                        itemActive[i] = false;
                    }
                    loadProgress = -1;
                    setState((byte)3);
                    // Help images 1 to 5 are released; image 0 stays for the help and score
                    // screens.
                    for (int i=1; i<helpImages.length; i++) {
                        helpImages[i] = null;
                    }
                }
                break;
        }
    }

    /**
     * Draws part or all of the soft-key bar at the bottom edge and restores the full clip.
     */
    private void drawBottomBar(Graphics g, String leftLabel, String rightLabel) {
        // An empty first label clips the bar to its right part from x 168. An empty second label
        // keeps only the left 72 px. Both labels show the whole bar.
        if (leftLabel.equals("")) {
            // Only the right part from x 168 is shown.
            g.setClip(168, screenHeight-menuImages[5].getHeight(), screenWidth, screenHeight-menuImages[5].getHeight());
            g.drawImage(menuImages[5], 0, screenHeight, Graphics.BOTTOM|Graphics.LEFT);
        } else {
            if (rightLabel.equals("")) {
                g.setClip(0, screenHeight-menuImages[5].getHeight(), 72, screenHeight-menuImages[5].getHeight());
                g.drawImage(menuImages[5], 0, screenHeight, Graphics.BOTTOM|Graphics.LEFT);
            } else {
                g.setClip(0, screenHeight-menuImages[5].getHeight(), screenWidth, screenHeight-menuImages[5].getHeight());
                g.drawImage(menuImages[5], 0, screenHeight, Graphics.BOTTOM|Graphics.LEFT);
            }
        }
        // Later drawing gets the full screen back.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Tiles backgroundImage over a band starting at y, optionally over the title image; width / 60
     * + 1 columns and height / 10 + 1 rows cover sizes that are not multiples, so 240 by 320 uses
     * 5 columns and 33 rows.
     */
    private void drawPanel(Graphics g, int x, int y, int width, int height, boolean withTitle) {
        if (withTitle) {
            g.drawImage(titleImages[0], 0, 0, Graphics.TOP|Graphics.LEFT);
        }
        // The clip keeps the tiles inside the band.
        g.setClip(0, y, width, height);
        for (int k=0; k<height/10+1; k++) {
            for (int l=0; l<width/60+1; l++) {
                g.drawImage(backgroundImage, l*60, y+k*10, Graphics.TOP|Graphics.LEFT);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }


    /**
     * Help page: the frame from three clipped copies of helpImages[0], a title, text clipped to y
     * 80 to 230 and scrolled by helpScrollY, and the two halves of the arrow image as scroll
     * markers.
     */
    private void paintHelp(Graphics g) {
        if (helpImages[0] == null) helpImages[0] = loadImage(helpImages[0], "/tui0.png");
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setClip(0,16,screenWidth,115);
        g.drawImage(helpImages[0], 0, 16, 0);
        g.setClip(0,screenHeight-18-99,screenWidth,screenHeight);
        g.drawImage(helpImages[0], 0, screenHeight-18, Graphics.BOTTOM|Graphics.LEFT);
        g.setClip(0,115,screenWidth,88);
        g.drawImage(helpImages[0], screenWidth>>1, screenHeight>>1, Graphics.VCENTER|Graphics.HCENTER);
        g.setClip(0,0,screenWidth,screenHeight);
        drawOutlinedString(g, "帮助", screenWidth >> 1, 30, 0xffffff, 0x000000,Graphics.TOP|Graphics.HCENTER);

        g.setFont(font);
        // Text area from y 80 to 230.
        g.setClip(0,80,screenWidth,150);

        // Help text scrolls by helpScrollY inside the clipped area.
        for (int i=0; i<wrappedLines.length; i++) {
            drawOutlinedString(g, wrappedLines[i], 10, 87+(i*lineHeight)-helpScrollY, 0xffffff, 0x000000, 0);
        }
        // The arrow image is loaded on first use and kept.
        if (arrowImage == null) arrowImage = loadImage(arrowImage, "/jian.png");
            // The top half of the arrow image shows at y 60.
            g.setClip( (screenWidth-arrowImage.getWidth())/2, 60, arrowImage.getWidth()+1,arrowImage.getHeight()/2);
        g.drawImage(arrowImage, screenWidth/2, 60, Graphics.TOP| Graphics.HCENTER);
            // The arrow drawn at y 230 is clipped to its bottom half.
            g.setClip( (screenWidth-arrowImage.getWidth())/2, 230+arrowImage.getHeight()/2, arrowImage.getWidth()+1,arrowImage.getHeight()/2);
        g.drawImage(arrowImage, screenWidth/2, 230, Graphics.TOP| Graphics.HCENTER);

        // Only the back label is shown.
        drawBottomBar(g, "", "返回");
    }

    /**
     * About page: the same frame and title layout as the help page, text without scrolling.
     */
    private void paintAbout(Graphics g) {
        if (helpImages[0] == null) helpImages[0] = loadImage(helpImages[0], "/tui0.png");
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setClip(0,16,screenWidth,115);
        g.drawImage(helpImages[0], 0, 16, 0);
        g.setClip(0,screenHeight-18-99,screenWidth,screenHeight);
        g.drawImage(helpImages[0], 0, screenHeight-18, Graphics.BOTTOM|Graphics.LEFT);
        g.setClip(0,115,screenWidth,88);
        g.drawImage(helpImages[0], screenWidth>>1, screenHeight>>1, Graphics.VCENTER|Graphics.HCENTER);
        g.setClip(0,0,screenWidth,screenHeight);
        drawOutlinedString(g, "关于", screenWidth >> 1, 30, 0xffffff, 0x000000,Graphics.TOP|Graphics.HCENTER);

        g.setFont(font);

        // Lines start at y 90, one line height apart.
        for (int i=0; i<wrappedLines.length; i++) {
            drawOutlinedString(g, wrappedLines[i], 10, 90+(i*lineHeight), 0xffffff, 0x000000, 0);
        }
        drawBottomBar(g, "", "返回");
    }

    /**
     * Draws the scrolling stage background with the shake offset; paintGame and drawStory both use
     * it.
     */
    private void paintBackground(Graphics g) {
        // Shake offset while animIndex runs from 1 to 9.
         if (animIndex > 0 && animIndex < 10) {
            if (animIndex % 2 == 0) {
                shakeX = -2;
            } else {
                shakeX = 4;
            }
        } else {
            shakeX = 0;
        }
        // Level 4 has two layers moving at different speeds.
        if (level == 4) {
            // Each layer is drawn twice, one period apart, so the scroll wraps without a gap.
            // Level 4's base layer moves at half speed. Example: with period 301 (stageImageHeights[0] =
            // 300) and scrollPos 650, it draws at 24 and -276.
            g.drawImage(stageImages[0], shakeX, (scrollPos/2) % (stageImageHeights[0]+1), Graphics.TOP|Graphics.LEFT);
            g.drawImage(stageImages[0], shakeX, (scrollPos/2) % (stageImageHeights[0]+1) - stageImageHeights[0], Graphics.TOP|Graphics.LEFT);
            // The second layer scrolls at full speed over the first.
            if (stageImages.length > 1) {
                g.drawImage(stageImages[1], shakeX, scrollPos % (stageImageHeights[1]+1), Graphics.TOP|Graphics.LEFT);
                g.drawImage(stageImages[1], shakeX, scrollPos % (stageImageHeights[1]+1) - stageImageHeights[1], Graphics.TOP|Graphics.LEFT);
            }
        } else {
            // With a 300-px image and scrollPos 650, 650 % 301 = 48, so copies are drawn at 48 and
            // -252.
            g.drawImage(stageImages[0], shakeX, scrollPos % (stageImageHeights[0]+1), Graphics.TOP|Graphics.LEFT);
            g.drawImage(stageImages[0], shakeX, scrollPos % (stageImageHeights[0]+1) - stageImageHeights[0], Graphics.TOP|Graphics.LEFT);
        }
    }

    /**
     * With no lives left, loads the game-over art, and from its 18th frame on draws the wrapped
     * message in a tiled panel with a confirm label. gameOverTimer counts these frames and also
     * stops the level-1 re-entry in updateGame.
     */
    private void paintGameOver(Graphics g) {
        if (lives <= 0) {
            for (int i=0; i<gameOverImages.length; i++) {
                gameOverImages[i] = loadImage(gameOverImages[i], "/gameover_" + i + ".png");
            }
            // The panel waits 18 frames so the hero's fall can play first.
            if (gameOverTimer >= 18) {
                // With one line and a 14-px font height the panel starts at ((320 - 16 - 18) >> 1)
                // - 10 = 133 and is 36 px tall.
                drawPanel(g, 0, ((screenHeight-(wrappedLines.length*(font.getHeight()+2))-18)>>1)-10, screenWidth, ((wrappedLines.length*(font.getHeight()+2)))+20, false);
                gameOverText = "游戏失败！";
                g.setFont(font);

                // Lines are centred one font height apart.
                for (int i=0; i<wrappedLines.length; i++) {
                    if (i == gameOverSelection && i != 0) g.setColor(0xff0000);
                    drawOutlinedString(g, wrappedLines[i], screenWidth>>1, ((screenHeight-(wrappedLines.length*font.getHeight())-18)>>1)+(i*font.getHeight()), 0xffffff, 0x000000,Graphics.TOP|Graphics.HCENTER);
                }
                drawBottomBar(g, "确定", "");
            }
            // Counts every frame once lives are gone.
            gameOverTimer += 1;
        }
    }

    /**
     * Cleared when the hero respawns.
     */
    private boolean respawnPending;

    /**
     * Draws the wingmen and their explosions, the hero with its blink, flame and hit effect; when
     * the hero is down, plays the fall and, if lives remain after 40 frames, respawns it.
     */
    private void drawHero(Graphics g) {
        if (this.heroActive) {
            // Wingmen are drawn before the hero so the hero appears over them.
            for (int slot = 0; slot < this.wingmanActive.length; ++slot) {
                if (this.wingmanActive[slot]) {
                    if (this.selectedCraft == 0) {
                        g.drawImage(this.wingmanImage, this.wingmanX[slot], this.wingmanY[slot], Graphics.VCENTER|Graphics.HCENTER);
                    } else {
                        // Three wingman frames of 10 ticks each from the shared counter; this art
                        // is anchored at its top-left corner while craft 0's is centred.
                        ++this.animTicker;
                        if (this.animTicker >= 30) {
                            this.animTicker = 0;
                        }

                        if (this.animTicker >= 0 && this.animTicker <= 10) {
                            g.drawImage(this.wingmanImagesAlt[0], this.wingmanX[slot], this.wingmanY[slot], 0);
                        } else if (this.animTicker > 10 && this.animTicker <= 20) {
                            g.drawImage(this.wingmanImagesAlt[1], this.wingmanX[slot], this.wingmanY[slot], 0);
                        } else if (this.animTicker > 20 && this.animTicker <= 30) {
                            g.drawImage(this.wingmanImagesAlt[2], this.wingmanX[slot], this.wingmanY[slot], 0);
                        }
                    }
                } else if (this.dyingFlags[slot]) {
                    // After 6 frames the explosion ends and the loop stops for this frame.
                    if (this.wingmanExplosionFrame >= 6) {
                        this.dyingFlags[slot] = false;
                        this.wingmanExplosionFrame = 0;
                        break;
                    }

                    // drawExplosion with tag 6 draws the same frame each time.
                    ++this.wingmanExplosionFrame;
                    drawExplosion(g, 6, this.wingmanX[slot], this.wingmanY[slot]);
                }
            }

            // During the countdown the hero shows only on ticks divisible by 3, which makes it
            // blink.
            if (this.countdown > 0 && this.countdown % 3 == 0) {
                if (this.leftHeld) {
                    g.drawImage(this.heroImages[0], this.playerX, this.playerY, Graphics.VCENTER|Graphics.HCENTER);
                } else if (this.rightHeld) {
                    g.drawImage(this.heroImages[0], this.playerX, this.playerY, Graphics.VCENTER|Graphics.HCENTER);
                } else {
                    g.drawImage(this.heroImages[0], this.playerX, this.playerY, Graphics.VCENTER|Graphics.HCENTER);
                }
            } else if (this.countdown <= 0) {
                if (!this.leftHeld && !this.rightHeld) {
                }

                g.drawImage(this.heroImages[0], this.playerX, this.playerY, Graphics.VCENTER|Graphics.HCENTER);
                // The flame shows only after more than 5 charge frames. It alternates between two
                // frames every 10 ticks and is drawn 6 pixels below the hero.
                if (this.fireHeld && this.chargeFrames > 5) {
                    ++this.animTicker;
                    if (this.animTicker >= 20) {
                        this.animTicker = 0;
                    }

                    if (this.animTicker >= 0 && this.animTicker <= 10) {
                        g.drawImage(this.heroImages[1], this.playerX, this.playerY + 6, Graphics.VCENTER|Graphics.HCENTER);
                    } else if (this.animTicker > 10 && this.animTicker <= 20) {
                        g.drawImage(this.heroImages[2], this.playerX, this.playerY + 6, Graphics.VCENTER|Graphics.HCENTER);
                    }
                }
            }

            // The hit effect follows hitX and hitY as set by the last hit.
            if (this.showHitEffect) {
                if (this.hitEffectFrame < 15) {
                    // The hit effect lasts 15 frames, three per image, so hitEffectImages lookups
                    // stay within images 0 to 4.
                    g.drawImage(this.hitEffectImages[this.hitEffectFrame / 3], this.hitX, this.hitY, Graphics.VCENTER|Graphics.HCENTER);
                    ++this.hitEffectFrame;
                } else {
                    this.showHitEffect = false;
                    this.hitEffectFrame = 0;
                }
            }

        } else {
            // Dead hero path.
            if (0 == this.restartCountdown) {
                this.elapsedTicks = 0;
                this.timerRunning = false;
                this.messageTicks = 0;
                this.lives = this.maxLives;
            }

            // The fall lasts 40 frames: 6 explosion frames drifting up and right, then a drop that
            // grows by 1 px each frame.
            if (this.deathFrame < 40) {
                g.drawImage(this.heroImages[0], this.playerX, this.playerY, Graphics.VCENTER|Graphics.HCENTER);
                if (this.deathFrame < 6) {
                    drawExplosion(g, this.deathFrame, this.playerX, this.playerY);
                    this.playerY -= 2;
                    ++this.playerX;
                } else {
                    // From frame 6 to 39 the drop grows from 5 to 38 px per frame.
                    this.playerY += this.deathFrame - 1;
                }

                ++this.deathFrame;
            } else if (this.lives > 0) {
                // respawn the hero below the screen
                this.heroActive = true;
                this.respawnPending = false;
                this.deathFrame = 0;
                // A respawn grants 3 wingmen, clears the score and resets the weapon;
                // attackCooldown becomes 10, half of hurtTimer.
                this.wingmanStock += 3;
                this.countdown = 60;
                this.hurtTimer = 20;
                this.attackCooldown = this.hurtTimer >> 1;
                this.playerX = screenWidth / 2;
                this.playerY = screenHeight + 20;
                this.score = 0;
                this.weaponType = 0;
                this.weaponLevel = 1;
            }

        }
    }

    /**
     * Draws text with a bitmap font; each character is clipped out of a strip indexed by its code.
     */
    private void drawText(Graphics g, int strip, String text, int x, int y) {
        // One character at a time, each clipped out of the chosen strip.
        for (int pos = 0; pos < text.length(); ++pos) {
            String character = text.substring(pos, pos + 1);
            // For a one-character string hashCode is the character's code, so '7' gives 55.
            int code = character.hashCode();
            // charX uses the width stored before this character, since charWidth is set below.
            int charX = pos * this.charWidth + x;
            int charY = y;
            // glyph - 16 equals code - 48, the digit's value, so '7' shifts the strip left by 7
            // cells, 63 px on strip 0.
            int glyph = code - 32;
            if (strip == 0) {
                this.charWidth = 9;
                // Strip 0 is drawn 98 px left and 18 px below the requested point.
                g.setClip(charX - 98, charY + 18, this.charWidth, this.digitImages[0].getHeight());
                g.drawImage(this.digitImages[0], charX - (glyph - 16) * this.charWidth - 98, charY + 18, Graphics.TOP|Graphics.LEFT);
            }

            // Strip 1 is drawn 5 px right of the requested point.
            if (strip == 1) {
                this.charWidth = 13;
                g.setClip(charX + 5, charY, this.charWidth, this.digitImages[1].getHeight());
                g.drawImage(this.digitImages[1], charX - (glyph - 16) * this.charWidth + 5, charY, Graphics.TOP|Graphics.LEFT);
            }
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Picks one of seven images by tag % 21, three tags per image; for example tag 7 falls in 6 to
     * 8 and draws bombImagesB[1].
     */
    private static void drawExplosion(Graphics g, int tag, int x, int y) {
        if (tag % 21 < 3) {
            g.drawImage(explosionImages[0], x, y, Graphics.VCENTER|Graphics.HCENTER);
        } else if (tag % 21 < 6) {
            g.drawImage(bombImagesB[0], x, y, Graphics.VCENTER|Graphics.HCENTER);
        } else if (tag % 21 < 9) {
            g.drawImage(bombImagesB[1], x, y, Graphics.VCENTER|Graphics.HCENTER);
        } else if (tag % 21 < 12) {
            g.drawImage(explosionImages[1], x, y, Graphics.VCENTER|Graphics.HCENTER);
        } else if (tag % 21 < 15) {
            g.drawImage(explosionImages[2], x, y, Graphics.VCENTER|Graphics.HCENTER);
        } else if (tag % 21 < 18) {
            g.drawImage(explosionImages[3], x, y, Graphics.VCENTER|Graphics.HCENTER);
        } else if (tag % 21 < 21) {
            g.drawImage(explosionImages[4], x, y, Graphics.VCENTER|Graphics.HCENTER);
        }

    }

    /**
     * Draws explosionImages[tag / 3] for tags 0 to 17 and nothing otherwise; tag 13 draws image 4.
     */
    private static void drawBurst(Graphics g, int tag, int x, int y) {
        if (tag >= 0 && tag < 18) {
            g.drawImage(explosionImages[tag / 3], x, y, Graphics.VCENTER|Graphics.HCENTER);
        }

    }

    /**
     * Wingmen are launched only with weapon type 0 and wingman mode 1, and never while a skill in slot 1 or 2
     * is active. Each launch uses one stock.
     */
    private void spawnWingmen() {
        // spawnWingmen runs after key 7 raised the mode, so only the first press of a set
        // launches.
        if (this.wingmanStock > 0 && this.heroActive && !this.skillActive[1] && !this.skillActive[2]) {
            switch (this.weaponType) {
                case 0:
                    if (this.wingmanMode == 1) {
                        for (int slot = 0; slot < this.wingmanActive.length; ++slot) {
                            this.wingmanActive[slot] = true;
                            this.wingmanY[slot] = screenHeight + this.wingmanWidth;
                        }

                        // The outer two start with 5 less health, so they stop climbing two ticks
                        // sooner and form a V.
                        this.wingmanHealthLeft[0] = this.wingmanHealth - 5;
                        this.wingmanHealthLeft[1] = this.wingmanHealth;
                        this.wingmanHealthLeft[2] = this.wingmanHealth;
                        this.wingmanHealthLeft[3] = this.wingmanHealth - 5;
                        // With wingmanWidth 39 on a 240-wide screen the wingmen start at x 39, 78,
                        // 159 and 198. They begin at y 359, below the screen.
                        this.wingmanX[0] = this.wingmanWidth;
                        this.wingmanX[1] = this.wingmanWidth << 1;
                        this.wingmanX[2] = this.wingmanWidth + screenWidth / 2;
                        this.wingmanX[3] = (this.wingmanWidth << 1) + screenWidth / 2;
                        --this.wingmanStock;
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Does nothing while invincible. With more than one life, livesPerHit lives are taken, the weapon
     * drops one level but not below 1, and 60 ticks of invincibility begin. Otherwise the last
     * life is taken, the hero is deactivated, all wingmen are cleared and the end message is
     * wrapped for display.
     */
    private void hitHero() {
        // Hits during the countdown are ignored.
        if (this.countdown <= 0) {
            if (this.lives > 1) {
                // With livesPerHit 4 and 5 lives, one hit leaves 1 and the next hit takes the
                // last-life branch.
                this.lives -= this.livesPerHit;
                if (this.weaponLevel > 1) {
                    --this.weaponLevel;
                }

                // Starts the invincible entry again, with the hero flying up as in a respawn.
                this.countdown = 60;
                this.showHitEffect = true;
            } else {
                --this.lives;
                this.heroActive = false;

                for (int slot = 0; slot < this.wingmanActive.length; ++slot) {
                    this.wingmanActive[slot] = false;
                }

                this.messageTicks = 0;
                this.gameOverText = "游戏失败！";
                // The message wraps to 190 px for the game-over panel.
                this.wrappedLines = wrapText(this.gameOverText, screenWidth - 50);
            }

        }
    }

    /**
     * Takes the lowest free of 100 bullet slots and stores the position times ten, so velocities
     * such as 3 (0.3 px per tick) add up. Nothing is added while the hero is down or every slot is
     * busy.
     */
    private void addBullet(int type, int dx, int dy, int x, int y, int width, int height, int image, int transform) {
        if (this.heroActive) {
            // A full pool drops the new bullet.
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
     * Resolves bullet hits against enemies and the boss, then draws the bullets and bomb blasts.
     */
    private void updateBullets(Graphics g) {
        // Skill 2 is recomputed every frame: cleared here and set again by any live type 5 bullet.
        this.skillActive[2] = false;

        // Hit phase for every active bullet, before any is drawn.
        for (int shot = 0; shot < 100; ++shot) {
            if (this.bulletActive[shot]) {
                switch (this.bulletType[shot]) {
                    case 0:
                    case 1:
                    case 2:
                    case 10:
                    case 11:
                    case 12:
                        // Normal shots stay live while their pixel y is at least -10 and x is
                        // within 0 to screenWidth; outside that they are removed.
                        if (this.bulletY[shot] / 10 >= -10 && this.bulletX[shot] / 10 >= 0 && this.bulletX[shot] / 10 <= screenWidth) {
                            for (int enemy = 0; enemy < 20; ++enemy) {
                                // One bullet can touch several slots in the same frame.
                                if (this.slotActive[enemy] && Math.abs(this.bulletX[shot] / 10 - this.slotX[enemy]) <= (this.slotWidth[enemy] >> 1) + this.bulletWidth[shot]
                                        && Math.abs(this.bulletY[shot] / 10 - this.slotY[enemy]) <= (this.slotHeight[enemy] >> 1) + this.bulletHeight[shot]) {
                                    // The hit flash image comes from frameTick % 10: values 0 to
                                    // 2 pick image 0, 3 to 4 pick 1, 5 to 6 pick 2, 7 to 8 pick 3,
                                    // and 9 picks 4. The flash
                                    // sits centered with its bottom edge on the enemy's position.
                                    if (this.frameTick % 10 > 8) {
                                        g.drawImage(this.hitEffectImages[4], this.slotX[enemy], this.slotY[enemy], Graphics.BOTTOM|Graphics.HCENTER);
                                    } else if (this.frameTick % 10 > 6) {
                                        g.drawImage(this.hitEffectImages[3], this.slotX[enemy], this.slotY[enemy], Graphics.BOTTOM|Graphics.HCENTER);
                                    } else if (this.frameTick % 10 > 4) {
                                        g.drawImage(this.hitEffectImages[2], this.slotX[enemy], this.slotY[enemy], Graphics.BOTTOM|Graphics.HCENTER);
                                    } else if (this.frameTick % 10 > 2) {
                                        g.drawImage(this.hitEffectImages[1], this.slotX[enemy], this.slotY[enemy], Graphics.BOTTOM|Graphics.HCENTER);
                                    } else {
                                        g.drawImage(this.hitEffectImages[0], this.slotX[enemy], this.slotY[enemy], Graphics.BOTTOM|Graphics.HCENTER);
                                    }

                                    // A slot at 0 health or less is released on the next touch,
                                    // not when damage lands, so the kill and score come one hit
                                    // after health runs out.
                                    if (this.slotHealth[enemy] <= 0) {
                                        this.releaseSlot(enemy);
                                    } else {
                                        this.enemyHit[enemy] = true;
                                        // Type 0 always deals 2. With craft 0 other types deal 15,
                                        // plus a power-up bonus, plus a weapon-level bonus. For
                                        // example, a medium power-up at level 3 gives 15 + 25 + 25
                                        // = 65. Only the first power-up flag found, checked small,
                                        // medium then large, adds anything.
                                        if (this.bulletType[shot] == 0) {
                                            this.slotHealth[enemy] -= 2;
                                        } else if (this.selectedCraft == 0) {
                                            this.slotHealth[enemy] -= 15;
                                            if (this.smallPowerUp) {
                                                this.slotHealth[enemy] -= 15;
                                            } else if (this.mediumPowerUp) {
                                                this.slotHealth[enemy] -= 25;
                                            } else if (this.largePowerUp) {
                                                this.slotHealth[enemy] -= 30;
                                            }

                                            switch (this.weaponLevel) {
                                                case 1:
                                                    this.slotHealth[enemy] -= 15;
                                                    break;
                                                case 2:
                                                    this.slotHealth[enemy] -= 20;
                                                    break;
                                                case 3:
                                                    this.slotHealth[enemy] -= 25;
                                                    break;
                                                case 4:
                                                    this.slotHealth[enemy] -= 30;
                                                    break;
                                                case 5:
                                                    this.slotHealth[enemy] -= 35;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else if (this.selectedCraft == 1) {
                                            this.slotHealth[enemy] -= 10;
                                            if (this.smallPowerUp) {
                                                this.slotHealth[enemy] -= 11120;
                                            } else if (this.mediumPowerUp) {
                                                this.slotHealth[enemy] -= 30;
                                            } else if (this.largePowerUp) {
                                                this.slotHealth[enemy] -= 40;
                                            }

                                            switch (this.weaponLevel) {
                                                case 1:
                                                    this.slotHealth[enemy] -= 10;
                                                    break;
                                                case 2:
                                                    this.slotHealth[enemy] -= 15;
                                                    break;
                                                case 3:
                                                    this.slotHealth[enemy] -= 20;
                                                    break;
                                                case 4:
                                                    this.slotHealth[enemy] -= 25;
                                                    break;
                                                case 5:
                                                    this.slotHealth[enemy] -= 30;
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

                            // The hit box row is boss.kind - 1, so kind counts from 1 and must
                            // not exceed the rows in bossHalfSizes.
                            if (this.boss.active && Math.abs(this.bulletX[shot] / 10 - this.boss.x) <= this.bossHalfSizes[this.boss.kind - 1][0] + this.bulletWidth[shot]
                                    && Math.abs(this.bulletY[shot] / 10 - this.boss.y) <= this.bossHalfSizes[this.boss.kind - 1][1] + this.bulletHeight[shot]) {
                                // The impact flash uses the bullet's own slot index.
                                this.flashActive[shot] = true;
                                this.flashX[shot] = this.bulletX[shot] / 10;
                                this.flashY[shot] = this.bulletY[shot] / 10;
                                // With craft 0, damage to the boss follows weapon level 1 to 5 (10
                                // to 30). Any other level deals nothing.
                                if (this.bulletType[shot] == 0) {
                                    Player2.damage(this.boss, 2);
                                } else if (this.selectedCraft == 1) {
                                    Player2.damage(this.boss, 10);
                                } else {
                                    switch (this.weaponLevel) {
                                        case 1:
                                            Player2.damage(this.boss, 10);
                                            break;
                                        case 2:
                                            Player2.damage(this.boss, 15);
                                            break;
                                        case 3:
                                            Player2.damage(this.boss, 20);
                                            break;
                                        case 4:
                                            Player2.damage(this.boss, 25);
                                            break;
                                        case 5:
                                            Player2.damage(this.boss, 30);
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
                        // boss is hit within half a screen plus its hit box.
                        if (!this.skillActive[this.bulletType[shot] - 3]) {
                            // Skill bullets end with their skill.
                            this.bulletActive[shot] = false;
                        } else {
                            for (int enemy = 0; enemy < 20; ++enemy) {
                                if (this.slotActive[enemy]) {
                                    if (this.slotHealth[enemy] <= 0) {
                                        this.releaseSlot(enemy);
                                    } else {
                                        this.enemyHit[enemy] = true;
                                        this.slotHealth[enemy] -= 50;
                                    }
                                }
                            }

                            // The boss takes 50 whenever it lies within half a screen plus its hit
                            // box of the bullet.
                            if (this.boss.active && Math.abs(this.bulletX[shot] / 10 - this.boss.x) <= this.bossHalfSizes[this.boss.kind - 1][0] + (screenWidth >> 1)
                                    && Math.abs(this.bulletY[shot] / 10 - this.boss.y) <= this.bossHalfSizes[this.boss.kind - 1][1] + (screenHeight >> 1)) {
                                Player2.damage(this.boss, 50);
                            }
                        }
                        break;
                    case 5:
                        // Any live beam keeps skill 2 set for this frame.
                        this.skillActive[2] = true;
                        // The beam is removed once its centre is more than 66 px above the top.
                        if (this.bulletY[shot] / 10 + 66 < 0) {
                            this.bulletActive[shot] = false;
                        } else {
                            for (int enemy = 0; enemy < 20; ++enemy) {
                                // The beam reaches 8 px sideways and 66 px up and down beyond an
                                // enemy's half size.
                                if (this.slotActive[enemy] && Math.abs(this.bulletX[shot] / 10 - this.slotX[enemy]) <= (this.slotWidth[enemy] >> 1) + 8
                                        && Math.abs(this.bulletY[shot] / 10 - this.slotY[enemy]) <= (this.slotHeight[enemy] >> 1) + 66) {
                                    if (this.slotHealth[enemy] <= 0) {
                                        this.releaseSlot(enemy);
                                    } else {
                                        this.enemyHit[enemy] = true;
                                        this.slotHealth[enemy] -= 6;
                                    }
                                }
                            }

                            if (this.boss.active && Math.abs(this.bulletX[shot] / 10 - this.boss.x) <= this.bossHalfSizes[this.boss.kind - 1][0] + 8
                                    && Math.abs(this.bulletY[shot] / 10 - this.boss.y) <= this.bossHalfSizes[this.boss.kind - 1][1] + 66) {
                                Player2.damage(this.boss, 18);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // Draw phase for every bullet still active after the hits.
        for (int shot = 0; shot < 100; ++shot) {
            if (this.bulletActive[shot]) {
                int width;
                int height;
                switch (this.bulletType[shot]) {
                    case 0:
                    case 1:
                    case 2:
                        // Charge levels change the image of every shot except row 0, alternating
                        // two frames on the shared animTicker.
                        if (this.selectedCraft == 0) {
                            ++this.animTicker;
                            if (this.animTicker >= 20) {
                                this.animTicker = 0;
                            }

                            // Charge-level-1 shots are drawn 20 px lower than their position.
                            if (this.smallPowerUp && this.bulletImage[shot] != 0) {
                                if (this.animTicker > 0 && this.animTicker <= 10) {
                                    width = this.bulletImages[0].getWidth();
                                    height = this.bulletImages[0].getHeight();
                                    g.drawRegion(this.bulletImages[0], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10 + 20, Graphics.VCENTER|Graphics.HCENTER);
                                } else if (this.animTicker > 10 && this.animTicker <= 20) {
                                    width = this.bulletImages[1].getWidth();
                                    height = this.bulletImages[1].getHeight();
                                    g.drawRegion(this.bulletImages[1], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10 + 20, Graphics.VCENTER|Graphics.HCENTER);
                                }
                            } else if (this.mediumPowerUp && this.bulletImage[shot] != 0) {
                                if (this.animTicker > 0 && this.animTicker <= 10) {
                                    width = this.bulletImages[2].getWidth();
                                    height = this.bulletImages[2].getHeight();
                                    g.drawRegion(this.bulletImages[2], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, Graphics.VCENTER|Graphics.HCENTER);
                                } else if (this.animTicker > 10 && this.animTicker <= 20) {
                                    width = this.bulletImages[3].getWidth();
                                    height = this.bulletImages[3].getHeight();
                                    g.drawRegion(this.bulletImages[3], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, Graphics.VCENTER|Graphics.HCENTER);
                                }
                            } else if (this.largePowerUp && this.bulletImage[shot] != 0) {
                                if (this.animTicker > 0 && this.animTicker <= 10) {
                                    width = this.bulletImages[4].getWidth();
                                    height = this.bulletImages[4].getHeight();
                                    g.drawRegion(this.bulletImages[4], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, Graphics.VCENTER|Graphics.HCENTER);
                                } else if (this.animTicker > 10 && this.animTicker <= 20) {
                                    width = this.bulletImages[5].getWidth();
                                    height = this.bulletImages[5].getHeight();
                                    g.drawRegion(this.bulletImages[5], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, Graphics.VCENTER|Graphics.HCENTER);
                                }
                            } else if (this.bulletImage[shot] == 0) {
                                // Wingman shots and uncharged shots use the first frame of their
                                // image row.
                                width = this.heroShotImages[this.bulletImage[shot]][0].getWidth();
                                height = this.heroShotImages[this.bulletImage[shot]][0].getHeight();
                                g.drawRegion(this.heroShotImages[this.bulletImage[shot]][0], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, Graphics.VCENTER|Graphics.HCENTER);
                            } else {
                                width = this.heroShotImages[this.bulletImage[shot]][0].getWidth();
                                height = this.heroShotImages[this.bulletImage[shot]][0].getHeight();
                                g.drawRegion(this.heroShotImages[this.bulletImage[shot]][0], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, Graphics.VCENTER|Graphics.HCENTER);
                            }
                        } else if (this.selectedCraft == 1) {
                            if (this.smallPowerUp && this.bulletImage[shot] != 0) {
                                width = this.altWeaponImages[0].getWidth();
                                height = this.altWeaponImages[0].getHeight();
                                g.drawRegion(this.altWeaponImages[0], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, Graphics.VCENTER|Graphics.HCENTER);
                            } else if (this.mediumPowerUp && this.bulletImage[shot] != 0) {
                                width = this.altWeaponImages[1].getWidth();
                                height = this.altWeaponImages[1].getHeight();
                                g.drawRegion(this.altWeaponImages[1], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, Graphics.VCENTER|Graphics.HCENTER);
                            } else if (this.largePowerUp && this.bulletImage[shot] != 0) {
                                width = this.altWeaponImages[2].getWidth();
                                height = this.altWeaponImages[2].getHeight();
                                g.drawRegion(this.altWeaponImages[2], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, Graphics.VCENTER|Graphics.HCENTER);
                            } else if (this.bulletImage[shot] == 0) {
                                width = this.heroShotImages[this.bulletImage[shot]][0].getWidth();
                                height = this.heroShotImages[this.bulletImage[shot]][0].getHeight();
                                g.drawRegion(this.heroShotImages[this.bulletImage[shot]][0], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, Graphics.VCENTER|Graphics.HCENTER);
                            } else {
                                width = this.heroShotImages[this.bulletImage[shot]][0].getWidth();
                                height = this.heroShotImages[this.bulletImage[shot]][0].getHeight();
                                g.drawRegion(this.heroShotImages[this.bulletImage[shot]][0], 0, 0, width, height, this.bulletTransform[shot], this.bulletX[shot] / 10, this.bulletY[shot] / 10, Graphics.VCENTER|Graphics.HCENTER);
                            }
                        }
                        break;
                    case 3:
                        // Blasts sit at the bombPositions points and advance every second paint;
                        // blast k + 1 starts when blast k reaches frame 2, so the 25 blasts ripple
                        // through the list.
                        for (int blast = 0; blast < this.bombDone.length; ++blast) {
                            if (!this.bombDone[blast]) {
                                if (this.selectedCraft == 0) {
                                    // Blast k takes its x from entry 2k and its y from entry 2k +
                                    // 1.
                                    g.drawImage(this.bombImages[this.bombFrame[blast]], this.bombPositions[blast << 1], this.bombPositions[(blast << 1) + 1], Graphics.VCENTER|Graphics.HCENTER);
                                } else if (this.selectedCraft == 1) {
                                    g.drawImage(this.bombImagesAlt[this.bombFrame[blast]], this.bombPositions[blast << 1], this.bombPositions[(blast << 1) + 1], Graphics.VCENTER|Graphics.HCENTER);
                                }

                                // Frames advance on even frameTick values only.
                                if ((this.frameTick & 1) == 0) {
                                    ++this.bombFrame[blast];
                                    if (this.bombFrame[blast] > 3) {
                                        this.bombDone[blast] = true;
                                    } else if (this.bombFrame[blast] == 2) {
                                        // start the next blast halfway through this one
                                        ++this.bombIndex;
                                        // The chain stops starting blasts once bombIndex runs past
                                        // the last one.
                                        if (this.bombIndex < this.bombFrame.length) {
                                            this.bombDone[this.bombIndex] = false;
                                            this.bombFrame[this.bombIndex] = 0;
                                        }
                                    }
                                }
                            }
                        }

                        // When the chain has passed the last blast and that blast is done,
                        // effectTimer is set to 70.
                        if (this.bombIndex > this.bombDone.length - 1 && this.bombDone[this.bombDone.length - 1]) {
                            this.effectTimer = 70;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /** Adds score and grants an extra life for score milestones. */
    private void addScore(int amount) {
        // The score is added before the threshold checks.
        score += amount;
        // Dropping below the first threshold rewinds extraLifeIndex, so scores cleared by a
        // respawn can earn the same extra lives again.
        if (score < scoreThresholds[0]) {
            if (extraLifeIndex != 0) {
                extraLifeIndex = 0;
            }
        }
        // extraLifeIndex is the index of the next threshold, and the length check keeps that index in
        // range. At most one extra life is granted per call. If one call crosses two thresholds,
        // the second life only comes on a later call, which can even add 0.
        if (extraLifeIndex < scoreThresholds.length && score >= scoreThresholds[extraLifeIndex]) {
            // Each granted life raises lives past maxLives if it was full.
            extraLifeIndex++;
            lives++;
        }
    }

    /** Draws text with a one-pixel black outline. */
    private static void drawOutlinedString(Graphics graphics, String text, int x, int y,
            int color, int outlineColor, int anchor) {
        // The text is drawn nine times in black at every offset from -1 to 1, the centre included,
        // then once in the given colour on top.
        graphics.setColor(0);
        for (byte offsetX = -1; offsetX <= 1; offsetX++) {
            for (byte offsetY = -1; offsetY <= 1; offsetY++) {
                graphics.drawString(text, x + offsetX, y + offsetY, anchor);
            }
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /** Activates a free slot with the given type, position, state and variant. */
    private void spawnSlot(int slotType, int startX, int startY,
            int subState, int variant) {
        // Searches from slot 19 down and takes the first inactive slot whose burst has finished;
        // if none qualifies the spawn is skipped.
        int index = 19;
        while (index >= 0) {
            // A destroyed slot whose burst is still playing is not reused.
            if (!slotActive[index] && effectAge[index] >= 18) {
                slotActive[index] = true;
                effectAge[index] = 99;
                slotAnimTick[index] = 0;
                enemyHit[index] = false;
                slotFiring[index] = false;
                slotKind[index] = slotType;
                slotX[index] = startX;
                slotY[index] = startY;
                slotSubState[index] = subState;
                slotVariant[index] = variant;
                slotDx[index] = 0;
                slotDy[index] = 0;
                // Width and height come from the kind's frame 0, so that art must be loaded before
                // the kind spawns.
                slotWidth[index] = animFrames[slotType][0].getWidth();
                slotHeight[index] = animFrames[slotType][0].getHeight();
                // enemyParams is indexed by slotType minus 10, so every slot type must be at least
                // 10 and lie within the table. For example, type 52 reads enemyParams[42]. The same
                // value also becomes slotScore, which is the score that releaseSlot later passes
                // to addScore.
                slotHealth[index] = enemyParams[slotType - 10];
                // Health and score start equal.
                slotScore[index] = slotHealth[index];
                break;
            }
            index--;
        }
    }

    /** Starts a normal falling slot. */
    private void spawnSlotAt(int slotType, int startX, int startY, int subState) {
        // Variant 99 means releaseSlot leaves no item. The fourth argument becomes the slot's
        // starting sub-state.
        spawnSlot(slotType, startX, startY, subState, 99);
    }

    /** Starts a special slot with an explosion variant. */
    private void spawnSlotWith(int slotType, int startX, int startY, int subState, int variant) {
        // Same as spawnSlot; variants 0 to 3 choose the item left on destruction.
        spawnSlot(slotType, startX, startY, subState, variant);
    }

    /** Spawns random and scripted falling-slot patterns for the given wave id. */
    private void spawnWave(int wave) {
        // Ids come from the spawnPattern tables; 0 and the empty cases spawn nothing.
        switch (wave) {
            case 0: {
                return;
            }
            case 10: {
                // Five kind-10 slots at the fifths of the width (48, 96, 144, 192, and 48 again)
                // at staggered heights.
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
                // Four kind-13 slots enter from both sides at y 0; sub-states 1 and -1 give them 2
                // px per tick inward.
                spawnSlotAt(13, -10, 0, 1);
                spawnSlotAt(13, -90, 0, 1);
                spawnSlotAt(13, screenWidth + 10, 0, -1);
                spawnSlotAt(13, screenWidth + 90, 0, -1);
                return;
            }
            case 14: {
                // The sub-state 14 to 16 gives a fall at scrollStep+2 with no tick-30 shot. The
                // variant decides which item releaseSlot leaves.
                spawnSlotWith(13, screenWidth / 3, -22, 14, 3);
                return;
            }
            case 15: {
                // The variant is the item of the weapon after the current one, so waves 14 to 16
                // offer a wingman, the next weapon and the current weapon.
                spawnSlotWith(13, screenWidth >> 1, -22, 15, (weaponType + 1) % 3);
                return;
            }
            case 16: {
                spawnSlotWith(13, (screenWidth / 3) << 1, -22, 16, weaponType);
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
                // The count is 3 to 5: a remainder in -2 to 2, made non-negative, plus 3.
                int count = Math.abs(random.nextInt() % 3) + 3;
                byte b;
                for (b = 1; b <= count; b = (byte) (b + 1)) {
                    // Slots are spread evenly, 48 px apart for a count of 4, start between y -91
                    // and 0, and get a speed bonus of 1 to 4 through their sub-state.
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
                // Four to seven slots at 30-px steps, each of kind 11 or 12 by a coin flip.
                int count = Math.abs(random.nextInt() % 4) + 4;
                byte b;
                for (b = 1; b <= count; b = (byte) (b + 1)) {
                    // nextInt() < 0 holds for about half of all values.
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
            // Three kind-40 slots in a row across the top.
            case 40: {
                spawnSlotAt(40, screenWidth >> 2, -20, 0);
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
                // Two kind-41 slots from the two upper corners; sub-state 0 moves right and 1
                // moves left.
                spawnSlotAt(41, -20, -20, 0);
                spawnSlotAt(41, screenWidth + 20, -20, 1);
                return;
            }
            case 43: {
                // A diagonal line of four from each side, 20 px apart.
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
                // Waves 46 to 48 send one item carrier each, offering the current weapon, the next
                // weapon or a wingman.
                spawnSlotWith(46, screenWidth / 3, 0, 0, weaponType);
                return;
            }
            case 47: {
                spawnSlotWith(46, (screenWidth / 3) << 1, 0, 0, (weaponType + 1) % 3);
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
                // Three kind-50 slots; the sub-states 2, 1, 2 add that much to their fall speed.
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
                // Three kind-52 slots at fixed x positions 35, 85 and 133.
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
                // Waves 58 to 60 send kind-50 item carriers, offering a wingman, the current
                // weapon or the next weapon.
                spawnSlotWith(50, screenWidth / 3, -18, 58, 3);
                return;
            }
            case 59: {
                spawnSlotWith(50, screenWidth >> 1, -18, 59, weaponType);
                return;
            }
            case 60: {
                spawnSlotWith(50, (screenWidth / 3) << 1, -18, 60,
                        (weaponType + 1) % 3);
                return;
            }
        }
    }

    /** Moves active slots and drops those that leave the screen area. */
    private void updateSlots() {
        // Walks all 20 slots, active or not.
        byte slot = 0;
        while (slot < 20) {
            // A slot more than 100 px beyond the sides or top, or 50 px below the bottom, is
            // dropped without a burst or score.
            if (slotX[slot] < -100 || slotX[slot] > screenWidth + 100
                    || slotY[slot] < -100
                    || slotY[slot] > screenHeight + 50) {
                slotActive[slot] = false;
            } else {
                if (slotActive[slot]) {
                    switch (slotKind[slot]) {
                        // Kind 10 falls one pixel per tick faster than the scroll.
                        case 10: {
                            slotDy[slot] = scrollStep + 1;
                            switch (slotSubState[slot]) {
                                case 0: {
                                    // Sub-state 1 lasts exactly one tick, from the tick y reaches
                                    // 32 to the next, so fireSlots sees it once and the slot fires
                                    // one volley.
                                    if (slotY[slot] >= screenHeight / 10) {
                                        slotSubState[slot]++;
                                    }
                                    break;
                                }
                                case 1: {
                                    slotSubState[slot]++;
                                    break;
                                }
                            }
                            break;
                        }
                        case 11:
                        case 12: {
                            // On the first tick, an initial sub-state of 0 to 99 acts as a speed
                            // bonus: dy is scrollStep plus that value. The sub-state then becomes
                            // 100, which marks the slot as initialised.
                            if (slotSubState[slot] < 100 && slotSubState[slot] >= 0) {
                                // The sub-state's own value becomes the extra fall speed.
                                slotDy[slot] = scrollStep + slotSubState[slot];
                                slotSubState[slot] = 100;
                            }
                            switch (slotSubState[slot]) {
                                case 100: {
                                    // At y 26 both kinds pass through sub-state 101 for one tick,
                                    // which is when fireSlots lets them fire.
                                    if (slotKind[slot] == 11
                                            && slotY[slot] >= screenHeight
                                            / 12) {
                                        slotSubState[slot]++;
                                    }
                                    if (slotKind[slot] == 12
                                            && slotY[slot] >= screenHeight
                                            / 12) {
                                        slotSubState[slot]++;
                                    }
                                    break;
                                }
                                case 101: {
                                    slotSubState[slot]++;
                                    break;
                                }
                            }
                            break;
                        }
                        // Kind 13 sets its motion once from its starting sub-state.
                        case 13: {
                            switch (slotSubState[slot]) {
                                case -1:
                                case 1: {
                                    // Side entries fall one pixel faster than the scroll and move
                                    // sideways at twice the sub-state.
                                    slotDy[slot] = scrollStep + 1;
                                    slotDx[slot] = slotSubState[slot] << 1;
                                    slotSubState[slot] = 0;
                                    break;
                                }
                                case 14:
                                case 15:
                                case 16: {
                                    // Item carriers fall two pixels faster than the scroll and are
                                    // marked 99, which fireSlots does not fire for.
                                    slotDy[slot] = scrollStep + 2;
                                    slotSubState[slot] = 99;
                                    break;
                                }
                            }
                            break;
                        }
                        // Attached slots follow the position of boss.
                        case 39: {
                            // An attached slot keeps its place only while boss.phase is 1 and
                            // boss is visible. Otherwise it is dropped. slotSubState indexes
                            // partOffsets, so it must be a valid part index.
                            if (boss.phase == 1 && (boss.phase != 1 || boss.visible)) {
                                // The part sits at its offset from the boss centre, set here every
                                // tick.
                                slotX[slot] = boss.x + boss.partOffsets[slotSubState[slot]][0];
                                slotY[slot] = boss.y + boss.partOffsets[slotSubState[slot]][1];
                            } else {
                                slotActive[slot] = false;
                            }
                            break;
                        }
                        // Kind 40 falls at a fixed 3 px per tick and fires once at y 32.
                        case 40: {
                            slotDy[slot] = 3;
                            switch (slotSubState[slot]) {
                                case 0: {
                                    if (slotY[slot] >= screenHeight / 10) {
                                        slotSubState[slot]++;
                                    }
                                    break;
                                }
                                case 1: {
                                    slotSubState[slot]++;
                                    break;
                                }
                            }
                            break;
                        }
                        case 41:
                        case 42: {
                            // Kinds 41 and 42 enter diagonally from the sides until x 40 or x 200,
                            // then pass through sub-state 2 for one tick, and in sub-state 3 lower
                            // dy by one on ticks where y is a multiple of 4.
                            switch (slotSubState[slot]) {
                                case 0: {
                                    slotDx[slot] = 3;
                                    slotDy[slot] = 5;
                                    if (slotX[slot] >= screenWidth / 6) {
                                        slotSubState[slot] = 2;
                                    }
                                    break;
                                }
                                case 1: {
                                    slotDx[slot] = -3;
                                    slotDy[slot] = 5;
                                    if (slotX[slot] <= (screenWidth / 6) * 5) {
                                        slotSubState[slot] = 2;
                                    }
                                    break;
                                }
                                case 2: {
                                    slotSubState[slot]++;
                                    break;
                                }
                                case 3: {
                                    if (slotY[slot] % 4 == 0) {
                                        slotDy[slot]--;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        // Kind 46 falls at twice the scroll plus one.
                        case 46: {
                            slotDy[slot] = (scrollStep << 1) + 1;
                            break;
                        }
                        case 50: {
                            // Sub-states 0 to 9 are a speed bonus taken once; the slot then waits
                            // at 10 until y 32 and passes through 11 for one tick, which is when
                            // it fires.
                            if (slotSubState[slot] >= 0 && slotSubState[slot] < 10) {
                                slotDx[slot] = 0;
                                slotDy[slot] = scrollStep + slotSubState[slot];
                                slotSubState[slot] = 10;
                            }
                            // Sub-state 58 sets a fall one pixel faster than the scroll and moves
                            // on to 59.
                            if (slotSubState[slot] == 58) {
                                slotDx[slot] = 0;
                                slotDy[slot] = scrollStep + 1;
                                slotSubState[slot]++;
                            }
                            switch (slotSubState[slot]) {
                                case 10: {
                                    if (slotY[slot] >= screenHeight / 10) {
                                        slotSubState[slot] = 11;
                                    }
                                    break;
                                }
                                case 11: {
                                    slotSubState[slot] = 12;
                                    break;
                                }
                            }
                            break;
                        }
                        case 51: {
                            // Kind 51 falls 4 px per tick to y 106 and stops; the default branch
                            // then counts the sub-state up each tick, firing at 5, until 10 sends
                            // it back up at 4 px per tick.
                            switch (slotSubState[slot]) {
                                case 0: {
                                    slotDy[slot] = 4;
                                    if (slotY[slot] >= screenHeight / 3) {
                                        slotDy[slot] = 0;
                                        slotSubState[slot]++;
                                    }
                                    break;
                                }
                                case 10: {
                                    slotDy[slot] = -4;
                                    break;
                                }
                                default: {
                                    slotSubState[slot]++;
                                    break;
                                }
                            }
                            break;
                        }
                        case 52: {
                            // Kind 52 falls to within one step of y 106, then speeds up to four
                            // times the scroll and starts firing on every tick.
                            switch (slotSubState[slot]) {
                                case 1: {
                                    slotDy[slot] = scrollStep + 1;
                                    slotSubState[slot]++;
                                    break;
                                }
                                case 2: {
                                    if (Math.abs(slotY[slot] - screenHeight / 3) < slotDy[slot]) {
                                        slotSubState[slot]++;
                                    }
                                    break;
                                }
                                case 3: {
                                    slotDy[slot] = scrollStep << 2;
                                    // Once slotFiring is set, fireSlots emits burst 1 for this
                                    // slot on every tick. spawnEnemyShot also sets slotFiring for its
                                    // owner, so the flag stays true.
                                    slotFiring[slot] = true;
                                    slotSubState[slot]++;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    // Kind 39 keeps the zero dx and dy set by spawnSlot, so this adds nothing to
                    // its position.
                    slotX[slot] += slotDx[slot];
                    slotY[slot] += slotDy[slot];
                }
            }
            slot++;
        }
    }

    /** Fires one of the bullet patterns from the given position. */
    private void emitBurst(int pattern, int startX, int startY, int owner) {
        // The last argument is passed through to spawnEnemyShot as the owner, and fireSlots supplies
        // the slot index. Unknown pattern ids fire nothing.
        switch (pattern) {
            // Pattern 0: four type-2 shots fanning downward, the outer two 4 px per tick sideways.
            case 0: {
                spawnEnemyShot(2, startX, startY, -40, 20, owner);
                spawnEnemyShot(2, startX, startY, -10, 25, owner);
                spawnEnemyShot(2, startX, startY, 10, 25, owner);
                spawnEnemyShot(2, startX, startY, 40, 25, owner);
                return;
            }
            // Pattern 1: three type-1 shots, the centre one straight down at 2.5 px per tick.
            case 1: {
                spawnEnemyShot(1, startX, startY, -8, 15, owner);
                spawnEnemyShot(1, startX, startY, 0, 25, owner);
                spawnEnemyShot(1, startX, startY, 8, 15, owner);
                return;
            }
            case 2: {
                // Both aimed shots use aimVelocity's result tripled. The second aims 10 px
                // right of the player. aimVector is overwritten each time.
                aimVector = aimVelocity(startX, startY, playerX, playerY, 4);
                // With the tripling, an aim of (0, 16) becomes 48 tenths, 4.8 px per tick,
                // straight down.
                spawnEnemyShot(0, startX, startY, aimVector[0] * 3, aimVector[1] * 3, owner);
                aimVector = aimVelocity(startX, startY, playerX + 10, playerY, 4);
                spawnEnemyShot(0, startX, startY, aimVector[0] * 3, aimVector[1] * 3, owner);
                return;
            }
        }
    }

    /** Lets active slots fire bullets. */
    private void fireSlots() {
        // Walks the 20 slots after updateSlots has set this tick's sub-states.
        byte slot = 0;
        while (slot < 20) {
            if (slotActive[slot]) {
                switch (slotKind[slot]) {
                    case 10: {
                        // Fires on the single tick the slot spends in sub-state 1.
                        if (slotSubState[slot] == 1) {
                            // A coin flip chooses between the spread and the aimed pair.
                            if (random.nextInt() < 0) {
                                emitBurst(1, slotX[slot], slotY[slot], slot);
                            } else {
                                emitBurst(2, slotX[slot], slotY[slot], slot);
                            }
                        }
                        break;
                    }
                    case 11:
                    case 12: {
                        // Fires on the single tick in sub-state 101.
                        if (slotSubState[slot] == 101) {
                            if (random.nextInt() < 0) {
                                emitBurst(1, slotX[slot], slotY[slot], slot);
                            } else {
                                emitBurst(2, slotX[slot], slotY[slot], slot);
                            }
                            break;
                        }
                        break;
                    }
                    case 13: {
                        // The pre-increment runs on every tick, whatever slotSubState holds. The shot
                        // fires only on tick 30, and only for slots whose sub-state is 0
                        // (side-entering slots). Slots set to 99 by waves 14 to 16 never fire
                        // here.
                        if (++slotAnimTick[slot] == 30 && slotSubState[slot] == 0) {
                            emitBurst(1, slotX[slot], slotY[slot], slot);
                        }
                        break;
                    }
                    case 20: {
                        // Kind 20 only counts ticks here.
                        slotAnimTick[slot]++;
                        break;
                    }
                    case 39: {
                        // Boss parts fire only while the boss is in phase 1 and attack mode 1.
                        if (boss.phase != 1 || boss.attackMode != 1) {
                            break;
                        }
                        slotAnimTick[slot]++;
                        // The attack script repeats every 120 ticks. slotSubState picks which of four
                        // timings this part uses, so parts with different values fire at different
                        // moments.
                        slotAnimTick[slot] = slotAnimTick[slot] % 120;
                        switch (slotSubState[slot]) {
                            case 0: {
                                if (slotAnimTick[slot] == 1) {
                                    emitBurst(0, slotX[slot], slotY[slot], slot);
                                }
                                // Sub-state 0 fires three streams of four shots 4 ticks apart from
                                // points 40, 20 and 0 px to the right, each stream starting 8
                                // ticks after the previous one.
                                if (slotAnimTick[slot] >= 20 && slotAnimTick[slot] <= 32 && slotAnimTick[slot] % 4 == 0) {
                                    spawnEnemyShot(2, slotX[slot] + 40, slotY[slot], 30, 40, slot);
                                }
                                if (slotAnimTick[slot] >= 28 && slotAnimTick[slot] <= 40 && slotAnimTick[slot] % 4 == 0) {
                                    spawnEnemyShot(2, slotX[slot] + 20, slotY[slot], 30, 40, slot);
                                }
                                if (slotAnimTick[slot] >= 36 && slotAnimTick[slot] <= 48 && slotAnimTick[slot] % 4 == 0) {
                                    spawnEnemyShot(2, slotX[slot], slotY[slot], 30, 40, slot);
                                }
                                // Spread volleys at ticks 52 and 84 of each cycle.
                                if (slotAnimTick[slot] == 52 || slotAnimTick[slot] == 84) {
                                    emitBurst(1, slotX[slot], slotY[slot], slot);
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                // Sub-states 1 and 2 fire spread volleys at three ticks of each
                                // cycle, 2 at slightly later ticks than 1.
                                if (slotAnimTick[slot] == 5) {
                                    emitBurst(1, slotX[slot], slotY[slot], slot);
                                }
                                if (slotAnimTick[slot] == 60 || slotAnimTick[slot] == 90) {
                                    emitBurst(1, slotX[slot], slotY[slot], slot);
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                if (slotAnimTick[slot] == 5) {
                                    emitBurst(1, slotX[slot], slotY[slot], slot);
                                }
                                if (slotAnimTick[slot] == 68 || slotAnimTick[slot] == 98) {
                                    emitBurst(1, slotX[slot], slotY[slot], slot);
                                    break;
                                }
                                break;
                            }
                            case 3: {
                                // Sub-state 3 mirrors sub-state 0 to the left, starting 4 ticks
                                // later.
                                if (slotAnimTick[slot] == 1) {
                                    emitBurst(0, slotX[slot], slotY[slot], slot);
                                }
                                if (slotAnimTick[slot] >= 24 && slotAnimTick[slot] <= 36 && slotAnimTick[slot] % 4 == 0) {
                                    spawnEnemyShot(2, slotX[slot] - 40, slotY[slot], -30, 40, slot);
                                }
                                if (slotAnimTick[slot] >= 32 && slotAnimTick[slot] <= 44 && slotAnimTick[slot] % 4 == 0) {
                                    spawnEnemyShot(2, slotX[slot] - 20, slotY[slot], -30, 40, slot);
                                }
                                if (slotAnimTick[slot] >= 40 && slotAnimTick[slot] <= 52 && slotAnimTick[slot] % 4 == 0) {
                                    spawnEnemyShot(2, slotX[slot], slotY[slot], -30, 40, slot);
                                }
                                if (slotAnimTick[slot] == 76 || slotAnimTick[slot] == 106) {
                                    emitBurst(1, slotX[slot], slotY[slot], slot);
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
                        if (slotSubState[slot] == 1) {
                            emitBurst(2, slotX[slot], slotY[slot], slot);
                        }
                        break;
                    }
                    case 41: {
                        if (slotSubState[slot] == 2) {
                            emitBurst(1, slotX[slot], slotY[slot], slot);
                        }
                        break;
                    }
                    case 50: {
                        if (slotSubState[slot] == 11) {
                            if (random.nextInt() < 0) {
                                emitBurst(2, slotX[slot], slotY[slot], slot);
                            } else {
                                emitBurst(1, slotX[slot], slotY[slot], slot);
                            }
                            break;
                        }
                        break;
                    }
                    case 51: {
                        if (slotSubState[slot] == 5) {
                            if (random.nextInt() < 0) {
                                emitBurst(1, slotX[slot], slotY[slot], slot);
                            } else {
                                emitBurst(2, slotX[slot], slotY[slot], slot);
                            }
                            break;
                        }
                        break;
                    }
                    case 52: {
                        if (slotFiring[slot]) {
                            emitBurst(1, slotX[slot], slotY[slot], slot);
                            break;
                        }
                        break;
                    }
                }
            }
            slot++;
        }
    }

    /** Converts a slot into a dropped item and awards its score. */
    private void releaseSlot(int slot) {
        // Only variants 0 to 3 leave an item. Slots started through spawnSlotAt carry 99 and
        // produce none. The score is granted whether or not an item slot was free.
        if (slotVariant[slot] < 4) {
            int kind = slotVariant[slot];
            int baseX = slotX[slot];
            int baseY = slotY[slot];
            // This uses the highest free of the 10 item entries, and only one item per
            // release.
            for (int item = 9; item >= 0; item--) {
                if (!itemActive[item]) {
                    itemActive[item] = true;
                    itemType[item] = kind;
                    itemTimer[item] = 500;
                    itemX[item] = baseX;
                    itemY[item] = baseY;
                    // The direction is 0 to 7. Values 0 to 3 use a table row as is, and 4 to 7
                    // reuse rows 0 to 3 negated, so itemDirs needs at least 4 rows of two
                    // entries.
                    byte dir = (byte) Math.abs(random.nextInt() % 8);
                    if (dir < 4) {
                        itemDx[item] = itemDirs[dir][0];
                        itemDy[item] = itemDirs[dir][1];
                    } else {
                        itemDx[item] = -itemDirs[dir - 4][0];
                        itemDy[item] = -itemDirs[dir - 4][1];
                    }
                    break;
                }
            }
        }
        addScore(slotScore[slot]);
        slotActive[slot] = false;
        effectAge[slot] = 0;
    }

    /** Starts an enemy projectile; positions are kept in tenths of a pixel. */
    private void spawnEnemyShot(int type, int startX, int startY, int velocityX,
                             int velocityY, int owner) {
        int index = 99;
        while (index >= 0) {
            if (shotActive[index]) {
                index--;
            } else {
                shotActive[index] = true;
                shotType[index] = type;
                shotX[index] = startX * 10;
                shotY[index] = startY * 10;
                shotDx[index] = velocityX;
                shotDy[index] = velocityY;
                if (type == 3) {
                    shotTimer[index] = 10;
                } else {
                    shotTimer[index] = 0;
                }
                // An owner of 999 means no owning slot. Any other value is used directly as an
                // index into slotFiring.
                if (owner != 999) {
                    slotFiring[owner] = true;
                    return;
                }
                break;
            }
        }
    }

    /** Draws all active projectiles with a two-frame animation. */
    private void drawEnemyShots(Graphics g) {
        int i = 99;
        while (i >= 0) {
            if (shotActive[i]) {
                switch (shotType[i]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        // (frameTick % 4) / 2 yields 0,0,1,1, so each of the two frames shows for
                        // two ticks. The bullet is centred on its
                        // position. Types outside 0 to 4 are not drawn.
                        g.drawImage(enemyShotImages[shotType[i]][(frameTick % 4) / 2],
                                shotX[i] / 10,
                                shotY[i] / 10, Graphics.VCENTER|Graphics.HCENTER);
                        break;
                    }
                }
            }
            i--;
        }
    }

    /** Moves active projectiles; type 4 stays attached to boss while its timer allows. */
    private void updateEnemyShots() {
        int i = 99;
        while (i >= 0) {
            if (shotActive[i]) {
                if (shotType[i] == 4 && shotTimer[i] > -26) {
                    // boss coordinates are in pixels, so they are scaled by 10 to match the
                    // tenths-of-a-pixel projectile positions. This method never changes
                    // shotTimer.
                    shotX[i] = (boss.x * 10);
                    shotY[i] = ((boss.y + boss.anchorPoints[7][1] + boss.bodyOffsets[0] + 84) * 10);
                } else {
                    shotX[i] += shotDx[i];
                    shotY[i] += shotDy[i];
                }
            }
            i--;
        }
    }

    /**
     * Shot positions are kept in tenths of a pixel, and dividing by 10 gives screen pixels. For
     * example, shotX 1234 is pixel 123.
     */

    private void checkEnemyShots()
    {
        // Walks all 100 shot slots. shotActive marks which slots are in use, so every shot array
        // must hold at least 100 entries.
        for (int i = 99; i >= 0; i--)
        {
            if (!shotActive[i])
            {
                continue;
            }
            shotTimer[i]--;
            // A type 3 shot bursts once its ticks fall below zero. It is removed and fires one
            // shot along every second dx/dy direction at twice the step. The same pass still
            // goes on to the edge and hit checks.
            if (shotType[i] == 3 && shotTimer[i] < 0)
            {
                shotActive[i] = false;
                int burstX = shotX[i] / 10;
                int burstY = shotY[i] / 10;
                for (int d = 0; d < dx.length; d += 2)
                {
                    spawnEnemyShot(0, burstX, burstY, dx[d] << 1, dy[d] << 1, 999);
                }

            }
            // Drops shots whose pixel position leaves 0..screenWidth or 0..screenHeight. The edges
            // themselves still count as on screen.
            if (shotX[i] / 10 < 0 || shotX[i] / 10 > screenWidth || shotY[i] / 10 < 0 || shotY[i] / 10 > screenHeight)
            {
                shotActive[i] = false;
            }
            // The player is hit while the shot lies within hitBoxSize plus the per-type margin
            // from shotHitMargins on both axes. Type 4 stays active, so it can keep hitting.
            if (heroActive && Math.abs(shotX[i] / 10 - playerX) <= hitBoxSize[0] + shotHitMargins[shotType[i]][0] && Math.abs(shotY[i] / 10 - playerY) <= hitBoxSize[1] + shotHitMargins[shotType[i]][1])
            {
                if (shotType[i] != 4)
                {
                    shotActive[i] = false;
                }
                hitX = shotX[i] / 10;
                hitY = shotY[i] / 10;
                hitHero();
            }
            // In wingman mode 2, shots skip the wingmen and only test the player.
            if (wingmanMode == 2)
            {
                continue;
            }
            for (int w = 0; w < wingmanActive.length; w++)
            {
                if (!wingmanActive[w])
                {
                    continue;
                }
                // The wingman box shrinks the wingman size by 15 and 10 before halving. With
                // wingmanWidth 39, the horizontal reach is 12 plus the shot's margin. Hits never
                // lower wingmanHealthLeft here; a wingman is only removed if its health is already zero or less.
                if (Math.abs(shotX[i] / 10 - wingmanX[w]) <= (wingmanWidth - 15 >> 1) + shotHitMargins[shotType[i]][0] && Math.abs(shotY[i] / 10 - wingmanY[w]) <= (wingmanHealth - 10 >> 1) + shotHitMargins[shotType[i]][1])
                {
                    if (shotType[i] != 4)
                    {
                        shotActive[i] = false;
                    }
                    if (wingmanHealthLeft[w] <= 0)
                    {
                        wingmanActive[w] = false;
                        dyingFlags[w] = true;
                    }
                }
            }

        }

    }

    private void drawItems(Graphics g)
    {
        for (int i = 9; i >= 0; i--)
        {
            if (!itemActive[i] || itemType[i] > 3)
            {
                continue;
            }
            // frameTick % 10 / 5 switches between the two frames every 5
            // ticks, and only types 0 to 3 are drawn.
            g.drawImage(itemFrames[itemType[i]][frameTick % 10 / 5], itemX[i], itemY[i], Graphics.VCENTER|Graphics.HCENTER);
        }

    }

    private void moveItems()
    {
        for (int i = 9; i >= 0; i--)
        {
            if (!itemActive[i])
            {
                continue;
            }
            if (--itemTimer[i] <= 0)
            {
                if (itemX[i] < -10 || itemX[i] > screenWidth + 10 || itemY[i] < -10 || itemY[i] > screenHeight + 10)
                {
                    itemActive[i] = false;
                }
            } else
            {
                if (itemX[i] < 10 || itemX[i] > screenWidth - 10)
                {
                    if (itemX[i] < 10)
                    {
                        itemX[i] = 10;
                    }
                    if (itemX[i] > screenWidth - 10)
                    {
                        itemX[i] = screenWidth - 10;
                    }
                    itemDx[i] = -itemDx[i];
                }
                if (itemY[i] < 10 || itemY[i] > screenHeight - 10)
                {
                    if (itemY[i] < 10)
                    {
                        itemY[i] = 10;
                    }
                    if (itemY[i] > screenHeight - 10)
                    {
                        itemY[i] = screenHeight - 10;
                    }
                    itemDy[i] = -itemDy[i];
                }
            }
            itemX[i] += itemDx[i];
            itemY[i] += itemDy[i];
        }

    }

    private void collectItems()
    {
        for (int i = 9; i >= 0; i--)
        {
            if (!itemActive[i] || !heroActive)
            {
                continue;
            }
            if (Math.abs(playerX - itemX[i]) <= 21 && Math.abs(playerY - itemY[i]) <= 12)
            {
                // Items are collected only while cooldown is 0. Touching one while the timer is
                // nonzero resets it to 200 instead of collecting.
                if (cooldown == 0)
                {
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
                        wingmanStock++;
                    }
                    itemActive[i] = false;
                    if (itemState[itemType[i]] < 2)
                    {
                        itemState[itemType[i]]++;
                    } else
                    {
                        itemImages[itemType[i]] = null;
                    }
                } else
                {
                    cooldown = 200;
                }
            }
        }

    }

    // Step toward the target: 4 along the longer axis, proportional along the other, times speed
    public static int[] aimVelocity(int fromX, int fromY, int toX, int toY, int speed)
    {
        int stepX;
        int stepY;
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
            stepX = toX < fromX ? -4 : 4;
            stepY = toY < fromY ? -4 : 4;
        }
        return new int[] {
            stepX * speed, stepY * speed
        };
    }

    private String[] wrapText(String text, int maxWidth)
    {
        int lineStart = 0;
        int lineWidth = 0;
        int lineIndex = 0;
        Vector lines = new Vector();
        // A trailing newline forces the last line out. A line closes when the width reaches
        // maxWidth, or at '&' or '\n'. The character that overflows starts the next line, while
        // '&' and '\n' are dropped.
        String source = text + '\n';
        for (int pos = 0; pos < source.length(); pos++)
        {
            lineWidth += font.charWidth(source.charAt(pos));
            if (lineWidth < maxWidth && source.charAt(pos) != '&' && source.charAt(pos) != '\n')
            {
                continue;
            }
            lines.addElement(source.substring(lineStart, pos));
            lineStart = pos;
            if (source.charAt(pos) == '\n')
            {
                lineStart++;
            }
            if (source.charAt(pos) == '&')
            {
                lineStart++;
                // gameOverSelection records the line that the last '&' ended.
                gameOverSelection = lineIndex;
            }
            lineIndex++;
            lineWidth = 0;
        }

        String result[] = new String[lines.size()];
        for (int n = 0; n < lines.size(); n++)
        {
            result[n] = (String)lines.elementAt(n);
        }

        return result;
    }

    protected final void keyPressed(int keyCode)
    {
        lastKeyCode = keyCode;
    }

    protected final void keyReleased(int keyCode)
    {
        lastKeyCode = -99;
        switch (state)
        {
        case 3:
            // FIRE, LEFT, UP, DOWN and RIGHT are the Canvas game actions. Only
            // state 3 tracks held keys, and letting go of FIRE also clears the special, boost and
            // pause flags.
            switch (getGameAction(keyCode))
            {
            case FIRE:
                fireHeld = false;
                smallPowerUp = false;
                mediumPowerUp = false;
                largePowerUp = false;
                break;

            case LEFT:
                leftHeld = false;
                break;

            case UP:
                upHeld = false;
                break;

            case DOWN:
                downHeld = false;
                break;

            case RIGHT:
                rightHeld = false;
                break;
            }
            break;
        }
    }

    private void loadHs()
    {
        int count = 0;
        RecordStore recordstore = null;
        try
        {
            recids.removeAllElements();
            recordstore = RecordStore.openRecordStore("baiChi999", true);
            RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, true);
            while (recordenumeration.hasNextElement())
            {
                int recordId = recordenumeration.nextRecordId();
                String text = new String(recordstore.getRecord(recordId));
                // The first five records enumerated fill topScores, a later one replaces the
                // lowest kept when higher (writeHs keeps older scores), and every id goes into
                // recids. Enumeration order is not defined without a comparator, hence the sort
                // below.
                if (count <= 4)
                {
                    topScores[count++] = Integer.parseInt(text);
                }
                else
                {
                    int lowest = 0;
                    for (int k = 1; k <= 4; k++)
                    {
                        if (topScores[k] < topScores[lowest])
                        {
                            lowest = k;
                        }
                    }
                    topScores[lowest] = Math.max(topScores[lowest], Integer.parseInt(text));
                }
                recids.addElement(new Integer(recordId));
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
        for (int k = 0; k < 4; k++)
        {
            for (int l = 0; l < 4 - k; l++)
            {
                if (topScores[l] < topScores[l + 1])
                {
                    int swap = topScores[l];
                    topScores[l] = topScores[l + 1];
                    topScores[l + 1] = swap;
                }
            }

        }

    }

    private boolean setHs(int i, String text)
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore("baiChi999", true);
            int available = recordstore.getSizeAvailable();
            byte data[] = text.getBytes();
            if (available < data.length)
            {
                return false;
            }
            int recordId = recordstore.addRecord(data, 0, data.length);
            recids.addElement(new Integer(recordId));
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
        for (int i = 0; i <= 4; i++)
        {
            if (score > topScores[i])
            {
                for (int j = 4; j > i; j--)
                {
                    topScores[j] = topScores[j - 1];
                }

                topScores[i] = score;
                setHs(-1, String.valueOf(score));
                return;
            }
        }

    }

    protected final void hideNotify()
    {
        // Saves the state only on the first hide, so a second hideNotify before resuming cannot
        // overwrite the saved state with 15. musicWasOn keeps whether music was on.
        if (state != 15)
        {
            resumeState = state;
            musicWasOn = musicOn;
        }
        state = 15;
        if (musicOn)
        {
            stopMusic();
        }
    }

    protected final void showNotify()
    {
        ready = true;
        repaint();
        serviceRepaints();
    }

    static Image loadImage(GameCanvas canvas, Image image, String path)
    {
        return loadImage(image, path);
    }

    static short getScreenWidth()
    {
        return screenWidth;
    }

    static int getTick(GameCanvas canvas)
    {
        return canvas.frameTick;
    }

    static void drawBurst(GameCanvas canvas, Graphics g, int frame, int x, int y)
    {
        drawBurst(g, frame, x, y);
    }

    static Player2 getBoss(GameCanvas canvas)
    {
        return canvas.boss;
    }

    static short getScreenHeight()
    {
        return screenHeight;
    }

    static void drawExplosion(GameCanvas canvas, Graphics g, int tag, int x, int y)
    {
        drawExplosion(g, tag, x, y);
    }

    static void setAimVector(GameCanvas canvas, int vector[])
    {
        canvas.aimVector = vector;
    }

    static int[] getAimVector(GameCanvas canvas)
    {
        return canvas.aimVector;
    }

    static int[] getSlotKinds(GameCanvas canvas)
    {
        return canvas.slotKind;
    }

    static boolean[] getSlotActive(GameCanvas canvas)
    {
        return canvas.slotActive;
    }

    static void spawnEnemyShot(GameCanvas canvas, int type, int x, int y, int stepX, int stepY, int life)
    {
        canvas.spawnEnemyShot(type, x, y, stepX, stepY, 999);
    }

    static byte[] getDx(GameCanvas canvas)
    {
        return canvas.dx;
    }

    static byte[] getDy(GameCanvas canvas)
    {
        return canvas.dy;
    }

    static short[][] getBossHalfSizes(GameCanvas canvas)
    {
        return canvas.bossHalfSizes;
    }

    static Random getRandom(GameCanvas canvas)
    {
        return canvas.random;
    }

    static int getPlayerX(GameCanvas canvas)
    {
        return canvas.playerX;
    }

    static int getPlayerY(GameCanvas canvas)
    {
        return canvas.playerY;
    }

    static void attachBossPart(GameCanvas canvas, int part)
    {
        canvas.attachBossPart(part);
    }
}
