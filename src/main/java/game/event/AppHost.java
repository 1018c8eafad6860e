/*
 * Owns the running game: the canvas and its Graphics, the switch and variable state, the current
 * map and the hero. Its loop shows the title and starts a new game whenever no map is loaded, and
 * otherwise runs one frame at a time. A frame reads one key, moves the hero, runs the first
 * runnable page of each map event from the last page down, then draws the scene. Setting level to
 * null through reset is how a game ends. Menus and the game-over screen run their own blocking key
 * loops on this same thread.
 */
package game.event;

import current.MenuData;
import current.MenuEntry;
import current.Player;
import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/* 游戏主机：持有游戏的状态并运行游戏循环 */
public final class AppHost implements Runnable
{
	public static AppHost instance;
	public Screen canvas;
	Graphics graphics;
	GameState gameState;
	// 当前地图，没有地图时为空
	LevelData level;
	// 主角
	GameObject hero;
	// 正在读取的地图数据
	DataInputStream dataInput;
	// 对话框与它的游标
	Image frameImage;
	Image cursorImage;
	int dialogY;
	// 命令 17 显示的图片
	Sprite sprite;
	boolean exit;
	boolean noInput;
	boolean hideHud;
	// 为真时 GAME_A 可以打开主菜单
	boolean menuFlag = true;
	// 为真时不画主角
	boolean hideHero;
	boolean textShowing;
	int messageCount;
	int messageIndex;
	Hashtable messages = new Hashtable();
	// 各种窗口的句柄
	Object currentWindow;
	Object activeWindow;
	Object textLayers;
	Object textCache;
	Object choices;
	Object shop;
	Object party;
	Object items;
	Object pendingMenu;
	Object pendingWindow;
	Object overlay;
	// 下一局开始前是否显示标题
	private boolean showTitle = true;
	private int viewX;
	private int viewY;
	private int frameCount;

