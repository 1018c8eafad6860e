/*
 * Entry point: on the first start it creates the AppHost, shows its canvas and runs its game loop
 * on a new thread. player and mainMenu are filled by AppHost.newGame and replaced when a save is
 * loaded.
 */
package current;

import game.event.AppHost;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/* 运行环境启动的 MIDlet */
public class RPGMIDlet extends MIDlet
{
	public static RPGMIDlet instance;
	// 队伍
	public Player player;
	// 主菜单
	public MenuData mainMenu;

	protected void startApp()
	{
		// 只在第一次启动时建立游戏主机
		if ( instance == null )
		{
			// instance is set before the host is built, so any later startApp call skips this
			// block.
			instance = this;
			AppHost host = new AppHost();
			Display.getDisplay( this ).setCurrent( host.canvas );
			new Thread( host ).start();
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp( boolean unconditional )
	{
	}
}
