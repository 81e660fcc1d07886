import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas
  implements Runnable
{
  private int frameIndex;
  public int level;
  public static boolean musicOn = false;
  private Player player;
  private boolean loading;
  public byte state;
  private Image[] backgroundImages;
  private Image[] menuImages;
  private Image[] buttonImages;
  private Image backgroundImage;
  private Image[] effectImages;
  private int[] numberX;
  private int[] numberY;
  private static byte[] imageCountPerStage = { 1, 1, 1, 2 };
  private Image[] stageImages;
  private Image[] backgroundImages2;
  private Image[][] enemyImages;
  private Image[] bulletImages;
  private Image[] altWeaponImages;
  private Image[] effectImages2;
  private Image[] coinImages;
  private Image bgImage;
  private Image heroImage;
  private Image[] bombImages;
  private Image[] bombImagesAlt;
  private Image[] enemyAttackFrames;
  private Image footerImage;
  private Image crownImage;
  private Image[] bossBadgeImages;
  public int coins2;
  private int bulletIndex;
  private int cursorPos;
  private boolean dialogShown;
  private boolean stageIntroShown;
  private boolean bossShown;
  private boolean hasSave;
  private boolean levelCleared;
  private static Image[] bombImagesA = new Image[6];
  private static Image[] bombImagesB = new Image[6];
  private Image[][] effectImages3;
  private static Image[][] buttonBitmaps = new Image[4][2];
  private Image[] exitImages;
  private String[] dialogLines;
  private Image dodgeImage;
  private Image[] arrowImages;
  private int dialogCount;
  byte aux;
  private int[] stageHeights;

  private void resetFlags()
  {
    this.dialogShown = false;
    this.stageIntroShown = false;
    this.bossShown = false;
    this.hasSave = false;
    this.levelCleared = false;
  }

  public final void startMusic()
  {
    if (musicOn)
      try {
        // Player state 300 is PREFETCHED: the player was stopped after being set up, so it only
        // needs start() and keeps its earlier loop count.
        if (this.player.getState() == 300) {
          this.player.start();
          return;
        }
        // Any other state goes through prefetch and an endless loop count (-1) before starting.
        // Every exception, including one from a null player, is swallowed, so music failures never
        // reach the game loop.
        this.player.prefetch();
        this.player.setLoopCount(-1);
        this.player.start();
      } catch (Exception localException) {
      }
  }

  private void stopMusic() {
    try {
      // Only a STARTED (400) player is stopped. In any other state this does nothing.
      if (this.player.getState() != 400)
        return;
      this.player.stop();
    } catch (Exception localException) {
    }
  }

  private void toggleMusic() {
    // The static flag is flipped before acting because startMusic() reads musicOn and would do
    // nothing if the flag were still off.
    if (!(musicOn = !musicOn)) {
      stopMusic();
      return;
    }
    startMusic();
  }

  final void setCursorPos(int dir)
  {
    this.cursorPos = dir;
  }

  /**
   * Step 0 is title assets and step 2 is delegated. Step 1 loads one group per call, chosen by
   * loadType. It returns true only at loadType 18, which the caller uses to end step 1. Values
   * 7-10, 17 and unlisted ones load nothing and return false.
   */
  public final boolean loadResources(int step, boolean isPaused, int loadType)
  {
    switch (step)
    {
    case 0:
      return loadTitleResources(isPaused);
    case 1:
      if (loadType < 0) {
        System.out.println("error in loadData_1 guage < 0");
      } else if (isPaused) {
        switch (loadType)
        {
        case 0:
          // The name comes from coins2 and the slot, e.g. coins2 = 1, k = 2 gives
          // "/player1_2.png".
          for (int k = 0; k < this.backgroundImages2.length; k++) {
            this.backgroundImages2[k] = loadImage(this.backgroundImages2[k], new StringBuffer().append("/player").append(this.coins2).append("_").append(k).append(".png").toString());
          }

          this.footerImage = loadImage(this.footerImage, "/xuli1.png");
          this.crownImage = loadImage(this.crownImage, "/xuli2.png");
          this.bossBadgeImages[0] = loadImage(this.bossBadgeImages[0], "/xulige1.png");
          this.bossBadgeImages[1] = loadImage(this.bossBadgeImages[1], "/xulige2.png");
          this.bossBadgeImages[2] = loadImage(this.bossBadgeImages[2], "/xulige3.png");
          break;
        case 1:
          if (this.coins2 == 0)
          {
            this.enemyImages[0][0] = loadImage(this.enemyImages[0][0], "/shotw_0.png");
            this.enemyImages[0][1] = loadImage(this.enemyImages[0][1], "/shotw_1.png");
            break;
          }
          // For coins2 values other than 0, only slot [0][0] is filled.
          this.enemyImages[0][0] = loadImage(this.enemyImages[0][1], "/shotw_2.png");
          break;
        case 2:
          // For example, coins2 = 0 gives "/shot01_0.png". Cases 3 and 4 follow the same pattern
          // with 2 and 3.
          this.enemyImages[1][0] = loadImage(this.enemyImages[1][0], new StringBuffer().append("/shot").append(this.coins2).append("1_0.png").toString());
          this.bulletImages[0] = loadImage(this.bulletImages[0], "/leve1-1.png");
          this.bulletImages[1] = loadImage(this.bulletImages[1], "/leve1-2.png");
          break;
        case 3:
          this.enemyImages[2][0] = loadImage(this.enemyImages[2][0], new StringBuffer().append("/shot").append(this.coins2).append("2_0.png").toString());
          this.bulletImages[2] = loadImage(this.bulletImages[2], "/leve2-1.png");
          this.bulletImages[3] = loadImage(this.bulletImages[3], "/leve2-2.png");
          break;
        case 4:
          this.enemyImages[3][0] = loadImage(this.enemyImages[3][0], new StringBuffer().append("/shot").append(this.coins2).append("3_0.png").toString());
          this.bulletImages[4] = loadImage(this.bulletImages[4], "/leve3-1.png");
          this.bulletImages[5] = loadImage(this.bulletImages[5], "/leve3-2.png");
          break;
        case 5:
          // The extra enemy frames and player2 weapon images load only when coins2 is 1. Otherwise
          // this step loads nothing.
          if (this.coins2 == 1)
          {
            this.enemyImages[4][0] = loadImage(this.enemyImages[4][0], new StringBuffer().append("/shot").append(this.coins2).append("4_0.png").toString());
            this.enemyImages[5][0] = loadImage(this.enemyImages[5][0], new StringBuffer().append("/shot").append(this.coins2).append("5_0.png").toString());
            this.enemyImages[6][0] = loadImage(this.enemyImages[6][0], new StringBuffer().append("/shot").append(this.coins2).append("6_0.png").toString());
            this.altWeaponImages[0] = loadImage(this.altWeaponImages[0], "/player2_leve1.png");
            this.altWeaponImages[1] = loadImage(this.altWeaponImages[1], "/player2_leve2.png");
            this.altWeaponImages[2] = loadImage(this.altWeaponImages[2], "/player2_leve3.png");
          }
          break;
        case 6:
          // Both static arrays get the same six files, "/bomb_enemy_0.png" to "/bomb_enemy_5.png".
          // bombImagesB must be at least as long as bombImagesA.
          for (int k = 0; k < bombImagesA.length; k++) {
            bombImagesA[k] = loadImage(bombImagesA[k], new StringBuffer().append("/bomb_enemy_").append(k).append(".png").toString());
            bombImagesB[k] = loadImage(bombImagesB[k], new StringBuffer().append("/bomb_enemy_").append(k).append(".png").toString());
          }
          break;
        case 11:
          // The count is fixed at 5, so effectImages2 must hold at least five entries.
          for (int k = 0; k < 5; k++)
            this.effectImages2[k] = loadImage(this.effectImages2[k], new StringBuffer().append("/hited_").append(k).append(".png").toString());
          break;
        case 12:
          for (int k = 0; k < this.effectImages3.length; k++) {
            this.effectImages3[k][0] = loadImage(this.effectImages3[k][0], new StringBuffer().append("/eshot").append(k).append("_").append(0).append(".png").toString());
            this.effectImages3[k][1] = loadImage(this.effectImages3[k][1], new StringBuffer().append("/eshot").append(k).append("_").append(1).append(".png").toString());
          }
          break;
        case 13:
          // buttonBitmaps is 4x2, so this reads "/item_0_0.png" through "/item_3_1.png".
          for (int k = 0; k < buttonBitmaps.length; k++) {
            buttonBitmaps[k][0] = loadImage(buttonBitmaps[k][0], new StringBuffer().append("/item_").append(k).append("_0.png").toString());
            buttonBitmaps[k][1] = loadImage(buttonBitmaps[k][1], new StringBuffer().append("/item_").append(k).append("_1.png").toString());
          }
          break;
        case 14:
          if (this.coins2 == 0)
          {
            this.heroImage = loadImage(this.heroImage, "/wing1.png");
            for (int k = 0; k < this.bombImages.length; k++)
              this.bombImages[k] = loadImage(this.bombImages[k], new StringBuffer().append("/zhadan").append(k + 1).append(".png").toString());
            break;
          }
          this.enemyAttackFrames[0] = loadImage(this.enemyAttackFrames[0], "/wingI1.png");
          this.enemyAttackFrames[1] = loadImage(this.enemyAttackFrames[1], "/wingI2.png");
          this.enemyAttackFrames[2] = loadImage(this.enemyAttackFrames[2], "/wingI3.png");

          for (int k = 0; k < this.bombImagesAlt.length; k++) {
            this.bombImagesAlt[k] = loadImage(this.bombImagesAlt[k], new StringBuffer().append("/zhadanI").append(k + 1).append(".png").toString());
          }
          break;
        case 15:
          // These are the same slots that loadTitleResources fills from "/num_0.png" and
          // "/num_1.png", so whichever step runs last decides which images are used.
          this.coinImages[0] = loadImage(this.coinImages[0], "/num0.png");
          this.coinImages[1] = loadImage(this.coinImages[1], "/num1.png");
          this.bgImage = loadImage(this.bgImage, "/ui.png");
          this.backgroundImage = loadImage(this.backgroundImage, "/gauze.png");
          break;
        case 16:
          this.exitImages[0] = loadImage(this.exitImages[0], "/xit1.png");
          this.exitImages[1] = loadImage(this.exitImages[1], "/xit2.png");
          break;
        case 18:
          // last loading step reached
          return true;
        default:
          break;
        }
      }
      return false;
    case 2:
      return loadStep2Resources(isPaused, loadType);
    default:
      System.out.println("error in loadData(int step,boolean is)");
      String str = new StringBuffer().append("step = ").append(step).toString();
      System.out.println(str);
      return false;
    }
  }

  // true loads the story and stage resources for the given scene, false releases them
  private boolean manageAssets(boolean isPaused, int gameState) {
    if (isPaused) {
      switch (gameState) {
      case 0:
        // Only scenes 0 and 1 set level. Scenes 2-6 keep the level already in place, and the stage
        // paths below depend on it.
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
      case 6:
        for (int k = 0; k < this.effectImages.length; k++) {
          this.effectImages[k] = loadImage(this.effectImages[k], new StringBuffer().append("/xuanui_").append(k).append(".png").toString());
          // numberX and numberY cache each image's width and height, so both arrays must be at
          // least as long as effectImages.
          this.numberX[k] = this.effectImages[k].getWidth();
          this.numberY[k] = this.effectImages[k].getHeight();
        }
        this.enemyImages[0][0] = loadImage(this.enemyImages[0][0], "/shot01_0.png");
        this.enemyImages[1][0] = loadImage(this.enemyImages[1][0], "/shot12_0.png");
        this.enemyImages[2][0] = loadImage(this.enemyImages[2][0], "/shot14_0.png");
        this.backgroundImages2[0] = loadImage(this.backgroundImages2[0], "/player0_0.png");
        this.backgroundImages2[1] = loadImage(this.backgroundImages2[1], "/player1_0.png");
        break;
      default:
        break;
      }

      // Scene 6 skips the stage images and leaves bulletIndex and cursorPos unchanged.
      if (gameState != 6) {
        this.arrowImages = new Image[2];
        this.arrowImages[0] = loadImage(this.arrowImages[0], "/stage_0.png");
        this.arrowImages[1] = loadImage(this.arrowImages[1], "/stage_1.png");
        // Every level except 4 uses a single stage image, e.g. level 2 reads "/stage2/0.png".
        if (this.level != 4) {
          this.stageImages = new Image[1];
          for (int k = 0; k < this.stageImages.length; k++) {
            this.stageImages[k] = loadImage(this.stageImages[k], new StringBuffer().append("/stage").append(this.level).append("/").append(k).append(".png").toString());
            this.stageHeights[k] = this.stageImages[k].getHeight();
          }

        }
        else
        {
          // When level is 4, this reads imageCountPerStage[3], which is 2, so stageHeights needs
          // at least two slots.
          this.stageImages = new Image[imageCountPerStage[(this.level - 1)]];
          for (int k = 0; k < this.stageImages.length; k++) {
            this.stageImages[k] = loadImage(this.stageImages[k], new StringBuffer().append("/stage").append(this.level).append("/").append(k).append(".png").toString());
            this.stageHeights[k] = this.stageImages[k].getHeight();
          }
        }
        this.bulletIndex = 0;
        // The initial cursor depends on the image count: 2 for a multi-image stage, otherwise 1.
        if (this.stageImages.length > 1)
          this.cursorPos = 2;
        else {
          this.cursorPos = 1;
        }
      }

      // Only scenes 1-4 load the dodge image and effect images 3 through length-2. They return
      // here, while scenes 0, 5 and 6 fall through to the final return.
      if ((gameState != 0) && (gameState != 6) && (gameState != 5)) {
        this.dodgeImage = loadImage(this.dodgeImage, "/xiejiao.png");
        // This range matches the one cleared in the release branch below, which keeps the two
        // branches symmetric.
        for (int k = 3; k < this.effectImages.length - 1; k++) {
          this.effectImages[k] = loadImage(this.effectImages[k], new StringBuffer().append("/xuanui_").append(k).append(".png").toString());
          this.numberX[k] = this.effectImages[k].getWidth();
          this.numberY[k] = this.effectImages[k].getHeight();
        }
        return true;
      }

    }
    else
    {
      this.bulletIndex = 0;
      this.dialogCount = 0;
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
      this.arrowImages = null;

      if (this.effectImages != null) {
        // The size entries in this range are reset to 0. The loop further down clears every image
        // slot, including these.
        for (int i = 3; i < this.effectImages.length - 1; i++) {
          this.effectImages[i] = null;
          this.numberX[i] = (this.numberY[i] = 0);
        }
      }

      if (this.dodgeImage != null) {
        this.dodgeImage = null;
      }

      if (this.backgroundImages2 != null) {
        for (int i = 0; i < this.backgroundImages2.length; i++) {
          this.backgroundImages2[i] = null;
        }
      }

      if (this.effectImages != null) {
        for (int i = 0; i < this.effectImages.length; i++) {
          this.effectImages[i] = null;
        }
      }
      if (this.enemyImages != null) {
        for (int i = 0; i < this.enemyImages.length; i++) {
          // Every enemyImages row must have at least two entries.
          this.enemyImages[i][0] = (this.enemyImages[i][1] = null);
        }
      }
      if (this.bulletImages != null) {
        // bulletImages must hold at least six entries and altWeaponImages at least three.
        this.bulletImages[0] = (this.bulletImages[1] = this.bulletImages[2] = this.bulletImages[3] = this.bulletImages[4] = this.bulletImages[5] = null);
      }
      if (this.altWeaponImages != null) {
        this.altWeaponImages[0] = (this.altWeaponImages[1] = this.altWeaponImages[2] = null);
      }
    }

    return true;
  }

  private boolean loadTitleResources(boolean isTitle) {
    if (isTitle) {
      for (int i = 0; i < this.backgroundImages.length; i++) {
        this.backgroundImages[i] = loadImage(this.backgroundImages[i], new StringBuffer().append("/title_").append(i).append(".png").toString());
      }

      // Index 0 of menuImages is never loaded or cleared here.
      for (int j = 1; j < this.menuImages.length; j++) {
        this.menuImages[j] = loadImage(this.menuImages[j], new StringBuffer().append("/menu_").append(j).append(".png").toString());
      }
      this.buttonImages[0] = loadImage(this.buttonImages[0], "/off.png");
      this.buttonImages[1] = loadImage(this.buttonImages[1], "/on.png");
      this.coinImages[0] = loadImage(this.coinImages[0], "/num_0.png");
      this.coinImages[1] = loadImage(this.coinImages[1], "/num_1.png");
      this.backgroundImage = loadImage(this.backgroundImage, "/gauze.png");
      return true;
    }
    // Release only drops the title backgrounds and then asks the VM to collect. Menu, button and
    // number images stay loaded.
    for (int i = 0; i < this.backgroundImages.length; i++) {
      this.backgroundImages[i] = null;
    }
    System.gc();
    return true;
  }
}
