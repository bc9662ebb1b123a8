import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final public class CreditsCanvas extends Canvas implements Runnable
{
	public int scrollY;

	static final Font titleFont   = GameMidlet.smallFont;
	static final Font textFont    = GameMidlet.smallFont;

	public static int lastKey;
	private int contentHeight;

	String title;

	String lines[];

	boolean autoScroll;

	public boolean paused;

	private boolean scrolling;


	CreditsCanvas( String title, String text, boolean autoScroll )
	{
		try
		{
		wrapText( text );

		// Adds 50 px below the text. For example, 20 lines at a height of 12 gives 290.
		contentHeight = lines.length * textFont.getHeight() + 50;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			System.out.println("*****"+text);
		}

		this.autoScroll = autoScroll;
		this.title = title;

		setCommandListener( GameMidlet.gameCanvas );
	}

	public void updateScroll()
	{
		// adjust the viewport manually
		int scrollVel = autoScroll ? 1 * 4 : 3 * 4;

		// With no key held, the view always advances one pixel per call.
		if ( lastKey != 0 )
		{
			if ( lastKey == Canvas.KEY_NUM8 || getGameAction( lastKey ) == Canvas.DOWN )
			{
				if( ! autoScroll && scrollY >= contentHeight )
				{
					// scrollY remains the same value
				}
				else
				{
					scrollY = scrollY + scrollVel;
				}

				if ( ! autoScroll && scrollY > contentHeight )
					scrollY = contentHeight;
			}
			else if ( lastKey == Canvas.KEY_NUM2 || getGameAction( lastKey ) == Canvas.UP )
			{
				scrollY = scrollY - scrollVel;

				if ( autoScroll )
				{
					if ( scrollY < 36 )
						scrollY = 36;
				}
				else
				{
					if ( scrollY < 73 )
						scrollY = 73;
				}
			}
			else if ( autoScroll )
				scrollY++;
		}
		else
			scrollY ++;

		// Auto mode finishes by sending cmdStart once scrollY passes contentHeight + 73. Otherwise
		// each step repaints.
		if ( autoScroll && scrollY > contentHeight + 73 )
			GameMidlet.gameCanvas.commandAction( GameMidlet.cmdStart, this );
		else
			repaint();
	}  // end updateScroll()


	static void drawTitle( Graphics g, String title )
	{
		// Falls back to bodyFont when the title is at least 128 px wide.
		if ( titleFont.stringWidth( title ) < 128 )
			g.setFont( titleFont );
		else
			g.setFont( GameMidlet.bodyFont );

		// Black first, then yellow offset by 1 px, which gives a drop shadow.
		g.setColor( 0 );
		g.drawString( title, 64, 1, Graphics.HCENTER | Graphics.TOP );
		g.setColor( 0xffff00 );
		g.drawString( title, 64 + 1, 1 + 1, Graphics.HCENTER | Graphics.TOP );
	}


	static void drawHeader( Graphics g )
	{
		GameCanvas.paintBackground( g );

		g.setColor( 0x790000 );
		g.fillRect( 0, 0, 128, 17 );

		g.setColor( 0xb9648b );
		g.drawLine( 0, 16, 127, 16 );

		g.setColor( 0xd2abbd );
		g.drawLine( 0, 15, 127, 15 );

		g.setColor( 0x865f77 );
		g.drawLine( 0, 14, 127, 14 );
	}  // end drawHeader()


	protected synchronized void paint( Graphics g )
	{
		boolean multipleLines = ( title.equals( Labels.text07 ) || title.equals( Labels.text08 ) );

		drawHeader( g );

		drawTitle( g, title );

		g.setFont( textFont );
		if ( autoScroll )
			g.setClip( 0, 17, 128, 73 );
		else
			g.setClip( 0, 17, 128, 79 );

		// At scrollY 0 the text starts at 90, just below the clip, and scrolls up into view. At 73
		// (the manual floor) the first line sits at 17, the clip top.
		int y = 90 - scrollY;
		int startLine = 0;

		if ( multipleLines )
			g.drawImage( GameCanvas.images.getImage((byte)13), 64, y + 2, Graphics.HCENTER | Graphics.TOP );

		if ( multipleLines )
			y += 22;

		// don't calculate unnecessary lines
		while ( y + textFont.getHeight() < 17 )
		{
			y += textFont.getHeight();
			startLine ++;
		}

		if ( startLine < lines.length )
		{
			for ( int i = startLine; i < lines.length; i++ )
			{
				if ( y >= 90 )
					break;

				g.drawString( lines[ i ], 64, y, Graphics.HCENTER | Graphics.TOP );

				// The drawn pitch is a fixed 14 or 15 px, whatever the font height.
				if ( multipleLines )
					y += 14;
				else
					y += 15;
			}
		}

		if ( ! autoScroll && lines.length > 5 )
		{
			// Draws one 25 px frame from an image strip inside a 25x25 clip: frame 1 at the bottom
			// limit, frame 2 at the top limit (73), frame 0 otherwise.
			g.setClip( 103, 71, 25, 25 );

			g.drawImage( GameCanvas.images.getImage((byte)0), 103 - 25 * ( scrollY == contentHeight ? 1 : ( scrollY == 73 ? 2 : 0 ) ), 71, 20 );
		}
	}  // end paint()


	public void showNotify()
	{
		lastKey = 0;

		if ( autoScroll )
		{
			paused = false;
			// A new thread is started on a show unless the last one still runs. run then keeps
			// rescheduling itself through callSerially until hideNotify sets paused.
			if ( ! scrolling )
			{
				scrolling = true;
				new Thread( this ).start();
			}
		}
	}

	public void hideNotify()
	{
		lastKey = 0;

		paused = true;
	}

	public final void run()
	{
		updateScroll();

		// keep scrolling until the screen is hidden
		if ( ! paused )
			GameMidlet.display.callSerially( this );
		else
			scrolling = false;
	}


	protected final void keyPressed( int key )
	{
		lastKey = key;

		if ( lines.length > 5 )
			updateScroll();
	}

	protected final void keyReleased( int key )
	{
		lastKey = 0;
	}


	/**
	 * Splits at '\n' or '*', dropping that character, and wraps at the last space once the
	 * measured width passes 116 px, or at the first space after a wider word. The first character
	 * of each segment is neither measured nor tested as a break. For example, "A* *B" gives "A",
	 * " " and "B".
	 */
	void wrapText( String source )
	{
		Vector lineList = new Vector();
		int startPos, scanPos, endPos = 0, tempWidth = 0, pixelWidth = 0;

		int srcLength = source.length();

		for ( startPos = 0; startPos < srcLength; startPos = endPos + 1, pixelWidth = 0 )
		{
			for ( scanPos = startPos + 1; ; scanPos++ )
			{
				if ( scanPos == srcLength )
				{
					endPos = scanPos;
					break;
				}

				char c = source.charAt( scanPos );
				tempWidth = textFont.charWidth( c );
				pixelWidth += tempWidth;

				if ( c == ' ' )
				{
					// the space should be left out on the previous line
					endPos = scanPos;
				}
				else if ( c == '\n' || c == '*' )
				{
					endPos = scanPos;
					break;
				}
				// too wide: break at the last space found in this segment; a word with none before
				// it stays whole on its line
				else if ( pixelWidth > 116 && endPos > startPos )
					break;
			}

			lineList.addElement( source.substring( startPos, endPos ) );
		}

		String linesArr[] = new String[ lineList.size() ];

		for ( int i = 0; i < linesArr.length; i++ )
		{
			linesArr[ i ] = (String)lineList.elementAt( i );
		}

		this.lines = linesArr;
	}  // end wrapText()
}
