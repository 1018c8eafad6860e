/*
 * Sound is on by default, and getVolume always returns 100.
 */
package game.event;

/* 声音设定 */
final class Settings
{
	static boolean soundOn = true;

	/* 音量 0-100 */
	static int getVolume()
	{
		return 100;
	}
}
