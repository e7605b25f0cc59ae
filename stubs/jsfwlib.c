/*
 * Stand-in for the native camera driver "jsfwlib" and its device, for builds and tests where no
 * FireWire camera and no driver can be had. It simulates a bus with two cameras, a mono and a
 * colour CFW-1312, whose image is a generated ramp. Parameters, frames, pools, format conversion,
 * statistics and the auto algorithms are done for real over that image. See README.md.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* status codes, as in selvilin.sfw.jsfwlib */
#define SFW_OK			0x00
#define SFW_ERROR		0x01
#define SFW_DEVICE_NOT_FOUND	0x03
#define SFW_FW_BUSY		0x04
#define SFW_OUT_OF_MEMORY	0x05
#define SFW_ILLGEAL_REQUEST	0x06
#define SFW_NOT_SUPPORTED	0x07
#define SFW_ABORT_REQUESTED	0x08
#define SFW_INVALID_FRAME	0x0A
#define SFW_FRAME_WAIT		0x0E
#define SFW_INVALID_PARAMETER	0x0F
#define SFW_BUFFER_OVERFLOW	0x10
#define SFW_AWB_SATURATED	0x11
#define SFW_RETRY_LIMIT_EXCEEDED	0x12
#define SFW_IMAGE_TOO_DARK	0x13

/* parameter ids used by the device */
enum { P_GAIN, P_RED, P_GREEN, P_BLUE, P_EXPOSURE, P_BLACK, P_SPEED, P_FORMAT, P_INTERP,
       P_TEST, P_INVERT, P_ORDER, P_PREVIEW, P_TIMEOUT, P_PACKET, P_RED_BOOST, P_BLUE_BOOST,
       P_LUT, P_BIN, P_INTERP_MODE, P_GAMMA_MODE, P_CONTRAST_MODE, P_CONTRAST, NO_PARAMS };
#define P_GAMMA 23
#define NO_STATS 5
#define MAX_STEPS 16

static const int param_min[NO_PARAMS] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 256 };
static const int param_max[NO_PARAMS] = { 1023, 63, 63, 63, 256, 255, 3, 11, 1, 1, 1, 1, 1, 60000,
					  4096, 1, 1, 7, 1, 1, 1, 1, 255 };
static const int param_def[NO_PARAMS] = { 512, 32, 32, 32, 128, 32, 0, 2, 0, 0, 0, 0, 0, 1000,
					  4096, 0, 0, 0, 0, 0, 0, 0, 127 };
/* the mean 12-bit level of the defaults' ramp is mid grey: black + K * gain * exposure / 2 */
#define RAMP_SCALE (2.0 * (2048 - 32) / (512.0 * 128.0))

/* formats: storage components, bytes a component, bits */
static const int fmt_comps[12] = { 1, 1, 1, 1, 3, 3, 3, 4, 4, 1, 1, 3 };
static const int fmt_bytes[12] = { 1, 2, 1, 2, 1, 2, 1, 1, 1, 2, 2, 2 };
static const int fmt_bits[12] = { 8, 10, 8, 10, 8, 10, 8, 8, 8, 12, 12, 12 };
static const int mono_formats = 1 << 0 | 1 << 1 | 1 << 2 | 1 << 3 | 1 << 9 | 1 << 10;
static const int color_formats = 1 << 0 | 1 << 1 | 1 << 4 | 1 << 5 | 1 << 6 | 1 << 7 | 1 << 8
	| 1 << 9 | 1 << 11;

struct frame {
	jobject array;		/* global ref of a mem frame's Java array, else NULL */
	unsigned char *mem;	/* a native frame's buffer */
	int bsize;
	int captured;
	int format, width, height;
};

struct pool {
	int no_buffers;
	jobject *frames;	/* global refs of the jsfw_frame objects */
};

struct camera {
	int model, color, serial, caps;
	const char *product;
	int open, removed;
	int params[NO_PARAMS];
	double gamma;
	int stats[NO_STATS];
	struct pool *pool;
	int pool_num;
	struct frame *pending;
	int pending_index, polled;
	jobject reset_cb, reset_data, removed_cb, removed_data;
	int reset_timeout, removed_timeout;
};

static struct camera cams[2] = {
	{ 5, 0, 13120001, 0xF007, "CFW-1312M" },
	{ 6, 1, 13120002, 0xF107, "CFW-1312C" },
};

/* ---------------------------------------------------------------- JNI helpers */

static jfieldID field(JNIEnv *e, jobject o, const char *name, const char *sig)
{
	return (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), name, sig);
}

static jint get_int(JNIEnv *e, jobject o, const char *name)
{
	return (*e)->GetIntField(e, o, field(e, o, name, "I"));
}

static void set_int(JNIEnv *e, jobject o, const char *name, jint v)
{
	(*e)->SetIntField(e, o, field(e, o, name, "I"), v);
}

static jlong get_handle(JNIEnv *e, jobject o)
{
	return (*e)->GetLongField(e, o, field(e, o, "handle", "J"));
}

static void set_handle(JNIEnv *e, jobject o, jlong v)
{
	(*e)->SetLongField(e, o, field(e, o, "handle", "J"), v);
}

static void set_string(JNIEnv *e, jobject o, const char *name, const char *v)
{
	(*e)->SetObjectField(e, o, field(e, o, name, "Ljava/lang/String;"), (*e)->NewStringUTF(e, v));
}

static void set_ref(JNIEnv *e, jobject ref, jint v)
{
	if (ref != NULL)
		set_int(e, ref, "value", v);
}

