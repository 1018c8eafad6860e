/*
 * A map event whose id is the level's group count at the time it is built. Its actor is placed at
 * two tile bytes read from the shared data input.
 */
package game.event;

import java.io.IOException;
import java.util.Vector;

/* 地图上的一个事件 */
final class Scene
{
	// 事件在地图中的编号
	int id;
	// 事件的各页
	Vector pages = new Vector();
	// 当前页的编号
	byte activePage = -1;
	// 事件的形象
	GameObject actor;

	/* 从地图数据读取事件所在的格子 */
	Scene( LevelData level ) throws IOException
	{
		id = level.groups.size();
		actor = new GameObject( level );
		byte x = AppHost.instance.dataInput.readByte();
		actor.setTilePosition( x, AppHost.instance.dataInput.readByte() );
	}
}
