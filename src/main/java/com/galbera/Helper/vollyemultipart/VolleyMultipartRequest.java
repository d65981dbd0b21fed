/*
 * Writes a multipart/form-data body by hand in getBody. First comes one text part per getParams
 * entry, written as one UTF-8 string, then for each getByteData entry a header followed by the raw
 * bytes, then the closing boundary line. getBodyContentType and getBody read the same boundary
 * field, so the header and the body agree. The response is not parsed; the listener receives the
 * raw NetworkResponse and decodes it itself.
 */
package com.galbera.Helper.vollyemultipart;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A request whose body is getParams() as multipart/form-data, one text part per entry, then one file
 * part per getByteData() entry. The raw NetworkResponse goes to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Fixed for each request object and taken from the creation time. It must not occur inside any
     * part's content.
     */
    private final String boundary = "galbera" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    /** File parts of the body, by field name; none unless a caller overrides it. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Returning null means no file parts, and getBody checks for that.
        return null;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        StringBuilder body = new StringBuilder();
        // Volley's default getParams returns null, which gives no text parts.
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.append(TWO_HYPHENS).append(boundary).append(LINE_END);
                body.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                body.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                body.append(LINE_END);
                // For example, fullName=abc becomes: --galbera<millis>, then a Content-Disposition
                // line for name "fullName", a text/plain line, a blank line and abc. Each line
                // ends with \r\n.
                body.append(entry.getValue()).append(LINE_END);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(body.toString().getBytes(StandardCharsets.UTF_8));
        Map<String, DataPart> data = getByteData();
        if (data != null) {
            for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                DataPart part = entry.getValue();
                String head = TWO_HYPHENS + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.fileName + "\"" + LINE_END
                        + "Content-Type: " + part.type + LINE_END + LINE_END;
                out.writeBytes(head.getBytes(StandardCharsets.UTF_8));
                // File bytes go straight into the stream, not through the StringBuilder, so binary
                // content is never passed through a charset.
                out.writeBytes(part.content);
                out.writeBytes(LINE_END.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The boundary with a trailing "--" ends the body. With no parts at all, the body is just
        // this line.
        out.writeBytes((TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END).getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The body is left unparsed. Cache headers are taken from the response.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /** One file of the body: its name, bytes and content type. */
    public static class DataPart {
        final String fileName;
        final byte[] content;
        final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
