/*
 * Converts database calls and their results to and from cn objects for remoting. Action decodes an
 * OPEntity from the request, runs it on the LocalBox, and writes either the result or the thrown
 * error back into the same cn object. ActionResultToStream writes a null check and then a
 * ResultType tag with the value; StreamToActionResult reads them in the same order, rebuilds the
 * value and rethrows a sent error as RuntimeException. ReadLength fills a byte range from an
 * InputStream.
 */
package zalsaTix.LocalServer.Remoting;

import zalsaTix.LocalServer.CommitResult;
import zalsaTix.LocalServer.LocalDataBaseServer;
import zalsaTix.LocalServer.Replication.OPEntity;
import zalsaTix.bytecodes.ae;
import zalsaTix.bytecodes.am;
import zalsaTix.bytecodes.b;
import zalsaTix.bytecodes.cn;
import zalsaTix.bytecodes.dg;

import java.io.IOException;
import java.io.InputStream;

public class RemoteConvert {

    public static cn Action(LocalDataBaseServer.LocalBox db, cn is) {
        OPEntity ls = OPEntity.Serializer.DBObjectReader(is);
        try {
            Object obj = db.Action(ls);
            // Both branches call is.d(0) before writing, so success and error replies are encoded
            // the same way into the object that held the request.
            is.d(0);
            return ActionResultToStream(obj, is);
        } catch (Throwable re) {
            is.d(0);
            return ActionResultToStream(re, is);
        }
    }

    public static void ReadLength(InputStream ins, byte[] gts, int index,
            int length) throws IOException {
        // Loops because read may return fewer bytes than asked; a negative count means the stream
        // ended early and goes to b.a. Example: length 8 read as 5 then 3 stops at allReaded 8.
        int allReaded = 0;
        do {
            int readed = ins.read(gts, index + allReaded, length - allReaded);
            if (readed < 0) {
                b.a();
            }
            allReaded += readed;
        } while (allReaded != length);
    }

    /**
     * Tag values must match between the writer and the reader below.
     */
    private static class ResultType {

        public static final byte Iterable = 1;
        public static final byte CommitResult = 2;
        public static final byte Boolean = 3;
        public static final byte byteArray = 4;
        public static final byte Long = 5;
        public static final byte Exception = 6;
    }

    private static cn ActionResultToStream(Object obj, cn os) {
        boolean isnull = obj == null;
        // When this returns true nothing more is written; the reader tests is.c() first for the
        // same case.
        if (os.a(isnull)) {
            return os;
        }
        // Types outside these six branches are not encoded and go to b.a.
        if (obj instanceof Iterable) {
            os.a(ResultType.Iterable);
            dg.a((Iterable) obj, os);
        } else if (obj instanceof CommitResult) {
            os.a(ResultType.CommitResult);
            // Only the Ord value crosses the wire; the reader rebuilds it with CommitResult.From.
            os.a(((CommitResult) obj).Ord);
        } else if (obj instanceof Boolean) {
            os.a(ResultType.Boolean);
            os.b((Boolean) obj);
        } else if (obj instanceof Long) {
            os.a(ResultType.Long);
            os.a((long) obj);
        } else if (obj instanceof byte[]) {
            os.a(ResultType.byteArray);
            am.B.b().DBObjectWriter(os, (byte[]) obj);
        } else if (obj instanceof Throwable) {
            os.a(ResultType.Exception);
            os.a(obj.toString());
        } else {
            return b.a();
        }
        return os;
    }

    public static <R> R StreamToActionResult(Class<?> type, cn is) {
        if (is.c()) {
            return (R) null;
        }
        byte resultType = is.m();
        switch (resultType) {
            case ResultType.byteArray:
                byte[] dd = (byte[]) am.B.b().DBObjectReader(is);
                // A null type or byte[].class returns the raw bytes; any other type parses them
                // again through ae.a(type).
                if (type == null || type == byte[].class) {
                    return (R) dd;
                }
                return (R) ae.a(type).DBObjectReader(new cn(dd));
            case ResultType.CommitResult:
                return (R) CommitResult.From(is.m());
            case ResultType.Iterable:
                return (R) dg.a(type, is);
            case ResultType.Long:
                return (R) Long.valueOf(is.i());
            case ResultType.Boolean:
                return (R) Boolean.valueOf(is.n());
            case ResultType.Exception:
                // Only the remote exception's text survives, so callers cannot catch by its
                // original class.
                throw new RuntimeException(is.h());
        }
        // An unknown tag ends in b.a with the text of is.s().
        return b.a(String.valueOf(is.s()));
    }
}
