/*
 * Runs a MIDP game canvas for a small arcade game whose state lives in the shared Cupidos object.
 * run() loops until game.stopped is true, and each pass draws, polls keys and sleeps for
 * game.frameDelay milliseconds. Two integers steer it: game.gameState walks the load and splash
 * steps (0, then 100 to 102, then 1 to 4) and becomes 1000 during play, while game.screen picks
 * the splash (0), menu (1), play start (2) or one of three text screens (3 to 5). Before play,
 * initSplash and initSprites build every sprite, the number layers and a layer manager whose view
 * is a 176-pixel square around the screen centre. During play, per-frame counters on game
 * (readyCounter, timeTicks, coupleCounter, gameOverCounter) sequence the ready message, timer,
 * level-up animation and game over, while helper methods move the arrow and heart and rewrite
 * digit tiles.
 */
package rallarel;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.MediaException;

import unnamed.WRAPPER;

/** GameScreen is a GameCanvas that RallaRel uses to perform painting,
 * key polling. Most of the game logics should be defined inside run(). */
public final class GameScreen extends GameCanvas implements Runnable
{
	/** a reference to the game object */
	private final Cupidos game;

	/** Constructor initialize GameScreen object
	 * @param parent the owner of the instance */
	public GameScreen(final Cupidos parent)
	{
		// Passing true suppresses key events for the game keys, so play relies on polling
		// getKeyStates(); other keys still reach keyPressed.
		super(true);
		// Every method here reads and writes fields of this shared game object rather than fields
		// of its own.
		game = parent;
	}

