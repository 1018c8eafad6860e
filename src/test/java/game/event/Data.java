/*
 * Builds test data: map files and standalone events in the byte format LevelData reads. Its fluent
 * methods append records and commands to one DataOutputStream. save writes the bytes under
 * MidletRunner.DATA. play saves a standalone event and runs its commands the way the program does,
 * and go uses play with a transfer to change maps. start creates a fresh host and game, keys
 * presses keys from another thread after fixed pauses, and frames steps the game loop.
 */
package game.event;

import current.RPGMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

/* 测试用的数据：按 LevelData 读取的格式写出地图与独立事件，并按键 */
final class Data
{
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	final DataOutputStream out = new DataOutputStream( bytes );

	/* 像程序一样建立主机并开始新的一局（独立事件 0 把主角送到地图 0） */
	static AppHost start()
	{
		RPGMIDlet midlet = new RPGMIDlet();
		MIDletBridge.setCurrentMIDlet( midlet );
		RPGMIDlet.instance = midlet;
		AppHost host = new AppHost();
		Display.getDisplay( midlet ).setCurrent( host.canvas );
		host.newGame();
		return host;
	}

	/* 地图：columns x rows，blocked 为挡路格子的 x, y 对，地面有一个动画图块 */
	static Data map( int columns, int rows, int[] blocked ) throws IOException
	{
		Data data = new Data();
		DataOutputStream out = data.out;
		out.writeUTF( "test" );
		out.writeInt( 3 );
		out.writeUTF( "ground.png" );
		out.writeUTF( "wall.png" );
		out.writeUTF( "top.png" );
		out.write( new byte[] { 1, 1, 0, 1, 0, 1, 0, 0, 0 } );
		out.writeInt( columns );
		out.writeInt( rows );
		out.writeInt( 0 );
		out.writeInt( 0 );
		out.writeInt( 0 );
		out.writeInt( 0 );
		out.writeUTF( "" );
		// The grid is row-major, so the entry for (x, y) is y * columns + x. For example, blocked
		// {2, 1} on 5 columns marks index 7.
		byte[] grid = new byte[columns * rows];
		for ( int i = 0; i < blocked.length; i += 2 )
		{
			grid[blocked[i + 1] * columns + blocked[i]] = 1;
		}
		out.write( grid );
		// Writes three layers of shorts, one short per tile. In TiledLayer a negative index names
		// an animated tile, so every ground cell uses animated tile -1 and the other two layers
		// are empty.
		for ( int i = 0; i < columns * rows * 3; i++ )
		{
			out.writeShort( i < columns * rows ? -1 : 0 );
		}
		return data;
	}

	/* 独立事件 */
	static Data cutscene( int trigger, int switchId ) throws IOException
	{
		Data data = new Data();
		data.out.writeByte( trigger );
		data.out.writeShort( switchId );
		return data;
	}

	/* 事件（记录 100），之后写它的页，最后 end() */
	Data event( int x, int y ) throws IOException
	{
		return bytes( new int[] { 100, x, y } );
	}

	/* 把事件加入地图（记录 101） */
	Data end() throws IOException
	{
		return bytes( new int[] { 101 } );
	}

	/* 一页（记录 102 与 104），image 为空时没有形象；look 为 {穿透, 清除, 图层, 目标 x, 目标 y, 只走一遍} */
	Data page( boolean route, int trigger, int switchId, int secondSwitch, int variable, int value, int selfSwitch, String image, int[] look ) throws IOException
	{
		// The header bytes are the route flag, whether an image follows, and the trigger. Then
		// come the conditions as shorts, where the tests pass -1 for unused ones, and then the
		// self-switch byte.
		bytes( new int[] { 102, route ? 1 : 0, image == null ? 0 : 1, trigger } );
		out.writeShort( switchId );
		out.writeShort( secondSwitch );
		out.writeShort( variable );
		out.writeShort( value );
		out.writeByte( selfSwitch );
		if ( image != null )
		{
			if ( look == null )
			{
				// A null look means all six options are 0.
				look = new int[6];
			}
			bytes( new int[] { 1, 1, 4, look[0], 0 } );
			out.writeUTF( image );
			bytes( new int[] { 0, 0, look[5], look[1], 0, look[2], 0, look[3], look[4] } );
		}
		return bytes( new int[] { 104 } );
	}

