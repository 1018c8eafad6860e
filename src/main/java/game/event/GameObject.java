/*
 * A map sprite used both for events and for the hero. It keeps a tile position plus the pixels
 * still left in the current step. Each frame, stepRoute either continues that 16-pixel step or
 * starts the next entry of the route. startStep checks the map bounds, the tile grid and any solid
 * actors through occupied before it commits to a move. place turns the tile and the remaining step
 * into pixel coordinates, so every change of tile, step or image ends by calling it. Facing is
 * stored as the first frame number of a three-frame row, and turn leaves it unchanged while
 * directionFixed is set.
 */
package game.event;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/* 地图上的形象：事件与主角 */
final class GameObject extends Sprite
{
	static Random random = new Random();
	// 数据中的方向（上 下 左 右）对应的形象方向
	static final byte[] FACES = { 3, 0, 6, 9 };
	// 图片名称，没有页给出时为空
	String imageName;
	// 移动路线，EventItem 的集合
	Vector pageList;
	boolean walkThrough;
	boolean animate;
	byte heightTiles;
	int widthTiles;
	// 每帧移动的像素
	byte speed;
	boolean directionFixed;
	// 为真时路线只走一遍
	boolean moveOnce;
	boolean erase;
	boolean priority;
	boolean lockFlag;
	// 所在图层 1 2 3
	byte layer = 2;
	LevelData level;
	int tileX;
	int tileY;
	// 形象的方向：该方向第一帧的编号
	byte direction;
	// 当前一步还剩的像素
	int moveStep;
	byte difficulty;
	// 本帧是否按下确认键
	boolean actionPressed;
	private int stepX;
	private int stepY;
	private Vector route;
	private int routeIndex;
	private int animation;

	GameObject( LevelData level )
	{
		// The sprite starts with a tiny placeholder image as a single 1x1 frame, and it stays
		// hidden until setImage loads a real picture.
		super( Image.createImage( 3, 4 ), 1, 1 );
		setVisible( false );
		this.level = level;
	}

	/* 读取 /images/actor/<name>，切成 columns x rows 帧；名称为空时不画 */
	void setImage( String name, int columns, int rows )
	{
		Image image = name.equals( "" ) ? null : AppHost.instance.loadImage( "/images/actor/" + name );
		if ( image == null )
		{
			setImage( Image.createImage( columns, rows ), 1, 1 );
		}
		else
		{
			setImage( image, image.getWidth() / columns, image.getHeight() / rows );
		}
		setVisible( image != null );
		place();
	}

	void setTileWidth( int width )
	{
		widthTiles = width;
	}

	/* 方向为该帧所在行的第一帧 */
	void updateFrame( int frame )
	{
		// Example: frame 7 gives 7 - 1 = 6, which is the first frame of the left-facing row.
		direction = ( byte )( frame - frame % 3 );
	}

	/* 继续当前一步，或开始路线的下一步 */
	void stepRoute()
	{
		if ( moveStep > 0 )
		{
			// The sprite moves at least one pixel per frame even when speed is 0. The value is
			// clamped at zero so the step ends exactly on the tile.
			moveStep = Math.max( 0, moveStep - Math.max( speed, 1 ) );
			// While walking, the frame cycles through the row's three frames and changes every
			// four calls. For example, animation 8 gives 8 / 4 % 3 = 2, so the frame is direction
			// + 2.
			setFrame( moveStep == 0 ? direction : direction + ++animation / 4 % 3 );
			place();
			return;
		}
		if ( animate )
		{
			setFrame( direction + ++animation / 8 % 3 );
		}
		// A different route Vector, for example after a page change, restarts from its first
		// entry.
		if ( route != pageList )
		{
			route = pageList;
			routeIndex = 0;
		}
		// A blocked step leaves routeIndex unchanged, so the same entry is tried again on the next
		// frame.
		if ( route != null && routeIndex < route.size() && startStep( ( ( EventItem )route.elementAt( routeIndex ) ).direction ) )
		{
			routeIndex++;
			// A moveOnce route leaves routeIndex at size, so the size check above stops any
			// further steps.
			if ( routeIndex == route.size() && !moveOnce )
			{
				routeIndex = 0;
			}
		}
	}

	/* 面向数据方向并走向相邻的格子，被挡住时返回假 */
	boolean startStep( int dataDirection )
	{
		turn( FACES[dataDirection] );
		int dx = dataDirection == 2 ? -1 : dataDirection == 3 ? 1 : 0;
		int dy = dataDirection == 0 ? -1 : dataDirection == 1 ? 1 : 0;
		int x = tileX + dx;
		int y = tileY + dy;
		if ( x < 0 || y < 0 || x >= level.mapColumns || y >= level.mapRows || level.tileGrid[y][x] != 0 || occupied( x, y ) )
		{
			return false;
		}
		tileX = x;
		tileY = y;
		stepX = dx;
		stepY = dy;
		// The tile changes at once, and moveStep counts the 16 pixels back toward it. place
		// therefore draws the sprite behind the new tile by stepX * moveStep.
		moveStep = 16;
		place();
		return true;
	}

	/* 格子上是否有不能穿透的形象 */
	private boolean occupied( int x, int y )
	{
		// The loop runs one index past the event list, so its last pass checks the hero.
		for ( int i = 0; i <= level.groups.size(); i++ )
		{
			GameObject other = i < level.groups.size() ? ( ( Scene )level.groups.elementAt( i ) ).actor : AppHost.instance.hero;
			if ( other != this && !other.walkThrough && other.tileX == x && other.tileY == y )
			{
				return true;
			}
		}
		return false;
	}

	/* 结束当前一步，停在所在的格子上 */
	void stop()
	{
		moveStep = 0;
		setFrame( direction );
		place();
	}

	void setTilePosition( int x, int y )
	{
		tileX = x;
		tileY = y;
		stop();
	}

	void faceUp()
	{
		turn( 3 );
	}

	void faceDown()
	{
		turn( 0 );
	}

	void faceLeft()
	{
		turn( 6 );
	}

	void faceRight()
	{
		turn( 9 );
	}

	private void turn( int face )
	{
		if ( !directionFixed )
		{
			direction = ( byte )face;
			setFrame( face );
		}
	}

	/* 主角进入新地图：停止移动，放在第二层，换上自己的图片 */
	void init()
	{
		layer = 2;
		setImage( imageName, 3, 4 );
		stop();
	}

	/* 按格子与移动进度设定像素位置，形象底边对齐格子底边 */
	private void place()
	{
		// Tiles are 16 pixels. x centres the sprite in its tile and y puts the sprite's bottom on
		// the tile's bottom. Both are shifted back along the step by the pixels still to go.
		setPosition( ( tileX << 4 ) + ( 16 - getWidth() ) / 2 - stepX * moveStep, ( tileY << 4 ) + 16 - getHeight() - stepY * moveStep );
	}
}
