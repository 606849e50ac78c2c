/*
 * Draws a full-screen menu over the game's menu background: one entry per unlocked level, followed
 * by Help, Options, About, Quit and, in debug mode, Scripts. Every paint first calls ensureShown.
 * That call either hands the display back to the game screen, when returnToMenu set the flag, or
 * rebuilds the entries from saved progress and the stored language, creating sub-screens lazily.
 * keyPressed moves a wrapping selection. It passes the choice to keysPressed, which either
 * switches the Display to a sub-screen or records the chosen level in startScript and sets okay.
 * The public fields okay, go and startScript are written here.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * classe para menu não nativo de J2ME
 */
public final class MenuCanvas2 extends Canvas
{
	/**
	 * Both labels start from language index 1 and are replaced with the current language's text on
	 * every ensureShown.
	 */
	private 					String			leftLabel  = Texts.SELECT[1];
	private 					String			rightLabel = Texts.BACK[1];
	/**
	 * Capacity is fixed at 10. It holds maxItems + 1 level entries plus up to five fixed entries.
	 */
	private						String []		menuItems = new String[10];
	private						Font			menuFont  = null;
	private 					int				fontHeight = 0;
	private						Image			menuBackground = null;
	private 					Image			stripImage = null;
	/**
	 * A false value means the background strip for the entries must be rebuilt at the next paint.
	 * It is reset when the entry count changes or through invalidateLayout.
	 */
	private						boolean			layoutDirty = false; // imagem de fundo das opções já foi criada?
	private 					int				margin = 5;
	/**
	 * Index of the highlighted entry in menuItems.
	 */
	private 			 		int 			item = 0;
	/**
	 * Index into the Texts arrays. Only saved values 0 to 6 replace it.
	 */
	private 					int 			idioma = 1;
	private 					JBrMIDlet 		midlet = null;
	/**
	 * Despite the name, this counts every entry shown, not only the levels.
	 */
	private 					int 			numScripts = 0;
	/**
	 * Highest level index. Entries 0..maxItems are levels, so maxItems 2 gives three levels.
	 */
	private 					int 			maxItems = 0;
	private 					int 			lastMaxItems = -1;
	private 					GameScreen 		gameScreen = null;
		public boolean 						hasRightSoftKey = false;
	private						boolean			measured = false;
	public						boolean			active = true;
	private 					HelpScreen 		helpScreen = null;
	private   					OptionsScreen 	optionsScreen = null;
	private			   			UnitMenuCanvas 	itemMenuScreen = null;
	private			    		AboutScreen 	aboutScreen = null;
		public 					int 			startScript = -1;
		public 					boolean 		okay = false;
		public 						boolean			go = false;
	/**
	 * Set by returnToMenu and consumed by the next paint.
	 */
	private						boolean			returnToScript = false;
		/**
		 * Status text drawn at the top left.
		 */
		private						String			s = "";

		
/**
 * cria uma nova instância da classe MenuCanvas2
 */
public MenuCanvas2( JBrMIDlet m, GameScreen g, boolean aHasRightSoftKey )
{
	// paint and keysPressed use gameScreen and midlet without null checks, so both must be set
	// before the menu is shown.
	if( m != null ) midlet = m;
	if( g != null ) gameScreen = g;
	hasRightSoftKey = aHasRightSoftKey;
	menuFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
	fontHeight = menuFont.getHeight();
	setFullScreenMode(true);
	// Images are created after full-screen mode is set, so getWidth and getHeight already reflect
	// the full screen.
	createImages();
}


/**
 * prepara as telas e as opções do menu antes de desenhar;
 * retorna false quando volta para a tela do jogo
 */
private boolean ensureShown()
{
	// sai da pausa e retorna ao jogo
	if ( returnToScript )
	{
		// The flag is cleared first so that only one paint returns to the game.
		returnToScript = false;
		
		// Without a right soft key the flag is still consumed but the display is not switched.
		// paint then simply draws nothing.
		if ( hasRightSoftKey )
		{
			gameScreen.setPaused(false);
			okay = false;
			Display.getDisplay(midlet).setCurrent( gameScreen );
		}
		return false;
	}
	
	if ( helpScreen == null )
		helpScreen = new HelpScreen( midlet, this );
	
	if ( optionsScreen == null )
		optionsScreen = new OptionsScreen( midlet, this, maxItems );
	
	if ( aboutScreen == null )
		aboutScreen = new AboutScreen( midlet, this );
	
	// The Scripts screen exists only in debug mode with a right soft key, and keysPressed opens it
	// only under the same soft-key condition.
	if ( itemMenuScreen == null )
		if ( gameScreen.debugEnabled )
			if ( hasRightSoftKey )
				itemMenuScreen = new UnitMenuCanvas( midlet, this, gameScreen );
	
	setFullScreenMode(true);
	
	// obtém a opção 
	loadMaxItems();
	
	int aIdioma = SaveData.getLanguage();
	if ( 0 <= aIdioma && aIdioma < 7 ) idioma = aIdioma;
	
	//atualiza os scripts
	for ( int j = 0; j <= maxItems; j++ )
	{
		menuItems[j] =  Texts.LEVEL[idioma] + " " + (j + 1);
		numScripts = j + 1; 
	}
	
	menuItems[numScripts] = Texts.HELP[idioma];
	numScripts++;
	menuItems[numScripts] = Texts.OPTIONS[idioma];
	numScripts++;
	menuItems[numScripts] = Texts.ABOUT[idioma];
	numScripts++;
	menuItems[numScripts] = Texts.QUIT[idioma];
	numScripts++;
	if ( gameScreen.debugEnabled ) 
	{
		menuItems[numScripts] = "Scripts";
		numScripts++;
	}

	// A changed entry count forces paint to rebuild the highlight strip at the new width.
	if ( numScripts != lastMaxItems )
	{
		layoutDirty = false;
		lastMaxItems = numScripts;
	}
	
	leftLabel = Texts.SELECT[idioma];
	this.rightLabel = Texts.BACK[idioma];
	
	System.gc();
	
	return true;
}


/**
 * cria as imagens
 */
private void createImages()
{
	try
	{
		menuBackground = Image.createImage("/res/ImagemMenu.png");
	
		// The strip is one pixel high and as long as the larger screen side, so it spans the full
		// width in either orientation.
		int maxwh = ( getWidth() > getHeight() ) ? getWidth() : getHeight();
		int[] c = new int[maxwh];
		for ( int i = 0; i < maxwh; i++ ) c[i] = 0x7fff0000;
		
		stripImage = Image.createRGBImage( c, maxwh, 1, true );
	}
	catch( Exception e )
	{
		e.printStackTrace();
	}
}


/**
 * desenha o menu
 */
public final void paint( Graphics g )
{
	try
	{
		if ( ! ensureShown() ) return;
		
		g.setColor( 0 );
		g.fillRect( 0, 0, getWidth(), getHeight() );
		
		// desenha a imagem de fundo do gameScreen no fundo do menu
		if (gameScreen.menuBackground != null) g.drawImage( gameScreen.menuBackground,
			  ( getWidth()  - gameScreen.menuBackground.getWidth()  ) / 2,
			  ( getHeight() - gameScreen.menuBackground.getHeight() ) / 2,
			   Graphics.LEFT | Graphics.TOP );
		
		// desenha o plano de fundo abaixo das opções
		Font menuFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
		int menuItemHeight = menuFont.getHeight();
		int SCREEN_HEIGHT = getHeight();
		
		if ( stripImage != null )
			for ( int i = 0; i < fontHeight * 3; i++ )
			{
				g.drawImage( stripImage, 0, getHeight() - fontHeight - 2 * margin + i, Graphics.LEFT | Graphics.TOP );
			}
		
		// usa a fonte na linha de comando abaixo
		Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
		g.setFont(font);
		g.setColor(0xffffff);
		
		// desenha a linha de comando
		g.drawString( leftLabel, margin, getHeight() - margin, Graphics.LEFT | Graphics.BOTTOM );
		
		if ( hasRightSoftKey )
			g.drawString(rightLabel, getWidth() - margin, getHeight() - margin, Graphics.RIGHT | Graphics.BOTTOM );
		
		// desenha as opções do menu
		if ( menuItems != null )
		{
			// measured is never set to true in this class, so the size block below runs on every
			// paint and these values are recomputed each time.
			int maxWidth = 0, menuHeight = 0;
			
			// calcula o tamanho do menu
			if ( ! measured )
			{
				measured = false;
				for ( int i = 0; i < numScripts;  i ++ )
				{
					int textWidth = font.stringWidth( menuItems[i] );
					if ( textWidth > maxWidth ) maxWidth = textWidth;
				}
				
				// Example: a widest entry of 60 pixels with margin 5 gives a width of 80.
				maxWidth += 4 * margin;
				menuHeight = menuItemHeight + margin;
				
				// se as opções mudaram, recria a imagem
				if ( ! layoutDirty )
				{
					layoutDirty = true;
					int[] c = new int[maxWidth];
					for ( int i = 0; i < maxWidth; i++ ) c[i] = 0x7fff0000;
					// This replaces the image loaded in createImages with a one-pixel strip of the
					// entry width. It happens once per layout change.
					menuBackground = Image.createRGBImage( c, maxWidth, 1, true );
				}
			}
			
			// desenha o plano de fundo do menu
			if (menuBackground != null)
				for ( int i = 0; i < numScripts; i++ )
					for ( int j = 0; j < menuHeight; j++ )
					{
						// Each entry gets menuHeight stacked rows, building upward from just above
						// the command bar.
						g.drawImage( menuBackground, 0,
								SCREEN_HEIGHT - menuItemHeight - 2 * margin - menuHeight * ( i + 1 ) + j,
								Graphics.LEFT | Graphics.TOP );
					}
			
			// desenha as opções do menu
			
			int menuItemX = margin;
			// Example: for a screen height of 320, item height 15, margin 5, seven entries and
			// menuHeight 20, the first entry is drawn at 320 - 15 - 10 - 140 + 5 = 160.
			int menuItemY = SCREEN_HEIGHT - menuItemHeight - 2 * margin - menuHeight * numScripts + margin;
				
			for ( int i = 0; i < numScripts; i++ )
			{
				if ( i != item )
				{
					Font font1 = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
					g.setFont(font1);
					g.setColor(0xffffff);
				}
				else
				{
					Font font2 = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
					g.setFont(font2);
					g.setColor(0xffffff);
					// The selection frame starts 3 pixels above the text and is as wide as the
					// measured menu.
					g.drawRect( 0, menuItemY - 3, maxWidth - 1, menuItemHeight + margin );
				}
				
				g.drawString( menuItems[i], menuItemX, menuItemY, Graphics.LEFT | Graphics.TOP );
				
				menuItemY += margin + menuItemHeight;
			}
		}
		
		// desenha o texto de status no canto superior
		g.setColor(0xee00);
		
		Font f = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );

		g.setFont(f);
		// Nothing in this class writes s, so the empty string is drawn unless the field is changed
		// elsewhere.
		g.drawString( s, 5, 5, Graphics.LEFT | Graphics.TOP );
	}
	catch( Exception e )
	{
		e.printStackTrace();
	}	
}


