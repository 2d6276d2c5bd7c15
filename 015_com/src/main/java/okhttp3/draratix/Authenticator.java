package okhttp3.draratix;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Handles authentication requests from remote webservers and proxy servers.
 *
 * <p>The {@link #authenticate authenticate()} method is invoked with a
 * {@linkplain Response response}. Implementations build a new request
 * satisfying the challenge, or return null to skip authentication.
 */
public interface Authenticator {
    /**
     * An authenticator that knows no credentials and makes no attempt to
     * authenticate.
     */
    Authenticator NONE = new Authenticator() {
        // Returning null gives up on the challenge, so the caller gets the 401 or 407 response as
        // it stands.
        @Override public Request authenticate(Route route, Response response) {
            return null;
        }
    };

    /**
     * Returns a request that includes a credential to satisfy an authentication
     * challenge in {@code response}. Returns null if the challenge cannot be
     * satisfied.
     *
     * @param route The route where the request will be sent.
     * @param response The received authentication challenge as a HTTP response.
     */
    @Nullable Request authenticate(Route route, Response response) throws IOException;
}
