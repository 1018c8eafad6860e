/*
 * Tests the battle command through a standalone event. The event holds up to three branch lists:
 * win, lose and escape. Each branch adds 1 to variable 20 plus its branch index. After them come a
 * battle against the given enemy and a final increment of variable 23. Scripted keys drive the
 * battle from another thread. The tests then read variables 20 to 23, the player's money and HP,
 * and whether the level was left.
 */
package game.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import current.RPGMIDlet;

import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/* 战斗命令：胜利、失败、逃跑的分支与游戏结束 */
@RunWith( MidletRunner.class )
public class BattleTest
{
	private AppHost host;

	@Before
	public void setUp()
	{
		// 静态状态在同一类的测试之间共用
		Viewport.battleEnabled = true;
		host = Data.start();
	}

	/* 与敌人 enemy 战斗，分支 lists（0 胜利，1 失败，2 逃跑）各给变量 20 + 分支加 1，战斗后变量 23 加 1 */
	private int[] battle( int enemy, int[] lists, int[] keys ) throws Exception
	{
		Data data = Data.cutscene( 0, -1 );
		DataOutputStream out = data.out;
		boolean[] given = new boolean[3];
		for ( int i = 0; i < lists.length; i++ )
		{
			given[lists[i]] = true;
			data.bytes( new int[] { 113 + lists[i] } ).out.writeInt( 0 );
			// 只进分支、不进页的变量命令
			data.bytes( new int[] { 105, 7 } ).out.writeUTF( "" );
			out.writeBoolean( false );
			// These are the same five ints that count() writes, so each branch adds 1 to its own
			// variable.
			int[] fields = { 20 + lists[i], 1, 0, 1, 0 };
			for ( int j = 0; j < fields.length; j++ )
			{
				out.writeInt( fields[j] );
			}
			data.bytes( new int[] { 119 + lists[i] } ).out.writeInt( 0 );
		}
		data.bytes( new int[] { 2 } ).out.writeInt( enemy );
		out.writeBoolean( true );
		out.writeInt( 0 );
		for ( int i = 0; i < 3; i++ )
		{
			out.writeBoolean( given[i] );
		}
		// This runs after the battle in every outcome that keeps the game going, so v[23] shows
		// whether play continued.
		data.bytes( new int[] { 106 } ).count( 23 );
		Data.keys( keys );
		data.play( 1 );
		int[] v = host.gameState.variables;
		return new int[] { v[20], v[21], v[22], v[23] };
	}

	@Test( timeout = 20000 )
	public void wonBattleRunsWinBranchAndAddsGold() throws Exception
	{
		// 勇者两击打倒史莱姆（HP 20，攻击 12）
		int[] v = battle( 0, new int[] { 0, 1, 2 }, new int[] { Canvas.FIRE, Canvas.FIRE } );
		assertEquals( "[1, 0, 0, 1]", Arrays.toString( v ) );
		assertEquals( 10, RPGMIDlet.instance.player.money );
		assertEquals( 55, RPGMIDlet.instance.player.hp[0] );
	}

	@Test( timeout = 20000 )
	public void lostBattleWithoutLoseBranchEndsGame() throws Exception
	{
		RPGMIDlet.instance.player.hp[0] = 1;
		// 一击后被打倒，游戏结束画面等到第二个键（约 600 ms）
		long start = System.currentTimeMillis();
		int[] v = battle( 0, new int[] { 0, 2 }, new int[] { Canvas.FIRE, Canvas.FIRE } );
		// A 500 ms threshold is safely below the roughly 600 ms the second key takes. The check
		// therefore proves the wait without relying on exact timing.
		assertTrue( System.currentTimeMillis() - start >= 500 );
		// Variable 23 stays 0 because the game ended before the final command. No branch ran
		// either, since the lose branch was not written.
		assertEquals( "[0, 0, 0, 0]", Arrays.toString( v ) );
		assertNull( host.level );
		assertTrue( EventPage.skipEvents );
		assertEquals( 0, RPGMIDlet.instance.player.money );
	}

	@Test( timeout = 20000 )
	public void lostBattleRunsLoseBranchAndGoesOn() throws Exception
	{
		RPGMIDlet.instance.player.hp[0] = 1;
		// The hero starts with 1 HP. Because a lose branch is present, the event goes on and
		// variable 23 still counts.
		int[] v = battle( 1, new int[] { 0, 1, 2 }, new int[] { Canvas.FIRE } );
		assertEquals( "[0, 1, 0, 1]", Arrays.toString( v ) );
		assertNotNull( host.level );
		assertEquals( 0, RPGMIDlet.instance.player.hp[0] );
	}

	@Test( timeout = 20000 )
	public void escapeRunsOnlyEscapeBranch() throws Exception
	{
		int[] v = battle( 1, new int[] { 0, 1, 2 }, new int[] { Canvas.GAME_C } );
		assertEquals( "[0, 0, 1, 1]", Arrays.toString( v ) );
		assertNotNull( host.level );
		assertEquals( 0, RPGMIDlet.instance.player.money );
	}

	@Test( timeout = 20000 )
	public void disabledBattleIsSkipped() throws Exception
	{
		Viewport.battleEnabled = false;
		// No keys are sent: the skipped battle runs no branch and leaves HP at 60.
		int[] v = battle( 0, new int[] { 0, 1, 2 }, new int[ 0 ] );
		assertEquals( "[0, 0, 0, 1]", Arrays.toString( v ) );
		assertEquals( 60, RPGMIDlet.instance.player.hp[0] );
	}
}
