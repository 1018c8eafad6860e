/*
 * Tests event commands by writing them with Data into a standalone event, loading that event the
 * way the program does, and running its commands. Each test then checks variables, switches, host
 * flags, the hero or screen pixels. Commands that wait for keys get them from Data.keys on another
 * thread. into() writes a variable command outside any page and then attaches it to a slot of a
 * branch list.
 */
package game.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import current.RPGMIDlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/* 事件命令：从字节读出，经 runCommands 执行 */
@RunWith( MidletRunner.class )
public class CommandTest
{
	private AppHost host;
	private int[] variables;

	@Before
	public void setUp()
	{
		host = Data.start();
		variables = host.gameState.variables;
	}

	/* 只写命令（不加入页），再加入分支列表 list 的 slot */
	private static void into( Data data, int type, int index, int operator, int valueType, int variable1, int variable2, int list, int slot ) throws IOException
	{
		// Writes the same fields as Data.extra, but also writes variable2 and leaves out the
		// closing 106 byte that the page builders add. The list byte and slot then decide where
		// the command goes.
		data.bytes( new int[] { 105, type } );
		data.out.writeUTF( "" );
		data.out.writeBoolean( false );
		data.out.writeInt( index );
		data.out.writeInt( operator );
		data.out.writeInt( valueType );
		data.out.writeInt( variable1 );
		data.out.writeInt( variable2 );
		data.bytes( new int[] { list } );
		data.out.writeInt( slot );
	}

	private int[] shot()
	{
		Image shot = Image.createImage( Viewport.width, Viewport.height );
		host.canvas.paint( shot.getGraphics() );
		int[] rgb = new int[1];
		// Samples one pixel near the right edge of the dialog box: 170 px into the play area and
		// 30 px below the box's top.
		shot.getRGB( rgb, 0, 1, Screen.offsetX + 170, host.dialogY + 30, 1, 1 );
		return rgb;
	}

	@Test
	public void messageIsTypedAndWaitsForKeys() throws Exception
	{
		Data.keys( new int[] { Canvas.FIRE, Canvas.FIRE, Canvas.FIRE, Canvas.FIRE } );
		// The four scripted FIRE presses let the message finish. count(1) then proves the command
		// returned after its keys.
		Data.cutscene( 0, -1 ).message( "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十", 0 ).count( 1 ).play( 1 );
		assertEquals( 1, variables[1] );
		assertEquals( 0xe6dcb4, shot()[0] & 0xffffff );
	}

	@Test
	public void messageKeepsItsTextSpeed() throws Exception
	{
		// With noInput set and no keys scheduled, the elapsed time measures only the delay per
		// character. Four characters 300 ms apart span at least three gaps, so at least 900 ms.
		host.noInput = true;
		long start = System.currentTimeMillis();
		Data.cutscene( 0, -1 ).message( "一二三四", 300 ).play( 1 );
		assertTrue( System.currentTimeMillis() - start >= 900 );
	}

	@Test
	public void variableOperations() throws Exception
	{
		Data data = Data.cutscene( 0, -1 );
		// Each row is {operator, value type, value} applied to variable 1, and the running value
		// is copied to variable 10 + i. The values go 7, +3 = 10, -2 = 8, *3 = 24, /5 = 4, %3 = 1.
		int[][] steps = { { 0, 0, 7 }, { 1, 0, 3 }, { 2, 0, 2 }, { 3, 0, 3 }, { 4, 0, 5 }, { 5, 0, 3 } };
		int[] expected = { 7, 10, 8, 24, 4, 1 };
		for ( int i = 0; i < steps.length; i++ )
		{
			data.extra( 7, "", false, 1, steps[i][0], steps[i][1], steps[i][2] ).extra( 7, "", false, 10 + i, 0, 1, 1 );
		}
		// 变量取值与随机数
		data.extra( 7, "", false, 2, 0, 1, 1 );
		// Value type 2 with values 4 and 6 sets variable 3. The check below expects a result from
		// 4 to 6.
		into( data, 7, 3, 0, 2, 4, 6, 106, 0 );
		data.play( 2 );
		for ( int i = 0; i < expected.length; i++ )
		{
			assertEquals( expected[i], variables[10 + i] );
		}
		assertEquals( 1, variables[2] );
		assertTrue( variables[3] >= 4 && variables[3] <= 6 );
	}

