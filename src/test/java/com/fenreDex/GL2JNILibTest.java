package com.fenreDex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.junit.Test;

/** Class-path resources that native code asks for. */
public class GL2JNILibTest {

	@Test
	public void resourceIsReadWholeAndAMissingOneIsNull() throws Exception {
		// A name that no loader has gives null, not an empty array.
		assertNull(GL2JNILib.getResource("missing.bin"));

		// A compressed resource: its stream tells 1 from available() until the end.
		final byte[] data = new byte[3000];
		// 3000 bytes of the repeating pattern 0 to 6. This is more than one small read, so a
		// reader that stops once available() says 1 returns too little.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i % 7);
		ByteArrayOutputStream deflated = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
			out.write(data);
		}
		final byte[] zipped = deflated.toByteArray();
		// The class again, in a loader whose resources are compressed streams.
		ClassLoader loader = new ClassLoader(GL2JNILib.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Only GL2JNILib is defined by this loader. Every other class comes from the
				// parent, so the test's types stay the same.
				if (!name.equals(GL2JNILib.class.getName()))
					return super.loadClass(name, resolve);
				try (InputStream in = getParent().getResourceAsStream("com/fenreDex/GL2JNILib.class")) {
					byte[] b = in.readAllBytes();
					return defineClass(name, b, 0, b.length);
				} catch (java.io.IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}

			@Override
			public InputStream getResourceAsStream(String name) {
				// Only this path yields data. The call below asks for ".level.bin", so the test
				// passes only if getResource turns that name into this path.
				return name.equals("com/fenreDex/level.bin") ? new InflaterInputStream(new ByteArrayInputStream(zipped)) : null;
			}
		};
		// The class from this loader is not the GL2JNILib compiled into the test, so it is reached
		// by reflection and not by a cast.
		Object read = loader.loadClass(GL2JNILib.class.getName()).getMethod("getResource", String.class).invoke(null, ".level.bin");
		assertArrayEquals(data, (byte[]) read);
	}
}
