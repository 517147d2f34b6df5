/*
 * Checks that an EntryType constant reports its ordinal, is found by name and by ordinal, and
 * comes back as the very same instance after a Java serialization round trip.
 */
package com.fentanix.eforms.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

/** The enum constants that every configuration and template value maps to. */
class EnumTest
{
	@Test
	void constantsHaveDeclarationOrdinalsAndStaySingletonsWhenDeserialized() throws Exception
	{
		// Required must report ordinal 2 and Recommended must be found at 1, so reordering the
		// constants breaks this.
		assertEquals(2, EntryType.Required.toOrdinal());
		assertSame(EntryType.Recommended, EntryType.valueOf("Recommended"));
		assertSame(EntryType.Recommended, EntryType.valueOf(1));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(EntryType.Required);
		out.close();
		Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// assertSame, not assertEquals: a copy that is only equal fails.
		assertSame(EntryType.Required, copy);
	}
}
