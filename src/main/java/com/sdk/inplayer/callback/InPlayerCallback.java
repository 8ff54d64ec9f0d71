/*
 * Callback interface that hands back an operation's result together with an error typed as
 * InPlayerException or a subtype.
 */
package com.sdk.inplayer.callback;

import com.sdk.inplayer.model.error.InPlayerException;

public interface InPlayerCallback<V, E extends InPlayerException> {
    void done(V result, E error);
}
