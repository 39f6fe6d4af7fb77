package zalsaTix.LocalServer.Replication;

/**
 * Receives every successful commit of a database, for example to enqueue it into a QBuffer.
 */
public interface IBoxRecycler {
	void onCommit(Socket socket, BoxData boxData);
}
