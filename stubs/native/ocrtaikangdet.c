/*
 * Stand-in for the vendor's native library libocrtaikangdet.so (the "ocrtaikangdet" document detection
 * and image quality engine, a model runner that can't be had), which
 * com.baidu.vis.ocrtaikangdet.OcrtaikangdetEngine loads with System.loadLibrary("ocrtaikangdet").
 * It has the native methods OcrtaikangdetEngine calls (nativeInitLicense is declared but never called, so
 * it is left out), and answers from plain image measures in place of the models:
 * - Pixels: every caller passes (data, 10, width, height, 0), so the second argument is read as the pixel
 *   format (10 = RGBA_8888, 4 bytes a pixel, the layout Bitmap.copyPixelsToBuffer gives for ARGB_8888),
 *   then the width and height; the last argument is not used.
 * - Detection: the background colour is the median colour of the image border; pixels that differ from it
 *   form a mask, the largest connected part of the mask is the document, and its extreme pixels towards
 *   the four corners make the box (p0 top-left, p1 top-right, p2 bottom-right, p3 bottom-left). The score
 *   is how much of that quad the part fills. No object when no part covers 1% of the image. The text
 *   direction is not classified: id is always 0 (upright).
 * - Quality, over the bounding rectangle of the given box (with a margin): goodlight from the mean
 *   brightness, clean from edge sharpness (sum of |Laplacian| over sum of |gradient|, about 2 / edge
 *   width in pixels), complete from the box's distance to the image edge; each flag is its score against
 *   the threshold the app uses.
 *   Occlusion (nocover) is not judged.
 * - Init needs the models folder holding at least one file.
 */
#include <jni.h>
#include <dirent.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define PKG "com/baidu/vis/ocrtaikangdet/"
#define FORMAT_RGBA 10
#define ALGORITHM_ID 27
#define GRID_MAX 400

typedef struct {
    int inited;
} engine_t;

static int log_level = 0;
static char log_path[512];

static void log_msg(int level, const char *msg, const char *arg) {
    if (level > log_level) {
        return;
    }
    FILE *out = log_path[0] ? fopen(log_path, "a") : stderr;
    if (out == NULL) {
        return;
    }
    fprintf(out, "ocrtaikangdet: %s%s\n", msg, arg ? arg : "");
    if (out != stderr) {
        fclose(out);
    }
}

static void throw_java(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) {
        (*env)->ThrowNew(env, c, msg);
    }
}

/* Block-averaged colour of a w x h RGBA image: each grid cell averages an s x s block. */
typedef struct {
    int gw, gh, s;
    float *r, *g, *b, *y;
} grid_t;

static int grid_build(const uint8_t *px, int w, int h, int x0, int y0, int x1, int y1, grid_t *gr) {
    int rw = x1 - x0, rh = y1 - y0;
    int big = rw > rh ? rw : rh;
    int s = (big + GRID_MAX - 1) / GRID_MAX;
    if (s < 1) {
        s = 1;
    }
    gr->s = s;
    gr->gw = rw / s;
    gr->gh = rh / s;
    if (gr->gw < 3 || gr->gh < 3) {
        return -1;
    }
    size_t n = (size_t) gr->gw * gr->gh;
    gr->r = malloc(n * sizeof(float));
    gr->g = malloc(n * sizeof(float));
    gr->b = malloc(n * sizeof(float));
    gr->y = malloc(n * sizeof(float));
    if (!gr->r || !gr->g || !gr->b || !gr->y) {
        return -1;
    }
    float inv = 1.0f / (float) (s * s);
    for (int gy = 0; gy < gr->gh; gy++) {
        for (int gx = 0; gx < gr->gw; gx++) {
            unsigned sr = 0, sg = 0, sb = 0;
            for (int dy = 0; dy < s; dy++) {
                const uint8_t *p = px + ((size_t) (y0 + gy * s + dy) * w + x0 + gx * s) * 4;
                for (int dx = 0; dx < s; dx++, p += 4) {
                    sr += p[0];
                    sg += p[1];
                    sb += p[2];
                }
            }
            size_t i = (size_t) gy * gr->gw + gx;
            gr->r[i] = sr * inv;
            gr->g[i] = sg * inv;
            gr->b[i] = sb * inv;
            gr->y[i] = 0.299f * gr->r[i] + 0.587f * gr->g[i] + 0.114f * gr->b[i];
        }
    }
    (void) h;
    return 0;
}

