package game.event;

import java.io.DataInputStream;
import java.io.IOException;

/* 移动路线的一步 */
final class EventItem
{
	// 上 0 下 1 左 2 右 3
	byte direction;

	EventItem( DataInputStream in ) throws IOException
	{
		direction = in.readByte();
	}
}
