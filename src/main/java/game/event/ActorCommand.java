package game.event;

import current.RPGMIDlet;

import java.util.Vector;

/* 条件分支命令 */
final class ActorCommand extends Command
{
	private Vector then;
	private Vector otherwise;
	private int a;
	private int b;
	private String textA;
	private String textB;
	/* 条件的种类
	   0 开关 a 为 b（1 开 0 关）
	   1 变量 a >= b
	   2 变量 a < b
	   3 主角在格子 (a, b)
	   4 队伍位置 a 是成员 b
	   5 金钱 >= a
	   6 正在播放的音乐是 a 或 b
	   7 主角面向数据方向 a
	 */
	private byte kind;

	ActorCommand( Vector then, Vector otherwise, int a, int b, byte kind )
	{
		type = 37;
		this.then = then;
		this.otherwise = otherwise;
		this.a = a;
		this.b = b;
		this.kind = kind;
	}

	ActorCommand( Vector then, Vector otherwise, int a, byte kind )
	{
		this( then, otherwise, a, 0, kind );
	}

	ActorCommand( Vector then, Vector otherwise, String a, String b, byte kind )
	{
		this( then, otherwise, 0, 0, kind );
		textA = a;
		textB = b;
	}

	/* 条件成立时执行 then，否则执行 otherwise */
	void execute( EventPage page )
	{
		GameState state = AppHost.instance.gameState;
		GameObject hero = AppHost.instance.hero;
		boolean holds = false;
		switch ( kind )
		{
			case 0:
				holds = state.switches[a] == ( b == 1 );
				break;
			case 1:
				holds = state.variables[a] >= b;
				break;
			case 2:
				holds = state.variables[a] < b;
				break;
			case 3:
				holds = hero.tileX == a && hero.tileY == b;
				break;
			case 4:
				holds = RPGMIDlet.instance.player.members[a] == b;
				break;
			case 5:
				holds = RPGMIDlet.instance.player.money >= a;
				break;
			case 6:
				holds = textA.equals( LevelData.currentSoundName ) || textB.equals( LevelData.currentSoundName );
				break;
			case 7:
				holds = hero.direction == GameObject.FACES[a];
				break;
		}
		page.runCommands( holds ? then : otherwise );
	}
}
