/*
 * Checks party, money, item and skill windows, the shop, saving and loading, and the main menu by
 * running event commands in the emulator. Each test builds a short cutscene with Data and queues
 * key presses when it needs input. It then plays the cutscene as an independent event and asserts
 * on the Player, the game state and the menu. setUp starts a game before each test and keeps the
 * host and the current player.
 */
package game.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import current.MenuData;
import current.MenuEntry;
import current.Player;
import current.RPGMIDlet;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/* 队伍、金钱、物品与技能窗口、商店、存档与菜单 */
@RunWith( MidletRunner.class )
public class PartyTest
{
	private static final int RIGHT = Canvas.RIGHT;
	private static final int FIRE = Canvas.FIRE;
	private static final int C = Canvas.GAME_C;
	private AppHost host;
	private Player player;

	@Before
	public void setUp()
	{
		host = Data.start();
		// Read after Data.start(), so it is the player of the game just started.
		player = RPGMIDlet.instance.player;
	}

	/* 按键并执行独立事件 id */
	private void play( Data data, int id, int[] keys ) throws Exception
	{
		if ( keys != null )
		{
			// Keys are queued before the event plays; null plays the event with no input.
			Data.keys( keys );
		}
		data.play( id );
	}

	/* 一条 type 类型的命令作为独立事件 id */
	private void run( int id, int type, String text, boolean flag, int index, int operator, int valueType, int[] keys ) throws Exception
	{
		// Builds a cutscene holding one command, with the given type, text, flag, index, operator
		// and value type.
		play( Data.cutscene( 0, -1 ).extra( type, text, flag, index, operator, valueType, 0 ), id, keys );
	}

	@Test( timeout = 20000 )
	public void itemWindowTakesGoodsAndRunsTheirEvent() throws Exception
	{
		// 物品的事件：变量 20 加 1
		Data.cutscene( 0, -1 ).count( 20 ).save( "/text/ce40" );
		Data window = Data.cutscene( 0, -1 ).bytes( new int[] { 108, 109 } );
		// 40 matches the item event saved as /text/ce40 above.
		window.out.writeInt( 40 );
		window.bytes( new int[] { 3 } );
		String[] labels = { "药草", "", "", "", "", "" };
		for ( int i = 0; i < labels.length; i++ )
		{
			window.out.writeUTF( labels[i] );
		}
		window.out.writeInt( 8 );
		window.out.writeInt( 8 );
		window.bytes( new int[] { 106 } );
		player.addItem( "药草", 2 );
		// With 2 herbs held, the window takes both and the item event runs twice, so variable 20
		// goes from 0 to 2.
		play( window, 41, new int[] { RIGHT, RIGHT, FIRE, C } );
		assertEquals( 0, player.count( "药草" ) );
		assertEquals( 2, host.gameState.variables[20] );
		// 不够时不取走，也不执行
		player.addItem( "药草", 1 );
		// The same window is replayed with only 1 herb held.
		play( window, 41, new int[] { RIGHT, RIGHT, FIRE, C } );
		assertEquals( 1, player.count( "药草" ) );
		assertEquals( 2, host.gameState.variables[20] );
	}

	@Test( timeout = 20000 )
	public void skillWindowHealsAndUsesUp() throws Exception
	{
		player.addMember( 1, 1 );
		player.hp[0] = 10;
		player.hp[1] = 5;
		// Both members heal by 20, from 10 to 30 and from 5 to 25, and the skill's uses drop from
		// 3 to 2.
		run( 42, 11, "", true, 1, 0, 0, new int[] { RIGHT, FIRE, C } );
		assertEquals( 30, player.hp[0] );
		assertEquals( 25, player.hp[1] );
		assertEquals( 2, player.skills[0][1] );
		// 数量不超过剩余次数，HP 不超过上限
		player.skills[0][1] = 1;
		player.hp[0] = 50;
		// Three steps right would ask for more uses than the 1 left. Healing 20 stops at each
		// member's maximum: 50 becomes 60, not 70, and 25 becomes 40, not 45.
		run( 42, 11, "", true, 1, 0, 0, new int[] { RIGHT, RIGHT, RIGHT, FIRE, C } );
		assertEquals( 60, player.hp[0] );
		assertEquals( 40, player.hp[1] );
		assertEquals( 0, player.skills[0][1] );
		// 用过后再按确认：剩余次数不会少于 0；命令 11 之后不能再开主菜单
		player.skills[0][1] = 3;
		run( 42, 11, "", false, 1, 0, 0, new int[] { RIGHT, RIGHT, FIRE, FIRE, C } );
		assertTrue( "剩余次数 " + player.skills[0][1], player.skills[0][1] >= 0 );
		assertFalse( host.menuFlag );
	}

