/*
 * One main-menu row: a fixed id that selectMenu switches on, the label that is drawn, and a hidden
 * flag that makes openMenu skip the row.
 */
package current;

/* 主菜单的一项 */
public final class MenuEntry
{
	private int id;
	public String label;
	// 隐藏的项目不显示
	public boolean hidden;

	MenuEntry( int id, String label )
	{
		this.id = id;
		this.label = label;
	}

	public int getId()
	{
		return id;
	}

	public void setHidden( boolean hidden )
	{
		this.hidden = hidden;
	}
}