static jobject keep(JNIEnv *e, jobject o)
{
	return o != NULL ? (*e)->NewGlobalRef(e, o) : NULL;
}

static void drop(JNIEnv *e, jobject *o)
{
	if (*o != NULL)
		(*e)->DeleteGlobalRef(e, *o);
	*o = NULL;
}

static struct frame *frame_of(JNIEnv *e, jobject f)
{
	return f != NULL ? (struct frame *)(intptr_t)get_handle(e, f) : NULL;
}

static struct camera *camera_of(JNIEnv *e, jobject c)
{
	struct camera *cam = (struct camera *)(intptr_t)get_handle(e, c);

	return cam != NULL && cam->open ? cam : NULL;
}

/* the open camera of a call, or its status code */
#define CAMERA(cam) struct camera *cam = camera_of(e, jc); \
	if (cam == NULL) return SFW_ERROR; \
	if (cam->removed) return SFW_DEVICE_NOT_FOUND

#define JNI(name) JNIEXPORT jint JNICALL Java_selvilin_sfw_jsfwlib_##name

/* ---------------------------------------------------------------- version, interface, list */

JNI(sfw_1get_1version)(JNIEnv *e, jobject self, jobject v)
{
	set_int(e, v, "major", 1); set_int(e, v, "minor", 2); set_int(e, v, "fix", 0);
	set_int(e, v, "jmajor", 1); set_int(e, v, "jminor", 2); set_int(e, v, "jfix", 0);
	return SFW_OK;
}

JNI(sfw_1open_1interface)(JNIEnv *e, jobject self, jobject i)
{
	set_handle(e, i, 1);
	return SFW_OK;
}

JNI(sfw_1close_1interface)(JNIEnv *e, jobject self, jobject i)
{
	set_handle(e, i, 0);
	return SFW_OK;
}

static struct camera *find_camera(int model, int instance)
{
	for (int n = 0; n < 2; n++)
		if (cams[n].model == model && instance == 0)
			return &cams[n];
	return NULL;
}

static void fill_desc(JNIEnv *e, jobject cd, struct camera *cam)
{
	set_string(e, cd, "vendor", "Selvilin");
	set_string(e, cd, "vendor_prefix", "SFW");
	set_string(e, cd, "product", cam->product);
	set_string(e, cd, "product_prefix", "CFW");
}

JNI(sfw_1list)(JNIEnv *e, jobject self, jobject i, jobject l)
{
	jclass info_class = (*e)->FindClass(e, "selvilin/sfw/jsfw_camera_info");
	jmethodID init = (*e)->GetMethodID(e, info_class, "<init>", "()V");
	jobjectArray list;

	if (get_handle(e, i) == 0)
		return SFW_ERROR;
	list = (*e)->NewObjectArray(e, 2, info_class, NULL);
	for (int n = 0; n < 2; n++) {
		jobject info = (*e)->NewObject(e, info_class, init);
		set_int(e, info, "id", cams[n].model);
		set_int(e, info, "instance", 0);
		set_int(e, info, "revision", 2);
		set_int(e, info, "ql_revision", 1);
		set_int(e, info, "serial_no", cams[n].serial);
		set_int(e, info, "capabilities", cams[n].caps);
		set_int(e, info, "camera_id", 0x8000 | cams[n].model);
		set_int(e, info, "vendor_id", 0x11FF);
		(*e)->SetObjectArrayElement(e, list, n, info);
	}
	set_int(e, l, "no_cameras", 2);
	(*e)->SetObjectField(e, l, field(e, l, "list", "[Lselvilin/sfw/jsfw_camera_info;"), list);
	return SFW_OK;
}

JNI(sfw_1get_1camera_1desc)(JNIEnv *e, jobject self, jobject i, jint id, jint instance, jobject cd)
{
	struct camera *cam = find_camera(id, instance);

	if (get_handle(e, i) == 0)
		return SFW_ERROR;
	if (cam == NULL)
		return SFW_DEVICE_NOT_FOUND;
	fill_desc(e, cd, cam);
	return SFW_OK;
}

JNI(sfw_1camera_1desc)(JNIEnv *e, jobject self, jobject jc, jobject cd)
{
	CAMERA(cam);
	fill_desc(e, cd, cam);
	return SFW_OK;
}

/* ---------------------------------------------------------------- open, close */

/* a parameter's default: the colour camera's format is RGB32 */
static int default_of(struct camera *cam, int id)
{
	return id == P_FORMAT && cam->color ? 7 : param_def[id];
}

static void open_camera(JNIEnv *e, struct camera *cam, jobject jc)
{
	for (int n = 0; n < NO_PARAMS; n++)
		cam->params[n] = default_of(cam, n);
	cam->gamma = 1.0;
	memset(cam->stats, 0, sizeof(cam->stats));
	cam->open = 1;
	set_handle(e, jc, (jlong)(intptr_t)cam);
}

JNI(sfw_1open)(JNIEnv *e, jobject self, jobject i, jint type, jint index, jobject jc)
{
	struct camera *cam = find_camera(type, index);

	if (get_handle(e, i) == 0)
		return SFW_ERROR;
	if (cam == NULL)
		return SFW_DEVICE_NOT_FOUND;
	if (cam->open)
		return SFW_FW_BUSY;
	open_camera(e, cam, jc);
	return SFW_OK;
}

JNI(sfw_1open_1any)(JNIEnv *e, jobject self, jobject i, jobject type, jobject index, jobject jc)
{
	if (get_handle(e, i) == 0)
		return SFW_ERROR;
	for (int n = 0; n < 2; n++)
		if (!cams[n].open) {
			open_camera(e, &cams[n], jc);
			set_ref(e, type, cams[n].model);
			set_ref(e, index, 0);
			return SFW_OK;
		}
	return SFW_DEVICE_NOT_FOUND;
}

