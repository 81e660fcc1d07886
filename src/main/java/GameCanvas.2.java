import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable
{
	/**
	 * Opened with platformRequest just before the game loop is shut down.
	 */
	private String serverUrl = "http://portal.example/gamecms/go/jpgd";
	private boolean levelCleared;
	private int cursorPos;
	private boolean bossShown;
	private int bulletIndex;
	private boolean hasSave;
	private int currentPage;
	private final Font font;
	/**
	 * Static, so the music setting is shared by every instance and outlives this canvas.
	 */
	public static boolean musicOn = false;
	private boolean[] enemyAlive;
	private boolean paintPending;
	private int messageTimer;
	private int lives;
	private int activeSlot;
	private int comboCount;
	private int[] prices;
	private int lastKeyCode;
	private int patternIndex;
	private boolean[] priceChecked;
	private boolean hasStarted;
	private Main midlet;
	public byte state;
	private byte prevState;
	private byte returnState;
	private byte introStage;
	private Image[] backgroundImages;
	private boolean boxHidden;
	private int gameOverTimer;
	private Image[] buttonImages;
	private int initialLives = 3;
	boolean ready;
	private int baseY2;
	private long lastTickTime;
	private Image[] helpImages;
	private int frameLimit;
	private String[] menuLines;
	private int[] shopItems;
	private String[] dialogLines;
	private boolean dialogShown;
	private int coins;
	public int coins2;
	private boolean infoShown;
	private boolean dialogOpen;
	private InfoScreen infoScreen;
	private Image dialogImage;
	private String message;
	private Image[] backgroundImages3;
	private String gameOverText;
	private Player2 player2;
	private int contentLeft;
	private int contentRight;
	private int contentTop;
	private boolean levelLocked;
	private int lineHeight;
	private int dialogCount;
	public int level;
	private boolean gameOver2;
	private boolean sceneChanged;
	private int frameIndex;
	private int frame;
	private String[] menuLabels;
	private int clipHeight;
	private boolean canAdvance;
	private boolean loading;
	private Player player;
	byte nextState;
	private boolean patternDone;
	private static short screenWidth = 240;
	private static short screenHeight = 320;

    /**
     * Game loop body, one tick per pass: the key stored in lastKeyCode is handled once for the
     * current state, then cleared, then state 3 advances the game, then the screen is painted and
     * the tick is padded to 60 ms. The loop ends only when ready is false.
     */
    public final void run()
    {
        do
        {
            if(!ready)
                break;
            long startTime = System.currentTimeMillis();
            // Gives other threads, such as the one delivering key events, a chance to run before
            // this tick reads lastKeyCode.
            Thread.yield();
            switch(state)
            {
            default:
                break;

            case 1: // '\001'
                // In intro stage 0, any key only advances to stage 1 and is used up. Menu
                // navigation starts on the next key.
                if(introStage == 0 && lastKeyCode != -99)
                {
                    introStage = 1;
                    break;
                }
                if(introStage == 1)
                    switch(lastKeyCode)
                    {
                    case -4:
                    case 54: // '6'
                        // frame is the menu cursor and wraps within 0..frameLimit in both
                        // directions.
                        if(++frame > frameLimit)
                            frame = 0;
                        break;

                    case -3:
                    case 52: // '4'
                        if(--frame < 0)
                            frame = frameLimit;
                        break;
                    
                    default:
                        if(lastKeyCode == 53 || lastKeyCode == -5)
                            switch(frame)
                            {
                            case 7: // '\007'
                                setState((byte)17);
                                dialogOpen = true;
                                break;

                            case 6: // '\006'
                                dialogLines = (new String[] {
                                    "星河游戏工作室\n客服电话：000-12345678\n客服邮箱：support@starriver.example"
                                });
                                // Text is wrapped to the screen width minus the pixel width of a
                                // fixed label, which leaves room for that label beside it.
                                menuLines = wrapText(dialogLines[0], screenWidth - font.stringWidth("帮助"));
                                setState((byte)2);
                                break;

                            case 5: // '\005'
                                dialogLines = (new String[] {
                                    "战机移动：导航键与2、4、6、8键\n特殊攻击模式：长按导航中心键与数字键5键，屏幕左下角为特殊攻击蓄力槽，共分3个阶段，威力逐级增加\n系统菜单：游戏中左软键\n呼叫守护机：数字键7键\n炸       弹 ：在出现守护机的情况下再次按下7键\n道具介绍： 击毁携带道具的敌机,就会出现写有字母的道具，“L”代表生命值全满,“P”代表武器攻击力上升,“B”代表守护机数量增加1.\n\n武器升级与降级： 战机获得“P”道具时,威力就升上一个级别.最高五级.每当战机被敌人攻击到时,武器威力就会下降一个级别。"
                                });
                                menuLines = wrapText(dialogLines[0], screenWidth - font.stringWidth("帮助"));
                                setState((byte)4);
                                break;

                            case 4: // '\004'
                                setState((byte)12);
                                break;

                            case 3: // '\003'
                                try
                                {
                                    ((MIDlet)midlet).platformRequest(serverUrl);
                                } catch(Exception ex) { }
                                if(!musicOn)
                                    stopMusic();
                                // Clearing ready ends the loop at its next check, which then calls
                                // destroyApp. A failing platformRequest is ignored so the exit
                                // still happens.
                                player.close();
                                ready = false;
                                break;

                            case 2: // '\002'
                                setState((byte)9);
                                break;

                            case 1: // '\001'
                                infoScreen = new InfoScreen(this);
                                infoScreen.show();
                                hasStarted =  true;
                                System.out.println(level);
                                setState((byte)18);
                                break;

                            case 0: // '\0'
                                sceneChanged = true;
                                break;
                            }
                        // sceneChanged is set by confirming entry 0 while lastKeyCode is 53 or -5,
                        // so neither soft key can match in that same tick. The -7/-6 choice below
                        // is taken on a later tick, which reaches here through the default branch
                        // with the flag still set.
                        if(!sceneChanged)
                            break;
                        switch(lastKeyCode)
                        {
                        case -7: 
                            setState((byte)1);
                            introStage = 1;
                            sceneChanged = false;
                            break;

                        case -6: 
                        	System.currentTimeMillis();
                            for(int j = 0; j < backgroundImages.length; j++)
                                backgroundImages[j] = null;

                            boxHidden = false;
                            contentLeft = contentRight = 0;
                            loadStageContent(true, 0);
                            // Dialog text for state 13 is always wrapped at width 100, as in the
                            // other paths into state 13.
                            menuLines = wrapText(dialogLines[0], 100);
                            setState((byte)13);
                            sceneChanged = false;
                            break;
                            
                        default:
                            break;
                        }
                        break;
                    }
                break;

            case 2: // '\002'
                switch(lastKeyCode)
                {
                default:
                    break;

                case -7: 
                    if(hasStarted)
                    {
                        setState((byte)8);
                        // The first help image is released on leaving this screen, on either path.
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

            case 9: // '\t'
            case 4: // '\004'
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

                case -2: 
                    // Scrolls in steps of one lineHeight, capped so that the last line stays in
                    // view. For example, lineHeight 16 with 10 lines gives a largest offset of
                    // 144.
                    if(messageTimer < lineHeight * (menuLines.length - 1))
                        messageTimer += lineHeight;
                    break;

                case -1: 
                    if(messageTimer > 0)
                        messageTimer -= lineHeight;
                    break;
                }
                break;

            case 12: // '\f'
                switch(lastKeyCode)
                {
                case -4: 
                case -3: 
                case 52: // '4'
                case 54: // '6'
                    toggleMusic();
                    break;

                case -5: 
                case 53: // '5'
                    setState((byte)1);
                    introStage = 1;
                    break;
                }
                break;

            case 13: // '\r'
                if(lastKeyCode != -99)
                    if(returnState == 1 || boxHidden || returnState == 6)
                    {
                        // lineHeight << 1 is twice the line height. For example, clipHeight 200
                        // with 5 lines of 16 pixels gives 200 + 5 * 32 = 360.
                        bulletIndex = clipHeight + menuLines.length * (lineHeight << 1);
                    } else
                    {
                        // Without canAdvance, a key only sets contentRight to contentLeft. With
                        // it, the key moves to the next dialog page, or finishes on the last one.
                        if(!canAdvance)
                        {
                            contentRight = contentLeft;
                        } else
                        {
                            contentLeft = contentRight = 0;
                            // Last dialog page: loads the current level's content and the help
                            // images, then moves to state 7 with a fixed hint text.
                            if(dialogCount >= dialogLines.length - 1)
                            {
                                stopMusic();
                                loadStageContent(false, level);
                                for(int k = 0; k < helpImages.length; k++)
                                    helpImages[k] = loadImage(helpImages[k], (new StringBuffer("/tui")).append(k).append(".png").toString());

                                dialogLines = (new String[] {
                                    "呼叫守护机： 数字键7键\n炸弹：在出现守护机的情况下再次按下7键"
                                });
                                menuLines = wrapText(dialogLines[0], screenWidth - font.stringWidth("帮助"));
                                setState((byte)7);
                            } else
                            {
                                dialogCount++;
                                menuLines = wrapText(dialogLines[dialogCount], 100);
                            }
                        }
                    }
                break;

            case 17: // '\021'
                if(dialogOpen)
                {
                    // The first -6 only switches from the dialog to the info view. A second -6,
                    // handled below, opens serverUrl and ends the game loop.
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
                            ((MIDlet)midlet).platformRequest(serverUrl);
                        }
                        catch(Exception exception)
                        {
                            exception.printStackTrace();
                        }
                        if(!musicOn)
                            stopMusic();
                        player.close();
                        ready = false;
                    } else
                    if(lastKeyCode == -7)
                    {
                        if(!musicOn)
                            stopMusic();
                        player.close();
                        ready = false;
                    }
                break;

            case 10: // '\n'
                // Either the -21 or the -6 key turns music on, and either -22 or -7 turns it off.
                // Both then reload resources and go to state 1.
                if(lastKeyCode == -21 || lastKeyCode == -6)
                {
                    musicOn = true;
                    buttonImages[0] = null;
                    buttonImages[1] = null;
                    loadResources(0, true, 999);
                    frame = 0;
                    setState((byte)1);
                }
                if(lastKeyCode == -22 || lastKeyCode == -7)
                {
                    musicOn = false;
                    buttonImages[0] = null;
                    buttonImages[1] = null;
                    loadResources(0, true, 999);
                    frame = 0;
                    setState((byte)1);
                }
                // This music restart runs on every tick spent in state 10, whether or not a key
                // arrived.
                stopMusic();
                startMusic();
                break;

            case 16: // '\020'
                if(lastKeyCode == -6)
                {
                    resetFlags();
                    setState((byte)1);
                    frame = 0;
                    introStage = 1;
                    hasStarted = false;
                    loadResources(2, false, 999);
                    loadResources(0, true, 999);
                    insertHighScore();
                } else
                if(lastKeyCode == -7)
                    state = 8;
                break;

            case 11: // '\013'
                switch(lastKeyCode)
                {
                case -4: 
                case 54: // '6'
                    // coins2 only ever holds 0 or 1 here, so both the left and right keys flip it.
                    // Right sends 0 to 1 and anything else to 0. Left decrements, or sends 0 to 1.
                    if(coins2 == 0)
                        coins2++;
                    else
                        coins2 = 0;
                    break;

                case -3: 
                case 52: // '4'
                    if(coins2 > 0)
                        coins2--;
                    else
                        coins2 = 1;
                    break;

                case -7: 
                    manageAssets(false, 999);
                    loadTitleResources(true);
                    setState((byte)1);
                    introStage = 1;
                    break;

                case -6: 
                case -5: 
                case 53: // '5'
                    // Content for 6 is loaded without the flag before stage 1 content with it.
                    // level is set to 1 after the state change.
                    contentLeft = contentRight = 0;
                    loadStageContent(false, 6);
                    loadStageContent(true, 1);
                    contentTop = baseY2 + lineHeight;
                    menuLines = wrapText(dialogLines[dialogCount], 100);
                    setState((byte)13);
                    level = 1;
                    break;
                }
                break;

            case 5: // '\005'
                stopMusic();
                startMusic();
                // State 5 lasts one tick: it steps to the next level, loads its content and moves
                // to state 13.
                level++;
                loadStageContent(true, level);
                contentTop = baseY2 + lineHeight;
                menuLines = wrapText(dialogLines[dialogCount], 100);
                setState((byte)13);
                break;

            case 8: // '\b'
                switch(lastKeyCode)
                {
                case -2: 
                    // Up and down wrap the cursor over menuLabels, so frame must stay below
                    // menuLabels.length.
                    frame = (frame + 1) % menuLabels.length;
                    break;

                case -1: 
                    if(--frame < 0)
                        frame = menuLabels.length - 1;
                    break;

                case -5: 
                case -6: 
                    switch(frame)
                    {
                    case 0: // '\0'
                        stopMusic();
                        startMusic();
                        resetFlags();
                        setState((byte)3);
                        break;

                    case 1: // '\001'
                        dialogLines = (new String[] {
                            "战机移动：导航键与2、4、6、8键\n特殊攻击模式：长按导航中心键与数字键5键，屏幕左下角为特殊攻击蓄力槽，共分3个阶段，威力逐级增加\n系统菜单：游戏中左软键\n呼叫守护机：数字键7键\n炸       弹 ：在出现守护机的情况下再次按下7键\n道具介绍： 击毁携带道具的敌机,就会出现写有字母的道具，“L”代表生命值全满,“P”代表武器攻击力上升,“B”代表守护机数量增加1.\n\n武器升级与降级： 战机获得“P”道具时,威力就升上一个级别.最高五级.每当战机被敌人攻击到时,武器威力就会下降一个级别。"
                        });
                        menuLines = wrapText(dialogLines[0], screenWidth - font.stringWidth("帮助"));
                        setState((byte)4);
                        break;

                    case 2: // '\002'
                        toggleMusic();
                        break;

                    case 3: // '\003'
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

            case 6: // '\006'
                if(lastKeyCode == -7)
                {
                    boxHidden = false;
                    currentPage = 1;
                    backgroundImages3[1] = backgroundImages3[0] = null;
                    loadResources(0, true, 999);
                    setState((byte)1);
                    frame = 0;
                    introStage = 1;
                } else
                if(lastKeyCode == -6)
                {
                    stopMusic();
                    startMusic();
                    boxHidden = false;
                    contentLeft = 0;
                    contentRight = 0;
                    loadStageContent(true, 0);
                    menuLines = wrapText(dialogLines[0], 100);
                    setState((byte)13);
                }
                break;

            case 3: // '\003'
                if(lastKeyCode == 55) // 7
                {
                    // comboCount restarts from 0 only when none of the first four enemies are
                    // alive. It then counts up to at most 2.
                    if(!enemyAlive[0] && !enemyAlive[1] && !enemyAlive[2] && !enemyAlive[3])
                        comboCount = 0;
                    if(comboCount < 2 && coins >= 0)
                        comboCount++;
                    // Every price slot is zeroed and marked checked, then slot 0 is unmarked and
                    // made active before callGuardian runs.
                    int i = 0;
                    do
                    {
                        if(i >= prices.length)
                            break;
                        prices[i] = 0;
                        priceChecked[i] = true;
                        i++;
                    } while(true);
                    priceChecked[0] = false;
                    activeSlot = 0;
                    callGuardian();
                    break;
                }
                switch(lastKeyCode)
                {
                case -5: 
                case 53: // '5'
                    gameOver2 = true;
                    break;

                case -4: 
                case 54: // '6'
                	levelCleared = true;
                    break;

                case -3: 
                case 52: // '4'
                    hasSave = true;
                    break;

                case -2: 
                case 56: // '8'
                    bossShown = true;
                    break;

                case -1: 
                case 50: // '2'
                	dialogShown = true;
                    break;

                case -6: 
                    // With lives left, -6 opens the state 8 menu with the cursor at the top. With
                    // none, it returns to the title, reloads resources and records the score.
                    if(lives > 0)
                    {
                        stopMusic();
                        startMusic();
                        setState((byte)8);
                        frame = 0;
                        resetFlags();
                        lastKeyCode = -99;
                        break;
                    }
                    gameOverTimer = 0;
                    setState((byte)1);
                    introStage = 1;
                    stopMusic();
                    startMusic();
                    frame = 0;
                    hasStarted = false;
                    loadResources(2, false, 999);
                    loadResources(0, true, 999);
                    insertHighScore();
                    break;
                }
                break;

            case 14: // '\016'
                if(lastKeyCode == -6)
                {
                    resetFlags();
                    setState((byte)3);
                }
                break;

            case 15: // '\017'
                if(lastKeyCode != -99)
                {
                    // Returns to whichever state was saved in prevState on any key, restarting
                    // music when loading is set.
                    state = prevState;
                    if(loading)
                        startMusic();
                }
                break;

            case 18: // '\022'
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
            // Clearing to -99 means each key press is acted on in exactly one tick. Branches that
            // test for -99 treat it as "no key this tick".
            lastKeyCode = -99;
            switch(state)
            {
            default:
                break;

            case 3: // '\003'
                // A negative lastTickTime is left as is, so it is never refreshed once it goes
                // below zero.
                if(lastTickTime >= 0L)
                    lastTickTime = System.currentTimeMillis();
                bulletIndex += cursorPos;
                updateGame();
                // player2 acts only once the level's spawn table has run out.
                if(patternDone && player2.active)
                {
                    Player2.move(player2);
                    Player2.attack(player2);
                }
                // every 50 ticks the level's spawn pattern advances by one entry
                if(bulletIndex % 50 == 0)
                {
                    // The first hit after paintPending is cleared only picks the table for the
                    // level and rewinds patternIndex. Spawning starts at the next hit. Levels
                    // other than 1 to 4 keep whatever table was already in shopItems.
                    if(!paintPending)
                    {
                        switch(level)
                        {
                        case 1: // '\001'
                            shopItems = (new int[] {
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

                        case 3: // '\003'
                            shopItems = (new int[] {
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

                        case 4: // '\004'
                            shopItems = (new int[] {
                                58, 0, 59, 0, 60, 0, 58, 0, 58, 59, 
                                0, 60, 0, 51, 58, 0, 58, 0, 50, 60, 
                                0, 53, 50, 0, 59, 0, 58, 58, 53
                            });
                            break;

                        case 2: // '\002'
                            shopItems = (new int[] {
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
                        paintPending = true;
                        patternIndex = 0;
                    } else
                    if(patternIndex < shopItems.length)
                        spawnWave(shopItems[patternIndex++]);
                    else
                    if(patternIndex++ == shopItems.length)
                    {
                        patternDone = true;
                        player2.active = true;
                    }
                }
                updateSlots();
                fireSlots();
                updateEffects();
                updateBullets();
                updateEffects2();
                collectPickups();
                updateState();
                break;

            case 13: // '\r'
                // In state 13 bulletIndex advances by cursorPos without running any game updates.
                bulletIndex += cursorPos;
                break;
            }
            // serviceRepaints blocks until the paint finishes, so drawing time counts toward the
            // 60 ms budget.
            repaint();
            serviceRepaints();
            long elapsed;
            // Sleeps for the rest of a 60 ms tick. For example, 45 ms of work gives a 15 ms sleep.
            // A tick that already took 60 ms or more runs the next one at once.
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
        // The loop exits only through the break on !ready, so this always runs. The return inside
        // the try skips the message on success.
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
}
