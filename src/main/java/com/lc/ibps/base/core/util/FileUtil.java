/*
 * Reads and writes whole text files as UTF-8 and rethrows IOException as UncheckedIOException, so
 * callers need no checked handling.
 */
package com.lc.ibps.base.core.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * <pre>
 * 描述：UTF-8 文本文件读写
 * </pre>
 */
public class FileUtil {

	public static String readFile(String path) {
		try {
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void writeFile(String path, String content) {
		try {
			Path file = Paths.get(path);
			// The path is made absolute first, so a bare name like "a.txt" still has a parent
			// directory to create.
			Path parent = file.toAbsolutePath().getParent();
			if (parent != null) {
				// Creates any missing parent directories and leaves existing ones as they are.
				Files.createDirectories(parent);
			}
			// With no options, Files.write creates the file or truncates an existing one before
			// writing.
			Files.write(file, content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
