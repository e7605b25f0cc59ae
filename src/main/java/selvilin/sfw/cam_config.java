/*
 * Holds one camera's acquisition settings as plain ints and keeps them in step with the camera,
 * with stored preferences and with registered Observers. Values start from fixed numbers, which
 * the camera's own defaults override. They can then be replaced from user preferences, from an
 * application profile or from another instance, and store_prefs writes them back. set_ methods
 * range-check and change only fields, load_ methods also write one parameter to the camera, and
 * load_config or setup_camera push everything. Every change is broadcast as a cam_config_event,
 * and format, bit_depth and no_components are kept consistent through calc_pixel_info.
 */
package selvilin.sfw;

import java.util.Observable;

import selvilin.util.SFWPrefs;
import selvilin.util.double_ref;
import selvilin.util.int_ref;

//=============================================================================================
//			class cam_config
//=============================================================================================
public class cam_config extends Observable {

    /**
     * store_prefs and load_prefs both name their entries with these constants, so changing the
     * text of a key changes which stored entry either method reaches.
     */
    public static final String gain_key = new String("Gain");
    public static final String bl_key = new String("Black Level");
    public static final String red_gain_key = new String("WB Red Gain");
    public static final String green_gain_key = new String("WB Green Gain");
    public static final String blue_gain_key = new String("WB Blue Gain");
    public static final String red_boost_key = new String("Red Boost");
    public static final String blue_boost_key = new String("Blue Boost");
    public static final String gamma_key = new String("Gamma");
    public static final String gamma_value_key = new String("Gamma Value");
    public static final String contrast_key = new String("Contrast");
    public static final String contrast_value_key = new String("Contrast Value");
    public static final String exposure_key = new String("Exposure");
    public static final String fr_key = new String("Readout Speed");
    public static final String image_format_key = new String("Image Format");
    public static final String interpolation_opt_key = new String("Interpolation Option");
    public static final String interpolation_mode_key = new String("Interpolation Mode");
    public static final String test_mode_key = new String("Test Pattern");
    public static final String preview_mode_key = new String("Preview Mode");
    public static final String bin_mode_key = new String("Bin Mode");
    public static final String avg_opt_key = new String("Average Option");
    public static final String avg_frames_key = new String("Average Frames");
    /**
     * Application identifiers passed to camera.get_app_config(). load_app_prefs() maps app 1 and 2
     * to VISI and TWAIN and anything else to LIVE_JAVA.
     */
    public static final int LIVE_JAVA = 0;
    public static final int VISI = 1;
    public static final int TWAIN = 2;
    // ===============================================================
    //                       PRIVATE VARIABLES
    // ===============================================================
    private String root_key;
    /**
     * Set true by every modified() call, including the one that ends construction, and read only
     * by has_changed(); the Observable's own flag is raised separately through setChanged().
     */
    private boolean changed;            // state variable for Observable
    /**
     * The device that every default, format check and load is run against; the copy constructor
     * reuses the source's camera. reset() tolerates null, but most other methods call it directly.
     */
    private jsfw_camera camera;
    private int gain;
    private int black_level;
    private int exposure;
    private int frame_rate;
    private int format;
    private int red_gain;
    private int green_gain;
    private int blue_gain;
    private int red_boost;
    private int blue_boost;
    private int gamma;
    private int gamma_value;
    private int contrast;
    private int contrast_value;
    private int interpolation_opt;
    private int interpolation_mode;
    private int test_mode;
    private int preview_mode;
    private int bin_mode;
    private int avg_opt;
    private int avg_frames;
    /**
     * bit_depth and no_components are derived from format by calc_pixel_info and are only ever
     * assigned alongside format, so the three describe the same pixel layout.
     */
    private int bit_depth;
    private int no_components;
    /**
     * Each set_ and load_ method raises its own flag after notifying observers; this class only
     * ever sets them.
     */
    private boolean changed_gain = false;
    private boolean changed_black_level = false;
    private boolean changed_exposure = false;
    private boolean changed_frame_rate = false;
    private boolean changed_format = false;
    private boolean changed_red_gain = false;
    private boolean changed_green_gain = false;
    private boolean changed_blue_gain = false;
    private boolean changed_red_boost = false;
    private boolean changed_blue_boost = false;
    private boolean changed_gamma = false;
    private boolean changed_gamma_value = false;
    private boolean changed_contrast = false;
    private boolean changed_contrast_value = false;
    private boolean changed_interpolation_opt = false;
    private boolean changed_interpolation_mode = false;
    private boolean changed_test_mode = false;
    private boolean changed_preview_mode = false;
    private boolean changed_bin_mode = false;
    private boolean changed_avg_opt = false;
    private boolean changed_avg_frames = false;

