/*
 * Deep-copies an object by writing it with Java serialization into a byte array and reading a new
 * object graph back from those bytes.
 */
package com.lc.ibps.base.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;

/**
 * <pre>
 * 描述：通过 Java 序列化做对象深拷贝
 * </pre>
 */
public class BeanCopier {

	@SuppressWarnings("unchecked")
	public static <T> T copy(T source) {
		// Null in gives null out, and no streams are opened.
		if (source == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The output stream is closed before toByteArray is read, so all buffered object data
			// has been flushed into bos.
			try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
				out.writeObject(source);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
				return (T) in.readObject();
			}
		} catch (IOException e) {
			// A source or nested field that is not Serializable fails here, because
			// NotSerializableException is an IOException.
			throw new UncheckedIOException(e);
		} catch (ClassNotFoundException e) {
			// Raised when a class named in the stream cannot be loaded while reading back.
			throw new IllegalStateException(e);
		}
	}

}
