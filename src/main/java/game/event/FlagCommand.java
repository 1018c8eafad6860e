/*
 * Reads a direction byte and a step count from the stream, and execute then calls walk on the hero
 * once per step in that direction.
 */
package game.event;

import java.io.DataInputStream;
import java.io.IOException;

/* 移动主角命令 */
final class FlagCommand extends Command
{
	private byte direction;
	private byte steps;

	FlagCommand( DataInputStream in ) throws IOException
	{
		type = 13;
		direction = in.readByte();
		steps = in.readByte();
	}

	void execute()
	{
		for ( int i = 0; i < steps; i++ )
		{
			walk( AppHost.instance.hero, direction );
		}
	}
}
