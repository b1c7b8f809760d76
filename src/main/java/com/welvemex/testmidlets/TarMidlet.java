/*
 * Downloads a tar file over HTTP GET and reads its entries into a vector with TarReader, then
 * shows a text box. The box's exit command ends the midlet.
 */
package com.welvemex.testmidlets;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import unnamed.CommException;
import unnamed.TarReader;

public class TarMidlet
extends MIDlet
implements
	CommandListener
{

	private Display display;
	private Command exitCommand;
	public TextBox infoBox;
	public HttpConnection connection = null;
	public DataInputStream inputStream = null;
	public TarReader tarReader = null;
	public Vector entries = new Vector();
	public String url;

	public
	TarMidlet() {
		display    = Display.getDisplay(this);
		exitCommand = new Command("Exit", Command.SCREEN, 1);
		// The text box holds at most 50 characters and uses constraint 0, which accepts any text.
		infoBox = new TextBox("", "the program is end you can exit", 50, 0);
		infoBox.addCommand(exitCommand);
		infoBox.setCommandListener(this);
	}
	
	public void startApp()
	{
		try
		{
			url="http://files.example/tar/ascii.tar";
			connection = (HttpConnection) Connector.open(url);
			connection.setRequestMethod("GET");   
				inputStream =  connection.openDataInputStream();
				if(inputStream != null ){
					tarReader = new TarReader(inputStream);
					try
					{
						// Errors from reading the archive are printed and swallowed, so the
						// streams are still closed and the box is still shown.
						tarReader.read(entries);
						for (int i = 0; i < entries.size(); i++)
						{
							entries.elementAt(i);
						}
					}
					catch (CommException ex)
					{
						ex.printStackTrace();
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
				// The input stream is closed before the connection that opened it.
				inputStream.close();
			connection.close();
			// The box is shown here on success; after an IOException the catch below closes the
			// connection and shows it.
			display.setCurrent(infoBox);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			if (connection != null)
			{
				try
				{
					connection.close();
				}
				catch (IOException e)
				{
				}
			}
			display.setCurrent(infoBox);
		}
	}
	public void pauseApp()
	{
	}
	public void destroyApp(boolean unconditional)
	{
	}

	public void commandAction(Command c, Displayable s)
	{
		// Only the exit command ends the midlet. destroyApp does no work before notifyDestroyed.
		if (c == exitCommand){
			destroyApp(false);
			notifyDestroyed();
		}
	}
}