    //===============================================================
    //                         CONSTRUCTORS
    //===============================================================
public cam_config(jsfw_camera cam)
{

    // defaults() fills every field before the init event goes out. No observer can have been added
    // at this point, so that event reaches nobody, and callers must register observers afterwards
    // to hear later changes.
    changed = false;

    camera = cam;

    defaults(camera);

    modified(cam_config_event.init);

}

/**
 * Takes the camera from the source and copies every setting through init().
 */
public cam_config(cam_config config)
{

    init(config.get_camera(), config);
}

    //===============================================================
    //                   PRIVATE INITIALIZATION METHODS
    //===============================================================
    // set defaults
private void defaults(jsfw_camera cam)
{
    // val and fval are reused out-parameters. Every read of them is guarded by a 0 return from the
    // query, so a failed query leaves the fixed value assigned just before it.
    int_ref val = new int_ref();
    double_ref fval = new double_ref();


    //
    // Set defaults common to all camera models
    //
    black_level = 39;
    red_gain = 26;
    green_gain = 31;
    blue_gain = 35;

    // Color cameras start with a higher gain and gamma on, and also take the camera's own
    // white-balance gains; mono cameras keep the fixed color gains set above.
    if (cam.is_color_camera()) {
        gain = 404;
        gamma = 1;
        gamma_value = 0x12;
        if (cam.get_param_default(jsfwlib.SFW_RED_GAIN, val)== 0)
            red_gain = val.value;

        if (cam.get_param_default(jsfwlib.SFW_GREEN_GAIN, val)== 0)
            green_gain = val.value;

        if (cam.get_param_default(jsfwlib.SFW_BLUE_GAIN, val)== 0)
            blue_gain = val.value;
    }
    else {
        gain = 281;
        gamma = 0;
        gamma_value = 0x12;
    }

    // For both camera types, the camera-reported gain and black level replace the fixed numbers;
    // those numbers survive only when the query returns nonzero.
    if (cam.get_param_default(jsfwlib.SFW_GAIN, val)== 0)
        gain = val.value;

    if (cam.get_param_default(jsfwlib.SFW_BLACK_LEVEL, val)== 0)
        black_level = val.value;

    exposure = 125;
    if (cam.get_param_default(jsfwlib.SFW_EXPOSURE, val)== 0)
        exposure = val.value;

    contrast = 0;   // off
    contrast_value = 127;   // normal

    // The camera default replaces only contrast_value; the contrast mode stays off.
    if (cam.get_param_default(jsfwlib.SFW_CONTRAST, val)== 0)
        contrast_value = val.value;


    if (cam.get_fparam_default(jsfwlib.SFW_GAMMA, fval)== 0) {

        // Maps the camera's gamma factor onto the 0..64 scale that set_gamma_value accepts: log10
        // of the factor is shifted by 0.699, scaled by 64/1.398 and rounded by adding 0.5 before
        // truncation. Example: a factor of 1.0 gives 0.699/1.398*64 + 0.5 = 32.5, stored as 32; a
        // factor of 5.0 gives 64 and 0.2 gives 0. load_config applies the inverse.
        gamma_value = (int)(((Math.log(fval.value)/Math.log(10) + 0.699)/1.398)*64. + 0.5);
    }

    red_boost = 1;
    blue_boost = 1;
    frame_rate = 0;

    if (cam.get_param_default(jsfwlib.SFW_SPEED, val)== 0)
        frame_rate = val.value;

    // format defaults
    bit_depth = 8;
    // The color default RGB32 gives 8-bit with 4 components, and mono GRAY8 gives 8-bit with
    // 1 component, as listed in calc_pixel_info(). The same pairs are used as fallbacks wherever a
    // format fails validation.
    if (cam.is_color_camera()) {
        format = jsfwlib.SFWF_RGB32;
        bit_depth = 8;
        no_components = 4;
    }
    else {
        format = jsfwlib.SFWF_GRAY8;
        bit_depth = 8;
        no_components = 1;
    }

    // Averaging option 1 over 2 frames, and every other mode off; load_prefs falls back to these
    // same numbers.
    avg_opt = 1;
    avg_frames = 2;
    test_mode = 0;
    preview_mode = 0;
    bin_mode = 0;
    interpolation_opt = 0;
    interpolation_mode = 0;

}

// used by copy constructor
private void init(jsfw_camera cam, cam_config CFG)
{

    // These receive calc_pixel_info's results and are read only when it returns true.
    int_ref depth_ref = new int_ref();
    int_ref components_ref = new int_ref();

    camera = cam;

    changed = false;

    // set to defaults
    defaults(camera);

    // defaults() has already queried the camera, and every setting is now overwritten from CFG
    // through its getter. The copy therefore matches the source, except that bit_depth and
    // no_components are recomputed below rather than copied.
    gain = CFG.get_gain();
    black_level = CFG.get_black_level();
    exposure = CFG.get_exposure();
    frame_rate = CFG.get_readout_speed();
    format = CFG.get_image_format();

    red_gain = CFG.get_red_gain();
    green_gain = CFG.get_green_gain();
    blue_gain = CFG.get_blue_gain();
    red_boost = CFG.get_red_boost();
    blue_boost = CFG.get_blue_boost();
    gamma = CFG.get_gamma();
    gamma_value = CFG.get_gamma_value();
    contrast = CFG.get_contrast();
    contrast_value = CFG.get_contrast_value();
    // The averaging option and frame count are read through the multi-frame getters.
    avg_opt = CFG.get_multi_frame_mode();
    avg_frames = CFG.get_multi_no_frames();
    test_mode = CFG.get_test_mode();
    preview_mode = CFG.get_preview_mode();
    bin_mode = CFG.get_bin_mode();
    interpolation_opt = CFG.get_interpolation_option();
    interpolation_mode = CFG.get_interpolation_mode();

    // The copied format is checked again against the camera. For example, RAW16_12 on a camera
    // without 12-bit support is replaced by the model's default format.
    if (!calc_pixel_info(format, depth_ref, components_ref)) {
        if (camera.is_color_camera()) {
            format = jsfwlib.SFWF_RGB32;
            bit_depth = 8;
            no_components = 4;
        }
        else {
            format = jsfwlib.SFWF_GRAY8;
            bit_depth = 8;
            no_components = 1;
        }
    }
    else {// initialize calc values
        bit_depth = depth_ref.value;
        no_components = components_ref.value;
    }


    // Observers belong to each Observable instance and are not copied from CFG, so this event
    // reaches none.
    modified(cam_config_event.init);
}