JNI(sfw_1close)(JNIEnv *e, jobject self, jobject i, jobject jc)
{
	struct camera *cam = camera_of(e, jc);

	if (cam == NULL)
		return SFW_ERROR;
	drop(e, &cam->reset_cb); drop(e, &cam->reset_data);
	drop(e, &cam->removed_cb); drop(e, &cam->removed_data);
	cam->pool = NULL;
	cam->pending = NULL;
	cam->open = cam->removed = 0;
	set_handle(e, jc, 0);
	return SFW_OK;
}

/* ---------------------------------------------------------------- info, parameters, statistics */

JNI(sfw_1get_1info)(JNIEnv *e, jobject self, jobject jc, jint id, jobject data)
{
	int info[12];

	CAMERA(cam);
	if (id < 0 || id > 11)
		return SFW_INVALID_PARAMETER;
	info[0] = cam->model; info[1] = 2; info[2] = cam->serial; info[3] = 1312;
	info[4] = cam->color; info[5] = 1360; info[6] = 1024; info[7] = 12;
	info[8] = 680; info[9] = 512; info[10] = 1; info[11] = cam->caps;
	set_ref(e, data, info[id]);
	return SFW_OK;
}

/* the status of a parameter id on this camera */
static int check_param(struct camera *cam, int id)
{
	if (id < 0 || id >= NO_PARAMS)
		return SFW_NOT_SUPPORTED;
	if (!cam->color && (id == P_RED || id == P_GREEN || id == P_BLUE || id == P_INTERP
			    || id == P_RED_BOOST || id == P_BLUE_BOOST || id == P_INTERP_MODE))
		return SFW_NOT_SUPPORTED;
	return SFW_OK;
}

static int max_of(struct camera *cam, int id)
{
	if (id == P_SPEED && (cam->caps & 0x1000))
		return 4;
	return param_max[id];
}

static int param_query(JNIEnv *e, jobject jc, jint id, jobject data, int what)
{
	int rc;

	CAMERA(cam);
	if ((rc = check_param(cam, id)) != SFW_OK)
		return rc;
	if (what == 0)
		set_ref(e, data, cam->params[id]);
	else if (what == 1)
		set_ref(e, data, param_min[id]);
	else if (what == 2)
		set_ref(e, data, max_of(cam, id));
	else
		set_ref(e, data, default_of(cam, id));
	return SFW_OK;
}

JNI(sfw_1get_1param)(JNIEnv *e, jobject self, jobject jc, jint id, jobject data)
{
	return param_query(e, jc, id, data, 0);
}

JNI(sfw_1get_1param_1min)(JNIEnv *e, jobject self, jobject jc, jint id, jobject data)
{
	return param_query(e, jc, id, data, 1);
}

JNI(sfw_1get_1param_1max)(JNIEnv *e, jobject self, jobject jc, jint id, jobject data)
{
	return param_query(e, jc, id, data, 2);
}

JNI(sfw_1get_1param_1default)(JNIEnv *e, jobject self, jobject jc, jint id, jobject data)
{
	return param_query(e, jc, id, data, 3);
}

JNI(sfw_1set_1param)(JNIEnv *e, jobject self, jobject jc, jint id, jint value)
{
	int rc;

	CAMERA(cam);
	if ((rc = check_param(cam, id)) != SFW_OK)
		return rc;
	if (value < param_min[id] || value > max_of(cam, id))
		return SFW_INVALID_PARAMETER;
	if (id == P_FORMAT && !((cam->color ? color_formats : mono_formats) & 1 << value))
		return SFW_INVALID_PARAMETER;
	cam->params[id] = value;
	return SFW_OK;
}

static int fparam_query(JNIEnv *e, jobject jc, jint id, jobject data, double v)
{
	CAMERA(cam);
	if (id != P_GAMMA)
		return SFW_NOT_SUPPORTED;
	(*e)->SetDoubleField(e, data, field(e, data, "value", "D"), isnan(v) ? cam->gamma : v);
	return SFW_OK;
}

JNI(sfw_1get_1fparam)(JNIEnv *e, jobject self, jobject jc, jint id, jobject data)
{
	return fparam_query(e, jc, id, data, NAN);
}

JNI(sfw_1get_1fparam_1min)(JNIEnv *e, jobject self, jobject jc, jint id, jobject data)
{
	return fparam_query(e, jc, id, data, 0.2);
}

JNI(sfw_1get_1fparam_1max)(JNIEnv *e, jobject self, jobject jc, jint id, jobject data)
{
	return fparam_query(e, jc, id, data, 5.0);
}

JNI(sfw_1get_1fparam_1default)(JNIEnv *e, jobject self, jobject jc, jint id, jobject data)
{
	return fparam_query(e, jc, id, data, 1.0);
}

JNI(sfw_1set_1fparam)(JNIEnv *e, jobject self, jobject jc, jint id, jdouble value)
{
	CAMERA(cam);
	if (id != P_GAMMA)
		return SFW_NOT_SUPPORTED;
	/* cam_config's 0..64 mapping reaches 10^-0.699 and 10^0.699, a hair beyond 0.2 and 5.0 */
	if (value < 0.2 - 1e-3 || value > 5.0 + 1e-3)
		return SFW_INVALID_PARAMETER;
	cam->gamma = value;
	return SFW_OK;
}

