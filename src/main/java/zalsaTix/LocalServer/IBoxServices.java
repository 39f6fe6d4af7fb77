/*
 * Box metadata and control: schemas, the index a QL query uses, both addresses, the box identity,
 * and committing a byte array.
 */
package zalsaTix.LocalServer;

import java.util.HashMap;
import java.util.UUID;

public interface IBoxServices {
	HashMap<String, Object> getSchemas();

	String getIndexName(String QL);

	long localAddress();

	long destAddress();

	UUID boxID();

	CommitResult commit(byte[] data);
}
