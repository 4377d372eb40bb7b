/*
 * Stand-in for the game's C++ engine side: the four natives the Java bridge calls.
 * Each reads the iDSManager static fields it is about and prints, through Java's
 * System.out, what the game received.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *text) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
        (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, text));
}

static jclass manager(JNIEnv *env) {
    return (*env)->FindClass(env, "com/solmera/fishtycoonLeDou/iDSManager");
}

static int intField(JNIEnv *env, const char *name) {
    jclass cls = manager(env);
    return (*env)->GetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, name, "I"));
}

static void stringField(JNIEnv *env, const char *name, char *buf, size_t size) {
    jclass cls = manager(env);
    jstring value = (jstring) (*env)->GetStaticObjectField(env, cls,
        (*env)->GetStaticFieldID(env, cls, name, "Ljava/lang/String;"));
    buf[0] = 0;
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(buf, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

JNIEXPORT void JNICALL Java_com_solmera_fishtycoonLeDou_iDSManager_TransferNeedShowMoreGameInfoToGame(JNIEnv *env, jclass cls) {
    char text[64];
    snprintf(text, sizeof text, "game: needShowMoreGameBtnInfo=%d", intField(env, "needShowMoreGameBtnInfo"));
    say(env, text);
}

JNIEXPORT void JNICALL Java_com_solmera_fishtycoonLeDou_iDSManager_TransferPayLimitInfoToGame(JNIEnv *env, jclass cls) {
    char text[64];
    snprintf(text, sizeof text, "game: canBuyByPayLimit=%d", intField(env, "canBuyByPayLimit"));
    say(env, text);
}

JNIEXPORT void JNICALL Java_com_solmera_fishtycoonLeDou_FishTycoon_TransferPaymentInfoToGame(JNIEnv *env, jclass cls) {
    char product[128], message[256], text[512];
    stringField(env, "currentPayProductId", product, sizeof product);
    stringField(env, "currentPayErrorMsg", message, sizeof message);
    snprintf(text, sizeof text, "game: payment product=%s state=%d message=%s",
             product, intField(env, "currentPayState"), message);
    say(env, text);
}

JNIEXPORT void JNICALL Java_com_solmera_fishtycoonLeDou_FishTycoon_OnPayComplete(JNIEnv *env, jclass cls) {
    say(env, "game: pay complete");
}
