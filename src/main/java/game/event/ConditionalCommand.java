/*
 * Command type 2 holds the enemy ids for one battle and the command lists to run after a win, a
 * loss or an escape.
 */
package game.event;

import java.util.Vector;

/* 战斗命令与胜利、失败、逃跑的分支 */
final class ConditionalCommand extends Command
{
	int[] enemies;
	Vector winActions;
	Vector loseActions;
	Vector escapeActions;

	ConditionalCommand( int[] enemies, Vector win, Vector lose, Vector escape )
	{
		type = 2;
		this.enemies = enemies;
		winActions = win;
		loseActions = lose;
		escapeActions = escape;
	}
}