	public AppHost()
	{
		// Commands reach the host through AppHost.instance, so it is set first.
		instance = this;
		canvas = new Screen();
		graphics = canvas.getGraphics();
		try
		{
			frameImage = Image.createImage( "/images/system/frame.png" );
			cursorImage = Image.createImage( "/images/system/cursor.png" );
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		// Places the dialog frame flush with the bottom of the 220-pixel game area; this line
		// needs frame.png to have loaded.
		dialogY = Screen.offsetY + 220 - frameImage.getHeight();
	}

	/* 游戏循环 */
	public void run()
	{
		while ( true )
		{
			// When no map is loaded, a new game is started.
			if ( level == null )
			{
				if ( showTitle )
				{
					title();
				}
				// showTitle is set back to true after use, so a reset(false) skips the title only
				// once.
				showTitle = true;
				newGame();
			}
			else
			{
				frame();
			}
		}
	}

	/* 一帧：读取按键，移动主角，检查每个事件，画出场景 */
	void frame()
	{
		// The start time lets waitFrame pad each frame to a steady length.
		long start = Engine.Loader.now();
		exit = false;
		// These flags are cleared every frame; a command can set exit to stop the event scan
		// early.
		EventPage.skipEvents = false;
		hero.actionPressed = false;
		// Keys are read only when input is allowed and the hero is between tiles, so a step always
		// finishes before the next one can start. Direction codes are 0 up, 1 down, 2 left and 3
		// right, the same codes that route steps use.
		if ( !noInput && hero.moveStep == 0 )
		{
			switch ( KeyInput.getKeyState() )
			{
				case GameCanvas.UP_PRESSED:
					hero.startStep( 0 );
					break;
				case GameCanvas.DOWN_PRESSED:
					hero.startStep( 1 );
					break;
				case GameCanvas.LEFT_PRESSED:
					hero.startStep( 2 );
					break;
				case GameCanvas.RIGHT_PRESSED:
					hero.startStep( 3 );
					break;
				case GameCanvas.FIRE_PRESSED:
					hero.actionPressed = true;
					break;
				case GameCanvas.GAME_A_PRESSED:
					if ( menuFlag )
					{
						openMenu();
					}
					break;
			}
		}
		// The hero's current step advances every frame, whether or not a key started it this
		// frame.
		hero.stepRoute();
		// 检查每个事件，从最后一页到第一页
		for ( int i = 0; !exit && i < level.groups.size(); i++ )
		{
			Scene event = ( Scene )level.groups.elementAt( i );
			for ( int page = event.pages.size() - 1; !exit && page >= 0; page-- )
			{
				// The break stops at the first page, counting from the last, whose tryExecute
				// returns true, so later pages take precedence over earlier ones.
				if ( ( ( EventPage )event.pages.elementAt( page ) ).tryExecute( true ) )
				{
					break;
				}
			}
		}
		// A command run above may have called reset and left level null, and then nothing is
		// drawn.
		if ( level != null )
		{
			drawScene();
			canvas.refresh();
		}
		WaitCommand.waitFrame( start );
	}

	/* 标题画面，按确认键开始 */
	private void title()
	{
		Screen.flush( canvas );
		// Only FIRE leaves the title screen; the prompt is redrawn every 50 ms.
		while ( KeyInput.getKeyState() != GameCanvas.FIRE_PRESSED )
		{
			Screen.fill( graphics, 0 );
			graphics.setColor( 0xffffff );
			graphics.drawString( "PRESS FIRE", Viewport.width / 2, Viewport.height / 2, Graphics.TOP | Graphics.HCENTER );
			canvas.refresh();
			Screen.pause( 50 );
		}
		Screen.flush( canvas );
	}

	/* 新游戏：执行独立事件 0，它把主角送到第一张地图 */
	void newGame()
	{
		// Every part of the game state is replaced, including the Player and with it the image
		// cache.
		gameState = new GameState();
		RPGMIDlet.instance.player = new Player();
		RPGMIDlet.instance.mainMenu = new MenuData();
		hero = new GameObject( null );
		hero.imageName = "hero.png";
		hero.speed = 4;
		noInput = false;
		hideHud = false;
		menuFlag = true;
		hideHero = false;
		sprite = null;
		EventPage.skipEvents = false;
		// Cutscene 0 runs straight away. Its commands must load the first map, or level stays null
		// and run starts another new game.
		EventPage start = LevelData.loadCutscene( 0 );
		start.runCommands( start.actions );
	}

	/* 打开地图数据 /map/<mapId> */
	DataInputStream openMap( int mapId )
	{
		return new DataInputStream( getClass().getResourceAsStream( "/map/" + mapId ) );
	}

	/* 把事件形象放到图层上，并设定当前页的形象 */
	void setupMap()
	{
		// Each event's actor is put on the map first, and then its page is chosen the same way
		// frame does, but with tryExecute(false).
		for ( int i = 0; i < level.groups.size(); i++ )
		{
			Scene event = ( Scene )level.groups.elementAt( i );
			level.addObject( event.actor );
			for ( int page = event.pages.size() - 1; page >= 0; page-- )
			{
				if ( ( ( EventPage )event.pages.elementAt( page ) ).tryExecute( false ) )
				{
					break;
				}
			}
		}
	}

	/* 让视野以主角为中心，不超出地图 */
	void resetView()
	{
		// Centres the hero in a 176 by 220 view, clamped to the map. A hero at x 40 with width 16
		// gives 40 + 8 - 88 = -40, which is clamped to 0. A map 320 pixels wide caps viewX at 144.
		// A map narrower than the view gives 0.
		viewX = Math.max( 0, Math.min( hero.getX() + hero.getWidth() / 2 - 88, level.pixelWidth - 176 ) );
		viewY = Math.max( 0, Math.min( hero.getY() + hero.getHeight() / 2 - 110, level.pixelHeight - 220 ) );
	}

	/* 画出地图、事件形象、图片与状态栏 */
	void drawScene()
	{
		Graphics g = graphics;
		// Animated tiles advance one frame every 8 frames.
		if ( ++frameCount % 8 == 0 )
		{
			animateTiles( level.groundLayer, level.groundAnimTiles );
			animateTiles( level.wallLayer, level.wallAnimTiles );
			animateTiles( level.topLayer, level.topAnimTiles );
		}
		resetView();
		Screen.fill( g, 0 );
		// This translation converts map coordinates to screen coordinates for the layers and
		// actors.
		g.translate( Screen.offsetX - viewX, Screen.offsetY - viewY );
		level.groundLayer.paint( g );
		level.wallLayer.paint( g );
		// Drawing order is ground, walls, type-one and type-two actors, the top layer, then
		// type-three actors above it.
		paintActors( g, level.typeOneItems );
		paintActors( g, level.typeTwoItems );
		level.topLayer.paint( g );
		paintActors( g, level.typeThreeItems );
		// Subtracting the current translation returns it to zero, so the sprite and the money
		// readout use screen coordinates.
		g.translate( -g.getTranslateX(), -g.getTranslateY() );
		if ( sprite != null )
		{
			sprite.paint( g );
		}
		if ( !hideHud )
		{
			g.setColor( 0xffffff );
			g.drawString( "$" + RPGMIDlet.instance.player.money, Screen.offsetX + 2, Screen.offsetY + 2, 0 );
		}
		Screen.drawBorder( g );
	}

	private void paintActors( Graphics g, Vector actors )
	{
		LevelData.sortByY( actors );
		for ( int i = 0; i < actors.size(); i++ )
		{
			GameObject actor = ( GameObject )actors.elementAt( i );
			// The hero is skipped only while hideHero is true.
			if ( actor != hero || !hideHero )
			{
				actor.paint( g );
			}
		}
	}

	/* 动画图块依次换成它的各个字节 */
	private void animateTiles( TiledLayer layer, byte[][] tiles )
	{
		for ( int i = 0; i < tiles.length; i++ )
		{
			// Animated tile -1 takes row 0, -2 takes row 1, and so on. The byte index cycles
			// through 0 to 4; for example frameCount 24 gives 3 and frameCount 40 gives 0, so each
			// row needs at least five bytes.
			layer.setAnimatedTile( -1 - i, tiles[i][frameCount / 8 % 5] );
		}
	}

	/* 读取并缓存图片 */
	Image loadImage( String path )
	{
		// The cache belongs to the Player, so a new game or a loaded game starts with it empty.
		Image image = ( Image )RPGMIDlet.instance.player.cache.get( path );
		if ( image == null )
		{
			try
			{
				// A failed load caches nothing and returns null, so the next call tries again.
				image = Image.createImage( path );
				RPGMIDlet.instance.player.cache.put( path, image );
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
		}
		return image;
	}

	/* 没有地图时不能放置形象 */
	boolean isBlocked()
	{
		return level == null;
	}

	/* 主菜单：上下选择，确认打开，取消关闭 */
	void openMenu()
	{
		// shown and labels grow in step, so the cursor index picks the matching entry.
		Vector shown = new Vector();
		Vector labels = new Vector();
		Vector entries = RPGMIDlet.instance.mainMenu.entries;
		for ( int i = 0; i < entries.size(); i++ )
		{
			MenuEntry entry = ( MenuEntry )entries.elementAt( i );
			if ( !entry.hidden )
			{
				shown.addElement( entry );
				labels.addElement( entry.label );
			}
		}
		int cursor = 0;
		Screen.flush( canvas );
		while ( true )
		{
			drawList( labels, 8, 8, 64, cursor );
			switch ( KeyInput.getKeyPress() )
			{
				case GameCanvas.UP_PRESSED:
					// The cursor stops at the ends and does not wrap.
					cursor = Math.max( 0, cursor - 1 );
					break;
				case GameCanvas.DOWN_PRESSED:
					cursor = Math.min( shown.size() - 1, cursor + 1 );
					break;
				case GameCanvas.FIRE_PRESSED:
					// After the chosen screen returns, the loop redraws the menu over the scene.
					selectMenu( ( ( MenuEntry )shown.elementAt( cursor ) ).getId() );
					Screen.flush( canvas );
					break;
				// Only GAME_C closes the menu.
				case GameCanvas.GAME_C_PRESSED:
					return;
			}
			Screen.pause( 100 );
		}
	}

	/* 画出场景与窗口中的一列选项，光标所在的一项为黄色 */
	void drawList( Vector labels, int x, int y, int width, int cursor )
	{
		drawScene();
		graphics.setColor( 0x000080 );
		// The window is 16 pixels per row plus 8 pixels of padding, so four labels give a height
		// of 72.
		graphics.fillRect( Screen.offsetX + x, Screen.offsetY + y, width, labels.size() * 16 + 8 );
		for ( int i = 0; i < labels.size(); i++ )
		{
			graphics.setColor( i == cursor ? 0xffff00 : 0xffffff );
			graphics.drawString( ( String )labels.elementAt( i ), Screen.offsetX + x + 8, Screen.offsetY + y + 4 + i * 16, 0 );
		}
		canvas.refresh();
	}

	/* 直接打开主菜单的某一项 */
	void selectMenu( int index )
	{
		switch ( index )
		{
			case 0:
				// 物品
				ExtraCommand.openItemScreen();
				break;
			case 1:
			{
				// 没有物品的窗口列出技能
				Vector commands = new Vector();
				// The empty item list makes CommandWindow choose skill mode. The command runs
				// through a throwaway EventPage, just as a map command would.
				commands.addElement( new DialogCommand( new Vector(), "", "", "", "", "", "", 8, 8 ) );
				new EventPage( ( byte )0, ( short )-1 ).runCommands( commands );
				break;
			}
			case 2:
				// 状态
				ExtraCommand.openStatusScreen();
				break;
			case 3:
				// 存档
				ExtraCommand.openSaveScreen();
				break;
		}
	}

	/* 游戏结束画面，按键后回到标题 */
	void gameOver()
	{
		Screen.flush( canvas );
		// Any key leaves the game-over screen.
		while ( KeyInput.getKeyState() == 0 )
		{
			Screen.fill( graphics, 0 );
			graphics.setColor( 0xff0000 );
			graphics.drawString( "GAME OVER", Viewport.width / 2, Viewport.height / 2, Graphics.TOP | Graphics.HCENTER );
			canvas.refresh();
			Screen.pause( 50 );
		}
		Screen.flush( canvas );
		// reset(true) clears the level so that run shows the title next; frame and newGame clear
		// skipEvents again later.
		reset( true );
		EventPage.skipEvents = true;
	}

	/* 结束当前的游戏，由游戏循环开始新的一局 */
	void reset( boolean toTitle )
	{
		// exit ends the event scan in the current frame, and showTitle tells run whether to show
		// the title before the next game.
		level = null;
		exit = true;
		LevelData.fadeOutSound( false, 0 );
		showTitle = toTitle;
	}
}
