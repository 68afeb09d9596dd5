/*
 * An exception that carries a Reason value and an integer code. Its message joins the reason's
 * short name with either the reason's own description or a message from the caller. The code stays
 * 0 unless the int constructor sets it.
 */
package ai.brireno.medialabauth;

public class AuthException extends Exception {
    private int code;
    private Reason reason;

    AuthException(Reason reason) {
        super(reason.name + ": " + reason.description);
        this.code = 0;
        this.reason = reason;
    }

    AuthException(Reason reason, String message) {
        super(reason.name + ": " + message);
        this.code = 0;
        this.reason = reason;
    }

    AuthException(Reason reason, int code) {
        // For example, NONCE_FAIL with code 404 gives the message "nonceGet: Error getting nonce|
        // code: 404".
        super(reason.name + ": " + reason.description + "| code: " + code);
        this.code = 0;
        this.code = code;
        this.reason = reason;
    }

    String describe() {
        // With the first constructor and NONCE_EMPTY, this yields "Code: 0, Message: emptyNonce:
        // Empty Nonce".
        return "Code: " + code + ", Message: " + getMessage();
    }

    public int getCode() {
        return code;
    }

    public Reason getReason() {
        return reason;
    }

    /**
     * Enum with reasons (and descriptions) for an AuthException
     */
    public enum Reason 
    {
        NEW_USER_FAILED("newUser", "Error getting new user"),
        NEW_USER_POST_FAILED("newUserPost", "Error posting new user"),
        UPDATE_USER_POST_FAILED("updateUserPost", "Error updating user"),
        NEW_USER_NULL("newUserNull", "UID response is null"),
        AUTHENTICATE_FAIL("authenticateUser", "Error while posting authentication"),
        NONCE_FAIL("nonceGet", "Error getting nonce"),
        NONCE_EMPTY("emptyNonce", "Empty Nonce"),
        VERIFY_KEY_FAIL("keyVerify" , "Failed to verify signature using public key"),
        UPDATE_SETTINGS_ERROR("updateSettingsError", "Error updating user settings"),
        REGENEREATE_KEY_FAIL("keyRegen", "Failed to regenerate keys"),
        NETWORK_ERROR("networkError", "Network Error"),
        UNHANDLED("unhandled", "Unhandled auth exception");

        private String description;
        /**
         * A short identifier used as the message prefix. It is separate from the constant's
         * name(), so getName returns values like "keyVerify", not "VERIFY_KEY_FAIL".
         */
        private String name;

        Reason(String name, String description) {
            this.description = description;
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