	/* 移动路线（记录 103 与 107） */
	Data route( int[] directions ) throws IOException
	{
		bytes( new int[] { 103 } );
		for ( int i = 0; i < directions.length; i++ )
		{
			// Each step is its own record 107 with a data direction: 0 up, 1 down, 2 left, 3
			// right, in the same order as GameObject.FACES.
			bytes( new int[] { 107, directions[i] } );
		}
		return this;
	}

	/* 场景转移命令 */
	Data transfer( int mapId, int x, int y, int direction ) throws IOException
	{
		bytes( new int[] { 105, 0 } );
		out.writeInt( mapId );
		// x, y and direction are written as bytes, followed by the two fade flags as false and the
		// closing 106, matching the order MoveCommand reads.
		return bytes( new int[] { x, y, direction, 0, 0, 106 } );
	}

	/* 对话命令，speed 为每个字的毫秒数 */
	Data message( String text, int speed ) throws IOException
	{
		bytes( new int[] { 105, 1 } );
		out.writeUTF( text );
		out.writeUTF( "" );
		out.writeInt( speed );
		return bytes( new int[] { 106 } );
	}

	/* 其余类型的命令 */
	Data extra( int type, String text, boolean flag, int index, int operator, int valueType, int variable1 ) throws IOException
	{
		bytes( new int[] { 105, type } );
		out.writeUTF( text );
		out.writeBoolean( flag );
		out.writeInt( index );
		out.writeInt( operator );
		out.writeInt( valueType );
		out.writeInt( variable1 );
		// The second variable field is always 0 here. CommandTest.into writes that field
		// explicitly instead.
		out.writeInt( 0 );
		return bytes( new int[] { 106 } );
	}

	/* 变量 variable 加 1 */
	Data count( int variable ) throws IOException
	{
		return extra( 7, "", false, variable, 1, 0, 1 );
	}

	Data bytes( int[] values ) throws IOException
	{
		for ( int i = 0; i < values.length; i++ )
		{
			// writeByte keeps only the low 8 bits, so -1 is written as 0xFF.
			out.writeByte( values[i] );
		}
		return this;
	}

	/* 写到测试数据目录，例如 /map/7 或 /text/ce7 */
	Data save( String path ) throws IOException
	{
		File file = new File( MidletRunner.DATA, path );
		// Creates the parent folders so that new paths such as /text/ce99 can be written.
		file.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream( file );
		stream.write( bytes.toByteArray() );
		stream.close();
		return this;
	}

	/* 写成独立事件 id 并按程序的方式执行 */
	void play( int id ) throws IOException
	{
		save( "/text/ce" + id );
		// The event is read back from the saved file, so its bytes go through the program's own
		// loader.
		EventPage page = LevelData.loadCutscene( id );
		page.runCommands( page.actions );
	}

	/* 转移到地图 mapId 的格子 (x, y) */
	static void go( int mapId, int x, int y ) throws IOException
	{
		// Every call reuses id 99, so each call overwrites the previous file.
		cutscene( 0, -1 ).transfer( mapId, x, y, 1 ).play( 99 );
	}

	/* 按下并放开一个键（game action） */
	static void press( int action )
	{
		Screen canvas = AppHost.instance.canvas;
		// GameCanvas latches a press until getKeyStates is next read, so releasing the key at once
		// still delivers one press.
		MIDletBridge.getGameCanvasKeyAccess( canvas ).recordKeyPressed( canvas, action );
		MIDletBridge.getGameCanvasKeyAccess( canvas ).recordKeyReleased( canvas, action );
	}

	/* 在另一个线程中隔一段时间依次按键，供等待按键的画面使用 */
	static void keys( final int[] actions )
	{
		new Thread()
		{
			public void run()
			{
				for ( int i = 0; i < actions.length; i++ )
				{
					// The 300 ms pause before each key gives the screen time to start waiting.
					// Tests rely on this spacing; for example, the second key arrives after about
					// 600 ms.
					Screen.pause( 300 );
					press( actions[i] );
				}
			}
		}.start();
	}

	/* 走 n 帧 */
	static void frames( int n )
	{
		for ( int i = 0; i < n; i++ )
		{
			AppHost.instance.frame();
		}
	}
}
