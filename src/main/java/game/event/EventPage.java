/*
 * Reads one page of a map event from the shared map data stream, decides each frame whether the
 * page's conditions hold, and runs its command list when its trigger fires. `tryExecute` checks
 * the global switches, the per-map self-switch bits and a variable threshold in that order. When
 * the page becomes the event's active one, it copies its sprite settings onto the host's actor,
 * then dispatches on the trigger type to `runCommands`. `runCommands` walks a Vector of `Command`
 * objects and switches on each type code, recursing into nested branches such as battle outcomes.
 * It mutates global state on `AppHost.instance`, `RPGMIDlet.instance` and `LevelData`, and the
 * static `skipEvents` flag halts command execution for every page at once.
 */
package game.event;

import current.MenuData;
import current.MenuEntry;
import current.RPGMIDlet;
import current.Skill;
import current.SkillData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

/**
 * The pages of one event are kept in `host.pages`, and `host.activePage` holds the index of the
 * page whose look the actor currently wears.
 */
public final class EventPage
{
	// 本页在所属事件中的编号
	private byte index;
	// 该页事件的第一个条件开关
	private short switchId;
	// 该页事件的第二个条件开关
	private short secondSwitchId;
	// 该页事件的条件变量
	private short variableId;
	// 条件变量需要达到的值
	private short variableValue;
	// 该页事件的自定义开关
	private byte selfSwitchId;
	// 到达触发时需要的目标坐标
	private byte targetX;
	private byte targetY;
	// 该页事件的触发方式
	private byte trigger = -1;
	// 该页所属的事件
	private Scene host;
	// 当前页要执行的命令列表
	Vector actions = new Vector();
	// 该页事件形象的图片名称
	private String imageName = "";
	// 形象对应的帧数
	private byte frame = 0;
	// 事件形象的移动速度
	private byte speed;
	// 该页事件形象的图片宽度
	private byte widthTiles = 4;
	// 该页事件形象的图片高度
	private byte heightTiles = 4;
	// 交给事件形象的对象列表
	private Vector pageList;
	// 本页事件形象是否能够穿透
	private boolean walkThrough;
	// 本页事件的形象是否为动画
	private boolean animate;
	// 本页事件的形象方向是否固定
	private boolean directionFixed;
	// 本页事件的形象是否是单步动画
	private boolean moveOnce;
	// 为真时清除事件所在格子的阻挡
	private boolean erase;
	// 本页事件图层的优先级
	private boolean priority;
	/* 当前事件的影响属性
	   0 不变
	   1 低
	   2 普通
	   3 高
	 */
	private byte nextLayer;
	// 该页事件是否锁定方向
	private boolean lockFlag;
	// 为真时不再执行任何事件命令
	public static boolean skipEvents = false;
	// 当前页的事件是否已经终止
	private boolean finished = false;

	/* 构造方法，从地图数据中读取当前页事件的定义 */
	public EventPage( Scene host, Vector pageList )
	{
		// Every value is read from `AppHost.instance.dataInput` in a fixed order, so this sequence
		// must match the map data layout byte for byte; reading one field too many or too few
		// shifts every later page and event.
		try
		{
			// `index` is taken from `host.pages.size()` below, so a page must be built before it
			// is appended to `host.pages`; for example, with two pages already stored, this page
			// gets index 2, its position after appending.
			this.host = host;
			this.pageList = pageList;
			// This leading flag (held in a local that shadows the field) says whether the sprite
			// block follows; when false, the width and height stay 4, `imageName` stays empty and
			// the other look fields keep their Java defaults.
			boolean animate = AppHost.instance.dataInput.readBoolean();
			// 读取触发方式
			trigger = AppHost.instance.dataInput.readByte();
			// 下面将依次读取该页事件的开关与变量条件
			switchId = AppHost.instance.dataInput.readShort();
			secondSwitchId = AppHost.instance.dataInput.readShort();
			variableId = AppHost.instance.dataInput.readShort();
			variableValue = AppHost.instance.dataInput.readShort();
			// 读取本页事件的自定义开关
			selfSwitchId = AppHost.instance.dataInput.readByte();
			// 本页在事件中的编号
			index = ( byte )host.pages.size();

			// 下面将设定事件的形象规格
			if ( animate )
			{
				// The sprite block is read only when the leading flag was true, and its fields
				// must keep this order, from width through to the trigger target coordinates.
				widthTiles = AppHost.instance.dataInput.readByte();
				heightTiles = AppHost.instance.dataInput.readByte();
				speed = AppHost.instance.dataInput.readByte();
				walkThrough = AppHost.instance.dataInput.readBoolean();
				this.animate = AppHost.instance.dataInput.readBoolean();
				this.imageName = AppHost.instance.dataInput.readUTF();
				frame = AppHost.instance.dataInput.readByte();
				directionFixed = AppHost.instance.dataInput.readBoolean();
				moveOnce = AppHost.instance.dataInput.readBoolean();
				erase = AppHost.instance.dataInput.readBoolean();
				priority = AppHost.instance.dataInput.readBoolean();
				nextLayer = AppHost.instance.dataInput.readByte();
				lockFlag = AppHost.instance.dataInput.readBoolean();
				targetX = AppHost.instance.dataInput.readByte();
				targetY = AppHost.instance.dataInput.readByte();
			}
		}
		catch ( IOException ioException )
		{
			// If reading fails partway, the fields not yet read keep their defaults; for example,
			// a failure before the trigger byte leaves `trigger` at -1, which matches no trigger
			// case in `tryExecute`.
			ioException.printStackTrace();
		}
	}

	/* 只设定触发方式与开关的构造方法 */
	public EventPage( byte trigger, short switchId )
	{
		// This constructor reads nothing from the stream and leaves `host` null, so only the steps
		// in `runCommands` that guard against a null host are skipped for such a page.
		this.trigger = trigger;
		this.switchId = switchId;
	}