	@Test
	public void stateCommandsAndStop() throws Exception
	{
		// Runs a chain of state commands in one event. The count(1) at the end never takes effect,
		// because variable 1 stays 0.
		Data.cutscene( 0, -1 ).extra( 6, "", true, 4, 0, 0, 0 ).extra( 20, "", true, 0, 0, 0, 0 ).extra( 41, "", true, 0, 0, 0, 0 )
				.extra( 39, "", true, 0, 0, 0, 0 ).extra( 14, "npc.png", false, 0, 0, 0, 0 ).extra( 44, "", false, 10, 0, 0, 0 )
				.extra( 42, "", false, 0, 0, 0, 0 ).extra( 21, "", false, 10, 0, 0, 0 ).extra( 36, "", false, 0, 0, 0, 0 ).count( 1 ).play( 3 );
		assertTrue( host.gameState.switches[4] );
		assertTrue( host.hideHud );
		assertTrue( host.noInput );
		assertTrue( host.hideHero );
		assertEquals( "npc.png", host.hero.imageName );
		assertEquals( 0, variables[1] );
	}

	@Test
	public void selfSwitchesAndEventPositionSurviveATransfer() throws Exception
	{
		Data map = Data.map( 6, 5, new int[ 0 ] ).event( 1, 1 );
		// 自动执行：开 B、C、D、A，再关 A 与 D，然后移到 (4, 3)
		map.page( false, 3, -1, -1, -1, 0, -1, "npc.png", null );
		for ( int i = 0; i < 4; i++ )
		{
			map.extra( 8, "", true, ( i + 1 ) % 4, 0, 0, 0 );
		}
		// After A and D are cleared, only B and C remain. The stored byte 6 matches B and C as
		// bits 1 and 2.
		map.extra( 8, "", false, 0, 0, 0, 0 ).extra( 8, "", false, 3, 0, 0, 0 ).extra( 18, "", false, 4, 3, 0, 0 );
		// The second page needs self switch 1, which the first page turned on, so that page is
		// active after the return trip.
		map.page( false, 0, -1, -1, -1, 0, 1, "npc.png", null ).end().save( "/map/20" );
		Data.go( 20, 0, 0 );
		Data.frames( 1 );
		Scene event = ( Scene )host.level.groups.elementAt( 0 );
		assertEquals( 6, host.level.selfSwitches[0] );
		assertEquals( 4, event.actor.tileX );
		// Leaving the map and coming back shows that the self switches are kept per map, not just
		// with the loaded level.
		Data.go( 0, 5, 5 );
		Data.go( 20, 0, 0 );
		assertEquals( 6, host.level.selfSwitches[0] );
		assertEquals( 1, ( ( Scene )host.level.groups.elementAt( 0 ) ).activePage );
	}

	@Test
	public void branchKindsTakeTheirElseSide() throws Exception
	{
		Data data = Data.cutscene( 0, -1 );
		// These are the operands for each condition kind, written after the kind byte. Kind 6
		// takes two strings instead.
		int[][] params = { { 1, 1 }, { 0, 5 }, { 0, 0 }, { 0, 0 }, { 1, 1 }, { 100 }, null, { 0 } };
		for ( int kind = 0; kind < 8; kind++ )
		{
			data.bytes( new int[] { 113 } ).out.writeInt( kind );
			data.bytes( new int[] { 114 } ).out.writeInt( kind );
			// The command in list 119 adds 1 to variable 40, and the command in list 120 sets
			// variable 20 + kind to 1.
			into( data, 7, 40, 1, 0, 1, 0, 119, kind );
			into( data, 7, 20 + kind, 0, 0, 1, 0, 120, kind );
			data.bytes( new int[] { 37 } ).out.writeInt( kind );
			data.bytes( new int[] { kind } );
			if ( params[kind] == null )
			{
				data.out.writeUTF( "a.mid" );
				data.out.writeUTF( "b.mid" );
			}
			for ( int i = 0; params[kind] != null && i < params[kind].length; i++ )
			{
				data.out.writeInt( params[kind][i] );
			}
			data.bytes( new int[] { 106 } );
		}
		data.play( 4 );
		for ( int kind = 0; kind < 8; kind++ )
		{
			assertEquals( "kind " + kind, 1, variables[20 + kind] );
		}
		assertEquals( 0, variables[40] );
		// 条件成立时执行 then
		RPGMIDlet.instance.player.addMoney( 100 );
		data.play( 4 );
		assertEquals( 1, variables[40] );
	}