JNI(sfw_1setup_1camera)(JNIEnv *e, jobject self, jobject jc, jint mode)
{
	CAMERA(cam);
	return mode == 0 ? SFW_OK : SFW_NOT_SUPPORTED;
}

JNI(sfw_1get_1stat)(JNIEnv *e, jobject self, jobject jc, jint id, jobject value)
{
	CAMERA(cam);
	if (id < 0 || id >= NO_STATS)
		return SFW_INVALID_PARAMETER;
	set_ref(e, value, cam->stats[id]);
	return SFW_OK;
}

JNI(sfw_1reset_1stat)(JNIEnv *e, jobject self, jobject jc, jint id)
{
	CAMERA(cam);
	if (id < 0 || id >= NO_STATS)
		return SFW_INVALID_PARAMETER;
	cam->stats[id] = 0;
	return SFW_OK;
}

/* ---------------------------------------------------------------- pixels */

static int luminance(int r, int g, int b)
{
	return (299 * r + 587 * g + 114 * b + 500) / 1000;
}

/* stores one pixel of 12-bit levels in a format */
static void put_pixel(unsigned char *p, int format, int r, int g, int b)
{
	int shift = 12 - fmt_bits[format];
	uint16_t v[3] = { r >> shift, g >> shift, b >> shift };

	if (fmt_comps[format] == 1)
		v[0] = luminance(r, g, b) >> shift;
	if (format == 6 || format == 8) {
		v[0] = b >> shift;
		v[2] = r >> shift;
	}
	if (format == 7) {
		*p++ = 0;
	}
	for (int n = 0; n < fmt_comps[format] && n < 3; n++)
		if (fmt_bytes[format] == 1)
			p[n] = v[n];
		else
			memcpy(p + 2 * n, &v[n], 2);
	if (format == 8)
		p[3] = 0;
}

/* reads one pixel of a format back as 12-bit levels */
static void get_pixel(const unsigned char *p, int format, int *rgb)
{
	int shift = 12 - fmt_bits[format];
	uint16_t v;

	if (format == 7)
		p++;
	for (int n = 0; n < 3; n++) {
		int k = fmt_comps[format] == 1 ? 0 : n;
		if (fmt_bytes[format] == 1)
			v = p[k];
		else
			memcpy(&v, p + 2 * k, 2);
		rgb[format == 6 || format == 8 ? 2 - n : n] = v << shift;
	}
}

static int pixel_size(int format)
{
	return fmt_comps[format] * fmt_bytes[format];
}

/* the size of the camera's frames */
static void frame_size(struct camera *cam, int *w, int *h)
{
	*w = cam->params[P_PREVIEW] || cam->params[P_BIN] ? 680 : 1360;
	*h = cam->params[P_PREVIEW] || cam->params[P_BIN] ? 512 : 1024;
}

/* the device: a neutral horizontal ramp, or the test pattern */
static void make_image(struct camera *cam, unsigned char *p, int format, int w, int h)
{
	int *q = cam->params;
	double scale = RAMP_SCALE * q[P_GAIN] * q[P_EXPOSURE];
	double ch[3] = { 1, 1, 1 };
	int lv[3];

	if (cam->color) {
		ch[0] = q[P_RED] / 32.0 * (q[P_RED_BOOST] ? 2 : 1);
		ch[1] = q[P_GREEN] / 32.0;
		ch[2] = q[P_BLUE] / 32.0 * (q[P_BLUE_BOOST] ? 2 : 1);
	}
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++, p += pixel_size(format)) {
			double ramp = (2 * x + 1) / (2.0 * w) * scale;
			for (int n = 0; n < 3; n++) {
				lv[n] = (int)(q[P_BLACK] + ramp * ch[n]);
				if (q[P_TEST])
					lv[n] = ((x + y) & 255) << 4;
				if (lv[n] > 4095)
					lv[n] = 4095;
			}
			put_pixel(p, format, lv[0], lv[1], lv[2]);
		}
}

/* ---------------------------------------------------------------- frames and pools */

static unsigned char *frame_data(JNIEnv *e, struct frame *f)
{
	return f->array != NULL ? (*e)->GetPrimitiveArrayCritical(e, f->array, NULL) : f->mem;
}

static void frame_done(JNIEnv *e, struct frame *f, unsigned char *data)
{
	if (f->array != NULL)
		(*e)->ReleasePrimitiveArrayCritical(e, f->array, data, 0);
}

/* the length of a Java array in bytes */
static int array_bytes(JNIEnv *e, jarray a, int element_size)
{
	return (*e)->GetArrayLength(e, a) * element_size;
}

JNI(sfw_1create_1frame)(JNIEnv *e, jobject self, jobject jf)
{
	static const char *array_sig[3] = { "[B", "[S", "[I" };
	static const char *array_name[3] = { "buffer", "sbuffer", "ibuffer" };
	struct frame *f = calloc(1, sizeof(struct frame));
	int type = get_int(e, jf, "buffer_type");

	if (f == NULL)
		return SFW_OUT_OF_MEMORY;
	f->bsize = get_int(e, jf, "bsize");
	if (get_int(e, jf, "source") == 1) {
		jarray a = (*e)->GetObjectField(e, jf, field(e, jf, array_name[type], array_sig[type]));
		if (a == NULL || f->bsize > array_bytes(e, a, 1 << type)) {
			free(f);
			return SFW_INVALID_PARAMETER;
		}
		f->array = (*e)->NewGlobalRef(e, a);
	}
	else if ((f->mem = malloc(f->bsize > 0 ? f->bsize : 1)) == NULL) {
		free(f);
		return SFW_OUT_OF_MEMORY;
	}
	set_handle(e, jf, (jlong)(intptr_t)f);
	return SFW_OK;
}

