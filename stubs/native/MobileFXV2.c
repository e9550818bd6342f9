// Stand-in for the device renderer library MobileFXV2 that hl.productor.fxlib.HLRenderThread
// loads: each native method succeeds and draws nothing. It remembers the pixel format it was
// created with, which queryValue(3) reports in bits per pixel.
#include <jni.h>

static int pixelBits = 0;

JNIEXPORT jint JNICALL Java_hl_productor_fxlib_HLRenderThread_createGraphicsRGBA8888(JNIEnv *env, jobject self) {
    pixelBits = 32;
    return 0;
}

JNIEXPORT jint JNICALL Java_hl_productor_fxlib_HLRenderThread_createGraphicsRGB565(JNIEnv *env, jobject self) {
    pixelBits = 16;
    return 0;
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_freeGraphics(JNIEnv *env, jobject self) {
    pixelBits = 0;
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_changeSurface(JNIEnv *env, jobject self, jobject surface) {
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_makeCurrent(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_beginOutput(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_endOutput(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_setMode(JNIEnv *env, jobject self, jint type) {
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_resize(JNIEnv *env, jobject self, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_setOutputBuffer(JNIEnv *env, jobject self, jobject buf) {
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_swapBuffers(JNIEnv *env, jobject self) {
}

JNIEXPORT jint JNICALL Java_hl_productor_fxlib_HLRenderThread_detectGraphicsPerformance(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL Java_hl_productor_fxlib_HLRenderThread_queryValue(JNIEnv *env, jclass cls, jint what) {
    return what == 3 ? pixelBits : 0;
}