    //===============================================================
    //                   PUBLIC PREFERENCE METHODS
    //===============================================================

    //===============================================================
    //    appliation preference methods:
    //==============================================================

    //
    // load_app_prefs()
    //
    // Loads jsfw_camera configuration from preference store (used for VISI and TWAIN 1.X).
    //
    // Parameters:
    //  app: application ID (actual application or icon type)
    //  cam_id: camera index
    //
    // returns TRUE/FALSE for success/failure
    //
public boolean load_app_prefs(int app, int cam_id)
{
    int_ref depth_ref = new int_ref();
    int_ref components_ref = new int_ref();
    int camera_app;

    if (app == 1)
        camera_app = VISI;
    else if (app == 2)
        camera_app = TWAIN;
    else
        camera_app = LIVE_JAVA;

    // get_app_config receives this config with the profile and camera index. A nonzero result
    // counts as failure: all settings revert to defaults() and false is returned with no observer
    // event, unlike the success path.
    if (camera.get_app_config(this, camera_app, cam_id) != 0) {
        // load defaults
        defaults(camera);
        return false;
    }


    // Whatever format is now set is checked against the camera, and an invalid one falls back to
    // the model default, as in init().
    if (!calc_pixel_info(format, depth_ref, components_ref)) {
        if (camera.is_color_camera()) {
            format = jsfwlib.SFWF_RGB32;
            bit_depth = 8;
            no_components = 4;
        }
        else {
            format = jsfwlib.SFWF_GRAY8;
            bit_depth = 8;
            no_components = 1;
        }
    }
    else {// initialize calc values
        bit_depth = depth_ref.value;
        no_components = components_ref.value;
    }


    modified(cam_config_event.init);

    return true;
}

    //===============================================================
    //    user configuration preference methods:
    //===============================================================

