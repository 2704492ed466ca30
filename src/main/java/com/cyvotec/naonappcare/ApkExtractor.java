package com.cyvotec.naonappcare;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressWarnings("unused")
public class ApkExtractor {

	public static final String TAG = ApkExtractor.class.getSimpleName();

	/**
	 * Api Key에서 SHA-256까지.
	 * 
	 * @param apkPath
	 * @param apiKey
	 *            Android Api Key
	 * @return SHA-256 (Base64)
	 * @throws Exception
	 */
	public static String extract(String apkPath, String apiKey) throws Exception {

		// 0. Manifest Hash 추출 (SHA1)
		byte[] mfHash = getManifestHash(apkPath);

		// 1. APK Hash 추출 (SHA1)
		byte[] apkHash = getApkHash(apkPath);

		// 2. Signing Certificate Fingerprint 추출 (SHA1)
		byte[] certFing = getCertFingerprint(apkPath);

		// 3. API Key Hash 추출 (SHA1)
		byte[] apiHash = toSHA1Bytes(apiKey.getBytes());

		// 결과 값 (SHA256 + Base64)
		String secHash = encryptHashToSHA256(mfHash, apkHash, certFing, apiHash);

		return secHash;
	}

	/**
	 * APK Hash 취득
	 * 
	 * @param apkPath
	 * @return
	 * @throws ApkExtractionException
	 */
	public static byte[] getApkHash(String apkPath) throws ApkExtractionException {
		byte[] apkBytes = null;
		try {
			apkBytes = new byte[1024];
			File file = new File(apkPath);
			MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
			FileInputStream fileInputStream = new FileInputStream(file);
			int length = 0;
			while ((length = fileInputStream.read(apkBytes, 0, 1024)) != -1) {
				messageDigest.update(apkBytes, 0, length);
			}
			fileInputStream.close();
			apkBytes = messageDigest.digest();
		} catch (Exception e) {
			e.printStackTrace();
			throw ApkExtractionException.newInstance(ApkExtractionException.ErrType.ReadFail, "getApkHash()", e);
		}
		return apkBytes;
	}

	/**
	 * APP Fingerprint 취득
	 * 
	 * @param apkPath
	 * @return Fingerprint Bytes
	 * @throws ApkExtractionException
	 */
	public static byte[] getCertFingerprint(String apkPath) throws ApkExtractionException {
		try {
			JarFile jarFile = new JarFile(apkPath);

			JarEntry certFile = jarFile.getJarEntry("AndroidManifest.xml");
			Certificate[] certificates = loadCertificates(jarFile, certFile);

			if (certificates == null || certificates.length == 0) {
				throw ApkExtractionException.newInstance(ApkExtractionException.ErrType.WrongCert, certFile.getName(), null);
			}

			return certToSHA1Bytes(certificates[0]);

		} catch (Exception e) {
			throw ApkExtractionException.newInstance(ApkExtractionException.ErrType.ReadFail, "getCertFingerprint()", e);
		}
	}

	/**
	 * Manifest Hash 취득
	 * 
	 * @param apkPath
	 * @return Manifest SHA1-Digest-Manifest (Bytes)
	 * @throws ApkExtractionException
	 */
	public static byte[] getManifestHash(String apkPath) throws ApkExtractionException {
		byte[] result = null;

		try {
			ZipFile zipFile = new ZipFile(apkPath);
			ZipEntry entry = zipFile.getEntry("META-INF/CERT.SF");
			Manifest mf = new Manifest(zipFile.getInputStream(entry));
			Attributes mainAttributes = mf.getMainAttributes();
			String hash = mainAttributes.getValue("SHA1-Digest-Manifest");
			zipFile.close();
			result = Base64.decode(hash.getBytes(), Base64.NO_CLOSE);
		} catch (Exception e) {
			throw ApkExtractionException.newInstance(ApkExtractionException.ErrType.ReadFail, "getManifestHash()", e);
		}

		return result;
	}

