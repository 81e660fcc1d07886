import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game screen and its run loop. It holds the player, enemies, bullets and banners as parallel
 * arrays indexed by slot, and loads and frees images per stage so only one level's art stays in
 * memory.
 */
public final class GameCanvas extends Canvas implements Runnable{

    
// <editor-fold defaultstate="collapsed" desc="图片">    
    
    private Image[][] enemyImages;
    /**
     * Indexed by level - 1, so levels 1 to 4 are supported; level 4 has two stage images, the
     * others one.
     */
    private static byte[] imageCountPerStage = {1, 1, 1, 2};//每关图片数量
    private Player2[] sprites;
    private Player2 player2;
    /**
     * Static, so every GameCanvas instance shares these frames; 60 enemy kinds with up to 6 frames
     * each. Some slots hold the same Image object (see loading for level 1).
     */
    private static Image[][] animFrames = new Image[60][6];
    private Image[] stageImages;
    private Image[] bulletImages;
    private Image[] altWeaponImages;
    private Image[] exitImages;
    private Image[] backgroundImages2;
    private Image[] effectImages;
// </editor-fold>    

    
    private boolean gameOver;
    private boolean levelCleared;
    private boolean gameOver2;
    
    private boolean hasStarted2;
    private byte currentIndex;
    public int level;
    private int lives;
    private int initialLives = 3;
    private int attackCooldown;
    private int[] enemyHealth;
    private boolean[] enemyAlive;
    private int countdown;
    private int playerX;//玩家坐标
    private int playerY;    
    private String serverUrl = "http://portal.example/gamecms/go/jpgd";//服务器地址
    private int counter;
    private byte[] hitBoxSize;
    private short[][] hitSizes;
    private boolean hasSave;
    private int[] bulletType;  // 子弹类型
    private int[] bulletX; // 存储每枚子弹的X坐标
    private int[] bulletY; // 存储每枚子弹的Y坐标
    private int[] bulletOriginX; // 每帧X方向位移
    private int[] bulletOriginY; // 每帧Y方向位移
    private int bannerX;
    private int bannerY;
    private int[] rewardIds;
    private int frameIndex;
    public int coins2;
    private int maxLevel;
    private final Font font;
    private String[] menuLabels;
    private boolean boostHeld;
    private int comboCount;
    private int difficulty;
    private boolean bossMidReady;
    private int animIndex;
    private boolean bannerShown2;
    private boolean[] bannerShown;
    private int hurtTimer;
    private int bulletLimit;
    private int bgTheme;
    
    private int frame; // 当前选中的菜单项
    
    private boolean dialogShown;
    private boolean bossShown;
    private boolean[] dyingFlags;
    private int scrollSpeed;
    private int[] enemyX;
    private int[] enemyY;
    
    private boolean[] bulletActive;
    private boolean[] bulletAlive;
    private boolean[] bulletFlags;
    private int[] effectX2;
    private int[] effectY2;
    private int[] slotWidth;
    private int[] slotHeight;
    
    
    private int gameOverTimer;

