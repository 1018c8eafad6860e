/*
 * A message command that reads its text, a face image name and a delay per character. drawText
 * redraws the frame, the optional face and one window of the text. waitFrame pads each frame out
 * to 33 ms.
 */
package game.event;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* 显示对话命令 */
final class WaitCommand extends Command
{
	String message;
	String faceImage;
	// 每个字的间隔毫秒
	int speed;

	WaitCommand( DataInputStream in ) throws IOException
	{
		type = 1;
		message = in.readUTF();
		faceImage = in.readUTF();
		speed = in.readInt();
	}

	/* 画出对话框、头像与第 first 到 last 个字，文字排满时返回真 */
	boolean drawText( String text, Graphics g, Image face, int left, int first, int last, int rowSize )
	{
		int color = g.getColor();
		g.drawImage( AppHost.instance.frameImage, Screen.offsetX, AppHost.instance.dialogY, 0 );
		if ( face != null )
		{
			g.drawImage( face, Screen.offsetX + 4, AppHost.instance.dialogY + 4, 0 );
		}
		g.setColor( color );
		int lineHeight = g.getFont().getHeight();
		for ( int i = first; i < last; i++ )
		{
			// Character i is drawn at column (i - first) % rowSize and row (i - first) / rowSize.
			// With rowSize 10, the 13th shown character lands at column 2, row 1.
			g.drawChar( text.charAt( i ), left + ( i - first ) % rowSize * Screen.charWidth, AppHost.instance.dialogY + 4 + ( i - first ) / rowSize * lineHeight, 0 );
		}
		// Returns true once the window holds rowSize * lineCount characters, which fills the box.
		return last - first >= rowSize * Screen.lineCount;
	}

	/* 睡到本帧的 33 毫秒结束 */
	static void waitFrame( long start )
	{
		long elapsed = Engine.Loader.now() - start;
		if ( elapsed < 33L )
		{
			Screen.pause( ( int )( 33L - elapsed ) );
		}
	}
}
