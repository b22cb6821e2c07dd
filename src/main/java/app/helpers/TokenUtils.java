package app.helpers;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs an action for the Action-Token header.
 */
public class TokenUtils {

    /**
     * HMAC-SHA256, keyed by the salt, of the action, the device id and the signed values, one a
     * line; hex-encoded.
     */
    public static String generateActionToken(String salt, String action, String deviceId, String parsedData) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(salt.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String message = action + "\n" + (deviceId != null ? deviceId : "") + "\n" + (parsedData != null ? parsedData : "");
            StringBuilder token = new StringBuilder();
            for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