    private int spawnOffset;
    private int baseY;
    private static short screenWidth = 240; //屏幕宽度
    private static short screenHeight = 320;//屏幕高度
    public static boolean musicOn = false;//音乐控制
    private byte[][] stageData;//关卡数据排列
    
    
    
// <editor-fold defaultstate="collapsed" desc="图片处理">     
    private boolean manageAssets(boolean load, int stage) {
        if(stage < 0){
            System.out.println("error in loadData_2 guage < 0");
            return false;
        }
        if (!load) {
            if(sprites != null){
                for (int i = 0; i < sprites.length; i++) {
                    if(sprites[i].images != null){
                        for (int j = 0; j < sprites[i].images.length; j++) {
                            sprites[i].images[j] = null;
                        }                   
                        sprites[i].images = null;   
                    }    
                }
                sprites = null;
                player2 = null;
            }

            // 卸载关卡图片
            if (stageImages != null) {
                for (int i = 0; i < stageImages.length; i++) {
                    stageImages[i] = null;
                }
                stageImages = null;
            }            

            // These arrays keep their length and only their slots are emptied, unlike stageImages
            // and sprites, which are dropped entirely.
            if (backgroundImages2 != null) {
                for (int i = 0; i < backgroundImages2.length; i++) {
                    backgroundImages2[i] = null;
                }
            }  

            if ( effectImages != null) {
                for (int i = 0; i <  effectImages.length; i++) {
                    effectImages[i] = null;
                }               
            }             

            // Assumes every enemy row has at least two entries.
            if (enemyImages != null) {
                for (int i = 0; i < enemyImages.length; i++) {
                    enemyImages[i][0] = null;
                    enemyImages[i][1] = null;
                }    
            } 

            // Assumes bulletImages has at least 6 slots and altWeaponImages at least 3.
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


            for (int i = 0; i < animFrames.length; i++) {
                for (int j = 0; j < animFrames[i].length; j++) {
                    animFrames[i][j] = null;
                }    
            }  
    
            System.gc();
            return false;
        } else {
            switch (stage) {
            case 2:

       
                // 加载关卡精灵
                if (sprites == null) {
                    // One sprite per byte in this level's stage data. The first one becomes the
                    // controlled sprite, and the current index restarts at 0.
                    sprites = new Player2[stageData[level - 1].length];
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i] = new Player2(this, stageData[level - 1][i]);
                    }
                    player2 = sprites[0];
                    currentIndex = 0;
                }
                break;           
            case 7:
                // 加载关卡图片
                stageImages = new Image[imageCountPerStage[level-1]];
                for (int i = 0; i < stageImages.length; i++) {
                    stageImages[i] =  loadImage(stageImages[i], "/stage" + level + "/" + i + ".png");
                    // rewardIds must have at least as many entries as this level's stage images.
                    rewardIds[i] = stageImages[i].getHeight();
                }    
                break;
    
            default:
                break;
            }

            
    //------------------------------------------加载各关敌人图片------------------------------------------------     
            
            
            switch (level) {
            case 1:
                switch (stage) {
                case 11:
                   
                    for (int i = 0; i < 1; i++) {
                        // e40 is loaded once and the same frame is reused for kinds 41 and 42.
                        animFrames[40][i] = loadImage(animFrames[40][i],"/enemy/e40_" + i + ".png");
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
                switch (stage) {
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
            // Levels 3 and 4 share one enemy image set.
            case 3:
            case 4:
                switch (stage) {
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

    
        return stage == 15;
    }

    /**
     * Only tries to load when the slot is empty, so an image that is already loaded is kept. If
     * loading fails, the null that was passed in comes back.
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
        // Only the first 20 slots take part here. The test is an axis-aligned box overlap: |dx| <=
        // half the slot width plus hitBoxSize[0], and likewise for y.
        for (int i = 0; i < 20; i++) {
            if (bulletFlags[i] && hasStarted2 && Math.abs(effectX2[i] - playerX) <= slotWidth[i] / 2 + hitBoxSize[0] &&
                    Math.abs(effectY2[i] - playerY) <= slotHeight[i] / 2 + hitBoxSize[1]) {
                
                bannerX = effectX2[i];
                bannerY = effectY2[i];
                onTimeUp();   
            }
            // While comboCount is 2, hits against enemies are skipped and only the player is
            // tested.
            if (comboCount == 2) {
                continue;
            }
            
            for (int j = 0; j < enemyAlive.length; j++) {
                if (bulletFlags[i] && enemyAlive[j] &&
                        Math.abs(effectX2[i] - enemyX[j]) <= slotWidth[i] / 2 + (spawnOffset - 15 >> 1) &&
                        Math.abs(effectY2[i] - enemyY[j]) <= slotHeight[i] / 2 + ((baseY - 10) >> 1)) {
                    // A hit only finishes an enemy whose health has already drained to 0 or below;
                    // otherwise it has no effect here.
                    if (enemyHealth[j] <= 0) {
                        enemyAlive[j] = false;
                        dyingFlags[j] = true;
                    }
                }
            }  
        }
        
        // hitSizes is indexed by kind - 1, so kind must start at 1.
        if (hasStarted2 && player2.alive && Math.abs(player2.x - playerX) <= 
                    hitSizes[player2.kind - 1][0] + hitBoxSize[0] &&
                    Math.abs(player2.y - playerY) <= 
                    hitSizes[player2.kind - 1][1] + hitBoxSize[1]) {
                bannerX = player2.x;
                bannerY = player2.y;
                onTimeUp(); 
          
        }
        if (comboCount == 2) {
            return;
        }
        for (int j = 0; j < enemyAlive.length; j++) {
            if (player2.alive && enemyAlive[j] &&
                    Math.abs(player2.x- enemyX[j]) <= hitSizes[player2.kind - 1][0] + (spawnOffset - 15 >> 1) &&
                    Math.abs(player2.y - enemyY[j]) <= hitSizes[player2.kind - 1][1] +((baseY - 10) >> 1)) {
                if (enemyHealth[j] <= 0) {
                    enemyAlive[j] = false;
                    dyingFlags[j] = true;
                }
            }
        } 
    }

    
    private void updateGame() {
        for (int i = 0; i < enemyHealth.length; i++) {
            if (enemyAlive[i]) {
                if (comboCount == 1) {
                    if (enemyHealth[i] > 0) {
                        enemyY[i] -= 6;
                    }
                } else {
                    // (screenHeight - baseY) >> 1. With baseY 30 that is 145, so an enemy rises 10
                    // px per frame until it reaches y 145. On the way, slots 0 and 1 drift right
                    // and the rest drift left.
                    if (enemyY[i] > (screenHeight - baseY >> 1)) {
                        enemyY[i] -= 10;
                        if (i > 1) {
                            enemyX[i] --;
                        } else {
                            enemyX[i] ++;
                        }
                    } else {
                        // On arrival the enemy is removed, banner 0 starts from frame 0 with a
                        // 50-frame hurt timer, and a type-3 bullet is spawned at the screen centre
                        // (120, 160).
                        enemyAlive[i] = false;
                        hurtTimer = 50;
                        animIndex = 0;
                        dyingFlags[i] = true;
                        bannerShown[0] = true;
                        comboCount = 0;
                        addBullet(3, 0, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0, 0);
                    }
                }
            }
        } 
        // The four enemies scroll as one group and keep their spacing. Only the leading enemy is
        // clamped, to half of spawnOffset from the edge. enemyX needs at least 4 slots.
        if (hasSave) {
            if (enemyX[0] <= spawnOffset >> 1) {
                enemyX[0] = spawnOffset >> 1;

                
            } else {
                enemyX[0] -= scrollSpeed;
                enemyX[1] -= scrollSpeed;
                enemyX[2] -= scrollSpeed;
                enemyX[3] -= scrollSpeed;
            }
        }
        if (levelCleared) {
            if (enemyX[3] >= screenWidth - (spawnOffset >> 1)) {
                enemyX[3] = screenWidth - (spawnOffset >> 1);
            } else {
                enemyX[0] += scrollSpeed;
                enemyX[1] += scrollSpeed;
                enemyX[2] += scrollSpeed;
                enemyX[3] += scrollSpeed;
            }
        }
        // 更新玩家状态
        if (countdown > 0) {
            // While the countdown runs, the player rises 4 px per frame and takes no input.
            playerY -= 4; 
        } else if (hasStarted2 && countdown <= 0) {
            // The four flags act as up, down, left and right, moving maxLevel px per frame. The
            // clamps keep y within 35..302 and x within 19..221 on the 240x320 screen.
            if (dialogShown) {
                if (playerY <= 35) {
                    playerY = 35;
                } else {
                    playerY -= maxLevel;    
                }            
            }
            
            if (bossShown) {
                if (playerY >= screenHeight - 18) {
                    playerY = screenHeight - 18;
                } else {
                    playerY += maxLevel;    
                }             
            }
            
            if (hasSave) {               
                if (playerX <= 19) {
                    playerX = 19; 
                } else {
                    playerX -= maxLevel;    
                }    
            }
    

            if (levelCleared) {
                if (playerX >= screenWidth - 19) {
                    playerX = screenWidth - 19;  
                } else {
                    playerX += maxLevel;    
                }               
            }  
            if (gameOver2) {
                gameOver2 = true;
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
        if (hurtTimer > 0 && !gameOver) {
            hurtTimer--;
        }
        // Enemy health drains by 2 per frame, so it works as a timer. Health 100 lasts 50 frames
        // before the enemy can be finished or fire.
        for (int i = 0; i < enemyHealth.length; i++) {
            if (enemyAlive[i]) {
                if (enemyHealth[i] > 0) {
                    enemyHealth[i] -= 2;    
                }
            }
        }

        // Fires when the counter drops below 0. Resetting it to 3 gives one volley every 4 frames
        // (3, 2, 1, 0, -1). It only resets when something actually fires.
        attackCooldown --; 
        
        if (attackCooldown < 0) {
            // 按武器类型和等级从玩家位置发射子弹
            if (!gameOver2) {
                switch (bgTheme) {
                case 0:
                    // coins2 picks the weapon (0 or 1) and difficulty its power level (1 to 5).
                    // Any other value fires nothing.
                    if (coins2 == 0) {
                        switch (difficulty) {
                        case 1:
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
                    } else if (coins2 == 1) {
                        switch (difficulty) {
                        case 1:                        
                            addBullet(2, 0, -150, playerX - 9, playerY - 25,9, 13, 1, 0);
                            // The second bullet starts 34 px higher, so the pair is staggered.
                            addBullet(2, 0, -150, playerX + 9, playerY - 25 -34,9, 13, 1, 0);
                            attackCooldown = 3;    
                            break;
                        case 2:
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
                                       
                // Theme 1 sets lives to bulletLimit and switches back to theme 0 without firing.
                // The cooldown is not reset, so the next frame fires.
                case 1:
                    lives = bulletLimit;
                    bgTheme = 0;
                    break;
                }  
            }
            // This extra volley adds to the weapon shots and does not depend on gameOver2.
            if (boostHeld || bossMidReady || bannerShown2) {
                if (coins2 == 0) {
                    addBullet(1, 0, -180, playerX - 25, playerY - 25,17, 15, 2, 0);  
                    addBullet(1, 0, -180, playerX + 25, playerY - 25,17, 15, 2, 0);  
                    attackCooldown = 3;
                } else if (coins2 == 1) {
                    addBullet(1, 0, -150, playerX - 2, playerY - 25,9, 13, 1, 0);
                    attackCooldown = 3;
                }
            }              

            for (int i = 0; i < enemyAlive.length; i++) {
                // Only enemies whose health has run out fire, and only while comboCount is 1.
                if (enemyAlive[i] && enemyHealth[i] <= 0) {               
                    if (comboCount == 1) {
                        if (coins2 == 0) {
                            
                            addBullet(0, 0, -80, enemyX[i] - 10, enemyY[i] - 20,7, 12, 0, 0);
                            addBullet(0, 0, -80, enemyX[i] + 10, enemyY[i] - 20,7, 12, 0, 0);
                                            
                            attackCooldown = 3;
                        } else {
                         
                            addBullet(0, 0, -80, enemyX[i] + 5, enemyY[i] - 20,7, 12, 0, 0);
                            attackCooldown = 3;
                        }
                    }
                } 
            }
        }

        // 更新子弹位置
        for (int i = 99; i >= 0; i--) {
            if (bulletActive[i]) {

                // Types 10 to 12 accelerate: their y step shrinks by 2 each frame.
                if (bulletType[i] == 10 || bulletType[i] == 11 || bulletType[i] == 12) {
                    bulletOriginY[i] -= 2;
                }
                if (bulletType[i] == 5) {
                    // Type 5 curves by slot index: i % 5, or 1 when that is 0. Slot 7 loses 2 per
                    // frame and slot 10 loses 1.
                    bulletOriginY[i] -= i % 5 == 0 ? 1 : i % 5 ;
                }
                bulletX[i] += bulletOriginX[i]; 
                bulletY[i] += bulletOriginY[i];
        
            }
        }
        // Only the first active banner is handled per frame. While it shows, all bulletAlive flags
        // are cleared each frame.
        for (int i = 0; i < bannerShown.length; i++) {
            if (bannerShown[i]) {
                for (int j = 0; j < bulletAlive.length; j++) {
                    bulletAlive[j] = false;
                }
                switch (i) {
                case 0:
                    // The check runs before the increment, so banner 0 stays up while animIndex
                    // goes from 0 to 70, which is 71 frames after its reset.
                    if (animIndex >= 70) {
                        bannerShown[0] = false;
                    }
                    break;
                case 1:
                    if (animIndex >= 89) {
                        bannerShown[1] = false;
                    }
                    break;
                }
                animIndex ++;  
                return;
            }
        }    


    }
    
    private void drawMenu(Graphics g) {
        g.setFont(font);
        for (int i = 0; i < menuLabels.length; i++) {
            if (i == 2) {
                // The sound label is rebuilt on every draw, so it always matches musicOn.
                menuLabels[i] = "声音" + (musicOn ? "开" : "关");
            }
                
            if (frame == i) {
                // Items start at screenHeight / 4 = 80 and sit 35 px apart, so item i is at 80 +
                // 35i with its text 3 px lower. Anchor 17 is HCENTER | TOP.
                g.drawImage(exitImages[1], screenWidth >> 1, (screenHeight / 4) + i * 35, 17);
                g.setColor(0xFFFFFF);
                g.drawString(menuLabels[i], screenWidth >> 1, (screenHeight / 4) + i * 35 + 3, 17);
            } else {
                g.drawImage(exitImages[0], screenWidth >> 1, (screenHeight / 4) + i * 35, 17);
                g.setColor(0x17BAFF);
                g.drawString(menuLabels[i], screenWidth >> 1, (screenHeight / 4) + i * 35 + 3, 17);
            }
        }
        drawBottomBar(g, "确定", "返回");
    }
    

}
