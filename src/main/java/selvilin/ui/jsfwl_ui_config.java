package selvilin.ui;

/**
 * Camera settings holder; every setter range-checks and returns false, leaving the field as it
 * was, when out of range.
 */
public class jsfwl_ui_config
	{
	
    private	int  gain;
    private	int  black_level;
    private	int  exposure;
	private int	frame_rate;
	private	int	bit_depth;
	private	int	format;
	private	int	red_gain;
	private	int	green_gain;
	private	int	blue_gain;
	private int red_boost;
	private int blue_boost;
	private int gamma;
	private	int gamma_value;
	private	int	contrast;
	private	int	contrast_value;
	private int	interpolation_opt;
	private int	interpolation_mode;
	private int	test_mode;
	private int preview_mode;
	private int bin_mode;
	private int avg_opt;
	private int avg_frames;
	private int color_camera;

	/* Constructor ********************************************************************/
	public jsfwl_ui_config() {
		color_camera = 0;
		// A color_camera of 0 gives mono defaults.
		defaults();
	}
	
	/*
	 *  Init the object.
	 * @param camera_type 1 for a color camera, otherwise mono
	 */
	public jsfwl_ui_config(int camera_type) {
		// Only 1 selects color; any other value gives mono.
		if (camera_type == 1) {
			color_camera = 1;
		} else {
			color_camera = 0;
		}
		defaults();
	}

	/*
	 * Init from another config
	 */
	public jsfwl_ui_config(jsfwl_ui_config source) {
		// Copies every setting from source, except format, which is reset to 0.
		init(source);
	}
	
	private void defaults() {
		// Color and mono differ in default gain and gamma on or off; gamma value is 18 for both.
		if (color_camera == 1) {
			gain = 0x194;
			gamma = 1;
			gamma_value = 18;
		} else {
			gain = 0x119;
			gamma = 0;
			gamma_value = 18;			
		}
		black_level = 0x27;
		contrast = 0;
		contrast_value = 0x7f;
		exposure = 0x46;
		frame_rate = 0;
		bit_depth = 8;
		format = 0;
		red_gain = 0x1a;
		green_gain = 0x1f;
		blue_gain = 0x23;
		red_boost = 1;
		blue_boost = 1;
		avg_opt = 1;
		avg_frames = 2;
		test_mode = 0;
		preview_mode = 0;
		bin_mode = 0;
		interpolation_opt = 0;
		interpolation_mode = 0;
	}
	
	private void init(jsfwl_ui_config source) {
		// Defaults run first so that any field not copied below keeps a defined value.
		defaults();
		// Camera type is copied after defaults, so defaults that depend on it came from this
		// object's own zero value.
		color_camera = source.get_camera_type();
		gain = source.get_gain();
		black_level = source.get_black_level();
		exposure = source.get_exposure();
		frame_rate = source.get_readout_speed();
		bit_depth = source.get_bit_depth();
		format = 0;
		red_gain = source.get_red_gain();
		green_gain = source.get_green_gain();
		blue_gain = source.get_blue_gain();
		red_boost = source.get_red_boost();
		blue_boost = source.get_blue_boost();
		gamma = source.get_gamma();
		gamma_value = source.get_gamma_value();
		contrast = source.get_contrast();
		contrast_value = source.get_contrast_value();
		avg_opt = source.get_multi_frame_mode();
		avg_frames = source.get_multi_no_frames();
		test_mode = source.get_test_mode();
		preview_mode = source.get_preview_mode();
		bin_mode = source.get_bin_mode();
		interpolation_opt = source.get_interpolation_option();
		interpolation_mode = source.get_interpolation_mode();
		
	}

	/* Public Get Methods ********************************************************************/

	/*
	 * Returns the jsfwl_ui_config type
	 * 0 for mono
	 * 1 for color
	 */
	public int get_camera_type() {
		return(color_camera);
	}
	/**
	 *  Returns the current sensor gain.
	 *	Range 0x000 to 0x3FF
	 */
	public int get_gain() {
		return(gain);
	}
	/**
	 *  Returns the current sensor black level.
	 * Range 0x00 to 0xFF
	 */
	public int get_black_level() {
		return(black_level);
	}
	/**
	 *  Returns the current contrast mode.
	 */
	public int get_contrast()
	{
		return(contrast);
	}
	/**
	 *  Returns the current contrast value.
	 *  Range 0 to 255
	 */
	public int get_contrast_value()
	{
		return(contrast_value);
	}
	/**
	 *  Returns the current exposure value in camera units.
	 *  Range is 0 to 256
	 */
	public int get_exposure()
	{
		return(exposure);
	}

	/**
	 *  Returns the current exposure value in milliseconds
	 */
	public int get_exposure_ms()
	{
		// Exposure is exponential: 10 ms times 1.03663292844 to the power of units. Units 0 give
		// 10 ms, units 64 about 100 ms.
		return ((int)(0.01 * Math.pow(1.03663292844, exposure) * 1000));
	}
	
	/** 
	 *  Get the readout speed or frame rate of the camera
	 *
	 * @return Returns 0 for one clock
	 * @return 1 for two clock
	 * @return 2 for four clock
	 * @return 3 for 6.25 MHz
	 * @return 4 for 25.0 MHz
	 *
	 */
	public int 	get_readout_speed()
	{
		// The frame_rate field holds a readout speed code from 0 to 4.
		return(frame_rate);
	}
	
	/* Details of the current image bit depth from a file.
	 * This only has an effect if the selected frame was from a
	 * file.
	 */
	public int get_bit_depth()
	{
		return(bit_depth);
	}
	/**
	 * Returns the current red gain
	 *	<p>Range is 0 to 63
	 */
	public int get_red_gain()
	{
		return(red_gain);
	}
	/** 
	 * Returns the current green gain
	 *	<p>Range is 0 to 63
	 */
	 public int get_green_gain()
	{
		return(green_gain);
	}
	
	/**
	 *  Returns the current blue gain
	 *	<p>Range is 0 to 63
	 */
	public int get_blue_gain()
	{
		return(blue_gain);
	}
	/**
	 * Returns the red boost mode.
	 * @return 1 for red boosted (2x gain)
	 */
	public int get_red_boost() {
		return(red_boost);
	}
	
	/**
	 * Returns the blue boost mode.
	 * @return 1 for blue boosted (2x gain)
	 */
	public int get_blue_boost() {
		return(blue_boost);
	}
	/**
	 *  get gamma mode
	 *	<p>Returns 1 for gamma on, 0 for off.
	 */
	public int get_gamma() {
		return(gamma);
	}

	/**
	 *  Return gamma value in camera units.
	 *  @return Returns the gamma value, range 0 to 64.
	 */
	public int get_gamma_value() {
		return(gamma_value);
	}
	
	/**
	 * Return the gamma value as a double
	 * @return Return the gamma value.
	 */
	public double get_gamma_dvalue() {
		// Maps units 0..64 onto a log scale from about 0.2 (10^-0.699) to 5.0 (10^0.699); units 32
		// give 1.0.
		return(Math.pow(10, (((double)gamma_value/64) * 1.398)-0.699));
	}

	/**
	 * Return interpolation mode
	 * @return 0 when disabled, 1 when enabled
	 */
	public int get_interpolation_option() {
		return(interpolation_opt);
	}
	
	/**
	 * Return interpolation mode
	 * @return 0 for no interpolation, 1 for linear interpolation.
	 */
	public int get_interpolation_mode() {
		return(interpolation_mode);
	}
	
	/**
	 * Return test mode
	 * @return 0 for live mode, 1 for gen. image test mode.
	 */
	public int get_test_mode() {
		return(test_mode);
	}
	public int get_preview_mode(){
		return(preview_mode);
	}
	public int get_bin_mode(){
		return(bin_mode);
	}
	public int get_multi_frame_mode(){
		return(avg_opt);
	}
	public int get_multi_no_frames(){
		return(avg_frames);
	}

	/* Public Set Methods ****************************************************************/
	public boolean set_camera_type(int camera_type)
	{
		if((camera_type >= 0)&&(camera_type <= 1)){
			color_camera = camera_type;
			return(true);
		}
		return(false);
	}
	
	public boolean set_gain(int gain_val)
	{
		if((gain_val >= 0)&&(gain_val <= 0x3ff)){
			gain = gain_val;
			return(true);
		}
		return(false);
	}

	public boolean set_black_level(int blk_level)
	{
		if((blk_level >= 0)&&(blk_level <= 0xff)){
			black_level = blk_level;
			return(true);
		}
		return(false);
	}
	public boolean set_exposure(int exp)
	{
		// Exposure is 0..256 inclusive, matching get_exposure.
		if((exp >= 0)&&(exp <= 256)){
			exposure = exp;
			return(true);
		}
		return(false);
	}
	public boolean set_exposure_ms(int exposure_ms)
	{
		// Accepts 1 ms to one hour; the result is clamped to 0..256 units, so 1 ms stores 0 and
		// one hour stores 256.
		if((exposure_ms >= 1)&&(exposure_ms <= 3600000)){
			// Inverse of get_exposure_ms rounded to nearest unit; 100 ms gives log(10)/log(1.0366)
			// + 0.5, floored to 64.
			double x = Math.floor(Math.log(exposure_ms/10.0)/Math.log(1.03663292844) + 0.5);
			if(x > 256.0)
				exposure = 256;
			else if(x < 0.0)
				exposure = 0;
			else exposure = (int)x;
			return(true);
		}
		return(false);
	}
	
	public boolean set_readout_speed(int frame_rate_val)
	{
		// Readout speed codes run from 0 to 4.
		if((frame_rate_val >= 0)&&(frame_rate_val < 5)){
			frame_rate = frame_rate_val;
			return(true);
		}
		return(false);
	}
	
	public boolean set_bit_depth(int depth)
	{
		// Only 8, 10 and 12 bit depths are accepted.
		if(depth == 8 || depth == 10 || depth == 12){
			bit_depth = depth;
			return(true);
		}
		return(false);
	}

	public boolean set_red_gain(int rgain)
	{
		if((rgain >= 0)&&(rgain <= 63)){
			red_gain = rgain;
			return(true);
		}
		return(false);
	}
	
	public boolean set_green_gain(int ggain)
	{
		if((ggain >= 0)&&(ggain <= 63)){
			green_gain = ggain;
			return(true);
		}
		return(false);
	}
	
	public boolean set_blue_gain(int bgain)
	{
		if((bgain >= 0)&&(bgain <= 63)){
			blue_gain = bgain;
			return(true);
		}
		return(false);
	}
	
	/**
	 * Boost is a 0 or 1 flag; 1 means double gain.
	 */
	public boolean set_red_boost(int rboost) {
			if((rboost >= 0)&&(rboost <= 1)){
				red_boost = rboost;
			return(true);
			}
		return(false);
	}

	public boolean set_blue_boost(int bboost) {
		if((bboost >= 0)&&(bboost <= 1)){
			blue_boost = bboost;
			return(true);
		}
	return(false);
}
	public boolean set_gamma(int mode) {
	if((mode >= 0)&&(mode <= 1)){
		gamma = mode;
		return(true);
	}
	return(false);
}

	public boolean set_gamma_value(int value) {
		if((value >= 0)&&(value <= 64)){
			gamma_value = value;
			return(true);
		}
		return(false);
	}

	/**
	 * Accepts 0.1 to 5.0 and rounds to nearest unit; 1.0 gives 32, and results below 0.1 units
	 * clamp to 0.
	 */
	public boolean set_gamma_value(double value) {
		if((value < 0.1)||(value > 5.0)) return(false);
		// Inverse of get_gamma_dvalue: units = (log10(value) + 0.699) / 1.398 * 64.
		double x = ((Math.log(value)/Math.log(10)) + 0.699)/1.398*64;
		if(x > 64) gamma_value = 64;
		else if(x < 0.1) gamma_value = 0;
		else gamma_value = (int)(x + 0.5);
		return(true);
	}

	/**
	 * Sets the contrast on or off flag read by get_contrast.
	 */
	public boolean set_contast_mode(int mode)
	{
		if((mode >= 0)&&(mode <= 1)){
			contrast = mode;
			return(true);
		}
		return(false);
	}

	public boolean set_contrast_value(int value) {
		if((value >= 0)&&(value <= 255)){
			contrast_value = value;
			return(true);
		}
		return(false);
	}
	public boolean set_interpolation_option(int value) {
		if((value >= 0)&&(value < 2)){
			interpolation_opt = value;
			return(true);
		}
		return(false);
	}
	public boolean set_interpolation_mode(int mode) {
		if((mode >= 0)&&(mode < 2)){
			interpolation_mode = mode;
			return(true);
		}
		return(false);
	}
	
	public boolean set_test_mode(int value) {
		if((value >= 0)&&(value <= 1)){
			test_mode = value;
			return(true);
		}
		return(false);
	}
	
	public boolean set_preview_mode(int value) {
		if((value >= 0)&&(value <= 1)){
			preview_mode = value;
			return(true);
		}
		return(false);
	}
	public boolean set_bin_mode(int value) {
		if((value >= 0)&&(value <= 1)){
			bin_mode = value;
			return(true);
		}
		return(false);
	}
	
	public boolean set_multi_frame_mode(int value) {
		// Multi-frame mode takes 0, 1 or 2.
		if((value >= 0)&&(value <= 2)){
			avg_opt = value;
			return(true);
		}
		return(false);
	}
	
	public boolean set_multi_no_frames(int value) {
		// Frame count is 1..65535; zero is rejected.
		if((value >= 1)&&(value <= 65535)){
			avg_frames = value;
			return(true);
		}
		return(false);
	}

	/* Public Methods ****************************************************************/
	public void reset()
	{
		// Restores defaults for the current camera type, which itself is kept.
		defaults();
	}
}
