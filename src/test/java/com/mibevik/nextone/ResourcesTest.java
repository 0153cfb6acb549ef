/*
 * Checks resource ids in two directions. Every file or value entry under src/main/res must resolve
 * through Resources.getIdentifier to the same int as the same-named field of the R class. Every
 * R.type.name reference in the main Java sources must map back through getResourceName to that
 * same name. Both tests read the source tree through paths relative to the working directory, so
 * they must run from the module root.
 */
package com.mibevik.nextone;

import static com.mibevik.nextone.TestApp.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The apk's resources keep the ids of the hand-written R.java, and the code uses only defined ones. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/**
	 * Reads a static int field of a nested R class by reflection; an unknown type or name throws
	 * and fails the test.
	 */
	private static int rField(String type, String name) throws Exception {
		return Class.forName("com.mibevik.nextone.R$" + type).getField(name).getInt(null);
	}

	private static void assertDefinedAs(String type, String name) throws Exception {
		int id = rField(type, name);
		// The message names type/name, so a mismatch shows which entry differs.
		assertEquals(type + "/" + name, id, context().getResources().getIdentifier(name, type, "com.mibevik.nextone"));
	}

	private static List<Path> files(String dir) throws Exception {
		// try-with-resources closes the directory stream that Files.walk holds open.
		try (Stream<Path> paths = Files.walk(Paths.get(dir))) {
			return paths.filter(Files::isRegularFile).collect(Collectors.toList());
		}
	}

	@Test
	public void everyDefinedResourceHasTheIdOfRJava() throws Exception {
		int count = 0;
		for (String type : new String[] { "layout", "drawable" }) {
			for (Path file : files("src/main/res/" + type)) {
				// The resource name is the file name cut at its first dot, so a file such as
				// name.9.png maps to name.
				assertDefinedAs(type, file.getFileName().toString().replaceAll("\\..*", ""));
				count++;
			}
		}
		// Groups 1 and 2 match a typed value entry; group 3 matches an id declared as an item,
		// which is then checked under type id.
		Pattern value = Pattern.compile("<(string|color|dimen|style) name=\"(\\w+)\"|<item name=\"(\\w+)\" type=\"id\"");
		for (Path file : files("src/main/res/values")) {
			// Path.endsWith compares whole name elements, so only a file named exactly public.xml
			// is skipped.
			if (file.endsWith("public.xml")) {
				continue;
			}
			Matcher m = value.matcher(new String(Files.readAllBytes(file), "UTF-8"));
			while (m.find()) {
				assertDefinedAs(m.group(1) != null ? m.group(1) : "id", m.group(1) != null ? m.group(2) : m.group(3));
				count++;
			}
		}
		// The lower bound makes a wrong working directory fail: with no files found, the loops
		// would pass with zero checks.
		assertTrue(count > 300);
	}

	@Test
	public void everyResourceTheCodeUsesIsDefined() throws Exception {
		Resources res = context().getResources();
		Pattern use = Pattern.compile("R\\.(\\w+)\\.(\\w+)");
		for (Path file : files("src/main/java")) {
			// As with public.xml, only a file named exactly R.java is skipped; a name like
			// MyR.java is still scanned.
			if (file.endsWith("R.java")) {
				continue;
			}
			Matcher m = use.matcher(new String(Files.readAllBytes(file), "UTF-8"));
			while (m.find()) {
				// A reference to a field the R class lacks fails here, in rField, before the name
				// comparison.
				int id = rField(m.group(1), m.group(2));
				assertEquals("com.mibevik.nextone:" + m.group(1) + "/" + m.group(2), res.getResourceName(id));
			}
		}
	}
}
