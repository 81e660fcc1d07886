import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Canvas that is also the Runnable of its own thread, started in the constructor. Game objects are
 * kept as fixed-size parallel arrays, one array per property.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private String portalUrl = "http://portal.example/gamecms/go/page";
    private int lives = 3;
    private int frameCount;
    private long lastFrameTime;
    private int messageTimer;
    private String sendingMessage;//信息发送中提示
    private boolean messageSending;
    private String messageText;
    private final Font font;
    /**
     * Static and shared by all instances. decorX and decorY read these sizes in the constructor.
     */
    private static short screenWidth = 240;//宽度
    private static short screenHeight = 320;//高度
    public int stage;//关卡
    public static boolean defaultSoundOn = false;
    private Player player;//背景音乐
    private boolean soundOn;
    private Vector taskQueue;
    private int[] highScores;
    private int rankIndex;
    private Main midlet;
    private Thread thread;
    private Random random;
    private Actor hero;
    private boolean paused;
    boolean running;
    private int pressedKey;
    private int releasedKey;
    public byte state;//当前状态
    private byte previousState;//上一个状态
    private byte subState;
    private byte stateStep;
    private final byte[] directionDx;//32个方向的x分量（乘10）
    private final byte[] directionDy;//32个方向的y分量（乘10）
    private byte[] attackDirections;//敌人攻击方向数组
    private int currentFrame;//当前帧
    private int totalFrames;// 总的动画帧数
    private Image[] selectImages;//选择界面图片
    private Image[] menuIcons;
    private Image[] selectMenuImages;//菜单图标
    private Image buttonBackground;// 按钮背景
    private Image[] selectorImages;
    private int[] selectorX;
    private int[] selectorY;
    private static byte[] mapIndices = {1, 1, 1, 2};
    private Image[] objectFrames;// 游戏对象动画数组
    private Image[] stageBackgrounds;
    private Image[][] bulletFrames;// 游戏子弹动画帧
    private Image[] enemyFrames;//敌机动画帧
    private Image[] subWeaponFrames;//副武器动画帧
    private Image[] enemyBulletFrames;//敌人攻击子弹动画帧
    private Image coinImage;// 金币
    private Image[] bossPortraits;//boss头像
    private Image overlayImage;
    private int effectTimer;
    private boolean[] effectFlags;
    private int decorSpacing;
    private int decorSize;
    private boolean[] decorVisible;
    private int[] decorX;
    private int[] decorY;
    private int[] decorState;
    private int scrollY;
    private int scrollSpeed;
    private Image panelImage;
    private Image[] decorImages;
    private Image[] iconImages;
    private Image[] arrowImages;
    private Image titleImage;
    private Image logoImage;
    private Image[] digitImages;
    private boolean[] keyFlags;
    private int heroX;
    private int heroY;
    private int heroFrame;
    private int heroSpeed;
    public int score;
    private boolean heroVisible;
    private int weaponLevel;
    private int bombCount;
    private int wingmanCount;
    private int fireTimer;
    private int fireInterval;
    private int bombMax;
    private boolean invincible;
    private int invincibleTimer;
    private int hitTimer;
    private int comboCount;
    private int multiplier;
    private boolean[] bulletActive;
    private int[] bulletX;
    private int[] bulletY;
    private int[] bulletDx;
    private int[] bulletDy;
    private int[] bulletType;
    private int[] bulletFrame;
    private int[] bulletDamage;
    private int[] bulletDir;
    private int bulletCount;
    private int[] bulletOwner;
    private int fireMode;
    private int fireLevel;
    private boolean keyUp;
    private boolean keyDown;
    private boolean keyLeft;
    private boolean keyRight;
    private boolean keyFire;
    private static Image[] explosionFrames = new Image[6];
    private static Image[] smokeFrames = new Image[6];
    private static Image[][] enemySprites = new Image[60][6];
    private boolean[] enemyActive;
    private int[] enemyX;
    private int[] enemyY;
    private int[] enemyDx;
    private int[] enemyDy;
    private int[] enemyType;
    private int[] enemyHp;
    private int[] enemyFrame;
    private int[] enemyTimer;
    private int[] enemyPath;
    private int[] enemyStep;
    private int[] enemyScore;
    private int[] enemyFireTimer;
    private int[] enemyHeight;
    private boolean[] enemyHit;
    private boolean[] enemyBoss;
    private Image[][] itemFrames;
    private boolean[] enemyBulletActive;
    private int[] enemyBulletX;
    private int[] enemyBulletY;
    private int[] enemyBulletDx;
    private int[] enemyBulletDy;
    private int[] enemyBulletType;
    private int[] enemyBulletFrame;
    private int[] bulletCursor;
    private static Image[][] powerUpFrames = new Image[4][2];
    private boolean[] itemActive;
    private int[] itemX;
    private int[] itemY;
    private int[] itemDx;
    private int[] itemDy;
    private int[] itemType;
    private int[] itemTimer;
    private int itemCount;
    private Image cachedImage;
    private boolean cacheValid;
    private int[] cachedPixels;
    private boolean flashOn;
    private int flashTimer;
    private boolean shaking;
    private boolean bossAppeared;
    private boolean bossDefeated;
    private Image hpBarImage;
    private Image hpFrameImage;
    private Image bombIcon;
    private InfoScreen infoScreen;   // 游戏信息类
    private boolean smsPending;
    private byte smsType;
    private byte[][] smsOptions;
    private Actor[] wingmen;
    private short[][] smsOffsets;
    private String[] menuLabels;//菜单标签
    private Image[] soundIcons;
    private Image[] helpImages;//帮助菜单图标
    private long pauseStart;
    private String[] helpLines;
    private String[] aboutLines;
    private Image menuBackground;
    private Image[] menuItemImages;
    private Image[] exitImages;//退出选择图标
    private int menuIndex;
    private int menuScroll;
    private int textAreaWidth;
    private int textAreaX;
    private int textAreaY;
    private int textAreaHeight;
    private int boxX;  // x 坐标
    private int boxY;  // y 坐标
    private int boxWidth;   // 面板宽度
    private int boxHeight;  // 面板高度
    private int lineHeight; // 行高
    private int rowCenter;   // 横向中心线
    private int contentTop;
    private int contentLeft;
    private int contentRight;
    private boolean canAdvance;
    private boolean skipIntro;
    private int scrollTextY;
    private int scrollTextLimit;
    private int scrollTextStep;
    private int subTextY;
    private int subTextLimit;
    byte upDown;
    private short[][] motionPaths;//运动轨迹
    private Image[] bossHpImages;
    private int bossX;
    private int bossY;
    private boolean bossActive;
    private boolean bossEntering;
    private boolean bossDying;
    private int stateFrame;
    private int[] bossHp;
    private Image[] bossImages;
    private int bossPhase;
    private int bossTimer;
    private int bossFireInterval;
    private int bossPathIndex;
    private int bossDirection;
    private final short[][] bossMoveParams;   // Boss 移动参数
    private int particleCount;
    private int[] particleX;
    private int[] particleY;
    private boolean[] particleActive;
    private int[] spawnPoints;//成对的坐标
    private int[] spawnTimers;
    private boolean[] spawnUsed;
    private int spawnIndex;
    private int waveTimer;
    private byte waveIndex;
    private final int[] levelScores;  //  每个关卡的分数
    private int targetScore;
    private short[] enemyParams;
    private byte[][] shotPatterns;
    private int patternIndex;
    private byte[][] spreadDirections;
    private int[] wingmanTimers;
    private Image[] wingmanImages;
    private Image shieldImage;
    private int shieldTimer;
    private int pointerX;
    private int pointerY;
    private int pointerState;

    public GameCanvas(Main midlet) {
        String[] serviceIds = {"SERVICE_ID_PLACEHOLDER", "SERVICE_ID_PLACEHOLDER", "SERVICE_ID_PLACEHOLDER", "SERVICE_ID_PLACEHOLDER"};
        sendingMessage = "\u4fe1\u606f\u53d1\u9001\u4e2d\uff0c\u8bf7\u7a0d\u5019...\n";
        messageText = "";
        // MIDP constants for proportional face, plain style and small size. The layout values
        // below depend on this font's height.
        font = Font.getFont(64, 0, 8);
        stage = 1;
        // Copied once, so later changes to defaultSoundOn do not reach a canvas that already
        // exists.
        soundOn = defaultSoundOn;
        taskQueue = new Vector<>();
        highScores = new int[5];
        rankIndex = 0;
        random = new Random();
        paused = false;
        running = true;
        pressedKey = 0;
        releasedKey = 0;
        state = 0;
        previousState = 0;
        subState = 0;
        stateStep = 0;
        // 33 entries for 32 directions. Index 32 repeats index 0 as (10, 0), so a lookup at 32
        // needs no wrap. Index 0 points right, 8 up as (0, -10), 16 left and 24 down, since screen
        // y grows downward. Each pair is about 10 times a unit vector.
        directionDx = new byte[]{10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3,
                -2, 0, 2, 3, 6, 7, 8, 9, 10, 10};
        // Must keep the same length and index order as directionDx.
        directionDy = new byte[]{0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9,
                10, 10, 10, 9, 8, 7, 6, 3, 2, 0};
        attackDirections = new byte[]{6, 8};
        currentFrame = 0;
        totalFrames = 7;
        selectImages = new Image[3];
        menuIcons = new Image[6];
        selectMenuImages = new Image[2];
        selectorImages = new Image[6];
        selectorX = new int[6];
        selectorY = new int[6];
        stageBackgrounds = new Image[3];
        bulletFrames = new Image[7][2];
        enemyFrames = new Image[6];
        subWeaponFrames = new Image[3];
        enemyBulletFrames = new Image[5];
        bossPortraits = new Image[2];
        effectTimer = 0;
        effectFlags = new boolean[3];
        decorSpacing = 39;
        decorSize = 30;
        decorVisible = new boolean[4];
        // 四个装饰物从屏幕下方开始
        decorX = new int[]{decorSpacing, decorSpacing << 1, decorSpacing + screenWidth / 2, (decorSpacing << 1) + screenWidth / 2};
        // y = 320 + 39 = 359, below the bottom edge of the screen.
        decorY = new int[]{screenHeight + decorSpacing, screenHeight + decorSpacing, screenHeight + decorSpacing, screenHeight + decorSpacing};
        decorState = new int[4];
        scrollSpeed = 1;
        decorImages = new Image[4];
        iconImages = new Image[4];
        arrowImages = new Image[3];
        digitImages = new Image[3];
        keyFlags = new boolean[4];
        heroSpeed = 5;
        this.score = 0;
        heroVisible = true;
        weaponLevel = 0;
        bombCount = 0;
        wingmanCount = 0;
        fireInterval = 5;
        bombMax = 3;
        comboCount = 0;
        multiplier = 1;
        // Player bullets use a fixed pool of 100 slots. All bullet arrays share one index and must
        // keep the same length.
        bulletActive = new boolean[100];
        bulletX = new int[100];
        bulletY = new int[100];
        bulletDx = new int[100];
        bulletDy = new int[100];
        bulletType = new int[100];
        bulletFrame = new int[100];
        bulletDamage = new int[100];
        bulletDir = new int[100];
        bulletOwner = new int[100];
        fireLevel = 1;
        keyUp = false;
        keyDown = false;
        keyLeft = false;
        keyRight = false;
        keyFire = false;
        // Enemies use a fixed pool of 20 slots. All enemy arrays are indexed together.
        enemyActive = new boolean[20];
        enemyX = new int[20];
        enemyY = new int[20];
        enemyDx = new int[20];
        enemyDy = new int[20];
        enemyType = new int[20];
        enemyHp = new int[20];
        enemyFrame = new int[20];
        enemyTimer = new int[20];
        enemyPath = new int[20];
        enemyStep = new int[20];
        enemyScore = new int[20];
        enemyFireTimer = new int[20];
        this.enemyHeight = new int[20];
        enemyHit = new boolean[20];
        enemyBoss = new boolean[20];
        itemFrames = new Image[5][4];
        // Enemy bullets use their own pool of 100 slots, separate from the player's.
        enemyBulletActive = new boolean[100];
        enemyBulletX = new int[100];
        enemyBulletY = new int[100];
        enemyBulletDx = new int[100];
        enemyBulletDy = new int[100];
        enemyBulletType = new int[100];
        enemyBulletFrame = new int[100];
        bulletCursor = new int[2];
        // Items use a pool of 10 slots.
        itemActive = new boolean[10];
        itemX = new int[10];
        itemY = new int[10];
        itemDx = new int[10];
        itemDy = new int[10];
        itemType = new int[10];
        itemTimer = new int[10];
        itemCount = 0;
        cachedImage = null;
        cacheValid = false;
        cachedPixels = null;
        flashOn = false;
        flashTimer = 0;
        shaking = false;
        smsPending = false;
        String[] purchaseTitles = {"\u589e\u52a0\u751f\u547d", "\u6b66\u5668\u5347\u7ea7", "\u83b7\u5f97\u50da\u673a"};
        String[] purchaseTexts = {"\u6218\u4e89\u5fc5\u7136\u4f1a\u6709\u727a\u7272\uff0c\u8bc1\u6218\u6597\u7684\u80dc\u5229\uff0c\u53ea\u97001\u5143,\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d,1\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\u5373\u53ef\u7ed9\u6218\u673a\u52a0\u6ee1\u8840,\u5ba2\u670d:010-55501234",
                "\u5f39\u836f\u5a01\u529b\u5c0f\u65e0\u6cd5\u7ed9\u654c\u4eba\u9020\u6210\u81f4\u547d\u4f24\u5bb3\uff0c\u53ea\u97001\u5143,\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d,1\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\u6b66\u5668\u53472\u7ea7,\u5ba2\u670d:010-55501234",
                "\u6ca1\u6709\u8db3\u591f\u7684\u50da\u673a\uff0c\u6218\u6597\u4f1a\u5f88\u8270\u82e6\u7684,\u53ea\u97001\u5143,\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d,1\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\u5373\u53ef\u83b7\u5f9710\u4e2a\u50da\u673a,\u5ba2\u670d:010-55501234",
                "\u8840\u5df2\u6ee1\u65e0\u9700\u52a0\u8840\u3002\u8c22\u8c22\u4f7f\u7528\uff01",
                "\u60a8\u7684\u6b66\u5668\u5df2\u7ecf\u662f\u6700\u9ad8\u7b49\u7ea7\u65e0\u9700\u5347\u7ea7\u3002\u8c22\u8c22\u4f7f\u7528\uff01"};
        smsType = 0;
        smsOptions = new byte[][]{{1}, {2}, {3, 4}, {1, 2, 3, 4}};
        smsOffsets = new short[][]{{-1, -1}, {27, 27}, {27, 27}, {27, 27}};
        menuLabels = new String[]{"\u56de\u5230\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u58f0\u97f3",
                "\u56de\u4e3b\u83dc\u5355"};
        soundIcons = new Image[2];
        Runtime.getRuntime().totalMemory();
        helpImages = new Image[6];
        pauseStart = 0L;
        exitImages = new Image[2];
        menuIndex = 0;
        menuScroll = 0;
        textAreaWidth = 149;
        textAreaX = 13;
        textAreaY = 84;
        textAreaHeight = 300;
        boxX = 5;
        boxY = 13;
        boxWidth = 135;
        boxHeight = 113;
        lineHeight = font.getHeight();
        // Shift binds looser than +, so this is (135 + 10) >> 1 = 72, the centre of the box
        // including both side margins.
        rowCenter = boxWidth + (boxX << 1) >> 1;
        // lineHeight comes from the device font, so contentTop differs between devices.
        contentTop = boxY + lineHeight;
        canAdvance = true;
        scrollTextY = -30;
        scrollTextLimit = 40;
        subTextY = -30;
        subTextLimit = 40;
        upDown = -1;
        // Each row is five x, y pairs, and the first pair repeats as the last. The third pair is a
        // 4-pixel step from the first pair toward the second, and the fourth pair is the reverse
        // step.
        motionPaths = new short[][]{{-138, 0, 0, 0, 4, 0, -4, 0, -138, 0}, {52, -64, 52, 0, 0, 4, 0, -4, 52, -64},
                {176, 28, 133, 28, -4, 0, 4, 0, 176, 28}, {0, 208, 0, 37, 0, -4, 0, 4, 0, 208}};
        bossHpImages = new Image[2];
        bossY = 0;
        bossActive = false;
        bossEntering = false;
        bossDying = false;
        stateFrame = 0;
        bossHp = new int[2];
        bossImages = new Image[2];
        bossTimer = 0;
        bossFireInterval = 13;
        bossPathIndex = 0;
        bossDirection = 1;
        bossMoveParams = new short[][]{{100, 40}, {90, 50}, {50, 60}, {100, 35}};
        // Particles use a pool of 100 slots.
        particleX = new int[100];
        particleY = new int[100];
        particleActive = new boolean[100];
        spawnPoints = new int[]{112, 179, 133, 142, 129, 215, 152, 158, 103, 132, 93, 197, 164, 188, 87, 161, 139, 120, 98, 229,
                101, 95, 155, 218, 65, 109, 169, 89, 64, 195, 191, 132, 50, 243, 195, 216, 62, 64, 177, 258, 132, 61,
                80, 268, 49, 134, 144, 276, 179, 63};
        // spawnPoints holds x, y pairs: 50 values give 25 spawn slots, each with one timer and one
        // used flag. A new point needs both coordinates, or every later pair shifts.
        spawnTimers = new int[spawnPoints.length >> 1];
        spawnUsed = new boolean[spawnPoints.length >> 1];
        spawnIndex = 0;
        waveTimer = 0;
        waveIndex = 0;
        levelScores = new int[]{20000, 80000, 100000};
        enemyParams = new short[]{40, 60, 50, 50, 4, 5, 6, 7, 8, 9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 20, 21, 22, 23, 24, 25,
                26, 27, 28, 500, 30, 10, 10, 33, 34, 35, 60, 0, 0, 0, 60, 80, 70, 3, 4, 5, 6, 7, 8, 9};
        shotPatterns = new byte[][]{{3, 3}, {3, 3}, {4, 5}, {6, 6}, {9, 9}};
        // All four spreads have negative y, so they point up the screen, in mirrored pairs about
        // the vertical.
        spreadDirections = new byte[][]{{2, -1}, {1, -2}, {-1, -2}, {-2, -1}};
        wingmanTimers = new int[4];
        wingmanImages = new Image[4];
        pointerX = -12345;
        pointerY = -54321;
        this.midlet = midlet;
        setFullScreenMode(true);
        // state is still 0 here, so previousState also becomes 0.
        setState((byte) 0);
        thread = new Thread(this);
        thread.start();
        // The thread is already running while resources load. stateStep stays at the 0 set by
        // setState until the last line of the constructor.
        loadResources();
        try {
            // On any failure player stays null, so playback code must check it first.
            player = Manager.createPlayer(getClass().getResourceAsStream("/0.mid"), "audio/midi");
        } catch (Exception e) {
            // 没有音乐时不播放
        }
        // Set only after loading and the music attempt, replacing the 0 left by setState.
        stateStep = 3;
    }

    public final void setState(byte targetState) {
        previousState = this.state;  // 记录当前状态为前一个状态
        this.state = targetState;         // 更新为新状态
        // Per-state counters restart at 0 on every call, even when re-entering the same state.
        stateStep = 0;
        stateFrame = 0;
        // A new InfoScreen is built on every entry to state 13, except when coming from state 1 or
        // 6 or when skipIntro is set.
        if (targetState == 13 && previousState != 1 && !skipIntro && previousState != 6) {
            infoScreen = new InfoScreen(this);
            infoScreen.a();
            System.out.println(new StringBuffer("changemian stage:").append(stage).toString());
        }
    }
}
