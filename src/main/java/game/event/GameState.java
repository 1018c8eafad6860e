/*
 * Holds 300 switches, 300 variables and one self-switch byte array per map. getMapSwitches creates
 * a map's array on its first request, sized by the event count of the currently loaded level.
 */
package game.event;

import java.util.Hashtable;

/* 一局游戏的开关、变量与各地图的自定义开关 */
final class GameState
{
	boolean[] switches = new boolean[300];
	int[] variables = new int[300];
	// 地图编号对应该地图的自定义开关
	Hashtable mapSwitches = new Hashtable();

	/* 取得地图的自定义开关，每个事件一个字节，第一次使用时建立 */
	byte[] getMapSwitches( int mapId )
	{
		byte[] flags = ( byte[] )mapSwitches.get( new Integer( mapId ) );
		if ( flags == null )
		{
			flags = new byte[AppHost.instance.level.groups.size()];
			mapSwitches.put( new Integer( mapId ), flags );
		}
		return flags;
	}
}
