/*
 * Command type 3 carries the data for a CommandWindow: the item event pages, six names that serve
 * as item labels and a position relative to the game area.
 */
package game.event;

import java.util.Vector;

/* 物品或技能选择窗口命令 */
final class DialogCommand extends Command
{
	// 各项物品对应的事件页
	Vector items;
	String text1;
	String text2;
	String text3;
	String text4;
	String text5;
	String text6;
	int x;
	int y;

	DialogCommand( Vector items, String text1, String text2, String text3, String text4, String text5, String text6, int x, int y )
	{
		type = 3;
		this.items = items;
		this.text1 = text1;
		this.text2 = text2;
		this.text3 = text3;
		this.text4 = text4;
		this.text5 = text5;
		this.text6 = text6;
		this.x = x;
		this.y = y;
	}
}