JNI(sfw_1refresh_1frame)(JNIEnv *e, jobject self, jobject jf)
{
	struct frame *f = frame_of(e, jf);
	int format;

	if (f == NULL || !f->captured)
		return SFW_INVALID_FRAME;
	format = f->format;
	set_int(e, jf, "isize", f->width * f->height * pixel_size(format));
	set_int(e, jf, "format", format);
	set_int(e, jf, "bit_depth", fmt_bits[format]);
	set_int(e, jf, "no_components", fmt_comps[format]);
	set_int(e, jf, "pixel_size", pixel_size(format));
	set_int(e, jf, "width", f->width);
	set_int(e, jf, "height", f->height);
	set_int(e, jf, "rowbytes", f->width * pixel_size(format));
	return SFW_OK;
}

JNI(sfw_1destruct_1frame)(JNIEnv *e, jobject self, jobject jf)
{
	struct frame *f = frame_of(e, jf);

	if (f == NULL)
		return SFW_OK;
	for (int n = 0; n < 2; n++)
		if (cams[n].pending == f)
			cams[n].pending = NULL;
	drop(e, &f->array);
	free(f->mem);
	free(f);
	set_handle(e, jf, 0);
	return SFW_OK;
}

JNI(sfw_1create_1pool)(JNIEnv *e, jobject self, jobject jp)
{
	jobjectArray frames = (*e)->GetObjectField(e, jp, field(e, jp, "pool", "[Lselvilin/sfw/jsfw_frame;"));
	struct pool *p = calloc(1, sizeof(struct pool));

	if (p == NULL)
		return SFW_OUT_OF_MEMORY;
	p->no_buffers = get_int(e, jp, "no_buffers");
	p->frames = calloc(p->no_buffers + 1, sizeof(jobject));
	for (int n = 0; n < p->no_buffers; n++)
		p->frames[n] = keep(e, (*e)->GetObjectArrayElement(e, frames, n));
	set_handle(e, jp, (jlong)(intptr_t)p);
	return SFW_OK;
}

JNI(sfw_1destruct_1pool)(JNIEnv *e, jobject self, jobject jp)
{
	struct pool *p = (struct pool *)(intptr_t)get_handle(e, jp);

	if (p == NULL)
		return SFW_OK;
	for (int n = 0; n < 2; n++)
		if (cams[n].pool == p) {
			cams[n].pool = NULL;
			if (cams[n].pending_index >= 0)
				cams[n].pending = NULL;
		}
	for (int n = 0; n < p->no_buffers; n++)
		drop(e, &p->frames[n]);
	free(p->frames);
	free(p);
	set_handle(e, jp, 0);
	return SFW_OK;
}

JNI(sfw_1assign_1buffers)(JNIEnv *e, jobject self, jobject jc, jobject jp, jint num)
{
	struct pool *p = (struct pool *)(intptr_t)get_handle(e, jp);

	CAMERA(cam);
	if (p == NULL || num < 1 || num > p->no_buffers)
		return SFW_INVALID_PARAMETER;
	cam->pool = p;
	cam->pool_num = num;
	return SFW_OK;
}

JNI(sfw_1release_1buffers)(JNIEnv *e, jobject self, jobject jc)
{
	CAMERA(cam);
	if (cam->pending_index >= 0)
		cam->pending = NULL;
	cam->pool = NULL;
	return SFW_OK;
}

/* ---------------------------------------------------------------- capture */

/* the pool frame at an index, or NULL */
static struct frame *pool_frame(JNIEnv *e, struct camera *cam, int index, int *rc)
{
	*rc = SFW_ILLGEAL_REQUEST;
	if (cam->pool == NULL)
		return NULL;
	*rc = SFW_INVALID_PARAMETER;
	if (index < 0 || index >= cam->pool_num)
		return NULL;
	*rc = SFW_INVALID_FRAME;
	return frame_of(e, cam->pool->frames[index]);
}

static int start(struct camera *cam, struct frame *f, int index)
{
	if (cam->pending != NULL)
		return SFW_FW_BUSY;
	if (f == NULL)
		return SFW_INVALID_FRAME;
	cam->pending = f;
	cam->pending_index = index;
	cam->polled = 0;
	return SFW_OK;
}

JNI(sfw_1start_1frame)(JNIEnv *e, jobject self, jobject jc, jobject jf)
{
	CAMERA(cam);
	return start(cam, frame_of(e, jf), -1);
}

JNI(sfw_1start_1frame_1index)(JNIEnv *e, jobject self, jobject jc, jint index)
{
	int rc;
	struct frame *f;

	CAMERA(cam);
	if (cam->pending != NULL)
		return SFW_FW_BUSY;
	f = pool_frame(e, cam, index, &rc);
	return f == NULL ? rc : start(cam, f, index);
}

/* calls a callback's method (camera, calldata, option) and gives its result */
static int call_back(JNIEnv *e, jobject cb, const char *method, jobject jc, jobject data, int option)
{
	jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, cb), method,
					"(Lselvilin/sfw/jsfw_camera;Ljava/lang/Object;I)I");

	return (*e)->CallIntMethod(e, cb, m, jc, data, option);
}

