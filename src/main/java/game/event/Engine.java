/*
 * Turn-based battle. The Loader copies enemy HP from its static tables, then fight loops on key
 * presses. FIRE plays one round of party attacks followed by enemy attacks, and GAME_C flees. It
 * returns with won set, with escaped set, or with neither once every party HP has reached 0. now
 * supplies the millisecond clock used for frame timing.
 */
package game.event;

import current.Player;
import current.RPGMIDlet;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/* 战斗 */
final class Engine
{
	static final class Loader
	{
		// 敌人表：名字、HP、攻击力、金钱
		private static final String[] NAMES = { "史莱姆", "蝙蝠" };
		private static final int[] HP = { 20, 30 };
		private static final int[] ATTACK = { 5, 8 };
		private static final int[] GOLD = { 10, 25 };
		static Loader instance;
		boolean won;
		boolean escaped;
		private Screen canvas;
		private Graphics g;
		private int[] enemies;
		private int[] enemyHp;

		Loader( Screen canvas, Graphics g, int[] enemies )
		{
			// The newest battle is kept in the static instance.
			instance = this;
			this.canvas = canvas;
			this.g = g;
			this.enemies = enemies;
			enemyHp = new int[enemies.length];
			for ( int i = 0; i < enemies.length; i++ )
			{
				enemyHp[i] = HP[enemies[i]];
			}
		}

		/* 进行战斗直到胜利、失败或逃跑：确认键攻击，取消键逃跑 */
		void fight()
		{
			Player player = RPGMIDlet.instance.player;
			Screen.flush( canvas );
			while ( true )
			{
				draw( player );
				switch ( KeyInput.getKeyPress() )
				{
					case GameCanvas.FIRE_PRESSED:
						// 每个活着的成员攻击第一个活着的敌人
						for ( int slot = 0; slot < 4; slot++ )
						{
							// The target is picked again for each attacker. With enemies at 20 and
							// 30 HP and members hitting for 12 and 8, slot 0 leaves the first
							// enemy at 8 and slot 1 brings it to 0.
							int target = firstAlive( enemyHp );
							if ( player.members[slot] >= 0 && player.hp[slot] > 0 && target >= 0 )
							{
								enemyHp[target] = Math.max( 0, enemyHp[target] - Player.ATTACK[player.members[slot]] );
							}
						}
						if ( firstAlive( enemyHp ) < 0 )
						{
							// Winning pays the gold of every enemy in the battle.
							for ( int i = 0; i < enemies.length; i++ )
							{
								player.addMoney( GOLD[enemies[i]] );
							}
							won = true;
							return;
						}
						// 每个活着的敌人攻击随机一个活着的成员
						for ( int i = 0; i < enemies.length; i++ )
						{
							if ( enemyHp[i] > 0 && firstAlive( player.hp ) >= 0 )
							{
								int slot;
								// Random slots are retried until one holds a member with HP above
								// 0.
								do
								{
									slot = Math.abs( GameObject.random.nextInt() ) % 4;
								}
								while ( player.members[slot] < 0 || player.hp[slot] <= 0 );
								player.hp[slot] = Math.max( 0, player.hp[slot] - ATTACK[enemies[i]] );
							}
						}
						// With no party HP left, fight returns with both won and escaped false.
						if ( firstAlive( player.hp ) < 0 )
						{
							return;
						}
						break;
					case GameCanvas.GAME_C_PRESSED:
						escaped = true;
						return;
				}
				Screen.pause( 50 );
			}
		}

		/* 第一个 HP 大于 0 的位置，没有时为 -1 */
		private static int firstAlive( int[] hp )
		{
			for ( int i = 0; i < hp.length; i++ )
			{
				if ( hp[i] > 0 )
				{
					return i;
				}
			}
			return -1;
		}

		private void draw( Player player )
		{
			Screen.fill( g, 0 );
			g.setColor( 0xffffff );
			// Rows are one font height apart, and the party's rows start at y 120.
			int lineHeight = g.getFont().getHeight();
			for ( int i = 0; i < enemies.length; i++ )
			{
				g.drawString( NAMES[enemies[i]] + " HP " + enemyHp[i], Screen.offsetX + 8, Screen.offsetY + 8 + i * lineHeight, 0 );
			}
			for ( int slot = 0; slot < 4; slot++ )
			{
				if ( player.members[slot] >= 0 )
				{
					g.drawString( Player.NAMES[player.members[slot]] + " HP " + player.hp[slot], Screen.offsetX + 8, Screen.offsetY + 120 + slot * lineHeight, 0 );
				}
			}
			Screen.drawBorder( g );
			canvas.refresh();
		}

		static long now()
		{
			return System.currentTimeMillis();
		}

		static InputStream openResource( Class owner, String path )
		{
			return owner.getResourceAsStream( path );
		}
	}
}
