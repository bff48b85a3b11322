/*
 * Checks that destination constants keep their identity through Java serialization and still work
 * as destinations afterwards.
 */
package com.ixnovia.reports.persistence;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class DestEnumTest {

	@Test
	public void survivesSerializationAsTheSameConstant() throws Exception {
		DestEnum[] all = {DestEnum.LOCAL_FILE, DestEnum.REPOSITORY, DestEnum.MEMORY, DestEnum.FAX};
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(all);
		oos.close();
		DestEnum[] read = (DestEnum[]) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
		for (int i = 0; i < all.length; i++)
			assertSame(all[i], read[i]);
		// Index 1 is REPOSITORY, which is server-side and creates a RepositoryDestination.
		assertTrue(read[1].isServerSide());
		assertTrue(read[1].newDestination() instanceof RepositoryDestination);
	}
}
