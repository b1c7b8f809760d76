package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class VideoCanvas extends Canvas implements CommandListener {
    public Player player;
    public Command exitCommand;

    /**
     * Initialize the video canvas with a player and a video control.
     * @param videoControl The video control that shows the video.
     * @param player The player that is closed by the command.
     */
    public VideoCanvas(VideoControl videoControl, Player player) {
        this.player = player;

        // Initialize video
        videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);

        // A MediaException from sizing or going full screen is ignored, and the video is still
        // made visible.
        try {
            videoControl.setDisplayLocation(0, 0);
            videoControl.setDisplaySize(MainScreenManager.getScreenWidth(), MainScreenManager.getScreenHeight());
            videoControl.setDisplayFullScreen(true);
        } catch (MediaException e) {

        }

        // Add a cancel command
        exitCommand = new Command(SimpleMenuItem.clsComboLabel, Command.CANCEL, 1);
        addCommand(exitCommand);
        setCommandListener(this);

        videoControl.setVisible(true);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            // Only the player is closed. This canvas stays on screen.
            player.close();
        }
    }

    /**
     * Nothing is drawn here because the video control renders directly onto the canvas.
     */
    public final void paint(Graphics g) {
    }
}
