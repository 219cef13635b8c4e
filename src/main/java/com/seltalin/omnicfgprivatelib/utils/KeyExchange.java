package com.seltalin.omnicfgprivatelib.utils;

import com.seltalin.omnicfgprivatelib.system.DebugMessage;

import java.security.SecureRandom;

/**
 * Diffie-Hellman style exchange over a 31-bit modulus. The shared instance is created lazily on
 * first use.
 */
class KeyExchange {

    private static final int MODULUS = 1958946343;
    private static final int GENERATOR = 1684204733;

    private int appRpk;

    private static KeyExchange instance = null;
    public static KeyExchange getInstance() {
        if (instance == null) {
            instance = new KeyExchange();
        }
        return instance;
    }

    public KeyExchange(){
    }

    /**
     * Picks a new random private exponent in [1, MODULUS - 2].
     */
    public void resetRandnum() {
        appRpk = new SecureRandom().nextInt(MODULUS - 2) + 1;
    }

    /**
     * base ^ power mod modulus
     *
     * @return the result number.
     */
    private int powAndMod(int base, int power) {
        // Recursion stops only at power 1. A power of 0 never terminates, so resetRandnum must run
        // before createNonce or generateKey.
        if (power == 1) {
            return base % MODULUS;
        } else if ((power & 1) == 0) {
            // Both factors are below MODULUS, which is under 2^31, so the product fits in a long.
            long num = powAndMod(base, power / 2);
            return (int) (num * num % MODULUS);
        } else {
            long num = powAndMod(base, (power - 1) / 2);
            num = num * num % MODULUS;
            // base is not reduced first, but base * num is still below 2^62 because both are under
            // 2^31.
            return (int) (base * num % MODULUS);
        }
    }

    /**
     * nonce = GENERATOR ^ appRpk mod MODULUS
     *
     * @return the nonce as 8 hex digits.
     */
    public String createNonce() {
        int nonce = powAndMod(GENERATOR, appRpk);
        return String.format("%08x", nonce);
    }

    /**
     * key = nonce ^ appRpk mod MODULUS
     *
     * @param nonce the other side's nonce.
     * @return The 4 bytes key.
     */
    public byte[] generateKey(int nonce) {
        int key = powAndMod(nonce, appRpk);
        DebugMessage.getInstance().debug("key = " + String.format("%08x", key), 1);
        // The key becomes 4 bytes, most significant first. For example, 0x0012abcd gives {0x00,
        // 0x12, 0xab, 0xcd}.
        return hexStringToByteArray(String.format("%08x", key));
    }

    private byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < data.length; i++) {
            int index = i * 2;
            int v = Integer.parseInt(s.substring(index, index + 2), 16);
            data[i] = (byte) v;
        }
        return data;
    }
}
