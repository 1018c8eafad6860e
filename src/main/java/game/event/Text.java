/*
 * Reads the whole /text/end resource byte by byte and decodes it as UTF-8. It returns an empty
 * string when reading throws an IOException.
 */
package game.event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/* 游戏中的文字资源 */
final class Text
{
	/* 读取结束文字 /text/end */
	static String getEndText()
	{
		try
		{
			InputStream in = Text.class.getResourceAsStream( "/text/end" );
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while ( ( b = in.read() ) != -1 )
			{
				out.write( b );
			}
			in.close();
			return new String( out.toByteArray(), "UTF-8" );
		}
		catch ( IOException e )
		{
			return "";
		}
	}
}