	@Test( timeout = 20000 )
	public void partyAndMoneyCommands() throws Exception
	{
		// The new member joins at full HP, 40.
		run( 43, 15, "", true, 1, 0, 1, null );
		assertEquals( 1, player.members[1] );
		assertEquals( 40, player.hp[1] );
		// 编号不符时不移除
		run( 43, 15, "", false, 1, 0, 0, null );
		assertEquals( 1, player.members[1] );
		host.gameState.variables[21] = 1;
		// With operator 1 the member number comes from variable 21, which holds 1, so the removal
		// matches.
		run( 43, 15, "", false, 1, 1, 21, null );
		assertEquals( -1, player.members[1] );
		run( 44, 16, "", true, 0, 50, 0, null );
		assertEquals( 50, player.money );
		// 金钱不会少于 0
		host.gameState.variables[21] = 80;
		// 50 minus variable 21's 80 would give -30, and the result stops at 0.
		run( 44, 16, "", false, 1, 21, 0, null );
		assertEquals( 0, player.money );
	}

	@Test( timeout = 20000 )
	public void shopSellsWhatMoneyAffords() throws Exception
	{
		player.money = 100;
		// 数量 2 买一次，第二次钱不够
		run( 45, 27, "药草", false, 30, 0, 0, new int[] { RIGHT, FIRE, FIRE, C } );
		assertEquals( 40, player.money );
		assertEquals( 2, player.count( "药草" ) );
	}

	@Test( timeout = 20000 )
	public void loadRestoresWhatWasSaved() throws Exception
	{
		Data.map( 8, 6, new int[ 0 ] ).event( 6, 4 ).page( false, 0, -1, -1, -1, 0, -1, null, null ).end().save( "/map/40" );
		Data.go( 40, 1, 1 );
		host.gameState.switches[7] = true;
		host.gameState.variables[8] = 123;
		host.level.selfSwitches[0] = 5;
		player.addMember( 1, 1 );
		player.hp[1] = 9;
		player.skills[0][1] = 1;
		player.money = 77;
		player.addItem( "药草", 3 );
		host.hero.setTilePosition( 3, 2 );
		host.hero.faceLeft();
		// The save command runs with the state above in place; FIRE answers its prompt.
		run( 46, 23, "", false, 0, 0, 0, new int[] { FIRE } );
		// 全部改掉，再去别处
		host.gameState.switches[7] = false;
		host.gameState.variables[8] = 0;
		host.level.selfSwitches[0] = 0;
		player.removeMember( 1, 1 );
		player.money = 0;
		player.addItem( "药草", -3 );
		Data.go( 0, 5, 1 );
		run( 47, 24, "", false, 0, 0, 0, new int[] { FIRE } );
		// The player is read again after loading, because the restored values are checked on the
		// instance's current player.
		player = RPGMIDlet.instance.player;
		assertTrue( host.gameState.switches[7] );
		assertEquals( 123, host.gameState.variables[8] );
		assertEquals( 40, host.level.stageIndex );
		assertEquals( 5, host.level.selfSwitches[0] );
		assertEquals( 1, player.members[1] );
		assertEquals( 9, player.hp[1] );
		assertEquals( 1, player.skills[0][1] );
		assertEquals( 77, player.money );
		assertEquals( 3, player.count( "药草" ) );
		assertEquals( 3, host.hero.tileX );
		assertEquals( 2, host.hero.tileY );
		// 6 is the direction faceLeft set before saving.
		assertEquals( 6, host.hero.direction );
	}

	@Test( timeout = 20000 )
	public void menuEntriesHideAndPartyHeals() throws Exception
	{
		MenuData menu = RPGMIDlet.instance.mainMenu;
		run( 48, 34, "", true, 0, 0, 0, null );
		// Running the hide command twice still leaves only one hidden entry.
		run( 48, 34, "", true, 0, 0, 0, null );
		assertEquals( 1, menu.hidden.size() );
		assertTrue( ( ( MenuEntry )menu.entries.elementAt( 0 ) ).hidden );
		// 命令 10：物品已隐藏，第一项是技能
		player.hp[0] = 10;
		// With the item entry hidden, FIRE then RIGHT reaches the skill window and heals member 0
		// from 10 to 30.
		run( 49, 10, "", false, 0, 0, 0, new int[] { FIRE, RIGHT, FIRE, C, C } );
		assertEquals( 30, player.hp[0] );
		run( 48, 34, "", false, 0, 0, 0, null );
		assertEquals( 0, menu.hidden.size() );
		assertFalse( ( ( MenuEntry )menu.entries.elementAt( 0 ) ).hidden );
		// 命令 35：回满 HP 与技能次数
		player.addMember( 1, 1 );
		player.hp[1] = 1;
		// HP goes back to each member's maximum, 60 and 40, and the skill's uses go back to 3.
		run( 50, 35, "", false, 0, 0, 0, null );
		assertEquals( 60, player.hp[0] );
		assertEquals( 40, player.hp[1] );
		assertEquals( 3, player.skills[0][1] );
	}
}