    //
    // load_prefs()
    //
    // Loads jsfw_camera configuration from user's java preferences.
    //
public void load_prefs()
{
    int_ref depth_ref = new int_ref();
    int_ref components_ref = new int_ref();

    // Running defaults() first means each getInt below is given the camera-derived default as its
    // second argument, so an entry that is missing from the store yields that default.
    defaults(camera);

    gain = SFWPrefs.getInt(gain_key, gain);

    gamma = SFWPrefs.getInt(gamma_key, gamma);
    gamma_value = SFWPrefs.getInt(gamma_value_key, gamma_value);

    black_level = SFWPrefs.getInt(bl_key, black_level);

    contrast = SFWPrefs.getInt(contrast_key, contrast);
    contrast_value = SFWPrefs.getInt(contrast_value_key, contrast_value);

    red_gain = SFWPrefs.getInt(red_gain_key, red_gain);
    green_gain = SFWPrefs.getInt(green_gain_key, green_gain);
    blue_gain = SFWPrefs.getInt(blue_gain_key, blue_gain);
    red_boost = SFWPrefs.getInt(red_boost_key, red_boost);
    blue_boost = SFWPrefs.getInt(blue_boost_key, blue_boost);
    exposure = SFWPrefs.getInt(exposure_key, exposure);
    frame_rate = SFWPrefs.getInt(fr_key, frame_rate);
    format = SFWPrefs.getInt(image_format_key, format);
    // These five pass literal fallbacks that equal the values defaults() assigns.
    avg_opt = SFWPrefs.getInt(avg_opt_key, 1);
    avg_frames = SFWPrefs.getInt(avg_frames_key, 2);
    test_mode = SFWPrefs.getInt(test_mode_key, 0);
    preview_mode = SFWPrefs.getInt(preview_mode_key, 0);
    bin_mode = SFWPrefs.getInt(bin_mode_key, 0);

    // Binning takes precedence: a stored preview setting is dropped when bin mode is on, so
    // preferences never restore both modes enabled.
    if (bin_mode != 0)
        preview_mode = 0;

    interpolation_opt = SFWPrefs.getInt(interpolation_opt_key, interpolation_opt);
    interpolation_mode = SFWPrefs.getInt(interpolation_mode_key, interpolation_mode);


    // A stored format that the camera rejects (for example, a 10-bit format without 10-bit
    // support) is replaced by the model default.
    if (!calc_pixel_info(format, depth_ref, components_ref)) {
        if (camera.is_color_camera()) {
            format = jsfwlib.SFWF_RGB32;
            bit_depth = 8;
            no_components = 4;
        }
        else {
            format = jsfwlib.SFWF_GRAY8;
            bit_depth = 8;
            no_components = 1;
        }
    }
    else {// initialize calc values
        bit_depth = depth_ref.value;
        no_components = components_ref.value;
    }



    modified(cam_config_event.init);
}

