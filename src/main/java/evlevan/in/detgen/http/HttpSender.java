/*
 * Sends an HttpRequest over HttpURLConnection and returns the response body as one string. The
 * encoded parameters go into the URL. A POST body is written as multipart when any file map is
 * non-empty, and as URL-encoded form fields otherwise. The response body, success or error, is
 * read line by line. An IOException anywhere is printed, and its text is returned in place of a
 * body.
 */
package evlevan.in.detgen.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class HttpSender {

    public static String execute(HttpRequest httpRequest) {
        String str = "";

        String strUrl = httpRequest.getUrl();

        // For GET, form fields and query params both go after '?', form fields first, joined by
        // '&'. Other methods put only query params in the URL, and only POST writes form fields to
        // the body.
        if (httpRequest.getMethod().equals("GET")) {
            strUrl = strUrl + "?" + httpRequest.encodeFormFields() + "&" + httpRequest.encodeQueryParams();
        } else {
            strUrl = strUrl + "?" + httpRequest.encodeQueryParams();
        }

        HttpURLConnection connection;
        OutputStream out = null;
        OutputStreamWriter writer = null;
        DataOutputStream dos = null;
        try {
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(httpRequest.getMethod());
            String boundary;
            if (httpRequest.getMethod().equals("POST")) {
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);

                if (!httpRequest.getFileParams().isEmpty() || !httpRequest.getMultiFileParams().isEmpty() || !httpRequest.getFileArrayParams().isEmpty()) {
                    // The boundary is the current time in milliseconds as a digit string, and
                    // writeMultipart uses the same value to separate parts.
                    boundary = String.valueOf(Calendar.getInstance().getTimeInMillis());

                    connection.setRequestProperty("content-type", "multipart/form-data;boundary=" + boundary);

                    out = connection.getOutputStream();

                    dos = new DataOutputStream(out);

                    httpRequest.writeMultipart(dos, boundary);

                    dos.flush();
                } else {
                    out = connection.getOutputStream();
                    // OutputStreamWriter uses the platform default charset; the encoded form text
                    // is plain ASCII.
                    writer = new OutputStreamWriter(out);
                    writer.write(httpRequest.encodeFormFields());
                    writer.flush();

                }
            }

            // Any status from 200 to 299 gives 2 after integer division, e.g. 204/100 = 2. A 404
            // gives 4 and reads the error stream, so error bodies are returned as text too.
            InputStream inputStream;
            // get stream
            if (connection.getResponseCode() / 100 == 2) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
                // An error status with no body has no error stream: the body is empty.
                if (inputStream == null) {
                    inputStream = new ByteArrayInputStream(new byte[0]);
                }
            }
            // parse stream
            BufferedReader br;
            StringBuilder sb;
            sb = new StringBuilder();
            InputStreamReader reader = new InputStreamReader(inputStream);
            br = new BufferedReader(reader);
            String line;
            // readLine drops line terminators and nothing is re-added, so a body "a\nb" comes back
            // as "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            br.close();
            reader.close();
            inputStream.close();

            if (writer != null) {
                writer.close();
            }
            if (dos != null) {
                dos.close();
            }
            if (out != null) {
                out.close();
            }
            connection.disconnect();

            str = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // str is still empty here, so the result is just the exception's toString().
            str += e;
        }
        return str;
    }
}
