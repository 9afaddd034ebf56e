/*
 * Stand-in for the native PdfViewerAPI engine, which is the maker's and can't be had here.
 *
 * Every native method of PdfDocument, PdfPage and PdfFileInputStream forwards its arguments to
 * the static method of the same name in com.obbetra.pdfviewer.PdfViewerAPI (stubs/java), which
 * does the work with Apache PDFBox, and returns what that returns. PdfFileInputStream's
 * createObject goes to createFileStream. When the Java class or method can't be found, the
 * pending exception is thrown to the caller.
 */
#include <jni.h>

static jclass api = NULL;

/* Looks up a static method of PdfViewerAPI; NULL with an exception pending when it fails. */
static jmethodID method(JNIEnv *env, const char *name, const char *signature)
{
	if (api == NULL) {
		jclass local = (*env)->FindClass(env, "com/obbetra/pdfviewer/PdfViewerAPI");
		if (local == NULL)
			return NULL;
		api = (jclass)(*env)->NewGlobalRef(env, local);
	}
	return (*env)->GetStaticMethodID(env, api, name, signature);
}

JNIEXPORT void JNICALL Java_com_obbetra_pdfviewer_PdfDocument_initialize(JNIEnv *env, jclass cls, jstring version)
{
	jmethodID m = method(env, "initialize", "(Ljava/lang/String;)V");
	if (m != NULL)
		(*env)->CallStaticVoidMethod(env, api, m, version);
}

JNIEXPORT jboolean JNICALL Java_com_obbetra_pdfviewer_PdfDocument_setLicenseKey(JNIEnv *env, jclass cls, jstring key)
{
	jmethodID m = method(env, "setLicenseKey", "(Ljava/lang/String;)Z");
	return m != NULL ? (*env)->CallStaticBooleanMethod(env, api, m, key) : 0;
}

JNIEXPORT jboolean JNICALL Java_com_obbetra_pdfviewer_PdfDocument_getLicenseIsValid(JNIEnv *env, jclass cls)
{
	jmethodID m = method(env, "getLicenseIsValid", "()Z");
	return m != NULL ? (*env)->CallStaticBooleanMethod(env, api, m) : 0;
}

JNIEXPORT jlong JNICALL Java_com_obbetra_pdfviewer_PdfDocument_createObject(JNIEnv *env, jobject self, jstring name, jstring pw)
{
	jmethodID m = method(env, "createObject", "(Ljava/lang/String;Ljava/lang/String;)J");
	return m != NULL ? (*env)->CallStaticLongMethod(env, api, m, name, pw) : 0;
}

JNIEXPORT jlong JNICALL Java_com_obbetra_pdfviewer_PdfDocument_createObject2(JNIEnv *env, jobject self, jbyteArray input, jstring pw)
{
	jmethodID m = method(env, "createObject2", "([BLjava/lang/String;)J");
	return m != NULL ? (*env)->CallStaticLongMethod(env, api, m, input, pw) : 0;
}

JNIEXPORT jlong JNICALL Java_com_obbetra_pdfviewer_PdfDocument_createObject3(JNIEnv *env, jobject self, jobject input, jstring pw)
{
	jmethodID m = method(env, "createObject3", "(Lcom/obbetra/Stream;Ljava/lang/String;)J");
	return m != NULL ? (*env)->CallStaticLongMethod(env, api, m, input, pw) : 0;
}

JNIEXPORT void JNICALL Java_com_obbetra_pdfviewer_PdfDocument_destroyObject(JNIEnv *env, jobject self, jlong handle)
{
	jmethodID m = method(env, "destroyObject", "(J)V");
	if (m != NULL)
		(*env)->CallStaticVoidMethod(env, api, m, handle);
}

JNIEXPORT jint JNICALL Java_com_obbetra_pdfviewer_PdfDocument_getErrorCode(JNIEnv *env, jobject self, jlong handle)
{
	jmethodID m = method(env, "getErrorCode", "(J)I");
	return m != NULL ? (*env)->CallStaticIntMethod(env, api, m, handle) : 0;
}

JNIEXPORT jint JNICALL Java_com_obbetra_pdfviewer_PdfDocument_getPageCount(JNIEnv *env, jobject self, jlong handle)
{
	jmethodID m = method(env, "getPageCount", "(J)I");
	return m != NULL ? (*env)->CallStaticIntMethod(env, api, m, handle) : 0;
}

JNIEXPORT jlong JNICALL Java_com_obbetra_pdfviewer_PdfDocument_getPage(JNIEnv *env, jobject self, jlong handle, jint i)
{
	jmethodID m = method(env, "getPage", "(JI)J");
	return m != NULL ? (*env)->CallStaticLongMethod(env, api, m, handle, i) : 0;
}

JNIEXPORT jobjectArray JNICALL Java_com_obbetra_pdfviewer_PdfDocument_getOutlines(JNIEnv *env, jobject self, jlong handle)
{
	jmethodID m = method(env, "getOutlines", "(J)[Lcom/obbetra/pdfviewer/PdfOutline;");
	return m != NULL ? (jobjectArray)(*env)->CallStaticObjectMethod(env, api, m, handle) : NULL;
}

