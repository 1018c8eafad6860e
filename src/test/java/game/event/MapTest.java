/*
 * Tests map loading, page selection, triggers, routes and blocking. Each test writes a map with
 * Data, moves there with Data.go, and advances the game loop with Data.frames while pressing keys
 * directly.
 */
package game.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/* 地图、事件与主角 */
@RunWith( MidletRunner.class )
public class MapTest
{
	private AppHost host;

	@Before
	public void setUp()
	{
		host = Data.start();
	}

	@Test
	public void loadsMapEventsAndLayers() throws Exception
	{
		Data.map( 6, 5, new int[] { 0, 0 } ).event( 3, 2 ).page( false, 0, -1, -1, -1, 0, -1, "npc.png", null ).end().save( "/map/10" );
		Data.go( 10, 1, 1 );
		LevelData level = host.level;
		assertEquals( 6, level.mapColumns );
		// The blocked pair {0, 0} given to the builder made this cell 1.
		assertEquals( 1, level.tileGrid[0][0] );
		GameObject actor = ( ( Scene )level.groups.elementAt( 0 ) ).actor;
		assertEquals( 3, actor.tileX );
		assertEquals( "npc.png", actor.imageName );
		assertTrue( actor.isVisible() );
		assertTrue( level.typeTwoItems.contains( actor ) );
		assertTrue( level.typeTwoItems.contains( host.hero ) );
		assertEquals( 1, host.hero.tileX );
		// 动画图块按帧轮换
		int tile = level.groundLayer.getAnimatedTile( -1 );
		// Eight frames give the ground's animated tile time to switch to another index.
		Data.frames( 8 );
		assertNotSame( new Integer( tile ), new Integer( level.groundLayer.getAnimatedTile( -1 ) ) );
	}

	@Test
	public void lastPageWhoseConditionsHoldIsActive() throws Exception
	{
		// Page 1 needs variable 3 at value 2. Page 2 needs switch 5 and self switch A, and its
		// look sets erase and layer 3.
		Data.map( 6, 5, new int[ 0 ] ).event( 3, 2 )
				.page( false, 0, -1, -1, -1, 0, -1, "npc.png", null )
				.page( false, 0, -1, -1, 3, 2, -1, "hero.png", null )
				.page( false, 0, 5, -1, -1, 0, 0, "npc.png", new int[] { 0, 1, 3, 0, 0, 0 } ).end().save( "/map/11" );
		Data.go( 11, 1, 1 );
		Scene event = ( Scene )host.level.groups.elementAt( 0 );
		assertEquals( 0, event.activePage );
		host.gameState.variables[3] = 2;
		Data.frames( 1 );
		assertEquals( 1, event.activePage );
		assertEquals( "hero.png", event.actor.imageName );
		// 第三页还缺自定义开关 A，仍是第二页
		host.gameState.switches[5] = true;
		Data.frames( 1 );
		assertEquals( 1, event.activePage );
		// Self switch A is bit 0 of this event's byte, so the value 1 turns it on.
		host.level.selfSwitches[0] = 1;
		// The row index comes first, so tileGrid[2][3] is the event's own cell at x 3, y 2.
		host.level.tileGrid[2][3] = 1;
		Data.frames( 1 );
		assertEquals( 2, event.activePage );
		// Layer 3 from the page's look moves the actor from the layer-two list to the layer-three
		// list.
		assertTrue( host.level.typeThreeItems.contains( event.actor ) );
		assertFalse( host.level.typeTwoItems.contains( event.actor ) );
		assertEquals( 0, host.level.tileGrid[2][3] );
	}

