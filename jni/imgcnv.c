/* imgcnv.c - NV21 decode and image effects for com.draravex.mk.BlindView.BlindFrame.
 * Effects work in place on ARGB pixels (0xAARRGGBB, row-major) and write alpha 0xFF. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FN(n) JNIEXPORT void JNICALL Java_com_draravex_mk_BlindView_BlindFrame_##n
#define CH(p, c) ((int)(((uint32_t)(p) >> (16 - 8 * (c))) & 0xff)) /* c: 0=R 1=G 2=B */
#define RGB(r, g, b) ((jint)(0xff000000u | ((uint32_t)(r) << 16) | ((uint32_t)(g) << 8) | (uint32_t)(b)))
#define LUM(r, g, b) ((299 * (r) + 587 * (g) + 114 * (b)) / 1000)
#define CLAMP(v, lo, hi) ((v) < (lo) ? (lo) : (v) > (hi) ? (hi) : (v))
#define MIN(a, b) ((a) < (b) ? (a) : (b))
#define MAX(a, b) ((a) > (b) ? (a) : (b))

enum { MONO, SEPIA, NEGATIVE, TWOCOLOR, GRADATION, VARIETY, CHANNEL, POSTER };

/* Per-pixel effects; arg is v_head (VARIETY) or channels (CHANNEL). */
static void pointwise(JNIEnv *env, jintArray arr, jint w, jint h, int op, int arg)
{
    if (!arr || w <= 0 || h <= 0) return;
    if ((op == VARIETY && (arg < 0 || arg > 5)) || (op == CHANNEL && arg != 0 && arg != 1))
        return; /* unknown mode: pixels unchanged */
    jint *px = (*env)->GetIntArrayElements(env, arr, NULL);
    if (!px) return;
    for (size_t i = 0, n = (size_t)w * h; i < n; i++) {
        int r = CH(px[i], 0), g = CH(px[i], 1), b = CH(px[i], 2), y = LUM(r, g, b), t;
        switch (op) {
        case MONO:     r = g = b = y; break;
        case SEPIA:    r = y; g = y * 204 / 255; b = y * 153 / 255; break;
        case NEGATIVE: r = 255 - r; g = 255 - g; b = 255 - b; break;
        case TWOCOLOR: r = g = b = (y >= 128) ? 255 : 0; break;
        case GRADATION: /* navy (0,0,128) at Y=0 to yellow (255,255,0) at Y=255 */
            r = g = 255 * y / 255; b = 128 + (0 - 128) * y / 255; break;
        case VARIETY:
            if (arg < 3) { /* red/green/blue world */
                r = arg == 0 ? y : 0; g = arg == 1 ? y : 0; b = arg == 2 ? y : 0;
            } else if (!(arg == 3 ? (r > g && r > b) : arg == 4 ? (g > r && g > b) : (b > r && b > g))) {
                r = g = b = y; /* not the dominant colour: grey */
            }
            break;
        case CHANNEL:
            t = r;
            if (arg == 0) { r = g; g = b; b = t; } /* (R,G,B) -> (G,B,R) */
            else          { r = b; b = g; g = t; } /* (R,G,B) -> (B,R,G) */
            break;
        case POSTER:   r = r / 64 * 85; g = g / 64 * 85; b = b / 64 * 85; break;
        }
        px[i] = RGB(r, g, b);
    }
    (*env)->ReleaseIntArrayElements(env, arr, px, 0);
}

/* Fill squares of bs x bs with their per-channel mean (integer division by the clipped pixel
 * count). Odd rows of squares have their boundaries at x = shift + k*bs (0 <= shift < bs). */
static void blocks(JNIEnv *env, jintArray arr, jint w, jint h, int bs, int odd_shift)
{
    if (!arr || w <= 0 || h <= 0 || bs <= 0) return;
    jint *px = (*env)->GetIntArrayElements(env, arr, NULL);
    if (!px) return;
    for (int y0 = 0, y1; y0 < h; y0 = y1) {
        int off = ((y0 / bs) & 1) ? odd_shift : 0;
        y1 = (h - y0 > bs) ? y0 + bs : h;
        for (int x0 = 0, x1; x0 < w; x0 = x1) {
            x1 = (x0 == 0 && off > 0) ? MIN(off, w) : (w - x0 > bs) ? x0 + bs : w;
            int64_t s[3] = {0, 0, 0}, n = (int64_t)(x1 - x0) * (y1 - y0);
            for (int y = y0; y < y1; y++)
                for (int x = x0; x < x1; x++)
                    for (int c = 0; c < 3; c++) s[c] += CH(px[(size_t)y * w + x], c);
            jint v = RGB(s[0] / n, s[1] / n, s[2] / n);
            for (int y = y0; y < y1; y++)
                for (int x = x0; x < x1; x++) px[(size_t)y * w + x] = v;
        }
    }
    (*env)->ReleaseIntArrayElements(env, arr, px, 0);
}