static void grid_free(grid_t *gr) {
    free(gr->r);
    free(gr->g);
    free(gr->b);
    free(gr->y);
}

static int hist_median(const unsigned *hist, unsigned total) {
    unsigned acc = 0;
    for (int v = 0; v < 256; v++) {
        acc += hist[v];
        if (acc * 2 >= total) {
            return v;
        }
    }
    return 255;
}

static float clamp01(float v) {
    return v < 0 ? 0 : (v > 1 ? 1 : v);
}

/* Finds the document; fills corners (x,y pairs in image pixels) and score. Returns 1 when found. */
static int detect(const uint8_t *px, int w, int h, float corners[8], float *score) {
    grid_t gr = {0};
    int found = 0;
    uint8_t *mask = NULL;
    int *queue = NULL;
    if (grid_build(px, w, h, 0, 0, w, h, &gr) != 0) {
        goto done;
    }
    int gw = gr.gw, gh = gr.gh;
    size_t n = (size_t) gw * gh;
    /* Background: per-channel median of the border cells, and the median spread around it. */
    unsigned hr[256] = {0}, hg[256] = {0}, hb[256] = {0}, hd[256] = {0}, border = 0;
    for (int y = 0; y < gh; y++) {
        for (int x = 0; x < gw; x++) {
            if (x == 0 || y == 0 || x == gw - 1 || y == gh - 1) {
                size_t i = (size_t) y * gw + x;
                hr[(int) gr.r[i]]++;
                hg[(int) gr.g[i]]++;
                hb[(int) gr.b[i]]++;
                border++;
            }
        }
    }
    float br = hist_median(hr, border), bg = hist_median(hg, border), bb = hist_median(hb, border);
    mask = malloc(n);
    queue = malloc(n * sizeof(int));
    if (!mask || !queue) {
        goto done;
    }
    for (size_t i = 0; i < n; i++) {
        float d = fabsf(gr.r[i] - br);
        float dg = fabsf(gr.g[i] - bg), db = fabsf(gr.b[i] - bb);
        if (dg > d) d = dg;
        if (db > d) d = db;
        mask[i] = (uint8_t) (d > 255 ? 255 : d);
    }
    for (int y = 0; y < gh; y++) {
        for (int x = 0; x < gw; x++) {
            if (x == 0 || y == 0 || x == gw - 1 || y == gh - 1) {
                hd[mask[(size_t) y * gw + x]]++;
            }
        }
    }
    int threshold = 32 + 3 * hist_median(hd, border);
    for (size_t i = 0; i < n; i++) {
        mask[i] = mask[i] > threshold ? 1 : 0;
    }
    /* Largest 4-connected part of the mask, with its extreme cells towards each corner. */
    long best_area = 0;
    int best[8] = {0};
    for (size_t start = 0; start < n; start++) {
        if (mask[start] != 1) {
            continue;
        }
        long area = 0;
        int head = 0, tail = 0;
        int ext[8];
        int tl = 1 << 30, tr = -(1 << 30), brv = -(1 << 30), bl = 1 << 30;
        queue[tail++] = (int) start;
        mask[start] = 2;
        while (head < tail) {
            int i = queue[head++];
            int x = i % gw, y = i / gw;
            area++;
            if (x + y < tl) { tl = x + y; ext[0] = x; ext[1] = y; }
            if (x - y > tr) { tr = x - y; ext[2] = x; ext[3] = y; }
            if (x + y > brv) { brv = x + y; ext[4] = x; ext[5] = y; }
            if (x - y < bl) { bl = x - y; ext[6] = x; ext[7] = y; }
            int nb[4] = {x > 0 ? i - 1 : -1, x < gw - 1 ? i + 1 : -1, y > 0 ? i - gw : -1,
                         y < gh - 1 ? i + gw : -1};
            for (int k = 0; k < 4; k++) {
                if (nb[k] >= 0 && mask[nb[k]] == 1) {
                    mask[nb[k]] = 2;
                    queue[tail++] = nb[k];
                }
            }
        }
        if (area > best_area) {
            best_area = area;
            memcpy(best, ext, sizeof(best));
        }
    }
    if (best_area * 100 < (long) n) {
        goto done;
    }
    /* Shoelace area of the quad, one cell added on each side so a filled rectangle scores 1. */
    double qa = 0;
    for (int k = 0; k < 4; k++) {
        int j = (k + 1) % 4;
        qa += (double) best[2 * k] * best[2 * j + 1] - (double) best[2 * j] * best[2 * k + 1];
    }
    qa = fabs(qa) / 2.0;
    double perim = 0;
    for (int k = 0; k < 4; k++) {
        int j = (k + 1) % 4;
        perim += hypot(best[2 * j] - best[2 * k], best[2 * j + 1] - best[2 * k + 1]);
    }
    qa += perim / 2.0 + 1.0;
    *score = clamp01((float) (best_area / qa));
    for (int k = 0; k < 8; k++) {
        corners[k] = (best[k] + 0.5f) * gr.s;
    }
    found = 1;
done:
    free(mask);
    free(queue);
    grid_free(&gr);
    return found;
}

