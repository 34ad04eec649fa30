/*
 * Computes a file's MD5 as a lowercase hex string of 32 characters, reading the file in 2048-byte
 * chunks so memory use stays fixed whatever the file size. try-with-resources closes the stream
 * even when reading fails, and both IO and missing-algorithm errors reach the caller.
 */
package com.example.msi.platformforup.updater;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public class Md5Verifier {


    public static String convertFileToMd5(File file)  throws IOException, NoSuchAlgorithmException {

        String MD5;
        try (InputStream inputStream = new FileInputStream(file)) {
            MD5 = getMd5Digest(inputStream, 2048);
        }
        System.out.println("MD5 Digest:" + MD5);

        return MD5;

    }


    private static String getMd5Digest(InputStream is, int bufferLen)
            throws NoSuchAlgorithmException, IOException {
        byte[] tmpByteArray = new byte[bufferLen];

        MessageDigest md5Digest = MessageDigest.getInstance("MD5");
        int numRead;
        md5Digest.reset();
        while ((numRead = is.read(tmpByteArray)) != -1) {
            if (numRead >= 0) {
                md5Digest.update(tmpByteArray, 0, numRead);
            }
        }

        return new String(Hex.encodeHex(md5Digest.digest()));
    }


}
