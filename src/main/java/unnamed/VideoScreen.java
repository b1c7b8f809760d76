/*
 * Canvas that hosts a Player's video. The constructor puts the VideoControl in direct-video mode
 * on this canvas, sizes it to the main canvas at full screen and adds a close command. That
 * command closes the player. paint draws nothing, since the control renders the video.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class VideoScreen extends Canvas implements CommandListener
{
	public Player player;
	public Command closeCommand;

	public VideoScreen(VideoControl vc, Player player)
	{
		super();
		this.player = player;
		vc.initDisplayMode(1, this);
		// A MediaException from any of these calls is ignored, and the video keeps whatever
		// settings took effect before it.
		try
		{
			vc.setDisplayLocation(0, 0);
			vc.setDisplaySize(MainScreenManager.getCanvas().getWidth(),
				MainScreenManager.getCanvas().getHeight());
			vc.setDisplayFullScreen(true);
		}
		catch (MediaException e)
		{
		}

		// Type 3 is Command.CANCEL, with priority 1.
		this.closeCommand = new Command(MenuPanel.closeText, 3, 1);
		this.addCommand(this.closeCommand);
		this.setCommandListener(this);
		vc.setVisible(true);
	}

	public void commandAction(Command command, Displayable screen)
	{
		// Other commands are ignored, and closing the player does not change the displayed screen.
		if (command == this.closeCommand)
		{
			this.player.close();
		}

		return;
	}

	public void paint(Graphics g)
	{

	}
}
