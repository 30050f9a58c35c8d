/*
 * Builds an application/x-www-form-urlencoded request body from name/value pairs, which
 * SignatureInterceptor uses to re-send signed form fields. FormBuilder collects the pairs and
 * copies them into read-only lists on build. Each pair is URL-encoded as UTF-8 every time the body
 * is measured or written.
 */
package com.obmevio.android.api.services;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

class FormBody extends RequestBody {

    private final List<String> names;
    private final List<String> values;

    private FormBody(List<String> encodedNames, List<String> encodedValues) {

        // Copying means pairs added to the builder after build do not change this body.
        this.names = Collections.unmodifiableList(new ArrayList<>(encodedNames));
        this.values = Collections.unmodifiableList(new ArrayList<>(encodedValues));
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/x-www-form-urlencoded");
    }

    @Override
    public long contentLength() {
        // The length is found by encoding everything into a throwaway buffer, so writeTo encodes
        // the same pairs again.
        return writeParams(null, true);
    }

    @Override
    public void writeTo(okio.BufferedSink sink) throws IOException {

        writeParams(sink, false);
    }

    // Writes the url-encoded pairs to the sink, or only counts their bytes when countBytes is set.
    private long writeParams(okio.BufferedSink out, boolean countBytes) {

        // When counting, out is never touched and may be null.
        okio.Buffer params = (countBytes) ? new okio.Buffer() : out.buffer();
        try {
            for (int i = 0, size = names.size(); i < size; i++) {
                if (i > 0) {
                    params.writeByte('&');
                }
                // For example, the pairs (wg_a, "x y") and (wg_b, "1") encode as wg_a=x+y&wg_b=1,
                // which is 15 bytes.
                params.writeUtf8(URLEncoder.encode(names.get(i), "UTF-8"));
                params.writeByte('=');
                params.writeUtf8(URLEncoder.encode(values.get(i), "UTF-8"));
            }

        }  catch (Exception e) {
            e.printStackTrace();
        }

        // Writing returns 0; only counting reports a size, taken from the scratch buffer before it
        // is cleared.
        long byteCount = 0L;

        if (countBytes) {
            byteCount = params.size();
            params.clear();
        }

        return byteCount;
    }

    public static final class FormBuilder {
        private final List<String> names = new ArrayList<>();
        private final List<String> values = new ArrayList<>();


        public FormBuilder add(String name, String value) {

            // Names and values are kept in parallel lists at the same index, and duplicates are
            // kept.
            names.add(name);
            values.add(value);
            return this;
        }

        public FormBody build() {

            return new FormBody(names, values);
        }
    }
}
