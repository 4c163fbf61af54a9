/*
 * Describes a POST body: write streams its bytes into the output stream, while contentType and
 * dataLength describe them.
 */
package com.talvivex.android.libtc.network.delegate;

import com.talvivex.android.libtc.network.task.NetworkTask;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Body of a POST made by NetworkTask.addBody.
 */
public interface NetworkPostBodyDelegate {

    void write(NetworkTask<?> task, OutputStream outputStream) throws IOException;

    String contentType();

    long dataLength();
}
