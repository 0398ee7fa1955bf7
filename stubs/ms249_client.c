/*
 * Stand-in for the native ms249 digest library (libms249_client) that ts.client.ms249_java_client loads;
 * neither the library nor its algorithm can be had here. It keeps the digest context between calls
 * (one per thread) and computes SHA-512, which has the same 64-byte length, with OpenSSL's libcrypto.
 */
#include <jni.h>
#include <openssl/evp.h>

static __thread EVP_MD_CTX *context;

JNIEXPORT jbyteArray JNICALL Java_ts_client_ms249_1java_1client_createContext(JNIEnv *env, jobject self, jbyteArray hash)
{
	if (context == NULL)
		context = EVP_MD_CTX_new();
	EVP_DigestInit_ex(context, EVP_sha512(), NULL);
	return hash;
}

JNIEXPORT jbyteArray JNICALL Java_ts_client_ms249_1java_1client_update(JNIEnv *env, jobject self, jbyteArray msg, jlong conlen, jbyteArray hash)
{
	if (conlen < 0 || conlen > (*env)->GetArrayLength(env, msg))
		return NULL;
	jbyte *bytes = (*env)->GetByteArrayElements(env, msg, NULL);
	EVP_DigestUpdate(context, bytes, (size_t)conlen);
	(*env)->ReleaseByteArrayElements(env, msg, bytes, JNI_ABORT);
	return hash;
}

JNIEXPORT jbyteArray JNICALL Java_ts_client_ms249_1java_1client_dofinal(JNIEnv *env, jobject self, jbyteArray hash)
{
	unsigned char digest[EVP_MAX_MD_SIZE];
	unsigned int length;
	EVP_DigestFinal_ex(context, digest, &length);
	(*env)->SetByteArrayRegion(env, hash, 0, length, (jbyte *)digest);
	return hash;
}

JNIEXPORT jbyteArray JNICALL Java_ts_client_ms249_1java_1client_dofinal1(JNIEnv *env, jobject self, jbyteArray msg, jlong conlen, jbyteArray hash)
{
	if (Java_ts_client_ms249_1java_1client_update(env, self, msg, conlen, hash) == NULL)
		return NULL;
	return Java_ts_client_ms249_1java_1client_dofinal(env, self, hash);
}
