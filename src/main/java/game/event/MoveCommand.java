/*
 * Parses a transfer command: target map id, tile x and y, the facing to use afterwards (-1 keeps
 * the current one) and two fade flags, read in this fixed order.
 */
package game.event;

import java.io.DataInputStream;
import java.io.IOException;

/* 场景转移命令 */
final class MoveCommand extends Command
{
	int mapId;
	byte x;
	byte y;
	// 转移后的方向，-1 不变
	byte direction;
	boolean fadeMusic;
	boolean fadeScreen;

	MoveCommand( DataInputStream in ) throws IOException
	{
		type = 0;
		mapId = in.readInt();
		x = in.readByte();
		y = in.readByte();
		direction = in.readByte();
		fadeMusic = in.readBoolean();
		fadeScreen = in.readBoolean();
	}
}
