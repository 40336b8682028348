/*
 * Runs a touch-driven bird-cutting game on a 240×400 full-screen canvas. current_screen picks
 * which image set loadImageResource holds and what paint draws, and the pointer handlers move
 * between screens through Goto. Entering play from GAME_NOPLAY builds fresh vectors and starts a
 * thread whose run loop ticks every 50 ms: it spawns birds at a shrinking random gap, moves them,
 * ages knife lines and combo labels, and steps the two ending animations. Drags lay knife segments
 * and cut birds under the cursor; a plain bird scores, while a cut bomb or five escaped birds end
 * the game. paint, the three pointer handlers and the tick hold the canvas's lock, so the shared
 * vectors change on one thread at a time. Switches and scores live partly in
 * CuttheBird.instance.nOptionData: index 0 music, 1 vibration, 2 sound, 3 best score, 4 last
 * score.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class CuttheBirdCanvas
    extends Canvas implements Runnable {

	public final static int KEY_DOWN = -2;
    public final static int KEY_LEFT = -3;
    public final static int KEY_RIGHT = -4;
    public final static int KEY_UP = -1;
    public final static int KEY_SELECT = -5;

    public final static int KEY_R = -7;
    public final static int KEY_L = -6;
    
    /**
     * Screen ids held in current_screen and prev_screen; loadImageResource, paint and
     * pointerReleased each switch on them.
     */
    public final static int gm_splash = 1;
    public final static int gm_sound = 2;// 声音标识
    public final static int gm_menu = 3; //主菜单
    public final static int gm_play = 4;
    public final static int gm_score = 5;
    public final static int gm_about = 6;
    public final static int gm_option = 7; //选项
    public final static int gm_help = 8; //帮助 
    public final static int gm_pause = 9;
    public final static int gm_confirm = 10;
    
    /**
     * Values of nPlayState. The OVERING states run an ending animation in the tick, the OVER
     * states show the result screen with its retry corner, and GAME_EXIT shows the quit
     * confirmation. GAME_NOPLAY means no game exists, so the next Goto(gm_play) builds one.
     */
    static final int GAME_NOPLAY = -1;
    static final int GAME_PLAYING = 0;
    static final int GAME_PAUSE = 1;
    static final int GAME_OVERINGBREAK = 2;
    static final int GAME_OVERINGBOMB = 3;
    static final int GAME_OVERBREAK = 4;
    static final int GAME_OVERBOMB = 5;
    static final int GAME_EXIT = 6;
    
    /**
     * Indexes into snd, one Sound per effect or track. jbInit creates exactly nine, 0 to 8, so a
     * new id also needs the array size and both loop bounds of 9 raised.
     */
    static final int SD_BREAK_BIRD = 0;
    static final int SD_DISP_BOMB = 1;
    static final int SD_BREAK_BOMB = 2;
    static final int SD_CUT_BIRD = 3;
    static final int SD_UPGRADE_SCORE = 4;
    static final int SD_GAME_OVER = 5;
    static final int SD_GAME_COMBO3 = 6;
    static final int SD_BACK_APP = 7;
    static final int SD_BACK_PLAY = 8;
    
  private int current_screen = gm_splash; // current_screen from the types
  private int prev_screen; // to save last screen type
  /*------------------------------------ Item number ---------------------*/
  private int press_screen = 0;
  /**
   * Highlighted main-menu row, 0 to 3; paint puts the marker at y 118 plus 42 per row, so row 2
   * sits at 202.
   */
  private int menu_item = 0;
  /**
   * Highlighted options row, 0 to 2; its marker sits at y 143 plus 55 per row.
   */
  private int option_item = 0;
  /**
   * Highlighted pause row, 0 to 2, with the marker at y 128 plus 52 per row; pauseGame resets it
   * to 0.
   */
  private int pause_item = 0;
  /**
   * Starts at GAME_NOPLAY; Goto, the tick and the pointer handlers move it between the GAME_
   * states.
   */
  private int nPlayState = GAME_NOPLAY;
  /*-------------working images ----------*/
  Image im_background;
  Image[] im_splash;
  Image[] im_sound;
  Image[] im_menu;
  Image[] im_option;
  Image[] im_confirm;
  Image[] im_help;
  Image[] im_about;
  Image[] im_play;
  Image[] im_pause;
  Image[] im_result;
  Image[] im_score;
  boolean bShowKeyImage = false; // blinking "touch me" prompt on the splash screen
  /**
   * Fires PressKeyWatch every 500 ms from construction to blink the splash prompt; Goto cancels it
   * and drops the reference when the splash screen is left.
   */
  Timer logoTimer; 
  private PressKeyWatch m_runWatchTask;  

  /**
   * One Sound per SD_ id. freeSoundMem releases them and sets the array to null, so it has to be
   * the last sound call made.
   */
  Sound[] snd = new Sound[9];
  /**
   * Score of the current game: one point per plain bird cut, plus the combo size for each combo of
   * three or more. A new game and retryGame reset it to 0.
   */
  private int m_nSuccessNumber;
  /**
   * Which exit-confirmation button carries the marker: true marks the left one, false the right.
   * Entering GAME_EXIT resets it to false.
   */
  private boolean m_bConfSelYes = false;
  /**
   * Set by a press during active play and cleared on release; pointerDragged cuts nothing while it
   * is false.
   */
  private boolean m_bKnifeMove = false;
  /**
   * Answer to the opening sound prompt; here it only decides which prompt button paint marks.
   */
  private boolean m_bEnableSoundAll = true;
  /**
   * Music and effect switches; freeSoundMem saves them into nOptionData[0] and [2] as 0 for on and
   * -1 for off.
   */
  boolean m_bEnableMusic = true;
  boolean m_bEnableSound = true;
  
  /**
   * Frames left in the five-escapes ending. The tick lowers it by one per 50 ms pass, so from 20
   * it takes 21 passes, about a second, to reach the result screen. paint uses its parity to shake
   * the backdrop.
   */
  private int m_iBreaking = 20;
  
  /**
   * Only its cursor position and direction flags are used here; it is built for a new game and set
   * to null on exit. Putting the cursor at 1000, 1000 parks it outside the 240×400 screen.
   */
  GameEngine gameEngine;  
  /**
   * Knife segments laid by pointerDragged and aged by the tick.
   */
  private Vector cutLines;
  /**
   * CutBird records of the current stroke only, cleared on release or once the tick scores them as
   * a combo.
   */
  private Vector cutBirds;
  /**
   * Birds in flight; the tick moves and drops them, and pointerDragged cuts them.
   */
  private Vector birdObject;
  /**
   * Combo captions, shown until their display time runs out.
   */
  private Vector comboLabels;  
  /**
   * Birds that escaped; its size fills the miss counter, and the fifth one ends the game.
   */
  private Vector breakBirds;  
  
  /**
   * jbInit sets up full screen, the sounds and the blink timer. The splash images then load
   * because current_screen starts at gm_splash. Any exception is only printed.
   */
  public CuttheBirdCanvas() {
    try {
      jbInit();
      loadImageResource();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    setFullScreenMode(true);

    // bPlay's field initializer runs before this constructor code, so this true stays. While it is
    // false, paint draws nothing past the background and run does not loop.
    bPlay = true;
    try {
      im_background = Image.createImage("/Res/pic/background.png");
    }
    catch (java.io.IOException e) {
      System.out.println(e.getMessage());
    }
    
    // 创建声音对象
    for (int i = 0; i < 9; i++) {
      snd[i] = new Sound(1000, i);
    }
    
    // 创建timer对象
    logoTimer = new Timer();
    
    m_runWatchTask = new PressKeyWatch(this);
            
    // 启动定时任务
    logoTimer.scheduleAtFixedRate(m_runWatchTask, 0, 500);
    
    repaint();
  }

  /**
   * Called only from the tick, which holds the canvas lock while birdObject changes. The looping
   * bomb sound starts only when no live bomb is already on screen, so a second bomb does not start
   * it again.
   */
  void newBird() {
	  System.gc();
	  
	  //If a bomb appears and no other live bomb is on screen, play the bomb sound
	  Bird bird = new Bird();
	  if(bird.m_bBomb) {
		  boolean bBombOnScreen = false;
		  for(int i = 0; i < birdObject.size(); i++) {
			  Bird other = (Bird) birdObject.elementAt(i);
			  if(other.m_bBomb && other.m_bBreak == false) {
				  bBombOnScreen = true;
				  break;
			  }
		  }
		  if(bBombOnScreen == false) {
			  playSound(SD_DISP_BOMB,1);
		  }
	  }
	  birdObject.addElement(bird);
  }

  void pauseGame(){
	  stopSound(SD_DISP_BOMB); //once stop sound while pause => it can be loop.
	  // In GAME_PAUSE the tick skips all movement and sleeps 1 s per pass, so the birds stay
	  // frozen under the menu.
	  nPlayState = GAME_PAUSE;
	  pause_item = 0;
	  repaint();
  } 
  
  /**
   * Runs from the result screen's retry corner. It reuses the vectors and gameEngine of the ended
   * game, so it relies on Goto(gm_play) having built them.
   */
  void retryGame(){
	  gameEngine.m_nCursorXPos = 1000;
      gameEngine.m_nCursorYPos = 1000;
	  stopSound(SD_GAME_OVER);
	  
	  breakBirds.removeAllElements();
	  comboLabels.removeAllElements();
      cutLines.removeAllElements();
      birdObject.removeAllElements();
      
      gameEngine.m_bCursorToLeft = gameEngine.m_bCursorToRight
      = gameEngine.m_bCursorToTop = gameEngine.m_bCursorToBottom = false;
      m_nSuccessNumber = 0;
      /*-------------------------------*/
      m_iBreaking = 20;
      
      // Spawn pacing restarts from a 100-tick bound, as at a new game.
      nPlayState = GAME_PLAYING;
      nRunCount = 100;
      fFireSize = 1.0f;
      
      Random random = new Random();
      // The first bird comes after 1 to 100 ticks: the countdown starts at 0 to 99, and a bird
      // spawns once it drops below 0.
      iRunCount = Math.abs(random.nextInt()) % nRunCount;
      // Starts the play track again, since the ending had stopped it.
      startBGMusic(SD_BACK_PLAY);
  }

  /**
   * Ticks of active play. Cut times are stamped with it, and the combo check measures against it.
   */
  int iCount = 0;
  /**
   * Upper bound, in ticks, of the gap before each bird; it shrinks after each spawn, so birds come
   * faster as a game goes on.
   */
  private int nRunCount = 100;
  private int iRunCount = nRunCount;
  /**
   * Zoom of the fire image in the bomb ending. It stays exactly 1.0 until that ending's first
   * tick, which is how the blast sound plays once.
   */
  private float fFireSize = 1.0f;
  
  /**
   * The thread whose loop is current; the loop exits once another thread, or null, is stored here.
   */
  Thread runThread;
  /**
   * Cleared on exit to the menu so the loop stops.
   */
  boolean bRunThread = false;
  /**
   * Each pass sleeps, then, on the play screen, runs one tick under the canvas lock and repaints.
   * It sleeps 50 ms during active play and both ending animations, and 1 s in every other case,
   * which also bounds how soon it notices the stop flags.
   */
  public void run() {      
	iCount = 0;
	Random random = new Random();
	// First gap is drawn below the current bound, which is 100 for a new game.
	iRunCount = Math.abs(random.nextInt()) % nRunCount;
	  
    /*--------------------------------------定时器----------------------*/
    // A new game's thread takes over runThread, so a loop left over from the last game ends.
    while (bPlay && bRunThread && runThread == Thread.currentThread()) {
      try {
	      if (current_screen == gm_play && nPlayState != GAME_PAUSE &&
	      		nPlayState != GAME_EXIT && nPlayState != GAME_OVERBOMB && nPlayState != GAME_OVERBREAK) {
	        Thread.sleep(50);
	      }
	      else {
	        Thread.sleep(1000);
      	  }
      } 
      catch (Exception e) {
        System.out.println(e.getMessage());
      }
      System.gc();
      
      // Off the play screen, such as in options opened from the pause menu, the loop neither
      // advances the game nor repaints until play is shown again.
      if(current_screen != gm_play){
    	  continue;
      }
      
      // The tick holds the canvas's lock, as paint and the pointer handlers do, so neither thread
      // changes the birds, cuts, lines or labels while the other walks them.
      synchronized (this) {
      if (nPlayState == GAME_OVERINGBOMB || nPlayState == GAME_OVERINGBREAK) {
    	  if(nPlayState == GAME_OVERINGBOMB) {
    		  // fFireSize only grows after this, so it equals 1.0 only on the bomb ending's first
    		  // tick, and the blast plays once.
    		  if(fFireSize == 1.0f){
	    		  playSound(SD_BREAK_BOMB, 0);
    		  }
	    	  // From 1.0 it passes 10.0 after twelve ticks (1.0 + 12 × 0.8 = 10.6), about 0.6 s,
	    	  // and then the result screen appears.
	    	  fFireSize += 0.8f;
	    	  if (fFireSize > 10.0f) {
	    	        nPlayState = GAME_OVERBOMB;
	    	        // The best score is raised only here and in the escape ending, once the game
	    	        // is over; drawScore and the score screen read it.
	    	        if(m_nSuccessNumber > CuttheBird.instance.nOptionData[3]){
	    	            CuttheBird.instance.nOptionData[3] = m_nSuccessNumber;                    	
	    	        }
	    	        //Play game over music
	    	        playSound(SD_GAME_OVER, 0);
	    	  }    		  
    	  }
    	  else{
	    	  // Each pass here is one shake frame; paint reads the parity of this count.
	    	  m_iBreaking --;
	    	  if(m_iBreaking < 0){
	    	        m_iBreaking = 0;
	    	        nPlayState = GAME_OVERBREAK;
	    	        if(m_nSuccessNumber > CuttheBird.instance.nOptionData[3]){
	    	            CuttheBird.instance.nOptionData[3] = m_nSuccessNumber;                    	
	    	        }
	    	        //Play game over music
	    	        playSound(SD_GAME_OVER, 0);
	    	  }
    	  }
      }
      else if (nPlayState == GAME_PLAYING) {
        iCount++;
        if (iCount > Integer.MAX_VALUE) {
          iCount = Integer.MIN_VALUE;
        }
        /*----------------------------------------*/
        iRunCount--;
        // When the countdown runs out, the next gap is drawn below the current bound, and then the
        // bound shrinks: by 3 while it is at least 60, by 2 from 40 to 59, and by 1 from 15 to 39.
        // Anything below 15 is set back to 15. From 100 it falls 97, 94 and on to 58 in fourteen
        // spawns, and at the low end it alternates between 15 and 14.
        if (iRunCount < 0) {
          iRunCount = Math.abs(random.nextInt()) % nRunCount;
          if (nRunCount < 15) {
            nRunCount = 15;
          }
          else if(nRunCount < 40) {
            nRunCount--;
          }
          else if(nRunCount < 60){
          	nRunCount = nRunCount - 2; 
          }
          else{
          	nRunCount = nRunCount - 3; 
          }
          newBird();
        }
	    /*--------------------------*/
        for (int i = 0; i < cutLines.size(); i++) {
          // A segment survives until its m_nLifeDelay drops below 0. After removing it, i steps
          // back so the element shifted into this slot is still visited.
          KnifeLine knife = (KnifeLine) cutLines.elementAt(i);
          knife.m_nLifeDelay--;
	          if (knife.m_nLifeDelay < 0) {
	            cutLines.removeElementAt(i);
	            i--;
	          }
        }
	    /*---------------------------*/
        for (int i = 0; i < birdObject.size(); i++) {
          Bird bird = (Bird) birdObject.elementAt(i);
          if (bird != null) {
            // After each move, a bird either escapes (m_bBreak) or is dropped. It is dropped once
            // it is fully past the left edge, beyond x 240 or y 400, or when its m_nCutImageDelay
            // turns negative.
            bird.Move();
            
            // Each escape plays the break sound, and the escaped bird's break image stays drawn at
            // its last position until the game ends.
            if(bird.m_bBreak) {
	            breakBirds.addElement(bird);
	            playSound(SD_BREAK_BIRD, 0);
	            if (breakBirds.size() >= 5) {
	                //五只鸟逃脱，游戏结束

	                stopSound(SD_DISP_BOMB);
	                //显示屏幕
	                repaint();
	                	                
	                try {
	                  // The final frame, with the fifth escaped bird, stays on screen for a second
	                  // before the shake animation takes over. wait lets paint take the lock meanwhile.
	                  wait(1000);
	                }
	                catch (Exception e) {
	                  System.out.println(e.getMessage());
	                }
	                // Both the play track and the bomb loop are stopped before the shake ending
	                // begins.
	                stopBGMusic(SD_BACK_PLAY);
	                nPlayState = GAME_OVERINGBREAK;
	                
	                cutLines.removeAllElements();
		            comboLabels.removeAllElements();
		            // nOptionData[4] keeps this game's score for the score screen.
		            CuttheBird.instance.nOptionData[4] = m_nSuccessNumber;
	                // Leaves the bird loop at once, so birds after this one are not moved this
	                // tick.
	                break;
	              }
	              
	            // The escaped bird moves to breakBirds and leaves birdObject. i is stepped back so
	            // the next bird, now at this index, is not skipped.
	            birdObject.removeElement(bird);
	            i--;
            }	            
            /*---remove birds that left the screen or finished their cut animation---*/
            else if (bird.m_nXPos + bird.m_birdImage.getWidth() * bird.m_fZoom < 0
                || bird.m_nXPos > 240 || bird.m_nYPos > 400 || bird.m_bBreak
                || bird.m_nCutImageDelay < 0) {
	              
	              /*---------------------------------------*/
	              if(bird.m_bBomb){
	            	  // A leaving bomb stops the looping bomb sound only if no other live bomb is
	            	  // still in birdObject.
	            	  boolean bBombOnScreen = false;
	            	  for(int k = 0; k < birdObject.size(); k++){
	            		  Bird other = (Bird) birdObject.elementAt(k);
	            		  if(other != bird){
		            		  if(other.m_bBomb && other.m_bBreak == false){
		            			  bBombOnScreen = true;
		            			  break;
		            		  }
	            		  }
	            	  }
	            	  if(bBombOnScreen == false){
	            		  stopSound(SD_DISP_BOMB);
	            	  }
	              }
	              
	              birdObject.removeElement(bird);
	              i--;
	         }	               
          }
        }
        
	    /*--------------------*/        
        boolean bIgnoreBird = false;
        // A combo waits until the stroke's first cut is at least 13 ticks old (about 0.65 s); then
        // the whole list is scored and cleared. pointerReleased clears the list too, so a stroke
        // must last that long to count. Example: a first cut at tick 100 and two more by tick 112
        // give nDelay 13 at tick 113, so a combo of 3 adds 3 points on top of the 3 the cuts
        // earned.
        if(cutBirds.size() > 0){
            CutBird firstCut = (CutBird) cutBirds.firstElement();
            int nDelay = Math.abs(iCount - firstCut.m_nCutTime);
            if(nDelay < 13){
            	bIgnoreBird = true;	
            }
        }                
        int nComboNumber = cutBirds.size();
        if(bIgnoreBird == false){
            // Fewer than three cuts earn no bonus and are just discarded, since each cut already
            // scored a point.
            if(nComboNumber >= 3){
                CutBird lastCut = (CutBird)cutBirds.lastElement();
                ComboLabel label = new ComboLabel(lastCut.m_cutXPos, lastCut.m_cutYPos,nComboNumber);
                comboLabels.addElement(label);
                m_nSuccessNumber += nComboNumber;      
                // A bonus that passes the best score plays the new-best sound, as such a cut does.
                int nBest = CuttheBird.instance.nOptionData[3];
                // Example: with best 40 and a score of 39 before a combo of 3, the result is 42 >
                // 40 with 39 ≤ 40, so the sound plays; a later combo starts above 40 and stays
                // quiet.
                if(m_nSuccessNumber > nBest && m_nSuccessNumber - nComboNumber <= nBest){
                	playSound(SD_UPGRADE_SCORE,0);
                }
                
                //Play combo sound
                playSound(SD_GAME_COMBO3,0);
            }
        	cutBirds.removeAllElements();
        }
        
		
        // Labels count down through decreaseTime and are removed when m_nDisTime reaches exactly
        // 0, stepping i back as in the loops above.
        for(int i = 0; i < comboLabels.size(); i++){
        	ComboLabel label = (ComboLabel) comboLabels.elementAt(i);
        	label.decreaseTime();
        	if(label.m_nDisTime == 0){
        		comboLabels.removeElement(label);
        		i--;
        	}
        }		
        
      }      
      }
      // Reached only on the play screen, after the lock is released. repaint only queues a frame,
      // which paint draws later under the same lock.
      repaint();
    }

   // Reached only after bRunThread or bPlay turns false, or another thread became runThread.
   try{
	   Thread.sleep(1000);
	   Thread.yield(); 
   }
   catch(Exception e){
	   
   }
  }

  public void loadImageResource(){
	  freeImageMem();
      try {
    	  // Only the current screen's set is loaded, after freeImageMem drops the others, so paint
    	  // must only draw current_screen. Slots are fixed by position: paint reads im_play[13] as
    	  // the ending backdrop and [15] as the fire, so the order here and paint's indexes must
    	  // change together. An IOException stops the rest of that set from loading, leaving the
    	  // later slots null.
    	  switch(current_screen){
    	  case gm_menu:
              im_menu = new Image[5];
              im_menu[0] = Image.createImage("/Res/pic/option_Back.png");
              im_menu[1] = Image.createImage("/Res/pic/menu_items.png");
              im_menu[2] = Image.createImage("/Res/pic/mark.png");
              im_menu[3] = Image.createImage("/Res/pic/close.png");
              im_menu[4] = Image.createImage("/Res/pic/help.png");
    		  break;
    	  case gm_option:
              im_option = new Image[6];       
              im_option[0] = Image.createImage("/Res/pic/option_Back.png");
              im_option[1] = Image.createImage("/Res/pic/option_items.png");
              im_option[2] = Image.createImage("/Res/pic/option.png");
              im_option[3] = Image.createImage("/Res/pic/onoff.png"); 
              im_option[4] = Image.createImage("/Res/pic/retry.png");
              im_option[5] = Image.createImage("/Res/pic/mark.png");
    		  break;
    	  case gm_about:
           im_about = new Image[5];
           im_about[0] = Image.createImage("/Res/pic/option_Back.png");
           im_about[1] = Image.createImage("/Res/pic/about_item.png");
           im_about[2] = Image.createImage("/Res/pic/text bg.png");
           im_about[3] = Image.createImage("/Res/pic/retry.png");
           im_about[4] = Image.createImage("/Res/pic/about_text.png");
    		  break;
    	  case gm_help:
          im_help = new Image[4];        
          im_help[0] = Image.createImage("/Res/pic/option_Back.png");
          im_help[1] = Image.createImage("/Res/pic/help_item.png");
          im_help[2] = Image.createImage("/Res/pic/retry.png");
          im_help[3] = Image.createImage("/Res/pic/helpContents.png");        
    		  break;
    	  case gm_splash:
            im_splash = new Image[4];
            im_splash[0] = Image.createImage("/Res/pic/Farm.png");
            im_splash[1] = Image.createImage("/Res/pic/logo.png");
            im_splash[2] = Image.createImage("/Res/pic/touchme.png");
            im_splash[3] = Image.createImage("/Res/pic/copyright.png");
    		  break;      	  
    	  case gm_sound:        	 
            im_sound = new Image[4];
            im_sound[0] = Image.createImage("/Res/pic/confirmBack.png");
            im_sound[1] = Image.createImage("/Res/pic/confirmLabel.png");    
            im_sound[2] = Image.createImage("/Res/pic/buttons.png");
            im_sound[3] = Image.createImage("/Res/pic/mark.png");
    		  break;
    	  case gm_play:
            im_play = new Image[16];
            im_play[0] = Image.createImage("/Res/pic/cursor.png");
            im_play[1] = Image.createImage("/Res/pic/pause.png");
            im_play[2] = Image.createImage("/Res/pic/scoreLabel.png");
            im_play[3] = Image.createImage("/Res/pic/number.png");
            im_play[4] = Image.createImage("/Res/pic/succ.png");
            im_play[5] = Image.createImage("/Res/pic/miss.png");
            im_play[6] = Image.createImage("/Res/pic/option_Back.png");
            im_play[7] = Image.createImage("/Res/pic/pause_items.png");
            im_play[8] = Image.createImage("/Res/pic/gameover.png");
            im_play[9] = Image.createImage("/Res/pic/retry.png");
            im_play[10] = Image.createImage("/Res/pic/mark.png");
            im_play[11] = Image.createImage("/Res/pic/confirmBack.png");
            im_play[12] = Image.createImage("/Res/pic/buttons.png");
            im_play[13] = Image.createImage("/Res/pic/Gameover_back.png");   
            im_play[14] = Image.createImage("/Res/pic/confirmLabel.png");
            im_play[15] = Image.createImage("/Res/pic/fire.png");
    		  break;
    	  case gm_score:
            im_score = new Image[5];
            im_score[0] = Image.createImage("/Res/pic/retry.png");
            im_score[1] = Image.createImage("/Res/pic/option_Back.png");
            im_score[2] = Image.createImage("/Res/pic/score.png");
            im_score[3] = Image.createImage("/Res/pic/scoreLabel.png");
            im_score[4] = Image.createImage("/Res/pic/number.png");
    		  break;
    	  }
      }
      catch (java.io.IOException e) {
        System.out.println(e.getMessage());
      }
  }
  
  private void drawScore(Graphics g){
	  //Draw Score  
	  g.setColor(0xFFFFFF);
	  // Labels are right-aligned and values left-aligned on x 120, so they meet at the middle of
	  // the 240-wide screen.
	  g.drawString("Score: ", 120, 5, Graphics.RIGHT | Graphics.TOP);  
	  g.drawString("Best  : ", 120, 25, Graphics.RIGHT | Graphics.TOP);
	  g.drawString(Integer.toString(m_nSuccessNumber), 120, 5, Graphics.TOP | Graphics.LEFT);
	  // The best score is drawn only once nOptionData exists.
	  if(null != CuttheBird.instance.nOptionData)
	  {
		  g.drawString(Integer.toString(CuttheBird.instance.nOptionData[3]), 120, 25, Graphics.TOP | Graphics.LEFT);
	  }	  
  }
  
  protected void drawPlayScreen(Graphics g){
	  // Birds, escaped ones included, are drawn in every state except the endings and the result
	  // screen, so they stay visible under the pause and exit overlays. nDeltaX is only set by the
	  // shake ending.
	  int nDeltaX = 0;
      if (nPlayState != GAME_OVERINGBREAK && nPlayState != GAME_OVERINGBOMB
          && nPlayState != GAME_OVERBREAK && nPlayState != GAME_OVERBOMB) {
	        //Draw birds
            for (int i = 0; i < birdObject.size(); i++) {
              Bird bird = (Bird) birdObject.elementAt(i);
              if (bird.m_bBreak == false) {
                try {
                  // An uncut bomb is zoomed, then rotated by its sine and cosine about half its
                  // unzoomed width and height. An uncut bird is only zoomed, and a cut one shows
                  // its zoomed cut image.
                  if (bird.m_bBomb && !bird.m_bCut) {
                    g.drawImage(Resizer.rotateImage(Resizer.zoomImage(bird.
                        m_birdImage, bird.m_fZoom),
                                                    bird.m_fSinVal, bird.m_fCosVal,
                                                    bird.m_birdImage.getWidth() >> 1,
                                                    bird.m_birdImage.getHeight() >>
                                                    1), bird.m_nXPos,
                                bird.m_nYPos,Graphics.TOP | Graphics.LEFT);
                  }
                  else if (bird.m_bCut == false) {
                    g.drawImage(Resizer.zoomImage(bird.m_birdImage, bird.m_fZoom),
                                bird.m_nXPos, bird.m_nYPos,Graphics.TOP | Graphics.LEFT);
                  }
                  else {
                    g.drawImage(Resizer.zoomImage(bird.m_cutImage, bird.m_fZoom),
                                bird.m_nXPos, bird.m_nYPos,Graphics.TOP | Graphics.LEFT);
                  }
                }
                catch (NullPointerException npe) {
                }
              }
            }
            
            // Escaped birds use their break image, unzoomed, at their last position.
            for (int i = 0; i < breakBirds.size(); i++) {
                Bird bird = (Bird) breakBirds.elementAt(i);
                g.drawImage(bird.m_breakImage, bird.m_nXPos, bird.m_nYPos, Graphics.TOP | Graphics.LEFT);
            }            
      }
      
      if (nPlayState == GAME_PAUSE) {
        //Draw pause menu
          g.drawImage(im_play[6],35,119,Graphics.TOP | Graphics.LEFT);
          // Three panel backgrounds 52 px apart hold the 23-px rows cut from pause_items.png at
          // offsets 0, 23 and 46.
          g.drawImage(im_play[6],35,171,Graphics.TOP | Graphics.LEFT);
          g.drawImage(im_play[6],35,223,Graphics.TOP | Graphics.LEFT);
          
          g.drawRegion(im_play[7], 0, 0, 101, 23, Sprite.TRANS_NONE, 73,
                  132, Graphics.TOP | Graphics.LEFT);
          g.drawRegion(im_play[7], 0, 23, 101, 23, Sprite.TRANS_NONE, 73,
                  183, Graphics.TOP | Graphics.LEFT);
          g.drawRegion(im_play[7], 0, 46, 101, 23, Sprite.TRANS_NONE, 73,
                  235, Graphics.TOP | Graphics.LEFT);
          g.drawImage(im_play[10], 50, 128 + pause_item * 52, Graphics.TOP | Graphics.LEFT);
          //Draw score
          drawScore(g);
        }
	  else if (nPlayState == GAME_OVERINGBREAK || nPlayState == GAME_OVERINGBOMB) {
		  if(nPlayState == GAME_OVERINGBOMB){
			  Image afireImage = Resizer.zoomImage(im_play[15], fFireSize);  
			  // Minus binds tighter than the shift, so (240 − width) >> 1 and (400 − height) >> 1
			  // centre the zoomed fire on the screen.
			  g.drawImage(afireImage, 240 - afireImage.getWidth() >> 1, 400 - afireImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
		  }
		  else {
			  // Shake the background while the game is ending
			  if(m_iBreaking % 2 == 0){
				  // Even counts put the backdrop at x 0 and odd ones at x −20, so it jumps 20 px
				  // on every tick.
				  nDeltaX = - 10;
			  }
			  else{
				  nDeltaX = + 10;
			  }
			  g.drawImage(im_play[13], -10 - nDeltaX,0, Graphics.TOP | Graphics.LEFT);
		  }
	  }
      else if(nPlayState == GAME_OVERBREAK || nPlayState == GAME_OVERBOMB)
      {
        //Draw GameOver
        g.drawImage(im_play[13], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(im_play[9], 0, 370, Graphics.TOP | Graphics.LEFT);
        g.drawImage(im_play[8], 0, 110, Graphics.TOP | Graphics.LEFT);
        //Draw label of New Score
        g.drawRegion(im_play[2], 0, 0, 84, 27, Sprite.TRANS_NONE, 40,
                     206, Graphics.TOP | Graphics.LEFT);
        // The score is always shown as three digits, leading zeros included, each cut from
        // number.png as an 18-px column at digit × 18. For example, 207 gives 2, 0 and 7 at x 140,
        // 160 and 180.
        int nDigit = m_nSuccessNumber / 100;
        g.drawRegion(im_play[3], nDigit * 18, 0, 18, 27, Sprite.TRANS_NONE, 140,
                     205, Graphics.TOP | Graphics.LEFT);
        int nRemainder = m_nSuccessNumber - nDigit * 100;
        nDigit = nRemainder / 10;

        g.drawRegion(im_play[3], nDigit * 18, 0, 18, 27, Sprite.TRANS_NONE, 160,
                     205, Graphics.TOP | Graphics.LEFT);
        nRemainder -= nDigit * 10;
        g.drawRegion(im_play[3], nRemainder * 18, 0, 18, 27, Sprite.TRANS_NONE, 180,
                     205, Graphics.TOP | Graphics.LEFT);
      }
      else if(nPlayState == GAME_EXIT){
        //Draw exit menu
        g.drawImage(im_play[11], 23, 136, Graphics.TOP | Graphics.LEFT);
        // The confirmation reuses the second row of the prompt label and the two 21-px rows of the
        // button strip; the marker sits at x 37 for the left button and 130 for the right.
        g.drawRegion(im_play[14],0,26,174,26,Sprite.TRANS_NONE,36,167,Graphics.TOP | Graphics.LEFT);
        g.drawRegion(im_play[12],0,0,43,21,Sprite.TRANS_NONE,63,212,Graphics.TOP | Graphics.LEFT);
        g.drawRegion(im_play[12],0,21,43,21,Sprite.TRANS_NONE,148,212,Graphics.TOP | Graphics.LEFT);
        if(m_bConfSelYes){
            g.drawImage(im_play[10],37,212,Graphics.TOP | Graphics.LEFT);
        }
        else{
        	g.drawImage(im_play[10],130,212,Graphics.TOP | Graphics.LEFT);
        }
      }
      else if(nPlayState == GAME_PLAYING){
          //Draw knife cutting line
          g.setColor(0xFFFFFF);
          // Each segment is drawn three times, once with its start one pixel right and once with
          // its end one pixel lower, to thicken it.
          for (int i = 0; i < cutLines.size(); i++) {
              KnifeLine line = (KnifeLine) cutLines.elementAt(i);
              g.drawLine(line.m_nXStartPos, line.m_nYStartPos, line.m_nXEndPos,
                         line.m_nYEndPos);
              g.drawLine(line.m_nXStartPos + 1, line.m_nYStartPos, line.m_nXEndPos,
                         line.m_nYEndPos);
              g.drawLine(line.m_nXStartPos, line.m_nYStartPos, line.m_nXEndPos,
                         line.m_nYEndPos + 1);
            }
        //Draw score
        drawScore(g);
        
        //Draw pause button
        g.drawImage(im_play[1], 0, 370, Graphics.TOP | Graphics.LEFT);
        //Draw fail/success counter
        for (int i = 0; i < 5; i++) {
          // Five icons run right to left from x 216 in 24-px steps, and the last breakBirds.size()
          // of them show the miss image. With 2 escapes, slots 0 to 2 at x 216, 192 and 168 show
          // success, and slots 3 and 4 at 144 and 120 show misses.
          if (i < 5 - breakBirds.size()) {
          	g.drawImage(im_play[4], 216 - i * 24, 376, Graphics.TOP | Graphics.LEFT);
          }
          else {
          	 g.drawImage(im_play[5], 216 - i * 24, 376, Graphics.TOP | Graphics.LEFT);
          }
        }
        
        //Draw Combo Label
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        // Captions use the large bold font set just above.
        for(int i = 0; i < comboLabels.size(); i++){
            ComboLabel label = (ComboLabel) comboLabels.elementAt(i);
            g.drawString("Combo+" + Integer.toString(label.m_nComboSize), label.m_nXPos, label.m_nYPos, Graphics.TOP | Graphics.LEFT);            
        }
      }
  }
  
  /**
   * Clears to black, clips to 240×400 and draws the background before the current screen. Being
   * synchronized, it shares the canvas lock with the tick and the pointer handlers, so a frame
   * never sees the vectors mid-change.
   */
  protected synchronized void paint(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0, 0, 240, 400);
    
    g.clipRect(0, 0, 240, 400);
       
    // 显示背景
    g.drawImage(im_background,0,0,Graphics.TOP | Graphics.LEFT);
    // With bPlay false, only the background is shown.
    if (bPlay == false) {
    	return;
    }
    
    switch (current_screen) {
    case gm_splash:
      g.drawImage(im_splash[0], 0, 317, Graphics.TOP | Graphics.LEFT);
      g.drawImage(im_splash[1], 25, 100, Graphics.TOP | Graphics.LEFT);
      // The blink timer flips bShowKeyImage, so the prompt shows every other half second.
      if (bShowKeyImage) {
        g.drawImage(im_splash[2], 10, 325, Graphics.TOP | Graphics.LEFT);
      }
      g.drawImage(im_splash[3], 50, 350, Graphics.TOP | Graphics.LEFT);    
      break;
    case gm_sound:
      g.drawImage(im_sound[0], 23, 136, Graphics.TOP | Graphics.LEFT);
      g.drawRegion(im_sound[1], 0, 0, 174, 26, Sprite.TRANS_NONE, 36, 167,
    		  Graphics.TOP | Graphics.LEFT);                   
      g.drawRegion(im_sound[2], 0, 0, 43, 21, Sprite.TRANS_NONE, 63, 212,
    		  Graphics.TOP | Graphics.LEFT);
      g.drawRegion(im_sound[2], 0, 21, 43, 21, Sprite.TRANS_NONE, 148, 212,
    		  Graphics.TOP | Graphics.LEFT);
      if(m_bEnableSoundAll){
          g.drawImage(im_sound[3], 37, 212, Graphics.TOP | Graphics.LEFT);
      }
      else{
          g.drawImage(im_sound[3], 130, 212, Graphics.TOP | Graphics.LEFT);
      }
      break;
    case gm_menu:
      g.drawImage(im_menu[0], 36, 106, Graphics.TOP | Graphics.LEFT);
      g.drawImage(im_menu[0], 36, 148, Graphics.TOP | Graphics.LEFT);
      g.drawImage(im_menu[0], 36, 190, Graphics.TOP | Graphics.LEFT);
      g.drawImage(im_menu[0], 36, 232, Graphics.TOP | Graphics.LEFT);
      g.drawRegion(im_menu[1], 0, 0, 106, 22, Sprite.TRANS_NONE, 73, 119,
        		  Graphics.TOP | Graphics.LEFT);
      g.drawRegion(im_menu[1], 0, 22, 106, 22, Sprite.TRANS_NONE, 73, 161,
    		  Graphics.TOP | Graphics.LEFT);
      g.drawRegion(im_menu[1], 0, 44, 106, 22, Sprite.TRANS_NONE, 73, 203,
    		  Graphics.TOP | Graphics.LEFT);
      g.drawRegion(im_menu[1], 0, 66, 106, 22, Sprite.TRANS_NONE, 73, 245,
    		  Graphics.TOP | Graphics.LEFT);
      g.drawImage(im_menu[2], 50, 118 + menu_item * 42, Graphics.TOP | Graphics.LEFT);
      g.drawImage(im_menu[3], 0, 370, Graphics.TOP | Graphics.LEFT);
      g.drawImage(im_menu[4], 203, 370, Graphics.TOP | Graphics.LEFT);
      break;
    case gm_play:
    	drawPlayScreen(g);
      break;
    case gm_score:
    	// The last score (nOptionData[4]) is drawn at y 160 and the best ([3]) at y 240. A
    	// hundreds digit of 0 is left out and the other two digits move 10 px left: 47 draws 4 and
    	// 7 at x 105 and 125, while 147 draws 1, 4 and 7 at 95, 115 and 135.
    	g.drawImage(im_score[1], 40, 10, Graphics.TOP | Graphics.LEFT);
    	g.drawImage(im_score[0], 0, 370, Graphics.TOP | Graphics.LEFT);
    	g.drawImage(im_score[2], 85, 22, Graphics.TOP | Graphics.LEFT);
    	//Draw score
        g.drawRegion(im_score[3], 0, 0, 84, 27, Sprite.TRANS_NONE, 80,
                     120, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(im_score[3], 0, 27, 84, 27, Sprite.TRANS_NONE, 80,
                     200, Graphics.TOP | Graphics.LEFT);
        int nDigit = CuttheBird.instance.nOptionData[4] / 100;
        int nLeft = 0;
        if(nDigit == 0){
          nLeft = 10;
        }
        if(nDigit != 0){
          g.drawRegion(im_score[4], nDigit * 18, 0, 18, 27, Sprite.TRANS_NONE, 95 - nLeft,
                       160, Graphics.TOP | Graphics.LEFT);
        }
        
        int nRemainder = CuttheBird.instance.nOptionData[4] % 100;
        nDigit = nRemainder / 10;
        g.drawRegion(im_score[4], nDigit * 18, 0, 18, 27, Sprite.TRANS_NONE, 115 - nLeft,
                     160, Graphics.TOP | Graphics.LEFT);
        nRemainder = nRemainder % 10;
        g.drawRegion(im_score[4], nRemainder * 18, 0, 18, 27, Sprite.TRANS_NONE, 135 - nLeft,
                     160, Graphics.TOP | Graphics.LEFT);
        
        nDigit = CuttheBird.instance.nOptionData[3] / 100;
        nLeft = 0;
        if(nDigit == 0){
          nLeft = 10;
        }
        if(nDigit != 0){
          g.drawRegion(im_score[4], nDigit * 18, 0, 18, 27, Sprite.TRANS_NONE, 95 - nLeft,
                       240, Graphics.TOP | Graphics.LEFT);
        }
        nRemainder = CuttheBird.instance.nOptionData[3] % 100;
        nDigit = nRemainder / 10;
        g.drawRegion(im_score[4], nDigit * 18, 0, 18, 27, Sprite.TRANS_NONE, 115 - nLeft,
                     240, Graphics.TOP | Graphics.LEFT);
        nRemainder = nRemainder % 10;
        g.drawRegion(im_score[4], nRemainder * 18, 0, 18, 27, Sprite.TRANS_NONE, 135 - nLeft,
                     240, Graphics.TOP | Graphics.LEFT);
      break;
    case gm_about:
      g.drawImage(im_about[0], 40, 10, Graphics.TOP | Graphics.LEFT);
      g.drawImage(im_about[2], 25, 49, Graphics.TOP | Graphics.LEFT);
      g.drawImage(im_about[1], 85, 22, Graphics.TOP | Graphics.LEFT);
      g.drawImage(im_about[3], 0, 370, Graphics.TOP | Graphics.LEFT);
      g.drawImage(im_about[4], 60, 200, Graphics.TOP | Graphics.LEFT);
      break;
    case gm_option:
        g.drawImage(im_option[0], 40, 10, Graphics.TOP | Graphics.LEFT);
        g.drawImage(im_option[2], 73, 22, Graphics.TOP | Graphics.LEFT);
        g.drawImage(im_option[4], 0, 370, Graphics.TOP | Graphics.LEFT);
        
        //Draw menu items
        g.drawRegion(im_option[1], 0, 0, 139, 25, Sprite.TRANS_NONE, 25, 143,
                Graphics.TOP | Graphics.LEFT);
        g.drawRegion(im_option[1], 0, 25, 139, 25, Sprite.TRANS_NONE, 25, 197,
            Graphics.TOP | Graphics.LEFT);
        g.drawRegion(im_option[1], 0, 50, 139, 25, Sprite.TRANS_NONE, 25, 250,
                Graphics.TOP | Graphics.LEFT);
        g.drawImage(im_option[5], 2, 143 + option_item * 55, Graphics.TOP | Graphics.LEFT);
        
        // Each switch sits 3 px below the top of its row's label.
        int[] yPos = new int[3];
        yPos[0] = 146;
        yPos[1] = 200;
        yPos[2] = 253;
        
        for(int i = 0; i < 3; ++i){
              switch(i){
                case 0:
                  if(m_bEnableMusic){
                      g.drawRegion(im_option[3], 0, 0, 64, 22, Sprite.TRANS_NONE, 175,
                              yPos[i], Graphics.TOP | Graphics.LEFT);
                  }
                  else{
                      g.drawRegion(im_option[3], 0, 22, 64, 22, Sprite.TRANS_NONE, 175,
                              yPos[i], Graphics.TOP | Graphics.LEFT);
                  }
                  break;
                case 1:
                  // The vibration switch reads nOptionData[1]: a value of 0 shows the same on row
                  // as the true flags, and vibration only vibrates while it is 0.
                  if(CuttheBird.instance.nOptionData[i] == 0){
                      g.drawRegion(im_option[3], 0, 0, 64, 22, Sprite.TRANS_NONE, 175,
                              yPos[i], Graphics.TOP | Graphics.LEFT);
                  }
                  else{
                      g.drawRegion(im_option[3], 0, 22, 64, 22, Sprite.TRANS_NONE, 175,
                              yPos[i], Graphics.TOP | Graphics.LEFT);
                  }
                  break;
                case 2:
                  if(m_bEnableSound){
                    g.drawRegion(im_option[3], 0, 0, 64, 22, Sprite.TRANS_NONE, 175,
                            yPos[i], Graphics.TOP | Graphics.LEFT);
                  }
                  else{
                    g.drawRegion(im_option[3], 0, 22, 64, 22, Sprite.TRANS_NONE, 175,
                            yPos[i], Graphics.TOP | Graphics.LEFT);
                  }
                  break;
                default:
                break;
              }
        }
        
        break;
        
    case gm_help:
        g.drawImage(im_help[0], 40, 10, Graphics.TOP | Graphics.LEFT);
        g.drawImage(im_help[1], 58, 16, Graphics.TOP | Graphics.LEFT);
        g.drawImage(im_help[2], 0, 370, Graphics.TOP | Graphics.LEFT);
        g.drawImage(im_help[3], 50, 95, Graphics.TOP | Graphics.LEFT);
        break;
      }
  }
  
  /*---------------------------------------------------------------*/
  void Goto(int next_screen) {
    // prev_screen is the target of the back corner on help, score, about and options, so options
    // opened from the pause menu return to play.
    prev_screen = current_screen;//保存上一场景
    current_screen = next_screen;//改变当前场景
    
    // Leaving the splash cancels the blink timer and drops it.
    if(prev_screen == gm_splash){
      //页面切换完成，移除定时器显示"Prese any key to continue"
      logoTimer.cancel();
      logoTimer = null;	       
    }
    
    //重新加载图片
    freeImageMem();
    loadImageResource();
    
    /*------------------------------*/
    if (current_screen == gm_play && nPlayState == GAME_NOPLAY) {
      // A new game is built only from GAME_NOPLAY, so coming back from options opened in the pause
      // menu resumes the paused game instead.
      nPlayState = GAME_PLAYING;
      gameEngine = new GameEngine();
      comboLabels = new Vector();
      cutLines = new Vector();
      cutBirds = new Vector();
      birdObject = new Vector();
      breakBirds = new Vector();
      
      bRunThread = true;
      m_nSuccessNumber = 0;
      nRunCount = 100;
      // A thread starts only while runThread is null. Leaving a game to the menu nulls it, so each
      // new game starts its own loop.
      if (null == runThread) {
        runThread = new Thread(this);
        runThread.setPriority(Thread.NORM_PRIORITY);
        runThread.start();
      }
      
      // Swaps the menu track for the play track; startBGMusic does nothing while music is off.
      stopBGMusic(SD_BACK_APP);
      startBGMusic(SD_BACK_PLAY);
      
    }
    
    //显示新场景
    repaint();
  }


  protected synchronized void pointerPressed(int x, int y) {
	  // press_screen records which screen the press landed on. pointerReleased on the menu and
	  // options ignores a release whose press began elsewhere, such as the tap that opened them.
	  press_screen = 0;
    switch (current_screen) {
    case gm_menu:
      press_screen = gm_menu;
      // Menu rows are 22 px tall between x 73 and 179; a press outside them keeps the current
      // highlight.
      if(x < 73 || x > 179){
    	  return;
      }
      else if(y > 119 && y < 141){
          menu_item = 0;
      }
      else if(y > 161 && y < 183){
          menu_item = 1;
      }
      else if(y > 203 && y < 225){
    	  menu_item = 2;
      }
      else if(y > 245 && y < 267){
    	  menu_item = 3;
      }
      break;
	case gm_play:
	      if (nPlayState == GAME_PLAYING) {
		        // The bottom-left corner (x < 30, y > 370) is the pause button, and a press there
		        // starts no stroke.
		        if (x < 30 && y > 370) {
		          pauseGame();
		          break;
		        }
		        // The press point becomes the first end of the stroke's next knife segment.
		        gameEngine.m_nCursorXPos = x;
		        gameEngine.m_nCursorYPos = y;
		        m_bKnifeMove = true;
		      }
		      else if(nPlayState == GAME_PAUSE){
		          // With strict bounds, the rows span y 133–154, 184–205 and 236–257; presses in
		          // the gaps between them do nothing.
		          if(x < 73 || x > 174){
		        	  return;
		          }
		          
		          if(y < 132 || y > 258){
		        	  return;
		          }
		    	  if(y > 132 && y < 155){
		    		  pause_item = 0;
		    		  // pauseGame stopped the bomb loop, so resuming restarts it only if a live
		    		  // bomb is still in flight.
		    		  boolean bBombOnScreen = false;
		              for(int i = 0; i < birdObject.size(); i++){
		                  Bird bird = (Bird) birdObject.elementAt(i);
		                  if(bird.m_bBomb && bird.m_bBreak == false){
		                	  bBombOnScreen = true;
		                	  break;
		                  }
		              }
		              if(bBombOnScreen == true){
		                  playSound(SD_DISP_BOMB,1);
		              }
		              nPlayState = GAME_PLAYING;
		    	  }
		          else if(y > 183 && y < 206){
		        	  pause_item = 1;
		

		        	  // nPlayState stays GAME_PAUSE, so the game waits in the background while
		        	  // options show.
		        	  Goto(gm_option);
		          }
		          else if(y > 235 && y < 258){
		        	  pause_item = 2;
		        	  // Quitting asks for confirmation first, with the marker on the right-hand
		        	  // button.
		        	  nPlayState = GAME_EXIT;
		        	  m_bConfSelYes = false;
		          }           
		        }
		        else if(nPlayState == GAME_EXIT){
		            if(y < 212 || y > 233){
		          	  return;
		            }
		            
		            // The left button quits. Goto runs with nPlayState already GAME_NOPLAY, and
		            // clearing bRunThread and runThread makes the game loop end at its next check.
		            if(x > 63 && x < 106){
		            	nPlayState = GAME_NOPLAY;
		            	stopSound(SD_DISP_BOMB);
		                
		                Goto(gm_menu);                	
		                
		                bRunThread = false;
		                runThread = null;
		                
		                gameEngine = null;
		                
		                comboLabels.removeAllElements();
		                cutLines.removeAllElements();
		                cutBirds.removeAllElements();              
		                breakBirds.removeAllElements();
		                birdObject.removeAllElements();                
		                                
		                stopBGMusic(SD_BACK_PLAY);
		                startBGMusic(SD_BACK_APP);
		                System.gc();                      	
		            }
		            else if(x > 148 && x < 191){
		            	// The right button returns to the pause menu.
		            	nPlayState = GAME_PAUSE;
		            }
		        }
		        else if (nPlayState == GAME_OVERBREAK || nPlayState == GAME_OVERBOMB){
		            // On the result screen, the bottom-left corner retries.
		            if(x < 30 && y > 370){
		            	retryGame();
		            }    		  
	      }
		break;
	case gm_option:
		// Marks that this press happened on the options, so the release of the pause menu's tap
		// that opened them does not also flip a switch.
		press_screen = gm_option;
		break;
	case gm_splash:
		break;
	case gm_about:
		break;
	case gm_score:
		break;
	default:
		break;
    }
    repaint();
  }

  protected synchronized void pointerDragged(int x, int y) {
    if (current_screen != gm_play) {
      return;
    }
    // Drags only cut after a press in active play has set m_bKnifeMove.
    if (m_bKnifeMove == false) {
      return;
    }
    // Adds a segment from the last cursor point to the new one. Only that new point is then tested
    // against each uncut bird's box scaled by m_fZoom.
    KnifeLine line = new KnifeLine(gameEngine.m_nCursorXPos, gameEngine.
                                   m_nCursorYPos, x, y);
    cutLines.addElement(line);
    gameEngine.m_nCursorXPos = x;
    gameEngine.m_nCursorYPos = y;
    for (int i = 0; i < birdObject.size(); i++) {
      Bird bird = (Bird) birdObject.elementAt(i);
      if (bird != null && !bird.m_bCut) {
        if (gameEngine.m_nCursorXPos >= bird.m_nXPos &&
            gameEngine.m_nCursorXPos <= bird.m_nXPos + bird.m_birdImage.getWidth()  * bird.m_fZoom
            &&
            gameEngine.m_nCursorYPos >= bird.m_nYPos &&
            gameEngine.m_nCursorYPos <= bird.m_nYPos + bird.m_birdImage.getHeight() * bird.m_fZoom) {
          // Marking the bird cut first keeps later drag points from hitting it again.
          bird.m_bCut = true;
          if (!bird.m_bBomb) {
        	playSound(SD_CUT_BIRD,0);
            m_nSuccessNumber++;
            // The cut is stamped with the tick count, so the tick can tell how old the stroke's
            // first cut is.
            CutBird cbird = new CutBird(iCount,gameEngine.m_nCursorXPos, gameEngine.m_nCursorYPos);
            cutBirds.addElement(cbird);
            // The best score in nOptionData[3] is only updated when the game ends, so the
            // difference is exactly 1 once per game: on the cut that beats the previous best, if
            // no combo bonus passed it first (run() plays the sound then).
            int nAdd = m_nSuccessNumber - CuttheBird.instance.nOptionData[3];
            if(nAdd == 1){
            	playSound(SD_UPGRADE_SCORE,0);
            }
          }
          else {
            // Cutting a bomb starts the fire ending and empties birdObject, so the loop stops
            // right after this bird; nOptionData[4] keeps the score for the score screen.
            nPlayState = GAME_OVERINGBOMB;
            stopSound(SD_DISP_BOMB);
            stopBGMusic(SD_BACK_PLAY);
            cutLines.removeAllElements();
            comboLabels.removeAllElements();
            birdObject.removeAllElements();              
            CuttheBird.instance.nOptionData[4] = this.m_nSuccessNumber;
          }
        }
      }
    }
  }

  protected synchronized void pointerReleased(int x, int y) {
    switch (current_screen) {      
	case gm_play:
	      if(nPlayState == GAME_PLAYING){
		        // The release point is handled as a last drag, so a tap with no movement can still
		        // cut; then the stroke's cut list is dropped.
		        pointerDragged(x, y);
		        cutBirds.removeAllElements();
		
		        if (m_bKnifeMove == true) {
		          // Parks the cursor outside the screen until the next press.
		          gameEngine.m_nCursorXPos = 1000;
		          gameEngine.m_nCursorYPos = 1000;
		          m_bKnifeMove = false;
		        }        	      
	      }
		break;
	case gm_splash:
	      // Any release on the splash leads to the sound prompt.
	      Goto(gm_sound);
		break;
	case gm_menu:
      // Only releases whose press also began on the menu act here.
      if(press_screen != gm_menu){
    	  break;
      }
      else if(x < 30 && y > 370){ //退出
          // The bottom-left corner quits the application.
          CuttheBird.quitApp();
          return;
      }
      
      // The bottom-right corner opens help; since y > 370 lies below every row, nothing further
      // matches.
      if(x > 210 && y > 370){
    	  Goto(gm_help);
      }
      
      // Rows share the press handler's bounds, so the release picks the row and opens its screen.
      if(x < 73 || x > 179){
    	  break;
      }
      
      else if(y > 119 && y < 141){
          menu_item = 0;                	  
          //选择事件
          Goto(gm_play);
      }
      else if(y > 161 && y < 183){
          menu_item = 1;
          //选择事件
          Goto(gm_option);
      }
      else if(y > 203 && y < 225){
        menu_item = 2;
        //选择事件
        Goto(gm_score);
      }
      else if(y > 245 && y < 267){
        menu_item = 3;
      	Goto(gm_about);
      }        
		break;
	case gm_about:
	case gm_score:

    case gm_help:
        // Score, about and help share one back corner, which returns to prev_screen.
        if(x < 30 && y > 370){
        	Goto(prev_screen);
        }    	
		break;
	case gm_option:
        if(press_screen != gm_option){
        	break;
        }
        // For options opened from the pause menu, prev_screen is gm_play, so the paused game shows
        // again.
        if(x < 30 && y > 370){
        	Goto(prev_screen);
        }
        if(y < 143 || y > 275){
        	break;
        }
        
        // Rows run y 143–167 for music, 198–221 for vibration and 251–275 for sound; taps between
        // them do nothing.
        if(y < 168){
			option_item = 0;
			m_bEnableMusic = !m_bEnableMusic ;
			
			int nType = 0;
			// The track toggled is the menu one before a game exists and the play one during a
			// game.
			if(nPlayState == GAME_NOPLAY){
				nType = SD_BACK_APP;
			}
			else{
				nType = SD_BACK_PLAY;
			}
			
			if(!m_bEnableMusic){
			  //关闭，立即关闭声音
			  stopBGMusic(nType);
			}
			else{
			  startBGMusic(nType);
			}                	
        }
		else if(y > 197 && y < 222){
			option_item = 1;
            // Bitwise NOT flips 0 to -1 and -1 to 0, the on and off values used for the stored
            // switches.
            CuttheBird.instance.nOptionData[option_item] = ~CuttheBird.instance.nOptionData[option_item] ;
		}
		else if (y > 250) {
			option_item = 2;
			m_bEnableSound = !m_bEnableSound;
			if(!m_bEnableSound){
	             stopSound(SD_DISP_BOMB);
			}
			else{
				// birdObject is null until the first game, so the bomb check is skipped in options
				// opened from the main menu.
				if(birdObject !=null) {
					boolean bBombOnScreen = false;
		              for(int i = 0; i < birdObject.size(); i++){
		                  Bird bird = (Bird) birdObject.elementAt(i);
		                  if(bird.m_bBomb && bird.m_bBreak == false){
		                	  bBombOnScreen = true;
		                	  break;
		                  }
		              }
		              if(bBombOnScreen == true){
		                  playSound(SD_DISP_BOMB,1);
		              }
				}
			}  
		}
		break;
	case gm_sound:
	      // The left button turns music and effects on, and the right turns them off. A tap in the
	      // button band outside both keeps the flags but still moves on to the menu.
	      if(y >= 212 && y <= 233){        
	          if(x > 63 && x < 106){
	        	  m_bEnableSoundAll = true;
	        	  m_bEnableSound = true;
	        	  m_bEnableMusic = true;
	          }
	          else if(x > 148 && x < 191){
	        	  m_bEnableSoundAll = false;
	        	  m_bEnableSound = false;
	        	  m_bEnableMusic = false;
	          } 
	          //重新开始播放
	          startBGMusic(SD_BACK_APP);
	          // The menu track started just above respects the music flag, so after the right
	          // button the menu stays silent.
	          Goto(gm_menu);
	      }
		break;
	default:
		break;
    }
    repaint();
  }

  /*-----释放不用内存--------*/
  public void freeImageMem() {
    // Drops these screen image arrays, keeping the shared background, then requests a collection.
    im_splash = null;
    im_menu = null;
    im_option = null;
    im_help = null;
    im_confirm = null;
    im_pause = null;
    im_play = null;
    im_result = null;
    im_score = null;
    im_about = null;
    System.gc();
  }
  
  public void freeSoundMem(){
	  //写入声音开关状态
	  try{
		  // Switches are stored as 0 for on and -1 for off.
		  if(m_bEnableMusic){
		   CuttheBird.instance.nOptionData[0] = 0 ;
		  }
		  else{
			  CuttheBird.instance.nOptionData[0] = -1;
		  }
		  
		  if(m_bEnableSound){
			  CuttheBird.instance.nOptionData[2] = 0 ;           	  
		  }
		  else{
		   CuttheBird.instance.nOptionData[2] = -1;
		  }    		  
	          
		    // Each player is stopped and released; an error while closing one is ignored, so the
		    // rest are still released.
		    for (int i = 0; i < 9; i++) {
		      if (snd[i] != null) {
		        snd[i].stopSound();
		        try {
		          snd[i].mPlayer.deallocate();
		          snd[i].mPlayer.close();
		        }
		        catch (Exception e) {
		        }
		        snd[i].mPlayer = null;
		        snd[i] = null;
		      }
		    }
		    // After this, snd is null, so startBGMusic, stopBGMusic, playSound and stopSound must
		    // not be called again.
		    snd = null;
	  }
	  catch(Exception e){
    	
      }
  } 
	    
  void startBGMusic(int nType){
		// Does nothing while music is off; otherwise the track is stopped before it is started
		// again.
		if(m_bEnableMusic){
		  stopBGMusic(nType);
		  snd[nType].startSound(nType, 1, false);
		}
  }
  
  void stopBGMusic(int nType){
	// Skips a slot that is null, as stopSound does.
	if (null != snd[nType]) {
      snd[nType].stopSound();
    }
  }  
  
  public void playSound(int nType,int nTimes){
	// Vibrates for 150 ms whether or not effects are on, since vibration has its own switch.
	vibration(150);
	if(m_bEnableSound){
	   snd[nType].startSound(nType, nTimes, true);
	}
	  
  }
  
  void stopSound(int nType) {
    if (null != snd[nType]) {
      snd[nType].stopSound();
    }
  }  

  /*----------------------------timer----------------------*/
  public void Tick() {
    // 如果在提示界面
    if (bShowKeyImage) {
      // Runs on the Timer's thread without the canvas lock; it only flips the flag paint reads and
      // asks for a repaint.
      bShowKeyImage = false;
    }
    else {
      bShowKeyImage = true;
    }
    repaint();
    System.gc();
  }
  
  public void vibration(int delta){
	  // A nonzero nOptionData[1] turns vibration off; Display.vibrate takes the duration in
	  // milliseconds.
	  if (CuttheBird.instance.nOptionData[1] != 0) {
          return;
	  }  
	  Display.getDisplay(CuttheBird.instance).vibrate(delta);
  }
  /**
   * 定时器，用来显示是否按过任意键
   */
  static class PressKeyWatch extends TimerTask {
	/**
	 * The class is static, so it holds its canvas explicitly; each timer run forwards to Tick.
	 */
	private final CuttheBirdCanvas canvas;

	PressKeyWatch(CuttheBirdCanvas canvas){
      this.canvas = canvas;
    }

    public void run() {
      canvas.Tick();
    }
 }  
  
  /**
   * Stays false until jbInit sets it; paint and run both check it.
   */
  boolean bPlay = false;    
}
