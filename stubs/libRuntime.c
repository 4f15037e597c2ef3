/*
 * Stand-in for libRuntime, the native toy-language VM with its OpenGL ES renderer, which is not
 * rebuilt here. It holds only the JNI functions that CToyVM declares: each returns true and, but
 * Redraw (called every frame), writes one line to stderr naming the call and its arguments, so a
 * run shows what reached the VM. It interprets no program and draws nothing.
 */
#include <jni.h>
#include <stdio.h>

static void PrintString(JNIEnv *env, const char *name, jstring s)
{
    const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    fprintf(stderr, "libRuntime: %s(\"%s\")\n", name, chars ? chars : "");
    if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
    fflush(stderr);
}

static jboolean PrintPoint(const char *name, jfloat x, jfloat y)
{
    fprintf(stderr, "libRuntime: %s(%g, %g)\n", name, x, y);
    fflush(stderr);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_NormeDex_Runtime_CToyVM_SetCallbackResult(JNIEnv *env, jclass cls, jstring result)
{
    PrintString(env, "SetCallbackResult", result);
}

JNIEXPORT jboolean JNICALL Java_com_NormeDex_Runtime_CToyVM_OnMouseUp(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    return PrintPoint("OnMouseUp", x, y);
}

JNIEXPORT jboolean JNICALL Java_com_NormeDex_Runtime_CToyVM_OnMouseDown(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    return PrintPoint("OnMouseDown", x, y);
}

JNIEXPORT jboolean JNICALL Java_com_NormeDex_Runtime_CToyVM_OnMouseDrag(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    return PrintPoint("OnMouseDrag", x, y);
}

JNIEXPORT jboolean JNICALL Java_com_NormeDex_Runtime_CToyVM_OnMouseMove(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    return PrintPoint("OnMouseMove", x, y);
}

JNIEXPORT jboolean JNICALL Java_com_NormeDex_Runtime_CToyVM_OnKeyboard(JNIEnv *env, jclass cls, jstring chars)
{
    PrintString(env, "OnKeyboard", chars);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_NormeDex_Runtime_CToyVM_Redraw(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_NormeDex_Runtime_CToyVM_SetSize(JNIEnv *env, jclass cls, jint width, jint height)
{
    fprintf(stderr, "libRuntime: SetSize(%d, %d)\n", width, height);
    fflush(stderr);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_NormeDex_Runtime_CToyVM_RunProgram(JNIEnv *env, jclass cls, jint width, jint height,
                                                                    jint maxwidth, jint maxheight)
{
    fprintf(stderr, "libRuntime: RunProgram(%d, %d, %d, %d)\n", width, height, maxwidth, maxheight);
    fflush(stderr);
    return JNI_TRUE;
}
