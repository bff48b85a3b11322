package com.ixnovia.xeddy.kernel.impl.scanner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads every class-path resource of one name and builds the objects they register. A resource
 * holds lines "key = definition" ('#' starts a comment); a key may be registered several times,
 * in one resource or in several. A definition is a class name, built with its public no-argument
 * constructor, or "class(arg, ...)", built with the public constructor taking that many
 * arguments, where the argument "key" is the object registered (first) under key and "key[]" an
 * array of the objects registered under key.
 */
public class URLArrayScanner {
	private final Map<String, List<String>> entries = new HashMap<String, List<String>>();

	private URLArrayScanner() {
	}

	/**
	 * Reads the resources named name, in class-path order.
	 */
	public static URLArrayScanner load(String name) throws IOException {
		URLArrayScanner scanner = new URLArrayScanner();
		// Resources come in class-path order, so the first registration under a key comes from the
		// earliest resource.
		Enumeration<URL> urls = URLArrayScanner.class.getClassLoader().getResources(name);
		while (urls.hasMoreElements()) {
			scanner.read(urls.nextElement());
		}
		return scanner;
	}

	private void read(URL url) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				// The line is split at the first '=', so a definition may itself contain '='. A
				// line starting with '=' gives the empty key.
				int eq = line.indexOf('=');
				if (eq < 0)
					throw new IOException(url + ": 'key = definition' expected: " + line);
				String key = line.substring(0, eq).trim();
				if (!entries.containsKey(key))
					entries.put(key, new ArrayList<String>());
				entries.get(key).add(line.substring(eq + 1).trim());
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * Builds the object registered (first) under key.
	 */
	public Object getInstance(String key) throws IOException {
		List<String> definitions = entries.get(key);
		if (definitions == null)
			throw new IOException("Nothing registered under " + key);
		// Each call builds a new object and nothing is cached, so one key used twice as an
		// argument gives two objects.
		return build(definitions.get(0));
	}

	private Object build(String definition) throws IOException {
		int open = definition.indexOf('(');
		String className = open < 0 ? definition : definition.substring(0, open).trim();
		String[] args = new String[0];
		if (open >= 0) {
			// For "a.B(x, y[])" the class is a.B and the arguments are "x" and "y[]"; "a.B()" has
			// no arguments.
			String list = definition.substring(open + 1, definition.lastIndexOf(')')).trim();
			if (list.length() > 0)
				args = list.split("\\s*,\\s*");
		}
		try {
			Class c = Class.forName(className, true, URLArrayScanner.class.getClassLoader());
			Constructor[] constructors = c.getConstructors();
			// The first public constructor with the right count is taken. getConstructors returns
			// them in no fixed order, so keep that count unique per class.
			for (int i = 0; i < constructors.length; i++) {
				Class[] types = constructors[i].getParameterTypes();
				if (types.length != args.length)
					continue;
				Object[] values = new Object[args.length];
				for (int j = 0; j < args.length; j++) {
					if (args[j].endsWith("[]")) {
						List<String> elements = entries.get(args[j].substring(0, args[j].length() - 2));
						// A key registered nowhere gives an empty array, whereas a plain argument
						// with no registration fails.
						int n = elements == null ? 0 : elements.size();
						values[j] = Array.newInstance(types[j].getComponentType(), n);
						for (int k = 0; k < n; k++) {
							Array.set(values[j], k, build(elements.get(k)));
						}
					} else {
						values[j] = getInstance(args[j]);
					}
				}
				return constructors[i].newInstance(values);
			}
			throw new IOException(className + " has no public constructor taking " + args.length + " arguments");
		} catch (ReflectiveOperationException e) {
			throw new IOException("Cannot build " + definition, e);
		} catch (IllegalArgumentException e) {
			throw new IOException("Cannot build " + definition, e);
		}
	}
}
