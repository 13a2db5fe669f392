package lk.astrophysics.sinhala;

import android.content.Intent;
import android.net.Uri;

/** Turns routed links into the URIs that their intents carry. */
public final class UriIntentFactory {
    private UriIntentFactory() {
    }

    /**
     * The URI that the intent for the link is given: the link itself. The number that each caller
     * passes is a constant of its own, kept as it is.
     */
    public static Uri buildUri(Uri uri, int code) {
        return uri;
    }

    /** Turns a non-web link into an intent: URI that views it. */
    public static Uri toIntentUri(Uri uri) {
        return Uri.parse(new Intent(Intent.ACTION_VIEW, uri).toUri(Intent.URI_INTENT_SCHEME));
    }
}