	@Test
	public void choiceRunsThePickedBranch() throws Exception
	{
		Data data = Data.cutscene( 0, -1 );
		for ( int list = 110; list < 113; list++ )
		{
			data.bytes( new int[] { list } ).out.writeInt( 0 );
			// Branch n gets a command that sets variable 30 + n to 1.
			into( data, 7, 30 + list - 110, 0, 0, 1, 0, list + 6, 0 );
		}
		data.bytes( new int[] { 19 } ).out.writeInt( 0 );
		data.out.writeUTF( "是" );
		// The empty middle label is hidden, so DOWN reaches the third option and FIRE runs branch
		// 2. Only variable 32 is set.
		data.out.writeUTF( "" );
		data.out.writeUTF( "否" );
		data.out.writeInt( 8 );
		data.out.writeInt( 8 );
		Data.keys( new int[] { Canvas.DOWN, Canvas.FIRE } );
		data.bytes( new int[] { 106 } ).play( 5 );
		assertEquals( 0, variables[30] );
		assertEquals( 0, variables[31] );
		assertEquals( 1, variables[32] );
	}

	@Test
	public void routeAndPlayerMoves() throws Exception
	{
		Data.map( 6, 6, new int[] { 4, 3 } ).save( "/map/21" );
		Data.go( 21, 1, 1 );
		Data data = Data.cutscene( 0, -1 ).route( new int[] { 3, 3 } ).bytes( new int[] { 9, -1, 106 } );
		// The route {3, 3} (right, right in data order) brings the hero to x 3. Type 13 is a
		// FlagCommand with data direction 1 and 3 steps, which takes y from 1 to 4. moveStep 0
		// shows the last step had finished.
		data.bytes( new int[] { 105, 13, 1, 3, 106 } ).play( 6 );
		assertEquals( 3, host.hero.tileX );
		assertEquals( 4, host.hero.tileY );
		assertEquals( 0, host.hero.moveStep );
	}

	@Test
	public void musicPicturesAndStandaloneEvents() throws Exception
	{
		// Copies a test PNG into the picture folder that the type 17 command loads from.
		InputStream in = getClass().getResourceAsStream( "/images/actor/npc.png" );
		byte[] png = new byte[in.available()];
		in.read( png );
		Data picture = new Data();
		picture.out.write( png );
		picture.save( "/images/showimage/p.png" );
		Data.cutscene( 0, -1 ).count( 1 ).save( "/text/ce8" );
		// Standalone event 9 is built with trigger 3 and switch 7. It does not run here, so
		// variable 2 stays 0.
		Data.cutscene( 3, 7 ).count( 2 ).save( "/text/ce9" );
		Data.cutscene( 0, -1 ).extra( 4, "bgm.mid", false, 0, 0, 0, 0 ).extra( 17, "p.png", false, 10, 20, 0, 0 )
				.extra( 30, "", false, 5, 0, 0, 0 ).extra( 45, "", false, 8, 0, 0, 0 ).extra( 45, "", false, 9, 0, 0, 0 ).play( 7 );
		assertEquals( "bgm.mid", LevelData.currentSoundName );
		assertNotNull( host.sprite );
		assertEquals( 1, variables[1] );
		assertEquals( 0, variables[2] );
		// Types 5 and 29 undo the music and the picture, clearing the sound name and the sprite.
		Data.cutscene( 0, -1 ).extra( 5, "", false, 0, 0, 0, 0 ).extra( 29, "", false, 0, 0, 0, 0 ).play( 7 );
		assertEquals( "", LevelData.currentSoundName );
		assertNull( host.sprite );
	}

	@Test
	public void endTextReturnsToTheTitle() throws Exception
	{
		Data.keys( new int[] { Canvas.FIRE, Canvas.FIRE, Canvas.FIRE } );
		// Three FIRE presses dismiss the screens this chain shows. The final count(1) does not run
		// once the game returns to the title.
		Data.cutscene( 0, -1 ).extra( 22, "", false, 0, 0, 0, 0 ).extra( 22, "谢谢", false, 1, 0, 0, 0 ).extra( 40, "", false, 0, 0, 0, 0 ).count( 1 ).play( 10 );
		assertNull( host.level );
		assertTrue( EventPage.skipEvents );
		assertFalse( variables[1] > 0 );
		// 游戏循环随后开始新的一局
		host.newGame();
		assertNotNull( host.level );
	}
}
