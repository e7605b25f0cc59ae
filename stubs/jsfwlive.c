/*
 * Stand-in for the native SfwUI live window "jsfwlive", a host program that cannot be had here.
 * It shows no window: it keeps the settings, callback and images it is sent, tells the callback
 * when capture mode is switched, and describes the last image. See README.md.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define UI_OK		0
#define UI_ERROR	1
#define cbmsg_ui_enabled	3
#define cbmsg_ui_disabled	4

static const char *setting_names[] = { "get_gain", "get_black_level", "get_exposure",
	"get_readout_speed", "get_bit_depth", "get_red_gain", "get_green_gain", "get_blue_gain",
	"get_red_boost", "get_blue_boost", "get_gamma", "get_gamma_value", "get_contrast",
	"get_contrast_value", "get_interpolation_option", "get_interpolation_mode", "get_test_mode",
	"get_preview_mode", "get_bin_mode", "get_multi_frame_mode", "get_multi_no_frames",
	"get_camera_type" };
#define NO_SETTINGS (sizeof(setting_names) / sizeof(setting_names[0]))
#define PREVIEW_MODE 17
#define BIN_MODE 18

/* the fields of jsfwl_image_info that a transfer fills */
enum { FORMAT, TYPE, HD_IMAGE, WIDTH, HEIGHT, DEPTH, NO_COMPONENTS, COMPONENT_SIZE, PIXEL_SIZE,
       ROWBYTES, ROI_SELECTED, ROI_COL, ROI_ROW, ROI_WIDTH, ROI_HEIGHT, NO_INFO };
static const char *info_names[NO_INFO] = { "format", "type", "hd_image", "width", "height", "depth",
	"no_components", "component_size", "pixel_size", "rowbytes", "roi_selected", "roi_col",
	"roi_row", "roi_width", "roi_height" };

struct ui {
	int capture_mode;
	int settings[NO_SETTINGS];
	jobject callback, user_object;
	int user_param;
	int has_image;
	int info[NO_INFO];
};

static jfieldID field(JNIEnv *e, jobject o, const char *name, const char *sig)
{
	return (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), name, sig);
}

static void set_int(JNIEnv *e, jobject o, const char *name, jint v)
{
	(*e)->SetIntField(e, o, field(e, o, name, "I"), v);
}

static struct ui *ui_of(JNIEnv *e, jobject p)
{
	return (struct ui *)(intptr_t)(*e)->GetLongField(e, p, field(e, p, "handle", "J"));
}

static void drop(JNIEnv *e, jobject *o)
{
	if (*o != NULL)
		(*e)->DeleteGlobalRef(e, *o);
	*o = NULL;
}

#define JNI(name) JNIEXPORT jint JNICALL Java_selvilin_ui_jsfwlive_##name
/* the open window of a call, or UI_ERROR */
#define UI(ui) struct ui *ui = ui_of(e, p); if (ui == NULL) return UI_ERROR

JNI(sfwl_1get_1version)(JNIEnv *e, jobject self, jobject v)
{
	set_int(e, v, "major", 1); set_int(e, v, "minor", 1); set_int(e, v, "fix", 0);
	set_int(e, v, "jmajor", 1); set_int(e, v, "jminor", 1); set_int(e, v, "jfix", 0);
	return UI_OK;
}

JNI(sfwl_1open)(JNIEnv *e, jobject self, jobject p)
{
	struct ui *ui;

	if (ui_of(e, p) != NULL || (ui = calloc(1, sizeof(struct ui))) == NULL)
		return UI_ERROR;
	(*e)->SetLongField(e, p, field(e, p, "handle", "J"), (jlong)(intptr_t)ui);
	return UI_OK;
}

JNI(sfwl_1close)(JNIEnv *e, jobject self, jobject p)
{
	UI(ui);
	drop(e, &ui->callback);
	drop(e, &ui->user_object);
	free(ui);
	(*e)->SetLongField(e, p, field(e, p, "handle", "J"), 0);
	return UI_OK;
}

static int switch_mode(JNIEnv *e, jobject p, int enabled)
{
	jmethodID m;

	UI(ui);
	ui->capture_mode = enabled;
	if (ui->callback == NULL)
		return UI_OK;
	m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, ui->callback), "ui_callback",
			      "(Lselvilin/ui/jsfwl_ui;IILjava/lang/Object;I)I");
	(*e)->CallIntMethod(e, ui->callback, m, p, enabled ? cbmsg_ui_enabled : cbmsg_ui_disabled, 0,
			    ui->user_object, ui->user_param);
	return UI_OK;
}

JNI(sfwl_1enable_1ui)(JNIEnv *e, jobject self, jobject p)
{
	return switch_mode(e, p, 1);
}

JNI(sfwl_1disable_1ui)(JNIEnv *e, jobject self, jobject p)
{
	return switch_mode(e, p, 0);
}

