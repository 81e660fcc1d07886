import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
  implements Runnable
{
  private String serverUrl = "http://portal.example/gamecms/go/jpgd";
  private int delay = 3;
  private int wentlong;
  private long lastTickTime;
  private int counter;
  private final Font font;
  private static short screenWidth = 240;
  private static short screenHeight = 320;
  public int level;
  public static boolean musicOn = false;
  private boolean loading;
  private int[] highScores;
  boolean ready;
  private int frameTick;
  public byte state;
  private byte phase;
  private byte introStage;
  private int frame;
  private Image[] backgroundImages;
  private Image[] menuImages;
  private Image[] buttonImages;
  private Image[] effectImages;
  private int[] numberX;
  private int[] imageHeights;
  public int coins2;
  private int bulletLimit;
  private int bulletIndex;
  private static Image[][] animFrames = new Image[60][6];
  private boolean[] bulletFlags;
  private int[] bulletCooldowns;
  private int[] effectX2;
  private int[] effectY2;
  private int[] effectSub;
  private int[] effectValue;
  private int[] effectAge;
  private boolean[] effectVisible;
  private boolean[] effectDone;
  private Image itemImage;
  private boolean dialogOpen;
  private boolean infoShown;
  private Image dialogImage;
  private Image buttonImage;
  private Image arrowImage2;
  private boolean sceneChanged;
  private Image[] helpImages;
  private long stageStart;
  private String[] dialogLines;
  private String[] menuLines;
  private Image dodgeImage;
  private Image[] arrowImages;
  private Image[] backgroundImages3;
  private int dialogCount;
  private int clipX;
  private int clipY;
  private int bottomY;
  private int clipHeight;
  private int boxX;
  private int baseY2;
  private int boxWidth;
  private int boxHeight;
  private int lineHeight;
  private int rowCenter;
  private int contentTop;
  private int contentLeft;
  private int contentRight;
  private boolean canAdvance;
  private boolean boxHidden;
  private int leftBound;
  private int leftRange;
  private int animTick;
  private int slideY1;
  private int slideY2;
  byte aux;
  private int currentPage;


  protected final void paint(Graphics graphics)
  {
    // The counter wraps below Integer.MAX_VALUE, so it never goes negative and the blink tests
    // such as frameTick % 10 < 5 keep working. Its largest value is 2147483645.
    this.frameTick = ((this.frameTick + 1) % 2147483646);

    // The default font is restored every frame. States 16, 15 and 13 replace it with this.font.
    graphics.setFont(Font.getFont(0, 0, 0));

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

    case 8:
    case 14:
    case 3:
      paintGame(graphics);
      break;

    case 16:
      graphics.setFont(this.font);

      graphics.setColor(0);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(16777215);

      graphics.drawString("是否回主菜单", screenWidth / 2, screenHeight / 2, 17);

      graphics.drawString("是", 1, screenHeight - 1, 36);
      graphics.drawString("否", screenWidth - 1, screenHeight - 1, 40);
      break;
    case 15:
      graphics.setFont(this.font);

      graphics.setColor(0);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(16777215);

      graphics.drawString("按任意键继续", screenWidth / 2, screenHeight / 2, 17);
      break;
    case 5:
    {
      drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
      int centerX = screenWidth >> 1;
      int centerY = screenHeight >> 1;
      String text = "按任意键继续";
      // black outline around the white text
      graphics.setColor(0);
      graphics.drawString(text, centerX + 1, centerY, 17);
      graphics.drawString(text, centerX - 1, centerY, 17);
      graphics.drawString(text, centerX, centerY + 1, 17);
      graphics.drawString(text, centerX, centerY - 1, 17);
      graphics.setColor(16777215);
      graphics.drawString(text, centerX, centerY, 17);
    }
    break;
    case 6:
    {
      graphics.drawImage(this.backgroundImages[0], 0, 0, 0);
      graphics.drawImage(this.backgroundImages3[0], screenWidth >> 1, screenHeight >> 1, 33);


      // Visible on 5 of every 10 frames.
      if (this.frameTick % 10 < 5) {
        graphics.drawImage(this.backgroundImages3[1], screenWidth >> 1, (screenHeight >> 1) + 5, 17);
      }




      drawBottomBar(graphics, "确定", "返回");
    }
    break;
    case 18:
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);

      // Level 1 means no saved game. Only the notice and the back label are drawn.
      if (level == 1) {
        graphics.setColor(255, 255, 255);
        graphics.drawString("无存档,请开始新游戏", screenWidth >> 1, screenHeight >> 1, 17);

        graphics.drawString("返回", screenWidth, screenHeight, 40);
        return;
      }

      // The dialog is prepared during paint. State 13 draws it on the next pass.
      loadStageContent(true, level);
      contentTop = (baseY2 + lineHeight);
      menuLines = wrapText(dialogLines[dialogCount], 100);

      setState((byte)13);
      break;
    case 9:
      if (this.helpImages[0] == null) {
        this.helpImages[0] = loadImage(this.helpImages[0], "/tui0.png");
      }

      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);

      // One image is drawn three times under different clips, giving a top strip, a bottom part
      // and a centred middle.
      graphics.setClip(0, 16, screenWidth, 115);

      graphics.drawImage(this.helpImages[0], 0, 16, 0);


      graphics.setClip(0, screenHeight - 18 - 99, screenWidth, screenHeight);

      graphics.drawImage(this.helpImages[0], 0, screenHeight - 18, 36);


      graphics.setClip(0, 115, screenWidth, 88);

      graphics.drawImage(this.helpImages[0], screenWidth >> 1, screenHeight >> 1, 3);


      graphics.setColor(16777215);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      drawOutlinedText(graphics, "排行榜", screenWidth >> 1, 30, 16777215, 0, 17);


      for (int i = 0; i < this.highScores.length; i++)
      {
        // Each row is 20 px lower than the one before. The rank and score use different base
        // offsets, 98 and 82.
        drawText(graphics, 1, new StringBuffer(String.valueOf(i + 1)).toString(), 20, 98 + i * 20);


        drawText(graphics, 0, new StringBuffer(String.valueOf(this.highScores[i])).toString(), (screenWidth >> 1) + 50, 82 + i * 20);
      }



      drawBottomBar(graphics, "", "返回");

      break;
    case 10:
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);


      graphics.drawImage(this.helpImages[0], screenWidth >> 1, screenHeight >> 1, 3);


      graphics.drawImage(this.helpImages[1], 5, (screenHeight >> 1) - this.helpImages[0].getHeight() / 4, 0);


      graphics.drawImage(this.helpImages[2], screenWidth >> 1, screenHeight >> 1, 3);


      graphics.drawImage(this.helpImages[1], 92, (screenHeight >> 1) + this.helpImages[0].getHeight() / 4 - 2, 36);


      graphics.drawImage(this.helpImages[3], 0, screenHeight, 36);

      graphics.drawImage(this.buttonImages[1], 5, screenHeight - 4, 36);


      // Right-aligned with a 5-px margin, because anchor 36 is BOTTOM|LEFT.
      graphics.drawImage(this.buttonImages[0], screenWidth - this.buttonImages[0].getWidth() - 5, screenHeight - 4, 36);
      break;
    case 11:
      this.animTick += 1;

      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);

      graphics.drawImage(this.effectImages[1], 0, 0, 0);


      // Both offsets fall by 15 per frame. From 55 they drop below -60 after 8 frames, and by then
      // the slide Y has grown from 40 to 80. Only one of them resets per frame.
      if (this.leftBound < -60) {
        this.leftBound = 55;
        this.slideY1 = 40;
      } else if (this.leftRange < -60) {
        this.leftRange = 55;
        this.slideY2 = 40;
      }
      if (this.coins2 == 0) {
        graphics.drawImage(this.effectImages[3], (screenWidth >> 1) - this.numberX[3] - 28, 108, 0);
      } else {
        graphics.drawImage(this.effectImages[4], (screenWidth >> 1) + 15, 118, 0);
      }
      this.leftBound -= 15;
      this.leftRange -= 15;
      this.slideY1 += 5;
      this.slideY2 += 5;


      graphics.drawImage(this.effectImages[5], 0, screenHeight - this.imageHeights[5], 0);
      break;
    case 7:
      paintTutorial(graphics);
      break;
    case 13:
      drawCredits(graphics);
      break;
    case 12:
      graphics.drawImage(this.menuImages[4], screenWidth >> 1, 141, 17);


      // buttonImages[0] holds off.png, so it is shown while music is off.
      if (!musicOn) {
        graphics.drawImage(this.buttonImages[0], screenWidth >> 1, screenHeight >> 1, 17);
      }
      else
        graphics.drawImage(this.buttonImages[1], screenWidth >> 1, screenHeight >> 1, 17);

      break;
    }
  }

  private void drawIntro(Graphics graphics)
  {
    // Any exception ends this frame's drawing silently. introStage is left unchanged, so the same
    // stage runs again on the next paint.
    try
    {
      switch (this.introStage) {
      case 0:
        this.stageStart += 1L;
        this.itemImage = loadImage(this.itemImage, "/logo1.png");
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(this.itemImage, screenWidth >> 1, screenHeight >> 1, 3);



        // Each logo stays for 20 paint calls. stageStart counts frames here, not milliseconds.
        if (this.stageStart >= 20L) {
          this.introStage = 1;
          this.stageStart = 0L;
        }

        break;
      case 1:
        this.stageStart += 1L;
        // Cleared so that loadImage receives null rather than the previous logo.
        this.itemImage = null;
        this.itemImage = loadImage(this.itemImage, "/logo2.png");
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(this.itemImage, screenWidth >> 1, screenHeight >> 1, 3);



        if (this.stageStart >= 20L) {
          this.stageStart = 0L;

          this.introStage = 2;
        }

        break;
      case 2:
        this.stageStart += 1L;
        this.itemImage = null;
        this.itemImage = loadImage(this.itemImage, "/logo3.png");
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(this.itemImage, screenWidth >> 1, screenHeight >> 1, 3);



        if (this.stageStart >= 20L) {
          this.introStage = 3;
          this.stageStart = 0L;
        }
        break;
      case 3:
        this.itemImage = null;
        System.gc();

        // State 10 draws buttonImages and helpImages[0..3], so these are loaded before the switch.
        // helpImages needs at least four entries.
        this.buttonImages[0] = loadImage(this.buttonImages[0], "/off.png");
        this.buttonImages[1] = loadImage(this.buttonImages[1], "/on.png");

        for (int i = 0; i < this.helpImages.length; i++) {
          this.helpImages[i] = loadImage(this.helpImages[i], new StringBuffer("/tui").append(i).append(".png").toString());
        }




        setState((byte)10);


        if (1000L - (System.currentTimeMillis() - this.stageStart) > 0L) {
          Thread.sleep(1000L - (System.currentTimeMillis() - this.stageStart));
        }
        break;
      }
    }
    catch (Exception e) {
    }
  }

  private void drawTitle(Graphics graphics)
  {
    graphics.drawImage(this.backgroundImages[0], 0, 0, 20);


    graphics.setClip(0, 0, screenWidth, screenHeight);


    if (this.dialogOpen) {
      if (this.dialogImage == null) {
        this.dialogImage = loadImage(this.dialogImage, "/logo/exit.png");
      }
      graphics.drawImage(this.dialogImage, 0, 0, 0);
    }
    else if (this.infoShown) {
      // dialogImage is dropped only while buttonImage has not been loaded yet, which is the first
      // frame of this branch.
      if ((this.buttonImage == null) && (this.dialogImage != null)) {
        this.dialogImage = null;
      }

      this.buttonImage = loadImage(this.buttonImage, "/logo/last.png");
      graphics.drawImage(this.buttonImage, 0, 0, 0);


    }
    else if (this.introStage == 0)
    {
      graphics.drawImage(this.backgroundImages[1], screenWidth >> 1, screenHeight - this.backgroundImages[1].getHeight() - 3, 17);

      // Blinks, visible on 2 of every 4 frames.
      if (this.frameTick % 4 < 2)
        graphics.drawImage(this.backgroundImages[2], screenWidth >> 1, screenHeight - this.backgroundImages[2].getHeight() - 7, 17);
    }
    else if (this.introStage == 0) {
      graphics.drawImage(this.backgroundImages[1], screenWidth >> 1, screenHeight - this.backgroundImages[1].getHeight() - 3, 17);

      if (this.frameTick % 4 < 2)
        graphics.drawImage(this.backgroundImages[2], screenWidth >> 1, 295, 17);
    }
    else if (this.introStage == 1) {
      if (this.arrowImage2 == null) {
        try {
          this.arrowImage2 = Image.createImage("/jian1.png");
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      graphics.drawImage(this.menuImages[2], screenWidth >> 1, screenHeight - (this.menuImages[2].getHeight() << 1), 17);

      // menuImages[1] is a vertical strip of 8 equal rows. The clip shows one row, and shifting
      // the image up by frame rows selects entry frame.
      graphics.setClip(0, screenHeight - (this.menuImages[2].getHeight() << 1) + 2, screenWidth, this.menuImages[1].getHeight() / 8);


      graphics.drawImage(this.menuImages[1], screenWidth >> 1, screenHeight - (this.menuImages[2].getHeight() << 1) + 2 - this.frame * this.menuImages[1].getHeight() / 8, 17);


      // Each arrow is clipped to half of arrowImage2's width. The left clip starts at the arrow's
      // centre minus half its width, and the right clip starts at its centre. So the left side
      // shows the image's left half and the right side shows its right half.
      graphics.setClip(screenWidth - this.menuImages[1].getWidth() - 20 - this.arrowImage2.getWidth() >> 1, screenHeight - (this.menuImages[2].getHeight() << 1) + 5, this.arrowImage2.getWidth() / 2, this.arrowImage2.getHeight());


      // Shifts bind looser than + and -, so the whole sum is halved. With a 240-wide screen and a
      // 100-wide menu image, the arrow centre lands at 60, and the mirrored arrow at 447 lands at
      // 180.
      graphics.drawImage(this.arrowImage2, screenWidth - this.menuImages[1].getWidth() - 20 >> 1, screenHeight - (this.menuImages[2].getHeight() << 1) + 5, 17);


      graphics.setClip(screenWidth + this.menuImages[1].getWidth() + 20 >> 1, screenHeight - (this.menuImages[2].getHeight() << 1) + 5, this.arrowImage2.getWidth() / 2, this.arrowImage2.getHeight());


      graphics.drawImage(this.arrowImage2, screenWidth + this.menuImages[1].getWidth() + 20 >> 1, screenHeight - (this.menuImages[2].getHeight() << 1) + 5, 17);


      graphics.setClip(0, 0, screenWidth, screenHeight);

      // The confirmation covers everything the menu drew beneath it.
      if (this.sceneChanged) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        graphics.setColor(255, 255, 255);

        graphics.drawString("开始新游戏将丢失", screenWidth >> 1, screenHeight >> 1, 17);


        graphics.drawString("原有游戏存档", screenWidth >> 1, (screenHeight >> 1) + 24, 17);




        graphics.drawString("确定", 0, screenHeight, 36);
        graphics.drawString("返回", screenWidth, screenHeight, 40);
      }
    }
  }

  private void drawCredits(Graphics graphics)
  {
    graphics.setFont(this.font);

    graphics.setColor(0);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.setClip(this.clipX, this.clipY, this.bottomY, this.clipHeight);
    paintBackground(graphics);

    if ((this.level > 0) && (this.level < 4)) {
      graphics.drawImage(this.arrowImages[0], this.clipX, screenHeight >> 1, 0);

      graphics.setClip(this.clipX + (this.bottomY - 15 >> 1), (screenHeight >> 1) + this.arrowImages[1].getHeight(), 15, 18);

      // arrowImages[1] is a strip of 15-px cells. Shifting left by (level - 1) * 15 puts cell
      // level-1 in the 15x18 clip, so level 3 shifts by 30.
      graphics.drawImage(this.arrowImages[1], this.clipX + (this.bottomY - 15 >> 1) - (this.level - 1) * 15, (screenHeight >> 1) + this.arrowImages[1].getHeight(), 0);
    }



    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(0);

    // Seven black bars at an 8-px pitch shrink from 7 to 1 px high. They fade the top and bottom
    // edges of the area. bottomY is used as the width here.
    for (int i = 0; i < 7; i++) {
      graphics.fillRect(this.clipX, this.clipY + 1 + (i << 3), this.bottomY, 7 - i);

      graphics.fillRect(this.clipX, screenHeight - 7 - (i << 3), this.bottomY, 7 - i);
    }


    if ((this.phase == 1) || (this.boxHidden) || (this.phase == 6))
    {
      graphics.setClip(0, this.clipY, screenWidth, this.clipHeight);
      graphics.setColor(9044223);

      // The text scrolls up one pixel per bulletIndex step. Line i sits at contentTop + i * 2 *
      // lineHeight.
      this.contentTop = (this.clipHeight - this.bulletIndex);



      // The scroll ends once the last line has passed the top of the clip. The images that state 6
      // draws are loaded before the switch.
      if (this.bulletIndex >= this.clipHeight + this.menuLines.length * (this.lineHeight << 1)) {
        if ((this.phase == 1) || (this.phase == 6))
        {
          loadStageContent(false, 0);
          loadStageContent(true, 6);
          this.coins2 = 0;
          setState((byte)11);
        } else {
          // currentPage doubles only while the result stays below bulletLimit.
          if (this.currentPage << 1 < this.bulletLimit) {
            this.currentPage <<= 1;
          }

          loadStageContent(false, this.level + 1);


          this.backgroundImages[0] = loadImage(this.backgroundImages[0], "/title_0.png");
          this.backgroundImages3[0] = loadImage(this.backgroundImages3[0], "/win0.png");
          this.backgroundImages3[1] = loadImage(this.backgroundImages3[1], "/win1.png");

          setState((byte)6);
        }
      }

      for (int i = this.contentLeft; i < this.menuLines.length; i++)
      {
        // Lines above -lineHeight are off screen, so contentLeft is raised and later frames start
        // after them.
        if (this.contentTop + i * (this.lineHeight << 1) < -this.lineHeight) {
          this.contentLeft += 1;
        }

        // A line appears only once the scroll has reached its offset. Later lines need more, so
        // the loop stops at the first one not yet due.
        if (this.bulletIndex >= i * (this.lineHeight << 1))
        {
          graphics.drawString(this.menuLines[i], this.rowCenter, this.contentTop + i * (this.lineHeight << 1), 17);
        }
        else {
          break;
        }
      }
    } else {
      graphics.setClip(this.boxX, this.baseY2, this.boxWidth + 1, screenHeight);

      graphics.setColor(5921370);
      graphics.drawRect(this.boxX, this.baseY2, this.boxWidth, this.boxHeight);


      if (this.dialogCount % 2 == 0) {
        // Transform 2 is Sprite.TRANS_MIRROR. Even dialogCount draws the portrait mirrored at the
        // left, and odd draws it unmirrored at 105.
        graphics.drawRegion(this.dodgeImage, 0, 0, this.dodgeImage.getWidth(), this.dodgeImage.getHeight(), 2, 20, this.boxHeight + this.baseY2, 0);


        graphics.drawImage(this.effectImages[3], this.boxWidth, this.baseY2 + this.boxHeight + 6, 24);
      }
      else {
        graphics.drawImage(this.effectImages[4], this.boxX, this.baseY2 + this.boxHeight + 5, 0);


        graphics.drawImage(this.dodgeImage, 105, this.boxHeight + this.baseY2, 17);
      }





      graphics.setColor(16777215);
      int i = 0; for (i = 0; i < this.menuLines.length - this.contentRight; i++) {
        // A page holds the lines for which (i + 1) * (lineHeight + 2) stays within boxHeight + 1 -
        // lineHeight. With boxHeight 80 and lineHeight 16, the limit is 65 and three lines fit.
        if (this.boxHeight + 1 - this.lineHeight < (i + 1) * (this.lineHeight + 2))
          break;
        graphics.drawString(this.menuLines[(i + this.contentRight)], this.rowCenter, this.contentTop + (i * this.lineHeight + 2), 17);



        // canAdvance turns true the first time the last line is drawn. That frame ends here.
        if ((this.contentRight + i + 1 == this.menuLines.length) && (!this.canAdvance)) {
          this.canAdvance = true;
          return;
        }
      }

      // all remaining lines fit into the box: nothing to page
      if (i >= this.menuLines.length - this.contentRight) {
        return;
      }

      // contentLeft moves ahead by one page only while it still equals contentRight, so a page is
      // counted once.
      if (this.contentRight == this.contentLeft) {
        this.contentLeft += i;
        this.canAdvance = false;
      }
    }
  }

  private void drawEffectsBack(Graphics graphics)
  {
    // There are 20 slots, walked from 19 down, so slot 0 is drawn last and lies on top. Every
    // effect array needs at least 20 entries.
    for (int i = 19; i >= 0; i--) {
      // The back pass takes codes 10 to 29 and the front pass takes 40 and up. Codes 30 to 39 are
      // drawn by neither.
      if ((this.bulletCooldowns[i] >= 10) && (this.bulletCooldowns[i] <= 29))
      {
        if (this.bulletFlags[i])
        {
          switch (this.bulletCooldowns[i]) {
          case 10:
          case 11:
          case 12:
          case 13:
            graphics.drawImage(animFrames[this.bulletCooldowns[i]][0], this.effectX2[i], this.effectY2[i], 3);


            break;
          }

          this.effectDone[i] = false;
          this.effectVisible[i] = false;
        }
        else if (this.effectAge[i] < 18) {
          drawSmallFrame(graphics, this.effectAge[i], this.effectX2[i], this.effectY2[i]);


          // The number shows for the first 8 of 18 frames and rises 3 px per frame, up to 21 px at
          // age 7.
          if (this.effectAge[i] < 8) {
            drawText(graphics, 1, new StringBuffer(String.valueOf(this.effectValue[i])).toString(), this.effectX2[i], this.effectY2[i] - this.effectAge[i] * 3);
          }


          this.effectAge[i] += 1;
        }
      }
    }
  }

  private void drawEffectsFront(Graphics graphics)
  {
    for (int i = 19; i >= 0; i--) {
      if (this.bulletCooldowns[i] >= 40)
      {
        if (this.bulletFlags[i]) {
          switch (this.bulletCooldowns[i]) {
          case 40:
          case 41:
          case 42:
            graphics.drawImage(animFrames[this.bulletCooldowns[i]][0], this.effectX2[i], this.effectY2[i], 3);


            break;
          case 50:
            graphics.drawImage(animFrames[this.bulletCooldowns[i]][0], this.effectX2[i], this.effectY2[i], 3);

            break;
          case 46:
            graphics.drawImage(animFrames[this.bulletCooldowns[i]][0], this.effectX2[i], this.effectY2[i], 3);


            break;
          case 51:
            graphics.drawImage(animFrames[this.bulletCooldowns[i]][0], this.effectX2[i], this.effectY2[i], 3);

            break;
          case 52:
            switch (this.effectSub[i]) {
            case 1:
            case 2:
            case 3:
              graphics.drawImage(animFrames[this.bulletCooldowns[i]][0], this.effectX2[i], this.effectY2[i], 3);


              break;
            case 4:
              graphics.drawImage(animFrames[this.bulletCooldowns[i]][0], this.effectX2[i], this.effectY2[i], 3);
            }


          }



          this.effectDone[i] = false;
          this.effectVisible[i] = false;
        }
        else if (this.effectAge[i] < 18) {
          drawSmallFrame(graphics, this.effectAge[i], this.effectX2[i], this.effectY2[i]);


          if (this.effectAge[i] < 8) {
            drawText(graphics, 1, new StringBuffer(String.valueOf(this.effectValue[i])).toString(), this.effectX2[i], this.effectY2[i] - this.effectAge[i] * 3);
          }


          this.effectAge[i] += 1;
        }
      }
    }
  }

}
