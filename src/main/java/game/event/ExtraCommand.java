/*
 * A command whose seven fields are read from map data in a fixed order and mean different things
 * depending on type; changeScene, applyTo, playEnding, openShopScreen and healParty use them. The
 * static screens for status, items, save, load and confirmation take over the game area with
 * blocking key loops. Saving writes switches, variables, per-map flags, the four party slots,
 * money, the bag and the hero's position into record 1 of the store "save". Loading reads the same
 * order back and finishes with a transfer command built from the position at the end of the
 * record.
 */
package game.event;

import current.Player;
import current.RPGMIDlet;
import current.Skill;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/* 其余类型的命令，各类型用到的字段见 EventPage */
final class ExtraCommand extends Command
{
	String text;
	boolean flag;
	int index;
	int operator;
	int valueType;
	int variable1;
	int variable2;

	ExtraCommand( DataInputStream in, byte type ) throws IOException
	{
		// All seven fields are read whatever the type, so map data stores every one of them for
		// each such command.
		this.type = type;
		text = in.readUTF();
		flag = in.readBoolean();
		index = in.readInt();
		operator = in.readInt();
		valueType = in.readInt();
		variable1 = in.readInt();
		variable2 = in.readInt();
	}

	/* 主角换上图片 text */
	void changeScene()
	{
		GameObject hero = AppHost.instance.hero;
		hero.imageName = text;
		hero.setImage( text, 3, 4 );
		// The frame comes from the hero's current direction, so the new image keeps the same
		// facing.
		hero.setFrame( hero.direction );
	}

	/* 把事件形象放到格子 (index, operator) */
	void applyTo( GameObject actor )
	{
		actor.setTilePosition( index, operator );
	}

	/* 结束字幕：text 从下向上滚动，确认键跳过 */
	void playEnding()
	{
		Vector lines = new Vector();
		int from = 0;
		// Splits on newlines: "A\nB" gives "A" and "B", and a trailing newline adds an empty last
		// line.
		for ( int to = text.indexOf( '\n' ); to >= 0; to = text.indexOf( '\n', from ) )
		{
			lines.addElement( text.substring( from, to ) );
			from = to + 1;
		}
		lines.addElement( text.substring( from ) );
		Graphics g = AppHost.instance.graphics;
		int lineHeight = g.getFont().getHeight();
		Screen.flush( AppHost.instance.canvas );
		for ( int y = 220; y > -lines.size() * lineHeight && KeyInput.getKeyState() != GameCanvas.FIRE_PRESSED; y-- )
		{
			Screen.fill( g, 0 );
			g.setColor( 0xffffff );
			for ( int i = 0; i < lines.size(); i++ )
			{
				g.drawString( ( String )lines.elementAt( i ), Viewport.width / 2, Screen.offsetY + y + i * lineHeight, Graphics.TOP | Graphics.HCENTER );
			}
			Screen.drawBorder( g );
			AppHost.instance.canvas.refresh();
			Screen.pause( 50 );
		}
		Screen.flush( AppHost.instance.canvas );
	}