	@Test
	public void triggersRunTheirPages() throws Exception
	{
		Data map = Data.map( 8, 6, new int[ 0 ] );
		// Trigger 2 runs when the hero faces the event and presses FIRE, as tested below.
		map.event( 3, 1 ).page( false, 2, -1, -1, -1, 0, -1, "npc.png", null ).count( 10 ).end();
		// Trigger 1 runs when the hero steps onto the cell, and look[0] = 1 makes that cell
		// passable.
		map.event( 1, 2 ).page( false, 1, -1, -1, -1, 0, -1, "npc.png", new int[] { 1, 0, 0, 0, 0, 0 } ).count( 11 ).end();
		// Trigger 3 with no image runs without any input, so variable 12 rises during the frames
		// below.
		map.event( 6, 4 ).page( false, 3, -1, -1, -1, 0, -1, null, null ).count( 12 ).end();
		// Trigger 4 runs once this actor, walking its one-step route to the right, reaches the
		// target (6, 3) set in its look.
		map.route( new int[] { 3 } ).event( 5, 3 ).page( true, 4, -1, -1, -1, 0, -1, "npc.png", new int[] { 0, 0, 0, 6, 3, 1 } ).count( 13 ).end();
		map.save( "/map/12" );
		Data.go( 12, 1, 1 );
		int[] variables = host.gameState.variables;
		assertEquals( 0, variables[12] );
		// 面对事件按确认键
		Data.press( Canvas.RIGHT );
		Data.frames( 6 );
		assertTrue( variables[12] > 0 );
		assertEquals( 2, host.hero.tileX );
		assertEquals( 0, variables[10] );
		Data.press( Canvas.FIRE );
		Data.frames( 1 );
		assertEquals( 1, variables[10] );
		// 走到事件的格子上
		assertEquals( 0, variables[11] );
		// LEFT heads back toward x 1, and DOWN then walks onto the passable event at (1, 2).
		Data.press( Canvas.LEFT );
		Data.frames( 1 );
		Data.press( Canvas.DOWN );
		Data.frames( 6 );
		assertTrue( variables[11] > 0 );
		// 事件形象走到目标格子
		assertEquals( 6, ( ( Scene )host.level.groups.elementAt( 3 ) ).actor.tileX );
		assertTrue( variables[13] > 0 );
	}

	@Test
	public void routeRunsOnceOrLoops() throws Exception
	{
		Data map = Data.map( 8, 6, new int[ 0 ] );
		// This event walks right twice from (1, 1), and only once because look[5] = 1.
		map.route( new int[] { 3, 3 } ).event( 1, 1 ).page( true, 0, -1, -1, -1, 0, -1, "npc.png", new int[] { 0, 0, 0, 0, 0, 1 } ).end();
		// This event loops down and up from (1, 3), so it is at y 4 for only part of the frames.
		map.route( new int[] { 1, 0 } ).event( 1, 3 ).page( true, 0, -1, -1, -1, 0, -1, "npc.png", null ).end();
		map.save( "/map/13" );
		Data.go( 13, 6, 5 );
		GameObject once = ( ( Scene )host.level.groups.elementAt( 0 ) ).actor;
		GameObject loop = ( ( Scene )host.level.groups.elementAt( 1 ) ).actor;
		Data.frames( 30 );
		assertEquals( 3, once.tileX );
		// After its route ends, the actor keeps facing right, FACES[3] = 9.
		assertEquals( GameObject.FACES[3], once.direction );
		// 往返的路线：下、上、下……
		int down = 0;
		for ( int i = 0; i < 40; i++ )
		{
			Data.frames( 1 );
			down += loop.tileY == 4 ? 1 : 0;
		}
		assertTrue( down > 0 && down < 40 );
		// Forty more frames leave the once-only actor where its route ended.
		assertEquals( 3, once.tileX );
	}

	@Test
	public void walkingIsBlockedByGridEdgeAndSolidActors() throws Exception
	{
		Data map = Data.map( 5, 5, new int[] { 2, 1 } );
		map.event( 1, 2 ).page( false, 0, -1, -1, -1, 0, -1, "npc.png", null ).end();
		map.event( 0, 1 ).page( false, 0, -1, -1, -1, 0, -1, "npc.png", new int[] { 1, 0, 0, 0, 0, 0 } ).end();
		map.save( "/map/14" );
		Data.go( 14, 1, 1 );
		GameObject hero = host.hero;
		// RIGHT runs into the blocked cell (2, 1), and DOWN runs into the solid event at (1, 2).
		int[] blocked = { Canvas.RIGHT, Canvas.DOWN };
		for ( int i = 0; i < blocked.length; i++ )
		{
			Data.press( blocked[i] );
			Data.frames( 5 );
			assertEquals( 1, hero.tileX );
			assertEquals( 1, hero.tileY );
		}
		// A blocked step still turns the hero, so it ends facing down, frame 0.
		assertEquals( 0, hero.direction );
		// 能穿透的形象不挡路，地图边缘挡路
		Data.press( Canvas.LEFT );
		Data.frames( 5 );
		assertEquals( 0, hero.tileX );
		// From x 0, moving LEFT would leave the grid, so x stays 0.
		Data.press( Canvas.LEFT );
		Data.frames( 5 );
		assertEquals( 0, hero.tileX );
	}
}
