/*
 * Describes one change to a cam_config: the source that changed, a command saying what happened
 * (init, reset or update), and an id naming the parameter involved. Events are built once and read
 * through getters, so the object holds no mutable state. toString and idToString turn the command
 * and the id into display text.
 */
package selvilin.sfw;

/*
 * Camera configuration change event.
 */

public class cam_config_event {
	/**
	 * Command codes, read by getCommand and matched in toString.
	 */
	public final static int init = 0;
	public final static int reset = 1;
	public final static int update = 2;
	/**
	 * Parameter ids, read by getId and matched in idToString. all_id (0) stands for the whole
	 * configuration. The ids run from 0 to 22, and no constant has the value 11.
	 */
	public final static int all_id = 0;
	public final static int gain_id = 1;
	public final static int bl_id = 2;
	public final static int red_gain_id = 3;
	public final static int green_gain_id = 4;
	public final static int blue_gain_id = 5;
	public final static int red_boost_id = 6;
	public final static int blue_boost_id = 7;
	public final static int gamma_id = 8;
	public final static int exposure_id = 9;
	public final static int fr_id = 10;
	public final static int image_format_id = 12;
	public final static int interpolation_opt_id = 13;
	public final static int interpolation_mode_id = 14;
	public final static int test_mode_id = 15;
	public final static int preview_mode_id = 16;
	public final static int bin_mode_id = 17;
	public final static int multi_frame_mode_id = 18;
	public final static int multi_frame_no_frames_id = 19;
	public final static int gamma_value_id = 20;
	public final static int contrast_id = 21;
	public final static int contrast_value_id = 22;
	private cam_config source;
	private int command;
	private int event_id;

	/**
	 * With only a source, the event is an init covering all parameters.
	 */
	public cam_config_event(cam_config source)
	{
		this(source, init, all_id);
	}

	/**
	 * A command without an id applies to all parameters.
	 */
	public cam_config_event(cam_config source, int command)
	{
		this(source, command, all_id);
	}

	/**
	 * The values are stored without range checks. A command or id outside the constants is
	 * accepted, and its text method then returns null.
	 */
	public cam_config_event(cam_config source, int command, int event_id)
	{
		this.source = source;
		this.command = command;
		this.event_id = event_id;
	}

	public int getCommand()
	{	
		return command;
	}

	public int getId()
	{
		return event_id;
	}

	public cam_config getSource()
	{
		return source;
	}

	/**
	 * A command with no case, for example 3, leaves s null, so callers that print the result get
	 * "null" or must check for null.
	 */
	public String toString()
	{
		String s = null;

		switch (command) {
		case init:
			s = new String("Configuration initialized");
			break;
		case reset:
			s = new String("Configuration set to defaults");
			break;
		case update:
			s = new String("Configuration item modified");
			break;
		}
		return s;
	}

	/**
	 * An id with no case, such as 11 or 23, returns null.
	 */
	public String idToString()
	{
		String s = null;

		switch (event_id) {
		case all_id:
			s = new String("All parameters");
			break;
		case gain_id:
			s = new String("Gain");
			break;
		case bl_id:
			s = new String("Black Level");
			break;
		case red_gain_id:
			s = new String("Red Gain");
			break;
		case green_gain_id:
			s = new String("Green Gain");
			break;
		case blue_gain_id:
			s = new String("Blue Gain");
			break;
		case red_boost_id:
			s = new String("Red Boost");
			break;
		case blue_boost_id:
			s = new String("Blue Boost");
			break;
		case gamma_id:
			s = new String("Gamma");
			break;
		case exposure_id:
			s = new String("Exposure");
			break;
		case fr_id:
			s = new String("Readout Speed");
			break;
		case image_format_id:
			s = new String("Image Format");
			break;
		case interpolation_opt_id:
			s = new String("Interpolation Option");
			break;
		case interpolation_mode_id:
			s = new String("Interpolation Mode");
			break;
		case test_mode_id:
			s = new String("Test Pattern Mode");
			break;
		case preview_mode_id:
			s = new String("Preview Mode");
			break;
		case bin_mode_id:
			s = new String("Bin Mode");
			break;
		case multi_frame_mode_id:
			s = new String("Multi-Frame Mode");
			break;
		case multi_frame_no_frames_id:
			s = new String("Number of Frames for Multi_Frame Operation");
			break;
		case gamma_value_id:
			s = new String("Gamma Value");
			break;
		case contrast_id:
			s = new String("Contrast");
			break;
		case contrast_value_id:
			s = new String("Contrast Value");
			break;
		}
		return s;
	}
}
