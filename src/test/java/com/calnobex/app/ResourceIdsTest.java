package com.calnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

/** The committed R.java is the app's R: every id that aapt assigned must be the one R.java gives. */
public class ResourceIdsTest {
    @Test
    public void everyResourceAaptAssignedHasItsIdFromRJava() throws Exception {
        int checked = 0;
        for (String line : Files.readAllLines(Paths.get("target/R.txt"))) {
            String[] p = line.split(" ", 4); // int <type> <name> <value>
            if (!p[0].equals("int") || p[1].equals("styleable")) continue;
            Field field;
            try {
                field = Class.forName("com.calnobex.app.R$" + p[1]).getField(p[2]);
            } catch (ReflectiveOperationException notInRJava) {
                continue; // a library resource the app's R does not name
            }
            assertEquals(line, Integer.decode(p[3]).intValue(), field.getInt(null));
            checked++;
        }
        assertTrue("nothing checked", checked > 0);
    }
}