typedef struct {
    float goodlight, clean, complete;
} quality_t;

static void quality(const uint8_t *px, int w, int h, const float box[8], int has_box, quality_t *q) {
    int x0 = 0, y0 = 0, x1 = w, y1 = h;
    q->complete = 0;
    if (has_box) {
        float minx = box[0], maxx = box[0], miny = box[1], maxy = box[1], d = 1e30f;
        for (int k = 0; k < 4; k++) {
            float x = box[2 * k], y = box[2 * k + 1];
            if (x < minx) minx = x;
            if (x > maxx) maxx = x;
            if (y < miny) miny = y;
            if (y > maxy) maxy = y;
            float e = fminf(fminf(x, w - x), fminf(y, h - y));
            if (e < d) d = e;
        }
        q->complete = clamp01(2.0f * d / (float) (w < h ? w : h));
        /* A margin of a tenth of the box takes in the document's own edges. */
        float mx = (maxx - minx) / 10 + 2, my = (maxy - miny) / 10 + 2;
        x0 = minx - mx < 0 ? 0 : (int) (minx - mx);
        y0 = miny - my < 0 ? 0 : (int) (miny - my);
        x1 = maxx + mx > w ? w : (int) ceilf(maxx + mx);
        y1 = maxy + my > h ? h : (int) ceilf(maxy + my);
        if (x1 - x0 < 8 || y1 - y0 < 8) {
            x0 = 0, y0 = 0, x1 = w, y1 = h;
        }
    }
    grid_t gr = {0};
    q->goodlight = 0;
    q->clean = 0;
    if (grid_build(px, w, h, x0, y0, x1, y1, &gr) == 0) {
        int gw = gr.gw, gh = gr.gh;
        double sum = 0, grad = 0, lap = 0;
        for (int y = 0; y < gh; y++) {
            for (int x = 0; x < gw; x++) {
                const float *p = gr.y + (size_t) y * gw + x;
                sum += *p;
                if (x < gw - 1) grad += fabsf(p[1] - p[0]);
                if (y < gh - 1) grad += fabsf(p[gw] - p[0]);
                if (x > 0 && y > 0 && x < gw - 1 && y < gh - 1) {
                    lap += fabsf(4 * p[0] - p[-1] - p[1] - p[-gw] - p[gw]);
                }
            }
        }
        float mean = (float) (sum / ((double) gw * gh));
        q->goodlight = clamp01((mean - 40.0f) / 100.0f);
        q->clean = grad > (double) gw * gh * 0.01 ? clamp01((float) (lap / grad)) : 0;
    }
    grid_free(&gr);
}

/* Checks the format and size and hands out the pixels (release with ReleasePrimitiveArrayCritical). */
static uint8_t *pixels(JNIEnv *env, jbyteArray data, jint format, jint w, jint h) {
    if (format != FORMAT_RGBA) {
        throw_java(env, "java/lang/IllegalArgumentException", "pixel format must be 10 (RGBA_8888)");
        return NULL;
    }
    if (data == NULL || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, data) / 4 / w < h) {
        throw_java(env, "java/lang/IllegalArgumentException", "pixel data shorter than width*height*4");
        return NULL;
    }
    return (*env)->GetPrimitiveArrayCritical(env, data, NULL);
}