    //
    // store_prefs()
    //
public void store_prefs()
{
  // Writes each of the 21 keyed settings, and SFWPrefs.store() runs last so that every put is
  // included. bit_depth and no_components are not stored because load_prefs recomputes them from
  // the format.
  SFWPrefs.putInt(gain_key, gain);

  SFWPrefs.putInt(bl_key, black_level);
  SFWPrefs.putInt(exposure_key, exposure);
  SFWPrefs.putInt(fr_key, frame_rate);

  SFWPrefs.putInt(image_format_key, format);

  SFWPrefs.putInt(red_gain_key, red_gain);
  SFWPrefs.putInt(green_gain_key, green_gain);
  SFWPrefs.putInt(blue_gain_key, blue_gain);
  SFWPrefs.putInt(red_boost_key, red_boost);
  SFWPrefs.putInt(blue_boost_key, blue_boost);
  SFWPrefs.putInt(gamma_key, gamma);
  SFWPrefs.putInt(gamma_value_key, gamma_value);
  SFWPrefs.putInt(contrast_key, contrast);
  SFWPrefs.putInt(contrast_value_key, contrast_value);

  SFWPrefs.putInt(avg_opt_key, avg_opt);
  SFWPrefs.putInt(avg_frames_key, avg_frames);
  SFWPrefs.putInt(test_mode_key, test_mode);
  SFWPrefs.putInt(preview_mode_key, preview_mode);
  SFWPrefs.putInt(bin_mode_key, bin_mode);
  SFWPrefs.putInt(interpolation_opt_key, interpolation_opt);
  SFWPrefs.putInt(interpolation_mode_key, interpolation_mode);
    SFWPrefs.store();
} // store_prefs


/**
 * Behaves exactly like reset(): it restores defaults and sends a reset event, or does nothing when
 * there is no camera.
 */
public void setDefaults()
{
    reset();
}

// ===============================================================
//                 PUBLIC GETTER/SETTER METHODS
// ===============================================================

public jsfw_camera get_camera() {return camera;}
public int get_gain() {return gain;}
public int get_black_level() {return black_level;}
public int get_exposure() {return exposure;}
public int get_readout_speed() {return frame_rate;}
public int get_image_format() {return format;}
public int get_red_gain() {return red_gain;}
public int get_green_gain() {return green_gain;}
public int get_blue_gain() {return blue_gain;}
public int get_red_boost() {return red_boost;}
public int get_blue_boost() {return blue_boost;}
public int get_gamma() {return gamma;}
public int get_gamma_value() {return gamma_value;}
public int get_contrast() {return contrast;}
public int get_contrast_value() {return contrast_value;}
public int get_interpolation_option() {return interpolation_opt;}
public int get_interpolation_mode() {return interpolation_mode;}
public int get_test_mode() {return test_mode;}
public int get_preview_mode() {return preview_mode;}
public int get_bin_mode() {return bin_mode;}
public int get_multi_frame_mode() {return avg_opt;}
public int get_multi_no_frames() {return avg_frames;}
public int get_bit_depth() {return bit_depth;}
public int get_no_components() {return no_components;}
/**
 * This upper bound ignores the current format and assumes two bytes per component, with three
 * components for color and one for mono. Example: 1280x1024 gives 1280*1024*2*3 = 7,864,320 bytes
 * for color and 2,621,440 for mono, computed in int.
 */
public int get_max_buffer_size()
{
    int width = camera.get_max_width();
    int height = camera.get_max_height();

    if (camera.is_color_camera())
        return (width * height * 2 * 3);
    else
        return (width * height * 2);
}
public int get_max_width()
{
    return camera.get_max_width();
}
public int get_max_height()
{
    return camera.get_max_height();
}
/**
 * Size in bytes of one frame for the current format and mode. Example: a 1280x1024 color camera in
 * format RGB32 (8-bit, 4 components) needs 1280*1024*4 = 5,242,880 bytes, or half that in preview
 * mode. Depths above 8 take two bytes per component.
 */
public int get_buffer_size()
{
    int bytes_per_component;
    int bytes_total;
    int width = camera.get_max_width();
    int height = camera.get_max_height();


    if (bit_depth > 8)
        bytes_per_component = 2;        // 16-bits
    else
        bytes_per_component = 1;        // 8-bit

    // bytes_total is bytes per pixel; for example, RGB48 at depth 10 gives 2*3 = 6.
    bytes_total = bytes_per_component * no_components;

    // take into account preview/acquisition modes
    if (preview_mode == 1)
        return (width * height * bytes_total / 2);

    if (bin_mode == 1)
        return (width * height * bytes_total);


    return (width * height * bytes_total);
}
/**
 * Preview is checked before binning, in the same order as get_buffer_size. Binning halves the
 * sensor width with integer division, so 1280 becomes 640 and 1281 also becomes 640.
 */
public int get_width()
{
  if (preview_mode == 1)
      return  camera.get_preview_width();


  if (bin_mode == 1)
      return  camera.get_max_width()/2;

  return camera.get_max_width();
}

/**
 * Applies the same rules as get_width, using the camera's preview height and half of the maximum
 * height.
 */
public int get_height()
{

  if (preview_mode == 1)
      return  camera.get_preview_height();

  if (bin_mode == 1)
      return  camera.get_max_height()/2;

  return camera.get_max_height();
}

//
// Set methods
//
public boolean set_gain(int value)
{
    // Any int is stored without a range check and without touching the camera; the value reaches
    // hardware only through load_config() or load__gain(). Black level, exposure and the three
    // color gains follow the same rule.
    gain = value;
    modified(cam_config_event.update, cam_config_event.gain_id);
    changed_gain = true;
    return true;

}

public boolean set_black_level(int value)
{
    black_level = value;
    modified(cam_config_event.update, cam_config_event.bl_id);
    changed_black_level = true;
    return true;
}

public boolean set_exposure(int value)
{
    exposure = value;
    modified(cam_config_event.update, cam_config_event.exposure_id);
    changed_exposure = true;
    return true;
}

/**
 * Valid indices run from 0 up to, but not including, SFW_FR_MAX_28MHZ when the camera reports the
 * 28 MHz readout capability, and SFW_FR_MAX_14MHZ otherwise. An out-of-range value returns false,
 * leaving frame_rate unchanged and sending no event.
 */
public boolean set_readout_speed(int value)
{
    // check range
    if ((camera.get_capabilty_flags() & jsfwlib.SFWC_28MHZ_READOUT) != 0) {
        if (value < 0 || value >= jsfwlib.SFW_FR_MAX_28MHZ)
            return false;
    }
    else {
        if (value < 0 || value >= jsfwlib.SFW_FR_MAX_14MHZ)
            return false;
    }

    frame_rate = value;
    modified(cam_config_event.update, cam_config_event.fr_id);
    changed_frame_rate = true;
    return true;
}

/**
 * A rejected value leaves format, bit_depth and no_components unchanged, so the three stay
 * consistent. The SFWF_MAX check repeats the one in calc_pixel_info().
 */
public boolean set_image_format(int value)
{
    int_ref depth_ref = new int_ref();
    int_ref components_ref = new int_ref();

    if (value >= jsfwlib.SFWF_MAX)
        return false;

    if (!calc_pixel_info(value, depth_ref, components_ref))
        return false;

    bit_depth = depth_ref.value;
    no_components = components_ref.value;

    format = value;
    modified(cam_config_event.update, cam_config_event.image_format_id);
    changed_format = true;
    return true;
}

public boolean set_red_gain(int value)
{
    red_gain = value;
    modified(cam_config_event.update, cam_config_event.red_gain_id);
    changed_red_gain = true;
    return true;
}

public boolean set_green_gain(int value)
{
    green_gain = value;
    modified(cam_config_event.update, cam_config_event.green_gain_id);
    changed_green_gain = true;
    return true;
}

public boolean set_blue_gain(int value)
{
    blue_gain = value;
    modified(cam_config_event.update, cam_config_event.blue_gain_id);
    changed_blue_gain = true;
    return true;
}

/**
 * Only 0 or 1 is accepted; anything else returns false with no field change and no event. Gamma
 * mode, contrast mode, test, preview and bin modes use the same rule.
 */
public boolean set_red_boost(int value)
{
    // check range
    if (value < 0 || value > 1)
        return false;

    red_boost = value;
    modified(cam_config_event.update, cam_config_event.red_boost_id);
    changed_red_boost = true;
    return true;
}

public boolean set_blue_boost(int value)
{
    // check range
    if (value < 0 || value > 1)
        return false;

    blue_boost = value;
    modified(cam_config_event.update, cam_config_event.blue_boost_id);
    changed_blue_boost = true;
    return true;
}

public boolean set_gamma(int value)
{
    // check range
    if (value < 0 || value > 1)
        return false;

    gamma = value;
    modified(cam_config_event.update, cam_config_event.gamma_id);
    changed_gamma = true;
    return true;
}

/**
 * 0..64 is the scale defaults() computes. load_config turns it into a factor from 10^-0.699, about
 * 0.2, up to 10^0.699, about 5.0, and 32 gives exactly 1.0.
 */
public boolean set_gamma_value(int value)
{
    // check range
    if (value < 0 || value > 64)
        return false;

    gamma_value = value;
    modified(cam_config_event.update, cam_config_event.gamma_value_id);
    changed_gamma_value = true;
    return true;

}

public boolean set_contrast(int value)
{
    // check range
    if (value < 0 || value > 1)
        return false;

    contrast = value;
    modified(cam_config_event.update, cam_config_event.contrast_id);
    changed_contrast = true;
    return true;
}

/**
 * Accepts 0 to 255; the fixed default of 127 sits in the middle.
 */
public boolean set_contrast_value(int value)
{
    // check range
    if (value < 0 || value > 255)
        return false;

    contrast_value = value;
    modified(cam_config_event.update, cam_config_event.contrast_value_id);
    changed_contrast_value = true;
    return true;
}

/**
 * The upper bound SFW_INTERPOLATION_OPTS is exclusive, as is SFW_INTERPOLATION_MODES in
 * set_interpolation_mode.
 */
public boolean set_interpolation_option(int value)
{
    // check range
    if (value < 0 || value >= jsfwlib.SFW_INTERPOLATION_OPTS)
        return false;

    interpolation_opt = value;
    modified(cam_config_event.update, cam_config_event.interpolation_opt_id);
    changed_interpolation_opt = true;
    return true;
}

public boolean set_interpolation_mode(int value)
{
    // check range
    if (value < 0 || value >= jsfwlib.SFW_INTERPOLATION_MODES)
        return false;

     interpolation_mode = value;
    modified(cam_config_event.update, cam_config_event.interpolation_mode_id);
    changed_interpolation_mode = true;
   return true;
}

public boolean set_test_mode(int value)
{
    // check range
    if (value < 0 || value > 1)
        return false;

    test_mode = value;
    modified(cam_config_event.update, cam_config_event.test_mode_id);
    changed_test_mode = true;
   return true;
}

/**
 * Unlike load_prefs, this setter and set_bin_mode do not clear the other mode, so both can be 1.
 * In that case get_width, get_height and get_buffer_size follow preview.
 */
public boolean set_preview_mode(int value)
{
    // check range
    if (value < 0 || value > 1)
        return false;

    preview_mode = value;
    modified(cam_config_event.update, cam_config_event.preview_mode_id);
    changed_preview_mode = true;
   return true;
}

public boolean set_bin_mode(int value)
{
    // check range
    if (value < 0 || value > 1)
        return false;

    bin_mode = value;
    modified(cam_config_event.update, cam_config_event.bin_mode_id);
    changed_bin_mode = true;
   return true;
}

/**
 * The averaging option accepts 0, 1 or 2; set_multi_no_frames accepts 1 to 65535 frames.
 */
public boolean set_multi_frame_mode(int value)
{
    // check range
    if (value < 0 || value > 2)
        return false;

     avg_opt = value;
    modified(cam_config_event.update, cam_config_event.multi_frame_mode_id);
    changed_avg_opt = true;
   return true;
}

public boolean set_multi_no_frames(int value)
{
    // check range
    if (value < 1 || value > 65535)
        return false;

     avg_frames = value;
    modified(cam_config_event.update, cam_config_event.multi_frame_no_frames_id);
    changed_avg_frames = true;
   return true;
}


