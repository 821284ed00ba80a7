package vast2;

import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

// Refuses every external entity so parsed XML cannot pull in outside resources
public final class NoExternalEntityResolver implements EntityResolver
{
	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws IOException
	{
		// The IOException propagates out of the parse, failing it rather than skipping the entity.
		throw new IOException("External entity");
	}
}
