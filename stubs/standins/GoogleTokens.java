package standins;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google's OAuth token service: the access tokens that the GoogleAuthUtil stand-in
 * has handed out, each for one account, until they are invalidated. The Google server stand-ins
 * take a request's bearer token to the account it was issued for.
 */
public final class GoogleTokens {

    private static final Map<String, String> accountsByToken = new ConcurrentHashMap<>();
    private static final Map<String, String> tokensByAccount = new ConcurrentHashMap<>();

    private GoogleTokens() {
    }

    public static synchronized String tokenFor(String accountName) {
        String token = tokensByAccount.get(accountName);
        if (token == null) {
            token = "ya29." + UUID.randomUUID();
            tokensByAccount.put(accountName, token);
            accountsByToken.put(token, accountName);
        }
        return token;
    }

    public static synchronized void invalidate(String token) {
        String accountName = token == null ? null : accountsByToken.remove(token);
        if (accountName != null) {
            tokensByAccount.remove(accountName);
        }
    }

    /** The account of a valid token, or null. */
    public static String accountOf(String token) {
        return token == null ? null : accountsByToken.get(token);
    }
}
