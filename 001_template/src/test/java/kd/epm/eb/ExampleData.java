/*
 * Resets the database before each test, so rows saved by one test cannot reach the next.
 */
package kd.epm.eb;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import kd.bos.db.DB;

/** Makes the stand-in database anew from schema.sql and loads example/data.sql into it. */
public class ExampleData {

    public static void load() throws Exception {
        // Drops every object first, so the schema script can create its tables without clashing
        // with the old ones.
        DB.loadScript(new StringReader("drop all objects"));
        DB.loadScript(new InputStreamReader(ExampleData.class.getResourceAsStream("/schema.sql"), StandardCharsets.UTF_8));
        // The data script is read relative to the working directory, while the schema comes from
        // the classpath.
        try (FileReader reader = new FileReader("example/data.sql", StandardCharsets.UTF_8)) {
            DB.loadScript(reader);
        }
    }
}