/**
 * define as opções do menu
 */
public final void keyPressed( int key )
{
	// Key codes are matched as raw values, and arrows and fire also by game action, whatever codes
	// the handset gives them.
	key = GfxUtil.menuKey( this, key );
	switch ( key )
	{
		case KEY_NUM9:
		case -22:
		case -7:
		case RIGHT:
		{	
			// The game is resumed only on devices with a right soft key. Otherwise these keys just
			// repaint.
			repaint();
			
			if ( hasRightSoftKey )
			{
				gameScreen.setPaused(false);
				Display.getDisplay(midlet).setCurrent(gameScreen);
			}
			break;
		}
		case -6:
		case -21:
		case -5:
		case LEFT:
		case KEY_NUM5:
		case FIRE: 
		{
			repaint();
			
			// Selection always acts on the highlighted index, never on the key itself.
			keysPressed( item );
			break;
		}
		case -1: 
		case UP: 
		case KEY_NUM2:
		{
			item--;
			// The selection wraps around. Moving up from entry 0 with seven entries selects entry
			// 6.
			if ( item < 0 ) item = numScripts - 1;
			repaint(); break;
		}
		case -2: 
		case DOWN: 
		case KEY_NUM8:
		{
			item++;
			if ( item >= numScripts ) item = 0;
			repaint(); break;
		}
	}
	
	// The extra repaint makes paint run ensureShown again after any key.
	repaint();
	System.gc();
}


