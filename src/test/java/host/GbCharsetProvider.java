/*
 * Registers an extra JVM charset named gb-2312 whose contains, decoder and encoder all come from
 * the JVM's GB2312, so that name resolves in tests.
 */
package host;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/** Gives the JVM the charset name "gb-2312" that Android accepts for GB2312 (the app passes it). */
public class GbCharsetProvider extends CharsetProvider {

	static final Charset GB = Charset.forName("GB2312");

	/**
	 * A null alias array means the charset has no names besides gb-2312.
	 */
	static final Charset ALIAS = new Charset("gb-2312", null) {
		@Override
		public boolean contains(Charset cs) {
			return GB.contains(cs);
		}

		@Override
		public CharsetDecoder newDecoder() {
			return GB.newDecoder();
		}

		@Override
		public CharsetEncoder newEncoder() {
			return GB.newEncoder();
		}
	};

	@Override
	public Iterator<Charset> charsets() {
		return Collections.singleton(ALIAS).iterator();
	}

	@Override
	public Charset charsetForName(String name) {
		// Any case of the name matches. Other names give null so the JVM goes on to its other
		// providers.
		return "gb-2312".equalsIgnoreCase(name) ? ALIAS : null;
	}
}