	/**
	 * byte 배열들을 하나의 SHA-256 Base64 String으로 반환한다.
	 * 
	 * @param args
	 * @return
	 * @throws ApkExtractionException
	 */
	public static String encryptHashToSHA256(byte[]... args) throws ApkExtractionException {
		String hash = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			for (int i = 0; i < args.length; i++) {
				digest.update(args[i]);
			}
			hash = Base64.encodeToString(digest.digest(), Base64.NO_CLOSE);
		} catch (Exception e) {
			e.printStackTrace();
			throw ApkExtractionException.newInstance(ApkExtractionException.ErrType.ReadFail, "encryptHashToSHA256()", e);
		}
		return hash;
	}

	/**
	 * JarFile에서 signing certificates을 읽음.
	 * 
	 * @param jarFile
	 * @param je
	 * @return
	 * @throws ApkExtractionException
	 */
	private static Certificate[] loadCertificates(JarFile jarFile, JarEntry je) throws ApkExtractionException {
		// We are required to read the jar file struct first.
		Certificate[] certEntries = null;

		if (je == null || jarFile == null) {
			return null;
		}

		Log.w(TAG, je.getName());

		try {
			byte[] readBuffer = new byte[1024];
			InputStream is = jarFile.getInputStream(je);

			try {
				MessageDigest digest = MessageDigest.getInstance("SHA1");
				int length = 0;
				while ((length = is.read(readBuffer, 0, 1024)) != -1) {
					digest.update(readBuffer, 0, length);
				}
				byte[] digestBytes = digest.digest();
				Log.w(TAG, Base64.encodeToString(digestBytes, Base64.NO_CLOSE));
				
			} catch (SecurityException e) {
				throw ApkExtractionException.newInstance(ApkExtractionException.ErrType.ForgeryAPK, je.getName(), e);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			is.close();
			certEntries = je.getCertificates();
		} catch (IOException e) {
			System.err.println("Exception reading " + je.getName() + " in " + jarFile.getName() + " " + e);
		}

		return certEntries;
	}

	/**
	 * Certificate을 SHA-1 바이트 배열로 변환한다.
	 * 
	 * @param cert
	 *            X509 Certificate
	 * @return SHA-1 digest
	 * @throws Exception
	 */
	public static byte[] certToSHA1Bytes(Certificate cert) throws Exception {
		byte[] signHash = cert.getEncoded();
		MessageDigest digest = MessageDigest.getInstance("SHA1");
		digest.update(signHash);
		return digest.digest();
	}

	/**
	 * byte array to SHA-1.
	 * 
	 * @param args byte array
	 * @return SHA-1 digest
	 * @throws Exception
	 */
	public static byte[] toSHA1Bytes(byte[] args) throws Exception {

		MessageDigest digest = MessageDigest.getInstance("SHA1");
		digest.update(args);
		return digest.digest();
	}

	/**
	 * Byte 배열을 Base64로 변환
	 * 
	 * @param bytes
	 * @return String
	 */
	public static String toBase64(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_CLOSE);
	}

	/**
	 * ApkExtractor에 대한 Exception.
	 */
	public static class ApkExtractionException extends Exception {

		private static final long serialVersionUID = 6796836839897143903L;
		private ErrType mError;

		protected static ApkExtractionException newInstance(ErrType type, String msg, Throwable cause) {
			msg = ErrType.toMessage(type) + " (" + msg + ")";
			ApkExtractionException e = null;
			if (cause == null) {
				e = new ApkExtractionException(msg);
			} else {
				e = new ApkExtractionException(msg, cause);
			}
			e.mError = type;
			return e;
		}

		private ApkExtractionException(String msg, Throwable cause) {
			super(msg, cause);
		}

		private ApkExtractionException(String msg) {
			super(msg);
		}

		public ErrType getError() {
			return mError;
		}

		/**
		 * 에러 타입 정의.
		 */
		public enum ErrType {
			WrongAPKFormat("Wrong APK file format."), 
			ReadFail("APK file read failed."), 
			WrongCert("Wrong certificate. Certificate verified failed."), 
			ForgeryAPK("Wrong certificate. This package is suspected with forgery apk."),
			NotSigningAPK("Not Signing APK. This package need signing."),
			NotFound("File not Found");

			private String message;

			private ErrType(String msg) {
				this.message = msg;
			}

			protected static String toMessage(ErrType t) {
				return t.message;
			}
		}
	}
}
