/*
 * A full-screen game canvas that centres a 176x220 play area. The constructor stores the canvas
 * size in Viewport and computes the offsets, and drawBorder paints the margins around the play
 * area black. Static helpers fill the canvas, sleep, and wait until every key is released.
 */
package game.event;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/* 游戏画布，游戏区域为 176x220 */
public final class Screen extends GameCanvas
{
	// 一个字符的宽度
	static int charWidth;
	// 对话框中的文字行数
	static int lineCount = 3;
	// 游戏区域在画布上的偏移
	static int offsetX;
	static int offsetY;

	Screen()
	{
		super( false );
		setFullScreenMode( true );
		Viewport.width = getWidth();
		Viewport.height = getHeight();
		// If the canvas is smaller than the play area, the offsets go negative and the area is
		// cropped evenly on both sides. For example, a width of 240 gives offsetX (240 - 176) / 2
		// = 32.
		offsetX = ( Viewport.width - 176 ) / 2;
		offsetY = ( Viewport.height - 220 ) / 2;
		charWidth = Font.getDefaultFont().charWidth( '字' );
	}

	/* 画布的缓冲区 */
	public Graphics getGraphics()
	{
		return super.getGraphics();
	}

	/* 把缓冲区的内容显示到屏幕上 */
	final void refresh()
	{
		flushGraphics();
	}

	/* 用指定颜色填满画布 */
	static void fill( Graphics g, int rgb )
	{
		g.setColor( rgb );
		g.fillRect( 0, 0, Viewport.width, Viewport.height );
	}

	/* 清除按键状态，等待按键全部松开 */
	static void flush( Screen canvas )
	{
		while ( canvas.getKeyStates() != 0 )
		{
			pause( 30 );
		}
	}

	static void pause( int ms )
	{
		try
		{
			Thread.sleep( ms );
		}
		catch ( InterruptedException e )
		{
		}
	}

	/* 把游戏区域以外的部分涂黑 */
	static void drawBorder( Graphics g )
	{
		g.setColor( 0 );
		g.fillRect( 0, 0, Viewport.width, offsetY );
		g.fillRect( 0, offsetY + 220, Viewport.width, Viewport.height - offsetY - 220 );
		g.fillRect( 0, 0, offsetX, Viewport.height );
		g.fillRect( offsetX + 176, 0, Viewport.width - offsetX - 176, Viewport.height );
	}
}
