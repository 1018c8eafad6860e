/*
 * Starts the real MIDlet through the MicroEmulator bridge and checks that the title screen has no
 * level loaded. It then sends FIRE and waits for the first map, where the hero is at x 5 and the
 * map has one event.
 */
package game.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import current.RPGMIDlet;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

/* 从 RPGMIDlet 启动到标题，按确认键进入第一张地图 */
@RunWith( MidletRunner.class )
public class GameTest
{
	@Test
	public void startsAtTitleThenFirstMap() throws Exception
	{
		RPGMIDlet midlet = new RPGMIDlet();
		MIDletBridge.setCurrentMIDlet( midlet );
		MIDletBridge.getMIDletAccess( midlet ).startApp();
		// Gives the MIDlet's own thread time to reach the title before the check.
		Thread.sleep( 500 );
		assertNull( AppHost.instance.level );
		Screen canvas = AppHost.instance.canvas;
		MIDletBridge.getGameCanvasKeyAccess( canvas ).recordKeyPressed( canvas, Canvas.FIRE );
		MIDletBridge.getGameCanvasKeyAccess( canvas ).recordKeyReleased( canvas, Canvas.FIRE );
		// Polls every 100 ms, at most 50 times, because the map loads on the game's thread.
		for ( int i = 0; i < 50 && AppHost.instance.level == null; i++ )
		{
			Thread.sleep( 100 );
		}
		assertNotNull( AppHost.instance.level );
		assertEquals( 5, AppHost.instance.hero.tileX );
		assertEquals( 1, AppHost.instance.level.groups.size() );
	}
}
