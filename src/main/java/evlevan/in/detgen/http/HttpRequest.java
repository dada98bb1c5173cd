/*
 * Holds the parts of one HTTP request and serialises them for HttpSender: a URL, a method (GET
 * unless set), form fields, query parameters and three kinds of file attachment. encodeFormFields
 * and encodeQueryParams turn fields and parameters into URL-encoded strings. writeMultipart writes
 * files, together with form fields, as a multipart body and streams each file through writeFile.
 * All collections are HashMaps, so parts come out in hash order, not in the order they were added.
 */
package evlevan.in.detgen.http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private String url;
    private String method = METHOD_GET;

    private Map<String, String> formFields = new HashMap<String, String>();
    private Map<String, String> queryParams = new HashMap<String, String>();

    /**
     * One file per field name.
     */
    private Map<String, File> fileParams = new HashMap<String, File>();
    /**
     * Field name to a map whose keys become the uploaded file names, combined with each file's
     * extension in writeMultipart.
     */
    private Map<String, Map<String, File>> multiFileParams = new HashMap<String, Map<String, File>>();
    /**
     * Field name to several files sent under one array-style name.
     */
    private Map<String, File[]> fileArrayParams = new HashMap<String, File[]>();

    private final static String METHOD_GET = "GET";

    private HashMap<String, String[]> header = new HashMap<String, String[]>();

    /**
     * Copies the file in chunks of at most 1 MiB, each sized by available(). A 2.5 MiB file is
     * written as 1, 1 and 0.5 MiB. After that available() is 0, so read asks for 0 bytes and
     * returns 0, which ends the loop. An empty file writes nothing. dos is flushed at the end.
     */
    private void writeFile(File file, DataOutputStream dos) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        int bufferSize = Math.min(fis.available(), (1024 * 1024));
        byte[] buffer = new byte[bufferSize];

        // read file and write it into form...
        int bytesRead = fis.read(buffer, 0, bufferSize);

        while (bytesRead > 0) {
            dos.write(buffer, 0, bytesRead);
            bufferSize = Math.min(fis.available(), (1024 * 1024));
            bytesRead = fis.read(buffer, 0, bufferSize);
        }

        fis.close();

        dos.flush();
    }

    public String getUrl() {
        return url;
    }

    /**
     * Writes every form field as its own part, then each single file, each mapped file and each
     * array file. Each part starts with CRLF, --boundary, its headers and a blank line, so the
     * body opens with CRLF before the first boundary. The closing --boundary-- goes out only when
     * at least one part was written; with nothing to send, the stream stays untouched.
     * IOExceptions are printed and rethrown to the caller.
     */
    public void writeMultipart(DataOutputStream dos, String boundary) throws IOException {
        try {
            if (!formFields.isEmpty()) {
                for (String key : formFields.keySet()) {
                    dos.writeBytes("\r\n");
                    dos.writeBytes("--" + boundary);
                    dos.writeBytes(String.format("\r\nContent-Disposition: form-data; name=\"%s\"", key));
                    dos.writeBytes("\r\n\r\n");
                    // Values go out as UTF-8 bytes, while names and headers pass through
                    // writeBytes, which writes only the low byte of each char.
                    dos.write(formFields.get(key).getBytes("UTF-8"));
                    dos.flush();

                }
            }

            if (!fileParams.isEmpty()) {
                File file;
                for (String key : fileParams.keySet()) {
                    file = fileParams.get(key);

                    dos.writeBytes("\r\n");
                    dos.writeBytes("--" + boundary);

                    dos.writeBytes(String.format("\r\nContent-Disposition: form-data; name=\"%s\"; filename=\"%s\"", key, file.getName()));
                    dos.writeBytes(String.format("\r\nContent-Type: %s", URLConnection.guessContentTypeFromName(file.getName())));
                    dos.writeBytes("\r\n\r\n");
                    dos.flush();
                    writeFile(file, dos);
                }
            }

            if (!multiFileParams.isEmpty()) {
                Map<String, File> fileMap;
                File file;
                String name;
                for (String key : multiFileParams.keySet()) {
                    fileMap = multiFileParams.get(key);
                    for (String prefix : fileMap.keySet()) {
                        file = fileMap.get(prefix);
                        name = file.getName();
                        dos.writeBytes("\r\n");
                        dos.writeBytes("--" + boundary);
                        // "[]" is appended to the field name unless already present, so "photos"
                        // becomes "photos[]". The filename is the map key plus the file's
                        // extension, so key "front" with "img.jpg" gives "front.jpg". A name
                        // without '.' gives the key alone.
                        dos.writeBytes(String.format("\r\nContent-Disposition: form-data; name=\"%s\"; filename=\"%s\"", key + (key.endsWith("[]") ? "" : "[]"), prefix + (name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.')))));
                        dos.writeBytes(String.format("\r\nContent-Type: %s", URLConnection.guessContentTypeFromName(name)));
                        dos.writeBytes("\r\n\r\n");
                        dos.flush();
                        writeFile(file, dos);
                    }
                }
            }

            if (!fileArrayParams.isEmpty()) {
                File[] files;
                String name;
                for (String key : fileArrayParams.keySet()) {
                    files = fileArrayParams.get(key);
                    for (File file : files) {
                        name = file.getName();
                        dos.writeBytes("\r\n");
                        dos.writeBytes("--" + boundary);
                        // Each file is sent under key[] with its own file name. For example, key
                        // "docs" with a.pdf and b.pdf gives two parts named docs[], with filenames
                        // a.pdf and b.pdf.
                        dos.writeBytes(String.format("\r\nContent-Disposition: form-data; name=\"%s\"; filename=\"%s\"", key + (key.endsWith("[]") ? "" : "[]"), file.getName()));
                        dos.writeBytes(String.format("\r\nContent-Type: %s", URLConnection.guessContentTypeFromName(name)));
                        dos.writeBytes("\r\n\r\n");
                        dos.flush();
                        writeFile(file, dos);
                    }
                }
            }

            if (!formFields.isEmpty() || !fileParams.isEmpty() || !multiFileParams.isEmpty() || !fileArrayParams.isEmpty()) {
                dos.writeBytes("\r\n");
                dos.writeBytes("--" + boundary + "--");
                dos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addFormField(String key, String value) {
        formFields.put(key, value);
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }

    public Map<String, Map<String, File>> getMultiFileParams() {
        return multiFileParams;
    }

    public Map<String, File[]> getFileArrayParams() {
        return fileArrayParams;
    }

    /**
     * Joins key=value pairs with '&' and URL-encodes only the values as UTF-8; keys go in as they
     * are. For example, {uic: "AB 12/3"} gives "uic=AB+12%2F3". An empty map gives the empty
     * string.
     */
    public String encodeFormFields() {
        StringBuilder encoded = new StringBuilder();
        String value;

        for (String key : formFields.keySet()) {
            value = null;

            try {
                value = URLEncoder.encode(formFields.get(key), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (encoded.length() > 0) {
                encoded.append("&");
            }
            encoded.append(key + "=" + value);
        }

        return encoded.toString();
    }

    /**
     * Same encoding as encodeFormFields, applied to queryParams.
     */
    public String encodeQueryParams() {
        StringBuilder encoded = new StringBuilder();
        String value;

        for (String key : queryParams.keySet()) {
            value = null;

            try {
                value = URLEncoder.encode(queryParams.get(key),
                        "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (encoded.length() > 0) {
                encoded.append("&");
            }
            encoded.append(key + "=" + value);
        }

        return encoded.toString();
    }
}