    //
    // load methods: store the value and send it directly to the active camera
    //
public boolean load__gain(int value)
{
    // The field is set and the camera written before observers are notified. The set_param result
    // is not checked, and true is returned for any value. Black level and the color gains are
    // loaded the same way, also without range checks.
    gain = value;
    camera.set_param(jsfwlib.SFW_GAIN, gain);
    modified(cam_config_event.update, cam_config_event.gain_id);
    changed_gain = true;
    return true;

}

public boolean load_black_level(int value)
{
    black_level = value;

    camera.set_param(jsfwlib.SFW_BLACK_LEVEL, black_level);
    modified(cam_config_event.update, cam_config_event.bl_id);
    changed_black_level = true;
    return true;
}



public boolean load_red_gain(int value)
{
    red_gain = value;
    camera.set_param(jsfwlib.SFW_RED_GAIN, red_gain);
    modified(cam_config_event.update, cam_config_event.red_gain_id);
    changed_red_gain = true;
    return true;
}

public boolean load_green_gain(int value)
{
    green_gain = value;
    camera.set_param(jsfwlib.SFW_GREEN_GAIN, green_gain);
    modified(cam_config_event.update, cam_config_event.green_gain_id);
    changed_green_gain = true;
    return true;
}

public boolean load_blue_gain(int value)
{
    blue_gain = value;
    camera.set_param(jsfwlib.SFW_BLUE_GAIN, blue_gain);
    modified(cam_config_event.update, cam_config_event.blue_gain_id);
    changed_blue_gain = true;
    return true;
}

/**
 * The range is checked before anything is written, so a rejected value reaches neither the field
 * nor the camera. load_blue_boost and load_test_mode behave the same.
 */
public boolean load_red_boost(int value)
{
    // check range
    if (value < 0 || value > 1)
        return false;

    red_boost = value;
    camera.set_param(jsfwlib.SFW_RED_BOOST, red_boost);
    modified(cam_config_event.update, cam_config_event.red_boost_id);
    changed_red_boost = true;
    return true;
}

public boolean load_blue_boost(int value)
{
    // check range
    if (value < 0 || value > 1)
        return false;

    blue_boost = value;
    camera.set_param(jsfwlib.SFW_BLUE_BOOST, blue_boost);
    modified(cam_config_event.update, cam_config_event.blue_boost_id);
    changed_blue_boost = true;
    return true;
}

public boolean load_test_mode(int value)
{
    // check range
    if (value < 0 || value > 1)
        return false;

    test_mode = value;
    camera.set_param(jsfwlib.SFW_TEST_PATTERN, test_mode);
    modified(cam_config_event.update, cam_config_event.test_mode_id);
    changed_test_mode = true;
    return true;
}