static engine_t *ready_engine(JNIEnv *env, jlong id) {
    engine_t *e = (engine_t *) (intptr_t) id;
    if (e == NULL || !e->inited) {
        throw_java(env, "java/lang/IllegalStateException", "engine not initialised");
        return NULL;
    }
    return e;
}

static jobject new_object(JNIEnv *env, const char *cls) {
    jclass c = (*env)->FindClass(env, cls);
    if (c == NULL) {
        return NULL;
    }
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "()V");
    return init ? (*env)->NewObject(env, c, init) : NULL;
}

static void set_field(JNIEnv *env, jobject o, const char *name, const char *sig, jobject v) {
    jclass c = (*env)->GetObjectClass(env, o);
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, name, sig), v);
}

static void set_float(JNIEnv *env, jobject o, const char *name, float v) {
    jclass c = (*env)->GetObjectClass(env, o);
    (*env)->SetFloatField(env, o, (*env)->GetFieldID(env, c, name, "F"), v);
}

static void set_bool(JNIEnv *env, jobject o, const char *name, int v) {
    jclass c = (*env)->GetObjectClass(env, o);
    (*env)->SetBooleanField(env, o, (*env)->GetFieldID(env, c, name, "Z"), v ? JNI_TRUE : JNI_FALSE);
}

static float get_float(JNIEnv *env, jobject o, const char *name) {
    jclass c = (*env)->GetObjectClass(env, o);
    return (*env)->GetFloatField(env, o, (*env)->GetFieldID(env, c, name, "F"));
}

static jobject get_field(JNIEnv *env, jobject o, const char *name, const char *sig) {
    jclass c = (*env)->GetObjectClass(env, o);
    return (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, c, name, sig));
}

JNIEXPORT jlong JNICALL
Java_com_baidu_vis_ocrtaikangdet_OcrtaikangdetEngine_nativeCreateEngine(JNIEnv *env, jclass cls) {
    engine_t *e = calloc(1, sizeof(engine_t));
    return e ? (jlong) (intptr_t) e : -1;
}