	/** initSplash() defines the initial graphics contents (graphics layers,
	 * layer manager, sprites, and tiles). It is called once, at the beggining
	 * of cupido's arrows splash screen.
	 * 
	 * @param g, the graphics of current canvas */
	private void initSplash(final Graphics g)
	{
		Font font = Font.getFont(
				Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		
		/** define sprites, layer manager, and layers */
		try
		{
			// The images load from the root of the application's resources; an IOException ends
			// the try block and is dropped.
			game.logoSprite = new Sprite(Image.createImage("/xing.png"));
			game.promoSprite = new Sprite(Image.createImage("/promo.png"));
			game.presentsSprite = new Sprite(Image.createImage("/presents.png"));
			// A reference pixel at the middle of each image makes setRefPixelPosition place the
			// image's centre, not its top-left corner, at the given point.
			game.logoSprite.defineReferencePixel(
					game.logoSprite.getWidth()/2, game.logoSprite.getHeight()/2);
			game.promoSprite.defineReferencePixel(
					game.promoSprite.getWidth()/2, game.promoSprite.getHeight()/2);
			game.presentsSprite.defineReferencePixel(
					game.presentsSprite.getWidth()/2, game.presentsSprite.getHeight()/2);
			// Logo and promotion share the screen centre; the presents caption sits 40 pixels
			// lower, under the logo.
			game.logoSprite.setRefPixelPosition(game.centerX, game.centerY);
			game.promoSprite.setRefPixelPosition(game.centerX, game.centerY);
			game.presentsSprite.setRefPixelPosition(game.centerX, game.centerY + 40);
			// All three start hidden; the logo and promotion steps of run() show them in turn.
			game.logoSprite.setVisible(false);
			game.promoSprite.setVisible(false);
			game.presentsSprite.setVisible(false);
			// The layer manager is created here, so initSplash has to run before initSprites,
			// which appends to it. LayerManager draws lower indices on top, so these three splash
			// sprites cover the background appended after them.
			game.layerManager = new LayerManager();
			game.layerManager.append(game.logoSprite);
			game.layerManager.append(game.promoSprite);
			game.layerManager.append(game.presentsSprite);
			// initBackground positions its layer from game.centerX and game.centerY, so the centre
			// must already be set when this runs.
			initBackground();
			game.layerManager.append(game.background);
		} catch( IOException e ) { }
	}

	/** initSprites() initializes sprites in cupids arrows, creates number
	 * layers and append sprites + layers to the main layer manager */
	private void initSprites()
	{
		try
		{
			/** defines main bg */
			game.frameSprite = new Sprite(Image.createImage("/frame.png"));
			// Every sprite in this method gets a centred reference pixel, so each position below
			// is the sprite's centre, given relative to game.centerX and game.centerY.
			game.frameSprite.defineReferencePixel(
					game.frameSprite.getWidth()/2, game.frameSprite.getHeight()/2);
			game.frameSprite.setRefPixelPosition(game.centerX, game.centerY);
			game.frameSprite.setVisible(false);
			
			/** defines messages */
			game.gameOverSprite = new Sprite(Image.createImage("/game.png"));
			game.gameOverSprite.defineReferencePixel(
					game.gameOverSprite.getWidth()/2, game.gameOverSprite.getHeight()/2);
			// The three messages share one spot 30 pixels left of centre, the column cupid and the
			// arrow start in; the number layers sit to the right, from centerX + 41 on.
			game.gameOverSprite.setRefPixelPosition(game.centerX - 30, game.centerY);
			game.gameOverSprite.setVisible(false);
			game.levelSprite = new Sprite(Image.createImage("/level.png"));
			game.levelSprite.defineReferencePixel(
					game.levelSprite.getWidth()/2, game.levelSprite.getHeight()/2);
			game.levelSprite.setRefPixelPosition(game.centerX - 30, game.centerY);
			game.levelSprite.setVisible(false);
			game.readySprite = new Sprite(Image.createImage("/ready.png"));
			game.readySprite.defineReferencePixel(
					game.readySprite.getWidth()/2, game.readySprite.getHeight()/2);
			game.readySprite.setRefPixelPosition(game.centerX - 30, game.centerY);
			game.readySprite.setVisible(false);

			/** defines couple */
			game.boySprite = new Sprite(Image.createImage("/bart.png"), 25, 38);
			// For a framed sprite getWidth() and getHeight() return one frame's size (25 by 38
			// here), so the reference pixel is the middle of a frame, not of the whole strip.
			game.boySprite.defineReferencePixel(
					game.boySprite.getWidth()/2, game.boySprite.getHeight()/2);
			// Boy and girl start 95 pixels apart on one row; animateCouple walks them toward each
			// other and puts them back on these same points.
			game.boySprite.setRefPixelPosition(game.centerX - 80, game.centerY - 50);
			game.boySprite.setVisible(false);
			game.girlSprite = new Sprite(Image.createImage("/girl.png"), 32, 40);
			game.girlSprite.defineReferencePixel(
					game.girlSprite.getWidth()/2, game.girlSprite.getHeight()/2);
			game.girlSprite.setRefPixelPosition(game.centerX + 15, game.centerY - 50);
			game.girlSprite.setVisible(false);
			game.hugSprite = new Sprite(Image.createImage("/hug.png"), 40, 42);
			game.hugSprite.defineReferencePixel(
					game.hugSprite.getWidth()/2, game.hugSprite.getHeight()/2);
			game.hugSprite.setRefPixelPosition(game.centerX - 30, game.centerY - 50);
			game.hugSprite.setVisible(false);

			/** defines hearts */
			game.heartSprite = new Sprite(Image.createImage("/heart.png"), 12, 12);
			game.heartSprite.defineReferencePixel(
					game.heartSprite.getWidth()/2, game.heartSprite.getHeight()/2);
			// Unlike the other sprites, the heart is not hidden here.
			game.heartSprite.setRefPixelPosition(game.centerX - 30, game.centerY - 50);

			/** defines apple */
			game.appleSprite = new Sprite(Image.createImage("/apple.png"));
			game.appleSprite.defineReferencePixel(
					game.appleSprite.getWidth()/2, game.appleSprite.getHeight()/2);
			// The apple starts 85 pixels left of centre; the in-game block slides it right by 2
			// pixels per frame and returns it here.
			game.appleSprite.setRefPixelPosition(game.centerX - 85, game.centerY);
			game.appleSprite.setVisible(false);

			/** defines balls */
			game.ballOneSprite = new Sprite(Image.createImage("/ball.png"));
			game.ballOneSprite.defineReferencePixel(
					game.ballOneSprite.getWidth()/2, game.ballOneSprite.getHeight()/2);
			// Both balls sit in cupid's column, 20 pixels above and below centre; activation in
			// run() puts them back on these points.
			game.ballOneSprite.setRefPixelPosition(game.centerX - 30, game.centerY - 20);
			game.ballOneSprite.setVisible(false);
			game.ballTwoSprite = new Sprite(Image.createImage("/ball.png"));
			game.ballTwoSprite.defineReferencePixel(
					game.ballTwoSprite.getWidth()/2, game.ballTwoSprite.getHeight()/2);
			game.ballTwoSprite.setRefPixelPosition(game.centerX - 30, game.centerY + 20);
			game.ballTwoSprite.setVisible(false);

			/** defines arrow */
			game.arrowSprite = new Sprite(Image.createImage("/arrow.png"), 12, 20);
			game.arrowSprite.defineReferencePixel(
					game.arrowSprite.getWidth()/2, game.arrowSprite.getHeight()/2);
			// Arrow and cupid share a starting point 60 pixels below centre, to which the arrow
			// returns after each shot; TRANS_MIRROR matches aim 1, the value play starts with.
			game.arrowSprite.setRefPixelPosition(game.centerX - 30, game.centerY + 60);
			game.arrowSprite.setTransform(Sprite.TRANS_MIRROR);
			game.arrowSprite.setVisible(false);

			/** defines cupid */
			game.cupidSprite = new Sprite(Image.createImage("/cupid.png"), 40, 40);
			game.cupidSprite.defineReferencePixel(
					game.cupidSprite.getWidth()/2, game.cupidSprite.getHeight()/2);
			game.cupidSprite.setRefPixelPosition(game.centerX - 30, game.centerY + 60);
			game.cupidSprite.setTransform(Sprite.TRANS_MIRROR);

			/** create number layers */
			initNumberLayers();

		} catch (IOException e) { }

		/** append sprites to the main layer manager */
		game.layerManager.append(game.frameSprite);
		// Append order sets depth: the frame comes first here and so is drawn over the number
		// layers and sprites after it. Sprite collisions against the frame are pixel-level, so
		// only its opaque pixels act as walls.
		game.layerManager.append(game.timerLayer);
		game.layerManager.append(game.highScoreLayer);
		game.layerManager.append(game.scoreLayer);
		game.layerManager.append(game.levelLayer);
		game.layerManager.append(game.arrowLayer);
		game.layerManager.append(game.readySprite);
		game.layerManager.append(game.gameOverSprite);
		game.layerManager.append(game.levelSprite);
		game.layerManager.append(game.heartSprite);
		game.layerManager.append(game.boySprite);
		game.layerManager.append(game.girlSprite);
		game.layerManager.append(game.hugSprite); 
		game.layerManager.append(game.cupidSprite);
		game.layerManager.append(game.arrowSprite);
		game.layerManager.append(game.appleSprite);
		game.layerManager.append(game.ballOneSprite);
		game.layerManager.append(game.ballTwoSprite);
		
		/** Sets window on the canvas area to be rendered with paint() method */
		game.layerManager.setViewWindow(game.centerX - 88, game.centerY - 88,
				 			  176, 176);
	}

	/** run() method is invoked by rallarel to run the screen thread
	 * inside run(), rallarel paint to graphics canvas, polls the keyboard,
	 * then repaint the screen at a particular frames per second rate */
	public final void run()
	{
		// One pass is one frame: draw for the current state, flush, poll keys, then sleep at the
		// end of the body. The loop ends only when game.stopped is true.
		while( game.stopped != true )
		{
			/** trigger graphics operation */
			Graphics g = getGraphics();

			// This block covers every state below 1000: loading, splash, menu, play setup and the
			// text screens, plus their key handling; play itself is the gameState == 1000 block
			// further down.
			if( game.gameState < 1000 )
			{
				g = getGraphics();

				/******************** initialize graphics for splash scren **/
				if( game.gameState < 100 && game.gameState > 0 )
				{
					/** clear screen */
					g.setColor(0x202025); //update according to bg color
					// States 1 to 99 include the splash steps and gameState 4, which the menu and
					// text screens keep, so those screens also get a fresh background each frame;
					// states 0 and 100 to 102 skip this clear.
					g.fillRect(0, 0, getWidth(), getHeight());
	
					/** draw canvas area */
					g.setColor(0x1f205d); //update according to splash bg color
					g.fillRect(game.centerX - 88, game.centerY - 88,
								   			 176, 176);
				}
	
				/** draw splash screen contents */
				if( game.screen > 0 )
					game.layerManager.paint(g, game.centerX - 88, game.centerY - 88);
			
			/** loading and splash sequence */
			if( game.screen == 0 )
			{
				/** fullscreen */
				if( game.gameState == 0 )
				{
					// Full-screen mode can change getWidth() and getHeight(), so the centre is
					// computed only after this call.
					this.setFullScreenMode(true);
	
					/** set aside some waiting time to load components */
					try {
						// currentThread() just returns the running thread; Thread.sleep is static
						// and pauses the caller either way.
						Thread.currentThread(); //thread which runs this code
						Thread.sleep(1); 
					} catch(Exception e) {}
		
					// First centre estimate from this canvas; step 102 replaces it.
					game.centerX = this.getWidth()  / 2;
					game.centerY = this.getHeight() / 2;
					
					// Jumping to 100 shows the loading text. The increment just below runs in this
					// same frame, so the frame ends at 101, and the next frame reaches 102 and
					// loads resources.
					game.gameState = 100;
					// Start of the load timing that decides game.frameDelay at step 102.
					Cupidos.setStartTime(game, System.currentTimeMillis()); //get starting time
				}
		
				/** initialize images */
				if( game.gameState > 99 )
				{
					// Advances 100 to 101 to 102, one step per frame; at 102 the block below sets
					// the state to 1, so this counting stops.
					game.gameState++;
				}
	
				if( game.gameState == 102 )
				{
					// The center is read again from game.gameLoop, and initSplash and initSprites
					// position everything relative to this value.
					game.centerX = game.gameLoop.getWidth()  / 2;
					game.centerY = game.gameLoop.getHeight() / 2;
		
					// initSplash creates the layer manager that initSprites appends to, so this
					// order is required; both also rely on the centre just recomputed.
					initSplash(g);
					initSprites();
					game.loadMusic();
					Cupidos.setLastTime(game, System.currentTimeMillis()); //get ending time
		
					// Elapsed time covers everything from state 0 to the end of loading, including
					// the frames shown in between.
					Cupidos.setElapsedTime(game, Cupidos.getLastTime(game) - Cupidos.getStartTime(game));
		
					// Example: if loading ends 600 ms after the start, frames sleep 80 ms, about
					// 12 per second, so a 15-frame splash step lasts about 1.2 s; at 1500 ms
					// frames sleep 1 ms. This delay holds for every later frame, play included.
					if( Cupidos.getElapsedTime(game) <= 1000 )
						game.frameDelay = 80;   //delay 80 milliseconds=slowly splash scr
					
					if( Cupidos.getElapsedTime(game) > 1000 )
						game.frameDelay = 1;    //delay 1 millisecond otherwise
					
					// State 1 is handled later in this same frame by the logo block, so the logo
					// shows at once.
					game.gameState = 1;
				}
		
				/** logo splash */
				if( game.gameState == 1 )
				{
					game.logoSprite.setVisible(true);
					// splashCounter counts the frames of the current splash step and is reset to 0
					// when each step ends.
					game.splashCounter++;
		
					// With an 80 ms frame delay the caption appears about 0.8 s in, and both
					// sprites hide at frame 15, about 1.2 s.
					if( game.splashCounter == 10 )
						game.presentsSprite.setVisible(true);
		
					if( game.splashCounter == 15 )
					{
						game.splashCounter = 0;
						game.logoSprite.setVisible(false);
						game.presentsSprite.setVisible(false);
						game.gameState = 2;
					}
				}
		
				/** promotion splash */
				if( game.gameState == 2 )
				{
					// This 128-pixel square is drawn straight to the screen; the promotion sprite
					// lands on top of it because the layer manager is painted later in the frame
					// by the splash repaint block.
					g.setColor(0x21418c);
					g.fillRect(game.centerX - 64, game.centerY - 64, 128, 128);
					game.promoSprite.setVisible(true);
					game.splashCounter++;

					if( game.splashCounter == 15 )
					{
						game.splashCounter = 0;
						game.promoSprite.setVisible(false);
						game.gameState = 3;
					}
				}
		
				/** remove splash */
				if( game.gameState == 3 )
				{
					// Logo and caption leave the layer manager for good, while the promotion
					// sprite stays in it, hidden. After a game over, the splash restarts at step 2
					// and reaches this step again.
					if(game.logoSprite != null) game.layerManager.remove(game.logoSprite);
					if(game.presentsSprite != null) game.layerManager.remove(game.presentsSprite);
					game.gameState = 4;
				}
				
				/** loading done */
				if( game.gameState == 4 )
					game.screen = 1;
			}
			
			/** intro screen */
			if( game.screen == 1 )
			{
				// Menu lines sit 16 pixels apart from centerY - 37 down to centerY + 43; menuItem
				// 2 to 7 picks the line drawn with the > < markers.
				g.setColor(0xfcf41f);
				g.drawString( "CUPIDO'S ARROWS", game.centerX, game.centerY - 66,
						Graphics.HCENTER | Graphics.TOP);
				g.setColor(0x1c199c);
				
				if( game.menuItem == 2 ) {
				g.drawString( "> Play Game <", game.centerX, game.centerY - 37,
						Graphics.HCENTER | Graphics.TOP); }
				else {
				g.drawString( "Play Game", game.centerX, game.centerY - 37,
						Graphics.HCENTER | Graphics.TOP); }
				
				if( game.menuItem == 3 )
				{
					// A sound value of 2 means on; any other value is shown as off. The FIRE
					// handler keeps the value toggling between 1 and 2.
					if( game.sound == 2 ) {
					g.drawString( "> Sound ON <", game.centerX, game.centerY - 21,
							Graphics.HCENTER | Graphics.TOP); }
					else {
					g.drawString( "> Sound OFF <", game.centerX, game.centerY - 21,
							Graphics.HCENTER | Graphics.TOP); }
				}
				else
				{
					if( game.sound == 2 ) {
					g.drawString( "Sound ON", game.centerX, game.centerY - 21,
							Graphics.HCENTER | Graphics.TOP); }
					else {
					g.drawString( "Sound OFF", game.centerX, game.centerY - 21,
							Graphics.HCENTER | Graphics.TOP); }
				}
				
				if( game.menuItem == 4 ) {
				g.drawString( "> How to Play <", game.centerX, game.centerY - 5,
						Graphics.HCENTER | Graphics.TOP); }
				else {
				g.drawString( "How to Play", game.centerX, game.centerY - 5,
						Graphics.HCENTER | Graphics.TOP); }
				
				if( game.menuItem == 5 ) {
				g.drawString( "> Control Keys <", game.centerX, game.centerY + 11,
						Graphics.HCENTER | Graphics.TOP); }
				else {
				g.drawString( "Control Keys", game.centerX, game.centerY + 11,
						Graphics.HCENTER | Graphics.TOP); }
				
				if( game.menuItem == 6 ) {
				g.drawString( "> About <", game.centerX, game.centerY + 27,
						Graphics.HCENTER | Graphics.TOP); }
				else {
				g.drawString( "About", game.centerX, game.centerY + 27,
						Graphics.HCENTER | Graphics.TOP); }
				
				if( game.menuItem == 7 ) {
				g.drawString( "> Exit <", game.centerX, game.centerY + 43,
						Graphics.HCENTER | Graphics.TOP); }
				else {
				g.drawString( "Exit", game.centerX, game.centerY + 43,
						Graphics.HCENTER | Graphics.TOP); }
			}

			/** play game */
			if( game.screen == 2 && game.gameState == 4 )
			{
				// Setup runs only when the menu has set screen 2 while gameState is 4, and it ends
				// by setting gameState to 1000, so it runs once per game.
				if( game.sound == 2 ) try { game.gameMusic.start(); }
				catch (MediaException e) { }
		
				/** reset variables */
				game.score = 0;
				// Each update call rewrites digit tiles; a score of 0 shows as tile 10 in every
				// written cell.
				updateScore();
				updateHighScore();

				// timeLeft drops by one every 25 frames, counted by timeTicks in the in-game
				// block.
				game.timeLeft = 90;
				updateTimer();

				// updateArrowCount shows two digits, which is why moveArrow caps arrows at 99.
				game.arrows = 20;  //number of maximum arrows is 99
				updateArrowCount();
		
				game.level = 1;
				updateLevel();
		
				game.readyCounter = 0;    //trigger for game ready sprite
				game.gameOverCounter = 0;    //trigger for game over sprite
				game.cupidAim = 1;    //cupid frame
                game.arrowState = 0;    //trigger for arrow moving
				game.arrowDirection = 1;    //arrow frame to create simulation of ricochet
				game.coupleCounter = 0;    //trigger for couple sprites animation
				game.heartMovingRight = true; //heart trajectory goes to right
				game.ballOneMovingRight = true; //ball one trajectory goes to right
				game.ballTwoMovingRight = true; //ball two trajectory goes to right								
				game.appleState = 0;    //trigger for apple sprite
				game.ballOneState = 0;    //trigger for ball one sprite
				game.ballTwoState = 0;    //trigger for ball two sprite
				game.arrowHit = false; //arrow hit a heart or an apple
				// timeTicks counts frames toward the next timer step; a levelUpState of 0 means no
				// level-up animation is pending.
				game.timeTicks = 0;
				game.levelUpState = 0;
				
				/** reset sprites */
				game.gameOverSprite.setVisible(false);
				game.levelSprite.setVisible(false);
				game.readySprite.setVisible(false);
				// Positions are reset because a game can end mid-animation, for example with the
				// couple part-way through their walk or the apple mid-slide.
				game.boySprite.setRefPixelPosition(game.centerX - 80, game.centerY - 50);
				game.boySprite.setVisible(false);
				game.girlSprite.setRefPixelPosition(game.centerX + 15, game.centerY - 50);
				game.girlSprite.setVisible(false);
				game.hugSprite.setVisible(false);
				game.appleSprite.setRefPixelPosition(game.centerX - 85, game.centerY);
				game.appleSprite.setVisible(false);
				game.ballOneSprite.setVisible(false);
				game.ballTwoSprite.setVisible(false);
				// Arrow and cupid go back to aim 1 (mirrored, frame 0), matching cupidAim reset to
				// 1 above.
				game.arrowSprite.setRefPixelPosition(game.centerX - 30, game.centerY + 60);
				game.arrowSprite.setTransform(Sprite.TRANS_MIRROR);
				game.arrowSprite.setVisible(false);
				game.arrowSprite.setFrame(0); //reset arrow frame
				game.cupidSprite.setRefPixelPosition(game.centerX - 30, game.centerY + 60);
				game.cupidSprite.setTransform(Sprite.TRANS_MIRROR);
				game.cupidSprite.setFrame(0); //reset cupid frame
				
				/** hide splash background */
				game.background.setVisible(false);
				
				/** make game layers and sprites appear on screen */
				game.frameSprite.setVisible(true);
				// At the start only the heart is a target; ball one joins from level 2 and ball
				// two from level 3.
				game.heartSprite.setVisible(true);

				/** update variable to draw or update game contents */
				game.gameState = 1000;
			}

			/** how to play screen */
			if( game.screen == 3 )
			{
				// Help lines sit 16 pixels apart; the FIRE prompt is served by the input block for
				// screens 3 to 5.
				g.setColor(0x1c199c);
				g.drawString( "Shoot the heart,", game.centerX, game.centerY - 71,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString( "& get 10 points.", game.centerX, game.centerY - 55,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString( "Shoot the apple,", game.centerX, game.centerY - 39,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString( "& get more arrows.", game.centerX, game.centerY - 23,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString( "Go to Next Level", game.centerX, game.centerY - 7,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString( "every 250 points.", game.centerX, game.centerY + 9,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString( "Time is limited. ", game.centerX, game.centerY + 25,
						Graphics.HCENTER | Graphics.TOP);
				g.setColor(0xfcf41f);
				g.drawString( ">Press FIRE to Menu<", game.centerX, game.centerY + 50,
						Graphics.HCENTER | Graphics.TOP);
			}
			
			/** about screen */
			if( game.screen == 4 )
			{
				// Credits screen; every line is a fixed offset from the centre.
				g.setColor(0x1c199c);
				g.drawString( " Presented by :", game.centerX, game.centerY - 58,
						Graphics.HCENTER | Graphics.TOP);
				g.setColor(0xfcf41f);
				g.drawString( "Bluefin Games", game.centerX, game.centerY - 28,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString( "and", game.centerX, game.centerY - 13,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString( "Redwood Studio", game.centerX, game.centerY + 2,
						Graphics.HCENTER | Graphics.TOP);
				g.setColor(0x1c199c);
				g.drawString( ">Press FIRE to Menu<", game.centerX, game.centerY + 32,
						Graphics.HCENTER | Graphics.TOP);
			}
			
			/** controls screen */
			if( game.screen == 5 )
			{
				// Controls text uses the same 16-pixel spacing as the help screen.
				g.setColor(0x1c199c);
				g.drawString( "Use LEFT(4) or", game.centerX, game.centerY - 71,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString( "RIGHT(6) to", game.centerX, game.centerY - 55,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString( "aim your arrow.", game.centerX, game.centerY - 39,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString( "Use Fire(5) to", game.centerX, game.centerY - 23,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString( "release the arrow.", game.centerX, game.centerY - 7,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString( "In Game, press C", game.centerX, game.centerY + 9,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString( "to Exit to Menu.", game.centerX, game.centerY + 25,
						Graphics.HCENTER | Graphics.TOP);
				g.setColor(0xfcf41f);
				g.drawString( ">Press FIRE to Menu<", game.centerX, game.centerY + 50,
						Graphics.HCENTER | Graphics.TOP);
			}

			/** make splash content re-appear */
			if( game.gameState > 0 && game.gameState < 100 )
			{
				// The view window is set again in every frame of states 1 to 99. Painting here
				// happens only on screen 0, because the menu and text screens were already painted
				// near the top of the loop.
				game.layerManager.setViewWindow(game.centerX - 88, game.centerY - 88,
						176, 176);
				if( game.screen == 0 )
					game.layerManager.paint(g, game.centerX - 88, game.centerY - 88);
			}
			
			/** loading screen */
			if( game.gameState >= 100 && game.gameState <= 102 )
			{
				// In the frame where the loading text shows, neither the clear nor the layer paint
				// runs, so this text is the only output; it sits at a fixed corner.
				g.drawString("Loading ...", 10, 10,
						Graphics.LEFT | Graphics.TOP);
			}

			/** rendered graphics is displayed on the screen */
			flushGraphics();

			/******************************************** get player input **/
			int keyStates = getKeyStates();

			/** get player input from main menu */
			if( game.screen == 1 )
			{
				// Each accepted item sets keyDelay to 1 before the ifs after it are tested, which
				// stops one press from running several items. For example, choosing Play sets
				// menuItem to 7, and the Exit test right after sees keyDelay 1 and does nothing.
				if( (keyStates & GameCanvas.FIRE_PRESSED) != 0 )
				{
					if( game.menuItem == 2 && game.keyDelay == 0 )
					{
						game.menuItem = 7;
						game.screen = 2;
						game.keyDelay = 1;
						game.keyDelayActive = true;
					}

					if( game.menuItem == 3 && game.keyDelay == 0 )
					{
						// Toggles 1 to 2 and 2 back to 1; a value below 1 rises by one per press.
						if( game.sound < 2 )
							game.sound++;
						else
							game.sound = 1;
						game.keyDelay = 1;
						game.keyDelayActive = true;
					}
				
					if( game.menuItem == 4 && game.keyDelay == 0 )
					{
						game.screen = 3;
						game.keyDelay = 1;
						game.keyDelayActive = true;
					}				
				
					if( game.menuItem == 5 && game.keyDelay == 0 )
					{
						game.screen = 5;
						game.keyDelay = 1;
						game.keyDelayActive = true;
					}
				
					if( game.menuItem == 6 && game.keyDelay == 0 )
					{
						game.screen = 4;
						game.keyDelay = 1;
						game.keyDelayActive = true;
					}

					if( game.menuItem == 7 && game.keyDelay == 0 )
					{
						WRAPPER.launch(game);
						game.destroyApp(false);
					}
				}
		
				if( (keyStates & GameCanvas.UP_PRESSED) != 0 )
				{
					// menuItem stays within 2 to 7: UP stops at 2 and DOWN at 7, with no
					// wrap-around.
					if( game.menuItem > 2 && game.keyDelay == 0 )
					{
						game.menuItem--;
						game.keyDelay = 1;
						game.keyDelayActive = true;
					}
				}

				if( (keyStates & GameCanvas.DOWN_PRESSED) != 0 )
				{
					if( game.menuItem < 7 && game.keyDelay == 0 )
					{
						game.menuItem++;
						game.keyDelay = 1;
						game.keyDelayActive = true;
					}
				}
			}

			// Screens 3 to 5 react only to FIRE, which returns to the menu; the keyDelay test
			// keeps the press that opened the screen from closing it at once.
			if( game.screen >= 3 && game.screen <= 5 )
			{
				if( game.keyDelay == 0 )
				{
					if( (keyStates & GameCanvas.FIRE_PRESSED) != 0 )
					{
						game.screen = 1;
						game.keyDelay = 1;
						game.keyDelayActive = true;
					}
				}
			}

			// Debounce: an accepted press sets keyDelay to 1, and this increment makes it 2 in the
			// same frame; the next two frames bring it to 3 and then 4, which clears it, so input
			// is accepted again on the third frame after the press. This applies only outside
			// play; in-game keys have no delay.
			if( game.keyDelayActive )
				game.keyDelay++;

			if( game.keyDelay == 4 )
			{
				game.keyDelay = 0;
				game.keyDelayActive = false;
			}
		}

		/********************************************************* in-game screen **/
		if( game.gameState == 1000 )
		{
			/** trigger graphics operation */
			g = getGraphics();
			
			/** clear screen */
			g.setColor(0x202025);
			// Play repaints the whole screen each frame and fills the play square in a colour
			// different from the menu's.
			g.fillRect(0, 0, getWidth(), getHeight());

			/** draw canvas area */
			g.setColor( 0x0b176f );
			g.fillRect(game.centerX - 88, game.centerY - 88,
						   			 176, 176);
			
			/** press fire to play */
	         if( game.readyCounter == 0 )
	         {	         	
	         	// readyCounter runs from 0 to 10 over the first frames of a game: the ready
	         	// message shows at 0 and hides at 9, and at 10 the heart, timer and firing start.
	         	// Larger values (game over sets 100) stop all three.
	         	game.readySprite.setVisible(true);
	         }
	         
	         if( game.readyCounter < 10 )
	         {	         	
	         	game.readyCounter++;
	         }

	         if( game.readyCounter == 9 )
	         {
	        	game.readySprite.setVisible(false);
	         }

            /** count time */
	        if( game.readyCounter == 10 )
	        {
	        	// updateHeart moves the heart and scores hits, so no points can be made before the
	        	// ready count ends or after game over.
	        	updateHeart();
	        	// timeTicks counts from 0 to 25, and at 25 one unit comes off timeLeft. Level-up
	        	// and game over set it to 100, which matches neither test, so the timer freezes.
	        	if( game.timeTicks < 25 )
	        		game.timeTicks++;
	        	if( game.timeTicks == 25 )
	        	{
	        		game.timeTicks = 0;
	        		if( game.timeLeft > 0 )
	        			game.timeLeft--;
	        		updateTimer();
	        	}
	        }
	        
	        /** activate arrow */
	        if( game.arrowState == 1 )
	        {
	        	// arrowState steps: 0 ready to fire, 1 just fired (this block), 2 in flight, 100
	        	// blocked during level-up or game over. A shot plays game.getMusic when sound is
	        	// 2.
	        	if( game.sound == 2 ) try { game.getMusic.start(); }
	        	catch (MediaException e) { }
	        	game.arrowHit = false;
	        	game.arrowDirection = game.cupidAim; //arrow gets cupids frame up on activation					
	           	game.arrowSprite.setVisible(true);
	           	// Cupid's shooting frames sit 3 above the aiming frames; the reset below subtracts
	           	// the 3 again.
	           	game.cupidSprite.setFrame( game.cupidSprite.getFrame() + 3);
	           	game.arrowState = 2;
	        }

	        /** arrow is moving */
	        if( game.arrowState == 2 )
	           	moveArrow();
	       	   
	        /** reset arrow position */
	        if( game.arrowSprite.getRefPixelY() < game.centerY - 95 )
	        {
	        	// The reset fires once the arrow's centre is above centerY - 95, 7 pixels past the
	        	// top of the 176-pixel view. A miss costs one arrow, while a hit sets arrowHit,
	        	// and the arrow keeps flying hidden until it reaches this point, so a hit costs
	        	// nothing.
	        	if( !game.arrowHit )
	        	{
		        	if( game.arrows > 0 )
		        		game.arrows--;
		        	updateArrowCount();
	        	}
	        	game.arrowSprite.setVisible(false);
	        	game.cupidSprite.setFrame( game.cupidSprite.getFrame() - 3);	        		        	
	           	game.arrowSprite.setRefPixelPosition(game.centerX - 30, game.centerY + 60);
	    		// setCupidFrame reapplies the aim's frame and transform to both sprites,
	    		// overriding any bounce transform moveArrow left on the arrow.
	    		setCupidFrame();
	           	game.arrowState = 0;
	           	// After a hit the heart stays hidden until this point, when the arrow that hit it
	           	// is gone.
	           	game.heartSprite.setVisible(true);
	           	game.arrowHit = false;
	        }
	
	        /** apple animation */
	        if( game.appleState == 1 )
	        {
	        	// updateHeart sets appleState to 1 on certain scores; this shows the apple once
	        	// and switches to 2, the sliding state.
	        	game.appleSprite.setVisible(true);
	        	game.appleState = 2;
	        }
	        
	        if( game.appleState == 2 )
	        {
	        	game.appleSprite.move(2, 0);
	        }
	           	        
	        /** reset apple position */
	        if( game.appleSprite.getRefPixelX() > game.centerX + 22 )
	        {
	            // The slide runs from centerX - 85 until past centerX + 22; at 2 pixels per frame
	            // that takes 54 frames. The apple then hides and waits for the next trigger.
	            game.appleSprite.setVisible(false);
	            game.appleSprite.setRefPixelPosition(game.centerX - 85, game.centerY);
	            game.appleState = 0;
	        }
	        
	        /** activate first ball */
	        if( game.ballOneState == 1 )
	        {
	           	// A level change sets ballOneState to 1 from level 2 on; each activation picks a
	           	// speed of 2 or 3 pixels per frame and restarts the ball from its home point.
	           	game.ballOneSpeed = game.random.nextInt(2) + 2;
	        	game.ballOneSprite.setVisible(true);
	           	game.ballOneSprite.setRefPixelPosition(game.centerX - 30, game.centerY - 20);
	           	game.ballOneState = 2;
	        }

	        /** first ball animation */
	         if( game.ballOneState == 2 )
	         {        	
	        	if( game.ballOneMovingRight )
	            {        		
	            	game.ballOneSprite.move(game.ballOneSpeed, 0);
	            	// A move that makes the ball overlap the frame's opaque pixels is undone, so
	            	// the ball ends the frame at its previous spot, then turns round with a fresh
	            	// random speed.
	            	if( game.ballOneSprite.collidesWith(game.frameSprite, true) )
	            	{
	            		game.ballOneSprite.move(-game.ballOneSpeed, 0);
	            		game.ballOneMovingRight = false;
	            		game.ballOneSpeed = game.random.nextInt(2) + 2;	            		
	            	}
	            }
	            else
	            {
	            	game.ballOneSprite.move(-game.ballOneSpeed, 0);
	            	if( game.ballOneSprite.collidesWith(game.frameSprite, true) )
	            	{
	            		game.ballOneSprite.move(game.ballOneSpeed, 0);
	            		game.ballOneMovingRight = true;
	            		game.ballOneSpeed = game.random.nextInt(2) + 2;
	            	}
	            }
	         }
	      	
	        /** activate second ball */
	        if( game.ballTwoState == 1 )
	        {
	           	// Ball two runs faster, at 3 or 4 pixels per frame, on the row 20 pixels below
	           	// centre; otherwise it bounces exactly like ball one.
	           	game.ballTwoSpeed = game.random.nextInt(2) + 3;
	        	game.ballTwoSprite.setVisible(true);
	           	game.ballTwoSprite.setRefPixelPosition(game.centerX - 30, game.centerY + 20);
	           	game.ballTwoState = 2;
	        }

	        /** second ball animation */
	         if( game.ballTwoState == 2 )
	         {        	
	        	if( game.ballTwoMovingRight )
	            {        		
	            	game.ballTwoSprite.move(game.ballTwoSpeed, 0);
	            	if( game.ballTwoSprite.collidesWith(game.frameSprite, true) )
	            	{
	            		game.ballTwoSprite.move(-game.ballTwoSpeed, 0);
	            		game.ballTwoMovingRight = false;
	            		game.ballTwoSpeed = game.random.nextInt(2) + 3;	            		
	            	}
	            }
	            else
	            {
	            	game.ballTwoSprite.move(-game.ballTwoSpeed, 0);
	            	if( game.ballTwoSprite.collidesWith(game.frameSprite, true) )
	            	{
	            		game.ballTwoSprite.move(game.ballTwoSpeed, 0);
	            		game.ballTwoMovingRight = true;
	            		game.ballTwoSpeed = game.random.nextInt(2) + 3;
	            	}
	            }
	         }
	         
	         /** make couple animates */
	         if( game.levelUpState == 1 )
	         {
	        	// updateHeart sets levelUpState to 1 when the score reaches a multiple of 25. This
	        	// one-frame step freezes shooting (arrowState 100) and the timer (timeTicks 100),
	        	// clears the targets and starts coupleCounter, then moves to state 2 so it does
	        	// not repeat.
	        	game.arrowState = 100;
	           	game.arrowSprite.setVisible(false);
	           	game.arrowSprite.setRefPixelPosition(game.centerX - 30, game.centerY + 60);
	           	game.heartSprite.setVisible(false);
	           	game.ballOneSprite.setVisible(false);
	           	game.ballTwoSprite.setVisible(false);
	           	game.coupleCounter = 1;
	           	game.levelUpState = 2;
	           	game.timeTicks = 100;
	         }

	         /** update couple frames */
	         if( game.coupleCounter > 0 && game.coupleCounter < 50 )
	         {
	        	 // coupleCounter rises by one per frame, so animateCouple sees 2 through 49; the
	        	 // couple appears at 2 and the hug at 30.
	        	 game.coupleCounter++;
	        	 animateCouple();
	         }
	         
	         /** go to the next level once the couple animation ends */
	         if( game.coupleCounter == 49 )
	         {
	        	 // This test follows the increment in the same frame, so the counter reaches 49
	        	 // and is reset to 0 here; it never gets to 50.
	        	 game.level++;
	        	 updateLevel();
	        	 // With level already raised, reaching level 2 activates only ball one, and level
	        	 // 3 and above activates both. Each later level reactivates them, which puts them
	        	 // back on their home points.
	        	 if( game.level > 1 )
	        		 game.ballOneState = 1;
	           	 if( game.level > 2 )
	           		 game.ballTwoState = 1;
	        	 // Each level starts with a fresh 90 and unblocks shooting and the timer.
	        	 game.timeLeft = 90;
	     		 updateTimer();
	        	 game.hugSprite.setVisible(false);
	           	 game.heartSprite.setVisible(true);
	           	 game.levelSprite.setVisible(false);
	    		 setCupidFrame();	        	 
	         	 game.coupleCounter = 0;
	         	 game.levelUpState = 0;
	        	 game.arrowState = 0;
	        	 game.timeTicks = 0;
	         }

	         /** game over if the time runs out */
	         if( game.timeLeft == 0 )
	         {
	        	 // timeLeft and arrows are refilled as soon as either reaches zero, which keeps
	        	 // these tests from firing again on later frames; a gameOverCounter of 1 starts
	        	 // the game-over sequence.
	        	 game.timeLeft = 90;
	        	 game.gameOverCounter = 1;
	         }

	         /** game over if no arrows are left */
	         if( game.arrows == 0 )
	         {
	        	 game.arrows = 20;
	        	 game.gameOverCounter = 1;
	         }
			
	         if( game.gameOverCounter > 0 && game.gameOverCounter < 20 )
	         {
	        	// Counts from 1 up to 20 and holds there. The block below acts on the first step
	        	// (2), and FIRE only counts once 20 is reached, 18 frames later.
	        	game.gameOverCounter++;
	         }

	         if( game.gameOverCounter == 2 )
	         {
	 			if( game.sound == 2 ) try { game.gameMusic.start(); }
	 			catch (MediaException e) { }
	 			// readyCounter 100 stops the heart and timer, and arrowState and timeTicks 100
	 			// block firing and timing, as in the level-up freeze.
	 			game.readyCounter = 100;
	 			game.timeTicks = 100;
	        	game.arrowState = 100;
	        	game.arrowSprite.setVisible(false);
	           	game.arrowSprite.setRefPixelPosition(game.centerX - 30, game.centerY + 60);
	           	game.heartSprite.setVisible(false);
	           	game.ballOneSprite.setVisible(false);
	           	game.ballTwoSprite.setVisible(false);
	           	game.hugSprite.setVisible(false);
	           	game.boySprite.setVisible(false);
	           	game.girlSprite.setVisible(false);
	           	game.levelSprite.setVisible(false);
	           	game.gameOverSprite.setVisible(true);
	         }

	        if( game.gameOverCounter == 200 )
	        {
	           	// 200 comes from FIRE after the game-over count or from the key handled in
	           	// keyPressed. The game screen is taken down, and gameState 2 reruns the promotion
	           	// splash, whose steps lead back to gameState 4 and the menu on screen 1.
	           	game.frameSprite.setVisible(false);
	           	game.background.setVisible(true);
	           	game.screen = 0;
	           	// menuItem 2 puts the cursor back on Play; clearing keyDelay and splashCounter
	           	// lets the splash and menu start fresh.
	           	game.menuItem = 2;
	           	game.keyDelay = 0;
	           	game.splashCounter = 0;
	           	game.keyDelayActive = false;
	    		game.gameState = 2;
	        }
	        
	        // Paints the frame, number layers and sprites over the freshly filled square, with the
	        // same 1:1 view as the splash.
	        game.layerManager.paint(g, game.centerX - 88, game.centerY - 88);
		 	flushGraphics();
		 	
		 	/** get player input from in-game canvas */
		 	int keyStates = getKeyStates();
			
		 	// Per frame only one of FIRE, LEFT and RIGHT is acted on, in that priority. Aim
		 	// changes apply only while no arrow is out (arrowState 0), and they repeat every frame
		 	// while the key is held, because play has no key delay.
		 	if( (keyStates & GameCanvas.FIRE_PRESSED) != 0 )
			{
				// Firing needs the ready count finished (10) and no arrow out; the arrowState 1
				// block launches the shot on the next frame.
				if( game.readyCounter == 10 )
				{
					if( game.arrowState == 0 )
						game.arrowState = 1; //shoot arrow
				}
			
				if( game.gameOverCounter == 20 )
				{
					/** gameOverCounter = 200 exits to main menu */
					game.gameOverCounter = 200;
				}
			}
			else if( (keyStates & GameCanvas.LEFT_PRESSED) != 0 )
			{
				if( game.arrowState == 0 )
				{
					// cupidAim stays between 1 and 5.
					if( game.cupidAim > 1 )
						game.cupidAim--;
					setCupidFrame();
				}
			}
			else if( (keyStates & GameCanvas.RIGHT_PRESSED) != 0 )
			{
				if( game.arrowState == 0 )
				{
					if( game.cupidAim < 5 )
						game.cupidAim++;
					setCupidFrame();
				}		
			}
		}		
		
		/** initialize sleep time between graphics updates */ 
		try {
			// Per-frame pause; game.frameDelay was fixed at 80 or 1 during loading.
			Thread.currentThread(); //thread which runs this code
			Thread.sleep(game.frameDelay);
		} catch (Exception e) {}
					
		} //end while loop
	} //end thread
	
	/** keyPressed() method, for special key shortcuts.
	 * @param key, gets the key code of the pressed key */
	public final void keyPressed(int key)
	{
		getGameAction(key);

		// Key code -8 sets gameOverCounter to 200, which the in-game block treats as the exit to
		// the menu on its next pass. Outside play the value waits until the next game's setup
		// resets the counter to 0.
		switch(key)
		{
			case -8:

				/** this key code will exit the in-game canvas */
				game.gameOverCounter = 200;

				break;

		}
	}

    /** set cupid's frame */
    private void setCupidFrame()
    {
    	// Maps aims 1 to 5 onto three drawn frames: aims 1 and 5 use frame 0 and aims 2 and 4 use
    	// frame 1, mirrored for the left aims (1, 2) and not for the right ones (4, 5). Aim 3,
    	// straight up, sets frame 2 and leaves each sprite's transform as it was.
    	switch(game.cupidAim)
 	   	{
 	  	   	case 1:
 	  	   		game.cupidSprite.setTransform(Sprite.TRANS_MIRROR);
 	  	   		game.cupidSprite.setFrame(0);
 	  	   		game.arrowSprite.setTransform(Sprite.TRANS_MIRROR);
 	  	   		game.arrowSprite.setFrame(0);
 	  	   		break;
 	  	   	case 2:
		   		game.cupidSprite.setTransform(Sprite.TRANS_MIRROR);
 	  	   		game.cupidSprite.setFrame(1);
		   		game.arrowSprite.setTransform(Sprite.TRANS_MIRROR);
 	  	   		game.arrowSprite.setFrame(1);
 	  	   		break;
 	  	   	case 3:
 	  	   		game.cupidSprite.setFrame(2);
 	  	   		game.arrowSprite.setFrame(2);
 	  	   		break;
 	  	   	case 4:
		   		game.cupidSprite.setTransform(Sprite.TRANS_NONE);
 	  	   		game.cupidSprite.setFrame(1);
		   		game.arrowSprite.setTransform(Sprite.TRANS_NONE);
 	  	   		game.arrowSprite.setFrame(1);
 	  	   		break;
 	  	   	case 5:
 	  	   		game.cupidSprite.setTransform(Sprite.TRANS_NONE);
 	  	   		game.cupidSprite.setFrame(0);
 	  	   		game.arrowSprite.setTransform(Sprite.TRANS_NONE);
 	  	   		game.arrowSprite.setFrame(0);
 	  	   		break;
 	  	}
    }
    
    /** reflect arrow movement by changing arrow frames */
    private void moveArrow()
    {
       	// arrowDirection equals the aim at firing: 1 and 5 move diagonally by arrowSpeed on both
       	// axes, 2 and 4 climb twice as fast as they drift, and 3 goes straight up.
       	// -game.arrowSpeed << 1 parses as (-arrowSpeed) << 1, so with an arrowSpeed of 3 the
       	// vertical step is -6 pixels.
       	switch(game.arrowDirection)
       	{
       		case 1:

       			game.arrowSprite.move(-game.arrowSpeed, -game.arrowSpeed);
       			break;
       		case 2:

   	           	game.arrowSprite.move(-game.arrowSpeed, -game.arrowSpeed << 1);
       			break;
       		case 3:

       			game.arrowSprite.move(0, -game.arrowSpeed << 1);
       			break;
       		case 4:

   	           	game.arrowSprite.move(game.arrowSpeed, -game.arrowSpeed << 1);
       			break;
       		case 5:

       			game.arrowSprite.move(game.arrowSpeed, -game.arrowSpeed);
       			break;
       	}
       	
       	// Wall bounce around the launch column centerX - 30: an arrow heading left (1 or 2) that
       	// hits the frame on the left turns right (5 or 4) and drops the mirror, and one heading
       	// right that hits on the right does the reverse. Walls do not change direction 3.
       	if( game.arrowSprite.collidesWith(game.frameSprite, true) )
       	{
       		if( game.arrowSprite.getRefPixelX() < game.centerX - 30 )
       		{
   	        	if( game.arrowDirection == 1 )
   	        	{
   		          	game.arrowDirection = 5;
   		          	game.arrowSprite.setTransform(Sprite.TRANS_NONE);
   	        	}
   	        	else if( game.arrowDirection == 2 )
   	        	{
   		          	game.arrowDirection = 4;
   		          	game.arrowSprite.setTransform(Sprite.TRANS_NONE);
   	        	}
       		}
       		if( game.arrowSprite.getRefPixelX() > game.centerX - 30 )
       		{
		       	if( game.arrowDirection == 5 )
		       	{
			      	game.arrowDirection = 1;
			      	game.arrowSprite.setTransform(Sprite.TRANS_MIRROR);
		       	}
		       	else if( game.arrowDirection == 4 )
		       	{
			      	game.arrowDirection = 2;
			      	game.arrowSprite.setTransform(Sprite.TRANS_MIRROR);
		       	}
       		}
       	}
         
      	// An apple hit adds one arrow, capped at 99 for the two-digit counter, and hides both
      	// sprites. Since collidesWith ignores hidden sprites, the same hit cannot count again
      	// while the arrow flies on hidden.
      	if( game.arrowSprite.collidesWith(game.appleSprite, true) )
  		{
   			if( game.sound == 2 ) try { game.hitMusic.start(); }
   			catch (MediaException e) { }
     	    game.arrows++;
     	    if( game.arrows > 99 )
     	    	game.arrows = 99;
       	    updateArrowCount();
  	        game.arrowSprite.setVisible(false);
  	        game.appleSprite.setVisible(false);
  	        game.appleSprite.setRefPixelPosition(game.centerX - 85, game.centerY);
  	        game.appleState = 0;
  	        game.arrowHit = true;
  		}
          
       	// Balls deflect the arrow instead of stopping it: the horizontal direction flips while the
       	// climb rate stays (1 and 5 swap, 2 and 4 swap). A straight shot (3) is knocked right by
       	// ball one and left by ball two, and switched to the diagonal frame 0.
       	if( game.arrowSprite.collidesWith(game.ballOneSprite, true) )
  		{
    	   if( game.sound == 2 ) try { game.getMusic.start(); }
  		   catch (MediaException e) { }
    	   if( game.arrowDirection == 1 )
       	   {
    		  game.arrowDirection = 5;
       		  game.arrowSprite.setTransform(Sprite.TRANS_NONE);
    	   }
    	   else if( game.arrowDirection == 2 )
    	   {
     		  game.arrowDirection = 4;
      		  game.arrowSprite.setTransform(Sprite.TRANS_NONE);
           }
       	   else if( game.arrowDirection == 5 )
       	   {
    		  game.arrowDirection = 1;
       		  game.arrowSprite.setTransform(Sprite.TRANS_MIRROR);
    	   }
    	   else if( game.arrowDirection == 4 )
    	   {
     		  game.arrowDirection = 2;
      		  game.arrowSprite.setTransform(Sprite.TRANS_MIRROR);
           }
           else if( game.arrowDirection == 3 )
           {
      		  game.arrowDirection = 5;
       		  game.arrowSprite.setTransform(Sprite.TRANS_NONE);
   		      game.arrowSprite.setFrame(0);
   		   }
   		}
          
        if( game.arrowSprite.collidesWith(game.ballTwoSprite, true) )
  		{
   		   if( game.sound == 2 ) try { game.getMusic.start(); }
  		   catch (MediaException e) { }
    		
   		   if( game.arrowDirection == 1 )
  		   {
  		      game.arrowDirection = 5;
     		  game.arrowSprite.setTransform(Sprite.TRANS_NONE);
  		   }
   		   else if( game.arrowDirection == 2 )
   		   {
    		  game.arrowDirection = 4;
     		  game.arrowSprite.setTransform(Sprite.TRANS_NONE);
   	       }
    	   else if( game.arrowDirection == 5 )
  		   {
  		      game.arrowDirection = 1;
     		  game.arrowSprite.setTransform(Sprite.TRANS_MIRROR);
  		   }
   		   else if( game.arrowDirection == 4 )
   		   {
    		  game.arrowDirection = 2;
     		  game.arrowSprite.setTransform(Sprite.TRANS_MIRROR);
   	       }
   		   else if( game.arrowDirection == 3 )
   		   {
   		      game.arrowDirection = 1;
      		  game.arrowSprite.setTransform(Sprite.TRANS_MIRROR);
  		      game.arrowSprite.setFrame(0);
   		   }
   		}
    }
    
    /** couple sprite animation */
    private void animateCouple()
    {
		/** show boy and girl */
		if( game.coupleCounter == 2 )
		{
			// Counter 2 is the first value this method sees, in the same frame the level-up step
			// set 1.
			game.boySprite.setVisible(true);
			game.girlSprite.setVisible(true);
		}

		/** start playing couple sound */
		if( game.coupleCounter == 12 && game.sound == 2 ) try { game.hugMusic.start(); }
  		catch (MediaException e) { }
		
		/** bounce couple */
		if( game.coupleCounter < 30 && game.coupleCounter % 2 == 0 )
		{
			// On even counts from 2 to 28 (fourteen steps) the boy moves 3 pixels right and the
			// girl 3 left, each stepping a frame: the boy goes from centerX - 80 to centerX - 38,
			// the girl from centerX + 15 to centerX - 27.
			game.boySprite.nextFrame();
			game.boySprite.move(3, 0);
			game.girlSprite.nextFrame();
			game.girlSprite.move(-3, 0);					
		}

		/** replace couple with hug and level message */
		if( game.coupleCounter == 30 )
		{
			game.boySprite.setVisible(false);
			game.girlSprite.setVisible(false);
			// The couple returns to its start points so the next level-up walks from the same
			// places.
			game.girlSprite.setRefPixelPosition(game.centerX + 15, game.centerY - 50);
			game.boySprite.setRefPixelPosition(game.centerX - 80, game.centerY - 50);
			game.levelSprite.setVisible(true);
			game.hugSprite.setVisible(true);
		}
		
		/** animate hug */
		if( game.coupleCounter > 30 )
		{
			// From 31 to 49 the hug steps one frame per call; nextFrame wraps around to the first
			// frame after the last one.
			game.hugSprite.nextFrame();
		}
    }

    /** update heart animation */
    private void updateHeart()
    {
		// The heart animates on every frame after the ready count, even while hidden, but it moves
		// only while visible.
		game.heartSprite.nextFrame();

		if( game.heartSprite.isVisible() )
		{
			if( game.heartMovingRight )
			{
				game.heartSprite.move(2, 0);
			}
			else
			{
				game.heartSprite.move(-2, 0);
			}
		}

		if( game.heartSprite.collidesWith(game.frameSprite, true) )
		{
			// On a wall hit the heart keeps its position, reverses direction and jumps to one of
			// four rows picked at random (centerY - 55, - 50, - 45 or - 40), keeping its x.
			if( game.heartMovingRight )
				game.heartMovingRight = false;
			else
				game.heartMovingRight = true;

			game.heartRow = game.random.nextInt(4);

			if( game.heartRow == 0 )
			{
				game.heartSprite.setRefPixelPosition(game.heartSprite.getRefPixelX(), game.centerY - 55);
			}

			if( game.heartRow == 1 )
			{
				game.heartSprite.setRefPixelPosition(game.heartSprite.getRefPixelX(), game.centerY - 50);
			}

			if( game.heartRow == 2 )
			{
				game.heartSprite.setRefPixelPosition(game.heartSprite.getRefPixelX(), game.centerY - 45);
			}

			if( game.heartRow == 3 )
			{
				game.heartSprite.setRefPixelPosition(game.heartSprite.getRefPixelX(), game.centerY - 40);
			}			
     	}

  		// A visible heart touching a visible arrow scores. Both are hidden so the hit counts once,
  		// and arrowHit tells run() not to charge the arrow.
  		if( game.heartSprite.collidesWith(game.arrowSprite, true) )
  		{
  			if( game.sound == 2 ) try { game.hitMusic.start(); }
  			catch (MediaException e) { }
  			game.arrowSprite.setVisible(false);
  			game.heartSprite.setVisible(false);
  			game.arrowHit = true;
  			// The score grows by 1 per heart and is capped at 9999 so it fits four digits.
  			game.score++;
  			if( game.score > 9999 )
  				game.score = 9999;
  			updateScore();
  			if( game.score > game.highScore )
  			{
  				game.highScore = game.score;
  				updateHighScore();
  			}
  			// Multiples of 25 start a level-up, and other multiples of 20 send an apple. For
  			// example, 20 and 40 give apples, 25 and 50 give level-ups, and 100 gives only a
  			// level-up because the else skips the apple test.
  			if( game.score % 25 == 0 )
  			{
  				game.levelUpState = 1;  //activate couple animation
  			}
  			else if( game.score % 20 == 0 )
  			{
  				game.appleState = 1; //activate apple
  			}
  		}
    }
    
    /** update the timer drawables */
    private void updateTimer()
    {
    	// Splits timeLeft into tens and units. TiledLayer treats cell value 0 as empty, so a zero
    	// digit is written as tile 10; for example 90 gives tiles 9 and 10, and 7 gives 10 and 7.
    	int counter_1 = game.timeLeft / 10;
		int counter_2 = game.timeLeft - (counter_1 * 10);

		if( counter_1 == 0 ) counter_1 = 10;
		if( counter_2 == 0 ) counter_2 = 10;

    	game.timerLayer.setCell(0, 0, counter_1 );
		game.timerLayer.setCell(1, 0, counter_2 );
    }
	
    /** update the highscore, drawables */
    private void updateHighScore()
    {
    	// Splits highScore into thousands, hundreds, tens and units; 305 gives 0, 3, 0, 5, written
    	// as tiles 10, 3, 10, 5. The layer's fifth cell is not written and keeps the tile set in
    	// initNumberLayers.
    	int score_1 = game.highScore / 1000;
        int score_2 = (game.highScore - (score_1 * 1000)) / 100;
        int score_3 = (game.highScore - (score_1 * 1000) - (score_2 * 100)) / 10;
        int score_4 = (game.highScore - (score_1 * 1000) - (score_2 * 100) -
        					(score_3 * 10));

		if( score_1 == 0 ) score_1 = 10;
		game.highScoreLayer.setCell(0, 0, score_1 );
		if( score_2 == 0 ) score_2 = 10;
		game.highScoreLayer.setCell(1, 0, score_2 );
		if( score_3 == 0 ) score_3 = 10;
		game.highScoreLayer.setCell(2, 0, score_3 );
		if( score_4 == 0 ) score_4 = 10;
		game.highScoreLayer.setCell(3, 0, score_4 );
    }

	/** update the score, drawables */
	private void updateScore()
	{
        // Same digit split as updateHighScore, applied to game.score: 1234 gives tiles 1, 2, 3, 4,
        // and 0 gives tile 10 in all four cells.
        int score_1 = game.score / 1000;
        int score_2 = (game.score - (score_1 * 1000)) / 100;
        int score_3 = (game.score - (score_1 * 1000) - (score_2 * 100)) / 10;
        int score_4 = (game.score - (score_1 * 1000) - (score_2 * 100) -
        					(score_3 * 10));

		if( score_1 == 0 ) score_1 = 10;
		game.scoreLayer.setCell(0, 0, score_1 );
		if( score_2 == 0 ) score_2 = 10;
		game.scoreLayer.setCell(1, 0, score_2 );
		if( score_3 == 0 ) score_3 = 10;
		game.scoreLayer.setCell(2, 0, score_3 );
		if( score_4 == 0 ) score_4 = 10;
		game.scoreLayer.setCell(3, 0, score_4 );
	}

	/** update the level, drawables */
	private void updateLevel()
	{
		// Two-digit level: level 12 gives tiles 1 and 2, and level 1 gives 10 and 1.
		int level_1 = game.level/10;
		int level_2 = game.level - (level_1*10);

		if( level_1 == 0 ) level_1 = 10;
		if( level_2 == 0 ) level_2 = 10;

		game.levelLayer.setCell(0, 0, level_1);
        game.levelLayer.setCell(1, 0, level_2);
	}

	/** update the arrow counter*/
	private void updateArrowCount()
	{
		// Two-digit arrow count, which is why arrows are capped at 99: 20 gives tiles 2 and 10.
		int arrow_1 = game.arrows / 10;
		int arrow_2 = game.arrows - (arrow_1 * 10);

		if( arrow_1 == 0 ) arrow_1 = 10;
		if( arrow_2 == 0 ) arrow_2 = 10;

		game.arrowLayer.setCell(0, 0, arrow_1);
		game.arrowLayer.setCell(1, 0, arrow_2);
	}

    /** initialize tiled layers for numbers; tile 10 shows the digit zero. */
    private void initNumberLayers() throws IOException
    {
    	// Each layer is positioned from the current centre, so this must run after the centre is
    	// known. Cells are 6 pixels wide, so a 2-cell layer spans 12 pixels and a 5-cell layer 30.
    	int i = 0;

    	/** create tiled layer with 2 columns and 1 row intended for timer */
		game.timerLayer = new TiledLayer(2, 1, Image.createImage("/number.png"), 6, 7);

		/** initialize tiles of timer layer */
		for( i = 0; i < 2; i++ )
		{
			game.timerLayer.setCell(i, 0, 10 );
		}

		/** set the position of the layer inside the canvas */
		game.timerLayer.setPosition(game.centerX + 50, game.centerY - 65);

		/** create tiled layer with 5 columns and 1 row intended for highscore */
		game.highScoreLayer = new TiledLayer(5, 1, Image.createImage("/number.png"), 6, 7);

		/** initialize tiles of highscore layer */
		for( i = 0; i < 5; i++ )
		{
			// Five cells are filled for score and high score, though the update methods write only
			// the first four.
			game.highScoreLayer.setCell(i, 0, 10 );
		}

		/** set the position of the layer inside the canvas */
		game.highScoreLayer.setPosition(game.centerX + 41, game.centerY - 32);

        /** create tiled layer with 5 columns and 1 row intended for score */
        game.scoreLayer = new TiledLayer(5, 1, Image.createImage("/number.png"), 6, 7);

        /** initialize tiles of score layer */
        for( i = 0; i < 5; i++ )
        {
     	   game.scoreLayer.setCell(i, 0, 10 );
        }

        /** set the position of the layer inside the canvas */
        game.scoreLayer.setPosition(game.centerX + 41, game.centerY + 1);
        
        /** create tiled layer with 2 columns and 1 row intended for level */
		game.levelLayer = new TiledLayer(2, 1, Image.createImage("/number.png"), 6, 7);

		/** initialize tiles of level layer */
		for( i = 0; i < 2; i++ )
		{
			game.levelLayer.setCell(i, 0, 10 );
		}

		/** set the position of the layer inside the canvas */
		game.levelLayer.setPosition(game.centerX + 50, game.centerY + 34);

        /** create tiled layer with 2 columns and 1 row intended for arrows */
        game.arrowLayer = new TiledLayer(2, 1, Image.createImage("/number.png"), 6, 7);

        /** initialize tiles of arrow layer */
        for( i = 0; i < 2; i++ )
        {
     	   game.arrowLayer.setCell(i, 0, 10 );
        }

        /** set the position of the layer inside the canvas */
        game.arrowLayer.setPosition(game.centerX + 50, game.centerY + 68);
    }
    
    /** initialize splash background */
    private void initBackground() throws IOException
    {
    	/** initialize background as tiled layer */
    	game.background = new TiledLayer(
    			8, 8, Image.createImage("/tile.png"), 22, 22);
    	
     	// Eight by eight tiles of 22 pixels cover 176 by 176 pixels, the same square as the layer
     	// manager's view window; every cell uses tile 1.
     	int[] bgmap = new int[] {
      			1, 1, 1, 1, 1, 1, 1, 1,
      			1, 1, 1, 1, 1, 1, 1, 1,
      			1, 1, 1, 1, 1, 1, 1, 1,
      			1, 1, 1, 1, 1, 1, 1, 1,
      			1, 1, 1, 1, 1, 1, 1, 1,
      			1, 1, 1, 1, 1, 1, 1, 1,
      			1, 1, 1, 1, 1, 1, 1, 1,
      			1, 1, 1, 1, 1, 1, 1, 1
    	};
    	
    	for( int i = 0; i < bgmap.length; i++ )
    	{
    		// Maps the flat index to a column and row: i = 19 gives column 3, row 2.
    		int j = i % 8;
    		int k = (i - j) / 8;
    		game.background.setCell(j, k, bgmap[i]);
    	}

    	/** set the position of the layer inside the canvas */
    	game.background.setPosition(game.centerX - 88, game.centerY - 88);
    }
}
