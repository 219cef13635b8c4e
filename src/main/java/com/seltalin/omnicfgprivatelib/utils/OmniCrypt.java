/*
 * Encrypts a byte payload into a Base64 string with DESede. Four bytes of an MD5 digest, taken
 * over the payload plus the static phase bytes, are appended to the payload before encryption. The
 * 24-byte cipher key is expanded from a 4-byte key by extendKey with swapByte. phase is static, so
 * setPhase changes the result for every caller.
 */
package com.seltalin.omnicfgprivatelib.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class OmniCrypt {
    private static final int KEY_BYTE_NUM = 4;
    private static final String CIPHER_TRANSFORM = "DESede";
    private static byte[] phase = {'E', 'X', 'A', 'M', 'P', 'L', 'E' };

    private static OmniCrypt instance = null;
    public static OmniCrypt getInstance() {
        if (instance == null) {
            instance = new OmniCrypt();
        }
        return instance;
    }

    /**
     * Returns a four-byte copy of src with positions i and j exchanged; every caller here passes a
     * four-byte array.
     */
    private byte[] swapByte(byte[] src, int i, int j) {
        byte[] dest = { 1, 2, 3, 4 };
        for (int count = 0; count < src.length; count++){
            dest[count] = src[count];
        }
        
        dest[i] = src[j];
        dest[j] = src[i];
        
        return dest;
    }
    
    /**
     * Writes six 4-byte arrays, 24 bytes in all, alternating swaps of positions 2,3 and 1,3. For
     * key abcd the output is abcd abdc acdb acbd adbc adcb, every ordering that keeps the first
     * byte in place.
     */
    private byte[] extendKey(byte[] key) throws Exception {
        ByteArrayOutputStream outbuf = new ByteArrayOutputStream();
        
        outbuf.reset();
        outbuf.write(key);

        byte[] tmp1 = swapByte(key, 2, 3);
        
        outbuf.write(tmp1);

        byte[] tmp2 = swapByte(tmp1, 1, 3);
                
        outbuf.write(tmp2);

        tmp1 = swapByte(tmp2, 2, 3);
        
        outbuf.write(tmp1);

        tmp2 = swapByte(tmp1, 1, 3);
        
        outbuf.write(tmp2);

        tmp1 = swapByte(tmp2, 2, 3);
        
        outbuf.write(tmp1);

        return outbuf.toByteArray();
    }
    
    /**
     * Returns null when key is not exactly four bytes or when any step throws, so callers must
     * check for null.
     */
    public String getCipherText(byte[] plaintext, byte[] key) {
        if (key.length != KEY_BYTE_NUM) {
            return null;
        }
        
        String ciphertext = null;
        
        try {
            ByteArrayOutputStream outbuf = new ByteArrayOutputStream();
            MessageDigest hashMachine = MessageDigest.getInstance("MD5");
            
            outbuf.reset();
            outbuf.write(plaintext);
            outbuf.write(phase);
            byte[] hashText = outbuf.toByteArray();
            
            hashMachine.update(hashText);
            byte[] hashcode = hashMachine.digest();
            
            // The buffer is reused for the cipher input: the payload followed by MD5 bytes 4 to 7,
            // so a 10-byte payload becomes 14 bytes before encryption.
            outbuf.reset();
            outbuf.write(plaintext);
            outbuf.write(hashcode, 4, 4);
            byte[] tmp = outbuf.toByteArray();
            
            byte[] desKeyByte = extendKey(key);

            SecretKey desKey = new SecretKeySpec(desKeyByte, CIPHER_TRANSFORM);

            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORM);
            
            cipher.init(Cipher.ENCRYPT_MODE, desKey);

            byte[] enc = cipher.doFinal(tmp);

            ciphertext = Base64.encodeToString(enc, Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
       
        return ciphertext;
    }
    
    /**
     * A null argument is ignored and the previous suffix stays.
     */
    public void setPhase(byte[] phase) {
        if (phase != null) {
            this.phase = phase;
        }
    }
    
    public byte[] getPhase() {
        return phase;
    }
}