/* the bus event asked for by the property sfw.stub.event, read and cleared */
static void bus_event(JNIEnv *e, jobject jc, struct camera *cam)
{
	jclass sys = (*e)->FindClass(e, "java/lang/System");
	jstring key = (*e)->NewStringUTF(e, "sfw.stub.event");
	jstring event = (*e)->CallStaticObjectMethod(e, sys, (*e)->GetStaticMethodID(e, sys,
			"clearProperty", "(Ljava/lang/String;)Ljava/lang/String;"), key);
	const char *name;

	if (event == NULL)
		return;
	name = (*e)->GetStringUTFChars(e, event, NULL);
	if (strcmp(name, "bus_reset") == 0) {
		cam->stats[4]++;
		if (cam->reset_cb != NULL)
			call_back(e, cam->reset_cb, "bus_reset", jc, cam->reset_data, cam->reset_timeout);
	}
	else if (strcmp(name, "removed") == 0) {
		cam->removed = 1;
		if (cam->removed_cb != NULL)
			call_back(e, cam->removed_cb, "device_removed", jc, cam->removed_data, cam->removed_timeout);
	}
	(*e)->ReleaseStringUTFChars(e, event, name);
}

/* the device writes its image into a frame */
static int capture(JNIEnv *e, jobject jc, struct camera *cam, struct frame *f)
{
	int w, h, format = cam->params[P_FORMAT];
	unsigned char *data;

	frame_size(cam, &w, &h);
	if (w * h * pixel_size(format) > f->bsize) {
		cam->stats[3]++;
		return SFW_BUFFER_OVERFLOW;
	}
	data = frame_data(e, f);
	make_image(cam, data, format, w, h);
	frame_done(e, f, data);
	f->captured = 1;
	f->format = format;
	f->width = w;
	f->height = h;
	cam->stats[2]++;
	cam->stats[0] += (w * h * pixel_size(format) + cam->params[P_PACKET] - 1) / cam->params[P_PACKET];
	bus_event(e, jc, cam);
	return SFW_OK;
}

static int complete(JNIEnv *e, jobject jc, int next)
{
	struct frame *f;
	int rc, index, next_index, next_rc;

	CAMERA(cam);
	if ((f = cam->pending) == NULL)
		return SFW_ILLGEAL_REQUEST;
	if (!cam->polled++)
		return SFW_FRAME_WAIT;
	index = cam->pending_index;
	cam->pending = NULL;
	rc = capture(e, jc, cam, f);
	if (rc == SFW_OK && next && index >= 0 && cam->pool != NULL) {
		next_index = (index + 1) % cam->pool_num;
		start(cam, pool_frame(e, cam, next_index, &next_rc), next_index);
	}
	return rc;
}

JNI(sfw_1check_1for_1complete)(JNIEnv *e, jobject self, jobject jc)
{
	return complete(e, jc, 0);
}

JNI(sfw_1check_1start_1next)(JNIEnv *e, jobject self, jobject jc, jint next)
{
	return complete(e, jc, next);
}

JNI(sfw_1abort_1frame)(JNIEnv *e, jobject self, jobject jc)
{
	CAMERA(cam);
	if (cam->pending == NULL)
		return SFW_ILLGEAL_REQUEST;
	cam->pending = NULL;
	cam->stats[3]++;
	return SFW_OK;
}

/* ---------------------------------------------------------------- copy */

/* reads a clip, a null one being the whole frame; 0 when it does not fit the frame */
static int get_clip(JNIEnv *e, jobject clip, struct frame *f, int *c)
{
	c[0] = 0; c[1] = 0; c[2] = f->width; c[3] = f->height;
	if (clip != NULL) {
		c[0] = get_int(e, clip, "left"); c[1] = get_int(e, clip, "top");
		c[2] = get_int(e, clip, "right"); c[3] = get_int(e, clip, "bottom");
	}
	return c[0] >= 0 && c[1] >= 0 && c[0] < c[2] && c[1] < c[3] && c[2] <= f->width && c[3] <= f->height;
}

static int copy_frame(JNIEnv *e, jobject jc, jobject jf, int format, jarray a, int element_size,
		      jobject clip, int rowbytes)
{
	struct frame *f = frame_of(e, jf);
	int c[4], rgb[3], size, row;
	unsigned char *src, *dst;

	CAMERA(cam);
	if (f == NULL || !f->captured)
		return SFW_INVALID_FRAME;
	if (format < 0 || format >= 12 || a == NULL || !get_clip(e, clip, f, c))
		return SFW_INVALID_PARAMETER;
	size = pixel_size(format);
	row = rowbytes > (c[2] - c[0]) * size ? rowbytes : (c[2] - c[0]) * size;
	if ((c[3] - c[1] - 1) * row + (c[2] - c[0]) * size > array_bytes(e, a, element_size))
		return SFW_BUFFER_OVERFLOW;
	src = frame_data(e, f);
	dst = (*e)->GetPrimitiveArrayCritical(e, a, NULL);
	for (int y = c[1]; y < c[3]; y++)
		for (int x = c[0]; x < c[2]; x++) {
			get_pixel(src + (y * f->width + x) * pixel_size(f->format), f->format, rgb);
			put_pixel(dst + (y - c[1]) * row + (x - c[0]) * size, format, rgb[0], rgb[1], rgb[2]);
		}
	(*e)->ReleasePrimitiveArrayCritical(e, a, dst, 0);
	frame_done(e, f, src);
	return SFW_OK;
}

JNI(sfw_1copy_1frame)(JNIEnv *e, jobject self, jobject jc, jobject jf, jint format, jbyteArray a, jobject clip, jint rowbytes)
{
	return copy_frame(e, jc, jf, format, a, 1, clip, rowbytes);
}

