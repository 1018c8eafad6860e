package game.event;

/* 读取按键状态 */
final class KeyInput
{
	/* 画布当前的按键状态 */
	static int getKeyState()
	{
		return AppHost.instance.canvas.getKeyStates();
	}
}