JNIEXPORT jboolean JNICALL Java_com_obbetra_pdfviewer_PdfDocument_getTextMode(JNIEnv *env, jobject self, jlong handle)
{
	jmethodID m = method(env, "getTextMode", "(J)Z");
	return m != NULL ? (*env)->CallStaticBooleanMethod(env, api, m, handle) : 0;
}

JNIEXPORT void JNICALL Java_com_obbetra_pdfviewer_PdfDocument_setTextMode(JNIEnv *env, jobject self, jlong handle, jboolean on)
{
	jmethodID m = method(env, "setTextMode", "(JZ)V");
	if (m != NULL)
		(*env)->CallStaticVoidMethod(env, api, m, handle, on);
}

JNIEXPORT jboolean JNICALL Java_com_obbetra_pdfviewer_PdfPage_isEvaluation(JNIEnv *env, jobject self)
{
	jmethodID m = method(env, "isEvaluation", "()Z");
	return m != NULL ? (*env)->CallStaticBooleanMethod(env, api, m) : 0;
}

JNIEXPORT void JNICALL Java_com_obbetra_pdfviewer_PdfPage_destroyObject(JNIEnv *env, jobject self, jlong handle)
{
	jmethodID m = method(env, "destroyObject", "(J)V");
	if (m != NULL)
		(*env)->CallStaticVoidMethod(env, api, m, handle);
}

JNIEXPORT jboolean JNICALL Java_com_obbetra_pdfviewer_PdfPage_hasTransparency(JNIEnv *env, jobject self, jlong handle)
{
	jmethodID m = method(env, "hasTransparency", "(J)Z");
	return m != NULL ? (*env)->CallStaticBooleanMethod(env, api, m, handle) : 0;
}

JNIEXPORT jfloatArray JNICALL Java_com_obbetra_pdfviewer_PdfPage_getCropBox(JNIEnv *env, jobject self, jlong handle)
{
	jmethodID m = method(env, "getCropBox", "(J)[F");
	return m != NULL ? (jfloatArray)(*env)->CallStaticObjectMethod(env, api, m, handle) : NULL;
}

JNIEXPORT jint JNICALL Java_com_obbetra_pdfviewer_PdfPage_getRotate(JNIEnv *env, jobject self, jlong handle)
{
	jmethodID m = method(env, "getRotate", "(J)I");
	return m != NULL ? (*env)->CallStaticIntMethod(env, api, m, handle) : 0;
}

JNIEXPORT void JNICALL Java_com_obbetra_pdfviewer_PdfPage_reset(JNIEnv *env, jobject self, jlong handle)
{
	jmethodID m = method(env, "reset", "(J)V");
	if (m != NULL)
		(*env)->CallStaticVoidMethod(env, api, m, handle);
}

JNIEXPORT jobject JNICALL Java_com_obbetra_pdfviewer_PdfPage_getOperator(JNIEnv *env, jobject self, jlong handle)
{
	jmethodID m = method(env, "getOperator", "(J)Lcom/obbetra/pdfviewer/PdfOperator;");
	return m != NULL ? (jobject)(*env)->CallStaticObjectMethod(env, api, m, handle) : NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_obbetra_pdfviewer_PdfPage_getLinks(JNIEnv *env, jobject self, jlong handle)
{
	jmethodID m = method(env, "getLinks", "(J)[Lcom/obbetra/pdfviewer/PdfAnnotation;");
	return m != NULL ? (jobjectArray)(*env)->CallStaticObjectMethod(env, api, m, handle) : NULL;
}

JNIEXPORT jlong JNICALL Java_com_obbetra_pdfviewer_PdfFileInputStream_createObject(JNIEnv *env, jobject self, jstring path)
{
	jmethodID m = method(env, "createFileStream", "(Ljava/lang/String;)J");
	return m != NULL ? (*env)->CallStaticLongMethod(env, api, m, path) : 0;
}

JNIEXPORT void JNICALL Java_com_obbetra_pdfviewer_PdfFileInputStream_destroyObject(JNIEnv *env, jobject self, jlong handle)
{
	jmethodID m = method(env, "destroyObject", "(J)V");
	if (m != NULL)
		(*env)->CallStaticVoidMethod(env, api, m, handle);
}

JNIEXPORT jlong JNICALL Java_com_obbetra_pdfviewer_PdfFileInputStream_getLength(JNIEnv *env, jobject self, jlong handle)
{
	jmethodID m = method(env, "getLength", "(J)J");
	return m != NULL ? (*env)->CallStaticLongMethod(env, api, m, handle) : 0;
}

JNIEXPORT jlong JNICALL Java_com_obbetra_pdfviewer_PdfFileInputStream_setPosition(JNIEnv *env, jobject self, jlong handle, jlong pos)
{
	jmethodID m = method(env, "setPosition", "(JJ)J");
	return m != NULL ? (*env)->CallStaticLongMethod(env, api, m, handle, pos) : 0;
}

JNIEXPORT jint JNICALL Java_com_obbetra_pdfviewer_PdfFileInputStream_read(JNIEnv *env, jobject self, jlong handle, jbyteArray buf)
{
	jmethodID m = method(env, "read", "(J[B)I");
	return m != NULL ? (*env)->CallStaticIntMethod(env, api, m, handle, buf) : 0;
}
