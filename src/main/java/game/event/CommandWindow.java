/*
 * A window listing either item event pages with their bag counts or SkillData entries, depending
 * on whether items is non-empty. Callers set cursor, top and count, draw the window with setActive
 * or setMode, then apply the choice with useItem or useSkill. A skill's remaining count is found
 * by matching its shared SkillData against the party's skill entries, and changes to that count go
 * straight into Player.skills.
 */
package game.event;

import current.Player;
import current.RPGMIDlet;
import current.Skill;
import current.SkillData;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/* 物品或技能选择窗口 */
final class CommandWindow
{
	Screen canvas;
	private Graphics g;
	// 1 物品 2 技能
	int type;
	Vector items;
	boolean active = true;
	int cursor;
	int top;
	int visibleRows = 4;
	// 选择的数量 0..9
	int count;
	// 光标所在技能的 {每次休息的次数（0 为不限）, 剩余次数}
	int[] limit = new int[2];
	private int x;
	private int y;
	private String[] labels;

	CommandWindow( Screen canvas, Graphics g, Vector items, int x, int y, String t1, String t2, String t3, String t4, String t5, String t6 )
	{
		this.canvas = canvas;
		this.g = g;
		this.items = items;
		// A null or empty list selects type 2, in which items are read as SkillData.
		type = items != null && items.size() > 0 ? 1 : 2;
		this.x = x;
		this.y = y;
		labels = new String[] { t1, t2, t3, t4, t5, t6 };
	}

	/* 画出物品列表，第 N 项的名称为 tN；cursorShown 为真时标出光标 */
	void setActive( boolean cursorShown )
	{
		Vector rows = new Vector();
		for ( int i = 0; i < items.size(); i++ )
		{
			// Row i shows labels[i] with its bag count, for example "x0" for an absent name, so
			// item mode has at most six rows.
			rows.addElement( labels[i] + " x" + RPGMIDlet.instance.player.count( labels[i] ) );
		}
		draw( rows, cursorShown );
	}

	/* 画出技能列表，并取得光标所在技能的次数限制 */
	void setMode( boolean cursorShown )
	{
		Vector rows = new Vector();
		for ( int i = 0; i < items.size(); i++ )
		{
			rows.addElement( ( ( SkillData )items.elementAt( i ) ).name );
		}
		// limit[0] of 0 means no limit, and limit[1] is the party's remaining count for the skill
		// under the cursor.
		if ( items.size() > 0 )
		{
			SkillData skill = ( SkillData )items.elementAt( cursor );
			limit[0] = skill.uses;
			limit[1] = skillUses()[1];
		}
		draw( rows, cursorShown );
	}

	/* 背包中有 count 个该物品时取走它们，并为每一个执行该项的事件页 */
	void useItem()
	{
		Player player = RPGMIDlet.instance.player;
		// For example, with count 2 and 3 in the bag, it takes 2 and runs the page's actions
		// twice; a count of 0 takes nothing and runs nothing.
		if ( player.count( labels[cursor] ) >= count )
		{
			player.addItem( labels[cursor], -count );
			EventPage page = ( EventPage )items.elementAt( cursor );
			for ( int i = 0; i < count; i++ )
			{
				page.runCommands( page.actions );
			}
		}
	}

	/* 用技能为全体成员回复 count 次，剩余次数减少 count */
	void useSkill()
	{
		Player player = RPGMIDlet.instance.player;
		SkillData skill = ( SkillData )items.elementAt( cursor );
		for ( int slot = 0; slot < 4; slot++ )
		{
			if ( player.members[slot] >= 0 )
			{
				// Healing is capped at MAX_HP: 50 of 60 HP with power 20 and count 1 gives 60.
				// Empty slots are skipped.
				player.hp[slot] = Math.min( Player.MAX_HP[player.members[slot]], player.hp[slot] + skill.power * count );
			}
		}
		// This changes the party's own int[] entry, so the lower count stays in Player.skills.
		skillUses()[1] -= count;
		// 用过的数量清零，下次重新选择
		count = 0;
	}

	/* 光标所在技能在队伍中的 {技能编号, 剩余次数} */
	private int[] skillUses()
	{
		Vector skills = RPGMIDlet.instance.player.getSkills();
		for ( int i = 0; ; i++ )
		{
			int[] entry = ( int[] )skills.elementAt( i );
			// The reference comparison works because Skill.get returns the table's own objects.
			if ( Skill.get( entry[0] ) == items.elementAt( cursor ) )
			{
				return entry;
			}
		}
	}

	/* 画出场景与窗口，光标行显示选择的数量 */
	private void draw( Vector rows, boolean cursorShown )
	{
		AppHost.instance.drawScene();
		g.setColor( 0x000080 );
		// With four visible rows the window is 4 * 16 + 8 = 72 pixels high and 120 pixels wide.
		g.fillRect( Screen.offsetX + x, Screen.offsetY + y, 120, visibleRows * 16 + 8 );
		// Only rows top to top + visibleRows - 1 are drawn. The canvas is not refreshed here, so
		// the window appears when the canvas is next refreshed.
		for ( int i = top; i < rows.size() && i < top + visibleRows; i++ )
		{
			boolean marked = cursorShown && i == cursor;
			g.setColor( marked ? 0xffff00 : 0xffffff );
			g.drawString( rows.elementAt( i ) + ( marked ? " < " + count : "" ), Screen.offsetX + x + 8, Screen.offsetY + y + 4 + ( i - top ) * 16, 0 );
		}
	}
}
