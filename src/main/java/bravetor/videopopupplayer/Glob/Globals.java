package bravetor.videopopupplayer.Glob;

/**
 * App-wide constants.
 */
public class Globals {

	/** The app's name, as used in the share text. */
	public static String Edit_Folder_name = "Video Popup Player";
}
