/*
 * Reads the canvas key state. getKeyPress also blocks until every key is released, so one press is
 * counted only once.
 */
package game.event;

/* 读取按键状态 */
final class KeyInput
{
	/* 画布当前的按键状态 */
	static int getKeyState()
	{
		return AppHost.instance.canvas.getKeyStates();
	}

	/* 读取按键并等它松开，一次按键只算一次 */
	static int getKeyPress()
	{
		int key = getKeyState();
		Screen.flush( AppHost.instance.canvas );
		return key;
	}
}
