/*
 * Command type 9 moves the hero or one map event along a list of route steps, walking each
 * direction one tile at a time with Command.walk, which blocks until the step is drawn.
 */
package game.event;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/* 移动路线命令 */
final class ChoiceCommand extends Command
{
	private Vector steps;
	// -1 为主角，否则为地图中该编号的事件
	private byte target;

	ChoiceCommand( Vector steps, DataInputStream in ) throws IOException
	{
		type = 9;
		this.steps = steps;
		target = in.readByte();
	}

	/* 让目标走完路线 */
	void execute()
	{
		// A non-negative target is the event's position in the current map's group list.
		GameObject actor = target == -1 ? AppHost.instance.hero : ( ( Scene )AppHost.instance.level.groups.elementAt( target ) ).actor;
		for ( int i = 0; i < steps.size(); i++ )
		{
			walk( actor, ( ( EventItem )steps.elementAt( i ) ).direction );
		}
	}
}