/**
 * define as teclas pressionadas e decide sobre o item selecionado
 */
private void keysPressed( int i )
{
	// Indexes above maxItems are fixed entries. They are identified by comparing their trimmed
	// text, ignoring case, with the labels of the current language.
	if( !( 0 <= i && i <= maxItems) )	
	{
		
		if ( menuItems[i].trim().equalsIgnoreCase( Texts.QUIT[idioma].trim() ) ) midlet.notifyDestroyed(); //sair
		
		if ( menuItems[i].trim().equalsIgnoreCase( Texts.HELP[idioma].trim() ) )
		{
			Display.getDisplay(midlet).setCurrent(helpScreen);
		}
		
		if ( menuItems[i].trim().equalsIgnoreCase( Texts.OPTIONS[idioma].trim() ) )
		{
			Display.getDisplay(midlet).setCurrent(optionsScreen);
		}
		
		if ( menuItems[i].trim().equalsIgnoreCase( Texts.ABOUT[idioma].trim() ) )
		{
			Display.getDisplay(midlet).setCurrent(aboutScreen);
		}

		if ( menuItems[i].trim().equalsIgnoreCase( "Scripts" ) )
		{
			if ( hasRightSoftKey )
			{
				itemMenuScreen.loadItems();
				Display.getDisplay(midlet).setCurrent(itemMenuScreen);
			}
		}
	
		return;
	}

	// Choosing a level stores it in startScript and forwards it to the options screen. okay is set
	// to true and go to false for whoever reads them.
	setItem( i );
	okay = true;
	go = false;
	
	try
	{
		Thread.sleep(3);
	}
	catch( InterruptedException e )
	{
		e.printStackTrace();
	}
}