	/* 检查本页的条件，满足时更新事件形象并按触发方式执行命令 */
	public final boolean tryExecute( boolean contacted )
	{
		// Conditions are checked in order (first switch, self-switch, second switch, variable),
		// and an id below zero means that condition is not used; each later check runs only while
		// `toExecute` is still true.
		boolean toExecute = true;
		/* 查询是否满足当前事件的触发开关 */
		if ( switchId >= 0 )
		{
			toExecute = AppHost.instance.gameState.switches[switchId];
		}
		if ( toExecute && selfSwitchId >= 0 )
		{
			// 读取事件的自定义开关状态
			boolean selfSwitchOn;
			if ( selfSwitchId == -1 )
			{
				selfSwitchOn = true;
			}
			else
			{
				// The event's four self-switches are packed as bits of one byte indexed by
				// `host.id`; ids 0 to 3 test bits 1, 2, 4 and 8. For example, flags = 5 (binary
				// 0101) turns on ids 0 and 2, so selfSwitchId 1 fails.
				byte flags = AppHost.instance.level.selfSwitches[host.id];
				switch ( selfSwitchId )
				{
					case 0:
						selfSwitchOn = ( flags & 1 ) != 0;
						break;
					case 1:
						selfSwitchOn = ( flags & 2 ) != 0;
						break;
					case 2:
						selfSwitchOn = ( flags & 4 ) != 0;
						break;
					case 3:
						selfSwitchOn = ( flags & 8 ) != 0;
						break;
					default:
						selfSwitchOn = false;
						break;
				}
			}
			toExecute &= selfSwitchOn;
		}
		if ( toExecute && secondSwitchId >= 0 )
		{
			// 读取关联开关的状态标记
			toExecute &= AppHost.instance.gameState.switches[secondSwitchId];
		}
		// The variable condition is a lower bound: with `variableValue` 10, a stored value of 10
		// or 12 passes and 9 fails.
		if ( toExecute && variableId >= 0 )
		{
			// 查询定义变量是否令触发条件成立
			toExecute &= AppHost.instance.gameState.variables[variableId] >= variableValue;
		}
		if ( toExecute )
		{
			// The actor's look is rebuilt only when this page is not already the active one, so an
			// active page whose conditions still hold does not reload its image every frame.
			if ( host.activePage != index )
			{
				// 当前页发生改变时，更换事件的形象
				host.actor.imageName = imageName;
				// The image is set even when the name is empty, which gives the actor the look of
				// a page with no sprite; the remaining sprite attributes are copied only for a
				// non-empty name.
				host.actor.setImage( host.actor.imageName, 3, 4 );
				// 设定事件形象图的规格
				if ( !imageName.equals( "" ) )
				{
					host.actor.pageList = pageList;
					host.actor.setTileWidth( widthTiles );
					host.actor.walkThrough = walkThrough;
					host.actor.animate = animate;
					host.actor.heightTiles = heightTiles;
					host.actor.speed = speed;
					host.actor.directionFixed = directionFixed;
					host.actor.moveOnce = moveOnce;
					host.actor.erase = erase;
					host.actor.priority = priority;
					host.actor.lockFlag = lockFlag;
					// 把形象移到新的图层
					if ( nextLayer != 0 )
					{
						// The actor is removed from the list that matches its current layer (1, 2
						// or 3), and only then is its layer changed and the actor re-added, so it
						// ends up in the list for `nextLayer`; a current layer outside 1 to 3
						// leaves it where it is.
						switch ( host.actor.layer )
						{
							case 1:
								host.actor.level.typeOneItems.removeElement( host.actor );
								host.actor.layer = nextLayer;
								host.actor.level.addObject( host.actor );
								break;
							case 2:
								host.actor.level.typeTwoItems.removeElement( host.actor );
								host.actor.layer = nextLayer;
								host.actor.level.addObject( host.actor );
								break;
							case 3:
								host.actor.level.typeThreeItems.removeElement( host.actor );
								host.actor.layer = nextLayer;
								host.actor.level.addObject( host.actor );
								break;
						}
					}
					if ( erase )
					{
						// Clearing the grid cell under the actor sets it to 0 at [tileY][tileX],
						// row first.
						host.actor.level.tileGrid[host.actor.tileY][host.actor.tileX] = 0;
					}
				}
				// The frame is applied whether or not the page has an image.
				host.actor.setFrame( frame );
				host.actor.updateFrame( frame );
			}
			// 只要条件成立就改变事件的当前页编号
			host.activePage = index;
			// The page becomes active even without contact, so its look changes as soon as its
			// conditions hold; the commands run only when the caller passes `contacted` true and
			// the trigger's own test also passes.
			if ( contacted )
			{
				/* 根据不同的触发类型执行当前页的执行命令 */
				switch ( trigger )
				{
					// Trigger 1 fires only when the hero has finished moving (moveStep 0) and
					// stands on the event's tile; the hero is stopped before the commands run.
					case 1:
						// 主角停在事件所在的格子上
						if ( AppHost.instance.hero.moveStep == 0
								&& AppHost.instance.hero.tileX == host.actor.tileX
								&& AppHost.instance.hero.tileY == host.actor.tileY )
						{
							AppHost.instance.hero.stop();
							runCommands( actions );
						}
						break;
					case 2:
						// 主角面对事件并按下确认键
						if ( AppHost.instance.hero.actionPressed )
						{
							AppHost.instance.hero.stop();
							// The hero's direction codes 0, 3, 6 and 9 each need the event one
							// tile away along the axis being faced: code 0 needs event Y = hero Y
							// + 1, code 3 needs hero Y - 1, code 6 needs hero X - 1 and code 9
							// needs hero X + 1. Any other code runs nothing, though the hero has
							// already been stopped.
							switch ( AppHost.instance.hero.direction )
							{
								case 0:
									if ( AppHost.instance.hero.tileY + 1 == host.actor.tileY
											&& AppHost.instance.hero.tileX == host.actor.tileX )
									{
										runCommands( actions );
									}
									break;
								case 3:
									if ( AppHost.instance.hero.tileY - 1 == host.actor.tileY
											&& AppHost.instance.hero.tileX == host.actor.tileX )
									{
										runCommands( actions );
									}
									break;
								case 6:
									if ( AppHost.instance.hero.tileX - 1 == host.actor.tileX
											&& AppHost.instance.hero.tileY == host.actor.tileY )
									{
										runCommands( actions );
									}
									break;
								case 9:
									if ( AppHost.instance.hero.tileX + 1 == host.actor.tileX
											&& AppHost.instance.hero.tileY == host.actor.tileY )
									{
										runCommands( actions );
									}
									break;
							}
						}
						break;
					case 3:
						// Trigger 3 runs the commands every time the page is contacted, with no
						// position test.
						AppHost.instance.hero.stop();
						runCommands( actions );
						break;
					/* 事件形象移动到指定坐标时执行命令 */
					case 4:
						// Trigger 4 compares the event's own actor, not the hero, with the stored
						// target tile.
						if ( host.actor.tileX == targetX && host.actor.tileY == targetY )
						{
							AppHost.instance.hero.stop();
							runCommands( actions );
						}
						break;
				}
			}
		}
		/* 事件有形象且本页未终止时，让形象移动一步 */
		if ( host.actor.imageName != null && !finished )
		{
			// The route step runs even when the conditions failed, so a moving event keeps
			// walking. It stops only once this page has marked itself finished, which a map
			// transfer does.
			host.actor.stepRoute();
		}
		// The result reports only whether the conditions held, not whether any command actually
		// ran.
		return toExecute;
	}

