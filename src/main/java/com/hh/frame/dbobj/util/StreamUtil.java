package com.hh.frame.dbobj.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
   <pre>
 * 流工具
 * </pre>
 */
public class StreamUtil {

	/**
	 * 读取流为字符串
	 */
	public static String parseStreamToString(InputStream in) throws SQLException {
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new SQLException(e);
		}
	}
}