JNI(sfw_1copy_1frame_1short)(JNIEnv *e, jobject self, jobject jc, jobject jf, jint format, jshortArray a, jobject clip, jint rowbytes)
{
	return copy_frame(e, jc, jf, format, a, 2, clip, rowbytes);
}

JNI(sfw_1copy_1frame_1int)(JNIEnv *e, jobject self, jobject jc, jobject jf, jint format, jintArray a, jobject clip, jint rowbytes)
{
	return copy_frame(e, jc, jf, format, a, 4, clip, rowbytes);
}

JNIEXPORT jint JNICALL Java_selvilin_sfw_jsfwlib_sfw_1native_1byte_1order(JNIEnv *e, jclass c)
{
	uint16_t one = 1;

	return *(unsigned char *)&one;
}

/* ---------------------------------------------------------------- auto algorithms */

enum { AUTO_GAIN, AUTO_EXP, AUTO_EXP_EX, AUTO_AWB };

/* mean 8-bit red, green and blue over a clip of a captured frame */
static void measure(JNIEnv *e, struct frame *f, const int *c, double *mean)
{
	unsigned char *data = frame_data(e, f);
	int rgb[3];
	double sum[3] = { 0, 0, 0 };

	for (int y = c[1]; y < c[3]; y++)
		for (int x = c[0]; x < c[2]; x++) {
			get_pixel(data + (y * f->width + x) * pixel_size(f->format), f->format, rgb);
			for (int n = 0; n < 3; n++)
				sum[n] += rgb[n];
		}
	frame_done(e, f, data);
	for (int n = 0; n < 3; n++)
		mean[n] = sum[n] / ((double)(c[2] - c[0]) * (c[3] - c[1])) / 16;
}

/* moves a parameter within lo..hi so that the level goes from mean toward target; 0 when it cannot */
static int step(struct camera *cam, int id, int lo, int hi, double mean, int target)
{
	double black = cam->params[P_BLACK] / 16.0;
	int v = cam->params[id];
	int nv = mean - black > 0.5 ? (int)floor(v * (target - black) / (mean - black) + 0.5) : 2 * v + 1;

	if (mean < target && nv <= v)
		nv = v + 1;
	if (mean > target && nv >= v)
		nv = v - 1;
	nv = nv < lo ? lo : nv > hi ? hi : nv;
	cam->params[id] = nv;
	return nv != v;
}

/* moves a colour gain, with its boost, so that its channel meets green */
static void balance(struct camera *cam, int gain, int boost, double mean, double green)
{
	double value = cam->params[gain] * (cam->params[boost] ? 2 : 1);
	double want = mean > 0 ? value * green / mean : 2 * value + 1;

	cam->params[boost] = want > 63;
	want = floor((want > 63 ? want / 2 : want) + 0.5);
	cam->params[gain] = want > 63 ? 63 : (int)want;
}

/* one step of an algorithm: -1 to go on, else its status */
static int auto_step(struct camera *cam, int kind, const double *mean, int target, int tol,
		     int min_gain, int max_gain)
{
	double level = luminance(mean[0] * 16, mean[1] * 16, mean[2] * 16) / 16.0;

	if (kind == AUTO_AWB) {
		if (mean[0] >= 250 || mean[1] >= 250 || mean[2] >= 250)
			return SFW_AWB_SATURATED;
		if (fabs(mean[0] - mean[1]) <= 0.02 * mean[1] && fabs(mean[2] - mean[1]) <= 0.02 * mean[1])
			return SFW_OK;
		balance(cam, P_RED, P_RED_BOOST, mean[0], mean[1]);
		balance(cam, P_BLUE, P_BLUE_BOOST, mean[2], mean[1]);
		return -1;
	}
	if (fabs(level - target) <= tol)
		return SFW_OK;
	if (kind == AUTO_GAIN && step(cam, P_GAIN, 0, param_max[P_GAIN], level, target))
		return -1;
	if (kind != AUTO_GAIN && step(cam, P_EXPOSURE, 0, param_max[P_EXPOSURE], level, target))
		return -1;
	if (kind == AUTO_EXP_EX && step(cam, P_GAIN, min_gain, max_gain, level, target))
		return -1;
	return level < target ? SFW_IMAGE_TOO_DARK : -1;
}

/* runs an algorithm on a frame, or on the pool frame at index when jf is null */
static int run_auto(JNIEnv *e, jobject jc, jobject jf, int index, int kind, jobject cb, jobject data,
		    int display, int target, int tol, int min_gain, int max_gain, jobject clip)
{
	struct frame *f;
	int rc = SFW_INVALID_FRAME, c[4];
	double mean[3];

	CAMERA(cam);
	f = jf != NULL ? frame_of(e, jf) : pool_frame(e, cam, index, &rc);
	if (f == NULL)
		return rc;
	if (kind == AUTO_AWB && !cam->color)
		return SFW_NOT_SUPPORTED;
	if (cam->pending != NULL)
		return SFW_FW_BUSY;
	for (int n = 1; n <= MAX_STEPS; n++) {
		if ((rc = capture(e, jc, cam, f)) != SFW_OK)
			return rc;
		if (!get_clip(e, kind == AUTO_AWB ? clip : NULL, f, c))
			return SFW_INVALID_PARAMETER;
		measure(e, f, c, mean);
		rc = auto_step(cam, kind, mean, target, tol, min_gain, max_gain);
		if (display != 0 && cb != NULL && call_back(e, cb, "callback", jc, data, n) != 0)
			return SFW_ABORT_REQUESTED;
		if ((*e)->ExceptionCheck(e))
			return SFW_ERROR;
		if (rc >= 0)
			return rc;
	}
	return SFW_RETRY_LIMIT_EXCEEDED;
}