	/* 遍历命令集合并执行集合中的命令对象 */
	public final void runCommands( Vector conditionBranch )
	{
		// A null branch, such as an empty battle outcome, does nothing.
		if ( conditionBranch != null )
		{
			Command command;
			// The actor's facing at entry is remembered here, and after each command the direction
			// is restored from this value, so commands that turn the event toward the hero do not
			// leave it turned.
			byte previousDirection = -1;
			if ( host != null && host.actor != null )
			{
				previousDirection = host.actor.direction;
			}
			for ( int i = 0; i < conditionBranch.size(); i++ )
			{
				command = ( Command )conditionBranch.elementAt( i );
				// Once `skipEvents` is set, the loop still walks the list but runs no command and
				// restores no facing; because the flag is static, this holds for every page.
				if ( !skipEvents )
				{
					// 根据命令的类型执行命令对象
					switch ( command.type )
					{
						// 场景转移命令，执行后结束当前命令列表
						case 0:
						{
							// A map transfer replaces the whole level, so it ends this command
							// list with a return and never reaches the commands after it.
							MoveCommand transfer = ( MoveCommand )command;
							// 获得要转换的场景的编号
							int mapId = transfer.mapId;
							// 获得要转换的场景的出现位置的列与行数
							byte x = transfer.x;
							byte y = transfer.y;
							// 获得转场后主角需要面对的方向
							byte direction = transfer.direction;
							// 是否切换背景音乐
							boolean fadeMusic = transfer.fadeMusic;
							// 是否淡出画面
							boolean fadeScreen = transfer.fadeScreen;
							// The screen fades out and is painted black before the old level is
							// dropped, so the teardown is not visible.
							if ( fadeScreen )
							{
								Command.fadeOut( 5 );
								Screen.fill( AppHost.instance.graphics, 0 );
								AppHost.instance.canvas.refresh();
							}
							if ( fadeMusic )
							{
								LevelData.fadeOutSound( false, 0 );
							}
							// 释放所有场景执行需要占用的空间
							AppHost.instance.level = null;
							AppHost.instance.currentWindow = null;
							AppHost.instance.sprite = null;
							AppHost.instance.activeWindow = null;
							AppHost.instance.textLayers = null;
							AppHost.instance.textCache = null;
							AppHost.instance.messages.clear();
							AppHost.instance.messageCount = 0;
							AppHost.instance.choices = null;
							AppHost.instance.shop = null;
							AppHost.instance.party = null;
							AppHost.instance.items = null;
							AppHost.instance.pendingMenu = null;
							AppHost.instance.pendingWindow = null;
							AppHost.instance.overlay = null;
							// 主动调用垃圾收集器释放空间
							System.gc();
							// 加载新地图图层数据
							AppHost.instance.dataInput = AppHost.instance.openMap( mapId );
							AppHost.instance.level = new LevelData( mapId );
							AppHost.instance.hero.level = AppHost.instance.level;
							AppHost.instance.hero.difficulty = AppHost.instance.level.difficulty;
							AppHost.instance.hero.level.addObject( AppHost.instance.hero );
							// 初始化主角
							AppHost.instance.hero.init();
							// The self-switch bytes are fetched per map id, so the bits tested in
							// `tryExecute` belong to the map being entered.
							AppHost.instance.level.selfSwitches = AppHost.instance.gameState.getMapSwitches( mapId );
							// 初始化角色在图层中的位置
							AppHost.instance.hero.setTilePosition( x, y );
							// Transfer direction codes 0 to 3 mean up, down, left and right; a
							// negative value keeps the facing the hero had before the transfer.
							if ( direction >= 0 )
							{
								switch ( direction )
								{
									case 0:
										AppHost.instance.hero.faceUp();
										break;
									case 1:
										AppHost.instance.hero.faceDown();
										break;
									case 2:
										AppHost.instance.hero.faceLeft();
										break;
									case 3:
										AppHost.instance.hero.faceRight();
										break;
								}
							}
							try
							{
								// After closing, the field is set to null, so no later read can
								// use the finished stream.
								AppHost.instance.dataInput.close();
							}
							catch ( IOException ioe )
							{
								ioe.printStackTrace();
							}
							AppHost.instance.dataInput = null;
							AppHost.instance.setupMap();
							if ( fadeMusic )
							{
								// 播放新地图的背景音乐
								LevelData.playSound( AppHost.instance.level.musicName, -1 );
							}
							// 清理在程序启动和事件执行中加载的图片信息
							RPGMIDlet.instance.player.cache.clear();
							// 调用垃圾收集方法
							System.gc();
							// The view is reset after the image cache is cleared and the memory
							// reclaimed, and before the fade-in, so the first frame shown comes
							// from the new map.
							AppHost.instance.resetView();
							if ( fadeScreen )
							{
								Command.fadeIn( 5 );
							}
							// Setting `exit` signals the outer loop to leave the old map, and
							// `finished` stops this page's route stepping in `tryExecute`.
							AppHost.instance.exit = true;
							// 改变停止执行命令的标记
							finished = true;
							return;
						}
						// 显示对话
						case 1:
						{
							// 按键触发时让事件面向主角
							if ( host != null && host.actor != null && trigger == 2 )
							{
								// Only for press-triggered pages, the event turns to face the
								// hero: hero code 0 makes the event face up, 3 down, 6 right and 9
								// left.
								switch ( AppHost.instance.hero.direction )
								{
									case 0:
										host.actor.faceUp();
										break;
									case 3:
										host.actor.faceDown();
										break;
									case 6:
										host.actor.faceRight();
										break;
									case 9:
										host.actor.faceLeft();
										break;
								}
							}
							WaitCommand message = ( WaitCommand )command;
							// 每个字显示的间隔
							int textSpeed = message.speed;
							String buffer = message.message;
							String faceName = message.faceImage;
							long currentTime = 0;
							// `offset` starts far above any text speed, so the first character is
							// drawn without waiting.
							int offset = 10000;
							// 当前页第一个字的编号
							int rowIndex = 0;
							Image backImage = null;
							int width = 0;
							// 如果指定了说话显示的头像，则加载图片
							if ( faceName != null && !faceName.equals( "" ) )
							{
								Command.pathBuffer.delete( 0, Command.pathBuffer.length() );
								Command.pathBuffer.append( "/images/speak/" );
								Command.pathBuffer.append( faceName );
								backImage = AppHost.instance.loadImage( Command.pathBuffer.toString() );
								width = backImage.getWidth();
							}
							// Characters per row equal the frame width left after the face image
							// and 8 pixels, divided by the character width. For example, a
							// 176-pixel frame, a 48-pixel face and 12-pixel characters give
							// (176-48-8)/12 = 10 per row, and the left margin is offsetX + 48 +
							// (176-48-120)/2 = offsetX + 52.
							int charWidth = Screen.charWidth;
							// 根据文本框的大小与头像的宽度计算每行可容纳的字数
							int rowSize = ( AppHost.instance.frameImage.getWidth() - width - 8 ) / charWidth;
							// 计算文字的左边距
							int leftMargin = Screen.offsetX + width + ( AppHost.instance.frameImage.getWidth() - width - rowSize * charWidth ) / 2;
							int dialogY = AppHost.instance.dialogY;
							// 计算游标指示标志图片的坐标
							int cursorX = rowSize * charWidth + leftMargin - 10;
							// The page-end cursor sits 10 pixels left of the last column's right
							// edge and 13 pixels above the frame's bottom edge.
							int cursorBaseY = dialogY + AppHost.instance.frameImage.getHeight() - 13;
							int charIndex = 0;
							// 逐字显示直到文本结束
							while ( charIndex < buffer.length() )
							{
								// 未到显示下一个字的时间，则等待一帧
								if ( offset < textSpeed )
								{
									// Until `textSpeed` milliseconds have built up in `offset`,
									// each pass sleeps to fill a 33 ms frame and then adds the
									// measured time; with a speed of 100, a new character
									// therefore appears after about three frames.
									long elapsed = Engine.Loader.now() - currentTime;
									if ( elapsed < 33L )
									{
										try
										{
											Thread.sleep( 33L - elapsed );
										}
										catch ( Exception e )
										{
										}
										continue;
									}
									offset += elapsed;
									currentTime += elapsed;
									continue;
								}
								// `charIndex` counts the characters shown so far, and `drawText`
								// is given the range from `rowIndex` up to it.
								charIndex++;
								offset = 0;
								currentTime = Engine.Loader.now();
								AppHost.instance.graphics.setColor( 50, 60, 39 );
								// 在合适的位置显示文字信息，返回文本框是否已满
								boolean lineOver = message.drawText( buffer, AppHost.instance.graphics, backImage, leftMargin, rowIndex, charIndex, rowSize );
								AppHost.instance.canvas.refresh();
								if ( charIndex >= buffer.length() )
								{
									// The loop ends as soon as the final character has been drawn,
									// even when that character also fills the box.
									break;
								}
								// When the box is full, the loop waits for a key and then starts
								// the next box at `rowIndex = charIndex`, so the following page
								// begins with the next character.
								if ( lineOver )
								{
									int delayCount = 0;
									Screen.flush( AppHost.instance.canvas );
									int cursorY = cursorBaseY;
									if ( !AppHost.instance.noInput )
									{
										// 等待按键，同时让游标上下跳动
										while ( KeyInput.getKeyState() == 0 )
										{
											// The cursor bounces with a 20-frame period: it is
											// drawn 3 pixels lower from the 11th to the 20th
											// frame, and the count resets after that.
											if ( ++delayCount > 10 )
											{
												cursorY = cursorBaseY + 3;
											}
											if ( delayCount > 20 )
											{
												delayCount = 0;
												cursorY = cursorBaseY;
											}
											currentTime = Engine.Loader.now();
											AppHost.instance.graphics.setColor( 50, 60, 39 );
											message.drawText( buffer, AppHost.instance.graphics, backImage, leftMargin, rowIndex, charIndex, rowSize );
											AppHost.instance.graphics.drawImage( AppHost.instance.cursorImage, cursorX, cursorY, 0 );
											AppHost.instance.canvas.refresh();
											// `noInput` skips this wait, so the box advances to
											// its next page at once.
											WaitCommand.waitFrame( currentTime );
										}
									}
									// 下一页从当前字开始
									rowIndex = charIndex;
									Screen.flush( AppHost.instance.canvas );
								}
								else
								{
									WaitCommand.waitFrame( currentTime );
								}
								if ( !AppHost.instance.noInput )
								{
									// FIRE jumps ahead in the current box. For example, with
									// rowIndex 0, rowSize 10 and 3 lines, charIndex becomes min(0
									// + 29 - 1, length - 1) = 28.
									if ( KeyInput.getKeyState() == GameCanvas.FIRE_PRESSED )
									{
										// 跳到当前页的最后一个字
										charIndex = Math.min( rowIndex + ( rowSize * Screen.lineCount - 1 ) - 1, buffer.length() - 1 );
										// 转义字符不占显示位置，需要向后补足
										for ( int pos = rowIndex; pos <= charIndex; pos++ )
										{
											// Each marker character found in the range pushes the
											// end one place further. The range grows as it is
											// scanned, so markers pulled in by the extension are
											// counted too, and the end is clamped to the last
											// index.
											if ( buffer.charAt( pos ) == '/' || buffer.charAt( pos ) == 'r'
													|| buffer.charAt( pos ) == 'g' || buffer.charAt( pos ) == 'b'
													|| buffer.charAt( pos ) == 'w' || buffer.charAt( pos ) == 'o' )
											{
												charIndex++;
												if ( charIndex >= buffer.length() )
												{
													charIndex = buffer.length() - 1;
													break;
												}
											}
										}
										for ( int pos = rowIndex; pos <= charIndex; pos++ )
										{
											// Each 'e' in the range then pulls the end back by two
											// places.
											if ( buffer.charAt( pos ) == 'e' )
											{
												charIndex -= 2;
											}
										}
									}
								}
							}
							Screen.flush( AppHost.instance.canvas );
							if ( !AppHost.instance.noInput )
							{
								// 全部显示后等待按键
								while ( KeyInput.getKeyState() == 0 )
								{
									long startTime = Engine.Loader.now();
									AppHost.instance.graphics.setColor( 50, 60, 39 );
									// The final wait redraws the box with the full text length, so
									// the last page stays complete while no key is pressed.
									message.drawText( buffer, AppHost.instance.graphics, backImage, leftMargin, rowIndex, buffer.length(), rowSize );
									AppHost.instance.canvas.refresh();
									long elapsed = Engine.Loader.now() - startTime;
									if ( elapsed < 33L )
									{
										try
										{
											Thread.sleep( 33L - elapsed );
										}
										catch ( Exception e )
										{
										}
									}
								}
							}
							Screen.flush( AppHost.instance.canvas );
							break;
						}
						// 战斗
						case 2:
							// When battles are disabled, the whole command is skipped, and none of
							// its outcome branches run.
							if ( Viewport.battleEnabled )
							{
								ConditionalCommand battleCmd = ( ConditionalCommand )command;
								int[] enemies = battleCmd.enemies;
								Vector winActions = battleCmd.winActions;
								Vector loseActions = battleCmd.loseActions;
								Vector escapeActions = battleCmd.escapeActions;
								LevelData.stopSound();
								// `fight()` blocks until the battle ends, and the battle's static
								// instance is then cleared to free its memory before the outcome
								// branches run.
								Engine.Loader battle = new Engine.Loader( AppHost.instance.canvas, AppHost.instance.graphics, enemies );
								battle.fight();
								boolean won = battle.won;
								boolean escaped = battle.escaped;
								Engine.Loader.instance = null;
								System.gc();
								boolean gameOver;
								// Escape is checked before victory. Escape and victory each run
								// their optional branch and restart the current background sound.
								// A loss with no branch ends the game and returns from this list,
								// while a loss with a branch runs it without restarting the music.
								if ( escaped )
								{
									if ( escapeActions != null )
									{
										runCommands( escapeActions );
									}
									LevelData.playSound( LevelData.currentSoundName, -1 );
									gameOver = false;
								}
								else if ( won )
								{
									if ( winActions != null )
									{
										runCommands( winActions );
									}
									LevelData.playSound( LevelData.currentSoundName, -1 );
									gameOver = false;
								}
								else if ( loseActions == null )
								{
									AppHost.instance.gameOver();
									gameOver = true;
								}
								else
								{
									runCommands( loseActions );
									gameOver = false;
								}
								if ( gameOver )
								{
									return;
								}
							}
							break;
						// 物品或技能选择窗口
						case 3:
						{
							// `CommandWindow` receives the stored items and six texts; its `type`
							// chooses item mode (1) or field-skill mode (2).
							DialogCommand showCommand = ( DialogCommand )command;
							Vector commands = showCommand.items;
							int x = showCommand.x;
							int y = showCommand.y;
							String string1 = showCommand.text1;
							String string2 = showCommand.text2;
							String string3 = showCommand.text3;
							String string4 = showCommand.text4;
							String string5 = showCommand.text5;
							String string6 = showCommand.text6;
							CommandWindow picker = new CommandWindow( AppHost.instance.canvas, AppHost.instance.graphics, commands, x, y, string1, string2, string3, string4, string5, string6 );
							switch ( picker.type )
							{
								case 1:
									picker.setActive( true );
									picker.canvas.refresh();
									break;
								case 2:
								{
									// 列出可以在野外使用的技能
									picker.items = new Vector();
									// Skill mode rebuilds the list from the player's skills,
									// keeping only those that are not passive and can be used in
									// the field; each stored entry is an int array whose first
									// element is the skill id.
									Vector vectorBuffer = RPGMIDlet.instance.player.getSkills();
									for ( int index = 0; index < RPGMIDlet.instance.player.getSkillCount(); index++ )
									{
										int[] skillBuffer = ( int[] )vectorBuffer.elementAt( index );
										SkillData skill = Skill.get( skillBuffer[0] );
										if ( !skill.passive && skill.fieldUsable )
										{
											picker.items.addElement( skill );
										}
									}
									picker.setMode( true );
									picker.canvas.refresh();
									break;
								}
							}
							// 选择框处于活动状态时，处理用户的按键
							while ( picker.active )
							{
								// The window polls keys until GAME_C sets `active` false, pausing
								// 100 ms between polls so that a held key moves the cursor about
								// ten times a second.
								switch ( picker.type )
								{
									case 1:
										switch ( KeyInput.getKeyState() )
										{
											case GameCanvas.UP_PRESSED:
												picker.cursor--;
												if ( picker.cursor < 0 )
												{
													picker.cursor = 0;
												}
												// `top` is the first visible row. Moving up past it
												// scrolls up to the cursor, and moving down past
												// `top + visibleRows - 1` scrolls down one row; any
												// cursor move resets the quantity `count` to 0.
												if ( picker.cursor < picker.top )
												{
													picker.top = picker.cursor;
												}
												picker.count = 0;
												break;
											case GameCanvas.LEFT_PRESSED:
												picker.count--;
												if ( picker.count < 0 )
												{
													picker.count = 0;
												}
												break;
											case GameCanvas.RIGHT_PRESSED:
												picker.count++;
												if ( picker.count > 9 )
												{
													picker.count = 9;
												}
												break;
											case GameCanvas.DOWN_PRESSED:
												picker.cursor++;
												if ( picker.cursor > picker.items.size() - 1 )
												{
													picker.cursor = picker.items.size() - 1;
												}
												if ( picker.cursor > picker.top + picker.visibleRows - 1 )
												{
													picker.top++;
												}
												picker.count = 0;
												break;
											case GameCanvas.FIRE_PRESSED:
												// LEFT and RIGHT keep `count` between 0 and 9, and
												// FIRE acts only when `count` is above zero.
												if ( picker.count > 0 )
												{
													picker.useItem();
												}
												break;
											case GameCanvas.GAME_C_PRESSED:
												picker.active = false;
												break;
										}
										picker.setActive( true );
										break;
									case 2:
										switch ( KeyInput.getKeyState() )
										{
											case GameCanvas.UP_PRESSED:
												picker.cursor--;
												if ( picker.cursor < 0 )
												{
													picker.cursor = 0;
												}
												if ( picker.cursor < picker.top )
												{
													picker.top = picker.cursor;
												}
												picker.count = 0;
												break;
											case GameCanvas.LEFT_PRESSED:
												picker.count--;
												if ( picker.count < 0 )
												{
													picker.count = 0;
												}
												break;
											case GameCanvas.RIGHT_PRESSED:
												picker.count++;
												if ( picker.count > 9 )
												{
													picker.count = 9;
												}
												// In skill mode, a nonzero `limit[0]` also caps
												// `count` at `limit[1]`; for example, with a limit
												// of 3, a fourth RIGHT press still leaves the count
												// at 3.
												if ( picker.limit[0] != 0 && picker.count > picker.limit[1] )
												{
													picker.count = picker.limit[1];
												}
												break;
											case GameCanvas.DOWN_PRESSED:
												picker.cursor++;
												if ( picker.cursor > picker.items.size() - 1 )
												{
													picker.cursor = picker.items.size() - 1;
												}
												if ( picker.cursor > picker.top + picker.visibleRows - 1 )
												{
													picker.top++;
												}
												picker.count = 0;
												break;
											case GameCanvas.FIRE_PRESSED:
												if ( picker.count > 0 )
												{
													picker.useSkill();
												}
												break;
											case GameCanvas.GAME_C_PRESSED:
												picker.active = false;
												break;
										}
										picker.setMode( true );
										break;
								}
								// 刷新显示内容
								picker.canvas.refresh();
								Screen.pause( 100 );
							}
							// The image cache is cleared and memory reclaimed after the window
							// closes, before the screen is flushed.
							RPGMIDlet.instance.player.cache.clear();
							System.gc();
							Screen.flush( AppHost.instance.canvas );
							break;
						}
						case 4:
						{
							ExtraCommand extraCommand = ( ExtraCommand )command;
							String tempStr = extraCommand.text == null ? "" : extraCommand.text;
							// A missing name is passed on as an empty string, never as null.
							LevelData.playSound( tempStr, -1 );
							break;
						}
						case 5:
						{
							ExtraCommand extraCommand = ( ExtraCommand )command;
							LevelData.fadeOutSound( extraCommand.flag, extraCommand.index );
							break;
						}
						case 6:
						{
							ExtraCommand extraCommand = ( ExtraCommand )command;
							int value = extraCommand.index;
							boolean flag = extraCommand.flag;
							// The switch id comes from `index` and its new state from `flag`.
							AppHost.instance.gameState.switches[value] = flag;
							break;
						}
						case 7:
						{
							// 改变变量的值
							ExtraCommand extraCommand = ( ExtraCommand )command;
							// The right-hand value comes from `valueType`: 0 uses `variable1` as a
							// constant, 1 reads the variable numbered `variable1`, and 2 draws a
							// random number from `variable1` to `variable2` inclusive.
							int resultNum = 0;
							int variableId = extraCommand.index;
							int operator = extraCommand.operator;
							int valueType = extraCommand.valueType;
							int minRandom = extraCommand.variable1;
							int maxRandom = extraCommand.variable2;
							// 根据值的类型的不同，决定如何获得要计算的数值
							switch ( valueType )
							{
								// 常量
								case 0:
									resultNum = minRandom;
									break;
								// 对应编号的变量值
								case 1:
									resultNum = AppHost.instance.gameState.variables[minRandom];
									break;
								// 范围内的随机数
								case 2:
									// The modulus spans max - min + 1 values; for example, min 3
									// and max 7 give abs(r) % 5 + 3, which is one of 3 to 7.
									resultNum = Math.abs( GameObject.random.nextInt() ) % ( maxRandom - minRandom + 1 ) + minRandom;
									break;
							}
							// 根据运算编号的不同执行不同的运算
							switch ( operator )
							{
								// Operators 0 to 5 assign, add, subtract, multiply, divide and
								// take the remainder on the target variable; any other code leaves
								// it unchanged.
								case 0:
									AppHost.instance.gameState.variables[variableId] = resultNum;
									break;
								case 1:
									AppHost.instance.gameState.variables[variableId] += resultNum;
									break;
								case 2:
									AppHost.instance.gameState.variables[variableId] -= resultNum;
									break;
								case 3:
									AppHost.instance.gameState.variables[variableId] *= resultNum;
									break;
								case 4:
									AppHost.instance.gameState.variables[variableId] /= resultNum;
									break;
								case 5:
									AppHost.instance.gameState.variables[variableId] %= resultNum;
									break;
							}
							System.out.println( AppHost.instance.gameState.variables[variableId] );
							break;
						}
						// 改变事件的自定义开关
						case 8:
						{
							ExtraCommand selfSwitch = ( ExtraCommand )command;
							int value = selfSwitch.index;
							boolean flag = selfSwitch.flag;
							// The chosen bit is set or cleared in a copy of the byte and then
							// written back. For example, flags 1 with index 2 and flag true
							// becomes 1 | 4 = 5, and clearing index 0 from 5 gives 5 & ~1 = 4.
							byte flags = AppHost.instance.level.selfSwitches[host.id];
							switch ( value )
							{
								case 0:
									if ( flag )
									{
										flags |= 1;
										break;
									}
									flags &= ~1;
									break;
								case 1:
									if ( flag )
									{
										flags |= 2;
										break;
									}
									flags &= ~2;
									break;
								case 2:
									if ( flag )
									{
										flags |= 4;
										break;
									}
									flags &= ~4;
									break;
								case 3:
									if ( flag )
									{
										flags |= 8;
										break;
									}
									flags &= ~8;
									break;
							}
							AppHost.instance.level.selfSwitches[host.id] = flags;
							break;
						}
						case 9:
							( ( ChoiceCommand )command ).execute();
							// 记下执行后的方向，用于最后恢复
							if ( host != null && host.actor != null )
							{
								// After a choice, the remembered direction is refreshed, so the
								// restore below keeps whatever facing the choice left instead of
								// the one at entry.
								previousDirection = host.actor.direction;
							}
							break;
						// Type 10 opens the main menu, and type 11 selects a menu entry by `index`
						// and stores `flag` in `menuFlag`.
						case 10:
							// 调用主菜单
							AppHost.instance.openMenu();
							break;
						case 11:
						{
							ExtraCommand extraCommand = ( ExtraCommand )command;
							int menuIndex = extraCommand.index;
							boolean flag = extraCommand.flag;
							AppHost.instance.selectMenu( menuIndex );
							AppHost.instance.menuFlag = flag;
							break;
						}
						// 播放声音
						case 12:
						{
							ExtraCommand extraCommand = ( ExtraCommand )command;
							int loopCount = extraCommand.index;
							String tempStr = extraCommand.text == null ? "" : extraCommand.text;
							// Both the background sound and any music player are stopped before
							// the effect plays, and the background sound is restarted afterward,
							// even when playback was skipped or failed.
							LevelData.stopSound();
							LevelData.stopMusic();
							if ( !tempStr.equals( "" ) )
							{
								System.out.println( "" + tempStr );
								String voicetype = null;
								// The MIME type comes from the text after the first '.': "mid"
								// gives audio/midi, "wav" gives audio/x-wav, and any other
								// extension leaves the type null.
								String extension = tempStr.substring( tempStr.indexOf( "." ) + 1, tempStr.length() );
								if ( extension.toLowerCase().equals( "mid" ) )
								{
									voicetype = "audio/midi";
								}
								else if ( extension.toLowerCase().equals( "wav" ) )
								{
									voicetype = "audio/x-wav";
								}
								try
								{
									// Playback is skipped when sound is turned off in the
									// settings.
									if ( Settings.soundOn )
									{
										InputStream in = Engine.Loader.openResource( "".getClass(), "/voice/sound/" + tempStr );
										LevelData.musicPlayer = Manager.createPlayer( in, voicetype );
										LevelData.musicPlayer.realize();
										LevelData.musicPlayer.setLoopCount( loopCount );
										LevelData.musicPlayer.prefetch();
										LevelData.musicPlayer.start();
										VolumeControl volume = ( VolumeControl )LevelData.musicPlayer.getControl( "VolumeControl" );
										volume.setLevel( Settings.getVolume() );
										// The effect is given a fixed 3000 ms, during which this
										// thread blocks, and is then stopped whatever its real
										// length.
										Screen.pause( 3000 );
										LevelData.stopMusic();
									}
								}
								catch ( IOException ioe )
								{
									System.out.println( "" );
								}
								catch ( MediaException me )
								{
									System.out.println( "" );
								}
								catch ( Exception e )
								{
									e.printStackTrace();
									System.out.println( "" );
								}
							}
							LevelData.playSound( LevelData.currentSoundName, -1 );
							break;
						}
						case 13:
						{
							FlagCommand moveCmd = ( FlagCommand )command;
							moveCmd.execute();
							break;
						}
						case 14:
						{
							ExtraCommand extraCommand = ( ExtraCommand )command;
							extraCommand.changeScene();
							break;
						}
						case 15:
						{
							ExtraCommand extraCommand = ( ExtraCommand )command;
							int resultNum = 0;
							boolean flag = extraCommand.flag;
							// 获得当前在团队中预留的位置编号
							int slot = extraCommand.index;
							// 获得当前的取值方式，常数还是变量
							int valueSource = extraCommand.operator;
							// 获得当前的常数或者变量编号
							int value = extraCommand.valueType;
							// The member id is either the constant in `valueType` or the variable
							// it names (when `operator` is 1), and `flag` chooses between adding
							// to and removing from the party slot `index`.
							switch ( valueSource )
							{
								case 0:
									resultNum = value;
									break;
								case 1:
									resultNum = AppHost.instance.gameState.variables[value];
									break;
							}
							if ( flag )
							{
								// 执行加入序列操作
								RPGMIDlet.instance.player.addMember( slot, resultNum );
								break;
							}
							// 执行移除序列操作
							RPGMIDlet.instance.player.removeMember( slot, resultNum );
							break;
						}
						case 16:
						{
							ExtraCommand extraCommand = ( ExtraCommand )command;
							int resultNum = 0;
							boolean flag = extraCommand.flag;
							// 取值方式，常数还是变量
							int valueSource = extraCommand.index;
							int value = extraCommand.operator;
							// The same constant-or-variable choice supplies the amount, here
							// chosen by `index`, and `flag` chooses between adding and removing
							// money.
							switch ( valueSource )
							{
								case 0:
									resultNum = value;
									break;
								case 1:
									resultNum = AppHost.instance.gameState.variables[value];
									break;
							}
							if ( flag )
							{
								RPGMIDlet.instance.player.addMoney( resultNum );
								break;
							}
							RPGMIDlet.instance.player.removeMoney( resultNum );
							break;
						}
						// 显示图片
						case 17:
						{
							ExtraCommand extraCommand = ( ExtraCommand )command;
							// 获得选择的图片路径
							String tempStr = extraCommand.text;
							// 根据当前指定的偏移坐标，计算图片的绘制坐标
							int x = extraCommand.index + Screen.offsetX;
							int y = extraCommand.operator + Screen.offsetY;
							Image backImage = null;
							try
							{
								// The picture is loaded from /images/showimage/, and its drawing
								// position is the stored offset plus the screen origin.
								backImage = Image.createImage( "/images/showimage/" + tempStr );
							}
							catch ( IOException ioe )
							{
								ioe.printStackTrace();
							}
							// 设定图片在需要显示的坐标
							AppHost.instance.sprite = new Sprite( backImage, backImage.getWidth(), backImage.getHeight() );
							AppHost.instance.sprite.setPosition( x, y );
							// The reference pixel is set to the image centre, and `Sprite` applies
							// later transforms (type 30) about that pixel.
							AppHost.instance.sprite.defineReferencePixel( backImage.getWidth() / 2, backImage.getHeight() / 2 );
							// The scene is redrawn with the new sprite and flushed at once, so the
							// picture appears without waiting for the next frame.
							AppHost.instance.drawScene();
							// 刷新屏幕以显示对应的图片
							AppHost.instance.canvas.refresh();
							break;
						}
						case 18:
						{
							ExtraCommand orderCmd = ( ExtraCommand )command;
							orderCmd.applyTo( host.actor );
							break;
						}
						case 19:
						{
							SpawnCommand spawnCmd = ( SpawnCommand )command;
							spawnCmd.execute( this );
							break;
						}
						case 20:
						{
							ExtraCommand extraCommand = ( ExtraCommand )command;
							boolean flag = extraCommand.flag;
							// Types 20, 39 and 41 copy `flag` into the HUD-hidden, hero-hidden and
							// input-blocking states; the message wait loops check `noInput`.
							AppHost.instance.hideHud = flag;
							break;
						}
						case 21:
						{
							ExtraCommand extraCommand = ( ExtraCommand )command;
							int value = extraCommand.index;
							// `index` is the vibration length in milliseconds passed to
							// `Display.vibrate`.
							Display.getDisplay( RPGMIDlet.instance ).vibrate( value );
							break;
						}
						case 22:
						{
							ExtraCommand extraCommand = ( ExtraCommand )command;
							int value = extraCommand.index;
							// Effect 0 plays an opening animation from title images, and effect 1
							// hands over to the ending.
							switch ( value )
							{
								// 片头动画
								case 0:
									try
									{
										Image imageEffect = Image.createImage( "/images/title/openimage.png" );
										final Layer backGround = new Sprite( imageEffect, imageEffect.getWidth(), imageEffect.getHeight() );
										Image textImage = Image.createImage( "/images/title/opentext.png" );
										final Layer text = new Sprite( textImage, textImage.getWidth(), textImage.getHeight() );
										Image frameImage = Image.createImage( "/images/title/openframe.png" );
										final Sprite frame = new Sprite( frameImage, frameImage.getWidth(), frameImage.getHeight() );
										// The text starts just off the left edge at y 50, and the
										// background starts at x 176, the right edge of the 176 x
										// 220 view window.
										text.setPosition( -text.getWidth(), 50 );
										backGround.setPosition( 176, 0 );
										// `LayerManager` draws lower indexes on top, so the text
										// appears over the frame and the frame over the
										// background.
										final LayerManager effect = new LayerManager();
										effect.setViewWindow( 0, 0, 176, 220 );
										// 首先画出字体
										effect.append( text );
										// 然后是边框
										effect.append( frame );
										// 最后是背景
										effect.append( backGround );
										AppHost.instance.graphics.setColor( 0, 0, 0 );
										// 文字从左边移入，背景从右边移入，按确认键跳过
										while ( text.getX() < 176 )
										{
											// Each 50 ms step moves the text one pixel right and
											// the background one pixel left, so a 100-pixel-wide
											// text needs 276 steps to pass x 176 unless FIRE ends
											// the loop early.
											Screen.fill( AppHost.instance.graphics, 16777215 );
											effect.paint( AppHost.instance.graphics, Screen.offsetX, Screen.offsetY );
											Screen.drawBorder( AppHost.instance.graphics );
											AppHost.instance.canvas.refresh();
											if ( KeyInput.getKeyState() == GameCanvas.FIRE_PRESSED )
											{
												break;
											}
											// 等待一段时间
											Screen.pause( 50 );
											backGround.move( -1, 0 );
											text.move( 1, 0 );
										}
									}
									catch ( IOException ioe )
									{
										System.out.println( "" );
									}
									Screen.flush( AppHost.instance.canvas );
									break;
								case 1:
									extraCommand.playEnding();
									break;
							}
							break;
						}
						case 23:
						{
							ExtraCommand extraMenu = ( ExtraCommand )command;
							extraMenu.openSaveScreen();
							break;
						}
						case 24:
						{
							ExtraCommand extraMenu = ( ExtraCommand )command;
							extraMenu.openLoadScreen();
							break;
						}
						case 25:
						{
							ExtraCommand extraMenu = ( ExtraCommand )command;
							extraMenu.openStatusScreen();
							break;
						}
						case 26:
						{
							ExtraCommand extraMenu = ( ExtraCommand )command;
							extraMenu.openItemScreen();
							break;
						}
						case 27:
						{
							ExtraCommand extraMenu = ( ExtraCommand )command;
							extraMenu.openShopScreen();
							break;
						}
						case 28:
							// Types 28 to 33 each drop one piece of screen state, such as the
							// active window, the shown picture or the dialog text, so that the
							// next draw no longer shows it.
							AppHost.instance.activeWindow = null;
							break;
						case 29:
							AppHost.instance.sprite = null;
							break;
						case 30:
						{
							ExtraCommand extraCommand = ( ExtraCommand )command;
							int value = extraCommand.index;
							if ( AppHost.instance.sprite != null )
							{
								// The transform applies only when a picture from type 17 is still
								// shown.
								AppHost.instance.sprite.setTransform( value );
							}
							break;
						}
						case 31:
							AppHost.instance.currentWindow = null;
							break;
						case 32:
							// 收回对话框句柄
							AppHost.instance.textLayers = null;
							AppHost.instance.messageIndex = 0;
							AppHost.instance.textCache = null;
							AppHost.instance.textShowing = false;
							break;
						case 33:
							ExtraCommand.resetScreen();
							break;
						// 在菜单中显示或隐藏指定编号的项目
						case 34:
						{
							ExtraCommand extraCommand = ( ExtraCommand )command;
							boolean flag = extraCommand.flag;
							int value = extraCommand.index;
							if ( flag )
							{
								MenuData mainMenu = RPGMIDlet.instance.mainMenu;
								// Hiding is refused once three entries are already hidden, and an
								// entry whose id is already in the hidden list is not added again.
								if ( mainMenu.hidden.size() != 3 )
								{
									for ( int index = 0; index < mainMenu.entries.size(); index++ )
									{
										MenuEntry item = ( MenuEntry )mainMenu.entries.elementAt( index );
										if ( item.getId() == value && !MenuData.contains( mainMenu.hidden, value ) )
										{
											item.setHidden( true );
											mainMenu.hidden.addElement( item );
										}
									}
								}
								break;
							}
							MenuData mainMenu = RPGMIDlet.instance.mainMenu;
							if ( mainMenu.hidden.size() != 0 )
							{
								// The hidden list is scanned backward so that `removeElementAt`
								// does not shift an unvisited entry into the current index and
								// cause it to be skipped.
								for ( int index = mainMenu.hidden.size() - 1; index >= 0; index-- )
								{
									MenuEntry item = ( MenuEntry )mainMenu.hidden.elementAt( index );
									if ( item.getId() == value )
									{
										item.setHidden( false );
										mainMenu.hidden.removeElementAt( index );
									}
								}
							}
							break;
						}
						case 35:
							( ( ExtraCommand )command ).healParty();
							break;
						case 36:
							// Type 36 ends this command list at once; a caller that recursed into
							// it goes on with its own list.
							return;
						case 37:
							( ( ActorCommand )command ).execute( this );
							break;
						case 39:
						{
							ExtraCommand showCmd = ( ExtraCommand )command;
							boolean newState = showCmd.flag;
							AppHost.instance.hideHero = newState;
							break;
						}
						// 显示结束文字，按键后返回标题
						case 40:
						{
							Screen.fill( AppHost.instance.graphics, 0 );
							String tempStr = Text.getEndText();
							// The end text is centred on the screen: with a width of 176, 10
							// characters and 12-pixel characters, x = (176 - 120)/2 = 28.
							int drawPointX = ( Viewport.width - tempStr.length() * Screen.charWidth ) / 2;
							int drawPointY = Viewport.height / 2;
							Screen.flush( AppHost.instance.canvas );
							// 只要没有按键操作，则一直等待
							while ( KeyInput.getKeyState() == 0 )
							{
								AppHost.instance.graphics.setColor( 255, 255, 255 );
								AppHost.instance.graphics.drawString( tempStr, drawPointX, drawPointY, 0 );
								AppHost.instance.canvas.refresh();
								Screen.pause( 500 );
							}
							// After a key press, the game is reset to the title, and `skipEvents`
							// makes every remaining command in every page a no-op.
							AppHost.instance.reset( true );
							// 停止执行所有事件命令
							skipEvents = true;
							return;
						}
						case 41:
						{
							ExtraCommand extraCommand = ( ExtraCommand )command;
							boolean flag = extraCommand.flag;
							AppHost.instance.noInput = flag;
							break;
						}
						case 42:
							// A fade-out followed at once by a fade-in makes a single
							// flash-through-black transition.
							Command.fadeOut( 5 );
							Command.fadeIn( 5 );
							break;
						case 44:
						{
							// 等待指定的时间值
							ExtraCommand extraCommand = ( ExtraCommand )command;
							// `index` is the wait time handed to `Screen.pause`.
							Screen.pause( extraCommand.index );
							break;
						}
						// 加载指定编号的事件并执行
						case 45:
						{
							ExtraCommand extraCommand = ( ExtraCommand )command;
							// The loaded page runs at once if its trigger is 0, or if its trigger
							// is 3 and its first switch is on; any other trigger loads the page
							// without running it.
							EventPage event = LevelData.loadCutscene( extraCommand.index );
							switch ( event.trigger )
							{
								case 0:
									event.runCommands( event.actions );
									break;
								case 3:
									// 开关开启时才执行
									if ( event.switchId >= 0 && AppHost.instance.gameState.switches[event.switchId] )
									{
										event.runCommands( event.actions );
									}
									break;
							}
							break;
						}
					}
					// 恢复事件执行命令前的方向
					if ( host != null && host.actor != null && previousDirection != -1 )
					{
						// After each command, the facing from entry (or from the last choice) is
						// restored by this mapping: 0 to faceDown, 3 to faceUp, 6 to faceLeft and
						// 9 to faceRight.
						switch ( previousDirection )
						{
							case 0:
								host.actor.faceDown();
								break;
							case 3:
								host.actor.faceUp();
								break;
							case 6:
								host.actor.faceLeft();
								break;
							case 9:
								host.actor.faceRight();
								break;
						}
					}
				}
			}
		}
	}
}
