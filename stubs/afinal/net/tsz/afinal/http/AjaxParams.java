/*
 * Stub: stand-in for the afinal library's AjaxParams, which no package registry serves.
 * Files to post as multipart/form-data.
 */
package net.tsz.afinal.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AjaxParams {
	private final List<Object[]> files = new ArrayList<Object[]>();

	/**
	 * Only file parts exist in this stub; afinal's AjaxParams also takes plain string fields.
	 */
	public void put(String key, InputStream stream, String fileName, String contentType) {
		files.add(new Object[] { key, stream, fileName, contentType });
	}

	public void writeMultipart(OutputStream out, String boundary) throws IOException {
		for (Object[] file : files) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ file[0] + "\"; filename=\"" + file[2] + "\"\r\nContent-Type: "
					+ file[3] + "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = (InputStream) file[1];
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
	}
}