JNI(sfwl_1set_1config)(JNIEnv *e, jobject self, jobject p, jobject config, jint mode)
{
	jclass c;

	UI(ui);
	if (config == NULL)
		return UI_ERROR;
	c = (*e)->GetObjectClass(e, config);
	for (int n = 0; n < NO_SETTINGS; n++)
		ui->settings[n] = (*e)->CallIntMethod(e, config, (*e)->GetMethodID(e, c, setting_names[n], "()I"));
	return UI_OK;
}

JNI(sfwl_1reg_1callback)(JNIEnv *e, jobject self, jobject p, jobject cb, jobject user, jint user_param)
{
	UI(ui);
	drop(e, &ui->callback);
	drop(e, &ui->user_object);
	ui->callback = cb != NULL ? (*e)->NewGlobalRef(e, cb) : NULL;
	ui->user_object = user != NULL ? (*e)->NewGlobalRef(e, user) : NULL;
	ui->user_param = user_param;
	(*e)->SetLongField(e, p, field(e, p, "cb_handle", "J"), (jlong)(intptr_t)ui);
	return UI_OK;
}

JNI(sfwl_1remove_1callback)(JNIEnv *e, jobject self, jobject p)
{
	UI(ui);
	drop(e, &ui->callback);
	drop(e, &ui->user_object);
	return UI_OK;
}

static void put_info(JNIEnv *e, jobject imgp, const int *info)
{
	for (int n = 0; n < NO_INFO; n++)
		set_int(e, imgp, info_names[n], info[n]);
}

JNI(sfwl_1get_1image_1info)(JNIEnv *e, jobject self, jobject p, jobject imgp)
{
	UI(ui);
	if (!ui->has_image)
		return UI_ERROR;
	put_info(e, imgp, ui->info);
	return UI_OK;
}

/* takes a whole image of the window's size in an array of element_size bytes; fmt must match it */
static int xfer(JNIEnv *e, jobject p, jobject imgp, int fmt, jarray buf, int element_size, jobject roi)
{
	static const int fmt_element[4] = { 1, 4, 2, 2 };
	static const int fmt_depth[4] = { 8, 8, 10, 12 };
	int info[NO_INFO], small;

	UI(ui);
	small = ui->settings[PREVIEW_MODE] || ui->settings[BIN_MODE];
	info[WIDTH] = small ? 680 : 1360;
	info[HEIGHT] = small ? 512 : 1024;
	if (fmt < 0 || fmt > 3 || fmt_element[fmt] != element_size || buf == NULL
	    || (*e)->GetArrayLength(e, buf) < info[WIDTH] * info[HEIGHT])
		return UI_ERROR;
	info[FORMAT] = fmt;
	info[TYPE] = fmt == 1;
	info[HD_IMAGE] = fmt >= 2;
	info[DEPTH] = fmt_depth[fmt];
	info[NO_COMPONENTS] = fmt == 1 ? 3 : 1;
	info[COMPONENT_SIZE] = fmt >= 2 ? 2 : 1;
	info[PIXEL_SIZE] = element_size;
	info[ROWBYTES] = info[WIDTH] * element_size;
	info[ROI_SELECTED] = roi != NULL;
	info[ROI_COL] = info[ROI_ROW] = 0;
	info[ROI_WIDTH] = info[WIDTH];
	info[ROI_HEIGHT] = info[HEIGHT];
	if (roi != NULL) {
		jclass c = (*e)->GetObjectClass(e, roi);
		int left = (*e)->GetIntField(e, roi, (*e)->GetFieldID(e, c, "left", "I"));
		int top = (*e)->GetIntField(e, roi, (*e)->GetFieldID(e, c, "top", "I"));
		int right = (*e)->GetIntField(e, roi, (*e)->GetFieldID(e, c, "right", "I"));
		int bottom = (*e)->GetIntField(e, roi, (*e)->GetFieldID(e, c, "bottom", "I"));
		if (left < 0 || top < 0 || left >= right || top >= bottom || right > info[WIDTH] || bottom > info[HEIGHT])
			return UI_ERROR;
		info[ROI_COL] = left;
		info[ROI_ROW] = top;
		info[ROI_WIDTH] = right - left;
		info[ROI_HEIGHT] = bottom - top;
	}
	ui->has_image = 1;
	memcpy(ui->info, info, sizeof(info));
	put_info(e, imgp, info);
	return UI_OK;
}

JNI(sfwl_1xfer_1image)(JNIEnv *e, jobject self, jobject p, jobject imgp, jint fmt, jbyteArray buf, jobject roi, jint col, jint row)
{
	return xfer(e, p, imgp, fmt, buf, 1, roi);
}

JNI(sfwl_1xfer_1image_1short)(JNIEnv *e, jobject self, jobject p, jobject imgp, jint fmt, jshortArray buf, jobject roi, jint col, jint row)
{
	return xfer(e, p, imgp, fmt, buf, 2, roi);
}

JNI(sfwl_1xfer_1image_1int)(JNIEnv *e, jobject self, jobject p, jobject imgp, jint fmt, jintArray buf, jobject roi, jint col, jint row)
{
	return xfer(e, p, imgp, fmt, buf, 4, roi);
}
