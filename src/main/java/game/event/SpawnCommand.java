/*
 * A choice command with up to three labels, each with its own branch command list. execute shows
 * only the non-empty labels as a list at x, y. When FIRE is pressed, it runs the chosen branch
 * through the given page.
 */
package game.event;

import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;

/* 选择项命令：最多三个选项，各有一个分支 */
final class SpawnCommand extends Command
{
	private Vector[] branches;
	private String[] labels;
	private int x;
	private int y;

	SpawnCommand( Vector b1, Vector b2, Vector b3, String s1, String s2, String s3, int x, int y )
	{
		type = 19;
		branches = new Vector[] { b1, b2, b3 };
		labels = new String[] { s1, s2, s3 };
		this.x = x;
		this.y = y;
	}

	/* 显示不为空的选项，选中后执行它的分支 */
	void execute( EventPage page )
	{
		int[] shown = new int[3];
		int count = 0;
		Vector names = new Vector();
		for ( int i = 0; i < 3; i++ )
		{
			if ( !labels[i].equals( "" ) )
			{
				// shown maps each list position back to its original slot. For example, labels
				// "A", "", "B" give shown {0, 2}, so choosing the second item runs branch 2.
				shown[count++] = i;
				names.addElement( labels[i] );
			}
		}
		int cursor = 0;
		AppHost host = AppHost.instance;
		Screen.flush( host.canvas );
		while ( true )
		{
			host.drawList( names, x, y, 80, cursor );
			switch ( KeyInput.getKeyPress() )
			{
				case GameCanvas.UP_PRESSED:
					cursor = Math.max( 0, cursor - 1 );
					break;
				case GameCanvas.DOWN_PRESSED:
					// cursor stays between 0 and count - 1, so UP and DOWN cannot move it past
					// either end of the list.
					cursor = Math.min( count - 1, cursor + 1 );
					break;
				case GameCanvas.FIRE_PRESSED:
					page.runCommands( branches[shown[cursor]] );
					return;
			}
			Screen.pause( 100 );
		}
	}
}
