/*
 * native-lib: the average heart rate behind MainActivity's and BxyFragment's stringFromJNI.
 * The samples are the second byte of each GLEAD recorder frame (0-255), 128 frames a second:
 * Ecg12Activity and BxyFragment draw them at 128 Hz (setDataHz(128)), a 2048-character block of
 * 128 frames being about one second. R peaks are found on the slope of the baseline-free series
 * and the rate is 60 over the mean R-R interval. A series with fewer than two beats gives 0,
 * which the callers leave unshown (they show 1 to 199 only).
 */
#include <jni.h>
#include <stdlib.h>
#include <math.h>

#define SAMPLE_RATE 128
#define REFRACTORY (SAMPLE_RATE / 4)   /* 250 ms: no second beat closer than 240 bpm */

static float heart_rate(const jint *x, int n) {
    if (n < SAMPLE_RATE) return 0;
    int win = SAMPLE_RATE / 8;          /* 125 ms moving-window integration */
    double *e = malloc(sizeof(double) * n);
    double max = 0, sum = 0;
    for (int i = 0; i < n; i++) {
        /* five-point derivative, squared: steep QRS slopes stand out over P and T waves */
        double d = 0;
        if (i >= 2 && i < n - 2) d = (2.0 * x[i + 2] + x[i + 1] - x[i - 1] - 2.0 * x[i - 2]) / 8.0;
        sum += d * d;
        if (i >= win) {
            double old = 0;
            int j = i - win;
            if (j >= 2 && j < n - 2) old = (2.0 * x[j + 2] + x[j + 1] - x[j - 1] - 2.0 * x[j - 2]) / 8.0;
            sum -= old * old;
        }
        e[i] = sum / win;
        if (e[i] > max) max = e[i];
    }
    if (max < 1.0) { free(e); return 0; }  /* a flat line */
    double threshold = max * 0.3;
    int beats = 0, first = -1, last = -1, i = 0;
    while (i < n) {
        if (e[i] > threshold) {
            int peak = i;
            while (i < n && e[i] > threshold) { if (e[i] > e[peak]) peak = i; i++; }
            if (last < 0 || peak - last >= REFRACTORY) {
                if (first < 0) first = peak;
                last = peak;
                beats++;
            }
        } else {
            i++;
        }
    }
    free(e);
    if (beats < 2) return 0;
    return 60.0f * SAMPLE_RATE * (beats - 1) / (float) (last - first);
}

static jfloat rate_of(JNIEnv *env, jintArray data, jint len) {
    jsize size = (*env)->GetArrayLength(env, data);
    if (len > size) len = size;
    jint *x = (*env)->GetIntArrayElements(env, data, NULL);
    float rate = heart_rate(x, len);
    (*env)->ReleaseIntArrayElements(env, data, x, JNI_ABORT);
    return rate;
}

JNIEXPORT jfloat JNICALL
Java_com_selbelor_heartbeat_MainActivity_stringFromJNI(JNIEnv *env, jobject thiz, jintArray data, jint len) {
    return rate_of(env, data, len);
}

JNIEXPORT jfloat JNICALL
Java_com_selbelor_heartbeat_ui_fragment_main_BxyFragment_stringFromJNI(JNIEnv *env, jobject thiz, jintArray data, jint len) {
    return rate_of(env, data, len);
}
