/*
 * Runs a small command-line demo of the public API. It sets the file directory, opens database 1,
 * and inserts one Member per NAME=EMAIL argument in a single box, then commits. It then reads the
 * first member back by key, selects rows with that name as maps, and prints the id counter.
 */
package example;

import zalsaTix.LocalServer.Box;
import zalsaTix.LocalServer.CommitResult;
import zalsaTix.LocalServer.DataBase;
import zalsaTix.LocalServer.DataBaseConfig;
import zalsaTix.LocalServer.IO.BoxFileStreamConfig;
import zalsaTix.LocalServer.LocalDataBaseServer;

import java.io.File;
import java.util.Map;

/**
 * The README's example: java example.Example DIRECTORY NAME=EMAIL... stores one member per
 * argument in a file database under DIRECTORY and reads them back.
 */
public class Example extends LocalDataBaseServer {
	public static class Member {
		public long Id;
		public String Name;
		public String Email;
	}

	@Override
	protected DataBaseConfig BuildDataBaseConfig(long address) {
		BoxFileStreamConfig config = new BoxFileStreamConfig();
		config.EnsureTable(Member.class, "Member", "Id");
		// Email gets a unique index, so repeating an email across arguments makes the commit fail
		// with IndexConstraint.
		config.EnsureIndex(Member.class, "Member", true, "Email");
		return config;
	}

	public static void main(String[] args) throws Exception {
		new File(args[0]).mkdirs();
		BoxFileStreamConfig.BaseDirectory = args[0] + File.separator;
		try (Example server = new Example()) {
			DataBase db = server.getInstance(1);
			long first = 0;
			try (Box box = db.cube()) {
				for (int i = 1; i < args.length; i++) {
					String[] parts = args[i].split("=", 2);
					Member member = new Member();
					// Counter 1 goes up by one per member, so a fresh database gives ids 1, 2 and
					// so on.
					member.Id = box.newId(1, 1);
					member.Name = parts[0];
					member.Email = parts[1];
					first = first == 0 ? member.Id : first;
					box.insert("Member", member);
				}
				CommitResult result = box.commit();
				System.out.println("commit: " + result);
				// Nothing has been stored when the commit fails, so the program prints the result
				// and stops.
				if (result != CommitResult.OK) {
					return;
				}
			}
			Member member = db.get().bind("Member", first).select(Member.class);
			System.out.println("by key " + first + ": " + member.Name + " <" + member.Email + ">");
			for (Map<String, Object> row : db.get().select("from Member where Name == ?", member.Name)) {
				System.out.println("select: " + row);
			}
			// A step of 0 reads the counter without moving it.
			System.out.println("next id: " + db.get().newId(1, 0));
		}
	}
}