	/* 确认后把游戏存入记录 save */
	static void openSaveScreen()
	{
		if ( !confirm( "存档？" ) )
		{
			return;
		}
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream( bytes );
			GameState state = AppHost.instance.gameState;
			// The layout is switches as booleans, variables as ints, then the map count with each
			// map's id, flag length and bytes. openLoadScreen reads the record back in exactly
			// this order.
			for ( int i = 0; i < state.switches.length; i++ )
			{
				out.writeBoolean( state.switches[i] );
			}
			for ( int i = 0; i < state.variables.length; i++ )
			{
				out.writeInt( state.variables[i] );
			}
			out.writeInt( state.mapSwitches.size() );
			for ( Enumeration maps = state.mapSwitches.keys(); maps.hasMoreElements(); )
			{
				Integer mapId = ( Integer )maps.nextElement();
				byte[] flags = ( byte[] )state.mapSwitches.get( mapId );
				out.writeInt( mapId.intValue() );
				out.writeInt( flags.length );
				out.write( flags );
			}
			Player player = RPGMIDlet.instance.player;
			for ( int slot = 0; slot < 4; slot++ )
			{
				out.writeInt( player.members[slot] );
				out.writeInt( player.hp[slot] );
				// An empty slot writes 0 uses, because its skills entry may never have been set.
				out.writeInt( player.members[slot] < 0 ? 0 : player.skills[slot][1] );
			}
			out.writeInt( player.money );
			// The bag count includes names whose count is 0 or below.
			out.writeInt( player.bag.size() );
			for ( Enumeration names = player.bag.keys(); names.hasMoreElements(); )
			{
				String name = ( String )names.nextElement();
				out.writeUTF( name );
				out.writeInt( player.count( name ) );
			}
			// 最后是主角的位置，格式与场景转移命令相同
			GameObject hero = AppHost.instance.hero;
			out.writeInt( AppHost.instance.level.stageIndex );
			out.writeByte( hero.tileX );
			out.writeByte( hero.tileY );
			int direction = 0;
			// Turns hero.direction back into its index in FACES, the form in which the position is
			// stored.
			while ( GameObject.FACES[direction] != hero.direction )
			{
				direction++;
			}
			out.writeByte( direction );
			out.writeBoolean( true );
			out.writeBoolean( true );
			RecordStore store = RecordStore.openRecordStore( "save", true );
			byte[] record = bytes.toByteArray();
			// The store holds a single record: the first save adds record 1, and later saves
			// overwrite it.
			if ( store.getNumRecords() == 0 )
			{
				store.addRecord( record, 0, record.length );
			}
			else
			{
				store.setRecord( 1, record, 0, record.length );
			}
			store.closeRecordStore();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/* 确认后读取记录 save，并转移到存档时的地图与格子 */
	static void openLoadScreen()
	{
		if ( !confirm( "读档？" ) )
		{
			return;
		}
		try
		{
			// Opening with create set to true gives an empty store when nothing has been saved,
			// and then the method returns without changing anything.
			RecordStore store = RecordStore.openRecordStore( "save", true );
			if ( store.getNumRecords() == 0 )
			{
				store.closeRecordStore();
				return;
			}
			DataInputStream in = new DataInputStream( new ByteArrayInputStream( store.getRecord( 1 ) ) );
			store.closeRecordStore();
			// The data is read into new objects and installed only afterwards, so a read failure
			// before the install leaves the running game as it was.
			GameState state = new GameState();
			for ( int i = 0; i < state.switches.length; i++ )
			{
				state.switches[i] = in.readBoolean();
			}
			for ( int i = 0; i < state.variables.length; i++ )
			{
				state.variables[i] = in.readInt();
			}
			for ( int n = in.readInt(); n > 0; n-- )
			{
				Integer mapId = new Integer( in.readInt() );
				byte[] flags = new byte[in.readInt()];
				in.readFully( flags );
				state.mapSwitches.put( mapId, flags );
			}
			Player player = new Player();
			for ( int slot = 0; slot < 4; slot++ )
			{
				int member = in.readInt();
				player.members[slot] = member;
				if ( member >= 0 )
				{
					// addMember resets HP and uses, so the saved values are written over it next.
					// Uses are read even for empty slots to keep the stream aligned.
					player.addMember( slot, member );
				}
				player.hp[slot] = in.readInt();
				int uses = in.readInt();
				if ( member >= 0 )
				{
					player.skills[slot][1] = uses;
				}
			}
			player.money = in.readInt();
			for ( int n = in.readInt(); n > 0; n-- )
			{
				// Each name starts from 0 in the fresh bag, so addItem restores the saved count
				// exactly.
				player.addItem( in.readUTF(), in.readInt() );
			}
			AppHost.instance.gameState = state;
			RPGMIDlet.instance.player = player;
			Vector transfer = new Vector();
			// MoveCommand reads the position at the end of the record and runs through a throwaway
			// EventPage, which takes the normal transfer path.
			transfer.addElement( new MoveCommand( in ) );
			new EventPage( ( byte )0, ( short )-1 ).runCommands( transfer );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/* 成员的 HP 与金钱，按键返回 */
	static void openStatusScreen()
	{
		Player player = RPGMIDlet.instance.player;
		Vector lines = new Vector();
		for ( int slot = 0; slot < 4; slot++ )
		{
			if ( player.members[slot] >= 0 )
			{
				// Each line has the form name, HP, current/max; the money line comes last.
				lines.addElement( Player.NAMES[player.members[slot]] + " HP " + player.hp[slot] + "/" + Player.MAX_HP[player.members[slot]] );
			}
		}
		lines.addElement( "$" + player.money );
		Screen.flush( AppHost.instance.canvas );
		do
		{
			drawLines( lines );
			Screen.pause( 50 );
		}
		while ( KeyInput.getKeyState() == 0 );
		Screen.flush( AppHost.instance.canvas );
	}

	/* 背包中的物品与数量，取消键返回 */
	static void openItemScreen()
	{
		Player player = RPGMIDlet.instance.player;
		Vector lines = new Vector();
		for ( Enumeration names = player.bag.keys(); names.hasMoreElements(); )
		{
			String name = ( String )names.nextElement();
			// Items with a count of 0 or less are left out.
			if ( player.count( name ) > 0 )
			{
				lines.addElement( name + " x" + player.count( name ) );
			}
		}
		Screen.flush( AppHost.instance.canvas );
		do
		{
			drawLines( lines );
			Screen.pause( 50 );
		}
		while ( KeyInput.getKeyState() != GameCanvas.GAME_C_PRESSED );
		Screen.flush( AppHost.instance.canvas );
	}

	/* 商店：以 index 的单价出售 text，左右选数量，确认购买，取消离开 */
	void openShopScreen()
	{
		Player player = RPGMIDlet.instance.player;
		int quantity = 1;
		Screen.flush( AppHost.instance.canvas );
		while ( true )
		{
			Vector lines = new Vector();
			// index is the unit price, so a price of 15 with quantity 3 needs at least 45 money.
			lines.addElement( text + " $" + index );
			lines.addElement( "< " + quantity + " >" );
			lines.addElement( "$" + player.money );
			drawLines( lines );
			switch ( KeyInput.getKeyPress() )
			{
				case GameCanvas.LEFT_PRESSED:
					quantity = Math.max( 1, quantity - 1 );
					break;
				case GameCanvas.RIGHT_PRESSED:
					// The quantity stays between 1 and 99.
					quantity = Math.min( 99, quantity + 1 );
					break;
				case GameCanvas.FIRE_PRESSED:
					// A purchase goes through only when the full cost is affordable; otherwise the
					// key does nothing.
					if ( player.money >= index * quantity )
					{
						player.removeMoney( index * quantity );
						player.addItem( text, quantity );
					}
					break;
				case GameCanvas.GAME_C_PRESSED:
					return;
			}
			Screen.pause( 100 );
		}
	}

	/* 全体成员回满 HP 与技能次数 */
	void healParty()
	{
		Player player = RPGMIDlet.instance.player;
		for ( int slot = 0; slot < 4; slot++ )
		{
			if ( player.members[slot] >= 0 )
			{
				player.hp[slot] = Player.MAX_HP[player.members[slot]];
				// Uses refill to the table value, and a skill with 0 (no limit) stays at 0.
				player.skills[slot][1] = Skill.get( player.skills[slot][0] ).uses;
			}
		}
	}

	/* 清除图片与窗口，重画场景 */
	static void resetScreen()
	{
		AppHost host = AppHost.instance;
		host.sprite = null;
		host.currentWindow = null;
		host.activeWindow = null;
		host.textLayers = null;
		// Redrawing reads the current level, so a map must be loaded.
		host.drawScene();
		host.canvas.refresh();
	}

	/* 问一句，确认键返回真，取消键返回假 */
	private static boolean confirm( String question )
	{
		Vector lines = new Vector();
		lines.addElement( question );
		Screen.flush( AppHost.instance.canvas );
		while ( true )
		{
			drawLines( lines );
			// Keys other than FIRE and GAME_C are ignored, and the question is redrawn every 50
			// ms.
			switch ( KeyInput.getKeyPress() )
			{
				case GameCanvas.FIRE_PRESSED:
					return true;
				case GameCanvas.GAME_C_PRESSED:
					return false;
			}
			Screen.pause( 50 );
		}
	}

	/* 在游戏区域的窗口中画出几行文字 */
	static void drawLines( Vector lines )
	{
		Graphics g = AppHost.instance.graphics;
		g.setColor( 0x000080 );
		// The window covers the whole 176 by 220 game area and hides the scene; lines are one font
		// height apart.
		g.fillRect( Screen.offsetX, Screen.offsetY, 176, 220 );
		g.setColor( 0xffffff );
		for ( int i = 0; i < lines.size(); i++ )
		{
			g.drawString( ( String )lines.elementAt( i ), Screen.offsetX + 8, Screen.offsetY + 8 + i * g.getFont().getHeight(), 0 );
		}
		AppHost.instance.canvas.refresh();
	}
}