JNIEXPORT jint JNICALL
Java_com_baidu_vis_ocrtaikangdet_OcrtaikangdetEngine_nativeDestroyEngine(JNIEnv *env, jclass cls,
                                                                          jlong id) {
    free((engine_t *) (intptr_t) id);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_baidu_vis_ocrtaikangdet_OcrtaikangdetEngine_nativeUninitEngine(JNIEnv *env, jclass cls,
                                                                         jlong id) {
    ((engine_t *) (intptr_t) id)->inited = 0;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_baidu_vis_ocrtaikangdet_OcrtaikangdetEngine_nativeSetLogger(JNIEnv *env, jclass cls, jint level,
                                                                      jstring path, jboolean colorful) {
    if (level < 0 || level > 6) {
        return -1;
    }
    log_level = level;
    log_path[0] = 0;
    if (path != NULL) {
        const char *p = (*env)->GetStringUTFChars(env, path, NULL);
        snprintf(log_path, sizeof(log_path), "%s", p);
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_baidu_vis_ocrtaikangdet_OcrtaikangdetEngine_nativeGetAlgorithmId(JNIEnv *env, jclass cls) {
    return ALGORITHM_ID;
}

JNIEXPORT jint JNICALL
Java_com_baidu_vis_ocrtaikangdet_OcrtaikangdetEngine_nativeInitEngine(JNIEnv *env, jclass cls, jlong id,
                                                                       jstring modelDir) {
    engine_t *e = (engine_t *) (intptr_t) id;
    const char *dir = (*env)->GetStringUTFChars(env, modelDir, NULL);
    int files = 0;
    DIR *d = opendir(dir);
    if (d != NULL) {
        struct dirent *ent;
        char path[1024];
        struct stat st;
        while ((ent = readdir(d)) != NULL) {
            snprintf(path, sizeof(path), "%s/%s", dir, ent->d_name);
            if (stat(path, &st) == 0 && S_ISREG(st.st_mode)) {
                files++;
            }
        }
        closedir(d);
    }
    if (files == 0) {
        log_msg(2, "init failed, no model files in ", dir);
    } else {
        log_msg(4, "init with models in ", dir);
    }
    (*env)->ReleaseStringUTFChars(env, modelDir, dir);
    e->inited = files > 0;
    return files > 0 ? 0 : -1;
}

JNIEXPORT jobject JNICALL
Java_com_baidu_vis_ocrtaikangdet_OcrtaikangdetEngine_nativeProcessOcrtaikangdet(
        JNIEnv *env, jclass cls, jlong id, jbyteArray data, jint format, jint w, jint h, jint unused) {
    if (ready_engine(env, id) == NULL) {
        return NULL;
    }
    uint8_t *px = pixels(env, data, format, w, h);
    if (px == NULL) {
        return NULL;
    }
    float c[8], score = 0;
    int found = detect(px, w, h, c, &score);
    (*env)->ReleasePrimitiveArrayCritical(env, data, px, JNI_ABORT);

    jobject res = new_object(env, PKG "DetectResponse");
    jclass objCls = (*env)->FindClass(env, PKG "DetectObject");
    if (res == NULL || objCls == NULL) {
        return NULL;
    }
    jobjectArray objs = (*env)->NewObjectArray(env, found, objCls, NULL);
    if (found) {
        jobject obj = new_object(env, PKG "DetectObject");
        jobject box = new_object(env, PKG "ImageBox");
        static const char *names[4] = {"p0", "p1", "p2", "p3"};
        for (int k = 0; k < 4; k++) {
            jobject p = new_object(env, PKG "ImagePoint");
            set_float(env, p, "x", c[2 * k]);
            set_float(env, p, "y", c[2 * k + 1]);
            set_field(env, box, names[k], "L" PKG "ImagePoint;", p);
        }
        jclass oc = (*env)->GetObjectClass(env, obj);
        (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, oc, "id", "I"), 0);
        set_float(env, obj, "score", score);
        set_field(env, obj, "box", "L" PKG "ImageBox;", box);
        (*env)->SetObjectArrayElement(env, objs, 0, obj);
    }
    set_field(env, res, "objects", "[L" PKG "DetectObject;", objs);
    return res;
}

JNIEXPORT jobject JNICALL
Java_com_baidu_vis_ocrtaikangdet_OcrtaikangdetEngine_nativeProcessQuality(
        JNIEnv *env, jclass cls, jlong id, jbyteArray data, jint format, jint w, jint h, jint unused,
        jobject segRes) {
    if (ready_engine(env, id) == NULL) {
        return NULL;
    }
    float box[8];
    int has_box = 0;
    jobjectArray objs = segRes ? get_field(env, segRes, "objects", "[L" PKG "DetectObject;") : NULL;
    if (objs != NULL && (*env)->GetArrayLength(env, objs) > 0) {
        jobject b = get_field(env, (*env)->GetObjectArrayElement(env, objs, 0), "box", "L" PKG "ImageBox;");
        static const char *names[4] = {"p0", "p1", "p2", "p3"};
        has_box = b != NULL;
        for (int k = 0; has_box && k < 4; k++) {
            jobject p = get_field(env, b, names[k], "L" PKG "ImagePoint;");
            if (p == NULL) {
                has_box = 0;
                break;
            }
            box[2 * k] = get_float(env, p, "x");
            box[2 * k + 1] = get_float(env, p, "y");
        }
    }
    uint8_t *px = pixels(env, data, format, w, h);
    if (px == NULL) {
        return NULL;
    }
    quality_t q;
    quality(px, w, h, box, has_box, &q);
    (*env)->ReleasePrimitiveArrayCritical(env, data, px, JNI_ABORT);

    jobject res = new_object(env, PKG "QualityResponse");
    if (res == NULL) {
        return NULL;
    }
    set_float(env, res, "goodlightScore", q.goodlight);
    set_float(env, res, "cleanScore", q.clean);
    set_float(env, res, "completeScore", q.complete);
    set_bool(env, res, "isGoodlight", q.goodlight >= 0.3f);
    set_bool(env, res, "isClean", q.clean >= 0.3f);
    set_bool(env, res, "isComplete", q.complete >= 0.08f);
    set_bool(env, res, "isAllgood", q.goodlight >= 0.3f && q.clean >= 0.3f && q.complete >= 0.08f);
    return res;
}
