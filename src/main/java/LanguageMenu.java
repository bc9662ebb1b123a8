/*
 * Shows a five-entry language list on a canvas and records when the user confirms one. Up and down
 * move selectedIndex, and each move swaps the single attached OK command for the one labelled in
 * the newly selected language. Fire, raw key codes 8 or 22, or that current command set the public
 * selectDone flag, which nothing in this class clears. loadResources then reads a localized
 * resource in a fixed order into GameMidlet commands, GameCanvas menu arrays, the Labels fields
 * and this class's static text fields.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LanguageMenu extends Canvas implements Runnable, CommandListener
{
	/**
	 * Field initializers run before the constructor body, so with this false the constructor sets
	 * titleHeight to 0 and topMargin to 2, and paint skips the heading.
	 */
	boolean showTitle = false;

	String titleText = "Language";

	String englishLabel = "English";
	String frenchLabel  = "Fran"+'\u00E7'+"ais";
	String italianLabel = "Italiano";
	String germanLabel  = "Deutsch";
	String spanishLabel = "Espa"+'\u00F1'+"ol";

	/**
	 * Ranges over 0..maxIndex and indexes both commands and the row order English, French,
	 * Italian, German, Spanish used by paint.
	 */
	public int selectedIndex = 0;
	/**
	 * Last valid index of commands; keyPressed stops DOWN here.
	 */
	int maxIndex = 4;

	/**
	 * Row n (counting from 0) has its top at topMargin + titleHeight + lineGap * (n + 1) +
	 * labelFont height * n. With topMargin 2, titleHeight 0 and a font height of 12, row 2 starts
	 * at 2 + 0 + 3 + 24 = 29.
	 */
	int topMargin = 4;
	int gap = 2;
	int lineGap = 1;
	int titleHeight;

	/**
	 * Set by keyPressed, keyReleased and commandAction and never reset in this class.
	 */
	public boolean selectDone = false;


	Font titleFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
	Font labelFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );

	/**
	 * One OK command per language, each holding that language's word for select, in the same order
	 * as the rows.
	 */
	Command commands[] = new Command[ 5 ];


	public LanguageMenu()
	{
		// default -- English
		commands[ 0 ] = new Command( "Select", Command.OK, 1 );
		// French
		commands[ 1 ] = new Command( "S"+'\u00E9'+"lect.", Command.OK, 1 );
		// Italian
		commands[ 2 ] = new Command( "Selez.", Command.OK, 1 );
		// German
		commands[ 3 ] = new Command( "Auswa.", Command.OK, 1 );
		// Spanish
		commands[ 4 ] = new Command( "Selec.", Command.OK, 1 );

		// Only the command matching selectedIndex is attached; keyPressed removes and adds
		// commands to keep it that way.
		addCommand( commands[ 0 ] );

		if ( showTitle )
		titleHeight = titleFont.getHeight();
		else
		{
			titleHeight = 0;
			topMargin = 2;
		}
	}


	/**
	 * Only requests a repaint; all drawing happens in paint.
	 */
	public void run()
	{
		repaint();
	}


	/**
	 * Draws every label in black, then overdraws the selected row with a blue bar, two short white
	 * dashes and the label again in white.
	 */
	public void paint( Graphics g )
	{
		// draw background
		g.setColor( 0xffffff );
		g.fillRect(0, 0, getWidth(), getHeight() );

		// draw heading
		if ( showTitle )
		{
			g.setColor( 0xff );
			g.setFont( titleFont );
			g.drawString( titleText, getWidth() / 2, 2, Graphics.TOP | Graphics.HCENTER );
		}

		// draw menu
		g.setColor( 0 );
		g.setFont( labelFont );
		g.drawString( englishLabel, getWidth() / 2, topMargin + titleHeight + lineGap * 1, Graphics.TOP | Graphics.HCENTER );
		g.drawString( frenchLabel, getWidth() / 2, topMargin + titleHeight + lineGap * 2 + labelFont.getHeight(), Graphics.TOP | Graphics.HCENTER );
		g.drawString( italianLabel, getWidth() / 2, topMargin + titleHeight + lineGap * 3 + labelFont.getHeight() * 2, Graphics.TOP | Graphics.HCENTER );
		g.drawString( germanLabel, getWidth() / 2, topMargin + titleHeight + lineGap * 4 + labelFont.getHeight() * 3, Graphics.TOP | Graphics.HCENTER );
		g.drawString( spanishLabel, getWidth() / 2, topMargin + titleHeight + lineGap * 5 + labelFont.getHeight() * 4, Graphics.TOP | Graphics.HCENTER );

		// draw current selection
		switch ( selectedIndex )
		{
			case 0:
				g.setColor( 0xff );
				// The bar starts one pixel above the row top and is one pixel taller than the
				// font, so a row at y 3 with a 12 px font fills y 2 to 14.
				g.fillRect( 0, topMargin + titleHeight + lineGap * 1 - 1, getWidth(), labelFont.getHeight() + 1 );
				g.setColor( 0xffffff );

				// Dashes sit at half the font height below the row top. With a width of 128 the
				// left one runs from x 25 to 30 and the right one from 98 to 103.
				g.drawLine( getWidth() / 5, topMargin + titleHeight + lineGap * 1 + labelFont.getHeight() / 2, getWidth() / 5 + 5, topMargin + titleHeight + lineGap * 1 + labelFont.getHeight() / 2 );
				g.drawLine( getWidth() - getWidth() / 5 - 5, topMargin + titleHeight + lineGap * 1 + labelFont.getHeight() / 2, getWidth() - getWidth() / 5, topMargin + titleHeight + lineGap * 1 + labelFont.getHeight() / 2 );

				g.drawString( englishLabel, getWidth() / 2, topMargin + titleHeight + lineGap * 1, Graphics.TOP | Graphics.HCENTER );
				break;

			case 1:
				g.setColor( 0xff );
				g.fillRect( 0, topMargin + titleHeight + lineGap * 2 + labelFont.getHeight() - 1, getWidth(), labelFont.getHeight() + 1 );
				g.setColor( 0xffffff );

				g.drawLine( getWidth() / 5, topMargin + titleHeight + lineGap * 2 + labelFont.getHeight() + labelFont.getHeight() / 2, getWidth() / 5 + 5, topMargin + titleHeight + lineGap * 2 + labelFont.getHeight() + labelFont.getHeight() / 2 );
				g.drawLine( getWidth() - getWidth() / 5 - 5, topMargin + titleHeight + lineGap * 2 + labelFont.getHeight()  + labelFont.getHeight() / 2, getWidth() - getWidth() / 5, topMargin + titleHeight + lineGap * 2 + labelFont.getHeight() + labelFont.getHeight() / 2 );

				g.drawString( frenchLabel, getWidth() / 2, topMargin + titleHeight + lineGap * 2 + labelFont.getHeight(), Graphics.TOP | Graphics.HCENTER );
				break;

			case 2:
				g.setColor( 0xff );
				g.fillRect( 0, topMargin + titleHeight + lineGap * 3 + labelFont.getHeight() * 2 - 1, getWidth(), labelFont.getHeight() + 1 );
				g.setColor( 0xffffff );

				g.drawLine( getWidth() / 5, topMargin + titleHeight + lineGap * 3 + labelFont.getHeight() * 2 + labelFont.getHeight() / 2, getWidth() / 5 + 5, topMargin + titleHeight + lineGap * 3 + labelFont.getHeight() * 2 + labelFont.getHeight() / 2 );
				g.drawLine( getWidth() - getWidth() / 5 - 5, topMargin + titleHeight + lineGap * 3 + labelFont.getHeight() * 2  + labelFont.getHeight() / 2, getWidth() - getWidth() / 5, topMargin + titleHeight + lineGap * 3 + labelFont.getHeight() * 2 + labelFont.getHeight() / 2 );

				g.drawString( italianLabel, getWidth() / 2, topMargin + titleHeight + lineGap * 3 + labelFont.getHeight() * 2, Graphics.TOP | Graphics.HCENTER );
				break;

			case 3:
				g.setColor( 0xff );
				g.fillRect( 0, topMargin + titleHeight + lineGap * 4 + labelFont.getHeight() * 3 - 1, getWidth(), labelFont.getHeight() + 1 );
				g.setColor( 0xffffff );

				g.drawLine( getWidth() / 5, topMargin + titleHeight + lineGap * 4 + labelFont.getHeight() * 3 + labelFont.getHeight() / 2, getWidth() / 5 + 5, topMargin + titleHeight + lineGap * 4 + labelFont.getHeight() * 3 + labelFont.getHeight() / 2 );
				g.drawLine( getWidth() - getWidth() / 5 - 5, topMargin + titleHeight + lineGap * 4 + labelFont.getHeight() * 3  + labelFont.getHeight() / 2, getWidth() - getWidth() / 5, topMargin + titleHeight + lineGap * 4 + labelFont.getHeight() * 3 + labelFont.getHeight() / 2 );

				g.drawString( germanLabel, getWidth() / 2, topMargin + titleHeight + lineGap * 4 + labelFont.getHeight() * 3, Graphics.TOP | Graphics.HCENTER );
				break;

			case 4:
				g.setColor( 0xff );
				g.fillRect( 0, topMargin + titleHeight + lineGap * 5 + labelFont.getHeight() * 4 - 1, getWidth(), labelFont.getHeight() + 1 );
				g.setColor( 0xffffff );

				g.drawLine( getWidth() / 5, topMargin + titleHeight + lineGap * 5 + labelFont.getHeight() * 4 + labelFont.getHeight() / 2, getWidth() / 5 + 5, topMargin + titleHeight + lineGap * 5 + labelFont.getHeight() * 4 + labelFont.getHeight() / 2 );
				g.drawLine( getWidth() - getWidth() / 5 - 5, topMargin + titleHeight + lineGap * 5 + labelFont.getHeight() * 4  + labelFont.getHeight() / 2, getWidth() - getWidth() / 5, topMargin + titleHeight + lineGap * 5 + labelFont.getHeight() * 4 + labelFont.getHeight() / 2 );

				g.drawString( spanishLabel, getWidth() / 2, topMargin + titleHeight + lineGap * 5 + labelFont.getHeight() * 4, Graphics.TOP | Graphics.HCENTER );
				break;
		}
	}  // end paint()


	/**
	 * These two raw codes confirm on release, in addition to FIRE in keyPressed.
	 */
	public void keyReleased( int key )
	{
		// raw key codes that also confirm the selection
		switch ( key )
		{
			case 8:
				selectDone = true;
				break;

			case 22:
				selectDone = true;
				break;
		}
	}


	public void keyPressed( int key )
	{
		int action = 0;

		try
		{
			// getGameAction throws IllegalArgumentException for a code that is not a valid key,
			// and such a press is then ignored.
			action = getGameAction( key );
		}
		catch ( IllegalArgumentException e )
		{
			return;
		}

		switch ( action )
		{
			case Canvas.UP:
				if ( selectedIndex > 0 )
				{
					// The old command is removed before the index changes, so exactly one
					// language's command stays on the screen.
					removeCommand( commands[ selectedIndex ] );

					selectedIndex--;

					addCommand( commands[ selectedIndex ] );

					repaint();
				}
				break;

			case Canvas.DOWN:
				if ( selectedIndex < maxIndex )
				{
					removeCommand( commands[ selectedIndex ] );

					selectedIndex++;

					addCommand( commands[ selectedIndex ] );

					repaint();
				}
				break;

			case Canvas.FIRE:
				selectDone = true;
				break;
		}
	}  // end keyPressed()


	public void commandAction( Command com, Displayable disp )
	{
		// Matches by reference against the current language's command only, so any other command
		// leaves selectDone unchanged.
		if ( com == commands[ selectedIndex ] )
		selectDone = true;
	}


	/**
	 * Kept as a field so the finally block can close it whatever point the reads reach.
	 */
	InputStream resourceStream;

	/**
	 * Reads every localized string from the resource named by locale in one fixed sequence: 8
	 * commands, 22 menu items, 6 options, 46 labels and 13 texts, 95 UTF strings in all. The file
	 * has to match this order and these counts exactly, since nothing in the stream marks where
	 * one field ends.
	 */
	public void loadResources( String locale )
	{
		try
		{
			// If any read fails, the exception is only printed, so fields assigned before that
			// read keep their new values and the rest keep their old ones.
			resourceStream = this.getClass().getResourceAsStream( locale );
			DataInputStream dis = new DataInputStream( resourceStream );

			// The eight commands come first; most are OK type at priority 1, while No, Exit and
			// Back use types CANCEL, EXIT and BACK at priority 2.
			GameMidlet.cmdSelect = new Command( dis.readUTF(), Command.OK, 1 );
			GameMidlet.cmdStart = new Command( dis.readUTF(), Command.OK, 1 );
			GameMidlet.cmdNo = new Command( dis.readUTF(), Command.CANCEL, 2 );
			GameMidlet.cmdExit = new Command( dis.readUTF(), Command.EXIT, 2 );
			GameMidlet.cmdSubmit = new Command( dis.readUTF(), Command.SCREEN, 1 );
			GameMidlet.cmdBack = new Command( dis.readUTF(), Command.BACK, 2 );
			GameMidlet.cmdSend = new Command( dis.readUTF(), Command.OK, 1 );
			GameMidlet.cmdYes = new Command( dis.readUTF(), Command.OK, 1 );

			// Array literal elements are evaluated left to right, so the strings are read row by
			// row. The rows hold 5, 3, 2, 4, 2, 2, 2 and 2 items, 22 strings in total.
			GameCanvas.menuItems = new String[][] {
				{ dis.readUTF(), dis.readUTF(), dis.readUTF(), dis.readUTF(), dis.readUTF(),},
				{ dis.readUTF(), dis.readUTF(), dis.readUTF(), },
				{ dis.readUTF(), dis.readUTF(), },
				{ dis.readUTF(), dis.readUTF(), dis.readUTF(), dis.readUTF(), },
				{ dis.readUTF(), dis.readUTF(), },
				{ dis.readUTF(), dis.readUTF(), },
				{ dis.readUTF(), dis.readUTF(), },
				{ dis.readUTF(), dis.readUTF(), }
			};

			// Three rows of two strings, read row by row, six strings in total.
			GameCanvas.selectionOptions = new String[][] {
				{ dis.readUTF(), dis.readUTF()},
				{ dis.readUTF(), dis.readUTF()},
				{ dis.readUTF(), dis.readUTF()}
			};


			// 46 strings, assigned in declaration order from text02 through text47.
			Labels.text02 = dis.readUTF();
			Labels.text03 = dis.readUTF();
			Labels.text04 = dis.readUTF();
			Labels.text05 = dis.readUTF();
			Labels.text06 = dis.readUTF();
			Labels.text07 = dis.readUTF();
			Labels.text08 = dis.readUTF();
			Labels.text09 = dis.readUTF();
			Labels.text10 = dis.readUTF();
			Labels.text11 = dis.readUTF();
			Labels.text12 = dis.readUTF();
			Labels.text13 = dis.readUTF();
			Labels.text14 = dis.readUTF();
			Labels.text15 = dis.readUTF();
			Labels.text16 = dis.readUTF();
			Labels.text17 = dis.readUTF();
			Labels.text18 = dis.readUTF();
			Labels.text19 = dis.readUTF();
			Labels.text20 = dis.readUTF();
			Labels.text21 = dis.readUTF();
			Labels.text22 = dis.readUTF();
			Labels.text23 = dis.readUTF();
			Labels.text24 = dis.readUTF();
			Labels.text25 = dis.readUTF();
			Labels.text26 = dis.readUTF();
			Labels.text27 = dis.readUTF();
			Labels.text28 = dis.readUTF();
			Labels.text29 = dis.readUTF();
			Labels.text30 = dis.readUTF();
			Labels.text31 = dis.readUTF();
			Labels.text32 = dis.readUTF();
			Labels.text33 = dis.readUTF();
			Labels.text34 = dis.readUTF();
			Labels.text35 = dis.readUTF();
			Labels.text36 = dis.readUTF();
			Labels.text37 = dis.readUTF();
			Labels.text38 = dis.readUTF();
			Labels.text39 = dis.readUTF();
			Labels.text40 = dis.readUTF();
			Labels.text41 = dis.readUTF();
			Labels.text42 = dis.readUTF();
			Labels.text43 = dis.readUTF();
			Labels.text44 = dis.readUTF();
			Labels.text45 = dis.readUTF();
			Labels.text46 = dis.readUTF();
			Labels.text47 = dis.readUTF();

			// The last 13 strings fill this class's static text fields, which stay null until this
			// point is reached.
			promptText = dis.readUTF();
			buttonText = dis.readUTF();
			hintText = dis.readUTF();
			statusText = dis.readUTF();
			optionsText = dis.readUTF();
			messageText = dis.readUTF();
			confirmText = dis.readUTF();
			cancelText = dis.readUTF();
			warningText = dis.readUTF();
			errorText = dis.readUTF();
			successText = dis.readUTF();
			loadingText = dis.readUTF();
			endText = dis.readUTF();

			// Sleeping after the collections means the call returns no sooner than 1.5 s after the
			// final read.
			System.gc();
			System.gc();
			System.gc();
			Thread.sleep( 1500 );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Runs on success and on failure; the empty catch also swallows the exception
				// raised when no stream was opened.
				resourceStream.close();
			}
			catch ( Exception e )
			{
			}
		}
	}  // end loadResources()


	/**
	 * Each '*' is a break mark that CreditsCanvas.wrapText drops while splitting the text into
	 * lines.
	 */
	public static String trademarkNotice = "*The names of all Example Sports Media(TM) televised and live programming, talent names, images, likenesses, slogans and wrestling moves and all Example Sports Media(TM) logos are TM";

	public static String copyrightNotice = "*which are the exclusive property of Example Sports Media, Ltd. (C) 2003 Example Sports Media, Ltd. All Rights Reserved. Game (C) 2003 Sample Games/Demo Toys Co. Used under license by Sample Games/Demo Toys Co.";

	/**
	 * The sequence '* *' produces a line holding a single space, which shows as a blank gap
	 * between paragraphs.
	 */
	public static String disclaimerText = "Demo Toys and logo are TM of Demo Toys Co.*Sample Games, Sample Games Mobile and the respective logos are trademarks and/or registered trademarks of Sample Games Corp. All Rights Reserved.* *7-19575-73103-4";

	/**
	 * These thirteen fields are set only by loadResources, in the order they are listed here.
	 */
	public static String promptText;
	public static String buttonText;
	public static String hintText;
	public static String statusText;
	public static String optionsText;
	public static String messageText;
	public static String confirmText;
	public static String cancelText;
	public static String warningText;
	public static String errorText;
	public static String successText;
	public static String loadingText;
	public static String endText;

	/**
	 * Each '*' ends a credits line, and every ' * ' yields a blank spacer line once wrapText
	 * splits the text.
	 */
	public static String teamCredits  = "SAMPLE GAMES TEAM* *Executive Producer:*Alan Brook* *Associate*Producer:*Ben Carter* *Lead Tester:*Chris Dalton* *Testers:*Dana Ellis*Evan Foster*Fay Gordon*Glen Harper*Hugh Irwin* * *DEVELOPMENT TEAM* *Programmer:*Ivan Kemp* *";
	public static String artistCredits = "Artists:*Karl Lewis*Leo Morgan* *Art Director:*Mark Nolan* *Designer:*Ned Oliver* *Technical Writer:*Olga Perry* *Testers:*Paula Quinn*Rita Stone* *Producers:*Sam Turner*Ned Oliver* *Executive Producer:*Tom Upton";
}
