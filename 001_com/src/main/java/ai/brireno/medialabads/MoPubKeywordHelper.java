/*
 * Builds and checks the comma-separated key:value keyword strings used for MoPub targeting.
 * buildBaseKeywords starts from the ad unit id plus map entries, buildUserDataKeywords covers
 * gender and age, and the two append methods extend an existing string with Amazon and ANA bid
 * targeting. Every result passes through isValid, which rejects "=" or "&" and any piece that is
 * not key:value, and reports failures to EventTracker2. On failure the builders return "" and the
 * append methods return their input unchanged. getJsonObjectFromKeywords turns such a string back
 * into a JSONObject.
 */
package ai.brireno.medialabads;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.amazon.device.ads.DTBAdResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoPubKeywordHelper {
    /**
     * Because of &&, the format check runs only when the character check passes, so a string with
     * "=" is reported only as invalid characters.
     */
    private boolean isValid(final String keywords) {
        return validateCharacters(keywords) && validateFormatting(keywords);
    }

    /**
     * 1. Building keywords as a comma-separated list of key:value pairs.
     * 2. Validating
     *  - Keywords cannot contain the characters = (equals) and & (ampersand).
     *  - Verify keywords is formatted as a comma-separated list of strings.
     */
    String buildBaseKeywords(final String adUnitId, final Map<String, String> parameters) {
        // ad_unit_id:{adUnitId}
        final StringBuilder builder = new StringBuilder();
        // For example, id "123" with {"a":"1"} gives "ad_unit_id:123,a:1". Extra pairs follow the
        // map's iteration order.
        builder.append("ad_unit_id");
        builder.append(":");
        builder.append(adUnitId);

        if (parameters != null) {
            for (final String key : parameters.keySet()) {
                builder.append(",");
                builder.append(key);
                builder.append(":");
                // A null value appends "null". A value containing ":" or "," makes its piece
                // malformed, so the whole string becomes "".
                builder.append(parameters.get(key));
            }
        }

        final String keywords = builder.toString();
        if (isValid(keywords)) {
            AdLogger.debug("MoPubKeywordHelper", "Base targeting keywords: " + keywords);
            return keywords;
        } else {
            Log.e("MoPubKeywordHelper", "Invalid base keywords: " + keywords);
            return "";
        }
    }

    /**
     * Appends the Amazon ad response's MoPub keywords to the given keywords.
     */
    String appendApsTargeting(String keywords, final DTBAdResponse adResponse) {
        // A null response returns the keywords unchanged, possibly null.
        if (adResponse != null) {
            String hb_mp_keywords;
            // The comma is added only when something comes before it. "a:1" plus response "b:2"
            // gives "a:1,b:2", while null or "" gives just "b:2".
            if (TextUtils.isEmpty(keywords)) {
                hb_mp_keywords = adResponse.getMoPubKeywords();
            } else {
                hb_mp_keywords = "," + adResponse.getMoPubKeywords();
            }

            if (keywords != null) {
                hb_mp_keywords = keywords + hb_mp_keywords;
            }

            if (isValid(hb_mp_keywords)) {
                AdLogger.debug("MoPubKeywordHelper", "appendApsTargetingToKeywords: " + hb_mp_keywords);
                return hb_mp_keywords;
            } else {
                Log.e("MoPubKeywordHelper", "Invalid keywords: " + hb_mp_keywords);
            }
        }
        return keywords;
    }

    /**
     * Building keywords for m_age and m_gender.
     */
    String buildUserDataKeywords(final UserData userData) {
        final StringBuilder sb = new StringBuilder();
        if (userData != null) {
            // Only MALE and FEMALE write m_gender; any other value adds nothing.
            if (userData.getGender() != null) {
                switch (userData.getGender()) {
                    case MALE:
                        sb.append("m_gender");
                        sb.append(":");
                        sb.append("m");
                        break;
                    case FEMALE:
                        sb.append("m_gender");
                        sb.append(":");
                        sb.append("f");
                        break;
                }
            }

            // Age is written only when positive. A female of 30 gives "m_gender:f,m_age:30", and
            // age 0 with no gender gives "".
            if (userData.getAge() > 0) {
                // The comma is added only when a gender was already written.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append("m_age");
                sb.append(":");
                sb.append(userData.getAge());
            }

            String keywords = sb.toString();
            if (isValid(keywords)) {
                AdLogger.debug("MoPubKeywordHelper", "User data keywords: " + keywords);
            } else {
                Log.e("MoPubKeywordHelper", "Invalid user data keywords: " + keywords);
                keywords = "";
            }
            return keywords;
        }

        return "";
    }

    /**
     * Building keywords for w_ana_bid_id and every targeting value of the bid.
     */
    String appendAnaTargeting(String keywords, final AnaBid bid) {
        if (bid != null) {
            final StringBuilder sb = new StringBuilder();
            // The leading comma is added only when there are keywords to follow.
            if (!TextUtils.isEmpty(keywords)) {
                sb.append(",");
            }

            sb.append("w_ana_bid_id");
            sb.append(":");
            sb.append(bid.getId());

            // The bid id comes first, then each targeting entry. Keywords "a:1", bid id "b7" and
            // targeting {t:x} give "a:1,w_ana_bid_id:b7,t:x".
            for (final String key : bid.getTargeting().keySet()) {
                String value = bid.getTargeting().get(key).getAsString();
                sb.append(",");
                sb.append(key);
                sb.append(":");
                sb.append(value);
            }

            String hb_mp_keywords = sb.toString();
            // With null keywords the result starts at w_ana_bid_id.
            if (keywords != null) {
                hb_mp_keywords = keywords + hb_mp_keywords;
            }

            if (isValid(hb_mp_keywords)) {
                AdLogger.debug("MoPubKeywordHelper", "appendAnaTargetingToKeywords: " + hb_mp_keywords);
                return hb_mp_keywords;
            } else {
                Log.e("MoPubKeywordHelper", "Invalid keywords: " + hb_mp_keywords);
                // On failure the original keywords are kept, so bid targeting is dropped as a
                // whole.
                return keywords;
            }
        }
        return keywords;
    }

    /**
     * Converts key:value keywords into a JSONObject.
     */
    JSONObject getJsonObjectFromKeywords(final String keywords) {
        final JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(keywords)) {
            // Pieces that do not split into exactly two fields are skipped, so "a:1,b,c:2:3" gives
            // {"a":"1"}. A repeated key keeps its last value, and all values are stored as
            // strings.
            final String[] pairs = keywords.split(",");
            for (final String pair : pairs) {
                final String[] fields = pair.split(":");
                if (fields.length != 2) {
                    continue;
                }

                try {
                    jsonObject.put(fields[0], fields[1]);
                } catch (final JSONException e) {
                    AdLogger.warn("MoPubKeywordHelper", "getJsonObjectFromKeywords ex: " + e.toString());
                }
            }
        }

        return jsonObject;
    }

    /**
     * Keywords cannot contain the characters = (equals) and & (ampersand).
     */
    private boolean validateCharacters(final String keywords) {
        boolean isValid = true;
        // Null counts as valid. Both characters are checked, so both warnings can be logged.
        if (keywords != null) {
            if (keywords.contains("=")) {
                AdLogger.warn("MoPubKeywordHelper", "validateCharactersInKeywords - contains '='");
                isValid = false;
            }

            if (keywords.contains("&")) {
                AdLogger.warn("MoPubKeywordHelper", "validateCharactersInKeywords - contains '&'");
                isValid = false;
            }
        }

        // The rejected string is sent with the event under "keywords".
        if (!isValid) {
            final JSONObject json = new JSONObject();
            try {
                json.put("keywords", keywords);
            } catch (final JSONException e) {
                AdLogger.warn("MoPubKeywordHelper", "validateCharactersInKeywords ex: " + e.toString());
            }
            EventTracker2.getInstance().trackEvent("MoPub Keywords Invalid Chars", new Pair<>("extra_json", json));
        }
        return isValid;
    }

    /**
     * Verify keywords is formatted as a comma-separated list of strings
     */
    private boolean validateFormatting(final String keywords) {
        if (keywords != null) {
            // split drops trailing empty strings, so "a:1," becomes ["a:1"]. "a:" becomes ["a"]
            // and is malformed, while ":1" gives two fields and passes.
            final String[] pairs = keywords.split(",");
            for (final String pair : pairs) {
                final String[] fields = pair.split(":");
                // Empty pieces and exact key:value pairs pass. "a:1,,b:2" is valid, while "a:1,b"
                // and "a:1:2" fail at the first bad piece.
                if (fields.length == 0 || fields.length == 2
                        || (fields.length == 1 && fields[0].length() == 0)) {
                    continue;
                }

                // malformed
                AdLogger.warn("MoPubKeywordHelper", "validateKeywordsFormatting - malformed");
                final JSONObject json = new JSONObject();
                try {
                    json.put("keywords", keywords);
                } catch (final JSONException e) {
                    AdLogger.warn("MoPubKeywordHelper", "validateKeywordsFormatting ex: " + e.toString());
                }
                EventTracker2.getInstance().trackEvent("MoPub Keywords Malformed", new Pair<>("extra_json", json));

                return false;
            }
        }
        return true;
    }
}
