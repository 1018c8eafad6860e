/*
 * Base class for event commands: each subclass sets type, and the static helpers fade the 176 by
 * 220 game area through black and walk an actor one tile while redrawing every frame.
 */
package game.event;

/* 事件命令，type 为 EventPage 执行时区分的类型 */
class Command
{
	byte type;
	// 拼接路径用的缓冲
	static StringBuffer pathBuffer = new StringBuffer();

	/* 游戏区域分几步变黑 */
	static void fadeOut( int steps )
	{
		for ( int i = 1; i <= steps; i++ )
		{
			// With 4 steps the alphas are 63, 127, 191 and 255, while fadeIn with 4 steps gives
			// 191, 127, 63 and 0; 0 steps does nothing.
			shade( i * 255 / steps );
		}
	}

	/* 游戏画面分几步恢复 */
	static void fadeIn( int steps )
	{
		for ( int i = steps - 1; i >= 0; i-- )
		{
			shade( i * 255 / steps );
		}
	}

	/* 画出场景并盖上一层指定透明度的黑色 */
	private static void shade( int alpha )
	{
		if ( AppHost.instance.level != null )
		{
			AppHost.instance.drawScene();
		}
		int[] row = new int[176];
		for ( int i = 0; i < row.length; i++ )
		{
			// Only the alpha byte is set, so each pixel is black; drawRGB with processAlpha set to
			// true blends it over the scene.
			row[i] = alpha << 24;
		}
		// 一行一行地盖，只用一行的数组
		for ( int y = 0; y < 220; y++ )
		{
			AppHost.instance.graphics.drawRGB( row, 0, 176, Screen.offsetX, Screen.offsetY + y, 176, 1, true );
		}
		AppHost.instance.canvas.refresh();
		Screen.pause( 50 );
	}

	/* 让形象走一步并逐帧画出，被挡住时不走 */
	static void walk( GameObject actor, int direction )
	{
		// A blocked step returns at once; otherwise this loop draws frames until moveStep reaches
		// 0.
		if ( actor.startStep( direction ) )
		{
			while ( actor.moveStep > 0 )
			{
				long start = Engine.Loader.now();
				actor.stepRoute();
				AppHost.instance.drawScene();
				AppHost.instance.canvas.refresh();
				WaitCommand.waitFrame( start );
			}
		}
	}
}
