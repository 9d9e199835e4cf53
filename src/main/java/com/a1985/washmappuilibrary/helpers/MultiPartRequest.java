/*
 * Builds a multipart/form-data body by hand and hands back the raw network response. getBody
 * writes one text part for each entry of getParams, then one file part for each entry of
 * getByteData, then the closing boundary. getBodyContentType names the same boundary, so both must
 * read the one field. The response is passed on unparsed, so the listener reads the status and
 * bytes itself.
 */
package com.a1985.washmappuilibrary.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * multipart/form-data request: a text part for each entry of getParams and a file part for each
 * entry of getByteData. Callers override those two and getHeaders.
 */
public class MultiPartRequest extends Request<NetworkResponse> {
    /**
     * Fixed for the life of the request, so the content-type header and every delimiter in the
     * body match.
     */
    private final String boundary = "norrivo-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public MultiPartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * File parts, by form field name. None unless overridden.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // getBody skips a null map, so returning null here has the same effect as an empty map.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Example: params {name=Sam} with boundary norrivo-7 write --norrivo-7, the
                    // Content-Disposition line naming name, a blank line, then Sam and a CRLF.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + entry.getValue().fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    // The raw bytes go straight into the stream rather than through the UTF-8 text
                    // path, so binary file content is kept byte for byte.
                    body.write(entry.getValue().content);
                    write(body, "\r\n");
                }
            }
            // The closing delimiter carries the trailing dashes, and it is written even when there
            // are no parts at all.
            write(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so a write failure is wrapped in one, with
            // its cause kept.
            throw new AuthFailureError("Could not build the multipart body", e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file part: its file name and bytes.
     */
    public static class DataPart {
        final String fileName;
        final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
