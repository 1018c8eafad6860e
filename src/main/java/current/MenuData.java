/*
 * Holds the main menu's four entries with ids 0 to 3, which AppHost.openMenu lists and
 * AppHost.selectMenu dispatches by id; contains searches any list of MenuEntry objects for an id.
 */
package current;

import java.util.Vector;

/* 主菜单：物品、技能、状态、存档 */
public final class MenuData
{
	public Vector entries = new Vector();
	// 隐藏的项目
	public Vector hidden = new Vector();

	public MenuData()
	{
		entries.addElement( new MenuEntry( 0, "物品" ) );
		entries.addElement( new MenuEntry( 1, "技能" ) );
		entries.addElement( new MenuEntry( 2, "状态" ) );
		entries.addElement( new MenuEntry( 3, "存档" ) );
	}

	/* 列表中是否有该编号的项目 */
	public static boolean contains( Vector list, int id )
	{
		// This is a linear scan of the list, and an empty list returns false.
		for ( int i = 0; i < list.size(); i++ )
		{
			if ( ( ( MenuEntry )list.elementAt( i ) ).getId() == id )
			{
				return true;
			}
		}
		return false;
	}
}