JNI(sfw_1awb_1roi_1index)(JNIEnv *e, jobject self, jobject jc, jint index, jobject cb, jobject data, jint display, jobject clip)
{
	return run_auto(e, jc, NULL, index, AUTO_AWB, cb, data, display, 0, 0, 0, 0, clip);
}

JNI(sfw_1awb_1roi)(JNIEnv *e, jobject self, jobject jc, jobject jf, jobject cb, jobject data, jint display, jobject clip)
{
	return run_auto(e, jc, jf, 0, AUTO_AWB, cb, data, display, 0, 0, 0, 0, clip);
}

JNI(sfw_1auto_1gain_1index)(JNIEnv *e, jobject self, jobject jc, jint index, jobject cb, jobject data, jint display, jint target, jint tol)
{
	return run_auto(e, jc, NULL, index, AUTO_GAIN, cb, data, display, target, tol, 0, 0, NULL);
}

JNI(sfw_1auto_1gain)(JNIEnv *e, jobject self, jobject jc, jobject jf, jobject cb, jobject data, jint display, jint target, jint tol)
{
	return run_auto(e, jc, jf, 0, AUTO_GAIN, cb, data, display, target, tol, 0, 0, NULL);
}

JNI(sfw_1auto_1exp_1index)(JNIEnv *e, jobject self, jobject jc, jint index, jobject cb, jobject data, jint display, jint target, jint tol)
{
	return run_auto(e, jc, NULL, index, AUTO_EXP, cb, data, display, target, tol, 0, 0, NULL);
}

JNI(sfw_1auto_1exp)(JNIEnv *e, jobject self, jobject jc, jobject jf, jobject cb, jobject data, jint display, jint target, jint tol)
{
	return run_auto(e, jc, jf, 0, AUTO_EXP, cb, data, display, target, tol, 0, 0, NULL);
}

JNI(sfw_1auto_1exp_1index_1ex)(JNIEnv *e, jobject self, jobject jc, jint index, jobject cb, jobject data, jint display, jint target, jint tol, jint min_gain, jint max_gain)
{
	return run_auto(e, jc, NULL, index, AUTO_EXP_EX, cb, data, display, target, tol, min_gain, max_gain, NULL);
}

JNI(sfw_1auto_1exp_1ex)(JNIEnv *e, jobject self, jobject jc, jobject jf, jobject cb, jobject data, jint display, jint target, jint tol, jint min_gain, jint max_gain)
{
	return run_auto(e, jc, jf, 0, AUTO_EXP_EX, cb, data, display, target, tol, min_gain, max_gain, NULL);
}

/* ---------------------------------------------------------------- bus events */

JNI(sfw_1register_1bus_1reset_1callback)(JNIEnv *e, jobject self, jobject jc, jobject cb, jobject data, jint timeout)
{
	CAMERA(cam);
	drop(e, &cam->reset_cb); drop(e, &cam->reset_data);
	cam->reset_cb = keep(e, cb);
	cam->reset_data = keep(e, data);
	cam->reset_timeout = timeout;
	return SFW_OK;
}

JNI(sfw_1register_1dev_1removed_1callback)(JNIEnv *e, jobject self, jobject jc, jobject cb, jobject data, jint timeout)
{
	CAMERA(cam);
	drop(e, &cam->removed_cb); drop(e, &cam->removed_data);
	cam->removed_cb = keep(e, cb);
	cam->removed_data = keep(e, data);
	cam->removed_timeout = timeout;
	return SFW_OK;
}

JNI(sfw_1remove_1bus_1reset_1callback)(JNIEnv *e, jobject self, jobject jc)
{
	CAMERA(cam);
	drop(e, &cam->reset_cb); drop(e, &cam->reset_data);
	return SFW_OK;
}

JNI(sfw_1remove_1dev_1removed_1callback)(JNIEnv *e, jobject self, jobject jc)
{
	CAMERA(cam);
	drop(e, &cam->removed_cb); drop(e, &cam->removed_data);
	return SFW_OK;
}

/* ---------------------------------------------------------------- application configuration */

/* the stored configuration of an application is the camera's current parameters */
JNI(sfw_1get_1app_1config)(JNIEnv *e, jobject self, jobject jc, jobject config, jint app, jint cam_id, jint serial)
{
	static const char *names[] = { "gain", "black_level", "exposure", "frame_rate", "format",
		"gamma", "contrast", "contrast_value", "test_mode", "preview_mode", "bin_mode",
		"red_gain", "green_gain", "blue_gain", "red_boost", "blue_boost", "interpolation_opt",
		"interpolation_mode" };
	static const int ids[] = { P_GAIN, P_BLACK, P_EXPOSURE, P_SPEED, P_FORMAT, P_GAMMA_MODE,
		P_CONTRAST_MODE, P_CONTRAST, P_TEST, P_PREVIEW, P_BIN, P_RED, P_GREEN, P_BLUE,
		P_RED_BOOST, P_BLUE_BOOST, P_INTERP, P_INTERP_MODE };

	CAMERA(cam);
	if (app < 0 || app > 2 || serial != cam->serial)
		return SFW_INVALID_PARAMETER;
	for (int n = 0; n < (cam->color ? 18 : 11); n++)
		set_int(e, config, names[n], cam->params[ids[n]]);
	set_int(e, config, "gamma_value", (int)((log10(cam->gamma) + 0.699) / 1.398 * 64. + 0.5));
	return SFW_OK;
}