    //
    // Calculate bit depth and number of components given the image format code
    //
private boolean calc_pixel_info(int format_code, int_ref depth_ref, int_ref components_ref)
{
    // Results go out through the two reference parameters, which are written only when true is
    // returned, so callers must ignore them after false. Formats of depth 10 or 12 also need the
    // camera's matching depth support. Examples: RGB24 on a color camera gives depth 8 with 3
    // components; GRAY16 on a mono camera without 10-bit support returns false.
    int depth;
    int components;

    if (format_code >= jsfwlib.SFWF_MAX)
        return false;

    // Color cameras accept raw, RGB/BGR 24 and 32, and RGB48 codes, and reject GRAY codes. Mono
    // cameras accept only raw and GRAY codes, so any RGB or BGR code fails there.
    if (camera.is_color_camera()) {
        if (format_code == jsfwlib.SFWF_RAW8) {
            depth = 8;
            components = 1;
        }
        else if (format_code == jsfwlib.SFWF_RAW16) {
            if (!camera.support_10_bit_depth())
                return false;

            depth = 10;
            components = 1;
        }
        else if (format_code == jsfwlib.SFWF_RAW16_12) {
            if (!camera.support_12_bit_depth())
                return false;

            depth = 12;
            components = 1;
        }
        else if(format_code == jsfwlib.SFWF_RGB24 || format_code == jsfwlib.SFWF_BGR24) {
            depth = 8;
            components = 3;
        }
        else if(format_code == jsfwlib.SFWF_RGB32 || format_code == jsfwlib.SFWF_BGR32) {
            depth = 8;
            components = 4;
        }
        else if(format_code == jsfwlib.SFWF_RGB48) {
            if (!camera.support_10_bit_depth())
                return false;

            depth = 10;
            components = 3;
        }
        else if(format_code == jsfwlib.SFWF_RGB48_12) {
            if (!camera.support_12_bit_depth())
                return false;

            depth = 12;
            components = 3;
        }
        else
            return false; // invalid
    }
    else {// mono camera
        if (format_code == jsfwlib.SFWF_RAW8 || format_code == jsfwlib.SFWF_GRAY8) {
            depth = 8;
            components = 1;
        }
        else if (format_code == jsfwlib.SFWF_RAW16 || format_code == jsfwlib.SFWF_GRAY16) {
            if (!camera.support_10_bit_depth())
                return false;

            depth = 10;
            components = 1;
        }
        else if (format_code == jsfwlib.SFWF_RAW16_12 || format_code == jsfwlib.SFWF_GRAY16_12) {
            if (!camera.support_12_bit_depth())
                return false;

            depth = 12;
            components = 1;
        }
        else
            return false; // invalid
    }

    depth_ref.value = depth;
    components_ref.value = components;

    return true;
}

/**
 * Does nothing when no camera is attached. Otherwise restores the defaults and sends a reset event,
 * unlike the constructors, which send init.
 */
public void reset()
{
    if (camera != null) {
        defaults(camera);
        modified(cam_config_event.reset);
    }
}

/**
 * Sends the whole configuration to the camera. Invert and LUT mode are always forced to 0. For a
 * mono camera, the red gain and both boosts are written as 0, not the stored values. Always returns
 * true.
 */
public boolean load_config()
{
    camera.set_param(jsfwlib.SFW_SPEED, frame_rate);
    camera.set_param(jsfwlib.SFW_TEST_PATTERN, test_mode);
    camera.set_param(jsfwlib.SFW_PREVIEW_MODE, preview_mode);
    camera.set_param(jsfwlib.SFW_BIN_MODE, bin_mode);
    camera.set_param(jsfwlib.SFW_INVERT, 0);
    camera.set_param(jsfwlib.SFW_LUT_MODE, 0);
    camera.set_param(jsfwlib.SFW_IMAGE_FORMAT, format);

    camera.set_param(jsfwlib.SFW_GAIN, gain);
    camera.set_param(jsfwlib.SFW_BLACK_LEVEL, black_level);
    camera.set_param(jsfwlib.SFW_EXPOSURE, exposure);

    // calc gamma value
    double gamma_val = Math.pow(10.0, (gamma_value / 64.)*1.398 - 0.699);
    // Inverse of the mapping in defaults(): 10^((gamma_value/64)*1.398 - 0.699). Example: 32 gives
    // 10^0 = 1.0, 64 gives about 5.0 and 0 gives about 0.2. The factor and the gamma on/off mode
    // are sent as separate parameters.
    camera.set_fparam(jsfwlib.SFW_GAMMA, gamma_val);

    camera.set_param(jsfwlib.SFW_GAMMA_MODE, gamma);
    camera.set_param(jsfwlib.SFW_CONTRAST, contrast_value);
    camera.set_param(jsfwlib.SFW_CONTRAST_MODE, contrast);

    // Interpolation and per-channel settings are sent only to color cameras. In the mono branch,
    // red gain and both boosts are written as 0 and green and blue gains are not sent at all.
    if (camera.is_color_camera()) {
        camera.set_param(jsfwlib.SFW_INTERPOLATION, interpolation_opt);
        camera.set_param(jsfwlib.SFW_INTERPOLATION_MODE, interpolation_mode);


        camera.set_param(jsfwlib.SFW_RED_GAIN, red_gain);
        camera.set_param(jsfwlib.SFW_GREEN_GAIN, green_gain);
        camera.set_param(jsfwlib.SFW_BLUE_GAIN, blue_gain);

        camera.set_param(jsfwlib.SFW_RED_BOOST, red_boost);
        camera.set_param(jsfwlib.SFW_BLUE_BOOST, blue_boost);
    }
    else {
        // disable for mono camera
        camera.set_param(jsfwlib.SFW_RED_GAIN, 0);
        camera.set_param(jsfwlib.SFW_RED_BOOST, 0);
        camera.set_param(jsfwlib.SFW_BLUE_BOOST, 0);
    }

    return true;
}

/**
 * Every setting is pushed through load_config() before camera.setup_camera(0) is called, and a
 * nonzero result from that call makes this method return false.
 */
public boolean setup_camera()
{
    // initialize camera
    if (!load_config())
        return false;

    if (camera.setup_camera(0) != 0) {
     return false;
    }

    return true;
}

// ---------------------------------------------------------------------
//                  Observable Methods
// ---------------------------------------------------------------------
private boolean has_changed()
{
    // Returns the field that modified() sets.
    return changed;
}

/**
 * setChanged() must come before notifyObservers(), because Observable notifies only while its flag
 * is set and clears the flag afterwards. Each observer's update() runs synchronously on the
 * caller's thread and receives a new cam_config_event carrying this config, the event type and the
 * parameter id.
 */
private void modified(int event_type, int param)
{
    changed = true;
    setChanged();
    notifyObservers(new cam_config_event(this, event_type, param));
}

/**
 * Sends an event with no parameter id; init and reset use it because the whole configuration
 * changed.
 */
private void modified(int event_type)
{
    changed = true;
    setChanged();
    notifyObservers(new cam_config_event(this, event_type));
}

} // end class cam_config
