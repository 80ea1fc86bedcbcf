/* Stand-in for the native dpcore library (its maker's, not to be had): the two functions that
 * JetrawProcessor calls. prepareImage rounds each pixel down to a step that grows with the square
 * root of its value, so the shot noise is dropped and the signal stays. */
#include <jni.h>
#include <math.h>

static int ready = 0;

JNIEXPORT jint JNICALL Java_JetrawProcessor_dpcoreInit(JNIEnv *env, jobject self) {
   ready = 1;
   return 0;
}

JNIEXPORT jint JNICALL Java_JetrawProcessor_prepareImage(JNIEnv *env, jobject self,
      jshortArray pixels, jint size, jstring identifier, jfloat angle) {
   if (!ready) {
      return 1;
   }
   if (identifier == NULL || (*env)->GetStringLength(env, identifier) == 0) {
      return 2;
   }
   if (size < 0 || size > (*env)->GetArrayLength(env, pixels)) {
      return 3;
   }
   jshort *p = (*env)->GetShortArrayElements(env, pixels, NULL);
   for (jint i = 0; i < size; i++) {
      unsigned v = (unsigned short) p[i];
      unsigned step = (unsigned) sqrt(v) / 2;
      if (step < 1) {
         step = 1;
      }
      p[i] = (jshort) (v - v % step);
   }
   (*env)->ReleaseShortArrayElements(env, pixels, p, 0);
   return 0;
}