/* NV21: w*h Y bytes, then interleaved V,U at half resolution (one pair per 2x2 block). */
FN(Yuv420toBitmap)(JNIEnv *env, jclass clazz, jintArray pixels, jbyteArray yuv, jint w, jint h)
{
    if (!pixels || !yuv) {
        jclass npe = (*env)->FindClass(env, "java/lang/NullPointerException");
        if (npe) (*env)->ThrowNew(env, npe, pixels ? "yuv is null" : "pixels is null");
        return;
    }
    if (w <= 0 || h <= 0) return;
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    jbyte *in = px ? (*env)->GetByteArrayElements(env, yuv, NULL) : NULL;
    if (!in) {
        if (px) (*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);
        return;
    }
    const unsigned char *yp = (const unsigned char *)in;
    for (int j = 0; j < h; j++) {
        const unsigned char *uv = yp + (size_t)w * h + (size_t)(j >> 1) * w;
        for (int i = 0; i < w; i++) {
            int y = MAX(0, yp[(size_t)j * w + i] - 16);
            int v = uv[i & ~1] - 128, u = uv[(i & ~1) + 1] - 128;
            int y1192 = 1192 * y;
            int r = y1192 + 1634 * v, g = y1192 - 833 * v - 400 * u, b = y1192 + 2066 * u;
            r = CLAMP(r, 0, 262143); g = CLAMP(g, 0, 262143); b = CLAMP(b, 0, 262143);
            px[(size_t)j * w + i] = (jint)(0xff000000u | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff));
        }
    }
    (*env)->ReleaseByteArrayElements(env, yuv, in, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
}

FN(block)(JNIEnv *env, jclass clazz, jintArray pixels, jint w, jint h, jint block_mode, jint block_size, jint skip1)
{
    int shift = (block_mode == 1 && block_size > 0) ? ((skip1 % block_size) + block_size) % block_size : 0;
    blocks(env, pixels, w, h, block_size, shift);
}

FN(mosaic)(JNIEnv *env, jclass clazz, jintArray pixels, jint w, jint h, jint mosaic_size)
{
    blocks(env, pixels, w, h, mosaic_size, 0);
}

/* Box blur over the (2r+1)^2 square clipped to the image, via per-channel summed-area tables
 * built from the original pixels: s[(y*W+x)*3+c] = sum of channel c over [0,x) x [0,y). */
FN(blur)(JNIEnv *env, jclass clazz, jintArray pixels, jint w, jint h, jint radius)
{
    if (!pixels || w <= 0 || h <= 0) return;
    int r = CLAMP(radius, 0, MAX(w, h));
    size_t W = (size_t)w + 1;
    int64_t *s = calloc(3 * W * ((size_t)h + 1), sizeof *s);
    if (!s) return;
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    if (!px) { free(s); return; }
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int64_t *d = s + ((y + 1) * W + x + 1) * 3, *up = d - 3 * W;
            for (int c = 0; c < 3; c++)
                d[c] = CH(px[(size_t)y * w + x], c) + d[c - 3] + up[c] - up[c - 3];
        }
    for (int y = 0; y < h; y++) {
        int y0 = MAX(0, y - r), y1 = MIN(h, y + r + 1);
        for (int x = 0; x < w; x++) {
            int x0 = MAX(0, x - r), x1 = MIN(w, x + r + 1);
            int64_t n = (int64_t)(x1 - x0) * (y1 - y0), v[3];
            for (int c = 0; c < 3; c++)
                v[c] = (s[(y1 * W + x1) * 3 + c] - s[(y0 * W + x1) * 3 + c]
                        - s[(y1 * W + x0) * 3 + c] + s[(y0 * W + x0) * 3 + c]) / n;
            px[(size_t)y * w + x] = RGB(v[0], v[1], v[2]);
        }
    }
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
    free(s);
}

/* d = c(x,y) - c(lower-right neighbour, clamped); threshold 0 -> |d|, else threshold + d. */
FN(edge)(JNIEnv *env, jclass clazz, jintArray pixels, jint w, jint h, jint threshold)
{
    if (!pixels || w <= 0 || h <= 0) return;
    size_t n = (size_t)w * h;
    jint *org = malloc(n * sizeof *org);
    if (!org) return;
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    if (!px) { free(org); return; }
    memcpy(org, px, n * sizeof *org);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            jint p = org[(size_t)y * w + x], q = org[(size_t)MIN(y + 1, h - 1) * w + MIN(x + 1, w - 1)];
            int v[3];
            for (int c = 0; c < 3; c++) {
                int d = CH(p, c) - CH(q, c);
                v[c] = threshold == 0 ? abs(d) : threshold + d;
                v[c] = CLAMP(v[c], 0, 255);
            }
            px[(size_t)y * w + x] = RGB(v[0], v[1], v[2]);
        }
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
    free(org);
}

FN(channel)(JNIEnv *env, jclass clazz, jintArray p, jint w, jint h, jint channels) { pointwise(env, p, w, h, CHANNEL, channels); }
FN(variety)(JNIEnv *env, jclass clazz, jintArray p, jint w, jint h, jint v_head) { pointwise(env, p, w, h, VARIETY, v_head); }
FN(gradation)(JNIEnv *env, jclass clazz, jintArray p, jint w, jint h) { pointwise(env, p, w, h, GRADATION, 0); }
FN(mono)(JNIEnv *env, jclass clazz, jintArray p, jint w, jint h) { pointwise(env, p, w, h, MONO, 0); }
FN(negative)(JNIEnv *env, jclass clazz, jintArray p, jint w, jint h) { pointwise(env, p, w, h, NEGATIVE, 0); }
FN(poster)(JNIEnv *env, jclass clazz, jintArray p, jint w, jint h) { pointwise(env, p, w, h, POSTER, 0); }
FN(sepia)(JNIEnv *env, jclass clazz, jintArray p, jint w, jint h) { pointwise(env, p, w, h, SEPIA, 0); }
FN(twocolor)(JNIEnv *env, jclass clazz, jintArray p, jint w, jint h) { pointwise(env, p, w, h, TWOCOLOR, 0); }
