/*
 * Stand-in for the native OpenGL ES renderer "icg" behind com.obvetor.framework.ICG; this machine
 * has no GL device. It keeps the renderer's bookkeeping: the view size, the live textures with
 * their ids, and the draw packets, which it walks by their length words. Nothing is drawn.
 */
#include <jni.h>
#include <stdlib.h>

static jint view_width, view_height;
static jint next_texture = 1;
static jint live_textures;
static long packets_drawn;

JNIEXPORT void JNICALL Java_com_obvetor_framework_ICG_nativeInitGL(JNIEnv *env, jobject self, jint w, jint h)
{
    view_width = w;
    view_height = h;
}

JNIEXPORT void JNICALL Java_com_obvetor_framework_ICG_nativeResize(JNIEnv *env, jobject self, jint w, jint h)
{
    view_width = w;
    view_height = h;
}

JNIEXPORT void JNICALL Java_com_obvetor_framework_ICG_deleteTex(JNIEnv *env, jobject self, jint id)
{
    if (id > 0 && live_textures > 0)
        live_textures--;
}

JNIEXPORT jint JNICALL Java_com_obvetor_framework_ICG_loadTexARGB(JNIEnv *env, jobject self, jintArray pix, jint w, jint h, jint filter)
{
    if (pix == NULL || (*env)->GetArrayLength(env, pix) < w * h)
        return 0;
    live_textures++;
    return next_texture++;
}

JNIEXPORT void JNICALL Java_com_obvetor_framework_ICG_nativeDraw(JNIEnv *env, jobject self, jintArray commands)
{
    jsize length = (*env)->GetArrayLength(env, commands);
    jint *words = (*env)->GetIntArrayElements(env, commands, NULL);
    jsize pos = 0;
    /* each packet starts with its own length, then its command id */
    while (pos < length && words[pos] > 0) {
        pos += words[pos];
        packets_drawn++;
    }
    (*env)->ReleaseIntArrayElements(env, commands, words, JNI_ABORT);
}
