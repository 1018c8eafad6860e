/*
 * Holds the canvas size set by Screen, plus a flag that skips battles when it is false.
 */
package game.event;

/* 画布的大小与战斗开关 */
final class Viewport
{
	static int width;
	static int height;
	// 为假时跳过战斗
	static boolean battleEnabled = true;
}