/**
 * repassa o status para a tela do jogo
 */
public final void setStatus( String t, String aString )
{
	gameScreen.setUnitLabel( t, aString );
}


/**
 * carrega o número de scripts disponíveis
 */
private void loadMaxItems()
{
	// Debug mode always shows four levels. Otherwise the stage of the first SaveData record is
	// used. With no record or on any exception, the previous value is kept, which starts at 0,
	// meaning one level.
	if ( gameScreen.debugEnabled ) maxItems = 3;
	else try
	{
		RecordSet r = PersistenceManager.getInstance().find( SaveData.class, null, null );
		if ( r.size() > 0 )
			maxItems = ( (SaveData) r.getRecord(0) ).stage;
	}
	catch( ScriptException e )
	{
		e.printStackTrace();
	}
	catch( Exception e )
	{
		e.printStackTrace();
	}
}


public final void returnToMenu()
{
	// The options screen is shown now. The next paint of this canvas then returns the display to
	// the game.
	returnToScript = true;

	Display.getDisplay(midlet).setCurrent(optionsScreen);
}


public final void setBackgroundFlag(boolean aBoolean)
{
	// Forwards the flag to the game screen's sound setting and does nothing when there is no game
	// screen.
	if ( gameScreen != null )
		gameScreen.setSoundEnabled(aBoolean);
}


public final Image getBackgroundImage()
{
	return gameScreen.menuBackground;
}


private void setItem( int aItem )
{
	startScript = aItem;
	if ( optionsScreen != null ) optionsScreen.setStartScript(startScript);
}


public final void invalidateLayout()
{
	// Forces the next paint to rebuild the entry background strip.
	layoutDirty = false;
}




} // fim da classe MenuCanvas2
